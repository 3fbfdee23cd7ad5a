/*
 * Implementations return null when the issuer cannot be found.
 */
package net.ralmero

import java.security.cert.X509Certificate

/** Finds the CA certificate that issued and signed a certificate. */
interface CertificateIndex {
    fun findIssuer(cert: X509Certificate): X509Certificate?
}

/*
 * Indexes CA certificates by subject principal. findIssuer returns the first CA whose subject
 * equals a certificate's issuer and whose public key verifies that certificate's signature.
 * Equality and hash depend on the index map alone.
 */
package net.ralmero

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

class IssuerCertificateIndex constructor(vararg caCerts: X509Certificate) : CertificateIndex {

    private val issuersByPrincipal: LinkedHashMap<X500Principal, MutableSet<X509Certificate>>

    init {
        // Group the CA certificates by their subject so issuers can be looked up by principal
        val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
        for (caCert in caCerts) {
            // Equal certificates collapse into one set entry, while different CAs sharing a
            // subject are all kept, in insertion order.
            map.getOrPut(caCert.subjectX500Principal) { LinkedHashSet() }.add(caCert)
        }
        issuersByPrincipal = map
    }

    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val issuers = issuersByPrincipal[cert.issuerX500Principal] ?: return null
        // Candidates are tried in insertion order; any exception from verify (bad signature,
        // mismatched key type) skips that candidate, and null results if none verify.
        return issuers.firstOrNull { candidate ->
            try {
                cert.verify(candidate.publicKey)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // LinkedHashMap equality ignores order, so indexes built from the same certificates in any
        // order are equal.
        return other === this || (other is IssuerCertificateIndex && other.issuersByPrincipal == this.issuersByPrincipal)
    }

    override fun hashCode(): Int = issuersByPrincipal.hashCode()
}

/*
 * Tests three small library parts. IssuerCertificateIndex picks among CAs with the same name by
 * checking the signature. GeometryConverters.toIntRect rounds each edge. ThreadPoolFactory's
 * default pool has a size bounded by the core count and uses daemon threads.
 */
package app.util

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntRect
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.ThreadPoolExecutor
import net.ralmero.IssuerCertificateIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryPartsTest {
	/**
	 * Parses base64 DER text into an X509Certificate for the fixtures below.
	 */
	private fun cert(b64: String) = CertificateFactory.getInstance("X.509")
		.generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(b64))) as X509Certificate

	// two CAs both named CN=CA with their own keys; the leaf is signed by the first
	private val ca1 = cert("MIIBcDCCARegAwIBAgIUBZHq5DYzxKR8WeyR71d1NV/MSQowCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCQ0EwIBcNMjYxMjE2MDI0ODQxWhgPMjEyNjExMjIwMjQ4NDFaMA0xCzAJBgNVBAMMAkNBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAExwRCXPGU/PVJbycP2iK0Z1K2bZEHbTm5LGRNvIlQHvouDNzceV9hfCBsB7pGz5POmjUntElDeYJVrckspK0BIqNTMFEwHQYDVR0OBBYEFMwBAlHTDzQd9bRlJzBS8rdlImycMB8GA1UdIwQYMBaAFMwBAlHTDzQd9bRlJzBS8rdlImycMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgOWJ7FaHHuvTt8hMF5didcCc/E3wWQcbeHBTEZFmIDKUCIEuct7Im8YCzGPtSy4tYRj32F3xGw7ozITZeZt+G7rcg")
	private val ca2 = cert("MIIBcjCCARegAwIBAgIUNRiXH/a2MFj5oYkkHJ8oO0kyTH0wCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCQ0EwIBcNMjYxMjE2MDI0ODQxWhgPMjEyNjExMjIwMjQ4NDFaMA0xCzAJBgNVBAMMAkNBMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEhAvnH8kdqyvnOK8S6sIgPX7sdRpB3wyjWm6joeSxEir9Y4DgXNSR8Xfru79Ng3C97MkxVzJ7El1YYEvtkhlj46NTMFEwHQYDVR0OBBYEFPG8fzynmZ8mdmLOKfPi7WIHhhM3MB8GA1UdIwQYMBaAFPG8fzynmZ8mdmLOKfPi7WIHhhM3MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSQAwRgIhAKI0ujVQgqjgyg2e2KfRRRxaw64B3PV7Cwn64ts18a0BAiEAq39uEktU4W42QdN9ju29UbZdxoIdP2RSljNNfVQS444=")
	private val leaf = cert("MIIBGDCBvwIUapRfxQ674lY7ycGXGYxsbmuq4m8wCgYIKoZIzj0EAwIwDTELMAkGA1UEAwwCQ0EwIBcNMjYxMjE2MDI0ODQxWhgPMjEyNjExMjIwMjQ4NDFaMA8xDTALBgNVBAMMBGxlYWYwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATMfwfRJLjx9B1vsNfhAp6Xs573ev8uOMLLEqQBjrJD5lb3CMoXgXtg2nN6LpYC3zA60AIq9RJuEvULUq8+zN3oMAoGCCqGSM49BAMCA0gAMEUCIExqOI0cRqGxi6F5jdxR0Z3LsN71QSmxTMDpIKK/zW0eAiEAucobV9mIdgyG9dnUuAXpticsi+UxQbDW57mB9Wx9Pys=")

	@Test
	fun issuerIsTheSameNamedCaWhoseKeyVerifiesTheSignature() {
		// ca2 comes first and carries the same name, so the name alone cannot choose; only ca1's
		// key verifies the leaf's signature.
		assertEquals(ca1, IssuerCertificateIndex(ca2, ca1).findIssuer(leaf))
		// With only ca2 present, a name match exists but its key fails, so no issuer is found.
		assertNull(IssuerCertificateIndex(ca2).findIssuer(leaf))
		// Equality does not depend on the order in which the certificates were given.
		assertEquals(IssuerCertificateIndex(ca1, ca2), IssuerCertificateIndex(ca2, ca1))
	}

	@Test
	fun toIntRectRoundsHalvesUpward() {
		// 2.5 becomes 3, -2.5 becomes -2, 1.4 becomes 1 and -1.6 becomes -2, so halves go toward
		// positive infinity, as with Math.round.
		assertEquals(IntRect(3, -2, 1, -2), GeometryConverters.toIntRect(Rect(2.5f, -2.5f, 1.4f, -1.6f)))
	}

	@Test
	fun defaultPoolLeavesOneCoreAndStaysWithinTwoToFour() {
		val pool = ThreadPoolFactory.createDefaultExecutor(true) as ThreadPoolExecutor
		try {
			// Cores minus one, kept within 2 to 4: 8 cores give 7, which becomes 4, and 2 cores
			// give 1, which becomes 2.
			assertEquals((Runtime.getRuntime().availableProcessors() - 1).coerceIn(2, 4), pool.corePoolSize)
			// A submitted task reports whether its worker thread is a daemon.
			assertTrue(pool.submit<Boolean> { Thread.currentThread().isDaemon }.get())
		} finally {
			// Shuts the pool down in finally, so a failed assertion does not leave its threads
			// running.
			pool.shutdown()
		}
	}
}

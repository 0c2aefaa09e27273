// Stand-in for the public-key infrastructure of the outside hosts: the certificate (and its key)
// the stand-in answers TLS with for prod.example, test.example, www.googleapis.com and the short-link
// hosts links.app-one.example / links.app-two.example, and the
// trust store a client needs to accept it.
package standin

import java.io.File
import java.io.FileOutputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInCertificate {

    private const val CERTIFICATE = """
MIIDhTCCAm2gAwIBAgIUEx/hjmSgQ0BKSD9CV25mDxp4dQgwDQYJKoZIhvcNAQEL
BQAwEzERMA8GA1UEAwwIc3RhbmQtaW4wIBcNMjAwMTAxMDAwMDAwWhgPMjEyMDAx
MDEwMDAwMDBaMBMxETAPBgNVBAMMCHN0YW5kLWluMIIBIjANBgkqhkiG9w0BAQEF
AAOCAQ8AMIIBCgKCAQEAram3VbSKT1f//Utc27BcFVZUk84nsm04qs1U8YBj1lAd
KCIjO3DTS36jTlnLHw/duBHeWV2QDXwaFtES9V7Icbc+XxCMNgrUZMuSPPf7rnhS
r5C61cVObvnjbqP3xoCilsUtsC+tX6E+vF9trSJxTZfftTMo/ACteQN6OxPD7PjU
yKP8SpVgB6LJLYMOAZJwsC5ipwWvthtANt7hSh6K2b4gDAuCzp7lI7uFaIj702Ea
yo5EBLxaIFhfj7iw+2rs5sC2NV0o9H+XGyqqcoxaxSjIOrDxr2TsY8kd+z0s8F8x
LUddM4iOAgmaB6haSbEdrKADFp2G1UuqcY81Wzey4wIDAQABo4HOMIHLMB0GA1Ud
DgQWBBTKEEr9H340B/Bydm4eaARV7rxdBDAfBgNVHSMEGDAWgBTKEEr9H340B/By
dm4eaARV7rxdBDB4BgNVHREEcTBvggxwcm9kLmV4YW1wbGWCDHRlc3QuZXhhbXBs
ZYISd3d3Lmdvb2dsZWFwaXMuY29tgglsb2NhbGhvc3SHBH8AAAGCFWxpbmtzLmFw
cC1vbmUuZXhhbXBsZYIVbGlua3MuYXBwLXR3by5leGFtcGxlMA8GA1UdEwEB/wQF
MAMBAf8wDQYJKoZIhvcNAQELBQADggEBAH/vFaTeclQP+SqX3r0yCXAjkfAcXPYf
omTmHPoGeDKP/WXLgKMnBeebAvWBYajKvL2rxMqlEF8Lx9cEMQwIw6jD17E+8k1p
6UFk7i60G+GXDiVItmO6DYngCnDdOgEiydCtLJYubIKwkBJMpmcPMebwekq9sTQ/
m3DTOKPFYJLeNlJfJ11Tl+jtnnU4ksOCRaIA5n59+xi4DuEYlY9y8KPDJNCFz/3K
xhaRAoO/xx5eFTtDDPuZfTLIPzMs6K667Qhp3wyWVBcfFZrTt6ML4/RIgL8Y22c0
IEONOSH8uSKSRWV2rCVZZmEZnUbcLbNl9C7On3UqcVEUPjVU8KcAVuM=
"""

    private const val PRIVATE_KEY = """
MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCtqbdVtIpPV//9
S1zbsFwVVlSTzieybTiqzVTxgGPWUB0oIiM7cNNLfqNOWcsfD924Ed5ZXZANfBoW
0RL1Xshxtz5fEIw2CtRky5I89/uueFKvkLrVxU5u+eNuo/fGgKKWxS2wL61foT68
X22tInFNl9+1Myj8AK15A3o7E8Ps+NTIo/xKlWAHosktgw4BknCwLmKnBa+2G0A2
3uFKHorZviAMC4LOnuUju4VoiPvTYRrKjkQEvFogWF+PuLD7auzmwLY1XSj0f5cb
KqpyjFrFKMg6sPGvZOxjyR37PSzwXzEtR10ziI4CCZoHqFpJsR2soAMWnYbVS6px
jzVbN7LjAgMBAAECggEATiaMgwyqm1cyM5YZFSIx5kZB7Hv/IEwHjtG1crLA+v51
iIyIR2UYKSa1rfo5ruJQeFfONHAm9fKNuQvgWLyNPqNkdZp4Ro+sEioMRtSgFd0+
9JQQiEfw6n8Y6r7uL43O3UOhsmJaRqlFFrdpH1tbGryIZz49KN7TMhyvAmv8JST9
SAawA7BTLKM0HA30zXEeWheGWE9p0zN4j6LTvJEX7SUQcjLyrd6733omuGqJxyur
SzuT1jgPlOp0l5uu3dK2KZzjcN9KkYc58CNCGSwQhMd6QyVO7GyBKIHCm69b7gQE
oBGsnT8JKb6I29bdmGTMhk/hDE9LGDfm5q2YzRcWTQKBgQDhTOeobtJHcJgcospo
TOwBNccav9XqkLmSW7TjTbtuF49yf4MFtjqzAlD+yDmH8Gm7mVAYCmQassq2XjVz
zieriOc9i6L+fs01c6RN6jkBjSpWHu8RXJioEvLvMP+rWN1e6zCIA+vlaEJ75mxg
7JwAaHcmURQb9t0Fo/kzf6mlpwKBgQDFU44u9KzzJOGRH5F86OR3PIPPDgczv29I
dBISGCyCgEhU1daQQz8EO3cRKCcfdzuYDpjZPp6X90XNUdpDI9kwJqf7Gh7TdKKg
kuUMDPG2V0pStyu+TuNcGFIc6eWqjODyNGyLJRGOJlfCRMX2nlCc/5Uu+KJN6WZO
L/Dm4MboZQKBgBIQv5aS5EuULK5HI2G/oUDrlf6AGWAIoMiqj9OWHQxT2U2+CbyA
gy5tZh834N0UmvXO8kwrMSGu6nA7F6AkjKvFe31E4Bn2AvBhSHBy8oU8U4O6UUMc
IKWBd3dUf3u20XFV/Hs7jUPE22fh7xjKgCvMNJme8LTZU5mrL0VA3FKLAoGAc4s8
m2QsDWfQKTEp+NFKTkOCDvDw6K001WEZ37yF+5hwQjTAodKuiKTlUIeJeRRRMfWC
LNtM9EEXf2Vpf5zzJQ3NmOwvlrQaMhoxwn+l3ZZ5b7vQAmyhFyEqm8Gd+OLrKQfn
cwauo+TxyFCK9qC3JWdHDK0MJMEBZdEOp7KA5j0CgYBzSdb81q8joynUeJb0yz7I
wx/2XHsPcyesyW2Ox2YlKO9O6fAf+LOo/hZatFUCp/FeB0EDpk426JpQu5lsqlcd
FjRcD1d8IrPoa6BkHqDl7NW96NITbzfFpBqZLXlvvddXZ51TTdh3HX2de/8E5G/o
55bd7yX5PDGvNOtO2mtgyQ==
"""

    private val password = "stand-in".toCharArray()

    private fun decode(text: String): ByteArray = Base64.getMimeDecoder().decode(text.trim())

    val certificate: Certificate by lazy {
        CertificateFactory.getInstance("X.509").generateCertificate(decode(CERTIFICATE).inputStream())
    }

    /** The server side: answers TLS for every stand-in host with the one certificate. */
    fun serverContext(): SSLContext {
        // Every host reached through a tunnel gets this one key and certificate. The real hosts'
        // certificates chain to public certificate authorities. A client accepts this one only
        // through the trust store that writeTrustStore writes.
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(decode(PRIVATE_KEY)))
        val keyStore = KeyStore.getInstance("PKCS12")
        keyStore.load(null, null)
        keyStore.setKeyEntry("stand-in", key, password, arrayOf(certificate))
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, password)
        val context = SSLContext.getInstance("TLS")
        context.init(keyManagers.keyManagers, null, null)
        return context
    }

    /** Writes a PKCS12 trust store holding the stand-in certificate, for javax.net.ssl.trustStore. */
    fun writeTrustStore(file: File): File {
        val trustStore = KeyStore.getInstance("PKCS12")
        trustStore.load(null, null)
        trustStore.setCertificateEntry("stand-in", certificate)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { trustStore.store(it, password) }
        return file
    }

    const val TRUST_STORE_PASSWORD = "stand-in"
}

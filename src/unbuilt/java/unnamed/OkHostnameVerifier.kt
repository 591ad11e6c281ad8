/*
 * Decides whether a TLS peer certificate covers the hostname that was asked for. verify takes the
 * session's first peer certificate and passes it to verifyHostname, which splits on
 * HostNames.hostPattern. Hosts that match the pattern are compared with IP-address entries after
 * canonicalizing. All other hosts are compared with DNS-name entries after trailing-dot
 * normalization and ASCII lowercasing, with single-label wildcard matching. getSubjectAltNames
 * pulls out the entries of one tag, and isAscii decides both whether verify rejects a host and
 * whether lowercasing applies.
 */
package unnamed

import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

object OkHostnameVerifier : HostnameVerifier {
    /**
     * type is the GeneralName tag: 2 for DNS names, 7 for IP addresses. If the names cannot be
     * parsed, the list is empty and nothing matches.
     */
    fun getSubjectAltNames(certificate: X509Certificate, type: Int): List<String> {
        try {
            // X509Certificate returns null when the certificate has no subject alternative name
            // extension, and that becomes an empty list here.
            val subjectAlternativeNames = certificate.subjectAlternativeNames ?: return emptyList()
            val names = ArrayList<String>()
            for (entry in subjectAlternativeNames) {
                // Each entry is a list holding a tag and then a value. Entries that are null,
                // shorter than two items or of another tag are skipped, so a certificate with only
                // IP entries gives an empty list for tag 2.
                if (entry != null && entry.size >= 2 && entry[0] == type) {
                    val value = entry[1] ?: continue
                    // For DNS and IP tags the JDK supplies the value as a String, which is why the
                    // cast is made.
                    names.add(value as String)
                }
            }
            return names
        } catch (e: CertificateParsingException) {
            return emptyList()
        }
    }

    // True when the UTF-8 byte count equals the char count
    fun isAscii(value: String): Boolean {
        val length = value.length
        val endIndex = value.length
        if (!(endIndex >= 0)) {
            throw IllegalArgumentException("endIndex < beginIndex: $endIndex < 0")
        }
        if (!(endIndex <= value.length)) {
            throw IllegalArgumentException("endIndex > string.length: $endIndex > ${value.length}")
        }
        var byteCount = 0L
        var i = 0
        while (i < endIndex) {
            val c = value[i]
            // Counts bytes the way UTF-8 encodes each char: one below 0x80, two below 0x800, and
            // three for any other char that is not a surrogate.
            if (c < '\u0080') {
                byteCount++
            } else if (c < '\u0800') {
                byteCount += 2
            } else if (c < '\ud800' || c > '\udfff') {
                byteCount += 3
            } else {
                // A high surrogate followed by a low one counts as 4 bytes. An unpaired surrogate
                // counts as one byte. For "é" the count is 2 against a length of 1, so the result
                // is false.
                val low = if (i + 1 < endIndex) value[i + 1] else '\u0000'
                if (c <= '\udbff' && low >= '\udc00' && low <= '\udfff') {
                    byteCount += 4
                    i += 2
                } else {
                    byteCount++
                    i++
                }
                continue
            }
            i++
        }
        // Every char adds at least one byte, so equality means no char added more than one. For
        // "abc" both counts are 3 and the result is true.
        return length == byteCount.toInt()
    }

    fun verifyHostname(hostname: String, certificate: X509Certificate): Boolean {
        if (!HostNames.hostPattern.matches(hostname)) {
            // Only ASCII names are lowercased. Other names are compared exactly as given.
            val normalizedHost = if (isAscii(hostname)) hostname.lowercase(Locale.US) else hostname
            // Only tag 2 entries are read, so an IP-address entry never satisfies a host on this
            // path.
            val subjectAltNames = getSubjectAltNames(certificate, 2)
            if (subjectAltNames.isEmpty()) {
                return false
            }
            for (altName in subjectAltNames) {
                // An empty name, a leading dot or a trailing empty label never matches.
                if (normalizedHost.isEmpty() || normalizedHost.startsWith(".") || normalizedHost.endsWith("..") ||
                    altName.isEmpty() || altName.startsWith(".") || altName.endsWith("..")) {
                    continue
                }
                // Both sides get a trailing dot, so "example.com" and "example.com." compare
                // equal.
                val absoluteHost = if (!normalizedHost.endsWith(".")) "$normalizedHost." else normalizedHost
                var pattern = if (!altName.endsWith(".")) "$altName." else altName
                // The pattern is lowercased only when it is ASCII, the same rule as for the host,
                // so non-ASCII patterns must match case exactly.
                if (isAscii(pattern)) {
                    pattern = pattern.lowercase(Locale.US)
                }
                // Without a '*', only an exact match of the dotted, lowercased forms counts. For
                // example, host "Example.com" and entry "example.com" both become "example.com."
                // and match.
                if (!pattern.contains("*")) {
                    if (absoluteHost == pattern) {
                        return true
                    }
                    continue
                }
                // Only a single leading wildcard label is accepted
                if (pattern.startsWith("*.") && pattern.indexOf('*', 1) == -1 && absoluteHost.length >= pattern.length && "*." != pattern) {
                    // The suffix keeps its leading dot. For example, "*.example.com." gives
                    // ".example.com.".
                    val suffix = pattern.substring(1)
                    if (absoluteHost.endsWith(suffix)) {
                        val suffixStart = absoluteHost.length - suffix.length
                        // The wildcard covers exactly one label. For "*.example.com.", the host
                        // "a.example.com." matches. "a.b.example.com." has a dot before the
                        // suffix, so it does not match.
                        if (suffixStart <= 0 || absoluteHost.lastIndexOf('.', suffixStart - 1) == -1) {
                            return true
                        }
                    }
                }
            }
            return false
        } else {
            // IP literals are matched only against IP address entries, with both sides passed
            // through HostNames.canonicalize.
            val canonicalHost = HostNames.canonicalize(hostname)
            val ipAddresses = getSubjectAltNames(certificate, 7)
            if (ipAddresses.isEmpty()) {
                return false
            }
            for (address in ipAddresses) {
                if (canonicalHost == HostNames.canonicalize(address)) {
                    return true
                }
            }
            return false
        }
    }

    override fun verify(hostname: String, sslSession: SSLSession): Boolean {
        // Non-ASCII hostnames are rejected before any certificate is read.
        if (!isAscii(hostname)) {
            return false
        }
        return try {
            // The first peer certificate is the peer's own. An unverified peer throws an
            // SSLException subtype, so the result is false.
            val certificate = sslSession.peerCertificates[0]
            verifyHostname(hostname, certificate as X509Certificate)
        } catch (e: SSLException) {
            false
        }
    }
}

/*
 * Finds the trusted issuer of a certificate by reflectively calling a lookup method on a trust
 * manager and returning the matched anchor's certificate. Equality and hash cover both the manager
 * and the method, so indexes built from the same pair compare equal.
 */
package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class CustomTrustRootIndex(
   val trustManager: X509TrustManager,
   val findByIssuerAndSignatureMethod: Method
) : TrustRootIndex {

   override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
      return try {
         val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor
         trustAnchor.trustedCert
      } catch (e: IllegalAccessException) {
         // An IllegalAccessException means the method cannot be called at all, so it surfaces as
         // an AssertionError carrying the cause.
         throw AssertionError("unable to get issues and signature", e)
      } catch (e: InvocationTargetException) {
         // An InvocationTargetException means the lookup itself threw, which this method reports
         // as no issuer found by returning null.
         null
      }
   }

   override fun equals(other: Any?): Boolean {
      if (this === other) {
         return true
      }
      if (other is CustomTrustRootIndex) {
         if (trustManager == other.trustManager
            && findByIssuerAndSignatureMethod == other.findByIssuerAndSignatureMethod) {
            return true
         }
      }
      return false
   }

   override fun hashCode(): Int {
      return trustManager.hashCode() * 31 + findByIssuerAndSignatureMethod.hashCode()
   }

   override fun toString(): String {
      return "CustomTrustRootIndex(trustManager=" + trustManager + ", findByIssuerAndSignatureMethod=" + findByIssuerAndSignatureMethod + ")"
   }
}

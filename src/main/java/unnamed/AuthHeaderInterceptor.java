/*
 * OkHttp interceptor that rewrites the Accept header of each outgoing request according to its
 * URL. When PreferencesManager holds an auth code, it also attaches that code under the header
 * name from getXAuthCodeHeader, then passes the request down the chain.
 */
package unnamed;

import com.obtatro.app.data.local.PreferencesManager;
import com.obtatro.app.util.StringObfuscator;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthHeaderInterceptor implements Interceptor {
   public final PreferencesManager preferencesManager;

   public AuthHeaderInterceptor(PreferencesManager preferencesManager) {
      this.preferencesManager = preferencesManager;
   }

   @Override
   public final Response intercept(Interceptor.Chain chain) throws IOException {
      Request request = chain.request();
      String url = request.url().toString();
      boolean wantsXml;
      // The match checks the whole URL text, host and query included, so ".../app/upgrade?v=2"
      // gets the XML Accept list.
      if (!url.contains("upgrade") && !url.contains("xml")) {
         wantsXml = false;
      } else {
         wantsXml = true;
      }

      Request.Builder builder = request.newBuilder();
      String header;
      if (wantsXml) {
         header = "application/xml, text/xml, */*";
      } else {
         header = "application/json";
      }

      builder.header("Accept", header);
      String authCode = this.preferencesManager.getAuthCode();
      // Null or whitespace-only codes add no auth header.
      if (authCode != null && !authCode.isBlank()) {
         header = StringObfuscator.INSTANCE.getXAuthCodeHeader();
         builder.header(header, authCode);
      }

      return chain.proceed(builder.build());
   }
}

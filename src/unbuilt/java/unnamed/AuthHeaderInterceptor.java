package unnamed;

import com.obtatro.app.data.local.PreferencesManager;
import com.obtatro.app.util.StringObfuscator;

public final class AuthHeaderInterceptor implements HttpInterceptor {
   public final PreferencesManager preferencesManager;

   public AuthHeaderInterceptor(PreferencesManager preferencesManager) {
      this.preferencesManager = preferencesManager;
   }

   @Override
   public final HttpResponse intercept(InterceptorChain chain) {
      HttpRequest request = chain.request;
      String url = request.url.asString();
      boolean wantsXml;
      // A URL containing "upgrade" or "xml" anywhere, including in the query, gets the XML Accept
      // header.
      if (!StringUtils.contains(url, "upgrade", false) && !StringUtils.contains(url, "xml", false)) {
         wantsXml = false;
      } else {
         wantsXml = true;
      }

      RequestBuilder builder = request.newBuilder();
      String header;
      if (wantsXml) {
         header = "application/xml, text/xml, **";
      } else {
         header = "application/json";
      }

      builder.headers.add("Accept", header);
      String authCode = this.preferencesManager.getAuthCode();
      if (authCode != null && !StringUtils.isBlank(authCode)) {
         header = StringObfuscator.INSTANCE.getXAuthCodeHeader();
         builder.headers.add(header, authCode);
      }

      // The incoming request is not modified; a new request is built from the builder.
      return chain.proceed(new HttpRequest(builder));
   }
}

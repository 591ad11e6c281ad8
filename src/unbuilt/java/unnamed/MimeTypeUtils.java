/*
 * Resolves MIME types from extensions or URLs, checking MimeTypeTable.extensionMap first and
 * falling back to Android's MimeTypeMap.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeTypeUtils {
   public static final MimeTypeUtils INSTANCE = new MimeTypeUtils();

   public static String getMimeType(String extension) {
      if (StringUtils.isBlank(extension)) {
         return null;
      }
      // Locale.ROOT makes "PNG" and "png" find the same key on any device locale.
      String lowerExtension = extension.toLowerCase(Locale.ROOT);
      String mimeType = (String) MimeTypeTable.extensionMap.get(lowerExtension);
      if (mimeType == null) {
         return MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExtension);
      } else {
         return mimeType;
      }
   }

   public static String getMimeTypeFromUrl(String url) {
      if (StringUtils.isBlank(url)) {
         return null;
      }
      // Strip fragment and query, then take the extension of the last path segment.
      String path = StringUtils.substringBefore(url, '#');
      path = StringUtils.substringBefore(path, '?');
      // "a/b.tar.gz?x#y" gives "gz"; a last segment without a dot passes "", which returns null.
      return getMimeType(StringUtils.substringAfterLast(StringUtils.substringAfterLast(path, '/', path), '.', ""));
   }
}

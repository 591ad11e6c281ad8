package unnamed;

import com.obtatro.app.data.model.live.LiveCategoriesResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LiveCategoriesParser implements ResponseConverter {
    public static final LiveCategoriesParser INSTANCE = new LiveCategoriesParser();

    @Override
    public final Object convert(Object obj) throws IOException {
        ResponseBody2 responseBody = (ResponseBody2) obj;
        try {
            LiveCategoriesResponse liveCategoriesResponse;
            try {
                InputStream stream = responseBody.byteStream();
                try {
                    try {
                        XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
                        newPullParser.setInput(stream, "UTF-8");
                        liveCategoriesResponse = new LiveCategoriesResponse(LiveCategoriesXml.parseCategories(newPullParser));
                    } catch (XmlPullParserException unused) {
                        liveCategoriesResponse = new LiveCategoriesResponse(EmptyList.INSTANCE);
                    } catch (IOException unused2) {
                        liveCategoriesResponse = new LiveCategoriesResponse(EmptyList.INSTANCE);
                    }
                } catch (Throwable th) {
                    // closes the stream, keeping th as the primary failure
                    CloseableUtils.closeFinally(stream, th);
                    throw th;
                }
                stream.close();
            } catch (Exception e2) {
                throw new IOException("LiveCategories parse failed", e2);
            }
            return liveCategoriesResponse;
        } finally {
            responseBody.close();
        }
    }
}

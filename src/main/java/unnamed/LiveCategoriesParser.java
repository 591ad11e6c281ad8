package unnamed;

import com.obtatro.app.data.model.live.LiveCategoriesResponse;

import java.io.IOException;
import java.io.InputStream;

import kotlin.io.CloseableKt;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class LiveCategoriesParser implements Converter {
    public static final LiveCategoriesParser INSTANCE = new LiveCategoriesParser();

    @Override
    public final Object convert(Object value) throws IOException {
        ResponseBody responseBody = (ResponseBody) value;
        try {
            LiveCategoriesResponse liveCategoriesResponse;
            try {
                InputStream stream = responseBody.byteStream();
                try {
                    // A broken or cut-short body, or a failed read, is a failure and not an empty
                    // list: the outer catch reports it as an IOException.
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(stream, "UTF-8");
                    liveCategoriesResponse = new LiveCategoriesResponse(LiveCategoriesXml.parseCategories(parser));
                } catch (Throwable th) {
                    // closes the stream, keeping th as the primary failure
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                stream.close();
            } catch (Exception e) {
                throw new IOException("LiveCategories parse failed", e);
            }
            return liveCategoriesResponse;
        } finally {
            responseBody.close();
        }
    }
}

package unnamed;

import java.io.IOException;
import okhttp3.internal.http2.Settings;

/** Stand-in for a library internal: okhttp's Http2Connection.Listener. Only the members that MultiLambda calls. */
public interface Http2ListenerLike {
    void onStream(Http2StreamLike stream) throws IOException;

    void applySettings(Http2ConnectionLike connection, Settings settings);
}

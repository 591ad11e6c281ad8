package unnamed;

import java.io.IOException;
import okhttp3.internal.http2.ErrorCode;

/** Stand-in for a library internal: okhttp's Http2Stream. Only the members that MultiLambda calls. */
public class Http2StreamLike {
    public long window;

    public void close(ErrorCode errorCode, IOException cause) {
    }
}

package unnamed;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Writer;
import okhttp3.internal.http2.Settings;

/** Stand-in for a library internal: okhttp's Http2Connection (okhttp3.internal.http2). Only the members that SwitchedSupplier and MultiLambda call. */
public class Http2ConnectionLike {
    public Http2Writer writer;
    public Http2ListenerLike listener;
    public String connectionName;
    public Settings settings;
    public Map<Integer, Http2StreamLike> streams = new LinkedHashMap<>();
    public Object taskQueue;

    /**
     * This does nothing, unlike okhttp, which closes every stream, the writer and the socket.
     */
    public void close(ErrorCode connectionCode, ErrorCode streamCode, IOException cause) {
    }
}

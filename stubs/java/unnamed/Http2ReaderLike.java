package unnamed;

/** Stand-in for a library internal: okhttp's Http2Connection.ReaderRunnable. Only the members that MultiLambda calls. */
public class Http2ReaderLike {
    public Http2ConnectionLike connection;
}

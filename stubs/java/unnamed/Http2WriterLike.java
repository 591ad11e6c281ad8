package unnamed;

/** Stand-in for a library internal: okhttp's Http2Writer. Only the members that SwitchedSupplier and MultiLambda call. */
public class Http2WriterLike {
    public void ping(int payload1, int payload2, boolean ack) {
    }

    public void acknowledgeSettings(SettingsFrame settings) {
    }
}

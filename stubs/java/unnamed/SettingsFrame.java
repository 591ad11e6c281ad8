package unnamed;

/** Stand-in for a library internal: okhttp's HTTP/2 Settings. Only the members that MultiLambda calls. */
public class SettingsFrame {
    public int presentMask;
    public int[] values = new int[10];

    public void put(int id, int value) {
    }

    /** Slot 7 when present, else HTTP/2's default of 65535. */
    public int getInitialWindowSize() {
        return (presentMask & (1 << 7)) != 0 ? values[7] : 65535;
    }
}

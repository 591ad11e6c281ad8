package unnamed;

/** Stand-in for a library internal: okhttp's HTTP/2 Settings. Only the members that MultiLambda calls. */
public class SettingsFrame {
    public int presentMask;
    public int[] values = new int[10];

    public void put(int id, int value) {
    }

    public int size() {
        return 0;
    }
}

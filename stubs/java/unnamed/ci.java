package unnamed;

/** Stand-in for a library internal: appcompat's delayed submenu hover task (R8 name ci). Only the members that TaggedDelegate calls. */
public class ci implements Runnable {
    public ci(Object popup, di next, jp0 item, cp0 menu) {
    }

    @Override
    public void run() {
    }
}

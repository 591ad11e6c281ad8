package unnamed;

/** Stand-in for a library internal: appcompat's MenuBuilder.Callback mode change. Only the members that TaskRunnable calls. */
public interface TransitionListener {
    void onSpecChanged(ConnectionSpec spec);
}

package unnamed;

/** Stand-in for a library internal: appcompat's ActionMenuPresenter as its open-overflow task sees it. Only the members that TaskRunnable calls. */
public class FragmentState {
    public ConnectionSpec spec;
    public Object view;
    public DialogState shownState;
    public Object pendingTask;
}

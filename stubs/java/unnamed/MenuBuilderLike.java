package unnamed;

/** Stand-in for a library internal: appcompat's MenuBuilder as its open-overflow task sees it (its callback). Only the members that TaskRunnable calls. */
public class MenuBuilderLike {
    public MenuModeCallback callback;
}

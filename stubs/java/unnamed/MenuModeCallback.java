package unnamed;

/** Stand-in for a library internal: appcompat's MenuBuilder.Callback mode change. Only the members that TaskRunnable calls. */
public interface MenuModeCallback {
    void onMenuModeChange(MenuBuilderLike menu);
}

package unnamed;

/** Stand-in for a library internal: appcompat's ActionMenuPresenter as its open-overflow task sees it. Only the members that TaskRunnable calls. */
public class ActionMenuPresenterLike {
    public MenuBuilderLike menu;
    public Object menuView;
    public MenuPopupHelperLike overflowPopup;
    public Object postedOpenRunnable;
}

package unnamed;

public final class MenuItemRunnable implements Runnable {
    public final TaggedDelegate owner;
    public final MenuPopupEntry menuPresenter;
    public final MenuEntryItem menuItem;
    public final MenuBuilderLike menuHelper;

    public MenuItemRunnable(TaggedDelegate owner, MenuPopupEntry menuPresenter, MenuEntryItem menuItem, MenuBuilderLike menuHelper) {
        this.owner = owner;
        this.menuPresenter = menuPresenter;
        this.menuItem = menuItem;
        this.menuHelper = menuHelper;
    }

    @Override
    public final void run() {
        MenuPopupController view = (MenuPopupController) this.owner.target;
        MenuPopupEntry menuPresenter = this.menuPresenter;
        if (menuPresenter != null) {
            // closingSubMenu is true only while this close call runs.
            view.closingSubMenu = true;
            menuPresenter.menu.close(false);
            view.closingSubMenu = false;
        }
        // The previous submenu is closed first. Only an enabled item with a submenu is performed,
        // passing flag 4 unchanged.
        if (this.menuItem.isEnabled() && this.menuItem.hasSubMenu()) {
            this.menuHelper.performItemAction(this.menuItem, null, 4);
        }
    }
}

package unnamed;

/**
 * Deferred menu step that first closes the following submenu, if there is one. It then opens the
 * chosen item's submenu, but only when the item is enabled and has a submenu.
 */
public final class MenuItemRunnable implements Runnable {
    public final TaggedDelegate owner;
    public final CascadingMenuInfo nextInfo;
    public final MenuItem menuItem;
    public final MenuBuilderLike menu;

    public MenuItemRunnable(TaggedDelegate owner, CascadingMenuInfo nextInfo, MenuItem menuItem, MenuBuilderLike menu) {
        this.owner = owner;
        this.nextInfo = nextInfo;
        this.menuItem = menuItem;
        this.menu = menu;
    }

    @Override
    public final void run() {
        CascadingMenuPopup view = (CascadingMenuPopup) this.owner.target;
        CascadingMenuInfo nextInfo = this.nextInfo;
        if (nextInfo != null) {
            // closingSubMenu is true only while close(false) runs, so code reached from that call
            // can tell this close is in progress.
            view.closingSubMenu = true;
            nextInfo.menu.close(false);
            view.closingSubMenu = false;
        }
        if (this.menuItem.isEnabled() && this.menuItem.hasSubMenu()) {
            this.menu.performItemAction(this.menuItem, null, 4);
        }
    }
}

package unnamed;

/**
 * Views driven by a MenuModel; initialize is called with the menu the view should use.
 */
public interface MenuModeListener {

    /**
     * Initializes this view with the given menu.
     *
     * @param menu The menu to use with this view.
     */
    void initialize(android.support.v7.view.menu.MenuBuilder menu);

    interface ItemView {

        /**
         * Initializes the item view for the given menu item.
         * @param itemData The item this view should display.
         * @param menuType The type of the menu the item belongs to.
         */
        void updateItem(android.support.v7.view.menu.MenuItemImpl itemData, int menuType);

        boolean isExpanded();

        android.support.v7.view.menu.MenuItemImpl getItemData();

    }
}

/*
 * Applies a drawer menu item selection: run tells the menu's callbacks the item id, then acts on
 * the drawer according to the item's navigation mode, and for return items refreshes the top
 * section and hides the follow layout.
 */
package unnamed;

public class EventRunnable implements Runnable {

    public final DrawerMenuController owner;
    public final DrawerMenuController.MenuItemNode event;

    public EventRunnable(DrawerMenuController owner, DrawerMenuController.MenuItemNode event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        DrawerMenuController.MenuItemNode item = this.event;

        // The owner must be a DrawerMenu; any other DrawerMenuController fails this cast.
        DrawerMenu menu = (DrawerMenu)this.owner;

        int selection = item.id;

        if (menu.callbacksRef != null && menu.callbacksRef.get() != null) {
            menu.callbacksRef.get().onIndexChanged(selection);
        }

        // Cases follow the enum's declaration order, so reordering ItemNavigationMode changes
        // behaviour; ordinals past 2 close the drawers like case 0.
        switch (item.mode.ordinal()) {
            case 0:
                if (menu.drawerLayout != null) {
                    menu.drawerLayout.closeDrawers();
                }
                break;
            case 1:
                if (menu.adapter != null) {
                    menu.adapter.setRoot(menu.rootItem);
                }
                break;
            case 2:
                // leaves the drawer as it is
                break;
            default:
                if (menu.drawerLayout != null) {
                    menu.drawerLayout.closeDrawers();
                }
                break;
        }

        if (item.mode == DrawerMenuController.MenuItemNode.ItemNavigationMode.INM_RETURN) {
            menu.refreshTopSection();
            menu.hideFollowLayout();
        }
    }
}

package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lists the children of one node of the drawer's menu tree. A node with children is a submenu:
 * selecting it shows its children in place; the rows themselves are built by the callbacks.
 */
public class DrawerListAdapter extends BaseAdapter {

    public interface Callbacks {
        View createRowView(int index, View convertView, ViewGroup parent, DrawerMenuController.MenuItemNode.ItemType type);

        void onMenuItemSelected(DrawerMenuController.MenuItemNode item, View view);
    }

    public final Callbacks callbacks;
    // the node whose children are listed
    public DrawerMenuController.MenuItemNode current;

    public DrawerListAdapter(Callbacks callbacks, DrawerMenuController.MenuItemNode root) {
        this.callbacks = callbacks;
        this.current = root;
    }

    /**
     * Shows the item's children when it is a submenu and returns true; a leaf (or null) is not
     * taken and gives false, so the caller handles it as an action.
     */
    public boolean selectItem(DrawerMenuController.MenuItemNode item) {
        if (item == null || item.children == null || item.children.isEmpty()) {
            return false;
        }
        setRoot(item);
        return true;
    }

    public void setRoot(DrawerMenuController.MenuItemNode item) {
        current = item;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return current == null ? 0 : current.childCount();
    }

    @Override
    public DrawerMenuController.MenuItemNode getItem(int position) {
        return current.getChild(position);
    }

    // the node id, which DrawerMenuController's click listener looks the node up by
    @Override
    public long getItemId(int position) {
        DrawerMenuController.MenuItemNode item = getItem(position);
        return item == null ? -1 : item.id;
    }

    @Override
    public int getViewTypeCount() {
        return DrawerMenuController.MenuItemNode.ItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.ordinal();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).type != DrawerMenuController.MenuItemNode.ItemType.IT_SEPARATOR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuController.MenuItemNode item = getItem(position);
        return callbacks.createRowView(item.id, convertView, parent, item.type);
    }
}

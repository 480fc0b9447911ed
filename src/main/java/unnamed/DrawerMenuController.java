/*
 * Drives a navigation drawer whose entries form a tree of MenuItemNode objects. The constructor
 * builds an empty root, lets the subclass fill it through populateMenu, and hands the root to a
 * DrawerListAdapter. ItemClickListener turns list clicks into nodes through getItemAt and asks the
 * adapter to select them, posting a deferred selection when the adapter declines. The DrawerLayout
 * listener methods forward to the optional ActionBarDrawerToggle and then to the weakly held
 * DrawerCallbacks. The home button walks the adapter's current level up to its parent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses provide the two abstract hooks; populateMenu is called from this constructor, so it
 * runs before any subclass field initializers.
 */
public abstract class DrawerMenuController
        implements
        DrawerLayout.DrawerListener,
        DrawerListAdapter.Callbacks {

    // callbacks interface to inform activity of events
    public interface DrawerCallbacks {
        void onOpened();

        void onClosed();

        void onIndexChanged(int newIndex);
    }

    // handles minimal display for each item
    public static final class MenuItemNode {
        // title for displaying items
        public final String title;

        // parent item (or null if at highest level)
        public MenuItemNode parent;

        public final int groupId;

        public enum ItemType {
            IT_DEFAULT,
            IT_SWITCH,
            IT_SEPARATOR,
            IT_BACK,
            IT_LEVEL
        }

        public enum ItemNavigationMode {
            INM_CLOSE,
            INM_RETURN,
            INM_STAY
        }

        // item ID
        public final int id;


        // sub-items
        public List<MenuItemNode> children;

        // item type
        public ItemType type;

        public ItemNavigationMode mode;

        // separator constructor
        public MenuItemNode() {
            // A separator has id -1, no title, no parent yet and a null child list.
            type = ItemType.IT_SEPARATOR;
            id = -1;
            title = null;
            parent = null;
            groupId = 0;
            // Because children stays null here, childCount, getChild and addSeparator must not be
            // called on a separator node.
            children = null;
            mode = ItemNavigationMode.INM_CLOSE;
        }

        /**
         * Starts with parent null, mode INM_CLOSE and a fresh empty child list that later calls
         * can fill.
         */
        public MenuItemNode(
                final int id,
                final String title,
                final int groupId,
                final ItemType type) {
            parent = null;
            this.id = id;
            this.title = title;
            this.groupId = groupId;
            this.type = type;
            children = new ArrayList<>();
            mode = ItemNavigationMode.INM_CLOSE;
        }

        public MenuItemNode(
                final int id,
                final String title,
                final int groupId,
                final List<MenuItemNode> children) {
            // The delegated constructor fixes the type to IT_DEFAULT; addChild overwrites it
            // afterwards.
            this(id, title, groupId, ItemType.IT_DEFAULT);
            if (children != null) {
                // The caller's list is adopted as is, so later changes to it show up in this node.
                this.children = children;
            } else {
                this.children.clear();
            }
            // Each adopted child is re-parented to this node, so back navigation through parent
            // works for lists built before the parent existed.
            for (int i = 0; i < this.children.size(); ++i) {
                this.children.get(i).parent = this;
            }
        }

        public MenuItemNode addChild(
                final int id,
                final String title,
                final int groupId,
                final ItemType type,
                List<MenuItemNode> children) {
            final MenuItemNode item =
                    new MenuItemNode(id, title, groupId, children);
            item.parent = MenuItemNode.this;
            // Set after construction because the list-taking constructor always forces IT_DEFAULT.
            item.type = type;
            this.children.add(item);
            return item;
        }

        public int childCount() {
            return children.size();
        }

        public void addSeparator() {
            final MenuItemNode separator = new MenuItemNode();
            separator.parent = this;
            this.children.add(separator);
        }

        public MenuItemNode getChild(final int position) {
            // Out-of-range positions yield null instead of throwing, e.g. position 3 with three
            // children returns null.
            if (position >= 0 && position < children.size()) {
                return children.get(position);
            }
            return null;
        }
    }

    static final class ItemClickListener
            implements
            AdapterView.OnItemClickListener {
        public final WeakReference<DrawerMenuController> activityRef;

        public ItemClickListener(final DrawerMenuController activity) {
            activityRef =
                    new WeakReference<DrawerMenuController>(activity);
        }

        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id) {
            // The controller is held weakly, so a click that arrives after it has been collected
            // is ignored.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            final DrawerMenuController activity =
                    activityRef.get();
            // The row id, not the list position, is passed to getItemAt, so adapter ids must match
            // the indexes getItemAt expects.
            final DrawerMenuController.MenuItemNode item =
                    activity.getItemAt((int) id);
            if (item != null) {
                // When the adapter does not accept the selection at once, the selection is retried
                // through a posted runnable.
                if (!activity.adapter.selectItem(item)) {
                    activity.selectItemDeferred(item, view);
                } else {
                    // This cast requires the concrete controller to be a DrawerMenu; any other
                    // subclass throws ClassCastException here.
                    DrawerMenu drawerMenu = (DrawerMenu) activity;
                    // Ids 0 and 18 show the top shadow; every other id hides it, and only id 17
                    // also shows the follow layout.
                    if (item.id != 0 && item.id != 18) {
                        drawerMenu.hideTopShadow();
                        if (item.id == 17) {
                            drawerMenu.showFollowLayout();
                        } else {
                            drawerMenu.hideFollowLayout();
                        }
                    } else {
                        drawerMenu.showTopShadow();
                    }
                    // The promote layout is hidden for every selected id except 0.
                    if (item.id != 0) {
                        drawerMenu.hidePromoteLayout();
                    }
                }
            }
        }
    }

    // returns the menu item for the given index
    public abstract MenuItemNode getItemAt(int index);

    // fills the given root item with the menu entries
    public abstract void populateMenu(
            MenuItemNode root);

    /**
     * Used by getString to resolve resource ids.
     */
    public final Context context;

    // drawer toggle handling
    public ActionBarDrawerToggle toggle;
    public DrawerLayout drawerLayout;
    public final WeakReference<DrawerCallbacks> callbacksRef;

    // data
    public MenuItemNode rootItem;
    public DrawerListAdapter adapter;

    // constructor: create backing container and preliminary initialization
    public DrawerMenuController(
            final Context inContext,
            final DrawerCallbacks callbacks) {
        // Callbacks are held weakly, so each use re-checks get() for null.
        callbacksRef = new WeakReference<DrawerCallbacks>(callbacks);
        context = inContext;
        toggle = null;
        // The root has id 0, an empty title and group -1; it is never shown itself, only its
        // children.
        rootItem = new MenuItemNode(
                0,
                "",
                -1,
                MenuItemNode.ItemType.IT_DEFAULT);
        // populateMenu fills the root before the adapter exists, so it must not touch adapter.
        populateMenu(rootItem);
        adapter = new DrawerListAdapter(
                this,
                rootItem);
    }

    // resource handling
    public String getString(final int resource) {
        return context.getString(resource);
    }

    public void setListEnabled(final ListView list, final boolean enable) {
        list.setEnabled(enable);
    }

    // drawer toggle handling
    public void initToggle(
            final Activity activity,
            final DrawerLayout drawerLayout,
            final int toggleOpenDescResId,
            final int toggleCloseDescResId) {
        toggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                toggleOpenDescResId,
                toggleCloseDescResId);
    }

    @Override
    public void onDrawerSlide(final View drawerView, final float slideOffset) {
        if (toggle != null) {
            // The toggle clamps the offset to [0, 1], for example 1.3 becomes 1.0. With sliding
            // disabled the indicator stays at 0.
            toggle.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerStateChanged(final int newState) {
    }

    @Override
    public void onDrawerClosed(final View drawerView) {
        // Closing the drawer always resets the list to the top level, so reopening starts at the
        // root.
        adapter.selectItem(rootItem);
        if (toggle != null) {
            toggle.onDrawerClosed(drawerView);
        }
        if (callbacksRef != null &&
                callbacksRef.get() != null) {
            callbacksRef.get().onClosed();
        }
    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        if (toggle != null) {
            toggle.onDrawerOpened(drawerView);
        }
        if (callbacksRef != null &&
                callbacksRef.get() != null) {
            callbacksRef.get().onOpened();
        }
    }

    public void closeDrawer(final boolean animate) {
        // Nothing happens while drawerLayout is null.
        if (drawerLayout == null) {
            return;
        }
        drawerLayout.closeDrawer(Gravity.START, animate);
        // Re-syncs the indicator so it matches the closed state right away, even when animate is
        // false.
        syncToggle();
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // step back to the parent level if there is one

            MenuItemNode current =
                    adapter.current;
            final MenuItemNode backParent =
                    current.parent;
            // At the root, current.parent is null, so handled is false and the home press falls
            // through to the toggle.
            boolean handled = (backParent != null);
            if (handled) {
                adapter.current = backParent;
                adapter.notifyDataSetChanged();
            }

            // just step back, keep drawer opened
            if (handled) {
                // Returning true consumes the event, so the toggle does not close the drawer after
                // a level change.
                return true;
            }
        }

        // regular selection: delegate to drawer toggle
        return (toggle != null) &&
                toggle.onOptionsItemSelected(item);
    }

    public void syncToggle() {
        if (toggle != null) {
            toggle.syncState();
        }
    }

    public void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // A missing key gives -1, and index 0 is also skipped, so only positive saved positions
        // are restored.
        int index = savedInstanceState.getInt("siNDLPos", -1);
        if (index <= 0) {
            return;
        }
        final MenuItemNode item = getItemAt(index);

        adapter.selectItem(item);
    }

    public void selectItemDeferred(
            final MenuItemNode item,
            final View view) {
        // The Handler binds to the calling thread's looper, so this must run on a looper thread;
        // the selection runs after the current click dispatch returns.
        final Handler event = new Handler();
        event.post(new EventRunnable(DrawerMenuController.this, item));
    }
}

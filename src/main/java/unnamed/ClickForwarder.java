/*
 * Click listener that passes every clicked view straight to the drawer menu's tag-click handler,
 * keeping a strong reference to the menu.
 */
package unnamed;

import android.view.View;

public class ClickForwarder implements View.OnClickListener {
        public final DrawerMenu drawerMenu;

        public ClickForwarder(DrawerMenu context) {
            drawerMenu = context;
        }

        @Override
        public void onClick(View view) {
            drawerMenu.handleTagClick(view);
        }
    }

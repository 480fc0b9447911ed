/*
 * Joins the support menu interface and the platform SubMenu, adding no members.
 */
package unnamed;

import android.view.SubMenu;

public interface CompatSubMenu extends android.support.v4.internal.view.SupportMenu, SubMenu {
}

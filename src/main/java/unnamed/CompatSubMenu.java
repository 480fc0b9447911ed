package unnamed;

import android.view.SubMenu;

public interface CompatSubMenu extends CompatMenu, SubMenu {
}

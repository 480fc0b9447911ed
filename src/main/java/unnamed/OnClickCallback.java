package unnamed;

import android.view.View;

/**
 * Any click opens the store listing of the app that the drawer's promote area advertises. Which
 * view was clicked is ignored.
 */
public class OnClickCallback implements View.OnClickListener
{
    public final DrawerMenu owner;

    public OnClickCallback(DrawerMenu dm)
    {
        owner = dm;
    }

    @Override
    public void onClick(View view)
    {
        AppUtils.openAppStoreListing(owner.context);
    }
}

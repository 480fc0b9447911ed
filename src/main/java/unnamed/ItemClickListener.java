/*
 * Forwards list item clicks to a LanguageDialog: selects the clicked position in its adapter and
 * records the item's id.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener
{
	public final LanguageDialog owner;

	public ItemClickListener(LanguageDialog ownerIn)
	{
		owner = ownerIn;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (owner.adapter != null)
		{
			LanguageInfo data = owner.adapter.selectPosition(position);

			if (data != null)
			{
				owner.selectedId = data.id;
			}

			// Called even when data is null, so selectLanguage must accept null.
			owner.selectLanguage(data);
		}
	}
}

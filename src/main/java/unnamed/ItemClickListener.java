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
		if (LanguageDialog.getAdapter(owner) != null)
		{
			LanguageItem data = LanguageDialog.getAdapter(owner).selectPosition(position);

			// The selected id is stored only for a non-null item, but selectLanguage is also
			// called with null.
			if (data != null)
			{
				LanguageDialog.setSelectedId(owner, data.id);
			}

			owner.selectLanguage(data);
		}
	}
}

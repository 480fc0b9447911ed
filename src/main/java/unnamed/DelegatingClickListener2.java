/*
 * Forwards every click it receives to the owning rating list adapter's item click handler.
 */
package unnamed;

import android.view.View;

public class DelegatingClickListener2   implements View.OnClickListener {
   public final RatingListAdapter owner;

   public DelegatingClickListener2(RatingListAdapter adapter) {
      this.owner = adapter;
   }

   @Override
   public void onClick(View view) {
      this.owner.onItemViewClick(view);
   }
}

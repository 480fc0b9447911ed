/*
 * Runnable that assigns transition names to two lists of views, taking each name from the matching
 * position in a name list.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public class SharedElementNamer implements Runnable {
   public final int count;
   public final ArrayList firstViews;
   public final ArrayList firstNames;
   public final ArrayList secondViews;
   public final ArrayList secondNames;

   public SharedElementNamer(android.support.v4.app.FragmentTransitionImpl fragment, int size, ArrayList inNames, ArrayList outViews, ArrayList secondViews, ArrayList secondNames) {
      this.count = size;
      this.firstViews = inNames;
      this.firstNames = outViews;
      this.secondViews = secondViews;
      this.secondNames = secondNames;
   }

   @Override
   public void run() {
      // Index i pairs firstViews with firstNames and secondViews with secondNames. Each list needs
      // at least count entries, or get throws IndexOutOfBoundsException, and the elements must be
      // Views and Strings or the casts fail.
      for(int i = 0; i < this.count; ++i) {
         android.support.v4.view.ViewCompat.setTransitionName((View)this.firstViews.get(i), (String)this.firstNames.get(i));
         android.support.v4.view.ViewCompat.setTransitionName((View)this.secondViews.get(i), (String)this.secondNames.get(i));
      }

   }
}

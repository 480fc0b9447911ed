/*
 * Animation that eases the layout's target offset from y toward an end value and shrinks the
 * progress ring as time passes.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SwipeProgressAnimation extends Animation {
   public final SwipeRefreshLayout layout;

   public SwipeProgressAnimation(SwipeRefreshLayout swipeRefreshLayout) {
      this.layout = swipeRefreshLayout;
   }

   @Override
   public void applyTransformation(float interpolatedTime, Transformation t) {
      int endTarget = 0;
      // The end value is B minus the magnitude of A unless L is set, in which case it is B alone;
      // for example, B 120 and A -40 give 80.
      if(!this.layout.L) {
         endTarget = this.layout.B - Math.abs(this.layout.A);
      } else {
         endTarget = this.layout.B;
      }

      // Linear interpolation from y: y 0, end 80 and time 0.5 give 40. The offset passed on is the
      // change from w's current top.
      int targetTop = this.layout.y + (int)((float)(endTarget - this.layout.y) * interpolatedTime);
      int offset = targetTop - this.layout.w.getTop();
      this.layout.setTargetOffsetTopAndBottom(offset);
      ProgressRingDrawable progress = this.layout.D;
      // The ring scale falls from 1 at the start to 0 at the end. It is written only when it
      // changes, but the drawable is invalidated on every frame.
      float scale = 1.0F - interpolatedTime;
      ProgressRingDrawable.Ring ring = progress.ring;
      if (scale != ring.scale) {
         ring.scale = scale;
      }
      progress.invalidateSelf();
   }
}

package unnamed;

import android.view.animation.Animation;

import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;

import java.lang.ref.WeakReference;

/**
 * An option card of the find-image page: a CardAnimator whose end tells the page to move on after
 * a right answer (onTimeout) or to take input again after a wrong one (onUnlock).
 */
public class OptionCardHolder extends CardAnimator {

    public interface Callback {
        void onTimeout();

        void onUnlock();
    }

    public final WeakReference<Callback> callbackRef;

    public OptionCardHolder(Callback callback, RippleCardView card, RippleImageView image, boolean tintImage) {
        super(null, card, image, tintImage);
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            if (correct) {
                callback.onTimeout();
            } else {
                callback.onUnlock();
            }
        }
    }
}

package unnamed;

import android.graphics.Color;
import android.view.animation.Animation;

import com.norvotix.base.ui.components.RippleCardView;
import com.norvotix.base.ui.components.RippleImageView;
import com.norvotix.finnish.R;

import java.lang.ref.WeakReference;

/**
 * The answer look of an option card: the card fills with the colour of the answer from its centre
 * and, with tintImage, the ripple goes on over the card's image. The listener hears when the
 * animation ends.
 */
public class CardAnimator implements RippleCardView.TouchRippleListener, RippleStateListener {
    public static final int DURATION = 1000;

    public interface Listener {
        void onCardAnimationFinished();

        void onSoundSettingsChanged();
    }

    public final WeakReference<Listener> listenerRef;
    public final RippleCardView first;
    public final RippleImageView second;
    public final boolean tintImage;
    public boolean correct;

    public CardAnimator(Listener listener, RippleCardView card, RippleImageView image, boolean tintImage) {
        this.listenerRef = new WeakReference<>(listener);
        this.first = card;
        this.second = image;
        this.tintImage = tintImage;
    }

    public int getViewId() {
        return first.getId();
    }

    public int getId() {
        return second.getId();
    }

    public final int getColorRes() {
        return correct ? R.color.choice_correct : R.color.choice_wrong;
    }

    /** Takes the answer whose colour the card and image show next. */
    public void showResult(boolean correct) {
        this.correct = correct;
        second.setRippleColorRes(getColorRes());
    }

    public void playAnimation(boolean correct) {
        showResult(correct);
        if (tintImage) {
            second.setRippleInAlpha(128);
            second.setRippleOutAlpha(0);
            second.setRippleMode(RippleImageView.RippleMode.RM_TRANSPARENT);
        }
        first.startRipple(getColorRes(), Color.WHITE, DURATION, this, false);
    }

    /** The answer's look; immediate shows the end of the animation at once (a restored page). */
    public void showState(boolean correct, boolean immediate) {
        if (!immediate) {
            playAnimation(correct);
            return;
        }
        showResult(correct);
        first.setCardBackgroundColor(AppUtils.getColorCompat(first.getContext(), getColorRes()));
    }

    @Override
    public void onRippleUpdate(int centerX, int centerY, int radius, int alpha) {
        if (tintImage) {
            second.startRipple(centerX, centerY, radius);
            second.invalidate();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onCardAnimationFinished();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

package unnamed;

/**
 * Receives the ripple a RippleCardView draws, once per frame: centre and radius in the card's
 * pixels, alpha 0..255.
 */
public interface RippleStateListener {
    void onRippleUpdate(int centerX, int centerY, int radius, int alpha);
}

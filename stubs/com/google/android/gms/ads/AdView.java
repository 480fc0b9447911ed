package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for AdMob's banner view (AdView). No ad network is reached, so it stays empty: pause,
 * resume and destroy only track its state.
 */
public class AdView extends FrameLayout {

    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

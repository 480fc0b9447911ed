/*
 * Shows the intro video in a dialog that cannot be cancelled and keeps the playback position
 * across pauses and recreation. show adds the dialog under the tag vtf only when no fragment with
 * that tag exists. onStart sets the video and starts it once per instance, choosing the HD or SD
 * resource by display size. onPause stores the position and detaches the player listeners, and
 * onResume reattaches them and resumes. The position and the OK button flag are saved under si1
 * and si2 and read back in onCreate, while closeVideo hides the video and asks the hosting
 * VideoActivity to navigate up.
 */
package unnamed;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvotix.base.VideoActivity;
import com.norvotix.finnish.R;

import java.io.File;

public class VideoTutorialDialog extends DialogFragment {

    public TextView okButton;
    public VideoView videoView;
    public RelativeLayout videoContainer;

    /**
     * Playback position in milliseconds, as returned by getCurrentPosition. onResume seeks and
     * restarts only when it is above 0.
     */
    public Integer savedPosition = 0;
    /**
     * Limits onStart's setup to the first start of this instance. It is not saved, so a recreated
     * dialog sets the URI again and seeks to savedPosition.
     */
    public Boolean videoStarted = false;
    /**
     * The listeners are created in onStart and kept here so onResume can attach them, including
     * again after onPause has removed them from the view.
     */
    public MediaPlayer.OnPreparedListener onPreparedListener;
    public MediaPlayer.OnErrorListener onErrorListener;
    public MediaPlayer.OnCompletionListener onCompletionListener;

    /**
     * When true, onCreateView makes the button visible. When false, the layout's own visibility
     * for the button stays.
     */
    public boolean okButtonVisible = false;

    public static TextView getOkButton(VideoTutorialDialog dialog) {
        return dialog.okButton;
    }

    public static void close(VideoTutorialDialog dialog) {
        dialog.closeVideo();
    }

    public static VideoView getVideoView(VideoTutorialDialog dialog) {
        return dialog.videoView;
    }

    /**
     * Only the flag is stored; the button's visibility on screen is not changed here.
     */
    public static boolean setOkButtonVisible(VideoTutorialDialog dialog, boolean visible) {
        dialog.okButtonVisible = visible;
        return visible;
    }

    public static void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("vtf");
        // The back-stack entry is added before the check but only committed through dialog.show
        // when no vtf fragment exists. An IllegalStateException from show is swallowed, and the
        // dialog is then not shown.
        ft.addToBackStack((String)null);

        if(previous == null) {
            DialogFragment dialog = new VideoTutorialDialog();
            try {
                dialog.show(ft, "vtf");
            }
            catch (IllegalStateException e) {
            }
        }
    }

    public final void closeVideo(){
        // Hide the video and clear the backgrounds before closing the screen
        videoView.setVisibility(View.GONE);
        videoView.setBackgroundResource(android.R.color.transparent);
        videoContainer.setBackgroundResource(android.R.color.transparent);
        ((VideoActivity) getActivity()).navigateUp();
    }

    public final Uri getIntroUri() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // HD is chosen only when both dimensions exceed 1280×720 in the current orientation. For
        // example, 1920×1080 picks intro_hd, while a portrait 1080×1920 fails the x test and picks
        // intro_sd.
        final boolean isHdDevice = size.x > 1280 && size.y > 720;
        final String uri;

        if (isHdDevice) {
            uri = "android.resource://"
                    + getActivity().getPackageName()
                    + File.separator
                    + R.raw.intro_hd;

        } else {
            uri = "android.resource://"
                    + getActivity().getPackageName()
                    + File.separator
                    + R.raw.intro_sd;
        }
        return Uri.parse(uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, 0);
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt("si1", 0);
            okButtonVisible = savedInstanceState.getBoolean("si2", false);
        } else {
            savedPosition = 0;
            okButtonVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_tutorial_dialog_layout, container, false);
        // With setCancelable(false), back presses and outside touches do not dismiss the dialog;
        // key events go to DialogKeyListener instead.
        getDialog().setCancelable(false);
        getDialog().setOnKeyListener(new DialogKeyListener(this));

        videoContainer = (RelativeLayout) view.findViewById(R.id.video_tutorial_main_layout);
        videoView = (VideoView) view.findViewById(R.id.tutorial_video_view);
        okButton = (TextView) view.findViewById(R.id.tutorial_video_ok_button);

        okButton.setOnClickListener(new OkButtonClickListener(this));

        if ( okButtonVisible ) {
            okButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Any exception while saving the position or pausing is swallowed, so super.onPause still
        // runs.
        try {
            if(videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                videoView.setOnPreparedListener(null);
                videoView.setOnErrorListener(null);
                videoView.setOnCompletionListener(null);
                if ( videoView.isPlaying() ) {
                    videoView.pause();
                }
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(videoView != null) {
                videoView.setOnPreparedListener(onPreparedListener);
                videoView.setOnErrorListener(onErrorListener);
                videoView.setOnCompletionListener(onCompletionListener);
                // A position of 0 skips the restart, so on the first start, where onStart has
                // already begun playback, it is not started twice.
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition);
                    videoView.start();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("si1", savedPosition);
        outState.putBoolean("si2", okButtonVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        if ( !videoStarted ) {
            onPreparedListener = new PlayerPreparedListener(this);
            onErrorListener = new PlayerErrorListener(this);
            onCompletionListener = new PlayerCompletionListener(this);

            try {
                if ( videoView != null ) {
                    videoView.setVideoURI(getIntroUri());
                    videoView.seekTo(savedPosition);
                    videoView.start();
                }
            } catch (Exception e) {
                closeVideo();
            }

            // Set even after a failure, so a later onStart does not retry.
            videoStarted = true;
        }
    }

}

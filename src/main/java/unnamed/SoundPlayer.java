/*
 * Plays sounds in two ways. playSound points a lazily created MediaPlayer at a resource's file
 * descriptor range and prepares it, and onPrepared then starts it. playSoundWithVolume instead
 * copies the resource stream to a cache file and plays that file's URI through a PlayerInstance
 * that is built on first use. stopPlayer halts both players but keeps them, releasePlayer frees
 * both, and onError reports the error and stops both.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

@TargetApi(16)
public final class SoundPlayer extends BaseSoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    /**
     * Created by initPlayer and set to null after a failure or by releasePlayer.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Used only through playUri, which builds it on first use.
     */
    public PlayerInstance exoPlayer;
    /**
     * Held weakly so this player does not keep the Context alive.
     */
    public WeakReference<Context> contextRef;

    public SoundPlayer(Context context){
        super(context);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Copies the stream in 1024-byte chunks into one fixed cache file, sound.mp3, overwriting it
     * on each call; any exception, including a cleared Context reference, yields Uri.EMPTY.
     */
    public final Uri writeToCache(InputStream inputStream){
        try {
            File mp3File = new File(contextRef.get().getCacheDir(), "sound.mp3");

            FileOutputStream out = new FileOutputStream(mp3File);
            byte buf[] = new byte[1024];
            int len;

            while ((len = inputStream.read(buf)) != -1)
                out.write(buf, 0, len);

            out.flush();
            out.close();
            inputStream.close();
            return Uri.fromFile(mp3File);
        } catch (Exception e) {
            return Uri.EMPTY;
        }
    }

    @Override
    public void playSoundWithVolume(MediaResource soundSource, int resId, float volume) {
        // A cleared Context stops this method before anything else happens.
        Context context = contextRef.get();
        if (context == null) return;

        // Stops any current PlayerInstance playback before the new sound is copied.
        if(exoPlayer != null){
            try {
                exoPlayer.stop();
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
        }

        try {
            InputStream inputStream = soundSource.openStream(resId);
            Uri uri = writeToCache(inputStream);
            // Uri.EMPTY from a failed copy means nothing is played.
            if(uri != null && !Uri.EMPTY.equals(uri))
                playUri(uri, volume);

        }catch (Exception e){
            AppUtils.trackException(e, false);
        }
    }

    @Override
    public void playSound(MediaResource soundSource, int resId) {

        // The MediaPlayer is created lazily; if the Context is gone it stays null, the entry is
        // still looked up and released, but nothing plays.
        if (mediaPlayer == null) {
            Context context = contextRef.get();
            if (context != null)
                initPlayer();
        }

        MediaResource.Entry descriptor = null;
        try {
            descriptor = soundSource.getEntry(resId);
            if(mediaPlayer != null && descriptor != null) {
                // reset returns the player to its idle state so a new data source can be set after
                // earlier playback.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(descriptor.descriptor, descriptor.offset, descriptor.length);
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            // On any failure the player is released and dropped, so the next call creates a fresh
            // one.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            AppUtils.trackException(e, false);
        } finally {
            // The player keeps its own copy of the descriptor once the data source is set.
            try {
                if (descriptor != null) descriptor.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Plays a URI through the PlayerInstance, building it on the first call; the ScaleFactor made
     * from volume is set only then, so a first call with 0.5 keeps that scale even when a later
     * call passes 1.0.
     */
    public void playUri(Uri uri, float volume) {

        // Any exception in this method is swallowed without being tracked.
        try {
            if (exoPlayer == null) {
                Context context = contextRef.get();
                BandwidthMeter meter = new BandwidthMeter(null);
                RenderersFactory factory = new RenderersFactory(context);
                LoadControl control = new LoadControl();
                exoPlayer = new PlayerInstance(factory, meter, control, null);
                exoPlayer.controls.setScale(new ScaleFactor(volume, 1f, false));
            }

            // Each call wraps the URI in a new MediaItem and media source and prepares the
            // existing player with it.
            MediaItem attributes = new MediaItem(uri, 0L, 0L, -1L, null, 0);
            MediaSourceBuilder mediaSources = new MediaSourceBuilder(null);
            mediaSources.add(attributes);
            SourceListener videoSource = new SourceListener(this, mediaSources);
            MediaSource mediaSource = new MediaSource(mediaSources.factory, videoSource, new ExtractorFactory(), null, null);
            exoPlayer.prepare(mediaSource);
            // Play-when-ready makes playback start once preparation finishes.
            exoPlayer.controls.setPlayWhenReady(true);

        } catch (Exception ex) {

        }
    }

    @Override
    public void releasePlayer() {
        // mediaPlayer is set to null in finally even if stop or release throws.
        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
            finally {
                mediaPlayer = null;
            }
        }
        // exoPlayer is set to null only when both stop and release succeed.
        if(exoPlayer != null){
            try {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
        }
    }

    @Override
    public void stopPlayer() {
        // Stops and resets without releasing, so playSound can reuse this MediaPlayer.
        if(mediaPlayer != null){
            try{
                mediaPlayer.stop();
                mediaPlayer.reset();
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
        }
        if(exoPlayer != null){
            try{
                exoPlayer.stop();
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts the field's player rather than the argument; if start throws, the field is
        // dropped so the next playSound creates a new player.
        if(this.mediaPlayer != null){
            try{
                this.mediaPlayer.start();
            }catch (Exception e){
                this.mediaPlayer = null;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int code, int extra) {
        // Reports the error codes, then stops both players.
        AppUtils.trackException(new Exception("MediaPlayer error: what="+code+"; extra="+extra), false);
        if(this.mediaPlayer != null){
            try{
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
        }
        if(exoPlayer != null){
            try{
                exoPlayer.stop();
            }catch (Exception e){
                AppUtils.trackException(e, false);
            }
        }
        // Returning false tells MediaPlayer the error was not handled, so it also calls its
        // completion listener if one is set.
        return false;
    }

    @Override
    public void initPlayer(){
        Context context = contextRef.get();
        if (context == null) return;
        try{
            // Registers this object for both the prepared and the error callbacks; any failure
            // during setup leaves mediaPlayer null.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        }catch (Exception e){
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isAvailable() {
        // Reports availability whatever state either player is in.
        return true;
    }
}

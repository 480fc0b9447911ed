/*
 * Releases an AudioTrack on its own thread when started; the owner argument is accepted but not
 * kept.
 */
package unnamed;

import android.media.AudioTrack;

public class AudioTrackReleaser extends Thread {

    public final AudioTrack track;

    public AudioTrackReleaser(ny owner, AudioTrack track) {
        super();
        this.track = track;
    }

    @Override
    public void run() {
        track.release();
    }

}

/*
 * Runs pause, flush and play, in that order, on one track.
 */
package audio;

import android.media.AudioTrack;

/** Restarts an audio track from an empty buffer. */
public class TrackRestarter {
    public final AudioTrack track;

    public TrackRestarter(AudioTrack track) {
        this.track = track;
    }

    public void restart() {
        // flush only discards queued data on a paused or stopped track, so pause must come first;
        // play then resumes from an empty buffer.
        track.pause();
        track.flush();
        track.play();
    }
}

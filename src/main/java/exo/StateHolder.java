/*
 * Holds an Info object, which holds the player's MediaMetadata; both references are fixed at
 * construction.
 */
package exo;

import android.media.MediaMetadata;

/** Holds the player's state. */
public class StateHolder {
    public final Info info;

    public StateHolder(Info info) {
        this.info = info;
    }

    public static final class Info {
        public final MediaMetadata mediaMetadata;

        public Info(MediaMetadata mediaMetadata) {
            this.mediaMetadata = mediaMetadata;
        }
    }
}

/*
 * Looks up the system AudioManager through the application context rather than the context passed
 * in.
 */
package playback;

import android.content.Context;
import android.media.AudioManager;

public final class AudioServices {
    private AudioServices() {}

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}

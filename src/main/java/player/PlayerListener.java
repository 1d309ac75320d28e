/*
 * Callbacks for text cues, media metadata and playback speed changes.
 */
package player;

import android.media.MediaMetadata;

import text.TextCues;

/** Hears of changes to the player. */
public interface PlayerListener {
    void onTextCues(TextCues cues);

    void onMediaMetadataChanged(MediaMetadata metadata);

    void onPlaybackSpeedChanged(PlaybackSpeed speed);
}

/*
 * A minimal player: a playing flag that play, pause and toggle set, plus its item list.
 */
package session;

import collections.FixedList;

/** The session's player. */
public class PlayerWrapper {
    public boolean playing;
    public FixedList items = new FixedList();

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void togglePlayPause() {
        // Two toggles leave the flag where it started.
        playing = !playing;
    }
}

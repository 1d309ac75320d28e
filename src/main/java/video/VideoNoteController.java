/*
 * Bundles the Context, main Handler and note id that saving a video frame needs. VideoFrameTest
 * shows the id turned into the file name, with slashes and spaces becoming underscores.
 */
package video;

import android.content.Context;
import android.os.Handler;

/** Saves frames of the video of a note. */
public class VideoNoteController {
    public final Context context;
    public final Handler mainHandler;
    public final String noteId;

    public VideoNoteController(Context context, Handler mainHandler, String noteId) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.noteId = noteId;
    }
}

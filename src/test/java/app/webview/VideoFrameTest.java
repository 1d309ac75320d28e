/*
 * Checks both outcomes of saving a 4x4 frame for note id a/b c: the path of the written JPEG, or a
 * SAVE_FRAME_FAILED error. ResultSink collects either into outcome: success adds the path, and
 * error adds code, colon and message. The bitmap must be recycled in both cases. saveFrame drains
 * the main looper before returning, so the posted outcome is in the list when a test reads it.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import channel.ResultSink;
import video.VideoNoteController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CallbackTask's default kind saves a video frame and posts the outcome. */
@RunWith(RobolectricTestRunner.class)
public class VideoFrameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> outcome = new ArrayList<>();
    private final ResultSink result = new ResultSink() {
        @Override
        public void success(Object value) {
            outcome.add(value);
        }

        @Override
        public void error(String code, String message, Object details) {
            outcome.add(code + ": " + message);
        }
    };

    private Bitmap saveFrame() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        VideoNoteController controller = new VideoNoteController(context, new Handler(Looper.getMainLooper()), "a/b c");
        // Kind 99 is not one of the named kinds, so the default branch runs.
        new CallbackTask(controller, bitmap, result, 99).run();
        // The outcome is posted to the main looper, so without this idle the list would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        return bitmap;
    }

    @Test
    public void savesTheFrameAsJpegUnderASafeName() {
        Bitmap bitmap = saveFrame();
        File file = new File((String) outcome.get(0));
        assertEquals(new File(context.getFilesDir(), "video_note_frames"), file.getParentFile());
        // Slash and space in the id become underscores, followed by digits and .jpg, so the file
        // stays directly inside video_note_frames.
        assertTrue(file.getName(), file.getName().matches("a_b_c_\\d+\\.jpg"));
        assertTrue(file.length() > 0);
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void postsTheErrorWhenTheFileCannotBeWritten() throws Exception {
        // A plain file takes the place of the frames directory, so the write fails and the error
        // path runs.
        assertTrue(new File(context.getFilesDir(), "video_note_frames").createNewFile());
        Bitmap bitmap = saveFrame();
        assertTrue((String) outcome.get(0), ((String) outcome.get(0)).startsWith("SAVE_FRAME_FAILED: "));
        // The bitmap is recycled on the failure path too.
        assertTrue(bitmap.isRecycled());
    }
}

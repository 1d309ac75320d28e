/*
 * Checks, through HandlerTask and WebCallbackDispatcher kinds: network-type handling in the
 * bandwidth estimator, caption fan-out, bitmap resizing, reflective instance creation, and class
 * matching for views. change sends a new network type through a NetworkTypeRelay that holds only a
 * weak reference to the listener. size runs a dispatcher's apply on a fresh ARGB_8888 bitmap and
 * reports the result's dimensions. fail turns a creation failure into its message and its cause's
 * class.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.*;
import bandwidth.*;
import bitmaps.BitmapDecoder;
import common.NetworkTypeRelay;
import java.lang.ref.WeakReference;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.ArtworkLoader;
import tracks.CaptionReader;
import util.ParsableBytes;

@RunWith(RobolectricTestRunner.class)
public class MediaDataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Its public no-arg constructor always throws. Any path that still yields a B therefore never
     * completes this constructor.
     */
    public static class B { public B() { throw new IllegalStateException(); } }

    private static void change(MeterListener l, int type) {
        NetworkTypeRelay.Monitor m = new NetworkTypeRelay.Monitor();
        m.networkType = type;
        // The relay reaches the listener only through the WeakReference, so change(null, ...)
        // gives it an empty reference.
        new HandlerTask(2, new NetworkTypeRelay(new WeakReference<>(l), m)).run();
    }

    private static String size(int kind, Object target, int w, int h) {
        // Returns the dimensions as width x height text, for example 1000x500.
        Bitmap b = (Bitmap) new WebCallbackDispatcher(kind, target).apply(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        return b.getWidth() + "x" + b.getHeight();
    }

    private static String fail(int kind, Object target) {
        try {
            return "" + new WebCallbackDispatcher(kind, target).createInstance();
        } catch (RuntimeException e) {
            // Every expected failure here carries a cause. Its simple class name follows the
            // message after a bar.
            return e.getMessage() + "|" + e.getCause().getClass().getSimpleName();
        }
    }

    @Test
    public void networkChangeResetsTheEstimate() {
        // The telephony country de is expected to come back upper-cased as DE.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        BandwidthEstimator e = new BandwidthEstimator(ctx, true);
        e.networkType = 2;
        e.activeTransfers = 1;
        long now = SystemClock.elapsedRealtime();
        // Puts a 40 ms, 500-byte sample in flight with one active transfer. It also sets totals
        // and percentile state that the type change must wipe.
        e.sampleStartMs = now - 40;
        e.sampleBytes = 500;
        e.totalBytes = e.totalElapsedMs = 9;
        SlidingPercentile p = e.percentile;
        p.samples.add(1);
        p.sortOrder = p.nextIndex = p.totalWeight = 3;
        change(new MeterListener(e), 5);
        // The sample in flight is closed as 40 ms and 500 bytes, and for type 5 in DE the estimate
        // becomes 2000000.
        assertEquals("5 DE 2000000 40 500", e.networkType + " " + e.countryCode + " " + e.bitrateEstimate + " " + e.lastSampleElapsedMs + " " + e.lastSampleBytes);
        // A new sample starts at now, and sample bytes, total bytes and total time add up to 0.
        // The percentile's samples are emptied, its sortOrder goes to -1, and nextIndex and
        // totalWeight go to 0.
        assertEquals(now + " 0 [] -1 0 0", e.sampleStartMs + " " + (e.sampleBytes + e.totalBytes + e.totalElapsedMs) + " " + p.samples + " " + p.sortOrder + " " + p.nextIndex + " " + p.totalWeight);
    }

    @Test // cleared ref ignored; 0, 1, 8 recorded; locale; idle
    public void networkChangeEdgeCases() {
        BandwidthEstimator e = new BandwidthEstimator(ctx, true);
        // An empty WeakReference must be skipped without error and without touching e.
        change(null, 4);
        for (int t : new int[] {1, 8, 0}) {
            change(new MeterListener(e), t);
            // Types 1, 8 and 0 are stored as given, but the country stays null and the estimate
            // stays 0.
            assertEquals(t + " null 0", e.networkType + " " + e.countryCode + " " + e.bitrateEstimate);
        }
        // This test never sets a telephony country, so the country follows the default locale,
        // here JP.
        Locale.setDefault(Locale.JAPAN);
        e.sampleStartMs = 1;
        e.sampleBytes = 7;
        change(new MeterListener(e), 4);
        // No transfer is active, so the elapsed time reported is 0 while the 7 pending bytes are
        // still reported.
        assertEquals("JP 800000 0 7", e.countryCode + " " + e.bitrateEstimate + " " + e.lastSampleElapsedMs + " " + e.lastSampleBytes);
    }

    @Test
    public void captionPayloadsGoToEveryOutput() {
        List<String> out = new ArrayList<>();
        // The same Output is given twice, so each sample appears twice in out, once per output
        // slot.
        CaptionReader.Output o = (t, d) -> out.add(t + Arrays.toString(d));
        CaptionReader r = new CaptionReader(o, o);
        byte[] data = {4, 2, 1, 2, 5, 1, 9, 4, 1, 3};
        // Kind 9 yields one sample from these bytes and kind 0 yields two. Each sample carries the
        // event time, 7 or 8, and reaches every output before the next sample starts.
        new WebCallbackDispatcher(9, r).dispatchEvent(7, new ParsableBytes(data));
        assertEquals(List.of("7[1, 2]", "7[1, 2]"), out);
        out.clear();
        new WebCallbackDispatcher(0, r).dispatchEvent(8, new ParsableBytes(data));
        assertEquals(List.of("8[1, 2]", "8[1, 2]", "8[3]", "8[3]"), out);
    }

    @Test
    public void artworkShrinksMatchedSides() {
        // Kind 20 with a predicate true only for 1024 trims that side by one. 1024x768 becomes
        // 1023x768, and the unmatched 768 side stays.
        assertEquals("1023x768", size(20, new ArtworkLoader(s -> s == 1024), 1024, 768));
    }

    @Test
    public void largeBitmapIsScaledDown() {
        // Kind 3 with 1000 scales 4000x2000 down to 1000x500, keeping the 2:1 ratio.
        assertEquals("1000x500", size(3, new BitmapDecoder(1000), 4000, 2000));
    }

    @Test // nothing to change
    public void bitmapsNeedingNoChangeKeepSize() {
        assertEquals("1024x768", size(20, new ArtworkLoader(s -> false), 1024, 768));
        // The predicate matches no side, and 900x300 is within 1000, so neither bitmap changes
        // size.
        assertEquals("900x300", size(3, new BitmapDecoder(1000), 900, 300));
    }

    @Test
    public void createsByConstructorOrAllocation() throws Exception {
        // Kind 28 takes a Constructor and calls it. Kind 0 takes a Class and still yields a B,
        // although B's constructor always throws.
        assertEquals(ArrayList.class, new WebCallbackDispatcher(28, ArrayList.class.getConstructor()).createInstance().getClass());
        assertEquals(B.class, new WebCallbackDispatcher(0, B.class).createInstance().getClass());
    }

    @Test // failures
    public void creationFailuresCarryMessages() throws Exception {
        String m = "Failed to invoke constructor '%s()' with no args|%sException";
        // The message names the class followed by (). The cause is the constructor's own exception
        // for B, and InstantiationException for the abstract Number.
        assertEquals(String.format(m, "app.webview.MediaDataTest$B", "IllegalState"), fail(28, B.class.getConstructor()));
        assertEquals(String.format(m, "java.lang.Number", "Instantiation"), fail(28, Number.class.getConstructor()));
        // Math's constructor is private, so the call reports an IllegalAccessException instead of
        // the no-args message.
        assertTrue(fail(28, Math.class.getDeclaredConstructor()).startsWith("Unexpected IllegalAccessException occurred"));
        // Kind 0 cannot create a Class, and the message names the class it tried.
        assertTrue(fail(0, Class.class).startsWith("Unable to create instance of class java.lang.Class."));
    }

    @Test
    public void viewMatchesAnyGivenClass() {
        // TextView matches only the second class in the array; one match is enough.
        assertTrue(new WebCallbackDispatcher(0, new Class[] {ImageView.class, TextView.class}).isInstanceOfAny(new TextView(ctx)));
    }

    @Test // no class matches
    public void viewMatchesNoOtherClass() {
        TextView v = new TextView(ctx);
        assertFalse(new WebCallbackDispatcher(0, new Class[] {ImageView.class}).isInstanceOfAny(v));
        // An empty class array matches nothing, so the result is false.
        assertFalse(new WebCallbackDispatcher(0, new Class[0]).isInstanceOfAny(v));
    }
}

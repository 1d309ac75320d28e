/*
 * Holds the running totals and a sliding percentile for a bitrate estimate. initialBitrate seeds
 * the estimate from a table of starting bitrates per network type, and reportSample records the
 * latest sample. Counters and timestamps are plain fields that callers update.
 */
package bandwidth;

import android.content.Context;

import java.time.Clock;

/** Estimates the bitrate from transfers, starting from a value for the network type. */
public class BandwidthEstimator {
    public final Context context;
    public final boolean resetOnNetworkChange;
    public final Clock clock = Clock.systemUTC();
    public final SlidingPercentile percentile = new SlidingPercentile();
    public int networkType;
    public String countryCode;
    public long bitrateEstimate;
    public int activeTransfers;
    public long sampleStartMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;
    /** The sample last reported. */
    public int lastSampleElapsedMs;
    public long lastSampleBytes;
    public long lastReportedBitrate;

    public BandwidthEstimator(Context context, boolean resetOnNetworkChange) {
        this.context = context;
        this.resetOnNetworkChange = resetOnNetworkChange;
    }

    /** The estimate before any transfer, in bits per second. */
    public long initialBitrate(int networkType) {
        // Types not listed here, including 0, fall to the 1 Mbps default. For example, type 9 or
        // 10 gives 10_000_000 and type 4 gives 800_000.
        switch (networkType) {
            case 2: // wifi
            case 7: // ethernet
                return 6_000_000L;
            case 3: // 2G
                return 200_000L;
            case 4: // 3G
                return 800_000L;
            case 5: // 4G
                return 2_000_000L;
            case 9: // 5G
            case 10:
                return 10_000_000L;
            default:
                return 1_000_000L;
        }
    }

    /** Records a sample; an empty one that brings no new bitrate is left out. */
    public void reportSample(int elapsedMs, long bytes, long bitrate) {
        // A sample is dropped only when it is an idle repeat: elapsedMs is 0, bytes is 0 and the
        // bitrate equals the last one reported. For example, after a report of 500000, the call
        // (0, 0, 500000) is skipped. The call (0, 0, 600000) is kept, so the change in estimate is
        // still recorded.
        if (elapsedMs == 0 && bytes == 0 && bitrate == lastReportedBitrate) {
            return;
        }
        // All three fields are written together, so the stored last sample always describes one
        // single report.
        lastSampleElapsedMs = elapsedMs;
        lastSampleBytes = bytes;
        lastReportedBitrate = bitrate;
    }
}

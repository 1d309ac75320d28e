/*
 * Holds the estimator that network type changes are meant for.
 */
package bandwidth;

/** Hears of network type changes for its meter. */
public class MeterListener {
    public final BandwidthEstimator meter;

    public MeterListener(BandwidthEstimator meter) {
        this.meter = meter;
    }
}

/*
 * Bare state for weighted samples: the list, a sort order that starts at -1, the next index and
 * the total weight.
 */
package bandwidth;

import java.util.ArrayList;

/** Weighted samples from which a percentile of the bitrate is taken. */
public class SlidingPercentile {
    public final ArrayList<Object> samples = new ArrayList<>();
    public int sortOrder = -1;
    public int nextIndex;
    public int totalWeight;
}

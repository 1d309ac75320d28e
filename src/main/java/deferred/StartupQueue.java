/*
 * Holds queued items in order, plus a stop reason that stays null until it is set.
 */
package deferred;

import java.util.ArrayList;

import deferreditems.QueuedItem;

/** Actions held until startup; a stop reason ends the run. */
public class StartupQueue {
    public final ArrayList<QueuedItem> pending = new ArrayList<>();
    public Object stopReason;
}

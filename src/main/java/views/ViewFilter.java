/*
 * Checks a view against a set of classes; any single match gives true.
 */
package views;

import android.view.View;

public interface ViewFilter {
    boolean isInstanceOfAny(View view);
}

/*
 * Picks a touch-gesture detector implementation by Android SDK level and creates it as an inner
 * class of the given ChartsView.
 */
package cytalor.trader;

import cytalor.trader.viewers.charts.ChartsView;

import android.os.Build;
import android.view.MotionEvent;

public abstract class VersionedGestureDetector {
    private static ChartsView _context;
    public static VersionedGestureDetector newInstance(ChartsView context) {
        VersionedGestureDetector detector = null;
        // Static field, overwritten by each call, so it holds the most recent chart view.
        _context = context;
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = _context.new OldDetector();
        } else {
            detector = _context.new NewDetector();
        }

        return detector;
    }

    public abstract boolean onTouchEvent(MotionEvent event);
}

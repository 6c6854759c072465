/*
 * Scroller that multiplies every startScroll duration by scaler, which stays 1 unless it is set.
 */
package ui.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScaleScroller extends Scroller {

    public double scaler = 1;

    public DurationScaleScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // With scaler 0.5, 333 ms becomes 166, since the cast truncates.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaler));
    }

}

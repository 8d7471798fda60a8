/*
 * Closes a view's gap to finalLeft by halves, one call per frame, until continueSettling returns
 * false.
 */
package dragging;

import android.view.View;

/** Settles a dragged view at a final left position, a step each frame. */
public class DragHelper {

    public final View view;
    public final int finalLeft;

    public DragHelper(View view, int finalLeft) {
        this.view = view;
        this.finalLeft = finalLeft;
    }

    /** Moves the view one step, half the distance left, and says whether it still moves. */
    public boolean continueSettling() {
        int distance = finalLeft - view.getLeft();
        if (distance == 0) {
            return false;
        }
        // A one-pixel gap halves to 0, so the view moves 1 instead; a gap of 10 closes by 5, 2, 1,
        // 1, 1.
        int step = distance / 2 != 0 ? distance / 2 : distance;
        view.offsetLeftAndRight(step);
        return view.getLeft() != finalLeft;
    }
}

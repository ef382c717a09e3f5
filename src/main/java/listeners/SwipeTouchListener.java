/*
 * Feeds every touch on a view to a GestureDetector and turns its callbacks into hooks for a
 * subclass to override. A fling that is mostly horizontal, longer than 100 px and faster than 100
 * px per second calls onSwipeLeft or onSwipeRight. A scroll step that is mostly vertical calls
 * onScrollVertical with that step.
 */
package listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal swipes and vertical scrolls over a view; taps and scrolls still reach the view.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private static final int MIN_DISTANCE = 100, MIN_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
                // A step with equal x and y parts is not reported; distanceY is the last y minus
                // the current y for this step only.
                if (Math.abs(distanceY) > Math.abs(distanceX)) onScrollVertical(distanceY);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                // Example: a fling from x 300 to x 150, with y changing by 40 and velocityX of
                // -900, gives dx -150, which passes all three checks, so onSwipeLeft runs.
                if (Math.abs(dx) > Math.abs(end.getY() - start.getY()) && Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
                    if (dx < 0) onSwipeLeft();
                    else onSwipeRight();
                    return true;
                }
                return false;
            }
        });
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    /**
     * A vertical scroll step: positive while the content moves up.
     */
    protected void onScrollVertical(float distanceY) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        // false is returned whatever the detector made of the event.
        return false;
    }
}

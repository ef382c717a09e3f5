package utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reader gestures: a swipe left goes to the next chapter and right to the previous one;
 * scrolling down hides the bottom bar and scrolling up shows it again.
 */
public class SwipeListener implements View.OnTouchListener {
    private static final int MIN_DISTANCE = 100, MIN_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY) {
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (distanceY > 0) hideBottomBar();
                    else showBottomBar();
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float dx = end.getX() - start.getX();
                if (Math.abs(dx) > Math.abs(end.getY() - start.getY()) && Math.abs(dx) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
                    if (dx < 0) onSwipeNext();
                    else onSwipePrev();
                    return true;
                }
                return false;
            }
        });
    }

    public void onSwipeNext() {
    }

    public void onSwipePrev() {
    }

    public void showBottomBar() {
    }

    public void hideBottomBar() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return false;
    }
}

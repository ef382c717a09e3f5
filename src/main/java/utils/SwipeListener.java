package utils;

import android.content.Context;

import listeners.SwipeTouchListener;

/**
 * Reader gestures: a swipe left goes to the next chapter and right to the previous one;
 * scrolling down hides the bottom bar and scrolling up shows it again.
 */
public class SwipeListener extends SwipeTouchListener {

    public SwipeListener(Context context) {
        super(context);
    }

    @Override
    public void onSwipeLeft() {
        onSwipeNext();
    }

    @Override
    public void onSwipeRight() {
        onSwipePrev();
    }

    @Override
    protected void onScrollVertical(float distanceY) {
        if (distanceY > 0) hideBottomBar();
        else showBottomBar();
    }

    public void onSwipeNext() {
    }

    public void onSwipePrev() {
    }

    public void showBottomBar() {
    }

    public void hideBottomBar() {
    }
}

/*
 * Acts only on finger-up events, firing the first clickable span under the touch point and
 * returning false otherwise so the event passes on.
 */
package utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Follows links in a text without making it scroll or take focus, so the list row around it
 * still gets its own taps.
 */
public class ClickableMovementMethod extends BaseMovementMethod {
    private static ClickableMovementMethod instance;

    public static MovementMethod getInstance() {
        // Created on first use and then shared by every caller.
        if (instance == null) instance = new ClickableMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return false;
        Layout layout = widget.getLayout();
        // Touch coordinates become layout coordinates: with 10 px left padding and no scroll, a
        // touch at x=50 maps to 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // Asks for spans that cover exactly that character offset.
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) return false;
        links[0].onClick(widget);
        return true;
    }
}

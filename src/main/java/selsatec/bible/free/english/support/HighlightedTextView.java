/*
 * Text view that paints a translucent black box behind each laid-out line before drawing the text
 * itself, giving the text a backdrop shaped to its lines.
 */
package selsatec.bible.free.english.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HighlightedTextView extends AppCompatTextView {

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout mLayout = getLayout();

        if (mLayout != null) {
            int lineCount = mLayout.getLineCount();
            Rect mRect = new Rect();
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            // An alpha of 200 out of 255 keeps the boxes mostly opaque.
            mPaint.setAlpha(200);

            for (int i = 0; i < lineCount; i++) {
                mRect.top = getLayout().getLineTop(i);
                mRect.left = (int) (getLayout().getLineLeft(i) - 10);
                mRect.right = (int) getLayout().getLineRight(i) + 10;
                // Every line except the last drops its added line spacing from the bottom, which
                // leaves a gap between boxes. Each box reaches 10 pixels past its line's left and
                // right ends.
                mRect.bottom = (int) (getLayout().getLineBottom(i) - (i == lineCount - 1 ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(mRect, mPaint);
            }
        }
        // Called after the boxes are drawn so the text lands on top of them.
        super.draw(canvas);
    }
}

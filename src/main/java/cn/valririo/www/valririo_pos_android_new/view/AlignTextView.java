/*
 * Text view that sizes itself to the glyph bounds of its text instead of font metrics and draws
 * the text with a fixed pixel margin. measureText fills the shared mBounds, and both onMeasure and
 * onDraw call it because onDraw shifts the rectangle.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlignTextView
        extends TextView {

    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final String text = measureText();
        // getTextBounds is relative to the baseline origin, so for left 1, top -20, bottom 4 the
        // text is drawn at x 5 and baseline y 23, putting the glyph's left edge at 6 and its top
        // at 3.
        final int textLeft = -(mBounds.left - 6);
        final int textBottom = mBounds.bottom - 3;
        mBounds.offset(-mBounds.left, -mBounds.top);

        mPaint.setAntiAlias(true);
        mPaint.setColor(getCurrentTextColor());
        canvas.drawText(text, textLeft, mBounds.bottom - textBottom, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Size the view from the measured text bounds
        measureText();
        // For right 51 and the values above, the view is 50 + 12 = 62 wide and 20 + 6 = 26 tall;
        // empty text gives width 12.
        setMeasuredDimension(mBounds.width() + 12, -mBounds.top + 6);
    }

    private String measureText() {
        String text = getText().toString();
        int length = text.length();
        mPaint.setTextSize(getTextSize());
        mPaint.getTextBounds(text, 0, length, mBounds);

        if (length == 0) {
            // empty text has zero width
            mBounds.right = mBounds.left;
        }

        return text;
    }
}

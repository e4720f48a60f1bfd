/*
 * Draws a stroked arc around the skip button's text, and the arc's sweep grows with a progress
 * value from 0 to 100. The ring takes the text colour and a 4 dp stroke, both set once in the
 * constructor.
 */
package org.jz.virtual.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The splash screen's skip button: its word, with a ring that fills as the ad time runs out.
 * setProgress may be called from any thread.
 */
public class LYSkipView extends TextView {

    private static final int MAX_PROGRESS = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private volatile int progress;

    public LYSkipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(getCurrentTextColor());
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, MAX_PROGRESS);
        // Values above 100 are capped. postInvalidate lets a timer thread call this method, while
        // the redraw itself runs on the UI thread.
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke width so the outer edge of the stroke stays inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at twelve o'clock (-90°) and sweeps clockwise; progress 25 gives 360 * 25 / 100 =
        // 90°.
        canvas.drawArc(ringBounds, -90, 360f * progress / MAX_PROGRESS, false, ringPaint);
        // Drawn after the ring so the text sits on top of it.
        super.onDraw(canvas);
    }
}

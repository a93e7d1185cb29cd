/*
 * Draws a rounded grey track, a rounded fill that covers progress percent of the track, and the
 * text "N%" centred vertically in the bar. setProgress clamps to 0..100, setProgressPosition picks
 * where the text starts, and both redraw.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal percentage bar: a grey track, a filled part for the progress (0-100) and the
 * percentage as text.
 */
public class HorizontalProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    /**
     * 0 puts the percentage text at the start of the bar; any other value puts it after the
     * filled part.
     */
    private int progressPosition;

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        fillPaint.setColor(Color.parseColor("#3E8EF7"));
        textPaint.setColor(Color.parseColor("#333333"));
        // 12 sp, so the text follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressPosition(int position) {
        this.progressPosition = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 1.6 times the text size plus padding; e.g. a 36 px text size gives 57 px.
        int wanted = (int) (textPaint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Half the bar height, so both ends are fully rounded.
        float radius = (bottom - top) / 2;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // e.g. a track from 0 to 400 at progress 25 gives an end of 100.
        float end = left + (right - left) * progress / 100f;
        if (progress > 0) {
            rect.set(left, top, end, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // The text starts one radius in from the bar start, or one radius past the end of the
        // fill.
        float x = progressPosition == 0 ? left + radius : end + radius;
        // Text that would run past the bar's end is pulled back so it ends one radius inside; at
        // 100% this always happens.
        if (x + textWidth > right) {
            x = right - textWidth - radius;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Baseline that puts the middle of the ascent-to-descent span on the bar's centre line.
        float y = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, x, y, textPaint);
    }
}

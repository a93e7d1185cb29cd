/*
 * Draws a horizontal ruler onto a Canvas: a baseline with n evenly spaced ticks and text labels
 * over the first, second and last tick. The constructor fixes all geometry and paints, and draw
 * paints the ruler from them. The position helpers map between tick indices and x coordinates,
 * snapping a CircleDot's center x to the nearest tick.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import xzd.xiaozhida.com.View.CircleDot;

/**
 * 标尺
 */

public class ScaleRuler {
    private Paint linePaint;
    private Paint textPaint;

    private final float startX;
    private final float endX;

    private final float centerY;
    private final float labelOffset;

    private final float lineWidth;
    private final float lineTop;
    private final float lineBottom;

    private float stepWidth;

    private int maxIndex;

    private int textSize;

    public ScaleRuler(float startX, float centerY, float length, int n, float lineWidth,
                      float lineThick, int lineColor, int textColor, int textSize, int labelOffset) {

        this.startX = startX;
        this.endX = startX + length;

        this.centerY = centerY;
        this.labelOffset = labelOffset;

        this.textSize = textSize;

        // n ticks leave n - 1 gaps; for length 400 and n 5, maxIndex is 4 and stepWidth 100,
        // placing ticks at startX + 0, 100, 200, 300 and 400.
        this.maxIndex = n - 1;

        this.stepWidth = length / maxIndex;

        this.lineWidth = lineWidth;
        // Ticks span lineWidth centered on the baseline; centerY 50 and lineWidth 20 give a tick
        // from 40 to 60.
        this.lineTop = this.centerY - this.lineWidth / 2;
        this.lineBottom = this.centerY + this.lineWidth / 2;

        this.linePaint = new Paint();
        this.linePaint.setColor(lineColor);
        this.linePaint.setStrokeWidth(lineThick);
        this.linePaint.setAntiAlias(true);

        this.textPaint = new Paint();
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setAntiAlias(true);

    }
    private void drawBaseline(Canvas canvas) {
        canvas.drawLine(this.startX, this.centerY,
                this.endX, this.centerY, this.linePaint);
    }

    private void drawTicks(Canvas canvas) {

        float x;
        float label;

        String str;

        for (int i = 0; i <= this.maxIndex; i++) {

            x = this.startX + this.stepWidth * i;
            canvas.drawLine(x, this.lineTop, x,
                    this.lineBottom, this.linePaint);

            // The text size is set before measuring, so each label is centered using its drawn
            // width. The last-tick check runs after the others, so when maxIndex is 1 the second
            // tick takes the last-tick label and size.
            if (i == 0) {
                textPaint.setTextSize(this.textSize * 0.9f);
                str = "A";
            } else {
                str = "";
            }

            if (i == 1) {
                textPaint.setTextSize(this.textSize);
                str = "标准";
            }

            if (i == this.maxIndex) {
                textPaint.setTextSize(this.textSize * 1.4f);
                str = "A";
            }

            if (!TextUtils.isEmpty(str)) {
                label = x - measureTextWidth(str) / 2;
                // Centers the label on the tick and places its baseline labelOffset above the tick
                // top.
                canvas.drawText(str, label,
                        this.lineTop - this.labelOffset, this.textPaint);
            }

        }

    }

    public void release() {
        if (this.linePaint != null) {
            this.linePaint = null;
        }

        if (this.textPaint != null) {
            this.textPaint = null;
        }

    }

    public void draw(Canvas canvas) {
        drawBaseline(canvas);
        drawTicks(canvas);
    }

    public float getStartX() {
        return startX;
    }

    public float getXOfIndex(int index) {
        return startX + index * stepWidth;
    }

    public float getXOfItem(CircleDot item) {
        int index = getIndexOf(item);
        return startX + index * stepWidth;
    }

    /**
     * Rounds to the nearest tick by adding half a step before the int cast: with stepWidth 100,
     * deltaX 149 gives 1 and deltaX 150 gives 2. The result is not clamped to 0..maxIndex. The
     * cast truncates toward zero, so deltaX -60 still gives 0.
     */
    public int getIndexAt(float x) {
        float deltaX = x - this.startX;
        return (int)((deltaX + this.stepWidth / 2.0f) / this.stepWidth);
    }

    public int getIndexOf(CircleDot item) {
        return getIndexAt(item.getCenterX());
    }

    public float getEndX() {
        return endX;
    }

    float measureTextWidth(String text) {
        return this.textPaint.measureText(text);
    }
}

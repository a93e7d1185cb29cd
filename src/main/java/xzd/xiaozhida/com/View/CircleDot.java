/*
 * A round marker with a fixed vertical centre and a movable horizontal centre that draws itself in
 * one of two looks and answers square-shaped hit tests. select and deselect flip the flag that
 * draw reads to choose its paint and fill colour. Both paints are built in the constructor; draw
 * must not run once releasePaints has nulled them, since it dereferences them.
 */
package xzd.xiaozhida.com.View;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class CircleDot {
    private Paint normalPaint;
    private Paint selectedPaint;
    /**
     * Half-width of the square hit area: the radius truncated to a whole number, but never below
     * 50, so a radius of 30 gives 50 and a radius of 72.6 gives 72.
     */
    private final float hitRange;

    private float radius;
    /**
     * Final, so a dot can only move sideways, through setCenterX.
     */
    private final float centerY;
    private float centerX;
    private boolean selected;
    private int strokeColor;
    private final int normalColor;

    CircleDot(float cx, float cy, int normalColor, int markColor, float radius) {
        this.radius = radius;

        this.strokeColor = markColor;
        this.normalColor = normalColor;
        // create paints with anti alias
        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(strokeColor);
        selectedPaint.setAntiAlias(true);

        // init hit area
        hitRange = (int) Math.max(50, radius);

        centerX = cx;
        centerY = cy;
    }

    /**
     * Releases the paints.
     */
    void releasePaints() {
        if (normalPaint != null) {
            normalPaint = null;
        }

        if (selectedPaint != null) {
            selectedPaint = null;
        }
    }

    /**
     * Fills a disc (white when selected, the normal colour otherwise), then draws an outline in
     * strokeColor one pixel inside it. The fill must
     * come first, or the white would cover the outline. Each call resets the paint's colour and
     * style.
     */
    public void draw(Canvas canvas) {
        if (selected) {
            selectedPaint.setColor(Color.WHITE);
            selectedPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, selectedPaint);

            selectedPaint.setColor(strokeColor);
            selectedPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius - 1, selectedPaint);
        } else {
            normalPaint.setColor(normalColor);
            normalPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, normalPaint);

            normalPaint.setColor(strokeColor);
            normalPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius - 1, normalPaint);
        }

    }

    public float getCenterX() {
        return centerX;
    }

    boolean isHit(float x, float y) {
        // Tests a square, not the circle: with the centre at (100, 200) and a hit range of 50, a
        // touch at (140, 245) hits even though it lies about 60 from the centre.
        if (Math.abs(x - centerX) <= hitRange &&
                Math.abs(y - centerY) <= hitRange) {
            return true;
        }

        return false;
    }

    boolean isSelected() {
        return selected;
    }

    void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    public void setCenterX(float cx) {
        centerX = cx;
    }
}

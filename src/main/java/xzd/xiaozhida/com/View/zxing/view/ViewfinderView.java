/*
 * Draws the overlay on top of the camera preview. It dims everything outside the framing
 * rectangle, may draw a border, and adds four L-shaped corner marks. Inside the frame it shows
 * either a moving laser line or a translucent result bitmap. setZxingConfig must run before the
 * first draw that gets past the camera checks, because it resolves the colors and builds the
 * paints that onDraw uses. setCameraManager supplies the rectangles, and onDraw draws nothing
 * while either rectangle is null. The laser animator is created on that first full draw and
 * repaints the view on each tick.
 */
package xzd.xiaozhida.com.View.zxing.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.ResultPoint;

import config.ScanConfig;

import camera.CameraManager;
import xzd.xiaozhida.com.R;

public final class ViewfinderView extends View {

    /**
     * 四个边角颜色
     */
    private int cornerColor;

    /**
     * 扫描线颜色
     */
    private int laserColor;

    /**
     * 扫描线位置
     */
    private int scannerLineY;

    /**
     * 扫描框颜色
     */
    private int frameColor = -1;

    /**
     * 遮罩颜色
     */
    private int maskColor = ContextCompat.getColor(getContext(), R.color.viewfinder_mask);

    /**
     * 相机管理器
     */
    private CameraManager cameraManager;

    /**
     * 遮罩画笔
     */
    private Paint maskPaint;

    /**
     * 边框的画笔
     */
    private Paint borderPaint;

    /**
     * 四个边角画笔
     */
    private Paint cornerPaint;

    /**
     * 扫描线画笔
     */
    private Paint laserPaint;


    /**
     * 扫描结果位图及其遮罩颜色
     */
    private Bitmap resultBitmap;
    /**
     * Mask color used in place of maskColor while a result bitmap is shown.
     */
    private int resultColor;

    /**
     * 扫描线动画
     */
    private ValueAnimator scannerAnimator;

    /**
     * Guarded by synchronizing on the list itself, and trimmed by addPossibleResultPoint.
     */
    private List<ResultPoint> resultPoints;


    /**
     * Re-read from the camera manager on every onDraw; the animator takes its range from the value
     * it held at the animator's creation.
     */
    private Rect frameRect;

    private ScanConfig zxingConfig;

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ContextCompat.getColor(getContext(), R.color.possible_result_points);
        resultColor = ContextCompat.getColor(getContext(), R.color.result_view);
        // Starts with capacity 10; addPossibleResultPoint keeps it at 20 entries or fewer.
        resultPoints = new ArrayList<>(10);
    }

    /**
     * 返回指定dp在当前屏幕下的px值
     *
     * @param dp dp值
     * @return 像素值
     */
    private int dp2px(int dp) {
        // The cast truncates, e.g. at density 1.5, 1 dp gives 1.5 and becomes 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 绘制边角部分
     *
     * @param canvas 绘图画布
     * @param frame  扫描区域矩形
     */
    private void drawCornerFrame(Canvas canvas, Rect frame) {
        //画边框
        if (borderPaint != null) {
            canvas.drawRect(frame, borderPaint);
        }
        //画四个角
        double lineWidth = 0.07 * frame.width();
        // Corner size scales with the frame: width 600 gives lineWidth 42, corLength 42 and
        // corWidth 8 (8.4 truncated); width 1200 gives corLength 84 and corWidth 16, capped to 15.
        int corLength = (int) lineWidth;
        int corWidth = (int) (0.2 * corLength);
        if (corWidth > 15) corWidth = 15;
        // 左上角
        canvas.drawRect(frame.left - corWidth, frame.top, frame.left, frame.top + corLength, cornerPaint);
        canvas.drawRect(frame.left - corWidth, frame.top - corWidth, frame.left + corLength, frame.top, cornerPaint);
        // 右上角
        canvas.drawRect(frame.right, frame.top, frame.right + corWidth, frame.top + corLength, cornerPaint);
        canvas.drawRect(frame.right - corLength, frame.top - corWidth, frame.right + corWidth, frame.top, cornerPaint);
        // 左下角
        canvas.drawRect(frame.left - corWidth, frame.bottom - corLength, frame.left, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left - corWidth, frame.bottom, frame.left + corLength, frame.bottom + corWidth, cornerPaint);
        // 右下角
        canvas.drawRect(frame.right, frame.bottom - corLength, frame.right + corWidth, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - corLength, frame.bottom, frame.right + corWidth, frame.bottom + corWidth, cornerPaint);
    }

    /**
     * 绘制遮掩层
     *
     * @param canvas 绘图画布
     * @param frame  扫描区域矩形
     * @param width  画布宽度
     * @param height 画布高度
     */
    private void drawMask(Canvas canvas, Rect frame, int width, int height) {
        //绘制扫描框外的暗灰色的表面，分四个区域绘制
        //推出扫面结果后，遮罩颜色要加亮
        maskPaint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands (top, left strip, right strip, bottom) together cover everything outside the
        // frame without painting over it.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, maskPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);
    }

    /**
     * 绘制扫描线
     *
     * @param canvas 绘图画布
     * @param frame  扫描区域矩形
     */
    private void drawLaser(Canvas canvas, Rect frame) {
        //考虑draw方法调用多次，需要不断更新位置
        canvas.drawLine(frame.left, scannerLineY, frame.right, scannerLineY, laserPaint);
    }

    /**
     * 扫描线移动
     */
    private void startScannerAnimation() {
        // Built only once; the range stays fixed at the frame's top to bottom at that moment until
        // a detach nulls the animator.
        if (scannerAnimator == null) {
            scannerAnimator = ValueAnimator.ofInt(frameRect.top, frameRect.bottom);
            //启动一个扫描线的移动动画
            scannerAnimator.setDuration(3000);
            // With deceleration the line moves fast near the top and slows near the bottom over 3
            // s, then jumps back to the top forever.
            scannerAnimator.setInterpolator(new DecelerateInterpolator());
            scannerAnimator.setRepeatMode(ValueAnimator.RESTART);
            scannerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scannerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scannerLineY = (int) valueAnimator.getAnimatedValue();
                    // Invalidating triggers onDraw, which draws the line at the new y.
                    invalidate();
                }
            });
            scannerAnimator.start();
        }

    }


    /**
     * 初始化画笔
     */
    private void initPaints() {
        //绘制遮掩层
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //四个边角
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(dp2px(1));

        //边框
        if (zxingConfig.getFrameLineColor() != -1) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(ContextCompat.getColor(getContext(), zxingConfig.getFrameLineColor()));
            borderPaint.setStrokeWidth(dp2px(1));
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        //激光扫描线
        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setStrokeWidth(dp2px(2));
        laserPaint.setStyle(Paint.Style.FILL);
        laserPaint.setDither(true);
        laserPaint.setColor(laserColor);
    }


    /**
     * Once the list passes 20 entries, all but the newest 10 are cleared, e.g. the 21st add
     * removes indices 0 to 10 and leaves 10.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = resultPoints;
        // Locks the list so any other code locking the same list never sees it mid-trim.
        synchronized (points) {
            points.add(point);
            int size = points.size();
            if (size > 20) {
                points.subList(0, size - 10).clear();
            }
        }
    }

    public void clearResultBitmap() {
        Bitmap bitmap = resultBitmap;
        // The field is nulled before recycling, so the next onDraw falls back to the laser instead
        // of drawing a recycled bitmap.
        resultBitmap = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) return;
        //获取扫描框矩形及屏幕矩形
        frameRect = cameraManager.getFramingRect();
        Rect surfaceFrame = cameraManager.getFramingRectInPreview();
        if (frameRect == null || surfaceFrame == null) return;
        //扫描线移动
        startScannerAnimation();
        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();
        //绘制遮掩层
        drawMask(canvas, frameRect, cWidth, cHeight);
        drawCornerFrame(canvas, frameRect);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            maskPaint.setAlpha(160);
            // A null source rect draws the whole bitmap scaled into frameRect.
            canvas.drawBitmap(resultBitmap, null, frameRect, maskPaint);
        } else {
            //绘制扫描线
            drawLaser(canvas, frameRect);
        }
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scannerAnimator != null) {
            // Nulling lets a later draw build a fresh animator from the current frame rectangle.
            scannerAnimator.cancel();
            scannerAnimator = null;
        }
    }

    public void setZxingConfig(ScanConfig config) {
        zxingConfig = config;
        // The config holds resource ids; they are resolved to color ints here.
        cornerColor = ContextCompat.getColor(getContext(), config.getCornerColor());
        if (config.getFrameLineColor() != -1) {
            frameColor = ContextCompat.getColor(getContext(), config.getFrameLineColor());
        }
        laserColor = ContextCompat.getColor(getContext(), config.getScanLineColor());
        // Must come after the colors above are resolved, since initPaints copies cornerColor and
        // laserColor into the paints.
        initPaints();
    }

}

/*
 * Runs the camera decode loop on the thread that owns this handler. The constructor starts a
 * DecodeThread, starts the preview and asks for the first frame. Replies come back as messages
 * whose what codes pick the next step. The state field records whether a frame request is pending
 * (PREVIEW), a result was handed to the activity (SUCCESS), or the loop has stopped (DONE). quit()
 * stops the preview, signals and joins the decode thread, and drops queued results.
 */
package xzd.xiaozhida.com.View.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

import camera.CameraManager;

import decode.DecodeThread;

import callback.ViewfinderResultPointCallback;

/**
 * zxing解码
 */
public final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;
    private final CameraManager cameraManager;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public DecodeHandler(final CaptureActivity activity, final CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and issue
        // the first frame request.
        state = State.SUCCESS;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    public void quit() {
        state = State.DONE;
        cameraManager.stopPreview();
        Message message = Message.obtain(decodeThread.getHandler(), 5);
        message.sendToTarget();
        try {
            // Waits at most 500 ms for the decode thread; an interrupt is ignored, so quit returns
            // either way.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            //ignore
        }
        // Drops codes 3 and 2 still queued, so handleMessage does not act on a frame after quit.
        removeMessages(3);
        removeMessages(2);
    }


    public void restartPreviewAndDecode() {
        // From PREVIEW or DONE this does nothing, so a second call cannot issue a duplicate frame
        // request.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);
            activity.refreshViewfinder();
        }
    }

    @Override
    public void handleMessage(Message message) {
        int msgId = message.what;
        if (msgId == 3) {
            // 解码成功
            state = State.SUCCESS;
            // No new frame is requested here; decoding resumes only through
            // restartPreviewAndDecode, directly or via code 6.
            activity.handleDecode((Result) message.obj);

        } else if (msgId == 2) {
            // 解码失败，继续请求预览帧
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1);

        } else if (msgId == 6) {
            restartPreviewAndDecode();

        } else if (msgId == 7) {
            activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            activity.finish();

        } else if (msgId == 8) {
            activity.updateFlashlightText(8);

        } else if (msgId == 9) {
            activity.updateFlashlightText(9);

        }
    }
}

package callback;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import xzd.xiaozhida.com.View.zxing.view.ViewfinderView;

/**
 * Passes the points the decoder finds on its way to the viewfinder, which marks them.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final ViewfinderView viewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}

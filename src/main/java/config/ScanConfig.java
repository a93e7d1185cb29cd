package config;

import java.io.Serializable;

import xzd.xiaozhida.com.R;

/**
 * What the QR scanner shows, passed as the "zxingConfig" extra; without it every part is shown.
 * The colours are colour resource ids; a frame line colour of -1 draws no frame line.
 */
public class ScanConfig implements Serializable {

    private boolean showCheckLayout = true;
    private boolean showFlashLight = true;
    private boolean showAlbum = true;
    private boolean playBeep = true;
    private boolean shake = true;
    private int cornerColor = R.color.green;
    private int frameLineColor = -1;
    private int scanLineColor = R.color.green;

    public boolean isShowCheckLayout() {
        return showCheckLayout;
    }

    public boolean isShowFlashLight() {
        return showFlashLight;
    }

    public boolean isShowAlbum() {
        return showAlbum;
    }

    public boolean isPlayBeep() {
        return playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public int getFrameLineColor() {
        return frameLineColor;
    }

    public int getScanLineColor() {
        return scanLineColor;
    }
}

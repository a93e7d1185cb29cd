/*
 * Lets the user preview a font size step on an eight-position slider, scaling four sample texts as
 * the slider moves. initFontSizes recovers unscaled base sizes from the saved step and wires the
 * slider, and applyFontScale multiplies each base by the chosen factor. On back or exit, a changed
 * step is saved, code 99 is posted so NewMainActivity restarts, and the screen closes two seconds
 * later; an unchanged step closes at once.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Objects;

import event.EventMessage;
import event.RxBus;

import device.DensityUtils;
import app.util.PrefsHelper;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Base.BaseFontAct;
import xzd.xiaozhida.com.View.FontSliderBar;

public class PreviewFontAct extends BaseFontAct {

    private TextView sampleTextLarge;
    private TextView sampleTextMedium;
    private TextView sampleTextSmall;
    private TextView sampleTextMini;
    private FontSliderBar fontSliderBar;

    private float baseLargeSize;
    private float baseMediumSize;
    private float baseSmallSize;
    private float baseMiniSize;

    private int initialIndex;
    /**
     * Cleared on the first save, so a second back press or exit during the two-second delay
     * neither saves nor posts again.
     */
    private boolean canSave = true;

    private void initViews() {
        sampleTextLarge = (TextView) findViewById(R.id.preview_title);
        sampleTextMedium = (TextView) findViewById(R.id.preview_connect);
        sampleTextSmall = (TextView) findViewById(R.id.preview_other);
        sampleTextMini = (TextView) findViewById(R.id.preview_bottom);
        fontSliderBar = (FontSliderBar) findViewById(R.id.font_bar);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initFontSizes() {
        // The saved step defaults to 1, and dividing by 1 + 0.1 × step removes its scaling: step 1
        // gives a factor of 1.1, so a 22 px text gets a 20 px base.
        initialIndex = Integer.parseInt(Objects.requireNonNull(PrefsHelper.get("currentIndex", 1)).toString());
        float scaleFactor = 1.0f + 0.1f * initialIndex;
        this.baseLargeSize = sampleTextLarge.getTextSize() / scaleFactor;
        this.baseMediumSize = sampleTextMedium.getTextSize() / scaleFactor;
        this.baseSmallSize = sampleTextSmall.getTextSize() / scaleFactor;
        this.baseMiniSize = sampleTextMini.getTextSize() / scaleFactor;

        fontSliderBar.setItemCount(8)
                .setTrackMargin(DensityUtils.dpToPx(this, 15))
                .setTrackColor(Color.GRAY)
                .setThumbColor(Color.BLACK)
                .setTickPadding(DensityUtils.dpToPx(this, 10))
                .setTickTextSize(DensityUtils.dpToPx(this, 14))
                .setBottomMargin(DensityUtils.dpToPx(this, 10))
                .setTextColor(Color.GRAY)
                .setTickColor(Color.GRAY)
                .setOnChangeListener(new FontSliderBar.OnSliderChangeListener() {
                    @Override
                    public void onSliderChanged(FontSliderBar sliderBar, int i) {
                        // Indices 0 to 7 map to the factor (i + 14) / 14, so 0 gives 1.0 and 7
                        // gives 1.5; larger indices are ignored.
                        if (i > 7) {
                            return;
                        }
                        double i2 = i + 14;
                        applyFontScale((float) (i2 / 14.0d * 1.0d));
                    }
                })
                .setCurrentIndex(initialIndex)
                .setAnimated(false)
                .build();
    }

    private void saveAndExit() {
        // Stored under the same "currentIndex" key that initFontSizes reads.
        PrefsHelper.put("currentIndex", fontSliderBar.getCurrentIndex());
        // Posted under NewMainActivity's simple name, the key it registers with, so that activity
        // restarts.
        RxBus.getInstance().post(NewMainActivity.class.getSimpleName(), new EventMessage(99, null, null, null));
        RxBus.getInstance().post(NewMainActivity.class.getSimpleName(), new EventMessage(99, null, null, null));
        // The Handler binds to the calling thread's looper, here the main thread, and finishes the
        // screen 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreviewFontAct.this.finish();
            }
        }, 2000);
    }

    private void applyFontScale(float scaleFactor) {
        // Sizes are set in pixels because the bases came from getTextSize, which returns pixels.
        sampleTextLarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseLargeSize * scaleFactor);
        sampleTextMedium.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseMediumSize * scaleFactor);
        sampleTextSmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSmallSize * scaleFactor);
        sampleTextMini.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseMiniSize * scaleFactor);
    }

    @Override
    public void exitActivity() {
        super.exitActivity();
        // Follows the same rule as the back key: a changed step saves once, guarded by canSave,
        // and an unchanged one finishes immediately; super.exitActivity runs first in both cases.
        if (fontSliderBar.getCurrentIndex() != initialIndex) {
            if (canSave) {
                canSave = false;
                saveAndExit();
            }
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_previewfont);
        setTitleText("字体调整");
        initViews();
        initFontSizes();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (initialIndex != fontSliderBar.getCurrentIndex()) {
            if (canSave) {
                canSave = false;
                saveAndExit();
            }
        } else {
            finish();
        }
        // Back is always consumed here, so the default back handling never runs.
        return true;
    }
}

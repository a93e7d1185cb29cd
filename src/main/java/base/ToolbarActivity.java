package base;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;

/**
 * FragmentActivity twin of BaseActivity: wraps each subclass layout inside activity_base, which
 * supplies the back button and the title bar.
 */
public class ToolbarActivity extends FragmentActivity {

    protected MyApplication app;

    private FrameLayout contentContainer;

    private TextView titleView;

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class's setContentView inflates into contentContainer, so the wrapper goes to super.
        super.setContentView(R.layout.activity_base);
        contentContainer = findViewById(R.id.real_content);
        titleView = findViewById(R.id.tvBaseTitle);
        findViewById(R.id.btSystemBack).setOnClickListener(v -> finish());
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, contentContainer, true);
    }
}

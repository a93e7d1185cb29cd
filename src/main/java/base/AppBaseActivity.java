package base;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import xzd.xiaozhida.com.R;

/**
 * Root of the screens with a three-tab top bar. The subclass layout holds the bar: the tabs
 * (first, second, third), the action view (title_scan) and the header view (title_header). They
 * are looked up once the layout is set.
 */
public class AppBaseActivity extends FragmentActivity {

    protected TextView firstTab, secondTab, thirdTab;

    protected View actionButton, headerView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        firstTab = findViewById(R.id.first);
        secondTab = findViewById(R.id.second);
        thirdTab = findViewById(R.id.third);
        actionButton = findViewById(R.id.title_scan);
        headerView = findViewById(R.id.title_header);
    }
}

package xzd.xiaozhida.com.Activity.MainLeftMenu;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.util.AppConfig;
import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.School;

/*
*
* 面板的关于我们: the school's about logo, about text and copyright, and the app version
*
* */
public class AboutUsAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        setTitleText("关于我们");

        School school = application.getSchool();
        ((TextView) findViewById(R.id.about_content)).setText(school.getAbout_content());
        ((TextView) findViewById(R.id.about_copy_right)).setText(school.getCopy_right());
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + AppConfig.getVersionName(this));

        // The display options are prepared first, because the logo call at the end reads
        // application.displayOptions.
        application.initDisplayOptions();
        // The loader gets its default configuration before displayImage is called on it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage(school.getAbout_logo(), (ImageView) findViewById(R.id.about_logo), application.displayOptions);
    }
}

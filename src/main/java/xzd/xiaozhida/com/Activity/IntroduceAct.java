/*
 * Shows an introduction page for one module from intent extras: a picture, the school name as
 * title, the module name, and one row for each "&"-separated part of disable_desc. onCreate must
 * store the extras in fields first, because bindContent reads all of them.
 */
package xzd.xiaozhida.com.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DrawableUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseActivity;

public class IntroduceAct extends BaseActivity {
	TextView titleView;
	LinearLayout descContainer;
	ImageView pictureView;
	MyApplication app;
	String type;
	String moduleName;
	String disableDesc;

	/**
	 * Inflates one description row with full width and wrap-content height so the rows stack down
	 * the container.
	 */
	private View createDescItem(String text) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.inflate_introduce, null);
		((TextView) view.findViewById(R.id.desc)).setText(text);
		view.setLayoutParams(layoutParams);
		return view;
	}

	private void bindContent() {
		pictureView = (ImageView) findViewById(R.id.iv_introduce_picture);
		// A "web" module (its callers send the module type) loads picture_url over the network; any
		// other type turns module_logo into a drawable locally.
		if (type.equals("web")) {
			// The image loader is initialised with a default configuration each time before it
			// shows the remote picture.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("picture_url"), pictureView, app.displayOptions);
		} else {
			pictureView.setImageDrawable(DrawableUtil.getDrawable(getIntent().getStringExtra("module_logo")));
		}
		setTitleText(app.getSchoolOrRedirect().getSchool_name());
		titleView = (TextView) findViewById(R.id.tv_introduce_title);
		titleView.setText(moduleName);
		descContainer = (LinearLayout) findViewById(R.id.parent);
		// An empty description shows one placeholder row; otherwise "a&b" adds two rows, "a" and
		// "b".
		if (disableDesc.equals("")) {
			descContainer.addView(createDescItem("此功能暂无介绍"));
		} else {
			String[] descArray = disableDesc.split("&");
			for (String item : descArray) {
				descContainer.addView(createDescItem(item));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		app = (MyApplication) getApplicationContext();
		type = getIntent().getStringExtra("type");
		// The key must match the one the sending screen uses exactly.
		moduleName = getIntent().getStringExtra("mouble_name");
		disableDesc = getIntent().getStringExtra("disable_desc");
		bindContent();
	}
}

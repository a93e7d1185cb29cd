/*
 * A base screen for address pickers: it wraps each subclass's own layout in a shared shell with a
 * close row and a title, registers itself with the application while alive, and can load a
 * province, city and district hierarchy from an XML asset into name lookup maps. Because
 * contentFrame and titleView are only found during onCreate, subclasses must call setContentView
 * and setTitle after super.onCreate. Back and the close row both end in closeActivity.
 */
package xzd.xiaozhida.com.View.SelectCity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Base.BaseAct;
import xzd.xiaozhida.com.R;

public class BaseWheelActivity extends BaseAct {
    //点击事件
    public LinearLayout closeLayout;
    //全局的应用对象
    public MyApplication app;

    // 公共的变量
    protected String[] provinceNames; //省列表
    /**
     * Province name to its city names, in the asset's order.
     */
    protected Map<String, String[]> cityNamesByProvince = new HashMap<String, String[]>(); //每个省下面的市列表
    /**
     * Keyed by city name alone, so when two provinces share a city name, the later one's districts
     * replace the earlier one's.
     */
    protected Map<String, String[]> districtNamesByCity = new HashMap<String, String[]>(); //每个市下面的区列表
    /**
     * Keyed by district name alone; a repeated name keeps the last zipcode read.
     */
    protected Map<String, String> zipcodeByDistrict = new HashMap<String, String>(); //每个区的邮政编码
    protected String selectedProvince; //选中的省
    protected String selectedCity; //选中的市
    protected String selectedDistrict; //选中的区
    protected String defaultDistrict = ""; //默认的区

    protected TextView titleView;
    /**
     * Receives every subclass layout through setContentView; null until initViews runs in
     * onCreate.
     */
    private FrameLayout contentFrame;

    private void initViews() {
        closeLayout = findViewById(R.id.ll_close);
        contentFrame = findViewById(R.id.lay_content);
        titleView = findViewById(R.id.tv_title);
        TextView okTextView = findViewById(R.id.tv_ok);

        setListeners();
    }

    private void onCancelClicked(View v) {
        closeActivity();
    }

    private void setListeners() {
        closeLayout.setOnClickListener(v -> onCancelClicked(v));
    }

    public void closeActivity() {
        finish();
    }

    /* 加载数据 */
    protected void loadAddressData() {
        // Any Throwable while opening, parsing or filling is printed and swallowed, so the maps
        // keep whatever entries were added before the failure.
        AssetManager asset = this.getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AddressXmlHandler handler = new AddressXmlHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<Province> provinceList = handler.getProvinceList();
            // 初始数据，默认显示
            if (null != provinceList && !provinceList.isEmpty()) {
                // Defaults are the first province, its first city and that city's first district;
                // only defaultDistrict receives the district, and selectedDistrict stays unset.
                selectedProvince = provinceList.get(0).getName();
                List<City> cityList = provinceList.get(0).getCities();
                if (null != cityList && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    List<District> districtList = cityList.get(0).getDistricts();
                    defaultDistrict = districtList.get(0).getName();
                    districtList.get(0).getZipcode();
                }
            }
            provinceNames = new String[provinceList.size()];
            for (int i=0; i< provinceList.size(); i++) {
                // 遍历所有省的数据
                provinceNames[i] = provinceList.get(i).getName();
                // For a province A with cities X and Y, where X has districts d1 and d2, the loops
                // store X to [d1, d2] and then A to [X, Y].
                List<City> cityList = provinceList.get(i).getCities();
                String[] cityNames = new String[cityList.size()];
                for (int j=0; j< cityList.size(); j++) {
                    // 遍历省下面的所有市的数据
                    cityNames[j] = cityList.get(j).getName();
                    List<District> districtList = cityList.get(j).getDistricts();
                    String[] distrctNameArray = new String[districtList.size()];
                    District[] distrctArray = new District[districtList.size()];
                    for (int k=0; k<districtList.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        District districtModel = new District(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        // 区/县对应的邮编，保存到zipcodeByDistrict
                        zipcodeByDistrict.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        distrctArray[k] = districtModel;
                        distrctNameArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到districtNamesByCity
                    districtNamesByCity.put(cityNames[j], distrctNameArray);
                }
                // 省-市的数据，保存到cityNamesByProvince
                cityNamesByProvince.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches that reach the activity unconsumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setContentView(int layoutId) {
        LayoutInflater layoutInflater = getLayoutInflater();

        // With attachToRoot true, the inflated views are added inside contentFrame, so the shell
        // stays around them instead of the whole window content being replaced.
        layoutInflater.inflate(layoutId, contentFrame, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's own setContentView would inflate into
        // contentFrame, which is not found yet.
        super.setContentView(R.layout.layout_base_wheel_activity);
        app = (MyApplication) getApplicationContext();
        // Paired with removeActivity in onDestroy.
        app.addActivity(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.removeActivity(this);
    }
}

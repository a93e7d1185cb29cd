/*
 * Lets a user edit a teacher's personal details and send them to the server. onCreate reads a
 * Teacher from the intent, and initViews fills the text fields from it and routes their clicks to
 * onClick. Clicking a coded field clears that field's option list, records the field in
 * selectedField and calls loadOptions. Its reply fills the list and posts message 1, so the
 * handler opens a picker; the two place fields open a province, city and district wheel popup
 * instead. Saving compares the fields with the Teacher, and if one differs, submitChanges posts
 * the values.
 */
package xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.adapter.CityTextAdapter;
import app.dialog.OptionPickerDialog;
import app.dialog.SimpleDatePickerDialog;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.SelectCity.AbstractWheelView;
import xzd.xiaozhida.com.View.SelectCity.BaseWheelActivity;
import xzd.xiaozhida.com.View.SelectCity.WheelView;
import xzd.xiaozhida.com.bean.Options;
import xzd.xiaozhida.com.bean.Teacher;

/**
 * The address tables and the selection fields that the wheel code reads and writes (provinceNames,
 * cityNamesByProvince, districtNamesByCity, selectedProvince and the rest) are inherited from
 * BaseWheelActivity, and the activity is the one click listener for all its fields.
 */
public class EditHouseInfoAct extends BaseWheelActivity implements View.OnClickListener{
    /**
     * Most of these fields open a picker when clicked; documentNumEdit is the only one without a
     * click listener.
     */
    EditText birthDateEdit, birthPlaceEdit, nationalityEdit, documentTypeEdit, documentNumEdit, nativePlaceEdit,
            nationalEdit, homeAddressEdit, maritalStatusEdit;
    TextView saveButton;
    /**
     * Holds -1 until an option field is clicked, then 1 to 4 as set in onClick. Only the latest
     * value is kept, and the handler reads it when the reply arrives, not when the request was
     * made.
     */
    int selectedField = -1;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 arrives once loadOptions has finished. selectedField, set in onClick just
            // before the request, picks which list and which text field the picker serves: 1
            // country, 2 ID card type, 3 nation, 4 marital status. A reply that arrives after the
            // screen was left opens no picker.
            if (msg.what == 1 && !isFinishing() && !isDestroyed()) {
                if (selectedField == 1) {
                    // An empty list gives a toast instead of an empty picker. The list is empty
                    // after a network failure, a non-zero code, a parse error or an empty results
                    // array.
                    if (countryOptions.size() > 0) {
                        OptionPickerDialog countryDialog = new OptionPickerDialog(EditHouseInfoAct.this, countryOptions);
                        countryDialog.show();
                        // Only the chosen name is written into the field; the option's id is not
                        // stored, and submitChanges looks it up again by matching the name.
                        countryDialog.setListener(name -> setCountry(name));
                    } else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (selectedField == 2) {
                    if (idCardTypeOptions.size() > 0) {
                        OptionPickerDialog countryDialog = new OptionPickerDialog(EditHouseInfoAct.this, idCardTypeOptions);
                        countryDialog.show();
                        countryDialog.setListener(name -> setIdCardType(name));
                    } else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (selectedField == 3) {
                    if (nationOptions.size() > 0) {
                        OptionPickerDialog countryDialog = new OptionPickerDialog(EditHouseInfoAct.this, nationOptions);
                        countryDialog.show();
                        countryDialog.setListener(name -> setNation(name));
                    } else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                } else if (selectedField == 4) {
                    if (maritalStatusOptions.size() > 0) {
                        OptionPickerDialog countryDialog = new OptionPickerDialog(EditHouseInfoAct.this, maritalStatusOptions);
                        countryDialog.show();
                        countryDialog.setListener(name -> setMaritalStatus(name));
                    } else {
                        Toast.makeText(EditHouseInfoAct.this, "暂无选择数据!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };
    Teacher teacher;
    /**
     * Each showAddressPicker call replaces these with the wheels of a newly inflated layout, and
     * wheelListener tells the three apart by reference.
     */
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    /**
     * The city and district adapters are kept as fields so updateCities and updateDistricts can
     * swap their items when a higher wheel changes.
     */
    private CityTextAdapter cityAdapter;
    private CityTextAdapter districtAdapter;
    private AbstractWheelView.OnItemSelectedListener wheelListener = new AbstractWheelView.OnItemSelectedListener() {

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void onItemSelected(AbstractWheelView<?> wheel, View itemView,
                                   int position, long id) {
            // A province change cascades: updateCities reloads the city wheel and then calls
            // updateDistricts, which reloads the district wheel.
            if (wheel == provinceWheel) {
                updateCities();
            } else if (wheel == cityWheel) {
                updateDistricts();
            } else if (wheel == districtWheel) {
                // The district array is looked up by the current selectedCity, which is the same
                // array updateDistricts gave the adapter, so position indexes it directly. A city
                // with no entry leaves defaultDistrict as an empty string.
                String[] districts = districtNamesByCity.get(selectedCity);
                defaultDistrict = districts != null ? districts[position] : "";
                selectedDistrict = zipcodeByDistrict.get(defaultDistrict);
            }
        }

        @Override
        public void onItemScrolling(AbstractWheelView<?> wheel) {
        }

    };
    /**
     * Options for the four coded fields, with the server's title as name and value as id. The
     * handler reads them to build pickers, and submitChanges reads them to turn the shown text
     * back into an id.
     */
    List<Options> countryOptions = new ArrayList<>();
    List<Options> idCardTypeOptions = new ArrayList<>();
    List<Options> nationOptions = new ArrayList<>();
    List<Options> maritalStatusOptions = new ArrayList<>();

    private void setCountry(String name) {
        nationalityEdit.setText(name);
    }

    private void setIdCardType(String name) {
        documentTypeEdit.setText(name);
    }

    private void setNation(String name) {
        nationalEdit.setText(name);
    }

    private void setMaritalStatus(String name) {
        maritalStatusEdit.setText(name);
    }

    /**
     * Fetches one option list under the given tag (onClick passes gj, zjlx, mz or hyzk) and
     * appends each entry to optionsList; callers clear the list first so repeated clicks do not
     * pile up entries. Message 1 is sent on success, on a non-zero code, on a parse error and on
     * network failure alike, so the handler always decides between a picker and the no-data toast.
     */
    private void loadOptions(String tag, List<Options> optionsList) {
        JSONObject myhdr = ApiRequests.buildCmdRequest("get_teacher_info_select");
        JSONObject data = ApiRequests.buildJsonPairs("tag", tag);
        // The same header and data objects are merged once to compute the signature and once to
        // build the body string; the current date-time is sent alongside.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(myhdr, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(myhdr, data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String str = response.body();
                    JSONObject objJSON = new JSONObject(str);
                    // getString also turns a numeric 0 into the string "0", so either form counts
                    // as success. Entries are added in the order the server returns them.
                    if (objJSON.getString("code").equals("0")) {
                        final JSONArray data = JsonUtil.optJSONArray(objJSON, "results");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject oj = data.getJSONObject(i);
                            Options op = new Options();
                            op.setName(JsonUtil.optString(oj, "title"));
                            op.setId(JsonUtil.optString(oj, "value"));
                            optionsList.add(op);
                        }
                    } else {
                        // The server's msg is shown and the list stays empty, so the handler then
                        // adds its no-data toast as well.
                        Toast.makeText(EditHouseInfoAct.this, objJSON.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        });
    }
    @SuppressLint("SetTextI18n")
    private void showAddressPicker() {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_address_picker, null);
        loadAddressData();
        TextView confirm = view.findViewById(R.id.bt_confirm);
        TextView cancel = view.findViewById(R.id.bt_cancel);
        provinceWheel = view.findViewById(R.id.wheel_province);
        cityWheel = view.findViewById(R.id.wheel_city);
        districtWheel = view.findViewById(R.id.wheel_district);
        // Only the province and city wheels wrap around at their ends.
        provinceWheel.setScrollCycle(true);
        cityWheel.setScrollCycle(true);
        CityTextAdapter provinceAdapter = new CityTextAdapter(provinceNames, this);
        // The starting city and district lists come from the first province and its first city,
        // which matches item 0 on each wheel.
        cityAdapter = new CityTextAdapter(cityNamesByProvince.get(provinceNames[0]), this);
        districtAdapter = new CityTextAdapter(districtNamesByCity.get(cityNamesByProvince.get(provinceNames[0])[0]), this);

        provinceWheel.setAdapter(provinceAdapter);
        cityWheel.setAdapter(cityAdapter);
        districtWheel.setAdapter(districtAdapter);
        provinceWheel.setCurrentItem(0, true);
        cityWheel.setCurrentItem(0, true);
        districtWheel.setCurrentItem(0, true);
        provinceWheel.setOnItemSelectedListener(wheelListener);
        cityWheel.setOnItemSelectedListener(wheelListener);
        districtWheel.setOnItemSelectedListener(wheelListener);
        provinceWheel.setUnselectedAlpha(0.5f);
        cityWheel.setUnselectedAlpha(0.5f);
        districtWheel.setUnselectedAlpha(0.5f);
        // The last argument makes the popup focusable, so it takes input ahead of the screen
        // behind it.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        confirm.setOnClickListener(v -> {
            // Uses the names as last set by the wheel listener or the update methods, joined with
            // no separator. Province A, city B and district C give "ABC". Both place fields
            // receive the same text.
            birthPlaceEdit.setText(selectedProvince + selectedCity + defaultDistrict);
            nativePlaceEdit.setText(selectedProvince + selectedCity + defaultDistrict);
            popupWindow.dismiss();
        });
        cancel.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//点击弹窗控件消失
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Dims the screen behind to 0.7 alpha while the popup is open. The dismiss listener
        // restores 1, so confirm, cancel and an outside tap all undo the dimming.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams par = getWindow().getAttributes();
            par.alpha = 1f;
            getWindow().setAttributes(par);
        });
    }
    private void setBirthDate(String date) {
        birthDateEdit.setText(date);
    }
    /**
     * Sends the teacher id, the current school year and term from the logged-in user, and birth
     * date, birth place, home address and ID number as plain strings. Each coded field is sent as
     * an object of title and value, but only when its list was loaded in this screen and the
     * field's text equals an option name; otherwise its key is left out. Native place is not part
     * of this request.
     */
    private void submitChanges() {
        JSONObject myhdr = ApiRequests.buildCmdRequest("edit_teacher_info");
        JSONObject data = ApiRequests.buildJsonPairs( "teacher_id", teacher.getTeacher_id(),
                "school_year", application.getUserInfo().getCur_school_year(), "school_term", application.getUserInfo().getCur_school_term(),
                "birth_day", birthDateEdit.getText().toString(), "birth_place", birthPlaceEdit.getText().toString(),
                "home_addr", homeAddressEdit.getText().toString(), "IDCard", documentNumEdit.getText().toString());
        // If countryOptions holds an option named X with id 7 and the field shows X, "country"
        // becomes {title: X, value: 7}. If the text matches no name, "country" is omitted. The
        // loop does not stop at a match, so if names repeat, the last matching id wins.
        if (countryOptions.size() > 0) {
            JSONObject country = new JSONObject();
            try {
                country.put("title", nationalityEdit.getText().toString());
                boolean set = false;
                for (int i = 0; i < countryOptions.size(); i++) {
                    if (countryOptions.get(i).getName().equals(nationalityEdit.getText().toString())) {
                        country.put("value", countryOptions.get(i).getId());
                        set = true;
                    }
                }
                if (set) {
                    data.put("country", country);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same name matching as for country, sent under idcard_type; the list is only filled after
        // the user opened the document type picker.
        if (idCardTypeOptions.size() > 0) {
            JSONObject type = new JSONObject();
            try {
                type.put("title", documentTypeEdit.getText().toString());
                boolean set = false;
                for (int i = 0; i < idCardTypeOptions.size(); i++) {
                    if (idCardTypeOptions.get(i).getName().equals(documentTypeEdit.getText().toString())) {
                        type.put("value", idCardTypeOptions.get(i).getId());
                        set = true;
                    }
                }
                if (set) {
                    data.put("idcard_type", type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same matching, sent under nation, from the list loaded with tag mz.
        if (nationOptions.size() > 0) {
            JSONObject nation = new JSONObject();
            try {
                nation.put("title", nationalEdit.getText().toString());
                boolean set = false;
                for (int i = 0; i < nationOptions.size(); i++) {
                    if (nationOptions.get(i).getName().equals(nationalEdit.getText().toString())) {
                        nation.put("value", nationOptions.get(i).getId());
                        set = true;
                    }
                }
                if (set) {
                    data.put("nation", nation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same matching, sent under marital_status, from the list loaded with tag hyzk.
        if (maritalStatusOptions.size() > 0) {
            JSONObject marry = new JSONObject();
            try {
                marry.put("title", maritalStatusEdit.getText().toString());
                boolean set = false;
                for (int i = 0; i < maritalStatusOptions.size(); i++) {
                    if (maritalStatusOptions.get(i).getName().equals(maritalStatusEdit.getText().toString())) {
                        marry.put("value", maritalStatusOptions.get(i).getId());
                        set = true;
                    }
                }
                if (set) {
                    data.put("marital_status", marry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The body is built from data after the optional coded objects were added, so the signed
        // content includes whichever of them were set.
        String sign = ApiRequests.buildSignedBody(ApiRequests.addCondition(myhdr, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(myhdr, data).toString(), ApiRequests.currentDateTime(), sign).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(EditHouseInfoAct.this, "保存失败,请检查网络!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String str = response.body();
                    JSONObject objJSON = new JSONObject(str);
                    // On code "0" the server message is shown and the screen closes. Any other
                    // code shows the message and keeps the screen open. A network failure or an
                    // unreadable reply says the save failed.
                    if (objJSON.getString("code").equals("0")) {
                        Toast.makeText(EditHouseInfoAct.this, objJSON.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(EditHouseInfoAct.this, objJSON.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EditHouseInfoAct.this, "保存失败，请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void updateDistricts() {
        int pCurrent = cityWheel.getSelectedItemPosition();
        if (Objects.requireNonNull(cityNamesByProvince.get(selectedProvince)).length >= pCurrent) {
            selectedCity = Objects.requireNonNull(cityNamesByProvince.get(selectedProvince))[pCurrent];
            String[] areas = districtNamesByCity.get(selectedCity);

            if (areas == null) {
                areas = new String[]{""};
            }
            defaultDistrict = areas[0];
            districtAdapter.setItems(areas);
            districtWheel.setAdapter(districtAdapter);
        }
    }
    private void updateCities() {
        // selectedProvince must be set before updateDistricts runs, because that method reads the
        // city array through selectedProvince; in the other order, the districts would come from
        // the previous province.
        int pCurrent = provinceWheel.getSelectedItemPosition();
        selectedProvince = provinceNames[pCurrent];
        cityAdapter.setItems(cityNamesByProvince.get(provinceNames[pCurrent]));
        cityWheel.setAdapter(cityAdapter);
        updateDistricts();
    }
    /**
     * Must run after teacher is read in onCreate, because every prefilled field reads from it.
     */
    private void initViews() {
        titleView.setText("教师信息");
        birthDateEdit = findViewById(R.id.edit_edhi_birthdate);
        birthDateEdit.setOnClickListener(this);
        birthPlaceEdit = findViewById(R.id.edit_edhi_birth);
        birthPlaceEdit.setOnClickListener(this);
        nationalityEdit = findViewById(R.id.edit_eshi_nationality);
        nationalityEdit.setOnClickListener(this);
        documentTypeEdit = findViewById(R.id.edit_eshi_document_type);
        documentTypeEdit.setOnClickListener(this);
        documentNumEdit = findViewById(R.id.edit_edhi_document_num);
        nativePlaceEdit = findViewById(R.id.edit_edhi_native);
        nativePlaceEdit.setOnClickListener(this);
        nationalEdit = findViewById(R.id.edit_edhi_national);
        nationalEdit.setOnClickListener(this);
        homeAddressEdit = findViewById(R.id.edit_edhi_home_address);
        homeAddressEdit.setOnClickListener(this);
        maritalStatusEdit = findViewById(R.id.edit_edhi_marital_status);
        maritalStatusEdit.setOnClickListener(this);
        birthDateEdit.setText(teacher.getDate_birth());
        birthPlaceEdit.setText(teacher.getPlace_birth());
        nationalityEdit.setText(teacher.getNationality());
        documentTypeEdit.setText(teacher.getDocument_type());
        documentNumEdit.setText(teacher.getDocument_num());
        // Native place is prefilled from the teacher's birth place value, the same source as the
        // birth place field.
        nativePlaceEdit.setText(teacher.getPlace_birth());
        nationalEdit.setText(teacher.getNational());
        homeAddressEdit.setText(teacher.getHome_address());
        maritalStatusEdit.setText(teacher.getMarital_status());
        saveButton = findViewById(R.id.bt_save_teacher_info);
        saveButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Date, place and option fields open pickers, the back id closes the screen and the save
        // id may send the changes; any other id does nothing.
        switch (v.getId()) {
            case R.id.edit_edhi_birthdate:
                // The chosen date string replaces the birth date field through setBirthDate.
                SimpleDatePickerDialog birthdayDialog = new SimpleDatePickerDialog(this, 1);
                birthdayDialog.show();
                birthdayDialog.setListener(s -> setBirthDate(s));
                break;
            case R.id.edit_edhi_birth:
            case R.id.edit_edhi_native:
                showAddressPicker();
                break;
            case R.id.edit_eshi_nationality:
                // Each option field clears its list and sets selectedField before the request, so
                // the reply opens this field's picker with only freshly loaded entries.
                countryOptions.clear();
                selectedField = 1;
                loadOptions("gj", countryOptions);
                break;
            case R.id.edit_eshi_document_type:
                idCardTypeOptions.clear();
                selectedField = 2;
                loadOptions("zjlx", idCardTypeOptions);
                break;
            case R.id.edit_edhi_national:
                nationOptions.clear();
                selectedField = 3;
                loadOptions("mz", nationOptions);
                break;
            case R.id.edit_edhi_marital_status:
                maritalStatusOptions.clear();
                selectedField = 4;
                loadOptions("hyzk", maritalStatusOptions);
                break;
            case R.id.img_toolbar_back:
                finish();
                break;
            case R.id.bt_save_teacher_info:
                // Nothing is sent while all nine fields equal the Teacher's stored values. Any
                // difference calls submitChanges, which sends all the plain fields again, not only
                // the changed one. The && chain stops at the first mismatch.
                if (teacher.getDate_birth().equals(birthDateEdit.getText().toString()) && teacher.getPlace_birth().equals(birthPlaceEdit.getText().toString()) &&
                        teacher.getNationality().equals(nationalityEdit.getText().toString()) && teacher.getDocument_type().equals(documentTypeEdit.getText().toString())
                        && teacher.getDocument_num().equals(documentNumEdit.getText().toString())
                        && teacher.getNative_place().equals(nativePlaceEdit.getText().toString())
                        && teacher.getNational().equals(nationalEdit.getText().toString())
                        && teacher.getHome_address().equals(homeAddressEdit.getText().toString())
                        && teacher.getMarital_status().equals(maritalStatusEdit.getText().toString())) {
                    Toast.makeText(this, "当前暂未修改信息!", Toast.LENGTH_LONG).show();
                } else {
                    submitChanges();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_teacher_house_info);
        // initViews reads this object without a null check, so an intent without a teacher extra
        // makes onCreate throw.
        teacher = (Teacher) getIntent().getSerializableExtra("teacher");
        String ld = getIntent().getStringExtra("ld");
        String js = getIntent().getStringExtra("js");
        initViews();
    }
}

/*
 * Lists schools with a name, a logo and a select button. Pressing select makes that school the
 * app's current one and adds it to a JSON list of chosen schools kept in preferences. It then
 * stores the school's string form and sends message 2 to the supplied handler. The list goes to
 * the base adapter, which supplies the row count, and is also kept here for binding.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;
import app.util.PrefsHelper;

import app.image.ImageLoader;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.School;

public class SchoolSelectAdapter extends BaseListAdapter {
    MyApplication app;
    Handler handler;
    List<School> schools;
    List<School> selectedSchools;
    private Context mContext;

    public SchoolSelectAdapter(final Context context, final List<School> schools, final Handler mhandler) {
        // The same list reaches BaseListAdapter for getCount; if it is null the base counts zero
        // rows, so getView never reads the null field here.
        super(context, schools);
        mContext = context;
        this.handler = mhandler;
        this.schools = schools;
        app = (MyApplication) context.getApplicationContext();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_school_select, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_school_name);
            viewHolder.logoView = (ImageView) view.findViewById(R.id.iv_school);
            viewHolder.selectButton = (Button) view.findViewById(R.id.btn_select_school);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(schools.get(i).getSchool_name());
        // The logo address is the configured prefix plus the school id and ".png". The id goes to
        // the loader twice, along with a default bitmap decoded on each bind.
        String path = AppConfig.address(mContext.getString(R.string.school_logo_url_prefix)) + schools.get(i).getSchool_id() +
                ".png";
        try {
            ImageLoader.getInstance().display(mContext, viewHolder.logoView,
                    schools.get(i).getSchool_id(), schools.get(i).getSchool_id(), path,
                    BitmapFactory.decodeResource(mContext.getResources(), R.drawable.school_logo_default));
        } catch (Exception e) {
            // Any loader exception is printed, and the row keeps whatever the logo view showed.
            e.printStackTrace();
        }
        // Attached on every bind, replacing the previous listener, so a recycled button acts on
        // the position it now shows.
        viewHolder.selectButton.setOnClickListener(view2 -> {
            app.setSchool(schools.get(i));
            String schoolJson = (String) PrefsHelper.get("XZD_SCHOOL_LIST", "");
            Gson jsonHolder = new Gson();
            // With no stored list yet, a new one is started with just this school.
            if (schoolJson.isEmpty()) {
                selectedSchools = new ArrayList<>();
                selectedSchools.add(schools.get(i));
                PrefsHelper.put("XZD_SCHOOL_LIST", jsonHolder.toJson(selectedSchools,
                        new TypeToken<List<School>>() {
                        }.getType()));
            } else {
                selectedSchools = jsonHolder.fromJson(schoolJson, new TypeToken<List<School>>() {
                }.getType());
                // isExist stays true only when no stored school shares this id, so a school is
                // appended and saved at most once. If it is already present, the stored list is
                // left as it is.
                boolean isExist = true;
                for (int j = 0; j < selectedSchools.size(); j++) {
                    if (selectedSchools.get(j).getSchool_id().equals(schools.get(i).getSchool_id
                            ())) {
                        isExist = false;
                    }
                }
                if (isExist) {
                    selectedSchools.add(schools.get(i));
                    PrefsHelper.put("XZD_SCHOOL_LIST", jsonHolder.toJson(selectedSchools,
                            new TypeToken<List<School>>() {
                            }.getType()));
                }
            }
            // Stored whether or not the list changed.
            PrefsHelper.put("school", schools.get(i).toString());
            Message msg = new Message();
            // The handler's owner decides what message 2 does; a null handler throws here.
            msg.what = 2;
            handler.sendMessage(msg);
        });
        return view;
    }


    static class ViewHolder {
        @ViewInject(R.id.tv_school_name)
        TextView nameView;
        @ViewInject(R.id.iv_school)
        ImageView logoView;
        @ViewInject(R.id.btn_select_school)
        Button selectButton;
    }
}

/*
 * Lists app modules with a name, a summary (or a fixed placeholder when it is empty) and a logo.
 * Modules of type "web" load their logo from the module_logo value through Universal Image Loader
 * with the application's display options. Any other type takes a local drawable from DrawableUtil,
 * chosen by status. The constructor is package-private.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.util.DrawableUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Mouble;

public class ModuleListAdapter extends BaseAdapter {
    private Context context;
    private List<Mouble> modules;
    MyApplication app;

    ModuleListAdapter(Context context, List<Mouble> modules) {
        this.context = context;
        this.modules = modules;
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Mouble module = modules.get(position);

        ModuleViewHolder holder;
        if (convertView == null) {
            holder = new ModuleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_module2, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
            holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            TextView itemText = (TextView) convertView.findViewById(R.id.item_text_view);
            convertView.setTag(holder);
        } else
            holder = (ModuleViewHolder) convertView.getTag();

        holder.nameView.setText(module.getModule_name());
        holder.summaryView.setText(TextUtils.isEmpty(module.getSummary()) ? "此功能暂无介绍" : module.getSummary());
        holder.logoView.setTag(module.getModule_logo());
        // getModule_type must be non-null, since equals is called on it.
        if (module.getModule_type().equals("web")) {
            // displayImage needs an initialized ImageLoader, so init runs before each use with a
            // default configuration built from the context. On a loader that is already
            // initialized, the library keeps its existing configuration.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(module.getModule_logo(), holder.logoView, app.displayOptions);
        } else {
            int status = module.getStatus();
            // Status 1 selects getPicture and any other status selects getPictures; either value
            // goes to DrawableUtil.getDrawable.
            holder.logoView.setImageDrawable(DrawableUtil.getDrawable(status == 1 ? module.getPicture() : module.getPictures()));
        }

        return convertView;
    }

    /**
     * Holds the three views found once at inflation, so later binds skip findViewById.
     */
    static class ModuleViewHolder {
        ImageView logoView;
        TextView nameView, summaryView;
    }
}

/*
 * Binds Mouble entries to cells with an icon and a name. Names longer than five characters get a
 * smaller text size. Non-web modules show a drawable built from their picture value, or no icon
 * when status is 2. Web modules load their logo through Universal Image Loader with the
 * application's display options. Each icon view is tagged with the module it shows.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import app.util.DrawableUtil;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Mouble;

public class ModuleAdapter extends BaseAdapter {
    MyApplication app;

    private Context context;

    private List<Mouble> modules;

    /**
     * The application context must be a MyApplication, because the cast supplies the
     * displayOptions used for web icons.
     */
    ModuleAdapter(Context context, List<Mouble> items) {

        this.context = context;

        this.modules = items;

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

        if (convertView == null) {

            ViewHolder holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_linear_module, null);

            // name textView
            holder.nameView = (TextView) convertView.findViewById(R.id.title_tv);
            // icon imageView
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);

            TextView badgeView = (TextView) convertView.findViewById(R.id.badge_view);

            // Only freshly inflated rows store a holder; recycled rows reuse the one already in
            // their tag.
            convertView.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // see the name is long not
        holder.nameView.setText(module.getModule_name());
        // For example, a six-character name gets size 11 and a five-character name gets 13. Both
        // branches set a size, so recycled cells never keep the previous one.
        if (module.getModule_name().length() > 5) {
            holder.nameView.setTextSize(11);
        } else {
            holder.nameView.setTextSize(13);
        }

        //see the type of module
        if (!module.getModule_type().equals("web")) {
            if (module.getStatus() == 2) {
                // Clearing the drawable stops a recycled cell from still showing another module's
                // icon.
                holder.iconView.setImageDrawable(null);
            } else {
                holder.iconView.setImageDrawable(DrawableUtil.getDrawable(module.getPicture()));
            }
        }
//		see the type is "web"
        else {
            // The singleton is initialised with a default configuration before each display call,
            // because Universal Image Loader requires initialisation before displayImage.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(module.getModule_logo(), holder.iconView, app.displayOptions);
        }

        // Code that holds the icon view can read from this tag which Mouble the icon shows.
        holder.iconView.setTag(module);

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}

/*
 * Shows one card per school, with a logo, a name and two action buttons. The logo is loaded
 * through ImageLoader from a URL built from the configured image prefix, the school id and ".png",
 * with a loading bitmap shown meanwhile. Both buttons use the adapter as their click listener; it
 * reads the position from the button's tag and passes the button and position to the registered
 * listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.image.ImageLoader;
import app.util.AppConfig;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.School;

public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolViewHolder> implements View.OnClickListener {

    Context context;
    List<School> schools;

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    private OnItemClickListener listener;

    public SchoolAdapter(Context context, List<School> schools) {
        this.context = context;
        this.schools = schools;
        MyApplication application = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getItemCount() {
        // schools must be non-null, since size is called without a guard.
        return schools.size();
    }

    @Override
    public SchoolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(), R.layout.school_card, null);
        return new SchoolViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SchoolViewHolder holder, final int pos) {
        try {
            // Example: with school id 12, the path is the configured prefix followed by "12.png".
            // The same path is passed twice, and the school id is passed as the loader key.
            String path = AppConfig.address(context.getString(R.string.image_prefix)) + schools.get(pos).getSchool_id() + ".png";
            ImageLoader.getInstance().display(context, holder.logoView, schools.get(pos).getSchool_id(),
                    path, path, BitmapFactory.decodeResource(context.getResources(), R.mipmap.loading_img));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.nameView.setText(schools.get(pos).getSchool_name());
        // The clicked button itself is handed to the listener, so the listener tells the first and
        // second actions apart by the view, while both carry the same position.
        holder.firstButton.setOnClickListener(this);
        holder.secondButton.setOnClickListener(this);
        // Tags are reset on every bind so recycled cards report their current position.
        holder.firstButton.setTag(pos);
        holder.secondButton.setTag(pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, button taps do nothing.
        if (listener != null) {
            int position = (Integer) view.getTag();
            listener.onItemClick(view, position);
        }
    }

    public static class SchoolViewHolder extends RecyclerView.ViewHolder {

        ImageView logoView;
        TextView nameView;
        TextView firstButton;
        TextView secondButton;

        public SchoolViewHolder(View view) {
            super(view);
            logoView = view.findViewById(R.id.school_logo_image_view);
            nameView = view.findViewById(R.id.school_name_text_view);
            firstButton = view.findViewById(R.id.first_action_text_view);
            secondButton = view.findViewById(R.id.second_action_text_view);
        }
    }
}

/*
 * Shows third-party login platforms as rows with an icon and a name. Icons load through the shared
 * ImageLoader, keyed by the current school id, the platform and the icon value. A bundled loading
 * bitmap serves as the placeholder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ThreeLogin;

public class ThreePartyLoginAdapter extends BaseAdapter {

	Context context;
	MyApplication app;
	List<ThreeLogin> threeLogins;

	public ThreePartyLoginAdapter(Context context,List<ThreeLogin> threeLogins) {
		this.context=context;
		this.threeLogins=threeLogins;
		// The application object is cast once here; if the context's application is not
		// MyApplication, construction fails with ClassCastException.
		this.app=(MyApplication)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return threeLogins.size();
	}

	@Override
	public Object getItem(int position) {
		return threeLogins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlatformViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.three_party_login,null);
			viewHolder=new PlatformViewHolder();
			viewHolder.iconView= convertView.findViewById(R.id.three_party_logo);
			viewHolder.nameView= convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(PlatformViewHolder)convertView.getTag();
		}
		// getSchoolOrRedirect is called on every bind, and the placeholder bitmap is decoded from
		// resources on each call as well.
		ImageLoader.getInstance().display(context, viewHolder.iconView,
				app.getSchoolOrRedirect().getSchool_id(),
				threeLogins.get(position).getPlatform(),
				threeLogins.get(position).getIcon(),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_defualt));
		// The name is set on every bind, so a recycled row never keeps another platform's label.
		viewHolder.nameView.setText(threeLogins.get(position).getName());
		return convertView;
	}

	class PlatformViewHolder{
		ImageView iconView;
		TextView nameView;
	}
}

/*
 * Lists evaluation records, each showing a Chinese month-day date, a label followed by the score,
 * and up to three thumbnails from its comma-separated attachment list. Thumbnails load through
 * ImageLoader under the current school's id, with a default photo as placeholder. Tapping one
 * opens a full-screen preview of all of the record's images, starting at that thumbnail.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.DateUtils;
import app.image.ImageLoader;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Utils.File.PhotoItem;
import xzd.xiaozhida.com.Utils.image.NewPreviewPictureAct;
import xzd.xiaozhida.com.Utils.image.PreviewPictureAct;
import xzd.xiaozhida.com.bean.ClassDetails;

public class EvaluationAdapter extends BaseAdapter {
	Context context;
	List<ClassDetails> details;

	MyApplication app;

	public EvaluationAdapter(Context context,
			List<ClassDetails> details) {
		super();
		this.context = context;
		this.details = details;

		// Held so every bind can read the school id that keys the image cache.
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "SetTextI18n" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EvaluationHolder holder;
		if (convertView == null) {
			holder = new EvaluationHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.e_evaluation_ll_ele, null);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.scoreText = (TextView) convertView.findViewById(R.id.evaluation_score);
			LinearLayout imageLl = (LinearLayout) convertView.findViewById(R.id.evaluation_image);
			holder.image1 = (ImageView) convertView.findViewById(R.id.evaluation_image_1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.evaluation_image_2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.evaluation_image_3);
			convertView.setTag(holder);
		} else {
			holder = (EvaluationHolder) convertView.getTag();
		}
		holder.dateText.setText(DateUtils.formatChineseMonthDay(details.get(position).getEva_date()));
		// The display name and score are concatenated with no separator.
		holder.scoreText.setText(details.get(position).getDspName() + details.get(position).getScore());

		List<PhotoItem> imageItems = new ArrayList<>();
		// An empty attachment string gives no images; otherwise each comma-separated key becomes
		// one PhotoItem. String.split drops trailing empty pieces, so "a,b," yields two.
		if (details.get(position).getAttachment().length() > 0) {
			String[] uris = details.get(position).getAttachment().split(",");
			for (String uri : uris) {
				PhotoItem photoItem = new PhotoItem();
				photoItem.setCacheKey(uri);
				imageItems.add(photoItem);
			}
		}

		// Each slot is explicitly shown or hidden on every bind because a recycled row may still
		// show the previous record's images. Example: three keys show all slots, while one key
		// shows image1 and hides image2 and image3. Keys beyond the third get no thumbnail but are
		// still passed to the preview.
		if (imageItems.size() >= 1) {
			holder.image1.setVisibility(View.VISIBLE);
			// BitmapFactory decodes the placeholder resource anew for each visible slot on each
			// bind.
			ImageLoader.getInstance().displayCached(context, holder.image1, app.getSchoolOrRedirect().getSchool_id(), imageItems.get(0).getCacheKey(), BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo));
			// The first thumbnail opens NewPreviewPictureAct, while the second and third open
			// PreviewPictureAct.
			holder.image1.setOnClickListener(v -> openNewPreview(imageItems, v));
		} else {
			holder.image1.setVisibility(View.GONE);
		}
		if (imageItems.size() >= 2) {
			holder.image2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayCached(context, holder.image2, app.getSchoolOrRedirect().getSchool_id(), imageItems.get(1).getCacheKey(), BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo));
			holder.image2.setOnClickListener(v -> openPreview(imageItems, v));
		} else {
			holder.image2.setVisibility(View.GONE);
		}
		if (imageItems.size() >= 3) {
			holder.image3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayCached(context, holder.image3, app.getSchoolOrRedirect().getSchool_id(), imageItems.get(2).getCacheKey(), BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo));
			holder.image3.setOnClickListener(v -> openPreviewThird(imageItems, v));
		} else {
			holder.image3.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter; it is cached in the row's tag.
	 */
	static class EvaluationHolder {
		TextView dateText;
		TextView scoreText;
		ImageView image1;
		ImageView image2;
		ImageView image3;
	}

	private void openNewPreview(List<PhotoItem> imageItems, View v) {
		Intent intent = new Intent(context, NewPreviewPictureAct.class);
		// The list is cast to Serializable and sent together with the index of the tapped image.
		intent.putExtra("imageitem", (Serializable) imageItems);
		intent.putExtra("image_index", 0);
		context.startActivity(intent);
	}

	private void openPreview(List<PhotoItem> imageItems, View v) {
		Intent intent = new Intent(context, PreviewPictureAct.class);
		intent.putExtra("imageitem", (Serializable) imageItems);
		intent.putExtra("image_index", 1);
		context.startActivity(intent);
	}

	private void openPreviewThird(List<PhotoItem> imageItems, View v) {
		Intent intent = new Intent(context, PreviewPictureAct.class);
		intent.putExtra("imageitem", (Serializable) imageItems);
		intent.putExtra("image_index", 2);
		context.startActivity(intent);
	}

}

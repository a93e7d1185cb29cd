/*
 * Shows a grid of PhotoItems where titled items are action tiles and untitled items are pictures
 * with a delete button. Picture paths are reference-counted in FileCacheManager: retained maps a
 * position to the path retained for it. releaseRetained drops that count when the position changes
 * path or becomes a titled tile. Remote paths load through ImageLoader and local ones through
 * FileCacheManager with an async callback. Delete taps post what = 0 with the position to the
 * Handler.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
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
import xzd.xiaozhida.com.Utils.File.FileCacheManager;
import xzd.xiaozhida.com.Utils.File.PhotoItem;

public class FileListAdapter extends BaseAdapter {
	Context context;
	List<PhotoItem> files;
	Handler handler;

	MyApplication app;

	private final SparseArray<String> retained = new SparseArray<>();
	
	public FileListAdapter(Context context, List<PhotoItem> files, Handler handler) {
		super();
		this.context = context;
		this.files = files;
		this.handler = handler;

		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so no recycled view is reused.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.portrait_edit_ele, null);
		ImageView pic = (ImageView) convertView.findViewById(R.id.p_pic);
		ImageView delete = (ImageView) convertView
				.findViewById(R.id.file_gridimage_delete);
		TextView text = (TextView) convertView.findViewById(R.id.file_text);

		if (!TextUtils.isEmpty(files.get(position).getTitle()))

		{
			text.setText(files.get(position).getTitle());
			// A position that now holds a titled tile gives back any path it had retained.
			releaseRetained(position);
			text.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			// A title equal to this literal gets the pressed camera drawable, and any other title
			// gets the released one.
			if (files.get(position).getTitle().equals("打开相机"))
				pic.setBackgroundResource(R.drawable.camera_media_button_down);
			else
				pic.setBackgroundResource(R.drawable.camera_media_button_up);
		}

		else {
			text.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			String picstr = files.get(position).path;

			if(pic.getTag()!=null) {
				String path = (String) pic.getTag();
				FileCacheManager.getInstance().release(path);
			}

			// Retains only when this position's path has changed, so rebinding the same row does
			// not add counts. Binding a.jpg at position 2 twice retains it once; binding b.jpg
			// there later releases a.jpg and retains b.jpg.
			if (!TextUtils.equals(picstr, retained.get(position))) {
				releaseRetained(position);
				FileCacheManager.getInstance().retain(picstr );
				retained.put(position, picstr);
			}
			pic.setTag(picstr);
			// Paths starting with http use the path as both cache key and address.
			if (files.get(position).getPath().startsWith("http") ) {
				ImageLoader.getInstance().display(context, pic, app.getSchoolOrRedirect().getSchool_id(), files.get(position).getPath(), files.get(position).getPath(), BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo));
			}
			else {
				try {
					// A non-null return is shown at once; otherwise the placeholder background is
					// set and the callback fills the image when the bitmap arrives.
					Bitmap bitmap = FileCacheManager.getInstance().loadBitmap(files.get(position).path, 0, 0, (bm, cacheKey, tag) -> applyBitmap(pic, bm, cacheKey, tag), files.get(position).path);
					if (bitmap != null) {
						pic.setImageBitmap(bitmap);
					} else {
						pic.setBackgroundResource(R.drawable.default_photo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			delete.setOnClickListener(v -> sendPosition(position, v));
		}
		return convertView;
	}

	private static void applyBitmap(ImageView iv, Bitmap bm, String cacheKey, Object[] tag) {
		// A failed load leaves the placeholder in place.
		if (bm == null) {
			return;
		}

		iv.setImageBitmap( bm);
	}

	private void releaseRetained(int position) {
		String prev = retained.get(position);
		if (prev != null) {
			FileCacheManager.getInstance().release(prev);
			retained.remove(position);
		}
	}

	private void sendPosition(int position, View v) {
		Message message = new Message();
		message.what = 0;
		message.obj = position;
		handler.sendMessage(message);
	}
}

/*
 * Shows FileInfo entries as rows with an icon, a name and a check mark. A row whose directory flag
 * is "0" gets the file icon, a gray name and a hidden check mark. Any other flag gets the folder
 * icon, a red name and a visible check mark. The check image follows the select flag the same way,
 * with "0" meaning unselected.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.FileInfo;

public class FileAdapter extends BaseAdapter {
	Context context;
	private ArrayList<FileInfo> files;
	/**
	 * Public static list filled once when the class loads; it is mutable and shared by every user
	 * of the class.
	 */
	public static ArrayList<String> documentExtensions = new ArrayList<>();
	static {
		documentExtensions.add(".ppt");
		documentExtensions.add(".pptx");
		documentExtensions.add(".doc");
		documentExtensions.add(".docx");
		documentExtensions.add(".txt");
		documentExtensions.add(".pdf");
		documentExtensions.add(".xls");
		documentExtensions.add(".xlsx");
	}

	public FileAdapter(Context context,ArrayList<FileInfo> files){
		this.context=context;
		this.files=files;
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

	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileViewHolder fileViewHolder;
		if(convertView==null){
			fileViewHolder = new FileViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.fileinfo_item,null);
			fileViewHolder.iconView=convertView.findViewById(R.id.file_icon);
			fileViewHolder.nameView=convertView.findViewById(R.id.name);
			fileViewHolder.checkView=convertView.findViewById(R.id.check);
			convertView.setTag(fileViewHolder);
		}else{
			fileViewHolder=(FileViewHolder)convertView.getTag();
		}

		FileInfo fileInfo=files.get(position);
		fileViewHolder.nameView.setText(fileInfo.getFile_name());
		// The directory flag must be non-null here, since equals is called on it; every value
		// other than "0" is treated as a directory.
		if(fileInfo.getIsDirectory().equals("0")){
			fileViewHolder.iconView.setImageResource(R.drawable.file_icon);
			fileViewHolder.nameView.setTextColor(Color.GRAY);
			fileViewHolder.checkView.setVisibility(View.INVISIBLE);
		}else{
			fileViewHolder.iconView.setImageResource(R.drawable.folder_icon);
			fileViewHolder.nameView.setTextColor(Color.RED);
			fileViewHolder.checkView.setVisibility(View.VISIBLE);
		}
			// The check image is set for every row, including file rows whose check view is
			// hidden, so a recycled row never keeps a stale selection image.
			if (fileInfo.getSelect().equals("0")){
				fileViewHolder.checkView.setImageResource(R.drawable.mutiselect_normal);
			}else{
				fileViewHolder.checkView.setImageResource(R.drawable.mutiselect_selected);
			}
		return convertView;
	}

	class FileViewHolder {
		ImageView iconView, checkView;
		TextView nameView;
	}
}

/*
 * Binds a list of ContactPerson to list rows: avatar, name with department, a checked-state icon
 * except in mode "2", and a letter header on the first row of each initial. It keeps the caller's
 * list by reference, so changes to that list appear after notifyDataSetChanged.
 * getPositionForLetter lets a side bar map a letter to a row.
 */
package app.contacts;

import android.annotation.SuppressLint;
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

import app.util.ApiRequests;

import net.sourceforge.pinyin4j.PinyinHelper;

import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;

public class ContactAdapter extends BaseAdapter {
	 Context context;
	 List<ContactPerson> contacts;
	 String mode; //模式："2"时不显示选中状态
	 private MyApplication app;

	 public ContactAdapter(Context context,List<ContactPerson> contacts,String mode){
		this.context=context;
		this.contacts=contacts;
		this.mode=mode;
		app = (MyApplication) context.getApplicationContext();
	}

	//取首字的大写拼音首字母，非字母返回"#"
	public String getPinyinInitial(String hanyu){
		// Same rule as CheckableContactListFragment.getPinyinInitial; the headers here and the
		// fragment's sort and index letters line up only while both copies give the same letter.
		int ch = hanyu.charAt(0);

		String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray((char)ch);

		char start = (char) ch;
		if(pinyinArray==null){
			if(ch>=97&&ch<=122) {
				ch = ch-32;
				start = (char) ch;
			}

			if (ch>=65&&ch<=90){
			return String.valueOf(start);
			}else{
				return "#";
			}
		}else{
			start = (char) (pinyinArray[0].charAt(0) - 32);
		}
		return String.valueOf(start);
	}

	/**
	 * Returns index + 1 of the first row whose initial equals letter, 0 for '!' (33), and -1 when
	 * none matches; for rows "A","B","B" and 'B' the scan stops at index 1 and returns 2. The scan
	 * is linear in the row count.
	 */
	public int getPositionForLetter(int letter){
		if(letter==33){
			return 0;
		}
		for(int i=0;i<getCount();i++){
			char cl = getPinyinInitial(contacts.get(i).getName()).toUpperCase().charAt(0);
			if(cl==letter){
				return ++i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int arg0) {
		return contacts.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id.
		return arg0;
	}
	@Override
	@SuppressLint({"InflateParams", "SetTextI18n"})
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Rows are recycled: a holder built for a new row is reused on later calls, so every view
		// below is set on each call.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
			holder.nameView=convertView.findViewById(R.id.name);
			holder.letterView=convertView.findViewById(R.id.letter);
			holder.statusView=convertView.findViewById(R.id.localEdition);
			holder.avatarView=convertView.findViewById(R.id.avatar);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}

		String url=ApiRequests.teacherPhotoUrl(contacts.get(arg0).getId(),app);

		// The placeholder bitmap is decoded from resources on every bind.
		ImageLoader.getInstance().display(context, holder.avatarView, app.getSchoolOrRedirect().getSchool_id(), contacts.get(arg0).getId(), url, BitmapFactory.decodeResource(context.getResources(),R.mipmap.teahcer_icon_default));

		holder.nameView.setText(contacts.get(arg0).getName()+"  "+contacts.get(arg0).getDepartment());

        if (mode.equals("2")){
			holder.statusView.setVisibility(View.GONE);
		}else{
			holder.statusView.setVisibility(View.VISIBLE);

			// "0" gets one icon and any other value gets the other.
			if (contacts.get(arg0).getChecked().equals("0")){
				holder.statusView.setBackgroundResource(R.mipmap.ic_path_43);
			}else{
				holder.statusView.setBackgroundResource(R.mipmap.ic_path_43_3x);
			}
		}

		// The header appears only where the initial differs from the previous row's, which assumes
		// rows sorted by initial; VISIBLE is set explicitly because a recycled row may have had it
		// GONE.
		if(arg0!=0){
			String s1 = getPinyinInitial(contacts.get(arg0-1).getName());
			String s2 = getPinyinInitial(contacts.get(arg0).getName());
			if(s2.equals(s1)){
				holder.letterView.setVisibility(View.GONE);
			}else{
				holder.letterView.setVisibility(View.VISIBLE);
				holder.letterView.setText(getPinyinInitial(contacts.get(arg0).getName()));
			}
		}else{
			holder.letterView.setVisibility(View.VISIBLE);
			holder.letterView.setText(getPinyinInitial(contacts.get(arg0).getName()));
		}
		return convertView;
	}

	static class ViewHolder{
		 TextView nameView;
		 TextView letterView;
		 TextView statusView;
		 ImageView avatarView;
	}
}

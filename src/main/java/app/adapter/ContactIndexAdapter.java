/*
 * Lists contacts as "name(office)" rows with an avatar and an alphabetical index header, and maps
 * index letters back to list positions. getIndexLetter derives one uppercase letter or '#' per
 * name. getView uses that letter to show a header only where it changes from the previous row, and
 * getPositionForLetter scans with the same letter to find where a letter's block starts. Headers
 * group correctly only when the contacts list is already sorted by that letter.
 */
package app.adapter;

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

import app.contacts.ContactPerson;

/**
 * 通讯录适配器
 */

public class ContactIndexAdapter extends BaseAdapter{
    List<ContactPerson> contacts;
    Context context;
    private MyApplication app;
    public ContactIndexAdapter(Context _context,List<ContactPerson> _contacts) {
        super();
        this.contacts = _contacts;
        this.context = _context;
        // The application context, cast to MyApplication, supplies the avatar URL inputs and the
        // school id passed to ImageLoader.
        app = (MyApplication) _context.getApplicationContext();
    }

    //提取英文的首字母，非英文字母用#代替。
    public String getIndexLetter(String str){
        // Only the first character counts; an empty name throws StringIndexOutOfBoundsException.
        char first = str.charAt(0);//提取首字母
        //如果是汉字
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(first);
        // pinyin4j returns null for a character with no Hanyu reading. For a Chinese character,
        // the first reading is used even when the character has several, and that reading's
        // lowercase first letter minus 32 gives the uppercase ASCII letter. Otherwise 'b' becomes
        // 'B', 'Q' stays 'Q', and '3' or '@' becomes '#'.
        if (pinyinArray != null) {
            //asc码-32
            first = (char) (pinyinArray[0].charAt(0) - 32);
        } else {
            //如果是小写字母
            if (first >= 'a' && first <= 'z') {
                //asc码-32
                first = (char) (first - 32);
            }
            //如果不是英文字母
            if (first < 'A' || first > 'Z') {
                //用“#”替代
                first = '#';
            }
        }
        return String.valueOf(first);
    }

    //根据拼音首字母获取第一次出现该首字母的位置
    public int getPositionForLetter(int letter) {
        char ch;
        // '!' maps straight to position 0 without scanning.
        if(letter == '!'){
            return 0;
        }
        // Re-derives every contact's letter on each call, so a lookup costs one pinyin conversion
        // per contact until a match. The result is the index plus one: for names Bob and Cat with
        // letter 'C', the match is at i = 1 and 2 is returned. -1 means no contact starts with
        // that letter.
        for (int i = 0; i < getCount(); i++) {
            ch = getIndexLetter(contacts.get(i).getName()).toUpperCase().charAt(0);
            if(ch == letter){
                return i+1;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        if(convertView == null){
            holder = new ContactHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.contact_name);
            holder.indexView = (TextView)convertView.findViewById(R.id.index);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.contact_avatar);
            convertView.setTag(holder);
        }else {
            holder = (ContactHolder) convertView.getTag();
        }
        // 获取头像URL
        String avatar_url = ApiRequests.teacherPhotoUrl(contacts.get(position).getId(), app);
        // 使用ImageLoader设置头像
        ImageLoader.getInstance().display(context, holder.avatarView,
                app.getSchoolOrRedirect().getSchool_id(), contacts.get(position).getId(), avatar_url,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar));
        holder.nameView.setText(contacts.get(position).getName()+"("+contacts.get(position).getOffice()+")");
        //首字母与上一项相同时隐藏索引
        if(position != 0){
            // Compares with the previous row's letter: for Bob followed by Bill, both give 'B', so
            // Bill's header is hidden. Both branches set visibility because the row view may be
            // recycled from one in the other state.
            String previewLetter = getIndexLetter(contacts.get(position-1).getName());
            String nowLetter = getIndexLetter(contacts.get(position).getName());
            if(nowLetter.equals(previewLetter)){
                holder.indexView.setVisibility(View.GONE);
            }else {
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText(getIndexLetter(contacts.get(position).getName()));
            }
        }else {
            // The first row has no predecessor, so it always shows its header.
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText(getIndexLetter(contacts.get(position).getName()));
        }
        return convertView;
    }
    /**
     * Caches row views so recycled rows skip findViewById.
     */
    static class ContactHolder{
        TextView nameView;
        TextView indexView;
        ImageView avatarView;
    }

}

/*
 * Shows a searchable contact list. onCreateView drops duplicate ids from the source list, sorts
 * the rest by the section letter getSectionLetter derives from each name's first character, and
 * collects the distinct letters for the sidebar. Each search-box edit rebuilds the displayed list
 * from source and, for non-empty text, narrows it with filterContacts; the list is changed in
 * place and the adapter is then notified. A floating TextView added through the WindowManager lets
 * the sidebar show the touched letter and is removed when the view or fragment is destroyed.
 * Tapping a row sends that contact to the Handler.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;

@SuppressLint("ValidFragment")
public class ContactListFragment extends Fragment {

    ListView listView;
    SideBar sideBar;
    private WindowManager windowManager;
    private TextView letterOverlay;
    List<ContactPerson> source;
    /**
     * The same object is handed to ContactAdapter; after that it is only cleared and refilled,
     * never reassigned.
     */
    List<ContactPerson> displayed = new ArrayList<>();
    ContactAdapter adapter;
    EditText searchBox;
    private TextView clearView;
    /**
     * Static, so every instance shares it; onCreateView clears it before rebuilding the distinct
     * letters.
     */
    static List<String> letters = new ArrayList<>();
    Handler handler;
    /**
     * The source list is kept by reference and reread on every search edit, so later changes to it
     * show up on the next edit.
     */
    public ContactListFragment(List<ContactPerson> list, Handler handler)
    {
            source = list;
            this.handler = handler;
    }
    /**
     * Orders by section letter only: equal letters compare as 0, '@' goes first, '#' goes last,
     * other letters alphabetically. Without the '#' branch, '#' (code 35) would sort before 'A'
     * (65). Collections.sort is stable, so contacts sharing a letter keep their incoming order,
     * which after removeDuplicates is ascending id.
     */
    private void sortContacts(){
        Collections.sort(displayed, new Comparator<ContactPerson>() {
            @Override
            public int compare(ContactPerson o1, ContactPerson o2) {
                if(getSectionLetter(o1.getName()).equals(getSectionLetter(o2.getName()))){
                    return 0;
                }
                if(getSectionLetter(o1.getName()).equals("@") || getSectionLetter(o2.getName()).equals("#")){
                    return -1;
                }else if(getSectionLetter(o1.getName()).equals("#") || getSectionLetter(o2.getName()).equals("@")){
                    return 1;
                }else {
                    return getSectionLetter(o1.getName()).compareTo(getSectionLetter(o2.getName()));
                }
            }
        });
    }
    /**
     * A TreeSet ordered by getId keeps only the first contact seen for each id and returns them in
     * ascending id order; a null id throws NullPointerException.
     */
    private static ArrayList<ContactPerson> removeDuplicates(List<ContactPerson> list)
    {
        Set<ContactPerson> set = new TreeSet<>(new Comparator<ContactPerson>() {
            @Override
            public int compare(ContactPerson o1, ContactPerson o2) {
                return o1.getId().compareTo(o2.getId());
            }
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }
    /**
     * Reads the current displayed list, so the caller must refill it first; results keep its
     * order, and list.contains stops an item from being added twice.
     */
    private List<ContactPerson> filterContacts(String prefix){
        List<ContactPerson> list = new ArrayList<>();
        // Text starting with a digit, '/' or '+' matches a contact whose name or department
        // contains either the raw text or the text with '-' and whitespace removed, so '138-0'
        // also finds '1380'.
        if(prefix.matches("^([0-9]|[/+]).*")){
            String stripped = prefix.replaceAll("-|\\s","");
            for(ContactPerson item:displayed){
                // A contact is skipped only when its name and its department are each null or
                // contain neither form of the text.
                if((item.getName() == null || (!item.getName().contains(stripped) && !item.getName().contains(prefix))) &&
                        (item.getDepartment() == null || (!item.getDepartment().contains(stripped) && !item.getDepartment().contains(prefix)))){
                    continue;
                }
                if(!list.contains(item)) {
                    list.add(item);
                }
            }
        }else{
            for(ContactPerson item:displayed){
                if(item.getName() == null || getSectionLetter(item.getName()) == null) {
                    continue;
                }
                // Other text matches case-insensitively against the name, the department or the
                // name's section letter, so typing 'z' also lists every contact filed under 'Z'.
                boolean oriCheck = item.getName().toLowerCase(Locale.CHINESE).contains(prefix.toLowerCase(Locale.CHINESE));
                boolean depCheck = item.getDepartment() != null && item.getDepartment().toLowerCase(Locale.CHINESE).contains(prefix.toLowerCase(Locale.CHINESE));
                boolean enCheckSp = getSectionLetter(item.getName()).toLowerCase(Locale.CHINESE).replace(" ","").contains(prefix.toLowerCase(Locale.CHINESE));
                boolean enCheck = getSectionLetter(item.getName()).toLowerCase(Locale.CHINESE).contains(prefix.toLowerCase(Locale.CHINESE));
                if(oriCheck || enCheckSp || enCheck || depCheck){
                    if(!list.contains(item)) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_contact, null);
        listView = view.findViewById(R.id.list);
        // Cleared first because the static list may still hold letters from an earlier view.
        letters.clear();
        // With an empty source, displayed stays the empty initial list, and no adapter, row
        // listener or sidebar listener is set up below.
        if(source.size() > 0) {
            displayed = removeDuplicates(source);
            sortContacts();
            // One letter is collected per contact; the HashSet pass then keeps each letter once,
            // and the sort puts them in String order, where '#' comes before 'A'.
            for(int i=0;i<displayed.size();i++){
                letters.add(getSectionLetter(displayed.get(i).getName()));
            }
            Set<String> set = new HashSet<>(letters);
            letters.clear();
            letters.addAll(set);
            Collections.sort(letters);
        }
        searchBox = view.findViewById(R.id.search);
        clearView = view.findViewById(R.id.clear);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            // Every edit starts again from the full deduplicated, sorted source, so deleting
            // characters widens the results instead of filtering the list already narrowed.
            String key = searchBox.getText().toString();
            if(key.length() > 0){
                clearView.setVisibility(View.VISIBLE);
                displayed.clear();
                displayed.addAll(removeDuplicates(source));
                sortContacts();
                // filterContacts reads displayed, so its result is built in a separate list before
                // displayed is replaced.
                List<ContactPerson> filtered = filterContacts(key);
                displayed.clear();
                displayed.addAll(filtered);
            }else{
                displayed.clear();
                displayed.addAll(removeDuplicates(source));
                sortContacts();
                clearView.setVisibility(View.GONE);
            }
            // the adapter only exists when there were contacts to show
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            listView.setSelection(0);
            }
        });
        sideBar = view.findViewById(R.id.sideBar);
        sideBar.setList(letters);
        letterOverlay = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.dialog_letter, null);
        letterOverlay.setVisibility(View.INVISIBLE);
        letterOverlay.setBackgroundColor(getResources().getColor(R.color.bg_master));
        FragmentActivity activity = getActivity();
        // Throws NullPointerException when the fragment has no activity, since the window service
        // is obtained from it.
        Objects.requireNonNull(activity);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The overlay window can take neither focus nor touches, so it only shows the letter and
        // never blocks the list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        windowManager.addView(letterOverlay, lp);
        sideBar.setTextView(letterOverlay);
        sideBar.invalidate();
        // The sidebar listener below uses adapter, which is created only in this branch.
        if(displayed.size() > 0) {
            adapter = new ContactAdapter(getActivity(),displayed,"2");
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Message msg = new Message();
                    // The contact is read from displayed, so after a search it is the filtered row
                    // the user tapped.
                    msg.what = 0;
                    msg.obj = displayed.get(position);
                    handler.sendMessage(msg);
                }
            });
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
                @Override
                public void onLetterChanged(String s) {
                    // -1 means no row was found. An empty letter string never queries the adapter,
                    // and when no row matches, '#' still jumps to the top.
                    int position = -1;
                    if (s.length() > 0) {
                        position = adapter.getPositionForLetter(s.charAt(0));
                    }
                    if (position != -1) {
                        listView.setSelection(position - 1);
                    } else if (s.contains("#")) {
                        listView.setSelection(0);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // windowManager is set to null after removal so that onDestroy, which runs later, does not
        // remove the overlay a second time.
        if(windowManager!=null) {
            windowManager.removeViewImmediate(letterOverlay);
            windowManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(windowManager!=null) {
            windowManager.removeViewImmediate(letterOverlay);
        }
    }

    /**
     * 获取汉字首字母
     */
    public  String getSectionLetter(String chinese) {
        // Only the first character counts; an empty name throws StringIndexOutOfBoundsException
        // and a null name throws NullPointerException.
        char chars = chinese.charAt(0);
        String[] pys = PinyinHelper.toHanyuPinyinStringArray(chars);
        // pinyin4j returns null for characters that have no Hanyu reading, such as Latin letters
        // and digits. 'b' becomes 'B' by subtracting 32, 'Q' is kept, and anything else, for
        // example '7', becomes '#'.
        if(pys==null){
            if(chars>=97&&chars<=122){
            chars-=32;
            }
            if(chars>=65&&chars<=90){
            return chars + "";
            }
            return "#";
        }
        // Only the first reading is used; its leading lowercase letter minus 32 gives the capital,
        // so a reading such as 'zhang1' yields 'Z'.
        char sectionLetter = pys[0].charAt(0);
        sectionLetter -= 32;
        return sectionLetter + "";
    }
}

/*
 * Shows a checkable list of contacts, reduced to one entry per id and ordered by the uppercase
 * pinyin initial of each name, with a search box that filters it and a side bar of index letters
 * that scrolls it. shownContacts is the list the ContactAdapter draws, and each edit of the search
 * text rebuilds it in place from allContacts, sorts it, then filters it. A tap either opens a
 * contact dialog (mode "2") or flips the contact's checked flag and posts that contact to the
 * caller's handler. onCreateView adds a letter popup to the window manager and onDestroyView
 * removes it.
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

import app.dialog.TeacherContactDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement.SideBar;

@SuppressLint("ValidFragment")
public class CheckableContactListFragment extends Fragment {
     /**
      * Caller's list, kept by reference; every rebuild of shownContacts starts from it.
      */
     List<ContactPerson> allContacts;
     /**
      * After onCreateView this is the same list object the adapter receives, so later changes must
      * use clear and addAll rather than reassignment.
      */
     List<ContactPerson> shownContacts=new ArrayList<>();
     /**
      * Static, so every instance shares it. It is cleared, refilled, deduplicated and sorted in
      * onCreateView.
      */
     static List<String> indexLetters = new ArrayList<>();
     ListView listView;
     ContactAdapter adapter;
     SideBar sideBar;
     String mode; // 模式："2"时点击弹出联系人对话框，否则点击切换选中状态
     EditText searchBox;
     private TextView clearButton;
     /**
      * Caller's handler; each toggle in checkable mode posts a what=0 message whose obj is the
      * toggled contact.
      */
     Handler handler;
    /**
     * Kept so onDestroyView removes popupView from the same window manager it was added to.
     */
    private WindowManager popupWindowManager;
    private TextView popupView;

    /**
     * shownContacts is a separate list, but it holds the same ContactPerson objects as allContacts, so
     * checked changes show in both.
     */
    public CheckableContactListFragment(List<ContactPerson> allContacts, Handler handler, String mode) {
        this.allContacts=allContacts;
        this.handler=handler;
        this.mode=mode;
    }

    //取首字的大写拼音首字母，非字母返回"#"
    public String getPinyinInitial(String hanyu){
        // hanyu must be non-empty, because charAt(0) throws on an empty string; only the first
        // character decides the result.
        int ch = hanyu.charAt(0);

        // pinyin4j returns null for characters it has no reading for, such as ASCII letters,
        // digits and symbols, and lowercase readings otherwise.
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray((char)ch);

        char start = (char) ch;
        if(pinyinArray==null){
            // 'a'..'z' (97..122) is shifted by 32 to 'A'..'Z', so 'b' (98) becomes 'B' (66);
            // anything still outside 'A'..'Z' becomes "#".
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
            // First letter of the first reading, shifted from lowercase to uppercase; a reading
            // starting with 'z' gives 'Z'.
            start = (char) (pinyinArray[0].charAt(0) - 32);
        }
        return String.valueOf(start);
    }

    private void sortContacts() {
        // Orders only by initial: equal initials compare as 0, and since Collections.sort is
        // stable those contacts keep the id order distinctContacts gave them. "#" is placed after
        // every letter, so names starting with a digit or symbol end up at the bottom.
        Collections.sort(shownContacts, new Comparator<ContactPerson>() {

            @Override
            public int compare(ContactPerson s1, ContactPerson s2) {
                if(getPinyinInitial(s1.getName()).equals(getPinyinInitial(s2.getName()))){
                    return 0;
                }
                if(getPinyinInitial(s1.getName()).equals("@")||getPinyinInitial(s2.getName()).equals("#")){
                    return -1;
                }else if(getPinyinInitial(s1.getName()).equals("#")||getPinyinInitial(s2.getName()).equals("@")){
                    return 1;
                }else{
                    return getPinyinInitial(s1.getName()).compareTo(getPinyinInitial(s2.getName()));
                }
            }
        });
    }

    private static ArrayList<ContactPerson> distinctContacts(List<ContactPerson> students) {
        // Keyed by id alone: a contact whose id is already present is not added, so the first one
        // in the input wins, and the result comes out in ascending string order of id. Every id
        // must be non-null for compareTo.
        Set<ContactPerson> set = new TreeSet<>(new Comparator<ContactPerson>() {
            @Override
            public int compare(ContactPerson s1, ContactPerson s2) {
                return s1.getId().compareTo(s2.getId());
            }
        });
        set.addAll(students);
        return new ArrayList<>(set);
    }

    /**
     * Searches shownContacts, which the caller first rebuilds from allContacts and sorts.
     */
    private List<ContactPerson> searchContacts(String text){
        List<ContactPerson> cs=new ArrayList<>();
        // Text starting with a digit, '/' or '+' is treated as a number-like query: dashes and
        // whitespace are dropped, so "138 00" is also tried as "13800", and a name or department
        // containing either form matches.
        if(text.matches("^([0-9]|[/+]).*")){
            String text1=text.replaceAll("-|\\s","");

            for (ContactPerson c:shownContacts){
                if((c.getName()==null&&c.getDepartment()==null)){

                }else{
                    if((c.getName()!=null&&(c.getName().contains(text1)||c.getName().contains(text)))||(c.getDepartment()!=null&&(c.getDepartment().contains(text1)||c.getDepartment().contains(text)))){
                        // ContactPerson does not override equals, so this only skips the same object
                        // seen twice.
                        if(!cs.contains(c)){
                            cs.add(c);
                        }
                    }
                }
            }
        }else{
            for (ContactPerson c:shownContacts){
                // In this branch contacts with a null name are skipped, while the number branch
                // still accepts one that has only a department.
                if(c.getName()==null||getPinyinInitial(c.getName())==null){

                }else{
                    // Matches ignore case. The pinyin checks compare against a single-letter
                    // initial, so "z" matches a name whose first character reads "zhang", but a
                    // query of two or more letters can only match through name or department text.
                    boolean idMatch=(c.getName()).toLowerCase(Locale.CHINESE).contains(text.toLowerCase(Locale.CHINESE));
                    boolean departmentMatch=c.getDepartment()!=null&&(c.getDepartment()).toLowerCase(Locale.CHINESE).contains(text.toLowerCase(Locale.CHINESE));
                    boolean pinyinMatch1=getPinyinInitial(c.getName()).toLowerCase(Locale.CHINESE).replace(" ","").contains(text.toLowerCase(Locale.CHINESE));
                    boolean pinyinMatch2=getPinyinInitial(c.getName()).toLowerCase(Locale.CHINESE).contains(text.toLowerCase(Locale.CHINESE));
                    if(idMatch||pinyinMatch1||pinyinMatch2||departmentMatch){
                        if(!cs.contains(c)){
                            cs.add(c);
                        }
                    }
                }
            }
        }
        // Results keep the order of shownContacts, so the caller's sort carries over.
        return cs;
    }

    /**
     * Syncs checked state by id. The adapter is only created when there were contacts.
     */
    public void updateContact(ContactPerson contact2){
        // shownContacts holds one entry per id, so at most one entry changes; a contact currently
        // hidden by the search filter is not in shownContacts and is left as it is.
        for (int i = 0;i < shownContacts.size();i++){
            if (shownContacts.get(i).getId().equals(contact2.getId())){
                shownContacts.get(i).setChecked(contact2.getChecked());
            }
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_contact, null);
        try
        {
            listView=view.findViewById(R.id.listView);
            // indexLetters is static, so it is emptied before being refilled; with no contacts it
            // stays empty and the side bar gets an empty list.
            indexLetters.clear();
            if(allContacts.size()>0){
                // Replaces the field's initial empty list; the adapter created below shares this
                // exact list.
                shownContacts=distinctContacts(allContacts);
                sortContacts();
                for (int i=0;i<shownContacts.size();i++){
                    indexLetters.add(getPinyinInitial(shownContacts.get(i).getName()));
                }
                // Duplicates are removed through a HashSet, then the letters are sorted as
                // strings, where "#" (0x23) comes before "A", so the side bar lists "#" first even
                // though those contacts sit at the bottom of the list.
                HashSet<String> h = new HashSet<String>(indexLetters);
                indexLetters.clear();
                indexLetters.addAll(h);
                Collections.sort(indexLetters);
            }

            searchBox = view.findViewById(R.id.filterEdit);
            clearButton=view.findViewById(R.id.clearSearchTextButton);

            searchBox.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {

                    // Each edit starts over from allContacts, so deleting characters widens the
                    // result again.
                    String filterStr=searchBox.getText().toString();
                    if(filterStr.length()>0){
                        clearButton.setVisibility(View.VISIBLE);
                        // Emptied and refilled in place rather than replaced, because the adapter
                        // holds this same list object.
                        shownContacts.clear();
                        shownContacts.addAll(distinctContacts(allContacts));
                        sortContacts();
                        // searchContacts reads shownContacts, so the full sorted list must be in
                        // it before the call; the matches are copied out into cs before
                        // shownContacts is cleared.
                        List<ContactPerson> cs=searchContacts(filterStr);
                        shownContacts.clear();
                        shownContacts.addAll(cs);
                    }else{
                        shownContacts.clear();
                        shownContacts.addAll(distinctContacts(allContacts));
                        sortContacts();
                        clearButton.setVisibility(View.GONE);
                    }
                    // When the fragment was created with no contacts there is no adapter, and the
                    // list view stays empty.
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    listView.setSelection(0);
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText("") runs the watcher, which restores the full list and sets the
                    // button GONE; the next line then sets it INVISIBLE, which is the state it
                    // ends in.
                    searchBox.setText("");
                    clearButton.setVisibility(View.INVISIBLE);
                }
            });

            sideBar=view.findViewById(R.id.sideBar);

            sideBar.setList(indexLetters);

            // Floating label that the side bar fills with the touched letter.
            TextView selectMsgView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.dialog_position,null);
            selectMsgView.setVisibility(View.INVISIBLE);
            selectMsgView.setBackgroundColor(getResources().getColor(R.color.grayrr));

            // An application window sized to its text, neither focusable nor touchable, so it
            // never takes input from the list beneath it.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            // requireNonNull throws when there is no activity; the catch below then logs it and
            // the view is returned without the rest of the setup.
            WindowManager windowManager = (WindowManager)Objects.requireNonNull(getActivity()).getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(selectMsgView, lp);
            popupWindowManager=windowManager;
            popupView=selectMsgView;
            sideBar.setTextView(selectMsgView);
            sideBar.invalidate();

            // With no contacts the adapter stays null and setAdapter receives null.
            if(shownContacts.size()>0){
                adapter=new ContactAdapter(getActivity(),shownContacts,mode);
            }

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long arg3) {
                    if (mode.equals("2")) {
                        new TeacherContactDialog(getActivity(),shownContacts.get(pos).getDepartment(), shownContacts.get(pos).getName(),shownContacts.get(pos).getId(),"xytxl","").show();
                    }else{
                        // "0" becomes "1" and any other value becomes "0". adapter is non-null
                        // here because a row exists to tap.
                        shownContacts.get(pos).setChecked(shownContacts.get(pos).getChecked().equals("0")?"1":"0");
                        adapter.notifyDataSetChanged();

                        Message msg1 = new Message();
                        msg1.what = 0;
                        msg1.obj = shownContacts.get(pos);
                        // The message carries the contact object itself, not a copy, so the
                        // receiver sees later changes to it.
                        handler.sendMessage(msg1);
                    }
                }
            });

            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
                @Override
                public void onLetterChanged(String letter) {
                    int position ;
                    if(letter.length()>0&&adapter!=null){
                        // getPositionForLetter returns one more than the index of the first
                        // contact with that initial, or -1, so for a first "B" contact at index 3
                        // it returns 4 and the list scrolls to 3.
                        position=adapter.getPositionForLetter(letter.charAt(0));
                    }else{
                        position=-1;
                    }
                    if(position!=-1){
                        listView.setSelection(position-1);
                    }else if(letter.contains("#")){
                        listView.setSelection(0);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Any failure during setup is logged and the view is still returned, possibly without
            // the adapter or listeners set.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // popupView is null when setup failed before the popup was added; clearing it afterwards
        // keeps a second call from removing it twice.
        if(popupView!=null){
            popupWindowManager.removeView(popupView);
            popupView=null;
        }
        super.onDestroyView();
    }
}

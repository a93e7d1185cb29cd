/*
 * Groups the given ClassItems by subtitle into ContactGroups and shows them in an
 * ExpandableListView through GroupedContactAdapter, with every group expanded. Contacts picked in
 * the adapter arrive on messageHandler and are passed on to the handler given to the constructor.
 * Group order follows HashMap key order, not the order of the input list.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xzd.xiaozhida.com.R;

@SuppressLint("ValidFragment")
public class ClassListFragment extends Fragment {

    Handler handler;

    List<ClassItem> items;

    ExpandableListView expandableList;

    GroupedContactAdapter adapter;

    List<ContactGroup> groups = new ArrayList<>();

    Map<String, List<ClassItem>> classMap = new HashMap<>();

    /**
     * Both arguments are stored as given; items is read on each onCreateView, so later changes to
     * that list appear when the view is rebuilt.
     */
    public ClassListFragment(List<ClassItem> items, Handler handler) {
        this.items = items;
        this.handler = handler;
    }

    // Forwards contacts picked in the adapter (what 4) to the owner's handler as what 0
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case 4 :
                    ContactPerson c = (ContactPerson) message.obj;
                    // A new Message is built rather than resending the incoming one, which is
                    // still being dispatched by this handler.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = c;
                    handler.sendMessage(msg);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragement_contact, null);
        expandableList = view.findViewById(R.id.expandable_list);
        expandableList.setGroupIndicator(null);
        // Both collections are cleared first because onCreateView can run again for the same
        // fragment instance, and the groups would otherwise be duplicated.
        classMap.clear();
        groups.clear();
        for (ClassItem item : items) {
            // Example: items with subtitles A, B, A give two groups, A holding the first and third
            // items and B the second.
            List<ClassItem> temList = classMap.get(item.getSubtitle());
            if (temList == null) {
                temList = new ArrayList<>();
                classMap.put(item.getSubtitle(), temList);
            }
            temList.add(item);
        }
        for (String key : classMap.keySet()) {
            ContactGroup contactGroup = new ContactGroup();
            contactGroup.setName(key);
            contactGroup.setItems(classMap.get(key));
            groups.add(contactGroup);
        }
        adapter = new GroupedContactAdapter(getActivity(), groups, messageHandler,"0","0","0");
        expandableList.setAdapter(adapter);
        for (int index = 0; index < groups.size(); index++) {
            expandableList.expandGroup(index);
        }
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses it.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

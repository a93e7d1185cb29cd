/*
 * Groups class items by subtitle into expandable sections and keeps each student's checked flag in
 * step across every section. Its handler is handed to DepartmentExpandableAdapter; messages what 0
 * to 4 set or copy the flag on each student entry whose id matches, across all groups, and report
 * changed contacts to parentHandler as what=1, while what 5 and 6 are passed on as what 2 and 3.
 * onCreateView must run first, since it builds groups and creates the adapter that the
 * state-changing cases refresh.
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
import java.util.List;

import xzd.xiaozhida.com.R;

@SuppressLint("ValidFragment")
public class ExpandableContactFragment extends Fragment
{
	 List<ClassItem> departments;
	 /**
	  * Rebuilt by onCreateView, which clears it first so a recreated view does not duplicate
	  * sections.
	  */
	 List<ContactGroup> groups=new ArrayList<>();
	 DepartmentExpandableAdapter adapter;
	 ExpandableListView listView;
	 Handler parentHandler;
	 String mode;
	 public ExpandableContactFragment(List<ClassItem> departments,Handler parentHandler,String mode) {
		this.departments=departments;
		this.parentHandler=parentHandler;
		this.mode=mode;
	}
	 @SuppressLint("HandlerLeak")
	 Handler handler=new Handler(){

		 @Override
		 public void handleMessage(Message msg) {
			 // Matching by id rather than by object updates each copy of a person listed under
			 // more than one class item.
			 switch (msg.what){
				 case 0:
					 // what=0: every student of the class item is set to "1" and reported once,
					 // however many copies of that student exist.
					 ClassItem item= (ClassItem) msg.obj;
					 for(int l=0;l<item.getStudents().size();l++){
						 ContactPerson contact= item.getStudents().get(l);
                         contact.setChecked("1");
						 Message message=new Message();
						 message.what=1;
						 message.obj=contact;
						 parentHandler.sendMessage(message);
						 for (int i=0;i<groups.size();i++){
							 for (int k=0;k<groups.get(i).getItems().size();k++){
								 for (int j=0;j<groups.get(i).getItems().get(k).getStudents().size();j++){
									 if(contact.getId().equals(groups.get(i).getItems().get(k).getStudents().get(j).getId())){
										 groups.get(i).getItems().get(k).getStudents().get(j).setChecked("1");
									 }
								 }
							 }
						 }
					 }
					 adapter.notifyDataSetChanged();
					 break;
				 case 1:
					 // what=1: like what=0 but clears to "0", and takes a plain list of contacts.
					 List<ContactPerson> list = (List<ContactPerson>) msg.obj;
					 for(int j=0;j<list.size();j++){
						 ContactPerson contact = list.get(j);
						 contact.setChecked("0");
						 Message message1 = new Message();
						 message1.what = 1;
						 message1.obj = contact;
						 parentHandler.sendMessage(message1);
						 for (int i = 0;i < groups.size();i++){
							 for (int k = 0;k < groups.get(i).getItems().size();k++){
								 for (int m = 0;m < groups.get(i).getItems().get(k).getStudents().size();m++) {
									 if (contact.getId().equals(groups.get(i).getItems().get(k).getStudents().get(m).getId())) {
										 groups.get(i).getItems().get(k).getStudents().get(m).setChecked("0");
									 }
								 }
							 }
						 }
					 }
					 adapter.notifyDataSetChanged();
					 break;
				 case 2:
				 	// what=2: for every student of the group, each matching entry across all
				 	// groups is set to "1" and reported, so a person listed under two class items
				 	// is reported twice.
				 	ContactGroup group1 = (ContactGroup) msg.obj;
				 	for (int k = 0;k < group1.getItems().size();k++){
						for (int m = 0;m < group1.getItems().get(k).getStudents().size();m++){
							for (int i = 0;i < groups.size();i++){
								for (int j = 0;j < groups.get(i).getItems().size();j++) {
									for (int l = 0;l < groups.get(i).getItems().get(j).getStudents().size();l++){
										if(group1.getItems().get(k).getStudents().get(m).getId()
												.equals(groups.get(i).getItems().get(j).getStudents().get(l).getId())){
											groups.get(i).getItems().get(j).getStudents().get(l).setChecked("1");
											ContactPerson contact2 = groups.get(i).getItems().get(j).getStudents().get(l);
											Message message3 = new Message();
											message3.what = 1;
											message3.obj = contact2;
											parentHandler.sendMessage(message3);
										}
									}
								}
							}
						}
					}
				 	adapter.notifyDataSetChanged();
				 	break;
				 case 3:
					 // what=3: the same walk as what=2, clearing to "0".
					 ContactGroup group2 = (ContactGroup) msg.obj;
					 for (int k = 0;k < group2.getItems().size();k++){
					 	 for (int m = 0;m < group2.getItems().get(k).getStudents().size();m++){
							 for (int i = 0;i < groups.size();i++){
								 for (int j = 0;j < groups.get(i).getItems().size();j++) {
									 for (int l = 0;l < groups.get(i).getItems().get(j).getStudents().size();l++){
										 if (group2.getItems().get(k).getStudents().get(m).getId()
												 .equals(groups.get(i).getItems().get(j).getStudents().get(l).getId())){
											 groups.get(i).getItems().get(j).getStudents().get(l).setChecked("0");
											 ContactPerson contact2 = groups.get(i).getItems().get(j).getStudents().get(l);
											 Message message2 = new Message();
											 message2.what = 1;
											 message2.obj = contact2;
											 parentHandler.sendMessage(message2);
										 }
									 }
								 }
							 }
						 }
					 }
					 adapter.notifyDataSetChanged();
					 break;
				 case 4:
					 // what=4: copies the given contact's flag to every match and reports the
					 // given contact once, even when nothing matched.
					 ContactPerson contact2 = (ContactPerson) msg.obj;
					 for (int i = 0;i < groups.size();i++){
						 for (int j = 0;j < groups.get(i).getItems().size();j++) {
							 for (int l = 0;l < groups.get(i).getItems().get(j).getStudents().size();l++){
								 if(contact2.getId()
										 .equals(groups.get(i).getItems().get(j).getStudents().get(l).getId())){
									 groups.get(i).getItems().get(j).getStudents().get(l).setChecked(contact2.getChecked());
								 }
							 }
						 }
					 }
					 Message message2 = new Message();
					 message2.what = 1;
					 message2.obj = contact2;
					 parentHandler.sendMessage(message2);
					 adapter.notifyDataSetChanged();
					 break;
				 case 5:
				 	// what=5 and what=6 change nothing here and pass the class item on as what 2
				 	// and 3.
				 	ClassItem classItem1 = (ClassItem) msg.obj;
					Message msg2 = new Message();
					msg2.what = 2;
					msg2.obj = classItem1;
					parentHandler.sendMessage(msg2);
				 	break;
				 case 6:
					 ClassItem classItem2 = (ClassItem) msg.obj;
					 Message msg3 = new Message();
					 msg3.what = 3;
					 msg3.obj = classItem2;
					 parentHandler.sendMessage(msg3);
					 break;
			 }
		 }
	 };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expandable_contact, null);

		listView = view.findViewById(R.id.expandable_list);
		listView.setGroupIndicator(null);
		groups.clear();
		// Sections appear in the order their subtitle first occurs; subtitles A, B, A give section
		// A holding items 1 and 3, and section B holding item 2.
		for (int i=0;i<departments.size();i++){
			int index=-1;
			// With no groups yet the search is skipped; that branch builds a new group just as a
			// missed search does.
			if(groups.size()>0){
				for (int j=0;j<groups.size();j++){
					if(groups.get(j).getName().equals(departments.get(i).getSubtitle())){
						index=j;
						break;
					}
				}
				if(index!=-1){
					groups.get(index).getItems().add(departments.get(i));
				}else{
					ContactGroup group=new ContactGroup();
					List<ClassItem> items=new ArrayList<ClassItem>();
					items.add(departments.get(i));
					group.setName(departments.get(i).getSubtitle());
					group.setItems(items);
					groups.add(group);
				}
			}else{
				ContactGroup group=new ContactGroup();
				List<ClassItem> items=new ArrayList<ClassItem>();
				items.add(departments.get(i));
				group.setName(departments.get(i).getSubtitle());
				group.setItems(items);
				groups.add(group);
			}
		}
		// The adapter gets this fragment's handler, so its taps come back as the messages above.
		adapter=new DepartmentExpandableAdapter(getActivity(), groups,handler,mode);
		listView.setAdapter(adapter);

		// All sections start expanded and stay so, because the group click listener below consumes
		// header taps.
		for (int i=0;i<groups.size();i++){
			listView.expandGroup(i);
		}
		listView.setOnGroupClickListener((expandableListView, view1, i, l) -> consumeGroupClick(expandableListView, view1, i, l));
		return view;
	}

	//消除group的点击事件
	private static boolean consumeGroupClick(ExpandableListView e, View v, int groupPosition,
											 long id) {
		// Returning true marks the click as handled, so the list does not collapse or expand the
		// group.
		return true;
	}

	/**
	 * Copies the checked flag to every entry with the same id; unlike the handler it sends nothing
	 * to parentHandler, and it needs the adapter from onCreateView.
	 */
	public void updateContact(ContactPerson contact2){
		for (int i = 0;i < groups.size();i++){
			for (int j = 0;j < groups.get(i).getItems().size();j++){
				for (int k = 0;k < groups.get(i).getItems().get(j).getStudents().size();k++){
					if (groups.get(i).getItems().get(j).getStudents().get(k).getId().equals(contact2.getId())){
						groups.get(i).getItems().get(j).getStudents().get(k).setChecked(contact2.getChecked());
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}

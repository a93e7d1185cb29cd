/*
 * Renders one grid row per HashMap entry: a name cell plus seven slot cells keyed "1" to "7", each
 * holding a Course or nothing. getView sets each present slot's text, background and text color
 * from the course's select tag and attaches a click listener; an absent slot is blanked by
 * clearSlot. A click changes no state here. It posts a Message carrying the row position and slot
 * key to the Handler given at construction, and the Handler's owner decides what follows. Because
 * rows are recycled, every slot is fully rewritten or cleared on each bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Course;

/**
 * 课程选择适配器
 */
public class CourseSelectAdapter extends BaseListAdapter {

    /**
     * Kept here as well as being passed to the superclass constructor, because getView uses this
     * field to inflate rows.
     */
    Context context;
    /**
     * Each map is one row: key "name" maps to a String label, and keys "1" to "7" map to Course
     * objects or are absent.
     */
    List<HashMap> items;
    /**
     * Receives one Message per slot click and is the only way this adapter reports a selection. It
     * must be non-null by the time a slot is clicked.
     */
    Handler handler;

    public CourseSelectAdapter(Context context, List<HashMap> items, Handler handler) {
        super(context, items);
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Either built fresh, with its eight TextViews looked up once, or taken from the recycled
        // view's tag, where it was stored on first inflation.
        SlotViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SlotViewHolder();
            // Inflated with no parent, so the inflater does not apply the layout params declared
            // on the item's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.course_select_item, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.slot_name_tv);

            viewHolder.slot1View = (TextView) convertView.findViewById(R.id.slot1_tv);
            viewHolder.slot2View = (TextView) convertView.findViewById(R.id.slot2_tv);
            viewHolder.slot3View = (TextView) convertView.findViewById(R.id.slot3_tv);
            viewHolder.slot4View = (TextView) convertView.findViewById(R.id.slot4_tv);
            viewHolder.slot5View = (TextView) convertView.findViewById(R.id.slot5_tv);
            viewHolder.slot6View = (TextView) convertView.findViewById(R.id.slot6_tv);
            viewHolder.slot7View = (TextView) convertView.findViewById(R.id.slot7_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseSelectAdapter.SlotViewHolder) convertView.getTag();
        }

        // A raw HashMap, so each read needs a cast. A value of the wrong type under a key fails
        // with ClassCastException on the cast below.
        HashMap item = items.get(position);
        viewHolder.nameView.setText((String) item.get("name"));
        // Slot 1 has three looks chosen by the course's select tag. Tag "0" shows 空闲 on
        // slot_select_enable with text color #6DC644. Tag "1" shows 已选 on slot_select_ed. Any
        // other tag shows the course's real_name on slot_select_fixed. The select tag must be
        // non-null, since equals is called on it.
        if (item.get("1") != null) {
            Course course = (Course) item.get("1");
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot1View.setText("空闲");
                viewHolder.slot1View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot1View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot1View.setText("已选");
                    viewHolder.slot1View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot1View.setText(course.getReal_name());
                    viewHolder.slot1View.setBackgroundResource(R.color.slot_select_fixed);
                }
                // Set once for both inner branches, so the light color replaces any color a
                // recycled cell carries from a "0" slot.
                viewHolder.slot1View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            // The lambda captures this bind's position, so a recycled cell reports the row it
            // shows now. The listener is replaced on every bind.
            viewHolder.slot1View.setOnClickListener((view) -> onSlot1Clicked(position, view));
        } else {
            // Needed because the cell may come from a row where this slot held a course. Without
            // it, the old text, background and listener would stay.
            clearSlot(viewHolder.slot1View);
        }
        // Slots 2 to 7 repeat slot 1's logic, each with its own key and click method. A change to
        // the state rules has to be made in all seven blocks.
        if (item.get("2") != null) {
            Course course = (Course) item.get("2");
            // Example: if key "2" holds a Course whose tag is "1", the cell shows 已選 on
            // slot_select_ed with the light text. If the map lacks "2", the cell is left empty and
            // unclickable.
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot2View.setText("空闲");
                viewHolder.slot2View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot2View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot2View.setText("已选");
                    viewHolder.slot2View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot2View.setText(course.getReal_name());
                    viewHolder.slot2View.setBackgroundResource(R.color.slot_select_fixed);
                }
                viewHolder.slot2View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            viewHolder.slot2View.setOnClickListener((view) -> onSlot2Clicked(position, view));
        } else {
            clearSlot(viewHolder.slot2View);
        }
        if (item.get("3") != null) {
            Course course = (Course) item.get("3");
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot3View.setText("空闲");
                viewHolder.slot3View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot3View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot3View.setText("已选");
                    viewHolder.slot3View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot3View.setText(course.getReal_name());
                    viewHolder.slot3View.setBackgroundResource(R.color.slot_select_fixed);
                }
                viewHolder.slot3View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            viewHolder.slot3View.setOnClickListener((view) -> onSlot3Clicked(position, view));
        } else {
            clearSlot(viewHolder.slot3View);
        }
        if (item.get("4") != null) {
            Course course = (Course) item.get("4");
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot4View.setText("空闲");
                viewHolder.slot4View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot4View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot4View.setText("已选");
                    viewHolder.slot4View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot4View.setText(course.getReal_name());
                    viewHolder.slot4View.setBackgroundResource(R.color.slot_select_fixed);
                }
                viewHolder.slot4View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            viewHolder.slot4View.setOnClickListener((view) -> onSlot4Clicked(position, view));
        } else {
            clearSlot(viewHolder.slot4View);
        }
        if (item.get("5") != null) {
            Course course = (Course) item.get("5");
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot5View.setText("空闲");
                viewHolder.slot5View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot5View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot5View.setText("已选");
                    viewHolder.slot5View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot5View.setText(course.getReal_name());
                    viewHolder.slot5View.setBackgroundResource(R.color.slot_select_fixed);
                }
                viewHolder.slot5View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            viewHolder.slot5View.setOnClickListener((view) -> onSlot5Clicked(position, view));
        } else {
            clearSlot(viewHolder.slot5View);
        }
        if (item.get("6") != null) {
            Course course = (Course) item.get("6");
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot6View.setText("空闲");
                viewHolder.slot6View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot6View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot6View.setText("已选");
                    viewHolder.slot6View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot6View.setText(course.getReal_name());
                    viewHolder.slot6View.setBackgroundResource(R.color.slot_select_fixed);
                }
                viewHolder.slot6View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            viewHolder.slot6View.setOnClickListener((view) -> onSlot6Clicked(position, view));
        } else {
            clearSlot(viewHolder.slot6View);
        }
        // Key "7" is the last one read, so any other keys in the map besides "name" and "1" to "7"
        // are ignored.
        if (item.get("7") != null) {
            Course course = (Course) item.get("7");
            if (course.getSelectTag().equals("0")) {
                viewHolder.slot7View.setText("空闲");
                viewHolder.slot7View.setBackgroundResource(R.color.slot_select_enable);
                viewHolder.slot7View.setTextColor(Color.parseColor("#6DC644"));
            } else {
                if (course.getSelectTag().equals("1")) {
                    viewHolder.slot7View.setText("已选");
                    viewHolder.slot7View.setBackgroundResource(R.color.slot_select_ed);
                } else {
                    viewHolder.slot7View.setText(course.getReal_name());
                    viewHolder.slot7View.setBackgroundResource(R.color.slot_select_fixed);
                }
                viewHolder.slot7View.setTextColor(Color.parseColor("#FEFEFE"));
            }
            viewHolder.slot7View.setOnClickListener((view) -> onSlot7Clicked(position, view));
        } else {
            clearSlot(viewHolder.slot7View);
        }
        // The returned view carries the holder in its tag, which the else branch above relies on
        // when this view comes back as convertView.
        return convertView;
    }

    /**
     * Empties a slot cell whose key is absent from the row map.
     */
    private void clearSlot(TextView slotView) {
        slotView.setText("");
        // Resource 0 removes whatever background an earlier bind set.
        slotView.setBackgroundResource(0);
        // Clearing the listener stops a blank cell from posting a message for a slot that no
        // longer holds a course.
        slotView.setOnClickListener(null);
    }

    /**
     * Builds a Message with what 4, arg1 set to the row position and obj set to the slot key as a
     * String. Position and key together identify the map entry that was clicked.
     */
    private void onSlot1Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "1";
        // sendMessage queues the message, so the receiver runs after this click handler returns,
        // on the Handler's own thread.
        handler.sendMessage(msg);
    }

    /**
     * Same message as slot 1 except for the key "2". The seven click methods differ only in this
     * key.
     */
    private void onSlot2Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "2";
        handler.sendMessage(msg);
    }

    private void onSlot3Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "3";
        handler.sendMessage(msg);
    }

    private void onSlot4Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "4";
        handler.sendMessage(msg);
    }

    private void onSlot5Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "5";
        handler.sendMessage(msg);
    }

    private void onSlot6Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "6";
        handler.sendMessage(msg);
    }

    /**
     * Example: tapping the last slot of the fourth row sends arg1 3 and obj "7".
     */
    private void onSlot7Clicked(int position, View view) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = "7";
        handler.sendMessage(msg);
    }

    /**
     * Caches the name cell and the seven slot cells. Each slotNView shows the Course stored under
     * key "N".
     */
    class SlotViewHolder {

        TextView nameView;
        TextView slot1View;
        TextView slot2View;
        TextView slot3View;
        TextView slot4View;
        TextView slot5View;
        TextView slot6View;
        TextView slot7View;
    }

}

/*
 * Drives an expandable message list in which each group is a titled category and its single child
 * is a nested MyListView that a GroupingAdapter fills with that category's messages. A tap on a
 * message opens one of three screens: a module message list, a screen routed from the message's
 * platform_extend JSON, or the message detail screen; the routed case also broadcasts a read
 * notice. A long press opens a full-screen popup whose arrow and menu are placed beside the
 * pressed row after layout, and its two entries broadcast a pin toggle or a hide request. All
 * broadcasts go through LocalBroadcastManager, so only receivers registered in this process for
 * the matching action see them; the context must be an Activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import app.util.IntentRouter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.MsgDetailAct;
import xzd.xiaozhida.com.Activity.ModuleMessageListAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.ClassificationMessageTimes;
import xzd.xiaozhida.com.bean.GroupingModule;

public class MessageCategoryAdapter extends BaseExpandableListAdapter {

    Context context;
    List<ClassificationMessageTimes> categories;

    /**
     * Action of the read notice sent after a routed open; it carries msg_id.
     */
    private String readAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Read";
    /**
     * Shared by both pin and hide requests; receivers tell them apart by the tag extra: "1" pins,
     * "0" unpins and "2" hides.
     */
    private String topAction = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter.Top";

    MessageCategoryAdapter(Context context, List<ClassificationMessageTimes> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getmList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                                boolean isLastChild, View convertView, ViewGroup parent) {

        final ChildListHolder holder;
        if (convertView == null) {
            holder = new ChildListHolder();
            LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.message_category_list, null);
            holder.childList = convertView.findViewById(R.id.category_list);
            convertView.setTag(holder);
        } else {
            holder = (ChildListHolder) convertView.getTag();
        }

        // A fresh GroupingAdapter is built on every call, even for a reused row, so the nested
        // list shows the current category; the listeners are reset too, so they capture this
        // groupPosition.
        GroupingAdapter adapter = new GroupingAdapter(context, categories.get(groupPosition).getmList(), "0");
        holder.childList.setAdapter(adapter);

        holder.childList.setOnItemClickListener((adapterView, view, position, id) -> onMessageItemClick(groupPosition, adapterView, view, position, id));

        holder.childList.setOnItemLongClickListener((adapterView, view, position, id) -> onMessageItemLongClick(holder, groupPosition, adapterView, view, position, id));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child, the nested list, when the category has messages, and none when it is
        // empty, so empty categories cannot expand.
        if (categories.get(groupPosition).getmList().size() > 0)
            return 1;
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Group rows are inflated anew on every call; convertView is never reused here.
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.money_group_name, null);
        TextView title = convertView.findViewById(R.id.category_title);
        title.setText(categories.get(groupPosition).getTitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps on messages are handled by the nested list's own item
        // listener.
        return false;
    }

    static class ChildListHolder {
        MyListView childList;
    }

    /**
     * Picks the destination from flags on the tapped message: is_group_module "1" is checked
     * first, then a non-empty module_id, then the detail screen as the fallback. Every branch that
     * opens a screen passes the message itself as the "msg" extra.
     */
    private void onMessageItemClick(int groupPosition, AdapterView parent, View view, int position, long id) {

        Intent intent;
        // is_group_module 为1时跳转到模块消息列表，否则按单条消息处理
        if (categories.get(groupPosition).getmList().get(position).getIs_group_module().equals("1")) {
            // 模块消息列表
            intent = new Intent(context, ModuleMessageListAct.class);
        } else {
            // 有模块id时按扩展数据跳转，否则跳转到详情
            if (!TextUtils.isEmpty(categories.get(groupPosition).getmList().get(position).getModule_id())) {

                try {
                    // Wraps the parsed platform_extend object under an "extra" key, e.g. {"a":1}
                    // becomes {"extra":{"a":1}}, and hands that string and the message to
                    // IntentRouter.
                    JSONObject payload = new JSONObject();
                    JSONObject extra = new JSONObject(categories.get(groupPosition).getmList().get(position).getPlatform_extend());
                    payload.put("extra", extra);

                    intent = IntentRouter.buildIntent(context, payload.toString(), categories.get(groupPosition).getmList().get(position));
                    intent.putExtra("msg", categories.get(groupPosition).getmList().get(position));
                    context.startActivity(intent);

                    // Sent only after the routed screen has been started, so a failed route sends
                    // no read notice.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent intent1 = new Intent(readAction);
                    intent1.putExtra("msg_id", categories.get(groupPosition).getmList().get(position).getMessage_id());
                    localBroadcastManager.sendBroadcast(intent1);

                    // Returns early so the detail-screen fallback below does not also start; a
                    // platform_extend that fails to parse, or any error while routing, is logged
                    // and opens nothing.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // 消息详情
            intent = new Intent(context, MsgDetailAct.class);
        }
        intent.putExtra("msg", categories.get(groupPosition).getmList().get(position));
        context.startActivity(intent);
    }

    private boolean onMessageItemLongClick(ChildListHolder holder, int groupPosition, AdapterView parent, View view, int position, long id) {
        // Uses the nested list's child view at that index as the popup anchor; returning true
        // marks the long press as handled.
        View _view = holder.childList.getChildAt(position);
        showTopMenu(_view, categories.get(groupPosition).getmList().get(position));
        return true;
    }

    @SuppressLint({"ResourceAsColor", "ClickableViewAccessibility", "InflateParams"})
    private void showTopMenu(View anchor, GroupingModule msg) {
        View menuView = LayoutInflater.from(anchor.getContext())
                .inflate(R.layout.popup_menu_layout, null);

        TextView tvTop = menuView.findViewById(R.id.menu_top);
        // The label follows the message's top flag: "0" offers pinning, and anything else offers
        // unpinning, matching the choice toggleTop makes.
        tvTop.setText(msg.getTop().equals("0") ? "置顶" : "取消置顶");

        TextView tvHide = menuView.findViewById(R.id.menu_hide);

        // Sized to the whole window and focusable, so it covers the screen with the translucent
        // background, and a tap on the menu view outside the two entries dismisses it.
        PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //dismiss popup
        menuView.setOnClickListener(v -> dismissPopup(popupWindow, v));
        // Positioning waits for the first global layout because the menu and container report zero
        // sizes before they are measured; the listener removes itself so the layout changes it
        // makes do not run it again.
        menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustPopupPosition(menuView, anchor);
                menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.translucent_black_60)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor((v, event) -> onPopupTouch(v, event));

        // Requires an Activity context; the view with id back only supplies the window to show in,
        // and the popup is centred with no offset.
        Activity activity = (Activity) context;
        View targetView = activity.findViewById(R.id.back); // 找到目标View
        popupWindow.showAtLocation(targetView, Gravity.CENTER, 0, 0);

        tvTop.setOnClickListener(v -> toggleTop(msg, popupWindow, v));
        tvHide.setOnClickListener(v -> hideMessage(msg, popupWindow, v));
    }

    /**
     * Places the arrows and the menu container by margins taken from the anchor's window
     * coordinates, comparing the anchor against half the popup's size, which spans the window.
     */
    private void adjustPopupPosition(View menuView, View anchor) {
        final View ivTopArrow = menuView.findViewById(R.id.img_top_arrow);
        final View ivBottomArrow = menuView.findViewById(R.id.img_bottom_arrow);
        final View layoutMenuContainer = menuView.findViewById(R.id.container);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorX = location[0], anchorY = location[1];
        int anchorBottomY = anchorY + anchor.getHeight();
        int menuViewWidth = menuView.getWidth(), menuViewHeight = menuView.getHeight();
        // Space above the anchor for the container plus two arrow heights; e.g. anchorY 1200,
        // arrow 30 and container 200 give 1200 - 60 - 200 = 940, which becomes 890 after the 50
        // shift below.
        int topArrowTopMargin = anchorY - ivBottomArrow.getHeight() * 2 - layoutMenuContainer.getHeight();
        // Right-aligns the container with the anchor's right edge; e.g. anchorX 40, anchor width
        // 1000 and container width 300 give 740.
        int layoutLeftMargin = anchorX + anchor.getWidth() - layoutMenuContainer.getWidth();

        RelativeLayout.LayoutParams ivTopArrowLayoutParams = (RelativeLayout.LayoutParams) ivTopArrow.getLayoutParams();
        RelativeLayout.LayoutParams ivBottomArrowLayoutParams = (RelativeLayout.LayoutParams) ivBottomArrow.getLayoutParams();
        RelativeLayout.LayoutParams layoutMenuContainerLayoutParams = (RelativeLayout.LayoutParams) layoutMenuContainer.getLayoutParams();

        // 靠近屏幕下边部分
        if (anchorY > menuViewHeight / 2) {
            // Anchors in the lower half, e.g. anchorY 1200 against a 2000-pixel popup, get the
            // bottom arrow. The top arrow is hidden but keeps its layout space, since INVISIBLE
            // does not remove a view from layout.
            ivTopArrow.setVisibility(View.INVISIBLE);
            ivBottomArrow.setVisibility(View.VISIBLE);

            topArrowTopMargin -= 50;
            ivTopArrowLayoutParams.topMargin = topArrowTopMargin;
            ivBottomArrowLayoutParams.leftMargin = anchorX + 50;
        } else {
            // 靠近屏幕上边部分
            ivTopArrow.setVisibility(View.VISIBLE);
            // In the upper half the top arrow sits 50 pixels above the anchor's bottom edge and 50
            // pixels right of its left edge.
            ivBottomArrow.setVisibility(View.INVISIBLE);

            anchorBottomY -= 50;
            ivTopArrowLayoutParams.topMargin = anchorBottomY;
            ivTopArrowLayoutParams.leftMargin = anchorX + 50;
        }

        if (anchorX > menuViewWidth / 2) {
            // 靠近屏幕右边
            layoutLeftMargin += 20;
            // Right-half anchors, e.g. anchorX 600 in a 1080-wide popup, use the right-aligned
            // margin plus 20.
            layoutMenuContainerLayoutParams.leftMargin = layoutLeftMargin;
        } else {
            // 靠近屏幕左边
            anchorX += 20;
            // Left-half anchors start the container 20 pixels right of the anchor's left edge.
            layoutMenuContainerLayoutParams.leftMargin = anchorX;
        }
        // The changed params are assigned back so the RelativeLayout lays the views out again with
        // the new margins.
        ivTopArrow.setLayoutParams(ivTopArrowLayoutParams);
        ivBottomArrow.setLayoutParams(ivBottomArrowLayoutParams);
        layoutMenuContainer.setLayoutParams(layoutMenuContainerLayoutParams);
    }

    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private static boolean onPopupTouch(View v, MotionEvent event) {
        // 不拦截触摸事件
        return false;
    }

    private void toggleTop(GroupingModule msg, PopupWindow popupWindow, View v) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(topAction);
        intent.putExtra("is_group_module", msg.getIs_group_module());
        // Group modules are identified by module_id and single messages by msg_id; both choices
        // depend on is_group_module being "1".
        intent.putExtra(msg.getIs_group_module().equals("1") ? "module_id" : "msg_id", msg.getIs_group_module().equals("1") ? msg.getModule_id() : msg.getMessage_id());
        if (msg.getTop().equals("0")) {
            // 0 为未置顶时，点击后则置顶
            intent.putExtra("tag", "1");
        } else {
            // Any other top value means the message is already pinned, so "0" asks to unpin it.
            intent.putExtra("tag", "0");
        }
        localBroadcastManager.sendBroadcast(intent);

        // The popup closes right after the broadcast; the list data itself is not changed here.
        popupWindow.dismiss();
    }

    private void hideMessage(GroupingModule msg, PopupWindow popupWindow, View v) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(topAction);
        intent.putExtra("is_group_module", msg.getIs_group_module());
        intent.putExtra(msg.getIs_group_module().equals("1") ? "module_id" : "msg_id", msg.getIs_group_module().equals("1") ? msg.getModule_id() : msg.getMessage_id());

        // Uses the same action and id extras as toggleTop; tag "2" marks a hide request.
        intent.putExtra("tag", "2");
        localBroadcastManager.sendBroadcast(intent);

        popupWindow.dismiss();
    }
}

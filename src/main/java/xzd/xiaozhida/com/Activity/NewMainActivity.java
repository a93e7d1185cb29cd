/*
 * Hosts the app's main screen: a five-page ViewPager whose pages are the decor views of activities
 * embedded through a LocalActivityManager, plus a sliding side menu, a header with scan, tips and
 * layout-toggle buttons, and a bottom tab bar. onCreate reads the saved content type, creates the
 * page list and activity manager, and subscribes to the RxBus. It then calls initData, which
 * copies the module groups, binds the views, builds the menu and pages, and registers a
 * page-switch receiver. Swipes, tab clicks and that receiver all move the pager, and the pager's
 * listener repaints the tabs. An RxBus message with code 99 restarts the activity, and onDestroy
 * undoes the manager, bus and receiver setup.
 */
package xzd.xiaozhida.com.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.menu.SideMenuFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import event.EventMessage;
import event.RxBus;

import app.util.PasswordChecker;
import app.util.PrefsHelper;

import app.dialog.TwoButtonDialog;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.MainLeftMenu.ChangePasswordAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.Utils.PermissionUtils;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingFragmentActivity;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.View.zxing.CaptureActivity;
import xzd.xiaozhida.com.bean.Mouble;

import app.adapter.ViewListPagerAdapter;

public class NewMainActivity extends SlidingFragmentActivity implements View.OnClickListener {

    MyApplication app;
    AlertDialog permissionDialog;

    /**
     * Created in onCreate before initData, because every page built in setupPages is an activity
     * started through it, keyed by the page's group id such as "first" or "self".
     */
    private LocalActivityManager activityManager;
    private ViewPager pager;
    /**
     * Filled in order by setupPages, so a list index equals the pager position, the case number in
     * updateTabs and the index sent to pageReceiver.
     */
    private List<View> pageViews;

    /**
     * Module groups copied from the application in initData; indices 0 to 3 feed the four list
     * pages below, and the whole list goes to the "self" page at position 2.
     */
    List<List<Mouble>> moubleGroups = new ArrayList<>();
    List<Mouble> firstPageItems = new ArrayList<>();
    List<Mouble> secondPageItems = new ArrayList<>();
    List<Mouble> thirdPageItems = new ArrayList<>();
    List<Mouble> fourthPageItems = new ArrayList<>();

    private LinearLayout typeToggleLayout;
    private ImageView typeToggleIcon;
    private LinearLayout tipLayout;

    TextView tabText;

    ImageView tabIconFirst;
    ImageView tabIconSecond;
    ImageView tabIconLeft;
    ImageView tabIconThird;
    ImageView tabIconFourth;
    LinearLayout scanLayout;
    LinearLayout schoolTabLayout;

    /**
     * Local broadcasts stay inside this process; updateTabs uses this manager to send the
     * msgCenterClass action when page 2 is selected.
     */
    androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
    /**
     * Used as an intent action string, not as a class to start.
     */
    String msgCenterClass = "xzd.xiaozhida.com.Activity.Interactive.HomeSchool.MsgCenter";

    /**
     * Stream returned by RxBus for this class's simple name; kept so onDestroy can unregister the
     * same stream under the same key.
     */
    public io.reactivex.Observable<EventMessage> eventSubscription;

    // ── permission ────────────────────────────────────────────────────────────

    private void onGrantCamera(DialogInterface dialogInterface, int which) {
        // The dialog is dismissed before the system prompt appears; request code 1 is matched in
        // onRequestPermissionsResult, which opens the scanner when permission is granted.
        permissionDialog.cancel();
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
    }

    private void onCancelCamera(DialogInterface dialogInterface, int which) {
        permissionDialog.cancel();
    }

    // ── init ──────────────────────────────────────────────────────────────────

    @SuppressLint("SetTextI18n")
    private void initViews() {
        // Any exception here is printed and swallowed; views bound after the failing line stay
        // null.
        try {
            TextView tv = findViewById(R.id.main_user_name);

            tipLayout = findViewById(R.id.header_explain);
            scanLayout = findViewById(R.id.header_scan);
            scanLayout.setOnClickListener(this);
            tipLayout.setOnClickListener(this);

            typeToggleIcon = findViewById(R.id.header_list_img);
            typeToggleLayout = findViewById(R.id.header_list);
            typeToggleLayout.setOnClickListener(this);

            pager = (ViewPager) findViewById(R.id.vpager);

            tabIconLeft  = (ImageView) findViewById(R.id.img1);
            tabText      = findViewById(R.id.text1);
            tabIconFirst = (ImageView) findViewById(R.id.main_button_bottom_one);
            tabIconFirst.setOnClickListener(this);
            tabIconSecond = findViewById(R.id.main_button_bottom_second);
            tabIconSecond.setOnClickListener(this);
            tabIconThird = (ImageView) findViewById(R.id.main_button_bottom_three);
            tabIconThird.setOnClickListener(this);
            tabIconFourth = (ImageView) findViewById(R.id.main_button_bottom_four);
            tabIconFourth.setOnClickListener(this);

            schoolTabLayout = findViewById(R.id.main_button_bottom_center);
            schoolTabLayout.setOnClickListener(this);

            ((LinearLayout) findViewById(R.id.main_root_layout)).setOnClickListener(this);

            // School name and user name are joined with no separator, so school "A" and user "B"
            // display as "AB".
            tv.setText(app.getSchoolOrRedirect().getSchool_name() + app.getUserOrRedirect().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        try {
            // If the application returns fewer than four groups, get throws and the exception is
            // printed; the page lists not yet filled stay empty, and the setup below still runs.
            moubleGroups.addAll(app.getMoubleListsOrRedirect());
            firstPageItems.addAll(moubleGroups.get(0));
            secondPageItems.addAll(moubleGroups.get(1));
            thirdPageItems.addAll(moubleGroups.get(2));
            fourthPageItems.addAll(moubleGroups.get(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViews must run before setupPages, which sets the adapter on the pager bound there.
        initViews();
        setupSlidingMenu();
        setupPages();
        // Stays registered until onDestroy; an intent with this action and an int "page" extra
        // switches the pager.
        IntentFilter filter = new IntentFilter("com.abc.android.PAGE_ACTION");
        registerReceiver(pageReceiver, filter);
    }

    /**
     * setBehindContentView installs the menu layout before the fragment transaction targets
     * R.id.menu_frame.
     */
    private void setupSlidingMenu() {
        SideMenuFragment menuFragment = new SideMenuFragment();
        setBehindContentView(R.layout.menu_frame);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, menuFragment)
                .commit();

        SlidingMenu sm = getSlidingMenu();
        sm.setMode(0);
        sm.setTouchModeAbove(0);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setSecondaryShadowDrawable(R.drawable.shadow);
    }

    private void setupPages() {
        // Page order is first, second, self, three, four, so positions 0 to 4 match the bottom
        // tabs. Each page receives the current contentType as its "flag" extra only once, here, so
        // later toggles reach the pages only through the broadcast sent in onClick.
        pageViews.add(createActivityPage(contentType, "first", firstPageItems, new Intent(NewMainActivity.this, NewActivityContext.class)));
        pageViews.add(createActivityPage(contentType, "second", secondPageItems, new Intent(NewMainActivity.this, NewActivityContext.class)));
        // Only the centre page gets every group and a different host activity, and it is built
        // through createSelfPage, which falls back to a blank view on failure.
        pageViews.add(createSelfPage(contentType, "self", moubleGroups, new Intent(NewMainActivity.this, NewMsgSelefActivity.class)));
        pageViews.add(createActivityPage(contentType, "three", thirdPageItems, new Intent(NewMainActivity.this, NewActivityContext.class)));
        pageViews.add(createActivityPage(contentType, "four", fourthPageItems, new Intent(NewMainActivity.this, NewActivityContext.class)));

        pager.setAdapter(new ViewListPagerAdapter(pageViews));
        pager.setOnPageChangeListener(pageChangeListener);
        // A limit of 10 exceeds the five pages, so the pager keeps every embedded activity view
        // attached rather than destroying off-screen ones.
        pager.setOffscreenPageLimit(10);
        // Opens on the centre "self" page.
        pager.setCurrentItem(2);
    }

    // ── pages ─────────────────────────────────────────────────────────────────

    public View createSelfPage(String flag, String groupId, List<List<Mouble>> dataList, Intent intent) {
        // Same as createActivityPage, but a failing start, or a list that is not Serializable and
        // so makes the cast throw, is caught and yields an empty placeholder View.
        try {
            intent.putExtra("id", groupId);
            intent.putExtra("flag", flag);
            intent.putExtra("mouble", (Serializable) dataList);
            // LocalActivityManager.startActivity returns the embedded activity's Window, and that
            // window's decor view becomes the page.
            return activityManager.startActivity(groupId, intent).getDecorView();
        } catch (Exception e) {
            e.printStackTrace();
            return new View(this);
        }
    }

    /**
     * Unlike createSelfPage this has no try, so a failing start or a failing Serializable cast
     * propagates to setupPages.
     */
    public View createActivityPage(String flag, String groupId, List<Mouble> dataList, Intent intent) {
        intent.putExtra("id", groupId);
        intent.putExtra("flag", flag);
        intent.putExtra("mouble", (Serializable) dataList);
        return activityManager.startActivity(groupId, intent).getDecorView();
    }

    // ── tabs ──────────────────────────────────────────────────────────────────

    @SuppressLint("ResourceAsColor")
    public void updateTabs(int position) {
        // Each case highlights only the selected page's icon and resets the others. Position 2 is
        // the only case that hides the layout toggle, switches the left icon to its alternate
        // image and sends a local broadcast. Positions outside 0 to 4 change nothing.
        switch (position) {
            case 0:
                typeToggleLayout.setVisibility(View.VISIBLE);
                tabIconFirst.setImageResource(R.drawable.main_tab_first_selected);
                tabIconSecond.setImageResource(R.drawable.main_button_bottom_li);
                tabIconLeft.setImageResource(R.drawable.main_button_bottom_scan);
                tabText.setTextColor(R.color.colorAccent);
                tabIconThird.setImageResource(R.drawable.main_button_bottom_txz);
                tabIconFourth.setImageResource(R.drawable.main_button_bottom_zf);
                break;
            case 1:
                typeToggleLayout.setVisibility(View.VISIBLE);
                tabIconFirst.setImageResource(R.drawable.main_button_bottom_b);
                tabIconSecond.setImageResource(R.drawable.main_button_bottom_y_li);
                tabIconLeft.setImageResource(R.drawable.main_button_bottom_scan);
                tabText.setTextColor(R.color.colorAccent);
                tabIconThird.setImageResource(R.drawable.main_button_bottom_txz);
                tabIconFourth.setImageResource(R.drawable.main_button_bottom_zf);
                break;
            case 2:
                typeToggleLayout.setVisibility(View.INVISIBLE);
                tabIconFirst.setImageResource(R.drawable.main_button_bottom_b);
                tabIconSecond.setImageResource(R.drawable.main_button_bottom_li);
                tabIconLeft.setImageResource(R.drawable.main_button_bottom_scan_b);
                tabText.setTextColor(getResources().getColor(R.color.main_text_color));
                tabIconThird.setImageResource(R.drawable.main_button_bottom_txz);
                tabIconFourth.setImageResource(R.drawable.main_button_bottom_zf);
                // Sent through the local manager, with no extras, every time page 2 becomes
                // selected.
                Intent intent = new Intent(msgCenterClass);
                broadcastManager.sendBroadcast(intent);
                break;
            case 3:
                typeToggleLayout.setVisibility(View.VISIBLE);
                tabIconFirst.setImageResource(R.drawable.main_button_bottom_b);
                tabIconSecond.setImageResource(R.drawable.main_button_bottom_li);
                tabIconLeft.setImageResource(R.drawable.main_button_bottom_scan);
                tabText.setTextColor(R.color.colorAccent);
                tabIconThird.setImageResource(R.drawable.main_button_bottom_txz_fill);
                tabIconFourth.setImageResource(R.drawable.main_button_bottom_zf);
                break;
            case 4:
                typeToggleLayout.setVisibility(View.VISIBLE);
                tabIconFirst.setImageResource(R.drawable.main_button_bottom_b);
                tabIconSecond.setImageResource(R.drawable.main_button_bottom_li);
                tabIconLeft.setImageResource(R.drawable.main_button_bottom_scan);
                tabText.setTextColor(R.color.colorAccent);
                tabIconThird.setImageResource(R.drawable.main_button_bottom_txz);
                tabIconFourth.setImageResource(R.drawable.main_button_bottom_zf_fill);
                break;
        }
    }

    // ── event bus ─────────────────────────────────────────────────────────────

    // Code 99 restarts this activity without animation.
    public void onSettingsChanged(EventMessage message) {
        if (message.code == 99) {
            // Reuses the launching intent so the restarted activity gets the same extras; the
            // no-animation flag and overridePendingTransition(0, 0) around both finish and start
            // suppress the exit and entry transitions.
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    // ── scan result ───────────────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 306 is the request code used by both scanner launches. The result's "contents" extra is
        // shown as a long toast, and a null data intent shows nothing.
        if (requestCode == 306) {
            if (data != null) {
                Toast.makeText(NewMainActivity.this, data.getStringExtra("contents"), Toast.LENGTH_LONG).show();
            }
        }
    }

    // ── click ──────────────────────────────────────────────────────────

    String contentType;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.header_list) {
            // Any value other than "0" flips to "0". For example, "1" becomes "0" with photo_icon,
            // and the next click gives "1" with list_icon. The new value is saved under
            // ACTIVITY_CONTENT_TYPE, so the next onCreate restores it.
            if (contentType.equals("0")) {
                contentType = "1";
                typeToggleIcon.setImageResource(R.drawable.list_icon);
            } else {
                contentType = "0";
                typeToggleIcon.setImageResource(R.drawable.photo_icon);
            }
            PrefsHelper.put("ACTIVITY_CONTENT_TYPE", contentType);
            Intent intent = new Intent("com.abc.android.ACTIVITY_CONTENT_TYPE");
            intent.putExtra("flag", contentType);
            // This global broadcast, carrying the new value as "flag", informs pages that were
            // already created, since their intents carried the old value.
            sendBroadcast(intent);

        } else if (id == R.id.header_scan) {
            // With permission already held the scanner opens directly; otherwise a dialog offers
            // to request it, and the scanner then opens from onRequestPermissionsResult.
            if (PermissionUtils.hasCameraPermission()) {
                Intent intent = new Intent(NewMainActivity.this, CaptureActivity.class);
                intent.putExtra("autoEnlarged", true);
                intent.putExtra("name", "扫一扫");
                startActivityForResult(intent, 306);
            } else {
                permissionDialog = new AlertDialog.Builder(NewMainActivity.this, R.style.videoDialog)
                        .setTitle("权限不可用")
                        .setMessage("当前操作需要使用相机，请授权示例应用使用相机权限！")
                        .setPositiveButton("授权", this::onGrantCamera)
                        .setNegativeButton("取消", this::onCancelCamera)
                        .create();
                permissionDialog.show();
            }

        } else if (id == R.id.main_button_bottom_one) {
            // Tab clicks only move the pager; the tab images change in updateTabs through
            // pageChangeListener.
            pager.setCurrentItem(0);

        } else if (id == R.id.main_button_bottom_second) {
            pager.setCurrentItem(1);

        } else if (id == R.id.main_button_bottom_center) {
            pager.setCurrentItem(2);

        } else if (id == R.id.main_button_bottom_three) {
            pager.setCurrentItem(3);

        } else if (id == R.id.main_button_bottom_four) {
            pager.setCurrentItem(4);

        } else if (id == R.id.header_explain) {
            showTipPopupWindow(tipLayout);
        }
    }

    // ── lifecycle ─────────────────────────────────────────────────────────────

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_nmain);
        app = (MyApplication) getApplicationContext();
        // Read before initData because setupPages hands it to each page; defaults to "1" when
        // nothing is saved.
        contentType = Objects.requireNonNull(PrefsHelper.get("ACTIVITY_CONTENT_TYPE", "1")).toString();
        pageViews = new ArrayList<>();
        // The second argument turns on single mode, in which the manager keeps at most one
        // embedded activity resumed at a time.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);

        // Registered under the simple class name, which is the same key PreviewFontAct posts to;
        // delivery moves to the main thread before onSettingsChanged touches the activity.
        eventSubscription = RxBus.getInstance().register(getClass().getSimpleName(), EventMessage.class);
        eventSubscription.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onSettingsChanged);

        // Must follow the assignments above, since initData and what it calls use app,
        // contentType, pageViews, activityManager and broadcastManager.
        initData();

        // Placed after initData because typeToggleIcon is only bound there; the icon mapping
        // matches the one in onClick.
        if (contentType.equals("0")) {
            typeToggleIcon.setImageResource(R.drawable.photo_icon);
        } else {
            typeToggleIcon.setImageResource(R.drawable.list_icon);
        }

        // The weak-password prompt runs only for login tag "xzd"; the value stored for the current
        // school's id is passed to PasswordChecker.isValid, and the dialog appears when that
        // returns false.
        if (Objects.requireNonNull(PrefsHelper.get("login_tag", "")).toString().equals("xzd")) {
            if (!PasswordChecker.isValid((Objects.requireNonNull(PrefsHelper.get("XZD_PWD" + app.getSchoolOrRedirect().getSchool_id(), "")).toString()))) {
                TwoButtonDialog dialog = new TwoButtonDialog(
                        NewMainActivity.this,
                        "温馨提示",
                        "您当前用户密码过于简单，为了您的账户安全，请前往修改密码。",
                        "忽略",
                        "修改"
                );
                dialog.show();
                // Listeners are attached after show; the right button opens ChangePasswordAct and
                // dismisses, and the left one only dismisses.
                dialog.setRightListener(() -> onChangePasswordClicked(dialog));
                dialog.setLeftListener(dialog::dismiss);
            }
        }
    }

    /**
     * Starts the password screen first, then dismisses the dialog; this activity stays in the back
     * stack.
     */
    private void onChangePasswordClicked(TwoButtonDialog dialog) {
        startActivity(new Intent(NewMainActivity.this, ChangePasswordAct.class));
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing tells the manager whether the embedded activities are being finished for
        // good.
        activityManager.dispatchDestroy(isFinishing());
        // Uses the same key as onCreate, so the subscription made there is released.
        RxBus.getInstance().unregister(getClass().getSimpleName(), eventSubscription);
        // Pairs with registerReceiver in initData, which runs once per onCreate.
        unregisterReceiver(pageReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        // Only request code 1, from onGrantCamera, is handled, and on API levels below 23 the
        // result is ignored.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An empty result array, which the system returns when the request is interrupted,
                // is treated the same as an explicit denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限获取失败!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(NewMainActivity.this, CaptureActivity.class);
                    intent.putExtra("autoEnlarged", true);
                    intent.putExtra("name", "扫一扫");
                    startActivityForResult(intent, 306);
                }
            }
        }
        // super is called for every request code, after the handling above.
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
    }

    /**
     * Opens the sliding menu; the View argument is unused.
     */
    public void showLeftMenu(View view) {
        showMenu();
    }

    @SuppressLint({"ResourceAsColor", "InflateParams", "ClickableViewAccessibility"})
    public void showTipPopupWindow(View anchor) {
        // Inflated with a null root, so the layout root's own size params are dropped and the
        // popup size set below decides.
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_tips, null);
        TextView secretMsgItem = contentView.findViewById(R.id.secret_explain);
        TextView noticeMsgItem = contentView.findViewById(R.id.notice_explain);
        // Width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT, so the popup covers
        // the window; true makes it focusable.
        PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
        // A tap on any part of the content that does not consume the click, such as the dimmed
        // background, closes the popup.
        contentView.setOnClickListener((v) -> dismissPopup(popupWindow, v));

        // Positioning waits for the first layout pass because the widths read in alignTipToAnchor
        // are zero before it; the listener removes itself so later layouts do not reposition the
        // tip.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alignTipToAnchor(contentView, anchor);
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_trans_20)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // The interceptor always returns false, so touches are never consumed here and reach the
        // popup's normal handling.
        popupWindow.setTouchInterceptor((v, event) -> ignoreTouch(v, event));
        // Shown centred over the root layout; at full size it covers the window, and
        // alignTipToAnchor then places the tip by margins.
        popupWindow.showAtLocation((View) findViewById(R.id.main_root_layout), Gravity.CENTER, 0, 0);
        secretMsgItem.setOnClickListener(v -> openHomeSchoolCommunication(popupWindow, v));
        noticeMsgItem.setOnClickListener(v -> openSchoolCommunication(popupWindow, v));
    }

    private void alignTipToAnchor(View contentView, View anchor) {
        View tipView = contentView.findViewById(R.id.main_text_bottom);
        View arrow  = contentView.findViewById(R.id.arrow);
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int anchorX = anchorLocation[0];
        int anchorY = anchorLocation[1];
        // Worked example: an anchor at x 600 with width 100 and a tip 300 wide give tipX = 600 +
        // 50 - 150 = 500, which centres the tip under the anchor; tipY is the anchor's bottom
        // edge.
        int tipX   = anchorX + anchor.getWidth() / 2 - tipView.getWidth() / 2;
        int tipY   = anchorY + anchor.getHeight();
        int screenW = contentView.getWidth();
        // Right-aligns the arrow with the anchor's right edge; with the anchor above and an arrow
        // 30 wide, arrowX is 600 + 100 - 30 = 670.
        int arrowX = anchorX + anchor.getWidth() - arrow.getWidth();
        RelativeLayout.LayoutParams tipLp   = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        tipView.setVisibility(View.VISIBLE);
        // The tip is lifted 20 px above the anchor's bottom edge.
        tipLp.topMargin = tipY - 20;
        tipLp.leftMargin = tipX;
        // Anchors in the right half of the popup width (600 > 1080 / 2) use arrowX; others align
        // the arrow's left edge with the anchor's left edge.
        if (anchorX > screenW / 2) {
            arrowLp.leftMargin = arrowX;
        } else {
            arrowLp.leftMargin = anchorX;
        }
        // The params objects are changed in place, and setting them back requests a new layout
        // with the new margins.
        tipView.setLayoutParams(tipLp);
        arrow.setLayoutParams(arrowLp);
    }

    private static boolean ignoreTouch(View v, MotionEvent event) {
        return false;
    }

    private static void dismissPopup(PopupWindow w, View v) {
        w.dismiss();
    }

    private void openHomeSchoolCommunication(PopupWindow popupWindow, View view) {
        Intent intent = new Intent();
        // Started by action string rather than by class, with "type" set to "hdpt"; the popup is
        // dismissed after the start.
        intent.setAction("xzd.xiaozhida.com.Activity.Interactive.HomeSchool.HomeSchoolCommunicationAct");
        intent.putExtra("type", "hdpt");
        startActivity(intent);
        popupWindow.dismiss();
    }

    private void openSchoolCommunication(PopupWindow popupWindow, View view) {
        Intent intent = new Intent();
        // Started by action string with no extras; the popup is dismissed after the start.
        intent.setAction("xzd.xiaozhida.com.Activity.Interactive.HomeSchool.SchoolCommunication.SchoolCommunicationAct");
        startActivity(intent);
        popupWindow.dismiss();
    }

    // ── page change & broadcast ───────────────────────────────────────────────

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only onPageSelected reacts, so the tabs repaint once a page becomes current, not while
        // it is being dragged.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageSelected(int arg0) {
            updateTabs(arg0);
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    private BroadcastReceiver pageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "page" extra falls back to 2, the centre page; ViewPager clamps
            // out-of-range values to the first or last page.
            int currentIndex = intent.getIntExtra("page", 2);
            pager.setCurrentItem(currentIndex);
        }
    };
}

/*
 * Backs a grid of Mouble entries. getView binds each entry's name and icon and wires a tap and a
 * long press on the icon. A tap goes to onModuleClick, which picks an Intent from the entry's
 * function type, module type and id; some entries first post a signed get_user_function query
 * through ScalarApiClient and decide in the async callback. A long press opens a full-screen
 * PopupWindow whose rows save the entry to the local xzdCollectionModule table, or open an
 * introduction, user web view or preset page. The Context is cast to Activity when the popup is
 * shown, so it must be an Activity.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import app.util.ApiRequests;
import app.util.DrawableUtil;

import org.json.JSONObject;

import app.http.ScalarApiClient;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.IntroduceAct;
import xzd.xiaozhida.com.Activity.PresetAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.PrimaryClassStudentsAct;
import xzd.xiaozhida.com.Activity.WebViewAct;
import xzd.xiaozhida.com.Activity.WebviewActivity;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Mouble;

/**
 * Entries are read straight from the list passed in, so getCount, getItem and getView always
 * reflect that list's current contents.
 */
public class ModuleGridAdapter extends BaseAdapter {


    /**
     * Held by reference; getView indexes it by position, so it must not shrink between a count
     * query and the matching bind.
     */
    private final List<Mouble> modules;
    private final Context context;
    /**
     * Cast from the application context at construction, so the app's Application class must be
     * MyApplication. User and school data are re-read from it on every action rather than cached
     * here.
     */
    private final MyApplication app;
    
    /**
     * onModuleClick does nothing while this is false; addToCollection sets it back to true.
     */
    private boolean clickEnabled = true;

    /**
     * Stored as the recycled row's tag so rebinding skips the findViewById lookups.
     */
    static class ModuleViewHolder {
        ImageView icon;
        TextView title;
    }

    
    /**
     * The type argument is not stored; only context and modules are kept.
     */
    ModuleGridAdapter(Context context, List<Mouble> modules, String type) {

        this.context = context;
        this.modules =modules;
        app = (MyApplication)context.getApplicationContext();

    }


    /**
     * Places the popup's arrow views next to the pressed icon using window coordinates. It reads
     * measured widths and heights, so it only gives real values after layout, which is why
     * showPopupMenu calls it from a one-shot global layout listener. Example: icon at (200, 900),
     * 120 by 120, left arrow 40 wide gives popunx = 200 + 60 - 20 = 240 and popuny = 900 + 120 =
     * 1020.
     */
    private void positionPopupArrows(View popupView, View anchor) {
        View menuIconLeft = popupView.findViewById(R.id.menu_icon_left);
        View menuIconRight = popupView.findViewById(R.id.menu_icon_right);
        View menuIconTop = popupView.findViewById(R.id.menu_icon_top);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        int locX = loc[0];
        int locY = loc[1];

        int popunx = locX + anchor.getWidth() / 2 - menuIconLeft.getWidth() / 2;
        int popuny = locY + anchor.getHeight();

        int popupWidth = popupView.getWidth();
        int popupHeight = popupView.getHeight();
        int xTop = locX;
        // Vertical spot above the icon, leaving room for two right-arrow heights plus the top
        // arrow.
        int xBootom = locY - menuIconRight.getHeight() * 2 - menuIconTop.getHeight();
        int XRight = locX + anchor.getWidth() - menuIconTop.getWidth();

        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) menuIconLeft.getLayoutParams();
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) menuIconRight.getLayoutParams();
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) menuIconTop.getLayoutParams();

        // An icon below the popup's vertical midpoint gets the right arrow above it. Otherwise it
        // gets the left arrow just below it. Example: popup 1600 high, locY 900 > 800, so the
        // right arrow's top margin becomes xBootom - 15 - leftHeight.
        if(locY > popupHeight/2){
            menuIconLeft.setVisibility(View.INVISIBLE);
            menuIconRight.setVisibility(View.VISIBLE);
            xBootom = xBootom - 15;
            rightParams.topMargin = xBootom - menuIconLeft.getHeight();
            rightParams.leftMargin = popunx;
        } else {
            menuIconLeft.setVisibility(View.VISIBLE);
            menuIconRight.setVisibility(View.INVISIBLE);
            leftParams.topMargin = popuny;
            leftParams.leftMargin = popunx;
        }

        // The top arrow lines up with the icon's right edge when the icon is past the popup's
        // horizontal midpoint, and with its left edge otherwise.
        if (locX > popupWidth / 2) {
            topParams.leftMargin = XRight;
        } else {
            topParams.leftMargin = xTop;
        }

        // The params are set again even though they were edited in place, so the changed margins
        // trigger a new layout.
        menuIconLeft.setLayoutParams(leftParams);
        menuIconRight.setLayoutParams(rightParams);
        menuIconTop.setLayoutParams(topParams);
    }

    /**
     * The view argument is not used; the popup is anchored to the holder's icon.
     */
    private boolean onModuleLongClick(ModuleViewHolder holder, Mouble mouble, View v) {
        showPopupMenu(holder.icon, mouble);
        // Returning true consumes the long press, so releasing the finger does not also
        // deliver the click to onModuleClick.
        return true;
    }

    /**
     * Status other than 1 ignores the tap. function_type_id "0" dispatches locally, by module type
     * and then by id. Any other function type first asks the server whether the user holds that
     * function and launches only on a positive answer.
     */
    private void onModuleClick(Mouble mouble, View v) {
        if (!clickEnabled) return;

        if (mouble.getStatus() != 1) {
            return;
        }
        
        // The web check comes before the id checks, so a web module always opens WebViewAct
        // whatever its id.
        if (mouble.getFunction_type_id().equals("0")) {
            Intent mIntent = new Intent();
            if (mouble.getModule_type().equals("web")) {
                mIntent = new Intent(context, WebViewAct.class);
                mIntent.putExtra("urltype", "2");
                mIntent.putExtra("appurl", mouble.getModule_url());
                mIntent.putExtra("appmodulename", mouble.getModule_name());
            } else if (mouble.getId() == 9) {
                // Most branches start an implicit Intent by the module's action string, plus
                // branch-specific extras the receiving screen reads.
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("type", "2");
                mIntent.putExtra("flag", "2");
            } else if (mouble.getId() == 50) {
                // A one-element array lets the anonymous callback write the result, since captured
                // locals must be effectively final.
                final int[] record = new int[1];
                List<String> filed = new ArrayList<>();
                filed.add("function_type_id");
                filed.add("user_id");
                // Unlike the generic branch below, this query uses a fixed function id instead of
                // the module's own function_type_id.
                JSONObject info = ApiRequests.buildBasicTableRequest(
                        "getData", "get_user_function", "m");
                JSONObject info1 = ApiRequests.buildJsonPairs(
                        "user_id", app.getUserOrRedirect().getUserName(), "function_id", "18000151");
                // The current date-time string is sent both as the token and as input to the
                // signature. The signed JSON and the posted JSON are built from identical calls,
                // so a change to one must be mirrored in the other.
                String token = ApiRequests.currentDateTime();
                String Sign = ApiRequests.buildSignedBodyAt(
                        token, ApiRequests.attachRowData(
                                ApiRequests.addCondition(info, info1),
                                filed));
                ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(
                        ApiRequests.addCondition(info, info1),
                        filed).toString(), token, Sign).enqueue(
                        new Callback<String>() {

                            // For this module a network failure does not block the user; it opens
                            // the attendance details screen with flag "1".
                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                Intent mIntent = new Intent(context, CheckWorkAttendanceDetailsAct.class);
                                mIntent.putExtra("flag", "1");
                                context.startActivity(mIntent);
                            }

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // Mapping of the body to record. A digits-only body is parsed as
                                // the value. A non-empty JSON body with code 0 gives 1 when
                                // records > 0, else 0. Any other code, or any exception, gives -1.
                                // An empty body passes isDigitsOnly, so parseInt throws and record
                                // becomes -1. Example: {"code":0,"records":3} gives 1; a body of
                                // "2" gives 2.
                                try {
                                    String result = response.body();
                                    if (TextUtils.isDigitsOnly(result)) {
                                        record[0] = Integer.parseInt(result);
                                    } else if (!result.equals("")) {
                                        JSONObject json = new JSONObject(result);
                                        if (json.getInt("code") == 0) {
                                            if (json.getInt("records") == 0) {
                                                record[0] = 0;
                                            } else if (json.getInt("records") > 0) {
                                                record[0] = 1;
                                            } else {
                                                record[0] = 0;
                                            }
                                        } else {
                                            record[0] = -1;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    record[0] = -1;
                                }

                                // Only record 1 opens the module's own action; every other value,
                                // including 2 or -1, opens the attendance details screen.
                                Intent mIntent;
                                if (record[0] == 1) {
                                    mIntent = new Intent();
                                    mIntent.setAction(mouble.getAction());
                                } else {
                                    mIntent = new Intent(context, CheckWorkAttendanceDetailsAct.class);
                                    mIntent.putExtra("flag", "1");
                                }
                                context.startActivity(mIntent);
                            }
                        });
                // The launch happens later in the callback, so this must not fall through to the
                // shared startActivity below.
                return;
            } else if (mouble.getId() == 46) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("type", "bzrgjx");
            } else if (mouble.getId() == 35) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("type", "hdpt");
            } else if (mouble.getId() == 40) {
                mIntent.setAction(mouble.getAction());
            } else if (mouble.getId() == 45) {
                // Uses the user's first class. An empty or missing class list throws inside the
                // try, so a toast is shown and nothing is launched.
                try {
                    mIntent.setAction(mouble.getAction());
                    mIntent.putExtra("class_id", app.getUserOrRedirect().getmClass().get(0).getClass_id());
                    mIntent.putExtra("class_name", app.getUserOrRedirect().getmClass().get(0).getClass_name());
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                }
                return;
            } else if (mouble.getId() == 43) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "grdygl");
            } else if (mouble.getId() == 44) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "bzrgjx");
                // This branch launches and returns itself instead of falling through to the shared
                // startActivity.
                context.startActivity(mIntent);
                return;
            } else if (mouble.getId() == 13) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "jw");
            } else if (mouble.getId() == 15) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "kcb");
            } else if (mouble.getId() == 16) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "jxxx");
            } else if (mouble.getId() == 31) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "xs");
            } else if (mouble.getId() == 26) {
                mIntent.setAction(mouble.getAction());
                mIntent.putExtra("tag", "xxdy");
            } else if (mouble.getId() == 47) {
                // Exactly one class: a class whose grade_type is "xiaoxue" opens
                // PrimaryClassStudentsAct with that class model; any other grade uses the action
                // with tag "bjdy". Zero or several classes open MoralEducationAppraisalAct. If
                // anything throws, it falls back to the "bjdy" action intent.
                try {
                    if (app.getUserOrRedirect().getmClass().size() == 1) {
                        if (app.getUserOrRedirect().getmClass().get(0).getGrade_type().equals("xiaoxue")) {
                            mIntent = new Intent();
                            mIntent.setClass(context, PrimaryClassStudentsAct.class);
                            mIntent.putExtra("classModel", app.getUserOrRedirect().getmClass().get(0));
                        } else {
                            mIntent = new Intent();
                            mIntent.setAction(mouble.getAction());
                            mIntent.putExtra("tag", "bjdy");
                            mIntent.putExtra("mouble_type", "德育考核");
                        }
                    } else {
                        mIntent = new Intent(context, MoralEducationAppraisalAct.class);
                        mIntent.putExtra("tag", "bzrgjx");
                    }
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    mIntent = new Intent();
                    mIntent.setAction(mouble.getAction());
                    mIntent.putExtra("tag", "bjdy");
                    mIntent.putExtra("mouble_type", "德育考核");
                    context.startActivity(mIntent);
                }
                return;
            } else if (mouble.getId() == 32) {
                // This branch sends the class id under the key "classid", while ids 33 and 45 use
                // "class_id"; each receiver reads its own key.
                try {
                    mIntent = new Intent();
                    mIntent.setAction(mouble.getAction());
                    mIntent.putExtra("classid",
                            app.getUserOrRedirect().getmClass().get(0).getClass_id());
                    mIntent.putExtra("class_name",
                            app.getUserOrRedirect().getmClass().get(0).getClass_name());
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                }
                return;
            } else if (mouble.getId() == 33){
                try{
                    mIntent = new Intent();
                    mIntent.setAction(mouble.getAction());
                    mIntent.putExtra("class_id",
                            app.getUserOrRedirect().getmClass().get(0).getClass_id());
                    mIntent.putExtra("class_name",
                            app.getUserOrRedirect().getmClass().get(0).getClass_name());
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                }
                return;
            } else {
                // Ids with no special case launch by action alone; a null or empty action shows a
                // toast instead, since an Intent with no action could not be resolved.
                if (mouble.getAction() == null || mouble.getAction().equals("")) {
                    Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    mIntent.setAction(mouble.getAction());
                }
            }
            // Shared launch point for every local branch that did not already start an activity
            // and return.
            context.startActivity(mIntent);
        } else {
            // Permission check for the module's own function_type_id. Here both a network failure
            // and any record other than 1 end in the same no-permission toast, and only record 1
            // starts the module's action.
            final int[] record = new int[1];
            List<String> filed = new ArrayList<>();
            filed.add("function_type_id");
            filed.add("user_id");
            JSONObject info = ApiRequests.buildBasicTableRequest(
                    "getData", "get_user_function", "m");
            JSONObject info1 = ApiRequests.buildJsonPairs(
                    "user_id", app.getUserOrRedirect().getUserName(),
                    "function_id", mouble.getFunction_type_id());
            String token = ApiRequests.currentDateTime();
            String Sign = ApiRequests.buildSignedBodyAt(
                    token, ApiRequests.attachRowData(
                            ApiRequests.addCondition(info, info1), filed));
            ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(
                    ApiRequests.addCondition(info, info1),
                    filed).toString(), token, Sign).enqueue(
                    new Callback<String>() {
                        // The annotation only silences the lint check on toasts; show() is called.
                        @Override
                        @SuppressLint("ShowToast")
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Toast.makeText(context, "暂无权限!",
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        @SuppressLint("ShowToast")
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                if (TextUtils.isDigitsOnly(result)) {
                                    record[0] = Integer.parseInt(result);
                                } else if (!result.equals("")) {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getInt("code") == 0) {
                                        if (json.getInt("records") == 0) {
                                            record[0] = 0;
                                        } else if (json.getInt("records") > 0) {
                                            record[0] = 1;
                                        } else {
                                            record[0] = 0;
                                        }
                                    } else {
                                        record[0] = -1;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                record[0] = -1;
                            }

                            if (record[0] == 1) {
                                Intent mIntent = new Intent();
                                mIntent.setAction(mouble.getAction());
                                context.startActivity(mIntent);
                            } else {
                                Toast.makeText(context, "暂无权限!",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Used as the click listener on the popup's root view, so a tap anywhere that no menu row
     * handles closes the menu.
     */
    private static void dismissPopup(PopupWindow mPopWindow, View v) {
        mPopWindow.dismiss();
    }

    /**
     * Returning false means the popup never intercepts touches, so they reach its views and its
     * normal outside-touch handling.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The pair (school_id, module_id) decides whether the entry is already saved. New rows store
     * the logo and module URL for web modules, and the picture and an empty URL otherwise. The
     * broadcast goes out only after a new row is written; a duplicate gets a toast instead. The
     * popup is dismissed either way.
     */
    private void addToCollection(Mouble mouble, PopupWindow mPopWindow, View v) {
        clickEnabled = true;
        if (!DatabaseManager.getInstance(context)
                .exists("xzdCollectionModule",
                        new String[]{"school_id", "module_id"},
                        new String[]{app.getSchoolOrRedirect().getSchool_id(), String.valueOf(mouble.getId())})) {

            DatabaseManager.getInstance(context).upsertTable(
                    "xzdCollectionModule",
                    new String[]{"school_id", "module_id", "type",
                            "platform", "module_name", "function_type_id",
                            "display_module", "display_group", "summary",
                            "module_logo", "m_action",
                            "appwebUrl", "status"},
                    new String[]{app.getSchoolOrRedirect().getSchool_id(), String.valueOf(mouble.getId()), mouble.getModule_type(),
                            String.valueOf(mouble.getPlatform()), mouble.getModule_name(), mouble.getFunction_type_id(),
                            mouble.getDisplay_module(), mouble.getDisplay_group(), mouble.getSummary(),
                            mouble.getModule_type().equals("web") ? mouble.getModule_logo() : mouble.getPicture(), mouble.getAction(),
                            mouble.getModule_type().equals("web") ? mouble.getModule_url() : "", String.valueOf(mouble.getStatus())});
            Intent mIntent = new Intent("com.abc.android.MENU_ACTION");
            context.sendBroadcast(mIntent);
        } else {
            Toast.makeText(context, "此功能已收藏!", Toast.LENGTH_LONG).show();
        }
        mPopWindow.dismiss();
    }

    /**
     * Web modules pass an empty description and their logo under picture_url. Others pass the
     * summary and, under module_logo, the alternate pictures when status is 2, else the normal
     * picture.
     */
    private void openIntroduce(Mouble mouble, PopupWindow mPopWindow, View v) {
        Intent intent = new Intent(context, IntroduceAct.class);
        intent.putExtra("type", mouble.getModule_type());
        if (mouble.getModule_type().equals("web")) {
            intent.putExtra("disable_desc", "");
            intent.putExtra("picture_url", mouble.getModule_logo());
        } else {
            intent.putExtra("disable_desc", mouble.getSummary());
            intent.putExtra("module_logo", mouble.getStatus() == 2 ? mouble.getPictures() : mouble.getPicture());
        }
        intent.putExtra("mouble_name", mouble.getModule_name());
        context.startActivity(intent);
        mPopWindow.dismiss();
    }

    /**
     * Sends the current school and user details rather than anything from the pressed module.
     */
    private void openUserWebview(PopupWindow mPopWindow, View v) {
        Intent mIntent;
        mIntent = new Intent(context, WebviewActivity.class);
        mIntent.putExtra("name", "userwebview");
        mIntent.putExtra("schoolnamea", app.getSchoolOrRedirect().getSchool_name());
        mIntent.putExtra("username", app.getUserOrRedirect().getUserName());
        mIntent.putExtra("userid",
                app.getUserOrRedirect().getUserId());
        mIntent.putExtra("mobile",
                app.getUserOrRedirect().getMobile_number());
        context.startActivity(mIntent);
        mPopWindow.dismiss();
    }

    /**
     * The module id is passed as an int extra, unlike the string values used elsewhere.
     */
    private void openPresetPage(Mouble mouble, PopupWindow mPopWindow, View v) {
        Intent intent = new Intent(context, PresetAct.class);
        intent.putExtra("context", mouble.getModule_name());
        intent.putExtra("describe", mouble.getSummary());
        intent.putExtra("id", mouble.getId());
        context.startActivity(intent);
        mPopWindow.dismiss();
    }


    /**
     * 创建弹出窗口
     */
    @SuppressLint({"ResourceAsColor", "ClickableViewAccessibility", "InflateParams"})
    private void showPopupMenu(final View anchor, Mouble mouble) {
        // Status 1 inflates popup_menu with collection, introduction and web view rows. Any other
        // status inflates popup_menu_ with introduction and preset rows. Row variables left null
        // are skipped when listeners are attached.
        View popupView;
        TextView tvCollection = null;
        TextView tvShare;
        TextView tvPreset = null;
        TextView tvWebView = null;
        PopupWindow mPopWindow;
        if (mouble.getStatus() == 1 || TextUtils.isEmpty(mouble.getStatus() + "")) {
            popupView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_menu, null);
            // The collection action is wired to the view with id popupmenu_share, introduction to
            // popupmenu_introducd and the user web view to popupmenu_exit.
            tvCollection = popupView.findViewById(R.id.popupmenu_share);
            tvShare = popupView.findViewById(R.id.popupmenu_introducd);
            tvWebView = popupView.findViewById(R.id.popupmenu_exit);
        } else {
            popupView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_menu_, null);
            tvShare = popupView.findViewById(R.id.popupmenu_introducd);
            tvPreset = popupView.findViewById(R.id.popupmenu_preset);
        }

        // The window fills its parent and is focusable, so the root view covers the screen and a
        // tap on it outside a row dismisses the menu.
        mPopWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupView.setOnClickListener(v -> dismissPopup(mPopWindow, v));

        View popupContent = popupView;
        // Measured sizes exist only after the first layout pass. The listener positions the arrows
        // once and then removes itself so later layouts do not move them again.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        positionPopupArrows(popupContent, anchor);
                        popupContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        // Setting a background drawable together with outside-touchable lets taps outside the
        // content dismiss the window.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.layout_color)));
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchInterceptor((v, event) -> consumeTouch(v, event));

        // Shown centred over the activity's content_main view; the cast throws if the adapter was
        // built with a non-Activity context.
        mPopWindow.showAtLocation((View) ((Activity)context).findViewById(R.id.content_main),
                Gravity.CENTER, 0, 0);

        // Row listeners are attached after showing. Each handler receives the window so it can
        // dismiss it after acting.
        if (tvCollection != null) {
            tvCollection.setOnClickListener(v -> addToCollection(mouble, mPopWindow, v));
        }
        tvShare.setOnClickListener(v -> openIntroduce(mouble, mPopWindow, v));
        if (tvWebView != null) {
            tvWebView.setOnClickListener(v -> openUserWebview(mPopWindow, v));
        }

        if (tvPreset != null) {
            tvPreset.setOnClickListener(v -> openPresetPage(mouble, mPopWindow, v));
        }
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleViewHolder holder;

        // The entry is looked up on each bind because a recycled view may have shown a different
        // position before.
        final Mouble mouble = modules.get(position);
        if (convertView == null) {
            holder = new ModuleViewHolder();
            // A new row stores its holder as the view's tag; a recycled row gets it back from the
            // tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
            holder.title = convertView.findViewById(R.id.tv_time);
            holder.icon = convertView.findViewById(R.id.iv_tab_text);
            TextView unconnected = convertView.findViewById(R.id.unconnected);
            convertView.setTag(holder);
        } else {
            holder = (ModuleViewHolder) convertView.getTag();
        }
        holder.title.setText(mouble.getModule_name());

        // Names longer than five characters drop to size 11 instead of 13; example: a
        // six-character name gets 11.
        holder.title.setTextSize(mouble.getModule_name().length() > 5 ? 11 : 13);

        // Web modules load their logo URL through ImageLoader using the app's shared display
        // options. Other modules use a bundled drawable: the picture when status is 1, otherwise
        // the alternate pictures.
        if (mouble.getModule_type().equals("web")) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            ImageLoader.getInstance().displayImage(mouble.getModule_logo(), holder.icon, app.displayOptions);
        } else {
            holder.icon.setImageDrawable(DrawableUtil.getDrawable(mouble.getStatus() == 1 ? mouble.getPicture() : mouble.getPictures()));
        }

        // The icon's tag records which entry it currently shows.
        holder.icon.setTag(mouble);
        // Both listeners are replaced on every bind, so a recycled icon always acts on the entry
        // it now displays and not on an earlier one.
        holder.icon.setOnLongClickListener(v -> onModuleLongClick(holder, mouble, v));
        holder.icon.setOnClickListener(v -> onModuleClick(mouble, v));

        return convertView;
    }
}

/*
 * Backs a grid of favourite modules. Each cell shows a module's name and logo. A tap on the logo
 * launches the module, and a long press opens a full-screen popup menu that can remove the module,
 * show its introduction or open a user web page. Taps on modules whose function type id is not
 * "0", and on module id 50, first ask the server whether the current user holds the function, and
 * they launch only from the asynchronous Retrofit callback. The clickEnabled flag gates taps.
 * Removing a module deletes its row from the local collection table and sends a broadcast.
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
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import app.util.DrawableUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.IntroduceAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeachersAttendance.CheckWorkAttendanceDetailsAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.MoralEducationAppraisalAct;
import xzd.xiaozhida.com.Activity.StudentManage.MoralEducationAppraisal.PrimaryClassStudentsAct;
import xzd.xiaozhida.com.Activity.WebViewAct;
import xzd.xiaozhida.com.Activity.WebviewActivity;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Mouble;

/**
 * Positions map straight to indices of the caller's list, which is kept by reference, so changes
 * the caller makes to it show up after notifyDataSetChanged.
 */
public class FavouriteModuleAdapter extends BaseAdapter {
    private final Context context;
    private final List<Mouble> modules;
    /**
     * Application object, read once in the constructor. It supplies the image display options and,
     * through getUserOrRedirect and getSchoolOrRedirect, the current user and school used in
     * requests and extras.
     */
    MyApplication app;
    /**
     * Starts true, and onModuleClick returns at once while it is false. In this class it is
     * assigned only in onCollectClick, which sets it to true.
     */
    private boolean clickEnabled = true;

    /**
     * Package-private, so only classes in app.adapter can create it. The context must be an
     * Activity, because showDeleteMenu casts it to find the popup's anchor view.
     */
    FavouriteModuleAdapter(Context context, List<Mouble> modules) {
        this.context = context;
        this.modules = modules;
        app = (MyApplication)context.getApplicationContext();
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
        // Ids are just positions, so an item's id changes when the list is reordered or shortened.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final Mouble module = modules.get(position);
        // Inflating with a null parent drops the item layout's own layout params, which is why the
        // InflateParams lint warning is suppressed. A recycled convertView instead reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_module, null);
            holder.nameView = view.findViewById(R.id.tv_moduleName);
            holder.logoView = view.findViewById(R.id.iv_moduleLogo);

            TextView moduleHint =  view.findViewById(R.id.tv_moduleHint);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(module.getModule_name());
        // Worked example: a six-character name gets 11sp and a five-character one gets 13sp. Both
        // branches set the size because a recycled view may still carry the previous module's
        // size.
        if(module.getModule_name().length()>5){
            holder.nameView.setTextSize(11);
        }
        else{
            holder.nameView.setTextSize(13);
        }

        holder.logoView.setTag(module); // 预先设置所对应的模块对象，之后可通过getTag()获取
        // Web modules load getModule_logo() through ImageLoader with app.displayOptions; others use a
        // bundled drawable named by getPicture().
        if(module.getModule_type().equals("web")){
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(module.getModule_logo(),holder.logoView,app.displayOptions);
        }
        else{
            holder.logoView.setImageDrawable(DrawableUtil.getDrawable(module.getPicture()));
        }


        // 实现长按功能
        holder.logoView.setOnLongClickListener(v -> onLongPress(holder, module, v));

        // 实现点击功能
        holder.logoView.setOnClickListener(v -> onModuleClick(module, v));

        return view;
    }

    /**
     * Returning true consumes the long press, so releasing the finger does not deliver the click
     * to onModuleClick.
     */
    private boolean onLongPress(ViewHolder holder, Mouble module, View v) {
        showDeleteMenu(holder.logoView, module);
        return true;
    }

    /**
     * Handles each logo tap, and only modules with status 1 react. When the function type id is
     * not "0", a server permission check decides the launch. Otherwise the module type and id
     * choose the intent and extras. Some branches start the activity themselves and return early;
     * the others fall through to the single startActivity at the end.
     */
    private void onModuleClick(Mouble module, View view) {
        if (!clickEnabled) return;

        if (module.getStatus() == 1) {

            if(!module.getFunction_type_id().equals("0")){  // 需要判断是否拥有该权限列表
                // One-element array so the anonymous callback can write its result. Values: 1
                // means permitted, 0 means not permitted, -1 means error, or the raw number when
                // the body is all digits.
                final int[] recordCount = new int[1];
                // Column names attached to the request as row data, alongside the user and
                // function condition below.
                List<String> keys = new ArrayList<>();
                keys.add("function_type_id");
                keys.add("user_id");

                JSONObject data = ApiRequests.buildBasicTableRequest("getData","get_user_function","m");

                JSONObject jconditon = ApiRequests.buildJsonPairs(
                        "user_id", app.getUserOrRedirect().getUserName(),
                        "function_id", module.getFunction_type_id()
                );

                // The same timestamp is passed both to buildSignedBodyAt and to postSigned, so the
                // signature and the request share it.
                String timestamp = ApiRequests.currentDateTime();
                // The body is built from data, jconditon and keys here for signing, and built
                // again the same way on the next line for sending.
                String sign = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.attachRowData(ApiRequests.addCondition(data, jconditon), keys));

                Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(data, jconditon), keys).toString(),timestamp,sign);
                // Retrofit on Android delivers these callbacks on the main thread, so the Toast
                // and startActivity calls inside them run on the UI thread.
                call.enqueue(new Callback<String>() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try{
                            String responseData = response.body();

                            // Worked examples: body "3" sets recordCount to 3, which is not 1, so
                            // access is refused. {"code":0,"records":2} sets 1 and launches.
                            // {"code":0,"records":0} sets 0. A non-zero code, unparsable JSON or a
                            // missing body throws or branches to -1.
                            if (TextUtils.isDigitsOnly(responseData)){
                                recordCount[0] = Integer.parseInt(responseData);
                            }else if(!responseData.equals("")){
                                JSONObject jsonObject = new JSONObject(responseData);
                                if (jsonObject.getInt("code") == 0){
                                    if (jsonObject.getInt("records")==0){
                                        recordCount[0] = 0;
                                    } else if (jsonObject.getInt("records")>0) {
                                        recordCount[0] = 1;
                                    } else {
                                        recordCount[0] = 0;
                                    }
                                } else {
                                    recordCount[0] = -1;
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            recordCount[0] = -1;
                        }

                        // Only a result of exactly 1 launches, through an implicit intent for
                        // getAction() with no extras. Every other value shows the failure toast.
                        if(recordCount[0]==1) { // 能进入
                            Intent intent = new Intent();
                            intent.setAction(module.getAction());
                            context.startActivity(intent);
                        }else{  // 不能进入
                            Toast.makeText(context,"权限判断失败!",Toast.LENGTH_LONG).show();
                        }
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(context,"权限判断失败!",Toast.LENGTH_LONG).show();
                    }
                });
            }
            else{   // 不需要判断列表权限
                Intent intent;
                // 判断模块类型
                if (module.getModule_type().equals("web")) {
                    // WEB模块类型
                    intent = new Intent(context, WebViewAct.class);
                    // Hands the module URL and name to WebViewAct, together with a urltype of "2".
                    intent.putExtra("urltype", "2");
                    intent.putExtra("appurl", module.getModule_url());
                    intent.putExtra("appmodulename", module.getModule_name());

                } else {
                    // 非WEB模块类型
                    if (module.getId() == 9) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("type", "2");
                        intent.putExtra("flag", "2");
                    } else if (module.getId() == 50) {
                        // Checks the fixed function id below rather than the module's own. Unlike
                        // the branch above, any result other than 1, including errors and network
                        // failure, still opens CheckWorkAttendanceDetailsAct with flag "1", so a
                        // tap always opens a screen.
                        final int[] recordCount = new int[1];
                        List<String> keys = new ArrayList<>();
                        keys.add("function_type_id");
                        keys.add("user_id");

                        JSONObject data = ApiRequests.buildBasicTableRequest("getData","get_user_function","m");

                        JSONObject jconditon = ApiRequests.buildJsonPairs(
                                "user_id", app.getUserOrRedirect().getUserName(),
                                "function_id", "18000151"
                        );

                        String timestamp = ApiRequests.currentDateTime();
                        String sign = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.attachRowData(ApiRequests.addCondition(data, jconditon), keys));

                        Call<String> call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(data, jconditon), keys).toString(),timestamp,sign);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                try{
                                    String responseData = response.body();

                                    if (TextUtils.isDigitsOnly(responseData)){
                                        recordCount[0] = Integer.parseInt(responseData);
                                    }else if(!responseData.equals("")){
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        if (jsonObject.getInt("code") == 0){
                                            if (jsonObject.getInt("records")==0){
                                                recordCount[0] = 0;
                                            } else if (jsonObject.getInt("records")>0) {
                                                recordCount[0] = 1;
                                            } else {
                                                recordCount[0] = 0;
                                            }
                                        } else {
                                            recordCount[0] = -1;
                                        }
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                    recordCount[0] = -1;
                                }

                                Intent intent2;
                                if(recordCount[0]==1) {
                                    intent2 = new Intent();
                                    intent2.setAction(module.getAction());
                                }else{
                                    intent2 = new Intent(context, CheckWorkAttendanceDetailsAct.class);
                                    intent2.putExtra("flag", "1");
                                }
                                context.startActivity(intent2);
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                t.printStackTrace();
                                // 判断失败就打开
                                Intent intent2 = new Intent(context, CheckWorkAttendanceDetailsAct.class);
                                intent2.putExtra("flag", "1");
                                context.startActivity(intent2);
                            }
                        });
                        // Returns because the activity is started later from the callback, not by
                        // the shared startActivity at the end.
                        return;

                    } else if (module.getId() == 46) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("type", "bzrgjx");

                    } else if (module.getId() == 35) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("type", "hdpt");

                    } else if (module.getId() == 40) {
                        intent = new Intent();
                        intent.setAction(module.getAction());

                    } else if (module.getId() == 45) {
                        // Reads the user's first class. If getmClass() is empty or anything
                        // throws, the not-available toast replaces the launch. startActivity sits
                        // inside the try, so a failed launch is caught as well.
                        try {
                            intent = new Intent();
                            intent.setAction(module.getAction());
                            intent.putExtra("class_id", app.getUserOrRedirect().getmClass().get(0).getClass_id());
                            intent.putExtra("class_name", app.getUserOrRedirect().getmClass().get(0).getClass_name());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        }
                        return;

                    } else if (module.getId() == 43) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "grdygl");

                    } else if (module.getId() == 44) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "bzrgjx");
                        context.startActivity(intent);
                        return;

                    } else if (module.getId() == 13) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "jw");

                    } else if (module.getId() == 15) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "kcb");

                    } else if (module.getId() == 16) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "jxxx");

                    } else if (module.getId() == 31) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "xs");

                    } else if (module.getId() == 26) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                        intent.putExtra("tag", "xxdy");

                    } else if (module.getId() == 47) {  // 德育考核
                        try {
                            Intent intent2;
                            // With exactly one class whose grade type is "xiaoxue",
                            // PrimaryClassStudentsAct gets the class object. One class of any
                            // other grade type opens the action with tag bjdy. Zero or several
                            // classes open MoralEducationAppraisalAct. Any exception falls back to
                            // the bjdy launch below.
                            if (app.getUserOrRedirect().getmClass().size() == 1) {
                                if (app.getUserOrRedirect().getmClass().get(0).getGrade_type().equals("xiaoxue")) {
                                    intent2 = new Intent();
                                    intent2.setClass(context, PrimaryClassStudentsAct.class);
                                    intent2.putExtra("classModel", app.getUserOrRedirect().getmClass().get(0));
                                } else {
                                    intent2 = new Intent();
                                    intent2.setAction(module.getAction());
                                    intent2.putExtra("tag", "bjdy");
                                    intent2.putExtra("mouble_type", "德育考核");
                                }
                            } else {
                                intent2 = new Intent(context, MoralEducationAppraisalAct.class);
                                intent2.putExtra("tag", "bzrgjx");
                            }


                            context.startActivity(intent2);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The fallback repeats the bjdy intent so the user still reaches the
                            // module after an error.
                            intent = new Intent();
                            intent.setAction(module.getAction());
                            intent.putExtra("tag", "bjdy");
                            intent.putExtra("mouble_type", "德育考核");
                            context.startActivity(intent);
                            return;
                        }

                    } else if (module.getId() == 32) {
                        // Same pattern as id 45, but the class id goes under the extra key
                        // classid, not class_id.
                        try {
                            intent = new Intent();
                            intent.setAction(module.getAction());
                            intent.putExtra("classid", app.getUserOrRedirect().getmClass().get(0).getClass_id());
                            intent.putExtra("class_name", app.getUserOrRedirect().getmClass().get(0).getClass_name());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        }
                        return;

                    } else if (module.getId() == 33) {
                        try {
                            intent = new Intent();
                            intent.setAction(module.getAction());
                            intent.putExtra("class_id", app.getUserOrRedirect().getmClass().get(0).getClass_id());
                            intent.putExtra("class_name", app.getUserOrRedirect().getmClass().get(0).getClass_name());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        }
                        return;

                    } else if (module.getAction() != null && !module.getAction().equals("")) {
                        intent = new Intent();
                        intent.setAction(module.getAction());
                    } else {
                        Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Reached only by the branches that assigned intent and did not return.
                context.startActivity(intent);
            }
        }
    }

    /**
     * Caches the item's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView logoView;
        TextView nameView;
    }


    /**
     * Closes the popup when the full-screen backdrop around the menu buttons is tapped.
     */
    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }


    /**
     * Returning false consumes nothing, so every touch still reaches the popup's own views.
     */
    private static boolean onPopupTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 移除的模块 的点击事件
     */
    private void onCollectClick(Mouble module, PopupWindow popupWindow, View v) {
        // Sets taps on module logos back to enabled.
        clickEnabled = true;
        // The delete matches both the current school id and this module id, so a row for the same
        // module under another school is kept.
        String[] whereArgs = new String[]{app.getSchoolOrRedirect().getSchool_id(), String.valueOf(module.getId())};
        // 移除指定学校范围内的模块记录
        DatabaseManager.getInstance(context).deleteFromTable(
                "xzdCollectionModule", // table
                new String[]{"school_id", "module_id"}, // keys_where
                whereArgs // args_where
        );
        popupWindow.dismiss();
        // Sent after the row is deleted, with no extras, to any receiver registered for this
        // action.
        Intent intent = new Intent("com.abc.android.MENU_ACTION");
        context.sendBroadcast(intent);
    }

    /**
     * 应用介绍 的点击事件
     */
    private void onIntroduceClick(Mouble module, PopupWindow popupWindow, View v) {
        Intent intent = new Intent(context, IntroduceAct.class);
        intent.putExtra("type", module.getModule_type());
        // Web modules pass an empty description and their remote logo under picture_url. Other
        // modules pass their summary, plus a logo under module_logo that comes from getPictures()
        // when status is 2 and from getPicture() otherwise.
        if (module.getModule_type().equals("web")) {
            intent.putExtra("disable_desc", "");
            intent.putExtra("picture_url", module.getModule_logo());
        } else {
            intent.putExtra("disable_desc", module.getSummary());
            String imgurl;
            if (module.getStatus() == 2) {
                imgurl = module.getPictures();
            } else {
                imgurl = module.getPicture();
            }
            intent.putExtra("module_logo", imgurl);
        }
        intent.putExtra("mouble_name", module.getModule_name());
        context.startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * 用户网页 的点击事件
     */
    private void onUserWebClick(PopupWindow popupWindow, View v) {
        // Passes the school name and the user's name, id and mobile number to WebviewActivity,
        // then closes the menu.
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("name", "userwebview");
        intent.putExtra("schoolnamea", app.getSchoolOrRedirect().getSchool_name());
        intent.putExtra("username", app.getUserOrRedirect().getUserName());
        intent.putExtra("userid", app.getUserOrRedirect().getUserId());
        intent.putExtra("mobile", app.getUserOrRedirect().getMobile_number());
        context.startActivity(intent);
        popupWindow.dismiss();
    }

    @SuppressLint({"ResourceAsColor", "ClickableViewAccessibility", "InflateParams"})
    private void showDeleteMenu(View anchor, Mouble module) {
        // Builds a focusable popup that covers the whole window. Its menu panel and arrows are
        // placed near the long-pressed logo once layout has measured them.
        View popupView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.item_pop, null);
        TextView btnMoveOut = popupView.findViewById(R.id.tv_Move_out);
        btnMoveOut.setText("功能删除");

        TextView btnAppIntroduce = popupView.findViewById(R.id.tv_App_Introduce);
        TextView btnUserWeb = popupView.findViewById(R.id.tv_userWeb);

        // Full width and height, so the backdrop that dismissPopup listens on fills the window
        // around the panel.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupView.setOnClickListener(v -> dismissPopup(popupWindow, v));

        // 布局加载完成后执行
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionPopupArrows(popupView, anchor);
                popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.alpha)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor((v, event) -> onPopupTouch(v, event));
        // Needs context to be an Activity whose layout contains module_popup_anchor. The popup is
        // shown centred on that view's window with no offset.
        View contentView = ((Activity) context).findViewById(R.id.module_popup_anchor);     // Activity一定是rootView存在的!
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

        // 移除指定模块
        btnMoveOut.setOnClickListener(v -> onCollectClick(module, popupWindow, v));
        // 应用介绍
        btnAppIntroduce.setOnClickListener(v -> onIntroduceClick(module, popupWindow, v));
        // 用户网页
        btnUserWeb.setOnClickListener(v -> onUserWebClick(popupWindow, v));
    }

    /**
     * 定位弹出窗口小箭头！
     */
    private void positionPopupArrows(View popupView, View anchor) {
        View ivContentUpArrow = popupView.findViewById(R.id.iv_contentUpArrow);
        View ivContentDownArrow = popupView.findViewById(R.id.iv_contentDownArrow);
        View rlContent = popupView.findViewById(R.id.rl_content);

        int[] position = new int[2];
        anchor.getLocationInWindow(position);

        int xPosition = position[0];
        int yPosition = position[1];

        int arrowPositionUpX = xPosition + (anchor.getWidth() / 2) - ivContentUpArrow.getWidth() / 2; // 箭头指示在图标的中间
        int arrowPositionUpY = yPosition + anchor.getHeight();

        int ivPopupWidth = popupView.getWidth();
        int ivPopupHeight = popupView.getHeight();

        // The top offset for the case above the anchor: the panel height plus twice the arrow
        // height, measured upward from the anchor's top.
        int arrowPositionDownY = yPosition - ivContentDownArrow.getHeight() * 2 - rlContent.getHeight() ;
        int arrowPositionDownX = xPosition + anchor.getWidth() - rlContent.getWidth();

        RelativeLayout.LayoutParams paramsUp = (RelativeLayout.LayoutParams) ivContentUpArrow.getLayoutParams();
        RelativeLayout.LayoutParams paramsDown = (RelativeLayout.LayoutParams) ivContentDownArrow.getLayoutParams();
        RelativeLayout.LayoutParams paramsContent = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();

        if (yPosition > ivPopupHeight / 2) {
            ivContentUpArrow.setVisibility(View.INVISIBLE);
            ivContentDownArrow.setVisibility(View.VISIBLE);
            paramsUp.topMargin = arrowPositionDownY;
            paramsDown.leftMargin = arrowPositionUpX;
        } else {
            ivContentUpArrow.setVisibility(View.VISIBLE);
            ivContentDownArrow.setVisibility(View.INVISIBLE);
            paramsUp.topMargin = arrowPositionUpY;
            paramsUp.leftMargin = arrowPositionUpX;
        }

        // Example: x 300 is not above 540, so the panel's left margin is 300, level with the
        // anchor's left edge. An anchor at x 700 that is 100 wide, with a 400-wide panel, gives
        // 700+100-400 = 400, lining the panel's right edge up with the anchor's.
        if (xPosition > ivPopupWidth / 2) {
            paramsContent.leftMargin = arrowPositionDownX;
        } else {
            paramsContent.leftMargin = xPosition;
        }

        // Reassigning the params requests a relayout. The global layout listener removes itself
        // right after this method returns, so that relayout does not run it again.
        ivContentUpArrow.setLayoutParams(paramsUp);
        ivContentDownArrow.setLayoutParams(paramsDown);
        rlContent.setLayoutParams(paramsContent);
    }
}

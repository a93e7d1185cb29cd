/*
 * Renders one row per module group and turns taps on a module into launched screens or permission
 * checks. getView shows each group either as a grid or as a list with title, depending on
 * groupStyle. Only the list form gets click and long-click handlers here. A click on an enabled
 * module either starts an activity at once, picking the intent by module type and id, or first
 * posts a signed get_user_function request and starts the module's action only if the reply grants
 * it. A long click opens a full-screen popup with collect, introduce, account or preset options,
 * chosen by the module's status. The popup's arrows are placed only after its first layout pass.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.database.DatabaseManager;
import app.http.ScalarApiClient;
import app.util.ApiRequests;

import org.json.JSONObject;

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
import xzd.xiaozhida.com.View.MyGridView;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.bean.Mouble;
import xzd.xiaozhida.com.bean.Moubles;

public class MoubleAdapter extends BaseAdapter {

    /**
     * "0" selects the grid layout for every row; any other value selects the list layout. It is
     * compared with equals, so it must not be null.
     */
    private final String groupStyle;
    /**
     * Each entry becomes one row, and its getmList supplies the modules inside that row. Click
     * handlers look a module up again by the row position and item position, reading from this
     * same list.
     */
    private final List<Moubles> groups;
    /**
     * Used to inflate rows, start activities and show toasts. showMoublePopup casts it to
     * Activity, so it must be an Activity whenever a long click can happen.
     */
    private final Context context;
    /**
     * Caches the row's child views on the recycled convertView through setTag, so findViewById
     * runs only when a row is first inflated.
     */
    static class ViewHolder {
        LinearLayout groupLayout,listLayout,titleLayout;
        TextView groupTitle,listTitle;
        MyGridView gridView;
        MyListView listView;
    }

    /**
     * Obtained in the constructor by casting the application context. It supplies the user info
     * and school used for permission requests, class extras and collection rows.
     */
    private final MyApplication app;
    /**
     * Passed only to the grid adapter; the list adapter and the click logic here never read it.
     */
    private final String userType;


    public MoubleAdapter(String groupStyle, List<Moubles> groups, Context context, String userType) {
        this.groupStyle = groupStyle;
        this.groups = groups;
        this.context = context;
        this.userType = userType;
        // Throws ClassCastException unless the application object is a MyApplication.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the groups list changes.
        return position;
    }

    /**
     * Checked first in onMoubleItemClick; while it is false, list item clicks do nothing. The
     * collect handler in the popup sets it to true.
     */
    private boolean ifClick=true;
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflating with a null parent drops the root layout's own layout params, which is why
            // InflateParams is suppressed.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_moublegroups, null);

            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.groupLayout);
            holder.listLayout = (LinearLayout) convertView.findViewById(R.id.listLayout);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
            holder.groupTitle = (TextView) convertView.findViewById(R.id.groupTitle);
            holder.listTitle = (TextView) convertView.findViewById(R.id.listTitle);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
            holder.listView = (MyListView) convertView.findViewById(R.id.listView);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (groupStyle.equals("0")) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.listLayout.setVisibility(View.GONE);
            holder.groupTitle.setText(groups.get(position).getDisgroup());

            // A new adapter is bound on every getView, so a recycled row never keeps the modules
            // of the group it showed before.
            final ModuleGridAdapter adapter = new ModuleGridAdapter(context,groups.get(position).getmList(), userType);
            holder.gridView.setAdapter(adapter);
        }
        else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.listLayout.setVisibility(View.VISIBLE);
            holder.listTitle.setText(groups.get(position).getDisgroup());

            ModuleListAdapter adapter = new ModuleListAdapter(context,groups.get(position).getmList());
            holder.listView.setAdapter(adapter);
            //设置每个item的单击事件
            holder.listView.setOnItemLongClickListener((parent1, view, position1, id) -> {
                    onGridItemLongClick(holder,position, parent1, view, position1, id);
                    return  true;
            });


            holder.listView.setOnItemClickListener((parent12, view, position12, id) -> {
                    // The group position captured here, together with the item position,
                    // identifies the module in groups.
                    onMoubleItemClick(position, parent12, view, position12, id);
            });

        }

        // TextUtils.isEmpty treats null as empty, so a group with no name has its title hidden in
        // both styles.
        if(TextUtils.isEmpty(groups.get(position).getDisgroup()))
            holder.titleLayout.setVisibility(View.GONE);
        else
            holder.titleLayout.setVisibility(View.VISIBLE);

        return convertView;
    }
    /**
     * Anchors the popup on the list child at index position1 among the currently attached
     * children. The module comes from the same indices. The return value is not read by the
     * caller.
     */
    private boolean onGridItemLongClick(ViewHolder holder,final int position, AdapterView<?> parent, View view, final int position1, long id) {
        final View finView = holder.listView.getChildAt(position1);
        final Mouble mMouble = groups.get(position).getmList().get(position1);
        showMoublePopup(finView,mMouble);
        return true;
    }
    /**
     * Does nothing unless ifClick is set and the module's status is 1. With function_type_id "0"
     * it chooses an intent by module type and id and starts it directly, except for id 50, which
     * checks permission first. Any other function id posts a permission request whose call and
     * callback fall through to the enqueue at the end.
     */
    private void onMoubleItemClick(int position, AdapterView<?> parent, View view, int position1, long id) {
        if (!ifClick)return;
        final Mouble mouble = groups.get(position).getmList().get(position1);
        Call<String> call;
        Callback<String> callback;

        //考勤这个模块通过判断入口时登陆账号所授的权限需要在这里判断
        if (mouble.getStatus()==1){
            //查寻权限
            if (mouble.getFunction_type_id().equals("0")){
                // Each branch below either assigns this intent for the shared startActivity after
                // the chain, or starts its own activity or request and returns.
                Intent intent;
                // Checked before any id, so every web module opens WebViewAct with urltype "2" and
                // its URL and name, whatever its id.
                if (mouble.getModule_type().equals("web")){
                    intent = new Intent(context, WebViewAct.class);
                    intent.putExtra("urltype", "2");
                    intent.putExtra("appurl", mouble.getModule_url());
                    intent.putExtra("appmodulename", mouble.getModule_name());
                }else if (mouble.getId()==9) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("type", "2");
                    intent.putExtra("flag","2");
                }else if (mouble.getId()==50){
                    // A one-element array lets the anonymous callback write the result, since
                    // captured locals must be effectively final.
                    final int[] codeStatus = new int[1];
                    // These column names are attached to the request as row data through
                    // attachRowData.
                    List<String> cache_params = new ArrayList<>();
                    cache_params.add("function_type_id");
                    cache_params.add("user_id");
                    JSONObject headerjson = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
                    JSONObject bodyJson = ApiRequests.buildJsonPairs("user_id", app.getUserInfo().getUserName(), "function_id", "18000151");

                    // One timestamp is used both for the signature and for the post, so the signed
                    // value matches what is sent.
                    String timestamp = ApiRequests.currentDateTime();
                    String sign = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.attachRowData(ApiRequests.addCondition(headerjson, bodyJson), cache_params));
                    // The request JSON is rebuilt here from the same inputs used for the
                    // signature; both builds must produce identical text for the signature to
                    // match.
                    call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(headerjson, bodyJson), cache_params).toString(),timestamp,sign);
                    callback = new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Turns the reply into a status. A digits-only body is parsed
                            // directly, so "1" becomes 1. JSON with code 0 gives 1 when records >
                            // 0 and 0 otherwise, so {"code":0,"records":3} gives 1. Any other code
                            // gives -1. A null body or unparsable text throws and is caught as -1.
                            try {
                                String responseStr = response.body();
                                if(TextUtils.isDigitsOnly(responseStr)){
                                    codeStatus[0] = Integer.parseInt(responseStr);
                                } else if (!responseStr.equals("")) {
                                    JSONObject responseObj = new JSONObject(responseStr);
                                    if (responseObj.getInt("code") == 0) {
                                        if (responseObj.getInt("records") == 0) {
                                            codeStatus[0] = 0;
                                        } else if (responseObj.getInt("records") > 0) {
                                            codeStatus[0] = 1;
                                        }else{
                                            codeStatus[0] = 0;
                                        }
                                    } else {
                                        codeStatus[0] = -1;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                codeStatus[0] = -1;
                            }

                            Intent intent;
                            // Only status 1 opens the module's own action. Status 0, -1 or any
                            // other number such as 2 opens attendance details with flag "1".
                            if (codeStatus[0] == 1) {
                                intent = new Intent();
                                intent.setAction((mouble.getAction()));
                            } else {
                                intent = new Intent(context, CheckWorkAttendanceDetailsAct.class);
                                intent.putExtra("flag","1");
                            }
                            context.startActivity(intent);
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            t.printStackTrace();
                            Intent intent = new Intent(context, CheckWorkAttendanceDetailsAct.class);
                            intent.putExtra("flag","1");
                            context.startActivity(intent);
                        }
                    };
                    call.enqueue(callback);
                    return;
                }else if (mouble.getId()==46) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("type", "bzrgjx");
                }else if (mouble.getId()==35) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("type", "hdpt");
                }else if (mouble.getId()==40) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                }else if (mouble.getId()==45) {
                    // Id 45 sends the user's first class. An empty class list throws
                    // IndexOutOfBoundsException, and missing user info throws
                    // NullPointerException. The catch turns either into a toast and no navigation.
                    try {
                        intent = new Intent();
                        intent.setAction((mouble.getAction()));
                        intent.putExtra("class_id", app.getUserInfo().getmClass().get(0).getClass_id());
                        intent.putExtra("class_name", app.getUserInfo().getmClass().get(0).getClass_name());
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else if (mouble.getId()==43) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "grdygl");
                }else if (mouble.getId()==44) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "bzrgjx");
                }else if (mouble.getId()==13) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "jw");
                }else if (mouble.getId()==15) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "kcb");
                }else if (mouble.getId()==16) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "jxxx");
                }else if (mouble.getId()==31) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "xs");
                }else if (mouble.getId()==26) {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                    intent.putExtra("tag", "xxdy");
                }else if (mouble.getId()==47) {
                    try {
                        if (app.getUserInfo().getmClass().size() == 1) {
                            if (app.getUserInfo().getmClass().get(0).getGrade_type().equals("xiaoxue")){
                                //小学跳转到单独的界面
                                intent = new Intent();
                                intent.setClass(context, PrimaryClassStudentsAct.class);
                                intent.putExtra("classModel", app.getUserInfo().getmClass().get(0));
                            }else {
                                intent = new Intent();
                                intent.setAction((mouble.getAction()));
                                intent.putExtra("tag", "bjdy");
                                intent.putExtra("mouble_type", "德育考核");
                            }
                        } else {
                            intent = new Intent(context, MoralEducationAppraisalAct.class);
                            intent.putExtra("tag", "bzrgjx");
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent = new Intent();
                        intent.setAction((mouble.getAction()));
                        intent.putExtra("tag", "bjdy");
                        intent.putExtra("mouble_type", "德育考核");
                        context.startActivity(intent);
                    }
                    return;
                }else if (mouble.getId()==32) {
                    try {
                        intent = new Intent();
                        intent.setAction((mouble.getAction()));
                        intent.putExtra("classid", app.getUserInfo().getmClass().get(0).getClass_id());
                        intent.putExtra("class_name", app.getUserInfo().getmClass().get(0).getClass_name());
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else if (mouble.getId()==33) {
                    try {
                        intent = new Intent();
                        intent.setAction((mouble.getAction()));
                        intent.putExtra("class_id", app.getUserInfo().getmClass().get(0).getClass_id());
                        intent.putExtra("class_name", app.getUserInfo().getmClass().get(0).getClass_name());
                        context.startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                        return;
                    }
                }else if (mouble.getAction()==null||mouble.getAction().equals("")) {
                    Toast.makeText(context, "功能暂未开放!", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    intent = new Intent();
                    intent.setAction((mouble.getAction()));
                }
                context.startActivity(intent);
                return;
            } else {
                // Permission check for a module with its own function id. The callback starts the
                // action only when the status is 1 and otherwise shows a failure toast. Unlike id
                // 50, there is no fallback screen here.
                final int[] codeStatus = new int[1];
                List<String> cache_params = new ArrayList<>();
                cache_params.add("function_type_id");
                cache_params.add("user_id");
                JSONObject headerjson = ApiRequests.buildBasicTableRequest("getData", "get_user_function", "m");
                // The module's function_type_id is sent as function_id, so each module is checked
                // against its own permission.
                JSONObject bodyJson = ApiRequests.buildJsonPairs("user_id", app.getUserInfo().getUserName(), "function_id", mouble.getFunction_type_id());

                String timestamp = ApiRequests.currentDateTime();
                String sign = ApiRequests.buildSignedBodyAt(timestamp, ApiRequests.attachRowData(ApiRequests.addCondition(headerjson, bodyJson), cache_params));
                call = ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.attachRowData(ApiRequests.addCondition(headerjson, bodyJson), cache_params).toString(),timestamp,sign);
                callback = new Callback<String>() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            String responseStr = response.body();
                            // Same mapping as the id-50 callback: digits parsed directly, JSON
                            // code 0 with records > 0 gives 1, and errors give -1.
                            if(TextUtils.isDigitsOnly(responseStr)){
                                codeStatus[0] = Integer.parseInt(responseStr);
                            } else if (!responseStr.equals("")) {
                                JSONObject responseObj = new JSONObject(responseStr);
                                if (responseObj.getInt("code") == 0) {
                                    if (responseObj.getInt("records") == 0) {
                                        codeStatus[0] = 0;
                                    }else if (responseObj.getInt("records") > 0) {
                                        codeStatus[0] = 1;
                                    }else{
                                        codeStatus[0] = 0;
                                    }
                                } else {
                                    codeStatus[0] = -1;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            codeStatus[0] = -1;
                        }

                        // Any status other than 1, including a digit reply such as 2, shows the
                        // failure toast.
                        if (codeStatus[0] == 1) {
                            Intent intent = new Intent();
                            intent.setAction((mouble.getAction()));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, "权限判断失败!", Toast.LENGTH_LONG).show();
                        }
                    }

                    @SuppressLint("ShowToast")
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(context, "权限判断失败!", Toast.LENGTH_LONG).show();
                    }
                };
            }
        } else {
            // Modules whose status is not 1 ignore clicks entirely, so no request is built and
            // nothing is enqueued.
            return;
        }

        // enqueue 方法会自动将请求放入工作线程，在服务器响应后将回调传递到主线程
        call.enqueue(callback);
    }

    /**
     * Returning false means the interceptor never consumes a touch, so touches reach the popup's
     * normal handling, including outside-touch dismissal.
     */
    private static boolean onPopupTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Closes the popup; the clicked view is ignored.
     */
    private static void dismissWindow(PopupWindow windows, View v) {
        windows.dismiss();
    }

    /**
     * 判断箭头显示在popup的顶部还是底部
     * 判断侧边箭头显示在menuButton的左边还是右边
     *
     * @param popupView  需要显示的popupWindow的内容View
     * @param menuButton 被长按的item对应的View
     */
    private void positionPopup(View popupView, View menuButton) {
        View imgSuJiao = popupView.findViewById(R.id.imgSuJiao);
        View imgSuJiao_Up = popupView.findViewById(R.id.imgSuJiao_Up);
        View imgHeTong = popupView.findViewById(R.id.imgHeTong);
        /**
         *  获取需要在其上方显示popupWindow的控件的位置坐标
         */
        int[] location = new int[2];
        // Window coordinates are used because the popup is shown full-screen in the same window,
        // so margins inside it line up with the item.
        menuButton.getLocationInWindow(location);
        int XPos = location[0];
        int YPos = location[1];
        // Bottom edge of the item, used when the arrow must point up from below it.
        int YPosBottom = YPos + menuButton.getHeight();

        //获取需要显示的popupWindow的width和height
        int popupWidth = popupView.getWidth();
        int popupHeight = popupView.getHeight();
        //设置距离间隔
        int heightAlert = 50;
        int widthAlert = 50;
        // Example: YPos 600, up arrow 20 high and side arrow 30 high gives 600 - 40 - 30 = 530.
        // The branch below then subtracts 50, giving a top margin of 480.
        int YPosTop = YPos - imgSuJiao_Up.getHeight() * 2 - imgHeTong.getHeight();  //此处是被遮挡的部分高度
        // Example: XPos 100, item width 300 and side arrow width 30 gives 370, the side arrow's
        // left edge when it is aligned to the item's right end.
        int XPosRight = menuButton.getWidth() + XPos - imgHeTong.getWidth();
        RelativeLayout.LayoutParams lpDown = (RelativeLayout.LayoutParams) imgSuJiao.getLayoutParams();
        RelativeLayout.LayoutParams lpUp = (RelativeLayout.LayoutParams) imgSuJiao_Up.getLayoutParams();
        RelativeLayout.LayoutParams lpSide = (RelativeLayout.LayoutParams) imgHeTong.getLayoutParams();
        //根据按钮在屏幕中的坐标，判断箭头放在popupWindow的顶部还是底部，侧边箭头放在右边还是左边
        if (YPos > popupHeight / 2) {
            imgSuJiao.setVisibility(View.INVISIBLE);
            imgSuJiao_Up.setVisibility(View.VISIBLE);
            // The compound assignment also lowers YPosTop, but only the margin is used afterwards.
            lpUp.topMargin = YPosTop -= heightAlert;
            lpUp.leftMargin = XPos + widthAlert;
        } else {
            imgSuJiao.setVisibility(View.VISIBLE);
            imgSuJiao_Up.setVisibility(View.INVISIBLE);
            lpDown.topMargin = YPosBottom -= 50;
            lpDown.leftMargin = XPos + widthAlert;
        }
        // Items past the middle of the popup width get the side arrow aligned to their right end;
        // others get it at their left edge. Both add 20.
        if (XPos > popupWidth / 2) {
            lpSide.leftMargin = XPosRight + 20;
        } else {
            lpSide.leftMargin = XPos + 20;
        }

        // All three params are set back so the changed margins take effect. The unchanged arrow's
        // params are simply reapplied.
        imgSuJiao.setLayoutParams(lpDown);
        imgSuJiao_Up.setLayoutParams(lpUp);
        imgHeTong.setLayoutParams(lpSide);
    }

    @SuppressLint({"ResourceAsColor", "ClickableViewAccessibility", "InflateParams"})
    private void showMoublePopup(final View finView, final Mouble mMouble) {
        final TextView txtCloseTile;
        final TextView txtCollection;
        final TextView txtIntroduce;
        final TextView txtAccount;

        final PopupWindow popupWindow;
        View view;

        int groupStatus=mMouble.getStatus();

        // Status 1 uses the layout with collect, introduce and account buttons. Any other status
        // uses the layout with the close-tile and introduce buttons.
        if (groupStatus==1||TextUtils.isEmpty(groupStatus+"")){
            LayoutInflater layoutInflater = LayoutInflater.from(finView.getContext());
            view = layoutInflater.inflate(R.layout.moublepopup, null);

            txtCollection = (TextView) view.findViewById(R.id.txtCollection);
            // A null here marks a button absent from this layout; listeners below are attached
            // only to the non-null ones.
            txtCloseTile = null;
            txtIntroduce = (TextView) view.findViewById(R.id.txtIntroduce);
            txtAccount = (TextView) view.findViewById(R.id.txtAccount);
        }else {
            LayoutInflater layoutInflater = LayoutInflater.from(finView.getContext());
            view = layoutInflater.inflate(R.layout.moublepopup_nouse, null);

            txtCollection = null;
            txtCloseTile = (TextView) view.findViewById(R.id.txtCloseTile);
            txtIntroduce = (TextView) view.findViewById(R.id.txtIntroduce);
            txtAccount = null;
        }

        // A focusable MATCH_PARENT popup covers the whole window. Tapping its content view
        // dismisses it through the click listener below.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);

        view.setOnClickListener(v -> dismissWindow(popupWindow, v));

        // Views have zero size before layout, so positionPopup runs after the first global layout
        // pass. It then removes itself so later layouts do not reposition the arrows again.
        ViewTreeObserver vto = view.getViewTreeObserver(); //布局完成后定位箭头，随后注销布局监听者
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionPopup(view, finView);
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // 设置pop的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup)));
        // 设置pop可点击，可触摸，可聚焦
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        //触摸
        popupWindow.setTouchInterceptor((v, event) -> onPopupTouch(v,event));

        // 显示pop
        popupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.main), Gravity.CENTER, 0, 0);

        if (txtCollection != null) {
            txtCollection.setOnClickListener(v -> {
                    //收藏
                    ifClick = true;

                    // The collection table is keyed by school and module id. If that pair already
                    // exists, nothing is written and a toast says it is collected.
                    if (!DatabaseManager.getInstance(context).exists("xzdCollectionModule", new String[]{"school_id", "module_id"},
                            new String[]{app.getSchool().getSchool_id(), mMouble.getId() + ""})) {

                        // Web modules store their logo and URL, while other modules store their
                        // picture and an empty URL. The status is stored as text.
                        DatabaseManager.getInstance(context).upsertTable("xzdCollectionModule", new String[]{
                                        "school_id",
                                        "module_id",
                                        "type",
                                        "platform",
                                        "module_name",
                                        "function_type_id",
                                        "display_module",
                                        "display_group",
                                        "summary",
                                        "module_logo",
                                        "m_action",
                                        "appwebUrl",
                                        "status"},
                                new String[]{
                                        app.getSchool().getSchool_id(),
                                        mMouble.getId() + "",
                                        mMouble.getModule_type(),
                                        mMouble.getPlatform() + "",
                                        mMouble.getModule_name(),
                                        mMouble.getFunction_type_id(),
                                        mMouble.getDisplay_module(),
                                        mMouble.getDisplay_group(),
                                        mMouble.getSummary(),
                                        mMouble.getModule_type().equals("web") ? mMouble.getModule_logo() : mMouble.getPicture(),
                                        mMouble.getAction(),
                                        mMouble.getModule_type().equals("web") ? mMouble.getModule_url() : "",
                                        mMouble.getStatus() + ""});

                        // Broadcast after a new row is saved, so receivers of this action can
                        // refresh their menus.
                        Intent intent = new Intent("com.abc.android.MENU_ACTION");
                        context.sendBroadcast(intent);
                    } else {
                        Toast.makeText(context, "此功能已收藏!", Toast.LENGTH_LONG).show();
                    }

                    // Runs whether or not the module was saved, so the popup closes in both cases.
                    popupWindow.dismiss();
            });
        }

        // Present in both layouts, so it is not null-checked. Web modules send their logo as
        // picture_url and an empty description. Other modules send their summary, plus getPictures
        // as the logo when status is 2 and getPicture otherwise.
        txtIntroduce.setOnClickListener(v -> {

                Intent intent = new Intent(context, IntroduceAct.class);
                intent.putExtra("type", mMouble.getModule_type());
                if (mMouble.getModule_type().equals("web")) {
                    intent.putExtra("disable_desc", "");
                    intent.putExtra("picture_url", mMouble.getModule_logo());
                } else {
                    intent.putExtra("disable_desc", mMouble.getSummary());
                    intent.putExtra("module_logo", mMouble.getStatus() == 2 ? mMouble.getPictures() : mMouble.getPicture());
                }
                intent.putExtra("mouble_name", mMouble.getModule_name());
                context.startActivity(intent);
                popupWindow.dismiss();
        });

        if (txtAccount != null) {
            // Opens the account web view with the school name and the user's name, id and mobile
            // number taken from the application.
            txtAccount.setOnClickListener(v -> {

                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("name", "userwebview");
                    intent.putExtra("schoolnamea", app.getSchool().getSchool_name());
                    intent.putExtra("username", app.getUserInfo().getUserName());
                    intent.putExtra("userid", app.getUserInfo().getUserId());
                    intent.putExtra("mobile", app.getUserInfo().getMobile_number());
                    context.startActivity(intent);
                    popupWindow.dismiss();
            });
        }

        if (txtCloseTile != null) {
            // Opens PresetAct with the module's name, summary and id.
            txtCloseTile.setOnClickListener(v -> {

                    Intent intent = new Intent(context, PresetAct.class);
                    intent.putExtra("context", mMouble.getModule_name());
                    intent.putExtra("describe", mMouble.getSummary());
                    intent.putExtra("id", mMouble.getId());
                    context.startActivity(intent);
                    popupWindow.dismiss();
            });
        }

    }
}

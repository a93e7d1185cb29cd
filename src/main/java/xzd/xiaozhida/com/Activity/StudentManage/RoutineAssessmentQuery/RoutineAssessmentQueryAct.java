/*
 * Shows a class's daily performance assessment records in a paged, pull-to-refresh list that can
 * be sorted on three columns. The records are filtered by assessment items and a date range chosen
 * in a slide-out menu. onCreate wires the views and the menu, then fetches the selectable
 * assessment items. The OK button, a pull-to-refresh, or scrolling onto a trailing placeholder row
 * each post a query for one page of 60 results. The network callbacks fill the shared lists and
 * pass each outcome to messageHandler as a numbered message; the handler refreshes the adapters,
 * toggles the empty hint, dismisses the shared loading dialog and shows the server or error text.
 * Together, pageIndex and the placeholder row with a null student name decide whether another page
 * is fetched.
 */
package xzd.xiaozhida.com.Activity.StudentManage.RoutineAssessmentQuery;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.BanGuiCheckAdapter;
import app.adapter.RoutineAssessmentResultAdapter;
import app.http.ScalarApiClient;
import app.util.ApiRequests;
import util.DateUtils;
import app.util.JsonUtil;
import app.dialog.LoadMoreScrollListener;
import app.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xzd.xiaozhida.com.Base.BaseActivity;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.View.DateTimePickerDialog;
import xzd.xiaozhida.com.View.Slidingmenu.SlidingMenu;
import xzd.xiaozhida.com.bean.BanGui;
import xzd.xiaozhida.com.bean.ClassDetails;
import xzd.xiaozhida.com.bean.Classes;

/**
 * Serves both as the click listener for the sort headers, date fields, menu buttons and action
 * view, and as the refresh listener of swipeRefresh; every click reaches onClick, which switches
 * on the view id.
 */
public class RoutineAssessmentQueryAct extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shown instead of contentLayout when a first-page query returns no rows; initHintText gives
     * it text with an inline image.
     */
    private TextView emptyHintView;

    /**
     * Holds the result list; it is hidden while emptyHintView is shown, and any query that returns
     * rows makes it visible again.
     */
    private LinearLayout contentLayout;

    /**
     * Date fields inside the slide-out menu, assigned in initSlidingMenu; their text, which may be
     * empty, is sent unchanged as start_time and end_time.
     */
    private TextView startTimeView;
    private TextView endTimeView;

    private TextView ksspView;
    private TextView zkfView;

    /**
     * Its spinner is stopped by messages 2 and 3, or directly in onRefresh when no item is
     * selected, because no request would then stop it.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Created lazily and shared by both loaders: each loader shows it if hidden, and messages 0 to
     * 3 dismiss it.
     */
    LoadingDialog loadingDialog;

    /**
     * Bound to the looper of the thread that constructs the activity, so the callbacks' results
     * are applied there. Message 0 means items loaded, 1 a failed item load, 2 a page of results
     * and 3 a query without results. Case 0 returns with no toast; cases 1, 2 and 3 fall through
     * to a toast of msg.obj.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //考评项目加载完成
                    assessmentAdapter.notifyDataSetChanged();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    return;
                case 1: //加载失败
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 2: //查询到数据
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Any query with rows brings the list back, even if an earlier empty query hid
                    // it.
                    emptyHintView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    resultAdapter.notifyDataSetChanged();

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                case 3: //没查询到数据
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // Only the first page swaps in the empty hint; an empty later page keeps the
                    // rows already shown.
                    if (pageIndex == 1) {
                        contentLayout.setVisibility(View.GONE);
                        emptyHintView.setVisibility(View.VISIBLE);
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    return;
            }

            // Reached by cases 1 to 3; for case 2 this shows whatever msg text the server sent
            // along with the rows.
            String msg_str = (String) msg.obj;
            Toast.makeText(RoutineAssessmentQueryAct.this, msg_str, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Rows shown by resultAdapter; this class mutates the list and then notifies the adapter.
     * After a full page it ends with a placeholder whose student name is null, which marks that
     * another page may exist.
     */
    List<ClassDetails> resultItems = new ArrayList<>();
    RoutineAssessmentResultAdapter resultAdapter;

    /**
     * Read from the intent extra classModel in onCreate; loadAssessmentResults reads its class id,
     * so the extra is expected to be present.
     */
    Classes classModel;

    /**
     * Selectable assessment items in the slide-out menu; the ids of the selected ones become the
     * dsp_id filter.
     */
    List<BanGui> assessmentItems = new ArrayList<>();
    BanGuiCheckAdapter assessmentAdapter;

    /**
     * Fetches the assessment items for the user's current school year and term, with an empty
     * student_id, and appends them to assessmentItems. Message 0 refreshes the menu list; message
     * 1 reports an empty list, the server's msg for a non-zero code, or the failure text. It must
     * run after initSlidingMenu, because message 0 notifies assessmentAdapter, which is created
     * there.
     */
    private void loadAssessmentItems() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject reqcmd = ApiRequests.buildCmdRequest("getPrimarySchoolKaopingDsp");
        JSONObject data = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "student_id", ""
        );
        // The condition object is built once for the signature string and again for the post body,
        // which is sent with the current date-time.
        String signstr = ApiRequests.buildSignedBody(ApiRequests.addCondition(reqcmd, data));
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addCondition(reqcmd, data).toString(), ApiRequests.currentDateTime(), signstr).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = t.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject jsonObjs = new JSONObject(body);

                    Message msg;
                    // Only a code of "0" counts as success; any other code sends the server's msg
                    // as a failure.
                    if (JsonUtil.optString(jsonObjs, "code").equals("0")) {
                        JSONArray array = JsonUtil.optJSONArray(jsonObjs,"results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            BanGui model = new BanGui();
                            model.setDspName(JsonUtil.optString(jsonObj,"dspName"));
                            model.setID(JsonUtil.optString(jsonObj,"id"));
                            model.setMinscore(JsonUtil.optString(jsonObj,"Minscore"));
                            model.setMaxscore(JsonUtil.optString(jsonObj,"Maxscore"));
                            model.setTotal(JsonUtil.optString(jsonObj,"total"));
                            // Each item starts unselected, so nothing is queried until the user
                            // ticks at least one.
                            model.setSelect(false);
                            assessmentItems.add(model);
                        }

                        // Items are appended without clearing first, so the size tested here
                        // includes any items the list already held.
                        if (assessmentItems.size() == 0) {
                            msg = new Message();
                            msg.what = 1;
                            msg.obj = "没有数据";
                            messageHandler.sendMessage(msg);
                        } else {
                            msg = new Message();
                            msg.what = 0;
                            messageHandler.sendMessage(msg);
                        }
                    }  else {
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = JsonUtil.optString(jsonObjs, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Sort direction flags: 0 means the next sort is ascending and 1 means descending. Each flag
     * is read by one compareBy method and flipped by one header click. As written, compareByKssp
     * reads zkfSortOrder and compareByZkf reads ksspSortOrder, and the matching onClick cases flip
     * those same flags.
     */
    int nameSortOrder = 0;
    int zkfSortOrder = 0;
    int ksspSortOrder = 0;

    /**
     * Header views that sort the current rows; the one clicked last turns blue with an up or down
     * arrow, and the other two turn grey with a transparent icon.
     */
    private TextView nameSortView;
    private TextView ksspSortView;
    private TextView zkfSortView;

    /**
     * Assigned in initViews from drawer_layout and configured in initSlidingMenu, which therefore
     * must run after initViews.
     */
    private SlidingMenu slidingMenu;

    /**
     * Configures the slide-out menu, inflates its layout, then looks up the menu's own views
     * through slidingMenu; these lookups work only after setMenu has inflated the layout. It also
     * creates assessmentAdapter over assessmentItems, which loadAssessmentItems fills later.
     */
    private void initSlidingMenu() {
        slidingMenu.setMode(1);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(R.dimen.behind_offset);
        slidingMenu.setOffsetFadeDegree(0.4f);
        slidingMenu.setMenu(R.layout.screen_manage_tiles_search_fragment);

        // A click on the menu view closes the menu only when it is open; it never opens it.
        slidingMenu.setOnClickListener(this::toggleMenu);

        startTimeView = slidingMenu.findViewById(R.id.begindate_tv);
        startTimeView.setOnClickListener(this);
        endTimeView = slidingMenu.findViewById(R.id.enddate_tv);
        endTimeView.setOnClickListener(this);

        TextView clearView = slidingMenu.findViewById(R.id.clear_tv);
        clearView.setOnClickListener(this);
        TextView okView = slidingMenu.findViewById(R.id.ok_tv);
        okView.setOnClickListener(this);

        RecyclerView recyclerView = slidingMenu.findViewById(R.id.menu_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        assessmentAdapter = new BanGuiCheckAdapter(assessmentItems);
        recyclerView.setAdapter(assessmentAdapter);
        assessmentAdapter.setOnItemClickListener(this::toggleItemSelect);
    }

    private void toggleMenu(View view) {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Flips the tapped item's selection in place; notifyDataSetChanged redraws the whole menu
     * list, not just one row.
     */
    private void toggleItemSelect(View view, int position) {
        assessmentItems.get(position).setSelect(!assessmentItems.get(position).isSelect());
        assessmentAdapter.notifyDataSetChanged();
    }

    /**
     * Orders rows by dspName, descending when zkfSortOrder is 1, with nulls last.
     */
    private int compareByKssp(ClassDetails member1, ClassDetails member2) {
        return compareNullLast(member1.getDspName(), member2.getDspName(), zkfSortOrder == 1);
    }

    /**
     * Compares two values in the given direction; a null value, such as the placeholder's, always
     * sorts last.
     */
    private int compareNullLast(String value1, String value2, boolean descending) {
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : 1) : -1;
        }
        // Example: descending with "A" and "B" returns "B".compareTo("A"), a positive value, so
        // "B" sorts first; ascending reverses this. String.compareTo orders by UTF-16 code units,
        // not by locale.
        return descending ? value2.compareTo(value1) : value1.compareTo(value2);
    }

    /**
     * Orders rows by the crtdate string, descending when ksspSortOrder is 1. Because this is a
     * plain string comparison, it follows time order only when every date uses one fixed-width
     * format.
     */
    private int compareByZkf(ClassDetails member1, ClassDetails member2) {
        return compareNullLast(member1.getCrtdate(), member2.getCrtdate(), ksspSortOrder == 1);
    }

    /**
     * Orders rows by student name, descending when nameSortOrder is 1. The placeholder, whose name
     * is null, stays last in both directions, so the load-more check still finds it at the end.
     */
    private int compareByName(ClassDetails member1, ClassDetails member2) {
        return compareNullLast(member1.getStudent_name(), member2.getStudent_name(), nameSortOrder == 1);
    }

    /**
     * Keeps the first ten characters of the picker's string as the date and drops the rest; a
     * string shorter than ten characters throws.
     */
    private void setStartDate(String date) {
        startTimeView.setText(date.substring(0, 10));
    }

    /**
     * Same as setStartDate, for the end date field.
     */
    private void setEndDate(String date) {
        endTimeView.setText(date.substring(0, 10));
    }

    /**
     * Image getter for Html.fromHtml: the img tag's src is parsed as a drawable resource id, so a
     * non-numeric src throws NumberFormatException. The bounds are set to the intrinsic size
     * because an image span sizes itself from the bounds and would otherwise take no space.
     */
    private Drawable loadDrawable(String resStr) {
        int resId = Integer.parseInt(resStr);
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Renders the hint with Html.fromHtml, passing loadDrawable to supply the inline img and no
     * tag handler.
     */
    private void initHintText() {
        String orgText = "请点击 “<img src='2131165609'>” 根据筛选条件查询数据";

        emptyHintView.setText(Html.fromHtml(orgText, this::loadDrawable, null));
    }

    /**
     * Looks up the main screen's views and wires the three sort headers, the pull-to-refresh, and
     * the result list with its load-more listener, then builds the empty hint. It assigns
     * slidingMenu, emptyHintView and contentLayout, which the menu setup and the handler rely on,
     * so onCreate calls it first.
     */
    private void initViews() {
        slidingMenu = findViewById(R.id.drawer_layout);
        nameSortView = findViewById(R.id.name_sort_tv);
        nameSortView.setOnClickListener(this);
        ksspSortView = findViewById(R.id.kssp_sort_tv);
        ksspSortView.setOnClickListener(this);
        zkfSortView = findViewById(R.id.date_sort_tv);
        zkfSortView.setOnClickListener(this);

        swipeRefresh = findViewById(R.id.srl_content);

        RecyclerView recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        resultAdapter = new RoutineAssessmentResultAdapter(resultItems);
        recyclerView.setAdapter(resultAdapter);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore(int totalItemCount, int lastVisibleItemPosition) {
                // 末尾为空占位项时加载下一页
                if (resultItems.size() % 60 == 1) {
                    // The size test passes when every page so far was full and a placeholder was
                    // added. One full page gives 60 rows plus the placeholder, and 61 % 60 = 1;
                    // two full pages give 121. A partial page of 90 rows gives 30, so no request
                    // is made. A lone real row gives 1, but its name is not null, so again no
                    // request is made.
                    if (resultItems.get(resultItems.size() - 1).getStudent_name() == null) {
                        // pageIndex is raised before the request so loadAssessmentResults sends
                        // the next page number and its response appends rather than clears.
                        pageIndex += 1;
                        StringBuilder evaluateIds = new StringBuilder();
                        for (int i = 0; i < assessmentItems.size(); ++i) {
                            if (assessmentItems.get(i).isSelect()) {
                                evaluateIds.append(assessmentItems.get(i).getID());
                                evaluateIds.append(",");
                            }
                        }
                        // When no item is selected, no request is sent.
                        if (evaluateIds.toString().isEmpty()) return;
                        // Drops the trailing comma: in "3,5," the last comma is at index 3, giving
                        // "3,5".
                        loadAssessmentResults(evaluateIds.toString().substring(0, evaluateIds.toString().lastIndexOf(",")));
                    }
                }
            }
        });

        contentLayout = findViewById(R.id.content_layout);
        emptyHintView = findViewById(R.id.empty_hint_tv);
        initHintText();
    }

    /**
     * 1-based page number sent as pageIdx. onRefresh and the OK button set it to 1, the load-more
     * listener raises it, and it is lowered after a failed later page.
     */
    private int pageIndex = 1;

    /**
     * Posts a query for one page of results, filtered by the class, the date range and the
     * comma-separated item ids. Page 1 replaces resultItems, and later pages replace the trailing
     * placeholder; a full page of 60 rows gets a new placeholder. Outcomes reach messageHandler as
     * message 2 when rows came back and as message 3 otherwise.
     */
    private void loadAssessmentResults(String evaluationIds) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "加载中...");
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        JSONObject reqcmd = ApiRequests.buildCmdRequest("getPrimarySchoolKaoping");
        JSONObject data = ApiRequests.buildJsonPairs(
                "school_year", application.getUserInfo().getCur_school_year(),
                "school_term", application.getUserInfo().getCur_school_term(),
                "class_id", classModel.getClass_id(),
                "start_time", startTimeView.getText().toString(),
                "end_time", endTimeView.getText().toString(),
                "dsp_id", evaluationIds
        );

        JSONObject data_page = new JSONObject();
        try {
            // The page size of 60 must match the 60 in the placeholder test below and in the size
            // % 60 check of the load-more listener, or paging stops early or requests pages
            // wrongly.
            data_page.put("limit", "60");
            data_page.put("pageIdx", pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String signstr = ApiRequests.buildSignedBody(ApiRequests.addPage(ApiRequests.addCondition(reqcmd, data), data_page));
        // Built the same way as for the signature, with the page object added to the condition.
        ScalarApiClient.getInstance().getApi().postSigned(ApiRequests.addPage(ApiRequests.addCondition(reqcmd, data), data_page).toString(), ApiRequests.currentDateTime(), signstr).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t.getMessage();
                // Queued before the decrement below, so case 3 still sees the failed page's number
                // and shows the empty hint only when page 1 failed.
                messageHandler.sendMessage(msg);
                // A failed later page is requested again on the next scroll.
                messageHandler.post(() -> {
                    if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                });
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String body = response.body();
                    JSONObject jsonObjs = new JSONObject(body);

                    Message msg;
                    if (JsonUtil.optString(jsonObjs, "code").equals("0")) {
                        // Results are read only when rows_affected is positive; zero or a missing
                        // value is handled as no data.
                        int rows = JsonUtil.optInt(jsonObjs,"rows_affected");
                        if (rows > 0) {
                            JSONArray array = JsonUtil.optJSONArray(jsonObjs,"results");

                            // On a later page the placeholder is removed before the new rows are
                            // appended, so it never sits between pages.
                            if (pageIndex != 1) {
                                if (resultItems.get(resultItems.size() - 1).getStudent_name() == null) {
                                    resultItems.remove(resultItems.size() - 1);
                                }
                            } else {
                                // Page 1 starts from an empty list, which also drops the rows of
                                // an earlier filter.
                                resultItems.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                ClassDetails model = new ClassDetails();
                                model.setStudent_name(JsonUtil.optString(jsonObj,"student_name"));
                                model.setDspName(JsonUtil.optString(jsonObj,"dspName"));
                                model.setCrtdate(JsonUtil.optString(jsonObj,"crtdate"));
                                resultItems.add(model);
                            }

                            // 满页时追加空占位项，用于触发加载更多
                            if (array.length() == 60) {
                                // Example: a page of 60 rows gets a placeholder and a page of 59
                                // does not, which ends paging. A last page of exactly 60 rows
                                // still gets one, and the next request then finds no rows.
                                ClassDetails model = new ClassDetails();
                                resultItems.add(model);
                            }

                            msg = new Message();
                            msg.what = 2;
                            msg.obj = JsonUtil.optString(jsonObjs, "msg");
                            messageHandler.sendMessage(msg);
                        } else {
                            // A later page with no rows removes the placeholder: 120 rows plus the
                            // placeholder become 120, 120 % 60 = 0, and scrolling stops requesting
                            // pages. The adapter is notified here because case 3 does not notify
                            // it. On page 1 nothing is cleared; case 3 hides the list instead.
                            if (pageIndex != 1 && resultItems.get(resultItems.size() - 1).getStudent_name() == null) {
                                resultItems.remove(resultItems.size() - 1);
                                resultAdapter.notifyDataSetChanged();
                            }
                            msg = new Message();
                            msg.what = 3;
                            msg.obj = JsonUtil.optString(jsonObjs, "msg");
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        msg = new Message();
                        msg.what = 3;
                        msg.obj = JsonUtil.optString(jsonObjs, "msg");
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Covers a body that cannot be parsed as JSON, followed by the same message 3
                    // handling.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Pull-to-refresh restarts at page 1 with the currently selected items and dates; when none is
     * selected it only stops the spinner.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        StringBuilder evaluateIds = new StringBuilder();
        for (int i = 0; i < assessmentItems.size(); ++i) {
            if (assessmentItems.get(i).isSelect()) {
                evaluateIds.append(assessmentItems.get(i).getID());
                evaluateIds.append(",");
            }
        }
        if (evaluateIds.toString().isEmpty()) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        loadAssessmentResults(evaluateIds.toString().substring(0, evaluateIds.toString().lastIndexOf(",")));
    }

    /**
     * Dispatches every click this activity registers, by view id; the three sort cases reorder the
     * rows already loaded without sending a new request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_sort_tv:
                // The sort runs before the flag flips. With nameSortOrder at 0 the rows are sorted
                // ascending, then the flag becomes 1 and down_grey is shown. The next click sorts
                // descending and sets the flag back to 0 with up_grey.
                Collections.sort(resultItems, (o1, o2) -> compareByName(o1, o2));
                if (nameSortOrder == 1) {
                    Drawable upDrawable = getResources().getDrawable(R.drawable.up_grey);
                    upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, upDrawable, null);

                    nameSortOrder = 0;
                } else {
                    Drawable upDrawable = getResources().getDrawable(R.drawable.down_grey);
                    upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                    nameSortView.setCompoundDrawables(null, null, upDrawable, null);

                    nameSortOrder = 1;
                }
                // Highlights this header and resets the other two to grey with the transparent
                // icon. The bounds are set first because setCompoundDrawables draws each drawable
                // at its existing bounds.
                nameSortView.setTextColor(getResources().getColor(R.color.ysf_blue_005));

                Drawable defaultDrawable = getResources().getDrawable(R.drawable.up_down_transparent);
                defaultDrawable.setBounds(0, 0, defaultDrawable.getMinimumWidth(), defaultDrawable.getMinimumHeight());
                ksspSortView.setCompoundDrawables(null, null, defaultDrawable, null);
                zkfSortView.setCompoundDrawables(null, null, defaultDrawable, null);

                ksspSortView.setTextColor(getResources().getColor(R.color.ysf_grey_001));
                zkfSortView.setTextColor(getResources().getColor(R.color.ysf_grey_001));

                resultAdapter.notifyDataSetChanged();
                break;

            case R.id.kssp_sort_tv:
                // Sorts by dspName using zkfSortOrder, then flips zkfSortOrder, following the same
                // pattern as the name header.
                Collections.sort(resultItems, (o1, o2) -> compareByKssp(o1, o2));
                if (zkfSortOrder == 1) {
                    Drawable upDrawable = getResources().getDrawable(R.drawable.up_grey);
                    upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                    ksspSortView.setCompoundDrawables(null, null, upDrawable, null);

                    zkfSortOrder = 0;
                } else {
                    Drawable downDrawable = getResources().getDrawable(R.drawable.down_grey);
                    downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                    ksspSortView.setCompoundDrawables(null, null, downDrawable, null);

                    zkfSortOrder = 1;
                }
                ksspSortView.setTextColor(getResources().getColor(R.color.ysf_blue_005));

                Drawable defaultDrawable1 = getResources().getDrawable(R.drawable.up_down_transparent);
                defaultDrawable1.setBounds(0, 0, defaultDrawable1.getMinimumWidth(), defaultDrawable1.getMinimumHeight());
                nameSortView.setCompoundDrawables(null, null, defaultDrawable1, null);
                zkfSortView.setCompoundDrawables(null, null, defaultDrawable1, null);

                nameSortView.setTextColor(getResources().getColor(R.color.ysf_grey_001));
                zkfSortView.setTextColor(getResources().getColor(R.color.ysf_grey_001));

                resultAdapter.notifyDataSetChanged();
                break;

            case R.id.date_sort_tv:
                // Sorts by crtdate using ksspSortOrder, then flips ksspSortOrder.
                Collections.sort(resultItems, (o1, o2) -> compareByZkf(o1, o2));
                if (ksspSortOrder == 1) {
                    Drawable upDrawable = getResources().getDrawable(R.drawable.up_grey);
                    upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                    zkfSortView.setCompoundDrawables(null, null, upDrawable, null);

                    ksspSortOrder = 0;
                } else {
                    Drawable downDrawable = getResources().getDrawable(R.drawable.down_grey);
                    downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                    zkfSortView.setCompoundDrawables(null, null, downDrawable, null);

                    ksspSortOrder = 1;
                }
                zkfSortView.setTextColor(getResources().getColor(R.color.ysf_blue_005));

                Drawable defaultDrawable2 = getResources().getDrawable(R.drawable.up_down_transparent);
                defaultDrawable2.setBounds(0, 0, defaultDrawable2.getMinimumWidth(), defaultDrawable2.getMinimumHeight());
                nameSortView.setCompoundDrawables(null, null, defaultDrawable2, null);
                ksspSortView.setCompoundDrawables(null, null, defaultDrawable2, null);

                nameSortView.setTextColor(getResources().getColor(R.color.ysf_grey_001));
                ksspSortView.setTextColor(getResources().getColor(R.color.ysf_grey_001));

                resultAdapter.notifyDataSetChanged();
                break;

            case R.id.begindate_tv:
                // Opens the picker at the current time when no start date is set. Otherwise it
                // opens at the stored date with " 00:00" appended to rebuild a date-time string.
                // The chosen value comes back through setStartDate.
                DateTimePickerDialog dialog0 = new DateTimePickerDialog(this, this::setStartDate,
                        "1970-1-1 00:00", "3000-12-30 23:59");
                dialog0.setTimeShown(false);
                dialog0.setCyclic(true);
                if (startTimeView.getText().toString().equals("")) {
                    dialog0.show(DateUtils.nowHourMinute());
                } else {
                    dialog0.show(startTimeView.getText().toString() + " 00:00");
                }
                break;

            case R.id.enddate_tv:
                // Same as for the start date, writing the result through setEndDate.
                DateTimePickerDialog dialog1 = new DateTimePickerDialog(this, this::setEndDate,
                        "1970-1-1 00:00", "3000-12-30 23:59");
                dialog1.setTimeShown(false);
                dialog1.setCyclic(true);
                if (endTimeView.getText().toString().equals("")) {
                    dialog1.show(DateUtils.nowHourMinute());
                } else {
                    dialog1.show(endTimeView.getText().toString() + " 00:00");
                }
                break;

            case R.id.tvBaseAction:
                // Clicking the view with id tvBaseAction opens or closes the filter menu.
                slidingMenu.toggle();
                break;

            case R.id.clear_tv:
                // Clears only the filter; rows already shown stay until the next query.
                startTimeView.setText("");
                endTimeView.setText("");
                for (int i = 0; i < assessmentItems.size(); ++i) {
                    assessmentItems.get(i).setSelect(false);
                }
                assessmentAdapter.notifyDataSetChanged();
                break;

            case R.id.ok_tv:
                //得到筛选条件
                StringBuilder evaluateIds = new StringBuilder();
                for (int i = 0; i < assessmentItems.size(); ++i) {
                    if (assessmentItems.get(i).isSelect()) {
                        evaluateIds.append(assessmentItems.get(i).getID());
                        evaluateIds.append(",");
                    }
                }
                // The OK button needs at least one selected item; without one the menu stays open
                // and a toast asks for a selection.
                if (evaluateIds.toString().isEmpty()) {
                    Toast.makeText(RoutineAssessmentQueryAct.this, "筛选考评项目!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Closes the menu and restarts at page 1, so the response replaces the list.
                slidingMenu.toggle();
                pageIndex = 1;
                loadAssessmentResults(evaluateIds.toString().substring(0, evaluateIds.toString().lastIndexOf(",")));
                break;
        }
    }

    /**
     * Reads the class extra, then builds the views before the menu because initSlidingMenu uses
     * the slidingMenu assigned in initViews. It sets up the action view as the filter button and
     * loads the assessment items last, since their handler message needs assessmentAdapter from
     * initSlidingMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routine_assessment_query);

        classModel = (Classes) getIntent().getSerializableExtra("classModel");

        initViews();
        initSlidingMenu();

        setTitleText("日常表现查询");
        actionView.setVisibility(View.VISIBLE);
        // Bounds are set before setCompoundDrawables, which does not size the drawable itself.
        Drawable screenDrawable = getResources().getDrawable(R.drawable.screen);
        screenDrawable.setBounds(0, 0, screenDrawable.getMinimumWidth(), screenDrawable.getMinimumHeight());
        actionView.setCompoundDrawables(screenDrawable, null, null, null);
        actionView.setText("筛选");
        actionView.setOnClickListener(this);

        loadAssessmentItems();
    }
}

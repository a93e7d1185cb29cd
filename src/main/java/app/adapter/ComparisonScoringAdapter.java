/*
 * Binds scoring criteria to list rows and turns each entry into a score that is shown in the row
 * and sent to the supplied Handler. Rows map onto comparisons from index 1 onward, and getView
 * chooses a layout by each item's eva_mode: a number field scored directly, by a per-count rate or
 * against intervals; a wrapping row of chosen-student chips; or a list of options. Each input
 * change computes the score on the spot and sends a Message with what 2 whose MessageBean carries
 * the item's list index and score text, so the Handler's owner stays in step with the rows.
 * Student picking is handed to SelectStudentAct for a result, while removals, option choices and
 * the selectStudent lists are written back into the shared ComparisonDetail objects.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import util.DateUtils;
import util.NumberUtils;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.StudentManage.ClassReview.ComparisonShowsAct;
import xzd.xiaozhida.com.Activity.StudentManage.ClassReview.SelectStudentAct;
import xzd.xiaozhida.com.View.MyListView;
import xzd.xiaozhida.com.View.WarpLinearLayout;
import xzd.xiaozhida.com.bean.Classes;
import xzd.xiaozhida.com.bean.ComparisonDetail;
import xzd.xiaozhida.com.bean.Extend;
import xzd.xiaozhida.com.bean.MessageBean;
import xzd.xiaozhida.com.bean.Student;

/**
 * Adapter over a list whose first element is never shown: row position p always reads
 * comparisons.get(p + 1), and that same index p + 1 is what every posted MessageBean and
 * SelectStudentAct extra carries.
 */
public class ComparisonScoringAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build chips, show toasts and start activities; the student chooser is
     * started through a cast to Activity, so this must be an Activity context.
     */
    Context context;
    /**
     * Only passed along as the "classes" extra when the student chooser is opened.
     */
    Classes classes;
    /**
     * Receives every score change as a Message with what 2 and a MessageBean in obj; nothing here
     * reads anything back from it.
     */
    Handler handler;
    /**
     * Shared with the caller and changed in place: selectStudent lists, option select flags and
     * get_score are written here.
     */
    List<ComparisonDetail> comparisons;

    /**
     * Keeps references only; the list must already hold its leading unshown element, since
     * counting and lookups are offset by one.
     */
    public ComparisonScoringAdapter(Context context, List<ComparisonDetail> comparisons, Handler handler, Classes classes) {
        this.context = context;
        this.comparisons = comparisons;
        this.handler = handler;
        this.classes = classes;
    }

    /**
     * One row fewer than the list holds because index 0 is skipped; the list is expected to hold
     * at least one element.
     */
    @Override
    public int getCount() {
        return comparisons.size() - 1;
    }

    /**
     * Applies the same +1 offset as getView, so row 0 returns the list's second element.
     */
    @Override
    public Object getItem(int i) {
        return comparisons.get(i + 1);
    }

    /**
     * Returns the row position itself, not the list index it maps to.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Rebuilds the whole row on every call: it unhooks the old watcher, sets every view's
     * visibility for the item's mode, restores saved text and score, and installs fresh listeners
     * bound to this position. Any exception thrown while binding a mode is printed and the partly
     * bound view is still returned.
     */
    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // Standard holder pattern: a new row inflates the layout once and caches its views in the
        // tag, while a recycled row reuses them.
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_add_cd_2, null);
            holder.title = view.findViewById(R.id.text_title);
            holder.ivInfo = view.findViewById(R.id.iv_info);
            holder.textScore = view.findViewById(R.id.text_score);
            holder.editScore = view.findViewById(R.id.edit_text);
            holder.studentLayout = view.findViewById(R.id.student_layout);
            holder.extendList = view.findViewById(R.id.extend_lv);
            holder.standardText = view.findViewById(R.id.text_standard);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The watcher must come off before the saved text is put back: a recycled row's watcher
        // still points at its old position, and setText would fire it, posting a score for the
        // wrong item. Clearing it also keeps watchers from piling up on one EditText.
        if (holder.textWatcher != null) {
            holder.editScore.removeTextChangedListener(holder.textWatcher);
            holder.textWatcher = null;
        }

        // Replaced on every bind so the info screen always opens with the description of the item
        // now in this row.
        holder.ivInfo.setOnClickListener(v -> {
            Intent intent = new Intent(context, ComparisonShowsAct.class);
            intent.putExtra("text_str", comparisons.get(position + 1).getIndex_desc());
            context.startActivity(intent);
        });

        // Full score as an int: the float branch truncates, so a score of "9.5" gives 9. This
        // value goes into the title, caps modes 1 and 2, and is the starting point for deductions
        // in mode 2. It is parsed outside the try below, so a failure here is not caught by it.
        final int finalScore;
        // 该项满分
        if (NumberUtils.isDecimal(comparisons.get(position + 1).getScore())) {
            finalScore = (int) Float.parseFloat(comparisons.get(position + 1).getScore());
        } else {
            finalScore = Integer.parseInt(comparisons.get(position + 1).getScore());
        }
        // 指标名称
        holder.title.setText(comparisons.get(position + 1).getIndex_name() + "(" + finalScore + "分" + (comparisons.get(position + 1).getIs_attached_score().equals("0") ? "" : "附加项") + ")");
        // Covers the mode switch only; an unknown eva_mode matches no case and leaves the views as
        // the recycled row had them.
        try {
            // Each case first sets the visibility of all four mode-specific views, because a
            // recycled row may have shown another mode.
            switch (comparisons.get(position + 1).getEva_mode()) {
                // Direct score entry: the typed number itself is the score, capped at finalScore.
                case "1": // 评分
                    holder.editScore.setVisibility(View.VISIBLE);
                    holder.studentLayout.setVisibility(View.GONE);
                    holder.extendList.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    // Restores the typed text kept on the item, or clears the field so a recycled
                    // row shows nothing from its earlier item.
                    if (comparisons.get(position + 1).getEdit_text() != null) {
                        holder.editScore.setText(comparisons.get(position + 1).getEdit_text());
                    } else {
                        holder.editScore.setText("");
                    }
                    if (comparisons.get(position + 1).getGet_score() != null) {
                        holder.textScore.setText("得" + comparisons.get(position + 1).getGet_score() + "分");
                    } else {
                        holder.textScore.setText("得  分");
                    }
                    // 监听EditText的变化
                    holder.editScore.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            Message message;
                            MessageBean messageBean;
                            // Every branch posts kind 0 with index position + 1, the score text
                            // and the raw typed text, so the Handler receives a value even when
                            // the field is cleared or half typed.
                            if (holder.editScore.getText().length() > 0) {
                                try {
                                    // A lone minus sign is taken as unfinished input: the label is
                                    // reset and an empty score is posted, so Integer.parseInt
                                    // never sees "-".
                                    if (holder.editScore.getText().length() == 1 && (holder.editScore.getText().toString().equals("-"))) {
                                        holder.textScore.setText("得  分");
                                        messageBean = new MessageBean(0, position + 1, "", holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    } else if (Integer.parseInt(holder.editScore.getText().toString()) <= finalScore) {
                                        holder.textScore.setText("得" + holder.editScore.getText().toString() + "分");
                                        messageBean = new MessageBean(0, position + 1, "" + holder.editScore.getText().toString(), holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    } else {
                                        // Over the cap, for example 12 with full score 10: the
                                        // field becomes "10". This setText re-enters this
                                        // listener, which takes the in-range branch and posts "10"
                                        // before this branch shows the toast and posts "10" again.
                                        holder.editScore.setText("" + finalScore);
                                        // 将光标移至文字末尾
                                        holder.editScore.setSelection(holder.editScore.getText().toString().length());
                                        holder.textScore.setText("得" + finalScore + "分");
                                        Toast.makeText(context, "输入分值大于最大值!", Toast.LENGTH_LONG).show();
                                        messageBean = new MessageBean(0, position + 1, "" + finalScore, holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    // Reached when the text is not an int, such as "1.5", "--" or
                                    // a number beyond int range. It gets the same treatment as an
                                    // over-cap value: the field is set to the full score and the
                                    // full score is posted.
                                    e.printStackTrace();
                                    holder.editScore.setText("" + finalScore);
                                    // 将光标移至文字末尾
                                    holder.editScore.setSelection(holder.editScore.getText().toString().length());
                                    holder.textScore.setText("得" + finalScore + "分");
                                    Toast.makeText(context, "输入分值大于最大值!", Toast.LENGTH_LONG).show();
                                    messageBean = new MessageBean(0, position + 1, "" + finalScore, holder.editScore.getText().toString());
                                    message = new Message();
                                    message.obj = messageBean;
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            } else {
                                // An empty field posts an empty score, so an earlier value is not
                                // kept.
                                holder.textScore.setText("得  分");
                                messageBean = new MessageBean(0, position + 1, "", holder.editScore.getText().toString());
                                message = new Message();
                                message.obj = messageBean;
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                // Count-based scoring: each unit earns every_score points. A positive rate adds up
                // to finalScore, while a rate of zero or below deducts from finalScore.
                case "2": // 按人次计分
                    holder.editScore.setVisibility(View.VISIBLE);
                    holder.studentLayout.setVisibility(View.GONE);
                    holder.extendList.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    holder.editScore.setHint("请输入人次");
                    if (comparisons.get(position + 1).getEdit_text() != null) {
                        holder.editScore.setText(comparisons.get(position + 1).getEdit_text());
                    } else {
                        holder.editScore.setText("");
                    }
                    if (comparisons.get(position + 1).getGet_score() != null) {
                        holder.textScore.setText("得" + comparisons.get(position + 1).getGet_score() + "分");
                    } else {
                        holder.textScore.setText("得  分");
                    }
                    // 监听EditText的变化
                    holder.editScore.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            Message message;
                            MessageBean messageBean;
                            // isWholeNumber rejects half-typed or decimal input such as "-" or
                            // "2.5"; that input falls through to the empty-score branch instead of
                            // throwing.
                            if (holder.editScore.getText().length() > 0 && isWholeNumber(holder.editScore.getText().toString())) {
                                // The sign of every_score chooses the scheme. For example, rate 2
                                // and count 4 give 8 points, capped at finalScore; with finalScore
                                // 9, a count of 5 gives 10, so 9 is posted.
                                if (Float.parseFloat(comparisons.get(position + 1).getEvery_score()) > 0) {
                                    float finalSc = Float.parseFloat(comparisons.get(position + 1).getEvery_score()) * Integer.parseInt(holder.editScore.getText().toString());
                                    if (finalSc > finalScore) {
                                        holder.textScore.setText("得" + finalScore + "分");
                                        messageBean = new MessageBean(0, position + 1, "" + finalScore, holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    } else {    // 输出数小于最大值
                                        // Whole results are posted without a fraction when
                                        // NumberUtils.isInteger accepts the float's text;
                                        // otherwise the float's own text, such as "7.5", is
                                        // posted.
                                        if (NumberUtils.isInteger(finalSc + "")) {
                                            holder.textScore.setText("得" + Integer.parseInt("" + finalSc) + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + Integer.parseInt("" + finalSc), holder.editScore.getText().toString());
                                        } else {
                                            holder.textScore.setText("得" + finalSc + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + finalSc, holder.editScore.getText().toString());
                                        }
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                } else {    // 从满分扣分
                                    // Deduction from the full score, for example full score 10,
                                    // rate -2 and count 3: 10 + (-2 × 3) = 4.
                                    float finalSc = finalScore
                                            + Float.parseFloat(comparisons.get(position + 1).getEvery_score())
                                            * Integer.parseInt(holder.editScore.getText().toString()); // 加减分
                                    // The result is floored at zero, so with full score 10 and
                                    // rate -2 any count of 5 or more posts "0".
                                    if (finalSc <= 0) { // 最低为0分
                                        holder.textScore.setText("得0分");
                                        messageBean = new MessageBean(0, position + 1, "0", holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    } else {
                                        // 输出数小于最大值
                                        if (NumberUtils.isInteger(finalSc + "")) {
                                            holder.textScore.setText("得" + Integer.parseInt("" + finalSc) + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + Integer.parseInt("" + finalSc), holder.editScore.getText().toString());
                                        } else {
                                            holder.textScore.setText("得" + finalSc + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + finalSc, holder.editScore.getText().toString());
                                        }
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                }
                            } else {
                                // Also taken for non-integer text, so a field holding "2.5" posts
                                // an empty score rather than a partial one.
                                holder.textScore.setText("得  分");
                                messageBean = new MessageBean(0, position + 1, "", holder.editScore.getText().toString());
                                message = new Message();
                                message.obj = messageBean;
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                // Same formula as mode 2, but the cap and the deduction start from the item's
                // score parsed as a float rather than the truncated finalScore.
                case "4": // 按人数计分
                    holder.editScore.setVisibility(View.VISIBLE);
                    holder.studentLayout.setVisibility(View.GONE);
                    holder.extendList.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    holder.editScore.setHint("请输入人数");
                    if (comparisons.get(position + 1).getEdit_text() != null) {
                        holder.editScore.setText(comparisons.get(position + 1).getEdit_text());
                    } else {
                        holder.editScore.setText("");
                    }
                    if (comparisons.get(position + 1).getGet_score() != null) {
                        // The saved score is shown through Float.parseFloat, so a saved "5"
                        // appears as "5.0"; a value that is not a number throws here and is caught
                        // by the outer handler.
                        holder.textScore.setText("得" + Float.parseFloat(comparisons.get(position + 1).getGet_score()) + "分");
                    } else {
                        holder.textScore.setText("得  分");
                    }
                    // 监听EditText的变化
                    holder.editScore.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            if (holder.editScore.getText().length() > 0 && isWholeNumber(holder.editScore.getText().toString())) {
                                Message message;
                                MessageBean messageBean;
                                if (Float.parseFloat(comparisons.get(position + 1).getEvery_score()) > 0) {
                                    float finalSc = Float.parseFloat(comparisons.get(position + 1).getEvery_score()) * Integer.parseInt(holder.editScore.getText().toString());
                                    // Capped at the untruncated score, and the score string is
                                    // posted as stored. For example, score "9.5" with rate 2 and
                                    // count 5 gives 10 > 9.5, so "9.5" is posted, where mode 2
                                    // would post "9".
                                    if (finalSc > Float.parseFloat(comparisons.get(position + 1).getScore())) {
                                        holder.textScore.setText("得" + comparisons.get(position + 1).getScore() + "分");
                                        messageBean = new MessageBean(0, position + 1, comparisons.get(position + 1).getScore(), holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    } else { // 输出数小于最大值
                                        if (NumberUtils.isInteger(finalSc + "")) {
                                            holder.textScore.setText("得" + Integer.parseInt("" + finalSc) + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + Integer.parseInt("" + finalSc), holder.editScore.getText().toString());
                                        } else {
                                            holder.textScore.setText("得" + finalSc + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + finalSc, holder.editScore.getText().toString());
                                        }
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                } else { // 从满分扣分
                                    // For example score "10", rate -1.5 and count 3: 10 - 4.5 =
                                    // 5.5, which is posted as float text.
                                    float finalSc = Float.parseFloat(comparisons.get(position + 1).getScore())
                                            + Float.parseFloat(comparisons.get(position + 1).getEvery_score())
                                            * Integer.parseInt(holder.editScore.getText().toString()); // 加减分
                                    if (finalSc <= 0) { // 加减后正常等于或小于最小值
                                        holder.textScore.setText("得0分");
                                        messageBean = new MessageBean(0, position + 1, "0", holder.editScore.getText().toString());
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    } else {
                                        // 输出数小于最大值
                                        if (NumberUtils.isInteger(finalSc + "")) {
                                            holder.textScore.setText("得" + Integer.parseInt("" + finalSc) + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + Integer.parseInt("" + finalSc), holder.editScore.getText().toString());
                                        } else {
                                            holder.textScore.setText("得" + finalSc + "分");
                                            messageBean = new MessageBean(0, position + 1, "" + finalSc, holder.editScore.getText().toString());
                                        }
                                        message = new Message();
                                        message.obj = messageBean;
                                        message.what = 2;
                                        handler.sendMessage(message);
                                    }
                                }
                            } else {
                                // An emptied field posts an empty score and resets the label.
                                holder.textScore.setText("得  分");
                                MessageBean messageBean = new MessageBean(0, position + 1, "", holder.editScore.getText().toString());
                                Message message = new Message();
                                message.obj = messageBean;
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
                // Student picking with timestamps; the chips and the score are built by
                // updateScore with type 0.
                case "3": // 选择学生
                    holder.editScore.setVisibility(View.GONE);
                    holder.studentLayout.setVisibility(View.VISIBLE);
                    holder.extendList.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    // updateScore adds to this list, so a missing list is created first and stored
                    // on the item, where the chooser and later binds find it.
                    if (comparisons.get(position + 1).getSelectStudent() == null) {
                        comparisons.get(position + 1).setSelectStudent(new ArrayList<Student>());
                    }
                    // Passes the list index rather than the row position, so the chooser's "pos"
                    // extra and the posted beans use the same index as the text modes.
                    updateScore(context, holder.studentLayout, comparisons.get(position + 1), 0, position + 1, holder.textScore);
                    break;
                // Same as mode 3 but with type 1, which labels chips without a selection time and
                // sends type 1 to the chooser.
                case "5": // 选择学生
                    holder.editScore.setVisibility(View.GONE);
                    holder.studentLayout.setVisibility(View.VISIBLE);
                    holder.extendList.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.GONE);
                    if (comparisons.get(position + 1).getSelectStudent() == null) {
                        comparisons.get(position + 1).setSelectStudent(new ArrayList<Student>());
                    }
                    updateScore(context, holder.studentLayout, comparisons.get(position + 1), 1, position + 1, holder.textScore);
                    break;
                // Option choice: the item's extend list is shown through OptionAdapter, and
                // tapping an option takes its score.
                case "6": // 扩展选项
                    holder.editScore.setVisibility(View.GONE);
                    holder.studentLayout.setVisibility(View.GONE);
                    holder.extendList.setVisibility(View.VISIBLE);
                    holder.standardText.setVisibility(View.GONE);
                    if (comparisons.get(position + 1).getEdit_text() != null) {
                        holder.editScore.setText(comparisons.get(position + 1).getEdit_text());
                    }
                    if (comparisons.get(position + 1).getGet_score() != null) {
                        holder.textScore.setText("得" + comparisons.get(position + 1).getGet_score() + "分");
                    } else {
                        holder.textScore.setText("得  分");
                    }
                    // A new adapter is built on every bind over the item's own extend list, so
                    // select flags set by clicks survive recycling and are drawn from the list.
                    OptionAdapter adapter = new OptionAdapter(context, comparisons.get(position + 1).getExtendList());
                    holder.extendList.setAdapter(adapter);
                    // 注册列表按钮点击事件
                    holder.extendList.setOnItemClickListener((adapterView, view1, i, l) -> {
                        // Keeps exactly one option selected: the tapped index is set and every
                        // other one cleared, then that option's score is shown and posted.
                        for (int n = 0; n < comparisons.get(position + 1).getExtendList().size(); n++) {
                            if (n == i) {
                                comparisons.get(position + 1).getExtendList().get(n).setSelect(true);
                                holder.textScore.setText("得" + comparisons.get(position + 1).getExtendList().get(n).getScore() + "分");
                                // Posted with kind 2 and no typed text, unlike the text-entry
                                // modes.
                                MessageBean messageBean = new MessageBean(2, position + 1, comparisons.get(position + 1).getExtendList().get(n).getScore() + "");
                                Message message = new Message();
                                message.obj = messageBean;
                                message.what = 2;
                                handler.sendMessage(message);
                            } else {
                                comparisons.get(position + 1).getExtendList().get(n).setSelect(false);
                            }
                        }
                        // Redraws the options so the changed select flags show.
                        adapter.notifyDataSetChanged();
                    });
                    break;
                // Interval scoring: the typed value is placed in the first interval whose start
                // and stop bounds contain it, and that interval's score is used.
                case "7": // 区间标准
                    holder.editScore.setVisibility(View.VISIBLE);
                    holder.studentLayout.setVisibility(View.GONE);
                    holder.extendList.setVisibility(View.GONE);
                    holder.standardText.setVisibility(View.VISIBLE);
                    if (comparisons.get(position + 1).getEdit_text() != null) {
                        holder.editScore.setText(comparisons.get(position + 1).getEdit_text());
                    } else {
                        holder.editScore.setText("");
                    }
                    if (comparisons.get(position + 1).getGet_score() != null) {
                        holder.textScore.setText("得" + Float.parseFloat(comparisons.get(position + 1).getGet_score()) + "分");
                    } else {
                        holder.textScore.setText("得  分");
                    }
                    // Builds the "start-stop(score) " legend for the standard text while finding
                    // the largest bound for the cap.
                    StringBuilder extendListScore = new StringBuilder();
                    // 上限最大的区间下标
                    int max_people = 0;
                    // 区间的最大上限
                    int max_num = 0;
                    // Both bounds of every interval are checked against a running maximum that
                    // starts at 0. For example, with 0-5(2) and 6-10(5): interval 0's stop raises
                    // it to 5, then interval 1's start raises it to 6 and its stop to 10, so the
                    // cap is 10 and its interval index is 1.
                    for (int n = 0; n < comparisons.get(position + 1).getExtendList().size(); n++) {
                        extendListScore.append(comparisons.get(position + 1).getExtendList().get(n).getValue_start()).append("-").append(comparisons.get(position + 1).getExtendList().get(n).getValue_stop()).append("(").append(comparisons.get(position + 1).getExtendList().get(n).getScore()).append(") ");
                        // 不知道哪一个区间开始分数会比较大
                        if (Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getValue_start()) > max_num) {
                            // The comparison uses the float value, but the stored maximum is
                            // truncated, so a bound of "10.5" gives a cap of 10.
                            if (NumberUtils.isDecimal(comparisons.get(position + 1).getExtendList().get(n).getValue_start())) {
                                max_num = (int) Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getValue_start());
                            } else {
                                max_num = Integer.parseInt(comparisons.get(position + 1).getExtendList().get(n).getValue_start());
                            }
                            // Records the interval whose bound last raised the maximum; if no
                            // bound is above 0 it stays at index 0.
                            max_people = n;
                        }
                        // 不知道哪一个区间结束分数会比较大
                        if (Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getValue_stop()) > max_num) {
                            if (NumberUtils.isDecimal(comparisons.get(position + 1).getExtendList().get(n).getValue_stop())) {
                                max_num = (int) Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getValue_stop());
                            } else {
                                max_num = Integer.parseInt(comparisons.get(position + 1).getExtendList().get(n).getValue_stop());
                            }
                            max_people = n;
                        }
                    }
                    // The legend is shown as built, bounds and scores in their stored text.
                    holder.standardText.setText("区间标准" + extendListScore.toString());
                    int max_score;
                    // The score given to input over the cap comes from the interval holding the
                    // largest bound, which is 5 in the 0-5(2), 6-10(5) example. An empty extend
                    // list makes this lookup throw, and the outer catch leaves the row without a
                    // watcher.
                    if (NumberUtils.isDecimal(comparisons.get(position + 1).getExtendList().get(max_people).getScore())) {
                        max_score = (int) Float.parseFloat(comparisons.get(position + 1).getExtendList().get(max_people).getScore());
                    } else {
                        max_score = Integer.parseInt(comparisons.get(position + 1).getExtendList().get(max_people).getScore());
                    }
                    // Copied into effectively final locals so the watcher below can capture them.
                    int finalMax_num = max_num;
                    int finalMaxScore = max_score;
                    holder.editScore.addTextChangedListener(holder.textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            Message message;
                            MessageBean messageBean;
                            // Non-integer or empty text posts an empty score through the last
                            // branch.
                            if (holder.editScore.getText().length() > 0 && isWholeNumber(holder.editScore.getText().toString())) {
                                if (holder.editScore.getText().length() == 1 && (holder.editScore.getText().toString().equals("-"))) {
                                    holder.textScore.setText("得  分");
                                    messageBean = new MessageBean(0, position + 1, "", holder.editScore.getText().toString());
                                    message = new Message();
                                    message.obj = messageBean;
                                    message.what = 2;
                                    handler.sendMessage(message);
                                } else if (finalMax_num >= Integer.parseInt(holder.editScore.getText().toString())) {
                                    // 遍历计算区间标准分数
                                    for (int n = 0; n < comparisons.get(position + 1).getExtendList().size(); n++) {
                                        // Interval bounds are truncated to int the same way as the
                                        // cap, then compared inclusively. With 0-5(2) and 6-10(5),
                                        // typing 3 posts "2" and typing 6 posts "5".
                                        int vs;
                                        int ve;
                                        if (NumberUtils.isDecimal(comparisons.get(position + 1).getExtendList().get(n).getValue_start())) {
                                            vs = (int) Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getValue_start());
                                        } else {
                                            vs = Integer.parseInt(comparisons.get(position + 1).getExtendList().get(n).getValue_start());
                                        }
                                        if (NumberUtils.isDecimal(comparisons.get(position + 1).getExtendList().get(n).getValue_stop())) {
                                            ve = (int) Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getValue_stop());
                                        } else {
                                            ve = Integer.parseInt(comparisons.get(position + 1).getExtendList().get(n).getValue_stop());
                                        }
                                        // The loop stops at the first interval that matches, so
                                        // with overlapping intervals the earlier one wins. A value
                                        // in no interval, such as -3 or a gap between intervals,
                                        // posts nothing and leaves the label unchanged.
                                        if (Integer.parseInt(holder.editScore.getText().toString()) >= vs && Integer.parseInt(holder.editScore.getText().toString()) <= ve) {
                                            int sss;
                                            if (NumberUtils.isDecimal(comparisons.get(position + 1).getExtendList().get(n).getScore())) {
                                                sss = (int) Float.parseFloat(comparisons.get(position + 1).getExtendList().get(n).getScore());
                                            } else {
                                                sss = Integer.parseInt(comparisons.get(position + 1).getExtendList().get(n).getScore());
                                            }
                                            holder.textScore.setText("得" + sss + "分");
                                            messageBean = new MessageBean(0, position + 1, sss + "", holder.editScore.getText().toString());
                                            message = new Message();
                                            message.obj = messageBean;
                                            message.what = 2;
                                            handler.sendMessage(message);
                                            // 找到所在区间之后不再继续查找
                                            break;
                                        }
                                    }
                                } else {
                                    // Over the cap, for example 12 against 10, the field becomes
                                    // "10". That setText re-enters this listener, which posts the
                                    // score of the interval holding 10; this branch then shows the
                                    // toast and posts finalMaxScore.
                                    holder.editScore.setText("" + finalMax_num);
                                    // 将光标移至文字末尾
                                    holder.editScore.setSelection(holder.editScore.getText().toString().length());
                                    holder.textScore.setText("得" + finalMaxScore + "分");
                                    Toast.makeText(context, "输入值大于最大值!", Toast.LENGTH_LONG).show();
                                    messageBean = new MessageBean(0, position + 1, "" + finalMaxScore, holder.editScore.getText().toString());
                                    message = new Message();
                                    message.obj = messageBean;
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            } else {
                                // Empty or non-integer text resets the label and posts an empty
                                // score.
                                holder.textScore.setText("得  分");
                                messageBean = new MessageBean(0, position + 1, "", holder.editScore.getText().toString());
                                message = new Message();
                                message.obj = messageBean;
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Binding errors, such as a score text that does not parse, are printed and the row
            // keeps whatever was set before the failure.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Redraws the chip row for a student-pick item and recomputes its score. Index 0 of
     * selectStudent is kept as a control chip without a student id, so the chosen students are
     * entries 1 to size - 1. The chips call this method again after a removal.
     */
    @SuppressLint({"NewApi", "SetTextI18n"})
    private void updateScore(Context context, WarpLinearLayout studentLayout, ComparisonDetail item, int type,
                             int onCheckboxSelected, TextView textScore) {
        // An empty list gets only the chooser chip, which gives the count of chosen students as
        // size - 1 = 0.
        if (item.getSelectStudent().size() == 0) {
            Student student = new Student();
            student.setStudent_name("选择对象");
            item.getSelectStudent().add(student);
        } else {
            // A first entry with a student id is a real student, so a reset chip is inserted ahead
            // of it to keep the control chip at index 0. A first entry without an id is taken as
            // the control chip and left in place.
            if (!TextUtils.isEmpty(item.getSelectStudent().get(0).getStudent_id())) {
                Student student = new Student();
                student.setStudent_name("对象重置");
                item.getSelectStudent().add(0, student);
            }
        }

        // All chips are rebuilt from the list, so the row always matches the list after a removal.
        studentLayout.removeAllViews();
        for (int i = 0; i < item.getSelectStudent().size(); i++) {
            TextView addStudent = new TextView(context);
            // Index 0 is drawn with the highlighted style and its own name as the label; every
            // other chip is a removable student.
            if (i == 0) {
                addStudent.setText(item.getSelectStudent().get(i).getStudent_name().replace("\n", ""));
                addStudent.setBackgroundResource(R.drawable.viewbg_yellow);
                addStudent.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                addStudent.setBackgroundResource(R.drawable.viewbg);
                addStudent.setTextColor(Color.parseColor("#F7963F"));
                // Type 0 adds the hour and minute of the selection time before the removal mark;
                // type 1 shows only the name.
                if (type == 0) {
                    addStudent.setText(item.getSelectStudent().get(i).getStudent_name().replace("\n", "") + " " + DateUtils.formatHourMinute(item.getSelectStudent().get(i).getSelect_time()) + "×");
                } else {
                    addStudent.setText(item.getSelectStudent().get(i).getStudent_name().replace("\n", "") + " ×");
                }
            }

            addStudent.setPadding(15, 10, 15, 10);
            LinearLayout.LayoutParams linearLayout;
            linearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setMargins(10, 10, 10, 10);
            addStudent.setLayoutParams(linearLayout);

            // The loop index is copied so each click listener keeps its own chip index.
            int finalI = i;
            addStudent.setOnClickListener(view -> {
                if (finalI == 0) {
                    // Opens the chooser for request code 1 with the item, its class, the mode type
                    // and its list index; the caller's result handling has to match these extras.
                    Intent intent = new Intent(context, SelectStudentAct.class);
                    intent.putExtra("comparisonDetail", item);
                    intent.putExtra("classes", classes);
                    intent.putExtra("type", type);
                    intent.putExtra("pos", onCheckboxSelected);
                    ((Activity) context).startActivityForResult(intent, 1);
                } else {
                    // Tapping a student chip removes that student and redraws the chips, which
                    // also recomputes and reposts the score. With the last student gone the
                    // score goes back to the one before any was chosen: the full score when
                    // each student deducts, none otherwise.
                    item.getSelectStudent().remove(finalI);
                    if (item.getSelectStudent().size() == 1) {
                        item.setGet_score(Float.parseFloat(item.getEvery_score()) < 0 ? item.getScore() : "");
                    }
                    updateScore(context, studentLayout, item, type, onCheckboxSelected, textScore);
                }
            });
            studentLayout.addView(addStudent);
        }

        MessageBean messageBean;
        Message message;
        // Scores only when at least one real student follows the control chip, with count = size -
        // 1.
        if (item.getSelectStudent().size() > 1) {
            // For example rate 1.5 with 3 students: 4.5, capped at the item's score. When capped,
            // the score is posted as float text, so "10" is sent as "10.0".
            if (Float.parseFloat(item.getEvery_score()) > 0) {
                float finalSc = Float.parseFloat(item.getEvery_score()) * (item.getSelectStudent().size() - 1);
                if (finalSc > Float.parseFloat(item.getScore())) {
                    textScore.setText("得" + item.getScore() + "分");
                    messageBean = new MessageBean(1, onCheckboxSelected, Float.parseFloat(item.getScore()) + "", item.getSelectStudent());
                    message = new Message();
                    message.obj = messageBean;
                    message.what = 2;
                    handler.sendMessage(message);
                } else { // 输出数小于最大值
                    if (NumberUtils.isInteger(finalSc + "")) {
                        textScore.setText("得" + Integer.parseInt("" + finalSc) + "分");
                        messageBean = new MessageBean(1, onCheckboxSelected, Integer.parseInt("" + finalSc) + "", item.getSelectStudent());
                    } else {
                        textScore.setText("得" + finalSc + "分");
                        messageBean = new MessageBean(1, onCheckboxSelected, finalSc + "", item.getSelectStudent());
                    }
                    message = new Message();
                    message.obj = messageBean;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            } else { // 从满分扣分
                // Deduction: for example score 10, rate -2 and 2 students give 6, floored at 0.
                // Kind 1 beans carry the whole selectStudent list, control chip included.
                float finalSc = Float.parseFloat(item.getScore())
                        + Float.parseFloat(item.getEvery_score())
                        * (item.getSelectStudent().size() - 1); // 加减分
                if (finalSc <= 0) {// 最低为0分
                    textScore.setText("得0分");
                    messageBean = new MessageBean(1, onCheckboxSelected, "0", item.getSelectStudent());
                    message = new Message();
                    message.obj = messageBean;
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    // 输出数小于最大值
                    if (NumberUtils.isInteger(finalSc + "")) {
                        textScore.setText("得" + Integer.parseInt("" + finalSc) + "分");
                        messageBean = new MessageBean(1, onCheckboxSelected, Integer.parseInt("" + finalSc) + "", item.getSelectStudent());
                    } else {
                        textScore.setText("得" + finalSc + "分");
                        messageBean = new MessageBean(1, onCheckboxSelected, finalSc + "", item.getSelectStudent());
                    }
                    message = new Message();
                    message.obj = messageBean;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }
        } else {
            // With only the control chip and no saved score, nothing is posted and the label
            // shows no score.
            if (item.getGet_score() == null) {
                textScore.setText("得  分");
                return;
            }

            // Only the control chip and a saved score: the saved value, such as the one set when
            // the last student was removed, is shown and reposted.
            textScore.setText("得" + item.getGet_score() + "分");
            messageBean = new MessageBean(1, onCheckboxSelected, item.getGet_score(), item.getSelectStudent());
            message = new Message();
            message.obj = messageBean;
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Integer.parseInt accepts a leading sign, so "-3" and "+3" count as whole numbers, while "",
     * "-", "2.5" and numbers beyond int range do not.
     */
    private static boolean isWholeNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Caches the row's views along with the watcher currently attached to editScore.
     */
    class ViewHolder {
        TextView title;
        ImageView ivInfo;
        TextView textScore;
        EditText editScore;
        WarpLinearLayout studentLayout;
        MyListView extendList;
        TextView standardText;
        /**
         * Only the text-entry modes 1, 2, 4 and 7 set this; getView removes it before rebinding,
         * so a row never has more than one watcher from this adapter.
         */
        TextWatcher textWatcher;
    }
}

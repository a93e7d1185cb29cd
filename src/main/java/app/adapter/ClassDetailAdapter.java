/*
 * Binds ClassDetails score-adjustment records to rows of class_detail_item, showing student, term,
 * class, score and a coloured reason with its creation date. Rows are reused through a view holder
 * stored in each view's tag. Taps on a row's edit or detail area are reported by list position to
 * the matching listener. Either listener may be left unset, and then taps on that area do nothing.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.ClassDetails;

/**
 * 加减分明细适配器
 */
public class ClassDetailAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller must call notifyDataSetChanged after changing
     * the list.
     */
    List<ClassDetails> details;
    private LayoutInflater inflater;
    /**
     * Null until setEditListener is called; clicks on the edit area are ignored while it is null.
     */
    private OnEditClickListener editListener;

    public interface OnEditClickListener {
        void onEditClick(int position);
    }

    private OnDetailClickListener detailListener;

    public interface OnDetailClickListener {
        void onDetailClick(int position);
    }

    /**
     * The inflater is fetched once here from the given context and reused for every new row.
     */
    public ClassDetailAdapter(Context context, List<ClassDetails> details) {
        this.details = details;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setEditListener(OnEditClickListener listener) {
        this.editListener = listener;
    }

    public void setDetailListener(OnDetailClickListener listener) {
        this.detailListener = listener;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ClassDetailViewHolder holder = null;

        // A null view means no recycled row is available, so a new row is inflated and its
        // children are looked up once and cached in the holder; otherwise the holder cached in the
        // tag is reused.
        if (null == view) {
            holder = new ClassDetailViewHolder();
            view = inflater.inflate(R.layout.class_detail_item, null);
            holder.studentName = view.findViewById(R.id.student_name_text);
            holder.semesterText = view.findViewById(R.id.semester_text);
            holder.className = view.findViewById(R.id.class_name_text);
            holder.scoreText = view.findViewById(R.id.score_text);
            holder.descriptionText = view.findViewById(R.id.description_text);
            holder.editRow = view.findViewById(R.id.edit_row);
            holder.detailRow = view.findViewById(R.id.detail_row);
            view.setTag(holder);
        } else {
            holder = (ClassDetailViewHolder) view.getTag();
        }

        //学生姓名
        holder.studentName.setText(details.get(position).getStudent_name());
        //学年学期
        holder.semesterText.setText(details.get(position).getXnxq());
        //班级名称
        holder.className.setText(details.get(position).getClass_name());
        //加减分数
        holder.scoreText.setText(details.get(position).getJiajianfen());
        //事由+日期
        if (Integer.parseInt(details.get(position).getJiajianfen()) > 0) {
            // The score must be an integer string: a value above zero such as "2" takes this
            // branch and gets the first colour, while zero or a negative value such as "-1" gets
            // the second. The last three characters of the date are dropped, so a 19-character
            // date shows its first 16.
            holder.descriptionText.setText(Html.fromHtml("<font color='#8DC540'>" + details.get(position).getDspName() + "</font>  " + details.get(position).getCrtdate().substring(0, details.get(position).getCrtdate().length() - 3)));
        } else {
            holder.descriptionText.setText(Html.fromHtml("<font color='#FE2A2A'>" + details.get(position).getDspName() + "</font>  " + details.get(position).getCrtdate().substring(0, details.get(position).getCrtdate().length() - 3)));
        }

        //设置点击事件
        holder.editRow.setOnClickListener(new View.OnClickListener() {

            // The listener is replaced on every bind, so a recycled row reports the position it
            // shows now rather than the one it was created for.
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onEditClick(position);
                }
            }
        });

        //设置点击事件
        holder.detailRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailListener != null) {
                    detailListener.onDetailClick(position);
                }
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    class ClassDetailViewHolder {
        TextView studentName, semesterText, className, scoreText, descriptionText;
        LinearLayout editRow, detailRow;
    }

}

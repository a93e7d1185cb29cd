/*
 * A text-only footer for the swipe-to-load layout that swaps its prompt while the user pulls up
 * and shows a loading message once load-more fires; the remaining trigger callbacks do nothing.
 */
package xzd.xiaozhida.com.View.CustomRefreshRecyclerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

@SuppressLint("AppCompatCustomView")
public class LoadMoreFooterView extends TextView implements SwipeTrigger, SwipeLoadMoreTrigger {
    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onLoadMore() {
        setText("正在加载...");
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    //根据上拉距离切换提示文字
    @Override
    public void onMove(int delta, boolean refreshing, boolean loadMore) {
        if(!refreshing){
            // Pulling up gives a negative delta, so with a 60 px footer a delta of -60 or beyond
            // shows the release prompt.
            boolean isOver = delta <= -getHeight();
            setText(isOver ? "释放加载" : "上拉加载");
        }
    }

    @Override
    public void onReset() {

    }
}

/*
 * A text-only header for the swipe-to-load layout that shows a pull or release prompt while
 * dragged down and a refreshing message once refresh starts.
 */
package xzd.xiaozhida.com.View.CustomRefreshRecyclerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

@SuppressLint("AppCompatCustomView")
public class RefreshHeaderView extends TextView implements SwipeRefreshTrigger, SwipeTrigger {

	public RefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//根据下拉距离切换提示文字
	@Override
	public void onMove(int delta, boolean refreshing, boolean loadMore) {
		if(!refreshing){
			// A downward pull is positive: with a 60 px header, a delta of 60 or more shows the
			// release prompt, while 59 keeps the pull prompt.
			boolean isOver = delta >= getHeight();
			setText(isOver ? "释放刷新" : "下拉刷新");
		}
	}

	@Override
	public void onRefresh() {
		setText("正在刷新...");
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onPrepare() {

	}
	
	@Override
	public void onReset() {
		
	}

}

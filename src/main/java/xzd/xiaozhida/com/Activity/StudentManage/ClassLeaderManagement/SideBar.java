/*
 * A vertical letter index view that draws the letters from setList in equal-height bands. It maps
 * each touch's y position to a band and, when the band changes, calls the listener and shows the
 * letter in the overlay TextView. Lifting the finger clears the band and hides the overlay.
 */
package xzd.xiaozhida.com.Activity.StudentManage.ClassLeaderManagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
	
	List<String> letters = new ArrayList<String>();

	private OnLetterChangedListener listener;

	private TextView overlayView;

	/**
	 * -1 means no band is active, so the next touch fires on any band, even the one touched last.
	 */
	private int currentIndex = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		final int action = event.getAction();
		
		final float y = event.getY();
		
		final int lastIndex = currentIndex;
		
		final OnLetterChangedListener listener = this.listener;
		
		// Scales y to a band: with height 520 and 26 letters, y 130 gives 130/520*26 = 6.5, cast
		// to 6; touches above or below the view give an out-of-range index, which is ignored.
		final int index = (int) (y / getHeight() * letters.size());

		switch (action) {
			case MotionEvent.ACTION_UP: {
				setBackgroundResource(android.R.color.transparent);
				currentIndex = -1;
				invalidate();
				if (overlayView != null) {
					overlayView.setVisibility(View.INVISIBLE);
				}
				
			}
				break;
			default:
				// Every action other than ACTION_UP, including down and move, ends up here and
				// fires only when the band changes.
				if (lastIndex != index) {
					if (index >= 0 && index < letters.size()) {
						
						if (listener != null) {
							listener.onLetterChanged(letters.get(index));
						}
						
						if (overlayView != null) {
							overlayView.setText(letters.get(index));
							overlayView.setVisibility(View.VISIBLE);
						}
						
						currentIndex = index;
						invalidate();
					}
				}
				break;
		}
		
		// Always consumes the event, so the parent never gets it and the later events of the
		// gesture keep arriving here.
		return true;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (letters.size() > 0) {
			int height = getHeight();
			int width = getWidth();
			// Integer division: with height 520 and 26 letters, each band is 20 px and letter i's
			// baseline sits at 20*i + 10.
			int singleHeight = height / letters.size();

			Paint paint = new Paint();
			for (int i = 0; i < letters.size(); i++) {
				paint.setColor(Color.rgb(0x35, 0x83, 0xe7));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);
				paint.setTextSize(20);
				// 设置字母X/Y坐标
				float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
				float yPos = singleHeight * i + singleHeight / 2;

				canvas.drawText(letters.get(i), xPos, yPos, paint);
				// reset clears every setting on the paint, so color, typeface and size are set
				// again on each pass.
				paint.reset();
			}
		}

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		
		return true;
	}

	public void setList(List<String> l) {
	
		// Keeps the caller's list itself, so later changes to it show up on the next redraw.
		letters = l;
	}

	public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setTextView(TextView textView) {
		this.overlayView = textView;
	}

	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);
	}

}

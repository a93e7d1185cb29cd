/*
 * Draws a tall day timeline at 3 pixels per minute, with an hour label and line for each of 00:00
 * through 24:00. Booked events appear as shaded bands with a notice, and the current selection
 * appears as a green band on top. Callers set the booked list and the selection through the
 * setters. Only the grid is drawn while both are null. The two lists read their times from
 * different string positions.
 */
package xzd.xiaozhida.com.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Event;

public class ChartView extends View {
    List<Event> events;
    Event selectedEvent;

    public ChartView(Context context, AttributeSet attr){
        super(context, attr);
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.ChartView);
        a.recycle();
    }

    /**
     * Any AT_MOST or EXACTLY spec yields the spec size, and only UNSPECIFIED keeps the default.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST||specMode==MeasureSpec.EXACTLY) result= specSize;
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 4380-pixel default height fits the last line, 24 * 180 + 20 = 4340, plus room below
        // it. getWidth() is 0 before the first layout, so an unspecified width gives 0.
        setMeasuredDimension(measureDimension(getWidth(), widthMeasureSpec), measureDimension(4380, heightMeasureSpec));
    }

    public List<Event> getmList() {
        return events;
    }

    public void setmList(List<Event> mList) {
        this.events = mList;
    }

    public Event getEvent() {
        return selectedEvent;
    }

    public void setEvent(Event event) {
        this.selectedEvent = event;
    }

    private void drawTimeGrid(Canvas canvas){
        Paint paint=new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(35);
        paint.setTextScaleX(1.2f);
        String str;
        Paint lp=new Paint();
        lp.setColor(Color.parseColor("#F4A449"));
        // Row i is i * 180 pixels down, with text at +30 and the line at +20, so the 08:00 line
        // lies at y 1460.
        for(int i=0;i<25;i++){
            if(i<10)
                str="0"+i;
            else
                str=""+i;
            str=str+":00";
            canvas.drawText(str,30,i*60*3+30,paint);
            canvas.drawLine(180,i*60*3+20,getWidth(),i*60*3+20,lp);
        }
    }
    /**
     * Characters 11–12 of each time give the hour and 14–15 the minute. A start at 08:30 gives top
     * 8*180 + 30*3 + 21 = 1551, and an end at 10:00 gives bottom 10*180 - 1 + 20 = 1819. The
     * 1-pixel insets keep the band off the grid lines.
     */
    private void drawOccupiedSlots(Canvas canvas){
        for(int i=0;i<events.size();i++){
            Paint paint1 = new Paint();
            paint1.setColor(Color.parseColor("#FBECD7"));
            canvas.drawRect(new Rect(180,Integer.parseInt(events.get(i).getStart_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getStart_time().substring(14,16))*3+1+20,getWidth()
                    , Integer.parseInt(events.get(i).getEnd_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getEnd_time().substring(14,16))*3-1+20),paint1);
            Paint paint2 = new Paint();
            paint2.setTextSize(55);
            paint2.setColor(Color.parseColor("#F4A449"));
            // The notice baseline is the band's midpoint: (1819 - 1551) / 2 + 1551 = 1685 in that
            // example.
            canvas.drawText("当前时间段已被占用",280,((Integer.parseInt(events.get(i).getEnd_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getEnd_time().substring(14,16))*3-1+20)
                    -(Integer.parseInt(events.get(i).getStart_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getStart_time().substring(14,16))*3+1+20))/2
                    +Integer.parseInt(events.get(i).getStart_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getStart_time().substring(14,16))*3+1+20,paint2);
            Paint paint3 = new Paint();
            paint3.setColor(Color.parseColor("#F4A449"));
            paint3.setTextSize(30);
            // Off-hour edges get their own time label 10 pixels above the band edge, because full
            // hours are already labelled by the grid.
            if(!events.get(i).getStart_time().substring(14,16).equals("00"))
                canvas.drawText(events.get(i).getStart_time().substring(11,16),80,Integer.parseInt(events.get(i).getStart_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getStart_time().substring(14,16))*3+1+10,paint3);
            if(!events.get(i).getEnd_time().substring(14,16).equals("00"))
                canvas.drawText(events.get(i).getEnd_time().substring(11,16),80,Integer.parseInt(events.get(i).getEnd_time().substring(11,13))*60*3+Integer.parseInt(events.get(i).getEnd_time().substring(14,16))*3+1+10,paint3);
        }
    }
    /**
     * The selection's times are read as hour at 0–1 and minute at 3–4, so "09:15" to "10:45" draws
     * from 9*180 + 45 + 21 = 1686 to 10*180 + 135 + 19 = 1954.
     */
    private void drawSelection(Canvas canvas){
        Paint paint=new Paint();
        paint.setColor(Color.parseColor("#92C94A"));
        canvas.drawRect(new Rect(180,Integer.parseInt(selectedEvent.getStart_time().substring(0,2))*60*3+Integer.parseInt(selectedEvent.getStart_time().substring(3,5))*3+1+20,getWidth()
                , Integer.parseInt(selectedEvent.getEnd_time().substring(0,2))*60*3+Integer.parseInt(selectedEvent.getEnd_time().substring(3,5))*3-1+20),paint);
        Paint paint1 = new Paint();
        paint1.setTextSize(40);
        paint1.setColor(Color.WHITE);
        canvas.drawText("当前选择:"+"起始时间 "+selectedEvent.getStart_time()+"结束时间 "+selectedEvent.getEnd_time(),210,((Integer.parseInt(selectedEvent.getEnd_time().substring(0,2))*60*3+Integer.parseInt(selectedEvent.getEnd_time().substring(3,5))*3-1+20)
                -(Integer.parseInt(selectedEvent.getStart_time().substring(0,2))*60*3+Integer.parseInt(selectedEvent.getStart_time().substring(3,5))*3+1+20))/2
                +Integer.parseInt(selectedEvent.getStart_time().substring(0,2))*60*3+Integer.parseInt(selectedEvent.getStart_time().substring(3,5))*3+1+20,paint1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawing order is grid, then booked bands, then the selection, so the selection
        // paints over any booked band it overlaps.
        drawTimeGrid(canvas);
        if(events!=null)
            drawOccupiedSlots(canvas);
        if(selectedEvent!=null)
            drawSelection(canvas);
    }
}

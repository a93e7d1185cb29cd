/*
 * Holds one booked slot's start and end times as strings.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * A booked venue slot; times are "yyyy-MM-dd HH:mm:ss".
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    String start_time;
    /**
     * Nothing checks that the end follows the start; in the yyyy-MM-dd HH:mm:ss form, string order
     * matches time order.
     */
    String end_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}

/*
 * Pairs a dates String with a week String. Its simple name matches java.util.Calendar, so any file
 * that uses both must write one of them fully qualified.
 */
package xzd.xiaozhida.com.bean;

public class Calendar {
    private String dates;
    private String week;

    public String getDates() {
        return dates;
    }

    public String getWeek() {
        return week;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}

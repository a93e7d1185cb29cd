package util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date text helpers. Server times are "yyyy-MM-dd HH:mm:ss", dates "yyyy-MM-dd" and picker values
 * "yyyy-MM-dd HH:mm". Parsing reads a leading prefix, so a date-time parses as its date too.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String MINUTE = "yyyy-MM-dd HH:mm";
    private static final String SECOND = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** Re-formats text read with one of the patterns, trying the longest first. */
    private static String reformat(String text, String pattern) throws ParseException {
        return format(parseAny(text), pattern);
    }

    private static Date parseAny(String text) throws ParseException {
        try {
            return parse(text, SECOND);
        } catch (ParseException e) {
            try {
                return parse(text, MINUTE);
            } catch (ParseException e2) {
                return parse(text, DATE);
            }
        }
    }

    private static Calendar calendarOf(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(text, DATE));
        return calendar;
    }

    // ------------------------------------------------------------------ now

    public static String today() {
        return format(new Date(), DATE);
    }

    public static String yesterdayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTime(), DATE);
    }

    /** The date picker's value form, "yyyy-MM-dd HH:mm". */
    public static String nowHourMinute() {
        return format(new Date(), MINUTE);
    }

    public static String nowDateTime() {
        return format(new Date(), SECOND);
    }

    public static String nowMonthDay() {
        return format(new Date(), "MM月dd日");
    }

    public static String nowChineseDateTime() {
        return format(new Date(), "yyyy年MM月dd日 HH:mm");
    }

    // ------------------------------------------------------------------ formatting

    /** "yyyy-MM-dd" of a picker value or a date-time; the text itself if it does not parse. */
    public static String formatDateFromMinute(String text) {
        try {
            return format(parse(text, DATE), DATE);
        } catch (ParseException e) {
            return text;
        }
    }

    /** "MM月dd日 HH:mm" of a picker value; the text itself if it does not parse. */
    public static String formatMonthDayFromMinute(String text) {
        try {
            return reformat(text, "MM月dd日 HH:mm");
        } catch (ParseException e) {
            return text;
        }
    }

    /** "MM月dd日" of a date or date-time. */
    public static String formatChineseMonthDay(String date) {
        try {
            return format(parse(date, DATE), "MM月dd日");
        } catch (ParseException e) {
            return date;
        }
    }

    /** "M月d日", the short form used for week ranges. */
    public static String formatChineseMonthDayShort(String date) {
        try {
            return format(parse(date, DATE), "M月d日");
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatChineseDateTime(String dateTime) throws ParseException {
        return reformat(dateTime, "yyyy年MM月dd日 HH:mm");
    }

    /** As formatChineseDateTime, but "" when the text does not parse. */
    public static String formatChineseDateTimeOrEmpty(String dateTime) {
        try {
            return formatChineseDateTime(dateTime);
        } catch (Exception e) {
            return "";
        }
    }

    /** "MM-dd" of a date. */
    public static String formatMonthDay(String date) {
        return addDaysToMonthDay(date, 0);
    }

    /** "MM-dd" of the date plus days. */
    public static String addDaysToMonthDay(String date, int days) {
        try {
            Calendar calendar = calendarOf(date);
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format(calendar.getTime(), "MM-dd");
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "yyyy-MM-dd" of a weekday ("1" Monday to "7" Sunday) in the week that starts on startWeek.
     */
    public static String addDays(String startWeek, String weekDay) {
        try {
            Calendar calendar = calendarOf(startWeek);
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(weekDay) - 1);
            return format(calendar.getTime(), DATE);
        } catch (ParseException e) {
            return startWeek;
        }
    }

    /** "MM-dd HH:mm" of a date-time; the text itself (or "" for null) if it does not parse. */
    public static String formatMonthDayTime(String dateTime) {
        if (dateTime == null) return "";
        try {
            return reformat(dateTime, "MM-dd HH:mm");
        } catch (ParseException e) {
            return dateTime;
        }
    }

    /** "HH:mm" of a date-time or of a time of day "HH:mm:ss". */
    public static String formatHourMinute(String time) {
        if (time == null) return "";
        String clock = time.contains(" ") ? time.substring(time.indexOf(' ') + 1) : time;
        return clock.length() > 5 ? clock.substring(0, 5) : clock;
    }

    /** "今天 HH:mm", "昨天 HH:mm", or the date "yyyy-MM-dd"; the text itself if it does not parse. */
    public static String formatRelativeDay(String dateTime) {
        try {
            Date date = parseAny(dateTime);
            String day = format(date, DATE);
            if (day.equals(today())) return "今天 " + format(date, "HH:mm");
            if (day.equals(yesterdayDate())) return "昨天 " + format(date, "HH:mm");
            return day;
        } catch (Exception e) {
            return dateTime;
        }
    }

    /** "星期一" … of a date or date-time; "" if it does not parse. */
    public static String getChineseWeekday(String date) {
        try {
            return WEEKDAYS[calendarOf(date).get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    public static String formatDate(Date date) {
        return format(date, DATE);
    }

    /** "yyyy年MM月dd日" of a date. */
    public static String formatDate(String date) {
        try {
            return format(parse(date, DATE), "yyyy年MM月dd日");
        } catch (ParseException e) {
            return date;
        }
    }

    /** A picker seed "yyyy-MM-dd HH:mm" from "yyyy年MM月dd日…" text; now if it does not parse. */
    public static String convertChineseDateToDateTime(String chineseDate) {
        try {
            return format(parse(chineseDate, "yyyy年MM月dd日"), MINUTE);
        } catch (ParseException e) {
            return nowHourMinute();
        }
    }

    // ------------------------------------------------------------------ tests

    /**
     * True when the text (a date-time, or only its four-digit year) lies in the current year;
     * callers then drop the "yyyy-" part.
     */
    public static boolean isToday(String text) {
        return text != null && text.length() >= 4
                && text.substring(0, 4).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }

    public static boolean isBeforeNow(String dateTime) {
        try {
            return parseAny(dateTime).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isOlderThanTwoWeeks(String dateTime) {
        try {
            return System.currentTimeMillis() - parseAny(dateTime).getTime() > 14L * 24 * 3600 * 1000;
        } catch (ParseException e) {
            return false;
        }
    }

    private static int compare(Date first, Date second) {
        int c = first.compareTo(second);
        return c > 0 ? 1 : c == 0 ? 2 : 3;
    }

    /** By day: 1 when first is later, 2 on the same day, 3 when second is later, 0 if unparsable. */
    public static int compareDays(String first, String second) {
        try {
            return compare(parse(first, DATE), parse(second, DATE));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** As compareDays, to the minute ("yyyy-MM-dd HH:mm"). */
    public static int compareMinutes(String first, String second) {
        try {
            return compare(parse(first, MINUTE), parse(second, MINUTE));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Whole days from the first date to the second. */
    public static long daysBetween(String first, String second) {
        try {
            return (parse(second, DATE).getTime() - parse(first, DATE).getTime()) / (24L * 3600 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ parsing

    public static long parseToMillis(String text, String pattern) throws ParseException {
        return parse(text, pattern).getTime();
    }

    /** Epoch seconds of the date. */
    public static long toMillis(Date date) {
        return date.getTime() / 1000;
    }

    public static Date parseDate(String date) {
        try {
            return parse(date, DATE);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** Every day from start to end, both included. */
    public static List<Date> getDatesBetween(String start, String end) {
        List<Date> dates = new ArrayList<>();
        try {
            Calendar calendar = calendarOf(start);
            Date last = parse(end, DATE);
            while (!calendar.getTime().after(last)) {
                dates.add(calendar.getTime());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dates;
    }
}

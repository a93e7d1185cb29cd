package app.dialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import xzd.xiaozhida.com.bean.BJDDJieciBean;

/**
 * Wheel of class periods by name. Confirm hands the centred period's name to the listener, which
 * may also be set after show().
 */
public class PeriodPickerDialog extends WheelPickerDialog {

    public interface OnDateSelected {
        void select(String period);
    }

    public PeriodPickerDialog(Context context, List<BJDDJieciBean> periods) {
        super(context, names(periods));
    }

    private static List<String> names(List<BJDDJieciBean> periods) {
        List<String> names = new ArrayList<>();
        for (BJDDJieciBean period : periods) {
            names.add(period.getName());
        }
        return names;
    }

    public void setOnDateSelected(OnDateSelected listener) {
        setSelectionListener(listener::select);
    }
}

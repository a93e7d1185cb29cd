/*
 * Serves as an element of ComparisonDetail.extendList, holding option text, a score, a value_start
 * to value_stop pair, an id and a selection flag that starts false. Nothing here parses these
 * strings or checks that value_start is not above value_stop.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Extend implements Serializable {
    String score,option_text,value_start,value_stop,index_extend_id;

    /**
     * setSelect writes this field and isSelect() reads it; Java allows the shared name because
     * fields and methods are separate namespaces.
     */
    boolean isSelect;

    public String getIndex_extend_id() {
        return index_extend_id;
    }

    public String getOption_text() {
        return option_text;
    }

    public String getScore() {
        return score;
    }

    public String getValue_start() {
        return value_start;
    }

    public String getValue_stop() {
        return value_stop;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIndex_extend_id(String index_extend_id) {
        this.index_extend_id = index_extend_id;
    }

    public void setOption_text(String option_text) {
        this.option_text = option_text;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setValue_start(String value_start) {
        this.value_start = value_start;
    }

    public void setValue_stop(String value_stop) {
        this.value_stop = value_stop;
    }
}

/*
 * Holds a display name, an ID, a count, a score range and some labels, all as Strings, plus a
 * select flag. The accessors read and write the fields one to one, with no conversion.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class BanGui implements Serializable{
    /**
     * A fixed serialVersionUID lets data serialized earlier still deserialize after a recompile.
     * It holds only while the field set stays compatible.
     */
    private static final long serialVersionUID = 4567039685912974207L;
    private String count;
    private String dspName;
    private String ID;
    /**
     * Maxscore and Minscore are Strings, and nothing checks that they parse as numbers or that the
     * minimum is not above the maximum.
     */
    private String Maxscore;
    private String Minscore;
    /**
     * These four fields are package-private, so same-package code can reach them without the
     * accessors. select defaults to false.
     */
    String  Object;
    boolean select;
    String title;
    String total;

    public String getCount() {
        return count;
    }

    public String getDspName() {
        return dspName;
    }

    public String getID() {
        return ID;
    }

    public String getMaxscore() {
        return Maxscore;
    }

    public String getMinscore() {
        return Minscore;
    }

    public String getObject() {
        return Object;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public boolean isSelect() {
        return select;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * The parameter name differs in case from the field, so the assignment needs no this
     * qualifier. The same holds in setMinscore and setObject.
     */
    public void setMaxscore(String maxscore) {
        Maxscore = maxscore;
    }

    public void setMinscore(String minscore) {
        Minscore = minscore;
    }

    public void setObject(String object) {
        Object = object;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}

/*
 * Groups a code string, a message string and a list of FileType entries; results stays null until
 * set, so callers check it before iterating.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class FileType_Result implements Serializable {

    private static final long serialVersionUID = 8305430065623046007L;

    private String code;
    private String msg;
    /**
     * The list reference passes through setResults and getResults unchanged.
     */
    private List<FileType> results;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<FileType> getResults() {
        return results;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResults(List<FileType> results) {
        this.results = results;
    }
}

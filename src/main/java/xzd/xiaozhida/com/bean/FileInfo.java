/*
 * Carries an attachment id, file path, file name, a directory marker and a selection marker, all
 * as strings, through plain getters and setters with no parsing.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
  * 文件信息
  */
public class FileInfo implements Serializable {

    /**
     * select and isDirectory are strings rather than booleans, so callers compare text values
     * instead of testing a flag.
     */
    String select;
    String attachment_id;
    String file_path;
    String file_name;
    String isDirectory;

    public String getAttachment_id() {
        return attachment_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getIsDirectory() {
        return isDirectory;
    }

    public void setAttachment_id(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }


    public void setIsDirectory(String isDirectory) {
        this.isDirectory = isDirectory;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }
}

/*
 * Holds one record with creation text, ids, a name and several ATTACHMENT_ strings, read and
 * written unchanged. Unlike its neighbours it does not implement Serializable, so
 * ObjectOutputStream throws NotSerializableException on it or on any object graph containing it.
 */
package xzd.xiaozhida.com.bean;

public class EduRes {
    /**
     * Accessor names follow the mixed-case field names exactly, such as getATTACHMENT_MD5 and
     * getFile_Types.
     */
    String createdata, rst_id, real_name, ATTACHMENT_ID, ATTACHMENT_NAME, ATTACHMENT_MD5, ATTACHMENT_File, File_Types, rst_file_char;

    public String getATTACHMENT_File() {
        return ATTACHMENT_File;
    }

    public String getATTACHMENT_ID() {
        return ATTACHMENT_ID;
    }

    public String getATTACHMENT_MD5() {
        return ATTACHMENT_MD5;
    }

    public String getATTACHMENT_NAME() {
        return ATTACHMENT_NAME;
    }

    public String getCreatedata() {
        return createdata;
    }

    public String getFile_Types() {
        return File_Types;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRst_file_char() {
        return rst_file_char;
    }

    public String getRst_id() {
        return rst_id;
    }

    public void setATTACHMENT_File(String ATTACHMENT_File) {
        this.ATTACHMENT_File = ATTACHMENT_File;
    }

    public void setATTACHMENT_ID(String ATTACHMENT_ID) {
        this.ATTACHMENT_ID = ATTACHMENT_ID;
    }

    public void setATTACHMENT_MD5(String ATTACHMENT_MD5) {
        this.ATTACHMENT_MD5 = ATTACHMENT_MD5;
    }

    public void setATTACHMENT_NAME(String ATTACHMENT_NAME) {
        this.ATTACHMENT_NAME = ATTACHMENT_NAME;
    }

    public void setCreatedata(String createdata) {
        this.createdata = createdata;
    }

    /**
     * The parameter differs from the field only by its first letter's case, so the bare assignment
     * targets File_Types without needing this.
     */
    public void setFile_Types(String file_Types) {
        File_Types = file_Types;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRst_file_char(String rst_file_char) {
        this.rst_file_char = rst_file_char;
    }

    public void setRst_id(String rst_id) {
        this.rst_id = rst_id;
    }
}

/*
 * Describes one print request: file type, target, copy and page counts, submission method,
 * expected collection time and hours, contact number, remark, response quality, priority,
 * submitter and collector ids and names, attachments and a status history. Counts and ids are
 * Strings and both lists are held by reference, so no value is parsed, checked or derived here.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

public class Print implements Serializable {
    /**
     * An explicit serialization id; keeping it unchanged lets older serialized instances still be
     * read after compatible field changes. A new value makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5949399717109694448L;
    /**
     * status and status_text are stored independently, so setting the code does not refresh the
     * text, and callers must update both.
     */
    private String status;
    private String status_text;
    private String file_type;
    private String applicable_object;
    /**
     * print_count and page_number are text, so any total such as copies times pages needs parsing;
     * given "3" and "10", nothing here produces 30.
     */
    private String print_count;
    private String page_number;
    private String file_submission;
    private String expect_take_time;
    private String expect_take_hours;
    private String mobile_number;
    private String remark;
    private String response_quality;
    private String print_manage_id;
    private String submit_teacher_id;
    private String submit_person;
    private String priority;
    /**
     * log_count and ATTACHMENT_count are separate from the lists they describe. Nothing keeps them
     * equal to status_log.size() or ATTACHMENT_File.size(), so a count of "2" may sit beside a
     * list of any length, or a null list.
     */
    private String log_count;
    private String take_teacher_id;
    private String take_people;
    private String ATTACHMENT_count;
    private List<String> ATTACHMENT_File;
    private List<StatusLog> status_log;

    /**
     * Returns the stored list itself, so additions or removals by the caller change this object.
     */
    public List<String> getATTACHMENT_File() {
        return ATTACHMENT_File;
    }

    public String getATTACHMENT_count() {
        return ATTACHMENT_count;
    }

    public String getApplicable_object() {
        return applicable_object;
    }

    public String getExpect_take_hours() {
        return expect_take_hours;
    }

    public String getExpect_take_time() {
        return expect_take_time;
    }

    public String getFile_submission() {
        return file_submission;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getLog_count() {
        return log_count;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getPage_number() {
        return page_number;
    }

    public String getPrint_count() {
        return print_count;
    }

    public String getPrint_manage_id() {
        return print_manage_id;
    }

    public String getPriority() {
        return priority;
    }

    public String getRemark() {
        return remark;
    }

    public String getResponse_quality() {
        return response_quality;
    }

    public String getStatus() {
        return status;
    }

    public List<StatusLog> getStatus_log() {
        return status_log;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getSubmit_person() {
        return submit_person;
    }

    public String getSubmit_teacher_id() {
        return submit_teacher_id;
    }

    public String getTake_people() {
        return take_people;
    }

    public String getTake_teacher_id() {
        return take_teacher_id;
    }

    /**
     * The parameter spelling differs from the field only in case; the this prefix makes the
     * assignment target explicit.
     */
    public void setATTACHMENT_File(List<String> aTTACHMENT_File) {
        this.ATTACHMENT_File = aTTACHMENT_File;
    }

    public void setATTACHMENT_count(String aTTACHMENT_count) {
        this.ATTACHMENT_count = aTTACHMENT_count;
    }

    public void setApplicable_object(String applicable_object) {
        this.applicable_object = applicable_object;
    }

    public void setExpect_take_hours(String expect_take_hours) {
        this.expect_take_hours = expect_take_hours;
    }

    public void setExpect_take_time(String expect_take_time) {
        this.expect_take_time = expect_take_time;
    }

    public void setFile_submission(String file_submission) {
        this.file_submission = file_submission;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setLog_count(String log_count) {
        this.log_count = log_count;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public void setPage_number(String page_number) {
        this.page_number = page_number;
    }

    public void setPrint_count(String print_count) {
        this.print_count = print_count;
    }

    public void setPrint_manage_id(String print_manage_id) {
        this.print_manage_id = print_manage_id;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResponse_quality(String response_quality) {
        this.response_quality = response_quality;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setStatus_log(List<StatusLog> status_log) {
        this.status_log = status_log;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public void setSubmit_person(String submit_person) {
        this.submit_person = submit_person;
    }

    public void setSubmit_teacher_id(String submit_teacher_id) {
        this.submit_teacher_id = submit_teacher_id;
    }

    public void setTake_people(String take_people) {
        this.take_people = take_people;
    }

    public void setTake_teacher_id(String take_teacher_id) {
        this.take_teacher_id = take_teacher_id;
    }

}

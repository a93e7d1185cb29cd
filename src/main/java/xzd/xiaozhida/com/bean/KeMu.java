/*
 * Holds a code string, an mg string, a rows_affected string and a list of nested KeMuData entries,
 * each with a course id, a course name and an is_course_teacher string. Both classes only store
 * and return what their setters receive.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 课目list返回结果
 */
public class KeMu implements Serializable {

    private String code;
    private String mg;
    /**
     * rows_affected is text, and nothing ties it to the size of results.
     */
    private String rows_affected;
    private List<KeMuData> results;

    public String getCode() {
        return code;
    }

    public String getMg() {
        return mg;
    }

    public List<KeMuData> getResults() {
        return results;
    }

    public String getRows_affected() {
        return rows_affected;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMg(String mg) {
        this.mg = mg;
    }

    public void setResults(List<KeMuData> results) {
        this.results = results;
    }

    public void setRows_affected(String rows_affected) {
        this.rows_affected = rows_affected;
    }

    /**
     * Static nested class, so an entry can be created without a KeMu; it must stay Serializable
     * for a KeMu holding a results list of them to serialize.
     */
    public static class KeMuData implements Serializable{

        private String course_id;
        private String course_name;
        /**
         * A text marker rather than a boolean, so callers compare its string value.
         */
        private String is_course_teacher;

        public String getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getIs_course_teacher() {
            return is_course_teacher;
        }

        public void setCourse_id(String course_id) {
            this.course_id = course_id;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public void setIs_course_teacher(String is_course_teacher) {
            this.is_course_teacher = is_course_teacher;
        }
    }
}

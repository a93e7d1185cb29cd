/*
 * Holds one exam_invigilate id and name pair as strings; the setters do not keep the two matched,
 * and the fixed serialVersionUID keeps serialized copies readable after compatible changes.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class Examination implements Serializable {
    private static final long serialVersionUID = -4240595198869445252L;
    String exam_invigilate_name, exam_invigilate_id;

    public String getExam_invigilate_id() {
        return exam_invigilate_id;
    }

    public String getExam_invigilate_name() {
        return exam_invigilate_name;
    }

    public void setExam_invigilate_id(String exam_invigilate_id) {
        this.exam_invigilate_id = exam_invigilate_id;
    }

    public void setExam_invigilate_name(String exam_invigilate_name) {
        this.exam_invigilate_name = exam_invigilate_name;
    }
}

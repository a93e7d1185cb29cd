/*
 * Pairs a department with an office through five package-access strings: a name and id for each,
 * plus teacher_dept_office_id, all read and written unchanged.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class DeptOffice  implements Serializable {
    /**
     * Fixed UID lets serialized instances be read back after compatible field changes.
     */
    private static final long serialVersionUID = -3967086388845075626L;
    /**
     * Package access lets classes in this package assign these directly, bypassing the setters;
     * nothing checks that an id matches its name.
     */
    String dept_name,  dept_id, teacher_dept_office_id, office_name, office_id;

    public String getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getOffice_id() {
        return office_id;
    }

    public String getOffice_name() {
        return office_name;
    }

    public String getTeacher_dept_office_id() {
        return teacher_dept_office_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setOffice_id(String office_id) {
        this.office_id = office_id;
    }

    public void setOffice_name(String office_name) {
        this.office_name = office_name;
    }

    public void setTeacher_dept_office_id(String teacher_dept_office_id) {
        this.teacher_dept_office_id = teacher_dept_office_id;
    }

}

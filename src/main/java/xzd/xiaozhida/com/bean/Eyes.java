/*
 * Holds one record of left and right vision, weight, height, school year and school term, all kept
 * as strings with no parsing or checks, and gives an independent field-by-field copy through
 * clone. The getters and setters only read and write fields, so no call order is required.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
  * 眼睛信息
  */
public class Eyes implements Serializable,Cloneable{

    /**
     * Fixed version tag for Java serialization; changing it makes instances serialized with the
     * current value fail to deserialize.
     */
    private static final long serialVersionUID = 6287107884460586166L;
    String left_vision;
    String right_vision;
    String weight;
    String height;
    String school_year;
    String school_term;

    @Override
    public Object clone() {
        // Starts as null so the method would return null if super.clone threw; the class
        // implements Cloneable, so Object.clone does not throw here.
        Eyes eyes = null;
        try{
            // Object.clone copies each field reference, and String is immutable, so a setter
            // called on the copy leaves the original unchanged.
            eyes = (Eyes)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return eyes;
    }

    public String getHeight() {
        return height;
    }

    public String getLeft_vision() {
        return left_vision;
    }

    public String getRight_vision() {
        return right_vision;
    }

    public String getSchool_term() {
        return school_term;
    }

    public String getSchool_year() {
        return school_year;
    }

    public String getWeight() {
        return weight;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setLeft_vision(String left_vision) {
        this.left_vision = left_vision;
    }

    public void setRight_vision(String right_vision) {
        this.right_vision = right_vision;
    }

    public void setSchool_term(String school_term) {
        this.school_term = school_term;
    }

    public void setSchool_year(String school_year) {
        this.school_year = school_year;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}

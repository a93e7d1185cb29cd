/*
 * Describes one named field with a display text, a type string, a current value and a selection
 * flag, plus an optional list of value and text pairs held in the nested FieldTypeValue class.
 * Both classes only store what their setters receive, and nothing checks value or field_type
 * against the pair list.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 包含的指标项目及描述信息
 */
public class Field implements Serializable {

    /**
     * Serialization version tag; keep it unchanged unless stored forms are meant to become
     * incompatible.
     */
    private static final long serialVersionUID = -5564169445047757074L;
    String value;
    String field_name;
    String field_text;
    String field_type;
    /**
     * Null until setField_type_value runs; the setter stores the reference and the getter returns
     * it, so changes made through the list are seen by every holder.
     */
    List<FieldTypeValue> field_type_value;
    boolean select;

    public String getField_name() {
        return field_name;
    }

    public String getField_text() {
        return field_text;
    }

    public String getField_type() {
        return field_type;
    }

    public List<FieldTypeValue> getField_type_value() {
        return field_type_value;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelect() {
        return select;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setField_text(String field_text) {
        this.field_text = field_text;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public void setField_type_value(List<FieldTypeValue> field_type_value) {
        this.field_type_value = field_type_value;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Static nested class, so instances exist without an enclosing Field; it must stay
     * Serializable for a Field holding a list of them to serialize.
     */
    public static class FieldTypeValue implements Serializable{

        String value;
        String text;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

/*
 * Holds an event type's id, display name and remark as strings. It does not implement
 * Serializable, so Java serialization cannot write it.
 */
package xzd.xiaozhida.com.bean;

/**
 * A venue event type.
 */
public class EventType {

    String id;
    String event_name;
    String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

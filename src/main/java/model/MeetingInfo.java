package model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One meeting row (meeting_list_id, name, beginTime, endTime, ...) wrapped so that it can travel
 * as the "meeting" extra. Every setter stores the same map and every getter returns it.
 */
public class MeetingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    public void setMap(HashMap<String, String> map) {
        setData(map);
    }

    public void loadFromMap(HashMap<String, String> map) {
        setData(map);
    }

    public HashMap<String, String> getMap() {
        return data;
    }

    public HashMap<String, String> toMap() {
        return data;
    }

    public HashMap<String, String> toParamMap() {
        return data;
    }

    public HashMap<String, String> getParams() {
        return data;
    }

    public String getMeetingId() {
        return data.get("meeting_list_id");
    }
}

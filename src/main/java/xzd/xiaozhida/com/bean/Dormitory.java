/*
 * Groups a list of Child entries under a name; each Child holds one room's identifiers, location
 * and status strings. Both classes are plain accessors with no parsing or validation, and the
 * outer object only stores the list reference it was given.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared on either class, so the runtime computes one from each class
 * shape and changing members breaks reading older serialized data.
 */
public class Dormitory implements Serializable {

    private String name;
    private List<Child> child;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, null until setChild runs; callers that add to it change this
     * Dormitory.
     */
    public List<Child> getChild() {
        return child;
    }

    public void setChild(List<Child> child) {
        this.child = child;
    }

    /**
     * Static, so a Child holds no hidden reference to an enclosing Dormitory and can be created
     * and serialized alone; it must be Serializable because serializing a Dormitory writes each
     * element of child.
     */
    public static class Child implements Serializable{

        private String hostelId;
        private String hostelTypeId;
        private String buildingId;
        private String hostelTypeIdText;
        private String buildingName;
        private String bedroomNo;
        private String floorName;
        /**
         * statusJson is kept as a plain String; nothing in this class parses or checks its
         * content.
         */
        private String statusJson;
        private String statusUser;
        /**
         * floorIdx is text, so sorting by it as a string orders "10" before "2"; numeric order
         * needs parsing.
         */
        private String floorIdx;
        private String statusTime;

        public String getHostelId() {
            return hostelId;
        }

        public void setHostelId(String hostelId) {
            this.hostelId = hostelId;
        }

        public String getHostelTypeId() {
            return hostelTypeId;
        }

        public void setHostelTypeId(String hostelTypeId) {
            this.hostelTypeId = hostelTypeId;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public void setBuildingId(String buildingId) {
            this.buildingId = buildingId;
        }

        public String getHostelTypeIdText() {
            return hostelTypeIdText;
        }

        public void setHostelTypeIdText(String hostelTypeIdText) {
            this.hostelTypeIdText = hostelTypeIdText;
        }

        public String getBuildingName() {
            return buildingName;
        }

        public void setBuildingName(String buildingName) {
            this.buildingName = buildingName;
        }

        public String getBedroomNo() {
            return bedroomNo;
        }

        public void setBedroomNo(String bedroomNo) {
            this.bedroomNo = bedroomNo;
        }

        public String getFloorName() {
            return floorName;
        }

        public void setFloorName(String floorName) {
            this.floorName = floorName;
        }

        public String getStatusJson() {
            return statusJson;
        }

        public void setStatusJson(String statusJson) {
            this.statusJson = statusJson;
        }

        public String getStatusUser() {
            return statusUser;
        }

        public void setStatusUser(String statusUser) {
            this.statusUser = statusUser;
        }

        public String getFloorIdx() {
            return floorIdx;
        }

        public void setFloorIdx(String floorIdx) {
            this.floorIdx = floorIdx;
        }

        public String getStatusTime() {
            return statusTime;
        }

        public void setStatusTime(String statusTime) {
            this.statusTime = statusTime;
        }
    }
}

/*
 * Pairs a place_name with a machine_no and a check flag that starts false for each new instance
 * and changes only through setCheck or a direct write from this package.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class EquipmentAddress  implements Serializable {
    String place_name,machine_no;
    boolean check;

    public String getMachine_no() {
        return machine_no;
    }

    public String getPlace_name() {
        return place_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setMachine_no(String machine_no) {
        this.machine_no = machine_no;
    }

    public void setPlace_name(String place_name) {
        this.place_name = place_name;
    }
}

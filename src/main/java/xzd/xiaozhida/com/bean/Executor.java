/*
 * Holds a task executor's real name and mobile number as plain strings.
 */
package xzd.xiaozhida.com.bean;

/**
 * A person who carries out a venue task.
 */
public class Executor {

    String real_name;
    /**
     * The number is kept as text, so leading zeros and a plus sign are kept.
     */
    String mobile_number;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }
}

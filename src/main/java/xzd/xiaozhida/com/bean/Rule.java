/*
 * Holds one rule's name, id, user count and verify mode as Strings, plus a boolean select flag,
 * with plain accessors and no checks.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the id is computed from the class structure, and adding or
 * changing members breaks reading earlier serialized instances.
 */
public class Rule implements Serializable {

    String name;
    boolean select;
    String rule_id;
    String user_count;
    String verify_mode;

    public String getName() {
        return name;
    }

    public String getRule_id() {
        return rule_id;
    }

    public String getUser_count() {
        return user_count;
    }

    public String getVerify_mode() {
        return verify_mode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUser_count(String user_count) {
        this.user_count = user_count;
    }

    public void setVerify_mode(String verify_mode) {
        this.verify_mode = verify_mode;
    }

}

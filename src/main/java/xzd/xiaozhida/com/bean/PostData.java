/*
 * Holds a param string and a signature string. Nothing here computes or verifies the signature, so
 * keeping the two consistent is up to the caller.
 */
package xzd.xiaozhida.com.bean;

import java.io.Serializable;

public class PostData implements Serializable {
    String signature;
    String param;
    public String getParam() {
        return param;
    }

    public String getSignature() {
        return signature;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}

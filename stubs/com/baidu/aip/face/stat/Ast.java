/*
 * Stand-in for the face SDK (com.baidu.idl.facesdk, com.baidu.aip.face.stat), which cannot be had
 * here: it is a licensed device SDK that no registry reached from this project serves.
 */
package com.baidu.aip.face.stat;

import android.content.Context;

/** The SDK's usage statistics; this stand-in records nothing and sends nothing. */
public class Ast {

    private static final Ast INSTANCE = new Ast();

    public static Ast getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String version, String type) {
    }
}

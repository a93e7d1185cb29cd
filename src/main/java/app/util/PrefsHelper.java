/*
 * Reads and writes typed values in the private preferences file xzd_share_data, choosing the
 * SharedPreferences getter or setter from the runtime class of the default or value passed in. get
 * and put open the file through the application instance, while remove uses the caller's context.
 * Writes go through EditorApplier, which looks up Editor.apply once by reflection and falls back
 * to commit when that lookup or call fails.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

import xzd.xiaozhida.com.Application.MyApplication;

public class PrefsHelper {

    /**
     * Returns null when the default is not a String, Integer, Boolean, Float or Long, including a
     * null default, so callers must pass a default of the stored type to get a value back.
     */
    public static Object get(String key, Object defaultObject){
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("xzd_share_data", Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    public static void put(String key, Object object) {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("xzd_share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text, and a null object throws
            // NullPointerException here.
            editor.putString(key, object.toString());
        }

        editor.apply();
        EditorApplier.applyOrCommit(editor);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("xzd_share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorApplier.applyOrCommit(editor);
    }

    private static class EditorApplier {
        private static final Method applyMethod = findApplyMethod(); // 反射取得apply的method位置

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try{

                if (applyMethod != null) { // 判断是否找的到apply方法
                    applyMethod.invoke(editor); // 如果有使用apply
                    return;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            editor.commit(); // 如果没有则使用commit来保存
        }

        /**
         * Returns null when apply is absent, which makes applyOrCommit use commit on every call.
         */
        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}

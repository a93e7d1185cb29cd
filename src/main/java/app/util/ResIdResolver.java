/*
 * Looks up resource id constants by field name through reflection on generated R classes,
 * returning 0 whenever the class or field cannot be found or read. getInstance creates a single
 * instance lazily.
 */
package app.util;

import android.util.Log;

import java.lang.reflect.Field;

import xzd.xiaozhida.com.R;

public class ResIdResolver {
    private static ResIdResolver resIdResolver;

    public static ResIdResolver getInstance(){
        if(null == resIdResolver){
            resIdResolver = new ResIdResolver();
        }
        return resIdResolver;
    }

    int getId(String key){
        return findId(key);
    }

    private int findId(String name){
        int id = 0;
        try {
            Field field = R.id.class.getDeclaredField(name);
            // The argument to getInt is ignored because the field is static; the same holds in the
            // lookups below.
            id = field.getInt(name);
        } catch (Exception e){
            Log.i("ReflectUtil", "=======" + "xzd.xiaozhida.com.R$id" + name + "====");
            return 0;
        }
        return id;
    }

    public int findArrayId(String pkgName, String name){
        int id = 0;
        try {
            // pkgName must be the package that holds the R class; e.g. pkgName app makes this load
            // app.R$array.
            Class pluginLayout = Class.forName(pkgName + ".R$array");
            Field field = pluginLayout.getDeclaredField(name);
            id = field.getInt(name);
        } catch (Exception e){
            Log.i("ReflectUtil", "=======" + pkgName + ".R$array" + name + "====");
            return  0;
        }
        return id;
    }

    int findStringId(String pkgName, String name){
        int id = 0;
        try {
            Class pluginLayout = Class.forName(pkgName + ".R$string");
            Field field = pluginLayout.getDeclaredField(name);
            id = field.getInt(name);
        } catch (Exception e){
            Log.i("ReflectUtil", "=======" + pkgName + ".R$string" + name + "====");
            return  0;
        }
        return id;
    }

}

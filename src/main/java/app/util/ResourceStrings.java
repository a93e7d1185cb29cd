/*
 * Returns true when text contains any entry of the filtermsg string array as a substring, and
 * false for an empty array.
 */
package app.util;

import android.content.Context;

import xzd.xiaozhida.com.R;

public class ResourceStrings {

    public static boolean containsAnyOfResource(Context context, String text) {
        String[] list = context.getResources().getStringArray(R.array.filtermsg);
        for (String item : list) {
            if (text.contains(item)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Encodes bytes as standard Base64 text with no line breaks.
 */
package app.util;

import android.util.Base64;

public class Base64Encoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

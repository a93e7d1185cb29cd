package crypto;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * The versioned text of the app's QR codes (person cards, school codes). A code is the two-letter
 * version followed by the lowercase hex of the UTF-8 text, each byte XORed with the bytes of
 * "xiaozhida" + version in turn; e.g. encrypt("teacher@s@12@345", "A6") starts "A6". Plain Java, so
 * a server can make the same codes.
 */
public final class EncryptUtil {

    private static final List<String> VERSIONS = Arrays.asList("A3", "A5", "A6", "B1");

    private static byte[] xor(byte[] data, String version) throws UnsupportedEncodingException {
        byte[] key = ("xiaozhida" + version).getBytes("UTF-8");
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static String encrypt(String plain, String version) throws UnsupportedEncodingException {
        if (!VERSIONS.contains(version)) {
            throw new UnsupportedEncodingException("QR version " + version);
        }
        StringBuilder code = new StringBuilder(version);
        for (byte b : xor(plain.getBytes("UTF-8"), version)) {
            code.append(String.format("%02x", b & 0xff));
        }
        return code.toString();
    }

    /** The text of a code made by encrypt; a code of another version or form can't be read. */
    public static String decrypt(String code) throws UnsupportedEncodingException {
        String version = code.length() >= 2 ? code.substring(0, 2) : code;
        String hex = code.substring(version.length());
        if (!VERSIONS.contains(version) || hex.length() % 2 != 0) {
            throw new UnsupportedEncodingException("not a QR code of this app: " + code);
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new UnsupportedEncodingException("not a QR code of this app: " + code);
            }
            data[i] = (byte) (high << 4 | low);
        }
        return new String(xor(data, version), "UTF-8");
    }
}

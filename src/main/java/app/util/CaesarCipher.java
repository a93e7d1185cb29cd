package app.util;

/**
 * Caesar cipher for the login-hash salt (see TokenHasher). The shift has to match the server's.
 */
public class CaesarCipher {

    private static final int SHIFT = 3;

    /** Shifts each ASCII letter SHIFT places forward in its case's alphabet; others stay. */
    public static String encode(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                out.append((char) ('a' + (c - 'a' + SHIFT) % 26));
            } else if (c >= 'A' && c <= 'Z') {
                out.append((char) ('A' + (c - 'A' + SHIFT) % 26));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}

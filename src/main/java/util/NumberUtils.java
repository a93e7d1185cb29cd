package util;

/**
 * Number shape tests for score text.
 */
public class NumberUtils {

    /** A signed number with a fraction part, such as "7.5" or "-0.25". */
    public static boolean isDecimal(String text) {
        return text != null && text.matches("-?\\d+\\.\\d+");
    }

    /** A signed whole number, such as "7" or "-3". */
    public static boolean isInteger(String text) {
        return text != null && text.matches("-?\\d+");
    }
}

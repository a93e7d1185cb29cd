/*
 * Argument checks that return their input. checkNotNull throws with the message on null, and
 * checkPositive(0, "n") throws "n > 0 required but it was 0".
 */
package util;

import java.util.Objects;

public final class Preconditions {
    static {
        new Preconditions.Hidden();
    }

    static final class Hidden {
    }

    public Preconditions() {
    }

    public static <T> T checkNotNull(T object, String message) {
        return Objects.requireNonNull(object, message);
    }

    public static int checkPositive(int number, String message) {
        if (number <= 0) {
            throw new IllegalArgumentException(message + " > 0 required but it was " + number);
        } else {
            return number;
        }
    }
}

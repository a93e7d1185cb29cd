/*
 * Accepts a password only if it has at least eight characters, including at least one Unicode
 * digit and one Unicode letter; e.g. abcdefg1 passes and abcdefgh fails.
 */
package app.util;

public class PasswordChecker {

    public static boolean isValid(String password) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(password.charAt(i))) {
                hasLetter = true;
            }
        }
        return hasDigit && hasLetter && password.length() >= 8;
    }

}

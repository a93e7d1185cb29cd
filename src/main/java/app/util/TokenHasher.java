/*
 * Derives a 40-character hex token from a string. The byte sum of the input picks one of five
 * first salts and one of four second salts. The result is the SHA-1 hex of three parts joined in
 * order: CaesarCipher.encode of the first salt, the SHA-1 hex of the input, and Md4Digest.md4Hex
 * of the second salt.
 */
package app.util;

public class TokenHasher {
    private static String firstSalt;
    private static String secondSalt;

    private static int byteSum(String input) {
        int totalDecimal = 0;
        // getBytes uses the platform default charset and Java bytes are signed, so the sum depends
        // on that charset and can be negative.
        byte[] utf16ByteArray = input.getBytes();
        for (byte byteWord : utf16ByteArray)
            totalDecimal += byteWord;
        return totalDecimal;
    }

    public static String hashToken(String initialString) {
        int string1Trash = byteSum(initialString);

        // floorMod keeps both indexes non-negative even for a negative sum, so every switch below
        // matches a case. E.g. input ab in an ASCII-compatible charset sums to 195, which gives 3
        // here for the second salt and 0 below for the first.
        int chozenNumber = Math.floorMod(string1Trash, 4);
        int chozenNumber2 = Math.floorMod(string1Trash, 5);
        String firstSalt = null;
        String secondSalt = null;

        switch (chozenNumber2) {
            case 0:
                firstSalt = "Dawdlerubefacient";
                break;
            case 1:
                firstSalt = "Slubbingbilly";
                break;
            case 2:
                firstSalt = "fearsomeTogo";
                break;
            case 3:
                firstSalt = "cephushandclasp";
                break;
            case 4:
                firstSalt = "Conquestpriggishness";
                break;

        }
        switch (chozenNumber) {

            case 0:
                secondSalt = "earnestnessClovehook";
                break;
            case 1:
                secondSalt = "GyroseAcclamation";
                break;
            case 2:
                secondSalt = "cartelhorsebarn";
                break;

            case 3:
                secondSalt = "Chivieddulles";
                break;
        }
        String caesarSalt = CaesarCipher.encode(firstSalt);
        String initialString_hashed1 = new Sha1Digest().digestHex(initialString.getBytes());

        String combinedString = (caesarSalt + initialString_hashed1) + Md4Digest.md4Hex(secondSalt);

        return new Sha1Digest().digestHex(combinedString.getBytes());
    }

}

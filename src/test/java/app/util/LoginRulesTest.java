/*
 * Checks the digest helpers against the standard SHA-1 and MD4 digests of abc. It then shows that
 * TokenHasher repeats its output for the same input, changes it for another and always returns 40
 * characters. PasswordChecker gets one passing and three failing passwords.
 */
package app.util;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the login rests on: the password hash the app sends and the strong-password check. */
public class LoginRulesTest {

    @Test
    public void digestsUnderThePasswordHashAreStandard() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new Sha1Digest().digestHex("abc".getBytes(StandardCharsets.UTF_8)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", Md4Digest.md4Hex("abc"));
        String hash = TokenHasher.hashToken("Teach2024");
        assertEquals(hash, TokenHasher.hashToken("Teach2024"));
        assertNotEquals(hash, TokenHasher.hashToken("Teach2025"));
        // 40 is the hex length of a 160-bit digest, the same length as the Sha1Digest result
        // above.
        assertEquals(40, hash.length());
    }

    @Test
    public void strongPasswordNeedsEightCharactersWithLettersAndDigits() {
        assertTrue(PasswordChecker.isValid("Teach2024"));
        // Teach24 has letters and digits but only seven characters; teachers has no digits and
        // 12345678 has no letters.
        assertFalse(PasswordChecker.isValid("Teach24"));
        assertFalse(PasswordChecker.isValid("teachers"));
        assertFalse(PasswordChecker.isValid("12345678"));
    }
}

/*
 * Computes the MD4 digest of a string and returns it as 32 lowercase hex characters. md4Bytes
 * resets four static registers and sends each full 64-byte block through transformBlock. It then
 * pads the rest with a 0x80 marker, zeros and the bit length, which gives one or two final blocks.
 * Blocks are read as sixteen little-endian words, and the registers are written out little-endian.
 * All working state is static and shared, so only one digest may run at a time.
 */
package app.util;

class Md4Digest {
    /**
     * Holds the block currently being mixed; the round steps read word k from here.
     */
    private static int[] block = new int[16];
    /**
     * The four chaining registers; md4Bytes sets them before the first block and zeroes them after
     * the output.
     */
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;

    /**
     * Bitwise choice: each bit comes from y where x has a 1, and from z where x has a 0.
     */
    private static int funcF(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    /**
     * Bitwise majority: a bit is 1 when at least two of x, y and z have a 1 there.
     */
    private static int funcG(int x, int y, int z) {
        return ((x & z) | (x & y)) | ((y & z));
    }

    private static int funcH(int x, int y, int z) {
        return (x ^ y) ^ z;
    }

    /**
     * Round 1 step: adds F of the other three registers and word k to a, then rotates left by s.
     */
    private static int roundStep1(int a, int b, int c, int d, int k, int s) {
        return rotateLeft((a + funcF(b, c, d)) + block[k], s);
    }

    /**
     * Round 2 step: like round 1 but uses G and adds a fixed constant before the rotation.
     */
    private static int roundStep2(int a, int b, int c, int d, int k, int s) {
        return rotateLeft(a + funcG(b, c, d) + block[k] + 1518500249, s);
    }

    /**
     * Round 3 step: uses H and a different fixed constant.
     */
    private static int roundStep3(int a, int b, int c, int d, int k, int s) {
        return rotateLeft(a + funcH(b, c, d) + block[k] + 1859775393, s);
    }

    /**
     * Writes the lowest byte first, so 0x01020304 becomes 04 03 02 01.
     */
    private static void writeIntLE(byte[] out, int offset, int value) {
        out[offset] = (byte) (value & 255);
        out[offset + 1] = (byte) ((value >>> 8) & 255);
        out[offset + 2] = (byte) ((value >>> 16) & 255);
        out[offset + 3] = (byte) ((value >>> 24) & 255);
    }
    private static void loadWords(int[] words, byte[] bytes) {
        loadWordsAt(words, bytes, 0);
    }
    /**
     * Builds each word from four bytes, lowest first, and needs offset + 64 bytes. The masks strip
     * Java's sign extension, so byte 0x80 adds 128 and not -128.
     */
    private static void loadWordsAt(int[] words, byte[] bytes, int offset) {
        for (int j = 0; j < 16; j++) {
            words[j] = ((bytes[(offset + (j * 4)) + 3] << 24) & -16777216) | ((bytes[((j * 4) + offset) + 2] << 16) & 16711680) | ((bytes[((j * 4) + offset) + 1] << 8) & 65280) | (bytes[(j * 4) + offset] & 255);
        }
    }
    /**
     * Hashes the string's bytes in the platform default charset.
     */
    static String md4Hex(String str) {
        return toHex(md4Bytes(str.getBytes()));
    }
    /**
     * The mask keeps only the bits that wrap round from the top; with bits 3, it keeps the low 3
     * bits of value >>> 29.
     */
    private static int rotateLeft(int value, int bits) {
        if (bits == 0) {
            return value;
        }
        return ((value >>> (32 - bits)) & ((Integer.MAX_VALUE >>> (31 - bits)))) | (value << bits);
    }
    private static byte[] md4Bytes(byte[] input) {
        byte[] digest = new byte[16];
        byte[] tail = new byte[128];
        int[] words = new int[16];
        int length = input.length;
        int bitLength = length * 8;
        // Fixed starting values of the four registers.
        stateA = 1732584193;
        stateB = -271733879;
        stateC = -1732584194;
        stateD = 271733878;
        int offset = 0;
        // Leaves 1 to 64 bytes for the padding path unless the input is empty. For example, 100
        // bytes runs one block here and leaves 36.
        while (length > 64) {
            loadWordsAt(words, input, offset);
            transformBlock(words);
            offset += 64;
            length -= 64;
        }
        // The remaining bytes plus padding and bit length fill one or two 64-byte blocks
        for (int j = 0; j < 128; j++) {
            // Copies the leftover bytes and zero-fills the rest of both tail blocks.
            int index = j + offset;
            tail[j] = index < input.length ? input[index] : 0;
        }
        tail[length] = Byte.MIN_VALUE;
        // Up to 55 leftover bytes leave room for the marker and length in one block. For example,
        // 36 bytes put the marker at 36 and 800 bits at offset 56. From 56 to 64 bytes a second
        // block is needed, with the length at 120.
        if (length <= 55) {
            writeIntLE(tail, 56, bitLength);
            loadWords(words, tail);
        } else {
            writeIntLE(tail, 120, bitLength);
            loadWords(words, tail);
            transformBlock(words);
            loadWordsAt(words, tail, 64);
        }
        // Mixes the last (or only) padded block.
        transformBlock(words);
        // Clears tail, and through loadWords the word buffer, after use.
        for (int j = 0; j < 128; j++) {
            tail[j] = 0;
        }
        loadWords(words, tail);
        writeIntLE(digest, 0, stateA);
        writeIntLE(digest, 4, stateB);
        writeIntLE(digest, 8, stateC);
        writeIntLE(digest, 12, stateD);
        stateD = 0;
        stateC = 0;
        stateB = 0;
        stateA = 0;
        return digest;
    }

    /**
     * Each step updates one register from the other three, cycling A, D, C, B, over three rounds
     * of 16 steps.
     */
    private static void transformBlock(int[] words) {
        for (int i = 0; i < 16; i++) {
            block[i] = words[i];
        }
        // Values before this block; they are added back at the end, wrapping modulo 2^32.
        int savedA = stateA;
        int savedB = stateB;
        int savedC = stateC;
        int savedD = stateD;
        // Round 1 takes words 0 to 15 in order with shifts 3, 7, 11, 19.
        stateA = roundStep1(stateA, stateB, stateC, stateD, 0, 3);
        stateD = roundStep1(stateD, stateA, stateB, stateC, 1, 7);
        stateC = roundStep1(stateC, stateD, stateA, stateB, 2, 11);
        stateB = roundStep1(stateB, stateC, stateD, stateA, 3, 19);
        stateA = roundStep1(stateA, stateB, stateC, stateD, 4, 3);
        stateD = roundStep1(stateD, stateA, stateB, stateC, 5, 7);
        stateC = roundStep1(stateC, stateD, stateA, stateB, 6, 11);
        stateB = roundStep1(stateB, stateC, stateD, stateA, 7, 19);
        stateA = roundStep1(stateA, stateB, stateC, stateD, 8, 3);
        stateD = roundStep1(stateD, stateA, stateB, stateC, 9, 7);
        stateC = roundStep1(stateC, stateD, stateA, stateB, 10, 11);
        stateB = roundStep1(stateB, stateC, stateD, stateA, 11, 19);
        stateA = roundStep1(stateA, stateB, stateC, stateD, 12, 3);
        stateD = roundStep1(stateD, stateA, stateB, stateC, 13, 7);
        stateC = roundStep1(stateC, stateD, stateA, stateB, 14, 11);
        stateB = roundStep1(stateB, stateC, stateD, stateA, 15, 19);
        // Round 2 takes words 0, 4, 8, 12, 1, 5, … with shifts 3, 5, 9, 13.
        stateA = roundStep2(stateA, stateB, stateC, stateD, 0, 3);
        stateD = roundStep2(stateD, stateA, stateB, stateC, 4, 5);
        stateC = roundStep2(stateC, stateD, stateA, stateB, 8, 9);
        stateB = roundStep2(stateB, stateC, stateD, stateA, 12, 13);
        stateA = roundStep2(stateA, stateB, stateC, stateD, 1, 3);
        stateD = roundStep2(stateD, stateA, stateB, stateC, 5, 5);
        stateC = roundStep2(stateC, stateD, stateA, stateB, 9, 9);
        stateB = roundStep2(stateB, stateC, stateD, stateA, 13, 13);
        stateA = roundStep2(stateA, stateB, stateC, stateD, 2, 3);
        stateD = roundStep2(stateD, stateA, stateB, stateC, 6, 5);
        stateC = roundStep2(stateC, stateD, stateA, stateB, 10, 9);
        stateB = roundStep2(stateB, stateC, stateD, stateA, 14, 13);
        stateA = roundStep2(stateA, stateB, stateC, stateD, 3, 3);
        stateD = roundStep2(stateD, stateA, stateB, stateC, 7, 5);
        stateC = roundStep2(stateC, stateD, stateA, stateB, 11, 9);
        stateB = roundStep2(stateB, stateC, stateD, stateA, 15, 13);
        // Round 3 takes words 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, … with shifts 3, 9, 11, 15.
        stateA = roundStep3(stateA, stateB, stateC, stateD, 0, 3);
        stateD = roundStep3(stateD, stateA, stateB, stateC, 8, 9);
        stateC = roundStep3(stateC, stateD, stateA, stateB, 4, 11);
        stateB = roundStep3(stateB, stateC, stateD, stateA, 12, 15);
        stateA = roundStep3(stateA, stateB, stateC, stateD, 2, 3);
        stateD = roundStep3(stateD, stateA, stateB, stateC, 10, 9);
        stateC = roundStep3(stateC, stateD, stateA, stateB, 6, 11);
        stateB = roundStep3(stateB, stateC, stateD, stateA, 14, 15);
        stateA = roundStep3(stateA, stateB, stateC, stateD, 1, 3);
        stateD = roundStep3(stateD, stateA, stateB, stateC, 9, 9);
        stateC = roundStep3(stateC, stateD, stateA, stateB, 5, 11);
        stateB = roundStep3(stateB, stateC, stateD, stateA, 13, 15);
        stateA = roundStep3(stateA, stateB, stateC, stateD, 3, 3);
        stateD = roundStep3(stateD, stateA, stateB, stateC, 11, 9);
        stateC = roundStep3(stateC, stateD, stateA, stateB, 7, 11);
        stateB = roundStep3(stateB, stateC, stateD, stateA, 15, 15);
        stateA += savedA;
        stateB += savedB;
        stateC += savedC;
        stateD += savedD;
    }


    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHex(byte[] bytes) {
        return toHexChars(bytes, bytes.length);
    }
    /**
     * Writes two characters per byte, high nibble first. The & 15 drops the sign extension of >>>,
     * so byte -1 gives "ff".
     */
    private static String toHexChars(byte[] input, int length) {
        char[] chars = new char[(length * 2)];
        int pos = 0;
        for (int j = 0; j < length; j++) {
            byte b = input[j];
            int next = pos + 1;
            chars[pos] = HEX_DIGITS[(b >>> 4) & 15];
            pos = next + 1;
            chars[next] = HEX_DIGITS[b & 15];
        }
        return new String(chars);
    }
}

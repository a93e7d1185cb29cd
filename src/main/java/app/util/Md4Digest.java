package app.util;

class Md4Digest {
    private static int[] block = new int[16];
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;

    private static int funcF(int i, int i2, int i3) {
        return (i & i2) | ((i ^ -1) & i3);
    }

    private static int funcG(int i, int i2, int i3) {
        return ((i & i3) | (i & i2)) | ((i2 & i3));
    }

    private static int funcH(int i, int i2, int i3) {
        return (i ^ i2) ^ i3;
    }

    private static int roundStep1(int i, int i2, int i3, int i4, int i5, int i6) {
        return rotateLeft((i + funcF(i2, i3, i4)) + block[i5], i6);
    }

    private static int roundStep2(int i, int i2, int i3, int i4, int i5, int i6) {
        return rotateLeft(((((i + funcG(i2, i3, i4)) + block[i5]) + 1518500249) + 0), i6);
    }

    private static int roundStep3(int i, int i2, int i3, int i4, int i5, int i6) {
        return rotateLeft(((((i + funcH(i2, i3, i4)) + block[i5]) + 1859775393) + 0), i6);
    }

    private static void writeIntLE(byte[] bArr, int i, int i2) {
        bArr[i] = (byte) (i2 & 255);
        bArr[i + 1] = (byte) ((i2 >>> 8) & 255);
        bArr[i + 2] = (byte) ((i2 >>> 16) & 255);
        bArr[i + 3] = (byte) ((i2 >>> 24) & 255);
    }
    private static void loadWords(int[] iArr, byte[] bArr) {
        loadWordsAt(iArr, bArr, 0);
    }
    private static void loadWordsAt(int[] iArr, byte[] bArr, int i) {
        for (int i2 = 0; i2 < 16; i2++) {
            iArr[i2] = ((bArr[(i + (i2 * 4)) + 3] << 24) & -16777216) | ((bArr[((i2 * 4) + i) + 2] << 16) & 16711680) | ((bArr[((i2 * 4) + i) + 1] << 8) & 65280) | (bArr[(i2 * 4) + i] & 255);
        }
    }
    static String md4Hex(String str) {
        return toHex(md4Bytes(str.getBytes()));
    }
    private static int rotateLeft(int i, int i2) {
        if (i2 == 0) {
            return i;
        }
        return ((i >>> (32 - i2)) & ((Integer.MAX_VALUE >>> (31 - i2)))) | (i << i2);
    }
    private static byte[] md4Bytes(byte[] bArr) {
        byte[] bArr2 = new byte[16];
        byte[] bArr3 = new byte[128];
        int[] iArr = new int[16];
        int length = bArr.length;
        int i = length * 8;
        stateA = 1732584193;
        stateB = -271733879;
        stateC = -1732584194;
        stateD = 271733878;
        int i2 = 0;
        while (length > 64) {
            loadWordsAt(iArr, bArr, i2);
            transformBlock(iArr);
            i2 += 64;
            length -= 64;
        }
        // The remaining bytes plus padding and bit length fill one or two 64-byte blocks
        for (int i3 = 0; i3 < 128; i3++) {
            int i4 = i3 + i2;
            bArr3[i3] = i4 < bArr.length ? bArr[i4] : 0;
        }
        bArr3[length] = Byte.MIN_VALUE;
        if (length <= 55) {
            writeIntLE(bArr3, 56, i);
            loadWords(iArr, bArr3);
        } else {
            writeIntLE(bArr3, 120, i);
            loadWords(iArr, bArr3);
            transformBlock(iArr);
            loadWordsAt(iArr, bArr3, 64);
        }
        transformBlock(iArr);
        for (int i5 = 0; i5 < 128; i5++) {
            bArr3[i5] = 0;
        }
        loadWords(iArr, bArr3);
        writeIntLE(bArr2, 0, stateA);
        writeIntLE(bArr2, 4, stateB);
        writeIntLE(bArr2, 8, stateC);
        writeIntLE(bArr2, 12, stateD);
        stateD = 0;
        stateC = 0;
        stateB = 0;
        stateA = 0;
        return bArr2;
    }

    private static void transformBlock(int[] iArr) {
        for (int i = 0; i < 16; i++) {
            block[i] = iArr[i];
        }
        int i2 = stateA;
        int i3 = stateB;
        int i4 = stateC;
        int i5 = stateD;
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
        stateA += i2;
        stateB += i3;
        stateC += i4;
        stateD += i5;
    }


    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static String toHex(byte[] bArr) {
        return toHexChars(bArr, bArr.length);
    }
    private static String toHexChars(byte[] input, int i) {
        char[] cArr = new char[(i * 2)];
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            byte b = input[i3];
            int i4 = i2 + 1;
            cArr[i2] = HEX_DIGITS[(b >>> 4) & 15];
            i2 = i4 + 1;
            cArr[i4] = HEX_DIGITS[b & 15];
        }
        return new String(cArr);
    }
}

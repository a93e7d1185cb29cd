/*
 * Computes a 20-byte SHA-1 digest. digest pads the message, folds each 64-byte block into the
 * five-word state through processBlock, then writes that state out big-endian, and digestHex
 * renders it as 40 lowercase hex characters. state and the 80-word buffer are instance fields
 * reused on every call, so calls on one instance must not overlap. update resets state from
 * initial_state first, so one instance can hash separate messages in turn.
 */
package app.util;

public class Sha1Digest {
    private final int[] initial_state = { 1732584193, -271733879, -1732584194, 271733878, -1009589776 };
    private int[] state;
    /**
     * Message schedule: update fills words 0 to 15 from a block, and processBlock derives words 16
     * to 79 and then zeroes all 80.
     */
    private int[] buffer;

    public Sha1Digest() {
        state = new int[5];
        buffer = new int[80];
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();

        for (byte b : bytes) {
            hex.append(byteToHex(b));
        }

        return hex.toString();
    }

    private static String byteToHex(byte b) {
        char[] hexDigit = { '0', '1', '2', '3', '4', '5',
                                '6', '7', '8', '9', 'a', 'b',
                                'c', 'd', 'e', 'f' };
        // Masking after the shift drops the sign bits added when the byte widens to int; e.g. byte
        // -1 gives indexes 15 and 15, so ff.
        char[] array = { hexDigit[(b >>> 4) & 0x0F], hexDigit[b & 0x0F] };
        return new String(array);
    }

    /**
     * Appends 0x80, zero bytes and the 64-bit big-endian bit length, so the result is a multiple
     * of 64 bytes. For a 3-byte message reminder is 3, padding_size is 52 and the result is 64
     * bytes. For reminder 60 the length cannot fit, so padding_size is 59 and the output runs to
     * the end of the next block.
     */
    private byte[] padMessage(byte[] message) {
        byte[] paddedMessage;
        int messageLength = message.length;
        int reminder = messageLength % 64;
        int padding_size;
        if (reminder < 56) {
            padding_size = 55 - reminder;
            paddedMessage = new byte[messageLength - reminder + 64];
        } else if (reminder == 56) {
            padding_size = 63;
            paddedMessage = new byte[messageLength + 8 + 64];
        } else {
            padding_size = 63 -reminder + 56;
            paddedMessage = new byte[messageLength + 64 - reminder + 64];
        }
        System.arraycopy(message, 0, paddedMessage, 0, messageLength);
        int index = messageLength;
        paddedMessage[index++] = (byte)0x80;
        for (int i = 0; i < padding_size; i++) {
            paddedMessage[index++] = 0x00;
        }
        // Bit count; e.g. 3 bytes give 24, which lands in the final byte b1.
        long originalLength = messageLength * 8L;
        byte b1 = (byte)(originalLength & 0xFF);
        byte b2 = (byte)((originalLength >> 8) & 0xFF);
        paddedMessage[index++] = (byte)((originalLength >> 56));
        paddedMessage[index++] = (byte)(((originalLength >> 48) & 0xFF));
        paddedMessage[index++] = (byte)(((originalLength >> 40) & 0xFF));
        paddedMessage[index++] = (byte)(((originalLength >> 32) & 0xFF));
        paddedMessage[index++] = (byte)(((originalLength >> 24) & 0xFF));
        paddedMessage[index++] = (byte)(((originalLength >> 16) & 0xFF));
        paddedMessage[index++] = b2;
        paddedMessage[index] = b1;
        return paddedMessage;
    }

    private int rotateLeft(int value, int steps) {
        // Shifts bind tighter than |, so this is (value << steps) | (value >>> (32 - steps)); the
        // callers pass steps of 1, 5 and 30.
        return value << steps | value >>> 32 - steps;
    }

    /**
     * Bitwise select: takes the bit of c where b is 1 and the bit of d where b is 0.
     */
    private int choose(int b, int c, int d) {
        int b_and_c = b & c;
        int b2 = ~b;
        return b2 & d | b_and_c;
    }

    /**
     * Sets each bit that is set in at least two of b, c and d.
     */
    private int majority(int b, int c, int d) {
        int b_and_c = b & c;
        d &= (b | c);
        return b_and_c | d;
    }

    private int parity(int b, int c, int d) {
        return b ^ c ^ d;
    }

    private int readWordBE(byte[] bytes, int pos) {
        int b1 = (bytes[pos] & 0xFF) << 24;
        int b2 = (bytes[pos + 1] & 0xFF) << 16;
        int b3 = (bytes[pos + 2] & 0xFF) << 8;
        int b4 = (bytes[pos + 3] & 0xFF);
        return b1 | b2 | b3 | b4;
    }

    private void writeWordBE(int word, byte[] bytes, int pos) {
        bytes[pos] = (byte)(word >>> 24);
        bytes[pos + 1] = (byte)(word >>> 16);
        bytes[pos + 2] = (byte)(word >>> 8);
        bytes[pos + 3] = (byte) word;
    }

    private void processBlock() {
        // Each new word is the xor of four earlier words rotated left by 1, so words 0 to 15 must
        // be loaded before this runs.
        for (int i = 16; i <= 79; i++) {
            int xor_combination = buffer[i - 3] ^ buffer[i - 8] ^ buffer[i - 14] ^ buffer[i - 16];
            buffer[i] = rotateLeft(xor_combination, 1);
        }
        // This local copy shadows the field; the rounds work on it, and this.state changes only in
        // the final addition.
        int[] state = new int[5];
        System.arraycopy(this.state, 0, state, 0, 5);

        // All four 20-round groups shift the five words the same way and differ only in the mixing
        // function and the constant added.
        for (int i = 0; i <= 19; i++) {
            int rotatedState = rotateLeft(state[0], 5);
            int z = choose(state[1], state[2], state[3]);
            int nextState = (((rotatedState + z) + state[4] + buffer[i] + 1518500249));

            state[4] = state[3];
            state[3] = state[2];
            state[2] = rotateLeft(state[1], 30);
            state[1] = state[0];
            state[0] = nextState;
        }

        for (int i = 20; i <= 39; i++) {
            int rotatedState = rotateLeft(state[0], 5);
            int z = parity(state[1], state[2], state[3]);
            int nextState = (((rotatedState + z) + state[4] + buffer[i] + 1859775393));

            state[4] = state[3];
            state[3] = state[2];
            state[2] = rotateLeft(state[1], 30);
            state[1] = state[0];
            state[0] = nextState;
        }

        for (int i = 40; i <= 59; i++) {
            int rotatedState = rotateLeft(state[0], 5);
            int z = majority(state[1], state[2], state[3]);
            int nextState = (((rotatedState + z) + state[4] + buffer[i] - 1894007588));

            state[4] = state[3];
            state[3] = state[2];
            state[2] = rotateLeft(state[1], 30);
            state[1] = state[0];
            state[0] = nextState;
        }

        for (int i = 60; i <= 79; i++) {
            int rotatedState = rotateLeft(state[0], 5);
            int r = parity(state[1], state[2], state[3]);
            int nextState = (((rotatedState + r) + state[4] + buffer[i] - 899497514));

            state[4] = state[3];
            state[3] = state[2];
            state[2] = rotateLeft(state[1], 30);
            state[1] = state[0];
            state[0] = nextState;
        }

        for (int i = 0; i < 5; i++) {
            this.state[i] += state[i];
        }

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    private void update(byte[] bytes) {
        System.arraycopy(initial_state, 0, state, 0, initial_state.length);
        byte[] paddedMessage = padMessage(bytes);
        // padMessage always returns a multiple of 64 bytes, so this division leaves no remainder.
        int number_of_blocks = paddedMessage.length / 64;

        for (int i = 0; i < number_of_blocks; i++) {
            for (int j = 0; j < 16; j++) {
                buffer[j] = readWordBE(paddedMessage, (64 * i) + (j * 4));
            }
            processBlock();
        }
    }

    byte[] digest(byte[] bytes) {
        update(bytes);
        byte[] digest = new byte[20];
        for (int i = 0; i < state.length; i++) {
            writeWordBE(state[i], digest, i * 4);
        }
        return digest;
    }

    String digestHex(byte[] bytes) {
        return toHex(digest(bytes));
    }
}

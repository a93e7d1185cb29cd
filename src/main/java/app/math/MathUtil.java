package app.math;

/**
 * Math utility functions.
 */
public final class MathUtil {

    /**
     * Get the smallest power of two that is not smaller than 'x'.
     * x<=1 returns 1
     * x=2 returns 2
     * x=3-4 returns 4
     * x=5-8 returns 8
     * x=9-16 returns 16
     */
    public static int roundUpToPowerOfTwo(int x) {
        // Subtracting 1 keeps exact powers unchanged: x=8 gives 7, 29 leading zeros, 1<<3 = 8.
        return 1 << (32 - Integer.numberOfLeadingZeros(x - 1));
    }
}

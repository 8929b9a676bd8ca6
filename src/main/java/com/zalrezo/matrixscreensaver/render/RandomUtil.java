/*
 * Shares one Random for indexes, ranged values and chance rolls.
 */
package com.zalrezo.matrixscreensaver.render;

import java.util.Random;

public class RandomUtil {

    public static int nextIndex(int count) {
        int next = 0;
        try {
            // A count of zero or less makes nextInt throw; the catch prints the count and returns
            // 0.
            next = random.nextInt(count);
        } catch (Exception e) {
            System.err.println("Test " + count);
        }
        return next;
    }

    static Random random;

    static {
        random = new Random();
    }

    public static int nextInRange(int low, int high) {
        return low + random.nextInt(high - low);
    }

    public static boolean chance(float percentage) {
        // percentage is a fraction, so 0.25 is true about a quarter of the time.
        return random.nextFloat() < percentage;
    }
}

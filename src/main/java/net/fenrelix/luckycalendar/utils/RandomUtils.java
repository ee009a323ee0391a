package net.fenrelix.luckycalendar.utils;

import java.util.Random;

public class RandomUtils {
    static final Random RANDOM = new Random();

    /**
     * A number from min (inclusive) to max (exclusive).
     */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}

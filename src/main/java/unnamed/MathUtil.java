package unnamed;

import java.util.Random;

public final class MathUtil {

    private static Random random = new Random();
    private static long[] bitMask = new long[32];

    public static String toHex8(int val) {
        String result = Integer.toHexString(val).toUpperCase();
        return "00000000".substring(0, "00000000".length() - result.length()).concat(result);
    }

    static {
        long v = 1L;
        for (int i = 0; i < 32; i++) {
            // truncated to int, so the top bit is stored as a negative value
            bitMask[i] = (int) v;
            v <<= 1;
        }
    }

    public static int randomPercent() {
        int i = (random.nextInt() >>> 1) % 100;
        return i;
    }
}

/** Timer slots of (duration, elapsed) in milliseconds. */
public final class Timing {
    private static int[] duration = new int[2];
    private static int[] elapsed = new int[2];

    public static void start(int slot, int ms) {
        duration[slot] = ms;
        elapsed[slot] = 0;
    }

    /** True each time the slot's duration has run. */
    public static boolean advance(int slot, int dt) {
        elapsed[slot] += dt;
        if (elapsed[slot] < duration[slot]) return false;
        elapsed[slot] -= duration[slot];
        return true;
    }

    public static void reset() {
        for (int i = 0; i < elapsed.length; i++) elapsed[i] = 0;
    }
}

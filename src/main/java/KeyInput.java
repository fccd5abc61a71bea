/**
 * Key codes to bits. The *Chars arrays hold key codes as chars ((char) keyCode). Bits: up 0x1,
 * down 0x2, left 0x4, right 0x8, any other key 0x10, back 0x800000, select 0x1000000.
 */
public final class KeyInput {
    public static char[] leftChars = {}, rightChars = {}, upChars = {}, downChars = {};
    public static char[] fireChars = {}, softLeftChars = {}, softRightChars = {};
    /** Bits of the keys held down */
    public static int keyState;
    /** Bits of the keys pressed since the last tick */
    public static int heldKeys;
    /** Start countdown, in ticks of 500 ms */
    public static int keyDelay;
    /** Soft-key labels shown: left 1 Select, 4 Change, 8 Continue, 64 Buy; right 2 Back, 16 Exit, 32 Menu */
    public static int softKeys;

    public static void keyPressed(int keyCode) {
        int bits = bits((char) keyCode);
        keyState |= bits;
        heldKeys |= bits;
    }

    public static void keyReleased(int keyCode) {
        keyState &= ~bits((char) keyCode);
    }

    public static boolean isPressed(int mask) {
        return (heldKeys & mask) != 0;
    }

    public static void reset() {
        keyState = 0;
        heldKeys = 0;
    }

    public static void setSoftKeys(int flags) {
        softKeys = flags;
    }

    private static int bits(char c) {
        if (has(softLeftChars, c) || has(fireChars, c)) return 0x1000000;
        if (has(softRightChars, c)) return 0x800000;
        if (has(upChars, c)) return 0x1;
        if (has(downChars, c)) return 0x2;
        if (has(leftChars, c)) return 0x4;
        if (has(rightChars, c)) return 0x8;
        return 0x10;
    }

    private static boolean has(char[] chars, char c) {
        for (int i = 0; i < chars.length; i++) if (chars[i] == c) return true;
        return false;
    }
}

import javax.microedition.lcdui.Font;

/** The font and colour MenuRenderer draws with. */
public final class TextMetrics {
    public static Font font;
    public static int colour;

    public static void setFont(Font f, int c) {
        font = f;
        colour = c;
    }

    public static int lineHeight() {
        return font.getHeight();
    }
}

/*
 * Loads the splash image, and build takes the header band height and the content and menu tops
 * from it. build must follow load and need TextMetrics' font, since it reads both.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Positions below the header band. */
public final class Layout {
    public static Sprite headerSprite;
    public static Image splashImage;
    public static int headerHeight;
    public static int contentTop;
    public static int menuTop;

    public static void load() {
        try {
            splashImage = Image.createImage("/splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void build() {
        headerHeight = splashImage.getHeight();
        contentTop = headerHeight + TextMetrics.lineHeight();
        // menuTop is halfway down the space below the header.
        menuTop = headerHeight + (DisplayCanvas.height - headerHeight >> 1);
    }
}

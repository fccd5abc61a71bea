import javax.microedition.lcdui.Graphics;

public final class Backdrop {
    public static void paintBackground(Graphics g) {
        g.setColor(0x101020);
        g.fillRect(0, 0, DisplayCanvas.width, DisplayCanvas.height);
    }

    /** The header band with the header image centred on it, once they are loaded. */
    public static void paintOverlay(Graphics g) {
        if (Layout.splashImage != null) g.drawImage(Layout.splashImage, DisplayCanvas.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        if (Layout.headerSprite != null) {
            Layout.headerSprite.draw(g, (DisplayCanvas.width - Layout.headerSprite.getWidth()) / 2,
                (Layout.headerHeight - Layout.headerSprite.getHeight()) / 2);
        }
    }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A region of an image, drawn by its top-left corner. */
public final class Sprite {
    private final Image image;
    private final int x;
    private final int width;
    private final int height;

    public Sprite(Image image) {
        this.image = image;
        x = 0;
        width = image.getWidth();
        height = image.getHeight();
    }

    /** The w x h region of src starting at x. */
    public Sprite(Sprite src, int x, int w, int h) {
        image = src.image;
        this.x = src.x + x;
        width = w;
        height = h;
    }

    public void draw(Graphics g, int px, int py) {
        g.drawRegion(image, x, 0, width, height, 0, px, py, Graphics.TOP | Graphics.LEFT);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}

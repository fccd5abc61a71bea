import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    /** An image built from the bytes TextLookup has cached for id. */
    public static Image load(int id) {
        byte[] b = TextLookup.bytes(id);
        return Image.createImage(b, 0, b.length);
    }
}

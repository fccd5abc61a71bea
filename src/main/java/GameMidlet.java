/*
 * Creates the canvas and its game thread once; later startApp calls find the canvas set and
 * return, and destroyApp stops the loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    protected void startApp() {
        if (DisplayCanvas.canvas != null) return;
        DisplayCanvas c = new DisplayCanvas(this);
        Display.getDisplay(this).setCurrent(c);
        DisplayCanvas.running = true;
        new Thread(c).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        DisplayCanvas.running = false;
    }
}

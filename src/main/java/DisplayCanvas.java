/*
 * Runs the game on a full-screen canvas. GameMidlet starts a thread on run(), which calls tick
 * about every 30 ms with the elapsed milliseconds. tick updates ScreenController, draws into an
 * off-screen image, and asks for a repaint, and paint copies that image to the screen. tick and
 * the key handlers are synchronized on the canvas, so a key event never lands halfway through a
 * frame. initialize reads manifest properties and the settings record. finishInit must follow
 * setSize because the buffer takes its size from width and height. readRecord and writeRecord keep
 * one record per store, and ScoreBoard uses them too.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** The full-screen game canvas and its loop. */
public final class DisplayCanvas extends Canvas implements Runnable {
    public static DisplayCanvas canvas;
    static MIDlet midlet;
    static boolean running;
    public static int width;
    public static int height;
    public static boolean soundUnsupported;
    public static boolean vibrationUnsupported;
    /** Clear the buffer before the next frame */
    public static boolean fullRepaint = true;
    public static String overlayText;
    public static String statusText;
    /** Link handed to platformRequest when the game ends */
    public static String pendingLink;
    /** The loader thread while it runs */
    public static Thread[] pendingLoads = new Thread[1];

    //--- From the app properties of the jar manifest
    /** 0 full, 1 trial, 2 trial with a buy link */
    public static int trialMode;
    /** Plays left, persisted; negative = no limit */
    public static int trialPlays;
    /** ms, 0 = none */
    public static int trialTimeLimit;
    public static int trialElapsed;
    public static String trialLink;
    public static String trialMenuLabel;
    /** "0" no more-games item, "1" text, "2" link */
    public static String linkMode = "0";
    public static String extraLink;

    private static Image buffer;

    public DisplayCanvas(MIDlet m) {
        midlet = m;
        canvas = this;
        setFullScreenMode(true);
    }

    public static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Reads the app properties and the saved settings, and what the device supports. */
    public static void initialize() {
        // A missing property means trial: only the jar's manifest sets the mode.
        trialMode = property("Trial-Mode", 1);
        trialPlays = property("Trial-Plays", 0);
        trialTimeLimit = property("Trial-Time-Limit", 0);
        trialLink = midlet.getAppProperty("Trial-Link");
        extraLink = midlet.getAppProperty("Extra-Link");
        String links = midlet.getAppProperty("Link-Mode");
        if (links != null) linkMode = links.trim();
        try {
            // Saved plays left override the manifest's Trial-Plays. readRecord opens without
            // creating, so on a first run it throws and the manifest defaults stay.
            DataInputStream in = readRecord("settings");
            AudioManager.musicEnabled = in.readBoolean();
            AudioManager.vibrationEnabled = in.readBoolean();
            trialPlays = in.readInt();
        } catch (Exception e) {
            // nothing saved yet
        }
        try {
            // Opening and closing a player on a bundled resource probes MIDI support; any
            // exception marks sound as unsupported.
            Manager.createPlayer(DisplayCanvas.class.getResourceAsStream("/res/184549683"), "audio/midi").close();
        } catch (Exception e) {
            soundUnsupported = true;
        }
        // vibrate(0) starts no vibration; it returns false when the device has no vibrator.
        vibrationUnsupported = !Display.getDisplay(midlet).vibrate(0);
    }

    public static void finishInit() {
        // Until this runs, tick skips drawing and paint draws nothing.
        buffer = Image.createImage(width, height);
    }

    /** Music, vibration and the trial plays left. */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(AudioManager.musicEnabled);
            out.writeBoolean(AudioManager.vibrationEnabled);
            out.writeInt(trialPlays);
            writeRecord("settings", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startLoader(int slot) {
        // The loader thread clears pendingLoads[0] when loadResources returns.
        pendingLoads[slot] = new Thread() {
            public void run() {
                ScreenController.loadResources();
                pendingLoads[0] = null;
            }
        };
        pendingLoads[slot].start();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // dt is the wall time since the previous tick, so it includes the 30 ms sleep plus the
            // frame's own work; a 12 ms frame gives a dt near 42.
            tick((int) (now - last));
            last = now;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the loop as if the game had stopped.
                running = false;
            }
        }
    }

    /** One frame: update, render into the buffer, clear this tick's key presses; state 39 ends the game. */
    synchronized void tick(int dt) {
        ScreenController.update(dt);
        if (buffer != null) {
            Graphics g = buffer.getGraphics();
            // The clear happens once per request; the flag is reset so later frames draw over the
            // previous image.
            if (fullRepaint) {
                fullRepaint = false;
                g.setColor(0);
                g.fillRect(0, 0, width, height);
            }
            ScreenController.render(g);
            g.setColor(0xFFFFFF);
            if (overlayText != null) g.drawString(overlayText, width / 2, height / 4, Graphics.TOP | Graphics.HCENTER);
            // The status line only shows in states below 21.
            if (statusText != null && ScreenController.state < 21) g.drawString(statusText, width / 2, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Pressed bits last exactly one tick: they are cleared after update and render have seen
        // them, while keyState keeps the keys still held.
        KeyInput.heldKeys = 0;
        repaint();
        // State 39 ends the loop, opens pendingLink if one is set, then destroys the MIDlet.
        if (ScreenController.state == 39) {
            running = false;
            try {
                if (pendingLink != null) midlet.platformRequest(pendingLink);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            midlet.notifyDestroyed();
        }
    }

    protected void paint(Graphics g) {
        if (buffer != null) g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected synchronized void keyPressed(int keyCode) {
        KeyInput.keyPressed(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        KeyInput.keyReleased(keyCode);
    }

    static DataInputStream readRecord(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            // Record id 1 is the first record ever added. The finally block closes the store even
            // when the record is missing and getRecord throws.
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        } finally {
            rs.closeRecordStore();
        }
    }

    static void writeRecord(String name, byte[] b) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // A new store gets its first record; after that record 1 is overwritten, so each store
        // keeps a single record.
        if (rs.getNumRecords() == 0) rs.addRecord(b, 0, b.length);
        else rs.setRecord(1, b, 0, b.length);
        rs.closeRecordStore();
    }

    private static int property(String name, int missing) {
        String v = midlet.getAppProperty(name);
        // A value that is not a number throws NumberFormatException out of initialize.
        return v == null ? missing : Integer.parseInt(v.trim());
    }
}

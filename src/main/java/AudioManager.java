/*
 * Plays one MIDI player at a time from the /res/ resources and vibrates the display. The music and
 * vibration flags are loaded from and saved to the settings record by DisplayCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class AudioManager {
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = true;
    private static Player player;

    /** Plays a MIDI resource when music is on; the menu music loops. Media errors leave the game silent. */
    public static void play(int id) {
        if (!musicEnabled) return;
        // Only one Player is held at a time, so the previous one is closed before the field is
        // replaced.
        stop();
        try {
            player = Manager.createPlayer(AudioManager.class.getResourceAsStream("/res/" + id), "audio/midi");
            if (id == 184549683) player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stop() {
        if (player == null) return;
        try {
            player.stop();
        } catch (Exception e) {
            // already stopped
        }
        // close still runs if stop threw, so the player is released and the field cleared either
        // way.
        player.close();
        player = null;
    }

    public static void vibrate(int ms) {
        if (vibrationEnabled) Display.getDisplay(DisplayCanvas.midlet).vibrate(ms);
    }
}

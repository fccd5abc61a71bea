import static org.junit.Assert.assertEquals;

import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless device, then drives its loop tick by tick. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Starts the MIDlet and stops its loop thread once the boot has read the app properties, then
     * sets them as the test's own: full game, more games as a link.
     */
    static void boot() throws Exception {
        Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
        for (int i = 0; ScreenController.state < 5; i++) {
            if (i > 500) throw new AssertionError("no boot, state " + ScreenController.state);
            Thread.sleep(10);
        }
        DisplayCanvas.running = false;
        Thread.sleep(200);
        DisplayCanvas.trialMode = 0;
        DisplayCanvas.linkMode = "2";
        DisplayCanvas.extraLink = "http://localhost/games";
    }

    static void toMainMenu() throws Exception {
        boot();
        runUntil(22);
    }

    /** Answers the sound prompt with "yes", skips the logo and runs until the state (the main menu at last). */
    static void runUntil(int state) throws Exception {
        for (int i = 0; ScreenController.state != state; i++) {
            if (i > 500) throw new AssertionError("not in " + state + ", state " + ScreenController.state);
            if (ScreenController.state == 33) {
                press(DOWN);
                press(SOFT_LEFT);
            } else if (ScreenController.state == 9) {
                press(SELECT);
            } else {
                tick();
            }
            if (DisplayCanvas.pendingLoads[0] != null) Thread.sleep(20);
        }
    }

    static void tick() {
        DisplayCanvas.canvas.tick(40);
    }

    /** One key press over one tick. */
    static void press(int keyCode) {
        DisplayCanvas.canvas.keyPressed(keyCode);
        tick();
        DisplayCanvas.canvas.keyReleased(keyCode);
    }

    /** Ticks until the state is reached (transitions take a few). */
    static void runTo(int state) {
        for (int i = 0; i < 50 && ScreenController.state != state; i++) tick();
        assertEquals(state, ScreenController.state);
    }

    /** The labels of the menu shown, read by walking its selection round once. */
    static java.util.Vector labels() {
        java.util.Vector v = new java.util.Vector();
        while (!v.contains(MenuRenderer.selectedLabel())) {
            v.addElement(MenuRenderer.selectedLabel());
            press(DOWN);
        }
        return v;
    }

    /** Moves the menu selection to the item with this label, then presses the left soft key. */
    static void choose(String label) {
        for (int i = 0; i < 12 && !label.equals(MenuRenderer.selectedLabel()); i++) press(DOWN);
        assertEquals(label, MenuRenderer.selectedLabel());
        press(SOFT_LEFT);
    }
}

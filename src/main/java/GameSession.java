/*
 * Holds the screen transitions and one lights-out round. begin arms a transition that
 * paintTransition draws over 300 ms. start builds the board for MenuRenderer.currentLevel with its
 * move and time budgets, and update, called each tick, returns a state number for the caller to
 * switch to, or 0. paint draws the board, counters and start countdown. All state is static, so
 * only one round exists at a time.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Screen transitions and the game: a lights-out board. */
public final class GameSession {
    /** 0 easy, 1 medium, 2 hard, 3 quick play */
    public static int mode;
    /** A transition is showing */
    public static boolean active;
    public static int elapsed;
    /** State entered when the transition has run */
    public static int nextState;
    public static String message;
    public static String messageTitle;
    public static String messageExtra;

    private static int kind;
    private static int level;
    private static int side;
    private static int cursor;
    private static int movesLeft;
    private static int timeLeft;
    private static boolean[] lights;
    /** State returned by the next update: 57 (level message) or 35 (no trial plays left) */
    private static int pending;

    public static void begin(int transition, int target) {
        kind = transition;
        active = true;
        elapsed = 0;
        nextState = target;
    }

    /** Kind 11 wipes across, kind 12 down; active ends after 300 ms. */
    public static void paintTransition(Graphics g) {
        int p = Math.min(elapsed, 300);
        g.setColor(0x101020);
        if (kind == 11) g.fillRect(0, 0, DisplayCanvas.width * p / 300, DisplayCanvas.height);
        else g.fillRect(0, 0, DisplayCanvas.width, DisplayCanvas.height * p / 300);
        if (elapsed >= 300) active = false;
    }

    /** 100 starts level MenuRenderer.currentLevel, 101 resumes. */
    public static void start(int state) {
        MenuRenderer.reset(0);
        KeyInput.setSoftKeys(33);
        if (state == 101) return;
        level = MenuRenderer.currentLevel;
        // The board side grows by one every 30 levels: levels 0 to 29 are 4x4, 30 to 59 are 5x5,
        // and 60 to 89 are 6x6.
        side = 4 + level / 30;
        // Presses cycle from 3 to 12 within each block of 30. Level 44 gives 44 % 30 = 14, 14 / 3
        // = 4, so 7 presses; level 29 gives 3 + 9 = 12.
        int presses = 3 + level % 30 / 3;
        // Scrambled from the solved board by distinct presses, so it can always be solved
        lights = new boolean[side * side];
        boolean[] pressed = new boolean[side * side];
        // Seeding with the level gives the same board for a level every time it is played.
        Random random = new Random(level);
        // n only advances on a cell not yet pressed, so presses must not exceed side * side; the
        // most is 12 on a 16-cell board.
        for (int n = 0; n < presses;) {
            int c = random.nextInt(side * side);
            if (!pressed[c]) {
                pressed[c] = true;
                press(c);
                n++;
            }
        }
        cursor = 0;
        // With 7 presses the player gets 14 moves and 20000 + 35000 = 55000 ms.
        movesLeft = 2 * presses;
        timeLeft = 20000 + 5000 * presses;
        KeyInput.keyDelay = 3;
        messageTitle = text(UiStrings.levelTitle, level + 1);
        message = text(UiStrings.movesText, movesLeft);
        messageExtra = text(UiStrings.timeText, timeLeft / 1000);
        // The next update returns pending first, so the caller shows the level message before play
        // begins. In a trial with a limit, zero plays left turns it into 35; otherwise one play is
        // used and saved at once.
        pending = 57;
        if (DisplayCanvas.trialMode != 0 && DisplayCanvas.trialPlays >= 0) {
            if (DisplayCanvas.trialPlays == 0) pending = 35;
            else {
                DisplayCanvas.trialPlays--;
                DisplayCanvas.saveSettings();
            }
        }
    }

    /** The next state, or 0 to stay. */
    public static int update(int dt) {
        if (pending != 0) {
            int next = pending;
            pending = 0;
            return next;
        }
        // Back leaves the round even during the countdown.
        if (KeyInput.isPressed(0x800000)) return 32;
        // While the countdown runs, no time passes and cursor and presses are ignored.
        if (KeyInput.keyDelay > 0) return 0;
        timeLeft -= dt;
        // The column guards keep left and right moves on the same row, and the index guards keep
        // up and down moves on the board.
        int col = cursor % side;
        if (KeyInput.isPressed(0x1) && cursor >= side) cursor -= side;
        if (KeyInput.isPressed(0x2) && cursor < side * (side - 1)) cursor += side;
        if (KeyInput.isPressed(0x4) && col > 0) cursor--;
        if (KeyInput.isPressed(0x8) && col < side - 1) cursor++;
        if (KeyInput.isPressed(0x1000000)) {
            press(cursor);
            movesLeft--;
        }
        if (solved()) {
            // Time left counts in whole seconds and never below zero: 12500 ms and 3 moves left
            // give 12 * 10 + 300 + 100 = 520.
            int score = Math.max(timeLeft, 0) / 1000 * 10 + 100 * movesLeft + 100;
            if (score > ScoreBoard.levels[level].score) {
                ScoreBoard.levels[level].score = score;
                ScoreBoard.save();
            }
            // Solving the last level of a block of 30 returns 51; any other level returns 52.
            return level % 30 == 29 ? 51 : 52;
        }
        // The board is checked for solved first, so solving it with the last move still counts as
        // a win. Running out of moves is checked before running out of time.
        if (movesLeft == 0) return mode == 3 ? 53 : 56;
        if (timeLeft <= 0) return mode == 3 ? 54 : 55;
        return 0;
    }

    public static void paint(Graphics g) {
        Backdrop.paintBackground(g);
        int w = DisplayCanvas.width, h = DisplayCanvas.height;
        // The cell size fits the smaller of width less 16 and height less 60; a 240x320 screen
        // with side 5 gives 224 / 5 = 44.
        int cell = Math.min(w - 16, h - 60) / side;
        int x0 = (w - cell * side) / 2, y0 = (h - cell * side) / 2;
        for (int i = 0; i < lights.length; i++) {
            g.setColor(lights[i] ? 0xF2B700 : 0x303050);
            g.fillRect(x0 + i % side * cell + 1, y0 + i / side * cell + 1, cell - 2, cell - 2);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(x0 + cursor % side * cell, y0 + cursor / side * cell, cell - 1, cell - 1);
        g.setFont(TextMetrics.font);
        g.setColor(TextMetrics.colour);
        g.drawString(text(UiStrings.movesText, movesLeft), 4, 2, Graphics.TOP | Graphics.LEFT);
        // Seconds round up, so 1 ms left still shows 1 and 0 appears only when time has run out.
        g.drawString(text(UiStrings.timeText, (Math.max(timeLeft, 0) + 999) / 1000), w - 4, 2, Graphics.TOP | Graphics.RIGHT);
        if (KeyInput.keyDelay > 0) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.setColor(0xFFFFFF);
            g.drawString(String.valueOf(KeyInput.keyDelay), w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    /** Flips a cell and its four neighbours. */
    private static void press(int c) {
        int col = c % side;
        lights[c] = !lights[c];
        // Each neighbour is flipped only if it exists, so edge and corner cells flip fewer cells;
        // the column checks stop a flip wrapping to the next row.
        if (c >= side) lights[c - side] = !lights[c - side];
        if (c < side * (side - 1)) lights[c + side] = !lights[c + side];
        if (col > 0) lights[c - 1] = !lights[c - 1];
        if (col < side - 1) lights[c + 1] = !lights[c + 1];
    }

    private static boolean solved() {
        for (int i = 0; i < lights.length; i++) if (lights[i]) return false;
        return true;
    }

    private static String text(String pattern, int value) {
        return StringUtils.format(pattern, new String[] { String.valueOf(value) });
    }
}

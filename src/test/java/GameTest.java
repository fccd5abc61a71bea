/*
 * Drives play from the main menu through the mode menu, the level grid, the level message and the
 * game, and checks scores, tips, restarts and time-outs. Helpers rebuild each level's scramble
 * with the same seeded Random. They undo it by moving a local copy of the cursor and pressing the
 * scrambled cells again, either through the whole loop via Phone or by calling GameSession.update
 * directly. Every test must end back at state 22, because the next one asserts it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
    }

    @Before
    public void atMainMenu() {
        assertEquals(22, ScreenController.state);
        // Clearing in memory and saving empties the stored scores too, so ScoreBoard.load in a
        // test sees only that test's saves.
        ScoreBoard.reset();
        ScoreBoard.save();
    }

    /** The cells the scramble of level L pressed, with the seeded Random that GameSession.start uses. */
    static int[] scramble(int level) {
        // Level 0 gives a 4-wide grid and 3 presses. Level 29 gives 4 wide and 3 + 29 / 3 = 12
        // presses. Level 89 gives 6 wide and 12 presses.
        int side = 4 + level / 30, presses = 3 + level % 30 / 3;
        boolean[] pressed = new boolean[side * side];
        int[] cells = new int[presses];
        Random random = new Random(level);
        // n advances only on a cell not drawn before, so the cells are distinct; a repeated draw
        // uses up a Random call but adds no press.
        for (int n = 0; n < presses;) {
            int c = random.nextInt(side * side);
            if (!pressed[c]) {
                pressed[c] = true;
                cells[n++] = c;
            }
        }
        return cells;
    }

    /** Presses the scramble's cells from the cursor at 0; through the loop, or straight into GameSession. */
    static int solve(int level, boolean loop) {
        int side = 4 + level / 30, cursor = 0, result = 0;
        int[] cells = scramble(level);
        for (int i = 0; i < cells.length; i++) {
            while (cursor != cells[i]) {
                // Rows are matched before columns. From cursor 0 on a 4-wide grid to cell 6, row 1
                // lies below row 0, so DOWN moves to 4 and then RIGHT twice reaches 6.
                int key = cells[i] / side < cursor / side ? Phone.UP : cells[i] / side > cursor / side ? Phone.DOWN
                    : cells[i] < cursor ? Phone.LEFT : Phone.RIGHT;
                result = key(key, loop);
                cursor += key == Phone.UP ? -side : key == Phone.DOWN ? side : key == Phone.LEFT ? -1 : 1;
            }
            result = key(Phone.SELECT, loop);
        }
        // Through the loop the result is the controller state; called directly it is the value of
        // the last update.
        return loop ? ScreenController.state : result;
    }

    static int key(int code, boolean loop) {
        if (loop) {
            Phone.press(code);
            return 0;
        }
        // Called directly, one 1 ms update sees the key, then reset makes the next call a fresh
        // press.
        KeyInput.keyPressed(code);
        int next = GameSession.update(1);
        KeyInput.reset();
        return next;
    }

    /** From the main menu into the level grid of a mode (0..2), past its tip. */
    static void toGrid(String modeLabel) {
        Phone.choose(UiStrings.newGame);
        Phone.runTo(42);
        pickMode(modeLabel);
    }

    /** From the mode menu into the level grid, past the mode's tip if it shows. */
    static void pickMode(String modeLabel) {
        Phone.choose(modeLabel);
        Phone.tick();
        // State 59 is the mode's tip, which appears only while it has not been seen.
        if (ScreenController.state == 59) Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
    }

    /** Starts the selected level and plays past its message and countdown. */
    static void play() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(57);
        // The message title is levelTitle with the 1-based level number filled in.
        assertEquals(StringUtils.format(UiStrings.levelTitle, new String[] { String.valueOf(MenuRenderer.currentLevel + 1) }),
            GameSession.messageTitle);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(101, ScreenController.state);
        while (KeyInput.keyDelay > 0) Phone.tick();
    }

    @Test
    public void modeMenuShowsTheInstructions() {
        Phone.choose(UiStrings.newGame);
        Phone.runTo(42);
        Phone.choose(UiStrings.instructions);
        Phone.runTo(47);
        assertEquals(7, MenuRenderer.displayMode);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(42);
        assertEquals(UiStrings.instructions, MenuRenderer.selectedLabel());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void aModeShowsItsTipOnceThenTheGridAtTheBestLevel() {
        // One scored level at the start of medium makes level 31 the one the grid opens at.
        ScoreBoard.levels[30].score = 100;
        ScoreBoard.tipShown[2] = false;
        Phone.choose(UiStrings.newGame);
        Phone.runTo(42);
        Phone.choose(UiStrings.levelMedium);
        Phone.runTo(59);
        // Clearing the flag in memory and then reloading shows the tip was saved as shown.
        ScoreBoard.tipShown[2] = false;
        ScoreBoard.load();
        assertTrue(ScoreBoard.tipShown[2]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        assertEquals(31, MenuRenderer.currentLevel);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        // This time toGrid meets no tip and goes straight to the grid.
        toGrid(UiStrings.levelMedium);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void aSolvedLevelIsScoredAndTheGridMovesOn() {
        toGrid(UiStrings.levelEasy);
        assertEquals(0, MenuRenderer.currentLevel);
        play();
        assertEquals(52, solve(0, true));
        // 3 presses: 3 moves left, 34 of 35 s left
        assertEquals(100 + 3 * 100 + 34 * 10, ScoreBoard.levels[0].score);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        assertEquals(1, MenuRenderer.currentLevel);
        // Zeroing the score and then reloading shows that 740 was saved.
        ScoreBoard.levels[0].score = 0;
        ScoreBoard.load();
        assertEquals(740, ScoreBoard.levels[0].score);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void theLastLevelOfAModeShowsTheFinalTipOnce() {
        // With levels 60 to 88 scored, hard opens at its last level, 89, and solving it ends in
        // state 51 instead of 52.
        for (int i = 60; i < 89; i++) ScoreBoard.levels[i].score = 100;
        ScoreBoard.tipShown[5] = false;
        toGrid(UiStrings.levelHard);
        assertEquals(89, MenuRenderer.currentLevel);
        play();
        assertEquals(51, solve(89, true));
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(59);
        assertTrue(ScoreBoard.tipShown[5]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        // Replaying the last level shows no tip the second time and returns to the grid.
        Phone.press(Phone.SOFT_LEFT);
        play();
        solve(89, true);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void outOfMovesAsksToRestartAndOutOfTimeFails() {
        toGrid(UiStrings.levelEasy);
        play();
        // Six selects on the first cell use up level 0's moves and bring the restart prompt, state
        // 33, with yes selected.
        for (int i = 0; i < 6; i++) Phone.press(Phone.SELECT);
        assertEquals(33, ScreenController.state);
        assertEquals(UiStrings.yes, MenuRenderer.selectedLabel());
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(57);
        Phone.press(Phone.SOFT_LEFT);
        while (KeyInput.keyDelay > 0) Phone.tick();
        // One tick of 40 s outlasts the level's time and ends it in state 55.
        DisplayCanvas.canvas.tick(40000);
        assertEquals(55, ScreenController.state);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        Phone.press(Phone.SOFT_LEFT);
        play();
        for (int i = 0; i < 6; i++) Phone.press(Phone.SELECT);
        // Answering no to the restart prompt leaves for the main menu.
        Phone.choose(UiStrings.no);
        Phone.runTo(22);
    }

    @Test
    public void pauseMenuResumesHelpsAndQuits() {
        toGrid(UiStrings.levelEasy);
        play();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(32, ScreenController.state);
        Phone.choose(UiStrings.options);
        // The pause menu's options leave out reset scores, which the main menu's options show.
        assertFalse(Phone.labels().contains(UiStrings.resetScores));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(32);
        Phone.choose(UiStrings.resume);
        assertEquals(101, ScreenController.state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(UiStrings.mainMenu);
        // Leaving for the main menu asks first, and no goes back to the pause menu.
        Phone.runTo(33);
        Phone.choose(UiStrings.no);
        Phone.runTo(32);
        Phone.choose(UiStrings.mainMenu);
        Phone.choose(UiStrings.yes);
        Phone.runTo(22);
    }

    @Test
    public void quickPlayStartsOnlyAScoredLevelAndEndsInGameOverOrTimeUp() {
        // Quick play opens the grid at the highest scored level.
        ScoreBoard.levels[4].score = 100;
        Phone.choose(UiStrings.quickPlay);
        Phone.runTo(48);
        assertEquals(4, MenuRenderer.currentLevel);
        // Level 5 has no score, so the left soft key stays in the grid; LEFT goes back to level 4
        // to play it.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(48, ScreenController.state);
        Phone.press(Phone.LEFT);
        play();
        // Eight selects end quick play in state 53, and running out of time ends it in state 54.
        for (int i = 0; i < 8; i++) Phone.press(Phone.SELECT);
        assertEquals(53, ScreenController.state);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        play();
        DisplayCanvas.canvas.tick(40000);
        assertEquals(54, ScreenController.state);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(48);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void everyLevelIsSolvedByUndoingItsScramble() {
        for (int level = 0; level < 90; level++) {
            MenuRenderer.currentLevel = level;
            // update(0) first returns 57, and keyDelay is cleared so the first key counts. Each
            // mode's last level, where level % 30 == 29, ends in 51.
            GameSession.start(100);
            assertEquals(57, GameSession.update(0));
            KeyInput.keyDelay = 0;
            assertEquals(level % 30 == 29 ? 51 : 52, solve(level, false));
        }
        // State 60 leads back to the main menu for the next test.
        ScreenController.changeState(60);
        Phone.runTo(22);
    }

    @Test
    public void bestLevelIsTheFirstUnscoredOrTheHighestScoredInQuickPlay() {
        // Modes 0 to 2 give the first unscored level counted within the mode: 2 for medium with 30
        // and 31 scored, or the last, 29, when all of easy is scored. Mode 3 gives the highest
        // scored level overall, or 0 when none is scored.
        assertEquals(0, ScoreBoard.bestLevel(3));
        ScoreBoard.levels[30].score = 1;
        ScoreBoard.levels[31].score = 1;
        ScoreBoard.levels[70].score = 1;
        assertEquals(2, ScoreBoard.bestLevel(1));
        assertEquals(70, ScoreBoard.bestLevel(3));
        for (int i = 0; i < 30; i++) ScoreBoard.levels[i].score = 1;
        assertEquals(29, ScoreBoard.bestLevel(0));
    }
}

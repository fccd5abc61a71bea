/*
 * Boots with the trial properties and three plays and checks the boot overlay. The tests then run
 * in name order, because each level started spends a play that later tests inherit. They cover the
 * trial info item, the trial screen before a new game, the play counter and its storage, the time
 * limit, running out of plays, and the buy link.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The trial as the manifest ships it: mode 2 with a buy link, plays and a time limit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.boot();
        properties();
        // runUntil(14) stops where the overlay shows resource 570360344's text, and the boot then
        // goes on to the main menu.
        DisplayCanvas.trialPlays = 3;
        Phone.runUntil(14);
        assertEquals(TextLookup.get(570360344), DisplayCanvas.overlayText);
        Phone.runUntil(22);
    }

    /** What the manifest would hand in; the plays come from the record store. */
    static void properties() {
        DisplayCanvas.trialMode = 2;
        DisplayCanvas.trialTimeLimit = 5000;
        DisplayCanvas.trialLink = "http://localhost/buy";
    }

    static void newGame() {
        Phone.choose(UiStrings.newGame);
        assertEquals(34, ScreenController.state);
        // State 34 is the trial screen shown before the mode menu, with soft keys 8 | 16.
        assertEquals(8 | 16, KeyInput.softKeys);
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(42);
    }

    /** From the mode menu into a level of easy, past the tip, the message and the countdown. */
    static void playEasy() {
        GameTest.pickMode(UiStrings.levelEasy);
        GameTest.play();
    }

    @Test
    public void a_trialItemShowsTheInfoInModeOne() {
        DisplayCanvas.trialMode = 1;
        Phone.choose(DisplayCanvas.trialMenuLabel);
        assertEquals(63, ScreenController.state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        DisplayCanvas.trialMode = 2;
    }

    @Test
    public void b_newGameShowsTheTrialFirstAndBackLandsOnNewGame() {
        newGame();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        assertEquals(UiStrings.newGame, MenuRenderer.selectedLabel());
    }

    @Test
    public void c_aLevelUsesAPlayThatARestartKeeps() {
        newGame();
        playEasy();
        // Starting a level spends one play, from 3 to 2, and initialize reads the same count back.
        // properties() then puts back the test's own values.
        assertEquals(2, DisplayCanvas.trialPlays);
        DisplayCanvas.initialize();
        assertEquals(2, DisplayCanvas.trialPlays);
        properties();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(UiStrings.mainMenu);
        Phone.choose(UiStrings.yes);
        // In the trial, quitting to the main menu goes through state 36 first.
        assertEquals(36, ScreenController.state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void d_theTimeLimitEndsTheGame() {
        newGame();
        playEasy();
        // One 5000 ms tick reaches trialTimeLimit and ends the game in state 36 with soft keys 64
        // | 32.
        DisplayCanvas.canvas.tick(5000);
        assertEquals(36, ScreenController.state);
        assertEquals(64 | 32, KeyInput.softKeys);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void e_withNoPlaysLeftTheLevelEndsAndBuyHandsTheLinkOver() {
        DisplayCanvas.trialPlays = 0;
        newGame();
        Phone.choose(UiStrings.levelEasy);
        Phone.runTo(48);
        Phone.press(Phone.SOFT_LEFT);
        Phone.tick();
        // With no plays left, starting a level gives state 35, whose left soft key leads to state
        // 38.
        assertEquals(35, ScreenController.state);
        assertEquals(64 | 16, KeyInput.softKeys);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(38, ScreenController.state);
        // The link would end the MIDlet on the next tick; the test's own call goes back instead
        ScreenController.changeState(60);
        Phone.runTo(22);
    }

    @Test
    public void f_trialItemHandsTheBuyLinkOverOnExit() {
        Phone.choose(DisplayCanvas.trialMenuLabel);
        Phone.tick();
        // In mode 2 the trial item hands over trialLink and ends in state 39.
        assertEquals(39, ScreenController.state);
        assertEquals("http://localhost/buy", DisplayCanvas.pendingLink);
    }
}

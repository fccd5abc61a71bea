/*
 * Starts each test at the main menu, state 22, and walks one branch: option toggles and their
 * saving, the reset-scores prompt, help topics, about and more-games text, the exit prompt, and
 * linkMode's effect on the menu. Each test must end back at 22.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
    }

    @Before
    public void atMainMenu() {
        assertEquals(22, ScreenController.state);
    }

    @Test
    public void optionsToggleMusicAndVibrationAndSaveTheSettings() throws Exception {
        // Clears the unsupported flag before the options menu is opened.
        DisplayCanvas.vibrationUnsupported = false;
        Phone.choose(UiStrings.options);
        Phone.runTo(27);
        // An item's label is its name plus its current value; choosing it flips the setting and
        // keeps it selected under the new value.
        Phone.choose(UiStrings.music + " " + UiStrings.on);
        assertFalse(AudioManager.musicEnabled);
        assertEquals(UiStrings.music + " " + UiStrings.off, MenuRenderer.selectedLabel());
        assertTrue(Phone.labels().contains(UiStrings.resetScores));
        Phone.choose(UiStrings.vibration + " " + UiStrings.on);
        assertFalse(AudioManager.vibrationEnabled);
        assertEquals(UiStrings.vibration + " " + UiStrings.off, MenuRenderer.selectedLabel());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        assertEquals(UiStrings.options, MenuRenderer.selectedLabel());
        // Setting both flags in memory and calling initialize brings back the off values, which
        // shows the toggles were saved. trialMode then goes back to 0, as Phone.boot sets it.
        AudioManager.musicEnabled = AudioManager.vibrationEnabled = true;
        DisplayCanvas.initialize();
        DisplayCanvas.trialMode = 0;
        assertFalse(AudioManager.musicEnabled);
        assertFalse(AudioManager.vibrationEnabled);
    }

    @Test
    public void resetScoresAsksFirstAndClearsOnYes() {
        ScoreBoard.levels[3].score = 500;
        ScoreBoard.save();
        Phone.choose(UiStrings.options);
        Phone.runTo(27);
        Phone.choose(UiStrings.resetScores);
        Phone.runTo(33);
        // Pressing the left soft key straight away goes back without clearing, so this prompt does
        // not open on yes.
        Phone.press(Phone.SOFT_LEFT);
        Phone.runTo(27);
        assertEquals(UiStrings.resetScores, MenuRenderer.selectedLabel());
        assertEquals(500, ScoreBoard.levels[3].score);
        Phone.choose(UiStrings.resetScores);
        Phone.choose(UiStrings.yes);
        Phone.runTo(22);
        // Reloading from the store shows that the clear was saved.
        ScoreBoard.load();
        assertEquals(0, ScoreBoard.levels[3].score);
    }

    @Test
    public void helpTopicOpensItsTextAndBackReturnsToIt() {
        Phone.choose(UiStrings.help);
        Phone.runTo(28);
        Phone.choose(UiStrings.helpRules);
        Phone.runTo(58);
        // Topic text shows in display mode 2, and back lands on the same topic, then on help.
        assertEquals(2, MenuRenderer.displayMode);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(28);
        assertEquals(UiStrings.helpRules, MenuRenderer.selectedLabel());
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        assertEquals(UiStrings.help, MenuRenderer.selectedLabel());
    }

    @Test
    public void aboutAndMoreGamesTextReturnOnBack() {
        Phone.choose(UiStrings.about);
        Phone.runTo(29);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        // With linkMode "1", more games shows text in state 37, where the left soft key does
        // nothing; "2" is put back afterwards, as Phone.boot set it.
        DisplayCanvas.linkMode = "1";
        Phone.choose(UiStrings.moreGames);
        Phone.runTo(37);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(37, ScreenController.state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
        DisplayCanvas.linkMode = "2";
    }

    @Test
    public void exitPromptNoReturnsToTheSameItem() {
        Phone.choose(UiStrings.exit);
        Phone.runTo(33);
        Phone.choose(UiStrings.no);
        Phone.runTo(22);
        assertEquals(UiStrings.exit, MenuRenderer.selectedLabel());
        // The right soft key on the main menu also opens the exit prompt, and on the prompt it
        // goes back.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(33);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.runTo(22);
    }

    @Test
    public void moreGamesIsAbsentWithLinkModeZero() {
        DisplayCanvas.linkMode = "0";
        // State 21 rebuilds the main menu so that a changed linkMode takes effect: "0" drops more
        // games and "2" brings it back.
        ScreenController.changeState(21);
        Phone.runTo(22);
        assertFalse(Phone.labels().contains(UiStrings.moreGames));
        DisplayCanvas.linkMode = "2";
        ScreenController.changeState(21);
        Phone.runTo(22);
        assertTrue(Phone.labels().contains(UiStrings.moreGames));
    }
}

/*
 * Boots the MIDlet once to the main menu, then checks what the boot leaves set, the loading of the
 * main resource group, and how key codes map to keyState bits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.toMainMenu();
    }

    @Test
    public void bootsThroughTheSoundPromptToTheMainMenu() {
        // Phone.runUntil answered the sound prompt with yes, so music is on.
        assertEquals(22, ScreenController.state);
        assertTrue(AudioManager.musicEnabled);
        assertEquals(UiStrings.newGame, MenuRenderer.selectedLabel());
        assertEquals(3, KeyInput.softKeys);
    }

    @Test
    public void theMainGroupFillsTheLoadingBarAndEveryMemberLoads() {
        int[] ids = TextLookup.getIds(620954129);
        TextLookup.load(ids);
        assertEquals(26, TextLookup.progress);
        // The loading bar's fill after all 26 members is (1 + 26) * 100 / 27, exactly 100.
        assertEquals(100, (1 + TextLookup.progress) * 100 / 27);
        for (int i = 0; i < ids.length; i++) assertNotNull(TextLookup.bytes(ids[i]));
        assertNull(TextLookup.get(0));
    }

    @Test
    public void keyCodesSetTheirBits() {
        // Digit keys and directions share bits: '4' and LEFT both give 0x4, and SELECT and
        // SOFT_LEFT both give 0x1000000.
        int[][] codeBits = { { '4', 0x4 }, { Phone.LEFT, 0x4 }, { Phone.SELECT, 0x1000000 }, { Phone.SOFT_LEFT, 0x1000000 },
            { Phone.SOFT_RIGHT, 0x800000 }, { Phone.UP, 0x1 }, { '8', 0x2 }, { '6', 0x8 }, { '9', 0x10 } };
        for (int i = 0; i < codeBits.length; i++) {
            // Clears the state first, so keyState holds only this code's bit.
            KeyInput.reset();
            KeyInput.keyPressed(codeBits[i][0]);
            assertEquals(codeBits[i][1], KeyInput.keyState);
            assertTrue(KeyInput.isPressed(codeBits[i][1]));
            KeyInput.keyReleased(codeBits[i][0]);
            assertEquals(0, KeyInput.keyState);
        }
    }
}

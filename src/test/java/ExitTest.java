/*
 * Choosing exit and answering yes reaches state 39 with the loop flag cleared and no link handed
 * over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitYesEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        Phone.choose(UiStrings.exit);
        Phone.runTo(33);
        Phone.choose(UiStrings.yes);
        assertEquals(39, ScreenController.state);
        assertFalse(DisplayCanvas.running);
        assertNull(DisplayCanvas.pendingLink);
    }
}

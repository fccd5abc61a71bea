/*
 * With linkMode "2", as Phone.boot sets it, more games ends in state 39 with extraLink pending.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkTest {
    @Test
    public void moreGamesLinkIsHandedOverOnExit() throws Exception {
        Phone.toMainMenu();
        Phone.choose(UiStrings.moreGames);
        Phone.runTo(39);
        assertEquals("http://localhost/games", DisplayCanvas.pendingLink);
    }
}

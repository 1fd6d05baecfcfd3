/*
 * Checks that confirming exit from the main menu first shows a picture while the MIDlet is still
 * current, and that a second press then ends it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.CMIDlet;

/** Ends the app, so it has a JVM of its own. */
public class ExitTest {
    @Test
    public void exitYesShowsPictureThenEndsApp() throws Exception {
        choose(6);
        assertEquals(8, GameCanvas.sceneId);
        press(8192);
        assertTrue("the picture is up", GameCanvas.moreGameLoaded);
        assertSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        press(8192);
        // The end does not happen at once, so this polls for up to 3000 ms.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance, 3000);
    }
}

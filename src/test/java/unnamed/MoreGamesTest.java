package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import game.CMIDlet;

/** Ends the app, so it has a JVM of its own. */
public class MoreGamesTest {
    @Test
    public void moreGamesRequestsTheSiteThenEndsApp() throws Exception {
        // The headless emulator answers platformRequest with an info message naming the URL.
        Vector messages = new Vector();
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        choose(2);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance, 3000);
        waitFor(() -> messages.toString().contains(GameCanvas.websiteUrl), 3000);
    }
}

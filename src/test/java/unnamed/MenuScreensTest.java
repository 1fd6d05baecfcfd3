/*
 * Walks the screens before play through the real MIDlet, in test-name order. The Emulator helpers
 * start the app, choose menu items and press key masks, and the tests then read GameCanvas statics
 * such as sceneId, where 2 is the main menu. Each test ends in that menu so the next one can start
 * from there. Some tests call SaveStore and TextRenderer directly, and the save tests all use the
 * record store named by STORE.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.CMIDlet;

/** The screens before play, through the real MIDlet; each test ends back in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    /**
     * Record store name passed to SaveStore, and deleted before testing the no-save message.
     */
    private static final String STORE = "EVIL_HUNTER2_GAME";

    @Test
    public void a_splashAndBootLeadToMenuWithBlinkingIntro() throws Exception {
        start();
        // The game canvas exists only once all three integrity checks have passed.
        assertTrue(current() instanceof GameCanvas);
        assertTrue((Boolean)get("introPlaying"));
        // Pressing 128 stops the blinking intro, and the menu stays in scene 2.
        press(128);
        assertFalse((Boolean)get("introPlaying"));
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void b_menuWrapsBothWays() throws Exception {
        menu();
        // The cursor walks 0..6 and wraps both ways, by arrows and by 2/8.
        for(int i = 0; i < 7 && index() != 0; ++i) {
            press(1);
        }
        // Pressing 1 on item 0 wraps to the last item, 6, and 0x100000 then wraps forward to 0.
        press(1);
        assertEquals(6, index());
        press(0x100000);
        assertEquals(0, index());
        // 0x80000 moves back to 6 and 2 moves forward to 0 again.
        press(0x80000);
        press(2);
        assertEquals(0, index());
    }

    private static int index() throws Exception {
        return ((Number)get("choiceIndex")).intValue();
    }

    @Test
    public void c_continueWithoutSaveShowsMessageUntilKey() throws Exception {
        start();
        // Deleting the store means continue finds no save; the store may already be absent, so the
        // failure is ignored.
        try {
            RecordStore.deleteRecordStore(STORE);
        } catch(Exception e) {
            // nothing saved
        }
        choose(1);
        // The message shows over the menu without leaving scene 2, and a key press, here 4, hides
        // it.
        assertTrue(GameCanvas.noSaveShown);
        assertEquals(2, GameCanvas.sceneId);
        press(4);
        assertFalse(GameCanvas.noSaveShown);
    }

    @Test
    public void d_helpPagesAndReturns() throws Exception {
        choose(3);
        assertEquals(9, GameCanvas.sceneId);
        assertTrue(GameCanvas.textLines.length > 12);
        assertEquals(0, GameCanvas.textPage);
        // 8 and 0x400000 each turn one page forward and 0x200000 turns one back, so the help needs
        // at least three pages.
        press(8);
        press(0x400000);
        assertEquals(2, GameCanvas.textPage);
        press(0x200000);
        assertEquals(1, GameCanvas.textPage);
        press(8192);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void e_aboutAndBack() throws Exception {
        choose(5);
        assertEquals(10, GameCanvas.sceneId);
        assertNotNull(GameCanvas.textLines);
        press(8192);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void f_scoreTableIsSavedOnLeavingAndLoadedAfterRestart() throws Exception {
        choose(4);
        assertEquals(25, GameCanvas.sceneId);
        // Leaving with 4096 saves the table, so the values set here are what must come back from
        // the store.
        GameCanvas.highScores[0] = 500;
        GameCanvas.highScoreNames[0] = "ABC";
        press(4096);
        assertEquals(2, GameCanvas.sceneId);
        // A restart starts with an empty table and loads the store, as updateBoot does.
        GameCanvas.highScores = new int[6];
        GameCanvas.highScoreNames = new String[] {"", "", "", "", "", ""};
        // Loading version 1 must succeed and fill the empty arrays set just above.
        assertTrue(SaveStore.load(STORE, 1));
        assertEquals(500, GameCanvas.highScores[0]);
        assertEquals("ABC", GameCanvas.highScoreNames[0]);
    }

    @Test
    public void g_exitNoReturnsToMenu() throws Exception {
        choose(6);
        assertEquals(8, GameCanvas.sceneId);
        press(4096);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void h_soundSettingsSetTheFlag() throws Exception {
        start();
        // switchScene opens the sound settings directly, and the sleep lets the frame loop run the
        // new scene before keys arrive.
        GameCanvas.switchScene(22);
        Thread.sleep(200);
        // The cursor starts on "no".
        press(16384);
        assertFalse(SoundManager.enabled);
        assertEquals(2, GameCanvas.sceneId);
        GameCanvas.switchScene(22);
        Thread.sleep(200);
        // 1 moves the cursor from "no" to "yes" before 16384 confirms.
        press(1);
        press(16384);
        assertTrue(SoundManager.enabled);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void i_hidingInMenuPausesUntilFive() throws Exception {
        start();
        Display display = Display.getDisplay(CMIDlet.instance);
        GameCanvas game = (GameCanvas)display.getCurrent();
        display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        // The frame loop sets pausedByHide after the canvas is hidden, so the test waits for it.
        waitFor(() -> GameCanvas.pausedByHide, 3000);
        display.setCurrent(game);
        waitFor(game::isShown, 3000);
        // The key 16384 leaves the pause in place; only 128, which '5' maps to, ends it.
        press(16384);
        assertTrue("only 5 resumes", GameCanvas.pausedByHide);
        press(128);
        assertFalse(GameCanvas.pausedByHide);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void j_wrapBreaksByWidthAndAtNewlines() throws Exception {
        start();
        // The width fits exactly three of these characters, so "七" gets a line of its own and the
        // newline puts "八" on the next one.
        int w = UiConfig.primaryFont.charWidth('一');
        String[] lines = TextRenderer.wrapText("一二三四五六七\n八", UiConfig.primaryFont, 3 * w);
        assertArrayEquals(new String[] {"一二三", "四五六", "七", "八"}, lines);
    }

    @Test
    public void k_saveAndLoadRoundTrip() throws Exception {
        start();
        // Save writes the hero's stats, so a hero must exist.
        if(GameCanvas.mainActor == null) {
            GameCanvas.mainActor = new HeroActor();
        }
        GameCanvas.mainActor.stats[38] = 1234;
        GameCanvas.currentLevel = 1;
        LevelData.switchValues[0] = 7;
        LevelData.variables[0] = 3;
        // Saved as version 1; the values are then zeroed so the asserts below pass only if load
        // restores them.
        SaveStore.save(STORE, 1);
        GameCanvas.mainActor = null;
        GameCanvas.currentLevel = 0;
        LevelData.switchValues[0] = 0;
        LevelData.variables[0] = 0;
        // A load asking for version 2 must fail on a record saved as version 1.
        assertFalse("other version", SaveStore.load(STORE, 2));
        assertTrue(SaveStore.load(STORE, 1));
        assertEquals(1234, GameCanvas.mainActor.stats[38]);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(7, LevelData.switchValues[0]);
        assertEquals(3, LevelData.variables[0]);
        // The level goes back to 0 so later tests start from the first level.
        GameCanvas.currentLevel = 0;
    }

    @Test
    public void l_nameEntryMultiTapsAndDeletes() throws Exception {
        start();
        if(GameCanvas.mainActor == null) {
            GameCanvas.mainActor = new HeroActor();
        }
        GameCanvas.mainActor.stats[38] = 900;
        // Scene 26 is the name entry, and the score 900 set above is the one the entered name goes
        // with.
        GameCanvas.switchScene(26);
        Thread.sleep(200);
        // 2 2 gives B; 3 commits it and starts D; the right soft key drops the pending D.
        press(0x80000);
        press(0x80000);
        press(32);
        assertEquals("B", GameCanvas.nameInput.text);
        press(8192);
        press(0x400000);
        // After 800 ms the pending letter from 0x400000 commits without another key.
        Thread.sleep(800);
        assertEquals("BM", GameCanvas.nameInput.text);
        // With no letter pending, 8192 deletes the last committed letter.
        press(8192);
        assertEquals("B", GameCanvas.nameInput.text);
        // 4096 confirms the name and opens the score table with it in first place.
        press(4096);
        assertEquals(25, GameCanvas.sceneId);
        assertEquals("B", GameCanvas.highScoreNames[0]);
        assertEquals(900, GameCanvas.highScores[0]);
    }
}

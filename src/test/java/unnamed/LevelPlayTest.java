package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.CMIDlet;

/** Through the real MIDlet: one new game of level 0, played in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelPlayTest {
    private static HeroActor hero() {
        return GameCanvas.mainActor;
    }

    /** The pause menu's cursor on item, then confirm. */
    private static void pauseItem(int item) throws Exception {
        for(int i = 0; i < 5 && GameCanvas.menuSelection != item; ++i) {
            press(2);
        }
        press(128);
    }

    @Test
    public void a_newGameLoadsLevelZeroBehindTheBar() throws Exception {
        choose(0);
        assertEquals(3, GameCanvas.sceneId);
        // The phases run on their own thread: they are done while the bar still fills by frames.
        waitFor(() -> num("loadPhase") >= 100, 6000);
        assertEquals(3, GameCanvas.sceneId);
        assertTrue(num("loadTicks") < 100);
        waitFor(() -> GameCanvas.sceneId != 3, 10000);
        assertEquals(0, GameCanvas.currentLevel);
        assertEquals(48, GameCanvas.mapManager.map.columns);
        assertEquals(384, hero().posX >> 8);
        // Level 0 opens with its narration; closing it gives play.
        waitScene(15);
        ok();
        waitScene(4);
    }

    @Test
    public void b_heroWalksBothKeySetsFacesAndStopsAtMapEdge() throws Exception {
        at(384, 650);
        int[] keys = {4, 0x400000, 0x80000, 2};
        int[] dirs = {Actor.LEFT, Actor.RIGHT, Actor.UP, Actor.DOWN};
        for(int i = 0; i < 4; ++i) {
            int x = hero().posX, y = hero().posY;
            hold(keys[i], 300);
            assertEquals(dirs[i], hero().direction);
            int moved = i < 2 ? hero().posX - x : hero().posY - y;
            assertTrue("walked " + i, i % 2 == 0 ? moved < -(6 << 8) : moved > 6 << 8);
        }
        assertEquals(1, hero().facing);
        // The border wall fills column 0 (pixels 0 to 15); the feet are 10 pixels wide.
        at(30, 600);
        hold(0x200000, 600);
        assertEquals(-1, hero().facing);
        int x = hero().posX >> 8;
        assertTrue("stopped at " + x, x >= 21 && x <= 23);
    }

    @Test
    public void c_cameraEasesAfterHeroAndActorsFollowTheView() throws Exception {
        // The messenger (actor 2) stands at 700, 250, outside the view at the road.
        at(384, 650);
        waitFor(() -> CameraView.viewX == 264 && CameraView.viewY == 448, 3000);
        assertEquals(-1, GameCanvas.actorSlotOf[2]);
        at(700, 300);
        waitFor(() -> CameraView.viewX > 264, 1000);
        assertTrue("eases, not jumps", CameraView.viewX < 528);
        // Clamped to the map's right edge: 768 - 240.
        waitFor(() -> CameraView.viewX == 528 && CameraView.viewY == 140, 3000);
        assertTrue(GameCanvas.actorSlotOf[2] >= 0);
        at(384, 650);
        waitFor(() -> GameCanvas.actorSlotOf[2] < 0, 3000);
    }

    @Test
    public void d_hudShowsHpGrenadesScoreAndSystemLabel() throws Exception {
        Image full = hud(100, 3, 0);
        Image less = hud(50, 38, 1250);
        // The HP bar, 48 pixels from x 41, is half as long at half HP.
        assertEquals(0xfb410f, pixel(full, 86, 5));
        assertEquals(0xfb410f, pixel(less, 60, 5));
        assertNotEquals(0xfb410f, pixel(less, 86, 5));
        // Two grenade digits and four score digits are wider than one.
        assertTrue(differ(full, less, 130, 140));
        assertTrue(differ(full, less, 186, 208));
        // "系统" in blue at the bottom right.
        boolean blue = false;
        for(int x = 200; x < 236; ++x) {
            for(int y = 290; y < 316; ++y) {
                int p = pixel(full, x, y);
                blue |= (p & 0xff) > 200 && p >> 8 < 0x3030;
            }
        }
        assertTrue(blue);
        hero().stats[1] = 100;
        hero().stats[37] = 3;
        hero().stats[38] = 0;
    }

    private static Image hud(int hp, int grenades, int score) {
        hero().stats[1] = (short)hp;
        hero().stats[37] = (short)grenades;
        hero().stats[38] = (short)score;
        Image image = Image.createImage(240, 320);
        GameCanvas.paintHud(image.getGraphics());
        return image;
    }

    private static boolean differ(Image a, Image b, int x0, int x1) {
        for(int x = x0; x < x1; ++x) {
            for(int y = 5; y < 20; ++y) {
                if(pixel(a, x, y) != pixel(b, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void e_pauseMenuContinuesWithShiftedClockHelpAndScoresReturn() throws Exception {
        press(8192);
        assertEquals(7, GameCanvas.sceneId);
        long start = GameCanvas.playStartTime;
        Thread.sleep(500);
        pauseItem(0);
        assertEquals(4, GameCanvas.sceneId);
        assertTrue(GameCanvas.playStartTime - start >= 500);
        press(8192);
        pauseItem(1);
        assertEquals(9, GameCanvas.sceneId);
        press(8192);
        assertEquals(7, GameCanvas.sceneId);
        pauseItem(2);
        assertEquals(25, GameCanvas.sceneId);
        press(8192);
        assertEquals(7, GameCanvas.sceneId);
        // Exit asks first; its "no" returns to the pause menu.
        pauseItem(4);
        assertEquals(8, GameCanvas.sceneId);
        press(4096);
        assertEquals(7, GameCanvas.sceneId);
        pauseItem(0);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void f_rulesWhilePaused() throws Exception {
        press(8192);
        assertEquals(7, GameCanvas.sceneId);
        // Region masks: level 0 is 3 by 3 cells of 256 pixels; bounds past the map are clamped.
        assertEquals(0x36L, GameCanvas.computeRegionMask(new short[] {300, 100, 700, 400}));
        assertEquals(0x1ffL, GameCanvas.computeRegionMask(new short[] {-40, -40, 2000, 2000}));
        // The messenger's bounds 600, 218 to 720, 640 lie in column 2 of all three rows.
        assertEquals(0x124L, GameCanvas.actorRegionMask[2]);
        // Camera: clamped to the map at both ends; smooth follow closes a quarter a frame.
        CameraView.focusX = 0;
        CameraView.focusY = 0;
        CameraView.follow(false);
        assertEquals(0, CameraView.viewX + CameraView.viewY);
        CameraView.focusX = 9000;
        CameraView.focusY = 9000;
        CameraView.follow(true);
        assertEquals(132, CameraView.viewX);
        assertEquals(112, CameraView.viewY);
        CameraView.follow(false);
        assertArrayEquals(new short[] {528, 448, 767, 767}, CameraView.viewBounds);
        // Collision: a tree on layer 1 at column 5, row 5 (80..95) and the map's outside.
        assertTrue(hero().blockedAt(88 << 8, 98 << 8));
        assertFalse(hero().blockedAt(88 << 8, 102 << 8));
        assertTrue(GameCanvas.mapManager.map.isSolid(-1, 300));
        hero().updateCamera();
        CameraView.follow(false);
        pauseItem(0);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void g_statusScreenShowsObjectiveScrolling() throws Exception {
        press(1024);
        assertEquals(20, GameCanvas.sceneId);
        assertEquals(0, num("statusTextIndex"));
        int x = GameCanvas.statusScrollX;
        Thread.sleep(300);
        assertTrue(GameCanvas.statusScrollX < x);
        press(8192);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void h_soundPromptStartsAndStopsLevelMusic() throws Exception {
        SoundManager.enabled = false;
        SoundManager.stop();
        press(2048);
        assertEquals(21, GameCanvas.sceneId);
        // The objective's title shows over the level view only, not over the prompt.
        assertFalse(title("paintSoundPrompt"));
        assertTrue(title("paintWorld"));
        press(1);
        press(128);
        assertEquals(4, GameCanvas.sceneId);
        assertTrue(SoundManager.enabled);
        assertEquals(1, SoundManager.currentTrack);
        // The empty placeholder track has long ended, and plays on.
        Field player = SoundManager.class.getDeclaredField("player");
        player.setAccessible(true);
        Thread.sleep(500);
        assertEquals(Player.STARTED, ((Player)player.get(null)).getState());
        // The cursor starts on the current setting, "yes".
        press(2048);
        assertEquals(0, num("choiceIndex"));
        press(2);
        press(128);
        assertFalse(SoundManager.enabled);
        assertEquals(0, SoundManager.currentTrack);
    }

    /** Whether a paint method of GameCanvas draws the title box's yellow left edge, x 20. */
    private static boolean title(String method) throws Exception {
        MenuPanel.statusTimer = 50;
        Image image = paint(method);
        MenuPanel.statusTimer = 0;
        return pixel(image, 20, 40) == 0xffcc00;
    }

    @Test
    public void i_hidingInPlayPausesAndShowingShiftsClock() throws Exception {
        Display display = Display.getDisplay(CMIDlet.instance);
        GameCanvas game = (GameCanvas)display.getCurrent();
        long start = GameCanvas.playStartTime;
        display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        waitScene(7);
        Thread.sleep(500);
        display.setCurrent(game);
        waitFor(game::isShown, 3000);
        Thread.sleep(100);
        assertTrue(GameCanvas.playStartTime - start >= 500);
        assertEquals(7, GameCanvas.sceneId);
        pauseItem(0);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void j_continueAfterRestartResumesSavedLevelAndStats() throws Exception {
        hero().stats[38] = 4321;
        hero().stats[37] = 7;
        at(384, 30);
        waitScene(3);
        waitScene(4);
        assertEquals(1, GameCanvas.currentLevel);
        press(8192);
        pauseItem(3);
        assertEquals(2, GameCanvas.sceneId);
        // What a fresh start of the app has: no hero, level 0, switches clear; the store stays.
        GameCanvas.mainActor = null;
        GameCanvas.currentLevel = 0;
        LevelData.switchValues[0] = 0;
        choose(1);
        assertEquals(3, GameCanvas.sceneId);
        waitScene(4);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(4321, hero().stats[38]);
        assertEquals(7, hero().stats[37]);
        assertEquals(1, LevelData.switchValues[0]);
    }
}

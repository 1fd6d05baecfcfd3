package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Hashtable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Through the real MIDlet: one game from level 0's start to the ending, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest {
    private static Actor actor(int index) {
        return GameCanvas.actors[GameCanvas.actorSlotOf[index]];
    }

    private static Animation animation(int type, int expression) {
        return ActorData.animations[ActorData.typeStats[type][0] + expression];
    }

    private static void talk() throws Exception {
        at(384, 590);
        press(128);
        waitScene(15);
    }

    private static boolean gateOpen() {
        byte[] ground = GameCanvas.mapManager.map.layers[0];
        return ground[17 * 32 + 14] == 1 && ground[17 * 32 + 16] == 1 && ground[17 * 32 + 17] == 1;
    }

    @Test
    public void a_startEventSetsObjectivePansAndNarratesOnce() throws Exception {
        choose(0);
        waitScene(17);
        assertEquals(0, LevelData.currentStatusIndex());
        // The pan reaches the north door (the view's top edge) and comes back to the hero.
        waitFor(() -> CameraView.viewY == 0, 5000);
        waitScene(15);
        assertEquals(1, GameCanvas.dialogType);
        assertEquals(448, CameraView.viewY);
        ok();
        waitScene(4);
        Thread.sleep(300);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void b_villagerDialogPagesWithSignsThenChoiceGivesGrenades() throws Exception {
        talk();
        Actor villager = GameCanvas.dialogSpeaker;
        assertSame(actor(1), villager);
        assertNotNull("portrait", GameCanvas.dialogBubble);
        ready();
        assertTrue(num("dialogCharEnd") < GameCanvas.dialogText.length());
        assertSame(animation(1, 0), villager.animation);
        press(128);
        // Page two goes on in the colour that page one's sign set; its sign changes the face.
        assertTrue(num("dialogCharStart") > 0);
        assertEquals(GameCanvas.colorForSign(1), num("dialogColor"));
        assertSame(animation(1, 1), villager.animation);
        press(128);
        assertEquals(18, GameCanvas.sceneId);
        assertEquals(4, ((String[])get("choiceLabels")).length);
        ready();
        // Three rows show: the fourth option scrolls the window.
        press(2);
        press(2);
        press(2);
        assertEquals(3, num("choiceIndex"));
        assertEquals(1, num("choiceScrollOffset"));
        press(1);
        press(1);
        assertEquals(1, num("choiceIndex"));
        assertEquals(3, GameCanvas.mainActor.stats[37]);
        press(128);
        assertEquals(1, ActorData.choiceResults[0]);
        assertEquals(8, GameCanvas.mainActor.stats[37]);
        waitScene(15);
        assertEquals(LevelData.dialogTexts[3], GameCanvas.dialogText);
        ok();
        waitScene(4);
    }

    @Test
    public void c_scriptBranchesOnSwitchAndChoice() throws Exception {
        // Answered once: the event takes its other line.
        talk();
        assertEquals(LevelData.dialogTexts[5], GameCanvas.dialogText);
        // A right-side line with no bubble frame paints its box alone.
        ready();
        DialogBubble bubble = GameCanvas.dialogBubble;
        GameCanvas.dialogBubble = null;
        paint("paintDialogSequence");
        GameCanvas.dialogBubble = bubble;
        press(128);
        waitScene(4);
        // Asked again, the first answer makes the villager walk instead of giving grenades.
        LevelData.switchValues[1] = 0;
        talk();
        ok();
        ok();
        waitScene(18);
        ok();
        waitScene(15);
        assertEquals(LevelData.dialogTexts[2], GameCanvas.dialogText);
        ok();
        waitFor(() -> actor(1).posX >> 8 == 440, 8000);
        waitScene(4);
        assertEquals(8, GameCanvas.mainActor.stats[37]);
        assertEquals(1, LevelData.switchValues[1]);
    }

    @Test
    public void d_cutsceneTriggerWalksMessengerUntilSkipped() throws Exception {
        // Walking in from the south, with the messenger at 700, 250 outside the view.
        at(620, 490);
        Thread.sleep(1500);
        hold(1, 1000);
        waitScene(15);
        ok();
        waitFor(() -> GameCanvas.cutsceneTick > 0 && GameCanvas.actorSlotOf[2] >= 0, 2000);
        assertEquals(0, GameCanvas.cutsceneIndex);
        Actor messenger = actor(2);
        int y = messenger.posY;
        Thread.sleep(300);
        assertEquals(4, GameCanvas.sceneId);
        assertTrue("the messenger walks", messenger.posY > y);
        // The camera follows the walker.
        assertTrue(Math.abs(CameraView.focusY - (messenger.posY >> 8)) < 20);
        press(4096);
        assertEquals(-1, GameCanvas.cutsceneIndex);
        assertEquals(4, GameCanvas.sceneId);
        Thread.sleep(300);
        assertEquals("does not run again", -1, GameCanvas.cutsceneIndex);
    }

    @Test
    public void e_doorLoadsLevelOneWithSelfAdvancingLine() throws Exception {
        at(384, 30);
        waitScene(3);
        waitScene(15);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(2, GameCanvas.dialogType);
        assertEquals(256, GameCanvas.mainActor.posX >> 8);
        assertEquals(690, GameCanvas.mainActor.posY >> 8);
        waitScene(4);
    }

    @Test
    public void f_gateStaysOpenAndVillagerKeepsStateAcrossLevels() throws Exception {
        assertFalse(gateOpen());
        at(256, 500);
        waitFor(() -> {
            for(Actor a : GameCanvas.actors) {
                if(a instanceof Creature && a.actorIndex < 0 && a.slotState >= 0) {
                    ((Creature)a).hurt(100);
                }
            }
            return GameCanvas.killCountActive;
        }, 5000);
        while(GameCanvas.killCountActive) {
            press(128);
        }
        waitScene(15);
        ok();
        waitScene(4);
        assertTrue(gateOpen());
        // Back to level 0: the villager stands where his walk ended; the start event stays done.
        at(256, 750);
        waitScene(3);
        waitScene(4);
        assertEquals(440, actor(1).posX >> 8);
        // An entry of an actor not active on arrival (the battle's marker) is skipped alone.
        GameCanvas.storeStateEntry(0, 1, 3, new short[0]);
        // Returning: the tile change is restored; the arrival line runs again, as its guard is a
        // switch of type 2, while level 0's start switch (type 0) stays set.
        at(384, 30);
        waitScene(3);
        waitScene(15);
        assertTrue(gateOpen());
        assertEquals(1, LevelData.switchValues[0]);
        waitScene(4);
        Hashtable states = (Hashtable)get("savedActorStates");
        assertTrue(states.containsKey(String.valueOf(GameCanvas.packStateKey(1, 1, 14 << 12 | 17))));
    }

    @Test
    public void g_exitEndsWithEmptyNameAsDefaultInScores() throws Exception {
        int score = GameCanvas.mainActor.stats[38];
        assertTrue(score > 0);
        at(256, 30);
        waitScene(28);
        press(16384);
        assertEquals(26, GameCanvas.sceneId);
        press(4096);
        assertEquals(25, GameCanvas.sceneId);
        assertEquals("无名", GameCanvas.highScoreNames[0]);
        assertEquals(score, GameCanvas.highScores[0]);
        press(8192);
        assertEquals(2, GameCanvas.sceneId);
    }

    @Test
    public void h_newGameWithLevelOneSavedAsksFirst() throws Exception {
        choose(0);
        assertTrue(GameCanvas.deleteConfirmShown);
        press(128);
        assertFalse(GameCanvas.deleteConfirmShown);
        assertEquals(2, GameCanvas.sceneId);
        assertEquals(1, GameCanvas.currentLevel);
        choose(0);
        press(1);
        press(128);
        assertEquals(3, GameCanvas.sceneId);
        assertEquals(0, GameCanvas.currentLevel);
        assertEquals(0, LevelData.switchValues[3] + LevelData.switchValues[5]);
        assertTrue(((Hashtable)get("savedActorStates")).isEmpty());
        // Progress wiped: the start event runs again and the stats are new.
        waitScene(17);
        assertEquals(3, GameCanvas.mainActor.stats[37]);
        waitScene(15);
        ok();
        waitScene(4);
    }

    @Test
    public void i_storyTypesPagesOnTwoPicturesThenStartsNewGame() throws Exception {
        GameCanvas.switchScene(27);
        Object first = get("background");
        Thread.sleep(300);
        assertEquals(0, GameCanvas.typewriterLine);
        assertTrue(GameCanvas.typewriterChar > 0);
        press(128);
        // Confirm completes the page of three lines, the next confirm turns it.
        assertEquals(2, GameCanvas.typewriterLine);
        assertEquals(GameCanvas.textLines[2].length(), GameCanvas.typewriterChar);
        assertEquals(0, GameCanvas.typewriterPage);
        press(128);
        assertEquals(1, GameCanvas.typewriterPage);
        for(int i = 0; i < 20 && GameCanvas.storyStage == 2; ++i) {
            press(128);
        }
        assertNotSame(first, get("background"));
        for(int i = 0; i < 20 && GameCanvas.sceneId == 27; ++i) {
            press(128);
        }
        assertEquals(3, GameCanvas.sceneId);
        assertEquals(0, GameCanvas.currentLevel);
        assertEquals(0, LevelData.switchValues[0]);
    }
}

/*
 * Drives the running MIDlet through the Emulator helpers, and NAME_ASCENDING fixes the test order
 * because each test starts where the last one left off: a starts a new game, b and c use level 0's
 * creatures 3 to 5, d enters level 1, f returns to level 0, and g dies. The helpers read
 * GameCanvas's shared static state, looking up an actor by its level index through actorSlotOf
 * into the actors array. Keys are bit masks for pressKey and releaseKey: 128 fires or confirms,
 * and 512 throws a grenade.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Through the real MIDlet: level 0's creatures, level 1's battle, then game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    private static HeroActor hero() {
        return GameCanvas.mainActor;
    }

    private static Creature creature(int index) {
        // A negative slot (an actor not spawned) makes this array access throw rather than return
        // null.
        return (Creature)GameCanvas.actors[GameCanvas.actorSlotOf[index]];
    }

    private static Actor bullet() {
        for(Actor a : GameCanvas.actors) {
            // Takes the first projectile in a live slot (slotState >= 0), so at most one bullet in
            // flight is assumed.
            if(a instanceof Projectile && a.slotState >= 0) {
                return a;
            }
        }
        return null;
    }

    /** Fires facing dir; the last position of the bullet before it went. */
    private static int[] shot(int dir) throws Exception {
        hero().setDirection(dir);
        GameCanvas.pressKey(128);
        int[] last = null;
        // Polls every 5 ms for up to 3 s and keeps the last pixel position (posX is 8.8, hence >>
        // 8); it stops once a bullet was seen and then vanished, and returns null if none
        // appeared.
        for(long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            Actor b = bullet();
            if(b != null) {
                last = new int[] {b.posX >> 8, b.posY >> 8};
            } else if(last != null) {
                break;
            }
        }
        GameCanvas.releaseKey(128);
        Thread.sleep(120);
        return last;
    }

    /** Presses the key; true if an explosion (animation 8) shows meanwhile. */
    private static boolean boomOn(int mask) throws Exception {
        GameCanvas.pressKey(mask);
        try {
            // waitFor gives up after 600 ms with an AssertionError, which is read as no explosion.
            waitFor(() -> {
                Vector effects = EffectManager.activeEffects;
                // Each effect is an int[] whose element 0 is the animation id; toArray works on a
                // copy, and a null Vector counts as no effects.
                for(Object e : effects == null ? new Object[0] : effects.toArray()) {
                    if(((int[])e)[0] == 8) {
                        return true;
                    }
                }
                return false;
            }, 600);
            return true;
        } catch(AssertionError e) {
            return false;
        } finally {
            // Released in finally so a timed-out press does not leave the key held for the next
            // test.
            GameCanvas.releaseKey(mask);
            Thread.sleep(180);
        }
    }

    private static Vector<Creature> spawned() {
        Vector<Creature> live = new Vector<>();
        for(Actor a : GameCanvas.actors) {
            // Only spawned creatures qualify: a negative actorIndex, a live slot and not dead.
            if(a instanceof Creature && a.actorIndex < 0 && a.slotState >= 0 && !((Creature)a).isDead()) {
                live.add((Creature)a);
            }
        }
        return live;
    }

    @Test
    public void a_bulletFliesFacingToRangeOrWallAndHurtsCreature() throws Exception {
        newGame();
        // Up the road: 30 frames of 6 pixels from 8 above the feet, 642 to 462.
        at(384, 650);
        int[] end = shot(Actor.UP);
        assertEquals(384, end[0]);
        assertTrue("range end " + end[1], end[1] >= 456 && end[1] <= 474);
        // Left into the border wall (pixels 0 to 15).
        at(40, 600);
        end = shot(Actor.LEFT);
        // The bullet leaves 8 pixels above the feet, so 600 - 8 = 592.
        assertEquals(592, end[1]);
        assertTrue("wall " + end[0], end[0] >= 17 && end[0] < 40);
        // Creature 4 waits at 250, 220, 100 pixels away: a bullet takes 20 of its 30 HP.
        at(350, 220);
        end = shot(Actor.LEFT);
        assertTrue(end[0] > 250);
        // 30 HP minus one bullet's 20 leaves 10.
        assertEquals(10, creature(4).stats[1]);
        // A creature that is hurt but not killed adds nothing to the score in stats[38].
        assertEquals(0, hero().stats[38]);
    }

    @Test
    public void b_grenadeOnlyWithCountHurtsAllNearAndExplodes() throws Exception {
        // Explosion 40 ahead of the hero at 160, 160; creature 3 is at 150, 150 and 4 beside it.
        creature(4).setPosition(185, 165);
        at(160, 200);
        hero().setDirection(Actor.UP);
        hero().stats[37] = 0;
        // With stats[37], the grenade count, at 0, the key does nothing and creature 3 keeps its
        // 30 HP.
        assertFalse(boomOn(512));
        assertEquals(30, creature(3).stats[1]);
        hero().stats[37] = 3;
        assertTrue(boomOn(512));
        assertEquals(2, hero().stats[37]);
        assertTrue(creature(3).isDead());
        assertTrue(creature(4).isDead());
        // Two kills at 10 points each.
        assertEquals(20, hero().stats[38]);
    }

    @Test
    public void c_creatureChasesHurtsHeroAndDiesWithEffect() throws Exception {
        Creature c = creature(5);
        at(130, 400);
        // Waits for creature 5 to reach the hero and take HP below 100.
        waitFor(() -> hero().stats[1] < 100, 5000);
        assertTrue(c.posY >> 8 > 330);
        shot(Actor.UP);
        assertEquals(10, c.stats[1]);
        // The second bullet takes its last 10 HP, and its death shows the explosion.
        assertTrue(boomOn(128));
        assertTrue(c.isDead());
        assertFalse("not painted", c.hasFlags(8));
        // Kill number three: 20 + 10 = 30.
        assertEquals(30, hero().stats[38]);
        // Dead creatures no longer hurt.
        int hp = hero().stats[1];
        Thread.sleep(1000);
        assertEquals(hp, hero().stats[1]);
    }

    @Test
    public void d_battleSpawnsTwoWavesThenTallyCreditsKills() throws Exception {
        // The door at 384, 30 loads level 1 through scene 3.
        at(384, 30);
        waitScene(3);
        waitScene(4);
        assertEquals(1, GameCanvas.currentLevel);
        BattleStage stage = GameCanvas.battleStage;
        assertEquals(-1, stage.waveIndex);
        at(256, 500);
        waitFor(() -> stage.waveIndex == 0, 2000);
        // One creature at each of the two spawn points; the captive in the group is no spawn point.
        Vector<Creature> wave = spawned();
        assertEquals(2, wave.size());
        // The x positions of the two spawn points sum to 512 pixels, which is 160 + 352.
        assertEquals(160 + 352, (wave.get(0).posX + wave.get(1).posX) >> 8);
        assertEquals(340, wave.get(0).posY >> 8);
        for(Creature c : wave) {
            c.hurt(100);
        }
        waitFor(() -> stage.waveIndex == 1 && spawned().size() == 2, 2000);
        assertFalse(GameCanvas.killCountActive);
        int score = hero().stats[38];
        for(Creature c : spawned()) {
            c.hurt(100);
        }
        waitScene(16);
        assertTrue(GameCanvas.killCountActive);
        // Two waves of two creatures each make a target of 4.
        assertEquals(4, GameCanvas.killTarget);
        assertEquals(1, LevelData.switchValues[3]);
        // The count rises a frame at a time; once at the target, one key credits it.
        waitFor(() -> GameCanvas.killCount == 4, 2000);
        press(128);
        assertFalse(GameCanvas.killCountActive);
        // 20 points for the second wave's two kills, plus 40 from the tally, which pays 10 per
        // counted kill.
        assertEquals(score + 20 + 40, hero().stats[38]);
        // The gate event follows the battle.
        waitScene(15);
        ok();
        waitScene(4);
    }

    @Test
    public void e_tallyKeyCompletesCountThenNextCredits() throws Exception {
        int score = hero().stats[38];
        // Forces a tally of 50; it is credited at 10 each, which gives the 500 checked below.
        GameCanvas.killTarget = 50;
        GameCanvas.killCount = 0;
        GameCanvas.killCountActive = true;
        GameCanvas.switchScene(16);
        press(128);
        assertEquals(50, GameCanvas.killCount);
        assertTrue(GameCanvas.killCountActive);
        assertEquals(score, hero().stats[38]);
        press(128);
        assertFalse(GameCanvas.killCountActive);
        assertEquals(score + 500, hero().stats[38]);
        assertEquals(4, GameCanvas.sceneId);
    }

    @Test
    public void f_deadCreaturesStayDeadBackInLevelZero() throws Exception {
        at(256, 750);
        waitScene(3);
        waitScene(4);
        assertEquals(0, GameCanvas.currentLevel);
        for(int i = 3; i <= 5; ++i) {
            // Bit 2 of the creature's actor-table flags keeps it dead across level changes; a
            // negative slot means it was never spawned again.
            assertTrue((ActorData.actorTable[ActorData.actorOffsets[i] + 2] & 2) != 0);
            int slot = GameCanvas.actorSlotOf[i];
            assertTrue(slot < 0 || ((Creature)GameCanvas.actors[slot]).isDead());
        }
    }

    @Test
    public void g_deathThenContinueRefillsOrMenu() throws Exception {
        // A hit gives a short safety; HP stops at 0.
        int hp = hero().stats[1];
        hero().hurt(30);
        // This second hit lands inside the safety window and is ignored.
        hero().hurt(30);
        assertEquals(hp - 30, hero().stats[1]);
        // Waits past the safety window so the fatal hit counts.
        Thread.sleep(1500);
        hero().hurt(500);
        assertEquals(0, hero().stats[1]);
        waitScene(23);
        assertTrue(GameCanvas.deathTimer > 0);
        // Confirm cuts the death timer short; the scene stays 23 until a choice is made.
        press(128);
        assertEquals(0, GameCanvas.deathTimer);
        assertEquals(23, GameCanvas.sceneId);
        // 4096 continues: scene 3 reloads the level and HP returns to 100, equal to the maximum in
        // stats[2].
        press(4096);
        assertEquals(3, GameCanvas.sceneId);
        waitScene(4);
        assertEquals(100, hero().stats[1]);
        assertEquals(hero().stats[2], hero().stats[1]);
        // The second time the timer moves on by itself; no returns to the menu.
        Thread.sleep(1500);
        hero().hurt(500);
        waitScene(23);
        waitFor(() -> GameCanvas.deathTimer == 0, 4000);
        press(8192);
        assertEquals(2, GameCanvas.sceneId);
    }
}

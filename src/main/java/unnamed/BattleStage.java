package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the battle of a level from its focus entry: bounds (words 10 to 13) are the arena,
 * waveCount (word 5) the number of waves, word 6 the creature entry spawned, word 16 the
 * creatures per spawn point and wave, word 17 the switch set when the battle is won. The members
 * are the focus's group; creatures appear at the spawn points among them.
 */
public final class BattleStage extends Actor {
    // waveIndex: -1 waiting for the hero, then the wave being fought; WON once it is over.
    private static final int WON = 99;
    public int waveIndex = -1;
    public int waveCount;
    private final int[] members = new int[16];
    private int memberCount;
    private final Creature[] wave = new Creature[32];
    private int waveSize;
    private int killed;

    public void setup(int focusIndex) {
        actorIndex = focusIndex;
        typeIndex = word(0);
    }

    public void start() {
        killed = 0;
        waveSize = 0;
        if(LevelData.switchValues[word(17)] != 0) {
            waveIndex = WON;
        }
    }

    public void reset() {
        memberCount = 0;
        waveSize = 0;
        waveIndex = -1;
    }

    public void addMember(int slot) {
        members[memberCount++] = slot;
    }

    public void update() {
        if(waveIndex == WON) {
            return;
        }
        if(waveIndex < 0) {
            HeroActor hero = GameCanvas.mainActor;
            int x = hero.posX >> 8;
            int y = hero.posY >> 8;
            if(x >= word(10) && x < word(12) && y >= word(11) && y < word(13)) {
                waveIndex = 0;
                spawnWave();
            }
            return;
        }
        for(int i = 0; i < waveSize; ++i) {
            if(!wave[i].isDead()) {
                return;
            }
        }
        killed += waveSize;
        if(++waveIndex < waveCount) {
            spawnWave();
            return;
        }
        // All waves are dead: the tally in scene 16 credits the kills.
        waveIndex = WON;
        LevelData.switchValues[word(17)] = 1;
        GameCanvas.killTarget = (short)killed;
        GameCanvas.killCount = 0;
        GameCanvas.killCountActive = true;
        GameCanvas.switchScene(16);
    }

    private void spawnWave() {
        waveSize = 0;
        int entry = word(6);
        for(int i = 0; i < memberCount; ++i) {
            Actor point = GameCanvas.actors[members[i]];
            short classId = ActorData.classIds[point.typeIndex];
            if(classId != 52 && classId != 201) {
                continue;
            }
            for(int n = 0; n < word(16); ++n) {
                GameCanvas.setPendingActorClass(entry);
                Actor creature = GameCanvas.activateActor(-1, true);
                if(creature != null) {
                    creature.spawn(entry, point.posX + (n * 20 << 8), point.posY, DOWN);
                    wave[waveSize++] = (Creature)creature;
                }
            }
        }
    }

    /**
     * Outlines the arena while a wave is being fought.
     */
    public void paint(Graphics g) {
        if(waveIndex >= 0 && waveIndex != WON) {
            g.setColor(0xff0000);
            g.drawRect(word(10) - CameraView.viewX, word(11) - CameraView.viewY, word(12) - word(10), word(13) - word(11));
        }
    }
}

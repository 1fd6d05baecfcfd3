package unnamed;

/**
 * An enemy: waits until the hero comes near, then chases him and hurts him on contact. A dead
 * creature keeps flag 2 in its flags and its table entry, so it stays dead.
 */
public final class Creature extends Actor {
    private static final byte[][] SAVE_KEYS = {{2, 8, 9, 7, 3}, {1}};
    // Pixels at which a waiting creature notices the hero.
    private static final int SIGHT = 96;
    private int lastHit = -100;

    public boolean isDead() {
        return (flags & 2) != 0;
    }

    public void think() {
        if(isDead()) {
            velX = 0;
            velY = 0;
            // Spawned creatures have no entry to keep their death, so their slot is freed.
            if(actorIndex < 0 && slotState >= 0) {
                GameCanvas.deactivateActor(slotState);
            }
            return;
        }
        HeroActor hero = GameCanvas.mainActor;
        int dx = hero.posX - posX;
        int dy = hero.posY - posY;
        int speed = ActorData.typeStats[typeIndex][2];
        if(TextRenderer.distance(Math.abs(dx >> 8), Math.abs(dy >> 8)) < SIGHT) {
            velX = dx > speed ? speed : dx < -speed ? -speed : 0;
            velY = dy > speed ? speed : dy < -speed ? -speed : 0;
            faceTowards(dx, dy);
        } else {
            velX = 0;
            velY = 0;
        }
        // One hit every 15 frames while touching.
        if(touches(hero) && globalCounter - lastHit >= 15) {
            lastHit = globalCounter;
            hero.hurt(ActorData.typeStats[typeIndex][3]);
        }
    }

    public void hurt(int damage) {
        if(isDead()) {
            return;
        }
        stats[1] -= damage;
        EffectManager.add(9, posX >> 8, (posY >> 8) - 8, true);
        if(stats[1] <= 0) {
            stats[1] = 0;
            // Not painted any more (flag 8) and blocked from activation (flag 2).
            flags = (flags | 2) & ~8;
            setProperty(actorIndex, (short)2, flags);
            EffectManager.add(8, posX >> 8, (posY >> 8) - 8, false);
            GameCanvas.mainActor.stats[38] += 10;
        }
    }

    public byte[][] getSaveKeys() {
        return SAVE_KEYS;
    }
}

package unnamed;

/**
 * The player: actor 0 of every level, always in slot 0. Stats: 1 HP, 2 max HP, 3/4 energy, 5
 * attack, 6 defence, 7/15 experience and the next level's, 19 level, 37 grenades, 38 score.
 */
public final class HeroActor extends Actor {
    public short[] altStats = new short[8];
    // Frames of safety after a hit, so one contact does not drain the bar at once.
    private int hurtTimer;

    public HeroActor() {
        stats = new short[40];
    }

    public void init() {
        hurtTimer = 0;
        setAnimation(0, -1, true);
        depth = posY >> 8;
    }

    /**
     * A new game takes the starting stats; otherwise the stats stay (saved or carried over), and
     * a hero without hit points, back from the game-over Continue, is healed.
     */
    public void prepare() {
        if(GameCanvas.pendingAction == 0 || stats[2] <= 0) {
            stats[2] = 100;
            stats[3] = 50;
            stats[4] = 50;
            stats[5] = 10;
            stats[6] = 5;
            stats[7] = 0;
            stats[15] = 100;
            stats[19] = 1;
            stats[37] = 3;
            stats[38] = 0;
        }
        if(GameCanvas.pendingAction == 0 || stats[1] <= 0) {
            stats[1] = stats[2];
        }
    }

    public void tick() {
        super.tick();
        ++globalCounter;
        if(hurtTimer > 0) {
            --hurtTimer;
        }
        // A camera pan ends when its steps run out; the event goes on in scene 16.
        if(GameCanvas.sceneId == 17 && GameCanvas.cameraSteps == 0) {
            GameCanvas.switchScene(16);
        }
    }

    /**
     * Arrows or 2 4 6 8 walk; 5 or select talks to a neighbour or fires; 0 throws a grenade; *
     * opens the status screen and # the sound prompt.
     */
    public void think() {
        if(GameCanvas.sceneId != 4) {
            return;
        }
        if(stats[1] <= 0) {
            GameCanvas.switchScene(23);
            return;
        }
        int keys = KeyInput.keyState;
        // 2 pixels a frame in 8.8 fixed point.
        int speed = 512;
        velX = (keys & 0x400008) != 0 ? speed : (keys & 0x200004) != 0 ? -speed : 0;
        velY = (keys & 0x100002) != 0 ? speed : (keys & 0x80001) != 0 ? -speed : 0;
        if(velX != 0 || velY != 0) {
            faceTowards(velX, velY);
            setAnimation(1, -1, true);
        } else {
            setAnimation(0, -1, true);
        }
        if(KeyInput.isPressed(16512)) {
            Actor neighbour = talkTarget();
            if(neighbour == null || !LevelData.talk(neighbour.actorIndex)) {
                fire();
            }
        }
        if(KeyInput.isPressed(512) && stats[37] > 0) {
            throwGrenade();
        }
        if(KeyInput.isPressed(1024)) {
            GameCanvas.switchScene(20);
            return;
        }
        if(KeyInput.isPressed(2048)) {
            GameCanvas.switchScene(21);
            return;
        }
        LevelData.checkTriggers(this);
    }

    /**
     * The nearest person within 40 pixels.
     */
    private Actor talkTarget() {
        Actor best = null;
        int bestDistance = 40;
        for(int slot = GameCanvas.actorHead; slot >= 0; slot = GameCanvas.actorNext[slot]) {
            Actor other = GameCanvas.actors[slot];
            if(other instanceof Npc && other.hasFlags(8)) {
                int d = TextRenderer.distance(Math.abs((other.posX - posX) >> 8), Math.abs((other.posY - posY) >> 8));
                if(d < bestDistance) {
                    bestDistance = d;
                    best = other;
                }
            }
        }
        return best;
    }

    /**
     * The bullet comes from the level's projectile entry (class 2), which flag 2 keeps out of the
     * level itself.
     */
    private void fire() {
        int entry = LevelData.findClass(2);
        if(entry < 0) {
            return;
        }
        GameCanvas.setPendingActorClass(entry);
        Actor bullet = GameCanvas.activateActor(-1, true);
        if(bullet != null) {
            bullet.spawn(entry, posX, posY - (8 << 8), direction);
        }
    }

    /**
     * Explodes 40 pixels ahead and hurts every live creature within 40 pixels of that point.
     */
    private void throwGrenade() {
        --stats[37];
        int x = (posX >> 8) + (direction == LEFT ? -40 : direction == RIGHT ? 40 : 0);
        int y = (posY >> 8) + (direction == UP ? -40 : direction == DOWN ? 40 : 0);
        EffectManager.add(8, x, y, true);
        for(int slot = GameCanvas.actorHead; slot >= 0; slot = GameCanvas.actorNext[slot]) {
            Actor other = GameCanvas.actors[slot];
            if(other instanceof Creature && TextRenderer.distance(Math.abs((other.posX >> 8) - x), Math.abs((other.posY >> 8) - y)) < 40) {
                ((Creature)other).hurt(50);
            }
        }
    }

    public void hurt(int damage) {
        if(hurtTimer > 0) {
            return;
        }
        hurtTimer = 20;
        stats[1] -= damage;
        if(stats[1] < 0) {
            stats[1] = 0;
        }
        EffectManager.add(9, posX >> 8, (posY >> 8) - 12, true);
    }
}

package unnamed;

/**
 * A bullet: flies in its direction at the type's speed until its range (table word 16, in
 * frames) runs out or a wall stops it, and hurts the first live creature it touches.
 */
public final class Projectile extends Actor {
    private int range;

    public void init() {
        super.init();
        int speed = ActorData.typeStats[typeIndex][2];
        velX = direction == LEFT ? -speed : direction == RIGHT ? speed : 0;
        velY = direction == UP ? -speed : direction == DOWN ? speed : 0;
        range = word(16);
    }

    public void move() {
        if(--range < 0 || !step()) {
            remove();
            return;
        }
        for(int slot = GameCanvas.actorHead; slot >= 0; slot = GameCanvas.actorNext[slot]) {
            Actor other = GameCanvas.actors[slot];
            if(other instanceof Creature && !((Creature)other).isDead() && touches(other)) {
                ((Creature)other).hurt(ActorData.typeStats[typeIndex][3] + GameCanvas.mainActor.stats[5]);
                remove();
                return;
            }
        }
    }

    private void remove() {
        if(slotState >= 0) {
            GameCanvas.deactivateActor(slotState);
        }
    }
}

package unnamed;

/**
 * People, and the spawn points of battles (classes 52 and 201), which are never painted or
 * updated.
 */
public final class Npc extends Actor {
    private static final byte[][] SAVE_KEYS = {{2, 8, 9, 7, 3}, null};

    /**
     * Turns to face the hero while he stands within 48 pixels.
     */
    public void think() {
        HeroActor hero = GameCanvas.mainActor;
        int dx = hero.posX - posX;
        if(TextRenderer.distance(Math.abs(dx >> 8), Math.abs((hero.posY - posY) >> 8)) < 48 && dx != 0) {
            facing = dx < 0 ? -1 : 1;
        }
    }

    public byte[][] getSaveKeys() {
        return SAVE_KEYS;
    }
}

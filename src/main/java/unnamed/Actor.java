package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level actor. Its level-table entry (ActorData.actorTable from actorOffsets[actorIndex]) holds
 * the words: 0 type index, 2 flags, 3 action, 4 hit points, 5 battle mode, 6 template entry, 7
 * direction, 8 x and 9 y in pixels, 10 to 13 bounds, 14 group, 15 battle focus or cutscene camera
 * mode, 16 wave size, 17 switch, 18 second bar. Actors without an entry (actorIndex -1) read the
 * entry of their template. Positions are 8.8 fixed point with the anchor at the feet.
 */
public class Actor {
    public static final short[] boundsBuffer = new short[4];
    // Frames since the level started; cooldowns are measured against it.
    public static int globalCounter;
    // Directions as stored in word 7.
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public Animation animation;
    public int slotState = -1;
    public int depth = -1;
    public int typeIndex;
    public int actorIndex = -1;
    // Table word 14: the battle focus entry whose group the actor belongs to.
    public int groupId = -1;
    public int template = -1;
    public int flags;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int direction = DOWN;
    public int facing = 1;
    public int action;
    public short[] stats;
    public int cutsceneOrder = -1;
    public int cutsceneStep;
    public boolean hasMoveScript;
    public boolean hasActionScript;
    public boolean scriptDone;
    private int frame;
    private int frameTime;
    private boolean loop;
    private int moveX;
    private int moveY;
    private int actionFrames;

    public static void setProperty(int actorIndex, short id, int value) {
        if(actorIndex >= 0) {
            ActorData.actorTable[ActorData.actorOffsets[actorIndex] + id] = (short)value;
        }
    }

    /**
     * Word n of the actor's own entry, or of its template's for spawned actors.
     */
    public final short word(int n) {
        int entry = actorIndex >= 0 ? actorIndex : template;
        return ActorData.actorTable[ActorData.actorOffsets[entry] + n];
    }

    /**
     * 0x4000 + n reads table word n; 2, 3, 7, 8 and 9 read the live flags, action, direction and
     * pixel position, the values that saveActorStates writes back; other ids read the table.
     */
    public short getProperty(int id) {
        switch(id) {
            case 2:
                return (short)flags;
            case 3:
                return (short)action;
            case 7:
                return (short)direction;
            case 8:
                return (short)(posX >> 8);
            case 9:
                return (short)(posY >> 8);
            default:
                return word(id >= 0x4000 ? id - 0x4000 : id);
        }
    }

    public final boolean hasFlags(int mask) {
        return (flags & mask) != 0;
    }

    public final void addFlags(int mask) {
        flags |= mask;
    }

    /**
     * Refuses an entry whose table flag 2 is set unless forced, so dead or hidden actors stay
     * away.
     */
    public boolean setup(int slot, int actorIndex, boolean force) {
        this.actorIndex = actorIndex;
        template = -1;
        if(actorIndex >= 0) {
            int tableFlags = word(2);
            if((tableFlags & 2) != 0 && !force) {
                return false;
            }
            typeIndex = word(0);
            flags = tableFlags;
            posX = word(8) << 8;
            posY = word(9) << 8;
            setDirection(word(7));
            action = word(3);
        } else {
            flags = 0;
        }
        slotState = slot;
        velX = 0;
        velY = 0;
        cutsceneOrder = -1;
        hasMoveScript = false;
        hasActionScript = false;
        scriptDone = false;
        return true;
    }

    /**
     * Places an actor that has no entry: it takes type and flags from its template entry.
     */
    public void spawn(int templateIndex, int x, int y, int dir) {
        template = templateIndex;
        typeIndex = word(0);
        flags = word(2) & ~2;
        posX = x;
        posY = y;
        setDirection(dir);
        init();
    }

    public void init() {
        short[] type = ActorData.typeStats[typeIndex];
        if(stats == null) {
            stats = new short[40];
        }
        stats[2] = word(4) > 0 ? word(4) : type[1];
        stats[1] = stats[2];
        groupId = word(14);
        setAnimation(action, -1, true);
        depth = posY >> 8;
    }

    public boolean release() {
        slotState = -1;
        animation = null;
        return true;
    }

    /**
     * Advances the animation and keeps the depth (paint order) at the feet.
     */
    public void tick() {
        if(animation != null && animation.frameCount() > 0 && ++frameTime >= animation.duration(frame)) {
            frameTime = 0;
            if(frame + 1 < animation.frameCount() || loop) {
                frame = (frame + 1) % animation.frameCount();
            }
        }
        depth = posY >> 8;
    }

    public void think() {
    }

    public void move() {
        step();
    }

    /**
     * Moves by the velocity, one axis at a time, and stops an axis at solid tiles and the map
     * edge. Returns false when something stopped it.
     */
    public final boolean step() {
        boolean free = true;
        if(velX != 0) {
            if(blockedAt(posX + velX, posY)) {
                free = false;
            } else {
                posX += velX;
            }
        }
        if(velY != 0) {
            if(blockedAt(posX, posY + velY)) {
                free = false;
            } else {
                posY += velY;
            }
        }
        return free;
    }

    /**
     * Tests the feet, a box as wide as the actor and 4 pixels high above the anchor.
     */
    public final boolean blockedAt(int x, int y) {
        MapLoader map = GameCanvas.mapManager.map;
        int half = ActorData.typeStats[typeIndex][4] / 2 - 1;
        int px = x >> 8;
        int py = y >> 8;
        return map.isSolid(px - half, py - 4) || map.isSolid(px + half, py - 4) || map.isSolid(px - half, py - 1) || map.isSolid(px + half, py - 1);
    }

    /**
     * Bounding boxes, width by height above the feet, overlap.
     */
    public final boolean touches(Actor other) {
        short[] a = ActorData.typeStats[typeIndex];
        short[] b = ActorData.typeStats[other.typeIndex];
        int dx = Math.abs((posX - other.posX) >> 8);
        int top = (posY >> 8) - a[5];
        int otherTop = (other.posY >> 8) - b[5];
        return dx * 2 < a[4] + b[4] && top < other.posY >> 8 && otherTop < posY >> 8;
    }

    public void paint(Graphics g) {
        if(animation != null) {
            animation.draw(g, frame, (posX >> 8) - CameraView.viewX, (posY >> 8) - CameraView.viewY, facing < 0);
        }
    }

    public byte[][] getSaveKeys() {
        return null;
    }

    public void setDirection(int dir) {
        direction = dir;
        if(dir == LEFT || dir == RIGHT) {
            facing = facingFor(dir);
        }
    }

    public final int facingFor(int dir) {
        return dir == LEFT ? -1 : 1;
    }

    public void setFacing(int f) {
        facing = f;
        direction = f < 0 ? LEFT : RIGHT;
    }

    public void setAction(int a) {
        action = a;
        setAnimation(a, -1, true);
    }

    /**
     * Expressions are the type's animations after the first, so expression 0 is the plain one.
     */
    public void setExpression(int expression) {
        setAnimation(expression, -1, true);
    }

    /**
     * index counts from the type's first animation; a negative frame restarts it.
     */
    public final void setAnimation(int index, int startFrame, boolean looping) {
        short first = ActorData.typeStats[typeIndex][0];
        Animation next = first < 0 ? null : ActorData.animations[first + index];
        if(next != animation || startFrame >= 0) {
            frame = startFrame < 0 ? 0 : startFrame;
            frameTime = 0;
        }
        animation = next;
        loop = looping;
    }

    public final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    public void updateCamera() {
        CameraView.focusX = posX >> 8;
        CameraView.focusY = posY >> 8;
    }

    public void resetState() {
        velX = 0;
        velY = 0;
        cutsceneOrder = -1;
        hasMoveScript = false;
        hasActionScript = false;
    }

    /**
     * false hides the actor where it stands: not painted (flag 8) and, once out of view, not
     * activated again (flag 2, also in the table). An actor saved across levels keeps it.
     */
    public void setActive(boolean on) {
        flags = on ? (flags | 8) & ~2 : (flags | 2) & ~8;
        setProperty(actorIndex, (short)2, flags);
    }

    /**
     * Keeps where the actor was, so it comes back there when the view reaches it again.
     */
    public void onDeactivated() {
        if(actorIndex >= 0) {
            setProperty(actorIndex, (short)8, posX >> 8);
            setProperty(actorIndex, (short)9, posY >> 8);
        }
    }

    /**
     * Follows the track of this actor in the running cutscene: keys are (tick, x, y) and the
     * position moves linearly between them. An empty track keeps the actor where it stands.
     */
    public void updateCutscene() {
        short[] track = ActorData.cutsceneData[GameCanvas.cutsceneIndex][cutsceneOrder];
        int tick = GameCanvas.cutsceneTick < 0 ? 0 : GameCanvas.cutsceneTick;
        int keys = track.length / 3;
        if(keys == 0) {
            return;
        }
        int k = 0;
        while(k + 1 < keys && track[(k + 1) * 3] <= tick) {
            ++k;
        }
        cutsceneStep = k;
        int x = track[k * 3 + 1] << 8;
        int y = track[k * 3 + 2] << 8;
        if(k + 1 < keys) {
            int span = track[(k + 1) * 3] - track[k * 3];
            int part = tick - track[k * 3];
            x += ((track[(k + 1) * 3 + 1] << 8) - x) * part / span;
            y += ((track[(k + 1) * 3 + 2] << 8) - y) * part / span;
        }
        faceTowards(x - posX, y - posY);
        posX = x;
        posY = y;
    }

    final void faceTowards(int dx, int dy) {
        if(dx == 0 && dy == 0) {
            return;
        }
        if(Math.abs(dx) >= Math.abs(dy)) {
            setDirection(dx < 0 ? LEFT : RIGHT);
        } else {
            setDirection(dy < 0 ? UP : DOWN);
        }
    }

    public final void startMove(int x, int y) {
        moveX = x << 8;
        moveY = y << 8;
        hasMoveScript = true;
        scriptDone = false;
        ++LevelData.pendingMoves;
    }

    /**
     * Walks straight to the target of the move script at the type's speed, through walls.
     */
    public void runMoveScript() {
        int speed = ActorData.typeStats[typeIndex][2];
        int dx = moveX - posX;
        int dy = moveY - posY;
        faceTowards(dx, dy);
        posX += Math.abs(dx) <= speed ? dx : dx > 0 ? speed : -speed;
        posY += Math.abs(dy) <= speed ? dy : dy > 0 ? speed : -speed;
        if(posX == moveX && posY == moveY) {
            hasMoveScript = false;
            scriptDone = true;
            --LevelData.pendingMoves;
        }
    }

    public final void startAction(int a, int frames) {
        setAction(a);
        actionFrames = frames;
        hasActionScript = true;
        scriptDone = false;
        ++LevelData.pendingActions;
    }

    /**
     * Plays the action's animation for its frames, then returns to the first animation.
     */
    public void runActionScript() {
        tick();
        if(--actionFrames <= 0) {
            setAction(0);
            hasActionScript = false;
            scriptDone = true;
            --LevelData.pendingActions;
        }
    }
}

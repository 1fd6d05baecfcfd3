package unnamed;

/**
 * Key state, one bit per key. mapKeyCode gives these masks:
 * up (-1) 1, down (-2) 2, left (-3) 4, right (-4) 8, '1' 16, '3' 32, '7' 64, '5' 128, '9' 256,
 * '0' 512, '*' 1024, '#' 2048, left soft (-6) 4096, right soft (-7) 8192, select (-5) 16384,
 * '2' 0x80000, '8' 0x100000, '4' 0x200000, '6' 0x400000.
 *
 * Key events arrive on the emulator's event thread; the frame loop reads on its own thread. A
 * press is latched when it arrives and moved into the frame's pressed set by poll(), so a key
 * pressed and released between two frames still counts once in the next frame.
 */
public final class KeyInput {
    // Held keys as GameCanvas sees them: presses OR in, releases clear, and code may OR in bits
    // of its own (dialog type 2 fakes a confirm this way).
    public static int keyState;
    // The state that the key events last reported, so bits in keyState beyond it were put there
    // by code.
    private static int down;
    // Presses that arrived since the last poll.
    private static int latched;
    // Presses that count in the current frame.
    private static int pressed;
    // Frames that the current set of held keys has stayed unchanged.
    private static int holdFrames;
    // A key held for 6 frames (about 360 ms at 60 ms a frame) starts to repeat.
    private static final int HOLD_DELAY = 6;

    public static int mapKeyCode(int keyCode) {
        switch(keyCode) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 4;
            case -4: return 8;
            case -5: return 16384;
            case -6: return 4096;
            case -7: return 8192;
            case '1': return 16;
            case '2': return 0x80000;
            case '3': return 32;
            case '4': return 0x200000;
            case '5': return 128;
            case '6': return 0x400000;
            case '7': return 64;
            case '8': return 0x100000;
            case '9': return 256;
            case '0': return 512;
            case '*': return 1024;
            case '#': return 2048;
            default: return 0;
        }
    }

    /**
     * Takes the state after a press or a release. Bits that are new since the last call are
     * latched as presses; any change restarts the hold delay.
     */
    public static synchronized void applyState(int state) {
        latched |= state & ~down;
        if(state != down) {
            holdFrames = 0;
        }
        down = state;
    }

    /**
     * Once a frame, before paint. Bits that code ORed into keyState counted in the frame that
     * set them and are dropped here.
     */
    public static synchronized void poll() {
        pressed = latched;
        latched = 0;
        keyState &= down;
        if(down != 0) {
            ++holdFrames;
        }
    }

    /**
     * Drops this frame's presses, the latches and the bits ORed in by code, and restarts the hold
     * delay. Keys still physically down stay in keyState, so walking and a later release stay
     * right, but they count as pressed again only after a new press.
     */
    public static synchronized void clear() {
        pressed = 0;
        latched = 0;
        keyState &= down;
        holdFrames = 0;
    }

    public static boolean isPressed(int mask) {
        return ((pressed | keyState & ~down) & mask) != 0;
    }

    /**
     * True while a key of the mask stays down past the delay. Menus clear the keys after each
     * step, which restarts the delay, so a held key steps once every HOLD_DELAY frames.
     */
    public static boolean isHeld(int mask) {
        return (down & mask) != 0 && holdFrames >= HOLD_DELAY;
    }

    public static boolean anyKeyPressed() {
        return (pressed | keyState & ~down) != 0;
    }
}

/*
 * Tests KeyInput's key rules directly: a test sets keyState and calls applyState as a key event
 * would, then calls poll to step one frame. isPressed reports a key only in the frame after it
 * went down, and isHeld reports it only after several frames of holding. clear drops presses but
 * keeps the held bits in keyState.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The key rules alone; no emulator and so no frame loop in this JVM. */
public class KeyInputTest {
    /**
     * Zeroing, applying, clearing and polling in this order keeps bits from an earlier test out of
     * the next one.
     */
    @Before
    public void reset() {
        KeyInput.keyState = 0;
        KeyInput.applyState(0);
        KeyInput.clear();
        KeyInput.poll();
    }

    private static void press(int mask) {
        KeyInput.keyState |= mask;
        KeyInput.applyState(KeyInput.keyState);
    }

    private static void release(int mask) {
        KeyInput.keyState &= ~mask;
        KeyInput.applyState(KeyInput.keyState);
    }

    @Test
    public void pressCountsInOneFrameOnly() {
        press(KeyInput.mapKeyCode(-5));
        KeyInput.poll();
        // 20608 is 0x5080, the bits 16384, 4096 and 128; 16384 alone makes this true, so isPressed
        // matches any bit of its mask.
        assertTrue(KeyInput.isPressed(20608));
        assertTrue(KeyInput.anyKeyPressed());
        KeyInput.poll();
        assertFalse("held, not pressed again", KeyInput.isPressed(16384));
        assertFalse(KeyInput.anyKeyPressed());
    }

    @Test
    public void pressAndReleaseBetweenFramesStillCounts() {
        press(0x80000);
        // The key is up again before poll runs, yet the press still counts in the next frame.
        release(0x80000);
        KeyInput.poll();
        assertTrue(KeyInput.isPressed(524289));
        assertFalse(KeyInput.isPressed(1048578));
    }

    @Test
    public void bitsOredByCodeCountInThatFrame() {
        // The bits are set without applyState, yet they count at once, and the next poll zeroes
        // keyState.
        KeyInput.keyState |= 0x5080;
        assertTrue(KeyInput.isPressed(20608));
        KeyInput.poll();
        assertFalse(KeyInput.isPressed(20608));
        assertEquals(0, KeyInput.keyState);
    }

    @Test
    public void clearDropsPressesButKeepsHeldKeys() {
        press(8);
        KeyInput.poll();
        KeyInput.clear();
        assertFalse(KeyInput.isPressed(8));
        assertEquals(8, KeyInput.keyState);
    }

    @Test
    public void heldKeyRepeatsAfterDelay() {
        press(2);
        KeyInput.poll();
        assertFalse(KeyInput.isHeld(2));
        // The one poll above plus six here make seven frames of holding before isHeld turns true.
        for(int i = 0; i < 6; ++i) {
            KeyInput.poll();
        }
        assertTrue(KeyInput.isHeld(1048578));
        KeyInput.clear();
        assertFalse("a step restarts the delay", KeyInput.isHeld(2));
        release(2);
        for(int i = 0; i < 8; ++i) {
            KeyInput.poll();
        }
        assertFalse(KeyInput.isHeld(2));
    }

    @Test
    public void keyCodesMapToDesignMasks() {
        int[] codes = {-1, -2, -3, -4, '5', -6, -7, -5, '2', '8', '4', '6'};
        int[] masks = {1, 2, 4, 8, 128, 4096, 8192, 16384, 0x80000, 0x100000, 0x200000, 0x400000};
        // Each code maps to the mask at the same index, for example -5 to 16384 and '2' to
        // 0x80000.
        for(int i = 0; i < codes.length; ++i) {
            assertEquals(masks[i], KeyInput.mapKeyCode(codes[i]));
        }
    }
}

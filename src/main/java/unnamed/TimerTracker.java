package unnamed;

/**
 * The play clock's pause mark.
 */
public final class TimerTracker {
    // When the play clock last stopped, 0 until the first pause.
    public static long pausedAt;

    public static long now() {
        return GameCanvas.nowMillis();
    }

    public static void pause(long time) {
        pausedAt = time;
    }
}

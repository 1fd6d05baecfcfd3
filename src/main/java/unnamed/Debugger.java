package unnamed;

/**
 * Checks and traces for development. Everything except log is silent unless enabled.
 */
public final class Debugger {
    public static boolean enabled = false;
    // Traces every key press and release on the console.
    public static boolean traceKeys = false;
    // Active actors, kept by activateActor and deactivateActor.
    public static int activeCount;

    public static void check(boolean condition, String message) {
        if(enabled && !condition) {
            log("CHECK FAILED: " + message);
        }
    }

    public static void log(String message) {
        System.out.println(message);
    }

    public static void onActivated() {
        ++activeCount;
        if(enabled) {
            log(new StringBuffer().append(" ++ _active_actors_count ").append(activeCount).toString());
        }
    }
}

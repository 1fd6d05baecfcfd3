package unnamed;

/**
 * The view onto the map: a 240 by 320 window whose top left is viewX, viewY in map pixels.
 */
public final class CameraView {
    public static int viewX;
    public static int viewY;
    // {left, top, right, bottom} of the view in map pixels; right and bottom are the last pixel
    // inside, the same inclusive edges as computeRegionMask reads from actor bounds.
    public static short[] viewBounds = new short[4];
    public static int focusX;
    public static int focusY;
    public static boolean locked;
    public static Actor followTarget;

    /**
     * Smooth following closes a quarter of the distance each frame, but at least one pixel, so
     * the view always arrives. Example: 40 pixels away it moves 10, then 7, 5, 4, 3, ...
     */
    public static void follow(boolean smooth) {
        if(!locked) {
            int x = clamp(focusX - 120, 0);
            int y = clamp(focusY - 160, 1);
            if(smooth) {
                viewX += step(x - viewX);
                viewY += step(y - viewY);
            } else {
                viewX = x;
                viewY = y;
            }
        }
        refreshBounds();
    }

    public static void moveTo(int x, int y) {
        focusX = x;
        focusY = y;
        viewX = clamp(x - 120, 0);
        viewY = clamp(y - 160, 1);
        refreshBounds();
    }

    private static int step(int distance) {
        int move = distance / 4;
        if(move == 0 && distance != 0) {
            move = distance > 0 ? 1 : -1;
        }
        return move;
    }

    /**
     * Keeps the view inside the map on one axis (0 horizontal, 1 vertical). A map narrower than
     * the screen gets view 0 and leaves the rest of the screen empty.
     */
    private static int clamp(int value, int axis) {
        int max = 0;
        if(GameCanvas.mapManager != null) {
            MapLoader map = GameCanvas.mapManager.map;
            max = axis == 0 ? map.pixelWidth - 240 : map.pixelHeight - 320;
        }
        if(value > max) {
            value = max;
        }
        return value < 0 ? 0 : value;
    }

    private static void refreshBounds() {
        viewBounds[0] = (short)viewX;
        viewBounds[1] = (short)viewY;
        viewBounds[2] = (short)(viewX + 239);
        viewBounds[3] = (short)(viewY + 319);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the map of the current level from the tileset strip in MapLoader.cache: tile id t is the
 * 16x16 cell at x = 16 * t.
 */
public final class MapManager {
    // Tiles the 240 by 320 screen can touch: one more than fits, because an unaligned view cuts a
    // tile at each edge. Example: view x 8 shows columns 0 to 15, 16 of them.
    private static int spanColumns;
    private static int spanRows;
    // Tiles in the loaded strip; larger ids are left undrawn.
    private static int tileCount;
    public MapLoader map;
    private int originX = -1;
    private int originY = -1;
    private int firstColumn;
    private int firstRow;
    private int lastColumn;
    private int lastRow;

    public MapManager(MapLoader loader) {
        map = loader;
    }

    /**
     * Runs in GameCanvas's static initialiser, before resources can be read; it only sets up the
     * view span and forgets a tileset left over from an earlier run in the same VM.
     */
    public static void prepare() {
        spanColumns = (240 >> 4) + 1;
        spanRows = (320 >> 4) + 1;
        tileCount = 0;
        MapLoader.cache = null;
    }

    /**
     * Loading phase 80: every level shares one tileset, so it is read only when missing.
     */
    public static void loadLevel(int level) {
        if(MapLoader.cache == null) {
            MapLoader.cache = TextRenderer.loadImage("tiles");
        }
        tileCount = MapLoader.cache == null ? 0 : MapLoader.cache.getWidth() >> 4;
    }

    /**
     * Works out the visible tile range once per frame; an unchanged view keeps the last range,
     * except on a level's first frame.
     */
    public void scrollTo(int viewX, int viewY, boolean first) {
        if(first && MapLoader.cache == null) {
            loadLevel(0);
        }
        if(!first && viewX == originX && viewY == originY) {
            return;
        }
        originX = viewX;
        originY = viewY;
        firstColumn = viewX < 0 ? 0 : viewX >> 4;
        firstRow = viewY < 0 ? 0 : viewY >> 4;
        lastColumn = Math.min(map.columns - 1, (viewX >> 4) + spanColumns - 1);
        lastRow = Math.min(map.rows - 1, (viewY >> 4) + spanRows - 1);
    }

    public void paint(Graphics g, int viewX, int viewY) {
        byte[][] layers = map.layers;
        if(layers == null || MapLoader.cache == null) {
            return;
        }
        if(viewX != originX || viewY != originY) {
            scrollTo(viewX, viewY, false);
        }
        int columns = map.columns;
        for(int layer = 0; layer < layers.length; ++layer) {
            byte[] tiles = layers[layer];
            for(int row = firstRow; row <= lastRow; ++row) {
                int y = (row << 4) - viewY;
                for(int column = firstColumn; column <= lastColumn; ++column) {
                    int tile = tiles[row * columns + column] & 0xff;
                    // Tile 0 above the ground layer is an empty cell.
                    if(layer > 0 && tile == 0 || tile >= tileCount) {
                        continue;
                    }
                    g.drawRegion(MapLoader.cache, tile << 4, 0, 16, 16, Sprite.TRANS_NONE, (column << 4) - viewX, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}

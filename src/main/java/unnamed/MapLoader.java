package unnamed;

import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

/**
 * The loaded map of one level.
 *
 * /bin/map.bin layout:
 * byte solidFrom (tile ids >= solidFrom are solid), byte levelCount; per level: short columns,
 * short rows (tiles are 16x16 px), byte layerCount, then layerCount*rows*columns bytes of tile
 * ids, row-major; in layers above 0, tile 0 means empty.
 */
public final class MapLoader {
    private static MapLoader instance;
    // The tileset strip, shared by every level; MapManager.loadLevel fills it.
    public static Image cache;
    public int pixelWidth;
    public int pixelHeight;
    public int columns;
    public int rows;
    // [layer][row * columns + column]
    public byte[][] layers;
    private int solidFrom = 256;

    public static MapLoader getInstance() {
        if(instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public void load(int level, String path) {
        layers = null;
        DataInputStream in = null;
        try {
            in = ActorData.open(path);
            solidFrom = in.readUnsignedByte();
            int levelCount = in.readUnsignedByte();
            for(int i = 0; i < levelCount && i <= level; ++i) {
                int width = in.readShort();
                int height = in.readShort();
                int layerCount = in.readUnsignedByte();
                int size = width * height;
                if(i < level) {
                    // skipBytes may stop short of the count, so it is repeated until done.
                    for(int left = layerCount * size; left > 0; ) {
                        int skipped = in.skipBytes(left);
                        if(skipped <= 0) {
                            throw new java.io.EOFException();
                        }
                        left -= skipped;
                    }
                    continue;
                }
                columns = width;
                rows = height;
                pixelWidth = width << 4;
                pixelHeight = height << 4;
                byte[][] loaded = new byte[layerCount][size];
                for(int layer = 0; layer < layerCount; ++layer) {
                    in.readFully(loaded[layer]);
                }
                layers = loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    public void setTile(int layer, int column, int row, int tile) {
        if(layers != null && layer >= 0 && layer < layers.length && column >= 0 && column < columns && row >= 0 && row < rows) {
            layers[layer][row * columns + column] = (byte)tile;
        }
    }

    /**
     * Pixels outside the map count as solid, so the map edge stops actors like a wall.
     */
    public boolean isSolid(int px, int py) {
        if(px < 0 || py < 0 || px >= pixelWidth || py >= pixelHeight || layers == null) {
            return true;
        }
        int index = (py >> 4) * columns + (px >> 4);
        for(int layer = 0; layer < layers.length; ++layer) {
            int tile = layers[layer][index] & 0xff;
            // Tile 0 above layer 0 is an empty cell, never solid.
            if(tile >= solidFrom && (layer == 0 || tile != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The size stays, so bounds arithmetic done during loading still sees the old map.
     */
    public void release(boolean all) {
        layers = null;
        if(all) {
            cache = null;
        }
    }
}

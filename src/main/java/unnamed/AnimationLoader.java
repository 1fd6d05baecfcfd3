package unnamed;

import java.io.DataInputStream;

/**
 * Reads animations and sprite sheets.
 *
 * /bin/animation.bin layout:
 * short sheetCount; per sheet: UTF name. short animationCount; per animation: byte sheet, byte
 * frameCount; per frame: short x, y, w, h (source rectangle), short anchorX, anchorY, byte
 * duration. byte levelCount; per level: byte n, n shorts: animation ids the level uses; byte m,
 * m shorts: ids releasable when that level is left.
 */
public final class AnimationLoader {
    private static final String PATH = "/bin/animation.bin";
    // Bytes of one frame in the file: six shorts and the duration byte.
    private static final int FRAME_BYTES = 13;
    // Per level, read once: the ids it uses and the ids releasable when it is left.
    private static int[][] usedIds;
    private static int[][] releasedIds;

    private static void skip(DataInputStream in, int count) throws Exception {
        while(count > 0) {
            int skipped = in.skipBytes(count);
            if(skipped <= 0) {
                throw new java.io.EOFException();
            }
            count -= skipped;
        }
    }

    private static void skipNames(DataInputStream in, int count) throws Exception {
        for(int i = 0; i < count; ++i) {
            skip(in, in.readUnsignedShort());
        }
    }

    private static int[] readIds(DataInputStream in) throws Exception {
        int[] ids = new int[in.readUnsignedByte()];
        for(int i = 0; i < ids.length; ++i) {
            ids[i] = in.readShort();
        }
        return ids;
    }

    /**
     * Returns {sheetCount, animationCount}, or zeros when the file cannot be read.
     */
    public static int[] counts() {
        int[] counts = new int[2];
        DataInputStream in = ActorData.open(PATH);
        try {
            counts[0] = in.readShort();
            skipNames(in, counts[0]);
            counts[1] = in.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(in);
        return counts;
    }

    private static void close(DataInputStream in) {
        try {
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * The level table sits after every frame, so the frames are skipped to reach it.
     */
    private static void readLevels() {
        if(usedIds != null) {
            return;
        }
        DataInputStream in = ActorData.open(PATH);
        try {
            skipNames(in, in.readShort());
            int animationCount = in.readShort();
            for(int i = 0; i < animationCount; ++i) {
                in.readByte();
                skip(in, in.readUnsignedByte() * FRAME_BYTES);
            }
            int levelCount = in.readUnsignedByte();
            int[][] used = new int[levelCount][];
            releasedIds = new int[levelCount][];
            for(int i = 0; i < levelCount; ++i) {
                used[i] = readIds(in);
                releasedIds[i] = readIds(in);
            }
            usedIds = used;
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(in);
    }

    public static int[] levelIds(int level) {
        readLevels();
        return usedIds == null || level < 0 || level >= usedIds.length ? null : usedIds[level];
    }

    public static int[] releasableIds(int level) {
        readLevels();
        return usedIds == null || level < 0 || level >= usedIds.length ? null : releasedIds[level];
    }

    private static boolean listed(int[] ids, int id) {
        for(int i = 0; i < ids.length; ++i) {
            if(ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the listed animations that are not loaded yet, and the sheet objects they use.
     * Images come later, in prepareSheets.
     */
    public static void load(String path, int[] ids, Animation[] animations, SpriteSheet[] sheets) {
        if(ids == null || animations == null) {
            return;
        }
        DataInputStream in = ActorData.open(path);
        try {
            String[] names = new String[in.readShort()];
            for(int i = 0; i < names.length; ++i) {
                names[i] = in.readUTF();
            }
            int count = in.readShort();
            for(int id = 0; id < count && id < animations.length; ++id) {
                int sheet = in.readUnsignedByte();
                int frameCount = in.readUnsignedByte();
                if(animations[id] != null || !listed(ids, id)) {
                    skip(in, frameCount * FRAME_BYTES);
                    continue;
                }
                Animation animation = new Animation();
                short[] frames = new short[frameCount * Animation.STRIDE];
                for(int i = 0; i < frames.length; i += Animation.STRIDE) {
                    for(int field = 0; field < 6; ++field) {
                        frames[i + field] = in.readShort();
                    }
                    frames[i + 6] = (short)in.readUnsignedByte();
                }
                animation.frames = frames;
                if(sheets[sheet] == null) {
                    sheets[sheet] = new SpriteSheet();
                    sheets[sheet].name = names[sheet];
                }
                animation.sheet = sheets[sheet];
                animation.sheetIndex = sheet;
                animations[id] = animation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(in);
    }

    /**
     * Disposes the listed animations, then frees every sheet no remaining animation draws from.
     */
    public static void release(int[] ids, Animation[] animations, SpriteSheet[] sheets) {
        if(ids == null || animations == null) {
            return;
        }
        for(int i = 0; i < ids.length; ++i) {
            int id = ids[i];
            if(id >= 0 && id < animations.length && animations[id] != null) {
                animations[id].dispose();
                animations[id] = null;
            }
        }
        for(int sheet = 0; sheet < sheets.length; ++sheet) {
            if(sheets[sheet] == null) {
                continue;
            }
            boolean used = false;
            for(int id = 0; id < animations.length && !used; ++id) {
                used = animations[id] != null && animations[id].sheetIndex == sheet;
            }
            if(!used) {
                sheets[sheet].free();
                sheets[sheet] = null;
            }
        }
    }

    public static void prepareSheets(SpriteSheet[] sheets) {
        if(sheets == null) {
            return;
        }
        for(int i = 0; i < sheets.length; ++i) {
            if(sheets[i] != null) {
                sheets[i].load();
            }
        }
    }
}

package unnamed;

import java.io.DataInputStream;

/**
 * Static game data and the tables of the current level.
 *
 * /bin/data.bin (loadStaticData): byte featureFlags; short bubbleAnimation; short typeCount, per
 * type: short classId, animation, hp, speed (8.8 pixels a frame), damage, width, height; short
 * styleCount, per style: short colourId, fontId.
 *
 * /bin/text.bin (loadTextData): short choiceCount, per choice: UTF caption, short signCount and
 * that many shorts (triples, as dialog signs), byte optionCount and that many UTF options; short
 * statusCount and that many UTF status texts (title, description pairs).
 *
 * /bin/actorN.bin (loadLevel): short actorCount, short wordsPerActor, then the words of every
 * actor; short cutsceneCount, per cutscene: short length in ticks, byte actorCount, per actor:
 * short actorIndex, short keyCount and keyCount triples (tick, x, y).
 */
public final class ActorData {
    private static ActorData instance;
    public static short[] actorTable;
    public static int[] actorOffsets;
    public static int actorCount;
    public static short[] classIds;
    // Per type: {animation, hp, speed, damage, width, height}.
    public static short[][] typeStats;
    public static int animationCount;
    public static Animation[] animations;
    public static SpriteSheet[] spriteSheets;
    public static short bubbleAnimation;
    public static byte featureFlags;
    public static short[][] textStyles;
    public static String[] choiceTexts;
    public static short[][] choiceSignTable;
    public static String[][] choiceOptions;
    public static int[] choiceResults;
    public static int cutsceneCount;
    public static short[] cutsceneLengths;
    public static byte[] cutsceneActorCounts;
    public static short[][] cutsceneActors;
    public static short[][][] cutsceneData;

    public static ActorData getInstance() {
        if(instance == null) {
            instance = new ActorData();
        }
        return instance;
    }

    static DataInputStream open(String path) {
        return new DataInputStream(GameCanvas.openResource(ActorData.class, path));
    }

    static short[] readShorts(DataInputStream in, int count) throws Exception {
        short[] values = new short[count];
        for(int i = 0; i < count; ++i) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Sizes the animation and sheet arrays from the header of animation.bin.
     */
    public void init() {
        int[] counts = AnimationLoader.counts();
        spriteSheets = new SpriteSheet[counts[0]];
        animationCount = counts[1];
        animations = new Animation[animationCount];
    }

    public void loadStaticData() {
        try {
            DataInputStream in = open("/bin/data.bin");
            featureFlags = in.readByte();
            bubbleAnimation = in.readShort();
            int types = in.readShort();
            classIds = new short[types];
            typeStats = new short[types][];
            for(int i = 0; i < types; ++i) {
                classIds[i] = in.readShort();
                typeStats[i] = readShorts(in, 6);
            }
            textStyles = new short[in.readShort()][];
            for(int i = 0; i < textStyles.length; ++i) {
                textStyles[i] = readShorts(in, 2);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadTextData() {
        try {
            DataInputStream in = open("/bin/text.bin");
            int count = in.readShort();
            choiceTexts = new String[count];
            choiceSignTable = new short[count][];
            choiceOptions = new String[count][];
            choiceResults = new int[count];
            for(int i = 0; i < count; ++i) {
                choiceTexts[i] = in.readUTF();
                choiceSignTable[i] = readShorts(in, in.readShort());
                choiceOptions[i] = new String[in.readByte()];
                for(int j = 0; j < choiceOptions[i].length; ++j) {
                    choiceOptions[i][j] = in.readUTF();
                }
            }
            LevelData.statusTexts = new String[in.readShort()];
            for(int i = 0; i < LevelData.statusTexts.length; ++i) {
                LevelData.statusTexts[i] = in.readUTF();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadLevel(int level) {
        try {
            DataInputStream in = open(new StringBuffer().append("/bin/actor").append(level).append(".bin").toString());
            actorCount = in.readShort();
            int words = in.readShort();
            actorTable = readShorts(in, actorCount * words);
            actorOffsets = new int[actorCount];
            for(int i = 0; i < actorCount; ++i) {
                actorOffsets[i] = i * words;
            }
            GameCanvas.actorSlotOf = new short[actorCount];
            GameCanvas.actorRegionMask = new long[actorCount];
            cutsceneCount = in.readShort();
            cutsceneLengths = new short[cutsceneCount];
            cutsceneActorCounts = new byte[cutsceneCount];
            cutsceneActors = new short[cutsceneCount][];
            cutsceneData = new short[cutsceneCount][][];
            for(int c = 0; c < cutsceneCount; ++c) {
                cutsceneLengths[c] = in.readShort();
                cutsceneActorCounts[c] = in.readByte();
                cutsceneActors[c] = new short[cutsceneActorCounts[c]];
                cutsceneData[c] = new short[cutsceneActorCounts[c]][];
                for(int i = 0; i < cutsceneActorCounts[c]; ++i) {
                    cutsceneActors[c][i] = in.readShort();
                    cutsceneData[c][i] = readShorts(in, in.readShort() * 3);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

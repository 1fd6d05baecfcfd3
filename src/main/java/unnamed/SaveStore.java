package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The save game and the score table, one record in the RMS record store named by the caller.
 * Record layout (DataOutputStream, big-endian):
 *   int version
 *   int currentLevel
 *   short n, n shorts: the hero's stats (n is 0 before any level was played)
 *   short n, n shorts: LevelData.switchValues
 *   short n, n shorts: LevelData.variables
 *   boolean SoundManager.enabled
 *   6 times: int score, UTF name (GameCanvas.highScores, highScoreNames)
 */
public final class SaveStore {
    public static void save(String storeName, int version) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(version);
            out.writeInt(GameCanvas.currentLevel);
            writeShorts(out, GameCanvas.mainActor == null ? null : GameCanvas.mainActor.stats);
            writeShorts(out, LevelData.switchValues);
            writeShorts(out, LevelData.variables);
            out.writeBoolean(SoundManager.enabled);
            for(int i = 0; i < 6; ++i) {
                out.writeInt(GameCanvas.highScores[i]);
                String name = GameCanvas.highScoreNames[i];
                out.writeUTF(name == null ? "" : name);
            }
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(storeName, true);
            if(store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /**
     * False when nothing of this version is saved; the game state and the score table are then
     * left as they are.
     */
    public static boolean load(String storeName, int version) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
            if(store.getNumRecords() == 0) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            if(in.readInt() != version) {
                return false;
            }
            GameCanvas.currentLevel = in.readInt();
            if(GameCanvas.mainActor == null) {
                GameCanvas.mainActor = new HeroActor();
            }
            GameCanvas.mainActor.stats = readShorts(in, GameCanvas.mainActor.stats);
            LevelData.switchValues = readShorts(in, LevelData.switchValues);
            LevelData.variables = readShorts(in, LevelData.variables);
            SoundManager.enabled = in.readBoolean();
            for(int i = 0; i < 6; ++i) {
                GameCanvas.highScores[i] = in.readInt();
                GameCanvas.highScoreNames[i] = in.readUTF();
            }
            return true;
        } catch(Exception e) {
            // RecordStoreNotFoundException: nothing saved yet.
            return false;
        } finally {
            close(store);
        }
    }

    private static void writeShorts(DataOutputStream out, short[] values) throws Exception {
        int count = values == null ? 0 : values.length;
        out.writeShort(count);
        for(int i = 0; i < count; ++i) {
            out.writeShort(values[i]);
        }
    }

    /**
     * Reads into the existing array, so references to it stay valid; a missing array is made at
     * the saved length, and extra saved values are skipped.
     */
    private static short[] readShorts(DataInputStream in, short[] values) throws Exception {
        int count = in.readShort();
        if(values == null) {
            values = new short[count];
        }
        for(int i = 0; i < count; ++i) {
            short value = in.readShort();
            if(i < values.length) {
                values[i] = value;
            }
        }
        return values;
    }

    private static void close(RecordStore store) {
        if(store != null) {
            try {
                store.closeRecordStore();
            } catch(Exception e) {
            }
        }
    }
}

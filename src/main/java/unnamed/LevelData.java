package unnamed;

import java.io.DataInputStream;

/**
 * Switches, variables and the events of the current level.
 *
 * /bin/switch.bin (init): short switchCount, that many bytes of switch types (type 2 is cleared
 * at every level start), short variableCount.
 *
 * /bin/eventN.bin (loadLevel): short eventCount, per event: short trigger, four shorts of
 * trigger parameters, short guard switch (-1 none; the event waits while it is set), short
 * scriptLength and that many shorts of script; short dialogCount, per dialog: UTF text, short
 * signCount and that many shorts (triples: char index, kind, value).
 *
 * Triggers: 0 level start or arrival; 1 talk to actor p0; 2 hero inside the rectangle p0, p1 to
 * p2, p3; 3 switch p0 set. A script is a list of commands, each an opcode and its arguments
 * (ARGS); jumps name an offset in the script.
 */
public final class LevelData {
    private static final int START = 0;
    private static final int TALK = 1;
    private static final int AREA = 2;
    private static final int SWITCHED = 3;
    private static final byte[] ARGS = {0, 5, 1, 3, 3, 2, 3, 3, 2, 2, 4, 1, 5, 0, 2, 1, 3};
    public static short[] switchValues;
    public static byte[] switchTypes;
    public static short[] variables;
    public static String[] dialogTexts;
    public static short[][] dialogSignTable;
    public static String[] statusTexts;
    public static short[][] eventData;
    public static short[][] scriptData;
    public static boolean eventRunning;
    public static Actor eventActor;
    public static int pendingActions;
    public static int pendingMoves;
    private static int currentEvent = -1;
    private static int pc;

    public static void init() {
        try {
            DataInputStream in = ActorData.open("/bin/switch.bin");
            switchValues = new short[in.readShort()];
            switchTypes = new byte[switchValues.length];
            in.readFully(switchTypes);
            variables = new short[in.readShort()];
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLevel(int level) {
        currentEvent = -1;
        eventActor = null;
        try {
            DataInputStream in = ActorData.open(new StringBuffer().append("/bin/event").append(level).append(".bin").toString());
            int count = in.readShort();
            eventData = new short[count][];
            scriptData = new short[count][];
            for(int i = 0; i < count; ++i) {
                eventData[i] = ActorData.readShorts(in, 6);
                scriptData[i] = ActorData.readShorts(in, in.readShort());
            }
            count = in.readShort();
            dialogTexts = new String[count];
            dialogSignTable = new short[count][];
            for(int i = 0; i < count; ++i) {
                dialogTexts[i] = in.readUTF();
                dialogSignTable[i] = ActorData.readShorts(in, in.readShort());
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variable 0 holds the current objective plus one; -1 means none.
     */
    public static int currentStatusIndex() {
        return variables[0] - 1;
    }

    public static Actor findActor(short id) {
        return id < 0 ? null : GameCanvas.getActiveActor(id);
    }

    public static boolean movesRunning() {
        return pendingMoves > 0;
    }

    public static boolean actionsRunning() {
        return pendingActions > 0;
    }

    /**
     * The first entry of the level table whose type has the class; -1 if none.
     */
    public static int findClass(int classId) {
        for(int i = 0; i < ActorData.actorCount; ++i) {
            if(ActorData.classIds[GameCanvas.getActorClass(i)] == classId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first event whose guard is clear and whose trigger holds: automatic ones (start and
     * switch) when talker is -2, a talk to actor talker, or the hero inside an area.
     */
    private static int findEvent(int talker, Actor hero) {
        for(int i = 0; eventData != null && i < eventData.length; ++i) {
            short[] e = eventData[i];
            if(e[5] >= 0 && switchValues[e[5]] != 0) {
                continue;
            }
            switch(e[0]) {
                case START:
                    if(talker == -2) {
                        return i;
                    }
                    break;
                case SWITCHED:
                    if(talker == -2 && switchValues[e[1]] != 0) {
                        return i;
                    }
                    break;
                case TALK:
                    if(talker == e[1]) {
                        return i;
                    }
                    break;
                case AREA:
                    if(hero != null && talker == -1) {
                        int x = hero.posX >> 8;
                        int y = hero.posY >> 8;
                        if(x >= e[1] && y >= e[2] && x < e[3] && y < e[4]) {
                            return i;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    private static boolean begin(int event) {
        if(event < 0) {
            return false;
        }
        currentEvent = event;
        pc = 0;
        GameCanvas.switchScene(16);
        return true;
    }

    /**
     * Called by the hero in play: starts an automatic event or one whose area he stands in.
     */
    public static void checkTriggers(Actor hero) {
        if(!begin(findEvent(-2, null))) {
            begin(findEvent(-1, hero));
        }
    }

    public static boolean talk(int actorIndex) {
        return begin(findEvent(actorIndex, null));
    }

    /**
     * Scene 16: goes on with the current event, or starts a waiting automatic one, until a
     * command leaves the scene. With nothing to run, play resumes.
     */
    public static void runEvents() {
        if(!eventRunning) {
            eventRunning = true;
            if(currentEvent < 0 && (currentEvent = findEvent(-2, null)) >= 0) {
                pc = 0;
            }
        }
        if(currentEvent < 0) {
            GameCanvas.switchScene(4);
            return;
        }
        while(currentEvent >= 0 && GameCanvas.sceneId == 16) {
            step(scriptData[currentEvent]);
        }
    }

    private static void finish() {
        currentEvent = -1;
        eventRunning = false;
    }

    private static void step(short[] script) {
        int op = script[pc];
        int arg = pc + 1;
        pc += 1 + ARGS[op];
        switch(op) {
            case 0:
                finish();
                GameCanvas.switchScene(4);
                return;
            case 1:
                GameCanvas.dialogType = script[arg];
                GameCanvas.dialogNpcId = script[arg + 1];
                GameCanvas.speakerSide = script[arg + 2];
                GameCanvas.dialogBubbleFrame = script[arg + 3];
                GameCanvas.dialogLineIndex = script[arg + 4];
                GameCanvas.switchScene(15);
                return;
            case 2:
                GameCanvas.choiceId = (byte)script[arg];
                GameCanvas.switchScene(18);
                return;
            case 3:
                if(ActorData.choiceResults[script[arg]] != script[arg + 1]) {
                    pc = script[arg + 2];
                }
                return;
            case 4: {
                // x -1 pans back to the hero.
                Actor hero = GameCanvas.mainActor;
                GameCanvas.targetX = script[arg] < 0 ? hero.posX : script[arg] << 8;
                GameCanvas.targetY = script[arg] < 0 ? hero.posY : script[arg + 1] << 8;
                GameCanvas.cameraSpeed = script[arg + 2] << 8;
                GameCanvas.switchScene(17);
                return;
            }
            case 5:
                GameCanvas.cutsceneIndex = script[arg];
                GameCanvas.cutsceneTick = -1;
                GameCanvas.cutsceneActorIndex = script[arg + 1];
                GameCanvas.cutsceneActor = GameCanvas.getActiveActor(script[arg + 1]);
                // Camera mode 0 may be skipped, which only play (scene 4) allows: the event ends
                // there. Other modes run in scene 19 and the event resumes after them.
                if(GameCanvas.cutsceneActor.getProperty(16399) == 0) {
                    finish();
                    GameCanvas.switchScene(4);
                } else {
                    GameCanvas.switchScene(19);
                }
                return;
            case 6:
                eventActor = GameCanvas.getActiveActor(script[arg]);
                eventActor.startMove(script[arg + 1], script[arg + 2]);
                GameCanvas.switchScene(4);
                return;
            case 7:
                eventActor = GameCanvas.getActiveActor(script[arg]);
                eventActor.startAction(script[arg + 1], script[arg + 2]);
                GameCanvas.switchScene(4);
                return;
            case 8:
                switchValues[script[arg]] = script[arg + 1];
                return;
            case 9:
                variables[script[arg]] = script[arg + 1];
                return;
            case 10:
                GameCanvas.mapManager.map.setTile(script[arg], script[arg + 1], script[arg + 2], script[arg + 3]);
                // Kept for the next visit: category 1, the column and row packed as 12 bits each.
                GameCanvas.storeStateEntry(1, GameCanvas.currentLevel, script[arg + 1] << 12 | script[arg + 2], new short[] {script[arg], script[arg + 3]});
                return;
            case 11:
                variables[0] = (short)(script[arg] + 1);
                MenuPanel.statusIndex = script[arg];
                // Frames that the objective's title stays on screen.
                MenuPanel.statusTimer = 50;
                return;
            case 12:
                finish();
                GameCanvas.changeLevel(script[arg], script[arg + 1], script[arg + 2], script[arg + 3], script[arg + 4] != 0);
                return;
            case 13:
                finish();
                GameCanvas.switchScene(28);
                return;
            case 14:
                GameCanvas.mainActor.stats[script[arg]] += script[arg + 1];
                return;
            case 15:
                pc = script[arg];
                return;
            case 16:
                if(switchValues[script[arg]] != script[arg + 1]) {
                    pc = script[arg + 2];
                }
                return;
            default:
                finish();
                return;
        }
    }
}

/*
 * Drives the game from the canvas paint callback: each frame runs the update and paint pair chosen
 * by sceneId, and switchScene calls the leaving scene's exit hook and then the new scene's entry
 * hook, so shared static state is set up and torn down around each change. A background thread
 * steps loadPhase to 100 while scene 3 shows progress; then startLevel builds a 160-slot actor
 * pool, kept as active and free lists, and picks the next scene from pendingAction. Actors are
 * activated each frame when their bounds meet the camera view. Until startedCount reaches 1, the
 * canvas only shows a splash decrypted from an embedded byte array.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Runnable drives either the splash loop or the game loop, depending on startedCount;
 * PlayerListener is used only to rewind media that has ended.
 */
public final class GameCanvas extends FullCanvas implements Runnable,PlayerListener {
    /**
     * The hero. createActors stores it in actors[0] and reuses the same object across levels, and
     * the default case of createActorShell never replaces a slot that holds it.
     */
    public static HeroActor mainActor;
    /**
     * Selects the update/paint pair in paint(). In this file only switchScene writes it, and that
     * method also runs the exit and entry hooks.
     */
    public static int sceneId;
    /**
     * The scene active before the last switchScene call. Help, about, the sound prompt and the
     * cutscene scene return to it with switchScene(previousScene).
     */
    public static int previousScene;
    public static Graphics screenGraphics;
    public static DirectGraphics directGraphics;
    public static boolean initialized;
    /**
     * Reset to 0 on every switchScene; in this file only the about screen increments it.
     */
    public static int frameCounter;
    public static ResourceManager resources;
    public static ActorData actorData;
    public static MapManager mapManager;
    public static EffectManager effects;
    /**
     * Actor index the battle stage focuses on, or -1 for none. While it is not -1,
     * updateActorVisibility updates battleStage and paintScene draws it.
     */
    public static short focusActorIndex;
    /**
     * Frames left showing the death message in scene 23. setDeathTimer starts it at 30, and any
     * key during the countdown sets it to zero.
     */
    public static short deathTimer;
    private static Image background;
    private static Image loadingBar;
    /**
     * True from class load until the first key on the main menu. While it is true, menu input is
     * ignored and the intro image blinks.
     */
    private static boolean introPlaying;
    /**
     * Vertical pitch of choice rows, set to UiConfig.lineHeight + 10 in the static initializer; it
     * also sizes the one-row title menu panel.
     */
    private static int itemSpacing;
    private static int menuHeight;
    private static int menuWidth;
    private static Image introImage;
    /**
     * Counts consecutive frames on which the intro image was drawn. When it reaches 8, the next
     * frame draws nothing and resets it, so the image shows 8 frames out of every 9.
     */
    private static short introFrame;
    public static final String[] mainMenuItems;
    public static final String[] pauseMenuItems;
    /**
     * Cursor of the pause menu; initSoundPrompt also seeds choiceIndex from it.
     */
    public static int menuSelection;
    public static boolean noSaveShown;
    public static String noSaveMessage;
    public static boolean deleteConfirmShown;
    public static String deleteWarning;
    public static String statusText;
    public static Image moreGameImage;
    public static boolean moreGameLoaded;
    /**
     * Progress of the loading thread from 0 to 100, one step per advanceLoadStep call;
     * updateLoading waits for 100 before it starts the level.
     */
    private static int loadPhase;
    /**
     * Frames spent in scene 3. It sets the width of the progress bar and must reach 100 before the
     * level starts.
     */
    private static int loadTicks;
    /**
     * Camera step length in 1/256-pixel units; the value 1280 is 5 pixels per frame.
     */
    public static int cameraSpeed;
    public static int cameraStepX;
    public static int cameraStepY;
    /**
     * The camera goal in 1/256-pixel units, compared with cameraX and cameraY in
     * computeCameraTarget.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Camera centre in 1/256-pixel units while scene 17 pans. Each frame adds cameraStepX/Y and
     * moves the view to these values shifted right by 8.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames left in the current pan; updateCameraMove counts it down.
     */
    public static int cameraSteps;
    /**
     * Tells startLevel what to do once loading ends: 0 starts fresh; 1 also recentres the camera
     * on the hero; 2 places the hero at the changeLevel target and restores saved actor states.
     */
    public static byte pendingAction;
    /**
     * Actor index that initLevel force-activates for the hero; 0 from the static initializer.
     */
    private static int playerActorIndex;
    /**
     * Holds the size of the loading2 background image, set in initLoadingScreen; loadingBarHeight
     * likewise.
     */
    public static int loadingBarWidth;
    public static int loadingBarHeight;
    private static int loadingAnimOffset;
    /**
     * Wrapped lines shared by the help, about, kill-summary and typewriter screens. Each of those
     * screens' exit or reset methods sets it to null.
     */
    public static String[] textLines;
    /**
     * Recomputed on every paintTextLines call as the line count divided by 6, rounded up.
     */
    private static int textPageCount;
    public static int textPage;
    /**
     * Dialog layout. Types 0, 2 and 3 use the bottom box and type 1 the centred box; type 2 also
     * advances by itself after idle frames; types 0 and 3 draw the speaker bubble.
     */
    public static short dialogType;
    public static short dialogNpcId;
    public static short speakerSide;
    /**
     * Animation frame for the speaker bubble, or -1 for no bubble.
     */
    public static short dialogBubbleFrame;
    /**
     * Index into LevelData.dialogTexts and dialogSignTable, read by initDialogText.
     */
    public static short dialogLineIndex;
    public static Actor dialogSpeaker;
    public static String dialogText;
    /**
     * Sign triples for the current dialog text, in the format paintDialogText describes.
     */
    private static short[] dialogSigns;
    /**
     * Colour the dialog painter starts each page with. A page change copies savedColor into it, so
     * a style switched by a sign carries over to the next page.
     */
    private static int dialogColor;
    /**
     * Colour in effect before the last character drawn; paintDialogBody also stores its final
     * colour here when it returns.
     */
    private static int savedColor;
    /**
     * dialogCharStart and dialogCharEnd bound the characters to paint. The painters pull End back
     * to where the box filled up, and a press moves Start to that point for the next page. End
     * equal to the text length means the last page is showing.
     */
    private static int dialogCharStart;
    private static int dialogCharEnd;
    private static int[] dialogBox;
    /**
     * choiceBox and dialogBox have the layout {0, x, y, width, height}; the painters read indices
     * 1 to 4.
     */
    private static int[] choiceBox;
    /**
     * Frames without a press of 20608 in a type-2 dialog.
     */
    private static int idleCounter;
    public static int levelSlot;
    /**
     * Cursor of the current choice list, as an index into choiceLabels.
     */
    private static int choiceIndex;
    private static String[] choiceLabels;
    private static String choiceCaption;
    public static byte choiceId;
    /**
     * Sign triples for the choice caption, drawn by paintDialogText.
     */
    private static short[] choiceSigns;
    /**
     * choiceVisibleRows rows are drawn, starting at choiceScrollOffset. Every setChoiceRange call
     * in this file passes choiceLabels.length as choiceItemCount, so the two stay equal.
     */
    private static byte choiceVisibleRows;
    private static byte choiceItemCount;
    private static byte choiceScrollOffset;
    public static DialogBubble dialogBubble;
    /**
     * Enemy count that paintKillCount raises toward killTarget while the kill summary shows.
     */
    public static int killCount;
    /**
     * While true, keyPressed and keyReleased drop device key events.
     */
    public static boolean inputLocked;
    /**
     * Loop condition of the game thread; once it is false the loop ends and exitGame runs.
     */
    private static boolean running;
    /**
     * Animation ids of the level being loaded, chosen at phase 25 and loaded at phase 59.
     */
    private static int[] levelAnimationIds;
    private static int[] releasableAnimationIds;
    /**
     * Level left by the last beginLevel, or -1 before any; loading phase 1 frees its animations.
     */
    public static int previousLevel;
    public static int currentLevel;
    /**
     * actorNext and actorPrev chain the 160 slots into two doubly linked lists: the active list
     * from actorHead and the free list from actorFree. The value -1 ends a list.
     */
    public static int[] actorNext;
    public static int[] actorPrev;
    public static int actorHead;
    public static int actorFree;
    /**
     * Per-slot next link of the depth-sorted draw list that paintActors builds each frame.
     */
    public static int[] actorDrawNext;
    /**
     * Next slot, saved before an actor is ticked, so the walk can continue even if the current
     * slot is unlinked during the call.
     */
    public static int actorIterNext;
    /**
     * For each actor index in the level table, its slot in actors, or -1 when the actor is
     * inactive.
     */
    public static short[] actorSlotOf;
    /**
     * For each actor index, the map cells its bounds touch, as bits from computeRegionMask; set
     * once at level start.
     */
    public static long[] actorRegionMask;
    public static Actor[] actors;
    /**
     * Class id used when an actor is activated with a negative index; createActorShell resets it
     * to -1 after use.
     */
    public static int pendingActorClass;
    /**
     * Passed as true to mapManager.scrollTo on the first scroll after a level starts; cleared
     * after the next frame's scroll.
     */
    public static boolean cameraFirstFrame;
    /**
     * The running cutscene, or -1. cutsceneTick stays -1 until the first step runs
     * activateCutsceneActors.
     */
    public static int cutsceneIndex;
    public static int cutsceneTick;
    /**
     * Counts thirds of a tick: 3 per tick at normal speed, 1 per call in slow mode.
     */
    public static int cutsceneSubTick;
    /**
     * Actor index of the cutscene owner; cutsceneActor holds its object, whose property 16399
     * picks the camera and skip behaviour.
     */
    public static int cutsceneActorIndex;
    public static Actor cutsceneActor;
    /**
     * Arrival position, facing and result flag that changeLevel remembers until startLevel applies
     * them.
     */
    private static int savedTargetX;
    private static int savedTargetY;
    private static int savedFacing;
    private static boolean savedShowResult;
    /**
     * Saved state for each level, keyed by the decimal string of packStateKey. The values are
     * short arrays whose layout depends on the category.
     */
    private static Hashtable savedActorStates;
    /**
     * HUD and frame images loaded on demand; loadUiImages fills only missing entries.
     */
    public static Image[] uiIcons;
    public static Image[] borderImages;
    public static Image[] leftEdgeImages;
    public static Image[] topEdgeImages;
    public static Image[] arrowImages;
    public static Image[] numberImages;
    public static Image statusBackground;
    /**
     * Current x of the scrolling status text, moved 2 pixels left on each paint.
     */
    public static int statusScrollX;
    /**
     * {29, 213, 176, 76}, passed to BarRenderer.drawScrolling; index 3 is also the x where the
     * scroll restarts.
     */
    public static final int[] statusScrollBounds;
    /**
     * Entry in LevelData.statusTexts to scroll, or a negative value for none.
     */
    private static int statusTextIndex;
    /**
     * Track that was playing when the canvas was hidden; it is replayed when the hide pause ends.
     */
    private static int savedTrack;
    /**
     * Set to 1 when the canvas is hidden during a dialog, so resuming from the pause menu goes to
     * scene 16 instead of play.
     */
    public static int resumeFlag;
    public static String pendingMessage;
    /**
     * While true, paint shows only the pause prompt and waits for key mask 128.
     */
    public static boolean pausedByHide;
    public static long playStartTime;
    /**
     * Start time of the current pause. restoreGameTime and showNotify add the span since then to
     * playStartTime.
     */
    public static long pauseStartTime;
    private static String endingText;
    private static String[] endingLines;
    /**
     * Number of pieces parseEndingText split from endingText.
     */
    private static int endingLineCount;
    /**
     * The six best scores in descending order, matched to highScoreNames by index.
     */
    public static int[] highScores;
    public static String[] highScoreNames;
    public static NameInput nameInput;
    /**
     * True when the final score ranks; the name field is then shown and 4096 stores the score.
     */
    public static boolean nameEntryEnabled;
    /**
     * Typewriter state: characters shown of the current line, the line within the page, and the
     * page. The line and page counts are recomputed on each paint.
     */
    public static int typewriterChar;
    public static int typewriterLineCount;
    public static int typewriterPageCount;
    public static int typewriterLine;
    public static int typewriterPage;
    /**
     * 2 while the first story page is typed, 1 for the second.
     */
    public static short storyStage;
    /**
     * Set by paintTypewriterText once the last page is confirmed; advanceStory acts on it.
     */
    public static boolean storyPageEnd;
    public static BattleStage battleStage;
    /**
     * While true, paintKillCount shows the summary and effects are not painted.
     */
    public static boolean killCountActive;
    /**
     * Kill count the summary counts up to; ten times this value is added to the score when the
     * summary closes.
     */
    public static short killTarget;
    private static String[] helpLines;
    private static String[] aboutLines;
    /**
     * Created once by createCanvasHost; while its showing flag is set, the boot scene waits.
     */
    private static CanvasHost canvasHost;
    public static String websiteUrl;
    /**
     * Once true, paint ends the game on the next frame.
     */
    public static boolean openingUrl;
    /**
     * Twenty decimal strings read from the decrypted payload; each splash frame passes one of them
     * through decodeString.
     */
    private static String[] checksumStrings;
    /**
     * The encrypted 1083-byte payload. loadSplash replaces it with the decrypted bytes and then
     * drops it.
     */
    private static byte[] data;
    /**
     * Which checksumStrings entry the next splash frame decodes.
     */
    private int decryptIndex = 0;
    /**
     * frameIntervalMs and runLimitMs pace the splash loop; runElapsedMs is the splash time counted
     * so far.
     */
    private int frameIntervalMs;
    private long runLimitMs;
    private static long runElapsedMs;
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * Required first byte of a payload in decryptPayload.
     */
    private byte magicByte = 2;
    /**
     * RC4 permutation and its two indices. They are kept between rc4Crypt calls so the key stream
     * continues.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values, processed bit count, partial block and message schedule; sha1Finish
     * drops the two buffers.
     */
    private int hashH0;
    private int hashH1;
    private int hashH2;
    private int hashH3;
    private int hashH4;
    private long hashBitCount;
    private int hashBufferLen;
    private byte[] hashBuffer;
    private int[] hashWords;
    /**
     * 0 during the splash and 1 after markStarted; the first hideNotify at 1 raises it to 2.
     * nowMillis, openResource and currentDisplayable treat any value below 1 as the splash.
     */
    private static int startedCount;
    private static int integrityValue0 = -1597112596;
    private static long integrityValue1 = -72193853;
    private static int integrityValue2 = 1955452754;
    private static long integrityValue3 = -664336614;
    private static int integrityValue4 = -1671684058;
    private static long integrityValue5 = 1319798952;
    private static int integrityValue6 = 1402502940;
    private static long integrityValue7 = 2094005527;
    private static int integrityValue8 = -1757983097;
    private static long integrityValue9 = 3172581;
    private static int integrityValue10 = 2041371898;
    private static long integrityValue11 = 1181748058;
    private static int integrityValue12 = -956485776;
    private static long integrityValue13 = -1671684058;
    private static int integrityValue14 = -1634563036;
    private static long integrityValue15 = -106482985;
    private static int integrityValue16 = -126577053;
    private static long integrityValue17 = 163930757;
    private static int integrityValue18 = -1484669029;
    private static long integrityValue19 = -380046988;

    /**
     * Runs the exit hook of the current scene and records that scene in previousScene, then sets
     * sceneId and runs the entry hook of the new one. Scenes without a case keep their state.
     * Example: leaving pause (7) for play (4) calls restoreGameTime, which adds the pause span to
     * playStartTime, and then loadAnimationTextures. Switching to the scene already active runs
     * both its hooks again, and updateCameraMove relies on that to recompute a pan.
     */
    public static final void switchScene(int sceneId) {
        previousScene = GameCanvas.sceneId;
        // Every scene starts with frameCounter at 0.
        frameCounter = 0;
        switch(previousScene) {
            case 2:
                leaveMainMenu();
                break;
            case 3:
                leaveLoadingScreen();
                break;
            case 7:
                restoreGameTime();
                break;
            case 9:
                clearTextMenu();
                break;
            case 10:
                clearAbout();
                break;
            case 15:
                releaseDialog();
                break;
            case 16:
                resetInputFlags();
                break;
            case 18:
                closeChoiceBox();
                break;
            case 21:
                closeMenu();
                break;
            case 25:
                resetTextMenu();
                break;
            case 26:
                clearTextMenuState();
                break;
            case 27:
                leaveStory();
                break;
            default:
                break;
        }

        // Assigned after the exit hook, so exit hooks still see the old scene in sceneId.
        GameCanvas.sceneId = sceneId;
        switch(sceneId) {
            case 0:
                return;
            case 2:
                initMainMenu();
                return;
            case 3:
                initLoadingScreen();
                return;
            case 4:
                loadAnimationTextures();
                return;
            case 7:
                saveGameTime();
                return;
            case 8:
                clearInput();
                return;
            case 9:
                initHelpScreen();
                return;
            case 10:
                initAboutScreen();
                return;
            case 15:
                initDialogText();
                return;
            // Scene 16 has no entry work; its exit hook clears LevelData.eventRunning and the
            // input.
            case 16:
                return;
            case 17:
                computeCameraTarget();
                return;
            case 18:
                initChoiceBox();
                return;
            case 20:
                initStatusScreen();
                return;
            case 21:
                initSoundPrompt();
                return;
            case 22:
                initSoundSettingsMenu();
                return;
            case 23:
                setDeathTimer();
                return;
            case 25:
                initHighScoreMenu();
                return;
            case 26:
                initNameInput();
                // Unlike the other cases this one uses break, which ends the method the same way.
                break;
            case 27:
                initStoryScreen();
                return;
            case 28:
                parseEndingText();
                return;
            default:
                break;
        }
    }

    /**
     * Entry hook of scene 23: 30 frames of the death message, about 1.8 s at the 60 ms game loop,
     * before the continue prompt.
     */
    private static void setDeathTimer() {
        deathTimer = 30;
    }

    /**
     * Waits until the CanvasHost created by paintBoot stops showing, then enters the title menu
     * and loads the save record; the load result is not checked here. switchScene(2) runs
     * initMainMenu again as its entry hook.
     */
    private void updateBoot() {
        if(!CanvasHost.showing) {
            initMainMenu();
            switchScene(2);
            SaveStore.load("EVIL_HUNTER2_GAME", 1);
        }
    }

    /**
     * Clears the screen to black and creates the CanvasHost on the first frame only.
     */
    private void paintBoot(Graphics g) {
        fillScreen(g, 0);
        g.setClip(0, 0, 240, 320);
        createCanvasHost();
    }

    /**
     * Builds the title menu from mainMenuItems with one visible row, so the cursor scrolls through
     * the items inside a one-row panel. The panel is itemSpacing + 16 tall and sits 16 px above
     * the bottom: with a lineHeight of 16, itemSpacing is 26, the height 42 and the top 262.
     * setChoiceRange puts choiceIndex, which the title menu reads, back to 0.
     */
    private static void initMainMenu() {
        choiceLabels = mainMenuItems;
        textLines = null;
        deleteConfirmShown = false;
        menuSelection = 1;
        background = TextRenderer.loadImage("mainMenu");
        if(introPlaying && introImage == null) {
            introImage = TextRenderer.loadImage("zi");
        }

        setChoiceRange((byte)1, (byte)choiceLabels.length);
        menuHeight = itemSpacing * 1 + 16;
        menuWidth = 220;
        int top = 320 - menuHeight - 16;
        MenuPanel.mainPanel = MenuPanel.createPanel(10, top, menuWidth, menuHeight, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, top, menuWidth, menuHeight);
        MenuPanel.startAnimation((byte)0, 0, 1000);
    }

    /**
     * Exit hook of scene 2; drops the menu images and panels.
     */
    private static void leaveMainMenu() {
        background = null;
        introImage = null;
        MenuPanel.reset();
    }

    /**
     * While the intro plays, the first key only ends the intro; that key is not passed to the menu
     * on the same frame.
     */
    private static void updateMainMenu() {
        if(introPlaying) {
            if(KeyInput.anyKeyPressed()) {
                introPlaying = false;
                return;
            }
        } else {
            updateTitleChoice(choiceIndex);
            updateChoiceInput();
        }
    }

    /**
     * Draws, in order of priority, the no-save message, the delete confirmation, or the single
     * visible menu row placed 10 px above the panel top.
     */
    private static void paintMainMenu(Graphics g) {
        fillScreen(g, 0);
        if(background != null) {
            g.drawImage(background, 0, 0, 20);
        }

        g.setColor(0xffffff);

        // While introFrame is under 8, the image is drawn and the counter goes up; at 8 the else
        // branch resets it, so the image shows 8 frames out of 9.
        if(introPlaying && introFrame < 8) {
            if(introImage == null) {
                introImage = TextRenderer.loadImage("zi");
            }

            g.drawImage(introImage, 120, 280, 3);
            ++introFrame;
        } else {
            introFrame = 0;
        }

        if(!introPlaying) {
            if(noSaveShown) {
                TextRenderer.paintPrompt(g, noSaveMessage, null, null, 0x808080, 0xffffff);
                return;
            }
            if(deleteConfirmShown) {
                MenuPanel.paintFrame(g);
                int y = 160 - UiConfig.primaryFont.getHeight();
                TextRenderer.drawText(g, deleteWarning, 120, y, 33, 0xffffff, -1);
                g.setColor(0x808080);
                g.drawLine(60, y, 180, y);
                paintChoiceRows(g, new int[] {0, 120, y, 60, 60}, 0xffffff, -1, 17);
                return;
            }
            int top = MenuPanel.panelRects[MenuPanel.mainPanel][2] - 10;
            paintChoiceRows(g, new int[] {0, 120, top, 60, 200}, 0, -1, 17);
        }
    }

    /**
     * Moves menuSelection with wrap-around: up from 0 goes to itemCount - 1, and down from the
     * last item goes to 0, so with 5 pause items, up at 0 gives 4. Each mask is the union of two
     * masks that updateChoiceInput tests separately: 2621445 = 524289 | 2097156 and 5242890 =
     * 1048578 | 4194312. Returns true only from the up branch.
     */
    public static final boolean updateMenuNavigation(int itemCount) {
        if(KeyInput.isPressed(2621445)) {
            menuSelection = menuSelection == 0 ? itemCount - 1 : menuSelection - 1;
            return true;
        }

        if(KeyInput.isPressed(5242890)) {
            menuSelection = menuSelection == itemCount - 1 ? 0 : menuSelection + 1;
        }
        return false;
    }

    /**
     * Acts on the title menu selection; a shown no-save message or delete confirmation takes all
     * input first. Item 0 asks for confirmation when currentLevel is not 0, otherwise it wipes
     * saved states and starts level 0. Item 1 loads the save and resumes currentLevel, or shows
     * the no-save message. Item 2 opens websiteUrl through platformRequest. Items 3 to 6 switch to
     * scenes 9, 25, 10 and 8.
     */
    public static final void updateTitleChoice(int selected) {
        if(noSaveShown) {
            if(KeyInput.anyKeyPressed()) {
                noSaveShown = false;
            }
            return;
        }
        if(deleteConfirmShown) {
            if(KeyInput.isPressed(20608)) {
                // Choice 0 of the confirmation wipes switches, variables and saved actor states,
                // then starts level 0. pendingAction can be set after beginLevel because
                // startLevel reads it only when loading finishes.
                if(choiceIndex == 0) {
                    clearSavedStates();
                    currentLevel = 0;
                    beginLevel(0);
                    pendingAction = 0;
                    return;
                }
                // Any other choice rebuilds the title menu and hides the confirmation.
                MenuPanel.reset();
                initMainMenu();
                deleteConfirmShown = false;
            }
            return;
        }

        if(KeyInput.isPressed(20608)) {
            switch(selected) {
                case 0:
                    if(currentLevel != 0) {
                        deleteConfirmShown = true;
                        MenuPanel.reset();
                        choiceLabels = new String[] {"是", "否"};
                        setChoiceRange((byte)2, (byte)choiceLabels.length);
                        MenuPanel.mainPanel = MenuPanel.createPanel(10, 80, 220, 160, 1, MenuPanel.defaultStyle, 3);
                        MenuPanel.setBounds(10, 80, 220, 160);
                        MenuPanel.startAnimation((byte)0, 0, 1000);
                        // The cursor starts on the second label; only choice 0 wipes the save.
                        choiceIndex = 1;
                        return;
                    }
                    clearSavedStates();
                    pendingAction = 0;
                    beginLevel(0);
                    return;
                case 1:
                    if(SaveStore.load("EVIL_HUNTER2_GAME", 1)) {
                        pendingAction = 1;
                        beginLevel(currentLevel);
                        return;
                    }
                    noSaveShown = true;
                    return;
                case 2:
                    openingUrl = true;
                    // On failure, the request's error message is appended to statusText.
                    statusText = "S:";
                    try {
                        CMIDlet.instance.platformRequest(websiteUrl);
                        // The 100 ms sleep runs on the thread that calls paint.
                        Thread.sleep(100L);
                        return;
                    } catch (Exception e) {
                        statusText = statusText + e.getMessage();
                        e.printStackTrace();
                        return;
                    }
                case 3:
                    switchScene(9);
                    return;
                case 4:
                    switchScene(25);
                    return;
                case 5:
                    switchScene(10);
                    return;
                case 6:
                    switchScene(8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry hook of scene 8.
     */
    private static void clearInput() {
        KeyInput.clear();
    }

    /**
     * Works in two stages. Before the image is loaded, 8192 or 16384 loads it and, when the screen
     * was entered from the pause menu, frees all level resources; 4096 goes back. Once the image
     * is loaded, 8192 sets openingUrl, which makes paint end the game; 16384 or 4096 also stops
     * the game loop and requests websiteUrl. A failed image load still leaves moreGameLoaded true.
     */
    private static void updateMoreGameScreen() {
        if(!moreGameLoaded) {
            if(KeyInput.isPressed(8192) || KeyInput.isPressed(16384)) {
                moreGameLoaded = true;

                try {
                    moreGameImage = Image.createImage("/sp/moreGame.png");
                    if(previousScene == 7) {
                        releaseLevel(true);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if(KeyInput.isPressed(4096)) {
                switchScene(previousScene);
                return;
            }
        } else if(moreGameLoaded) {
            if(KeyInput.isPressed(8192)) {
                openingUrl = true;
                return;
            }

            if(KeyInput.isPressed(16384) || KeyInput.isPressed(4096)) {
                running = false;
                openingUrl = true;

                try {
                    CMIDlet.instance.platformRequest(websiteUrl);
                    return;
                } catch (ConnectionNotFoundException e) {
                    return;
                }
            }
        }
    }

    /**
     * openingUrl can be true here only if this frame's update set it, because paint checks it
     * before dispatching. Clearing running then ends the game loop.
     */
    private static void paintMoreGameScreen(Graphics g) {
        if(openingUrl) {
            running = false;
            return;
        }
        g.setClip(0, 0, 240, 320);
        fillScreen(g, 0);
        if(moreGameLoaded) {
            g.drawImage(moreGameImage, 120, 160, 3);
            TextRenderer.drawText(g, "确认", 8, 302, 36, 0, 0xff0000);
            TextRenderer.drawText(g, "退出", 222, 302, 40, 0, 0x00ff00);
            return;
        }
        fillScreen(g, 0);
        TextRenderer.drawText(g, "确认退出", 120, 160, 33, 0, 0xffffff);
        TextRenderer.drawText(g, "是", 222, 302, 40, 0, 0xff0000);
        TextRenderer.drawText(g, "否", 8, 302, 36, 0, 0x00ff00);
    }

    /**
     * Steps the loader on its own thread, with no pause, until loadPhase reaches 100. An exception
     * ends the thread with loadPhase below 100, and updateLoading then never starts the level.
     */
    private static void startLoadingThread() {
        new Thread() {
            public final void run() {
                try {
                    while(GameCanvas.getLoadPhase() < 100) {
                        GameCanvas.advanceLoadStep();
                    }
                    return;
                } catch (Exception exc) {
                    exc.printStackTrace();
                    return;
                }
            }
        }.start();
    }

    /**
     * Entry hook of scene 17. Converts the view's top-left corner to its centre in 1/256-pixel
     * units ('+' binds before '<<'): viewX 100 gives (100 + 120) << 8 = 56320. The step vector
     * points at the target with length cameraSpeed, and cameraSteps is the pixel distance divided
     * by the pixel step: 400 px at 1280 (5 px) gives 80 frames.
     */
    private static void computeCameraTarget() {
        cameraX = CameraView.viewX + 120 << 8;
        cameraY = CameraView.viewY + 160 << 8;
        int angle = TextRenderer.angleOf(targetX - cameraX, targetY - cameraY);
        cameraStepX = TextRenderer.scaleX(cameraSpeed, angle);
        cameraStepY = TextRenderer.scaleY(cameraSpeed, angle);
        if(cameraSpeed <= 0) {
            cameraSpeed = 1280;
        }

        cameraSteps = TextRenderer.distance(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (cameraSpeed >> 8);
    }

    /**
     * Pans one step per frame. With no steps left it re-enters scene 17, whose entry hook
     * recomputes the pan from the current view.
     */
    private void updateCameraMove() {
        if(cameraSteps == 0) {
            switchScene(17);
            return;
        }
        --cameraSteps;
        cameraX += cameraStepX;
        cameraY += cameraStepY;
        CameraView.moveTo(cameraX >> 8, cameraY >> 8);
        // Actors and effects keep running during the pan; updateLevelFrame leaves the camera
        // unfollowed while sceneId is 17.
        updateLevelFrame();
    }

    private void paintCameraMove(Graphics g) {
        paintWorld(g);
    }

    /**
     * Builds a fresh level after loading. Actor objects come first, because initActorLinks writes
     * their slotState; then every actor's slot is cleared and its region mask computed from its
     * table bounds. The hero record is force-activated, the camera placed, counters reset and the
     * battle stage set up, and the save record is written before the method returns.
     */
    public static final void initLevel() {
        createActors();
        initActorLinks();

        for(int i = 0; i < ActorData.actorCount; ++i) {
            actorSlotOf[i] = -1;
            // copyActorBounds overwrites the shared Actor.boundsBuffer, so the buffer is read
            // straight away.
            copyActorBounds(i, Actor.boundsBuffer);
            actorRegionMask[i] = computeRegionMask(Actor.boundsBuffer);
        }

        CameraView.locked = false;
        MenuPanel.init();
        // Forced activation, so the record's 0x02 flag cannot block the hero.
        activateActor(playerActorIndex, true);
        mainActor.init();
        Actor.globalCounter = 0;
        LevelData.eventRunning = false;
        mainActor.updateCamera();
        CameraView.follow(false);
        LevelData.pendingActions = 0;
        LevelData.pendingMoves = 0;
        cameraFirstFrame = true;
        MenuPanel.statusTimer = 0;
        MenuPanel.statusIndex = 0;
        KeyInput.clear();
        // scrollTo receives cameraFirstFrame as true here.
        mapManager.scrollTo(CameraView.viewX, CameraView.viewY, cameraFirstFrame);
        // Pauses push playStartTime forward, so nowMillis() minus playStartTime is play time
        // without pauses. Example: start at 10000, a 3000 ms pause moves it to 13000, and at time
        // 20000 the play time reads 7000.
        playStartTime = nowMillis();
        focusActorIndex = -1;
        battleStage.reset();
        setupBattleStage();
        SaveStore.save("EVIL_HUNTER2_GAME", 1);
        System.gc();
    }

    /**
     * Finishes a level start after loading, according to pendingAction: 0 starts fresh, 1 also
     * recentres the camera on the hero, and 2 places the hero at the changeLevel target. Each path
     * saves the record. Afterwards every switch of type 2 is reset to 0, and level music starts if
     * sound is on.
     */
    public static final void startLevel() {
        switch(pendingAction) {
            case 0:
                initLevel();
                mainActor.prepare();
                switchScene(4);
                SaveStore.save("EVIL_HUNTER2_GAME", 1);
                break;
            case 1:
                initLevel();
                mainActor.prepare();
                mainActor.updateCamera();
                CameraView.follow(false);
                switchScene(4);
                SaveStore.save("EVIL_HUNTER2_GAME", 1);
                break;
            case 2:
                initLevel();
                mainActor.setPosition(savedTargetX, savedTargetY);
                mainActor.setFacing(mainActor.facingFor(savedFacing));
                mainActor.setAnimation(0, -1, true);
                // Activates the actors around the arrival point first, because restoreActorStates
                // skips entries whose actor is not active.
                updateActorVisibility();
                restoreActorStates(currentLevel);
                mainActor.updateCamera();
                CameraView.follow(false);
                // savedShowResult, the showResult argument of changeLevel, sends arrival to scene
                // 16 instead of play.
                if(savedShowResult) {
                    switchScene(16);
                } else {
                    switchScene(4);
                }

                SaveStore.save("EVIL_HUNTER2_GAME", 1);
                break;
            default:
                break;
        }

        // Runs for every pendingAction, so type-2 switches never keep a value across a level
        // start.
        for(int i = 0; i < LevelData.switchValues.length; ++i) {
            if(LevelData.switchTypes[i] == 2) {
                LevelData.switchValues[i] = 0;
            }
        }

        KeyInput.clear();
        CameraView.follow(false);
        if(SoundManager.enabled) {
            applyLevelMusic();
        }
    }

    /**
     * Maps level to track: levels 0 and 5 play 1; 1 and 7 play 4; 2, 6 and 8 play 2; 3 and 4 play
     * 3. Other levels start nothing.
     */
    private static void applyLevelMusic() {
        if(currentLevel == 1 || currentLevel == 7) {
            SoundManager.play(4);
        }

        if(currentLevel == 0 || currentLevel == 5) {
            SoundManager.play(1);
        }

        if(currentLevel == 2 || currentLevel == 6 || currentLevel == 8) {
            SoundManager.play(2);
        }

        if(currentLevel == 3 || currentLevel == 4) {
            SoundManager.play(3);
        }
    }

    /**
     * Entry hook of scene 3. loadPhase is reset before the thread starts, so the thread's loop
     * condition sees 0.
     */
    private static void initLoadingScreen() {
        loadPhase = 0;
        loadTicks = 0;
        background = TextRenderer.loadImage("loading2");
        loadingBar = TextRenderer.loadImage("loading");
        loadingBarWidth = background.getWidth();
        loadingBarHeight = background.getHeight();
        loadingAnimOffset = 0;
        startLoadingThread();
    }

    private static void leaveLoadingScreen() {
        MenuPanel.reset();
        background = null;
        loadingBar = null;
    }

    /**
     * The level starts only when the thread has reached phase 100 and 100 frames have passed,
     * whichever comes later; 100 frames is about 6 s at 60 ms per frame.
     */
    private static void updateLoading() {
        ++loadTicks;
        if(loadTicks >= 100 && loadPhase >= 100) {
            loadTicks = 0;
            startLevel();
        }
    }

    /**
     * Draws the loading image clipped to its centred rectangle, then a 140 px bar filled in
     * proportion to loadTicks: 50 ticks fill 70 px.
     */
    private static void paintLoadingBar(Graphics g) {
        fillScreen(g, 0);
        g.setColor(0xffff00);
        int width = loadingBar.getWidth();
        int height = loadingBar.getHeight();
        g.setClip((240 - width) / 2, (320 - height) / 2, width, height);
        if(loadingAnimOffset > 240) {
            loadingAnimOffset = 0;
        } else {
            loadingAnimOffset += 4;
        }

        if(loadingBar != null) {
            g.drawImage(loadingBar, (240 - width) / 2, (320 - height) / 2, 0);
        }

        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawRoundRect(50, 295, 140, 12, 2, 2);
        g.setColor(0x0000ff);
        g.fillRect(51, 296, loadTicks * 140 / 100, 11);
    }

    /**
     * Entry hook of scene 9: only the first help entry is wrapped, at a width of 210 px.
     */
    public static final void initHelpScreen() {
        textLines = TextRenderer.wrapText(helpLines[0], UiConfig.primaryFont, 210);

        MenuPanel.mainPanel = MenuPanel.createPanel(10, 16, 220, 288, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, 16, 220, 288);
        MenuPanel.startAnimation((byte)0, 0, 1000);
    }

    /**
     * Exit hook of scene 9.
     */
    public static final void clearTextMenu() {
        textLines = null;
        textPage = 0;
        MenuPanel.reset();
    }

    /**
     * 8192 returns to the previous scene. 8 or 4194304 moves forward a page and 4 or 2097152 moves
     * back, staying within the page range.
     */
    public static final void updateHelpScreen() {
        if(KeyInput.isPressed(8192)) {
            switchScene(previousScene);
        }

        if(!KeyInput.isPressed(8) && !KeyInput.isPressed(4194304)) {
            if((KeyInput.isPressed(4) || KeyInput.isPressed(2097152)) && textPage > 0) {
                --textPage;
            }
        } else if(textPage < textPageCount - 1) {
            ++textPage;
            return;
        }
    }

    /**
     * The title sits 60 px below the panel's y, the separator 20 px lower, and the text starts 40
     * px lower.
     */
    public static final void paintHelpScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        fillScreen(g, 0);
        if(background != null) {
            g.drawImage(background, 0, 0, 20);
        }

        MenuPanel.paintFrame(g);
        int top = MenuPanel.panelRects[MenuPanel.mainPanel][2] + 60;
        TextRenderer.drawText(screenGraphics, "帮助", 120, top, 17, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, top + 20, 180, top + 20);
        paintTextLines(g, 120, top + 40);
        TextRenderer.drawText(g, UiConfig.softKeyLabels[1], 225, 305, 40, 0x808080, 0xffffff);
    }

    /**
     * Shows textLines six to a page. The page count is (n - 1) / 6 + 1: 13 lines give 3 pages, and
     * 0 lines still give 1 page because -1 / 6 is 0 in Java. An out-of-range textPage wraps, so -1
     * with 3 pages becomes 2. Arrows mark earlier and later pages.
     */
    private static void paintTextLines(Graphics g, int x, int top) {
        textPageCount = (textLines.length - 1) / 6 + 1;
        if(textPage >= textPageCount || textPage < 0) {
            textPage = (textPage + textPageCount) % textPageCount;
        }

        int start = textPage * 6;
        for (int i = 0; i < 6 && start + i < textLines.length; ++i) {
            TextRenderer.drawText(g, textLines[start + i], x, top + (UiConfig.lineHeight + 3) * i, 33, 0xffffff, -1);
        }

        if (textPage != 0) {
            TextRenderer.drawText(g, "<<", 105, 266, 33, 0x808080, 0xffffff);
        }

        if (textPage != textPageCount - 1) {
            TextRenderer.drawText(g, ">>", 135, 266, 33, 0x808080, 0xffffff);
        }
    }

    /**
     * Entry hook of scene 10: the first about entry, wrapped at 230 px.
     */
    public static final void initAboutScreen() {
        textLines = TextRenderer.wrapText(aboutLines[0], UiConfig.primaryFont, 230);
        MenuPanel.mainPanel = MenuPanel.createPanel(10, 16, 220, 288, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, 16, 220, 288);
        MenuPanel.startAnimation((byte)0, 0, 1000);
    }

    /**
     * Exit hook of scene 10.
     */
    public static final void clearAbout() {
        textLines = null;
        MenuPanel.reset();
    }

    /**
     * 8192 returns to the previous scene.
     */
    public static final void updateAboutScreen() {
        ++frameCounter;
        if(KeyInput.isPressed(8192)) {
            switchScene(previousScene);
        }
    }

    public static final void paintAboutScreen(Graphics g) {
        fillScreen(g, 0);
        g.setClip(0, 0, 240, 320);
        if(background != null) {
            g.drawImage(background, 0, 0, 20);
        }

        MenuPanel.paintFrame(g);
        g.setColor(0x808080);
        g.drawLine(60, 90, 180, 90);
        if(textLines != null) {
            TextRenderer.drawLines(textLines, 120, 90, 0xffffff, -1, 33);
        }

        MenuPanel.paintOverlay(g);
        TextRenderer.drawText(g, UiConfig.softKeyLabels[1], 225, 295, 40, 0x808080, 0xffffff);
    }

    /**
     * Entry hook of the pause scene: marks the pause start for restoreGameTime and pauses
     * TimerTracker.
     */
    public static final void saveGameTime() {
        pauseStartTime = nowMillis();
        TimerTracker.pause(TimerTracker.now());
    }

    /**
     * Exit hook of the pause scene: restarts level music when sound is on and moves playStartTime
     * forward by the length of the pause. Time spent on help or scores opened from the pause menu
     * counts as play time, since each exit from the pause closes the span.
     */
    public static final void restoreGameTime() {
        if(SoundManager.enabled) {
            applyLevelMusic();
        }

        playStartTime += nowMillis() - pauseStartTime;
    }

    /**
     * Confirming item 0 resumes: to scene 16 when the pause began during a dialog (resumeFlag 1),
     * otherwise to play. Items 1 to 4 open help, scores, the title menu and scene 8.
     */
    public static final void updatePauseMenu() {
        updateMenuNavigation(pauseMenuItems.length);
        if(KeyInput.isPressed(20608)) {
            switch(menuSelection) {
                case 0:
                    if(resumeFlag == 1) {
                        resumeFlag = 0;
                        switchScene(16);
                        return;
                    }
                    switchScene(4);
                    return;
                case 1:
                    switchScene(9);
                    return;
                case 2:
                    switchScene(25);
                    return;
                case 3:
                    switchScene(2);
                    return;
                case 4:
                    switchScene(8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws every item in grey, then draws the selected one again in green on top.
     */
    public static final void paintPauseMenu(Graphics g) {
        fillScreen(g, 0);

        for(int i = 0; i < pauseMenuItems.length; ++i) {
            TextRenderer.drawText(g, pauseMenuItems[i], 120, 106 + (UiConfig.lineHeight + 5) * i, 17, 0x808080, 0xffffff);
        }

        TextRenderer.drawText(g, pauseMenuItems[menuSelection], 120, 106 + (UiConfig.lineHeight + 5) * menuSelection, 17, 0x00ff00, 0xffffff);
    }

    /**
     * During the death countdown, any key ends it at once and frees all level resources. After the
     * countdown, 4096 reloads currentLevel through the loading scene with pendingAction 1 without
     * calling beginLevel, so previousLevel is unchanged; 8192 goes to the title menu.
     */
    private static void updateGameOver() {
        if(deathTimer > 0) {
            --deathTimer;
            if(KeyInput.anyKeyPressed()) {
                deathTimer = 0;
                releaseLevel(true);
                return;
            }
        } else {
            if(KeyInput.isPressed(4096)) {
                if(battleStage != null) {
                    battleStage.reset();
                }

                savedShowResult = false;
                pendingAction = 1;
                switchScene(3);
            }

            if(KeyInput.isPressed(8192)) {
                switchScene(2);
            }
        }
    }

    private static void paintGameOver(Graphics g) {
        fillScreen(g, 0);
        if(deathTimer > 0) {
            TextRenderer.drawText(g, "你已经死亡。", 120, 160, 33, 0xffffff, 0x808080);
            return;
        }
        TextRenderer.paintPrompt(g, "是否继续游戏?", "是", "否", 0xffffff, 0x808080);
    }

    /**
     * Entry hook of scene 21: the cursor is preset to 0 when sound is on and 1 when it is off.
     * choiceIndex is copied after setChoiceRange, which would otherwise reset it to 0.
     */
    private static void initSoundPrompt() {
        if(SoundManager.enabled) {
            menuSelection = 0;
        } else {
            menuSelection = 1;
        }

        choiceLabels = new String[] {"是", "否"};
        setChoiceRange((byte)2, (byte)choiceLabels.length);
        MenuPanel.mainPanel = MenuPanel.createPanel(10, 107, 220, 106, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, 107, 220, 106);
        MenuPanel.startAnimation((byte)0, 0, 1000);
        choiceIndex = menuSelection;
    }

    /**
     * Exit hook of scene 21.
     */
    private static void closeMenu() {
        MenuPanel.reset();
    }

    /**
     * Choice 0 enables sound and starts level music; choice 1 disables sound and stops it. 20608
     * and 8192 both return to the previous scene, but only 20608 applies the choice.
     */
    private static void updateSoundChoice() {
        updateChoiceInput();
        if(KeyInput.isPressed(20608)) {
            if(choiceIndex == 0) {
                SoundManager.enabled = true;
                applyLevelMusic();
            } else {
                SoundManager.enabled = false;
                SoundManager.stop();
            }

            switchScene(previousScene);
            return;
        }
        if(KeyInput.isPressed(8192)) {
            switchScene(previousScene);
        }
    }

    private static void paintSoundPrompt(Graphics g) {
        fillScreen(g, 0);
        if(background != null) {
            g.drawImage(background, 0, 0, 20);
        }

        MenuPanel.paintFrame(g);
        int y = 160 - UiConfig.primaryFont.getHeight();
        TextRenderer.drawText(g, "是否开启音乐?", 120, y, 33, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, y, 180, y);
        paintChoiceRows(g, new int[] {0, 120, y, 60, 60}, 0xffffff, -1, 17);
        MenuPanel.paintOverlay(g);
    }

    /**
     * Entry hook of scene 22: the cursor is preset to the second label after setChoiceRange.
     */
    private static void initSoundSettingsMenu() {
        choiceLabels = new String[] {"是", "否"};
        setChoiceRange((byte)2, (byte)choiceLabels.length);
        MenuPanel.mainPanel = MenuPanel.createPanel(10, 120, 220, 80, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, 120, 220, 80);
        MenuPanel.startAnimation((byte)0, 0, 1000);
        choiceIndex = 1;
    }

    /**
     * Only sets SoundManager.enabled, without starting any music, and always returns to the title
     * menu.
     */
    private static void updateSoundSettingsScreen() {
        updateChoiceInput();
        if(KeyInput.isPressed(20608)) {
            if(choiceIndex == 0) {
                SoundManager.enabled = true;
            } else {
                SoundManager.enabled = false;
            }

            MenuPanel.reset();
            switchScene(2);
        }
    }

    private static void paintSoundSettingsScreen(Graphics g) {
        fillScreen(g, 0);
        MenuPanel.paintFrame(g);
        int y = 160 - UiConfig.primaryFont.getHeight();
        TextRenderer.drawText(g, "是否开启音乐?", 120, y, 33, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, y, 180, y);
        paintChoiceRows(g, new int[] {0, 120, y, 60, 60}, 0xffffff, -1, 17);
        MenuPanel.paintOverlay(g);
    }

    /**
     * Entry hook of play (scene 4): prepares the loaded sprite sheets each time play is entered,
     * including after pauses.
     */
    private static void loadAnimationTextures() {
        AnimationLoader.prepareSheets(ActorData.spriteSheets);
    }

    /**
     * inCutscene is read before updateLevelFrame, which can end the cutscene, so the skip is
     * tested against the state at the start of the frame.
     */
    private static void updateGameplay() {
        boolean inCutscene = cutsceneIndex >= 0;
        updateLevelFrame();
        checkCutsceneSkip(inCutscene);
    }

    /**
     * 8192 pauses, but the gameplay step still runs on this frame.
     */
    private static void updatePlaying() {
        if(KeyInput.isPressed(8192)) {
            switchScene(7);
        }

        updateGameplay();
    }

    private static void paintPlaying(Graphics g) {
        paintWorld(g);
    }

    /**
     * Draw order: map, actors and HUD through paintScene, then panel effects, overlay and frame on
     * top.
     */
    public static final void paintWorld(Graphics g) {
        fillScreen(g, 0);
        MenuPanel.update();
        paintScene(g);
        MenuPanel.paintEffects(g);
        MenuPanel.paintOverlay(g);
        MenuPanel.paintFrame(g);
    }

    /**
     * Frame of scene 19. Unlike updateLevelFrame, it skips EffectManager.update and the
     * camera-follow choice, leaving the camera to stepCutscene.
     */
    private void updateCutscene() {
        updateActorVisibility();
        stepCutscene();
        mapManager.scrollTo(CameraView.viewX, CameraView.viewY, cameraFirstFrame);
        cameraFirstFrame = false;
    }

    private void paintCutscene(Graphics g) {
        paintWorld(g);
    }

    /**
     * Entry hook of scene 18. Caption, signs and labels come from ActorData tables indexed by
     * choiceId. Three rows show when there are three or more labels, otherwise two. Two panels
     * open, one for the caption at the bottom and one for the list in the centre; each is mirrored
     * by a box array for the painters.
     */
    private static void initChoiceBox() {
        choiceCaption = ActorData.choiceTexts[choiceId];
        choiceSigns = ActorData.choiceSignTable[choiceId];
        choiceLabels = ActorData.choiceOptions[choiceId];
        dialogCharStart = 0;
        dialogCharEnd = choiceCaption.length();
        if(choiceLabels.length >= 3) {
            setChoiceRange((byte)3, (byte)choiceLabels.length);
        } else {
            setChoiceRange((byte)2, (byte)choiceLabels.length);
        }

        MenuPanel.mainPanel = MenuPanel.createPanel(10, 230, 220, 80, 6, MenuPanel.defaultStyle, 3);
        dialogBox = new int[] {0, 10, 230, 220, 80};
        MenuPanel.choicePanel = MenuPanel.createPanel(50, 128, 140, 64, 6, MenuPanel.defaultStyle, 3);
        choiceBox = new int[] {0, 50, 128, 140, 64};
        KeyInput.clear();
    }

    /**
     * Exit hook of scene 18: closes both panels.
     */
    private static void closeChoiceBox() {
        KeyInput.clear();
        MenuPanel.closePanel(MenuPanel.mainPanel);
        MenuPanel.closePanel(MenuPanel.choicePanel);
    }

    /**
     * Both the cursor and the scroll return to the top.
     */
    private static void setChoiceRange(byte visibleRows, byte itemCount) {
        choiceVisibleRows = visibleRows;
        choiceItemCount = itemCount;
        choiceIndex = 0;
        choiceScrollOffset = 0;
    }

    /**
     * Moves choiceIndex up or down with scrolling and wrap-around. Going down with 3 rows over 5
     * items, 2→3 scrolls the offset to 1, 3→4 to 2, and 4→5 wraps to index 0 with offset 0. Going
     * up from 0 wraps to the last item, with the offset at items minus rows (here 2). Input is
     * cleared after each move.
     */
    public static final void updateChoiceInput() {
        if(!KeyInput.isPressed(524289) && !KeyInput.isHeld(524289) && !KeyInput.isPressed(2097156) && !KeyInput.isHeld(2097156)) {
            if(KeyInput.isPressed(1048578) || KeyInput.isHeld(1048578) || KeyInput.isPressed(4194312) || KeyInput.isHeld(4194312)) {
                ++choiceIndex;
                if(choiceIndex >= choiceVisibleRows && choiceIndex <= choiceItemCount && choiceScrollOffset + choiceVisibleRows < choiceItemCount) {
                    ++choiceScrollOffset;
                }

                if(choiceIndex == choiceLabels.length) {
                    choiceIndex = 0;
                    choiceScrollOffset = 0;
                }

                KeyInput.clear();
            }
            return;
        }
        --choiceIndex;
        // Going up scrolls only once the cursor is above the last full window: with 3 rows over 5
        // items, moving to index 1 from offset 2 lowers the offset to 1.
        if(choiceIndex < choiceItemCount - choiceVisibleRows && choiceScrollOffset > 0) {
            --choiceScrollOffset;
        }

        if(choiceIndex == -1) {
            choiceIndex = choiceLabels.length - 1;
            choiceScrollOffset = (byte)(choiceItemCount - choiceVisibleRows);
        }

        KeyInput.clear();
    }

    /**
     * Update of scene 18: actors keep running, and input waits until the panel animation is ready.
     * Unlike updateChoiceInput, only masks 524289 and 1048578 move the cursor; 4194312 pages the
     * caption and goes back to its start once it is fully shown. Pressing 20608 stores choiceIndex
     * in ActorData.choiceResults[choiceId] and returns to scene 16.
     */
    private static void updateChoice() {
        updateActors();
        if(!MenuPanel.ready) {
            return;
        }
        if(!KeyInput.isPressed(524289) && !KeyInput.isHeld(524289)) {
            if(KeyInput.isPressed(1048578) || KeyInput.isHeld(1048578)) {
                ++choiceIndex;
                if(choiceIndex >= choiceVisibleRows && choiceIndex <= choiceItemCount && choiceScrollOffset + choiceVisibleRows < choiceItemCount) {
                    ++choiceScrollOffset;
                }

                if(choiceIndex == choiceLabels.length) {
                    choiceIndex = 0;
                    choiceScrollOffset = 0;
                }

                KeyInput.clear();
            }
        } else {
            --choiceIndex;
            // The up branch here scrolls back only while the offset is still at its maximum, items
            // minus rows.
            if(choiceIndex < choiceItemCount - choiceVisibleRows && choiceScrollOffset >= choiceItemCount - choiceVisibleRows) {
                --choiceScrollOffset;
            }

            if(choiceIndex == -1) {
                choiceIndex = choiceLabels.length - 1;
                choiceScrollOffset = (byte)(choiceItemCount - choiceVisibleRows);
            }

            KeyInput.clear();
        }

        if(KeyInput.isPressed(4194312)) {
            if(dialogCharEnd == choiceCaption.length()) {
                dialogCharStart = 0;
                dialogCharEnd = choiceCaption.length();
            } else {
                dialogCharStart = dialogCharEnd;
                dialogCharEnd = choiceCaption.length();
            }

            KeyInput.clear();
        }

        if(KeyInput.isPressed(20608)) {
            ActorData.choiceResults[choiceId] = choiceIndex;
            switchScene(16);
            KeyInput.clear();
        }
    }

    /**
     * The caption gets up to 4 lines; both painters run only once the panel animation is ready.
     */
    private static void paintChoice(Graphics g) {
        paintWorld(g);
        if(MenuPanel.ready) {
            paintDialogText(g, choiceCaption, choiceSigns, 4, dialogBox, 0x00ffff);
            paintChoiceList(g, choiceBox, 0x00ffff, 0xa80000);
        }
    }

    /**
     * Draws the visible window of choiceLabels at box x with an itemSpacing pitch, and marks the
     * selected row with the arrow centred at x 120. Row index 2 is always drawn in red.
     */
    private static void paintChoiceRows(Graphics g, int[] box, int color, int outlineColor, int anchor) {
        int x = box[1];
        int y = box[2] + 3;

        for(int row = choiceScrollOffset; row < choiceVisibleRows + choiceScrollOffset; ++row) {
            if(choiceIndex == row) {
                g.drawImage(arrowImages[0], 120, y + itemSpacing * (row - choiceScrollOffset) - 3, 17);
            }

            if(row == 2) {
                TextRenderer.drawText(g, choiceLabels[row], x, y + itemSpacing * (row - choiceScrollOffset), anchor, 0xff0000, outlineColor);
            } else {
                TextRenderer.drawText(g, choiceLabels[row], x, y + itemSpacing * (row - choiceScrollOffset), anchor, color, outlineColor);
            }
        }
    }

    /**
     * Like paintChoiceRows, but rows use a lineHeight pitch and are drawn in text boxes the width
     * of the box; the selected row uses colour 126 instead of color.
     */
    private static void paintChoiceList(Graphics g, int[] box, int color, int outlineColor) {
        int x = box[1];
        int y = box[2] + 3;
        int width = box[3];
        int itemHeight = UiConfig.lineHeight;

        for(int i = choiceScrollOffset; i < choiceVisibleRows + choiceScrollOffset; ++i) {
            if(choiceIndex == i) {
                TextRenderer.drawTextBox(g, choiceLabels[i], x, y + itemHeight * (i - choiceScrollOffset), width, UiConfig.lineHeight, 126, outlineColor);
            } else {
                TextRenderer.drawTextBox(g, choiceLabels[i], x, y + itemHeight * (i - choiceScrollOffset), width, UiConfig.lineHeight, color, outlineColor);
            }
        }
    }

    // Signs are triples (char index, kind, value): kind 0 breaks the line, 2 switches style, 3 resets style.
    private static void paintDialogText(Graphics g, String text, short[] signs, int maxLines, int[] box, int outlineColor) {
        // Draws text from dialogCharStart, advancing x by each glyph's width. A line wraps when
        // the next glyph would pass the right edge or a kind-0 sign sits on that character. When
        // the line count reaches maxLines, dialogCharEnd is pulled back to that character, which
        // ends the loop and marks where the next page begins. Reaching the last character sets
        // dialogCharEnd to the text length, showing the whole text has been displayed.
        int x = box[1];
        int y = box[2] + 3;
        int lines = 0;
        g.setColor(dialogColor);
        g.setFont(UiConfig.primaryFont);

        for(int charIndex = dialogCharStart; charIndex < dialogCharEnd; ++charIndex) {
            boolean lineBreak = false;
            int signOffset = 0;
            int signIndex = 0;

            // Only the first triple whose index matches the character is applied; kind 1 does
            // nothing here.
            while(signIndex < signs.length / 3) {
                if(charIndex != signs[signOffset + 0]) {
                    signOffset += 3;
                    ++signIndex;
                    continue;
                }
                switch(signs[signOffset + 1]) {
                    case 0:
                        lineBreak = true;
                        break;
                    case 1:
                        break;
                    case 2: {
                        short style = signs[signOffset + 2];
                        g.setColor(colorForSign(style));
                        g.setFont(fontForSign(style));
                        break;
                    }
                    case 3:
                        g.setColor(colorForSign(0));
                        g.setFont(fontForSign(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + signs[signOffset + 1]);
                        break;
                }
                break;
            }

            char ch = text.charAt(charIndex);
            if(lineBreak || x + g.getFont().charWidth(ch) > box[1] + box[3]) {
                ++lines;
                x = box[1];
                y += UiConfig.lineHeight;
                if(lines >= maxLines) {
                    dialogCharEnd = charIndex;
                    continue;
                }
            }

            // savedColor keeps the style colour while the outline is drawn at four one-pixel
            // offsets; the outline is skipped when outlineColor is negative.
            savedColor = g.getColor();
            if(outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }

            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            if(charIndex == text.length() - 1) {
                dialogCharEnd = text.length();
            }
        }
    }

    /**
     * Does nothing for frame -1, and creates a bubble only when none exists; releaseDialog clears
     * it when the dialog scene ends. Speaker side 1 puts the bubble at x 200, otherwise at x 30.
     */
    public static final void createDialogBubble(int frame) {
        if(frame == -1) {
            return;
        }
        short animation = ActorData.bubbleAnimation;
        int x = 30;
        if(speakerSide == 1) {
            x = 200;
        }

        if(dialogBubble == null) {
            dialogBubble = new DialogBubble(ActorData.animations[animation], x, 242, frame);
        }
    }

    /**
     * Entry hook of scene 15. Looks up the speaker actor, the text and the signs for
     * dialogLineIndex, starts at the first character in white, and opens the panel for dialogType:
     * the bottom box for 0, 2 and 3, the centred box for 1.
     */
    private static void initDialogText() {
        dialogSpeaker = LevelData.findActor(dialogNpcId);
        dialogText = LevelData.dialogTexts[dialogLineIndex];
        dialogSigns = LevelData.dialogSignTable[dialogLineIndex];
        createDialogBubble(dialogBubbleFrame);
        dialogCharStart = 0;
        dialogCharEnd = dialogText.length();
        dialogColor = 0xffffff;
        switch(dialogType) {
            case 0:
            case 2:
            case 3:
                MenuPanel.mainPanel = MenuPanel.createPanel(10, 242, 220, 64, 6, MenuPanel.defaultStyle, 3);
                dialogBox = new int[] {0, 10, 242, 220, 64};
                return;
            case 1:
                MenuPanel.mainPanel = MenuPanel.createPanel(20, 134, 200, 53, 6, MenuPanel.defaultStyle, 3);
                dialogBox = new int[] {0, 20, 134, 200, 53};
                break;
            default:
                break;
        }
    }

    /**
     * Exit hook of scene 15.
     */
    private static void releaseDialog() {
        dialogSpeaker = null;
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if(dialogBubble != null) {
            dialogBubble.close();
            dialogBubble = null;
        }
    }

    /**
     * Ticks every active actor. The next slot is read before tick, so the walk still works if the
     * current slot is unlinked during the call.
     */
    public static final void updateActors() {
        for(int slot = actorHead; slot >= 0; slot = actorIterNext) {
            actorIterNext = actorNext[slot];
            Actor actor = actors[slot];
            actor.tick();
        }
    }

    /**
     * Update of scene 15. Type 2 advances by itself: after 19 frames without 20608, it ORs 0x5080,
     * which equals 20608, into KeyInput.keyState. On 20608, a fully shown text hides the panel and
     * returns to scene 16; otherwise the next page starts where the last one ended, keeping the
     * last colour drawn.
     */
    private static void updateDialogSequence() {
        updateActors();
        if(!MenuPanel.ready) {
            return;
        }
        switch(dialogType) {
            case 2:
                if(KeyInput.isPressed(20608)) {
                    idleCounter = 0;
                    break;
                }
                ++idleCounter;
                if(idleCounter > 18) {
                    idleCounter = 0;
                    KeyInput.keyState |= 0x5080;
                }
                break;
            default:
                break;
        }

        if(KeyInput.isPressed(20608)) {
            if(dialogCharEnd == dialogText.length()) {
                MenuPanel.hidePanel(MenuPanel.mainPanel);
                switchScene(16);
            } else {
                dialogCharStart = dialogCharEnd;
                dialogCharEnd = dialogText.length();
                dialogColor = savedColor;
            }

            KeyInput.clear();
        }
    }

    /**
     * Types 0 and 3 also draw the speaker bubble, with anchorMode -1 when the speaker is not on
     * side 0; types 1 and 2 show the text only. Every type shows 2 lines per page.
     */
    private static void paintDialogSequence(Graphics g) {
        paintWorld(g);
        switch(dialogType) {
            case 0:
            case 3:
                if(speakerSide == 0) {
                    if(MenuPanel.ready) {
                        paintBubble(g, dialogBubble);
                        paintDialogBody(g, 2, -1, dialogBox, 0x808080);
                        return;
                    }
                    break;
                }
                if(MenuPanel.ready) {
                    if(dialogBubble != null) {
                        dialogBubble.anchorMode = -1;
                    }
                    paintBubble(g, dialogBubble);
                    paintDialogBody(g, 2, -1, dialogBox, 0x808080);
                    return;
                }
                break;
            case 1:
            case 2:
                if(MenuPanel.ready) {
                    paintDialogBody(g, 2, -1, dialogBox, 0x808080);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same layout and paging as paintDialogText with a 4 px inset, plus kind-1 signs, which set
     * the speaker's expression to value - 1. highlightLine fills a red band across one line only
     * when it is above 0. The colour left at the end is stored in savedColor for the next page.
     */
    public static final void paintDialogBody(Graphics g, int maxLines, int highlightLine, int[] box, int outlineColor) {
        int x = box[1] + 4;
        int y = box[2] + 4;
        int lines = 0;
        if(highlightLine > 0) {
            g.setColor(0xff0000);
            g.fillRect(x, y + highlightLine * UiConfig.lineHeight, box[3], UiConfig.lineHeight);
        }

        g.setColor(dialogColor);
        g.setFont(UiConfig.primaryFont);

        for(int charIndex = dialogCharStart; charIndex < dialogCharEnd; ++charIndex) {
            boolean lineBreak = false;
            int signOffset = 0;
            int signIndex = 0;

            while(signIndex < dialogSigns.length / 3) {
                if(charIndex != dialogSigns[signOffset + 0]) {
                    signOffset += 3;
                    ++signIndex;
                    continue;
                }
                switch(dialogSigns[signOffset + 1]) {
                    case 0:
                        lineBreak = true;
                        break;
                    case 1:
                        if(dialogSpeaker != null) {
                            dialogSpeaker.setExpression(dialogSigns[signOffset + 2] - 1);
                        }
                        break;
                    case 2: {
                        short style = dialogSigns[signOffset + 2];
                        g.setColor(colorForSign(style));
                        g.setFont(fontForSign(style));
                        break;
                    }
                    case 3:
                        g.setColor(colorForSign(0));
                        g.setFont(fontForSign(0));
                        break;
                    default:
                        System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signOffset + 1]);
                        break;
                }
                break;
            }

            char ch = dialogText.charAt(charIndex);
            if(lineBreak || x + g.getFont().charWidth(ch) > box[1] + box[3]) {
                ++lines;
                x = box[1] + 4;
                y += UiConfig.lineHeight;
                if(lines >= maxLines) {
                    dialogCharEnd = charIndex;
                    continue;
                }
            }

            savedColor = g.getColor();
            if(outlineColor >= 0) {
                g.setColor(outlineColor);
                g.drawChar(ch, x + 1, y, 20);
                g.drawChar(ch, x - 1, y, 20);
                g.drawChar(ch, x, y + 1, 20);
                g.drawChar(ch, x, y - 1, 20);
            }

            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            if(charIndex == dialogText.length() - 1) {
                dialogCharEnd = dialogText.length();
            }
        }

        savedColor = g.getColor();
    }

    /**
     * Column 1 of the style row picks one of three UiConfig fonts; unknown ids use the primary
     * font.
     */
    public static final Font fontForSign(int signIndex) {
        short fontId = ActorData.textStyles[signIndex][1];
        switch(fontId) {
            case 0:
                return UiConfig.primaryFont;
            case 1:
                return UiConfig.secondaryFont;
            case 2:
                return UiConfig.tertiaryFont;
            default:
                return UiConfig.primaryFont;
        }
    }

    /**
     * Column 0 of the style row: 0 means white, and other values index UiConfig.textColors.
     */
    public static final int colorForSign(int signIndex) {
        short colorId = ActorData.textStyles[signIndex][0];
        switch(colorId) {
            case 0:
                return 0xffffff;
            default:
                return UiConfig.textColors[colorId];
        }
    }

    /**
     * Advances and renders the bubble and returns true once it is in state 4; returns false for
     * null.
     */
    public static final boolean updateAndPaintBubble(Graphics g, DialogBubble bubble) {
        if(bubble == null) {
            return false;
        }
        bubble.update();
        bubble.render(g, null);
        return bubble.isState(4);
    }

    /**
     * Draws and then advances, the reverse order of updateAndPaintBubble; null is ignored.
     */
    public static final void paintBubble(Graphics g, DialogBubble bubble) {
        if(bubble == null) {
            return;
        }
        bubble.draw(g);
        bubble.update();
    }

    /**
     * Exit hook of scene 16.
     */
    private static void resetInputFlags() {
        LevelData.eventRunning = false;
        KeyInput.clear();
    }

    /**
     * Update of scene 16. While no kill summary shows, level events run every frame. During the
     * summary, the first key press jumps the count to killTarget; the next press closes the
     * summary and adds killTarget * 10 to stats[38], the score shown in the HUD, so a target of 12
     * adds 120.
     */
    private static void updateKillCount() {
        if(!killCountActive) {
            LevelData.runEvents();
        }

        if(battleStage != null && killCountActive && KeyInput.anyKeyPressed()) {
            if(killCount < killTarget) {
                killCount = killTarget;
                return;
            }
            killCountActive = false;
            mainActor.stats[38] += killTarget * 10;
            killCount = 0;
        }
    }

    /**
     * The count rises by one per paint, capped at killTarget, and the summary shows it times 10;
     * the text is rewrapped into textLines every frame.
     */
    private static void paintKillCount(Graphics g) {
        paintWorld(g);
        if(battleStage != null && killCountActive) {
            String summary = "消灭敌人: " + killCount + " X 10 |本关获得积分 : " + killCount * 10;
            ++killCount;
            if(killCount > killTarget) {
                killCount = killTarget;
            }

            MenuPanel.fillBox(g, 0, 100, 240, 50, -1, 0);
            textLines = TextRenderer.wrapText(summary, UiConfig.primaryFont, 210);
            TextRenderer.drawLines(textLines, 10, 100, 0x00ff1e, 0, 20);
        }
    }

    /**
     * Runs each frame. During the splash it decodes one checksum string per paint for the first 20
     * paints and draws the splash image centred. After the splash, the hide-pause prompt or a
     * pending URL exit takes over when set. Otherwise it runs the current scene's update and then
     * its paint, but only if the scene did not change, so a switch skips painting for one frame.
     */
    public final void paint(Graphics graphics) {
        if(startedCount < 1) {
            if(decryptIndex < 20) {
                checksumStrings[decryptIndex] = decodeString(checksumStrings[decryptIndex]);
                ++decryptIndex;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.setColor(0xffffff);
            if(splashImage != null) {
                graphics.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
            }
            return;
        }
        if(pausedByHide) {
            TextRenderer.paintPrompt(graphics, "暂停状态，按5键返回游戏", null, null, 0xffffff, 0);
            // Key mask 128 ends the hide pause and replays the saved track when sound is on.
            if(KeyInput.isPressed(128)) {
                pausedByHide = false;
                if(SoundManager.enabled) {
                    SoundManager.play(savedTrack);
                }
            }
            return;
        }
        if(openingUrl) {
            exitGame();
            return;
        }
        graphics.setClip(0, 0, 240, 320);
        // Kept in a static field so paint helpers called from here can reach the current Graphics.
        screenGraphics = graphics;
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        MenuPanel.frameTick = MenuPanel.nextFrameTick();

        switch(sceneId) {
            case 0:
                updateBoot();
                if(sceneId == 0) {
                    paintBoot(graphics);
                    return;
                }
                break;
            case 2:
                updateMainMenu();
                if(sceneId == 2) {
                    paintMainMenu(graphics);
                    return;
                }
                break;
            case 3:
                updateLoading();
                if(sceneId == 3) {
                    paintLoadingBar(graphics);
                    return;
                }
                break;
            case 4:
                updatePlaying();
                if(sceneId == 4) {
                    paintPlaying(graphics);
                    return;
                }
                break;
            case 7:
                updatePauseMenu();
                if(sceneId == 7) {
                    paintPauseMenu(graphics);
                    return;
                }
                break;
            case 8:
                updateMoreGameScreen();
                if(sceneId == 8) {
                    paintMoreGameScreen(graphics);
                    return;
                }
                break;
            case 9:
                updateHelpScreen();
                if(sceneId == 9) {
                    paintHelpScreen(graphics);
                    return;
                }
                break;
            case 10:
                updateAboutScreen();
                if(sceneId == 10) {
                    paintAboutScreen(graphics);
                    return;
                }
                break;
            case 15:
                updateDialogSequence();
                if(sceneId == 15) {
                    paintDialogSequence(graphics);
                    return;
                }
                break;
            case 16:
                updateKillCount();
                if(sceneId == 16) {
                    paintKillCount(graphics);
                    return;
                }
                break;
            case 17:
                updateCameraMove();
                if(sceneId == 17) {
                    paintCameraMove(graphics);
                    return;
                }
                break;
            case 18:
                updateChoice();
                if(sceneId == 18) {
                    paintChoice(graphics);
                    return;
                }
                break;
            case 19:
                updateCutscene();
                if(sceneId == 19) {
                    paintCutscene(graphics);
                    return;
                }
                break;
            case 20:
                updateStatusScreen();
                if(sceneId == 20) {
                    paintStatusScreen(graphics);
                    return;
                }
                break;
            case 21:
                updateSoundChoice();
                if(sceneId == 21) {
                    paintSoundPrompt(graphics);
                    return;
                }
                break;
            case 22:
                updateSoundSettingsScreen();
                if(sceneId == 22) {
                    paintSoundSettingsScreen(graphics);
                    return;
                }
                break;
            case 23:
                updateGameOver();
                if(sceneId == 23) {
                    paintGameOver(graphics);
                    return;
                }
                break;
            case 25:
                updateHighScoreMenu();
                if(sceneId == 25) {
                    paintHighScores(graphics);
                    return;
                }
                break;
            case 26:
                updateNameInput();
                if(sceneId == 26) {
                    // Scene 26 paints without returning; the method ends either way.
                    paintScoreResult(graphics);
                }
                break;
            case 27:
                updateStory();
                if(sceneId == 27) {
                    paintStoryScreen(graphics);
                    return;
                }
                break;
            case 28:
                updateEndingScreen();
                if(sceneId == 28) {
                    paintEnding(graphics);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Device keys are dropped while inputLocked is set; other keys are mapped to a bit mask and
     * ORed into KeyInput.keyState.
     */
    public final void keyPressed(int keyCode) {
        if(inputLocked) {
            return;
        }
        pressKey(KeyInput.mapKeyCode(keyCode));
    }

    /**
     * Static, so code can also press keys by mask; the full state is then pushed to
     * KeyInput.applyState.
     */
    public static final void pressKey(int keyMask) {
        KeyInput.keyState |= keyMask;
        if(Debugger.traceKeys) {
            System.out.print("press -----> ");
        }
        KeyInput.applyState(KeyInput.keyState);
    }

    public final void keyReleased(int keyCode) {
        if(inputLocked) {
            return;
        }
        releaseKey(KeyInput.mapKeyCode(keyCode));
    }

    /**
     * Clears the mask's bits and pushes the state, the reverse of pressKey.
     */
    public static final void releaseKey(int keyMask) {
        KeyInput.keyState &= ~keyMask;

        if(Debugger.traceKeys) {
            System.out.print("release <----- ");
        }

        KeyInput.applyState(KeyInput.keyState);
    }

    /**
     * Thread body with two modes. During the splash it repaints only while the canvas is shown,
     * sleeps out the rest of each 64 ms frame and counts 64 ms per frame, so the splash lasts 2048
     * / 64 = 32 shown frames before markStarted and finishSplash. Afterwards it polls input and
     * repaints every 60 ms until running is false, then exits the game.
     */
    public final void run() {
        if(startedCount < 1) {
            // Splash phase: repaint at a fixed interval until the time limit is reached.
            while(runElapsedMs < runLimitMs) {
                if(isShown()) {
                    long frameStart = System.currentTimeMillis();
                    tick();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int)(System.currentTimeMillis() - frameStart);
                    if(elapsed < frameIntervalMs) {
                        try {
                            Thread.sleep(frameIntervalMs - elapsed);
                        } catch (Exception e) {
                        }

                        runElapsedMs += frameIntervalMs;
                        continue;
                    }
                    // A frame that runs longer than the interval still counts only
                    // frameIntervalMs.
                    runElapsedMs += frameIntervalMs;
                }
            }

            markStarted();

            try {
                finishSplash();
            } catch (Exception e) {
            }
            return;
        }

        while(running) {
            long nextFrame = System.currentTimeMillis() + 60L;
            KeyInput.poll();
            repaint();
            serviceRepaints();

            // Yields, rather than sleeping, until 60 ms have passed since the frame began.
            while(nextFrame > System.currentTimeMillis()) {
                Thread.yield();
            }
        }

        if(!running) {
            exitGame();
        }
    }

    /**
     * Calls destroyApp(true) on the MIDlet.
     */
    public static final void exitGame() {
        CMIDlet.instance.destroyApp(true);
    }

    /**
     * Resets the clip to the full 240×320 screen before filling, so callers need no clip of their
     * own.
     */
    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * One loading step. Heavy work happens only at phase 1 (free the old level, plus its
     * animations when previousLevel is not -1), 15 (load the map), 25 (pick animation ids), 59
     * (load and prepare those animations) and 80 (level, actor and map data). Other phases only
     * count, so the phase numbers set the order of the work.
     */
    private static int advanceLoadPhase() {
        if(loadPhase == 1) {
            releaseLevel(false);
            if(previousLevel != -1) {
                releasableAnimationIds = AnimationLoader.releasableIds(previousLevel);
                AnimationLoader.release(releasableAnimationIds, ActorData.animations, ActorData.spriteSheets);
            }
        } else if(loadPhase == 15) {
            MapLoader loader = MapLoader.getInstance();
            loader.load(currentLevel, "/bin/map.bin");
            mapManager = new MapManager(loader);
        } else if(loadPhase == 25) {
            levelAnimationIds = AnimationLoader.levelIds(currentLevel);
        } else if(loadPhase == 59) {
            AnimationLoader.load("/bin/animation.bin", levelAnimationIds, ActorData.animations, ActorData.spriteSheets);
            AnimationLoader.prepareSheets(ActorData.spriteSheets);
        } else if(loadPhase == 80) {
            LevelData.loadLevel(currentLevel);
            actorData.loadLevel(currentLevel);
            MapManager.loadLevel(currentLevel);
        }

        ++loadPhase;
        return loadPhase;
    }

    /**
     * Drops the level's actor tables, cutscene and script data and effects, and ends any cutscene
     * and kill summary. With releaseAll set, animations, sprite sheets and the map loader cache
     * are freed too.
     */
    public static final void releaseLevel(boolean releaseAll) {
        ActorData.actorTable = null;
        ActorData.actorOffsets = null;
        actorSlotOf = null;
        actorRegionMask = null;
        if(mapManager != null) {
            mapManager.map.release(releaseAll);
        }

        releaseAnimations(releaseAll);
        ActorData.cutsceneLengths = null;
        ActorData.cutsceneActorCounts = null;
        ActorData.cutsceneActors = null;
        ActorData.cutsceneData = null;
        cutsceneIndex = -1;
        cutsceneTick = -1;
        cutsceneActorIndex = -1;
        LevelData.scriptData = null;
        LevelData.eventData = null;
        LevelData.dialogTexts = null;
        EffectManager.clear();
        EffectManager.activeEffects = null;
        killTarget = 0;
        killCountActive = false;
        System.gc();
    }

    /**
     * Disposes and clears every loaded animation and sprite sheet; does nothing when releaseAll is
     * false.
     */
    public static final void releaseAnimations(boolean releaseAll) {
        if(releaseAll) {
            for(int i = 0; i < ActorData.animationCount; ++i) {
                if(ActorData.animations[i] != null) {
                    ActorData.animations[i].dispose();
                    ActorData.animations[i] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + i + "].");
                }
            }

            for(int i = 0; i < ActorData.spriteSheets.length; ++i) {
                if(ActorData.spriteSheets[i] != null) {
                    ActorData.spriteSheets[i].free();
                    ActorData.spriteSheets[i] = null;
                }
            }

            MapLoader.cache = null;
        }
    }

    /**
     * Reads field 0 of the actor's record in ActorData.actorTable, the type index that indexes
     * ActorData.classIds; returns -1 for a negative index.
     */
    public static final short getActorClass(int actorIndex) {
        if(actorIndex < 0) {
            return -1;
        }
        return ActorData.actorTable[0 + ActorData.actorOffsets[actorIndex]];
    }

    /**
     * Sets the class used by the next activation with a negative index.
     */
    public static final void setPendingActorClass(int actorIndex) {
        pendingActorClass = ActorData.classIds[getActorClass(actorIndex)];
    }

    /**
     * Takes the head of the free list as the actor's slot and creates a shell there. If setup
     * succeeds, it moves the slot to the front of the active list and records it in actorSlotOf.
     * Example: with free 5→6 and active 2→0, activating into 5 leaves free 6 and active 5→2→0.
     * When setup fails, the slot stays on the free list and null is returned.
     */
    public static final Actor activateActor(int actorIndex, boolean force) {
        Debugger.check(actorFree >= 0, "No available actor shells!");
        Debugger.check(actorIndex < 0 || actorSlotOf[actorIndex] < 0, "actor #" + actorIndex + " has been already activated.");
        short slot = (short)actorFree;
        createActorShell(actorIndex, slot, force);
        if(slot < 0) {
            return null;
        }
        if(actors[slot].setup(slot, actorIndex, force)) {
            if(actorIndex >= 0) {
                actorSlotOf[actorIndex] = slot;
            }

            actorFree = actorNext[slot];
            if(actorFree >= 0) {
                actorPrev[actorFree] = -1;
            }

            actorNext[slot] = actorHead;
            if(actorHead >= 0) {
                actorPrev[actorHead] = slot;
            }

            actorHead = slot;
            Debugger.onActivated();
            return actors[slot];
        }
        return null;
    }

    /**
     * Creates the Actor subclass for a slot from the record's class id, or from pendingActorClass
     * for a negative index. Without force, a negative index or the 0x02 flag in record field 2
     * leaves the slot unchanged. The default case keeps the hero object if the slot holds it.
     */
    public static final void createActorShell(int actorIndex, int slot, boolean force) {
        if(actorIndex < 0 && !force) {
            return;
        }
        int classId;
        if(actorIndex >= 0) {
            if((ActorData.actorTable[2 + ActorData.actorOffsets[actorIndex]] & 2) != 0 && !force) {
                return;
            }

            short typeIndex = ActorData.actorTable[0 + ActorData.actorOffsets[actorIndex]];
            classId = ActorData.classIds[typeIndex];
        } else {
            classId = pendingActorClass;
        }

        if(classId < 0) {
            Debugger.log("ClassID 不存在 ");
            return;
        }

        switch(classId) {
            case 2:
                actors[slot] = new Projectile();
                break;
            case 3:
                actors[slot] = new BattleStage();
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 68:
                actors[slot] = new Creature();
                break;
            case 27:
            case 28:
            case 52:
            case 53:
            case 54:
            case 55:
            case 201:
            case 301:
                actors[slot] = new Npc();
                break;
            default:
                if(actors[slot] != mainActor) {
                    actors[slot] = new Actor();
                }
                break;
        }

        actors[slot].slotState = -1;
        // pendingActorClass serves one activation only.
        if(pendingActorClass >= 0) {
            pendingActorClass = -1;
        }
    }

    /**
     * The reverse of activateActor. If release succeeds, it unlinks the slot from the active list,
     * pushes it onto the head of the free list and clears actorSlotOf; otherwise the actor stays
     * linked and null is returned.
     */
    public static final Actor deactivateActor(int slot) {
        int actorIndex = actors[slot].actorIndex;
        Debugger.check(actorIndex < 0 || actorSlotOf[actorIndex] >= 0, "actor " + actorIndex + " has not been activated yet.");
        if(actors[slot].release()) {
            if(actorIndex >= 0) {
                actorSlotOf[actorIndex] = -1;
            }

            if(actorPrev[slot] >= 0) {
                actorNext[actorPrev[slot]] = actorNext[slot];
            } else {
                actorHead = actorNext[slot];
            }

            if(actorNext[slot] >= 0) {
                actorPrev[actorNext[slot]] = actorPrev[slot];
            }

            actorPrev[slot] = -1;
            actorNext[slot] = actorFree;
            if(actorFree >= 0) {
                actorPrev[actorFree] = slot;
            }

            actorFree = slot;
            --Debugger.activeCount;
            if(Debugger.enabled) {
                Debugger.log(" -- _active_actors_count " + Debugger.activeCount);
            }

            return actors[slot];
        }
        return null;
    }

    /**
     * Returns the actor's object, force-activating and initializing it first when it is inactive.
     */
    public static final Actor getActiveActor(int actorIndex) {
        if(actorSlotOf[actorIndex] < 0) {
            activateActor(actorIndex, true).init();
        }

        return actors[actorSlotOf[actorIndex]];
    }

    /**
     * With the map hidden, only actors and the HUD are drawn. Levels 3 and 4 draw the battle stage
     * under the actors, other levels over them; effects are left out while the kill summary shows.
     */
    public static final void paintScene(Graphics g) {
        if(MenuPanel.isMapHidden()) {
            paintActors(g);
            paintHud(g);
            return;
        }
        mapManager.paint(g, CameraView.viewX, CameraView.viewY);
        if((currentLevel == 3 || currentLevel == 4) && focusActorIndex != -1) {
            battleStage.paint(g);
        }

        paintActors(g);
        if(currentLevel != 3 && currentLevel != 4 && focusActorIndex != -1) {
            battleStage.paint(g);
        }

        if(!killCountActive) {
            effects.paintBack(g);
            effects.paintFront(g);
            MenuPanel.paintEffects(g);
        }

        paintHud(g);
    }

    /**
     * Builds a draw list each frame by insertion. Actors with depth ≥ 0 and flags 0x80000008 are
     * linked through actorDrawNext in ascending depth, and a new actor goes before existing ones
     * of equal depth, so inserting depth 5 into 3→7 gives 3→5→7. Classes 52 and 201 are skipped
     * when drawing.
     */
    public static final void paintActors(Graphics g) {
        // Build a depth-sorted draw list through actorDrawNext.
        int first = -1;
        for(int slot = actorHead; slot >= 0; slot = actorNext[slot]) {
            int depth = actors[slot].depth;
            if(depth >= 0 && actors[slot].hasFlags(0x80000008)) {
                int next = first;
                int prev = -1;

                for(; next >= 0 && actors[next].depth < depth; next = actorDrawNext[next]) {
                    prev = next;
                }

                if(prev < 0) {
                    first = slot;
                } else {
                    actorDrawNext[prev] = slot;
                }

                actorDrawNext[slot] = next;
            }
        }

        actorIterNext = first;
        while(actorIterNext >= 0) {
            short classId = ActorData.classIds[actors[actorIterNext].typeIndex];
            if(classId != 52 && classId != 201) {
                actors[actorIterNext].paint(g);
            }

            actorIterNext = actorDrawNext[actorIterNext];
        }
    }

    /**
     * Per-frame world step: actor activation and ticks, then effects, then the camera, then the
     * map scroll. The cutscene steers the camera when one runs; the camera is held still in scene
     * 17 and follows otherwise.
     */
    public static final void updateLevelFrame() {
        updateActorVisibility();
        EffectManager.update();
        if(cutsceneIndex >= 0) {
            stepCutscene();
        } else if(sceneId == 17) {
            CameraView.follow(false);
        } else {
            CameraView.follow(true);
        }

        mapManager.scrollTo(CameraView.viewX, CameraView.viewY, cameraFirstFrame);
        cameraFirstFrame = false;
    }

    /**
     * Fills all 160 slots with new Actor objects, then puts the persistent hero in slot 0.
     */
    private static void createActors() {
        for(int i = 0; i < actors.length; ++i) {
            actors[i] = new Actor();
            if(actors[i].animation != null) {
                actors[i].animation.dispose();
                actors[i].animation = null;
            }
        }

        if(mainActor == null) {
            mainActor = new HeroActor();
        }

        mainActor.animation = null;
        actors[0] = mainActor;
    }

    /**
     * Puts all 160 slots on the free list 0→1→…→159 and leaves the active list empty.
     */
    private static void initActorLinks() {
        if(Debugger.enabled) {
            Debugger.activeCount = 0;
        }

        for(int i = 0; i < 160; ++i) {
            actorNext[i] = i + 1;
            actorPrev[i] = i - 1;
            actors[i].slotState = -1;
        }

        actorPrev[0] = -1;
        actorNext[159] = -1;
        actorHead = -1;
        actorFree = 0;
    }

    /**
     * Works in two passes. First, each actor record is activated when its 0x04 flag is set, or
     * when its region mask meets the view's and its bounds intersect the view; otherwise it is
     * deactivated. The mask test is a cheap check before the exact one. Then active actors are
     * stepped: cutscene actors first, then move scripts, then action scripts, and otherwise normal
     * think and move. A finishing script switches to scene 16 and returns; so does reaching the
     * hero while scripts are pending, which leaves later actors for the next frame.
     */
    private static void updateActorVisibility() {
        long viewMask = computeRegionMask(CameraView.viewBounds);

        for(int i = ActorData.actorCount - 1; i >= 0; --i) {
            // Record field 2 holds the actor's flags.
            short actorFlags = ActorData.actorTable[2 + ActorData.actorOffsets[i]];
            boolean alwaysActive = (actorFlags & 4) == 4;
            boolean inRegion = (actorRegionMask[i] & viewMask) != 0L;
            boolean visible = TextRenderer.intersects(CameraView.viewBounds, copyActorBounds(i, Actor.boundsBuffer));
            boolean active = alwaysActive || inRegion && visible;
            short slot = actorSlotOf[i];
            short typeIndex = ActorData.actorTable[0 + ActorData.actorOffsets[i]];
            short classId = ActorData.classIds[typeIndex];
            if(classId != 52 && classId != 201) {
                if(active) {
                    Actor actor;
                    if(slot < 0 && (actor = activateActor(i, false)) != null) {
                        try {
                            actor.init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Actor actor;
                    if(slot >= 0 && (actor = deactivateActor(slot)) != null) {
                        actor.onDeactivated();
                    }

                    // When both 0x40 and 0x02 are set, 0x02 is cleared in the stored flags. That
                    // flag is what makes createActorShell refuse a non-forced activation, so such
                    // an actor can be activated again.
                    if((actorFlags & 0x42) == 0x42) {
                        Actor.setProperty(i, (short)2, actorFlags & ~2);
                    }
                }
            }
        }

        boolean cutsceneRunning = cutsceneTick >= 0 && cutsceneIndex >= 0;

        int current = actorHead;
        while(current >= 0) {
            actorIterNext = actorNext[current];
            Actor actor = actors[current];
            if(ActorData.classIds[actor.typeIndex] != 52 && ActorData.classIds[actor.typeIndex] != 201) {
                if(cutsceneRunning && actor.cutsceneOrder >= 0) {
                    actor.tick();
                    actor.updateCutscene();
                } else if(LevelData.pendingMoves > 0 && actor.hasMoveScript && sceneId != 19) {
                    actor.tick();
                    actor.runMoveScript();
                    if(!LevelData.movesRunning() && LevelData.eventActor != null && LevelData.eventActor.scriptDone) {
                        switchScene(16);
                        return;
                    }
                } else if(LevelData.pendingActions > 0 && actor.hasActionScript && sceneId != 19) {
                    actor.runActionScript();
                    if(!LevelData.actionsRunning() && LevelData.eventActor != null && LevelData.eventActor.scriptDone) {
                        switchScene(16);
                        return;
                    }
                } else {
                    actor.tick();
                    // During a pan the hero stands still while other actors think and move.
                    if(sceneId == 17) {
                        if(actor != mainActor) {
                            actor.think();
                            actor.move();
                        }
                    } else {
                        if((LevelData.pendingActions > 0 || LevelData.pendingMoves > 0) && actor == mainActor) {
                            return;
                        }

                        actor.think();
                        actor.move();
                        // Stops if think or move switched to scene 16.
                        if(sceneId == 16) {
                            return;
                        }

                        // The camera follows CameraView.followTarget when it is set, otherwise the
                        // hero.
                        if(CameraView.followTarget != null) {
                            CameraView.followTarget.updateCamera();
                        } else if(mainActor == actor) {
                            mainActor.updateCamera();
                        }
                    }
                }

                current = actorIterNext;
                continue;
            }
            current = actorIterNext;
        }

        // Skipped by the early returns above.
        if(focusActorIndex != -1) {
            battleStage.update();
        }
    }

    // Each bit stands for one 256-pixel map cell, row-major.
    public static final long computeRegionMask(short[] bounds) {
        // Bounds are pixel edges {left, top, right, bottom}; shifting by 8 gives cell numbers,
        // which are clamped to the map. On a 1024×512 map (4 columns, 2 rows), bounds 300, 100,
        // 700, 300 cover columns 1–2 and rows 0–1, setting bits 1, 2, 5 and 6 for a mask of 0x66.
        long mask = 0L;
        int maxColumn = mapManager.map.pixelWidth - 1 >> 8;
        int maxRow = mapManager.map.pixelHeight - 1 >> 8;
        int right = bounds[2] >> 8;
        if(right > maxColumn) {
            right = maxColumn;
        }

        int bottom = bounds[3] >> 8;
        if(bottom > maxRow) {
            bottom = maxRow;
        }

        int top = bounds[1] >> 8;
        if(top < 0) {
            top = 0;
        }

        int left = bounds[0] >> 8;
        if(left < 0) {
            left = 0;
        }

        int columns = maxColumn + 1;
        // rowBit is the bit of column 0 in the current row; it moves on by one row width per row.
        long rowBit = 1L << top * columns;

        for(; top <= bottom; ++top) {
            for(int column = left; column <= right; ++column) {
                mask |= rowBit << column;
            }

            rowBit <<= columns;
        }

        return mask;
    }

    /**
     * Copies the four bound values at offset 10 of the actor's record into dest and returns dest.
     * Callers pass the shared Actor.boundsBuffer, which each call overwrites.
     */
    public static final short[] copyActorBounds(int actorIndex, short[] dest) {
        System.arraycopy(ActorData.actorTable, ActorData.actorOffsets[actorIndex] + 10, dest, 0, 4);
        return dest;
    }

    /**
     * Returns the first cutscene whose actor list contains the actor, or -1.
     */
    public static final int findActorCutscene(int actorIndex) {
        for(int cutscene = 0; cutscene < ActorData.cutsceneCount; ++cutscene) {
            for(int i = 0; i < ActorData.cutsceneActorCounts[cutscene]; ++i) {
                if(ActorData.cutsceneActors[cutscene][i] == actorIndex) {
                    return cutscene;
                }
            }
        }

        return -1;
    }

    /**
     * First step of a cutscene. Clears cutsceneOrder on all active actors, then force-activates
     * each listed actor and numbers it by its list position. cutsceneActor must already be set,
     * since a value of 0 or 1 in its property 16399 switches MenuPanel to mode 0.
     */
    public static final void activateCutsceneActors() {
        for(int slot = actorHead; slot >= 0; slot = actorNext[slot]) {
            actors[slot].cutsceneOrder = -1;
        }

        cutsceneTick = 0;
        cutsceneSubTick = 0;

        for(int i = 0; i < ActorData.cutsceneActorCounts[cutsceneIndex]; ++i) {
            short actorIndex = ActorData.cutsceneActors[cutsceneIndex][i];
            Actor actor = getActiveActor(actorIndex);
            actor.cutsceneOrder = i;
            actor.cutsceneStep = 0;
            actor.updateCutscene();
        }

        if(cutsceneActor.getProperty(16399) == 0 || cutsceneActor.getProperty(16399) == 1) {
            MenuPanel.setMode(0);
        }
    }

    /**
     * Ends the cutscene, deactivates the owner's object through setActive(false) when it is
     * active, and returns MenuPanel to mode 3. If the hero took part, it is reset to animation 0
     * with its flags masked to 0x300000ff and 0x40400000 added.
     */
    public static final void endCutscene() {
        cutsceneIndex = -1;
        cutsceneTick = -1;
        cutsceneSubTick = -1;
        short slot = actorSlotOf[cutsceneActorIndex];
        if(slot >= 0) {
            actors[slot].setActive(false);
        }

        cutsceneActorIndex = -1;
        cutsceneActor = null;
        MenuPanel.setMode(3);
        if(mainActor.cutsceneOrder >= 0) {
            mainActor.resetState();
            mainActor.setAnimation(0, -1, true);
            mainActor.flags &= 0x300000ff;
            mainActor.addFlags(0x40400000);
        }
    }

    /**
     * Runs whole level frames synchronously until the cutscene ends. Each call advances
     * cutsceneTick by at most one, so a length of 200 at tick 50 takes at least 150 frames, and
     * three times as many in slow mode.
     */
    public static final void finishCutscene() {
        while(cutsceneIndex >= 0 && cutsceneTick >= 0) {
            updateLevelFrame();
        }
    }

    /**
     * Skips only when the owner's property 16399 is 0 and a cutscene was running at the start of
     * the frame.
     */
    public static final void checkCutsceneSkip(boolean skippable) {
        if(cutsceneActor != null && cutsceneActor.getProperty(16399) == 0 && skippable && KeyInput.isPressed(4096)) {
            finishCutscene();
        }
    }

    /**
     * Advances the cutscene clock; the first call only activates actors. In slow mode
     * cutsceneSubTick counts calls and the tick advances on every third one (subTick 3, 6, …);
     * otherwise each call adds one tick and 3 subticks. At the end the cutscene closes, and scene
     * 19 returns to the previous scene. Owner property 16399 sets the camera: values 2 and 1
     * follow normally, 1 also recentring on the hero; other values focus on the owner and follow
     * only on its step 0.
     */
    public static final void stepCutscene() {
        if(cutsceneTick < 0) {
            activateCutsceneActors();
            return;
        }
        if(MenuPanel.slowMode) {
            ++cutsceneSubTick;
            if(cutsceneSubTick % 3 == 0) {
                ++cutsceneTick;
            }
        } else {
            cutsceneSubTick += 3;
            ++cutsceneTick;
        }

        if(cutsceneTick >= ActorData.cutsceneLengths[cutsceneIndex]) {
            endCutscene();
            if(sceneId == 19) {
                switchScene(previousScene);
                return;
            }
        } else if(cutsceneActor.getProperty(16399) != 2 && cutsceneActor.getProperty(16399) != 1) {
            CameraView.focusX = cutsceneActor.posX >> 8;
            CameraView.focusY = cutsceneActor.posY >> 8;
            if(cutsceneActor.cutsceneStep == 0) {
                CameraView.follow(true);
                return;
            }
            CameraView.follow(false);
        } else {
            CameraView.follow(true);
            if(cutsceneActor.getProperty(16399) == 1) {
                mainActor.updateCamera();
                return;
            }
        }
    }

    /**
     * Leaves the current level for levelId. Remembers the arrival spot and writes the active
     * actors' state back to their records and into savedActorStates for the current level, then
     * loads the new level with pendingAction 2.
     */
    public static final void changeLevel(int levelId, int x, int y, int facing, boolean showResult) {
        savedTargetX = x;
        savedTargetY = y;
        savedFacing = facing;
        savedShowResult = showResult;
        saveActorStates();
        saveActorData(currentLevel);
        pendingAction = 2;
        beginLevel(levelId);
    }

    /**
     * Records the level being left, so loading phase 1 can free its animations, then enters the
     * loading scene.
     */
    private static void beginLevel(int levelId) {
        previousLevel = currentLevel;
        currentLevel = levelId;
        switchScene(3);
    }

    /**
     * For active actors with flags 0x80000014, writes flags, pixel position, direction and action
     * into record properties 2, 8, 9, 7 and 3, the same ids restoreActorStates handles.
     */
    private static final void saveActorStates() {
        for(int slot = actorHead; slot >= 0; slot = actorNext[slot]) {
            Actor actor = actors[slot];
            if(actor != null && actor.hasFlags(0x80000014)) {
                Actor.setProperty(actor.actorIndex, (short)2, actor.flags);
                Actor.setProperty(actor.actorIndex, (short)8, actor.posX >> 8);
                Actor.setProperty(actor.actorIndex, (short)9, actor.posY >> 8);
                Actor.setProperty(actor.actorIndex, (short)7, actor.direction);
                Actor.setProperty(actor.actorIndex, (short)3, actor.action);
            }
        }
    }

    /**
     * getSaveKeys must return two arrays: property ids and stat indices. Their values are stored
     * as one array, properties first: keys {2, 8} and {1} store [flags, x, stats[1]] under
     * category 0, with the actor index as offset. A wrong shape is logged and skipped, and a later
     * save of the same actor and level replaces the earlier one.
     */
    private static final void saveActorData(int levelId) {
        int slot = actorHead;

        while(slot >= 0) {
            Actor actor = actors[slot];
            byte[][] saveKeys;
            if(actor != null && actor.hasFlags(0x80000014) && (saveKeys = actor.getSaveKeys()) != null) {
                if(saveKeys.length != 2) {
                    System.out.println("ERROR: " + actor + ", 获得保存信息出错！约定返回为2维数组");
                    slot = actorNext[slot];
                    continue;
                }
                int propertyCount = saveKeys[0] == null ? 0 : saveKeys[0].length;
                int statCount = saveKeys[1] == null ? 0 : saveKeys[1].length;
                short[] values = new short[propertyCount + statCount];
                int valueIndex = 0;
                if(saveKeys[0] != null) {
                    for(int i = 0; i < propertyCount; ++i) {
                        values[valueIndex++] = actor.getProperty(saveKeys[0][i]);
                    }
                }

                if(saveKeys[1] != null) {
                    for(int i = 0; i < statCount; ++i) {
                        values[valueIndex++] = actor.stats[saveKeys[1][i]];
                    }
                }

                storeStateEntry(0, levelId, actor.actorIndex, values);
            }

            slot = actorNext[slot];
        }
    }

    /**
     * Packs 2 bits of category, 6 bits of level and 24 bits of offset into one int: category 1,
     * level 3 and offset 0x012034 give 0x43012034. Categories 2 and 3 set the sign bit, which the
     * masked shifts in restoreActorStates undo.
     */
    public static final int packStateKey(int category, int levelId, int offset) {
        return (category & 3) << 30 | (levelId & 0x3f) << 24 | offset & 0xffffff;
    }

    /**
     * The key is the decimal string of the packed int.
     */
    public static final void storeStateEntry(int category, int levelId, int offset, short[] values) {
        savedActorStates.put(String.valueOf(packStateKey(category, levelId, offset)), values);
    }

    /**
     * Reapplies every entry stored for levelId. Category 0 writes saved properties back to an
     * active actor's record and fields, turning positions back into 1/256-pixel units, then writes
     * its stats unless the actor has flags 0x80000080. Category 1 passes the two 12-bit halves of
     * the offset and the two stored values to the map's setTile.
     */
    private static final void restoreActorStates(int levelId) {
        Enumeration keys = savedActorStates.keys();

        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            int packedKey = Integer.parseInt(key);
            // Bits 24–29 hold the level: key 0x43012034 belongs to level 3.
            if(levelId == (packedKey >> 24 & 0x3f)) {
                int category = packedKey >> 30 & 3;
                int offset = packedKey & 0xffffff;
                short[] values = (short[])savedActorStates.get(key);
                switch(category) {
                    case 0: {
                        // An actor that is not active skips only this entry.
                        if(actorSlotOf[offset] < 0) {
                            continue;
                        }

                        Actor actor = actors[actorSlotOf[offset]];
                        byte[][] saveKeys;
                        if(actor != null && actor.hasFlags(0x80000014) && (saveKeys = actor.getSaveKeys()) != null) {
                            int valueIndex = 0;
                            if(saveKeys[0] != null) {
                                int count = saveKeys[0].length;

                                for(int i = 0; i < count; ++i) {
                                    short value = values[valueIndex++];
                                    Actor.setProperty(actor.actorIndex, saveKeys[0][i], value);
                                    if(saveKeys[0][i] == 2) {
                                        actor.flags = value;
                                    } else if(saveKeys[0][i] == 8) {
                                        actor.posX = value << 8;
                                    } else if(saveKeys[0][i] == 9) {
                                        actor.posY = value << 8;
                                    } else if(saveKeys[0][i] == 7) {
                                        actor.direction = value;
                                        actor.setDirection(actor.direction);
                                    } else if(saveKeys[0][i] == 3) {
                                        actor.action = value;
                                        actor.setAction(actor.action);
                                    }
                                }
                            }

                            if(actor.hasFlags(0x80000080) || saveKeys[1] == null) {
                                continue;
                            }

                            int count = saveKeys[1].length;
                            for(int i = 0; i < count; ++i) {
                                actor.stats[saveKeys[1][i]] = values[valueIndex++];
                            }
                        }
                        continue;
                    }
                    case 1: {
                        mapManager.map.setTile(values[0], offset >> 12 & 0xfff, offset & 0xfff, values[1]);
                        continue;
                    }
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Loads each HUD image only if it is missing, and derives flipped copies with the MIDP
     * transforms: 1 mirrors and rotates 180°, 2 mirrors, 3 rotates 180°.
     */
    public static final void loadUiImages() {
        if(uiIcons == null) {
            uiIcons = new Image[8];
        }

        if(uiIcons[0] == null) {
            uiIcons[0] = TextRenderer.loadImage("face");
        }

        if(uiIcons[1] == null) {
            uiIcons[1] = TextRenderer.loadImage("money");
        }

        if(uiIcons[2] == null) {
            uiIcons[2] = TextRenderer.loadImage("hp");
        }

        if(uiIcons[3] == null) {
            uiIcons[3] = TextRenderer.loadImage("suzi");
        }

        if(uiIcons[4] == null) {
            uiIcons[4] = TextRenderer.loadImage("shop");
        }

        if(uiIcons[5] == null) {
            uiIcons[5] = TextRenderer.loadImage("menu");
        }

        if(uiIcons[6] == null) {
            uiIcons[6] = TextRenderer.loadImage("shoulei");
        }

        if(uiIcons[7] == null) {
            uiIcons[7] = TextRenderer.loadImage("fengshu");
        }

        if(borderImages == null) {
            borderImages = new Image[4];
        }

        if(borderImages[0] == null) {
            borderImages[0] = TextRenderer.loadImage("border");
            int width = borderImages[0].getWidth();
            int height = borderImages[0].getHeight();
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 3);
        }

        if(leftEdgeImages == null) {
            leftEdgeImages = new Image[2];
        }

        if(leftEdgeImages[0] == null) {
            leftEdgeImages[0] = TextRenderer.loadImage("L_edge");
            int width = leftEdgeImages[0].getWidth();
            int height = leftEdgeImages[0].getHeight();
            leftEdgeImages[1] = Image.createImage(leftEdgeImages[0], 0, 0, width, height, 3);
        }

        if(topEdgeImages == null) {
            topEdgeImages = new Image[2];
        }

        if(topEdgeImages[0] == null) {
            topEdgeImages[0] = TextRenderer.loadImage("T_edge");
            int width = topEdgeImages[0].getWidth();
            int height = topEdgeImages[0].getHeight();
            topEdgeImages[1] = Image.createImage(topEdgeImages[0], 0, 0, width, height, 3);
        }

        if(arrowImages == null) {
            arrowImages = new Image[2];
        }

        if(arrowImages[0] == null) {
            arrowImages[0] = TextRenderer.loadImage("arrow");
            int width = arrowImages[0].getWidth();
            int height = arrowImages[0].getHeight();
            arrowImages[1] = Image.createImage(arrowImages[0], 0, 0, width, height, 2);
        }

        if(numberImages == null) {
            numberImages = new Image[2];
        }

        if(numberImages[0] == null) {
            numberImages[0] = TextRenderer.loadImage("num1");
        }

        if(numberImages[1] == null) {
            numberImages[1] = TextRenderer.loadImage("num2");
        }
    }

    /**
     * Draws the HUD once the face icon has loaded. Bars scale by stats[2]: stats[1] of 30 out of
     * 120 fills 12 of 48 px, and property 16402 equal to 1 adds a second bar. Numbers are drawn
     * from a strip of ten digit glyphs, with the box width rounded down to an even value: 3 digits
     * of 7 px give 20.
     */
    public static final void paintHud(Graphics g) {
        if(uiIcons[0] != null) {
            if(mainActor.getProperty(16402) == 1) {
                g.setColor(0xfb410f);
                g.fillRect(41, 3, 48 * mainActor.altStats[3] / mainActor.stats[2], 6);
                g.setColor(0x00e5ff);
                g.fillRect(56, 16, 28 * mainActor.stats[1] / mainActor.stats[2], 6);
            } else {
                g.setColor(0xfb410f);
                if(mainActor.stats[1] > 0) {
                    g.fillRect(41, 3, 48 * mainActor.stats[1] / mainActor.stats[2], 6);
                }
            }

            g.drawImage(uiIcons[0], 0, 0, 20);
            g.drawImage(uiIcons[6], 100, 0, 20);
            int digitWidth = uiIcons[3].getWidth() / 10;
            int digitHeight = uiIcons[3].getHeight();
            int halfWidth = String.valueOf(mainActor.stats[37]).length() * digitWidth >> 1;
            TextRenderer.drawNumber(g, uiIcons[3], String.valueOf(mainActor.stats[37]), new int[]{0, 100 + uiIcons[6].getWidth() + 5, 7, halfWidth << 1, digitHeight});
            g.drawImage(uiIcons[7], 152, 2, 20);
            int scoreHalfWidth = String.valueOf(mainActor.stats[38]).length() * digitWidth >> 1;
            TextRenderer.drawNumber(g, uiIcons[3], String.valueOf(mainActor.stats[38]), new int[]{0, 150 + uiIcons[6].getWidth() + 10, 7, scoreHalfWidth << 1, digitHeight});
            TextRenderer.drawText(g, "系统", 235, 315, 40, 0x0000ff, 0xff658d);
        }
    }

    /**
     * Zeroes all switches and variables and forgets every saved actor and tile state; called
     * before a new game.
     */
    public static final void clearSavedStates() {
        for(int i = 0; i < LevelData.switchValues.length; ++i) {
            LevelData.switchValues[i] = 0;
        }

        for(int i = 0; i < LevelData.variables.length; ++i) {
            LevelData.variables[i] = 0;
        }

        savedActorStates.clear();
    }

    /**
     * 8192 returns to play.
     */
    private static void updateStatusScreen() {
        if(KeyInput.isPressed(8192)) {
            switchScene(4);
        }
    }

    /**
     * statusScrollX is decremented by 2 inside the call. Once the text has fully left the box,
     * that is once -x exceeds its width, the scroll restarts at 76.
     */
    private static void paintStatusScreen(Graphics g) {
        g.drawImage(statusBackground, 0, 0, 0);
        g.setColor(0);
        g.drawString(String.valueOf(mainActor.stats[19]), 141, 36, 0);
        g.drawString(mainActor.stats[7] + "/" + mainActor.stats[15], 141, 59, 0);
        g.drawString(mainActor.stats[1] + "/" + mainActor.stats[2], 76, 92, 0);
        g.drawString(mainActor.stats[3] + "/" + mainActor.stats[4], 76, 112, 0);
        g.drawString(String.valueOf(mainActor.stats[5]), 76, 134, 0);
        g.drawString(String.valueOf(mainActor.stats[6]), 76, 155, 0);
        if(statusTextIndex >= 0) {
            int textWidth = BarRenderer.drawScrolling(g, LevelData.statusTexts[2 * statusTextIndex + 1], statusScrollX -= 2, statusScrollBounds[0], statusScrollBounds[1], statusScrollBounds[2], statusScrollBounds[3], 20);
            if(-statusScrollX > textWidth) {
                statusScrollX = statusScrollBounds[3];
            }
        }
    }

    /**
     * Entry hook of scene 20: loads the background once and starts the scroll at its right bound.
     */
    private static void initStatusScreen() {
        if(statusBackground == null) {
            statusBackground = TextRenderer.loadImage("UIshuxing");
        }

        statusTextIndex = LevelData.currentStatusIndex();
        statusScrollX = statusScrollBounds[3];
    }

    /**
     * The first hide after the splash, with startedCount at 1, only raises it to 2. Later hides
     * stop the music, remember the track and mark the pause start. Play goes to the pause menu, a
     * dialog goes to the pause menu with resumeFlag set, and any other scene except boot shows the
     * hide prompt.
     */
    public final void hideNotify() {
        if(startedCount == 1) {
            ++startedCount;
            return;
        }
        savedTrack = SoundManager.currentTrack;
        SoundManager.stop();
        // Marks when play stopped; showNotify adds the hidden span to playStartTime.
        pauseStartTime = nowMillis();
        if(sceneId == 4) {
            switchScene(7);
            return;
        }
        if(sceneId == 15) {
            resumeFlag = 1;
            MenuPanel.hidePanel(MenuPanel.mainPanel);
            switchScene(7);
            return;
        }
        if(sceneId != 0) {
            pausedByHide = true;
        }
    }

    /**
     * Adds the hidden span to playStartTime: hidden at 5000 and shown at 8000 adds 3000.
     */
    public final void showNotify() {
        playStartTime += nowMillis() - pauseStartTime;
        // Leaving the pause menu then adds only the time after this.
        pauseStartTime = nowMillis();
        KeyInput.clear();
    }

    /**
     * Rewinds media to the start when it ends; errors are ignored.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
        if(event.equals("endOfMedia")) {
            try {
                player.setMediaTime(0L);
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Entry hook of scene 28: starts track 5 when sound is on and splits endingText at '|' into
     * endingLines; text after the last '|' is not stored.
     */
    private static void parseEndingText() {
        if(SoundManager.enabled) {
            SoundManager.play(5);
        }
        endingLineCount = 0;
        int start = 0;

        for(int i = 1; i < endingText.length(); ++i) {
            if(endingText.charAt(i) == '|') {
                endingLines[endingLineCount] = endingText.substring(start, i);
                start = i + 1;
                i = start + 1;
                ++endingLineCount;
            }
        }
    }

    private static void paintEnding(Graphics g) {
        fillScreen(g, 0);
        g.setColor(0xffffff);
        g.drawString(endingText, 120, 160, 17);
    }

    /**
     * 20608 moves on to name entry.
     */
    private static void updateEndingScreen() {
        if(KeyInput.isPressed(20608)) {
            switchScene(26);
        }
    }

    /**
     * Entry hook of scene 27: the first story page, with a scroll area as tall as its image.
     */
    private static void initStoryScreen() {
        storyStage = 2;
        background = TextRenderer.loadImage("story");
        if(background != null) {
            MenuPanel.setScrollArea(0, 0, 240, background.getHeight(), 16, false);
            MenuPanel.setScrollMode((byte)0);
        }
    }

    /**
     * Exit hook of scene 27.
     */
    private static void leaveStory() {
        background = null;
        resetStoryTyper();
    }

    private static void updateStory() {
        advanceStory();
    }

    /**
     * paintTypewriterText also reads input and advances the reveal, so the story moves on only as
     * it is painted. The box takes its y from the image height, and its width for wrapping is the
     * image width less 20.
     */
    private static void paintStoryScreen(Graphics g) {
        fillScreen(g, 0);
        if(background != null) {
            g.drawImage(background, 120, 0, 17);
        }

        if(storyStage == 2) {
            paintTypewriterText(g, "爷爷常常对我说起他年轻时打鬼子的故事。那一年，爷爷的村庄被日军占领，村民被日军集中进行逼供，却没有一个人交出爷爷的下落，因为他发现日军在做某种阴谋活动，手中掌握大量情报。但当时装备落后，实在无力反抗，眼看着乡亲受难却无法挺身而出......如果......如果能把现代的武器装备提供给爷爷，他一定会救出乡亲，消灭鬼子......", new int[] {0, 0, background.getHeight(), background.getWidth() - 20, 0}, 0);
        } else {
            paintTypewriterText(g, "我军授命将爷爷投送至村子附近，日军占领了村子正进行地毯式搜索，那里藏有电报粮草等大量通讯设备及物资，情况紧急！据报称日军甚至将生化武器带上战场，一旦大规模开战，我军恐有不测。如今只有杀入敌营，擒贼之王，直插心脏......", new int[] {0, 0, background.getHeight(), background.getWidth() - 20, 0}, 0);
        }

        MenuPanel.paintOverlay(g);
    }

    /**
     * Entry hook of scene 25.
     */
    public static final void initHighScoreMenu() {
        MenuPanel.mainPanel = MenuPanel.createPanel(10, 16, 220, 288, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, 16, 220, 288);
        MenuPanel.startAnimation((byte)0, 0, 1000);
    }

    /**
     * Exit hook of scene 25.
     */
    public static final void resetTextMenu() {
        textLines = null;
        textPage = 0;
        MenuPanel.reset();
    }

    /**
     * Either key saves the record and returns to the pause menu when the table was opened from it,
     * otherwise to the title menu.
     */
    public static final void updateHighScoreMenu() {
        if(KeyInput.isPressed(4096)) {
            SaveStore.save("EVIL_HUNTER2_GAME", 1);
            if(previousScene == 7) {
                switchScene(7);
            } else {
                switchScene(2);
            }
        }

        if(KeyInput.isPressed(8192)) {
            SaveStore.save("EVIL_HUNTER2_GAME", 1);
            if(previousScene == 7) {
                switchScene(7);
                return;
            }
            switchScene(2);
        }
    }

    /**
     * Returns the index of the first score strictly lower than score, or -1: in [500, 300, 300,
     * 100, 0, 0] a score of 300 ranks 3, below the equal ones.
     */
    public static final int findScoreRank(short score) {
        int rank = -1;

        for(int i = 0; i < 6; ++i) {
            if(score > highScores[i]) {
                rank = i;
                break;
            }
        }

        return rank;
    }

    /**
     * Shifts the lower entries down one place, dropping the sixth, and writes the new entry at its
     * rank: 300 at rank 3 moves entries 3 and 4 to 4 and 5. The rank must not be -1;
     * updateNameInput calls this only when initNameInput found a rank.
     */
    public static final void insertScore(short score, String name) {
        int rank = findScoreRank(score);

        for(int i = 5; i > rank; --i) {
            highScores[i] = highScores[i - 1];
            highScoreNames[i] = highScoreNames[i - 1];
        }

        highScores[rank] = score;
        highScoreNames[rank] = name;
    }

    /**
     * Centres each row by the width of the score text plus the name, then draws the name, with the
     * score 3 px after it.
     */
    public static final void paintHighScores(Graphics g) {
        fillScreen(g, 0);
        MenuPanel.paintFrame(g);
        int top = MenuPanel.panelRects[MenuPanel.mainPanel][2] + 10;
        Font font = UiConfig.primaryFont;
        int titleWidth = font.stringWidth(mainMenuItems[4]);
        TextRenderer.drawText(g, mainMenuItems[4] + ":", (240 - titleWidth) / 2, top, 0, 0x808080, 0xffffff);
        g.setColor(0x808080);
        g.drawLine(60, top + 20, 180, top + 20);
        MenuPanel.paintOverlay(g);
        g.setColor(0xffffff);

        for(int i = 0; i < 6; ++i) {
            int rowWidth = font.stringWidth(highScores[i] + ": ") + font.stringWidth(highScoreNames[i]);
            g.drawString(highScoreNames[i] + ": ", (240 - rowWidth) / 2, top + 20 + i * 20, 0);
            g.drawString(String.valueOf(highScores[i]), (240 - rowWidth) / 2 + font.stringWidth(highScoreNames[i]) + 3, top + 20 + i * 20, 0);
        }

        TextRenderer.drawText(g, UiConfig.softKeyLabels[1], 225, 295, 40, 0x808080, 0xffffff);
    }

    /**
     * Entry hook of scene 26: name entry is enabled only if the score in stats[38] would rank.
     */
    public static final void initNameInput() {
        MenuPanel.mainPanel = MenuPanel.createPanel(10, 80, 220, 160, 1, MenuPanel.defaultStyle, 3);
        MenuPanel.setBounds(10, 80, 220, 160);
        MenuPanel.startAnimation((byte)0, 0, 1000);
        nameInput.setup(20, 150, 100, 30, 0xff0000, 0, 0xffffff);
        nameEntryEnabled = false;
        if(findScoreRank(mainActor.stats[38]) != -1) {
            nameEntryEnabled = true;
        }
    }

    /**
     * Exit hook of scene 26.
     */
    public static final void clearTextMenuState() {
        textLines = null;
        textPage = 0;
        MenuPanel.reset();
    }

    /**
     * Without a ranking score, 4096 or 8192 goes to the title menu. With one, 4096 stores the
     * score under the typed name, or a default name when nothing was typed, and shows the table.
     * 8192 switches from mode 1 back to mode 0; in mode 0 it leaves the screen only when no text
     * has been typed.
     */
    public static final void updateNameInput() {
        if(!nameEntryEnabled) {
            if(KeyInput.isPressed(4096)) {
                switchScene(2);
            }

            if(KeyInput.isPressed(8192)) {
                switchScene(2);
                return;
            }
        } else {
            if(KeyInput.isPressed(4096)) {
                if(nameInput.text.length() == 0) {
                    nameInput.text = "无名";
                }
                insertScore(mainActor.stats[38], nameInput.text);
                switchScene(25);
            }
            if(KeyInput.isPressed(8192)) {
                if(nameInput.mode == 0) {
                    if(nameInput.text == null || nameInput.text.length() <= 0) {
                        switchScene(2);
                    }
                } else if(nameInput.mode == 1) {
                    nameInput.mode = 0;
                }
            }
            nameInput.update();
        }
    }

    public static final void paintScoreResult(Graphics g) {
        fillScreen(g, 0);
        if(background != null) {
            g.drawImage(background, 0, 0, 20);
        }
        MenuPanel.paintFrame(g);
        MenuPanel.paintOverlay(g);
        TextRenderer.drawText(g, "你的当前分数是：" + mainActor.stats[38], 5, 5, 20, 0xffffff, -1);
        if(nameEntryEnabled) {
            nameInput.paint(g);
        }
    }

    /**
     * Starts the typewriter at the first character of the first page.
     */
    public static final void resetStoryTyper() {
        typewriterPage = 0;
        typewriterLine = 0;
        typewriterPageCount = 0;
        typewriterLineCount = 0;
        typewriterChar = 0;
        textLines = null;
    }

    /**
     * After the first page ends, loads the second image and restarts the typewriter at stage 1.
     * After the second page, wipes saved state and starts a new game at level 0.
     */
    public static final void advanceStory() {
        if(storyStage == 2 && storyPageEnd) {
            background = TextRenderer.loadImage("story2");
            storyPageEnd = false;
            resetStoryTyper();
            --storyStage;
        }

        if(storyStage == 1 && storyPageEnd) {
            clearSavedStates();
            pendingAction = 0;
            beginLevel(0);
        }
    }

    // Reveals the text character by character, three lines per page.
    public static final boolean paintTypewriterText(Graphics g, String text, int[] box, int unused) {
        if(text == null) {
            System.out.println("m_showString is null");
            return false;
        }
        // Rewraps the text every frame. The page count is the line count divided by 3, rounded up:
        // 7 lines give 3 pages, the last holding 7 % 3 = 1 line.
        int x = box[1] + 4;
        int y = box[2] + 4;
        int width = box[3];
        textLines = TextRenderer.wrapText(text, UiConfig.primaryFont, width);
        typewriterLineCount = textLines.length;
        typewriterPageCount = typewriterLineCount % 3 == 0 ? typewriterLineCount / 3 : typewriterLineCount / 3 + 1;
        // The current line is drawn up to typewriterChar characters, and the page's earlier lines
        // are drawn in full.
        TextRenderer.drawText(g, textLines[typewriterLine + typewriterPage * 3].substring(0, typewriterChar), x, y + typewriterLine * UiConfig.lineHeight, 20, 0xffffff, 0x808080);
        if(typewriterLine > 0) {
            for(int i = 0; i < typewriterLine; ++i) {
                TextRenderer.drawText(g, textLines[i + typewriterPage * 3], x, y + i * UiConfig.lineHeight, 20, 0xffffff, 0x808080);
            }
        }

        int lineLength = textLines[typewriterLine + typewriterPage * 3].length();
        int pageLines;
        if(typewriterLineCount >= (typewriterPage + 1) * 3) {
            pageLines = 3;
        } else {
            pageLines = typewriterLineCount % 3;
        }

        // Pressing 20608 during a reveal shows the whole page at once.
        if(typewriterChar != lineLength && KeyInput.isPressed(20608)) {
            typewriterLine = pageLines - 1;
            typewriterChar = textLines[typewriterLine + typewriterPage * 3].length();
            KeyInput.clear();
            return false;
        }
        // One more character appears each frame; passing the end of a line moves to the next line
        // of the page.
        if(typewriterChar <= lineLength) {
            ++typewriterChar;
        }

        if(typewriterChar > lineLength) {
            ++typewriterLine;
            if(typewriterLine < pageLines) {
                typewriterChar = 0;
            }

            // At the end of a page the last line stays fully shown. 20608 turns the page; on the
            // last page it sets storyPageEnd and returns true.
            if(typewriterLine == pageLines && typewriterPage < typewriterPageCount) {
                typewriterLine = pageLines - 1;
                typewriterChar = lineLength;
                if(KeyInput.isPressed(20608)) {
                    typewriterLine = 0;
                    ++typewriterPage;
                    typewriterChar = 0;
                    if(typewriterPage == typewriterPageCount) {
                        typewriterPage = typewriterPageCount - 1;
                        typewriterLine = pageLines - 1;
                        typewriterChar = lineLength;
                        storyPageEnd = true;
                        return true;
                    }

                    KeyInput.clear();
                }

                return false;
            }
        }

        return false;
    }

    /**
     * True when any bit of flag is set in ActorData.featureFlags.
     */
    public static final boolean hasFeature(byte flag) {
        return (ActorData.featureFlags & flag) != 0;
    }

    /**
     * Starts the battle stage. If focusActorIndex is already set, it is used directly; otherwise
     * the table is scanned from the end for a class-200 record, whose field 15 becomes the focus.
     * Finding that record restarts the scan from the end, so every record of class 52, 201 or 301
     * is checked; those whose groupId equals the stage's actor index join it by slot.
     */
    public static final void setupBattleStage() {
        boolean found = false;
        if(focusActorIndex != -1) {
            found = true;
            battleStage.setup(focusActorIndex);
            battleStage.waveIndex = -1;
            battleStage.waveCount = battleStage.getProperty(5);
            battleStage.start();
        }

        for(int i = ActorData.actorCount - 1; i >= 0; --i) {
            short typeIndex = ActorData.actorTable[0 + ActorData.actorOffsets[i]];
            short classId = ActorData.classIds[typeIndex];
            if(classId == 200 && !found) {
                focusActorIndex = ActorData.actorTable[15 + ActorData.actorOffsets[i]];
                battleStage.setup(focusActorIndex);
                battleStage.waveIndex = -1;
                battleStage.waveCount = battleStage.getProperty(5);
                battleStage.start();
                // The loop's --i then resumes at actorCount - 1.
                i = ActorData.actorCount;
                found = true;
            } else if((classId == 52 || classId == 201 || classId == 301) && found) {
                // For an inactive member, the slot is read from actorFree before getActiveActor,
                // which activates into that same free-list head.
                int slot = actorFree;
                Actor member;
                if(actorSlotOf[i] >= 0) {
                    slot = actorSlotOf[i];
                    member = actors[slot];
                } else {
                    member = getActiveActor(i);
                }

                if(member.groupId == battleStage.actorIndex) {
                    battleStage.addMember(slot);
                }
            }
        }
    }

    /**
     * Reads an int count and that many UTF strings for help, then the same for about. openResource
     * returns null before startedCount reaches 1; the first read then throws into the catch and
     * leaves the arrays null.
     */
    private void loadHelpText() {
        DataInputStream stream = new DataInputStream(openResource(getClass(), "/bin/help_about.bin"));
        try {
            int helpCount = stream.readInt();
            System.out.println("HELP len =" + helpCount);
            helpLines = new String[helpCount];
            for(int i = 0; i < helpCount; ++i) {
                helpLines[i] = stream.readUTF();
                System.out.println("number=" + helpLines[i]);
            }
            int aboutCount = stream.readInt();
            aboutLines = new String[aboutCount];
            System.out.println("ABOUT len =" + aboutCount);
            for(int i = 0; i < aboutCount; ++i) {
                aboutLines[i] = stream.readUTF();
                System.out.println("About[" + i + "]=" + aboutLines[i]);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created once, on the first frames of scene 0. updateBoot moves on to the main menu once
     * CanvasHost.showing is false.
     */
    private static void createCanvasHost() {
        if(canvasHost == null) {
            canvasHost = new CanvasHost(CMIDlet.instance, currentDisplayable(), 240, 320, false);
        }
    }

    /**
     * Read by the loading thread's loop condition.
     */
    public static final int getLoadPhase() {
        return loadPhase;
    }

    /**
     * Called by the loading thread once per step.
     */
    public static final int advanceLoadStep() {
        return advanceLoadPhase();
    }

    /**
     * RC4 key scheduling over the key bytes, repeated as needed. '+' binds before '&', so j stays
     * in 0–255 even though the state bytes are signed.
     */
    private void rc4Init(byte[] key) {
        for(int i = 0; i < 256; ++i) {
            rc4State[i] = (byte)i;
        }
        int j = 0;
        for(int i = 0; i < 256; ++i) {
            j = j + rc4State[i] + key[i % key.length] & 0xff;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Starts at 147 and folds the bytes from last to first as hash * 147 ^ byte, using the
     * platform default encoding; bytes above 127 enter sign-extended.
     */
    private static final int hashString(String text) {
        byte[] bytes = text.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while(length > 0) {
                --length;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    /**
     * Returns 0 during the splash, so play-time arithmetic then sees no time pass.
     */
    public static long nowMillis() {
        if(startedCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Returns null during the splash. With no class given, a leading '/' is added so that String's
     * class resolves the path from the resource root.
     */
    public static InputStream openResource(Class type, String path) {
        if(startedCount >= 1) {
            if(type != null) {
                return type.getResourceAsStream(path);
            }
            if(!path.startsWith("/")) {
                path = "/" + path;
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /**
     * Replaces each character c at position i with (c - 1) ^ i, the subtraction binding first:
     * "BB" becomes "A@".
     */
    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        int mask = (char)0;
        for(int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] - 1 ^ mask++);
        }
        return new String(chars);
    }

    /**
     * XORs the RC4 key stream onto the input. i and j are saved back, so successive calls continue
     * one stream.
     */
    private void rc4Crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        int i = rc4I;
        int j = rc4J;
        for(int n = 0; n < length; ++n) {
            i = i + 1 & 0xff;
            j = j + rc4State[i] & 0xff;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
            output[outputOffset + n] = (byte)(input[inputOffset + n] ^ rc4State[rc4State[i] + rc4State[j] & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Loads the SHA-1 initial values, with hashH4 ending at the fifth one, 0xC3D2E1F0, and
     * allocates a fresh 64-byte block buffer and an 80-word schedule.
     */
    private final void sha1Reset() {
        hashH0 = 1732584193;
        hashH1 = -271733879;
        hashH2 = -1732584194;
        hashH3 = 271733878;
        hashH4 = 0;
        hashBitCount = 0L;
        hashBufferLen = 0;
        hashH4 = -1009589776;
        hashBuffer = new byte[64];
        hashWords = new int[80];
    }

    /**
     * Big-endian write of one int.
     */
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte)(value >>> 24);
        buffer[offset + 1] = (byte)(value >>> 16);
        buffer[offset + 2] = (byte)(value >>> 8);
        buffer[offset + 3] = (byte)value;
    }

    /**
     * SHA-1 compression of one 64-byte block. Reads big-endian words, forms schedule words 16–79
     * as the rotate-left-by-1 of four earlier ones, runs 80 rounds in four groups, then adds the
     * result into the chain. hashBitCount counts whole blocks, 512 bits each.
     */
    private void sha1Block(byte[] block, int offset) {
        int[] w = hashWords;
        int i = 0;
        while(i < 16) {
            w[i] = block[offset] << 24 | (block[offset + 1] & 0xff) << 16 | (block[offset + 2] & 0xff) << 8 | block[offset + 3] & 0xff;
            ++i;
            offset += 4;
        }
        for(int t = 16; t < 80; ++t) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = x << 1 | x >>> 31;
        }
        int a = hashH0;
        int b = hashH1;
        int c = hashH2;
        int d = hashH3;
        int e = hashH4;
        int t;
        for(t = 0; t < 20; ++t) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for(; t < 40; ++t) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for(; t < 60; ++t) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for(; t < 80; ++t) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        hashH0 += a;
        hashH1 += b;
        hashH2 += c;
        hashH3 += d;
        hashH4 += e;
        hashBitCount += 512L;
    }

    /**
     * Pads the buffered tail with 0x80, then zeros up to byte 56, then the 64-bit big-endian bit
     * length; a tail of 56 bytes or more needs an extra block. With 60 buffered bytes, 0x80 goes
     * at position 60, that block is filled and hashed, then a block of zeros and the length
     * follows. Writes the 20-byte digest; the buffers are dropped, so a repeat call only rewrites
     * the digest.
     */
    private final void sha1Finish(byte[] output, int offset) {
        byte[] buffer = hashBuffer;
        if(buffer != null) {
            int position = hashBufferLen;
            // The bit count is taken before padding, because sha1Block also adds 512 for each
            // padding block.
            long bitCount = hashBitCount + (position << 3);
            buffer[position++] = (byte)-128;
            if(position > 56) {
                while(position < 64) {
                    buffer[position++] = (byte)0;
                }
                sha1Block(buffer, 0);
                position = 0;
            }
            while(position < 56) {
                buffer[position++] = (byte)0;
            }
            writeInt(buffer, 56, (int)(bitCount >> 32));
            writeInt(buffer, 60, (int)bitCount);
            sha1Block(buffer, 0);
            hashBuffer = null;
            hashWords = null;
        }
        writeInt(output, offset, hashH0);
        writeInt(output, offset + 4, hashH1);
        writeInt(output, offset + 8, hashH2);
        writeInt(output, offset + 12, hashH3);
        writeInt(output, offset + 16, hashH4);
    }

    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    /**
     * Completes a partial buffer first if the input is long enough, hashes whole blocks straight
     * from the input, and buffers the rest: 10 buffered plus 100 new bytes hash one block using 54
     * of them and keep 46.
     */
    private final void sha1Update(byte[] input, int offset, int length) {
        if(hashBufferLen > 0) {
            int free = 64 - hashBufferLen;
            if(length >= free) {
                System.arraycopy(input, offset, hashBuffer, hashBufferLen, free);
                sha1Block(hashBuffer, 0);
                hashBufferLen = 0;
                offset += free;
                length -= free;
            }
        }
        for(; length >= 64; length -= 64) {
            sha1Block(input, offset);
            offset += 64;
        }
        System.arraycopy(input, offset, hashBuffer, hashBufferLen, length);
        hashBufferLen += length;
    }

    /**
     * Null while nothing is current, and during the splash.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null : startedCount < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    private void markStarted() {
        ++startedCount;
    }

    /**
     * Big-endian read of one int from unsigned bytes.
     */
    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }

    // Payload layout: magic byte, 7 salt bytes, then RC4 data ending in a SHA-1 checksum.
    private byte[] decryptPayload(byte[] key, byte[] payload) {
        // Needs at least 36 bytes: 8 of header, 8 of size and marker, 20 of checksum. The RC4 key
        // is the SHA-1 of the seven salt bytes followed by the key. Everything after the header is
        // decrypted; the SHA-1 of the header plus the plaintext minus its last 20 bytes must equal
        // those 20 bytes, and the marker must be -1. Any mismatch throws IllegalArgumentException.
        int length = payload.length;
        if(length >= 36 && payload[0] == magicByte) {
            sha1Reset();
            sha1Update(payload, 1, 7);
            sha1Update(key, 0, key.length);
            rc4Init(sha1Digest());
            byte[] plain = new byte[length - 8];
            rc4Crypt(payload, 8, plain, 0, length - 8);
            sha1Reset();
            sha1Update(payload, 0, 8);
            sha1Update(plain, 0, length - 28);
            byte[] digest = sha1Digest();
            for(int i = 0; i < 20; ++i) {
                if(digest[i] != plain[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            // The result array has the declared size, and length - 36 bytes from plaintext offset
            // 8 are copied into it; for the 1083-byte array that is 1047 bytes.
            int size = readInt(plain, 0);
            int marker = readInt(plain, 4);
            byte[] result = new byte[size];
            if(marker == -1) {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from the first 8 bytes of each of two decoded strings; any exception
     * yields null.
     */
    private byte[] decryptSplash() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("b2e573c5").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("532<f18?").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits the decrypted bytes: 20 big-endian ints from the first 80 bytes become decimal
     * strings in checksumStrings, and the rest is decoded as the splash image. Any failure,
     * including a null decryption, drops the data and destroys the MIDlet.
     */
    private void loadSplash() {
        try {
            data = decryptSplash();
            int offset = 0;
            for(int i = 0; i < checksumStrings.length; ++i) {
                checksumStrings[i] = new StringBuffer().append("").append((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff).toString();
                offset += 4;
            }
            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if(splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws black text at four one-pixel offsets, then white text on top.
     */
    private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
        g.setColor(0);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(text, x, y, 20);
    }

    static {
        // Static state set at class load: list arrays sized for 160 actor slots, six score rows,
        // and the 1083-byte payload filled in below.
        checksumStrings = new String[20];
        data = new byte[1083];
        startedCount = 0;
        initialized = false;
        resources = ResourceManager.getInstance();
        actorData = ActorData.getInstance();
        effects = new EffectManager();
        focusActorIndex = -1;
        deathTimer = 0;
        introPlaying = true;
        // Reads UiConfig.lineHeight when this class loads.
        itemSpacing = UiConfig.lineHeight + 10;
        introImage = null;
        introFrame = 0;
        mainMenuItems = new String[] { "新游戏", "继续游戏", "更多游戏", "帮助", "积分榜", "关于", "退出" };
        pauseMenuItems = new String[] { "继续游戏", "帮助", "积分榜", "返回主菜单", "退出" };
        noSaveMessage = "没 有 存 档。";
        deleteWarning = "新游戏将删除存档!";
        statusText = "";
        moreGameImage = null;
        moreGameLoaded = false;
        cameraSpeed = 1280;
        playerActorIndex = 0;
        loadingAnimOffset = 0;
        textPage = 0;
        killCount = 0;
        running = true;
        previousLevel = -1;
        currentLevel = 0;
        actors = new Actor[160];
        actorNext = new int[160];
        actorPrev = new int[160];
        actorDrawNext = new int[160];
        MapManager.prepare();
        pendingActorClass = -1;
        cameraFirstFrame = true;
        savedActorStates = new Hashtable();
        statusScrollX = 0;
        statusScrollBounds = new int[] { 29, 213, 176, 76 };
        savedTrack = 0;
        resumeFlag = 0;
        pendingMessage = "";
        pausedByHide = false;
        endingText = "恭喜通关 游戏结束";
        endingLines = new String[50];
        endingLineCount = 0;
        highScores = new int[6];
        highScoreNames = new String[6];
        nameInput = new NameInput();
        nameEntryEnabled = false;
        battleStage = new BattleStage();
        killCountActive = false;
        killTarget = 0;
        helpLines = null;
        aboutLines = null;
        websiteUrl = "http://wap.mobilegames.example";
        openingUrl = false;
        // Byte 0 equals magicByte (2), which decryptPayload requires; this array is the payload
        // passed to it.
        data[0] = 2;
        data[1] = -127;
        data[2] = 72;
        data[3] = -25;
        data[4] = -38;
        data[5] = 29;
        data[6] = 26;
        data[7] = -74;
        data[8] = -58;
        data[9] = -47;
        data[10] = -115;
        data[11] = 93;
        data[12] = 111;
        data[13] = -119;
        data[14] = -101;
        data[15] = -30;
        data[16] = -95;
        data[17] = -8;
        data[18] = -5;
        data[19] = 98;
        data[20] = 51;
        data[21] = -58;
        data[22] = 58;
        data[23] = -40;
        data[24] = 71;
        data[25] = 45;
        data[26] = -128;
        data[27] = 110;
        data[28] = -74;
        data[29] = -109;
        data[30] = 67;
        data[31] = -27;
        data[32] = -87;
        data[33] = -116;
        data[34] = -59;
        data[35] = 58;
        data[36] = -104;
        data[37] = -20;
        data[38] = -69;
        data[39] = 35;
        data[40] = 91;
        data[41] = -49;
        data[42] = 80;
        data[43] = 126;
        data[44] = 69;
        data[45] = 60;
        data[46] = -59;
        data[47] = 74;
        data[48] = 32;
        data[49] = 106;
        data[50] = -50;
        data[51] = -69;
        data[52] = 29;
        data[53] = -108;
        data[54] = 71;
        data[55] = -2;
        data[56] = 96;
        data[57] = 94;
        data[58] = 60;
        data[59] = 29;
        data[60] = 4;
        data[61] = -116;
        data[62] = 70;
        data[63] = 4;
        data[64] = -103;
        data[65] = 65;
        data[66] = 45;
        data[67] = 2;
        data[68] = 39;
        data[69] = 50;
        data[70] = -34;
        data[71] = 4;
        data[72] = 55;
        data[73] = -91;
        data[74] = -11;
        data[75] = 60;
        data[76] = -90;
        data[77] = -69;
        data[78] = -44;
        data[79] = 96;
        data[80] = 110;
        data[81] = -71;
        data[82] = -89;
        data[83] = 89;
        data[84] = 85;
        data[85] = 72;
        data[86] = 1;
        data[87] = -55;
        data[88] = -104;
        data[89] = -82;
        data[90] = 113;
        data[91] = -112;
        data[92] = 39;
        data[93] = -100;
        data[94] = -74;
        data[95] = -38;
        data[96] = -3;
        data[97] = 122;
        data[98] = 87;
        data[99] = -61;
        data[100] = -11;
        data[101] = 84;
        data[102] = -33;
        data[103] = 108;
        data[104] = 119;
        data[105] = -60;
        data[106] = -56;
        data[107] = 41;
        data[108] = 97;
        data[109] = 5;
        data[110] = 119;
        data[111] = -41;
        data[112] = 97;
        data[113] = -120;
        data[114] = -42;
        data[115] = 29;
        data[116] = 122;
        data[117] = 7;
        data[118] = -69;
        data[119] = -41;
        data[120] = 0;
        data[121] = 23;
        data[122] = 1;
        data[123] = 6;
        data[124] = 16;
        data[125] = 54;
        data[126] = 111;
        data[127] = 112;
        data[128] = 39;
        data[129] = 55;
        data[130] = 121;
        data[131] = -77;
        data[132] = 89;
        data[133] = 33;
        data[134] = 26;
        data[135] = -28;
        data[136] = 88;
        data[137] = -15;
        data[138] = 97;
        data[139] = 11;
        data[140] = 59;
        data[141] = -95;
        data[142] = 9;
        data[143] = 96;
        data[144] = -65;
        data[145] = 59;
        data[146] = 28;
        data[147] = 66;
        data[148] = 107;
        data[149] = 65;
        data[150] = -122;
        data[151] = -102;
        data[152] = 8;
        data[153] = -115;
        data[154] = 58;
        data[155] = -74;
        data[156] = 20;
        data[157] = -53;
        data[158] = -30;
        data[159] = 124;
        data[160] = -53;
        data[161] = 49;
        data[162] = -113;
        data[163] = -81;
        data[164] = 70;
        data[165] = 81;
        data[166] = -17;
        data[167] = 118;
        data[168] = -8;
        data[169] = -64;
        data[170] = 11;
        data[171] = -96;
        data[172] = 15;
        data[173] = -32;
        data[174] = 112;
        data[175] = 88;
        data[176] = -3;
        data[177] = -53;
        data[178] = 95;
        data[179] = 120;
        data[180] = 13;
        data[181] = -32;
        data[182] = -38;
        data[183] = -6;
        data[184] = -72;
        data[185] = -31;
        data[186] = 122;
        data[187] = -21;
        data[188] = 25;
        data[189] = 110;
        data[190] = 78;
        data[191] = -122;
        data[192] = -7;
        data[193] = 121;
        data[194] = -80;
        data[195] = -43;
        data[196] = 57;
        data[197] = 4;
        data[198] = -45;
        data[199] = -76;
        data[200] = 101;
        data[201] = 63;
        data[202] = 2;
        data[203] = 31;
        data[204] = -69;
        data[205] = 67;
        data[206] = 25;
        data[207] = 34;
        data[208] = 65;
        data[209] = 29;
        data[210] = 55;
        data[211] = -16;
        data[212] = 76;
        data[213] = 117;
        data[214] = 98;
        data[215] = 49;
        data[216] = -116;
        data[217] = 28;
        data[218] = 114;
        data[219] = 49;
        data[220] = 102;
        data[221] = 80;
        data[222] = 86;
        data[223] = 88;
        data[224] = 42;
        data[225] = 12;
        data[226] = 70;
        data[227] = -100;
        data[228] = -106;
        data[229] = -127;
        data[230] = 12;
        data[231] = -119;
        data[232] = -127;
        data[233] = 55;
        data[234] = -104;
        data[235] = -34;
        data[236] = 16;
        data[237] = 79;
        data[238] = 9;
        data[239] = -37;
        data[240] = 82;
        data[241] = -78;
        data[242] = -95;
        data[243] = 77;
        data[244] = 113;
        data[245] = 0;
        data[246] = 32;
        data[247] = 96;
        data[248] = 61;
        data[249] = -118;
        data[250] = -41;
        data[251] = 111;
        data[252] = -56;
        data[253] = -111;
        data[254] = -90;
        data[255] = -40;
        data[256] = 87;
        data[257] = -15;
        data[258] = 12;
        data[259] = -83;
        data[260] = 114;
        data[261] = 22;
        data[262] = -104;
        data[263] = 44;
        data[264] = 83;
        data[265] = -12;
        data[266] = 59;
        data[267] = 4;
        data[268] = 29;
        data[269] = -33;
        data[270] = -107;
        data[271] = 107;
        data[272] = 16;
        data[273] = -50;
        data[274] = -95;
        data[275] = -89;
        data[276] = 91;
        data[277] = -64;
        data[278] = -13;
        data[279] = -101;
        data[280] = 30;
        data[281] = -45;
        data[282] = 117;
        data[283] = 78;
        data[284] = 10;
        data[285] = -29;
        data[286] = 77;
        data[287] = 99;
        data[288] = -14;
        data[289] = 115;
        data[290] = -96;
        data[291] = 43;
        data[292] = 68;
        data[293] = -87;
        data[294] = -1;
        data[295] = -29;
        data[296] = 88;
        data[297] = -113;
        data[298] = -66;
        data[299] = 24;
        data[300] = 33;
        data[301] = -64;
        data[302] = -2;
        data[303] = -58;
        data[304] = -119;
        data[305] = 116;
        data[306] = -27;
        data[307] = -96;
        data[308] = 111;
        data[309] = 107;
        data[310] = -51;
        data[311] = 124;
        data[312] = 63;
        data[313] = 31;
        data[314] = -62;
        data[315] = -72;
        data[316] = -67;
        data[317] = 102;
        data[318] = -113;
        data[319] = 77;
        data[320] = -32;
        data[321] = 112;
        data[322] = -16;
        data[323] = -33;
        data[324] = 87;
        data[325] = -92;
        data[326] = 72;
        data[327] = -14;
        data[328] = 89;
        data[329] = 96;
        data[330] = 68;
        data[331] = -106;
        data[332] = 45;
        data[333] = -63;
        data[334] = -48;
        data[335] = 105;
        data[336] = 42;
        data[337] = 55;
        data[338] = 124;
        data[339] = 119;
        data[340] = 30;
        data[341] = -107;
        data[342] = -62;
        data[343] = -56;
        data[344] = 54;
        data[345] = 19;
        data[346] = 68;
        data[347] = 22;
        data[348] = 123;
        data[349] = -94;
        data[350] = 9;
        data[351] = -93;
        data[352] = -115;
        data[353] = 37;
        data[354] = -79;
        data[355] = -44;
        data[356] = 84;
        data[357] = -74;
        data[358] = 54;
        data[359] = -35;
        data[360] = 77;
        data[361] = -21;
        data[362] = 32;
        data[363] = 104;
        data[364] = 67;
        data[365] = -124;
        data[366] = 81;
        data[367] = 21;
        data[368] = 79;
        data[369] = 97;
        data[370] = -54;
        data[371] = 59;
        data[372] = 115;
        data[373] = 56;
        data[374] = 63;
        data[375] = 64;
        data[376] = -112;
        data[377] = -4;
        data[378] = -7;
        data[379] = 17;
        data[380] = -30;
        data[381] = -110;
        data[382] = -109;
        data[383] = 62;
        data[384] = -39;
        data[385] = -91;
        data[386] = -122;
        data[387] = 93;
        data[388] = 46;
        data[389] = -78;
        data[390] = -126;
        data[391] = -60;
        data[392] = 125;
        data[393] = -50;
        data[394] = -124;
        data[395] = -34;
        data[396] = -8;
        data[397] = -34;
        data[398] = -63;
        data[399] = 44;
        data[400] = 67;
        data[401] = 26;
        data[402] = -85;
        data[403] = -8;
        data[404] = 121;
        data[405] = -97;
        data[406] = 108;
        data[407] = 62;
        data[408] = -100;
        data[409] = -3;
        data[410] = -86;
        data[411] = -8;
        data[412] = -35;
        data[413] = -115;
        data[414] = 23;
        data[415] = -120;
        data[416] = 114;
        data[417] = 95;
        data[418] = -29;
        data[419] = -29;
        data[420] = 110;
        data[421] = -19;
        data[422] = 49;
        data[423] = -14;
        data[424] = -44;
        data[425] = -116;
        data[426] = -41;
        data[427] = 26;
        data[428] = -82;
        data[429] = 88;
        data[430] = -21;
        data[431] = -23;
        data[432] = 60;
        data[433] = 10;
        data[434] = 69;
        data[435] = -5;
        data[436] = -16;
        data[437] = -121;
        data[438] = -125;
        data[439] = 85;
        data[440] = -27;
        data[441] = -104;
        data[442] = -17;
        data[443] = 91;
        data[444] = 71;
        data[445] = -57;
        data[446] = -84;
        data[447] = 110;
        data[448] = -67;
        data[449] = -24;
        data[450] = 117;
        data[451] = -89;
        data[452] = -58;
        data[453] = -52;
        data[454] = 36;
        data[455] = 91;
        data[456] = 87;
        data[457] = -85;
        data[458] = 49;
        data[459] = -10;
        data[460] = 67;
        data[461] = -55;
        data[462] = -106;
        data[463] = 74;
        data[464] = 23;
        data[465] = 31;
        data[466] = 26;
        data[467] = 20;
        data[468] = -70;
        data[469] = 19;
        data[470] = -68;
        data[471] = 106;
        data[472] = 96;
        data[473] = 62;
        data[474] = -43;
        data[475] = 9;
        data[476] = 54;
        data[477] = -41;
        data[478] = 75;
        data[479] = -14;
        data[480] = 35;
        data[481] = 15;
        data[482] = -94;
        data[483] = 44;
        data[484] = 34;
        data[485] = 88;
        data[486] = -65;
        data[487] = 65;
        data[488] = 95;
        data[489] = -81;
        data[490] = -83;
        data[491] = -2;
        data[492] = 113;
        data[493] = -85;
        data[494] = -95;
        data[495] = 56;
        data[496] = 121;
        data[497] = 32;
        data[498] = 88;
        data[499] = -68;
        data[500] = 10;
        data[501] = -8;
        data[502] = 121;
        data[503] = 115;
        data[504] = -32;
        data[505] = -104;
        data[506] = -64;
        data[507] = -102;
        data[508] = 52;
        data[509] = 0;
        data[510] = 67;
        data[511] = -116;
        data[512] = 51;
        data[513] = -116;
        data[514] = -110;
        data[515] = 46;
        data[516] = 6;
        data[517] = -41;
        data[518] = 81;
        data[519] = 50;
        data[520] = -76;
        data[521] = 80;
        data[522] = -26;
        data[523] = -125;
        data[524] = -76;
        data[525] = -98;
        data[526] = 23;
        data[527] = -16;
        data[528] = 107;
        data[529] = 89;
        data[530] = -51;
        data[531] = 76;
        data[532] = -80;
        data[533] = 97;
        data[534] = 62;
        data[535] = -53;
        data[536] = -27;
        data[537] = 84;
        data[538] = 33;
        data[539] = 89;
        data[540] = 72;
        data[541] = -38;
        data[542] = -118;
        data[543] = -33;
        data[544] = 52;
        data[545] = -98;
        data[546] = -7;
        data[547] = 63;
        data[548] = -46;
        data[549] = 63;
        data[550] = -74;
        data[551] = 76;
        data[552] = -105;
        data[553] = 63;
        data[554] = -96;
        data[555] = -18;
        data[556] = -8;
        data[557] = 90;
        data[558] = -103;
        data[559] = -84;
        data[560] = -71;
        data[561] = -59;
        data[562] = 104;
        data[563] = -82;
        data[564] = -121;
        data[565] = -2;
        data[566] = -100;
        data[567] = -64;
        data[568] = 74;
        data[569] = 74;
        data[570] = 69;
        data[571] = 34;
        data[572] = -99;
        data[573] = 61;
        data[574] = -29;
        data[575] = -92;
        data[576] = -75;
        data[577] = -95;
        data[578] = -41;
        data[579] = -125;
        data[580] = 115;
        data[581] = 115;
        data[582] = 31;
        data[583] = 30;
        data[584] = 76;
        data[585] = -123;
        data[586] = 74;
        data[587] = 66;
        data[588] = 114;
        data[589] = 113;
        data[590] = 113;
        data[591] = 1;
        data[592] = 37;
        data[593] = -103;
        data[594] = 98;
        data[595] = 78;
        data[596] = -36;
        data[597] = 66;
        data[598] = 21;
        data[599] = -98;
        data[600] = -105;
        data[601] = -33;
        data[602] = 73;
        data[603] = 114;
        data[604] = -13;
        data[605] = 121;
        data[606] = -69;
        data[607] = -15;
        data[608] = 58;
        data[609] = 14;
        data[610] = 3;
        data[611] = 35;
        data[612] = 40;
        data[613] = -85;
        data[614] = -61;
        data[615] = 91;
        data[616] = 52;
        data[617] = -7;
        data[618] = -88;
        data[619] = 1;
        data[620] = 58;
        data[621] = 73;
        data[622] = -68;
        data[623] = 56;
        data[624] = -8;
        data[625] = 15;
        data[626] = 41;
        data[627] = 99;
        data[628] = 21;
        data[629] = 40;
        data[630] = 99;
        data[631] = -34;
        data[632] = 126;
        data[633] = 104;
        data[634] = 56;
        data[635] = -28;
        data[636] = 72;
        data[637] = 51;
        data[638] = -120;
        data[639] = -7;
        data[640] = -22;
        data[641] = -128;
        data[642] = 90;
        data[643] = -112;
        data[644] = -35;
        data[645] = -7;
        data[646] = 57;
        data[647] = -46;
        data[648] = 46;
        data[649] = 61;
        data[650] = 74;
        data[651] = -69;
        data[652] = 87;
        data[653] = -117;
        data[654] = -16;
        data[655] = 91;
        data[656] = -115;
        data[657] = -82;
        data[658] = 75;
        data[659] = 123;
        data[660] = -28;
        data[661] = 4;
        data[662] = 40;
        data[663] = -96;
        data[664] = -75;
        data[665] = -17;
        data[666] = 47;
        data[667] = -6;
        data[668] = -91;
        data[669] = -100;
        data[670] = 118;
        data[671] = -77;
        data[672] = -72;
        data[673] = 118;
        data[674] = -6;
        data[675] = -50;
        data[676] = -123;
        data[677] = 9;
        data[678] = 52;
        data[679] = 37;
        data[680] = 66;
        data[681] = 4;
        data[682] = -111;
        data[683] = -25;
        data[684] = 59;
        data[685] = -11;
        data[686] = 52;
        data[687] = -34;
        data[688] = -6;
        data[689] = -32;
        data[690] = 13;
        data[691] = 34;
        data[692] = 119;
        data[693] = 127;
        data[694] = 117;
        data[695] = 44;
        data[696] = 77;
        data[697] = -113;
        data[698] = 59;
        data[699] = -94;
        data[700] = 31;
        data[701] = 94;
        data[702] = 49;
        data[703] = -74;
        data[704] = 72;
        data[705] = 44;
        data[706] = -34;
        data[707] = -125;
        data[708] = 52;
        data[709] = -73;
        data[710] = -112;
        data[711] = -6;
        data[712] = 60;
        data[713] = -8;
        data[714] = -29;
        data[715] = 126;
        data[716] = 63;
        data[717] = 44;
        data[718] = -23;
        data[719] = 6;
        data[720] = 42;
        data[721] = 8;
        data[722] = -93;
        data[723] = 36;
        data[724] = 102;
        data[725] = -113;
        data[726] = -19;
        data[727] = 66;
        data[728] = 35;
        data[729] = 118;
        data[730] = 29;
        data[731] = -90;
        data[732] = 85;
        data[733] = -67;
        data[734] = -106;
        data[735] = 61;
        data[736] = 123;
        data[737] = -102;
        data[738] = -90;
        data[739] = 115;
        data[740] = 38;
        data[741] = -11;
        data[742] = 108;
        data[743] = -17;
        data[744] = 104;
        data[745] = -58;
        data[746] = 93;
        data[747] = 59;
        data[748] = 37;
        data[749] = -99;
        data[750] = -98;
        data[751] = 29;
        data[752] = -75;
        data[753] = -102;
        data[754] = -104;
        data[755] = -88;
        data[756] = -101;
        data[757] = 91;
        data[758] = 34;
        data[759] = -43;
        data[760] = 33;
        data[761] = 69;
        data[762] = 67;
        data[763] = -51;
        data[764] = -109;
        data[765] = -43;
        data[766] = -47;
        data[767] = 116;
        data[768] = 127;
        data[769] = 108;
        data[770] = -21;
        data[771] = -99;
        data[772] = 127;
        data[773] = 6;
        data[774] = 72;
        data[775] = -52;
        data[776] = 34;
        data[777] = -76;
        data[778] = -112;
        data[779] = -100;
        data[780] = 117;
        data[781] = 13;
        data[782] = -126;
        data[783] = -74;
        data[784] = -85;
        data[785] = 91;
        data[786] = -92;
        data[787] = -99;
        data[788] = 9;
        data[789] = 4;
        data[790] = -66;
        data[791] = -31;
        data[792] = -72;
        data[793] = 51;
        data[794] = -47;
        data[795] = 101;
        data[796] = -34;
        data[797] = -61;
        data[798] = 2;
        data[799] = -14;
        data[800] = 119;
        data[801] = 93;
        data[802] = 43;
        data[803] = 36;
        data[804] = -118;
        data[805] = 127;
        data[806] = -29;
        data[807] = -102;
        data[808] = 83;
        data[809] = -128;
        data[810] = 62;
        data[811] = 4;
        data[812] = 8;
        data[813] = 21;
        data[814] = -93;
        data[815] = 56;
        data[816] = -15;
        data[817] = -21;
        data[818] = 29;
        data[819] = -70;
        data[820] = -1;
        data[821] = -64;
        data[822] = 99;
        data[823] = 34;
        data[824] = 86;
        data[825] = 59;
        data[826] = -11;
        data[827] = -97;
        data[828] = 107;
        data[829] = 97;
        data[830] = 17;
        data[831] = 114;
        data[832] = -84;
        data[833] = -111;
        data[834] = -47;
        data[835] = -95;
        data[836] = 61;
        data[837] = -25;
        data[838] = -113;
        data[839] = 98;
        data[840] = 91;
        data[841] = -76;
        data[842] = 40;
        data[843] = -20;
        data[844] = -103;
        data[845] = 6;
        data[846] = 83;
        data[847] = 61;
        data[848] = -72;
        data[849] = 8;
        data[850] = -50;
        data[851] = 57;
        data[852] = 2;
        data[853] = -71;
        data[854] = -122;
        data[855] = 81;
        data[856] = 111;
        data[857] = -74;
        data[858] = -89;
        data[859] = -47;
        data[860] = 74;
        data[861] = 92;
        data[862] = -58;
        data[863] = 111;
        data[864] = -64;
        data[865] = 96;
        data[866] = -29;
        data[867] = 2;
        data[868] = -57;
        data[869] = 8;
        data[870] = -75;
        data[871] = -125;
        data[872] = -36;
        data[873] = 78;
        data[874] = -108;
        data[875] = 95;
        data[876] = 24;
        data[877] = 5;
        data[878] = 117;
        data[879] = 55;
        data[880] = 103;
        data[881] = 42;
        data[882] = 4;
        data[883] = -63;
        data[884] = 85;
        data[885] = -80;
        data[886] = -5;
        data[887] = 94;
        data[888] = -13;
        data[889] = -13;
        data[890] = -99;
        data[891] = 86;
        data[892] = 114;
        data[893] = 109;
        data[894] = 3;
        data[895] = -10;
        data[896] = -8;
        data[897] = -93;
        data[898] = -71;
        data[899] = 117;
        data[900] = 124;
        data[901] = 53;
        data[902] = 85;
        data[903] = -95;
        data[904] = 56;
        data[905] = 107;
        data[906] = -11;
        data[907] = 35;
        data[908] = -64;
        data[909] = 1;
        data[910] = -38;
        data[911] = -82;
        data[912] = -104;
        data[913] = -75;
        data[914] = 111;
        data[915] = 28;
        data[916] = -102;
        data[917] = -73;
        data[918] = 111;
        data[919] = -107;
        data[920] = 92;
        data[921] = 37;
        data[922] = -21;
        data[923] = -59;
        data[924] = 101;
        data[925] = 15;
        data[926] = -108;
        data[927] = -98;
        data[928] = 109;
        data[929] = 77;
        data[930] = -75;
        data[931] = -24;
        data[932] = -8;
        data[933] = -110;
        data[934] = -84;
        data[935] = -60;
        data[936] = 64;
        data[937] = 42;
        data[938] = 126;
        data[939] = 94;
        data[940] = -114;
        data[941] = -43;
        data[942] = 86;
        data[943] = -50;
        data[944] = 61;
        data[945] = -7;
        data[946] = -20;
        data[947] = -60;
        data[948] = 83;
        data[949] = -74;
        data[950] = 8;
        data[951] = -1;
        data[952] = 9;
        data[953] = -32;
        data[954] = -69;
        data[955] = 13;
        data[956] = 42;
        data[957] = -119;
        data[958] = -57;
        data[959] = 66;
        data[960] = 125;
        data[961] = -125;
        data[962] = -24;
        data[963] = 3;
        data[964] = -113;
        data[965] = -59;
        data[966] = -123;
        data[967] = 42;
        data[968] = -116;
        data[969] = -112;
        data[970] = -101;
        data[971] = -39;
        data[972] = -128;
        data[973] = -24;
        data[974] = 63;
        data[975] = 48;
        data[976] = 110;
        data[977] = -12;
        data[978] = -106;
        data[979] = 34;
        data[980] = -22;
        data[981] = 19;
        data[982] = 1;
        data[983] = -98;
        data[984] = -48;
        data[985] = 50;
        data[986] = 100;
        data[987] = 123;
        data[988] = 125;
        data[989] = 119;
        data[990] = 87;
        data[991] = 46;
        data[992] = -57;
        data[993] = -6;
        data[994] = 108;
        data[995] = 127;
        data[996] = -40;
        data[997] = -22;
        data[998] = -121;
        data[999] = -41;
        data[1000] = 19;
        data[1001] = -9;
        data[1002] = 17;
        data[1003] = 75;
        data[1004] = 36;
        data[1005] = -75;
        data[1006] = 103;
        data[1007] = -55;
        data[1008] = 29;
        data[1009] = -56;
        data[1010] = -27;
        data[1011] = -24;
        data[1012] = 115;
        data[1013] = 6;
        data[1014] = 17;
        data[1015] = -26;
        data[1016] = -98;
        data[1017] = -19;
        data[1018] = 88;
        data[1019] = -97;
        data[1020] = -120;
        data[1021] = -59;
        data[1022] = -122;
        data[1023] = 15;
        data[1024] = 16;
        data[1025] = -13;
        data[1026] = -73;
        data[1027] = 116;
        data[1028] = -97;
        data[1029] = 37;
        data[1030] = 114;
        data[1031] = 97;
        data[1032] = -120;
        data[1033] = 29;
        data[1034] = 7;
        data[1035] = -123;
        data[1036] = 10;
        data[1037] = -44;
        data[1038] = -113;
        data[1039] = 31;
        data[1040] = -122;
        data[1041] = -64;
        data[1042] = 64;
        data[1043] = -35;
        data[1044] = -89;
        data[1045] = -31;
        data[1046] = 71;
        data[1047] = 68;
        data[1048] = 102;
        data[1049] = -58;
        data[1050] = 75;
        data[1051] = 61;
        data[1052] = 44;
        data[1053] = -98;
        data[1054] = -47;
        data[1055] = 29;
        data[1056] = -9;
        data[1057] = -32;
        data[1058] = -39;
        data[1059] = 108;
        data[1060] = -107;
        data[1061] = 111;
        data[1062] = 114;
        data[1063] = -75;
        data[1064] = -78;
        data[1065] = 127;
        data[1066] = -7;
        data[1067] = 2;
        data[1068] = -39;
        data[1069] = -51;
        data[1070] = -38;
        data[1071] = -125;
        data[1072] = 98;
        data[1073] = -77;
        data[1074] = 120;
        data[1075] = 112;
        data[1076] = -59;
        data[1077] = 123;
        data[1078] = 92;
        data[1079] = 117;
        data[1080] = 45;
        data[1081] = -108;
        data[1082] = 55;
    }

    /**
     * Game constructor. Loads static actor and text data and the HUD images, enters the boot
     * scene, blanks empty high-score rows, starts the loop thread and then reads the help text.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        actorData.init();
        // switchScene(0) runs no entry hook; sceneId 0 makes paint run the boot scene.
        switchScene(0);
        LevelData.init();
        actorData.loadStaticData();
        actorData.loadTextData();
        loadUiImages();

        // Rows without a name get an empty name and a score of 0, so Font.stringWidth in
        // paintHighScores never receives null.
        for(int i = 0; i < highScoreNames.length; ++i) {
            if(highScoreNames[i] == null) {
                highScoreNames[i] = "";
                highScores[i] = 0;
            }
        }

        new Thread(this).start();
        loadHelpText();
    }

    /**
     * Hands control back to the MIDlet after the splash.
     */
    public void finishSplash() throws Exception {
        ((CMIDlet)midlet).onSplashFinished();
        ((CMIDlet)midlet).startMainCanvas();
    }

    /**
     * Called on each splash frame; does nothing.
     */
    private void tick() {
    }

    /**
     * Splash constructor: 64 ms frames for 2048 ms, with the payload decrypted before the canvas
     * becomes current. The thread is started separately, by startThread.
     */
    public GameCanvas(MIDlet midletApp) {
        frameIntervalMs = 64;
        runLimitMs = 2048L;
        runElapsedMs = 0L;
        midlet = midletApp;
        loadSplash();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void startThread() {
        new Thread(this).start();
    }

    /**
     * True when integrityValue4 differs from the hash of checksumStrings[4] minus runElapsedMs.
     * After a full splash runElapsedMs is 2048, since it grows by 64 up to that limit.
     */
    public static boolean checkIntegrity0() {
        return integrityValue4 != hashString(checksumStrings[4]) - runElapsedMs;
    }

    /**
     * The same test with integrityValue11 and checksumStrings[11].
     */
    public static boolean checkIntegrity1() {
        return integrityValue11 != hashString(checksumStrings[11]) - runElapsedMs;
    }

    /**
     * The same test with integrityValue1 and checksumStrings[1].
     */
    public static boolean checkIntegrity2() {
        return integrityValue1 != hashString(checksumStrings[1]) - runElapsedMs;
    }
}

/*
 * Runs a vertical-scrolling shooter on a MIDP Canvas. One thread in run() handles the last key
 * press, advances play while screenState is 3, and repaints at most once per 50 ms. Screens are
 * numbered states: handleKey reacts to keys by state and moves between states with changeScreen,
 * and paint draws by the same state; several drawing methods also advance timers, resolve shot
 * hits and change screens while they draw. Images are loaded lazily and released in groups by
 * loadStep, loadStageData and loadImageIfMissing, some one step per frame behind the loading
 * screen. Play state lives in parallel fixed-size arrays for 100 player shots, 20 enemies, 100
 * enemy bullets and 10 items, which the update and drawing methods share and Actor objects reach
 * through the static accessors at the end. Progress goes to two record stores: one holds the role
 * data, the other the five best coin totals.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A Canvas that is also its own game loop: run() updates and repaints while running is true, then
 * ends the MIDlet.
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * Three intro pictures that drawIntroScene loads from the Animation files; phase 8 of the intro
   * sets them back to null.
   */
  public Image[] titleImages = new Image[3];
  
  /**
   * Four pictures that the intro scene slides in and bobs during phases 3 to 7. They are read from
   * the Boss files and released in phase 8, like titleImages.
   */
  public Image[] bombImages = new Image[4];
  
  /**
   * The intro captions. Index 0 is shown in phase 1 and index 1 in phases 2 to 7, each wrapped to
   * screenWidth - 50 pixels on every frame it is drawn.
   */
  public String[] introTexts = new String[] { 
      "2036年超级变异电脑病毒“美杜莎”袭击了全世界。导致人类文明社会跌入崩溃的边缘。", "病毒“美杜莎”用来向人类进攻的武器，正是人类自己制造的电子部队!而唯独只有你驾驶的雷电战机是例外！战胜美杜莎，拯救人类吧！" };
  
  /**
   * The store backdrop, loaded the first time the store screen is drawn and kept afterwards.
   */
  public Image background;
  
  /**
   * The frame drawn behind the chosen plane on the selection screen. drawPlaneSelection shifts it
   * to x offsets -89, -49, -4 and +42 from the centre for planeType 0 to 3, and loadStageData
   * index 6 loads or frees it.
   */
  public Image backgroundImage;
  
  /**
   * The highlighted store row, 0 to 2. It sets the arrow's y as 83 + 22 * loadIndex (83, 105 and
   * 127), chooses the icon drawn at the bottom, and picks which purchase the confirm key makes.
   */
  public int loadIndex = 0;
  
  /**
   * Set whenever the pause menu is drawn and cleared whenever the title menu is drawn. The store's
   * back key reads it to return to whichever of the two opened the store.
   */
  public boolean paused;
  
  /**
   * In the store, true after a purchase went through, which draws the done notice; the back and
   * move keys clear it.
   */
  public boolean gameOver;
  
  /**
   * In the store, flipped on each refused purchase to show or hide the not-enough notice, so a
   * second refused press in a row hides it again. Moving or leaving clears it.
   */
  public boolean soundOn;
  
  /**
   * One picture per store row, drawn at (5, 265) for the row that loadIndex selects.
   */
  public Image[] storeIcons = new Image[3];
  
  public Image storeArrow = null;
  
  /**
   * Three entries, the same count as storeIcons and titleImages.
   */
  public String[] storeItems = new String[] { "增加生命", "增加炸弹", "威力升级" };
  
  public String[] storePrices;
  
  /**
   * One description per planeType, 0 to 3, wrapped and drawn under the ship on the selection
   * screen.
   */
  public String[] helpItems;
  
  /**
   * Hold-to-charge counter for fire key 5. drawGameScene adds 1 per painted frame while barVisible
   * and pulls it back to 51 once it passes 51. From 0 it therefore reaches 52 after 52 frames and
   * then stays at 52, and keyReleased fires the charged shot only when it is exactly 52.
   */
  public int charge;
  
  /**
   * Frames painted while charging. Its parity picks between the two alternating glow frames and
   * between the two full-bar frames.
   */
  public int level;
  
  /**
   * The charge bar frame, created again from its file on each frame the bar is drawn.
   */
  public Image bannerImage;
  
  /**
   * Twelve charge images loaded by drawGameScene. Frames 0 to 4 are the release burst; 6 to 9 are
   * the glow above the plane (6 and 7 for planeType 0, 8 and 9 otherwise); 10 and 11 are the
   * full-bar flash.
   */
  public Image[] bannerFrames;
  
  /**
   * True while fire key 5 or select is held in play. It shows the charge bar, and while it is set
   * player shots of types 0 to 2 neither hit nor are drawn. resetFlags and keyReleased clear it.
   */
  public boolean barVisible;
  
  /**
   * Starts the charged-shot release in drawGameScene, which animates it with clearTimer and, after
   * 10 frames, turns it into a screen-wide chain bomb.
   */
  public boolean fireReleased;
  
  public int lives;
  
  public int animTick;
  
  /**
   * Has two jobs: the second timer of intro phases 3 to 7, and the frame count of the charged-shot
   * release during play. Each intro phase change and each finished release set it back to 0.
   */
  public int clearTimer;
  
  /**
   * The address passed to platformRequest from states 105 and 106.
   */
  public String message;
  
  /**
   * Set to 1 when a purchase starts from the item menu (state 102). The payment thread reads it to
   * decide whether to grant the item and open the message box, then sets it back to 0.
   */
  public int frameCount;
  
  public int combo;
  
  public String caption;
  
  public String statusText;
  
  public long startTime;
  
  private Image[] explosionImages;
  
  public int dialogState;
  
  public int comboCount;
  
  public String playerName;
  
  /**
   * Created on the first purchase and kept. Its pay call runs on the thread that startConnection
   * starts, never on the game thread.
   */
  public Engine client;
  
  /**
   * True from the start of a purchase until the payment thread has an answer.
   */
  public boolean connected;
  
  /**
   * True while a payment is pending. It keeps a second purchase from starting, makes the back key
   * of states 101 and 102 do nothing, and hides the dialog's soft-key labels. The thread clears it
   * for state 101, and any key in state 103 clears it.
   */
  public boolean exiting;
  
  /**
   * Text of the last purchase answer or of the no-save notice, wrapped into wrappedText for
   * drawing.
   */
  public String messageText;
  
  /**
   * The medium system font. wrapText measures with it and lineHeight is its height, so wrapping
   * and line spacing follow this font.
   */
  private final Font font;
  
  /**
   * Static and not final, so any code can change it, and every instance sees the new value. A
   * short holds values only up to 32767.
   * Many positions below are fixed pixels for 240 x 320, such as the 240 x 160 flash and the
   * store rows, so changing these sizes alone does not rescale them.
   */
  public static short screenWidth = 240;//屏幕宽；
  
  public static short screenHeight = 320;//屏幕高
  
  /**
   * Current stage: 1 to 4 during play, and 0 after loadGame until the intro or the prologue sets
   * it to 1. Arrays indexed with stage - 1 (enemyPaths, stageImageCounts) need it in that range,
   * and it is stored as one byte in the role record.
   */
  private byte stage;
  
  /**
   * The sound choice from state 10: the left key sets it and the right key clears it. playMusic
   * returns at once while it is false, and state 103 restarts music only when it is true.
   */
  public static boolean debugMode = false;
  
  /**
   * Created by the first playMusic that gets past the sound check, from the MIDI resource, and set
   * to loop without end (-1). Later calls only start or stop it.
   */
  public Player musicPlayer;
  
  /**
   * Starts null. Any use before assignment throws NullPointerException; the same applies to every
   * other array and object field declared here without an initializer.
   * Holds the record ids of the stored scores.
   */
  private Vector recordIds;
  
  /**
   * The five best coin totals, highest first once loadScores has sorted them. drawRanking shows
   * them, and saveScore updates them together with the records.
   */
  private int[] highScores;
  
  /**
   * Coins earned in play and spent in the store. The same number is what saveScore ranks and what
   * addProgress compares with scoreThresholds.
   */
  private int coinCount;
  
  private Main midlet;
  
  private Thread gameThread;
  
  /**
   * The game's one random source, also handed to Actor through getRandom.
   */
  private Random random;
  
  /**
   * The Actor currently fighting, one of actors. checkEnemyCollisions, checkCollisions, the
   * charged shot and the restart path read boss.active and boss.type directly, so boss must be set
   * before play reaches them. loadStageResources step 2 or the restart in handleKey sets it.
   */
  private Actor boss;
  
  /**
   * Loop flag for run. Clearing it lets the current pass finish and then destroys the MIDlet.
   */
  public boolean running;
  
  // Animation frame counter
  private int frameTick;
  
  /**
   * Counts down from 100 after the last Actor leaves. updateStageClear flies the plane off the top
   * as it falls and changes screen at 0.
   */
  private int stageClearTimer;
  
  /**
   * The current screen. run updates play only at 3, paint draws by it, and handleKey reads keys by
   * it. Values 101 to 107 are dialogs, and states 8, 14, 102 and 103 draw the game scene under an
   * overlay.
   */
  private byte screenState;
  
  /**
   * The screenState before the last changeScreen. drawStory uses it to tell the prologue crawl
   * (entered from 1 or 6) from a stage dialog, and the help and ranking screens return to the
   * pause menu when it is 8. Direct assignments to screenState do not update it.
   */
  private byte menuPhase;
  
  /**
   * Sub-phase of the current screen, set to 0 by changeScreen. It is the splash or menu step of
   * state 1, the loading step of state 7 (0 release, 1 shared data, 2 stage data), and the choice
   * or confirm step of state 102. Callers that need another value set it after changeScreen.
   */
  private byte bombType;
  
  /**
   * Intro phase, 0 to 8. The right soft key in state 15 moves it on one phase, capped at 8, and
   * phase 8 sets it back to 0 when it leaves.
   */
  private int frameCounter;
  
  /**
   * Read by Actor through getBurstDx. The constructor fills it together with burstDy, and both
   * have eight entries, one per direction.
   */
  private final byte[] burstDx;
  
  private final byte[] burstDy;
  
  /**
   * The player's box is 12 by 16 pixels. Enemy bullets widen it by 3 pixels each way, and items by
   * 10.
   */
  private byte[] hitBox;
  
  /**
   * Highlighted row: 0 to lastMenuIndex on the title menu, 0 to 3 on the pause menu. The exit
   * dialogs also read it: with 2 they ask about the link instead of quitting.
   */
  private int menuCursor;
  
  /**
   * Last title menu row. The value 7 gives eight rows, which handleKey handles as cases 0 to 7.
   */
  private int lastMenuIndex;
  
  /**
   * Title images title_0 to title_5. Index 0 is the backdrop, also used by states 5 and 6; 4 and 5
   * are the splash pieces. Starting a game frees them all, and several paths reload only index 0.
   */
  private Image[] titleImages2;
  
  /**
   * Menu images menu_0 to menu_5: 2 is a row, 0 the text strip, 3 the highlight, 1 an overlay, 4
   * the sound button, and 5 the soft-key bar that drawBottomBar clips.
   */
  private Image[] menuImages;
  
  /**
   * Off and on pictures. drawLogoSequence fills them from off1 and on1 for the sound prompt. State
   * 10 nulls both before loadMenuResources refills them from off and on, which it would skip while
   * the slots were still set.
   */
  private Image[] soundImages;
  
  /**
   * Tile image for drawTiledBar, placed on a 60 by 10 pixel grid by that method.
   */
  private Image gauzeImage;
  
  /**
   * Slots 0 to 3 and 5 hold plane-selection pictures (loadStageData index 6 skips slot 4). Slots 3
   * and 4 are also the two speaker portraits of the story dialog. Releasing stage resources clears
   * all six.
   */
  private Image[] backgroundImages;
  
  /**
   * Widths of the selection pictures, by the same index as backgroundImages. drawPlaneSelection
   * uses entries 2 and 3 for placement.
   */
  private int[] enemyXs;
  
  /**
   * Heights of the selection pictures. drawPlaneSelection uses them to stack a second copy of a
   * scrolling picture below the first.
   */
  private int[] backgroundOffsets;
  
  /**
   * Background image count per stage, read with stage - 1, so stage must be 1 to 4.
   * Stages 3 and 4 use two backgrounds each.
   */
  private static byte[] stageImageCounts = new byte[] { 1, 1, 2, 2 };
  
  /**
   * The current stage's background layers, one or two. drawScrollingBackground tiles each one
   * vertically, and resetGame reads the array's length, so it must be loaded before play starts.
   */
  private Image[] stageImages;
  
  /**
   * Five slots. In play, loadGameData fills them from the chosen plane's files, and drawGameScene
   * uses 0 when banking left, 2 when banking right and 1 otherwise. The selection and store
   * screens put one picture of each plane in slots 0, 1, 3 and 4.
   */
  private Image[] playerImages;
  
  /**
   * Seven shot sprite sets with two animation frames each, picked by shotSprite. Sets 1 and 2 also
   * hold the selection demos until stage resources are released.
   */
  private Image[][] shotImages;
  
  /**
   * Shot picture of plane 0, used only in the selection demo, like continueIcon below.
   */
  public Image leftIcon;
  
  public Image continueIcon;
  
  /**
   * Plane 2's two shot pictures for the selection demo, loaded and freed by loadStageData index 6.
   */
  public Image[] portraitImages;
  
  /**
   * Plane 3's two shot pictures for the selection demo, loaded and freed the same way.
   */
  public Image[] bossImages;
  
  /**
   * Five hit-spark frames. drawGameScene plays them on the plane, and checkCollisions picks one by
   * frameTick for an enemy.
   */
  private Image[] hitImages;
  
  /**
   * Two digit strips for drawBitmapText: index 0 has 9-pixel cells and index 1 has 13-pixel cells.
   * The menu and the game load different files into the same slots, each only when the slot is
   * empty.
   */
  private Image[] numberImages;
  
  /**
   * Status bar background, drawn at the top-left.
   */
  private Image uiImage;
  
  /**
   * Frames since the last bomb started. Bombs set it to 0, and updatePlayer adds 1 per frame while
   * a bomb flag is on. From 1 to 9 it shakes the background and flashes the backdrop; bomb 0 ends
   * at 70 and bomb 1 at 89.
   */
  private int bossHealth;
  
  /**
   * Three bomb flags. Flag 0 is the chain bomb (shot type 3) and flag 1 the sweep (type 4). Flag 2
   * is cleared at the start of each checkCollisions and set while a type-5 shot is active. While
   * any flag is on, updatePlayer clears every enemy bullet each frame.
   */
  private boolean[] bombUsed;
  
  /**
   * Escort size, 30 wide and 20 high. It also sets the escorts' spawn spacing and how far below
   * the screen they start.
   */
  private int escortWidth;
  
  private int escortHeight;
  
  /**
   * Four escorts used by planes 2 and 3, addressed by the same index in escortAlive, escortX,
   * escortY, escortTimers and escortKilled.
   */
  private boolean[] escortAlive;
  
  private int[] escortX;
  
  private int[] escortY;
  
  /**
   * Per-escort countdown, reduced by 2 each frame while the escort is alive. While it is positive
   * the escort rises and cannot collide; the escort fires only once it is 0 or less.
   */
  private int[] escortTimers;
  
  /**
   * Escort stage: 0 none, 1 launched and firing, 2 detonating (the escorts fly to mid-screen and
   * explode). Each press of the launch key raises it, at most to 2. It returns to 0 when an escort
   * explodes, or on the next press once all escorts are gone.
   */
  private int escortCount;
  
  /**
   * Sideways step of the escort group, taken from heroSpeed (5) by the constructor.
   */
  private int escortSpeed;
  
  /**
   * The escort picture.
   */
  private Image bulletImage;
  
  /**
   * Four chain-bomb explosion frames for planes 0 and 1; altFrames below holds those of planes 2
   * and 3.
   */
  private Image[] bombImages2;
  
  public Image[] altFrames;
  
  /**
   * Set when an escort dies, so that drawGameScene plays its six-frame explosion.
   */
  private boolean[] escortKilled;
  
  /**
   * Frame of the escort explosion. There is one counter for all four escorts, so overlapping
   * explosions share it.
   */
  private int escortDeathFrame;
  
  /**
   * The plane's centre in pixels. playerY starts 20 pixels below the screen while the plane flies
   * in.
   */
  private int playerX;
  
  private int playerY;
  
  /**
   * Pixels per frame the plane moves: 5.
   */
  private int heroSpeed;
  
  /**
   * The chosen plane, 0 to 3, cycled on the selection screen. It picks the image files, the shot
   * patterns in fireShots, the damage in checkCollisions, and what the 5 and 0 keys do.
   */
  private int planeType;
  
  /**
   * False from the fatal hit until resetPlayerState. Shots, pickups and collisions all need it to
   * be true.
   */
  private boolean playerAlive;
  
  /**
   * Frames of the death fall. drawGameScene respawns the plane after 40 frames if health is left.
   */
  private int deathTimer;
  
  /**
   * Frames of fly-in left. While it is positive the plane rises 4 pixels per frame and ignores the
   * keys. updatePlayer sets it to -5 after showing the tutorial, so the tutorial is not shown
   * again until entryTimer is next set positive.
   */
  private int entryTimer;
  
  /**
   * Frames of immunity. hitPlayer does nothing while it is positive, and the plane flickers. It
   * does not count down while a hit spark plays.
   */
  private int invincibleTimer;
  
  /**
   * Life points, from 1 to maxLives in play; 0 or less means game over. The status bar fills 25
   * pixels per missing point.
   */
  private int health;
  
  /**
   * Full health: 3.
   */
  private int maxLives;
  
  /**
   * Bombs left. Launching escorts costs one; items and the store add one.
   */
  private int bombCount;
  
  /**
   * True while the hit spark plays at playerHitX, playerHitY. invincibleTimer is held while it is
   * set.
   */
  private boolean playerHitFlash;
  
  /**
   * Where the last hit landed: an enemy's centre, the boss's centre or the bullet's position.
   */
  private int playerHitX;
  
  private int playerHitY;
  
  /**
   * Kind of the last item taken, 0 to 2. fireShots fires a volley only for 0, and for 1 it heals
   * once and sets it back to 0. It also tints the bomb flash.
   */
  private int weaponType;
  
  /**
   * Shot level, 1 to 5, which chooses the volley and the damage. A non-fatal hit lowers it by one,
   * but not below 1.
   */
  private int powerLevel;
  
  private boolean[] shotActive;
  
  /**
   * shotType holds each shot's type, shotX its x position and shotY its y position, both
   * in tenths of a pixel. All of them are addressed by the same slot index q, from 0 to 99.
   */
  private int[] shotType;
  
  private int[] shotX;
  
  private int[] shotY;
  
  /**
   * shotDx and shotDy are the per-frame x and y steps, also in tenths of a pixel, that moveShots
   * adds to shotX and shotY.
   */
  private int[] shotDx;
  
  private int[] shotDy;
  
  /**
   * Half sizes in pixels used for hit tests against enemies and the boss; shotHalfHeight is the
   * vertical one.
   */
  private int[] shotHalfWidth;
  
  private int[] shotHalfHeight;
  
  /**
   * The row of shotImages drawn for the shot.
   */
  private int[] shotSprite;
  
  /**
   * Frames until the next volley. updatePlayer fires when it drops below 0, and each volley sets
   * it to 3, so a volley comes every 4 frames.
   */
  private int cooldown;
  
  /**
   * Transform passed to drawRegion; 2 mirrors the sprite for right-hand shots.
   */
  private int[] shotTransform;
  
  /**
   * Frames since the stage or text started; run advances it in states 3 and 13. In play it times
   * spawns and scrolls the background. In state 13 it is the crawl's offset.
   */
  private int comboTimer;
  
  public int currentStage;
  
  /**
   * Held arrows, set by handleKey and cleared by keyReleased and resetFlags.
   */
  private boolean upPressed;
  
  private boolean downPressed;
  
  private boolean leftPressed;
  
  private boolean rightPressed;
  
  /**
   * Six explosion frames, static so every canvas shares them. backSprites holds a second copy read
   * from the same files.
   */
  private static Image[] enemyBlastImages = new Image[6];
  
  private static Image[] backSprites = new Image[6];
  
  /**
   * Static, so all canvases share these 60 by 6 slots (360 images) and they outlive any single
   * instance. Every slot is null until loaded.
   * Releasing stage data empties the whole array, not only the current stage's rows.
   */
  private static Image[][] enemyImages = new Image[60][6];
  
  /**
   * The 20 enemy slots, addressed by one index across all the enemy arrays.
   */
  private boolean[] enemyActive;
  
  /**
   * Enemy type, the first value of its pattern. It picks the image row, the hit points, and which
   * draw pass handles the enemy (10 to 29, or 40 and up).
   */
  private int[] enemyKind;
  
  private int[] enemyX;
  
  private int[] enemyY;
  
  /**
   * Index into directionVectors, 1 to 4, taken from the pattern or chosen at random.
   */
  private int[] enemyDirection;
  
  private int[] explosionFrame;
  
  private int[] explosionTimer;
  
  /**
   * Width of the enemy's picture, taken at spawn; enemyH is its height. Together they give the hit
   * box.
   */
  private int[] enemyW;
  
  private int[] enemyH;
  
  /**
   * Hit points left. A hit that takes them to 0 or less only marks the enemy; destroyEnemy runs on
   * the next contact.
   */
  private int[] enemyHp;
  
  /**
   * Coins for destroying the enemy: its hit points times 5.
   */
  private int[] enemyReward;
  
  /**
   * Frames until the enemy's next aimed shot.
   */
  private int[] enemyFireTimer;
  
  /**
   * Explosion frame, 0 to 17 while it plays. 99, or any value from 18, marks the slot as free to
   * spawn again.
   */
  private int[] enemyBlastFrame;
  
  private int[] slotAge;
  
  /**
   * Set when a shot or bomb hurts the enemy, and cleared when the enemy is next drawn.
   */
  private boolean[] enemyHitFlash;
  
  private boolean[] bonusAlive;
  
  /**
   * Enemy bullet images: three kinds, two frames each.
   */
  private Image[][] bulletFrames;
  
  private boolean[] bulletActive;
  
  private int[] bulletX;
  
  private int[] bulletY;
  
  /**
   * The row of bulletFrames used for this bullet.
   */
  private int[] bulletKind;
  
  /**
   * Pixels per frame in x; bulletVelY is the y step.
   */
  private int[] bulletVelX;
  
  private int[] bulletVelY;
  
  /**
   * Frames the bullet may still live.
   */
  private int[] bulletLife;
  
  /**
   * Stored and read by Actor through setAim and getAim; nothing else in this class touches it.
   */
  private int[] aimVector;
  
  /**
   * Item images: four kinds, two frames each, static like the enemy images.
   */
  private static Image[][] itemImages = new Image[4][2];
  
  /**
   * The 10 item slots.
   */
  private boolean[] itemActive;
  
  /**
   * Item kind, 0 to 3. It indexes itemImages and dropCounts and is the value collectItem receives.
   */
  private int[] itemKind;
  
  private int[] itemY;
  
  private int[] itemX;
  
  /**
   * Sideways drift of -1 or 1 pixel per frame, reversed at the screen edges.
   */
  private int[] itemDx;
  
  private int[] bombTimer;
  
  private int[] bombFrame;
  
  /**
   * Loading step, advanced on each paint of state 7. It also sets the progress bar's width.
   */
  private int pageIndex;
  
  /**
   * Logo picture of drawLogoSequence, freed before the sound prompt.
   */
  private Image cachedImage;
  
  /**
   * False until spawnEnemies has built waveTable for the stage. resetGame and resetPlayerState
   * clear it, and the rebuild starts the sequence over.
   */
  private boolean wavesBuilt;
  
  /**
   * Spawn ids for the stage, one used per spawn call; a 0 entry leaves a gap.
   */
  private int[] waveTable;
  
  /**
   * True once the wave table is used up. From then on updateBoss moves the boss and paintGame
   * draws it.
   */
  private boolean bossActive;
  
  /**
   * Frames since health reached 0, counted by drawGameOverScreen; the game-over images appear from
   * frame 18. The restart sets it to 1, which also keeps the stage 1 tutorial from showing again.
   */
  private int gameMode;
  
  /**
   * Set after the last Actor leaves. updateStageClear runs the fly-off while it is true.
   */
  private boolean stageClear;
  
  private int dialogTimer;
  
  /**
   * Scroll offset of the purchase dialog, moved one font line per key.
   */
  private int dialogIndex;
  
  private int dialogSize;
  
  /**
   * Time at the start of the loop pass; elapsedMillis is how long the pass took.
   */
  private long nowTime;
  
  private long elapsedMillis;
  
  /**
   * Item chosen in state 102: 0 life, 1 power, 2 bomb, or 3 and 4 when the choice is not needed.
   * The payment thread passes it to pay and grants the item by it.
   */
  public int highScore;
  
  public String[] itemNames;
  
  public String[] rankLabels;
  
  /**
   * Index of boss within actors.
   */
  private byte currentIndex;
  
  /**
   * Per stage, the Actor types in order of appearance.
   */
  private byte[][] enemyPaths;
  
  /**
   * The stage's Actors, built when the array is null. Releasing stage resources sets it back to
   * null.
   */
  private Actor[] actors;
  
  /**
   * The same array object as bossPatterns, used by checkEnemyCollisions.
   */
  private short[][] enemyBoxes;
  
  /**
   * Tutorial page in state 14, 1 or 2. The tutorial draws tipImages by it, and the screen resumes
   * play once it passes 2.
   */
  public int dialogTick;
  
  /**
   * Pause menu rows, in the order handleKey state 8 handles them.
   */
  private String[] menuItems;
  
  /**
   * Pause menu buttons: 0 normal, 1 highlighted.
   */
  private Image[] buttonImages;
  
  /**
   * Frame images tui0 to tui5 for the menus, ranking and loading screens. Image 0 is the frame
   * itself and is the only one kept after loading.
   */
  private Image[] tuiImages;
  
  /**
   * Frames the current logo has been shown.
   */
  public long startTime2;
  
  /**
   * Pages of the current text: story chapter, help, about or controls. blinkFrame picks the page.
   */
  private String[] helpPages;
  
  /**
   * Lines currently shown, filled by wrapText. Every text screen reads it, so each screen change
   * that shows text wraps a page into it first.
   */
  private String[] wrappedText;
  
  /**
   * Pointer drawn under the story dialog box, mirrored for one of the speakers.
   */
  private Image cornerImage;
  
  /**
   * Story cover pictures: 0 is drawn at the left, and 1 is a strip of 20-pixel cells, one per
   * stage.
   */
  private Image[] coverFrames;
  
  /**
   * The two pictures of state 6, loaded by drawStory and freed by that state's back key.
   */
  private Image[] cursorImages;
  
  private int barOffset;
  
  /**
   * Index of the shown page in helpPages. Its parity also picks which speaker portrait the dialog
   * draws.
   */
  private int blinkFrame;
  
  /**
   * Clip of the story screen: the whole screen, as set by the constructor.
   */
  private int clipX;
  
  private int clipY;
  
  private int clipWidth;
  
  private int clipHeight;
  
  /**
   * Story dialog box at (10, 10), with width screenWidth - 20 and height 80.
   */
  private int boxX;
  
  private int boxY;
  
  private int boxWidth;
  
  private int boxHeight;
  
  /**
   * Height of font, used as the line step for wrapped text.
   */
  private int lineHeight;
  
  /**
   * Centre x of dialog lines; textY is the top of the first line, or the crawl's moving top.
   */
  public int textX;
  
  public int textY;
  
  /**
   * First dialog line not yet paged to. drawStory moves it forward when the box is full, and the
   * next key copies it into lastScroll.
   */
  public int firstLine;
  
  /**
   * First line drawn in the dialog box.
   */
  public int lastScroll;
  
  /**
   * True once the page's last line is on screen; the next key then moves to the following page.
   */
  private boolean endReached;
  
  /**
   * Set when the last stage is cleared, so the story shows the ending crawl. loadGame and state 6
   * clear it.
   */
  private boolean panelHidden;
  
  /**
   * Selection demo state. leftY and panelY are the heights of two shot waves, rising 15 pixels per
   * frame; frameRate and panelTargetY are their sideways spreads, growing 5 per frame. A wave that
   * rises past -60 is reset to 55 with spread 40.
   */
  public int leftY;
  
  public int panelY;
  
  public int scrollTick;
  
  public int frameRate;
  
  public int panelTargetY;
  
  public byte animMode;          // 动画模式: -1=重置, 0/0x7F=静止, 1=顺向, 2=逆向
  
  public short[][] animKeyframes;      // 每个: {起点x, 起点y, 终点x, 终点y, 顺向步长x, 顺向步长y, 逆向步长x, 逆向步长y, 当前x, 当前y}
  
  /**
   * Three tutorial pictures for state 14.
   */
  public Image[] tipImages;
  
  /**
   * Boss warning pictures, loaded while the boss is active and freed otherwise.
   */
  public Image[] animImages;
  
  /**
   * Sweep picture for shot type 4, static.
   */
  private static Image[] sa2Image = new Image[1];
  
  /**
   * Frames the boss warning has shown, up to 40; it returns to 0 once the boss is gone.
   */
  public int animIndex;
  
  /**
   * Set by the title menu's continue row. It makes resetGame load the saved role and skip the
   * stage 1 reset, hides the tutorial, and makes saveScore replace a score. Either key of state 6,
   * or a key on the title menu, clears it.
   */
  public boolean continued;
  
  /**
   * Heights of stageImages, which are the wrap periods of the scrolling background.
   */
  public int[] animDelays;
  
  /**
   * Game-over pictures.
   */
  public Image[] animFrames;
  
  /**
   * Tick of the hit spark, 0 to 14.
   */
  public int animStep;
  
  /**
   * Cell width of the digit strip in use, 9 or 13. drawBitmapText sets it and spaces characters by
   * it plus animSpeed.
   */
  public int animCount;
  
  public int animSpeed;
  
  /**
   * Life points lost per hit.
   */
  public int hitDamage;
  
  private final short[][] bossPatterns;
  
  /**
   * Frame of the boss hit spark; one counter is shared by all shots.
   */
  public int collisionCount;
  
  /**
   * Where each shot struck the boss, by shot slot. effectOn marks the slots whose spark is still
   * playing.
   */
  public int[] hitX;
  
  public int[] hitY;
  
  public boolean[] effectOn;
  
  public int[] chainPositions;
  
  /**
   * Frame 0 to 3 of each of the eight chain explosions. finished marks those not playing, and
   * finishedCount counts how many have been started after the first.
   */
  private int[] frameIndices;
  
  private boolean[] finished;
  
  private int finishedCount;
  
  /**
   * Sideways shake of the background: 0, -2 or 4 pixels.
   */
  private int shakeOffset;
  
  /**
   * How many of scoreThresholds the coins have passed.
   */
  private byte scoreLevel;
  
  private final int[] scoreThresholds;
  
  /**
   * Index of the next waveTable entry.
   */
  private int sequenceIndex;
  
  public short[] enemyHpTable;
  
  private byte[][] formationPatterns;
  
  /**
   * Drop cooldown shared by all item kinds, counted up by paintGame.
   */
  public int invulnerableTime;
  
  public byte[][] directionVectors;
  
  /**
   * Per item kind: 0 never dropped, 1 dropped and cooling down, 2 free again. destroyEnemy does
   * not drop a kind whose entry is 1.
   */
  private int[] dropCounts;
  
  /**
   * Icons of the item menu; itemBackground is its panel.
   */
  private Image[] itemIcons;
  
  private Image itemBackground;
  
  private int breakIndex;
  
  private int seedA;
  
  private int seedB;
  
  /**
   * The last key pressed, or -99 for none.
   */
  public int keyCode;
  
  /**
   * Picture of the exit and about dialogs, loaded on first use.
   */
  public Image exitImage;

    /**
     * Fills every table and sizes each pool once: 100 shots, 20 enemies, 100 enemy bullets and 10
     * items, each kept in parallel arrays addressed by one slot index. Images are left null for
     * the loading methods to fill.
     */
    public GameCanvas(Main main) {
        midlet = main;
        // lineHeight below comes from this font, so the two must change together.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        // eight directions of a boss's ring of bullets, in pixels per frame
        burstDx = new byte[] { 0, 3, 4, 3, 0, -3, -4, -3 };
        burstDy = new byte[] { 4, 3, 0, -3, -4, -3, 0, 3 };
        // half width and half height of each boss type, 1 to 6
        bossPatterns = new short[][] { { 40, 30 }, { 45, 32 }, { 50, 35 }, { 40, 30 }, { 50, 35 }, { 40, 30 } };
        enemyBoxes = bossPatterns;
        // the boss types of each stage, in the order they appear
        enemyPaths = new byte[][] { { 1 }, { 2 }, { 3, 4 }, { 5, 6 } };
        // each threshold passed gives one extra point of health
        scoreThresholds = new int[] { 5000, 15000, 30000, 60000 };
        random = new Random();
        recordIds = new Vector();
        highScores = new int[5];
        hitBox = new byte[] { 6, 8 };
        message = "http://wap.example";
        lastMenuIndex = 7;
        maxLives = 3;
        health = maxLives;
        hitDamage = 1;
        heroSpeed = 5;
        escortSpeed = heroSpeed;
        escortWidth = 30;
        escortHeight = 20;
        animCount = 9;
        animSpeed = 1;
        // The story clip covers the whole screen. The dialog box is inset 10 pixels and is 220
        // wide at a screen width of 240.
        clipWidth = screenWidth;
        clipHeight = screenHeight;
        boxX = 10;
        boxY = 10;
        boxWidth = screenWidth - 20;
        boxHeight = 80;
        // Dialog lines are centred on this x.
        textX = screenWidth >> 1;
        keyCode = -99;
        running = true;
        menuItems = new String[] { "继续游戏", "游戏帮助", "回主菜单", "商店" };
        storePrices = new String[] { "生命 1500", "炸弹 1800", "威力 2000" };
        // the items of state 102, by highScore: 0 life, 1 power, 2 bomb; then what its second
        // step says for each, and for the choices that need nothing (3, 4)
        itemNames = new String[] { "增加生命", "威力升级", "增加炸弹" };
        rankLabels = new String[] { "确认购买增加生命？", "确认购买威力升级？", "确认购买增加炸弹？", "战机满血", "威力已经达到最高" };
        helpItems = new String[] {
                "飞虎甲：穿透弹直射，按住5键蓄力攻击，0键释放核弹",
                "飞虎乙：散射弹覆盖广，按住5键蓄力攻击，0键释放核弹",
                "降龙甲：穿透弹直射，5键呼叫僚机，0键释放冲击波",
                "降龙乙：散射弹覆盖广，5键呼叫僚机，0键释放冲击波" };
        titleImages2 = new Image[6];
        menuImages = new Image[6];
        soundImages = new Image[2];
        backgroundImages = new Image[6];
        enemyXs = new int[6];
        backgroundOffsets = new int[6];
        playerImages = new Image[5];
        shotImages = new Image[7][2];
        portraitImages = new Image[2];
        bossImages = new Image[2];
        hitImages = new Image[5];
        numberImages = new Image[2];
        bombUsed = new boolean[3];
        // the four escorts
        escortAlive = new boolean[4];
        escortX = new int[4];
        escortY = new int[4];
        escortTimers = new int[4];
        escortKilled = new boolean[4];
        bombImages2 = new Image[4];
        altFrames = new Image[4];
        // the player's 100 shots
        shotActive = new boolean[100];
        shotType = new int[100];
        shotX = new int[100];
        shotY = new int[100];
        shotDx = new int[100];
        shotDy = new int[100];
        shotHalfWidth = new int[100];
        shotHalfHeight = new int[100];
        shotSprite = new int[100];
        shotTransform = new int[100];
        hitX = new int[100];
        hitY = new int[100];
        effectOn = new boolean[100];
        // the 20 enemies
        enemyActive = new boolean[20];
        enemyKind = new int[20];
        enemyX = new int[20];
        enemyY = new int[20];
        enemyDirection = new int[20];
        enemyW = new int[20];
        enemyH = new int[20];
        enemyHp = new int[20];
        enemyReward = new int[20];
        enemyFireTimer = new int[20];
        enemyBlastFrame = new int[20];
        enemyHitFlash = new boolean[20];
        bonusAlive = new boolean[20];
        // the 100 enemy bullets
        bulletFrames = new Image[3][2];
        bulletActive = new boolean[100];
        bulletX = new int[100];
        bulletY = new int[100];
        bulletKind = new int[100];
        bulletVelX = new int[100];
        bulletVelY = new int[100];
        bulletLife = new int[100];
        // the 10 items
        itemActive = new boolean[10];
        itemKind = new int[10];
        itemY = new int[10];
        itemX = new int[10];
        itemDx = new int[10];
        dropCounts = new int[4];
        itemIcons = new Image[3];
        buttonImages = new Image[2];
        tuiImages = new Image[6];
        cursorImages = new Image[2];
        coverFrames = new Image[2];
        tipImages = new Image[3];
        animImages = new Image[2];
        animFrames = new Image[2];
        bannerFrames = new Image[12];
        // the chain of a bomb: x, y of each explosion
        chainPositions = new int[] { 120, 160, 60, 100, 180, 220, 70, 250, 170, 80, 120, 40, 50, 180, 190, 150 };
        // Two heights, one for each background layer, matching the largest count in
        // stageImageCounts.
        animDelays = new int[2];
        // hit points of each enemy type, by its id
        enemyHpTable = new short[] {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                20, 30, 40, 60, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                10, 10, 10, 0, 0, 0, 40, 0, 0, 0,
                30, 40, 60 };
        // x, y per frame of each way an enemy flies; 1 to 4 are also the sub-types of type 52
        directionVectors = new byte[][] { { 0, 2 }, { 0, 2 }, { 1, 2 }, { -1, 2 }, { 0, 4 } };
        // the formations of the stage tables: type, x from the middle, distance above the top,
        // way of flying, for each enemy; the ids without a formation are single enemies
        formationPatterns = new byte[61][];
        formationPatterns[14] = new byte[] { 11, -50, 0, 1, 11, 50, 0, 1 };
        formationPatterns[15] = new byte[] { 11, 0, 0, 4, 11, 0, 30, 4, 11, 0, 60, 4 };
        formationPatterns[16] = new byte[] { 12, -80, 0, 2, 12, 80, 0, 3 };
        formationPatterns[17] = new byte[] { 11, -80, 0, 1, 11, -40, 0, 1, 11, 0, 0, 1, 11, 40, 0, 1, 11, 80, 0, 1 };
        formationPatterns[18] = new byte[] { 13, 0, 0, 1, 11, -40, 10, 1, 11, 40, 10, 1 };
        formationPatterns[19] = new byte[] { 12, 0, 0, 1, 12, -35, 25, 1, 12, 35, 25, 1 };
        formationPatterns[20] = new byte[] { 13, -60, 0, 1, 13, 60, 0, 1 };
        formationPatterns[43] = new byte[] { 40, 0, 0, 1, 40, -30, 20, 1, 40, 30, 20, 1 };
        formationPatterns[47] = new byte[] { 41, -90, 0, 2, 41, -90, 25, 2, 41, -90, 50, 2 };
        formationPatterns[48] = new byte[] { 42, 90, 0, 3, 42, 90, 25, 3, 42, 90, 50, 3 };
        formationPatterns[53] = new byte[] { 50, -60, 0, 1, 50, 0, 0, 1, 50, 60, 0, 1 };
        formationPatterns[58] = new byte[] { 51, -90, 0, 2, 51, 90, 0, 3 };
        formationPatterns[59] = new byte[] { 52, -50, 0, 1, 52, 50, 0, 4 };
        formationPatterns[60] = new byte[] { 50, -70, 0, 2, 51, 0, 0, 1, 50, 70, 0, 3 };
        // the two guns of the stage 3 boss slide in from the top and back
        animKeyframes = new short[][] { { 120, -40, 40, 90, -2, 3, 2, -3, 120, -40 }, { 120, -40, 200, 90, 2, 3, -2, -3, 120, -40 } };
        // Eight chain explosions; chainPositions above holds one x, y pair for each.
        frameIndices = new int[8];
        finished = new boolean[8];
        // Reads the stored scores last, once recordIds and highScores exist.
        loadScores();
    }

    /**
     * One pass per frame. The key is handled first, so a press takes effect in the same frame. The
     * five update steps run in a fixed order while in play. Then comes a repaint that
     * serviceRepaints waits for, so drawing never overlaps the next update. The pass is padded to
     * 50 ms: one that took 30 ms sleeps 20, and one that took 70 ms does not sleep.
     */
    public void run() {
        while (running) {
            nowTime = System.currentTimeMillis();
            handleKey();
            if (screenState == 3) {
                updatePlayer();
                updateEnemyWaves();
                updateBoss();
                updateEffects();
                checkEnemyCollisions();
            }
            // comboTimer runs in play and on the story screen, where it scrolls the crawl. It
            // stops in every other state, so spawns and scrolling pause under the menus.
            if (screenState == 3 || screenState == 13) {
                comboTimer++;
            }
            repaint();
            serviceRepaints();
            elapsedMillis = System.currentTimeMillis() - nowTime;
            if (elapsedMillis < 50) {
                try {
                    Thread.sleep(50 - elapsedMillis);
                } catch (InterruptedException e) {
                }
            }
        }
        // Reached only after running turns false.
        midlet.notifyDestroyed();
    }

    /**
     * Keeps the old state in menuPhase for screens that return to where they came from, and clears
     * the sub-phase bombType. Callers that need a sub-phase set it after this call, as in
     * changeScreen((byte) 1) followed by bombType = 1.
     */
    private void changeScreen(byte state) {
        menuPhase = screenState;
        screenState = state;
        bombType = 0;
    }

    /**
     * Routes a loading request. Part 0 is the menu images (the step is ignored), part 1 the shared
     * game data, and any other part the current stage. The result is the step method's result:
     * true once its last step is reached.
     */
    private boolean loadStep(int part, boolean load, int step) {
        switch (part) {
            case 0:
                return loadMenuResources(load);
            case 1:
                return loadGameData(load, step);
            default:
                return loadStageResources(load, step);
        }
    }

    /**
     * Plays the looping MIDI only when the sound choice is on. The player is created once and
     * reused, and any failure is only logged.
     */
    private void playMusic() {
        if (!debugMode) {
            return;
        }
        try {
            if (musicPlayer == null) {
                musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                musicPlayer.setLoopCount(-1);
            }
            musicPlayer.start();
        } catch (Exception e) {
            logMessage("music error");
        }
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (Exception e) {
                logMessage("music error");
            }
        }
    }


    /**
     * Loading fills only empty slots, so once everything is loaded a call reads no files.
     * Releasing frees only the title images; the menu, sound and number images stay for other
     * screens.
     */
    private boolean loadMenuResources(boolean load) {
        if (load) {
            for (int i = 0; i < titleImages2.length; i++) {
                titleImages2[i] = loadImageIfMissing(titleImages2[i], new StringBuffer("/title_").append(i).append(".png").toString());
            }
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = loadImageIfMissing(menuImages[i], new StringBuffer("/menu_").append(i).append(".png").toString());
            }
            soundImages[0] = loadImageIfMissing(soundImages[0], "/off.png");
            soundImages[1] = loadImageIfMissing(soundImages[1], "/on.png");
            numberImages[0] = loadImageIfMissing(numberImages[0], "/num_0.png");
            numberImages[1] = loadImageIfMissing(numberImages[1], "/num_1.png");
            gauzeImage = loadImageIfMissing(gauzeImage, "/gauze.png");
            return true;
        }
        for (int i = 0; i < titleImages2.length; i++) {
            titleImages2[i] = null;
        }
        System.gc();
        return true;
    }

    // Loads one step of the shared game resources; returns true once the last step is reached.
    private boolean loadGameData(boolean load, int step) {
        if (step < 0) {
            logMessage("error in loadData_1 guage < 0");
            return false;
        }
        if (load) {
            // One step per call, so the loading screen can paint between files. Steps 9, 10 and 17
            // load nothing, and only step 18 returns true, so steps 0 to 18 take 19 frames.
            switch (step) {
                case 0:
                    for (int i1 = 0; i1 < playerImages.length; i1++) {
                        playerImages[i1] = loadImageIfMissing(playerImages[i1],
                                new StringBuffer("/player").append(planeType).append("_").append(i1).append(".png").toString());
                    }
                    break;
                case 1:
                    shotImages[0][0] = loadImageIfMissing(shotImages[0][0], "/shotw_0.png");
                    shotImages[0][1] = loadImageIfMissing(shotImages[0][1], "/shotw_1.png");
                    break;
                case 2:
                    shotImages[1][0] = loadImageIfMissing(shotImages[1][0], new StringBuffer("/shot").append(planeType).append("1_0.png").toString());
                    shotImages[1][1] = loadImageIfMissing(shotImages[1][1], new StringBuffer("/shot").append(planeType).append("1_1.png").toString());
                    break;
                case 3:
                    shotImages[2][0] = loadImageIfMissing(shotImages[2][0], new StringBuffer("/shot").append(planeType).append("2_0.png").toString());
                    shotImages[2][1] = loadImageIfMissing(shotImages[2][1], new StringBuffer("/shot").append(planeType).append("2_1.png").toString());
                    break;
                case 4:
                    shotImages[3][0] = loadImageIfMissing(shotImages[3][0], new StringBuffer("/shot").append(planeType).append("3_0.png").toString());
                    shotImages[3][1] = loadImageIfMissing(shotImages[3][1], new StringBuffer("/shot").append(planeType).append("3_1.png").toString());
                    break;
                case 5:
                    // Only planes 1 and 3 fire sprite sets 4 and 5, from power level 2 up; other
                    // planes load nothing at this step.
                    if (planeType != 1 && planeType != 3) {
                        break;
                    }
                    shotImages[4][0] = loadImageIfMissing(shotImages[4][0], new StringBuffer("/shot").append(planeType).append("4_0.png").toString());
                    shotImages[4][1] = loadImageIfMissing(shotImages[4][1], new StringBuffer("/shot").append(planeType).append("4_1.png").toString());
                    shotImages[5][0] = loadImageIfMissing(shotImages[5][0], new StringBuffer("/shot").append(planeType).append("5_0.png").toString());
                    shotImages[5][1] = loadImageIfMissing(shotImages[5][1], new StringBuffer("/shot").append(planeType).append("5_1.png").toString());
                    shotImages[6][0] = loadImageIfMissing(shotImages[6][0], new StringBuffer("/shot").append(planeType).append("6_0.png").toString());
                    shotImages[6][1] = loadImageIfMissing(shotImages[6][1], new StringBuffer("/shot").append(planeType).append("6_1.png").toString());
                    break;
                case 6:
                    // Both arrays get the same six files, and drawFrameSprite mixes pictures from
                    // the two.
                    for (int i1 = 0; i1 < enemyBlastImages.length; i1++) {
                        enemyBlastImages[i1] = loadImageIfMissing(enemyBlastImages[i1], new StringBuffer("/bomb_enemy_").append(i1).append(".png").toString());
                        backSprites[i1] = loadImageIfMissing(backSprites[i1], new StringBuffer("/bomb_enemy_").append(i1).append(".png").toString());
                    }
                    break;
                case 7:
                case 8:
                    sa2Image[0] = loadImageIfMissing(sa2Image[0], "/sa2_0.png");
                    break;
                case 11:
                    for (int i1 = 0; i1 < 5; i1++) {
                        hitImages[i1] = loadImageIfMissing(hitImages[i1], new StringBuffer("/hited_").append(i1).append(".png").toString());
                    }
                    break;
                case 12:
                    for (int i1 = 0; i1 < bulletFrames.length; i1++) {
                        bulletFrames[i1][0] = loadImageIfMissing(bulletFrames[i1][0],
                                new StringBuffer("/eshot").append(i1).append("_").append(0).append(".png").toString());
                        bulletFrames[i1][1] = loadImageIfMissing(bulletFrames[i1][1],
                                new StringBuffer("/eshot").append(i1).append("_").append(1).append(".png").toString());
                    }
                    break;
                case 13:
                    for (int i1 = 0; i1 < itemImages.length; i1++) {
                        itemImages[i1][0] = loadImageIfMissing(itemImages[i1][0], new StringBuffer("/item_").append(i1).append("_0.png").toString());
                        itemImages[i1][1] = loadImageIfMissing(itemImages[i1][1], new StringBuffer("/item_").append(i1).append("_1.png").toString());
                    }
                    break;
                case 14:
                    bulletImage = loadImageIfMissing(bulletImage, "/wing.png");
                    // Plane types 2 and 3 take their bombs from the subfolder into altFrames.
                    // Every other type fills bombImages2.
                    if (planeType != 2 && planeType != 3) {
                        for (int i1 = 0; i1 < bombImages2.length; i1++) {
                            bombImages2[i1] = loadImageIfMissing(bombImages2[i1], new StringBuffer("/zhadan").append(i1 + 1).append(".png").toString());
                        }
                        break;
                    }
                    for (int i1 = 0; i1 < altFrames.length; i1++) {
                        altFrames[i1] = loadImageIfMissing(altFrames[i1], new StringBuffer("/zhadan/zhadan").append(i1 + 1).append(".png").toString());
                    }
                    break;
                case 15:
                    numberImages[0] = loadImageIfMissing(numberImages[0], "/num0.png");
                    numberImages[1] = loadImageIfMissing(numberImages[1], "/num1.png");
                    uiImage = loadImageIfMissing(uiImage, "/ui.png");
                    gauzeImage = loadImageIfMissing(gauzeImage, "/gauze.png");
                    break;
                case 16:
                    buttonImages[0] = loadImageIfMissing(buttonImages[0], "/xit1.png");
                    buttonImages[1] = loadImageIfMissing(buttonImages[1], "/xit2.png");
                    break;
                case 18:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    // Loads one step of the current stage's resources, or releases them when load is false.
    private boolean loadStageResources(boolean load, int step) {
        if (step < 0) {
            logMessage("error in loadData_2 guage < 0");
            return false;
        }
        // Builds or loads one step per call. Whatever the step, the item and tutorial images are
        // requested too, which reads files only while they are missing. Only step 15 returns true,
        // so the stage load takes 16 frames.
        if (load) {
            switch (step) {
                case 2:
                    // The bosses are built only when actors is null. Releasing stage data resets
                    // it to null, which is what lets the next stage build its own set.
                    if (actors == null) {
                        // One Actor per entry of this stage's boss data, and the first one becomes
                        // the active boss. For example, a stage with three entries gets
                        // actors[0..2] and currentIndex 0.
                        actors = new Actor[enemyPaths[stage - 1].length];
                        for (int i1 = 0; i1 < actors.length; i1++) {
                            actors[i1] = new Actor(this, enemyPaths[stage - 1][i1]);
                        }
                        boss = actors[0];
                        currentIndex = 0;
                    }
                    break;
                case 7:
                    // The array is recreated on every load, so each slot starts null and is always
                    // read from file. animDelays must be at least as long as this array.
                    stageImages = new Image[stageImageCounts[stage - 1]];
                    for (int i1 = 0; i1 < stageImages.length; i1++) {
                        stageImages[i1] = loadImageIfMissing(stageImages[i1],
                                new StringBuffer("/stage").append(stage).append("/").append(i1).append(".png").toString());
                        animDelays[i1] = stageImages[i1].getHeight();
                    }
                    break;
                default:
                    break;
            }
            for (int i1 = 0; i1 < itemIcons.length; i1++) {
                itemIcons[i1] = loadImageIfMissing(itemIcons[i1], new StringBuffer("/item").append(i1).append(".png").toString());
            }
            itemBackground = loadImageIfMissing(itemBackground, "/itemd.png");
            tipImages[0] = loadImageIfMissing(tipImages[0], "/tishi.png");
            tipImages[1] = loadImageIfMissing(tipImages[1], "/tishi1.png");
            tipImages[2] = loadImageIfMissing(tipImages[2], "/tishi2.png");
            // Each stage loads its enemy images at its own steps, and stages 3 and 4 share one
            // set. Kinds 41 and 42 reuse the picture of 40, so all three look the same.
            switch (stage) {
                case 1:
                    switch (step) {
                        case 11:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[40][0] = loadImageIfMissing(enemyImages[40][0],
                                        new StringBuffer("/enemy/e40_").append(0).append(".png").toString());
                                enemyImages[41][0] = enemyImages[40][0];
                                enemyImages[42][0] = enemyImages[40][0];
                            }
                            break;
                        case 12:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[10][0] = loadImageIfMissing(enemyImages[10][0],
                                        new StringBuffer("/enemy/e10_").append(0).append(".png").toString());
                            }
                            break;
                        case 13:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[46][0] = loadImageIfMissing(enemyImages[46][0],
                                        new StringBuffer("/enemy/e46_").append(0).append(".png").toString());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (step) {
                        case 10:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[11][0] = loadImageIfMissing(enemyImages[11][0],
                                        new StringBuffer("/enemy/e11_").append(0).append(".png").toString());
                            }
                            break;
                        case 11:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[12][0] = loadImageIfMissing(enemyImages[12][0],
                                        new StringBuffer("/enemy/e12_").append(0).append(".png").toString());
                            }
                            break;
                        case 12:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[13][0] = loadImageIfMissing(enemyImages[13][0],
                                        new StringBuffer("/enemy/e13_").append(0).append(".png").toString());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                case 4:
                    switch (step) {
                        case 10:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[50][0] = loadImageIfMissing(enemyImages[50][0],
                                        new StringBuffer("/enemy/e50_").append(0).append(".png").toString());
                            }
                            break;
                        case 11:
                            enemyImages[51][0] = loadImageIfMissing(enemyImages[51][0], "/enemy/e51_0.png");
                            break;
                        case 12:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[52][0] = loadImageIfMissing(enemyImages[52][0],
                                        new StringBuffer("/enemy/e52_").append(0).append(".png").toString());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            if (step == 15) {
                return true;
            }
            return false;
        }
        // Releasing also frees the plane and shot images and the selection pictures. The next
        // loadGameData then reads the chosen plane's files instead of keeping whatever the
        // selection or store screen put in those slots.
        if (actors != null) {
            for (int i1 = 0; i1 < actors.length; i1++) {
                if (actors[i1].frames != null) {
                    for (int i2 = 0; i2 < actors[i1].frames.length; i2++) {
                        actors[i1].frames[i2] = null;
                    }
                    actors[i1].frames = null;
                }
            }
            // Resetting actors to null is required so that step 2 builds a fresh set for the next
            // stage.
            actors = null;
            boss = null;
        }
        if (stageImages != null) {
            for (int i1 = 0; i1 < stageImages.length; i1++) {
                stageImages[i1] = null;
            }
            stageImages = null;
        }
        if (playerImages != null) {
            for (int i1 = 0; i1 < playerImages.length; i1++) {
                playerImages[i1] = null;
            }
        }
        if (backgroundImages != null) {
            for (int i1 = 0; i1 < backgroundImages.length; i1++) {
                backgroundImages[i1] = null;
            }
        }
        if (shotImages != null) {
            for (int i1 = 0; i1 < shotImages.length; i1++) {
                shotImages[i1][0] = null;
                shotImages[i1][1] = null;
            }
        }
        for (int i1 = 0; i1 < enemyImages.length; i1++) {
            for (int i2 = 0; i2 < enemyImages[i1].length; i2++) {
                enemyImages[i1][i2] = null;
            }
        }
        // Asks for collection once all the slots are null, so the freed images can be reclaimed
        // before the next load.
        System.gc();
        return false;
    }

    // Creates the image only when it is not loaded yet.
    private static Image loadImageIfMissing(Image image, String path) {
        if (image == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e1) {
                // A failed load is only logged, and the slot comes back unchanged, so it stays
                // null and is tried again on the next call.
                logMessage("create Image error");
                return image;
            }
        }
        return image;
    }

    /**
     * Boxes overlap when the centre distance on each axis is within the sum of the half sizes.
     * hitBox holds the player's half width and half height.
     */
    private void checkEnemyCollisions() {
        for (int i = 0; i < 20; i++) {
            if (enemyActive[i] && playerAlive && Math.abs(enemyX[i] - playerX) <= enemyW[i] / 2 + hitBox[0] && Math.abs(enemyY[i] - playerY) <= enemyH[i] / 2 + hitBox[1]) {
                playerHitX = enemyX[i];
                playerHitY = enemyY[i];
                // Several enemies can overlap the plane in one frame, but the first hit either
                // sets invincibleTimer or clears playerAlive, so the later ones that frame do
                // nothing.
                hitPlayer();
            }
            // Escorts collide only while escortCount is not 2, so detonating escorts pass through
            // enemies. Their box is smaller, with half sizes (30 - 15) >> 1 = 7 and (20 - 10) >> 1
            // = 5, and escorts whose timer is above 0 are skipped.
            if (escortCount != 2) {
                for (int i1 = 0; i1 < escortAlive.length; i1++) {
                    if (enemyActive[i] && escortAlive[i1] && Math.abs(enemyX[i] - escortX[i1]) <= enemyW[i] / 2 + (escortWidth - 15 >> 1)
                            && Math.abs(enemyY[i] - escortY[i1]) <= enemyH[i] / 2 + (escortHeight - 10 >> 1) && escortTimers[i1] <= 0) {
                        escortAlive[i1] = false;
                        escortKilled[i1] = true;
                    }
                }
            }
        }
        // The boss box comes from its type. Type 1 has half sizes 40 and 30, so with the player's
        // 6 and 8 a hit needs the centres within 46 pixels across and 38 down.
        if (playerAlive && boss.active && Math.abs(boss.x - playerX) <= enemyBoxes[boss.type - 1][0] + hitBox[0]
                && Math.abs(boss.y - playerY) <= enemyBoxes[boss.type - 1][1] + hitBox[1]) {
            playerHitX = boss.x;
            playerHitY = boss.y;
            hitPlayer();
        }
        if (escortCount != 2) {
            for (int i = 0; i < escortAlive.length; i++) {
                if (boss.active && escortAlive[i] && Math.abs(boss.x - escortX[i]) <= enemyBoxes[boss.type - 1][0] + (escortWidth - 15 >> 1)
                        && Math.abs(boss.y - escortY[i]) <= enemyBoxes[boss.type - 1][1] + (escortHeight - 10 >> 1) && escortTimers[i] <= 0) {
                    escortAlive[i] = false;
                    escortKilled[i] = true;
                }
            }
            return;
        }
    }

    /**
     * Respawn after a death with health left. It gives three more bombs, puts the weapon and power
     * back to the start, grants 60 frames of immunity, and flies the plane in from 20 pixels below
     * the screen at 4 pixels per frame for 20 frames, ending at screenHeight - 60. With cooldown
     * at 10 the first volley comes 11 frames in. Clearing wavesBuilt makes spawnEnemies rebuild
     * the table and start the stage's waves over.
     */
    private void resetPlayerState() {
        playerAlive = true;
        wavesBuilt = false;
        deathTimer = 0;
        bombCount += 3;
        invincibleTimer = 60;
        entryTimer = 20;
        cooldown = entryTimer >> 1;
        playerX = screenWidth / 2;
        playerY = screenHeight + 20;
        weaponType = 0;
        powerLevel = 1;
    }

    /**
     * Moves the plane and escorts, counts down their timers, fires and moves shots, then handles
     * the bombs. Shots are created before moveShots, so a new volley moves once in the frame it is
     * fired.
     */
    private void updatePlayer() {
        updateHeroMovement();
        if (entryTimer > 0) {
            entryTimer--;
        } else if (stage == 1 && entryTimer == 0 && gameMode < 1 && !continued) {
            // first stage: show the tutorial dialog once the player has flown in
            dialogTick = 1;
            changeScreen((byte) 14);
            entryTimer = -5;
        }
        if (invincibleTimer > 0 && !playerHitFlash) {
            invincibleTimer--;
        }
        // Escort timers run only while the escort is alive, 2 per frame, so a timer of 20 ends
        // after 10 frames.
        for (int i = 0; i < escortTimers.length; i++) {
            if (escortAlive[i] && escortTimers[i] > 0) {
                escortTimers[i] -= 2;
            }
        }
        cooldown--;
        if (cooldown < 0) {
            fireShots();
        }
        moveShots();
        // Only the lowest set bomb flag is handled, and the method returns after it. All enemy
        // bullets are cleared, the flag may end, and bossHealth goes up by exactly 1 per frame
        // whichever flags are set.
        for (int i = 0; i < bombUsed.length; i++) {
            if (bombUsed[i]) {
                int i1 = 0;
                while (true) {
                    if (i1 >= bulletActive.length) {
                        switch (i) {
                            case 0:
                                // Power 0 ends once bossHealth reaches 70 and power 1 once it
                                // reaches 89. Any higher index is never switched off here, and
                                // bossHealth is not reset here.
                                if (bossHealth >= 70) {
                                    bombUsed[0] = false;
                                }
                                break;
                            case 1:
                                if (bossHealth >= 89) {
                                    bombUsed[1] = false;
                                }
                                break;
                            default:
                                break;
                        }
                        bossHealth++;
                        return;
                    }
                    bulletActive[i1] = false;
                    i1++;
                }
            }
        }
    }

    private void updateEnemyWaves() {
        // Spawns whenever comboTimer is a multiple of 50, including 0. comboTimer is not advanced
        // here.
        if (comboTimer % 50 == 0) {
            spawnEnemies();
        }
        updateEnemies();
        updateEnemyShots();
        updateItems();
        updateExplosions();
    }

    /**
     * Both flags are needed: bossActive opens the boss phase once the waves run out, and
     * boss.active turns false when the boss dies.
     */
    private void updateBoss() {
        if (bossActive && boss.active) {
            Actor.move(boss);
            Actor.attack(boss);
        }
    }

    private void updateEffects() {
        updateHitEffects();
        updateBombs();
    }

    /**
     * Drawn over the frozen game scene. Rows are 35 pixels apart starting at a quarter of the
     * screen height, so y is 80, 115, 150 and 185 at 320 pixels, with each label 5 pixels lower.
     * Setting paused here is what tells the store to come back to this menu.
     */
    private void drawMenu(Graphics graphics) {
        paused = true;
        graphics.setFont(font);
        for (int i = 0; i < menuItems.length; i++) {
            if (menuCursor == i) {
                graphics.drawImage(buttonImages[1], screenWidth >> 1, screenHeight / 4 + i * 35, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(16777215);
                graphics.drawString(menuItems[i], screenWidth >> 1, screenHeight / 4 + i * 35 + 5, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(buttonImages[0], screenWidth >> 1, screenHeight / 4 + i * 35, Graphics.TOP | Graphics.HCENTER);
                graphics.setColor(1555199);
                graphics.drawString(menuItems[i], screenWidth >> 1, screenHeight / 4 + i * 35 + 5, Graphics.TOP | Graphics.HCENTER);
            }
        }
        drawBottomBar(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
    }

    public final void paint(Graphics graphics) {
        // Wraps before Integer.MAX_VALUE, so the counter never goes negative and frameTick % n
        // stays in 0 to n - 1.
        frameTick = (frameTick + 1) % 2147483646;
        drawCurrentState(graphics);
    }

    private void drawCurrentState(Graphics graphics) {
        // Font.getFont(0, 0, 0) is the system, plain, medium font, the same face and size as font.
        graphics.setFont(Font.getFont(0, 0, 0));
        // States 3, 8, 14, 102 and 103 all draw the game scene, and paintGame puts the pause menu,
        // tutorial, item menu or message box on top by screenState. States not listed here draw
        // nothing.
        switch (screenState) {
            case 0:
                drawLogoSequence(graphics);
                return;
            case 1:
                drawTitleMenu(graphics);
                return;
            case 2:
                drawAboutScreen(graphics);
                return;
            case 3:
            case 8:
            case 14:
            case 102:
            case 103:
                paintGame(graphics);
                break;
            case 4:
                drawHelpScreen(graphics);
                return;
            case 5:
                drawPressAnyKey(graphics);
                return;
            case 6:
                drawConfirmMenu(graphics);
                return;
            case 7:
                drawLoadingScreen(graphics);
                return;
            case 9:
                drawRanking(graphics);
                return;
            case 10:
                drawSoundPrompt(graphics);
                return;
            case 11:
                drawPlaneSelection(graphics);
                return;
            case 12:
                drawHelpScreen(graphics);
                return;
            case 13:
                drawStory(graphics);
                return;
            case 15:
                drawIntroScene(graphics);
                return;
            case 16:
                drawStoreScreen(graphics);
                return;
            case 101:
                drawConfirmDialog(graphics);
                return;
            case 105:
                drawExitDialog(graphics, screenWidth, screenHeight);
                return;
            case 106:
                drawAboutDialog(graphics, screenWidth, screenHeight);
                return;
            case 107:
                drawReturnDialog(graphics);
                return;
            default:
                break;
        }
    }


    /** 开场动画，frameCounter 为当前阶段，阶段 8 释放动画图片并进入游戏 */
    private void drawIntroScene(final Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(this.font);
            // Requested on every frame, but a file is read only while its slot is null, so after
            // phase 8 frees them they are read again only if the intro is entered again.
            this.titleImages[0] = loadImageIfMissing(this.titleImages[0], "/Animation1.png");
            this.titleImages[1] = loadImageIfMissing(this.titleImages[1], "/Animation2.png");
            this.titleImages[2] = loadImageIfMissing(this.titleImages[2], "/Animation3.png");
            bombImages[0] = loadImageIfMissing(bombImages[0], "/Boss1.png");
            bombImages[1] = loadImageIfMissing(bombImages[1], "/Boss2.png");
            bombImages[2] = loadImageIfMissing(bombImages[2], "/Boss3.png");
            bombImages[3] = loadImageIfMissing(bombImages[3], "/Boss4.png");
            graphics.setColor(16777215);
            graphics.drawString("跳过", screenWidth - 40, screenHeight - 20, 0);
            // Each phase draws, advances its own counters, then moves on. Phase 0 flickers for 22
            // frames and phase 1 shows the first caption for 42. Phase 2 alternates the picture
            // with a red flash for 7. Phase 3 slides the first boss down 2 pixels per frame from y
            // -124 to -2 over 62 frames. Phases 4 to 6 add one picture each after 7 frames, and
            // phase 7 bobs them all 3 pixels for 22 frames.
            switch (this.frameCounter) {
                case 0: {
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(this.titleImages[0], 0, 0, 0);
                        graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    } else {
                        graphics.drawImage(this.titleImages[2], 0, 0, 0);
                    }
                    if (this.animTick > 20) {
                        this.frameCounter = 1;
                        this.animTick = 0;
                    }
                    ++this.lives;
                    ++this.animTick;
                    break;
                }
                case 1: {
                    graphics.drawImage(this.titleImages[2], 0, 0, 0);
                    this.wrappedText = this.wrapText(this.introTexts[0], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (this.animTick > 40) {
                        this.frameCounter = 2;
                        this.animTick = 0;
                    }
                    ++this.animTick;
                    break;
                }
                case 2: {
                    this.wrappedText = this.wrapText(this.introTexts[1], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(this.titleImages[2], 0, 0, 0);
                    } else {
                        graphics.setColor(16711680);
                        graphics.fillRect(0, 0, 240, 160);
                    }
                    if (this.animTick > 5) {
                        this.frameCounter = 3;
                        this.animTick = 0;
                    }
                    ++this.animTick;
                    break;
                }
                case 3: {
                    this.wrappedText = this.wrapText(this.introTexts[1], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    graphics.drawImage(bombImages[0], 0, -124 + this.clearTimer * 2, 0);
                    if (this.clearTimer > 60) {
                        this.frameCounter = 4;
                        this.clearTimer = 0;
                        this.animTick = 0;
                    }
                    ++this.animTick;
                    ++this.clearTimer;
                    break;
                }
                case 4: {
                    this.wrappedText = this.wrapText(this.introTexts[1], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    graphics.drawImage(bombImages[0], 0, -5, 0);
                    graphics.drawImage(bombImages[2], 5, 110, 0);
                    if (this.clearTimer > 5) {
                        this.frameCounter = 5;
                        this.clearTimer = 0;
                        this.animTick = 0;
                    }
                    ++this.clearTimer;
                    ++this.animTick;
                    break;
                }
                case 5: {
                    this.wrappedText = this.wrapText(this.introTexts[1], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    graphics.drawImage(bombImages[0], 0, -5, 0);
                    graphics.drawImage(bombImages[2], 5, 110, 0);
                    graphics.drawImage(bombImages[1], 170, 100, 0);
                    if (this.clearTimer > 5) {
                        this.frameCounter = 6;
                        this.clearTimer = 0;
                        this.animTick = 0;
                    }
                    ++this.clearTimer;
                    ++this.animTick;
                    break;
                }
                case 6: {
                    this.wrappedText = this.wrapText(this.introTexts[1], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    graphics.drawImage(bombImages[0], 0, -5, 0);
                    graphics.drawImage(bombImages[2], 5, 110, 0);
                    graphics.drawImage(bombImages[1], 170, 100, 0);
                    graphics.drawImage(bombImages[3], 100, 115, 0);
                    if (this.clearTimer > 5) {
                        this.frameCounter = 7;
                        this.clearTimer = 0;
                        this.animTick = 0;
                    }
                    ++this.clearTimer;
                    ++this.animTick;
                    break;
                }
                case 7: {
                    this.wrappedText = this.wrapText(this.introTexts[1], screenWidth - 50);
                    for (int i = 0; i < this.wrappedText.length; ++i) {
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(bombImages[0], 0, -5, 0);
                    } else {
                        graphics.drawImage(bombImages[0], 0, -3, 0);
                    }
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(bombImages[2], 5, 110, 0);
                    } else {
                        graphics.drawImage(bombImages[2], 5, 107, 0);
                    }
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(bombImages[1], 170, 100, 0);
                    } else {
                        graphics.drawImage(bombImages[1], 170, 97, 0);
                    }
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(bombImages[3], 100, 115, 0);
                    } else {
                        graphics.drawImage(bombImages[3], 100, 112, 0);
                    }
                    if (this.clearTimer > 20) {
                        this.frameCounter = 8;
                        this.clearTimer = 0;
                        this.animTick = 0;
                    }
                    ++this.clearTimer;
                    ++this.animTick;
                    break;
                }
                // The last phase runs once. It frees the intro pictures, loads the frame images
                // and the controls text that the loading screen will show, frees the story images,
                // loads the selection screen, and opens it with stage 1.
                case 8: {
                    for (int i = 0; i < this.titleImages.length; ++i) {
                        this.titleImages[i] = null;
                    }
                    for (int i = 0; i < bombImages.length; ++i) {
                        bombImages[i] = null;
                    }
                    stopMusic();
                    loadStageData(false, this.stage);
                    for (int i = 0; i < this.tuiImages.length; ++i) {
                        this.tuiImages[i] = loadImageIfMissing(this.tuiImages[i], new StringBuffer("/tui").append(i).append(".png").toString());
                    }
                    this.helpPages = (new String[]{"释放核弹：0键\n蓄力攻击：按住5键集气，集满后松开5键"});
                    this.wrappedText = this.wrapText(this.helpPages[0], screenWidth - this.font.stringWidth("帮助"));
                    loadStageData(false, 0);
                    loadStageData(true, 6);
                    this.stage = 1;
                    this.changeScreen((byte) 11);
                    this.frameCounter = 0;
                    break;
                }
            }
        } catch (Exception ex) {
            // An exception in a frame is printed, and the next frame tries again from the same
            // phase.
            ex.printStackTrace();
        }
    }


    private void drawStoreScreen(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(this.font);
        // The store's pictures load on its first frame and stay loaded. Plane pictures go into
        // playerImages 0, 1, 3 and 4 only where those slots are empty, so during a game the slots
        // keep the plane's own frames.
        this.background = loadImageIfMissing(this.background, "/Store.png");
        this.playerImages[0] = loadImageIfMissing(this.playerImages[0], "/player0_1.png");
        this.playerImages[1] = loadImageIfMissing(this.playerImages[1], "/player1_1.png");
        this.playerImages[3] = loadImageIfMissing(this.playerImages[3], "/player2_1.png");
        this.playerImages[4] = loadImageIfMissing(this.playerImages[4], "/player3_1.png");
        this.storeIcons[0] = loadImageIfMissing(this.storeIcons[0], "/Store_tu0.png");
        this.storeIcons[1] = loadImageIfMissing(this.storeIcons[1], "/Store_tu1.png");
        this.storeIcons[2] = loadImageIfMissing(this.storeIcons[2], "/Store_tu2.png");
        this.storeArrow = loadImageIfMissing(this.storeArrow, "/StoreArrow.png");
        graphics.drawImage(this.background, 0, 0, 0);
        graphics.drawImage(this.storeArrow, 72, 83 + this.loadIndex * 22, 0);
        // planeType values 0 to 3 map to playerImages slots 0, 1, 3 and 4. Slot 2 is not used
        // here, and any other value draws no ship.
        if (this.planeType == 0) {
            graphics.drawImage(this.playerImages[0], (screenWidth >> 1) + 65, 150, Graphics.TOP | Graphics.HCENTER);
        } else if (this.planeType == 1) {
            graphics.drawImage(this.playerImages[1], (screenWidth >> 1) + 65, 150, Graphics.TOP | Graphics.HCENTER);
        } else if (this.planeType == 2) {
            graphics.drawImage(this.playerImages[3], (screenWidth >> 1) + 65, 150, Graphics.TOP | Graphics.HCENTER);
        } else if (this.planeType == 3) {
            graphics.drawImage(this.playerImages[4], (screenWidth >> 1) + 65, 150, Graphics.TOP | Graphics.HCENTER);
        }
        // The loop bound comes from storeItems but the text drawn comes from storePrices, so
        // storePrices needs at least storeItems.length (3) entries. Rows fall at screenHeight / 2 -
        // 83 + 22 * i, which is 77, 99 and 121 at 320 px height.
        for (int i = 0; i < this.storeItems.length; ++i) {
            graphics.setColor(16776960);
            graphics.drawString(this.storePrices[i], screenWidth / 2 - 32, screenHeight / 2 - 83 + i * 22, 0);
        }
        // Coins are drawn with the 9-pixel digit strip above the rows.
        drawBitmapText(graphics, 0, new StringBuffer(String.valueOf(this.coinCount)).toString(), screenWidth / 2 - 30, screenHeight / 2 - 106);
        switch (this.loadIndex) {
            case 0: {
                graphics.drawImage(this.storeIcons[0], 5, 265, 0);
                break;
            }
            case 1: {
                graphics.drawImage(this.storeIcons[1], 5, 265, 0);
                break;
            }
            case 2: {
                graphics.drawImage(this.storeIcons[2], 5, 265, 0);
                break;
            }
        }
        this.drawBottomBar(graphics, "确定", "返回");
        // The four notices share one band at mid-screen and are drawn in this order, so a later
        // one covers an earlier one. The full-health notice shows only on row 0 and with more than
        // 1500 coins.
        if (this.gameOver) {
            graphics.setColor(0, 128, 255);
            graphics.fillRect(0, screenHeight / 2, screenWidth, 30);
            graphics.setColor(0);
            graphics.drawString("补充完毕", screenWidth / 2 - 20, screenHeight / 2 + 5, 0);
        }
        if (this.soundOn) {
            graphics.setColor(0, 128, 255);
            graphics.fillRect(0, screenHeight / 2, screenWidth, 30);
            graphics.setFont(this.font);
            graphics.setColor(0);
            graphics.drawString("能量不足", screenWidth / 2 - 20, screenHeight / 2 + 5, 0);
        }
        if (this.powerLevel >= 5 && this.loadIndex == 2) {
            graphics.setColor(0, 128, 255);
            graphics.fillRect(0, screenHeight / 2, screenWidth, 30);
            graphics.setColor(0);
            graphics.drawString("威力已经达到最高", screenWidth / 2 - 60, screenHeight / 2 + 5, 0);
        }
        if (this.health >= 3 && this.loadIndex == 0 && this.coinCount > 1500) {
            graphics.setColor(0, 128, 255);
            graphics.fillRect(0, screenHeight / 2, screenWidth, 30);
            graphics.setColor(0);
            graphics.drawString("战机满血", screenWidth / 2 - 30, screenHeight / 2 + 5, 0);
        }
    }

    private void drawSoundPrompt(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // tuiImages and soundImages must already be loaded. The logo sequence and intro stage 8
        // load them. Anchor 3 centres an image, and 36 pins its bottom-left corner.
        graphics.drawImage(this.tuiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.tuiImages[1], 5, (screenHeight >> 1) - this.tuiImages[0].getHeight() / 4, 0);
        graphics.drawImage(this.tuiImages[2], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(this.tuiImages[1], 92, (screenHeight >> 1) + this.tuiImages[0].getHeight() / 4 - 2, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.tuiImages[3], 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // The left corner shows soundImages[1] and the right corner soundImages[0], matching the
        // keys of state 10: the left key turns sound on and the right key off.
        graphics.drawImage(this.soundImages[1], 5, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(this.soundImages[0], screenWidth - this.soundImages[0].getWidth() - 5, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** 阶段被固定为 3：跳过 logo，直接加载资源并切换画面 */
    private void drawLogoSequence(final Graphics graphics) {
        this.bombType = 3;
        try {
            switch (this.bombType) {
                case 0: {
                    ++this.startTime2;
                    this.cachedImage = loadImageIfMissing(this.cachedImage, "/logo1.png");
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.cachedImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    if (this.startTime2 >= 20L) {
                        this.bombType = 1;
                        this.startTime2 = 0L;
                        return;
                    }
                    break;
                }
                case 1: {
                    ++this.startTime2;
                    this.cachedImage = null;
                    this.cachedImage = loadImageIfMissing(this.cachedImage, "/logo2.png");
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.cachedImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    if (this.startTime2 >= 20L) {
                        this.startTime2 = 0L;
                        this.bombType = 2;
                        return;
                    }
                    break;
                }
                case 2: {
                    ++this.startTime2;
                    this.cachedImage = null;
                    this.cachedImage = loadImageIfMissing(this.cachedImage, "/logo3.png");
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(-1);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.cachedImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    if (this.startTime2 >= 20L) {
                        this.bombType = 3;
                        this.startTime2 = 0L;
                        return;
                    }
                    break;
                }
                case 3: {
                    this.cachedImage = null;
                    System.gc();
                    this.soundImages[0] = loadImageIfMissing(this.soundImages[0], "/off1.png");
                    this.soundImages[1] = loadImageIfMissing(this.soundImages[1], "/on1.png");
                    for (int i = 0; i < this.tuiImages.length; ++i) {
                        this.tuiImages[i] = loadImageIfMissing(this.tuiImages[i], new StringBuffer("/tui").append(i).append(".png").toString());
                    }
                    // Menu images load now, so the title menu can draw as soon as state 10 hands
                    // over.
                    this.loadStep(0, true, 999);
                    this.changeScreen((byte) 10);
                    if (1000L - (System.currentTimeMillis() - this.startTime2) > 0L) {
                        Thread.sleep(1000L - (System.currentTimeMillis() - this.startTime2));
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void drawTitleMenu(final Graphics graphics) {
        this.paused = false;
        graphics.drawImage(this.titleImages2[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        // Sub-phase 0 is the splash: backdrop, centred title picture and a prompt at y 295. Any
        // key moves to sub-phase 1, the menu.
        if (this.bombType == 0) {
            graphics.drawImage(this.titleImages2[5], (screenWidth - this.titleImages2[5].getWidth()) / 2, (screenHeight - this.titleImages2[5].getHeight()) / 2, 0);
            graphics.drawImage(this.titleImages2[4], screenWidth >> 1, 295, Graphics.TOP | Graphics.HCENTER);
        } else if (this.bombType == 1) {
            // One row picture per menu row, 25 pixels apart from y 63, so with eight rows the last
            // one starts at y 238.
            for (int i = 0; i <= this.lastMenuIndex; ++i) {
                graphics.drawImage(this.menuImages[2], screenWidth >> 1, 63 + i * 25, Graphics.TOP | Graphics.HCENTER);
            }
            // The clip height (lastMenuIndex + 1) * 25 - 8 shows menuImages[0] only over
            // existing rows. For 3 rows (lastMenuIndex 2), the clip runs from y 66 with height
            // 67.
            graphics.setClip(0, 66, screenWidth, (this.lastMenuIndex + 1) * 25 - 8);
            graphics.drawImage(this.menuImages[0], screenWidth >> 1, 66, Graphics.TOP | Graphics.HCENTER);
            // A 22 px clip at row menuCursor limits the highlight image to the selected row.
            graphics.setClip(0, 63 + this.menuCursor * 25, screenWidth, 22);
            graphics.drawImage(this.menuImages[3], screenWidth >> 1, 64 + this.menuCursor * 25, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(this.menuImages[1], screenWidth >> 1, 67, Graphics.TOP | Graphics.HCENTER);
            this.drawBottomBar(graphics, "确定", "返回");
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // The text box appears only when continued is set and coinCount is not positive.
        if (this.continued && this.coinCount <= 0) {
            this.drawTextBox(graphics);
        }
    }


    private void drawSoundButton(final Graphics graphics) {
        graphics.drawImage(this.menuImages[4], screenWidth >> 1, 141, Graphics.TOP | Graphics.HCENTER);
        // debugMode chooses which of the two soundImages (off1 or on1) is drawn, centred below y
        // 160.
        if (!GameCanvas.debugMode) {
            graphics.drawImage(this.soundImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawImage(this.soundImages[1], screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawStory(final Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Draws the clip and background first, then the stage cover, then seven black strips at
        // the top and bottom. The strips are 7 down to 1 pixels thick on an 8-pixel pitch and are
        // drawn over the edges.
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        this.drawScrollingBackground(graphics);
        if (this.stage > 0 && this.stage <= 4) {
            graphics.drawImage(this.coverFrames[0], this.clipX + 2, screenHeight >> 1, 0);
            // A 20 x 38 window at x 179. Each step in stage shifts coverFrames[1] 20 px left,
            // so the window shows the next 20 px cell of that image.
            graphics.setClip(179, 210, 20, 38);
            graphics.drawImage(this.coverFrames[1], 180 - (this.stage - 1) * 20, 210, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        for (int i = 0; i < 7; ++i) {
            graphics.fillRect(this.clipX, this.clipY + 1 + i * 8 + this.barOffset, this.clipWidth, 7 - i);
            graphics.fillRect(this.clipX, screenHeight - 7 - i * 8 - this.barOffset, this.clipWidth, 7 - i);
        }
        // 滚动字幕：滚完后进入下一关或帮助画面
        if (this.menuPhase == 1 || this.panelHidden || this.menuPhase == 6) {
            graphics.setClip(0, this.clipY, screenWidth, this.clipHeight);
            graphics.setColor(9044223);
            // The crawl rises one pixel per frame because comboTimer goes up by 1 per pass in
            // state 13. Lines are two line heights apart.
            this.textY = this.clipHeight - this.comboTimer;
            // The crawl ends once its last line has passed the top: with clipHeight 320, 4 lines
            // and lineHeight 16 that is comboTimer 320 + 128 = 448.
            if (this.comboTimer >= this.clipHeight + this.wrappedText.length * (this.lineHeight << 1)) {
                if (this.menuPhase != 1 && this.menuPhase != 6) {
                    // Doubles hitDamage only while the doubled value stays below maxLives. With
                    // maxLives 10, 4 becomes 8, but 8 stays 8 because 16 is not below 10.
                    if (this.hitDamage << 1 < this.maxLives) {
                        this.hitDamage <<= 1;
                    }
                    this.loadStageData(false, this.stage + 1);
                    this.titleImages2[0] = loadImageIfMissing(this.titleImages2[0], "/title_0.png");
                    this.cursorImages[0] = loadImageIfMissing(this.cursorImages[0], "/win0.png");
                    this.cursorImages[1] = loadImageIfMissing(this.cursorImages[1], "/win1.png");
                    this.changeScreen((byte) 6);
                } else {
                    // The prologue is finished: the selection pictures are freed, chapter 1 is
                    // loaded and the dialog opens. changeScreen records 13 as the previous state,
                    // so the next drawStory shows the dialog box, not the crawl.
                    this.firstLine = 0;
                    this.lastScroll = 0;
                    this.loadStageData(false, 6);
                    this.loadStageData(true, 1);
                    this.textY = this.boxY + this.lineHeight;
                    this.wrappedText = this.wrapText(this.helpPages[this.blinkFrame], 100);
                    this.changeScreen((byte) 13);
                    this.stage = 1;
                }
            }
            for (int i = 0; i < this.wrappedText.length; ++i) {
                this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth / 2 - 50, this.textY + i * (this.lineHeight << 1), 16777215, 0, Graphics.TOP | Graphics.HCENTER);
            }
            // firstLine counts the lines that have scrolled above the top. The loop stops at the
            // first line the crawl has not reached yet.
            for (int ac = this.firstLine; ac < this.wrappedText.length; ++ac) {
                if (this.textY + ac * (this.lineHeight << 1) < -this.lineHeight) {
                    ++this.firstLine;
                }
                if (this.comboTimer < ac * (this.lineHeight << 1)) {
                    break;
                }
            }
            return;
        }
        // Dialog mode: the box with one of two speaker layouts, chosen by the page's parity.
        graphics.setClip(this.boxX, this.boxY, this.boxWidth + 1, screenHeight);
        graphics.setColor(5921370);
        graphics.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        if (this.blinkFrame % 2 == 0) {
            graphics.drawRegion(this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2, 20, this.boxHeight + this.boxY, 0);
            graphics.drawImage(this.backgroundImages[3], this.boxWidth, this.boxY + this.boxHeight + 6, Graphics.TOP | Graphics.RIGHT);
        } else {
            graphics.drawImage(this.backgroundImages[4], this.boxX, this.boxY + this.boxHeight + 5, 0);
            graphics.drawImage(this.cornerImage, 105, this.boxHeight + this.boxY, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(16777215);
        // Lines from lastScroll are drawn until the box is full. With boxHeight 80 and lineHeight
        // 16 the test is 65 >= (i + 1) * 18, so three lines fit. On the first line that does not
        // fit, firstLine moves forward by the count drawn, so the next key, which copies firstLine
        // into lastScroll, shows the following three.
        for (int i = 0; i < this.wrappedText.length - this.lastScroll; ++i) {
            if (this.boxHeight + 1 - this.lineHeight >= (i + 1) * (this.lineHeight + 2)) {
                graphics.drawString(this.wrappedText[i + this.lastScroll], this.textX, this.textY + (i * this.lineHeight + 2), Graphics.TOP | Graphics.HCENTER);
                if (this.lastScroll + i + 1 == this.wrappedText.length && !this.endReached) {
                    this.endReached = true;
                    return;
                }
                continue;
            } else {
                if (this.lastScroll == this.firstLine) {
                    this.firstLine += i;
                    this.endReached = false;
                    return;
                }
                break;
            }
        }
    }

    private void drawPlaneSelection(Graphics graphics)
    {
        scrollTick++;
        graphics.setColor(0); // 设置颜色为黑色
        graphics.fillRect(0, 0, screenWidth, screenHeight); // 填充背景为黑色
        // Each scrolling picture is drawn four times: a pair stacked by its height, and the same
        // pair one screen higher. All copies move down 1 pixel per frame and wrap every
        // screenHeight + 1 frames, which keeps the screen covered.
        graphics.drawImage(backgroundImages[0], 0, 0 + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[0], 0, backgroundOffsets[0] + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[0], 0, 0 + scrollTick % (screenHeight + 1) - screenHeight, 0);
        graphics.drawImage(backgroundImages[0], 0, backgroundOffsets[0] + scrollTick % (screenHeight + 1) - screenHeight, 0);
        // 绘制网格
        graphics.setColor(21253); // 设置网格线颜色

        // Thirty-five vertical grid lines, 5 pixels apart from x 34 to 204 and 131 pixels high.
        for (int i = 0; i < 35; i++)
        {
            graphics.drawLine(33 + 5 + 5 * i - 4, 0, 33 + 5 - 4 + 5 * i, 0 + 99 + 32);

        }

        // Fifteen horizontal lines, 9 pixels apart, moving down 2 pixels per frame and wrapping at
        // 132. Each is drawn twice so the band stays full.
        for (int i = 0; i < 15; i++)
        {
            graphics.drawLine(33, 0 + 9 * i + scrollTick * 2 % 132, 233 - 26, 0 + 9 * i + scrollTick * 2 % 132);
            graphics.drawLine(33, 0 + 9 * i + scrollTick * 2 % 132 - 132, 233 - 26, 0 + 9 * i + scrollTick * 2 % 132 - 132);

        }
        graphics.drawImage(backgroundImages[2], screenWidth - enemyXs[2], 0 + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[2], screenWidth - enemyXs[2], backgroundOffsets[2] + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[2], screenWidth - enemyXs[2], 0 + scrollTick % (screenHeight + 1) - screenHeight, 0);
        graphics.drawImage(backgroundImages[2], screenWidth - enemyXs[2], backgroundOffsets[2] + scrollTick % (screenHeight + 1) - screenHeight, 0);
        
        graphics.drawImage(backgroundImages[1], 0, 0, 0);

        // A shot wave that has flown above y -60 restarts at 55 with spread 40. The second wave
        // resets only on a frame when the first one does not.
        if (leftY < -60)
        {
            leftY = 55;
            frameRate = 40;
        } else if (panelY < -60) {
            panelY = 55;
            panelTargetY = 40;
        }

        if (planeType == 0)
        {
            graphics.drawImage(backgroundImage, screenWidth / 2 - 89, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[0], screenWidth >> 1, 210, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(leftIcon, (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 - 10 + 48, leftY - 10 + 130, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(leftIcon, (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 + 10 + 48, leftY - 10 + 130, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(continueIcon, (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 - 10 + 48, panelY - 10 + 130, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(continueIcon, (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 + 10 + 48, panelY - 10 + 130, Graphics.TOP | Graphics.HCENTER);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[0], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, Graphics.TOP | Graphics.HCENTER); // 白
            }
        } else if (planeType == 1) {
            graphics.drawImage(backgroundImage, screenWidth / 2 - 49, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[1], screenWidth >> 1, 210, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(shotImages[1][(frameTick % 4) / 2], (screenWidth >> 1) - panelTargetY + 10, panelY - 30 + 140, 0);
            graphics.drawRegion(shotImages[1][(frameTick % 4) / 2], 0, 0, shotImages[1][(frameTick % 4) / 2].getWidth(), shotImages[1][(frameTick % 4) / 2].getHeight(),//翻转
                2,
                (screenWidth >> 1) + panelTargetY - 27, panelY - 30 + 140, 0);
            graphics.drawImage(shotImages[1][(frameTick % 4) / 2], (screenWidth >> 1) - frameRate + 10, leftY - 35 + 140, 0);
            graphics.drawRegion(shotImages[1][(frameTick % 4) / 2], 0, 0, shotImages[1][(frameTick % 4) / 2].getWidth(), shotImages[1][(frameTick % 4) / 2].getHeight(),//翻转
                2,
                (screenWidth >> 1) + frameRate - 27, leftY - 35 + 140, 0);
            graphics.drawImage(shotImages[2][(frameTick % 4) / 2], (screenWidth >> 1) - 13, leftY - 30 + 140, 0);
            graphics.drawImage(shotImages[2][(frameTick % 4) / 2], (screenWidth >> 1) - 13, panelY - 30 + 140, 0);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[1], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, Graphics.TOP | Graphics.HCENTER); // 白
            }
        } else if (planeType == 2) {
            graphics.drawImage(backgroundImage, screenWidth / 2 - 4, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[3], screenWidth >> 1, 210, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(portraitImages[0], (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 - 15 + 48, leftY - 10 + 130, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(portraitImages[0], (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 + 15 + 48, leftY - 10 + 130, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(portraitImages[1], (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 - 15 + 48, panelY - 10 + 130, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(portraitImages[1], (screenWidth >> 1) - (enemyXs[3] >> 1) - 1 + 15 + 48, panelY - 10 + 130, Graphics.TOP | Graphics.HCENTER);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[2], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, Graphics.TOP | Graphics.HCENTER); // 白
            }
        } else if (planeType == 3) {
            graphics.drawImage(backgroundImage, screenWidth / 2 + 42, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[4], screenWidth >> 1, 210, Graphics.TOP | Graphics.HCENTER);
            graphics.drawImage(bossImages[0], (screenWidth >> 1) - panelTargetY + 10, panelY - 30 + 140, 0);
            graphics.drawRegion(bossImages[0], 0, 0, bossImages[0].getWidth(), bossImages[0].getHeight(),//翻转
                2,
                (screenWidth >> 1) + panelTargetY - 27, panelY - 30 + 140, 0);
            graphics.drawImage(bossImages[0], (screenWidth >> 1) - frameRate + 10, leftY - 35 + 140, 0);
            graphics.drawRegion(bossImages[0], 0, 0, bossImages[0].getWidth(), bossImages[0].getHeight(),//翻转
                2,
                (screenWidth >> 1) + frameRate - 27, leftY - 35 + 140, 0);
            graphics.drawImage(bossImages[1], (screenWidth >> 1) - 13, leftY - 30 + 140, 0);
            graphics.drawImage(bossImages[1], (screenWidth >> 1) - 13, panelY - 30 + 140, 0);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[3], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, Graphics.TOP | Graphics.HCENTER); // 白
            }
        }

        // The four planes' thumbnails along the top, whichever plane is chosen.
        graphics.drawImage(playerImages[0], (screenWidth >> 1) - (enemyXs[3] >> 1) - 20, 31, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(playerImages[3], (screenWidth >> 1) - 2, 30, 0);
        graphics.drawImage(playerImages[1], (screenWidth >> 1) - 42, 30, 0);
        graphics.drawImage(playerImages[4], (screenWidth >> 1) + 45, 32, 0);
        // Wave heights fall 15 pixels and spreads grow 5 pixels per frame, so a wave starting at
        // 55 passes -60 after 8 frames.
        leftY -= 15;
        panelY -= 15;
        frameRate += 5;
        panelTargetY += 5;
        graphics.drawImage(backgroundImages[5], 0, screenHeight - backgroundOffsets[5], 0);
    } 

    private void drawDamageText(Graphics graphics) {
        // Runs from slot 19 down, so lower slots draw last and on top. Kinds 10 to 13 have
        // pictures; other kinds from 10 to 29 draw only their explosion.
        for (int i = 19; i >= 0; i--)
        {
            // Only codes 10 to 29 are handled here. enemyBlastFrame is the frame number, 0 to 17. The
            // number is shown for the first 8 frames and rises 3 pixels per frame; example: frame
            // 5 draws it 15 pixels above enemyY.
            if (enemyKind[i] >= 10 && enemyKind[i] <= 29) {
                if (enemyActive[i]) {
                    switch (enemyKind[i]) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                    
                    } 
                    bonusAlive[i] = false; // 停止显示
                    enemyHitFlash[i] = false; // 停止显示
                } 
                else if (enemyBlastFrame[i] < 18) // 没做完
                {
                    drawFrontSprite(graphics, enemyBlastFrame[i], enemyX[i], enemyY[i]);

                    if (enemyBlastFrame[i] < 8) // 显示伤害数字
                    {
                        drawBitmapText(graphics, 0x1, new StringBuffer(String.valueOf(enemyReward[i])).toString(), enemyX[i], enemyY[i] - (enemyBlastFrame[i] * 3));
                    }

                    enemyBlastFrame[i]++;
                } 
            }
        }
    }

    /**
     * Handles kinds 40 and up the same way drawDamageText handles its kinds. A live enemy is drawn
     * centred, and a dead one plays its 18-frame explosion with the reward number. Every listed
     * kind draws its first image, and kind 52 draws the same image whatever its direction.
     */
    private void drawSkillEffects(Graphics graphics) {
        for  (int i = 19; i >= 0; i--) 
        {
            if (enemyKind[i] >= 40 ) 
            {
                if (enemyActive[i]) {
                    switch (enemyKind[i]) 
                    {
                        case 40:
                        case 41:
                        case 42:
                            graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 46:
                            graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            break;  
                        case 50:
                            graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 51:
                            graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 52:
                            switch (enemyDirection[i]) {
                                case 1:
                                case 2:
                                case 3:
                                    graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                                    break;
                                case 4:
                                    graphics.drawImage(enemyImages[enemyKind[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                                    break;
                            }
                            break;
                    }
                    bonusAlive[i] = false; // 停止显示
                    enemyHitFlash[i] = false; // 停止显示
                }
                else if (enemyBlastFrame[i] < 18) // 没做完
                {
                    drawFrontSprite(graphics, enemyBlastFrame[i], enemyX[i], enemyY[i]);

                    if (enemyBlastFrame[i] < 8) 
                    {
                        drawBitmapText(graphics, 0x1, new StringBuffer(String.valueOf(enemyReward[i])).toString(), enemyX[i], enemyY[i] - (enemyBlastFrame[i] * 3));
                    }

                    enemyBlastFrame[i]++;
                }
                 
            }
        }
    }

    /**
     * 动画只播放一次，播放完后停住
     *
     */
    private void updateAnimation() {
        // Keyframe animation only advances when stage is 3; at any other value positions stay
        // where they are.
        if (stage != 3) {
            return;
        }

        // animMode -1, set by resetGame, puts both keyframes back at their start and leaves the
        // animation at rest (0x7F).
        if (animMode < 0)
        {
            animMode = 0x7F;
            for (int i = 0; i < animKeyframes.length; i++)
            {
                animKeyframes[i][8] = animKeyframes[i][0]; // 当前位置 = 起始位置
                animKeyframes[i][9] = animKeyframes[i][1]; 
            }
            return;
        }        
        switch (animMode) {

            // With the first keyframe, x goes from 120 to 40 by -2 in 40 calls. y goes from -40 to
            // 90 by 3 and snaps the last pixel, taking 44 calls. Mode 1 stays on until both
            // keyframes are at their ends.
            case 1: // 顺向
                {
                    int i = 0;
                    for (; i < animKeyframes.length; i++) {
                        if (Math.abs(animKeyframes[i][8] - animKeyframes[i][2]) < Math.abs(animKeyframes[i][4])) // 如果X坐标达到终点
                        {
                            animKeyframes[i][8] = animKeyframes[i][2]; // 设置为终点
                        } else {
                            animKeyframes[i][8] += animKeyframes[i][4]; // 否则继续移动
                        }

                        if (Math.abs(animKeyframes[i][9] - animKeyframes[i][3]) < Math.abs(animKeyframes[i][5])) // 如果Y坐标达到终点
                        {
                            animKeyframes[i][9] = animKeyframes[i][3]; // 设置为终点
                        } else {
                            animKeyframes[i][9] += animKeyframes[i][5]; // 否则继续移动
                        }
                    }

                    // 检查是否所有对象都到达终点
                    animMode = 0; // 全部到达则静止
                    i = 0;
                    for (; i < animKeyframes.length; i++) {
                        if (!(animKeyframes[i][8] == animKeyframes[i][2]
                                && animKeyframes[i][9] == animKeyframes[i][3])) {
                            break;
                        }
                    }


                    if (i < animKeyframes.length) {
                        animMode = 1; // 尚未全部到达，继续顺向
                    }

                }
                break;
            // Mode 2 runs the same steps back to the start using the reverse steps. paintGame sets
            // it when a type 4 Actor takes over.
            case 2: // 逆向
                {
                    int i = 0;
                    for (; i < animKeyframes.length; i++) {
                        if (Math.abs(animKeyframes[i][8] - animKeyframes[i][0]) < Math.abs(animKeyframes[i][6])) {
                            animKeyframes[i][8] = animKeyframes[i][0];
                        } else {
                            animKeyframes[i][8] += animKeyframes[i][6];
                        }

                        if (Math.abs(animKeyframes[i][9] - animKeyframes[i][1]) < Math.abs(animKeyframes[i][7])) {
                            animKeyframes[i][9] = animKeyframes[i][1];
                        } else {
                            animKeyframes[i][9] += animKeyframes[i][7];
                        }
                    }

                    animMode = 0x7F; // 全部回到起点则静止
                    i = 0;
                    for (; i < animKeyframes.length; i++) {
                        if (!(animKeyframes[i][8] == animKeyframes[i][0]
                                && animKeyframes[i][9] == animKeyframes[i][1])) {
                            break;
                        }
                    }

                    if (i < animKeyframes.length) {
                        animMode = 2; // 尚未全部回到起点，继续逆向
                    }
                }
                break;
        }
    }

    /** 绘制游戏画面。 */
    private void paintGame(Graphics graphics) {
        // Drawing and game logic are mixed here. The layers are drawn back to front, and on the
        // way shots are tested against enemies (in drawSprites), the charged shot and the death
        // fall advance (in drawGameScene), and the stage-clear sequence runs. Changing the order
        // changes both what covers what and when hits count.
        drawScrollingBackground(graphics);

        // itemKind entries are used as indices into dropCounts, so each must be a valid dropCounts
        // index. All entries in state 1 feed one shared invulnerableTime: index 0 adds 1 per
        // frame, index 1 adds 6, any other index adds twice its value. Example: index 1 alone
        // reaches 204 after 34 frames, which passes 201, clears the timer and moves that entry to
        // state 2.
        for (int i = 9; i >= 0; i--)
        {
            if (dropCounts[itemKind[i]] == 1) {
                if(itemKind[i] ==0)
                {  invulnerableTime +=  itemKind[i] + 1;}
                else if(itemKind[i] ==1)
                { invulnerableTime +=  itemKind[i] * 6;}
                else
                {invulnerableTime +=  itemKind[i] * 2;}
                if(invulnerableTime>=201)
                {
                    invulnerableTime = 0;
                    dropCounts[itemKind[i]] = 2;

                }
            }
        }

        updateAnimation();

        // The bomb flash covers the background on every other frame of a bomb's first 9 frames.
        if (bossHealth > 0 && bossHealth < 10 && bossHealth % 2 == 0)
        {
            drawStageBackdrop(graphics);
        }

        drawDamageText(graphics);

        if (bossActive)
        {
            // Boss defeated: the reward is given once, because active is cleared in the same step,
            // and all enemy bullets are removed.
            if (boss.hp < 0 && boss.active) {
                boss.active = false; // 结束对话
                addProgress(boss.reward);
                for(int hp_x=0;hp_x<100;hp_x++){
                    bulletActive[hp_x] = false; 
                }
            }

            if (boss.active)
            {
                Actor.draw(boss, graphics);

                // Boss hit sparks. collisionCount is one counter shared by every slot, advancing
                // once per playing slot each frame, and a slot stops once the counter has reached
                // 18.
                for (int i = 0; i < 100; i++)
                {
                    if (effectOn[i])
                    {
                        if (collisionCount < 18)
                        {
                            collisionCount++;
                            drawFrontSprite(graphics, collisionCount, hitX[i], hitY[i]);
                        } 
                        else 
                        {
                            collisionCount = 0;
                            effectOn[i] = false;
                        }
                    }
                }
            }else{
                // When the exit animation reports done, the next actor starts at the previous
                // actor's position, and type 4 starts the reverse keyframe animation. After the
                // last actor bossActive is cleared, stageClear is set and stageClearTimer starts at 100.
                if (Actor.drawExit(boss, graphics))
                {
                    if (currentIndex < (actors.length - 1))
                    {

                        boss = actors[++currentIndex];

                        boss.active = true;    // 开始对话
                        boss.x = actors[currentIndex - 1].x;
                        boss.y = actors[currentIndex - 1].y;

                        switch (boss.type)
                        {
                            case 4:
                                animMode = 2;
                                break;
                        }
                    } else {
                        bossActive = false;
                        stageClear = true;
                        stageClearTimer = 100;
                    }
                }
            }
        }

        // 特效图片映射
        drawSkillEffects(graphics);

        drawSprites(graphics);

        drawGameScene(graphics);

        drawBullets(graphics);

        drawItems(graphics);

        drawStatusBar(graphics);

        // Warning banner for the boss's first 40 frames, shown for 4 frames and hidden for 4. Its
        // pictures load only while the boss is active.
        if (bossActive && boss.active) // 加载并闪烁显示提示图片
        { 
            animImages[0] = loadImageIfMissing(animImages[0], "/bosst0.png");
            animImages[1] = loadImageIfMissing(animImages[1], "/bosst1.png");
            if (animIndex < 40) 
            {
                animIndex++;

                if ((frameTick % (4 * 2)) < 4) 
                {
                    graphics.drawImage(animImages[0], 0, screenHeight >> 1, Graphics.LEFT | Graphics.BOTTOM); // 设置动画位置
                    graphics.drawImage(animImages[1], screenWidth >> 1, (screenHeight >> 1) - animImages[0].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER); // 设置动画位置
                }
            }
        } 
        else 
        {
            animIndex = 0;
            animImages[1] = animImages[0] = (Image) null;
        }

        if (screenState == 14)
        {
            barVisible = false;
            fireReleased = false;

            // planeType 0 or 1 uses index dialogTick - 1, and 2 or 3 uses 3 - dialogTick.
            // dialogTick must keep both in range: for example dialogTick 1 gives index 0 or 2.
            if (planeType == 0 || planeType == 1)
            {
                graphics.drawImage(tipImages[dialogTick - 1], (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER); // 设置动画位置
            }
            if (planeType == 2 || planeType == 3)
            {
                graphics.drawImage(tipImages[3 - dialogTick], (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER); // 设置动画位置
            }
         
            drawBottomBar(graphics, "确定", "");
        } 

        // The game-over, stage-clear and overlay steps run after the scene, so they draw on top of
        // it.
        drawGameOverScreen(graphics);

        updateStageClear();

        if (screenState == 8)
        {
            drawMenu(graphics);
        } 

        if (screenState == 102)
        {
            drawSelectMenu(graphics);
        } 

        if (screenState == 103)
        {
            drawTextBox(graphics);
        } 
        
    }
    /**
     * Loading screen with a step-per-frame load behind it. Sub-phase 0 releases the menu and stage
     * resources, 1 runs loadGameData one step per frame, and 2 runs loadStageResources the same
     * way and then starts play. pageIndex is the step; it is set to -1 at each change, so the next
     * frame's increment makes it 0.
     */
    private void drawLoadingScreen(Graphics g) {
        pageIndex++;
        g.setColor(0); // 设置颜色为黑色
        g.fillRect(0, 0, screenWidth, screenHeight); // 填充背景为黑色
        
        g.drawImage(tuiImages[0], (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(tuiImages[4], 5, (screenHeight >> 1) - (tuiImages[0].getHeight() / 4), 0x0);
        g.drawImage(tuiImages[4], 92, (screenHeight >> 1) + (tuiImages[0].getHeight() / 4) - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawImage(tuiImages[5], (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
        // 进度条
        g.setColor(0); // 设置颜色为黑色
        // The black box hides the unloaded part of the bar. It starts at x 46 + 10 * pageIndex
        // with width 160 - 10 * pageIndex, so at step 5 the first 50 pixels show, and from step 16
        // the width is 0 or negative and nothing is covered.
        g.fillRect(0x2E + (pageIndex * 10), (screenHeight >> 1) + 7, 160 - (pageIndex * 10), 6); // 遮住未完成部分
        
       
        g.setFont(font);
        
        drawOutlinedText(g, "游戏教程", (screenWidth >> 1) + tuiImages[0].getHeight(), 5, 0x4D7C86, 0x0, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(0x4D7C86);
        for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
        {
            g.drawString(wrappedText[i], 10, tuiImages[0].getHeight() + (i + 1) * lineHeight + 5, 0x0);
        }
        
        switch (bombType) {
            case 0:
                loadStep(0, false, 0x3E7);
                // Releasing stage resources first matters: it clears the plane, shot and selection
                // pictures, so the steps that follow read the chosen plane's files instead of
                // keeping slots the selection screen filled.
                loadStep(2, false, 0x3E7);
                pageIndex = -1;

                bombType++;
                break;
            case 1:
                if (loadStep(1, true, pageIndex)) {
                    pageIndex = -1;

                    bombType++;
                }
                break;
            case 2:
                if (loadStep(2, true, pageIndex)) {

                    // resetGame needs stageImages, which step 7 of the stage load has filled.
                    resetGame();

                    pageIndex = -1;

                    changeScreen((byte) 3);

                    for (int i = 1; i < tuiImages.length; i++) {
                        tuiImages[i] = null;
                    }
                    // The role is saved as play starts, so a later continue resumes at this stage.
                    saveRole();
                }
                break;
            default:
                ;
        }
    }

    /** 保存角色 */
    public final void saveRole() {
        // 打开名为“ldz”的记录存储区
        RecordStore rs;
        
        // Record layout, which loadRole must read in the same order: health, coins, bombs and
        // power as 4-byte ints, stage as 1 byte, and plane as an int, 21 bytes in all. Record id 1
        // is overwritten when the store has any record, and a failure is only printed.
        try {
            rs = RecordStore.openRecordStore("ldz", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(health);
            dos.writeInt(coinCount);
            dos.writeInt(bombCount);
            dos.writeInt(powerLevel);
            dos.writeByte(stage);
            
            dos.writeInt(planeType);

            byte[] b = baos.toByteArray();
            if (rs.getNumRecords() > 0) {
                // 如果已经存在记录，则覆盖它
                rs.setRecord(1, b, 0, b.length);
            } else {
                // 如果不存在，则添加新记录
                rs.addRecord(b, 0, b.length);
            }
            baos.close();

            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }
    }
    /** 加载角色 */
    private void loadRole() {
        // Reads the record written by saveRole, field for field. With no record the fields keep
        // their values. On a failure such as a short record, the error is printed and the fields
        // read before it keep their new values.
        try {
            RecordStore rs = RecordStore.openRecordStore("ldz", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                // 读取保存的所有游戏变量
                health = dis.readInt();
                coinCount = dis.readInt();
                bombCount = dis.readInt();
                powerLevel = dis.readInt();
                stage = dis.readByte();
               
                planeType = dis.readInt();                
                
                dis.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }
    }

    private void resetGame() {
        stopMusic();
        playMusic();
        // Progress is cleared only on stage 1 without continued. Enemies are parked escortWidth
        // pixels below the screen.
        if (stage == 1 && !continued)
        {
            coinCount = 0;
            bombCount = 3;
            weaponType = 0;
            powerLevel = 1;
            escortCount = 0;
            
            for (int i = 0; i < escortAlive.length; i++) {
                escortAlive[i] = false;
                escortY[i] = (screenHeight + escortWidth);
        
                dropCounts[i] = 0;
                invulnerableTime = 0;
            }
        }

        // Health is full on every start, but a continued game replaces it with the saved value at
        // the end.
        health = maxLives;

        resetFlags();

        playerAlive = true;
        deathTimer = 0;
        invincibleTimer = 60;
        entryTimer = 20;
        cooldown = 20;
        playerX = (screenWidth >> 1);
        playerY = (screenHeight + 20);

        wavesBuilt = false;

        frameTick = 0;
        
        comboTimer = 0;

        // Two background layers give currentStage 4, and one gives 2.
        if (stageImages.length > 1) 
        {
            currentStage = 4;
        } 
        else 
        {
            currentStage = 2;
        }

        
        
        animMode = -1; // 下次更新时重置动画
        
        bossActive = false; // 重置对话状态
        stageClear = false;

        for (int i = 0; i < bombUsed.length; i++) {
            bombUsed[i] = false;
        }

        for (int i = 0; i < 100; i++)
        {
            shotActive[i] = false;
        }

        for (int i = 0; i < 20; i++) 
        {
            enemyActive[i] = false;

            // 99 marks the slot's explosion as finished, which spawnPattern needs before it reuses
            // the slot.
            enemyBlastFrame[i] = 99;
            enemyFireTimer[i] = 99;
        }

        for (int i = 0; i < 100; i++) {
            bulletActive[i] = false;
        }

        for (int i = 0; i < 10; i++) {
            itemActive[i] = false;
        }
       
        // Loaded last, so the saved health, coins, bombs, power, stage and plane override the
        // resets above.
        if (continued) loadRole(); // 读取存档
    }

    /** 在屏幕底部绘制软键栏 */
    private void drawBottomBar(Graphics graphics, String left, String right) {
        // Shows the soft-key bar, clipped to the side whose label is set: an empty left label
        // keeps the part from x 168, and an empty right one the part up to x 72. The labels
        // themselves are not drawn; the bar picture is the same for every pair.
        if (left.equals("")) {
            graphics.setClip(168, screenHeight - menuImages[5].getHeight(), screenWidth, screenHeight - menuImages[5].getHeight());
            graphics.drawImage(menuImages[5], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        } else if (right.equals("")) {
            graphics.setClip(0, screenHeight - menuImages[5].getHeight(), 72, screenHeight - menuImages[5].getHeight());
            graphics.drawImage(menuImages[5], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        } 
        else 
        {
            graphics.setClip(0, screenHeight - menuImages[5].getHeight(), screenWidth, screenHeight - menuImages[5].getHeight());
            graphics.drawImage(menuImages[5], 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        }

        // 剪切整个屏幕
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 绘制格子图案。 */
    private void drawTiledBar(Graphics graphics, int x, int y, int width, int height, boolean withTitle) {
        if (withTitle) {
            graphics.drawImage(titleImages2[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        graphics.setClip(x, y, width, height);

        // Tiles are placed 60 wide and 10 high. Counts are rounded up by one so the edge is
        // covered, and the clip trims the overflow. Example: width = 130 draws 3 columns (180 pixels)
        // cut at 130.
        for (int row = 0; row < height / 10 + 1; row++) {
            for (int column = 0; column < width / 60 + 1; column++) {
                graphics.drawImage(gauzeImage, x + column * 60, y + row * 10, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawRanking(Graphics g) {
        // The frame is one picture drawn three times through clips: the top from y 16, the bottom
        // ending 18 pixels above the bottom edge, and a middle band from y 115 to 203.
        g.setColor(0); // 设置颜色为黑色
        g.fillRect(0, 0, screenWidth, screenHeight); // 填充背景为黑色

        // 顶部背景
        g.setClip(0, 16, screenWidth, 115);
        g.drawImage(tuiImages[0], 0, 16, 0x0);
        
        // 底部背景
        int reverseY = screenHeight - 18 - 99;
        g.setClip(0, reverseY, screenWidth, screenHeight);
        g.drawImage(tuiImages[0], 0, screenHeight - 18, Graphics.LEFT | Graphics.BOTTOM);
        
       
        // 中部背景
        g.setClip(0, 115, screenWidth, 88);
        g.drawImage(tuiImages[0], (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
        
        
        g.setColor(0xFFFFFF); // 设置颜色为白色
        // 恢复全屏剪切
        g.setClip(0, 0, screenWidth, screenHeight);
        
        
        drawOutlinedText(g, "排行榜", screenWidth >> 1, 30, 0xFFFFFF, 0x0, Graphics.TOP | Graphics.HCENTER);

        // Rows are 20 pixels apart from y 98: the rank in the 13-pixel digits at x 20, and the
        // score in the 9-pixel digits right of centre.
        for (int i = 0; i < highScores.length; i++) {
            drawBitmapText(g, 0x1,new StringBuffer(String.valueOf(i+1)).toString(), 20, 98+i*20);
            drawBitmapText(g, 0x0,new StringBuffer(String.valueOf(highScores[i])).toString(), (screenWidth>>1)+10, 98+i*20);
        }

        drawBottomBar(g, "", "返回");
    }

	/**
	 * Same frame as the ranking, then the wrapped help page from y 90, one line height apart.
	 */
	private void drawHelpScreen(Graphics g) { // 帮助界面
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 16, screenWidth, 115);
		g.drawImage(this.tuiImages[0], 0, 16, 0); // 上框 0 16
		g.setClip(0, screenHeight - 18 - 99, screenWidth, screenHeight);
		g.drawImage(this.tuiImages[0], 0, screenHeight - 18, Graphics.BOTTOM | Graphics.LEFT); // 下框
		g.setClip(0, 115, screenWidth, 88);
		g.drawImage(this.tuiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER); // 中间
		g.setClip(0, 0, screenWidth, screenHeight);
		drawOutlinedText(g, "帮助", screenWidth >> 1, 30, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
		g.setFont(this.font);
		for (int i = 0; i < this.wrappedText.length; i++) {
			drawOutlinedText(g, this.wrappedText[i], 10, (i * this.lineHeight) + 90, 16777215, 0, 0);
		}
		drawBottomBar(g, "", "返回");
	}

	private void drawAboutScreen(Graphics g) { // 关于界面
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setClip(0, 16, screenWidth, 115);
		g.drawImage(this.tuiImages[0], 0, 16, 0); // 上框 0 16
		g.setClip(0, screenHeight - 18 - 99, screenWidth, screenHeight);
		g.drawImage(this.tuiImages[0], 0, screenHeight - 18, Graphics.BOTTOM | Graphics.LEFT); // 下框
		g.setClip(0, 115, screenWidth, 88);
		g.drawImage(this.tuiImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER); // 中间
		g.setClip(0, 0, screenWidth, screenHeight);
		drawOutlinedText(g, "关于", screenWidth >> 1, 30, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
		g.setFont(this.font);
		for (int i = 0; i < this.wrappedText.length; i++) {
			drawOutlinedText(g, this.wrappedText[i], 10, (i * this.lineHeight) + 90, 16777215, 0, 0);
		}
		drawBottomBar(g, "", "返回");
	}

	/**
	 * State 5, after a stage below 4 is cleared: a tiled backdrop with the prompt; any key goes on
	 * to the next chapter.
	 */
	private void drawPressAnyKey(Graphics g) { // 按任意键
		drawTiledBar(g, 0, 0, screenWidth, screenHeight, true); // 背景
		drawOutlinedString("按任意键继续", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER, g);
	}

	/**
	 * State 6, after the ending. The second picture blinks, shown on 5 frames of every 10.
	 */
	private void drawConfirmMenu(Graphics g) { // 显示确定菜单
		g.drawImage(this.titleImages2[0], 0, 0, 0);// 背景
		g.drawImage(this.cursorImages[0], screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		if (this.frameTick % 10 < 5) {
			g.drawImage(this.cursorImages[1], screenWidth >> 1, (screenHeight >> 1) + 5, Graphics.TOP | Graphics.HCENTER);
		}
		drawBottomBar(g, "确定", "返回");

	}

	private void drawScrollingBackground(Graphics g) // 滚动背景
	{
		// The shake follows bossHealth: 0 outside 1 to 9, -2 on even values and 4 on odd ones.
		if (this.bossHealth <= 0 || this.bossHealth >= 10) {
			this.shakeOffset = 0;
		} else if (this.bossHealth % 2 == 0) {
			this.shakeOffset = -2;
		} else {
			this.shakeOffset = 4;
		}
		// Stages 3 and 4 scroll the back layer at half speed and the front layer at full speed.
		// Each layer is drawn at y = t mod (h + 1) and again h higher: with h 320 and t 400 the
		// copies sit at 79 and -241 and together cover the screen.
		if (this.stage == 4 || this.stage == 3) {
			int backy = this.comboTimer / 2;
			g.drawImage(this.stageImages[0], 0 + this.shakeOffset, backy % (this.animDelays[0] + 1), Graphics.TOP | Graphics.LEFT);
			g.drawImage(this.stageImages[0], 0 + this.shakeOffset, (backy % (this.animDelays[0] + 1)) - this.animDelays[0],
					Graphics.TOP | Graphics.LEFT);
			if (this.stageImages.length > 1) {
				int fronty = this.comboTimer;
				g.drawImage(this.stageImages[1], 0 + this.shakeOffset, fronty % (this.animDelays[1] + 1), Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.stageImages[1], 0 + this.shakeOffset, (fronty % (this.animDelays[1] + 1)) - this.animDelays[1],
						Graphics.TOP | Graphics.LEFT);
				return;
			}
			return;
		}
		int backy2 = this.comboTimer;
		g.drawImage(this.stageImages[0], 0 + this.shakeOffset, backy2 % (this.animDelays[0] + 1), Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.stageImages[0], 0 + this.shakeOffset, (backy2 % (this.animDelays[0] + 1)) - this.animDelays[0], Graphics.TOP | Graphics.LEFT);
	
	}

	private void drawGameOverScreen(Graphics g) { // 游戏结束画面
		// Counts frames since health ran out in gameMode and shows the picture from frame 18, with
		// the second picture blinking on 5 frames of every 10.
		if (this.health <= 0) {
			for (int i = 0; i < this.animFrames.length; i++) {
				this.animFrames[i] = loadImageIfMissing(this.animFrames[i], new StringBuffer("/gameover_").append(i).append(".png").toString());
			}
			if (this.gameMode >= 18) {
				g.drawImage(this.animFrames[0], screenWidth >> 1, (screenHeight >> 1) - 12, Graphics.HCENTER | Graphics.VCENTER);
				if (this.gameMode % 10 < 5) {
					g.drawImage(this.animFrames[1], screenWidth >> 1, (screenHeight >> 1) + 42, Graphics.HCENTER | Graphics.VCENTER);
				}
				drawBottomBar(g, "确定", "返回");
			}
			this.gameMode++;
			return;
		}
	}

	private void updateStageClear() {
		if (this.stageClear) {
			if (this.stageClearTimer > 0) {
				this.stageClearTimer--;
			}
			// The rise speeds up as stageClearTimer falls: (70-stageClearTimer)/10 px per frame, so 2 px at
			// stageClearTimer 50. The sequence ends at zero or once the sprite is above the top edge.
			if (this.stageClearTimer < 70 && this.playerY + 10 > 0) {
				this.playerY -= (70 - this.stageClearTimer) / 10;
			}
			if (this.stageClearTimer <= 0 || this.playerY + 10 < 0) {
				// Below stage 4 the game moves to screen 5. Otherwise the score is saved
				// before stage data is reloaded and the first help page is wrapped for screen 13.
				if (this.stage < 4) {
					this.titleImages2[0] = loadImageIfMissing(this.titleImages2[0], "/title_0.png");
					changeScreen((byte) 5);
					return;
				}
				saveScore();
				loadStageData(false, 5);
				loadStep(2, false, 999);
				this.panelHidden = true;
				stopMusic();
				playMusic();
				loadStageData(true, this.stage + 1);
				this.textY = this.boxY + this.lineHeight;
				this.wrappedText = wrapText(this.helpPages[this.blinkFrame], 100);
				changeScreen((byte) 13);
			}
		}
	}

	private void drawGameScene(Graphics g) {

		// The charge images are requested every frame but read from file only once.
		for (int i2 = 0; i2 < this.bannerFrames.length; i2++) {
			this.bannerFrames[i2] = loadImageIfMissing(this.bannerFrames[i2], new StringBuffer("/xuli").append(i2).append(".png").toString());
		}

		if (this.barVisible) {
			try {
				this.bannerImage = Image.createImage("/tiao.png");
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			g.drawImage(this.bannerImage, (screenWidth / 2) - 2, (screenHeight / 2) + 119, Graphics.HCENTER | Graphics.VCENTER);
			// The clamp runs after charge has passed 51, and the increment below follows it. The
			// red bar tops out at 1 + 3*51 = 154 px, and the full frames 10 and 11 alternate on
			// odd and even level.
			if (this.charge > 51) {
				if (this.level % 2 == 0) {
					g.drawImage(this.bannerFrames[10], (screenWidth / 2) - 2, (screenHeight / 2) + 119, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(this.bannerFrames[11], (screenWidth / 2) - 2, (screenHeight / 2) + 119, Graphics.HCENTER | Graphics.VCENTER);
				}
				this.charge = 51;
			}
			g.setColor(16711680);
			g.fillRect((screenWidth / 2) - 79, screenHeight - 43, 1 + (3 * this.charge), 3);
			if (this.planeType == 0) {
				if (this.level % 2 == 0) {
					g.drawImage(this.bannerFrames[6], this.playerX + 1, this.playerY - 23, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(this.bannerFrames[7], this.playerX + 1, this.playerY - 23, Graphics.HCENTER | Graphics.VCENTER);
				}
			} else if (this.level % 2 == 0) {
				g.drawImage(this.bannerFrames[8], this.playerX, this.playerY - 36, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(this.bannerFrames[9], this.playerX, this.playerY - 36, Graphics.HCENTER | Graphics.VCENTER);
			}
			this.charge++;
			this.level++;
			System.out.println(new StringBuffer("juxing").append(this.charge).toString());
		}

		if (this.playerAlive) {
			// Escorts are drawn before the plane, so the plane covers them. When an escort's
			// explosion finishes, the shared frame resets and the loop stops for this frame.
			for (int i = 0; i < this.escortAlive.length; i++) {
				if (this.escortAlive[i]) {

					g.drawImage(this.bulletImage, this.escortX[i], this.escortY[i], Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.escortKilled[i]) {
					if (this.escortDeathFrame >= 6) {
						this.escortKilled[i] = false;
						this.escortDeathFrame = 0;
						break;
					}
					this.escortDeathFrame++;
					drawFrameSprite(g, 6, this.escortX[i], this.escortY[i]);
				}//小敌人 死亡动画
			}
			// While invincibleTimer is positive the hero is drawn on one frame in three, which
			// makes it flicker.
			if (this.invincibleTimer > 0 && this.invincibleTimer % 3 == 0) {
				if (this.leftPressed) {
					g.drawImage(this.playerImages[0], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.rightPressed) {
					g.drawImage(this.playerImages[2], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(this.playerImages[1], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
				}
			} else if (this.invincibleTimer <= 0) {
				if (this.leftPressed) {
					g.drawImage(this.playerImages[0], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.rightPressed) {
					g.drawImage(this.playerImages[2], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(this.playerImages[1], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}

			if (this.playerHitFlash) {
				// 15 ticks over hitImages indices 0 to 4, three ticks per image.
				if (this.animStep < 15) {
					g.drawImage(this.hitImages[this.animStep / 3], this.playerHitX, this.playerHitY, Graphics.HCENTER | Graphics.VCENTER);
					this.animStep++;
				} else {
					this.playerHitFlash = false;
					this.animStep = 0;
				}
			}

			// Release animation: bannerFrames 0 to 3 for two frames each above the plane, then
			// frame 4 rising 20 pixels per frame. At clearTimer 11 it ends with a flash, the chain
			// bomb through up to 20 type-3 shots, and 1500 damage to the boss.
			if (this.fireReleased) {
				if (this.clearTimer < 2) {
					g.drawImage(this.bannerFrames[0], this.playerX, this.playerY - 40, Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.clearTimer < 4) {
					g.drawImage(this.bannerFrames[1], this.playerX, this.playerY - 40, Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.clearTimer < 6) {
					g.drawImage(this.bannerFrames[2], this.playerX, this.playerY - 40, Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.clearTimer < 8) {
					g.drawImage(this.bannerFrames[3], this.playerX, this.playerY - 40, Graphics.HCENTER | Graphics.VCENTER);
				} else if (this.clearTimer < 15) {
					g.drawImage(this.bannerFrames[4], this.playerX, this.playerY - (this.clearTimer * 20), Graphics.HCENTER | Graphics.VCENTER);
				}

				if (this.clearTimer > 10) {
					this.fireReleased = false;
					drawStageBackdrop(g);
					for (int i3 = 0; i3 < 20; i3++) {
						this.invincibleTimer = 50;
						this.bossHealth = 0;
						this.bombUsed[0] = true;
						this.escortCount = 0;
						addShot(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
					}
					this.boss.hp -= 1500;
					this.clearTimer = 0;
				}
				this.clearTimer++;
			}
		} else if (this.deathTimer < 40) {
			g.drawImage(this.playerImages[1], this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
			if (this.deathTimer < 6) {
				drawFrameSprite(g, this.deathTimer, this.playerX, this.playerY);
				this.playerY -= 2;
				this.playerX++;
			} else {
				this.playerY += this.deathTimer - 1;
			}
			this.deathTimer++;
		} else if (this.health > 0) {
			resetPlayerState();
		}



	}

	private void updateHeroMovement() {
		int i;
		// Planes 0 and 1 have no flying escorts. Any escort made live this frame, by the 0 key
		// through launchEscorts, is turned at once into a chain bomb, using the bomb that
		// launchEscorts took.
		if (this.planeType == 0 || this.planeType == 1) {
			for (i = 0; i < this.escortTimers.length; i++) {
				if (this.escortAlive[i]) {
					this.escortAlive[i] = false;
					this.invincibleTimer = 50;
					this.bossHealth = 0;
					this.escortKilled[i] = true;
					this.bombUsed[0] = true;
					this.escortCount = 0;
					addShot(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
				}
			}
		} else if (this.planeType == 2 || this.planeType == 3) {
			// Planes 2 and 3. At escortCount 1 each escort rises 6 pixels per frame while its
			// timer runs. At 2 they fly up 10 pixels per frame and inward by 1 until above
			// mid-screen, then each explodes into a chain bomb.
			for (i = 0; i < this.escortTimers.length; i++) {
				if (this.escortAlive[i]) {
					if (this.escortCount == 1) {
						if (this.escortTimers[i] > 0) {
							this.escortY[i] -= 6;
						}
					} else if (this.escortY[i] > (screenHeight - this.escortHeight) >> 1) {
						this.escortY[i] -= 10;
						if (i > 1) {
							this.escortX[i]--;
						} else {
							this.escortX[i]++;
						}
					} else {
						this.escortAlive[i] = false;
						this.invincibleTimer = 50;
						this.bossHealth = 0;
						this.escortKilled[i] = true;
						this.bombUsed[0] = true;
						this.escortCount = 0;
						addShot(3, 0, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 0, 0);
					}
				}
			}
		}

		if (this.leftPressed) {
			// The four wave members move as one group. Only index 0 is tested against the left
			// bound and index 3 against the right bound, so escortX needs at least four
			// entries.
			if (this.escortX[0] <= this.escortWidth >> 1) {
				this.escortX[0] = this.escortWidth >> 1;
			} else {
				this.escortX[0] -= this.escortSpeed;
				this.escortX[1] -= this.escortSpeed;
				this.escortX[2] -= this.escortSpeed;
				this.escortX[3] -= this.escortSpeed;
			}
		}

		if (this.rightPressed) {
			if (this.escortX[3] >= screenWidth - (this.escortWidth >> 1)) {
				this.escortX[3] = screenWidth - (this.escortWidth >> 1);
			} else {
				this.escortX[0] += this.escortSpeed;
				this.escortX[1] += this.escortSpeed;
				this.escortX[2] += this.escortSpeed;
				this.escortX[3] += this.escortSpeed;
			}
		}

		// The fly-in comes first; the plane is steered only after it, with x kept in 19 to
		// screenWidth - 19 and y in 35 to screenHeight - 18.
		if (this.entryTimer > 0) {
			this.playerY -= 4;
		} else if (this.playerAlive && this.entryTimer <= 0) {
			if (this.upPressed) {
				if (this.playerY <= 35) {
					this.playerY = 35;
				} else {
					this.playerY -= this.heroSpeed;
				}
			}//più

			if (this.downPressed) {
				if (this.playerY >= screenHeight - 18) {
					this.playerY = screenHeight - 18;
				} else {
					this.playerY += this.heroSpeed;
				}
			}//giù

			if (this.leftPressed) {
				if (this.playerX <= 19) {
					this.playerX = 19;
				} else {
					this.playerX -= this.heroSpeed;
				}
			}//sinistra

			if (this.rightPressed) {
				if (this.playerX >= screenWidth - 19) {
					this.playerX = screenWidth - 19;
				} else {
					this.playerX += this.heroSpeed;
				}
			}//destra
		}
	}


	/**
	 * Draws digits from a strip image through a one-cell clip. For a character c the strip is
	 * shifted left by (c - 48) cells, so '7' with the 9-pixel strip puts the strip at x - 63 and
	 * only its eighth cell shows.
	 */
	private void drawBitmapText(Graphics g, int index, String text, int x, int y) {
		int asci = 0;
		int begx = 0;
		for (int i = 0; i < text.length(); i++) {
			asci = text.charAt(i) - 32;
			begx = (i * (this.animCount + this.animSpeed)) + x;
			if (index == 0) {
				this.animCount = 9;
				g.setClip(begx, y, this.animCount, this.numberImages[0].getHeight());
				g.drawImage(this.numberImages[0], begx - ((asci - 16) * this.animCount), y, Graphics.TOP | Graphics.LEFT);
			}
			if (index == 1) {
				this.animCount = 13;
				g.setClip(begx, y, this.animCount, this.numberImages[1].getHeight());
				g.drawImage(this.numberImages[1], begx - ((asci - 16) * this.animCount), y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}// 数字

	private void drawStatusBar(Graphics g) {
		g.drawImage(this.uiImage, 0, 0, 0);
		g.setColor(6750464);
		// Fills 25 pixels for each point that health is below maxLives, ending at x 80. Health 1
		// of 3 fills x 30 to 80, and full health fills nothing.
		g.fillRect(80 + ((this.health - this.maxLives) * 25), 3, -((this.health - this.maxLives) * 25), 7);//血条
		drawBitmapText(g, 0, new StringBuffer(String.valueOf(this.coinCount)).toString(), 100, 3); //币
		drawBitmapText(g, 1, new StringBuffer(String.valueOf(this.bombCount)).toString(), 216, 8); //炸弹


	}

	/**
	 * A 21-frame cycle of seven pictures, three frames each, taken from both explosion arrays.
	 * Escort explosions always pass frame 6, which shows backSprites[1], and the death fall passes
	 * 0 to 5.
	 */
	private static void drawFrameSprite(Graphics g, int frame, int x, int y) {
		if (frame % 21 < 3) {
			g.drawImage(enemyBlastImages[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (frame % 21 < 6) {
			g.drawImage(backSprites[0], x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (frame % 21 < 9) {
			g.drawImage(backSprites[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (frame % 21 < 12) {
			g.drawImage(enemyBlastImages[1], x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (frame % 21 < 15) {
			g.drawImage(enemyBlastImages[2], x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (frame % 21 < 18) {
			g.drawImage(enemyBlastImages[3], x, y, Graphics.HCENTER | Graphics.VCENTER);
		} else if (frame % 21 < 21) {
			g.drawImage(enemyBlastImages[4], x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Plays 18 frames over the six explosion pictures, three frames each. Any other frame draws
	 * nothing, which is how idle slots marked 99 stay hidden.
	 */
	private static void drawFrontSprite(Graphics g, int frame, int x, int y) {
		if (frame >= 0 && frame < 18) {
			g.drawImage(enemyBlastImages[frame / 3], x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private static void drawBackSprite(Graphics g, int frame, int x, int y) {
		if (frame >= 0 && frame < 18) {
			g.drawImage(backSprites[frame / 3], x, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private void collectItem(int kind) { //记录主角行为数据
		if (kind < 3) {
			// The same kind repeated raises powerLevel up to 5, and after that each repeat adds
			// 1000 coins. A different kind changes weaponType but leaves powerLevel as it is.
			if (this.weaponType == kind) {
				if (this.powerLevel >= 5) {
					this.coinCount += 1000;
				} else {
					this.powerLevel++;
				}
			} else {
				this.weaponType = kind;
			}
		}

		// Kind 3 is a bomb and leaves the weapon alone.
		if (kind == 3) {
			this.bombCount++;
		}
	}

	/**
	 * Fills the screen with a tint chosen by weaponType; any other value keeps the colour already
	 * set. It ends with white selected for later drawing.
	 */
	private void drawStageBackdrop(Graphics g) {
		switch (this.weaponType) {
			case 0:
				g.setColor(205, 243, 250);
				break;
			case 1:
				g.setColor(207, 255, 172);
				break;
			case 2:
				g.setColor(252, 241, 143);
				break;
		}
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
	}

	private void launchEscorts() {
		// Refused while a sweep or column shot is on, with no bombs, or with the plane down. A
		// refused press has still counted escortCount up in handleKey.
		if (this.bombCount > 0 && this.playerAlive && !this.bombUsed[1] && !this.bombUsed[2]) {
			// Only weaponType 0 with escortCount 1 spawns anything. Four members start below the
			// screen. With escortWidth 30 their x values are 30, 60, 150 and 180.
			switch (this.weaponType) {
				case 0:
					if (this.escortCount == 1) {
						for (int i = 0; i < this.escortAlive.length; i++) {
							this.escortAlive[i] = true;
							this.escortY[i] = (screenHeight + this.escortWidth);
						}
						this.escortTimers[0] = this.escortHeight - 5;
						this.escortTimers[1] = this.escortHeight;
						this.escortTimers[2] = this.escortHeight;
						this.escortTimers[3] = this.escortHeight - 5;
						this.escortX[0] = this.escortWidth;
						this.escortX[1] = this.escortWidth << 1;
						this.escortX[2] = this.escortWidth + (screenWidth / 2);
						this.escortX[3] = (this.escortWidth << 1) + (screenWidth / 2);
						this.bombCount--;
						return;
					}
					return;
			}
		}
	}

	private void hitPlayer() { // 记时
		// A hit with health above 1 costs hitDamage and gives 60 frames of cooldown. The hit at 1
		// or below ends play and clears the wave.
		if (this.invincibleTimer <= 0) {
			if (this.health > 1) {
				this.health -= this.hitDamage;
				if (this.powerLevel > 1) {
					this.powerLevel--;
				}
				this.invincibleTimer = 60;
				this.playerHitFlash = true;
				return;
			}
			this.health--;
			this.playerAlive = false;
			for (int i = 0; i < this.escortAlive.length; i++) {
				this.escortAlive[i] = false;
			}
		}
	}

	/**
	 * Takes the position in pixels and stores it in tenths. dx and dy are already tenths per
	 * frame, so dy -180 moves a shot 18 pixels up each frame. The first free slot is used; with
	 * all 100 in use, or the plane down, the shot is dropped.
	 */
	private void addShot(int type, int dx, int dy, int x, int y, int halfWidth, int halfHeight, int sprite, int transform)
	{
		if (this.playerAlive) {
			int i = 0;
			while (true) {
				if (i < 100) {
					if (!this.shotActive[i]) {
						break;
					}
					i++;
				} else {
					return;
				}
			}
			this.shotActive[i] = true;
			this.shotType[i] = type;
			this.shotDx[i] = dx;
			this.shotDy[i] = dy;
			this.shotX[i] = x * 10;
			this.shotY[i] = y * 10;
			this.shotHalfWidth[i] = halfWidth;
			this.shotHalfHeight[i] = halfHeight;
			this.shotSprite[i] = sprite;
			this.shotTransform[i] = transform;
		}
	}

    /**
     * Called when cooldown drops below 0. Every volley that fires sets cooldown to 3; a call that
     * fires nothing leaves it negative, so the method is called again on the next frame.
     */
    private void fireShots() {

        switch (weaponType) {
        // weaponType 0 fires a volley. weaponType 1 restores one life and returns to 0.
        case 0:
            for (int q = 0; q < escortAlive.length; q++) {
                if (escortAlive[q] && escortTimers[q] <= 0) {
                    // Each live enemy fires its pair only when escortCount is 1 and its
                    // escortTimers entry is 0 or less. The pair starts 10 pixels to either side
                    // and 20 above.
                    if (escortCount == 1) {
                        addShot(0, 0, -80, escortX[q] - 10, escortY[q] - 20, 7, 12, 0, 0);
                        addShot(0, 0, -80, escortX[q] + 10, escortY[q] - 20, 7, 12, 0, 0);
                        cooldown = 3;
                    }
                }
            }
            // planeType 0 and 2 fire the same patterns, and so do 1 and 3. powerLevel 1 to 5
            // picks the volley; other levels fire nothing but still return.
            if (planeType == 0) {
                switch (powerLevel) {
                case 1:
                    addShot(1, 0, -180, playerX, playerY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addShot(1, 0, -180, playerX, playerY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 3:
                    addShot(1, 0, -180, playerX - 15, playerY - 25, 8, 18, 1, 0);
                    addShot(1, 0, -180, playerX + 15, playerY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addShot(1, 0, -180, playerX - 25, playerY - 25, 17, 15, 2, 0);
                    addShot(1, 0, -180, playerX + 25, playerY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addShot(1, 0, -130, playerX, playerY - 25, 30, 15, 3, 0);
                    cooldown = 3;
                    break;
                }
                return;
            } else if (planeType == 1) {
                switch (powerLevel) {
                case 1:
                    // At level 1 the right shot starts 34 pixels higher, so the pair is staggered.
                    addShot(2, 0, -150, playerX - 9, playerY - 25, 9, 13, 1, 0);
                    addShot(2, 0, -150, playerX + 9, playerY - 25 - 34, 9, 13, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addShot(2, -30, -100, playerX - 15, playerY - 25, 9, 13, 2, 0);
                    addShot(2, 0, -180, playerX, playerY - 25, 9, 13, 4, 0);
                    addShot(2, 30, -100, playerX + 15, playerY - 25, 9, 13, 2, 2);
                    cooldown = 3;
                    break;
                case 3:
                    addShot(2, -25, -100, playerX - 15, playerY - 25, 9, 13, 2, 0);
                    addShot(2, 25, -100, playerX + 15, playerY - 25, 9, 13, 2, 2);
                    addShot(2, -55, -100, playerX - 35, playerY - 25, 9, 13, 3, 0);
                    addShot(2, 55, -100, playerX + 35, playerY - 25, 9, 13, 3, 2);
                    addShot(2, 0, -180, playerX, playerY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addShot(2, -45, -180, playerX - 15, playerY - 25, 9, 13, 5, 0);
                    addShot(2, 45, -180, playerX + 15, playerY - 25, 9, 13, 5, 2);
                    addShot(2, -55, -100, playerX - 35, playerY - 25, 9, 13, 3, 0);
                    addShot(2, 55, -100, playerX + 35, playerY - 25, 9, 13, 3, 2);
                    addShot(2, 0, -180, playerX, playerY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addShot(2, -20, -100, playerX - 30, playerY - 25, 9, 13, 2, 0);
                    addShot(2, 20, -100, playerX + 30, playerY - 25, 9, 13, 2, 2);
                    addShot(2, -70, -180, playerX - 50, playerY - 25, 9, 13, 5, 0);
                    addShot(2, 70, -180, playerX + 50, playerY - 25, 9, 13, 5, 2);
                    addShot(2, 0, -180, playerX - 15, playerY - 25, 9, 13, 4, 0);
                    addShot(2, 0, -180, playerX + 15, playerY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                }
                return;
            } else if (planeType == 2) {
                switch (powerLevel) {
                case 1:
                    addShot(1, 0, -180, playerX, playerY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addShot(1, 0, -180, playerX, playerY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 3:
                    addShot(1, 0, -180, playerX - 15, playerY - 25, 8, 18, 1, 0);
                    addShot(1, 0, -180, playerX + 15, playerY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addShot(1, 0, -180, playerX - 25, playerY - 25, 17, 15, 2, 0);
                    addShot(1, 0, -180, playerX + 25, playerY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addShot(1, 0, -130, playerX, playerY - 25, 30, 15, 3, 0);
                    cooldown = 3;
                    break;
                }
                return;
            } else if (planeType == 3) {
                switch (powerLevel) {
                case 1:
                    addShot(2, 0, -150, playerX - 9, playerY - 25, 9, 13, 1, 0);
                    addShot(2, 0, -150, playerX + 9, playerY - 25 - 34, 9, 13, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addShot(2, -30, -100, playerX - 15, playerY - 25, 9, 13, 2, 0);
                    addShot(2, 0, -180, playerX, playerY - 25, 9, 13, 4, 0);
                    addShot(2, 30, -100, playerX + 15, playerY - 25, 9, 13, 2, 2);
                    cooldown = 3;
                    break;
                case 3:
                    addShot(2, -25, -100, playerX - 15, playerY - 25, 9, 13, 2, 0);
                    addShot(2, 25, -100, playerX + 15, playerY - 25, 9, 13, 2, 2);
                    addShot(2, -55, -100, playerX - 35, playerY - 25, 9, 13, 3, 0);
                    addShot(2, 55, -100, playerX + 35, playerY - 25, 9, 13, 3, 2);
                    addShot(2, 0, -180, playerX, playerY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addShot(2, -45, -180, playerX - 15, playerY - 25, 9, 13, 5, 0);
                    addShot(2, 45, -180, playerX + 15, playerY - 25, 9, 13, 5, 2);
                    addShot(2, -55, -100, playerX - 35, playerY - 25, 9, 13, 3, 0);
                    addShot(2, 55, -100, playerX + 35, playerY - 25, 9, 13, 3, 2);
                    addShot(2, 0, -180, playerX, playerY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addShot(2, -20, -100, playerX - 30, playerY - 25, 9, 13, 2, 0);
                    addShot(2, 20, -100, playerX + 30, playerY - 25, 9, 13, 2, 2);
                    addShot(2, -70, -180, playerX - 50, playerY - 25, 9, 13, 5, 0);
                    addShot(2, 70, -180, playerX + 50, playerY - 25, 9, 13, 5, 2);
                    addShot(2, 0, -180, playerX - 15, playerY - 25, 9, 13, 4, 0);
                    addShot(2, 0, -180, playerX + 15, playerY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                }
                return;
            }
            break;
        case 1:
            // Heals one point up to maxLives, so health 2 of 3 becomes 3.
            if (health + 1 < maxLives) {
                health++;
            } else {
                health = maxLives;
            }
            weaponType = 0;
            break;
        }

    }

    /**
     * Types 10 to 12 gain 0.2 pixels per frame of upward speed every frame. Type 5 gains 1 to 4
     * tenths depending on its slot: slot 7 gains 2, and slots divisible by 5 gain 1.
     */
    private void moveShots() {
        for (int q = 99; q >= 0; q--) {
            if (shotActive[q]) {
                if(shotType[q] == 10 || shotType[q] == 11 || shotType[q] == 12) {
                    shotDy[q] -= 2;
                }
                if(shotType[q] == 5){
                    shotDy[q] -= q % 5 == 0 ? 1 : q % 5;
                }
                shotX[q] += shotDx[q];
                shotY[q] += shotDy[q];
            }
        }
    }

    private void checkCollisions(Graphics g2d) {
        // Column shots set bombUsed[2] again below in each frame they exist, so the flag is on
        // while one is active.
        bombUsed[2] = false;
        for (int q = 0; q < 100; q++) {
            if (shotActive[q]) {
                switch (shotType[q]) {
                case 0:
                case 1:
                case 2:
                case 10:
                case 11:
                case 12:
                    // A shot is removed once it is more than 10 pixels above the top or past
                    // either side; nothing removes it at the bottom.
                    if (shotY[q] / 10 < -10 || shotX[q] / 10 < 0 || shotX[q] / 10 > screenWidth) {
                        shotActive[q] = false;
                        break;
                    }
                    // While barVisible, these shots neither hit slots nor the boss, and
                    // drawSprites skips drawing types 0 to 2.
                    if(barVisible) {
                        break;
                    }
                    for (int w = 0; w < 20; w++) {
                        // Boxes overlap when the centre distance is within half the slot size plus
                        // the shot's half extents in shotHalfWidth and shotHalfHeight. The loop goes on after
                        // a hit, so one shot can strike several overlapping slots in one frame.
                        if (enemyActive[w] && Math.abs(shotX[q] / 10 - enemyX[w]) <= (enemyW[w] >> 1) +
                            shotHalfWidth[q]
                            && Math.abs(shotY[q] / 10 - enemyY[w]) <= (enemyH[w] >> 1) +
                            shotHalfHeight[q]) {
                            // The spark is picked by frameTick % 10: 0 to 2 image 0, 3 and 4 image
                            // 1, 5 and 6 image 2, 7 and 8 image 3, and 9 image 4.
                            if (frameTick % 10 > 8) {
                                g2d.drawImage(hitImages[4], enemyX[w], enemyY[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else if (frameTick % 10 > 6) {
                                g2d.drawImage(hitImages[3], enemyX[w], enemyY[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else if (frameTick % 10 > 4) {
                                g2d.drawImage(hitImages[2], enemyX[w], enemyY[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else if (frameTick % 10 > 2) {
                                g2d.drawImage(hitImages[1], enemyX[w], enemyY[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                g2d.drawImage(hitImages[0], enemyX[w], enemyY[w], Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            // An enemy at 0 or less is destroyed on this contact; otherwise it
                            // loses health and can only be destroyed by a later contact. Kind 40
                            // with 10 points, hit by a level 1 shot dealing 10, reaches 0 and
                            // falls to the next shot.
                            if (enemyHp[w] <= 0) {
                                destroyEnemy(w);
                            } else {
                                enemyHitFlash[w] = true;
                                if (shotType[q] == 0) {
                                    enemyHp[w] -= 2;
                                } else if (planeType == 1) {
                                    enemyHp[w] -= 10;
                                } else {
                                    // Damage is 5 + 5 * powerLevel, from 10 at level 1 to 30 at
                                    // level 5. A level outside 1 to 5 deals nothing. Type 0 always
                                    // deals 2, and planeType 1 fixes the damage at 10.
                                    switch (powerLevel) {
                                    case 1:
                                        enemyHp[w] -= 10;
                                        break;
                                    case 2:
                                        enemyHp[w] -= 15;
                                        break;
                                    case 3:
                                        enemyHp[w] -= 20;
                                        break;
                                    case 4:
                                        enemyHp[w] -= 25;
                                        break;
                                    case 5:
                                        enemyHp[w] -= 30;
                                        break;
                                    }
                                }
                            }
                            // type 1 shots pierce and stay alive after a hit
                            if (shotType[q] != 1) {
                                shotActive[q] = false;
                            }
                        }
                    }
                    // This test runs even if the shot was spent on a slot above. boss.type must
                    // be at least 1 and within bossPatterns, whose rows give the boss's half
                    // width and half height.
                    if (boss.active && Math.abs(shotX[q] / 10 - boss.x) <= bossPatterns[boss.type - 1][0] + shotHalfWidth[q] && Math.abs(shotY[q] / 10 - boss.y) <= bossPatterns[boss.type - 1][1] + shotHalfHeight[q]) {
                        effectOn[q] = true;
                        hitX[q] = shotX[q] / 10;
                        hitY[q] = shotY[q] / 10;
                        if (shotType[q] == 0) {
                            Actor.takeDamage(boss, 2);
                        } else if (planeType == 1) {
                            Actor.takeDamage(boss, 10);
                        } else {
                            switch (powerLevel) {
                            case 1:
                                Actor.takeDamage(boss, 10);
                                break;
                            case 2:
                                Actor.takeDamage(boss, 15);
                                break;
                            case 3:
                                Actor.takeDamage(boss, 20);
                                break;
                            case 4:
                                Actor.takeDamage(boss, 25);
                                break;
                            case 5:
                                Actor.takeDamage(boss, 30);
                                break;
                            }
                        }
                        shotActive[q] = false;
                        break;
                    }
                    break;
                case 3:
                case 4:
                    // Bomb shots live only while their flag is on: type 3 uses bombUsed[0] and
                    // type 4 uses bombUsed[1]. Every frame, each live one takes 50 from every
                    // active enemy.
                    if (!bombUsed[shotType[q] - 3]) {
                        shotActive[q] = false;
                        break;
                    }
                    for (int w = 0; w < 20; w++) {
                        if (enemyActive[w]) {
                            if (enemyHp[w] <= 0) {
                                destroyEnemy(w);
                            } else {
                                enemyHitFlash[w] = true;
                                enemyHp[w] -= 50;
                            }
                        }
                    }
                    // The range is half the screen each way plus the boss's size, so a shot near
                    // the centre covers the whole screen. 50 is added every frame it stays active.
                    if (boss.active && Math.abs(shotX[q] / 10 - boss.x) <= bossPatterns[boss.type - 1][0]
                            + (screenWidth >> 1)
                            && Math.abs(shotY[q] / 10 - boss.y) <= bossPatterns[boss.type - 1][1] + (screenHeight >> 1)) {
                        Actor.takeDamage(boss, 50);
                    }
                    break;
                case 5:
                    // Column shot: half width 8 and half height 66, dealing 6 damage per frame to
                    // enemies and 18 to the boss. It is removed once it is 66 pixels above the
                    // top.
                    bombUsed[2] = true;
                    if (shotY[q] / 10 + 66 < 0) {
                        shotActive[q] = false;
                        break;
                    }
                    for (int w = 0; w < 20; w++) {
                        if (enemyActive[w] && Math.abs(shotX[q] / 10 - enemyX[w]) <= (enemyW[w] >> 1)
                                + 8
                                && Math.abs(shotY[q] / 10 - enemyY[w]) <= (enemyH[w] >> 1) + 66) {
                            if (enemyHp[w] <= 0) {
                                destroyEnemy(w);
                            } else {
                                enemyHitFlash[w] = true;
                                enemyHp[w] -= 6;
                            }
                        }
                    }
                    if (boss.active && Math.abs(shotX[q] / 10 - boss.x) <= bossPatterns[boss.type - 1][0] + 8
                            && Math.abs(shotY[q] / 10 - boss.y) <= bossPatterns[boss.type - 1][1] + 66) {
                        Actor.takeDamage(boss, 18);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Collisions are resolved first, so shots removed by a hit this frame are not drawn.
     */
    private void drawSprites(Graphics g2d) {
        checkCollisions(g2d);
        for (int q = 0; q < 100; q++) {
            if (shotActive[q]) {
                int width2;
                int height2;
                switch (shotType[q]) {
                case 0:
                case 1:
                case 2:
                    width2 = shotImages[shotSprite[q]][0].getWidth();
                    height2 = shotImages[shotSprite[q]][0].getHeight();
                    if(barVisible) {
                        break;
                    }
                    if (planeType == 0) {
                        // With planeType 0, sprite set 3 is drawn three times 20 pixels apart
                        // and the others twice at plus and minus 10. The collision box is still
                        // the single one at shotX.
                        if(shotSprite[q] == 3){
                            // frameTick % 4 / 2 alternates frames 0 and 1 every two ticks. Anchor
                            // 3 is HCENTER | VCENTER, and shotTransform supplies the drawRegion
                            // transform.
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10 - 20, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10 + 20, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                        }else{
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10 - 10, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10 + 10, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (planeType == 1) {
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (planeType == 2) {
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (planeType == 3) {
                            g2d.drawRegion(shotImages[shotSprite[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                shotTransform[q], shotX[q] / 10, shotY[q] / 10, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                case 3:
                    // Chain bomb: eight explosions at chainPositions. Each advances a frame every
                    // second tick and starts the next one when it reaches frame 2, so each lasts 8
                    // ticks and a new one starts every 4.
                    for (int w = 0; w < finished.length; w++) {
                        if (!finished[w]) {
                            if (planeType == 2 || planeType == 3) {
                                // chainPositions holds x, y pairs: entry w uses chainPositions[2w] and
                                // chainPositions[2w + 1].
                                g2d.drawImage(altFrames[frameIndices[w]], chainPositions[w << 1], chainPositions[(w << 1) +
                                    1],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                g2d.drawImage(bombImages2[frameIndices[w]], chainPositions[w << 1], chainPositions[(w << 1) +
                                    1],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            }
                            // every second frame advance the animation; halfway through, start the next one
                            if ((frameTick & 1) == 0) {
                                frameIndices[w]++;
                                if (frameIndices[w] > 3) {
                                    finished[w] = true;
                                } else if (frameIndices[w] == 2) {
                                    finishedCount++;
                                    if (finishedCount < frameIndices.length) {
                                        finished[finishedCount] = false;
                                        frameIndices[finishedCount] = 0;
                                    }
                                }
                            }
                        }
                    }
                    // When all eight have played, bossHealth jumps to 70, which makes updatePlayer
                    // end bomb 0 on the next frame.
                    if (finishedCount > finished.length - 1 && finished[finished.length - 1]) {
                        bossHealth = 70;
                    }
                    break;
                case 4:
                    g2d.setClip(0, 0, screenWidth, screenHeight);
                    // The sweep picture alternates every 2 ticks between half a screen to the
                    // right and half a screen to the left of the shot.
                    if (frameTick % 4 < 2) {
                        g2d.drawImage(sa2Image[0], shotX[q] / 10 + screenWidth / 2, shotY[q] / 10,
                            Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g2d.drawImage(sa2Image[0], shotX[q] / 10 - screenWidth / 2, shotY[q] / 10,
                            Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds coins and gives one health point per threshold passed, checking only the next threshold
     * on each call. From 4900, a reward of 200 reaches 5100, passes 5000, raises scoreLevel to 1
     * and adds 1 health. Dropping below 5000, as store spending can do, resets the level so the
     * thresholds count again.
     */
    private void addProgress(int par1) {
        coinCount += par1;
        if (coinCount < scoreThresholds[0] && scoreLevel != 0) {
            scoreLevel = 0;
        }
        if (scoreLevel < scoreThresholds.length) {
            if (coinCount >= scoreThresholds[scoreLevel]) {
                scoreLevel++;
                health++;
            }
        }
    }

    // draws the text with a one-pixel border around it
    private static void drawOutlinedText(Graphics g2d, String text, int x, int y, int fillColor, int borderColor,
                                         int anchorFlags) {
        g2d.setColor(borderColor);
        for (byte i = -1; i <= 1; i++) {
            for (byte j = -1; j <= 1; j++) {
                g2d.drawString(text, x + i, y + j, anchorFlags);
            }
        }
        g2d.setColor(fillColor);
        g2d.drawString(text, x, y, anchorFlags);
    }

    private void spawnEnemies() {
        // The first call only builds the table for stage and resets sequenceIndex; spawning
        // starts on the next call. stage must then be 1 to 4, or waveTable keeps whatever it
        // held.
        if (!wavesBuilt) {
            switch (stage) {
            case 1:
                waveTable = new int[]{
                    42, 40, 42, 41, 46, 41, 42, 42,
                    48, 40, 42, 41, 42, 47, 42, 41,
                    42, 42, 40, 42, 41, 46, 43, 41,
                    42, 42, 41, 43, 42, 47, 43, 41,
                    42, 41, 42, 41, 42, 42, 43, 41,
                    42, 41, 43, 42, 47, 42, 46, 40,
                    42, 40, 42, 43, 42, 40, 42, 10,
                    47, 42, 41, 48, 42, 41, 43, 46,
                    42, 40, 43, 41, 40, 42, 10, 42,
                    46, 42, 40, 43
                };
                break;
            case 2:
                waveTable = new int[]{
                    19, 11, 16, 11, 12, 12, 18, 18,
                    11, 16, 19, 11, 11, 12, 12, 18,
                    11, 15, 18, 19, 11, 20, 15, 13,
                    12, 18, 12, 14, 18, 13, 19, 11,
                    13, 14, 16, 11, 19, 15, 11, 12,
                    11, 19, 20, 11, 12, 13, 12, 11,
                    20, 19, 12, 16, 11, 12, 13, 14,
                    15, 11, 18, 20, 13, 11, 18, 16,
                    11, 12, 18, 12, 11, 18, 12, 12,
                    16, 13, 11, 20, 12, 18, 15, 12,
                    11, 18, 11, 13, 12, 12, 13, 19,
                    16, 20, 12, 15, 13, 11, 12, 11,
                    13, 14, 11, 19, 11, 18, 12, 16,
                    12, 11, 13, 15, 12, 12, 12, 20,
                    11, 16, 12, 14, 15, 18, 11, 12
                };
                break;
            case 3:
                waveTable = new int[120];
                waveTable[0] = 51;
                waveTable[1] = 50;
                waveTable[2] = 52;
                waveTable[4] = 53;
                waveTable[5] = 52;
                waveTable[6] = 59;
                waveTable[8] = 51;
                waveTable[10] = 52;
                waveTable[11] = 50;
                waveTable[12] = 58;
                waveTable[13] = 50;
                waveTable[14] = 52;
                waveTable[16] = 51;
                waveTable[18] = 60;
                waveTable[20] = 53;
                waveTable[21] = 51;
                waveTable[22] = 51;
                waveTable[23] = 53;
                waveTable[24] = 52;
                waveTable[26] = 58;
                waveTable[28] = 52;
                waveTable[29] = 52;
                waveTable[31] = 50;
                waveTable[32] = 60;
                waveTable[34] = 53;
                waveTable[35] = 50;
                waveTable[37] = 59;
                waveTable[39] = 53;
                waveTable[41] = 51;
                waveTable[42] = 52;
                waveTable[43] = 50;
                waveTable[44] = 51;
                waveTable[45] = 60;
                waveTable[47] = 53;
                waveTable[48] = 52;
                waveTable[49] = 53;
                waveTable[51] = 60;
                waveTable[53] = 52;
                waveTable[54] = 51;
                waveTable[56] = 52;
                waveTable[57] = 53;
                waveTable[59] = 59;
                waveTable[60] = 50;
                waveTable[62] = 51;
                waveTable[64] = 53;
                waveTable[66] = 51;
                waveTable[67] = 60;
                waveTable[68] = 52;
                waveTable[70] = 53;
                waveTable[71] = 58;
                waveTable[73] = 51;
                waveTable[75] = 53;
                waveTable[76] = 59;
                waveTable[77] = 52;
                waveTable[79] = 53;
                waveTable[81] = 51;
                waveTable[83] = 52;
                waveTable[85] = 51;
                waveTable[87] = 50;
                waveTable[88] = 60;
                waveTable[90] = 52;
                waveTable[91] = 59;
                waveTable[93] = 51;
                waveTable[94] = 53;
                waveTable[95] = 52;
                waveTable[96] = 53;
                waveTable[97] = 52;
                waveTable[98] = 51;
                waveTable[100] = 52;
                waveTable[101] = 53;
                waveTable[103] = 52;
                waveTable[105] = 51;
                waveTable[106] = 60;
                waveTable[108] = 50;
                waveTable[109] = 59;
                waveTable[111] = 53;
                waveTable[113] = 52;
                waveTable[114] = 51;
                waveTable[115] = 60;
                waveTable[116] = 52;
                waveTable[117] = 53;
                waveTable[118] = 58;
                waveTable[119] = 50;
                break;
            case 4:
                waveTable = new int[29];
                waveTable[0] = 58;
                waveTable[2] = 59;
                waveTable[4] = 60;
                waveTable[6] = 58;
                waveTable[8] = 58;
                waveTable[9] = 59;
                waveTable[11] = 60;
                waveTable[13] = 51;
                waveTable[14] = 58;
                waveTable[16] = 58;
                waveTable[18] = 50;
                waveTable[19] = 60;
                waveTable[21] = 53;
                waveTable[22] = 50;
                waveTable[24] = 59;
                waveTable[26] = 58;
                waveTable[27] = 58;
                waveTable[28] = 53;
                break;
            }
            wavesBuilt = true;
            sequenceIndex = 0;
        } else {
            // Each call uses one entry. With stage 4's 29 entries, indexes 0 to 28 spawn, the
            // call at 29 activates the boss, and later calls do nothing.
            if (sequenceIndex < waveTable.length) {
                spawnPattern(waveTable[sequenceIndex++]);
            } else if (sequenceIndex++ == waveTable.length) {
                // sequence exhausted: activate the boss once
                bossActive = true;
                boss.active = true;
            }
        }
    }

    // Per-frame step toward the target: the longer axis moves 4 units, the other proportionally, both scaled by speed.
    public static int[] computeStep(int startX, int startY, int targetX, int targetY, int speed) {
        int stepX = 0;
        int stepY = 0;


        // Integer division decides the minor axis. From (0, 0) to (30, 20) gives 4 and 80 / 30 =
        // 2, and from (100, 50) to (120, 250) gives 0 and 4. Equal distances, including the same
        // point, give 4 on both axes, and an equal coordinate counts as moving in the positive
        // direction.
        if (Math.abs(startX - targetX) > Math.abs(startY - targetY)) {

            if (targetX < startX) {
                stepX = -4;
            } else {
                stepX = 4;
            }
            if (targetY < startY) {

                stepY = -(((Math.abs(startY - targetY) * 4) / Math.abs(startX - targetX)));
            } else {

                stepY = ((Math.abs(startY - targetY) * 4) / Math.abs(startX - targetX));
            }

        } else if (Math.abs(startX - targetX) < Math.abs(startY - targetY)) {

            if (targetY < startY) {
                stepY = -4;
            } else {
                stepY = 4;
            }
            if (targetX < startX) {
                stepX = -(((Math.abs(startX - targetX) * 4) / Math.abs(startY - targetY)));
            } else {
                stepX = ((Math.abs(startX - targetX) * 4) / Math.abs(startY - targetY));
            }
        } else {

            if (targetX < startX) {
                stepX = -4;
            } else {
                stepX = 4;
            }
            if (targetY < startY) {
                stepY = -4;
            } else {
                stepY = 4;
            }
        }
        return new int[]{stepX * speed, stepY * speed};
    }



    // Splits text into lines at the width limit, at '\n' and at '&' (which also records the break line).
    private String[] wrapText(String text, int maxWidth) {
        int lineStart = 0;
        int lineWidth = 0;
        int lineIndex = 0;
        Vector lines = new Vector();
        // A newline is appended so the last line is flushed. Text that already ends in a newline
        // therefore gets a final empty line, and empty text gives one empty line.
        String source = new StringBuffer(String.valueOf(text)).append('\n').toString();
        for (int index = 0; index < source.length(); index++) {
            lineWidth += this.font.charWidth(source.charAt(index));
            if (lineWidth >= maxWidth || source.charAt(index) == '&' || source.charAt(index) == '\n') {
                lines.addElement(new String(source.substring(lineStart, index)));
                // On a width break the breaking character starts the next line, but its width was
                // counted on this line and the count restarts at 0.
                lineStart = index;
                if (source.charAt(index) == '\n') {
                    lineStart++;
                }
                if (source.charAt(index) == '&') {
                    lineStart++;
                    breakIndex = lineIndex;
                }
                lineIndex++;
                lineWidth = 0;
            }
        }
        String[] result = new String[lines.size()];
        for (int index = 0; index < lines.size(); index++) {
            result[index] = (String) lines.elementAt(index);
        }
        return result;
    }



    /**
     * Draws a four-way black outline, then the text in white; drawOutlinedText instead draws a
     * border at nine positions in chosen colours.
     */
    private static void drawOutlinedString(String text, int x, int y, int anchor, Graphics graphics)
    {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, anchor);
    }


    private static void logMessage(String text) {
        System.out.println(text);
    }


    /**
     * Only stores the key; handleKey acts on it in the next loop pass, so a second press before
     * then replaces the first.
     */
    public final void keyPressed(int key) {
        this.keyCode = key;
    }


    /**
     * Acts on the stored key once per loop pass and clears it to -99 at the end. The codes pair
     * with the digits: -1 with 50 as up, -2 with 56 as down, -3 with 52 as left and -4 with 54 as
     * right. Cases that return early leave keyCode set, so the same key is handled again on each
     * pass until keyReleased clears it; menu moves therefore repeat while a key is held.
     */
    private void handleKey() {

        switch (this.screenState) {
            case 1:
                // main menu
                if (bombType == 0 && keyCode != -99) {
                    bombType = 1;
                    return;
                }
                if (bombType == 1) {
                    // While continued is set, a key only stops it and does nothing else.
                    if (keyCode != -99 && continued) {
                        continued = false;
                        return;
                    }
                    switch (keyCode) {
                        case -2:
                        case 56:
                            // menuCursor wraps over 0..lastMenuIndex in both directions.
                            if (++menuCursor > lastMenuIndex) {
                                menuCursor = 0;
                            }
                            return;
                        case -1:
                        case 50:
                            if (--menuCursor < 0) {
                                menuCursor = lastMenuIndex;
                            }
                            return;
                        default:
                            // Rows: 0 is a new game through the intro, 1 continue, 2 and 7 the
                            // exit dialog (row 2 asks about the link), 3 the store, 4 the ranking,
                            // 5 help and 6 about.
                            if (keyCode == -6 || keyCode == -5) {
                                switch (menuCursor) {
                                    case 0:
                                        loadGame();
                                        for (int i = 0; i < titleImages2.length; i++) {
                                            titleImages2[i] = null;
                                        }
                                        changeScreen((byte) 15);
                                        break;
                                    case 1:
                                        loadGame();
                                        loadRole();
                                        continued = true;
                                        // loadGame has set coins to 0, so coins still at 0 after
                                        // loadRole are taken to mean no save. The notice is
                                        // wrapped, and drawTitleMenu shows it until the next key.
                                        if (coinCount > 0) {
                                            for (int i = 0; i < tuiImages.length; i++) {
                                                tuiImages[i] = loadImageIfMissing(tuiImages[i], "/tui" + i + ".png");
                                            }
                                            helpPages = new String[]{"\u91ca\u653e\u6838\u5f39\uff1a 0\u952e\n\u84c4\u529b\u653b\u51fb\uff1a\u6309\u4f4f5\u952e\u96c6\u6c14\uff0c\u96c6\u6ee1\u540e\u677e\u5f005\u952e"};
                                            wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                                            changeScreen((byte) 7);
                                            stopMusic();
                                            changeScreen((byte) 7);
                                            break;
                                        }
                                        messageText = "\u65e0\u5b58\u6863\uff01";
                                        wrappedText = wrapText(messageText, screenWidth - 50);
                                        break;
                                    case 2:
                                        // Set directly rather than through changeScreen, so
                                        // menuPhase and the sub-phase stay as they are.
                                        screenState = 105;
                                        break;
                                    case 3:
                                        changeScreen((byte) 16);
                                        break;
                                    case 4:
                                        changeScreen((byte) 9);
                                        break;
                                    case 5:
                                        helpPages = new String[]{"\u6218\u673a\u79fb\u52a8\uff1a\u5bfc\u822a\u952e\u4e0e2\u30014\u30016\u30018\u952e\n\u7cfb\u7edf\u83dc\u5355\uff1a\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\n\u91ca\u653e\u6838\u5f39\uff1a0\u952e\n\u98de\u864e-\u84c4\u529b\u653b\u51fb\uff1a\u6309\u4f4f5\u952e\u96c6\u6c14\uff0c\u96c6\u6ee1\u540e\u677e\u5f005\u952e\n\u964d\u9f99-\u547c\u53eb\u50da\u673a\uff1a\u6570\u5b57\u952e5\u952e\u548c\u4e2d\u952e\uff0c\u518d\u6b21\u6309\u4e0b\u6570\u5b57\u952e5\u952e\u548c\u4e2d\u952e\uff0c\u50da\u673a\u81ea\u7206"};
                                        wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                                        changeScreen((byte) 4);
                                        break;
                                    case 6:
                                        helpPages = new String[]{"\u53d1\u884c\u5546\uff1a\n\u793a\u4f8b\u516c\u53f8\n\u5ba2\u670d\u7535\u8bdd\uff1a\n010-00000000\n\u5ba2\u670dE-mail:\nservice@mail.example\n"};
                                        wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                                        changeScreen((byte) 2);
                                        break;
                                    case 7:
                                        screenState = 105;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (keyCode != -7 && keyCode != -22) {
                                break;
                            }
                            bombType = 0;
                            return;
                    }
                }
                break;
            case 2:
            case 4:
            case 9:
                switch (keyCode) {
                    case -7:
                        // Help and ranking return to the pause menu when opened from it, and to
                        // the title menu otherwise.
                        if (menuPhase == 8) {
                            changeScreen((byte) 8);
                            break;
                        }
                        changeScreen((byte) 1);
                        bombType = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // in game
                if (planeType != 0 && planeType != 1) {
                    if (planeType == 2 || planeType == 3) {
                        if (keyCode == 53 || keyCode == -5) {
                            if (!escortAlive[0] && !escortAlive[1] && !escortAlive[2] && !escortAlive[3]) {
                                escortCount = 0;
                            }
                            if (escortCount < 2 && bombCount >= 0) {
                                escortCount++;
                            }
                            // The chain bomb's eight explosions are reset so that the next bomb
                            // starts from the first one.
                            for (int i = 0; i < frameIndices.length; i++) {
                                frameIndices[i] = 0;
                                finished[i] = true;
                            }
                            finished[0] = false;
                            finishedCount = 0;
                            launchEscorts();
                            return;
                        }
                        if (keyCode == 48) {
                            if (health > 1 && !bombUsed[1] && !bombUsed[2]) {
                                health--;
                                invincibleTimer = 50;
                                bossHealth = 0;
                                bombUsed[1] = true;
                                addShot(4, 0, -100, screenWidth / 2, screenHeight, 0, 0, 0, 0);
                                addShot(4, 0, -100, screenWidth / 2, screenHeight - 80, 0, 0, 0, 0);
                                addShot(4, 0, -100, screenWidth / 2, screenHeight - 160, 0, 0, 0, 0);
                            }
                            return;
                        }
                    }
                } else if (keyCode != 53 && keyCode != -5) {
                    // Planes 0 and 1: key 0 goes the same escort way, which updateHeroMovement
                    // turns straight into a chain bomb; key 5 or select starts charging instead.
                    if (keyCode == 48) {
                        if (!escortAlive[0] && !escortAlive[1] && !escortAlive[2] && !escortAlive[3]) {
                            escortCount = 0;
                        }
                        if (escortCount < 2 && bombCount >= 0) {
                            escortCount++;
                        }
                        for (int i = 0; i < frameIndices.length; i++) {
                            frameIndices[i] = 0;
                            finished[i] = true;
                        }
                        finished[0] = false;
                        finishedCount = 0;
                        launchEscorts();
                        return;
                    }
                } else {
                    barVisible = true;
                }
                // Left soft key: with the plane out of health it restarts the stage (new Actors,
                // cleared field, score saved, full health); otherwise it opens the pause menu.
                if (keyCode == -6) {
                    barVisible = false;
                    fireReleased = false;

                    if (health <= 0) {
                        // restart the current stage
                        gameMode = 1;
                        boss.active = false;
                        bossActive = false;
                        stageClear = false;
                        // enemyPaths is indexed by stage - 1, so stage must be at least
                        // 1 here. actors[0] becomes the boss.
                        actors = new Actor[enemyPaths[stage - 1].length];
                        for (int i = 0; i < this.actors.length; i++) {
                            this.actors[i] = new Actor(this, enemyPaths[stage - 1][i]);
                        }
                        boss = actors[0];
                        currentIndex = 0;
                        for (int i = 0; i < bombUsed.length; i++) {
                            bombUsed[i] = false;
                        }
                        // The loop bounds 20, 100 and 10 are fixed. enemyActive, enemyFireTimer,
                        // enemyBlastFrame, bulletActive and itemActive must have at least that many
                        // entries. Cleared slots are parked at coordinates 99.
                        for (int i = 0; i < 20; i++) {
                            if (enemyActive[i]) {
                                enemyActive[i] = false;
                                enemyBlastFrame[i] = 99;
                                enemyFireTimer[i] = 99;
                            }
                        }
                        for (int i = 0; i < 100; i++) {
                            if (bulletActive[i]) {
                                bulletActive[i] = false;
                            }
                        }
                        for (int i = 0; i < 10; i++) {
                            if (itemActive[i]) {
                                itemActive[i] = false;
                            }
                        }
                        saveScore();
                        health = maxLives;
                    } else {
                        stopMusic();
                        changeScreen((byte) 8);
                        menuCursor = 0;
                        resetFlags();
                        keyCode = -99;
                    }
                } else if (keyCode == -7 && health <= 0) {
                    // Right soft key after game over saves the score and returns to the title menu
                    // with the menu images reloaded.
                    gameMode = 0;
                    changeScreen((byte) 1);
                    bombType = 1;
                    stopMusic();
                    playMusic();
                    menuCursor = 0;
                    loadStep(2, false, 999);
                    loadStep(0, true, 999);
                    saveScore();
                }
                // These are held-direction flags. keyReleased clears the same flags through
                // the game action (2, 4, 6 and 8 as the arrows): RIGHT clears rightPressed, LEFT
                // clears leftPressed, DOWN clears downPressed and UP clears upPressed.
                switch (keyCode) {
                    case -4:
                    case 54:
                        rightPressed = true;
                        return;
                    case -3:
                    case 52:
                        leftPressed = true;
                        return;
                    case -2:
                    case 56:
                        downPressed = true;
                        return;
                    case -1:
                    case 50:
                        upPressed = true;
                        return;
                    default:
                        break;
                }
                break;
            case 5:
                // stage cleared: any key goes on to the next stage
                if (keyCode == -99) {
                    break;
                }
                fireReleased = false;
                barVisible = false;
                charge = 0;
                stopMusic();
                playMusic();
                // stage is incremented before saveRole and loadStageData, so both see the new
                // stage number.
                stage++;
                saveRole();
                loadStageData(true, stage);
                textY = (boxY + lineHeight);
                wrappedText = wrapText(helpPages[blinkFrame], 100);
                changeScreen((byte) 13);
                break;
            case 6:
                // The back key of state 6 ends the run: coins and hitDamage are reset and saved,
                // and the title menu opens. Its confirm key starts a new game from the prologue
                // crawl.
                if (keyCode == -7) {
                    hitDamage = 1;
                    coinCount = 0;
                    continued = false;
                    saveRole();
                    cursorImages[0] = null;
                    cursorImages[1] = null;
                    loadStep(0, true, 999);
                    changeScreen((byte) 1);
                    menuCursor = 0;
                    bombType = 1;
                    break;
                }
                if (keyCode == -6) {
                    loadGame();
                    for (int index = 0; index < titleImages2.length; index++) {
                        titleImages2[index] = null;
                    }
                    panelHidden = false;
                    firstLine = 0;
                    lastScroll = 0;
                    loadStageData(true, 0);
                    wrappedText = wrapText(helpPages[0], 100);
                    changeScreen((byte) 13);
                    continued = false;
                }
                break;
            case 8:
                // pause menu
                switch (keyCode) {
                    case -2:
                        // Only the navigation codes move the cursor here; the number keys 2 and 8
                        // do not. menuCursor wraps over menuItems.length.
                        menuCursor = (menuCursor + 1) % menuItems.length;
                        return;
                    case -1:
                        if (--menuCursor < 0) {
                            menuCursor = menuItems.length - 1;
                        }
                        return;
                    default:
                        // The right soft key resumes play, the same as row 0.
                        if (keyCode != -6 && keyCode != -5) {
                            if (keyCode == -7) {
                                stopMusic();
                                playMusic();
                                resetFlags();
                                changeScreen((byte) 3);
                            }
                            break;
                        }
                        // Rows: 0 resume, 1 help, 2 the return dialog, 3 the store.
                        switch (menuCursor) {
                            case 0:
                                stopMusic();
                                playMusic();
                                resetFlags();
                                changeScreen((byte) 3);
                                break;
                            case 1:
                                helpPages = new String[]{"\u6218\u673a\u79fb\u52a8\uff1a\u5bfc\u822a\u952e\u4e0e2\u30014\u30016\u30018\u952e\n\u7cfb\u7edf\u83dc\u5355\uff1a\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\n\u91ca\u653e\u6838\u5f39\uff1a0\u952e\n\u98de\u864e-\u84c4\u529b\u653b\u51fb\uff1a\u6309\u4f4f5\u952e\u96c6\u6c14\uff0c\u96c6\u6ee1\u540e\u677e\u5f005\u952e\n\u964d\u9f99-\u547c\u53eb\u50da\u673a\uff1a\u6570\u5b57\u952e5\u952e\u548c\u4e2d\u952e\uff0c\u518d\u6b21\u6309\u4e0b\u6570\u5b57\u952e5\u952e\u548c\u4e2d\u952e\uff0c\u50da\u673a\u81ea\u7206"};
                                wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                                changeScreen((byte) 4);
                                break;
                            case 2:
                                screenState = 107;
                                break;
                            case 3:
                                changeScreen((byte) 16);
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            case 10:
                // sound on/off prompt
                if (keyCode == -6 || keyCode == -21) {
                    debugMode = true;
                    soundImages[0] = null;
                    soundImages[1] = null;
                    loadStep(0, true, 999);
                    menuCursor = 0;
                    changeScreen((byte) 1);
                }
                if (keyCode == -7 || keyCode == -22) {
                    debugMode = false;
                    soundImages[0] = null;
                    soundImages[1] = null;
                    loadStep(0, true, 999);
                    menuCursor = 0;
                    changeScreen((byte) 1);
                }
                stopMusic();
                playMusic();
                break;
            case 11:
                // plane selection
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // the selection screen wrapped the plane texts into wrappedText; the
                        // loading screen shows the controls text again
                        wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                        changeScreen((byte) 7);
                        break;
                    case -4:
                    case 54:
                        // Left and right cycle planeType over 0 to 3 in both directions.
                        planeType++;
                        if (planeType > 3) {
                            planeType = 0;
                        }
                        break;
                    case -3:
                    case 52:
                        planeType--;
                        if (planeType < 0) {
                            planeType = 3;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                // Left and right turn the help page; any confirm or back key returns to the title
                // menu.
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                        changeScreen((byte) 1);
                        bombType = 1;
                        break;
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        switchHelpPage();
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                // story text
                if (keyCode != -99) {
                    // While menuPhase is 1 or 6, or the panel is hidden, a key jumps comboTimer
                    // past the text. For example, clipHeight 20, 5 lines and lineHeight 12 give 20 +
                    // 5*24 = 140.
                    if (menuPhase != 1 && !panelHidden && menuPhase != 6) {
                        // At a page's end the next page is wrapped. After the last page the story
                        // is freed, the controls text is loaded, and the game goes to plane
                        // selection on stage 1 or straight to loading otherwise. Before the end,
                        // the key pages on by copying firstLine.
                        if (endReached) {
                            firstLine = 0;
                            lastScroll = 0;
                            if (blinkFrame >= helpPages.length - 1) {
                                stopMusic();
                                loadStageData(false, stage);
                                for (int i = 0; i < tuiImages.length; i++) {
                                    tuiImages[i] = loadImageIfMissing(tuiImages[i], "/tui" + i + ".png");
                                }
                                helpPages = new String[]{"\u91ca\u653e\u6838\u5f39\uff1a0\u952e\n\u84c4\u529b\u653b\u51fb\uff1a\u6309\u4f4f5\u952e\u96c6\u6c14\uff0c\u96c6\u6ee1\u540e\u677e\u5f005\u952e"};
                                wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                                loadStageData(false, 0);
                                loadStageData(true, 6);
                                if (stage == 1) {
                                    changeScreen((byte) 11);
                                } else {
                                    changeScreen((byte) 7);
                                }
                                System.currentTimeMillis();
                                break;
                            }
                            blinkFrame++;
                            wrappedText = wrapText(helpPages[blinkFrame], 100);
                            break;
                        }
                        lastScroll = firstLine;
                        break;
                    }
                    comboTimer = clipHeight + wrappedText.length * (lineHeight << 1);
                }
                break;
            case 14:
                if (keyCode == -6) {
                    // dialogTick is not reset here. The screen changes once it passes 2, for
                    // example on the third press when it starts at 0.
                    dialogTick++;
                    if (dialogTick > 2) {
                        resetFlags();
                        changeScreen((byte) 3);
                    }
                }
                break;
            case 15:
                switch (keyCode) {
                    case -7:
                        frameCounter++;
                        // frameCounter is capped at 8.
                        if (frameCounter > 8) {
                            frameCounter = 8;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // shop
                switch (keyCode) {
                    // Back returns to the pause menu when the store was opened from it (paused),
                    // and to the title menu otherwise.
                    case -7:
                        gameOver = false;
                        soundOn = false;
                        if (paused) {
                            changeScreen((byte) 8);
                            break;
                        }
                        changeScreen((byte) 1);
                        bombType = 1;
                        break;
                    case -6:
                    case -5:
                        switch (loadIndex) {
                            case 0:
                                // Item 0 costs 1500 and raises health up to 3. Item 1 needs more
                                // than 1800 and raises bombCount without limit. Item 2 costs 2000
                                // and raises powerLevel up to 5. gameOver marks a purchase that went
                                // through (the store shows 补充完毕), and a refused one toggles
                                // soundOn (能量不足).
                                if (coinCount >= 1500 && health < 3) {
                                    gameOver = true;
                                    coinCount -= 1500;
                                    health++;
                                    if (health >= 3) {
                                        health = 3;
                                    }
                                    break;
                                }
                                gameOver = false;
                                soundOn = !soundOn;
                                break;
                            case 1:
                                if (coinCount > 1800) {
                                    gameOver = true;
                                    coinCount -= 1800;
                                    bombCount++;
                                    break;
                                }
                                gameOver = false;
                                soundOn = !soundOn;
                                break;
                            case 2:
                                if (coinCount >= 2000 && powerLevel < 5) {
                                    gameOver = true;
                                    coinCount -= 2000;
                                    powerLevel++;
                                    if (powerLevel >= 5) {
                                        powerLevel = 5;
                                    }
                                    break;
                                }
                                gameOver = false;
                                soundOn = !soundOn;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        gameOver = false;
                        soundOn = false;
                        loadIndex++;
                        // loadIndex wraps over the storeItems entries.
                        if (loadIndex > storeItems.length - 1) {
                            loadIndex = 0;
                        }
                        break;
                    case -1:
                    case 50:
                        gameOver = false;
                        soundOn = false;
                        loadIndex--;
                        if (loadIndex < 0) {
                            loadIndex = storeItems.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                switch (keyCode) {
                    case -7:
                        // While a payment is pending, back does nothing.
                        if (exiting) {
                            return;
                        }
                        for (int i = 0; i < titleImages2.length; i++) {
                            titleImages2[i] = loadImageIfMissing(titleImages2[i], "/title_" + i + ".png");
                        }
                        changeScreen((byte) 1);
                        bombType = 1;
                        break;
                    case -6:
                        if (!exiting) {
                            exiting = true;
                            startConnection();
                        }
                        break;
                    case -2:
                        // dialogIndex moves one font line per key and is not bounded here.
                        dialogIndex += font.getHeight();
                        break;
                    case -1:
                        dialogIndex -= font.getHeight();
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                // Sub-phase 0 picks an item. Confirm moves to sub-phase 1, which asks for
                // confirmation or says the item is not needed.
                if (bombType == 0) {
                    switch (keyCode) {
                        case -7:
                            resetFlags();
                            changeScreen((byte) 3);
                            break;
                        case -6:
                            // Confirming upgrades choice 0 to 3 when health equals maxLives, and
                            // choice 1 to 4 when powerLevel is 5. Choices of 3 or more then skip
                            // the connection below.
                            if (highScore == 0 && health == maxLives) {
                                highScore = 3;
                            }
                            if (highScore == 1 && powerLevel == 5) {
                                highScore = 4;
                            }
                            bombType = 1;
                            return;
                        case -2:
                        case 56:
                            highScore++;
                            if (highScore > 2) {
                                highScore = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            highScore--;
                            if (highScore < 0) {
                                highScore = 2;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (bombType == 1) {
                    switch (keyCode) {
                        case -7:
                            if (exiting) {
                                return;
                            }
                            resetFlags();
                            changeScreen((byte) 3);
                            break;
                        case -6:
                            // Only choices 0 to 2 start a payment; choices 3 and 4 just resume
                            // play.
                            if (highScore < 3) {
                                if (!exiting) {
                                    frameCount = 1;
                                    exiting = true;
                                    startConnection();
                                }
                                break;
                            }
                            resetFlags();
                            changeScreen((byte) 3);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 103:
                // Any key closes the purchase answer and resumes play.
                if (keyCode != -99) {
                    exiting = false;
                    if (debugMode) {
                        playMusic();
                    }
                    changeScreen((byte) 3);
                    return;
                }
                break;
            case 105:
                switch (keyCode) {
                    case -7:
                        // With menuCursor 2 the link opens directly; otherwise state 106 asks
                        // first.
                        if (menuCursor == 2) {
                            try {
                                ((MIDlet) midlet).platformRequest(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // running is cleared whether platformRequest returns or
                                // throws.
                                running = false;
                            }
                            break;
                        }
                        screenState = 106;
                        break;
                    case -6:
                        changeScreen((byte) 1);
                        bombType = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 106:
                switch (keyCode) {
                    case -7:
                        running = false;
                        break;
                    case -6:
                        try {
                            ((MIDlet) midlet).platformRequest(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            running = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 107:
                // confirm leaving the game from the pause menu
                switch (keyCode) {
                    // Back returns to the pause menu. Confirm leaves for the title menu after
                    // freeing the stage and saving both the score and the role.
                    case -7:
                        stopMusic();
                        changeScreen((byte) 8);
                        menuCursor = 0;
                        resetFlags();
                        keyCode = -99;
                        break;
                    case -6:
                        stopMusic();
                        playMusic();
                        resetFlags();
                        changeScreen((byte) 1);
                        menuCursor = 0;
                        bombType = 1;
                        loadStep(2, false, 999);
                        loadStep(0, true, 999);
                        saveScore();
                        saveRole();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Cleared here so each press is handled once; cases that return early skip this line.
        keyCode = -99;
    }

    /**
     * Releasing any key clears keyCode. In play, releasing 5 or select ends charging, and the
     * arrow flags clear by the released direction.
     */
    public final void keyReleased(int key) {
        keyCode = -99;

        switch (screenState) {
            case 3:
                if (key == 53 || key == -5) {
                    barVisible = false;
                    // a fully charged shot fires on release
                    if (charge == 52) {
                        fireReleased = true;
                    }
                    charge = 0;
                }
                // 2, 4, 6 and 8 count as the arrows they stand for: MicroEmulator gives the
                // digits no game action
                switch (key == 50 ? Canvas.UP : key == 52 ? Canvas.LEFT : key == 54 ? Canvas.RIGHT : key == 56 ? Canvas.DOWN : getGameAction(key)) {
                    case Canvas.UP:
                        upPressed = false;
                        return;
                    case Canvas.LEFT:
                        leftPressed = false;
                        return;
                    case Canvas.RIGHT:
                        rightPressed = false;
                        return;
                    case Canvas.DOWN:
                        downPressed = false;
                        return;
                    default:
                        return;
                }

            default:
                break;
        }
    }
    /**
     * Static entry point for other classes; the canvas argument is not used.
     */
    public static Image loadImage(GameCanvas canvas, Image src, String location) {
        return loadImageIfMissing(src, location);
    }
    /**
     * Only the first five records read are parsed into highScores, but every record id is appended
     * to recordIds, so recordIds can hold more ids than there are score slots.
     */
    private void loadScores() {
        RecordStore recordstore = null;
        try {
            int i = 0;
            recordIds.removeAllElements();
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            int j;
            // Each id is appended after its record is read, so recordIds keeps enumeration order
            // while highScores is sorted below. recordIds[k] and highScores[k] therefore need not
            // belong to the same record.
            for (; recordenumeration.hasNextElement(); recordIds.addElement(new Integer(j))) {
                j = recordenumeration.nextRecordId();
                String s = new String(recordstore.getRecord(j));
                if (i <= 4) {
                    highScores[i++] = Integer.parseInt(s);
                }
            }

        } catch (RecordStoreException _ex) {
        } finally {
            if (recordstore != null) {
                try {
                    recordstore.closeRecordStore();
                } catch (RecordStoreException _ex) {
                }
            }
        }
        // sort the scores in descending order
        for (int k = 0; k < 5 - 1; k++) {
            for (int l = 0; l < 5 - 1 - k; l++) {
                if (highScores[l] < highScores[l + 1]) {
                    int lower = highScores[l];
                    highScores[l] = highScores[l + 1];
                    highScores[l + 1] = lower;
                }
            }

        }

    }

    /**
     * A non-negative index is an index into recordIds, not a record id. An empty text deletes that
     * record, and a negative index appends text as a new record.
     */
    private boolean saveRecord(int index, String text) {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            if (index >= 0) {
                int recordId = ((Integer) recordIds.elementAt(index)).intValue();
                if (text.length() > 0) {
                    byte data[] = text.getBytes();
                    recordstore.setRecord(recordId, data, 0, data.length);
                    return true;
                } else {
                    recordstore.deleteRecord(recordId);
                    return true;
                }
            }
            // A new record is added only if the store reports enough free space; false is returned
            // when it does not fit or the store fails.
            int free = recordstore.getSizeAvailable();
            byte data[] = text.getBytes();
            if (free >= data.length) {
                int newId = recordstore.addRecord(data, 0, data.length);
                recordIds.addElement(new Integer(newId));
                return true;
            }

        } catch (RecordStoreException _ex) {
            return false;
        } finally {
            if (recordstore != null) {
                try {
                    recordstore.closeRecordStore();
                } catch (RecordStoreException _ex) {
                }
            }
        }
        return false;
    }

    /**
     * Finds the first slot the coins beat and inserts there, shifting lower scores down and
     * dropping the fifth. Coins equal to a stored score do not beat it. For example, the table
     * 900, 500, 0, 0, 0 with coins 600 becomes 900, 600, 500, 0, 0.
     */
    private void saveScore() {
        for (int i = 0; i <= 4; i++) {
            if (coinCount > highScores[i]) {
                // A continued game takes the place of the first stored score it beats, and the
                // stored records are rewritten with the table; when it beats no stored score it is
                // added like any other.
                if (continued && recordIds.size() > i) {
                    highScores[i] = coinCount;
                    for (int k = 0; k < recordIds.size() && k <= 4; k++) {
                        saveRecord(k, highScores[k] + "");
                    }
                    return;
                }
                for (int j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                }

                highScores[i] = coinCount;
                // With five scores stored, the five records are rewritten with the new table, so
                // the dropped score leaves the store and the new one is read back.
                if (recordIds.size() >= 5) {
                    for (int k = 0; k <= 4; k++) {
                        saveRecord(k, highScores[k] + "");
                    }
                    return;
                }
                saveRecord(-1, coinCount + "");
                return;
            }

        }

    }

    /**
     * State 105. The -6 key returns to the title menu and the -7 key proceeds, matching the labels
     * drawn in the bottom corners.
     */
    private void drawExitDialog(Graphics g, int width, int height) {
        try {
            if (exitImage == null) {
                exitImage = Image.createImage("/last.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0x808080);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0xffffff);
        // It is centred on the full screen size, not on the width by height area, and both ways.
        g.drawImage(exitImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(font);
        if (menuCursor == 2) {
            g.drawString("你确认要访问", width >> 1, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("游戏频道？", width >> 1, (height >> 1) + 20, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            g.drawString("退出游戏", width >> 1, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
        }
        g.drawString("否", 3, 0 + height - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("是", width - 3, 0 + height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * State 106: text lines start a third of the way down, one font line plus 4 pixels apart, and
     * the previous font is restored at the end.
     */
    private void drawAboutDialog(Graphics g, int width, int height) {
        try {
            if (exitImage == null) {
                exitImage = Image.createImage("/last.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String aboutVals[] = {
                "更多精彩游戏", "尽在游戏频道", "wap.example"};
        int r = Graphics.TOP | Graphics.HCENTER;
        Font oldfont = g.getFont();
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.setColor(0x808080);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0xffffff);
        g.drawImage(exitImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        for (int k = 0; k < aboutVals.length; k++) {
            g.drawString(aboutVals[k], width >> 1, height / 3 + k * (font.getHeight() + 4), r);
        }

        g.setColor(0xffffff);
        g.drawString("确定", 3, 0 + height - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("退出", width - 3, 0 + height - 2, Graphics.BOTTOM | Graphics.RIGHT);
        g.setFont(oldfont);
    }

    /**
     * dialogFont only places the bottom labels; the text itself is drawn in whatever font the
     * Graphics holds.
     */
    private static void drawReturnDialog(Graphics g) {
        Font dialogFont = Font.getFont(0, 1, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("确认回主菜单", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 2, screenHeight - dialogFont.getHeight(), 0);
        g.drawString("否", screenWidth - dialogFont.stringWidth("否"), screenHeight - dialogFont.getHeight(), 0);
    }

    /**
     * Static accessors that let Actor reach private state. Arrays are returned by reference, so
     * writes through them change this canvas's state directly.
     */
    public static Actor getBoss(GameCanvas canvas) {
        return canvas.boss;
    }

    public static int getFrameTick(GameCanvas canvas) {
        return canvas.frameTick;
    }

    public static void drawBackSprite(GameCanvas canvas, Graphics g, int frame, int x, int y)
    {
        drawBackSprite(g, frame, x, y);
    }

    public static void drawFrameSprite(GameCanvas canvas, Graphics g, int frame, int x, int y)
    {
        drawFrameSprite(g, frame, x, y);
    }

    public static void setAim(GameCanvas canvas, int step[])
    {
        canvas.aimVector = step;
    }

    public static int[] getAim(GameCanvas canvas)
    {
        return canvas.aimVector;
    }

    public static int[] getEnemyKinds(GameCanvas canvas)
    {
        return canvas.enemyKind;
    }

    public static boolean[] getEnemyActive(GameCanvas canvas)
    {
        return canvas.enemyActive;
    }

    /**
     * Puts an Actor's bullet into the same 100-slot pool as the enemies' bullets.
     */
    public static void spawnBullet(GameCanvas canvas, int x, int y, int vx, int vy, int kind, int life)
    {
        canvas.spawnBullet(x, y, vx, vy, kind, life);
    }

    public static byte[] getBurstDx(GameCanvas canvas)
    {
        return canvas.burstDx;
    }

    public static byte[] getBurstDy(GameCanvas canvas)
    {
        return canvas.burstDy;
    }

    public static Random getRandom(GameCanvas canvas)
    {
        return canvas.random;
    }

    public static int getPlayerX(GameCanvas canvas)
    {
        return canvas.playerX;
    }

    public static int getPlayerY(GameCanvas canvas)
    {
        return canvas.playerY;
    }
    
    /**
     * Lets an Actor award coins, with the same threshold check that destroyEnemy gets.
     */
    public static void addProgress(GameCanvas canvas, int amount)
    {
        canvas.addProgress(amount);
    }
    
    public static byte getScreenState(GameCanvas canvas) {
        return canvas.screenState;
    }

    /**
     * 准备剧情第 index 章（0 序章，1-4 各关，5 结局）或选机画面（6）；load 为 false 时释放。
     * A chapter starts at its first page and at the start of its crawl, on the stage's backdrop
     * when the stage's own images are gone.
     */
    private void loadStageData(boolean load, int index) {
        if (index == 6) {
            // the plane-selection screen: each plane with its two kinds of shot
            for (int i = 0; i < 2; i++) {
                shotImages[1][i] = load ? loadImageIfMissing(shotImages[1][i], new StringBuffer("/shot11_").append(i).append(".png").toString()) : null;
                shotImages[2][i] = load ? loadImageIfMissing(shotImages[2][i], new StringBuffer("/shot12_").append(i).append(".png").toString()) : null;
                portraitImages[i] = load ? loadImageIfMissing(portraitImages[i], new StringBuffer("/shot2").append(i + 1).append("_0.png").toString()) : null;
                bossImages[i] = load ? loadImageIfMissing(bossImages[i], new StringBuffer("/shot3").append(i + 1).append("_0.png").toString()) : null;
            }
            for (int i = 0; i < 4; i++) {
                // Planes 0 and 1 go to slots 0 and 1, and planes 2 and 3 to slots 3 and 4, leaving
                // slot 2 empty.
                playerImages[i < 2 ? i : i + 1] = load ? loadImageIfMissing(playerImages[i < 2 ? i : i + 1], new StringBuffer("/player").append(i).append("_1.png").toString()) : null;
            }
            for (int i = 0; i < backgroundImages.length; i++) {
                if (i != 4) {
                    backgroundImages[i] = load ? loadImageIfMissing(backgroundImages[i], new StringBuffer("/choose_").append(i).append(".png").toString()) : null;
                    // enemyXs and backgroundOffsets take the picture's size on load and 0 on
                    // release.
                    enemyXs[i] = load ? backgroundImages[i].getWidth() : 0;
                    backgroundOffsets[i] = load ? backgroundImages[i].getHeight() : 0;
                }
            }
            leftIcon = load ? loadImageIfMissing(leftIcon, "/shot01_0.png") : null;
            continueIcon = load ? loadImageIfMissing(continueIcon, "/shot02_0.png") : null;
            backgroundImage = load ? loadImageIfMissing(backgroundImage, "/choose.png") : null;
            return;
        }
        // Release frees only the story pictures and the background layers; the page texts stay.
        if (!load) {
            backgroundImages[3] = null;
            backgroundImages[4] = null;
            cornerImage = null;
            coverFrames[0] = null;
            coverFrames[1] = null;
            stageImages = null;
            return;
        }
        switch (index) {
            case 0:
                helpPages = new String[] { "2036年，病毒“美杜莎”控制了人类制造的全部电子部队。\n城市一座接一座地陷落。\n只有你的战机没有被感染。\n出发吧，飞行员！" };
                break;
            case 1:
                helpPages = new String[] { "指挥官：飞行员，美杜莎的第一支舰队正在逼近海岸。", "飞行员：明白，我这就起飞。", "指挥官：小心它们的旗舰，打倒它就能突破防线。", "飞行员：交给我吧！" };
                break;
            case 2:
                helpPages = new String[] { "指挥官：干得好！敌人退到了沙漠基地。", "飞行员：那里的防空火力很强吧？", "指挥官：收集补给，提升火力再进攻。", "飞行员：收到，出发！" };
                break;
            case 3:
                helpPages = new String[] { "指挥官：前方是美杜莎的空中要塞。", "飞行员：听说它的炮台会收起来？", "指挥官：炮台收回以后它还会变身，千万别大意。", "飞行员：我会一直打到它坠毁！" };
                break;
            case 4:
                helpPages = new String[] { "指挥官：我们找到了美杜莎的核心！", "飞行员：这是最后一战了。", "指挥官：全人类都在看着你。", "飞行员：我一定会回来的！" };
                break;
            default:
                helpPages = new String[] { "美杜莎的核心被摧毁了。\n被控制的电子部队纷纷停了下来。\n人类终于夺回了自己的世界。\n谢谢你，飞行员！" };
                break;
        }
        backgroundImages[3] = loadImageIfMissing(backgroundImages[3], "/face0.png");
        backgroundImages[4] = loadImageIfMissing(backgroundImages[4], "/face1.png");
        cornerImage = loadImageIfMissing(cornerImage, "/corner.png");
        coverFrames[0] = loadImageIfMissing(coverFrames[0], "/cover0.png");
        coverFrames[1] = loadImageIfMissing(coverFrames[1], "/cover1.png");
        // A backdrop is loaded only when no stage layers are present. The chapter index is clamped
        // to 1 to 4, so the prologue uses stage 1's picture and the ending uses stage 4's.
        if (stageImages == null) {
            stageImages = new Image[] { loadImageIfMissing(null, new StringBuffer("/stage").append(Math.max(1, Math.min(index, 4))).append("/0.png").toString()) };
            animDelays[0] = stageImages[0].getHeight();
        }
        blinkFrame = 0;
        firstLine = 0;
        lastScroll = 0;
        endReached = false;
        comboTimer = 0;
    }


    /** 新一局：存档里的角色数据回到初值，剧情也不再是结局的滚动字幕 */
    private void loadGame() {
        panelHidden = false;
        // stage stays 0 until the intro's last phase or the end of the prologue sets it to 1.
        stage = 0;
        health = maxLives;
        coinCount = 0;
        bombCount = 3;
        powerLevel = 1;
        planeType = 0;
    }

    /**
     * 通过短信计费购买：frameCount 为 1 时是 102 选中的道具，否则是 101 的内容。connected 在等待
     * 回复期间为 true；回复在 103 的消息框（102）或 101 自己的对话框里显示。
     */
    private void startConnection() {
        if (client == null) {
            client = new Engine();
        }
        stopMusic();
        connected = true;
        // The payment runs on its own thread and writes fields that the game thread reads and
        // draws, such as wrappedText and screenState.
        new Thread() {
            public void run() {
                boolean item = frameCount == 1;
                // Purchases that are not items pass code 3 to pay.
                boolean paid = client.pay(item ? highScore : 3);
                connected = false;
                frameCount = 0;
                messageText = paid ? "购买成功！" : "购买失败，未扣费。";
                wrappedText = wrapText(messageText, screenWidth - 50);
                if (!item) {
                    exiting = false;
                    if (paid) {
                        for (int i = 0; i < titleImages2.length; i++) {
                            titleImages2[i] = loadImageIfMissing(titleImages2[i], "/title_" + i + ".png");
                        }
                        changeScreen((byte) 1);
                        bombType = 1;
                    }
                    return;
                }
                // A paid item: 0 refills health, 1 raises power by one, and 2 adds a bomb.
                if (paid) {
                    switch (highScore) {
                        case 0:
                            health = maxLives;
                            break;
                        case 1:
                            powerLevel++;
                            break;
                        default:
                            bombCount++;
                            break;
                    }
                }
                changeScreen((byte) 103);
            }
        }.start();
    }

    /** 在屏幕中央绘制消息框，内容为 wrappedText */
    private void drawTextBox(Graphics g) {
        // The box height is the line count times lineHeight plus 20, centred: 2 lines at 16 pixels
        // give 52 pixels, starting at y 134 on a 320-pixel screen.
        int height = wrappedText.length * lineHeight + 20;
        int top = (screenHeight - height) >> 1;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(20, top, screenWidth - 40, height);
        g.setColor(5921370);
        g.drawRect(20, top, screenWidth - 40, height);
        g.setFont(font);
        for (int i = 0; i < wrappedText.length; i++) {
            drawOutlinedText(g, wrappedText[i], screenWidth >> 1, top + 10 + i * lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }







    /**
     * Wraps around, so after the last page comes page 0.
     */
    private void switchHelpPage() {
        blinkFrame = (blinkFrame + 1) % helpPages.length;
        wrappedText = wrapText(helpPages[blinkFrame], screenWidth - font.stringWidth("帮助"));
    }




    /** 102：选择道具（bombType 0），确认或“不需要”的提示（bombType 1） */
    private void drawSelectMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(itemBackground, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(font);
        // Rows are 40 pixels apart starting 40 above the centre, and the chosen row's name is
        // drawn in a different colour.
        int top = (screenHeight >> 1) - 40;
        if (bombType == 0) {
            for (int i = 0; i < itemNames.length; i++) {
                g.drawImage(itemIcons[i], (screenWidth >> 1) - 60, top + i * 40, Graphics.HCENTER | Graphics.VCENTER);
                drawOutlinedText(g, itemNames[i], (screenWidth >> 1) - 40, top + i * 40 - (lineHeight >> 1), highScore == i ? 16776960 : 16777215, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Sub-phase 1 shows the confirm text for choices 0 to 2, or the not-needed text for 3
            // and 4.
            String[] lines = wrapText(rankLabels[highScore], screenWidth - 60);
            for (int i = 0; i < lines.length; i++) {
                drawOutlinedText(g, lines[i], screenWidth >> 1, top + i * lineHeight, 16777215, 0, Graphics.TOP | Graphics.HCENTER);
            }
        }
        drawBottomBar(g, "确定", "返回");
    }

    /** 101：购买对话框，wrappedText 随 dialogIndex 滚动 */
    private void drawConfirmDialog(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x808080);
        g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        g.setFont(font);
        g.setColor(0xffffff);
        // Lines are drawn shifted up by dialogIndex inside a clip inset 10 pixels, so scrolling
        // moves text out of view within the box.
        g.setClip(10, 10, screenWidth - 20, screenHeight - 40);
        for (int i = 0; i < wrappedText.length; i++) {
            g.drawString(wrappedText[i], 12, 12 + i * lineHeight - dialogIndex, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // no way out while the answer is awaited
        if (!exiting) {
            g.drawString("确定", 3, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("返回", screenWidth - 3, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }


    /** 松开所有方向键并取消蓄力 */
    private void resetFlags() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        barVisible = false;
        charge = 0;
    }

    /** 按关卡表生成敌机：单架敌机，或一队（formationPatterns） */
    private void spawnPattern(int id) {
        // Id 0 is a gap in the wave table.
        if (id == 0) {
            return;
        }
        byte[] pattern = formationPatterns[id];
        // For a single enemy at 240 pixels wide, the x offset is random.nextInt(200) + 20 - 120,
        // from -100 to 99, so its centre lands between x 20 and 219.
        if (pattern == null) {
            // a single enemy at a random place along the top
            pattern = new byte[] { (byte) id, (byte) (random.nextInt(screenWidth - 40) + 20 - (screenWidth >> 1)), 0, (byte) (1 + random.nextInt(4)) };
        }
        // Each member takes four bytes of the pattern and goes into the first free slot; a member
        // is skipped when all 20 slots are busy.
        for (int k = 0; k < pattern.length; k += 4) {
            for (int i = 0; i < 20; i++) {
                // a slot is free once its enemy is gone and its explosion has played
                if (!enemyActive[i] && enemyBlastFrame[i] >= 18) {
                    Image image = enemyImages[pattern[k]][0];
                    enemyActive[i] = true;
                    enemyKind[i] = pattern[k];
                    enemyW[i] = image.getWidth();
                    enemyH[i] = image.getHeight();
                    enemyX[i] = (screenWidth >> 1) + pattern[k + 1];
                    // Starts just above the top: half its height plus the pattern's distance
                    // above.
                    enemyY[i] = -(enemyH[i] >> 1) - pattern[k + 2];
                    enemyDirection[i] = pattern[k + 3];
                    // The reward is five times the hit points, so kind 40 with 10 points pays 50.
                    enemyHp[i] = enemyHpTable[enemyKind[i]];
                    enemyReward[i] = enemyHpTable[enemyKind[i]] * 5;
                    enemyFireTimer[i] = 20 + random.nextInt(40);
                    break;
                }
            }
        }
    }

    /** 敌机飞行、不时开火，飞出屏幕后消失 */
    private void updateEnemies() {
        for (int i = 0; i < 20; i++) {
            if (enemyActive[i]) {
                enemyX[i] += directionVectors[enemyDirection[i]][0];
                enemyY[i] += directionVectors[enemyDirection[i]][1];
                // An enemy is removed once fully below the screen or past a side. The top is open
                // because enemies enter there.
                if (enemyY[i] - (enemyH[i] >> 1) > screenHeight || enemyX[i] + (enemyW[i] >> 1) < 0 || enemyX[i] - (enemyW[i] >> 1) > screenWidth) {
                    enemyActive[i] = false;
                    enemyBlastFrame[i] = 99;
                    continue;
                }
                // enemyFireTimer counts down to the next shot, fired only in the upper part of the screen
                if (--enemyFireTimer[i] <= 0) {
                    // The next shot comes in 40 to 79 frames. It is aimed at the plane's current
                    // centre and leaves from the enemy's bottom edge, only while the enemy is
                    // between y 0 and screenHeight - 80.
                    enemyFireTimer[i] = 40 + random.nextInt(40);
                    if (enemyY[i] > 0 && enemyY[i] < screenHeight - 80 && playerAlive) {
                        int[] step = computeStep(enemyX[i], enemyY[i], playerX, playerY, 1);
                        spawnBullet(enemyX[i], enemyY[i] + (enemyH[i] >> 1), step[0], step[1], 0, 200);
                    }
                }
            }
        }
    }

    /** 敌机被击毁：爆炸、金币，偶尔掉落道具 */
    private void destroyEnemy(int i) {
        enemyActive[i] = false;
        enemyBlastFrame[i] = 0;
        addProgress(enemyReward[i]);
        // One kill in eight tries a drop. Of those, r 0 to 4 gives kind 0 (half), 5 to 7 kind 3,
        // and 8 and 9 kind 1.
        if (random.nextInt(8) == 0) {
            // power most often, then a bomb, then health; kind 2 would stop the plane's fire
            int r = random.nextInt(10);
            int kind = r < 5 ? 0 : r < 8 ? 3 : 1;
            if (dropCounts[kind] == 1) {
                return;
            }
            for (int k = 0; k < 10; k++) {
                if (!itemActive[k]) {
                    // Marks the kind as out, so no second item of it drops until paintGame's
                    // cooldown sets it to 2.
                    dropCounts[kind] = 1;
                    itemActive[k] = true;
                    itemKind[k] = kind;
                    itemX[k] = enemyX[i];
                    itemY[k] = enemyY[i];
                    itemDx[k] = random.nextInt(2) == 0 ? -1 : 1;
                    return;
                }
            }
        }
    }

    /** 敌方子弹：x, y（像素）、每帧位移、图片种类、存在的帧数 */
    private void spawnBullet(int x, int y, int vx, int vy, int kind, int life) {
        // Uses the first free slot; with all 100 in use the bullet is dropped.
        for (int i = 0; i < 100; i++) {
            if (!bulletActive[i]) {
                bulletActive[i] = true;
                bulletX[i] = x;
                bulletY[i] = y;
                bulletVelX[i] = vx;
                bulletVelY[i] = vy;
                bulletKind[i] = kind;
                bulletLife[i] = life;
                return;
            }
        }
    }

    private void updateEnemyShots() {
        for (int i = 0; i < 100; i++) {
            if (bulletActive[i]) {
                bulletX[i] += bulletVelX[i];
                bulletY[i] += bulletVelY[i];
                // A bullet ends when its life runs out or it is more than 10 pixels off any edge.
                // A hit needs it within 9 pixels across and 11 down of the plane's centre, given
                // hitBox 6 and 8.
                if (--bulletLife[i] <= 0 || bulletX[i] < -10 || bulletX[i] > screenWidth + 10 || bulletY[i] < -10 || bulletY[i] > screenHeight + 10) {
                    bulletActive[i] = false;
                } else if (playerAlive && Math.abs(bulletX[i] - playerX) <= hitBox[0] + 3 && Math.abs(bulletY[i] - playerY) <= hitBox[1] + 3) {
                    bulletActive[i] = false;
                    playerHitX = bulletX[i];
                    playerHitY = bulletY[i];
                    hitPlayer();
                }
            }
        }
    }

    private void drawBullets(Graphics g) {
        for (int i = 0; i < 100; i++) {
            if (bulletActive[i]) {
                // The frame swaps every 2 ticks.
                g.drawImage(bulletFrames[bulletKind[i]][frameTick % 4 / 2], bulletX[i], bulletY[i], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /** 道具向下飘落，碰到战机即被拾取 */
    private void updateItems() {
        for (int i = 0; i < 10; i++) {
            if (itemActive[i]) {
                itemX[i] += itemDx[i];
                itemY[i] += 2;
                // An item bounces between x 10 and screenWidth - 10 while falling 2 pixels per
                // frame. It is picked up within 16 pixels across and 18 down of the plane's
                // centre.
                if (itemX[i] < 10 || itemX[i] > screenWidth - 10) {
                    itemDx[i] = -itemDx[i];
                }
                if (itemY[i] > screenHeight + 10) {
                    itemActive[i] = false;
                } else if (playerAlive && Math.abs(itemX[i] - playerX) <= hitBox[0] + 10 && Math.abs(itemY[i] - playerY) <= hitBox[1] + 10) {
                    itemActive[i] = false;
                    collectItem(itemKind[i]);
                }
            }
        }
    }

    private void drawItems(Graphics g) {
        for (int i = 0; i < 10; i++) {
            if (itemActive[i]) {
                // The frame swaps every 4 ticks.
                g.drawImage(itemImages[itemKind[i]][frameTick % 8 / 4], itemX[i], itemY[i], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    // The enemies' explosions play in their drawing (drawDamageText, drawSkillEffects) and free
    // their slot for spawnPattern when done; nothing else is left to do for them each frame.
    private void updateExplosions() {
    }

    // Hit effects advance where they are drawn (the plane's in drawGameScene, the boss's in
    // paintGame, an enemy's flash in checkCollisions); nothing else is left to do each frame.
    private void updateHitEffects() {
    }

    // The bombs' timers run in updatePlayer, their chain and sweep in drawSprites and
    // moveShots; nothing else is left to do each frame.
    private void updateBombs() {
    }
}

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Runnable, so an instance can be passed to a Thread such as gameThread. Its drawing
 * follows the Canvas paint contract.
 */
public final class GameCanvas extends Canvas implements Runnable {
  /**
   * The array exists from construction, but each of its three elements is null until an image is
   * stored there.
   */
  public Image[] titleImages = new Image[3];
  
  public Image[] bombImages = new Image[4];
  
  /**
   * Holds exactly two entries, so only indexes 0 and 1 are valid.
   */
  public String[] introTexts = new String[] { 
      "2036年超级变异电脑病毒“美杜莎”袭击了全世界。导致人类文明社会跌入崩溃的边缘。", "病毒“美杜莎”用来向人类进攻的武器，正是人类自己制造的电子部队!而唯独只有你驾驶的雷电战机是例外！战胜美杜莎，拯救人类吧！" };
  
  public Image background;
  
  public Image backgroundImage;
  
  public int loadIndex = 0;
  
  public boolean paused;
  
  public boolean gameOver;
  
  public boolean soundOn;
  
  public Image[] buttonImages2 = new Image[3];
  
  public Image cachedImage2 = null;
  
  /**
   * Three entries, the same count as buttonImages2 and titleImages.
   */
  public String[] menuItems2 = new String[] { "增加生命", "增加炸弹", "威力升级" };
  
  public String[] menuItems3;
  
  public String[] helpItems;
  
  public int score;
  
  public int level;
  
  public Image bannerImage;
  
  public Image[] bannerFrames;
  
  public boolean barVisible;
  
  public boolean fireReleased;
  
  public int lives;
  
  public int animTick;
  
  public int clearTimer;
  
  public String message;
  
  public int frameCount;
  
  public int combo;
  
  public String caption;
  
  public String statusText;
  
  public long startTime;
  
  private Image[] explosionImages;
  
  public int dialogState;
  
  public int comboCount;
  
  public String playerName;
  
  public Engine client;
  
  public boolean connected;
  
  public boolean exiting;
  
  public String messageText;
  
  /**
   * Final and not set here, so every constructor must assign it exactly once before returning;
   * otherwise the class does not compile. The same holds for burstDx, burstDy, bossPatterns and
   * scoreThresholds.
   */
  private final Font font;
  
  /**
   * Static and not final, so any code can change it, and every instance sees the new value. A
   * short holds values only up to 32767.
   */
  public static short screenWidth = 240;
  
  public static short screenHeight = 320;
  
  /**
   * Stored as a byte, so it only holds values from -128 to 127.
   */
  private byte difficulty;
  
  public static boolean debugMode = false;
  
  public Player musicPlayer;
  
  /**
   * Starts null. Any use before assignment throws NullPointerException; the same applies to every
   * other array and object field declared here without an initializer.
   */
  private Vector effectList;
  
  private int[] highScores;
  
  private int coinCount;
  
  private Main midlet;
  
  private Thread gameThread;
  
  private Random random;
  
  private Actor player;
  
  public boolean running;
  
  private int frameTick;
  
  private int countdown;
  
  private byte screenState;
  
  private byte menuPhase;
  
  private byte bombType;
  
  private int frameCounter;
  
  private final byte[] burstDx;
  
  private final byte[] burstDy;
  
  private byte[] hitBox;
  
  private int dialogType;
  
  private int lastOptionIndex;
  
  private Image[] titleImages2;
  
  private Image[] menuImages;
  
  private Image[] bulletImages;
  
  private Image gauzeImage;
  
  private Image[] backgroundImages;
  
  private int[] enemyXs;
  
  private int[] backgroundOffsets;
  
  /**
   * Static table with four entries, so valid indexes are 0 to 3; any other index throws
   * ArrayIndexOutOfBoundsException.
   */
  private static byte[] enemyShotCounts = new byte[] { 1, 1, 2, 2 };
  
  private Image[] arrowImages;
  
  private Image[] playerImages;
  
  private Image[][] shotImages;
  
  public Image leftIcon;
  
  public Image continueIcon;
  
  public Image[] portraitImages;
  
  public Image[] bossImages;
  
  private Image[] bossImages2;
  
  private Image[] fontImages;
  
  private Image bossImage;
  
  private int bossHealth;
  
  private boolean[] bombUsed;
  
  private int bossPhase2;
  
  private int playerHeight;
  
  private boolean[] enemyAlive;
  
  private int[] enemyHealth;
  
  private int[] enemyY2;
  
  private int[] enemyHitTimers;
  
  private int bulletCount;
  
  private int bulletIndex;
  
  private Image bulletImage;
  
  private Image[] bombImages2;
  
  public Image[] altFrames;
  
  private boolean[] enemyKilled;
  
  private int itemX;
  
  private int aimX;
  
  private int aimY;
  
  private int heroSpeed;
  
  private int comboCount2;
  
  private boolean fromGame;
  
  private int deathTimer;
  
  private int bulletDelay;
  
  private int attackCooldown;
  
  private int health;
  
  private int maxLives;
  
  private int ammo;
  
  private boolean effectPlaying;
  
  private int effectX;
  
  private int effectY;
  
  private int bossTimer;
  
  private int bossPhase;
  
  private boolean[] active;
  
  private int[] bulletX;
  
  private int[] bulletY;
  
  private int[] bulletSpeed;
  
  private int[] bombX;
  
  private int[] bombY;
  
  private int[] enemyY;
  
  private int[] enemyType;
  
  private int[] enemySpeed;
  
  private int cooldown;
  
  private int[] enemyHp;
  
  private int comboTimer;
  
  public int currentStage;
  
  private boolean menuLocked;
  
  private boolean downPressed;
  
  private boolean bossAlive;
  
  private boolean helpFlag;
  
  /**
   * Static, so loaded images stay shared across instances; all six slots start null.
   */
  private static Image[] bombEnemyImages = new Image[6];
  
  private static Image[] backSprites = new Image[6];
  
  /**
   * Static, so all canvases share these 60 by 6 slots (360 images) and they outlive any single
   * instance. Every slot is null until loaded.
   */
  private static Image[][] digitImages = new Image[60][6];
  
  private boolean[] bulletActive2;
  
  private int[] counts;
  
  private int[] effectX2;
  
  private int[] effectY2;
  
  private int[] effectSubType;
  
  private int[] explosionFrame;
  
  private int[] explosionTimer;
  
  private int[] enemyW;
  
  private int[] enemyH;
  
  private int[] enemyHealth2;
  
  private int[] effectValue;
  
  private int[] bulletX2;
  
  private int[] bulletY2;
  
  private int[] slotAge;
  
  private boolean[] effectVisible;
  
  private boolean[] bonusAlive;
  
  private Image[][] bonusFrames;
  
  private boolean[] bulletActive;
  
  private int[] bonusX;
  
  private int[] bonusY;
  
  private int[] bonusTimer;
  
  private int[] bulletVelX;
  
  private int[] bulletVelY;
  
  private int[] bulletLife;
  
  private int[] aimVector;
  
  /**
   * Static 4 by 2 table; every slot is null until assigned.
   */
  private static Image[][] buttonFrames = new Image[4][2];
  
  private boolean[] bombActive;
  
  private int[] bombX2;
  
  private int[] bombY2;
  
  private int[] bombSpeed;
  
  private int[] bombRadius;
  
  private int[] bombTimer;
  
  private int[] bombFrame;
  
  private int pageIndex;
  
  private Image cachedImage;
  
  private boolean cleared;
  
  private int[] infoTimers;
  
  private boolean hintVisible;
  
  private int gameMode;
  
  private boolean dialogOpen;
  
  private int dialogTimer;
  
  private int dialogIndex;
  
  private int dialogSize;
  
  private long nowTime;
  
  private long elapsedMillis;
  
  public int highScore;
  
  public String[] itemNames;
  
  public String[] rankLabels;
  
  private byte currentIndex;
  
  private byte[][] enemyPaths;
  
  private Actor[] actors;
  
  private short[][] enemyBoxes;
  
  public int dialogTick;
  
  private String[] menuItems;
  
  private Image[] buttonImages;
  
  private Image[] tuiImages;
  
  public long startTime2;
  
  private String[] helpPages;
  
  private String[] wrappedText;
  
  private Image cornerImage;
  
  private Image[] coverFrames;
  
  private Image[] cursorImages;
  
  private int barOffset;
  
  private int blinkFrame;
  
  private int clipX;
  
  private int clipY;
  
  private int clipWidth;
  
  private int clipHeight;
  
  private int boxX;
  
  private int boxY;
  
  private int boxWidth;
  
  private int boxHeight;
  
  private int lineHeight;
  
  public int textX;
  
  public int textY;
  
  public int firstLine;
  
  public int lastScroll;
  
  private boolean endReached;
  
  private boolean panelHidden;
  
  public int leftY;
  
  public int panelY;
  
  public int scrollTick;
  
  public int frameRate;
  
  public int panelTargetY;
  
  public byte animMode;
  
  public short[][] animKeyframes;
  
  public Image[] pageImages;
  
  public Image[] animImages;
  
  /**
   * Static one-slot array; only index 0 is valid.
   */
  private static Image[] sa2Image = new Image[1];
  
  public int animIndex;
  
  public boolean animLoop;
  
  public int[] animDelays;
  
  public Image[] animFrames;
  
  public int animStep;
  
  public int animCount;
  
  public int animSpeed;
  
  public int animTime;
  
  private final short[][] bossPatterns;
  
  public int collisionCount;
  
  public int[] hitX;
  
  public int[] hitY;
  
  public boolean[] effectOn;
  
  public int[] hitTimers;
  
  private int[] frameIndices;
  
  private boolean[] finished;
  
  private int finishedCount;
  
  private int shakeOffset;
  
  private byte scoreLevel;
  
  private final int[] scoreThresholds;
  
  private int sequenceIndex;
  
  public short[] enemyHpTable;
  
  private byte[][] formationPatterns;
  
  public int invulnerableTime;
  
  public byte[][] directionVectors;
  
  private int[] dropCounts;
  
  private Image[] dropImages;
  
  private Image levelCover;
  
  private int breakIndex;
  
  private int seedA;
  
  private int seedB;
  
  public int keyCode;
  
  public Image exitImage;
}

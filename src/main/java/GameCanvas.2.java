import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints whichever screen the byte state selects and loads its images step by step.
 * Most resources are per-instance slots that are filled only while still null.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Image[] splashImages = new Image[3];
    public Image[] loadingImages = new Image[4];
    public Image backgroundImage;
    public int tick = 0;
    public boolean subMenuShown;
    public boolean paused;
    public boolean soundEnabled;
    public Image[] iconImages = new Image[3];
    public Image overlayImage = null;
    public String[] itemNames = {"\u589e\u52a0\u751f\u547d", "\u589e\u52a0\u70b8\u5f39", "\u5a01\u529b\u5347\u7ea7"};
    public String[] menuItems;
    public String[] helpTexts;
    public int listOffset;
    public int listIndex;
    public Image cursorImage;
    public Image[] effectImages;
    public boolean showHint;
    public boolean showPrompt;
    public int score;
    public int highScore;
    public String playerName;
    public int rank;
    public int rankCount;
    public String leftLabel;
    public String rightLabel;
    public long startTime;
    public int timerValue;
    public int timerLimit;
    public String message;
    public GameController controller;
    private final Font font;
    /**
     * Static defaults of 240 by 320. Every layout position below is computed from these two
     * values.
     */
    public static short screenWidth = 240;
    public static short screenHeight = 320;
    private byte stage;
    private Actor boss;
    private int paintCount;
    private byte state;
    private byte[] playerHitBox;
    private int subMenuIndex;
    private Image[] titleImages;
    private Image[] menuImages;
    private Image[] switchImages;
    private Image gauzeImage;
    private Image[] extraImages;
    /**
     * Background image count per stage, read with stage - 1, so stage must be 1 to 4. Stage 3 and
     * stage 4 use two backgrounds each.
     */
    private static byte[] stageBackgroundCounts = {1, 1, 2, 2};
    private Image[] stageImages;
    private Image[] playerImages;
    private Image[][] shotImages;
    private Image[] hitImages;
    private Image[] numberImages;
    private Image uiImage;
    private int powerTimer;
    private boolean[] powerActive;
    private int shotWidth;
    private int shotHeight;
    private boolean[] shotActive;
    private int[] shotX;
    private int[] shotY;
    private int[] shotDelay;
    private int shotType;
    private Image wingImage;
    private Image[] bombImages;
    public Image[] bombImagesAlt;
    private boolean[] shotHit;
    private int playerX;
    private int playerY;
    private int planeType;
    private boolean playerAlive;
    private int playerFrame;
    private int entryTimer;
    private int invincibleTimer;
    private int bombCount;
    private boolean timerFrozen;
    private int explosionX;
    private int explosionY;
    private int playerTilt;
    private int playerSpeed;
    private int shotCooldown;
    private int enemyTick;
    private static Image[] enemyBlastImages = new Image[6];
    private static Image[] enemyBlastImagesAlt = new Image[6];
    /**
     * This array is static, so every instance shares it. Releasing stage data empties the whole
     * array, not only the current stage's rows.
     */
    private static Image[][] enemyImages = new Image[60][6];
    private boolean[] enemyActive;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyWidth;
    private int[] enemyHeight;
    private Image[][] enemyShotImages;
    private boolean[] enemyShotActive;
    private static Image[][] itemImages = new Image[4][2];
    private boolean playerDying;
    private boolean bossActive;
    private int tutorialCount;
    private byte bossIndex;
    private byte[][] bossData;
    private Actor[] bosses;
    private short[][] bossHitBoxes;
    public int dialogIndex;
    private String[] subMenuItems;
    private Image[] buttonImages;
    public Image[] tipImages;
    private static Image[] specialAttackImages = new Image[1];
    public boolean tutorialDone;
    public int[] stageImageHeights;
    private Image[] itemIcons;
    private Image itemBackground;

    private boolean loadMenuResources(boolean load) {
        if (load) {
            for (int i = 0; i < titleImages.length; i++) {
                // The loader only fills null slots, so calling this again while the images are
                // still held does not reload them.
                titleImages[i] = loadImageIfMissing(titleImages[i], new StringBuffer("/title_").append(i).append(".png").toString());
            }
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = loadImageIfMissing(menuImages[i], new StringBuffer("/menu_").append(i).append(".png").toString());
            }
            switchImages[0] = loadImageIfMissing(switchImages[0], "/off.png");
            switchImages[1] = loadImageIfMissing(switchImages[1], "/on.png");
            numberImages[0] = loadImageIfMissing(numberImages[0], "/num_0.png");
            numberImages[1] = loadImageIfMissing(numberImages[1], "/num_1.png");
            gauzeImage = loadImageIfMissing(gauzeImage, "/gauze.png");
            return true;
        }
        // Unloading releases only the title images. Menu, switch, number and gauze images stay
        // loaded.
        for (int i = 0; i < titleImages.length; i++) {
            titleImages[i] = null;
        }
        System.gc();
        return true;
    }

    // Loads one step of the shared game resources; returns true once the last step is reached.
    private boolean loadGameData(boolean load, int step) {
        // A negative step returns false, the same result as an unfinished load, so the caller
        // cannot tell the two apart.
        if (step < 0) {
            logMessage("error in loadData_1 guage < 0");
            return false;
        }
        // With load false this method releases nothing and just returns false.
        if (load) {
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
                    // Only plane types 1 and 3 use shot levels 4 to 6. For the other types those
                    // slots stay null.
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
                    for (int i1 = 0; i1 < enemyBlastImages.length; i1++) {
                        enemyBlastImages[i1] = loadImageIfMissing(enemyBlastImages[i1], new StringBuffer("/bomb_enemy_").append(i1).append(".png").toString());
                        // Same file as the line above, loaded into a separate Image object for the
                        // second array.
                        enemyBlastImagesAlt[i1] = loadImageIfMissing(enemyBlastImagesAlt[i1], new StringBuffer("/bomb_enemy_").append(i1).append(".png").toString());
                    }
                    break;
                case 7:
                // Steps 7 and 8 both target the same slot. The second call finds it filled and
                // does nothing.
                case 8:
                    specialAttackImages[0] = loadImageIfMissing(specialAttackImages[0], "/sa2_0.png");
                    break;
                case 11:
                    // The bound is fixed at 5, so hitImages must hold at least five entries.
                    for (int i1 = 0; i1 < 5; i1++) {
                        hitImages[i1] = loadImageIfMissing(hitImages[i1], new StringBuffer("/hited_").append(i1).append(".png").toString());
                    }
                    break;
                case 12:
                    for (int i1 = 0; i1 < enemyShotImages.length; i1++) {
                        enemyShotImages[i1][0] = loadImageIfMissing(enemyShotImages[i1][0],
                                new StringBuffer("/eshot").append(i1).append("_").append(0).append(".png").toString());
                        enemyShotImages[i1][1] = loadImageIfMissing(enemyShotImages[i1][1],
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
                    wingImage = loadImageIfMissing(wingImage, "/wing.png");
                    // Plane types 2 and 3 take their bombs from the subfolder into bombImagesAlt.
                    // Every other type fills bombImages.
                    if (planeType != 2 && planeType != 3) {
                        for (int i1 = 0; i1 < bombImages.length; i1++) {
                            bombImages[i1] = loadImageIfMissing(bombImages[i1], new StringBuffer("/zhadan").append(i1 + 1).append(".png").toString());
                        }
                        break;
                    }
                    for (int i1 = 0; i1 < bombImagesAlt.length; i1++) {
                        bombImagesAlt[i1] = loadImageIfMissing(bombImagesAlt[i1], new StringBuffer("/zhadan/zhadan").append(i1 + 1).append(".png").toString());
                    }
                    break;
                case 15:
                    // If the menu loader already filled these slots, those images are kept and
                    // these paths are never read.
                    numberImages[0] = loadImageIfMissing(numberImages[0], "/num0.png");
                    numberImages[1] = loadImageIfMissing(numberImages[1], "/num1.png");
                    uiImage = loadImageIfMissing(uiImage, "/ui.png");
                    gauzeImage = loadImageIfMissing(gauzeImage, "/gauze.png");
                    break;
                case 16:
                    buttonImages[0] = loadImageIfMissing(buttonImages[0], "/xit1.png");
                    buttonImages[1] = loadImageIfMissing(buttonImages[1], "/xit2.png");
                    break;
                // Steps 9, 10 and 17 load nothing. Only step 18 reports that loading is complete.
                case 18:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    // Loads one step of the current stage's resources, or releases them when load is false.
    private boolean loadStageData(boolean load, int step) {
        if (step < 0) {
            logMessage("error in loadData_2 guage < 0");
            return false;
        }
        if (load) {
            switch (step) {
                case 2:
                    // The bosses are built only when bosses is null. Releasing stage data resets
                    // it to null, which is what lets the next stage build its own set.
                    if (bosses == null) {
                        // One Actor per entry of this stage's boss data, and the first one becomes
                        // the active boss. For example, a stage with three entries gets
                        // bosses[0..2] and bossIndex 0.
                        bosses = new Actor[bossData[stage - 1].length];
                        for (int i1 = 0; i1 < bosses.length; i1++) {
                            bosses[i1] = new Actor(this, bossData[stage - 1][i1]);
                        }
                        boss = bosses[0];
                        bossIndex = 0;
                    }
                    break;
                case 7:
                    // The array is recreated on every load, so each slot starts null and is always
                    // read from file. stageImageHeights must be at least as long as this array.
                    stageImages = new Image[stageBackgroundCounts[stage - 1]];
                    for (int i1 = 0; i1 < stageImages.length; i1++) {
                        stageImages[i1] = loadImageIfMissing(stageImages[i1],
                                new StringBuffer("/stage").append(stage).append("/").append(i1).append(".png").toString());
                        // This relies on the image having loaded. A null slot would throw here.
                        stageImageHeights[i1] = stageImages[i1].getHeight();
                    }
                    break;
                default:
                    break;
            }
            // These images load on every step regardless of step number. After the first step, the
            // null check turns each of these calls into a no-op.
            for (int i1 = 0; i1 < itemIcons.length; i1++) {
                itemIcons[i1] = loadImageIfMissing(itemIcons[i1], new StringBuffer("/item").append(i1).append(".png").toString());
            }
            itemBackground = loadImageIfMissing(itemBackground, "/itemd.png");
            tipImages[0] = loadImageIfMissing(tipImages[0], "/tishi.png");
            tipImages[1] = loadImageIfMissing(tipImages[1], "/tishi1.png");
            tipImages[2] = loadImageIfMissing(tipImages[2], "/tishi2.png");
            switch (stage) {
                case 1:
                    switch (step) {
                        case 11:
                            for (int i1 = 0; i1 < 1; i1++) {
                                enemyImages[40][0] = loadImageIfMissing(enemyImages[40][0],
                                        new StringBuffer("/enemy/e40_").append(0).append(".png").toString());
                                // Enemy types 41 and 42 share the same Image object as type 40, so
                                // clearing any one of them drops only that reference.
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
                // Stages 3 and 4 use the same enemy set.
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
            // Step 15 ends the stage load, independent of the stage number.
            if (step == 15) {
                return true;
            }
            return false;
        }
        // Release path. It drops boss frames, stage backgrounds, player, extra and shot images and
        // every enemy image. Item, tip, hit and blast images stay loaded.
        if (bosses != null) {
            for (int i1 = 0; i1 < bosses.length; i1++) {
                if (bosses[i1].frames != null) {
                    for (int i2 = 0; i2 < bosses[i1].frames.length; i2++) {
                        bosses[i1].frames[i2] = null;
                    }
                    bosses[i1].frames = null;
                }
            }
            // Resetting bosses to null is required so that step 2 builds a fresh set for the next
            // stage.
            bosses = null;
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
        if (extraImages != null) {
            for (int i1 = 0; i1 < extraImages.length; i1++) {
                extraImages[i1] = null;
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
        // Asks the VM to reclaim the dropped images before the next load begins.
        System.gc();
        return false;
    }

    // Creates the image only when it is not loaded yet.
    private static Image loadImageIfMissing(Image image, String path) {
        // Only a null slot triggers a file read. A slot that is already filled is returned
        // unchanged.
        if (image == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e1) {
                logMessage("create Image error");
                // On failure this returns the argument, which is null in this branch. The slot
                // therefore stays empty and the next call tries again.
                return image;
            }
        }
        return image;
    }

    /**
     * Boxes overlap when the centre distance on each axis is within the sum of the half sizes.
     * playerHitBox holds the player's half width and half height.
     */
    private void checkEnemyCollisions() {
        // Exactly 20 enemy slots are checked, so every enemy array must hold at least 20 entries.
        for (int i = 0; i < 20; i++) {
            if (enemyActive[i] && playerAlive && Math.abs(enemyX[i] - playerX) <= enemyWidth[i] / 2 + playerHitBox[0] && Math.abs(enemyY[i] - playerY) <= enemyHeight[i] / 2 + playerHitBox[1]) {
                explosionX = enemyX[i];
                explosionY = enemyY[i];
                killPlayer();
            }
            // Shot type 2 skips shot collisions entirely.
            if (shotType != 2) {
                for (int i1 = 0; i1 < shotActive.length; i1++) {
                    // Shot half sizes are trimmed before testing. Shift binds looser than minus,
                    // so a 25 by 20 shot tests as 5 by 5.
                    if (enemyActive[i] && shotActive[i1] && Math.abs(enemyX[i] - shotX[i1]) <= enemyWidth[i] / 2 + (shotWidth - 15 >> 1)
                            && Math.abs(enemyY[i] - shotY[i1]) <= enemyHeight[i] / 2 + (shotHeight - 10 >> 1) && shotDelay[i1] <= 0) {
                        shotActive[i1] = false;
                        // This only marks the hit. Nothing here applies damage to the enemy.
                        shotHit[i1] = true;
                    }
                }
            }
        }
        // The boss hit box is looked up with boss.type - 1, so the type is 1-based. boss must
        // already be set by the stage loader.
        if (playerAlive && boss.active && Math.abs(boss.x - playerX) <= bossHitBoxes[boss.type - 1][0] + playerHitBox[0]
                && Math.abs(boss.y - playerY) <= bossHitBoxes[boss.type - 1][1] + playerHitBox[1]) {
            explosionX = boss.x;
            explosionY = boss.y;
            killPlayer();
        }
        if (shotType != 2) {
            for (int i = 0; i < shotActive.length; i++) {
                if (boss.active && shotActive[i] && Math.abs(boss.x - shotX[i]) <= bossHitBoxes[boss.type - 1][0] + (shotWidth - 15 >> 1)
                        && Math.abs(boss.y - shotY[i]) <= bossHitBoxes[boss.type - 1][1] + (shotHeight - 10 >> 1) && shotDelay[i] <= 0) {
                    shotActive[i] = false;
                    shotHit[i] = true;
                }
            }
            return;
        }
    }

    private void respawnPlayer() {
        playerAlive = true;
        playerDying = false;
        playerFrame = 0;
        // Adds to the current bomb count rather than resetting it.
        bombCount += 3;
        // Gives 60 updates of invincibility, counted down only while the timer is not frozen.
        invincibleTimer = 60;
        entryTimer = 20;
        // Starts at 10 and is decremented before the test, so the first shot fires on the 11th
        // update.
        shotCooldown = entryTimer >> 1;
        playerX = screenWidth / 2;
        // Starts 20 pixels below the screen and flies in during entryTimer.
        playerY = screenHeight + 20;
        playerTilt = 0;
        playerSpeed = 1;
    }

    private void updatePlayer() {
        updatePlayerMovement();
        if (entryTimer > 0) {
            entryTimer--;
        } else if (stage == 1 && entryTimer == 0 && tutorialCount < 1 && !tutorialDone) {
            // first stage: show the tutorial dialog once the player has flown in
            dialogIndex = 1;
            setState((byte) 14);
            // A negative value keeps both branches from running again until the next respawn.
            entryTimer = -5;
        }
        if (invincibleTimer > 0 && !timerFrozen) {
            invincibleTimer--;
        }
        for (int i = 0; i < shotDelay.length; i++) {
            if (shotActive[i] && shotDelay[i] > 0) {
                // Each update takes 2 off the delay, but only for active shots.
                shotDelay[i] -= 2;
            }
        }
        shotCooldown--;
        if (shotCooldown < 0) {
            firePlayerShot();
        }
        updatePlayerShots();
        for (int i = 0; i < powerActive.length; i++) {
            // Only the first active power is handled each update, because the loop returns after
            // it.
            if (powerActive[i]) {
                int i1 = 0;
                while (true) {
                    if (i1 >= enemyShotActive.length) {
                        // This point is reached once every enemy shot has been cleared, which
                        // happens on every update while the power is active.
                        switch (i) {
                            case 0:
                                // Power 0 ends once powerTimer reaches 70 and power 1 once it
                                // reaches 89. Any higher index is never switched off here, and
                                // powerTimer is not reset here.
                                if (powerTimer >= 70) {
                                    powerActive[0] = false;
                                }
                                break;
                            case 1:
                                if (powerTimer >= 89) {
                                    powerActive[1] = false;
                                }
                                break;
                            default:
                                break;
                        }
                        powerTimer++;
                        return;
                    }
                    enemyShotActive[i1] = false;
                    i1++;
                }
            }
        }
    }

    private void updateEnemyWaves() {
        // Spawns whenever enemyTick is a multiple of 50, including 0. enemyTick is not advanced
        // here.
        if (enemyTick % 50 == 0) {
            spawnEnemies();
        }
        updateEnemies();
        updateEnemyShots();
        updateItems();
        updateExplosions();
    }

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

    private void drawSubMenu(Graphics graphics) {
        subMenuShown = true;
        graphics.setFont(font);
        for (int i = 0; i < subMenuItems.length; i++) {
            if (subMenuIndex == i) {
                // Anchor 17 is HCENTER | TOP. Rows are 35 pixels apart starting at a quarter of
                // the height, so on 320 pixels they sit at 80, 115, 150 and so on.
                graphics.drawImage(buttonImages[1], screenWidth >> 1, screenHeight / 4 + i * 35, 17);
                // 16777215 is 0xFFFFFF, white, used for the selected row. Other rows are drawn in
                // 1555199 on the unselected button.
                graphics.setColor(16777215);
                // The label is drawn 5 pixels below the top of its button.
                graphics.drawString(subMenuItems[i], screenWidth >> 1, screenHeight / 4 + i * 35 + 5, 17);
            } else {
                graphics.drawImage(buttonImages[0], screenWidth >> 1, screenHeight / 4 + i * 35, 17);
                graphics.setColor(1555199);
                graphics.drawString(subMenuItems[i], screenWidth >> 1, screenHeight / 4 + i * 35 + 5, 17);
            }
        }
        drawBottomBar(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
    }

    public final void paint(Graphics graphics) {
        // The modulus keeps the counter between 0 and 2147483645, so the increment never
        // overflows.
        paintCount = (paintCount + 1) % 2147483646;
        drawCurrentState(graphics);
    }

    private void drawCurrentState(Graphics graphics) {
        // The default font is set on every paint, so screens that change the font do not leak it
        // into the next frame.
        graphics.setFont(Font.getFont(0, 0, 0));
        switch (state) {
            case 0:
                drawLogo(graphics);
                return;
            case 1:
                drawSplash(graphics);
                return;
            case 2:
                drawTitleMenu(graphics);
                return;
            case 3:
            // All of these states draw the game screen. Any state not listed here draws nothing.
            case 8:
            case 14:
            case 102:
            case 103:
                paintGame(graphics);
                break;
            case 4:
                drawMainMenu(graphics);
                return;
            case 5:
                drawHelp(graphics);
                return;
            case 6:
                drawAbout(graphics);
                return;
            case 7:
                drawPauseMenu(graphics);
                return;
            case 9:
                drawGameOver(graphics);
                return;
            case 10:
                drawLoading(graphics);
                return;
            case 11:
                drawStory(graphics);
                return;
            case 12:
                drawRanking(graphics);
                return;
            case 13:
                drawNameInput(graphics);
                return;
            case 15:
                drawSettings(graphics);
                return;
            case 16:
                drawStore(graphics);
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
                drawCredits(graphics);
                return;
            default:
                break;
        }
    }
}

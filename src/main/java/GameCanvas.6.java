import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen that keeps shots in 100 fixed slots and targets in 20, and moves, tests and draws
 * them each frame.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static and writable. Every bounds check and centring offset reads these values.
     */
    public static short screenWidth = 240;
    public static short screenHeight = 320;

    private byte difficulty;
    private Actor player;

    private Image[][] shotImages;
    private Image[] bossImages2;
    private int aimX;
    private int aimY;
    private int bossTimer;

    private byte scoreLevel;
    private int coinCount;
    private int[] infoTimers;
    private final int[] scoreThresholds;

    /**
     * bulletX holds each shot's type, bulletY its x position and bulletSpeed its y position, both
     * in tenths of a pixel. All of them are addressed by the same slot index q, from 0 to 99.
     */
    private int[] bulletX;
    private int[] bulletY;
    private boolean[] active;
    private int[] bulletSpeed;

    /**
     * bombX and bombY are the per-frame x and y steps, also in tenths of a pixel, that moveBullets
     * adds to bulletY and bulletSpeed.
     */
    private int[] bombX;
    private int[] bombY;
    private int bulletCount;
    private int cooldown;
    private int frameTick;

    private int[] enemyY;
    private int[] enemyType;

    private int[] enemyW;
    private int[] enemyH;
    private int[] enemyY2;

    public int[] hitX;
    public int[] hitY;
    public boolean[] effectOn;
    public int[] hitTimers;
    private int[] enemyHitTimers;

    private int bossHealth;
    private int[] enemyHp;
    private boolean[] bulletActive2;
    private int maxLives;

    public Image[] altFrames;
    private int health;
    private int comboCount2;

    private int bossPhase;
    private int[] enemySpeed;
    private Image[] bombImages2;

    private int[] enemyHealth;
    private boolean[] enemyAlive;
    private boolean[] bombUsed;
    private int[] effectX2;
    private int[] effectY2;
    private boolean[] effectVisible;
    private int[] enemyHealth2;
    private int[] frameIndices;
    private boolean cleared;
    private boolean[] finished;
    private int finishedCount;
    private int sequenceIndex;

    private static Image[] sa2Image = new Image[1];

    public int score;
    public int startTimer;
    public int combo;
    public String statusText;
    public String caption;
    private boolean hintVisible;

    public Image[] titleImages = new Image[3];
    public Image[] hudImages = new Image[4];
    public Image background;

    public boolean barVisible;
    public boolean soundOn;
    public long startTime;

    private final short[][] bossPatterns;

    private void fireWave() {

        switch (bossTimer) {
        // bossTimer 0 fires a volley. bossTimer 1 restores one life and returns to 0.
        case 0:
            for (int q = 0; q < enemyAlive.length; q++) {
                if (enemyAlive[q] && enemyHitTimers[q] <= 0) {
                    // Each live enemy fires its pair only when bulletCount is 1 and its
                    // enemyHitTimers entry is 0 or less. The pair starts 10 pixels to either side
                    // and 20 above.
                    if (bulletCount == 1) {
                        addSlot(0, 0, -80, enemyHealth[q] - 10, enemyY2[q] - 20, 7, 12, 0, 0);
                        addSlot(0, 0, -80, enemyHealth[q] + 10, enemyY2[q] - 20, 7, 12, 0, 0);
                        cooldown = 3;
                    }
                }
            }
            // comboCount2 0 and 2 fire the same patterns, and so do 1 and 3. bossPhase 1 to 5
            // picks the volley; other phases fire nothing but still return.
            if (comboCount2 == 0) {
                switch (bossPhase) {
                case 1:
                    addSlot(1, 0, -180, aimX, aimY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addSlot(1, 0, -180, aimX, aimY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 3:
                    addSlot(1, 0, -180, aimX - 15, aimY - 25, 8, 18, 1, 0);
                    addSlot(1, 0, -180, aimX + 15, aimY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addSlot(1, 0, -180, aimX - 25, aimY - 25, 17, 15, 2, 0);
                    addSlot(1, 0, -180, aimX + 25, aimY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addSlot(1, 0, -130, aimX, aimY - 25, 30, 15, 3, 0);
                    cooldown = 3;
                    break;
                }
                return;
            } else if (comboCount2 == 1) {
                switch (bossPhase) {
                case 1:
                    addSlot(2, 0, -150, aimX - 9, aimY - 25, 9, 13, 1, 0);
                    // The second shot starts 34 pixels higher, so the pair is staggered rather
                    // than side by side.
                    addSlot(2, 0, -150, aimX + 9, aimY - 25 - 34, 9, 13, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addSlot(2, -30, -100, aimX - 15, aimY - 25, 9, 13, 2, 0);
                    addSlot(2, 0, -180, aimX, aimY - 25, 9, 13, 4, 0);
                    // Right-hand shots mirror the left ones in x step and x offset.
                    addSlot(2, 30, -100, aimX + 15, aimY - 25, 9, 13, 2, 2);
                    cooldown = 3;
                    break;
                case 3:
                    addSlot(2, -25, -100, aimX - 15, aimY - 25, 9, 13, 2, 0);
                    addSlot(2, 25, -100, aimX + 15, aimY - 25, 9, 13, 2, 2);
                    addSlot(2, -55, -100, aimX - 35, aimY - 25, 9, 13, 3, 0);
                    addSlot(2, 55, -100, aimX + 35, aimY - 25, 9, 13, 3, 2);
                    addSlot(2, 0, -180, aimX, aimY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addSlot(2, -45, -180, aimX - 15, aimY - 25, 9, 13, 5, 0);
                    addSlot(2, 45, -180, aimX + 15, aimY - 25, 9, 13, 5, 2);
                    addSlot(2, -55, -100, aimX - 35, aimY - 25, 9, 13, 3, 0);
                    addSlot(2, 55, -100, aimX + 35, aimY - 25, 9, 13, 3, 2);
                    addSlot(2, 0, -180, aimX, aimY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addSlot(2, -20, -100, aimX - 30, aimY - 25, 9, 13, 2, 0);
                    addSlot(2, 20, -100, aimX + 30, aimY - 25, 9, 13, 2, 2);
                    addSlot(2, -70, -180, aimX - 50, aimY - 25, 9, 13, 5, 0);
                    addSlot(2, 70, -180, aimX + 50, aimY - 25, 9, 13, 5, 2);
                    addSlot(2, 0, -180, aimX - 15, aimY - 25, 9, 13, 4, 0);
                    addSlot(2, 0, -180, aimX + 15, aimY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                }
                return;
            } else if (comboCount2 == 2) {
                switch (bossPhase) {
                case 1:
                    addSlot(1, 0, -180, aimX, aimY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addSlot(1, 0, -180, aimX, aimY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 3:
                    addSlot(1, 0, -180, aimX - 15, aimY - 25, 8, 18, 1, 0);
                    addSlot(1, 0, -180, aimX + 15, aimY - 25, 8, 18, 1, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addSlot(1, 0, -180, aimX - 25, aimY - 25, 17, 15, 2, 0);
                    addSlot(1, 0, -180, aimX + 25, aimY - 25, 17, 15, 2, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addSlot(1, 0, -130, aimX, aimY - 25, 30, 15, 3, 0);
                    cooldown = 3;
                    break;
                }
                return;
            } else if (comboCount2 == 3) {
                switch (bossPhase) {
                case 1:
                    addSlot(2, 0, -150, aimX - 9, aimY - 25, 9, 13, 1, 0);
                    addSlot(2, 0, -150, aimX + 9, aimY - 25 - 34, 9, 13, 1, 0);
                    cooldown = 3;
                    break;
                case 2:
                    addSlot(2, -30, -100, aimX - 15, aimY - 25, 9, 13, 2, 0);
                    addSlot(2, 0, -180, aimX, aimY - 25, 9, 13, 4, 0);
                    addSlot(2, 30, -100, aimX + 15, aimY - 25, 9, 13, 2, 2);
                    cooldown = 3;
                    break;
                case 3:
                    addSlot(2, -25, -100, aimX - 15, aimY - 25, 9, 13, 2, 0);
                    addSlot(2, 25, -100, aimX + 15, aimY - 25, 9, 13, 2, 2);
                    addSlot(2, -55, -100, aimX - 35, aimY - 25, 9, 13, 3, 0);
                    addSlot(2, 55, -100, aimX + 35, aimY - 25, 9, 13, 3, 2);
                    addSlot(2, 0, -180, aimX, aimY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 4:
                    addSlot(2, -45, -180, aimX - 15, aimY - 25, 9, 13, 5, 0);
                    addSlot(2, 45, -180, aimX + 15, aimY - 25, 9, 13, 5, 2);
                    addSlot(2, -55, -100, aimX - 35, aimY - 25, 9, 13, 3, 0);
                    addSlot(2, 55, -100, aimX + 35, aimY - 25, 9, 13, 3, 2);
                    addSlot(2, 0, -180, aimX, aimY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                case 5:
                    addSlot(2, -20, -100, aimX - 30, aimY - 25, 9, 13, 2, 0);
                    addSlot(2, 20, -100, aimX + 30, aimY - 25, 9, 13, 2, 2);
                    addSlot(2, -70, -180, aimX - 50, aimY - 25, 9, 13, 5, 0);
                    addSlot(2, 70, -180, aimX + 50, aimY - 25, 9, 13, 5, 2);
                    addSlot(2, 0, -180, aimX - 15, aimY - 25, 9, 13, 4, 0);
                    addSlot(2, 0, -180, aimX + 15, aimY - 25, 9, 13, 4, 0);
                    cooldown = 3;
                    break;
                }
                return;
            }
            break;
        case 1:
            // Health rises by one and never ends above maxLives, and a value already above it is
            // pulled down. With maxLives 3, health 2 becomes 3 and health 5 becomes 3.
            if (health + 1 < maxLives) {
                health++;
            } else {
                health = maxLives;
            }
            bossTimer = 0;
            break;
        }

    }

    private void moveBullets() {
        for (int q = 99; q >= 0; q--) {
            if (active[q]) {
                if(bulletX[q] == 10 || bulletX[q] == 11 || bulletX[q] == 12) {
                    // Types 10 to 12 gain -2 tenths of upward speed every frame, so they climb
                    // faster the longer they live.
                    bombY[q] -= 2;
                }
                if(bulletX[q] == 5){
                    // Type 5 speeds up by the slot index modulo 5, with 0 read as 1. Slot 12 gains
                    // -2 per frame, while slots 0, 5 and 10 gain -1.
                    bombY[q] -= q % 5 == 0 ? 1 : q % 5;
                }
                // Positions advance after the step changes, so a new acceleration already counts
                // this frame. A y step of -180 moves a shot 18 pixels up per frame.
                bulletY[q] += bombX[q];
                bulletSpeed[q] += bombY[q];
            }
        }
    }

    private void checkCollisions(Graphics g2d) {
        // bombUsed[2] is rebuilt on every call. It ends true only if some type 5 shot was active
        // during this pass.
        bombUsed[2] = false;
        for (int q = 0; q < 100; q++) {
            if (active[q]) {
                switch (bulletX[q]) {
                case 0:
                case 1:
                case 2:
                case 10:
                case 11:
                case 12:
                    // Integer division truncates toward zero. A shot is dropped once its y is -110
                    // tenths or less, or its whole-pixel x falls outside 0 to screenWidth.
                    if (bulletSpeed[q] / 10 < -10 || bulletY[q] / 10 < 0 || bulletY[q] / 10 > screenWidth) {
                        active[q] = false;
                        break;
                    }
                    // While barVisible, these shots neither hit slots nor the player, and
                    // drawSprites skips drawing types 0 to 2.
                    if(barVisible) {
                        break;
                    }
                    for (int w = 0; w < 20; w++) {
                        // Boxes overlap when the centre distance is within half the slot size plus
                        // the shot's half extents in enemyY and enemyType. The loop goes on after
                        // a hit, so one shot can strike several overlapping slots in one frame.
                        if (bulletActive2[w] && Math.abs(bulletY[q] / 10 - effectX2[w]) <= (enemyW[w] >> 1) +
                            enemyY[q]
                            && Math.abs(bulletSpeed[q] / 10 - effectY2[w]) <= (enemyH[w] >> 1) +
                            enemyType[q]) {
                            // The flash frame follows frameTick % 10: 0-2 shows image 0, 3-4 image
                            // 1, 5-6 image 2, 7-8 image 3 and 9 image 4.
                            if (frameTick % 10 > 8) {
                                g2d.drawImage(bossImages2[4], effectX2[w], effectY2[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else if (frameTick % 10 > 6) {
                                g2d.drawImage(bossImages2[3], effectX2[w], effectY2[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else if (frameTick % 10 > 4) {
                                g2d.drawImage(bossImages2[2], effectX2[w], effectY2[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else if (frameTick % 10 > 2) {
                                g2d.drawImage(bossImages2[1], effectX2[w], effectY2[w], Graphics.HCENTER | Graphics.BOTTOM);
                            } else {
                                g2d.drawImage(bossImages2[0], effectX2[w], effectY2[w], Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            // A slot is released only when it is hit again with health already at
                            // or below zero. The hit that takes it there just deducts.
                            if (enemyHealth2[w] <= 0) {
                                releaseSlot(w);
                            } else {
                                effectVisible[w] = true;
                                if (bulletX[q] == 0) {
                                    enemyHealth2[w] -= 2;
                                } else if (comboCount2 == 1) {
                                    enemyHealth2[w] -= 10;
                                } else {
                                    // Damage is 5 + 5 * bossPhase, from 10 at phase 1 to 30 at
                                    // phase 5. A phase outside 1 to 5 deals nothing. Type 0 always
                                    // deals 2, and comboCount2 1 fixes the damage at 10.
                                    switch (bossPhase) {
                                    case 1:
                                        enemyHealth2[w] -= 10;
                                        break;
                                    case 2:
                                        enemyHealth2[w] -= 15;
                                        break;
                                    case 3:
                                        enemyHealth2[w] -= 20;
                                        break;
                                    case 4:
                                        enemyHealth2[w] -= 25;
                                        break;
                                    case 5:
                                        enemyHealth2[w] -= 30;
                                        break;
                                    }
                                }
                            }
                            // type 1 shots pierce and stay alive after a hit
                            if (bulletX[q] != 1) {
                                active[q] = false;
                            }
                        }
                    }
                    // This test runs even if the shot was spent on a slot above. player.level must
                    // be at least 1 and within bossPatterns, whose rows give the player's half
                    // width and half height.
                    if (player.alive && Math.abs(bulletY[q] / 10 - player.x) <= bossPatterns[player.level - 1][0] + enemyY[q] && Math.abs(bulletSpeed[q] / 10 - player.y) <= bossPatterns[player.level - 1][1] + enemyType[q]) {
                        // The hit marker uses the shot's own index, so effectOn, hitX and hitY
                        // need at least 100 entries.
                        effectOn[q] = true;
                        hitX[q] = bulletY[q] / 10;
                        hitY[q] = bulletSpeed[q] / 10;
                        if (bulletX[q] == 0) {
                            Actor.addScore(player, 2);
                        } else if (comboCount2 == 1) {
                            Actor.addScore(player, 10);
                        } else {
                            // Score follows the same table as the slot damage above.
                            switch (bossPhase) {
                            case 1:
                                Actor.addScore(player, 10);
                                break;
                            case 2:
                                Actor.addScore(player, 15);
                                break;
                            case 3:
                                Actor.addScore(player, 20);
                                break;
                            case 4:
                                Actor.addScore(player, 25);
                                break;
                            case 5:
                                Actor.addScore(player, 30);
                                break;
                            }
                        }
                        active[q] = false;
                        // This break leaves the switch, as the one below does. The shot is already
                        // inactive.
                        break;
                    }
                    break;
                case 3:
                case 4:
                    // bombUsed[0] keeps type 3 alive and bombUsed[1] keeps type 4. Once the flag
                    // is false, the shot ends.
                    if (!bombUsed[bulletX[q] - 3]) {
                        active[q] = false;
                        break;
                    }
                    // While active, types 3 and 4 deal 50 to every occupied slot each frame,
                    // wherever they are.
                    for (int w = 0; w < 20; w++) {
                        if (bulletActive2[w]) {
                            if (enemyHealth2[w] <= 0) {
                                releaseSlot(w);
                            } else {
                                effectVisible[w] = true;
                                enemyHealth2[w] -= 50;
                            }
                        }
                    }
                    // The range is half the screen each way plus the player's size, so a shot near
                    // the centre covers the whole screen. 50 is added every frame it stays active.
                    if (player.alive && Math.abs(bulletY[q] / 10 - player.x) <= bossPatterns[player.level - 1][0]
                            + (screenWidth >> 1)
                            && Math.abs(bulletSpeed[q] / 10 - player.y) <= bossPatterns[player.level - 1][1] + (screenHeight >> 1)) {
                        Actor.addScore(player, 50);
                    }
                    break;
                case 5:
                    bombUsed[2] = true;
                    // A type 5 shot reaches 66 pixels up and down from its centre. It stays until
                    // that centre is more than 66 pixels above the top.
                    if (bulletSpeed[q] / 10 + 66 < 0) {
                        active[q] = false;
                        break;
                    }
                    for (int w = 0; w < 20; w++) {
                        // The beam's box is 8 pixels to each side and 66 up and down. It deals 6
                        // per frame and is not ended by a hit.
                        if (bulletActive2[w] && Math.abs(bulletY[q] / 10 - effectX2[w]) <= (enemyW[w] >> 1)
                                + 8
                                && Math.abs(bulletSpeed[q] / 10 - effectY2[w]) <= (enemyH[w] >> 1) + 66) {
                            if (enemyHealth2[w] <= 0) {
                                releaseSlot(w);
                            } else {
                                effectVisible[w] = true;
                                enemyHealth2[w] -= 6;
                            }
                        }
                    }
                    if (player.alive && Math.abs(bulletY[q] / 10 - player.x) <= bossPatterns[player.level - 1][0] + 8
                            && Math.abs(bulletSpeed[q] / 10 - player.y) <= bossPatterns[player.level - 1][1] + 66) {
                        Actor.addScore(player, 18);
                    }
                    break;
                }
            }
        }
    }

    private void drawSprites(Graphics g2d) {
        // Collisions run first, so shots spent this frame are not drawn and hit flashes lie under
        // the shots.
        checkCollisions(g2d);
        for (int q = 0; q < 100; q++) {
            if (active[q]) {
                int width2;
                int height2;
                switch (bulletX[q]) {
                case 0:
                case 1:
                case 2:
                    // Width and height come from frame 0, so both animation frames must share that
                    // size.
                    width2 = shotImages[enemySpeed[q]][0].getWidth();
                    height2 = shotImages[enemySpeed[q]][0].getHeight();
                    if(barVisible) {
                        break;
                    }
                    if (comboCount2 == 0) {
                        // With comboCount2 0, sprite set 3 is drawn three times 20 pixels apart
                        // and the others twice at plus and minus 10. The collision box is still
                        // the single one at bulletY.
                        if(enemySpeed[q] == 3){
                            // frameTick % 4 / 2 alternates frames 0 and 1 every two ticks. Anchor
                            // 3 is HCENTER | VCENTER, and enemyHp supplies the drawRegion
                            // transform.
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10 - 20, bulletSpeed[q] / 10, 3);
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10 + 20, bulletSpeed[q] / 10, 3);
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10, bulletSpeed[q] / 10, 3);
                        }else{
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10 - 10, bulletSpeed[q] / 10, 3);
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10 + 10, bulletSpeed[q] / 10, 3);
                        }
                    } else if (comboCount2 == 1) {
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10, bulletSpeed[q] / 10, 3);
                    } else if (comboCount2 == 2) {
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10, bulletSpeed[q] / 10, 3);
                    } else if (comboCount2 == 3) {
                            g2d.drawRegion(shotImages[enemySpeed[q]][frameTick % 4 / 2], 0, 0, width2, height2,
                                enemyHp[q], bulletY[q] / 10, bulletSpeed[q] / 10, 3);
                    }
                    break;
                case 3:
                    for (int w = 0; w < finished.length; w++) {
                        if (!finished[w]) {
                            if (comboCount2 == 2 || comboCount2 == 3) {
                                // hitTimers holds x, y pairs: entry w uses hitTimers[2w] and
                                // hitTimers[2w + 1].
                                g2d.drawImage(altFrames[frameIndices[w]], hitTimers[w << 1], hitTimers[(w << 1) +
                                    1],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                g2d.drawImage(bombImages2[frameIndices[w]], hitTimers[w << 1], hitTimers[(w << 1) +
                                    1],
                                    Graphics.VCENTER | Graphics.HCENTER);
                            }
                            // every second frame advance the animation; halfway through, start the next one
                            if ((frameTick & 1) == 0) {
                                frameIndices[w]++;
                                // Each explosion shows frames 0 to 3 for two ticks each, 8 ticks
                                // in all. It starts the next one on reaching frame 2, so
                                // explosions begin 4 ticks apart. Every active type 3 shot runs
                                // this loop, so several of them advance the chain faster.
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
                    // Once every explosion has started and the last has finished, bossHealth
                    // becomes 70. This repeats each frame while the shot stays active.
                    if (finishedCount > finished.length - 1 && finished[finished.length - 1]) {
                        bossHealth = 70;
                    }
                    break;
                case 4:
                    // Resets the clip to the whole screen before drawing the wide sprite.
                    g2d.setClip(0, 0, screenWidth, screenHeight);
                    if (frameTick % 4 < 2) {
                        // The sprite sits half a screen right or left of the shot, swapping every
                        // two ticks.
                        g2d.drawImage(sa2Image[0], bulletY[q] / 10 + screenWidth / 2, bulletSpeed[q] / 10,
                            Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g2d.drawImage(sa2Image[0], bulletY[q] / 10 - screenWidth / 2, bulletSpeed[q] / 10,
                            Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;
                }
            }
        }
    }

    private void addProgress(int par1) {
        coinCount += par1;
        // A negative par1 that takes coinCount below the first threshold resets scoreLevel to 0.
        if (coinCount < scoreThresholds[0] && scoreLevel != 0) {
            scoreLevel = 0;
        }
        // At most one level is gained per call, even when several thresholds are passed. Each
        // level adds one to health without the maxLives cap. With thresholds 100 and 300, going
        // from 90 to 310 raises scoreLevel only to 1.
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
                // The centre offset is included but is overdrawn by the fill pass.
                g2d.drawString(text, x + i, y + j, anchorFlags);
            }
        }
        g2d.setColor(fillColor);
        g2d.drawString(text, x, y, anchorFlags);
    }

    private void advanceSequence() {
        // The first call only builds the table for difficulty and resets sequenceIndex; spawning
        // starts on the next call. difficulty must then be 1 to 4, or infoTimers keeps whatever it
        // held.
        if (!cleared) {
            switch (difficulty) {
            case 1:
                infoTimers = new int[]{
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
                infoTimers = new int[]{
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
                // Entries left unset stay 0, so those steps call spawnPattern(0).
                infoTimers = new int[120];
                infoTimers[0] = 51;
                infoTimers[1] = 50;
                infoTimers[2] = 52;
                infoTimers[4] = 53;
                infoTimers[5] = 52;
                infoTimers[6] = 59;
                infoTimers[8] = 51;
                infoTimers[10] = 52;
                infoTimers[11] = 50;
                infoTimers[12] = 58;
                infoTimers[13] = 50;
                infoTimers[14] = 52;
                infoTimers[16] = 51;
                infoTimers[18] = 60;
                infoTimers[20] = 53;
                infoTimers[21] = 51;
                infoTimers[22] = 51;
                infoTimers[23] = 53;
                infoTimers[24] = 52;
                infoTimers[26] = 58;
                infoTimers[28] = 52;
                infoTimers[29] = 52;
                infoTimers[31] = 50;
                infoTimers[32] = 60;
                infoTimers[34] = 53;
                infoTimers[35] = 50;
                infoTimers[37] = 59;
                infoTimers[39] = 53;
                infoTimers[41] = 51;
                infoTimers[42] = 52;
                infoTimers[43] = 50;
                infoTimers[44] = 51;
                infoTimers[45] = 60;
                infoTimers[47] = 53;
                infoTimers[48] = 52;
                infoTimers[49] = 53;
                infoTimers[51] = 60;
                infoTimers[53] = 52;
                infoTimers[54] = 51;
                infoTimers[56] = 52;
                infoTimers[57] = 53;
                infoTimers[59] = 59;
                infoTimers[60] = 50;
                infoTimers[62] = 51;
                infoTimers[64] = 53;
                infoTimers[66] = 51;
                infoTimers[67] = 60;
                infoTimers[68] = 52;
                infoTimers[70] = 53;
                infoTimers[71] = 58;
                infoTimers[73] = 51;
                infoTimers[75] = 53;
                infoTimers[76] = 59;
                infoTimers[77] = 52;
                infoTimers[79] = 53;
                infoTimers[81] = 51;
                infoTimers[83] = 52;
                infoTimers[85] = 51;
                infoTimers[87] = 50;
                infoTimers[88] = 60;
                infoTimers[90] = 52;
                infoTimers[91] = 59;
                infoTimers[93] = 51;
                infoTimers[94] = 53;
                infoTimers[95] = 52;
                infoTimers[96] = 53;
                infoTimers[97] = 52;
                infoTimers[98] = 51;
                infoTimers[100] = 52;
                infoTimers[101] = 53;
                infoTimers[103] = 52;
                infoTimers[105] = 51;
                infoTimers[106] = 60;
                infoTimers[108] = 50;
                infoTimers[109] = 59;
                infoTimers[111] = 53;
                infoTimers[113] = 52;
                infoTimers[114] = 51;
                infoTimers[115] = 60;
                infoTimers[116] = 52;
                infoTimers[117] = 53;
                infoTimers[118] = 58;
                infoTimers[119] = 50;
                break;
            case 4:
                infoTimers = new int[29];
                infoTimers[0] = 58;
                infoTimers[2] = 59;
                infoTimers[4] = 60;
                infoTimers[6] = 58;
                infoTimers[8] = 58;
                infoTimers[9] = 59;
                infoTimers[11] = 60;
                infoTimers[13] = 51;
                infoTimers[14] = 58;
                infoTimers[16] = 58;
                infoTimers[18] = 50;
                infoTimers[19] = 60;
                infoTimers[21] = 53;
                infoTimers[22] = 50;
                infoTimers[24] = 59;
                infoTimers[26] = 58;
                infoTimers[27] = 58;
                infoTimers[28] = 53;
                break;
            }
            cleared = true;
            sequenceIndex = 0;
        } else {
            // Each call uses one entry. With difficulty 4's 29 entries, indexes 0 to 28 spawn, the
            // call at 29 activates the boss, and later calls do nothing.
            if (sequenceIndex < infoTimers.length) {
                spawnPattern(infoTimers[sequenceIndex++]);
            } else if (sequenceIndex++ == infoTimers.length) {
                // sequence exhausted: activate the boss once
                hintVisible = true;
                player.alive = true;
            }
        }
    }

}

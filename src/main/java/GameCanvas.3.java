import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
        implements Runnable {


    public Image[] titleImages = new Image[3];
    public Image[] bombImages = new Image[4];

    public Image background;
    public int loadIndex = 0;
    public boolean paused ;
    /**
     * Many positions below are fixed pixels for 240 x 320, such as the 240 x 160 flash and the
     * store rows, so changing these sizes alone does not rescale them.
     */
    public static short screenWidth = 240;

    public static short screenHeight = 320;
    private byte difficulty;
    private int coinCount;
    public static boolean debugMode = false;

    private int frameCounter;
    public Image[] buttonImages2 = new Image[3];


    private Image[] titleImages2;
    private byte bombType;

    private int lastOptionIndex;
    private Image[] menuImages;

    private byte menuPhase;

    private Image[] backgroundImages;

    private Image[] playerImages;

    private Image[] bulletImages;

    private int dialogType;

    private int barOffset;

    private Image cachedImage;

    public String[] menuItems3;



    public Image cachedImage2 = null;

    private int blinkFrame;

    private int lineHeight;

    private Image cornerImage;

    private Image[] cursorImages;

    public String[] menuItems2 = {"\u589e\u52a0\u751f\u547d", "\u589e\u52a0\u70b8\u5f39", "\u5a01\u529b\u5347\u7ea7"};

    private Image[] tuiImages;

    private Image[] coverFrames;

    public long startTime2;

    public int lives;

    private int health;

    private int bossPhase;

    private String[] wrappedText;

    public int firstLine;

    public int textX;

    public int textY;

    private boolean panelHidden;

    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    private boolean endReached;

    private int comboTimer;

    public int animTime;

    public int animTick;

    public boolean animLoop;
    private int maxLives;
    private final Font font;
    private int comboCount2;
    private String[] helpPages;
    public int clearTimer;

    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    public int lastScroll;
    public boolean soundOn;
    public boolean gameOver;


    /** 开场动画，frameCounter 为当前阶段，阶段 8 释放动画图片并进入游戏 */
    private void drawIntroScene(final Graphics graphics) {
        // Images are requested on every frame. Stage 8 sets all these slots to null, so they are
        // filled only while the intro is running.
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(this.font);
            this.titleImages[0] = loadImageIfMissing(this.titleImages[0], "/Animation1.png");
            this.titleImages[1] = loadImageIfMissing(this.titleImages[1], "/Animation2.png");
            this.titleImages[2] = loadImageIfMissing(this.titleImages[2], "/Animation3.png");
            bombImages[0] = loadImageIfMissing(bombImages[0], "/Boss1.png");
            bombImages[1] = loadImageIfMissing(bombImages[1], "/Boss2.png");
            bombImages[2] = loadImageIfMissing(bombImages[2], "/Boss3.png");
            bombImages[3] = loadImageIfMissing(bombImages[3], "/Boss4.png");
            graphics.setColor(16777215);
            graphics.drawString("跳过", screenWidth - 40, screenHeight - 20, 0);
            // frameCounter selects the stage. animTick or clearTimer counts frames within the
            // stage and is reset on every advance. A "> n" test lasts n + 2 frames: stage 0 runs
            // 22 frames, and stages 4 to 6 run 7 frames each.
            switch (this.frameCounter) {
                case 0: {
                    // animTick % 10 < 5 gives a blink of 5 frames on and 5 frames off.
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
                    }
                    if (this.animTick % 10 < 5) {
                        graphics.drawImage(this.titleImages[2], 0, 0, 0);
                    } else {
                        graphics.setColor(16711680);
                        // The red flash covers a fixed 240 x 160 area rather than screenWidth.
                        // Over this 7-frame stage, frames 0 to 4 show the image and frames 5 and 6
                        // show red.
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    // Slides the first boss image down 2 px per frame: clearTimer 0 gives y =
                    // -124, 30 gives -64, and 61 (the last frame of this stage) gives -2. Stage 2
                    // never resets clearTimer, so this slide starts from whatever value it held on
                    // entry. Only stages 3 to 7 reset it to 0.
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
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
                        this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth >> 1, 180 + i * this.lineHeight, 16777215, 0, 17);
                    }
                    graphics.drawImage(this.titleImages[0], 0, 0, 0);
                    graphics.drawImage(this.titleImages[1], 0, 0, 0);
                    // Each boss bobs 2 to 3 px upward for 5 of every 10 frames, for 22 frames in
                    // total.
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
                case 8: {
                    // Stage 8 runs once. It clears this canvas's references to the intro images,
                    // stops music, loads stage data and help text, then resets frameCounter to 0
                    // so a later intro starts from stage 0.
                    for (int i = 0; i < this.titleImages.length; ++i) {
                        this.titleImages[i] = null;
                    }
                    for (int i = 0; i < bombImages.length; ++i) {
                        bombImages[i] = null;
                    }
                    stopMusic();
                    loadStageData(false, this.difficulty);
                    for (int i = 0; i < this.tuiImages.length; ++i) {
                        this.tuiImages[i] = loadImageIfMissing(this.tuiImages[i], new StringBuffer("/tui").append(i).append(".png").toString());
                    }
                    this.helpPages = (new String[]{"释放核弹：0键\n蓄力攻击：按住5键集气，集满后松开5键"});
                    // Help text is wrapped to the screen width minus the width of the "帮助" label
                    // drawn beside it.
                    this.wrappedText = this.wrapText(this.helpPages[0], screenWidth - this.font.stringWidth("帮助"));
                    loadStageData(false, 0);
                    loadStageData(true, 6);
                    this.difficulty = 1;
                    this.changeScreen((byte) 11);
                    this.frameCounter = 0;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void drawStoreScreen(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(this.font);
        this.background = loadImageIfMissing(this.background, "/Store.png");
        this.playerImages[0] = loadImageIfMissing(this.playerImages[0], "/player0_1.png");
        this.playerImages[1] = loadImageIfMissing(this.playerImages[1], "/player1_1.png");
        this.playerImages[3] = loadImageIfMissing(this.playerImages[3], "/player2_1.png");
        this.playerImages[4] = loadImageIfMissing(this.playerImages[4], "/player3_1.png");
        this.buttonImages2[0] = loadImageIfMissing(this.buttonImages2[0], "/Store_tu0.png");
        this.buttonImages2[1] = loadImageIfMissing(this.buttonImages2[1], "/Store_tu1.png");
        this.buttonImages2[2] = loadImageIfMissing(this.buttonImages2[2], "/Store_tu2.png");
        this.cachedImage2 = loadImageIfMissing(this.cachedImage2, "/StoreArrow.png");
        graphics.drawImage(this.background, 0, 0, 0);
        // The arrow follows loadIndex at 22 px steps: rows 0, 1 and 2 put it at y 83, 105 and 127.
        graphics.drawImage(this.cachedImage2, 72, 83 + this.loadIndex * 22, 0);
        // comboCount2 values 0 to 3 map to playerImages slots 0, 1, 3 and 4. Slot 2 is not used
        // here, and any other value draws no ship.
        if (this.comboCount2 == 0) {
            graphics.drawImage(this.playerImages[0], (screenWidth >> 1) + 65, 150, 17);
        } else if (this.comboCount2 == 1) {
            graphics.drawImage(this.playerImages[1], (screenWidth >> 1) + 65, 150, 17);
        } else if (this.comboCount2 == 2) {
            graphics.drawImage(this.playerImages[3], (screenWidth >> 1) + 65, 150, 17);
        } else if (this.comboCount2 == 3) {
            graphics.drawImage(this.playerImages[4], (screenWidth >> 1) + 65, 150, 17);
        }
        // The loop bound comes from menuItems2 but the text drawn comes from menuItems3, so
        // menuItems3 needs at least menuItems2.length (3) entries. Rows fall at screenHeight / 2 -
        // 83 + 22 * i, which is 77, 99 and 121 at 320 px height.
        for (int i = 0; i < this.menuItems2.length; ++i) {
            graphics.setColor(16776960);
            graphics.drawString(this.menuItems3[i], screenWidth / 2 - 32, screenHeight / 2 - 83 + i * 22, 0);
        }
        drawBitmapText(graphics, 0, new StringBuffer(String.valueOf(this.coinCount)).toString(), screenWidth / 2 - 30, screenHeight / 2 - 106);
        switch (this.loadIndex) {
            case 0: {
                graphics.drawImage(this.buttonImages2[0], 5, 265, 0);
                break;
            }
            case 1: {
                graphics.drawImage(this.buttonImages2[1], 5, 265, 0);
                break;
            }
            case 2: {
                graphics.drawImage(this.buttonImages2[2], 5, 265, 0);
                break;
            }
        }
        this.drawBottomBar(graphics, "确定", "返回");
        // All four notices fill the same 30 px band at mid-screen. If several conditions hold at
        // once, the last one drawn is the only one visible.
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
        if (this.bossPhase >= 5 && this.loadIndex == 2) {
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

    private void drawMainBackdrop(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // tuiImages and bulletImages must already be loaded. The logo sequence and intro stage 8
        // load them. Anchor 3 centres an image, and 36 pins its bottom-left corner.
        graphics.drawImage(this.tuiImages[0], screenWidth >> 1, screenHeight >> 1, 3);
        graphics.drawImage(this.tuiImages[1], 5, (screenHeight >> 1) - this.tuiImages[0].getHeight() / 4, 0);
        graphics.drawImage(this.tuiImages[2], screenWidth >> 1, screenHeight >> 1, 3);
        graphics.drawImage(this.tuiImages[1], 92, (screenHeight >> 1) + this.tuiImages[0].getHeight() / 4 - 2, 36);
        graphics.drawImage(this.tuiImages[3], 0, screenHeight, 36);
        graphics.drawImage(this.bulletImages[1], 5, screenHeight - 4, 36);
        graphics.drawImage(this.bulletImages[0], screenWidth - this.bulletImages[0].getWidth() - 5, screenHeight - 4, 36);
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
                    graphics.drawImage(this.cachedImage, screenWidth >> 1, screenHeight >> 1, 3);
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
                    graphics.drawImage(this.cachedImage, screenWidth >> 1, screenHeight >> 1, 3);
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
                    graphics.drawImage(this.cachedImage, screenWidth >> 1, screenHeight >> 1, 3);
                    if (this.startTime2 >= 20L) {
                        this.bombType = 3;
                        this.startTime2 = 0L;
                        return;
                    }
                    break;
                }
                case 3: {
                    // Drops the logo image and asks for a collection before the menu images are
                    // loaded.
                    this.cachedImage = null;
                    System.gc();
                    this.bulletImages[0] = loadImageIfMissing(this.bulletImages[0], "/off1.png");
                    this.bulletImages[1] = loadImageIfMissing(this.bulletImages[1], "/on1.png");
                    for (int i = 0; i < this.tuiImages.length; ++i) {
                        this.tuiImages[i] = loadImageIfMissing(this.tuiImages[i], new StringBuffer("/tui").append(i).append(".png").toString());
                    }
                    this.loadStep(0, true, 999);
                    this.changeScreen((byte) 1);
                    // startTime2 is read here as a millisecond timestamp, while phases 0 to 2 use
                    // it as a frame counter. The sleep pads the logo to at least one second after
                    // that time: if 300 ms have passed, it sleeps 700 ms. If startTime2 is 0 or
                    // older than a second, it does not sleep. The sleep blocks whichever thread is
                    // painting.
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
        graphics.drawImage(this.titleImages2[0], 0, 0, 20);
        if (this.bombType == 0) {
            graphics.drawImage(this.titleImages2[5], (screenWidth - this.titleImages2[5].getWidth()) / 2, (screenHeight - this.titleImages2[5].getHeight()) / 2, 0);
            graphics.drawImage(this.titleImages2[4], screenWidth >> 1, 295, 17);
        } else if (this.bombType == 1) {
            for (int i = 0; i <= this.lastOptionIndex; ++i) {
                graphics.drawImage(this.menuImages[2], screenWidth >> 1, 63 + i * 25, 17);
            }
            // The clip height (lastOptionIndex + 1) * 25 - 8 shows menuImages[0] only over
            // existing rows. For 3 rows (lastOptionIndex 2), the clip runs from y 66 with height
            // 67.
            graphics.setClip(0, 66, screenWidth, (this.lastOptionIndex + 1) * 25 - 8);
            graphics.drawImage(this.menuImages[0], screenWidth >> 1, 66, 17);
            // A 22 px clip at row dialogType limits the highlight image to the selected row.
            graphics.setClip(0, 63 + this.dialogType * 25, screenWidth, 22);
            graphics.drawImage(this.menuImages[3], screenWidth >> 1, 64 + this.dialogType * 25, 17);
            graphics.drawImage(this.menuImages[1], screenWidth >> 1, 67, 17);
            this.drawBottomBar(graphics, "确定", "返回");
            // Resets the clip so the text box drawn below is not cut to the menu area.
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // The text box appears only when animLoop is set and coinCount is not positive.
        if (this.animLoop && this.coinCount <= 0) {
            this.drawTextBox(graphics);
        }
    }


    private void drawSoundButton(final Graphics graphics) {
        graphics.drawImage(this.menuImages[4], screenWidth >> 1, 141, 17);
        // debugMode chooses which of the two bulletImages (off1 or on1) is drawn, centred below y
        // 160.
        if (!GameCanvas.debugMode) {
            graphics.drawImage(this.bulletImages[0], screenWidth >> 1, screenHeight >> 1, 17);
        } else {
            graphics.drawImage(this.bulletImages[1], screenWidth >> 1, screenHeight >> 1, 17);
        }
    }

    private void drawHelpScroll(final Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        this.drawHeroSprite(graphics);
        if (this.difficulty > 0 && this.difficulty <= 4) {
            graphics.drawImage(this.coverFrames[0], this.clipX + 2, screenHeight >> 1, 0);
            // A 20 x 38 window at x 179. Each step in difficulty shifts coverFrames[1] 20 px left,
            // so the window shows the next 20 px cell of that image.
            graphics.setClip(179, 210, 20, 38);
            graphics.drawImage(this.coverFrames[1], 180 - (this.difficulty - 1) * 20, 210, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        // Draws seven black bars at the top and seven mirrored at the bottom. They are spaced 8 px
        // apart, shrink from 7 to 1 px in height, and are shifted inward by barOffset.
        for (int i = 0; i < 7; ++i) {
            graphics.fillRect(this.clipX, this.clipY + 1 + i * 8 + this.barOffset, this.clipWidth, 7 - i);
            graphics.fillRect(this.clipX, screenHeight - 7 - i * 8 - this.barOffset, this.clipWidth, 7 - i);
        }
        // 滚动字幕：滚完后进入下一关或帮助画面
        if (this.menuPhase == 1 || this.panelHidden || this.menuPhase == 6) {
            graphics.setClip(0, this.clipY, screenWidth, this.clipHeight);
            graphics.setColor(9044223);
            // textY falls by one pixel per comboTimer step, so the crawl starts at the bottom of
            // the clip and moves up.
            this.textY = this.clipHeight - this.comboTimer;
            // The crawl ends once the last line has scrolled past. Lines sit 2 * lineHeight apart,
            // so with clipHeight 200, 5 lines and lineHeight 16 it ends at comboTimer 200 + 5 * 32
            // = 360.
            if (this.comboTimer >= this.clipHeight + this.wrappedText.length * (this.lineHeight << 1)) {
                if (this.menuPhase != 1 && this.menuPhase != 6) {
                    // Doubles animTime only while the doubled value stays below maxLives. With
                    // maxLives 10, 4 becomes 8, but 8 stays 8 because 16 is not below 10.
                    if (this.animTime << 1 < this.maxLives) {
                        this.animTime <<= 1;
                    }
                    this.loadStageData(false, this.difficulty + 1);
                    this.titleImages2[0] = loadImageIfMissing(this.titleImages2[0], "/title_0.png");
                    this.cursorImages[0] = loadImageIfMissing(this.cursorImages[0], "/win0.png");
                    this.cursorImages[1] = loadImageIfMissing(this.cursorImages[1], "/win1.png");
                    this.changeScreen((byte) 6);
                } else {
                    this.firstLine = 0;
                    this.lastScroll = 0;
                    this.loadStageData(false, 6);
                    this.loadStageData(true, 1);
                    this.textY = this.boxY + this.lineHeight;
                    // blinkFrame is used as an index into helpPages here, so it must be below
                    // helpPages.length when the crawl ends in this branch.
                    this.wrappedText = this.wrapText(this.helpPages[this.blinkFrame], 100);
                    this.changeScreen((byte) 13);
                    this.difficulty = 1;
                }
            }
            for (int i = 0; i < this.wrappedText.length; ++i) {
                this.drawOutlinedText(graphics, this.wrappedText[i], screenWidth / 2 - 50, 20 + i * this.lineHeight, 16777215, 0, 17);
            }
            // Skips lines that have scrolled above -lineHeight. The loop stops at the first line
            // whose start time comboTimer has not reached yet.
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
        // MIDP drawRect covers width + 1 pixels, so the clip adds 1 to keep the right border
        // visible.
        graphics.setClip(this.boxX, this.boxY, this.boxWidth + 1, screenHeight);
        graphics.setColor(5921370);
        graphics.drawRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
        // The box tail alternates with the parity of blinkFrame. Even frames draw cornerImage
        // mirrored (transform 2 is TRANS_MIRROR) with backgroundImages[3] right-aligned (anchor
        // 24). Odd frames draw the unmirrored corner centred at x 105.
        if (this.blinkFrame % 2 == 0) {
            graphics.drawRegion(this.cornerImage, 0, 0, this.cornerImage.getWidth(), this.cornerImage.getHeight(), 2, 20, this.boxHeight + this.boxY, 0);
            graphics.drawImage(this.backgroundImages[3], this.boxWidth, this.boxY + this.boxHeight + 6, 24);
        } else {
            graphics.drawImage(this.backgroundImages[4], this.boxX, this.boxY + this.boxHeight + 5, 0);
            graphics.drawImage(this.cornerImage, 105, this.boxHeight + this.boxY, 17);
        }
        graphics.setColor(16777215);
        // Draws a page of wrappedText starting at lastScroll. A line fits while (i + 1) *
        // (lineHeight + 2) <= boxHeight + 1 - lineHeight. With boxHeight 80 and lineHeight 14 the
        // limit is 67, so 4 lines fit (4 * 16 = 64).
        for (int i = 0; i < this.wrappedText.length - this.lastScroll; ++i) {
            if (this.boxHeight + 1 - this.lineHeight >= (i + 1) * (this.lineHeight + 2)) {
                graphics.drawString(this.wrappedText[i + this.lastScroll], this.textX, this.textY + (i * this.lineHeight + 2), 17);
                // Returns once when the last line is first shown. endReached stops this from
                // repeating every frame until the page advances.
                if (this.lastScroll + i + 1 == this.wrappedText.length && !this.endReached) {
                    this.endReached = true;
                    return;
                }
                continue;
            } else {
                // On the first line that does not fit, and only if this page has not yet been
                // advanced (lastScroll == firstLine), firstLine moves forward by the number of
                // lines shown so the next page starts there.
                if (this.lastScroll == this.firstLine) {
                    this.firstLine += i;
                    this.endReached = false;
                    return;
                }
                break;
            }
        }
    }



}

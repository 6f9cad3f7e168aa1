import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public Image[] titleImages = new Image[3];
    public Image[] bombImages = new Image[4];
    public int loadIndex = 0;
    public boolean paused;
    public boolean soundOn;
    public boolean gameOver;
    public Image[] buttonImages2 = new Image[3];
    public String[] menuItems2 = {
            "增加生命",
            "增加炸弹",
            "威力升级"
    };
    public int score;
    public boolean barVisible;
    public boolean fireReleased;
    public int bonusValue;
    public String linkUrl;
    public int frameCount;
    public boolean waitingReply;
    public boolean exiting;
    public String messageText;
    private final Font font;
    public static short screenWidth = 240;
    public static short screenHeight = 320;
    private byte difficulty;
    public static boolean debugMode = false;
    private int coinCount;
    private Main midlet;
    private Actor player;
    public boolean linkPending;
    private byte screenState;
    private byte menuPhase;
    private byte bombType;
    private int skipCount;
    private int dialogType;
    private int lastMenuIndex;
    private Image[] titleImages2;
    private Image[] soundImages;
    private int bombTimer;
    private boolean[] bombUsed;
    private boolean[] escortAlive;
    private int escortCount;
    private int planeType;
    private int flashTimer;
    private int health;
    private int maxLives;
    private int bombStock;
    private int bossPhase;
    private int textScrollY;
    private boolean menuLocked;
    private boolean downPressed;
    private boolean bossAlive;
    private boolean helpFlag;
    private boolean[] bulletActive2;
    private int[] bulletX2;
    private int[] bulletY2;
    private boolean[] bulletActive;
    private boolean[] bombActive;
    private boolean hintVisible;
    private int gameMode;
    private boolean dialogFlag;
    private int scrollOffset;
    public int highScore;
    private byte currentIndex;
    private byte[][] enemyPaths;
    private Actor[] actors;
    public int attackTimer;
    private String[] pauseItems;
    private Image[] tutorialImages;
    private String[] helpPages;
    private String[] wrappedText;
    private Image[] cursorImages;
    private int blinkFrame;
    private int textTop;
    private int boxY;
    private int lineHeight;
    public int textY;
    public int firstLine;
    public int lastScroll;
    private boolean pageComplete;
    private boolean panelHidden;
    public boolean animLoop;
    public int animTime;
    private int[] escortTimers;
    private boolean[] escortIdle;
    private int escortIndex;
    private int breakIndex;
    /**
     * Holds the last pressed key until it is consumed; -99 means no key is pending. A second press
     * before handleKey runs replaces the first.
     */
    public int keyCode;

    // Per-frame step toward the target: the longer axis moves 4 units, the other proportionally, both scaled by speed.
    public static int[] computeStep(int startX, int startY, int targetX, int targetY, int speed) {
        int stepX = 0;
        int stepY = 0;


        // Example: from (0,0) toward (10,5) at speed 2, x is the longer axis, so stepX = 4 and
        // stepY = 5*4/10 = 2, giving {8, 4}. Integer division truncates, so toward (10,2) stepY is
        // 8/10 = 0.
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

            // Equal distances take this branch, including start equal to target, which keeps the
            // divisions above from dividing by zero. The step is then a full diagonal of 4 by 4,
            // and it is never zero even at the target.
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
        // The appended '\n' makes the loop emit the last segment. Empty text yields one empty
        // line, and a null text becomes the word "null" through String.valueOf.
        String source = new StringBuffer(String.valueOf(text)).append('\n').toString();
        for (int index = 0; index < source.length(); index++) {
            lineWidth += this.font.charWidth(source.charAt(index));
            // The width check runs after the current character is added. On a width break that
            // character starts the next line (lineStart = index), while '\n' and '&' are dropped
            // by the increments below. Consecutive delimiters give empty lines.
            if (lineWidth >= maxWidth || source.charAt(index) == '&' || source.charAt(index) == '\n') {
                lines.addElement(new String(source.substring(lineStart, index)));
                lineStart = index;
                if (source.charAt(index) == '\n') {
                    lineStart++;
                }
                if (source.charAt(index) == '&') {
                    lineStart++;
                    // breakIndex is the index of the line that the '&' ends. With several '&', the
                    // last one wins.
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



    private static void drawOutlinedString(String text, int x, int y, int anchor, Graphics graphics)
    {
        // Black copies offset one pixel in four directions form the outline, then the white text
        // (0xFFFFFF) is drawn on top. The Graphics colour is left white for the caller.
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
     * This only records the key. handleKey acts on it, and keyReleased clears it.
     */
    public final void keyPressed(int keyCode2) {
        this.keyCode = keyCode2;
    }


    private void handleKey() {

        switch (this.screenState) {
            case 1:
                // main menu
                if (bombType == 0 && keyCode != -99) {
                    bombType = 1;
                    return;
                }
                if (bombType == 1) {
                    // While animLoop is set, a key only stops it and does nothing else.
                    if (keyCode != -99 && animLoop) {
                        animLoop = false;
                        return;
                    }
                    switch (keyCode) {
                        case -2:
                        case 56:
                            // dialogType wraps over 0..lastMenuIndex in both directions.
                            if (++dialogType > lastMenuIndex) {
                                dialogType = 0;
                            }
                            return;
                        case -1:
                        case 50:
                            if (--dialogType < 0) {
                                dialogType = lastMenuIndex;
                            }
                            return;
                        default:
                            if (keyCode == -6 || keyCode == -5) {
                                switch (dialogType) {
                                    case 0:
                                        loadGame();
                                        // titleImages2 entries are released before state 15. State
                                        // 101 reloads them through loadImageIfMissing.
                                        for (int i = 0; i < titleImages2.length; i++) {
                                            titleImages2[i] = null;
                                        }
                                        changeScreen((byte) 15);
                                        break;
                                    case 1:
                                        loadGame();
                                        loadRole();
                                        animLoop = true;
                                        // Only a positive coinCount leads on to state 7. Otherwise
                                        // messageText is wrapped to screenWidth - 50 and the menu
                                        // stays.
                                        if (coinCount > 0) {
                                            for (int i = 0; i < tutorialImages.length; i++) {
                                                tutorialImages[i] = loadImageIfMissing(tutorialImages[i], "/tui" + i + ".png");
                                            }
                                            helpPages = new String[]{"\u91ca\u653e\u6838\u5f39\uff1a 0\u952e\n\u84c4\u529b\u653b\u51fb\uff1a\u6309\u4f4f5\u952e\u96c6\u6c14\uff0c\u96c6\u6ee1\u540e\u677e\u5f005\u952e"};
                                            // The wrap width leaves room for the width of the
                                            // label string measured here.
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
                            // This is also reached after a selection. Only -7 or -22 then drop
                            // back to the unarmed state, bombType 0.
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
                        // With menuPhase 8, the right soft key goes back to state 8 instead of the
                        // main menu.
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
                            // The escort count restarts at 0 once all four escorts are gone, and
                            // it is capped at 2.
                            if (!escortAlive[0] && !escortAlive[1] && !escortAlive[2] && !escortAlive[3]) {
                                escortCount = 0;
                            }
                            if (escortCount < 2 && bombStock >= 0) {
                                escortCount++;
                            }
                            for (int i = 0; i < escortTimers.length; i++) {
                                escortTimers[i] = 0;
                                escortIdle[i] = true;
                            }
                            escortIdle[0] = false;
                            escortIndex = 0;
                            launchEscort();
                            return;
                        }
                        if (keyCode == 48) {
                            // The bomb costs one health and is refused at health 1, so it never
                            // takes the last life. It is also blocked while bombUsed[1] or
                            // bombUsed[2] is set.
                            if (health > 1 && !bombUsed[1] && !bombUsed[2]) {
                                health--;
                                flashTimer = 50;
                                bombTimer = 0;
                                bombUsed[1] = true;
                                // The three objects sit at the horizontal centre: at the bottom
                                // edge, then 80 and 160 pixels above it. At the default height
                                // these are 320, 240 and 160.
                                spawnObject(4, 0, -100, screenWidth / 2, screenHeight, 0, 0, 0, 0);
                                spawnObject(4, 0, -100, screenWidth / 2, screenHeight - 80, 0, 0, 0, 0);
                                spawnObject(4, 0, -100, screenWidth / 2, screenHeight - 160, 0, 0, 0, 0);
                            }
                            return;
                        }
                    }
                } else if (keyCode != 53 && keyCode != -5) {
                    if (keyCode == 48) {
                        if (!escortAlive[0] && !escortAlive[1] && !escortAlive[2] && !escortAlive[3]) {
                            escortCount = 0;
                        }
                        if (escortCount < 2 && bombStock >= 0) {
                            escortCount++;
                        }
                        for (int i = 0; i < escortTimers.length; i++) {
                            escortTimers[i] = 0;
                            escortIdle[i] = true;
                        }
                        escortIdle[0] = false;
                        escortIndex = 0;
                        launchEscort();
                        return;
                    }
                } else {
                    barVisible = true;
                }
                if (keyCode == -6) {
                    barVisible = false;
                    fireReleased = false;

                    // With health at 0 or below, the left soft key restarts the stage. Otherwise
                    // it opens the pause menu.
                    if (health <= 0) {
                        // restart the current stage
                        gameMode = 1;
                        player.score = false;
                        hintVisible = false;
                        dialogFlag = false;
                        // enemyPaths is indexed by difficulty - 1, so difficulty must be at least
                        // 1 here. actors[0] becomes the player.
                        actors = new Actor[enemyPaths[difficulty - 1].length];
                        for (int i = 0; i < this.actors.length; i++) {
                            this.actors[i] = new Actor(this, enemyPaths[difficulty - 1][i]);
                        }
                        player = actors[0];
                        currentIndex = 0;
                        for (int i = 0; i < bombUsed.length; i++) {
                            bombUsed[i] = false;
                        }
                        // The loop bounds 20, 100 and 10 are fixed. bulletActive2, bulletX2,
                        // bulletY2, bulletActive and bombActive must have at least that many
                        // entries. Cleared slots are parked at coordinates 99.
                        for (int i = 0; i < 20; i++) {
                            if (bulletActive2[i]) {
                                bulletActive2[i] = false;
                                bulletY2[i] = 99;
                                bulletX2[i] = 99;
                            }
                        }
                        for (int i = 0; i < 100; i++) {
                            if (bulletActive[i]) {
                                bulletActive[i] = false;
                            }
                        }
                        for (int i = 0; i < 10; i++) {
                            if (bombActive[i]) {
                                bombActive[i] = false;
                            }
                        }
                        saveScore();
                        health = maxLives;
                    } else {
                        stopMusic();
                        changeScreen((byte) 8);
                        dialogType = 0;
                        resetFlags();
                        keyCode = -99;
                    }
                } else if (keyCode == -7 && health <= 0) {
                    gameMode = 0;
                    changeScreen((byte) 1);
                    bombType = 1;
                    stopMusic();
                    playMusic();
                    dialogType = 0;
                    loadStep(2, false, 999);
                    loadStep(0, true, 999);
                    saveScore();
                }
                // These are held-direction flags. keyReleased clears the same flags through
                // getGameAction: RIGHT clears helpFlag, LEFT clears bossAlive, DOWN clears
                // downPressed and UP clears menuLocked.
                switch (keyCode) {
                    case -4:
                    case 54:
                        helpFlag = true;
                        return;
                    case -3:
                    case 52:
                        bossAlive = true;
                        return;
                    case -2:
                    case 56:
                        downPressed = true;
                        return;
                    case -1:
                    case 50:
                        menuLocked = true;
                        return;
                    default:
                        break;
                }
                break;
            case 5:
                // stage cleared: go on to the next stage
                fireReleased = false;
                barVisible = false;
                score = 0;
                stopMusic();
                playMusic();
                // difficulty is incremented before saveRole and loadStageData, so both see the new
                // stage number.
                difficulty++;
                saveRole();
                loadStageData(true, difficulty);
                textY = (boxY + lineHeight);
                wrappedText = wrapText(helpPages[blinkFrame], 100);
                changeScreen((byte) 13);
                break;
            case 6:
                if (keyCode == -7) {
                    // The right soft key here zeroes coinCount and stores it with saveRole before
                    // returning to the menu.
                    animTime = 1;
                    coinCount = 0;
                    animLoop = false;
                    saveRole();
                    cursorImages[0] = null;
                    cursorImages[1] = null;
                    loadStep(0, true, 999);
                    changeScreen((byte) 1);
                    dialogType = 0;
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
                    // The left soft key starts from stage data 0 with the text scroll reset.
                    loadStageData(true, 0);
                    wrappedText = wrapText(helpPages[0], 100);
                    changeScreen((byte) 13);
                    animLoop = false;
                }
                break;
            case 8:
                // pause menu
                switch (keyCode) {
                    case -2:
                        // Only the navigation codes move the cursor here; the number keys 2 and 8
                        // do not. dialogType wraps over pauseItems.length.
                        dialogType = (dialogType + 1) % pauseItems.length;
                        return;
                    case -1:
                        if (--dialogType < 0) {
                            dialogType = pauseItems.length - 1;
                        }
                        return;
                    default:
                        if (keyCode != -6 && keyCode != -5) {
                            // The right soft key resumes the game the same way as item 0.
                            if (keyCode == -7) {
                                stopMusic();
                                playMusic();
                                resetFlags();
                                changeScreen((byte) 3);
                            }
                            break;
                        }
                        switch (dialogType) {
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
                    dialogType = 0;
                    changeScreen((byte) 1);
                }
                if (keyCode == -7 || keyCode == -22) {
                    debugMode = false;
                    soundImages[0] = null;
                    soundImages[1] = null;
                    loadStep(0, true, 999);
                    dialogType = 0;
                    changeScreen((byte) 1);
                }
                // This runs on every call in this state, whether or not a key matched.
                stopMusic();
                playMusic();
                break;
            case 11:
                // plane selection
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        changeScreen((byte) 7);
                        break;
                    case -4:
                    case 54:
                        // planeType cycles over 0..3 in both directions.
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
                    // While menuPhase is 1 or 6, or the panel is hidden, a key jumps textScrollY
                    // past the text. For example, textTop 20, 5 lines and lineHeight 12 give 20 +
                    // 5*24 = 140.
                    if (menuPhase != 1 && !panelHidden && menuPhase != 6) {
                        // On a completed page, a key goes to the next page or, after the last one,
                        // loads the stage. On an incomplete page it only copies firstLine into
                        // lastScroll.
                        if (pageComplete) {
                            firstLine = 0;
                            lastScroll = 0;
                            if (blinkFrame >= helpPages.length - 1) {
                                stopMusic();
                                loadStageData(false, difficulty);
                                for (int i = 0; i < tutorialImages.length; i++) {
                                    tutorialImages[i] = loadImageIfMissing(tutorialImages[i], "/tui" + i + ".png");
                                }
                                helpPages = new String[]{"\u91ca\u653e\u6838\u5f39\uff1a0\u952e\n\u84c4\u529b\u653b\u51fb\uff1a\u6309\u4f4f5\u952e\u96c6\u6c14\uff0c\u96c6\u6ee1\u540e\u677e\u5f005\u952e"};
                                wrappedText = wrapText(helpPages[0], screenWidth - font.stringWidth("\u5e2e\u52a9"));
                                loadStageData(false, 0);
                                loadStageData(true, 6);
                                // Plane selection (state 11) appears only before stage 1; later
                                // stages go straight to state 7.
                                if (difficulty == 1) {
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
                    textScrollY = textTop + wrappedText.length * (lineHeight << 1);
                }
                break;
            case 14:
                if (keyCode == -6) {
                    // attackTimer is not reset here. The screen changes once it passes 2, for
                    // example on the third press when it starts at 0.
                    attackTimer++;
                    if (attackTimer > 2) {
                        resetFlags();
                        changeScreen((byte) 3);
                    }
                }
                break;
            case 15:
                switch (keyCode) {
                    case -7:
                        skipCount++;
                        // skipCount is capped at 8.
                        if (skipCount > 8) {
                            skipCount = 8;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // shop
                switch (keyCode) {
                    case -7:
                        soundOn = false;
                        gameOver = false;
                        // paused decides whether leaving the shop returns to the pause menu or to
                        // the main menu.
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
                                // than 1800 and raises bombStock without limit. Item 2 costs 2000
                                // and raises bossPhase up to 5. soundOn marks a purchase that went
                                // through, and a refused one toggles gameOver.
                                if (coinCount >= 1500 && health < 3) {
                                    soundOn = true;
                                    coinCount -= 1500;
                                    health++;
                                    if (health >= 3) {
                                        health = 3;
                                    }
                                    break;
                                }
                                soundOn = false;
                                gameOver = !gameOver;
                                break;
                            case 1:
                                if (coinCount > 1800) {
                                    soundOn = true;
                                    coinCount -= 1800;
                                    bombStock++;
                                    break;
                                }
                                soundOn = false;
                                gameOver = !gameOver;
                                break;
                            case 2:
                                if (coinCount >= 2000 && bossPhase < 5) {
                                    soundOn = true;
                                    coinCount -= 2000;
                                    bossPhase++;
                                    if (bossPhase >= 5) {
                                        bossPhase = 5;
                                    }
                                    break;
                                }
                                soundOn = false;
                                gameOver = !gameOver;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        soundOn = false;
                        gameOver = false;
                        loadIndex++;
                        // loadIndex wraps over the menuItems2 entries.
                        if (loadIndex > menuItems2.length - 1) {
                            loadIndex = 0;
                        }
                        break;
                    case -1:
                    case 50:
                        soundOn = false;
                        gameOver = false;
                        loadIndex--;
                        if (loadIndex < 0) {
                            loadIndex = menuItems2.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 101:
                switch (keyCode) {
                    case -7:
                        // exiting is set once startConnection is called. It blocks leaving and a
                        // second startConnection.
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
                        // scrollOffset moves one font line per key and is not bounded here.
                        scrollOffset += font.getHeight();
                        break;
                    case -1:
                        scrollOffset -= font.getHeight();
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                if (bombType == 0) {
                    switch (keyCode) {
                        case -7:
                            resetFlags();
                            changeScreen((byte) 3);
                            break;
                        case -6:
                            // Confirming upgrades choice 0 to 3 when health equals maxLives, and
                            // choice 1 to 4 when bossPhase is 5. Choices of 3 or more then skip
                            // the connection below.
                            if (highScore == 0 && health == maxLives) {
                                highScore = 3;
                            }
                            if (highScore == 1 && bossPhase == 5) {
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
                            // Only choices below 3 start a connection, and frameCount is set to 1
                            // first.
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
                if (keyCode != -99) {
                    exiting = false;
                    // Music resumes only if debugMode was set at the prompt in state 10.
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
                        // With dialogType 2 the link opens directly; otherwise state 106 asks
                        // first.
                        if (dialogType == 2) {
                            try {
                                ((MIDlet) midlet).platformRequest(linkUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // linkPending is cleared whether platformRequest returns or
                                // throws.
                                linkPending = false;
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
                        linkPending = false;
                        break;
                    case -6:
                        try {
                            ((MIDlet) midlet).platformRequest(linkUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            linkPending = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 107:
                // confirm leaving the game from the pause menu
                switch (keyCode) {
                    case -7:
                        // The right soft key cancels and returns to the pause menu. The left soft
                        // key saves score and role and goes to the main menu.
                        stopMusic();
                        changeScreen((byte) 8);
                        dialogType = 0;
                        resetFlags();
                        keyCode = -99;
                        break;
                    case -6:
                        stopMusic();
                        playMusic();
                        resetFlags();
                        changeScreen((byte) 1);
                        dialogType = 0;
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
        // Early returns above skip this reset, so a key handled by a returning branch stays in
        // keyCode until keyReleased sets it to -99.
        keyCode = -99;
    }

    public final void keyReleased(int key) {
        // A release in any state clears the pending key.
        keyCode = -99;

        switch (screenState) {
            case 3:
                if (key == 53 || key == -5) {
                    barVisible = false;
                    // a fully charged shot fires on release
                    if (score == 52) {
                        fireReleased = true;
                    }
                    score = 0;
                }
                switch (getGameAction(key)) {
                    case Canvas.UP:
                        menuLocked = false;
                        return;
                    case Canvas.LEFT:
                        bossAlive = false;
                        return;
                    case Canvas.RIGHT:
                        helpFlag = false;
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
}

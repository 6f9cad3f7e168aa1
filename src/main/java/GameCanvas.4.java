import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public Image[] titleImages = new Image[3];
    public Image[] bombImages = new Image[4];
    public Image titleImage;
    public Image backgroundImage;
    public int loadIndex = 0;
    public boolean soundOn;
    public boolean gameOver;
    public String[] menuItems;
    public String[] helpItems;
    public int gameState;
    public int level;
    public Image bannerImage;
    public Image[] bannerFrames;
    public boolean barVisible;
    public boolean fireReleased;
    public int score;
    public int frameCount;
    public String message;
    public int combo;
    public int lives;
    public String caption;
    public long startTime;
    public int startX;
    public int baseX;
    private final Font font;

    // Screen dimensions
    public static short screenWidth = 240;
    public static short screenHeight = 320;

    private byte difficulty;
    private int[] highScores;
    private int coinCount;
    private Actor player;

    // Animation frame counter
    private int frameTick;
    private int countdown;
    private byte screenState;
    private byte bombType;
    private Image[] titleImages2;
    private Image[] menuImages;
    private Image gauzeImage;
    private Image[] backgroundImages;
    private int[] backgroundWidths;
    private int[] backgroundHeights;
    private Image[] arrowImages;
    private Image[] playerImages;
    private Image[][] shotImages;
    public Image leftIcon;
    public Image continueIcon;
    public Image[] optionImages;
    public Image[] bossImages;
    private int bossHealth;
    private boolean[] bombUsed;
    private int bossPhase2;
    private boolean[] enemyAlive;
    private int[] enemyY2;
    private int bulletCount;
    private int aimX;
    private int aimY;
    private int comboCount2;
    private boolean fromGame;
    private int deathTimer;
    private int bulletDelay;
    private int attackCooldown;
    private int health;
    private int maxLives;
    private int ammo;
    private int bossTimer;
    private int bossPhase;
    private boolean[] active;
    private int cooldown;
    private int comboTimer;
    public int currentStage;
    private static Image[][] digitImages = new Image[60][6];
    private boolean[] bulletActive2;
    private int[] counts;
    private int[] effectX2;
    private int[] effectY2;
    private int[] effectSubType;
    private int[] effectValue;
    private int[] bulletX2;
    private int[] bulletY2;
    private boolean[] effectVisible;
    private boolean[] bonusAlive;
    private boolean[] bulletActive;
    private boolean[] bombActive;
    private int[] bombX2;
    private int pageIndex;
    private boolean cleared;
    private boolean hintVisible;
    private boolean dialogOpen;
    private byte currentIndex;
    private Actor[] actors;
    public int dialogTick;
    private Image[] tuiImages;
    private String[] wrappedText;
    private int lineHeight;
    public int leftY;
    public int panelY;
    public int scrollTick;
    public int frameRate;
    public int panelTargetY;
    public byte animMode;          // 动画模式: -1=重置, 0/0x7F=静止, 1=顺向, 2=逆向
    public short[][] animKeyframes;      // 每个: {起点x, 起点y, 终点x, 终点y, 顺向步长x, 顺向步长y, 逆向步长x, 逆向步长y, 当前x, 当前y}
    public Image[] pageImages;
    public Image[] animImages;
    public int animIndex;
    public boolean animLoop;
    public int collisionCount;
    public int[] hitX;
    public int[] hitY;
    public boolean[] effectOn;
    public int invulnerableTime;
    private int[] dropCounts;

    private void drawMainScene(Graphics graphics)
    {
        // scrollTick advances once per frame and the backdrop offset wraps every screenHeight + 1
        // frames (321 at 240x320). Each tile is drawn at the offset and again one screen higher,
        // so the strip stays covered while it slides down.
        scrollTick++;
        graphics.setColor((short) 0); // 设置颜色为黑色
        graphics.fillRect((int) 0, (int) 0, (int) screenWidth, (int) screenHeight); // 填充背景为黑色
        graphics.drawImage(backgroundImages[0], 0, 0 + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[0], 0, backgroundHeights[0] + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[0], 0, 0 + scrollTick % (screenHeight + 1) - screenHeight, 0);
        graphics.drawImage(backgroundImages[0], 0, backgroundHeights[0] + scrollTick % (screenHeight + 1) - screenHeight, 0);
        // 绘制网格
        graphics.setColor(21253); // 设置网格线颜色

        for (int i = 0; i < 35; i++)
        {
            // 35 vertical lines start at x = 34 and are 5 apart, ending at x = 204, each 131
            // pixels long.
            graphics.drawLine(33 + 5 + 5 * i - 4, 0, 33 + 5 - 4 + 5 * i, 0 + 99 + 32);

        }

        for (int i = 0; i < 15; i++)
        {
            // Horizontal lines move 2 pixels per tick and wrap at 132. The second set, drawn 132
            // higher, fills the top as the first set slides down. 15 lines 9 apart span 135.
            graphics.drawLine(33, 0 + 9 * i + scrollTick * 2 % 132, 233 - 26, 0 + 9 * i + scrollTick * 2 % 132);
            graphics.drawLine(33, 0 + 9 * i + scrollTick * 2 % 132 - 132, 233 - 26, 0 + 9 * i + scrollTick * 2 % 132 - 132);

        }
        graphics.drawImage(backgroundImages[2], screenWidth - backgroundWidths[2], 0 + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[2], screenWidth - backgroundWidths[2], backgroundHeights[2] + scrollTick % (screenHeight + 1), 0);
        graphics.drawImage(backgroundImages[2], screenWidth - backgroundWidths[2], 0 + scrollTick % (screenHeight + 1) - screenHeight, 0);
        graphics.drawImage(backgroundImages[2], screenWidth - backgroundWidths[2], backgroundHeights[2] + scrollTick % (screenHeight + 1) - screenHeight, 0);
        
        graphics.drawImage(backgroundImages[1], 0, 0, 0);

        // leftY and panelY drop 15 per frame while their spreads grow 5. Only one resets per frame
        // because of the else-if. Example: from 55, eight frames give -65, which resets it to 55,
        // after its spread has grown from 40 to 80.
        if (leftY < -60)
        {
            leftY = 55;
            frameRate = 40;
        } else if (panelY < -60) {
            panelY = 55;
            panelTargetY = 40;
        }

        if (comboCount2 == 0)
        {
            graphics.drawImage(backgroundImage, screenWidth / 2 - 89, screenHeight / 2 - 135, 0);
            // Anchor 0x11 is HCENTER | TOP, so the sprite is centred on x.
            graphics.drawImage(playerImages[0], screenWidth >> 1, 210, 0x11);
            graphics.drawImage(leftIcon, (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 - 10 + 48, leftY - 10 + 130, 0x11);
            graphics.drawImage(leftIcon, (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 + 10 + 48, leftY - 10 + 130, 0x11);
            graphics.drawImage(continueIcon, (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 - 10 + 48, panelY - 10 + 130, 0x11);
            graphics.drawImage(continueIcon, (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 + 10 + 48, panelY - 10 + 130, 0x11);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[0], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (int) (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, 0x11); // 白
            }
        } else if (comboCount2 == 1) {
            graphics.drawImage(backgroundImage, screenWidth / 2 - 49, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[1], screenWidth >> 1, 210, 0x11);
            // Each mirrored pair sits at the centre minus the spread plus 10 and the centre plus
            // the spread minus 27. As the spread grows by 5 per frame, the two copies move apart.
            // Transform 2 is the Sprite mirror.
            graphics.drawImage(shotImages[1][(frameTick % 4) / 2], (int) (screenWidth >> 1) - panelTargetY + 10, panelY - 30 + 140, 0);
            graphics.drawRegion(shotImages[1][(frameTick % 4) / 2], 0, 0, shotImages[1][(frameTick % 4) / 2].getWidth(), shotImages[1][(frameTick % 4) / 2].getHeight(),//翻转
                2,
                (int) (screenWidth >> 1) + panelTargetY - 27, panelY - 30 + 140, 0);
            graphics.drawImage(shotImages[1][(frameTick % 4) / 2], (int) (screenWidth >> 1) - frameRate + 10, leftY - 35 + 140, 0);
            graphics.drawRegion(shotImages[1][(frameTick % 4) / 2], 0, 0, shotImages[1][(frameTick % 4) / 2].getWidth(), shotImages[1][(frameTick % 4) / 2].getHeight(),//翻转
                2,
                (int) (screenWidth >> 1) + frameRate - 27, leftY - 35 + 140, 0);
            graphics.drawImage(shotImages[2][(frameTick % 4) / 2], (int) (screenWidth >> 1) - 13, leftY - 30 + 140, 0);
            graphics.drawImage(shotImages[2][(frameTick % 4) / 2], (int) (screenWidth >> 1) - 13, panelY - 30 + 140, 0);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[1], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (int) (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, 0x11); // 白
            }
        } else if (comboCount2 == 2) {
            graphics.drawImage(backgroundImage, screenWidth / 2 - 4, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[3], screenWidth >> 1, 210, 0x11);
            graphics.drawImage(optionImages[0], (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 - 15 + 48, leftY - 10 + 130, 0x11);
            graphics.drawImage(optionImages[0], (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 + 15 + 48, leftY - 10 + 130, 0x11);
            graphics.drawImage(optionImages[1], (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 - 15 + 48, panelY - 10 + 130, 0x11);
            graphics.drawImage(optionImages[1], (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 1 + 15 + 48, panelY - 10 + 130, 0x11);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[2], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (int) (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, 0x11); // 白
            }
        } else if (comboCount2 == 3) {
            graphics.drawImage(backgroundImage, screenWidth / 2 + 42, screenHeight / 2 - 135, 0);
            graphics.drawImage(playerImages[4], screenWidth >> 1, 210, 0x11);
            graphics.drawImage(bossImages[0], (int) (screenWidth >> 1) - panelTargetY + 10, panelY - 30 + 140, 0);
            graphics.drawRegion(bossImages[0], 0, 0, bossImages[0].getWidth(), bossImages[0].getHeight(),//翻转
                2,
                (int) (screenWidth >> 1) + panelTargetY - 27, panelY - 30 + 140, 0);
            graphics.drawImage(bossImages[0], (int) (screenWidth >> 1) - frameRate + 10, leftY - 35 + 140, 0);
            graphics.drawRegion(bossImages[0], 0, 0, bossImages[0].getWidth(), bossImages[0].getHeight(),//翻转
                2,
                (int) (screenWidth >> 1) + frameRate - 27, leftY - 35 + 140, 0);
            graphics.drawImage(bossImages[1], (int) (screenWidth >> 1) - 13, leftY - 30 + 140, 0);
            graphics.drawImage(bossImages[1], (int) (screenWidth >> 1) - 13, panelY - 30 + 140, 0);

            // 选项
            graphics.setFont(font);
            wrappedText = wrapText(helpItems[3], screenWidth - 50); // 自动换行

            for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
            {
                drawOutlinedText(graphics, wrappedText[i], (int) (screenWidth >> 1), 230 + i * lineHeight + 10, 0xFFFFFF, 0x0, 0x11); // 白
            }
        }

        graphics.drawImage(playerImages[0], (screenWidth >> 1) - (backgroundWidths[3] >> 1) - 20, 31, 17);
        graphics.drawImage(playerImages[3], (screenWidth >> 1) - 2, 30, 0);
        graphics.drawImage(playerImages[1], (screenWidth >> 1) - 42, 30, 0);
        graphics.drawImage(playerImages[4], (screenWidth >> 1) + 45, 32, 0);
        leftY -= 15;
        panelY -= 15;
        frameRate += 5;
        panelTargetY += 5;
        graphics.drawImage(backgroundImages[5], 0, screenHeight - backgroundHeights[5], 0);
    } 

    private void drawDamageText(Graphics graphics) {
        for (int i = 19; i >= 0; i--)
        {
            // Only codes 10 to 29 are handled here. bulletY2 is the frame number, 0 to 17. The
            // number is shown for the first 8 frames and rises 3 pixels per frame; example: frame
            // 5 draws it 15 pixels above effectY2.
            if (counts[i] >= 10 && counts[i] <= 29) {
                // An active slot draws a still image only for codes 10 to 13, then clears both
                // visibility flags in the same frame.
                if (bulletActive2[i]) {
                    switch (counts[i]) {
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                            graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                    
                    } 
                    bonusAlive[i] = false; // 停止显示
                    effectVisible[i] = false; // 停止显示
                } 
                else if (bulletY2[i] < 18) // 没做完
                {
                    drawFrontSprite(graphics, (int) bulletY2[i], effectX2[i], effectY2[i]);

                    if (bulletY2[i] < 8) // 显示伤害数字
                    {
                        drawBitmapText(graphics, 0x1, new StringBuffer(String.valueOf(effectValue[i])).toString(), (int) effectX2[i], (int) (effectY2[i] - (bulletY2[i] * 3)));
                    }

                    bulletY2[i]++;
                } 
            }
        }
    }

    private void drawSkillEffects(Graphics graphics) {
        for  (int i = 19; i >= 0; i--) 
        {
            // Same frame scheme as the damage text, for codes 40 and up. Code 52 draws only for
            // sub-types 1 to 4.
            if (counts[i] >= 40 ) 
            {
                if (bulletActive2[i]) {
                    switch (counts[i]) 
                    {
                        case 40:
                        case 41:
                        case 42:
                            graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                            break;
                        case 46:
                            graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                            break;  
                        case 50:
                            graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                            break;
                        case 51:
                            graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                            break;
                        case 52:
                            switch (effectSubType[i]) {
                                case 1:
                                case 2:
                                case 3:
                                    graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                                    break;
                                case 4:
                                    graphics.drawImage(digitImages[counts[i]][0], effectX2[i], effectY2[i], 0x1 + 0x2);
                                    break;
                            }
                            break;
                    }
                    bonusAlive[i] = false; // 停止显示
                    effectVisible[i] = false; // 停止显示
                }
                else if (bulletY2[i] < 18) // 没做完
                {
                    drawFrontSprite(graphics, (int) bulletY2[i], effectX2[i], effectY2[i]);

                    if (bulletY2[i] < 8) 
                    {
                        drawBitmapText(graphics, 0x1, new StringBuffer(String.valueOf(effectValue[i])).toString(), (int) effectX2[i], (int) (effectY2[i] - (bulletY2[i] * 3)));
                    }

                    bulletY2[i]++;
                }
                 
            }
        }
    }

    /**
     * 动画只播放一次，播放完后停住
     *
     */
    private void updateAnimation() {
        // Keyframe animation only advances when difficulty is 3; at any other value positions stay
        // where they are.
        if (difficulty != 3) {
            return;
        }

        // A negative mode puts every current position back at its start and parks at 0x7F. It
        // returns without stepping, so movement only begins once the mode is later set to 1 or 2.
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

            case 1: // 顺向
                {
                    int i = 0;
                    for (; i < animKeyframes.length; i++) {
                        // A coordinate snaps to its endpoint once the remaining gap is smaller
                        // than the step, so steps must be nonzero and point toward the endpoint.
                        // Example: current 10, end 25, step 4 gives 14, 18, 22, then the gap of 3
                        // is below 4 and it snaps to 25.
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
                    // The loop stops at the first keyframe not yet at its endpoint, so i below the
                    // length means at least one is still moving and the forward mode stays on.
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

                    // 0x7F means resting at the start points and 0 means resting at the end
                    // points. Neither has a case in the switch, so both leave the keyframes
                    // untouched.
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
        drawHeroSprite(graphics);

        // bombX2 entries are used as indices into dropCounts, so each must be a valid dropCounts
        // index. All entries in state 1 feed one shared invulnerableTime: index 0 adds 1 per
        // frame, index 1 adds 6, any other index adds twice its value. Example: index 1 alone
        // reaches 204 after 34 frames, which passes 201, clears the timer and moves that entry to
        // state 2.
        for (int i = 9; i >= 0; i--)
        {
            if (dropCounts[bombX2[i]] == 1) {
                if(bombX2[i] ==0)
                {  invulnerableTime +=  bombX2[i] + 1;}
                else if(bombX2[i] ==1)
                { invulnerableTime +=  bombX2[i] * 6;}
                else
                {invulnerableTime +=  bombX2[i] * 2;}
                if(invulnerableTime>=201)
                {
                    invulnerableTime = 0;
                    dropCounts[bombX2[i]] = 2;

                }
            }
        }

        updateAnimation();

        if (bossHealth > 0 && bossHealth < 10 && bossHealth % 2 == 0)
        {
            drawStageBackdrop(graphics);
        }

        drawDamageText(graphics);

        if (hintVisible)
        {
            // Only hp below zero ends the current actor, not zero. Clearing active first means the
            // reward is added once. All 100 bullet slots are cleared with it.
            if (player.hp < 0 && player.active) {
                player.active = false; // 结束对话
                addProgress(player.reward);
                for(int hp_x=0;hp_x<100;hp_x++){
                    bulletActive[hp_x] = false; 
                }
            }

            if (player.active)
            {
                Actor.draw(player, graphics);

                for (int i = 0; i < 100; i++)
                {
                    if (effectOn[i])
                    {
                        // collisionCount is one counter shared by all effect slots. It counts up
                        // to 18 as slots draw, then resets and turns off only the slot being
                        // handled at that moment.
                        if (collisionCount < 18)
                        {
                            collisionCount++;
                            drawFrontSprite(graphics, (int) collisionCount, (int) hitX[i], (int) hitY[i]);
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
                // last actor the hint closes, the dialog opens and countdown starts at 100.
                if (Actor.drawExit(player, graphics))
                {
                    if (currentIndex < (actors.length - 1))
                    {

                        player = actors[++currentIndex];

                        player.active = true;    // 开始对话
                        player.x = actors[currentIndex - 1].x;
                        player.y = actors[currentIndex - 1].y;

                        switch (player.type)
                        {
                            case 4:
                                animMode = 2;
                                break;
                        }
                    } else {
                        hintVisible = false;
                        dialogOpen = true;
                        countdown = 100;
                    }
                }
            }
        }

        // 特效图片映射
        drawSkillEffects(graphics);

        drawSprites(graphics);

        drawGameScene(graphics);

        drawBullets(graphics);

        drawSparks(graphics);

        drawStatusBar(graphics);

        if (hintVisible && player.active) // 加载并闪烁显示提示图片
        { 
            // The hint images load only while a live actor is shown and are set to null otherwise,
            // so they are not held between hints. They blink 4 frames on and 4 off (frameTick % 8)
            // and stop after 40 frames.
            animImages[0] = loadImageIfMissing(animImages[0], "/bosst0.png");
            animImages[1] = loadImageIfMissing(animImages[1], "/bosst1.png");
            if (animIndex < 40) 
            {
                animIndex++;

                if ((frameTick % (4 * 2)) < 4) 
                {
                    graphics.drawImage(animImages[0], 0, screenHeight >> 1, 0x4 + 0x20); // 设置动画位置
                    graphics.drawImage(animImages[1], screenWidth >> 1, (screenHeight >> 1) - animImages[0].getHeight() / 2, 0x1 + 0x2); // 设置动画位置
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

            // comboCount2 0 or 1 uses index dialogTick - 1, and 2 or 3 uses 3 - dialogTick.
            // dialogTick must keep both in range: for example dialogTick 1 gives index 0 or 2.
            if (comboCount2 == 0 || comboCount2 == 1)
            {
                graphics.drawImage(pageImages[dialogTick - 1], (int) (screenWidth >> 1), (screenHeight >> 1), 0x1 + 0x2); // 设置动画位置
            }
            if (comboCount2 == 2 || comboCount2 == 3)
            {
                graphics.drawImage(pageImages[3 - dialogTick], (int) (screenWidth >> 1), (screenHeight >> 1), 0x1 + 0x2); // 设置动画位置
            }
         
            drawBottomBar(graphics, "确定", "");
        } 

        // Later draws cover earlier ones, so the game-over screen and the menus for states 8, 102
        // and 103 are painted last, on top of the play field.
        drawGameOverScreen(graphics);

        updateDying();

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
    private void drawTutorial(Graphics g) {
        pageIndex++;
        g.setColor((short) 0); // 设置颜色为黑色
        g.fillRect((int) 0, (int) 0, (int) screenWidth, (int) screenHeight); // 填充背景为黑色
        
        g.drawImage(tuiImages[0], (screenWidth >> 1), (screenHeight >> 1), 3);
        g.drawImage(tuiImages[4], 5, (screenHeight >> 1) - (tuiImages[0].getHeight() / 4), 0x0);
        g.drawImage(tuiImages[4], 92, (screenHeight >> 1) + (tuiImages[0].getHeight() / 4) - 2, 0x4 + 0x20);
        g.drawImage(tuiImages[5], (screenWidth >> 1), (screenHeight >> 1), 3);
        // 进度条
        g.setColor((short) 0); // 设置颜色为黑色
        // The black mask hides the unfilled part of the progress bar. It starts at 46 + pageIndex
        // * 10 and narrows by 10 per frame, so at pageIndex 16 the width is 0 and the bar is full.
        g.fillRect((int) 0x2E + (pageIndex * 10), (int) (screenHeight >> 1) + 7, 160 - (pageIndex * 10), 6); // 遮住未完成部分
        
       
        g.setFont(font);
        
        drawOutlinedText(g, "游戏教程", (int) ((screenWidth >> 1) + tuiImages[0].getHeight()), (int) 5, 0x4D7C86, 0x0, 0x11);
        
        g.setColor((int) 0x4D7C86);
        for (int i = 0; i < wrappedText.length; i++) // 绘制换行文本
        {
            g.drawString(wrappedText[i], (int) 10, (int) (tuiImages[0].getHeight() + (i + 1) * lineHeight + 5), 0x0);
        }
        
        // Tutorial steps run in order: first load steps 0 and 2 directly, then wait for step 1,
        // then step 2. After that the game resets, the screen changes to 3, and all tutorial
        // images except the first are released before saving.
        switch (bombType) {
            case 0:
                loadStep(0, false, 0x3E7);
                loadStep(2, false, 0x3E7);
                // -1 makes the next frame's increment start the bar at 0.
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

                    resetGame();

                    pageIndex = -1;

                    changeScreen((byte) 3);

                    for (int i = 1; i < tuiImages.length; i++) {
                        tuiImages[i] = null;
                    }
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
        
        try {
            rs = RecordStore.openRecordStore("ldz", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Field order and widths must match loadRole exactly: four ints, one byte, one int, 21
            // bytes in all.
            dos.writeInt(health);
            dos.writeInt(coinCount);
            dos.writeInt(ammo);
            dos.writeInt(bossPhase);
            dos.writeByte(difficulty);
            
            dos.writeInt(comboCount2);

            byte[] b = baos.toByteArray();
            // The first record of a store gets ID 1, so once a record exists it is overwritten in
            // place.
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
        // A short record throws EOFException, which is caught here, and fields read before it keep
        // their new values.
        try {
            RecordStore rs = RecordStore.openRecordStore("ldz", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                // 读取保存的所有游戏变量
                health = dis.readInt();
                coinCount = dis.readInt();
                ammo = dis.readInt();
                bossPhase = dis.readInt();
                difficulty = dis.readByte();
               
                comboCount2 = dis.readInt();                
                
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
        // Progress is cleared only on difficulty 1 without animLoop. Enemies are parked bossPhase2
        // pixels below the screen.
        if (difficulty == 1 && !animLoop)
        {
            coinCount = 0;
            ammo = 3;
            bossTimer = 0;
            bossPhase = 1;
            bulletCount = 0;
            
            for (int i = 0; i < enemyAlive.length; i++) {
                enemyAlive[i] = false;
                enemyY2[i] = (screenHeight + bossPhase2);
        
                dropCounts[i] = 0;
                invulnerableTime = 0;
            }
        }

        health = maxLives;

        resetFlags();

        fromGame = true;
        deathTimer = 0;
        attackCooldown = 60;
        bulletDelay = 20;
        cooldown = 20;
        aimX = (screenWidth >> 1);
        aimY = (screenHeight + 20);

        cleared = false;

        frameTick = 0;
        
        comboTimer = 0;

        // currentStage depends only on how many arrow images are loaded: 4 if more than one,
        // otherwise 2.
        if (arrowImages.length > 1) 
        {
            currentStage = 4;
        } 
        else 
        {
            currentStage = 2;
        }

        
        
        animMode = -1; // 下次更新时重置动画
        
        hintVisible = false; // 重置对话状态
        dialogOpen = false;

        for (int i = 0; i < bombUsed.length; i++) {
            bombUsed[i] = false;
        }

        for (int i = 0; i < 100; i++)
        {
            active[i] = false;
        }

        for (int i = 0; i < 20; i++) 
        {
            bulletActive2[i] = false;

            // 99 is past the last frame (17), so reset slots draw nothing until their frame is set
            // back below 18.
            bulletY2[i] = 99;
            bulletX2[i] = 99;
        }

        for (int i = 0; i < 100; i++) {
            bulletActive[i] = false;
        }

        for (int i = 0; i < 10; i++) {
            bombActive[i] = false;
        }
       
        // The saved role is read last so its values override health = maxLives and the other
        // resets above. If there is no record, the reset values stay.
        if (animLoop) loadRole(); // 读取存档
    }

    /** 在屏幕底部绘制软键栏 */
    private void drawBottomBar(Graphics graphics, String left, String right) {
        // An empty left label clips to x 168 and beyond, so only the right part of the bar image
        // shows. An empty right label keeps x 0 to 72, the left part. The clip is always put back
        // to the full screen afterwards.
        if (left.equals("")) {
            graphics.setClip(168, screenHeight - menuImages[5].getHeight(), screenWidth, screenHeight - menuImages[5].getHeight());
            graphics.drawImage(menuImages[5], 0, screenHeight, 0x4 + 0x20);
        } else if (right.equals("")) {
            graphics.setClip(0, screenHeight - menuImages[5].getHeight(), 72, screenHeight - menuImages[5].getHeight());
            graphics.drawImage(menuImages[5], 0, screenHeight, 0x4 + 0x20);
        } 
        else 
        {
            graphics.setClip(0, screenHeight - menuImages[5].getHeight(), screenWidth, screenHeight - menuImages[5].getHeight());
            graphics.drawImage(menuImages[5], 0, screenHeight, 0x4 + 0x20);
        }

        // 剪切整个屏幕
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 绘制格子图案。 */
    private void drawTiledBar(Graphics graphics, int i, int j, int k, int l, boolean flag) {
        if (flag) {
            graphics.drawImage(titleImages2[0], 0, 0, 0x14);
        }
        
        graphics.setClip(i, j, k, l);

        // Tiles are placed 60 wide and 10 high. Counts are rounded up by one so the edge is
        // covered, and the clip trims the overflow. Example: k = 130 draws 3 columns (180 pixels)
        // cut at 130.
        for (int j1 = 0; j1 < l / 10 + 1; j1++) {
            for (int k1 = 0; k1 < k / 60 + 1; k1++) {
                graphics.drawImage(gauzeImage, i + k1 * 60, j + j1 * 10, 0x14);
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawRanking(Graphics g) {
        g.setColor((short) 0); // 设置颜色为黑色
        g.fillRect((int) 0, (int) 0, (int) screenWidth, (int) screenHeight); // 填充背景为黑色

        // 顶部背景
        g.setClip(0, 16, screenWidth, 115);
        g.drawImage(tuiImages[0], 0, 16, 0x0);
        
        // 底部背景
        int reverseY = screenHeight - 18 - 99;
        g.setClip(0, reverseY, screenWidth, screenHeight);
        g.drawImage(tuiImages[0], 0, screenHeight - 18, 0x4 + 0x20);
        
       
        // 中部背景
        g.setClip(0, 115, screenWidth, 88);
        g.drawImage(tuiImages[0], (screenWidth >> 1), (screenHeight >> 1), 3);
        
        
        g.setColor(0xFFFFFF); // 设置颜色为白色
        // 恢复全屏剪切
        g.setClip(0, 0, screenWidth, screenHeight);
        
        
        drawOutlinedText(g, "排行榜", (int) ((screenWidth >> 1)), (int) 30, 0xFFFFFF, 0x0, 0x11);

        // Rank numbers are centred at x 20 and scores start at the screen centre plus 10. Rows are
        // 20 pixels apart from y 98.
        for (int i = 0; i < highScores.length; i++) {
            drawBitmapText(g, 0x1,new StringBuffer(String.valueOf(i+1)).toString(), 20, 98+i*20);
            drawBitmapText(g, 0x0,new StringBuffer(String.valueOf(highScores[i])).toString(), (screenWidth>>1)+10, 98+i*20);
        }

        drawBottomBar(g, "", "返回");
    }

}

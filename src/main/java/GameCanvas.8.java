import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

    private final Font font;
    public boolean animLoop;
    private int frameTick;
    public boolean gameOver;
    private int coinCount;
    private int[] highScores;
    // record ids of the stored scores
    private Vector effectList;
    public String playerName;
    public Image exitImage;
    private int dialogType;
    public boolean exiting;
    public Image background;
    public Image[] buttonImages2 = new Image[3];
    public Image cachedImage2 = null;
    private int aimX;
    private int aimY;
    private Actor player;
    public Image[] titleImages = new Image[3];
    public Image[] bombImages = new Image[4];
    public int loadIndex = 0;
    public String messageText;
    public boolean soundOn;
    public boolean barVisible;
    private Random random;
    private int counts[];
    public boolean paused;
    private int aimVector[];
    private boolean bulletActive2[];
    private byte screenState;
    private final byte burstDx[];
    private final byte burstDy[];
    public static short screenWidth = 240;//屏幕宽；
    public static short screenHeight = 320;//屏幕高
    public static Image loadImage(GameCanvas thiss, Image src, String location) {
        return loadImageIfMissing(src, location);
    }
    /**
     * Only the first five records read are parsed into highScores, but every record id is appended
     * to effectList, so effectList can hold more ids than there are score slots.
     */
    private void loadScores() {
        RecordStore recordstore = null;
        try {
            int i = 0;
            effectList.removeAllElements();
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, true);
            int j;
            for (; recordenumeration.hasNextElement(); effectList.addElement(new Integer(j))) {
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
                    int i1 = highScores[l];
                    highScores[l] = highScores[l + 1];
                    highScores[l + 1] = i1;
                }
            }

        }

    }

    /**
     * A non-negative i is an index into effectList, not a record id. An empty s deletes that
     * record, and a negative i appends s as a new record.
     */
    private boolean saveRecord(int i, String s) {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("baiChi999", true);
            if (i >= 0) {
                int j = ((Integer) effectList.elementAt(i)).intValue();
                if (s.length() > 0) {
                    byte abyte0[] = s.getBytes();
                    recordstore.setRecord(j, abyte0, 0, abyte0.length);
                    boolean flag = true;
                    return flag;
                } else {
                    recordstore.deleteRecord(j);
                    return true;
                }
            }
            // A new record is added only if the store reports enough free space; false is returned
            // only when it does not fit.
            int k = recordstore.getSizeAvailable();
            byte abyte1[] = s.getBytes();
            if (k >= abyte1.length) {
                int l = recordstore.addRecord(abyte1, 0, abyte1.length);
                effectList.addElement(new Integer(l));
                return true;
            }

        } catch (RecordStoreException _ex) {
            return true;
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
     * The score goes into the first slot it strictly beats, so a tie with an existing score is not
     * saved.
     */
    private void saveScore() {
        for (int i = 0; i <= 4; i++) {
            if (coinCount > highScores[i]) {
                if (animLoop) {
                    highScores[i] = coinCount;
                    saveRecord(0, coinCount + "");
                    return;
                }
                // Scores from slot i down shift one place and the fifth is dropped; for example
                // {50, 40, 30, 20, 10} with 35 becomes {50, 40, 35, 30, 20}.
                for (int j = 4; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                }

                highScores[i] = coinCount;
                saveRecord(-1, coinCount + "");
                return;
            }

        }

    }

    /**
     * The image is loaded once and then cached in exitImage, which drawAboutDialog shares.
     */
    private void drawExitDialog(Graphics g, int i, int j) {
        try {
            if (exitImage == null) {
                exitImage = Image.createImage("/last.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, i, j);
        g.setColor(0x808080);
        g.drawRect(0, 0, i - 1, j - 1);
        g.setColor(0xffffff);
        // It is centred on the full screen size, not on the i by j area; anchor 3 centres it both
        // ways.
        g.drawImage(exitImage, screenWidth >> 1, screenHeight >> 1, 3);
        g.setFont(font);
        if (dialogType == 2) {
            // Anchor 1 | 0x20 is HCENTER | BOTTOM, and the soft-key labels below use BOTTOM | LEFT
            // and BOTTOM | RIGHT at opposite corners.
            g.drawString("你确认要访问", i >> 1, j >> 1, 1 | 0x20);
            g.drawString("游戏频道？", i >> 1, (j >> 1) + 20, 1 | 0x20);
        } else {
            g.drawString("退出游戏", i >> 1, j >> 1, 1 | 0x20);
        }
        g.drawString("否", 3, 0 + j - 2, 0x20 | 4);
        g.drawString("是", i - 3, 0 + j - 2, 0x20 | 8);
    }

    private void drawAboutDialog(Graphics g, int i, int j) {
        try {
            if (exitImage == null) {
                exitImage = Image.createImage("/last.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String aboutVals[] = {
                "更多精彩游戏", "尽在游戏频道", "wap.example"};
        // 17 is HCENTER | TOP. Lines start at a third of the height, each font height plus 4
        // pixels apart.
        int r = 17;
        Font oldfont = g.getFont();
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, i, j);
        g.setColor(0x808080);
        g.drawRect(0, 0, i - 1, j - 1);
        g.setColor(0xffffff);
        g.drawImage(exitImage, screenWidth >> 1, screenHeight >> 1, 3);
        for (int k = 0; k < aboutVals.length; k++) {
            g.drawString(aboutVals[k], i >> 1, j / 3 + k * (font.getHeight() + 4), r);
        }

        g.setColor(0xffffff);
        g.drawString("确定", 3, 0 + j - 2, 0x20 | 4);
        g.drawString("退出", i - 3, 0 + j - 2, 0x20 | 8);
        // The caller's font is restored because this dialog switches to the canvas font.
        g.setFont(oldfont);
    }

    private static void drawReturnDialog(Graphics g) {
        // This font only measures the labels; it is never set on g, so positions follow its
        // metrics, not those of the drawn font.
        Font dialogFont = Font.getFont(0, 1, 0);
        // The clip is reset first so an earlier clip cannot cut off part of the overlay.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("确认回主菜单", screenWidth >> 1, screenHeight >> 1, 17);
        g.drawString("是", 2, screenHeight - dialogFont.getHeight(), 0);
        g.drawString("否", screenWidth - dialogFont.stringWidth("否"), screenHeight - dialogFont.getHeight(), 0);
    }

    public static Actor getState(GameCanvas thiss) {
        return thiss.player;
    }

    public static int getMode(GameCanvas thiss) {
        return thiss.frameTick;
    }

    public static void paintCell(GameCanvas thiss, Graphics g, int i, int j, int k)
    {
        drawBackSprite(g, i, j, k);
    }

    public static void paintShadow(GameCanvas thiss, Graphics g, int i, int j, int k)
    {
        drawFrameSprite(g, i, j, k);
    }

    public static void setBuffer(GameCanvas thiss, int ai[])
    {
        // The caller's array is kept by reference, so later writes by either side are shared.
        thiss.aimVector = ai;
    }

    public static int[] getBuffer(GameCanvas thiss)
    {
        return thiss.aimVector;
    }

    public static int[] getCounts(GameCanvas thiss)
    {
        return thiss.counts;
    }

    public static boolean[] getFlags(GameCanvas thiss)
    {
        return thiss.bulletActive2;
    }

    public static void paintRegion(GameCanvas thiss, int i, int j, int k, int l, int i1, int j1)
    {
        thiss.spawnBullet(i, j, k, l, i1, j1);
    }

    public static byte[] getPixelBuffer(GameCanvas thiss)
    {
        return thiss.burstDx;
    }

    public static byte[] getMaskBuffer(GameCanvas thiss)
    {
        return thiss.burstDy;
    }

    public static Random getRandom(GameCanvas thiss)
    {
        return thiss.random;
    }

    public static int getOffsetX(GameCanvas thiss)
    {
        return thiss.aimX;
    }

    public static int getOffsetY(GameCanvas thiss)
    {
        return thiss.aimY;
    }
    
    public static void selectMode(GameCanvas thiss, int i)
    {
        thiss.addProgress(i);
    }
    
    public static byte getKeyAction(GameCanvas thiss) {
        return thiss.screenState;
    }
    
}

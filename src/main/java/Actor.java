import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The boss of a stage, or one of its later forms. It reaches the canvas through the canvas's
 * public static methods.
 */
public final class Actor {
    public boolean active;
    public int type;
    public int hp;
    public int reward;
    public int x;
    public int y;
    public Image[] frames;
    private final GameCanvas canvas;
    // frames since it took its place; drives its fire
    private int timer;
    // frames of its death
    private int exitFrame;
    // pixels per frame sideways; the sign is the way
    private int speed;

    public Actor(GameCanvas canvas, byte type) {
        this.canvas = canvas;
        this.type = type;
        hp = 1500 + type * 500;
        reward = type * 1000;
        // the stage 3 boss and its later form carry the two guns
        frames = new Image[type == 3 || type == 4 ? 2 : 1];
        frames[0] = GameCanvas.loadImage(canvas, null, new StringBuffer("/boss/b").append(type).append(".png").toString());
        if (frames.length > 1) {
            frames[1] = GameCanvas.loadImage(canvas, null, "/boss/gun.png");
        }
        x = GameCanvas.screenWidth >> 1;
        y = -(frames[0].getHeight() >> 1);
        speed = 1 + type / 2;
    }

    /** Comes down to its place, then the odd types fly from side to side, the even follow the plane. */
    public static void move(Actor a) {
        if (a.y < 70) {
            a.y += 2;
            if (a.y >= 70 && a.type == 3) {
                // the guns slide out
                a.canvas.animMode = 1;
            }
            return;
        }
        if (a.type % 2 == 0) {
            int target = GameCanvas.getPlayerX(a.canvas);
            a.x += target > a.x ? Math.min(a.speed, target - a.x) : -Math.min(a.speed, a.x - target);
        } else {
            a.x += a.speed;
            if (a.x < 50 || a.x > GameCanvas.screenWidth - 50) {
                a.speed = -a.speed;
            }
        }
    }

    /** Volleys of three aimed at the plane, rings from the second type on, and the guns' fire. */
    public static void attack(Actor a) {
        if (a.y < 70) {
            return;
        }
        GameCanvas c = a.canvas;
        int t = a.timer++ % (48 - a.type * 4);
        if (t == 0) {
            // the volley keeps the aim it took at its first shot
            GameCanvas.setAim(c, GameCanvas.computeStep(a.x, a.y, GameCanvas.getPlayerX(c), GameCanvas.getPlayerY(c), 1));
        }
        if (t == 0 || t == 4 || t == 8) {
            int[] step = GameCanvas.getAim(c);
            GameCanvas.spawnBullet(c, a.x, a.y + (a.frames[0].getHeight() >> 1), step[0], step[1], 1, 200);
        }
        if (a.type >= 2 && a.timer % 90 == 45) {
            byte[] dx = GameCanvas.getBurstDx(c);
            byte[] dy = GameCanvas.getBurstDy(c);
            for (int i = 0; i < dx.length; i++) {
                GameCanvas.spawnBullet(c, a.x, a.y, dx[i], dy[i], 2, 80);
            }
        }
        if (a.type == 3 && c.animMode == 0 && a.timer % 30 == 15) {
            for (int i = 0; i < c.animKeyframes.length; i++) {
                GameCanvas.spawnBullet(c, c.animKeyframes[i][8], c.animKeyframes[i][9], 0, 4, 0, 200);
            }
        }
    }

    public static void draw(Actor a, Graphics g) {
        g.drawImage(a.frames[0], a.x, a.y, Graphics.HCENTER | Graphics.VCENTER);
        if (a.frames.length > 1) {
            for (int i = 0; i < a.canvas.animKeyframes.length; i++) {
                g.drawImage(a.frames[1], a.canvas.animKeyframes[i][8], a.canvas.animKeyframes[i][9], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /** Sinks in a storm of explosions; true once that has played. */
    public static boolean drawExit(Actor a, Graphics g) {
        int frame = a.exitFrame++;
        int w = a.frames[0].getWidth();
        int h = a.frames[0].getHeight();
        Random random = GameCanvas.getRandom(a.canvas);
        g.drawImage(a.frames[0], a.x, a.y + frame, Graphics.HCENTER | Graphics.VCENTER);
        GameCanvas.drawFrameSprite(a.canvas, g, frame, a.x + random.nextInt(w) - (w >> 1), a.y + frame + random.nextInt(h) - (h >> 1));
        GameCanvas.drawBackSprite(a.canvas, g, frame % 18, a.x + random.nextInt(w) - (w >> 1), a.y + frame + random.nextInt(h) - (h >> 1));
        return frame >= 42;
    }

    /** A hit that deals this much damage. */
    public static void takeDamage(Actor a, int damage) {
        a.hp -= damage;
    }
}

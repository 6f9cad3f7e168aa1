import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The boss of a stage, and its later forms.
 */
public final class Actor {
    public boolean active;
    public int type;
    public int hp;
    public int reward;
    public int x;
    public int y;
    public Image[] frames;

    public Actor(GameCanvas canvas, byte type) {
        this.type = type;
    }

    public static void move(Actor actor) {
    }

    public static void attack(Actor actor) {
    }

    public static void draw(Actor actor, Graphics g) {
    }

    public static boolean drawExit(Actor actor, Graphics g) {
        return true;
    }

    public static void addScore(Actor actor, int damage) {
        actor.hp -= damage;
    }
}

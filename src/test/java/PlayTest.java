/*
 * Plays through Phone and checks the rules of play by reading and writing the canvas's slot arrays
 * by name: flight and automatic fire, enemies from the stage table, shot damage, items,
 * invincibility, bombs and formations. Several tests first freeze the game on the ranking screen
 * and then call the game's own methods, such as addShot, checkCollisions, updateItems and
 * spawnPattern, by reflection, so each step runs once and its result can be read before the loop
 * changes it. Enemies, shots, bullets and items each live in parallel arrays indexed by slot, and
 * a boolean array marks the slots in use.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class PlayTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /**
     * True when any slot of the named boolean array is set, as for enemyActive, shotActive or
     * bulletActive.
     */
    private boolean any(String field) throws Exception {
        boolean[] flags = (boolean[]) phone.get(field);
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Once the plane has flown in, leaves play for the ranking screen, so that neither the loop
     * nor painting moves the game on.
     */
    private void freeze() throws Exception {
        phone.waitUntil(phone.is("entryTimer", 0), 3000);
        // State 9 is the ranking screen. The wait lets a frame that began before the switch finish
        // before the test writes any field.
        phone.set("screenState", Byte.valueOf((byte) 9));
        Thread.sleep(120);
    }

    private int[] ints(String field) throws Exception {
        return (int[]) phone.get(field);
    }

    /** An enemy of type 40 with the given health in slot 0, at x 120, y 100. */
    private void enemyAt120(int health) throws Exception {
        ((boolean[]) phone.get("enemyActive"))[0] = true;
        // Only slot 0 is written. The shot that shoot adds at this same point, 120 by 100, lies
        // inside the enemy's 24 by 24 box.
        ints("enemyKind")[0] = 40;
        ints("enemyX")[0] = 120;
        ints("enemyY")[0] = 100;
        ints("enemyW")[0] = 24;
        ints("enemyH")[0] = 24;
        ints("enemyHp")[0] = health;
        // A kill pays this reward, 50 coins.
        ints("enemyReward")[0] = 50;
    }

    /** One shot of the given type at the enemy, as fireShots adds it, then the collision pass. */
    private void shoot(int type, int image) throws Exception {
        // Clearing every shot slot leaves the added shot as the only one the collision pass sees.
        boolean[] shots = (boolean[]) phone.get("shotActive");
        for (int i = 0; i < shots.length; i++) {
            shots[i] = false;
        }
        // The shot is placed at 120, 100, on the enemy; its type and image index are the test's
        // inputs.
        phone.call("addShot", type, 0, 0, 120, 100, 8, 18, image, 0);
        // checkCollisions takes a Graphics, here one of an off-screen image the size of the
        // screen, so nothing reaches the display.
        phone.call("checkCollisions", Image.createImage(240, 320).getGraphics());
    }

    @Test
    public void planeFliesWithArrowsAndDigitsAndFiresByItself() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 1, 100);
        // Keys are held only once entryTimer is 0, after the plane has flown in.
        phone.waitUntil(phone.is("entryTimer", 0), 3000);
        int x = phone.num("playerX");
        // -3 moves the plane left and 54 (the 6 key) moves it right.
        phone.hold(-3, 300);
        assertTrue(phone.num("playerX") < x);
        x = phone.num("playerX");
        phone.hold(54, 300);
        assertTrue(phone.num("playerX") > x);
        // 100 ms after the key is released, a further 200 ms must leave playerX unchanged, so the
        // plane stops when no key is held.
        Thread.sleep(100);
        x = phone.num("playerX");
        Thread.sleep(200);
        assertEquals(x, phone.num("playerX"));
        int y = phone.num("playerY");
        // 50 (the 2 key) moves the plane up, and -2 moves it down.
        phone.hold(50, 300);
        assertTrue(phone.num("playerY") < y);
        y = phone.num("playerY");
        phone.hold(-2, 200);
        assertTrue(phone.num("playerY") > y);
        // plane 1 fires spread shots, type 2
        assertTrue(any("shotActive"));
        int[] types = ints("shotType");
        boolean[] active = (boolean[]) phone.get("shotActive");
        // Every active slot of the 100 shot slots must hold type 2.
        for (int i = 0; i < 100; i++) {
            if (active[i]) {
                assertEquals(2, types[i]);
            }
        }
    }

    @Test
    public void enemiesComeByTheStageTableAndFireBack() throws Exception {
        phone = Phone.atMenu();
        // Stage 2 brings only enemies of kinds 11 to 13. The test waits up to 15 s for an enemy
        // and an enemy bullet to be out at the same time.
        phone.continueAt(2, 0, 100);
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return any("enemyActive") && any("bulletActive");
            }
        }, 15000);
        boolean[] alive = (boolean[]) phone.get("enemyActive");
        // All 20 enemy slots are checked.
        for (int i = 0; i < 20; i++) {
            if (alive[i]) {
                assertTrue(ints("enemyKind")[i] >= 11 && ints("enemyKind")[i] <= 13);
            }
        }
    }

    @Test
    public void shotsDealDamageByPlaneAndPowerAndAKillPaysItsCoins() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        freeze();
        enemyAt120(100);
        phone.set("powerLevel", Integer.valueOf(1));
        // At power 1, a type 1 shot with image 1 takes 10 health: 100 to 90.
        shoot(1, 1);
        assertEquals(90, ints("enemyHp")[0]);
        phone.set("powerLevel", Integer.valueOf(5));
        // At power 5, the same type with image 3 takes 30: 90 to 60.
        shoot(1, 3);
        assertEquals(60, ints("enemyHp")[0]);
        phone.set("planeType", Integer.valueOf(1));
        // With plane 1, a type 2 shot with image 1 takes 10 (60 to 50), and a type 0 shot with
        // image 0 takes only 2 (50 to 48).
        shoot(2, 1);
        assertEquals(50, ints("enemyHp")[0]);
        shoot(0, 0);
        assertEquals(48, ints("enemyHp")[0]);
        // An enemy already at 0 dies on the next hit: its slot is freed, its blast starts at frame
        // 0 and its 50 coins are paid.
        ints("enemyHp")[0] = 0;
        int coins = phone.num("coinCount");
        shoot(2, 1);
        assertFalse(((boolean[]) phone.get("enemyActive"))[0]);
        assertEquals(0, ints("enemyBlastFrame")[0]);
        assertEquals(coins + 50, phone.num("coinCount"));
    }

    @Test
    public void itemsGivePowerUpToFiveThenCoinsHealthAndBombs() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        freeze();
        phone.set("powerLevel", Integer.valueOf(4));
        phone.set("health", Integer.valueOf(2));
        // Power starts at 4: the first power item brings it to 5, and the second finds it at the
        // cap. Over the four items, coins go from 100 to 1100, health from 2 to 3 and bombs from 3
        // to 4.
        int[] kinds = { 0, 0, 1, 3 };
        for (int k = 0; k < kinds.length; k++) {
            ((boolean[]) phone.get("itemActive"))[0] = true;
            ints("itemKind")[0] = kinds[k];
            // Placing the item on the plane makes one call of updateItems collect it and free its
            // slot.
            ints("itemX")[0] = phone.num("playerX");
            ints("itemY")[0] = phone.num("playerY");
            phone.call("updateItems");
            assertFalse(((boolean[]) phone.get("itemActive"))[0]);
            if (k == 0) {
                assertEquals(5, phone.num("powerLevel"));
            }
        }
        assertEquals(5, phone.num("powerLevel"));
        assertEquals(1100, phone.num("coinCount"));
        // health comes with the plane's next volley
        phone.call("fireShots");
        assertEquals(3, phone.num("health"));
        assertEquals(4, phone.num("bombCount"));
    }

    @Test
    public void aHitDuringInvincibilityCostsNothing() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        freeze();
        // A bullet spawned on the plane while invincibleTimer is 30 is used up at no cost. With
        // the timer at 0 and hitDamage 2, the same hit takes health from 3 to 1 and sets the timer
        // to 60.
        phone.set("health", Integer.valueOf(3));
        phone.set("invincibleTimer", Integer.valueOf(30));
        phone.call("spawnBullet", phone.num("playerX"), phone.num("playerY"), 0, 0, 0, 10);
        phone.call("updateEnemyShots");
        assertEquals(3, phone.num("health"));
        assertFalse(any("bulletActive"));
        phone.set("invincibleTimer", Integer.valueOf(0));
        phone.set("hitDamage", Integer.valueOf(2));
        phone.call("spawnBullet", phone.num("playerX"), phone.num("playerY"), 0, 0, 0, 10);
        phone.call("updateEnemyShots");
        assertEquals(1, phone.num("health"));
        assertEquals(60, phone.num("invincibleTimer"));
    }

    @Test
    public void bombsCostAStockOrHealthAndAreRefusedAtHealthOne() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 2, 100);
        // Plane 2 pays for a bomb with health. At health 1 the 0 key (48) is refused; at 2, health
        // drops to 1 and bombUsed[1] is set.
        phone.set("health", Integer.valueOf(1));
        phone.press(48);
        assertEquals(1, phone.num("health"));
        assertFalse(((boolean[]) phone.get("bombUsed"))[1]);
        phone.set("health", Integer.valueOf(2));
        phone.press(48);
        assertEquals(1, phone.num("health"));
        assertTrue(((boolean[]) phone.get("bombUsed"))[1]);
        // The bomb must end before the game is left.
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return !((boolean[]) phone.get("bombUsed"))[1];
            }
        }, 8000);
        // Pause, entry 2, confirm: back at the menu, the game is continued with plane 0, whose
        // bomb costs one of bombCount and sets bombUsed[0].
        phone.press(-6);
        phone.choose(2);
        phone.press(-6);
        phone.continueAt(1, 0, 100);
        int bombCount = phone.num("bombCount");
        phone.press(48);
        assertEquals(bombCount - 1, phone.num("bombCount"));
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return ((boolean[]) phone.get("bombUsed"))[0];
            }
        }, 1000);
    }

    @Test
    public void aFormationSpawnsItsEnemiesAndASingleIdOne() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        freeze();
        boolean[] alive = (boolean[]) phone.get("enemyActive");
        for (int i = 0; i < 20; i++) {
            // The slots start free, with their blast frames at 99.
            alive[i] = false;
            ints("enemyBlastFrame")[i] = 99;
        }
        // Pattern 0 spawns nothing.
        phone.call("spawnPattern", 0);
        assertFalse(any("enemyActive"));
        // Pattern 43 puts three enemies of kind 40 in slots 0 to 2, at x 120, 90 and 150, each
        // with 10 health. Slot 1 sits 20 pixels above slot 0, and slot 3 stays free.
        phone.call("spawnPattern", 43);
        assertEquals(40, ints("enemyKind")[2]);
        assertEquals(120, ints("enemyX")[0]);
        assertEquals(90, ints("enemyX")[1]);
        assertEquals(150, ints("enemyX")[2]);
        assertEquals(ints("enemyY")[0] - 20, ints("enemyY")[1]);
        assertEquals(10, ints("enemyHp")[2]);
        assertFalse(alive[3]);
        // Pattern 46 fills only the next free slot, 3, with one enemy of kind 46 that has 40
        // health and a reward of 200.
        phone.call("spawnPattern", 46);
        assertTrue(alive[3]);
        assertEquals(46, ints("enemyKind")[3]);
        assertEquals(40, ints("enemyHp")[3]);
        assertEquals(200, ints("enemyReward")[3]);
        assertFalse(alive[4]);
    }
}

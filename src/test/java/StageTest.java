/*
 * Each test starts a Phone at the menu, most jumping in with continueAt, whose first argument is
 * the stage. Each then checks one piece of play by setting and reading game fields by name and
 * polling with Phone.Check. The tests cover the one-time tips pages, a two-form boss, losing the
 * last life with both exits, the charged shot and the escort bomb.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StageTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /**
     * The Check becomes true once element index of the named boolean array equals value. The array
     * is fetched again on every poll.
     */
    private Phone.Check flag(final String field, final int index, final boolean value) {
        return new Phone.Check() {
            public boolean ok() throws Exception {
                return ((boolean[]) phone.get(field))[index] == value;
            }
        };
    }

    /**
     * The boss is read fresh on each call, so comparing it with a kept reference shows when a
     * later form has taken the field.
     */
    private Actor boss() throws Exception {
        return (Actor) phone.get("boss");
    }

    @Test
    public void firstStageShowsTwoPagesOfTipsOnce() throws Exception {
        phone = Phone.atMenu();
        phone.newGame();
        phone.waitState(14, 3000);
        // dialogTick reads 1 on the first tips page. The first left soft key press moves it to 2
        // while staying in state 14, and the second enters play.
        assertEquals(1, phone.num("dialogTick"));
        phone.press(-6);
        assertEquals(14, phone.num("screenState"));
        assertEquals(2, phone.num("dialogTick"));
        phone.press(-6);
        assertEquals(3, phone.num("screenState"));
        // Play still holds after 1.5 s, so the tips do not come back.
        Thread.sleep(1500);
        assertEquals(3, phone.num("screenState"));
    }

    @Test
    public void bossWarnsMovesFiresIsHitDiesAndItsLaterFormFollows() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(3, 0, 100);
        phone.toTheBoss();
        final Actor first = boss();
        assertEquals(3, first.type);
        assertTrue(first.active);
        // After 300 ms, an animIndex past 0 and a larger y show the boss warning and moving.
        int y = first.y;
        Thread.sleep(300);
        assertTrue(phone.num("animIndex") > 0);
        assertTrue(first.y > y);
        final int hp = first.hp;
        // The test waits for the boss's hp to fall below its starting value and for wavesBuilt,
        // then for any active bullet.
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return first.hp < hp && ((Boolean) phone.get("wavesBuilt")).booleanValue();
            }
        }, 15000);
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                boolean[] bullets = (boolean[]) phone.get("bulletActive");
                for (int i = 0; i < bullets.length; i++) {
                    if (bullets[i]) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
        int coins = phone.num("coinCount");
        // With hp at 1, the next hit downs the boss, and coinCount must rise by its reward within
        // a delta of 500.
        first.hp = 1;
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return !first.active;
            }
        }, 10000);
        assertEquals(coins + first.reward, phone.num("coinCount"), 500);
        // The second form replaces the first in the boss field and starts in animMode 2.
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return boss() != first;
            }
        }, 5000);
        assertEquals(4, boss().type);
        assertTrue(boss().active);
        assertEquals(2, phone.num("animMode"));
        boss().hp = -1;
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Boolean) phone.get("stageClear")).booleanValue();
            }
        }, 5000);
        phone.waitState(5, 10000);
    }

    @Test
    public void lastHitEndsInGameOverWhereTheStagePlaysAgainOrTheMenuComes() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 300);
        phone.waitUntil(phone.is("entryTimer", 0), 3000);
        // Both timers are waited out before the bullet is placed on the plane, so the hit takes
        // health from 1 to 0.
        phone.waitUntil(phone.is("invincibleTimer", 0), 5000);
        phone.set("health", Integer.valueOf(1));
        phone.call("spawnBullet", phone.num("playerX"), phone.num("playerY"), 0, 0, 0, 10);
        phone.waitUntil(phone.is("health", 0), 1000);
        assertFalse(((Boolean) phone.get("playerAlive")).booleanValue());
        // The left soft key at a gameMode of 18 or more replays the stage with health back at 3.
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return phone.num("gameMode") >= 18;
            }
        }, 5000);
        phone.press(-6);
        assertEquals(3, phone.num("health"));
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Boolean) phone.get("playerAlive")).booleanValue();
            }
        }, 3000);
        phone.waitUntil(phone.is("entryTimer", 0), 3000);
        phone.waitUntil(phone.is("invincibleTimer", 0), 5000);
        phone.set("health", Integer.valueOf(1));
        phone.call("spawnBullet", phone.num("playerX"), phone.num("playerY"), 0, 0, 0, 10);
        phone.waitUntil(phone.is("health", 0), 1000);
        // After the second death, the right soft key goes to the menu (state 1). The coins, at
        // least the 300 the test started with, become the top high score.
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
        assertTrue(phone.num("coinCount") >= 300);
        assertEquals(phone.num("coinCount"), ((int[]) phone.get("highScores"))[0]);
    }

    @Test
    public void heldFiveChargesAndLettingGoWhenFullFiresTheChain() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        int hp = boss().hp;
        // Holding 5 until charge reaches 52 sets fireReleased. The chain then marks bombUsed[0]
        // and takes exactly 1500 from the boss.
        phone.pressUntil(53, phone.is("charge", 52));
        assertTrue(((Boolean) phone.get("fireReleased")).booleanValue());
        phone.waitUntil(flag("bombUsed", 0, true), 3000);
        assertEquals(hp - 1500, boss().hp);
    }

    @Test
    public void fiveCallsFourEscortsAndAgainMakesThemDive() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 3, 100);
        phone.waitUntil(phone.is("entryTimer", 0), 3000);
        int bombCount = phone.num("bombCount");
        // One press of 5 spends a bomb, sets escortCount to 1 and marks all four escortAlive
        // slots.
        phone.press(53);
        assertEquals(1, phone.num("escortCount"));
        assertEquals(bombCount - 1, phone.num("bombCount"));
        for (int i = 0; i < 4; i++) {
            assertTrue(((boolean[]) phone.get("escortAlive"))[i]);
        }
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                int[] types = (int[]) phone.get("shotType");
                boolean[] shots = (boolean[]) phone.get("shotActive");
                for (int i = 0; i < shots.length; i++) {
                    if (shots[i] && types[i] == 0) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
        // A second press sets escortCount to 2, and the fourth escort is then no longer alive.
        phone.press(53);
        assertEquals(2, phone.num("escortCount"));
        phone.waitUntil(flag("bombUsed", 0, true), 5000);
        phone.waitUntil(flag("escortAlive", 3, false), 5000);
    }
}

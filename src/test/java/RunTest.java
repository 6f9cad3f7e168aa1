/*
 * Plays one whole run through the shared Phone. After a new game, the two left soft key presses
 * pass the tips pages. Each stage must then be in play (state 3) with the right stage number, and
 * beatTheBoss downs its forms. Between stages the test waits for state 5, presses 5 and reads the
 * chapter. After stage 4, the test plays on from the ending and checks that the run restarts at
 * stage 1 with hitDamage 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A whole run: new game, the four stages with their bosses and stories, the ending, playing on. */
public class RunTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** Brings the stage's boss and downs each of its forms; the plane flies off. */
    private void beatTheBoss(int... types) throws Exception {
        phone.toTheBoss();
        // Forms are checked in array order. Each wait ends when the boss field holds a new Actor,
        // or when stageClear is set after the last form.
        for (int i = 0; i < types.length; i++) {
            final Actor boss = (Actor) phone.get("boss");
            assertEquals(types[i], boss.type);
            boss.hp = -1;
            phone.waitUntil(new Phone.Check() {
                public boolean ok() throws Exception {
                    return phone.get("boss") != boss || ((Boolean) phone.get("stageClear")).booleanValue();
                }
            }, 8000);
        }
    }

    @Test
    public void newGameThroughFourStagesToTheEndingAndOn() throws Exception {
        phone = Phone.atMenu();
        phone.newGame();
        phone.waitState(14, 3000);
        phone.press(-6);
        phone.press(-6);
        // Stages 3 and 4 each have two boss forms.
        int[][] bosses = { { 1 }, { 2 }, { 3, 4 }, { 5, 6 } };
        for (int stage = 1; stage <= 4; stage++) {
            assertEquals(3, phone.num("screenState"));
            assertEquals(stage, phone.num("stage"));
            beatTheBoss(bosses[stage - 1]);
            if (stage < 4) {
                phone.waitState(5, 10000);
                phone.press(53);
                phone.readStory();
                assertEquals(7, phone.num("screenState"));
                phone.waitState(3, 10000);
            }
        }
        phone.waitState(13, 10000);
        assertTrue(((Boolean) phone.get("panelHidden")).booleanValue());
        phone.press(53);
        phone.waitState(6, 1000);
        phone.press(-6);
        phone.press(53);
        phone.readStory();
        assertEquals(11, phone.num("screenState"));
        phone.press(-6);
        phone.waitState(3, 10000);
        assertEquals(1, phone.num("stage"));
        assertEquals(2, phone.num("hitDamage"));
    }
}

/*
 * Walks the story screens: skipping the intro into plane selection, the chapter after a cleared
 * stage, and the ending crawl with its play-on and menu exits. crawlTop renders drawStory off
 * screen, which lets the crawl's speed per step be measured while the crawl is held still.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class StoryTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** The top row of the crawl's white text, drawn at a step of comboTimer. */
    private int crawlTop(int step) throws Exception {
        // Sets comboTimer, draws into a 240 by 320 image and scans the pixels row by row. It
        // returns the row of the first pure white pixel, or -1 if there is none; for example,
        // index 4810 gives row 20.
        phone.set("comboTimer", Integer.valueOf(step));
        Image screen = Image.createImage(240, 320);
        phone.call("drawStory", screen.getGraphics());
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                return i / 240;
            }
        }
        return -1;
    }

    @Test
    public void newGameSkipsTheIntroChoosesAPlaneAndLoadsIntoPlay() throws Exception {
        phone = Phone.atMenu();
        // Choice 0 opens the intro (state 15). One right soft key press makes frameCounter 1, and
        // further presses leave the intro.
        phone.choose(0);
        assertEquals(15, phone.num("screenState"));
        phone.press(-7);
        assertEquals(1, phone.num("frameCounter"));
        while (phone.num("screenState") == 15) {
            phone.press(-7);
        }
        phone.waitState(11, 1000);
        String[] helpItems = (String[]) phone.get("helpItems");
        for (int plane = 1; plane <= 4; plane++) {
            // Pressing -4 steps the plane through 1, 2, 3, 0, and after 120 ms the wrapped text
            // begins with that plane's help. Pressing -3 from 0 gives 3.
            phone.press(-4);
            assertEquals(plane % 4, phone.num("planeType"));
            Thread.sleep(120);
            assertTrue(helpItems[plane % 4].startsWith(((String[]) phone.get("wrappedText"))[0]));
        }
        phone.press(-3);
        assertEquals(3, phone.num("planeType"));
        // Confirming shows state 7 with the bomb text, then play at stage 1 with plane 3 kept.
        phone.press(-6);
        assertEquals(7, phone.num("screenState"));
        assertTrue(((String[]) phone.get("wrappedText"))[0].startsWith("释放核弹"));
        phone.waitState(3, 10000);
        assertEquals(3, phone.num("planeType"));
        assertEquals(1, phone.num("stage"));
    }

    @Test
    public void watchedIntroGoesOnToPlaneSelection() throws Exception {
        phone = Phone.atMenu();
        phone.choose(0);
        phone.waitState(11, 20000);
        assertEquals(1, phone.num("stage"));
    }

    @Test
    public void clearedStageWaitsForAKeyThenTellsTheNextChapterAndPlaysIt() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 500);
        // the last boss of the stage is down: the plane flies off
        phone.set("stageClear", Boolean.TRUE);
        // State 5 holds for 300 ms without a key. Pressing 5 then moves to state 13 with the stage
        // already at 2.
        phone.waitState(5, 5000);
        Thread.sleep(300);
        assertEquals(5, phone.num("screenState"));
        phone.press(53);
        assertEquals(13, phone.num("screenState"));
        assertEquals(2, phone.num("stage"));
        assertTrue(((String[]) phone.get("helpPages"))[0].startsWith("指挥官"));
        phone.readStory();
        assertEquals(7, phone.num("screenState"));
        phone.waitState(3, 10000);
        assertEquals(2, phone.num("stage"));
    }

    @Test
    public void endingCrawlsThenPlaysOnFromThePrologueWithDoubleDamage() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(4, 1, 800);
        phone.set("stageClear", Boolean.TRUE);
        phone.waitState(13, 5000);
        assertTrue(((Boolean) phone.get("panelHidden")).booleanValue());
        Thread.sleep(150);
        // textY falls between the two reads, so the crawl is rising.
        int first = phone.num("textY");
        Thread.sleep(500);
        assertTrue(phone.num("textY") < first);
        // the lines are drawn where the crawl has come to; the ranking screen holds the crawl still
        phone.set("screenState", Byte.valueOf((byte) 9));
        Thread.sleep(120);
        // Forty more comboTimer steps lift the text 40 rows: a top at row 150 for step 80 must be
        // row 110 at step 120.
        assertEquals(crawlTop(80) - 40, crawlTop(120));
        phone.set("screenState", Byte.valueOf((byte) 13));
        phone.press(53);
        phone.waitState(6, 1000);
        // Playing on has already set hitDamage to 2. The left soft key restarts the crawl below
        // row 200 with the panel shown, and 5 then moves to the stage 1 prologue.
        assertEquals(2, phone.num("hitDamage"));
        phone.press(-6);
        assertEquals(13, phone.num("screenState"));
        assertFalse(((Boolean) phone.get("panelHidden")).booleanValue());
        Thread.sleep(150);
        assertTrue(phone.num("textY") > 200);
        phone.press(53);
        phone.waitState(13, 1000);
        assertEquals(1, phone.num("stage"));
        phone.readStory();
        assertEquals(11, phone.num("screenState"));
        phone.press(-6);
        phone.waitState(3, 10000);
        assertEquals(2, phone.num("hitDamage"));
    }

    @Test
    public void endingRightSoftKeyReturnsToTheMenuWithCoinsReset() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(4, 0, 800);
        phone.set("stageClear", Boolean.TRUE);
        phone.waitState(13, 5000);
        phone.press(53);
        phone.waitState(6, 1000);
        // The right soft key instead returns to the menu, with coins reset to 0 and hitDamage back
        // at 1.
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
        assertEquals(0, phone.num("coinCount"));
        assertEquals(1, phone.num("hitDamage"));
    }
}

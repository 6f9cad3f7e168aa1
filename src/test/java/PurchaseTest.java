/*
 * Drives the purchase screens 101, 102 and 103, with a TestEngine put into the canvas's client
 * field so that each test decides the billing answer. Items are picked on 102, where highScore
 * serves as the cursor, and confirmed. The answer shows on 103 and the 5 key returns to play. A
 * choice that would give nothing goes straight back to play, and while an answer is awaited a
 * second confirm makes no second call. Screen 101 is a scrolling dialog whose confirm ends either
 * in the failure text or at the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** States 101, 102 and 103, entered as a test would: nothing in the game opens 101 or 102. */
public class PurchaseTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    /** The billing service as the tests want it: paid or not, and held until let go. */
    static class TestEngine extends Engine {
        final boolean paid;
        int calls;
        volatile boolean held;

        TestEngine(boolean paid) {
            this.paid = paid;
        }

        /**
         * Each call is counted, then pay spins while held is set, so a test can keep the game
         * waiting for an answer. held is volatile so that the spinning thread sees the test thread
         * clear it.
         */
        public boolean pay(int purchase) {
            calls++;
            while (held) {
                Thread.yield();
            }
            return paid;
        }
    }

    private void openItems() throws Exception {
        // changeScreen is called by reflection, and the wait lets the loop take up the new screen
        // before any key is pressed.
        phone.call("changeScreen", Byte.valueOf((byte) 102));
        Thread.sleep(60);
    }

    /** Chooses an item of 102 and confirms it. */
    private void buy(int item) throws Exception {
        openItems();
        // On screen 102, highScore is the item cursor, and -2 steps it until it names the item.
        while (phone.num("highScore") != item) {
            phone.press(-2);
        }
        phone.press(-6);
        // bombType reads 1 between the two confirms.
        assertEquals(1, phone.num("bombType"));
        phone.press(-6);
    }

    @Test
    public void eachItemRunsToTheUnpaidAnswerAndBackToPlay() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        // With no client set, every item ends on 103 with the failure text and the 5 key returns
        // to play. Health, power and bombs stay as continueAt saved them: 2, 1 and 3.
        for (int item = 0; item < 3; item++) {
            buy(item);
            phone.waitState(103, 2000);
            assertEquals("购买失败，未扣费。", phone.get("messageText"));
            phone.press(53);
            assertEquals(3, phone.num("screenState"));
            assertFalse(((Boolean) phone.get("exiting")).booleanValue());
        }
        assertEquals(2, phone.num("health"));
        assertEquals(1, phone.num("powerLevel"));
        assertEquals(3, phone.num("bombCount"));
    }

    @Test
    public void aChoiceThatNeedsNothingGoesBackWithoutAConnection() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        // At health 3 item 0 gives nothing, and at power 5 item 1 gives nothing. After the first
        // confirm of item 1, highScore reads 4, the next confirm returns to play, and client stays
        // null.
        phone.set("health", Integer.valueOf(3));
        buy(0);
        assertEquals(3, phone.num("screenState"));
        phone.set("powerLevel", Integer.valueOf(5));
        openItems();
        while (phone.num("highScore") != 1) {
            phone.press(-2);
        }
        phone.press(-6);
        assertEquals(4, phone.num("highScore"));
        phone.press(-6);
        assertEquals(3, phone.num("screenState"));
        assertNull(phone.get("client"));
    }

    @Test
    public void aSecondConfirmWhileWaitingStartsNoSecondConnection() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        TestEngine engine = new TestEngine(false);
        // While held is set, pay has not answered and connected stays true during the presses that
        // follow.
        engine.held = true;
        phone.set("client", engine);
        buy(2);
        assertTrue(((Boolean) phone.get("connected")).booleanValue());
        phone.press(-6);
        // During the wait the right soft key leaves the game on 102, and pay has still been called
        // only once.
        phone.press(-7);
        assertEquals(102, phone.num("screenState"));
        assertEquals(1, engine.calls);
        // Once the engine answers unpaid, the game moves to 103 and clears connected.
        engine.held = false;
        phone.waitState(103, 2000);
        assertFalse(((Boolean) phone.get("connected")).booleanValue());
    }

    @Test
    public void aPaidAnswerGivesTheItem() throws Exception {
        phone = Phone.atMenu();
        phone.continueAt(1, 0, 100);
        // With a paying engine, item 0 takes health from 2 to 3, item 1 power from 1 to 2 and item
        // 2 bombs from 3 to 4. Each answer shows on 103 and is closed with the 5 key.
        phone.set("client", new TestEngine(true));
        buy(0);
        phone.waitState(103, 2000);
        assertEquals(3, phone.num("health"));
        phone.press(53);
        buy(1);
        phone.waitState(103, 2000);
        assertEquals(2, phone.num("powerLevel"));
        phone.press(53);
        buy(2);
        phone.waitState(103, 2000);
        assertEquals(4, phone.num("bombCount"));
        assertEquals("购买成功！", phone.get("messageText"));
    }

    @Test
    public void theDialogScrollsAnswersAndGoesBackToTheMenu() throws Exception {
        phone = Phone.atMenu();
        // A thirty-character text wrapped at width 100 gives more than one line, so -2 scrolls
        // dialogIndex down and -1 brings it back to 0.
        phone.set("wrappedText", phone.call("wrapText", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", 100));
        phone.call("changeScreen", Byte.valueOf((byte) 101));
        phone.press(-2);
        int line = phone.num("dialogIndex");
        assertTrue(line > 0);
        phone.press(-1);
        assertEquals(0, phone.num("dialogIndex"));
        // Confirming with no client leaves the failure text on 101 once exiting clears, and the
        // right soft key then goes to the menu, state 1.
        phone.press(-6);
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) phone.get("exiting")).booleanValue();
            }
        }, 2000);
        assertEquals(101, phone.num("screenState"));
        assertEquals("购买失败，未扣费。", ((String[]) phone.get("wrappedText"))[0]);
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
        assertEquals(1, phone.num("bombType"));
        // With a paying engine, confirming on 101 leads to the menu.
        phone.set("client", new TestEngine(true));
        phone.call("changeScreen", Byte.valueOf((byte) 101));
        phone.press(-6);
        phone.waitState(1, 2000);
    }
}

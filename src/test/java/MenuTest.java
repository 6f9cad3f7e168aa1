/*
 * Runs the game headless through Phone from the main menu and checks each menu by reading canvas
 * fields after every key. The tests cover continuing with and without a save, the store's prices
 * and refusals, the ranking that leaving a game writes to the record store, help, about, the pause
 * menu, and the two ways out that end the MIDlet. Each test builds its own Phone with atMenu, and
 * tearDown stops that Phone's loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MenuTest {
    /**
     * Each test assigns this first, because tearDown calls stop on it.
     */
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void continueWithoutASaveShowsTheBoxUntilAKey() throws Exception {
        phone = Phone.atMenu();
        // Entry 1 is continue. With no saved role the screen stays at state 1 and only raises the
        // continued flag with its message, and 53 (the 5 key) lowers the flag again.
        phone.choose(1);
        assertEquals(1, phone.num("screenState"));
        assertTrue(((Boolean) phone.get("continued")).booleanValue());
        assertEquals("无存档！", phone.get("messageText"));
        phone.press(53);
        assertFalse(((Boolean) phone.get("continued")).booleanValue());
        assertEquals(1, phone.num("screenState"));
    }

    @Test
    public void continueGoesThroughLoadingIntoTheSavedStageAndPlane() throws Exception {
        phone = Phone.atMenu();
        // continueAt saves stage 2, plane 1, 3000 coins and health 2 through saveRole, then waits
        // for state 7 and play, state 3. Every one of these values must come back after loading.
        phone.continueAt(2, 1, 3000);
        assertEquals(2, phone.num("stage"));
        assertEquals(1, phone.num("planeType"));
        assertEquals(3000, phone.num("coinCount"));
        assertEquals(2, phone.num("health"));
    }

    @Test
    public void storeSellsWhatCoinsBuyAndRefusesTheRest() throws Exception {
        phone = Phone.atMenu();
        // 3600 coins pay for the first two items, 1500 and then 1800, which leaves 300 and too few
        // for the third.
        phone.continueAt(1, 0, 3600);
        // In play the left soft key opens the pause menu, whose entry 3 is the store, state 16.
        phone.press(-6);
        phone.choose(3);
        phone.waitState(16, 1000);
        phone.press(-6);
        assertEquals(2100, phone.num("coinCount"));
        assertEquals(3, phone.num("health"));
        // The first item takes coins from 3600 to 2100 and health from 2 to 3, and the buy leaves
        // gameOver true.
        assertTrue(((Boolean) phone.get("gameOver")).booleanValue());
        phone.press(-2);
        phone.press(-6);
        assertEquals(300, phone.num("coinCount"));
        assertEquals(4, phone.num("bombCount"));
        phone.press(-2);
        phone.press(-6);
        assertEquals(300, phone.num("coinCount"));
        // The third item is refused: coins stay at 300 and power at 1, soundOn reads true and
        // gameOver is false again.
        assertEquals(1, phone.num("powerLevel"));
        assertTrue(((Boolean) phone.get("soundOn")).booleanValue());
        assertFalse(((Boolean) phone.get("gameOver")).booleanValue());
        // The store's cursor is loadIndex over three entries and it wraps: down from the last
        // gives 0, and up from 0 gives 2.
        phone.press(-2);
        assertEquals(0, phone.num("loadIndex"));
        phone.press(-1);
        assertEquals(2, phone.num("loadIndex"));
        // Opened from play, the store's right soft key goes back to the pause menu, state 8.
        phone.press(-7);
        assertEquals(8, phone.num("screenState"));
    }

    @Test
    public void storeFromTheMenuReturnsToTheMenu() throws Exception {
        phone = Phone.atMenu();
        phone.choose(3);
        phone.waitState(16, 1000);
        // Opened from the main menu, the same key returns to state 1, and bombType reads 1.
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
        assertEquals(1, phone.num("bombType"));
    }

    /** Plays a new game and leaves it with the coins. */
    private void leaveAGame(int coins) throws Exception {
        phone.newGame();
        // the first stage's tips come on every new game
        phone.waitState(14, 3000);
        phone.press(-6);
        phone.press(-6);
        // The coins are written straight into the field, so the ranking sees exactly this amount
        // when the game is left.
        phone.set("coinCount", Integer.valueOf(coins));
        toTheMenu();
    }

    /** Leaves play for the main menu through the pause menu. */
    private void toTheMenu() throws Exception {
        phone.press(-6);
        // Pause entry 2 asks first in state 107, and the left soft key confirms it.
        phone.choose(2);
        assertEquals(107, phone.num("screenState"));
        phone.press(-6);
        phone.waitState(1, 1000);
    }

    /** What the game reads from the store when it starts. */
    private int[] scoresReadBack() throws Exception {
        // highScores is zeroed first so that the result holds only what loadScores reads from the
        // store, and nothing left over from play.
        phone.set("highScores", new int[5]);
        phone.call("loadScores");
        return (int[]) phone.get("highScores");
    }

    @Test
    public void leavingGamesRanksTheirCoinsBestFirst() throws Exception {
        phone = Phone.atMenu();
        // Three games are left with 700, 2500 and 1200 coins; they must rank as 2500, 1200, 700,
        // with zeros filling the five places.
        int[] coins = { 700, 2500, 1200 };
        for (int i = 0; i < coins.length; i++) {
            leaveAGame(coins[i]);
        }
        // Main menu entry 4 opens the ranking, state 9.
        phone.choose(4);
        assertEquals(9, phone.num("screenState"));
        assertArrayEquals(new int[] { 2500, 1200, 700, 0, 0 }, (int[]) phone.get("highScores"));
        // The store keeps one record per game left, three so far.
        RecordStore store = RecordStore.openRecordStore("baiChi999", false);
        assertEquals(3, store.getNumRecords());
        store.closeRecordStore();
        assertArrayEquals(new int[] { 2500, 1200, 700, 0, 0 }, scoresReadBack());
        // with five scores stored, a better one takes the place of the lowest
        store = RecordStore.openRecordStore("baiChi999", false);
        // Two more records, 300 and 200, fill the store to five. scoresReadBack then loads them,
        // so the next game is ranked against all five.
        store.addRecord("300".getBytes(), 0, 3);
        store.addRecord("200".getBytes(), 0, 3);
        store.closeRecordStore();
        scoresReadBack();
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
        leaveAGame(1000);
        // Against 2500, 1200, 700, 300 and 200, the game with 1000 ranks third and 200 drops out.
        assertArrayEquals(new int[] { 2500, 1200, 1000, 700, 300 }, scoresReadBack());
        // a continued game takes the place of the first score it beats, and the best one stays
        phone.continueAt(1, 0, 1300);
        toTheMenu();
        // 1300 first beats 1200, so it overwrites 1200 instead of pushing it down, unlike the 1000
        // above.
        assertArrayEquals(new int[] { 2500, 1300, 1000, 700, 300 }, scoresReadBack());
    }

    @Test
    public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
        phone = Phone.atMenu();
        // Entry 5 shows help in state 4 and entry 6 shows about in state 2. Both fill wrappedText
        // with their wrapped lines, and the right soft key goes back to the menu.
        phone.choose(5);
        assertEquals(4, phone.num("screenState"));
        assertTrue(((String[]) phone.get("wrappedText")).length > 5);
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
        phone.choose(6);
        assertEquals(2, phone.num("screenState"));
        // The sixth wrapped line of the about text is compared word for word.
        assertEquals("service@mail.example", ((String[]) phone.get("wrappedText"))[5]);
        phone.press(-7);
        assertEquals(1, phone.num("screenState"));
    }

    @Test
    public void pauseMenuResumesHelpsAndReturnsToTheMenu() throws Exception {
        phone = Phone.atMenu();
        // With 900 coins in play, the left soft key opens the pause menu and the right one resumes
        // play.
        phone.continueAt(1, 0, 900);
        phone.press(-6);
        assertEquals(8, phone.num("screenState"));
        phone.press(-7);
        assertEquals(3, phone.num("screenState"));
        phone.press(-6);
        // Pause entry 1 opens help; leaving it goes back to the pause menu, and entry 0 resumes.
        phone.choose(1);
        assertEquals(4, phone.num("screenState"));
        phone.press(-7);
        assertEquals(8, phone.num("screenState"));
        phone.choose(0);
        assertEquals(3, phone.num("screenState"));
        phone.press(-6);
        // Entry 2 asks in state 107. The right soft key declines back to 8; confirming lands in
        // the main menu.
        phone.choose(2);
        assertEquals(107, phone.num("screenState"));
        phone.press(-7);
        assertEquals(8, phone.num("screenState"));
        phone.choose(2);
        phone.press(-6);
        assertEquals(1, phone.num("screenState"));
        // The 900 coins of the game just left head the ranking.
        assertEquals(900, ((int[]) phone.get("highScores"))[0]);
    }

    @Test
    public void gameChannelOpensTheLinkAndEndsTheMidlet() throws Exception {
        // The texts of the emulator's messages are collected here, and the link the game opens
        // must be among them.
        final Vector urls = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                urls.addElement(text);
            }
        });
        phone = Phone.atMenu();
        // Main menu entry 2 asks in state 105: the left soft key declines back to the menu, and
        // the right one ends the loop.
        phone.choose(2);
        assertEquals(105, phone.num("screenState"));
        phone.press(-6);
        assertEquals(1, phone.num("screenState"));
        phone.choose(2);
        phone.press(-7);
        assertFalse(((Boolean) phone.get("running")).booleanValue());
        // The pause gives the MIDlet time to end and the message time to arrive.
        Thread.sleep(300);
        assertTrue(urls.toString().indexOf("http://wap.example") >= 0);
    }

    @Test
    public void exitAsksTwiceThenEndsTheMidlet() throws Exception {
        phone = Phone.atMenu();
        // Exit asks twice, in state 105 and then in 106, and the second right soft key ends the
        // loop.
        phone.choose(7);
        assertEquals(105, phone.num("screenState"));
        phone.press(-7);
        assertEquals(106, phone.num("screenState"));
        phone.press(-7);
        assertFalse(((Boolean) phone.get("running")).booleanValue());
        Thread.sleep(300);
        // Once the MIDlet has ended, the display no longer shows the game canvas.
        assertFalse(Phone.display().getCurrent() instanceof GameCanvas);
    }
}

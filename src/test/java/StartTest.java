/*
 * Checks both starts. A fresh Phone answers state 10 with the left soft key and reaches the menu
 * with debugMode on and a STARTED music player. atMenu instead gives debugMode off and no player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Phone phone;

    @After
    public void tearDown() throws Exception {
        phone.stop();
    }

    @Test
    public void soundOnPlaysMusicAndTheMenuCursorWraps() throws Exception {
        phone = new Phone();
        phone.waitState(10, 5000);
        phone.press(-6);
        phone.waitState(1, 1000);
        assertTrue(((Boolean) phone.get("debugMode")).booleanValue());
        phone.waitUntil(new Phone.Check() {
            public boolean ok() throws Exception {
                return phone.get("musicPlayer") != null;
            }
        }, 5000);
        assertEquals(Player.STARTED, ((Player) phone.get("musicPlayer")).getState());
        // Pressing 5 on the menu sets bombType to 1.
        phone.press(53);
        assertEquals(1, phone.num("bombType"));
        phone.pressUntil(-1, phone.is("menuCursor", 7));
        phone.pressUntil(50, phone.is("menuCursor", 6));
        phone.pressUntil(56, phone.is("menuCursor", 7));
        // The cursor runs from 0 to 7, so reaching 0 from 7 with -2 takes a wrap.
        phone.pressUntil(-2, phone.is("menuCursor", 0));
    }

    @Test
    public void soundOffStaysSilent() throws Exception {
        phone = Phone.atMenu();
        assertFalse(((Boolean) phone.get("debugMode")).booleanValue());
        assertNull(phone.get("musicPlayer"));
    }
}

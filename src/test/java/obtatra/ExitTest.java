/*
 * Drives the main menu's last item and checks that choosing it ends the MIDlet and clears the
 * game's timer.
 */
package obtatra;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

public class ExitTest {

    @Test
    public void exitGameEndsTheMidlet() {
        RaceCanvas game = Phone.toMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // UP from the first item wraps to the last, which here exits.
        Phone.key(Phone.UP);
        // the phone hands later events to what follows the MIDlet
        Phone.press(Phone.FIRE);
        Phone.release(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(game.timer);
    }
}

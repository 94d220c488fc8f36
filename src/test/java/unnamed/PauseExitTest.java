/*
 * Starts a one-player game, pauses it with FIRE and chooses EXIT in the pause menu. The record
 * store behind the menu's saveData is taken through reflected fields before EXIT.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12 from the pause menu. */
public class PauseExitTest {
    @Test
    public void exitInThePauseMenuClosesTheRecordStoreAndEndsTheMidlet() throws Exception {
        MainCanvas menu = mainMenu();
        GameCanvas c = canvas(play("ONE-PLAYER GAME"));
        press(c.getKeyCode(Canvas.FIRE));
        waitFor(() -> current() == menu, "the pause menu");
        RecordStore store = (RecordStore) get(get(menu, "saveData"), "store");
        choose("EXIT");
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, "the MIDlet's end");
        try {
            // getNumRecords must throw RecordStoreNotOpenException, proving the store was closed
            // by the time the MIDlet ended.
            store.getNumRecords();
            fail("the record store is still open");
        } catch (RecordStoreNotOpenException e) {
            // closed before the end, as the pause menu does
        }
    }
}

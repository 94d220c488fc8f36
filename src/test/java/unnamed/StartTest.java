/*
 * Checks the launch sequence and how the settings and high score persist in the "BBASH SCORES"
 * record store. The first test starts the app and waits for the splash on a MainCanvas. It then
 * reaches the main menu and reads back the default record. The second test saves values through
 * ScoreStore and reopens them. It then damages the store in two ways and expects ScoreStore to
 * fall back to its defaults.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1, and the record store the settings and high score live in. */
public class StartTest {
    @Test
    public void startShowsTheSplashThenTheMainMenuWithDefaultSettingsStored() throws Exception {
        long begin = System.currentTimeMillis();
        start();
        waitFor(() -> current() instanceof MainCanvas, "the splash");
        // The splash is drawn by the MainCanvas itself, in screenMode 3; the menu is screenMode 0.
        assertEquals(3, get(current(), "screenMode"));
        press(action(Canvas.RIGHT));
        mainMenu();
        // At least 2500 ms must pass from start to the menu, so the right-key press cannot cut the
        // splash below that.
        assertTrue(System.currentTimeMillis() - begin >= 2500);
        assertEquals(0, get(current(), "screenMode"));
        assertEquals("TWO-PLAYER GAME", label());
        // The record holds an int high score followed by three booleans, with defaults 1000 and
        // all true.
        DataInputStream saved = record();
        assertEquals(1000, saved.readInt());
        assertTrue(saved.readBoolean() && saved.readBoolean() && saved.readBoolean());
    }

    @Test
    public void scoresAndSettingsSurviveAReopenAndABrokenStoreFallsBackToDefaults() throws Exception {
        mainMenu();
        ScoreStore store = new ScoreStore();
        store.highScore = 2500;
        store.musicEnabled = false;
        store.backgroundEnabled = false;
        store.saveRecords();
        ScoreStore reopened = new ScoreStore();
        assertEquals(2500, reopened.highScore);
        assertFalse(reopened.musicEnabled);
        assertFalse(reopened.backgroundEnabled);
        // isNewRecord is strict: a score equal to the stored 2500 is not a record, while 2501 is.
        assertFalse(reopened.isNewRecord(2500));
        assertTrue(reopened.isNewRecord(2501));

        RecordStore rs = RecordStore.openRecordStore("BBASH SCORES", false);
        // A store with an extra one-byte record counts as broken: a fresh ScoreStore reports 1000,
        // and record 1 reads 1000 again.
        rs.addRecord(new byte[] {1}, 0, 1);
        rs.closeRecordStore();
        assertEquals(1000, new ScoreStore().highScore);
        assertEquals(1000, record().readInt());

        store = new ScoreStore();
        store.highScore = 3000;
        store.saveRecords();
        rs = RecordStore.openRecordStore("BBASH SCORES", false);
        // Two bytes are too short for the four-byte int, so the saved 3000 is lost and the
        // defaults return.
        rs.setRecord(1, new byte[] {0, 0}, 0, 2);
        rs.closeRecordStore();
        ScoreStore broken = new ScoreStore();
        assertEquals(1000, broken.highScore);
        assertTrue(broken.musicEnabled);
        assertEquals(1000, record().readInt());
    }
}

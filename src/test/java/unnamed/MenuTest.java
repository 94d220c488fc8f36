/*
 * Drives the menus of the shared MIDlet by simulated key presses and reads the selection and text
 * through reflected fields. Tests run in name order. The settings test leaves a game running, so
 * only the text test, which just needs a started MIDlet, comes after it. drawn() renders text into
 * an offscreen image and measures the box of lit pixels to check how TextRenderer anchors text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2, 9, 10 and 11, and the text anchors the menus are drawn with. The settings test ends in a game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @Test
    public void leftAndRightWalkTheSixItemsWrappingBothWays() {
        // The main menu opens on TWO-PLAYER GAME, so LEFT must wrap back to EXIT and RIGHT forward
        // again.
        mainMenu();
        press(action(Canvas.LEFT));
        assertEquals("EXIT", label());
        press(action(Canvas.RIGHT));
        assertEquals("TWO-PLAYER GAME", label());
        // Six RIGHT presses from TWO-PLAYER GAME visit every item and land on it again, proving
        // the wrap going right.
        String[] expected = {"ONE-PLAYER GAME", "HELP", "RECORD", "SETTINGS", "EXIT", "TWO-PLAYER GAME"};
        for (String item : expected) {
            press(action(Canvas.RIGHT));
            assertEquals(item, label());
        }
    }

    @Test
    public void recordShowsTheHighScoreAndAnyKeyGoesBack() {
        mainMenu();
        choose("RECORD");
        // With no game won yet, the record screen shows the default high score of 1000.
        assertArrayEquals(new String[] {"HIGH SCORE", "1000"}, lines());
        assertEquals(1, get(current(), "screenMode"));
        // NUM7 is an arbitrary key; any key returns to the main menu on its first item.
        press(Canvas.KEY_NUM7);
        assertEquals("TWO-PLAYER GAME", label());
    }

    @Test
    public void helpShowsTheHelpLinesAndAnyKeyGoesBack() {
        mainMenu();
        choose("HELP");
        assertArrayEquals(GameResources.helpLines, lines());
        press(action(Canvas.FIRE));
        assertEquals("TWO-PLAYER GAME", label());
    }

    @Test
    public void settingsToggleAndSaveAtOnceAndResetWritesTheDefaults() throws Exception {
        MainCanvas menu = mainMenu();
        choose("SETTINGS");
        assertEquals("SOUND ON", label());
        // Turning sound off must release GameResources.music at once, not only on the next start.
        press(action(Canvas.FIRE));
        assertEquals("SOUND OFF", label());
        assertNull(get(GameResources.class, "music"));
        press(action(Canvas.RIGHT));
        assertEquals("BACKGROUND ON", label());
        press(action(Canvas.FIRE));
        assertEquals("BACKGROUND OFF", label());
        // The record is read in order: high score, sound, music, background. The first two are
        // skipped, and music and background must both be saved as false.
        DataInputStream saved = record();
        saved.readInt();
        saved.readBoolean();
        assertFalse(saved.readBoolean());
        assertFalse(saved.readBoolean());
        // A fresh ScoreStore reads the same record, so the settings survive a restart.
        ScoreStore restarted = new ScoreStore();
        assertFalse(restarted.musicEnabled || restarted.backgroundEnabled);

        ScoreStore store = (ScoreStore) get(menu, "saveData");
        // Raising the high score to 7000 and saving it lets RESET RECORDS be seen writing 1000
        // back.
        store.highScore = 7000;
        store.saveRecords();
        press(action(Canvas.RIGHT));
        assertEquals("RESET RECORDS", label());
        press(action(Canvas.FIRE));
        assertEquals(1000, record().readInt());
        press(action(Canvas.RIGHT));
        choose("BACK");
        assertEquals("TWO-PLAYER GAME", label());

        GameThread game = play("ONE-PLAYER GAME");
        // The saved settings reach a new game: background off stops scrolling, and soundOn is 2,
        // where SoundTest sees 1 with sound on.
        assertFalse(canvas(game).scrolling);
        assertEquals(2, game.soundOn);
    }

    @Test
    public void textIsAnchoredAtItsEndItsCentreOrItsStart() {
        start();
        // Glyphs are 8 pixels high, and the boxes below show them 8 wide too.
        assertEquals(8, TextRenderer.getCharHeight());
        // RIGHT|TOP at x 64 ends two 8-wide glyphs at 64, so columns 48-64 and rows 8-16.
        assertEquals("48-64 x 8-16", drawn("AB", 64, 8, Graphics.RIGHT | Graphics.TOP));
        // Centred on (64, 16), 16 columns span 56-72 and 8 rows span 12-20.
        assertEquals("56-72 x 12-20", drawn("A1", 64, 16, Graphics.HCENTER | Graphics.VCENTER));
        // Three glyphs from x 10 span 24 columns, so the box ends at 34.
        assertEquals("10-34 x 4-12", drawn("Z .", 10, 4, Graphics.LEFT | Graphics.TOP));
        // The lowercase letter lights nothing, yet the A after it still lands one width on, at
        // 8-16.
        assertEquals("8-16 x 0-8", drawn("aA", 0, 0, Graphics.LEFT | Graphics.TOP));
    }

    /** Draws text on black and gives the box of what the font sheet put there. */
    private static String drawn(String text, int x, int y, int anchor) {
        Image image = Image.createImage(128, 32);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 32);
        // A clip is set and checked after drawing, so drawText must leave the caller's clip as it
        // found it.
        g.setClip(1, 1, 120, 30);
        TextRenderer.drawText(g, text, x, y, anchor);
        assertEquals(1, g.getClipX());
        assertEquals(120, g.getClipWidth());
        int[] pixels = new int[128 * 32];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 32);
        int left = 128, right = 0, top = 32, bottom = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Any pixel that is not black counts as drawn; the alpha byte is masked off.
            if ((pixels[i] & 0xffffff) != 0) {
                // i % 128 is the column and i / 128 the row; right and bottom are one past the
                // last lit pixel.
                left = Math.min(left, i % 128);
                right = Math.max(right, i % 128 + 1);
                top = Math.min(top, i / 128);
                bottom = Math.max(bottom, i / 128 + 1);
            }
        }
        return left + "-" + right + " x " + top + "-" + bottom;
    }
}

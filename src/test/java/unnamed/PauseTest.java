/*
 * Checks pausing and resuming. The first test pauses with FIRE and visits help and settings in the
 * pause menu. It then continues and pauses five more times and checks that the game did not
 * change. Last it uses NUM5 to pause and start new two-player and one-player games from the same
 * menu. The second test hides the game behind another Canvas, which should pause it, then calls
 * startApp again and expects the same menu and configHashTable.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Arkanoid;

/** Jobs 7 and 15. */
public class PauseTest {
    @Test
    public void fireOrFivePausesAndContinueResumesTheSameGameWithTheCurrentSettings() {
        GameThread game = play("ONE-PLAYER GAME");
        GameCanvas c = canvas(game);
        // The background starts on, so the field scrolls. After BACKGROUND ON is toggled in the
        // pause menu it should not, showing that settings changed while paused apply on CONTINUE.
        assertTrue(c.scrolling);
        press(c.getKeyCode(Canvas.FIRE));
        waitFor(() -> current() instanceof MainCanvas, "the pause menu");
        MainCanvas menu = menu();
        assertEquals("CONTINUE", label());
        // The game loop's running flag must be false while the pause menu is shown.
        assertFalse((Boolean) get(game, "running"));
        choose("HELP");
        assertArrayEquals(GameResources.helpLines, lines());
        press(Canvas.KEY_NUM1);
        assertEquals("CONTINUE", label());
        choose("SETTINGS");
        choose("BACKGROUND ON");
        choose("BACK");
        assertEquals("CONTINUE", label());
        press(action(Canvas.FIRE));
        assertFalse(c.scrolling);
        // Brick count, points and lives are recorded and must be unchanged after five rounds of
        // pause and continue.
        String state = c.brickCount + " " + c.player.points + " " + c.player.lives;
        for (int i = 0; i < 5; i++) {
            sleep(200);
            // settle waits for queued events before the game canvas is checked as current again.
            settle();
            assertSame("the game goes on after CONTINUE", c, current());
            assertTrue((Boolean) get(game, "running"));
            press(c.getKeyCode(Canvas.FIRE));
            assertSame(menu, current());
            assertEquals("CONTINUE", label());
            press(action(Canvas.FIRE));
        }
        assertEquals(state, c.brickCount + " " + c.player.points + " " + c.player.lives);

        press(Canvas.KEY_NUM5);
        waitFor(() -> current() == menu, "the pause menu");
        choose("TWO-PLAYER GAME");
        // Starting a game from the pause menu replaces menu.game with a new GameThread in
        // two-player mode.
        GameThread two = menu.game;
        assertNotSame(game, two);
        assertEquals(2, two.playerMode);
        waitFor(() -> canvas(two).player2 != null && current() == canvas(two), "a two-player game");
        press(Canvas.KEY_NUM5);
        waitFor(() -> current() == menu, "the pause menu");
        choose("ONE-PLAYER GAME");
        assertEquals(1, menu.game.playerMode);
        waitFor(() -> current() == canvas(menu.game), "a one-player game");
        endGame(canvas(menu.game));
    }

    @Test
    public void aHiddenGamePausesItselfAndASecondStartShowsTheMenuWithNoSecondAd() throws Exception {
        GameThread game = play("ONE-PLAYER GAME");
        // configHashTable is read first so that its identity can be compared after the second
        // start.
        Object ad = get(Arkanoid.class, "configHashTable");
        Canvas call = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        Display.getDisplay(midlet).setCurrent(call);
        waitFor(() -> current() instanceof MainCanvas && "CONTINUE".equals(label()), "the pause menu");
        assertFalse((Boolean) get(game, "running"));
        MainCanvas menu = menu();
        // Hiding the menu behind the other Canvas sets up a second start from another screen.
        Display.getDisplay(midlet).setCurrent(call);
        waitFor(() -> current() == call, "another screen");
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> current() == menu, "the menu again");
        // The same object shows the second start did not build a new configHashTable.
        assertSame(ad, get(Arkanoid.class, "configHashTable"));
        press(action(Canvas.FIRE));
        waitFor(() -> current() == canvas(game), "the game again");
        endGame(canvas(game));
    }
}

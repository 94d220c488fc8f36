/*
 * Checks moving on to the next level and how brick fields are built from level data. The first
 * test destroys every brick of a paused one-player game through hitBrick, continues, and waits for
 * level 1 with lives and points carried over. The second builds levels 0 to 19 on a game that is
 * not running. It compares each brick with its record in the loaded int array, whose stride is six
 * or seven values.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6, and the level data the bricks are read from. */
public class LevelTest {
    @Test
    public void clearingEveryBrickLoadsTheNextLevelKeepingLivesAndPoints() {
        GameThread game = play("ONE-PLAYER GAME");
        GameCanvas c = canvas(game);
        press(c.getKeyCode(Canvas.FIRE));
        waitFor(() -> current() instanceof MainCanvas, "the pause menu");
        Ball ball = (Ball) c.balls.elementAt(0);
        // Lives are lowered to 2 so that keeping them shows they were carried over, not reset to
        // the starting 3.
        c.player.lives = 2;
        for (int i = 0; i < c.effects.size(); i++) {
            Explosion brick = (Explosion) c.effects.elementAt(i);
            while (!brick.destroyed && brick.scoreValue > 0) call(game, "hitBrick", ball, brick);
        }
        assertEquals(0, c.brickCount);
        int points = c.player.points;
        assertTrue(points > 0);
        choose("CONTINUE");
        // Both a positive brick count and loading cleared are required before the new level is
        // read.
        waitFor(() -> c.brickCount > 0 && !(Boolean) get(c, "loading"), "level 1");
        // Level 1 is odd, so its records are seven values long.
        assertEquals(GameResources.getInstance().loadLevel(1).length / 7, c.brickCount);
        assertEquals(2, c.player.lives);
        assertEquals(points, c.player.points);
        endGame(c);
    }

    @Test
    public void evenLevelsUpToFourteenHaveSixBytesABrickAndTheOthersSeven() {
        GameThread game = level(1);
        GameCanvas c = canvas(game);
        for (int n = 0; n < 20; n++) {
            // For example, level 4 gives a stride of 6, while levels 3 and 16 give 7.
            int stride = n % 2 == 0 && n <= 14 ? 6 : 7;
            int[] data = GameResources.getInstance().loadLevel(n);
            assertEquals(0, data.length % stride);
            // Emptying the field and resetting the count before each load makes brickCount and the
            // effects indices cover only this level.
            c.effects.removeAllElements();
            c.resetBrickCount();
            game.loadLevel(n);
            assertEquals(data.length / stride, c.brickCount);
            for (int i = 0; i < c.effects.size(); i++) {
                Explosion brick = (Explosion) c.effects.elementAt(i);
                int at = i * stride;
                // For example, a record starting x 10, y 20 puts the brick at posX 30 and posY 24.
                assertEquals(data[at] + 4 + 16, brick.posX);
                assertEquals(data[at + 1] + 4, brick.posY);
                assertSame(GameResources.getInstance().getBrickImages()[data[at + 2]], brick.image);
                // A score value of 3 gives 15 points, and a chance value of 5 gives a
                // capsuleChance of 50.
                assertEquals(data[at + 4] * 5, brick.scoreValue);
                assertEquals(data[at + 5] * 10, brick.capsuleChance);
                // Six-value records have no rock field, so rockDirections stays 0.
                assertEquals(stride == 7 ? data[at + 6] : 0, brick.rockDirections);
            }
        }
    }
}

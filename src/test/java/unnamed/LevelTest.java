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
        c.player.lives = 2;
        for (int i = 0; i < c.effects.size(); i++) {
            Explosion brick = (Explosion) c.effects.elementAt(i);
            while (!brick.active && brick.variant > 0) call(game, "hitBrick", ball, brick);
        }
        assertEquals(0, c.effectCount);
        int points = c.player.points;
        assertTrue(points > 0);
        choose("CONTINUE");
        waitFor(() -> c.effectCount > 0 && !(Boolean) get(c, "loading"), "level 1");
        assertEquals(GameResources.getInstance().loadLevel(1).length / 7, c.effectCount);
        assertEquals(2, c.player.lives);
        assertEquals(points, c.player.points);
        endGame(c);
    }

    @Test
    public void evenLevelsUpToFourteenHaveSixBytesABrickAndTheOthersSeven() {
        GameThread game = level(1);
        GameCanvas c = canvas(game);
        for (int n = 0; n < 20; n++) {
            int stride = n % 2 == 0 && n <= 14 ? 6 : 7;
            int[] data = GameResources.getInstance().loadLevel(n);
            assertEquals(0, data.length % stride);
            c.effects.removeAllElements();
            c.resetEffectCount();
            game.loadLevel(n);
            assertEquals(data.length / stride, c.effectCount);
            for (int i = 0; i < c.effects.size(); i++) {
                Explosion brick = (Explosion) c.effects.elementAt(i);
                int at = i * stride;
                assertEquals(data[at] + 4 + 16, brick.posX);
                assertEquals(data[at + 1] + 4, brick.posY);
                assertSame(GameResources.getInstance().getBrickImages()[data[at + 2]], brick.image);
                assertEquals(data[at + 4] * 5, brick.variant);
                assertEquals(data[at + 5] * 10, brick.delay);
                assertEquals(stride == 7 ? data[at + 6] : 0, brick.duration);
            }
        }
    }
}

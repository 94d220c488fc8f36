/*
 * Checks two-player play: where the paddles start, how the keypad keys drive each paddle's
 * direction, and how an escaping ball moves a life from one side to the other. The first test
 * plays a live game until a ball is lost, then forces the end and reads the game-over lines. The
 * second maps each key to direction or direction2, where 1 means up, 2 means down and 0 means
 * stopped. The third calls handleBallEscape directly on level 2.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 4, the keys of both players and the escape rules of two-player play. */
public class TwoPlayerTest {
    @Test
    public void twoPaddlesPlayUntilOneSideHasNoLivesAndTheOtherSideScoreIsShown() {
        GameCanvas c = canvas(play("TWO-PLAYER GAME"));
        int bricks = GameResources.getInstance().loadLevel(0).length / 6;
        // effects holds one entry per brick, counted as six level values each, plus two more.
        assertEquals(bricks + 2, c.effects.size());
        // Player one starts on the left and player two on the right.
        assertTrue(c.player.posX < 20 && c.player2.posX > 100);
        assertTrue(c.player2.isAttached((Ball) c.balls.elementAt(1)));
        noCapsules(c);
        int y = c.player2.posY;
        // Key 3 moves player two up. Afterwards isAttached(null) reports that player two holds no
        // ball.
        hold(Canvas.KEY_NUM3, 200);
        assertTrue(c.player2.posY < y);
        assertFalse(c.player2.isAttached(null));
        y = c.player2.posY;
        hold(Canvas.KEY_POUND, 100);
        assertTrue(c.player2.posY > y);
        // The total stays at 6 because the side that loses a life hands it to the other: 3+3
        // becomes 2+4.
        waitFor(() -> c.player.lives + c.player2.lives == 6 && c.player.lives != 3, "a ball lost");
        Paddle loser = c.player.lives == 2 ? c.player : c.player2;
        Paddle winner = loser == c.player ? c.player2 : c.player;
        assertEquals(4, winner.lives);
        // The losing side gets a ball attached again.
        assertTrue(loser.isAttached(null));
        winner.points = 1234;
        loser.points = 55;
        loser.lives = 0;
        waitFor(() -> current() instanceof MainCanvas, "the end of the game");
        // The score shown is the winner's 1234, not the loser's 55.
        assertArrayEquals(new String[] {"GAME OVER", "1234 SCORES", "NEW RECORD!"}, lines());
        press(Canvas.KEY_NUM1);
    }

    @Test
    public void keypadKeysSteerTheirOwnPaddleAndReleasingStops() {
        GameCanvas c = canvas(play("TWO-PLAYER GAME"));
        int[] up1 = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, c.getKeyCode(Canvas.UP)};
        int[] down1 = {Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_STAR, c.getKeyCode(Canvas.DOWN)};
        for (int key : up1) {
            down(key);
            assertEquals(1, c.direction);
            up(key);
            assertEquals(0, c.direction);
        }
        for (int key : down1) {
            down(key);
            assertEquals(2, c.direction);
            up(key);
            assertEquals(0, c.direction);
        }
        int[] keys2 = {Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_POUND};
        for (int i = 0; i < keys2.length; i++) {
            down(keys2[i]);
            // For player two, only key 3 means up; keys 9 and # mean down. Player one's direction
            // stays 0 throughout.
            assertEquals(i == 0 ? 1 : 2, c.direction2);
            assertEquals(0, c.direction);
            up(keys2[i]);
            assertEquals(0, c.direction2);
        }
        endGame(c);
    }

    @Test
    public void aBallPastEitherEdgeCostsThatSideALifeAndGivesTheOtherOne() {
        GameThread game = level(2);
        GameCanvas c = canvas(game);
        Ball left = (Ball) c.balls.elementAt(0);
        Ball right = (Ball) c.balls.elementAt(1);
        c.player2.moveDown();
        // An x of 129 is past the right edge, so player two loses a life to player one, giving 4
        // and 2, and the ball reattaches to player two.
        right.posX = 129;
        assertEquals(true, call(game, "handleBallEscape", right));
        assertEquals("4 2", c.player.lives + " " + c.player2.lives);
        assertTrue(c.player2.isAttached(right));
        c.player.moveDown();
        // An x of -1 is past the left edge, so player one pays the life back, giving 3 and 3.
        left.posX = -1;
        call(game, "handleBallEscape", left);
        assertEquals("3 3", c.player.lives + " " + c.player2.lives);
        // A third ball escaping changes no lives and is only removed from balls.
        Ball stray = c.addBall(130, 40, 2, 1, left.image);
        call(game, "handleBallEscape", stray);
        assertEquals("3 3", c.player.lives + " " + c.player2.lives);
        assertFalse(c.balls.contains(stray));
    }
}

/*
 * Plays and probes one-player rules. Some tests start a real game from the menu and steer the
 * paddle with held keys. Others build a level that is not running and call private GameThread
 * methods, or use Ball and Paddle directly. miss() loses the ball on purpose by steering away
 * until a life is gone. debugText() paints a frame and scans the offscreen buffer for black text
 * in two bands.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 3, 8 and 14, and the ball, paddle and escape rules of one-player play. */
public class OnePlayerTest {
    @Test
    public void oneBallBreaksBricksForItsPaddleAndIsLostPastTheLeftEdge() {
        GameThread game = play("ONE-PLAYER GAME");
        GameCanvas c = canvas(game);
        // Level 0 is even, so its records are six values long.
        int bricks = GameResources.getInstance().loadLevel(0).length / 6;
        assertEquals(bricks, c.brickCount);
        // Besides the bricks, effects holds three more entries.
        assertEquals(bricks + 3, c.effects.size());
        assertNull(c.player2);
        Ball ball = (Ball) c.balls.elementAt(0);
        // A new game serves with the ball attached to the paddle and three lives.
        assertTrue(c.player.isAttached(ball));
        assertEquals(3, c.player.lives);
        noCapsules(c);
        int y = c.player.posY;
        // Holding UP lowers posY, moving the paddle up, and releases the ball.
        hold(c.getKeyCode(Canvas.UP), 300);
        assertTrue(c.player.posY < y);
        assertFalse(c.player.isAttached(ball));
        y = c.player.posY;
        // STAR moves the paddle the other way, raising posY.
        hold(Canvas.KEY_STAR, 200);
        assertTrue(c.player.posY > y);
        waitFor(() -> c.player.points > 0, "a brick destroyed");
        assertTrue(c.brickCount < bricks);
        miss(c, ball);
        assertEquals(2, c.player.lives);
        // After a lost ball with lives left, the ball is attached again for the next serve.
        assertTrue(c.player.isAttached(ball));
        // With one life left, the next miss ends the game and shows GAME OVER.
        c.player.lives = 1;
        miss(c, ball);
        waitFor(() -> current() instanceof MainCanvas, "the end of the game");
        assertEquals("GAME OVER", lines()[0]);
        press(Canvas.KEY_NUM1);
    }

    @Test
    public void gameOverShowsTheScoreAndSavesANewRecord() throws Exception {
        GameCanvas c = canvas(play("ONE-PLAYER GAME"));
        noCapsules(c);
        // 4990 points with one life left makes the final score beat the default high score of
        // 1000, so it is a new record.
        c.player.points = 4990;
        c.player.lives = 1;
        miss(c, (Ball) c.balls.elementAt(0));
        waitFor(() -> current() instanceof MainCanvas, "the end of the game");
        int score = c.player.points;
        assertArrayEquals(new String[] {"GAME OVER", score + " SCORES", "NEW RECORD!"}, lines());
        assertEquals(score, record().readInt());
        // Showing the same score again does not beat the saved record, so the third line is gone.
        menu().showGameOver(score);
        assertArrayEquals(new String[] {"GAME OVER", score + " SCORES"}, lines());
        // A store that failed to open leaves saveData null; the help lines stay as they are.
        menu().showInfo();
        String[] help = lines().clone();
        Object store = get(menu(), "saveData");
        set(menu(), "saveData", null);
        menu().showGameOver(score);
        assertArrayEquals(new String[] {"GAME OVER", score + " SCORES"}, lines());
        set(menu(), "saveData", store);
        menu().showInfo();
        assertArrayEquals(help, lines());
        press(Canvas.KEY_NUM1);
        assertEquals("TWO-PLAYER GAME", label());
    }

    /** Plays badly: steers the paddle away from the ball until the ball is lost. */
    static void miss(GameCanvas c, Ball ball) {
        int lives = c.player.lives;
        // An attached ball is released first by holding NUM8 when the paddle is above row 64 and
        // NUM2 otherwise.
        if (c.player.isAttached(ball)) hold(c.player.posY < 64 ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2, 100);
        // The 30-second cap stops a ball that is never lost from hanging the test; the assertion
        // then fails.
        long end = System.currentTimeMillis() + 30000;
        while (c.player.lives == lives && System.currentTimeMillis() < end) {
            // The paddle is steered away only while the ball heads left between x 12 and 60. At
            // other times NUM8 is released so the paddle does not run into the ball's path early.
            if (ball.dx < 0 && ball.posX < 60 && ball.posX > 12) {
                down(ball.posY < 64 ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
            } else {
                up(Canvas.KEY_NUM8);
            }
            sleep(20);
        }
        // Exactly one life must be gone, no more.
        assertEquals(lives - 1, c.player.lives);
    }

    @Test
    public void keyZeroCyclesTheFpsCounterTheScreenSizeAndOff() {
        GameCanvas c = canvas(play("ONE-PLAYER GAME"));
        // Each result gives the fps band, then the size band. NUM0 steps from neither to fps, then
        // to size, then back to neither.
        assertEquals("0 0", debugText(c));
        press(Canvas.KEY_NUM0);
        assertEquals("1 0", debugText(c));
        press(Canvas.KEY_NUM0);
        assertEquals("0 1", debugText(c));
        press(Canvas.KEY_NUM0);
        assertEquals("0 0", debugText(c));
        endGame(c);
    }

    /** Paints a frame and tells whether black text stands in the fps line and in the size line. */
    private static String debugText(GameCanvas c) {
        c.paint(Image.createImage(240, 320).getGraphics());
        // Only the top 40 rows of the 128-wide buffer are copied. Black pixels in columns 31-97
        // above row 16 mark the fps line, and from row 20 on the size line.
        int[] pixels = new int[128 * 40];
        ((Image) get(GameCanvas.class, "buffer")).getRGB(pixels, 0, 128, 0, 0, 128, 40);
        boolean fps = false, size = false;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == 0 && i % 128 > 30 && i % 128 < 98) {
                fps |= i / 128 < 16;
                size |= i / 128 >= 20;
            }
        }
        return (fps ? "1 " : "0 ") + (size ? "1" : "0");
    }

    @Test
    public void aTurnStepsToTheNeighbourDirectionOnlyWhileTheBallKeepsItsSide() {
        start();
        Ball ball = new Ball(0, 0, 2, -1, null);
        ball.turn(-1);
        // turn(-1) takes (2,-1) to (2,-2); a second turn(-1) leaves it there.
        assertEquals("2,-2", ball.dx + "," + ball.dy);
        ball.turn(-1);
        assertEquals("2,-2", ball.dx + "," + ball.dy);
        ball.turn(1);
        ball.turn(1);
        // Two turn(1) steps from (2,-2) reach (2,1), and turn(0) changes nothing.
        assertEquals("2,1", ball.dx + "," + ball.dy);
        ball.turn(0);
        assertEquals("2,1", ball.dx + "," + ball.dy);
        ball.setAngle(4);
        ball.turn(1);
        // After setAngle(4), turn(1) gives (-2,-1), a ball heading left.
        assertEquals("-2,-1", ball.dx + "," + ball.dy);
    }

    @Test
    public void aReleasedPaddleSnapsItsSpeedTowardZeroThroughTheListedLevels() {
        Paddle paddle = canvas(level(1)).player;
        for (int i = 0; i < 9; i++) paddle.moveDown();
        // Each moveDown raises speedLevel by one, so nine calls reach 9.
        assertEquals(9, paddle.speedLevel);
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            paddle.snapSpeed();
            levels.append(paddle.speedLevel).append(' ');
        }
        paddle.speedLevel = -9;
        for (int i = 0; i < 3; i++) {
            paddle.snapSpeed();
            levels.append(paddle.speedLevel).append(' ');
        }
        // From 9, snapSpeed steps 8, 3, 0, and from -9 the mirror -8, -3, 0.
        assertEquals("8 3 0 -8 -3 0 ", levels.toString());
        // frameIndex is expected at 2 once the speed has snapped to 0.
        assertEquals(2, get(paddle, "frameIndex"));
    }

    @Test
    public void aPaddleSendsTheBallBackTurnedByItsMotionAndOwnsIt() {
        GameThread game = level(1);
        GameCanvas c = canvas(game);
        Ball ball = c.addBall(12, c.player.posY, -2, -1, GameResources.getInstance().getBallImage(0));
        // The paddle is given a speed of -5 so its motion turns the returning ball.
        c.player.speedLevel = -5;
        call(game, "traceBallPath", ball);
        // A rock fired from a brick is traced last and leaves a remainder shorter than the ball's step.
        call(game, "traceBallPath", c.addRock(40, 13, 0, 4, GameResources.getInstance().getRockImage(1)));
        call(game, "moveBalls", c.balls);
        // The ball comes back moving right as (2,-2), is owned by player one, and sits at posX 10.
        assertEquals("2,-2", ball.dx + "," + ball.dy);
        assertSame(c.player, ball.owner);
        assertEquals(10, ball.posX);
    }

    @Test
    public void anEscapedBallCostsALifeUnlessAnotherBallIsStillInPlay() {
        GameThread game = level(1);
        GameCanvas c = canvas(game);
        Ball ball = (Ball) c.balls.elementAt(0);
        c.player.moveUp();
        // posX -1 is past the left edge: the call returns true, costs a life and reattaches the
        // ball to the paddle.
        ball.posX = -1;
        assertEquals(true, call(game, "handleBallEscape", ball));
        assertEquals(2, c.player.lives);
        assertTrue(c.player.isAttached(ball));
        // A second ball escaping while the first is still in play is only removed; lives stay at
        // 2.
        Ball stray = c.addBall(-1, 40, -2, 1, ball.image);
        assertEquals(true, call(game, "handleBallEscape", stray));
        assertFalse(c.balls.contains(stray));
        assertEquals(2, c.player.lives);
        // posX 130 is not treated as an escape, so the call returns false.
        ball.posX = 130;
        assertEquals(false, call(game, "handleBallEscape", ball));
    }
}

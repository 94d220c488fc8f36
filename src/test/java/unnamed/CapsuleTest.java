/*
 * Tests capsules and rocks, driving the game through Phone. The first test plays a real one-player
 * game, paused in its menu. The others build a level with Phone.level on a game that is not
 * running and call its private methods by reflection. A brick is forced to drop a capsule or fire
 * rocks by setting its fields and calling hitBrick until it is destroyed. effects() applies many
 * random effects and records which of six visible changes each one caused.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: capsules, their effects, and rocks. */
public class CapsuleTest {
    @Test
    public void aDestroyedBrickDropsACapsuleThatGivesTheCatchingPaddleAnEffect() {
        GameThread game = play("ONE-PLAYER GAME");
        GameCanvas c = canvas(game);
        // With every other chance at zero, only the forced brick can drop a capsule, so the single
        // capsule expected later is this one.
        noCapsules(c);
        Ball ball = (Ball) c.balls.elementAt(0);
        hold(c.getKeyCode(Canvas.UP), 80);
        press(c.getKeyCode(Canvas.FIRE));
        waitFor(() -> current() instanceof MainCanvas, "the pause menu");
        // Element 3 is cast to Explosion and used as a brick; effects also holds three entries
        // beside the bricks, as OnePlayerTest counts.
        Explosion brick = (Explosion) c.effects.elementAt(3);
        brick.capsuleChance = 100;
        while (!brick.destroyed) call(game, "hitBrick", ball, brick);
        assertEquals(1, c.capsules.size());
        Ball capsule = (Ball) c.capsules.elementAt(0);
        // A negative dx sends the capsule left, toward the paddle that loses balls past the left
        // edge.
        assertEquals(-3, capsule.dx);
        // Setting the capsule on the paddle's row lets it be caught as soon as play continues.
        capsule.posY = c.player.posY;
        int points = c.player.points, effects = c.effects.size();
        choose("CONTINUE");
        waitFor(() -> c.capsules.isEmpty(), "the capsule caught");
        // Any one of the six effects passes: 500 more points, a fourth life, a second ball, a
        // changed ball power, shots reset to 0, or a new effect entry.
        assertTrue(c.player.points >= points + 500 || c.player.lives == 4 || c.balls.size() == 2
                || ball.power != 1 || c.player.shotCount == 0 || c.effects.size() > effects);
        // Ending the game by its own rule leaves the shared MIDlet back at the menu for the next
        // test.
        endGame(c);
    }

    @Test
    public void aCapsuleGivesOneOfSixEffectsAndNoLifeInTwoPlayerGames() {
        // One-player mode should show all six effects within 300 draws; two-player mode never
        // shows effect 5, the extra life.
        assertEquals("[0, 1, 2, 3, 4, 5]", effects(level(1)));
        assertEquals("[0, 1, 2, 3, 4]", effects(level(2)));
    }

    /** Applies capsules to player one and tells which effects were seen. */
    private static String effects(GameThread game) {
        GameCanvas c = canvas(game);
        Paddle paddle = c.player;
        Ball ball = (Ball) c.balls.elementAt(0);
        paddle.moveUp();
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 300; i++) {
            while (c.balls.size() > game.playerMode) c.balls.removeElementAt(c.balls.size() - 1);
            // shotCount is set to 4 each round so that a drop to 0 marks effect 4.
            paddle.shotCount = 4;
            int points = paddle.points, lives = paddle.lives, power = ball.power;
            // Effect 3 is detected by identity: a different last element means the effect appended
            // one.
            Object last = c.effects.lastElement();
            call(game, "applyRandomEffect", paddle);
            if (ball.power != power) seen.add(0);
            if (c.balls.size() > game.playerMode) seen.add(1);
            if (paddle.points == points + 500) seen.add(2);
            if (c.effects.lastElement() != last) seen.add(3);
            if (paddle.shotCount == 0) seen.add(4);
            if (paddle.lives == lives + 1) seen.add(5);
        }
        return seen.toString();
    }

    @Test
    public void aBrickFiresRocksByItsBitsAndARockOrTheOtherPaddlesRocketCostsALife() {
        GameThread game = level(1);
        GameCanvas c = canvas(game);
        Ball ball = (Ball) c.balls.elementAt(0);
        Explosion brick = (Explosion) c.effects.elementAt(3);
        // All four direction bits are set, so the brick fires four rocks.
        brick.rockDirections = 8 | 2 | 4 | 1;
        while (!brick.destroyed) call(game, "hitBrick", ball, brick);
        StringBuilder rocks = new StringBuilder();
        for (int i = 0; i < c.rocks.size(); i++) {
            Ball rock = (Ball) c.rocks.elementAt(i);
            // dy and power are appended with no separator, so "0,43" reads dx 0, dy 4, power 3,
            // and "-4,03" reads dx -4, dy 0, power 3.
            rocks.append(rock.dx).append(',').append(rock.dy).append(rock.power).append(' ');
        }
        assertEquals("0,43 0,-43 -4,03 4,03 ", rocks.toString());

        Ball rock = c.addRock(12, c.player.posY, -4, 0, GameResources.getInstance().getRockImage(0));
        call(game, "traceBallPath", rock);
        call(game, "collidePaddle", rock, c.player);
        // One-player lives start at 3, so 2 shows the rock cost one life and was removed.
        assertEquals(2, c.player.lives);
        assertFalse(c.rocks.contains(rock));

        game = level(2);
        c = canvas(game);
        Paddle target = c.player2;
        Ball rocket = c.addRock(target.posX - 7, target.posY, 3, 0, GameResources.getInstance().getRockImage(2));
        // Owning the rocket makes it player one's, so hitting player two counts as the other
        // paddle's rocket.
        rocket.owner = c.player;
        call(game, "traceBallPath", rocket);
        call(game, "collidePaddle", rocket, target);
        assertEquals(2, target.lives);
    }
}

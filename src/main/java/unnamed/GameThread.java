/*
 * Runs the game loop of a two-sided paddle-and-brick game on its own thread. resume shows the
 * canvas and starts the thread, and run waits until the canvas is visible. Each frame then
 * repaints, moves balls, paddles, rocks and capsules, checks lives and sleeps out the rest of a 40
 * ms frame. When the canvas reports no bricks left, startLevel rebuilds paddles, balls and wall
 * blocks, and loadLevel adds the level's bricks. traceBallPath precomputes brick collisions: it
 * finds the nearest obstacle on a ball's path and stores the free steps plus the leftover offset,
 * which moveBalls spends before jumping to the hit and calling hitBrick. The collision field is
 * shared scratch state that sweepBody both reads as the nearest hit so far and overwrites, so each
 * caller seeds it with its distance limit first.
 */
package unnamed;

import game.Arkanoid;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class GameThread extends Thread {
    /**
     * Holds the paddles and the ball, rock, capsule and effect lists this thread moves, and is the
     * canvas resume shows.
     */
    private GameCanvas canvas;
    /**
     * Scratch record shared by the collision helpers: sweepBody treats it as the nearest hit so
     * far and replaces it on a hit, so callers set it to their distance limit before any
     * collidesWith call.
     */
    private Behavior collision;
    /**
     * 1 or 2 players; only 2 creates and moves player2, while 1 adds the right-hand wall block and
     * allows the extra-life effect.
     */
    public int playerMode;
    /**
     * Hit sounds play only while this is 1.
     */
    public int soundOn;
    /**
     * Cast to MainCanvas whenever it is shown for the pause menu or game over.
     */
    private Displayable menu;
    private Arkanoid midlet;
    /**
     * running keeps the inner frame loop going; resume only sets resuming, and run turns it into
     * running.
     */
    private boolean running;
    private boolean resuming;
    /**
     * Set by markFrameStart at the start of each frame and read by limitFrameRate.
     */
    private long frameStart;

    /**
     * collision starts as a zero record because sweepBody's nearest-hit comparison dereferences
     * it. playerMode starts at 1.
     */
    public GameThread(Arkanoid midlet, Displayable menu) {
        this.soundOn = 1;
        this.menu = menu;
        this.midlet = midlet;
        this.playerMode = 1;
        this.collision = new Behavior(0, 0, 0);
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this.midlet);
        }

    }

    /**
     * Builds a level's starting state: new paddles, one ball per player held on its paddle, the
     * fixed wall blocks, then the bricks through loadLevel. The balls, capsules, effects and rocks
     * lists are emptied first; only lives and points carry over.
     */
    public final void startLevel(int level) {
        Image[] paddleImages = GameResources.getInstance().getBatImages();
        Image[] mirroredPaddleImages = GameResources.getInstance().getReversedBatImages();
        Paddle leftPaddle = this.canvas.player;
        Paddle rightPaddle = this.canvas.player2;
        // An existing paddle means a level change, so its lives and points are kept, and in
        // two-player mode the old right paddle is read too; with none, each paddle starts with 3
        // lives and 0 points.
        if (leftPaddle != null) {
            int lives = leftPaddle.lives;
            int score = leftPaddle.points;
            // The left paddle's centre is half the third image's width plus one pixel from the
            // left edge; the right paddle mirrors this from the right edge, at mid-height.
            this.canvas.player = new Paddle(paddleImages[2].getWidth() / 2 + 1, this.canvas.getHeight() / 2, 10, paddleImages, lives, score);
            if (this.playerMode == 2) {
                lives = rightPaddle.lives;
                score = rightPaddle.points;
                this.canvas.player2 = new Paddle(this.canvas.getWidth() - mirroredPaddleImages[2].getWidth() / 2 - 1, this.canvas.getHeight() / 2, 10, mirroredPaddleImages, lives, score);
            }
        } else {
            this.canvas.player = new Paddle(paddleImages[2].getWidth() / 2 + 1, this.canvas.getHeight() / 2, 10, paddleImages, 3, 0);
            if (this.playerMode == 2) {
                this.canvas.player2 = new Paddle(this.canvas.getWidth() - mirroredPaddleImages[2].getWidth() / 2 - 1, this.canvas.getHeight() / 2, 10, mirroredPaddleImages, 3, 0);
            }
        }

        // Re-read because the assignments above replaced the paddles the new balls must attach to.
        leftPaddle = this.canvas.player;
        rightPaddle = this.canvas.player2;
        Image ballImage = GameResources.getInstance().getBallImage(0);
        this.canvas.balls.removeAllElements();
        this.canvas.capsules.removeAllElements();
        // Each ball starts on its paddle's inner face: the left one moving 2 right and 1 up, the
        // right one 1 left and 2 down.
        Ball leftBall = this.canvas.addBall(0 + ballImage.getWidth() / 2 + leftPaddle.width, this.canvas.getHeight() / 2, 2, -1, GameResources.getInstance().getBallImage(0));
        leftPaddle.attachBall(leftBall);

        Ball rightBall;
        if (this.playerMode == 2) {
            rightBall = this.canvas.addBall(this.canvas.getWidth() - ballImage.getWidth() / 2 - rightPaddle.width, this.canvas.getHeight() / 2, -1, 2, GameResources.getInstance().getBallImage(0));
            rightPaddle.attachBall(rightBall);
        }

        // effects holds every obstacle traceBallPath tests, so these wall images at the top-left
        // and bottom-left corners act as solid blocks.
        this.canvas.effects.removeAllElements();
        this.canvas.rocks.removeAllElements();
        Image wallImage = GameResources.getInstance().getWallImage();
        this.canvas.effects.addElement(new Explosion(wallImage.getWidth() / 2, wallImage.getHeight() / 2, wallImage, -1, 0, 0, 0));
        this.canvas.effects.addElement(new Explosion(wallImage.getWidth() / 2, this.canvas.getHeight() - wallImage.getHeight() / 2, wallImage, -1, 0, 0, 0));
        
        // With no second player the right side gets a block at mid-height, and handleBallEscape
        // checks the right edge only in two-player mode.
        if (this.playerMode == 1) {
            Image bonusImage = GameResources.getInstance().getBonusImage(1);
            this.canvas.effects.addElement(new Explosion(this.canvas.getWidth() - bonusImage.getWidth() / 2, this.canvas.getHeight() / 2, bonusImage, -1, 0, 0, 0));
        }

        this.canvas.resetBrickCount();
        this.loadLevel(level);
    }

    /**
     * Level data is a flat int array of brick records: x, y, image index, then values passed on to
     * addBrick, the fifth and sixth scaled by 5 and 10. Even levels up to 14 use 6-int records and
     * pass 0 last; every other level uses 7-int records and passes the seventh int. So level 4
     * reads records at 0, 6, 12 and level 15 or 16 at 0, 7, 14.
     */
    public final void loadLevel(int level) {
        int[] levelData = GameResources.getInstance().loadLevel(level);
        Image[] brickImages = GameResources.getInstance().getBrickImages();
        // Half the first brick image's height is the margin added to every brick's x and y.
        int brickWidth = brickImages[0].getHeight() / 2;
        // In one-player mode bricks shift right by four margins; a margin of 5 adds 20 px.
        int xOffset = this.playerMode == 2 ? 0 : brickWidth * 4;
        int i;
        if (level % 2 == 0 && level <= 14) {
            for(i = 0; i < levelData.length; i += 6) {
                this.canvas.addBrick(levelData[i] + brickWidth + xOffset, levelData[i + 1] + brickWidth, brickImages[levelData[i + 2]], levelData[i + 3], levelData[i + 4] * 5, levelData[i + 5] * 10, 0);
            }
        } else {
            for(i = 0; i < levelData.length; i += 7) {
            	this.canvas.addBrick(levelData[i] + brickWidth + xOffset, levelData[i + 1] + brickWidth, brickImages[levelData[i + 2]], levelData[i + 3], levelData[i + 4] * 5, levelData[i + 5] * 10, levelData[i + 6]);
            }
        }

    }

    /**
     * Never returns, and while running is false it only yields. A brickCount of 0 loads the next
     * level, and levels run 0 to 19 and then wrap to 0.
     */
    public final void run() {
        // Holds the next level to load and lives as long as the loop, which never returns, so it
        // persists across pauses and game overs.
        int levelNumber = 0;

        while(true) {
            Thread.yield();
            // The canvas switch that resume asks for happens later, on the event thread, so the
            // frames go on only once the canvas is shown.
            if (this.resuming && this.canvas.isShown()) {
                this.resuming = false;
                this.running = true;
            }

            while(this.running) {
                if (this.canvas.brickCount == 0) {
                    // Loads images and builds the level, then holds the loading screen for one
                    // second before frames start.
                    this.canvas.showLoading();
                    GameResources.getInstance().loadGameImages();
                    this.startLevel(levelNumber);
                    this.canvas.advanceAnimation();
                    // After level 19 is started, levelNumber becomes 0.
                    levelNumber = (levelNumber + 1) % 20;

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }

                    this.canvas.hideLoading();
                } else {
                    this.markFrameStart();
                    Thread.yield();
                    // Repaint is only requested here; the moves then run in a fixed order: balls,
                    // paddles (which may fire rocks), rocks, capsules.
                    this.canvas.repaint();
                    this.moveBalls(this.canvas.balls);
                    this.updatePaddles();
                    this.moveBalls(this.canvas.rocks);
                    this.updateCapsules();
                    // In two-player mode the score shown is the survivor's: player2 out shows
                    // player's points, player out shows player2's. If both are out, the player2
                    // branch matches first.
                    if (this.playerMode == 1 && this.canvas.player.lives <= 0) {
                        this.showGameOver(this.canvas.player.points);
                    } else if (this.playerMode == 2 && this.canvas.player2.lives <= 0) {
                        this.showGameOver(this.canvas.player.points);
                    } else if (this.playerMode == 2 && this.canvas.player.lives <= 0) {
                        this.showGameOver(this.canvas.player2.points);
                    }

                    // If the canvas lost the display while frames were still running, the midlet's
                    // pauseApp is called.
                    if (this.running && !this.canvas.isShown()) {
                        this.midlet.pauseApp();
                        System.out.println("Not shown");
                    }

                    this.limitFrameRate();
                }
            }
        }
    }

    /**
     * direction 0 stops the paddle through snapSpeed, 1 moves it up and 2 down; any other value
     * moves nothing, but the paddle still fires rocks.
     */
    private void movePaddle(Paddle paddle, int direction) {
        Ball affectedBall = null;
        switch (direction) {
            case 0:
                paddle.snapSpeed();
                break;
            case 1:
                // Moves only if the top edge stays above 0 after one velocity step; otherwise the
                // paddle is pinned with its top at 0. Balls in the way are pushed before the
                // paddle moves.
                if (paddle.posY - paddle.height / 2 - paddle.velocity > 0) {
                    this.bounceBallsOffPaddle(paddle, -1);
                    // The attached ball is retraced at the end, after the paddle has moved.
                    affectedBall = paddle.ball;
                    paddle.moveUp();
                } else {
                    paddle.posY = paddle.height / 2;
                    paddle.snapSpeed();
                }
                break;
            case 2:
                // Mirror of the upward case: the paddle is pinned with its bottom edge at the
                // canvas height.
                if (paddle.posY + paddle.height / 2 + paddle.velocity < this.canvas.getHeight()) {
                    this.bounceBallsOffPaddle(paddle, 1);
                    affectedBall = paddle.ball;
                    paddle.moveDown();
                } else {
                    paddle.posY = this.canvas.getHeight() - paddle.height / 2;
                    paddle.snapSpeed();
                }
        }

        Ball launchedBall;
        // Every 3000 ms, up to four times until shotCount is reset, the paddle fires a rock:
        // rightward at 3 from the left half, leftward otherwise. owner records the firing paddle,
        // which collidePaddle exempts from losing a life to its own rock.
        if (paddle.shotCount < 4 && System.currentTimeMillis() - paddle.lastTime >= 3000L) {
            paddle.resetTimer();
            paddle.countShot();
            if (paddle.posX < 50) {
                launchedBall = this.canvas.addRock(paddle.posX, paddle.posY, 3, 0, GameResources.getInstance().getRockImage(2));
                launchedBall.owner = paddle;
                this.traceBallPath(launchedBall);
            } else {
                launchedBall = this.canvas.addRock(paddle.posX, paddle.posY, -3, 0, GameResources.getInstance().getRockImage(0));
                launchedBall.owner = paddle;
                this.traceBallPath(launchedBall);
            }
        }

        if (affectedBall != null) {
            this.traceBallPath(affectedBall);
        }

    }

    /**
     * direction and direction2 come from the canvas; player2 moves only in two-player mode.
     */
    private void updatePaddles() {
        this.movePaddle(this.canvas.player, this.canvas.direction);
        if (this.playerMode == 2) {
            this.movePaddle(this.canvas.player2, this.canvas.direction2);
        }

    }

    /**
     * Upgrades each ball owned by this paddle: one at power 1 gets the second bonus image with 2,
     * any other the third with 4, as setImage's second argument. clampBall then keeps it inside
     * the margins and retraces it.
     */
    private void powerUpBalls(Paddle paddle) {
        Vector ballList = this.canvas.balls;

        for(int i = 0; i < ballList.size(); ++i) {
            Ball currentBall = (Ball)ballList.elementAt(i);
            if (currentBall.owner == paddle) {
                if (currentBall.power == 1) {
                    currentBall.setImage(GameResources.getInstance().getBonusImage(2), 2);
                } else {
                    currentBall.setImage(GameResources.getInstance().getBonusImage(3), 4);
                }

                this.clampBall(currentBall);
                this.traceBallPath(currentBall);
            }
        }

    }

    /**
     * Works on a snapshot so clones added during the loop aren't cloned again. capacity caps the
     * list at 6, so with 2 owned moving balls the list grows to 4, and with 5 balls only one clone
     * is made.
     */
    private void spawnBalls(Paddle paddle) {
        int capacity = this.canvas.balls.size();
        Ball[] snapshot = new Ball[this.canvas.balls.size()];
        this.canvas.balls.copyInto(snapshot);

        for(int i = 0; i < snapshot.length && capacity < 6; ++i) {
            // Balls with zero velocity are skipped; each clone starts at the original's position
            // with reversed velocity.
            if (snapshot[i].owner == paddle && (snapshot[i].dx != 0 || snapshot[i].dy != 0)) {
                Ball clonedBall = new Ball(snapshot[i].posX, snapshot[i].posY, -snapshot[i].dx, -snapshot[i].dy, GameResources.getInstance().getBallImage(0));
                clonedBall.owner = paddle;
                this.traceBallPath(clonedBall);
                this.canvas.balls.addElement(clonedBall);
                ++capacity;
            }
        }

    }

    /**
     * Keeps the ball's square 5 px inside every edge; on a 200-px-high canvas a radius-3 ball ends
     * with posY at most 200 - 5 - 3 = 192. A ball attached to a paddle is then placed just off
     * that paddle's inner face and retraced from there.
     */
    private void clampBall(Ball ball) {
        if (ball.posY - ball.getRadius() < 5) {
            ball.posY = 5 + ball.getRadius();
        }

        if (ball.posY + ball.getRadius() > this.canvas.getHeight() - 4 - 1) {
            ball.posY = this.canvas.getHeight() - 4 - 1 - ball.getRadius();
        }

        if (ball.posX - ball.getRadius() < 5) {
            ball.posX = 4 + ball.getRadius() + 1;
        }

        if (ball.posX + ball.getRadius() > this.canvas.getWidth() - 4 - 1) {
            ball.posX = this.canvas.getWidth() - 4 - 1 - ball.getRadius();
        }

        Paddle leftPaddle = this.canvas.player;
        if (leftPaddle.isAttached(ball)) {
            ball.posX = leftPaddle.posX + leftPaddle.width / 2 + ball.getRadius();
        }

        Paddle rightPaddle = this.canvas.player2;
        if (this.playerMode == 2 && rightPaddle.isAttached(ball)) {
            ball.posX = rightPaddle.posX - rightPaddle.width / 2 - ball.getRadius();
        }

        this.traceBallPath(ball);
    }

    /**
     * Puts a bonus-image block at mid-height on this paddle's side: the left edge when posX is
     * under 20, else the right edge. The block goes through the paddle's queueTask with the
     * effects list instead of straight into it, then every ball is clamped and retraced.
     */
    private void placeWallBlock(Paddle paddle) {
        Image bonusImage = GameResources.getInstance().getBonusImage(1);
        int imageHalf = bonusImage.getWidth() / 2;
        int xPosition = paddle.posX < 20 ? imageHalf : this.canvas.getWidth() - imageHalf;
        Explosion wallBlock = new Explosion(xPosition, this.canvas.getHeight() / 2, bonusImage, -1, 0, 0, 0);
        paddle.queueTask(this.canvas.effects, wallBlock);
        Vector ballList = this.canvas.balls;

        for(int index = ballList.size() - 1; index >= 0; --index) {
            Ball currentBall = (Ball)ballList.elementAt(index);
            this.clampBall(currentBall);
            this.traceBallPath(currentBall);
        }

    }

    /**
     * Picks among six effects in one-player mode: power-up, extra balls, 500 points, wall block, a
     * fresh round of rocks, or an extra life. In two-player mode the modulus is 5, so the extra
     * life can't come up.
     */
    private void applyRandomEffect(Paddle paddle) {
        Random rng = new Random();
        int modifier = 6;
        if (this.playerMode == 2) {
            modifier = 5;
        }

        int effect = Math.abs(rng.nextInt()) % modifier;
        switch (effect) {
            case 0:
                this.powerUpBalls(paddle);
                return;
            case 1:
                this.spawnBalls(paddle);
                return;
            case 2:
                paddle.addPoints(500);
                return;
            case 3:
                this.placeWallBlock(paddle);
                return;
            case 4:
                // Restarts the rock timer and count, so movePaddle fires up to four more rocks,
                // the first 3000 ms from now.
                paddle.resetTimer();
                paddle.shotCount = 0;
                return;
            case 5:
                paddle.gainLife();
                return;
            default:
        }
    }

    /**
     * Returns true when the ball's next step meets the paddle, and moveBalls then skips that
     * ball's move for this tick.
     */
    private boolean collidePaddle(Ball ball, Paddle paddle) {
        int deltaX = ball.getNextX() - ball.posX;
        int deltaY = ball.getNextY() - ball.posY;
        // As for capsules, the one-step move is the distance limit, so a record left by an
        // earlier trace can't stand as the nearest hit.
        this.collision = new Behavior(deltaX, deltaY, 2);
        if (this.collidesWithPaddle(paddle, ball.posX, ball.posY, deltaX, deltaY, ball.getRadius())) {
            // A rock (power 3) reaching the other paddle costs it a life and leaves the rocks
            // list; a paddle's own rock bounces like a ball.
            if (ball.power == 3 && ball.owner != paddle) {
                paddle.loseLife();
                this.canvas.rocks.removeElement(ball);
                return true;
            } else {
                if (!paddle.isAttached(ball) && this.soundOn == 1) {
                    GameResources.getInstance().playHitSound(1);
                }

                // The last paddle to touch a ball owns it and gets the points for bricks it
                // breaks.
                ball.owner = paddle;
                int paddleSpeed = paddle.speedLevel;
                // kind 0 means a horizontal face was hit, so dy flips; any other kind flips dx.
                if (this.collision.kind == 0) {
                    ball.reverseY();
                } else {
                    ball.reverseX();
                }

                // The sign of speedLevel adds spin of ±8 times |dx| over 10: with dx 2 that is ±1,
                // and with |dx| 1 it rounds to 0 and nothing turns. turn runs only for a negative
                // value when |dy| is 1 or a positive one when |dy| is 2.
                if (paddleSpeed != 0) {
                    int speedMultiplier = paddleSpeed / Math.abs(paddleSpeed);
                    speedMultiplier = 8 * speedMultiplier;
                    int effectiveSpeed = speedMultiplier * Math.abs(ball.dx) / 10;
                    if (Math.abs(ball.dy) == 1 && effectiveSpeed < 0 || Math.abs(ball.dy) == 2 && effectiveSpeed > 0) {
                        ball.turn(effectiveSpeed);
                    }
                }

                // Places the ball just off the paddle's inner face: on the left at width + radius
                // + 1, on the right at posX - width/2 - radius - 1. For width 6, radius 3 and a
                // paddle at 170, that gives 163.
                int clampOffset = paddle.width + ball.getRadius() + 1;
                ball.posX = ball.posX < 50 ? clampOffset : paddle.posX + paddle.width / 2 - clampOffset;
                this.traceBallPath(ball);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Handles only horizontal escape: the left edge always, the right edge only with two players.
     * With more balls than players the ball is simply dropped; in two-player mode 3 balls lose
     * one, but at 2 the side that let it through loses a life, the other gains one, and the ball
     * returns to the loser's paddle.
     */
    private boolean handleBallEscape(Ball ball) {
        Paddle losingPaddle;
        if (0 > ball.posX) {
            if (this.canvas.balls.size() > this.playerMode) {
                this.canvas.balls.removeElement(ball);
                return true;
            } else {
                this.canvas.player.loseLife();
                if (this.playerMode == 2) {
                    this.canvas.player2.gainLife();
                }

                ball.resetImage();
                losingPaddle = this.canvas.player;
                // The ball the paddle held before is replaced by this one and retraced from
                // wherever it is.
                Ball previous = losingPaddle.ball;
                losingPaddle.attachBall(ball);
                if (previous != null) {
                    this.traceBallPath(previous);
                }

                return true;
            }
        } else if (this.playerMode == 2 && ball.posX > this.canvas.getWidth()) {
            if (this.canvas.balls.size() > this.playerMode) {
                this.canvas.balls.removeElement(ball);
                return true;
            } else {
                this.canvas.player.gainLife();
                losingPaddle = this.canvas.player2;
                losingPaddle.loseLife();
                ball.resetImage();
                Ball previous = losingPaddle.ball;
                losingPaddle.attachBall(ball);
                if (previous != null) {
                    this.traceBallPath(previous);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    // Finds the nearest intact brick on the ball's path and stores the full steps until it plus the remaining offset.
    private void traceBallPath(Ball ball) {
        int px = ball.posX;
        int py = ball.posY;
        Behavior collisionForward = null;
        int velX = ball.dx;
        int velY = ball.dy;
        int distX = 0;
        int distY = 0;
        // A ball with zero velocity keeps its old behavior and stunTicks.
        if (velX != 0 || velY != 0) {
            // The search limit is 200 steps, so velocity (2, -1) looks up to (400, -200) ahead.
            distX = velX * 200;
            distY = velY * 200;
            this.collision = new Behavior(distX, distY, 2);
            collisionForward = this.collision;

            Explosion eff;
            for(int i = 0; i < this.canvas.effects.size(); ++i) {
                eff = (Explosion)this.canvas.effects.elementAt(i);
                // Only bricks not yet destroyed are tested, because hitBrick sets destroyed to true
                // when the last hit lands.
                if (!eff.destroyed) {
                    // sweepBody compares against collision, so each body only replaces the best
                    // hit found among earlier bodies.
                    collisionForward = this.collision;
                    if (this.collidesWithBody(eff, px, py, collisionForward.dx, collisionForward.dy, ball.getRadius())) {
                        // The body is stamped on the record so moveBalls knows which body the ball
                        // will reach.
                        this.collision.target = eff;
                        this.collision = this.pickNearer(this.collision, collisionForward);
                    }
                }
            }

            collisionForward = this.collision;
            int stepDx;
            // Counts whole steps before the hit along x, or along y when dx is 0. An exact
            // multiple is cut by one so the last move lands on the hit: with dx 2, an offset of 9
            // gives 4 steps and remainder 1, and an offset of 8 gives 3 steps and remainder 2.
            if (velX != 0) {
                stepDx = collisionForward.dx / velX;
                if (stepDx * velX == collisionForward.dx && stepDx > 0) {
                    --stepDx;
                }
            } else {
                stepDx = collisionForward.dy / velY;
                if (stepDx * velY == collisionForward.dy && stepDx > 0) {
                    --stepDx;
                }
            }

            // stunTicks holds those free steps, and the reduced record becomes ball.behavior, the
            // jump moveBalls makes once they are used up.
            ball.stunTicks = stepDx;
            collisionForward.dx -= stepDx * velX;
            collisionForward.dy -= stepDx * velY;
            ball.behavior = collisionForward;
        }
    }

    /**
     * Walks the list from the end so removing the current entry doesn't skip the next one. It
     * serves both balls and rocks, and power 3 marks a rock, which disappears on escape or
     * impact instead of bouncing.
     */
    private void moveBalls(Vector list) {
        int index = list.size() - 1;

        for(; index >= 0; --index) {
            Ball currentBall = (Ball)list.elementAt(index);
            // Balls with zero velocity don't move here.
            if (currentBall.dx != 0 || currentBall.dy != 0) {
                // player's paddle is tested first; player2's only if that missed, and only in
                // two-player mode.
                if (!this.collidePaddle(currentBall, this.canvas.player) && (this.playerMode != 2 || !this.collidePaddle(currentBall, this.canvas.player2))) {
                    // While the ball reports stunned, it takes one normal step per tick, counting
                    // down the free steps traceBallPath set.
                    if (currentBall.isStunned()) {
                        currentBall.tickStun();
                        currentBall.move();
                        // Non-rocks go through handleBallEscape; rocks are dropped once outside
                        // the canvas width.
                        if (currentBall.power != 3) {
                            this.handleBallEscape(currentBall);
                        } else if (currentBall.posX < 0 || currentBall.posX > this.canvas.getWidth()) {
                            list.removeElement(currentBall);
                        }
                    } else {
                        Behavior behaviorLocal = null;

                        try {
                            behaviorLocal = currentBall.behavior;
                            // Another ball may have destroyed the target since this path was
                            // traced, so the ball is retraced and moves next tick.
                            if (((Explosion)behaviorLocal.target).destroyed) {
                                this.traceBallPath(currentBall);
                                continue;
                            }

                            // Lands exactly on the hit point before the body takes the hit.
                            currentBall.posX += behaviorLocal.dx;
                            currentBall.posY += behaviorLocal.dy;
                            this.hitBrick(currentBall, (Explosion)currentBall.behavior.target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Rocks vanish on impact instead of bouncing.
                        if (currentBall.power == 3) {
                            list.removeElement(currentBall);
                        } else {
                            // kind 0 flips dy, kind 1 flips dx, and kind 2, the untouched search
                            // limit, flips nothing.
                            if (behaviorLocal.kind == 0) {
                                currentBall.reverseY();
                            } else if (behaviorLocal.kind == 1) {
                                currentBall.reverseX();
                            }

                            this.traceBallPath(currentBall);
                        }
                    }
                }
            }
        }

    }

    /**
     * A brick takes damage equal to ball.power while hasHits reports hits left. When the last hit
     * lands it may drop a capsule, is marked destroyed, releases rocks per rockDirections, steps
     * the brick count and scores for the ball's owner.
     */
    private void hitBrick(Ball ball, Explosion brick) {
        Random rand = new Random();
        if (this.soundOn == 1) {
            GameResources.getInstance().playHitSound(3);
        }

        if (brick.hasHits()) {
            brick.takeHit(ball.power);
            if (!brick.hasHits()) {
                // capsuleChance is the percent chance of a capsule, which is released moving left at
                // 3 per tick.
                if (Math.abs(rand.nextInt()) % 100 < brick.capsuleChance) {
                    this.canvas.addCapsule(brick.posX, brick.posY, -3, GameResources.getInstance().getBonusImage(0));
                }

                // Rocks start at the brick's position; rockDirections 12 is 8 plus 4 and releases
                // one rock down and one left.
                int fieldX = brick.posX;
                int fieldY = brick.posY;
                brick.destroyed = true;
                // Each set bit of rockDirections spawns a rock from the brick at speed 4: 8 goes down,
                // 2 up, 4 left and 1 right.
                if ((brick.rockDirections & 8) == 8) {
                    this.traceBallPath(this.canvas.addRock(fieldX, fieldY, 0, 4, GameResources.getInstance().getRockImage(1)));
                }

                if ((brick.rockDirections & 2) == 2) {
                    this.traceBallPath(this.canvas.addRock(fieldX, fieldY, 0, -4, GameResources.getInstance().getRockImage(3)));
                }

                if ((brick.rockDirections & 4) == 4) {
                    this.traceBallPath(this.canvas.addRock(fieldX, fieldY, -4, 0, GameResources.getInstance().getRockImage(0)));
                }

                if ((brick.rockDirections & 1) == 1) {
                    this.traceBallPath(this.canvas.addRock(fieldX, fieldY, 4, 0, GameResources.getInstance().getRockImage(2)));
                }

                this.canvas.tickBrickCount();

                // A ball with no owner makes this throw on null, and the empty catch leaves the
                // brick counted as destroyed without points.
                try {
                    ball.owner.addPoints(brick.scoreValue);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each capsule's one-tick move is tested against player's paddle, then player2's, using the
     * paddles' image sizes. A caught capsule applies a random effect to the catcher and is
     * removed; an uncaught one moves and is removed once outside the width.
     */
    private void updateCapsules() {
        Vector list = this.canvas.capsules;

        // Walks from the end so removeElementAt(i) doesn't skip an entry.
        for(int i = list.size() - 1; i >= 0; --i) {
            Ball capsule = (Ball)list.elementAt(i);
            int nextX = capsule.getNextX();
            int nextY = capsule.getNextY();
            this.collision = new Behavior(nextX - capsule.posX, nextY - capsule.posY, 2);
            if (this.collidesWithBody(this.canvas.player, capsule.posX, capsule.posY, nextX - capsule.posX, nextY - capsule.posY, capsule.getRadius())) {
                this.applyRandomEffect(this.canvas.player);
                list.removeElementAt(i);
            } else if (this.playerMode == 2 && this.collidesWithBody(this.canvas.player2, capsule.posX, capsule.posY, nextX - capsule.posX, nextY - capsule.posY, capsule.getRadius())) {
                this.applyRandomEffect(this.canvas.player2);
                list.removeElementAt(i);
            } else {
                capsule.move();
                if (capsule.posX < 0 || capsule.posX > this.canvas.getWidth()) {
                    list.removeElementAt(i);
                }
            }
        }

    }

    /**
     * Before a paddle moves by velocity in dir (-1 up, 1 down), pushes away balls its leading edge
     * would run into.
     */
    private void bounceBallsOffPaddle(Paddle paddle, int dir) {
        Vector ballList = this.canvas.balls;
        int outwardSign = 0;
        // posX under 20 marks the left paddle, whose inner face looks right (+1); otherwise the
        // face looks left (-1).
        if (paddle.posX < 20) {
            outwardSign = 1;
        } else {
            outwardSign = -1;
        }

        // A vertical segment just beyond the inner face, from the paddle's leading edge to where
        // that edge will be after the move.
        int bounceX1 = paddle.posX + outwardSign * (paddle.width / 2 + 1);
        int bounceY1 = paddle.posY + dir * (paddle.height / 2);
        int bounceY2 = bounceY1 + dir * paddle.velocity;

        for(int i = 0; i < ballList.size(); ++i) {
            Ball ball = (Ball)ballList.elementAt(i);
            // A horizontal segment spanning the ball's width, on its side facing the oncoming
            // paddle edge.
            int rightEdge = ball.posX - outwardSign * ball.getRadius();
            int leftEdge = rightEdge + outwardSign * ball.getImageWidth();
            int topEdge = ball.posY - dir * ball.getRadius();
            boolean intersects = false;
            if (this.lineIntersection(bounceX1, bounceY1, bounceX1, bounceY2, rightEdge, topEdge, leftEdge, topEdge) != null) {
                intersects = true;
            }

            // A ball whose centre is already inside the paddle is pushed too.
            if (!intersects && this.isPointInPaddle(ball.posX, ball.posY, paddle)) {
                intersects = true;
            }

            if (intersects) {
                if (!paddle.isAttached(ball) && this.soundOn == 1) {
                    GameResources.getInstance().playHitSound(1);
                }

                // A left paddle moving up (dir -1) turns a ball at (-2, 1) into (2, -1): away from
                // the paddle and along its motion.
                ball.dx = Math.abs(ball.dx) * outwardSign;
                ball.dy = Math.abs(ball.dy) * dir;
                this.traceBallPath(ball);
            }
        }

    }

    /**
     * Edges are inclusive.
     */
    private boolean isPointInPaddle(int px, int py, Paddle paddle) {
        return px >= paddle.posX - paddle.width / 2 && px <= paddle.posX + paddle.width / 2 && py >= paddle.posY - paddle.height / 2 && py <= paddle.posY + paddle.height / 2;
    }

    private void markFrameStart() {
        this.frameStart = System.currentTimeMillis();
    }

    // Keeps each frame at about 40 ms.
    private void limitFrameRate() {
        long elapsed = System.currentTimeMillis() - this.frameStart;
        // A 15 ms frame sleeps 25 ms; a 50 ms frame doesn't sleep at all.
        if (elapsed < 40L) {
            try {
                Thread.sleep(40L - elapsed);
            } catch (Exception e) {
            }
        }

    }

    // 1 when the point lies on the positive side of the edge, else 0.
    private int orientation(int x, int y, int x1, int y1, int x2, int y2) {
        // Sign of the cross product of edge (x1,y1)->(x2,y2) with the point; a point on the line
        // counts as 0, like the negative side.
        long result = (x2 - x1) * (y - y1) - (x - x1) * (y2 - y1);
        return result > 0L ? 1 : 0;
    }

    // Checks whether the point lies in the area swept by the segment and, if so, shortens the movement to reach it.
    private boolean segmentIntersect(int x1, int y1, int x2, int y2, int x3, int y3, Behavior segment) {
        // The corners are the segment's ends and those ends moved by the velocity, a
        // parallelogram. The point is inside when it is on the same side of all four edges, so the
        // sum is 0 or 4 whichever way they wind.
        int x2New = x3 + segment.dx;
        int y2New = y3 + segment.dy;
        int x3New = x2 + segment.dx;
        int y3New = y2 + segment.dy;
        int val = this.orientation(x1, y1, x2, y2, x3, y3) + this.orientation(x1, y1, x3, y3, x2New, y2New) + this.orientation(x1, y1, x2New, y2New, x3New, y3New) + this.orientation(x1, y1, x3New, y3New, x2, y2);
        if (val == 0 || val == 4) {
            try {
                int dy = segment.dy;
                int dx = segment.dx;
                // Motion with a zero component returns false in either case.
                if (dx == 0) {
                    return false;
                }

                if (dy == 0) {
                    return false;
                }

                int hitX;
                int hitY;
                int kind;
                // A horizontal segment is offset vertically to the point's row, with x scaled by
                // the slope (kind 0); otherwise it is offset horizontally to its column (kind 1).
                // With velocity (2, 1) and a point 6 columns away, that gives (6, 3).
                if (y2 == y3) {
                    hitY = y1 - y2;
                    hitX = dx * hitY / dy;
                    kind = 0;
                } else {
                    hitX = x1 - x2;
                    hitY = dy * hitX / dx;
                    kind = 1;
                }

                segment.dx = hitX;
                segment.dy = hitY;
                segment.kind = kind;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    // Offset from the first segment's start to where it crosses the second segment, or null if they don't cross.
    private Behavior lineIntersection(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // Bounding boxes first: segments whose boxes don't overlap can't cross.
        long minX1 = x1;
        long minY1 = y1;
        long maxX1 = x2;
        long maxY1 = y2;
        long tmp;
        if (minX1 > maxX1) {
            tmp = minX1;
            minX1 = maxX1;
            maxX1 = tmp;
        }

        if (minY1 > maxY1) {
            tmp = minY1;
            minY1 = maxY1;
            maxY1 = tmp;
        }

        long minX2 = x3;
        long minY2 = y3;
        long maxX2 = x4;
        long maxY2 = y4;
        if (minX2 > maxX2) {
            tmp = minX2;
            minX2 = maxX2;
            maxX2 = tmp;
        }

        if (minY2 > maxY2) {
            tmp = minY2;
            minY2 = maxY2;
            maxY2 = tmp;
        }

        if (maxX1 >= minX2 && maxX2 >= minX1 && maxY1 >= minY2 && maxY2 >= minY1) {
            long vec1x = x2 - x1;
            long vec1y = y2 - y1;
            long a1 = vec1x * (y4 - y1) - (x4 - x1) * vec1y;
            long b1 = vec1x * (y3 - y1) - (x3 - x1) * vec1y;
            // Same-sign cross products put both ends of the second segment on one side of the
            // first line, so there's no crossing; the second test checks the reverse.
            if (a1 * b1 > 0L) {
                return null;
            } else {
                long vec2x = x3 - x4;
                long vec2y = y3 - y4;
                long a2 = vec2x * (y2 - y4) - (x2 - x4) * vec2y;
                long b2 = vec2x * (y1 - y4) - (x1 - x4) * vec2y;
                if (a2 * b2 > 0L) {
                    return null;
                } else {
                    int dx = 0;
                    int dy = 0;

                    int kind;
                    // A vertical second segment gives kind 1 and the offset to its x; any other is
                    // handled as horizontal, kind 0, with the offset to its y. (0,0)->(10,5)
                    // against x = 4 gives (4, 2).
                    if (x3 == x4) {
                        kind = 1;
                        dx = x3 - x1;
                        if (x2 != x1) {
                            dy = dx * (y2 - y1) / (x2 - x1);
                        } else {
                            dy = 0;
                        }
                    } else {
                        kind = 0;
                        dy = y3 - y1;
                        if (y2 != y1) {
                            dx = dy * (x2 - x1) / (y2 - y1);
                        } else if (y1 == y2) {
                            if (x1 > x2) {
                                dx = x4 - x1;
                            } else {
                                dx = x3 - x1;
                            }
                        } else {
                            dx = 0;
                        }
                    }

                    return new Behavior(dx, dy, kind);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * The sprite's image size serves as its box.
     */
    private boolean collidesWithBody(Sprite body, int ballX, int ballY, int velX, int velY, int radius) {
        return this.sweepBody(body, ballX, ballY, velX, velY, radius, body.getImageHeight(), body.getImageWidth());
    }

    // Sweeps three corners of the ball's bounding square along its velocity against the facing edges of the body.
    private boolean sweepBody(Sprite body, int ballX, int ballY, int velX, int velY, int radius, int bodyHeight, int bodyWidth) {
        boolean movingright = false;
        boolean movingdown = false;
        int px1 = 0;
        int py1 = 0;
        int px2 = 0;
        int py2 = 0;
        int px3 = 0;
        int py3 = 0;
        // A velocity of 0 on an axis is handled as negative on that axis. The first two corners
        // are on the leading vertical side; the third is the trailing side's corner in the leading
        // vertical direction.
        if (velX > 0) {
            px1 = ballX + radius;
            py1 = ballY - radius;
            px2 = ballX + radius;
            py2 = ballY + radius;
            movingright = true;
            if (velY > 0) {
                px3 = ballX - radius;
                py3 = ballY + radius;
                movingdown = true;
            } else {
                px3 = ballX - radius;
                py3 = ballY - radius;
            }
        } else {
            px1 = ballX - radius;
            py1 = ballY - radius;
            px2 = ballX - radius;
            py2 = ballY + radius;
            if (velY > 0) {
                px3 = ballX + radius;
                py3 = ballY + radius;
                movingdown = true;
            } else {
                px3 = ballX + radius;
                py3 = ballY - radius;
            }
        }

        int centerX = body.posX;
        int top = body.posY - bodyHeight / 2;
        int left = centerX - bodyWidth / 2;
        int centerY = body.posY;
        int bodyleft;
        // bodyleft is the body's vertical face toward the ball (the left face when moving right),
        // and bodybottom its horizontal face toward the ball (the top face when moving down).
        if (movingright) {
            bodyleft = centerX - bodyWidth / 2;
        } else {
            bodyleft = centerX + bodyWidth / 2;
        }

        int bodybottom;
        if (movingdown) {
            bodybottom = centerY - bodyHeight / 2;
        } else {
            bodybottom = centerY + bodyHeight / 2;
        }

        boolean found = false;
        // The search starts from the record already in collision, so only hits nearer than the
        // caller's limit or earlier best replace it.
        Behavior current = this.collision;
        Behavior hit = null;
        Behavior line1 = this.lineIntersection(px1, py1, px1 + velX, py1 + velY, bodyleft, top, bodyleft, top + bodyHeight);
        hit = this.pickNearer(line1, current);
        if (line1 != null) {
            found = true;
        }

        Behavior line2 = this.lineIntersection(px1, py1, px1 + velX, py1 + velY, left, bodybottom, left + bodyWidth, bodybottom);
        hit = this.pickNearer(line2, hit);
        if (line2 != null) {
            found = true;
        }

        Behavior line3 = this.lineIntersection(px2, py2, px2 + velX, py2 + velY, bodyleft, top, bodyleft, top + bodyHeight);
        hit = this.pickNearer(line3, hit);
        if (line3 != null) {
            found = true;
        }

        Behavior line4 = this.lineIntersection(px2, py2, px2 + velX, py2 + velY, left, bodybottom, left + bodyWidth, bodybottom);
        hit = this.pickNearer(line4, hit);
        if (line4 != null) {
            found = true;
        }

        Behavior line5 = this.lineIntersection(px3, py3, px3 + velX, py3 + velY, bodyleft, top, bodyleft, top + bodyHeight);
        hit = this.pickNearer(line5, hit);
        if (line5 != null) {
            found = true;
        }

        Behavior line6 = this.lineIntersection(px3, py3, px3 + velX, py3 + velY, left, bodybottom, left + bodyWidth, bodybottom);
        hit = this.pickNearer(line6, hit);
        if (line6 != null) {
            found = true;
        }

        Behavior line7 = new Behavior(velX, velY, 1);
        // Catches the case where both ends of the body's facing vertical edge lie inside the area
        // swept by the ball's leading side, as when that face is shorter than the ball's side and
        // the corner paths pass it.
        if (this.segmentIntersect(bodyleft, top, px1, py1, px2, py2, new Behavior(velX, velY, 1)) && this.segmentIntersect(bodyleft, top + bodyHeight, px1, py1, px2, py2, line7)) {
            hit = this.pickNearer(line7, hit);
            found = true;
        }

        // On any hit, collision is overwritten with the nearest record kept.
        if (found) {
            this.collision = hit;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares squared offset lengths, and best must not be null. Ties go to the candidate: (3, 4)
     * and (5, 0) both give 25, so the candidate wins.
     */
    private Behavior pickNearer(Behavior candidate, Behavior best) {
        if (candidate == null) {
            return best;
        } else {
            int candidateDistSq = candidate.dx * candidate.dx + candidate.dy * candidate.dy;
            int bestDistSq = best.dx * best.dx + best.dy * best.dy;
            return candidateDistSq <= bestDistSq ? candidate : best;
        }
    }

    /**
     * Uses paddle.width and height instead of the image size.
     */
    private boolean collidesWithPaddle(Paddle paddle, int ballX, int ballY, int velX, int velY, int radius) {
        return this.sweepBody(paddle, ballX, ballY, velX, velY, radius, paddle.height, paddle.width);
    }

    /**
     * Frees the canvas buffer, which resume rebuilds with createBuffer before showing the canvas
     * again; run leaves its frame loop at the next check of running.
     */
    public final void pause() {
        this.canvas.releaseBuffer();
        this.running = false;
        this.showPauseMenu();
    }

    /**
     * Stops frames like pause; the menu captures a screen image before showing the final score.
     */
    private void showGameOver(int finalScore) {
        this.canvas.releaseBuffer();
        this.running = false;
        ((MainCanvas)this.menu).createScreenImage();
        ((MainCanvas)this.menu).showGameOver(finalScore);
        Display.getDisplay(this.midlet).setCurrent(this.menu);
    }

    private void showPauseMenu() {
        ((MainCanvas)this.menu).createScreenImage();
        ((MainCanvas)this.menu).showPauseMenu();
        Display.getDisplay(this.midlet).setCurrent(this.menu);
    }

    /**
     * Thread.start may run only once, hence the isAlive check. running turns on in run once the
     * canvas is shown, so the first frame follows the canvas switch.
     */
    public final void resume() {
        // The buffer is created and the canvas shown only when it isn't already shown.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this.midlet);
        }

        if (!this.canvas.isShown()) {
            this.canvas.createBuffer();
            Display.getDisplay(this.midlet).setCurrent(this.canvas);
        }

        if (!this.isAlive()) {
            this.start();
        }

        this.resuming = true;
    }

    public final void setScrollingEnabled(boolean enabled) {
        this.canvas.scrolling = enabled;
    }
}

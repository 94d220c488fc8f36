package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player-controlled paddle. Moves vertically, tracks lives and score,
 * holds and releases a ball, and manages a one-shot timed effect task
 * (via queueTask).
 */
public final class Paddle extends Sprite {

    // --- Identity / stats ---
    public int velocity;
    public int points = 0;
    public int lives  = 3;

    // --- Speed level (positive = moving down, negative = moving up, 0 = stationary) ---
    public int speedLevel = 0;
    private int[] speedLevels;

    // --- Collision dimensions (cached at construction from sprite image) ---
    public int width;
    public int height;

    // --- Rock shot timing ---
    public long lastTime   = System.currentTimeMillis();
    public int  shotCount = 4;

    // --- Effect cleanup timer ---
    private Timer        effectTimer = null;
    private RemoveEffectTask effectTask  = null;

    // --- Ball currently held by this paddle ---
    public Ball ball = null;

    public final void resetTimer()   { lastTime   = System.currentTimeMillis(); }
    public final void countShot() { shotCount++; }

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    public Paddle(int x, int y, int velocity, Image[] paddleImages, int lives, int points) {
        super(x, y, paddleImages, -1, 0, 2);
        speedLevels    = GameResources.getInstance().getPaddleSpeeds();
        this.velocity  = velocity;
        this.lives     = lives;
        this.points    = points;
        // Collision size comes from frame 2, so paddleImages needs at least three images.
        height         = paddleImages[2].getHeight();
        width          = paddleImages[2].getWidth();
    }

    // -------------------------------------------------------------------------
    // Ball management
    // -------------------------------------------------------------------------

    /** Holds a ball and positions it on the paddle's side of the screen. */
    public final void attachBall(Ball ball) {
        // Any ball already held is released first, so the paddle holds at most one ball.
        detachBall();
        // Place ball on whichever side the paddle is on, just off the paddle edge
        int offset = posX < 20 ? 1 : -1;
        this.ball  = ball;
        ball.posX  = posX + offset * (width / 2 + ball.getRadius());
        ball.posY  = posY;
        ball.dx    = 0;
        ball.dy    = 0;
        ball.owner = this;
    }

    /** Releases the ball back into free play. */
    private void detachBall() {
        if (ball == null) return;
        // The launch angle uses the same side test as attachBall.
        if (posX < 20) {
            ball.setAngle(1);
        } else {
            ball.setAngle(5);
        }
        // The released ball keeps this paddle as its owner.
        ball.owner = this;
        ball       = null;
    }

    /** Returns true if {@code b} is currently held by this paddle; with null, whether any ball is held. */
    public final boolean isAttached(Ball b) {
        if (b == null) return ball != null;
        return b == ball;
    }

    // -------------------------------------------------------------------------
    // Movement
    // -------------------------------------------------------------------------

    private boolean isAtSpeedLevel() {
        for (int i = 0; i < speedLevels.length; i++) {
            if (speedLevel == speedLevels[i]) return true;
        }
        return false;
    }

    /** Moves the paddle up by one step. */
    public final void moveUp() {
        detachBall();
        posY -= velocity;
        if (ball != null) ball.posY = posY;
        // Update speed/frame
        if (speedLevel > 0) {
            speedLevel = 0;
            setMiddleFrame();
        }
        // Checked before the decrement, so the frame steps back when a listed level is left.
        if (isAtSpeedLevel()) prevFrame();
        speedLevel--;
    }

    /** Moves the paddle down by one step. */
    public final void moveDown() {
        detachBall();
        posY += velocity;
        if (ball != null) ball.posY = posY;
        // Update speed/frame
        if (speedLevel < 0) {
            speedLevel = 0;
            setMiddleFrame();
        }
        speedLevel++;
        // Checked after the increment, so the frame steps forward when a listed level is reached.
        if (isAtSpeedLevel()) nextFrame();
    }

    // -------------------------------------------------------------------------
    // Lives / score
    // -------------------------------------------------------------------------

    public final void loseLife() { lives--; }
    public final void gainLife() { lives++; }

    /**
     * Adds {@code effect} to {@code taskVector} and schedules a one-shot task
     * for it that runs after 30 s. Any previous task and its timer are stopped first.
     */
    public final void queueTask(Vector taskVector, Explosion effect) {
        taskVector.addElement(effect);
        // effectTask is always set together with effectTimer, so it is non-null here.
        if (effectTimer != null) {
            effectTask.removeTarget();
            effectTimer.cancel();
        }
        effectTimer  = new Timer();
        effectTask   = new RemoveEffectTask(taskVector);
        effectTask.target = effect;
        // One-shot, 30000 ms (30 s) after queuing.
        effectTimer.schedule(effectTask, 30000L);
    }

    /** Snaps the paddle speed to the next valid discrete speed level. */
    public final void snapSpeed() {
        // Moves one listed level toward zero, e.g. levels {-6,-3,3,6} and speedLevel 5 give 3. An
        // entry below speedLevel must exist, or current falls below 0 and the array read throws.
        // Crossing zero ends at 0 with the middle frame.
        if (speedLevel > 0) {
            // Moving down
            int current = speedLevels.length - 1;
            while (speedLevels[current] >= speedLevel) current--;
            speedLevel = speedLevels[current];
            if (speedLevel < 0) {
                speedLevel = 0;
                setMiddleFrame();
            } else {
                prevFrame();
            }
        } else if (speedLevel < 0) {
            // Moving up
            int current = 0;
            while (speedLevels[current] <= speedLevel) current++;
            speedLevel = speedLevels[current];
            if (speedLevel > 0) {
                speedLevel = 0;
                setMiddleFrame();
            } else {
                nextFrame();
            }
        }
    }

    public final int getImageHeight() { return height; }
    public final int getImageWidth()  { return width;  }

    public final void addPoints(int n) { points += n; }

    // -------------------------------------------------------------------------
    // Drawing
    // -------------------------------------------------------------------------

    /** Draws the paddle, plus an extra sprite while shotCount is below 4, on {@code g}. */
    public final void draw(Graphics g) {
        // shotCount starts at 4, so nothing extra is drawn until it is set lower; countShot
        // counts it back up.
        if (shotCount < 4) {
            // Extra sprite beside the paddle, chosen by screen side
            Image thruster;
            int   anchor;
            // This side test uses 50, not the 20 used for ball placement.
            if (posX < 50) {
                thruster = GameResources.getInstance().getRockImage(2);
                anchor   = Graphics.LEFT | Graphics.VCENTER;
            } else {
                thruster = GameResources.getInstance().getRockImage(0);
                anchor   = Graphics.RIGHT | Graphics.VCENTER;
            }
            g.drawImage(thruster, posX, posY, anchor);
        }
        // The extra sprite is drawn first, so the paddle covers any overlap.
        super.draw(g);
    }
}

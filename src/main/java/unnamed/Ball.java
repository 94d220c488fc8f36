/*
 * A moving sprite whose position advances by its velocity (dx, dy) on each move call; the canvas
 * also uses it for rocks and capsules. Its direction can be set or swung among the eight velocity
 * pairs in GameResources.angleDx and angleDy. It also carries a collision radius, a stun
 * countdown, an owning paddle and a power level that setImage changes together with its image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Ball extends Sprite {
    /**
     * Counts down through tickStun, and the ball counts as stunned while it is above zero.
     */
    public int stunTicks;
    public Behavior behavior;

    public final void tickStun() {
        if (stunTicks > 0) {
            stunTicks--;
        }
    }

    public final boolean isStunned() {
        return stunTicks > 0;
    }
    //Direction
    private static int[] dxTable = GameResources.angleDx;
    /**
     * These alias the shared tables, so index i gives the velocity pair (dxTable[i], dyTable[i]).
     */
    private static int[] dyTable = GameResources.angleDy;
    private static final int dirCount = dxTable.length;

    public int dx;
    public int dy;

    public Paddle owner = null;
    public int power = 1;
    public int radius = 0;
   
    public Ball(int newPosX, int newPosY, int newDx, int newDy, Image image) {
        // With hits -1, takeHit never reaches zero, so the destroy animation never plays for a
        // ball.
        super(newPosX, newPosY, image, -1, 0);
        dy = newDy;
        dx = newDx;
    }

    public final int getNextX() {
        return posX + dx;
    }

    public final int getNextY() {
        return posY + dy;
    }

    public final int getRadius() {
        // An explicit radius wins; otherwise it is half the larger image side plus one, e.g. an
        // 8x6 image gives 8/2+1 = 5.
        if (radius > 0) {
            return radius;
        }
        int max = Math.max(getImageHeight(), getImageWidth());
        return (max / 2) + 1;
    }

    public final void reverseX() {
        dx *= -1;
    }

    public final void reverseY() {
        dy *= -1;
    }

    //SWING DIRECTION
    public final void turn(int direction) {
        int index = 0;
        // Finds the table entry equal to the current velocity.
        while ((index < dirCount) && ((dxTable[index] != dx) || (dyTable[index] != dy))) {
            index++;
        }
        // Steps one entry only when the neighbour keeps the same horizontal sign, so a swing never
        // reverses horizontal travel. From (2,-1) at index 0, a negative direction moves to index
        // 1 (2,-2) and a positive one to index 7 (2,1); from index 1 a negative direction stays
        // put, since dxTable[2] is -2.
        if ((direction < 0) && (dxTable[index] * dxTable[(index + 1) % dirCount] > 0)) {
            index = ((index + 1) % dirCount);
        } else if ((direction > 0) && ((dxTable[index] * dxTable[(dirCount + index - 1) % dirCount]) > 0)) {
            index = ((dirCount + index - 1) % dirCount);
        }
        dx = dxTable[index];
        dy = dyTable[index];
    }

    public final void setAngle(int number) {
        dy = dyTable[number];
        dx = dxTable[number];
    }
    
    public final void move() {
        posX = posX + dx;
        posY = posY + dy;
    }
    public final void setImage(Image image, int power) {
        this.image = image;
        this.power = power;
    }
    public final void resetImage() {
        // power 1 means the default ball image is already set.
        if (power == 1) {
            return;
        }
        image = GameResources.getInstance().getBallImage(0);
        power = 1;
    }
}

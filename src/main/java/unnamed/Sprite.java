/*
 * Base drawable with a position, a score value and a hit counter, drawn either from one image or
 * from an indexed frame array. Once the hit counter is zero, draw plays the destroy frames from
 * GameResources, each for defaultFrameDelay calls, and after that draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public static final int defaultFrameDelay = GameResources.getInstance().getDefaultFrameDelay();
    public int posX, posY, scoreValue;
    /**
     * takeHit lowers only positive counts, so a negative count such as a ball's -1 never triggers
     * destruction, and 0 means destroyed.
     */
    private int hits;
    
    public Image image = null;
    
    private Image[] frames = null;
    private int frameIndex = 0;
    private Image[] animFrames = null;
    private int animIndex = 0;
    private int animDelay = defaultFrameDelay;
    
    public boolean destroyed = false;
    private boolean animating = true;
    
    public Sprite(int posX, int posY, Image image, int hits, int scoreValue) {
        this.posX = posX;
        this.posY = posY;
        // The destroy frames are taken when the sprite is built; if loadGameImages has not run
        // yet, this stays null and the sprite keeps drawing its normal image.
        animFrames = GameResources.getInstance().getDestroyImages();
        this.hits = hits;
        this.scoreValue = scoreValue;
        this.image = image;
    }

    public Sprite(int posX, int posY, Image[] frames, int hits, int scoreValue, int frameIndex) {
        this.posX = posX;
        this.posY = posY;
        animFrames = GameResources.getInstance().getDestroyImages();
        this.hits = hits;
        this.scoreValue = scoreValue;
        this.frames = frames;
        this.frameIndex = frameIndex;
    }
    
    public final void prevFrame() {
        // Wraps backwards, e.g. index 0 of 5 frames becomes 4.
        if (frames != null) frameIndex = (frames.length + frameIndex - 1) % frames.length;
    }
    
    public final void nextFrame() {
        if (frames != null) frameIndex = (frameIndex + 1) % frames.length;
    }

    public final void setMiddleFrame() {
        frameIndex = frames.length / 2;
    }
    
    public void draw(Graphics g) {
        if (!animating) {
            return;
        }
        Image current = null;
        if (!hasHits() && animFrames != null && animIndex >= 0 && animIndex < animFrames.length) {
            current = animFrames[animIndex];
            // With a delay of 2, each destroy frame lasts two draws, so three frames end the
            // animation after six.
            animDelay--;
            if (animDelay == 0) {
                animIndex++;
                if (animIndex == animFrames.length) {
                    animating = false;
                }
                animDelay = defaultFrameDelay;
            }
        } else {
            // A single image wins over the frame array.
            if (image != null) {
                current = image;
            } else {
                current = frames[frameIndex];
            }
        }
        g.drawImage(current, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public int getImageHeight() {
        if (image != null) {
            return image.getHeight();
        } else {
            return frames[frameIndex].getHeight();
        }
    }

    public int getImageWidth() {
        if (image != null) {
            return image.getWidth();
        } else {
            return frames[frameIndex].getWidth();
        }
    }
    
    public final boolean hasHits() {
        return this.hits != 0;
    }
    
    public final void takeHit(int power) {
        if (hits > 0) {
            // Clamps at zero, e.g. hits 1 struck with power 3 gives 0, which starts the destroy
            // animation on the next draw.
            hits -= power;
            if (hits < 0) {
                hits = 0;
            }
        }
        // The frame advances on every hit, even when hits was not positive.
        nextFrame();
    }
}

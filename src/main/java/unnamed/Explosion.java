package unnamed;

import javax.microedition.lcdui.Image;

public final class Explosion extends Sprite {
    public int delay;
    public int duration = 12;
    
    /**
     * duration always takes the argument, so the default 12 never survives. hits 0 makes the
     * destroy animation start at once.
     */
    public Explosion(int newPosX, int newPosY, Image fan, int hits, int variant, int newDelay, int duration) {
        super(newPosX, newPosY, fan, hits, variant);
        this.duration = duration;
        delay = newDelay;
    }
}

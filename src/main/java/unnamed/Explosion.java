package unnamed;

import javax.microedition.lcdui.Image;

public final class Explosion extends Sprite {
    public int capsuleChance;
    public int rockDirections = 12;
    
    /**
     * rockDirections always takes the argument, so the default 12 never survives. hits 0 makes the
     * destroy animation start at once.
     */
    public Explosion(int newPosX, int newPosY, Image image, int hits, int scoreValue, int newCapsuleChance, int rockDirections) {
        super(newPosX, newPosY, image, hits, scoreValue);
        this.rockDirections = rockDirections;
        capsuleChance = newCapsuleChance;
    }
}

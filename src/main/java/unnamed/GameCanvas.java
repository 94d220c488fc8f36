/*
 * Draws the game into a static 128x128 off-screen buffer and copies it, centred, onto the real
 * screen on each paint; while the loading flag is set, only a loading text is drawn. The game
 * objects live in public vectors (balls, effects holding the bricks, rocks and capsules) and in
 * the two paddles. Other code fills these through the add methods, and this class only draws them.
 * Key presses become direction and direction2 values (0 idle, 1 or 2) for other code to read.
 * createBuffer must run before paint draws anything, hideLoading before the game appears, and
 * player must be set by then.
 */
package unnamed;

import game.Arkanoid;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    /**
     * Set to 1 or 2 by keyPressed and back to 0 by keyReleased; direction2 does the same for the
     * second set of keys.
     */
    public int direction;
    public int direction2;
    public Vector balls = new Vector();
    public Vector effects = new Vector();
    public Vector capsules = new Vector();
    public Vector rocks = new Vector();
    public Paddle player = null;
    public Paddle player2 = null;

    /**
     * Raised by addBrick, lowered by tickBrickCount without going below zero, and cleared by
     * resetBrickCount.
     */
    public int brickCount = 0;

    private int animFrame = 0;

    public boolean scrolling = true;

    private int debugMode = 0;//1 - fps, 2 - w&h

    private Arkanoid midlet = null;

    /**
     * Background tile offset; both values advance one pixel per drawn frame and wrap at the
     * 32-pixel tile size, which gives a diagonal scroll.
     */
    private int scrollX = 0, scrollY = 0;
    
    public long fpsWindowStart = System.currentTimeMillis();
    public int frameCount = 0;
    public int fps = 0;
    /**
     * Static, so every canvas shares one buffer; after releaseBuffer, paint draws nothing until
     * createBuffer runs again.
     */
    private static Image buffer = null;
    private boolean firstFrame = true;
    
    /**
     * Logical playfield size; the real screen size comes from super.getWidth and super.getHeight.
     */
    public final int getHeight() {
        return 128;
    }

    public final int getWidth() {
        return 128;
    }

    public GameCanvas(Arkanoid midlet) {
        setFullScreenMode(true);
        
        this.midlet = midlet;
    }
    
    //BALL
    public final Ball addBall(int newPosX, int newPosY, int newDx, int newDy, Image image) {
        Ball ball = new Ball(newPosX, newPosY, newDx, newDy, image);
        balls.addElement(ball);
        return ball;
    }

    private void drawBackground(Graphics g) {
        // Tiles are 32 pixels, so 128/32+2 = 6 tiles per axis still cover all 128 pixels after a
        // shift of up to 31.
        int stepX = getWidth() / 32 + 2;
        int stepY = getHeight() / 32 + 2;
        for (int i = 0; i < stepX; i++) {
            for (int j = 0; j < stepY; j++) {
                g.drawImage(GameResources.getInstance().getBackgroundImage(animFrame), i * 32 - scrollX, j * 32 - scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
        scrollX++;
        scrollX %= 32;
        scrollY++;
        scrollY %= 32;
    }
    
    //PLAIN BACKGROUND
    public final void clearScreen(Graphics g) {
        g.setColor(0x000066);
        // Uses the real screen width rather than the 128-pixel view, so the area outside the
        // centred viewport is filled too.
        g.fillRect(0, 0, super.getWidth(), 480);
    }

    private void centerViewport(Graphics g) {
        int domainWidth  = super.getWidth();
        int domainHeight = super.getHeight();
        int viewportHeight = getHeight();
        int viewportWidth = getWidth();
        // These offsets centre the 128x128 view; e.g. a 176x208 screen gives 88-64 = 24 across and
        // 104-64 = 40 down.
        int paddingRight = domainWidth/2 - viewportWidth/2;
        int paddingBottom = domainHeight/2 - viewportHeight/2;
        // A screen more than 4 pixels narrower or shorter than the view is drawn from the edge
        // instead of at a negative offset, e.g. width 120, since 124 < 128.
        if(domainWidth+4<viewportWidth) paddingRight =0;
        if(domainHeight+4<viewportHeight) paddingBottom = 0;
        g.setClip(paddingRight, paddingBottom, viewportWidth, viewportHeight);
        g.translate(paddingRight, paddingBottom);
    }
    
    public final void createBuffer() {
        if(buffer==null) buffer = Image.createImage(128, 128);
    }
    
    public final void releaseBuffer() {
        buffer = null;
        System.gc();
    }
    
    /**
     * Draws back to front: background, walls, bonus, effects, paddles, balls, rocks, capsules,
     * scores, lives. The fps counter advances here, so it counts rendered frames.
     */
    private void renderFrame() {
        Graphics g = buffer.getGraphics();
        
        // While loading, nothing else is read, so the paddles may still be null.
        if(loading) {drawLoading(g); return;}
        
        if (scrolling) {
            drawBackground(g);
        } else {
            clearScreen(g);
        }
       
        //WALL
        Image wall = GameResources.getInstance().getWallImage();
        g.drawImage(wall, getWidth() / 2, wall.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(wall, getWidth() / 2, getHeight() - wall.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        Image bonus = GameResources.getInstance().getBonusImage(1);
        // The bonus image at the middle of the right edge appears only in one-player mode.
        if (player2 == null) {
            g.drawImage(bonus, getWidth() - bonus.getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
       
        //EFFECTS
        for (int i = 0; i < effects.size(); i++) {
            Sprite effect = (Sprite) effects.elementAt(i);
            effect.draw(g);
        }
        player.draw(g);
        if(player2!=null) player2.draw(g);
        
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = (Ball) balls.elementAt(i);
            ball.draw(g);
        }
        //Rocks
        for (int i = 0; i < rocks.size(); i++) {
            Ball rock = (Ball) rocks.elementAt(i);
            rock.draw(g);
        }
        //Capsules
        for (int i = 0; i < capsules.size(); i++) {
            Ball capsule = (Ball) capsules.elementAt(i);
            capsule.draw(g);
        }
        g.setColor(0x000000);
        TextRenderer.drawText(g, String.valueOf(player.points), 0, 0, Graphics.LEFT | Graphics.TOP);
        if (player2 != null) {
            //player2 points
            TextRenderer.drawText(g, String.valueOf(player2.points), getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
        }

        //LIVES
        drawLives(g);
        //fps
        if (System.currentTimeMillis() - fpsWindowStart >= 1000) {
            fpsWindowStart = System.currentTimeMillis();
            fps = frameCount;
            frameCount = 0;
        } else {
            frameCount++;
        }
        if (debugMode == 1) {
            g.drawString(String.valueOf(fps) + " fps", getWidth() / 2, 1, Graphics.HCENTER | Graphics.TOP);
        }
        if (debugMode == 2) {
            g.drawString("h" + String.valueOf(super.getHeight()) + " : w" + String.valueOf(super.getWidth()), getWidth() / 2, 20, Graphics.HCENTER | Graphics.TOP);
        }
        
    }

    public final void paint(Graphics g) {
        // Any exception while rendering skips the rest of this frame.
        try{
            // Nothing is drawn until createBuffer has made the buffer.
            if(buffer==null) return;
            renderFrame();
            // On the first frame the whole real screen is cleared once, before the clip is set, so
            // the area outside the viewport gets the plain colour.
            if(firstFrame) { clearScreen(g); firstFrame = false; }
            centerViewport(g);
            g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }catch(Exception e) {return;}
    }

    private void drawLives(Graphics g) {
        int xPlayer1 = 0;
        // One ball image is drawn per remaining life along the bottom edge, for player 1 growing
        // rightwards from the left and for player 2 leftwards from the right.
        for (int i = player.lives; i > 0; i--) {
            g.drawImage(GameResources.getInstance().getBallImage(0), xPlayer1, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            xPlayer1 += GameResources.getInstance().getBallImage(0).getWidth();
        }
        if (player2 != null) {
            int xPlayer2 = getWidth();
            for (int i = player2.lives; i > 0; i--) {
                g.drawImage(GameResources.getInstance().getBallImage(0), xPlayer2, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                xPlayer2 -= GameResources.getInstance().getBallImage(0).getWidth();
            }
        }
    }

    public final void advanceAnimation() {
        animFrame++;
        // Wraps through the background frames, e.g. with three frames the order is 0, 1, 2, 0.
        animFrame %= GameResources.getInstance().getBackgroundCount();
    }

    public final void keyPressed(int keyCode) {
        // Game actions are checked first; the raw key codes below are looked at only when the key
        // maps to none of UP, DOWN or FIRE.
        switch (super.getGameAction(keyCode)) {
            case UP: {
                direction = 1;
                return;
            }
            case DOWN: {
                direction = 2;
                return;
            }
            case FIRE: {
                midlet.pauseApp();
                return;
            }
        }
        switch (keyCode) {
            case KEY_STAR:
            case KEY_NUM7:
            case KEY_NUM8: {
                direction = 2;
                return;
            }
            case KEY_NUM0: {
                // Cycles the overlay through 0 (none), 1 (fps) and 2 (screen size).
                debugMode = (debugMode + 1) % 3;
                return;
            }
            case KEY_NUM1:
            case KEY_NUM2: {
                direction = 1;
                return;
            }
            case KEY_NUM3: {
                direction2 = 1;
                return;
            }
            case KEY_NUM5: {
                midlet.pauseApp();
                return;
            }
            case KEY_POUND:
            case KEY_NUM9: {
                direction2 = 2;
                return;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Releasing any listed key stops that player's movement, whichever key started it.
        switch (super.getGameAction(keyCode)) {
            case DOWN:
            case UP:
            case FIRE: {
                direction = 0;
                return;
            }
        }
        switch (keyCode) {
            case KEY_NUM1:
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM7:
            case KEY_NUM8:
            case KEY_STAR: {
                direction = 0;
                return;
            }
            case KEY_NUM9:
            case KEY_NUM3:
            case KEY_POUND:
            case KEY_NUM6: {
                direction2 = 0;
                return;
            }
        }
    }
    
    //BRICK ADDING
    public final void resetBrickCount() { brickCount = 0; }
    public final int tickBrickCount() {
        // Counts down without going below zero and returns what remains, so a caller can test for
        // 0 once no bricks are left.
        if(brickCount>0)brickCount--;
        return brickCount;
    }
    public final void addBrick(int effectX, int effectY, Image image, int hits, int scoreValue, int capsuleChance, int rockDirections) {
        // Each brick is kept as an Explosion sprite in effects.
        effects.addElement(new Explosion(effectX, effectY, image, hits, scoreValue, capsuleChance, rockDirections));
        brickCount++;
    }
    
    //ROCK
    public final Ball addRock(int newPosX, int newPosY, int newDx, int newDy, Image image) {
        Ball rock = new Ball(newPosX, newPosY, newDx, newDy, image);
        // Rocks get power 3 and a radius of a quarter of the image height, e.g. 4 for a 16-pixel
        // image; this fixed radius overrides the image-based one in getRadius.
        rock.power = 3;
        rocks.addElement(rock);
        rock.radius = image.getHeight() / 4;
        return rock;
    }
    
    //CAPSULE
    public final void addCapsule(int newPosX, int newPosY, int newDx, Image image) {
        // Capsules move only horizontally. In two-player mode a mirrored one with negated dx also
        // starts from the same point.
        capsules.addElement(new Ball(newPosX, newPosY, newDx, 0, image));
        if (player2 != null) {
            capsules.addElement(new Ball(newPosX, newPosY, -newDx, 0, image));
        }
    }

    private void drawLoading(Graphics g) {
        clearScreen(g);
        g.setColor(0x000066);
        TextRenderer.drawText(g, "LOADING...", getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
    }
    /**
     * Starts true, so frames show only the loading text until hideLoading is called.
     */
    private boolean loading = true;
    public final void showLoading() { loading = true; }
    public final void hideLoading() { loading = false; }
}

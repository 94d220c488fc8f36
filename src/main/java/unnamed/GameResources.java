/*
 * Holds the game's shared assets behind a lazily created singleton: menu and help text, file-name
 * tables, images from the /img128x128/ resource folder, level data and two MIDI players. Image
 * groups load in stages and are kept in static fields: the font in the constructor, the logos in
 * loadLogo and the game images in loadGameImages, each group only once. The getters index these
 * arrays directly, so the matching load must have run first. The angle tables double as Ball's set
 * of velocity directions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameResources {
    public static final String[] menuLabels = {"MENU"};
    public static final String[] helpLines = {"CONTROL:","7, 9 - UP", "1, 3 - DOWN", "ACME GAMES", "WAP.ACMEGAMES.EXAMPLE", "(C) 2005"};
    public static final String[] settingsLabels = {"SOUND ON", "", "RESET RECORDS", "BACK"};
    public static final String mainMenuLabels[] = {"TWO-PLAYER GAME", "ONE-PLAYER GAME", "HELP", "RECORD", "SETTINGS", "EXIT"};
    public static final String pauseMenuLabels[] = {"CONTINUE", "TWO-PLAYER GAME", "ONE-PLAYER GAME", "HELP", "SETTINGS", "EXIT"};
    private static String[] fontFiles = {"bb_font.png"};
    private static String[] destroyFrames = {"bb_destroy1.png", "bb_destroy2.png", "bb_destroy3.png"};
    private static String[] brickFrames = {"bb_brick1.png", "bb_brick2.png", "bb_brick3.png", "bb_brick4.png", "bb_brick5.png", "bb_brick6.png", "bb_brick7.png", "bb_brick8.png", "bb_brick9.png"};
    private static String[] batFrames = {"bb_bat32.png", "bb_bat22.png", "bb_bat1.png", "bb_bat2.png", "bb_bat3.png"};
    private static String[] ballFrames = {"bb_ball1.png"};
    private static String[] backgroundFrames = {"bb_background1.png", "bb_background2.png", "bb_background3.png"};
    private static String[] wallFrames = {"bb_wall.png"};
    private static String[] bonusFrames = {"bb_bonus.png", "bb_wallbonus.png", "bb_ball2.png", "bb_ball3.png"};
    private static String[] rockFrames = {"bb_rock1-270.png", "bb_rock1-180.png", "bb_rock1-90.png", "bb_rocket1.png"};
    /**
     * getPaddleSpeeds returns this same array, so a change made by one caller is seen by every
     * later caller.
     */
    private static int[] paddleSpeeds = {-8, -3, 3, 8};
    
    private static GameResources instance = null;

    private static Image[] destroyImages = null;
    private static Image[] batImages = null;
    private static Image[] brickImages = null;
    private static Image[] ballImages = null;
    private static Image[] backgroundImages = null;
    private static Image[] wallImages = null;
    private static Image[] bonusImages = null;
    private static Image[] fontImages = null;
    private static Image[] rockImages = null;

    private static String[] startupFiles = {"mlogo.png", "bb_start.png"};
    private static Image[] logoImages = null;

    private static Player music = null;
    private static Player hitSound = null;

    public static final GameResources getInstance() {
        if (instance == null) {
            instance = new GameResources();
        }
        return instance;
    }

    public static final String getImagePath() {
        return "/img128x128/";
    }
    
    /**
     * Eight velocity pairs used by Ball; the horizontal speed is always 2 in size and the vertical
     * one is 1 or 2, in either sign, e.g. index 0 is (2,-1) and index 4 is (-2,1).
     */
    public static int[] angleDx = {2 , 2 , -2, -2, -2, -2, 2 , 2 };
    public static int[] angleDy = {-1,-2, -2, -1, 1 , 2 , 2,  1 };

    //IMAGES LOADING
    private Image[] loadImages(String[] fileNames) {
        // The result always has one slot per file name; if a load throws, that slot and every
        // later one stay null.
        Image[] result = new Image[fileNames.length];
        try {
            for (int i = 0; i < fileNames.length; i++) {
                result[i] = Image.createImage(getImagePath() + fileNames[i]);
            }
        } catch (Exception e) {
        }
        return result;
    }

    //IMAGES DEFAULT LOADING
    public final void loadGameImages() {
        // Each group is loaded only while it is still null, so calls after the first cost nothing.
        if (destroyImages == null) destroyImages = loadImages(destroyFrames);
        if (batImages == null) batImages = loadImages(batFrames);
        if (brickImages == null) brickImages = loadImages(brickFrames);
        if (ballImages == null) ballImages = loadImages(ballFrames);
        if (backgroundImages == null) backgroundImages = loadImages(backgroundFrames);
        if (wallImages == null) wallImages = loadImages(wallFrames);
        if (bonusImages == null) bonusImages = loadImages(bonusFrames);
        if (rockImages == null) rockImages = loadImages(rockFrames);
    }

    //GET FONT  -----------
    public final Image getFontImage() {
        return fontImages[0];
    }
    
    //Paddle speed
    public final int[] getPaddleSpeeds() { return paddleSpeeds; }

    /**
     * Runs once, through getInstance; only the font loads here, and the other groups wait for
     * loadGameImages and loadLogo.
     */
    private GameResources() {
        //FONT LOADING
        if(fontImages==null) fontImages = loadImages(fontFiles);
    }
    
    //EFFECT
    public final Image[] getDestroyImages() {
        return destroyImages;
    }
    
    public final Image getBonusImage(int frame) {
        return bonusImages[frame];
    }

    public final int getDefaultFrameDelay() {
        return 2;
    }

    //PADDLE
    public final Image[] getBatImages() {
        return batImages;
    }
    public final Image[] getReversedBatImages() {
        // Builds a new array that holds the same five images in reverse order, with entry 0 taking
        // batImages[4] and so on down.
        Image[] result = new Image[batImages.length];
        result[0] = batImages[4];
        result[1] = batImages[3];
        result[2] = batImages[2];
        result[3] = batImages[1];
        result[4] = batImages[0];
        return result;
    }

    //BRICK
    public final Image[] getBrickImages() {
        return brickImages;
    }

    //BALL
    public final Image getBallImage(int frame) {
        return ballImages[0];
    }
    
    //LOGO
    public final void loadLogo() {
        if (logoImages == null) logoImages = loadImages(startupFiles);
    }
    
    public final Image getLogoImage(int n) {
        // An out-of-range index gives null instead of throwing; logoImages must already be loaded.
        if (n >= 0 && logoImages.length > n) {
            return logoImages[n];
        }
        return null;
    }
    
    //BACKGROUND
    public final int getBackgroundCount() { return backgroundFrames.length; }
    
    public final Image getBackgroundImage(int frame) {
        if (frame >= 0 && backgroundImages.length > frame) {
            return backgroundImages[frame];
        }
        return null;
    }
    
    public final Image getRockImage(int frame) {
        return rockImages[frame];
    }
    
    public final Image getWallImage() {
        if (wallImages != null) {
            return wallImages[0];
        }
        return null;
    }
    
    private int[] readLevelData(String fileName) {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(getClass().getResourceAsStream(fileName));
            // Level resource format: a big-endian signed short count followed by that many
            // unsigned bytes, each widened to an int from 0 to 255; e.g. a count of 3 gives an int
            // array of length 3. Any read failure returns null.
            int size = stream.readShort();
            int[] result = new int[size];
            int index = 0;
            while (size > 0) {
                result[index] = stream.readUnsignedByte();
                index++;
                size--;
            }
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                // a missing resource leaves nothing to close
            }
        }
    }
    
    public final int[] loadLevel(int levelNum) {
        // For example, level 2 reads the resource "/img128x128/l2".
        return readLevelData(getImagePath() + "l" + levelNum);
    }

    public final void playHitSound(int number) {
        try {
            // One Player is created on first use and reused; it starts only when not already
            // playing, so a hit while the sound plays does not restart it. Failures are ignored.
            if (hitSound == null) {
                InputStream in = getClass().getResourceAsStream("/musicMID/a#.mid");
                hitSound = Manager.createPlayer(in, "audio/midi");
            }
            if (hitSound.getState() != Player.STARTED) {
                hitSound.start();
            }
        } catch (Exception me) {
        }
    }

    /**
     * Releases only the music; the hit sound is left as it is.
     */
    public final void stopMusic() {
        try {
            if (music != null) {
                music.stop();
                music.deallocate();
                music.close();
                music = null;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Each call creates a new Player and replaces music; a previous one is released only
     * through stopMusic.
     */
    public final void playMusic() {
        try {
            InputStream in = getClass().getResourceAsStream("/musicMID/music_bbash.mid");
            music = Manager.createPlayer(in, "audio/midi");
            music.start();
        } catch (Exception me) {
        }
    }

}

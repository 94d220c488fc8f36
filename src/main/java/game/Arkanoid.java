package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameThread;
import unnamed.MainCanvas;

/**
 * MIDlet lifecycle entry point for the Arkanoid game.
 * Manages the game canvas and delegates between the main menu and active gameplay.
 */
public class Arkanoid extends MIDlet {

    private GameThread game;           // Active gameplay instance
    private MainCanvas  canvas;        // Display canvas for menus and gameplay

    // Single-instance guard (prevents double-launch on re-entry)
    static boolean isStartInstanceRunning = false;

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /** Shows the main canvas, if it has been created. */
    public void startMainApp() {
        System.out.println("> StartApp");
        // canvas stays null until constructorMainApp has run, so before that nothing is put on the
        // display.
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    /** Registers the active game so it can be paused. */
    public void setGame(GameThread game) {
        this.game = game;
    }

    /** Pauses the game loop when the app is minimised or backgrounded. */
    public void pauseApp() {
        System.out.println("> PauseApp");
        // game is null until setGame is called, so a pause before any game has started does
        // nothing.
        if (game != null) {
            game.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        
    }
    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    /** Creates the canvas and its off-screen buffer. */
    public void constructorMainApp() {
        game    = null;
        canvas  = new MainCanvas(this);
        // paint returns without drawing while the buffer is null, so the buffer is created here
        // before the canvas is first shown.
        canvas.createScreenImage();
        canvas.game = null;
    }

    /** Called by the MIDP platform; on later calls it delegates to startMainApp(). */
    protected void startApp() {
        // The flag is static and set on the first call, so later calls only re-show the canvas and
        // VservManager.showAtStart runs just once.
        if (isStartInstanceRunning) {
            startMainApp();
            return;
        }

        // First launch: display the VserV interstitial before handing off to the game
        isStartInstanceRunning = true;
        configHashTable      = new Hashtable();
        configHashTable.put("showAt",         "both");
        configHashTable.put("appId",          "YOUR_VSERV_APP_ID");
        configHashTable.put("viewMandatory",  "true");

        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtStart();
    }

    /** Configuration table for the VserV ad-network interstitial. */
    static Hashtable configHashTable;
}

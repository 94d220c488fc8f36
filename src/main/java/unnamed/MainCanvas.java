/*
 * Drives every screen outside gameplay: a splash logo for 2.5 seconds, then carousel menus (main,
 * pause, settings) and text screens (help, high score, game over), all painted into a 128x128
 * off-screen image that is centred on the real display. The constructor loads saved settings,
 * starts music if enabled and launches a thread that ends the splash by calling showMainMenu. Key
 * presses are routed by screenMode and then menuType to one handler per menu; FIRE acts on
 * selectedIndex while LEFT and RIGHT wrap it around menuItems. Starting or resuming play drops the
 * off-screen image and hands control to a GameThread.
 */
package unnamed;

import game.Arkanoid;
import game.VservManager;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main UI canvas and top-level menu driver for the Arkanoid MIDlet.
 * Handles: splash screen, background music, main/pause/settings/game-over
 * menus, high-score display, and navigation to/from gameplay.
 */
public final class MainCanvas extends Canvas implements Runnable {

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    public GameThread game = null;
    /**
     * True while a game is suspended behind the pause menu; the info and settings handlers read it
     * to decide whether to return to the pause menu or the main menu. Cleared when a game starts
     * or ends.
     */
    private boolean paused = false;

    /**
     * Static, so the values outlive a canvas; the constructor replaces them with the stored
     * preferences when ScoreStore loads, otherwise they keep their defaults of true.
     */
    private static boolean soundOn      = true;  // music on/off
    private static boolean backgroundOn = true;  // background visuals on/off

    // Screen mode constants
    private static final int CAROUSEL = 0;  // logo with menu item
    /**
     * MENU draws textLines above a single label. There is no mode 2, and keyPressed ignores keys
     * in SPLASH.
     */
    private static final int MENU     = 1;  // text lines with menu item
    private static final int SPLASH   = 3;  // splash logo

    /**
     * Starts in SPLASH so paint shows the logo until run() switches to the main menu.
     */
    private int screenMode = SPLASH;

    // Menu text
    private String[] menuItems;
    /**
     * Lines for MENU mode. drawMenu reads it without a null check, so every path that sets
     * screenMode to MENU assigns it first.
     */
    private String[] textLines = null;
    /**
     * Index into menuItems. showMenu resets it to 0 and the LEFT/RIGHT handlers keep it within
     * 0..length-1.
     */
    private int      selectedIndex = 0;

    // Menu type IDs
    private static final int MAIN_MENU_TYPE     = 0;
    private static final int PAUSE_MENU_TYPE    = 1;
    private static final int INFO_MENU_TYPE     = 2;
    private static final int SETTINGS_MENU_TYPE = 3;
    /**
     * Chooses the key handler: routeKey dispatches the main, pause and settings types in CAROUSEL
     * mode, and handleTextScreenKey only the info type in MENU mode.
     */
    private int menuType;

    // MIDlet handle and persistent storage
    private Arkanoid          midlet   = null;
    /**
     * Stays null if ScoreStore construction throws. Every later use sits inside a try block, so a
     * missing store just skips loading or saving.
     */
    private ScoreStore        saveData;
    private Thread            thread   = null;

    /**
     * Static and shared by all canvases. createScreenImage builds it only when it is null, and
     * paint draws nothing while it is null.
     */
    private static Image screenImage = null;  // off-screen double-buffer

    /**
     * Set when the canvas is created; run() measures the 2500 ms splash from it.
     */
    private long    startTime   = System.currentTimeMillis();
    /**
     * While true, keyPressed drops keys and run() keeps polling; run() clears it.
     */
    private boolean splashActive = true;

    /**
     * Rebuilt on each quit path right before VservManager is created with it.
     */
    static Hashtable configHashTable;  // VserV ad config

    // -------------------------------------------------------------------------
    // Resource management
    // -------------------------------------------------------------------------

    public final void createScreenImage() {
        // Lazy creation, so repeated calls keep the same image.
        if (screenImage == null) {
            screenImage = Image.createImage(128, 128);
        }
    }

    /**
     * Drops the buffer before gameplay so its memory can be reclaimed, and System.gc() asks the VM
     * to collect it now. Until createScreenImage runs again, paint returns without drawing.
     */
    private void releaseScreenImage() {
        screenImage = null;
        System.gc();
    }

    private void centerClip(Graphics g) {
        int screenW = super.getWidth();
        int screenH = super.getHeight();
        // Centres the 128x128 buffer using the real screen size from super, because
        // getWidth/getHeight are overridden to 128. For example, a 176x208 screen gives x=24,
        // y=40.
        int x = (screenW / 2) - 64;
        int y = (screenH / 2) - 64;
        // A screen more than 4 pixels smaller than 128 pins the buffer to the edge. One up to 4
        // pixels smaller still centres, e.g. width 125 gives x=-2.
        if ((screenW + 4) < 128) x = 0;
        if ((screenH + 4) < 128) y = 0;
        g.setClip(x, y, 128, 128);
        // Translating after the clip makes drawing at (0,0) land at the buffer's screen position.
        g.translate(x, y);
    }

    // -------------------------------------------------------------------------
    // Creation
    // -------------------------------------------------------------------------

    public MainCanvas(Arkanoid midlet) {
        super();
        // Full screen mode lets super.getWidth/getHeight report the whole display for centring.
        this.setFullScreenMode(true);
        // The logo must be loaded before the first paint shows the splash.
        GameResources.getInstance().loadLogo();

        try {
            saveData      = new ScoreStore();
            // Stored preferences override the static defaults; if the store fails they stay
            // unchanged.
            backgroundOn  = saveData.backgroundEnabled;
            soundOn       = saveData.musicEnabled;
        } catch (Exception e) { /* ignore */ }

        if (soundOn) {
            GameResources.getInstance().playMusic();
        }

        // The splash thread only switches menus, which needs no midlet, so it can start before
        // midlet is assigned.
        thread = new Thread(this);
        thread.start();
        this.midlet = midlet;
    }

    // -------------------------------------------------------------------------
    // Menu navigation
    // -------------------------------------------------------------------------

    public final void showMainMenu() {
        showMenu(GameResources.mainMenuLabels, MAIN_MENU_TYPE);
    }

    public final void showPauseMenu() {
        // Set first so help and settings opened from here return to the pause menu.
        paused = true;
        showMenu(GameResources.pauseMenuLabels, PAUSE_MENU_TYPE);
    }

    public final void showGameOver(int score) {
        // Cleared because the game has ended, so leaving this screen goes to the main menu.
        paused = false;
        String[] title = GameResources.menuLabels;
        try {
            // A new record gets a third line and is written to the store. If the check or the save
            // throws, the catch falls back to a fresh two-line array.
            if (saveData.isNewRecord(score)) {
                textLines = new String[3];
                textLines[2] = "NEW RECORD!";
                saveData.highScore = score;
                saveData.saveRecords();
            } else {
                textLines = new String[2];
            }
        } catch (Exception e) {
            // No store, or the record was not saved: the two plain lines, in an array of their own.
            textLines = new String[2];
        }
        textLines[0] = "GAME OVER";
        // E.g. a score of 1200 gives "1200 SCORES".
        textLines[1] = new StringBuffer().append(String.valueOf(score)).append(" SCORES").toString();
        // showMenu always sets CAROUSEL, so MENU must be set after it; menuLabels becomes the
        // bottom label.
        showMenu(title, INFO_MENU_TYPE);
        screenMode = MENU;
        repaint();
    }

    private void showHighScore() {
        String[] title = GameResources.menuLabels;
        textLines = new String[2];
        textLines[0] = "HIGH SCORE";
        try {
            // Reading through a null store throws, which is caught, and the second line keeps its
            // null.
            int hi = saveData.highScore;
            textLines[1] = String.valueOf(hi);
        } catch (Exception e) { /* no-op */ }
        showMenu(title, INFO_MENU_TYPE);
        screenMode = MENU;
        repaint();
    }

    public final void showInfo() {
        String[] title = GameResources.menuLabels;
        // Assigns the help array itself, not a copy.
        textLines = GameResources.helpLines;
        showMenu(title, INFO_MENU_TYPE);
        screenMode = MENU;
        repaint();
    }

    private void showSettings() {
        String[] items = GameResources.settingsLabels;
        // Writes the current states into the shared settingsLabels array in place, so later
        // showings of that array carry these labels.
        items[0] = soundOn ? "SOUND ON" : "SOUND OFF";
        items[1] = backgroundOn ? "BACKGROUND ON" : "BACKGROUND OFF";
        showMenu(items, SETTINGS_MENU_TYPE);
    }

    /**
     * Every menu entry point funnels here. It always resets to CAROUSEL and the first item, so
     * callers that need MENU mode or another selection set them afterwards.
     */
    private void showMenu(String[] items, int type) {
        screenMode   = CAROUSEL;
        menuItems    = items;
        selectedIndex = 0;
        menuType     = type;
        repaint();
    }

    // -------------------------------------------------------------------------
    // Canvas callbacks
    // -------------------------------------------------------------------------

    public final int getHeight() { return 128; }
    /**
     * Overridden to the buffer size so layout inside the buffer uses 128x128; the real screen size
     * comes from super.
     */
    public final int getWidth()  { return 128; }

    /** Double-buffered paint: draws on screenImage then blits to screen. */
    public final void paint(Graphics g) {
        try {
            // During gameplay the buffer has been released, so paint returns before drawing
            // anything.
            if (screenImage == null) return;
            Graphics bg = screenImage.getGraphics();

            switch (screenMode) {
                case MENU:
                    // The real screen gets the dark blue backdrop and the buffer gets the menu;
                    // the border around the centred buffer keeps this colour.
                    g.setColor(0x000066);
                    g.fillRect(0, 0, super.getWidth(), super.getHeight());
                    drawMenu(bg);
                    break;

                case CAROUSEL:
                    g.setColor(0x000066);
                    g.fillRect(0, 0, super.getWidth(), super.getHeight());
                    drawCarousel(bg);
                    break;

                case SPLASH:
                    // The splash uses a white backdrop, with logo frame 0 centred in the buffer.
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, super.getWidth(), super.getHeight());
                    bg.drawImage(GameResources.getInstance().getLogoImage(0),
                            getWidth() / 2, getHeight() / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
                    break;
            }

            // Clip and translate come only after the backdrop fill has covered the whole screen,
            // so only the buffer blit is offset.
            centerClip(g);
            g.drawImage(screenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // Input handling
    // -------------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        // Keys during the splash are dropped so the menu cannot be driven before it appears.
        if (splashActive) return;
        switch (screenMode) {
            case CAROUSEL: routeKey(keyCode);        break;
            case MENU:     handleTextScreenKey(keyCode); break;
            default:
                break;
        }
        repaint();
    }

    /** Routes a keypress to the current menu type handler. */
    private void routeKey(int keyCode) {
        // Menus act on game actions (FIRE, LEFT, RIGHT), so keys are read through the device's
        // game-action mapping.
        int gameAction = getGameAction(keyCode);
        switch (menuType) {
            case MAIN_MENU_TYPE:     handleMainMenuKey(gameAction);  break;
            case PAUSE_MENU_TYPE:    handlePauseKey(gameAction);      break;
            case SETTINGS_MENU_TYPE: handleSettingsKey(gameAction);   break;
        }
    }

    /** Routes a keypress from the info/game-over menu. */
    private void handleTextScreenKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (menuType) {
            // On an info screen any key leaves it; the action is passed on but not examined.
            case INFO_MENU_TYPE: handleInfoKey(gameAction); break;
        }
    }

    // -------------------------------------------------------------------------
    // Menu drawing
    // -------------------------------------------------------------------------

    private void drawMenu(Graphics g) {
        try {
            g.setColor(0x000066);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);

            int charH = TextRenderer.getCharHeight();

            // Centered text lines
            for (int i = 0; i < textLines.length; i++) {
                // If charH were 8, three lines would start at 64 - 1*8 + 0 + 5 = 61, then 71 and
                // 81. Because length/2 truncates, two and three lines share the same starting
                // offset.
                TextRenderer.drawText(g, textLines[i],
                        getWidth() / 2,
                        (getHeight() / 2) - (textLines.length / 2) * charH + i * (charH + 2) + 5,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

            // Menu label with < > arrows for left/right navigation
            String label = menuItems[selectedIndex];
            // Arrows appear only when there is more than one item to cycle through; a single-item
            // menu shows its label bare.
            if (menuItems.length > 1) {
                label = new StringBuffer().append("<").append(label).append(">").toString();
            }
            TextRenderer.drawText(g, label,
                    getWidth() / 2,
                    getHeight() - charH,
                    Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void drawCarousel(Graphics g) {
        try {
            g.setColor(0x000066);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Logo frame 1 sits in the centre, and the item label sits one glyph height above the
            // bottom, always with arrows.
            g.drawImage(GameResources.getInstance().getLogoImage(1),
                    getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0x000000);
            int charH = TextRenderer.getCharHeight();
            TextRenderer.drawText(g,
                    new StringBuffer().append("<").append(menuItems[selectedIndex]).append(">").toString(),
                    getWidth() / 2,
                    getHeight() - charH,
                    Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) { e.printStackTrace(); }
    }

    // -------------------------------------------------------------------------
    // Keypad handlers
    // -------------------------------------------------------------------------

    private void handleInfoKey(int keyCode) {
        // The key value is ignored; paused alone decides whether to return to the pause menu or
        // the main menu.
        if (!paused) {
            showMainMenu();
        } else {
            showPauseMenu();
        }
    }

    private void handleMainMenuKey(int keyCode) {
        switch (keyCode) {
            case FIRE:
                switch (selectedIndex) {
                    // Index 0 starts two players and 1 starts one player. The buffer is released
                    // first because gameplay no longer paints through it.
                    case 0: releaseScreenImage(); startTwoPlayerGame(); break;
                    case 1: releaseScreenImage(); startOnePlayerGame(); break;
                    case 2: showInfo();                               break;
                    case 3: showHighScore();                          break;
                    case 4: showSettings();                           break;
                    case 5:
                        // Index 5 quits: destroyApp, then a fresh config table for the exit
                        // interstitial.
                        midlet.destroyApp(true);
                        configHashTable = new Hashtable();
                        configHashTable.put("showAt", "both");
                        configHashTable.put("appId",  "YOUR_VSERV_APP_ID");
                        configHashTable.put("viewMandatory", "true");
                        VservManager vserv = new VservManager(midlet, configHashTable);
                        vserv.showAtEnd();
                        break;
                }
                break;
            case LEFT:
                // LEFT wraps from the first item to the last. RIGHT wraps with modulo, e.g. with 6
                // items, 5 goes to 0.
                selectedIndex = (selectedIndex == 0) ? (menuItems.length - 1) : (selectedIndex - 1);
                break;
            case RIGHT:
                selectedIndex = (selectedIndex + 1) % menuItems.length;
                break;
        }
    }

    private void startOnePlayerGame() {
        // A new GameThread is created for each start; registering it with the midlet lets pauseApp
        // pause it.
        game = new GameThread(midlet, this);
        midlet.setGame(game);
        paused = false;
        game.playerMode = 1;
        if (soundOn) {
            // The game's sound flag is encoded as 1 for on and 2 for off.
            game.soundOn = 1;
        } else {
            game.soundOn = 2;
        }
        game.setScrollingEnabled(backgroundOn);
        // Menu music stops before play begins.
        GameResources.getInstance().stopMusic();
        game.resume();
    }

    /**
     * Identical to startOnePlayerGame except that playerMode is 2.
     */
    private void startTwoPlayerGame() {
        game = new GameThread(midlet, this);
        midlet.setGame(game);
        paused = false;
        game.playerMode = 2;
        if (soundOn) {
            game.soundOn = 1;
        } else {
            game.soundOn = 2;
        }
        game.setScrollingEnabled(backgroundOn);
        GameResources.getInstance().stopMusic();
        game.resume();
    }

    private void handlePauseKey(int keyCode) {
        switch (keyCode) {
            case FIRE:
                switch (selectedIndex) {
                    // Pause-menu positions are 0 resume, 1 two players, 2 one player, 3 help, 4
                    // settings, 5 quit. Starting here replaces the paused game with a new one.
                    case 2: releaseScreenImage(); startOnePlayerGame(); break;
                    case 1: releaseScreenImage(); startTwoPlayerGame(); break;
                    case 5: // QUIT
                        try {
                            // Quitting from pause closes the store before destroyApp; a null or
                            // failing store is ignored.
                            saveData.close();
                        } catch (Exception e) { /* no-op */ }
                        midlet.destroyApp(true);
                        configHashTable = new Hashtable();
                        configHashTable.put("showAt", "both");
                        configHashTable.put("appId",  "YOUR_VSERV_APP_ID");
                        configHashTable.put("viewMandatory", "true");
                        // Show VserV interstitial on exit
                        VservManager vserv = new VservManager(midlet, configHashTable);
                        vserv.showAtEnd();
                        break;
                    case 3: showInfo();         break;
                    case 4: showSettings();     break;
                    case 0: // RESUME
                        // Resume reapplies sound and background, which may have changed in
                        // settings while paused, then drops the buffer and resumes the same game.
                        if (soundOn) {
                            game.soundOn = 1;
                        } else {
                            game.soundOn = 2;
                        }
                        game.setScrollingEnabled(backgroundOn);
                        releaseScreenImage();
                        game.resume();
                        break;
                    default:
                        break;
                }
                break;
            case LEFT:
                selectedIndex = (selectedIndex == 0) ? (menuItems.length - 1) : (selectedIndex - 1);
                break;
            case RIGHT:
                selectedIndex = (selectedIndex + 1) % menuItems.length;
                break;
        }
    }

    private void handleSettingsKey(int keyCode) {
        switch (keyCode) {
            case FIRE:
                switch (selectedIndex) {
                    case 0:
                        // Toggle, persist, then rebuild the labels. showSettings resets
                        // selectedIndex to 0, so it is saved and restored to keep the cursor on
                        // the toggled item.
                        soundOn = !soundOn;
                        try {
                            saveData.musicEnabled = soundOn;
                            saveData.saveRecords();
                        } catch (Exception e) { /* no-op */ }
                        int tmp = selectedIndex;
                        showSettings();
                        selectedIndex = tmp;
                        repaint();
                        // Turning sound off stops the music at once; turning it on does not
                        // restart it here.
                        if (!soundOn) {
                            GameResources.getInstance().stopMusic();
                        }
                        break;
                    case 1:
                        backgroundOn = !backgroundOn;
                        try {
                            saveData.backgroundEnabled = backgroundOn;
                            saveData.saveRecords();
                        } catch (Exception e) { /* no-op */ }
                        tmp = selectedIndex;
                        showSettings();
                        selectedIndex = tmp;
                        repaint();
                        break;
                    case 2: // RESET
                        try {
                            // Reset changes only the store; soundOn, backgroundOn and the shown
                            // labels stay as they were.
                            saveData.resetDefaults();
                        } catch (Exception e) { /* no-op */ }
                        break;
                    case 3: // return to previous menu
                        // Back returns to whichever menu opened settings, judged by paused.
                        if (!paused) {
                            showMainMenu();
                        } else {
                            showPauseMenu();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case LEFT:
                selectedIndex = (selectedIndex == 0) ? (menuItems.length - 1) : (selectedIndex - 1);
                break;
            case RIGHT:
                selectedIndex = (selectedIndex + 1) % menuItems.length;
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Splash screen timer
    // -------------------------------------------------------------------------

    public final void run() {
        // Polls the clock without sleeping until 2.5 s have passed, then leaves the splash; the
        // loop then ends and the thread finishes.
        while (splashActive) {
            if ((System.currentTimeMillis() - startTime) > 2500L) {
                splashActive = false;
                showMainMenu();
            }
        }
    }
}

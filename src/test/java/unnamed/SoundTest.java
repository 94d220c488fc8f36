/*
 * Checks sound with the default setting on. The menu's music player is started, and starting a
 * game releases the music and hit-sound players and sets soundOn to 1. A brick hit must then
 * create a hit-sound player in the STARTED state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 13: the game's own players of its MIDI resources (this machine has no audio device). */
public class SoundTest {
    @Test
    public void soundOnPlaysMusicAtStartAndASoundWhenTheBallHitsABrick() {
        mainMenu();
        assertEquals(Player.STARTED, ((Player) get(GameResources.class, "music")).getState());
        GameThread game = play("ONE-PLAYER GAME");
        assertEquals(1, game.soundOn);
        assertNull(get(GameResources.class, "music"));
        assertNull(get(GameResources.class, "hitSound"));
        GameCanvas c = canvas(game);
        noCapsules(c);
        // Holding UP releases the ball so it can reach a brick.
        hold(c.getKeyCode(Canvas.UP), 100);
        waitFor(() -> c.player.points > 0, "a brick hit");
        assertEquals(Player.STARTED, ((Player) get(GameResources.class, "hitSound")).getState());
        endGame(c);
    }
}

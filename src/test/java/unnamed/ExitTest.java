package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12 from the main menu; the pause menu's EXIT has a JVM of its own in PauseExitTest. */
public class ExitTest {
    @Test
    public void exitInTheMainMenuEndsTheMidlet() {
        mainMenu();
        choose("EXIT");
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, "the MIDlet's end");
    }
}

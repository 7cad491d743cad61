/*
 * Starts FightMidlet in MicroEmulator's headless host on a 640 by 360 device, then checks three
 * things: the canvas becomes current, the canvas's own loop moves the enemy toward the player, and
 * the canvas takes the device's size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class FightMidletTest {

    @Test
    public void midletShowsItsCanvasAndRunsItsLoop() throws Exception {
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "640", "360", "FightMidlet"});
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            Thread.sleep(10);
        }
        FightCanvas canvas = (FightCanvas) display.getCurrent();
        int x = canvas.enemy.getX();
        // 600 ms is about ten 60 ms ticks.
        Thread.sleep(600);
        assertTrue(canvas.enemy.getX() < x);
        assertEquals(640, FightCanvas.screenWidth);
        assertEquals(360, FightCanvas.screenHeight);
    }
}

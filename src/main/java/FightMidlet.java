import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The class the phone or emulator starts: it shows the FightCanvas and runs its loop while the
 * MIDlet is active.
 */
public final class FightMidlet extends MIDlet {

    private FightCanvas canvas;

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again after a pause, so the canvas is built once and only its loop
        // restarted.
        if (canvas == null) {
            try {
                canvas = new FightCanvas();
            } catch (Exception exception) {
                // Failing to load an image or sound refuses the start.
                throw new MIDletStateChangeException(exception.toString());
            }
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }
}

/*
 * Entry point of the MIDlet: as soon as it is constructed it creates the game canvas and shows it,
 * while startApp and pauseApp do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet {

	private GameCanvas screen = new GameCanvas(this);
	private Display display = Display.getDisplay(this);
	public static boolean running = true;

	public Midlet() {
		this.display.setCurrent(screen);
	}

	public final void startApp() throws MIDletStateChangeException {
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Tells the platform the MIDlet has finished, then requests garbage collection.
		notifyDestroyed();
		System.gc();
	}

}

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Midlet in MicroEmulator's headless host, as the tests' phone, and plays it through the
 * host's display access: each key goes onto the emulator's event thread, as a key on the device
 * would. One phone a JVM; surefire forks one JVM a test class.
 */
final class Phone {
	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;

	final MIDlet midlet;
	final GameCanvas game;
	private final DisplayAccess display;

	Phone() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "--usesystemclassloader", "Midlet"});
		midlet = MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		GameCanvas canvas = null;
		for (int i = 0; i < 100 && canvas == null; i++) {
			Thread.sleep(50);
			canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
		}
		game = canvas;
	}

	/** A new phone, past the splash. */
	static Phone atMainMenu() throws Exception {
		Phone phone = new Phone();
		phone.waitFor("the main menu", () -> phone.game.state == 1);
		return phone;
	}

	/** Presses and releases a key code, held long enough for a frame to see it. */
	void key(int keyCode) throws InterruptedException {
		hold(keyCode, 120);
	}

	void key(int keyCode, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			key(keyCode);
		}
	}

	void hold(int keyCode, long millis) throws InterruptedException {
		display.keyPressed(keyCode);
		Thread.sleep(millis);
		display.keyReleased(keyCode);
		Thread.sleep(60);
	}

	/** The key code that the device sends for a game action, Canvas.UP to Canvas.FIRE. */
	int action(int gameAction) {
		return game.getKeyCode(gameAction);
	}

	void press(int gameAction) throws InterruptedException {
		key(action(gameAction));
	}

	void press(int gameAction, int times) throws InterruptedException {
		key(action(gameAction), times);
	}

	void fire() throws InterruptedException {
		press(Canvas.FIRE);
	}

	void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, condition, 8000);
	}

	void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("waited for " + what, condition.getAsBoolean());
	}

	/** Holds a direction until the condition holds, as a player walks the hero. */
	void walk(int gameAction, BooleanSupplier until) throws InterruptedException {
		display.keyPressed(action(gameAction));
		long end = System.currentTimeMillis() + 8000;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		display.keyReleased(action(gameAction));
		Thread.sleep(100);
		assertTrue("walked until the goal", until.getAsBoolean());
	}

	/** Puts the hero at pixel (x, y) of the map, then walks him as above. */
	void walkFrom(int x, int y, int gameAction, BooleanSupplier until) throws InterruptedException {
		game.heroX = x;
		game.heroY = y;
		walk(gameAction, until);
	}

	/** Pages an open dialog with OK until it closes. */
	void closeDialog() throws InterruptedException {
		for (int i = 0; i < 60 && game.dialogOpen; i++) {
			fire();
		}
		assertTrue("the dialog closed", !game.dialogOpen);
	}

	/** From the main menu: a new game, in the world with the opening dialog closed. */
	void newGame() throws InterruptedException {
		fire();
		waitFor("the world", () -> game.state == 3 && game.dialogOpen);
		closeDialog();
	}

	/** From the world: the pause menu's main menu entry. */
	void quitToMainMenu() throws InterruptedException {
		key(SOFT_LEFT);
		press(Canvas.DOWN, 3);
		fire();
		waitFor("the main menu", () -> game.state == 1);
	}

	boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}
}

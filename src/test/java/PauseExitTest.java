/*
 * UP from pause-menu entry 0 wraps to its exit entry, whose OK ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseExitTest {

	@Test
	public void pauseMenuExitEndsTheMidlet() throws Exception {
		Phone phone = Phone.atMainMenu();
		phone.newGame();
		phone.key(Phone.SOFT_LEFT);
		phone.press(Canvas.UP);
		phone.fire();
		phone.waitFor("the MIDlet to end", phone::ended);
	}
}

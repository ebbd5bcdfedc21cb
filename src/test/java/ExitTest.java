/*
 * LEFT from main-menu entry 0 wraps to entry 4, whose OK ends the MIDlet, as its context goes
 * away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitEntryEndsTheMidlet() throws Exception {
		Phone phone = Phone.atMainMenu();
		phone.press(Canvas.LEFT);
		assertEquals(4, phone.game.buttonId);
		assertFalse(phone.ended());
		phone.fire();
		phone.waitFor("the MIDlet to end", phone::ended);
	}
}

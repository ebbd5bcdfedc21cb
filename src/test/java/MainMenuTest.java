/*
 * Checks the main menu's ring of five entries and the two pages it opens: help at entry 2 and
 * about at entry 3. Both pages are state 2, with buttonId naming the page. A soft key leaves
 * either page for state 1 at entry 0, so each test starts where the last one ended.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts and ends on the main menu at entry 0. */
public class MainMenuTest {
	private static Phone phone;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.atMainMenu();
	}

	@Test
	public void leftAndRightStepThroughTheFiveEntriesAndWrap() throws Exception {
		phone.press(Canvas.RIGHT, 4);
		assertEquals(4, phone.game.buttonId);
		phone.press(Canvas.RIGHT);
		assertEquals(0, phone.game.buttonId);
		phone.press(Canvas.LEFT);
		assertEquals(4, phone.game.buttonId);
		phone.press(Canvas.LEFT);
		assertEquals(3, phone.game.buttonId);
		// Two RIGHT presses from 3 pass 4 and wrap to 0, ending the test at entry 0.
		phone.press(Canvas.RIGHT, 2);
		assertEquals(0, phone.game.buttonId);
	}

	@Test
	public void helpPageScrollsWithinItsRangeAndASoftKeyGoesBack() throws Exception {
		phone.press(Canvas.RIGHT, 2);
		phone.key(Phone.SOFT_LEFT);
		assertEquals(2, phone.game.state);
		assertEquals(2, phone.game.buttonId);
		phone.press(Canvas.UP);
		assertEquals(0, phone.game.helpScroll);
		// Sixteen steps down stop at 14, the help page's last scroll position.
		phone.press(Canvas.DOWN, 16);
		assertEquals(14, phone.game.helpScroll);
		phone.press(Canvas.UP);
		assertEquals(13, phone.game.helpScroll);
		// LEFT with no soft key down leaves the page as it is.
		phone.press(Canvas.LEFT);
		assertEquals(2, phone.game.state);
		assertEquals(2, phone.game.buttonId);
		assertEquals(13, phone.game.helpScroll);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(1, phone.game.state);
		assertEquals(0, phone.game.buttonId);
		assertEquals(0, phone.game.helpScroll);
	}

	@Test
	public void aboutPageGoesBackOnASoftKey() throws Exception {
		// OK opens a page too, as the left soft key did for help.
		phone.press(Canvas.RIGHT, 3);
		phone.fire();
		assertEquals(2, phone.game.state);
		assertEquals(3, phone.game.buttonId);
		phone.press(Canvas.DOWN);
		assertEquals(2, phone.game.state);
		phone.key(Phone.SOFT_LEFT);
		assertEquals(1, phone.game.state);
		assertEquals(0, phone.game.buttonId);
	}
}

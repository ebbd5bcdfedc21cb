/*
 * A new phone shows the splash as state 0. The main menu, state 1, follows more than a second
 * later, with both menu images loaded and entry 0 selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashGivesWayToTheMainMenuAfterAboutTwoSeconds() throws Exception {
		Phone phone = new Phone();
		long shown = System.currentTimeMillis();
		assertEquals(0, phone.game.state);
		phone.waitFor("the main menu", () -> phone.game.state == 1);
		assertTrue(System.currentTimeMillis() - shown > 1000);
		assertNotNull(phone.game.menuImage);
		assertNotNull(phone.game.startImage);
		assertEquals(0, phone.game.buttonId);
	}
}

/*
 * Drives Continue twice from the main menu. With no save, it starts a new game on map 1. After a
 * pause-menu save, a fresh new game and a return to the menu, it restores the saved values.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueStartsANewGameWithNoSaveAndRestoresASavedOne() throws Exception {
		Phone phone = Phone.atMainMenu();
		GameCanvas game = phone.game;
		phone.press(Canvas.RIGHT);
		phone.fire();
		phone.waitFor("a new game", () -> game.state == 3 && game.dialogOpen);
		assertEquals(1, game.mapId);
		phone.closeDialog();

		// Talking at (20, 180) moves storyStep from 1 to 2, which the restored game must show.
		phone.walkFrom(20, 180, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		game.gold = 42;
		game.level = 3;
		game.hp = 61;
		game.weapons[2][0] = 4;
		game.menuScreen.armour[1][0] = 1;
		// The restored hero must stand on the corner of the tile he was saved on.
		int tileX = game.heroX / 16;
		int tileY = game.heroY / 16;
		// Pause-menu entry 1 saves and resumes.
		phone.key(Phone.SOFT_LEFT);
		phone.press(Canvas.DOWN);
		phone.fire();
		assertEquals(3, game.state);

		phone.quitToMainMenu();
		phone.newGame();
		assertEquals(0, game.gold);
		phone.quitToMainMenu();

		phone.press(Canvas.RIGHT);
		phone.fire();
		// Continue reads the save twice; state 10 clears stepCounter once both are done.
		phone.waitFor("the saved game", () -> game.state == 3 && !GameCanvas.loading && game.stepCounter == 0);
		assertEquals(42, game.gold);
		assertEquals(3, game.level);
		assertEquals(61, game.hp);
		assertEquals(4, game.weapons[2][0]);
		assertEquals(1, game.menuScreen.armour[1][0]);
		assertEquals(1, game.mapId);
		assertEquals(tileX * 16, game.heroX);
		assertEquals(tileY * 16, game.heroY);
		assertEquals(2, GameCanvas.storyStep);
		assertEquals(false, game.dialogOpen);
	}
}

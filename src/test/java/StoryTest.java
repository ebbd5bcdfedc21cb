import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The whole story, from a new game to the victory screen, the hero placed beside each goal. */
public class StoryTest {
	private Phone phone;
	private GameCanvas game;

	private void talk(int x, int y, int storyStepAfter) throws Exception {
		phone.walkFrom(x, y, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		assertEquals(storyStepAfter, GameCanvas.storyStep);
	}

	private void warp(int x, int y, int gameAction, int map) throws Exception {
		phone.walkFrom(x, y, gameAction, () -> game.mapId == map);
		phone.waitFor("map " + map, () -> !GameCanvas.loading);
	}

	/** Talks to a foe until his dialog ends in a battle, then wins it. */
	private void fight(int x, int y, int storyStepAfter) throws Exception {
		phone.walkFrom(x, y, Canvas.RIGHT, () -> game.dialogOpen);
		for (int i = 0; i < 60 && game.state != 5; i++) {
			phone.fire();
		}
		phone.waitFor("the battle menu", () -> !GameCanvas.loading && game.battleScreen.phase == 0);
		phone.fire();
		phone.waitFor("victory", () -> game.battleScreen.phase == 8);
		// The event moves the story on after it has loaded the battle, so it is read here.
		assertEquals(storyStepAfter, GameCanvas.storyStep);
		phone.fire();
		phone.closeDialog();
	}

	@Test
	public void theStoryRunsFromTheOpeningToTheVictoryScreen() throws Exception {
		phone = Phone.atMainMenu();
		game = phone.game;
		phone.newGame();
		game.attack = 100;
		game.defense = 60;
		talk(20, 180, 2);
		talk(84, 200, 3);
		warp(330, 128, Canvas.RIGHT, 2);
		fight(196, 100, 4);
		warp(176, 300, Canvas.RIGHT, 3);
		talk(120, 110, 5);
		warp(330, 176, Canvas.RIGHT, 4);
		warp(128, 20, Canvas.UP, 5);
		fight(196, 100, 5);
		assertEquals(false, game.gateOpen);
		warp(176, 300, Canvas.RIGHT, 6);
		fight(100, 96, 6);
		assertEquals(23, game.collisionLayer[8][8]);
		fight(100, 96, 7);
		phone.waitFor("the victory screen", () -> game.state == 13);
		phone.press(Canvas.UP);
		phone.waitFor("the main menu", () -> game.state == 1);
		assertEquals(0, GameCanvas.storyStep);
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts a new game from the main menu and ends back there. */
public class WorldTest {
	private static Phone phone;
	private static GameCanvas game;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.atMainMenu();
		game = phone.game;
	}

	@After
	public void backToTheMainMenu() throws Exception {
		if (game.state != 1) {
			phone.quitToMainMenu();
		}
	}

	@Test
	public void newGameOpensMapOneWithTheOpeningDialogPagedByOk() throws Exception {
		phone.fire();
		phone.waitFor("the world", () -> game.state == 3 && game.dialogOpen);
		assertEquals(1, game.mapId);
		assertEquals(1, GameCanvas.storyStep);
		assertEquals(100, game.hp);
		int page = game.dialogPage;
		phone.fire();
		assertEquals(page + 2, game.dialogPage);
		phone.closeDialog();
		assertEquals(3, game.state);
		// A closed dialog lets the hero walk.
		int x = game.heroX;
		phone.press(Canvas.RIGHT);
		assertTrue(game.heroX > x);
	}

	private void assertStep(int gameAction, int direction, int signX, int firstFrame) throws Exception {
		int x = game.heroX;
		int y = game.heroY;
		phone.walk(gameAction, () -> game.heroX != x);
		int dx = game.heroX - x;
		int dy = game.heroY - y;
		assertEquals(direction, game.heroDirection);
		assertEquals(signX, Integer.signum(dx));
		assertEquals(Math.abs(dx), 2 * Math.abs(dy));
		assertEquals(signX * Integer.signum(dy), direction == 1 || direction == 2 ? -1 : 1);
		assertTrue(game.animFrame >= firstFrame && game.animFrame <= firstFrame + 2);
	}

	@Test
	public void theHeroWalksFourDiagonalsTheViewFollowsAndWallsStopHim() throws Exception {
		phone.newGame();
		assertStep(Canvas.UP, 1, 1, 0);
		assertStep(Canvas.RIGHT, 4, 1, 9);
		assertStep(Canvas.DOWN, 2, -1, 3);
		assertStep(Canvas.LEFT, 3, -1, 6);

		phone.walk(Canvas.RIGHT, () -> game.heroX >= 200);
		phone.waitFor("the view on the hero", () -> game.cameraX == game.heroX - 120);

		// Up-left into the map's left wall: the hero stops there.
		phone.walkFrom(40, 120, Canvas.LEFT, () -> game.heroX < 16);
		phone.hold(phone.action(Canvas.LEFT), 400);
		int x = game.heroX;
		int y = game.heroY;
		phone.hold(phone.action(Canvas.LEFT), 400);
		assertEquals(x, game.heroX);
		assertEquals(y, game.heroY);
		// Down-right onto the bottom wall: blocked from y 328, he slides on while his second
		// probe point is open, to y 340.
		phone.walkFrom(100, 320, Canvas.RIGHT, () -> game.heroY >= 340);
		phone.hold(phone.action(Canvas.RIGHT), 400);
		assertEquals(340, game.heroY);
	}

	@Test
	public void mapOneWarpOpensOnlyOnceTheStoryReachesStepThree() throws Exception {
		phone.newGame();
		phone.walkFrom(330, 128, Canvas.RIGHT, () -> game.collisionLayer[game.tileX][game.tileY] == 31);
		phone.hold(phone.action(Canvas.RIGHT), 400);
		assertEquals(1, game.mapId);

		phone.walkFrom(20, 180, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		phone.walkFrom(84, 200, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		assertEquals(3, GameCanvas.storyStep);

		phone.walkFrom(330, 128, Canvas.RIGHT, () -> game.mapId == 2);
		phone.waitFor("map 2", () -> !GameCanvas.loading);
		assertArrivedAt(48, 272, 4, 2);
		assertEquals(2, game.lastMapId);
		// Back through warp 30 to map 1, where map 2's way in lands.
		phone.walkFrom(30, 272, Canvas.LEFT, () -> game.mapId == 1);
		assertArrivedAt(288, 128, -4, -2);
	}

	/**
	 * The key held into a warp can walk the hero on before its release lands: he stands on the
	 * arrival point (x, y) or whole steps (dx, dy) of the held direction past it.
	 */
	private void assertArrivedAt(int x, int y, int dx, int dy) {
		int steps = (game.heroX - x) / dx;
		assertTrue(steps >= 0);
		assertEquals(x + steps * dx, game.heroX);
		assertEquals(y + steps * dy, game.heroY);
	}

	@Test
	public void rightSoftKeyOpensAndClosesTheStatusScreen() throws Exception {
		phone.newGame();
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(6, game.state);
		phone.press(Canvas.RIGHT);
		assertEquals(6, game.state);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(3, game.state);
	}

	@Test
	public void pauseMenuResumesSavesOpensHelpAndLeaves() throws Exception {
		phone.newGame();
		phone.key(Phone.SOFT_LEFT);
		assertEquals(4, game.state);
		assertEquals(0, game.buttonId);
		phone.press(Canvas.UP);
		assertEquals(4, game.buttonId);
		phone.press(Canvas.DOWN);
		assertEquals(0, game.buttonId);
		phone.fire();
		assertEquals(3, game.state);

		// The right soft key resumes too.
		phone.key(Phone.SOFT_LEFT);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(3, game.state);

		// Save and resume.
		game.gold = 77;
		phone.key(Phone.SOFT_LEFT);
		phone.press(Canvas.DOWN);
		phone.fire();
		assertEquals(3, game.state);
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("aa", false);
		assertEquals(77, store.getRecord(1)[5]);
		store.closeRecordStore();

		// Help from the pause menu goes back to the pause menu.
		phone.key(Phone.SOFT_LEFT);
		phone.press(Canvas.DOWN, 2);
		phone.fire();
		assertEquals(2, game.state);
		assertEquals(2, game.buttonId);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(4, game.state);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(3, game.state);

		// The host hiding the game pauses it.
		javax.microedition.lcdui.Display.getDisplay(phone.midlet).setCurrent(new javax.microedition.lcdui.Form(""));
		phone.waitFor("the pause menu", () -> game.state == 4);
		javax.microedition.lcdui.Display.getDisplay(phone.midlet).setCurrent(game);
		phone.waitFor("the game shown", () -> game.isShown());
		assertEquals(4, game.state);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(3, game.state);
		phone.quitToMainMenu();
	}

	@Test
	public void theShopSellsInThreeTabsAndSaysWhenMoneyIsShort() throws Exception {
		phone.newGame();
		phone.walkFrom(20, 180, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		phone.walkFrom(84, 200, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		// From storyStep 3 on, Q's dialog ends in the shop.
		phone.walkFrom(84, 200, Canvas.RIGHT, () -> game.dialogOpen);
		phone.closeDialog();
		phone.waitFor("the shop", () -> game.state == 8);
		MenuScreen shop = game.menuScreen;
		game.gold = 30;
		// Tab 0: the second item costs 10.
		phone.press(Canvas.RIGHT);
		phone.fire();
		assertEquals(1, game.weapons[1][0]);
		assertEquals(20, game.gold);
		String bought = shop.message.toString();
		// Tab 1: the third armour costs 30, more than is left.
		phone.press(Canvas.DOWN);
		assertEquals(1, shop.menuIndex);
		phone.press(Canvas.RIGHT, 2);
		byte[] armour = {shop.armour[0][0], shop.armour[1][0], shop.armour[2][0]};
		phone.fire();
		assertFalse(bought.equals(shop.message.toString()));
		assertEquals(0, shop.messageTimer);
		assertArrayEquals(armour, new byte[] {shop.armour[0][0], shop.armour[1][0], shop.armour[2][0]});
		assertEquals(20, game.gold);
		// Tab 2: a first-aid kit for 10.
		phone.press(Canvas.DOWN);
		phone.press(Canvas.RIGHT);
		int kits = shop.supplies[1][0];
		phone.fire();
		assertEquals(kits + 1, shop.supplies[1][0]);
		assertEquals(10, game.gold);
		// Tab 3 leaves.
		phone.press(Canvas.DOWN);
		phone.fire();
		assertEquals(3, game.state);
		assertFalse(game.dialogOpen);
	}

	@Test
	public void fireInTheWorldOpensTheEquipMenuToEquipArmourAndUseSupplies() throws Exception {
		phone.newGame();
		MenuScreen menu = game.menuScreen;
		menu.armour[1][0] = 1;
		menu.armour[3][0] = 1;
		phone.fire();
		assertEquals(7, game.state);
		assertEquals(2, game.defense);
		// Slot 0 holds no armour: OK does nothing.
		phone.fire();
		assertEquals(2, game.defense);
		assertEquals(0, game.armourId);
		phone.press(Canvas.RIGHT);
		phone.fire();
		assertEquals(6, game.defense);
		assertEquals(2, game.armourId);
		phone.press(Canvas.RIGHT);
		phone.fire();
		assertEquals(10, game.defense);
		assertEquals(4, game.armourId);
		assertEquals(1, menu.armour[3][0]);

		// Supplies: a herb heals 20 up to maxHp, a first-aid kit heals to maxHp.
		phone.press(Canvas.DOWN);
		game.hp = 90;
		phone.fire();
		assertEquals(100, game.hp);
		assertEquals(0, menu.supplies[0][0]);
		game.hp = 30;
		phone.fire();
		assertEquals(100, game.hp);
		assertEquals(0, menu.supplies[1][0]);
		game.hp = 30;
		phone.fire();
		assertEquals(30, game.hp);

		phone.key(Phone.SOFT_RIGHT);
		assertEquals(3, game.state);
		// No menu opens while a dialog is up.
		phone.walkFrom(20, 180, Canvas.RIGHT, () -> game.dialogOpen);
		phone.fire();
		assertEquals(3, game.state);
		phone.closeDialog();
	}

	@Test
	public void theWorldStartsTheTrackOnTheHostsPlayerAndPauseStopsIt() throws Exception {
		assertTrue(game.musicPlayer == null || game.musicPlayer.getState() != Player.STARTED);
		phone.newGame();
		assertEquals("audio/midi", game.musicPlayer.getContentType());
		assertEquals(Player.STARTED, game.musicPlayer.getState());
		phone.key(Phone.SOFT_LEFT);
		assertEquals(Player.PREFETCHED, game.musicPlayer.getState());
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(Player.STARTED, game.musicPlayer.getState());
		// With no sound device here, the game plays on.
		int x = game.heroX;
		phone.press(Canvas.UP);
		assertTrue(game.heroX > x);
	}
}

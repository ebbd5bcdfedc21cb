import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts from the main menu and ends back there. */
public class BattleTest {
	private static Phone phone;
	private static GameCanvas game;
	private static BattleScreen battle;

	@BeforeClass
	public static void start() throws Exception {
		phone = Phone.atMainMenu();
		game = phone.game;
		battle = game.battleScreen;
	}

	@After
	public void backToTheMainMenu() throws Exception {
		if (game.state != 1) {
			phone.quitToMainMenu();
		}
	}

	/** Walks into map 1's random battle cell (10, 8). */
	private void fightOnMapOne() throws Exception {
		phone.walkFrom(132, 80, Canvas.RIGHT, () -> game.state == 5);
		awaitBattleMenu();
	}

	/**
	 * The walk's RIGHT key sets downHeld. If its release lands after the battle menu is up, the
	 * menu takes it as a step to entry 2, so once the flag is down the cursor goes back to 0.
	 */
	private void awaitBattleMenu() throws Exception {
		phone.waitFor("the battle menu", () -> !GameCanvas.loading && battle.phase == 0 && !game.downHeld);
		phone.press(Canvas.DOWN, (4 - battle.menuIndex) % 4);
	}

	/** A save on map 5 at storyStep 5, with two of item 0, then Continue from the main menu. */
	private void continueOnMapFive() throws Exception {
		byte[] save = {0, 6, 5, 0, 5, 0, 5, 2, 100, 100, 0, 5, 5, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 5, 3, 1, 1, 0};
		RecordStore store = RecordStore.openRecordStore("aa", true);
		if (store.getNumRecords() == 0) {
			store.addRecord(save, 0, save.length);
		} else {
			store.setRecord(1, save, 0, save.length);
		}
		store.closeRecordStore();
		phone.press(Canvas.RIGHT);
		phone.fire();
		// Continue reads the save twice, each read loading its map; state 10 clears stepCounter
		// once both are done.
		phone.waitFor("map 5", () -> game.state == 3 && game.mapId == 5 && !GameCanvas.loading && game.stepCounter == 0);
	}

	/** Walks into map 5's random battle cell (8, 8), fleeing until two enemies stand there. */
	private void fightTwoOnMapFive() throws Exception {
		for (int i = 0; i < 30; i++) {
			phone.walkFrom(100, 80, Canvas.RIGHT, () -> game.state == 5);
			awaitBattleMenu();
			if (battle.hasSecondary) {
				return;
			}
			flee();
		}
	}

	private void flee() throws Exception {
		phone.press(Canvas.DOWN, 3);
		assertEquals(3, battle.menuIndex);
		phone.fire();
		assertEquals(3, game.state);
	}

	private void awaitMenu() throws Exception {
		phone.waitFor("the battle menu again", () -> battle.phase == 0);
	}

	@Test
	public void randomBattleAttacksUsesAnItemOnAChosenTargetAndFlees() throws Exception {
		continueOnMapFive();
		game.defense = 40;
		fightTwoOnMapFive();
		assertTrue(battle.hasSecondary);

		// Attack: with both enemies up, a target is chosen first.
		phone.fire();
		assertEquals(9, battle.phase);
		phone.fire();
		phone.waitFor("the attack", () -> battle.phase == 2 || battle.phase == 6);
		awaitMenu();

		// An item, on the second enemy.
		phone.press(Canvas.DOWN);
		phone.fire();
		assertEquals(5, battle.phase);
		phone.fire();
		assertEquals(9, battle.phase);
		phone.press(Canvas.RIGHT);
		assertEquals(1, battle.selection);
		phone.fire();
		assertEquals(1, game.weapons[0][0]);
		awaitMenu();

		// The equip view, inside the battle, and back.
		phone.press(Canvas.DOWN, 2);
		phone.fire();
		assertEquals(1, battle.phase);
		phone.key(Phone.SOFT_RIGHT);
		assertEquals(0, battle.phase);
		assertEquals(5, game.state);

		// Random battles can be fled, with no rewards.
		flee();
		assertEquals(0, game.gold);
		assertEquals(5, game.mapId);
	}

	@Test
	public void victoryPaysGoldAndExperienceAndLevelsUp() throws Exception {
		phone.newGame();
		game.attack = 100;
		game.experience = 4;
		fightOnMapOne();
		phone.fire();
		phone.waitFor("victory", () -> battle.phase == 8);
		assertTrue(game.gold >= 8 && game.gold <= 12);
		assertEquals(1, game.level);
		assertEquals(0, game.experience);
		assertEquals(10, game.experienceToNext);
		assertEquals(101, game.attack);
		assertEquals(3, game.defense);
		assertEquals(103, game.maxHp);
		assertEquals(103, game.hp);
		phone.fire();
		assertEquals(3, game.state);
		// The won cell is open ground now.
		assertEquals(0, game.collisionLayer[10][8]);
	}

	@Test
	public void anItemWhosePowerPassesAByteStillStrikesALoneEnemy() throws Exception {
		phone.newGame();
		// Item 0 doubles attack: 200 is past a byte, so the blow is clamped to 127.
		game.attack = 100;
		game.weapons[0][0] = 1;
		fightOnMapOne();
		phone.press(Canvas.DOWN);
		phone.fire();
		assertEquals(5, battle.phase);
		phone.fire();
		phone.waitFor("victory", () -> battle.phase == 8);
		phone.fire();
	}

	@Test
	public void defeatLeadsToGameOverThenTheMainMenu() throws Exception {
		phone.newGame();
		game.hp = 1;
		fightOnMapOne();
		phone.fire();
		phone.waitFor("defeat", () -> battle.phase == 7);
		phone.fire();
		assertEquals(9, game.state);
		phone.press(Canvas.LEFT);
		phone.waitFor("the main menu", () -> game.state == 1);
		assertEquals(0, GameCanvas.storyStep);
	}

	@Test
	public void aFledBattleDoesNotCarryItsFallenEnemyIntoTheNext() throws Exception {
		continueOnMapFive();
		game.defense = 40;
		fightTwoOnMapFive();
		game.attack = 100;
		phone.fire();
		phone.fire();
		awaitMenu();
		flee();
		phone.quitToMainMenu();

		phone.newGame();
		game.attack = 1;
		fightOnMapOne();
		phone.fire();
		phone.waitFor("the enemy's turn", () -> battle.phase == 6);
		awaitMenu();
		assertEquals(5, game.state);
		flee();
	}
}

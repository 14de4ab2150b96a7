/*
 * Checks single game rules on the test's small levels. Each test starts a level with play and
 * asserts on the grid's tiles, Santa's cell and pixel position, the score, the timer and fields
 * read by reflection, such as livesLeft and walkers. Moves go through step, press or key, and the
 * result is awaited, because the game runs on its own thread. The last tests exercise a few parts
 * on their own: the high score table's limit, the English fallback for texts, DigitImage and
 * ProgressWorker.
 */
package app.game2;

import static app.game2.Phone.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.thread.ProgressListener;
import app.thread.ProgressWorker;
import app.ui.HighScoreForm;
import game.sprite.DigitImage;

/** The rules the jobs rest on, on the test's own levels (see JobsTest). */
public class RulesTest {

	private static int tile(int col, int row) {
		return level().getTile(col, row);
	}

	/**
	 * Reads a whole row of the grid, sized by the level's column count including both border
	 * columns; level 4's five-character rows come back as seven tiles.
	 */
	private static int[] row(int row) {
		int[] tiles = new int[level().getColumns()];
		for (int col = 0; col < tiles.length; col++) {
			tiles[col] = tile(col, row);
		}
		return tiles;
	}

	@Test
	public void aLevelIsReadWithItsBordersStartExitGiftsWalkersAndTimeLimit() {
		play(4); // "#$#$#" "#.!.#" "#+#@#" "%##^#", 60 s
		// The timer starts at 60 and may have dropped by up to 5 before this check.
		assertTrue(board().timer > 55 && board().timer <= 60);
		assertArrayEquals(new int[] {12, 6, 6, 6, 6, 6, 13}, row(0));
		assertArrayEquals(new int[] {10, 2, 0, 2, 0, 2, 11}, row(1));
		assertArrayEquals(new int[] {10, 2, 1, 127, 1, 2, 11}, row(2));
		assertArrayEquals(new int[] {10, 2, 126, 2, 4, 2, 11}, row(3));
		assertArrayEquals(new int[] {10, 3, 2, 2, 5, 2, 11}, row(4));
		assertArrayEquals(new int[] {7, 8, 8, 8, 8, 8, 9}, row(5));
		// The expected values put the pixel row in the high 16 bits and the column in the low
		// ones: 24 / 12 = row 2 and 36 / 12 = column 3, the cell holding 127 above.
		assertEquals((24 << 16) + 36, level().getStartPos());
		assertEquals((48 << 16) + 48, level().getGoalPos());
		assertEquals(1, level().getGiftCount());
		assertEquals(1, ((Vector<?>) field(board(), "walkers")).size());
	}

	@Test
	public void aRockFallsWhenSantaLeavesTheCellBelowAndRollsOffARock() {
		play(3); // "_$_%" "_!_^" "___#" "#$_#"
		step(LEFT);
		// The wait ends when tile (3, 4) is empty and the board's blocks list is empty.
		await("the rock rolled off", () -> tile(3, 4) == 0 && board().blocks.isEmpty());
		assertEquals(5, tile(2, 1));
		assertEquals(5, tile(2, 3));
		assertEquals(0, tile(2, 4));
		assertEquals(3, hud("livesLeft"));
	}

	@Test
	public void aRockFallingOnSantaCostsALife() {
		play(3); // "_$_%" "_!_^" "___#" "#$_#"
		step(DOWN);
		// After the restart Santa is back on his start cell {2, 2}.
		await("a life lost", () -> hud("livesLeft") == 2 && santa().isAlive());
		assertArrayEquals(new int[] {2, 2}, cell());
	}

	@Test
	public void santaPushesARockIntoAnEmptyCellButNotIntoAWall() {
		play(2); // "#$!$_"
		press(LEFT);
		// Ten frames give the game time to try the push; the wall behind the left rock keeps both
		// the rock and Santa in place.
		awaitFrames(10);
		release(LEFT);
		assertEquals(0, tile(2, 1));
		assertArrayEquals(new int[] {3, 1}, cell());
		press(RIGHT);
		await("Santa behind the pushed rock", () -> cell()[0] == 4 && santa().getX() % 12 == 0);
		release(RIGHT);
		// The push to the right moves the rock from column 4 into column 5, which then reads 0.
		assertEquals(0, tile(5, 1));
	}

	@Test
	public void grabModeDigsWithoutMovingSoAFallingRockKillsTheWalkerAndHatchesTheEgg() {
		play(4); // "#$#$#" "#.!.#" "#+#@#" "%##^#"
		// '*' toggles grab mode; a direction then digs the next cell without moving Santa and
		// turns grab mode off.
		key('*');
		await("grab mode on", () -> santa().isPushing());
		key('*');
		await("grab mode off", () -> !santa().isPushing());
		key('*');
		await("grab mode on", () -> santa().isPushing());
		press(LEFT);
		await("grab mode used", () -> !santa().isPushing());
		release(LEFT);
		// The score of 10 comes from killing the walker; Santa stays at {3, 2}.
		await("the walker killed", () -> board().score == 10);
		assertArrayEquals(new int[] {3, 2}, cell());
		await("the walker gone", () -> ((Vector<?>) field(board(), "walkers")).isEmpty());
		key('*');
		press(RIGHT);
		await("a wanderer hatching", () -> board().hasHatchingWalkerAt(48, 36));
		release(RIGHT);
		assertArrayEquals(new int[] {3, 2}, cell());
		assertEquals(0, tile(4, 2));
		assertEquals(10, board().score);
	}

	@Test
	public void aWalkerWalksToSantaAndTouchingItCostsALife() {
		play(5); // "!__+"
		// No key is pressed: the walker reaches Santa by itself, and he restarts at {1, 1}.
		await("a life lost", () -> hud("livesLeft") == 2 && santa().isAlive());
		assertArrayEquals(new int[] {1, 1}, cell());
	}

	@Test
	public void theTimeRunningOutCostsALife() {
		play(6); // "!_", 2 s
		await("Santa dying", () -> !santa().isAlive());
		// The timer stops at 0 while Santa dies, and the restart gives it a new, positive value.
		assertEquals(0, board().timer);
		await("a life lost", () -> hud("livesLeft") == 2 && santa().isAlive());
		assertTrue(board().timer > 0);
	}

	@Test
	public void theHighScoreTableKeepsTheFiveBestAndALowerScoreGetsNoNameField() throws Exception {
		toMenu();
		for (int score : new int[] {20, 50, 10, 40, 30}) {
			scoreForm(score);
			item(javax.microedition.lcdui.TextField.class).setString("P" + score);
			command("Save");
			awaitScreen(HighScoreForm.class);
		}
		// Five saves fill the table, and it lists them highest first whatever order they came in.
		assertEquals(asList("P50 - 50\n", "P40 - 40\n", "P30 - 30\n", "P20 - 20\n", "P10 - 10\n"), items());
		scoreForm(5);
		// A score below all five gets neither the name field nor Save.
		assertEquals(asList("Score: 5"), items());
		assertEquals(asList("Continue", "Menu"), commands());
		scoreForm(0);
		assertEquals(asList("Score: 0"), items());
		scoreForm(60);
		// The name field is filled with the last saved name, P30, so Save stores 60 under P30; the
		// lowest entry, 10, drops out and the store keeps five records.
		command("Save");
		awaitScreen(HighScoreForm.class);
		assertEquals(asList("P30 - 60\n", "P50 - 50\n", "P40 - 40\n", "P30 - 30\n", "P20 - 20\n"), items());
		assertEquals(5, records("high_sc"));
	}

	@Test
	public void textsFallBackToEnglishForALocaleWithoutATable() {
		// The property is cleared in finally so later tests in the same JVM use the default
		// locale.
		System.setProperty("microedition.locale", "fr-FR");
		try {
			toMenu();
		} finally {
			System.clearProperty("microedition.locale");
		}
		assertEquals("New game", items().get(0));
	}

	@Test
	public void digitImageDrawsEachDigitFromItsCell() {
		start();
		// A 70 by 10 picture holds ten 7-pixel cells; digit d is filled with colour d * 10.
		Image source = Image.createImage(70, 10);
		Graphics g = source.getGraphics();
		for (int digit = 0; digit < 10; digit++) {
			g.setColor(digit * 10);
			g.fillRect(digit * 7, 0, 7, 10);
		}
		DigitImage number = new DigitImage(source, 7, 10);
		number.setValue(305);
		assertEquals(21, number.getWidth());
		Image screen = Image.createImage(21, 10);
		number.paint(screen.getGraphics());
		int[] rgb = new int[21];
		screen.getRGB(rgb, 0, 21, 0, 5, 21, 1);
		// For 305 the width is 3 * 7 = 21; sampling row 5 at x 3, 10 and 17, the middle of each
		// cell, gives 30, 0 and 50.
		assertEquals(30, rgb[3] & 0xffffff);
		assertEquals(0, rgb[10] & 0xffffff);
		assertEquals(50, rgb[17] & 0xffffff);
		try {
			// 69 is not a multiple of 7, so the constructor must throw.
			new DigitImage(Image.createImage(69, 10), 7, 10);
			fail("cells must divide the picture");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void progressWorkerStopsAtItsMaximum() {
		// The count sits in an array so the anonymous listener can change it.
		int[] calls = {0};
		ProgressWorker worker = new ProgressWorker(new ProgressListener() {
			public void execute() {
			}

			public void onProgress() {
				calls[0]++;
			}
		});
		worker.setMax(3);
		worker.advance(2);
		worker.step();
		worker.step();
		// advance(2) and two steps would make 4, but progress stops at the maximum of 3, and the
		// listener hears three progress calls in all.
		assertEquals(3, worker.getProgress());
		assertEquals(3, calls[0]);
	}
}

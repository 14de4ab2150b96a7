/*
 * Drives the whole MIDlet end to end through the Phone helpers. Each test starts or restarts it in
 * the emulator, sends key presses, menu choices and commands, then waits for a screen, title,
 * pixel colour or game state before asserting. Private fields such as worker, cache, text,
 * flashCounter, livesLeft and collectedCount are read by reflection, and the record stores are
 * opened directly, so renaming any of them breaks these tests. A wait that is never met fails
 * after 30 seconds with a message naming what was awaited. restart keeps the record stores, which
 * is how saved progress and settings are checked across runs.
 */
package app.game2;

import static app.game2.Phone.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.thread.ProgressWorker;
import app.ui.HighScoreForm;
import app.ui.KeyRouterCanvas;
import app.ui.OptionsListScreen;
import app.ui.PreloaderCanvas;
import app.ui.SplashCanvas;

/**
 * One test for each job of ../shared/JOBS.md, through the MIDlet in MicroEmulator's Headless runner.
 * The levels are the test's own (src/test/resources/levels.dat):
 * 1 "!.%%.^" (20 s), 2 "#$!$_", 3 a rock above Santa over a rock, 4 walker and egg under rocks,
 * 5 "!__+", 6 "!_" (2 s), 7 "!%" and 14 empty cells to the exit, wider than the screen.
 */
public class JobsTest {

	/**
	 * The main menu in order when no level has been reached and no game is paused; later tests
	 * compare against it after returning from Help and About.
	 */
	private static final java.util.List<String> MENU = asList("New game", "Select level", "Settings", "Help",
			"High scores", "About");

	/**
	 * RGB values without alpha that awaitPixel polls for on the emulator's display image: PAUSED
	 * and BOARD at (88, 20), GAME_OVER and CONGRATULATION at (88, 110).
	 */
	private static final int PAUSED = 0x2F0BDA, BOARD = 0x1859BD, GAME_OVER = 0xE03030, CONGRATULATION = 0x30C050;

	/**
	 * The game canvas's inner screen: a LevelBanner between levels, and a DelayScreen while
	 * playing, which is what awaitPlay waits for.
	 */
	private static Object screen() {
		return GameCanvas.getScreen(game());
	}

	private static boolean quit() {
		// Also true when no MIDlet is current, because instanceof on null is false; used to see
		// Exit end the MIDlet.
		return !(MIDletBridge.getCurrentMIDlet() instanceof ng.SantaInArctic);
	}

	@Test
	public void startShowsPreloaderThenSplashThatLoadsTheThemeAndOpensTheMenu() {
		start();
		awaitScreen(PreloaderCanvas.class);
		awaitScreen(SplashCanvas.class);
		SplashCanvas splash = (SplashCanvas) current();
		// The splash's worker is read by reflection; a progress of 3 matches the three pictures
		// then expected in the view's cache.
		ProgressWorker worker = (ProgressWorker) field(splash, "worker");
		await("the theme pictures loaded", worker::isFinished);
		assertEquals(3, worker.getProgress());
		Hashtable<?, ?> cache = (Hashtable<?, ?>) field(controller().getView(), "cache");
		assertTrue(cache.keySet().containsAll(asList("numbers", "tiles", "separators")));
		// On the loaded splash the left soft key opens the menu; openMenu uses SELECT instead.
		key(LEFT_SOFT);
		awaitScreen(OptionsListScreen.class);
		assertEquals("Arctic X-mas", current().getTitle());
	}

	@Test
	public void mainMenuOffersResumeWhilePausedAndContinueOnceALevelWasReached() {
		toMenu();
		assertEquals(MENU, items());
		assertEquals(asList("Select", "Exit"), commands());
		choose("New game");
		awaitPlay();
		// The left soft key pauses the game and the right soft key opens the menu, which then
		// starts with Continue and Resume and no longer offers New game.
		key(LEFT_SOFT);
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		assertEquals(asList("Continue", "Resume", "Select level", "Settings", "Help", "High scores", "About"), items());
	}

	@Test
	public void newGameShowsTheLevelOneBannerThenPlay() {
		toMenu();
		choose("New game");
		await("the level banner", () -> screen() instanceof LevelBanner);
		// The banner keeps its text in a private field, read by reflection.
		assertEquals("Level 1", field(screen(), "text"));
		awaitPlay();
		assertEquals(1, game().getProgress().getCurrentLevel());
		// cell divides Santa's pixel position by 12, so {1, 1} is the first cell inside the
		// border.
		assertArrayEquals(new int[] {1, 1}, cell());
	}

	@Test
	public void santaDigsCollectsTheGiftsAndTheLastOneOpensTheExit() {
		play(1);
		assertEquals(2, level().getGiftCount());
		step(RIGHT);
		// step itself waits until Santa's new cell reads 127, so this checks the cell he left.
		assertEquals(127, level().getTile(2, 1));
		step(RIGHT);
		await("the first gift", () -> hud("collectedCount") == 1);
		// Each gift adds 15 to the score: 15 after the first, 30 after the second.
		assertEquals(15, board().score);
		assertEquals(5, level().getTile(6, 1));
		step(RIGHT);
		await("the second gift", () -> hud("collectedCount") == 2);
		assertEquals(5, level().getTile(2, 1));
		// Tile (6, 1) goes from 5 to 125 only when the second and last gift is taken.
		assertEquals(125, level().getTile(6, 1));
		assertEquals(30, board().score);
	}

	@Test
	public void reachingTheOpenExitScoresCountsTheTimeAndSavesTheNextLevel() throws Exception {
		play(1);
		// RIGHT is held rather than stepped, so Santa keeps walking over both gifts into the
		// opened exit; it is let go only once the next banner shows.
		press(RIGHT);
		await("the next level's banner", () -> screen() instanceof LevelBanner);
		release(RIGHT);
		assertEquals("Level 2", field(screen(), "text"));
		// The two gifts give 30 and the exit 25; the time bonus is added later.
		assertEquals(30 + 25, board().score);
		// The banner's flashCounter is taken as the time left. The bonus is 5 per unit: 18 left
		// gives 55 + 90 = 145 once play resumes.
		int timeLeft = (Integer) field(screen(), "flashCounter");
		awaitPlay();
		assertEquals(55 + 5 * timeLeft, board().score);
		// Record 1 of the "levels" store holds the level reached as a single byte.
		assertArrayEquals(new byte[] {2}, record("levels", 1));
	}

	@Test
	public void aLostLifeRestartsTheLevelAndTheLastOneEndsTheGame() {
		play(1);
		step(RIGHT);
		step(RIGHT);
		await("a gift", () -> hud("collectedCount") == 1);
		assertEquals(3, hud("livesLeft"));
		key('#');
		// The condition also needs Santa alive again, so the wait lasts until the level has
		// restarted, not just until the life is gone.
		await("a life lost", () -> hud("livesLeft") == 2 && santa().isAlive());
		assertArrayEquals(new int[] {1, 1}, cell());
		// The restart undoes the level's changes: tile (3, 1) is 3 again and the gift count is
		// back to 0.
		assertEquals(3, level().getTile(3, 1));
		assertEquals(0, hud("collectedCount"));
		for (int left = 1; left >= 0; left--) {
			// The loop variable is copied into an effectively final local so the lambda can use
			// it.
			int lives = left;
			key('#');
			await("a life lost", () -> hud("livesLeft") == lives && santa().isAlive());
		}
		// Losing a life with none left ends the game, and the score form keeps the 15 earned
		// before.
		key('#');
		awaitPixel("the game over picture", 88, 110, GAME_OVER);
		awaitTitle("Game over");
		assertEquals("Score: 15", items().get(0));
	}

	@Test
	public void afterTheLastLevelComesTheCongratulationThenTheScoreForm() {
		// Level 7 is wider than the screen, so holding RIGHT first scrolls the view (the level's x
		// goes negative) and then reaches the exit; the current level then reads 8, one past the
		// last.
		play(7);
		press(RIGHT);
		await("the view scrolled", () -> level().getX() < 0);
		awaitPixel("the congratulation picture", 88, 110, CONGRATULATION);
		release(RIGHT);
		assertEquals(8, game().getProgress().getCurrentLevel());
		awaitTitle("Game over");
		assertTrue(items().get(0).startsWith("Score: "));
	}

	@Test
	public void scoreFormSavesTheNameAndTheEntryThenShowsTheTable() throws Exception {
		toMenu();
		// scoreForm calls showScore directly, as the game does at its end; a qualifying score gets
		// a name field.
		scoreForm(15);
		assertEquals(asList("Score: 15", "New high score! Enter your name:", "Name: "), items());
		assertEquals(asList("Continue", "Save", "Menu"), commands());
		item(TextField.class).setString("Ann");
		command("Save");
		awaitScreen(HighScoreForm.class);
		assertEquals(asList("Ann - 15\n"), items());
		assertEquals(1, records("high_sc"));
		// Record 2 of the "settings" store holds the name written as modified UTF-8, which readUTF
		// reads back.
		assertEquals("Ann", new java.io.DataInputStream(new java.io.ByteArrayInputStream(record("settings", 2))).readUTF());
		scoreForm(20);
		// The next form fills the name field with the last saved name.
		assertEquals("Name: Ann", items().get(2));
	}

	@Test
	public void highScoreTableListsHighestFirstAndOffersContinueOnceALevelWasReached() {
		toMenu();
		choose("High scores");
		awaitScreen(HighScoreForm.class);
		assertEquals("High scores", current().getTitle());
		// Continue is missing here because no level has been reached yet on this fresh phone.
		assertEquals(asList("Menu"), commands());
		scoreForm(10);
		item(TextField.class).setString("Bo");
		command("Save");
		awaitScreen(HighScoreForm.class);
		assertEquals(asList("Menu"), commands());
		command("Menu");
		awaitScreen(OptionsListScreen.class);
		choose("New game");
		awaitPlay();
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		scoreForm(30);
		item(TextField.class).setString("Cy");
		command("Save");
		awaitScreen(HighScoreForm.class);
		assertEquals(asList("Cy - 30\n", "Bo - 10\n"), items());
		// Once New game has started a level, the table offers Continue as well as Menu; the
		// entries run highest first.
		assertEquals(asList("Continue", "Menu"), commands());
		command("Menu");
		awaitScreen(OptionsListScreen.class);
	}

	@Test
	public void continueRestartsAtTheHighestLevelReachedAlsoAfterARestart() throws Exception {
		play(1);
		press(RIGHT);
		await("the next level", () -> game().getProgress().getCurrentLevel() == 2);
		release(RIGHT);
		awaitPlay();
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		choose("Select level");
		awaitTitle("Select level");
		// Playing a lower level afterwards must not lower the stored level, checked just below.
		choose("Level 1");
		awaitPlay();
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		assertArrayEquals(new byte[] {2}, record("levels", 1));
		choose("Continue");
		awaitPlay();
		assertEquals(2, game().getProgress().getCurrentLevel());
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		command("Exit");
		await("the MIDlet ended", JobsTest::quit);
		// restart keeps the record stores, so the menu still starts with Continue and resumes at
		// level 2.
		restart();
		openMenu();
		assertEquals("Continue", items().get(0));
		choose("Continue");
		awaitPlay();
		assertEquals(2, game().getProgress().getCurrentLevel());
	}

	@Test
	public void selectLevelListsTheTenLatestLevelsReachedAndStartsTheChosenOne() throws Exception {
		toMenu();
		// Writing 12 into the store before a restart makes the MIDlet read it at start; the list
		// then shows only ten levels, 12 down to 3, latest first.
		RecordStore levels = RecordStore.openRecordStore("levels", true);
		levels.addRecord(new byte[] {12}, 0, 1);
		levels.closeRecordStore();
		command("Exit");
		restart();
		openMenu();
		choose("Select level");
		awaitTitle("Select level");
		assertEquals(asList("Level 12", "Level 11", "Level 10", "Level 9", "Level 8", "Level 7", "Level 6",
				"Level 5", "Level 4", "Level 3"), items());
		choose("Level 5");
		awaitPlay();
		assertEquals(5, game().getProgress().getCurrentLevel());
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		choose("Select level");
		awaitTitle("Select level");
		// Starting level 5 leaves 12 as the highest reached.
		assertEquals("Level 12", items().get(0));
	}

	@Test
	public void pauseStopsTheGameAndResumeReturnsToIt() throws Exception {
		play(1);
		step(RIGHT);
		key(LEFT_SOFT);
		// The overlay's colour at (88, 20) replaces the board's.
		awaitPixel("the pause overlay", 88, 20, PAUSED);
		press(RIGHT);
		awaitPixel("the board again", 88, 20, BOARD);
		release(RIGHT);
		// The key that resumes the game is used up by resuming, so Santa stays at {2, 1}.
		assertArrayEquals("the resuming key does not move Santa", new int[] {2, 1}, cell());
		key(LEFT_SOFT);
		await("paused", () -> controller().isPaused());
		key(RIGHT_SOFT);
		awaitScreen(OptionsListScreen.class);
		choose("Resume");
		awaitScreen(KeyRouterCanvas.class);
		// Resume returns to the game canvas still paused; the next key (UP) resumes it.
		assertTrue(controller().isPaused());
		key(UP);
		await("resumed", () -> !controller().isPaused());
		step(RIGHT);
		assertArrayEquals(new int[] {3, 1}, cell());
		// Showing any other screen, as an incoming call would, pauses the game; startApp brings
		// the canvas back, still paused.
		display().setCurrent(new Form("Call"));
		await("paused on leaving the game screen", () -> controller().isPaused());
		MIDletBridge.getMIDletAccess().startApp();
		awaitScreen(KeyRouterCanvas.class);
		key(UP);
		await("resumed", () -> !controller().isPaused());
		MIDletBridge.getMIDletAccess().pauseApp();
		// pauseApp pauses at once, which is why this is asserted without waiting; after startApp
		// the overlay is drawn.
		assertTrue(controller().isPaused());
		MIDletBridge.getMIDletAccess().startApp();
		awaitScreen(KeyRouterCanvas.class);
		awaitPixel("the pause overlay", 88, 20, PAUSED);
		key(UP);
		await("resumed", () -> !controller().isPaused());
	}

	@Test
	public void soundSettingIsSavedAndHoldsAfterARestart() throws Exception {
		toMenu();
		choose("Settings");
		awaitTitle("Settings");
		assertEquals(asList("Sound"), items());
		ChoiceGroup sound = item(ChoiceGroup.class);
		assertTrue(sound.isSelected(0));
		sound.setSelectedIndex(0, false);
		command("OK");
		awaitScreen(OptionsListScreen.class);
		// After sound is unchecked and OK is fired, record 1 of "settings" holds the single byte
		// 5.
		assertArrayEquals(new byte[] {5}, record("settings", 1));
		command("Exit");
		restart();
		openMenu();
		choose("Settings");
		awaitTitle("Settings");
		// After a restart the checkbox is read back from the store, so it stays unchecked.
		assertFalse(item(ChoiceGroup.class).isSelected(0));
	}

	@Test
	public void helpAndAboutAreTextPagesWithMenuBack() {
		toMenu();
		choose("Help");
		awaitTitle("Help");
		assertTrue(items().get(0).contains("gifts"));
		command("Menu");
		awaitScreen(OptionsListScreen.class);
		choose("About");
		awaitTitle("About");
		assertTrue(items().get(0).contains("Arctic X-mas"));
		command("Menu");
		awaitScreen(OptionsListScreen.class);
		assertEquals(MENU, items());
	}

	@Test
	public void exitInTheMenuOrTheRightSoftKeyOnTheSplashEndsTheMidlet() {
		toMenu();
		command("Exit");
		await("the MIDlet ended", JobsTest::quit);
		restart();
		awaitScreen(PreloaderCanvas.class);
		// SELECT skips the preloader, and the right soft key on the loaded splash exits instead of
		// opening the menu.
		key(SELECT);
		awaitSplashLoaded();
		key(RIGHT_SOFT);
		await("the MIDlet ended", JobsTest::quit);
	}
}

package app.game2;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import app.game.Level;
import app.game.Player;
import app.ui.SplashCanvas;

/** Drives ng.SantaInArctic in MicroEmulator's Headless runner as the phone does: keys, commands, screens. */
final class Phone {
	/**
	 * The same codes as KEY_SOFTKEY1, 2 and 3 of FullCanvas.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5;
	/**
	 * Keypad keys report their digit characters as key codes.
	 */
	static final int UP = '2', LEFT = '4', RIGHT = '6', DOWN = '8';

	private Phone() {}

	/** A new phone (empty record stores) starts the MIDlet. */
	static void start() {
		// The in-memory record store gives each start() empty stores. restart() keeps them because
		// it reuses the same emulator.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "ng.SantaInArctic"});
		await("the MIDlet started", () -> MIDletBridge.getCurrentMIDlet() instanceof ng.SantaInArctic);
	}

	/** The host starts the MIDlet again on the same phone, record stores kept. */
	static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		await("the MIDlet started again", () -> MIDletBridge.getCurrentMIDlet() instanceof ng.SantaInArctic);
	}

	/** Starts the MIDlet, skips the preloader and opens the main menu from the splash screen. */
	static void toMenu() {
		start();
		openMenu();
	}

	/** From the preloader: a key skips it, then the select key opens the menu once the splash has loaded. */
	static void openMenu() {
		awaitScreen(app.ui.PreloaderCanvas.class);
		// The second select is sent only after the theme has loaded.
		key(SELECT);
		awaitSplashLoaded();
		key(SELECT);
		awaitScreen(app.ui.OptionsListScreen.class);
	}

	static void awaitSplashLoaded() {
		await("the theme pictures loaded", () -> current() instanceof SplashCanvas
				&& ((app.thread.ProgressWorker) field(current(), "worker")).isFinished());
	}

	/** Opens the menu (from the game by the right soft key) and starts a level as Select level does. */
	static void play(int level) {
		if (current() instanceof app.ui.KeyRouterCanvas) {
			key(RIGHT_SOFT);
			awaitScreen(app.ui.OptionsListScreen.class);
		} else {
			toMenu();
		}
		// This jumps straight to the level from the menu, without going through the Select level
		// list.
		controller().restartAtLevel(level);
		awaitPlay();
	}

	static void awaitPlay() {
		await("play", () -> GameCanvas.getScreen(game()) instanceof DelayScreen);
	}

	static DisplayAccess display() {
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		return access == null ? null : access.getDisplayAccess();
	}

	static Displayable current() {
		DisplayAccess display = display();
		return display == null ? null : display.getCurrent();
	}

	static void await(String what, BooleanSupplier condition) {
		// Polls every 5 ms for up to 30 s. On timeout the failure names the screen shown, to help
		// tell which step hung.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; screen: " + current());
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the phone has handled the events queued so far and those they queue. */
	private static void awaitEvents() {
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		AtomicBoolean done = new AtomicBoolean();
		// One callSerially runs after the events queued so far. The nested one also waits for the
		// events that those queue.
		display.callSerially(() -> display.callSerially(() -> done.set(true)));
		await("the phone's events", done::get);
	}

	/** Waits for a screen, then for the events its showing queued (the screen before hears it is hidden). */
	static void awaitScreen(Class<?> type) {
		await(type.getName(), () -> type.isInstance(current()));
		awaitEvents();
	}

	static void awaitTitle(String title) {
		await("the screen " + title, () -> current() != null && title.equals(current().getTitle()));
		awaitEvents();
	}

	/** Shows the score form for a score, as the game does when it ends. */
	static void scoreForm(int score) {
		Displayable before = current();
		controller().showScore(score);
		// Comparing with the screen before keeps an earlier "Game over" form from passing at once.
		await("the score form", () -> current() != before && "Game over".equals(current().getTitle()));
	}

	/** Waits until the game has drawn the given number of frames more. */
	static void awaitFrames(int frames) {
		int end = GameCanvas.getFrameCount(game()) + frames;
		await(frames + " frames", () -> GameCanvas.getFrameCount(game()) >= end);
	}

	/** The colour the phone's screen shows at a point. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so the value can be compared with 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}

	static void awaitPixel(String what, int x, int y, int rgb) {
		await(what, () -> pixel(x, y) == rgb);
	}

	static void press(int code) {
		display().keyPressed(code);
	}

	static void release(int code) {
		display().keyReleased(code);
	}

	static void key(int code) {
		press(code);
		release(code);
	}

	/** Holds a direction key until Santa has left his cell, then lets it go and waits for the next cell. */
	static void step(int code) {
		int x = santa().getX(), y = santa().getY();
		// A cell is 12 pixels wide and tall, so one step moves Santa by 12 in one direction.
		int dx = code == LEFT ? -12 : code == RIGHT ? 12 : 0, dy = code == UP ? -12 : code == DOWN ? 12 : 0;
		press(code);
		// Releasing only once Santa has moved makes the press count, without holding it so long
		// that he walks on.
		await("Santa moving", () -> santa().getX() != x || santa().getY() != y);
		release(code);
		await("Santa in the next cell", () -> santa().getX() == x + dx && santa().getY() == y + dy
				&& level().getTile(cell()[0], cell()[1]) == 127);
	}

	/** Fires the command with this label, as offered by the current screen. */
	static void command(String label) {
		Displayable screen = current();
		// getCommands is looked up on Displayable itself, because getDeclaredMethod does not
		// search superclasses.
		for (Object c : (Vector<?>) call(screen, Displayable.class, "getCommands")) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, screen);
				return;
			}
		}
		fail("no command " + label + " on " + screen.getTitle() + ": " + commands());
	}

	static java.util.List<String> commands() {
		java.util.List<String> labels = new ArrayList<>();
		for (Object c : (Vector<?>) call(current(), Displayable.class, "getCommands")) {
			labels.add(((Command) c).getLabel());
		}
		return labels;
	}

	/** Picks an item of the current list, as the select key does. */
	static void choose(String item) {
		List list = (List) current();
		int i = items().indexOf(item);
		if (i < 0) {
			fail("no item " + item + " in " + items());
		}
		// Selecting first, then sending SELECT_COMMAND, is what the select key does on a List.
		list.setSelectedIndex(i, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}

	/** The texts of the current list's items, or of the current form's items. */
	static java.util.List<String> items() {
		java.util.List<String> texts = new ArrayList<>();
		Displayable screen = current();
		if (screen instanceof List) {
			for (int i = 0; i < ((List) screen).size(); i++) {
				texts.add(((List) screen).getString(i));
			}
		} else {
			Form form = (Form) screen;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				if (item instanceof StringItem) {
					texts.add(((StringItem) item).getText());
				} else if (item instanceof TextField) {
					// Shown as "label: text", for example "Name: " when the field is empty.
					texts.add(item.getLabel() + ": " + ((TextField) item).getString());
				} else if (item instanceof ChoiceGroup) {
					for (int j = 0; j < ((ChoiceGroup) item).size(); j++) {
						texts.add(((ChoiceGroup) item).getString(j));
					}
				}
			}
		}
		return texts;
	}

	static <T extends Item> T item(Class<T> type) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (type.isInstance(form.get(i))) {
				return type.cast(form.get(i));
			}
		}
		// Null when the form has no item of the type. Callers then fail with a
		// NullPointerException.
		return null;
	}

	static GameMidlet controller() {
		return (GameMidlet) field(MIDletBridge.getCurrentMIDlet(), "controller");
	}

	static GameCanvas game() {
		return controller().getGame();
	}

	static GameBoard board() {
		return GameCanvas.getBoard(game());
	}

	static Level level() {
		return board().getGrid();
	}

	static Player santa() {
		return board().getPlayer();
	}

	/** Santa's cell: {column, row}. */
	static int[] cell() {
		// The pixel position divided by the 12-pixel cell size. For example, x 36 is column 3.
		return new int[] {santa().getX() / 12, santa().getY() / 12};
	}

	/** A HUD figure the board keeps to itself: "livesLeft" (spare lives) or "collectedCount" (gifts collected). */
	static int hud(String name) {
		return (Integer) field(board(), name);
	}

	/** The number of records in a record store of the phone. */
	static int records(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			return rs.getNumRecords();
		} finally {
			rs.closeRecordStore();
		}
	}

	static byte[] record(String store, int id) throws Exception {
		// Creating the store if missing means a store never written gives an invalid record id
		// error rather than a not-found error. Record ids start at 1.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		try {
			return rs.getRecord(id);
		} finally {
			rs.closeRecordStore();
		}
	}

	static Object field(Object owner, String name) {
		// getDeclaredField sees only one class's own fields, so the loop walks up to the
		// superclasses. It throws IllegalArgumentException when no class declares the field.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static Object call(Object owner, Class<?> type, String name) {
		try {
			Method m = type.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}

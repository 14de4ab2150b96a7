/*
 * Controller for the game. Its constructor loads localized strings through TextBundle, builds the
 * four shared commands from string-table entries, and loads settings and sounds. On the first
 * call, start creates the game canvas behind a key-routing canvas and shows a preloader; later
 * calls re-enter the current state. The remaining methods switch state among the game, menu,
 * score, splash and high-score screens, and commandAction maps commands to the menu, quitting or
 * continuing from the saved level.
 */
package app.game2;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.sound.SoundBank;
import app.store.ImageCache;
import app.store.Settings;
import app.ui.HighScoreForm;
import app.ui.KeyRouterCanvas;
import app.ui.OptionsForm;
import app.ui.OptionsListScreen;
import app.ui.PreloaderCanvas;
import app.ui.SplashCanvas;
import game.framework.Controller;

public class GameMidlet extends Controller implements CommandListener {
	private final TextBundle textBundle;
	private GameCanvas gameCanvas;
	public final SoundBank sounds;
	public String[] themeNames = new String[] {"numbers", "tiles", "separators"};
	/**
	 * Static so other screens compare against the same instances; each construction replaces all
	 * four.
	 */
	public static Command menuCommand;
	public static Command exitCommand;
	public static Command selectCommand;
	public static Command continueCommand;

	public GameMidlet(game.framework.GameMidlet gameMidlet) {
		super(gameMidlet);
		textBundle = new TextBundle(gameMidlet);
		menuCommand = new Command(textBundle.getString(10), Command.BACK, 2);
		exitCommand = new Command(textBundle.getString(11), Command.EXIT, 2);
		selectCommand = new Command(textBundle.getString(13), Command.OK, 1);
		continueCommand = new Command(textBundle.getString(18), Command.OK, 1);
		Settings.loadSettings();
		sounds = new SoundBank();
	}

	public final SoundBank getSounds() {
		return sounds;
	}

	public final void start() {
		if (getState() == null) {
			KeyRouterCanvas routerCanvas = new KeyRouterCanvas();
			// The Speed-factor property sets the per-tick delay; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException here.
			gameCanvas = new GameCanvas(Integer.parseInt(this.getMidlet().getPropertyOr("Speed-factor", "50")), routerCanvas, this);
			routerCanvas.handle(gameCanvas);
			setState(new PreloaderCanvas());
		}
		else {
			getState().enter(this);
			// A null game-thread reference means the game was stopped, and resume is then called.
			if (gameCanvas.isStopped()) {
				resume();
			}
		}
	}

	public final ImageCache getView() {
		return textBundle;
	}

	public final GameCanvas getGame() {
		return gameCanvas;
	}

	public final void playLevel(int level) {
		gameCanvas.setLevel(level);
		setState(gameCanvas);
	}

	public final void restartAtLevel(int level) {
		// The current game's board is cleared before playLevel sets the level and hands the canvas
		// back as the state.
		resume();
		gameCanvas.stopGame();
		playLevel(level);
	}

	public final void showScore(int score) {
		setState(new OptionsForm(score, textBundle.getString(22)));
	}

	public final void showMenu() {
		setState(new OptionsListScreen("Arctic X-mas", textBundle.getString(23)));
	}

	public final void showSplash() {
		setState(new SplashCanvas());
	}

	public final void showHighScores() {
		HighScoreForm highScoreForm = new HighScoreForm(textBundle.getString(21));
		highScoreForm.setCommandListener(this);
		setState(highScoreForm);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == menuCommand) {
			showMenu();
			return;
		}
		if (command == exitCommand) {
			quit();
			return;
		}
		if (command == continueCommand) {
			// Continue starts at savedLevel, the larger of the stored record and any level set in
			// this session.
			restartAtLevel(gameCanvas.getProgress().getSavedLevel());
		}
	}

	public final void clearState() {
		super.clearState();
		// Clearing state also stops the game, so its thread reference is dropped.
		gameCanvas.stop();
	}
}

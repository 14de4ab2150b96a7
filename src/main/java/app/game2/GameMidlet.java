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
	public final SoundBank settings;
	public String[] themeNames = new String[] {"numbers", "tiles", "separators"};
	public static Command aboutCommand;
	public static Command backCommand;
	public static Command settingsCommand;
	public static Command continueCommand;

	public GameMidlet(game.framework.GameMidlet gameMidlet) {
		super(gameMidlet);
		textBundle = new TextBundle(gameMidlet);
		aboutCommand = new Command(textBundle.getString(10), 2, 2);
		backCommand = new Command(textBundle.getString(11), 7, 2);
		settingsCommand = new Command(textBundle.getString(13), 4, 1);
		continueCommand = new Command(textBundle.getString(18), 4, 1);
		Settings.loadSettings();
		settings = new SoundBank();
	}

	public final SoundBank getSettings() {
		return settings;
	}

	public final void start() {
		if (getState() == null) {
			KeyRouterCanvas routerCanvas = new KeyRouterCanvas();
			gameCanvas = new GameCanvas(Integer.parseInt(this.getMidlet().getPropertyOr("Speed-factor", "50")), routerCanvas, this);
			routerCanvas.handle(gameCanvas);
			setState(new PreloaderCanvas());
		}
		else {
			getState().enter(this);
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

	public final void applySpeed(int n) {
		gameCanvas.setSpeed(n);
		setState(gameCanvas);
	}

	public final void restartWithSpeed(int n) {
		resume();
		gameCanvas.stopGame();
		applySpeed(n);
	}

	public final void showLevelSelect(int n) {
		setState(new OptionsForm(n, textBundle.getString(22)));
	}

	public final void showAbout() {
		setState(new OptionsListScreen("Arctic X-mas", textBundle.getString(23)));
	}

	public final void showSettings() {
		setState(new SplashCanvas());
	}

	public final void showHelp() {
		HighScoreForm highScoreForm = new HighScoreForm(textBundle.getString(21));
		((Displayable)highScoreForm).setCommandListener(this);
		setState(highScoreForm);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == aboutCommand) {
			showAbout();
			return;
		}
		if (command == backCommand) {
			quit();
			return;
		}
		if (command == continueCommand) {
			restartWithSpeed(gameCanvas.getProgress().getSavedLevel());
		}
	}

	public final void clearState() {
		super.clearState();
		gameCanvas.stop();
	}
}

/*
 * Main menu list that acts on the text of the selected row, comparing it with TextBundle strings.
 * A row can play, resume, restart, open a level picker, open the settings form, show an info page
 * or show high scores. The settings form holds vibration and sound choices, each present only when
 * the device supports it, and its OK command writes them to Settings and saves. enter must run
 * before any command arrives, because it sets controller and texts. exit drops the form, the
 * choice group and the shared icon.
 */
package app.ui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import app.game2.GameMidlet;
import app.game2.TextBundle;
import app.store.Settings;
import game.framework.Controller;
import game.framework.State;

public class OptionsListScreen extends List implements CommandListener, State {

	private GameMidlet controller;
	private TextBundle texts;
	private Form infoForm;
	private ChoiceGroup choices;
	private List pageList;
	/**
	 * Static and shared by all instances. It is cut once from the icon strip in enter and reused
	 * for every row of the level list.
	 */
	private static Image icon;
	/**
	 * Highest level in the level list, used to turn a list index back into a level number.
	 */
	private int pageCount;
	private Command okCommand;

	public OptionsListScreen(String title, String frameTitle) {
		super(title, Choice.IMPLICIT);
		setCommandListener(this);
		infoForm = new Form(frameTitle);
		choices = new ChoiceGroup("", Choice.MULTIPLE);
		infoForm.append(choices);
		infoForm.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == controller.exitCommand) {
			controller.quit();
		} else if (c == List.SELECT_COMMAND ||
			c == controller.selectCommand) {
			// Rows are matched by their text, so the compared TextBundle strings must all differ
			// for each row to reach its own branch.
			if (d == this) {
				String cmd = getString(getSelectedIndex());
				if (cmd.equals(texts.getString(1))) {
					controller.playLevel(controller.getGame().getProgress().getCurrentLevel());
				} else if (cmd.equals(texts.getString(0))) {
					controller.restartAtLevel(controller.getGame().getProgress().getSavedLevel());
				} else if (cmd.equals(texts.getString(2))) {
					controller.playLevel(1);
				} else if (cmd.equals(texts.getString(3))) {
					showPageList();
				} else if (cmd.equals(texts.getString(4))) {
					Display.getDisplay(controller.getMidlet()).setCurrent(infoForm);
				} else if (cmd.equals(texts.getString(5))) {
					showInfo(texts.getString(24), texts.getString(20));
				} else if (cmd.equals(texts.getString(6))) {
					controller.showHighScores();
				} else if (cmd.equals(texts.getString(7))) {
					showInfo(texts.getString(25), texts.getString(19));
				}
			} else if (d == pageList) {
				// Rows run from the highest level down, so index 0 means pageCount. For example,
				// with pageCount 7, index 2 restarts at level 5.
				controller.restartAtLevel(pageCount - pageList.getSelectedIndex());
			}

		} else if (c == controller.menuCommand) {
			controller.showMenu();
		} else if (c == okCommand) {
			if (controller.getSounds().hasVibration()) {
				// The vibration choice, when present, is index 0 and the sound choice is always
				// last, matching the order enter appends them.
				Settings.vibrateOn = choices.isSelected(0);
			}
			if (controller.getSounds().hasSound()) {
				Settings.soundOn = choices.isSelected(choices.size() - 1);
			}
			Settings.saveSettings();
			controller.showMenu();
		}
	}

	public final void exit() {
		choices = null;
		infoForm = null;
		icon = null;
		System.gc();
	}

	public final void enter(Controller c) {
		controller = (GameMidlet) c;
		texts = (TextBundle) controller.getView();
		okCommand = new Command(texts.getString(12), Command.BACK, 1);
		addCommand(controller.exitCommand);
		addCommand(controller.selectCommand);
		infoForm.addCommand(okCommand);
		Image images = null;
		try {
			images = controller.getView().takeImage("icons", false);
			// Each icon is column n of a strip of 12x14 cells. If loading the strip throws, none
			// of these rows or choices are added.
			append(texts.getString(2), cropIcon(images, 0, 0, 12, 14));
			append(texts.getString(3), cropIcon(images, 1, 0, 12, 14));
			append(texts.getString(4), cropIcon(images, 2, 0, 12, 14));
			append(texts.getString(5), cropIcon(images, 3, 0, 12, 14));
			append(texts.getString(6), cropIcon(images, 4, 0, 12, 14));
			append(texts.getString(7), cropIcon(images, 5, 0, 12, 14));
			if (icon == null) {
				icon = cropIcon(images, 1, 0, 12, 14);
			}
			Settings.loadSettings();
			if (controller.getSounds().hasVibration()) {
				choices.append(texts.getString(8), cropIcon(images, 6, 0, 12, 14));
				choices.setSelectedIndex(0, Settings.vibrateOn);
			}
			if (controller.getSounds().hasSound()) {
				choices.append(texts.getString(9), cropIcon(images, 7, 0, 12, 14));
				choices.setSelectedIndex(choices.size() - 1, Settings.soundOn);
			}
		} catch (Exception e) {
		}
		
		// This runs even when loading failed; cropIcon then gets a null strip and returns blank
		// icons. Row 0 becomes the resume label while paused and the play label otherwise, and a
		// saved level adds a continue row above it.
		if (controller.isPaused()) {
			set(0, texts.getString(1), cropIcon(images, 0, 0, 12, 14));
		} else {
			set(0, texts.getString(2), cropIcon(images, 0, 0, 12, 14));
		}
		if (controller.getGame().getProgress().getSavedLevel() > 0) {
			insert(0, texts.getString(0), cropIcon(images, 0, 0, 12, 14));
		}
		Display.getDisplay(controller.getMidlet()).setCurrent(this);
	}

	/**
	 * Cuts one w-by-h cell out of a sprite strip. It draws the whole source shifted left and up so
	 * the cell lands at the origin, then returns an immutable copy. For example, col 3 with w 12
	 * draws at x -36. A null source gives a blank image.
	 */
	private final static Image cropIcon(Image src, int col, int row, int w,
			int h) {
		Image buffer = Image.createImage(w, h);
		if (src != null) {
			buffer.getGraphics().drawImage(src, -col * w, -row * h,
					Graphics.LEFT | Graphics.TOP);
		}
		return Image.createImage(buffer);
	}

	
	private final void showInfo(String caption, String textAbout) {
		// A new local form each time, separate from the settings form held in the field of the
		// same name. It offers only the menu command.
		Form infoForm = new Form(caption);
		infoForm.append(textAbout);
		infoForm.addCommand(controller.menuCommand);
		infoForm.setCommandListener(this);
		Display.getDisplay(controller.getMidlet()).setCurrent(infoForm);
	}

	/**
	 * Lists at most the ten highest levels, counting down from the saved level, and offers only
	 * level 1 when there is no saved level. For example, saved level 14 gives bankCount 4 and rows
	 * 14 down to 5.
	 */
	private final void showPageList() {
		int bankCount = 0;
		pageCount = controller.getGame().getProgress().getSavedLevel();
		if (pageCount == 0) {
			pageCount = 1;
		}
		int i, barCount;
		String[] items = null;
		Image[] images = null;
		if (pageCount > 10) {
			barCount = 10;
			items = new String[barCount];
			images = new Image[barCount];
			bankCount = pageCount - barCount;
		} else {
			barCount = pageCount;
			items = new String[barCount];
			images = new Image[barCount];
		}

		for (i = pageCount; i > bankCount; i--) {
			images[pageCount - i] = icon;
			items[pageCount - i] = texts.getString(28) + " " + i;
		}
		pageList = new List(texts.getString(26), Choice.IMPLICIT, items,
				images);
		pageList.addCommand(controller.menuCommand);
		pageList.addCommand(controller.selectCommand);
		pageList.setCommandListener(this);
		Display.getDisplay(controller.getMidlet()).setCurrent(pageList);
	}

}

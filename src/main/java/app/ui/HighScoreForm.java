/*
 * Builds a form listing every entry of the "high_sc" record cache as its own line, then shows it
 * with the menu command and, when a saved level exists, the continue command.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import app.game2.GameMidlet;
import app.store2.RecordCache;
import game.framework.Controller;
import game.framework.State;

public class HighScoreForm extends Form implements State {

	public HighScoreForm(String title) {
		super(title);
		RecordCache recordCache = new RecordCache("high_sc");
		// A failure while opening or reading keeps any items already appended, and the store is
		// closed in every case.
		try {
			recordCache.openStore();
			String[] names = recordCache.getEntries();
			for (int i = 0; i < names.length; i++) {
				append(new StringItem(null,names[i] + "\n"));
			}
		} catch (Exception e) {
		} finally {
			try {
				recordCache.closeStore();
			} catch (Exception e) {
			}
		}
	}

	public final void exit() {

	}

	public final void enter(Controller c) {
		GameMidlet controller = (GameMidlet) c;
		addCommand(controller.menuCommand);
		if (controller.getGame().getProgress().getSavedLevel() > 0) {
			addCommand(controller.continueCommand);
		}
		Display.getDisplay(controller.getMidlet()).setCurrent(this);
	}

}

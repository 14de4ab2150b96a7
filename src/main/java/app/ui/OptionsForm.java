/*
 * Shows the score of a finished game. When the score fits in the five-slot "high_sc" cache, it
 * also shows a name field filled from the "settings" store and a save command. Saving writes the
 * score and name to the cache, stores the name as record 2 of "settings" if it changed, and then
 * opens the high-score screen. The menu and continue commands go to the menu or restart at the
 * saved level. enter must run before commandAction, because commandAction reads controller.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import app.game2.GameMidlet;
import app.game2.TextBundle;
import app.store2.RecordCache;
import game.framework.Controller;
import game.framework.State;

public class OptionsForm extends Form implements CommandListener, State {

	private GameMidlet controller;
	private int score;
	private String savedName;
	private final RecordCache recordCache;

	private TextField nameField;
	/**
	 * Number of entries the high-score cache keeps. The same value is passed to hasRoom and save,
	 * so the check and the write agree.
	 */
	private int capacity = 5;

	/**
	 * Static, so it is shared by all instances. It stays null until a qualifying score is shown,
	 * and commandAction matches it by identity.
	 */
	public static Command saveCommand;

	public OptionsForm(int score, String title) {
		super(title);
		this.score = score;
		recordCache = new RecordCache("high_sc");
		setCommandListener(this);
	}

	private final void loadName(TextBundle resource) {
		nameField = new TextField(resource.getString(31), null, 10, TextField.ANY);
		RecordStore settings = null;
		DataInputStream dis = null;
		try {
			settings = RecordStore.openRecordStore("settings", true);
			// The name is read only when the store holds exactly two records, from record 2. Any
			// other count gives an empty name.
			if (settings.getNumRecords() == 2) {
				dis = new DataInputStream(new ByteArrayInputStream(settings
						.getRecord(2)));
				savedName = dis.readUTF();
			} else {
				savedName = "";
			}
			nameField.setString(savedName);
		} catch (Exception e) {
		} finally {
			// settings or dis may still be null if opening failed; the resulting exception is
			// caught here and ignored.
			try {
				settings.closeRecordStore();
			} catch (Exception ee) {
			}
			try {
				dis.close();
			} catch (Exception ee) {
			}
		}
	}

	public final void exit() {

	}

	public final void enter(Controller c) {
		controller = (GameMidlet) c;
		addCommand(controller.continueCommand);
		try {
			append(((TextBundle)controller.getView()).getString(29).concat(" ").concat(
					String.valueOf(score)));
		
			// A score of zero or less never opens the cache, so no name field and no save command
			// are added.
			if (score > 0) {
				recordCache.openStore();
				if (recordCache.hasRoom(score, capacity)) {
					append(((TextBundle)controller.getView()).getString(30));
					loadName(((TextBundle)controller.getView()));
					append(nameField);
					saveCommand = new Command(((TextBundle)controller.getView()).getString(14),
							Command.OK, 1);
					addCommand(saveCommand);
				}
				recordCache.closeStore();
			}
		} catch (Exception e) {
		}
		addCommand(controller.menuCommand);
		Display.getDisplay(controller.getMidlet()).setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			try {
				recordCache.openStore();
				recordCache.save(score, nameField.getString(), capacity);
			} catch (Exception e) {
			} finally {
				try {
					recordCache.closeStore();
				} catch (Exception e) {
				}
			}
			// savedName is null when loadName never ran, so the settings store is written only
			// after a qualifying score. An unchanged name is not written again.
			if (savedName != null && !savedName.equals(nameField.getString())) {
				RecordStore settings = null;
				DataOutputStream dos = null;
				try {
					settings = RecordStore.openRecordStore("settings", true);
					int len = settings.getNumRecords();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					dos = new DataOutputStream(baos);
					dos.writeUTF(nameField.getString());
					byte[] buffer = baos.toByteArray();
					// With one record the name is added as record 2, and with two it replaces
					// record 2. With an empty store a one-byte record is added first, so the name
					// becomes record 2.
					if (len == 1) {
						settings.addRecord(buffer, 0, buffer.length);
					} else if (len == 2) {
						settings.setRecord(2, buffer, 0, buffer.length);
					} else {
						byte[] b = new byte[]{7};
						settings.addRecord(b, 0, b.length);
						settings.addRecord(buffer, 0, buffer.length);
					}
				} catch (Exception e) {
				} finally {
					try {
						settings.closeRecordStore();
					} catch (Exception ee) {
					}
					try {
						dos.close();
					} catch (Exception ee) {
					}
				}
			}
			controller.showHighScores();
		} else if (c == controller.menuCommand) {
			controller.showMenu();
		} else if (c == controller.continueCommand) {
			// Continue restarts at the level read from the game's progress.
			controller.restartAtLevel(controller.getGame().getProgress().getSavedLevel());
		}
	}
	

}

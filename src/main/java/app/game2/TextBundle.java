/*
 * Loads the localized string table into a static array shared by every instance and builds
 * "/name.png" image paths for loadImage. The table resource is named by the language part of
 * microedition.locale, falling back to /en when the property is missing or no such resource
 * exists. The table is an int count followed by that many UTF strings.
 */
package app.game2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.store.ImageCache;

public class TextBundle extends ImageCache {
	private static String[] strings;

	public TextBundle(MIDlet midlet) {
		InputStream inputStream = null;
		String resourcePath;
		String locale = System.getProperty("microedition.locale");
		// the language part of the locale selects the string table
		if (locale != null) {
			int locIdx = locale.indexOf("-");
			if (locIdx != -1) {
				// A locale of "en-US" becomes "en" and, once lowercased, is read from "/en".
				locale = locale.substring(0, locIdx);
			}
			resourcePath = new StringBuffer().append("/").append(locale.toLowerCase()).toString();
		}
		else {
			resourcePath = "/en";
		}
		try {
			try {
				inputStream = this.getClass().getResourceAsStream(resourcePath);
				if (inputStream == null) {
					inputStream = this.getClass().getResourceAsStream("/en");
				}
				DataInputStream dataInputStream = new DataInputStream(inputStream);
				// If reading fails, entries not yet read stay null, and getString returns null for
				// them.
				TextBundle.strings = new String[dataInputStream.readInt()];
				for (int i = 0; i < TextBundle.strings.length; i++) {
					TextBundle.strings[i] = dataInputStream.readUTF();
				}
			}
			catch (Exception ex) {}
		}
		finally {
			try {
				inputStream.close();
				inputStream = null;
			}
			catch (Exception closeEx) {
			}
		}
	}

	public final String getString(int n) {
		try {
			return TextBundle.strings[n];
		}
		catch (Exception ex) {
			return null;
		}
	}

	protected final Image loadImage(String name) {
		try {
			return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
		}
		catch (IOException ex) {
			// A missing PNG resource yields null.
			return null;
		}
	}
}

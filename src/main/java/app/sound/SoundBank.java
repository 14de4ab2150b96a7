/*
 * Holds six preset tone sounds, built from hex strings when the class loads, and plays them on
 * request only while Settings.soundOn is set. Every public play method hands its sound and a loop
 * count of 1 to one shared helper, which discards any playback failure.
 */
package app.sound;

import app.store.Settings;

import com.nokia.mid.sound.Sound;

/**
 * Small Abstraction for manageable Access to Sound
 */
public class SoundBank {
	/**
	 * Decoded during static initialization, so a malformed hex string here would fail the class
	 * load rather than a later play call.
	 */
	private static final Sound menuSound = new Sound(
			SoundBank
					.toBytes("034a443a78014801a401b8019c01a401b8019c008001d001bc01b80194008000c404000f28a611624e30c30000"),
			1);
	private static final Sound jumpSound = new Sound(
			SoundBank
					.toBytes("034a443a78014801a401b8019c01a401b8019c008001d001bc01b80194008000c404001328961861c61c61c628aa0000"),
			1);
	private static final Sound crashSound = new Sound(
			SoundBank
					.toBytes("034a443a78014801a401b8019c01a401b8019c008001d001bc01b80194008000c404000f28961889c89989360000"),
			1);
	private static final Sound scoreSound = new Sound(
			SoundBank
					.toBytes("034a443a78014801a401b8019c01a401b8019c008001d001bc01b80194008000c404001528961a8a88c4a31272259800"),
			1);
	private static final Sound landSound = new Sound(
			SoundBank
					.toBytes("034a443a78014801a401b8019c01a401b8019c008001d001bc01b80194008000c404001328961c8166289c126d8000"),
			1);
	private static final Sound winSound = new Sound(
			SoundBank
					.toBytes("034a443a78014801a401b8019c01a401b8019c008001d001bc01b80194008000c40400492886104289b10418a26c4106289b10412a26c4106289b10418a26c4104a89a0b2126d2a22c264000"),
			1);

	public final boolean hasSound() {
		return true;
	}

	public final boolean hasVibration() {
		return false;
	}

	public final void reset() {
		return;

	}

	public final void playMenu() {
		this.playSound(menuSound, 1);
	}

	public final void playJump() {
		this.playSound(jumpSound, 1);
	}

	public final void playCrash() {
		this.playSound(crashSound, 1);
	}

	public final void playScore() {
		this.playSound(scoreSound, 1);
	}

	public final void playLand() {
		this.playSound(landSound, 1);
	}

	public final void playWin() {
		this.playSound(winSound, 1);
	}

	/**
	 * Settings.soundOn is read on every call, so turning sound off takes effect on the next play;
	 * any exception from the device is discarded so a sound never interrupts the caller.
	 */
	private void playSound(Sound sound, int loops) {
		if (this.hasSound() && Settings.soundOn) {
			try {
				sound.play(loops);
			} catch (Exception ignore) {
			}
		}
	}

	/* Decodes a hex string into bytes */
	public static final byte[] toBytes(String hex) {
		// Upper-casing lets lowercase letters share the letter branch, and any character that is
		// not a digit is treated as a letter. The length must be even, or charAt(i + 1) runs past
		// the end. Example: "3f" becomes "3F"; the low char gives 70 - 65 + 10 = 15 and the high
		// char adds 16 * 3 = 48, storing 63.
		String upper = hex.toUpperCase();
		byte[] bytes = new byte[upper.length() / 2];
		int i = 0;
		while (i < upper.length()) {
			int j;
			int k = upper.charAt(i + 1);
			if ((k >= 48) && (k <= 57)) {
				j = k - 48;
			} else {
				j = k - 65 + 10;
			}
			k = upper.charAt(i);
			if ((k >= 48) && (k <= 57)) {
				j += 16 * (k - 48);
			} else {
				j += 16 * (k - 65 + 10);
			}
			bytes[(i / 2)] = ((byte) j);
			i += 2;
		}
		return bytes;
	}

}

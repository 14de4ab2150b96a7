/*
 * Stand-in for the Nokia phone's com.nokia.mid.sound.Sound (Nokia UI API), which no registry
 * serves: it keeps the tune it is given; nothing sounds.
 */
package com.nokia.mid.sound;

public class Sound {
    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loops) {
    }
}

// Stand-in for the handset's Nokia UI API (com.nokia.mid.sound.Sound), which no registry serves.
// The tone player is a device: this keeps the tune and whether it plays, and makes no audio.
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;
    private int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /** Starts the tune; loop 0 repeats it until stop, any other count plays it that often. */
    public void play(int loop) {
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }
}

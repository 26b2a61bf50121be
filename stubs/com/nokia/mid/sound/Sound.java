// Stand-in for the Nokia UI API's Sound, the phone's tone player, a device: it keeps the
// player's state (playing 0, stopped 1, not yet played 3) and plays no audio.
package com.nokia.mid.sound;

public class Sound {

    private int state = 3;

    public Sound(byte[] data, int type) {
    }

    public static int getConcurrentSoundCount(int type) {
        return 1;
    }

    public void init(byte[] data, int type) {
        state = 3;
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}

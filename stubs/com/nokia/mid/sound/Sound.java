/*
 * Stand-in for the phone vendor's com.nokia.mid.sound.Sound, the phone's speaker, which no registry
 * serves: a plain stand-in with only what SoundClip calls. It keeps the tone data and plays nothing;
 * play() writes one line to standard output, so a run shows when a clip plays.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loop) {
        // The Nokia class plays the tone data on the speaker, repeated loop times; this stub makes
        // no sound.
        System.out.println("Sound.play(" + loop + "): " + data.length + " bytes of tone data");
    }
}

import com.nokia.mid.sound.Sound;

import java.io.InputStream;

/**
 * SoundClip represents a single .OTT sound resource that may be played.
 */
public class SoundClip {
    
    public static boolean enabled;
    private Sound sound;
    
    /** 
     * Creates a new SoundClip
     * @param file resource name for this SoundClip
     */
    public SoundClip(String file) {
        sound = loadSound(file);
    }

    /**
     * plays this sound once.
     */
    public void play() {
        playSound(sound);
    }
    
    /**
     * loads a sound resource with the given name.
     * @param sound the name of the sound file, which is read from .OTT file. 
     * The sound name is expected to come without the .OTT extension.
     */
    private Sound loadSound(String sound) {
        // Only the first 33 bytes of the resource become tone data.
        byte[] data = new byte[33];
        try {
            // A missing resource leaves the stream null and the read throws; the catch then
            // returns null.
            InputStream in = sound.getClass().getResourceAsStream("/" + sound + ".ott");
            in.read(data);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new Sound(data, Sound.FORMAT_TONE);
    }
    
    /** plays a sound clip.
     * @param sound the sound to be played.
     */
    private void playSound(Sound sound) {
        // Plays nothing while the shared enabled flag is false, its default, or when loading
        // failed.
        if (enabled && sound != null) {
            sound.play( 1 );
        }
    }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet class for the game. Creates the gameScreen and runs the game.
 */
public class TheMIDlet extends MIDlet {
    
    /**
     * Set in the constructor so the static quit() can reach this MIDlet; quit() sets it back to
     * null, so a second call would throw.
     */
    public static TheMIDlet instance;
    public static Display display;
    public GameCanvas gameScreen;

    public TheMIDlet() {
        instance = this;
        instance.gameScreen = new GameCanvas();
        display = Display.getDisplay(this);
    }
    
    public void startApp() {
        display.setCurrent(instance.gameScreen);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp( boolean unconditional ) {
    }

   /**
    * Exits the application: stops the game, destroys the MIDlet state
    * and notifies the device that the MIDlet has been destroyed.
    */
	public static void quit() {
		// Clears the game's running flag before the MIDlet is destroyed and the device is
		// notified.
		GameCanvas.running = false;
		instance.destroyApp( true );
		instance.notifyDestroyed();
		instance = null;
	}
}

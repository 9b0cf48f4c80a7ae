/*
 * Draws a loading percentage in white small system text, centred horizontally and just above the
 * middle of a screen it first clears to black. start resets the value to 0 and raises running;
 * advance adds a step to the value; stop lowers running.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows the loading progress as a percentage on a black screen.
 */
public class ProgressBar {

    private int percent;
    public boolean running = false;

    public void paint( Graphics g ) {
        g.setColor( 0x000000 );
        g.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );

        // Clamping writes back into percent, so after 95 plus an advance of 10 the next paint
        // shows 100 and later advances start from 100.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setColor(0xffffff);
        g.setFont(font);
        // The x position is half the space left after the text width, so the label stays centred
        // whatever the number of digits.
        g.drawString(percent+"%", (GameCanvas.screenWidth - font.stringWidth( percent+"%" ))/2, GameCanvas.screenHeight/2 - 15, 0);    //打印进度
    }

    public void start() {
        System.out.println("begin");
        percent = 0;
        running = true;
    }

    public void advance( int p ) {
        System.out.println("step");
        percent += p;
    }

    public void stop( Displayable d ) {
        System.out.println("end");
        running = false;
    }

}

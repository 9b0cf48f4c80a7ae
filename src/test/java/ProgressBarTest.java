/*
 * Drives ProgressBar directly: start, advances that sum and clamp to 0..100, a paint that leaves
 * the percentage as the only non-black pixels, centred around the screen's middle row, and stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ProgressBarTest {

    @Test
    public void paintsTheClampedPercentageCentredOnBlack() throws Exception {
        // Starting the emulator makes the lcdui classes usable for images.
        new Game();
        Image screen = Image.createImage(176, 208);
        ProgressBar bar = new ProgressBar();
        bar.start();
        assertTrue(bar.running);
        // Advances add up: 40 plus 20 gives 60.
        bar.advance(40);
        bar.advance(20);
        bar.paint(screen.getGraphics());
        assertEquals(60, percent(bar));
        int[] rgb = new int[176 * 208];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        int left = 176, right = -1, top = 208;
        // all black but the text
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0) {
                left = Math.min(left, i % 176);
                right = Math.max(right, i % 176);
                top = Math.min(top, i / 176);
            }
        }
        // The text is 11 to 39 pixels wide, centred on x = 88 within 4 pixels, and its top lies
        // less than 15 rows above row 104, half of 208.
        assertTrue(right - left > 10 && right - left < 40);
        assertTrue(Math.abs(left + right - 176) <= 4);
        assertTrue(top >= 104 - 15 && top < 104);

        // 60 plus 100 clamps to 100, and 100 less 250 clamps to 0.
        bar.advance(100);
        bar.paint(screen.getGraphics());
        assertEquals(100, percent(bar));
        bar.advance(-250);
        bar.paint(screen.getGraphics());
        assertEquals(0, percent(bar));
        bar.stop(null);
        assertFalse(bar.running);
    }

    private int percent(ProgressBar bar) throws Exception {
        Field f = ProgressBar.class.getDeclaredField("percent");
        f.setAccessible(true);
        return f.getInt(bar);
    }
}

/*
 * Drives the menu with keys and checks its reflected fields: the selected entry and the picture
 * frame it shows, the open page in menuMode, the sound flag and the stars marking its choice, and
 * the wrapped and scrolled help and about text. One test starts a second emulator under
 * MicroEmulator's own class loader and captures standard output to see the sound clip play, while
 * another checks that quitting ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MenuTest {

    static final int UP = Game.UP, DOWN = Game.DOWN, LEFT = Game.LEFT, RIGHT = Game.RIGHT, FIRE = Game.FIRE;

    @Test
    public void entriesMoveWrapAndOpen() throws Exception {
        Game game = new Game();
        game.press(FIRE);
        // entries 0..4 show the menu picture's frames 0, 3, 2, 1, 4
        int[] frames = {0, 3, 2, 1, 4};
        // DOWN and RIGHT both step forward, so five steps from 0 wrap back to entry 0.
        int[] forward = {DOWN, RIGHT, DOWN, RIGHT, DOWN};
        for (int i = 1; i <= 5; i++) {
            game.press(forward[i - 1]);
            assertEquals(i % 5, game.num("menuIndex"));
            assertEquals(frames[i % 5], ((Sprite) game.get("menuSprite")).currentFrame);
        }
        // UP from 0 wraps to the last entry, 4; LEFT steps back to 3.
        game.press(UP);
        assertEquals(4, game.num("menuIndex"));
        game.press(LEFT);
        assertEquals(3, game.num("menuIndex"));
        // The left soft key opens the selected entry as FIRE would, here page 3, and FIRE closes
        // it.
        game.press(Game.SOFT_LEFT);
        assertEquals(3, game.num("menuMode"));
        game.press(FIRE);
        assertEquals(0, game.num("menuMode"));
    }

    @Test
    public void soundPageFlipsTheSoundAndKeysPlayTheClip() throws Exception {
        Game game = new Game();
        // FIRE reaches the menu, DOWN selects entry 1, and FIRE opens the sound page, mode 1.
        game.press(FIRE, DOWN, FIRE);
        assertEquals(1, game.num("menuMode"));
        boolean was = SoundClip.enabled;
        game.press(UP);
        assertEquals(!was, SoundClip.enabled);
        // The star marks the choice matching the flag: rows 89 and 109 hold the two choices' text.
        assertEquals(SoundClip.enabled, starMarks(game, 89));
        assertEquals(!SoundClip.enabled, starMarks(game, 109));
        game.press(DOWN);
        assertEquals(was, SoundClip.enabled);
        game.press(FIRE);
        assertEquals(0, game.num("menuMode"));

        // Under MicroEmulator's own class loader, as on a phone, the clip loads and plays.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // Without the system class loader option the game's classes load apart from the
            // test's, so the canvas is reached through MIDletBridge and reflection, not TheMIDlet.
            Headless.main(new String[] {"--rms", "memory", "TheMIDlet", "--propertiesjad", Game.JAD});
            Object canvas = MIDletBridge.getCurrentMIDlet().getClass().getField("gameScreen").get(MIDletBridge.getCurrentMIDlet());
            Method keyPressed = canvas.getClass().getMethod("keyPressed", int.class);
            Field canRender = canvas.getClass().getDeclaredField("canRender");
            canRender.setAccessible(true);
            // keys count once the game loop has painted
            for (int i = 0; i < 100 && !canRender.getBoolean(canvas); i++) {
                Thread.sleep(50);
            }
            // Opens the sound page and flips the sound; no clip plays during these keys.
            for (int key : new int[] {FIRE, DOWN, FIRE, UP}) {
                keyPressed.invoke(canvas, key);
            }
            assertFalse(out.toString("UTF-8").contains("Sound.play"));
            // The FIRE that leaves the sound page plays the clip, which the Sound stub reports on
            // standard output.
            keyPressed.invoke(canvas, FIRE);
            assertTrue(out.toString("UTF-8").contains("Sound.play"));
            // running is static, so the field is set with a null target to stop this emulator's
            // loop.
            canvas.getClass().getField("running").setBoolean(null, false);
        } finally {
            // Restores standard output even when an assertion fails.
            System.setOut(stdout);
        }
    }

    /** Whether a white '*' stands left of the sound page's choice whose text starts at row y. */
    private boolean starMarks(Game game, int y) throws Exception {
        // The choice's text is centred on the 176-pixel width; the 10 pixels left of it, over a
        // 16-row band, are searched for white.
        int textX = (176 - ((Font) game.get("smallFont")).stringWidth("打开声音")) / 2;
        for (int x = textX - 10; x < textX; x++) {
            for (int row = y; row < y + 16; row++) {
                if (game.pixel(x, row) == 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void helpPageWrapsAndScrollsWithinItsText() throws Exception {
        // Two DOWNs from entry 0 select entry 2, the help page; two UPs wrap to 4 and then 3, the
        // about page.
        textPage(new int[] {DOWN, DOWN}, 2, "[游戏名称]");
    }

    @Test
    public void aboutPageWrapsAndScrollsWithinItsText() throws Exception {
        textPage(new int[] {UP, UP}, 3, "示例互动工作室制作发行");
    }

    private void textPage(int[] keys, int mode, String firstLine) throws Exception {
        Game game = new Game();
        game.press(FIRE);
        game.press(keys);
        game.press(FIRE);
        assertEquals(mode, game.num("menuMode"));
        String[] lines = (String[]) game.get("helpText");
        assertEquals(firstLine, lines[0]);
        Font font = (Font) game.get("smallFont");
        for (String line : lines) {
            // Every wrapped line fits the width less 18 pixels of margin.
            assertTrue(line, font.stringWidth(line) <= 176 - 18);
        }
        game.press(UP);
        assertEquals(0, game.num("scrollOffset"));
        // Extra DOWNs stop at the last line, so the offset clamps at lines.length - 1.
        for (int i = 0; i < lines.length + 2; i++) {
            game.press(DOWN);
        }
        assertEquals(lines.length - 1, game.num("scrollOffset"));
        game.press(UP);
        assertEquals(lines.length - 2, game.num("scrollOffset"));
        game.press(FIRE);
        assertEquals(0, game.num("menuMode"));
        // Leaving a text page drops its lines.
        assertNull(game.get("helpText"));
    }

    @Test
    public void wrapTextBreaksAtNewlinesAndAtTheWidth() throws Exception {
        Game game = new Game();
        Font font = (Font) game.get("smallFont");
        int two = font.stringWidth("aa");
        // With a width of two characters, a blank line between texts stays, a trailing newline
        // adds no line, "aaaaa" breaks into aa, aa, a, and empty text gives one empty line.
        assertArrayEquals(new String[] {"aa", "", "aa"}, game.canvas.wrapText("aa\n\naa\n", two, font));
        assertArrayEquals(new String[] {"aa", "aa", "a"}, game.canvas.wrapText("aaaaa", two, font));
        assertArrayEquals(new String[] {""}, game.canvas.wrapText("", two, font));
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Game game = new Game();
        MIDlet midlet = TheMIDlet.instance;
        // FIRE and UP select the last entry; running is set again so the test sees the quit clear
        // it.
        game.press(FIRE, UP);
        GameCanvas.running = true;
        game.press(FIRE);
        assertFalse(GameCanvas.running);
        assertNull(TheMIDlet.instance);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}

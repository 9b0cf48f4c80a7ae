/*
 * Checks that the splash stays through 30 ticks, counted in splashTimer, and then gives way to the
 * menu, or sooner at any key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    static final int SPLASH = 0xc03030, MENU_BACKGROUND = 0x070b14;

    @Test
    public void splashShowsThirtyTicksThenTheMenu() throws Exception {
        Game game = new Game();
        game.ticks(29 - game.num("splashTimer"));
        assertEquals(SPLASH, game.pixel(88, 104));
        game.ticks(2);
        assertEquals(MENU_BACKGROUND, game.pixel(1, 1));

        Game keyed = new Game();
        assertEquals(SPLASH, keyed.pixel(88, 104));
        keyed.press('7');
        assertEquals(MENU_BACKGROUND, keyed.pixel(1, 1));
    }
}

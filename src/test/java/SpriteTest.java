/*
 * Checks Sprite's frame cutting and painting, and its box, area and circle collision tests,
 * against other sprites and against images at a given position.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {

    @Test
    public void cutsEqualStripsAndPaintsTheCurrentFrame() throws Exception {
        new Game();
        Image strip = Image.createImage(96, 20);
        Graphics g = strip.getGraphics();
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff};
        for (int i = 0; i < 3; i++) {
            g.setColor(colours[i]);
            g.fillRect(32 * i, 0, 32, 20);
        }
        // A 96-pixel strip cut in three gives frames of 32 by 20 starting at x = 0, 32 and 64.
        Sprite sprite = new Sprite(strip, 3);
        assertArrayEquals(new int[] {32, 0, 32, 20}, sprite.frames[1]);
        assertEquals(64, sprite.frames[2][0]);

        Image screen = Image.createImage(176, 208);
        sprite.currentFrame = 1;
        sprite.x = 10;
        sprite.y = 10;
        sprite.paint(screen.getGraphics());
        assertEquals(0x00ff00, Game.pixel(screen, 10, 10));
        // Frame 1 painted at 10, 10 covers x 10 to 41 and y 10 to 29.
        assertEquals(0x00ff00, Game.pixel(screen, 41, 29));
        // a new image is white
        assertEquals(0xffffff, Game.pixel(screen, 42, 10));
        assertEquals(0xffffff, Game.pixel(screen, 9, 10));
        sprite.visible = false;
        sprite.x = 100;
        sprite.paint(screen.getGraphics());
        // A hidden sprite paints nothing.
        assertEquals(0xffffff, Game.pixel(screen, 100, 10));
    }

    @Test
    public void collidesByBoxAreaOrCircleWithSpritesAndImages() throws Exception {
        new Game();
        Image square = Image.createImage(10, 10);
        Sprite a = new Sprite(square, 1);
        Sprite b = new Sprite(square, 1);

        // box: touching edges do not collide, a hidden sprite never does
        b.x = 10;
        assertFalse(a.collidesWith(b));
        b.x = 9;
        assertTrue(a.collidesWith(b));
        b.visible = false;
        assertFalse(a.collidesWith(b));
        b.visible = true;

        // area: the overlap must exceed both thresholds together
        b.x = 6;
        assertTrue(a.collidesWith(b, Sprite.AREA_COLLISION));
        a.areaThreshold = 20;
        b.areaThreshold = 20;
        assertFalse(a.collidesWith(b, Sprite.AREA_COLLISION));

        // circle: centres closer than the summed radii
        a.radius = 5;
        b.radius = 5;
        b.x = 9;
        assertTrue(a.collidesWith(b, Sprite.CIRCLE_COLLISION));
        b.x = 10;
        assertFalse(a.collidesWith(b, Sprite.CIRCLE_COLLISION));

        // against an image: area by default, with this sprite's threshold alone
        assertTrue(a.collidesWith(square, 6, 0, Sprite.AREA_COLLISION));
        assertFalse(a.collidesWith(square, 8, 0));
        assertTrue(a.collidesWith(square, 9, 9, Sprite.BOX_COLLISION));
        assertFalse(a.collidesWith(square, 10, 0, Sprite.BOX_COLLISION));
        // The image adds no radius, so the sprite's 5 alone counts: a centre distance of 4
        // collides, 5 does not.
        assertTrue(a.collidesWith(square, 4, 0, Sprite.CIRCLE_COLLISION));
        assertFalse(a.collidesWith(square, 5, 0, Sprite.CIRCLE_COLLISION));
    }
}

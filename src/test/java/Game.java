/*
 * Starts the game in MicroEmulator's headless host, then takes over its timing so each test is
 * deterministic: the game loop is stopped and every tick is one paint of GameCanvas onto an
 * off-screen 176x208 image, which both advances the game and leaves pixels to read. Keys go
 * straight to the canvas's keyPressed and keyReleased, and private canvas fields are read by
 * reflection through get, num and flag. The walkthrough methods build on each other in story
 * order: toMainRoom calls newGame, openDoors calls toMainRoom, and toLock chains openDoors through
 * tune, so a later test can start from any scene.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts TheMIDlet in MicroEmulator's headless host with the built JAD, stops the
 * game loop, then drives GameCanvas itself with keys and one paint per tick. The walkthrough
 * steps below play the story with keys, for tests of the later scenes.
 */
class Game {

    /**
     * A path relative to the working directory, so the tests find the descriptor only when run
     * from the project root.
     */
    static final String JAD = "target/adventure.jad";
    /**
     * Negative codes the emulated device sends for the arrows, fire and left soft key; digit and
     * star keys are passed as their character codes instead, as with '5' below.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;

    final GameCanvas canvas;
    final Image screen;

    Game() throws Exception {
        this(JAD);
    }

    Game(String jad) throws Exception {
        // In-memory record stores keep no progress between runs, and the system class loader makes
        // TheMIDlet.instance and GameCanvas.running the same static fields the test refers to.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TheMIDlet", "--propertiesjad", jad});
        canvas = TheMIDlet.instance.gameScreen;
        // The flag is static, so clearing it stops the loop of the MIDlet just started, and from
        // here only tick() paints.
        GameCanvas.running = false;
        // lets the loop's last pass end before the test paints
        Thread.sleep(300);
        screen = Image.createImage(176, 208);
        // One paint right away, so pixel() reads the first frame even before any key.
        tick();
    }

    void tick() {
        // With the loop stopped, this paint is all that moves timers, animations and held-key
        // motion forward, so tests count game time in ticks.
        canvas.paint(screen.getGraphics());
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    /** Presses and releases each key, with one tick after each. */
    void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            tick();
        }
    }

    int pixel(int x, int y) {
        return pixel(screen, x, y);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so results compare with plain 0xRRGGBB constants.
        return rgb[0] & 0xffffff;
    }

    Object get(String name) throws Exception {
        // Only fields declared on GameCanvas itself are found; a misspelt name throws
        // NoSuchFieldException.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    int num(String name) throws Exception {
        // Going through Number lets the same call read int, short or byte fields, and wrapped ones
        // too.
        return ((Number) get(name)).intValue();
    }

    int flag(int i) throws Exception {
        return ((int[]) get("progressFlags"))[i];
    }

    Sprite hand() throws Exception {
        return (Sprite) get("handCursor");
    }

    /** The item types in the inventory, in slot order. */
    String items() throws Exception {
        StringBuilder s = new StringBuilder();
        for (Sprite item : (Sprite[]) get("inventory")) {
            if (item != null) {
                // reserved carries the item's type; empty slots are skipped, so the text only
                // lists what is held, such as "8,9".
                s.append(s.length() > 0 ? "," : "").append(item.reserved);
            }
        }
        return s.toString();
    }

    /** Walks the hand with the arrows until its centre is within a pixel of x, y. */
    void moveTo(int x, int y) throws Exception {
        // The hand's centre lies 4 right and 7 down from its x, y, so the distance is measured
        // from there, one axis at a time.
        walk(x - (hand().x + 4), LEFT, RIGHT);
        walk(y - (hand().y + 7), UP, DOWN);
        tick();
    }

    private void walk(int distance, int less, int more) {
        // The hand moves 3 pixels per tick while a key is held, so steps are rounded: a distance
        // of 10 gives round(3.33) = 3 steps, and -5 gives round(-1.67) = -2 steps, pressing the
        // less key.
        int steps = Math.round(distance / 3f);
        if (steps != 0) {
            int key = steps < 0 ? less : more;
            canvas.keyPressed(key);
            // The key stays down for exactly these ticks, then is released without another tick.
            ticks(Math.abs(steps));
            canvas.keyReleased(key);
        }
    }

    void click(int x, int y) throws Exception {
        moveTo(x, y);
        press('5');
    }

    /** Opens the inventory bar, browses to the item of this type and takes it into the hand. */
    void hold(int type) throws Exception {
        // '1' opens the bar; an item type that is not held walks the slot past the items, into a
        // null slot or past the array's end, and throws.
        press('1');
        Sprite[] inventory = (Sprite[]) get("inventory");
        int slot = 0;
        while (inventory[slot].reserved != type) {
            slot++;
        }
        // '4' browses left and '6' right; the 13-press cap ends the loop even when the selection
        // stops moving.
        for (int i = 0; i < 13 && num("selectedItem") > slot; i++) {
            press('4');
        }
        for (int i = 0; i < 13 && num("selectedItem") < slot; i++) {
            press('6');
        }
        // '5' takes the selected item into the hand.
        press('5');
    }

    // The walkthrough, in the order the story allows.

    /** From the splash or the menu: the start entry and the six intro pages. */
    void newGame() throws Exception {
        // State 0 is the splash; one FIRE first brings the menu, and the seven FIREs below are the
        // start entry and the six pages.
        if (num("gameState") == 0) {
            press(FIRE);
        }
        press(FIRE, FIRE, FIRE, FIRE, FIRE, FIRE, FIRE);
    }

    void toMainRoom() throws Exception {
        newGame();
        // Takes the pollen in the opening scene, then leaves it for the main room, which the scene
        // allows only with the pollen held.
        click(87, 137);
        click(62, 115);
    }

    /** A new game to the main room, the pollen on a pot and the butterflies in and out. */
    void openDoors() throws Exception {
        toMainRoom();
        hold(18);
        click(49, 108);
        click(85, 32);
        // Waits up to 300 ticks for the butterflies to fly in and out, which flag 0 records as 3.
        for (int i = 0; i < 300 && flag(0) != 3; i++) {
            tick();
        }
    }

    /** Opens the choice at the left pot and enters door 0, 1 or 2, or the ceiling with '*'. */
    void door(int door) throws Exception {
        click(49, 108);
        // The choice appears once the left pot is clicked; '7' steps its frame down and '9' up, at
        // most three times each, and '5' enters that door.
        moveTo(88, 60);
        Sprite choice = (Sprite) get("choiceSprite");
        if (door == '*') {
            press('*');
            return;
        }
        for (int i = 0; i < 3 && choice.currentFrame > door; i++) {
            press('7');
        }
        for (int i = 0; i < 3 && choice.currentFrame < door; i++) {
            press('9');
        }
        press('5');
    }

    /** The dart, a hat piece and the handle. */
    void storageRoom() throws Exception {
        door(0);
        click(67, 62);
        click(112, 78);
        click(70, 124);
        // '0' leaves the room for the main room.
        press('0');
    }

    void bedroomItems() throws Exception {
        door(2);
        click(104, 70);
        click(9, 187);
    }

    /** The seashell on show, then the dart on it. */
    void eyedSeashell() throws Exception {
        // Type 10 is the seashell and type 2 the dart; each '5' uses the held item on what is
        // shown.
        hold(10);
        press('5');
        hold(2);
        press('5');
    }

    /** Uses the seashell with eyes and types the tune; the key after the fifth digit checks it. */
    void tune(String digits) throws Exception {
        hold(11);
        press('5');
        for (char c : digits.toCharArray()) {
            press(c);
        }
        // '9' after five digits submits the tune; flag 11 goes to 3 when it is right.
        press('9');
    }

    /** From the start to the bedroom's lock, shown by the right tune. */
    void toLock() throws Exception {
        openDoors();
        storageRoom();
        bedroomItems();
        eyedSeashell();
        tune("23143");
    }

    /** Steps dial column 0..3 once. */
    void dial(int column) throws Exception {
        // Columns sit 12 pixels apart from x = 74, so column 3 is clicked at x = 110.
        click(74 + 12 * column, 60);
    }

    /** The ceiling from the main room: wire, chandelier, top spot, handle, chandelier, crystal. */
    void lowerPanel() throws Exception {
        door('*');
        click(60, 120);
        click(120, 130);
        click(90, 4);
        hold(3);
        click(90, 174);
        click(90, 174);
        hold(15);
        click(90, 100);
        hold(8);
        click(90, 100);
        // The panel lowers over several ticks; flag 16 reaching 12 marks it down, waited for at
        // most 100 ticks.
        for (int i = 0; i < 100 && flag(16) != 12; i++) {
            tick();
        }
    }

    /** With the panel down: the right pot, then the ceiling again to raise it and take the crystal. */
    void crystalBack() throws Exception {
        // The right pot comes first, as the ceiling gives the crystal back only once it is lit.
        click(129, 108);
        door('*');
        click(90, 4);
        ticks(3);
        click(90, 100);
        press('0');
    }
}

/*
 * Plays the story with keys through the Game helper, each test from a new MIDlet so none depends
 * on another's progress. The tests check the scene, flags, messages and inventory the canvas keeps
 * in private fields, and some check painted pixels. Later tests reuse the walkthrough steps to
 * reach their scene, and the order of their clicks follows what each scene allows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game's jobs, played with keys from a new MIDlet each. */
public class GameTest {

    static final int UP = Game.UP, LEFT = Game.LEFT, RIGHT = Game.RIGHT, FIRE = Game.FIRE, SOFT_LEFT = Game.SOFT_LEFT;
    /**
     * Colours read at the top middle of the first and third intro pages, compared without alpha.
     */
    static final int PRE1 = 0x203050, PRE2 = 0x402050;
    /**
     * The values the canvas keeps in its scene field for each place.
     */
    static final int MAIN_ROOM = 0, STUDY = 1, BEDROOM = 2, STORAGE = 3, CEILING = 4, OPENING = 5;

    @Test
    public void newGameShowsSixIntroPagesThenTheOpeningScene() throws Exception {
        Game game = new Game();
        // From the splash: one FIRE reaches the menu, one more starts the game, which shows intro
        // page 1 with gameState 2.
        game.press(FIRE, FIRE);
        assertEquals(2, game.num("gameState"));
        assertEquals(PRE1, game.pixel(88, 20));
        game.press(FIRE, FIRE);
        assertEquals(PRE2, game.pixel(88, 20));
        // Pages 4 to 6; the intro counts as done only when the FIRE on page 6 leaves it.
        game.press(FIRE, FIRE, FIRE);
        assertFalse((Boolean) game.get("introDone"));
        game.press(FIRE);
        assertTrue((Boolean) game.get("introDone"));
        assertEquals(OPENING, game.num("scene"));
        // A new game starts holding types 8 and 9, the crystal and the matches whose texts the
        // inventory test reads.
        assertEquals("8,9", game.items());
    }

    @Test
    public void cursorMovesWhileHeldStopsAtEdgesAndPoints() throws Exception {
        Game game = new Game();
        game.newGame();
        Sprite hand = game.hand();
        int x = hand.x;
        // Three held ticks give 9 pixels, 3 per tick; the two ticks after the release add nothing.
        game.canvas.keyPressed('6');
        game.ticks(3);
        game.canvas.keyReleased('6');
        game.ticks(2);
        assertEquals(x + 9, hand.x);

        game.canvas.keyPressed(UP);
        game.ticks(60);
        // Sixty ticks up stop the hand within one 3-pixel step past the top, so y ends between -3
        // and -1.
        assertTrue(hand.y < 0 && hand.y >= -3);
        game.canvas.keyPressed(RIGHT);
        game.ticks(60);
        // On the right the hand stops once x passes 176 - 9, overshooting by at most one step.
        assertTrue(hand.x > 176 - 9 && hand.x <= 176 - 9 + 3);
        game.canvas.keyReleased(RIGHT);

        // Frame 0 is the plain hand; over a hotspot, such as the pollen at 87, 137, it shows frame
        // 2.
        assertEquals(0, hand.currentFrame);
        game.moveTo(87, 137);
        assertEquals(2, hand.currentFrame);
    }

    @Test
    public void inventoryBarBrowsesTakesAndDrops() throws Exception {
        Game game = new Game();
        game.newGame();
        game.press('1');
        assertTrue((Boolean) game.get("showInventory"));
        assertEquals("艾玛在空中花园遗址中\n所得到的水晶", game.get("message"));
        // Two presses of '6' on a two-item bar end on slot 1; LEFT browses back like '4'.
        game.press('6', '6');
        assertEquals(1, game.num("selectedItem"));
        assertEquals("艾玛携带的一盒火柴", game.get("message"));
        game.press(LEFT);
        assertEquals(0, game.num("selectedItem"));
        game.press('1');
        assertFalse((Boolean) game.get("showInventory"));

        // Taking an item closes the bar and turns the hand to frame 1 while it holds it.
        game.press('1', RIGHT, FIRE);
        assertFalse((Boolean) game.get("showInventory"));
        assertTrue((Boolean) game.get("pickingItem"));
        assertEquals(1, game.hand().currentFrame);
        // Using it on nothing keeps the item held, and '3' puts it back, restoring frame 0.
        game.press('5');
        assertEquals("无效使用！", game.get("message"));
        assertTrue((Boolean) game.get("pickingItem"));
        game.press('3');
        assertFalse((Boolean) game.get("pickingItem"));
        assertEquals(0, game.hand().currentFrame);
    }

    @Test
    public void openingSceneLeadsOnOnlyWithThePollen() throws Exception {
        Game game = new Game();
        game.newGame();
        // Without the pollen, the exit does nothing.
        game.click(62, 115);
        assertEquals(OPENING, game.num("scene"));
        game.click(87, 137);
        assertEquals("得到花粉！", game.get("message"));
        assertEquals("8,9,18", game.items());
        game.click(62, 115);
        assertEquals(MAIN_ROOM, game.num("scene"));
    }

    @Test
    public void mainRoomPollenButterfliesAndTheDoors() throws Exception {
        Game game = new Game();
        game.toMainRoom();
        // The pot without the pollen held leaves flag 1 at 0, so no choice opens.
        game.click(49, 108);
        assertEquals(0, game.flag(1));
        game.hold(18);
        game.click(49, 108);
        // The pollen goes onto the pot: flag 18 becomes 2 and type 18 leaves the inventory.
        assertEquals(2, game.flag(18));
        assertEquals("8,9", game.items());
        // Clicking the butterflies starts them with flag 0 at 1.
        game.click(85, 32);
        assertEquals(1, game.flag(0));
        // they fly in, then out again
        for (int stage = 2; stage <= 3; stage++) {
            // Each stage must come within 100 ticks, from 1 to 2 and from 2 to 3.
            for (int i = 0; i < 100 && game.flag(0) == stage - 1; i++) {
                game.tick();
            }
            assertEquals(stage, game.flag(0));
        }

        game.click(49, 108);
        assertEquals(1, game.flag(1));
        game.moveTo(88, 60);
        Sprite choice = (Sprite) game.get("choiceSprite");
        // The choice opens on frame 1; two '7's stop at 0, and three '9's stop at 2.
        assertEquals(1, choice.currentFrame);
        game.press('7', '7');
        assertEquals(0, choice.currentFrame);
        game.press('9', '9', '9');
        assertEquals(2, choice.currentFrame);
        game.press('5');
        assertEquals(BEDROOM, game.num("scene"));
        // Leaving the bedroom closes the choice again, setting flag 1 back to 0.
        game.press('0');
        assertEquals(MAIN_ROOM, game.num("scene"));
        assertEquals(0, game.flag(1));
        game.door('*');
        assertEquals(CEILING, game.num("scene"));
    }

    @Test
    public void storageRoomGivesTheDartAHatPieceAndTheHandle() throws Exception {
        Game game = new Game();
        game.openDoors();
        game.door(0);
        assertEquals(STORAGE, game.num("scene"));
        game.click(67, 62);
        assertEquals("得到飞标。", game.get("message"));
        game.click(112, 78);
        assertEquals("得到帽撑子。", game.get("message"));
        game.click(70, 124);
        assertEquals("得到一个门把手。", game.get("message"));
        // Taken items are added after the first two in the order picked: dart 2, hat piece 4,
        // handle 3.
        assertEquals("8,9,2,4,3", game.items());
        game.press('0');
        assertEquals(MAIN_ROOM, game.num("scene"));
    }

    @Test
    public void studyGivesTheAshAndShowsFiveDiaryPages() throws Exception {
        Game game = new Game();
        game.openDoors();
        game.door(1);
        assertEquals(STUDY, game.num("scene"));
        game.click(85, 153);
        assertEquals("得到纸灰！", game.get("message"));
        assertEquals("8,9,5", game.items());
        // The five diary hotspots; each opens its page number in flag 6 and '3' closes it to 0.
        int[][] pages = {{31, 72}, {40, 97}, {144, 72}, {129, 98}, {135, 125}};
        for (int page = 1; page <= 5; page++) {
            game.click(pages[page - 1][0], pages[page - 1][1]);
            assertEquals(page, game.flag(6));
            assertTrue(((String) game.get("message")).contains("月"));
            game.press('3');
            assertEquals(0, game.flag(6));
        }
        game.press('0');
        assertEquals(MAIN_ROOM, game.num("scene"));
    }

    @Test
    public void itemCombinationsRevealTheNumbersAndGiveTheEyedSeashell() throws Exception {
        Game game = new Game();
        game.openDoors();
        game.storageRoom();
        game.door(1);
        game.click(85, 153);
        game.press('0');
        game.bedroomItems();
        assertEquals("8,9,2,4,3,5,7,10", game.items());

        // the matches do nothing until both hat pieces are on the ash
        game.hold(5);
        game.press('5');
        // The ash shown on screen sets flag 5 to 2.
        assertEquals(2, game.flag(5));
        game.hold(9);
        game.press('5');
        // Flag 9 stays 0 while the hat pieces, types 7 and 4, are not both on the ash.
        assertEquals(0, game.flag(9));
        game.hold(7);
        game.press('5');
        game.hold(4);
        game.press('5');
        assertEquals(2, game.flag(7));
        assertEquals(2, game.flag(4));
        game.hold(9);
        game.press('5');
        assertEquals(1, game.flag(9));
        assertEquals("纸灰上映出一些数字。", game.get("message"));
        // '5' puts everything back: flags 5, 7 and 4 to 1, and flag 9 to 0.
        game.press('5');
        assertEquals(1, game.flag(5));
        assertEquals(1, game.flag(7));
        assertEquals(1, game.flag(4));
        assertEquals(0, game.flag(9));

        game.eyedSeashell();
        assertEquals("得到带眼的海螺！", game.get("message"));
        assertEquals(1, game.flag(11));
        // used items leave no gap; the new one comes last
        assertEquals("8,9,4,3,5,7,11", game.items());
    }

    @Test
    public void bedroomTuneAndCodeLeadToTheCeiling() throws Exception {
        Game game = new Game();
        game.openDoors();
        game.storageRoom();
        game.bedroomItems();
        assertEquals("得到海螺。", game.get("message"));
        // The bedroom adds types 7 and 10, after the storage room's three.
        assertEquals("8,9,2,4,3,7,10", game.items());
        game.press('0');
        assertEquals(MAIN_ROOM, game.num("scene"));
        game.door(2);
        game.eyedSeashell();

        // A wrong tune leaves flag 11 at 1, so the tune can be tried again.
        game.tune("12345");
        assertEquals("旋律不正确！", game.get("message"));
        assertEquals(1, game.flag(11));
        game.tune("23143");
        assertEquals("旋律正确！\n一个东西飞走了.", game.get("message"));
        assertEquals(3, game.flag(11));
        assertEquals(1, game.flag(17));

        // The lock opens with flag 12 at 1; a click at 88, 90 submits the code, and a wrong one
        // closes it to 0.
        game.click(107, 85);
        assertEquals(1, game.flag(12));
        game.click(88, 90);
        assertEquals("密码不正确！", game.get("message"));
        assertEquals(0, game.flag(12));
        game.click(107, 85);
        // Each click steps one decimal digit: column 0 twice makes 2000, column 2 seven times adds
        // 70, and column 3 once adds 1, giving 2071.
        game.dial(0);
        game.dial(0);
        for (int i = 0; i < 7; i++) {
            game.dial(2);
        }
        game.dial(3);
        assertEquals(2071, game.num("passcode"));
        game.click(88, 90);
        assertEquals("密码正确！", game.get("message"));
        // Two ticks pass after the right code before the exit at 38, 138 leads up.
        game.ticks(2);
        game.click(38, 138);
        assertEquals(CEILING, game.num("scene"));
    }

    @Test
    public void dialStepsOneDigitAndWrapsWithoutCarry() throws Exception {
        Game game = new Game();
        game.toLock();
        game.click(107, 85);
        // Nine steps in columns 1 and 3 give 909; the tenth wraps each digit to 0, and no carry
        // reaches the digit to its left.
        for (int i = 0; i < 9; i++) {
            game.dial(1);
            game.dial(3);
        }
        assertEquals(909, game.num("passcode"));
        game.dial(1);
        game.dial(3);
        assertEquals(0, game.num("passcode"));
        for (int i = 0; i < 10; i++) {
            game.dial(0);
        }
        assertEquals(0, game.num("passcode"));
        assertEquals(1, game.flag(12));
    }

    @Test
    public void ceilingLowersThePanelAndGivesTheCrystalBack() throws Exception {
        Game game = new Game();
        game.openDoors();
        game.storageRoom();
        game.lowerPanel();
        // After the ceiling the crystal, type 8, is gone, with panel flag 16 at 12.
        assertEquals(1, game.flag(14));
        assertEquals(3, game.flag(3));
        assertEquals(12, game.flag(16));
        assertEquals(MAIN_ROOM, game.num("scene"));
        assertEquals("9,2,4", game.items());

        // the right pot lights the room; the top spot raises the panel with the crystal
        game.crystalBack();
        // Flag 16 at 17 marks the panel raised and the crystal taken back, now last in the
        // inventory.
        assertEquals(3, game.flag(15));
        assertEquals(17, game.flag(16));
        assertEquals("9,2,4,8", game.items());
        assertEquals(MAIN_ROOM, game.num("scene"));

        // the top spot once more leaves the crystal taken
        game.door('*');
        game.click(90, 4);
        game.ticks(3);
        // A second visit to the top spot leaves flag 16 at 17.
        assertEquals(17, game.flag(16));
    }

    @Test
    public void softKeyTwiceLeavesAndANewGameStartsOver() throws Exception {
        Game game = new Game();
        game.newGame();
        game.click(87, 137);
        // The first left soft key only asks; '3' cancels, clearing exitPending, and two presses
        // leave to gameState 1.
        game.press(SOFT_LEFT);
        assertEquals("确定要退出吗？\n左软键确定", game.get("message"));
        game.press('3');
        assertFalse((Boolean) game.get("exitPending"));
        game.press(SOFT_LEFT, SOFT_LEFT);
        assertEquals(1, game.num("gameState"));

        // The new game resets the scene, the inventory and the pollen flag.
        game.newGame();
        assertEquals(OPENING, game.num("scene"));
        assertEquals("8,9", game.items());
        assertEquals(0, game.flag(18));
    }

    @Test
    public void fireflyTakesTheCrystalAndTheStoryEndsInTheStudy() throws Exception {
        Game game = new Game();
        game.toLock();
        game.press('0');
        game.lowerPanel();
        game.crystalBack();

        // on the floor below the firefly nothing happens
        game.hold(8);
        // The crystal on the floor at 138, 122 changes nothing; at the firefly, 144, 85, flag 16
        // becomes 18.
        game.click(138, 122);
        assertEquals(17, game.flag(16));
        game.hold(8);
        game.click(144, 85);
        assertEquals("他拿到水晶后消失了。", game.get("message"));
        assertEquals(18, game.flag(16));

        game.door(1);
        // Two clicks at 20, 125 in the study end the story; '3' after the final message returns to
        // the menu's main list.
        game.click(20, 125);
        game.click(20, 125);
        assertEquals("艾玛终于得到了传说中的水晶头骨。", game.get("message"));
        game.press('3');
        assertEquals(1, game.num("gameState"));
        assertEquals(0, game.num("menuMode"));
    }

    @Test
    public void newGameForgetsTheBedroomLock() throws Exception {
        Game game = new Game();
        game.toLock();
        game.press(SOFT_LEFT, SOFT_LEFT);

        game.openDoors();
        game.door(2);
        game.moveTo(107, 85);
        // After the reset the lock is no hotspot any more, so the hand does not show frame 2, and
        // '5' leaves flag 12 at 0.
        assertNotEquals(2, game.hand().currentFrame);
        game.press('5');
        assertEquals(0, game.flag(12));
    }
}

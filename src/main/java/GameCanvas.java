import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    //页面行数
    private static int linesPerPage;

    //CLDC定义的16键定义
    //up,down,left,right,select,softleft,softright

    private static int keyCodeUp;

    private static int keyCodeDown;

    private static int keyCodeLeft;

    private static int keyCodeRight;

    private static int keyCodeSelect;

    private static int keyCodeSoftLeft;

    private static int keyCodeSoftRight;

    private static String softLeftLabel;
    private static String softRightLabel;
    private int menuIndex = 0;
    //开场画面
    private Image splashImage;
    //主界面
    private Image logoImage;
    //运行,暂停标志
    public static boolean running = true;

    private boolean paused;
    //游戏转台标志
    private static final byte STATE_SPLASH = 0;

    private static final byte STATE_MENU = 1;

    private static final byte STATE_GAME = 2;

    private static final byte STATE_RESERVED1 = 3;

    private static final byte STATE_RESERVED2 = 4;
    //场景标志
    private static final byte SCENE_DATING = 0;

    private static final byte SCENE_SHUFANG = 1;

    private static final byte SCENE_WOSHI = 2;

    private static final byte SCENE_CHUCANGSHI = 3;

    private static final byte SCENE_TIANHUABAN = 4;

    private static final byte SCENE_BUTTERFLY = 5;

    private byte gameState;

    private int splashTimer;
    //菜单状态
    private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private int menuMode;

    private String[] helpText;

    private int scrollOffset;
    //系统

    private boolean canRender = false;

    private boolean exitPending = false;

    private Image spareImage;

    public Graphics graphics;

    private String phoneModel = "";

    SoundClip keySound;


    //menu相关
    private Sprite menuSprite;

    private Sprite logoSprite;

    private Image logoCharImage;

    private byte scene;

    private Sprite handCursor;
    //物品 道具相关
    private int[] progressFlags;

    private Sprite[] inventory;

    private int selectedItem;

    private Sprite inventoryBarSprite;

    private String message;

    private boolean showInventory;

    private Image objectsImage;

    private Image objectsImage2;

    public int[][] hitBoxes;

    public boolean pickingItem;

    /**
     * Vertical anchor of the close-up pictures and of the code dial.
     */
    public byte panelY;
    //情节相关
    private Image introImage1;

    private Image introImage2;

    private boolean introDone;

    private byte introStep;

    //大厅相关
    private Image datingImage;

    private Sprite leftPotSprite;

    private Sprite rightPotSprite;

    private Sprite[] butterflies;

    private int[][][] butterflyPaths;

    private Sprite choiceSprite;

    private Sprite fireflySprite;

    private Image lightImage;

    //书房相关
    private Image shufangImage;

    private Sprite drawerSprite;

    private Sprite hintSprite1;

    private Sprite hintSprite3;

    private Sprite hintSprite2;

    //储藏室
    private Image chucangshiImage;

    private Sprite dartSprite;

    private Sprite gateHandleSprite;

    private Sprite chucangHatSprite;

    //卧室相关
    private Image woshiImage;

    private Sprite woshiHatSprite;

    private Sprite seashellSprite;

    private StringBuffer tuneInput;

    private int passcode;

    private Sprite lockSprite;

    private Sprite dialSprite;

    private Sprite musicLockSprite;

    private Sprite flyingItemSprite;

    //天花板相关

    private Image tianhuabanImage;

    private Sprite lampSprite;

    private byte animTicks;

    //hudie

    private Image butterflyBackgroundImage;

    private Sprite butterflySprite1;

    private Sprite butterflySprite2;

    public GameCanvas() {
        try {
            // Layout uses these fixed sizes, not the canvas size.
            screenWidth = 176;
            screenHeight = 208;
            //MENU 行数
            linesPerPage = 10;
            //CLDC定义的16键定义
            //up,down,left,right,select,softleft,softright

            keyCodeUp = -1;

            keyCodeDown = -2;

            keyCodeLeft = -3;

            keyCodeRight = -4;

            keyCodeSelect = -5;

            keyCodeSoftLeft = -6;

            keyCodeSoftRight = -7;

            softLeftLabel = "左软键";
            softRightLabel = "右软键";
            configureKeysForPhone();
            keySound = new SoundClip("toss");
            initGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configureKeysForPhone() {

        phoneModel = TheMIDlet.instance.getAppProperty("SettingName"); //获得配置关键字,在JAD中进行配置

        if (phoneModel.equals("Nokia7610")) {                //Nokia 7610
            screenWidth = 176;
            screenHeight = 208;

            keyCodeUp = getKeyCode(UP);

            keyCodeDown = getKeyCode(DOWN);

            keyCodeLeft = getKeyCode(LEFT);

            keyCodeRight = getKeyCode(RIGHT);

            keyCodeSelect = getKeyCode(FIRE);

            keyCodeSoftLeft = -6;
            keyCodeSoftRight = -7;
            softLeftLabel = "左软键";
            softRightLabel = "右软键";
        } else if (phoneModel.equals("NokiaS60")) {          //Nokia S60通用机型
            screenWidth = 176;
            screenHeight = 208;

            keyCodeUp = getKeyCode(UP);

            keyCodeDown = getKeyCode(DOWN);

            keyCodeLeft = getKeyCode(LEFT);

            keyCodeRight = getKeyCode(RIGHT);

            keyCodeSelect = getKeyCode(FIRE);

            keyCodeSoftLeft = -6;
            keyCodeSoftRight = -7;
            softLeftLabel = "左软键";
            softRightLabel = "右软键";
        } else if (phoneModel.equals("MOTOV600")) {          //MotoROLA V600
            screenWidth = 176;
            screenHeight = 208;

            keyCodeUp = getKeyCode(UP);

            keyCodeDown = getKeyCode(DOWN);

            keyCodeLeft = getKeyCode(LEFT);

            keyCodeRight = getKeyCode(RIGHT);

            keyCodeSelect = getKeyCode(FIRE);

            keyCodeSoftLeft = 22;
            keyCodeSoftRight = 21;
            softLeftLabel = "右软键";
            softRightLabel = "左软键";
        } else if (phoneModel.equals("MOTOE398")) {          //MotoROLA E398
            screenWidth = 176;
            screenHeight = 208;
            keyCodeUp = getKeyCode(UP);
            keyCodeDown = getKeyCode(DOWN);
            keyCodeLeft = getKeyCode(LEFT);
            keyCodeRight = getKeyCode(RIGHT);
            keyCodeSelect = getKeyCode(FIRE);
            keyCodeSoftLeft = -22;
            keyCodeSoftRight = -21;
            softLeftLabel = "右软键";
            softRightLabel = "左软键";
        } else if (phoneModel.equals("MOTOV3")) {          //MotoROLA V3
            screenWidth = 176;
            screenHeight = 220;
            keyCodeUp = getKeyCode(UP);
            keyCodeDown = getKeyCode(DOWN);
            keyCodeLeft = getKeyCode(LEFT);
            keyCodeRight = getKeyCode(RIGHT);
            keyCodeSelect = getKeyCode(FIRE);
            keyCodeSoftLeft = -22;
            keyCodeSoftRight = -21;
            softLeftLabel = "右软键";
            softRightLabel = "左软键";
        } else if (phoneModel.equals("SEK700C")) {            //SONY ERISSON K700C
            screenWidth = 176;
            screenHeight = 220;
            keyCodeUp = getKeyCode(UP);
            keyCodeDown = getKeyCode(DOWN);
            keyCodeLeft = getKeyCode(LEFT);
            keyCodeRight = getKeyCode(RIGHT);
            keyCodeSelect = getKeyCode(FIRE);
            keyCodeSoftLeft = -6;
            keyCodeSoftRight = -7;
            softLeftLabel = "左软键";
            softRightLabel = "右软键";
        } else if (phoneModel.equals("PanasonicX800")) {   //Panasonic x800
            screenWidth = 176;
            screenHeight = 208;
            keyCodeUp = getKeyCode(UP);
            keyCodeDown = getKeyCode(DOWN);
            keyCodeLeft = getKeyCode(LEFT);
            keyCodeRight = getKeyCode(RIGHT);
            keyCodeSelect = -5;
            keyCodeSoftLeft = -6;
            keyCodeSoftRight = -7;
            softLeftLabel = "左软键";
            softRightLabel = "右软键";
        } else if (phoneModel.equals("SamSungD508")) {   //samsung d508
            screenWidth = 176;
            screenHeight = 220;
            keyCodeUp = getKeyCode(UP);
            keyCodeDown = getKeyCode(DOWN);
            keyCodeLeft = getKeyCode(LEFT);
            keyCodeRight = getKeyCode(RIGHT);
            keyCodeSelect = getKeyCode(FIRE);
            keyCodeSoftLeft = KEY_STAR;
            keyCodeSoftRight = KEY_POUND;
            softLeftLabel = "*键";
            softRightLabel = "#键";
        }
    }

    private void initGame() {

        try {
            // The hand image holds three 9-pixel-wide cells side by side; the assignments below
            // make frame i start at x = 9 * i (0, 9, 18). Frame 0 is the plain pointer, frame 1 is
            // shown while an item is held, and frame 2 marks a clickable spot.
            handCursor = new Sprite(this.loadImage("hand"), 3);
            // This runs before the frame widths below are set, so it centres on whatever size the
            // sprite starts with.
            centerCursor();
            handCursor.frames[0][2] = 9;
            handCursor.frames[1][0] = 9;
            handCursor.frames[1][2] = 9;
            handCursor.frames[2][0] = 18;
            handCursor.frames[2][2] = 9;
            handCursor.currentFrame = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //游戏转态
        gameState = STATE_SPLASH;

        splashTimer = 0;
        //菜单状态
        menuMode = 0;

        scrollOffset = 0;
        //running flags
        running = true;

        paused = false;
        startGameThread();
    }

    private void centerCursor() {
        handCursor.x = (screenWidth - handCursor.frames[handCursor.currentFrame][2]) / 2;

        handCursor.y = (screenHeight - handCursor.frames[handCursor.currentFrame][3]) / 2;

        handCursor.dx = 0;

        handCursor.dy = 0;

        handCursor.currentFrame = 0;
    }

    private void initLevel() {
        paused = false;
        splashTimer = 0;

        exitPending = false;

        // A new game starts in the butterfly scene, not in the main room.
        scene = SCENE_BUTTERFLY;

        // One progress value per item type or puzzle, indexed by number. Each starts at 0, and the
        // scene methods below give the other values their meaning.
        progressFlags = new int[35];

        // 13 inventory slots, filled from slot 0 with no gaps.
        inventory = new Sprite[13];
        message = "";
        showInventory = false;
        introDone = false;
        introStep = 0;
        pickingItem = false;
        panelY = 60;
        // Kept across games unless unloadAssets cleared them.
        if (objectsImage == null) {
            objectsImage = loadImage("obj1");
        }
        if (objectsImage2 == null) {
            objectsImage2 = loadImage("obj2");
        }
        // Each row is left, top, right, bottom in screen pixels. Hits are tested on the cursor's
        // centre point with strict comparisons, so the edges themselves do not count. Rows 7 to 12
        // are also used as source rectangles in the object images, where width = right - left.
        // Rows 18 and 19 stay zero.
        hitBoxes = new int[20][4];
        hitBoxes[0][0] = 50;
        hitBoxes[0][1] = 20;
        hitBoxes[0][2] = 120;
        hitBoxes[0][3] = 45;
        hitBoxes[1][0] = 43;
        hitBoxes[1][1] = 103;
        hitBoxes[1][2] = 55;
        hitBoxes[1][3] = 113;
        hitBoxes[2][0] = 27;
        hitBoxes[2][1] = 69;
        hitBoxes[2][2] = 36;
        hitBoxes[2][3] = 76;
        hitBoxes[3][0] = 36;
        hitBoxes[3][1] = 94;
        hitBoxes[3][2] = 44;
        hitBoxes[3][3] = 101;
        hitBoxes[4][0] = 140;
        hitBoxes[4][1] = 69;
        hitBoxes[4][2] = 148;
        hitBoxes[4][3] = 75;
        hitBoxes[5][0] = 125;
        hitBoxes[5][1] = 93;
        hitBoxes[5][2] = 133;
        hitBoxes[5][3] = 104;
        hitBoxes[6][0] = 130;
        hitBoxes[6][1] = 120;
        hitBoxes[6][2] = 140;
        hitBoxes[6][3] = 130;
        hitBoxes[7][0] = 105;
        hitBoxes[7][1] = 34;
        hitBoxes[7][2] = 138;
        hitBoxes[7][3] = 44;
        hitBoxes[8][0] = 105;
        hitBoxes[8][1] = 0;
        hitBoxes[8][2] = 140;
        hitBoxes[8][3] = 33;
        hitBoxes[9][0] = 0;
        hitBoxes[9][1] = 125;
        hitBoxes[9][2] = 11 + 0;
        hitBoxes[9][3] = 115 + 25;
        hitBoxes[10][0] = 550;
        hitBoxes[10][1] = 45;
        hitBoxes[10][2] = 550 + 10;
        hitBoxes[10][3] = 45 + 15;
        hitBoxes[11][0] = 77;
        hitBoxes[11][1] = 0;
        hitBoxes[11][2] = 102;
        hitBoxes[11][3] = 25;
        hitBoxes[12][0] = 77;
        hitBoxes[12][1] = 26;
        hitBoxes[12][2] = 102;
        hitBoxes[12][3] = 51;
        hitBoxes[13][0] = 25;
        hitBoxes[13][1] = 110;
        hitBoxes[13][2] = 95;
        hitBoxes[13][3] = 130;
        hitBoxes[14][0] = 80;
        hitBoxes[14][1] = 171;
        hitBoxes[14][2] = 80 + 22;
        hitBoxes[14][3] = 171 + 6;
        hitBoxes[15][0] = 83;
        hitBoxes[15][1] = 0;
        hitBoxes[15][2] = 83 + 15;
        hitBoxes[15][3] = 9;
        hitBoxes[16][0] = 35;
        hitBoxes[16][1] = 105;
        hitBoxes[16][2] = 90;
        hitBoxes[16][3] = 125;
        hitBoxes[17][0] = 35;
        hitBoxes[17][1] = 130;
        hitBoxes[17][2] = 135;
        hitBoxes[17][3] = 145;
        // Starting items are types 8 and 9; addInventoryItem also sets both flags to 0.
        addInventoryItem(objectsImage, 8, 0, 105, 45, 9, 9);
        addInventoryItem(objectsImage, 9, 0, 105, 55, 17, 7);
    }

    /**
     * 启动线程
     */
    public void startGameThread() {
        // Only one game thread is ever started; later calls do nothing.
        if (null == gameThread) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Called when the game goes back to the menu. initLevel reloads obj1 and obj2, since they are
     * nulled here.
     */
    public void unloadAssets() {
        inventory = null;
        inventoryBarSprite = null;
        introImage1 = null;
        introImage2 = null;
        objectsImage = null;
        objectsImage2 = null;
        releaseDatingAssets();
        releaseChucangshiAssets();
        releaseShufangAssets();
        releaseCeilingAssets();
        releaseWoshiAssets();
        releaseButterflyAssets();
        System.gc();
    }

    /**
     * canvas paint
     */
    public void paint(Graphics g) {

        // The drawing helpers use this field instead of a parameter, so it has to be set before
        // any of them runs.
        this.graphics = g;

        try {

            switch (gameState) {
                case STATE_SPLASH:
                    drawSplash();
                    break;
                case STATE_MENU:
                    drawMenu();
                    break;
                case STATE_GAME:
                    drawGame();
                    break;
                default:
                    break;
            }
            // Keys are ignored until a paint finishes without an exception. State switches clear
            // canRender, so no key can reach a new state before its first frame has drawn and
            // loaded its images.
            canRender = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }


    /**
     * 按键消息传递,传递画面按键时间给相关的
     */
    public void keyPressed(int keyCode) {

        try {
            if (canRender) {
                System.out.println("keyCode: " + keyCode);

                if (keySound != null) {

                    // Every accepted key press plays the sound clip.
                    keySound.play();

                }
                // Any key skips the splash.
                switch (gameState) {
                    case STATE_SPLASH:
                        splashTimer = 0;
                        splashImage = null;
                        gameState = STATE_MENU;
                        break;
                    case STATE_MENU:
                        handleMenuKey(keyCode);
                        break;
                    case STATE_GAME:
                        handleGameKey(keyCode);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * menuMode selects the screen: 0 main menu, 1 sound, 2 help, 3 about. menuIndex is the
     * highlighted main entry: 0 start, 1 sound, 2 help, 3 about, 4 quit. It wraps in both
     * directions.
     */
    private void handleMenuKey(int keyCode) {

        if (keyCode == keyCodeUp) {
            // On the help and about pages, up and down scroll; drawTextList clamps scrollOffset on
            // the next paint.
            if (menuMode == 2 || menuMode == 3) {
                scrollOffset--;
            } else if (menuMode == 1) {

                // The sound page has only two choices, so either direction just flips the setting.
                SoundClip.enabled = !SoundClip.enabled;
            } else if (menuMode == 0) {
                // The logo frame steps with the cursor but wraps at the logo's own frame count,
                // not at the five menu entries.
                moveMenuCursor(true);
                menuIndex--;
                if (menuIndex < 0) {

                    menuIndex = 4;

                }
            }

        }

        if (keyCode == keyCodeRight && menuMode == 0) {
            moveMenuCursor(false);
            menuIndex = (menuIndex + 1) % 5;
        }

        if (keyCode == keyCodeDown) {
            if (menuMode == 2 || menuMode == 3) {
                scrollOffset++;
            } else if (menuMode == 1) {
                SoundClip.enabled = !SoundClip.enabled;
            } else if (menuMode == 0) {
                moveMenuCursor(false);
                menuIndex = (menuIndex + 1) % 5;
            }
        }

        if (keyCode == keyCodeLeft && menuMode == 0) {
            moveMenuCursor(true);
            menuIndex--;
            if (menuIndex < 0) {

                menuIndex = 4;

            }
        }


        // Select or the left soft key opens the highlighted entry; pressed again on a sub-page, it
        // returns to the main menu.
        if ((keyCode == keyCodeSelect || keyCode == keyCodeSoftLeft)) {//softkey
            if (menuIndex == 0) {
                releaseMenuAssets();
                // Cleared before the switch so keys are ignored until the first game frame has
                // drawn.
                canRender = false;
                gameState = STATE_GAME;
                initLevel();
            } else if (menuIndex == 2) {

                if (menuMode == 0) {
                    menuMode = 2;
                } else {
                    menuMode = 0;
                }
                // Help and about share helpText. Clearing it on the way back makes whichever page
                // opens next build its own text.
                if (menuMode == 0) {
                    helpText = null;
                }
                scrollOffset = 0;

            } else if (menuIndex == 1) {
                if (menuMode == 0) {
                    menuMode = 1;
                } else {
                    menuMode = 0;
                }
                scrollOffset = 0;
            } else if (menuIndex == 3) {

                if (menuMode == 0) {
                    menuMode = 3;
                } else {
                    menuMode = 0;
                }
                if (menuMode == 0) {
                    helpText = null;
                }
                scrollOffset = 0;
            } else if (menuIndex == 4) {
                TheMIDlet.quit();
            }
        }

    }

    /**
     * This method handles the 5 key (KEY_NUM5) for item combinations. With an item held, 5 puts
     * an item on show (flag 2) or combines the held item with the one on show. Without an item, 5
     * closes the close-up and undoes partial combinations, so a combination has to be finished
     * within one viewing.
     */
    private void checkItemUse(int keyCode) {
        if (keyCode != KEY_NUM5) {
            return;
        }
        // Paper ash (type 5) goes from 1 (carried) to 2 (on show). While it is on show, the two
        // hat-frame pieces (types 7 and 4) can be placed on it (flag 2 each). Only when all three
        // are 2 do the matches (type 9) set flag 9, which switches the close-up to the picture
        // with numbers.
        if (pickingItem) {
            if (inventory[selectedItem].reserved == 5 && progressFlags[5] == 1) {
                progressFlags[5] = 2;
                pickingItem = false;
                message = "";
            }
            if (inventory[selectedItem].reserved == 7 && progressFlags[5] == 2) {
                progressFlags[7] = 2;
                pickingItem = false;
                message = "";
            }
            if (inventory[selectedItem].reserved == 4 && progressFlags[5] == 2) {
                progressFlags[4] = 2;
                pickingItem = false;
                message = "";
            }
            if (inventory[selectedItem].reserved == 9 && progressFlags[5] == 2 && progressFlags[4] == 2 && progressFlags[7] == 2) {
                progressFlags[9] = 1;
                pickingItem = false;
                message = "纸灰上映出一些数字。";
            }
            if (inventory[selectedItem].reserved == 10 && progressFlags[10] == 1) {
                progressFlags[10] = 2;
                pickingItem = false;
                message = "";
            }
            // The dart (type 2), used while the seashell (type 10) is on show, uses up both and
            // adds type 11, whose picture is the hitBoxes[10] area of obj1.
            if (inventory[selectedItem].reserved == 2 && progressFlags[2] == 1 && progressFlags[10] == 2) {
                this.consumeInventoryItem(2, 2);
                this.consumeInventoryItem(10, 3);
                this.addInventoryItem(objectsImage, 11, 1, hitBoxes[10][0], hitBoxes[10][1], (hitBoxes[10][2] - hitBoxes[10][0]), (hitBoxes[10][3] - hitBoxes[10][1]));
                pickingItem = false;
                message = "得到带眼的海螺！";
            }
        } else {

            // Closing the close-up rolls the hat pieces back to 1 and clears the revealed numbers,
            // so they have to be placed again next time.
            if (progressFlags[5] == 2) {
                progressFlags[5] = 1;
                if (progressFlags[7] == 2) {
                    progressFlags[7] = 1;
                }
                if (progressFlags[4] == 2) {
                    progressFlags[4] = 1;
                }
                if (progressFlags[9] == 1) {
                    progressFlags[9] = 0;
                }
            }
            if (progressFlags[10] == 2) {
                progressFlags[10] = 1;
            }

        }
    }

    private void handleGameKey(int keyCode) {
        // The intro advances one page per key press. The sixth press (introStep 6) ends it and
        // frees the intro images.
        if (!introDone) {
            introStep++;
            if (introStep == 6) {
                introDone = true;
                introImage1 = null;
                introImage2 = null;
                helpText = null;
                System.gc();
            }
            return;
        }
        //game over
        if (progressFlags[16] == 20) {
            canRender = false;
            gameState = STATE_MENU;
            menuMode = 0;
            unloadAssets();
            return;
        }
        // From here on, the fire/select key is treated exactly like the 5 key.
        if (keyCode == keyCodeSelect) {
            keyCode = KEY_NUM5;
        }
        // Leaving takes two presses of the left soft key in a row. The first press raises the
        // prompt, and any other key cancels it at the end of the else branch.
        if (keyCode == keyCodeSoftLeft) {
            if (exitPending) {
                canRender = false;
                gameState = STATE_MENU;
                menuMode = 0;
                unloadAssets();
            } else {
                exitPending = true;
            }
        } else {
            // A press of 5 while holding an item sets this text further down, unless the scene
            // handler or checkItemUse replaces it. If the text is still showing at the next key,
            // that key drops the held item.
            if (message.equals("无效使用！")) {
                pickingItem = false;
                handCursor.currentFrame = 0;
            }
            message = "";
            if (showInventory) {
                handleInventoryKey(keyCode);
            } else {
                if (handCursor.currentFrame == 1 && keyCode == KEY_NUM5) {
                    message = "无效使用！";
                } else {
                    message = "";
                }
                // Key 1 opens the inventory bar, except while flag 11 is 2, when the bedroom uses
                // the digit keys to enter a tune.
                if (keyCode == KEY_NUM1 && progressFlags[11] != 2) {
                    showInventory = true;
                }
                if (keyCode == keyCodeSelect) {
                    keyCode = KEY_NUM5;
                }
                if (scene == SCENE_DATING) {
                    handleDatingKey(keyCode);
                } else if (scene == SCENE_CHUCANGSHI) {
                    handleChucangshiKey(keyCode);
                } else if (scene == SCENE_SHUFANG) {
                    handleShufangKey(keyCode);
                } else if (scene == SCENE_WOSHI) {
                    handleWoshiKey(keyCode);
                } else if (scene == SCENE_TIANHUABAN) {
                    this.handleCeilingKey(keyCode);
                } else if (scene == SCENE_BUTTERFLY) {
                    this.handleButterflyKey(keyCode);
                }
                // The order matters: the scene handler sees the key first, then item combinations,
                // then cursor movement. Every key reaches updateCursorMovement, so 2, 4, 6 and 8
                // also move the cursor when a scene has used them.
                checkItemUse(keyCode);
                updateCursorMovement(keyCode);
            }

            exitPending = false;
        }
    }

    /**
     * Close-up over the room: the paper ash (flag 5 = 2) or the seashell (flag 10 = 2), shown on
     * the panel from drawDialogPanel. The ash picture hangs from panelY, e.g. row 7 is 33 wide, so
     * x = (176 - 33) / 2 = 71. Once the numbers are revealed (flag 9 = 1), the 33-pixel-tall row 8
     * picture is centred on panelY instead, with its top at 60 - 16 = 44.
     */
    private void drawSceneObjects() {
        if (progressFlags[5] == 2) {
            drawDialogPanel();
            if (progressFlags[9] == 1) {
                graphics.setClip((screenWidth - (hitBoxes[8][2] - hitBoxes[8][0])) / 2, panelY - ((hitBoxes[8][3] - hitBoxes[8][1]) / 2), (hitBoxes[8][2] - hitBoxes[8][0]), hitBoxes[8][3] - hitBoxes[8][1]);
                graphics.drawImage(objectsImage, (screenWidth - (hitBoxes[8][2] - hitBoxes[8][0])) / 2 - hitBoxes[8][0], panelY - ((hitBoxes[8][3] - hitBoxes[8][1]) / 2) - hitBoxes[8][1], 0);
                // Every clipped draw restores the full-screen clip. The clip stays on the Graphics
                // object and would otherwise cut off everything drawn later.
                graphics.setClip(0, 0, screenWidth, screenHeight);
            } else {
                graphics.setClip((screenWidth - (hitBoxes[7][2] - hitBoxes[7][0])) / 2, panelY, (hitBoxes[7][2] - hitBoxes[7][0]), hitBoxes[7][3] - hitBoxes[7][1]);
                graphics.drawImage(objectsImage, (screenWidth - (hitBoxes[7][2] - hitBoxes[7][0])) / 2 - hitBoxes[7][0], panelY - hitBoxes[7][1], 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        } else if (progressFlags[10] == 2) {
            drawDialogPanel();
            graphics.setClip((screenWidth - (hitBoxes[11][2] - hitBoxes[11][0])) / 2, panelY, (hitBoxes[11][2] - hitBoxes[11][0]), hitBoxes[11][3] - hitBoxes[11][1]);
            graphics.drawImage(objectsImage2, ((screenWidth - (hitBoxes[11][2] - hitBoxes[11][0])) / 2) - hitBoxes[11][0], panelY - hitBoxes[11][1], 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // The cursor is drawn last so it stays on top, and not at all while the inventory bar is
        // open.
        if (!showInventory) {
            updateAndDrawPlayer();
        }
    }


    /**
     * Draws the 102x86 panel at x = (176 - 102) / 2 = 37, y = 20. The image is offset by -176 in
     * y, so its rows from 176 downward land in the clip.
     */
    private void drawDialogPanel() {
        graphics.setClip((screenWidth - 102) / 2, 20, 102, 86);
        graphics.drawImage(objectsImage2, ((screenWidth - 102) / 2), 20 - 176, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Main-room clicks. The cursor's centre point is tested against hitBoxes[1] and against the
     * same box moved 80 pixels right.
     */
    private void handleDatingKey(int keyCode) {
        int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
        int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
        switch (handCursor.currentFrame) {
            default:
                break;
            // Frame 1 means an item is held. Pollen (type 18) on either spot, with 5 pixels of
            // slack sideways and 10 vertically, is used up (flag 18 becomes 2). Giving the crystal
            // (type 8) to the firefly moves flag 16 from 17 to 18.
            case 1:
                if (keyCode == KEY_NUM5) {
                    if (inventory[selectedItem].reserved == 18 && progressFlags[18] == 1 && x > hitBoxes[1][0] - 5 && x < hitBoxes[1][2] + 5 && y > hitBoxes[1][1] - 10 && y < hitBoxes[1][3] + 10) {
                        this.consumeInventoryItem(18, 2);
                        return;
                    }
                    if (inventory[selectedItem].reserved == 18 && progressFlags[18] == 1 && x > hitBoxes[1][0] - 5 + 80 && x < hitBoxes[1][2] + 5 + 80 && y > hitBoxes[1][1] - 10 && y < hitBoxes[1][3] + 10) {
                        this.consumeInventoryItem(18, 2);
                        return;
                    }
                    if (inventory[selectedItem].reserved == 8 && this.fireflySprite != null && this.handCursor.collidesWith(fireflySprite) && progressFlags[16] == 17) {
                        this.consumeInventoryItem(8, 1);
                        progressFlags[16] = 18;
                        message = "他拿到水晶后消失了。";
                        return;
                    }
                }
                break;
            case 2:
                // Frame 2 means drawDatingRoom highlighted a spot this frame. Once the pollen is
                // used, hitBoxes[0] starts the butterflies (flag 0 = 1). After they are gone (flag
                // 0 >= 2), the left spot opens the three-way choice (flag 1 = 1). The right spot
                // sets flag 15 to 3 once flag 16 is 12 and the wire is joined (flag 14 = 1).
                if (keyCode == KEY_NUM5 && progressFlags[1] == 0) {

                    if (progressFlags[0] == 0 && x > hitBoxes[0][0] && x < hitBoxes[0][2] && y > hitBoxes[0][1] && y < hitBoxes[0][3] && progressFlags[18] == 2) {
                        progressFlags[0] = 1;
                    } else if (progressFlags[0] >= 2 && progressFlags[1] == 0 && x > hitBoxes[1][0] && x < hitBoxes[1][2] && y > hitBoxes[1][1] && y < hitBoxes[1][3]) {
                        progressFlags[1] = 1;
                    } else if (progressFlags[0] >= 2 && progressFlags[1] == 0 && x > hitBoxes[1][0] + 80 && x < hitBoxes[1][2] + 80 && y > hitBoxes[1][1] && y < hitBoxes[1][3] && progressFlags[16] == 12 && progressFlags[14] == 1) {
                        progressFlags[15] = 3;
                        message = "幽仆:\n    呜呜..呜呜..";

                    }
                } else if (progressFlags[1] == 1 && choiceSprite != null) {
                    if (keyCode == KEY_NUM7) {
                        if (choiceSprite.currentFrame > 0) {
                            choiceSprite.currentFrame--;
                        }
                    } else if (keyCode == KEY_NUM9) {
                        if (choiceSprite.currentFrame < 2) {
                            choiceSprite.currentFrame++;
                        }
                    } else if (keyCode == keyCodeSelect || keyCode == KEY_NUM5) {
                        progressFlags[1] = 0;
                        // Frame 0 leads to the storage room, 1 to the study and 2 to the bedroom.
                        // releaseDatingAssets also resets flag 1, so the choice is closed on
                        // return.
                        switch (choiceSprite.currentFrame) {
                            case 0:
                                this.scene = SCENE_CHUCANGSHI;
                                releaseDatingAssets();
                                break;
                            case 1:
                                this.scene = SCENE_SHUFANG;
                                releaseDatingAssets();
                                break;
                            case 2:
                                this.scene = SCENE_WOSHI;
                                releaseDatingAssets();
                                break;
                            default:
                                break;
                        }
                    }
                    // '*' jumps to the ceiling scene from the open choice.
                    if (keyCode == KEY_STAR) {
                        this.scene = SCENE_TIANHUABAN;
                        this.releaseDatingAssets();
                    }
                }
                break;
        }
    }

    /**
     * Sets a speed of 3 pixels per tick, about 37 pixels a second, which lasts until any key is
     * released. Keys on different axes combine into a diagonal move.
     */
    private void updateCursorMovement(int keyCode) {
        if (handCursor == null) {
            return;
        }
        if (keyCode == keyCodeUp || keyCode == KEY_NUM2) {
            handCursor.dy = -3;
        } else if (keyCode == keyCodeLeft || keyCode == KEY_NUM4) {
            handCursor.dx = -3;
        } else if (keyCode == keyCodeDown || keyCode == KEY_NUM8) {
            handCursor.dy = 3;
        } else if (keyCode == keyCodeRight || keyCode == KEY_NUM6) {
            handCursor.dx = 3;
        }
    }

    /**
     * Any release stops the cursor on both axes. In other states, releases do nothing.
     */
    public void keyReleased(int keyCode) {
        if (!canRender) {
            return;
        }
        switch (gameState) {
            case STATE_GAME:
                handCursor.dx = 0;
                handCursor.dy = 0;
                break;
            default:
                break;
        }
    }


    private Thread gameThread;

    /**
     * Fixed-step loop: each pass repaints and waits for the paint, then sleeps for what is left of
     * 80 ms. When painting is fast that gives about 12.5 ticks a second. A 30 ms paint sleeps 50
     * ms; a paint longer than 80 ms sleeps 0 and the game simply runs slower. Every tick count in
     * this class (splash length, animation stages, cursor speed) is in these 80 ms steps.
     */
    public void run() {
        long startTime = 0L;
        long finishTime = 0L;
        long timeDiff = 0L;
        int sleepTime = 0;
        while (running) {
            startTime = System.currentTimeMillis();

            if (!paused) {
                repaint();

                // serviceRepaints blocks until paint has run, so the timing below measures the
                // real frame cost. State changes made inside paint are also finished before the
                // sleep.
                serviceRepaints();

            }

            finishTime = System.currentTimeMillis();

            timeDiff = (finishTime - startTime);

            sleepTime = (int) (80 - timeDiff);

            try {
                Thread.sleep(sleepTime > 0 ? sleepTime : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads /name.png from the application resources. On failure it logs the name and returns
     * null.
     */
    private Image loadImage(String resourceName) {
        System.out.println("load image " + resourceName + " !");

        try {
            return Image.createImage("/" + resourceName + ".png");
        } catch (Exception e) {
            System.out.println("load image " + resourceName + " error !");
            return null;
        }
    }

    private void drawSplash() {
        graphics.setColor(255, 255, 255);

        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (null == splashImage) {
            splashImage = loadImage("m");
        }
        splashTimer++;
        // 30 ticks of 80 ms, about 2.4 seconds.
        if (splashTimer < 30) {
            graphics.drawImage(splashImage,
                    (screenWidth - splashImage.getWidth()) / 2,
                    (screenHeight - splashImage.getHeight()) / 2,
                    0);
        } else {
            splashTimer = 0;
            splashImage = null;
            // Relies on STATE_MENU being STATE_SPLASH + 1.
            gameState++;
        }
    }

    private void drawMenu() {
        //清背景
        graphics.setColor(7, 11, 20);
        graphics.fillRect(0, 0, screenWidth, screenHeight);


        if (menuMode == 0) {
            if (logoSprite == null) {
                try {
                    logoSprite = new Sprite(this.loadImage("logo-di"), 4);
                    logoSprite.frames[1][0] = logoSprite.frames[1][0] + 1;
                    logoSprite.frames[2][0] = logoSprite.frames[2][0] + 2;
                    logoSprite.frames[3][0] = logoSprite.frames[3][0] + 2;
                    logoSprite.x = (screenWidth - logoSprite.frames[logoSprite.currentFrame][2]) / 2;
                    logoSprite.y = (screenHeight - logoSprite.frames[logoSprite.currentFrame][3]) / 2 + 10;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            logoSprite.paint(graphics);

            if (this.logoCharImage == null) {
                logoCharImage = loadImage("logo-kuan");
            }
            graphics.drawImage(logoCharImage, (screenWidth - logoCharImage.getWidth()) / 2, 148, 0);
            if (null == logoImage) {
                logoImage = loadImage("LOGO");
            }
            graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2 - 20, 0);

            if (menuSprite == null) {
                try {
                    menuSprite = new Sprite(loadImage("menu"), 5);
                    menuSprite.y = 170;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The menu image frames are not in menu order: entries 0..4 use frames 0, 3, 2, 1, 4,
            // each with its own small x nudge.
            if (menuIndex == 0) {
                menuSprite.currentFrame = 0;
                menuSprite.x = (screenWidth - menuSprite.frames[menuSprite.currentFrame][2]) / 2 + 5;
            } else if (menuIndex == 1) {
                menuSprite.currentFrame = 3;
                menuSprite.x = (screenWidth - menuSprite.frames[menuSprite.currentFrame][2]) / 2 - 4;
            }
            if (menuIndex == 2) {
                menuSprite.currentFrame = 2;
                menuSprite.x = (screenWidth - menuSprite.frames[menuSprite.currentFrame][2]) / 2 - 1;
            }
            if (menuIndex == 3) {
                menuSprite.currentFrame = 1;
                menuSprite.x = (screenWidth - menuSprite.frames[menuSprite.currentFrame][2]) / 2 + 3;
            }
            if (menuIndex == 4) {
                menuSprite.currentFrame = 4;
                menuSprite.x = (screenWidth - menuSprite.frames[menuSprite.currentFrame][2]) / 2 - 5;
            }
            menuSprite.paint(graphics);
        } else if (menuMode == 1) {
            drawSoundSettings();
        } else if (menuMode == 2) {//帮助

            drawHelpScreen();

        } else if (menuMode == 3) {
            drawAboutScreen();
        }

    }

    /**
     * Six pages: introStep 0 and 1 use pre1, 2 to 5 use pre2. pre1 is freed as soon as the second
     * picture is needed.
     */
    private void drawIntro() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (introStep < 2) {
            if (introImage1 == null) {
                introImage1 = loadImage("pre1");
            }

            graphics.drawImage(introImage1, 0, -2, 0);

            switch (introStep) {

                case 0:
                    drawMessage("艾玛一直对上次水晶球\n中映出的神秘女人与城");
                    break;
                case 1:
                    drawMessage("堡充满了疑惑。");
                    break;
                default:
                    break;
            }
        } else {
            introImage1 = null;
            System.gc();
            if (introImage2 == null) {
                introImage2 = loadImage("pre2");
            }

            graphics.drawImage(introImage2, 0, -2, 0);

            switch (introStep) {
                case 2:
                    drawMessage("经过一番调查，终于找\n到了幻像中那座白色的");
                    break;
                case 3:
                    drawMessage("城堡。确定了她下一站\n探宝之地，走在通往城");
                    break;
                case 4:
                    drawMessage("堡的石路上，她已经感\n觉到了空气中弥漫的一");
                    break;
                case 5:
                    drawMessage("丝危险的味道......");
                    break;
                default:
                    break;
            }
        }
    }

    private void moveMenuCursor(boolean up) {
        if (logoSprite != null) {
            if (up) {
                logoSprite.currentFrame--;
                if (logoSprite.currentFrame < 0) {
                    logoSprite.currentFrame = logoSprite.frameCount - 1;
                }
            } else {
                logoSprite.currentFrame = (logoSprite.currentFrame + 1) % logoSprite.frameCount;
            }
        }
    }

    private void drawHelpScreen() {
        //介绍信息
        try {
            if (helpText == null) {
                String helpMessage = "";
                helpMessage += "[游戏名称]\n";
                helpMessage += "古宝魅影之五芒星之咒\n";
                helpMessage += "[开发商]\n";
                helpMessage += "示例互动工作室\n";
                helpMessage += "[内容简介]\n";
                helpMessage += "艾玛一直对上次在水晶球中映像出的神秘女人与城堡充满了疑惑。经过她的一番调查，终于找到了幻像中那座白色的城堡。并确定了她下一站的探宝之地，走在通往城堡的白石路上，她已经感觉到了空气中弥漫着的一丝危险的味道......";
                helpMessage += "\n";
                helpMessage += "[使用说明]\n";
                helpMessage += softLeftLabel + ":选择菜单\n";
                helpMessage += "2键或上:向上移动鼠标\n";
                helpMessage += "8键或下:向下移动鼠标\n";
                helpMessage += "4键或左:向左移动鼠标\n";
                helpMessage += "6键或右:向右移动鼠标\n";
                helpMessage += "5键:点击物品或使用道具\n";
                helpMessage += "7键:左旋门把手\n";
                helpMessage += "9键:右旋门把手\n";
                helpMessage += "0键:退出房间\n";
                // Wrapped to screenWidth - 18 = 158 pixels. The text is built once and kept until
                // the menu clears helpText.
                helpText = wrapText(helpMessage, (screenWidth - 18), smallFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setFont(smallFont);
        graphics.setColor(100, 100, 255);
        graphics.drawString("帮助信息", (screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2), 8, 0);
        graphics.drawString("____________", (screenWidth / 2 - smallFont.stringWidth("____________") / 2), 13, 0);
        scrollOffset = drawTextList(helpText, 5, 30, scrollOffset, linesPerPage, smallFont);
    }

    private void drawSoundSettings() {
        graphics.setColor(1, 1, 1);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(smallFont);
        graphics.setColor(100, 100, 255);
        graphics.drawString("声音设置", (screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2), 8, 0);
        graphics.drawString("____________", (screenWidth / 2 - smallFont.stringWidth("____________") / 2), 13, 0);
        if (SoundClip.enabled) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("打开声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, (screenHeight / 2 - 15), 0);
            // The '*' marks the active choice.
            graphics.drawString("*", (screenWidth - smallFont.stringWidth("打开声音")) / 2 - 8, (screenHeight / 2 - 15 + 2), 0);
            graphics.setColor(200, 200, 200);
            graphics.drawString("关闭声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, (screenHeight / 2 + 5), 0);
        } else {
            graphics.setColor(200, 200, 200);
            graphics.drawString("打开声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, (screenHeight / 2 - 15), 0);
            graphics.setColor(255, 255, 255);
            graphics.drawString("关闭声音", (screenWidth - smallFont.stringWidth("打开声音")) / 2, (screenHeight / 2 + 5), 0);
            graphics.drawString("*", (screenWidth - smallFont.stringWidth("打开声音")) / 2 - 8, (screenHeight / 2 + 5 + 2), 0);

        }
    }

    private void drawAboutScreen() {
        //介绍信息
        try {
            if (helpText == null) {
                String helpMessage = "";
                helpMessage += "示例互动工作室制作发行";
                helpMessage += "\n";
                helpMessage += "网址:www.studio.example";
                helpMessage += "\n";
                helpMessage += "客服电话:000-00000000";
                helpMessage += "\n";
                helpMessage += "客服Mail:support@studio.example";
                helpMessage += "\n";
                helpText = wrapText(helpMessage, (screenWidth - 18), smallFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setFont(smallFont);
        graphics.setFont(smallFont);
        graphics.setColor(100, 100, 255);
        graphics.drawString("关于信息", (screenWidth / 2 - smallFont.stringWidth("帮助信息") / 2), 8, 0);
        graphics.drawString("____________", (screenWidth / 2 - smallFont.stringWidth("____________") / 2), 13, 0);
        scrollOffset = drawTextList(helpText, 5, 30, scrollOffset, linesPerPage, smallFont);
    }


    /**
     * Draws up to maxItems lines from scrollPosition on, each font height plus 2 pixels below the
     * last. It returns the start index clamped to 0..length-1, and callers store it back into
     * scrollOffset so scrolling stops at the ends. The last line may scroll to the top, so a
     * 25-line text accepts offsets 0 to 24. The array must not be empty; wrapText never returns an
     * empty one.
     */
    private int drawTextList(String[] textList, int x, int y, int scrollPosition,
                             int maxItems, Font font) {
        int firstItem = scrollPosition;

        int linePadding = 2;

        graphics.setFont(font);
        if (firstItem <= 0) {
            firstItem = 0;
        }

        if (firstItem >= (textList.length - 1)) {
            firstItem = textList.length - 1;
        }

        graphics.setColor(255, 255, 255);

        for (int i = 0; i < maxItems; i++) {
            if ((i + firstItem) < textList.length) {
                graphics.drawString(textList[i + firstItem], x, y + (i * (smallFont.getHeight() + linePadding)), 0);
            }
        }
        return firstItem;
    }


    /*
     * 资源释放
     */

    public void releaseMenuAssets() {

        helpText = null;
        logoImage = null;
        menuSprite = null;
        logoCharImage = null;
        logoSprite = null;
        System.gc();
    }

    /**
     * Stops the cursor at the screen edges. The tests use the position before this tick's step, so
     * the cursor can end up to one 3-pixel step past an edge. For example, moving left from x = 1
     * gives x = -2, and the next tick stops it.
     */
    private void updateAndDrawPlayer() {
        if (handCursor.dx > 0 && handCursor.x > (screenWidth - handCursor.frames[handCursor.currentFrame][2])) {
            handCursor.dx = 0;
        }
        if (handCursor.dx < 0 && handCursor.x < 0) {
            handCursor.dx = 0;
        }
        if (handCursor.dy > 0 && handCursor.y > (screenHeight - handCursor.frames[handCursor.currentFrame][3])) {
            handCursor.dy = 0;
        }
        if (handCursor.dy < 0 && handCursor.y < 0) {
            handCursor.dy = 0;
        }
        handCursor.update();
        // Holding an item overrides whatever frame the room chose. While pickingItem is set, the
        // hover frame 2 never shows and the scene key handlers see frame 1.
        if (pickingItem) {
            handCursor.currentFrame = 1;
        }
        handCursor.paint(graphics);
    }

    private void drawGame() {
        if (!introDone) {
            drawIntro();
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (scene == SCENE_DATING) {
                drawDatingRoom();
            } else if (scene == SCENE_SHUFANG) {
                drawShufangRoom();
            } else if (scene == SCENE_CHUCANGSHI) {
                drawChucangshiRoom();
            } else if (scene == SCENE_WOSHI) {
                drawWoshiRoom();
            } else if (scene == SCENE_TIANHUABAN) {
                drawCeilingScene();
            } else if (scene == SCENE_BUTTERFLY) {
                this.drawButterflyScene();
            }
            drawSceneObjects();
            if (showInventory) {
                drawInventoryBar();

            }
            // While the exit prompt is up, message is rewritten every frame, so any other text
            // stays hidden until a key clears exitPending.
            if (exitPending) {
                graphics.setColor(187, 171, 93);
                graphics.fillRect(0, (screenHeight - 60), screenWidth, 3);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, (screenHeight - 60 + 3), screenWidth, 53 + 34);
                message = "确定要退出吗？\n" + softLeftLabel + "确定";
            }
        }

        // The bottom 60 pixels become the message box: a 3-pixel band, then black. The inventory
        // bar paints its own backdrop there, so the box is skipped while the bar is open.
        if (message.length() > 0) {
            if (!showInventory) {
                graphics.setColor(187, 171, 93);
                graphics.fillRect(0, (screenHeight - 60), screenWidth, 3);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, (screenHeight - 60 + 3), screenWidth, 53 + 34);
            }
            drawMessage(message);
        }
    }


    private void drawMovingPanel(int panelOffset, boolean drawChandelier) {
        drawMovingPanel(panelOffset, drawChandelier, true);
    }

    /**
     * Draws the hanging panel with its top at y = panelOffset. It has a 4-pixel-wide chain at x 88
     * made of 24-pixel pieces reaching up to y 10, plus the chandelier below it when drawChandelier
     * is set.
     * tileCount = (panelOffset - 10) / 24 + 1; for 90 that gives 4 pieces at y 66, 42, 18 and -6,
     * with the last trimmed to y 10..18. Java division truncates toward zero, so an offset of -20
     * gives 0 pieces.
     */
    private void drawMovingPanel(int panelOffset, boolean drawChandelier, boolean drawCrystal) {
        int xStart = 88;
        int yStart = panelOffset;
        int tileCount = (panelOffset - 10) / 24 + 1;
        for (int i = tileCount; i > 0; i--) {
            int offsetY = yStart - i * 24;
            int height = 24;
            if (offsetY < 10) {
                int diff = 10 - offsetY;
                height = height - diff;
                offsetY = 10;
            }
            graphics.setClip(xStart, offsetY, 4, height);
            graphics.drawImage(objectsImage, xStart - 141, yStart - i * 24 - 21, 0);

            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (drawChandelier) {
            // The lower pieces (53x28 at the offset, then 65x32 starting 25 pixels lower) are
            // drawn only while the top is above y 145, and each is cut off at y 180.
            if (yStart < 145 && yStart + 28 < 180) {
                int height = 28;
                if (180 - yStart < 28) {
                    height = 180 - yStart;
                }
                graphics.setClip(xStart - 25, yStart, 53, height);
                graphics.drawImage(objectsImage, xStart - 25 - 153, yStart, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (yStart + 25 < 180) {
                    height = 32;
                    if (180 - (yStart + 25) < 32) {
                        height = 180 - yStart - 25;
                    }
                    graphics.setClip(xStart - 31, yStart + 25, 65, height);
                    graphics.drawImage(objectsImage, xStart - 31 - 147, yStart + 25 - 30, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
                // Source (105, 45), 9x9, is the rectangle given to item type 8 in initLevel, so
                // the crystal shows on the panel while flag 8 is 1. Passing false for
                // drawCrystal hides it after the crystal is taken back.
                if (progressFlags[8] == 1 && drawCrystal && yStart + 18 < 180) {
                    graphics.setClip(xStart - 3, yStart + 18, 9, 9);
                    graphics.drawImage(objectsImage, xStart - 3 - 105, yStart + 18 - 45, 0);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                }
            }
        }
    }


//天花板

    private void releaseCeilingAssets() {
        tianhuabanImage = null;
        lampSprite = null;
    }

    /**
     * Ceiling keys: 0 returns to the main room. With frame 2, 5 joins the wire (flag 14), takes
     * the chandelier, pulls the fitted handle (flag 3 from 2 to 3), works the top spot, or takes
     * the crystal back at stage 16. With an item held, 5 fits the handle (type 3), uses the
     * chandelier (type 15) at stage 1, or sets the crystal (type 8) at stage 2.
     */
    private void handleCeilingKey(int keyCode) {
        int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
        int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
        if (keyCode == KEY_NUM0) {
            this.releaseCeilingAssets();
            this.scene = SCENE_DATING;

        } else if (keyCode == KEY_NUM5) {
            if (handCursor.currentFrame == 2) {
                if (x > hitBoxes[13][0] && x < hitBoxes[13][2] && y > hitBoxes[13][1] && y < hitBoxes[13][3] && progressFlags[14] == 0) {
                    progressFlags[14] = 1;
                    this.message = "电线接好了。";
                }
                if (progressFlags[15] == 0 && lampSprite != null && handCursor.collidesWith(lampSprite)) {
                    this.addInventoryItem(objectsImage, 15, 1, 123, 49, 23, 13);
                    lampSprite = null;
                    this.message = "得到吊灯！";
                }
                if (x > hitBoxes[14][0] && x < hitBoxes[14][2] && y > hitBoxes[14][1] && y < hitBoxes[14][3] && progressFlags[3] == 2) {
                    progressFlags[3] = 3;
                }
                // The top spot acts at the very start (stage 0) and again once the room light is
                // on (flag 15 = 3) with the panel resting at stage 12.
                if (x > hitBoxes[15][0] && x < hitBoxes[15][2] && y > hitBoxes[15][1] && y < hitBoxes[15][3] && (progressFlags[16] == 0 || progressFlags[15] == 3 && progressFlags[16] == 12)) {
                    if (progressFlags[16] == 0) {
                        progressFlags[16] = 1;
                    } else {
                        progressFlags[16] = 13;
                    }
                }
                if (x > 80 && x < (80 + 20) && y > 95 && y < (95 + 40) && progressFlags[16] == 16) {
                    this.addInventoryItem(objectsImage, 8, 0, 105, 45, 9, 9);
                    progressFlags[16] = 17;
                    this.message = "得到紫水晶！";
                }
            } else if (handCursor.currentFrame == 1 || this.pickingItem) {
                if (progressFlags[3] == 1 && x > hitBoxes[14][0] && x < hitBoxes[14][2] && y > hitBoxes[14][1] && y < hitBoxes[14][3] && inventory[selectedItem].reserved == 3) {
                    this.consumeInventoryItem(3, 2);
                    this.message = "门把手装好了，这回可以拉动了。";
                    return;
                }
                if (inventory[selectedItem].reserved == 15 && x > 80 && x < (80 + 20) && y > 65 && y < (65 + 70) && progressFlags[15] == 1 && progressFlags[16] == 1) {
                    this.consumeInventoryItem(15, 2);
                    progressFlags[16] = 2;
                } else if (inventory[selectedItem].reserved == 8 && x > 80 && x < (80 + 20) && y > 95 && y < (95 + 40) && progressFlags[8] == 0 && progressFlags[16] == 2) {
                    this.consumeInventoryItem(8, 1);
                    progressFlags[16] = 3;
                    return;
                }
            }
        }
    }

    private void drawCeilingScene() {
        // Cleared every frame and set to 2 below over live spots. updateAndDrawPlayer turns it to
        // 1 while an item is held.
        handCursor.currentFrame = 0;
        if (tianhuabanImage == null) {
            tianhuabanImage = loadImage("tianhuaban");
        }
        graphics.drawImage(tianhuabanImage, 0, 0, 0);
        graphics.setClip(15, 120, 145, 27);
        graphics.drawImage(objectsImage, -199, 85, 0);
        if (progressFlags[14] == 0) {
            graphics.setClip(15, 112, 143, 16);
            graphics.drawImage(objectsImage, -201, 93, 0);
        } else {
            graphics.setClip(15, 112, 143, 19);
            graphics.drawImage(objectsImage, -201, 112, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (progressFlags[15] == 0) {
            if (this.lampSprite == null) {
                try {
                    // Starts at the same obj1 point (147, 30) as the lower panel piece drawn by
                    // drawMovingPanel.
                    this.lampSprite = new Sprite(objectsImage, 1);
                    this.lampSprite.frames[0][0] = 147;
                    this.lampSprite.frames[0][1] = 30;
                    this.lampSprite.frames[0][2] = 66;
                    this.lampSprite.frames[0][3] = 32;
                    this.lampSprite.boxWidth = this.lampSprite.frames[0][2];
                    this.lampSprite.boxHeight = this.lampSprite.frames[0][3];
                    this.lampSprite.x = 100;
                    this.lampSprite.y = 120;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (handCursor.collidesWith(lampSprite)) {
                handCursor.currentFrame = 2;
            }
            this.lampSprite.paint(graphics);
        }
        if (progressFlags[3] == 2) {
            graphics.setClip(hitBoxes[14][0], hitBoxes[14][1], hitBoxes[14][2] - hitBoxes[14][0], hitBoxes[14][3] - hitBoxes[14][1]);
            graphics.drawImage(objectsImage, hitBoxes[14][0], hitBoxes[14][1], 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (progressFlags[3] == 3) {
            graphics.setClip(47, 158, 86, 25);
            graphics.drawImage(objectsImage, -263 - 50, 158 - 35, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // Flag 16 drives the ceiling sequence. 1: chain only. 2: after the chandelier (type 15) is
        // used. 3: after the crystal is placed. 4 to 7: lowering. 8: hands over to the main room.
        // 9 to 12: chain drawn to y 177 with no lower pieces. 13 to 15: raising, one stage per
        // tick. 16: up again with the crystal. 17: after the crystal is taken.
        if (progressFlags[16] == 1) {
            drawMovingPanel(90, false);
        } else if (progressFlags[16] == 2) {
            drawMovingPanel(90, true);
        } else if (progressFlags[16] == 3) {
            drawMovingPanel(90, true);
        } else if (progressFlags[16] == 4) {
            drawMovingPanel(100, true);
            // animTicks is zeroed only when stage 4 starts, so the thresholds 3, 6, 9 and 12 are
            // cumulative and each stage lasts 3 or 4 ticks.
            this.animTicks++;
            if (this.animTicks > 3) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 5) {
            drawMovingPanel(110, true);
            this.animTicks++;
            if (this.animTicks > 6) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 6) {
            drawMovingPanel(120, true);
            this.animTicks++;
            if (this.animTicks > 9) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 7) {
            drawMovingPanel(130, true);
            this.animTicks++;
            if (this.animTicks > 12) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 8) {
            // Switching scene here returns before the hover checks. drawDatingRoom continues from
            // stage 8 with animTicks starting again at 0.
            this.scene = SCENE_DATING;
            this.releaseCeilingAssets();
            this.animTicks = 0;
            return;
        } else if (progressFlags[16] > 8 && progressFlags[16] < 13) {
            drawMovingPanel(177, false);
        } else if (progressFlags[16] == 13) {
            drawMovingPanel(130, true);
            // This is always true inside this branch, so stages 13, 14 and 15 each last a single
            // tick.
            if (progressFlags[16] < 16) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 14) {
            drawMovingPanel(120, true);
            if (progressFlags[16] < 16) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 15) {
            drawMovingPanel(110, true);
            if (progressFlags[16] < 16) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 16) {
            drawMovingPanel(90, true);
        } else if (progressFlags[16] == 17) {
            drawMovingPanel(90, true, false);
        }
        // Lowering starts only when the crystal is in place (stage 3) and the handle has been
        // pulled (flag 3 = 3).
        if (progressFlags[16] == 3 && progressFlags[3] == 3) {
            progressFlags[16] = 4;
            this.animTicks = 0;
        }
        int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
        int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
        if (x > hitBoxes[13][0] && x < hitBoxes[13][2] && y > hitBoxes[13][1] && y < hitBoxes[13][3] && progressFlags[14] == 0) {
            handCursor.currentFrame = 2;
        }
        if (x > 80 && x < (80 + 20) && y > 95 && y < (95 + 40) && progressFlags[16] == 16) {
            handCursor.currentFrame = 2;
        }
        if (x > hitBoxes[14][0] && x < hitBoxes[14][2] && y > hitBoxes[14][1] && y < hitBoxes[14][3] && progressFlags[3] == 2) {
            handCursor.currentFrame = 2;
        }
        if (x > hitBoxes[15][0] && x < hitBoxes[15][2] && y > hitBoxes[15][1] && y < hitBoxes[15][3] && (progressFlags[16] == 0 || progressFlags[15] == 3 && progressFlags[16] == 12)) {
            handCursor.currentFrame = 2;
        }
    }

//大厅

    private void releaseDatingAssets() {
        datingImage = null;
        leftPotSprite = null;
        rightPotSprite = null;
        butterflies = null;
        butterflyPaths = null;
        choiceSprite = null;
        // Closing the choice here means the main room never reopens with it showing.
        progressFlags[1] = 0;
        fireflySprite = null;
        lightImage = null;
    }

    /**
     * Butterfly swarm in the main room. There are five paths of ten waypoints each. Butterfly i
     * follows path i % 5 and reuses image i % 5, so 15 butterflies need only five images. reserved
     * counts ticks and the waypoint is reserved / 2, so each point is held for two ticks and the
     * wing frame flips at every point.
     */
    private void updateButterflies() {
        if (butterflyPaths == null) {
            butterflyPaths = new int[7][10][2];
            butterflyPaths[0][0][0] = 64;
            butterflyPaths[0][0][1] = 26;
            butterflyPaths[0][1][0] = 70;
            butterflyPaths[0][1][1] = 35;
            butterflyPaths[0][2][0] = 66;
            butterflyPaths[0][2][1] = 42;
            butterflyPaths[0][3][0] = 60;
            butterflyPaths[0][3][1] = 50;
            butterflyPaths[0][4][0] = 45;
            butterflyPaths[0][4][1] = 57;
            butterflyPaths[0][5][0] = 44;
            butterflyPaths[0][5][1] = 60;
            butterflyPaths[0][6][0] = 35;
            butterflyPaths[0][6][1] = 70;
            butterflyPaths[0][7][0] = 40;
            butterflyPaths[0][7][1] = 80;
            butterflyPaths[0][8][0] = 44;
            butterflyPaths[0][8][1] = 83;
            butterflyPaths[0][9][0] = 48;
            butterflyPaths[0][9][1] = 89;
            butterflyPaths[1][0][0] = 99;
            butterflyPaths[1][0][1] = 32;
            butterflyPaths[1][1][0] = 102;
            butterflyPaths[1][1][1] = 37;
            butterflyPaths[1][2][0] = 110;
            butterflyPaths[1][2][1] = 42;
            butterflyPaths[1][3][0] = 104;
            butterflyPaths[1][3][1] = 50;
            butterflyPaths[1][4][0] = 113;
            butterflyPaths[1][4][1] = 57;
            butterflyPaths[1][5][0] = 109;
            butterflyPaths[1][5][1] = 60;
            butterflyPaths[1][6][0] = 117;
            butterflyPaths[1][6][1] = 70;
            butterflyPaths[1][7][0] = 122;
            butterflyPaths[1][7][1] = 80;
            butterflyPaths[1][8][0] = 115;
            butterflyPaths[1][8][1] = 83;
            butterflyPaths[1][9][0] = 121;
            butterflyPaths[1][9][1] = 89;
            butterflyPaths[2][0][0] = 94;
            butterflyPaths[2][0][1] = 38;
            butterflyPaths[2][1][0] = 110;
            butterflyPaths[2][1][1] = 37;
            butterflyPaths[2][2][0] = 102;
            butterflyPaths[2][2][1] = 42;
            butterflyPaths[2][3][0] = 116;
            butterflyPaths[2][3][1] = 50;
            butterflyPaths[2][4][0] = 124;
            butterflyPaths[2][4][1] = 57;
            butterflyPaths[2][5][0] = 135;
            butterflyPaths[2][5][1] = 60;
            butterflyPaths[2][6][0] = 128;
            butterflyPaths[2][6][1] = 70;
            butterflyPaths[2][7][0] = 133;
            butterflyPaths[2][7][1] = 80;
            butterflyPaths[2][8][0] = 130;
            butterflyPaths[2][8][1] = 83;
            butterflyPaths[2][9][0] = 140;
            butterflyPaths[2][9][1] = 87;
            butterflyPaths[3][0][0] = 70;
            butterflyPaths[3][0][1] = 35;
            butterflyPaths[3][1][0] = 60;
            butterflyPaths[3][1][1] = 40;
            butterflyPaths[3][2][0] = 50;
            butterflyPaths[3][2][1] = 42;
            butterflyPaths[3][3][0] = 30;
            butterflyPaths[3][3][1] = 50;
            butterflyPaths[3][4][0] = 25;
            butterflyPaths[3][4][1] = 52;
            butterflyPaths[3][5][0] = 35;
            butterflyPaths[3][5][1] = 60;
            butterflyPaths[3][6][0] = 30;
            butterflyPaths[3][6][1] = 66;
            butterflyPaths[3][7][0] = 45;
            butterflyPaths[3][7][1] = 80;
            butterflyPaths[3][8][0] = 40;
            butterflyPaths[3][8][1] = 99;
            butterflyPaths[3][9][0] = 43;
            butterflyPaths[3][9][1] = 103;
            butterflyPaths[4][0][0] = 103;
            butterflyPaths[4][0][1] = 24;
            butterflyPaths[4][1][0] = 99;
            butterflyPaths[4][1][1] = 37;
            butterflyPaths[4][2][0] = 105;
            butterflyPaths[4][2][1] = 42;
            butterflyPaths[4][3][0] = 90;
            butterflyPaths[4][3][1] = 50;
            butterflyPaths[4][4][0] = 102;
            butterflyPaths[4][4][1] = 57;
            butterflyPaths[4][5][0] = 111;
            butterflyPaths[4][5][1] = 60;
            butterflyPaths[4][6][0] = 120;
            butterflyPaths[4][6][1] = 70;
            butterflyPaths[4][7][0] = 115;
            butterflyPaths[4][7][1] = 80;
            butterflyPaths[4][8][0] = 128;
            butterflyPaths[4][8][1] = 83;
            butterflyPaths[4][9][0] = 123;
            butterflyPaths[4][9][1] = 99;
        }
        if (butterflies == null) {
            butterflies = new Sprite[15];
            try {
                for (int i = 0; i < butterflies.length; i++) {
                    if (i < 5) {
                        butterflies[i] = new Sprite(loadImage("hudie" + (i % 5)), 2);
                    } else {
                        butterflies[i] = new Sprite(butterflies[i%5].image, 2);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        for (int i = 0; i < butterflies.length; i++) {
            if (progressFlags[0] == 1) {
                if ((butterflies[i].reserved) / 2 < butterflyPaths[0].length) {
                    Random rand = new Random();
                    // rand.nextInt() % 6 lies in -5..5, so each butterfly jitters up to 5 pixels
                    // around its waypoint.
                    butterflies[i].x = butterflyPaths[i % 5][butterflies[i].reserved / 2][0] + rand.nextInt() % 6;
                    butterflies[i].y = butterflyPaths[i % 5][butterflies[i].reserved / 2][1] + rand.nextInt() % 6 + 3;
                    butterflies[i].currentFrame = (butterflies[i].reserved / 2 % 2);
                }
                butterflies[i].reserved++;
                // Fly-in ends once the last butterfly is ten waypoints past its path end (reserved
                // / 2 > 20). Butterflies already past their ends stay painted at their last point
                // until then.
                if (butterflies[i].reserved / 2 > butterflyPaths[0].length + 10 && i == butterflies.length - 1) {
                    for (int j = 0; j < butterflyPaths[0].length; j++) {
                        butterflies[j].reserved = (butterflyPaths[0].length - 1) * 2;
                    }
                    progressFlags[0] = 2;
                }
                butterflies[i].paint(graphics);
                // Stops the loop right after a butterfly takes its first step, so only one new
                // butterfly joins per tick: butterfly i starts i ticks after butterfly 0.
                if (butterflies[i].reserved == 1) {
                    break;
                }
            } else if (progressFlags[0] == 2) {
                if (butterflies[i].reserved / 2 <= 0) {
                    progressFlags[0] = 3;
                    butterflyPaths = null;
                    this.butterflies = null;
                    System.gc();
                    return;
                }
                if (butterflies[i].reserved / 2 >= butterflyPaths[0].length) {
                    butterflies[i].reserved = butterflyPaths[0].length * 2 - 1;
                }

                Random rand = new Random();
                butterflies[i].x = butterflyPaths[i % 5][butterflies[i].reserved / 2][0] + rand.nextInt() % 6;
                butterflies[i].y = butterflyPaths[i % 5][butterflies[i].reserved / 2][1] + rand.nextInt() % 6 + 3;
                butterflies[i].currentFrame = (butterflies[i].reserved / 2 % 2);
                butterflies[i].reserved--;
                butterflies[i].paint(graphics);
            }

        }
    }

    private void drawDatingRoom() {
        if (datingImage == null) {
            datingImage = loadImage("dating");
        }
        graphics.drawImage(datingImage, 0, 0, 0);
        // Once the butterflies have started, this part of obj2 is drawn over the room: the clip is
        // at y 31 and the image at y -52, so the source starts at row 31 + 52 = 83.
        if (progressFlags[0] > 0 && objectsImage2 != null) {
            graphics.setClip(55, 31, 66, 26);
            graphics.drawImage(objectsImage2, 55, -52, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // The pots are shown until the butterflies have finished flying in.
        if (progressFlags[0] < 2) {
            if (leftPotSprite == null) {
                try {
                    leftPotSprite = new Sprite(objectsImage, 2);
                    leftPotSprite.frames[0][0] = 40;
                    leftPotSprite.frames[0][1] = 0;
                    leftPotSprite.frames[0][2] = 32;
                    leftPotSprite.frames[0][3] = 62;
                    leftPotSprite.x = 27;
                    leftPotSprite.y = 90;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            leftPotSprite.paint(graphics);
            if (rightPotSprite == null) {
                try {
                    rightPotSprite = new Sprite(objectsImage, 2);
                    rightPotSprite.frames[0][0] = 72;
                    rightPotSprite.frames[0][1] = 0;
                    rightPotSprite.frames[0][2] = 32;
                    rightPotSprite.frames[0][3] = 62;
                    rightPotSprite.x = 118;
                    rightPotSprite.y = 90;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            rightPotSprite.paint(graphics);
        }
        if ((progressFlags[0] == 1) || (progressFlags[0] == 2)) {
            updateButterflies();
        }
        if (progressFlags[15] == 3 && progressFlags[16] == 12) {

            if (this.lightImage == null) {
                lightImage = loadImage("guang");
            }
            graphics.drawImage(lightImage, 25, 21, 0);
        }
        // The panel descent continues from the ceiling scene. Stages 8 to 11 advance when
        // animTicks passes 3, 6, 9 and 12; animTicks starts at 0 when the ceiling hands over and
        // is not reset between stages. Stage 12 is the resting position.
        if (progressFlags[16] == 8) {
            drawMovingPanel(-20, true);
            this.animTicks++;
            if (this.animTicks > 3) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 9) {
            drawMovingPanel(-10, true);
            this.animTicks++;
            if (this.animTicks > 6) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 10) {
            drawMovingPanel(3, true);
            this.animTicks++;
            if (this.animTicks > 9) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 11) {
            drawMovingPanel(8, true);
            this.animTicks++;
            if (this.animTicks > 12) {
                progressFlags[16]++;
            }
        } else if (progressFlags[16] == 12) {
            drawMovingPanel(13, true);
        }
        // The bedroom sets flag 17 to 1 when the tune is right. The first main-room frame after
        // that makes it 2, which keeps the firefly here until flag 16 reaches 18.
        if (progressFlags[17] == 1) {
            progressFlags[17] = 2;
        }
        if (progressFlags[17] == 2 && progressFlags[16] < 18) {
            if (fireflySprite == null) {
                try {
                    fireflySprite = new Sprite(objectsImage, 2);
                    fireflySprite.frames[0][0] = 504;
                    fireflySprite.frames[0][1] = 0;
                    fireflySprite.frames[0][2] = 28;
                    fireflySprite.frames[0][3] = 30;
                    fireflySprite.frames[1][0] = 503;
                    fireflySprite.frames[1][1] = 31;
                    fireflySprite.frames[1][2] = 30;
                    fireflySprite.frames[1][3] = 30;
                    fireflySprite.boxWidth = fireflySprite.frames[0][2];
                    fireflySprite.boxHeight = fireflySprite.frames[0][3];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reserved cycles 0..3: three ticks in the first pose, then one tick in the second,
            // shifted by one pixel.
            if (this.fireflySprite.reserved <= 2) {
                this.fireflySprite.x = 130;
                this.fireflySprite.y = 70;
                fireflySprite.currentFrame = 0;
            } else {
                fireflySprite.x = 129;
                fireflySprite.y = 71;
                fireflySprite.currentFrame = 1;
            }
            fireflySprite.reserved = (fireflySprite.reserved + 1) % 4;
            this.fireflySprite.paint(graphics);
        }
        if (progressFlags[1] == 1 && objectsImage2 != null) {
            drawDialogPanel();
            graphics.setClip((screenWidth - 50) / 2, 38, 50, 46);
            graphics.drawImage(objectsImage2, (screenWidth - 50) / 2, 38, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // All three frames are 25 pixels wide, so x = (176 - 25) / 2 + 1 = 76 whatever the
            // current frame. The sprite opens on frame 1, the middle choice.
            if (choiceSprite == null) {
                try {
                    this.choiceSprite = new Sprite(objectsImage2, 3);
                    this.choiceSprite.frames[1][0] = 51;
                    this.choiceSprite.frames[1][1] = 0;
                    this.choiceSprite.frames[1][2] = 25;
                    this.choiceSprite.frames[1][3] = 31;
                    this.choiceSprite.frames[0][0] = 51;
                    this.choiceSprite.frames[0][1] = 32;
                    this.choiceSprite.frames[0][2] = 25;
                    this.choiceSprite.frames[0][3] = 31;
                    this.choiceSprite.frames[2][0] = 77;
                    this.choiceSprite.frames[2][1] = 60;
                    this.choiceSprite.frames[2][2] = 25;
                    this.choiceSprite.frames[2][3] = 31;
                    choiceSprite.boxWidth = 25;
                    choiceSprite.boxHeight = 31;

                    this.choiceSprite.x = (screenWidth - this.choiceSprite.frames[this.choiceSprite.currentFrame][2]) / 2 + 1;
                    this.choiceSprite.y = 38 + 9;
                    this.choiceSprite.currentFrame = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.choiceSprite.paint(graphics);
        }

        // Frame 2 is recomputed every frame: cleared here, then set again below when the centre
        // point is over a live spot. Frame 1 (item held) is left alone. handleDatingKey
        // only reacts to 5 while frame 2 is showing, so these tests have to be kept in step with
        // it.
        if (handCursor.currentFrame == 2) {
            handCursor.currentFrame = 0;
        }
        if (handCursor.currentFrame == 0) {
            int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
            int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
            if (progressFlags[0] == 0 && x > hitBoxes[0][0] && x < hitBoxes[0][2] && y > hitBoxes[0][1] && y < hitBoxes[0][3] && progressFlags[18] == 2) {
                handCursor.currentFrame = 2;
            } else if (progressFlags[0] >= 2 && progressFlags[1] == 0 && x > hitBoxes[1][0] && x < hitBoxes[1][2] && y > hitBoxes[1][1] && y < hitBoxes[1][3]) {
                handCursor.currentFrame = 2;
            } else if (progressFlags[0] >= 2 && progressFlags[1] == 0 && x > hitBoxes[1][0] + 80 && x < hitBoxes[1][2] + 80 && y > hitBoxes[1][1] && y < hitBoxes[1][3] && progressFlags[15] != 3) {
                handCursor.currentFrame = 2;
            }

            if (progressFlags[1] == 1 && choiceSprite != null && handCursor.collidesWith(choiceSprite)) {
                handCursor.currentFrame = 2;
            }
        }
    }


    /**
     * Shows at most two lines in the message box. A line ends at '\n' or once it is wider than
     * screenWidth - 10 (166 pixels), and anything after the second line is not drawn. Empty text
     * draws nothing.
     */
    private void drawMessage(String text) {
        if (text.length() == 0) {
            return;
        }
        graphics.setFont(smallFont);
        graphics.setColor(255, 255, 255);
        String line1 = "";
        String line2 = "";
        int i = 0, j = 0;
        try {
            do {
                line1 = text.substring(0, i + 1);
                if ((smallFont.stringWidth(line1) > (screenWidth - 10)) || (i >= text.length() - 1) || (text.charAt(i) == '\n')) {
                    break;
                }
            } while (i++ != text.length() - 1);

            // Everything after the first break point, scanned the same way by the second loop.
            String whole = text.substring(i + 1, text.length());

            if (whole.length() > 0) {
                do {
                    line2 = whole.substring(0, j + 1);
                    if ((smallFont.stringWidth(line2) > (screenWidth - 10)) || (j >= whole.length() - 1) || (whole.charAt(j) == '\n')) {
                        break;
                    }
                } while (j++ != whole.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.drawString(line1, 2, screenHeight - 50, 0);
        graphics.drawString(line2, 2, screenHeight - 33, 0);
    }

    /**
     * Returns a line-wrapped version of an input string, given a maximum line width.
     */
    public String[] wrapText(String text, int lineWidth, Font font) {
        // Splits text into lines no wider than lineWidth pixels, measuring one character at a
        // time. A '\n' ends a line and is dropped; a character that would go past the width starts
        // the next line. The result always has at least one line (empty input gives one empty
        // line), and a trailing '\n' adds no empty last line.
        String[] arrayLine = null;

        Vector lineVector = new Vector();
        //当前字符长度
        int currentWidth = 0;

        int lineCount = 0;

        int currentLineStart = 0;

        int totalLength = text.length();

        int charWidth = 0;

        int i = 0;

        boolean newlineFound;

        do {
            // loop until end of current line.
            newlineFound = false;
            currentWidth = 0;

            currentLineStart = i;

            while (i < totalLength) {
                // Check if we reach a newline.
                if (text.charAt(i) == '\n') {
                    i++;
                    newlineFound = true;

                    break;
                }

                // Add the width of the character to the current width.
                charWidth = font.stringWidth(text.charAt(i) + "");

                currentWidth += charWidth;
                // Check if current width will exceed the line width.
                if (currentWidth > lineWidth) {
                    // Breaking before i++ keeps the overflowing character for the next line.
                    break;
                }

                // Increment character counter.
                i++;
            }

            lineCount++;
            if (newlineFound) {
                // i has already moved past the '\n', so i - 1 leaves it out.
                lineVector.addElement(text.substring(currentLineStart, i - 1));
            } else {
                lineVector.addElement(text.substring(currentLineStart, i));
            }

        } while (i < totalLength);

        // Copy contents of line vector to array.
        arrayLine = new String[lineCount];
        lineVector.copyInto(arrayLine);
        lineVector = null;

        return arrayLine;
    }

    private void addWholeImageItem(Image image, int itemType, int progress) {
        addInventoryItem(image, itemType, progress, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Puts the item in the first free slot. sprite.reserved holds the item type, and frame 0 is
     * the source rectangle in the given image. The type's progress flag is set here too. When all
     * 13 slots are full, nothing is added and the flag is left unchanged.
     */
    private void addInventoryItem(Image image, int itemType, int progress, int sourceX, int sourceY, int sourceWidth, int sourceHeight) {
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == null) {
                progressFlags[itemType] = progress;
                try {
                    inventory[i] = new Sprite(image, 1);
                    inventory[i].reserved = itemType;
                    inventory[i].frames[0][0] = sourceX;
                    inventory[i].frames[0][1] = sourceY;
                    inventory[i].frames[0][2] = sourceWidth;
                    inventory[i].frames[0][3] = sourceHeight;
                    inventory[i].boxLeft = inventory[i].frames[0][0];
                    inventory[i].boxTop = inventory[i].frames[0][1];
                    inventory[i].boxWidth = inventory[i].frames[0][2];
                    inventory[i].boxHeight = inventory[i].frames[0][3];
                    // Centres the item vertically on y = 140 inside the inventory bar.
                    inventory[i].y = 140 - inventory[i].frames[0][3] / 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Removes the first item of this type and shifts the later ones one slot left, so the
     * inventory stays packed from slot 0 with no gaps. The loops here and in drawInventoryBar
     * treat the first null as the end of the list. This also sets the item's progress flag,
     * empties the hand and resets the selection to -1, which drawInventoryBar turns back into slot
     * 0 on its next pass.
     */
    private void consumeInventoryItem(int itemType, int progress) {
        int index = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == null) {
                break;
            }
            if (inventory[i].reserved == itemType) {
                index = i;
                break;
            }
        }
        for (int i = index + 1; i < inventory.length; i++) {
            if (inventory[i] == null) {
                inventory[i - 1] = null;
                break;
            }
            inventory[i - 1] = inventory[i];
        }
        this.message = "";
        progressFlags[itemType] = progress;
        handCursor.currentFrame = 0;
        pickingItem = false;
        this.selectedItem = -1;
    }


    /**
     * Repairs the selection first. A selection pointing at an emptied slot becomes -1, and -1
     * becomes 0 whenever the inventory holds anything.
     */
    private void drawInventoryBar() {
        if (selectedItem != -1 && inventory[selectedItem] == null) {
            selectedItem = -1;
        }
        if (selectedItem == -1 && inventory[0] != null) {
            selectedItem = 0;
        }
        if (selectedItem != -1 && inventory[selectedItem] != null) {
            // The text shown while browsing comes from the item type; types 4 and 7 share a text,
            // as do 10 and 11.
            switch (inventory[selectedItem].reserved) {
                default:
                    this.message = "请选择道具.";
                    break;
                case 2:
                    this.message = "一支飞镖";
                    break;
                case 3:
                    this.message = "一个木制把手";
                    break;
                case 4:
                    this.message = "用来固定帽形的";
                    break;
                case 5:
                    this.message = "一张还很完整的纸灰";
                    break;
                case 7:
                    this.message = "用来固定帽形的";
                    break;
                case 8:
                    this.message = "艾玛在空中花园遗址中\n所得到的水晶";
                    break;
                case 9:
                    this.message = "艾玛携带的一盒火柴";
                    break;
                case 10:
                    this.message = "一个海螺";
                    break;
                case 11:
                    this.message = "一个海螺";
                    break;
                case 12:
                    this.message = "";
                    break;
                case 15:
                    this.message = "一盏精致的水晶吊灯";
                    break;
                case 18:
                    this.message = "一些花粉";
                    break;
            }
        }
        if (inventoryBarSprite == null) {
            try {
                inventoryBarSprite = new Sprite(objectsImage, 1);
                inventoryBarSprite.frames[0][0] = 0;
                inventoryBarSprite.frames[0][1] = 0;
                inventoryBarSprite.frames[0][2] = 40;
                inventoryBarSprite.frames[0][3] = 62;
                inventoryBarSprite.y = 60 * 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, inventoryBarSprite.y + 50, screenWidth, 100);
        // Tiles the 40-pixel bar piece across the screen. 176 / 40 = 4, so i runs 0..4 and five
        // copies cover 200 pixels, the last one cut off by the screen edge.
        for (int i = 0; i <= (screenWidth / inventoryBarSprite.frames[0][2]); i++) {
            inventoryBarSprite.x = i * inventoryBarSprite.frames[0][2];
            inventoryBarSprite.paint(graphics);
        }
        // The selected item sits in a 40x25 box in the centre, with neighbours 45 and 90 pixels to
        // either side. Only the centre box gets a white frame.
        if (selectedItem != -1) {
            graphics.setColor(0);
            graphics.fillRect((screenWidth - 40) / 2, inventoryBarSprite.y + 9, 40, 25);
            inventory[selectedItem].x = screenWidth / 2 - inventory[selectedItem].frames[0][2] / 2;
            inventory[selectedItem].paint(graphics);
            graphics.setColor(0xffffff);
            graphics.drawRect((screenWidth - 40) / 2, inventoryBarSprite.y + 9, 40, 25);
            if (selectedItem > 0 && inventory[selectedItem - 1] != null) {
                graphics.setColor(0);
                graphics.fillRect(screenWidth / 2 - 45 - 20, inventoryBarSprite.y + 9, 40, 25);
                inventory[selectedItem - 1].x = screenWidth / 2 - 45 - inventory[selectedItem - 1].frames[0][2] / 2;
                inventory[selectedItem - 1].paint(graphics);
            }
            if (selectedItem > 1 && inventory[selectedItem - 2] != null) {
                graphics.setColor(0);
                graphics.fillRect(screenWidth / 2 - 90 - 20, inventoryBarSprite.y + 9, 40, 25);
                inventory[selectedItem - 2].x = screenWidth / 2 - 90 - inventory[selectedItem - 2].frames[0][2] / 2;
                inventory[selectedItem - 2].paint(graphics);
            }
            if (selectedItem < inventory.length - 1 && inventory[selectedItem + 1] != null) {
                graphics.setColor(0);
                graphics.fillRect(screenWidth / 2 + 45 - 20, inventoryBarSprite.y + 9, 40, 25);
                inventory[selectedItem + 1].x = screenWidth / 2 + 45 - inventory[selectedItem + 1].frames[0][2] / 2;
                inventory[selectedItem + 1].paint(graphics);
            }
            if (selectedItem < inventory.length - 2 && inventory[selectedItem + 2] != null) {
                graphics.setColor(0);
                graphics.fillRect(screenWidth / 2 + 90 - 20, inventoryBarSprite.y + 9, 40, 25);
                inventory[selectedItem + 2].x = screenWidth / 2 + 90 - inventory[selectedItem + 2].frames[0][2] / 2;
                inventory[selectedItem + 2].paint(graphics);
            }

        }
    }

    /**
     * Inventory bar keys: 1 closes the bar and empties the hand; 4/6 or left/right move the
     * selection; 5 or select puts the item in the hand (cursor frame 1) and closes the bar.
     */
    private void handleInventoryKey(int keyCode) {
        if (keyCode == KEY_NUM1) {
            showInventory = false;
            pickingItem = false;
            handCursor.currentFrame = 0;
        } else if (keyCode == KEY_NUM4 || (keyCode == keyCodeLeft)) {
            if (selectedItem > 0) {
                selectedItem--;
            }
        } else if (keyCode == KEY_NUM6 || (keyCode == keyCodeRight)) {
            if (inventory[selectedItem + 1] != null) {
                selectedItem++;
            }
        } else if (keyCode == KEY_NUM5 || (keyCode == keyCodeSelect)) {
            if (selectedItem != -1) {
                handCursor.currentFrame = 1;
                pickingItem = true;
                showInventory = false;
            }
        }
    }

//书房

    private void drawShufangRoom() {
        if (shufangImage == null) {
            shufangImage = loadImage("shufang");
        }
        graphics.drawImage(shufangImage, 0, 0, 0);
        if (progressFlags[5] == 0) {
            if (drawerSprite == null) {
                try {
                    drawerSprite = new Sprite(objectsImage2, 1);
                    drawerSprite.frames[0][0] = 0;
                    drawerSprite.frames[0][1] = 114;
                    drawerSprite.frames[0][2] = 29;
                    drawerSprite.frames[0][3] = 8;
                    drawerSprite.boxLeft = 0;
                    drawerSprite.boxTop = 0;
                    drawerSprite.boxWidth = drawerSprite.frames[0][2];
                    drawerSprite.boxHeight = drawerSprite.frames[0][3];
                    drawerSprite.x = 71;
                    drawerSprite.y = 149;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            drawerSprite.paint(graphics);
        }
        // Flag 6 values 1..5 select the diary page on show over the panel; handleShufangKey closes
        // it on the next key.
        if (progressFlags[6] != 0) {
            drawDialogPanel();
        }
        // 日记页: 左页与右页分别截取
        if (progressFlags[6] == 1) {
            graphics.setClip((screenWidth - 40) / 2, 46, 41, 34);
            graphics.drawImage(objectsImage, (screenWidth - 40) / 2 - 359, 46, 0);
            graphics.setClip((screenWidth - 24) / 2, 50, 28, 17);
            graphics.drawImage(objectsImage, (screenWidth - 24) / 2 - 475, 7, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (progressFlags[6] == 2) {
            graphics.setClip((screenWidth - 40) / 2, 46, 41, 34);
            graphics.drawImage(objectsImage, (screenWidth - 40) / 2 - 359, 46, 0);
            graphics.setClip((screenWidth - 20) / 2, 50, 28, 17);
            graphics.drawImage(objectsImage, (screenWidth - 20) / 2 - 533, 24, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (progressFlags[6] == 3) {
            graphics.setClip((screenWidth - 40) / 2, 46, 41, 34);
            graphics.drawImage(objectsImage, (screenWidth - 40) / 2 - 401, 46, 0);
            graphics.setClip((screenWidth - 30) / 2, 50, 28, 17);
            graphics.drawImage(objectsImage, (screenWidth - 30) / 2 - 447, 30, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (progressFlags[6] == 4) {
            graphics.setClip((screenWidth - 40) / 2, 46, 41, 34);
            graphics.drawImage(objectsImage, (screenWidth - 40) / 2 - 401, 46, 0);
            graphics.setClip((screenWidth - 30) / 2, 50, 28, 17);
            graphics.drawImage(objectsImage, (screenWidth - 30) / 2 - 476, 30, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else if (progressFlags[6] == 5) {
            graphics.setClip((screenWidth - 40) / 2, 46, 41, 34);
            graphics.drawImage(objectsImage, (screenWidth - 40) / 2 - 401, 46, 0);
            graphics.setClip((screenWidth - 30) / 2, 50, 28, 17);
            graphics.drawImage(objectsImage, (screenWidth - 30) / 2 - 447, 6, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // From stage 19 the first picture appears, and from stage 20 the two small ones on top of
        // it.
        if (progressFlags[16] >= 19) {
            if (hintSprite1 == null) {
                try {
                    hintSprite1 = new Sprite(objectsImage2, 1);
                    hintSprite1.frames[0][0] = 67;
                    hintSprite1.frames[0][1] = 111;
                    hintSprite1.frames[0][2] = 30;
                    hintSprite1.frames[0][3] = 63;
                    hintSprite1.x = 5;
                    hintSprite1.y = 96;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hintSprite1.paint(graphics);
            if (progressFlags[16] >= 20) {
                if (hintSprite2 == null) {
                    try {
                        hintSprite2 = new Sprite(objectsImage, 1);
                        hintSprite2.frames[0][0] = 537;
                        hintSprite2.frames[0][1] = 46;
                        hintSprite2.frames[0][2] = 11;
                        hintSprite2.frames[0][3] = 14;
                        hintSprite2.x = 27;
                        hintSprite2.y = 101;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hintSprite2.paint(graphics);
                if (hintSprite3 == null) {
                    try {
                        hintSprite3 = new Sprite(objectsImage, 1);
                        hintSprite3.frames[0][0] = 533;
                        hintSprite3.frames[0][1] = 0;
                        hintSprite3.frames[0][2] = 21;
                        hintSprite3.frames[0][3] = 14;
                        hintSprite3.x = 18;
                        hintSprite3.y = 111;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hintSprite3.paint(graphics);
            }
        }
        handCursor.currentFrame = 0;
        int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
        int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
        if (progressFlags[5] == 0 && drawerSprite != null && handCursor.collidesWith(drawerSprite)) {
            handCursor.currentFrame = 2;
        }
        // Stages 18 and 19 make x 5..35, y 100..150 clickable. Two clicks there take flag 16 to
        // 20, the end of the story.
        if ((progressFlags[16] == 18 || progressFlags[16] == 19) && x > 5 && x < 35 && y > 100 && y < 150) {
            handCursor.currentFrame = 2;
        }
        if (progressFlags[6] == 0) {
            if (x > hitBoxes[2][0] && x < hitBoxes[2][2] && y > hitBoxes[2][1] && y < hitBoxes[2][3]) {
                handCursor.currentFrame = 2;
            } else if (x > hitBoxes[3][0] && x < hitBoxes[3][2] && y > hitBoxes[3][1] && y < hitBoxes[3][3]) {
                handCursor.currentFrame = 2;
            } else if (x > hitBoxes[4][0] && x < hitBoxes[4][2] && y > hitBoxes[4][1] && y < hitBoxes[4][3]) {
                handCursor.currentFrame = 2;
            } else if (x > hitBoxes[5][0] && x < hitBoxes[5][2] && y > hitBoxes[5][1] && y < hitBoxes[5][3]) {
                handCursor.currentFrame = 2;
            } else if (x > hitBoxes[6][0] && x < hitBoxes[6][2] && y > hitBoxes[6][1] && y < hitBoxes[6][3]) {
                handCursor.currentFrame = 2;
            }
        }
    }

    private void releaseShufangAssets() {
        shufangImage = null;
        drawerSprite = null;
        hintSprite1 = null;
        hintSprite3 = null;
        hintSprite2 = null;
    }

    private void handleShufangKey(int keyCode) {
        int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
        int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
        if (keyCode == KEY_NUM0) {
            releaseShufangAssets();
            scene = SCENE_DATING;
        } else if (progressFlags[6] != 0) {
            progressFlags[6] = 0;
        } else if (keyCode == KEY_NUM5) {
            if (handCursor.currentFrame == 2) {
                if (progressFlags[5] == 0 && drawerSprite != null && handCursor.collidesWith(drawerSprite)) {
                    this.addInventoryItem(this.objectsImage2, 5, 1, this.drawerSprite.frames[0][0], this.drawerSprite.frames[0][1], this.drawerSprite.frames[0][2], this.drawerSprite.frames[0][3]);
                    drawerSprite = null;
                    this.message = "得到纸灰！";
                }
                if (progressFlags[6] == 0) {
                    if (x > hitBoxes[2][0] && x < hitBoxes[2][2] && y > hitBoxes[2][1] && y < hitBoxes[2][3]) {
                        progressFlags[6] = 1;
                        this.message = "10月4日:时间过的飞快，\n今天...";
                    } else if (x > hitBoxes[3][0] && x < hitBoxes[3][2] && y > hitBoxes[3][1] && y < hitBoxes[3][3]) {

                        progressFlags[6] = 2;
                        this.message = "12月23日:明天就是平安夜了，但...";
                    } else if (x > hitBoxes[4][0] && x < hitBoxes[4][2] && y > hitBoxes[4][1] && y < hitBoxes[4][3]) {

                        progressFlags[6] = 3;
                        this.message = "12月30日:明天就是新年了，也...";
                    } else if (x > hitBoxes[5][0] && x < hitBoxes[5][2] && y > hitBoxes[5][1] && y < hitBoxes[5][3]) {

                        progressFlags[6] = 4;
                        this.message = "3月20日:天气已经变暖了。明天...";
                    } else if (x > hitBoxes[6][0] && x < hitBoxes[6][2] && y > hitBoxes[6][1] && y < hitBoxes[6][3]) {

                        progressFlags[6] = 5;
                        this.message = "11月13日:亲爱的，你在天堂还好吗...";
                    }
                    if (progressFlags[16] == 18) {
                        if (x > 5 && x < 35 && y > 100 && y < 150) {
                            progressFlags[16] = 19;
                        }
                    } else if (progressFlags[16] == 19) {
                        if (x > 5 && x < 35 && y > 100 && y < 150) {
                            progressFlags[16] = 20;
                            this.message = "艾玛终于得到了传说中的水晶头骨。";
                        }
                    }
                }
            } else if (handCursor.currentFrame == 1) {

            }
        }
    }

//蝴蝶场景

    private void drawButterflyScene() {
        // Opening scene: two butterflies fly right to left from x 200 in a 5-pixel zigzag, at 5
        // and 4 pixels per tick. When one passes x -40, its counter resets and it restarts at x
        // 200 on the next tick. The first one needs 49 ticks, about 4 seconds, per pass.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (this.butterflyBackgroundImage == null) {
            butterflyBackgroundImage = this.loadImage("pre2");
        }
        graphics.drawImage(butterflyBackgroundImage, 0, -2, 0);

        if (butterflySprite1 == null) {
            try {
                butterflySprite1 = new Sprite(loadImage("hudie0"), 2);
                butterflySprite2 = new Sprite(loadImage("hudie4"), 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.butterflySprite1.reserved == 0) {
            butterflySprite1.x = 200;
            butterflySprite1.y = 125;
        }
        butterflySprite1.x -= 5;
        if (this.butterflySprite1.reserved % 2 == 0) {
            butterflySprite1.y -= 5;
        } else {
            butterflySprite1.y += 5;
        }
        butterflySprite1.reserved++;
        if (butterflySprite1.x < -40) {
            butterflySprite1.reserved = 0;
        }
        butterflySprite1.currentFrame = (butterflySprite1.currentFrame + 1) % 2;
        butterflySprite1.paint(graphics);

        if (butterflySprite2.reserved == 0) {
            butterflySprite2.x = 200;
            butterflySprite2.y = 115;
        }
        butterflySprite2.x -= 4;
        if (this.butterflySprite2.reserved % 2 == 1) {
            butterflySprite2.y -= 5;
        } else {
            butterflySprite2.y += 5;
        }
        butterflySprite2.reserved++;
        if (butterflySprite2.x < -40) {
            butterflySprite2.reserved = 0;
        }
        // The second butterfly's wing frame comes from the first's, so the two always flap in
        // opposite phase.
        butterflySprite2.currentFrame = (butterflySprite1.currentFrame + 1) % 2;
        butterflySprite2.paint(graphics);


        this.handCursor.currentFrame = 0;
        int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
        int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
        // Pollen is picked up in hitBoxes[17] while flag 18 is 0. With the pollen carried (flag 18
        // = 1), hitBoxes[16] leads to the main room. The boxes do not overlap (y 105..125 and
        // 130..145).
        if (x > this.hitBoxes[16][0] && x < this.hitBoxes[16][2] && y > this.hitBoxes[16][1] && y < this.hitBoxes[16][3] && this.progressFlags[18] == 1) {
            this.handCursor.currentFrame = 2;
        } else if (x > this.hitBoxes[17][0] && x < this.hitBoxes[17][2] && y > this.hitBoxes[17][1] && y < this.hitBoxes[17][3] && this.progressFlags[18] == 0) {
            this.handCursor.currentFrame = 2;
        }
    }

    private void releaseButterflyAssets() {
        butterflyBackgroundImage = null;
        butterflySprite1 = null;
        butterflySprite2 = null;
    }

    private void handleButterflyKey(int keyCode) {
        if (this.handCursor.currentFrame == 2 && keyCode == KEY_NUM5) {
            int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
            int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
            if (x > this.hitBoxes[16][0] && x < this.hitBoxes[16][2] && y > this.hitBoxes[16][1] && y < this.hitBoxes[16][3] && this.progressFlags[18] == 1) {
                this.scene = SCENE_DATING;
                this.releaseButterflyAssets();
            } else if (x > this.hitBoxes[17][0] && x < this.hitBoxes[17][2] && y > this.hitBoxes[17][1] && y < this.hitBoxes[17][3] && this.progressFlags[18] == 0) {
                this.addInventoryItem(this.objectsImage2, 18, 1, 80, 52, 22, 6);
                this.message = "得到花粉！";
            }
        }
    }

//储藏室
    private void drawChucangshiRoom() {
        if (chucangshiImage == null) {
            chucangshiImage = loadImage("chucangshi");
        }
        graphics.drawImage(chucangshiImage, 0, 0, 0);

        if (progressFlags[2] == 0) {
            if (this.dartSprite == null) {
                try {
                    this.dartSprite = new Sprite(objectsImage2, 1);
                    dartSprite.frames[0][0] = 0;
                    dartSprite.frames[0][1] = 141;
                    dartSprite.frames[0][2] = 5;
                    dartSprite.frames[0][3] = 5;
                    dartSprite.boxLeft = 0;
                    dartSprite.boxTop = 0;
                    dartSprite.boxWidth = dartSprite.frames[0][2];
                    dartSprite.boxHeight = dartSprite.frames[0][3];
                    dartSprite.x = 65;
                    dartSprite.y = 60;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dartSprite.paint(graphics);
        }
        // Built only for the hit test in handleChucangshiKey, which takes the handle with the
        // plain cursor (frame 0).
        if (progressFlags[3] == 0) {
            if (gateHandleSprite == null) {
                try {
                    gateHandleSprite = new Sprite(objectsImage, 1);
                    gateHandleSprite.frames[0][0] = 533;
                    gateHandleSprite.frames[0][1] = 18;
                    gateHandleSprite.frames[0][2] = 22;
                    gateHandleSprite.frames[0][3] = 6;
                    gateHandleSprite.boxLeft = 0;
                    gateHandleSprite.boxTop = 0;
                    gateHandleSprite.boxWidth = gateHandleSprite.frames[0][2];
                    gateHandleSprite.boxHeight = gateHandleSprite.frames[0][3];
                    gateHandleSprite.x = 60;
                    gateHandleSprite.y = 55 * 2 + 11;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (progressFlags[4] == 0) {
            if (chucangHatSprite == null) {
                try {
                    this.chucangHatSprite = new Sprite(objectsImage2, 1);
                    this.chucangHatSprite.frames[0][0] = 0;
                    this.chucangHatSprite.frames[0][1] = 163;
                    this.chucangHatSprite.frames[0][2] = 10;
                    this.chucangHatSprite.frames[0][3] = 11;
                    this.chucangHatSprite.boxLeft = 0;
                    this.chucangHatSprite.boxTop = 0;
                    this.chucangHatSprite.boxWidth = this.chucangHatSprite.frames[0][2];
                    this.chucangHatSprite.boxHeight = this.chucangHatSprite.frames[0][3];
                    this.chucangHatSprite.x = 108;
                    this.chucangHatSprite.y = 73;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            chucangHatSprite.paint(graphics);
        }
        this.handCursor.currentFrame = 0;
        if (this.dartSprite != null && handCursor.collidesWith(dartSprite)) {
            handCursor.currentFrame = 2;
        }
        if (this.chucangHatSprite != null && handCursor.collidesWith(chucangHatSprite)) {
            handCursor.currentFrame = 2;
        }
    }

    private void releaseChucangshiAssets() {
        chucangshiImage = null;
        this.chucangHatSprite = null;
        this.gateHandleSprite = null;
        this.dartSprite = null;
    }

    private void handleChucangshiKey(int keyCode) {
        // Leaving does not return. The sprites are freed first, so the null checks below stop the
        // rest of this method from acting on them.
        if (keyCode == KEY_NUM0) {
            releaseChucangshiAssets();
            scene = SCENE_DATING;
        }
        if (handCursor.currentFrame == 2 && keyCode == KEY_NUM5) {
            if (progressFlags[2] == 0 && this.dartSprite != null && handCursor.collidesWith(this.dartSprite)) {
                this.addInventoryItem(this.objectsImage2, 2, 1, 0, 141, 9, 10);
                this.dartSprite = null;
                this.message = "得到飞标。";
            }
            if (progressFlags[4] == 0 && this.chucangHatSprite != null && handCursor.collidesWith(this.chucangHatSprite)) {
                this.addInventoryItem(this.objectsImage2, 4, 1, this.chucangHatSprite.frames[0][0], this.chucangHatSprite.frames[0][1], this.chucangHatSprite.frames[0][2], this.chucangHatSprite.frames[0][3]);
                this.chucangHatSprite = null;
                this.message = "得到帽撑子。";
            }
        }

        if (handCursor.currentFrame == 0 && keyCode == KEY_NUM5) {
            if (progressFlags[3] == 0 && gateHandleSprite != null && handCursor.collidesWith(gateHandleSprite)) {
                this.addInventoryItem(objectsImage, 3, 1, 533, 18, 22, 6);
                gateHandleSprite = null;
                this.message = "得到一个门把手。";
            }
        }
    }

    //卧室场景
    private void drawWoshiRoom() {
        if (this.woshiImage == null) {
            woshiImage = this.loadImage("woshi");
        }
        graphics.drawImage(woshiImage, 0, 0, 0);
        if (progressFlags[7] == 0) {
            if (this.woshiHatSprite == null) {
                try {
                    this.woshiHatSprite = new Sprite(objectsImage2, 1);
                    woshiHatSprite.frames[0][0] = 0;
                    woshiHatSprite.frames[0][1] = 152;
                    woshiHatSprite.frames[0][2] = 10;
                    woshiHatSprite.frames[0][3] = 10;
                    woshiHatSprite.boxWidth = woshiHatSprite.frames[0][2];
                    woshiHatSprite.boxHeight = woshiHatSprite.frames[0][3];
                    woshiHatSprite.x = 100;
                    woshiHatSprite.y = 65;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            woshiHatSprite.paint(graphics);
        }
        // Source rectangle taken from hitBoxes[9] and placed at (5, 180). It is used for the hover
        // and click tests.
        if (progressFlags[10] == 0) {
            if (seashellSprite == null) {
                try {
                    seashellSprite = new Sprite(objectsImage2, 1);
                    seashellSprite.frames[0][0] = hitBoxes[9][0];
                    seashellSprite.frames[0][1] = hitBoxes[9][1];
                    seashellSprite.frames[0][2] = hitBoxes[9][2] - hitBoxes[9][0];
                    seashellSprite.frames[0][3] = hitBoxes[9][3] - hitBoxes[9][1];
                    seashellSprite.boxWidth = seashellSprite.frames[0][2];
                    seashellSprite.boxHeight = seashellSprite.frames[0][3];
                    seashellSprite.x = 5;
                    seashellSprite.y = 180;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Flag 11 is 1 once the seashell with eyes exists, 2 while a tune is entered (the
        // hitBoxes[12] close-up is shown), and 3 after the right tune, which opens this part of
        // the room.
        if (progressFlags[11] == 2) {
            drawDialogPanel();
            graphics.setClip((screenWidth - (hitBoxes[12][2] - hitBoxes[12][0])) / 2, panelY, (hitBoxes[12][2] - hitBoxes[12][0]), hitBoxes[12][3] - hitBoxes[12][1]);
            graphics.drawImage(objectsImage2, (screenWidth - (hitBoxes[12][2] - hitBoxes[12][0])) / 2 - hitBoxes[12][0], panelY - hitBoxes[12][1], 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        if (progressFlags[11] == 3) {
            graphics.setClip(97, 76, 47, 50);
            graphics.drawImage(objectsImage2, 85, -49, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (progressFlags[12] != 2) {
                if (lockSprite == null) {
                    try {
                        lockSprite = new Sprite(objectsImage2, 1);
                        lockSprite.frames[0][0] = 31;
                        lockSprite.frames[0][1] = 117;
                        lockSprite.frames[0][2] = 32;
                        lockSprite.frames[0][3] = 2;
                        lockSprite.boxWidth = lockSprite.frames[0][2];
                        lockSprite.boxHeight = lockSprite.frames[0][3];
                        lockSprite.x = 103;
                        lockSprite.y = 87;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lockSprite.paint(graphics);
            }
        }
        // Four-digit dial with one digit per 12-pixel column, at x = (176 - 54) / 2 + 7 = 68, then
        // 80, 92 and 104. The click test in handleWoshiKey uses the same columns.
        if (progressFlags[12] == 1) {
            drawDialogPanel();
            graphics.setClip((screenWidth - 54) / 2, panelY - 6, 54, 12);
            graphics.drawImage(objectsImage, (screenWidth - 54) / 2 - 450, panelY - 6, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.drawString(String.valueOf(this.passcode / 1000), (screenWidth - 54) / 2 + 7, panelY - 6 - 2, 0);
            graphics.drawString(String.valueOf((this.passcode % 1000) / 100), (screenWidth - 54) / 2 + 19, panelY - 6 - 2, 0);
            graphics.drawString(String.valueOf((this.passcode % 100) / 10), (screenWidth - 54) / 2 + 31, panelY - 6 - 2, 0);
            graphics.drawString(String.valueOf(this.passcode % 10), (screenWidth - 54) / 2 + 43, panelY - 6 - 2, 0);
        }
        if (progressFlags[12] == 2) {
            if (this.dialSprite == null) {
                try {
                    this.dialSprite = new Sprite(objectsImage2, 1);
                    this.dialSprite.frames[0][0] = 0;
                    this.dialSprite.frames[0][1] = 66;
                    this.dialSprite.frames[0][2] = 57;
                    this.dialSprite.frames[0][3] = 16;
                    this.dialSprite.boxWidth = this.dialSprite.frames[0][2];
                    this.dialSprite.boxHeight = this.dialSprite.frames[0][3];
                    this.dialSprite.x = 10;
                    this.dialSprite.y = 130;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.dialSprite.paint(graphics);
            if (this.musicLockSprite == null) {
                try {
                    this.musicLockSprite = new Sprite(objectsImage2, 3);
                    musicLockSprite.frames[0][0] = 0;
                    musicLockSprite.frames[0][1] = 47;
                    musicLockSprite.frames[0][2] = 51;
                    musicLockSprite.frames[0][3] = 16;
                    musicLockSprite.frames[1][0] = 67;
                    musicLockSprite.frames[1][1] = 92;
                    musicLockSprite.frames[1][2] = 35;
                    musicLockSprite.frames[1][3] = 16;
                    musicLockSprite.frames[2][0] = 58;
                    musicLockSprite.frames[2][1] = 64;
                    musicLockSprite.frames[2][2] = 19;
                    musicLockSprite.frames[2][3] = 16;
                    musicLockSprite.x = 10;
                    musicLockSprite.y = 130;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Flag 13 counts 0, 1, 2 over the first three frames after opening, showing each frame
            // of musicLockSprite once. The dial only becomes clickable at 2.
            if (progressFlags[13] == 0) {
                this.musicLockSprite.currentFrame = 0;
                progressFlags[13]++;
            } else if (progressFlags[13] == 1) {
                this.musicLockSprite.currentFrame = 1;
                progressFlags[13]++;
            } else {
                this.musicLockSprite.currentFrame = 2;
            }
            this.musicLockSprite.paint(graphics);
        }
        if (progressFlags[17] == 1) {
            if (flyingItemSprite == null) {
                try {
                    flyingItemSprite = new Sprite(objectsImage, 2);
                    flyingItemSprite.frames[0][0] = 504;
                    flyingItemSprite.frames[0][1] = 0;
                    flyingItemSprite.frames[0][2] = 28;
                    flyingItemSprite.frames[0][3] = 30;
                    flyingItemSprite.frames[1][0] = 503;
                    flyingItemSprite.frames[1][1] = 31;
                    flyingItemSprite.frames[1][2] = 30;
                    flyingItemSprite.frames[1][3] = 30;
                    flyingItemSprite.boxWidth = flyingItemSprite.frames[0][2];
                    flyingItemSprite.boxWidth = flyingItemSprite.frames[0][3];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The switch below overrides x. Over ticks 1 to 4 it moves to 100, 50, 0 and -100,
            // then flag 17 becomes 2 and the main room shows the same picture, which uses the same
            // source rectangles as fireflySprite.
            if (this.flyingItemSprite.reserved <= 2) {
                flyingItemSprite.x = 130;
                this.flyingItemSprite.y = 70;
                this.flyingItemSprite.currentFrame = 0;
            } else {
                flyingItemSprite.x = 129;
                this.flyingItemSprite.y = 71;
                this.flyingItemSprite.currentFrame = 1;
            }
            this.flyingItemSprite.reserved++;
            switch (this.flyingItemSprite.reserved) {
                case 0:
                    flyingItemSprite.x = 129;
                    break;
                case 1:
                    flyingItemSprite.x = 100;
                    break;
                case 2:
                    flyingItemSprite.x = 50;
                    break;
                case 3:
                    flyingItemSprite.x = 0;
                    break;
                case 4:
                    flyingItemSprite.x = -100;
                    progressFlags[17] = 2;
                    break;
                default:
                    break;
            }
            this.flyingItemSprite.paint(this.graphics);
        }


        // While the code dial is open, the frame is not recomputed.
        if (progressFlags[12] != 1) {
            this.handCursor.currentFrame = 0;
            if (woshiHatSprite != null && progressFlags[7] == 0 && handCursor.collidesWith(woshiHatSprite)) {
                handCursor.currentFrame = 2;
            }
            if (seashellSprite != null && progressFlags[10] == 0 && handCursor.collidesWith(seashellSprite)) {
                handCursor.currentFrame = 2;
            }
            if (this.lockSprite != null && progressFlags[12] == 0 && handCursor.collidesWith(lockSprite)) {
                handCursor.currentFrame = 2;
            }
            if (dialSprite != null && progressFlags[13] == 2 && handCursor.collidesWith(dialSprite)) {
                handCursor.currentFrame = 2;
            }
        }

    }

    private void releaseWoshiAssets() {
        woshiImage = null;
        woshiHatSprite = null;
        seashellSprite = null;
        lockSprite = null;
        dialSprite = null;
        musicLockSprite = null;
        flyingItemSprite = null;
    }

//拼图场景

    private void handleWoshiKey(int keyCode) {
        // Tune entry. Digit keys append to tuneInput; appending stops once the length passes
        // 4, so at most five digits are kept. The next key after the fifth digit is treated as 5
        // and goes on to the comparison further down, provided the cursor is not over a spot and
        // no item is held. Returning early keeps 0 from leaving the room while digits are typed.
        if (progressFlags[11] == 2) {
            if (tuneInput.length() <= 4) {
                if (tuneInput != null) {
                    switch (keyCode) {
                        case KEY_NUM0:
                            tuneInput.append("0");
                            break;
                        case KEY_NUM1:
                            tuneInput.append("1");
                            break;
                        case KEY_NUM2:
                            tuneInput.append("2");
                            break;
                        case KEY_NUM3:
                            tuneInput.append("3");
                            break;
                        case KEY_NUM4:
                            tuneInput.append("4");
                            break;
                        case KEY_NUM5:
                            tuneInput.append("5");
                            break;
                        case KEY_NUM6:
                            tuneInput.append("6");
                            break;
                        case KEY_NUM7:
                            tuneInput.append("7");
                            break;
                        case KEY_NUM8:
                            tuneInput.append("8");
                            break;
                        case KEY_NUM9:
                            tuneInput.append("9");
                            break;
                        default:
                            break;
                    }
                }
                message = "请输入乐谱:\n" + tuneInput.toString();
                return;
            } else {
                keyCode = KEY_NUM5;
            }
        }
        // While the dial is open, 5 on a digit column adds one to that digit only, wrapping from 9
        // to 0. 5 anywhere else submits the code; a wrong code closes the dial.
        if (progressFlags[12] == 1 && keyCode == KEY_NUM5) {
            int x = handCursor.x + handCursor.frames[handCursor.currentFrame][2] / 2;
            int y = handCursor.y + handCursor.frames[handCursor.currentFrame][3] / 2;
            // 每个数字轮单独加一,不影响其他位
            if (x > (screenWidth - 54) / 2 + 7 && x < (screenWidth - 54) / 2 + 7 + 12 && y > panelY - 6 - 6 && y < panelY - 6 + 20) {
                // The modulo drops the carry, so 9xxx becomes 0xxx.
                this.passcode += 1000;
                this.passcode = this.passcode % 10000;
            } else if (x > (screenWidth - 54) / 2 + 19 && x < (screenWidth - 54) / 2 + 19 + 12 && y > panelY - 6 - 6 && y < panelY - 6 + 20) {
                // Example for the second digit: 1999 gives 1999 / 1000 * 1000 + (1999 + 100) %
                // 1000 = 1000 + 99 = 1099; the other digits are unchanged.
                this.passcode = (this.passcode / 1000 * 1000 + (this.passcode + 100) % 1000);
            } else if (x > (screenWidth - 54) / 2 + 31 && x < (screenWidth - 54) / 2 + 31 + 12 && y > panelY - 6 - 6 && y < panelY - 6 + 20) {
                this.passcode = (this.passcode / 100 * 100 + (this.passcode + 10) % 100);
            } else if (x > (screenWidth - 54) / 2 + 43 && x < (screenWidth - 54) / 2 + 43 + 12 && y > panelY - 6 - 6 && y < panelY - 6 + 20) {
                this.passcode = (this.passcode / 10 * 10 + (this.passcode + 1) % 10);
            } else {
                if (this.passcode != 2071) {
                    this.progressFlags[12] = 0;
                    this.message = "密码不正确！";
                } else {
                    progressFlags[12] = 2;
                    lockSprite = null;
                    this.message = "密码正确！";
                }
            }
            return;
        }

        if (keyCode == KEY_NUM0) {
            releaseWoshiAssets();
            scene = SCENE_DATING;
        } else if (keyCode == KEY_NUM5) {
            if (handCursor.currentFrame == 2) {
                if (woshiHatSprite != null && progressFlags[7] == 0 && handCursor.collidesWith(woshiHatSprite)) {
                    this.addInventoryItem(objectsImage2, 7, 1, woshiHatSprite.frames[0][0], woshiHatSprite.frames[0][1], woshiHatSprite.frames[0][2], woshiHatSprite.frames[0][3]);
                    woshiHatSprite = null;
                    this.message = "得到帽撑子。";
                }
                if (seashellSprite != null && progressFlags[10] == 0 && handCursor.collidesWith(seashellSprite)) {
                    this.addInventoryItem(objectsImage2, 10, 1, seashellSprite.frames[0][0], seashellSprite.frames[0][1], seashellSprite.frames[0][2], seashellSprite.frames[0][3]);
                    seashellSprite = null;
                    this.message = "得到海螺。";
                }
                // Clicking the lock opens the dial at 0000.
                if (lockSprite != null && progressFlags[12] == 0 && handCursor.collidesWith(lockSprite)) {
                    progressFlags[12] = 1;
                    this.passcode = 0;
                }
                if (dialSprite != null && progressFlags[13] == 2 && handCursor.collidesWith(dialSprite)) {
                    scene = SCENE_TIANHUABAN;
                    releaseWoshiAssets();
                }
            } else if (this.pickingItem) {
                // Using the seashell with eyes (type 11) while flag 11 is 1 starts tune entry with
                // an empty buffer.
                if (progressFlags[11] == 1 && inventory[selectedItem].reserved == 11) {
                    progressFlags[11] = 2;
                    this.pickingItem = false;
                    this.message = "请输入乐谱:";
                    this.tuneInput = new StringBuffer("");
                }
            } else if (progressFlags[11] == 2) {
                // A wrong tune returns flag 11 to 1, so the item has to be used again to retry.
                // The right tune uses up the item (flag 11 = 3) and starts the flying picture
                // (flag 17 = 1).
                if (!tuneInput.toString().equals("23143")) {
                    this.progressFlags[11] = 1;
                    this.message = "旋律不正确！";
                } else {
                    consumeInventoryItem(11, 3);
                    this.message = "旋律正确！\n一个东西飞走了.";
                    progressFlags[17] = 1;
                }
            }
        }
    }

}

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, LayoutTables {
    private static boolean       firstRun = true;
    public static long           frameCount;
    static long                  elapsedTime;
    public static int            mode = 1;
    public static int            pendingTask = 0;
    static Graphics              graphics;
    private static boolean       busy2;
    public static boolean        paused = false;
    private static int           cellStatusCache;
    private static int           cursorY;
    private static long          findSlot;
    private static boolean       paused2 = false;
    private static int           spare;
    static int                   levelCount;
    static int[]                 bufferSizes = new int[13];
    public static int            bonusCount = 0;
    public static byte[]         saveData;
    static byte[]                cachedData;
    private static byte[]        packedData;
    private static int[]         counters;
    static short[][]             slotGrid;
    static short[]               keyHeld = new short[10];
    static int                   queueCount = -1;
    static short[]               bonusTable = new short[10];
    private static int           focusIndex = -1;
    private static int           blendValue;
    private static InputStream   resourceStream;
    private static int           counter;
    protected static boolean     gameOver;
    protected static boolean     hasFocus;
    public static boolean        dialogOpen;
    private static boolean       highlighted;
    private static boolean       dialogPending;
    public static boolean        barDrawn;
    public static Sprite[]       sprites;
    protected static int         bulletCount, dropStage;
    public static boolean        busy, drawing;
    private static int           angleX;
    private static int           lastCommand;
    protected static short[]     bulletX;
    protected static int         clockSeconds;
    private static int           cursorMirror;
    private static int           cachedLineCount;
    static byte[]                damageValues;
    static byte[]                bitmask;
    public static int            bonusTimer;
    private static int           keyState;
    protected static int         gravity;
    private static int           cameraX;
    private static int           cameraY;
    private static int           dragStartX;
    private static int           bufferX;
    private static int           bufferY;
    private static int           bufferZ;
    private static int[]         hiScores;
    private static byte          keyMapIndex;
    public static boolean        actionPending;
    private static boolean       busy3;
    static boolean               allowKeys;
    static boolean               paintDone;
    static int                   pointerX;
    static int                   scrollAnim;
    static int                   selectedOption;
    private static int           bufferDepth;
    private static int           clipY;
    private static int           clipWidth;
    private static int           clipHeight;
    static boolean               bossActive;
    private static int           dragTicks;
    private static boolean       ready;
    static int                   ammo;
    private static byte          boardSize2;
    public static byte           alphaLevel;
    public static short          currentCode;
    public static String         cmPrefix;
    private static byte          bgIndex;
    public static int            bestScore2;
    private static byte          lastKeyCode;
    private static short         defaultValue;
    static boolean               extraTime;
    public static Player         music;
    public static boolean        flipsWhite;
    public static int            armIndex;
    public static String         caPrefix;
    private static boolean       dialogHidden;
    public static byte[]         bossData;

    /**
     * The constructor marks every slot id, recent id and recent item as -1. The lists below treat
     * -1 as an empty entry, and GameState.currentSlot -1 as no slot chosen.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        GameState.currentSlot = -1;

        for (int i = 0; i < GameState.slotIds.length; i++) {
            GameState.slotIds[i] = -1;
        }

        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = -1;
        }

        for (int i = 0; i < bonusTable.length; i++) {
            bonusTable[i] = -1;
        }
    }

    /**
     * An interrupted sleep returns early without reporting the interruption.
     */
    public static void sleepBriefly() {
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * While firstRun is true, each call produces one frame and queues the next. After shutdown
     * clears it, the next call destroys the midlet instead.
     */
    public void run() {
        elapsedTime = System.currentTimeMillis();

        // The wait is measured from the start of this call, so each frame takes at least 50 ms
        // plus its paint. The >= test also ends the wait if the clock moves backwards.
        if (firstRun) {
            boolean hidden = dialogHidden;

            // Busy-wait until 50 ms have passed since the last frame
            while (System.currentTimeMillis() >= elapsedTime
                   && System.currentTimeMillis() < elapsedTime + 50L) {
                ;
            }

            elapsedTime = System.currentTimeMillis();
            // serviceRepaints makes paint finish before the next run is queued, so frames never
            // overlap.
            repaint();
            serviceRepaints();
            // callSerially schedules GloftRFM3.canvas for another run on the event thread, which
            // keeps the frame loop going without a dedicated thread.
            Display.getDisplay(GloftRFM3.midlet).callSerially(GloftRFM3.canvas);
            frameCount++;
        } else {
            GloftRFM3.midlet.destroyApp(true);
            GloftRFM3.midlet = null;
        }
    }

    protected static void shutdown() {
        try {
            stopSound();
        } catch (Exception e) {
            ;
        }

        // Any exception from stopSound is swallowed, so the flag is always cleared and the loop
        // always ends on its next call.
        firstRun = false;
    }

    //==========================================================================
    // GAME STATE MANAGEMENT
    //==========================================================================

    public static void changeScreen(int screen) {
        barDrawn = false;
        Sprite.saveClip();
        int prevMode = mode;

        // onScreenChange is called before mode is assigned, so it still sees the previous mode.
        GameState.onScreenChange();

        mode = screen;
        // pendingTask is the per-screen frame counter that paint increments. Resetting it restarts
        // the loading steps in mode 1, the progress bars and the blink cycle on the new screen.
        pendingTask = 0;

        if (screen == 8) {
            GameState.redrawTitle = true;
        }
    }

    /**
     * Fills a rectangle with the given color in every clip region
     */
    public static void drawPanel(int x, int y, int w, int h, int color) {
        for (byte clip = 0; clip < Sprite.collectClips(x, y, w, h); clip++) {
            Sprite.applyClip(graphics, clip);
            graphics.setColor(color);
            Sprite.fillClipRect(graphics, x, y, w, h);
        }
    }

    //==========================================================================
    // DRAWING FUNCTIONS
    //==========================================================================

    private static void drawBackground() {
        drawPanel(0, 0, 400, 240, 0);
    }

    public static void drawFrame(int margin, int y, int height, int style) {
        // Frames are centred on the 400-pixel-wide screen, for example margin 10 gives width 380.
        int width = 400 - (margin << 1);
        byte corner = sprites[5].widths[7];

        byte bottomCorner;
        // Style 1 uses frame 116 for the bottom-right corner. The side fills are shortened by its
        // width and an extra strip covers the gap.
        if (style != 1) {
            bottomCorner = sprites[5].widths[7];
        } else {
            bottomCorner = sprites[5].widths[116];
        }

        sprites[5].drawEntry(graphics, 7, margin, y, 1);
        sprites[5].drawEntry(graphics, 7, margin + width - corner, y, 0);
        sprites[5].drawEntry(graphics, 7, margin, y + height - corner, 6);
        drawPanel(margin + corner, y, width - (corner << 1), corner, -1118486);
        drawPanel(margin, y + corner, width, height - (bottomCorner + corner),
                  -1118486);
        drawPanel(margin + corner, y + height - corner,
                  width - (bottomCorner + corner), corner, -1118486);

        if (style != 1) {
            sprites[5].drawEntry(graphics, 7, margin + width - corner,
                                 y + height - corner, 2);
        } else {
            sprites[5].drawEntry(graphics, 116, margin + width - bottomCorner,
                                 y + height - bottomCorner, 3);
            drawPanel(margin, y + height - bottomCorner, width - bottomCorner,
                      bottomCorner - corner, -1118486);
        }
    }

    public static void drawBorderedPanel(int x, int y, int w, int h, int style) {
        byte corner = sprites[5].widths[7];

        byte bottomCorner;
        if (style != 1) {
            bottomCorner = sprites[5].widths[7];
        } else {
            bottomCorner = sprites[5].widths[116];
        }

        sprites[5].drawEntry(graphics, 7, x, y, 1);
        sprites[5].drawEntry(graphics, 7, x + w - corner, y, 0);
        sprites[5].drawEntry(graphics, 7, x, y + h - corner, 6);
        drawPanel(x + corner, y, w - (corner << 1), corner, -1118486);
        drawPanel(x, y + corner, w, h - (bottomCorner + corner), -1118486);
        drawPanel(x + corner, y + h - corner,
                  w - (bottomCorner + corner), corner, -1118486);

        if (style != 1) {
            sprites[5].drawEntry(graphics, 7, x + w - corner,
                                 y + h - corner, 2);
        } else {
            sprites[5].drawEntry(graphics, 116, x + w - bottomCorner,
                                 y + h - bottomCorner, 3);
            drawPanel(x, y + h - bottomCorner, w - bottomCorner, bottomCorner - corner,
                      -1118486);
        }

        if (GameState.menuState == 1048579) {
            sprites[5].drawAllParts(graphics, 34, 243, 145, 0, 0, 0);
        }
    }

    /**
     * Draws a filled box with sprite corners and a black outline
     * @param frameId Frame ID for border sprites
     * @param x X position
     * @param y Y position
     * @param w Width
     * @param h Height
     * @param bgColor Background color
     */
    public static void drawBorderedBox(int frameId, int x, int y, int w,
                                       int h, int bgColor) {
        byte cornerW = sprites[5].widths[frameId];
        byte cornerH = sprites[5].heights[frameId];

        sprites[5].drawEntry(graphics, frameId, x, y, 0);
        sprites[5].drawEntry(graphics, frameId, x + w - cornerW, y, 1);
        drawPanel(x + cornerW, y, w - (cornerW << 1), cornerH, bgColor);
        graphics.setColor(0);
        Sprite.drawClipLine(graphics, x + cornerW, y, w - (cornerW
                            << 1) + x + cornerW, y);
        sprites[5].drawEntry(graphics, frameId, x,
                             y + h - cornerH, 2);
        sprites[5].drawEntry(graphics, frameId, x + w - cornerW,
                             y + h - cornerH, 3);
        drawPanel(x + cornerW, y + h - cornerH,
                  w - (cornerW << 1), cornerH, bgColor);
        graphics.setColor(0);
        Sprite.drawClipLine(graphics, x + cornerW, y + h - 1, w
                            - (cornerW << 1) + x + cornerW, y + h - 1);
        drawPanel(x, y + cornerW, w, h - (cornerH << 1), bgColor);
        graphics.setColor(0);
        Sprite.drawClipLine(graphics, x, y + cornerW, x, y + cornerW + h
                            - (cornerH << 1));
        Sprite.drawClipLine(graphics, x + w - 1, y + cornerW, x + w
                            - 1, y + cornerW + h - (cornerH << 1));
        Sprite.drawClipLine(graphics, x, y + cornerW, x + cornerW, y);
        Sprite.drawClipLine(graphics, x + w - 1, y + cornerW, w
                            - (cornerW << 1) + x + cornerW, y);
        Sprite.drawClipLine(graphics, x + cornerW, y + h - 1, x, y + cornerW + h
                            - (cornerH << 1));
        Sprite.drawClipLine(graphics, w - (cornerW << 1) + x + cornerW, y + h - 1, x
                            + w - 1, y + cornerW + h - (cornerH << 1));
    }

    /**
     * Draws the rounded panel behind the menu rows
     */
    public static void drawMenuBars() {
        byte corner = sprites[5].widths[7];
        byte bottomCorner = sprites[5].widths[116];
        sprites[5].drawEntry(graphics, 7, 3, 43, 1);
        sprites[5].drawEntry(graphics, 7, 397 - corner, 43, 0);
        drawPanel(corner + 3, 43, 394 - (corner << 1), corner, -1118486);
        graphics.setColor(-1118486);
        drawPanel(3, corner + 43, 394, 19, -1118486);
        drawPanel(3, corner + 63, 394, 55, -1118486);
        drawPanel(3, corner + 119, 394, 42, -1118486);
        drawPanel(3, corner + 162, 394, 41, -1118486);
        drawPanel(3, corner + 203, 394 - bottomCorner, bottomCorner - corner, -1118486);
        sprites[5].drawEntry(graphics, 116, 397 - bottomCorner, corner + 200, 3);
        sprites[5].drawEntry(graphics, 7, 3, corner + 203, 6);
    }

    /**
     * Draws a small frame (20 pixels high)
     */
    public static void drawSmallFrame(int margin, int y) {
        int width = 400 - (margin << 1);
        byte corner = sprites[5].widths[89];
        sprites[5].drawEntry(graphics, 89, margin, y, 0);
        sprites[5].drawEntry(graphics, 89, margin + width - corner, y,
                             1);
        drawPanel(margin + corner, y, width - (corner << 1), corner, 5329490);
        drawPanel(margin, y + corner, width, 20 - (corner + corner), 5329490);
    }

    public void paint(Graphics g) {
        // Input timing
        if (ammo != 0) {
            // allowKeys is raised for one paint per unit of ammo and cleared again at the end of
            // paint.
            ammo--;
            allowKeys = true;
        }

        // dragTicks -1 means idle. A countdown reaches 0 once and then settles at -1, so the
        // synthetic release below fires at most once.
        if (dragTicks != -1) {
            --dragTicks;
        }

        // pointerReleased gets (-1, -1) as coordinates, which lie outside every touch area.
        if (dragTicks == 0 && ready) {
            paused2 = true;
            pointerReleased(-1, -1);
        }

        // findSlot is stamped only by paints that pass the busy2 guard, so in mode 4 a gap of more
        // than 3 s triggers hideNotify followed by showNotify.
        if (System.currentTimeMillis() - findSlot > 3000L && mode == 4) {
            hideNotify();
            showNotify();
        }

        try {
            // Re-entry guard. A nested paint returns at once and also skips the counter updates
            // after the try block.
            if (busy2) {
                return;
            }

            findSlot = System.currentTimeMillis();
            busy2 = true;
            busy3 = false;
            graphics = g;

            if (GameState.inputLocked) {
                resetInput();
            } else {
                // Update key states
                int k1, k2;
                // keyMapIndex 0 means no replayed input. Otherwise entries 1 to 5 of hiScores are
                // fed in on successive frames until the index wraps to 0.
                if (keyMapIndex == 0) {
                    k1 = 0;
                } else {
                    k1 = hiScores[keyMapIndex];
                    keyMapIndex = (byte)((keyMapIndex + 1) % 6);
                }

                k2 = k1;
                // keyState holds bits pressed since the last frame and gravity holds bits
                // released. For example, previous 0b0101 and current 0b0110 give keyState 0b0010
                // and gravity 0b0001.
                keyState = ~bonusTimer & k2;
                gravity = bonusTimer & ~k2;
                bonusTimer = k2;
                ++bufferX;

                if (keyState != 0) {
                    // This reduces to: bufferY is 0, 5 or more frames have passed, or a different
                    // key was pressed. If so, a new window starts. Repeating the same key within 5
                    // frames moves it to bufferZ and clears bufferY.
                    if (bufferY == 0
                            || ((keyState != 256 || bufferX >= 5)
                                && bufferX >= 5)
                            || bufferY != keyState) {
                        bufferX = 0;
                        bufferZ = 0;
                        bufferY = keyState;
                    } else {
                        bufferZ = keyState;
                        bufferY = 0;
                    }
                } else if (bufferZ != 0) {
                    // bufferZ lasts one frame. It is cleared on the first frame with no new press.
                    bufferZ = 0;
                }

                ++cameraX;
                cameraX = 0;
                // cameraY counts consecutive frames that the touch key or pointer is held in the
                // listed menu states. Any other frame resets it.
                ++cameraY;

                if (GameState.menuState != 513 && GameState.menuState != 513
                        && GameState.menuState != 257 && GameState.menuState != 8388615
                        && GameState.menuState != 518 && GameState.menuState != 257) {
                    cameraY = 0;
                } else if (!checkTouchKey(256) && (pointerX <= 0 || !bossActive)) {
                    cameraY = 0;
                } else if (cameraY > dragStartX + 2 + 5 && !GameState.longPressHandled) {
                    GameState.onLongPress();
                    GameState.longPressTicks = 0;
                    GameState.longPressHandled = true;
                }
            }

            Sprite.restoreClip();

            // Mode-specific rendering
            switch (mode) {
                // One loading step runs per paint, chosen by pendingTask. The bar is drawn over 40
                // steps, and a failing step is swallowed so loading carries on.
                case 1:
                    // Loading screen
                    if (GameState.showSplash) {
                        // drawing is raised by step 1, so the splash is drawn again once after the
                        // string table loads.
                        if (pendingTask == 0 || drawing) {
                            drawing = false;
                            drawBackground();

                            try {
                                ensureSlotLoaded(20);
                                sprites[20].drawAllParts(graphics, 0, 200,
                                                         120, 0, 0, 0);
                            } catch (Exception e) {
                                ;
                            }
                        }
                    }

                    if (GameState.menuState != 0) {
                        drawProgressBar(131, 180, 138, pendingTask, 40);
                    }

                    try {
                        switch (pendingTask) {
                            case 1:
                                saveSettings(false);

                                if (GameState.languageIndex == 1) {
                                    GameState.setupLanguage(1);
                                }

                                // languageIndex -1 means no language stored yet. Index 0 is loaded
                                // and languagePending makes mode 10 store the choice.
                                if (GameState.languageIndex == -1) {
                                    GameState.languagePending = true;
                                    GameState.languageIndex = 0;
                                    loadStringTable("/8", 0);
                                } else {
                                    GameState.languagePending = false;
                                    loadStringTable("/8", 0 + GameState.languageIndex);
                                }

                                // These getString calls depend on the string table loaded just
                                // above.
                                GameState.titleText = getString(495);
                                GameState.menuLabels[6] = getString(293);
                                drawing = true;
                                break;

                            case 2:
                                ensureSlotLoaded(0);
                                ensureSlotLoaded(8);
                                break;
                            case 3:
                                break;
                            case 4:
                                ensureSlotLoaded(18);
                                ensureSlotLoaded(19);
                                break;
                            case 5:
                                // Sprite.instances is created only once, so returning to loading
                                // keeps the existing font sprite.
                                if (Sprite.instances == null) {
                                    Sprite.instances = new Sprite[1];

                                    for (int i = 0; i <= 0; i++) {
                                        Sprite.instances[0] = new Sprite();
                                        Sprite.instances[0].kind = 0;
                                    }
                                }

                                // == compares references, so a code matches only if languageCodes
                                // holds these same string literals.
                                if (GameState.languageCodes[GameState.languageIndex] == "VI") {
                                    loadResource("/4");
                                } else if (GameState.languageCodes[GameState.languageIndex] == "TH") {
                                    loadResource("/3");
                                } else {
                                    loadResource("/2");
                                }

                                dialogOpen = true;
                                break;
                            case 6:
                                break;
                            case 7:
                                break;
                            case 8:
                                break;
                            case 9:
                                break;
                            case 10:
                                break;
                            case 11:
                                break;
                            case 12:
                                break;
                            case 13:
                                if (GameState.languageCodes[GameState.languageIndex] == "FR") {
                                    Sprite.instances[0].load("/5", 0);
                                } else if (GameState.languageCodes[GameState.languageIndex] == "TH") {
                                    Sprite.instances[0].load("/3", 0);
                                } else if (GameState.languageCodes[GameState.languageIndex] == "VI") {
                                    Sprite.instances[0].load("/4", 0);
                                } else {
                                    Sprite.instances[0].load("/2", 0);
                                }

                                // This stores 4/3 of the font height, and bitmask[0] stores the
                                // difference. For example, height 12 gives 16 and 4, and height 10
                                // gives 13 and 3. Heights of 96 or more overflow the byte.
                                damageValues[0] = (byte)((Sprite.instances[0].heights[0]
                                                          << 2) / 3);
                                bitmask[0] = (byte)(damageValues[0]
                                                    - Sprite.instances[0].heights[0]);
                                break;
                            case 14:
                                closeStream();
                                dialogOpen = false;
                                GameState.onFontsLoaded();
                                break;
                            case 15:
                                loadResource("/1");

                                try {
                                    readAt(17);
                                    bonusCount = readByteFromStream();
                                    // Each entry takes 4 + 21 = 25 bytes, for example a count of 3
                                    // gives 75 bytes. If reading fails, saveData may hold a partly
                                    // filled buffer.
                                    byte[] data = new byte[(bonusCount << 2)
                                                           + bonusCount * 21];
                                    saveData = data;
                                    readIntoBuffer(data, data.length);
                                } catch (Exception e) {
                                    ;
                                }

                                break;
                            case 16:
                                byte[] table = readResource(16);
                                closeStream();
                                readSectionTable(table, 0);
                                readSectionTable(table, 1);
                                break;
                            case 17:
                                loadSounds();
                                break;
                            case 18:
                                break;
                            case 19:
                                SoundPlayer.init(GloftRFM3.midlet, GloftRFM3.canvas);
                                gameOver = SoundPlayer.isSoundSupported();

                                if (GameState.languageCodes[GameState.languageIndex] == "ES") {
                                    hasFocus = SoundPlayer.isVibraSupported();
                                }

                                break;
                            case 20:
                                // Switching to mode 5 resets pendingTask, so steps above 20 never
                                // run here. The default branch runs only for step 0.
                                changeScreen(5);
                                dropStage = 1;
                                break;
                            default:
                                System.gc();
                        }
                    } catch (Exception e) {
                        ;
                    }

                    break;

                case 2:
                    GameState.update();
                    ++bulletCount;
                    break;

                case 4:
                    if (GameState.gameFinished && GameState.finishPending) {
                        GameState.showMessage(32, 1, 99);
                        GameState.finishPending = false;
                    } else {
                        // elapsedMillis is compared in whole seconds, for example 59999 ms still
                        // counts as 59 s.
                        if (GameState.elapsedMillis / 1000 >= GameState.timeLimit
                                || GameState.gameFinished) {
                            // flipsWhite swaps the order in which the two bulletX scores are
                            // passed.
                            if (flipsWhite) {
                                GameState.drawScorePair(bulletX[clockSeconds],
                                                        bulletX[armIndex]);
                            } else {
                                GameState.drawScorePair(bulletX[armIndex],
                                                        bulletX[clockSeconds]);
                            }
                        }

                        if (!GameState.gameFinished) {
                            GameState.updateGame();

                            // This touch area is the 40 by 40 square in the bottom-left corner. It
                            // only acts on a frame where allowKeys is set.
                            if (isTouchInRect(0, 221, 40, 40, false) && allowKeys) {
                                actionPending = false;
                                changeScreen(2);
                                GameState.openMenu(8388608);
                                // The score is saved before being zeroed so the menu can restore
                                // it.
                                GameState.savedScore = GameState.score;
                                GameState.score = 0;
                                stopSound();
                                busy = true;
                            }
                        }
                    }
                    break;

                case 5:
                    drawBackground();
                    sprites[20].drawAllParts(graphics, 0, 200, 120, 0, 0, 0);
                    runPendingTask();

                    if (GameState.menuState != 0 && pendingTask != 0) {
                        graphics.setClip(0, 0, 400, 240);

                        if (highlighted) {
                            drawProgressBar(131, 180, 138, pendingTask + 20, 40);
                        } else {
                            if (dialogPending) {
                                drawBackground();
                                dialogPending = false;
                            }

                            GameState.prepareText();
                            drawText(graphics, getString(32), 200, 130, 18, 1);

                            if (pendingTask != 0) {
                                drawProgressBar(109, 120, 182, pendingTask, 20);
                            }
                        }
                    }
                    break;

                case 8:
                    barDrawn = false;

                    // The title artwork is drawn only when changeScreen(8) or another setter
                    // raises redrawTitle. Other frames redraw just the bottom strip.
                    if (GameState.redrawTitle) {
                        sprites[8].drawAllParts(graphics, 0, 0, 0, 0, 0, 0);
                        sprites[8].drawAllParts(graphics, 1, 0, 0, 0, 0, 0);
                        GameState.redrawTitle = false;
                    }

                    drawText(graphics, "\u00a9 2012 NORTHWIND GAMES", 400 / 2, 240 + bitmask[0] - 1, 10, 2);
                    Sprite.addClip(0, 214, 400, 13);
                    Sprite.setClipRect(graphics, 0, 0, 400, 240);
                    graphics.setColor(9276308);
                    Sprite.fillClipRect(graphics, 0, 214, 400, 13);

                    // The prompt shows for 5 frames out of every 10.
                    if (pendingTask % 10 < 5) {
                        drawText(graphics, getString(34), 400 / 2, 218, 2, 3);
                    }

                    if (hasKeyState() || allowKeys) {
                        playSound(11);
                        changeScreen(2);
                        GameState.openMenu(32);
                        resetInput();
                    }
                    break;

                case 9:
                    GameState.drawTitleBar(35, 10, -1, 2);
                    if ((selectedOption = hitTestRegions(241, 150, 22, 150,
                                                scrollAnim + 12, 40)) >= 0) {
                        if (GameState.highlightedOption != selectedOption) {
                            GameState.highlightedOption = selectedOption;
                        }
                    }

                    if ((processKey(256) && !GameState.inputLocked)
                            || (selectedOption >= 0 && allowKeys)) {
                        // Option 0 turns on extraTime with sound level 0. Any other option gives
                        // level 3.
                        GameState.soundLevel = (extraTime = GameState.highlightedOption == 0)
                                        ? 0 : 3;
                        changeScreen(8);
                        playSound(0);
                    }
                    break;

                case 10:
                    if (GameState.languagePending) {
                        GameState.storeLanguage();
                        GameState.reloadTexts();
                    }

                    ++cursorY;
                    drawBackground();

                    // The splash sprite is released before the title screen, and the null check
                    // allows this branch to run again.
                    if (sprites[20] != null) {
                        sprites[20].release();
                        sprites[20] = null;
                    }

                    extraTime = true;
                    GameState.soundLevel = 0;
                    changeScreen(8);
                    playSound(0);
            }

            GameState.touchHandled = false;

            if (mode == 3) {
                drawBackground();
            }

            // The counter advances only when the frame completes. After an exception the same
            // loading step is retried on the next paint.
            ++pendingTask;
            busy2 = false;
        } catch (Exception e) {
            busy2 = false;
        }

        // These resets run after both normal and failed frames, but not after the busy2 early
        // return.
        paintDone = false;
        allowKeys = false;
        ++bufferDepth;

        // bufferDepth wraps to 0 past clipWidth when clipHeight is negative, otherwise past clipY.
        if (clipHeight < 0) {
            if (bufferDepth > clipWidth) {
                bufferDepth = 0;
            }
        } else if (bufferDepth > clipY) {
            bufferDepth = 0;
        }

        Sprite.clearClips();

        if (graphics != null) {
            Graphics current = graphics;
            Sprite.reset();
        }
    }

    /**
     * writeMode overwrites record 1 with the first 29 bytes of bossData. Otherwise record 1 is
     * read into bossData, or created from bossData when the store is empty. Errors are swallowed.
     */
    public static void syncRecord(boolean writeMode) {
        try {
            RecordStore store;
            if (writeMode) {
                (store = RecordStore.openRecordStore("rm", true)).setRecord(1,
                        bossData, 0, 29);
            } else if ((store = RecordStore.openRecordStore("rm", true))
                       .getNumRecords() > 0) {
                // bossData must be large enough for the stored record, or getRecord throws and the
                // data is left unchanged.
                store.getRecord(1, bossData, 0);
            } else {
                // In a new store the first added record gets id 1, which is the id that setRecord
                // and getRecord use later.
                store.addRecord(bossData, 0, 29);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            ;
        }

        return;
    }

    /**
     * Loads the language-specific data block into cachedData
     */
    public static void loadSaveData() {
        try {
            // The cache is dropped first, so every call reloads it. A failed read leaves
            // cachedData null.
            if (cachedData != null) {
                cachedData = null;
            }

            if (cachedData == null) {
                // Resource 1 is used for TH, resource 2 for VI, and resource 0 for every other
                // language.
                if (GameState.languageCodes[GameState.languageIndex] == "TH") {
                    cachedData = readResource(1);
                    return;
                }

                if (GameState.languageCodes[GameState.languageIndex] == "VI") {
                    cachedData = readResource(2);
                    return;
                }

                cachedData = readResource(0);
            }
        } catch (Exception e) {
            ;
        }

        return;
    }

    //==========================================================================
    // CELL TABLE MANAGEMENT
    //==========================================================================

    /**
     * Caches the two values derived from currentCode
     */
    public static void updateRangeValues() {
        // counters is allocated once and then overwritten on every call.
        if (counters == null) {
            counters = new int[2];
        }

        counters[0] = secondValue(currentCode);
        counters[1] = firstValue(currentCode);
    }

    /**
     * Each row gets ids in cells 0 to 20, and cells 21 to 27 start empty. Row r holds ids 21r to
     * 21r+20, for example row 1 cell 0 holds 21, and every state starts at 0.
     */
    private static void initCellTable() {
        if (slotGrid == null) {
            // The grid is allocated only once, so a later change to levelCount does not resize it.
            // levelCount * 21 must stay below 0x4000 or ids spill into the state bits.
            slotGrid = new short[levelCount][28];
        }

        // Each cell holds an id in the low 14 bits and a state in the top 2 bits
        short cellNum = 0;
        for (int level = 0; level < levelCount; level++) {
            for (int cell = 0; cell < 28; cell++) {
                if (cell < 21) { // First 21 cells get sequential ids
                    slotGrid[level][cell] = cellNum;
                    cellNum++;
                } else {
                    slotGrid[level][cell] = -1; // Empty slots
                }
            }
        }
    }

    /**
     * Gets the state (0-3) of the cell holding the given id
     */
    public static int getCellState(int packedLevel) {
        // findCellIndex returns (row << 8) | cell
        int levelCell = findCellIndex((short)packedLevel);
        // The id must be present. A -1 result gives row -1 and the array access throws.
        int level = levelCell >> 8;
        int cell = levelCell & 0xFF;

        // The mask stops the short's sign extension, for example 0x8005 (state 2, id 5) reads back
        // as 2.
        return (slotGrid[level][cell] & 0xFFFF) >>> 14; // Bits 15-14: state (0-3)
    }

    /**
     * Sets the state (0-3) of the cell holding the given id
     */
    public static void setCellState(int packedLevel, int state) {

        // Masking a -1 result gives row 255 and cell 255, so the id must be present.
        int levelCell = findCellIndex((short)packedLevel) & 0xFFFF;
        int level = levelCell >> 8;
        int cell = levelCell & 0xFF;

        int current = getCellValue(level, cell);
        // getCellValue has already dropped the old state bits, so this replaces the state rather
        // than mixing it. State must be 0 to 3. An empty cell stays -1.
        slotGrid[level][cell] = (short)(current | (state << 14));
    }

    /**
     * Moves an entry to the first free slot of its row and marks it with state 2
     */
    public static void promoteCell(int packedLevel) {

        int levelCell = findCellIndex(packedLevel);
        int level = (levelCell >> 8) & 0xFFFF;
        int cell = levelCell & 0xFF;

        // Returns 28 when the row has no empty or state-2 cell.
        int freeCell = findFreeSlot(level);
        // setCellState searches for the id again, so it marks the cell the id occupies after the
        // move.
        moveCell(level, cell, level, freeCell);

        // Mark it with state 2
        setCellState(packedLevel, 2);
    }

    /**
     * Finds where an id is located in the cell table
     * @return (row << 8) | cell, or -1 if not found
     */
    public static int findCellIndex(int levelNum) {
        // The search is row-major and returns the first match. Because empty cells read as -1,
        // searching for -1 finds the first empty cell.
        for (int level = 0; level < levelCount; level++) {
            for (int cell = 0; cell < 28; cell++) {
                if (getCellValue(level, cell) == levelNum) {
                    // Row 2, cell 5 packs to 0x205. The 28 cells fit in the low 8 bits.
                    return (level << 8) | cell;
                }
            }
        }

        return -1; // Not found
    }

    /**
     * Finds the first cell in a row that is empty or has state 2
     */
    public static int findFreeSlot(int level) {
        int freeCell = 0;

        while (freeCell < 28) {
            // Empty is tested on the raw value first because -1 would otherwise read as state 3.
            if (slotGrid[level][freeCell] == -1
                    || ((slotGrid[level][freeCell] & 0xFFFF) >>> 14) == 2) {
                break;
            }

            freeCell++;
        }

        return freeCell;
    }

    /**
     * Gets the id stored in a cell, or -1 if the cell is empty
     */
    public static int getCellValue(int level, int cell) {
        // Without this check, an empty -1 cell would mask to id 0x3FFF.
        if (slotGrid[level][cell] == -1) {
            return -1;
        }

        return (slotGrid[level][cell] & 0x3FFF);
    }

    //==========================================================================
    // RECENT ENTRY LISTS
    //==========================================================================

    /**
     * Adds an id to the recent list, dropping the oldest when full
     */
    public static void addRecentId(int levelNum) {
        // An id of -1 matches an unused entry and is never added.
        for (int i = 0; i < keyHeld.length; i++) {
            if (keyHeld[i] == levelNum) {
                return; // Already in list
            }
        }

        // queueCount starts at -1, so the first id lands at index 0. When all 10 entries are used,
        // the oldest is shifted out and the count stays at 9.
        if (++queueCount > 9) {
            for (int i = 0; i < keyHeld.length - 1; i++) {
                keyHeld[i] = keyHeld[i + 1];
            }

            queueCount--;
        }

        keyHeld[queueCount] = (short)levelNum;
    }

    /**
     * Adds an item to the collected items list
     * @param itemId Item ID to add
     * @see #getRecentItemState
     */
    public static void addRecentItem(int itemId) {
        for (int i = 0; i < bonusTable.length; i++) {
            // Only the low 14 bits are compared. An unused -1 entry reads as 0x3FFF, so that id
            // counts as already present.
            if ((bonusTable[i] & 0x3FFF) == itemId) {
                return; // Already in list
            }
        }

        // focusIndex follows the same rule as queueCount: it starts at -1, shifts when full and
        // stops at 9.
        if (++focusIndex > 9) {
            for (int i = 0; i < bonusTable.length - 1; i++) {
                bonusTable[i] = bonusTable[i + 1];
            }

            focusIndex--;
        }

        // New items are stored with state 1 in the top two bits.
        bonusTable[focusIndex] = (short)(0x4000 | itemId);
    }

    /**
     * Gets the state of an item
     * @return 0-3 if found, -1 if not in list
     * @see #addRecentItem
     */
    public static int getRecentItemState(int itemId) {
        for (int i = 0; i < bonusTable.length; i++) {
            if ((bonusTable[i] & 0x3FFF) == itemId) {
                // The mask removes the sign extension so the top two bits read as 0 to 3.
                return (bonusTable[i] & 0xFFFF) >>> 14;
            }
        }

        return -1; // Not found
    }

}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable, LayoutTables {
    public static long frameCount = 0;
    static long lastTick;
    public static int mode = 1;
    static Graphics graphics = null;
    public static boolean paused = false;
    public static boolean displayFlipped = false;
    private static int computeMix;
    static int levelCount = 0;
    private static int extraCount2 = 0;
    static int[] bufferSizes = new int[13];
    static int[] cycleCounts = new int[13];
    static short[][] slotGrid = null;
    static short[] slotValues = null;
    static int[] columnHeights = null;
    private static int focusIndex = -1;
    private static short pairCount = 0;
    private static short[] blockStarts = null;
    private static int counter = 0;
    protected static boolean hasFocus;
    public static boolean dialogOpen;
    private static boolean highlighted;
    private static boolean dialogPending;
    public static boolean barDrawn;
    private static int computeAge;
    protected static int dropStage;
    protected static boolean needsRedraw;
    protected static boolean needsLayout;
    public static int comboCount2 = 0;
    public static boolean busy = false;
    public static boolean drawing = false;
    protected static byte[][] boardCards = ((byte[][]) null);
    protected static byte[] cityCounts = null;
    protected static int clockSeconds;
    protected static byte[] cacheRow = null;
    protected static boolean inputLocked = false;
    private static int colorToggle;
    static byte[] damageValues = null;
    public static boolean isLoaded = false;
    public static int bonusTimer;
    private static int cameraY = 0;
    public static boolean actionPending = false;
    public static boolean isDirty = false;
    static boolean touchPressed;
    private static int animationPhase = 0;
    private static boolean ready = false;
    public static byte alphaLevel = 0;
    public static short currentCode = 0;
    protected static int bgOffset = 0;
    public static short bonusValue = 0;
    public static int bonusA = 0;
    public static int incomeTotal = 0;
    public static int expenseTotal = 0;
    public static int baseBonus = 0;
    public static int dashTimer = 0;
    public static int bonusPoints;
    public static byte[] menuData;
    public static int boardType;
    public static int bestScore2;
    public static int round;
    public static int armIndex;
    public static boolean cheatMode;
    private static long lastKeyTime;
    private static int cutsceneStep = 0;
    // Touch sequences that toggle the cheat mode and its bonuses
    private static int[] attackWeights;
    private static int[] cheatDisableCode;
    private static int[] bonusPointsCode;
    private static int[] bonusLivesCode;
    private static int[] rayColors;
    // Touch directions entered so far
    private static int[] keySequence;

    private static boolean dialogHidden = false;

    protected static boolean suspended;

    protected static boolean fastForward = false;

    private static byte[] dialogBuffer = null;

    private static int dialogCount = 0;

    private static byte[][] bitmapData2 = ((byte[][]) null);

    private static int bitmapWidth = 0;

    private static byte[][] bitmapRows = ((byte[][]) null);

    private static byte[] bitmapFlags = null;

    private static int bitmapHeight = 0;

    private static int dialogLength = 0;

    public static int currentScale = 0;

    public static short[] bossY;

    private static int bossTimerMax;

    /**
     * Fills all six entries with -1, so touches outside the edge zones and entries never reached
     * cannot match any code. It also restarts the 50-frame idle timer.
     */
    private static void clearKeySequence() {
        for (int i = 0; i < 6; i++) {
            keySequence[i] = -1;
        }
        cutsceneStep = 0;
        lastKeyTime = frameCount;
    }

    // Maps a touch on one of the four screen edges to a key code, or -1
    private static int readKeyMask() {
        // Zones are tested in order and the first hit wins: top strip 32, bottom 8, left 128,
        // right 2. A press outside all four gives -1.
        if (isTouchInRect(35, 0, 97, 12, false) && touchPressed) {
            return 32;
        }
        if (isTouchInRect(85, 220, 97, 12, false) && touchPressed) {
            return 8;
        }
        if (isTouchInRect(0, 120, 41, 47, false) && touchPressed) {
            return 128;
        }
        if (isTouchInRect(354, 120, 41, 47, false) && touchPressed) {
            return 2;
        }
        return -1;
    }

    /**
     * Each frame with a press on screen uses one entry, even when the press misses every zone and
     * the entry stays -1. With no press, a partial sequence is dropped once more than 50 frames
     * pass since the last entry.
     */
    public static void processKeyInput() {
        if (!isTouchInRect(0, 0, 400, 240, false) || !touchPressed) {
            if (frameCount - lastKeyTime > 50) {
                clearKeySequence();
                return;
            }
            return;
        }
        if (cutsceneStep < 6) {
            lastKeyTime = frameCount;
            if (readKeyMask() != -1) {
                keySequence[cutsceneStep] = readKeyMask();
            }
            cutsceneStep++;
            return;
        }
        // With six entries already held, this press clears them and becomes entry 0 of a new
        // sequence.
        clearKeySequence();
        lastKeyTime = frameCount;
        if (readKeyMask() != -1) {
            keySequence[cutsceneStep] = readKeyMask();
        }
        cutsceneStep++;
    }

    /**
     * Only a complete six-entry sequence is compared. A match clears it, so among several checks
     * in one frame only the first matching code acts. A mismatch leaves the entries for the other
     * checks.
     */
    public static boolean checkSequence(int[] sequence) {
        if (cutsceneStep == 6) {
            for (int i = 0; i < 6; i++) {
                if (keySequence[i] != sequence[i]) {
                    return false;
                }
            }
            clearKeySequence();
            return true;
        }
        return false;
    }

    public static void drawOverlay() {
        if (cheatMode) {
            Sprite.addClip(0, 198, 100, 16);
            drawPanel(0, 198, 100, 16, 4539717);
            drawText(graphics, getString(232), 23, 203, 1, 3);
        }
    }

    public static void enableCheatMode() {
        // Short-circuit order matters: when cheat mode is on or cheats are locked, checkSequence
        // is not called and the entries stay for other codes.
        if (!cheatMode && !GameState.cheatsLocked && checkSequence(attackWeights)) {
            cheatMode = true;
        }
    }

    public static void toggleOptions() {
        if (checkSequence(rayColors)) {
            displayFlipped = !displayFlipped;
            paused = !paused;
        }
    }

    public static void disableCheatMode() {
        // Leaving cheat mode also undoes the flip and pause that the options sequence may have
        // set.
        if (cheatMode && checkSequence(cheatDisableCode)) {
            cheatMode = false;
            GameState.dirtyFlags |= 8;
            displayFlipped = false;
            paused = false;
        }
    }

    public static void addBonusPoints() {
        if (cheatMode && checkSequence(bonusPointsCode)) {
            bonusPoints += 10000;
            GameState.dirtyFlags |= 8;
        }
    }

    public static void addBonusLives() {
        if (cheatMode && checkSequence(bonusLivesCode)) {
            GameState.credits += 200;
            GameState.dirtyFlags |= 8;
        }
    }

    protected void hideNotify() {
        GameState.pauseRequested = true;
        GameState.repaintAll = true;
        stopSound();
        if (mode == 4) {
            // In mode 4, savedVolume takes the current volume for showNotify to restore. A volume
            // of 0 is replaced by the previously saved one.
            int previous = GameState.savedVolume;
            GameState.savedVolume = GameState.volume;
            if (GameState.volume == 0) {
                GameState.volume = previous;
            }
        }
        dialogHidden = true;
        suspended = true;
        bonusTimer = 0;
        // Pausing goes to screen 2 and state 8388608 unless pauseBlocked is set. showNotify resets
        // menuIndex when it finds that state.
        if (mode == 4 && !GameState.pauseBlocked) {
            changeScreen(2);
            GameState.setState(8388608);
            busy = true;
        }
    }

    protected void showNotify() {
        GameState.resumed = true;
        fastForward = true;
        dialogHidden = false;
        GameState.reloadImages = true;
        resetInput();
        GameState.redrawPanel = true;
        GameState.valuesChanged = true;
        drawing = true;
        if (mode == 4) {
            GameState.volume = GameState.savedVolume;
        }
        if (mode == 5 && !highlighted) {
            dialogPending = true;
        }
        // States in this list keep their dropStage across a resume and all others restart at 0.
        // Modes 1 and 9 below then force 1, so those checks must come after this one.
        if (!(GameState.state == 521 || GameState.state == 513 || GameState.state == 8388618 || GameState.state == 262 || GameState.state == 514 || GameState.state == 1048580 || GameState.state == 4194306 || GameState.state == 257 || GameState.state == 258 || GameState.state == 8388615 || GameState.state == 8388611 || GameState.state == 52)) {
            dropStage = 0;
        }
        if (GameState.dialogActive) {
            GameState.dialogMode = 2;
        }
        if (GameState.state == 8388608) {
            GameState.menuIndex = 0;
        }
        if (GameState.state == 16384 && GameState.menuIndex == 0) {
            GameState.softKeyMode = 0;
        } else if (GameState.state == 0) {
            GameState.softKeyMode = 0;
        } else {
            GameState.softKeyMode = 1;
        }
        // This list differs from the dropStage list above, since 521, 514, 4194306, 258 and
        // 8388611 are missing. Those states keep dropStage but still reset comboCount2.
        if (GameState.state != 513 && GameState.state != 257 && GameState.state != 8388615 && GameState.state != 1048580 && GameState.state != 8388618 && GameState.state != 262 && GameState.state != 52) {
            comboCount2 = 0;
        }
        if (mode == 1) {
            dropStage = 1;
        }
        if (mode == 9) {
            dropStage = 1;
        }
        // Must follow the softKeyMode choice above, since it overrides that choice and is consumed
        // once.
        if (GameState.resetSoftKeys) {
            GameState.softKeyMode = 0;
            GameState.resetSoftKeys = false;
        }
        GameState.keyHeld = false;
        if (GameState.animState == 4) {
            GameState.animState = 3;
        }
        GameState.keyRepeat = 0;
        GameState.resetKeys();
        if (mode == 8) {
            changeScreen(8);
        }
        Sprite.addClip(0, 0, 400, 240);
    }

    /**
     * findCellIndex packs the row in bits 8–23 and the slot in bits 0–7, so 0x0305 is row 3, slot
     * 5. Rows hold slots 0–27, and -1 marks an empty one.
     */
    private static void replaceSlot(int code, int column) {
        int cell = findCellIndex(code);
        int row = (cell >> 8) & 65535;
        int slot = cell & 255;
        placeCard(column, findFreeSlot(column), row, slot);
        // Close the gap left in the source row
        if (slot + 1 <= 27 && slotGrid[row][slot] == -1 && slotGrid[row][slot + 1] != -1) {
            for (int k = slot; k < 27; k++) {
                slotGrid[row][k] = slotGrid[row][k + 1];
                if (row == currentCode) {
                    slotValues[k] = slotValues[k + 1];
                    columnHeights[k] = columnHeights[k + 1];
                }
            }
            slotGrid[row][27] = -1;
            if (row == currentCode) {
                slotValues[27] = 20;
                columnHeights[27] = 0;
            }
        }
        // The entry just below the column's first free slot is treated as the newly placed card.
        if (column == currentCode) {
            slotValues[findFreeSlot(column) - 1] = 20;
            columnHeights[findFreeSlot(column) - 1] = computeCount(code, true);
        }
    }

    /**
     * Retries random columns until it finds one, other than currentCode, holding fewer than 28
     * cards. At least one such column must exist or the loop does not end.
     */
    public static void insertRandomTile(int code) {
        int column;
        for (column = randomRange(0, levelCount - 1); findFreeSlot(column) >= 28 || column == currentCode; column = randomRange(0, levelCount - 1)) {
        }
        replaceSlot(code, column);
    }

    /**
     * Restores the working buffer from the top snapshot, so each variant starts from the same base
     * flags instead of piling them up.
     */
    private static void copyPreviousFrame() {
        System.arraycopy(bitmapData2[dialogCount - 1], 0, dialogBuffer, 0, dialogBuffer.length);
    }

    /**
     * Saves the buffer as the new top snapshot. bitmapData2 needs a slot at dialogCount.
     */
    private static void pushFrame() {
        System.arraycopy(dialogBuffer, 0, bitmapData2[dialogCount], 0, dialogBuffer.length);
        dialogCount++;
    }

    /**
     * Clears the slot above the top and lowers the count. Pushes and pops must pair so that later
     * restores read the right base.
     */
    private static void popFrame() {
        for (int i = 0; i < bitmapData2[dialogCount].length; i++) {
            bitmapData2[dialogCount][i] = 0;
        }
        dialogCount--;
    }

    /**
     * Appends the buffer as a new row unless a stored row already equals it in every byte but the
     * last. bitmapWidth counts the stored rows.
     */
    private static void storeUniquePattern() {
        for (int i = 0; i < bitmapWidth; i++) {
            int j = 0;
            while (j < bitmapRows.length && dialogBuffer[j] == bitmapRows[i][j]) {
                if (j == dialogBuffer.length - 2) {
                    return;
                }
                j++;
            }
        }
        System.arraycopy(dialogBuffer, 0, bitmapRows[bitmapWidth], 0, dialogBuffer.length);
        bitmapWidth++;
    }

    /**
     * Builds flag patterns for the result code, stores each variant as a row, then posts one
     * message per matching table entry. Both work areas are zeroed first so rows from an earlier
     * call cannot match.
     */
    public static void evaluateMoves(int resultCode, int mode, int a, int b, int c, int chosen, int d, int w, int resultType, int match) {
        int pick;
        bitmapWidth = 0;
        dialogCount = 0;
        for (int i = 0; i < dialogBuffer.length; i++) {
            dialogBuffer[i] = 0;
        }
        for (int j = 0; j < bitmapRows.length; j++) {
            for (int k = 0; k < bitmapRows[j].length; k++) {
                bitmapRows[j][k] = 0;
            }
        }
        // The odd order is used only for an odd bgOffset below 10. A bonusA of 0 or less reads the
        // first entry.
        boolean useOddOrder = ((bgOffset & 1) == 0 || bgOffset >= 10) ? false : true;
        byte[] row = GameState.buildOrder(cycleCounts[bgOffset], 0);
        if (useOddOrder) {
            pick = GameState.oddOrder[bonusA > 0 ? bonusA - 1 : 0];
        } else {
            pick = GameState.evenOrder[bonusA > 0 ? bonusA - 1 : 0];
        }
        int capacity = armIndex;
        byte cropRange = 0;
        byte cropRange2 = 0;
        // For code 110, cropRange is the lead player's first score and cropRange2 the other
        // player's, both cut to a byte. For other codes both stay 0.
        if (resultCode == 110) {
            cropRange = (byte) (GameState.leadPlayer == currentCode ? GameState.scores[0][0] : GameState.scores[1][0]);
            cropRange2 = (byte) (GameState.leadPlayer == currentCode ? GameState.scores[1][0] : GameState.scores[0][0]);
        }
        int total = focusOf(currentCode) + ((cityCountOf(currentCode) - dashTimer) * 12) + (GameState.cashIn - GameState.cashOut);
        int border = cityCountOf(currentCode) * 12;
        // True when total is below half of border or half of bonusPoints. For example, 5 cities
        // give a border of 60, and a total of 25 is below 30.
        boolean needsReset = (total >= border >> 1 && total >= bonusPoints >> 1) ? false : true;
        // Each case sets base flags and pushes them. For every condition it restores that base,
        // adds one flag and stores the variant. Nested pushes let a variant serve as the base for
        // further ones.
        switch (resultCode) {
            case 109:
                dialogBuffer[0] = 1;
                pushFrame();
                if (bestScore2 % 5 == 0 && bestScore2 > 0) {
                    copyPreviousFrame();
                    if ((boardCards[clockSeconds][1] & 0xff) < (boardCards[capacity][1] & 0xff)) {
                        dialogBuffer[7] = 1;
                        dialogBuffer[5] = 1;
                        pushFrame();
                        popFrame();
                    }
                }
                if (bestScore2 % 10 == 0 && bestScore2 > 0) {
                    copyPreviousFrame();
                    dialogBuffer[5] = 1;
                    pushFrame();
                    if (((boardCards[clockSeconds][1] & 0xff) - (boardCards[row[cycleCounts[bgOffset] - 3]][1] & 0xff) < 3 && (boardCards[clockSeconds][1] & 0xff) - (boardCards[row[cycleCounts[bgOffset] - 3]][1] & 0xff) > 0 && bestScore2 % 10 == 0 && bestScore2 > 0)) {
                        copyPreviousFrame();
                        dialogBuffer[15] = 1;
                        storeUniquePattern();
                    }
                    if (((boardCards[row[0]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) < 3 && (boardCards[row[0]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) > 0) || ((boardCards[row[2]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) < 3 && (boardCards[row[2]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) > 0 || (bonusA != -1 && pick != -1 && (boardCards[row[pick]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) < 3 && (boardCards[row[pick]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) > 0))) {
                        if (bestScore2 % 10 == 0 && bestScore2 > 0) {
                            copyPreviousFrame();
                            dialogBuffer[14] = 1;
                            storeUniquePattern();
                        }
                    }
                    if (((boardCards[clockSeconds][1] & 0xff) - (boardCards[row[cycleCounts[bgOffset] - 4]][1] & 0xff) < 3 && (boardCards[clockSeconds][1] & 0xff) - (boardCards[row[cycleCounts[bgOffset] - 3]][1] & 0xff) > 0) && bestScore2 % 10 == 0 && bestScore2 > 0) {
                        copyPreviousFrame();
                        dialogBuffer[5] = 1;
                        dialogBuffer[13] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                }
                popFrame();
                break;
            case 110:
                dialogBuffer[1] = 1;
                pushFrame();
                if (menuData[bestScore2] < 3 && bestScore2 % 10 == 9 && boardType == 1) {
                    copyPreviousFrame();
                    dialogBuffer[8] = 1;
                    storeUniquePattern();
                }
                if (cropRange > cropRange2) {
                    copyPreviousFrame();
                    dialogBuffer[2] = 1;
                    dialogBuffer[5] = 1;
                    pushFrame();
                    if (bestScore2 > 1 && menuData[bestScore2 - 1] >= 3 && menuData[bestScore2] < 3 && bestScore2 >= 3) {
                        dialogBuffer[8] = 1;
                        storeUniquePattern();
                    }
                    if (bestScore2 > 1 && (cycleCounts[bgOffset] - 1) - menuData[bestScore2 - 1] < 3 && (cycleCounts[bgOffset] - 1) - menuData[bestScore2] >= 3 && bestScore2 % 10 == 9) {
                        copyPreviousFrame();
                        dialogBuffer[11] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange2 == 1) {
                        copyPreviousFrame();
                        dialogBuffer[49] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange - cropRange2 > 2) {
                        copyPreviousFrame();
                        dialogBuffer[38] = 1;
                        if (cropRange2 == 1) {
                            dialogBuffer[49] = 1;
                        }
                        storeUniquePattern();
                    }
                    if (cropRange - cropRange2 < 3) {
                        copyPreviousFrame();
                        dialogBuffer[39] = 1;
                        pushFrame();
                        if (cropRange == 1 && cropRange2 == 0) {
                            copyPreviousFrame();
                            dialogBuffer[40] = 1;
                            storeUniquePattern();
                        }
                        popFrame();
                    }
                    if (boardType == 1 && ((cycleCounts[bgOffset] - 1) << 1) == bestScore2 + 1 && (pick == -1 || (pick != -1 && menuData[bestScore2] <= pick))) {
                        copyPreviousFrame();
                        dialogBuffer[58] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                } else if (cropRange == cropRange2) {
                    copyPreviousFrame();
                    dialogBuffer[4] = 1;
                    dialogBuffer[5] = 1;
                    pushFrame();
                    if ((boardCards[clockSeconds][1] & 0xff) < (boardCards[capacity][1] & 0xff) && bestScore2 % 10 == 9) {
                        copyPreviousFrame();
                        dialogBuffer[7] = 1;
                        storeUniquePattern();
                    }
                    if ((boardCards[row[2]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) > 0 && (boardCards[row[2]][1] & 0xff) - (boardCards[clockSeconds][1] & 0xff) < 3 && bestScore2 >= 3 && bestScore2 % 10 == 9) {
                        copyPreviousFrame();
                        dialogBuffer[14] = 1;
                        storeUniquePattern();
                    }
                    if (bestScore2 > 1 && menuData[bestScore2] == menuData[bestScore2 - 1] && bestScore2 % 10 == 9 && bestScore2 % 10 == 9) {
                        copyPreviousFrame();
                        dialogBuffer[12] = 1;
                        storeUniquePattern();
                    }
                    if ((cycleCounts[bgOffset] - 1) - menuData[bestScore2] < 4 && bestScore2 >= 3) {
                        copyPreviousFrame();
                        dialogBuffer[9] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                } else if (cropRange < cropRange2) {
                    copyPreviousFrame();
                    dialogBuffer[3] = 1;
                    dialogBuffer[5] = 1;
                    pushFrame();
                    if ((cycleCounts[bgOffset] - 1) - menuData[bestScore2] < 4 && bestScore2 >= 3) {
                        copyPreviousFrame();
                        dialogBuffer[9] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange - cropRange2 < 2) {
                        copyPreviousFrame();
                        dialogBuffer[39] = 1;
                        if (cropRange + cropRange2 > 4) {
                            dialogBuffer[41] = 1;
                        }
                        storeUniquePattern();
                    }
                    if (cropRange < 2) {
                        copyPreviousFrame();
                        dialogBuffer[45] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange2 == 1) {
                        copyPreviousFrame();
                        dialogBuffer[49] = 1;
                        storeUniquePattern();
                    }
                    if ((boardCards[clockSeconds][1] & 0xff) < (boardCards[capacity][1] & 0xff)) {
                        copyPreviousFrame();
                        dialogBuffer[7] = 1;
                        storeUniquePattern();
                    }
                    if (bestScore2 > 1 && menuData[bestScore2 - 1] <= 0 && menuData[bestScore2] > 0 && bestScore2 % 10 == 9) {
                        copyPreviousFrame();
                        dialogBuffer[10] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                }
                popFrame();
                break;
            case 113:
                dialogBuffer[20] = 1;
                dialogBuffer[24] = 1;
                dialogBuffer[16] = 1;
                dialogBuffer[5] = 1;
                if (match != -1) {
                    if (match == 0) {
                        dialogBuffer[25] = 1;
                    } else if (match == 2) {
                        dialogBuffer[26] = 1;
                    }
                    // For code 113, addMessage therefore always receives -1 as match.
                    match = -1;
                }
                storeUniquePattern();
                break;
            case 115:
                dialogBuffer[22] = 1;
                dialogBuffer[24] = 1;
                dialogBuffer[16] = 1;
                storeUniquePattern();
                break;
            case 116:
                dialogBuffer[16] = 1;
                dialogBuffer[5] = 1;
                dialogBuffer[21] = 1;
                dialogBuffer[24] = 1;
                dialogBuffer[51] = 1;
                storeUniquePattern();
                break;
            case 117:
                dialogBuffer[16] = 1;
                dialogBuffer[5] = 1;
                dialogBuffer[21] = 1;
                dialogBuffer[24] = 1;
                dialogBuffer[52] = 1;
                storeUniquePattern();
                break;
            case 119:
                if (needsReset) {
                    dialogBuffer[23] = 1;
                    dialogBuffer[24] = 1;
                    dialogBuffer[56] = 1;
                    storeUniquePattern();
                    break;
                }
                break;
        }
        int[][] matches = findMatches(bitmapRows);
        boolean digZero = false;
        boolean digFour = false;
        boolean[] flags = {false, false, false, false};
        int flagsSet = 0;
        // For code 110, values 1 and 5 are posted at most once each. Each value-2 entry gets its
        // own slot 0–3, and chosen is reset to -1 so other values carry none. Other codes pass the
        // caller's chosen unchanged.
        for (int k = 0; k < matches.length; k++) {
            if (resultCode == 110) {
                chosen = -1;
                if (matches[k][1] == 1) {
                    if (digZero) {
                        continue;
                    } else {
                        digZero = true;
                    }
                } else if (matches[k][1] == 5) {
                    if (digFour) {
                        continue;
                    } else {
                        digFour = true;
                    }
                }
                if (matches[k][1] == 2) {
                    // Pick a random one of the four slots not used yet
                    chosen = (byte) randomRange(0, 3);
                    // Once four slots are taken, flagsSet stops the search and a fifth value-2
                    // entry reuses its random slot.
                    while (flags[chosen] && flagsSet < 4) {
                        chosen = (chosen + 1) % 4;
                    }
                    flagsSet++;
                    flags[chosen] = true;
                }
            }
            GameState.addMessage(resultCode, matches[k][0], mode, a, b, c, -1, chosen, d, w, resultType, match, matches[k][1]);
        }
    }

    /**
     * Always drops the table and reloads resource 8 + language. A failed read leaves bitmapFlags
     * null.
     */
    public static void ensureBuffer() {
        if (bitmapFlags != null) {
            bitmapFlags = null;
        }
        try {
            if (bitmapFlags == null) {
                bitmapFlags = readResource(8 + GameState.language);
            }
        } catch (Exception ex) {
        }
    }

    // Looks up the table entries whose pattern equals each of the given patterns
    private static int[][] findMatches(byte[][] patterns) {
        // There are 54 rows of bitmapHeight bytes each: dialogLength-2 key bytes, a result byte, a
        // round filter, then a two-byte text offset and a length byte.
        int lastMatchRow;
        // At most 10 results in total and 10 later matches per pattern fit. Any more throws
        // ArrayIndexOutOfBoundsException.
        int[][] tmp = new int[10][2];
        int[][] add = new int[10][2];
        for (int i = 0; i < tmp.length; i++) {
            for (int j = 0; j < tmp[i].length; j++) {
                tmp[i][j] = -1;
            }
        }
        int matchIndex = 0;
        int addIndex = 0;
        for (int p = 0; p < patterns.length; p++) {
            int matchFound = 0;
            addIndex = 0;
            int row = 0;
            while (row < 54) {
                int extraBase = row * bitmapHeight;
                // Filter 1 always applies, 2 only in round 1, 3 in every round but 5, and 4 in
                // rounds 2 and 3.
                if (bitmapFlags[extraBase + dialogLength - 1] == 1 || ((bitmapFlags[extraBase + dialogLength - 1] == 2 && round == 1) || ((bitmapFlags[extraBase + dialogLength - 1] == 3 && round != 5) || (bitmapFlags[extraBase + dialogLength - 1] == 4 && (round == 2 || round == 3))))) {
                    int col = 0;
                    while (col < dialogLength - 2 && patterns[p][col] == bitmapFlags[extraBase + col]) {
                        if (col == dialogLength - 3) {
                            if (matchFound == 0) {
                                tmp[matchIndex][0] = row;
                                tmp[matchIndex][1] = bitmapFlags[extraBase + dialogLength - 2];
                                matchFound = 1;
                                matchIndex++;
                            } else {
                                add[addIndex][0] = row;
                                add[addIndex][1] = bitmapFlags[extraBase + dialogLength - 2];
                                addIndex++;
                            }
                        }
                        col++;
                    }
                }
                row++;
            }
            // Each matching pattern yields one result: its first match, unless randomRange gives r
            // > 0, which swaps in the r-th later match.
            if (!(addIndex == 0 || (lastMatchRow = randomRange(0, addIndex)) == 0)) {
                tmp[matchIndex - 1][0] = add[lastMatchRow - 1][0];
                tmp[matchIndex - 1][1] = add[lastMatchRow - 1][1];
            }
        }
        int[][] ret = new int[matchIndex][2];
        System.arraycopy(tmp, 0, ret, 0, ret.length);
        return ret;
    }

    public static String getEntryText(int row) {
        // Text starts after the 54 rows, and the offset counts from there. A decode failure yields
        // "".
        int offset = readShort(bitmapFlags, (row * bitmapHeight) + dialogLength) & 0xffff;
        int dataLen = bitmapFlags[(row * bitmapHeight) + dialogLength + 2] & 0xff;
        try {
            return decodeString(bitmapFlags, offset + (bitmapHeight * 54), dataLen);
        } catch (Exception ex) {
            return "";
        }
    }

    // A change is kept pending until the next call, which then converts the stored amounts to it
    public static void rescaleValues(int newScale) {
        // While (state & -32) == 32, that is state 32–63, the scale changes directly with no
        // conversion. Otherwise the first call only records newScale. The next call converts every
        // amount to the recorded scale, whatever its own argument.
        if (newScale != currentScale || bossTimerMax != -1) {
            if ((GameState.state & -32) == 32) {
                currentScale = newScale;
            } else if (bossTimerMax == -1) {
                bossTimerMax = newScale;
            } else {
                int bossScale = bossTimerMax;
                bossTimerMax = -1;
                for (int i = 0; i < levelCount; i++) {
                }
                for (int i = 0; i < extraCount2; i++) {
                }
                // Each amount becomes amount × bossY[new] × 10 / bossY[current], then roundTenth.
                // For example, 1000 with factors 150 and 100 gives 15000, then 1500. The product
                // must fit in an int.
                incomeTotal = roundTenth((incomeTotal * bossY[bossScale] * 10) / bossY[currentScale]);
                expenseTotal = roundTenth((expenseTotal * bossY[bossScale] * 10) / bossY[currentScale]);
                baseBonus = roundTenth((baseBonus * bossY[bossScale] * 10) / bossY[currentScale]);
                bonusPoints = roundTenth((bonusPoints * bossY[bossScale] * 10) / bossY[currentScale]);
                GameState.budget = roundTenth((GameState.budget * bossY[bossScale] * 10) / bossY[currentScale]);
                GameState.cashIn = roundTenth((GameState.cashIn * bossY[bossScale] * 10) / bossY[currentScale]);
                GameState.cashOut = roundTenth((GameState.cashOut * bossY[bossScale] * 10) / bossY[currentScale]);
                GameState.reserve = roundTenth((GameState.reserve * bossY[bossScale] * 10) / bossY[currentScale]);
                GameState.debt = roundTenth((GameState.debt * bossY[bossScale] * 10) / bossY[currentScale]);
                // Truncated to a short after conversion.
                dashTimer = (short) roundTenth((dashTimer * bossY[bossScale] * 10) / bossY[currentScale]);
                GameState.valuesChanged = true;
                currentScale = bossScale;
            }
        }
    }

    /**
     * Rounds halves up for non-negative values: 1234 gives 123 and 1235 gives 124. Negative values
     * truncate toward zero because their remainder is never above 4, so -1236 gives -123.
     */
    public static int roundTenth(int value) {
        return (value / 10) + (value % 10 > 4 ? 1 : 0);
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable, LayoutTables
{
    static long timestamp;
    static int[] bufferSizes = new int[13];
    static int[] cycleCounts = new int[13];
    static short[] segmentValues = new short[10];
    private static int frameIndex;
    protected static boolean suspended;
    protected static boolean resumePending;
    private static boolean touchLocked;
    public static Sprite[] sprites;
    private static int[][] layoutGrid;
    private static int currentSound;
    protected static byte[][] boardCards;
    protected static byte[] nibbleMap;
    protected static short[] bulletX;
    protected static short[] spareCodes;
    public static short[] boardCells2;
    protected static int animFrame;
    protected static int clockSeconds;
    protected static byte[] cacheRow;
    protected static int deathCount;
    private static int cursorMirror;
    protected static int boardSize;
    protected static boolean needRedraw;
    static String statusText;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragEndX;
    private static int dragEndY;
    private static int dragTime;
    static boolean isPointerPressed;
    static boolean allowKeys;
    static int pointerX;
    static int pointerY;
    private static int releaseX;
    private static int releaseY;
    private static int bufferDepth;
    private static int lastEvent;
    public static byte[] neighborTable;
    private static byte boardSize2;
    public static byte alphaLevel;
    static final byte[] codeLengths;
    public static short[] breakpoints;
    public static short currentCode;
    public static short[] itemTypes;
    public static short[] rightHalfBuffer;
    public static short[] bottomHalfBuffer;
    private static byte[] pairOrder;
    static boolean isDemo;
    protected static int bgOffset;
    public static byte hintMode;
    public static short[] cellValues;
    public static short[] codeTable;
    public static short[] enemyDelay;
    public static int scoreTotal;
    private static int difficulty;
    public static byte[] candidateBuffer;
    public static boolean stageOneDone;
    public static boolean stageTwoDone;
    public static boolean stageThreeDone;
    public static boolean canRedo;
    public static boolean altEnabled;
    private static short defaultValue;
    public static int killCount;
    public static boolean hasKey;
    public static boolean flipsWhite;
    public static int bestSlot;
    public static int armIndex;
    public static int rotationOffset;
    public static boolean allowHints;

    /**
     * 触屏点击矩形区域检测
     * @param x       矩形区域左上角x坐标
     * @param y       矩形区域左上角y坐标
     * @param width   矩形区域宽度
     * @param height  矩形区域高度
     * @param doClick 为true时，bufferDepth不为0则直接返回false
     * @return 是否在区域内
     */
    protected static boolean isTouchInRect(int x, int y, int width, int height, boolean doClick)
    {
        if (doClick && bufferDepth != 0)
            return false;

        int curX, curY;
        if (isPointerPressed)
        {
            curX = pointerX;
            curY = pointerY;
        }
        else
        {
            if (!allowKeys)
                return false;
            curX = releaseX;
            curY = releaseY;
        }

        // Edges count as outside. While not pressed, the release point is used, but only when
        // allowKeys is set.
        if (curX <= x || curX >= x + width || curY <= y || curY >= y + height)
            return false;

        return true;
    }


    /**
     * 触屏按钮区域检测（按钮宽60，纵向范围218到278）
     * @param buttonX 按钮左侧x坐标
     * @return 是否在按钮区域内
     */
    protected static boolean isTouchInButton(int buttonX)
    {
        if (bufferDepth != 0)
            return false;

        // The button is hit only strictly inside the x range (buttonX, buttonX+60) and the y range
        // (218, 278).
        if (pointerX <= buttonX || pointerX >= buttonX + 60 ||
            pointerY <= 218 || pointerY >= 278)
            return false;

        return true;
    }

    /**
     * 检测事件标记是否为1，是则清除标记
     * @return 事件是否有效
     */
    protected static boolean checkLongPressEvent()
    {
        // Reading the event consumes it, so a second call returns false until lastEvent is set to
        // 1 again.
        if (1 == lastEvent)
        {
            lastEvent = -1;
            return true;
        }
        return false;
    }

    /**
     * 触屏卡牌选择检测
     * @param randomHint 选项位掩码
     * @param targetType 目标选项位
     * @return 是否选中卡牌
     */
    protected static boolean trySelectCard(int randomHint, int targetType)
    {
        // Turns targetType from an option bit into its position among the bits set in randomHint.
        // Example: with randomHint 0b1010 and targetType 8, the result is position 1 and index
        // ends at 2. randomHint needs at least one of its low four bits set, because index - 1
        // selects from tabOffsets.
        int index = 0;
        if ((randomHint & 1) != 0)
        {
            if (targetType == 1)
                targetType = 0;
            index++;
        }
        if ((randomHint & 2) != 0)
        {
            if (targetType == 2)
                targetType = index;
            index++;
        }
        if ((randomHint & 4) != 0)
        {
            if (targetType == 4)
                targetType = index;
            index++;
        }
        if ((randomHint & 8) != 0)
        {
            if (targetType == 8)
                targetType = index;
            index++;
        }

        if (!pointerInRect(140 + tabOffsets[index - 1] + targetType * 7 - 3, 29, 76, 26) || !allowKeys)
            return false;

        playSound(8);
        return true;
    }

    /**
     * 检测触点是否在(290, 205, 100, 70)区域内
     * @return 是否在区域内
     */
    private static boolean isTouchInUpperPanel()
    {
        if (!isTouchInRect(290, 205, 100, 70, false))
            return false;

        return true;
    }

    /**
     * 检测触点是否在(0, 215, 80, 60)区域内
     * @return 是否在区域内
     */
    private static boolean isTouchInLowerPanel()
    {
        if (!isTouchInRect(0, 215, 80, 60, false))
            return false;

        return true;
    }

    /**
     * 触屏区域索引检测
     * @param x1 区域1左上角x坐标
     * @param w1 区域1宽度
     * @param x2 区域2左上角x坐标
     * @param w2 区域2宽度
     * @param y  区域y坐标
     * @param h  区域高度
     * @return 触屏区域索引，-1表示无效区域
     */
    protected static int hitTestRegions(int x1, int w1, int x2, int w2, int y, int h)
    {
        if (isTouchInRect(x1, y, w1, h, false))
        {
            if (allowKeys)
                playSound(8);
            return 0;
        }
        if (isTouchInRect(x2, y, w2, h, false))
        {
            if (allowKeys)
                playSound(8);
            return 1;
        }
        return -1;
    }

    /**
     * 触屏菜单项检测
     * @param y 菜单项y坐标
     * @return 菜单项索引，-1表示无效区域
     */
    protected static int hitTestMenuItem(int y)
    {
        // The rectangles overlap, and an earlier one wins.
        if (pointerInRect(35, y, 150, 40))
        {
            if (allowKeys)
                playSound(8);
            return 0;
        }
        if (pointerInRect(85, y, 150, 40))
        {
            if (allowKeys)
                playSound(9);
            return 1;
        }
        if (pointerInRect(132, y, 66, 40))
        {
            if (allowKeys)
                playSound(9);
            return 2;
        }
        return -1;
    }

    /**
     * 触屏区域块检测（按当前界面模式只检测对应的块）
     * @return 块索引，-1表示无块被触摸
     */
    protected static int findTouchedCellIndex()
    {
        int curX, curY;
        if (isPointerPressed)
        {
            curX = pointerX;
            curY = pointerY;
        }
        else
        {
            if (!allowKeys)
                return -1;
            curX = releaseX;
            curY = releaseY;
        }

        // sizeTableA holds x, y, width, height quadruples, and index/4 is the cell number. Listed
        // screen modes test only one cell (mode 1 → 1, 2 → 2, 3 → 0, 7 → 3, 8 → 4, 6 → 7, 9 → 5).
        // Other modes test every cell and the first hit wins.
        for (int index = 0; index < LayoutTables.sizeTableA.length; index += 4)
        {
            if ((GameState.screenMode == 1 && index / 4 != 1) ||
                (GameState.screenMode == 2 && index / 4 != 2) ||
                (GameState.screenMode == 3 && index / 4 != 0) ||
                (GameState.screenMode == 7 && index / 4 != 3) ||
                (GameState.screenMode == 8 && index / 4 != 4) ||
                (GameState.screenMode == 6 && index / 4 != 7) ||
                (GameState.screenMode == 9 && index / 4 != 5))

            {
                continue;
            }
            else
            {
                if (curX <= LayoutTables.sizeTableA[index] || curX >= LayoutTables.sizeTableA[index] +
                    LayoutTables.sizeTableA[index + 2])
                    continue;
                if (curY <= LayoutTables.sizeTableA[index + 1] || curY >=
                    LayoutTables.sizeTableA[index + 1] + LayoutTables.sizeTableA[index + 3])
                    continue;

                if (allowKeys)
                    playSound(8);

                return index / 4;
            }
        }

        return -1;
    }

    /**
     * 绘制选择条
     * @param g      图形绘制对象
     * @param info   选项编号数组
     * @param level  当前高亮的选项索引
     * @param option 界面编号，为116时三选项的返回顺序不同
     * @return 被触摸的选项索引，-1表示无
     */
    public static int drawChoiceBar(Graphics g, int[] info, int level, int option)
    {
        int buttonWidth = 60;
        int buttonHeight = 21;
        int buttonY = 171;

        int[] x = new int[info.length];

        int touchedIndex = -1;

        for (int i = 0; i < info.length; i++)
        {
            switch (info[i])
            {
                case 216:
                case 550:
                case 957:
                    x[i] = 228;
                    break;
                case 547:
                case 552:
                    x[i] = 184;
                    break;
                case 54:
                case 551:
                case 958:
                    x[i] = 272;
                    break;
            }

            boolean touched = false;

            // Each hit box starts 60 to the right of x[i] and is 44 by 21. For example, x 228
            // gives (288,171,44,21). When boxes overlap, the later button wins.
            if (isTouchInRect(x[i] + buttonWidth, buttonY, buttonWidth - 16, buttonHeight, false))
            {
                touched = true;
                touchedIndex = i;
            }


            if (x[i] == 184)
            {
                sprites[5].drawAllParts(g, level == i || touched ? 92 : 93, x[i] - 10 + buttonWidth, buttonY + 5, 0, 0, 0);
            }
            else if (info.length == 2)
            {
                sprites[5].drawAllParts(g, touched ? 65 : 5, x[i] - 9 + buttonWidth, buttonY + 5, 0, 0, 0);
            }
            else if (info.length == 3)
            {
                if (x[i] == 272)
                {
                    sprites[5].drawAllParts(g, touched ? 65 : 5, x[i] - 9 + buttonWidth, buttonY + 5, 0, 0, 0);
                }
                else
                {
                    sprites[5].drawAllParts(g, touched ? 85 : 84, x[i] - 8 + buttonWidth, buttonY + 5, 0, 0, 0);
                }
            }
        }

        // Turns the drawing order into the returned option order. With option 116, 0 and 2 are
        // swapped and 1 is kept. Other three-button bars swap 0 and 1 and keep 2. Two-button bars
        // are returned unchanged.
        if (info.length == 3 && option == 116)
        {
            if (touchedIndex == 1)
            {
                touchedIndex = 1;
            }
            else if (touchedIndex == 2)
            {
                touchedIndex = 0;
            }
            else if (touchedIndex == 0)
            {
                touchedIndex = 2;
            }
        }
        else if (info.length == 3)
        {
            if (touchedIndex == 1)
                touchedIndex = 0;
            else if (touchedIndex == 0)
                touchedIndex = 1;
        }

        return touchedIndex;
    }

    /**
     * 根据事件类型准备棋盘数据
     * @param event 事件类型
     * @param arg   事件参数
     */
    public static void handleGameAction(int event, int arg)
    {
        switch (event)
        {
            case 1:
                needRedraw = false;
                if (hintMode != 0 && !isDemo)
                    loadOrSaveSlot(false, 1);
                else
                    copyRowToBuffer(bulletX, arg, false);
                boardSize = boardSize2;
                findCardIndex(boardSize, bulletX);
                break;

            case 2:
                if (arg <= 2 && bgOffset < 10)
                {
                    if (bgOffset < 16)
                    {
                        clearStats();
                        animFrame = arg;
                        needRedraw = false;
                        // Segments come in pairs (even, odd). For example, bgOffset 4 or 5 both
                        // give segment1 4 and segment2 5.
                        int segment = (bgOffset & 1) == 0 ? 1 : 0;
                        int segment1 = segment != 0 ? bgOffset : (bgOffset - 1);
                        int segment2 = segment != 0 ? (bgOffset + 1) : bgOffset;

                        if (arg == 0)
                        {
                            boardSize = cycleCounts[segment2] - codeLengths[segment2 * 3];
                            copyRowToBuffer(bulletX, segment2, false);
                            for (int i = codeLengths[segment2 * 3]; i < cycleCounts[segment2]; i++)
                            {
                                itemTypes[i - codeLengths[segment2 * 3]] = bulletX[i];

                                if (clockSeconds == i)
                                    bestSlot = i - codeLengths[bgOffset * 3];
                            }

                            System.arraycopy(itemTypes, 0, bulletX, 0, itemTypes.length);

                            if (!stageOneDone)
                                findCardIndex(32, bulletX);

                            updateCursorRow();
                        }
                        else if (arg == 1)
                        {
                            // The board is made of three parts: the tail of segment1 starting at
                            // codeLengths[segment1*3+1], the head of segment2 up to
                            // codeLengths[segment2*3], and half of segment2's tail taken from
                            // itemTypes. rightHalfBuffer must hold at least 32 entries for the
                            // copy back into bulletX.
                            boardSize = (cycleCounts[segment1] - codeLengths[segment1 * 3 + 1]) + codeLengths[segment2 * 3] + ((cycleCounts[segment2] - codeLengths[segment2 * 3]) / 2);
                            copyRowToBuffer(bulletX, segment1, false);
                            int tail;
                            for (tail = codeLengths[segment1 * 3 + 1]; tail < cycleCounts[segment1]; tail++)
                            {
                                rightHalfBuffer[tail - codeLengths[segment1 * 3 + 1]] = bulletX[tail];
                            }

                            copyRowToBuffer(bulletX, segment2, false);
                            int head;
                            for (head = 0; head < codeLengths[segment2 * 3]; head++)
                            {
                                rightHalfBuffer[head + tail - codeLengths[segment1 * 3 + 1]] = bulletX[head];
                            }

                            if (itemTypes != null)
                                System.arraycopy(itemTypes, 0, rightHalfBuffer, head + tail - codeLengths[segment1 * 3 + 1], (cycleCounts[segment2] - codeLengths[segment2 * 3]) >> 1);

                            System.arraycopy(rightHalfBuffer, 0, bulletX, 0, 32);

                            if (!stageTwoDone)
                                findCardIndex(32, bulletX);

                            updateCursorRow();
                        }
                        else
                        {
                            boardSize = 16;
                            System.arraycopy(rightHalfBuffer, 0, bulletX, 0, 16);

                            if (!stageThreeDone)
                                findCardIndex(16, bulletX);

                            updateCursorRow();
                        }

                        computeBaseStats();

                        for (int i = 0; i < 64; i++)
                        {
                            cacheRow[i] = -1;
                        }

                        // cacheRow keeps 4 bytes per pair and only the first two are filled. Pair
                        // i faces boardSize-1-i, so 16 cards give (0,15) up to (7,8). When the
                        // player's index is in a pair, bestSlot becomes the other card, and
                        // flipsWhite records that the player is on the left.
                        for (int i = 0; i < boardSize >> 1; i++)
                        {
                            cacheRow[i << 2] = (byte) (i % boardSize);
                            cacheRow[(i << 2) + 1] = (byte) (boardSize - i - 1);

                            if ((arg == 1 && !stageTwoDone) || (arg == 2 && !stageThreeDone) || (arg == 0 && !stageOneDone))
                            {
                                if (cacheRow[i << 2] == clockSeconds)
                                {
                                    bestSlot = cacheRow[(i << 2) + 1];
                                    flipsWhite = true;
                                }
                                else if (clockSeconds == cacheRow[(i << 2) + 1])
                                {
                                    bestSlot = cacheRow[i << 2];
                                    flipsWhite = false;
                                }
                            }
                            else
                            {
                                // A finished stage clears both the player index and the opponent
                                // slot.
                                bestSlot = clockSeconds = -1;
                            }
                        }
                    }
                }
                else if (arg == 3)
                {
                    if (bgOffset < 10)
                        copyGroupToBuffer(bulletX, bgOffset >> 1, false);
                    else
                        copyGroupToBuffer(bulletX, bgOffset - 5, false);
                    boardSize = 16;
                    findCardIndex(16, bulletX);
                    buildPairOrder();

                    needRedraw = false;
                    clearStats();
                    animFrame = 3;
                    buildPairs();
                    if (bgOffset >= 10)
                        loadOrSaveSlot(false, 2);
                    loadOrSaveSlot(true, 2);
                    computeBaseStats();
                }
                else
                {
                    computeBaseStats();
                    loadOrSaveSlot(false, 2);
                }

                if (arg > 3)
                {
                    // An even arg sets needRedraw. animFrame is ((arg+1)>>1)+1, so arg 4 gives 3,
                    // and args 5 and 6 give 4.
                    needRedraw = arg % 2 == 0;
                    findCardIndex(boardSize, bulletX);
                    animFrame = (arg + 1 >> 1) + 1;

                    buildPairs();
                }

                // Clears the stats of all 16 adjacent pairs (0,1) up to (30,31).
                if (arg >= 2 && !needRedraw)
                {
                    for (int i = 0; i < 16; i++)
                    {
                        clearPairStats(i << 1, (i << 1) + 1);
                    }
                }
                break;

            case 3:
                boardSize = 32;

                if (arg == 0)
                {
                    animFrame = 0;
                    hasKey = false;
                    copyGroupToBuffer(bulletX, 8, false);
                    clearStats();
                    needRedraw = false;
                }
                else
                {
                    loadOrSaveSlot(false, 3);
                    // Example: arg 7 gives animFrame 3 and needRedraw true, because odd args above
                    // 5 redraw. arg 12 always redraws.
                    animFrame = arg >> 1;
                    if (arg > 5)
                        needRedraw = (arg % 2) == 1;
                    else
                    {
                        needRedraw = false;
                        hasKey = (arg % 2) == 1;
                    }

                    if (arg >= 5 && !needRedraw)
                    {
                        for (int i = 0; i < 16; i++)
                        {
                            clearPairStats(i << 1, (i << 1) + 1);
                        }
                    }

                    if (arg == 12)
                        needRedraw = true;
                }

                findCardIndex(boardSize, bulletX);
                buildPairs();
                break;
            case 4:
                boardSize = 2;
                // breakpoints stores two codes per entry, so arg 3 reads entries 6 and 7.
                bulletX[0] = breakpoints[arg << 1];

                bulletX[1] = breakpoints[(arg << 1) + 1];

                if (altEnabled)
                {
                    if (bulletX[0] == currentCode)
                    {
                        clockSeconds = 0;
                        bestSlot = 1;
                        cursorMirror = 0;
                    }
                    else
                    {
                        clockSeconds = 1;
                        bestSlot = 0;
                        cursorMirror = 0;
                    }
                }
                else
                    clockSeconds = -1;

                needRedraw = true;
                break;
            case 5:
                if (GameState.stateId != 136 && difficulty != 0 && difficulty != 5 && difficulty != 4)
                    loadOrSaveSlot(true, difficulty);
                needRedraw = false;
                boardSize = 2;
                bulletX[0] = currentCode;
                bulletX[1] = defaultValue;
                clockSeconds = 0;
                bestSlot = 1;
                cursorMirror = 0;
                break;
            default:
                break;
        }

        // Event 2 already calls computeBaseStats inside its own branches.
        if (event != 2)
            computeBaseStats();
    }

    /**
     * The first 16 entries become 8 facing pairs
     * (0,15),(2,13),(4,11),(6,9),(8,7),(10,5),(12,3),(14,1). The second four pairs are then
     * swapped to (7,8),(5,10),(3,12),(1,14). Entries 16 to 31 stay -1.
     */
    public static void buildPairOrder()
    {
        nibbleMap = new byte[32];
        for (int i = 0; i < nibbleMap.length; i++)
        {
            nibbleMap[i] = -1;
        }

        for (int i = 0; i < 8; i++)
        {
            nibbleMap[i << 1] = (byte) (i << 1);
            nibbleMap[(i << 1) + 1] = (byte) (16 - ((i << 1) + 1));
        }

        byte b;
        for (int i = 0; i < 4; i++)
        {
            b = nibbleMap[(i << 1) + 8];
            nibbleMap[(i << 1) + 8] = nibbleMap[(i << 1) + 8 + 1];
            nibbleMap[(i << 1) + 8 + 1] = b;
        }

        byte[] buffer = new byte[nibbleMap.length];
        for (int i = 0; i < 16; i++)
        {
            buffer[i] = nibbleMap[i];
        }

        // 按pairOrder重新排列前16项中的配对
        for (int i = 0; i < 8; i++)
        {
            // Each pairOrder value is a position in buffer, and the entry after it is also taken.
            // It must therefore be 0..14, and an even value keeps a pair together. pairOrder needs
            // at least 8 entries.
            nibbleMap[i << 1] = buffer[pairOrder[i]];
            nibbleMap[(i << 1) + 1] = buffer[pairOrder[i] + 1];
        }
    }


    public static void findCardIndex(int cardCount, short[] boardData)
    {
        // Leaves -1 when currentCode is not among the first cardCount entries. Otherwise it holds
        // the first match.
        clockSeconds = -1;

        for (int i = 0; i < cardCount; i++)
        {
            if (boardData[i] == currentCode)
            {
                clockSeconds = i;
                break;
            }
        }
    }

    private static void updateCursorRow()
    {
        // Folds a card index into its pair number. For example, index 12 on a 16-card board gives
        // 3. A clockSeconds of -1 stays -1.
        if (clockSeconds < boardSize >> 1)
            cursorMirror = clockSeconds;
        else
            cursorMirror = boardSize - 1 - clockSeconds;
    }

    public static void evaluateRound(int side, boolean markFlag)
    {
        int sortedSegment;

        if (bgOffset >= 16)
            return;

        int segment1 = (bgOffset & 1) == 0 ? 1 : 0;

        int segment2 = segment1 != 0 ? bgOffset : (bgOffset - 1);
        deathCount = 0;

        short[] levels = new short[boardSize >> 1];

        int count = 0;

        for (int i = 0; i < boardSize >> 1; i++)
        {
            // The low nibble of the score decides the pair: 3 means the left card wins with 3
            // points, 2 is a draw with 1 point each, and any other value means the right card
            // wins. levels collects the winning cards in pair order.
            sortedSegment = scorePair(i, boardSize - i - 1, false, false, false, 2) & 0xF;

            boardCards[i][5 - sortedSegment]++;
            boardCards[boardSize - i - 1][sortedSegment + 1]++;

            if (sortedSegment == 3)
            {
                boardCards[i][1] += 3;
                levels[count] = bulletX[i];
                count++;
            }
            else if (sortedSegment == 2)
            {
                boardCards[i][1]++;
                boardCards[boardSize - i - 1][1]++;
            }
            else
            {
                boardCards[boardSize - i - 1][1] += 3;
                levels[count] = bulletX[boardSize - i - 1];
                count++;
            }
        }

        if (side == 0)
        {
            for (int i = 0; i < itemTypes.length; i++)
            {
                itemTypes[i] = -1;
            }

            System.arraycopy(levels, 0, itemTypes, 0, boardSize >> 1);
            if (!stageOneDone && cursorMirror != -1)
            {
                // The player's pair slot receives either the armIndex card or the player's own
                // card. The choice is killCount == 3 XOR flipsWhite.
                itemTypes[cursorMirror] = killCount == 3 ^ flipsWhite ? bulletX[armIndex] : bulletX[clockSeconds];
            }
            else
            {
                // A cursorMirror of -1 means the player was not found on this board.
                GameState.skipPlayerTurn();
            }
        }
        else if (side == 1)
        {
            for (int i = 0; i < rightHalfBuffer.length; i++)
            {
                rightHalfBuffer[i] = -1;
            }

            System.arraycopy(levels, 0, rightHalfBuffer, 0, boardSize >> 1);

            if (!stageTwoDone && cursorMirror != -1)
                rightHalfBuffer[cursorMirror] = killCount == 3 ^ flipsWhite ? bulletX[armIndex] : bulletX[clockSeconds];
            else
                GameState.skipPlayerTurn();


            // The results are written back into the row only when the segment's third length
            // equals its full size.
            if (codeLengths[segment2 * 3 + 2] == cycleCounts[segment2])
            {
                copyRowToBuffer(boardCells2, segment2, false);
                // The results overwrite the row from offset codeLengths[segment2*3+1] up to entry
                // 16.
                System.arraycopy(rightHalfBuffer, 0, boardCells2, codeLengths[segment2 * 3 + 1], 16 - codeLengths[segment2 * 3 + 1]);
                refreshBoardView(segment2);
            }
        }
        else
        {
            for (int i = 0; i < bottomHalfBuffer.length; i++)
            {
                bottomHalfBuffer[i] = -1;
            }

            System.arraycopy(levels, 0, bottomHalfBuffer, 0, boardSize >> 1);

            if (!stageThreeDone && cursorMirror != -1)
                bottomHalfBuffer[cursorMirror] = killCount == 3 ^ flipsWhite ? bulletX[armIndex] : bulletX[clockSeconds];

            copyRowToBuffer(boardCells2, segment2, false);
            System.arraycopy(bottomHalfBuffer, 0, boardCells2, codeLengths[segment2 * 3 + 1], 16 - codeLengths[segment2 * 3 + 1]);

            refreshBoardView(segment2);
        }

        if (markFlag)
            transferRow(2, true, side);
    }

    private static void refreshBoardView(int row)
    {
        // Rows 0..9 form pairs stored as groups 0..4, and rows from 10 on map to group row-5. For
        // example, row 7 is group 3 and row 11 is group 6.
        if (row < 10)
            copyGroupToBuffer(boardCells2, row >> 1, true);
        else
            copyGroupToBuffer(boardCells2, row - 5, true);

        // Submits only after all three stages are done, redo is allowed, and currentCode is found.
        if (canRedo && stageOneDone && stageTwoDone)
        {
            if (stageThreeDone)
            {
                findCardIndex(32, boardCells2);
                if (clockSeconds != -1)
                    submitResult(3, true, boardCells2);
            }
        }
    }

    public static void setLevel(int level, boolean noHint, boolean skipSet)
    {
        // The level size is cast to byte. Outside demo mode the number of rounds is the size minus
        // one.
        boardSize2 = (byte) cycleCounts[level];
        boardSize = (byte) cycleCounts[level];
        if (!isDemo)
            alphaLevel = (byte) (boardSize2 - 1);

        if (skipSet)
            return;

        if (allowHints && !noHint)
            hintMode = 1;
        else
            hintMode = 0;

        handleGameAction(1, level);
    }

    public static void buildBoardTables(int level, boolean noHint, boolean skipSet)
    {
        try
        {
            setLevel(level, noHint, skipSet);
            // The table holds boardSize2 rows of alphaLevel rounds, one opponent per round. For
            // example, 8 players give alphaLevel 7 and 56 bytes. Each try block swallows its
            // exceptions, so a failure in one still lets the next run on whatever arrays already
            // exist.
            neighborTable = new byte[(alphaLevel = (byte) (boardSize2 - 1)) * boardSize2];
            candidateBuffer = new byte[boardSize2];
        }
        catch (Exception e)
        {
        }
        int i, i2;
        byte b1;
        try
        {
            for (i = 0; i < neighborTable.length; i++)
            {
                b1 = (byte) (i % alphaLevel);

                if (i < alphaLevel)
                    neighborTable[i] = (byte) (b1 + 1);
                else if (i >= alphaLevel * alphaLevel)
                    neighborTable[i] = (byte) (1 + (b1 >> 1) + (((b1 & 1) == 0) ? (alphaLevel >> 1) - 1 : 0));
                else
                {
                    // For middle rows the opponent is round minus row plus one, wrapped by
                    // alphaLevel. A player drawn against itself gets the last player instead.
                    // Example with alphaLevel 7, row 2: round 0 gives 6, round 1 gives 0, and
                    // round 3 gives 2, which becomes 7.
                    i2 = i / alphaLevel;
                    if (b1 < i2 - 1)
                        neighborTable[i] = (byte) (b1 + alphaLevel - i2 + 1);
                    else
                        neighborTable[i] = (byte) (b1 - i2 + 1);
                    if (neighborTable[i] == i2)
                        neighborTable[i] = alphaLevel;
                }
            }
        }
        catch (Exception e)
        {
        }

        try
        {
            // The low 6 bits of an entry hold the opponent and bit 64 is a side flag. Each pairing
            // is visited once, from the row whose index is not larger than the opponent. Exactly
            // one of its two entries gets bit 64: either the own entry or the first entry in the
            // opponent's row that points back.
            neighborTable[neighborTable.length - 1] = 0;
            boolean flag;

            for (i = 0; i < boardSize2; i++)
            {
                i2 = -1;
                for (int i3 = alphaLevel - 1; i3 >= 0; i3--)
                {
                    if ((b1 = (byte) (neighborTable[i * alphaLevel + i3] & 63)) == alphaLevel)
                        i2 = i3;
                    if (b1 >= i)
                    {
                        flag = (b1 == alphaLevel && (i & 1) == 0) || ((
                            (i3 > i2) || (i == 0)) && ((i3 & 1) == 0)) ||
                            ((i3 < i2) && (i != 0) && ((i3 & 1) != 0));
                        if (!flag)
                        {
                            // 只标记对方行中第一个指向本行的项
                            for (int j2 = 0; j2 < alphaLevel; j2++)
                                if (neighborTable[b1 * alphaLevel + j2] == i)
                                {
                                    neighborTable[b1 * alphaLevel + j2] |= 64;
                                    break;
                                }
                        }
                        else
                            neighborTable[i * alphaLevel + i3] = (byte) (b1 | 64);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void loadCellFlags(int row, boolean toggleFlag)
    {
        // Reads round (row + rotationOffset) % alphaLevel for every player. An entry whose
        // opponent is lower than the player is set to -1, so each match appears once. toggleFlag
        // flips the side bit 64 on the entries that remain.
        int index = (row + rotationOffset) % alphaLevel;
        for (int i = 0; i < boardSize2; i++)
        {
            candidateBuffer[i] = neighborTable[index + i * alphaLevel];
            if ((candidateBuffer[i] & 63) < i)
                candidateBuffer[i] = -1;
            else if (toggleFlag)
            {
                if ((candidateBuffer[i] & 64) == 0)
                    candidateBuffer[i] |= 64;
                else
                    candidateBuffer[i] &= 63;
            }
        }
    }

    /**
     * 在行数据与cellValues之间复制
     * @param data        行数据
     * @param bufferIndex 行索引
     * @param flag0       为true时写入cellValues，否则从cellValues读出
     */
    public static void copyRowToBuffer(short[] data, int bufferIndex, boolean flag0)
    {
        // Rows are stored back to back in cellValues, and a row starts at the sum of the
        // cycleCounts before it. For example, counts 16 and 12 put row 2 at 28.
        short cum = 0;

        for (int i = 0; i < bufferIndex; i++)
        {
            cum += cycleCounts[i];
        }

        for (int i = 0; i < cycleCounts[bufferIndex]; i++)
        {
            if (flag0)
                cellValues[i + cum] = (data[i]);
            else
                data[i] = cellValues[i + cum];
        }
    }

    public static void copyGroupToBuffer(short[] data, int group, boolean flag)
    {

        // Group g occupies 16 codeTable entries from g*16. Group 8 is the only 32-entry group.
        for (int i = 0; i < (group == 8 ? 32 : 16); i++)
        {
            if (flag)
                codeTable[i + (group << 4)] = data[i];
            else
                data[i] = codeTable[i + (group << 4)];

        }


    }

    public static void loadGroupFromBuffer(short[] data, int bufferIndex)
    {

        for (int i = 0; i < (bufferIndex == 8 ? 32 : 16); i++)
        {
            data[i] = enemyDelay[i + (bufferIndex << 4)];
        }
    }

    /**
     * 查找关卡索引
     * @param levelId 关卡ID
     * @return 关卡索引
     */
    public static int findLevelIndex(int levelId)
    {
        // First finds the position of levelId in cellValues, compared as unsigned 16 bits, and
        // uses 0 when absent. It then maps that position to its row. For example, with counts 16
        // and 12, position 20 is row 1.
        int cumulative = 0;
        for (int i = 0; i < 260; i++)
        {
            if (levelId == ((cellValues[i]) & 0xFFFF))
            {
                cumulative = i;
                break;
            }
        }

        short cum = 0;
        for (int i = 0; i < 260; i++)
        {
            cum += cycleCounts[i];
            if (cum > cumulative)
            {
                cumulative = i;
                break;
            }
        }

        return cumulative;
    }

    /**
     * 获取指定关卡段落起始缓冲区
     * @param index 关卡索引（0开始）
     * @return 缓冲区起始索引
     */
    public static int getBoardOffset(int index)
    {
        // Indices 0..4 address paired rows 2*index and 2*index+1. Index 5 and above address the
        // single row index+5, so index 5 is row 10.
        if (index >= 5)
            return bufferSizes[index + 5];
        else
            return bufferSizes[index << 1];
    }

    /**
     * 获取指定关卡段落长度
     * @param index 关卡索引（0开始）
     * @return 段落长度
     */
    public static int getSegmentSize(int index)
    {
        int ls = 0;
        if (index >= 5)
            return cycleCounts[index + 5];
        else
            ls += cycleCounts[index << 1];
        ls += cycleCounts[(index << 1) + 1];

        return ls;
    }


    /**
     * 判断关卡索引是否为奇数
     * @param index 关卡索引
     * @return 奇数返回1，否则返回0
     */
    public static int isOddLevel(int index)
    {
        // Returns 0 for index 10 and above.
        if (index < 10)
        {
            int levelType = findLevelIndex(index);
            if (levelType % 2 == 0)
                return 0;
            else
                return 1;
        }
        return 0;
    }
}

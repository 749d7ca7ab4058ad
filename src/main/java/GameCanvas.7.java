import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends Canvas implements Runnable, LayoutTables {
    public static int mode = 1;
    public static Player music = null;
    public static int combo = 0;
    private static String appVersion = null;
    public static boolean drawing = false;
    public static boolean paused = false;
    public static boolean barDrawn = false;
    public static short currentCode;
    protected static int coinCount;
    protected static int missileCount;
    public static boolean isDirty;
    public static boolean busy;
    protected static int gravity;
    public static int bonusTimer;
    public static boolean actionPending;
    protected static short[] bulletX;
    private static boolean paused2 = false;
    private static StringBuffer textBuffer = new StringBuffer();
    static Graphics graphics;
    static int activeTeam;
    static boolean isPointerPressed;
    static boolean allowKeys;
    static boolean paintDone;
    static short[] keyHeld = new short[10];
    static short[][] slotGrid;
    static short[] slotValues;
    static int[] columnHeights;
    static int pointerX;
    static int pointerY;
    static short[] bonusTable = new short[10];
    static long elapsedTime;
    static int ammo;
    static boolean extraTime;
    private static int animationPhase;
    private static int bufferHeight;
    private static int bufferDepth;
    private static int keyState;
    private static int clipLeft;
    private static int clipMax;
    private static int bufferX;
    private static int bufferY;
    private static int bufferZ;
    private static int[] hiScores;
    private static long[] keyTimes;
    private static byte keyMapIndex;
    private static String[] countryCodes;
    private static boolean ready;
    private static boolean fogOn;
    private static int dragTicks;
    private static boolean inQuote;
    private static int quoteCount;
    private static boolean clipping;
    private static boolean dialogPending;
    private static boolean forceRedraw;
    private static boolean busy3;
    private static int tickCounter;

    private static int counter;
    private static int[] itemPositions;
    private static int[] itemWidths;
    private static int[][] layoutGrid;
    private static int lastCommand;
    private static int cachedSpinFrame;
    private static String lastText;
    private static String cachedWrappedText;

    // Wraps text to fit between x and the right edge; '^' separates lines, '`' toggles quoted text.
    private static String wrapText(String s, int i, int j, boolean flag) {
        // The cache is keyed on the string reference alone. A repeat call with the same object
        // returns the earlier result whatever i, j and flag are, and an equal but distinct string
        // is wrapped again.
        if (lastText == s) {
            return cachedWrappedText;
        }
        lastText = s;
        int l = 0;
        int i2 = 0;
        int width_wrap = 0;
        String s1 = s;
        if (s1.indexOf('^') == -1)
            width_wrap = textWidth(s1, 0);
        else {
            for (int l2 = 0; l2 < s1.length(); l2++)
                if (s1.charAt(l2) == '^' || l2 == s1.length() - 1) {
                    String s5 = "";
                    if (l < l2) {
                        s5 = s1.substring(l, l2);
                    }
                    int i3 = textWidth(s5, 0);
                    if (i2 < i3)
                        i2 = i3;
                    l = l2 + 1;
                }

            width_wrap = i2;
        }
        // Only text whose widest '^'-separated line would cross j is rewrapped. j - i is the room
        // per line: i 225 and j 390 leave 165 px.
        if (i + width_wrap > j) {
            int k3 = j - i;
            int l3 = 0;
            int i4 = 1;
            String s8 = "";
            boolean flag1 = flag;
            // inQuote and quoteCount are static, so quote state is reset before each wrap and
            // after each emitted line.
            inQuote = false;
            String s3 = s;
            // Joins single line breaks into spaces before wrapping again
            for (int i1 = 0; i1 < s3.length(); i1++)
                if (flag1)
                    if (i1 != 0 && i1 != s3.length() - 1 && s3.charAt(i1 - 1) != '^' && s3.charAt(i1) == '^' && s3.charAt(i1 + 1) != '^') {
                        String s4 = s3.substring(0, i1);
                        String s6 = s3.substring(i1 + 1, s3.length());
                        String s7 = "";
                        // If either neighbour is already a space, the '^' is just dropped;
                        // otherwise it becomes a space and i1 skips past it. A doubled '^^' is
                        // kept as a paragraph break.
                        if (s3.charAt(i1 - 1) != ' ' && s3.charAt(i1 + 1) != ' ') {
                            s7 = " ";
                            i1++;
                        }
                        s3 = s4 + s7 + s6;
                    }

            int j1 = 0;
            do {
                String s9 = s3.substring(l3, i4);
                int i5 = textWidth(s9, 0);
                if (s3.charAt(i4) == '{' && j1 == 0)
                    j1 = 1;
                // The line grows one character at a time until its width reaches k3 or a '^'
                // forces a break.
                if (i5 >= k3 || s3.charAt(i4) == '^') {
                    if (s3.charAt(i4) != '^') {
                        boolean flag2 = true;
                        // A space or '|' at the cut needs no stepping back.
                        if (s3.charAt(i4) == ' ' || s3.charAt(i4) == '|') {
                            flag2 = false;
                        }
                        // Steps back to a space so words are not split
                        while (true) {
                            if (flag2) {
                                // A line with no space at all is cut at the current index.
                                if (i4 >= 0 && s3.charAt(i4) != ' ' && s3.substring(l3, i4).indexOf(' ') != -1) {
                                    flag2 = false;
                                    continue;
                                }
                                int i6 = i4;
                                // When a '{' was met, the cut moves back before it so the brace
                                // starts the next line. If the character after the new cut is a
                                // space or backtick, the earlier cut is kept.
                                if (j1 != 0) {
                                    for (; i4 >= 0 && s3.charAt(i4) != '{' && s3.substring(l3, i4).indexOf('{') != -1; i4--) ;
                                    if (s3.charAt(i4 + 1) == ' ' || s3.charAt(i4 + 1) == '`')
                                        i4 = i6;
                                    else if (s3.charAt(i4) == '{')
                                        i4--;
                                }
                                for (int k5 = l3; k5 < i4; k5++)
                                    if (s3.charAt(k5) == '`')
                                        quoteCount++;

                                // Each output line keeps its backticks balanced. A quote crossing
                                // a break is closed with '`' at the line end and reopened with '`'
                                // at the next line start.
                                if (quoteCount % 2 != 0) {
                                    if (inQuote) {
                                        inQuote = false;
                                        s8 = s8 + "`" + s3.substring(l3, i4) + "^";
                                    } else {
                                        inQuote = true;
                                        s8 = s8 + s3.substring(l3, i4) + "`^";
                                    }
                                } else if (inQuote)
                                    s8 = s8 + "`" + s3.substring(l3, i4) + "`^";
                                else {
                                    inQuote = false;
                                    s8 = s8 + s3.substring(l3, i4) + "^";
                                }
                                quoteCount = 0;
                                // l3 skips the character at the cut. i4 jumps two so the next
                                // measured piece is at least one character long.
                                l3 = i4 + 1;
                                i4 += 2;
                                j1 = 0;
                                break;
                            }
                            i4--;
                            flag2 = true;
                        }
                    } else {
                        if (inQuote) {
                            inQuote = false;
                            s8 = s8 + "`" + s3.substring(l3, i4) + "^";
                        } else {
                            s8 = s8 + s3.substring(l3, i4) + "^";
                        }
                        quoteCount = 0;
                        l3 = i4 + 1;
                        i4 += 2;
                        j1 = 0;
                    }
                } else {
                    i4++;
                }
            } while (i4 < s3.length());
            if (inQuote) {
                s8 = s8 + "`" + s3.substring(l3, i4) + "^";
            } else {
                inQuote = false;
                s8 = s8 + s3.substring(l3, s3.length());
            }
            s = s8;
        }
        // Unwrapped text is cached too, so short strings skip measuring on the next call.
        cachedWrappedText = s;
        return s;
    }

    public static void showMessage(String text) {
        drawTextBox(text,225,390,0x43,7,12,1);
    }

    public static void drawTextBox(String text, int maxWidth, int boxWidth,
            int baseY, int count, int lineSpacing, int align) {
            // tickCounter keeps the unshifted top. renderLines draws only rows between it and
            // maxLines - 1 rows below, so shifting baseY up by a page brings the next page into
            // that window.
            tickCounter = baseY;
            String wrapped = wrapText(text, maxWidth, boxWidth, false);

            int numDisplayed = countLines(wrapped);

            if (numDisplayed > lineSpacing) {
                // Arguments reach renderLines shifted by position: count becomes the line height
                // and lineSpacing the visible line limit, so blinkTick is one page. With count 7
                // and lineSpacing 12: 28 / 3 = 9 px per row, 12 * 9 = 108 px.
                int blinkTick = lineSpacing * ((count << 2) / 3);
                ++combo;
                // For 9 of every 20 calls (combo 11 to 19) the second page shows, so text longer
                // than lineSpacing lines alternates between two pages.
                if (combo % 20 > 10) {
                    baseY -= blinkTick;
                }
                // The reset keeps the counter far from overflow; the flip cycle just restarts.
                if (combo > 10000) {
                    combo = 0;
                }
            }
            renderLines(text, maxWidth, baseY, count,
                    align, 0, lineSpacing, false, boxWidth, false);
    }

    public static void drawWrappedText(String text, int maxWidth, int boxWidth,
            int baseY, int count, int lineSpacing) {
        tickCounter = baseY;
        String wrapped = wrapText(text, maxWidth, boxWidth, false);
        int numDisplayed = countLines(wrapped);
        if (numDisplayed > lineSpacing) {
            // The page count is rounded up: 25 lines at 12 per page give 2 + 1 = 3.
            missileCount = numDisplayed / lineSpacing;
            missileCount += numDisplayed % lineSpacing == 0 ? 0 : 1;

            int blinkTick = lineSpacing * ((count << 2) / 3);
            // coinCount picks the page. coinCount 2 with count 7 and lineSpacing 12 moves the text
            // up 2 * 108 = 216 px, into the window kept by tickCounter.
            baseY -= coinCount * blinkTick;
        } else {
            missileCount = 0;
        }
        int align = 1;
        if (GameState.screenId == 41 ||
                GameState.screenId == 67108870) {
            // Drawing starts from the midpoint with style 2, and renderLines recovers the left
            // edge for wrapping. x 20 and edge 380 give 200, a band of 360, and a wrap origin of
            // 200 - 180 = 20.
            maxWidth = (maxWidth + boxWidth) >> 1;
            align = 2;
        }
        renderLines(wrapped, maxWidth, baseY, count,
                align, 0, lineSpacing, false, boxWidth, false);
    }

    protected static void drawLabel(Graphics g, String text, int xStart,
            int yStart, int lineWidth, int lineHeight, int align, int index) {
        int nx = itemPositions[index];
        // The clip runs from one pixel inside the left edge to two inside the right; clipping is
        // true only during this draw.
        clipLeft = xStart + 1;
        clipMax = ((xStart + lineWidth) - 2);
        clipping = true;
        int x = drawText(g, text, nx, yStart + lineHeight / 2 + 2, 0x11, align);
        clipping = false;
        // The ticker scrolls 6 px left per call. Once the text has left the box, with drawText's
        // returned value taken as its width, it restarts 10 px inside the right edge.
        nx -= 6;
        if (nx + x < xStart)
            nx = (xStart + lineWidth) - 10;
        // Positions persist only for index 0 to 13.
        int i = 0;
        do {
            if (i >= 14)
                break;
            if (index == i) {
                itemPositions[index] = nx;
                itemWidths[index] = x;
                break;
            }
            i++;
        } while (true);
    }

    protected static int drawTextInBounds(String text, int x, int y,
            int lineWidth, int lineHeight, int align) {

        // Arguments shift by position: lineWidth becomes the line height and lineHeight the style
        // bits. There is no line limit (-1), the right edge is 0x183 and single line breaks are
        // joined (flag true). Returns the total line count.
        return renderLines(text, x, y, lineWidth, lineHeight, align,
                -1, false, 0x183, true);
    }

    protected static int renderLines(String text, int cb, int x,
            int lineHeight, int style, int align, int maxLines,
            boolean isDefault, int width, boolean flag) {
        if (GameState.screenId == 1030 || GameState.screenId == 133) {
            width = 390;
        }
        if (GameState.screenId == 4194307) {
            width = 396;
        }

        // Horizontal origin used only for wrapping; lines are drawn at cb
        int wrapX = cb;
        int maxWidth = 400;
        // With bit 2 the band is centred on cb and twice the distance to the right edge wide. With
        // bit 4 it ends at cb, using 400 unless bit 2 also set it.
        if ((style & 2) != 0) {
            maxWidth = ((width - cb) << 1);
        }
        if ((style & 4) != 0) {
            wrapX = (cb - maxWidth);
        } else if ((style & 2) != 0) {
            wrapX = (cb - (maxWidth >> 1));
        }
        // With width -1 the wrap band runs from 13 to 0x183.
        if (wrapX < 13 && width == -1) {
            wrapX = 13;
        }

        // Screen 41 text is drawn as given, split only at its own '^'.
        String wrapped = GameState.screenId == 41 ? text : wrapText(text, wrapX,
                width == -1 ? 0x183 : width, flag);
        int lineCount = 0;
        int currentY = x;
        int offset = 0;

        // Unless isDefault, rows are 4/3 of lineHeight, truncated: 7 gives 9 and 12 gives 16.
        int scaledLineHeight = isDefault ? lineHeight
                : (lineHeight << 2) / 3;

        int textLength = wrapped.length();
        // Every '^' piece advances y and the count, drawn or not, so the result is the full line
        // count.
        while (offset < textLength) {
            int nextSep = wrapped.indexOf('^', offset);
            if (nextSep == -1) {
                nextSep = textLength;
            }
            if (currentY > 0 && currentY < 240) {
                // -1 means no window: every row strictly between 0 and 240 is drawn.
                if (maxLines == -1) {
                    String txt = wrapped.substring(offset, nextSep);
                    drawText(graphics, txt, cb, currentY, style, align);
                } else if (currentY >= tickCounter && currentY <= tickCounter
                        + scaledLineHeight * (maxLines - 1)) {
                    String txt = wrapped.substring(offset, nextSep);
                    // On screen 41, long text gets "%S0" replaced by a space and the
                    // MIDlet-Version property, which is read once and kept.
                    if (GameState.screenId == 41 && wrapped.length() > 200
                            && txt != null && txt.length() > 1
                            && txt.indexOf("%S0") != -1) {
                        if (appVersion == null) {
                            appVersion = ((MIDlet) GloftRFM3.app)
                                    .getAppProperty("MIDlet-Version");
                        }
                        txt = replaceAll(txt, "%S0", " " + appVersion);
                    }
                    drawText(graphics, txt, cb, currentY, style, align);
                }
            }
            currentY += scaledLineHeight;
            offset = nextSep + 1;
            lineCount++;
        }
        return lineCount;
    }

    public static String replaceSpaces(String str, String s) {
        // textBuffer is shared with replaceAll, so neither may run while the other is using it.
        textBuffer.setLength(0);
        textBuffer.append(str);
        // Each pass deletes the first space and inserts s there. s must contain no space, or a
        // space is found again forever.
        for (int j = -1; (j = str.indexOf(' ')) != -1; str = textBuffer
                .insert(j, s).toString())
            textBuffer.deleteCharAt(j);

        return str;
    }

    public static String replaceAll(String s, String s2, String s3) {
        // Positions are recorded in the text left after earlier matches are deleted. The slot
        // after the last match must hold -1, so at most 14 matches fit.
        int ai[] = new int[15];
        textBuffer.setLength(0);
        textBuffer.append(s);
        int j = s2.length();
        int i = 0;
        do {
            ai[i] = textBuffer.toString().indexOf(s2);
            if (ai[i] == -1)
                break;
            for (int k = 0; k < j; k++)
                textBuffer.deleteCharAt(ai[i]);

            i++;
        } while (true);
        int l = 0;
        do {
            if (ai[l] == -1)
                break;
            // Each insertion pushes later positions right by the length of s3. Replacing "%" in
            // "a%b%c" with "XY" records 1 and 2, then inserts at 1 and at 2 + 2 = 4, giving
            // "aXYbXYc".
            textBuffer.insert(ai[l++], s3);
            if (ai[l] != -1)
                ai[l] += s3.length() * l;
        } while (true);
        if (ai[0] != -1) {
            return textBuffer.toString();
        } else {
            return s;
        }
    }

    public static String replaceTwice(String s, String s2, String s3,
            String s4, String s5) {
        // The second pair is applied to the output of the first.
        if (s2 != "")
            s = replaceAll(s, s2, s3);
        if (s4 != "") {
            s = replaceAll(s, s4, s5);
        }
        return s;
    }

    static void resetInput() {
        bonusTimer = keyState = gravity = bufferZ = bufferY = bufferX = 0;
        // hiScores and keyTimes need at least 6 entries before this runs.
        for (int j = 0; j < 6; j++) {
            hiScores[j] = 0;
            keyTimes[j] = 0L;
        }

        keyMapIndex = 0;
    }

    static boolean checkTouchKey(int state) {
        // Team masks fire only while a press is held, and activeTeam becomes -1 so one press
        // counts once. Otherwise the bits of bonusTimer are tested.
        if ((((state & 131136) != 0 && activeTeam == 0)
                || ((state & 32772) != 0 && activeTeam == 1)
                || ((state & 16385) != 0 && activeTeam == 2) || ((state & 65552) != 0 && activeTeam == 3))
                && isPointerPressed) {
            activeTeam = -1;
            return true;
        }
        if ((bonusTimer & state) != 0)
            return true;
        else
            return false;
    }

    static boolean hasKeyState() {
        if (keyState != 0)
            return true;
        else
            return false;

    }

    static boolean processKey(int keyCode) {
        boolean result = false;
        // 8448 is the 8192 and 256 bits together. Touch tests come first and need a completed tap
        // (allowKeys).
        if ((keyCode == 8448 || keyCode == 8192) && isTouchInUpperPanel()
                && allowKeys) {
            if (GameState.screenId == 256)
                stopSound();
            playSound(8);
            result = true;
        } else if (keyCode == 4096 && isTouchInLowerPanel() && allowKeys) {
            actionPending = true;
            if (GameState.screenId != 38)
                playSound(9);
            result = true;
        } else if ((((keyCode & 131136) != 0 && activeTeam == 0)
                || ((keyCode & 32772) != 0 && activeTeam == 1)
                || ((keyCode & 16385) != 0 && activeTeam == 2)
                || ((keyCode & 65552) != 0 &&  activeTeam == 3)) && allowKeys) {
            if (keyCode == 68) {
                result = true;
            } else {
                result = true;
                activeTeam = -1;
            }
        } else {
            // Keys are read only when no touch is pending.
            if (!isPointerPressed && !allowKeys) {
                if (GameState.inputLocked)
                    return false;
                if (mode == 2
                        || mode == 9
                        || mode == 4) {
                    // The sound is chosen from all bits in keyState, in this order. busy3 stops
                    // repeats while it stays set.
                    if (((keyState & keyCode) != 0) && !busy3) {
                        if (((keyState & 4096) != 0)
                                && (mode == 4))
                            playSound(11);
                        else if (((keyState & 8192) != 0)
                                && (mode == 4)) {
                            stopSound();
                            playSound(8);
                        } else if (((keyState & 4096) != 0)
                                && (GameState.screenId != 38))
                            playSound(9);
                        else if ((keyState & 245845) != 0)
                            playSound(-1);
                        else if ((keyState & 8448) != 0)
                            if ((((keyState & 8192) != 0) && GameState.screenId == 134)
                                    || forceRedraw) {
                                playSound(11);
                                forceRedraw = false;
                            } else {
                                if ((mode == 9)
                                        && (GameState.menuIndex == 0)) {
                                    fogOn = true;
                                    extraTime = true;
                                }

                                if ((GameState.showingHelp
                                        || GameState.showingMenu
                                        || GameState.dialogOpen
                                        || GameState.levelDone
                                        || GameState.gameOver || GameState.confirmOpen)
                                        && GameState.menuIndex == 1){
                                    playSound(9);
                                } else {
                                    if (GameState.screenId == 256)
                                        stopSound();
                                    if (GameState.screenId != 4194304
                                            && GameState.screenId != 4194307 && GameState.screenId != 262 && GameState.screenId != 38){
                                        playSound(8);
                                    }

                                }
                                fogOn = false;
                            }
                        busy3 = true;
                    }
                }
                // result is assigned inside the test. isDirty follows the 8448 bits and
                // actionPending only an exact 4096.
                if ((result = (keyState & keyCode) != 0)) {
                    if ((keyCode & 8448) != 0) {
                        isDirty = true;
                    } else
                        isDirty = false;
                    if (keyCode == 4096)
                        actionPending = true;
                    else
                        actionPending = false;

                }
            }
        }
        return result;
    }

    /**
     * Same touch and key tests as processKey, without sounds, team areas or the inputLocked check;
     * the lower-panel case still sets actionPending.
     */
    static boolean peekKey(int keyCode) {
        if ((keyCode == 8448 || keyCode == 8192) && isTouchInUpperPanel()
                && allowKeys) {
            return true;
        } else if (keyCode == 4096 && isTouchInLowerPanel() && allowKeys) {
            actionPending = true;
            return true;
        } else {
            return (!isPointerPressed && !allowKeys)
                    && ((keyState & keyCode) != 0);
        }

    }

    protected void keyPressed(int i) {
    }

    protected void keyReleased(int i) {
    }

    static boolean checkSoftKey() {
        boolean result = false;
        if ((isPointerPressed | allowKeys))
            return false;
        if (mode == 2) {
            if ((keyState & 256) != 0) {
                if ((keyState & 4096) != 0)
                    playSound(9);
                else if ((keyState & 245845) != 0)
                    playSound(-1);
                else if ((keyState & 8448) != 0)
                    playSound(8);
            }
        }
        if ((result = (keyState & 256) != 0)) {
            isDirty = true;
            actionPending = false;
        }
        return result;
    }

    private static void clearTouch() {
        // The hit tests here read these only while one of the flags is set, and both flags are
        // cleared.
        pointerX = -1;
        pointerY = -1;
        animationPhase = -1;
        bufferHeight = -1;
        isPointerPressed = false;
        allowKeys = false;
        paintDone = false;
    }

    private static boolean inRect(int left, int top, int w, int h, int x, int y) {
        // Edges are excluded: left 0 and width 200 accept x 1 to 199.
        if (x > left && x < left + w && y > top && y < top + h)
            return true;
        return false;
    }

    /**
     * Returns true when the touch falls outside the one area that accepts touches in this ui
     * state, so callers discard it.
     */
    private static boolean hitMenuButton(int x, int y) {
        if (GameState.uiState == 12) {
            if (!inRect(320, 220, 65, 73, x, y))
                return true;
        } else if (GameState.uiState == 10) {
            if (!inRect(0, 220, 65, 73, x, y))
                return true;
        } else if (GameState.uiState == 14) {
            if (!inRect(215, 50, 107, 33, x, y))
                return true;
        } else if (GameState.uiState == 5) {
            if (busy && !GameState.dialogOpen) {
                if (GameState.listScrolled) {
                    if (!inRect(0, 89, 200, 31, x, y))
                        return true;
                } else if (!inRect(0, 50, 200, 31, x, y)) {
                    return true;
                }
            }
        }
        if (GameState.uiState == 5 && !busy && mode == 2 && GameState.menuReady && !GameState.dialogOpen)
        {
            if (!inRect(0, 50, 200, 31, x, y))
            {
                return true;
            }

        }
        return false;
    }

    protected void pointerPressed(int x, int y) {
        // While barDrawn is set, every touch is ignored.
        if (barDrawn)
            return;
        if (GameState.screenId == 38)
            SoundPlayer.onPress(x, y);

        // The screen is rotated, so the axes are swapped
        int xx = y;
        int yy = 240 - x;
        if (GameState.uiState > 0 && GameState.uiState < 15) {
            if (hitMenuButton(xx, yy)) {
                clearTouch();
                return;
            }
        }
        pointerX = xx;
        pointerY = yy;
        isPointerPressed = true;
        paintDone = true;
        bufferDepth = 0;
        activeTeam = -1;
        ready = true;
    }

    protected void pointerReleased(int x, int y) {
        if (barDrawn)
            return;
        ammo = 1;
        if (GameState.screenId == 38)
            SoundPlayer.onRelease(x, y);
        int xx = x;
        int yy = y;
        // When paused2 is set, this one release is used unrotated and the flag is cleared.
        if (!paused2) {
            xx = y;
            yy = 240 - x;
        } else {
            paused2 = false;
        }
        if (GameState.uiState > 0 && GameState.uiState < 15) {
            if (hitMenuButton(xx, yy)) {
                clearTouch();
                return;
            }
        }
        // Release clears the live position and stores the tap point in animationPhase and
        // bufferHeight; allowKeys marks a completed tap.
        pointerX = 0;
        pointerY = 0;
        animationPhase = xx;
        bufferHeight = yy;
        isPointerPressed = false;
        allowKeys = true;
        bufferDepth = 0;
        ready = false;
    }

    protected void pointerDragged(int x, int y) {
        if (barDrawn)
            return;
        dragTicks = 5;
        if (GameState.screenId == 38)
            SoundPlayer.onDrag(x, y);
        int xx = y;
        int yy = 240 - x;
        if (GameState.uiState > 0 && GameState.uiState < 15) {
            if (hitMenuButton(xx, yy)) {
                clearTouch();
                return;
            }
        }

        pointerX = xx;
        pointerY = yy;
        ready = true;
    }

    public static int navigateVertical(int x, int nx, int ny) {
        // While spinFrame is under 14 the two buttons slide in: at 0 they sit at x - 23 and nx +
        // 3, at 12 at x - 17 and nx - 3, and from 14 on both sit 7 left.
        if (GameState.spinFrame < 14) {
            x = x - 7 - 16 + (GameState.spinFrame >> 1);
            nx = nx + 3 - (GameState.spinFrame >> 1);
        } else {
            x -= 7;
            nx -= 7;
        }
        // A nonzero bufferDepth disables touch navigation.
        if (bufferDepth != 0) {
            return ny;
        }
        if (allowKeys && animationPhase > x && animationPhase < x + 14
                && bufferHeight > 157 && bufferHeight < 180) {
            drawing = true;
            // Adding 5 before % keeps the result in 0 to 4, since Java's % keeps the sign: 0 - 1 +
            // 5 = 4.
            ny = ny - 1 + 5;
            return ny % 5;
        }
        if (allowKeys && animationPhase > nx && animationPhase < nx + 14
                && bufferHeight > 157 && bufferHeight < 180) {
            drawing = true;
            ny = ny + 1 + 5;
            return ny % 5;
        }
        return ny;
    }

    protected static int navigateHorizontal(int y) {
        if (bufferDepth != 0)
            return y;
        // The arrows span x 104 to 130 and 270 to 296, y 74 to 108. The index wraps within 0 to 7
        // the same way.
        if (allowKeys && animationPhase > 103 && animationPhase < 131
                && bufferHeight > 73 && bufferHeight < 109) {
            y = y - 1 + 8;
            return y % 8;
        }
        if (allowKeys && animationPhase > 269 && animationPhase < 297
                && bufferHeight > 73 && bufferHeight < 109) {
            y = y + 1 + 8;
            return y % 8;
        } else {
            return y;
        }
    }

    /**
     * col and row are the cell width and height, and step is cells per row: step 3 puts index 4 at
     * row 1, column 1.
     */
    protected static int hitTestGrid(int x, int y, int col, int row, int xspace, int yspace,
            int fallback, int step, int count) {
        int hitRow = 0;
        int hitCol = 0;
        // Returns fallback here, but -1 when no touch is pending or nothing is hit.
        if (bufferDepth != 0)
        	return fallback;
        int _animationPhase = 0;
        int _bufferHeight = 0;
        // A held press uses the live position; otherwise the last release point is used.
        if (isPointerPressed) {
            _animationPhase = pointerX;
            _bufferHeight = pointerY;
        } else if (allowKeys) {
            _animationPhase = animationPhase;
            _bufferHeight = bufferHeight;
        } else {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            hitRow = i / step;
            hitCol = i % step;
            if (_animationPhase > x + hitCol * xspace
                    && _animationPhase < x + hitCol * xspace + col
                    && _bufferHeight > y + hitRow * yspace
                    && _bufferHeight < y + hitRow * yspace + row) {
                return i;
            }
        }
        return -1;
    }

    protected static int hitTestRows(int x, int y, int width, int height, int stepY, int count) {
        int temp_x = x;
        int temp_y = y;
        int _animationPhase = 0;
        int _bufferHeight = 0;
        if (isPointerPressed) {
            _animationPhase = pointerX;
            _bufferHeight = pointerY;
        } else if (allowKeys) {
            _animationPhase = animationPhase;
            _bufferHeight = bufferHeight;
        } else {
            return -1;
        }

        // Rows start at y and repeat every stepY, so a touch in the gap between height and stepY
        // hits nothing. With y 50, height 30 and stepY 35, a touch at y 90 is row 1.
        if (_animationPhase > temp_x && _animationPhase < temp_x + width
                && _bufferHeight > temp_y) {
            for (int i = 0; i < count; i++) {
                if (_bufferHeight > temp_y && _bufferHeight < temp_y + height) {
                    drawing = true;
                    // The sound plays only on release, and not on screens 39 and 16384.
                    if (allowKeys && GameState.screenId != 39
                        && GameState.screenId != 16384)
                        playSound(8);
                    return i;
                }
                temp_y += stepY;
            }
        }

        return -1;
    }

    protected static boolean checkBackButton(int _rcnt) {
        // A fixed 150 by 40 area at x 127; the sound plays only on release.
        if (isTouchInRect((127), _rcnt, 150, 40, false)) {
            if (allowKeys)
                playSound(8);
            return true;
        }
        return false;
    }

    protected static boolean inTouchRect(int x, int y, int w, int h) {
        return isTouchInRect(x, y, w, h, false);
    }
}

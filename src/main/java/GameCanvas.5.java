import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, LayoutTables
{
    static long                 timestamp;
    public static int           mode  = 1;
    public static int           pendingTask = 0;
    static Graphics             graphics;
    private static int          getAttribute;
    private static boolean      paused2 = false;
    private static StringBuffer textBuffer = new StringBuffer();
    private static int          unusedCounter;
    static int[]                bufferSizes = new int[13];
    static int[]                cycleCounts = new int[13];
    private static byte[]       identityIndex = { 0, 1, 2, 3, 4, 5, 6, 7 };

    static byte[]               cachedData;
    static byte[]               scratchData;
    private static byte[]       packedData;
    private static byte[]       auxBuffer;
    /**
     * Bytes consumed through the counted readers, kept apart from nextEvent.
     */
    private static int          bytesRead;
    private static String       currentResource;
    private static InputStream  resourceStream;
    /**
     * Byte position within the open resource stream, kept in step by every read and skip.
     */
    private static int          nextEvent;
    /**
     * Total number of entries across all block files.
     */
    private static short        pairCount;
    private static int[]        offsets;
    private static short        blockCount;
    private static short[]      blockStarts;
    /**
     * Index of the block whose file is currently open.
     */
    private static int          counter;
    public  static boolean      dialogOpen;
    private static boolean      highlighted;
    public  static boolean      barDrawn;
    private static int[][]      boardCells;
    private static int          entryCount;
    private static byte[]       packedBytes;
    private static short[]      stringOffsets;
    private static boolean      forceRedraw;
    public  static int          comboCount;

    public static PageCursor    pageCursor;
    public static Sprite[]      sprites;
    public static Image         backgroundImage;
    public static boolean       busy;

    private static int[]        itemPositions;
    private static int[]        itemWidths;
    private static int          angleX;
    private static int          lastCommand;

    protected static byte[][]   boardCards;
    protected static byte[]     pixelData;
    private static short[]      headerShorts;
    public static byte[]        assetBytes;
    protected static short[]    dataTable;
    protected static Random     random;

    static String               alphabet;
    private static int          tickCounter;
    private static int          keyState;
    private static boolean      stopped;
    private static int          animationPhase;
    private static boolean      ready;

    public static short         currentCode;
    public static int           bestScore2;
    public static int           currentScale;
    public static short[]       bossY;

    public static int computeScore(final int n) {
        final int computeBase = computeBase(n, false);
        final int computeAge = computeAge(n);
        int score;
        // Below 30 the score is base + base * (32 - age) / 20. For example, base 100 at age 20
        // gives 100 + 1200 / 20 = 160.
        if (computeAge < 30) {
            score = computeBase + computeBase * (30 - computeAge + 7 - 5) / 20;
        }
        else {
            final byte[] array = new byte[8];
            int n2 = 0;
            for (int i = 0; i <= 7; ++i) {
                // Each digit is masked to 0..127.
                array[i] = (byte)(getDigit(n, i) & 0x7F);
                if (i > 1) {
                    n2 += array[i];
                }
            }
            // The sum is digits 2 to 7 plus the larger of digits 0 and 1. Dividing by 700 before
            // multiplying by 30 truncates early: base 100, sum 350 and age 30 give 100 * 350 / 700
            // = 50, then 50 * 30 / 30 = 50.
            score = computeBase * ((array[0] > array[1]) ? (n2 + array[0]) : (n2 + array[1])) / 700 * 30 / computeAge;
        }
        return score;
    }

    public static int computeDifficulty(final int n) {
        int n2 = 0;
        // Sums squares over indices 0 to 25 except 8 and 9, 24 terms in all.
        for (int i = 0; i < 26; ++i) {
            if (i != 8) {
                if (i != 9) {
                    final int n3 = scaleByte(getDigit(n, i) & 0x7F) + 1;
                    n2 += n3 * n3;
                }
            }
        }
        final int n4;
        // Parsed as ((n2 * (((40 - age) << 2) / 3)) / 15) >> 2. For example, age 28 and n2 2400
        // give 48 / 3 = 16, 38400 / 15 = 2560 and 2560 >> 2 = 640. Ages of 40 or more give 0 or
        // less, so the result floors at 1.
        if ((n4 = n2 * ((40 - computeAge(n) << 2) / 3) / 15 >> 2) <= 0) {
            return 1;
        }
        return n4;
    }

    public static String formatValue(final int n) {
        // Multiplying by 10 before dividing by bossY[0] keeps one digit that integer division
        // would drop. bossY[0] must not be 0.
        return formatAmount(roundTenth(n * GameCanvas.bossY[GameCanvas.currentScale] * 10 / GameCanvas.bossY[0]), false);
    }

    public static String formatNumber(final int n) {
        return formatAmount(n, false);
    }

    public static String formatAmount(int n, final boolean b) {
        // 1 = plain value, 2 = value shown in thousands
        int unitKind = 1;
        final int negative;
        if ((negative = ((n < 0) ? 1 : 0)) != 0) {
            n = -n;
        }
        String str;
        // Values of 1000 or more are shown in thousands, with the hundreds and tens digits as
        // decimals and the units digit dropped. For example, 12345 gives "12.34", 12050 gives
        // "12.05" and 12000 gives "12".
        if (n >= 1000) {
            final String s = String.valueOf(n);
            final String s2 = s.substring(s.length() - 3, s.length() - 1);
            int n3 = 0;
            for (int length = s2.length(), i = 0; i < length; ++i) {
                if (s2.charAt(i) != '0') {
                    ++n3;
                }
            }
            if (n3 != 0) {
                String string2;
                if (n3 == 1) {
                    // Both branches keep both digits, since n3 + 1 and n3 are each 2 here.
                    string2 = s2.substring(0, n3 + 1);
                }
                else {
                    string2 = s2.substring(0, n3);
                }
                str = new StringBuffer().append(n / 1000).append(".").append(string2).toString();
            }
            else {
                str = new StringBuffer().append("").append(n / 1000).toString();
            }
            unitKind = 2;
        }
        else {
            str = new StringBuffer().append("").append(n).toString();
        }
        if (b) {
            return new StringBuffer().append("{y").append(buildLabel(str, unitKind, true, b)).append("{ ").toString();
        }
        // n was made non-negative above, so these checks use the magnitude. The minus sign is only
        // added in the branch below.
        if (GameLogic.state == 8193 && n < 99) {
            return new StringBuffer().append("{y").append(buildLabel(str, 1, false, false)).append(" { ").toString();
        }
        if (GameLogic.state == 8199 && n < 99) {
            return buildLabel(str, 1, false, false);
        }
        if (GameLogic.state != 1030 && GameLogic.state != 133) {
            if (negative != 0) {
                return new StringBuffer().append("{y")
                        .append(buildLabel(new StringBuffer().append("-").append(str).toString(), unitKind, true, false)).append("{ ")
                        .toString();
            }
            return new StringBuffer().append("{y").append(buildLabel(str, unitKind, true, false)).append("{ ").toString();
        }
        return new StringBuffer().append("{y").append(buildLabel(str, unitKind, true, false)).append("{ ").toString();
    }

    private static String buildLabel(final String s, final int n, final boolean b, final boolean b2) {
        String s2 = "";
        if (b) {
            if (n == 1 && Integer.parseInt(s) > 0) {
                s2 = getString(150);
            }
            else if (n == 2) {
                s2 = getString(222);
            }
        }
        if (b2) {
            return new StringBuffer().append(s).append(s2).toString();
        }
        return new StringBuffer().append(getString(151)).append(s).append("\u00fe").append(s2).toString();
    }

    /**
     * Returns second/first, or second/first/third when str3 is not the "" literal (compared by
     * reference). Each of the first two is left-padded with one zero when it is a single character
     * long.
     */
    public static String buildDate(final String str, final String str2, final String str3) {
        final String str4 = str;
        String str5;
        if (str2.length() > 1) {
            str5 = str2;
        }
        else {
            str5 = new StringBuffer().append("0").append(str2).toString();
        }
        final String str6 = str4;
        final String s = "/";
        String str7 = str5;
        String str8 = str6;
        if (str5.length() < 2) {
            str7 = new StringBuffer().append("0").append(str7).toString();
        }
        if (str6.length() < 2) {
            str8 = new StringBuffer().append("0").append(str8).toString();
        }
        if (str3 != "") {
            return new StringBuffer().append(str7).append(s).append(str8).append(s).append(str3).toString();
        }
        return new StringBuffer().append(str7).append(s).append(str8).toString();
    }

    private static int readCountedByte(final InputStream inputStream) throws IOException {
        final int read;
        if ((read = inputStream.read()) >= 0) {
            ++bytesRead;
        }
        return read;
    }

    private static int readCountedShort(final InputStream inputStream) throws IOException {
        // Java evaluates operands left to right, so the first byte read is the low byte
        // (little-endian).
        return (readCountedByte(inputStream) & 0xFF) | (readCountedByte(inputStream) & 0xFF) << 8;
    }

    private static int readFully(final InputStream inputStream, final byte[] b, final int n) {
        int off = 0;
        int remaining = n;
        try {
            while (remaining > 0) {
                final int read = inputStream.read(b, off, remaining);
                remaining -= read;
                off += read;
            }
        }
        catch (Exception ex) {}
        // Counts the requested length whatever was actually read.
        bytesRead += n;
        return n;
    }

    static void loadResource(final String s) {
        // Only reopens when the name differs, so repeated calls with the current resource keep the
        // stream and its position.
        if (GameCanvas.currentResource == null || s.compareTo(GameCanvas.currentResource) != 0) {
            closeStream();
            GameCanvas.currentResource = s;
            GameCanvas.resourceStream = openResource(GameCanvas.currentResource);
            // Header layout, as little-endian shorts: total entry count, block count, then the
            // first entry index of each block. Block 0's offset table follows.
            GameCanvas.pairCount = (short)readShortFromStream();
            GameCanvas.blockStarts = new short[GameCanvas.blockCount = (short)readShortFromStream()];
            for (int i = 0; i < GameCanvas.blockCount; ++i) {
                GameCanvas.blockStarts[i] = (short)readShortFromStream();
            }
            GameCanvas.counter = 0;
            loadBlockTable();
        }
    }

    private static InputStream openResource(final String s) {
        // Resolves through String's class, so a path such as "/6" is taken from the resource root.
        // A missing resource gives null.
        return "".getClass().getResourceAsStream(s);
    }

    /**
     * A block's entry count is the distance to the next block's start, or to pairCount for the
     * last block. n + 1 little-endian offsets are read so that entry i spans offsets[i] to
     * offsets[i + 1].
     */
    private static void loadBlockTable() {
        int n;
        if (GameCanvas.counter == GameCanvas.blockCount - 1) {
            n = GameCanvas.pairCount - GameCanvas.blockStarts[GameCanvas.counter];
        }
        else {
            n = GameCanvas.blockStarts[GameCanvas.counter + 1] - GameCanvas.blockStarts[GameCanvas.counter];
        }
        GameCanvas.offsets = new int[n + 1];
        for (int i = 0; i < n + 1; ++i) {
            GameCanvas.offsets[i] = ((readByteFromStream() & 0xFF) | (readByteFromStream() & 0xFF) << 8 | (readByteFromStream() & 0xFF) << 16 | (readByteFromStream() & 0xFF) << 24);
        }
    }

    static void closeStream() {
        if (GameCanvas.resourceStream != null) {
            try {
                GameCanvas.resourceStream.close();
            }
            catch (Exception ex) {}
            GameCanvas.resourceStream = null;
        }
        // The position is reset even when no stream was open, so the next read counts from 0.
        GameCanvas.nextEvent = 0;
        System.gc();
    }

    // Positions the stream at the given entry, switching to the right block file if needed,
    // and returns the entry's length.
    private static int readAt(final int n) {
        final short pairCount = GameCanvas.pairCount;
        int i;
        // Finds the last block whose first entry index is at or below n. blockStarts must be
        // ascending and start at 0, otherwise i ends at -1.
        for (i = GameCanvas.blockCount - 1; i >= 0 && GameCanvas.blockStarts[i] > n; --i) {}
        if (GameCanvas.counter != i) {
            GameCanvas.counter = i;
            closeStream();
            // Block 0's offset table follows the file header, so currentResource is cleared to
            // make loadResource reread the header rather than return early on the same name.
            if (GameCanvas.counter == 0) {
                final String s = GameCanvas.currentResource;
                GameCanvas.currentResource = null;
                loadResource(s);
            }
            else {
                // Other blocks live in a sibling file named "<resource>.<block>", which starts
                // directly with its own offset table.
                GameCanvas.resourceStream = openResource(new StringBuffer().append(GameCanvas.currentResource).append(".").append(GameCanvas.counter).toString());
                loadBlockTable();
            }
        }
        else if (GameCanvas.resourceStream == null) {
            if (GameCanvas.counter == 0) {
                final String s2 = GameCanvas.currentResource;
                GameCanvas.currentResource = null;
                loadResource(s2);
            }
            else {
                // This block's offset table is still held in offsets, so only the stream is
                // reopened.
                GameCanvas.resourceStream = openResource(new StringBuffer().append(GameCanvas.currentResource).append(".").append(GameCanvas.counter).toString());
            }
        }
        final int n2 = n - GameCanvas.blockStarts[GameCanvas.counter];
        int n3 = GameCanvas.offsets[n2];
        final int n4 = GameCanvas.offsets[n2 + 1] - GameCanvas.offsets[n2];
        // nextEvent is the read position in the open stream. Streams only skip forward, so a
        // target behind it forces a reopen and a skip from position 0, which closeStream has just
        // set.
        if (GameCanvas.nextEvent != n3) {
            if (GameCanvas.nextEvent > n3) {
                closeStream();
                if (GameCanvas.counter == 0) {
                    GameCanvas.resourceStream = openResource(GameCanvas.currentResource);
                }
                else {
                    GameCanvas.resourceStream = openResource(new StringBuffer().append(GameCanvas.currentResource).append(".").append(GameCanvas.counter).toString());
                }
                if (GameCanvas.resourceStream == null) {}
            }
            else {
                // Forward case: only the gap between the current position and the entry is
                // skipped.
                n3 -= GameCanvas.nextEvent;
            }
            skipBytes2(n3);
        }
        int n5 = n4;
        // The first byte of each entry is consumed here and left out of the returned length, so
        // callers read n4 - 1 bytes of payload.
        if (n4 > 0) {
            readByteFromStream();
            n5 = n4 - 1;
        }
        return n5;
    }

    static byte[] readResource(final int index) {
        final short pairCount = GameCanvas.pairCount;
        final byte[] array = new byte[readAt(index)];
        readIntoBuffer(array, array.length);
        return array;
    }

    private static void skipBytes2(final int n) {
        if (n == 0) {
            return;
        }
        // The position is advanced by the full amount first. The loop repeats because skip may
        // move fewer bytes than asked.
        GameCanvas.nextEvent += n;
        try {
            int i;
            int n2;
            for (i = n; i > 0; i -= n2) {
                n2 = (int)GameCanvas.resourceStream.skip(i);
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    private static int readByteFromStream() {
        int read = 0;
        try {
            read = GameCanvas.resourceStream.read();
        }
        catch (Exception ex) {}
        // Counted even when the read fails, in which case 0 is returned.
        ++GameCanvas.nextEvent;
        return read;
    }

    private static int readShortFromStream() {
        // Little-endian, unlike readShort, which reads big-endian from a byte array.
        return (readByteFromStream() & 0xFF) | (readByteFromStream() & 0xFF) << 8;
    }

    private static int readIntoBuffer(final byte[] b, final int n) {
        int off = 0;
        int remaining = n;
        try {
            while (remaining > 0) {
                final int read = GameCanvas.resourceStream.read(b, off, remaining);
                remaining -= read;
                off += read;
            }
        }
        catch (Exception ex) {}
        // Advances by the requested length, not the bytes actually delivered, so nextEvent stays
        // aligned with the offset table.
        GameCanvas.nextEvent += n;
        return n;
    }

    /**
     * Any exception is swallowed, so a failing step silently skips the rest of its case. Unlisted
     * task numbers only run the garbage collector.
     */
    private static void runPendingTask() {
        try {
            switch (GameCanvas.pendingTask) {
                case 1: {
                    GameLogic.selection = -1;
                    releaseAssets(0);
                    break;
                }
                case 2: {
                    GameCanvas.boardCells = new int[4][256];
                    break;
                }
                case 3: {
                    // Task 3 opens "/6" and sets dialogOpen so that the loadImage call in task 9
                    // reuses the open stream. Task 9 then closes it and clears the flag.
                    loadResource("/6");
                    dialogOpen = true;
                    break;
                }
                case 4: {
                    ensureSlotLoaded(5);
                    ensureSlotLoaded(6);
                    ensureSlotLoaded(9);
                    break;
                }
                case 5: {
                    ensureSlotLoaded(2);
                    ensureSlotLoaded(10);
                    ensureSlotLoaded(11);
                    ensureSlotLoaded(12);
                    ensureSlotLoaded(13);
                    ensureSlotLoaded(14);
                    ensureSlotLoaded(15);
                    ensureSlotLoaded(16);
                    ensureSlotLoaded(17);
                    ensureSlotLoaded(18);
                    ensureSlotLoaded(19);
                    ensureSlotLoaded(1);
                    break;
                }
                case 6: {
                    break;
                }
                case 7:
                case 8: {
                    break;
                }
                case 9: {
                    if (GameCanvas.backgroundImage == null) {
                        GameCanvas.backgroundImage = loadImage("/6");
                    }
                    closeStream();
                    dialogOpen = false;
                    break;
                }
                case 10: {
                    finishRound();
                    saveProgress(false);
                    break;
                }
                case 11: {
                    break;
                }
                case 12: {
                    break;
                }
                case 13: {
                    GameCanvas.boardCells = null;
                    break;
                }
                case 14: {
                    if (!GameCanvas.highlighted) {
                        loadSounds();
                    }
                    break;
                }
                case 20: {
                    GameCanvas.busy = false;
                    if (GameCanvas.highlighted) {
                        changeScreen(10);
                        GameCanvas.highlighted = false;
                        System.gc();
                    }
                    else {
                        // comboCount 106 raises event 265 before comboCount is reset to -1.
                        if (GameCanvas.comboCount == 106) {
                            GameLogic.handleEvent(265);
                        }
                        GameCanvas.comboCount = -1;
                        changeScreen(2);
                        if (GameLogic.state == 32) {
                            playSound(0);
                        }
                    }
                    break;
                }
                default: {
                    System.gc();
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * n != 0 also drops the byte buffers. n == 1 also releases sprites 0, 2 and 1, which must then
     * be loaded, or the exception skips the final garbage collection. The page cursor is cleared
     * together with sprite 7.
     */
    protected static void releaseAssets(final int n) {
        try {
            GameCanvas.backgroundImage = null;
            if (n != 0) {
                GameCanvas.cachedData = null;
                GameCanvas.scratchData = null;
                GameCanvas.packedData = null;
                GameCanvas.auxBuffer = null;
            }
            if (GameCanvas.sprites[7] != null) {
                GameCanvas.pageCursor.source = null;
                GameCanvas.pageCursor = null;
                GameCanvas.sprites[7].release();
                GameCanvas.sprites[7] = null;
            }
            if (n == 1) {
                GameCanvas.sprites[0].release();
                GameCanvas.sprites[0] = null;
                GameCanvas.sprites[2].release();
                GameCanvas.sprites[2] = null;
                GameCanvas.sprites[1].release();
                GameCanvas.sprites[1] = null;
            }
            System.gc();
        }
        catch (Exception ex) {}
    }

    protected static void drawProgressBar(final int n, final int n2, final int n3, int n4, final int n5) {
        GameCanvas.barDrawn = true;
        // The clip is reset to the full 400 x 240 area first so an earlier clip cannot cut off the
        // bar.
        Sprite.setClipRect(GameCanvas.graphics, 0, 0, 400, 240);
        GameCanvas.graphics.setColor(1515606);
        Sprite.fillClipRect(GameCanvas.graphics, n, n2 + 2, n3, 1 + (GameCanvas.highlighted ? 1 : 0));
        GameCanvas.graphics.setColor(16742144);
        if (n4 > n5) {
            n4 = n5;
        }
        // The fill width is n4 * n3 / n5 after clamping n4 to n5. For example, 30 of 120 on a
        // 100-pixel bar fills 25. n5 must not be 0, and a highlighted bar is one pixel taller.
        Sprite.fillClipRect(GameCanvas.graphics, n, n2 + 2, n4 * n3 / n5, 1 + (GameCanvas.highlighted ? 1 : 0));
        GameCanvas.graphics.setColor(13421772);
        Sprite.outlineClipRect(GameCanvas.graphics, n - 2, n2, n3 + 3, 4 + (GameCanvas.highlighted ? 1 : 0));
    }

    public static Image loadImage(final String s) {
        try {
            // While dialogOpen is set, the resource opened by pending task 3 stays open and is
            // neither reloaded nor closed here.
            if (!dialogOpen) {
                loadResource(s);
            }
            final byte[] resource = readResource(3);
            if (!dialogOpen) {
                closeStream();
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(resource));
            // Entry layout: 9 skipped bytes, width and height as little-endian shorts, 10 more
            // skipped bytes, palette and colour counts, then each palette as 4-byte little-endian
            // ARGB colours.
            dataInputStream.skipBytes(9);
            final int width = readShortFromData(dataInputStream);
            final int height = readShortFromData(dataInputStream);
            dataInputStream.skipBytes(10);
            final int[] array = new int[height * width];
            final int paletteCount = dataInputStream.readUnsignedByte();
            final int colorCount = dataInputStream.readUnsignedByte();
            // Number of bits needed for a palette index, and the matching mask
            int n = colorCount - 1;
            int mask = 1;
            int bits = 0;
            while (n != 0) {
                n >>= 1;
                mask <<= 1;
                bits++;
            }
            mask--;
            // In mode 5 the existing boardCells rows are refilled in place, so they must already
            // hold at least paletteCount rows of colorCount entries.
            if (GameCanvas.mode != 5) {
                GameCanvas.boardCells = new int[paletteCount][];
            }
            for (int i = 0; i < paletteCount; ++i) {
                if (GameCanvas.mode != 5) {
                    GameCanvas.boardCells[i] = new int[colorCount];
                }
                for (int j = 0; j < colorCount; ++j) {
                    int color = dataInputStream.readByte() & 0xFF | (dataInputStream.readByte() & 0xFF) << 8
                            | (dataInputStream.readByte() & 0xFF) << 16 | (dataInputStream.readByte() & 0xFF) << 24;
                    // Any colour with zero alpha becomes 0, so all transparent pixels compare
                    // equal.
                    if ((color & 0xFF000000) == 0) {
                        color = 0;
                    }
                    GameCanvas.boardCells[i][j] = color;
                }
            }
            final int format = readShortFromData(dataInputStream);
            readShortFromData(dataInputStream);
            int pos = 0;
            final int total = width * height;
            // Only this format fills the pixels. For any other value the array stays 0, a fully
            // transparent image. Only palette 0 is used.
            if (format == 25840) {
                // Run-length encoded: low bits pick the colour, high bits give the extra repeat count
                while (pos < total) {
                    final int value = dataInputStream.readUnsignedByte() & 0xFF;
                    final int color = GameCanvas.boardCells[0][value & mask];
                    // Each byte writes run + 1 pixels. With bits = 4, the byte 0x35 writes colour
                    // 5 four times.
                    for (int run = value >> bits; run >= 0; --run) {
                        array[pos++] = color;
                    }
                }
            }
            // The palettes stay in boardCells only in modes 5 and 6.
            if (GameCanvas.mode != 5 && GameCanvas.mode != 6) {
                GameCanvas.boardCells = null;
            }
            dataInputStream.close();
            final Image rgbImage = Image.createRGBImage(array, width, height, true);
            System.gc();
            return rgbImage;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static int readCountedStringTable(final InputStream inputStream) {
        try {
            // Slot 0 is never written and stays 0, so the first string starts at offset 0. The
            // last offset is the total byte count.
            GameCanvas.stringOffsets = new short[(GameCanvas.entryCount = readCountedShort(inputStream)) + 1];
            for (int i = 1; i < GameCanvas.entryCount + 1; ++i) {
                GameCanvas.stringOffsets[i] = (short)readCountedShort(inputStream);
            }
            GameCanvas.packedBytes = new byte[GameCanvas.stringOffsets[GameCanvas.entryCount] & 0xFFFF];
            readFully(inputStream, GameCanvas.packedBytes, GameCanvas.packedBytes.length);
        }
        catch (Exception ex) {}
        // Returns a memory estimate: the packed bytes plus 4 bytes per offset slot. For example,
        // 100 entries and 2000 bytes give 2000 + 404 = 2404.
        return GameCanvas.packedBytes.length + (GameCanvas.entryCount + 1 << 2);
    }

    static void loadStringTable(final String s, final int n) {
        try {
            GameCanvas.stringOffsets = null;
            GameCanvas.packedBytes = null;
            GameCanvas.entryCount = 0;
            loadResource(s);
            // Leaves the stream just past the entry's leading byte, and the table is then read
            // straight from the stream.
            readAt(n);
            readCountedStringTable(GameCanvas.resourceStream);
            closeStream();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("*** Exception 6666666666666666661").append(ex).toString());
        }
    }

    static String getString(final int n) {
        if (n == 966) {
            GameCanvas.forceRedraw = true;
        }
        try {
            // Entry n spans stringOffsets[n] to stringOffsets[n + 1] as unsigned values. An index
            // outside the table returns "".
            final int n2 = (GameCanvas.stringOffsets[n + 1] & 0xFFFF) - (GameCanvas.stringOffsets[n] & 0xFFFF);
            if (n2 == 0) {
                return "";
            }
            // textBuffer is shared with decodeString, so their calls must not interleave.
            GameCanvas.textBuffer.setLength(0);
            for (int k = GameCanvas.stringOffsets[n] & 0xFFFF, i = 0; i < n2; ++i) {
                final int n3 = GameCanvas.packedBytes[i + k] & 0xFF;
                // Codes below the alphabet length index into it. The next six map to space, ^, |,
                // `, ~ and _, and anything higher becomes a space.
                if (n3 == GameCanvas.alphabet.length()) {
                    GameCanvas.textBuffer.append(' ');
                }
                else if (n3 == GameCanvas.alphabet.length() + 1) {
                    GameCanvas.textBuffer.append('^');
                }
                else if (n3 == GameCanvas.alphabet.length() + 2) {
                    GameCanvas.textBuffer.append('|');
                }
                else if (n3 == GameCanvas.alphabet.length() + 3) {
                    GameCanvas.textBuffer.append('`');
                }
                else if (n3 == GameCanvas.alphabet.length() + 4) {
                    GameCanvas.textBuffer.append('~');
                }
                else if (n3 == GameCanvas.alphabet.length() + 5) {
                    GameCanvas.textBuffer.append('_');
                }
                else if (n3 > GameCanvas.alphabet.length() + 5) {
                    GameCanvas.textBuffer.append(' ');
                }
                else {
                    GameCanvas.textBuffer.append(GameCanvas.alphabet.charAt(n3));
                }
            }
            return GameCanvas.textBuffer.toString();
        }
        catch (Exception ex) {
            return "";
        }
    }

    private static String decodeString(final byte[] array, final int n, final int n2) {
        GameCanvas.textBuffer.setLength(0);
        for (int i = n; i < n + n2; ++i) {
            final int n3 = array[i] & 0xFF;
            if (n3 == GameCanvas.alphabet.length()) {
                GameCanvas.textBuffer.append(' ');
            }
            else if (n3 == GameCanvas.alphabet.length() + 1) {
                GameCanvas.textBuffer.append('^');
            }
            else if (n3 == GameCanvas.alphabet.length() + 2) {
                GameCanvas.textBuffer.append('|');
            }
            else if (n3 == GameCanvas.alphabet.length() + 3) {
                GameCanvas.textBuffer.append('`');
            }
            else if (n3 == GameCanvas.alphabet.length() + 4) {
                GameCanvas.textBuffer.append('~');
            }
            else if (n3 == GameCanvas.alphabet.length() + 5) {
                GameCanvas.textBuffer.append('_');
            }
            else if (n3 > GameCanvas.alphabet.length() + 5) {
                GameCanvas.textBuffer.append(' ');
            }
            else {
                GameCanvas.textBuffer.append(GameCanvas.alphabet.charAt(n3));
            }
        }
        return GameCanvas.textBuffer.toString();
    }

    /**
     * Each slot is loaded only once, from entry kind of "/6", with its kind field set to kind +
     * 50.
     */
    public static void ensureSlotLoaded(final int kind) {
        if (GameCanvas.sprites[kind] == null) {
            GameCanvas.sprites[kind] = new Sprite();
            (GameCanvas.sprites[kind]).kind = kind + 50;
            GameCanvas.sprites[kind].load("/6", kind);
        }
    }

    /**
     * Layout: a big-endian count, then that many big-endian offsets. Section 0 starts right after
     * this header, and section n > 0 at header end plus offset n - 1. Each section opens with a
     * signed length byte, so it holds at most 127 items. For example, a count of 2 puts section 0
     * at byte 6.
     */
    private static void readSectionTable(final byte[] array, final int n) {
        int n2 = 2 + (readShort(array, 0) << 1);
        if (n != 0) {
            n2 += readShort(array, 2 + (n - 1 << 1));
        }
        if (n == 0) {
            final byte[] array2 = new byte[array[n2++]];
            System.arraycopy(array, n2, array2, 0, array2.length);
            if (n == 0) {
                // Section 0 is kept as raw bytes; section 1 is read as big-endian shorts.
                GameCanvas.pixelData = array2;
            }
        }
        else if (n == 1) {
            GameCanvas.headerShorts = new short[array[n2++]];
            for (int i = 0; i < GameCanvas.headerShorts.length; ++i) {
                GameCanvas.headerShorts[i] = readShort(array, n2);
                n2 += 2;
            }
        }
    }

    private static int readShortFromData(final DataInputStream dataInputStream) throws IOException {
        return (dataInputStream.readByte() & 0xFF) | (dataInputStream.readByte() & 0xFF) << 8;
    }

    public static void writeShort(final byte[] array, final int n, final short n2) {
        array[n] = (byte)(n2 >> 8);
        array[n + 1] = (byte)n2;
    }

    public static void writeInt(final byte[] array, final int n, final int n2) {
        array[n] = (byte)(n2 >> 24);
        array[n + 1] = (byte)(n2 >> 16);
        array[n + 2] = (byte)(n2 >> 8);
        array[n + 3] = (byte)n2;
    }

    public static int readInt(final byte[] array, final int n) {
        return (array[n] & 0xFF) << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] & 0xFF);
    }

    private static long readLong(final byte[] array, final int n) {
        return ((long)(array[n] & 0xFF) << 56 | (long)(array[n + 1] & 0xFF) << 48 | (long)(array[n + 2] & 0xFF) << 40 | (long)(array[n + 3] & 0xFF) << 32 | (long)(array[n + 4] & 0xFF) << 24 | (long)(array[n + 5] & 0xFF) << 16 | (long)(array[n + 6] & 0xFF) << 8 | (long)(array[n + 7] & 0xFF));
    }

    public static short readShort(final byte[] array, final int n) {
        return (short)((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF));
    }

    /**
     * Starts from a random value in 0..n. Modes 1 to 4 subtract a random share when n2 equals
     * currentCode and add one otherwise, and the result is clamped to 0..n. Divisors come from
     * randomRange(1, ...), so they are never 0.
     */
    public static int computeModifiedStat(final int n, final int n2, final int n3) {
        int n4 = randomRange(0, n);
        if (n3 == 1) {
            if (n2 == GameCanvas.currentCode) {
                n4 -= randomRange(0, GameLogic.statBounds[0]) / randomRange(1, 5);
            }
            else {
                n4 += randomRange(0, GameLogic.statBounds[0]) / randomRange(1, 5);
            }
        }
        else if (n3 == 2) {
            if (n2 == GameCanvas.currentCode) {
                n4 -= randomRange(0, GameLogic.statBounds[0]) / randomRange(1, 10);
            }
            else {
                n4 += randomRange(0, GameLogic.statBounds[0]) / randomRange(1, 10);
            }
        }
        if (n3 == 3) {
            if (n2 == GameCanvas.currentCode) {
                n4 -= randomRange(0, GameLogic.statBounds[0]) / randomRange(1, 5);
            }
            else {
                n4 += randomRange(0, GameLogic.statBounds[0]) / randomRange(1, 5);
            }
        }
        else if (n3 == 4) {
            if (n2 == GameCanvas.currentCode) {
                n4 -= randomRange(0, GameLogic.statBounds[2]) / randomRange(1, 5);
            }
            else {
                n4 += randomRange(0, GameLogic.statBounds[1]) / randomRange(1, 5);
            }
        }
        if (n4 > n) {
            return n;
        }
        if (n4 < 0) {
            return 0;
        }
        return n4;
    }

    /**
     * Inclusive at both ends, and the bounds are swapped when given in reverse, so (5, 2) returns
     * 2..5.
     */
    public static int randomRange(int n, int n2) {
        if (n2 == n) {
            return n;
        }
        if (n2 < n) {
            final int n3 = n;
            n = n2;
            n2 = n3;
        }
        return Math.abs(GameCanvas.random.nextInt()) % (n2 - n + 1) + n;
    }

    /**
     * Shifts one bit per step, so bits 31 gives Integer.MIN_VALUE and 32 or more gives 0, unlike 1
     * << bits, which wraps the shift count. Zero or negative bits give 1.
     */
    protected static int powerOfTwo (int bits)
	{
		int	result;
		int	i;

		result = 1;
		for (i = 0; i < bits; i++)
		{
			result <<= 1;
	    }
		return (result);
	}

	/**
	 * Maps val into 0..ref - 1 for val from -ref upward, so wrapIndex(-1, 8) = 7. Values below
	 * -ref stay negative.
	 */
	protected static int wrapIndex(int val, int ref) {
        return (val + ref) % ref;
    }
	}

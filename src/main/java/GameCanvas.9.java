import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, LayoutTables {

    static long elapsedTime;
    private static int stepCount;
    static int levelCount;

    private static int[] counters;
    static short[][] slotGrid;
    static short[] slotValues;
    static int[] columnHeights;
    static short[] keyHeld = new short[10];

    static short[] bonusTable = new short[10];
    private static short pairCount;
    private static int counter;

    protected static boolean finished;
    private static short[] keyRows;

    public static PageCursor activeLoader;
    public static Sprite[] sprites;
    public static int animTick;
    public static int chapter;
    public static int currentYear;

    protected static byte[][] boardCards;
    public static byte[] getStartTurn;
    public static byte[] assetBytes;

    protected static int clockSeconds;
    protected static short[] dataTable;

    private static int bufferX;
    private static int bufferY;
    private static int bufferZ;
    private static int animationPhase;
    private static int bufferHeight;
    private static int bufferDepth;

    public static short[] breakpoints;
    private static byte[] groupSizes;

    public static short currentCode;
    public static short[] itemTypes;
    public static short[] rightHalfBuffer;
    public static short[] bottomHalfBuffer;

    protected static int bgOffset;
    public static String cmPrefix;
    public static String gridStoreName;
    public static String localeText;

    public static byte hintMode;
    public static short[] cellValues;
    public static short[] codeTable;
    public static short[] enemyDelay;

    public static short[] sparkTable;
    public static byte[] bitBuffer;

    public static byte flagByte;
    public static short bonusValue;
    public static int bonusA;
    public static int bonusB;
    public static int bonusC;
    public static int incomeTotal;
    public static int expenseTotal;

    public static int baseBonus;
    public static int dashTimer;
    public static int bonusPoints;

    private static byte bgIndex;
    public static byte[] menuData;

    public static boolean flagAc;
    public static short cellState;
    private static String debugText;
    public static int bestScore;

    private static byte stateByte;
    public static boolean flagAd;
    public static boolean flagAe;

    public static boolean flagAf;
    public static boolean bonusAvailable;
    public static boolean canRedo;
    public static boolean altEnabled;
    static int bombCount;

    public static short[] stageCardLayout;

    public static boolean flagAm;
    public static boolean flagAn;
    public static byte[] altBytes;
    public static short[] bonusValues;
    public static short[] ballPos;
    public static byte[] cameraState;
    public static int cameraZoom;
    protected static byte[] recordBuffer;

    public static boolean allowHints;

    public static boolean flagAu;
    public static boolean flagAv;
    public static byte[] cellTypes;
    public static int currentScale;

    /**
     * Values of 10 and up are lowered by 5, smaller ones are halved: 12 gives 7, and 7 gives 3.
     */
    public static int getHalfValue(int index) {
        int v;
        if ((v = findLevelIndex(index)) >= 10) {
            return v - 5;
        }
        return findLevelIndex(index) >> 1;
    }

    // Writes the four setting bytes when save is true, otherwise loads them (creating the record if missing).
    public static void saveSettings(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(debugText, true);
            byte[] record;
            (record = new byte[4])[0] = bgIndex;
            record[1] = (byte) currentScale;
            record[2] = (byte) GameState.settingValue;
            record[3] = (byte) GameState.settingMode;
            if (save) {
                store.setRecord(1, record, 0, record.length);
            } else if (store.getNumRecords() > 0) {
                store.getRecord(1, record, 0);
                bgIndex = record[0];
                currentScale = record[1];
                GameState.settingValue = record[2];
                GameState.settingMode = record[3];
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            return;
        }
    }
    /**
     * Mode 0 handles both records, 1 only the grid and 2 only the stats; any other mode does no
     * storage work. recordBuffer is dropped afterwards in every case.
     */
    public static void saveRecords(boolean save, int mode) {
        if (mode == 0) {
            saveGrid(save);
            saveStats(save);
        } else if (mode == 1) {
            saveGrid(save);
        } else if (mode == 2) {
            saveStats(save);
        }
        recordBuffer = null;
    }

    /**
     * The grid record holds every slotGrid value, row by row, as 2-byte values in one 14560-byte
     * record; that is 7280 values, for example 260 rows of 28. Save calls setRecord on record 1,
     * which only the load path creates. A save before any load therefore throws, and the exception
     * is dropped.
     */
    private static void saveGrid(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(gridStoreName, true);
            recordBuffer = new byte[14560];
            if (save) {
                packGrid();
                store.setRecord(1, recordBuffer, 0, 14560);
            } else {
                // A record whose size differs from the buffer, such as one written with another
                // levelCount, is deleted and replaced with defaults rather than partly read.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != recordBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(gridStoreName);
                    store = RecordStore.openRecordStore(gridStoreName, true);
                }
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == recordBuffer.length) {
                    store.getRecord(1, recordBuffer, 0);
                    if (recordBuffer != null) {
                        // Loading fills slotGrid in place, so its rows must exist before the read.
                        if (slotGrid == null) {
                            initCellTable();
                        }
                        int i = 0;
                        for (int j = 0; j < slotGrid.length; j++) {
                            for (int k = 0; k < slotGrid[j].length; k++) {
                                slotGrid[j][k] = readShort(recordBuffer, i);
                                i += 2;
                            }
                        }
                    }
                } else {
                    resetGrid();
                    packGrid();
                    store.addRecord(recordBuffer, 0, 14560);
                }
            }
            recordBuffer = null;
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The stats record is 220 bytes in this order: slotValues, 28 shorts at 0; keyHeld, 10 shorts
     * at 56; bonusTable, 10 shorts at 76; counters, 2 ints at 96; animTick at 104; columnHeights,
     * 28 ints at 108. The sizes set by resetStats add up to exactly 220, and packStats must keep
     * the same order.
     */
    public static void saveStats(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(localeText, true);
            recordBuffer = new byte[220];
            if (save) {
                packStats();
                store.setRecord(1, recordBuffer, 0, 220);
            } else {
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != recordBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(localeText);
                    store = RecordStore.openRecordStore(localeText, true);
                }
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == recordBuffer.length) {
                    store.getRecord(1, recordBuffer, 0);
                    if (recordBuffer != null) {
                        int i = 0;
                        // These targets are filled in place, so slotValues, counters and
                        // columnHeights must already be allocated with the sizes above, as
                        // resetStats provides.
                        for (int j = 0; j < slotValues.length; j++) {
                            slotValues[j] = readShort(recordBuffer, i);
                            i += 2;
                        }
                        for (int j = 0; j < keyHeld.length; j++) {
                            keyHeld[j] = readShort(recordBuffer, i);
                            i += 2;
                        }
                        for (int j = 0; j < bonusTable.length; j++) {
                            bonusTable[j] = readShort(recordBuffer, i);
                            i += 2;
                        }
                        for (int j = 0; j < counters.length; j++) {
                            counters[j] = readInt(recordBuffer, i);
                            i += 4;
                        }
                        animTick = readInt(recordBuffer, i);
                        i += 4;
                        for (int j = 0; j < columnHeights.length; j++) {
                            columnHeights[j] = readInt(recordBuffer, i);
                            i += 4;
                        }
                    }
                } else {
                    resetStats();
                    packStats();
                    store.addRecord(recordBuffer, 0, 220);
                }
            }
            recordBuffer = null;
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reuses any recordBuffer already present and allocates only when it is null. The caller's
     * buffer must therefore be at least 14560 bytes.
     */
    public static void packGrid() {
        if (recordBuffer == null) {
            recordBuffer = new byte[14560];
        }
        int i = 0;
        for (int j = 0; j < slotGrid.length; j++) {
            for (int k = 0; k < slotGrid[j].length; k++) {
                writeShort(recordBuffer, i, slotGrid[j][k]);
                i += 2;
            }
        }
    }

    /**
     * Same reuse rule as packGrid. The write order must match the read order in saveStats exactly.
     */
    public static void packStats() {
        if (recordBuffer == null) {
            recordBuffer = new byte[220];
        }
        int i = 0;
        for (int j = 0; j < slotValues.length; j++) {
            writeShort(recordBuffer, i, slotValues[j]);
            i += 2;
        }
        for (int j = 0; j < keyHeld.length; j++) {
            writeShort(recordBuffer, i, keyHeld[j]);
            i += 2;
        }
        for (int j = 0; j < bonusTable.length; j++) {
            writeShort(recordBuffer, i, bonusTable[j]);
            i += 2;
        }
        for (int j = 0; j < counters.length; j++) {
            writeInt(recordBuffer, i, counters[j]);
            i += 4;
        }
        writeInt(recordBuffer, i, animTick);
        i += 4;
        for (int j = 0; j < columnHeights.length; j++) {
            writeInt(recordBuffer, i, columnHeights[j]);
            i += 4;
        }
    }

    public static void resetGrid() {
        slotGrid = new short[levelCount][28];
        initCellTable();
    }

    /**
     * A fresh state starts each slot value at 20 and marks every keyHeld and bonusTable entry as
     * -1.
     */
    public static void resetStats() {
        slotValues = new short[28];
        columnHeights = new int[28];
        for (int i = 0; i < slotValues.length; i++) {
            slotValues[i] = 20;
            columnHeights[i] = 0;
        }
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = -1;
        }
        for (int i = 0; i < bonusTable.length; i++) {
            bonusTable[i] = -1;
        }
        counters = new int[2];
        animTick = 0;
    }
    public static void saveProgress(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(cmPrefix, true);
            recordBuffer = new byte[2430];
            if (save) {
                packProgress();
                store.setRecord(1, recordBuffer, 0, 2430);
            } else {
                // Same size guard as the grid record: a record of any other length is thrown away
                // and defaults are written in its place.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != recordBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(cmPrefix);
                    store = RecordStore.openRecordStore(cmPrefix, true);
                }
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == recordBuffer.length) {
                    store.getRecord(1, recordBuffer, 0);
                    // Load fills the target arrays in place, so stageCardLayout, cellValues and
                    // the other tables must already exist with at least the lengths read here.
                    chapter = recordBuffer[0] >> 3;
                    bombCount = recordBuffer[0] & 7;
                    bgOffset = recordBuffer[1];
                    clockSeconds = recordBuffer[2];

                    hintMode = recordBuffer[3];
                    currentCode = readShort(recordBuffer, 4);
                    flagAn = recordBuffer[6] == 1;

                    // the year is stored as an offset from 2012
                    currentYear = recordBuffer[8] + 2012;

                    stateByte = recordBuffer[10];
                    byte flags;
                    flagAd = ((flags = recordBuffer[11]) & 1) != 0;
                    flagAe = (flags & 2) != 0;
                    flagAf = (flags & 4) != 0;
                    altEnabled = (flags & 8) != 0;
                    flagAu = (flags & 16) != 0;
                    flagAv = (flags & 64) != 0;
                    canRedo = recordBuffer[7] == 1;
                    allowHints = (flags & 32) != 0;

                    bonusAvailable = recordBuffer[12] == 1;
                    cameraZoom = recordBuffer[13];


                    for (int i = 0; i < 96; i++) {
                        stageCardLayout[i] = readShort(recordBuffer, 14 + (i << 1));
                        if (stageCardLayout[i] == 65535) {
                            stageCardLayout[i] = -1;
                        }
                    }


                    for (int i = 0; i < 260; i++) {
                        cellValues[i] = readShort(recordBuffer, 206 + (i << 1));
                    }


                    for (int i = 0; i < 160; i++) {
                        codeTable[i] = readShort(recordBuffer, 726 + (i << 1));
                    }


                    for (int i = 0; i < 160; i++) {
                        enemyDelay[i] = readShort(recordBuffer, 1046 + (i << 1));
                    }


                    for (int i = 0; i < 16; i++) {
                        breakpoints[i] = readShort(recordBuffer, 1366 + (i << 1));
                    }

                    System.arraycopy(recordBuffer, 1398, groupSizes, 0, groupSizes.length);


                    for (int i = 0; i < bonusValues.length; i++) {
                        bonusValues[i] = readShort(recordBuffer, 1403 + (i << 1));
                    }


                    for (int i = 0; i < ballPos.length; i++) {
                        ballPos[i] = readShort(recordBuffer, 1415 + (i << 1));
                    }


                    for (int i = 0; i < 20; i++) {
                        itemTypes[i] = (short) (recordBuffer[i+1419] & 255);
                    }


                    for (int i = 0; i < 32; i++) {
                        rightHalfBuffer[i] = (short) (recordBuffer[i+1439] & 255);
                    }


                    for (int i = 0; i < 14; i++) {
                        bottomHalfBuffer[i] = (short) (recordBuffer[i+1471] & 255);
                    }


                    for (int i = 0; i < dataTable.length; i++) {
                        dataTable[i] = readShort(recordBuffer, 1485 + (i << 1));
                    }


                    for (int i = 0; i < 9; i++) {
                        sparkTable[i] = readShort(recordBuffer, 2253 + (i << 1));
                    }
                    flagByte = recordBuffer[2271];


                    for (int i = 0; i < 8; i++) {
                        bitBuffer[i] = recordBuffer[i + 2272];
                    }
                    bonusValue = readShort(recordBuffer, 2280);
                    clockSeconds = recordBuffer[2282];

                    bonusA = recordBuffer[2283];
                    bonusC = recordBuffer[2284];
                    bonusB = recordBuffer[2285];
                    incomeTotal = readInt(recordBuffer, 2286);
                    expenseTotal = readInt(recordBuffer, 2290);

                    baseBonus = readInt(recordBuffer, 2413);
                    bonusPoints = readInt(recordBuffer, 2417) + GameState.pointsOffset;
                    GameState.progressPoints = readInt(recordBuffer, 2421);
                    dashTimer = readInt(recordBuffer, 2294);


                    for (int i = 0; i < cellTypes.length; i++) {
                        cellTypes[i] = recordBuffer[i + 2298];
                    }

                    GameState.currentStage = recordBuffer[2321];

                    GameState.statusByte = recordBuffer[2378];
                    GameState.runningTotal = readInt(recordBuffer, 2370);
                    GameState.runningCount = readInt(recordBuffer, 2374);

                    for (int i = 0; i < 48; i++) {
                        menuData[i] = recordBuffer[i + 2322];
                    }

                    for (int i = 0; i < 3; i++) {
                        getStartTurn[i] = recordBuffer[i + 2379];
                    }

                    for (int i = 0; i < 3; i++) {
                        assetBytes[i] = recordBuffer[i + 2382];
                    }
                    flagAc = recordBuffer[2385] == 0;
                    if ((cellState = readShort(recordBuffer, 2386)) == 65535) {
                        cellState = -1;
                    }

                    for (int i = 0; i < cameraState.length; i++) {
                        cameraState[i] = recordBuffer[i + 2388];
                    }
                    flagAm = recordBuffer[2392] == 1;


                    GameState.alternateMode = recordBuffer[2402] == 1;
                    GameState.standardMode = recordBuffer[2403] == 1;
                    GameState.modeIndex = recordBuffer[2404];


                    for (int i = 0; i < 3; i++) {
                        altBytes[i] = recordBuffer[i + 2425];
                    }
                    GameState.selectionIndex = recordBuffer[2429];
                    finished = recordBuffer[2428] == 0;
                } else {
                    resetProgress();
                    packProgress();
                    store.addRecord(recordBuffer, 0, 2430);
                }
            }
            // Runs on load as well as on save, so the settings record is rewritten every time
            // progress is read.
            saveSettings(true);
            recordBuffer = null;
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Writes the 2430-byte progress layout that the load branch of saveProgress reads back, so
     * offsets here and there must change together. recordBuffer is not allocated here and must
     * already hold at least 2430 bytes. Bytes 9, 2393..2401 and 2405..2412 are never written.
     */
    public static void packProgress() {
        // chapter in the high bits, bomb count and the first-run marker in the low three bits
        recordBuffer[0] = (byte) ((chapter << 3) + bombCount + (GameState.firstRun ? 0 : 1));
        recordBuffer[1] = (byte) bgOffset;
        recordBuffer[2] = (byte) clockSeconds;

        recordBuffer[3] = hintMode;
        writeShort(recordBuffer, 4, currentCode);
        recordBuffer[6] = (byte) (flagAn ? 1 : 0);

        recordBuffer[7] = (byte) (canRedo ? 1 : 0);
        // A signed byte offset only covers the years 1884..2139.
        recordBuffer[8] = (byte) (currentYear - 2012);
        recordBuffer[10] = stateByte;
        byte flags = (byte) (flagAd ? 1 : 0);
        if (flagAe) {
            flags |= 2;
        }
        if (flagAf) {
            flags |= 4;
        }
        if (altEnabled) {
            flags |= 8;
        }
        if (flagAu) {
            flags |= 16;
        }
        if (flagAv) {
            flags |= 64;
        }
        if (allowHints) {
            flags |= 32;
        }
        recordBuffer[11] = flags;
        recordBuffer[12] = (byte) (bonusAvailable ? 1 : 0);
        recordBuffer[13] = (byte) cameraZoom;


        for (int i = 0; i < 96; i++) {
            writeShort(recordBuffer, 14 + (i << 1), stageCardLayout[i]);
        }


        for (int i = 0; i < 260; i++) {
            writeShort(recordBuffer, 206 + (i << 1), cellValues[i]);
        }


        for (int i = 0; i < 160; i++) {
            writeShort(recordBuffer, 726 + (i << 1), codeTable[i]);
        }


        for (int i = 0; i < 160; i++) {
            writeShort(recordBuffer, 1046 + (i << 1), enemyDelay[i]);
        }


        for (int i = 0; i < 16; i++) {
            writeShort(recordBuffer, 1366 + (i << 1), breakpoints[i]);
        }
        // groupSizes gets bytes 1398..1402, so it must be at most 5 long. Likewise bonusValues
        // fits at most 6 shorts before 1415, ballPos at most 2 before 1419, dataTable at most 384
        // before 2253, and cellTypes at most 23 before 2321.
        System.arraycopy(groupSizes, 0, recordBuffer, 1398, groupSizes.length);


        for (int i = 0; i < bonusValues.length; i++) {
            writeShort(recordBuffer, 1403 + (i << 1), bonusValues[i]);
        }


        for (int i = 0; i < ballPos.length; i++) {
            writeShort(recordBuffer, 1415 + (i << 1), ballPos[i]);
        }


        for (int i = 0; i < 20; i++) {
            // Narrowed to one byte and masked with 255 on load, so only 0..255 round-trip
            // unchanged. rightHalfBuffer and bottomHalfBuffer below follow the same rule.
            recordBuffer[i+1419] = (byte) itemTypes[i];
        }


        for (int i = 0; i < 32; i++) {
            recordBuffer[i+1439] = (byte) rightHalfBuffer[i];
        }


        for (int i = 0; i < 14; i++) {
            recordBuffer[i+1471] = (byte) bottomHalfBuffer[i];
        }


        for (int i = 0; i < dataTable.length; i++) {
            writeShort(recordBuffer, 1485 + (i << 1), dataTable[i]);
        }


        for (int i = 0; i < sparkTable.length; i++) {
            writeShort(recordBuffer, 2253 + (i << 1), sparkTable[i]);
        }
        recordBuffer[2271] = flagByte;


        for (int i = 0; i < bitBuffer.length; i++) {
            recordBuffer[i + 2272] = bitBuffer[i];
        }
        writeShort(recordBuffer, 2280, bonusValue);
        // clockSeconds was also written to byte 2. Load reads both and keeps this one because it
        // comes last.
        recordBuffer[2282] = (byte) clockSeconds;

        recordBuffer[2283] = (byte) bonusA;
        recordBuffer[2284] = (byte) bonusC;
        recordBuffer[2285] = (byte) bonusB;
        writeInt(recordBuffer, 2286, incomeTotal);
        writeInt(recordBuffer, 2290, expenseTotal);
        writeInt(recordBuffer, 2294, dashTimer);


        for (int i = 0; i < cellTypes.length; i++) {
            recordBuffer[i + 2298] = cellTypes[i];
        }

        recordBuffer[2321] = (byte) GameState.currentStage;

        for (int i = 0; i < 48; i++) {
            recordBuffer[i + 2322] = menuData[i];
        }

        for (int i = 0; i < 3; i++) {
            recordBuffer[i + 2379] = getStartTurn[i];
        }

        for (int i = 0; i < 3; i++) {
            recordBuffer[i + 2382] = assetBytes[i];
        }
        // Stored inverted, with true written as 0. finished at 2428 works the same way, and the
        // load branch tests for 0 to match.
        recordBuffer[2385] = (byte) (flagAc ? 0 : 1);
        writeShort(recordBuffer, 2386, cellState);

        for (int i = 0; i < 4; i++) {
            recordBuffer[i + 2388] = cameraState[i];
        }
        recordBuffer[2392] = (byte) (flagAm ? 1 : 0);

        recordBuffer[2402] = (byte) (GameState.alternateMode ? 1 : 0);
        recordBuffer[2403] = (byte) (GameState.standardMode ? 1 : 0);
        recordBuffer[2404] = (byte) GameState.modeIndex;

        writeInt(recordBuffer, 2413, baseBonus);
        // Stored without GameState.pointsOffset, which is added back on load. For example, 500
        // points with an offset of 100 saves 400, and that loads back as 500 only while the offset
        // is still 100.
        writeInt(recordBuffer, 2417, bonusPoints - GameState.pointsOffset);
        writeInt(recordBuffer, 2421, GameState.progressPoints);

        for (int i = 0; i < 3; i++) {
            recordBuffer[i + 2425] = altBytes[i];
        }
        recordBuffer[2429] = (byte) GameState.selectionIndex;
        recordBuffer[2428] = (byte) (finished ? 0 : 1);

        writeInt(recordBuffer, 2290, expenseTotal);
        recordBuffer[2378] = GameState.statusByte;
        writeInt(recordBuffer, 2370, GameState.runningTotal);
        writeInt(recordBuffer, 2374, GameState.runningCount);
    }

    /**
     * bgOffset and clockSeconds are not reset here, so canRedo below depends on the values they
     * kept from the last load or play.
     */
    public static void resetProgress() {

        currentCode = -1;
        GameState.firstRun = true;
        chapter = 0;
        bombCount = 0;
        currentYear = 2012;
        flagAn = false;
        flagAu = false;
        flagAv = false;
        canRedo = true;
        // With bgOffset at 10 or more, redo stays enabled only while clockSeconds is under 16.
        if (bgOffset >= 10) {
            canRedo = clockSeconds < 16;
        }
        allowHints = false;
        flagAd = false;
        flagAe = false;
        flagAf = false;
        bonusAvailable = true;

        for (int i = 0; i < cellValues.length; i++) {
            // Identity fill, so entry i holds i.
            cellValues[i] = (short) i;
        }

        fillShorts(itemTypes, (short) -1);
        fillShorts(rightHalfBuffer, (short) -1);
        // Replaced by a new array of exactly 16 values, the count saved at offset 1366.
        breakpoints = new short[]{0, 2, 44, 53, 86, 98, 128, 160, 168, 177, 204, 205, 220, 221, 240, 241};


        fillShorts(dataTable, (short) 0);
        fillShorts(stageCardLayout, (short) -1);


        fillShorts(sparkTable, (short) 0);


        fillBytes(bitBuffer, (byte) 0);
        flagByte = 0;

        bonusValue = 0;
        // Only these enemyDelay entries are set here; all others keep whatever they held before.
        enemyDelay[0] = 7;
        enemyDelay[16] = 45;
        enemyDelay[32] = 95;
        enemyDelay[48] = 129;
        enemyDelay[64] = 169;
        enemyDelay[80] = 209;
        enemyDelay[128] = 0;
        enemyDelay[129] = 1;
        initTables();

        bonusA = 0;
        bonusC = 0;
        bonusB = 0;
        incomeTotal = 0;
        expenseTotal = 0;
        baseBonus = 0;
        dashTimer = 0;

        for (int i = 0; i < cellTypes.length; i++) {
            cellTypes[i] = 0;
        }

        fillBytes(menuData, (byte) -1);

        fillBytes(getStartTurn, (byte) -1);

        fillBytes(assetBytes, (byte) -1);
        fillBytes(cameraState, (byte) -1);
        flagAc = false;
        cellState = -1;
        flagAm = false;

        GameState.alternateMode = false;
        GameState.standardMode = true;
        GameState.modeIndex = 0;
        // Later saved in the single signed byte at offset 13.
        cameraZoom = randomRange(0, 16);

        fillBytes(altBytes, (byte) 0);
    }


}

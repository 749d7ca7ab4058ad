import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Every field is static, so all instances share one game state. This initializer runs once, when
 * the class is loaded, before any instance is created.
 */
public class GameCanvas extends Canvas implements Runnable, LayoutTables {
    public static int screenId;
    /**
     * Being final only fixes the array reference, which must be assigned exactly once in this
     * block; its elements can still be overwritten at run time. The same holds for the other
     * static final arrays below.
     */
    public static final int[] daysInMonth;
    private static int restoreScreenMode;
    protected static boolean barDrawn;
    private static boolean active;
    private static boolean achievementScreenActive;
    public static boolean paused;
    private static boolean flashState;
    public static int score;
    public static Sprite[] sprites;
    static int reloadTimer;
    protected static int moveCount;
    protected static int selectedRow;
    protected static int money;
    protected static int pitchNumber;
    protected static int decoDrawn;
    protected static int pitchKind;
    public static boolean resetUserBoard;
    public static int userBoardIndex;
    public static boolean drawDebugGrid;
    public static int seasonYear;
    private static int[] teamOrder;
    private static int[] teamRanks;
    private static int[][] pittureStadium;
    private static int[][] pittureSquadra;
    private static int choose;
    private static int showChoose;
    protected static byte[][] matrixEnvironment;
    protected static byte[] finestra;
    protected static short[] keeperLineReachY;
    protected static short[] keeperColReachX;
    public static int playerTimer;
    public static short[] finestra2;
    protected static int gameSystem;
    public static byte[] enemyEvent;
    public static byte[] enemyEventCode;
    protected static int broNum;
    protected static int state;
    protected static byte[] cellTypes;
    protected static byte[] cellStates;
    protected static short[] heroReset;
    protected static int playLayer;
    private static int triangleInd;
    protected static byte subPhase;
    protected static int roundTime;
    protected static Random rand;
    static int languageIndex;
    static String charsetThai;
    static String charsetVietnamese;
    static String charsetLatin;
    static String charsetDefault;
    static int digitStartIndex;
    static int letterStartIndex;
    private static int txtChars;
    static final byte[] killMatrix;
    static byte[] heroLives;
    static byte[] heroStreak;
    private static byte[] glyphBoxesLatin;
    private static byte[] glyphBoxesThai;
    private static byte[] glyphBoxesExtra;
    private static boolean flashing;
    private static int textCursor;
    static StringBuffer textBuffer;
    public static int textWidth;
    private static int lastTime;
    protected static int lastKey;
    private static int visibleLines;
    static int scrollOffset;
    static int baseBudget;
    private static int[] timerCounts;
    private static long[] timerStamps;
    private static boolean timersRunning;
    static boolean waiting;
    static int lastLevelOnList;
    private static int columnA;
    private static int marginLeft;
    private static int marginTop;
    private static int lineHeight;
    static boolean videoPending;
    private static int menuRows;
    private static boolean backPressed;
    static int difficulty;
    private static int optsel;
    private static byte[] keyCharMap;
    private static byte[] roundMarkers;
    private static byte[] pairedIndex;
    static final byte[] fieldSizes;
    static final byte[] layoutCodes;
    public static short[] sectionStarts;
    private static byte[] rowCounts;
    public static short selectedItem;
    public static short[] listItems;
    public static short[] squadIds;
    public static short[] lineupIds;
    private static byte[] directionOrder;
    protected static int selectedTeam;
    protected static int selectedLeague;
    protected static int selectedCountry;
    public static String storeCm;
    public static String storeTd;
    public static String storeTdata;
    public static short[] playerIds;
    public static short[] playerValues;
    public static short[] playerWages;
    public static short[] staffIds;
    public static byte[] settings;
    public static byte[] teamFlags;
    public static short focusedPlayer;
    public static final int[] menuTextIds;
    private static String storeGameSetup;
    public static int transferBudget;
    private static int pendingAction;
    public static byte[] options;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static byte languageId;
    public static final short[] monthNameIds;
    public static short[] fixtureIds;
    public static short[] newsTextIds;
    public static int scrollX;
    public static int scrollY;
    private static int dragStartX;
    private static int dragStartY;
    public static byte[] trophyFlags;
    private static boolean soundLoaded;
    static int currentSound;
    static boolean musicPlaying;
    private static long soundStartTime;
    public static int soundVolume;
    public static boolean soundOn;
    public static short[] matchStats;
    public static short[] matchScore;
    public static byte[] tacticSettings;
    public static int tacticIndex;
    public static byte[] tacticModifiers;
    public static short[] moraleDeltas;
    public static short[] fanThresholds;
    private static int panelColumns;
    private static int panelX;
    private static int panelCellHeight;
    private static int panelY;
    private static int panelRowHeight;
    private static int[] trainingTextIds;
    public static int trainingIndex;
    public static short[] trainingLevels;
    public static String storeCa;
    public static byte[] leagueData;
    public static byte[] playerData;
    public static byte[] headerData;
    private static long lastSaveTime;
    private static int saveStep;
    private static int[] recordFieldBits;
    private static int[] recordFieldCounts;
    public static final int[] recordWidths;
    public static final int[] recordLimits;
    public static final int[] recordSteps;
    private static int[] recordMinimums;
    private static int[] recordSizes;
    private static int[] recordCaps;
    private static int[] recordOffsets;
    protected static boolean recordsLoaded;
    private static byte[] matchRecord;
    private static int historyCount;
    private static byte[][] recentMatches;
    private static int archiveCount;
    private static byte[][] archivedMatches;
    private static int recordStride;
    private static int recordLength;
    public static int matchCursor;
    public static short[] kitTextIds;
    public static short[] kitPositions;
    private static int selectedKit;
    public static byte[] achievementFlags;
    public static final int[] flagPatterns;
    private static String[] countryCodes;
    private static byte[] countryOrder;

    static {
        // Locals such as this one exist only while the initializer runs and cannot be reached from
        // outside this block.
        int[] introTextIds = {594, 354, 351, 595, 596};
        // -1 lies below every array index, so it cannot be mistaken for a real entry. The same
        // starting value is used for selectedItem, selectedTeam, selectedLeague, selectedCountry,
        // focusedPlayer, selectedKit, pendingAction, currentSound, lastLevelOnList, optsel,
        // reloadTimer, the drag start points and languageId.
        screenId = -1;
        daysInMonth = new int[]{2, 6, 9, 12, 16, 20, 23, 28};
        byte[] monthToCode = {0, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2};
        restoreScreenMode = 0;
        barDrawn = false;
        active = true;
        achievementScreenActive = false;
        paused = false;
        int[] footerTypeTable = {109, 142, 114, 132, 113, 133, 116, 134};
        int[] footerY1 = {125, 168, 124, 155, 129, 151, 128, 161};
        flashState = false;
        score = 101;
        sprites = new Sprite[22];
        reloadTimer = -1;
        moveCount = 0;
        selectedRow = 0;
        money = 0;
        pitchNumber = 0;
        decoDrawn = 0;
        pitchKind = 0;
        int[] headerTextIds = {597, 294, 2, 293, 598};
        resetUserBoard = false;
        userBoardIndex = 0;
        drawDebugGrid = false;
        seasonYear = 2012;
        teamOrder = new int[14];
        teamRanks = new int[14];
        pittureStadium = new int[3][8];
        pittureSquadra = new int[3][8];
        choose = 151;
        showChoose = 250;
        matrixEnvironment = new byte[32][8];
        // finestra, keeperLineReachY, keeperColReachX and finestra2 each hold 32 entries, matching
        // the first dimension of matrixEnvironment. Resize them together if they are indexed
        // together.
        finestra = new byte[32];
        keeperLineReachY = new short[32];
        keeperColReachX = new short[32];
        playerTimer = 0;
        finestra2 = new short[32];
        gameSystem = 0;
        // enemyEvent, enemyEventCode, killMatrix, heroLives, heroStreak and trophyFlags each hold
        // three entries.
        enemyEvent = new byte[3];
        enemyEventCode = new byte[3];
        broNum = 0;
        state = 0;
        cellTypes = new byte[64];
        cellStates = new byte[64];
        // 384 entries is six times the 64 cells of cellTypes and cellStates.
        heroReset = new short[384];
        playLayer = 0;
        triangleInd = 0;
        subPhase = 0;
        roundTime = 0;
        // Without an explicit seed, java.util.Random picks a seed that differs between runs, so
        // random sequences are not reproducible.
        rand = new Random();
        languageIndex = 1;
        charsetThai = "!\"#!!$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\\u1e4d\u00a9\u0948\u0949\u094a\u094b\u094c\u0e01\u0e02\u0e03\u0e04\u0e05\u0e06\u0e07\u0e08\u0e09\u0e0a\u0e0b\u0e0c\u0e0d\u0e0e\u0e0f\u0e10\u0e11\u0e12\u0e13\u0e14\u0e15\u0e16\u0e17\u0e18\u0e19\u0e1a\u0e1b\u0e1c\u0e1d\u0e1e\u0e1f\u0e20\u0e21\u0e22\u0e23\u0e24\u0e25\u0e26\u0e27\u0e28\u0e29\u0e2a\u0e2b\u0e2c\u0e2d\u0e2e\u0e2f\u0e30\u0e31\u0e32\u0e33\u0e34\u0e35\u0e36\u0e37\u0e38\u0e39\u0e3a\u0e40\u0e41\u0e42\u0e43\u0e44\u0e45\u0e46\u0e47\u0e48\u0e49\u0e4a\u0e4b\u0e4c\u0e4d\u0e4e\u1e34\u1e35\u1e47\u1e48\u1e4c";
        charsetVietnamese = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00a9@&_()\u20ac\u00a3$\u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u1ed0\u00d9\u00da\u00dd\u0102\u0110\u0128\u0168\u01a0\u01af\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u1ef6\u1ef8";
        charsetLatin = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa";
        // Holds the same characters as charsetLatin, in the same order.
        GameCanvas.charsetDefault = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa";
        // The literal here repeats charsetDefault character for character. The two must stay
        // identical, or this index stops pointing into the charset in use. '0' (char 48) follows
        // the 26 capital letters, so the result is 26.
        digitStartIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
                .indexOf(48);
        // 'A' (char 65) is the first character of charsetDefault, so this yields 0.
        letterStartIndex = GameCanvas.charsetDefault.indexOf(65);
        String currentCharset = GameCanvas.charsetDefault;
        txtChars = 0;
        killMatrix = new byte[]{0, -1, -1};
        heroLives = new byte[3];
        heroStreak = new byte[3];
        glyphBoxesLatin = new byte[]{0, -1, 4, 8, 0, -1, 5, 3, 0, -1, 10, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -2, 7, 11, -1, -1, 10, 8,
                0, -1, 8, 9, 0, -1, 2, 3, -1, -1, 3, 8, 0, -1, 3, 8, 0, -1, 7, 7, 0, 0, 6, 6, 1, 5, 5, 5, 0, 2, 3, 2, 0,
                5, 4, 2, -1, 0, 7, 7, 0, -1, 8, 8, 0, -1, 4, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0,
                -1, 8, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 8, 8, 1, 1, 4, 6, 1, 0, 5, 10, 0, 0, 5, 8, 0, 0, 7, 6, 0, -1,
                5, 8, 0, -3, 7, 10, 0, -1, 10, 9, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0,
                -1, 7, 8, 0, -2, 7, 9, 0, -1, 7, 8, 0, -1, 2, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 6, 8, 0, -1, 8, 8, 0,
                -1, 7, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0,
                -1, 7, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, 5, 4, 2, 0, -1, 10, 9, 0,
                -1, 2, 3, -5, -2, 6, 3, -5, -2, 6, 3, -3, -2, 3, 3, -6, -3, 6, 3, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 9, 8,
                0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 9, 8, 0, -1, 6, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 9, 8, 0, -1, 9, 8,
                -1, -1, 11, 8, 0, -1, 10, 12, 0, -1, 8, 14, 0, -1, 8, 13, -1, -1, 8, 13, 0, -1, 9, 8, 0, -1, 10, 8, 0,
                -1, 12, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0,
                -4, 8, 11, 0, -1, 8, 8, 0, -5, 8, 12, 0, -1, 10, 8, 0, -5, 10, 12, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 7,
                8, 0, -1, 7, 8, 0, -1, 8, 13, 0, -1, 7, 8, 0, -1, 8, 13, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 9, 8, 0, -2,
                7, 9, 0, -2, 8, 9, 0, -2, 9, 9, 0, -1, 7, 8, -1, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, -5, -4, 6, 3, -1,
                -2, 7, 9, -3, -5, 9, 12, -4, -3, 4, 3, -3, -5, 3, 4, -5, -4, 5, 3, -4, -4, 4, 3, -3, 7, 5, 5, -5, 6, 5,
                5, 0, 5, 4, 2, 0, -1, 4, 9, 0, -1, 8, 9, 0, -7, 6, 15, 0, -7, 7, 15, 0, -2, 8, 9, 0, -2, 6, 9, 0, -1, 7,
                14, -7, -8, 7, 4, -2, -6, 2, 3, -5, -5, 6, 3, -6, -5, 6, 3, 0, 0, 3, 3, -5, -6, 6, 3, 0, 5, 4, 2, -3,
                -7, 3, 6, -5, -5, 4, 3, -3, -5, 3, 4, -6, -5, 8, 4, -2, -6, 2, 3, -5, -6, 6, 3, 0, 1, 7, 2, 0, 0, 0, 0,
                0, 0, 0, 0};
        glyphBoxesThai = new byte[]{0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6,
                0, 1, 1, 6, 0, 1, 4, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5,
                6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1,
                5, 6, 0, 1, 5, 6, 0, 1, 3, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0,
                1, 5, 6, 0, 1, 5, 6, 0, 5, 2, 2, 0, 6, 1, 1, 1, 4, 2, 4, 1, 2, 2, 4, 1, 1, 1, 6, 0, 1, 5, 6, 0, 3, 3, 3,
                0, 4, 3, 1, 0, 2, 5, 5, 0, 2, 3, 5, 0, 2, 3, 5, 0, 3, 3, 3, 0, 0, 1, 3, 0, 2, 5, 5, 0, 1, 5, 6, 0, 2, 5,
                5, 0, 2, 4, 4, 0, 1, 6, 6, 0, 1, 6, 6, 0, 1, 5, 6, 0, 6, 4, 1, 0, 1, 2, 6, 0, 1, 2, 6, 0, 1, 5, 6, 0, 1,
                5, 6, 0, 0, 5, 8, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2,
                5, 9, -1, -2, 2, 9, 0, -2, 2, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2, 5, 9, 0, -2,
                5, 9, 0, -2, 5, 9, 0, -2, 5, 9, -1, 1, 6, 6, 0, -2, 4, 9, 0, -2, 5, 9, 0, 0, 7, 7, 0, -1, 6, 8, 0, 1, 5,
                8, 0, -3, 5, 10, 0, -4, 5, 11, 0, -4, 5, 11, 0, -5, 6, 12, 0, -5, 5, 12, 0, -2, 5, 11, 0, -5, 5, 12, 0,
                -5, 5, 12, 0, -6, 5, 13, 0, -5, 5, 12, 0, -2, 5, 11, 0, 1, 5, 8, 0, -3, 5, 10, 0, -2, 5, 9, 0, -4, 5,
                11, 0, -4, 5, 11, 0, -5, 5, 12, 0, -5, 5, 12, 0, -2, 5, 11, 0, -3, 2, 10, 0, 1, 1, 8, 0, 1, 5, 8, 0, -3,
                5, 10, 0, -4, 5, 11, 0, -4, 5, 11, 0, -5, 5, 12, 0, -5, 5, 12, 0, -2, 5, 11, 0, -3, 7, 10, 0, -3, 7, 10,
                0, -4, 7, 11, 0, -3, 7, 10, 0, 0, 7, 9, 0, 1, 5, 8, 0, -3, 5, 10, 0, -3, 6, 10, 0, -3, 6, 10, 0, -4, 6,
                11, 0, -3, 6, 10, 0, -1, 6, 10, 0, -2, 5, 9, 0, 1, 5, 8, 0, -3, 5, 10, 0, -2, 5, 9};
        glyphBoxesExtra = new byte[]{0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0,
                -1, 7, 8, 0, -1, 2, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 6, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0,
                -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0,
                -1, 7, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 4, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0,
                -1, 8, 8, 0, -1, 8, 8, 0, -1, 7, 8, 0, -1, 8, 8, 0, -1, 8, 8, 1, 6, 2, 3, 0, 5, 2, 2, 2, 5, 2, 5, 1, 1,
                4, 6, 1, -1, 2, 8, 0, -3, 7, 10, 0, 0, 6, 6, 0, 2, 6, 2, 1, 1, 7, 6, 0, 0, 2, 7, 1, 0, 2, 7, 1, -2, 5,
                6, 0, -1, 2, 6, 0, -1, 7, 8, 0, -1, 10, 8, 0, 0, 7, 7, 0, 0, 6, 6, 0, -4, 7, 11, 0, -4, 8, 11, 0, -4, 7,
                11, 0, -3, 7, 10, 0, -3, 2, 10, 0, -3, 7, 10, 0, -5, 7, 12, 0, -5, 7, 12, 0, -6, 7, 13, 0, -5, 7, 12, 0,
                -5, 7, 12, 0, -5, 7, 12, 1, -6, 5, 13, 0, -4, 6, 11, 0, -6, 2, 13, 0, -5, 8, 12, 0, -5, 8, 12, 0, -6, 8,
                13, 0, -5, 7, 12, 0, -6, 7, 13, 0, -6, 8, 13, 0, -1, 7, 11, 0, -5, 8, 12, 0, -1, 10, 9, 0, -1, 10, 9, 0,
                -1, 8, 9, 0, -6, 7, 13, 0, 3, 7, 2, 0, 0, 2, 6, 1, 0, 2, 6, 0, -1, 7, 8, 0, -1, 8, 8, 0, -2, 7, 11, 0,
                1, 5, 5, 2, -3, 2, 10, 0, -2, 2, 9, 0, 0, 8, 7};
        flashing = false;
        textCursor = 0;
        // Starts empty, with length 0.
        textBuffer = new StringBuffer("");
        textWidth = 0;
        lastTime = 0;
        lastKey = 0;
        visibleLines = 5;
        scrollOffset = 0;
        int[] priceSteps = {5, 12, 100, 120, 1000, 1200};
        baseBudget = 150000;
        timerCounts = new int[6];
        timerStamps = new long[6];
        timersRunning = false;
        waiting = false;
        lastLevelOnList = -1;
        columnA = 0;
        marginLeft = 10;
        marginTop = 10;
        lineHeight = 15;
        videoPending = false;
        menuRows = 5;
        backPressed = false;
        difficulty = 0;
        optsel = -1;
        int[] menuOffsets = {0, 310, 0, 310, 0, 307, 0, 306, 0, 305, 0, 305, 0, 306, 0, 309};
        int[] tabTextIds = {607, 608, 609};
        // Java bytes are signed, so entries from -128 to -1 read as 128 to 255 only after masking
        // with 0xFF.
        keyCharMap = new byte[]{0, 0, 0, 0, 0, -128, 0, -127, 0, -126, 0, 1, 0, 64, 2, 3, 0, 65, -64, 66, 0, 67, -63, 68, 4,
                69, 5, 70, -62, 71, -61, 72, -125, 73, 0, 74, -60, 75, -124, 76, -59, 77, 6, 78, 7, 79, 0, 0, -123, 80,
                -122, 81, -121, 82, -120, 83, 8, 84, 9, 85, -58, 86, 0, 87, -57, 88, 0, 89, -56, 90, 0, 91, -55, 92, 93,
                94, -54, 95, -119, 96, -53, -118, 97, 98, 99, 100, -52, 101, 0, 0, 0, 0, 0, 0, 0, 0};
        // Eight entries that never decrease.
        roundMarkers = new byte[]{1, 2, 7, 9, 18, 20, 26, 28};
        // Index i maps to i rounded down to an even number, capped at 8. For example, 5 gives 4,
        // and 9 through 11 give 8.
        pairedIndex = new byte[]{0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 8, 8};
        fieldSizes = new byte[]{8, 7, 7, 2, 4, 16, 16, 16};
        layoutCodes = new byte[]{20, 8, 8, 16, 0, 0, 20, 8, 8, 18, 0, 0, 20, 8, 8, 18, 0, 0, 20, 2, 20, 0, 0, 20, 18, 4, 18, 2,
                0, 18, 16, 16, 16, 16, 16, 16, 16, 16, 16};
        // Sixteen entries that never decrease, from 0 up to 241.
        sectionStarts = new short[]{0, 7, 44, 45, 86, 95, 128, 129, 168, 169, 204, 205, 220, 221, 240, 241};
        // The six counts add up to 32, the same as the length of squadIds.
        rowCounts = new byte[]{6, 5, 6, 5, 5, 5};
        selectedItem = -1;
        listItems = new short[20];
        squadIds = new short[32];
        lineupIds = new short[14];
        // A permutation of the eight even numbers 0 to 14, each appearing once.
        directionOrder = new byte[]{0, 8, 12, 4, 14, 6, 2, 10};
        selectedTeam = -1;
        selectedLeague = -1;
        selectedCountry = -1;
        storeCm = "cm";
        storeTd = "td";
        storeTdata = "tdata";
        // Holds 260 ids, while playerValues and playerWages hold 160 entries each.
        playerIds = new short[260];
        playerValues = new short[160];
        playerWages = new short[160];
        staffIds = new short[9];
        settings = new byte[8];
        teamFlags = new byte[48];
        focusedPlayer = -1;
        menuTextIds = new int[]{157, 158, 159, 160, 161, 300, 304, 303};
        storeGameSetup = "gameSetup";
        pendingAction = -1;
        options = new byte[16];
        soundEnabled = true;
        vibrationEnabled = true;
        languageId = -1;
        // Twelve consecutive text ids, 614 through 625, one per month.
        monthNameIds = new short[]{614, 615, 616, 617, 618, 619, 620, 621, 622, 623, 624, 625};
        fixtureIds = new short[96];
        int[] palette = {16777215, 65280, 255, 16776960, 16724855, 1114163, 13073};
        newsTextIds = new short[]{626, 627, 217, 254, 220, 628};
        scrollX = 0;
        scrollY = 0;
        dragStartX = -1;
        dragStartY = -1;
        trophyFlags = new byte[3];
        String[] soundNames = {"TITLE", "MAP", "NEWS", "CLUB", "COMPETITION", "IAP", "LOSE_MATCH", "WIN_MATCH", "CONFIRM",
                "BACK", "GOAL", "CLICK", "WHISTLE_LONG", "WHISTLE_MEDIUM"};
        soundLoaded = false;
        currentSound = -1;
        musicPlaying = false;
        int[] soundDurations = {30000, 11000, 5000, 11000, 10000, 13000, 6000, 9000, 11000, 1000, 1000};
        // Starts at -1L, a value that System.currentTimeMillis() does not return for current
        // times.
        soundStartTime = -1L;
        soundVolume = 0;
        soundOn = true;
        matchStats = new short[6];
        matchScore = new short[2];
        tacticSettings = new byte[4];
        tacticIndex = 0;
        tacticModifiers = new byte[]{2, 3, 2, 4, 2, 0, 1, 1, 2, 1, -2, -1, 0, 0, 0};
        moraleDeltas = new short[]{50, 100, 50, 150, -50, -100, -50, -150, 50, 200, 100, 300, 50};
        // Thresholds rise strictly from 0 to 2000.
        fanThresholds = new short[]{0, 250, 600, 1000, 2000};
        panelColumns = 7;
        panelX = 121;
        panelCellHeight = 16;
        panelY = 358;
        panelRowHeight = 23;
        trainingTextIds = new int[]{273, 634, 635, 573, 636, 637, 638};
        trainingIndex = 0;
        trainingLevels = new short[16];
        storeCa = "ca";
        // These fixed buffer sizes define how many bytes of league, player and header data can be
        // held: 1077, 6132 and 21.
        leagueData = new byte[1077];
        playerData = new byte[6132];
        headerData = new byte[21];
        lastSaveTime = 0L;
        saveStep = 0;
        // The record arrays here and on the following lines are parallel, with six entries each,
        // so index k describes the same record kind in every one of them.
        recordFieldBits = new int[]{32, 8, 8, 8, 8, 8};
        recordFieldCounts = new int[]{8, 8, 8, 8, 8, 32};
        recordWidths = new int[]{8, 8, 8, 8, 8, 8};
        recordLimits = new int[]{8, 128, 128, 128, 128, 128};
        recordSteps = new int[]{8, 8, 8, 8, 8, 2};
        recordMinimums = new int[]{2, 2, 2, 2, 2, 2};
        recordSizes = new int[]{8, 8, 8, 8, 8, 2};
        recordCaps = new int[]{128, 128, 128, 128, 128, 128};
        // Every offset starts at -1, which no array index can equal. recordsLoaded starts false.
        recordOffsets = new int[]{-1, -1, -1, -1, -1, -1};
        recordsLoaded = false;
        byte[][] eventOdds = {{0, 50, 100, 3, 5}, {0, 75, 100, 3, 7}, {75, 100, 0, -7, -3}, {50, 100, 0, -5, -3},
                {25, 75, 100, -7, 7}, {0, 50, 100, 3, 7}, {50, 75, 100, -7, 15}, {25, 75, 100, -7, 10},
                {50, 100, 0, -7, 0}, {0, 50, 100, 3, 1}, {25, 75, 100, -5, 10}, {50, 75, 100, -10, 5}};
        matchRecord = new byte[61];
        historyCount = 0;
        // Each slot is 61 bytes, the same length as matchRecord, so a whole record fits one row.
        // If matchRecord changes size, this row length, the one at 415 and the derived stride at
        // 416 must change with it.
        recentMatches = new byte[7][61];
        archiveCount = 0;
        archivedMatches = new byte[10][61];
        // Must stay after matchRecord is created at 411: both values are derived from its length,
        // so with 61 bytes recordLength is 61 and recordStride is 64. A serialized entry takes 3
        // more bytes than the raw record.
        recordStride = matchRecord.length + 3;
        recordLength = matchRecord.length;
        matchCursor = 0;
        kitTextIds = new short[]{713, 715, 714};
        kitPositions = new short[]{108, 100, 140};
        selectedKit = -1;
        achievementFlags = new byte[29];
        int[] hudTextIds = {806, 339, 809, 807, 338, 645, 811, 334, 340, 644, 646, 643};
        int[] helpTextIds = {653, 446, 123, 658, 656, 654, 655, 657};
        byte[][] styleWeights = {{1, 10, 2, 10, 2, 1, 8, 10, 16}, {2, 10, 6, 10, 6, 6, 8, 6, 0}, {5, 5, 8, 8, 6, 8, 8, 6, 0},
                {10, 1, 5, 8, 6, 10, 8, 6, 0}};
        byte[][] styleBonuses = {{1, 1, 0, 0, 0, 1, 0, 5, 1, 1}, {2, 2, 2, 1, 0, 5, 3, 0, 1, 1}, {5, 3, 5, 5, 2, 2, 5, 0, 1, 1},
                {3, 5, 3, 5, 5, 1, 2, 0, 1, 1}};
        // Runs from -50 to 50 in steps of 10. The middle entry, index 5, is 0.
        byte[] moodOffsets = {-50, -40, -30, -20, -10, 0, 10, 20, 30, 40, 50};
        // Row i lists the positions of the set bits of i, counted from 1, and row 0 holds {0}. For
        // example, 3 (binary 011) gives {1, 2} and 5 (binary 101) gives {1, 3}.
        byte[][] lineCombos = {{0}, {1}, {2}, {1, 2}, {3}, {1, 3}, {2, 3}, {1, 2, 3}};
        // The largest entry is 16320, below 16384 (2^14), so every pattern fits in 14 bits. Each
        // value is a distinct bit mask.
        flagPatterns = new int[]{1, 14, 6, 2, 6204, 7936, 194, 5760, 12288, 15360, 10, 2324, 3968, 8192, 8064, 13312, 2076, 4138,
                7296, 1216, 198, 6912, 10240, 14336, 384, 1664, 9218, 202, 704, 2068, 78, 960, 1152, 1920, 15616, 192,
                5096, 12, 7424, 4140, 16128, 9408, 4648, 74, 3456, 204, 16256, 128, 9216, 4736, 9280, 5824, 4992, 15104,
                4202, 452, 7040, 4780, 4640, 11776, 4652, 4136, 5032, 712, 9344, 3328, 7680, 200, 4, 2436, 256, 4142,
                4608, 10496, 7872, 2334, 2070, 66, 1728, 2332, 13952, 2448, 2304, 520, 648, 5632, 4334, 14848, 5248,
                2518, 6144, 4840, 7808, 1984, 896, 640, 3840, 6972, 1536, 8, 6656, 13824, 1024, 11520, 7552, 4650,
                12800, 64, 2432, 972, 12330, 206, 5312, 14592, 9984, 138, 4288, 134, 5152, 7976, 16320, 7568, 3332,
                6920, 448, 8128, 2452, 4776, 6192, 1412, 6206, 15872, 7940, 3072, 5856, 10112, 1408, 4328, 2320, 4800,
                3200, 7168, 2326, 15488, 4844, 4712, 4654, 3520, 3348, 6460, 16000, 6016, 1218, 2078, 6712, 1472, 2132,
                2134, 3028, 4832, 11264, 320, 4096, 768, 262, 4644, 258, 512, 5672, 10624, 1280, 4618, 2496, 2516, 7092,
                4864, 1224, 8194, 2512, 70, 6400, 6932, 578, 4842, 2388, 5888, 9856, 13440, 4330, 5800, 6716, 6384,
                1792, 7956, 6960, 2048, 5120, 450, 7108, 1410, 7360, 4200, 4204, 2498, 12840, 2196, 3344, 5696, 2260,
                11648, 14888, 11392, 706, 5352, 15232, 6196, 12846, 7856, 1856, 2262, 6524, 2322, 5768, 1090, 514, 8384,
                1478, 962, 14398, 14462, 4616, 780, 6272, 11012, 5928, 76, 14944, 4392, 6152, 322, 5128, 4904, 13568,
                2952, 4968, 6544, 5288, 3476, 3536, 10178, 13992, 10512, 12844, 1736, 454, 196};
        countryCodes = new String[]{"AL", "DZ", "AO", "AR", "AU", "AT", "BE", "BA", "BR", "BG", "CM", "CN", "CO", "CG", "CR",
                "CD", "HR", "CZ", "DE", "PO", "UK", "SE", "RS", "NL", "PT", "IT", "FR", "CH", "ES", "UA", "DK", "GR",
                "IE", "RO", "TR", "IL", "RU", "FI", "SC", "NO", "HU", "SK", "LV", "NI", "IR", "JP", "KR", "SA", "UZ",
                "IQ", "EC", "PY", "MX", "US", "UY", "PE", "CI", "GH", "TG", "TU", "ZA", "NG", "MA", "EG", "GA", "GD",
                "GE", "GN", "HN", "IS", "JM", "ML", "PL", "SI", "SN", "TT", "BB", "CA", "EE", "FO", "NZ", "TN", "CL",
                "LI", "LT", "ME", "MK", "AD", "KE", "SL", "BF", "BN", "HT", "PF", "ZW", "GW", "BY", "IC", "VE", "BO",
                "MO", "LB", "NA", "MW", "ZM", "CV", "PA", "WA", "AM", "YU", "PR", "SM", "BJ", "NE", "GM", "GT", "SV",
                "CU", "KP", "PR", "IN", "MZ", "QA"};
        countryOrder = new byte[]{7, 22, 17, 16, 20, 13, 19, 24, 21, 18, 23, 11, 15, 12, 10, 8, 9, 14, 25, 6, 3, 5};
    }
}

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so all instances of this canvas share one game state, and a second
 * instance would read and overwrite the same values. Because the class implements Runnable, it
 * must provide run().
 */
public class GameCanvas extends Canvas implements Runnable, LayoutTables {
    /**
     * This is true when the class loads. Because it is static, any change to it lasts for the life
     * of the class rather than for one canvas instance.
     */
    private static boolean       loopRunning = true;
    public static long frameCount = 0;
    static long                  lastFrameTime;
    public static int            mode = 1;
    public static int            modeFrames = 0;
    static Graphics graphics = null;
    private static boolean inPaint = false;
    public static boolean        paused = false;
    public static boolean forcedScoreOn = false;
    public static int forcedScorePick = 3;
    private static int[] forcedGoals = { 0, 1, 3 };
    private static int          forcedHomeGoals;
    private static int           forcedAwayGoals;
    private static int           cursorY;
    private static long          lastPaintTime;
    private static boolean       syntheticRelease = false;
    private static StringBuffer textBuffer = new StringBuffer();
    /**
     * No record store is open when the class loads, so code that reaches for it before one is
     * opened will see null.
     */
    static RecordStore recordStore = null;
    private static int markedPlayerId;
    static int clubCount = 0;
    private static int playerCount = 0;
    static int playerTotal;
    static String[] divisionNames = new String[13];
    static int[]                 divisionStart = new int[13];
    static int[] divisionSize = new int[13];
    protected static String[] extraLabels = new String[4];
    public static int            formationCount = 0;
    public static byte[]         formationData;
    static byte[]                clubData;
    static byte[] playerRecords;
    private static byte[]        attributeBits;
    private static byte[] nameData;
    private static int[]         ownBudgets;
    static short[][] clubSquads = null;
    static short[] squadStatus = null;
    static int[] squadWages = null;
    static short[]               shortlistIds = new short[10];
    static int                   shortlistLast = -1;
    static short[]               transferOffers = new short[10];
    private static int           offersLast = -1;
    public static int screenId;
    public static final int[] slotDays;
    private static int          bytesRead;
    private static String       currentResource;
    private static InputStream   resourceStream;
    private static int          streamPos;
    private static short packEntryCount = 0;
    private static int[]        offsets;
    private static short        blockCount;
    private static short[] blockStarts = null;
    private static int currentBlock = 0;
    protected static boolean finished;
    protected static boolean     soundSupported;
    protected static boolean     vibraSupported;
    public static boolean        packKeptOpen;
    private static boolean       firstLoad;
    private static boolean       bgRedrawPending;
    public static boolean progressBarShown = false;
    private static int[][]      imagePalettes;
    private static int          stringCount;
    private static byte[]       stringBytes;
    private static short[]      stringOffsets;
    private static boolean      playClickNext;
    public  static int          comboCount;
    public static int animTick;
    public static PageCursor    pageCursor;
    public static Sprite[]       sprites;
    public static Image         backgroundImage;
    protected static int         uiFrameCount, dropStage;
    protected static int screenCursor;
    protected static int viewRight;
    public static int seasonMonth;
    protected static int scrollSpeed;
    protected static boolean needsRedraw;
    protected static boolean needsLayout;
    static int reloadTimer;
    public static int comboCount2 = 0;
    protected static int moveCount;
    protected static int selectedRow;
    protected static int money;
    protected static int pitchNumber;
    protected static int decoDrawn;
    protected static int pitchKind;
    public static boolean matchPaused = false;
    public static int currentYear;
    public static boolean redrawRequested = false;
    public static int seasonYear;
    public static int playerY;
    public static int playerSpeedX;
    public static int playerSpeedY;
    private static int[] tickerX;
    private static int[] tickerWidths;
    private static int[][] radarX;
    private static int[][] radarY;
    private static int           radarDiagScale;
    private static int           radarAxisScale;
    protected static byte[][] tableStats = null;
    protected static byte[] bracketSlots = null;
    protected static byte[] bracketRoundStart;
    private static short[]      bracketLayout;
    protected static short[]     teamList;
    protected static short[] teamListBackup;
    public static int playerTimer;
    public static short[] scratchTeams;
    protected static int roundNumber;
    public static byte[] getStartTurn;
    public static byte[]        tieRounds;
    protected static int         userTeamIndex;
    protected static int state;
    protected static byte[] roundFixtures = null;
    protected static byte[] fixturesBackup;
    protected static short[]    calendarResults;
    protected static int fixtureCount;
    private static int           userFixture;
    protected static byte userResult;
    protected static int teamCount;
    protected static boolean secondLeg = false;
    public static int scoreA;
    public static int scoreB;
    protected static Random     random;
    static int scrollArrows;
    static String charsetThai;
    static String charsetVietnamese;
    static String charsetLatin;
    static String               alphabet;
    static int digitBase;
    static int indexA;
    private static String cachedText;
    private static int           cachedLineCount;
    static int glyphShift;
    private static int highlightOn;
    static final byte[] fontSpacing;
    static byte[] lineHeights = null;
    static byte[]                lineLeading;
    private static byte[] glyphBoxesThai;
    private static byte[] glyphBoxesVietnamese;
    private static byte[] glyphBoxesFrench;
    private static String appVersion = null;
    private static String lastText;
    public static int dialogPage;
    public static boolean isLoaded = false;
    private static boolean clipping;
    private static int textWindowTop;
    private static boolean      stopped;
    private static int frameCounter;
    private static int dragOriginX;
    private static int dragOriginY;
    private static String cachedWrappedText;
    static StringBuffer logBuffer;
    public static int            keysHeld;
    private static int           keysPressed;
    protected static int         keysReleased;
    private static int           cameraX;
    private static int holdFrames = 0;
    private static int           longPressDelay;
    static int touchedArrow;
    static int baseBudget;
    private static int           pressFrames;
    private static int           firstPress;
    private static int           doublePress;
    private static int[]         replayKeys;
    private static long[] replayTimes;
    private static byte replayIndex;
    public static boolean backKeyUsed = false;
    public static boolean confirmKeyUsed = false;
    private static boolean       keySoundPlayed;
    public static boolean musicEnabled;
    static boolean isPointerPressed;
    static int lastLevelOnList;
    static boolean               tapCompleted;
    static boolean               touchStarted;
    private static boolean inQuote;
    static int                   pointerX;
    static int pointerY;
    private static int releaseX = 0;
    private static int releaseY;
    static int                   selectedOption;
    private static int clipLeft;
    private static int clipMax;
    private static int           framesSinceTouch;
    private static int lastEvent;
    private static int           clipWidth;
    private static int           clipHeight;
    static boolean longPressByTouch;
    private static int           dragTicks;
    private static boolean touchActive = false;
    static int                   pendingTaps;
    private static int optsel;
    public static byte[] fixtureTable;
    private static byte          leagueClubCount;
    public static byte roundsPerHalf = 0;
    private static byte[] calendarTemplate;
    private static byte[] extraMatchdays;
    private static byte[] extrasBeforeMonth;
    static final byte[] fieldSizes;
    static final byte[] cupEntryRanks;
    public static short[] superCupClubs;
    private static byte[] groupSizes;
    public static int selectedIndex;
    public static short userClub = 0;
    public static short[] firstQualWinners;
    public static short[] secondQualWinners;
    public static short[] thirdQualWinners;
    public static short[] nodeCosts;
    public static short[] openList;
    public static short[] closedList;
    private static byte[] pairOrder;
    static boolean isDemo;
    protected static int userLeague = 0;
    protected static int shownTableLeague;
    protected static int selectedCountry;
    public static String         progressStoreName;
    public static String gridStoreName;
    public static String statsStoreName;
    public static byte useSavedLeague;
    public static short[] leagueClubIds;
    public static short[] cupDraws;
    public static short[] enemyDelay;
    public static int scoreTotal;
    public static int maxEffects;
    public static short[] sparkTable;
    public static byte[] bitBuffer;
    public static byte flagByte;
    public static short bonusValue = 0;
    public static int boardObjective = 0;
    public static int bonusB;
    public static int bonusC;
    public static int incomeTotal = 0;
    public static int expenseTotal = 0;
    public static int wageBudgetBonus = 0;
    public static int wageBill = 0;
    public static int cashBase;
    protected static int textPage;
    protected static int textPageCount;
    private static int quoteCount;
    private static int cachedSpinFrame;
    public static int lineHeight;
    public static int fontHeight;
    private static byte          bgIndex;
    public static byte[] leagueRankByDay;
    public static boolean flagAc;
    public static int dayCompetition;
    public static short cellState;
    public static final int[] menuTextIds;
    private static String settingsStoreName;
    public static byte[] fixtureArchive;
    public static int            dayRound;
    public static int playedCompetition;
    public static int playedRound;
    public static int pageFlipTick = 0;
    public static int powerLevel;
    private static int prevCompetition;
    public static byte[] candidateBuffer;
    public static byte[] positionBonus;
    private static byte keyMapIndex;
    public static boolean firstQualBye;
    public static boolean secondQualBye;
    public static boolean thirdQualBye;
    public static boolean inEuroCup;
    public static boolean inNationalCup;
    public static boolean inSuperCup;
    public static boolean highScoresOpen;
    public static byte gameMode;
    public static final short[] monthNameIds;
    static int daySlot;
    private static int bombTimer;
    public static short[] friendlyClubs;
    public static short[] competitionTextIds;
    private static short         friendlyOpponent;
    public static boolean clubMayPlay;
    public static boolean arrangingFriendly;
    public static short shownClubA;
    private static short shownClubB;
    public static boolean searchLocked;
    public static int calendarFirstSlot;
    public static int calendarMonth;
    static int slotsToNextMatch;
    static int nextOpponentClub;
    public static boolean tutorialOn;
    public static boolean tutorialDone;
    public static byte[] nextTieDrawn;
    static int tutorialStep;
    private static boolean bypassSoundCache;
    static int playingSound;
    static boolean               soundOn;
    public static Player music = null;
    private static byte[] sound;
    private static byte[][] sounds;
    private static long soundStartTime;
    private static boolean userFixtureSkipped;
    public static int tieOutcome;
    public static boolean groupSidesSwapped;
    public static boolean groupsRanked;
    public static boolean        userListedFirst;
    public static short[] euroTies;
    public static short[] cupTie;
    public static byte[] cupStageReached;
    public static int opponentIndex;
    public static int            matchOpponent;
    public static int rotationOffset;
    public static int doorState;
    public static byte[] tacticModifiers;
    public static short[] moraleDeltas;
    public static short[] fanThresholds;
    private static int tableRuleCount;
    private static int tableRuleTop;
    private static int tableRuleStep;
    private static int tableRuleWidth;
    private static int tableRuleLeft;
    private static int[] tableHeaderIds;
    public static String tableCaption;
    public static int pageIndex;
    public static short[] playerGrid;
    public static int savedScore;
    protected static byte[] recordBuffer;
    public static boolean leagueSlotSaved;
    public static boolean euroSlotSaved;
    public static boolean cupSlotSaved;
    public static boolean ownTableShown;
    public static String tablesStoreName;
    public static byte[] competitionSlots;
    public static byte[] otherTables;
    public static byte[] otherTableKept;
    public static boolean cheatMode;
    private static long lastKeyTime;
    private static int sequenceLength = 0;
    private static int[] cheatOnCode;
    private static int[] cheatOffCode;
    public static final int[] recordWidths;
    public static final int[] recordLimits;
    public static final int[] recordSteps;
    private static int[] cashCheatCode;
    private static int[] creditsCheatCode;
    private static int[] forceScoreCode;
    private static int[] keySequence;
    private static boolean canvasHidden = false;
    protected static boolean recordsLoaded;
    protected static boolean fastForward = false;
    private static byte[] newsFlags = null;
    private static int flagStackDepth = 0;
    private static byte[][] flagStack = null;
    private static int patternCount = 0;
    private static byte[][] newsPatterns = null;
    private static byte[] newsTemplates = null;
    private static int newsRowSize = 0;
    private static int patternLength = 0;
    public static int currencyIndex = 0;
    public static short[] currencyTextIds;
    public static short[] currencyRates;
    private static int bossTimerMax;
    public static byte[]         rmRecord;
    public static final int[] classTable;
    private static String[] countryCodes;
    private static byte[] digitRatings;
    // x offset of the tab bar for 1 to 4 tabs, indexed by the tab count minus 1 (hitTestTab).
    // No visible code sets the offsets, so they stay 0.
    static int[] tabOffsets = new int[4];


    static {
        // Locals such as this one exist only while the initializer runs and cannot be reached from
        // outside this block.
        int[] introTextIds = {594, 354, 351, 595, 596};
        // -1 lies below every array index, so it cannot be mistaken for a real entry. The same
        // starting value is used for userClub, userLeague, shownTableLeague, selectedCountry,
        // cellState, bossTimerMax, prevCompetition, playingSound, lastLevelOnList, optsel,
        // reloadTimer, slotsToNextMatch, nextOpponentClub and gameMode.
        screenId = -1;
        slotDays = new int[]{2, 6, 9, 12, 16, 20, 23, 28};
        byte[] monthToCode = {0, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2};
        bytesRead = 0;
        finished = false;
        firstLoad = true;
        bgRedrawPending = false;
        progressBarShown = false;
        int[] footerTypeTable = {109, 142, 114, 132, 113, 133, 116, 134};
        int[] footerY1 = {125, 168, 124, 155, 129, 151, 128, 161};
        playClickNext = false;
        comboCount = 101;
        sprites = new Sprite[22];
        reloadTimer = -1;
        moveCount = 0;
        selectedRow = 0;
        money = 0;
        pitchNumber = 0;
        decoDrawn = 0;
        pitchKind = 0;
        int[] headerTextIds = {597, 294, 2, 293, 598};
        matchPaused = false;
        currentYear = 0;
        redrawRequested = false;
        seasonYear = 2012;
        tickerX = new int[14];
        tickerWidths = new int[14];
        radarX = new int[3][8];
        radarY = new int[3][8];
        radarDiagScale = 151;
        radarAxisScale = 250;
        tableStats = new byte[32][8];
        // bracketSlots, teamList, teamListBackup and scratchTeams each hold 32 entries, matching
        // the first dimension of tableStats. Resize them together if they are indexed
        // together.
        bracketSlots = new byte[32];
        teamList = new short[32];
        teamListBackup = new short[32];
        playerTimer = 0;
        scratchTeams = new short[32];
        roundNumber = 0;
        // getStartTurn, tieRounds, fontSpacing, lineHeights, lineLeading and nextTieDrawn each hold
        // three entries.
        getStartTurn = new byte[3];
        tieRounds = new byte[3];
        userTeamIndex = 0;
        state = 0;
        roundFixtures = new byte[64];
        fixturesBackup = new byte[64];
        // 384 entries is six times the 64 cells of roundFixtures and fixturesBackup.
        calendarResults = new short[384];
        fixtureCount = 0;
        userFixture = 0;
        userResult = 0;
        teamCount = 0;
        // Without an explicit seed, java.util.Random picks a seed that differs between runs, so
        // random sequences are not reproducible.
        random = new Random();
        scrollArrows = 1;
        charsetThai = "!\"#!!$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\\u1e4d\u00a9\u0948\u0949\u094a\u094b\u094c\u0e01\u0e02\u0e03\u0e04\u0e05\u0e06\u0e07\u0e08\u0e09\u0e0a\u0e0b\u0e0c\u0e0d\u0e0e\u0e0f\u0e10\u0e11\u0e12\u0e13\u0e14\u0e15\u0e16\u0e17\u0e18\u0e19\u0e1a\u0e1b\u0e1c\u0e1d\u0e1e\u0e1f\u0e20\u0e21\u0e22\u0e23\u0e24\u0e25\u0e26\u0e27\u0e28\u0e29\u0e2a\u0e2b\u0e2c\u0e2d\u0e2e\u0e2f\u0e30\u0e31\u0e32\u0e33\u0e34\u0e35\u0e36\u0e37\u0e38\u0e39\u0e3a\u0e40\u0e41\u0e42\u0e43\u0e44\u0e45\u0e46\u0e47\u0e48\u0e49\u0e4a\u0e4b\u0e4c\u0e4d\u0e4e\u1e34\u1e35\u1e47\u1e48\u1e4c";
        charsetVietnamese = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00a9@&_()\u20ac\u00a3$\u00c0\u00c1\u00c2\u00c3\u00c8\u00c9\u00ca\u00cc\u00cd\u00d2\u00d3\u00d4\u1ed0\u00d9\u00da\u00dd\u0102\u0110\u0128\u0168\u01a0\u01af\u1ea0\u1ea2\u1ea4\u1ea6\u1ea8\u1eaa\u1eac\u1eae\u1eb0\u1eb2\u1eb4\u1eb6\u1eb8\u1eba\u1ebc\u1ebe\u1ec0\u1ec2\u1ec4\u1ec6\u1ec8\u1eca\u1ecc\u1ece\u1ed0\u1ed2\u1ed4\u1ed6\u1ed8\u1eda\u1edc\u1ede\u1ee0\u1ee2\u1ee4\u1ee6\u1ee8\u1eea\u1eec\u1eee\u1ef0\u1ef2\u1ef4\u1ef6\u1ef8";
        charsetLatin = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa";
        // Holds the same characters as charsetLatin, in the same order.
        GameCanvas.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa";
        // The literal here repeats alphabet character for character. The two must stay
        // identical, or this index stops pointing into the charset in use. '0' (char 48) follows
        // the 26 capital letters, so the result is 26.
        digitBase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*=\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa"
                .indexOf(48);
        // 'A' (char 65) is the first character of alphabet, so this yields 0.
        indexA = GameCanvas.alphabet.indexOf(65);
        String currentCharset = GameCanvas.alphabet;
        cachedLineCount = 0;
        fontSpacing = new byte[]{0, -1, -1};
        lineHeights = new byte[3];
        lineLeading = new byte[3];
        glyphBoxesThai = new byte[]{0, -1, 4, 8, 0, -1, 5, 3, 0, -1, 10, 8, 0, -1, 8, 8, 0, -1, 8, 8, 0, -2, 7, 11, -1, -1, 10, 8,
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
        glyphBoxesVietnamese = new byte[]{0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6, 0, 1, 5, 6,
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
        glyphBoxesFrench = new byte[]{0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0, -1, 7, 8, 0,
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
        clipping = false;
        textWindowTop = 0;
        // Starts empty, with length 0.
        logBuffer = new StringBuffer("");
        keysHeld = 0;
        keysPressed = 0;
        keysReleased = 0;
        cameraX = 5;
        touchedArrow = 0;
        int[] priceSteps = {5, 12, 100, 120, 1000, 1200};
        baseBudget = 150000;
        replayKeys = new int[6];
        replayTimes = new long[6];
        keySoundPlayed = false;
        isPointerPressed = false;
        lastLevelOnList = -1;
        releaseX = 0;
        releaseY = 10;
        framesSinceTouch = 10;
        lastEvent = 15;
        longPressByTouch = false;
        dragTicks = 5;
        touchActive = false;
        pendingTaps = 0;
        optsel = -1;
        int[] menuOffsets = {0, 310, 0, 310, 0, 307, 0, 306, 0, 305, 0, 305, 0, 306, 0, 309};
        int[] tabTextIds = {607, 608, 609};
        // Java bytes are signed, so entries from -128 to -1 read as 128 to 255 only after masking
        // with 0xFF.
        calendarTemplate = new byte[]{0, 0, 0, 0, 0, -128, 0, -127, 0, -126, 0, 1, 0, 64, 2, 3, 0, 65, -64, 66, 0, 67, -63, 68, 4,
                69, 5, 70, -62, 71, -61, 72, -125, 73, 0, 74, -60, 75, -124, 76, -59, 77, 6, 78, 7, 79, 0, 0, -123, 80,
                -122, 81, -121, 82, -120, 83, 8, 84, 9, 85, -58, 86, 0, 87, -57, 88, 0, 89, -56, 90, 0, 91, -55, 92, 93,
                94, -54, 95, -119, 96, -53, -118, 97, 98, 99, 100, -52, 101, 0, 0, 0, 0, 0, 0, 0, 0};
        // Eight entries that never decrease.
        extraMatchdays = new byte[]{1, 2, 7, 9, 18, 20, 26, 28};
        // Index i maps to i rounded down to an even number, capped at 8. For example, 5 gives 4,
        // and 9 through 11 give 8.
        extrasBeforeMonth = new byte[]{0, 0, 2, 2, 4, 4, 6, 6, 8, 8, 8, 8};
        fieldSizes = new byte[]{8, 7, 7, 2, 4, 16, 16, 16};
        cupEntryRanks = new byte[]{20, 8, 8, 16, 0, 0, 20, 8, 8, 18, 0, 0, 20, 8, 8, 18, 0, 0, 20, 2, 20, 0, 0, 20, 18, 4, 18, 2,
                0, 18, 16, 16, 16, 16, 16, 16, 16, 16, 16};
        // Sixteen entries that never decrease, from 0 up to 241.
        superCupClubs = new short[]{0, 7, 44, 45, 86, 95, 128, 129, 168, 169, 204, 205, 220, 221, 240, 241};
        // The six counts add up to 32, the same as the length of secondQualWinners.
        groupSizes = new byte[]{6, 5, 6, 5, 5, 5};
        // The attribute bonus of each squad position of the user's club, read at [position + 1].
        positionBonus = new byte[29];
        userClub = -1;
        firstQualWinners = new short[20];
        secondQualWinners = new short[32];
        thirdQualWinners = new short[14];
        // A permutation of the eight even numbers 0 to 14, each appearing once.
        pairOrder = new byte[]{0, 8, 12, 4, 14, 6, 2, 10};
        userLeague = -1;
        shownTableLeague = -1;
        selectedCountry = -1;
        progressStoreName = "cm";
        gridStoreName = "td";
        statsStoreName = "tdata";
        // Holds 260 ids, while cupDraws and enemyDelay hold 160 entries each.
        leagueClubIds = new short[260];
        cupDraws = new short[160];
        enemyDelay = new short[160];
        sparkTable = new short[9];
        bitBuffer = new byte[8];
        leagueRankByDay = new byte[48];
        cellState = -1;
        menuTextIds = new int[]{157, 158, 159, 160, 161, 300, 304, 303};
        settingsStoreName = "gameSetup";
        prevCompetition = -1;
        candidateBuffer = new byte[16];
        firstQualBye = true;
        secondQualBye = true;
        gameMode = -1;
        // Twelve consecutive text ids, 614 through 625, one per month.
        monthNameIds = new short[]{614, 615, 616, 617, 618, 619, 620, 621, 622, 623, 624, 625};
        friendlyClubs = new short[96];
        int[] palette = {16777215, 65280, 255, 16776960, 16724855, 1114163, 13073};
        competitionTextIds = new short[]{626, 627, 217, 254, 220, 628};
        calendarFirstSlot = 0;
        calendarMonth = 0;
        slotsToNextMatch = -1;
        nextOpponentClub = -1;
        nextTieDrawn = new byte[3];
        String[] soundNames = {"TITLE", "MAP", "NEWS", "CLUB", "COMPETITION", "IAP", "LOSE_MATCH", "WIN_MATCH", "CONFIRM",
                "BACK", "GOAL", "CLICK", "WHISTLE_LONG", "WHISTLE_MEDIUM"};
        bypassSoundCache = false;
        playingSound = -1;
        soundOn = false;
        int[] soundDurations = {30000, 11000, 5000, 11000, 10000, 13000, 6000, 9000, 11000, 1000, 1000};
        // Starts at -1L, a value that System.currentTimeMillis() does not return for current
        // times.
        soundStartTime = -1L;
        tieOutcome = 0;
        groupSidesSwapped = true;
        euroTies = new short[6];
        cupTie = new short[2];
        cupStageReached = new byte[4];
        opponentIndex = 0;
        tacticModifiers = new byte[]{2, 3, 2, 4, 2, 0, 1, 1, 2, 1, -2, -1, 0, 0, 0};
        moraleDeltas = new short[]{50, 100, 50, 150, -50, -100, -50, -150, 50, 200, 100, 300, 50};
        // Thresholds rise strictly from 0 to 2000.
        fanThresholds = new short[]{0, 250, 600, 1000, 2000};
        tableRuleCount = 7;
        tableRuleTop = 121;
        tableRuleStep = 16;
        tableRuleWidth = 358;
        tableRuleLeft = 23;
        tableHeaderIds = new int[]{273, 634, 635, 573, 636, 637, 638};
        pageIndex = 0;
        playerGrid = new short[16];
        tablesStoreName = "ca";
        // These fixed buffer sizes define how many bytes of league, player and header data can be
        // held: 1077, 6132 and 21.
        competitionSlots = new byte[1077];
        otherTables = new byte[6132];
        otherTableKept = new byte[21];
        lastKeyTime = 0L;
        sequenceLength = 0;
        // The record arrays here and on the following lines are parallel, with six entries each,
        // so index k describes the same record kind in every one of them.
        cheatOnCode = new int[]{32, 8, 8, 8, 8, 8};
        cheatOffCode = new int[]{8, 8, 8, 8, 8, 32};
        recordWidths = new int[]{8, 8, 8, 8, 8, 8};
        recordLimits = new int[]{8, 128, 128, 128, 128, 128};
        recordSteps = new int[]{8, 8, 8, 8, 8, 2};
        cashCheatCode = new int[]{2, 2, 2, 2, 2, 2};
        creditsCheatCode = new int[]{8, 8, 8, 8, 8, 2};
        forceScoreCode = new int[]{128, 128, 128, 128, 128, 128};
        // Every offset starts at -1, which no array index can equal. recordsLoaded starts false.
        keySequence = new int[]{-1, -1, -1, -1, -1, -1};
        recordsLoaded = false;
        byte[][] eventOdds = {{0, 50, 100, 3, 5}, {0, 75, 100, 3, 7}, {75, 100, 0, -7, -3}, {50, 100, 0, -5, -3},
                {25, 75, 100, -7, 7}, {0, 50, 100, 3, 7}, {50, 75, 100, -7, 15}, {25, 75, 100, -7, 10},
                {50, 100, 0, -7, 0}, {0, 50, 100, 3, 1}, {25, 75, 100, -5, 10}, {50, 75, 100, -10, 5}};
        newsFlags = new byte[61];
        flagStackDepth = 0;
        // Each slot is 61 bytes, the same length as newsFlags, so a whole record fits one row.
        // If newsFlags changes size, this row length, the one at 415 and the derived stride at
        // 416 must change with it.
        flagStack = new byte[7][61];
        patternCount = 0;
        newsPatterns = new byte[10][61];
        // Must stay after newsFlags is created at 411: both values are derived from its length,
        // so with 61 bytes patternLength is 61 and newsRowSize is 64. A serialized entry takes 3
        // more bytes than the raw record.
        newsRowSize = newsFlags.length + 3;
        patternLength = newsFlags.length;
        currencyIndex = 0;
        currencyTextIds = new short[]{713, 715, 714};
        currencyRates = new short[]{108, 100, 140};
        bossTimerMax = -1;
        rmRecord = new byte[29];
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
        classTable = new int[]{1, 14, 6, 2, 6204, 7936, 194, 5760, 12288, 15360, 10, 2324, 3968, 8192, 8064, 13312, 2076, 4138,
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
        digitRatings = new byte[]{7, 22, 17, 16, 20, 13, 19, 24, 21, 18, 23, 11, 15, 12, 10, 8, 9, 14, 25, 6, 3, 5};
    }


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

        for (int i = 0; i < shortlistIds.length; i++) {
            shortlistIds[i] = -1;
        }

        for (int i = 0; i < transferOffers.length; i++) {
            transferOffers[i] = -1;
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
     * While loopRunning is true, each call produces one frame and queues the next. After shutdown
     * clears it, the next call destroys the midlet instead.
     */
    public void run() {
        lastFrameTime = System.currentTimeMillis();

        // The wait is measured from the start of this call, so each frame takes at least 50 ms
        // plus its paint. The >= test also ends the wait if the clock moves backwards.
        if (loopRunning) {
            boolean hidden = canvasHidden;

            // Busy-wait until 50 ms have passed since the last frame
            while (System.currentTimeMillis() >= lastFrameTime
                   && System.currentTimeMillis() < lastFrameTime + 50L) {
                ;
            }

            lastFrameTime = System.currentTimeMillis();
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
        loopRunning = false;
    }

    //==========================================================================
    // GAME STATE MANAGEMENT
    //==========================================================================

    public static void changeScreen(int screen) {
        progressBarShown = false;
        Sprite.requestFullRedraw();
        int prevMode = mode;

        // onScreenChange is called before mode is assigned, so it still sees the previous mode.
        GameState.onScreenChange();

        mode = screen;
        // modeFrames is the per-screen frame counter that paint increments. Resetting it restarts
        // the loading steps in mode 1, the progress bars and the blink cycle on the new screen.
        modeFrames = 0;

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

        if (GameState.screenId == 1048579) {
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
        if (pendingTaps != 0) {
            // tapCompleted is raised for one paint per unit of pendingTaps and cleared again at the end of
            // paint.
            pendingTaps--;
            tapCompleted = true;
        }

        // dragTicks -1 means idle. A countdown reaches 0 once and then settles at -1, so the
        // synthetic release below fires at most once.
        if (dragTicks != -1) {
            --dragTicks;
        }

        // pointerReleased gets (-1, -1) as coordinates, which lie outside every touch area.
        if (dragTicks == 0 && touchActive) {
            syntheticRelease = true;
            pointerReleased(-1, -1);
        }

        // lastPaintTime is stamped only by paints that pass the inPaint guard, so in mode 4 a gap of more
        // than 3 s triggers hideNotify followed by showNotify.
        if (System.currentTimeMillis() - lastPaintTime > 3000L && mode == 4) {
            hideNotify();
            showNotify();
        }

        try {
            // Re-entry guard. A nested paint returns at once and also skips the counter updates
            // after the try block.
            if (inPaint) {
                return;
            }

            lastPaintTime = System.currentTimeMillis();
            inPaint = true;
            keySoundPlayed = false;
            graphics = g;

            if (GameState.inputLocked) {
                resetInput();
            } else {
                // Update key states
                int k1, k2;
                // keyMapIndex 0 means no replayed input. Otherwise entries 1 to 5 of replayKeys are
                // fed in on successive frames until the index wraps to 0.
                if (replayIndex == 0) {
                    k1 = 0;
                } else {
                    k1 = replayKeys[replayIndex];
                    replayIndex = (byte)((replayIndex + 1) % 6);
                }

                k2 = k1;
                // keysPressed holds bits pressed since the last frame and keysReleased holds bits
                // released. For example, previous 0b0101 and current 0b0110 give keysPressed 0b0010
                // and keysReleased 0b0001.
                keysPressed = ~keysHeld & k2;
                keysReleased = keysHeld & ~k2;
                keysHeld = k2;
                ++pressFrames;

                if (keysPressed != 0) {
                    // This reduces to: firstPress is 0, 5 or more frames have passed, or a different
                    // key was pressed. If so, a new window starts. Repeating the same key within 5
                    // frames moves it to doublePress and clears firstPress.
                    if (firstPress == 0
                            || ((keysPressed != 256 || pressFrames >= 5)
                                && pressFrames >= 5)
                            || firstPress != keysPressed) {
                        pressFrames = 0;
                        doublePress = 0;
                        firstPress = keysPressed;
                    } else {
                        doublePress = keysPressed;
                        firstPress = 0;
                    }
                } else if (doublePress != 0) {
                    // doublePress lasts one frame. It is cleared on the first frame with no new press.
                    doublePress = 0;
                }

                ++cameraX;
                cameraX = 0;
                // holdFrames counts consecutive frames that the touch key or pointer is held in the
                // listed menu states. Any other frame resets it.
                ++holdFrames;

                if (GameState.screenId != 513 && GameState.screenId != 513
                        && GameState.screenId != 257 && GameState.screenId != 8388615
                        && GameState.screenId != 518 && GameState.screenId != 257) {
                    holdFrames = 0;
                } else if (!isKeyHeld(256) && (pointerX <= 0 || !longPressByTouch)) {
                    holdFrames = 0;
                } else if (holdFrames > longPressDelay + 2 + 5 && !GameState.longPressHandled) {
                    GameState.onLongPress();
                    GameState.longPressTicks = 0;
                    GameState.longPressHandled = true;
                }
            }

            Sprite.addPendingClip();

            // Mode-specific rendering
            switch (mode) {
                // One loading step runs per paint, chosen by modeFrames. The bar is drawn over 40
                // steps, and a failing step is swallowed so loading carries on.
                case 1:
                    // Loading screen
                    if (GameState.showSplash) {
                        // redrawRequested is raised by step 1, so the splash is drawn again once after the
                        // string table loads.
                        if (modeFrames == 0 || redrawRequested) {
                            redrawRequested = false;
                            drawBackground();

                            try {
                                ensureSpriteLoaded(20);
                                sprites[20].drawAllParts(graphics, 0, 200,
                                                         120, 0, 0, 0);
                            } catch (Exception e) {
                                ;
                            }
                        }
                    }

                    if (GameState.screenId != 0) {
                        drawProgressBar(131, 180, 138, modeFrames, 40);
                    }

                    try {
                        switch (modeFrames) {
                            case 1:
                                loadOrSaveSettings(false);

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
                                redrawRequested = true;
                                break;

                            case 2:
                                ensureSpriteLoaded(0);
                                ensureSpriteLoaded(8);
                                break;
                            case 3:
                                break;
                            case 4:
                                ensureSpriteLoaded(18);
                                ensureSpriteLoaded(19);
                                break;
                            case 5:
                                // Sprite.fontSprites is created only once, so returning to loading
                                // keeps the existing font sprite.
                                if (Sprite.fontSprites == null) {
                                    Sprite.fontSprites = new Sprite[1];

                                    for (int i = 0; i <= 0; i++) {
                                        Sprite.fontSprites[0] = new Sprite();
                                        Sprite.fontSprites[0].kind = 0;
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

                                packKeptOpen = true;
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
                                    Sprite.fontSprites[0].load("/5", 0);
                                } else if (GameState.languageCodes[GameState.languageIndex] == "TH") {
                                    Sprite.fontSprites[0].load("/3", 0);
                                } else if (GameState.languageCodes[GameState.languageIndex] == "VI") {
                                    Sprite.fontSprites[0].load("/4", 0);
                                } else {
                                    Sprite.fontSprites[0].load("/2", 0);
                                }

                                // This stores 4/3 of the font height, and lineLeading[0] stores the
                                // difference. For example, height 12 gives 16 and 4, and height 10
                                // gives 13 and 3. Heights of 96 or more overflow the byte.
                                lineHeights[0] = (byte)((Sprite.fontSprites[0].heights[0]
                                                          << 2) / 3);
                                lineLeading[0] = (byte)(lineHeights[0]
                                                    - Sprite.fontSprites[0].heights[0]);
                                break;
                            case 14:
                                closeStream();
                                packKeptOpen = false;
                                GameState.onFontsLoaded();
                                break;
                            case 15:
                                loadResource("/1");

                                try {
                                    seekEntry(17);
                                    formationCount = readByteFromStream();
                                    // Each entry takes 4 + 21 = 25 bytes, for example a count of 3
                                    // gives 75 bytes. If reading fails, formationData may hold a partly
                                    // filled buffer.
                                    byte[] data = new byte[(formationCount << 2)
                                                           + formationCount * 21];
                                    formationData = data;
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
                                soundSupported = SoundPlayer.isSoundSupported();

                                if (GameState.languageCodes[GameState.languageIndex] == "ES") {
                                    vibraSupported = SoundPlayer.isVibraSupported();
                                }

                                break;
                            case 20:
                                // Switching to mode 5 resets modeFrames, so steps above 20 never
                                // run here. The default branch runs only for step 0.
                                changeScreen(5);
                                screenCursor = 1;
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
                    ++uiFrameCount;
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
                            // userListedFirst swaps the order in which the two teamList scores are
                            // passed.
                            if (userListedFirst) {
                                GameState.drawScorePair(teamList[userTeamIndex],
                                                        teamList[matchOpponent]);
                            } else {
                                GameState.drawScorePair(teamList[matchOpponent],
                                                        teamList[userTeamIndex]);
                            }
                        }

                        if (!GameState.gameFinished) {
                            GameState.updateGame();

                            // This touch area is the 40 by 40 square in the bottom-left corner. It
                            // only acts on a frame where tapCompleted is set.
                            if (isTouchInRect(0, 221, 40, 40, false) && tapCompleted) {
                                backKeyUsed = false;
                                changeScreen(2);
                                GameState.openMenu(8388608);
                                // The score is saved before being zeroed so the menu can restore
                                // it.
                                GameState.savedVolume = GameState.volume;
                                GameState.volume = 0;
                                stopSound();
                                matchPaused = true;
                            }
                        }
                    }
                    break;

                case 5:
                    drawBackground();
                    sprites[20].drawAllParts(graphics, 0, 200, 120, 0, 0, 0);
                    runLoadingStep();

                    if (GameState.screenId != 0 && modeFrames != 0) {
                        graphics.setClip(0, 0, 400, 240);

                        if (firstLoad) {
                            drawProgressBar(131, 180, 138, modeFrames + 20, 40);
                        } else {
                            if (bgRedrawPending) {
                                drawBackground();
                                bgRedrawPending = false;
                            }

                            GameState.prepareText();
                            drawText(graphics, getString(32), 200, 130, 18, 1);

                            if (modeFrames != 0) {
                                drawProgressBar(109, 120, 182, modeFrames, 20);
                            }
                        }
                    }
                    break;

                case 8:
                    progressBarShown = false;

                    // The title artwork is drawn only when changeScreen(8) or another setter
                    // raises redrawTitle. Other frames redraw just the bottom strip.
                    if (GameState.redrawTitle) {
                        sprites[8].drawAllParts(graphics, 0, 0, 0, 0, 0, 0);
                        sprites[8].drawAllParts(graphics, 1, 0, 0, 0, 0, 0);
                        GameState.redrawTitle = false;
                    }

                    drawText(graphics, "\u00a9 2012 NORTHWIND GAMES", 400 / 2, 240 + lineLeading[0] - 1, 10, 2);
                    Sprite.addClip(0, 214, 400, 13);
                    Sprite.setClipRect(graphics, 0, 0, 400, 240);
                    graphics.setColor(9276308);
                    Sprite.fillClipRect(graphics, 0, 214, 400, 13);

                    // The prompt shows for 5 frames out of every 10.
                    if (modeFrames % 10 < 5) {
                        drawText(graphics, getString(34), 400 / 2, 218, 2, 3);
                    }

                    if (anyKeyPressed() || tapCompleted) {
                        playSound(11);
                        changeScreen(2);
                        GameState.openMenu(32);
                        resetInput();
                    }
                    break;

                case 9:
                    GameState.drawQuestion(35, 10, -1, 2);
                    if ((selectedOption = hitTestRegions(241, 150, 22, 150,
                                                pointerY + 12, 40)) >= 0) {
                        if (GameState.menuIndex != selectedOption) {
                            GameState.menuIndex = selectedOption;
                        }
                    }

                    if ((processKey(256) && !GameState.inputLocked)
                            || (selectedOption >= 0 && tapCompleted)) {
                        // Option 0 turns on soundOn with sound level 0. Any other option gives
                        // level 3.
                        GameState.soundLevel = (soundOn = GameState.menuIndex == 0)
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

                    soundOn = true;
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
            ++modeFrames;
            inPaint = false;
        } catch (Exception e) {
            inPaint = false;
        }

        // These resets run after both normal and failed frames, but not after the inPaint early
        // return.
        touchStarted = false;
        tapCompleted = false;
        ++framesSinceTouch;

        // framesSinceTouch wraps to 0 past clipWidth when clipHeight is negative, otherwise past lastEvent.
        if (clipHeight < 0) {
            if (framesSinceTouch > clipWidth) {
                framesSinceTouch = 0;
            }
        } else if (framesSinceTouch > lastEvent) {
            framesSinceTouch = 0;
        }

        Sprite.clearClips();

        if (graphics != null) {
            Graphics current = graphics;
            Sprite.reset();
        }
    }

    /**
     * writeMode overwrites record 1 with the first 29 bytes of rmRecord. Otherwise record 1 is
     * read into rmRecord, or created from rmRecord when the store is empty. Errors are swallowed.
     */
    public static void syncRecord(boolean writeMode) {
        try {
            RecordStore store;
            if (writeMode) {
                (store = RecordStore.openRecordStore("rm", true)).setRecord(1,
                        rmRecord, 0, 29);
            } else if ((store = RecordStore.openRecordStore("rm", true))
                       .getNumRecords() > 0) {
                // rmRecord must be large enough for the stored record, or getRecord throws and the
                // data is left unchanged.
                store.getRecord(1, rmRecord, 0);
            } else {
                // In a new store the first added record gets id 1, which is the id that setRecord
                // and getRecord use later.
                store.addRecord(rmRecord, 0, 29);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            ;
        }

        return;
    }

    /**
     * Loads the language-specific data block into clubData
     */
    public static void loadClubTable() {
        try {
            // The cache is dropped first, so every call reloads it. A failed read leaves
            // clubData null.
            if (clubData != null) {
                clubData = null;
            }

            if (clubData == null) {
                // Resource 1 is used for TH, resource 2 for VI, and resource 0 for every other
                // language.
                if (GameState.languageCodes[GameState.languageIndex] == "TH") {
                    clubData = readResource(1);
                    return;
                }

                if (GameState.languageCodes[GameState.languageIndex] == "VI") {
                    clubData = readResource(2);
                    return;
                }

                clubData = readResource(0);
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
     * Caches the two values derived from userClub
     */
    public static void cacheClubBudgets() {
        // ownBudgets is allocated once and then overwritten on every call.
        if (ownBudgets == null) {
            ownBudgets = new int[2];
        }

        ownBudgets[0] = getBaseCashTens(userClub);
        ownBudgets[1] = getBaseWageBudget(userClub);
    }

    /**
     * Each row gets ids in cells 0 to 20, and cells 21 to 27 start empty. Row r holds ids 21r to
     * 21r+20, for example row 1 cell 0 holds 21, and every state starts at 0.
     */
    private static void initCellTable() {
        if (clubSquads == null) {
            // The grid is allocated only once, so a later change to clubCount does not resize it.
            // clubCount * 21 must stay below 0x4000 or ids spill into the state bits.
            clubSquads = new short[clubCount][28];
        }

        // Each cell holds an id in the low 14 bits and a state in the top 2 bits
        short cellNum = 0;
        for (int level = 0; level < clubCount; level++) {
            for (int cell = 0; cell < 28; cell++) {
                if (cell < 21) { // First 21 cells get sequential ids
                    clubSquads[level][cell] = cellNum;
                    cellNum++;
                } else {
                    clubSquads[level][cell] = -1; // Empty slots
                }
            }
        }
    }

    /**
     * Gets the state (0-3) of the cell holding the given id
     */
    public static int getCellState(int playerId) {
        // findCellIndex returns (row << 8) | cell
        int levelCell = findCellIndex((short)playerId);
        // The id must be present. A -1 result gives row -1 and the array access throws.
        int level = levelCell >> 8;
        int cell = levelCell & 0xFF;

        // The mask stops the short's sign extension, for example 0x8005 (state 2, id 5) reads back
        // as 2.
        return (clubSquads[level][cell] & 0xFFFF) >>> 14; // Bits 15-14: state (0-3)
    }

    /**
     * Sets the state (0-3) of the cell holding the given id
     */
    public static void setCellState(int playerId, int state) {

        // Masking a -1 result gives row 255 and cell 255, so the id must be present.
        int levelCell = findCellIndex((short)playerId) & 0xFFFF;
        int level = levelCell >> 8;
        int cell = levelCell & 0xFF;

        int current = getCellValue(level, cell);
        // getCellValue has already dropped the old state bits, so this replaces the state rather
        // than mixing it. State must be 0 to 3. An empty cell stays -1.
        clubSquads[level][cell] = (short)(current | (state << 14));
    }

    /**
     * Moves an entry to the first free slot of its row and marks it with state 2
     */
    public static void promoteCell(int playerId) {

        int levelCell = findCellIndex(playerId);
        int level = (levelCell >> 8) & 0xFFFF;
        int cell = levelCell & 0xFF;

        // Returns 28 when the row has no empty or state-2 cell.
        int freeCell = findFreeSlot(level);
        // setCellState searches for the id again, so it marks the cell the id occupies after the
        // move.
        swapCells(level, cell, level, freeCell);

        // Mark it with state 2
        setCellState(playerId, 2);
    }

    /**
     * Finds where an id is located in the cell table
     * @return (row << 8) | cell, or -1 if not found
     */
    public static int findCellIndex(int playerNum) {
        // The search is row-major and returns the first match. Because empty cells read as -1,
        // searching for -1 finds the first empty cell.
        for (int level = 0; level < clubCount; level++) {
            for (int cell = 0; cell < 28; cell++) {
                if (getCellValue(level, cell) == playerNum) {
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
            if (clubSquads[level][freeCell] == -1
                    || ((clubSquads[level][freeCell] & 0xFFFF) >>> 14) == 2) {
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
        if (clubSquads[level][cell] == -1) {
            return -1;
        }

        return (clubSquads[level][cell] & 0x3FFF);
    }

    //==========================================================================
    // RECENT ENTRY LISTS
    //==========================================================================

    /**
     * Adds an id to the recent list, dropping the oldest when full
     */
    public static void addToShortlist(int playerNum) {
        // An id of -1 matches an unused entry and is never added.
        for (int i = 0; i < shortlistIds.length; i++) {
            if (shortlistIds[i] == playerNum) {
                return; // Already in list
            }
        }

        // shortlistLast starts at -1, so the first id lands at index 0. When all 10 entries are used,
        // the oldest is shifted out and the count stays at 9.
        if (++shortlistLast > 9) {
            for (int i = 0; i < shortlistIds.length - 1; i++) {
                shortlistIds[i] = shortlistIds[i + 1];
            }

            shortlistLast--;
        }

        shortlistIds[shortlistLast] = (short)playerNum;
    }

    /**
     * Adds an item to the collected items list
     * @param itemId Item ID to add
     * @see #getOfferState
     */
    public static void addOffer(int itemId) {
        for (int i = 0; i < transferOffers.length; i++) {
            // Only the low 14 bits are compared. An unused -1 entry reads as 0x3FFF, so that id
            // counts as already present.
            if ((transferOffers[i] & 0x3FFF) == itemId) {
                return; // Already in list
            }
        }

        // offersLast follows the same rule as shortlistLast: it starts at -1, shifts when full and
        // stops at 9.
        if (++offersLast > 9) {
            for (int i = 0; i < transferOffers.length - 1; i++) {
                transferOffers[i] = transferOffers[i + 1];
            }

            offersLast--;
        }

        // New items are stored with state 1 in the top two bits.
        transferOffers[offersLast] = (short)(0x4000 | itemId);
    }

    /**
     * Gets the state of an item
     * @return 0-3 if found, -1 if not in list
     * @see #addOffer
     */
    public static int getOfferState(int itemId) {
        for (int i = 0; i < transferOffers.length; i++) {
            if ((transferOffers[i] & 0x3FFF) == itemId) {
                // The mask removes the sign extension so the top two bits read as 0 to 3.
                return (transferOffers[i] & 0xFFFF) >>> 14;
            }
        }

        return -1; // Not found
    }


















   /**
    * Each entry keeps a slot in its low 14 bits and a flag in the top two. Every entry for the
    * slot gets the new flag.
    */
   public static void setOfferState(int slot, int val) {
      for(int index = 0; index < transferOffers.length; ++index) {
         if ((transferOffers[index] & 16383) == slot) {
            transferOffers[index] = (short)(transferOffers[index] & 16383 | val << 14);
         }
      }

   }

   public static void removeOffer(int slot) {
      for(int index = 0; index < transferOffers.length; ++index) {
         // The flag bits are masked off, as everywhere else the list is read.
         if ((transferOffers[index] & 16383) == slot) {
            for(int shift = index; shift < transferOffers.length - 1; ++shift) {
               transferOffers[shift] = transferOffers[shift + 1];
            }

            transferOffers[transferOffers.length - 1] = -1;
            --offersLast;
         }
      }

   }

   /**
    * squadStatus packs five fields per slot: bits 0-4 in steps of 5, then bits 5-8, 9-10, 11-13 and
    * 14-15.
    */
   public static int getSlotValue(int slot, int field) {
      int value = 0;
      // findCellIndex packs the owning group from bit 8 up and the grid position in the low 8
      // bits. Only the position is used here.
      int index = findCellIndex(slot) & 255;
      if (field == 0) {
         // Raw 20 reads as 100 and is capped to 99, so the 20 written by initialize reads as 99.
         value = (squadStatus[index] & 31) * 5;
         if (value >= 100) {
            value = 99;
         }
      } else if (field == 1) {
         value = (squadStatus[index] & 480) >> 5;
      } else if (field == 2) {
         value = (squadStatus[index] & 1536) >> 9;
      } else if (field == 3) {
         value = (squadStatus[index] & 14336) >> 11;
      } else if (field == 4) {
         value = (squadStatus[index] & '\uc000') >> 14;
      }

      return value;
   }

   public static void setSlotValue(int slot, int field, int value) {
      slot = findCellIndex(slot) & 255;
      if (field == 0) {
         // 99 is stored as 100/5 = 20 so that it reads back as 99. Other values lose their
         // remainder: 73 is stored as 14 and reads as 70.
         if (value >= 99) {
            value = 100;
         }

         value /= 5;
         squadStatus[slot] = (short)(squadStatus[slot] & -32 | value);
      } else if (field == 1) {
         // The value is not masked to the field width, so it must fit: 4 bits here, 2 for field 2,
         // 3 for field 3 and 2 for field 4.
         squadStatus[slot] = (short)(squadStatus[slot] & -481 | value << 5);
      } else if (field == 2) {
         squadStatus[slot] = (short)(squadStatus[slot] & -1537 | value << 9);
      } else if (field == 3) {
         squadStatus[slot] = (short)(squadStatus[slot] & -14337 | value << 11);
      } else if (field == 4) {
         squadStatus[slot] = (short)(squadStatus[slot] & 16383 | value << 14);
      }

   }

   public static void swapCells(int group1, int index1, int group2, int index2) {
      int heldHeight;
      // On screens 8388615 and 8388618, a locked cell of the current group cannot be swapped into
      // a position above 10.
      if (group1 == group2 && group1 == userClub && (GameState.screenId == 8388615 || GameState.screenId == 8388618)) {
         if (GameState.isLocked(getCellValue(group1, index1)) && index2 > 10) {
            return;
         }

         if (GameState.isLocked(getCellValue(group2, index2)) && index1 > 10) {
            return;
         }
      }

      if (GameState.screenId == 8388615 || GameState.screenId == 8388618) {
         // A swap across the line between positions up to 10 and above 10 counts as a move. It is
         // refused after three such moves, or when the cell is already listed.
         if (index1 > 10 && index2 <= 10 || index2 > 10 && index1 <= 10) {
            if (GameState.swapMoveCount > 2) {
               return;
            }

            for(int entry = 0; entry < GameState.swapListCount; ++entry) {
               if (index2 > index1) {
                  if (GameState.swapList[entry] == getCellValue(group2, index2)) {
                     return;
                  }
               } else if (GameState.swapList[entry] == getCellValue(group1, index1)) {
                     return;
               }
            }

            GameState.swapList[GameState.swapListCount] = index2 > index1 ? getCellValue(group1, index1) : getCellValue(group2, index2);
            ++GameState.swapListCount;
            ++GameState.swapMoveCount;
            GameState.savedSwapListCount = GameState.swapListCount;
            GameState.savedSwapMoveCount = GameState.swapMoveCount;
         }
      }

      short held = clubSquads[group1][index1];
      clubSquads[group1][index1] = clubSquads[group2][index2];
      clubSquads[group2][index2] = held;
      // squadStatus and squadWages are indexed by position in the current group, so they follow
      // the swap only there.
      if (group1 == group2 && group1 == userClub) {
         held = squadStatus[index1];
         squadStatus[index1] = squadStatus[index2];
         squadStatus[index2] = held;
         heldHeight = squadWages[index1];
         squadWages[index1] = squadWages[index2];
         squadWages[index2] = heldHeight;
      }

   }

   public static void loadPlayerTables() {
      try {
         // Both fields are cleared first so that the reads always happen. A failed read leaves the
         // field null.
         if (playerRecords != null) {
            playerRecords = null;
         }

         if (attributeBits != null) {
            attributeBits = null;
         }

         if (playerRecords == null) {
            playerRecords = readResource(3);
         }

         if (attributeBits == null) {
            attributeBits = readResource(4);
         }
      } catch (Exception ignored) {
      }

   }

   public static void loadNameTable() {
      try {
         if (nameData != null) {
            nameData = null;
         }

         if (nameData == null) {
            // == compares references, so this matches only when languageCodes holds the same
            // interned literal.
            if (GameState.languageCodes[GameState.languageIndex] == "TH") {
               nameData = readResource(6);
               return;
            }

            if (GameState.languageCodes[GameState.languageIndex] == "VI") {
               nameData = readResource(7);
               return;
            }

            nameData = readResource(5);
         }
      } catch (Exception ignored) {
      }

   }

   public static String getDisplayText(int slot, int kind) {
      int offset = 0;
      // Kind 0 gives the code text, 2 the group name, 3 the country code, and any other kind the
      // slot name.
      if (kind != 0 && kind != 2) {
         if (kind == 3) {
            return countryCodes[playerRecords[slot * 5 + 1]];
         } else {
            int index;
            for(index = 0; index < clubCount; ++index) {
               // Each group record is 10 bytes from offset 26 and starts with a name length. The
               // first clubCount of these lengths are skipped before the slot names.
               offset += clubData[26 + index * 10];
            }

            byte[] table = playerRecords;

            for(index = 0; index < slot; ++index) {
               // Each slot record is 5 bytes, and the top 5 bits of its first byte are the name
               // length, so 0xA3 gives 20 characters.
               offset += (playerRecords[index * 5 + 0] & 255) >> 3;
            }

            try {
               return decodeString(nameData, offset, (playerRecords[slot * 5 + 0] & 255) >> 3);
            } catch (Exception e) {
               e.printStackTrace();
               return "";
            }
         }
      } else {
         return kind == 0 ? getClubCode(slot) : divisionNames[slot];
      }
   }

   public static void initDivisions() {
      int offset = 0;
      clubCount = 0;
      playerCount = 0;

      for(int index = 0; index < 13; ++index) {
         divisionNames[index] = getString(index + 162);
         // The first 26 bytes of clubData are 13 pairs of buffer size and cycle count, which is
         // why group records begin at 26.
         divisionStart[index] = (clubData[offset++] & 255);
         divisionSize[index] = (clubData[offset++] & 255);
         clubCount += divisionSize[index];
      }

      playerCount = clubCount * 21;
      // There are 21 entries per level, so 20 levels give 420.
      playerTotal = clubCount * 21;
   }

   public static void initialize() {
      try {
         // initDivisions and the text lookups read what these loads fill, so they run after them. Any
         // exception skips every remaining step without notice.
         loadResource("/1");
         loadClubTable();
         loadNameTable();
         initDivisions();
         loadPlayerTables();
         if (squadStatus == null) {
            squadStatus = new short[28];
         }

         if (squadWages == null) {
            squadWages = new int[28];
         }

         for(int index = 0; index < 28; ++index) {
            squadStatus[index] = 20;
         }

         cacheClubBudgets();
         loadOrSaveRecords(false, 0);
         closeStream();
      } catch (Exception ignored) {
      }

   }

   public static String getClubName(int index) {
      int position = 0;
      for (int i = 0; i < index; i++) {
         position += clubData[26 + i * 10];
      }

      // Return the decoded string
      return decodeString(nameData, position, clubData[26 + index * 10]);
   }

public static String getClubCode(int index) {
   return decodeString(clubData, 26 + index * 10 + 1, 3);
}

public static int getClubCash(int group) {
   // For the current group, outside screen 36 and with cellState -1, the running budget is used.
   // Otherwise the raw value is read unsigned and multiplied by 10.
   return group == userClub && GameState.screenId != 36 && cellState == -1 ? cashBase - expenseTotal + incomeTotal : (getBaseCashTens(group) & '\uffff') * 10;
}

   public static int getWageBudget(int group) {
      // For example, base 1000 with currencyRates[currencyIndex] 120 and currencyRates[0] 100 gives 1200. The
      // result is cut to 16 bits.
      return getBaseWageBudget(group) * currencyRates[currencyIndex] / currencyRates[0] & '\uffff';
   }

   public static int getWageBudgetLeft(int group) {
      if (group == userClub) {
         return getWageBudget(group) - wageBill;
      } else {
         int remaining = getWageBudget(group);

         int index;
         int slot;
         for(index = 0; index < findFreeSlot(group); ++index) {
            if ((slot = getCellValue(group, index)) != -1) {
               remaining -= getWageAtClub(slot, -1);
            }
         }

         return remaining;
      }
   }

   private static short getBaseWageBudget(int group) {
      int offset = 26 + group * 10 + 5;
      return group == userClub ? (short)(readShort(clubData, offset) + wageBudgetBonus) : readShort(clubData, offset);
   }

   private static short getBaseCashTens(int group) {
      return readShort(clubData, 26 + group * 10 + 7);
   }

   public static byte getRate(int group) {
      return clubData[26 + group * 10 + 4];
   }

   // Checksum over the packed attributes of a group's first eleven slots
   public static byte computeTeamStrength(int group) {
      byte[] table = clubData;
      int sum = 0;

      for (int index = 0; index < 11; index++)
      {
         short slot;

         // Skip empty or special slots (-1 or 0x8000)
         if ((slot = (short) GameCanvas.getCellValue(group, index)) == -1 || (slot & 0x8000) != 0)
         {
            continue;
         }

         // Compute offset for the slot (45 bits per slot, 8 bits per byte)
         int offset = (slot * 45) / 8;

         // Decode 45-bit identifier
         long identifier = (readLong(attributeBits, offset) << ((slot * 45) - (offset << 3))) >>> 19;

         // Dividing before the lookup means digits 1 to 4 are used, never digit 0.
         for (int step = 0; step < 4; step++)
         {
            // Update identifier
            identifier /= (long) digitRatings.length;

            // Compute hashes and combine
            int hash1 = digitRatings[((int) (identifier % digitRatings.length))] << 2;
            int hash2 = digitRatings[((int) (identifier % digitRatings.length))] << 2;

            // Accumulate scrambled values
            sum += hash1 + mixBits((long) hash2);
         }
      }

      // Final checksum adjustment
      return (byte) (sum >> 6);
   }


   public static int findSlotIndex(int group, int slot) {
      if (group == -1) {
         return -1;
      } else {
         for(int index = 0; index < 28; ++index) {
            if (slot == clubSquads[group][index]) {
               return index;
            }
         }

         return -1;
      }
   }

   // Get various attribute values for a slot
public static byte getAttribute(int num, int attrIndex) {
   while (true) {
      int classFlags;
      // Only a class table entry of exactly 1 counts as the basic class. Several derived
      // attributes halve or drop terms for it.
      boolean basicClass = (classFlags = classTable[playerRecords[num * 5 + 4] & 255]) == 1;
      switch(attrIndex) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         {
            // Base attributes are decoded from the slot's 45-bit packed identifier
            int offset = (num * 45) / 8;
            // The identifier starts at bit num*45 of attributeBits. Shifting out the bits before it
            // and then right by 19 keeps 45 bits. For num 3 the start is bit 135, which is byte 16
            // with 7 leading bits dropped.
            long identifier = readLong(attributeBits, offset) << ((num * 45) - (offset << 3)) >>> 19;
            for(int step = 0; step < attrIndex; ++step) {
               identifier /= (long)digitRatings.length;
            }

            // Attributes 0 to 9 are successive base-digitRatings.length digits of the identifier, and
            // digit attrIndex picks the table entry.
            long index = identifier % digitRatings.length;
            // The entry is scaled by 4 and mixBits adds 0 to 2, so entry 20 yields 80 to 82.
            // Attribute 8 adds 100 before the byte cast, so it can pass 127 and read negative,
            // which is why callers mask it with 255.
            long scrambledValue = (byte)(attrIndex == 8
               ? (digitRatings[(int)index] << 2) + 100 + mixBits((long)(digitRatings[(int)index] << 2))
               : (digitRatings[(int)index] << 2) + mixBits((long)(digitRatings[(int)index] << 2)));

            int position = findSlotIndex(userClub, num);

            // Own slots get the board and class bonuses, except for attributes 8 and 9
            if (attrIndex != 8 && attrIndex != 9 && position != -1) {
               // position is the slot's index in the current group's grid, and scratchTeams is read
               // one entry past it.
               long boosted = scrambledValue + positionBonus[position + 1];

               if (basicClass) {
                  scrambledValue = boosted + GameState.attributeBonus[1];
               } else {
                  scrambledValue = boosted + GameState.attributeBonus[0];
               }

               if ((classFlags & 8192) != 0) {
                  scrambledValue += (long)GameState.attributeBonus[2];
               }

               // Cap the value at 99
               if (scrambledValue > 99L) {
                  scrambledValue = 99L;
               }
            }

            return (byte)(int)scrambledValue;
         }

      case 10:
         if (basicClass) {
            return (byte)(computeMix(getAttribute(num, 0), getAttribute(num, 5), getAttribute(num, 4)) / 2);
         } else {
            return (byte)computeMix(getAttribute(num, 0), getAttribute(num, 5), getAttribute(num, 4));
         }
      case 11:
         if (basicClass) {
            return (byte)(computeAverage(getAttribute(num, 4), getAttribute(num, 8) & 255, getAttribute(num, 0), getAttribute(num, 1)) / 2);
         } else {
            return (byte)computeAverage(getAttribute(num, 4), getAttribute(num, 8) & 255, getAttribute(num, 0), getAttribute(num, 1));
         }
      case 12:
         if (basicClass) {
            return (byte)(getAttribute(num, 5) * 6 / 7 / 2);
         } else {
            return (byte)(getAttribute(num, 5) * 6 / 7);
         }
      case 13:
         return (byte)((((getAttribute(num, 5) << 3) * 3 >> 2) + ((basicClass ? (byte)0 : getAttribute(num, 0)) << 3 >> 3) + (getAttribute(num, 0) << 3 >> 3)) >> 3);
      case 14:
         {
            int scaled5 = getAttribute(num, 5) << 2;
            int scaled0 = (basicClass ? (byte)0 : getAttribute(num, 0)) << 2;
            int scaled1 = getAttribute(num, 1) << 2;
            return (byte)(((scaled5 * 3 >> 2) + ((scaled1 >= scaled0 ? scaled1 : scaled0) >> 2)) >> 2);
         }
      case 15:
         {
            int sum = (getAttribute(num, 1) >> 1) + getAttribute(num, 2) / 3 + getAttribute(num, 0) / 6;
            return (byte)(basicClass ? sum >> 1 : sum);
         }
      case 16:
         {
            int sum = (getAttribute(num, 1) << 1) / 3 + getAttribute(num, 2) / 3;
            return (byte)(basicClass ? sum >> 1 : sum);
         }
      case 17:
         return getAttribute(num, 7);
      case 18:
         return (byte)((getAttribute(num, 2) + getAttribute(num, 6) + 150 - getAttribute(num, 9)) / 3);
      case 19:
         return (byte)((getAttribute(num, 4) * 2 + getAttribute(num, 2)) / 3);
      case 20:
         {
            int tens = getAttribute(num, 6) / 10;
            byte units = getAttribute(num, 7);
            // Attribute 6 of 57 and attribute 7 of 83 give 53. A tens digit of exactly 10 gives
            // 99.
            return (byte)(tens == 10 ? 99 : tens * 10 + units % 10);
         }
      case 21:
         return (byte)((getAttribute(num, 5) >> 1) + getAttribute(num, 1) / 3);
      case 22:
         return (byte)(getAttribute(num, 5) * 6 / 7);
      case 23:
         return (byte)(30 + (getAttribute(num, 4) >> 2) + getAttribute(num, 5) / 3);
      case 24:
         if (!basicClass) {
            return (byte)(getAttribute(num, 1) >> 1);
         }
         // The basic class uses attribute 1 unchanged
         attrIndex = 1;
         continue;
      case 25:
         if (!basicClass) {
            return (byte)(combineStats(getAttribute(num, 1), getAttribute(num, 0), getAttribute(num, 8) & 255) / 2);
         } else {
            return (byte)combineStats(getAttribute(num, 1), getAttribute(num, 0), getAttribute(num, 8) & 255);
         }
      case 26:
         if (!basicClass) {
            return (byte)(computeWeighted(getAttribute(num, 1), getAttribute(num, 2)) / 2);
         } else {
            return (byte)computeWeighted(getAttribute(num, 1), getAttribute(num, 2));
         }
      default:
         return 0;
      }
   }
}


   private static byte mixBits(long seed) {
      // This is one step of the 48-bit linear congruential generator of java.util.Random, with its
      // multiplier and increment 11 and the seed scrambled first. Taking bits 40 to 47 keeps the
      // value non-negative, so the result is always 0, 1 or 2.
      return (byte)((int)((((seed ^ 25214903917L) & 281474976710655L) * 25214903917L + 11L & 281474976710655L) >>> 40) % 3);
   }

   private static int combineStats(int first, int second, int third) {
      // third is attribute 8 including its +100, which the 150 offsets.
      return (first * 3 + (second << 1) + third - 150) / 6;
   }

   private static int computeAverage(int first, int second, int third, int fourth) {
      return ((second - 150) * 220 / 100 + (fourth >= third ? fourth : third) + first) / 3;
   }

   private static int computeMix(int first, int second, int third) {
      // The weights are 3:2:1, so 80, 60 and 50 give 410/6 = 68.
      return (first * 3 + (second << 1) + third) / 6;
   }

   private static int computeWeighted(int first, int second) {
      return (first * 3 >> 2) + (second >> 2);
   }

   private static byte getBracket(int value) {
      // 99 and up gives 7 and under 57 gives 0; in between it steps by 7, so 57 gives 1, 70 gives
      // 2 and 98 gives 6.
      return (byte)(value >= 99 ? 7 : (value < 57 ? 0 : (value - 57) / 7 + 1));
   }


   /**
    * Returns -1 on success. Otherwise it returns 6 when fromOwner does not own the slot, 1 or 0
    * for the slot-count limits, 2 when the cost is below price, 3 when the net value is below
    * value, and 7 when the slot is not in the first 30 positions.
    */
   public static int tryTransfer(int slot, int fromOwner, int toOwner, int price,
                            int value, int years) {
      if (getCellOwner(slot) != fromOwner) {
         return 6;
      }

      // Owners of 0xFFFF and above are outside the groups. Unless the buyer is the current group,
      // the price becomes value * 12.
      if (fromOwner >= '\uffff' && toOwner != (userClub & '\uffff')) {
         price = value * 12;
      }

      if (fromOwner < '\uffff' && findFreeSlot(fromOwner) <= 16) {
         return 1;
      } else if (toOwner < '\uffff' && findFreeSlot(toOwner) >= 28) {
         return 0;
      } else if (getClubCash(toOwner) < price) {
         return 2;
      } else if (getWageBudgetLeft(toOwner) < value) {
         return 3;
      } else {
         int index;
         if (fromOwner < '\uffff') {
            for(index = 0; index < findFreeSlot(fromOwner) && getCellValue(fromOwner, index) != slot; ++index) {
               if (index + 1 >= findFreeSlot(fromOwner)) {
                  return 7;
               }
            }
         }

         byte[] event;
         // Only the latest event of kind 4, 5 or 6 naming this slot is removed.
         for(index = GameState.eventCount - 1; index >= 0; --index) {
            if (((event = GameState.getEvent(index))[0] == 4 || event[0] == 5 || event[0] == 6) && readShort(event, 3) == slot) {
               GameState.removeEvent(index);
               break;
            }
         }

         if (fromOwner == userClub) {
            // This is read before movePlayerToClub, while the slot still has its old owner.
            wageBill -= scaleByChapter(getWageAtClub(slot, -1));
         } else if (toOwner == userClub) {
            wageBill += scaleByChapter(value);
         }

         movePlayerToClub(slot, toOwner);
         if (fromOwner == userClub) {
            // price is in the display currency, like the ledgers
            incomeTotal += price;
            setCellState(slot, 0);
         } else if (toOwner == userClub) {
            expenseTotal += price;
            // This is read after movePlayerToClub, so the position is the one in the new group.
            index = findCellIndex(slot) & 255;
            squadWages[index] = value;
            GameState.currentBudget = getClubCash(userClub);
            setCellState(slot, 0);

            for(int held = 0; held < shortlistIds.length; ++held) {
               if (shortlistIds[held] == slot) {
                  for(int shift = held; shift < shortlistIds.length - 1; ++shift) {
                     shortlistIds[shift] = shortlistIds[shift + 1];
                  }

                  shortlistIds[shortlistIds.length - 1] = -1;

                  --shortlistLast;
               }
            }

            // Every bonus entry for the slot gets flag 3, and years goes into field 3, which holds
            // 0 to 7.
            setOfferState(slot, 3);
            setSlotValue(slot, 3, years);
         }

         return -1;
      }
   }

   public static String formatClubCode(int index) {
      if (GameState.screenId != 1030 && GameState.screenId != 133) {
         return getDisplayText(index, 0);
      } else {
      return new StringBuffer().append("{Y").append(getDisplayText(index, 0)).append("{ ").append(index == userClub ? "~#" : "~*").toString();
      }
   }

   public static String getPlayerName(int index) {
      return getDisplayText(index, 1);
   }

   public static String formatPlayerName(int index) {
      // On screens 1030 and 133 the name is wrapped in markup unless plainLabels is set. An owned
      // slot also gets the marker and is recorded in markedPlayerId.
      if (GameState.screenId != 1030 && GameState.screenId != 133 || GameState.plainLabels) {
         return getDisplayText(index, 1);
      } else if (getCellOwner(index) < '\uffff' && !GameState.markersHidden) {
         markedPlayerId = index;
         return new StringBuffer().append("{O").append(getDisplayText(index, 1)).append("{ ").append("~0").toString();
      } else {
         return new StringBuffer().append("{O").append(getDisplayText(index, 1)).append("{ ").toString();
      }
   }

   public static String getNationCode(int index) {
      return getDisplayText(index, 3);
   }

   public static int getBirthField(int index) {
      return readShort(playerRecords, index * 5 + 2);
   }

   public static int computeAge(int index) {
      // Example: if currentYear - 1970 is 30 and the start turn shifted right by 9 is 10, then 30
      // - 10 - 18 = 2 and the age is 20. Java's % keeps the sign, so a negative difference gives
      // an age under 18.
      return 18 + (currentYear - 1970 - (getBirthField(index) >> 9) - 18) % 22;
   }

public static int getPositionMask(int slot) {
   return classTable[playerRecords[slot * 5 + 4] & 255];
}

public static String getPositionName(int slot) {
   String label = "";
   int classIndex = getPositionMask(slot);

   for (int i = 0; i < 4; i++) {
      // 1 << i-1 shifts by i-1. For i 0, Java masks the shift to 31, so bit 31 is tested first and
      // then bits 0 to 2. The first set bit picks string 695 + i.
      if ((classIndex & (1 << i-1)) != 0) {
         label = new StringBuffer().append(label).append(getString(695 + i)).toString();
         break;
      }
   }

   return label;
}


   public static int getContractEnd(int slot) {
      return currentYear + getSlotValue(slot, 3);
   }

   public static int getCellOwner(int slot) {
      return findCellIndex(slot) >> 8 & '\uffff';
   }

   public static int getPlayerWage(int slot) {
      return getWageAtClub(slot, -1);
   }


   public static int getWageAtClub(int slot, int player) {
      int cell;
      int position = 0;
      if (player != -1) {
         position = findSlotIndex(player, slot);
      }

      // With player -1, or with a slot not found in player's grid, the owner and position come
      // from findCellIndex.
      if (position == -1 || player == -1) {
         cell = findCellIndex(slot);
         player = cell >> 8 & '\uffff';
         position = cell & 255;
      }

      if (player == userClub && GameState.screenId != 36) {
         return squadWages[position];
      } else {
         return computeWorth(slot, true);
      }
   }

   public static int scaleByChapter(int value) {
      // Chapter 0 keeps 11/12, so 1200 becomes 1100. Chapter 11 gives 0.
      return value * (12 - seasonMonth - 1) / 12;
   }

   public static int getMarketValue(int slot) {
      return computeWorth(slot, false);
   }


   public static int computeWorth(int slot, boolean asWage) {
      long normalized;
      int total = 0;
      for (int i = 0; i <= 7; ++i) {
         int attr = getAttribute(slot, i) & 127;
         if (i == 1) {
            // At this point total holds only attribute 0, so the sum keeps the larger of
            // attributes 0 and 1 and discards the smaller.
            if (attr > total) {
               total = 0;
            } else {
               attr = (byte)0;
             }
            total += attr;
            continue;
         }
         total += attr;
      }

      // total is at most 8*127 = 1016, so total*total*30 stays within int. For example, total 400
      // and age 25 give 4,800,000 / 25 = 192,000.
      long scaled = ((long)(total * total * 30)) / ((long)computeAge(slot));

      if (asWage) {
         // This takes a quarter of the scaled figure: 192,000 becomes 48,000, which is 48 after
         // the division by 1000.
         normalized = scaled * 3L / 12L;
      } else {
         long base = scaled / 2L + scaled;
         // From 490 up the figure gains a further factor of (total - 390)/100, which is at least
         // 1.
         if (total >= 490) {
            normalized = base * (long)total / 100L * (long)(total - 390) / 100L;
         } else {
            normalized = base * (long)total / 100L;
         }
      }

      // The division by 1000 happens before the scale ratio is applied, and currencyRates[0] must be
      // non-zero.
      return (int)(normalized / 1000L * (long)(currencyRates[currencyIndex]) / (long)(currencyRates[0]));
   }








    public static int computeScore(final int n) {
        final int computeBase = computeWorth(n, false);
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
                array[i] = (byte)(getAttribute(n, i) & 0x7F);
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
                    final int n3 = getBracket(getAttribute(n, i) & 0x7F) + 1;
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

    public static String formatBaseAmount(final int n) {
        // Multiplying by 10 before dividing by currencyRates[0] keeps one digit that integer division
        // would drop. currencyRates[0] must not be 0.
        return formatAmount(roundTenth(n * GameCanvas.currencyRates[GameCanvas.currencyIndex] * 10 / GameCanvas.currencyRates[0]), false);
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
        if (GameState.screenId == 8193 && n < 99) {
            return new StringBuffer().append("{y").append(buildLabel(str, 1, false, false)).append(" { ").toString();
        }
        if (GameState.screenId == 8199 && n < 99) {
            return buildLabel(str, 1, false, false);
        }
        if (GameState.screenId != 1030 && GameState.screenId != 133) {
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
            GameCanvas.packEntryCount = (short)readShortFromStream();
            GameCanvas.blockStarts = new short[GameCanvas.blockCount = (short)readShortFromStream()];
            for (int i = 0; i < GameCanvas.blockCount; ++i) {
                GameCanvas.blockStarts[i] = (short)readShortFromStream();
            }
            GameCanvas.currentBlock = 0;
            loadBlockTable();
        }
    }

    private static InputStream openResource(final String s) {
        // Resolves through String's class, so a path such as "/6" is taken from the resource root.
        // A missing resource gives null.
        return "".getClass().getResourceAsStream(s);
    }

    /**
     * A block's entry count is the distance to the next block's start, or to packEntryCount for the
     * last block. n + 1 little-endian offsets are read so that entry i spans offsets[i] to
     * offsets[i + 1].
     */
    private static void loadBlockTable() {
        int n;
        if (GameCanvas.currentBlock == GameCanvas.blockCount - 1) {
            n = GameCanvas.packEntryCount - GameCanvas.blockStarts[GameCanvas.currentBlock];
        }
        else {
            n = GameCanvas.blockStarts[GameCanvas.currentBlock + 1] - GameCanvas.blockStarts[GameCanvas.currentBlock];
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
        GameCanvas.streamPos = 0;
        System.gc();
    }

    // Positions the stream at the given entry, switching to the right block file if needed,
    // and returns the entry's length.
    private static int seekEntry(final int n) {
        final short packEntryCount = GameCanvas.packEntryCount;
        int i;
        // Finds the last block whose first entry index is at or below n. blockStarts must be
        // ascending and start at 0, otherwise i ends at -1.
        for (i = GameCanvas.blockCount - 1; i >= 0 && GameCanvas.blockStarts[i] > n; --i) {}
        if (GameCanvas.currentBlock != i) {
            GameCanvas.currentBlock = i;
            closeStream();
            // Block 0's offset table follows the file header, so currentResource is cleared to
            // make loadResource reread the header rather than return early on the same name.
            if (GameCanvas.currentBlock == 0) {
                final String s = GameCanvas.currentResource;
                GameCanvas.currentResource = null;
                loadResource(s);
            }
            else {
                // Other blocks live in a sibling file named "<resource>.<block>", which starts
                // directly with its own offset table.
                GameCanvas.resourceStream = openResource(new StringBuffer().append(GameCanvas.currentResource).append(".").append(GameCanvas.currentBlock).toString());
                loadBlockTable();
            }
        }
        else if (GameCanvas.resourceStream == null) {
            if (GameCanvas.currentBlock == 0) {
                final String s2 = GameCanvas.currentResource;
                GameCanvas.currentResource = null;
                loadResource(s2);
            }
            else {
                // This block's offset table is still held in offsets, so only the stream is
                // reopened.
                GameCanvas.resourceStream = openResource(new StringBuffer().append(GameCanvas.currentResource).append(".").append(GameCanvas.currentBlock).toString());
            }
        }
        final int n2 = n - GameCanvas.blockStarts[GameCanvas.currentBlock];
        int n3 = GameCanvas.offsets[n2];
        final int n4 = GameCanvas.offsets[n2 + 1] - GameCanvas.offsets[n2];
        // streamPos is the read position in the open stream. Streams only skip forward, so a
        // target behind it forces a reopen and a skip from position 0, which closeStream has just
        // set.
        if (GameCanvas.streamPos != n3) {
            if (GameCanvas.streamPos > n3) {
                closeStream();
                if (GameCanvas.currentBlock == 0) {
                    GameCanvas.resourceStream = openResource(GameCanvas.currentResource);
                }
                else {
                    GameCanvas.resourceStream = openResource(new StringBuffer().append(GameCanvas.currentResource).append(".").append(GameCanvas.currentBlock).toString());
                }
                if (GameCanvas.resourceStream == null) {}
            }
            else {
                // Forward case: only the gap between the current position and the entry is
                // skipped.
                n3 -= GameCanvas.streamPos;
            }
            skipStreamBytes(n3);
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
        final short packEntryCount = GameCanvas.packEntryCount;
        final byte[] array = new byte[seekEntry(index)];
        readIntoBuffer(array, array.length);
        return array;
    }

    private static void skipStreamBytes(final int n) {
        if (n == 0) {
            return;
        }
        // The position is advanced by the full amount first. The loop repeats because skip may
        // move fewer bytes than asked.
        GameCanvas.streamPos += n;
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
        ++GameCanvas.streamPos;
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
        // Advances by the requested length, not the bytes actually delivered, so streamPos stays
        // aligned with the offset table.
        GameCanvas.streamPos += n;
        return n;
    }

    /**
     * Any exception is swallowed, so a failing step silently skips the rest of its case. Unlisted
     * task numbers only run the garbage collector.
     */
    private static void runLoadingStep() {
        try {
            switch (GameCanvas.modeFrames) {
                case 1: {
                    GameState.selection = -1;
                    releaseAssets(0);
                    break;
                }
                case 2: {
                    GameCanvas.imagePalettes = new int[4][256];
                    break;
                }
                case 3: {
                    // Task 3 opens "/6" and sets packKeptOpen so that the loadImage call in task 9
                    // reuses the open stream. Task 9 then closes it and clears the flag.
                    loadResource("/6");
                    packKeptOpen = true;
                    break;
                }
                case 4: {
                    ensureSpriteLoaded(5);
                    ensureSpriteLoaded(6);
                    ensureSpriteLoaded(9);
                    break;
                }
                case 5: {
                    ensureSpriteLoaded(2);
                    ensureSpriteLoaded(10);
                    ensureSpriteLoaded(11);
                    ensureSpriteLoaded(12);
                    ensureSpriteLoaded(13);
                    ensureSpriteLoaded(14);
                    ensureSpriteLoaded(15);
                    ensureSpriteLoaded(16);
                    ensureSpriteLoaded(17);
                    ensureSpriteLoaded(18);
                    ensureSpriteLoaded(19);
                    ensureSpriteLoaded(1);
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
                    packKeptOpen = false;
                    break;
                }
                case 10: {
                    initialize();
                    loadOrSaveProgress(false);
                    break;
                }
                case 11: {
                    break;
                }
                case 12: {
                    break;
                }
                case 13: {
                    GameCanvas.imagePalettes = null;
                    break;
                }
                case 14: {
                    if (!GameCanvas.firstLoad) {
                        loadSounds();
                    }
                    break;
                }
                case 20: {
                    GameCanvas.matchPaused = false;
                    if (GameCanvas.firstLoad) {
                        changeScreen(10);
                        GameCanvas.firstLoad = false;
                        System.gc();
                    }
                    else {
                        // comboCount 106 raises event 265 before comboCount is reset to -1.
                        if (GameCanvas.comboCount == 106) {
                            GameState.handleEvent(265);
                        }
                        GameCanvas.comboCount = -1;
                        changeScreen(2);
                        if (GameState.screenId == 32) {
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
                GameCanvas.clubData = null;
                GameCanvas.playerRecords = null;
                GameCanvas.attributeBits = null;
                GameCanvas.nameData = null;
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
        GameCanvas.progressBarShown = true;
        // The clip is reset to the full 400 x 240 area first so an earlier clip cannot cut off the
        // bar.
        Sprite.setClipRect(GameCanvas.graphics, 0, 0, 400, 240);
        GameCanvas.graphics.setColor(1515606);
        Sprite.fillClipRect(GameCanvas.graphics, n, n2 + 2, n3, 1 + (GameCanvas.firstLoad ? 1 : 0));
        GameCanvas.graphics.setColor(16742144);
        if (n4 > n5) {
            n4 = n5;
        }
        // The fill width is n4 * n3 / n5 after clamping n4 to n5. For example, 30 of 120 on a
        // 100-pixel bar fills 25. n5 must not be 0, and on the first load the bar is one pixel taller.
        Sprite.fillClipRect(GameCanvas.graphics, n, n2 + 2, n4 * n3 / n5, 1 + (GameCanvas.firstLoad ? 1 : 0));
        GameCanvas.graphics.setColor(13421772);
        Sprite.outlineClipRect(GameCanvas.graphics, n - 2, n2, n3 + 3, 4 + (GameCanvas.firstLoad ? 1 : 0));
    }

    public static Image loadImage(final String s) {
        try {
            // While packKeptOpen is set, the resource opened by pending task 3 stays open and is
            // neither reloaded nor closed here.
            if (!packKeptOpen) {
                loadResource(s);
            }
            final byte[] resource = readResource(3);
            if (!packKeptOpen) {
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
            // In mode 5 the existing imagePalettes rows are refilled in place, so they must already
            // hold at least paletteCount rows of colorCount entries.
            if (GameCanvas.mode != 5) {
                GameCanvas.imagePalettes = new int[paletteCount][];
            }
            for (int i = 0; i < paletteCount; ++i) {
                if (GameCanvas.mode != 5) {
                    GameCanvas.imagePalettes[i] = new int[colorCount];
                }
                for (int j = 0; j < colorCount; ++j) {
                    int color = dataInputStream.readByte() & 0xFF | (dataInputStream.readByte() & 0xFF) << 8
                            | (dataInputStream.readByte() & 0xFF) << 16 | (dataInputStream.readByte() & 0xFF) << 24;
                    // Any colour with zero alpha becomes 0, so all transparent pixels compare
                    // equal.
                    if ((color & 0xFF000000) == 0) {
                        color = 0;
                    }
                    GameCanvas.imagePalettes[i][j] = color;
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
                    final int color = GameCanvas.imagePalettes[0][value & mask];
                    // Each byte writes run + 1 pixels. With bits = 4, the byte 0x35 writes colour
                    // 5 four times.
                    for (int run = value >> bits; run >= 0; --run) {
                        array[pos++] = color;
                    }
                }
            }
            // The palettes stay in imagePalettes only in modes 5 and 6.
            if (GameCanvas.mode != 5 && GameCanvas.mode != 6) {
                GameCanvas.imagePalettes = null;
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

    /**
     * Lets a method without a throws clause pass on what it caught: errors and runtime exceptions
     * are rethrown as they are, and a checked exception comes back wrapped in a RuntimeException.
     */
    private static RuntimeException rethrow(final Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t.toString());
    }

    private static int readCountedStringTable(final InputStream inputStream) {
        try {
            // Slot 0 is never written and stays 0, so the first string starts at offset 0. The
            // last offset is the total byte count.
            GameCanvas.stringOffsets = new short[(GameCanvas.stringCount = readCountedShort(inputStream)) + 1];
            for (int i = 1; i < GameCanvas.stringCount + 1; ++i) {
                GameCanvas.stringOffsets[i] = (short)readCountedShort(inputStream);
            }
            GameCanvas.stringBytes = new byte[GameCanvas.stringOffsets[GameCanvas.stringCount] & 0xFFFF];
            readFully(inputStream, GameCanvas.stringBytes, GameCanvas.stringBytes.length);
        }
        catch (Exception ex) {}
        // Returns a memory estimate: the packed bytes plus 4 bytes per offset slot. For example,
        // 100 entries and 2000 bytes give 2000 + 404 = 2404.
        return GameCanvas.stringBytes.length + (GameCanvas.stringCount + 1 << 2);
    }

    static void loadStringTable(final String s, final int n) {
        try {
            GameCanvas.stringOffsets = null;
            GameCanvas.stringBytes = null;
            GameCanvas.stringCount = 0;
            loadResource(s);
            // Leaves the stream just past the entry's leading byte, and the table is then read
            // straight from the stream.
            seekEntry(n);
            readCountedStringTable(GameCanvas.resourceStream);
            closeStream();
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("*** Exception 6666666666666666661").append(ex).toString());
        }
    }

    static String getString(final int n) {
        if (n == 966) {
            GameCanvas.playClickNext = true;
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
                final int n3 = GameCanvas.stringBytes[i + k] & 0xFF;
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
    public static void ensureSpriteLoaded(final int kind) {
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
                GameCanvas.bracketRoundStart = array2;
            }
        }
        else if (n == 1) {
            GameCanvas.bracketLayout = new short[array[n2++]];
            for (int i = 0; i < GameCanvas.bracketLayout.length; ++i) {
                GameCanvas.bracketLayout[i] = readShort(array, n2);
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
     * userClub and add one otherwise, and the result is clamped to 0..n. Divisors come from
     * randomRange(1, ...), so they are never 0.
     */
    public static int computeModifiedStat(final int n, final int n2, final int n3) {
        int n4 = randomRange(0, n);
        if (n3 == 1) {
            if (n2 == GameCanvas.userClub) {
                n4 -= randomRange(0, GameState.statBounds[0]) / randomRange(1, 5);
            }
            else {
                n4 += randomRange(0, GameState.statBounds[0]) / randomRange(1, 5);
            }
        }
        else if (n3 == 2) {
            if (n2 == GameCanvas.userClub) {
                n4 -= randomRange(0, GameState.statBounds[0]) / randomRange(1, 10);
            }
            else {
                n4 += randomRange(0, GameState.statBounds[0]) / randomRange(1, 10);
            }
        }
        if (n3 == 3) {
            if (n2 == GameCanvas.userClub) {
                n4 -= randomRange(0, GameState.statBounds[0]) / randomRange(1, 5);
            }
            else {
                n4 += randomRange(0, GameState.statBounds[0]) / randomRange(1, 5);
            }
        }
        else if (n3 == 4) {
            if (n2 == GameCanvas.userClub) {
                n4 -= randomRange(0, GameState.statBounds[2]) / randomRange(1, 5);
            }
            else {
                n4 += randomRange(0, GameState.statBounds[1]) / randomRange(1, 5);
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

	protected static int moveWrapped(int backKey, int nextKey, int index, int count, boolean redraw) {
		if (processKey(backKey) || processKey(nextKey)) {
			// Records the index before the move. Only the two keys given change it.
			GameState.previousIndex = index;
			if (processKey(backKey)) {
				index--;
			} else {
				index++;
			}
			// Adding the count before the modulo wraps a step below zero to the last entry, for
			// example index 0, count 5, step back gives (-1 + 5) % 5 = 4. The count must be above
			// zero.
			index = (index + count) % count;
			// Raises redrawRequested when redraw is set; otherwise it keeps its value.
			redrawRequested = redraw ? true : redrawRequested;
		}
		return index;
	}
	protected static int moveClamped(int backKey, int nextKey, int index, int count, boolean redraw)  {
		GameState.previousIndex = index;
		// In state 67108869 the list is paged four entries at a time and the cursor is rebuilt
		// from the page, so page 2 starts at index 8.
		if (GameState.screenId == 67108869) {
			index = pageIndex << 2;
		}
		if (GameState.screenId == 67108869) {
			if ((processKey(1) || inTouchRect(240, 20, 40, 40)) && index > 0 && GameState.screenId == 67108869 && tapCompleted) {
				if (index - 4 < 0) {
					index = 0;
					pageIndex = 0;
				} else {
					index -= 4;
					pageIndex--;
				}
			}
		} else if (processKey(backKey)) {
			if (index > 0) {
				index--;
			}
		}
		if (GameState.screenId == 67108869) {
			if (processKey(0x10) || (inTouchRect(240, 177, 40, 40) && index < count - 4 && GameState.screenId == 67108869 && tapCompleted)) {
				// The last reachable page is count / 4 - 1, so 12 entries allow pages 0 to 2.
				if (pageIndex < count / 4 - 1) {
					if (index == 0) {
						index += 7;
						pageIndex++;
					} else if ((index + 7) > count) {
						// The index == 0 branch runs first, so this modulo never divides by zero.
						index += count - (count % index);
					} else {
						index += 7;
						pageIndex++;
					}
				}
			}
		} else if (processKey(nextKey)) {
			if (index < count - 1) {
				index++;
			}
		}
		redrawRequested = redraw ? true : redrawRequested;
		return index;
	}

	protected static int scrollCursor(int first, int count, int listMode, int step) {
		scrollArrows = 3;
		if (processKey(1)) {
			if (listMode == 1) {
				int pos = first;
				for (int i = 0; i < step; ++i) {
					// In mode 1, entries of -1 in candidateBuffer are skipped, so each step moves
					// to the next filled slot, not the next index.
					while (pos > 0 && candidateBuffer[pos] == -1) {
						--pos;
					}
					if (pos <= 0) {
						scrollArrows = 1;
						return 0;
					}
					pos--;
				}
				first = pos;
			} else if (first - step >= 0) {
				first -= step;
			} else {
				first = 0;
			}
			needsRedraw = true;
		} else if (processKey(16)) {
			if (listMode == 1) {
				int pos = first;
				for (int i = 0; i < step; ++i) {
					while (pos < candidateBuffer.length && candidateBuffer[pos] == -1) {
						pos++;
					}
					// In mode 1 the scan stops once it nears twice count.
					if (pos == candidateBuffer.length || pos + 1 >= (count << 1)) {
						scrollArrows = 2;
						return first;
					}
					pos++;
				}
				while (pos < candidateBuffer.length && candidateBuffer[pos] == -1) {
					pos++;
				}
				if (pos >= (count << 1)) {
					scrollArrows = 2;
					return first;
				}
				first = pos;
			} else if (first + step <= count - 1) {
				first += step;
			} else {
				// This snaps to the start of the last page, for example count = 10 and step 4 gives
				// 9 / 4 * 4 = 8.
				first = (count - 1) / step * step;
			}
			needsRedraw = true;
		}
		// Recomputes the edge flag after any move: 1 at the start, 2 when no further page exists,
		// 3 in between.
		if (first == 0) {
			scrollArrows = 1;
		} else if (listMode == 1) {
			int pos = first;
			for (int i = 0; i < step; ++i) {
				while (pos < candidateBuffer.length && candidateBuffer[pos] == -1) {
					pos++;
				}
				if (pos == candidateBuffer.length || pos + 1 >= (count << 1)) {
					scrollArrows = 2;
				}
				pos++;
			}
			while (pos < candidateBuffer.length && candidateBuffer[pos] == -1) {
				pos++;
			}
			if (pos >= (count << 1)) {
				scrollArrows = 2;
			}
		} else if (first + step >= count) {
			scrollArrows = 2;
		}
		redrawRequested = true;
		return first;
	}

	public static void fillShorts(short[] array, short value) {
		for (int i = 0; i < array.length; ++i) {
			array[i] = value;
		}
	}
	public static void fillBytes(byte[] array, byte value) {
		for (int i = 0; i < array.length; ++i) {
			array[i] = value;
		}
	}
	public static void collectGarbage() {
		System.gc();
	}
	static void drawTeamCrest(Graphics g, int crestId, int x, int y) {
		// Symbol ids are split into ranges, one sprite sheet each, and the range start is
		// subtracted to get the frame. Id 100 draws frame 14 of sprites[15]. Ids above 259 draw
		// nothing.
		if (crestId <= 43) {
			sprites[10].drawAllParts(g, crestId, x, y, 0, 0, 0);
		} else if (crestId <= 85 && crestId > 43) {
			sprites[16].drawAllParts(g, crestId - 44, x, y, 0, 0, 0);
		} else if (crestId <= 127 && crestId > 85) {
			sprites[15].drawAllParts(g, crestId - 86, x, y, 0, 0, 0);
		} else if (crestId <= 167 && crestId > 127) {
			sprites[11].drawAllParts(g, crestId - 128, x, y, 0, 0, 0);
		} else if (crestId <= 203 && crestId > 167) {
			sprites[17].drawAllParts(g, crestId - 168, x, y, 0, 0, 0);
		} else if (crestId <= 219 && crestId > 203) {
			sprites[14].drawAllParts(g, crestId - 204, x, y, 0, 0, 0);
		} else if (crestId <= 239 && crestId > 219) {
			sprites[13].drawAllParts(g, crestId - 220, x, y, 0, 0, 0);
		} else if (crestId <= 259 && crestId > 239) {
			sprites[12].drawAllParts(g, crestId - 240, x, y, 0, 0, 0);
		}
	}
	static void drawSelector(Graphics g, int x, int y) {
		// The clip is one pixel larger on every side than the outline, so its edges are not cut
		// off.
		Sprite.setClipRect(g, x - 1, y - 1, 23, 16);
		g.setColor(0);
		Sprite.outlineClipRect(g, x, y, 21, 14);
	}

	public static void drawRadarLabels(boolean isKeeper) {
		// Labels sit round the centre 286,165. Each offset is 36 * factor >> 8, so a factor of 181
		// gives 25.
		int diagRight = 286 + (36 * radarDiagScale >> 8);
		int diagLeft = 286 - (36 * radarDiagScale >> 8);
		int axisRight = 286 + (36 * radarAxisScale >> 8);
		int axisLeft = 286 - (36 * radarAxisScale >> 8);
		int diagBottom = 165 + (36 * radarDiagScale >> 8);
		int diagTop = 165 - (36 * radarDiagScale >> 8);
		int axisBottom = 165 + (36 * radarAxisScale >> 8);
		int axisTop = 165 - (36 * radarAxisScale >> 8);
		drawText(graphics, getString(isKeeper ? 606 : 605), 286, axisTop - lineHeights[0], 2, 0);
		drawText(graphics, getString(599), 286, axisBottom, 2, 0);
		drawText(graphics, getString(600), diagRight + lineHeights[0] / 2, diagTop - lineHeights[0] / 2, 17, 0);
		drawText(graphics, getString(601), axisRight, 165, 16, 0);
		drawText(graphics, getString(662), diagRight + lineHeights[0] / 2, diagBottom, 1, 0);
		drawText(graphics, getString(602), diagLeft - lineHeights[0] / 2, diagBottom, 4, 0);
		drawText(graphics, getString(603), axisLeft, 165, 20, 0);
		drawText(graphics, getString(604), diagLeft - lineHeights[0] / 2, diagTop - lineHeights[0] / 2, 20, 0);
	}
	// Outlines an octagon whose vertex distances come from eight attribute levels.
	public static void drawSkillRadar(int player, int shape, int color) {
		int level0 = getBracket(getAttribute(player, 0)) + 1;
		int level1 = getBracket(getAttribute(player, 1)) + 1;
		int level2 = getBracket(getAttribute(player, 2)) + 1;
		int level3 = getBracket(getAttribute(player, 3)) + 1;
		int level4 = getBracket(getAttribute(player, 4)) + 1;
		int level5 = getBracket(getAttribute(player, 5)) + 1;
		int level6 = getBracket(getAttribute(player, 6)) + 1;
		int level7 = getBracket(getAttribute(player, 7)) + 1;
		radarX[shape][0] = 286;
		radarY[shape][0] = 165 - ((level0 << 2) * radarAxisScale >> 9);
		radarX[shape][1] = 286 + ((level2 << 2) * radarDiagScale >> 9);
		radarY[shape][1] = 165 - ((level2 << 2) * radarDiagScale >> 9);
		radarX[shape][2] = 286 + ((level4 << 2) * radarAxisScale >> 9);
		radarY[shape][2] = 165;
		radarX[shape][3] = 286 + ((level3 << 2) * radarDiagScale >> 9);
		radarY[shape][3] = 165 + ((level3 << 2) * radarDiagScale >> 9);
		radarX[shape][4] = 286;
		radarY[shape][4] = 165 + ((level1 << 2) * radarAxisScale >> 9);
		radarX[shape][5] = 286 - ((level7 << 2) * radarDiagScale >> 9);
		radarY[shape][5] = 165 + ((level7 << 2) * radarDiagScale >> 9);
		radarX[shape][6] = 286 - ((level6 << 2) * radarAxisScale >> 9);
		radarY[shape][6] = 165;
		radarX[shape][7] = 286 - ((level5 << 2) * radarDiagScale >> 9);
		radarY[shape][7] = 165 - ((level5 << 2) * radarDiagScale >> 9);
		graphics.setColor(color);
		for (int i = 0; i < radarX[0].length; ++i) {
			// The modulo joins the last vertex back to the first, closing the outline.
			Sprite.drawClipLine(graphics, radarX[shape][i % radarX[0].length], radarY[shape][i % radarX[0].length], radarX[shape][(i + 1) % radarX[0].length], radarY[shape][(i + 1) % radarX[0].length]);
		}
	}
	protected static int drawText(Graphics g, String text, int x, int y, int anchor, int palette) {
		// A null string draws nothing and reports a width of 0.
		if (text == null) {
			return 0;
		}
		return drawStyledText(g, text, text.length(), x, y, anchor, 0, palette);
	}
	public static int countLines(String text) {
		int pos;
		int lines;
		// The cache matches by reference, so an equal string in a different object is counted
		// again. A null argument with no cached match throws NullPointerException.
		if (cachedText == text && text != null) {
			lines = cachedLineCount;
		} else {
			lines = 1;
			pos = -1;
			// Each '^' starts a new line, so "a^b^c" counts 3.
			while ((pos = text.indexOf('^', pos + 1)) >= 0) {
				lines++;
			}
			cachedLineCount = lines;
			cachedText  = text;
		}
		return lines;
	}

	private static int drawStyledText(Graphics g, String text, int count, int x, int y, int anchor, int var6, int palette) {
		Sprite font = Sprite.fontSprites[0];
		if (highlightOn == 0) {
			font.setPalette(palette);
		}
		byte lineHeight = lineHeights[0];
		int glyphHeight = lineHeights[0] - lineLeading[0];
		int penX = x;
		try {
			// Bit 0x4 right-aligns and bit 0x2 centres on the measured width. Bit 0x8 lifts by the
			// full line height and bit 0x10 by half the height less lineLeading[0].
			if ((anchor & 0x6) != 0) {
				int width = textWidth(text, 0);
				if ((anchor & 0x4) != 0) {
					penX -= width;
				} else if ((anchor & 0x2) != 0) {
					penX -= width >> 1;
				}
			}
			if ((anchor & 0x8) != 0) {
				y -= lineHeight;
			} else if ((anchor & 0x10) != 0) {
				y -= glyphHeight >> 1;
			}
			for (int i = 0; i < count; ++i) {
				char c;
				if ((c = text.charAt(i)) == '`' || c == '{') {
					if (c == '`' && GameState.screenId == 4097) {
						continue;
					}
					if (highlightOn == 0) {
						int highlightPalette = 3;
						if (c == '`') {
							highlightPalette = 1;
						} else {
							// After '{' the next letter picks the highlight palette. An unknown
							// letter steps the index back so that letter is drawn as normal text.
							switch (text.charAt(++i)) {
							case 66:
							case 98:
								highlightPalette = 3;
								break;
							case 79:
							case 111:
								highlightPalette = 1;
								break;
							case 82:
							case 114:
								highlightPalette = 2;
								break;
							case 89:
							case 121:
								highlightPalette = 1;
								break;
							default:
								--i;
							}
						}
						font.setPalette(highlightPalette);
						highlightOn = 1;
					} else {
						font.setPalette(palette);
						highlightOn = 0;
					}
				} else if (c == '~' || c == '|') {
					Sprite.setClipRect(g, 0, 0, 400, 240);
					if (c == '|') {
						penX += 2;
					} else {
						try {
							c = text.charAt(++i);
							if (!clipping) {
								if (c== '*' || c == '#') {
									if (c== '*') {
										if (GameState.otherClubSymbol != -1 && GameState.otherClubSymbol < 65535) {
											drawTeamCrest(g, GameState.otherClubSymbol, penX + 12, y - 4);
											if (processKey(2048) || inTouchRect(penX + 12, y - 4, 30, 20) && tapCompleted) {
												GameState.triggerAction(1, 0);
											}
										}
									} else if (GameState.ownClubSymbol != -1) {
										drawTeamCrest(g, GameState.ownClubSymbol, penX + 12, y - 4);
										if (processKey(512) || inTouchRect(penX + 12, y - 4, 30, 20) && tapCompleted) {
											GameState.triggerAction(0, 0);
										}
									}
								} else {
									sprites[5].drawAllParts(g, 98, penX + 12, y - 4, 0, 0, 0);
									if (processKey(1024) || inTouchRect(penX + 12, y - 4, 30, 20) && tapCompleted) {
										addToShortlist(markedPlayerId);
										GameState.triggerAction(1, 1);
										selectedIndex = -1;
										GameState.actionArgs[0] = (short)markedPlayerId;
										GameState.actionState = 1;
									}
								}
								penX += 3;
							}
							// Every '~' code takes 36 pixels, matching the width textWidth counts
							// for it.
							penX += 36;
						} catch(Exception ex) {
							System.out.println(new StringBuffer().append("Exception ********** 111111111").append(ex).toString());
						}
					}
				} else {
					if (GameState.languageCodes[GameState.languageIndex] == "FR" && c == '_' && charIndex(text.charAt(i + 1)) > digitBase) {
						c = ' ';
					}
					int glyph = charIndex(c);
					if (c== '$') {
						if (GameState.screenId != 67108865 && GameState.screenId != 67108866 && GameState.screenId != 67108869 && GameState.screenId != 67108867 || GameState.screenId == 67108867 && GameState.detailMode) {
							glyph = glyph - 2 + currencyIndex;
						}
					} else if (c == '\u0141') {
						glyph = 90;
					}
					try {
						if (glyph == -1) {
							penX += 4 + fontSpacing[0];
						} else if (glyph >= 0) {
							int advance = glyphWidth(font, glyph) + fontSpacing[0];
							// These Thai glyph indices take no advance.
							if (GameState.languageCodes[GameState.languageIndex] == "TH" && (glyph >= 63 && glyph <= 67 || glyph >= 119 && glyph <= 125 || glyph >= 133 || glyph == 116)) {
								advance = 0;
							}
							if (c== '=') {
								advance += 2;
							}
							penX += 1;
							// With clipping on, only glyphs wholly between clipLeft and clipMax
							// are drawn, but the pen still advances.
							if (!clipping || penX > clipLeft && penX + advance < clipMax) {
								// Centres the final glyph in an 8-pixel cell, for example width 4
								// shifts by (8 - 4 + 1) >> 1 = 2.
								if (GameState.centerLastGlyph && i == count- 1) {
									if (advance > 8) {
										glyphShift = -(advance - 8 - 1) >> 1;
									} else {
										glyphShift = 8 - advance + 1 >> 1;
									}
									penX += glyphShift;
								}
								font.drawAllParts(g, glyph, penX, y, 0, 0, 0);
							}
							penX += advance;
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return penX - x;
	}

	private static int charIndex(char c) {
		int index = -1;

		// A-Z
		if (c >= 'A' && c <= 'Z') {
			index = indexA + (c - 'A');
		}
		// a-z
		else if (c >= 'a' && c <= 'z') {
			index = indexA + (c - 'a');
		}
		// 0-9
		else if (c >= '0' && c <= '9') {
			index = digitBase + (c - '0');
		}
		// Symbols
		else if (c > ' ') {
			index = alphabet.indexOf(c);
			if (index == -1) {
				if (GameState.languageCodes[GameState.languageIndex] == "TH") {
					// Thai-specific
					if (index == -1 && c == 0x7c) index = 147;
					if (index == -1 && c == 0x5e) index = 148;
				} else {
					// Try uppercase variant
					index = alphabet.indexOf(c - 32);

					// Handle both lowercase and uppercase Ё/ё
					if (index == -1 && (c == 0x0401 || c == 0x0451)) {
						index = alphabet.indexOf(0xcb); // Ë
					}

					// Vietnamese-specific
					if (GameState.languageCodes[GameState.languageIndex] == "VI" &&
							index == -1 && c == 0x20ab) {
						index = alphabet.indexOf(0x110); // dong sign drawn with the Đ glyph
					}
				}
			}

			// Handle invalid characters
			if (index == -1 && c != 0xfe) {
				index = -1;
			}
		}

		return index;
	}
	protected static int textWidth(String s, int fontIndex) {
		int width = 0;
		int count = s.length();
		Sprite font = null;
		try {
			font = Sprite.fontSprites[fontIndex];
		} catch(Exception ex) {
			System.out.println(new StringBuffer().append("***Exception 3333333333").append(ex).toString());
		}
		int glyph = 0;
		for (int i = 0; i < count; ++i) {
			char c;
			// The character after '{' is a palette letter and is not measured, matching
			// drawStyledText.
			if ((c = s.charAt(i)) != '`' && c != '{' && (i <= 0 || s.charAt(i - 1) != '{')) {
				try {
					glyph = charIndex(c);
				} catch(Exception ex) {
					System.out.println(new StringBuffer().append("***Exception 8888888888").append(ex).toString());
				}
				if (glyph == -1) {
					if (c== '~') {
						width += 36;
						++i;
					} else {
						width += 4 + fontSpacing[fontIndex];
					}
				} else {
					width += glyphWidth(font, glyph) + fontSpacing[fontIndex];
				}
				++width;
			}
		}
		// Drops the spacing added after the last glyph. Two glyphs of width 5 with spacing 1 give
		// 7 + 7 - 1 = 13.
		return width - fontSpacing[fontIndex];
	}

	// Glyph widths sit at offset 2 of each four-byte entry; some languages use their own tables.
	protected static int glyphWidth(Sprite data, int glyphIndex) {
		if (GameState.languageCodes[GameState.languageIndex] == "TH") {
			// Glyph 3 reads byte (3 << 2) + 2 = 14.
			return glyphBoxesThai[(glyphIndex << 2) + 2];
		}
		if (GameState.languageCodes[GameState.languageIndex] == "VI") {
			return glyphBoxesVietnamese[(glyphIndex << 2) + 2];
		}
		if (GameState.languageCodes[GameState.languageIndex] == "FR") {
			return glyphBoxesFrench[(glyphIndex << 2) + 2];
		}
		return data.partRects[(glyphIndex << 2) + 2];
	}

	static String wrapText(String text, int leftX, int rightEdge) {
		return wrapText(text, leftX, rightEdge, false);
	}




    // Wraps text to fit between x and the right edge; '^' separates lines, '`' toggles quoted text.
    private static String wrapText(String s, int i, int j, boolean reflow) {
        // The cache is keyed on the string reference alone. A repeat call with the same object
        // returns the earlier result whatever i, j and reflow are, and an equal but distinct string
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
            boolean flag1 = reflow;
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
                s8 = s8 + "`" + s3.substring(l3, s3.length()) + "^";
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

    public static void drawMessageBox(String text) {
        drawTextBox(text,225,390,0x43,7,12,1);
    }

    public static void drawTextBox(String text, int leftX, int rightEdge,
            int baseY, int rowHeight, int visibleLines, int textAnchor) {
            // textWindowTop keeps the unshifted top. renderLines draws only rows between it and
            // maxLines - 1 rows below, so shifting baseY up by a page brings the next page into
            // that window.
            textWindowTop = baseY;
            String wrapped = wrapText(text, leftX, rightEdge, false);

            int numDisplayed = countLines(wrapped);

            if (numDisplayed > visibleLines) {
                // Arguments reach renderLines shifted by position: rowHeight becomes the line height
                // and visibleLines the visible line limit, so blinkTick is one page. With rowHeight 7
                // and visibleLines 12: 28 / 3 = 9 px per row, 12 * 9 = 108 px.
                int blinkTick = visibleLines * ((rowHeight << 2) / 3);
                ++pageFlipTick;
                // For 9 of every 20 calls (pageFlipTick 11 to 19) the second page shows, so text longer
                // than visibleLines lines alternates between two pages.
                if (pageFlipTick % 20 > 10) {
                    baseY -= blinkTick;
                }
                // The reset keeps the counter far from overflow; the flip cycle just restarts.
                if (pageFlipTick > 10000) {
                    pageFlipTick = 0;
                }
            }
            renderLines(text, leftX, baseY, rowHeight,
                    textAnchor, 0, visibleLines, false, rightEdge, false);
    }

    public static void drawWrappedText(String text, int leftX, int rightEdge,
            int baseY, int rowHeight, int visibleLines) {
        textWindowTop = baseY;
        String wrapped = wrapText(text, leftX, rightEdge, false);
        int numDisplayed = countLines(wrapped);
        if (numDisplayed > visibleLines) {
            // The page count is rounded up: 25 lines at 12 per page give 2 + 1 = 3.
            textPageCount = numDisplayed / visibleLines;
            textPageCount += numDisplayed % visibleLines == 0 ? 0 : 1;

            int blinkTick = visibleLines * ((rowHeight << 2) / 3);
            // textPage picks the page. textPage 2 with rowHeight 7 and visibleLines 12 moves the text
            // up 2 * 108 = 216 px, into the window kept by textWindowTop.
            baseY -= textPage * blinkTick;
        } else {
            textPageCount = 0;
        }
        int align = 1;
        if (GameState.screenId == 41 ||
                GameState.screenId == 67108870) {
            // Drawing starts from the midpoint with style 2, and renderLines recovers the left
            // edge for wrapping. x 20 and edge 380 give 200, a band of 360, and a wrap origin of
            // 200 - 180 = 20.
            leftX = (leftX + rightEdge) >> 1;
            align = 2;
        }
        renderLines(wrapped, leftX, baseY, rowHeight,
                align, 0, visibleLines, false, rightEdge, false);
    }

    protected static void drawLabel(Graphics g, String text, int xStart,
            int yStart, int lineWidth, int lineHeight, int textPalette, int index) {
        int nx = tickerX[index];
        // The clip runs from one pixel inside the left edge to two inside the right; clipping is
        // true only during this draw.
        clipLeft = xStart + 1;
        clipMax = ((xStart + lineWidth) - 2);
        clipping = true;
        int x = drawText(g, text, nx, yStart + lineHeight / 2 + 2, 0x11, textPalette);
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
                tickerX[index] = nx;
                tickerWidths[index] = x;
                break;
            }
            i++;
        } while (true);
    }

    protected static int drawTextInBounds(String text, int x, int y,
            int rowHeight, int textAnchor, int textPalette) {

        // Arguments shift by position: rowHeight becomes the line height and textAnchor the style
        // bits. There is no line limit (-1), the right edge is 0x183 and single line breaks are
        // joined (flag true). Returns the total line count.
        return renderLines(text, x, y, rowHeight, textAnchor, textPalette,
                -1, false, 0x183, true);
    }

    protected static int renderLines(String text, int textX, int textY,
            int lineHeight, int textAnchor, int textPalette, int maxLines,
            boolean rawLineHeight, int rightEdge, boolean reflow) {
        if (GameState.screenId == 1030 || GameState.screenId == 133) {
            rightEdge = 390;
        }
        if (GameState.screenId == 4194307) {
            rightEdge = 396;
        }

        // Horizontal origin used only for wrapping; lines are drawn at textX
        int wrapX = textX;
        int maxWidth = 400;
        // With bit 2 the band is centred on textX and twice the distance to the right edge wide. With
        // bit 4 it ends at textX, using 400 unless bit 2 also set it.
        if ((textAnchor & 2) != 0) {
            maxWidth = ((rightEdge - textX) << 1);
        }
        if ((textAnchor & 4) != 0) {
            wrapX = (textX - maxWidth);
        } else if ((textAnchor & 2) != 0) {
            wrapX = (textX - (maxWidth >> 1));
        }
        // With rightEdge -1 the wrap band runs from 13 to 0x183.
        if (wrapX < 13 && rightEdge == -1) {
            wrapX = 13;
        }

        // Screen 41 text is drawn as given, split only at its own '^'.
        String wrapped = GameState.screenId == 41 ? text : wrapText(text, wrapX,
                rightEdge == -1 ? 0x183 : rightEdge, reflow);
        int lineCount = 0;
        int currentY = textY;
        int offset = 0;

        // Unless rawLineHeight, rows are 4/3 of lineHeight, truncated: 7 gives 9 and 12 gives 16.
        int scaledLineHeight = rawLineHeight ? lineHeight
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
                    drawText(graphics, txt, textX, currentY, textAnchor, textPalette);
                } else if (currentY >= textWindowTop && currentY <= textWindowTop
                        + scaledLineHeight * (maxLines - 1)) {
                    String txt = wrapped.substring(offset, nextSep);
                    // On screen 41, long text gets "%S0" replaced by a space and the
                    // MIDlet-Version property, which is read once and kept.
                    if (GameState.screenId == 41 && wrapped.length() > 200
                            && txt != null && txt.length() > 1
                            && txt.indexOf("%S0") != -1) {
                        if (appVersion == null) {
                            appVersion = GloftRFM3.midlet
                                    .getAppProperty("MIDlet-Version");
                        }
                        txt = replaceAll(txt, "%S0", " " + appVersion);
                    }
                    drawText(graphics, txt, textX, currentY, textAnchor, textPalette);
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
        if (s2.length() != 0)
            s = replaceAll(s, s2, s3);
        if (s4.length() != 0) {
            s = replaceAll(s, s4, s5);
        }
        return s;
    }

    static void resetInput() {
        keysHeld = keysPressed = keysReleased = doublePress = firstPress = pressFrames = 0;
        // replayKeys and replayTimes need at least 6 entries before this runs.
        for (int j = 0; j < 6; j++) {
            replayKeys[j] = 0;
            replayTimes[j] = 0L;
        }

        keyMapIndex = 0;
    }

    static boolean isKeyHeld(int keyMask) {
        // Team masks fire only while a press is held, and touchedArrow becomes -1 so one press
        // counts once. Otherwise the bits of keysHeld are tested.
        if ((((keyMask & 131136) != 0 && touchedArrow == 0)
                || ((keyMask & 32772) != 0 && touchedArrow == 1)
                || ((keyMask & 16385) != 0 && touchedArrow == 2) || ((keyMask & 65552) != 0 && touchedArrow == 3))
                && isPointerPressed) {
            touchedArrow = -1;
            return true;
        }
        if ((keysHeld & keyMask) != 0)
            return true;
        else
            return false;
    }

    static boolean anyKeyPressed() {
        if (keysPressed != 0)
            return true;
        else
            return false;

    }

    static boolean processKey(int keyMask) {
        boolean result = false;
        // 8448 is the 8192 and 256 bits together. Touch tests come first and need a completed tap
        // (tapCompleted).
        if ((keyMask == 8448 || keyMask == 8192) && isTouchOnOkKey()
                && tapCompleted) {
            if (GameState.screenId == 256)
                stopSound();
            playSound(8);
            result = true;
        } else if (keyMask == 4096 && isTouchOnBackKey() && tapCompleted) {
            backKeyUsed = true;
            if (GameState.screenId != 38)
                playSound(9);
            result = true;
        } else if ((((keyMask & 131136) != 0 && touchedArrow == 0)
                || ((keyMask & 32772) != 0 && touchedArrow == 1)
                || ((keyMask & 16385) != 0 && touchedArrow == 2)
                || ((keyMask & 65552) != 0 &&  touchedArrow == 3)) && tapCompleted) {
            if (keyMask == 68) {
                result = true;
            } else {
                result = true;
                touchedArrow = -1;
            }
        } else {
            // Keys are read only when no touch is pending.
            if (!isPointerPressed && !tapCompleted) {
                if (GameState.inputLocked)
                    return false;
                if (mode == 2
                        || mode == 9
                        || mode == 4) {
                    // The sound is chosen from all bits in keysPressed, in this order. keySoundPlayed stops
                    // repeats while it stays set.
                    if (((keysPressed & keyMask) != 0) && !keySoundPlayed) {
                        if (((keysPressed & 4096) != 0)
                                && (mode == 4))
                            playSound(11);
                        else if (((keysPressed & 8192) != 0)
                                && (mode == 4)) {
                            stopSound();
                            playSound(8);
                        } else if (((keysPressed & 4096) != 0)
                                && (GameState.screenId != 38))
                            playSound(9);
                        else if ((keysPressed & 245845) != 0)
                            playSound(-1);
                        else if ((keysPressed & 8448) != 0)
                            if ((((keysPressed & 8192) != 0) && GameState.screenId == 134)
                                    || playClickNext) {
                                playSound(11);
                                playClickNext = false;
                            } else {
                                if ((mode == 9)
                                        && (GameState.menuIndex == 0)) {
                                    bypassSoundCache = true;
                                    soundOn = true;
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
                                bypassSoundCache = false;
                            }
                        keySoundPlayed = true;
                    }
                }
                // result is assigned inside the test. confirmKeyUsed follows the 8448 bits and
                // backKeyUsed only an exact 4096.
                if ((result = (keysPressed & keyMask) != 0)) {
                    if ((keyMask & 8448) != 0) {
                        confirmKeyUsed = true;
                    } else
                        confirmKeyUsed = false;
                    if (keyMask == 4096)
                        backKeyUsed = true;
                    else
                        backKeyUsed = false;

                }
            }
        }
        return result;
    }

    /**
     * Same touch and key tests as processKey, without sounds, team areas or the inputLocked check;
     * the lower-panel case still sets backKeyUsed.
     */
    static boolean peekKey(int keyMask) {
        if ((keyMask == 8448 || keyMask == 8192) && isTouchOnOkKey()
                && tapCompleted) {
            return true;
        } else if (keyMask == 4096 && isTouchOnBackKey() && tapCompleted) {
            backKeyUsed = true;
            return true;
        } else {
            return (!isPointerPressed && !tapCompleted)
                    && ((keysPressed & keyMask) != 0);
        }

    }

    protected void keyPressed(int i) {
    }

    protected void keyReleased(int i) {
    }

    static boolean checkFireKey() {
        boolean result = false;
        if ((isPointerPressed | tapCompleted))
            return false;
        if (mode == 2) {
            if ((keysPressed & 256) != 0) {
                if ((keysPressed & 4096) != 0)
                    playSound(9);
                else if ((keysPressed & 245845) != 0)
                    playSound(-1);
                else if ((keysPressed & 8448) != 0)
                    playSound(8);
            }
        }
        if ((result = (keysPressed & 256) != 0)) {
            confirmKeyUsed = true;
            backKeyUsed = false;
        }
        return result;
    }

    private static void clearTouch() {
        // The hit tests here read these only while one of the flags is set, and both flags are
        // cleared.
        pointerX = -1;
        pointerY = -1;
        releaseX = -1;
        releaseY = -1;
        isPointerPressed = false;
        tapCompleted = false;
        touchStarted = false;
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
    private static boolean isTouchBlocked(int x, int y) {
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
            if (matchPaused && !GameState.dialogOpen) {
                if (GameState.listScrolled) {
                    if (!inRect(0, 89, 200, 31, x, y))
                        return true;
                } else if (!inRect(0, 50, 200, 31, x, y)) {
                    return true;
                }
            }
        }
        if (GameState.uiState == 5 && !matchPaused && mode == 2 && GameState.menuReady && !GameState.dialogOpen)
        {
            if (!inRect(0, 50, 200, 31, x, y))
            {
                return true;
            }

        }
        return false;
    }

    protected void pointerPressed(int x, int y) {
        // While progressBarShown is set, every touch is ignored.
        if (progressBarShown)
            return;
        if (GameState.screenId == 38)
            SoundPlayer.onPress(x, y);

        // The screen is rotated, so the axes are swapped
        int xx = y;
        int yy = 240 - x;
        if (GameState.uiState > 0 && GameState.uiState < 15) {
            if (isTouchBlocked(xx, yy)) {
                clearTouch();
                return;
            }
        }
        pointerX = xx;
        pointerY = yy;
        isPointerPressed = true;
        touchStarted = true;
        framesSinceTouch = 0;
        touchedArrow = -1;
        touchActive = true;
    }

    protected void pointerReleased(int x, int y) {
        if (progressBarShown)
            return;
        pendingTaps = 1;
        if (GameState.screenId == 38)
            SoundPlayer.onRelease(x, y);
        int xx = x;
        int yy = y;
        // When syntheticRelease is set, this one release is used unrotated and the flag is cleared.
        if (!syntheticRelease) {
            xx = y;
            yy = 240 - x;
        } else {
            syntheticRelease = false;
        }
        if (GameState.uiState > 0 && GameState.uiState < 15) {
            if (isTouchBlocked(xx, yy)) {
                clearTouch();
                return;
            }
        }
        // Release clears the live position and stores the tap point in releaseX and
        // releaseY; tapCompleted marks a completed tap.
        pointerX = 0;
        pointerY = 0;
        releaseX = xx;
        releaseY = yy;
        isPointerPressed = false;
        tapCompleted = true;
        framesSinceTouch = 0;
        touchActive = false;
    }

    protected void pointerDragged(int x, int y) {
        if (progressBarShown)
            return;
        dragTicks = 5;
        if (GameState.screenId == 38)
            SoundPlayer.onDrag(x, y);
        int xx = y;
        int yy = 240 - x;
        if (GameState.uiState > 0 && GameState.uiState < 15) {
            if (isTouchBlocked(xx, yy)) {
                clearTouch();
                return;
            }
        }

        pointerX = xx;
        pointerY = yy;
        touchActive = true;
    }

    public static int navigateFiveChoices(int x, int nx, int choiceIndex) {
        // While slideInFrame is under 14 the two buttons slide in: at 0 they sit at x - 23 and nx +
        // 3, at 12 at x - 17 and nx - 3, and from 14 on both sit 7 left.
        if (GameState.slideInFrame < 14) {
            x = x - 7 - 16 + (GameState.slideInFrame >> 1);
            nx = nx + 3 - (GameState.slideInFrame >> 1);
        } else {
            x -= 7;
            nx -= 7;
        }
        // A nonzero framesSinceTouch disables touch navigation.
        if (framesSinceTouch != 0) {
            return choiceIndex;
        }
        if (tapCompleted && releaseX > x && releaseX < x + 14
                && releaseY > 157 && releaseY < 180) {
            redrawRequested = true;
            // Adding 5 before % keeps the result in 0 to 4, since Java's % keeps the sign: 0 - 1 +
            // 5 = 4.
            choiceIndex = choiceIndex - 1 + 5;
            return choiceIndex % 5;
        }
        if (tapCompleted && releaseX > nx && releaseX < nx + 14
                && releaseY > 157 && releaseY < 180) {
            redrawRequested = true;
            choiceIndex = choiceIndex + 1 + 5;
            return choiceIndex % 5;
        }
        return choiceIndex;
    }

    protected static int navigateHorizontal(int choiceIndex) {
        if (framesSinceTouch != 0)
            return choiceIndex;
        // The arrows span x 104 to 130 and 270 to 296, y 74 to 108. The index wraps within 0 to 7
        // the same way.
        if (tapCompleted && releaseX > 103 && releaseX < 131
                && releaseY > 73 && releaseY < 109) {
            choiceIndex = choiceIndex - 1 + 8;
            return choiceIndex % 8;
        }
        if (tapCompleted && releaseX > 269 && releaseX < 297
                && releaseY > 73 && releaseY < 109) {
            choiceIndex = choiceIndex + 1 + 8;
            return choiceIndex % 8;
        } else {
            return choiceIndex;
        }
    }

    /**
     * col and row are the cell width and height, and step is cells per row: step 3 puts index 4 at
     * row 1, column 1.
     */
    protected static int hitTestGrid(int x, int y, int cellWidth, int cellHeight, int xspace, int yspace,
            int fallback, int perRow, int count) {
        int hitRow = 0;
        int hitCol = 0;
        // Returns fallback here, but -1 when no touch is pending or nothing is hit.
        if (framesSinceTouch != 0)
        	return fallback;
        int _animationPhase = 0;
        int _bufferHeight = 0;
        // A held press uses the live position; otherwise the last release point is used.
        if (isPointerPressed) {
            _animationPhase = pointerX;
            _bufferHeight = pointerY;
        } else if (tapCompleted) {
            _animationPhase = releaseX;
            _bufferHeight = releaseY;
        } else {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            hitRow = i / perRow;
            hitCol = i % perRow;
            if (_animationPhase > x + hitCol * xspace
                    && _animationPhase < x + hitCol * xspace + cellWidth
                    && _bufferHeight > y + hitRow * yspace
                    && _bufferHeight < y + hitRow * yspace + cellHeight) {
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
        } else if (tapCompleted) {
            _animationPhase = releaseX;
            _bufferHeight = releaseY;
        } else {
            return -1;
        }

        // Rows start at y and repeat every stepY, so a touch in the gap between height and stepY
        // hits nothing. With y 50, height 30 and stepY 35, a touch at y 90 is row 1.
        if (_animationPhase > temp_x && _animationPhase < temp_x + width
                && _bufferHeight > temp_y) {
            for (int i = 0; i < count; i++) {
                if (_bufferHeight > temp_y && _bufferHeight < temp_y + height) {
                    redrawRequested = true;
                    // The sound plays only on release, and not on screens 39 and 16384.
                    if (tapCompleted && GameState.screenId != 39
                        && GameState.screenId != 16384)
                        playSound(8);
                    return i;
                }
                temp_y += stepY;
            }
        }

        return -1;
    }

    protected static boolean checkConfirmButton(int buttonTop) {
        // A fixed 150 by 40 area at x 127; the sound plays only on release.
        if (isTouchInRect((127), buttonTop, 150, 40, false)) {
            if (tapCompleted)
                playSound(8);
            return true;
        }
        return false;
    }

    protected static boolean inTouchRect(int x, int y, int w, int h) {
        return isTouchInRect(x, y, w, h, false);
    }


    /**
     * Touch test of a rectangle.
     * @param x       left edge of the rectangle
     * @param y       top edge of the rectangle
     * @param width   width of the rectangle
     * @param height  height of the rectangle
     * @param doClick when true, returns false at once unless framesSinceTouch is 0
     * @return whether the touch is inside
     */
    protected static boolean isTouchInRect(int x, int y, int width, int height, boolean doClick)
    {
        if (doClick && framesSinceTouch != 0)
            return false;

        int curX, curY;
        if (isPointerPressed)
        {
            curX = pointerX;
            curY = pointerY;
        }
        else
        {
            if (!tapCompleted)
                return false;
            curX = releaseX;
            curY = releaseY;
        }

        // Edges count as outside. While not pressed, the release point is used, but only when
        // tapCompleted is set.
        if (curX <= x || curX >= x + width || curY <= y || curY >= y + height)
            return false;

        return true;
    }


    /**
     * Touch test of a button (60 wide, y range 218 to 278).
     * @param buttonX left edge of the button
     * @return whether the touch is on the button
     */
    protected static boolean isTouchInButton(int buttonX)
    {
        if (framesSinceTouch != 0)
            return false;

        // The button is hit only strictly inside the x range (buttonX, buttonX+60) and the y range
        // (218, 278).
        if (pointerX <= buttonX || pointerX >= buttonX + 60 ||
            pointerY <= 218 || pointerY >= 278)
            return false;

        return true;
    }

    /**
     * Tests whether the event flag is 1, and clears it if so.
     * @return whether the event was set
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
     * Touch test of a tab.
     * @param tabMask bit mask of the tabs shown
     * @param tabBit  bit of the tab tested
     * @return whether the tab is touched
     */
    protected static boolean hitTestTab(int tabMask, int tabBit)
    {
        // Turns tabBit from an option bit into its position among the bits set in tabMask.
        // Example: with tabMask 0b1010 and tabBit 8, the result is position 1 and index
        // ends at 2. tabMask needs at least one of its low four bits set, because index - 1
        // selects from tabOffsets.
        int index = 0;
        if ((tabMask & 1) != 0)
        {
            if (tabBit == 1)
                tabBit = 0;
            index++;
        }
        if ((tabMask & 2) != 0)
        {
            if (tabBit == 2)
                tabBit = index;
            index++;
        }
        if ((tabMask & 4) != 0)
        {
            if (tabBit == 4)
                tabBit = index;
            index++;
        }
        if ((tabMask & 8) != 0)
        {
            if (tabBit == 8)
                tabBit = index;
            index++;
        }

        if (!inTouchRect(140 + tabOffsets[index - 1] + tabBit * 7 - 3, 29, 76, 26) || !tapCompleted)
            return false;

        playSound(8);
        return true;
    }

    /**
     * Tests whether the touch is in the area (290, 205, 100, 70).
     * @return whether it is inside
     */
    private static boolean isTouchOnOkKey()
    {
        if (!isTouchInRect(290, 205, 100, 70, false))
            return false;

        return true;
    }

    /**
     * Tests whether the touch is in the area (0, 215, 80, 60).
     * @return whether it is inside
     */
    private static boolean isTouchOnBackKey()
    {
        if (!isTouchInRect(0, 215, 80, 60, false))
            return false;

        return true;
    }

    /**
     * Touch test of two regions.
     * @param x1 left edge of region 0
     * @param w1 width of region 0
     * @param x2 left edge of region 1
     * @param w2 width of region 1
     * @param y  top edge of the regions
     * @param h  height of the regions
     * @return index of the touched region, -1 for none
     */
    protected static int hitTestRegions(int x1, int w1, int x2, int w2, int y, int h)
    {
        if (isTouchInRect(x1, y, w1, h, false))
        {
            if (tapCompleted)
                playSound(8);
            return 0;
        }
        if (isTouchInRect(x2, y, w2, h, false))
        {
            if (tapCompleted)
                playSound(8);
            return 1;
        }
        return -1;
    }

    /**
     * Touch test of the menu items.
     * @param y top edge of the items
     * @return index of the touched item, -1 for none
     */
    protected static int hitTestMenuItem(int y)
    {
        // The rectangles overlap, and an earlier one wins.
        if (inTouchRect(35, y, 150, 40))
        {
            if (tapCompleted)
                playSound(8);
            return 0;
        }
        if (inTouchRect(85, y, 150, 40))
        {
            if (tapCompleted)
                playSound(9);
            return 1;
        }
        if (inTouchRect(132, y, 66, 40))
        {
            if (tapCompleted)
                playSound(9);
            return 2;
        }
        return -1;
    }

    /**
     * Touch test of the hub's cells (some ui states test only their own cell).
     * @return index of the touched cell, -1 when no cell is touched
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
            if (!tapCompleted)
                return -1;
            curX = releaseX;
            curY = releaseY;
        }

        // hubHotspots holds x, y, width, height quadruples, and index/4 is the cell number. Listed
        // screen modes test only one cell (mode 1 → 1, 2 → 2, 3 → 0, 7 → 3, 8 → 4, 6 → 7, 9 → 5).
        // Other modes test every cell and the first hit wins.
        for (int index = 0; index < LayoutTables.hubHotspots.length; index += 4)
        {
            if ((GameState.uiState == 1 && index / 4 != 1) ||
                (GameState.uiState == 2 && index / 4 != 2) ||
                (GameState.uiState == 3 && index / 4 != 0) ||
                (GameState.uiState == 7 && index / 4 != 3) ||
                (GameState.uiState == 8 && index / 4 != 4) ||
                (GameState.uiState == 6 && index / 4 != 7) ||
                (GameState.uiState == 9 && index / 4 != 5))

            {
                continue;
            }
            else
            {
                if (curX <= LayoutTables.hubHotspots[index] || curX >= LayoutTables.hubHotspots[index] +
                    LayoutTables.hubHotspots[index + 2])
                    continue;
                if (curY <= LayoutTables.hubHotspots[index + 1] || curY >=
                    LayoutTables.hubHotspots[index + 1] + LayoutTables.hubHotspots[index + 3])
                    continue;

                if (tapCompleted)
                    playSound(8);

                return index / 4;
            }
        }

        return -1;
    }

    /**
     * Draws the choice bar.
     * @param g              the graphics to draw on
     * @param labelIds       text ids of the choices
     * @param highlightIndex index of the highlighted choice
     * @param screenCode     screen code; with 116 the three choices are returned in another order
     * @return index of the touched choice, -1 for none
     */
    public static int drawChoiceBar(Graphics g, int[] labelIds, int highlightIndex, int screenCode)
    {
        int buttonWidth = 60;
        int buttonHeight = 21;
        int buttonY = 171;

        int[] x = new int[labelIds.length];

        int touchedIndex = -1;

        for (int i = 0; i < labelIds.length; i++)
        {
            switch (labelIds[i])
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
                sprites[5].drawAllParts(g, highlightIndex == i || touched ? 92 : 93, x[i] - 10 + buttonWidth, buttonY + 5, 0, 0, 0);
            }
            else if (labelIds.length == 2)
            {
                sprites[5].drawAllParts(g, touched ? 65 : 5, x[i] - 9 + buttonWidth, buttonY + 5, 0, 0, 0);
            }
            else if (labelIds.length == 3)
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

        // Turns the drawing order into the returned screenCode order. With screenCode 116, 0 and 2 are
        // swapped and 1 is kept. Other three-button bars swap 0 and 1 and keep 2. Two-button bars
        // are returned unchanged.
        if (labelIds.length == 3 && screenCode == 116)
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
        else if (labelIds.length == 3)
        {
            if (touchedIndex == 1)
                touchedIndex = 0;
            else if (touchedIndex == 0)
                touchedIndex = 1;
        }

        return touchedIndex;
    }

    /**
     * Prepares the teams and pairings of a competition's round.
     * @param compType the competition (dayCompetition: 1 league, 2 national cup, 3 European cup,
     *                 4 super cup)
     * @param arg      its league or round
     */
    public static void setupCompetitionRound(int compType, int arg)
    {
        switch (compType)
        {
            case 1:
                secondLeg = false;
                if (useSavedLeague != 0 && !isDemo)
                    loadOrSaveSlot(false, 1);
                else
                    copyLeagueTeams(teamList, arg, false);
                teamCount = leagueClubCount;
                findUserClubIndex(teamCount, teamList);
                break;

            case 2:
                if (arg <= 2 && userLeague < 10)
                {
                    if (userLeague < 16)
                    {
                        clearStats();
                        roundNumber = arg;
                        secondLeg = false;
                        // Segments come in pairs (even, odd). For example, userLeague 4 or 5 both
                        // give segment1 4 and segment2 5.
                        int segment = (userLeague & 1) == 0 ? 1 : 0;
                        int segment1 = segment != 0 ? userLeague : (userLeague - 1);
                        int segment2 = segment != 0 ? (userLeague + 1) : userLeague;

                        if (arg == 0)
                        {
                            teamCount = divisionSize[segment2] - cupEntryRanks[segment2 * 3];
                            copyLeagueTeams(teamList, segment2, false);
                            for (int i = cupEntryRanks[segment2 * 3]; i < divisionSize[segment2]; i++)
                            {
                                firstQualWinners[i - cupEntryRanks[segment2 * 3]] = teamList[i];

                                if (userTeamIndex == i)
                                    opponentIndex = i - cupEntryRanks[segment2 * 3];
                            }

                            System.arraycopy(firstQualWinners, 0, teamList, 0, firstQualWinners.length);

                            if (!firstQualBye)
                                findUserClubIndex(32, teamList);

                            updateUserPairIndex();
                        }
                        else if (arg == 1)
                        {
                            // The board is made of three parts: the tail of segment1 starting at
                            // cupEntryRanks[segment1*3+1], the head of segment2 up to
                            // cupEntryRanks[segment2*3], and half of segment2's tail taken from
                            // firstQualWinners. secondQualWinners must hold at least 32 entries for the
                            // copy back into teamList.
                            teamCount = (divisionSize[segment1] - cupEntryRanks[segment1 * 3 + 1]) + cupEntryRanks[segment2 * 3] + ((divisionSize[segment2] - cupEntryRanks[segment2 * 3]) / 2);
                            copyLeagueTeams(teamList, segment1, false);
                            int tail;
                            for (tail = cupEntryRanks[segment1 * 3 + 1]; tail < divisionSize[segment1]; tail++)
                            {
                                secondQualWinners[tail - cupEntryRanks[segment1 * 3 + 1]] = teamList[tail];
                            }

                            copyLeagueTeams(teamList, segment2, false);
                            int head;
                            for (head = 0; head < cupEntryRanks[segment2 * 3]; head++)
                            {
                                secondQualWinners[head + tail - cupEntryRanks[segment1 * 3 + 1]] = teamList[head];
                            }

                            if (firstQualWinners != null)
                                System.arraycopy(firstQualWinners, 0, secondQualWinners, head + tail - cupEntryRanks[segment1 * 3 + 1], (divisionSize[segment2] - cupEntryRanks[segment2 * 3]) >> 1);

                            System.arraycopy(secondQualWinners, 0, teamList, 0, 32);

                            if (!secondQualBye)
                                findUserClubIndex(32, teamList);

                            updateUserPairIndex();
                        }
                        else
                        {
                            teamCount = 16;
                            System.arraycopy(secondQualWinners, 0, teamList, 0, 16);

                            if (!thirdQualBye)
                                findUserClubIndex(16, teamList);

                            updateUserPairIndex();
                        }

                        computeBaseStats();

                        for (int i = 0; i < 64; i++)
                        {
                            roundFixtures[i] = -1;
                        }

                        // roundFixtures keeps 4 bytes per pair and only the first two are filled. Pair
                        // i faces teamCount-1-i, so 16 cards give (0,15) up to (7,8). When the
                        // player's index is in a pair, opponentIndex becomes the other card, and
                        // userListedFirst records that the player is on the left.
                        for (int i = 0; i < teamCount >> 1; i++)
                        {
                            roundFixtures[i << 2] = (byte) (i % teamCount);
                            roundFixtures[(i << 2) + 1] = (byte) (teamCount - i - 1);

                            if ((arg == 1 && !secondQualBye) || (arg == 2 && !thirdQualBye) || (arg == 0 && !firstQualBye))
                            {
                                if (roundFixtures[i << 2] == userTeamIndex)
                                {
                                    opponentIndex = roundFixtures[(i << 2) + 1];
                                    userListedFirst = true;
                                }
                                else if (userTeamIndex == roundFixtures[(i << 2) + 1])
                                {
                                    opponentIndex = roundFixtures[i << 2];
                                    userListedFirst = false;
                                }
                            }
                            else
                            {
                                // A finished stage clears both the player index and the opponent
                                // slot.
                                opponentIndex = userTeamIndex = -1;
                            }
                        }

                        if (userTeamIndex >= 0)
                        {
                            // The club's tie, first-listed side first, is what the calendar names
                            // on its day (drawUpcomingFixture): the round it is in goes to tieRounds[1],
                            // where the first round, 0, keeps -1.
                            cupTie[0] = teamList[userListedFirst ? userTeamIndex : opponentIndex];
                            cupTie[1] = teamList[userListedFirst ? opponentIndex : userTeamIndex];
                            tieRounds[1] = (byte) (arg == 0 ? -1 : arg);
                            nextTieDrawn[1] = 0;
                        }
                    }
                }
                else if (arg == 3)
                {
                    if (userLeague < 10)
                        copyCupGroup(teamList, userLeague >> 1, false);
                    else
                        copyCupGroup(teamList, userLeague - 5, false);
                    teamCount = 16;
                    findUserClubIndex(16, teamList);
                    buildPairOrder();

                    secondLeg = false;
                    clearStats();
                    roundNumber = 3;
                    buildPairs();
                    if (userLeague >= 10)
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
                    // An even arg sets secondLeg. roundNumber is ((arg+1)>>1)+1, so arg 4 gives 3,
                    // and args 5 and 6 give 4.
                    secondLeg = arg % 2 == 0;
                    findUserClubIndex(teamCount, teamList);
                    roundNumber = (arg + 1 >> 1) + 1;

                    buildPairs();
                }

                // Clears the stats of all 16 adjacent pairs (0,1) up to (30,31).
                if (arg >= 2 && !secondLeg)
                {
                    for (int i = 0; i < 16; i++)
                    {
                        clearPairStats(i << 1, (i << 1) + 1);
                    }
                }
                break;

            case 3:
                teamCount = 32;

                if (arg == 0)
                {
                    roundNumber = 0;
                    groupSidesSwapped = false;
                    copyCupGroup(teamList, 8, false);
                    clearStats();
                    secondLeg = false;
                }
                else
                {
                    loadOrSaveSlot(false, 3);
                    // Example: arg 7 gives roundNumber 3 and secondLeg true, because odd args above
                    // 5 redraw. arg 12 always redraws.
                    roundNumber = arg >> 1;
                    if (arg > 5)
                        secondLeg = (arg % 2) == 1;
                    else
                    {
                        secondLeg = false;
                        groupSidesSwapped = (arg % 2) == 1;
                    }

                    if (arg >= 5 && !secondLeg)
                    {
                        for (int i = 0; i < 16; i++)
                        {
                            clearPairStats(i << 1, (i << 1) + 1);
                        }
                    }

                    if (arg == 12)
                        secondLeg = true;
                }

                findUserClubIndex(teamCount, teamList);
                buildPairs();
                break;
            case 4:
                teamCount = 2;
                // superCupClubs stores two codes per entry, so arg 3 reads entries 6 and 7.
                teamList[0] = superCupClubs[arg << 1];

                teamList[1] = superCupClubs[(arg << 1) + 1];

                if (inSuperCup)
                {
                    if (teamList[0] == userClub)
                    {
                        userTeamIndex = 0;
                        opponentIndex = 1;
                        userFixture = 0;
                    }
                    else
                    {
                        userTeamIndex = 1;
                        opponentIndex = 0;
                        userFixture = 0;
                    }
                }
                else
                    userTeamIndex = -1;

                secondLeg = true;
                break;
            case 5:
                if (GameState.screenId != 136 && prevCompetition != 0 && prevCompetition != 5 && prevCompetition != 4)
                    loadOrSaveSlot(true, prevCompetition);
                secondLeg = false;
                teamCount = 2;
                teamList[0] = userClub;
                teamList[1] = friendlyOpponent;
                userTeamIndex = 0;
                opponentIndex = 1;
                userFixture = 0;
                break;
            default:
                break;
        }

        // Event 2 already calls computeBaseStats inside its own branches.
        if (compType != 2)
            computeBaseStats();
    }

    /**
     * The first 16 entries become 8 facing pairs
     * (0,15),(2,13),(4,11),(6,9),(8,7),(10,5),(12,3),(14,1). The second four pairs are then
     * swapped to (7,8),(5,10),(3,12),(1,14). Entries 16 to 31 stay -1.
     */
    public static void buildPairOrder()
    {
        bracketSlots = new byte[32];
        for (int i = 0; i < bracketSlots.length; i++)
        {
            bracketSlots[i] = -1;
        }

        for (int i = 0; i < 8; i++)
        {
            bracketSlots[i << 1] = (byte) (i << 1);
            bracketSlots[(i << 1) + 1] = (byte) (16 - ((i << 1) + 1));
        }

        byte b;
        for (int i = 0; i < 4; i++)
        {
            b = bracketSlots[(i << 1) + 8];
            bracketSlots[(i << 1) + 8] = bracketSlots[(i << 1) + 8 + 1];
            bracketSlots[(i << 1) + 8 + 1] = b;
        }

        byte[] buffer = new byte[bracketSlots.length];
        for (int i = 0; i < 16; i++)
        {
            buffer[i] = bracketSlots[i];
        }

        // Reorders the pairs of the first 16 entries by pairOrder.
        for (int i = 0; i < 8; i++)
        {
            // Each pairOrder value is a position in buffer, and the entry after it is also taken.
            // It must therefore be 0..14, and an even value keeps a pair together. pairOrder needs
            // at least 8 entries.
            bracketSlots[i << 1] = buffer[pairOrder[i]];
            bracketSlots[(i << 1) + 1] = buffer[pairOrder[i] + 1];
        }
    }


    public static void findUserClubIndex(int teamCount, short[] teamIds)
    {
        // Leaves -1 when userClub is not among the first teamCount entries. Otherwise it holds
        // the first match.
        userTeamIndex = -1;

        for (int i = 0; i < teamCount; i++)
        {
            if (teamIds[i] == userClub)
            {
                userTeamIndex = i;
                break;
            }
        }
    }

    private static void updateUserPairIndex()
    {
        // Folds a card index into its pair number. For example, index 12 on a 16-card board gives
        // 3. A userTeamIndex of -1 stays -1.
        if (userTeamIndex < teamCount >> 1)
            userFixture = userTeamIndex;
        else
            userFixture = teamCount - 1 - userTeamIndex;
    }

    public static void playCupQualifier(int qualStage, boolean storeFixtures)
    {
        int sortedSegment;

        if (userLeague >= 16)
            return;

        int segment1 = (userLeague & 1) == 0 ? 1 : 0;

        int segment2 = segment1 != 0 ? userLeague : (userLeague - 1);
        fixtureCount = 0;

        short[] levels = new short[teamCount >> 1];

        int count = 0;

        for (int i = 0; i < teamCount >> 1; i++)
        {
            // The low nibble of the score decides the pair: 3 means the left card wins with 3
            // points, 2 is a draw with 1 point each, and any other value means the right card
            // wins. levels collects the winning cards in pair order.
            sortedSegment = scorePair(i, teamCount - i - 1, false, false, false, 2) & 0xF;

            tableStats[i][5 - sortedSegment]++;
            tableStats[teamCount - i - 1][sortedSegment + 1]++;

            if (sortedSegment == 3)
            {
                tableStats[i][1] += 3;
                levels[count] = teamList[i];
                count++;
            }
            else if (sortedSegment == 2)
            {
                tableStats[i][1]++;
                tableStats[teamCount - i - 1][1]++;
            }
            else
            {
                tableStats[teamCount - i - 1][1] += 3;
                levels[count] = teamList[teamCount - i - 1];
                count++;
            }
        }

        if (qualStage == 0)
        {
            for (int i = 0; i < firstQualWinners.length; i++)
            {
                firstQualWinners[i] = -1;
            }

            System.arraycopy(levels, 0, firstQualWinners, 0, teamCount >> 1);
            if (!firstQualBye && userFixture != -1)
            {
                // The player's pair slot receives either the matchOpponent card or the player's own
                // card. The choice is tieOutcome == 3 XOR userListedFirst.
                firstQualWinners[userFixture] = tieOutcome == 3 ^ userListedFirst ? teamList[matchOpponent] : teamList[userTeamIndex];
            }
            else
            {
                // A userFixture of -1 means the player was not found on this board.
                GameState.skipPlayerTurn();
            }
        }
        else if (qualStage == 1)
        {
            for (int i = 0; i < secondQualWinners.length; i++)
            {
                secondQualWinners[i] = -1;
            }

            System.arraycopy(levels, 0, secondQualWinners, 0, teamCount >> 1);

            if (!secondQualBye && userFixture != -1)
                secondQualWinners[userFixture] = tieOutcome == 3 ^ userListedFirst ? teamList[matchOpponent] : teamList[userTeamIndex];
            else
                GameState.skipPlayerTurn();


            // The results are written back into the row only when the segment's third length
            // equals its full size.
            if (cupEntryRanks[segment2 * 3 + 2] == divisionSize[segment2])
            {
                copyLeagueTeams(scratchTeams, segment2, false);
                // The results overwrite the row from offset cupEntryRanks[segment2*3+1] up to entry
                // 16.
                System.arraycopy(secondQualWinners, 0, scratchTeams, cupEntryRanks[segment2 * 3 + 1], 16 - cupEntryRanks[segment2 * 3 + 1]);
                storeCupGroup(segment2);
            }
        }
        else
        {
            for (int i = 0; i < thirdQualWinners.length; i++)
            {
                thirdQualWinners[i] = -1;
            }

            System.arraycopy(levels, 0, thirdQualWinners, 0, teamCount >> 1);

            if (!thirdQualBye && userFixture != -1)
                thirdQualWinners[userFixture] = tieOutcome == 3 ^ userListedFirst ? teamList[matchOpponent] : teamList[userTeamIndex];

            copyLeagueTeams(scratchTeams, segment2, false);
            System.arraycopy(thirdQualWinners, 0, scratchTeams, cupEntryRanks[segment2 * 3 + 1], 16 - cupEntryRanks[segment2 * 3 + 1]);

            storeCupGroup(segment2);
        }

        if (storeFixtures)
            transferRow(2, true, qualStage);
    }

    private static void storeCupGroup(int leagueNo)
    {
        // Rows 0..9 form pairs stored as groups 0..4, and rows from 10 on map to group leagueNo-5. For
        // example, leagueNo 7 is group 3 and leagueNo 11 is group 6.
        if (leagueNo < 10)
            copyCupGroup(scratchTeams, leagueNo >> 1, true);
        else
            copyCupGroup(scratchTeams, leagueNo - 5, true);

        // Submits only after all three stages are done, redo is allowed, and userClub is found.
        if (inNationalCup && firstQualBye && secondQualBye)
        {
            if (thirdQualBye)
            {
                findUserClubIndex(32, scratchTeams);
                if (userTeamIndex != -1) {
                    // the round of 16 pairs as setupCompetitionRound draws them on its day
                    buildPairOrder();
                    storeUserTie(3, true, scratchTeams);
                }
            }
        }
    }

    public static void setupLeague(int leagueNo, boolean ignoreSaved, boolean sizesOnly)
    {
        // The league's size is cast to byte. Outside demo mode the number of rounds is the size minus
        // one.
        leagueClubCount = (byte) divisionSize[leagueNo];
        teamCount = (byte) divisionSize[leagueNo];
        if (!isDemo)
            roundsPerHalf = (byte) (leagueClubCount - 1);

        if (sizesOnly)
            return;

        if (leagueSlotSaved && !ignoreSaved)
            useSavedLeague = 1;
        else
            useSavedLeague = 0;

        setupCompetitionRound(1, leagueNo);
    }

    public static void buildFixtureTable(int leagueNo, boolean ignoreSaved, boolean sizesOnly)
    {
        try
        {
            setupLeague(leagueNo, ignoreSaved, sizesOnly);
            // The table holds leagueClubCount rows of roundsPerHalf rounds, one opponent per round. For
            // example, 8 players give roundsPerHalf 7 and 56 bytes. Each try block swallows its
            // exceptions, so a failure in one still lets the next run on whatever arrays already
            // exist.
            fixtureTable = new byte[(roundsPerHalf = (byte) (leagueClubCount - 1)) * leagueClubCount];
            candidateBuffer = new byte[leagueClubCount];
        }
        catch (Exception e)
        {
        }
        int i, i2;
        byte b1;
        try
        {
            for (i = 0; i < fixtureTable.length; i++)
            {
                b1 = (byte) (i % roundsPerHalf);

                if (i < roundsPerHalf)
                    fixtureTable[i] = (byte) (b1 + 1);
                else if (i >= roundsPerHalf * roundsPerHalf)
                    fixtureTable[i] = (byte) (1 + (b1 >> 1) + (((b1 & 1) == 0) ? (roundsPerHalf >> 1) - 1 : 0));
                else
                {
                    // For middle rows the opponent is round minus row plus one, wrapped by
                    // roundsPerHalf. A player drawn against itself gets the last player instead.
                    // Example with roundsPerHalf 7, row 2: round 0 gives 6, round 1 gives 0, and
                    // round 3 gives 2, which becomes 7.
                    i2 = i / roundsPerHalf;
                    if (b1 < i2 - 1)
                        fixtureTable[i] = (byte) (b1 + roundsPerHalf - i2 + 1);
                    else
                        fixtureTable[i] = (byte) (b1 - i2 + 1);
                    if (fixtureTable[i] == i2)
                        fixtureTable[i] = roundsPerHalf;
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
            fixtureTable[fixtureTable.length - 1] = 0;
            boolean flag;

            for (i = 0; i < leagueClubCount; i++)
            {
                i2 = -1;
                for (int i3 = roundsPerHalf - 1; i3 >= 0; i3--)
                {
                    if ((b1 = (byte) (fixtureTable[i * roundsPerHalf + i3] & 63)) == roundsPerHalf)
                        i2 = i3;
                    if (b1 >= i)
                    {
                        flag = (b1 == roundsPerHalf && (i & 1) == 0) || ((
                            (i3 > i2) || (i == 0)) && ((i3 & 1) == 0)) ||
                            ((i3 < i2) && (i != 0) && ((i3 & 1) != 0));
                        if (!flag)
                        {
                            // Marks only the first entry of the opponent's row that points back.
                            for (int j2 = 0; j2 < roundsPerHalf; j2++)
                                if (fixtureTable[b1 * roundsPerHalf + j2] == i)
                                {
                                    fixtureTable[b1 * roundsPerHalf + j2] |= 64;
                                    break;
                                }
                        }
                        else
                            fixtureTable[i * roundsPerHalf + i3] = (byte) (b1 | 64);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void loadMatchday(int matchdayNo, boolean secondHalf)
    {
        // Reads round (matchdayNo + rotationOffset) % roundsPerHalf for every player. An entry whose
        // opponent is lower than the player is set to -1, so each match appears once. secondHalf
        // flips the side bit 64 on the entries that remain.
        int index = (matchdayNo + rotationOffset) % roundsPerHalf;
        for (int i = 0; i < leagueClubCount; i++)
        {
            candidateBuffer[i] = fixtureTable[index + i * roundsPerHalf];
            if ((candidateBuffer[i] & 63) < i)
                candidateBuffer[i] = -1;
            else if (secondHalf)
            {
                if ((candidateBuffer[i] & 64) == 0)
                    candidateBuffer[i] |= 64;
                else
                    candidateBuffer[i] &= 63;
            }
        }
    }

    /**
     * Copies a league's clubs between data and leagueClubIds.
     * @param data      the league's clubs
     * @param leagueNo  the league
     * @param writeBack when true, writes data to leagueClubIds; otherwise reads it from there
     */
    public static void copyLeagueTeams(short[] data, int leagueNo, boolean writeBack)
    {
        // Rows are stored back to back in leagueClubIds, and a row starts at the sum of the
        // divisionSize before it. For example, counts 16 and 12 put row 2 at 28.
        short cum = 0;

        for (int i = 0; i < leagueNo; i++)
        {
            cum += divisionSize[i];
        }

        for (int i = 0; i < divisionSize[leagueNo]; i++)
        {
            if (writeBack)
                leagueClubIds[i + cum] = (data[i]);
            else
                data[i] = leagueClubIds[i + cum];
        }
    }

    public static void copyCupGroup(short[] data, int group, boolean writeBack)
    {

        // Group g occupies 16 cupDraws entries from g*16. Group 8 is the only 32-entry group.
        for (int i = 0; i < (group == 8 ? 32 : 16); i++)
        {
            if (writeBack)
                cupDraws[i + (group << 4)] = data[i];
            else
                data[i] = cupDraws[i + (group << 4)];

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
     * Finds a club's league.
     * @param teamId the club
     * @return the league
     */
    public static int findTeamLeague(int teamId)
    {
        // First finds the position of teamId in leagueClubIds, compared as unsigned 16 bits, and
        // uses 0 when absent. It then maps that position to its row. For example, with counts 16
        // and 12, position 20 is row 1.
        int cumulative = 0;
        for (int i = 0; i < 260; i++)
        {
            if (teamId == ((leagueClubIds[i]) & 0xFFFF))
            {
                cumulative = i;
                break;
            }
        }

        short cum = 0;
        for (int i = 0; i < 260; i++)
        {
            cum += divisionSize[i];
            if (cum > cumulative)
            {
                cumulative = i;
                break;
            }
        }

        return cumulative;
    }

    /**
     * The first club of a country's leagues.
     * @param countryNo the country (from 0)
     * @return the club's index
     */
    public static int getCountryFirstTeam(int countryNo)
    {
        // Indices 0..4 address paired rows 2*countryNo and 2*countryNo+1. Index 5 and above address the
        // single row countryNo+5, so countryNo 5 is row 10.
        if (countryNo >= 5)
            return divisionStart[countryNo + 5];
        else
            return divisionStart[countryNo << 1];
    }

    /**
     * The number of clubs in a country's leagues.
     * @param countryNo the country (from 0)
     * @return the count
     */
    public static int getCountryTeamCount(int countryNo)
    {
        int ls = 0;
        if (countryNo >= 5)
            return divisionSize[countryNo + 5];
        else
            ls += divisionSize[countryNo << 1];
        ls += divisionSize[(countryNo << 1) + 1];

        return ls;
    }


    /**
     * Tests whether a club's league is the second division of its country.
     * @param teamId the club
     * @return 1 if its league number is odd, otherwise 0
     */
    public static int isSecondDivision(int teamId)
    {
        // Returns 0 for teamId 10 and above.
        if (teamId < 10)
        {
            int levelType = findTeamLeague(teamId);
            if (levelType % 2 == 0)
                return 0;
            else
                return 1;
        }
        return 0;
    }

























    /**
     * Values of 10 and up are lowered by 5, smaller ones are halved: 12 gives 7, and 7 gives 3.
     */
    public static int getTeamCountry(int teamId) {
        int v;
        if ((v = findTeamLeague(teamId)) >= 10) {
            return v - 5;
        }
        return findTeamLeague(teamId) >> 1;
    }

    // Writes the four setting bytes when save is true, otherwise loads them (creating the record if missing).
    public static void loadOrSaveSettings(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(settingsStoreName, true);
            byte[] record;
            (record = new byte[4])[0] = bgIndex;
            record[1] = (byte) currencyIndex;
            record[2] = (byte) GameState.languageIndex;
            record[3] = (byte) GameState.storedSoundLevel;
            if (save) {
                store.setRecord(1, record, 0, record.length);
            } else if (store.getNumRecords() > 0) {
                store.getRecord(1, record, 0);
                bgIndex = record[0];
                currencyIndex = record[1];
                GameState.languageIndex = record[2];
                GameState.storedSoundLevel = record[3];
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
    public static void loadOrSaveRecords(boolean save, int mode) {
        if (mode == 0) {
            loadOrSaveSquads(save);
            loadOrSaveStats(save);
        } else if (mode == 1) {
            loadOrSaveSquads(save);
        } else if (mode == 2) {
            loadOrSaveStats(save);
        }
        recordBuffer = null;
    }

    /**
     * The grid record holds every clubSquads value, row by row, as 2-byte values in one 14560-byte
     * record; that is 7280 values, for example 260 rows of 28. Save calls setRecord on record 1,
     * which only the load path creates. A save before any load therefore throws, and the exception
     * is dropped.
     */
    private static void loadOrSaveSquads(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(gridStoreName, true);
            recordBuffer = new byte[14560];
            if (save) {
                packSquads();
                store.setRecord(1, recordBuffer, 0, 14560);
            } else {
                // A record whose size differs from the buffer, such as one written with another
                // clubCount, is deleted and replaced with defaults rather than partly read.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != recordBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(gridStoreName);
                    store = RecordStore.openRecordStore(gridStoreName, true);
                }
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == recordBuffer.length) {
                    store.getRecord(1, recordBuffer, 0);
                    if (recordBuffer != null) {
                        // Loading fills clubSquads in place, so its rows must exist before the read.
                        if (clubSquads == null) {
                            initCellTable();
                        }
                        int i = 0;
                        for (int j = 0; j < clubSquads.length; j++) {
                            for (int k = 0; k < clubSquads[j].length; k++) {
                                clubSquads[j][k] = readShort(recordBuffer, i);
                                i += 2;
                            }
                        }
                    }
                } else {
                    resetSquads();
                    packSquads();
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
     * The stats record is 220 bytes in this order: squadStatus, 28 shorts at 0; shortlistIds, 10 shorts
     * at 56; transferOffers, 10 shorts at 76; ownBudgets, 2 ints at 96; animTick at 104; squadWages,
     * 28 ints at 108. The sizes set by resetStats add up to exactly 220, and packStats must keep
     * the same order.
     */
    public static void loadOrSaveStats(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(statsStoreName, true);
            recordBuffer = new byte[220];
            if (save) {
                packStats();
                store.setRecord(1, recordBuffer, 0, 220);
            } else {
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != recordBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(statsStoreName);
                    store = RecordStore.openRecordStore(statsStoreName, true);
                }
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == recordBuffer.length) {
                    store.getRecord(1, recordBuffer, 0);
                    if (recordBuffer != null) {
                        int i = 0;
                        // These targets are filled in place, so squadStatus, ownBudgets and
                        // squadWages must already be allocated with the sizes above, as
                        // resetStats provides.
                        for (int j = 0; j < squadStatus.length; j++) {
                            squadStatus[j] = readShort(recordBuffer, i);
                            i += 2;
                        }
                        for (int j = 0; j < shortlistIds.length; j++) {
                            shortlistIds[j] = readShort(recordBuffer, i);
                            i += 2;
                        }
                        for (int j = 0; j < transferOffers.length; j++) {
                            transferOffers[j] = readShort(recordBuffer, i);
                            i += 2;
                        }
                        for (int j = 0; j < ownBudgets.length; j++) {
                            ownBudgets[j] = readInt(recordBuffer, i);
                            i += 4;
                        }
                        animTick = readInt(recordBuffer, i);
                        i += 4;
                        for (int j = 0; j < squadWages.length; j++) {
                            squadWages[j] = readInt(recordBuffer, i);
                            i += 4;
                        }
                        // the fill counts of the two lists are not stored: they follow the entries
                        shortlistLast = offersLast = -1;
                        for (int j = 0; j < 10; j++) {
                            shortlistLast = shortlistIds[j] != -1 ? j : shortlistLast;
                            offersLast = transferOffers[j] != -1 ? j : offersLast;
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
    public static void packSquads() {
        if (recordBuffer == null) {
            recordBuffer = new byte[14560];
        }
        int i = 0;
        for (int j = 0; j < clubSquads.length; j++) {
            for (int k = 0; k < clubSquads[j].length; k++) {
                writeShort(recordBuffer, i, clubSquads[j][k]);
                i += 2;
            }
        }
    }

    /**
     * Same reuse rule as packSquads. The write order must match the read order in loadOrSaveStats exactly.
     */
    public static void packStats() {
        if (recordBuffer == null) {
            recordBuffer = new byte[220];
        }
        int i = 0;
        for (int j = 0; j < squadStatus.length; j++) {
            writeShort(recordBuffer, i, squadStatus[j]);
            i += 2;
        }
        for (int j = 0; j < shortlistIds.length; j++) {
            writeShort(recordBuffer, i, shortlistIds[j]);
            i += 2;
        }
        for (int j = 0; j < transferOffers.length; j++) {
            writeShort(recordBuffer, i, transferOffers[j]);
            i += 2;
        }
        for (int j = 0; j < ownBudgets.length; j++) {
            writeInt(recordBuffer, i, ownBudgets[j]);
            i += 4;
        }
        writeInt(recordBuffer, i, animTick);
        i += 4;
        for (int j = 0; j < squadWages.length; j++) {
            writeInt(recordBuffer, i, squadWages[j]);
            i += 4;
        }
    }

    public static void resetSquads() {
        clubSquads = new short[clubCount][28];
        initCellTable();
    }

    /**
     * A fresh state starts each slot value at 20 and marks every shortlistIds and transferOffers entry as
     * -1.
     */
    public static void resetStats() {
        squadStatus = new short[28];
        squadWages = new int[28];
        for (int i = 0; i < squadStatus.length; i++) {
            squadStatus[i] = 20;
            squadWages[i] = 0;
        }
        for (int i = 0; i < shortlistIds.length; i++) {
            shortlistIds[i] = -1;
        }
        for (int i = 0; i < transferOffers.length; i++) {
            transferOffers[i] = -1;
        }
        ownBudgets = new int[2];
        animTick = 0;
        shortlistLast = offersLast = -1;
    }
    public static void loadOrSaveProgress(boolean save) {
        try {
            RecordStore store = RecordStore.openRecordStore(progressStoreName, true);
            recordBuffer = new byte[2430];
            if (save) {
                packProgress();
                store.setRecord(1, recordBuffer, 0, 2430);
            } else {
                // Same size guard as the grid record: a record of any other length is thrown away
                // and defaults are written in its place.
                if (store.getNumRecords() > 0 && store.getRecordSize(1) != recordBuffer.length) {
                    store.closeRecordStore();
                    RecordStore.deleteRecordStore(progressStoreName);
                    store = RecordStore.openRecordStore(progressStoreName, true);
                }
                if (store.getNumRecords() > 0 && store.getRecordSize(1) == recordBuffer.length) {
                    store.getRecord(1, recordBuffer, 0);
                    // Load fills the target arrays in place, so friendlyClubs, cupDraws and
                    // the other tables must already exist with at least the lengths read here.
                    seasonMonth = recordBuffer[0] >> 3;
                    daySlot = recordBuffer[0] & 7;
                    userLeague = recordBuffer[1];
                    userTeamIndex = recordBuffer[2];

                    useSavedLeague = recordBuffer[3];
                    userClub = readShort(recordBuffer, 4);
                    arrangingFriendly = recordBuffer[6] == 1;

                    // the year is stored as an offset from 2012
                    currentYear = recordBuffer[8] + 2012;

                    keyMapIndex = recordBuffer[10];
                    byte flags;
                    firstQualBye = ((flags = recordBuffer[11]) & 1) != 0;
                    secondQualBye = (flags & 2) != 0;
                    thirdQualBye = (flags & 4) != 0;
                    inSuperCup = (flags & 8) != 0;
                    euroSlotSaved = (flags & 16) != 0;
                    cupSlotSaved = (flags & 64) != 0;
                    inNationalCup = recordBuffer[7] == 1;
                    leagueSlotSaved = (flags & 32) != 0;

                    inEuroCup = recordBuffer[12] == 1;
                    opponentIndex = recordBuffer[13];


                    for (int i = 0; i < 96; i++) {
                        friendlyClubs[i] = readShort(recordBuffer, 14 + (i << 1));
                        if (friendlyClubs[i] == 65535) {
                            friendlyClubs[i] = -1;
                        }
                    }


                    for (int i = 0; i < 260; i++) {
                        leagueClubIds[i] = readShort(recordBuffer, 206 + (i << 1));
                    }


                    for (int i = 0; i < 160; i++) {
                        cupDraws[i] = readShort(recordBuffer, 726 + (i << 1));
                    }


                    for (int i = 0; i < 160; i++) {
                        enemyDelay[i] = readShort(recordBuffer, 1046 + (i << 1));
                    }


                    for (int i = 0; i < 16; i++) {
                        superCupClubs[i] = readShort(recordBuffer, 1366 + (i << 1));
                    }

                    System.arraycopy(recordBuffer, 1398, groupSizes, 0, 5);


                    for (int i = 0; i < euroTies.length; i++) {
                        euroTies[i] = readShort(recordBuffer, 1403 + (i << 1));
                    }


                    for (int i = 0; i < cupTie.length; i++) {
                        cupTie[i] = readShort(recordBuffer, 1415 + (i << 1));
                    }


                    for (int i = 0; i < 20; i++) {
                        firstQualWinners[i] = recordBuffer[i+1419] == -1 ? -1 : (short) (recordBuffer[i+1419] & 255);
                    }


                    for (int i = 0; i < 32; i++) {
                        secondQualWinners[i] = recordBuffer[i+1439] == -1 ? -1 : (short) (recordBuffer[i+1439] & 255);
                    }


                    for (int i = 0; i < 14; i++) {
                        thirdQualWinners[i] = recordBuffer[i+1471] == -1 ? -1 : (short) (recordBuffer[i+1471] & 255);
                    }


                    for (int i = 0; i < calendarResults.length; i++) {
                        calendarResults[i] = readShort(recordBuffer, 1485 + (i << 1));
                    }


                    for (int i = 0; i < 9; i++) {
                        sparkTable[i] = readShort(recordBuffer, 2253 + (i << 1));
                    }
                    flagByte = recordBuffer[2271];


                    for (int i = 0; i < 8; i++) {
                        bitBuffer[i] = recordBuffer[i + 2272];
                    }
                    bonusValue = readShort(recordBuffer, 2280);
                    userTeamIndex = recordBuffer[2282];

                    boardObjective = recordBuffer[2283];
                    bonusC = recordBuffer[2284];
                    bonusB = recordBuffer[2285];
                    incomeTotal = readInt(recordBuffer, 2286);
                    expenseTotal = readInt(recordBuffer, 2290);

                    wageBudgetBonus = readInt(recordBuffer, 2413);
                    cashBase = readInt(recordBuffer, 2417) + GameState.pointsOffset;
                    GameState.progressPoints = readInt(recordBuffer, 2421);
                    wageBill = readInt(recordBuffer, 2294);


                    for (int i = 0; i < otherTableKept.length; i++) {
                        otherTableKept[i] = recordBuffer[i + 2298];
                    }

                    GameState.currentStage = recordBuffer[2321];

                    GameState.statusByte = recordBuffer[2378];
                    GameState.runningTotal = readInt(recordBuffer, 2370);
                    GameState.runningCount = readInt(recordBuffer, 2374);

                    for (int i = 0; i < 48; i++) {
                        leagueRankByDay[i] = recordBuffer[i + 2322];
                    }

                    for (int i = 0; i < 3; i++) {
                        getStartTurn[i] = recordBuffer[i + 2379];
                    }

                    for (int i = 0; i < 3; i++) {
                        tieRounds[i] = recordBuffer[i + 2382];
                    }
                    flagAc = recordBuffer[2385] == 0;
                    if ((cellState = readShort(recordBuffer, 2386)) == 65535) {
                        cellState = -1;
                    }

                    for (int i = 0; i < cupStageReached.length; i++) {
                        cupStageReached[i] = recordBuffer[i + 2388];
                    }
                    clubMayPlay = recordBuffer[2392] == 1;


                    GameState.alternateMode = recordBuffer[2402] == 1;
                    GameState.standardMode = recordBuffer[2403] == 1;
                    GameState.modeIndex = recordBuffer[2404];


                    for (int i = 0; i < 3; i++) {
                        nextTieDrawn[i] = recordBuffer[i + 2425];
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
            loadOrSaveSettings(true);
            recordBuffer = null;
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Writes the 2430-byte progress layout that the load branch of loadOrSaveProgress reads back, so
     * offsets here and there must change together. recordBuffer is not allocated here and must
     * already hold at least 2430 bytes. Bytes 9, 2393..2401 and 2405..2412 are never written.
     */
    public static void packProgress() {
        // seasonMonth in the high bits, bomb count and the first-run marker in the low three bits
        recordBuffer[0] = (byte) ((seasonMonth << 3) + daySlot + (GameState.firstRun ? 0 : 1));
        recordBuffer[1] = (byte) userLeague;
        recordBuffer[2] = (byte) userTeamIndex;

        recordBuffer[3] = useSavedLeague;
        writeShort(recordBuffer, 4, userClub);
        recordBuffer[6] = (byte) (arrangingFriendly ? 1 : 0);

        recordBuffer[7] = (byte) (inNationalCup ? 1 : 0);
        // A signed byte offset only covers the years 1884..2139.
        recordBuffer[8] = (byte) (currentYear - 2012);
        recordBuffer[10] = keyMapIndex;
        byte flags = (byte) (firstQualBye ? 1 : 0);
        if (secondQualBye) {
            flags |= 2;
        }
        if (thirdQualBye) {
            flags |= 4;
        }
        if (inSuperCup) {
            flags |= 8;
        }
        if (euroSlotSaved) {
            flags |= 16;
        }
        if (cupSlotSaved) {
            flags |= 64;
        }
        if (leagueSlotSaved) {
            flags |= 32;
        }
        recordBuffer[11] = flags;
        recordBuffer[12] = (byte) (inEuroCup ? 1 : 0);
        recordBuffer[13] = (byte) opponentIndex;


        for (int i = 0; i < 96; i++) {
            writeShort(recordBuffer, 14 + (i << 1), friendlyClubs[i]);
        }


        for (int i = 0; i < 260; i++) {
            writeShort(recordBuffer, 206 + (i << 1), leagueClubIds[i]);
        }


        for (int i = 0; i < 160; i++) {
            writeShort(recordBuffer, 726 + (i << 1), cupDraws[i]);
        }


        for (int i = 0; i < 160; i++) {
            writeShort(recordBuffer, 1046 + (i << 1), enemyDelay[i]);
        }


        for (int i = 0; i < 16; i++) {
            writeShort(recordBuffer, 1366 + (i << 1), superCupClubs[i]);
        }
        // groupSizes gets bytes 1398..1402: its first 5 entries. Likewise euroTies fits at most
        // 6 shorts before 1415, cupTie at most 2 before 1419, calendarResults at most 384 before 2253,
        // and otherTableKept at most 23 before 2321.
        System.arraycopy(groupSizes, 0, recordBuffer, 1398, 5);


        for (int i = 0; i < euroTies.length; i++) {
            writeShort(recordBuffer, 1403 + (i << 1), euroTies[i]);
        }


        for (int i = 0; i < cupTie.length; i++) {
            writeShort(recordBuffer, 1415 + (i << 1), cupTie[i]);
        }


        for (int i = 0; i < 20; i++) {
            // Narrowed to one byte and masked with 255 on load, so only 0..255 round-trip
            // unchanged. secondQualWinners and thirdQualWinners below follow the same rule.
            recordBuffer[i+1419] = (byte) firstQualWinners[i];
        }


        for (int i = 0; i < 32; i++) {
            recordBuffer[i+1439] = (byte) secondQualWinners[i];
        }


        for (int i = 0; i < 14; i++) {
            recordBuffer[i+1471] = (byte) thirdQualWinners[i];
        }


        for (int i = 0; i < calendarResults.length; i++) {
            writeShort(recordBuffer, 1485 + (i << 1), calendarResults[i]);
        }


        for (int i = 0; i < sparkTable.length; i++) {
            writeShort(recordBuffer, 2253 + (i << 1), sparkTable[i]);
        }
        recordBuffer[2271] = flagByte;


        for (int i = 0; i < bitBuffer.length; i++) {
            recordBuffer[i + 2272] = bitBuffer[i];
        }
        writeShort(recordBuffer, 2280, bonusValue);
        // userTeamIndex was also written to byte 2. Load reads both and keeps this one because it
        // comes last.
        recordBuffer[2282] = (byte) userTeamIndex;

        recordBuffer[2283] = (byte) boardObjective;
        recordBuffer[2284] = (byte) bonusC;
        recordBuffer[2285] = (byte) bonusB;
        writeInt(recordBuffer, 2286, incomeTotal);
        writeInt(recordBuffer, 2290, expenseTotal);
        writeInt(recordBuffer, 2294, wageBill);


        for (int i = 0; i < otherTableKept.length; i++) {
            recordBuffer[i + 2298] = otherTableKept[i];
        }

        recordBuffer[2321] = (byte) GameState.currentStage;

        for (int i = 0; i < 48; i++) {
            recordBuffer[i + 2322] = leagueRankByDay[i];
        }

        for (int i = 0; i < 3; i++) {
            recordBuffer[i + 2379] = getStartTurn[i];
        }

        for (int i = 0; i < 3; i++) {
            recordBuffer[i + 2382] = tieRounds[i];
        }
        // Stored inverted, with true written as 0. finished at 2428 works the same way, and the
        // load branch tests for 0 to match.
        recordBuffer[2385] = (byte) (flagAc ? 0 : 1);
        writeShort(recordBuffer, 2386, cellState);

        for (int i = 0; i < 4; i++) {
            recordBuffer[i + 2388] = cupStageReached[i];
        }
        recordBuffer[2392] = (byte) (clubMayPlay ? 1 : 0);

        recordBuffer[2402] = (byte) (GameState.alternateMode ? 1 : 0);
        recordBuffer[2403] = (byte) (GameState.standardMode ? 1 : 0);
        recordBuffer[2404] = (byte) GameState.modeIndex;

        writeInt(recordBuffer, 2413, wageBudgetBonus);
        // Stored without GameState.pointsOffset, which is added back on load. For example, 500
        // points with an offset of 100 saves 400, and that loads back as 500 only while the offset
        // is still 100.
        writeInt(recordBuffer, 2417, cashBase - GameState.pointsOffset);
        writeInt(recordBuffer, 2421, GameState.progressPoints);

        for (int i = 0; i < 3; i++) {
            recordBuffer[i + 2425] = nextTieDrawn[i];
        }
        recordBuffer[2429] = (byte) GameState.selectionIndex;
        recordBuffer[2428] = (byte) (finished ? 0 : 1);

        writeInt(recordBuffer, 2290, expenseTotal);
        recordBuffer[2378] = GameState.statusByte;
        writeInt(recordBuffer, 2370, GameState.runningTotal);
        writeInt(recordBuffer, 2374, GameState.runningCount);
    }

    /**
     * userLeague and userTeamIndex are not reset here, so inNationalCup below depends on the values they
     * kept from the last load or play.
     */
    public static void resetProgress() {

        userClub = -1;
        GameState.firstRun = true;
        seasonMonth = 0;
        daySlot = 0;
        currentYear = 2012;
        arrangingFriendly = false;
        euroSlotSaved = false;
        cupSlotSaved = false;
        inNationalCup = true;
        // With userLeague at 10 or more, redo stays enabled only while userTeamIndex is under 16.
        if (userLeague >= 10) {
            inNationalCup = userTeamIndex < 16;
        }
        leagueSlotSaved = false;
        firstQualBye = false;
        secondQualBye = false;
        thirdQualBye = false;
        inEuroCup = true;

        for (int i = 0; i < leagueClubIds.length; i++) {
            // Identity fill, so entry i holds i.
            leagueClubIds[i] = (short) i;
        }

        fillShorts(firstQualWinners, (short) -1);
        fillShorts(secondQualWinners, (short) -1);
        // Replaced by a new array of exactly 16 values, the count saved at offset 1366.
        superCupClubs = new short[]{0, 2, 44, 53, 86, 98, 128, 160, 168, 177, 204, 205, 220, 221, 240, 241};


        fillShorts(calendarResults, (short) 0);
        fillShorts(friendlyClubs, (short) -1);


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
        initDivisions();

        boardObjective = 0;
        bonusC = 0;
        bonusB = 0;
        incomeTotal = 0;
        expenseTotal = 0;
        wageBudgetBonus = 0;
        wageBill = 0;

        for (int i = 0; i < otherTableKept.length; i++) {
            otherTableKept[i] = 0;
        }

        fillBytes(leagueRankByDay, (byte) -1);

        fillBytes(getStartTurn, (byte) -1);

        fillBytes(tieRounds, (byte) -1);
        fillBytes(cupStageReached, (byte) -1);
        flagAc = false;
        cellState = -1;
        clubMayPlay = false;

        GameState.alternateMode = false;
        GameState.standardMode = true;
        GameState.modeIndex = 0;
        // Later saved in the single signed byte at offset 13.
        opponentIndex = randomRange(0, 16);

        fillBytes(nextTieDrawn, (byte) 0);
    }




    public static void buildCupEntrants() {
        int q=0,j,i;
        short[] arr = new short[32];
        for(i=0;i<8;i=(byte)(i+1)){
            j=i;
            // Rows 5 to 7 take all 16 values straight from buffer rows 10 to 12.
            if(j>=5){
                copyLeagueTeams(arr,j+5,false);
                for(q=0;q<16;++q)cupDraws[(j<<4)+q]=arr[q];
                continue;
            }
            copyLeagueTeams(arr,j<<1,false);
            for(q=0;q<8;++q)cupDraws[(j<<4)+q]=arr[q];
            q=0;
            // Draws 6 values from pool row j*2 and rejects any value already in this row, so
            // entries 8..13 are distinct from each other and from entries 0..7.
            while(q<6){
                int l;
                if(j>=5)l=randomRange(0,divisionSize[j+5]-1)+divisionStart[j+5];
                else l = randomRange(0,divisionSize[j << 1] - 1) + divisionStart[j << 1];
                int k=0;
                for(int m=0;m<(q+8);++m){
                    if(cupDraws[(j<<4)+m]==(short)l)k=1;
                }
                if(k!=0)continue;
                cupDraws[(j << 4) + q + 8] = (short) l;
                ++q;
            }
            copyLeagueTeams(arr,(j<<1)+1,false);
            cupDraws[(j<<4)+14]=arr[0];
            cupDraws[(j<<4)+15]=arr[1];
        }
        i=0;
        while(i<32){
            cupDraws[i+128]=(short)i;
            i=(byte)(i+1);
        }
        short k[]=arr;
        byte[] counts={6,5,6,5,5,5};
        cupDraws[128]=enemyDelay[128];
        int idx=1;

        int counter=0;
        for(;counter<6;++counter){
            copyLeagueTeams(k,counter<<1,false);
            // The counts add up to 32. Removing one from the row that holds enemyDelay[128]
            // makes room for it in slot 128, so this fills exactly 128..159. That only holds when
            // getTeamCountry of it is between 0 and 5.
            if(getTeamCountry(enemyDelay[128])==counter)counts[counter]--;
            i=0;
            j=0;
            while(i<counts[counter]){
                if(enemyDelay[128]!=k[j]){
                    cupDraws[idx+128+i]=k[j];
                    ++i;
                }
                ++j;
            }
            idx+=counts[counter];
        }
        short p[]=new short[32];
        System.arraycopy(cupDraws,128,p,0,32);
        short s[]=new short[32];
        short h[]=new short[8];
        byte[] g=new byte[8];
        byte[] ranks=new byte[32];
        counter=0;
        while(counter<5){
            i=0;
            idx=0;
            while(i<(counter<<1)){
                idx+=divisionSize[i];
                ++i;
            }
            s[counter]=leagueClubIds[idx];
            counter=(byte)(counter+1);
        }
        // These calls fill s[5..7], s[8..15], s[16..23] and s[24..31]. Each skips values already
        // in s[0..o-1], so the four groups of 8 do not repeat one another.
        appendTopRanked(s,p,g,ranks,h,5,2);
        appendTopRanked(s,p,g,ranks,h,8,7);
        appendTopRanked(s,p,g,ranks,h,16,7);
        appendTopRanked(s,p,g,ranks,h,24,7);
        j=0;
        counter=0;
        // This builds p as 8 slots of 4 columns. Column 0 takes group 0 as it is. Each later
        // column takes the first unused entry of its group whose getTeamCountry differs from that
        // slot's column-0 entry. If none differs, it takes the last unused one. Odd columns walk
        // the slots from 7 down to 0.
        while(counter<4){
            for(i=0;i<8;++i){
                if(counter!=0){
                    idx=i;
                    if((counter&1)!=0)idx=7-i;
                    int a=0;
                    int b=0;
                    int flag=0;
                    while(a<8){
                        if((j&(1<<((8*(counter-1))+a)))==0){
                            short value=s[(counter<<3)+a];
                            b=a;
                            if(getTeamCountry(value)!=getTeamCountry((s[idx]))){
                                p[(idx<<2)+counter]=value;
                                // Column c marks its used entries in bits 8*(c-1) to 8*(c-1)+7 of
                                // j, so three columns use bits 0 to 23.
                                j|=1<<((8*(counter-1))+a);
                                flag=1;
                                break;
                            }
                        }
                        ++a;
                    }
                    if(a==8&&flag==0){
                        p[(idx<<2)+counter]=s[(counter<<3)+b];
                        j|=1<<((8*(counter-1))+b);
                    }
                }else p[(i<<2)+counter]=s[i];
            }
            counter=(byte)(counter+1);
        }
        System.arraycopy(p,0,cupDraws,128,32);
    }
    // Copies the N+1 highest ranked entries of s that are not among the first o entries of v to v[o..o+N].
    private static void appendTopRanked(short v[],short s[],byte[] g,byte[] h,short[] p,int o,int N){
        int i,j,k,z;
        for(i=0;i<8;++i){
            g[i]=0;
            p[i]=0;
        }
        for(i=0;i<32;++i){
            j=0;
            for(z=0;z<o;++z){
                if(v[z]==s[i]){
                    j=1;
                    break;
                }
            }
            if(j!=0)continue;
            k=h[i];
            for(z=N;z>=0;--z){
                if(k<g[z]){
                    j=z+1;
                    break;
                }else j=0;
            }
            if(j==N+1)continue;
            for(z=N;z>j;--z){
                g[z]=g[z-1];
                p[z]=p[z-1];
            }
            g[j]=(byte)k;
            p[j]=s[i];
        }
        for(i=0;i<=N;++i)v[o+i]=p[i];
    }
    public static void transferRow(int r,boolean q,int ml){
        // The cache holds 72 rows of 64 bytes. Each r maps to its own block of rows, and any other
        // r maps to row 0. The sum must stay below 72, so r=2 allows ml up to 10.
        if(fixtureArchive==null)fixtureArchive=new byte[64*72];
        int o=0;
        switch(r){
            case 1:o=ml+13;break;
            case 2:o=ml+61;break;
            case 3:o=ml;break;
            case 4:o=ml+24;break;
        }
        // When q is true the working row is stored into the cache; otherwise it is loaded back
        // from it.
        if(q){
            for(int i=0;i<64;++i)fixtureArchive[(o<<6)+i]=roundFixtures[i];
        }else{
            for(int i=0;i<64;++i)roundFixtures[i]=fixtureArchive[(o<<6)+i];
        }
    }
    public static void decodeRow(int r,int ml,boolean q,boolean v){
        try{
            keyMapIndex=extrasBeforeMonth[r];
            byte x=0;byte y=0;
            byte[] data=new byte[8];
            System.arraycopy(calendarTemplate,r<<3,data,0,8);
            for(int i=0;i<8;++i){
                // Each byte splits into a kind in its top two bits (0..3) and a value in its low
                // six bits (0..63). Later tests use these original x and y even after an entry has
                // been cleared.
                candidateBuffer[i<<1]=(byte)(data[i]>>6&3);
                x=candidateBuffer[i<<1];
                candidateBuffer[(i<<1)+1]=(byte)(data[i]&63);
                y=candidateBuffer[(i<<1)+1];
                if(divisionSize[ml]>20&&x==1){
                    // Minus binds tighter than shift, so this is (divisionSize-20)*2. For example, a
                    // count of 23 caps the kind-1 offset at 6.
                    if(keyMapIndex<=(divisionSize[ml]-20<<1))candidateBuffer[(i<<1)+1]=(byte)(candidateBuffer[(i<<1)+1]+keyMapIndex);
                    else candidateBuffer[(i<<1)+1]=(byte)(candidateBuffer[(i<<1)+1]+((divisionSize[ml]-20)<<1));
                }
                // A kind-0 entry with a value from 2 to 2*(count-20)+1 becomes kind 1 with
                // extraMatchdays[y-2]. It also sets keyMapIndex, which shifts the later entries of
                // this row.
                if(divisionSize[ml]>20&&x==0&&y<=((divisionSize[ml]-20<<1)+1)
                        &&y>=2&&keyMapIndex<=divisionSize[ml]-20<<1){
                    keyMapIndex=(byte)(y-1);
                    candidateBuffer[(i<<1)+1]=extraMatchdays[keyMapIndex-1];
                    candidateBuffer[(i<<1)]=1;
                }
                if(x==1&&y>=(divisionSize[ml]-1<<1)){
                    candidateBuffer[i<<1]=(byte)0;
                    candidateBuffer[(i<<1)+1]=(byte)0;
                }
                if((x<<24>>24)==2&&(ml>=6)&&y==(byte)2){
                    candidateBuffer[i<<1]=(byte)0;
                    candidateBuffer[(i<<1)+1]=(byte)0;
                }
                // Only rows 0 to 2 raise these flags, with three thresholds per ml in cupEntryRanks.
                // The flags are set here and never cleared here.
                if(!v&&r<=2&&(x<<24>>24)==2&&y<3&&state<cupEntryRanks[ml*3+y]){
                    switch(y){
                        case 0: firstQualBye=true;break;
                        case 1: secondQualBye=true;break;
                        case 2: thirdQualBye=true;break;
                    }
                }
                if(!v&&q&&!inEuroCup&&(x<<24>>24)==3)cupStageReached[2]=-2;
                if(x==2&&y<3&&ml>=10){
                    candidateBuffer[i<<1]=(byte)0;candidateBuffer[(i<<1)+1]=(byte)0;
                }
            }
        }
        catch(Exception e){}
    }
    public static void drawCalendar(int sel,int ml){
        shownClubA=0;shownClubB=0;
        for(int i=0;i<4;++i){
            if(sel==i)sprites[5].drawAllParts(graphics, 45, 26+(i%2)*195, 26*2+(i/2)*69, 0, 0, 0);
            sprites[5].drawAllParts(graphics, 26, 26+(i%2)*195, 26*2+(i/2)*69, 0, 0, 0);
        }
        GameState.drawPanel(193,118,80,0);
        int next;
        // Shows 4 consecutive slots starting at calendarFirstSlot. Slots past 7 wrap into the next
        // row, which is decoded and moved into ml.
        for(int i=calendarFirstSlot;i<(4+calendarFirstSlot);i=next,++i){
            int q=i-calendarFirstSlot;
            next=i;
            if(i>=8){i-=8;decodeRow(ml=calendarMonth+1,userLeague,true,false);}
            prepareSlot(i,true,ml,0,-1);
            // The label is month/day, zero-padded. The month is rotated by six, so ml=0 shows 07
            // and ml=6 shows 01.
            String r=(((ml+6)%12)+1<10?"0":"")+(((ml+6)%12)+1)+"/"+(slotDays[i]<10?"0":"")+slotDays[i];
            drawText(graphics,r,80+(0+(q%2)*200),58+(q>>1)*75+21-13,1,1);
            if(dayCompetition!=0){
                if((ml>=seasonMonth&&(ml!=seasonMonth||daySlot<=i))||(userLeague>=6&&dayCompetition==3))drawUpcomingFixture(q);
                else if((calendarResults[(ml<<5)+(i<<2)]!=-2)||(inSuperCup&&dayCompetition==4)){
                    shownClubA=calendarResults[(ml<<5)+(i<<2)];
                    shownClubB=calendarResults[(ml<<5)+(i<<2)+1];
                    drawTeamCrest(graphics, shownClubA,(0+(q%2)*200)+71-28,58+(q>>1)*75+26);
                    drawTeamCrest(graphics, shownClubB,(0+(q%2)*200)+100+28,58+(q>>1)*75+26);
                    drawText(graphics,calendarResults[(ml<<5)+(i<<2)+2]+":"+calendarResults[(ml<<5)+(i<<2)+3],(0+(q%2)*200)+96,58+(q>>1)*75+35,2,1);
                    drawText(graphics,formatClubCode(shownClubA),(0+(q%2)*200)+71+10-14,58+(q>>1)*75+50-7,4,2);
                    drawText(graphics,formatClubCode(shownClubB),(0+(q%2)*200)+100+10+16,58+(q>>1)*75+50-7,1,2);
                }
            }
            if(dayCompetition!=0&&((userLeague<11||dayCompetition!=3)&&(userLeague<=10||dayCompetition!=4)))drawTextInBounds(wrapText(getString(competitionTextIds[dayCompetition]),0,95*2),(0+(q%2)*200)+80+33-13,58+(q>>1)*75+21-3,7,2,1);
            if(sel==q){
                clubMayPlay=(dayCompetition!=0&&dayCompetition!=5&&dayCompetition!=4);
                if(userLeague>=11&&dayCompetition==3)clubMayPlay=false;
                arrangingFriendly=((ml>seasonMonth||(ml==seasonMonth&&daySlot<i))&&dayCompetition==0&&ml==0);
            }
        }
        GameState.setSoftKey(arrangingFriendly?630:932);GameState.pagerVisible=true;GameState.pagerIndex=ml+1;GameState.pagerCount=13;
        // Touch targets are a 2x2 grid of 150x42 rectangles matching the four drawn cells.
        if(GameState.touchScreenId==2051){
            for(int i=0;i<4;++i){
                if(i<2){
                    if(inTouchRect(35+(180*i),63,150,42))screenCursor=i;
                }else if(inTouchRect(35+(180*(i-2)),79+17+37,150,42))screenCursor=i;
            }
        }
    }
    private static void drawUpcomingFixture(int q) {
        // -1 means nothing is drawn for this cell.
        GameCanvas.shownClubA=-1;
        if(GameCanvas.dayCompetition==0)return;
        int br=GameCanvas.dayCompetition;
        if(GameCanvas.dayCompetition==2||GameCanvas.dayCompetition==3){
            if(GameCanvas.dayCompetition==3&&inEuroCup){
                if(tieRounds[2]<5){
                    if(dayRound<=5){
                        GameCanvas.userListedFirst=!((dayRound&1)!=0);
                        // Values 0..5 mirror onto pairs 0,1,2,2,1,0, so dayRound=4 uses
                        // euroTies[2] and [3]. Even values draw the pair the other way round.
                        if(dayRound<3){
                            GameCanvas.shownClubA=euroTies[dayRound<<1];
                            GameCanvas.shownClubB=euroTies[(dayRound<<1)+1];
                        }else{
                            GameCanvas.shownClubA=euroTies[(5-dayRound)<<1];
                            GameCanvas.shownClubB=euroTies[((5-dayRound)<<1)+1];
                        }
                    }
                }else if(tieRounds[2]>=5&&tieRounds[2]<=12){
                    if((tieRounds[2]&1)==0){
                        if(nextTieDrawn[2]==1){
                            if(dayRound==tieRounds[2]+1){
                                GameCanvas.shownClubB=euroTies[1];
                                GameCanvas.shownClubA=euroTies[0];
                            }
                        }else if(dayRound==tieRounds[2]+1){
                            GameCanvas.shownClubB=euroTies[0];
                            GameCanvas.shownClubA=euroTies[1];
                        }else if(dayRound==tieRounds[2]){
                            GameCanvas.shownClubA=euroTies[0];
                            GameCanvas.shownClubB=euroTies[1];
                        }
                    }else if(nextTieDrawn[2]==1){
                        if(dayRound==tieRounds[2]+2){
                            GameCanvas.shownClubB=euroTies[0];
                            GameCanvas.shownClubA=euroTies[1];
                        }else if(dayRound==tieRounds[2]+1){
                            GameCanvas.shownClubA=euroTies[0];
                            GameCanvas.shownClubB=euroTies[1];
                        }
                    }else if(dayRound==tieRounds[2]){
                        GameCanvas.shownClubA=euroTies[1];
                        GameCanvas.shownClubB=euroTies[0];
                    }
                }
            }else if(GameCanvas.dayCompetition==2&&inNationalCup){
                if(dayRound==0&&tieRounds[1]==-1&&!firstQualBye||dayRound==1&&(tieRounds[1]==0||(nextTieDrawn[1]==0&&tieRounds[1]==1))&&!secondQualBye||dayRound==2&&(tieRounds[1]==-1&&secondQualBye||(tieRounds[1]==1&&nextTieDrawn[1]==1||nextTieDrawn[1]==0&&tieRounds[1]==2))&&!thirdQualBye){
                    GameCanvas.shownClubA=cupTie[0];
                    GameCanvas.shownClubB=cupTie[1];
                }else if(tieRounds[1]>=2&&tieRounds[1]<=10){
                    if((tieRounds[1]&1)==0){
                        if(nextTieDrawn[1]==1){
                            if(dayRound==tieRounds[1]+2){
                                GameCanvas.shownClubB=cupTie[0];
                                GameCanvas.shownClubA=cupTie[1];
                            }else if(dayRound==tieRounds[1]+1){
                                GameCanvas.shownClubA=cupTie[0];
                                GameCanvas.shownClubB=cupTie[1];
                            }
                        }else if(dayRound==tieRounds[1]){
                            GameCanvas.shownClubB=cupTie[0];
                            GameCanvas.shownClubA=cupTie[1];
                        }
                    }else if(nextTieDrawn[1]==1){
                        if(dayRound==tieRounds[1]+1){
                            GameCanvas.shownClubB=cupTie[0];
                            GameCanvas.shownClubA=cupTie[1];
                        }
                    }else if(dayRound==tieRounds[1]+1){
                        GameCanvas.shownClubB=cupTie[0];
                        GameCanvas.shownClubA=cupTie[1];
                    }else if(dayRound==tieRounds[1]){
                        GameCanvas.shownClubA=cupTie[0];
                        GameCanvas.shownClubB=cupTie[1];
                    }
                }else if(tieRounds[1]==-1&&firstQualBye&&secondQualBye&&thirdQualBye&&((GameCanvas.seasonMonth<<3)+GameCanvas.daySlot>9||userLeague>=10)){
                    if(dayRound==4){
                        GameCanvas.shownClubB=cupTie[0];
                        GameCanvas.shownClubA=cupTie[1];
                    }else if(dayRound==3){
                        GameCanvas.shownClubA=cupTie[0];
                        GameCanvas.shownClubB=cupTie[1];
                    }
                }
            }
        }else if(userTeamIndex!=-1&&opponentIndex!=-1){
            GameCanvas.shownClubA=teamList[userTeamIndex];
            GameCanvas.shownClubB=teamList[opponentIndex];
            if(GameCanvas.dayCompetition==5)GameCanvas.shownClubB=friendlyOpponent;
            if(GameCanvas.dayCompetition==4){
                if(inSuperCup){
                    // The pair of country g is superCupClubs[2g] and [2g+1]: below 10 g is userLeague/2,
                    // so 7 uses [6] and [7]; from 10 up g is userLeague-5.
                    int i=userLeague>>1<<1;
                    if(userLeague>=10)i=(userLeague-5)<<1;
                    GameCanvas.shownClubA=superCupClubs[i];GameCanvas.shownClubB=superCupClubs[i+1];
                }else GameCanvas.shownClubA=-1;
            }
        }
        // userListedFirst is set only in the bonus branch, so other boards draw with whatever value it
        // already holds.
        if(GameCanvas.shownClubA!=-1){
            try {
                if(userLeague<11||GameCanvas.dayCompetition!=3){
                    final short k=GameCanvas.shownClubA;
                    final short y=GameCanvas.shownClubB;
                    drawTeamCrest(graphics,GameCanvas.userListedFirst?k:y,(0+(q%2)*200)+71-28,58+(q>>1)*75+26);
                    drawTeamCrest(graphics,GameCanvas.userListedFirst?y:k,(0+(q%2)*200)+100+28,58+(q>>1)*75+26);
                    drawText(graphics,GameCanvas.userListedFirst?formatClubCode(GameCanvas.shownClubA):formatClubCode(GameCanvas.shownClubB),(0+(q%2)*200)+71+10-15,58+(q>>1)*75+26+16,4,2);
                    drawText(graphics,GameCanvas.userListedFirst?formatClubCode(GameCanvas.shownClubB):formatClubCode(GameCanvas.shownClubA),(0+(q%2)*200)+100+10+15,58+(q>>1)*75+26+16,1,2);
                }
            }catch(Exception e){}
        }
    }
    public static void findNextMatch(){
        slotsToNextMatch=-1;
        if(searchLocked)return;
        int k=seasonMonth,j=daySlot;
        if(k==11)return;
        while(slotsToNextMatch==-1){
            boolean ready=false;decodeRow(k,userLeague,false,false);
            for(;j<8;++j){
                prepareSlot(j,false,k,1,-2);
                int br=GameCanvas.dayCompetition;
                if(userPlaysInSlot()){
                    // Counts the slots ahead of the current one, 8 per seasonMonth. For example,
                    // seasonMonth 2 slot 5 to seasonMonth 3 slot 1 gives 8-4=4.
                    slotsToNextMatch=((k-seasonMonth)<<3)+(j-daySlot);
                    ready=true;break;
                }
            }
            if(ready)break;
            if(++k>=11)break;
            j=0;
        }
        // The probing decodes other rows, so the current seasonMonth's row is decoded again before
        // returning.
        decodeRow(seasonMonth,userLeague,false,false);
    }
    public static void findNextOpponent(){
        if(searchLocked)return;
        nextOpponentClub=-1;opponentIndex=-1;
        int k=seasonMonth,j=daySlot;
        // A bomb count of 8 lies past the last slot, so the search starts at slot 0 of the next
        // seasonMonth.
        if(j==8){j=0;++k;}
        if(seasonMonth==1&&k==0){k=1;j=2;}
        if(k==11)return;
        // calendarResults is saved and restored around the probing, so it ends as it was before the
        // search.
        System.arraycopy(teamList,0,teamListBackup,0,32);
        while(nextOpponentClub==-1){
            boolean ready=false;
            decodeRow(k,userLeague,false,false);
            for(;j<8;++j){
                prepareSlot(j,false,k,0,-1);
                if(opponentIndex!=-1){
                    nextOpponentClub=teamList[opponentIndex];
                    ready=true;break;
                }
            }
            if(ready)break;
            if(++k>=11)break;
            j=0;
        }
        System.arraycopy(teamListBackup,0,teamList,0,32);
        decodeRow(seasonMonth,userLeague,false,false);
    }
    private static boolean userPlaysInSlot(){
        // True for types 1 and 5, for type 3 while a bonus is available, for type 4 when
        // inSuperCup is set, and for type 2 under inNationalCup unless the special flags and offsets
        // rule it out.
        return(dayCompetition==5||dayCompetition==1||(dayCompetition==2&&inNationalCup&&!((dayRound!=0||firstQualBye)&&(dayRound!=1||secondQualBye)&&(dayRound!=2||thirdQualBye||userLeague>6)&&userLeague<10&&dayRound<3||userTeamIndex>=16))||(dayCompetition==3&&inEuroCup)||(inSuperCup&&dayCompetition==4));
    }



	public static void prepareSlot(int card, boolean displayOnly, int tb, int cs, int sy)
	{
	  try
	  {
	    prevCompetition = dayCompetition;
	    // candidateBuffer holds two bytes per card: the type, then a value kept in dayRound.
	    dayCompetition = candidateBuffer[card << 1];
	    GameCanvas.dayRound = candidateBuffer[(card << 1) + 1];
	    // sy -2 only classifies the card as type 4 or 5 and returns.
	    if (sy == -2)
	    {
	      if (cs != 2 && dayCompetition == 0)
	      {
	        if (GameCanvas.dayRound == 1)
	        {
	          dayCompetition = 4;
	          return;
	        }
	        if (friendlyClubs[(tb << 3) + card] != -1)
	        {
	          dayCompetition = 5;
	          return;
	        }
	      }
	      return;
	    }
	    if (cs == 1)
	    {
	      computeBaseStats();
	      return;
	    }
	    if (cs == 2)
	      return;
	    if (sy != -1 && dayCompetition != sy)
	      return;
	    if (prevCompetition != dayCompetition)
	      clearStats();
	    userListedFirst = true;
	    if (dayCompetition == 0)
	    {
	      if (GameCanvas.dayRound == 1)
	        dayCompetition = 4;
	      else if (friendlyClubs[(tb << 3) + card] != -1)
	      {
	        dayCompetition = 5;
	        friendlyOpponent = friendlyClubs[(tb << 3) + card];
	        // bombTimer grows by the number of used friendlyClubs slots up to and including this
	        // one, on each such call.
	        if (!displayOnly)
	          for (int ts = 0; ts <= (tb << 3) + card; ts++)
	            if (friendlyClubs[ts] != -1)
	              bombTimer++;
	      }
	      if (!displayOnly && dayCompetition != 0)
	      {
	        // For example, userLeague 8 gives 4 iterations and userLeague 12 gives 7.
	        int iterations = userLeague >> 1;
	        if (userLeague >= 10)
	          iterations = userLeague - 5;
	        setupCompetitionRound(dayCompetition, dayCompetition == 4 ? iterations : GameCanvas.dayRound);
	      }
	    }
	    else if (dayCompetition == 1)
	    {
	      userListedFirst = false;
	      if (!displayOnly)
	        setupLeague(userLeague, false, false);
	      else
	      {
	        copyLeagueTeams(scratchTeams, userLeague, false);
	        findUserClubIndex(32, scratchTeams);
	      }
	      int score;
	      if ((score = GameCanvas.dayRound) == 0)
	      {
	        clearStats();
	        computeBaseStats();
	      }
	      roundNumber = score;
	      int test = (score + rotationOffset) % (roundsPerHalf << 1);
	      // mark every slot of the fixture list as free
	      for (int ta = 0; ta < 64; ta++)
	        roundFixtures[ta] = -1;
	      int v2 = 0;
	      int found = 0;
	      int row = 0;
	      while (found < leagueClubCount >> 1)
	      {
	        byte index = (byte) (row % leagueClubCount);
	        byte v1;
	        // fixtureTable has roundsPerHalf columns per row. An entry's low six bits are the
	        // opponent and bit 0x40 gives the side. Taking only opponents above row lists each
	        // pair once, and leagueClubCount / 2 pairs fill the round.
	        if (((v1 = fixtureTable[row * roundsPerHalf + test % roundsPerHalf]) & 0x3f) > row)
	        {
	          roundFixtures[v2 << 2] = index;
	          roundFixtures[(v2 << 2) + 1] = v1;
	          found++;
	          // opponentIndex becomes the opponent of team userTeamIndex, and userListedFirst records which
	          // side that team takes.
	          if ((roundFixtures[v2 << 2] & 0x3f) == userTeamIndex)
	          {
	            opponentIndex = roundFixtures[(v2 << 2) + 1] & 0x3f;
	            if ((roundFixtures[(v2 << 2) + 1] & 0x40) == 0)
	              userListedFirst = true;
	          }
	          else if (userTeamIndex == (roundFixtures[(v2 << 2) + 1] & 0x3f))
	          {
	            opponentIndex = roundFixtures[v2 << 2];
	            if ((roundFixtures[(v2 << 2) + 1] & 0x40) != 0)
	              userListedFirst = true;
	          }
	          v2++;
	        }
	        row++;
	      }
	      findUserFixture();
	      // Columns repeat after roundsPerHalf rounds, so the second run flips the side.
	      if (GameCanvas.dayRound >= roundsPerHalf)
	        userListedFirst = !userListedFirst;
	    }
	    else if ((dayCompetition == 2 || dayCompetition == 3) && !displayOnly)
	      setupCompetitionRound(dayCompetition, GameCanvas.dayRound);
	    if (userPlaysInSlot())
	    {
	      clubMayPlay = true;
	      if (seasonMonth == 11 && (daySlot == 1 || daySlot == 6 || daySlot == 7) && !displayOnly)
	      {
	        GameState.showEvent(53, 577, opponentIndex, -1, -1, -1, -1, -1, -1, dayCompetition);
	        return;
	      }
	    }
	    else
	      clubMayPlay = false;
	    return;
	  }
	  catch (Exception ex)
	  {
	    // Any exception ends the step, leaving the fields set so far as they are.
	    return;
	  }
	}

	/**
	 * Only 8, 9 and 11 are cached, each in the slot of its own number.
	 */
	private static byte soundIndex(int soundId)
	{
	  switch (soundId)
	  {
	    case 8:
	    case 9:
	    case 11:
	      return (byte) soundId;
	    default:
	      return -1;
	  }
	}

	private static void loadSounds()
	{
	  loadResource("/7");
	  try
	  {
	    if (sounds == null)
	      sounds = new byte[14][];
	    for (int i = 0; i < 14; i++)
	      if (soundIndex(i) != -1)
	        sounds[soundIndex(i)] = readResource(i);
	  }
	  catch (Exception ex)
	  {
	    ex.printStackTrace();
	  }
	  closeStream();
	}

	/**
	 * Plays the given track, restarting the current player when the same track is requested again.
	 */
	public static void playSound(int num)
	{
	  playClickNext = false;
	  if (num == -1)
	    return;
	  if (!soundOn)
	    return;
	  if (num <= 7 && num != playingSound || (num == 12 || num == 13) && playingSound > 7)
	    stopSound();
	  if (music != null && (num > 7 && playingSound > 7 && System.currentTimeMillis() - soundStartTime < 1000L && soundStartTime != -1L
	      || num > 7 && playingSound == 10 && music.getState() == Player.STARTED))
	  {
	    return;
	  }
	  // A playing track 0 to 7 is not interrupted by a sound above 7. A different track 0 to 7 was
	  // already stopped above.
	  if (music != null && playingSound != -1 && music.getState() == Player.STARTED &&
	      (playingSound <= 7 || num >= 14))
	    return;

	  soundStartTime = System.currentTimeMillis();
	  // A repeated request restarts the kept player instead of reading the data again.
	  if (num == playingSound && music != null)
	  {
	    try
	    {
	      music.start();
	      return;
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	      return;
	    }
	  }
	  stopSound();
	  // Sounds 8, 9 and 11 come from the preloaded cache unless bypassSoundCache. All others are read from
	  // "/7" on each call.
	  if (soundIndex(num) != -1 && !bypassSoundCache)
	    sound = sounds[soundIndex(num)];
	  else
	  {
	    loadResource("/7");
	    try
	    {
	      sound = readResource(num);
	    }
	    catch (Exception ex)
	    {
	    }
	    closeStream();
	  }
	  String type = "";
	  // The content type follows the first byte: 'M' starts a MIDI header, 0xFF an MPEG frame
	  // sync, 'R' a RIFF file and '#' the AMR header.
	  if (sound[0] == 77)	// 77 = 'M'
	    type = "audio/midi";
	  else if (sound[0] == -1)
	    type = "audio/mpeg";
	  else if (sound[0] == 82)
	    type = "audio/x-wav";
	  else if (sound[0] == 35)	// 35 = '#'
	    type = "audio/amr";
	  try
	  {
	    music = Manager.createPlayer(new ByteArrayInputStream(sound), type);
	  }
	  catch (Exception ex)
	  {
	    ex.printStackTrace();
	  }
	  sound = null;
	  if (music != null && num >= 0)
	  {
	    try
	    {
	      music.realize();
	      music.prefetch();
	      music.start();
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    // playingSound is set only when a player was made, so stopSound does nothing otherwise.
	    playingSound = num;
	  }
	}

	/** stopSound closes and deallocates the current player and resets playingSound to -1 */
	public static void stopSound()
	{
	  if (music != null && playingSound >= 0)
	  {
	    try
	    {
	      music.stop();
	      music.deallocate();
	      music.close();
	      music = null;
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    playingSound = -1;
	  }
	}

	/**
	 * Simulates a match between two teams and returns (flag << 4 | result),
	 * where result 3 means the first team won, 2 a draw and 1 a loss.
	 */
	protected static byte scorePair(int index1, int index2, boolean isPlayer, boolean homeBonus, boolean drawAllowed, int mode)
	{
	  if (teamList[index1] != userClub && teamList[index2] != userClub)
	  {
	    userFixtureSkipped = false;
	    if (userTeamIndex != -1 && userFixture == fixtureCount)
	      fixtureCount++;
	    int[] params = new int[2];
	    params[0] = tableStats[index1][0];
	    if (homeBonus)
	      params[0] += 4;
	    params[1] = tableStats[index2][0];

	    int p1p2wins = params[0] >= params[1] ? 0 : 1;
	    int diff = params[p1p2wins] - params[1 - p1p2wins];
	    int shift1 = 20;
	    int gap;
	    int shift2;
	    // Worked odds on a roll of 1 to 80. Diff 0 gives win 30, draw 20, loss 30. Diff 10 gives
	    // 60, 20, 0. Diff 14 gives 72, 8, 0. Above 16 the stronger side always wins.
	    if (diff <= 10)
	    {
	      gap = 0;
	      shift2 = 30 + diff * 3;
	    }
	    else if (diff <= 16)
	    {
	      gap = 1;
	      shift1 = 20 - (diff - 10) * 3;
	      shift2 = 30 + diff * 3;
	    }
	    else
	    {
	      gap = 2;
	      shift2 = 80;
	      shift1 = 0;
	    }

	    int randomVal2 = randomRange(1, 80);
	    byte result;
	    if (randomVal2 <= shift2)
	      result = 3;
	    else if (randomVal2 <= shift2 + shift1)
	      result = 2;
	    else
	      result = 1;
	    // The odds above are for the stronger side. 4 - result turns them round when index2 is
	    // stronger, so result is always from index1's view.
	    if (p1p2wins == 1)
	      result = (byte) (4 - result);

	    // goals of the side that scores fewer, 0 to 4
	    int tempval;
	    randomVal2 = randomRange(1, 173);
	    if (randomVal2 <= 80)
	      tempval = 0;
	    else if (randomVal2 <= 160)
	      tempval = 1;
	    else if (randomVal2 <= 170)
	      tempval = 2;
	    else if (randomVal2 <= 172)
	      tempval = 3;
	    else
	      tempval = 4;

	    // winning margin, 1 to 8; wider margins are only possible for uneven teams
	    if (gap == 2)
	      randomVal2 = randomRange(1, 200);
	    else if (gap == 1)
	      randomVal2 = randomRange(1, 199);
	    else
	      randomVal2 = randomRange(1, 197);
	    if (randomVal2 <= 80)
	      randomVal2 = 1;
	    else if (randomVal2 <= 160)
	      randomVal2 = 2;
	    else if (randomVal2 <= 180)
	      randomVal2 = 3;
	    else if (randomVal2 <= 190)
	      randomVal2 = 4;
	    else if (randomVal2 <= 194)
	      randomVal2 = 5;
	    else if (randomVal2 <= 197)
	      randomVal2 = 6;
	    else if (randomVal2 <= 199)
	      randomVal2 = 7;
	    else
	      randomVal2 = 8;

	    // On a draw both sides get tempval. Otherwise the winner gets tempval plus the margin, so
	    // randomVal2 is always the winner's goals.
	    if (result == 2)
	      randomVal2 = tempval;
	    else
	      randomVal2 += tempval;

	    int ts = 0;
	    int untappableFlag = 0;
	    // A draw that is not drawAllowed, or a mirrored-match score that would leave both teams'
	    // tableStats[][7] tallies equal, gets one extra goal for the winning side. After a draw,
	    // the stronger side (p1p2wins) takes the win.
	    if (randomVal2 == tempval && !drawAllowed)
	      ts = 1;
	    else if ((mode == 2 && GameCanvas.dayRound > 5 && GameCanvas.dayRound < 12 || mode == 1 && GameCanvas.dayRound > 2) && secondLeg
	        && (result >= 2 ? randomVal2 : tempval) == tableStats[index2][7]
	        && (result >= 2 ? tempval : randomVal2) == tableStats[index1][7])
	      ts = 1;
	    if (ts != 0)
	    {
	      randomVal2++;
	      if (result == 2)
	        result = (byte) (p1p2wins == 0 ? 3 : 1);
	      else if (randomVal2 == tempval)
	        result = 2;
	    }

	    int conceded = result == 3 ? tempval : randomVal2;
	    short total = readShort(tableStats[index1], 5);
	    int updated;
	    if (result == 3)
	      updated = total + (randomVal2 - tempval);
	    else
	      updated = total + (tempval - randomVal2);
	    writeShort(tableStats[index1], 5, (short) updated);
	    int scored = result == 3 ? randomVal2 : tempval;
	    byte before = tableStats[index1][7];
	    tableStats[index1][7] = (byte) (before + scored);

	    short total2 = readShort(tableStats[index2], 5);
	    if (result == 3)
	      updated = total2 + (tempval - randomVal2);
	    else
	      updated = total2 + (randomVal2 - tempval);
	    writeShort(tableStats[index2], 5, (short) updated);
	    int scored2 = result == 3 ? tempval : randomVal2;
	    tableStats[index2][7] = (byte) (tableStats[index2][7] + scored2);

	    // Each fixture takes four bytes of roundFixtures: home index, away index, home goals, away
	    // goals. fixtureCount is the fixture slot.
	    roundFixtures[fixtureCount << 2] = (byte) index1;
	    roundFixtures[(fixtureCount << 2) + 1] = (byte) index2;
	    roundFixtures[(fixtureCount << 2) + 2] = (byte) (result == 3 ? randomVal2 : tempval);
	    roundFixtures[(fixtureCount << 2) + 3] = (byte) (result == 3 ? tempval : randomVal2);

	    if (GameState.trackMatch && (index1 == GameState.trackedTeam || index2 == GameState.trackedTeam))
	    {
	      GameState.trackedTeam = teamList[index1];
	      GameState.trackedOpponent = teamList[index2];
	      GameState.trackedScore = (roundFixtures[(fixtureCount << 2) + 2] << 4) + roundFixtures[(fixtureCount << 2) + 3];
	    }
	    fixtureCount++;

	    // Flag 3 means index1 goes through on its goal difference in bytes 5 and 6 after this
	    // match. On a level difference it goes through only if its earlier tally before exceeds
	    // the goals it conceded here. Flag 1 means it is out.
	    if (secondLeg && (mode == 2 && GameCanvas.dayRound > 5 || mode == 1 && GameCanvas.dayRound > 2))
	    {
	      untappableFlag = readShort(tableStats[index1], 5) <= 0
	          && (readShort(tableStats[index1], 5) != 0 || before <= conceded) ? 1 : 3;
	      clearPairStats(index1, index2);
	    }
	    return (byte) (untappableFlag << 4 | result);
	  }
	  // A fixture involving userClub is not simulated when isPlayer is false. The call only
	  // reports 3 or 1 by which side has userClub and changes no stats. userFixtureSkipped makes
	  // playRound skip its table updates.
	  if (!isPlayer)
	  {
	    userFixtureSkipped = true;
	    return (byte) (teamList[index1] == userClub ? 3 : 1);
	  }
	  userFixtureSkipped = false;
	  // forcedScorePick of 1 to 3 picks the preset goals: 1 gives 0 to 3, 2 gives 1 to 1, 3 gives 3 to
	  // 0.
	  if (forcedScoreOn)
	  {
	    GameCanvas.forcedHomeGoals = forcedGoals[forcedScorePick - 1];
	    GameCanvas.forcedAwayGoals = forcedGoals[3 - forcedScorePick];
	    GameState.matchGoals[0][0] = (short) GameCanvas.forcedHomeGoals;
	    GameState.matchGoals[1][0] = (short) GameCanvas.forcedAwayGoals;
	  }
	  fixtureCount = userFixture;
	  roundFixtures[fixtureCount << 2] = (byte) index1;
	  calendarResults[(seasonMonth << 5) + (daySlot << 2)] = teamList[index1];
	  roundFixtures[(fixtureCount << 2) + 1] = (byte) index2;
	  calendarResults[(seasonMonth << 5) + (daySlot << 2) + 1] = teamList[index2];
	  short total = readShort(tableStats[index1], 5);
	  calendarResults[(seasonMonth << 5) + (daySlot << 2) + 2] = (short) (roundFixtures[(fixtureCount << 2) + 2] = (byte) GameState.matchGoals[0][0]);
	  calendarResults[(seasonMonth << 5) + (daySlot << 2) + 3] = (short) (roundFixtures[(fixtureCount << 2) + 3] = (byte) GameState.matchGoals[1][0]);

	  int updated = total + (GameState.matchGoals[0][0] - GameState.matchGoals[1][0]);
	  tableStats[index1][5] = (byte) (updated >> 8);
	  tableStats[index1][6] = (byte) updated;
	  byte before = tableStats[index1][7];
	  tableStats[index1][7] += (byte) GameState.matchGoals[0][0];

	  int updated2 = readShort(tableStats[index2], 5) + (GameState.matchGoals[1][0] - GameState.matchGoals[0][0]);
	  tableStats[index2][5] = (byte) (updated2 >> 8);
	  tableStats[index2][6] = (byte) updated2;
	  tableStats[index2][7] += (byte) GameState.matchGoals[1][0];
	  fixtureCount++;

	  tieOutcome = 0;
	  if (secondLeg)
	  {
	    tieOutcome = readShort(tableStats[index1], 5) <= 0
	        && (readShort(tableStats[index1], 5) != 0
	            || before <= GameState.matchGoals[1][0]) ? 1 : 3;
	  }
	  // The low nibble is userResult when index1 has userClub and 4 - userResult otherwise.
	  return (byte) (tieOutcome << 4 | (teamList[index1] == userClub ? (int) userResult : 4 - userResult));
	}

	/** Plays all fixtures of the current round and records their results. */
	protected static void playRound(boolean nationalCup)
	{
	  fixtureCount = 0;

	  if (!nationalCup && roundNumber < 3)
	  {
	    int ts;
	    // Matchday offset ts: without groupSidesSwapped, roundNumber 0, 1, 2 gives 0, 2, 1; with groupSidesSwapped it
	    // gives 1, 2, 0. Each run of three plays all six pairings of a group once, and groupSidesSwapped
	    // swaps home and away. For example, ts 1 pairs 0 with 2 and 1 with 3.
	    if ((ts = (roundNumber << 1) + (groupSidesSwapped ? 1 : 0)) >= 3)
	      ts = 5 - ts;
	    for (int tb = 0; tb < teamCount >> 2; tb++)
	    {
	      int home = groupSidesSwapped ? (tb << 2) + ts + 1 : tb << 2;
	      int index = groupSidesSwapped ? tb << 2 : (tb << 2) + ts + 1;
	      int result = scorePair(home, index, false, false, true, 2) & 0xf;
	      if (!userFixtureSkipped)
	      {
	        // A home win counts in byte 2 for home and byte 4 for away. A draw counts in byte 3
	        // for both, and an away win in bytes 4 and 2. Byte 1 gets 3 points per win and 1 per
	        // draw.
	        tableStats[home][5 - result]++;
	        tableStats[index][result + 1]++;
	        if (result == 3)
	          tableStats[home][1] += 3;
	        else if (result == 2)
	        {
	          tableStats[home][1]++;
	          tableStats[index][1]++;
	        }
	        else
	          tableStats[index][1] += 3;
	      }
	      home = groupSidesSwapped ? (tb << 2) + 3 - (ts >> 1) : (tb << 2) + ((4 - ts) >> 1);
	      index = groupSidesSwapped ? (tb << 2) + ((4 - ts) >> 1) : (tb << 2) + 3 - (ts >> 1);
	      result = scorePair(home, index, false, false, true, 2) & 0xf;
	      if (!userFixtureSkipped)
	      {
	        tableStats[home][5 - result]++;
	        tableStats[index][result + 1]++;
	        if (result == 3)
	          tableStats[home][1] += 3;
	        else if (result == 2)
	        {
	          tableStats[home][1]++;
	          tableStats[index][1]++;
	        }
	        else
	          tableStats[index][1] += 3;
	      }
	    }
	    // Groups are ranked once, after the last matchday with groupSidesSwapped; groupsRanked stops a repeat.
	    if (roundNumber == 2 && groupSidesSwapped && !groupsRanked)
	    {
	      rankGroupsAndDraw();
	      return;
	    }
	  }
	  else if (roundNumber < 7)
	    for (int index = 0; index < powerOfTwo(6 - roundNumber); index++)
	    {
	      // bracketRoundStart[roundNumber - 3] is where this round's pairs start. Winners go to the
	      // next round's list at bracketRoundStart[roundNumber - 2] + index, and only in the second-leg
	      // match.
	      byte v1 = bracketSlots[bracketRoundStart[roundNumber - 3] + (index << 1) + 1];
	      byte v2 = bracketSlots[bracketRoundStart[roundNumber - 3] + (index << 1)];
	      byte first = secondLeg ? v1 : v2;
	      byte second = secondLeg ? v2 : v1;
	      if ((scorePair(first, second, false, true, playedCompetition != 3 || GameCanvas.dayRound != 12, nationalCup ? 1 : 2) & 0xf0) >> 4 == 3)
	      {
	        if (!userFixtureSkipped && secondLeg)
	          bracketSlots[bracketRoundStart[roundNumber - 2] + index] = first;
	      }
	      else if (!userFixtureSkipped && secondLeg)
	        bracketSlots[bracketRoundStart[roundNumber - 2] + index] = second;
	      // For a skipped fixture the outcome comes from tieOutcome, left by the last scorePair
	      // call made with isPlayer true.
	      if (userFixtureSkipped && secondLeg)
	      {
	        if (tieOutcome == 3)
	          bracketSlots[bracketRoundStart[roundNumber - 2] + index] = first;
	        else
	          bracketSlots[bracketRoundStart[roundNumber - 2] + index] = second;
	      }
	    }
	}

	/** Ranks every group of four and draws the knockout pairings from the two best of each. */
	public static void rankGroupsAndDraw()
	{
	  for (int tb = 0; tb < 8; tb++)
	  {
	    byte[] points = new byte[4];
	    short[] goalDiff = new short[4];
	    for (int tc = 0; tc < 4; tc++)
	    {
	      points[tc] = tableStats[(tb << 2) + tc][1];
	      goalDiff[tc] = readShort(tableStats[(tb << 2) + tc], 5);
	    }
	    byte[] ts = { 0, 1, 2, 3 };
	    for (int ta = 0; ta < 4; ta++)
	    {
	      for (int tc = ta + 1; tc < 4; tc++)
	        if (points[ta] < points[tc] || points[ta] == points[tc] && goalDiff[ta] < goalDiff[tc])
	        {
	          byte temp = points[ta];
	          points[ta] = points[tc];
	          points[tc] = temp;

	          temp = ts[ta];
	          ts[ta] = ts[tc];
	          ts[tc] = temp;

	          short tz = goalDiff[ta];
	          goalDiff[ta] = goalDiff[tc];
	          goalDiff[tc] = tz;
	        }
	    }

	    // This applies only to the group holding userTeamIndex. If that team ranks third or fourth
	    // but is level with second on points and goal difference, it moves up to second.
	    // inEuroCup then tells whether it finished in the top two.
	    if (tb << 2 <= userTeamIndex && userTeamIndex <= (tb << 2) + 3)
	    {
	      if (ts[3] + (tb << 2) == userTeamIndex)
	      {
	        if (points[3] == points[1] && goalDiff[3] == goalDiff[1])
	        {
	          byte temp = ts[3];
	          ts[3] = ts[1];
	          ts[1] = temp;
	        }
	      }
	      else if (ts[2] + (tb << 2) == userTeamIndex && points[2] == points[1] && goalDiff[2] == goalDiff[1])
	      {
	        byte temp = ts[2];
	        ts[2] = ts[1];
	        ts[1] = temp;
	      }
	      if (ts[0] + (tb << 2) != userTeamIndex && ts[1] + (tb << 2) != userTeamIndex)
	        inEuroCup = false;
	      else
	        inEuroCup = true;
	    }

	    // bracketSlots holds each group's winner at 2*tb and runner-up at 2*tb+1, until the draw
	    // below overwrites all 16 entries.
	    bracketSlots[tb << 1] = (byte) (ts[0] + (tb << 2));
	    bracketSlots[(tb << 1) + 1] = (byte) (ts[1] + (tb << 2));
	  }
	  byte[] tiles = new byte[16];
	  byte[] tiles2 = new byte[16];
	  for (int tb = 0; tb < 16; tb++)
	  {
	    tiles[tb] = bracketSlots[tb];
	    bracketSlots[tb] = -1;
	    tiles2[tb] = -1;
	  }
	  int n = 0;
	  for (int ta = 0; ta < 8; ta++)
	  {
	    int side = randomRange(0, 1);
	    int tw = 1;
	    // draw a group winner that has not been placed yet
	    while (tw != 0)
	    {
	      byte pick = tiles[randomRange(0, 7) << 1];
	      tw = 0;
	      for (int tc = 0; tc <= n; tc++)
	        if (tiles2[tc] == pick)
	        {
	          tw = 1;
	          break;
	        }
	      if (tw == 0)
	      {
	        bracketSlots[(n << 1) + side] = tiles2[n] = pick;
	        n++;
	      }
	    }

	    // draw a runner-up, preferring one from another region than the winner just placed
	    int clash = 0;
	    byte runnerUp = 0;
	    int tv;
	    // Up to 300 tries are made for a runner-up that is not yet placed and not from the region
	    // of the winner just placed. After that the region rule is dropped so the loop can end.
	    for (tv = 0; tv < 300; tv++)
	    {
	      clash = 0;
	      runnerUp = tiles[(randomRange(0, 7) << 1) + 1];
	      for (int tc = 0; tc <= n - 1; tc++)
	        if (tiles2[tc + 8] == runnerUp || getTeamCountry(teamList[runnerUp]) == getTeamCountry(teamList[tiles2[n - 1]]))
	        {
	          clash = 1;
	          break;
	        }
	      if (clash == 0)
	        break;
	    }
	    if (tv == 300 && clash != 0)
	      while (clash != 0)
	      {
	        runnerUp = tiles[(randomRange(0, 7) << 1) + 1];
	        clash = 0;
	        for (int tc = 0; tc <= n - 1; tc++)
	          if (tiles2[tc + 8] == runnerUp)
	          {
	            clash = 1;
	            break;
	          }
	      }
	    if (clash == 0)
	    {
	      bracketSlots[(n - 1 << 1) + (1 - side)] = tiles2[n + 8 - 1] = runnerUp;
	    }
	  }

	  // swap opponents so that no pairing is between teams of the same region
	  for (int ta = 0; ta < 8; ta++)
	  {
	    if (getTeamCountry(teamList[bracketSlots[ta << 1]]) == getTeamCountry(teamList[bracketSlots[(ta << 1) + 1]]))
	    {
	      // Only earlier pairings are tried for the swap. If none has both teams from another
	      // region, the pairing stays as drawn.
	      for (int tc = 0; tc < ta; tc++)
	      {
	        if (getTeamCountry(teamList[bracketSlots[tc << 1]]) != getTeamCountry(teamList[bracketSlots[ta << 1]])
	            && getTeamCountry(teamList[bracketSlots[(tc << 1) + 1]]) != getTeamCountry(teamList[bracketSlots[ta << 1]]))
	        {
	          byte c = bracketSlots[(tc << 1) + 1];
	          bracketSlots[(tc << 1) + 1] = bracketSlots[(ta << 1) + 1];
	          bracketSlots[(ta << 1) + 1] = c;
	          break;
	        }
	      }
	    }
	  }

	  groupsRanked = true;
	}



	private static void findUserFixture() {
		userFixture = -1;

		// Pairs sit 4 bytes apart and the low 6 bits hold the index, so a match at i = 12 gives
		// userFixture 3. It stays -1 when userTeamIndex is -1 or unpaired.
		for (int i = 0; i < 64; i += 4) {
			if (userTeamIndex != -1
					&& ((roundFixtures[i] & 0x3f) == userTeamIndex
					|| (roundFixtures[i + 1] & 0x3f) == userTeamIndex)) {
				userFixture = i >> 2;
				return;
			}
		}
	}

	private static void buildPairs() {
		fixtureCount = 0;

		for (int i = 0; i < 64; i++) {
			roundFixtures[i] = -1;
		}

		if (roundNumber < 3) {
			int offset = 0;

			// Folding keeps offset in 0..2 across the three round-robin frames. For example,
			// roundNumber 2 without the key gives 4, folded to 1.
			if ((offset = (roundNumber * 2 + (groupSidesSwapped ? 1 : 0))) >= 3) {
				offset = 5 - offset;
			}

			// Each group of four yields two pairs, so teamCount must be a multiple of 4 and at
			// most 32 to fit the 16 four-byte slots of roundFixtures. Across offsets 0, 1 and 2 the
			// pairs are (0,1)(2,3), (0,2)(1,3) and (0,3)(1,2), so every member meets each other
			// member once. groupSidesSwapped swaps which side is stored first.
			for (int i = 0; i < teamCount >> 2; i++) {
				int player1 = (groupSidesSwapped ? (i << 2) + offset + 1
						: i << 2);
				int player2 = (groupSidesSwapped ? i << 2
						: (i << 2) + offset + 1);
				roundFixtures[(fixtureCount << 2)] = (byte) player1;
				roundFixtures[(fixtureCount << 2) + 1] = (byte) player2;

				fixtureCount++;

				player1 = (groupSidesSwapped ? (i << 2) + 3 - (offset >> 1)
						: (i << 2) + ((4 - offset) >> 1));
				player2 = (groupSidesSwapped ? (i << 2) + ((4 - offset) >> 1)
						: (i << 2) + 3 - (offset >> 1));

				roundFixtures[(fixtureCount << 2)] = (byte) player1;
				roundFixtures[(fixtureCount << 2) + 1] = (byte) player2;

				fixtureCount++;
			}

			// Anyone in this pairing?
			for (int i = 0; i < teamCount >> 1; i++) {
				if (roundFixtures[(i << 2)] == (userTeamIndex)) {
					opponentIndex = (roundFixtures[(i << 2) + 1]);
					userListedFirst = !groupSidesSwapped;
					break;
				} else if (roundFixtures[(i << 2) + 1] == (userTeamIndex)) {
					opponentIndex = (roundFixtures[(i << 2)]);
					userListedFirst = !groupSidesSwapped;
					break;
				}
			}
		} else if (roundNumber < 7) {
			// Knockout frames 3..6 read their pairs from bracketSlots starting at
			// bracketRoundStart[roundNumber - 3]. The second entry is stored first here, the reverse of
			// scorePair.
			for (int i = 0; i < powerOfTwo((7 - 1) - 3
					- (roundNumber - 3)); i++) {
				roundFixtures[(fixtureCount << 2)] = bracketSlots[bracketRoundStart[roundNumber
						- 3]
						+ (i << 1)
						+ 1];
				roundFixtures[(fixtureCount << 2) + 1] = bracketSlots[bracketRoundStart[roundNumber
						- 3]
						+ (i << 1)];

				if (roundFixtures[(fixtureCount << 2)] == (userTeamIndex)) {
					opponentIndex = (roundFixtures[(fixtureCount << 2) + 1]);
					userListedFirst = secondLeg;
				} else if (roundFixtures[(fixtureCount << 2) + 1] == (userTeamIndex)) {
					opponentIndex = (roundFixtures[(fixtureCount << 2)]);
					userListedFirst = !secondLeg;
				}

				fixtureCount++;
			}
		}

		findUserFixture();

	}

	public static void storeUserTie(int k, boolean isNationalCup, short[] table) {
		// roundFixtures and userTeamIndex are saved and restored around this lookup so that the caller's
		// pairing survives.
		System.arraycopy(roundFixtures, 0, fixturesBackup, 0, 64);
		short player2 = 0;
		if ((k) <= 6 && k >= 3) {
			int tempTko = (userTeamIndex);

			// findUserClubIndex may change userTeamIndex, which is why tempTko is restored below.
			findUserClubIndex(32, table);

			fixtureCount = 0;
			for (int i = 0; i < powerOfTwo(7 - 1
					- (k)); i++) {
				roundFixtures[(fixtureCount << 2)] = bracketSlots[bracketRoundStart[(k)
						- 3]
						+ (i << 1)];
				roundFixtures[(fixtureCount << 2) + 1] = bracketSlots[bracketRoundStart[(k)
						- 3]
						+ (i << 1) + 1];

				if (roundFixtures[(fixtureCount << 2)] == (userTeamIndex)) {
					player2 = roundFixtures[(fixtureCount << 2) + 1];
					break;
				} else if (roundFixtures[(fixtureCount << 2) + 1] == (userTeamIndex)) {
					player2 = roundFixtures[(fixtureCount << 2)];
					break;
				}

				fixtureCount++;
			}

			// If userTeamIndex is in no pair, player2 stays 0 and table[0] is written as the
			// opponent.
			if (isNationalCup) {
				cupTie[0] = table[(userTeamIndex)];
				cupTie[1] = table[player2];
			} else {
				euroTies[0] = table[(userTeamIndex)];
				euroTies[1] = table[player2];
			}

			System.arraycopy(fixturesBackup, 0, roundFixtures, 0, 64);
			(userTeamIndex) = tempTko;

		}
	}

	public static void recordCupStage(int eliminated) {
		if (playedCompetition == 2) {
			if (playedRound > 2 && !secondLeg) {
				return;
			}

			if (eliminated == 1) {
				inNationalCup = false;
				if (secondLeg) {
					if (dayRound <= 2) {
						cupStageReached[playedCompetition - 1] = -1;
					} else {
						// This is 3 plus half the excess over 2, rounded down. For example,
						// dayRound 5 gives 3 + (2 >> 1) = 4. A value of -1 marks no entry.
						cupStageReached[playedCompetition - 1] = (byte) (3 + ((dayRound - 2 - 1) >> 1));
					}

					return;
				}
			} else if (playedRound > 2) {
				cupStageReached[playedCompetition - 1] = (byte) (3 + ((dayRound - 2 - 1) >> 1));

				if (secondLeg) {
					cupStageReached[playedCompetition - 1] += 1;
				}
			} else if (playedRound == 2) {
				cupStageReached[playedCompetition - 1] = 3;
			}

		} else if (playedCompetition == 3) {
			if (!secondLeg && !groupSidesSwapped) {
				return;
			}

			if (eliminated == 1) {
				if (dayRound > 5) {
					inEuroCup = false;
					cupStageReached[playedCompetition - 1] = (byte) (3 + ((playedRound - 5 - 1) >> 1));
				} else if (!inEuroCup) {
					cupStageReached[playedCompetition - 1] = -1;
				}
			} else if (playedRound > 5) {
				// Round 3 uses 5 as its threshold. For example, roll 8 gives 3 + (2 >> 1) = 4,
				// plus one more when flipped.
				cupStageReached[playedCompetition - 1] = (byte) (3 + ((playedRound - 5 - 1) >> 1));

				if (secondLeg) {
					cupStageReached[playedCompetition - 1]++;
				}
			} else if (playedRound == 5) {
				cupStageReached[playedCompetition - 1] = 3;
			}

			if (playedRound == 5 && !inEuroCup) {
				cupStageReached[playedCompetition - 1] = -1;
			}

		}
	}

	private static void clearPairStats(int row1, int row2) {
		// Only columns 5 to 7 of the two rows are cleared. Columns 0 to 4 are kept.
		tableStats[row1][5] = 0;
		tableStats[row1][6] = 0;
		tableStats[row2][5] = 0;
		tableStats[row2][6] = 0;
		tableStats[row1][7] = 0;
		tableStats[row2][7] = 0;
	}

	protected static void clearStats() {
		for (int i = 0; i < tableStats.length; i++) {
			for (int j = 0; j < 8; j++) {
				tableStats[i][j] = 0;
			}
		}

	}

	protected static void playLeagueRound(boolean includeUser) {
		int typePersonal = (userLeague & 1) != 0 ? userLeague : -1;
		int typeShared = (shownTableLeague & 1) != 0 ? shownTableLeague : -1;

		fixtureCount = 0;
		loadMatchday(roundNumber % roundsPerHalf, roundNumber >= roundsPerHalf);

		for (int i = 0; i < teamCount; i++) {
			if (candidateBuffer[i] != -1) {
				int idx = candidateBuffer[i] & 0x3f;
				// The low 6 bits are the opponent. A clear 0x40 bit means this row is the first
				// side of the match.
				boolean otherReversed = (candidateBuffer[i] & 0x40) == 0;

				// Matches involving userTeamIndex or matchOpponent are skipped unless includeUser is set.
				if ((i != (userTeamIndex) && i != (matchOpponent)) || includeUser) {
					byte see = scorePair(otherReversed ? i : idx, otherReversed ? idx
							: i, false, true, true, 0);
					// A result see of 3, 2 or 1 moves the first side's count in column 2, 3 or 4
					// and the other side's count in column 4, 3 or 2. Column 1 gains 3 for a win
					// and 1 each for a draw.
					tableStats[(otherReversed ? i : idx)][5 - see]++;
					tableStats[(otherReversed ? idx : i)][see + 1]++;

					if (see == 3) {
						tableStats[(otherReversed ? i : idx)][1] += 3;
					} else if (see == 2) {
						tableStats[(otherReversed ? i : idx)][1]++;
						tableStats[(otherReversed ? idx : i)][1]++;
					} else {
						tableStats[(otherReversed ? idx : i)][1] += 3;
					}

				}
			}
		}

	}

	public static void computeBaseStats() {
		int i = 0;

		// This fills column 0 up to the first -1 entry or teamCount, whichever comes first.
		while (i < teamCount && teamList[i] != -1) {
			tableStats[i][0] = computeTeamStrength(teamList[i]);
			i++;
		}
	}

	protected static void drawStandings(int tableKind, boolean x, int displace) {
		try {
			if (tableKind == 3) {
				tableRuleCount = 4;
				tableRuleTop = 99 + 3 + 36;
			} else {
				tableRuleStep = 12 + 8;
				tableRuleCount = 5;
				tableRuleTop = 99 + 3 + 19;
			}

			// The list is 4 rows long except for tableKind 1, or tableKind 2 with dayRound at
			// most 2, where the length comes from divisionSize.
			int pSize = (tableKind != 1 && (tableKind != 2 || dayRound > 2)) ? 4
					: divisionSize[ownTableShown ? userLeague : shownTableLeague];

			redrawRequested = true;

			if (GameState.mode == 3 && GameState.status == 0 && GameState.screenId != 0x400000) {
				GameState.sendCommand(263);
			}

			byte[] lList = GameState.buildOrder(pSize, pageIndex);

			// Long lists scroll twice as far per step.
			displace = pSize > 4 ? displace << 1 : displace;

			if (displace > 0 || tableKind == 3) {
				switch (tableKind) {
				case 1:
					tableCaption = "";
					break;
				case 2:
					tableCaption = (getString(641) + " " + (dayRound));
					break;
				case 3:
					// pageIndex 0 is shown as 'A' and 1 as 'B'.
					tableCaption = (getString(640) + " " + (((char) (pageIndex + 65))));
					break;
				}

				drawText(
					graphics,
					tableCaption,
					200,
					55
							- (pSize > 4 ? 24 : 0)
							- (displace > 0 ? 5 : -39) + (tableKind == 3 ? 3 : 0), 2, 1);
			}

			boolean freePlay = GameState.screenId == 137 && (daySlot == 1 || daySlot == 2);

			int pageStop = freePlay ? 10 : 4;

			if (pSize != 4) {
				int go = 0;

				sprites[2].getBaseWidth();

				// go is 1 when scrolled past the first page, 2 when more rows lie below, and 3 for
				// both. Touching the top arrow sets touchedArrow 2 and the bottom arrow sets 3.
				if ((screenCursor) > pageStop - 1) {
					go++;
				}

				if ((screenCursor) < pSize - pageStop) {
					go = go == 1 ? 3 : 2;
				}

				switch (go) {
				case 1:
					if (inTouchRect(200, 94, 45, 45)) {
						touchedArrow = (2);
					}

					sprites[2].drawEntry(graphics, 24, 200, 94, 0);
					break;
				case 2:
					if (inTouchRect(200, 204, 45, 45)) {
						touchedArrow = (3);
					}

					sprites[2].drawEntry(graphics, 25, 200, 204, 0);
					break;
				case 3:
					if (inTouchRect(200, 94, 45, 45)) {
						touchedArrow = (2);
					} else if (inTouchRect(200, 204, 45, 45)) {
						touchedArrow = (3);
					}

					sprites[2].drawEntry(graphics, 24, 200, 94, 0);
					sprites[2].drawEntry(graphics, 25, 200, 204, 0);
					break;
				}

			} else {
				if (tableKind == 3) {
					GameState.drawButton(200, 91, 83, 1);
				}

			}

			graphics.setColor(0);

			for (int glob = 0; glob < 7; glob++) {
				drawText(
					graphics,
					getString(tableHeaderIds[glob]),
					125 + glob * 38
							- ((glob == 5) ? 2 : 0), 105
							- 2
							- displace, 2, 1);
			}

			if (tableKind == 1 && x) {
				if (uiFrameCount == 1) {
					if ((screenCursor) > (pSize - 4)) {
						(screenCursor) = (pSize - 4);
					}
				}
			}

			graphics.setColor(0);

			for (int i = 0; i < tableRuleCount; i++) {
				Sprite.drawClipLine(
					graphics,
					tableRuleLeft + 1,
					tableRuleTop + i * tableRuleStep,
					tableRuleWidth
							+ tableRuleLeft,
					tableRuleTop + i * tableRuleStep);
			}

			// A long list shows 8 rows when displaced and 4 otherwise, cut to what is left after
			// screenCursor. For example, pSize 10 with screenCursor 8 shows 2 rows.
			for (int c = 0; c < ((pSize > 4) ? ((displace > 0) ? 8 : 4)
					+ (screenCursor) > pSize ? pSize
					- (screenCursor) : ((displace > 0) ? 8 : 4)
					: 4); c++) {

				int ry = 105
						+ 2 + c * 20 - displace;
				drawTeamCrest(
					graphics,
					teamList[(pageIndex) * pSize
							+ lList[c + (screenCursor)]],
					25,
					ry - 7
						+ 17);
				drawText(
					graphics,
					"" + (c + 1 + (screenCursor)),
					125,
					ry - 3
							+ 17, 2, 0);
				drawText(
					graphics,
					"" + getClubCode(teamList[(pageIndex) * pSize
						+ lList[c + (screenCursor)]]),
					52, ry - 3
						+ 17, 1, 0);

				for (int i = 1; i < 4; i++) {
					drawText(
						graphics,
						""
							+ tableStats[(pageIndex) * pSize
										 + lList[c + (screenCursor)]][i + 1],
						125 + i * 38, ry - 3
						+ 17, 2, 0);
				}

				drawText(
					graphics,
					"" + (tableStats[(pageIndex) * pSize
										   + lList[c + (screenCursor)]][7] & 0xff),
							277, ry - 3 + 17, 2, 0);
				drawText(
					graphics,
					""
							+ (readShort(
									tableStats[(pageIndex) * pSize
											+ lList[c + (screenCursor)]],
									5)), 315, ry - 3 + 17, 2,
					0);

				drawText(
					graphics,
					""
							+ (tableStats[(pageIndex) * pSize
										   + lList[c + (screenCursor)]][1] & 0xff),
							353, ry - 3 + 17, 2, 0);

			}

		} catch (Exception exception) {
		}
	}

	static private boolean isValidCode(short clubId) {
		for (int i = 0; i < playerGrid.length; i++) {
			if (clubId == playerGrid[i] && clubId != -1
					&& clubId != 65535) {
				// Code 0 is rejected when the first two grid entries are equal.
				if (clubId == 0 && playerGrid[0] == playerGrid[1]) {
					return false;
				}
				return true;
			}
		}

		return false;

	}

	protected static void drawBracket(boolean revealAll, short[] clubIds, int stage) {
		boolean noAtk = clubIds == null;
		int y = 86;

		// The heading is drawn and the board moved up to y 60 unless GameState.screenId is 0x400000.
		if (GameState.screenId != 0x400000) {
			drawText(
				graphics,
				getString(642),
				200,
				41,
				2, 1);
			y = 60;
		}

		for (int c = 0; c < 8; c++) {
			int l1 = y + 10 + 1 + c * 15;
			Sprite.setClipRect(graphics, 0, 0, 400, 240);
			short pokeCode = -1;
			// A hidden entry leaves pokeCode at -1, so that row is left blank. When revealAll is set,
			// clubIds must not be null.
			String iPoke = !revealAll
					&& (noAtk || !isValidCode(clubIds[bracketSlots[c]])) ? getString(494)
					: getClubCode((pokeCode = clubIds[(bracketSlots[c])]));

			if (pokeCode != -1) {
				drawText(
					graphics,
					iPoke,
					60,
					l1,
					4,
					0);

				if (!iPoke.equals(getString(494))) {
					drawTeamCrest(
						graphics,
						pokeCode,
						5,
						l1 - 2);
				}
			}

			Sprite.setClipRect(graphics, 0, 0, 400, 240);
			pokeCode = -1;
			iPoke = !revealAll
					&& (noAtk || !isValidCode(clubIds[bracketSlots[c + 8]])) ? getString(494)
					: getClubCode((pokeCode = clubIds[(bracketSlots[c + 8])]));

			if (pokeCode != -1) {
				drawText(
					graphics,
					iPoke,
					338,
					l1,
					1, 0);

				if (!iPoke.equals(getString(494))) {
					drawTeamCrest(
						graphics,
						pokeCode,
						371,
						l1 - 2);
				}
			}

		}

		for (int dI = 4; dI > 0; dI--) {
			for (int i = 0; i < (2 << (dI - 1)); i++) {
				int v = (i % 4) <= 1 ? 1 : -1;

				int side = (i % 2);
				int u = 2 * side - 1;

				if (bracketSlots[(bracketRoundStart[(4 - dI)])] != bracketSlots[(bracketRoundStart[(4 - dI)] + 1)]) {
					if ((dI) == 1) {
						graphics.setColor(0xFFFF00);

						if (bracketSlots[(side + 28)] != bracketSlots[(5 * 6)]
								|| stage < 6) {
							graphics.setColor(0x336666);
						}

					} else {
						graphics.setColor(0xFFFF00);
					}

				} else {
					graphics.setColor(0x336666);
				}

				int avs = (10 * ((bracketLayout[(4 - dI)] - 1))) + (i / 2)
						* (bracketLayout[(4 + (4 - dI))]);
				int bvs = (10 * ((bracketLayout[(4 - (dI - 1))]) - 1))
						+ (i / 2 / 2)
						* (bracketLayout[(4 + (4 - (dI - 1)))]);

				// This scales by 15/18. For example, avs 36 gives 36 * 150 / 18 / 10 = 30.
				int avsScale = ((avs) * 15 * 10 / 18 / 10);
				int bvsScale = ((bvs) * 15 * 10 / 18 / 10);

				for (int k = 0; k < 2; k++) {
					Sprite.drawClipLine(
						graphics,
						30 + side * 333 - u * 35
								- 20
								* (4 - dI) * u + u, y + 16 - 4
								+ avsScale + k * v,
						30 + side * 333 - u * 35
								- 20
								* (4 - dI + 1) * u, y + 16 - 4
								+ avsScale + k * v);
				}

				if ((dI) != 1) {
					if ((bracketSlots[(16 + (4 - dI)
									 * (10 - (2 * (4 - dI))) + side
									 * bracketLayout[dI - 2] + i / 2 / 2)] == (bracketSlots[((4 - dI)
									 * (10 - (2 * (4 - dI))) << 1)
									+ side
									* bracketLayout[dI - 1]
									+ (i / 2)]))
							&& bracketSlots[(bracketRoundStart[(5 - dI)])] != bracketSlots[(bracketRoundStart[(5 - dI)] + 1)]) {
						graphics.setColor(0xFFFF00);
					} else {
						graphics.setColor(0x336666);
					}

					for (int k = 0; k < 2; k++) {
						Sprite.drawClipLine(
							graphics,
							30 + side * 333 - u * 35
									- 20
									* (4 - dI + 1) * u + k
									* u, y + 16 - 4
									+ avsScale,
							30 + side * 333 - u * 35
									- 20
									* (4 - dI + 1) * u + k
									* u,
									y + 16 - 4
									+ bvsScale);
					}
				}
			}
		}

		int bSc = y + 23 - 4 + 10 * ((bracketLayout[3]) - 1)
				* 15 * 10 / 18 / 10
				- 8;

		int baid = dayCompetition == 3 ? 67 : 68;

		if (0x400000 == GameState.screenId) {
			baid = 67 + GameState.screenHeight - 13;
		}

		sprites[2].drawAllParts(
			graphics,
			baid,
			74 + 114, bSc - 7,
			0, 0, 0);
	}

	// Each slot takes 359 bytes: header, stat rows, bracket, player ids and settings.
	private static void saveSlotState(int i) {
		// Slot 1 starts at 0, slot 2 at 359 and slot 3 at 718. The header is 4 bytes, the 32 rows
		// take 256, bracketSlots takes 32 and teamList takes 64 as 2-byte shorts, and the last three
		// bytes are settings.
		int j = (i - 1) * 359;
		competitionSlots[j] = (byte) roundNumber;
		competitionSlots[j + 1] = (byte) (userTeamIndex);
		competitionSlots[j + 2] = (byte) teamCount;
		competitionSlots[j + 3] = (byte) (secondLeg ? 1 : 0);

		for (int i2 = 0; i2 < 32; i2++) {
			System.arraycopy(tableStats[i2], 0, competitionSlots, j + 4 + (i2 << 3), 8);
		}

		System.arraycopy(bracketSlots, 0, competitionSlots, j + 4 + (256), 32);

		for (int i2 = 0; i2 < 32; i2++) {
			writeShort(
				competitionSlots,
				j + 4
					+ (256)
						+ 32 + (i2 << 1),
				teamList[i2]);
		}

		competitionSlots[j + 4 + (256) + 32 + 32 * 2] = userResult;

		scoreA = (GameState.matchGoals[0][0]);
		scoreB = (GameState.matchGoals[1][0]);

		// Stored as signed bytes, so scoreA and scoreB come back intact only within -128..127.
		competitionSlots[j + 4 + (256) + 32 + 32 * 2 + 1] = (byte) scoreA;
		competitionSlots[j + 4 + (256) + 32 + 32 * 2 + 2] = (byte) scoreB;

	}

	protected static void loadOrSaveSlot(boolean isSaving, int i) {
		if (isSaving) {
			if (!euroSlotSaved && i == 3) {
				euroSlotSaved = true;
			} else if (!leagueSlotSaved && i == 1) {
				leagueSlotSaved = true;
			} else if (!cupSlotSaved && i == 2 && roundNumber >= 3) {
				cupSlotSaved = true;
			}

			saveSlotState(i);
			return;
		}

		// A slot is read back only once its flag is set. Otherwise it is reseeded from the tables
		// and written out.
		if ((euroSlotSaved || i != 3) && (leagueSlotSaved || i != 1)
				&& (cupSlotSaved || i != 2)) {
			int j = (i - 1) * 359;
			roundNumber = competitionSlots[j];
			(userTeamIndex) = competitionSlots[j + 1];
			teamCount = competitionSlots[j + 2];
			secondLeg = (competitionSlots[j + 3] == 1);

			for (int i2 = 0; i2 < 32; i2++) {
				System.arraycopy(competitionSlots, j + 4 + (i2 << 3), tableStats[i2], 0, 8);
			}

			System.arraycopy(competitionSlots, j + 4 + (256), bracketSlots, 0, 32);

			for (int i2 = 0; i2 < 32; i2++) {
				teamList[i2] = readShort(
					competitionSlots,
					j + 4
						+ (256)
							+ 32 + (i2 << 1));
			}

			userResult = competitionSlots[j + 4 + (256) + 32 + 32 * 2];
			scoreA = competitionSlots[j + 4 + (256) + 32 + 32 * 2 + 1];
			scoreB = competitionSlots[j + 4 + (256) + 32 + 32 * 2 + 2];

		} else {
			clearStats();

			if (i == 1) {
				copyLeagueTeams(teamList, (userLeague), false);
				teamCount = (leagueClubCount);
			} else if (i == 2) {
				// For userLeague below 10 the group is userLeague / 2. For example, 7 gives group 3,
				// and 12 gives group 7 via userLeague - 5.
				if (userLeague < 10) {
					copyCupGroup(teamList, userLeague >> 1, false);
				} else {
					copyCupGroup(teamList, userLeague - 5, false);
				}

				teamCount = (16);
			} else {
				copyCupGroup(teamList, 8, false);
				teamCount = 32;
			}

			saveSlotState(i);
		}
	}

	private static void saveStateTo(int i) {
		try {
			// Each record is 292 bytes: 3 header bytes, 256 row bytes and 32 bracketSlots bytes. The
			// record's final byte is never written here.
			otherTables[i * 292] = (byte) roundNumber;
			otherTables[i * 292 + 1] = gameMode;
			otherTables[i * 292 + 2] = keyMapIndex;

			for (int i2 = 0; i2 < 32; i2++) {
				System.arraycopy(tableStats[i2], 0, otherTables, 3 + (i * 292)
						+ (i2 << 3), 8);
			}

			System.arraycopy(bracketSlots, 0, otherTables, 3 + (i * 292)
					+ (256),
					32);
		} catch (Exception exception) {
		}
	}

	public static void loadOrSaveRecord(boolean isCupGroup, int i, boolean doSave) {
		try {
			if (isCupGroup) {
				// Options records follow the 13 that match the entries of divisionSize, so option 0
				// is record 13.
				i += 13;
			}


			if (doSave) {
				if (otherTableKept[i] == 0) {
					otherTableKept[i] = 1;
				}

				saveStateTo(i);
				return;
			}

			// A record whose type is 0 is filled with defaults and written before being read back,
			// so the load below always finds data.
			if (otherTableKept[i] == 0) {
				clearStats();
				gameMode = -1;
				keyMapIndex = 0;
				teamCount = (16);
				buildPairOrder();
				saveStateTo(i);
			}

			try {
				roundNumber = otherTables[i * 292];

				gameMode = otherTables[i * 292 + 1];
				keyMapIndex = otherTables[i * 292 + 2];

				for (int j = 0; j < 32; j++) {
					// Copy row j of tableStats (8 bytes each) from otherTables blob.
					System.arraycopy(otherTables,
							3 + i * 292 + (j << 3),
							tableStats[j], 0, 8);
				}

				// Copy bracketSlots (32 bytes) from same blob after the header and the stat rows.
				System.arraycopy(otherTables,
						3 + i * 292 + 256, bracketSlots, 0, 32);

			} catch (Exception exception) {
			}

			if (!isCupGroup) {
				// Only non-option records take their size from divisionSize. Option records are
				// always 16.
				teamCount = (divisionSize[i]);
			} else {
				teamCount = (16);
			}

		} catch (Exception exception) {
		}
	}

















    /**
     * Fills all six entries with -1, so touches outside the edge zones and entries never reached
     * cannot match any code. It also restarts the 50-frame idle timer.
     */
    private static void clearKeySequence() {
        for (int i = 0; i < 6; i++) {
            keySequence[i] = -1;
        }
        sequenceLength = 0;
        lastKeyTime = frameCount;
    }

    // Maps a touch on one of the four screen edges to a key code, or -1
    private static int readKeyMask() {
        // Zones are tested in order and the first hit wins: top strip 32, bottom 8, left 128,
        // right 2. A press outside all four gives -1.
        if (isTouchInRect(35, 0, 97, 12, false) && touchStarted) {
            return 32;
        }
        if (isTouchInRect(85, 220, 97, 12, false) && touchStarted) {
            return 8;
        }
        if (isTouchInRect(0, 120, 41, 47, false) && touchStarted) {
            return 128;
        }
        if (isTouchInRect(354, 120, 41, 47, false) && touchStarted) {
            return 2;
        }
        return -1;
    }

    /**
     * Each touch uses one entry, on the frame after its press (touchStarted), even when the press
     * misses every zone and the entry stays -1. With no press, a partial sequence is dropped once
     * more than 50 frames pass since the last entry.
     */
    public static void processKeyInput() {
        if (!isTouchInRect(0, 0, 400, 240, false) || !touchStarted) {
            if (frameCount - lastKeyTime > 50) {
                clearKeySequence();
                return;
            }
            return;
        }
        if (sequenceLength < 6) {
            lastKeyTime = frameCount;
            if (readKeyMask() != -1) {
                keySequence[sequenceLength] = readKeyMask();
            }
            sequenceLength++;
            return;
        }
        // With six entries already held, this press clears them and becomes entry 0 of a new
        // sequence.
        clearKeySequence();
        lastKeyTime = frameCount;
        if (readKeyMask() != -1) {
            keySequence[sequenceLength] = readKeyMask();
        }
        sequenceLength++;
    }

    /**
     * Only a complete six-entry sequence is compared. A match clears it, so among several checks
     * in one frame only the first matching code acts. A mismatch leaves the entries for the other
     * checks.
     */
    public static boolean checkSequence(int[] sequence) {
        if (sequenceLength == 6) {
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

    public static void drawCheatLabel() {
        if (cheatMode) {
            Sprite.addClip(0, 198, 100, 16);
            drawPanel(0, 198, 100, 16, 4539717);
            drawText(graphics, getString(232), 23, 203, 1, 3);
        }
    }

    public static void enableCheatMode() {
        // Short-circuit order matters: when cheat mode is on or cheats are locked, checkSequence
        // is not called and the entries stay for other codes.
        if (!cheatMode && !GameState.cheatsLocked && checkSequence(cheatOnCode)) {
            cheatMode = true;
        }
    }

    public static void toggleForcedScore() {
        if (checkSequence(forceScoreCode)) {
            forcedScoreOn = !forcedScoreOn;
            paused = !paused;
        }
    }

    public static void disableCheatMode() {
        // Leaving cheat mode also undoes the flip and pause that the options sequence may have
        // set.
        if (cheatMode && checkSequence(cheatOffCode)) {
            cheatMode = false;
            GameState.dirtyFlags |= 8;
            forcedScoreOn = false;
            paused = false;
        }
    }

    public static void addBonusCash() {
        if (cheatMode && checkSequence(cashCheatCode)) {
            cashBase += 10000;
            GameState.dirtyFlags |= 8;
        }
    }

    public static void addBonusCredits() {
        if (cheatMode && checkSequence(creditsCheatCode)) {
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
        canvasHidden = true;
        recordsLoaded = true;
        keysHeld = 0;
        // Pausing goes to screen 2 and state 8388608 unless pauseBlocked is set. showNotify resets
        // menuIndex when it finds that state.
        if (mode == 4 && !GameState.pauseBlocked) {
            changeScreen(2);
            GameState.openMenu(8388608);
            matchPaused = true;
        }
    }

    protected void showNotify() {
        GameState.resumed = true;
        fastForward = true;
        canvasHidden = false;
        GameState.reloadImages = true;
        resetInput();
        GameState.redrawPanel = true;
        GameState.valuesChanged = true;
        redrawRequested = true;
        if (mode == 4) {
            GameState.volume = GameState.savedVolume;
        }
        if (mode == 5 && !firstLoad) {
            bgRedrawPending = true;
        }
        // States in this list keep their dropStage across a resume and all others restart at 0.
        // Modes 1 and 9 below then force 1, so those checks must come after this one.
        if (!(GameState.screenId == 521 || GameState.screenId == 513 || GameState.screenId == 8388618 || GameState.screenId == 262 || GameState.screenId == 514 || GameState.screenId == 1048580 || GameState.screenId == 4194306 || GameState.screenId == 257 || GameState.screenId == 258 || GameState.screenId == 8388615 || GameState.screenId == 8388611 || GameState.screenId == 52)) {
            screenCursor = 0;
        }
        if (GameState.dialogActive) {
            GameState.dialogMode = 2;
        }
        if (GameState.screenId == 8388608) {
            GameState.menuIndex = 0;
        }
        if (GameState.screenId == 16384 && GameState.menuIndex == 0) {
            GameState.softKeyMode = 0;
        } else if (GameState.screenId == 0) {
            GameState.softKeyMode = 0;
        } else {
            GameState.softKeyMode = 1;
        }
        // This list differs from the dropStage list above, since 521, 514, 4194306, 258 and
        // 8388611 are missing. Those states keep dropStage but still reset comboCount2.
        if (GameState.screenId != 513 && GameState.screenId != 257 && GameState.screenId != 8388615 && GameState.screenId != 1048580 && GameState.screenId != 8388618 && GameState.screenId != 262 && GameState.screenId != 52) {
            comboCount2 = 0;
        }
        if (mode == 1) {
            screenCursor = 1;
        }
        if (mode == 9) {
            screenCursor = 1;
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
    private static void movePlayerToClub(int code, int column) {
        int cell = findCellIndex(code);
        int row = (cell >> 8) & 65535;
        int slot = cell & 255;
        swapCells(column, findFreeSlot(column), row, slot);
        // Close the gap left in the source row
        if (slot + 1 <= 27 && clubSquads[row][slot] == -1 && clubSquads[row][slot + 1] != -1) {
            for (int k = slot; k < 27; k++) {
                clubSquads[row][k] = clubSquads[row][k + 1];
                if (row == userClub) {
                    squadStatus[k] = squadStatus[k + 1];
                    squadWages[k] = squadWages[k + 1];
                }
            }
            clubSquads[row][27] = -1;
            if (row == userClub) {
                squadStatus[27] = 20;
                squadWages[27] = 0;
            }
        }
        // The entry just below the column's first free slot is treated as the newly placed card.
        if (column == userClub) {
            squadStatus[findFreeSlot(column) - 1] = 20;
            squadWages[findFreeSlot(column) - 1] = computeWorth(code, true);
        }
    }

    /**
     * Retries random columns until it finds one, other than userClub, holding fewer than 28
     * cards. At least one such column must exist or the loop does not end.
     */
    public static void moveToRandomClub(int code) {
        int column;
        for (column = randomRange(0, clubCount - 1); findFreeSlot(column) >= 28 || column == userClub; column = randomRange(0, clubCount - 1)) {
        }
        movePlayerToClub(code, column);
    }

    /**
     * Restores the working buffer from the top snapshot, so each variant starts from the same base
     * flags instead of piling them up.
     */
    private static void copyPreviousFrame() {
        System.arraycopy(flagStack[flagStackDepth - 1], 0, newsFlags, 0, newsFlags.length);
    }

    /**
     * Saves the buffer as the new top snapshot. flagStack needs a slot at flagStackDepth.
     */
    private static void pushFrame() {
        System.arraycopy(newsFlags, 0, flagStack[flagStackDepth], 0, newsFlags.length);
        flagStackDepth++;
    }

    /**
     * Clears the slot above the top and lowers the count. Pushes and pops must pair so that later
     * restores read the right base.
     */
    private static void popFrame() {
        for (int i = 0; i < flagStack[flagStackDepth].length; i++) {
            flagStack[flagStackDepth][i] = 0;
        }
        flagStackDepth--;
    }

    /**
     * Appends the buffer as a new row unless a stored row already equals it in every byte but the
     * last. patternCount counts the stored rows.
     */
    private static void storeUniquePattern() {
        for (int i = 0; i < patternCount; i++) {
            int j = 0;
            while (j < newsFlags.length && newsFlags[j] == newsPatterns[i][j]) {
                if (j == newsFlags.length - 2) {
                    return;
                }
                j++;
            }
        }
        System.arraycopy(newsFlags, 0, newsPatterns[patternCount], 0, newsFlags.length);
        patternCount++;
    }

    /**
     * Builds flag patterns for the result code, stores each variant as a row, then posts one
     * message per matching table entry. Both work areas are zeroed first so rows from an earlier
     * call cannot match.
     */
    public static void postNewsItems(int resultCode, int mode, int a, int b, int c, int chosen, int d, int w, int resultType, int match) {
        int pick;
        patternCount = 0;
        flagStackDepth = 0;
        for (int i = 0; i < newsFlags.length; i++) {
            newsFlags[i] = 0;
        }
        for (int j = 0; j < newsPatterns.length; j++) {
            for (int k = 0; k < newsPatterns[j].length; k++) {
                newsPatterns[j][k] = 0;
            }
        }
        // The odd order is used only for an odd userLeague below 10. A boardObjective of 0 or less reads the
        // first entry.
        boolean useOddOrder = ((userLeague & 1) == 0 || userLeague >= 10) ? false : true;
        byte[] row = GameState.buildOrder(divisionSize[userLeague], 0);
        if (useOddOrder) {
            pick = GameState.oddTargetRanks[boardObjective > 0 ? boardObjective - 1 : 0];
        } else {
            pick = GameState.evenTargetRanks[boardObjective > 0 ? boardObjective - 1 : 0];
        }
        int capacity = matchOpponent;
        byte cropRange = 0;
        byte cropRange2 = 0;
        // For code 110, cropRange is the lead player's first score and cropRange2 the other
        // player's, both cut to a byte. For other codes both stay 0.
        if (resultCode == 110) {
            cropRange = (byte) (GameState.firstSideClub == userClub ? GameState.matchGoals[0][0] : GameState.matchGoals[1][0]);
            cropRange2 = (byte) (GameState.firstSideClub == userClub ? GameState.matchGoals[1][0] : GameState.matchGoals[0][0]);
        }
        int total = getClubCash(userClub) + ((getWageBudget(userClub) - wageBill) * 12) + (GameState.cashIn - GameState.cashOut);
        int border = getWageBudget(userClub) * 12;
        // True when total is below half of border or half of cashBase. For example, 5 cities
        // give a border of 60, and a total of 25 is below 30.
        boolean needsReset = (total >= border >> 1 && total >= cashBase >> 1) ? false : true;
        // Each case sets base flags and pushes them. For every condition it restores that base,
        // adds one flag and stores the variant. Nested pushes let a variant serve as the base for
        // further ones.
        switch (resultCode) {
            case 109:
                newsFlags[0] = 1;
                pushFrame();
                if (dayRound % 5 == 0 && dayRound > 0) {
                    copyPreviousFrame();
                    if ((tableStats[userTeamIndex][1] & 0xff) < (tableStats[capacity][1] & 0xff)) {
                        newsFlags[7] = 1;
                        newsFlags[5] = 1;
                        storeUniquePattern();
                    }
                }
                if (dayRound % 10 == 0 && dayRound > 0) {
                    copyPreviousFrame();
                    newsFlags[5] = 1;
                    pushFrame();
                    if (((tableStats[userTeamIndex][1] & 0xff) - (tableStats[row[divisionSize[userLeague] - 3]][1] & 0xff) < 3 && (tableStats[userTeamIndex][1] & 0xff) - (tableStats[row[divisionSize[userLeague] - 3]][1] & 0xff) > 0 && dayRound % 10 == 0 && dayRound > 0)) {
                        copyPreviousFrame();
                        newsFlags[15] = 1;
                        storeUniquePattern();
                    }
                    if (((tableStats[row[0]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) < 3 && (tableStats[row[0]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) > 0) || ((tableStats[row[2]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) < 3 && (tableStats[row[2]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) > 0 || (boardObjective != -1 && pick != -1 && (tableStats[row[pick]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) < 3 && (tableStats[row[pick]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) > 0))) {
                        if (dayRound % 10 == 0 && dayRound > 0) {
                            copyPreviousFrame();
                            newsFlags[14] = 1;
                            storeUniquePattern();
                        }
                    }
                    if (((tableStats[userTeamIndex][1] & 0xff) - (tableStats[row[divisionSize[userLeague] - 3]][1] & 0xff) < 3 && (tableStats[userTeamIndex][1] & 0xff) - (tableStats[row[divisionSize[userLeague] - 3]][1] & 0xff) > 0) && dayRound % 10 == 0 && dayRound > 0) {
                        copyPreviousFrame();
                        newsFlags[5] = 1;
                        newsFlags[13] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                }
                popFrame();
                break;
            case 110:
                newsFlags[1] = 1;
                pushFrame();
                if (leagueRankByDay[dayRound] < 3 && dayRound % 10 == 9 && dayCompetition == 1) {
                    copyPreviousFrame();
                    newsFlags[8] = 1;
                    storeUniquePattern();
                }
                if (cropRange > cropRange2) {
                    copyPreviousFrame();
                    newsFlags[2] = 1;
                    newsFlags[5] = 1;
                    pushFrame();
                    if (dayRound > 1 && leagueRankByDay[dayRound - 1] >= 3 && leagueRankByDay[dayRound] < 3 && dayRound >= 3) {
                        newsFlags[8] = 1;
                        storeUniquePattern();
                    }
                    if (dayRound > 1 && (divisionSize[userLeague] - 1) - leagueRankByDay[dayRound - 1] < 3 && (divisionSize[userLeague] - 1) - leagueRankByDay[dayRound] >= 3 && dayRound % 10 == 9) {
                        copyPreviousFrame();
                        newsFlags[11] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange2 == 1) {
                        copyPreviousFrame();
                        newsFlags[49] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange - cropRange2 > 2) {
                        copyPreviousFrame();
                        newsFlags[38] = 1;
                        if (cropRange2 == 1) {
                            newsFlags[49] = 1;
                        }
                        storeUniquePattern();
                    }
                    if (cropRange - cropRange2 < 3) {
                        copyPreviousFrame();
                        newsFlags[39] = 1;
                        pushFrame();
                        if (cropRange == 1 && cropRange2 == 0) {
                            copyPreviousFrame();
                            newsFlags[40] = 1;
                            storeUniquePattern();
                        }
                        popFrame();
                    }
                    if (dayCompetition == 1 && ((divisionSize[userLeague] - 1) << 1) == dayRound + 1 && (pick == -1 || (pick != -1 && leagueRankByDay[dayRound] <= pick))) {
                        copyPreviousFrame();
                        newsFlags[58] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                } else if (cropRange == cropRange2) {
                    copyPreviousFrame();
                    newsFlags[4] = 1;
                    newsFlags[5] = 1;
                    pushFrame();
                    if ((tableStats[userTeamIndex][1] & 0xff) < (tableStats[capacity][1] & 0xff) && dayRound % 10 == 9) {
                        copyPreviousFrame();
                        newsFlags[7] = 1;
                        storeUniquePattern();
                    }
                    if ((tableStats[row[2]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) > 0 && (tableStats[row[2]][1] & 0xff) - (tableStats[userTeamIndex][1] & 0xff) < 3 && dayRound >= 3 && dayRound % 10 == 9) {
                        copyPreviousFrame();
                        newsFlags[14] = 1;
                        storeUniquePattern();
                    }
                    if (dayRound > 1 && leagueRankByDay[dayRound] == leagueRankByDay[dayRound - 1] && dayRound % 10 == 9 && dayRound % 10 == 9) {
                        copyPreviousFrame();
                        newsFlags[12] = 1;
                        storeUniquePattern();
                    }
                    if ((divisionSize[userLeague] - 1) - leagueRankByDay[dayRound] < 4 && dayRound >= 3) {
                        copyPreviousFrame();
                        newsFlags[9] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                } else if (cropRange < cropRange2) {
                    copyPreviousFrame();
                    newsFlags[3] = 1;
                    newsFlags[5] = 1;
                    pushFrame();
                    if ((divisionSize[userLeague] - 1) - leagueRankByDay[dayRound] < 4 && dayRound >= 3) {
                        copyPreviousFrame();
                        newsFlags[9] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange2 - cropRange < 2) {
                        copyPreviousFrame();
                        newsFlags[39] = 1;
                        if (cropRange + cropRange2 > 4) {
                            newsFlags[41] = 1;
                        }
                        storeUniquePattern();
                    }
                    if (cropRange < 2) {
                        copyPreviousFrame();
                        newsFlags[45] = 1;
                        storeUniquePattern();
                    }
                    if (cropRange2 == 1) {
                        copyPreviousFrame();
                        newsFlags[49] = 1;
                        storeUniquePattern();
                    }
                    if ((tableStats[userTeamIndex][1] & 0xff) < (tableStats[capacity][1] & 0xff)) {
                        copyPreviousFrame();
                        newsFlags[7] = 1;
                        storeUniquePattern();
                    }
                    if (dayRound > 1 && leagueRankByDay[dayRound - 1] <= 0 && leagueRankByDay[dayRound] > 0 && dayRound % 10 == 9) {
                        copyPreviousFrame();
                        newsFlags[10] = 1;
                        storeUniquePattern();
                    }
                    popFrame();
                }
                popFrame();
                break;
            case 113:
                newsFlags[20] = 1;
                newsFlags[24] = 1;
                newsFlags[16] = 1;
                newsFlags[5] = 1;
                if (match != -1) {
                    if (match == 0) {
                        newsFlags[25] = 1;
                    } else if (match == 2) {
                        newsFlags[26] = 1;
                    }
                    // For code 113, addMessage therefore always receives -1 as match.
                    match = -1;
                }
                storeUniquePattern();
                break;
            case 115:
                newsFlags[22] = 1;
                newsFlags[24] = 1;
                newsFlags[16] = 1;
                storeUniquePattern();
                break;
            case 116:
                newsFlags[16] = 1;
                newsFlags[5] = 1;
                newsFlags[21] = 1;
                newsFlags[24] = 1;
                newsFlags[51] = 1;
                storeUniquePattern();
                break;
            case 117:
                newsFlags[16] = 1;
                newsFlags[5] = 1;
                newsFlags[21] = 1;
                newsFlags[24] = 1;
                newsFlags[52] = 1;
                storeUniquePattern();
                break;
            case 119:
                if (needsReset) {
                    newsFlags[23] = 1;
                    newsFlags[24] = 1;
                    newsFlags[56] = 1;
                    storeUniquePattern();
                    break;
                }
                break;
        }
        int[][] matches = findMatches(newsPatterns);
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
     * Always drops the table and reloads resource 8 + language. A failed read leaves newsTemplates
     * null.
     */
    public static void loadNewsTemplates() {
        if (newsTemplates != null) {
            newsTemplates = null;
        }
        try {
            if (newsTemplates == null) {
                newsTemplates = readResource(8 + GameState.languageIndex);
            }
        } catch (Exception ex) {
        }
    }

    // Looks up the table entries whose pattern equals each of the given patterns
    private static int[][] findMatches(byte[][] patterns) {
        // There are 54 rows of newsRowSize bytes each: patternLength-2 key bytes, a result byte, a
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
                int extraBase = row * newsRowSize;
                // Filter 1 always applies, 2 only in round 1, 3 in every round but 5, and 4 in
                // rounds 2 and 3.
                if (newsTemplates[extraBase + patternLength - 1] == 1 || ((newsTemplates[extraBase + patternLength - 1] == 2 && playedCompetition == 1) || ((newsTemplates[extraBase + patternLength - 1] == 3 && playedCompetition != 5) || (newsTemplates[extraBase + patternLength - 1] == 4 && (playedCompetition == 2 || playedCompetition == 3))))) {
                    int col = 0;
                    while (col < patternLength - 2 && patterns[p][col] == newsTemplates[extraBase + col]) {
                        if (col == patternLength - 3) {
                            if (matchFound == 0) {
                                tmp[matchIndex][0] = row;
                                tmp[matchIndex][1] = newsTemplates[extraBase + patternLength - 2];
                                matchFound = 1;
                                matchIndex++;
                            } else {
                                add[addIndex][0] = row;
                                add[addIndex][1] = newsTemplates[extraBase + patternLength - 2];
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
        int offset = readShort(newsTemplates, (row * newsRowSize) + patternLength) & 0xffff;
        int dataLen = newsTemplates[(row * newsRowSize) + patternLength + 2] & 0xff;
        try {
            return decodeString(newsTemplates, offset + (newsRowSize * 54), dataLen);
        } catch (Exception ex) {
            return "";
        }
    }

    // A change is kept pending until the next call, which then converts the stored amounts to it
    public static void rescaleValues(int newScale) {
        // While (state & -32) == 32, that is state 32–63, the scale changes directly with no
        // conversion. Otherwise the first call only records newScale. The next call converts every
        // amount to the recorded scale, whatever its own argument.
        if (newScale != currencyIndex || bossTimerMax != -1) {
            if ((GameState.screenId & -32) == 32) {
                currencyIndex = newScale;
            } else if (bossTimerMax == -1) {
                bossTimerMax = newScale;
            } else {
                int bossScale = bossTimerMax;
                bossTimerMax = -1;
                for (int i = 0; i < clubCount; i++) {
                }
                for (int i = 0; i < playerCount; i++) {
                }
                // Each amount becomes amount × currencyRates[new] × 10 / currencyRates[current], then roundTenth.
                // For example, 1000 with factors 150 and 100 gives 15000, then 1500. The product
                // must fit in an int.
                incomeTotal = roundTenth((incomeTotal * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                expenseTotal = roundTenth((expenseTotal * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                wageBudgetBonus = roundTenth((wageBudgetBonus * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                cashBase = roundTenth((cashBase * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                GameState.budget = roundTenth((GameState.budget * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                GameState.cashIn = roundTenth((GameState.cashIn * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                GameState.cashOut = roundTenth((GameState.cashOut * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                GameState.reserve = roundTenth((GameState.reserve * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                GameState.debt = roundTenth((GameState.debt * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                wageBill = roundTenth((wageBill * currencyRates[bossScale] * 10) / currencyRates[currencyIndex]);
                GameState.valuesChanged = true;
                currencyIndex = bossScale;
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

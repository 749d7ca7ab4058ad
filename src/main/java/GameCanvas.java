import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
    private static boolean firstRun = true;
    public static long currentTime;
    static long lastFrameTime;
    /**
     * The step starts at 1, not 0.
     */
    public static int frameStep = 1;
    /**
     * The state starts at 0 when the class loads.
     */
    public static int gameState = 0;
    static Graphics graphics;
    private static boolean paintPending;
    public static boolean isPaused = false;
    public static boolean isInterrupted = false;
    /**
     * A game begins with 3 lives.
     */
    public static int lives = 3;
    /**
     * This holds three indices, 0, 1 and 3, and skips 2. softKeyLabels has four slots, so every
     * value here is a valid index into it.
     */
    private static int[] softKeyOrder = {0, 1, 3};
    private static int screenWidth;
    private static int screenHeight;
    private static int halfWidth;
    private static long startTime;
    private static boolean loading = false;
    private static StringBuffer textBuffer = new StringBuffer();
    /**
     * No record store is open when the class loads, so code that reaches for it before one is
     * opened will see null.
     */
    static RecordStore recordStore = null;
    private static int recordId;
    static int selectedItem;
    private static int menuTop;
    static int itemCount;
    /**
     * scoreNames, scoreValues and scoreLevels are each created with 13 slots, covering indices
     * 0..12. Changing one size without the others gives them different valid index ranges.
     */
    static String[] scoreNames = new String[13];
    static int[] scoreValues = new int[13];
    static int[] scoreLevels = new int[13];
    /**
     * This starts as the identity order over eight positions, 0 through 7. Any reordering should
     * keep each value exactly once and within 0..7.
     */
    private static byte[] indexOrder = {0, 1, 2, 3, 4, 5, 6, 7};
    protected static String[] softKeyLabels = new String[4];
    public static int score = 0;
    public static byte[] levelData;
    static byte[] tileData;
    static byte[] tileFlags;
    private static byte[] resourceBytes;
    private static byte[] decodeBuffer;
    private static int[] palette;
    static short[][] frameTables;
    static short[] frameOffsets;
    static int[] imageOffsets;
    static short[] queueX = new short[10];
    /**
     * queueX and queueY each have 10 slots. The head starts at -1, which is not a valid index into
     * either array, so it must move to 0..9 before it is used to index them. Otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    static int queueHead = -1;
    static short[] queueY = new short[10];
    /**
     * Starting at -1 keeps this value apart from every non-negative resource number and from every
     * valid array index.
     */
    private static int loadedResource = -1;
    public static int frameCounter;
    /**
     * This is a blank final, so Java requires it to be assigned exactly once, in a static
     * initializer. Only the reference is fixed; the array's elements can still be written.
     */
    public static final int[] colorTable;
    private static int readPosition;
    private static String resourceName;
    private static InputStream resourceStream;
    private static int resourceSize;
    private static short chunkCount;
    private static int[] chunkOffsets;
    private static short currentChunk;
    private static short[] chunkIds;
    private static int loadStep;
    protected static boolean keyUp;
    protected static boolean keyDown;
    protected static boolean keyLeft;
    public static boolean keyRight;
    private static boolean keyFire;
    private static boolean keyReleased;
    public static boolean anyKeyPressed;
    private static int[][] collisionBoxes;
    private static int collisionCount;
    private static byte[] mapCells;
    private static short[] mapIndices;
    private static boolean mapLoaded;
    public static int cameraX;
    public static int cameraY;
    public static World world;
    public static Entity[] entities;
    public static Image backBuffer;
    protected static int viewLeft;
    protected static int viewTop;
    protected static int viewRight;
    public static int viewBottom;
    protected static int scrollSpeed;
    protected static boolean scrollingX;
    protected static boolean scrollingY;
    static int targetX;
    public static int targetY;
    protected static int mapWidth;
    protected static int mapHeight;
    protected static int tileWidth;
    protected static int tileHeight;
    protected static int mapColumns;
    protected static int mapRows;
    public static boolean playerAlive;
    public static int playerState;
    public static boolean playerHit;
    public static int playerX;
    public static int playerY;
    public static int playerSpeedX;
    public static int playerSpeedY;
    private static int[] spriteX;
    private static int[] spriteY;
    private static int[][] spriteFrames;
    private static int[][] spriteBounds;
    private static int spriteCount;
    private static int activeSprites;
    protected static byte[][] animations;
    protected static byte[] animFrame;
    protected static byte[] animDelay;
    private static short[] animTimers;
    protected static short[] objectX;
    protected static short[] objectY;
    public static int objectCount;
    public static short[] objectTypes;
    protected static int enemyCount;
    public static byte[] enemyTypes;
    public static byte[] enemyStates;
    protected static int bulletCount;
    protected static int maxBullets;
    protected static byte[] bulletDirs;
    protected static byte[] bulletOwners;
    protected static short[] bulletTimers;
    protected static int itemsCollected;
    private static int comboCounter;
    protected static byte difficulty;
    protected static int levelIndex;
    protected static boolean levelComplete;
    public static int timeLeft;
    public static int bonusPoints;
    protected static Random random;
    static int messageTimer;
    static String titleText;
    static String messageText;
    static String leftSoftText;
    static String rightSoftText;
    static int messageX;
    static int messageY;
    private static String tickerText;
    private static int tickerOffset;
    static int tickerWidth;
    private static int tickerSpeed;
    /**
     * This is a blank final like colorTable: it is assigned once when the class initializes, but
     * its elements stay writable.
     */
    static final byte[] fontWidths;
    static byte[] fontOffsets;
    static byte[] fontGlyphs;
    private static byte[] lineBreaks;
    private static byte[] lineStarts;
    private static byte[] lineLengths;
    private static String dialogTitle;
    private static String dialogText;
    public static int dialogPage;
    public static boolean dialogVisible;
    private static boolean dialogScroll;
    private static int dialogLines;
    private static boolean dialogWaiting;
    private static int dialogX;
    private static int dialogY;
    private static int dialogWidth;
    private static String pendingText;
    static StringBuffer formatBuffer;
    public static int menuState;
    private static int menuScroll;
    protected static int menuCursor;
    private static int menuItemHeight;
    private static int menuX;
    private static int menuY;
    static int menuWidth;
    static int menuHeight;
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeTarget;
    private static int[] fadeColors;
    private static long[] timers;
    private static byte timerCount;
    public static boolean soundOn;
    public static boolean vibrationOn;
    private static boolean musicPlaying;
    public static boolean musicEnabled;
    static boolean helpShown;
    static int helpPage;
    static boolean confirmExit;
    static boolean confirmRestart;
    static boolean confirmReset;
    static int optionIndex;
    static int optionCount;
    private static int scrollX;
    private static int scrollY;
    static int shakeTimer;
    static int shakeX;
    static int shakeY;
    private static int flashTimer;
    private static int flashColor;
    private static int blinkTimer;
    private static int blinkPhase;
    static boolean repaintAll;
    private static int loadingStep;
    private static boolean loadingDone;
    static int loadingTotal;
    private static int splashTimer;
    public static byte[] progressFlags;
    private static byte unlockedLevels;
    public static byte currentWorld;
    private static byte[] levelScores;
    private static byte[] levelStars;
    private static byte[] levelTimes;
    /**
     * This is a blank final. The reference is set once at class initialization, but the byte
     * values inside it can still change.
     */
    static final byte[] levelOrder;
    /**
     * This is a blank final with the same rule as levelOrder.
     */
    static final byte[] levelThemes;
    public static short[] pathPoints;
    private static byte[] pathTypes;
    public static int pathLength;
    public static short pathIndex;
    public static short[] nodeX;
    public static short[] nodeY;
    public static short[] nodeLinks;
    public static short[] nodeCosts;
    public static short[] openList;
    public static short[] closedList;
    private static byte[] nodeFlags;
    static boolean pathFound;
    protected static int goalX;
    protected static int goalY;
    protected static int goalDistance;
    public static String playerName;
    public static String levelName;
    public static String statusText;
    public static byte weaponType;
    public static short[] effectX;
    public static short[] effectY;
    public static short[] effectTimers;
    public static int effectCount;
    public static int maxEffects;
    public static short[] effectTypes;
    public static byte[] effectFrames;
    public static byte effectLayer;
    public static short bossHealth;
    public static int bossX;
    public static int bossY;
    public static int bossState;
    public static int bossTimer;
    public static int hudX;
    public static int hudY;
    public static int hudWidth;
    public static int hudHeight;
    public static int barX;
    public static int barY;
    public static int barWidth;
    public static int barHeight;
    public static int iconSize;
    public static int lineHeight;
    public static int fontHeight;
    private static byte fontStyle;
    public static byte[] charMap;
    public static boolean textDirty;
    public static int textColor;
    public static short textLength;
    /**
     * This is a blank final. The reference is fixed after class initialization, but its contents
     * are not.
     */
    public static final int[] uiColors;
    private static String versionText;
    public static byte[] inventory;
    public static int coins;
    public static int gems;
    public static int keysHeld;
    public static int ammo;
    public static int maxAmmo;
    public static int powerLevel;
    private static int powerTimer;
    public static byte[] upgradeLevels;
    public static byte[] upgradePrices;
    private static byte selectedUpgrade;
    public static boolean shopOpen;
    public static boolean mapOpen;
    public static boolean inventoryOpen;
    public static boolean pauseMenuOpen;
    public static boolean optionsOpen;
    public static boolean creditsOpen;
    public static boolean highScoresOpen;
    public static byte screenId;
    /**
     * This is a blank final. The reference is fixed after class initialization, but its contents
     * are not.
     */
    public static final short[] screenLayout;
    static int transitionTimer;
    private static int transitionType;
    public static short[] particleX;
    public static short[] particleY;
    private static short particleCount;
    public static boolean particlesOn;
    public static boolean weatherOn;
    public static short windForce;
    private static short windTimer;
    public static boolean nightMode;
    public static int ambientColor;
    public static int skyColor;
    private static int cloudX;
    private static int cloudY;
    public static boolean tutorialOn;
    public static boolean tutorialDone;
    public static byte[] tutorialSteps;
    static int tutorialStep;
    private static boolean tutorialWaiting;
    static int hintTimer;
    static boolean hintVisible;
    public static Player musicPlayer;
    private static byte[] soundData;
    private static byte[][] soundBanks;
    private static long soundStartTime;
    private static boolean soundLoaded;
    public static int currentSound;
    public static boolean soundQueued;
    public static boolean soundLooping;
    public static boolean soundStopped;
    public static short[] trapX;
    public static short[] trapY;
    public static byte[] trapTypes;
    public static int trapCount;
    public static int doorX;
    public static int doorY;
    public static int doorState;
    public static byte[] switchStates;
    public static short[] switchX;
    public static short[] switchY;
    private static int switchCount;
    private static int platformX;
    private static int platformY;
    private static int platformDir;
    private static int platformSpeed;
    private static int[] checkpoints;
    public static String checkpointText;
    public static int checkpointIndex;
    public static short[] savedState;
    public static int savedScore;
    protected static byte[] saveBuffer;
    public static boolean saveExists;
    public static boolean saveDirty;
    public static boolean autoSave;
    public static boolean loadRequested;
    public static String saveName;
    public static byte[] achievementFlags;
    public static byte[] achievementProgress;
    public static byte[] achievementTargets;
    public static boolean achievementShown;
    private static long achievementTime;
    private static int achievementIndex;
    private static int[] starX;
    private static int[] starY;
    /**
     * directionX, directionY and directionMasks are all blank finals, so each is assigned once in
     * a static initializer.
     */
    public static final int[] directionX;
    public static final int[] directionY;
    public static final int[] directionMasks;
    private static int[] layerX;
    private static int[] layerY;
    private static int[] layerSpeed;
    private static int[] layerWidth;
    private static boolean layersReady;
    protected static boolean fullRedraw;
    protected static boolean partialRedraw;
    private static byte[] dirtyTiles;
    private static int dirtyCount;
    private static byte[][] imageBuffers;
    private static int imageCount;
    private static byte[][] textBanks;
    private static byte[] textIndex;
    private static int textBankCount;
    private static int languageIndex;
    public static int languageCount;
    public static short[] stringOffsets;
    public static short[] stringLengths;
    private static int stringCount;
    public static byte[] stringData;
    /**
     * This is a blank final. The reference is fixed after class initialization, but its contents
     * are not.
     */
    public static final int[] keyCodes;
    private static String[] languageCodes;
    private static byte[] languageData;
}

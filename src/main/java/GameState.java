/**
 * The screen state and the screens' logic of the game: which screen and sub-state is shown, the
 * menus, dialogs, soft keys and touch gating, the language, the match pause and the news and
 * event lists. GameCanvas reads and sets these statics. The screens themselves come in later
 * work, so the methods here are still empty.
 */
final class GameState
{
   // Screen state: a category bit plus a sub-index, for example 32, 1030, 0x400000, 0x800000
   // (the pause menu) or 0x4000005 (the paged list).
   static int screenId;
   static int menuIndex;
   static int previousIndex;
   static int pageIndex;
   static int uiState;
   static int softKeyMode;
   static boolean resetSoftKeys;
   static int dialogMode;
   static boolean dialogActive;
   static boolean showingHelp;
   static boolean showingMenu;
   static boolean dialogOpen;
   static boolean levelDone;
   static boolean gameOver;
   static boolean confirmOpen;
   static boolean menuReady;
   static boolean listScrolled;
   static int spinFrame;
   static int animState;
   static boolean redrawTitle;
   static boolean showSplash = true;
   static String titleText;
   // Loading step 1 stores string 293 in entry 6.
   static String[] menuLabels = new String[7];
   static boolean detailMode;
   static boolean plainLabels;
   static boolean markersHidden;
   static boolean centerLastGlyph;
   static int primarySymbol;
   static int secondarySymbol;
   static short[] actionArgs;
   static int actionState;

   // Calendar pager and the standings page.
   static boolean pagerVisible;
   static int pagerIndex;
   static int pagerCount;
   static int touchEvent;
   static int mode;
   static int status;
   static int screenHeight;

   // Input and the resume flags.
   static boolean inputLocked;
   static boolean touchHandled;
   static boolean longPressHandled;
   static int longPressTicks;
   static boolean keyHeld;
   static int keyRepeat;
   static boolean pauseRequested;
   static boolean pauseBlocked;
   static boolean repaintAll;
   static boolean resumed;
   static boolean reloadImages;
   static boolean redrawPanel;
   static boolean valuesChanged;
   static int dirtyFlags;

   // Language. languageCodes is indexed by loading steps 5, 13 and 19 and by every text draw, so
   // it exists from the start: index 0 and 1 are the ones the code reaches, and a null code
   // matches none of the "FR"/"TH"/"VI"/"ES" tests, which gives the default font and tables.
   static int languageIndex;
   static boolean languagePending;
   static String[] languageCodes = new String[2];

   // Sound: volume is saved and zeroed when a match is paused.
   static int volume;
   static int savedVolume;
   static int soundLevel;

   // The user's match: presetScores[side][0] holds the goals of side 0 (first-listed team,
   // leadPlayer) and side 1.
   static short[][] presetScores;
   static int leadPlayer;
   static boolean gameFinished;
   static boolean finishPending;
   static long elapsedMillis;
   static int timeLimit;
   static int swapMoveCount;
   static int swapListCount;
   static int[] swapList;
   static int savedSwapMoveCount;
   static int savedSwapListCount;
   static boolean trackMatch;
   static int trackedTeam;
   static int trackedOpponent;
   static int trackedScore;
   static int[] attributeBonus;
   static int[] statBounds;
   static int[] oddOrder;
   static int[] evenOrder;

   // Money, held in the display currency.
   static int budget;
   static int currentBudget;
   static int cashIn;
   static int cashOut;
   static int reserve;
   static int debt;
   static int credits;
   static boolean cheatsLocked;

   // Saved settings and progress.
   static int settingValue;
   static int settingMode;
   static int pointsOffset;
   static int progressPoints;
   static int currentStage;
   static byte statusByte;
   static int runningTotal;
   static int runningCount;
   static boolean alternateMode;
   static boolean standardMode;
   static int modeIndex;
   static int selectionIndex;
   static boolean firstRun;
   static int selection;
   static int currentSlot;
   // The GameCanvas constructor sets every entry to -1, so the array must exist from the start.
   // No use fixes its length; 10 matches the two id lists the constructor clears next to it.
   static int[] slotIds = new int[10];

   // News and events.
   static int eventCount;

   static void onScreenChange() {
   }

   static void openMenu(int state) {
   }

   static void update() {
   }

   static void updateGame() {
   }

   static void prepareText() {
   }

   static void onLongPress() {
   }

   static void resetKeys() {
   }

   static void setupLanguage(int language) {
   }

   static void storeLanguage() {
   }

   static void reloadTexts() {
   }

   static void onFontsLoaded() {
   }

   static void drawTitleBar(int a, int b, int c, int d) {
   }

   static void drawPanel(int a, int b, int c, int d) {
   }

   static void drawButton(int a, int b, int c, int d) {
   }

   static void setSoftKey(int textId) {
   }

   static void showMessage(int a, int b, int c) {
   }

   static void sendCommand(int command) {
   }

   static void handleEvent(int event) {
   }

   static void triggerAction(int a, int b) {
   }

   static void drawScorePair(short first, short second) {
   }

   static void skipPlayerTurn() {
   }

   static boolean isLocked(int player) {
      return false;
   }

   static boolean isLockedAt(int player, int part) {
      return false;
   }

   static boolean isMarked(int player) {
      return false;
   }

   static int getRowGroup(int row) {
      return 0;
   }

   static byte[] buildOrder(int count, int page) {
      return null;
   }

   static byte[] getEvent(int index) {
      return null;
   }

   static void removeEvent(int index) {
   }

   static void showEvent(int id, int textId, int slot, int a, int b, int c, int d, int e, int f,
         int kind) {
   }

   static void addMessage(int code, int row, int mode, int a, int b, int c, int extra, int chosen,
         int d, int w, int type, int match, int value) {
   }
}

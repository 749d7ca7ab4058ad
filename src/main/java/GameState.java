/**
 * The screen state and the screens' logic of the game: which screen and sub-state is shown, the
 * menus, dialogs, soft keys and touch gating, the language, the match pause and the news and
 * event lists. GameCanvas reads and sets these statics. The screens themselves come in later
 * work, so the methods here are still empty.
 */
import javax.microedition.lcdui.Graphics;

final class GameState
{
   // Screen state: a category bit plus a sub-index, for example 32, 1030, 0x400000, 0x800000
   // (the pause menu) or 0x4000005 (the paged list).
   static int screenId;
   static int menuIndex;
   static int previousIndex;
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
   // The main menu's labels that replace the texts of menuTextIds; loading step 1 stores string
   // 293 in entry 6.
   static String[] menuLabels = new String[8];
   static boolean detailMode;
   static boolean plainLabels;
   static boolean markersHidden;
   static boolean centerLastGlyph;
   static int primarySymbol;
   static int secondarySymbol;
   static short[] actionArgs = new short[1];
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

   // Language. saveSettings stores languageIndex in "gameSetup" and loading step 1 reads it back:
   // -1 means no language was chosen yet. The codes are interned literals because the text and
   // font code compares them with ==; both use the Latin font and the English texts, and "ES"
   // also asks the host for vibration.
   static int languageIndex = -1;
   static boolean languagePending;
   static String[] languageCodes = {"EN", "ES"};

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
   // The players taken off in a match; at most 3 substitutions.
   static int[] swapList = new int[3];
   static int savedSwapMoveCount;
   static int savedSwapListCount;
   static boolean trackMatch;
   static int trackedTeam;
   static int trackedOpponent;
   static int trackedScore;
   // getAttribute adds [0] (keepers) or [1] (the others), and [2] for position bit 13.
   static int[] attributeBonus = new int[3];
   static int[] statBounds = new int[3];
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

   // Saved settings and progress. settingMode is the stored sound choice (soundLevel).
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

   // The entries of the main menu, drawn from GameCanvas.menuTextIds: 0 continue, 1 new career,
   // 2 options, 3 help, 4 about, 5 buy credits, 6 the web link (labelled menuLabels[6]), 7 exit.
   // The screens outside a career are states 32 (main menu), 33 options, 34 help, 35 language,
   // 37 the exit question and 41 about; 8388608 is the pause menu of a live match.

   // Called by changeScreen while mode still holds the screen being left.
   static void onScreenChange() {
      if (GameCanvas.mode == 9) {
         // the sound question was answered
         settingMode = soundLevel;
         GameCanvas.saveSettings(true);
      } else if (GameCanvas.mode == 10) {
         // the end of loading turned the sound on; the stored choice applies
         soundLevel = settingMode;
         GameCanvas.extraTime = soundLevel == 0;
      }
   }

   static void openMenu(int state) {
      // Until a language is chosen, the menu gives way to the language list.
      screenId = state == 32 && languagePending ? 35 : state;
      menuIndex = state == 35 ? languageIndex : 0;
      GameCanvas.coinCount = 0;
      GameCanvas.resetInput();
   }

   // Mode 2: one frame of the screen screenId.
   static void update() {
      Sprite.addClip(0, 0, 400, 240);
      GameCanvas.drawPanel(0, 0, 400, 240, 0);
      switch (screenId) {
         case 32:
            String[] entries = new String[GameCanvas.menuTextIds.length];
            for (int i = 0; i < entries.length; i++) {
               entries[i] = menuLabels[i] != null ? menuLabels[i] : GameCanvas.getString(GameCanvas.menuTextIds[i]);
            }
            int entry = drawList(495, entries, 0, 0);
            if (entry == 0) {
               continueCareer();
            } else if (entry == 1) {
               careerStep = 0;
               openMenu(36);
            } else if (entry == 2) {
               openMenu(33);
            } else if (entry == 3) {
               openMenu(34);
            } else if (entry == 4) {
               openMenu(41);
            } else if (entry == 7 || GameCanvas.processKey(4096)) {
               openMenu(37);
            }
            break;
         case 33:
            String[] options = {GameCanvas.getString(36) + ": " + GameCanvas.getString(GameCanvas.extraTime ? 39 : 40),
                  GameCanvas.getString(37) + ": " + languageCodes[languageIndex],
                  GameCanvas.getString(38) + ": " + GameCanvas.getString(GameCanvas.kitTextIds[GameCanvas.currentScale])};
            int option = drawList(159, options, 552, 0);
            if (option == 0) {
               GameCanvas.extraTime = !GameCanvas.extraTime;
               soundLevel = settingMode = GameCanvas.extraTime ? 0 : 3;
               if (!GameCanvas.extraTime) {
                  GameCanvas.stopSound();
               }
            } else if (option == 1) {
               openMenu(35);
            } else if (option == 2) {
               GameCanvas.rescaleValues((GameCanvas.currentScale + 1) % GameCanvas.kitTextIds.length);
            }
            if (option >= 0) {
               GameCanvas.saveSettings(true);
            }
            if (GameCanvas.processKey(4096)) {
               openMenu(32);
            }
            break;
         case 35:
            int language = drawList(37, languageCodes, languagePending ? -1 : 552, 0);
            if (language >= 0) {
               setupLanguage(language);
               storeLanguage();
               reloadTexts();
               if (languagePending) {
                  // first start: the sound question follows, then the title
                  languagePending = false;
                  menuIndex = 0;
                  GameCanvas.changeScreen(9);
               } else {
                  openMenu(33);
               }
            } else if (!languagePending && GameCanvas.processKey(4096)) {
               openMenu(33);
            }
            break;
         case 34:
         case 41:
            // Help and about: pages of text, turned with the arrows at the bottom.
            drawHeader(screenId == 34 ? 160 : 161);
            GameCanvas.drawWrappedText(GameCanvas.getString(screenId == 34 ? 45 : 41), 20, 380, 56, 10, 12);
            if (GameCanvas.missileCount > 1) {
               drawSoftKey("<", 150, 2);
               drawSoftKey((GameCanvas.coinCount + 1) + "/" + GameCanvas.missileCount, 200, 2);
               drawSoftKey(">", 250, 2);
               int turn = GameCanvas.hitTestRegions(120, 60, 220, 60, 200, 40);
               if (turn >= 0 && GameCanvas.allowKeys) {
                  GameCanvas.coinCount = (GameCanvas.coinCount + (turn == 0 ? -1 : 1) + GameCanvas.missileCount) % GameCanvas.missileCount;
               }
            }
            drawSoftKey(GameCanvas.getString(552), 8, 0);
            if (GameCanvas.processKey(4096)) {
               openMenu(32);
            }
            break;
         case 37:
            drawHeader(303);
            GameCanvas.drawWrappedText(GameCanvas.getString(42), 20, 380, 100, 10, 4);
            int answer = GameCanvas.drawChoiceBar(GameCanvas.graphics, new int[] {216, 54}, menuIndex, screenId);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(216), 310, 181, 0x12, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(54), 354, 181, 0x12, 0);
            if (answer >= 0 && GameCanvas.allowKeys) {
               if (answer == 0) {
                  GameCanvas.shutdown();
               } else {
                  openMenu(32);
               }
            }
            break;
         case 36:
            newCareer();
            break;
         case 16384:
            drawHub();
            break;
         case 8388608:
            // The pause menu of a live match: resume, or end the match with the score as it is.
            String[] pause = {GameCanvas.getString(43), GameCanvas.getString(44)};
            int choice = drawList(46, pause, 0, 0);
            if (choice == 0 || GameCanvas.processKey(4096)) {
               resumeMatch();
            } else if (choice == 1) {
               gameFinished = true;
               resumeMatch();
            }
            break;
      }
      drawMessage();
   }

   // A message drawn over the screen for some frames (showMessage).
   private static int messageTextId;
   private static int messageFrames;

   // The new-career screen: step 0 picks the country (the arrows of navigateHorizontal) and one
   // of its divisions, step 1 a club of that division.
   private static int careerStep;
   private static int careerCountry;
   private static int careerDivision;

   private static void newCareer() {
      Graphics g = GameCanvas.graphics;
      if (careerStep == 0) {
         drawHeader(2);
         careerCountry = GameCanvas.navigateHorizontal(careerCountry);
         GameCanvas.drawText(g, "<", 117, 91, 0x12, 3);
         GameCanvas.drawText(g, (careerCountry + 1) + "/8", 200, 91, 0x12, 3);
         GameCanvas.drawText(g, ">", 283, 91, 0x12, 3);
         int first = careerCountry < 5 ? careerCountry << 1 : careerCountry + 5;
         String[] divisions = new String[careerCountry < 5 ? 2 : 1];
         for (int i = 0; i < divisions.length; i++) {
            divisions[i] = GameCanvas.getString(162 + first + i);
            GameCanvas.drawText(g, divisions[i], 200, 142 + i * 30, 0x12, i == menuIndex ? 1 : 3);
         }
         int division = GameCanvas.hitTestRows(100, 130, 200, 24, 30, divisions.length);
         if (division >= 0) {
            menuIndex = division;
            if (GameCanvas.allowKeys) {
               careerDivision = first + division;
               careerStep = 1;
               menuIndex = 0;
            }
         }
         drawSoftKey(GameCanvas.getString(552), 8, 0);
         if (GameCanvas.processKey(4096)) {
            openMenu(32);
         }
         return;
      }
      // Step 1: the clubs of the division in three columns, with crest, name and cash.
      drawHeader(162 + careerDivision);
      int first = GameCanvas.bufferSizes[careerDivision];
      int count = GameCanvas.cycleCounts[careerDivision];
      int touched = GameCanvas.hitTestGrid(10, 40, 128, 21, 128, 21, -1, 3, count);
      if (touched >= 0) {
         menuIndex = touched;
      }
      for (int i = 0; i < count; i++) {
         int x = 10 + i % 3 * 128;
         int y = 40 + i / 3 * 21;
         GameCanvas.drawSymbol(g, first + i, x, y + 2);
         GameCanvas.drawText(g, GameCanvas.getSlotText(first + i), x + 20, y + 10, 0x10, i == menuIndex ? 1 : 3);
      }
      // screen 36: getSlotCost gives the database's cash, in the base currency
      GameCanvas.drawText(g, GameCanvas.getSlotText(first + menuIndex) + "  " + GameCanvas.formatValue(GameCanvas.getSlotCost(first + menuIndex)), 200, 228, 0x12, 3);
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      drawSoftKey(GameCanvas.getString(957), 392, 4);
      if (GameCanvas.processKey(8192)) {
         startCareer(first + menuIndex, careerDivision);
      } else if (GameCanvas.processKey(4096)) {
         careerStep = 0;
         menuIndex = 0;
      }
   }

   // Starts a career at club in division: the reset routines set the calendar and the money
   // ledgers, the club's cash comes from the database and its players get the wages of their
   // market value, then the season's tables are built and the career is saved.
   static void startCareer(int club, int division) {
      int cash = GameCanvas.getSlotCost(club);
      GameCanvas.bgOffset = division;
      GameCanvas.clockSeconds = club - GameCanvas.bufferSizes[division];
      GameCanvas.resetProgress();
      GameCanvas.currentCode = (short) club;
      GameCanvas.resetGrid();
      GameCanvas.resetStats();
      GameCanvas.updateRangeValues();
      GameCanvas.bonusPoints = GameCanvas.roundTenth(cash * GameCanvas.bossY[GameCanvas.currentScale] * 10 / GameCanvas.bossY[0]);
      GameCanvas.dashTimer = 0;
      for (int i = 0; i < GameCanvas.findFreeSlot(club); i++) {
         int player = GameCanvas.getCellValue(club, i);
         GameCanvas.columnHeights[i] = GameCanvas.computeStatistic(player, true);
         GameCanvas.dashTimer += GameCanvas.scaleByChapter(GameCanvas.columnHeights[i]);
         GameCanvas.setSlotValue(player, 3, 1 + i % 4);
      }
      GameCanvas.buildCellValues();
      GameCanvas.buildBoardTables(division, false, true);
      GameCanvas.syncRecord(false);
      saveCareer();
      openMenu(16384);
   }

   // Saves every store of the career: "cm" (and "gameSetup"), "td", "tdata" and "rm".
   static void saveCareer() {
      GameCanvas.saveProgress(true);
      GameCanvas.saveRecords(true, 0);
      GameCanvas.syncRecord(true);
      dirtyFlags = 0;
   }

   // Reloads every store; with a career in it, the club's screen follows.
   static void continueCareer() {
      GameCanvas.saveProgress(false);
      GameCanvas.saveRecords(false, 0);
      GameCanvas.syncRecord(false);
      if (GameCanvas.currentCode == -1) {
         showMessage(47, 1, 40);
      } else {
         GameCanvas.buildBoardTables(GameCanvas.bgOffset, false, true);
         dirtyFlags = 0;
         openMenu(16384);
      }
   }

   // The club's screen: club, date and cash at the top, and the career screens on the hotspots
   // of LayoutTables.sizeTableA (findTouchedCellIndex); hotspot 8 is the back key, to the menu.
   private static final int[] HUB_TEXT_IDS = {807, 334, 338, 806, 809, 811, 643, 645};

   private static void drawHub() {
      Graphics g = GameCanvas.graphics;
      int club = GameCanvas.currentCode;
      GameCanvas.drawSymbol(g, club, 8, 4);
      GameCanvas.drawText(g, GameCanvas.getSlotText(club) + "  " + GameCanvas.getString(162 + GameCanvas.bgOffset), 30, 12, 0x10, 3);
      int month = (GameCanvas.chapter + 6) % 12;
      GameCanvas.drawText(g, GameCanvas.daysInMonth[GameCanvas.bombCount & 7] + " " + GameCanvas.getString(614 + month) + " "
            + (GameCanvas.currentYear + (GameCanvas.chapter >= 6 ? 1 : 0)), 392, 12, 0x14, 3);
      GameCanvas.drawText(g, GameCanvas.formatNumber(GameCanvas.getSlotCost(club)), 392, 28, 0x14, 3);
      for (int i = 0; i < HUB_TEXT_IDS.length; i++) {
         int[] r = LayoutTables.sizeTableA;
         int x = r[i << 2];
         int y = r[(i << 2) + 1];
         int w = Math.min(r[(i << 2) + 2], 400 - x);
         int h = Math.min(r[(i << 2) + 3], 240 - y);
         GameCanvas.drawBorderedPanel(x + 1, y + 1, w - 2, h - 2, 0);
         GameCanvas.drawText(g, GameCanvas.getString(HUB_TEXT_IDS[i]), x + w / 2, y + h / 2, 0x12, 0);
      }
      if (dirtyFlags != 0) {
         GameCanvas.drawText(g, GameCanvas.getString(48), 392, 160, 0x14, 2);
      }
      drawSoftKey(GameCanvas.getString(646), 8, 0);
      int hotspot = GameCanvas.findTouchedCellIndex();
      if (hotspot >= 0 && GameCanvas.allowKeys) {
         if (hotspot == 6) {
            saveCareer();
            showMessage(49, 1, 30);
         } else if (hotspot == 8) {
            openMenu(32);
         }
      }
   }

   private static void drawMessage() {
      if (messageFrames > 0) {
         messageFrames--;
         GameCanvas.drawPanel(60, 100, 280, 40, 0x3060C0);
         GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(messageTextId), 200, 120, 0x12, 3);
      }
   }

   private static void resumeMatch() {
      volume = savedVolume;
      GameCanvas.changeScreen(4);
   }

   // A titled list of rows, one touch selects; a back soft key when backId is not -1. Returns the
   // row chosen on this frame's release, or -1.
   private static int drawList(int titleId, String[] rows, int backId, int palette) {
      drawHeader(titleId);
      int step = Math.min(22, 168 / rows.length);
      GameCanvas.drawFrame(40, 40, rows.length * step + 12, 0);
      int touched = GameCanvas.hitTestRows(40, 46, 320, step, step, rows.length);
      if (touched >= 0) {
         menuIndex = touched;
      }
      for (int i = 0; i < rows.length; i++) {
         GameCanvas.drawText(GameCanvas.graphics, rows[i], 200, 46 + i * step + step / 2, 0x12, i == menuIndex ? 1 : palette);
      }
      if (backId != -1) {
         drawSoftKey(GameCanvas.getString(backId), 8, 0);
      }
      if (GameCanvas.processKey(8192)) {
         return menuIndex;
      }
      return touched >= 0 && GameCanvas.allowKeys ? touched : -1;
   }

   private static void drawHeader(int textId) {
      GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(textId), 200, 20, 0x12, 3);
   }

   // A soft key label at the bottom: anchor 0 from the left edge x, 4 ending at x, 2 centred.
   private static void drawSoftKey(String label, int x, int anchor) {
      GameCanvas.drawText(GameCanvas.graphics, label, x, 228, anchor | 0x10, 3);
   }

   static void updateGame() {
   }

   // Mode 5 draws "please wait" over the loading picture: the strip it needs is redrawn.
   static void prepareText() {
      Sprite.addClip(0, 115, 400, 30);
   }

   static void onLongPress() {
   }

   // After a resume the touch state of the screens starts afresh.
   static void resetKeys() {
      longPressHandled = false;
      longPressTicks = 0;
      touchHandled = false;
   }

   // Makes language the one in use, with the character set of its script.
   static void setupLanguage(int language) {
      languageIndex = language;
      GameCanvas.alphabet = languageCodes[language] == "TH" ? GameCanvas.charsetThai
            : languageCodes[language] == "VI" ? GameCanvas.charsetVietnamese : GameCanvas.charsetLatin;
   }

   // Stores the chosen language in "gameSetup". Mode 10 calls it at the end of the first loading,
   // before the player has chosen; the choice is stored from the language list (state 35).
   static void storeLanguage() {
      if (screenId == 35) {
         GameCanvas.saveSettings(true);
      }
   }

   // Reloads the string table of the language in use and the texts kept from it.
   static void reloadTexts() {
      GameCanvas.loadStringTable("/8", languageIndex);
      titleText = GameCanvas.getString(495);
      menuLabels[6] = GameCanvas.getString(293);
   }

   // Loading step 14: the font of the language is in, so its character set applies.
   static void onFontsLoaded() {
      setupLanguage(languageIndex);
   }

   // Mode 9's question: the text in the middle of a frame with the given margin and, for two
   // answers, YES where mode 9 tests the first (x 241) and NO at x 22, both at y 12; highlight
   // -1 marks menuIndex.
   static void drawTitleBar(int textId, int margin, int highlight, int answers) {
      Sprite.addClip(0, 0, 400, 240);
      GameCanvas.drawPanel(0, 0, 400, 240, 0);
      GameCanvas.drawFrame(margin, 70, 100, 0);
      GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(textId), 200, 120, 0x12, 0);
      for (int i = 0; i < answers; i++) {
         int selected = highlight == -1 ? menuIndex : highlight;
         GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(i == 0 ? 216 : 54), i == 0 ? 316 : 97, 32, 0x12,
               i == selected ? 1 : 3);
      }
   }

   static void drawPanel(int a, int b, int c, int d) {
   }

   static void drawButton(int a, int b, int c, int d) {
   }

   static void setSoftKey(int textId) {
   }

   // Shows text textId in a box over the screen for frames frames; style 1 is the box.
   static void showMessage(int textId, int style, int frames) {
      messageTextId = textId;
      messageFrames = frames;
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

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The screen state and the screens of the game: which screen is shown (screenId), the menus,
 * dialogs and soft keys, the language and settings, the career's screens (club, calendar, match
 * day, tables, cups, news, squad, transfers, finances, shop), the live match of mode 4 and the
 * news and event list. GameCanvas reads and sets these statics; update() draws and handles one
 * frame of mode 2.
 */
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
   static int slideInFrame;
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
   static int ownClubSymbol;
   static int otherClubSymbol;
   static short[] actionArgs = new short[1];
   static int actionState;

   // Calendar pager and the standings page.
   static boolean pagerVisible;
   static int pagerIndex;
   static int pagerCount;
   static int touchScreenId;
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
   // Unsaved changes: 1 the career changed (GameState), 8 the cheats or the shop changed money.
   static int dirtyFlags;

   // Language. loadOrSaveSettings stores languageIndex in "gameSetup" and loading step 1 reads it back:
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

   // The user's match: matchGoals[side][0] holds the goals of side 0 (first-listed team,
   // firstSideClub) and side 1.
   static short[][] matchGoals = new short[2][1];
   static int firstSideClub;
   static boolean gameFinished;
   static boolean finishPending;
   static long elapsedMillis;
   static int timeLimit = 30;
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
   // getAttribute adds [1] to a pure keeper's attributes, [0] to the others', and [2] for
   // position bit 13.
   static int[] attributeBonus = new int[3];
   static int[] statBounds = new int[3];
   // The rank the board expects, by objective (boardObjective - 1); -1: none.
   static int[] oddTargetRanks = {-1, -1, -1};
   static int[] evenTargetRanks = {-1, -1, -1};

   // Money, held in the display currency.
   static int budget;
   static int currentBudget;
   static int cashIn;
   static int cashOut;
   static int reserve;
   static int debt;
   static int credits;
   static boolean cheatsLocked;

   // Saved settings and progress. storedSoundLevel is the stored sound choice (soundLevel).
   static int storedSoundLevel;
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
   // packProgress stores the day one slot later while this is false; a career is saved only
   // between days, so it is true from the start as resetProgress sets it.
   static boolean firstRun = true;
   static int selection;
   static int currentSlot;
   // The GameCanvas constructor sets every entry to -1, so the array must exist from the start.
   // No use fixes its length; 10 matches the two id lists the constructor clears next to it.
   static int[] slotIds = new int[10];

   // News and events: each record is [0] its kind, [1..2] a text (a string id for showEvent, a
   // news template row for addMessage), [3..4] its subject (a club or a player).
   static int eventCount;
   private static byte[][] events = new byte[32][];

   // The entries of the main menu, drawn from GameCanvas.menuTextIds: 0 continue, 1 new career,
   // 2 options, 3 help, 4 about, 5 buy credits, 6 the web link (labelled menuLabels[6]), 7 exit.
   // The screens outside a career are states 32 (main menu), 33 options, 34 help, 35 language,
   // 37 the exit question and 41 about; 8388608 is the pause menu of a live match.

   // Called by changeScreen while mode still holds the screen being left.
   static void onScreenChange() {
      if (GameCanvas.mode == 9) {
         // the sound question was answered
         storedSoundLevel = soundLevel;
         // The answer is copied first, so the saved settings hold it.
         GameCanvas.loadOrSaveSettings(true);
      } else if (GameCanvas.mode == 10) {
         // the end of loading turned the sound on; the stored choice applies
         soundLevel = storedSoundLevel;
         // Level 0 means sound on; the options screen sets 3 for off.
         GameCanvas.soundOn = soundLevel == 0;
      }
   }

   static void openMenu(int state) {
      // Until a language is chosen, the menu gives way to the language list.
      screenId = state == 32 && languagePending ? 35 : state;
      // Before a language is chosen this is -1. No row is highlighted, and the select key makes
      // drawList return -1, so nothing is picked until a row is touched.
      menuIndex = state == 35 ? languageIndex : 0;
      GameCanvas.textPage = 0;
      GameCanvas.resetInput();
   }

   // Mode 2: one frame of the screen screenId.
   static void update() {
      // The whole screen is the clip and is cleared every frame, so each case must draw its screen
      // in full.
      Sprite.addClip(0, 0, 400, 240);
      GameCanvas.drawPanel(0, 0, 400, 240, 0);
      switch (screenId) {
         case 32:
            String[] entries = new String[GameCanvas.menuTextIds.length];
            for (int i = 0; i < entries.length; i++) {
               entries[i] = menuLabels[i] != null ? menuLabels[i] : GameCanvas.getString(GameCanvas.menuTextIds[i]);
            }
            // There is no back soft key here; the back key opens the exit question below.
            int entry = drawList(495, entries, -1);
            if (entry == 0) {
               continueCareer();
            } else if (entry == 1) {
               // A new career starts at the country step. With arrangingFriendly off, newCareer
               // starts a career instead of choosing a friendly's opponent.
               careerStep = 0;
               GameCanvas.arrangingFriendly = false;
               openMenu(36);
            } else if (entry == 2) {
               openMenu(33);
            } else if (entry == 3) {
               openMenu(34);
            } else if (entry == 4) {
               openMenu(41);
            } else if (entry == 5) {
               // 0 means no status line until a purchase starts.
               purchaseTextId = 0;
               openMenu(256);
               GameCanvas.playSound(5);
            } else if (entry == 6) {
               // the project's web page, opened by the host through platformRequest
               UrlLauncher.openUrl(SmsBilling.getAppAttribute("MIDlet-Info-URL"));
            } else if (entry == 7 || GameCanvas.processKey(4096)) {
               openMenu(37);
            }
            break;
         case 33:
            String[] options = {GameCanvas.getString(36) + ": " + GameCanvas.getString(GameCanvas.soundOn ? 39 : 40),
                  GameCanvas.getString(37) + ": " + languageCodes[languageIndex],
                  GameCanvas.getString(38) + ": " + GameCanvas.getString(GameCanvas.currencyTextIds[GameCanvas.currencyIndex])};
            int option = drawList(159, options, 552);
            if (option == 0) {
               GameCanvas.soundOn = !GameCanvas.soundOn;
               // Both levels change together: 0 for on, 3 for off.
               soundLevel = storedSoundLevel = GameCanvas.soundOn ? 0 : 3;
               if (!GameCanvas.soundOn) {
                  GameCanvas.stopSound();
               }
            } else if (option == 1) {
               openMenu(35);
            } else if (option == 2) {
               // a career in memory (loaded at start) converts its amounts with it
               changeCurrency((GameCanvas.currencyIndex + 1) % GameCanvas.currencyTextIds.length);
            }
            // Any chosen row saves the settings, including the language row, which only opens the
            // list.
            if (option >= 0) {
               GameCanvas.loadOrSaveSettings(true);
            }
            if (GameCanvas.processKey(4096)) {
               openMenu(32);
            }
            break;
         case 35:
            // While a language is pending there is no back soft key, and the back key is ignored
            // below, so the first choice cannot be skipped.
            int language = drawList(37, languageCodes, languagePending ? -1 : 552);
            if (language >= 0) {
               // The order matters: setupLanguage sets languageIndex, storeLanguage saves only
               // while screenId is still 35, and reloadTexts loads the table of the new index.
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
            GameCanvas.drawFrame(10, 44, 172, 0);
            GameCanvas.drawWrappedText(GameCanvas.getString(screenId == 34 ? 45 : 41), 20, 380, 56, 10, 12);
            if (GameCanvas.textPageCount > 1) {
               drawSoftKey("<", 150, 2);
               drawSoftKey((GameCanvas.textPage + 1) + "/" + GameCanvas.textPageCount, 200, 2);
               drawSoftKey(">", 250, 2);
               int turn = GameCanvas.hitTestRegions(120, 60, 220, 60, 200, 40);
               if (turn >= 0 && GameCanvas.tapCompleted) {
                  // Adding textPageCount before the remainder keeps it non-negative: going back
                  // from page 0 of 3 gives (0 - 1 + 3) % 3 = 2.
                  GameCanvas.textPage = (GameCanvas.textPage + (turn == 0 ? -1 : 1) + GameCanvas.textPageCount) % GameCanvas.textPageCount;
               }
            }
            drawSoftKey(GameCanvas.getString(552), 8, 0);
            if (GameCanvas.processKey(4096)) {
               openMenu(32);
            }
            break;
         case 37:
            drawHeader(303);
            GameCanvas.drawFrame(10, 88, 66, 0);
            GameCanvas.drawWrappedText(GameCanvas.getString(42), 20, 380, 100, 10, 4);
            // Answer 0 is text 216, the first of the pair; it quits, and any other answer returns
            // to the menu.
            int answer = GameCanvas.drawChoiceBar(GameCanvas.graphics, new int[] {216, 54}, menuIndex, screenId);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(216), 310, 181, 0x12, 0);
            GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(54), 354, 181, 0x12, 0);
            if (answer >= 0 && GameCanvas.tapCompleted) {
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
         case 256:
            shop();
            break;
         case 16384:
            drawHub();
            break;
         case 2051:
            calendar();
            break;
         case 2052:
            preMatch();
            break;
         case 2053:
            results();
            break;
         case 513:
         case 8388615:
         case 257:
            players();
            break;
         case 518:
            profile();
            break;
         case 1048579:
            finances();
            break;
         case 67108865:
         case 67108869:
            tables();
            break;
         case 4194306:
            cups();
            break;
         case 1030:
         case 133:
            news();
            break;
         case 8388608:
            // The pause menu of a live match: resume, substitutions, or end the match with the
            // score as it is.
            String[] pause = {GameCanvas.getString(43), GameCanvas.getString(53), GameCanvas.getString(44)};
            // No back soft key is drawn, but the back key resumes just like row 0.
            int choice = drawList(46, pause, -1);
            if (choice == 0 || GameCanvas.processKey(4096)) {
               resumeMatch();
            } else if (choice == 1) {
               openPlayers(8388615, GameCanvas.userClub);
            } else if (choice == 2) {
               // This is set before resuming, so the match ends with the current score.
               gameFinished = true;
               resumeMatch();
            }
            break;
      }
      // The message is drawn last, over whatever the screen drew.
      drawMessage();
   }

   // A message drawn over the screen for some frames (showMessage).
   private static int messageTextId;
   private static int messageFrames;

   // The new-career screen: step 0 picks the country (the arrows of navigateHorizontal) and one
   // of its divisions, step 1 a club of that division; from the calendar (arrangingFriendly), the club is a
   // friendly's opponent.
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
         // Countries 0-4 have two divisions (2c and 2c + 1) and countries 5-7 one (c + 5), so
         // country 6 starts at division 11.
         int first = careerCountry < 5 ? careerCountry << 1 : careerCountry + 5;
         String[] divisions = new String[careerCountry < 5 ? 2 : 1];
         for (int i = 0; i < divisions.length; i++) {
            divisions[i] = GameCanvas.getString(162 + first + i);
            GameCanvas.drawText(g, divisions[i], 200, 142 + i * 30, 0x12, i == menuIndex ? 1 : 3);
         }
         int division = GameCanvas.hitTestRows(100, 130, 200, 24, 30, divisions.length);
         if (division >= 0) {
            menuIndex = division;
            // The highlight follows the touch; the step changes only when the tap completes.
            if (GameCanvas.tapCompleted) {
               careerDivision = first + division;
               careerStep = 1;
               menuIndex = 0;
            }
         }
         drawSoftKey(GameCanvas.getString(552), 8, 0);
         if (GameCanvas.processKey(4096)) {
            openMenu(GameCanvas.arrangingFriendly ? 2051 : 32);
         }
         return;
      }
      // Step 1: the clubs of the division in three columns, with crest, name and cash.
      drawHeader(162 + careerDivision);
      int first = GameCanvas.divisionStart[careerDivision];
      int count = GameCanvas.divisionSize[careerDivision];
      int touched = GameCanvas.hitTestGrid(10, 40, 128, 21, 128, 21, -1, 3, count);
      if (touched >= 0) {
         menuIndex = touched;
      }
      // At most 24 clubs make 8 rows of three, the last at y 187, above the status line at 228.
      for (int i = 0; i < count; i++) {
         int x = 10 + i % 3 * 128;
         int y = 40 + i / 3 * 21;
         GameCanvas.drawTeamCrest(g, first + i, x, y + 2);
         GameCanvas.drawText(g, GameCanvas.getClubName(first + i), x + 20, y + 10, 0x10, i == menuIndex ? 1 : 3);
      }
      // screen 36: getClubCash gives the database's cash, in the base currency
      GameCanvas.drawText(g, GameCanvas.getClubName(first + menuIndex) + "  " + GameCanvas.formatBaseAmount(GameCanvas.getClubCash(first + menuIndex)), 200, 228, 0x12, 3);
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      drawSoftKey(GameCanvas.getString(957), 392, 4);
      if (GameCanvas.processKey(8192)) {
         if (GameCanvas.arrangingFriendly) {
            // the friendly of the calendar's chosen day (page of four days, cell screenCursor)
            GameCanvas.friendlyClubs[(calendarPage << 2) + GameCanvas.screenCursor] = (short) (first + menuIndex);
            openCalendar();
         } else {
            startCareer(first + menuIndex, careerDivision);
         }
      } else if (GameCanvas.processKey(4096)) {
         // Back returns to the country step instead of leaving the screen.
         careerStep = 0;
         menuIndex = 0;
      }
   }

   // Starts a career at club in division: the reset routines set the calendar and the money
   // ledgers, the club's cash comes from the database and its players get the wages of their
   // market value, then the season's tables are built and the career is saved.
   static void startCareer(int club, int division) {
      int cash = GameCanvas.getClubCash(club);
      GameCanvas.userLeague = division;
      // userTeamIndex is the club's place within its division, not its club number.
      GameCanvas.userTeamIndex = club - GameCanvas.divisionStart[division];
      GameCanvas.resetProgress();
      GameCanvas.userClub = (short) club;
      // the club plays its country's super cup when it is one of the pair (superCupClubs) that
      // setupCompetitionRound reads
      int pair = GameCanvas.getTeamCountry(club) << 1;
      // Each country has two super cup places, at country * 2 and country * 2 + 1.
      GameCanvas.inSuperCup = GameCanvas.superCupClubs[pair] == club || GameCanvas.superCupClubs[pair + 1] == club;
      GameCanvas.resetSquads();
      GameCanvas.resetStats();
      GameCanvas.cacheClubBudgets();
      GameCanvas.cashBase = GameCanvas.roundTenth(cash * GameCanvas.currencyRates[GameCanvas.currencyIndex] * 10 / GameCanvas.currencyRates[0]);
      GameCanvas.wageBill = 0;
      // players() uses findFreeSlot as the squad's size as well, so every squad member gets a wage
      // here.
      for (int i = 0; i < GameCanvas.findFreeSlot(club); i++) {
         int player = GameCanvas.getCellValue(club, i);
         GameCanvas.squadWages[i] = GameCanvas.computeWorth(player, true);
         GameCanvas.wageBill += GameCanvas.scaleByChapter(GameCanvas.squadWages[i]);
         // Slot value 3 cycles 1, 2, 3, 4 through the squad.
         GameCanvas.setSlotValue(player, 3, 1 + i % 4);
      }
      GameCanvas.buildCupEntrants();
      // keepGroupFixtures reads cupDraws[128..159]; here and in newSeason it runs after
      // buildCupEntrants.
      keepGroupFixtures();
      GameCanvas.buildFixtureTable(division, false, true);
      GameCanvas.groupsRanked = false;
      // A new career starts with no news.
      eventCount = 0;
      GameCanvas.syncRecord(false);
      saveCareer();
      openMenu(16384);
   }

   // The calendar shows the club's European group matchdays from euroTies (drawUpcomingFixture):
   // pair k is the club and the one it meets at buildPairs' offset k in its group of
   // cupDraws[128..159] (position 0 meets k + 1, the other two meet each other); -1: not in it.
   private static void keepGroupFixtures() {
      // Every entry is set to -1 first, so a club outside the groups leaves all its ties at -1.
      GameCanvas.fillShorts(GameCanvas.euroTies, (short) -1);
      for (int i = 0; i < 32; i++) {
         if (GameCanvas.cupDraws[128 + i] == GameCanvas.userClub) {
            // p is the club's place in its group of four, and the group's first place is at i &
            // ~3.
            int p = i & 3;
            for (int k = 0; k < 3; k++) {
               // Over k = 0, 1, 2 the group plays 0-1 and 2-3, then 0-2 and 1-3, then 0-3 and 1-2.
               // Place 1, for example, meets 0, 3 and 2.
               int opponent = p == 0 ? k + 1 : p == k + 1 ? 0 : 5 - k - p;
               GameCanvas.euroTies[k << 1] = GameCanvas.userClub;
               GameCanvas.euroTies[(k << 1) + 1] = GameCanvas.cupDraws[128 + (i & ~3) + opponent];
            }
         }
      }
   }

   // Saves every store of the career: "cm" (and "gameSetup"), "td", "tdata" and "rm".
   static void saveCareer() {
      GameCanvas.loadOrSaveProgress(true);
      GameCanvas.loadOrSaveRecords(true, 0);
      GameCanvas.syncRecord(true);
      saveTables(true);
      dirtyFlags = 0;
   }

   // "ca" keeps the competitions' tables that "cm" flags as kept: the three competition slots
   // (competitionSlots) and the background records of the other leagues and cups (otherTables).
   private static void saveTables(boolean save) {
      try {
         RecordStore store = RecordStore.openRecordStore(GameCanvas.tablesStoreName, true);
         byte[] record = new byte[GameCanvas.competitionSlots.length + GameCanvas.otherTables.length];
         if (save) {
            System.arraycopy(GameCanvas.competitionSlots, 0, record, 0, GameCanvas.competitionSlots.length);
            System.arraycopy(GameCanvas.otherTables, 0, record, GameCanvas.competitionSlots.length, GameCanvas.otherTables.length);
            // RecordStore numbers its first record 1, so the store holds one record, added once
            // and overwritten after that.
            if (store.getNumRecords() == 0) {
               store.addRecord(record, 0, record.length);
            } else {
               store.setRecord(1, record, 0, record.length);
            }
         } else if (store.getNumRecords() > 0) {
            // Loading needs an existing record; with none, the tables keep their values.
            store.getRecord(1, record, 0);
            System.arraycopy(record, 0, GameCanvas.competitionSlots, 0, GameCanvas.competitionSlots.length);
            System.arraycopy(record, GameCanvas.competitionSlots.length, GameCanvas.otherTables, 0, GameCanvas.otherTables.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         // like the game's other stores: a failed save or load leaves things as they are
      }
   }

   // Reloads every store; with a career in it, the club's screen follows.
   static void continueCareer() {
      GameCanvas.loadOrSaveProgress(false);
      GameCanvas.loadOrSaveRecords(false, 0);
      GameCanvas.syncRecord(false);
      saveTables(false);
      // -1 means no career is stored; the message shows and the menu stays.
      if (GameCanvas.userClub == -1) {
         showMessage(47, 1, 40);
      } else {
         GameCanvas.buildFixtureTable(GameCanvas.userLeague, false, true);
         // the European groups are ranked once a season (playRound); news are not stored
         GameCanvas.groupsRanked = false;
         eventCount = 0;
         dirtyFlags = 0;
         openMenu(16384);
      }
   }

   // The club's screen: club, date and cash at the top, and the career screens on the hotspots
   // of LayoutTables.hubHotspots (findTouchedCellIndex); hotspot 8 is the back key, to the menu.
   private static final int[] HUB_TEXT_IDS = {807, 334, 338, 806, 809, 811, 643, 645};

   private static void drawHub() {
      Graphics g = GameCanvas.graphics;
      int club = GameCanvas.userClub;
      GameCanvas.drawTeamCrest(g, club, 8, 4);
      GameCanvas.drawText(g, GameCanvas.getClubName(club) + "  " + GameCanvas.getString(162 + GameCanvas.userLeague), 30, 12, 0x10, 3);
      // seasonMonth 0 is July and takes month name (0 + 6) % 12 = 6. From seasonMonth 6, January,
      // the year shown is currentYear + 1.
      int month = (GameCanvas.seasonMonth + 6) % 12;
      // daySlot & 7 picks one of the month's 8 slots.
      GameCanvas.drawText(g, GameCanvas.slotDays[GameCanvas.daySlot & 7] + " " + GameCanvas.getString(GameCanvas.monthNameIds[month]) + " "
            + (GameCanvas.currentYear + (GameCanvas.seasonMonth >= 6 ? 1 : 0)), 392, 12, 0x14, 3);
      GameCanvas.drawText(g, GameCanvas.formatNumber(GameCanvas.getClubCash(club)), 392, 28, 0x14, 3);
      for (int i = 0; i < HUB_TEXT_IDS.length; i++) {
         int[] r = LayoutTables.hubHotspots;
         int x = r[i << 2];
         int y = r[(i << 2) + 1];
         // Hotspots are four ints each (x, y, w, h), clipped to the 400x240 screen.
         int w = Math.min(r[(i << 2) + 2], 400 - x);
         int h = Math.min(r[(i << 2) + 3], 240 - y);
         GameCanvas.drawBorderedPanel(x + 1, y + 1, w - 2, h - 2, 0);
         GameCanvas.drawText(g, GameCanvas.getString(HUB_TEXT_IDS[i]), x + w / 2, y + h / 2, 0x12, 0);
      }
      // The unsaved-changes note shows until saveCareer clears dirtyFlags.
      if (dirtyFlags != 0) {
         GameCanvas.drawText(g, GameCanvas.getString(48), 392, 160, 0x14, 2);
      }
      drawSoftKey(GameCanvas.getString(646), 8, 0);
      // the six-touch codes on the screen's edges
      GameCanvas.processKeyInput();
      GameCanvas.enableCheatMode();
      GameCanvas.disableCheatMode();
      GameCanvas.toggleForcedScore();
      GameCanvas.addBonusCash();
      GameCanvas.addBonusCredits();
      GameCanvas.drawCheatLabel();
      int hotspot = GameCanvas.findTouchedCellIndex();
      if (hotspot >= 0 && GameCanvas.tapCompleted) {
         if (hotspot == 0) {
            openCalendar();
         } else if (hotspot == 1) {
            openMenu(1030);
         } else if (hotspot == 2) {
            tableLeague = GameCanvas.userLeague;
            GameCanvas.screenCursor = 0;
            openMenu(67108865);
         } else if (hotspot == 3) {
            openPlayers(513, GameCanvas.userClub);
         } else if (hotspot == 4) {
            transferLeague = GameCanvas.userLeague;
            int first = GameCanvas.divisionStart[transferLeague];
            // The market opens on the division's first club, or on the second when the first is
            // the user's.
            openPlayers(257, first == GameCanvas.userClub ? first + 1 : first);
         } else if (hotspot == 5) {
            openMenu(1048579);
         } else if (hotspot == 7) {
            cupKind = 2;
            openMenu(4194306);
         } else if (hotspot == 6) {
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
   private static int drawList(int titleId, String[] rows, int backId) {
      drawHeader(titleId);
      // The rows share 168 pixels, at most 22 each: 3 rows get 22 and 8 rows get 21. rows must not
      // be empty.
      int step = Math.min(22, 168 / rows.length);
      GameCanvas.drawFrame(40, 40, rows.length * step + 12, 0);
      int touched = GameCanvas.hitTestRows(40, 46, 320, step, step, rows.length);
      if (touched >= 0) {
         menuIndex = touched;
      }
      for (int i = 0; i < rows.length; i++) {
         GameCanvas.drawText(GameCanvas.graphics, rows[i], 200, 46 + i * step + step / 2, 0x12, i == menuIndex ? 1 : 0);
      }
      if (backId != -1) {
         drawSoftKey(GameCanvas.getString(backId), 8, 0);
      }
      // The select key returns the highlighted row even without a touch, so the result may be -1.
      if (GameCanvas.processKey(8192)) {
         return menuIndex;
      }
      // A touch chooses only on release.
      return touched >= 0 && GameCanvas.tapCompleted ? touched : -1;
   }

   private static void drawHeader(int textId) {
      GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(textId), 200, 20, 0x12, 3);
   }

   // A soft key label at the bottom: anchor 0 from the left edge x, 4 ending at x, 2 centred.
   private static void drawSoftKey(String label, int x, int anchor) {
      GameCanvas.drawText(GameCanvas.graphics, label, x, 228, anchor | 0x10, 3);
   }

   // ---------------------------------------------------------------- the shop

   // The shop (state 256): the credits, and 200 more by SMS (SmsBilling and its thread
   // SmsSender, with the descriptor's IAP- attributes) or on the web (PurchaseClient, posting to
   // the descriptor's IAP-Url). purchaseWay is the way still waiting for its answer.
   private static int purchaseWay;
   private static int purchaseTextId;
   private static int purchaseCode;
   private static PurchaseClient purchase;

   private static void shop() {
      Graphics g = GameCanvas.graphics;
      drawHeader(300);
      GameCanvas.drawText(g, GameCanvas.getString(77) + " " + credits, 200, 50, 0x12, 3);
      for (int i = 0; i < 2; i++) {
         GameCanvas.drawText(g, GameCanvas.getString(78 + i), 200, 100 + i * 30, 0x12, purchaseWay == i + 1 ? 1 : 3);
      }
      int way = GameCanvas.hitTestRows(60, 88, 280, 24, 30, 2);
      // A new purchase starts only when no way is still waiting for its answer.
      if (way >= 0 && GameCanvas.tapCompleted && purchaseWay == 0) {
         buyCredits(way + 1);
      }
      if (purchaseWay == 1) {
         if (SmsBilling.sendFinished) {
            purchaseDone(0);
         } else if (SmsBilling.sendStatus != 0) {
            // -1 not sent, -4 timed out, -9 not permitted
            purchaseDone(SmsBilling.sendStatus);
         }
      } else if (purchaseWay == 2 && purchase.parseResponse()) {
         // 0 paid, -2 no connection, any other value the server's failure code
         int status = purchase.getStatus();
         // Server codes are moved up by 100 so they cannot collide with the SMS way's -1, -4 and
         // -9.
         purchaseDone(status == 0 || status == -2 ? status : 100 + status);
      }
      // The number, code - 100, is added only for codes of 100 and above, so 105 shows as 5.
      if (purchaseTextId != 0) {
         GameCanvas.drawText(g, GameCanvas.getString(purchaseTextId) + (purchaseCode >= 100 ? " " + (purchaseCode - 100) : ""), 200, 180, 0x12, 1);
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      if (GameCanvas.processKey(4096)) {
         // Leaving stops the sound that started when the shop opened.
         GameCanvas.stopSound();
         openMenu(32);
      }
   }

   static void buyCredits(int way) {
      // Text 32 shows while the way is waiting.
      purchaseTextId = 32;
      purchaseCode = 0;
      if (way == 1) {
         SmsBilling.shortCodeMode = "1";
         SmsBilling.profileKey = SmsBilling.getAppAttribute("IAP-Profile");
         SmsBilling.messageText = SmsBilling.getAppAttribute("IAP-Text");
         SmsBilling.itemName = GameCanvas.getString(300);
         SmsBilling.itemCode = SmsBilling.getAppAttribute("IAP-Item");
         SmsBilling.timeoutMillis = 20000;
         // These are reset before the thread starts, so the shop never reads the previous
         // purchase's result.
         SmsBilling.sendFinished = SmsBilling.smsSent = false;
         SmsBilling.sendStatus = 0;
         new SmsSender().start();
      } else {
         purchase = new PurchaseClient();
         purchase.sendPurchase(SmsBilling.getAppAttribute("IAP-Url"), SmsBilling.getAppAttribute("IAP-Item"),
               SmsBilling.getAppAttribute("MIDlet-Name"), SmsBilling.getAppAttribute("IAP-Price"), "" + System.currentTimeMillis(), "");
      }
      // set last: the shop polls the way's answer from the next frame on
      purchaseWay = way;
   }

   // Ends a purchase: 0 paid (the credits come), or the code that says why it failed.
   private static void purchaseDone(int code) {
      purchaseWay = 0;
      purchaseCode = code;
      if (code == 0) {
         // Only a paid purchase adds credits and sets bit 8 of dirtyFlags.
         credits += 200;
         dirtyFlags |= 8;
      }
      // The texts are 81 paid, 82 not sent, 83 timed out, 84 not permitted, 85 no connection and
      // 86 any other failure.
      purchaseTextId = code == 0 ? 81 : code == -1 ? 82 : code == -4 ? 83 : code == -9 ? 84 : code == -2 ? 85 : 86;
   }

   // ---------------------------------------------------------------- players and money

   // The player lists: the user's squad (513), the same in a match (8388615, where swapCells
   // keeps the substitution rules) and the transfer market (257), which shows playersClub of
   // division transferLeague, or the shortlist when playersClub is -1.
   private static int playersClub;
   private static int playersTop;
   private static int selectedPosition = -1;
   private static int transferLeague;
   private static int profilePlayer;
   private static int profileReturn;

   static void openPlayers(int state, int club) {
      // a held touch on these lists counts as a long press
      GameCanvas.longPressByTouch = true;
      playersClub = club;
      playersTop = 0;
      selectedPosition = -1;
      openMenu(state);
   }

   private static int playerAt(int row) {
      return playersClub == -1 ? GameCanvas.shortlistIds[row] : GameCanvas.getCellValue(playersClub, row);
   }

   private static void players() {
      Graphics g = GameCanvas.graphics;
      // shortlistLast is the last index used, so an empty shortlist gives 0 rows.
      int count = playersClub == -1 ? GameCanvas.shortlistLast + 1 : GameCanvas.findFreeSlot(playersClub);
      if (screenId == 257) {
         GameCanvas.drawText(g, "<", 20, 14, 0x12, 3);
         GameCanvas.drawText(g, playersClub == -1 ? GameCanvas.getString(644) : GameCanvas.getClubName(playersClub), 200, 14, 0x12, 3);
         GameCanvas.drawText(g, ">", 380, 14, 0x12, 3);
         int turn = GameCanvas.hitTestRegions(0, 60, 340, 60, 0, 30);
         if (turn >= 0 && GameCanvas.tapCompleted) {
            // the clubs of the division in turn, the user's own left out, then the shortlist
            int first = GameCanvas.divisionStart[transferLeague];
            int clubs = GameCanvas.divisionSize[transferLeague];
            // Index clubs stands for the shortlist, so the ring has clubs + 1 places and adding
            // clubs steps back by one. With 20 clubs, going back from index 0 gives (0 + 20) % 21
            // = 20, the shortlist.
            int index = playersClub == -1 ? clubs : playersClub - first;
            // The user's club is skipped; it is the only index skipped, so the loop ends.
            do {
               index = (index + (turn == 0 ? clubs : 1)) % (clubs + 1);
            } while (index < clubs && first + index == GameCanvas.userClub);
            openPlayers(257, index == clubs ? -1 : first + index);
         }
      } else {
         drawHeader(806);
      }
      for (int row = playersTop; row < Math.min(count, playersTop + 8); row++) {
         int player = playerAt(row);
         int y = 44 + (row - playersTop) * 20;
         int palette = row == selectedPosition ? 1 : 3;
         // The star marks rows 0-10 of the user's squad.
         if (playersClub == GameCanvas.userClub && row <= 10) {
            GameCanvas.drawText(g, "*", 12, y, 0x10, palette);
         }
         GameCanvas.drawText(g, GameCanvas.getPlayerName(player), 24, y, 0x10, palette);
         GameCanvas.drawText(g, GameCanvas.getPositionName(player), 170, y, 0x10, palette);
         GameCanvas.drawText(g, "" + GameCanvas.computeAge(player), 230, y, 0x10, palette);
         GameCanvas.drawText(g, GameCanvas.formatNumber(GameCanvas.getMarketValue(player)), 390, y, 0x14, palette);
      }
      if (count > 8) {
         GameCanvas.drawText(g, "<", 170, 210, 0x12, 3);
         GameCanvas.drawText(g, ">", 230, 210, 0x12, 3);
         int turn = GameCanvas.hitTestRegions(140, 60, 200, 60, 195, 30);
         if (turn >= 0 && GameCanvas.tapCompleted) {
            // The top row stays a multiple of 8: with 21 players it takes 0, 8 or 16.
            playersTop = Math.max(0, Math.min((count - 1) / 8 * 8, playersTop + (turn == 0 ? -8 : 8)));
         }
      }
      int row = GameCanvas.hitTestRows(0, 34, 400, 20, 20, Math.min(8, count - playersTop));
      if (row >= 0 && GameCanvas.tapCompleted) {
         row += playersTop;
         // On the user's lists, the first touch selects a player, a second touch on him opens the
         // profile, and a touch on another player swaps the two.
         if (screenId == 257 || row == selectedPosition) {
            // a second touch on the same player, or any touch on the market, opens his profile
            profilePlayer = playerAt(row);
            profileReturn = screenId;
            selectedPosition = -1;
            // screenId is set directly, and set back the same way, so the list returns at the page
            // it showed.
            screenId = 518;
         } else if (selectedPosition == -1) {
            selectedPosition = row;
         } else {
            // swapping two players changes the line-up
            GameCanvas.swapCells(playersClub, selectedPosition, playersClub, row);
            selectedPosition = -1;
            dirtyFlags |= 1;
         }
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      if (GameCanvas.processKey(4096)) {
         if (screenId == 8388615) {
            openMenu(8388608);
         } else {
            openMenu(16384);
         }
      }
   }

   // A player's profile (518): identity, contract and money on the left, the radar of attributes
   // 0..7 on the right; the soft key shortlists and buys a player of another club, or sells one of
   // the user's club.
   private static void profile() {
      Graphics g = GameCanvas.graphics;
      int player = profilePlayer;
      int owner = GameCanvas.getCellOwner(player);
      boolean own = owner == GameCanvas.userClub;
      GameCanvas.drawPanel(206, 80, 160, 170, 0xEEEEEA);
      GameCanvas.drawSkillRadar(player, 0, 0x3060C0);
      // The radar's labels depend on whether the player's position mask is 1.
      GameCanvas.drawRadarLabels(GameCanvas.getPositionMask(player) == 1);
      GameCanvas.drawText(g, GameCanvas.getPlayerName(player), 200, 20, 0x12, 3);
      String[] lines = {GameCanvas.getClubName(owner), GameCanvas.getNationCode(player) + "  " + GameCanvas.getPositionName(player),
            GameCanvas.getString(55) + " " + GameCanvas.computeAge(player),
            GameCanvas.getString(56) + " " + GameCanvas.formatNumber(GameCanvas.getMarketValue(player)),
            GameCanvas.getString(57) + " " + GameCanvas.formatNumber(GameCanvas.getWageAtClub(player, -1)),
            own ? GameCanvas.getString(58) + " " + GameCanvas.getContractEnd(player) : ""};
      for (int i = 0; i < lines.length; i++) {
         GameCanvas.drawText(g, lines[i], 12, 50 + i * 22, 0x10, 3);
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      // From the match's list there is no transfer key and no shortlist key.
      if (profileReturn != 8388615) {
         drawSoftKey(GameCanvas.getString(own ? 60 : 59), 392, 4);
         if (!own) {
            drawSoftKey(GameCanvas.getString(644), 200, 2);
            if (GameCanvas.isTouchInRect(150, 215, 100, 25, false) && GameCanvas.tapCompleted) {
               GameCanvas.addToShortlist(player);
               showMessage(61, 1, 40);
            }
         }
      }
      // Inside a match the select key is not tested, so only back works.
      if (profileReturn != 8388615 && GameCanvas.processKey(8192)) {
         showMessage(transfer(player, owner), 1, 60);
      } else if (GameCanvas.processKey(4096)) {
         screenId = profileReturn;
      }
   }

   // Buys a player of another club, or sells one of the user's club to a club of his division,
   // through tryTransfer at his market value and a wage of his worth; returns the text that says
   // how it went.
   static int transfer(int player, int owner) {
      int fee = GameCanvas.getMarketValue(player);
      int wage = GameCanvas.computeWorth(player, true);
      int result;
      if (owner == GameCanvas.userClub) {
         int first = GameCanvas.divisionStart[GameCanvas.userLeague];
         int buyer;
         // The loop needs a division of at least two clubs.
         do {
            buyer = first + GameCanvas.randomRange(0, GameCanvas.divisionSize[GameCanvas.userLeague] - 1);
         } while (buyer == owner);
         result = GameCanvas.tryTransfer(player, owner, buyer, fee, wage, 0);
      } else {
         // The offer is made before tryTransfer and withdrawn again unless the result is -1, the
         // result that marks the career changed below.
         GameCanvas.addOffer(player);
         result = GameCanvas.tryTransfer(player, owner, GameCanvas.userClub, fee, wage, 3);
         if (result != -1) {
            GameCanvas.removeOffer(player);
         }
      }
      if (result == -1) {
         dirtyFlags |= 1;
         screenId = profileReturn;
      }
      // Results map to texts 62-70: -1 gives 62, 0 gives 63, and 7 or more gives 70.
      return 62 + Math.min(result + 1, 8);
   }

   // Finances (state 1048579): cash, the wage budget and what is left of it, the season's income
   // and expenses, in the chosen currency; the soft key changes the currency, converting the
   // amounts (rescaleValues records the change, then converts).
   private static void finances() {
      Graphics g = GameCanvas.graphics;
      drawHeader(811);
      int club = GameCanvas.userClub;
      int[] amounts = {GameCanvas.getClubCash(club), GameCanvas.getWageBudget(club), GameCanvas.getWageBudgetLeft(club),
            GameCanvas.incomeTotal, GameCanvas.expenseTotal, GameCanvas.wageBill};
      for (int i = 0; i < amounts.length; i++) {
         GameCanvas.drawText(g, GameCanvas.getString(71 + i), 40, 50 + i * 24, 0x10, 3);
         GameCanvas.drawText(g, GameCanvas.formatNumber(amounts[i]), 360, 50 + i * 24, 0x14, 3);
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      drawSoftKey(GameCanvas.getString(GameCanvas.currencyTextIds[GameCanvas.currencyIndex]), 392, 4);
      if (GameCanvas.processKey(8192)) {
         changeCurrency((GameCanvas.currencyIndex + 1) % GameCanvas.currencyTextIds.length);
      } else if (GameCanvas.processKey(4096)) {
         openMenu(16384);
      }
   }

   // Outside states 32-63 rescaleValues records the new currency, then converts the amounts;
   // the career is saved with them, so the stores agree with the currency of "gameSetup".
   static void changeCurrency(int scale) {
      int state = screenId;
      // screenId is 0, outside states 32-63, only for the two calls; then the shown screen comes
      // back.
      screenId = 0;
      GameCanvas.rescaleValues(scale);
      GameCanvas.rescaleValues(scale);
      screenId = state;
      GameCanvas.loadOrSaveSettings(true);
      if (GameCanvas.userClub != -1) {
         saveCareer();
      }
   }

   // ---------------------------------------------------------------- the season

   // The calendar (state 2051) pages through the season by half months: calendarPage is
   // month * 2 + half, month 0 being July. It opens on the current match day.
   private static int calendarPage;
   // What findNextMatch and findNextOpponent found when the calendar opened: slots to the user's next
   // match and that match's opponent.
   private static int nextMatchIn;
   private static int nextOpponent;

   static void openCalendar() {
      GameCanvas.findNextMatch();
      nextMatchIn = GameCanvas.slotsToNextMatch;
      GameCanvas.findNextOpponent();
      nextOpponent = GameCanvas.nextOpponentClub;
      // A month has 8 slots and a half 4. daySlot 5 opens the month's second half, page 2m + 1,
      // with cursor 1.
      calendarPage = (GameCanvas.seasonMonth << 1) + (GameCanvas.daySlot >> 2);
      GameCanvas.screenCursor = GameCanvas.daySlot & 3;
      openMenu(2051);
   }

   private static void calendar() {
      Graphics g = GameCanvas.graphics;
      int month = calendarPage >> 1;
      GameCanvas.calendarMonth = month;
      // This is 0 or 4, the first slot of the half shown.
      GameCanvas.calendarFirstSlot = (calendarPage & 1) << 2;
      GameCanvas.decodeRow(month, GameCanvas.userLeague, true, false);
      GameCanvas.copyLeagueTeams(GameCanvas.teamList, GameCanvas.userLeague, false);
      // a friendly's cell names teamList[userTeamIndex], the club in its division's row
      GameCanvas.findUserClubIndex(32, GameCanvas.teamList);
      touchScreenId = 2051;
      GameCanvas.drawCalendar(GameCanvas.screenCursor, month);
      GameCanvas.drawText(g, "<", 140, 20, 0x12, 3);
      // Page month 0 is July and shows month name (0 + 6) % 12. From January, month 6, the year is
      // one more.
      GameCanvas.drawText(g, GameCanvas.getString(GameCanvas.monthNameIds[(month + 6) % 12]) + " " + (GameCanvas.currentYear + (month >= 6 ? 1 : 0)), 200, 20, 0x12, 3);
      GameCanvas.drawText(g, ">", 260, 20, 0x12, 3);
      int turn = GameCanvas.hitTestRegions(110, 60, 230, 60, 0, 40);
      if (turn >= 0 && GameCanvas.tapCompleted) {
         // There are 24 pages: 12 months of two halves each.
         calendarPage = Math.max(0, Math.min(23, calendarPage + (turn == 0 ? -1 : 1)));
      }
      if (pagerVisible) {
         // drawCalendar's pager: the month of the season out of its 13 pages
         GameCanvas.drawText(g, pagerIndex + "/" + pagerCount, 392, 20, 0x14, 3);
      }
      if (nextMatchIn >= 0 && nextOpponent >= 0) {
         GameCanvas.drawText(g, GameCanvas.getString(50) + " " + GameCanvas.getClubName(nextOpponent), 200, 205, 0x12, 3);
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      drawSoftKey(GameCanvas.getString(softKeyTextId), 392, 4);
      if (GameCanvas.processKey(8192)) {
         if (GameCanvas.arrangingFriendly) {
            // the chosen day is an empty July day (drawCalendar): its friendly's opponent is
            // chosen as a new career's club, and newCareer keeps it in friendlyClubs
            careerStep = 0;
            openMenu(36);
         } else {
            playSlot();
         }
      } else if (GameCanvas.processKey(4096)) {
         openMenu(16384);
      }
   }

   // Plays the calendar's current slot: prepareSlot prepares the user's competition; when the user's
   // club plays (clubMayPlay) the pre-match screen comes first, otherwise the slot is played at once.
   static void playSlot() {
      GameCanvas.decodeRow(GameCanvas.seasonMonth, GameCanvas.userLeague, false, false);
      // This is cleared so that only an opponent set by prepareSlot passes the test below.
      GameCanvas.opponentIndex = -1;
      GameCanvas.prepareSlot(GameCanvas.daySlot, false, GameCanvas.seasonMonth, 0, -1);
      // clubMayPlay only says the competition may still involve the club: it plays when the
      // competition's list holds it (userTeamIndex) and names an opponent (opponentIndex)
      if (GameCanvas.clubMayPlay && GameCanvas.userTeamIndex >= 0 && GameCanvas.opponentIndex >= 0) {
         GameCanvas.matchOpponent = GameCanvas.opponentIndex;
         openMenu(2052);
      } else {
         finishSlot(false);
         openMenu(2053);
      }
   }

   // The first-listed side of the user's match: the user's club when userListedFirst.
   private static int firstSide() {
      return GameCanvas.userListedFirst ? GameCanvas.userTeamIndex : GameCanvas.matchOpponent;
   }

   private static int secondSide() {
      return GameCanvas.userListedFirst ? GameCanvas.matchOpponent : GameCanvas.userTeamIndex;
   }

   private static void drawPairing(int y) {
      Graphics g = GameCanvas.graphics;
      short[] teams = GameCanvas.teamList;
      GameCanvas.drawTeamCrest(g, teams[firstSide()], 60, y - 8);
      GameCanvas.drawText(g, GameCanvas.getClubName(teams[firstSide()]), 80, y, 0x10, 3);
      GameCanvas.drawTeamCrest(g, teams[secondSide()], 324, y - 8);
      GameCanvas.drawText(g, GameCanvas.getClubName(teams[secondSide()]), 320, y, 0x14, 3);
   }

   private static void preMatch() {
      drawHeader(GameCanvas.competitionTextIds[GameCanvas.dayCompetition]);
      drawPairing(100);
      GameCanvas.drawText(GameCanvas.graphics, "-", 200, 100, 0x12, 3);
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      drawSoftKey(GameCanvas.getString(932), 392, 4);
      if (GameCanvas.processKey(8192)) {
         firstSideClub = GameCanvas.teamList[firstSide()];
         matchGoals[0][0] = matchGoals[1][0] = 0;
         elapsedMillis = 0;
         gameFinished = finishPending = false;
         swapMoveCount = swapListCount = 0;
         GameCanvas.changeScreen(4);
         GameCanvas.playSound(12);
      } else if (GameCanvas.processKey(4096)) {
         // playSlot prepares the day again next time
         openMenu(16384);
      }
   }

   // Mode 4, the live match: timeLimit seconds stand for 90 minutes; each side scores by chance,
   // in proportion to its strength (computeBaseStats' column 0).
   static void updateGame() {
      elapsedMillis += 50;
      // Each strength is at least 1, so the random range below never becomes 0.
      int strength0 = Math.max(1, GameCanvas.tableStats[firstSide()][0] & 0xFF);
      int strength1 = Math.max(1, GameCanvas.tableStats[secondSide()][0] & 0xFF);
      // Frames are 50 ms, 20 a second. With timeLimit 30 and equal strengths of 50, a side scores
      // with chance 1300 in 600000 per frame, about 1.3 goals in 600 frames.
      for (int side = 0; side < 2; side++) {
         // about 2.6 goals a match: per frame 2.6 / (timeLimit * 20), shared by strength
         if (GameCanvas.randomRange(0, timeLimit * 20 * (strength0 + strength1) * 10 - 1)
               < 26 * (side == 0 ? strength0 : strength1)) {
            matchGoals[side][0]++;
            GameCanvas.playSound(10);
         }
      }
      if (elapsedMillis / 1000 >= timeLimit) {
         gameFinished = finishPending = true;
         GameCanvas.playSound(12);
      }
      // The time is scaled to 90 minutes in long arithmetic; drawMatch caps the minute at 90.
      drawMatch((int) (elapsedMillis * 90 / (timeLimit * 1000L)));
   }

   private static void drawMatch(int minute) {
      Sprite.addClip(0, 0, 400, 240);
      GameCanvas.drawPanel(0, 0, 400, 240, 0x1E6B2A);
      drawPairing(60);
      GameCanvas.drawText(GameCanvas.graphics, matchGoals[0][0] + " - " + matchGoals[1][0], 200, 110, 0x12, 3);
      GameCanvas.drawText(GameCanvas.graphics, Math.min(90, minute) + "'", 200, 140, 0x12, 3);
      drawSoftKey("II", 20, 2);
   }

   // Mode 4 once the match is over: the final score; a touch on OK ends the match day.
   static void drawScorePair(short first, short second) {
      drawMatch(90);
      drawSoftKey(GameCanvas.getString(957), 392, 4);
      drawMessage();
      if (GameCanvas.processKey(8192)) {
         finishUserMatch();
         GameCanvas.changeScreen(2);
         openMenu(2053);
      }
   }

   // Books the user's match through scorePair (isPlayer) and the table, then the rest of the slot.
   static void finishUserMatch() {
      int i1 = firstSide();
      int i2 = secondSide();
      // matchGoals[0] is the first-listed side, so the user's goals come from whichever side he is
      // on.
      int own = matchGoals[i1 == GameCanvas.userTeamIndex ? 0 : 1][0];
      int other = matchGoals[i1 == GameCanvas.userTeamIndex ? 1 : 0][0];
      GameCanvas.userResult = (byte) (own > other ? 3 : own == other ? 2 : 1);
      // Results run from the first side's view: 3 a win, 2 a draw, 1 a loss.
      int result = GameCanvas.scorePair(i1, i2, true, false, true, 0) & 0xF;
      // Booking is skipped only for a second leg of competition 2 or 3 from round 3 on.
      if (!GameCanvas.secondLeg || GameCanvas.dayCompetition != 2 && GameCanvas.dayCompetition != 3 || GameCanvas.dayRound < 3) {
         // a win counts in column 2, a draw in 3, a loss in 4; 3 points a win, 1 a draw
         GameCanvas.tableStats[i1][5 - result]++;
         // A first-side win (3) puts i1 in column 2 and i2 in column 4, a loss (1) does the
         // reverse, and a draw puts both in column 3.
         GameCanvas.tableStats[i2][result + 1]++;
         GameCanvas.tableStats[result == 1 ? i2 : i1][1] += result == 2 ? 1 : 3;
         if (result == 2) {
            GameCanvas.tableStats[i2][1]++;
         }
      }
      // When column 0 is equal, the first-listed side goes through.
      if (GameCanvas.dayCompetition == 2 && GameCanvas.dayRound <= 2) {
         // a one-match qualifying tie: a draw goes to the stronger side
         GameCanvas.tieOutcome = result == 3 || result == 2 && GameCanvas.tableStats[i1][0] >= GameCanvas.tableStats[i2][0] ? 3 : 1;
      }
      finishSlot(true);
   }

   // Plays the rest of the slot and moves the calendar on: the other matches of the user's
   // competition, the news, the other divisions' matchdays, and the season's end.
   static void finishSlot(boolean userPlayed) {
      int kind = GameCanvas.dayCompetition;
      int day = GameCanvas.dayRound;
      GameCanvas.playedCompetition = kind;
      GameCanvas.playedRound = day;
      if (kind == 1) {
         GameCanvas.playLeagueRound(!userPlayed);
         keepDay();
         GameCanvas.loadOrSaveSlot(true, 1);
         // The user's rank is his row's place in page 0 of his division's ranking.
         byte[] order = buildOrder(GameCanvas.divisionSize[GameCanvas.userLeague], 0);
         for (int rank = 0; rank < order.length; rank++) {
            if (order[rank] == GameCanvas.userTeamIndex) {
               GameCanvas.leagueRankByDay[day] = (byte) rank;
            }
         }
         postNews(userPlayed);
      } else if (kind == 2 && day <= 2 && GameCanvas.userLeague < 10) {
         GameCanvas.playCupQualifier(day, true);
         keepDay();
         // == binds tighter than ^. The user is out when the first side won and he was listed
         // second, or when it lost and he was listed first.
         if (userPlayed && GameCanvas.tieOutcome == 3 ^ GameCanvas.userListedFirst) {
            // out of a one-match qualifier, as recordCupStage marks it for the knock-out rounds
            GameCanvas.inNationalCup = false;
         }
      } else if (kind == 2 || kind == 3) {
         GameCanvas.playRound(kind == 2);
         keepDay();
         GameCanvas.loadOrSaveSlot(true, kind);
         if (userPlayed) {
            // ^ binds tighter than &&. The argument is 1 only on a second leg the user lost, by
            // the same test as above.
            GameCanvas.recordCupStage(GameCanvas.secondLeg && GameCanvas.tieOutcome != 3 ^ !GameCanvas.userListedFirst ? 1 : 0);
            if ((GameCanvas.secondLeg || kind == 3 && day == 5) && (kind == 2 ? GameCanvas.inNationalCup : GameCanvas.inEuroCup)) {
               // a round (or the European groups) is over with the club through: its tie of the
               // next round, drawn now, is what the calendar names after this day (drawUpcomingFixture)
               GameCanvas.storeUserTie(GameCanvas.roundNumber + 1, kind == 2, GameCanvas.teamList);
               GameCanvas.tieRounds[kind - 1] = (byte) day;
               GameCanvas.nextTieDrawn[kind - 1] = 1;
            }
         }
      }
      if (userPlayed && kind != 1) {
         postNews(true);
      }
      // Kinds outside 1-3 keep only the user's one fixture, and results() skips rows holding -1.
      if (kind < 1 || kind > 3) {
         GameCanvas.fillBytes(dayResults, (byte) -1);
         if (userPlayed) {
            // the super cup's one match, booked by scorePair in the user's slot 0
            System.arraycopy(GameCanvas.roundFixtures, 0, dayResults, 0, 4);
            System.arraycopy(GameCanvas.teamList, 0, dayClubs, 0, 2);
         }
      }
      // The other leagues play after the user's competition; playOtherLeagues rebuilds the user's
      // fixtures and restores userTeamIndex.
      playOtherLeagues();
      if (!userPlayed) {
         // the calendar shows no score for a day the user's club did not play (drawCalendar)
         GameCanvas.calendarResults[(GameCanvas.seasonMonth << 5) + (GameCanvas.daySlot << 2)] = -2;
      }
      // Playing a slot always leaves unsaved changes.
      dirtyFlags |= 1;
      // With 8 slots a month and 12 months, the season ends after the last slot of month 11, June.
      if (++GameCanvas.daySlot == 8) {
         GameCanvas.daySlot = 0;
         if (++GameCanvas.seasonMonth == 12) {
            newSeason();
         }
      }
   }

   // Tables: state 67108865 shows the league table of division tableLeague, 13 standing for the
   // European groups (state 67108869, four clubs a page).
   private static int tableLeague;

   private static void tables() {
      Graphics g = GameCanvas.graphics;
      GameCanvas.ownTableShown = tableLeague == GameCanvas.userLeague;
      GameCanvas.shownTableLeague = tableLeague;
      GameCanvas.drawPanel(10, 30, 380, 186, 0xEEEEEA);
      if (tableLeague == 13) {
         GameCanvas.loadOrSaveSlot(false, 3);
         GameCanvas.drawStandings(3, false, 20);
         GameCanvas.moveClamped(1, 16, 0, 32, true);
         GameCanvas.drawText(g, "<", 260, 40, 0x12, 3);
         GameCanvas.drawText(g, ">", 260, 197, 0x12, 3);
      } else {
         if (GameCanvas.ownTableShown) {
            GameCanvas.loadOrSaveSlot(false, 1);
         } else {
            GameCanvas.loadOrSaveRecord(false, tableLeague, false);
            GameCanvas.copyLeagueTeams(GameCanvas.teamList, tableLeague, false);
         }
         GameCanvas.pageIndex = 0;
         GameCanvas.drawStandings(1, true, 30);
         GameCanvas.screenCursor = GameCanvas.scrollCursor(GameCanvas.screenCursor, GameCanvas.divisionSize[tableLeague], 0, 8);
      }
      GameCanvas.drawText(g, "<", 120, 14, 0x12, 3);
      GameCanvas.drawText(g, tableLeague == 13 ? GameCanvas.getString(254) : GameCanvas.getString(162 + tableLeague), 200, 14, 0x12, 3);
      GameCanvas.drawText(g, ">", 280, 14, 0x12, 3);
      int turn = GameCanvas.hitTestRegions(90, 60, 250, 60, 0, 30);
      if (turn >= 0 && GameCanvas.tapCompleted) {
         // Adding 13 steps back one place in the ring of 14: the 13 divisions and the European
         // groups.
         tableLeague = (tableLeague + (turn == 0 ? 13 : 1)) % 14;
         GameCanvas.screenCursor = 0;
         GameCanvas.pageIndex = 0;
         screenId = tableLeague == 13 ? 67108869 : 67108865;
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      if (GameCanvas.processKey(4096)) {
         openMenu(16384);
      }
   }

   // Cup brackets (state 4194306): the national cup (cupKind 2) or the European cup (3), from
   // their competition slots.
   private static int cupKind;

   private static void cups() {
      // a bracket exists once the competition has stored its knockout slot
      if (cupKind == 2 ? GameCanvas.cupSlotSaved : GameCanvas.euroSlotSaved) {
         GameCanvas.loadOrSaveSlot(false, cupKind);
         GameCanvas.drawFrame(0, 60, 126, 0);
         GameCanvas.drawBracket(true, GameCanvas.teamList, GameCanvas.roundNumber);
      } else {
         GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(52), 200, 120, 0x12, 3);
      }
      GameCanvas.drawText(GameCanvas.graphics, GameCanvas.getString(cupKind == 2 ? 217 : 254), 200, 14, 0x12, 3);
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      drawSoftKey(GameCanvas.getString(cupKind == 2 ? 254 : 217), 392, 4);
      if (GameCanvas.processKey(8192)) {
         // This toggles between 2 and 3.
         cupKind = 5 - cupKind;
      } else if (GameCanvas.processKey(4096)) {
         openMenu(16384);
      }
   }

   // News (state 1030): the list of items; a touch opens one (state 133) and leaving it removes
   // it as read.
   private static void news() {
      Graphics g = GameCanvas.graphics;
      drawHeader(334);
      if (screenId == 133) {
         GameCanvas.drawFrame(10, 40, 172, 0);
         GameCanvas.drawWrappedText(eventText(menuIndex), 20, 380, 50, 10, 12);
         drawSoftKey(GameCanvas.getString(552), 8, 0);
         if (GameCanvas.processKey(4096)) {
            removeEvent(menuIndex);
            screenId = 1030;
         }
         return;
      }
      // At most 9 rows show, newest first: row i shows event eventCount - 1 - i.
      int count = Math.min(eventCount, 9);
      for (int i = 0; i < count; i++) {
         String text = eventText(eventCount - 1 - i);
         // Texts over 48 characters are cut to 46 plus "...".
         GameCanvas.drawText(g, text.length() > 48 ? text.substring(0, 46) + "..." : text, 20, 50 + i * 19, 0x10, 3);
      }
      if (eventCount == 0) {
         GameCanvas.drawText(g, GameCanvas.getString(51), 200, 120, 0x12, 3);
      }
      int item = GameCanvas.hitTestRows(10, 40, 380, 19, 19, count);
      if (item >= 0 && GameCanvas.tapCompleted) {
         // While the item is open, menuIndex holds the event's index, not the row.
         menuIndex = eventCount - 1 - item;
         GameCanvas.textPage = 0;
         screenId = 133;
      }
      drawSoftKey(GameCanvas.getString(552), 8, 0);
      if (GameCanvas.processKey(4096)) {
         openMenu(16384);
      }
   }

   // The day's results as the results screen shows them: the fixtures of the round (roundFixtures:
   // home, away, home goals, away goals) with their clubs.
   private static byte[] dayResults = new byte[64];
   private static short[] dayClubs = new short[32];

   private static void keepDay() {
      // This copies 16 fixtures of 4 bytes and their 32 clubs.
      System.arraycopy(GameCanvas.roundFixtures, 0, dayResults, 0, 64);
      System.arraycopy(GameCanvas.teamList, 0, dayClubs, 0, 32);
   }

   // The other divisions play their matchday of the slot; each keeps its table in a background
   // record (loadOrSaveRecord). The user's fixtures are built again afterwards.
   private static void playOtherLeagues() {
      int user = GameCanvas.userTeamIndex;
      for (int league = 0; league < 13; league++) {
         // each league has its own calendar: its matchday in this slot, if any
         GameCanvas.decodeRow(GameCanvas.seasonMonth, league, false, true);
         // Each slot has two bytes: the competition kind and the day.
         int kind = GameCanvas.candidateBuffer[GameCanvas.daySlot << 1];
         int day = GameCanvas.candidateBuffer[(GameCanvas.daySlot << 1) + 1];
         // A league of n clubs has 2(n - 1) league days, so with 20 clubs days 0-37 are played.
         if (league != GameCanvas.userLeague && kind == 1 && day < (GameCanvas.divisionSize[league] - 1) << 1) {
            GameCanvas.loadOrSaveRecord(false, league, false);
            GameCanvas.copyLeagueTeams(GameCanvas.teamList, league, false);
            GameCanvas.buildFixtureTable(league, true, true);
            GameCanvas.roundNumber = day;
            if (day == 0) {
               GameCanvas.clearStats();
               GameCanvas.computeBaseStats();
            }
            // Both are -1 while the other leagues play; userTeamIndex is restored at the end.
            GameCanvas.userTeamIndex = GameCanvas.matchOpponent = -1;
            GameCanvas.playLeagueRound(true);
            GameCanvas.loadOrSaveRecord(false, league, true);
         }
      }
      GameCanvas.buildFixtureTable(GameCanvas.userLeague, false, true);
      GameCanvas.userTeamIndex = user;
   }

   // News after the user's match: the match report (110) and, on league days, the league's
   // state (109), from the templates of /1 (loadNewsTemplates).
   private static void postNews(boolean userPlayed) {
      // /1 is opened, read and closed on each call.
      GameCanvas.loadResource("/1");
      GameCanvas.loadNewsTemplates();
      GameCanvas.closeStream();
      if (userPlayed) {
         GameCanvas.postNewsItems(110, 0, -1, -1, -1, -1, -1, -1, GameCanvas.dayCompetition, -1);
      }
      if (GameCanvas.dayCompetition == 1) {
         GameCanvas.postNewsItems(109, 0, -1, -1, -1, -1, -1, -1, 1, -1);
      }
   }

   // After June the next season starts from the stored tables: the year moves on, the cups are
   // drawn again and the competitions start from their first day.
   static void newSeason() {
      GameCanvas.seasonMonth = 0;
      GameCanvas.currentYear++;
      GameCanvas.inNationalCup = GameCanvas.inEuroCup = true;
      GameCanvas.firstQualBye = GameCanvas.secondQualBye = GameCanvas.thirdQualBye = false;
      GameCanvas.leagueSlotSaved = GameCanvas.euroSlotSaved = GameCanvas.cupSlotSaved = false;
      GameCanvas.fillBytes(GameCanvas.otherTableKept, (byte) 0);
      GameCanvas.fillBytes(GameCanvas.leagueRankByDay, (byte) -1);
      GameCanvas.fillShorts(GameCanvas.calendarResults, (short) 0);
      GameCanvas.fillBytes(GameCanvas.tieRounds, (byte) -1);
      GameCanvas.fillBytes(GameCanvas.nextTieDrawn, (byte) 0);
      GameCanvas.buildCupEntrants();
      keepGroupFixtures();
      GameCanvas.buildFixtureTable(GameCanvas.userLeague, false, true);
      GameCanvas.groupsRanked = false;
   }

   // The day's results: every match of the round (roundFixtures), the user's club's highlighted, in two
   // columns when there are more than 10; a day without any is shown as a day without a match.
   private static void results() {
      Graphics g = GameCanvas.graphics;
      byte[] row = dayResults;
      int count = 0;
      // A fixture counts only when all four bytes are non-negative, so the -1 filler is skipped.
      for (int i = 0; i < 64; i += 4) {
         count += row[i] >= 0 && row[i + 1] >= 0 && row[i + 2] >= 0 && row[i + 3] >= 0 ? 1 : 0;
      }
      drawHeader(GameCanvas.competitionTextIds[count == 0 ? 0 : GameCanvas.dayCompetition]);
      // More than 10 fixtures make two columns with half as many rows, rounded up: 11 fixtures
      // give columns of 6 and 5.
      int rows = count > 10 ? (count + 1) >> 1 : count;
      int shown = 0;
      for (int i = 0; i < 64; i += 4) {
         if (row[i] >= 0 && row[i + 1] >= 0 && row[i + 2] >= 0 && row[i + 3] >= 0) {
            short home = dayClubs[row[i] & 0x3F];
            short away = dayClubs[row[i + 1] & 0x3F];
            int palette = home == GameCanvas.userClub || away == GameCanvas.userClub ? 1 : 3;
            int x = count > 10 ? 100 + shown / rows * 200 : 200;
            int y = 44 + shown++ % rows * 18;
            GameCanvas.drawText(g, GameCanvas.getClubName(home), x - 20, y, 0x14, palette);
            GameCanvas.drawText(g, row[i + 2] + "-" + row[i + 3], x, y, 0x12, palette);
            GameCanvas.drawText(g, GameCanvas.getClubName(away), x + 20, y, 0x10, palette);
         }
      }
      drawSoftKey(GameCanvas.getString(957), 392, 4);
      if (GameCanvas.processKey(8192)) {
         openMenu(16384);
      }
   }

   // Mode 5 draws "please wait" over the loading picture: the strip it needs is redrawn.
   static void prepareText() {
      Sprite.addClip(0, 115, 400, 30);
   }

   // A held touch on a player of a list opens his profile.
   static void onLongPress() {
      // Only the 8 visible rows count, on the user's list or the match's.
      int row = GameCanvas.hitTestRows(0, 34, 400, 20, 20, 8);
      if (row >= 0 && (screenId == 513 || screenId == 8388615)) {
         profilePlayer = playerAt(row + playersTop);
         profileReturn = screenId;
         screenId = 518;
      }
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
         GameCanvas.loadOrSaveSettings(true);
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
   static void drawQuestion(int textId, int margin, int highlight, int answers) {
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

   // A panel behind a screen's part (the calendar asks for one of height 0: none).
   static void drawPanel(int x, int y, int w, int h) {
      if (h > 0) {
         GameCanvas.drawBorderedPanel(x, y, w, h, 0);
      }
   }

   // The button behind a label centred at x (the European group's name).
   static void drawButton(int x, int y, int w, int style) {
      GameCanvas.drawBorderedPanel(x - w / 2, y - 12, w, 24, style);
   }

   // The right soft key's label on the calendar.
   private static int softKeyTextId = 932;

   static void setSoftKey(int textId) {
      softKeyTextId = textId;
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

   // A touch on an icon inside a text: a club's crest (a 0: the user's club, 1: another one)
   // opens that club's players; the info icon (1, 1) has just put actionArgs[0] on the shortlist.
   static void triggerAction(int a, int b) {
      // b == 1 is the info icon.
      if (b == 1) {
         showMessage(61, 1, 40);
      } else {
         transferLeague = GameCanvas.findTeamLeague(otherClubSymbol);
         openPlayers(a == 0 ? 513 : 257, a == 0 ? GameCanvas.userClub : otherClubSymbol);
      }
   }

   static void skipPlayerTurn() {
   }

   // A player who may not leave the eleven: in this simulated match nobody is sent off or hurt.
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

   // The ranking of a table: the indices of rows page * count .. + count - 1 of tableStats,
   // best first, by points (column 1), then goal difference (5-6), then goals (7).
   static byte[] buildOrder(int count, int page) {
      byte[] order = new byte[count];
      for (int i = 0; i < count; i++) {
         int j = i;
         // This is an insertion sort with a strict <, so rows with equal rank keep the lower row
         // first.
         while (j > 0 && rankValue(page * count + order[j - 1]) < rankValue(page * count + i)) {
            order[j] = order[j - 1];
            j--;
         }
         order[j] = (byte) i;
      }
      return order;
   }

   private static int rankValue(int row) {
      byte[] stats = GameCanvas.tableStats[row];
      // Points sit above bit 20, goal difference plus 2048 in bits 8-19, and goals in the low
      // byte. 10 points, +3 and 15 goals give 10485760 + 525056 + 15 = 11010831. Goal difference
      // must stay within -2048..2047 so the fields do not overlap.
      return ((stats[1] & 0xFF) << 20) + (GameCanvas.readShort(stats, 5) + 2048 << 8) + (stats[7] & 0xFF);
   }

   static byte[] getEvent(int index) {
      return events[index];
   }

   static void removeEvent(int index) {
      // Later events move down one place and keep their order.
      System.arraycopy(events, index + 1, events, index, eventCount - index - 1);
      events[--eventCount] = null;
   }

   private static void addEvent(int kind, int text, int subject) {
      // When all 32 places are full, the oldest event is dropped.
      if (eventCount == events.length) {
         removeEvent(0);
      }
      byte[] event = new byte[5];
      event[0] = (byte) kind;
      // Text and subject are stored as 16-bit values, and eventText reads the text back unsigned,
      // 0..65535.
      GameCanvas.writeShort(event, 1, (short) text);
      GameCanvas.writeShort(event, 3, (short) subject);
      events[eventCount++] = event;
   }

   private static String eventText(int index) {
      byte[] event = events[index];
      int text = GameCanvas.readShort(event, 1) & 0xFFFF;
      // Kinds of 100 and above are news items. The kind is one byte, so a kind of 128 or more
      // reads back negative and takes the string path.
      return event[0] >= 100 ? GameCanvas.getEntryText(text) : GameCanvas.getString(text);
   }

   // An event with a text of the string table (prepareSlot posts "the season is over" this way).
   static void showEvent(int id, int textId, int slot, int a, int b, int c, int d, int e, int f,
         int kind) {
      // Only id, text id and slot are kept; the other arguments are dropped.
      addEvent(id, textId, slot);
   }

   // A news item of postNewsItems: code (109 league, 110 match report, ...) and the template row
   // whose text getEntryText gives.
   static void addMessage(int code, int row, int mode, int a, int b, int c, int extra, int chosen,
         int d, int w, int type, int match, int value) {
      // Only code, template row and a are kept.
      addEvent(code, row, a);
   }
}

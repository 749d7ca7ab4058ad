import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable, GameConstants
{

	public static boolean displayFlipped = false;
	public static boolean paused = false;
	public static int difficulty2 = 3;
	// goal counts used when a preset result is forced
	private static int[] difficultyLevels = { 0, 1, 3 };
	private static int getAttribute;
	private static int cellStatusCache;
	static int[] bufferSizes = new int[13];
	private static int blendValue;
	private static short pairCount;
	private static int counter;
	protected static boolean finished;
	protected static boolean gameOver;
	private static boolean highlighted;
	private static boolean forceRedraw;
	public static int chapter;
	private static int stageNumber;
	protected static byte[][] cardValues;
	protected static byte[] cityCounts;
	protected static byte[] cityCountIndices;
	protected static short[] bulletX;
	protected static short[] bulletY;
	public static short[] boardCells2;
	protected static int animFrame;
	protected static int clockSeconds;
	protected static byte[] cacheRow;
	protected static short[] dataTable;
	protected static int wallTile;
	private static int itemCount;
	protected static byte difficulty4;
	protected static int boardSize;
	protected static boolean mirrored;
	private static int count;
	private static int tickCounter;
	private static int keyState;
	private static int bufferZ;
	public static byte[] neighborTable;
	private static byte boardSize2;
	public static byte alphaLevel;
	public static short currentCode;
	protected static int bgOffset;
	public static String cmPrefix;
	public static int boardType;
	public static int bestScore2;
	public static int round;
	private static int previousBoardType;
	public static byte[] ambientData;
	public static boolean bonusAvailable;
	static int bombCount;
	private static int bombTimer;
	public static short[] stageCardLayout;
	private static short defaultValue;
	public static boolean animating;
	private static boolean fogOn;
	static int currentSide;
	static boolean extraTime;
	public static Player music;
	private static byte[] sound;
	private static byte[][] sounds;
	private static long sTime;
	private static boolean invalidMove;
	public static int killCount;
	public static boolean hasKey;
	public static boolean boardSorted;
	public static boolean flipsWhite;
	public static int bestSlot;
	public static int cameraYaw;

	public static void step(int card, boolean invert, int tb, int cs, int sy)
	{
	  try
	  {
	    previousBoardType = boardType;
	    // ambientData holds two bytes per card: the type, then a value kept in bestScore2.
	    boardType = ambientData[card << 1];
	    GameCanvas.bestScore2 = ambientData[(card << 1) + 1];
	    // sy -2 only classifies the card as type 4 or 5 and returns.
	    if (sy == -2)
	    {
	      if (cs != 2 && boardType == 0)
	      {
	        if (GameCanvas.bestScore2 == 1)
	        {
	          boardType = 4;
	          return;
	        }
	        if (stageCardLayout[(tb << 3) + card] != -1)
	        {
	          boardType = 5;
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
	    if (sy != -1 && boardType != sy)
	      return;
	    if (previousBoardType != boardType)
	      clearStats();
	    flipsWhite = true;
	    if (boardType == 0)
	    {
	      if (GameCanvas.bestScore2 == 1)
	        boardType = 4;
	      else if (stageCardLayout[(tb << 3) + card] != -1)
	      {
	        boardType = 5;
	        defaultValue = stageCardLayout[(tb << 3) + card];
	        // bombTimer grows by the number of used stageCardLayout slots up to and including this
	        // one, on each such call.
	        if (!invert)
	          for (int ts = 0; ts <= (tb << 3) + card; ts++)
	            if (stageCardLayout[ts] != -1)
	              bombTimer++;
	      }
	      if (!invert && boardType != 0)
	      {
	        // For example, bgOffset 8 gives 4 iterations and bgOffset 12 gives 7.
	        int iterations = bgOffset >> 1;
	        if (bgOffset >= 10)
	          iterations = bgOffset - 5;
	        handleGameAction(boardType, boardType == 4 ? iterations : GameCanvas.bestScore2);
	      }
	    }
	    else if (boardType == 1)
	    {
	      flipsWhite = false;
	      if (!invert)
	        setLevel(bgOffset, false, false);
	      else
	      {
	        copyRowToBuffer(boardCells2, bgOffset, false);
	        copyRowFromBuffer(32, boardCells2);
	      }
	      int score;
	      if ((score = GameCanvas.bestScore2) == 0)
	      {
	        clearStats();
	        computeBaseStats();
	      }
	      animFrame = score;
	      int test = (score + cameraYaw) % (alphaLevel << 1);
	      // mark every slot of the fixture list as free
	      for (int ta = 0; ta < 64; ta++)
	        cacheRow[ta] = -1;
	      int v2 = 0;
	      int found = 0;
	      int row = 0;
	      while (found < boardSize2 >> 1)
	      {
	        byte index = (byte) (row % boardSize2);
	        byte v1;
	        // neighborTable has alphaLevel columns per row. An entry's low six bits are the
	        // opponent and bit 0x40 gives the side. Taking only opponents above row lists each
	        // pair once, and boardSize2 / 2 pairs fill the round.
	        if (((v1 = neighborTable[row * alphaLevel + test % alphaLevel]) & 0x3f) > row)
	        {
	          cacheRow[v2 << 2] = index;
	          cacheRow[(v2 << 2) + 1] = v1;
	          found++;
	          // bestSlot becomes the opponent of team clockSeconds, and flipsWhite records which
	          // side that team takes.
	          if ((cacheRow[v2 << 2] & 0x3f) == clockSeconds)
	          {
	            bestSlot = cacheRow[(v2 << 2) + 1] & 0x3f;
	            if ((cacheRow[(v2 << 2) + 1] & 0x40) == 0)
	              flipsWhite = true;
	          }
	          else if (clockSeconds == (cacheRow[(v2 << 2) + 1] & 0x3f))
	          {
	            bestSlot = cacheRow[v2 << 2];
	            if ((cacheRow[(v2 << 2) + 1] & 0x40) != 0)
	              flipsWhite = true;
	          }
	          v2++;
	        }
	        row++;
	      }
	      findTargetPair();
	      // Columns repeat after alphaLevel rounds, so the second run flips the side.
	      if (GameCanvas.bestScore2 >= alphaLevel)
	        flipsWhite = !flipsWhite;
	    }
	    else if ((boardType == 2 || boardType == 3) && !invert)
	      handleGameAction(boardType, GameCanvas.bestScore2);
	    if (isBlocked())
	    {
	      animating = true;
	      if (chapter == 11 && (bombCount == 1 || bombCount == 6 || bombCount == 7) && !invert)
	      {
	        GameScreen.showEvent(53, 577, bestSlot, -1, -1, -1, -1, -1, -1, boardType);
	        return;
	      }
	    }
	    else
	      animating = false;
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
	private static byte soundIndex(int param_o)
	{
	  switch (param_o)
	  {
	    case 8:
	    case 9:
	    case 11:
	      return (byte) param_o;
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
	  forceRedraw = false;
	  if (num == -1)
	    return;
	  if (!extraTime)
	    return;
	  if (num <= 7 && num != currentSide || (num == 12 || num == 13) && currentSide > 7)
	    stopSound();
	  if (music != null && (num > 7 && currentSide > 7 && System.currentTimeMillis() - sTime < 1000L && sTime == -1L
	      || num > 7 && currentSide == 10 && music.getState() == Player.STARTED))
	  {
	    return;
	  }
	  // A playing track 0 to 7 is not interrupted by a sound above 7. A different track 0 to 7 was
	  // already stopped above.
	  if (music != null && currentSide != -1 && music.getState() == Player.STARTED &&
	      (currentSide <= 7 || num >= 14))
	    return;

	  sTime = System.currentTimeMillis();
	  // A repeated request restarts the kept player instead of reading the data again.
	  if (num == currentSide && music != null)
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
	  // Sounds 8, 9 and 11 come from the preloaded cache unless fogOn. All others are read from
	  // "/7" on each call.
	  if (soundIndex(num) != -1 && !fogOn)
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
	    // currentSide is set only when a player was made, so stopSound does nothing otherwise.
	    currentSide = num;
	  }
	}

	/** stopSound closes and deallocates the current player and resets currentSide to -1 */
	public static void stopSound()
	{
	  if (music != null && currentSide >= 0)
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
	    currentSide = -1;
	  }
	}

	/**
	 * Simulates a match between two teams and returns (flag << 4 | result),
	 * where result 3 means the first team won, 2 a draw and 1 a loss.
	 */
	protected static byte scorePair(int index1, int index2, boolean isPlayer, boolean b2, boolean silent, int mode)
	{
	  if (bulletX[index1] != currentCode && bulletX[index2] != currentCode)
	  {
	    invalidMove = false;
	    if (clockSeconds != -1 && itemCount == wallTile)
	      wallTile++;
	    int[] params = new int[2];
	    params[0] = cardValues[index1][0];
	    if (b2)
	      params[0] += 4;
	    params[1] = cardValues[index2][0];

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
	    // A draw that is not silent, or a mirrored-match score that would leave both teams'
	    // cardValues[][7] tallies equal, gets one extra goal for the winning side. After a draw,
	    // the stronger side (p1p2wins) takes the win.
	    if (randomVal2 == tempval && !silent)
	      ts = 1;
	    else if ((mode == 2 && GameCanvas.bestScore2 > 5 && GameCanvas.bestScore2 < 12 || mode == 1 && GameCanvas.bestScore2 > 2) && mirrored
	        && (result >= 2 ? randomVal2 : tempval) == cardValues[index2][7]
	        && (result >= 2 ? tempval : randomVal2) == cardValues[index1][7])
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
	    short total = readShort(cardValues[index1], 5);
	    int updated;
	    if (result == 3)
	      updated = total + (randomVal2 - tempval);
	    else
	      updated = total + (tempval - randomVal2);
	    writeShort(cardValues[index1], 5, (short) updated);
	    int scored = result == 3 ? randomVal2 : tempval;
	    byte before = cardValues[index1][7];
	    cardValues[index1][7] = (byte) (before + scored);

	    short total2 = readShort(cardValues[index2], 5);
	    if (result == 3)
	      updated = total2 + (tempval - randomVal2);
	    else
	      updated = total2 + (randomVal2 - tempval);
	    writeShort(cardValues[index2], 5, (short) updated);
	    int scored2 = result == 3 ? tempval : randomVal2;
	    cardValues[index2][7] = (byte) (cardValues[index2][7] + scored2);

	    // Each fixture takes four bytes of cacheRow: home index, away index, home goals, away
	    // goals. wallTile is the fixture slot.
	    cacheRow[wallTile << 2] = (byte) index1;
	    cacheRow[(wallTile << 2) + 1] = (byte) index2;
	    cacheRow[(wallTile << 2) + 2] = (byte) (result == 3 ? randomVal2 : tempval);
	    cacheRow[(wallTile << 2) + 3] = (byte) (result == 3 ? tempval : randomVal2);

	    if (GameScreen.trackMatch && (index1 == GameScreen.trackedTeam || index2 == GameScreen.trackedTeam))
	    {
	      GameScreen.trackedTeam = bulletX[index1];
	      GameScreen.trackedOpponent = bulletX[index2];
	      GameScreen.trackedScore = (cacheRow[(wallTile << 2) + 2] << 4) + cacheRow[(wallTile << 2) + 3];
	    }
	    wallTile++;

	    // Flag 3 means index1 goes through on its goal difference in bytes 5 and 6 after this
	    // match. On a level difference it goes through only if its earlier tally before exceeds
	    // the goals it conceded here. Flag 1 means it is out.
	    if (mirrored && (mode == 2 && GameCanvas.bestScore2 > 5 || mode == 1 && GameCanvas.bestScore2 > 2))
	    {
	      untappableFlag = readShort(cardValues[index1], 5) <= 0
	          && (readShort(cardValues[index1], 5) != 0 || before <= conceded) ? 1 : 3;
	      recordResult(index1, index2);
	    }
	    return (byte) (untappableFlag << 4 | result);
	  }
	  // A fixture involving currentCode is not simulated when isPlayer is false. The call only
	  // reports 3 or 1 by which side has currentCode and changes no stats. invalidMove makes
	  // playRound skip its table updates.
	  if (!isPlayer)
	  {
	    invalidMove = true;
	    return (byte) (bulletX[index1] == currentCode ? 3 : 1);
	  }
	  invalidMove = false;
	  // difficulty2 of 1 to 3 picks the preset goals: 1 gives 0 to 3, 2 gives 1 to 1, 3 gives 3 to
	  // 0.
	  if (displayFlipped)
	  {
	    GameCanvas.getAttribute = difficultyLevels[difficulty2 - 1];
	    GameCanvas.cellStatusCache = difficultyLevels[3 - difficulty2];
	    GameScreen.presetScores[0][0] = (short) GameCanvas.getAttribute;
	    GameScreen.presetScores[1][0] = (short) GameCanvas.cellStatusCache;
	  }
	  wallTile = itemCount;
	  cacheRow[wallTile << 2] = (byte) index1;
	  dataTable[(chapter << 5) + (bombCount << 2)] = bulletX[index1];
	  cacheRow[(wallTile << 2) + 1] = (byte) index2;
	  dataTable[(chapter << 5) + (bombCount << 2) + 1] = bulletX[index2];
	  short total = readShort(cardValues[index1], 5);
	  dataTable[(chapter << 5) + (bombCount << 2) + 2] = (short) (cacheRow[(wallTile << 2) + 2] = (byte) GameScreen.presetScores[0][0]);
	  dataTable[(chapter << 5) + (bombCount << 2) + 3] = (short) (cacheRow[(wallTile << 2) + 3] = (byte) GameScreen.presetScores[1][0]);

	  int updated = total + (GameScreen.presetScores[0][0] - GameScreen.presetScores[1][0]);
	  cardValues[index1][5] = (byte) (updated >> 8);
	  cardValues[index1][6] = (byte) updated;
	  byte before = cardValues[index1][7];
	  cardValues[index1][7] += (byte) GameScreen.presetScores[0][0];

	  int updated2 = readShort(cardValues[index2], 5) + (GameScreen.presetScores[1][0] - GameScreen.presetScores[0][0]);
	  cardValues[index2][5] = (byte) (updated2 >> 8);
	  cardValues[index2][6] = (byte) updated2;
	  cardValues[index2][7] += (byte) GameScreen.presetScores[1][0];
	  wallTile++;

	  killCount = 0;
	  if (mirrored)
	  {
	    killCount = readShort(cardValues[index1], 5) <= 0
	        && (readShort(cardValues[index1], 5) != 0
	            || before <= (bulletX[index1] == currentCode ? GameScreen.presetScores[1][0] : GameScreen.presetScores[0][0])) ? 1 : 3;
	  }
	  // The low nibble is difficulty4 when index1 has currentCode and 4 - difficulty4 otherwise.
	  return (byte) (killCount << 4 | (bulletX[index1] == currentCode ? (int) difficulty4 : 4 - difficulty4));
	}

	/** Plays all fixtures of the current round and records their results. */
	protected static void playRound(boolean mirror)
	{
	  wallTile = 0;

	  if (!mirror && animFrame < 3)
	  {
	    int ts;
	    // Matchday offset ts: without hasKey, animFrame 0, 1, 2 gives 0, 2, 1; with hasKey it
	    // gives 1, 2, 0. Each run of three plays all six pairings of a group once, and hasKey
	    // swaps home and away. For example, ts 1 pairs 0 with 2 and 1 with 3.
	    if ((ts = (animFrame << 1) + (hasKey ? 1 : 0)) >= 3)
	      ts = 5 - ts;
	    for (int tb = 0; tb < boardSize >> 2; tb++)
	    {
	      int home = hasKey ? (tb << 2) + ts + 1 : tb << 2;
	      int index = hasKey ? tb << 2 : (tb << 2) + ts + 1;
	      int result = scorePair(home, index, false, false, true, 2) & 0xf;
	      if (!invalidMove)
	      {
	        // A home win counts in byte 2 for home and byte 4 for away. A draw counts in byte 3
	        // for both, and an away win in bytes 4 and 2. Byte 1 gets 3 points per win and 1 per
	        // draw.
	        cardValues[home][5 - result]++;
	        cardValues[index][result + 1]++;
	        if (result == 3)
	          cardValues[home][1] += 3;
	        else if (result == 2)
	        {
	          cardValues[home][1]++;
	          cardValues[index][1]++;
	        }
	        else
	          cardValues[index][1] += 3;
	      }
	      home = hasKey ? (tb << 2) + 3 - (ts >> 1) : (tb << 2) + ((4 - ts) >> 1);
	      index = hasKey ? (tb << 2) + ((4 - ts) >> 1) : (tb << 2) + 3 - (ts >> 1);
	      result = scorePair(home, index, false, false, true, 2) & 0xf;
	      if (!invalidMove)
	      {
	        cardValues[home][5 - result]++;
	        cardValues[index][result + 1]++;
	        if (result == 3)
	          cardValues[home][1] += 3;
	        else if (result == 2)
	        {
	          cardValues[home][1]++;
	          cardValues[index][1]++;
	        }
	        else
	          cardValues[index][1] += 3;
	      }
	    }
	    // Groups are ranked once, after the last matchday with hasKey; boardSorted stops a repeat.
	    if (animFrame == 2 && hasKey && !boardSorted)
	    {
	      arrangeBoard();
	      return;
	    }
	  }
	  else if (animFrame < 7)
	    for (int index = 0; index < powerOfTwo(6 - animFrame); index++)
	    {
	      // cityCountIndices[animFrame - 3] is where this round's pairs start. Winners go to the
	      // next round's list at cityCountIndices[animFrame - 2] + index, and only in the mirrored
	      // match.
	      byte v1 = cityCounts[cityCountIndices[animFrame - 3] + (index << 1) + 1];
	      byte v2 = cityCounts[cityCountIndices[animFrame - 3] + (index << 1)];
	      byte first = mirrored ? v1 : v2;
	      byte second = mirrored ? v2 : v1;
	      if ((scorePair(first, second, false, true, round != 3 || GameCanvas.bestScore2 != 12, mirror ? 1 : 2) & 0xf0) >> 4 == 3)
	      {
	        if (!invalidMove && mirrored)
	          cityCounts[cityCountIndices[animFrame - 2] + index] = first;
	      }
	      else if (!invalidMove && mirrored)
	        cityCounts[cityCountIndices[animFrame - 2] + index] = second;
	      // For a skipped fixture the outcome comes from killCount, left by the last scorePair
	      // call made with isPlayer true.
	      if (invalidMove && mirrored)
	      {
	        if (killCount == 3)
	          cityCounts[cityCountIndices[animFrame - 2] + index] = first;
	        else
	          cityCounts[cityCountIndices[animFrame - 2] + index] = second;
	      }
	    }
	}

	/** Ranks every group of four and draws the knockout pairings from the two best of each. */
	public static void arrangeBoard()
	{
	  for (int tb = 0; tb < 8; tb++)
	  {
	    byte[] points = new byte[4];
	    short[] goalDiff = new short[4];
	    for (int tc = 0; tc < 4; tc++)
	    {
	      points[tc] = cardValues[(tb << 2) + tc][1];
	      goalDiff[tc] = readShort(cardValues[(tb << 2) + tc], 5);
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

	    // This applies only to the group holding clockSeconds. If that team ranks third or fourth
	    // but is level with second on points and goal difference, it moves up to second.
	    // bonusAvailable then tells whether it finished in the top two.
	    if (tb << 2 <= clockSeconds && clockSeconds <= (tb << 2) + 3)
	    {
	      if (ts[3] + (tb << 2) == clockSeconds)
	      {
	        if (points[3] == points[1] && goalDiff[3] == goalDiff[1])
	        {
	          byte temp = ts[3];
	          ts[3] = ts[1];
	          ts[1] = temp;
	        }
	      }
	      else if (ts[2] + (tb << 2) == clockSeconds && points[2] == points[1] && goalDiff[2] == goalDiff[1])
	      {
	        byte temp = ts[2];
	        ts[2] = ts[1];
	        ts[1] = temp;
	      }
	      if (ts[0] + (tb << 2) != clockSeconds && ts[1] + (tb << 2) != clockSeconds)
	        bonusAvailable = false;
	      else
	        bonusAvailable = true;
	    }

	    // cityCounts holds each group's winner at 2*tb and runner-up at 2*tb+1, until the draw
	    // below overwrites all 16 entries.
	    cityCounts[tb << 1] = (byte) (ts[0] + (tb << 2));
	    cityCounts[(tb << 1) + 1] = (byte) (ts[1] + (tb << 2));
	  }
	  byte[] tiles = new byte[16];
	  byte[] tiles2 = new byte[16];
	  for (int tb = 0; tb < 16; tb++)
	  {
	    tiles[tb] = cityCounts[tb];
	    cityCounts[tb] = -1;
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
	        cityCounts[(n << 1) + side] = tiles2[n] = pick;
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
	        if (tiles2[tc + 8] == runnerUp || regionOf(bulletX[runnerUp]) == regionOf(bulletX[tiles2[n - 1]]))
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
	      cityCounts[(n - 1 << 1) + (1 - side)] = tiles2[n + 8 - 1] = runnerUp;
	    }
	  }

	  // swap opponents so that no pairing is between teams of the same region
	  for (int ta = 0; ta < 8; ta++)
	  {
	    if (regionOf(bulletX[cityCounts[ta << 1]]) == regionOf(bulletX[cityCounts[(ta << 1) + 1]]))
	    {
	      // Only earlier pairings are tried for the swap. If none has both teams from another
	      // region, the pairing stays as drawn.
	      for (int tc = 0; tc < ta; tc++)
	      {
	        if (regionOf(bulletX[cityCounts[tc << 1]]) != regionOf(bulletX[cityCounts[ta << 1]])
	            && regionOf(bulletX[cityCounts[(tc << 1) + 1]]) != regionOf(bulletX[cityCounts[ta << 1]]))
	        {
	          byte c = cityCounts[(tc << 1) + 1];
	          cityCounts[(tc << 1) + 1] = cityCounts[(ta << 1) + 1];
	          cityCounts[(ta << 1) + 1] = c;
	          break;
	        }
	      }
	    }
	  }

	  boardSorted = true;
	}
}

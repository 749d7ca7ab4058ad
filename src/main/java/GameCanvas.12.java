import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
	implements Runnable, LayoutTables {

	public static long frameCount;
	static long elapsedTime;
	static Graphics graphics;
	private static boolean busy2;
	static private StringBuffer textBuffer = new StringBuffer();
	static int[] cycleCounts = new int[13];
	static private int blendValue;
	static private InputStream resourceStream;
	static private short[] blockStarts;
	static private int counter;
	protected static boolean finished;
	protected static boolean gameOver;
	public static Sprite[] sprites;
	public static Image backgroundImage;
	protected static int bulletCount;
	protected static int hitCount;
	public static boolean drawing;
	protected static byte[][] boardCards;
	protected static byte[] cityCounts;
	protected static byte[] getNetValue;
	private static short[] headerShorts;
	protected static short[] bulletX;
	protected static int animFrame;
	protected static int clockSeconds;
	protected static byte[] cacheRow;
	protected static byte[] pitchColBytes;
	protected static int deathCount;
	private static int cursorMirror;
	protected static byte difficulty4;
	protected static int boardSize;
	protected static boolean flipped;
	public static int scoreA;
	public static int levelIndex;
	static String pendingText;
	static byte[] decodeKey;
	private static int cursorCol;
	private static int tickCounter;
	private static int dragStartX;
	static int activeTeam;
	private static boolean ready;
	private static byte boardSize2;
	public static byte alphaLevel;
	protected static int bgOffset;
	protected static int altOption;
	public static int boardType;
	public static int bestScore2;
	public static int round;
	public static int roll;
	public static byte[] candidateBuffer;
	private static byte lastKeyCode;
	public static boolean bonusAvailable;
	public static boolean canRedo;
	public static byte gameMode;
	static int fogLevel;
	public static boolean hasKey;
	public static boolean flipsWhite;
	public static short[] bonusValues;
	public static short[] ballPos;
	public static byte[] cameraState;
	public static int bestSlot;
	public static int armIndex;
	private static int minTackle;
	private static int doorCount;
	private static int chestCount;
	private static int columnX;
	private static int columnStartX;
	private static int[] labelKeys;
	public static String statusText;
	public static int pageIndex;
	public static short[] playerGrid;
	public static boolean allowHints;
	public static boolean slot3Saved;
	public static boolean slot2Saved;
	public static boolean isOptions;
	public static byte[] cellData;
	public static byte[] cellFlags;
	public static byte[] cellTypes;

	private static void findTargetPair() {
		cursorMirror = -1;

		// Pairs sit 4 bytes apart and the low 6 bits hold the index, so a match at i = 12 gives
		// cursorMirror 3. It stays -1 when clockSeconds is -1 or unpaired.
		for (int i = 0; i < 64; i += 4) {
			if (clockSeconds != -1
					&& ((cacheRow[i] & 0x3f) == clockSeconds
					|| (cacheRow[i + 1] & 0x3f) == clockSeconds)) {
				cursorMirror = i >> 2;
				return;
			}
		}
	}

	private static void buildPairs() {
		deathCount = 0;

		for (int i = 0; i < 64; i++) {
			cacheRow[i] = -1;
		}

		if (animFrame < 3) {
			int offset = 0;

			// Folding keeps offset in 0..2 across the three round-robin frames. For example,
			// animFrame 2 without the key gives 4, folded to 1.
			if ((offset = (animFrame * 2 + (hasKey ? 1 : 0))) >= 3) {
				offset = 5 - offset;
			}

			// Each group of four yields two pairs, so boardSize must be a multiple of 4 and at
			// most 32 to fit the 16 four-byte slots of cacheRow. Across offsets 0, 1 and 2 the
			// pairs are (0,1)(2,3), (0,2)(1,3) and (0,3)(1,2), so every member meets each other
			// member once. hasKey swaps which side is stored first.
			for (int i = 0; i < boardSize >> 2; i++) {
				int player1 = (hasKey ? (i << 2) + offset + 1
						: i << 2);
				int player2 = (hasKey ? i << 2
						: (i << 2) + offset + 1);
				cacheRow[(deathCount << 2)] = (byte) player1;
				cacheRow[(deathCount << 2) + 1] = (byte) player2;

				deathCount++;

				player1 = (hasKey ? (i << 2) + 3 - (offset >> 1)
						: (i << 2) + ((4 - offset) >> 1));
				player2 = (hasKey ? (i << 2) + ((4 - offset) >> 1)
						: (i << 2) + 3 - (offset >> 1));

				cacheRow[(deathCount << 2)] = (byte) player1;
				cacheRow[(deathCount << 2) + 1] = (byte) player2;

				deathCount++;
			}

			// Anyone in this pairing?
			for (int i = 0; i < boardSize >> 1; i++) {
				if (cacheRow[(i << 2)] == (clockSeconds)) {
					bestSlot = (cacheRow[(i << 2) + 1]);
					flipsWhite = !hasKey;
					break;
				} else if (cacheRow[(i << 2) + 1] == (clockSeconds)) {
					bestSlot = (cacheRow[(i << 2)]);
					flipsWhite = !hasKey;
					break;
				}
			}
		} else if (animFrame < 7) {
			// Knockout frames 3..6 read their pairs from cityCounts starting at
			// getNetValue[animFrame - 3]. The second entry is stored first here, the reverse of
			// scorePair.
			for (int i = 0; i < powerOfTwo((7 - 1) - 3
					- (animFrame - 3)); i++) {
				cacheRow[(deathCount << 2)] = cityCounts[getNetValue[animFrame
						- 3]
						+ (i << 1)
						+ 1];
				cacheRow[(deathCount << 2) + 1] = cityCounts[getNetValue[animFrame
						- 3]
						+ (i << 1)];

				if (cacheRow[(deathCount << 2)] == (clockSeconds)) {
					bestSlot = (cacheRow[(deathCount << 2) + 1]);
					flipsWhite = flipped;
				} else if (cacheRow[(deathCount << 2) + 1] == (clockSeconds)) {
					bestSlot = (cacheRow[(deathCount << 2)]);
					flipsWhite = !flipped;
				}

				deathCount++;
			}
		}

		findTargetPair();

	}

	public static void scorePair(int k, boolean real, short[] table) {
		// cacheRow and clockSeconds are saved and restored around this lookup so that the caller's
		// pairing survives.
		System.arraycopy(cacheRow, 0, pitchColBytes, 0, 64);
		short player2 = 0;
		if ((k) <= 6 && k >= 0) {
			int tempTko = (clockSeconds);

			// findCardIndex may change clockSeconds, which is why tempTko is restored below.
			findCardIndex(32, table);

			deathCount = 0;
			for (int i = 0; i < powerOfTwo(7 - 1
					- (k)); i++) {
				cacheRow[(deathCount << 2)] = cityCounts[getNetValue[(k)
						- 3]
						+ (i << 1)];
				cacheRow[(deathCount << 2) + 1] = cityCounts[getNetValue[(k)
						- 3]
						+ (i << 1) + 1];

				if (cacheRow[(deathCount << 2)] == (clockSeconds)) {
					player2 = cacheRow[(deathCount << 2) + 1];
					break;
				} else if (cacheRow[(deathCount << 2) + 1] == (clockSeconds)) {
					player2 = cacheRow[(deathCount << 2)];
					break;
				}

				deathCount++;
			}

			// If clockSeconds is in no pair, player2 stays 0 and table[0] is written as the
			// opponent.
			if (real) {
				ballPos[0] = table[(clockSeconds)];
				ballPos[1] = table[player2];
			} else {
				bonusValues[0] = table[(clockSeconds)];
				bonusValues[1] = table[player2];
			}

			System.arraycopy(pitchColBytes, 0, cacheRow, 0, 64);
			(clockSeconds) = tempTko;

		}
	}

	public static void setMoveValue(int team) {
		if (round == 2) {
			if (roll > 2 && !flipped) {
				return;
			}

			if (team == 1) {
				canRedo = false;
				if (flipped) {
					if (bestScore2 <= 2) {
						cameraState[round - 1] = -1;
					} else {
						// This is 3 plus half the excess over 2, rounded down. For example,
						// bestScore2 5 gives 3 + (2 >> 1) = 4. A value of -1 marks no entry.
						cameraState[round - 1] = (byte) (3 + ((bestScore2 - 2 - 1) >> 1));
					}

					return;
				}
			} else if (roll > 2) {
				cameraState[round - 1] = (byte) (3 + ((bestScore2 - 2 - 1) >> 1));

				if (flipped) {
					cameraState[round - 1] += 1;
				}
			} else if (roll == 2) {
				cameraState[round - 1] = 3;
			}

		} else if (round == 3) {
			if (!flipped && !hasKey) {
				return;
			}

			if (team == 1) {
				if (bestScore2 > 5) {
					bonusAvailable = false;
					cameraState[round - 1] = (byte) (3 + ((roll - 5 - 1) >> 1));
				} else if (!bonusAvailable) {
					cameraState[round - 1] = -1;
				}
			} else if (roll > 5) {
				// Round 3 uses 5 as its threshold. For example, roll 8 gives 3 + (2 >> 1) = 4,
				// plus one more when flipped.
				cameraState[round - 1] = (byte) (3 + ((roll - 5 - 1) >> 1));

				if (flipped) {
					cameraState[round - 1]++;
				}
			} else if (roll == 5) {
				cameraState[round - 1] = 3;
			}

			if (roll == 5 && !bonusAvailable) {
				cameraState[round - 1] = -1;
			}

		}
	}

	private static void clearPairStats(int row1, int row2) {
		// Only columns 5 to 7 of the two rows are cleared. Columns 0 to 4 are kept.
		boardCards[row1][5] = 0;
		boardCards[row1][6] = 0;
		boardCards[row2][5] = 0;
		boardCards[row2][6] = 0;
		boardCards[row1][7] = 0;
		boardCards[row2][7] = 0;
	}

	protected static void clearStats() {
		for (int i = 0; i < boardCards.length; i++) {
			for (int j = 0; j < 8; j++) {
				boardCards[i][j] = 0;
			}
		}

	}

	protected static void countPairStats(boolean forward) {
		int typePersonal = (bgOffset & 1) != 0 ? bgOffset : -1;
		int typeShared = (altOption & 1) != 0 ? altOption : -1;

		deathCount = 0;
		loadCellFlags(animFrame % alphaLevel, animFrame >= alphaLevel);

		for (int i = 0; i < boardSize; i++) {
			if (candidateBuffer[i] != -1) {
				int idx = candidateBuffer[i] & 0x3f;
				// The low 6 bits are the opponent. A clear 0x40 bit means this row is the first
				// side of the match.
				boolean otherReversed = (candidateBuffer[i] & 0x40) == 0;

				// Matches involving clockSeconds or armIndex are skipped unless forward is set.
				if ((i != (clockSeconds) && i != (armIndex)) || forward) {
					byte see = playMatch(otherReversed ? i : idx, otherReversed ? idx
							: i, false, true, true, 0);
					// A result see of 3, 2 or 1 moves the first side's count in column 2, 3 or 4
					// and the other side's count in column 4, 3 or 2. Column 1 gains 3 for a win
					// and 1 each for a draw.
					boardCards[(otherReversed ? i : idx)][5 - see]++;
					boardCards[(otherReversed ? idx : i)][see + 1]++;

					if (see == 3) {
						boardCards[(otherReversed ? i : idx)][1] += 3;
					} else if (see == 2) {
						boardCards[(otherReversed ? i : idx)][1]++;
						boardCards[(otherReversed ? idx : i)][1]++;
					} else {
						boardCards[(otherReversed ? idx : i)][1] += 3;
					}

				}
			}
		}

	}

	public static void computeBaseStats() {
		int i = 0;

		// This fills column 0 up to the first -1 entry or boardSize, whichever comes first.
		while (i < boardSize && bulletX[i] != -1) {
			boardCards[i][0] = cellValue(bulletX[i]);
			i++;
		}
	}

	protected static void drawPageList(int direction, boolean x, int displace) {
		try {
			if (direction == 3) {
				minTackle = 4;
				doorCount = 99 + 3 + 36;
			} else {
				chestCount = 12 + 8;
				minTackle = 5;
				doorCount = 99 + 3 + 19;
			}

			// The list is 4 rows long except for direction 1, or direction 2 with bestScore2 at
			// most 2, where the length comes from cycleCounts.
			int pSize = (direction != 1 && (direction != 2 || bestScore2 > 2)) ? 4
					: cycleCounts[isOptions ? bgOffset : altOption];

			drawing = true;

			if (GameEngine.mode == 3 && GameEngine.status == 0 && GameEngine.drawFlags != 0x400000) {
				GameEngine.sendCommand(263);
			}

			byte[] lList = GameEngine.readBlock(pSize, pageIndex);

			// Long lists scroll twice as far per step.
			displace = pSize > 4 ? displace << 1 : displace;

			if (displace > 0 || direction == 3) {
				switch (direction) {
				case 1:
					statusText = "";
					break;
				case 2:
					statusText = (getString(641) + " " + (bestScore2));
					break;
				case 3:
					// pageIndex 0 is shown as 'A' and 1 as 'B'.
					statusText = (getString(640) + " " + (((char) (pageIndex + 65))));
					break;
				}

				drawText(
					graphics,
					statusText,
					200,
					55
							- (pSize > 4 ? 24 : 0)
							- (displace > 0 ? 5 : -39) + (direction == 3 ? 3 : 0), 2, 1);
			}

			boolean freePlay = GameEngine.drawFlags == 137 && (fogLevel == 1 || fogLevel == 2);

			int pageStop = freePlay ? 10 : 4;

			if (pSize != 4) {
				int go = 0;

				sprites[2].getBaseWidth();

				// go is 1 when scrolled past the first page, 2 when more rows lie below, and 3 for
				// both. Touching the top arrow sets activeTeam 2 and the bottom arrow sets 3.
				if ((hitCount) > pageStop - 1) {
					go++;
				}

				if ((hitCount) < pSize - pageStop) {
					go = go == 1 ? 3 : 2;
				}

				switch (go) {
				case 1:
					if (inTouchRect(200, 94, 45, 45)) {
						activeTeam = (2);
					}

					sprites[2].drawEntry(graphics, 24, 200, 94, 0);
					break;
				case 2:
					if (inTouchRect(200, 204, 45, 45)) {
						activeTeam = (3);
					}

					sprites[2].drawEntry(graphics, 25, 200, 204, 0);
					break;
				case 3:
					if (inTouchRect(200, 94, 45, 45)) {
						activeTeam = (2);
					} else if (inTouchRect(200, 204, 45, 45)) {
						activeTeam = (3);
					}

					sprites[2].drawEntry(graphics, 24, 200, 94, 0);
					sprites[2].drawEntry(graphics, 25, 200, 204, 0);
					break;
				}

			} else {
				if (direction == 3) {
					GameEngine.drawButton(200, 91, 83, 1);
				}

			}

			graphics.setColor(0);

			for (int glob = 0; glob < 7; glob++) {
				drawText(
					graphics,
					getString(labelKeys[glob]),
					125 + glob * 38
							- ((glob == 5) ? 2 : 0), 105
							- 2
							- displace, 2, 1);
			}

			if (direction == 1 && x) {
				if (bulletCount == 1) {
					if ((hitCount) > (pSize - 4)) {
						(hitCount) = (pSize - 4);
					}
				}
			}

			graphics.setColor(0);

			for (int i = 0; i < minTackle; i++) {
				Sprite.drawClipLine(
					graphics,
					columnStartX + 1,
					doorCount + i * chestCount,
					columnX
							+ columnStartX,
					doorCount + i * chestCount);
			}

			// A long list shows 8 rows when displaced and 4 otherwise, cut to what is left after
			// hitCount. For example, pSize 10 with hitCount 8 shows 2 rows.
			for (int c = 0; c < ((pSize > 4) ? ((displace > 0) ? 8 : 4)
					+ (hitCount) > pSize ? pSize
					- (hitCount) : ((displace > 0) ? 8 : 4)
					: 4); c++) {

				int ry = 105
						+ 2 + c * 20 - displace;
				drawSymbol(
					graphics,
					bulletX[(pageIndex) * pSize
							+ lList[c + (hitCount)]],
					25,
					ry - 7
						+ 17);
				drawText(
					graphics,
					"" + (c + 1 + (hitCount)),
					125,
					ry - 3
							+ 17, 2, 0);
				drawText(
					graphics,
					"" + cellName(bulletX[(pageIndex) * pSize
						+ lList[c + (hitCount)]]),
					52, ry - 3
						+ 17, 1, 0);

				for (int i = 1; i < 4; i++) {
					drawText(
						graphics,
						""
							+ boardCards[(pageIndex) * pSize
										 + lList[c + (hitCount)]][i + 1],
						125 + i * 38, ry - 3
						+ 17, 2, 0);
				}

				drawText(
					graphics,
					"" + (boardCards[(pageIndex) * pSize
										   + lList[c + (hitCount)]][7] & 0xff),
							277, ry - 3 + 17, 2, 0);
				drawText(
					graphics,
					""
							+ (readShort(
									boardCards[(pageIndex) * pSize
											+ lList[c + (hitCount)]],
									5)), 315, ry - 3 + 17, 2,
					0);

				drawText(
					graphics,
					""
							+ (boardCards[(pageIndex) * pSize
										   + lList[c + (hitCount)]][1] & 0xff),
							353, ry - 3 + 17, 2, 0);

			}

		} catch (Exception exception) {
		}
	}

	static private boolean isValidCode(short pokeCode) {
		for (int i = 0; i < playerGrid.length; i++) {
			if (pokeCode == playerGrid[i] && pokeCode != -1
					&& pokeCode != 65535) {
				// Code 0 is rejected when the first two grid entries are equal.
				if (pokeCode == 0 && playerGrid[0] == playerGrid[1]) {
					return false;
				}
				return true;
			}
		}

		return false;

	}

	protected static void drawResultBoard(boolean dark, short[] atk, int stage) {
		boolean noAtk = atk == null;
		int y = 86;

		// The heading is drawn and the board moved up to y 60 unless drawFlags is 0x400000.
		if (GameEngine.drawFlags != 0x400000) {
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
			// A hidden entry leaves pokeCode at -1, so that row is left blank. When dark is set,
			// atk must not be null.
			String iPoke = !dark
					&& (noAtk || !isValidCode(atk[cityCounts[c]])) ? getString(494)
					: cellName((pokeCode = atk[(cityCounts[c])]));

			if (pokeCode != -1) {
				drawText(
					graphics,
					iPoke,
					60,
					l1,
					4,
					0);

				if (!iPoke.equals(getString(494))) {
					drawSymbol(
						graphics,
						pokeCode,
						5,
						l1 - 2);
				}
			}

			Sprite.setClipRect(graphics, 0, 0, 400, 240);
			pokeCode = -1;
			iPoke = !dark
					&& (noAtk || !isValidCode(atk[cityCounts[c + 8]])) ? getString(494)
					: cellName((pokeCode = atk[(cityCounts[c + 8])]));

			if (pokeCode != -1) {
				drawText(
					graphics,
					iPoke,
					338,
					l1,
					1, 0);

				if (!iPoke.equals(getString(494))) {
					drawSymbol(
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

				if (cityCounts[(getNetValue[(4 - dI)])] != cityCounts[(getNetValue[(4 - dI)] + 1)]) {
					if ((dI) == 1) {
						graphics.setColor(0xFFFF00);

						if (cityCounts[(side + 28)] != cityCounts[(5 * 6)]
								|| stage < 6) {
							graphics.setColor(0x336666);
						}

					} else {
						graphics.setColor(0xFFFF00);
					}

				} else {
					graphics.setColor(0x336666);
				}

				int avs = (10 * ((headerShorts[(4 - dI)] - 1))) + (i / 2)
						* (headerShorts[(4 + (4 - dI))]);
				int bvs = (10 * ((headerShorts[(4 - (dI - 1))]) - 1))
						+ (i / 2 / 2)
						* (headerShorts[(4 + (4 - (dI - 1)))]);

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
					if ((cityCounts[(16 + (4 - dI)
									 * (10 - (2 * (4 - dI))) + side
									 * headerShorts[dI - 2] + i / 2 / 2)] == (cityCounts[((4 - dI)
									 * (10 - (2 * (4 - dI))) << 1)
									+ side
									* headerShorts[dI - 1]
									+ (i / 2)]))
							&& cityCounts[(getNetValue[(5 - dI)])] != cityCounts[(getNetValue[(5 - dI)] + 1)]) {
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

		int bSc = y + 23 - 4 + 10 * ((headerShorts[3]) - 1)
				* 15 * 10 / 18 / 10
				- 8;

		int baid = boardType == 3 ? 67 : 68;

		if (0x400000 == GameEngine.drawFlags) {
			baid = 67 + GameEngine.screenHeight - 13;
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
		// take 256, cityCounts takes 32 and bulletX takes 64 as 2-byte shorts, and the last three
		// bytes are settings.
		int j = (i - 1) * 359;
		cellData[j] = (byte) animFrame;
		cellData[j + 1] = (byte) (clockSeconds);
		cellData[j + 2] = (byte) boardSize;
		cellData[j + 3] = (byte) (flipped ? 1 : 0);

		for (int i2 = 0; i2 < 32; i2++) {
			System.arraycopy(boardCards[i2], 0, cellData, j + 4 + (i2 << 3), 8);
		}

		System.arraycopy(cityCounts, 0, cellData, j + 4 + (256), 32);

		for (int i2 = 0; i2 < 32; i2++) {
			writeShort(
				cellData,
				j + 4
					+ (256)
						+ 32 + (i2 << 1),
				bulletX[i2]);
		}

		cellData[j + 4 + (256) + 32 + 32 * 2] = difficulty4;

		scoreA = (GameEngine.settingsTable[0][0]);
		levelIndex = (GameEngine.settingsTable[1][0]);

		// Stored as signed bytes, so scoreA and levelIndex come back intact only within -128..127.
		cellData[j + 4 + (256) + 32 + 32 * 2 + 1] = (byte) scoreA;
		cellData[j + 4 + (256) + 32 + 32 * 2 + 2] = (byte) levelIndex;

	}

	protected static void loadOrSaveSlot(boolean isSaving, int i) {
		if (isSaving) {
			if (!slot3Saved && i == 3) {
				slot3Saved = true;
			} else if (!allowHints && i == 1) {
				allowHints = true;
			} else if (!slot2Saved && i == 2 && animFrame >= 3) {
				slot2Saved = true;
				return;
			}

			saveSlotState(i);
			return;
		}

		// A slot is read back only once its flag is set. Otherwise it is reseeded from the tables
		// and written out.
		if ((slot3Saved || i != 3) && (allowHints || i != 1)
				&& (slot2Saved || i != 2)) {
			int j = (i - 1) * 359;
			animFrame = cellData[j];
			(clockSeconds) = cellData[j + 1];
			boardSize = cellData[j + 2];
			flipped = (cellData[j + 3] == 1);

			for (int i2 = 0; i2 < 32; i2++) {
				System.arraycopy(cellData, j + 4 + (i2 << 3), boardCards[i2], 0, 8);
			}

			System.arraycopy(cellData, j + 4 + (256), cityCounts, 0, 32);

			for (int i2 = 0; i2 < 32; i2++) {
				bulletX[i2] = readShort(
					cellData,
					j + 4
						+ (256)
							+ 32 + (i2 << 1));
			}

			difficulty4 = cellData[j + 4 + (256) + 32 + 32 * 2];
			scoreA = cellData[j + 4 + (256) + 32 + 32 * 2 + 1];
			levelIndex = cellData[j + 4 + (256) + 32 + 32 * 2 + 2];

		} else {
			clearStats();

			if (i == 1) {
				copyRowToBuffer(bulletX, (bgOffset), false);
				boardSize = (boardSize2);
			} else if (i == 2) {
				// For bgOffset below 10 the group is bgOffset / 2. For example, 7 gives group 3,
				// and 12 gives group 7 via bgOffset - 5.
				if (bgOffset < 10) {
					copyGroupToBuffer(bulletX, bgOffset >> 1, false);
				} else {
					copyGroupToBuffer(bulletX, bgOffset - 5, false);
				}

				boardSize = (16);
			} else {
				copyGroupToBuffer(bulletX, 8, false);
				boardSize = 32;
			}

			saveSlotState(i);
		}
	}

	private static void saveStateTo(int i) {
		try {
			// Each record is 292 bytes: 3 header bytes, 256 row bytes and 32 cityCounts bytes. The
			// record's final byte is never written here.
			cellFlags[i * 292] = (byte) animFrame;
			cellFlags[i * 292 + 1] = gameMode;
			cellFlags[i * 292 + 2] = lastKeyCode;

			for (int i2 = 0; i2 < 32; i2++) {
				System.arraycopy(boardCards[i2], 0, cellFlags, 3 + (i * 292)
						+ (i2 << 3), 8);
			}

			System.arraycopy(cityCounts, 0, cellFlags, 3 + (i * 292)
					+ (256),
					32);
		} catch (Exception exception) {
		}
	}

	public static void restoreState(boolean isOptions, int i, boolean dirty) {
		try {
			if (isOptions) {
				// Options records follow the 13 that match the entries of cycleCounts, so option 0
				// is record 13.
				i += 13;
			}


			if (dirty) {
				if (cellTypes[i] == 0) {
					cellTypes[i] = 1;
				}

				saveStateTo(i);
				return;
			}

			// A record whose type is 0 is filled with defaults and written before being read back,
			// so the load below always finds data.
			if (cellTypes[i] == 0) {
				clearStats();
				gameMode = -1;
				lastKeyCode = 0;
				boardSize = (16);
				buildShuffleTable();
				saveStateTo(i);
			}

			try {
				animFrame = cellFlags[i * 292];

				gameMode = cellFlags[i * 292 + 1];
				lastKeyCode = cellFlags[i * 292 + 2];

				for (int j = 0; j < 32; j++) {
					// Copy row j of boardCards (8 bytes each) from cellFlags blob.
					System.arraycopy(cellFlags,
							3 + i * 292 + (j << 3),
							boardCards[j], 0, 8);
				}

				// Copy cityCounts (32 bytes) from same blob after the header and the stat rows.
				System.arraycopy(cellFlags,
						3 + i * 292 + 256, cityCounts, 0, 32);

			} catch (Exception exception) {
			}

			if (!isOptions) {
				// Only non-option records take their size from cycleCounts. Option records are
				// always 16.
				boardSize = (cycleCounts[i]);
			} else {
				boardSize = (16);
			}

		} catch (Exception exception) {
		}
	}

}

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable, LayoutTables
{
	protected static int moveWrapped(int var0, int var1, int var2, int var3, boolean var4) {
		if (processKey(var0) || processKey(var1)) {
			// Records the index before the move. Only the two keys given change it.
			GameState.previousIndex = var2;
			if (processKey(var0)) {
				var2--;
			} else {
				var2++;
			}
			// Adding the count before the modulo wraps a step below zero to the last entry, for
			// example index 0, count 5, step back gives (-1 + 5) % 5 = 4. The count must be above
			// zero.
			var2 = (var2 + var3) % var3;
			// drawing is only ever set here, never cleared.
			drawing = var4 ? true : drawing;
		}
		return var2;
	}
	protected static int moveClamped(int var0, int var1, int var2, int var3, boolean var4)  {
		GameState.previousIndex = var2;
		// In state 67108869 the list is paged four entries at a time and the cursor is rebuilt
		// from the page, so page 2 starts at index 8.
		if (GameState.currentState == 67108869) {
			var2 = GameState.pageIndex << 2;
		}
		if (GameState.currentState == 67108869) {
			if ((processKey(1) || inTouchRect(240, 20, 40, 40)) && var2 > 0 && GameState.currentState == 67108869 && allowKeys) {
				if (var2 - 4 < 0) {
					var2 = 0;
					GameState.pageIndex = 0;
				} else {
					var2 -= 4;
					GameState.pageIndex--;
				}
			}
		} else if (processKey(var0)) {
			if (var2 > 0) {
				var2--;
			}
		}
		if (GameState.currentState == 67108869) {
			if (processKey(0x10) || (inTouchRect(240, 177, 40, 40) && var2 < var3 - 4 && GameState.currentState == 67108869 && allowKeys)) {
				// The last reachable page is var3 / 4 - 1, so 12 entries allow pages 0 to 2.
				if (GameState.pageIndex < var3 / 4 - 1) {
					if (var2 == 0) {
						var2 += 7;
						GameState.pageIndex++;
					} else if ((var2 + 7) > var3) {
						// The var2 == 0 branch runs first, so this modulo never divides by zero.
						var2 += var3 - (var3 % var2);
					} else {
						var2 += 7;
						GameState.pageIndex++;
					}
				}
			}
		} else if (processKey(var1)) {
			if (var2 < var3 - 1) {
				var2++;
			}
		}
		drawing = var4 ? true : drawing;
		return var2;
	}

	protected static int scrollCursor(int var0, int var1, int var2, int var3) {
		difficulty3 = 3;
		if (processKey(1)) {
			if (var2 == 1) {
				int var4 = var0;
				for (int var5 = 0; var5 < var3; ++var5) {
					// In mode 1, entries of -1 in candidateBuffer are skipped, so each step moves
					// to the next filled slot, not the next index.
					while (var4 > 0 && candidateBuffer[var4] == -1) {
						--var4;
					}
					if (var4 <= 0) {
						difficulty3 = 1;
						return 0;
					}
					var4--;
				}
				var0 = var4;
			} else if (var0 - var3 >= 0) {
				var0 -= var3;
			} else {
				var0 = 0;
			}
			needsRedraw = true;
		} else if (processKey(16)) {
			if (var2 == 1) {
				int var4 = var0;
				for (int var5 = 0; var5 < var3; ++var5) {
					while (var4 < candidateBuffer.length && candidateBuffer[var4] == -1) {
						var4++;
					}
					// Canvas.UP is the MIDP constant 1, used here and below as a plain one. In
					// mode 1 the scan stops once it nears twice var1.
					if (var4 == candidateBuffer.length || var4 + Canvas.UP >= (var1 << 1)) {
						difficulty3 = 2;
						return var0;
					}
					var4++;
				}
				while (var4 < candidateBuffer.length && candidateBuffer[var4] == -1) {
					var4++;
				}
				if (var4 >= (var1 << 1)) {
					difficulty3 = 2;
					return var0;
				}
				var0 = var4;
			} else if (var0 + var3 <= var1 - 1) {
				var0 += var3;
			} else {
				// This snaps to the start of the last page, for example var1 = 10 and step 4 gives
				// 9 / 4 * 4 = 8.
				var0 = (var1 - 1) / var3 * var3;
			}
			needsRedraw = true;
		}
		// Recomputes the edge flag after any move: 1 at the start, 2 when no further page exists,
		// 3 in between.
		if (var0 == 0) {
			difficulty3 = 1;
		} else if (var2 == 1) {
			int var4 = var0;
			for (int var5 = 0; var5 < var3; ++var5) {
				while (var4 < candidateBuffer.length && candidateBuffer[var4] == -1) {
					var4++;
				}
				if (var4 == candidateBuffer.length || var4 + Canvas.UP >= (var1 << 1)) {
					difficulty3 = 2;
					difficulty3 = 2;
				}
				var4++;
			}
			while (var4 < candidateBuffer.length && candidateBuffer[var4] == -1) {
				var4++;
			}
			if (var4 >= (var1 << 1)) {
				difficulty3 = 2;
			}
		} else if (var0 + var3 >= var1) {
			difficulty3 = 2;
		}
		drawing = true;
		return var0;
	}

	public static void fillShorts(short[] var0, short var1) {
		for (int var2 = 0; var2 < var0.length; ++var2) {
			var0[var2] = var1;
		}
	}
	public static void fillBytes(byte[] var0, byte var1) {
		for (int var2 = 0; var2 < var0.length; ++var2) {
			var0[var2] = var1;
		}
	}
	public static void collectGarbage() {
		System.gc();
	}
	static void drawSymbol(Graphics var0, int var1, int var2, int var3) {
		// Symbol ids are split into ranges, one sprite sheet each, and the range start is
		// subtracted to get the frame. Id 100 draws frame 14 of sprites[15]. Ids above 259 draw
		// nothing.
		if (var1 <= 43) {
			sprites[10].drawAllParts(var0, var1, var2, var3, 0, 0, 0);
		} else if (var1 <= 85 && var1 > 43) {
			sprites[16].drawAllParts(var0, var1 - 44, var2, var3, 0, 0, 0);
		} else if (var1 <= 127 && var1 > 85) {
			sprites[15].drawAllParts(var0, var1 - 86, var2, var3, 0, 0, 0);
		} else if (var1 <= 167 && var1 > 127) {
			sprites[11].drawAllParts(var0, var1 - 128, var2, var3, 0, 0, 0);
		} else if (var1 <= 203 && var1 > 167) {
			sprites[17].drawAllParts(var0, var1 - 168, var2, var3, 0, 0, 0);
		} else if (var1 <= 219 && var1 > 203) {
			sprites[14].drawAllParts(var0, var1 - 204, var2, var3, 0, 0, 0);
		} else if (var1 <= 239 && var1 > 219) {
			sprites[13].drawAllParts(var0, var1 - 220, var2, var3, 0, 0, 0);
		} else if (var1 <= 259 && var1 > 239) {
			sprites[12].drawAllParts(var0, var1 - 240, var2, var3, 0, 0, 0);
		}
	}
	static void drawSelector(Graphics var0, int var1, int var2) {
		// The clip is one pixel larger on every side than the outline, so its edges are not cut
		// off.
		Sprite.setClipRect(var0, var1 - 1, var2 - 1, 23, 16);
		var0.setColor(0);
		Sprite.outlineClipRect(var0, var1, var2, 21, 14);
	}

	public static void drawCompassLabels(boolean Cs) {
		// Labels sit round the centre 286,165. Each offset is 36 * factor >> 8, so a factor of 181
		// gives 25.
		int var2 = 286 + (36 * angleX >> 8);
		int var3 = 286 - (36 * angleX >> 8);
		int var4 = 286 + (36 * lastCommand >> 8);
		int var5 = 286 - (36 * lastCommand >> 8);
		int var6 = 165 + (36 * angleX >> 8);
		int var7 = 165 - (36 * angleX >> 8);
		int var8 = 165 + (36 * lastCommand >> 8);
		int var9 = 165 - (36 * lastCommand >> 8);
		drawText(graphics, getString(Cs ? 606 : 605), 286, var9 - damageValues[0], 2, 0);
		drawText(graphics, getString(599), 286, var8, 2, 0);
		drawText(graphics, getString(600), var2 + damageValues[0] / 2, var7 - damageValues[0] / 2, 17, 0);
		drawText(graphics, getString(601), var4, 165, 16, 0);
		drawText(graphics, getString(662), var2 + damageValues[0] / 2, var6, 1, 0);
		drawText(graphics, getString(602), var3 - damageValues[0] / 2, var6, 4, 0);
		drawText(graphics, getString(603), var5, 165, 20, 0);
		drawText(graphics, getString(604), var3 - damageValues[0] / 2, var7 - damageValues[0] / 2, 20, 0);
	}
	// Outlines an octagon whose vertex distances come from eight attribute levels.
	public static void drawRotatedShape(int var0, int var1, int var2) {
		byte[] var3 = identityIndex;
		int var4 = statLevel(getAttribute(var0, 0)) + Canvas.UP;
		int var5 = statLevel(getAttribute(var0, 1)) + Canvas.UP;
		int var6 = statLevel(getAttribute(var0, 2)) + Canvas.UP;
		int var7 = statLevel(getAttribute(var0, 3)) + Canvas.UP;
		int var8 = statLevel(getAttribute(var0, 4)) + Canvas.UP;
		int var9 = statLevel(getAttribute(var0, 5)) + Canvas.UP;
		int var10 = statLevel(getAttribute(var0, 6)) + Canvas.UP;
		int var11 = statLevel(getAttribute(var0, 7)) + Canvas.UP;
		formationSlots[var1][0] = 286;
		cellGrid[var1][0] = 165 - ((var4 << 2) * lastCommand >> 9);
		formationSlots[var1][1] = 286 + ((var6 << 2) * angleX >> 9);
		cellGrid[var1][1] = 165 - ((var6 << 2) * angleX >> 9);
		formationSlots[var1][2] = 286 + ((var8 << 2) * lastCommand >> 9);
		cellGrid[var1][2] = 165;
		formationSlots[var1][3] = 286 + ((var7 << 2) * angleX >> 9);
		cellGrid[var1][3] = 165 + ((var7 << 2) * angleX >> 9);
		formationSlots[var1][4] = 286;
		cellGrid[var1][4] = 165 + ((var5 << 2) * lastCommand >> 9);
		formationSlots[var1][5] = 286 - ((var11 << 2) * angleX >> 9);
		cellGrid[var1][5] = 165 + ((var11 << 2) * angleX >> 9);
		formationSlots[var1][6] = 286 - ((var10 << 2) * lastCommand >> 9);
		cellGrid[var1][6] = 165;
		formationSlots[var1][7] = 286 - ((var9 << 2) * angleX >> 9);
		cellGrid[var1][7] = 165 - ((var9 << 2) * angleX >> 9);
		graphics.setColor(var2);
		for (int var12 = 0; var12 < formationSlots[0].length; ++var12) {
			// The modulo joins the last vertex back to the first, closing the outline.
			Sprite.drawClipLine(graphics, formationSlots[var1][var12 % formationSlots[0].length], cellGrid[var1][var12 % formationSlots[0].length], formationSlots[var1][(var12 + Canvas.UP) % formationSlots[0].length], cellGrid[var1][(var12 + Canvas.UP) % formationSlots[0].length]);
		}
	}
	protected static int drawText(Graphics var0, String var1, int var2, int var3, int var4, int var5) {
		// A null string draws nothing and reports a width of 0.
		if (var1 == null) {
			return 0;
		}
		return drawStyledText(var0, var1, var1.length(), var2, var3, var4, 0, var5);
	}
	public static int countLines(String var0) {
		int var2;
		int var1;
		// The cache matches by reference, so an equal string in a different object is counted
		// again. A null argument with no cached match throws NullPointerException.
		if (cachedText == var0 && var0 != null) {
			var1 = cachedLineCount;
		} else {
			var1 = 1;
			var2 = -1;
			// Each '^' starts a new line, so "a^b^c" counts 3.
			while ((var2 = var0.indexOf('^', var2 + 1)) >= 0) {
				var1++;
			}
			cachedLineCount = var1;
			cachedText  = var0;
		}
		return var1;
	}

	private static int drawStyledText(Graphics var0, String var1, int var2, int var3, int var4, int var5, int var6, int var7) {
		Sprite font = Sprite.instances[0];
		if (colorToggle == 0) {
			font.setPalette(var7);
		}
		byte var9 = damageValues[0];
		int var10 = damageValues[0] - bitmask[0];
		int var8 = var3;
		try {
			// Bit 0x4 right-aligns and bit 0x2 centres on the measured width. Bit 0x8 lifts by the
			// full line height and bit 0x10 by half the height less bitmask[0].
			if ((var5 & 0x6) != 0) {
				int var14 = textWidth(var1, 0);
				if ((var5 & 0x4) != 0) {
					var8 -= var14;
				} else if ((var5 & 0x2) != 0) {
					var8 -= var14 >> 1;
				}
			}
			if ((var5 & 0x8) != 0) {
				var4 -= var9;
			} else if ((var5 & 0x10) != 0) {
				var4 -= var10 >> 1;
			}
			for (int var15 = 0; var15 < var2; ++var15) {
				char var16;
				if ((var16 = var1.charAt(var15)) == '`' || var16 == '{') {
					if (var16 == '`' && GameState.currentState == 4097) {
						continue;
					}
					if (colorToggle == 0) {
						int var17 = 3;
						if (var16 == '`') {
							var17 = Canvas.UP;
						} else {
							// After '{' the next letter picks the highlight palette. An unknown
							// letter steps the index back so that letter is drawn as normal text.
							switch (var1.charAt(++var15)) {
							case 66:
							case 98:
								var17 = 3;
								break;
							case 79:
							case 111:
								var17 = Canvas.UP;
								break;
							case 82:
							case 114:
								var17 = 2;
								break;
							case 89:
							case 121:
								var17 = Canvas.UP;
								break;
							default:
								--var15;
							}
						}
						font.setPalette(var17);
						colorToggle = Canvas.UP;
					} else {
						font.setPalette(var7);
						colorToggle = 0;
					}
				} else if (var16 == '~' || var16 == '|') {
					Sprite.setClipRect(var0, 0, 0, 400, 240);
					if (var16 == '|') {
						var8 += 2;
					} else {
						int var38;
						try {
							var16 = var1.charAt(++var15);
							if (!clipping) {
								if (var16== '*' || var16 == '#') {
									if (var16== '*') {
										if (GameState.secondarySymbol != -1 && GameState.secondarySymbol < 65535) {
											drawSymbol(var0, GameState.secondarySymbol, var8 + 12, var4 - 4);
											if (processKey(2048) || inTouchRect(var8 + 12, var4 - 4, 30, 20) && allowKeys) {
												var38 = GameState.secondarySymbol;
												GameState.triggerAction(1, 0);
											}
										}
									} else if (GameState.primarySymbol != -1) {
										drawSymbol(var0, GameState.primarySymbol, var8 + 12, var4 - 4);
										if (processKey(512) || inTouchRect(var8 + 12, var4 - 4, 30, 20) && allowKeys) {
											var38 = GameState.primarySymbol;
											GameState.triggerAction(0, 0);
										}
									}
								} else {
									sprites[5].drawAllParts(var0, 98, var8 + 12, var4 - 4, 0, 0, 0);
									if (processKey(1024) || inTouchRect(var8 + 12, var4 - 4, 30, 20) && allowKeys) {
										selectEntry(dataIndex);
										GameState.triggerAction(Canvas.UP, Canvas.UP);
										selectedIndex = -1;
										GameState.actionArgs[0] = (short)dataIndex;
										GameState.actionState = Canvas.UP;
									}
								}
								var8 += 3;
							}
							// Every '~' code takes 36 pixels, matching the width textWidth counts
							// for it.
							var8 += 36;
						} catch(Exception ex) {
							System.out.println(new StringBuffer().append("Exception ********** 111111111").append(ex).toString());
						}
					}
				} else {
					if (GameState.languageCodes[GameState.languageIndex] == "FR" && var16 == '_' && charIndex(var1.charAt(var15 + 1)) > digitBase) {
						var16 = ' ';
					}
					int var40 = charIndex(var16);
					if (var16== '$') {
						if (GameState.currentState != 67108865 && GameState.currentState != 67108866 && GameState.currentState != 67108869 && GameState.currentState != 67108867 || GameState.currentState == 67108867 && GameState.detailMode) {
							var40 = var40 - 2 + currentScale;
						}
					} else if (var16 == '\u0141') {
						var40 = 90;
					}
					try {
						if (var40 == -1) {
							var8 += 4 + decodeKey[0];
						} else if (var40 >= 0) {
							int var17 = glyphWidth(font, var40) + decodeKey[0];
							// These Thai glyph indices take no advance.
							if (GameState.languageCodes[GameState.languageIndex] == "TH" && (var40 >= 63 && var40 <= 67 || var40 >= 119 && var40 <= 125 || var40 >= 133 || var40 == 116)) {
								var17 = 0;
							}
							if (var16== '=') {
								var17 += 2;
							}
							var8 += Canvas.UP;
							// With clipping on, only glyphs wholly between clipLeft and clipMax
							// are drawn, but the pen still advances.
							if (!clipping || var8 > clipLeft && var8 + var17 < clipMax) {
								// Centres the final glyph in an 8-pixel cell, for example width 4
								// shifts by (8 - 4 + 1) >> 1 = 2.
								if (GameState.centerLastGlyph && var15 == var2- Canvas.UP) {
									if (var17 > 8) {
										bossTimer = -(var17 - 8 - Canvas.UP) >> Canvas.UP;
									} else {
										bossTimer = 8 - var17 + Canvas.UP >> Canvas.UP;
									}
									var8 += bossTimer;
								}
								font.drawAllParts(var0, var40, var8, var4, 0, 0, 0);
							}
							var8 += var17;
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return var8 - var3;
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
	protected static int textWidth(String s, int var2) {
		int var3 = 0;
		int var4 = s.length();
		Sprite font = null;
		try {
			font = Sprite.instances[var2];
		} catch(Exception ex) {
			System.out.println(new StringBuffer().append("***Exception 3333333333").append(ex).toString());
		}
		int var6 = 0;
		for (int var7 = 0; var7 < var4; ++var7) {
			char var8;
			// The character after '{' is a palette letter and is not measured, matching
			// drawStyledText.
			if ((var8 = s.charAt(var7)) != '`' && var8 != '{' && (var7 <= 0 || s.charAt(var7 - Canvas.UP) != '{')) {
				try {
					var6 = charIndex(var8);
				} catch(Exception ex) {
					System.out.println(new StringBuffer().append("***Exception 8888888888").append(ex).toString());
				}
				if (var6 == -1) {
					if (var8== '~') {
						var3 += 36;
						++var7;
					} else {
						var3 += 4 + decodeKey[var2];
					}
				} else {
					var3 += glyphWidth(font, var6) + decodeKey[var2];
				}
				++var3;
			}
		}
		// Drops the spacing added after the last glyph. Two glyphs of width 5 with spacing 1 give
		// 7 + 7 - 1 = 13.
		return var3 - decodeKey[var2];
	}

	// Glyph widths sit at offset 2 of each four-byte entry; some languages use their own tables.
	protected static int glyphWidth(Sprite data, int offset) {
		if (GameState.languageCodes[GameState.languageIndex] == "TH") {
			// Glyph 3 reads byte (3 << 2) + 2 = 14.
			return eventTable[(offset << 2) + 2];
		}
		if (GameState.languageCodes[GameState.languageIndex] == "VI") {
			return eventTypes[(offset << 2) + 2];
		}
		if (GameState.languageCodes[GameState.languageIndex] == "FR") {
			return eventRates[(offset << 2) + 2];
		}
		return data.partInfo[(offset << 2) + 2];
	}

	static String wrapText(String text, int maxWidth, int letterSpacing) {
		return wrapText(text, maxWidth, letterSpacing, false);
	}

    static long lastTime;
    static Graphics graphics;
    private static int counter;
    private static boolean active = false;
    private static int dataIndex;
    private static byte[] identityIndex = {0, 1, 2, 3, 4, 5, 6, 7};
    private static byte[] byteData;
    static short[] shortValues = new short[10];
    private static int index;
    public static Sprite[] sprites;
    protected static boolean needsRedraw;
    public static boolean drawing;
    private static int[][] formationSlots;
    private static int[][] cellGrid;
    private static int angleX;
    private static int lastCommand;
    private static int mode;
    protected static Random random;
    static int difficulty3;
    static String alphabet;
    static int digitBase;
    static int indexA;
    private static String cachedText;
    private static int cachedLineCount;
    static int bossTimer;
    private static int colorToggle;
    static final byte[] decodeKey;
    static byte[] damageValues;
    static byte[] bitmask;
    private static byte[] eventTable;
    private static byte[] eventTypes;
    private static byte[] eventRates;
    private static boolean clipping;
    private static int clipLeft;
    private static int clipMax;
    static StringBuffer logBuffer;
    private static int cameraX;
    static boolean allowKeys;
    private static boolean ready;
    public static int selectedIndex;
    public static int bestScore2;
    public static byte[] candidateBuffer;
    public static int currentScale;
}

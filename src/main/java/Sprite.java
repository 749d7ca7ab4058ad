/*
 * Loads a packed sprite resource and draws it. The resource holds frame sizes and shapes, part
 * layouts, animation entries, palettes and compressed pixels; after loading, images are built for
 * each needed palette and the decode buffers are dropped. Drawing runs from drawFrame to
 * drawAllParts to drawPart, which recurses for nested part sets, and then to drawEntry. drawEntry
 * maps logical coordinates onto a screen turned a quarter turn (screen x = 240 - logical y) and
 * blits once for each stored clip rectangle it overlaps. The static clip helpers share clipRects,
 * clipIndices and clipCount: addClip stores rectangles, collectClips fills clipIndices with those
 * overlapping an area, and applyClip takes a position below the count from the latest collection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite
{
	public static Sprite[] fontSprites;
	/**
	 * setPalette rebuilds cached images only when this is 51.
	 */
	public int kind;
	private boolean noPartRects;
	private int frameCount;
	/**
	 * Per-frame logical width and height as unsigned bytes; built images swap them because of the
	 * rotation.
	 */
	byte[] widths;
	byte[] heights;
	private int flags;
	/**
	 * For each part set, the number of parts and the index of its first record in partCoords.
	 */
	private byte[] partCounts;
	private short[] partOffsets;
	/**
	 * Four bytes per part set; getPartHeight reads byte 3.
	 */
	byte[] partRects;
	/**
	 * Records are 4 bytes (index, x, y, attr) or, when wideEntries, 6 bytes (index, x low, x high,
	 * y low, y high, attr).
	 */
	private byte[] partCoords;
	/**
	 * Per animation, an id byte and the index of its first entry in frameData.
	 */
	private byte[] frameIds;
	private short[] frameStarts;
	/**
	 * Entries of entrySize bytes: byte 0 is a part set, byte 1 is read by getEntryValue, then x
	 * and y offsets, and the last byte's low 4 bits are flip bits.
	 */
	private byte[] frameData;
	private int entrySize;
	private int[][] palettes;
	private int paletteCount;
	/**
	 * Picks both the palette row used by decodePixels and the imageCache row used by drawEntry.
	 */
	private int currentPalette;
	/**
	 * Set when any loaded color has an alpha other than 0xFF; used for images made while drawing.
	 */
	private boolean needsAlpha;
	private short compression;
	/**
	 * For one compression mode the low lookupShift bits of a code byte index the palette and the
	 * high bits give the run length.
	 */
	private int lookupMask;
	private int lookupShift;
	private byte[] pixelData;
	private int[] pixelOffsets;
	/**
	 * Indexed [palette][frame]; rows exist only for palettes passed to buildImages.
	 */
	private Image[][] imageCache;
	private boolean wideEntries;
	/**
	 * 0 is a bitmap frame, 1 an outlined rectangle and 2 a filled rectangle, both in rectColors.
	 */
	private byte[] frameShapes;
	private byte[] partPalette;
	private int[] rectColors;

	/**
	 * Drops every parsed array and cached image so the memory can be collected; drawing afterwards
	 * would reach null arrays until load runs again.
	 */
	final void release() {
		widths = null;
		heights = null;
		partCounts = null;
		partOffsets = null;
		partRects = null;
		partCoords = null;
		frameIds = null;
		frameStarts = null;
		frameData = null;
		if (palettes != null) {
			for (int i = 0; i < palettes.length; i++) {
				palettes[i] = null;
			}
			palettes = null;
		}
		if (imageCache != null) {
			for (int i = 0; i < imageCache.length; i++) {
				int frame = frameCount;
				// Clears frames from last to first, and only for palette rows that were built.
				while (imageCache[i] != null && --frame >= 0) {
					imageCache[i][frame] = null;
				}
			}
			imageCache = null;
		}
		pixelData = null;
		pixelOffsets = null;
		System.gc();
	}

	/**
	 * Parses the blob with one cursor p in a fixed section order, so each section depends on the
	 * previous lengths. An exception while parsing is swallowed, and whatever was parsed so far is
	 * still used to build images.
	 */
	final void load(String resource, int offset) {
		try {
			// When the pack stays open, the shared stream is reused and neither opened nor closed
			// here.
			if (!GameCanvas.packKeptOpen) {
				GameCanvas.loadResource(resource);
			}
			byte[] data = GameCanvas.readResource(offset);
			if (!GameCanvas.packKeptOpen) {
				GameCanvas.closeStream();
			}
			int p = 0;
			try {
				GameCanvas.collectGarbage();
				// Two header bytes are skipped.
				p++;
				p++;
				// All multi-byte fields are little-endian. Bit 4096 skips partRects, bit 1024
				// selects 6-byte part records, bit 16384 adds per-part palettes, and bit 262144
				// selects 7-byte frame entries.
				flags = (data[p++] & 0xFF)
						| ((data[p++] & 0xFF) << 8)
						| ((data[p++] & 0xFF) << 16)
						| ((data[p++] & 0xFF) << 24);
				noPartRects = (flags & 4096) != 0;
				wideEntries = (flags & 1024) != 0;
				frameCount = (data[p++] & 0xFF)
						| ((data[p++] & 0xFF) << 8);
				if (frameCount > 0) {
					widths = new byte[frameCount];
					heights = new byte[frameCount];
					frameShapes = new byte[frameCount];
					rectColors = new int[frameCount];
					for (int i = 0; i < frameCount; i++) {
						int type;
						// Type 255 gives an outline and 254 a fill, each followed by a 4-byte
						// color; any other type byte is dropped. For example, bytes 7, 16, 24 give
						// a 16 by 24 bitmap frame.
						if ((type = data[p++] & 0xFF) == 255) {
							frameShapes[i] = 1;
							rectColors[i] = (data[p++] & 0xFF)
									| ((data[p++] & 0xFF) << 8)
									| ((data[p++] & 0xFF) << 16)
									| ((data[p++] & 0xFF) << 24);
							widths[i] = data[p++];
							heights[i] = data[p++];
						} else if (type == 254) {
							frameShapes[i] = 2;
							rectColors[i] = (data[p++] & 0xFF)
									| ((data[p++] & 0xFF) << 8)
									| ((data[p++] & 0xFF) << 16)
									| ((data[p++] & 0xFF) << 24);
							widths[i] = data[p++];
							heights[i] = data[p++];
						} else {
							frameShapes[i] = 0;
							widths[i] = data[p++];
							heights[i] = data[p++];
						}
					}
				}
				int partCount;
				// Part records are copied raw; 10 parts in the wide format take 60 bytes.
				if ((partCount = (data[p++] & 0xFF)
						| ((data[p++] & 0xFF) << 8)) > 0) {
					if ((flags & 16384) != 0) {
						partPalette = new byte[partCount];
					}
					if (wideEntries) {
						partCoords = new byte[partCount * 6];
					} else {
						partCoords = new byte[partCount << 2];
					}
					System.arraycopy(data, p, partCoords, 0,
							partCoords.length);
					p += partCoords.length;
				}
				int offsetCount;
				// Each part set takes 3 bytes, a count and a 16-bit offset. Unless bit 4096 is
				// set, 4 rect bytes per set follow.
				if ((offsetCount = (data[p++] & 0xFF)
						| ((data[p++] & 0xFF) << 8)) > 0) {
					partCounts = new byte[offsetCount];
					partOffsets = new short[offsetCount];
					for (int i = 0; i < offsetCount; i++) {
						partCounts[i] = data[p++];
						partOffsets[i] = (short) ((data[p++] & 0xFF)
								| ((data[p++] & 0xFF) << 8));
					}
					if (!noPartRects) {
						int len = offsetCount << 2;
						partRects = new byte[len];
						for (int i = 0; i < len; i++) {
							partRects[i] = data[p++];
						}
					}
				}
				int dataCount;
				// frameData gets dataCount times entrySize bytes, for example 8 entries of 7 bytes
				// give 56.
				if ((dataCount = (data[p++] & 0xFF)
						| ((data[p++] & 0xFF) << 8)) > 0) {
					if ((flags & 262144) == 0) {
						entrySize = 5;
					} else {
						entrySize = 7;
					}
					frameData = new byte[dataCount * entrySize];
					System.arraycopy(data, p, frameData, 0,
							frameData.length);
					p += frameData.length;
				}
				int idCount;
				if ((idCount = (data[p++] & 0xFF)
						| ((data[p++] & 0xFF) << 8)) > 0) {
					frameIds = new byte[idCount];
					frameStarts = new short[idCount];
					for (int i = 0; i < idCount; i++) {
						frameIds[i] = data[p++];
						frameStarts[i] = (short) ((data[p++] & 0xFF)
								| ((data[p++] & 0xFF) << 8));
					}
				}
				// Without frames no palette or pixel section is read.
				if (frameCount <= 0) {
					GameCanvas.collectGarbage();
				} else {
					short magic = (short) ((data[p++] & 0xFF)
							| ((data[p++] & 0xFF) << 8));
					paletteCount = data[p++] & 0xFF;
					int palSize = data[p++] & 0xFF;
					palettes = new int[paletteCount][];
					for (int pal = 0; pal < paletteCount; pal++) {
						palettes[pal] = new int[palSize];
						// For any other marker the palettes stay zero-filled and no color bytes
						// are consumed.
						if (magic == -30584) {
							for (int c = 0; c < palSize; c++) {
								int col;
								if (((col = (data[p++] & 0xFF)
										| ((data[p++] & 0xFF) << 8)
										| ((data[p++] & 0xFF) << 16)
										| ((data[p++] & 0xFF) << 24))
										& 0xFF000000) != -16777216) {
									needsAlpha = true;
								}
								palettes[pal][c] = col;
							}
						}
					}
					compression = (short) ((data[p++] & 0xFF)
							| ((data[p++] & 0xFF) << 8));
					// lookupShift counts the bits needed for palSize - 1, and lookupMask covers
					// them. For palSize 16, m goes 15, 7, 3, 1, 0, so the shift is 4 and the mask
					// is 15. For palSize 1 both are 0.
					if (compression == 25840) {
						int m = palSize - 1;
						lookupMask = 1;
						lookupShift = 0;
						while (m != 0) {
							m >>= 1;
							lookupMask <<= 1;
							lookupShift++;
						}
						lookupMask--;
					}
					// The first pass sums the frame block sizes without moving p so that pixelData
					// can be sized exactly; the second pass copies. With block sizes 10 and 4 the
					// offsets are 0 and 10 and the total is 14.
					if (frameCount > 0) {
						pixelOffsets = new int[frameCount];
						int total = 0;
						int q = p;
						for (int i = 0; i < frameCount; i++) {
							int sz = (data[q++] & 0xFF)
									| ((data[q++] & 0xFF) << 8);
							pixelOffsets[i] = total;
							q += sz;
							total += sz;
						}
						pixelData = new byte[total];
						for (int i = 0; i < frameCount; i++) {
							int sz = (data[p++] & 0xFF)
									| ((data[p++] & 0xFF) << 8);
							System.arraycopy(data, p, pixelData,
									pixelOffsets[i], sz);
							p += sz;
						}
					}
					GameCanvas.collectGarbage();
				}
			} catch (Exception e) {
			}
			// Runs even if parsing stopped early.
			buildImages(0);
			try {
				// Resources "/2", "/3" and "/4" at offset 0 also get palettes 1 to 3. With fewer
				// than 4 palettes the index error is caught and printed.
				if (resource == "/2"
						|| resource == "/3"
						|| (resource == "/4"
								&& (offset == 0 || offset == 0 || offset == 0))) {
					buildImages(1);
					buildImages(2);
					buildImages(3);
				}
			} catch (Exception e) {
				System.out.println("***Exception 111111111" + e);
			}
			// After this call decodePixels returns null, so only frames already in imageCache can
			// still be drawn as bitmaps.
			releaseDecodeBuffers();
		} catch (Exception e) {
		}
	}

	private void releaseDecodeBuffers() {
		pixelData = null;
		pixelOffsets = null;
		if (palettes != null) {
			for (int i = 0; i < palettes.length; i++) {
				palettes[i] = null;
			}
			palettes = null;
		}
		GameCanvas.collectGarbage();
	}

	/**
	 * Decodes every non-empty frame with the given palette, turns it into a rotated image and
	 * stores it in imageCache[palette]. currentPalette is switched meanwhile because decodePixels
	 * reads it.
	 */
	private void buildImages(int palette) {
		if (frameCount == 0) {
			return;
		}
		int last = frameCount - 1;
		if (imageCache == null) {
			// Sized by paletteCount, so palette must be below it.
			imageCache = new Image[paletteCount][];
		}
		if (imageCache[palette] == null) {
			imageCache[palette] = new Image[frameCount];
		}
		int saved = currentPalette;
		currentPalette = palette;
		GameCanvas.collectGarbage();
		for (int idx = 0; idx <= last; idx++) {
			int w = widths[idx] & 0xFF;
			int h = heights[idx] & 0xFF;
			if (w != 0 && h != 0) {
				int rw;
				int rh;
				// rw holds the height and rh the width, so the built image is height pixels wide
				// and width pixels tall.
				int[] argb = new int[(rw = heights[idx] & 0xFF)
						* (rh = widths[idx] & 0xFF)];
				int[] px = null;
				try {
					// A decode failure leaves that frame's image null.
					px = decodePixels(idx);
				} catch (RuntimeException e) {
				}
				if (px != null) {
					boolean alpha = false;
					int total = rw * rh;
					for (int i = 0; i < total; i++) {
						if ((px[i] & 0xFF000000) != -16777216) {
							alpha = true;
							break;
						}
					}
					for (int x = 0; x < rh; x++) {
						for (int y = 0; y < rw; y++) {
							// The source pixel at column x, row y goes to output row x, column
							// rw-1-y. For a 3 by 2 frame, source (0,0) lands at argb index 1.
							argb[rw - y - 1 + x * rw] = px[x + rh * y];
						}
					}
					imageCache[palette][idx] = Image.createRGBImage(argb,
							rw, rh, alpha);
				}
			}
		}
		GameCanvas.collectGarbage();
		currentPalette = saved;
		GameCanvas.collectGarbage();
	}

	/**
	 * Byte 1 of entry number entry in animation frame.
	 */
	final int getEntryValue(int frame, int entry) {
		return frameData[(frameStarts[frame] + entry) * entrySize + 1] & 0xFF;
	}

	final int getFrameId(int frame) {
		return frameIds[frame] & 0xFF;
	}

	final int getBaseWidth() {
		return widths[24] & 0xFF;
	}

	final int getPartHeight(int idx) {
		return partRects[(idx << 2) + 3] & 0xFF;
	}

	/**
	 * Reads part number frame of part set 19. Wide records give a signed 16-bit value; narrow ones
	 * give an unsigned byte.
	 */
	final int getPartX(int frame) {
		if (wideEntries) {
			int o = (partOffsets[19] + frame) * 6;
			return (partCoords[o + 1] & 0xFF) + (partCoords[o + 2] << 8);
		}
		// + binds tighter than <<, so this is (partOffsets[19] + frame) * 4.
		int o = partOffsets[19] + frame << 2;
		return partCoords[o + 1] & 0xFF;
	}

	final int getPartY(int frame) {
		if (wideEntries) {
			int o = (partOffsets[19] + frame) * 6;
			return (partCoords[o + 3] & 0xFF) + (partCoords[o + 4] << 8);
		}
		int o = partOffsets[19] + frame << 2;
		return partCoords[o + 2] & 0xFF;
	}

	/**
	 * The offsets are signed bytes, or signed 16-bit values for 7-byte entries. They are negated
	 * twice, so the anchor equals the stored offsets, and the negated values are only forwarded.
	 */
	final void drawFrame(Graphics g, int frame, int part) {
		int idx = (frameStarts[frame] + part) * entrySize;
		int entryIdx = frameData[idx] & 0xFF;
		int dx;
		int dy;
		if ((flags & 262144) == 0) {
			dx = 0 - frameData[idx + 2];
			dy = 0 - frameData[idx + 3];
		} else {
			dx = 0 - (short) ((frameData[idx + 2] & 0xFF)
					+ ((frameData[idx + 3] & 0xFF) << 8));
			dy = 0 - (short) ((frameData[idx + 4] & 0xFF)
					+ ((frameData[idx + 5] & 0xFF) << 8));
		}
		drawAllParts(g, entryIdx, 0 - dx, 0 - dy,
				0 ^ frameData[idx + entrySize - 1] & 15, dx, dy);
	}

	final void drawAllParts(Graphics g, int partSetIdx, int x, int y,
			int flipBits, int yFlip, int zFlip) {
		int count = partCounts[partSetIdx] & 0xFF;
		int savedPalette = currentPalette;
		// Bit 64 is cleared while the parts draw, and restoring afterwards undoes any per-part
		// palette that drawPart picked.
		currentPalette &= -65;
		for (int i = 0; i < count; i++) {
			drawPart(g, partSetIdx, i, x, y, flipBits, yFlip, zFlip);
		}
		currentPalette = savedPalette;
	}

	/**
	 * Walks half of part set 19. selIdx advances for each slot that is shown or blinked out, so it
	 * follows the cell column read for the next flagged slot.
	 */
	final void drawRow(Graphics g, int row, int selectedVal) {
		int count = partCounts[19] & 0xFF;
		int selIdx = 0;
		for (int i = 0; i < count / 2; i++) {
			int half = 1;
			// Every 22nd slot reads cell column 0, and other slots draw only when their formationData
			// flag is 1. half 0 uses the first 22 parts of set 19, half 1 the next 22, so slot 3
			// unlocked draws part 25.
			if (i % 22 == 0) {
				if (GameState.isLockedAt(
						GameCanvas.getCellValue(row, 0), i)) {
					half = 0;
				}
				// The selected value is not drawn while modeFrames % 5 is 3 or 4.
				if (GameCanvas.getCellValue(row, 0) == selectedVal
						&& GameCanvas.modeFrames % 5 > 2) {
					selIdx++;
					Sprite.selectedIndex = i;
				} else {
					// On the two listed screens, cells that GameState marks are left out.
					if (GameState.screenId != 8388615
							&& GameState.screenId != 8388618
							|| !GameState.isMarked(GameCanvas
									.getCellValue(row, 0))) {
						drawPart(g, 19, i + 22 * half, 223, 42, 0, 0, 0);
					}
					selIdx++;
				}
			} else if (GameCanvas.formationData[GameState.getRowGroup(row) * 21
					+ (GameCanvas.formationCount << 2) + (i - 1)] == 1) {
				if (GameState.isLockedAt(
						GameCanvas.getCellValue(row, selIdx), i)) {
					half = 0;
				}
				if (GameCanvas.getCellValue(row, selIdx) == selectedVal
						&& GameCanvas.modeFrames % 5 > 2) {
					selIdx++;
					Sprite.selectedIndex = i;
				} else {
					if (GameState.screenId != 8388615
							&& GameState.screenId != 8388618
							|| !GameState.isMarked(GameCanvas
									.getCellValue(row, selIdx))) {
						drawPart(g, 19, i + 22 * half, 223, 42, 0, 0, 0);
					}
					selIdx++;
				}
			}
		}
	}

	/**
	 * Positions a part relative to the anchor; flip bit 1 mirrors x and bit 2 mirrors y. An attr
	 * with bit 16 draws a nested part set recursively with the flips combined; otherwise it draws
	 * one frame.
	 */
	private void drawPart(Graphics g, int partSetIdx, int part, int anchorX,
			int anchorY, int xFlip, int yFlip, int zFlip) {
		int idx;
		int attr;
		if (wideEntries) {
			idx = (partOffsets[partSetIdx] + part) * 6;
			attr = partCoords[idx + 5] & 0xFF;
		} else {
			idx = partOffsets[partSetIdx] + part << 2;
			attr = partCoords[idx + 3] & 0xFF;
		}
		int partIdx = partCoords[idx] & 0xFF;
		int x;
		int y;
		if (wideEntries) {
			if ((xFlip & 1) != 0) {
				// The low byte is unsigned and the high byte signed, so bytes 0xF6, 0xFF give 246
				// - 256 = -10.
				x = anchorX - ((partCoords[idx + 1] & 0xFF)
						+ (partCoords[idx + 2] << 8));
			} else {
				x = anchorX + ((partCoords[idx + 1] & 0xFF)
						+ (partCoords[idx + 2] << 8));
			}
			if ((xFlip & 2) != 0) {
				y = anchorY - ((partCoords[idx + 3] & 0xFF)
						+ (partCoords[idx + 4] << 8));
			} else {
				y = anchorY + ((partCoords[idx + 3] & 0xFF)
						+ (partCoords[idx + 4] << 8));
			}
		} else {
			if ((xFlip & 1) != 0) {
				x = anchorX - partCoords[idx + 1];
			} else {
				x = anchorX + partCoords[idx + 1];
			}
			if ((xFlip & 2) != 0) {
				y = anchorY - partCoords[idx + 2];
			} else {
				y = anchorY + partCoords[idx + 2];
			}
		}
		if ((flags & 16384) != 0) {
			// The palette comes from the record number, which is the byte index divided by the
			// record size.
			currentPalette = partPalette[wideEntries ? idx / 6 : idx >> 2] & 0xFF;
		}
		if ((attr & 16) != 0) {
			drawAllParts(g, partIdx, x, y, xFlip ^ attr & 15, yFlip,
					zFlip);
		} else {
			if ((xFlip & 1) != 0) {
				// Mirroring also shifts by the frame size so it keeps its side. Anchor 100, offset
				// 10 and width 16 give x = 74, spanning 74 to 90.
				x -= widths[partIdx] & 0xFF;
			}
			if ((xFlip & 2) != 0) {
				y -= heights[partIdx] & 0xFF;
			}
			drawEntry(g, partIdx, x, y, xFlip ^ attr & 15);
		}
	}

	final void drawEntry(Graphics g, int idx, int x, int y, int xFlip) {
		int flip = xFlip;
		// Because the screen is rotated, a single flip bit swaps axes: 1 becomes 2 and 2 becomes
		// 1, so 5 becomes 6. Values with both bits or neither are kept.
		if ((xFlip & 1) == 0 || (xFlip & 2) == 0) {
			if ((xFlip & 1) != 0) {
				flip = flip & -2 | 2;
			} else if ((xFlip & 2) != 0) {
				flip = flip & -3 | 1;
			}
		}
		// the screen is rotated: logical x becomes screen y, logical y is mirrored into screen x
		int sy = x;
		// The screen x is then reduced by the frame's extent along screen x, which is the width
		// when the transform is above 3. For y = 20 and height 16, sx = 204.
		int sx = 240 - y;
		int mode = flip;
		Sprite s = this;
		int off = s.heights[idx];
		if ((mode & 7) > 3) {
			off = s.widths[idx];
		}
		// The sizes are stored as signed bytes, so -56 is taken as 200.
		if (off < 0) {
			off += 256;
		}
		sx -= off;

		byte clipStart = 0;
		byte visibleClips;
		// Each pass collects the clips overlapping the frame again and draws through the one at
		// position clipStart. On the main graphics nothing is drawn when no clip overlaps; on any
		// other Graphics it draws once without clipping.
		while (true) {
			if (g == GameCanvas.graphics) {
				int h = (flip & 4) != 0 ? heights[idx] & 0xFF
						: widths[idx] & 0xFF;
				int w = (flip & 4) != 0 ? widths[idx] & 0xFF
						: heights[idx] & 0xFF;
				int testW = w;
				int testX = sx;
				byte n = 0;
				for (byte r = 0; r < clipCount; r++) {
					if (clipRects[r][1] + clipRects[r][3] >= sy
							&& clipRects[r][1] <= sy + h
							&& clipRects[r][0] + clipRects[r][2] >= testX
							&& clipRects[r][0] <= testX + testW) {
						clipIndices[n] = r;
						n++;
					}
				}
				visibleClips = n;
			} else {
				visibleClips = 1;
			}
			if (clipStart >= visibleClips) {
				return;
			}
			if (g == GameCanvas.graphics) {
				applyClip(g, clipStart);
			}
			if (frameShapes[idx] != 0) {
				if (frameShapes[idx] == 1) {
					g.setColor(rectColors[idx]);
					g.drawRect(sx, sy, heights[idx] & 0xFF,
							widths[idx] & 0xFF);
				} else if (frameShapes[idx] == 2) {
					if ((flip & 4) != 0) {
						g.setColor(rectColors[idx]);
						g.fillRect(sx, sy, widths[idx] & 0xFF,
								heights[idx] & 0xFF);
					} else {
						g.setColor(rectColors[idx]);
						g.fillRect(sx, sy, heights[idx] & 0xFF,
								widths[idx] & 0xFF);
					}
				}
			} else {
				Image image = null;
				int w = widths[idx] & 0xFF;
				int h = heights[idx] & 0xFF;
				if (w == 255) {
					return;
				}
				// Skipped when its span misses screen x 0 to 399.
				if (sx + w < 0 || sx >= 400) {
					return;
				}
				int rh = heights[idx] & 0xFF;
				int rw = widths[idx] & 0xFF;
				if (imageCache != null && imageCache[currentPalette] != null) {
					image = imageCache[currentPalette][idx];
				}
				if (image == null) {
					int[] px;
					if ((px = decodePixels(idx)) == null) {
						return;
					}
					image = Image.createRGBImage(px, rh, rw, needsAlpha);
				}
				int iw = image.getWidth();
				int ih = image.getHeight();
				// The bits map onto MIDP transform constants: 1 to TRANS_MIRROR, 2 to
				// TRANS_MIRROR_ROT180, 3 to TRANS_ROT180, 4 to TRANS_ROT90, 5 to
				// TRANS_MIRROR_ROT90, 6 to TRANS_MIRROR_ROT270 and 7 to TRANS_ROT270.
				if ((flip & 1) != 0) {
					if ((flip & 2) != 0) {
						if ((flip & 4) != 0) {
							g.drawRegion(image, 0, 0, iw, ih, 6, sx, sy, 0);
						} else {
							g.drawRegion(image, 0, 0, iw, ih, 3, sx, sy, 0);
						}
					} else if ((flip & 4) != 0) {
						g.drawRegion(image, 0, 0, iw, ih, 7, sx, sy, 0);
					} else {
						g.drawRegion(image, 0, 0, iw, ih, 2, sx, sy, 0);
					}
				} else if ((flip & 2) != 0) {
					if ((flip & 4) != 0) {
						g.drawRegion(image, 0, 0, iw, ih, 4, sx, sy, 0);
					} else {
						g.drawRegion(image, 0, 0, iw, ih, 1, sx, sy, 0);
					}
				} else if ((flip & 4) != 0) {
					g.drawRegion(image, 0, 0, iw, ih, 5, sx, sy, 0);
				} else {
					g.drawImage(image, sx, sy, Graphics.TOP | Graphics.LEFT);
				}
			}
			clipStart++;
		}
	}

	/**
	 * Returns ARGB pixels in an array of at least 5000 entries. It returns null when the buffers
	 * are released, the frame is a shape or no palette exists. compression picks one of three
	 * formats, and any other value leaves the pixels zero.
	 */
	private int[] decodePixels(int idx) {
		int[] palette = palettes == null ? null : palettes[currentPalette];
		int frame = idx;
		Sprite s = this;
		if (pixelData == null || pixelOffsets == null
				|| frameShapes[frame] != 0) {
			return null;
		}
		int w = s.widths[frame] & 0xFF;
		int h = s.heights[frame] & 0xFF;
		int[] decoded = new int[w * h > 5000 ? w * h : 5000];
		int[] lookup;
		if ((lookup = palette) == null) {
			return null;
		}
		byte[] data = s.pixelData;
		int src = s.pixelOffsets[frame];
		int out = 0;
		int total = w * h;
		if (s.compression == 25840) {
			while (out < total) {
				int code = data[src++] & 0xFF;
				int color = lookup[code & s.lookupMask];
				// Each code writes run + 1 pixels; with shift 4, code 0x35 writes 4 pixels of
				// color 5.
				int run = code >> s.lookupShift;
				while (true) {
					int remaining = run;
					run = remaining - 1;
					if (remaining < 0) {
						break;
					}
					decoded[out++] = color;
				}
			}
		} else if (s.compression == 22258) {
			l2: while (out < total) {
				int code;
				// A byte above 127 starts code - 128 literal palette indices. Otherwise the next
				// byte's color repeats code times, so 0x83 a b c gives 3 literals and 0x05 d gives
				// 5 pixels of d.
				if ((code = data[src++] & 0xFF) > 127) {
					code -= 128;
					while (true) {
						int count = code;
						code = count - 1;
						if (count <= 0) {
							continue l2;
						}
						decoded[out++] = lookup[data[src++] & 0xFF];
					}
				}
				int color = lookup[data[src++] & 0xFF];
				while (true) {
					int run = code;
					code = run - 1;
					if (run <= 0) {
						break;
					}
					decoded[out++] = color;
				}
			}
		}
		short compressionType = s.compression;
		// One palette index per pixel.
		if ((compressionType = s.compression) == 22018) {
			while (out < total) {
				decoded[out++] = lookup[data[src++] & 0xFF];
			}
		}
		return decoded;
	}

	/**
	 * For kind 51 the old palette's images are dropped and rebuilt for the new one; others only
	 * switch rows, which may have no cache.
	 */
	final void setPalette(int palette) {
		if (currentPalette != palette && kind == 51) {
			imageCache[currentPalette] = null;
			buildImages(palette);
		}
		currentPalette = palette;
	}

	public static void setClipRect(Graphics g, int y, int x, int w, int h) {
		// The first argument becomes screen y and the second gives screen x = 240 - x - h, with
		// width and height swapped.
		g.setClip(240 - x - h, y, h, w);
	}

	public static void drawClipLine(Graphics g, int x1, int y1, int x2,
			int y2) {
		// The extra -1 puts logical y on screen column 239 - y.
		g.drawLine(240 - y1 - 1, x1, 240 - y2 - 1, x2);
	}

	public static void fillClipRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(240 - y - h, x, h, w);
	}

	public static void outlineClipRect(Graphics g, int x, int y, int w, int h) {
		drawOutline(g, x, y, w, h, false);
	}

	public static void drawOutline(Graphics g, int x, int y, int w, int h,
			boolean ignoreClips) {
		int screenY = x;
		int screenX = 240 - y - h - 1;
		int screenW = h;
		int screenH = w;
		if (!ignoreClips) {
			// The count is collected again before each pass, and each overlapping clip gets one
			// rectangle.
			for (byte n = 0; n < collectClips(x, y, w, h); n++) {
				applyClip(g, n);
				g.drawRect(screenX, screenY, screenW, screenH);
			}
		} else {
			g.drawRect(screenX, screenY, screenW, screenH);
		}
	}

	public static void drawImageAt(Graphics g, Image img, int x, int y) {
		Image source = img;
		drawImageRegion(g, img, 0, 0, source.getWidth(),
				source.getHeight(), x, y);
	}

	public static void drawImageRegion(Graphics g, Image img, int x, int y,
			int w, int h, int rx, int ry) {
		// Transform 5 is TRANS_ROT90, placed at screen (240 - ry, rx).
		g.drawRegion(img, x, y, w, h, 5, 240 - ry, rx, 0);
	}

	public static void applyClip(Graphics g, int i) {
		// i is a position in clipIndices from the last collection, not a clip number.
		int dx = clipRects[clipIndices[i]][0];
		int dy = clipRects[clipIndices[i]][1];
		int dw = clipRects[clipIndices[i]][2];
		int dh = clipRects[clipIndices[i]][3];
		int width = dw;
		g.setClip(dx, dy, dw, dh);
	}

	public static void addClip(int x, int y, int w, int h) {
		int sx = x;
		// Stored in screen terms. x 10, y 20, w 30, h 40 become left 180, top 10, width 40, height
		// 30. At most 14 fit between clearClips calls.
		int sy = 240 - y - h;
		int top = sx;
		int height = w;
		int left = sy;
		int width = h;
		clipRects[clipCount][0] = left;
		clipRects[clipCount][1] = top;
		clipRects[clipCount][2] = width;
		clipRects[clipCount][3] = height;
		clipCount++;
	}

	public static byte collectClips(int x, int y, int w, int h) {
		int sx = x;
		int sy = 240 - y - h;
		int s1 = sx;
		int s2 = w;
		int s3 = sy;
		int s4 = h;
		byte n = 0;
		// Edges count as touching, so rectangles that only meet at a border still match.
		for (byte r = 0; r < clipCount; r++) {
			if (clipRects[r][1] + clipRects[r][3] >= s1
					&& clipRects[r][1] <= s1 + s2
					&& clipRects[r][0] + clipRects[r][2] >= s3
					&& clipRects[r][0] <= s3 + s4) {
				clipIndices[n] = r;
				n++;
			}
		}
		return n;
	}

	public static void clearClips() {
		if (clipCount == 0) {
			return;
		}
		// Old entries stay in clipRects and are overwritten by later addClip calls.
		clipCount = 0;
	}

	public static void reset() {
	}

	public static void addPendingClip() {
		// pendingClipSize[0] of 0 means nothing is saved. A saved clip is re-added once and then
		// cleared.
		if (pendingClipSize[0] != 0) {
			// After requestFullRedraw this adds left 0, top 0, width 240, height 400, the whole
			// rotated screen.
			addClip(0, 0, pendingClipSize[0], pendingClipSize[1]);
			pendingClipSize[0] = 0;
			pendingClipSize[1] = 0;
		}
	}

	public static void requestFullRedraw() {
		pendingClipSize[0] = 400;
		pendingClipSize[1] = 240;
	}

	static int selectedIndex;
	private static int[][] clipRects;
	private static byte[] clipIndices;
	private static byte clipCount;
	private static int[] pendingClipSize;

	static {
		int[] order = new int[] { 0, 2, 1, 3 };
		Sprite.clipRects = new int[14][4];
		Sprite.clipIndices = new byte[14];
		Sprite.clipCount = 0;
		Sprite.pendingClipSize = new int[2];
	}
}

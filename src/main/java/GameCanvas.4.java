import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable, LayoutTables {
   public static long frameCount;
   static long elapsedTime;
   static Graphics graphics;
   private static boolean busy2,
   paused2 = false;
   private static int[] difficultyLevels = { 0, 1, 3 };
   private static int stateIndex;

   private static long findSlot;

   private static int cellStatusCache;
   private static StringBuffer textBuffer = new StringBuffer();
   static RecordStore recordStore = null;
   static int levelCount;
   private static int extraCount2;
   static int totalCapacity;
   static String[] groupNames = new String[13];
   private static int hintSlot;

   static int[] bufferSizes = new int[13];
   static int[] cycleCounts = new int[13];
   protected static String[] extraLabels = new String[4];
   private static int[] counters;

   public static byte[] saveData;
   static byte[] cachedData;
   static byte[] scratchData;
   private static byte[] packedData;
   private static byte[] auxBuffer;
   static short[][] slotGrid;
   static short[] slotValues;
   static int[] columnHeights;
   static short[] keyHeld = new short[10];
   static int queueCount = -1;

   private static int focusIndex = -1;
   public static final int[] daysInMonth;

   private static int stage;
   private static int[] getTotal;
   private static short markerValue;

   private static int counter;
   private static int secondaryCounter;

   public static Image bufferImage;
   public static int chapter;
   public static int currentYear;

   private static int[] itemPositions;
   private static int[] itemWidths;

   protected static byte[][] boardCards;
   protected static byte[] cityCounts;
   protected static byte[] auxBytes;
   public static short[] valueTable;

   private static int cursorMirror;
   protected static boolean refreshNeeded;

   private static int cachedLineCount;
   private static int tickCounter;
   private static int keyState;
   private static int animationPhase;
   private static boolean ready;

   private static short[] bonusTable = new short[10];

   public static short currentCode;
   public static short bonusValue;
   public static int incomeTotal;
   public static int expenseTotal;
   public static int baseBonus;
   public static int dashTimer;
   public static int bonusPoints;
   public static short cellState;
   public static int statusValue;
   public static int currentScale;
   public static short[] bossY;
   public static byte[] bossData;
   public static byte[] boardCells2;
   public static final int[] classTable;

   private static String[] countryCodes;
   private static byte[] hashTable;

   /**
    * Each entry keeps a slot in its low 14 bits and a flag in the top two. Every entry for the
    * slot gets the new flag.
    */
   public static void setSlotFlag(int slot, int val) {
      for(int index = 0; index < bonusTable.length; ++index) {
         if ((bonusTable[index] & 16383) == slot) {
            bonusTable[index] = (short)(bonusTable[index] & 16383 | val << 14);
         }
      }

   }

   public static void removeBonus(int slot) {
      for(int index = 0; index < bonusTable.length; ++index) {
         // The whole entry is compared, so an entry with flag bits set does not match a bare slot
         // number.
         if (bonusTable[index] == slot) {
            for(int shift = index; shift < bonusTable.length - 2; ++shift) {
               bonusTable[shift] = bonusTable[shift + 1];
            }

            --focusIndex;
         }
      }

   }

   /**
    * slotValues packs five fields per slot: bits 0-4 in steps of 5, then bits 5-8, 9-10, 11-13 and
    * 14-15.
    */
   public static int getSlotValue(int slot, int field) {
      int value = 0;
      // findCellIndex packs the owning group from bit 8 up and the grid position in the low 8
      // bits. Only the position is used here.
      int index = findCellIndex(slot) & 255;
      if (field == 0) {
         // Raw 20 reads as 100 and is capped to 99, so the 20 written by initialize reads as 99.
         value = (slotValues[index] & 31) * 5;
         if (value >= 100) {
            value = 99;
         }
      } else if (field == 1) {
         value = (slotValues[index] & 480) >> 5;
      } else if (field == 2) {
         value = (slotValues[index] & 1536) >> 9;
      } else if (field == 3) {
         value = (slotValues[index] & 14336) >> 11;
      } else if (field == 4) {
         value = (slotValues[index] & '\uc000') >> 14;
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
         slotValues[slot] = (short)(slotValues[slot] & -32 | value);
      } else if (field == 1) {
         // The value is not masked to the field width, so it must fit: 4 bits here, 2 for field 2,
         // 3 for field 3 and 2 for field 4.
         slotValues[slot] = (short)(slotValues[slot] & -481 | value << 5);
      } else if (field == 2) {
         slotValues[slot] = (short)(slotValues[slot] & -1537 | value << 9);
      } else if (field == 3) {
         slotValues[slot] = (short)(slotValues[slot] & -14337 | value << 11);
      } else if (field == 4) {
         slotValues[slot] = (short)(slotValues[slot] & 16383 | value << 14);
      }

   }

   public static void swapCells(int group1, int index1, int group2, int index2) {
      int heldHeight;
      // On screens 8388615 and 8388618, a locked cell of the current group cannot be swapped into
      // a position above 10.
      if (group1 == group2 && group1 == currentCode && (GameState.currentScreen == 8388615 || GameState.currentScreen == 8388618)) {
         if (GameState.isLocked(getCellValue(group1, index1)) && index2 > 10) {
            return;
         }

         if (GameState.isLocked(getCellValue(group2, index2)) && index1 > 10) {
            return;
         }
      }

      if (GameState.currentScreen == 8388615 || GameState.currentScreen == 8388618) {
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

      short held = slotGrid[group1][index1];
      slotGrid[group1][index1] = slotGrid[group2][index2];
      slotGrid[group2][index2] = (short)held;
      // slotValues and columnHeights are indexed by position in the current group, so they follow
      // the swap only there.
      if (group1 == group2 && group1 == currentCode) {
         held = slotValues[index1];
         slotValues[index1] = slotValues[index2];
         slotValues[index2] = (short)held;
         heldHeight = columnHeights[index1];
         columnHeights[index1] = columnHeights[index2];
         columnHeights[index2] = heldHeight;
      }

   }

   public static void reloadTables() {
      try {
         // Both fields are cleared first so that the reads always happen. A failed read leaves the
         // field null.
         if (scratchData != null) {
            scratchData = null;
         }

         if (packedData != null) {
            packedData = null;
         }

         if (scratchData == null) {
            scratchData = readResource(3);
         }

         if (packedData == null) {
            packedData = readResource(4);
         }
      } catch (Exception ignored) {
      }

   }

   public static void loadLanguageTable() {
      try {
         if (auxBuffer != null) {
            auxBuffer = null;
         }

         if (auxBuffer == null) {
            // == compares references, so this matches only when languageCodes holds the same
            // interned literal.
            if (GameState.languageCodes[GameState.languageIndex] == "TH") {
               auxBuffer = readResource(6);
               return;
            }

            if (GameState.languageCodes[GameState.languageIndex] == "VI") {
               auxBuffer = readResource(7);
               return;
            }

            auxBuffer = readResource(5);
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
            return countryCodes[scratchData[slot * 5 + 1]];
         } else {
            int index;
            for(index = 0; index < levelCount; ++index) {
               // Each group record is 10 bytes from offset 26 and starts with a name length. The
               // first levelCount of these lengths are skipped before the slot names.
               offset += cachedData[26 + index * 10];
            }

            byte[] table = scratchData;

            for(index = 0; index < slot; ++index) {
               // Each slot record is 5 bytes, and the top 5 bits of its first byte are the name
               // length, so 0xA3 gives 20 characters.
               offset += (scratchData[index * 5 + 0] & 255) >> 3;
            }

            try {
               return decodeString(auxBuffer, offset, (scratchData[slot * 5 + 0] & 255) >> 3);
            } catch (Exception e) {
               e.printStackTrace();
               return "";
            }
         }
      } else {
         return kind == 0 ? getCodeText(slot) : groupNames[slot];
      }
   }

   public static void initTables() {
      int offset = 0;
      levelCount = 0;
      extraCount2 = 0;

      for(int index = 0; index < 13; ++index) {
         groupNames[index] = getString(index + 162);
         // The first 26 bytes of cachedData are 13 pairs of buffer size and cycle count, which is
         // why group records begin at 26.
         bufferSizes[index] = (cachedData[offset++] & 255);
         cycleCounts[index] = (cachedData[offset++] & 255);
         levelCount += cycleCounts[index];
      }

      extraCount2 = levelCount * 21;
      // There are 21 entries per level, so 20 levels give 420.
      totalCapacity = levelCount * 21;
   }

   public static void initialize() {
      try {
         // initTables and the text lookups read what these loads fill, so they run after them. Any
         // exception skips every remaining step without notice.
         loadResource("/1");
         loadSaveData();
         loadLanguageTable();
         initTables();
         reloadTables();
         if (slotValues == null) {
            slotValues = new short[28];
         }

         if (columnHeights == null) {
            columnHeights = new int[28];
         }

         for(int index = 0; index < 28; ++index) {
            slotValues[index] = 20;
         }

         updateRangeValues();
         initBoard();
         closeStream();
      } catch (Exception ignored) {
      }

   }

   public static String getSlotText(int index) {
      int position = 0;
      for (int i = 0; i < index; i++) {
         position += cachedData[26 + i * 10];
      }

      // Return the decoded string
      return decodeString(auxBuffer, position, cachedData[26 + index * 10]);
   }

public static String getCodeText(int index) {
   return decodeString(cachedData, 26 + index * 10 + 1, 3);
}

public static int getSlotCost(int group) {
   // For the current group, outside screen 36 and with cellState -1, the running budget is used.
   // Otherwise the raw value is read unsigned and multiplied by 10.
   return group == currentCode && GameState.currentScreen != 36 && cellState == -1 ? bonusPoints - expenseTotal + incomeTotal : (getRawValue(group) & '\uffff') * 10;
}

   public static int getScaledValue(int group) {
      // For example, base 1000 with bossY[currentScale] 120 and bossY[0] 100 gives 1200. The
      // result is cut to 16 bits.
      return getBaseValue(group) * bossY[currentScale] / bossY[0] & '\uffff';
   }

   public static int getNetValue(int group) {
      if (group == currentCode) {
         return getScaledValue(group) - dashTimer;
      } else {
         int remaining = getScaledValue(group);

         int index;
         int slot;
         for(index = 0; index < findFreeSlot(group); ++index) {
            if ((slot = getCellValue(group, index)) != -1) {
               remaining -= getStoredValue(slot, -1);
            }
         }

         return remaining;
      }
   }

   private static short getBaseValue(int group) {
      int offset = 26 + group * 10 + 5;
      return group == currentCode ? (short)(readShort(cachedData, offset) + baseBonus) : readShort(cachedData, offset);
   }

   private static short getRawValue(int group) {
      return readShort(cachedData, 26 + group * 10 + 7);
   }

   public static byte getRate(int group) {
      return cachedData[26 + group * 10 + 4];
   }

   // Checksum over the packed attributes of a group's first eleven slots
   public static byte computeChecksum(int group) {
      byte[] table = cachedData;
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
         long identifier = (readLong(packedData, offset) << ((slot * 45) - (offset << 3))) >>> 19;

         // Dividing before the lookup means digits 1 to 4 are used, never digit 0.
         for (int step = 0; step < 4; step++)
         {
            // Update identifier
            identifier /= (long) hashTable.length;

            // Compute hashes and combine
            int hash1 = hashTable[((int) (identifier % hashTable.length))] << 2;
            int hash2 = hashTable[((int) (identifier % hashTable.length))] << 2;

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
            if (slot == slotGrid[group][index]) {
               return index;
            }
         }

         return -1;
      }
   }

   // Get various attribute values for a slot
public static byte getAttribute(int num, int square) {
   while (true) {
      int classFlags;
      // Only a class table entry of exactly 1 counts as the basic class. Several derived
      // attributes halve or drop terms for it.
      boolean basicClass = (classFlags = classTable[scratchData[num * 5 + 4] & 255]) == 1;
      switch(square) {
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
            // The identifier starts at bit num*45 of packedData. Shifting out the bits before it
            // and then right by 19 keeps 45 bits. For num 3 the start is bit 135, which is byte 16
            // with 7 leading bits dropped.
            long identifier = readLong(packedData, offset) << ((num * 45) - (offset << 3)) >>> 19;
            for(int step = 0; step < square; ++step) {
               identifier /= (long)hashTable.length;
            }

            // Attributes 0 to 9 are successive base-hashTable.length digits of the identifier, and
            // digit square picks the table entry.
            long index = identifier % hashTable.length;
            // The entry is scaled by 4 and mixBits adds 0 to 2, so entry 20 yields 80 to 82.
            // Attribute 8 adds 100 before the byte cast, so it can pass 127 and read negative,
            // which is why callers mask it with 255.
            long scrambledValue = (byte)(square == 8
               ? (hashTable[(int)index] << 2) + 100 + mixBits((long)(hashTable[(int)index] << 2))
               : (hashTable[(int)index] << 2) + mixBits((long)(hashTable[(int)index] << 2)));

            int position = findSlotIndex(currentCode, num);

            // Own slots get the board and class bonuses, except for attributes 8 and 9
            if (square != 8 && square != 9 && position != -1) {
               // position is the slot's index in the current group's grid, and boardCells2 is read
               // one entry past it.
               long boosted = scrambledValue + boardCells2[position + 1];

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
         return (byte)getAttribute(num, 7);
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
         return (byte)(30 + ((byte)getAttribute(num, 4) >> 2) + getAttribute(num, 5) / 3);
      case 24:
         if (!basicClass) {
            return (byte)(getAttribute(num, 1) >> 1);
         }
         // The basic class uses attribute 1 unchanged
         square = 1;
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
   public static int checkMove(int slot, int fromOwner, int toOwner, int price,
                            int value, int years) {
      if (getCellOwner(slot) != fromOwner) {
         return 6;
      }

      // Owners of 0xFFFF and above are outside the groups. Unless the buyer is the current group,
      // the price becomes value * 12.
      if (fromOwner >= '\uffff' && toOwner != (currentCode & '\uffff')) {
         price = value * 12;
      }

      if (fromOwner < '\uffff' && findFreeSlot(fromOwner) <= 16) {
         return 1;
      } else if (toOwner < '\uffff' && findFreeSlot(toOwner) >= 30) {
         return 0;
      } else if (getSlotCost(toOwner) < price) {
         return 2;
      } else if (getNetValue(toOwner) < value) {
         return 3;
      } else {
         int index;
         if (fromOwner < '\uffff') {
            for(index = 0; index < findFreeSlot(fromOwner) && getCellValue(fromOwner, index) != slot; ++index) {
               if (index == 29) {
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

         if (fromOwner == currentCode) {
            // This is read before replaceSlot, while the slot still has its old owner.
            dashTimer -= scaleByChapter(getStoredValue(slot, -1));
         } else if (toOwner == currentCode) {
            dashTimer += scaleByChapter(value);
         }

         replaceSlot(slot, toOwner);
         if (fromOwner == currentCode) {
            incomeTotal += roundTenth(price * bossY[currentScale] * 10
                                      / bossY[0]);
            setCellState(slot, 0);
         } else if (toOwner == currentCode) {
            expenseTotal += roundTenth(price * bossY[currentScale]
                                       * 10 / bossY[0]);
            // This is read after replaceSlot, so the position is the one in the new group.
            index = findCellIndex(slot) & 255;
            columnHeights[index] = value;
            GameState.currentBudget = getSlotCost(currentCode);
            setCellState(slot, 0);

            for(int held = 0; held < keyHeld.length; ++held) {
               if (keyHeld[held] == slot) {
                  for(int shift = held; shift < keyHeld.length - 2; ++shift) {
                     keyHeld[shift] = keyHeld[shift + 1];
                  }

                  --queueCount;
               }
            }

            // Every bonus entry for the slot gets flag 3, and years goes into field 3, which holds
            // 0 to 7.
            setSlotFlag(slot, 3);
            setSlotValue(slot, 3, years);
         }

         return -1;
      }
   }

   public static String formatLabel(int index) {
      if (GameState.currentScreen != 1030 && GameState.currentScreen != 133) {
         return getDisplayText(index, 0);
      } else {
      return new StringBuffer().append("{Y").append(getDisplayText(index, 0)).append("{ ").append(index == currentCode ? "~#" : "~*").toString();
      }
   }

   public static String getLabel(int index) {
      return getDisplayText(index, 1);
   }

   public static String getHintText(int index) {
      // On screens 1030 and 133 the name is wrapped in markup unless plainLabels is set. An owned
      // slot also gets the marker and is recorded in hintSlot.
      if (GameState.currentScreen != 1030 && GameState.currentScreen != 133 || GameState.plainLabels) {
         return getDisplayText(index, 1);
      } else if (getCellOwner(index) < '\uffff' && !GameState.markersHidden) {
         hintSlot = index;
         return new StringBuffer().append("{O").append(getDisplayText(index, 1)).append("{ ").append("~0").toString();
      } else {
         return new StringBuffer().append("{O").append(getDisplayText(index, 1)).append("{ ").toString();
      }
   }

   public static String getTypeText(int index) {
      return getDisplayText(index, 3);
   }

   public static int getStartTurn(int index) {
      return readShort(scratchData, index * 5 + 2);
   }

   public static int computeAge(int index) {
      // Example: if currentYear - 1970 is 30 and the start turn shifted right by 9 is 10, then 30
      // - 10 - 18 = 2 and the age is 20. Java's % keeps the sign, so a negative difference gives
      // an age under 18.
      return 18 + (currentYear - 1970 - (getStartTurn(index) >> 9) - 18) % 22;
   }

public static int getClassIndex(int slot) {
   return classTable[scratchData[slot * 5 + 4] & 255];
}

public static String getClassName(int slot) {
   String label = "";
   int classIndex = getClassIndex(slot);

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


   public static int computeYear(int slot) {
      return currentYear + getSlotValue(slot, 3);
   }

   public static int getCellOwner(int slot) {
      return findCellIndex(slot) >> 8 & '\uffff';
   }

   public static int getDefaultValue(int slot) {
      return getStoredValue(slot, -1);
   }


   public static int getStoredValue(int slot, int player) {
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

      if (player == currentCode && GameState.currentScreen != 36) {
         return columnHeights[position];
      } else {
         return computeStatistic(slot, true);
      }
   }

   public static int scaleByChapter(int value) {
      // Chapter 0 keeps 11/12, so 1200 becomes 1100. Chapter 11 gives 0.
      return value * (12 - chapter - 1) / 12;
   }

   public static int computeIncome(int slot) {
      return computeStatistic(slot, false);
   }


   public static int computeStatistic(int slot, boolean adjust) {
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

      if (adjust) {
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

      // The division by 1000 happens before the scale ratio is applied, and bossY[0] must be
      // non-zero.
      return (int)(normalized / 1000L * (long)(bossY[currentScale]) / (long)(bossY[0]));
   }
}

/*
 * DataGen: writes the game's jar resources into the folder given as first argument.
 *   java src/data/DataGen.java <outdir> src/data/strings.txt
 *
 *   1  football database: 13 divisions, 260 clubs, 21 players each, names, news templates,
 *      cup bracket layout (entry 16) and formations (entry 17)
 *   2  Latin font (entry 0): a 5x7 pixel font in a 10-pixel cell, 4 palettes
 *   6  sprite slots 0-20: placeholder rectangles; entry 3 is the background image
 *   7  sounds 0-13 (TITLE ... WHISTLE_MEDIUM): short generated WAV tones
 *   8  string tables, one per language entry, packed from strings.txt
 * The Thai and Vietnamese fonts /3 and /4 are not written: only TH/VI language codes open them.
 * Every value comes from a Random with a fixed seed, so each run writes the same bytes.
 */
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class DataGen {
    /** The font's charset, equal to GameCanvas.charsetLatin; text bytes index into it. */
    static final String CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.;:!?+-/<>\"'%#*="
            + "\u00c4\u00d6\u00dc\u00df\u00a1\u00bf\u00c1\u00c0\u00c3\u00c8\u00c9\u00ca\u00ce\u00cf\u00cd\u00d3\u00d4\u00d5"
            + "\u00da\u00d9\u00d1\u00c7\u00d2\u00a9@&\u00c2_()\u20ac\u00a3$\u00b0\u00cc\u0130\u00aa";
    /** Language entries of /8 and news tables of /1 (all English): loading step 1 treats index 1 specially. */
    static final int LANGUAGES = 2;
    /** Clubs per division, in club order. cupEntryRanks (the cup qualifying sizes) forces these. */
    static final int[] DIVISION_SIZE = {20, 24, 20, 22, 20, 22, 20, 20, 18, 18, 16, 20, 20};
    /** GameCanvas.digitRatings: a player's attribute k is 4*HASH[digit k] plus 0..2. */
    static final int[] HASH = {7, 22, 17, 16, 20, 13, 19, 24, 21, 18, 23, 11, 15, 12, 10, 8, 9, 14, 25, 6, 3, 5};
    /** Indices into the position-mask table (classTable) by role: 0 GK, 1 DEF, 2 MID, 3 FWD. */
    static final int[][] POSITIONS = {{0}, {1, 2, 3, 10, 37, 68, 99}, {24, 28, 31, 35, 47, 70, 107, 124},
            {8, 9, 13, 15, 22, 23, 48, 102}};
    /** Role of squad slots 0-20: slots 0-10 are the default eleven (4-4-2). */
    static final String SQUAD = "011112222330011122233";
    /** Nationality (index into countryCodes) of the clubs of countries 0-7: ES UK IT DE FR NL PT TR. */
    static final int[] NATION = {28, 20, 25, 18, 26, 23, 24, 34};
    /**
     * Every draw of RND comes in a fixed order. Adding, removing or reordering a call, or a
     * conditional draw, changes every value drawn after it in database().
     */
    static final Random RND = new Random(2012);

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        Files.createDirectories(out);
        TreeMap<Integer, String> strings = new TreeMap<>();
        List<String[]> news = new ArrayList<>();
        // Lines are tab-separated: "id<TAB>text" for a string, or
        // "news<TAB>flags<TAB>value<TAB>text" for a template, whose fields newsTable reads as [1]
        // to [3]. Blank lines and lines starting with # are skipped.
        for (String line : Files.readAllLines(Path.of(args[1]), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            // A non-numeric first field throws. A repeated id keeps the last line's text, and an
            // id with no tab gets the empty string.
            if (f[0].equals("news")) news.add(f); else strings.put(Integer.parseInt(f[0]), f.length > 1 ? f[1] : "");
        }
        List<byte[]> texts = new ArrayList<>();
        // Both language entries are built from the same strings, so they hold identical bytes.
        for (int i = 0; i < LANGUAGES; i++) texts.add(stringTable(strings));
        Files.write(out.resolve("1"), pack(database(news)));
        Files.write(out.resolve("2"), pack(List.of(font())));
        Files.write(out.resolve("6"), pack(sprites()));
        Files.write(out.resolve("7"), pack(sounds()));
        Files.write(out.resolve("8"), pack(texts));
    }

    /** Byte writer: u8, little-endian (le) and big-endian (be) fields. */
    static class Bytes extends ByteArrayOutputStream {
        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits of v.
         */
        Bytes u8(int v) { write(v); return this; }
        /**
         * Only the low 16 bits are kept: le16(0x1234) writes 34 12, and be16(0x1234) writes 12 34.
         */
        Bytes le16(int v) { return u8(v).u8(v >> 8); }
        Bytes le32(int v) { return le16(v).le16(v >> 16); }
        Bytes be16(int v) { return u8(v >> 8).u8(v); }
        Bytes add(byte[] b) { writeBytes(b); return this; }
    }

    /** Pack: le16 entry count, le16 block count (1), le16 first entry (0), le32 offsets[n+1] from
     *  the file start; each non-empty entry starts with one byte that the reader skips. */
    static byte[] pack(List<byte[]> entries) {
        Bytes b = new Bytes().le16(entries.size()).le16(1).le16(0);
        // The first entry starts right after the header and the n + 1 offsets: with 3 entries that
        // is 6 + 4 * 4 = 22.
        int pos = 6 + 4 * (entries.size() + 1);
        // An empty entry takes no bytes, so its offset equals the next one. A non-empty one takes
        // its length plus the skipped byte, and its offset points at that byte.
        for (byte[] e : entries) { b.le32(pos); pos += e.length == 0 ? 0 : e.length + 1; }
        // The extra last offset is the end of the file.
        b.le32(pos);
        for (byte[] e : entries) if (e.length > 0) b.u8(0).add(e);
        return b.toByteArray();
    }

    /** Text bytes: the charset index, or 90-94 for space ^ | ` ~ (90 = charset length). */
    static byte[] encode(String s) {
        Bytes b = new Bytes();
        for (char c : s.toCharArray()) {
            int i = CHARSET.indexOf(c);
            // Characters outside the charset map to 90 plus their place in " ^|`~", so a space is
            // 90. Anything else, lowercase letters included, stops the run with an exception.
            if (i < 0) i = " ^|`~".indexOf(c) >= 0 ? CHARSET.length() + " ^|`~".indexOf(c) : -1;
            if (i < 0) throw new IllegalArgumentException("character not in the font: '" + c + "' in " + s);
            b.u8(i);
        }
        return b.toByteArray();
    }

    /** /8 entry: le16 count, le16 cumulative end offset of each string, then the text bytes. */
    static byte[] stringTable(TreeMap<Integer, String> strings) {
        // At least 967 strings are written, and every id up to the largest present gets a slot;
        // missing ids become empty strings.
        int count = Math.max(967, strings.lastKey() + 1); // getString(966) is special-cased
        Bytes offsets = new Bytes().le16(count), data = new Bytes();
        // String id ends where id + 1 begins, and id 0 starts at 0; an empty string repeats the
        // previous end. The ends are 16-bit, so a table's text bytes must stay below 65536.
        for (int id = 0; id < count; id++) { data.add(encode(strings.getOrDefault(id, ""))); offsets.le16(data.size()); }
        return offsets.add(data.toByteArray()).toByteArray();
    }

    // ---------------------------------------------------------------- /1 database

    static int mix(int v) { // GameCanvas.mixBits: 0..2 added to each base attribute
        // This is the seed scrambling and one step of java.util.Random's 48-bit generator. & binds
        // looser than +, so the mask applies to the sum.
        long s = ((v ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL) * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
        // The top 8 of the 48 bits give 0..255, never negative, so the remainder is 0, 1 or 2.
        return (int) (s >>> 40) % 3;
    }

    static int digitFor(int value) { // digit whose HASH entry gives about this attribute
        int best = 0;
        // The strict < keeps the lower digit on a tie: 70 lies 2 from both 68 (digit 2) and 72
        // (digit 9) and gets digit 2. Values beyond the ends clamp to 12 or 100, the extremes of 4
        // * HASH.
        for (int d = 0; d < HASH.length; d++) if (Math.abs(HASH[d] * 4 - value) < Math.abs(HASH[best] * 4 - value)) best = d;
        return best;
    }

    /**
     * The result is uniform in v - spread .. v + spread inclusive, with one RND draw per call.
     */
    static int around(int v, int spread) { return v + RND.nextInt(2 * spread + 1) - spread; }

    static List<byte[]> database(List<String[]> news) {
        int clubs = 0;
        for (int n : DIVISION_SIZE) clubs += n;
        // The division sizes sum to 260 clubs, so 5460 players.
        int players = clubs * 21;
        Bytes clubDb = new Bytes(), playerDb = new Bytes(), names = new Bytes(), playerNames = new Bytes();
        // 5460 * 45 = 245700 bits round up to 30713 bytes, plus 8 spare.
        byte[] packed = new byte[(players * 45 + 7) / 8 + 8]; // readLong reads 8 bytes at the last player
        // The first 26 bytes of the clubs entry are 13 pairs (first club, club count). First clubs
        // run up to 240, which fits a byte.
        for (int d = 0, first = 0; d < 13; first += DIVISION_SIZE[d++]) clubDb.u8(first).u8(DIVISION_SIZE[d]);
        int club = 0;
        int[] perCountry = new int[8];
        for (int d = 0; d < 13; d++) {
            // Divisions 0-9 pair up into countries 0-4, two divisions each, and 10-12 are
            // countries 5-7 with one each. GameState.newCareer finds a country's first division
            // with the same layout.
            int country = d < 10 ? d / 2 : d - 5, n = DIVISION_SIZE[d];
            int level = d < 10 && d % 2 == 1 ? 56 : 64; // second divisions are weaker
            for (int k = 0; k < n; k++, club++) {
                // Quality falls with a club's place in its division: level + 8 for the first club
                // and, with 20 clubs, 16 * 19 / 20 = 15 lower (level - 7) for the last.
                int quality = level + 8 - 16 * k / n, strength = 0, wages = 0;
                for (int s = 0; s < 21; s++) {
                    // Age is 18..34. q is drawn before age, and that order fixes the random
                    // values.
                    int p = club * 21 + s, role = SQUAD.charAt(s) - '0', q = around(quality, 5), age = 18 + RND.nextInt(17);
                    // These are the base values of attributes 0-7 by role. Keepers get a high
                    // attribute 1 and outfield roles a fixed 20 there, which matters because total
                    // below takes the larger of attributes 0 and 1.
                    int[] t = role == 0 ? new int[]{30, q + 5, q - 10, q - 15, q - 5, q - 10, q - 5, q - 10}
                            : role == 1 ? new int[]{q - 15, 20, q - 5, q + 5, q + 3, q, q, q - 8}
                            : role == 2 ? new int[]{q - 3, 20, q + 6, q - 5, q - 8, q, q + 3, q + 3}
                            : new int[]{q + 6, 20, q - 3, q - 15, q, q + 4, q - 2, q + 2};
                    long id = 0;
                    int[] attr = new int[10];
                    // Attributes 9 down to 0 are folded in, so attribute a gets weight 22^a. Ten
                    // base-22 digits stay below 22^10, about 2.66e13, under 2^45, about 3.52e13,
                    // so 45 bits suffice.
                    for (int a = 9; a >= 0; a--) { // digit a of the 45-bit number is attribute a
                        // Attributes 8 and 9 ignore the role: they are drawn around 84 and 76.
                        int digit = digitFor(a == 8 ? around(84, 12) : a == 9 ? around(76, 10) : around(t[a], 6));
                        // This is the value the game derives from the digit; here it is used only
                        // for strength and wages.
                        attr[a] = HASH[digit] * 4 + mix(HASH[digit] * 4);
                        id = id * 22 + digit;
                    }
                    // Player p occupies bits 45p .. 45p + 44, crossing byte borders, and bit 0 of
                    // his field is the top bit of id. Player 1, for example, starts in byte 5 at
                    // mask 0x04.
                    for (int bit = 0; bit < 45; bit++) // 45 bits per player, big-endian bit order
                        if ((id >> (44 - bit) & 1) != 0) packed[(p * 45 + bit) / 8] |= (byte) (0x80 >> ((p * 45 + bit) % 8));
                    // Only slots 0-10 count. The sum is at most 11 * 4 * 102 = 4488, so strength
                    // >> 6 below fits a byte.
                    if (s < 11) for (int a = 1; a <= 4; a++) strength += attr[a]; // team rating
                    int total = Math.max(attr[0], attr[1]);
                    for (int a = 2; a < 8; a++) total += attr[a];
                    // Each division truncates in this order: total 500 at age 25 gives 500 * 500 *
                    // 30 / 25 = 300000, * 3 = 900000, / 12 = 75000, / 1000 = 75.
                    wages += (int) ((long) total * total * 30 / age * 3 / 12 / 1000); // computeWorth
                    String name = String.format("PLAYER %04d", p + 1);
                    int[] pos = POSITIONS[role];
                    // Names are 11 characters, so the length byte below is 11 << 3 = 88. One
                    // player in five gets a random nationality 0..122 instead of his country's,
                    // and only he takes that extra draw. For age 25 the birth field is (1987 -
                    // 1970) << 9 = 8704.
                    playerNames.add(encode(name));
                    // 5 bytes: name length << 3, nationality, be16 (birth year - 1970) << 9, position pattern
                    playerDb.u8(name.length() << 3).u8(RND.nextInt(5) == 0 ? RND.nextInt(123) : NATION[country])
                            .be16((2012 - age - 1970) << 9).u8(pos[RND.nextInt(pos.length)]);
                }
                String name = String.format("CLUB %03d", club + 1);
                // The code is a letter for the country and a two-digit count within it, such as
                // B03 for the third club of country 1. The field is 3 bytes, and the largest
                // country, with 44 clubs, still fits two digits.
                String code = (char) ('A' + country) + String.format("%02d", ++perCountry[country]);
                // The wage budget is 125 % of the squad's wages plus 50, capped at 32767 to stay a
                // positive signed 16-bit value. The cash is 1.0 to 2.9 times the wages.
                names.add(encode(name));
                // 10 bytes: name length, 3-letter code, rate, be16 wage budget, be16 cash / 10, unused
                clubDb.u8(name.length()).add(encode(code)).u8(strength >> 6)
                        .be16(Math.min(32767, wages * 5 / 4 + 50)).be16(wages * (10 + RND.nextInt(20)) / 10).u8(0);
            }
        }
        // The names entry holds all club names, then all player names, with no separators; the
        // length bytes of entries 0 and 3 split it.
        names.add(playerNames.toByteArray());
        List<byte[]> e = new ArrayList<>();
        byte[] none = new byte[0];
        // Entry numbers are positions in this list, so the empty entries must stay to keep entries
        // 3, 4, 5, 16 and 17 in place; pack gives them no bytes.
        e.add(clubDb.toByteArray()); e.add(none); e.add(none);          // 0 clubs (1 TH, 2 VI: none)
        e.add(playerDb.toByteArray()); e.add(packed);                   // 3 players, 4 attributes
        e.add(names.toByteArray()); e.add(none); e.add(none);           // 5 names (6 TH, 7 VI: none)
        // Entries 8-15 are the news tables, one per language slot; slots past LANGUAGES stay
        // empty.
        for (int l = 0; l < 8; l++) e.add(l < LANGUAGES ? newsTable(news) : none); // 8 + language
        // 16: be16 section count 1, be16 offset of section 1; section 0 = s8 n + n bytes: where each
        // round (last 16, quarter, semi, final, winner) starts in the 32-byte bracket; section 1 = s8 n +
        // n be16, read by drawBracket: entries per side in the final, semi, quarter, last 16, then the
        // vertical step between entries of each round (18 units = one 15-pixel row)
        Bytes s0 = new Bytes().u8(5).add(new byte[]{0, 16, 24, 28, 30});
        Bytes s1 = new Bytes().u8(9);
        // Each step is twice the one before, just as each round has half the entries of the round
        // before it.
        for (int v : new int[]{1, 2, 4, 8, 18, 36, 72, 144, 288}) s1.be16(v);
        // Section 0 is 6 bytes (its count and five starts), and that is the offset written for
        // section 1.
        e.add(new Bytes().be16(1).be16(s0.size()).add(s0.toByteArray()).add(s1.toByteArray()).toByteArray());
        e.add(formations());
        return e;
    }

    /** 17: u8 count F, F x 4 bytes (players per line), F x 21 bytes (1 = outfield slot 1-21 used). */
    static byte[] formations() {
        // Pitch slots: 1-5 defence, 6-8 defensive midfield, 9-13 midfield, 14-16 attacking midfield, 17-21 attack
        int[][] lines = {{4, 4, 2, 0}, {4, 3, 3, 0}, {3, 5, 2, 0}, {4, 5, 1, 0}, {5, 3, 2, 0}, {4, 2, 3, 1}};
        // Each row lists 10 slots, the sum of the matching row of lines. For example, 4-4-2 puts
        // 1, 2, 4, 5 in defence, 9, 10, 12, 13 in midfield and 18, 20 in attack.
        int[][] slots = {{1, 2, 4, 5, 9, 10, 12, 13, 18, 20}, {1, 2, 4, 5, 10, 11, 12, 17, 19, 21},
                {2, 3, 4, 9, 10, 11, 12, 13, 18, 20}, {1, 2, 4, 5, 9, 10, 11, 12, 13, 19},
                {1, 2, 3, 4, 5, 10, 11, 12, 18, 20}, {1, 2, 4, 5, 6, 8, 14, 15, 16, 19}};
        Bytes b = new Bytes().u8(lines.length);
        for (int[] l : lines) for (int v : l) b.u8(v);
        // Slots are numbered from 1, so slot s sets mask byte s - 1.
        for (int[] f : slots) { byte[] mask = new byte[21]; for (int s : f) mask[s - 1] = 1; b.add(mask); }
        return b.toByteArray();
    }

    /** News templates: 54 rows of 64 bytes (59 flag bytes, value, round filter 1 = always,
     *  be16 text offset, text length), then the texts. Rows past the templates match nothing.
     *  (Row size 64 and key length 61 - 2 are the static initializer's newsRowSize and patternLength.) */
    static byte[] newsTable(List<String[]> news) {
        // The table always has 54 rows; rows without a template stay zero.
        if (news.size() > 54) throw new IllegalArgumentException("at most 54 news templates");
        byte[] rows = new byte[54 * 64];
        Bytes text = new Bytes();
        for (int r = 0; r < news.size(); r++) {
            // Flags are byte positions within the row and must be 0-58. Larger ones overwrite the
            // value, filter and text fields or spill into the next row.
            for (String flag : news.get(r)[1].split(",")) rows[r * 64 + Integer.parseInt(flag.trim())] = 1;
            byte[] t = encode(news.get(r)[3]);
            // Only the low 8 bits of the value are kept.
            rows[r * 64 + 59] = (byte) Integer.parseInt(news.get(r)[2]);
            rows[r * 64 + 60] = 1;
            // The text offset is 16-bit and the length one byte, so all texts together must stay
            // below 65536 bytes and each one below 256.
            rows[r * 64 + 61] = (byte) (text.size() >> 8);
            rows[r * 64 + 62] = (byte) text.size();
            rows[r * 64 + 63] = (byte) t.length;
            text.add(t);
        }
        return new Bytes().add(rows).add(text.toByteArray()).toByteArray();
    }

    // ---------------------------------------------------------------- sprites (/2 and /6)

    /** Sprite: le16 version, le32 flags, modules (FF/FE outline/filled rect: colour, w, h; other: bitmap w, h),
     *  parts (module, dx, dy, attr; le16 dx/dy when flags has 0x400), groups (u8 part count, le16 first part),
     *  group rects (x, y, w, h), 1 aframe, 8 anims, then le16 0x8888, palettes, le16 0x5602 and per module
     *  le16 size + one palette index per pixel. */
    static class SpriteData {
        final Bytes modules = new Bytes(), parts = new Bytes(), groups = new Bytes(), rects = new Bytes(), pixels = new Bytes();
        int moduleCount, partCount, groupCount;
        final boolean wide;
        SpriteData(boolean wide) { this.wide = wide; }
        int rect(boolean filled, int color, int w, int h) {
            // Rectangles carry their own ARGB colour, with alpha forced to 0xFF, and no pixels.
            modules.u8(filled ? 0xFE : 0xFF).le32(0xFF000000 | color).u8(w).u8(h);
            // Every module gets a size in the pixel block, in module order, so a rectangle writes
            // a zero size.
            pixels.le16(0);
            return moduleCount++;
        }
        /**
         * Width and height are single bytes, so at most 255 each; px holds w * h palette indices.
         */
        int bitmap(int w, int h, byte[] px) { modules.u8(0).u8(w).u8(h); pixels.le16(px.length).add(px); return moduleCount++; }
        SpriteData part(int module, int dx, int dy) {
            // Only the wide form has 16-bit offsets, so offsets that are negative or over 255,
            // such as the splash's -80, need wide = true. The narrow form keeps 0..255.
            if (wide) parts.u8(module).le16(dx).le16(dy).u8(0); else parts.u8(module).u8(dx).u8(dy).u8(0);
            partCount++;
            return this;
        }
        int first;
        /**
         * begin and end bracket the parts of one group, which must be added one after another. The
         * count is one byte, so a group holds at most 255 parts (group 19 has 44).
         */
        SpriteData begin() { first = partCount; return this; }
        void end(int w, int h) { groups.u8(partCount - first).le16(first); rects.u8(0).u8(0).u8(w).u8(h); groupCount++; }
        byte[] bytes(int[][] palettes) {
            // The 0x400 flag marks parts with 16-bit offsets, so it must agree with wide.
            Bytes b = new Bytes().le16(0x3DF).le32(wide ? 0x400 : 0).le16(moduleCount).add(modules.toByteArray())
                    .le16(partCount).add(parts.toByteArray()).le16(groupCount).add(groups.toByteArray()).add(rects.toByteArray())
                    .le16(1).add(new byte[]{0, 1, 0, 0, 0}).le16(8);
            // Each of the 8 animations is written as u8 1 and le16 0.
            for (int a = 0; a < 8; a++) b.u8(1).le16(0);
            // The colour count is taken from the first palette, so all palettes must have that
            // length.
            b.le16(0x8888).u8(palettes.length).u8(palettes[0].length);
            for (int[] p : palettes) for (int c : p) b.le32(c);
            return b.le16(0x5602).add(pixels.toByteArray()).toByteArray();
        }
    }

    /** 5x7 glyphs, one base-32 digit per row (16 = left column); an 8th row hangs below the line. */
    static final String GLYPHS = "A EHHVHHH|B UHHUHHU|C EHGGGHE|D UHHHHHU|E VGGUGGV|F VGGUGGG|G EHGNHHF|H HHHVHHH|"
            + "I S88888S|J 72222IC|K HIKOKIH|L GGGGGGV|M HRLLHHH|N HHPLJHH|O EHHHHHE|P UHHUGGG|Q EHHHLID|R UHHUKIH|"
            + "S FGGE11U|T V444444|U HHHHHHE|V HHHHHA4|W HHHLLLA|X HHA4AHH|Y HHA4444|Z V1248GV|0 EHJLPHE|1 8O8888S|"
            + "2 EH1248V|3 U11E11U|4 26AIV22|5 VGU11HE|6 EGGUHHE|7 V124888|8 EHHEHHE|9 EHHF11E|, 0000088G|. 000000G|"
            + "; 0880088G|: 00G00G0|! GGGGG0G|? EH12404|+ 044V440|- 000U000|/ 122488G|< 248G842|> G84248G|\" KK00000|"
            + "' GG00000|% PP248JJ|# AAVAVAA|* 0LEVEL0|= 00V0V00|\u00df CIIKIIM|\u00a1 G0GGGGG|\u00bf 4048GHE|"
            + "\u00a9 EHNPNHE|@ EHNLNGE|& CIC8LID|_ 000000V|( 48GGG84|) G84448G|\u20ac 78U8U87|\u00a3 698S88V|"
            + "$ 4FKE5U4|\u00b0 8K80000|\u00aa CKC0S00|\u0141 GGKOGGV";
    /** Accented capitals: base letter and mark (: diaeresis, ' acute, ` grave, ^ circumflex, ~ tilde, . dot, , cedilla). */
    static final String ACCENTED = "\u00c4A:\u00d6O:\u00dcU:\u00c1A'\u00c0A`\u00c3A~\u00c8E`\u00c9E'\u00caE^\u00ceI^"
            + "\u00cfI:\u00cdI'\u00d3O'\u00d4O^\u00d5O~\u00daU'\u00d9U`\u00d1N~\u00c7C,\u00d2O`\u00c2A^\u00ccI`\u0130I.";
    /** Pixels of each mark: row (0-1 above the letter, 9 below the line) and column from the centre. */
    static final String MARKS = ": 1-1 1+1|' 0+1 1+0|` 0-1 1+0|^ 0+0 1-1 1+1|~ 0-1 0+0 0+2 1-2 1+0 1+1|. 1+0|, 9+0";

    static String find(String table, char key) {
        for (String e : table.split("\\|")) if (e.charAt(0) == key) return e.substring(2);
        throw new IllegalStateException("no glyph for " + key);
    }

    static byte[] font() {
        // Glyph g becomes group g, so a text byte's group is its index in chars; there are 91
        // glyphs in all.
        String chars = CHARSET + "\u0141"; // glyph 90 is drawn for 'L with stroke'
        SpriteData s = new SpriteData(false);
        for (int g = 0; g < chars.length(); g++) {
            char c = chars.charAt(g);
            int a = -1;
            // ACCENTED entries are three characters each: the accented letter, its base letter and
            // its mark.
            for (int i = 0; i < ACCENTED.length(); i += 3) if (ACCENTED.charAt(i) == c) a = i;
            String rows = find(GLYPHS, a < 0 ? c : ACCENTED.charAt(a + 1));
            // The cell has ten rows: 0-1 for marks above, the glyph's rows from row 2 down, and
            // row 9 for a descender or cedilla.
            int[][] cell = new int[10][5];
            // w grows to one past the rightmost set column, so each glyph is as wide as its
            // pixels, and at least 1.
            int w = 1;
            // Each row is one base-32 digit whose bit 4 is the left column: a row value of 17 sets
            // columns 0 and 4.
            for (int r = 0; r < rows.length(); r++)
                for (int x = 0; x < 5; x++)
                    if ((Character.digit(rows.charAt(r), 32) >> (4 - x) & 1) != 0) { cell[r + 2][x] = 1; w = Math.max(w, x + 1); }
            // Marks are placed after w is known and do not widen the glyph; a mark column outside
            // 0..w-1 throws. Column offsets count from (w - 1) / 2, which is 2 for a 5-wide
            // letter, and parseInt accepts the leading +.
            if (a >= 0) for (String px : find(MARKS, ACCENTED.charAt(a + 2)).split(" "))
                cell[px.charAt(0) - '0'][(w - 1) / 2 + Integer.parseInt(px.substring(1))] = 1;
            byte[] px = new byte[w * 10];
            for (int r = 0; r < 10; r++) for (int x = 0; x < w; x++) px[r * w + x] = (byte) cell[r][x];
            // Each glyph gets one module, one part and one group, all at offset 0.
            s.begin().part(s.bitmap(w, 10, px), 0, 0).end(w, 10); // group g draws glyph g; rect width = advance - 1
        }
        int[][] palettes = new int[4][];
        // Palette index 0 is fully transparent and index 1 is the palette's colour; the four
        // palettes differ only in that colour.
        int[] colors = {0x000000, 0xFFA020, 0xFF4040, 0xFFFFFF}; // normal, highlight, red, white
        for (int p = 0; p < 4; p++) palettes[p] = new int[]{0, 0xFF000000 | colors[p]};
        return s.bytes(palettes);
    }

    /**
     * Rectangle modules hold their own colour, so these sprites need only the one palette the
     * format asks for.
     */
    static final int[][] ONE_PALETTE = {{0xFF000000}};

    /** /6 entries 0-20. Unknown users get 128 outlined 16x16 modules and groups (group g draws module g)
     *  plus group 19, the 22 pitch slots twice (locked, free) that Sprite.drawRow draws. */
    static List<byte[]> sprites() {
        List<byte[]> e = new ArrayList<>();
        for (int k = 0; k <= 20; k++) {
            // Entry 3 is an image in loadImage's format, not a sprite. Entries 10-17 are badge
            // sheets, and the array gives each sheet's first club.
            if (k == 3) e.add(background());
            else if (k >= 10 && k <= 17) e.add(badges(new int[]{0, 128, 240, 220, 204, 86, 44, 168}[k - 10]));
            else if (k == 8) { // title art: group 0 a pitch, group 1 a frame for the title
                SpriteData s = new SpriteData(true);
                // Four 200x120 green quarters tile the 400x240 screen; the 2-pixel line at x 199
                // is drawn once for each half.
                int green = s.rect(true, 0x1E6B2A, 200, 120), line = s.rect(true, 0xFFFFFF, 2, 120), frame = s.rect(false, 0xFFFFFF, 240, 100);
                s.begin().part(green, 0, 0).part(green, 200, 0).part(green, 0, 120).part(green, 200, 120)
                        .part(line, 199, 0).part(line, 199, 120).end(0, 0);
                // The frame is centred horizontally: 80 + 240 / 2 = 200.
                s.begin().part(frame, 80, 50).end(240, 100);
                e.add(s.bytes(ONE_PALETTE));
            } else if (k == 20) { // splash, group 0 drawn centred at (200,120)
                SpriteData s = new SpriteData(true);
                int box = s.rect(true, 0x1E6B2A, 160, 60), edge = s.rect(false, 0xFFFFFF, 160, 60);
                // The offsets -80 and -30 are half the box's size, so the box is centred on the
                // drawing point.
                s.begin().part(box, -80, -30).part(edge, -80, -30).end(160, 60);
                e.add(s.bytes(ONE_PALETTE));
            } else e.add(generic(k));
        }
        return e;
    }

    static byte[] generic(int k) {
        SpriteData s = new SpriteData(true);
        for (int m = 0; m < 128; m++) {
            // The default module is an outlined grey 16x16 square. A later if overrides an earlier
            // one for the same module.
            int[] size = {16, 16, 0x808080, 0}; // w, h, colour, filled
            if (k == 5 && m == 7) size = new int[]{8, 8, 0xEEEEEA, 1};     // panel corner
            if (k == 5 && m == 116) size = new int[]{12, 12, 0xEEEEEA, 1}; // bottom-right panel corner
            if (k == 5 && m == 89) size = new int[]{5, 5, 0x515252, 1};    // small-frame corner
            if (k == 5 && (m == 26 || m == 45)) size = new int[]{170, 60, m == 26 ? 0x000000 : 0xFFE080, m == 45 ? 1 : 0}; // calendar cell
            if (k == 5 && (m == 5 || m == 65 || m == 84 || m == 85 || m == 92 || m == 93)) size = new int[]{44, 16, m % 2 == 1 ? 0x606060 : 0xFFA020, 1}; // buttons
            if (k == 5 && m == 98) size = new int[]{24, 16, 0x3060C0, 1};  // info button in text
            if (k == 2 && (m == 24 || m == 25)) size = new int[]{24, 12, 0xFFA020, 1}; // scroll arrows
            if (k == 2 && (m == 67 || m == 68)) size = new int[]{20, 24, 0xE0C020, 1}; // trophy
            // Modules 126 and 127 apply to every sheet, since group 19 draws them.
            if (m == 126 || m == 127) size = new int[]{10, 10, m == 126 ? 0x3060C0 : 0xC03030, 1}; // free, locked pitch slot
            s.rect(size[3] == 1, size[2], size[0], size[1]);
        }
        for (int g = 0; g < 128; g++) {
            s.begin();
            // Group 19 holds 44 parts: first the 22 slots with module 127, then the same 22 with
            // module 126.
            if (g == 19) for (int half = 0; half < 2; half++) for (int slot = 0; slot < 22; slot++) {
                // slot 0 keeper; 1-5 defence, 6-8, 9-13, 14-16 midfield lines, 17-21 attack
                int line = slot == 0 ? 0 : slot <= 5 ? 1 : slot <= 8 ? 2 : slot <= 13 ? 3 : slot <= 16 ? 4 : 5;
                // col is the slot's place in its line, with the keeper in column 2. x = 10 + 35 *
                // col runs from 10 to 150. y = 170 - 28 * line runs from 170 for the keeper to 30
                // for the attack, so slot 17 is at (10, 30).
                int col = slot == 0 ? 2 : slot <= 5 ? slot - 1 : slot <= 8 ? slot - 5 : slot <= 13 ? slot - 9 : slot <= 16 ? slot - 13 : slot - 17;
                s.part(half == 0 ? 127 : 126, 10 + 35 * col, 170 - 28 * line);
            }
            else s.part(g, 0, 0);
            // Every group's rect is 16x16, group 19 included.
            s.end(16, 16);
        }
        return s.bytes(ONE_PALETTE);
    }

    /** Club badge sheet: group g is club (first + g), a square in the club's colour with a black edge. */
    static byte[] badges(int first) {
        SpriteData s = new SpriteData(true);
        // Hue steps of 0.381966 (one minus the inverse golden ratio) keep neighbouring clubs'
        // colours apart. The colour depends only on the club number, so a club looks the same on
        // every sheet.
        for (int g = 0; g < 44; g++) s.rect(true, java.awt.Color.HSBtoRGB((first + g) * 0.381966f, 0.7f, 0.9f) & 0xFFFFFF, 16, 16);
        int edge = s.rect(false, 0x000000, 16, 16);
        for (int g = 0; g < 44; g++) s.begin().part(g, 0, 0).part(edge, 0, 0).end(16, 16);
        return s.bytes(ONE_PALETTE);
    }

    /** /6 entry 3 (loadImage): 9 bytes, le16 w, le16 h, 10 bytes, u8 palettes, u8 colours, le32 ARGB
     *  colours, le16 0x64F0, le16, then runs: colour in the low 2 bits, run length - 1 above. */
    static byte[] background() {
        // This is a 400x240 image with one palette of 4 colours; the zero bytes fill the other
        // header fields.
        Bytes b = new Bytes().add(new byte[9]).le16(400).le16(240).add(new byte[10]).u8(1).u8(4);
        for (int c : new int[]{0xFF1E6B2A, 0xFF247A32, 0xFFFFFFFF, 0xFF000000}) b.le32(c);
        b.le16(0x64F0).le16(0);
        // One row's runs sum to 400 pixels: four stripes of 40, then 39 + 2 + 39, then four more
        // of 40. They alternate colours 0 and 1, with a 2-pixel line in colour 2 in the middle.
        int[][] row = {{40, 0}, {40, 1}, {40, 0}, {40, 1}, {39, 0}, {2, 2}, {39, 1}, {40, 0}, {40, 1}, {40, 0}, {40, 1}};
        // A run byte holds length - 1 above the 2 colour bits, so a run is 1 to 64 pixels.
        for (int y = 0; y < 240; y++) for (int[] run : row) b.u8((run[0] - 1) << 2 | run[1]);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- /7 sounds

    /** Each sound: notes as frequency (Hz) and length (ms), written as an 8 kHz 8-bit mono WAV. */
    static List<byte[]> sounds() {
        // There is one array per sound, 14 in all, as pairs of frequency and milliseconds.
        int[][] notes = {{523, 150, 659, 150, 784, 300}, {440, 200, 554, 200}, {880, 100, 880, 100}, {392, 200, 523, 200},
                {523, 120, 659, 120, 784, 120, 1047, 240}, {660, 150, 990, 150}, {392, 200, 330, 200, 262, 300},
                {523, 150, 659, 150, 784, 150, 1047, 300}, {1000, 60}, {600, 60}, {523, 100, 784, 100, 1047, 300},
                {1500, 30}, {2200, 700}, {2200, 300}};
        List<byte[]> e = new ArrayList<>();
        for (int[] n : notes) {
            Bytes pcm = new Bytes();
            // At 8000 samples a second a note of n ms has 8n samples. Amplitude 90 around 128
            // keeps samples in 38..218, the last 80 samples (10 ms) fade to silence, and the phase
            // restarts at each note.
            for (int i = 0; i < n.length; i += 2)
                for (int t = 0, len = n[i + 1] * 8; t < len; t++)
                    pcm.u8(128 + (int) (90 * Math.min(1, (len - t) / 80.0) * Math.sin(2 * Math.PI * n[i] * t / 8000)));
            // This is the 44-byte PCM header: RIFF size 36 + data, a 16-byte fmt chunk, format 1,
            // one channel, 8000 Hz, 8000 bytes a second, 1-byte blocks and 8 bits.
            e.add(new Bytes().add("RIFF".getBytes()).le32(36 + pcm.size()).add("WAVEfmt ".getBytes()).le32(16).le16(1).le16(1)
                    .le32(8000).le32(8000).le16(1).le16(8).add("data".getBytes()).le32(pcm.size()).add(pcm.toByteArray()).toByteArray());
        }
        return e;
    }
}

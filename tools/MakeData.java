/*
 * MakeData: builds the game's data files from the text sources in tools/data/.
 * Run from the repository root:   java tools/MakeData.java
 *
 * Writes into src/main/resources/:
 *   pokerfont.font + font0.png   poker font (white, DejaVu Sans 10 px, glyph width = advance + 1
 *                                because the game draws it with charSpacing -1), strip for partId 0
 *   menufont.font  + font1.png   menu font (yellow, DejaVu Sans Bold 10 px), the strip for partId 1
 *   EN-mt.dat FR-mt.dat IT-mt.dat DE-mt.dat ES-mt.dat   string tables for languages 491..495
 *                                (from strings-XX.txt; ids a language does not list use English)
 *   menu.bin                     the 27 menu records (from menu.txt)
 *   <n>.png                      flat or blank placeholder images for every World.images index used
 *   s0.mid .. s3.mid             four short Standard MIDI Files (format 0)
 * Then it reads the outputs back and checks the rules the game's loaders rely on.
 * Only the JDK is needed. Formats: see BitmapFont (font file, string table) and GameScreen2.loadMenu.
 */

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class MakeData {

    static final Path DATA = Paths.get("tools/data");
    static final Path OUT = Paths.get("src/main/resources");
    static final int MIN_STRINGS = 675;                 // highest text id the code uses is 674
    static final String[] LANGS = {"EN", "FR", "IT", "DE", "ES"}; // language codes 491..495
    static final int LINE_HEIGHT = 12, BASELINE = 10;

    /** Glyph widths per font, indexed by char code; used by the width checks. */
    static int[] pokerWidths, menuWidths;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(OUT);
        // The game draws the poker font with charSpacing -1 and the menu font with +1
        // (GameScreen loading step 1), so poker glyphs get one extra column to keep their advance.
        pokerWidths = makeFont("pokerfont.font", "font0.png", "DejaVuSans.ttf", Font.PLAIN, 0xFFFFFF, 1, 4);
        menuWidths = makeFont("menufont.font", "font1.png", "DejaVuSans-Bold.ttf", Font.BOLD, 0xFFD040, 0, 3);
        Map<Integer, byte[]> english = readStrings("EN", null);
        for (String lang : LANGS) {
            writeStrings(lang, readStrings(lang, english));
        }
        List<short[]> menu = readMenu();
        writeMenu(menu);
        makeImages();
        makeMidi();
        verify();
        System.out.println("MakeData: all files written to " + OUT + " and checked.");
    }

    // ---------------------------------------------------------------- fonts

    /** Char codes with a glyph: ASCII 33..126, ¡ ¿ and the Latin-1 letters 192..254 (255 would
     *  overflow BitmapFont's 255-slot width table). */
    static List<Integer> glyphCodes() {
        List<Integer> codes = new ArrayList<>();
        for (int c = 33; c <= 126; c++) codes.add(c);
        codes.add(161);
        codes.add(191);
        for (int c = 192; c <= 254; c++) codes.add(c);
        return codes;
    }

    static Font loadFont(String file, int style) {
        try {
            return Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + file))
                    .deriveFont(10f);
        } catch (Exception e) {
            return new Font("SansSerif", style, 10); // same family as a logical font
        }
    }

    /** Renders one strip (height LINE_HEIGHT, glyph i at its x offset, no antialiasing) and the
     *  font file: 0, u8 count, u8 lineHeight, s8 spaceWidth, then u8 code, u8 width, s16 x. */
    static int[] makeFont(String fontFile, String stripFile, String ttf, int style, int rgb, int pad,
            int spaceWidth) throws IOException {
        Font font = loadFont(ttf, style);
        List<Integer> codes = glyphCodes();
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(font);
        int[] widths = new int[256];
        int total = 0;
        for (int c : codes) {
            widths[c] = Math.max(1, fm.charWidth((char) c)) + pad;
            total += widths[c];
        }
        widths[32] = spaceWidth;
        BufferedImage strip = new BufferedImage(total, LINE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(codes.size());
        out.writeByte(LINE_HEIGHT);
        out.writeByte(spaceWidth);
        int x = 0;
        for (int c : codes) {
            // Each glyph is drawn alone and only its own cell is copied, so ink that overhangs
            // the advance never shows up in a neighbour's cell.
            BufferedImage cell = new BufferedImage(widths[c] + 8, LINE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = cell.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setFont(font);
            g.setColor(new Color(rgb));
            g.drawString(String.valueOf((char) c), 0, BASELINE);
            g.dispose();
            for (int yy = 0; yy < LINE_HEIGHT; yy++)
                for (int xx = 0; xx < widths[c]; xx++)
                    if ((cell.getRGB(xx, yy) >>> 24) != 0) strip.setRGB(x + xx, yy, 0xFF000000 | rgb);
            out.writeByte(c);
            out.writeByte(widths[c]);
            out.writeShort(x);
            x += widths[c];
        }
        Files.write(OUT.resolve(fontFile), bytes.toByteArray());
        ImageIO.write(strip, "png", OUT.resolve(stripFile).toFile());
        return widths;
    }

    /** BitmapFont.measureWidth: glyph widths plus spacing between glyphs; slot n gives slots[n]. */
    static int width(byte[] text, int[] widths, int spacing, String... slots) {
        int w = 0;
        for (int i = 0; i < text.length && text[i] != 0; i++) {
            int c = text[i] & 0xff;
            if (c == 1 || c == 2) {
                int n = text[++i];
                String s = c == 1 && n < slots.length ? slots[n] : "";
                for (char ch : s.toCharArray()) w += widths[ch] + spacing;
            } else {
                w += widths[c] + spacing;
            }
        }
        return w - spacing;
    }

    // ---------------------------------------------------------------- string tables

    /** Escapes: \n = byte 10, \1N = bytes 1,N, \2N = bytes 2,N, \\ = backslash. */
    static byte[] encode(String text, String where) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\') {
                char next = text.charAt(++i);
                if (next == 'n') b.write(10);
                else if (next == '\\') b.write('\\');
                else if (next == '1' || next == '2') {
                    b.write(next - '0');
                    b.write(text.charAt(++i) - '0');
                } else throw new IllegalArgumentException(where + ": bad escape \\" + next);
            } else {
                check(ch == ' ' || (ch < 256 && glyphCodes().contains((int) ch)), where + ": no glyph for '" + ch + "'");
                b.write(ch);
            }
        }
        return b.toByteArray();
    }

    /** Reads tools/data/strings-XX.txt ("id<TAB>text" or "a-b<TAB>text" with %d = 1, 2, ...);
     *  the result starts from the fallback table when one is given. */
    static Map<Integer, byte[]> readStrings(String lang, Map<Integer, byte[]> fallback) throws IOException {
        Map<Integer, byte[]> table = fallback == null ? new TreeMap<>() : new TreeMap<>(fallback);
        Path file = DATA.resolve("strings-" + lang + ".txt");
        if (!Files.exists(file)) return table;
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) continue;
            int tab = line.indexOf('\t');
            check(tab > 0, file + ":" + lineNo + ": expected <id><TAB><text>");
            String ids = line.substring(0, tab), text = line.substring(tab + 1);
            String[] range = ids.split("-");
            int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[range.length - 1]);
            for (int id = from; id <= to; id++)
                table.put(id, encode(text.replace("%d", String.valueOf(id - from + 1)), file + ":" + lineNo));
        }
        return table;
    }

    /** s16 count, then per entry s16 length + bytes; unused ids get "-". */
    static void writeStrings(String lang, Map<Integer, byte[]> table) throws IOException {
        int count = Math.max(MIN_STRINGS, ((TreeMap<Integer, byte[]>) table).lastKey() + 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        for (int id = 0; id < count; id++) {
            byte[] text = table.getOrDefault(id, new byte[] {'-'});
            check(text.length >= 1, lang + " " + id + ": empty");
            out.writeShort(text.length);
            out.write(text);
        }
        Files.write(OUT.resolve(lang + "-mt.dat"), bytes.toByteArray());
    }

    static byte[][] readTable(String lang) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(OUT.resolve(lang + "-mt.dat")))) {
            byte[][] t = new byte[in.readShort()][];
            for (int i = 0; i < t.length; i++) {
                t[i] = new byte[in.readShort()];
                in.readFully(t[i]);
            }
            check(in.read() == -1, lang + ": trailing bytes");
            return t;
        }
    }

    // ---------------------------------------------------------------- menu.bin

    /** menu.txt: "record N" lines, then entries of 8 integers; '#' starts a comment. */
    static List<short[]> readMenu() throws IOException {
        List<List<Short>> records = new ArrayList<>();
        for (String raw : Files.readAllLines(DATA.resolve("menu.txt"))) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            String[] f = line.split("\\s+");
            if (f[0].equals("record")) {
                check(Integer.parseInt(f[1]) == records.size(), "menu.txt: records must be numbered 0, 1, 2 ...");
                records.add(new ArrayList<>());
                continue;
            }
            check(f.length == 8, "menu.txt: entry needs 8 numbers: " + line);
            for (String s : f) records.get(records.size() - 1).add(Short.parseShort(s));
        }
        List<short[]> result = new ArrayList<>();
        for (List<Short> r : records) {
            short[] a = new short[r.size()];
            for (int i = 0; i < a.length; i++) a[i] = r.get(i);
            result.add(a);
        }
        return result;
    }

    /** s16 record count, then per record s16 n (shorts) and n s16 values. */
    static void writeMenu(List<short[]> menu) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(menu.size());
        for (short[] r : menu) {
            out.writeShort(r.length);
            for (short s : r) out.writeShort(s);
        }
        Files.write(OUT.resolve("menu.bin"), bytes.toByteArray());
    }

    static List<short[]> readMenuBin() throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(OUT.resolve("menu.bin")))) {
            List<short[]> menu = new ArrayList<>();
            int n = in.readShort();
            for (int r = 0; r < n; r++) {
                short[] a = new short[in.readShort()];
                for (int i = 0; i < a.length; i++) a[i] = in.readShort();
                menu.add(a);
            }
            check(in.read() == -1, "menu.bin: trailing bytes");
            return menu;
        }
    }

    // ---------------------------------------------------------------- images

    /**
     * {index, width, height, ARGB[, x, y, w, h]}: ARGB 0 = fully transparent, otherwise one flat
     * colour; the optional rectangle stays transparent.
     */
    static final int[][] IMAGES = {
        {3, 36, 52, 0}, {4, 36, 52, 0}, {5, 36, 52, 0},          // left column, middle part
        // top part: the header strip above the game area, open where the level bar shows
        {6, 176, 49, 0xFF000000, 5, 24, 30, 25}, {7, 176, 49, 0xFF000000, 5, 24, 30, 25},
        {8, 176, 49, 0xFF000000, 5, 24, 30, 25},
        {9, 36, 68, 0}, {10, 36, 68, 0}, {11, 36, 68, 0},        // left column, bottom part
        {12, 27, 27, 0xFF404040}, {13, 27, 27, 0xFFA0A0A0},      // bar cell normal / selected
        {14, 27, 27, 0xFF6A8CAF}, {15, 27, 27, 0xFF8FAF6A}, {16, 27, 27, 0xFFAF8F6A},
        {17, 27, 27, 0xFF8F6AAF}, {18, 27, 27, 0xFF6AAFA0}, {19, 27, 27, 0xFFAF6A6A},
        {20, 27, 27, 0xFF5A5A5A},                                  // bar icons (20 = locked)
        {21, 24, 40, 0}, {22, 24, 40, 0},                          // intro sprites
        {23, 176, 46, 0xFF202840}, {24, 100, 20, 0xFF606060},      // intro background, panel
        {25, 176, 90, 0}, {26, 64, 256, 0},                        // intro frame strips
        {31, 60, 7, 0xFF808080}, {32, 7, 7, 0xFF40A040}, {33, 7, 7, 0xFF808080}, // meter
        {34, 9, 5, 0xFFFFFFFF}, {35, 9, 5, 0xFFFFFFFF},            // up / down arrows
        {36, 16, 16, 0}, {37, 16, 16, 0}, {38, 16, 16, 0},
        {53, 5, 9, 0xFFFFFFFF}, {54, 5, 9, 0xFFFFFFFF},            // right / left arrows
        {57, 10, 15, 0xFFFFFFFF},                                  // frame corners
        {58, 40, 143, 0xFF707070},                                 // door panel
        {59, 16, 16, 0}, {60, 16, 16, 0}, {61, 16, 16, 0}, {62, 16, 16, 0}, {63, 16, 16, 0},
        {64, 16, 16, 0}, {65, 16, 16, 0}, {66, 32, 224, 0}, {67, 16, 16, 0}, {68, 16, 16, 0},
        {69, 100, 60, 0xFF808080},                                 // first splash
        {70, 176, 32, 0xFF102050},                                 // logo
        {74, 176, 16, 0xFF404040},                                 // footer
        {75, 120, 60, 0xFF808080},                                 // splash phase 0
        {76, 16, 16, 0}, {77, 5, 8, 0xFFFFFFFF},                   // scroll-bar arrows
    };

    static void makeImages() throws IOException {
        for (int[] im : IMAGES) {
            BufferedImage img = new BufferedImage(im[1], im[2], BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < im[2]; y++)
                for (int x = 0; x < im[1]; x++) {
                    boolean hole = im.length > 4 && x >= im[4] && y >= im[5] && x < im[4] + im[6] && y < im[5] + im[7];
                    img.setRGB(x, y, hole ? 0 : im[3]);
                }
            ImageIO.write(img, "png", OUT.resolve(im[0] + ".png").toFile());
        }
    }

    // ---------------------------------------------------------------- MIDI

    /** Note numbers per sound; each note is one eighth (48 ticks at 96 per quarter). */
    static final int[][] TUNES = {
        {60, 62, 64, 65, 67, 69, 71, 72},  // s0: C major scale up
        {60, 64, 67, 72, 67, 64, 60},      // s1: C major arpeggio up and down
        {79, 74, 71, 67},                  // s2: G major arpeggio down
        {72, 76},                          // s3: two-note chime
    };

    static void makeMidi() throws IOException {
        for (int s = 0; s < TUNES.length; s++) {
            ByteArrayOutputStream track = new ByteArrayOutputStream();
            track.write(new byte[] {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20}); // tempo 500000 us
            track.write(new byte[] {0, (byte) 0xC0, 0});                               // program 0
            for (int note : TUNES[s]) {
                track.write(new byte[] {0, (byte) 0x90, (byte) note, 100});            // note on
                writeVarLen(track, 48);
                track.write(new byte[] {(byte) 0x80, (byte) note, 0});                 // note off
            }
            track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});                         // end of track
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(file);
            out.writeBytes("MThd");
            out.writeInt(6);
            out.writeShort(0);    // format 0
            out.writeShort(1);    // one track
            out.writeShort(96);   // ticks per quarter note
            out.writeBytes("MTrk");
            out.writeInt(track.size());
            out.write(track.toByteArray());
            Files.write(OUT.resolve("s" + s + ".mid"), file.toByteArray());
        }
    }

    static void writeVarLen(OutputStream out, int v) throws IOException {
        if (v >= 0x80) out.write(0x80 | (v >> 7));
        out.write(v & 0x7F);
    }

    // ---------------------------------------------------------------- checks

    static void check(boolean ok, String message) {
        if (!ok) throw new IllegalStateException("MakeData check failed: " + message);
    }

    static void verify() throws Exception {
        // String tables: count, Spanish 136, and the text widths.
        int[] pages17 = {500, 501, 502, 503, 504, 548, 611, 652};
        int[] pages23and45 = {2, 4, 23, 553, 577, 578, 579, 580, 581, 582, 583, 599, 612, 613, 622, 623,
                625, 648, 649, 656, 631, 632, 633, 634};
        int[] popups = {572, 603, 614};
        int[] highlights = {54, 55, 56, 213, 226, 234, 620, 650}; // also record 2 titles
        int[] leftColumn = {47, 48, 49};
        // Texts drawn as menu entries (L0 width 102, screens 4/2/18 width 115): at most 100 px.
        Set<Integer> entries = new TreeSet<>(List.of(0, 62, 67, 68, 82, 83, 87, 105, 106, 109, 110, 225,
                448, 505, 506, 510, 517, 530, 532, 533, 534, 535, 536, 537, 538, 539, 540, 541, 542, 544,
                554, 566, 596, 604, 605, 606, 657, 660, 663, 671, 674));
        for (int i = 555; i <= 564; i++) entries.add(i);
        for (int i = 666; i <= 670; i++) entries.add(i);
        List<short[]> menu = readMenuBin();
        for (short[] r : menu) for (int e = 0; e < r.length; e += 8) entries.add((int) r[e]);
        int[] overlays = {235, 236, 240, 241, 242, 243, 244, 245, 246, 420, 573, 574, 597, 598, 619, 621};
        for (String lang : LANGS) {
            byte[][] t = readTable(lang);
            check(t.length >= MIN_STRINGS, lang + ": only " + t.length + " entries");
            for (int i = 0; i < t.length; i++) {
                check(t[i].length >= 1, lang + " " + i + ": empty");
                for (byte b : t[i]) check((b & 0xff) != 255, lang + " " + i + ": byte 255 has no width slot");
            }
            check(t[661][0] == ',', lang + ": 661 must start with the thousands separator ','");
            for (int id : pages17) check(id == 500 || t[id][0] != 1, lang + " " + id + ": page must not start with byte 1");
            check(t[500][0] == 1 && t[500][1] == 6, lang + " 500: example page, mode 6");
            for (int id : pages23and45) check(t[id][0] != 1, lang + " " + id + ": page on 23/45 starts with byte 1");
            for (int id : popups)
                for (int i = 0; i + 1 < t[id].length; i++)
                    check(!(t[id][i] == 1 && (t[id][i + 1] == 1 || t[id][i + 1] == 2)), lang + " " + id + ": popup uses a slot");
            for (int id : new int[] {51, 488, 568, 569, 601, 39, 233, 217, 662, 445, 619, 598, 573})
                check(indexOf(t[id], (byte) 10) < 0, lang + " " + id + ": must be one line");
            for (int id : highlights) checkWidth(lang, id, t[id], menuWidths, 1, 140);
            checkWidth(lang, 488, t[488], menuWidths, 1, 140);
            checkWidth(lang, 51, t[51], menuWidths, 1, 164);
            checkWidth(lang, 568, t[568], menuWidths, 1, 176);
            checkWidth(lang, 569, t[569], menuWidths, 1, 176);
            // Left column: 36 px. A poker glyph's last column is empty (advance + 1), so 37 measured
            // pixels still fit, centred at x 18 from x 0.
            for (int id : leftColumn) checkWidth(lang, id, t[id], pokerWidths, -1, 37);
            for (int y = 88; y <= 104; y++) {
                String month = new String(t[y], StandardCharsets.ISO_8859_1);
                checkWidth(lang, 662, t[662], pokerWidths, -1, 37, "", month, "30");
            }
            checkWidth(lang, 217, t[217], pokerWidths, -1, 37, "", "99999");
            for (int id : entries) checkWidth(lang, id, t[id], pokerWidths, -1, 100);
            for (int id : overlays) checkWidth(lang, id, t[id], pokerWidths, -1, 138, "", "1,000,000");
            for (int id = 590; id <= 595; id++) checkWidth(lang, id, t[id], pokerWidths, -1, 90);
        }
        check(widthProblems.isEmpty(), "texts too wide:\n  " + String.join("\n  ", widthProblems));
        check(readTable("ES")[136].length == 78, "ES 136 must be exactly 78 bytes");

        // menu.bin: 27 records of whole entries, and the entry rules.
        check(menu.size() == 27, "menu.bin must hold 27 records");
        for (int r = 0; r < menu.size(); r++) {
            short[] m = menu.get(r);
            check(m.length > 0 && m.length % 8 == 0, "record " + r + ": length " + m.length + " is not a multiple of 8");
            boolean enabled = false;
            for (int e = 0; e < m.length; e += 8) {
                for (int p = 3; p <= 6; p++) check(m[e + p] != 0, "record " + r + ": parameter 0 would run detach");
                int cond = m[e + 7];
                boolean shown = !(cond == 2 || cond == 3 || cond == 4 || cond == 12 || cond == 13 || cond >= 14 && cond <= 16);
                if (shown && cond != 1 && m[e] != 54) enabled = true; // 54 is hidden at level 0
            }
            // Screen 27 ("please wait", record 13) is meant to have nothing selectable.
            check(enabled || r == 13, "record " + r + ": no enabled entry under default conditions");
        }
        short[] r0 = menu.get(0);
        check(r0[0] == 570, "record 0 must start with 570");
        short[] r2 = menu.get(2);
        check(r2.length / 8 <= 5, "record 2: at most 5 cells");
        for (int stage = 5; stage <= 8; stage++) { // tutorial stages reachable on screen 1
            boolean found = false;
            for (int e = 0; e < r2.length; e += 8) found |= r2[e + 7] == stage && r2[e] != 54;
            check(found, "record 2: no entry for tutorial stage " + stage);
        }
        short[] r3 = menu.get(3);
        check(r3.length / 8 >= 4 && r3.length / 8 <= 5, "record 3: 4 or 5 entries");
        for (int e = 0; e < r3.length; e += 8) {
            check(r3[e + 1] == -1 && r3[e + 7] == 0, "record 3 must be inert");
            for (int p = 3; p <= 6; p++) check(r3[e + p] == -1, "record 3 must be inert");
        }
        short[] r6 = menu.get(6);
        check(r6[0] == 115, "record 6 entry 0 must be 115 (resume)");
        short[] r19 = menu.get(19);
        for (int e = 8; e < r19.length; e += 8)
            check(r19[e] == 1 || r19[e] >= 14 && r19[e] <= 17, "record 19: pay-off ids must be 1 or 14..17");
        check(r19[r19.length - 8] == 1, "record 19: last entry must be 1 (keep all)");
        for (int r : new int[] {12, 21})
            for (int e = 0; e < menu.get(r).length; e += 8) {
                short[] m = menu.get(r);
                check(m[e] != 571 || m[e + 7] == 1, "record " + r + ": 571 must not be a choice");
            }

        // Images and sounds exist and decode.
        for (int[] im : IMAGES) {
            BufferedImage img = ImageIO.read(OUT.resolve(im[0] + ".png").toFile());
            check(img.getWidth() == im[1] && img.getHeight() == im[2], im[0] + ".png size");
        }
        for (int s = 0; s < TUNES.length; s++)
            javax.sound.midi.MidiSystem.getSequence(OUT.resolve("s" + s + ".mid").toFile());
    }

    static final List<String> widthProblems = new ArrayList<>();

    static void checkWidth(String lang, int id, byte[] text, int[] widths, int spacing, int max, String... slots) {
        int w = width(text, widths, spacing, slots);
        if (w <= max) return;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < text.length; i++) {
            int c = text[i] & 0xff;
            if (c == 1 || c == 2) shown.append(c == 1 && text[i + 1] < slots.length ? slots[text[++i]] : "<" + c + text[++i] + ">");
            else shown.append(c == 10 ? '|' : (char) c);
        }
        widthProblems.add(lang + " " + id + ": " + w + " px wide, limit " + max + " (\"" + shown + "\")");
    }

    static int indexOf(byte[] a, byte b) {
        for (int i = 0; i < a.length; i++) if (a[i] == b) return i;
        return -1;
    }
}

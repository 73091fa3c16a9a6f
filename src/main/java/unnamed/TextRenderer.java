/*
 * Draws and measures text with the bitmap fonts held in the static fonts array, chosen by the
 * static current index that every call reads. Text carries two in-band markers: the two characters
 * backslash and n start a new line, and '^' is skipped rather than drawn. The single-line drawText
 * positions glyphs with alignWith and draws each one either from the font image or with the device
 * font plus an outline. The wrapping drawText splits text into lines no wider than maxWidth and
 * hands each line to the single-line one. measureHeight, measureWidth and measureLines apply the
 * same markers without drawing; an instance only keeps the timer used by drawBlinking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    /**
     * One slot per font id; selectFont fills a null slot on demand and unloadFont empties it.
     */
    public static BitmapFont[] fonts = new BitmapFont[3];
    public static int current;
    private long lastTime;

    public TextRenderer(int fontId) {
        selectFont(fontId);
        lastTime = MemoryGameCanvas.currentTime;
    }

    public static void tickFonts() {
        if (fonts != null) {
            for (int i = 0; i < fonts.length; ++i) {
                if (fonts[i] != null) {
                    // triggerTick is static, so it runs once per loaded slot rather than on a
                    // particular font.
                    BitmapFont.triggerTick();
                }
            }
        }
    }

    public static void selectFont(int fontIndex) {
        current = fontIndex;
        // Only the first selection of a font id builds it.
        if (fonts[current] == null) {
            loadFont(fontIndex);
        }
    }

    public static void loadFont(int type) {
        // Only type 0 builds a font; when fonts[0] is already set, control falls into case 1,
        // which does nothing.
        switch (type) {
            case 0:
                if (fonts[0] == null) {
                    fonts[0] = new BitmapFont("/fontPrimary.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00a9\u00cc\u00cd\u00ce\u00cf\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00dd\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00fd!\"#$%&'()*+,-./0123456789:;<=>?\u00bf\u00a1\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u00df\u0104\u0106\u0118\u0141\u0143\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u015b\u017a\u017c", Tables.fontMetrics[0], Tables.fontMetrics[1], Tables.fontMetrics[2], Tables.fontMetrics[3], Tables.glyphPadding, Tables.fontMetrics[4], Tables.fontMetrics[6], Tables.fontMetrics[6]);
                    break;
                }
            case 1: {
                break;
            }
        }
    }

    public static void unloadFont(int index) {
        if (fonts[index] != null) {
            fonts[index].release();
            fonts[index] = null;
            // Asks the VM to collect the dropped font right away.
            System.gc();
        }
    }

    public final int drawText(Graphics graphics, String s, int x, int y, int align) {
        // Mode -1 uses neither the extra gap nor nextFrame; glyphs advance by width plus spacing.
        return this.drawText(graphics, s, x, y, align, -1);
    }

    /**
     * Draws a single line; a "\n" sequence in the text moves to the next line.
     * Returns the number of lines drawn.
     */
    public final int drawText(Graphics graphics, String s, int x, int y, int align, int mode) {
        // alignWith shifts the start left for align 1 (centred) or 2 (right-aligned); align 0
        // keeps x.
        int penX = alignWith(s, align, x, mode);
        int lineY = y;
        int lines = 1;
        if (fonts[current].hasFont()) {
            graphics.setFont(fonts[current].font);
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            int length = s.length();
            // '^' characters are skipped with no advance.
            if (ch != '^') {
                // i += 2 then i-- leaves i on the 'n', so the loop's i++ resumes after the marker;
                // the rest of the string is re-aligned as its own line.
                if (ch == '\\' && i + 1 < length && s.charAt(i + 1) == 'n') {
                    lineY += fonts[current].getFullHeight();
                    i += 2;
                    penX = alignWith(s.substring(i), align, x, mode);
                    i--;
                    lines++;
                } else if (ch == ' ') {
                    penX += fonts[current].spaceWidth;
                } else if (fonts[current].hasFont()) {
                    int charWidth;
                    // A glyph is drawn only if it ends right of x 0. One ending past 176 stops the
                    // whole call, so the rest of the text on every later line is dropped.
                    if ((charWidth = fonts[current].getCharWidth(ch)) != 0 && charWidth + penX > 0) {
                        if (charWidth + penX > 176) {
                            return lines;
                        }
                        // Mode 1 asks the font for a per-glyph y offset, passing true for the
                        // first character.
                        int offsetY = mode == 1 ? fonts[current].nextOffset(i == 0) : 0;
                        // white outline around the glyph
                        graphics.setColor(16777215);
                        graphics.drawString(String.valueOf(ch), penX - 1, lineY + offsetY, 0);
                        graphics.drawString(String.valueOf(ch), penX + 1, lineY + offsetY, 0);
                        graphics.drawString(String.valueOf(ch), penX, lineY + offsetY + 1, 0);
                        graphics.drawString(String.valueOf(ch), penX, lineY + offsetY - 1, 0);
                        // The glyph is drawn last, in the font colour, over the four offset
                        // copies; the colour is then reset to black (0).
                        graphics.setColor(fonts[current].color);
                        graphics.drawString(String.valueOf(ch), penX, lineY + offsetY, 0);
                        graphics.setColor(0);
                    }
                    int nextX;
                    // A zero-width character still advances by spaceWidth.
                    if (charWidth != 0) {
                        nextX = penX + fonts[current].getCharWidth(ch);
                    } else {
                        nextX = penX + fonts[current].spaceWidth;
                    }
                    // Mode 0 adds the font's extra gap; any other mode adds its spacing.
                    if (mode == 0) {
                        penX = nextX + fonts[current].extra;
                    } else {
                        penX = nextX + fonts[current].spacing;
                    }
                } else {
                    int[] glyph;
                    if ((glyph = fonts[current].getGlyphPosition(ch)) != null) {
                        int offsetY = mode == 1 ? fonts[current].nextOffset(i == 0) : 0;
                        // Bitmap path: a glyph ending left of 0 is skipped. The call stops once
                        // penX itself passes 176, because the width cancels on both sides of the
                        // test.
                        if (fonts[current].getCharWidth(ch) + penX > 0) {
                            if (fonts[current].getCharWidth(ch) + penX > 176 + fonts[current].getCharWidth(ch)) {
                                return lines;
                            }
                            // Copies a cell of charWidth by getHeight from the font image at the
                            // glyph's source position.
                            graphics.drawRegion(fonts[current].image, glyph[0], glyph[1], fonts[current].getCharWidth(ch), fonts[current].getHeight(), 0, penX, lineY + offsetY, 0);
                        }
                    }
                    int nextX;
                    // Characters with no glyph advance by spaceWidth.
                    if (glyph != null) {
                        nextX = penX + fonts[current].getCharWidth(ch);
                    } else {
                        nextX = penX + fonts[current].spaceWidth;
                    }
                    if (mode == 0) {
                        // Mode 0 takes the gap from nextFrame, passing true for the first
                        // character.
                        penX = nextX + fonts[current].nextFrame(i == 0);
                    } else {
                        penX = nextX + fonts[current].spacing;
                    }
                }
            }
        }
        return lines;
    }

    public final int drawText(Graphics graphics, String s, int x, int y, int align, int maxWidth, int lineSpacing) {
        // firstLine and lastLine of -1 draw every line; mode -1 uses the plain spacing.
        return this.drawText(graphics, s, x, y, align, maxWidth, lineSpacing, -1, -1, -1);
    }

    public final int drawText(Graphics graphics, String s, int x, int y, int align, int maxWidth, int lineSpacing, int mode) {
        return this.drawText(graphics, s, x, y, align, maxWidth, lineSpacing, mode, -1, -1);
    }

    /**
     * Word-wraps the text to maxWidth and draws lines firstLine..lastLine.
     * Returns the y position below the last line.
     */
    private int drawText(Graphics graphics, String s, int x, int y, int align, int maxWidth, int lineSpacing, int mode, int firstLine, int lastLine) {
        // A null text draws a fixed placeholder word instead.
        if (s == null) {
            s = "vacio";
        }
        final String text = s;
        int lineY = y;
        int lineX = x;
        boolean lineBreak = false;
        int pos = 0;
        boolean splitLong = false;
        int lineIndex = 0;
        try {
            // Each pass builds one wrapped line, draws it, and moves lineY down by one row per
            // line drawn.
            while (pos < text.length()) {
                String line = "";
                int lineWidth = 0;
                int spaces = 0;
                // Spaces at the start of each line are dropped.
                while (pos <= s.length() && s.charAt(pos) == ' ') {
                    ++pos;
                }
                while (pos < text.length() && lineWidth <= maxWidth && !lineBreak) {
                    String word = "";
                    // A leading '^' is kept in the word so the line drawer can skip it. A leading
                    // break marker ends the line after this word.
                    if (text.charAt(pos) == '^') {
                        word += "^";
                        ++pos;
                    } else if (text.charAt(pos) == '\\' && pos + 1 < text.length() && text.charAt(pos + 1) == 'n') {
                        pos += 2;
                        lineBreak = true;
                    }
                    final int wordStart = pos;
                    int wordWidth = 0;
                    while (pos < text.length() && text.charAt(pos) != ' ' && !lineBreak) {
                        if (text.charAt(pos) == '\\' && pos + 1 < text.length() && text.charAt(pos + 1) == 'n') {
                            pos += 2;
                            lineBreak = true;
                        } else if (text.charAt(pos) == '^') {
                            word += "^";
                            ++pos;
                        } else {
                            // Each glyph adds its width plus the font spacing.
                            wordWidth += fonts[current].getCharWidth(text.charAt(pos));
                            if (text.charAt(pos) != ' ') {
                                wordWidth += fonts[current].spacing;
                            } else {
                                ++spaces;
                            }
                            word += text.charAt(pos);
                            ++pos;
                        }
                    }
                    if (spaces == 0 && wordWidth > maxWidth) {
                        splitLong = true;
                    }
                    // The single space after the word is consumed and counted in its width.
                    if (pos < text.length() && text.charAt(pos) == ' ') {
                        wordWidth += fonts[current].spaceWidth;
                        ++pos;
                    }
                    // A fitting word is appended with a space, and spaceWidth is added again, so
                    // each gap counts two space widths toward maxWidth.
                    if ((lineWidth += wordWidth) <= maxWidth) {
                        line += word;
                        line += " ";
                        lineWidth += fonts[current].spaceWidth;
                    } else if (wordWidth > maxWidth) {
                        // a word wider than the line gets a line of its own
                        if (splitLong) {
                            line += word;
                        } else {
                            pos = wordStart;
                        }
                        // Toggling lets a word that was pushed back once be accepted next time.
                        // With maxWidth 100, a 98 px word plus a 4 px space gives 102; splitLong
                        // is false, so pos rewinds and splitLong becomes true. On the next line
                        // the same 102 > 100 finds it true and appends the word.
                        splitLong = !splitLong;
                        lineBreak = true;
                    } else {
                        // A word that would fit on a fresh line is rewound to start the next one.
                        pos = wordStart;
                        lineBreak = true;
                    }
                }
                int lines = 1;
                // Lines before firstLine are not drawn but still take a row. With lastLine set,
                // the first line past it returns at once.
                if (lineIndex >= firstLine) {
                    if (lastLine != -1 && lineIndex > lastLine) {
                        return lineY;
                    }
                    lines = this.drawText(graphics, line, lineX, lineY, align, mode);
                }
                // Row height is font height plus lineSpacing; for example, 12 + 2 moves each line
                // down 14 px.
                lineY += lines * (fonts[current].getHeight() + lineSpacing);
                lineBreak = false;
                ++lineIndex;
            }
            return lineY;
        } catch (Exception ex) {
            // Any exception stops drawing and returns the y reached so far.
            return lineY;
        }
    }

    /**
     * Runs the word-wrapping of the private drawText and sums rows of font height plus lineSpacing
     * instead of drawing. Leading spaces are trimmed only at the very start of the text, not on
     * each line.
     */
    public final int measureHeight(final String s, final int maxWidth, final int lineSpacing) {
        int height = 0;
        int start = 0;
        boolean lineBreak = false;
        while (start < s.length() && s.charAt(start) == ' ') {
            ++start;
        }
        final String text = s.substring(start, s.length());
        int pos = 0;
        boolean splitLong = false;
        try {
            while (pos < text.length()) {
                String line = "";
                int lineWidth = 0;
                int spaces = 0;
                boolean hadBreak = false;
                while (pos < text.length() && lineWidth <= maxWidth && !lineBreak) {
                    String word = "";
                    if (text.charAt(pos) == '^') {
                        word += "^";
                        ++pos;
                    } else if (text.charAt(pos) == '\\' && pos + 1 < text.length() && text.charAt(pos + 1) == 'n') {
                        pos += 2;
                        lineBreak = true;
                        hadBreak = true;
                    }
                    final int wordStart = pos;
                    int wordWidth = 0;
                    while (pos < text.length() && text.charAt(pos) != ' ' && !lineBreak) {
                        char ch;
                        if ((ch = text.charAt(pos)) == '\\' && pos + 1 < text.length() && text.charAt(pos + 1) == 'n') {
                            pos += 2;
                            lineBreak = true;
                            hadBreak = true;
                        } else if (ch == '^') {
                            word += "^";
                            ++pos;
                        } else {
                            wordWidth += fonts[current].getCharWidth(ch);
                            if (text.charAt(pos) != ' ') {
                                wordWidth += fonts[current].spacing;
                            } else {
                                ++spaces;
                            }
                            word += ch;
                            ++pos;
                        }
                    }
                    if (spaces == 0 && wordWidth > maxWidth) {
                        splitLong = true;
                    }
                    if (pos < text.length() && text.charAt(pos) == ' ') {
                        wordWidth += fonts[current].spaceWidth;
                        ++pos;
                    }
                    if ((lineWidth += wordWidth) <= maxWidth) {
                        line += word;
                        line += " ";
                        lineWidth += fonts[current].spaceWidth;
                    } else if (wordWidth > maxWidth) {
                        if (splitLong) {
                            line += word;
                        } else {
                            pos = wordStart;
                        }
                        splitLong = false;
                        lineBreak = true;
                    } else {
                        pos = wordStart;
                        lineBreak = true;
                    }
                }
                // A line that ended at a break marker is counted through measureLines; any other
                // line counts as one row.
                height += (hadBreak ? this.measureLines(line, 0) : 1) * (fonts[current].getHeight() + lineSpacing);
                lineBreak = false;
            }
        } catch (Exception ex) {
            // measuring stops at the first failure; the height so far is returned
        }
        return height;
    }

    /**
     * Shows the text for the first 600 ms of each cycle and nothing after that. The first call
     * past 900 ms restarts the cycle, so the text is hidden for about 300 ms. Each TextRenderer
     * keeps its own timer.
     */
    public final void drawBlinking(Graphics graphics, String text, int x, int y, int align, int maxWidth, int lineSpacing) {
        if (MemoryGameCanvas.currentTime - lastTime < 600L) {
            this.drawText(graphics, text, x, y, align, maxWidth, lineSpacing);
            return;
        }
        if (MemoryGameCanvas.currentTime - lastTime > 900L) {
            lastTime = MemoryGameCanvas.currentTime;
        }
    }

    public static int lineHeight() {
        return fonts[current].getHeight();
    }

    /**
     * The shift halves with truncation; for example, 13 gives 6.
     */
    public static int halfLineHeight() {
        return fonts[current].getHeight() >> 1;
    }

    /**
     * Measures up to the first break marker. A '^' skips itself and the next character, and spaces
     * add their glyph width without spacing. For example, "ab" with widths 5 and 6 and spacing 1
     * gives 13.
     */
    public static int measureWidth(final String s) {
        int width = 0;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                break;
            }
            if (s.charAt(i) == '^') {
                ++i;
            } else {
                width += fonts[current].getCharWidth(s.charAt(i));
                if (s.charAt(i) != ' ') {
                    width += fonts[current].spacing;
                }
            }
        }
        return width;
    }

    /**
     * Counts rows as one plus one per break marker, and stops early when a glyph would end past
     * 176; align only feeds alignWith for the x of each new row.
     */
    private int measureLines(String text, int align) {
        int lines = 1;
        int x = 0;
        for (int j = 0; j < text.length(); ++j) {
            char ch;
            if ((ch = text.charAt(j)) == '^') {
                continue;
            }
            if (ch == '\\' && j + 1 < text.length() && text.charAt(j + 1) == 'n') {
                j += 2;
                x = alignWith(text.substring(j), align, 0, -1);
                j--;
                ++lines;
            } else if (ch == ' ') {
                x += fonts[current].spaceWidth;
            } else {
                int[] glyph;
                if ((glyph = fonts[current].getGlyphPosition(ch)) != null) {
                    if (fonts[current].getCharWidth(ch) + x > 0 && fonts[current].getCharWidth(ch) + x > 176) {
                        break;
                    }
                }
                if (glyph != null) {
                    x += fonts[current].getCharWidth(ch);
                } else {
                    x += fonts[current].spaceWidth;
                }
                x += fonts[current].spacing;
            }
        }
        return lines;
    }

    /**
     * Measures up to the first break marker, ignoring '^' and a final trailing space. It shifts x
     * left by half the width for align 1 or the full width for align 2. A space adds both its
     * glyph width and spaceWidth; mode 0 adds nextFrame per glyph. For example, x 88 with width 60
     * centres at 58.
     */
    private static int alignWith(final String s, final int align, final int x, final int mode) {
        int result = x;
        if (align != 0) {
            int width = 0;
            boolean stop = false;
            for (int i = 0; i < s.length() && !stop; ++i) {
                final char ch = s.charAt(i);
                if ((i != s.length() - 1 || ch != ' ') && ch != '^') {
                    if (ch == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                        stop = true;
                    } else {
                        width += fonts[current].getCharWidth(ch);
                        if (ch == ' ') {
                            width += fonts[current].spaceWidth;
                        } else {
                            width += fonts[current].spacing;
                            if (mode == 0) {
                                width += fonts[current].nextFrame(i == 0);
                            }
                        }
                    }
                }
            }
            if (align == 1) {
                result -= width / 2;
            } else if (align == 2) {
                result -= width;
            }
        }
        return result;
    }
}

/*
 * Shows a box of wrapped text that scrolls 5 px at a time. Text accumulates in a StringBuffer
 * through appendText. paint draws it at scrollY, clipped to the box, and records the bottom y in
 * textBottom. scroll compares that stored textBottom and scrollY with the box edges to decide
 * whether it may move, so it acts on the state of the last paint. Arrows and the underline are
 * drawn only while some text lies outside the box.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScroller {

    public boolean bordered;
    public TextRenderer font;
    public StringBuffer text;
    public int x;
    public int y;
    public int width;
    public int height;
    public int padding;
    public int align;
    public int textX;
    /**
     * y where the first line is drawn; it moves above the box top as the text is scrolled down.
     */
    public int scrollY;
    /**
     * Bottom y of the text as of the last paint.
     */
    public int textBottom;
    public boolean underlined;
    public Image arrowImage;
    public int borderColor;
    public int underlineColor;
    /**
     * Count of whole lines scrolled out above the box, maintained by scroll.
     */
    private int scrollOffset;
    private int lineCount;
    private boolean filled;
    private int fillColor;

    public TextScroller(TextRenderer fontRef, int x, int y, int width, int height, int padding, int align, boolean bordered, boolean underlined) {
        borderColor = 0;
        underlineColor = 15002604;
        filled = false;
        this.font = fontRef;
        this.text = new StringBuffer("");
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.bordered = bordered;
        this.align = align;
        this.underlined = underlined;
        // Text starts padding pixels inside the top edge.
        this.scrollY = this.textBottom = this.y + this.padding;
        this.textX = this.x + this.padding;
        // drawText aligns around textX, so centred text anchors at the box middle and
        // right-aligned text at 2 × padding in from the right edge.
        if (this.align == 1) {
            this.textX = this.x + (this.width >> 1);
        } else if (this.align == 2) {
            this.textX = this.x + this.width - this.padding * 2;
        }
        try {
            // If the image fails to load, the exception is printed and arrowImage stays null.
            this.arrowImage = Image.createImage("/iconos-scroller.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.scrollOffset = 0;
        this.updateLineCount();
    }

    /**
     * Smallest count whose rows cover the height, plus the lines scrolled past; for example,
     * height 50 with 12 px lines gives 5, since 4 × 12 = 48 < 50.
     */
    private void updateLineCount() {
        this.lineCount = 0;
        while (this.lineCount * TextRenderer.lineHeight() < this.height) {
            this.lineCount++;
        }
        this.lineCount += this.scrollOffset;
    }

    public final void appendText(String s, boolean newLine) {
        if (newLine) {
            // Prepends the two-character break marker that TextRenderer treats as a new line.
            s = "\\n" + s;
        }
        this.text.append(s);
        System.gc();
    }

    public final void paint(Graphics graphics) {
        if (this.filled) {
            graphics.setColor(this.fillColor);
            graphics.fillRect(this.x, this.y, this.width, this.height);
        }
        if (this.bordered) {
            graphics.setColor(this.borderColor);
            graphics.drawRect(this.x, this.y, this.width, this.height);
        }
        // Clips one pixel inside the border so text cannot overdraw it; the clip is then reset to
        // the full 176 x 208 area.
        graphics.setClip(this.x + 1, this.y + 1, this.width - 2, this.height - 2);
        // Wraps to the box width minus padding on both sides.
        this.textBottom = this.font.drawText(graphics, this.text.toString(), this.textX, this.scrollY, this.align, this.width - this.padding * 2, 0);
        graphics.setClip(0, 0, 176, 208);
        // The middle scroll icon sits just right of the box, centred vertically.
        MemoryGameCanvas.drawImageRegion(graphics, this.arrowImage, Tables.scrollIconRegion[0], Tables.scrollIconRegion[1], Tables.scrollIconRegion[2], Tables.scrollIconRegion[3], this.x + this.width, this.y + (this.height >> 1) - (Tables.scrollIconRegion[3] >> 1), 0, 0);
        // When all text fits, the arrows and underline are skipped.
        if (this.textBottom <= this.y + this.height && this.scrollY >= this.y) {
            return;
        }
        if (this.arrowImage == null) {
            return;
        }
        graphics.setColor(7109515);
        if (this.textBottom > this.y + this.height) {
            this.drawDownArrow(graphics);
        }
        if (this.scrollY < this.y) {
            this.drawUpArrow(graphics);
        }
        if (this.underlined) {
            graphics.setColor(this.underlineColor);
            graphics.drawLine(this.x + 10, this.y + this.height - 1, this.x + this.width - 20, this.y + this.height - 1);
        }
    }

    public final void scroll(int direction) {
        if (direction == 0) {
            if (this.textBottom > this.y + this.height) {
                // Moves text up only while some lies below the box, then counts lines now fully
                // above it. For example, y 20, 12 px lines, scrollY 3 and offset 0 gives 3 < 8, so
                // offset becomes 1.
                this.scrollY -= 5;
                while (this.scrollY + this.scrollOffset * TextRenderer.lineHeight() < this.y - TextRenderer.lineHeight()) {
                    this.scrollOffset++;
                }
            }
        } else if (direction == 1 && this.scrollY < this.y) {
            // Moves text down only while its top is above the box, uncounting lines that come back
            // into view.
            this.scrollY += 5;
            while (this.scrollY + this.scrollOffset * TextRenderer.lineHeight() > this.y) {
                this.scrollOffset--;
            }
        }
        this.updateLineCount();
    }

    private void drawUpArrow(Graphics graphics) {
        // The up arrow sits above the middle icon and moves up as bounceOffset grows; the down
        // arrow mirrors it below.
        MemoryGameCanvas.drawImageRegion(graphics, this.arrowImage, Tables.upArrowRegion[0], Tables.upArrowRegion[1], Tables.upArrowRegion[2], Tables.upArrowRegion[3], this.x + this.width, this.y + (this.height >> 1) - Tables.upArrowRegion[3] - (Tables.scrollIconRegion[3] >> 1) - MemoryGameCanvas.bounceOffset, 0, 0);
    }

    private void drawDownArrow(Graphics graphics) {
        MemoryGameCanvas.drawImageRegion(graphics, this.arrowImage, Tables.downArrowRegion[0], Tables.downArrowRegion[1], Tables.downArrowRegion[2], Tables.downArrowRegion[3], this.x + this.width, this.y + (this.height >> 1) + (Tables.scrollIconRegion[3] >> 1) + MemoryGameCanvas.bounceOffset, 0, 0);
    }
}

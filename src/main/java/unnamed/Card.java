/*
 * Animates one card of a pairs board through three states kept in state: 0 face-down, 2 face-up
 * and 1 matched. The constructor loads three image strips into static fields shared by all cards.
 * turnFaceUp, turnFaceDown and markMatched only reset state, frame and timer. paint and
 * paintCleared draw the current frame and advance it at most once per 100 ms of
 * MemoryGameCanvas.currentTime. paint draws only unmatched cards and paintCleared only matched
 * ones, so calling both draws each card once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Card {

    public int pairIndex;
    private int x;
    private int y;
    private int[] frameCounts;
    public boolean done;
    public int state;
    private int frame;
    private long lastTime;
    public static Image lockedImage;
    public static Image clearImage;
    /**
     * Must be allocated before the first Card is built, with a slot for every pairIndex used;
     * constructors fill empty slots on demand.
     */
    public static Image[] pairImages;

    public Card(int pairIndex, int x, int y) {
        this.pairIndex = pairIndex;
        this.x = x;
        this.y = y;
        this.frameCounts = new int[3];
        if (Card.lockedImage == null) {
            Card.lockedImage = MemoryGameCanvas.loadImage("/lockedCard.png");
        }
        this.frameCounts[0] = Card.lockedImage.getWidth() / 28;
        if (Card.clearImage == null) {
            Card.clearImage = MemoryGameCanvas.loadImage("/clear.png");
        }
        this.frameCounts[1] = Card.clearImage.getWidth() / 36;
        if (Card.pairImages[this.pairIndex] == null) {
            Card.pairImages[this.pairIndex] = MemoryGameCanvas.loadImage("/pareja-" + (this.pairIndex + 1) + ".png");
        }
        this.frameCounts[2] = Card.pairImages[this.pairIndex].getWidth() / 28;
        // Both entries end up holding the length of one combined strip: pair frames, then locked
        // frames. For example, a 56 px pair strip and a 112 px locked strip give 2 + 4 = 6.
        this.frameCounts[0] = (this.frameCounts[2] = this.frameCounts[2] + this.frameCounts[0]);
        this.state = 0;
        // Starting on the last combined frame shows the card back.
        this.frame = this.frameCounts[this.state] - 1;
        this.lastTime = MemoryGameCanvas.currentTime;
        this.done = false;
    }

    public final boolean isFaceDown() {
        return this.state == 0;
    }

    public final void turnFaceUp() {
        this.state = 2;
        // Starts at the back frame; paint then counts down to frame 0, the face.
        this.frame = this.frameCounts[0] - 1;
        this.lastTime = MemoryGameCanvas.currentTime;
    }

    public final void turnFaceDown() {
        this.state = 0;
        // From the face at frame 0, paint counts up to the back frame.
        this.frame = 0;
        this.lastTime = MemoryGameCanvas.currentTime;
    }

    public final void markMatched() {
        this.state = 1;
        this.frame = 0;
        this.lastTime = MemoryGameCanvas.currentTime;
    }

    public final void paint(Graphics graphics) {
        if (this.state == 1) {
            return;
        }
        int column = this.frame;
        int height;
        try {
            height = ((this.frame < 2) ? Card.pairImages[this.pairIndex].getHeight() : Card.lockedImage.getHeight());
        } catch (Exception ex) {
            ++this.frame;
            return;
        }
        switch (this.state) {
            case 2:
            case 0: {
                // the first two frames come from the pair image, the rest from the locked card
                if (this.frame >= 2) {
                    column -= 2;
                }
                MemoryGameCanvas.drawImageRegion(graphics, (this.frame < 2 ? Card.pairImages[this.pairIndex] : Card.lockedImage), column * 28, 0, 28, height, this.x - 14, this.y - (height >> 1), 0, 0);
                break;
            }
        }
        if (MemoryGameCanvas.currentTime - this.lastTime > 100L) {
            this.lastTime = MemoryGameCanvas.currentTime;
            // In the 6-frame example, opening steps 5, 4, 3, 2, 1, 0: frames 5 to 2 show locked
            // columns 3 to 0, and frames 1 and 0 show pair columns 1 and 0.
            switch (this.state) {
                case 0: {
                    if (this.frame < this.frameCounts[0] - 1) {
                        ++this.frame;
                        return;
                    }
                    break;
                }
                case 2: {
                    if (this.frame > 0) {
                        --this.frame;
                        break;
                    }
                    break;
                }
            }
        }
    }

    public final void paintCleared(Graphics graphics) {
        if (this.state != 1) {
            return;
        }
        MemoryGameCanvas.drawImageRegion(graphics, Card.clearImage, this.frame * 36, 0, 36, 36, this.x - 18, this.y - 18, 0, 0);
        if (MemoryGameCanvas.currentTime - this.lastTime > 100L) {
            this.lastTime = MemoryGameCanvas.currentTime;
            if (this.frame < this.frameCounts[1] - 1) {
                ++this.frame;
                return;
            }
            // Reaching the last clear frame sets done and steps back one, so later ticks alternate
            // between the last two frames.
            this.done = true;
            --this.frame;
        }
    }
}

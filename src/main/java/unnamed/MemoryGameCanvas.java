/*
 * Runs a 176x208 pairs-matching card game on a MIDP GameCanvas. The thread from start() calls
 * runState about every 90 ms, and runState switches on the static state field. Most state values
 * come in pairs: an N000 step that loads or resets something once, and an N005 step that reads
 * keys and draws on each frame. keyPressed and keyReleased turn key codes into bit masks, which
 * the frames take and test with hasKey. Play uses a 6x6 grid of Card objects holding 18 pairs, and
 * a finished game may add a name and score to a 4x5 ranking. The language choice and the ranking
 * are kept in two RMS record stores.
 */
package unnamed;

import Main.Midlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// MemoryGameCanvas — Main screen
public final class MemoryGameCanvas extends GameCanvas implements Runnable {

    /**
     * Index 0..2 of the timed choice on the level screen. The left and right combinations wrap it
     * around, and confirming maps it to 60, 120 or 300 seconds.
     */
    private static int selectedLevel;
    /**
     * Label shown between the bouncing arrows. It is rebuilt only when selectedLevel changes or
     * after 42000 sets it to null, and selectedLabelWidth caches its measured width for placing
     * the arrows.
     */
    private String selectedLabel;
    private int selectedLabelWidth;
    /**
     * 0 for the untimed game and 1..3 for the timed ones. It doubles as the ranking level index
     * passed to findRankSlot and insertScore, and isTimedMode tests it for non-zero.
     */
    private static int timedLevel;
    private static Random random;
    /**
     * Last raw draw made by randomInRange, kept between calls.
     */
    private static int randomValue;
    private static byte stringCount;
    /**
     * Has 12 slots, but this class fills only 0 and 1, with the descriptions that 42005 scrolls
     * along the bottom; the menu cursor picks which one is shown.
     */
    private static String[] menuItems;
    public static TextRenderer font;
    public static TextScroller helpScroller;
    public static int[] languageOrder;
    /**
     * Position in languageOrder, or -1 while no language has been chosen. persistLanguage stores
     * it as one signed byte, so -1 survives a save and a load.
     */
    public static int languageIndex;
    public static TextLoader textTable;
    public static Menu menu;
    /**
     * Set false by stop() to end the run loop; it is volatile, so the loop sees the write
     * whichever thread makes it.
     */
    private volatile boolean running;
    public static Midlet midlet;
    /**
     * Clock read at the top of each frame, which every timer in runState compares against.
     * limitFrameRate overwrites it part-way through the frame.
     */
    public static long currentTime;
    /**
     * Start time of the current timed phase: the logo delay, the win message and the multi-tap
     * window of name entry all measure from it.
     */
    public static long stateStartTime;
    public static long frameEndTime;
    private static int frameDuration;
    public static SoundManager sound;
    public static boolean soundEnabled;
    /**
     * Which chick image 0..5 was picked for this game; the win screen loads the normal image with
     * the same number.
     */
    public static int chickVariant;
    private static Image backgroundImage;
    private static Image titleImage;
    private static Image iconBarImage;
    private static Image okIcon;
    private static Image noIcon;
    private static Image backIcon;
    private static Image controlsImage;
    private static Image chickShadowImage;
    public static int maxNameLength;
    public static String enteredName;
    public static int lastKeyIndex;
    public static int keyCycleIndex;
    /**
     * Multi-tap letters for each digit key, indexed by the digit that keyToIndex returns.
     */
    public static char keyLetters[][];
    /**
     * Most menu screens draw only while this is set and clear it afterwards. Several of them set
     * it again on every frame, so they repaint continuously.
     */
    public static boolean needsRedraw;
    /**
     * Tells 16005 to write the language on the first frame after its screen has been drawn.
     */
    public static boolean needsSave;
    public static String currentText;
    public static int currentTextWidth;
    /**
     * X position of the scrolling description on the level screen. It goes back to the right edge,
     * 176, whenever the menu cursor moves.
     */
    private static int scrollX;
    public int splashTextHeight = 0;
    /**
     * Value of the runState case that runs on the next frame.
     */
    public static int state;
    public static String timeLabel;
    public static int timeLabelWidth;
    public static int countWidth;
    public static int clockWidth;
    /**
     * Step counter for the loading sequence of state 30000, which runs over several frames.
     */
    private static int subState;
    /**
     * Indexed [column][row]. A cell is null when it is empty or when its card has been cleared
     * away.
     */
    private static Card tiles[][];
    /**
     * Pixel point of cell (0,0). Each step adds 28 px, so the last column and row fall at x 158
     * and y 178.
     */
    private static int gridX;
    private static int gridY;
    /**
     * Countdown for timed games, lowered by one for each second that passes in 30005.
     */
    private static int secondsLeft;
    private static long lastTickTime;
    /**
     * Seconds played in a timed game, used as its ranking score; untimed games are scored by
     * moveCount instead.
     */
    private static int secondsElapsed;
    /**
     * Counts every second pick, whether or not the two cards matched.
     */
    private static int moveCount;
    /**
     * Pairs not yet found; it is set to 18 once the board is ready.
     */
    private static int pairsLeft;
    /**
     * Set by drawTiles, and true only on a frame that finds the grid already empty.
     */
    private static boolean allCleared;
    /**
     * Cursor cell as {column, row}.
     */
    private static int cursor[];
    /**
     * Pair index of the first and of the second revealed card, or -1 when none is picked.
     * hideRevealed is told the two cards match when these are equal.
     */
    private static int firstPick;
    private static int secondPick;
    /**
     * Time of the second pick, which starts the 2-second display of the two revealed cards.
     */
    private static long secondPickTime;
    public long lastFrameTime = 0L;
    /**
     * Bits of the keys pressed since a frame last took them, set by keyPressed on the event
     * thread.
     */
    public static int pressedKeys;
    public static int heldKeys;
    /**
     * currentKeys is the latest set of pressed keys, and previousKeys is the set it replaced while
     * a cursor combination was held. pollKeys returns currentKeys, so a held key keeps acting on
     * every frame.
     */
    public static int currentKeys;
    public static int previousKeys;
    public static long lastKeyTime;
    /**
     * Ranking tables indexed [level][slot], with five slots per level; a score of 0 marks an empty
     * slot.
     */
    public static int scores[][];
    public static String names[][];
    public static String headerText;
    private int category;
    private int scrollOffset;
    /**
     * Y just past the last row drawn on the ranking screen. handleRankingInput runs before this is
     * recomputed, so it reads the previous frame's value.
     */
    private int listBottom;
    /**
     * Moves between -bounceRange and +bounceRange by one step per updateBounce call; it nudges the
     * arrows and pads the ranking header.
     */
    public static int bounceOffset;
    public static int bounceRange;
    private static boolean bounceUp;

    /**
     * false keeps key events flowing to keyPressed and keyReleased. Full screen mode gives the
     * fixed 176x208 layout the whole display.
     */
    public MemoryGameCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Must be called once to begin; the new thread runs init and then the frame loop in run.
     */
    public final void start() {
        running = true;
        (new Thread(this)).start();
    }

    /**
     * Reads the saved language before the first frame: initState may overwrite the -1 set here.
     * The game then starts at the logo state.
     */
    private void init() {
        languageIndex = -1;
        initLanguageOrder();
        sound = new SoundManager();
        initState();
        state = 10000;
    }

    private void stop() {
        running = false;
    }

    private void renderFrame() {
        runState(getGraphics());
    }

    /**
     * Each pass stamps currentTime, runs one state step, shows the back buffer, lets the sound
     * manager update and then throttles. The loop returns once running has turned false.
     */
    public final void run() {
        init();
        do
            if (running) {
                currentTime = System.currentTimeMillis();
                renderFrame();
                flushGraphics();
                sound.refresh();
                // limitFrameRate resets currentTime before it may sleep. frameDuration below
                // therefore counts from that point, including that sleep, and not from the top of
                // the frame.
                limitFrameRate();
                frameEndTime = System.currentTimeMillis();
                frameDuration = (int) (frameEndTime - currentTime);
                // Pads a short frame out to 50 ms. An interrupted sleep prints the trace and stops
                // the loop.
                if (frameDuration < 50) {
                    try {
                        Thread.sleep(50 - frameDuration);
                    } catch (InterruptedException interruptedexception) {
                        interruptedexception.printStackTrace();
                        stop();
                    }
                }
            } else {
                return;
            }

        while (true);
    }

    private static int twice(int i) {
        return i << 1;
    }

    /**
     * Arithmetic shift, so odd values lose the remainder: half(25) is 12 and half(-25) is -13.
     */
    private static int half(int i) {
        return i >> 1;
    }

    /**
     * Keeps successive calls at least 90 ms apart: if the last one was 30 ms ago, it sleeps 60 ms.
     * The first call only records the time, because lastFrameTime starts at 0.
     */
    private void limitFrameRate() {
        try {
            currentTime = System.currentTimeMillis();
            if (lastFrameTime > 0L && currentTime < lastFrameTime + 90L)
                Thread.sleep((int) (90L - (currentTime - lastFrameTime)));
            lastFrameTime = currentTime;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Maps menu positions to the language numbers used by getLanguageCode: position 0 gives 0, and
     * positions 1..5 give 2..6.
     */
    private static void initLanguageOrder() {
        languageOrder = new int[6];
        languageOrder[0] = 0;
        languageOrder[1] = 2;
        languageOrder[2] = 3;
        languageOrder[3] = 4;
        languageOrder[4] = 5;
        languageOrder[5] = 6;
    }

    /**
     * Builds the two-letter prefix of the text file name from languageOrder[languageIndex]. For
     * example, position 0 gives EN and the file /EN_main.txt. languageIndex must be a valid
     * position, so every caller sets it to 0 or more first.
     */
    private static String getLanguageCode() {
        String s = "";
        switch (languageOrder[languageIndex]) {
            case 0:
                s += "EN";
                break;

            case 1:
                s += "DE";
                break;

            case 2:
                s += "ES";
                break;

            case 3:
                s += "FR";
                break;

            case 4:
                s += "IT";
                break;

            case 5:
                s += "PT";
                break;

            case 6:
                s += "PO";
                break;

            case 7:
                s += "RU";
                break;
        }
        return s;
    }

    /**
     * Loads the stored language into languageIndex before the logo state runs.
     */
    private static void initState() {
        state = 10000;
        needsRedraw = true;
        persistLanguage(false);
    }

    private static String getText(int i) {
        return textTable.getLine(i);
    }

    /**
     * Also caches the width, so headings can be centred in a panel of that width plus padding.
     */
    private void setCurrentText(int i) {
        currentText = getText(i);
        currentTextWidth = TextRenderer.measureWidth(currentText);
    }

    /**
     * Loads the menu and the shared images only when they are missing. Coming back to the main
     * menu after a game or after name entry therefore reloads only what was released.
     */
    private static void loadImages() {
        if (menu == null)
            menu = new Menu();
        if (backgroundImage == null)
            backgroundImage = loadImage("/mainBack.png");
        if (titleImage == null)
            titleImage = loadImage("/gameTitle.png");
        if (iconBarImage == null)
            iconBarImage = loadImage("/fondo_iconos.png");
        if (okIcon == null)
            okIcon = loadImage("/Icon_OK.png");
        if (noIcon == null)
            noIcon = loadImage("/Icon_NO.png");
        if (backIcon == null)
            backIcon = loadImage("/Icon_BACK.png");
    }

    /**
     * Frees the background, the title, font 0, the menu and every sound player before a game
     * loads. The icon bar and the button icons stay loaded for the gameplay screens.
     */
    private static void releaseImages() {
        backgroundImage = null;
        titleImage = null;
        TextRenderer.unloadFont(0);
        if (menu != null) {
            menu.reset();
            menu = null;
        }
        SoundManager.deallocateAll();
        sound.stopAll();
    }

    /**
     * Gameplay backdrop: the full-screen background, then the chick image centred across 176 px
     * with its bottom on the edge at 208.
     */
    private static void drawBackground(Graphics g) {
        drawImageAt(g, backgroundImage, 0, 0, 0);
        drawImageCenteredX(g, chickShadowImage, 0, 208 - chickShadowImage.getHeight(), 176);
    }

    /**
     * Picks one of three backgrounds and one of six chick images at random; chickVariant is kept
     * for the win screen.
     */
    private static void loadGameplayImages() {
        backgroundImage = loadImage("/gameplayBack_" + randomInRange(1, 3) + ".png");
        chickVariant = randomInRange(0, 5);
        chickShadowImage = loadImage("/Chick_shadow_" + chickVariant + ".png");
    }

    /**
     * Frees the gameplay pictures together with all cards and the shared card images.
     */
    private static void releaseGameplayImages() {
        backgroundImage = null;
        chickShadowImage = null;
        releaseTiles();
    }

    private static boolean isTimedMode() {
        if (timedLevel != 0)
            return true;
        return false;
    }

    /**
     * Runs one step of the state machine per frame. Every path ends below by resetting the clip to
     * the full screen and ticking the fonts.
     */
    private void runState(Graphics g) {
        switch (state) {
            case 10000:
                // The 2-second logo timer starts here.
                stateStartTime = currentTime;
                state = 11000;
                break;

            case 11000:
                // The logo is drawn once, after which needsRedraw stays false, and it stays on
                // screen while the timer runs.
                if (needsRedraw) {
                    try {
                        backgroundImage = Image.createImage("/kitmaker.png");
                    } catch (Exception exception) {
                    }
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 208);
                    drawImageCentered(g, backgroundImage, 0, 0, 176, 208);
                    needsRedraw = false;
                    // With nothing saved, the texts are loaded for language position 0 for now and
                    // languageIndex goes back to -1, which sends the flow below to the language
                    // menu. A saved choice loads its own texts and skips that menu.
                    if (languageIndex == -1 && languageOrder.length > 1) {
                        languageIndex = 0;
                        String textPath = "/" + getLanguageCode() + "_main.txt";
                        textTable = new TextLoader(textPath);
                        languageIndex = -1;
                    } else {
                        if (languageIndex == -1)
                            languageIndex = 0;
                        String textPath = "/" + getLanguageCode() + "_main.txt";
                        textTable = new TextLoader(textPath);
                    }
                }
                // After 2 s the logo is dropped, and the flow goes either to language selection
                // (12000) or straight to the sound question (13000).
                if (currentTime - stateStartTime > 2000L) {
                    backgroundImage = null;
                    if (languageIndex == -1)
                        state = 12000;
                    else
                        state = 13000;
                }
                break;

            case 12000:
                loadImages();
                // Menu 0 is the language list.
                menu.setMenu(0);
                needsRedraw = true;
                state = 12005;
                break;

            case 12005:
                int languageKeys = takeKeys();
                needsRedraw = true;
                // hasKey accepts any bit of the mask. 4098 matches either of the bits keyMask
                // gives KEY_NUM2 and abs code 1, and 8320 either of the bits for KEY_NUM8 and abs
                // code 2.
                if (hasKey(languageKeys, 4098)) {
                    menu.moveCursor(0);
                    needsRedraw = true;
                }
                if (hasKey(languageKeys, 8320)) {
                    menu.moveCursor(1);
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 78);
                    menu.paint(g, 30, 78, 0, 5, 0, 0);
                    drawOkButton(g);
                    needsRedraw = false;
                }
                // 49168 covers the KEY_NUM5 bit and the bits for abs codes 5 and 6. Here the
                // choice is saved before the texts are reloaded and the menu labels are rebuilt in
                // the new language.
                if (hasKey(languageKeys, 49168)) {
                    languageIndex = menu.cursor;
                    persistLanguage(true);
                    String textPath = "/" + getLanguageCode() + "_main.txt";
                    textTable = new TextLoader(textPath);
                    menu.buildLabels();
                    state = 13000;
                }
                break;

            case 13000:
                loadImages();
                // Asks whether sound should be on.
                currentText = getText(42);
                needsRedraw = true;
                state = 13005;
                break;

            case 13005:
                int soundKeys = takeKeys();
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    font.drawText(g, currentText, 88, 104, 1, 166, 0);
                    drawOkButton(g);
                    drawNoButton(g);
                    needsRedraw = false;
                }
                // Yes turns sound on and prepares player 0, and the 0x10000 bit (abs code 7)
                // answers no. Both answers lead to the splash.
                if (hasKey(soundKeys, 49168)) {
                    soundEnabled = true;
                    state = 14000;
                    sound.acquirePlayer((byte) 0);
                }
                if (hasKey(soundKeys, 0x10000)) {
                    soundEnabled = false;
                    state = 14000;
                }
                break;

            case 14000:
                try {
                    // A failed load leaves backgroundImage null, which drawImageAt then shows as a
                    // red square.
                    backgroundImage = Image.createImage("/splash.png");
                } catch (Exception exception) {
                }
                if (soundEnabled)
                    sound.playSound((byte) 0, true);
                // The wrapped height of the prompt is used in 14005 to place it 10 px above the
                // bottom edge.
                splashTextHeight = font.measureHeight(getText(55), 166, 0);
                needsRedraw = true;
                state = 14005;
                break;

            case 14005:
                int splashKeys = takeKeys();
                needsRedraw = true;
                drawImageAt(g, backgroundImage, 0, 0, 0);
                font.drawBlinking(g, getText(55), 88, 208 - splashTextHeight - 10, 1, 166, 0);
                // 16400 is the KEY_NUM5 bit plus the abs code 5 bit.
                if (hasKey(splashKeys, 16400)) {
                    backgroundImage = null;
                    state = 15000;
                }
                break;

            case 15000:
                loadImages();
                // Menu 1 is the main menu; back keys and finished screens return to this setup.
                menu.setMenu(1);
                sound.playSound((byte) 0, true);
                needsRedraw = true;
                state = 15005;
                break;

            case 15005:
                // needsRedraw is forced on, so the main menu repaints on every frame.
                needsRedraw = true;
                int mainKeys = takeKeys();
                if (hasKey(mainKeys, 4098)) {
                    menu.moveCursor(0);
                    needsRedraw = true;
                }
                if (hasKey(mainKeys, 8320)) {
                    menu.moveCursor(1);
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 78);
                    menu.paint(g, 30, 78, 0, 5, 0, 0);
                    drawOkButton(g);
                    drawNoButton(g);
                    needsRedraw = false;
                }
                if (hasKey(mainKeys, 49168) && menu.isCursorOn(10))
                    state = 42000;
                if (hasKey(mainKeys, 49168) && menu.isCursorOn(11))
                    state = 18000;
                if (hasKey(mainKeys, 49168) && menu.isCursorOn(12))
                    state = 43000;
                // The link item makes a platform request to a fixed address, ignoring any failure,
                // then frees the sounds and exits the MIDlet.
                if (hasKey(mainKeys, 49168) && menu.isCursorOn(14)) {
                    String url = "http://wap.publisher.example/";
                    try {
                        midlet.platformRequest(url);
                    } catch (Exception exception) {
                    }
                    SoundManager.deallocateAll();
                    midlet.exit();
                }
                if (hasKey(mainKeys, 49168) && menu.isCursorOn(13))
                    state = 20000;
                if (hasKey(mainKeys, 49168) && menu.isCursorOn(15))
                    state = 16000;
                // The 0x10000 key also opens the exit question.
                if (hasKey(mainKeys, 0x10000))
                    state = 16000;
                break;

            case 16000:
                currentText = getText(43);
                needsRedraw = true;
                needsSave = true;
                state = 16005;
                break;

            case 16005:
                int exitKeys = takeKeys();
                if (needsRedraw) {
                    TextRenderer.selectFont(0);
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 78);
                    font.drawText(g, currentText, 88, 104, 1, 166, 0);
                    drawOkButton(g);
                    drawBackButton(g);
                    needsRedraw = false;
                } else if (needsSave) {
                    persistLanguage(true);
                    needsSave = false;
                }
                // Yes exits at once; the 0x10000 key goes back to the main menu.
                if (hasKey(exitKeys, 49168)) {
                    midlet.exit();
                    break;
                }
                if (hasKey(exitKeys, 0x10000))
                    state = 15000;
                break;

            case 17000:
                // The same language list as at first start, reached from options. Back returns to
                // options without changing anything.
                menu.setMenu(0);
                needsRedraw = true;
                state = 17005;
                break;

            case 17005:
                int languageMenuKeys = takeKeys();
                needsRedraw = true;
                if (hasKey(languageMenuKeys, 4098)) {
                    menu.moveCursor(0);
                    needsRedraw = true;
                }
                if (hasKey(languageMenuKeys, 8320)) {
                    menu.moveCursor(1);
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 78);
                    menu.paint(g, 30, 78, 0, 5, 0, 0);
                    drawOkButton(g);
                    drawBackButton(g);
                    needsRedraw = false;
                }
                if (hasKey(languageMenuKeys, 0x10000))
                    state = 18000;
                // Unlike the first-start path, this one reloads the texts before saving the
                // choice.
                if (hasKey(languageMenuKeys, 49168)) {
                    languageIndex = menu.cursor;
                    String textPath = "/" + getLanguageCode() + "_main.txt";
                    textTable = new TextLoader(textPath);
                    menu.buildLabels();
                    persistLanguage(true);
                    state = 18000;
                }
                break;

            case 18000:
                // Menu 3 is the options list.
                menu.setMenu(3);
                needsRedraw = true;
                state = 18005;
                break;

            case 18005:
                needsRedraw = true;
                int optionKeys = takeKeys();
                if (hasKey(optionKeys, 4098)) {
                    menu.moveCursor(0);
                    needsRedraw = true;
                }
                if (hasKey(optionKeys, 8320)) {
                    menu.moveCursor(1);
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 78);
                    menu.paint(g, 30, 78, 0, 5, 0, 0);
                    drawOkButton(g);
                    drawBackButton(g);
                    needsRedraw = false;
                }
                // Turning sound off frees every player, and turning it on restarts looping sound
                // 0. The labels are rebuilt after the flag changes, and the screen is redrawn.
                if (hasKey(optionKeys, 49168) && menu.isCursorOn(25)) {
                    if (soundEnabled) {
                        soundEnabled = false;
                        SoundManager.deallocateAll();
                    } else {
                        soundEnabled = true;
                        sound.playSound((byte) 0, true);
                    }
                    menu.buildLabels();
                    needsRedraw = true;
                }
                if (hasKey(optionKeys, 0x10000))
                    state = 15000;
                if (hasKey(optionKeys, 49168) && menu.isCursorOn(27))
                    state = 17000;
                if (hasKey(optionKeys, 49168) && menu.isCursorOn(28))
                    state = 46000;
                break;

            case 20000:
                // Menu 4 is the help list.
                menu.setMenu(4);
                needsRedraw = true;
                state = 20005;
                break;

            case 20005:
                int helpKeys = takeKeys();
                needsRedraw = true;
                if (hasKey(helpKeys, 4098)) {
                    menu.moveCursor(0);
                    needsRedraw = true;
                } else if (hasKey(helpKeys, 8320)) {
                    menu.moveCursor(1);
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 78);
                    menu.paint(g, 30, 78, 0, 5, 0, 0);
                    drawOkButton(g);
                    drawBackButton(g);
                    needsRedraw = false;
                }
                // Each branch breaks right after picking its screen, so the later checks and the
                // back key are not tested on that frame.
                if (hasKey(helpKeys, 49168) && menu.isCursorOn(34)) {
                    state = 21000;
                    break;
                }
                if (hasKey(helpKeys, 49168) && menu.isCursorOn(33)) {
                    state = 24000;
                    break;
                }
                if (hasKey(helpKeys, 49168) && menu.isCursorOn(32)) {
                    state = 23000;
                    break;
                }
                if (hasKey(helpKeys, 49168) && menu.isCursorOn(31)) {
                    state = 22000;
                    break;
                }
                if (hasKey(helpKeys, 0x10000))
                    state = 15000;
                break;

            case 21000:
                // Text shown on the screen reached through help item 34.
                currentText = getText(30);
                state = 21005;
                needsRedraw = true;
                break;

            case 21005:
                int aboutKeys = takeKeys();
                if (needsRedraw) {
                    TextRenderer.selectFont(0);
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 65);
                    font.drawText(g, currentText, 88, 65, 1, 176, 0);
                    drawBackButton(g);
                    needsRedraw = false;
                }
                if (hasKey(aboutKeys, 0x10000))
                    state = 20000;
                break;

            case 22000:
                // The controls picture is loaded only for this screen and released again on
                // leaving it.
                controlsImage = loadImage("/controls.png");
                setCurrentText(18);
                needsRedraw = true;
                state = 22005;
                break;

            case 22005:
                int controlsKeys = takeKeys();
                if (needsRedraw) {
                    TextRenderer.selectFont(0);
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 65);
                    // Heading panel: the text is centred at x 88, so the panel starts 5 px left of
                    // half the text width and is 10 px wider than the text.
                    drawRoundPanel(g, 0xa914b4, 0x730e7b, 88 - half(currentTextWidth) - 5, 65, currentTextWidth + 10, TextRenderer.lineHeight() - 0, true);
                    font.drawText(g, currentText, 88, 65, 1);
                    drawImageAt(g, controlsImage, 88 - half(controlsImage.getWidth()), 90, 0);
                    TextRenderer.selectFont(0);
                    // The labels beside the controls picture sit at fixed positions, 16 px apart,
                    // starting at y 90.
                    font.drawText(g, getText(51), 61, 90, 0);
                    font.drawText(g, getText(49), 68, 106, 0);
                    font.drawText(g, getText(48), 71, 122, 0);
                    font.drawText(g, getText(52), 65, 138, 0);
                    font.drawText(g, getText(50), 57, 154, 0);
                    drawBackButton(g);
                    needsRedraw = false;
                }
                if (hasKey(controlsKeys, 0x10000)) {
                    controlsImage = null;
                    state = 20000;
                }
                break;

            case 23000:
                setCurrentText(20);
                // The scroller covers 83 px from y 95, starting at x 5, with its width reduced by
                // the scroll icon region plus 10. 24000 builds the same scroller with other texts
                // and shares 23005.
                helpScroller = new TextScroller(font, 5, 95, 176 - Tables.scrollIconRegion[2] - 10, 83, 2, 0, false, false);
                helpScroller.appendText(getText(46), false);
                state = 23005;
                break;

            case 23005:
                // pollKeys returns the held set, so holding a scroll key keeps scrolling on every
                // frame.
                int textKeys = pollKeys();
                needsRedraw = true;
                if (needsRedraw) {
                    TextRenderer.selectFont(0);
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 65);
                    drawRoundPanel(g, 0xa914b4, 0x730e7b, 88 - half(currentTextWidth) - 5, 65, currentTextWidth + 10, TextRenderer.lineHeight() - 0, true);
                    font.drawText(g, currentText, 88, 65, 1);
                    TextRenderer.selectFont(0);
                    helpScroller.paint(g);
                    updateBounce();
                    drawBackButton(g);
                    needsRedraw = false;
                }
                // 8320 scrolls with argument 0 and 4098 with argument 1. Any other key goes
                // through releaseKeys, which drops the held state.
                if (hasKey(textKeys, 8320)) {
                    helpScroller.scroll(0);
                    needsRedraw = true;
                } else if (hasKey(textKeys, 4098)) {
                    helpScroller.scroll(1);
                    needsRedraw = true;
                } else {
                    releaseKeys(textKeys);
                }
                if (hasKey(textKeys, 0x10000))
                    state = 20000;
                break;

            case 24000:
                setCurrentText(19);
                helpScroller = new TextScroller(font, 5, 95, 176 - Tables.scrollIconRegion[2] - 10, 83, 2, 0, false, false);
                helpScroller.appendText(getText(47), false);
                state = 23005;
                break;

            case 30000:
                switch (subState) {
                    case 0:
                        // Loading is split over five frames with one step each, so a progress line
                        // with growing dots appears between the slow steps.
                        releaseImages();
                        clearGrid();
                        TextRenderer.selectFont(0);
                        // The HUD widths are measured once here: the label, a three-digit count
                        // and a clock as wide as 0:00.
                        timeLabel = getText(35);
                        timeLabelWidth = TextRenderer.measureWidth(timeLabel);
                        countWidth = TextRenderer.measureWidth("000");
                        clockWidth = TextRenderer.measureWidth("0:00");
                        subState++;
                        break;

                    case 1:
                        TextRenderer.selectFont(0);
                        loadGameplayImages();
                        drawBackground(g);
                        font.drawText(g, getText(8) + ".", 10, 208 - TextRenderer.lineHeight() - 10, 0);
                        subState++;
                        break;

                    case 2:
                        drawBackground(g);
                        font.drawText(g, getText(8) + "..", 10, 208 - TextRenderer.lineHeight() - 10, 0);
                        // placeTiles puts pair indices 0..17 on random free cells. Calling it in
                        // this step and the next gives each pair its two cards, filling all 36
                        // cells.
                        placeTiles();
                        subState++;
                        sound.acquirePlayer((byte) 2);
                        sound.acquirePlayer((byte) 1);
                        break;

                    case 3:
                        drawBackground(g);
                        font.drawText(g, getText(8) + "...", 10, 208 - TextRenderer.lineHeight() - 10, 0);
                        placeTiles();
                        subState++;
                        break;

                    case 4:
                        drawBackground(g);
                        // The counters and the second timer restart here, so time counts from the
                        // moment the board is ready.
                        moveCount = 0;
                        secondsElapsed = 0;
                        lastTickTime = currentTime;
                        pairsLeft = 18;
                        font.drawText(g, getText(8) + ".", 10, 208 - TextRenderer.lineHeight() - 10, 0);
                        cursor = new int[2];
                        state = 30005;
                        // releaseKeys(0) clears the current keys when no previous set is stored.
                        releaseKeys(0);
                        subState++;
                        break;

                    default:
                        subState = 0;
                        break;
                }
                break;

            case 30005:
                int gameKeys = takeKeys();
                drawBackground(g);
                TextRenderer.selectFont(0);
                // Move counter panel: the panel is wide enough for the label plus three digits,
                // and the count is drawn at its far end.
                drawRoundPanel(g, 0xa914b4, 0x730e7b, 1, 5, timeLabelWidth + countWidth + 10, TextRenderer.lineHeight(), true);
                font.drawText(g, timeLabel, 6, 5, 0);
                TextRenderer.selectFont(0);
                font.drawText(g, String.valueOf(moveCount), 6 + timeLabelWidth + countWidth, 5, 2);
                if (isTimedMode()) {
                    drawRoundPanel(g, 0xa914b4, 0x730e7b, 145 - half(clockWidth) - 5, 5, clockWidth + 10, TextRenderer.lineHeight(), true);
                    // Clock text: 65 seconds shows as 1:05.
                    int minutes = secondsLeft / 60;
                    int seconds = secondsLeft % 60;
                    font.drawText(g, minutes + ":" + (seconds > 9 ? String.valueOf(seconds) : "0" + seconds), 145, 5, 1);
                    // One second is counted on each frame that finds more than 1000 ms since the
                    // last tick. Going below 0 ends the game, with the clock held at 0.
                    if (currentTime - lastTickTime > 1000L) {
                        lastTickTime = currentTime;
                        secondsLeft--;
                        secondsElapsed++;
                        if (secondsLeft < 0) {
                            state = 40005;
                            secondsLeft = 0;
                        }
                    }
                }
                drawTiles(g);
                if (pairsLeft > 0)
                    drawCursor(g);
                drawBackButton(g);
                moveCursor(gameKeys);
                // Once both picks are shown, they are settled after 2 s or on the next 16400
                // press. hideRevealed runs before pickTile, so that same press clears the pair and
                // also turns the card under the cursor.
                if (firstPick != -1 && secondPick != -1 && (currentTime - secondPickTime > 2000L || hasKey(gameKeys, 16400)))
                    hideRevealed(firstPick == secondPick);
                if (hasKey(gameKeys, 16400))
                    pickTile();
                // Leaving mid-game frees the sounds, the gameplay images and all cards before
                // returning to the main menu.
                if (hasKey(gameKeys, 0x10000)) {
                    SoundManager.deallocateAll();
                    sound.stopAll();
                    releaseGameplayImages();
                    state = 15000;
                }
                // allCleared comes from drawTiles above, so the win state starts one frame after
                // the last card is gone.
                if (allCleared)
                    state = 47000;
                break;

            case 40005:
                int timeUpKeys = takeKeys();
                drawBackground(g);
                TextRenderer.selectFont(0);
                if (isTimedMode()) {
                    // When time is up the clock shows 0:00. clearNext then removes the remaining
                    // cards one per frame while the message stays up, and only the abs code 6 key
                    // (32768) leaves.
                    drawRoundPanel(g, 0xa914b4, 0x730e7b, 145 - half(clockWidth) - 5, 5, clockWidth + 10, TextRenderer.lineHeight(), true);
                    font.drawText(g, "0:00", 145, 5, 1);
                }
                drawTiles(g);
                TextRenderer.selectFont(0);
                font.drawText(g, getText(54), 88, 104 - TextRenderer.lineHeight(), 1, 156, 0);
                clearNext();
                drawOkButton(g);
                if (hasKey(timeUpKeys, 32768)) {
                    releaseGameplayImages();
                    state = 15000;
                }
                break;

            case 42000:
                // Setting selectedLabel to null makes 42005 build the label on its first frame.
                selectedLevel = 0;
                selectedLabel = null;
                menu.setMenu(2);
                // Two descriptions are loaded, one for each level menu entry, and the cursor
                // position picks which one is shown.
                menuItems[0] = getText(31);
                menuItems[1] = getText(32);
                needsRedraw = true;
                state = 42005;
                break;

            case 42005:
                needsRedraw = true;
                int levelKeys = takeKeys();
                boolean levelChanged = false;
                if (hasKey(levelKeys, 4098)) {
                    menu.moveCursor(0);
                    needsRedraw = true;
                    scrollX = 176;
                }
                if (hasKey(levelKeys, 8320)) {
                    menu.moveCursor(1);
                    needsRedraw = true;
                    scrollX = 176;
                }
                // 1032 is the KEY_NUM4 and abs code 3 bits, and 2080 the KEY_NUM6 and abs code 4
                // bits. They change the timed choice only while the cursor is on item 21, wrapping
                // 0 to 2 and 2 to 0.
                if (hasKey(levelKeys, 1032) && menu.isCursorOn(21)) {
                    selectedLevel--;
                    if (selectedLevel < 0)
                        selectedLevel = 2;
                    needsRedraw = true;
                    levelChanged = true;
                }
                if (hasKey(levelKeys, 2080) && menu.isCursorOn(21)) {
                    selectedLevel++;
                    if (selectedLevel > 2)
                        selectedLevel = 0;
                    needsRedraw = true;
                    levelChanged = true;
                }
                // The label reads 1, 2 or 5 followed by a unit text, matching the 60, 120 and 300
                // seconds set on confirm.
                if (levelChanged || selectedLabel == null) {
                    switch (selectedLevel) {
                        case 0:
                            selectedLabel = "1 " + getText(33);
                            break;

                        case 1:
                            selectedLabel = "2 " + getText(34);
                            break;

                        case 2:
                            selectedLabel = "5 " + getText(34);
                            break;
                    }
                    selectedLabelWidth = TextRenderer.measureWidth(selectedLabel);
                }
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 68);
                    menu.paint(g, 30, 68, 0, 5, 0, 0);
                    drawOkButton(g);
                    drawBackButton(g);
                    needsRedraw = false;
                }
                if (menu.isCursorOn(21) && selectedLabel != null) {
                    font.drawText(g, selectedLabel, 88, 135, 1);
                    // The arrows sit 10 px beyond each end of the label and are pushed outward by
                    // bounceOffset; the left one is the right arrow mirrored.
                    drawImage(g, Menu.arrowRight, (88 - half(selectedLabelWidth)) - Menu.arrowRight.getWidth() - 10 - bounceOffset, (135 + TextRenderer.halfLineHeight()) - half(Menu.arrowRight.getHeight()), Sprite.TRANS_MIRROR, 0);
                    drawImage(g, Menu.arrowRight, 88 + half(selectedLabelWidth) + 10 + bounceOffset, (135 + TextRenderer.halfLineHeight()) - half(Menu.arrowRight.getHeight()), 0, 0);
                }
                TextRenderer.selectFont(0);
                drawPanel(g, 0xa914b4, 0x730e7b, 0, 160, 176, TextRenderer.lineHeight() + 4, false);
                // Ticker: the text moves 3 px left per frame and starts again at the right edge
                // once its whole width has passed x 0. A 120 px text, for example, restarts when
                // scrollX drops below -120.
                font.drawText(g, menuItems[menu.cursor], scrollX, 160, 0);
                scrollX -= 3;
                if (scrollX < -TextRenderer.measureWidth(menuItems[menu.cursor]))
                    scrollX = 176;
                // Confirming the timed item sets both the countdown and the ranking level. The
                // untimed item sets level 0 and leaves secondsLeft unused. Both start loading at
                // subState 0.
                if (hasKey(levelKeys, 49168) && menu.isCursorOn(21)) {
                    switch (selectedLevel) {
                        case 0:
                            secondsLeft = 60;
                            timedLevel = 1;
                            break;

                        case 1:
                            secondsLeft = 120;
                            timedLevel = 2;
                            break;

                        case 2:
                            secondsLeft = 300;
                            timedLevel = 3;
                            break;
                    }
                    state = 30000;
                    subState = 0;
                }
                if (hasKey(levelKeys, 49168) && menu.isCursorOn(20)) {
                    timedLevel = 0;
                    state = 30000;
                    subState = 0;
                }
                if (hasKey(levelKeys, 0x10000))
                    state = 15000;
                break;

            case 43000:
                // The ranking is read from storage only while names is still null.
                TextRenderer.loadFont(0);
                currentText = getText(11);
                currentTextWidth = TextRenderer.measureWidth(currentText);
                if (names == null)
                    persistRanking(false);
                setCategory(0);
                state = 43005;
                break;

            case 43005:
                int rankingKeys = pollKeys();
                TextRenderer.selectFont(0);
                drawImageAt(g, backgroundImage, 0, 0, 0);
                drawRoundPanel(g, 0xa914b4, 0x730e7b, 88 - half(currentTextWidth) - 5, 10, currentTextWidth + 10, TextRenderer.lineHeight(), true);
                font.drawText(g, currentText, 88, 10, 1);
                updateBounce();
                // The header widens with the size of bounceOffset: each side gets 0 to 3 spaces of
                // padding between the angle marks.
                String padding = "";
                if (abs(bounceOffset) == 0)
                    padding = "";
                if (abs(bounceOffset) == 1)
                    padding = " ";
                if (abs(bounceOffset) == 2)
                    padding = "  ";
                if (abs(bounceOffset) == 3)
                    padding = "   ";
                font.drawText(g, "<" + padding + headerText + padding + ">", 88, 45, 1);
                handleRankingInput(rankingKeys);
                // Rows start 5 px below scrollOffset, which is 90 at the top of the list and moves
                // in 10 px steps.
                listBottom = scrollOffset + 5;
                // The up arrow appears only after the list has been scrolled away from its top
                // position.
                if (scrollOffset < 90)
                    drawImage(g, Menu.arrowUp, 88 - half(Menu.arrowUp.getWidth()), 90 - Menu.arrowUp.getHeight() - bounceOffset, 0, 0);
                // The clip keeps the rows inside x 10..166 and y 90..178, so rows scrolled out of
                // that window are cut off.
                g.setClip(10, 90, 176 - twice(10), 88);
                // Each slot takes a name line, a score line and a 10 px gap. Drawing stops at the
                // first slot that would start below 178.
                for (int row = 0; row < names[category].length && listBottom <= 178; row++) {
                    TextRenderer.selectFont(0);
                    font.drawText(g, names[category][row], 88, listBottom, 1, 1);
                    listBottom += TextRenderer.lineHeight();
                    TextRenderer.selectFont(0);
                    // Empty slots (score 0) show only the name. Level 0 shows the move count, and
                    // the timed levels show seconds as m:ss: 75 gives 1:15 and 5 gives 0:05.
                    if (scores[category][row] > 0) {
                        if (category == 0) {
                            font.drawText(g, String.valueOf(scores[category][row]), 88, listBottom, 1);
                        } else {
                            int seconds = 0;
                            int minutes = 0;
                            if ((minutes = scores[category][row] / 60) > 0)
                                seconds = scores[category][row] % 60;
                            else
                                seconds = scores[category][row];
                            font.drawText(g, minutes + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds), 88, listBottom, 1);
                        }
                    }
                    listBottom += TextRenderer.lineHeight() + 10;
                }

                g.setClip(0, 0, 176, 208);
                // A down arrow (the up arrow turned 180 degrees) appears when the last drawn row
                // ended below the window.
                if (listBottom > 178)
                    drawImage(g, Menu.arrowUp, 88 - half(Menu.arrowUp.getWidth()), 178 + bounceOffset, Sprite.TRANS_ROT180, 0);
                drawBackButton(g);
                // Leaving frees the background, the header and font 0; 15000 reloads what the menu
                // needs.
                if (hasKey(rankingKeys, 0x10000)) {
                    backgroundImage = null;
                    headerText = null;
                    TextRenderer.unloadFont(0);
                    state = 15000;
                }
                break;

            case 45000:
                // The back icon is swapped for the undo image, which here deletes a character. It
                // is set to null on saving, so loadImages in 15000 reloads the normal back icon.
                backIcon = loadImage("/icon_UNDO.png");
                enteredName = "";
                lastKeyIndex = -1;
                keyCycleIndex = 0;
                stateStartTime = currentTime;
                sound.playSound((byte) 2, false);
                state = 45005;
                break;

            case 45005:
                int nameKeys = takeKeys();
                updateBounce();
                drawBackground(g);
                TextRenderer.selectFont(0);
                font.drawText(g, getText(56), 88, 10, 1);
                font.drawText(g, getText(28), 88, 135, 1, 156, 0);
                String shownName = enteredName;
                // blinking cursor while no letter is being cycled
                if (lastKeyIndex == -1 && enteredName.length() < maxNameLength && (currentTime >> 3) % 2L > 0L)
                    shownName += "-";
                font.drawText(g, shownName, 88, 160, 1);
                int keyIndex = 0;
                // A digit key either starts a new letter or cycles the last one. After 1.5 s
                // without a press the cycle ends, so the same key then appends a new letter.
                if ((keyIndex = keyToIndex(nameKeys)) != -1) {
                    appendLetter(keyIndex);
                } else if (currentTime - stateStartTime > 1500L && lastKeyIndex != -1) {
                    keyCycleIndex = 0;
                    lastKeyIndex = -1;
                }
                // A non-empty name confirmed with the abs code 6 key (32768) is inserted at its
                // rank, and the whole ranking is written back. In timed levels the score is the
                // seconds played; otherwise it is the move count.
                if (!enteredName.equals("") && hasKey(nameKeys, 32768)) {
                    sound.stopAll();
                    state = 15000;
                    backgroundImage = null;
                    chickShadowImage = null;
                    backIcon = null;
                    insertScore(timedLevel, isTimedMode() ? secondsElapsed : moveCount, enteredName);
                    persistRanking(true);
                } else if (hasKey(nameKeys, 0x10000) && enteredName.length() > 0) {
                    enteredName = enteredName.substring(0, enteredName.length() - 1);
                    lastKeyIndex = -1;
                    keyCycleIndex = 0;
                    stateStartTime = currentTime;
                }
                drawOkButton(g);
                // The delete button appears only when there is something to delete.
                if (enteredName.length() > 0)
                    drawBackButton(g);
                break;

            case 46000:
                // Asks whether the ranking should be reset.
                currentText = getText(44);
                needsRedraw = true;
                state = 46005;
                break;

            case 46005:
                int resetKeys = takeKeys();
                if (needsRedraw) {
                    drawImageAt(g, backgroundImage, 0, 0, 0);
                    drawImageCentered(g, titleImage, 0, 0, 176, 80);
                    TextRenderer.selectFont(0);
                    font.drawText(g, currentText, 88, 80, 1, 156, 0);
                    drawOkButton(g);
                    drawNoButton(g);
                    needsRedraw = false;
                }
                // Yes sets every slot back to --- and 0 and saves the result at once.
                if (hasKey(resetKeys, 49168)) {
                    initRanking();
                    persistRanking(true);
                    state = 18000;
                }
                if (hasKey(resetKeys, 0x10000)) {
                    state = 18000;
                    break;
                }
                break;

            case 47000:
                // The cards and the font are released, and the chick image is swapped for the
                // normal image with the same number.
                releaseTiles();
                TextRenderer.unloadFont(0);
                chickShadowImage = loadImage("/Chick_normal_" + chickVariant + ".png");
                TextRenderer.selectFont(0);
                state = 47005;
                stateStartTime = currentTime;
                break;

            case 47005:
                sound.playSound((byte) 2, false);
                int winKeys = takeKeys();
                drawBackground(g);
                TextRenderer.selectFont(0);
                // The win message shows for 5 s; the last argument is 1 for the first 3 s and -1
                // after that.
                if (currentTime - stateStartTime < 5000L)
                    font.drawText(g, getText(53), 88, 104 - TextRenderer.lineHeight(), 1, 156, 0, currentTime - stateStartTime < 3000L ? 1 : -1);
                drawOkButton(g);
                if (hasKey(winKeys, 49168))
                    if (findRankSlot(timedLevel, isTimedMode() ? secondsElapsed : moveCount) != -1) {
                        state = 45000;
                    } else {
                        sound.stopAll();
                        releaseGameplayImages();
                        state = 15000;
                    }
                break;
        }
        // Every state ends with the full clip restored, so a state that narrowed it, such as the
        // ranking list, does not affect the next frame.
        g.setClip(0, 0, 176, 208);
        g.setColor(0xff, 10, 10);
        g.drawLine(0, 208, 176, 208);
        TextRenderer.tickFonts();
    }

    /**
     * Draws the icon bar in the bottom-left corner with the OK icon centred in it, its bottom at y
     * 205. Nothing is drawn until okIcon has been loaded.
     */
    private static void drawOkButton(Graphics g) {
        if (okIcon == null) {
            return;
        } else {
            g.drawImage(iconBarImage, 0, 208 - iconBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(okIcon, iconBarImage.getWidth() >> 1, 205, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
    }

    /**
     * Same layout as drawOkButton in the bottom-right corner, with the back icon, which is the
     * undo image during name entry.
     */
    private static void drawBackButton(Graphics g) {
        if (backIcon == null) {
            return;
        } else {
            g.drawImage(iconBarImage, 176, 208 - iconBarImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
            g.drawImage(backIcon, 176 - (iconBarImage.getWidth() >> 1), 205, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
    }

    /**
     * Same position as the back button, with the no icon, for yes/no questions.
     */
    private static void drawNoButton(Graphics g) {
        if (noIcon == null) {
            return;
        } else {
            g.drawImage(iconBarImage, 176, 208 - iconBarImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
            g.drawImage(noIcon, 176 - (iconBarImage.getWidth() >> 1), 205, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
    }

    /**
     * The first pass paints every card. The second calls paintCleared and removes each card whose
     * done flag is set, freeing its pair image. Both passes set allCleared false for any card they
     * meet, so it stays true only when the grid was already empty on entry.
     */
    private static void drawTiles(Graphics g) {
        allCleared = true;
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j] != null) {
                    tiles[i][j].paint(g);
                    allCleared = false;
                }
            }
        }

        for (int k = 0; k < tiles.length; k++) {
            for (int l = 0; l < tiles[k].length; l++) {
                if (tiles[k][l] != null) {
                    tiles[k][l].paintCleared(g);
                    if (tiles[k][l].done) {
                        Card.pairImages[tiles[k][l].pairIndex] = null;
                        tiles[k][l] = null;
                    }
                    allCleared = false;
                }
            }
        }
        return;
    }

    /**
     * Draws a double rounded frame 28 px square, reaching 14 px to each side of the cell's point.
     */
    private static void drawCursor(Graphics g) {
        int x = gridX + cursor[0] * 28 - 14;
        int y = gridY + cursor[1] * 28 - 14;
        g.setColor(0xff00d2);
        g.drawRoundRect(x, y, 28, 28, 5, 5);
        g.drawRoundRect(x + 2, y + 2, 24, 24, 5, 5);
    }

    /**
     * Only one of the four combinations acts per frame: 4098 and 8320 step the row, and 1032 and
     * 2080 step the column, each wrapping at 6. tiles.length serves for both axes because the grid
     * is square.
     */
    private void moveCursor(int keys) {
        if (hasKey(keys, 4098)) {
            cursor[1]--;
            if (cursor[1] < 0)
                cursor[1] = tiles.length - 1;
        } else if (hasKey(keys, 8320)) {
            cursor[1]++;
            if (cursor[1] == tiles.length)
                cursor[1] = 0;
        } else if (hasKey(keys, 1032)) {
            cursor[0]--;
            if (cursor[0] < 0)
                cursor[0] = tiles.length - 1;
        } else if (hasKey(keys, 2080)) {
            cursor[0]++;
            if (cursor[0] == tiles.length)
                cursor[0] = 0;
        }
    }

    /**
     * Empty cells are ignored, and the first pick must be face down. A second pick is refused
     * while one is already shown or when the card is face up. Each second pick counts one move. A
     * match plays sound 2 and lowers pairsLeft; every other accepted pick plays sound 1.
     */
    private static void pickTile() {
        if (tiles[cursor[0]][cursor[1]] == null)
            return;
        if (firstPick == -1 && tiles[cursor[0]][cursor[1]].isFaceDown()) {
            tiles[cursor[0]][cursor[1]].turnFaceUp();
            firstPick = tiles[cursor[0]][cursor[1]].pairIndex;
        } else {
            if (secondPick != -1 || !tiles[cursor[0]][cursor[1]].isFaceDown())
                return;
            tiles[cursor[0]][cursor[1]].turnFaceUp();
            secondPick = tiles[cursor[0]][cursor[1]].pairIndex;
            secondPickTime = currentTime;
            moveCount++;
            if (firstPick == secondPick) {
                sound.playSound((byte) 2, false);
                pairsLeft--;
                return;
            }
        }
        sound.playSound((byte) 1, false);
    }

    /**
     * Places cards with pair indices 0..17, retrying random cells until an empty one comes up. The
     * pair image array is created on first use. At least 18 cells must be empty, or the retry loop
     * cannot finish.
     */
    private static void placeTiles() {
        if (Card.pairImages == null)
            Card.pairImages = new Image[18];
        int j = 0;
        int k = 0;
        for (int l = 0; l < 18; l++) {
            do {
                j = randomInRange(0, 5);
                k = randomInRange(0, 5);
            } while (tiles[j][k] != null);
            tiles[j][k] = new Card(l, gridX + j * 28, gridY + k * 28);
        }
    }

    /**
     * Drops the shared card images and empties every cell of the grid.
     */
    private static void releaseTiles() {
        Card.lockedImage = null;
        Card.clearImage = null;
        Card.pairImages = null;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++)
                tiles[j][i] = null;

        }
    }

    /**
     * Empties every cell without touching the card images.
     */
    private static void clearGrid() {
        for (int k = 0; k < 6; k++) {
            for (int l = 0; l < 6; l++)
                tiles[l][k] = null;

        }
    }

    /**
     * Acts on every card whose state is 2. If the two pair indices agree, all of them become
     * matched; otherwise all turn face down. Both picks then go back to -1 for the next turn.
     */
    private static void hideRevealed(boolean matched) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                if (tiles[j][i] == null || tiles[j][i].state != 2)
                    continue;
                if (matched)
                    tiles[j][i].markMatched();
                else
                    tiles[j][i].turnFaceDown();
            }

        }

        firstPick = -1;
        secondPick = -1;
    }

    /**
     * Scanning row by row, the first card whose state is not 1 is marked matched and the scan
     * stops. Cards in state 1 that report done are removed along the way. Called once per frame,
     * it clears the board one card at a time.
     */
    private static void clearNext() {
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 6; j++) {
                if (tiles[j][i] == null)
                    continue;
                if (tiles[j][i].state != 1) {
                    tiles[j][i].markMatched();
                    return;
                }
                if (tiles[j][i].done)
                    tiles[j][i] = null;
            }

    }

    /**
     * nextInt() % (max + 1) lies in -max..max, so negative and too-small draws are retried.
     * randomInRange(1, 3), for example, keeps drawing until it gets 1, 2 or 3.
     */
    private static int randomInRange(int min, int max) {
        do
            randomValue = random.nextInt() % (max + 1);
        while (randomValue < min);
        return randomValue;
    }

    /**
     * Runs on each key press. If a key was already current and the new presses include a cursor
     * combination (0x408, 0x1002, 0x820 or 0x2080), the old set is kept in previousKeys so it can
     * return on release; otherwise it is forgotten. The new set becomes current, and lastKeyTime
     * restarts when no previous set is kept.
     */
    private static void updateKeys() {
        if (currentKeys != 0 && ((pressedKeys & 0x408) > 0 || (pressedKeys & 0x1002) > 0 || (pressedKeys & 0x820) > 0 || (pressedKeys & 0x2080) > 0))
            previousKeys = currentKeys;
        else
            previousKeys &= 0;
        currentKeys &= 0;
        currentKeys |= pressedKeys;
        if (previousKeys == 0)
            lastKeyTime = currentTime;
    }

    /**
     * With no stored previous set, the current set is simply cleared. When keys hold a cursor
     * combination, the stored set becomes current again, unless keys share no bit with the current
     * set, which is then left as it is. The stored set is dropped in every case.
     */
    private static void releaseKeys(int keys) {
        if (previousKeys == 0) {
            currentKeys &= 0;
            return;
        }
        if ((keys & 0x408) > 0 || (keys & 0x1002) > 0 || (keys & 0x820) > 0 || (keys & 0x2080) > 0) {
            if ((keys &= currentKeys) <= 0) {
                previousKeys &= 0;
                return;
            }
            currentKeys = previousKeys;
        }
        previousKeys &= 0;
    }

    private static int abs(int i) {
        if (i >= 0)
            return i;
        else
            return -i;
    }

    /**
     * Turns a key code into one bit, ignoring its sign. KEY_NUM0..9 use bits 512 and 1..256, abs
     * codes 1..5 use 0x1000, 0x2000, 1024, 2048 and 0x4000, code 6 uses 0x8000 and code 7 uses
     * 0x10000. With set false the method returns the complement within 24 bits, and an unknown
     * code gives 0.
     */
    private static int keyMask(int keyCode, boolean set) {
        if (abs(keyCode) == abs(6))
            if (set)
                return 0x8000;
            else
                return 0xff7fff;
        if (abs(keyCode) == abs(7)) {
            if (set)
                return 0x10000;
            else
                return 0xfeffff;
        }
        switch (abs(keyCode)) {
            case KEY_NUM1:
                if (set)
                    return 1;
                else
                    return 0xfffffe;

            case KEY_NUM2:
                if (set)
                    return 2;
                else
                    return 0xfffffd;

            case KEY_NUM3:
                if (set)
                    return 4;
                else
                    return 0xfffffb;

            case KEY_NUM4:
                if (set)
                    return 8;
                else
                    return 0xfffff7;

            case KEY_NUM5:
                if (set)
                    return 16;
                else
                    return 0xffffef;

            case KEY_NUM6:
                if (set)
                    return 32;
                else
                    return 0xffffdf;

            case KEY_NUM7:
                if (set)
                    return 64;
                else
                    return 0xffffbf;

            case KEY_NUM8:
                if (set)
                    return 128;
                else
                    return 0xffff7f;

            case KEY_NUM9:
                if (set)
                    return 256;
                else
                    return 0xfffeff;

            case KEY_NUM0:
                if (set)
                    return 512;
                else
                    return 0xfffdff;

            case 1:
                if (set)
                    return 0x1000;
                else
                    return 0xffefff;

            case 2:
                if (set)
                    return 0x2000;
                else
                    return 0xffdfff;

            case 3:
                if (set)
                    return 1024;
                else
                    return 0xfffbff;

            case 4:
                if (set)
                    return 2048;
                else
                    return 0xfff7ff;

            case 5:
                if (set)
                    return 0x4000;
                else
                    return 0xffbfff;

            default:
                return 0;
        }
    }

    /**
     * Returns the presses gathered since the last call, keeping in pressedKeys only the bits that
     * are also set in heldKeys.
     */
    private static int takeKeys() {
        int keys = pressedKeys;
        pressedKeys &= heldKeys;
        return keys;
    }

    /**
     * Variant for scrolling screens: it still consumes the fresh presses but returns currentKeys,
     * the set being held. lastKeyTime is refreshed when the held set equals this frame's presses
     * and either nothing is held or the last refresh was at most 400 ms ago.
     */
    private static int pollKeys() {
        int keys = takeKeys();
        if (currentKeys == 0 || currentTime - lastKeyTime <= 400L)
            if (currentKeys == keys)
                lastKeyTime = currentTime;
        return currentKeys;
    }

    /**
     * Only a single digit bit counts: the KEY_NUM0 bit gives 0 and the KEY_NUM1..9 bits give 1..9.
     * Any other value, including two digits in the same frame, gives -1.
     */
    private static int keyToIndex(int keys) {
        switch (keys) {
            case 512:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            case 4:
                return 3;

            case 8:
                return 4;

            case 16:
                return 5;

            case 32:
                return 6;

            case 64:
                return 7;

            case 128:
                return 8;

            case 256:
                return 9;
        }
        return -1;
    }

    /**
     * True when keys shares any bit with mask, so a mask of several bits accepts any one of them.
     */
    private static boolean hasKey(int keys, int mask) {
        if ((keys &= mask) > 0)
            return true;
        else
            return false;
    }

    /**
     * Runs on the platform's event thread: the key's bit is added to pressedKeys, and the held-key
     * state is updated.
     */
    public final void keyPressed(int keyCode) {
        pressedKeys |= keyMask(keyCode, true);
        updateKeys();
    }

    /**
     * Clears every bit of heldKeys except this key's, then lets releaseKeys settle the held state.
     */
    public final void keyReleased(int keyCode) {
        heldKeys &= keyMask(keyCode, true);
        releaseKeys(keyMask(keyCode, true));
    }

    /**
     * Multi-tap: the same digit within 1.5 s replaces the last character with the next letter of
     * that key, wrapping at the end. Another key, or a later press, appends the key's first
     * letter. At maxNameLength only cycling is allowed. For example, pressing 2 five times quickly
     * shows A, B, C, 2 and then A again.
     */
    private static void appendLetter(int keyIndex) {
        if (enteredName.length() >= maxNameLength && lastKeyIndex != keyIndex)
            return;
        if (lastKeyIndex == keyIndex && (currentTime - stateStartTime <= 1500L || lastKeyIndex == -1)) {
            stateStartTime = currentTime;
            lastKeyIndex = keyIndex;
            keyCycleIndex++;
            if (keyCycleIndex >= keyLetters[keyIndex].length)
                keyCycleIndex = 0;
            enteredName = enteredName.substring(0, enteredName.length() - 1);
            enteredName += keyLetters[keyIndex][keyCycleIndex];
        } else {
            stateStartTime = currentTime;
            lastKeyIndex = keyIndex;
            keyCycleIndex = 0;
            enteredName += keyLetters[keyIndex][keyCycleIndex];
        }
    }

    /**
     * Keeps languageIndex in a two-byte record: the index, then 0. Saving overwrites the first
     * record found, or adds one. Loading reads the first record. If there is none, or the read
     * fails, languageIndex becomes -1, the store is closed and -1 is saved, and the method returns
     * false. Store errors also return false. finally closes whatever is still open.
     */
    private static boolean persistLanguage(boolean save) {
        RecordStore recordstore = null;
        RecordEnumeration recordenumeration = null;
        int i = 0;
        try {
            byte data[] = new byte[2];
            recordstore = RecordStore.openRecordStore("babesConfig", true);
            recordenumeration = recordstore.enumerateRecords(null, null, false);
            if (save) {
                // An index of -1 is stored as byte -1 and reads back as -1.
                data[i++] = (byte) languageIndex;
                data[i++] = 0;
                if (recordenumeration.hasNextElement())
                    recordstore.setRecord(recordenumeration.nextRecordId(), data, 0, data.length);
                else
                    recordstore.addRecord(data, 0, data.length);
                return true;
            }
            try {
                data = recordstore.getRecord(recordenumeration.nextRecordId());
                languageIndex = data[i++];
            } catch (Exception exception) {
                languageIndex = -1;
                recordenumeration.reset();
                if (recordenumeration != null) {
                    recordenumeration.destroy();
                    recordenumeration = null;
                }
                if (recordstore != null) {
                    try {
                        recordstore.closeRecordStore();
                    } catch (RecordStoreException recordstoreexception) {
                    }
                    recordstore = null;
                }
                persistLanguage(true);
                return false;
            }
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return false;
        } finally {
            if (recordenumeration != null)
                recordenumeration.destroy();
            if (recordstore != null)
                try {
                    recordstore.closeRecordStore();
                } catch (RecordStoreException recordstoreexception) {
                }
            System.gc();
        }
    }

    /**
     * Saving rewrites the whole ranking store: every record is deleted and 20 are added, five
     * slots for each of levels 0..3. Loading walks the record IDs down from the next free ID and
     * fills the tables from level 3 slot 4 backwards. Any failed read rewrites the store from the
     * tables as they stand and returns false.
     */
    private boolean persistRanking(boolean save) {
        RecordStore recordstore = null;
        RecordEnumeration recordenumeration = null;
        int i = 0;
        int j = 0;
        try {
            // Defaults are created first, so a missing or broken store still leaves usable tables.
            if (names == null)
                initRanking();
            recordstore = RecordStore.openRecordStore("babesRanking", true);
            recordenumeration = recordstore.enumerateRecords(null, null, false);
            if (save) {
                recordenumeration.reset();
                int recordCount = recordenumeration.numRecords();
                for (j = 0; j < recordCount; j++)
                    recordstore.deleteRecord(recordenumeration.nextRecordId());

                for (i = 0; i < 4; i++) {
                    for (j = 0; j < 5; j++) {
                        // Only the low 16 bits of a score are kept, high byte first: 300 is stored
                        // as 1 and 44.
                        int score = scores[i][j];
                        // each record is the name bytes followed by a two-byte score
                        byte scoreBytes[] = {
                                (byte) ((score & 0xff00) >> 8), (byte) (score & 0xff)
                        };
                        byte nameBytes[];
                        byte data[] = new byte[(nameBytes = names[i][j].getBytes()).length + scoreBytes.length];
                        int pos;
                        for (pos = 0; pos < nameBytes.length; pos++)
                            data[pos] = nameBytes[pos];

                        data[pos++] = scoreBytes[0];
                        data[pos++] = scoreBytes[1];
                        recordstore.addRecord(data, 0, data.length);
                    }

                }

            } else {
                // the save adds the 20 records in order, so the newest ID is the last one: read them back newest first
                int recordId = recordstore.getNextRecordID();
                i = 3;
                do {
                    if (i < 0)
                        break;
                    j = 4;
                    do {
                        if (j < 0)
                            break;
                        try {
                            byte record[];
                            byte nameBytes[] = new byte[(record = recordstore.getRecord(--recordId)).length - 2];
                            byte scoreBytes[] = new byte[2];
                            int pos = 0;
                            String s = "";
                            // Each stored byte becomes one char directly.
                            for (pos = 0; pos < nameBytes.length; pos++) {
                                nameBytes[pos] = record[pos];
                                s += (char) nameBytes[pos];
                            }

                            scoreBytes[0] = record[pos++];
                            scoreBytes[1] = record[pos++];
                            names[i][j] = s;
                            // The bytes are masked to 0..255 before they are combined, so 1 and 44
                            // give 300 again.
                            scores[i][j] = ((scoreBytes[0] & 0xff) << 8) + (scoreBytes[1] & 0xff);
                        } catch (Exception exception) {
                            persistRanking(true);
                            recordenumeration.reset();
                            if (recordenumeration != null) {
                                recordenumeration.destroy();
                                recordenumeration = null;
                            }
                            if (recordstore != null) {
                                try {
                                    recordstore.closeRecordStore();
                                } catch (RecordStoreException recordstoreexception) {
                                }
                                recordstore = null;
                            }
                            j = 0;
                            return false;
                        }
                        j--;
                    } while (true);
                    i--;
                } while (true);
            }
            return true;
        } catch (RecordStoreException recordstoreexception) {
            return false;
        } finally {
            if (recordenumeration != null)
                recordenumeration.destroy();
            if (recordstore != null)
                try {
                    recordstore.closeRecordStore();
                } catch (RecordStoreException recordstoreexception) {
                }
            System.gc();
        }
    }

    /**
     * Four levels of five empty slots, each with the name --- and the score 0, which findRankSlot
     * treats as free.
     */
    private void initRanking() {
        scores = new int[4][5];
        names = new String[4][5];
        for (int i = 0; i < names[0].length; i++)
            names[0][i] = "---";

        for (int j = 0; j < names[1].length; j++)
            names[1][j] = "---";

        for (int k = 0; k < names[1].length; k++)
            names[2][k] = "---";

        for (int l = 0; l < names[1].length; l++)
            names[3][l] = "---";

        setCategory(0);
    }

    /**
     * Level 0's header is a single text, while the timed levels reuse the 1, 2 and 5 labels of the
     * level screen. Switching category also scrolls back to the top position, 90.
     */
    private void setCategory(int i) {
        category = i;
        switch (category) {
            case 0:
                headerText = getText(24);
                break;

            case 1:
                headerText = "1 " + getText(33);
                break;

            case 2:
                headerText = "2 " + getText(34);
                break;

            case 3:
                headerText = "5 " + getText(34);
                break;
        }
        scrollOffset = 90;
    }

    /**
     * 4098 raises scrollOffset by 10, up to the top position 90. 8320 lowers it only while the
     * last frame's rows ran past 178. When neither is held, releaseKeys drops the held state. 1032
     * and 2080 step the category, wrapping between 0 and 3.
     */
    private void handleRankingInput(int keys) {
        if (hasKey(keys, 4098)) {
            if (scrollOffset < 90)
                scrollOffset += 10;
        } else if (hasKey(keys, 8320)) {
            if (listBottom > 178)
                scrollOffset -= 10;
        } else {
            releaseKeys(keys);
        }
        if (hasKey(keys, 1032)) {
            category--;
            if (category < 0)
                category = 3;
            setCategory(category);
        } else if (hasKey(keys, 2080)) {
            category++;
            if (category >= 4)
                category = 0;
            setCategory(category);
        }
    }

    /**
     * Lower scores rank higher: it returns the first slot that holds a larger score or an empty 0.
     * With [12, 15, 0, 0, 0], 14 gives 1 and 15 gives 2, so ties go after. It returns -1 when all
     * five slots hold smaller or equal scores.
     */
    private int findRankSlot(int level, int score) {
        if (scores == null)
            persistRanking(false);
        for (int k = 0; k < scores[level].length; k++)
            if (score < scores[level][k] || scores[level][k] == 0)
                return k;

        return -1;
    }

    /**
     * Shifts the slots from the found one onward down by one, dropping slot 4, then writes the new
     * entry. It returns false, changing nothing, when the score does not rank.
     */
    private boolean insertScore(int level, int score, String s) {
        int k = 0;
        int l = 0;
        if ((k = findRankSlot(level, score)) == -1)
            return false;
        for (l = 4; l > k; l--) {
            scores[level][l] = scores[level][l - 1];
            names[level][l] = names[level][l - 1];
        }

        scores[level][k] = score;
        names[level][k] = s;
        return true;
    }

    /**
     * Draws the whole image through drawRegion with the given transform. Like the helpers below,
     * it draws a red 20 px square instead when the image is null.
     */
    public static void drawImage(Graphics g, Image image, int x, int y, int transform, int anchor) {
        if (image == null) {
            drawPlaceholder(g, x, y);
            return;
        } else {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            return;
        }
    }

    public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int transform, int anchor) {
        if (image == null) {
            drawPlaceholder(g, x, y);
            return;
        } else {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
            return;
        }
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
        if (image == null) {
            drawPlaceholder(g, x, y);
            return;
        } else {
            drawImage(g, image, x, y, 0, anchor);
            return;
        }
    }

    /**
     * Centres the image in a width x height box: a 100 px image in a 176 px box starts 38 px right
     * of x.
     */
    private static void drawImageCentered(Graphics g, Image image, int x, int y, int width, int height) {
        if (image == null) {
            drawPlaceholder(g, x, y);
            return;
        } else {
            drawImageAt(g, image, x + (half(width) - half(image.getWidth())), y + (half(height) - half(image.getHeight())), 0);
            return;
        }
    }

    /**
     * Centres horizontally only; the image's top stays at y.
     */
    private static void drawImageCenteredX(Graphics g, Image image, int x, int y, int width) {
        if (image == null) {
            drawPlaceholder(g, x, y);
            return;
        } else {
            drawImageAt(g, image, x + (half(width) - half(image.getWidth())), y, 0);
            return;
        }
    }

    private static void drawPlaceholder(Graphics g, int x, int y) {
        g.setColor(0xff0000);
        g.fillRect(x, y, 20, 20);
    }

    /**
     * Filled rectangle with a 1 px border: the border colour fills the whole area and the fill
     * colour the area inset by 1 px. The shadow is offset 2 px down and to the right.
     */
    private static void drawPanel(Graphics g, int borderColor, int fillColor, int x, int y, int width, int height,
                                  boolean shadow) {
        if (shadow) {
            g.setColor(0x6e7b8b);
            g.fillRect(x + 2, y + 2, width, height);
        }
        g.setColor(borderColor);
        g.fillRect(x, y, width, height);
        g.setColor(fillColor);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    /**
     * Rounded variant: the border colour reaches 1 px beyond the given area and the fill starts 1
     * px inside it, leaving a 2 px rim.
     */
    private static void drawRoundPanel(Graphics g, int borderColor, int fillColor, int x, int y, int width, int height,
                                       boolean shadow) {
        if (shadow) {
            g.setColor(0x383838);
            g.fillRoundRect(x + 2, y + 2, width, height, 15, 15);
        }
        g.setColor(borderColor);
        g.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 15, 15);
        g.setColor(fillColor);
        g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, 15, 15);
    }

    /**
     * Moves bounceOffset by one per call between -bounceRange and +bounceRange, spending one call
     * at each end to flip direction. With a range of 3, a full swing takes 14 calls.
     */
    public static void updateBounce() {
        if (bounceUp) {
            if (bounceOffset < bounceRange) {
                bounceOffset++;
                return;
            } else {
                bounceUp = false;
                return;
            }
        }
        if (bounceOffset > -bounceRange)
            bounceOffset--;
        else
            bounceUp = true;
    }

    /**
     * Returns null when the resource cannot be read, and the draw helpers show that as a
     * placeholder.
     */
    public static Image loadImage(String s) {
        try {
            return Image.createImage(s);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return null;
    }

    static {
        // Defaults shared by every screen, set once when the class loads.
        selectedLevel = 0;
        random = new Random();
        stringCount = 12;
        menuItems = new String[stringCount];
        font = new TextRenderer(0);
        menu = new Menu();
        maxNameLength = 6;
        // Row n lists the letters of digit n in cycle order; row 0 is punctuation, and row 1 is a
        // space and 1.
        keyLetters = (new char[][]{
                {
                        '.', ',', '?', '!', '*', '+', '-'
                },
                {
                        ' ', '1'
                },
                {
                        'A', 'B', 'C', '2'
                },
                {
                        'D', 'E', 'F', '3'
                },
                {
                        'G', 'H', 'I', '4'
                },
                {
                        'J', 'K', 'L', '5'
                },
                {
                        'M', 'N', 'O', '6', '\u00d1'
                },
                {
                        'P', 'Q', 'R', 'S', '7'
                },
                {
                        'T', 'U', 'V', '8'
                },
                {
                        'W', 'X', 'Y', 'Z', '9'
                }
        });
        // A 6x6 grid whose cell points start at (18, 38).
        tiles = new Card[6][6];
        gridX = 18;
        gridY = 38;
        cursor = new int[2];
        // -1 means no card has been picked.
        firstPick = -1;
        secondPick = -1;
        pressedKeys = 0;
        heldKeys = 0;
        currentKeys = 0;
        previousKeys = 0;
        lastKeyTime = 0L;
        bounceOffset = 0;
        // Bounce amplitude: three pixels to each side.
        bounceRange = 3;
        bounceUp = true;
    }
}

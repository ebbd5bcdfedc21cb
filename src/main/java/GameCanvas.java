/*
 * Runs a tile-map game with dialogs, stats and battles on a fixed 240 × 320 FullCanvas. A thread
 * started in the constructor calls updateLogic and then repaint every 40 ms. Key events set held
 * flags and switch the integer state that paint dispatches on. changeState wraps each switch in
 * per-state leave, unload, load and setup steps. On the map, moveHero tests collisionLayer, and
 * any nonzero value goes to triggerEvent, which opens dialogs, starts battles through
 * BattleScreen, loads other map files and advances the shared static storyStep. saveGame and
 * loadSave keep progress in one 30-byte record-store record, and MenuScreen and BattleScreen read
 * and write the stats held here.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
extends FullCanvas
implements Runnable {
    /**
     * Cursor index shared by several screens. On the title it is the choice 0-4, in state 2 it
     * picks text page 2 or 3, and on the pause panel it is the row 0-4. paint, confirmAction,
     * goBackAction and pauseAction all read it, so any state change that reuses a screen resets it
     * first.
     */
    public int buttonId;
    /**
     * State to return to from the pause panel. keyPressed and hideNotify store the map or menu
     * state here before pausing. pauseAction restores it and then sets it back to 3.
     */
    public int savedState;
    /**
     * Drives paint and updateLogic. 0 splash, 1 title, 2 text pages, 3 map, 4 pause, 5 battle, 6
     * status, 7 and 8 MenuScreen panels, 9 and 13 end screens, 10 loading.
     */
    public int state;
    public Midlet midlet;
    public static short screenWidth;
    public static short screenHeight;
    /**
     * Counts calls to updateLogic and drops back to 0 after passing 1000.
     */
    public int frameCounter;
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Half the pixel width of buttonLabels[0]. Layout code uses it as a text unit. For example,
     * (screenWidth - 10 * labelHalfWidth) >> 1 is the left edge that centres a block ten
     * half-widths wide.
     */
    public static int labelHalfWidth;
    public static int charHeight;
    /**
     * Index 0 and 1 are the left and right soft-key captions. paint shows index 2, reached as
     * length - 2, as the caption while loading is set.
     */
    public static String[] buttonLabels = new String[] {"\u786e\u5b9a", "\u8fd4\u56de", "\u88c5\u8f7d\u4e2d...", "\u4efb\u610f\u952e\u7ee7\u7eed"};
    /**
     * drawStatus draws the first eight entries as rows and uses entry 8 ("/") as the separator
     * after hp and experience. The last two entries are drawn as the lower rows.
     */
    public String[] statLabels = new String[]{"\u4e3b\u89d2\uff1a\u90a6\u5fb7", "\u7b49\u7ea7\uff1a", "\u8840\u91cf\uff1a", "", "\u7ecf\u9a8c\uff1a", "\u91d1\u94b1\uff1a", "\u653b\u51fb\u529b\uff1a", "\u9632\u5fa1\u529b\uff1a", "/", " ", "\u9632\u5177\uff1a"};
    /**
     * One int per screen pixel, all set to clearColor by the constructor. drawFramedBox blends it
     * with alpha as a translucent panel fill.
     */
    public static int[] frameBuffer;
    public int clearColor;
    public Image bottomBarImage;
    /**
     * The four direction flags are set by keyPressed and cleared by keyReleased. Their names do
     * not match the game actions: Canvas.UP sets leftHeld, LEFT sets upHeld, RIGHT sets downHeld
     * and DOWN sets rightHeld.
     */
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean okHeld;
    public boolean cancelHeld;
    /**
     * While true, paint shows only the loading caption (except in state 10, which must keep
     * running its steps), and keyPressed ignores every key.
     */
    public static boolean loading;
    /**
     * Set by any key press handled while not loading. The end screens clear it when they consume
     * it, and paint clears it when storyStep reaches 7.
     */
    public boolean anyKeyPressed;
    /**
     * Chosen on the title: false makes the loading state call startNewGame, true makes it call
     * continueGame.
     */
    public boolean loadRequested;
    /**
     * Lets the level-5 dialog in event 18 run once. It is cleared on a new game and on both end
     * screens, and saved as byte 29.
     */
    public static boolean itemGiven = false;
    /**
     * In state 0 updateLogic counts splash frames with it. In state 10 paint counts loading steps
     * with it. Leaving state 1 and finishing a load both set it back to 0.
     */
    public int stepCounter;
    /**
     * Map size in tiles, read as signed bytes from the map file. It is used both for the flat
     * layer index x + y * mapWidth and to clamp the camera.
     */
    public byte mapWidth;
    public byte mapHeight;
    public byte mapId;
    public byte lastMapId;
    public Random random;
    /**
     * These stats are shorts, but saveGame stores each in one byte capped at 127, so larger values
     * come back as 127 after a load.
     */
    public short experience;
    public short experienceToNext;
    public short gold;
    public byte level;
    public byte attack;
    public byte defense;
    public short maxHp;
    public short hp;
    /**
     * Five weapon slots with one byte each. startNewGame clears them and saveGame stores them as
     * bytes 13-17.
     */
    public byte[][] weapons = new byte[5][1];
    public byte armourId;
    /**
     * Scroll position of the state 2 text page, kept between 0 and 14 by the UP and DOWN handlers
     * in keyPressed.
     */
    public int helpScroll;
    /**
     * Holds the frame start time, and then the time the frame took, for the pacing in run.
     */
    private long frameStartMillis;
    public boolean soundOn = true;
    /**
     * Cleared by event 25. After that, loadMap removes the trigger at (14, 8) on map 5 every time
     * that map is loaded.
     */
    public boolean gateOpen = true;
    public Image splashImage;
    public Image menuImage;
    public Image startImage;
    /**
     * tileImages[k - 1] is the image for tile id k in groundLayer and objectLayer. Id 0 means no
     * tile.
     */
    public Image[] tileImages;
    public Image mapImage;
    public Image npcSheet;
    public Image pauseImage;
    public Image musicIcon;
    public static Image itemSheet;
    public Image objectSheet;
    public Image crowdSheet;
    public Image dialogFrame;
    public Image npcPortraits;
    public Image gameOverImage;
    public Image victoryImage;
    public BattleScreen battleScreen;
    public MenuScreen menuScreen;
    /**
     * Half-rate counter, so the walk frame advances only on every second call to advanceWalkFrame.
     */
    public int subFrame;
    /**
     * Last value passed to triggerEvent. When a dialog closes, drawDialog reads it to start the
     * battle that follows that dialog.
     */
    public int eventId;
    /**
     * Set by the supply line of event 18. When that dialog closes, drawDialog goes to state 8
     * instead of staying on the map.
     */
    public boolean endAfterDialog;
    public int[] inventory;
    public boolean returnToPause;
    public Image heroSheet;
    /**
     * Tile under the probe point last computed by moveHero.
     */
    public int tileX = 0;
    public int tileY = 0;
    public int tileId;
    /**
     * Camera fields are recomputed on every drawWorld call from heroX and heroY. They are not
     * state that persists between frames.
     */
    public int cameraTileX = 0;
    public int cameraTileY = 0;
    public int endTileX = 0;
    public int endTileY = 0;
    public int pixelOffsetX = 0;
    public int pixelOffsetY = 0;
    public int cameraX;
    public int cameraY;
    /**
     * Hero position in map pixels. It changes in steps of 4 horizontally and 2 vertically.
     */
    public int heroX;
    public int heroY;
    /**
     * 1 to 4, picked by the held flag in updateLogic. animFrame indexes the 12-frame heroSheet,
     * with three frames per direction starting at (heroDirection - 1) * 3.
     */
    public int heroDirection;
    public int animFrame;
    /**
     * Ground and object layers are flat arrays indexed x + y * mapWidth. The collision layer is
     * transposed into [x][y] by loadMap.
     */
    public byte[] groundLayer;
    public byte[] objectLayer;
    public byte[][] collisionLayer;
    /**
     * Rows of four bytes: tile x, tile y, sprite kind, event id. It is null when a map has no
     * triggers or the last one was cleared.
     */
    public byte[][] triggerTable;
    /**
     * Story progress from 0 to 7, shared statically. triggerEvent tests and advances it. loadMap
     * and rebuildTriggers use it to decide which triggers exist. When it reaches 7, paint switches
     * to the victory screen.
     */
    public static byte storyStep;
    public String dialogText;
    /**
     * Number of '~' markers in dialogText. dialogPage is the marker a page starts from, and the
     * dialog closes once dialogPage reaches this count.
     */
    public int dialogMarkerCount;
    public int dialogPage;
    public boolean dialogOpen;
    /**
     * Cycles 0 to 21, one step per drawTriggers call, and selects the two-phase idle frame of
     * trigger sprites.
     */
    public int animTick;
    public Thread gameThread;
    public Player musicPlayer;

    /**
     * The thread starts before the splash image loads, so an early paint may see splashImage as
     * null. paint's state 0 branch reloads it at stepCounter 1 for that case.
     */
    public GameCanvas(Midlet midlet) {
        this.state = 0;
        // Screen size is fixed rather than read from the canvas, and every layout in this class
        // measures from these two values.
        screenWidth = 240;
        screenHeight = 320;
        frameBuffer = new int[screenWidth * screenHeight];
        this.clearColor = -1725816286;
        // Fills the whole buffer from the end down to index 0 with the one panel colour.
        int n = GameCanvas.frameBuffer.length - 1;
        while (n >= 0) {
            GameCanvas.frameBuffer[n] = this.clearColor;
            --n;
        }
        labelHalfWidth = (byte)(font.stringWidth(buttonLabels[0]) >> 1);
        charHeight = (byte)font.getHeight();
        this.random = new Random(System.currentTimeMillis());
        this.midlet = midlet;
        this.battleScreen = new BattleScreen(this);
        this.menuScreen = new MenuScreen(this);
        this.gameThread = new Thread(this);
        this.gameThread.start();
        this.loadStateAssets(this.state);
        this.initStateUi(this.state);
        // A one-element array exists before the first map, so loadTileset's clearing loop has
        // something to walk. bottomBarImage must load before drawWorld runs, because drawWorld
        // reads its height.
        this.tileImages = new Image[1];
        this.bottomBarImage = GameCanvas.loadImage("dd");
    }

    /**
     * State is assigned last, so the leave, unload, load and setup steps all see the old value in
     * this.state. Code that assigns state directly (pauseAction, drawDialog, loadSave, paint on
     * storyStep 7) skips all four steps.
     */
    private void changeState(int n) {
        this.onLeaveState(this.state);
        this.unloadStateAssets(this.state);
        this.loadStateAssets(n);
        this.initStateUi(n);
        this.state = n;
    }

    /**
     * Only states 0, 1, 2 and 4 load anything. Entering the title also drops every map sheet. Case
     * 4 falls through into case 2, so the pause panel also gets the music icon it draws.
     */
    private void loadStateAssets(int n) {
        switch (n) {
            case 0: {
                this.splashImage = GameCanvas.loadImage("yd");
                break;
            }
            case 1: {
                this.heroSheet = null;
                this.npcSheet = null;
                this.dialogFrame = null;
                this.npcPortraits = null;
                itemSheet = null;
                this.objectSheet = null;
                this.crowdSheet = null;
                this.menuImage = GameCanvas.loadImage("fengmian");
                this.startImage = GameCanvas.loadImage("kaishi");
                break;
            }
            case 4: {
                this.pauseImage = GameCanvas.loadImage("pausemenu");
            }
            case 2: {
                this.musicIcon = GameCanvas.loadImage("yinyue");
            }
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Prints the failing name and returns null instead of throwing. Callers draw the result
     * without checking it.
     */
    public static final Image loadImage(String string) {
        Image image = null;
        try {
            image = Image.createImage("/res/" + string + ".png");
        }
        catch (Exception exception) {
            System.out.println("load Image Error. names:" + string);
            System.out.println(exception);
        }
        return image;
    }

    /**
     * Only the loading state has setup. It resets the cursor and asks for the first paint, which
     * starts the loading steps.
     */
    private void initStateUi(int n) {
        switch (n) {
            case 10: {
                this.buttonId = 0;
                this.repaint();
            }
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Leaving the title zeroes stepCounter, so the loading state's step count starts from 0.
     */
    private void onLeaveState(int n) {
        switch (n) {
            case 1: {
                this.stepCounter = 0;
            }
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Mirrors loadStateAssets. State 4 falls through into state 2, so leaving pause also drops the
     * music icon.
     */
    private void unloadStateAssets(int n) {
        switch (n) {
            case 0: {
                this.splashImage = null;
                break;
            }
            case 1: {
                this.menuImage = null;
                this.startImage = null;
                break;
            }
            case 4: {
                this.pauseImage = null;
            }
            case 2: {
                this.musicIcon = null;
            }
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Every call first clears the screen to black. Each state then draws over that, so nothing
     * persists between frames.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (GameCanvas.loading) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(-1);
            // Centres the caption. The subtraction binds tighter than the shift, so a 60-pixel
            // caption is drawn at (240 - 60) >> 1 = 90.
            graphics.drawString(buttonLabels[buttonLabels.length - 2], screenWidth - font.stringWidth(buttonLabels[buttonLabels.length - 2]) >> 1, screenHeight >> 1, 0);
            // Other states stop at the caption. State 10 goes on because its paint branch performs
            // the loading itself.
            if (this.state != 10) {
                return;
            }
        }
        switch (this.state) {
            case 0: {
                // updateLogic raises stepCounter once per frame. At the 40 ms pace of run, the
                // image switches after about 1.2 s (30 frames) and the title appears after about 2
                // s (50 frames).
                if (this.stepCounter < 50) {
                    if (this.stepCounter == 1 && this.splashImage == null) {
                        this.splashImage = GameCanvas.loadImage("yd");
                    }
                    if (this.stepCounter == 30) {
                        this.splashImage = null;
                        this.splashImage = GameCanvas.loadImage("cp");
                    }
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(-1);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(this.splashImage, screenWidth >> 1, screenHeight >> 1, 3);
                    break;
                }
                // The state change happens inside paint, and the extra repaint makes the title
                // draw on the next pass.
                this.changeState(1);
                this.repaint();
                break;
            }
            case 1: {
                graphics.drawImage(this.menuImage, 0, 0, 0);
                // startImage is one column of five rows. The row matching buttonId is drawn, so
                // the highlighted button follows the cursor.
                GameCanvas.drawSpriteFrame(graphics, this.startImage, 1, 5, this.buttonId, 92, 231);
                break;
            }
            case 3: {
                this.drawWorld(graphics);
                if (!this.dialogOpen) {
                    graphics.setColor(-1);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawString("\u7cfb\u7edf", 1, screenHeight - 1, 36);
                    graphics.drawString("\u5c5e\u6027", screenWidth - 1, screenHeight - 1, 40);
                }
                // The first map paint of a game has storyStep 0. Event 15 sets it to 1, so the
                // opening dialog starts only once.
                if (storyStep == 0) {
                    this.triggerEvent(15);
                }
                // Event 28 raises storyStep from 6 to 7 after the last battle. Switching state
                // directly here skips changeState, and clearing anyKeyPressed makes the victory
                // screen wait for a fresh key.
                if (storyStep == 7) {
                    this.state = 13;
                    this.anyKeyPressed = false;
                }
                // The dialog is drawn over the map, and the soft-key captions above are hidden
                // while it is open.
                if (!this.dialogOpen) break;
                this.drawDialog(graphics);
                break;
            }
            case 2: {
                // Only cursor values 2 and 3 have a page. Any other value returns before the
                // soft-key captions are drawn.
                switch (this.buttonId) {
                    case 2: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(-1);
                        graphics.drawString(buttonLabels[0], 1, screenHeight - 1, 0);
                        graphics.drawString(buttonLabels[1], screenWidth - 1, screenHeight - 1, 40);
                        // Clips the scrolling text to the area above the 22-pixel arrow strip.
                        graphics.setClip(0, 4, screenWidth, screenHeight - 22);
                        // Each text row is charHeight + 2 pixels tall, and helpScroll shifts all
                        // rows up by that amount. With charHeight 13, row 5 sits at 7 + 75 = 82
                        // and reaches y 7 when helpScroll is 5.
                        graphics.drawString("\u6e38\u620f\u7b80\u4ecb\uff1a", screenWidth - 5 * labelHalfWidth >> 1, 7 - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("-----\u8a79\u59c6\u65af.\u90a6\u5fb7", screenWidth - 10 * labelHalfWidth >> 1, 7 + (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u4e16\u754c\u4e0a\u6700\u8d70\u6843\u82b1\u8fd0\u7684\u7279", screenWidth - 10 * labelHalfWidth >> 1, 7 + 2 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u5de5\u3002\u4ed6\u5728\u4e0e\u75af\u72c2\u7684\u79d1\u5b66", screenWidth - 10 * labelHalfWidth >> 1, 7 + 3 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u602a\u624d\uff0d\u8bfa\u5170\u535a\u58eb\u7684\u51e0\u6b21", screenWidth - 10 * labelHalfWidth >> 1, 7 + 4 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u8f83\u91cf\u4e2d\u5360\u5c3d\u4e86\u4e0a\u98ce\u3002\u9057", screenWidth - 10 * labelHalfWidth >> 1, 7 + 5 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u61be\u7684\u662f\u5728\u6700\u540e\u65f6\u523b\u6bcf\u6b21", screenWidth - 10 * labelHalfWidth >> 1, 7 + 6 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u90fd\u8ba9\u75af\u72c2\u535a\u58eb\u9003\u8131\u4e86\u3002", screenWidth - 10 * labelHalfWidth >> 1, 7 + 7 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u8fd9\u6b21\u4ed6\u53c8\u6536\u5230\u4e86\u81ea\u5df1\u7684", screenWidth - 10 * labelHalfWidth >> 1, 7 + 8 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u4e0a\u53f8\uff0dM\u7684\u901a\u77e5\uff0c\u90a6\u5fb7", screenWidth - 10 * labelHalfWidth >> 1, 7 + 9 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u8981\u5728\u4e00\u4e2a\u795e\u79d8\u90e8\u843d\u91cc\u63a5", screenWidth - 10 * labelHalfWidth >> 1, 7 + 10 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u53d7\u65b0\u7684\u4efb\u52a1\u3002\u8fd9\u6b21\u4efb\u52a1", screenWidth - 10 * labelHalfWidth >> 1, 7 + 11 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u53c8\u662f\u548c\u8bfa\u5170\u535a\u58eb\u6709\u5173\u3002", screenWidth - 10 * labelHalfWidth >> 1, 7 + 12 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u53ef\u662f\uff0c\u8fd9\u6b21\u662f\u8981\u62ef\u6551\u8bfa", screenWidth - 10 * labelHalfWidth >> 1, 7 + 13 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u5170\u535a\u58eb\u3002\u5509\u3002\u3002\u75af\u72c2\u7684", screenWidth - 10 * labelHalfWidth >> 1, 7 + 14 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u79d1\u5b66\u5bb6\u5230\u5e95\u662f\u600e\u4e48\u4e86\uff1f", screenWidth - 10 * labelHalfWidth >> 1, 7 + 15 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        graphics.drawString("\u6e38\u620f\u7c7b\u578b\uff1a\u89d2\u8272\u7c7b\u6e38\u620f", screenWidth - 10 * labelHalfWidth >> 1, 7 + 16 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        // Rows past the first 17 are drawn only once helpScroll passes a
                        // threshold, one more row for each step scrolled.
                        if (this.helpScroll > 0) {
                            graphics.drawString("\u6309\u952e\u5e2e\u52a9\uff1a", screenWidth - 5 * labelHalfWidth >> 1, 7 + 17 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        }
                        if (this.helpScroll > 1) {
                            graphics.drawString("2\u952e\u4e0e\u4e0a\uff1a\u5411\u53f3\u4e0a\u79fb\u52a8", screenWidth - 9 * labelHalfWidth >> 1, 7 + 18 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        }
                        if (this.helpScroll > 2) {
                            graphics.drawString("4\u952e\u4e0e\u5de6\uff1a\u5411\u5de6\u4e0a\u79fb\u52a8", screenWidth - 9 * labelHalfWidth >> 1, 7 + 19 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        }
                        if (this.helpScroll > 3) {
                            graphics.drawString("6\u952e\u4e0e\u53f3\uff1a\u5411\u53f3\u4e0b\u79fb\u52a8", screenWidth - 9 * labelHalfWidth >> 1, 7 + 20 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        }
                        if (this.helpScroll > 4) {
                            graphics.drawString("8\u952e\u4e0e\u4e0b\uff1a\u5411\u5de6\u4e0b\u79fb\u52a8", screenWidth - 9 * labelHalfWidth >> 1, 7 + 21 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        }
                        if (this.helpScroll > 5) {
                            graphics.drawString("5\u952e\u4e0e\u4e2d\u952e\uff1a\u786e\u5b9a\u9009\u62e9", screenWidth - 9 * labelHalfWidth >> 1, 7 + 22 * (charHeight + 2) - this.helpScroll * (charHeight + 2), 0);
                        }
                        // The down marker shows while helpScroll is below its maximum of 14, and
                        // the up marker shows while it is above 0.
                        graphics.setClip(0, screenHeight - 22, screenWidth, 20);
                        graphics.setColor(2682347);
                        if (this.helpScroll < 14) {
                            graphics.drawLine((screenWidth >> 1) - 6, screenHeight - 20 + 5, (screenWidth >> 1) - 4, screenHeight - 8 + 5);
                            graphics.drawLine((screenWidth >> 1) - 2, screenHeight - 20 + 5, (screenWidth >> 1) - 4, screenHeight - 8 + 5);
                            graphics.drawLine((screenWidth >> 1) - 6, screenHeight - 20 + 5, (screenWidth >> 1) - 2, screenHeight - 20 + 5);
                        }
                        if (this.helpScroll > 0) {
                            graphics.drawLine((screenWidth >> 1) + 1, screenHeight - 8 + 5, (screenWidth >> 1) + 5, screenHeight - 8 + 5);
                            graphics.drawLine((screenWidth >> 1) + 1, screenHeight - 8 + 5, (screenWidth >> 1) + 3, screenHeight - 20 + 5);
                            graphics.drawLine((screenWidth >> 1) + 3, screenHeight - 20 + 5, (screenWidth >> 1) + 5, screenHeight - 8 + 5);
                        }
                        graphics.setColor(-1);
                        break;
                    }
                    case 3: {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(-1);
                        // This page does not scroll and uses fixed y steps of 20 pixels from y 5.
                        graphics.drawString("\u5173\u4e8e", (screenWidth - 2 * labelHalfWidth) / 2, 5, 0);
                        graphics.drawString("\u793a\u4f8b\u6e38\u620f", (screenWidth - 10 * labelHalfWidth) / 2, 25, 0);
                        graphics.drawString("\u5de5\u4f5c\u5ba4", (screenWidth - 10 * labelHalfWidth) / 2, 45, 0);
                        graphics.drawString("\u7f51\u5740\uff1a", (screenWidth - 10 * labelHalfWidth) / 2, 65, 0);
                        graphics.drawString("www.studio.example", (screenWidth - 10 * labelHalfWidth) / 2, 85, 0);
                        graphics.drawString("\u5ba2\u670d\u7535\u8bdd\uff1a", (screenWidth - 10 * labelHalfWidth) / 2, 105, 0);
                        graphics.drawString("000-00000000", (screenWidth - 10 * labelHalfWidth) / 2, 125, 0);
                        graphics.drawString("E-mail\uff1a", (screenWidth - 10 * labelHalfWidth) / 2, 145, 0);
                        graphics.drawString("service@studio.example", (screenWidth - 10 * labelHalfWidth) / 2, 165, 0);
                        break;
                    }
                    default: {
                        return;
                    }
                }
                graphics.drawString(buttonLabels[0], 1, screenHeight - 1, 36);
                graphics.drawString(buttonLabels[1], screenWidth - 1, screenHeight - 1, 40);
                break;
            }
            case 4: {
                this.drawWorld(graphics);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Both coordinates use the width-based margin, so the panel sits as far below the
                // top as it does from the left edge.
                graphics.drawImage(this.pauseImage, screenWidth - this.pauseImage.getWidth() >> 1, screenWidth - this.pauseImage.getWidth() >> 1, 20);
                // The selection box moves 14 pixels per row. For example, buttonId 2 puts it 18 +
                // 28 = 46 pixels below the panel top, 20 pixels in.
                graphics.drawRect((screenWidth - this.pauseImage.getWidth() >> 1) + 20, (screenWidth - this.pauseImage.getWidth() >> 1) + 18 + 14 * this.buttonId, 50, 14);
                // The music icon is drawn only while Midlet.running is true, the same flag that
                // gates playMusic and stopMusic.
                if (!Midlet.running) break;
                graphics.setClip(0, 0, 320, 300);
                graphics.drawImage(this.musicIcon, (screenWidth - this.pauseImage.getWidth() >> 1) + 50, (screenWidth - this.pauseImage.getWidth() >> 1) + 33, 20);
                break;
            }
            case 5: {
                this.battleScreen.paint(graphics);
                break;
            }
            case 6: {
                this.drawWorld(graphics);
                this.drawStatus(graphics);
                break;
            }
            case 7: {
                this.drawWorld(graphics);
                this.menuScreen.paintEquipMenu(graphics);
                break;
            }
            case 8: {
                this.drawWorld(graphics);
                this.menuScreen.paintShopMenu(graphics);
                break;
            }
            case 9: {
                // Loaded when first shown and set to null again below, so the image is held only
                // while this screen is up.
                if (this.gameOverImage == null) {
                    this.gameOverImage = GameCanvas.loadImage("gameover");
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(112, 21, 55);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.gameOverImage, screenWidth >> 1, screenHeight >> 1, 3);
                // A key press drops every map sheet, resets storyStep and itemGiven, and returns
                // to the title. The stats are rebuilt later by startNewGame.
                if (!this.anyKeyPressed) break;
                if (Midlet.running) {
                    this.stopMusic();
                }
                this.anyKeyPressed = false;
                this.heroSheet = null;
                this.npcSheet = null;
                itemSheet = null;
                this.objectSheet = null;
                this.crowdSheet = null;
                this.dialogFrame = null;
                this.npcPortraits = null;
                this.gameOverImage = null;
                this.victoryImage = null;
                Runtime.getRuntime().gc();
                this.buttonId = 0;
                storyStep = 0;
                itemGiven = false;
                this.changeState(1);
                this.repaint();
                break;
            }
            case 10: {
                // Loading is spread over three paints. The first only raises the count and shows
                // the caption, the second loads the sprite sheets, and the third builds the game
                // and clears loading.
                if (this.stepCounter < 3) {
                    ++this.stepCounter;
                }
                switch (this.stepCounter) {
                    case 2: {
                        this.heroSheet = GameCanvas.loadImage("heromove");
                        this.npcSheet = GameCanvas.loadImage("zongNPC");
                        this.dialogFrame = GameCanvas.loadImage("duihuakuang");
                        this.npcPortraits = GameCanvas.loadImage("NPC");
                        itemSheet = GameCanvas.loadImage("daoju");
                        this.objectSheet = GameCanvas.loadImage("shizi");
                        this.crowdSheet = GameCanvas.loadImage("renqun");
                        return;
                    }
                    case 3: {
                        // Both paths end with a map loaded and the state set to 3. startNewGame
                        // does this through changeState, and loadSave assigns the saved state byte
                        // directly.
                        if (!this.loadRequested) {
                            this.startNewGame();
                        } else {
                            this.continueGame();
                        }
                        this.stepCounter = 0;
                        GameCanvas.loading = false;
                        return;
                    }
                }
                break;
            }
            // Same teardown as the state 9 screen, reached when storyStep is 7.
            case 13: {
                if (this.victoryImage == null) {
                    this.victoryImage = GameCanvas.loadImage("gameshengli");
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(112, 21, 55);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(this.victoryImage, screenWidth >> 1, screenHeight >> 1, 3);
                if (!this.anyKeyPressed) break;
                if (Midlet.running) {
                    this.stopMusic();
                }
                this.anyKeyPressed = false;
                this.heroSheet = null;
                this.npcSheet = null;
                itemSheet = null;
                this.objectSheet = null;
                this.crowdSheet = null;
                this.dialogFrame = null;
                this.npcPortraits = null;
                this.gameOverImage = null;
                this.victoryImage = null;
                itemGiven = false;
                Runtime.getRuntime().gc();
                this.buttonId = 0;
                storyStep = 0;
                this.changeState(1);
                this.repaint();
            }
        }
    }

    /**
     * Called by run once per frame before repaint. Only the splash counter and map walking are
     * updated here, while other states change only through keys and paint.
     */
    private void updateLogic() {
        ++this.frameCounter;
        if (this.frameCounter > 1000) {
            this.frameCounter = 0;
        }
        switch (this.state) {
            case 0: {
                ++this.stepCounter;
                break;
            }
            case 3: {
                // While a dialog is open the hero cannot move. Dialog pages are advanced by
                // drawDialog reading okHeld.
                if (this.dialogOpen) break;
                // When several flags are held, the first in the order upHeld, downHeld, leftHeld,
                // rightHeld wins, and only that one moves the hero this frame.
                if (this.upHeld) {
                    this.heroDirection = 3;
                    this.moveHero();
                    this.advanceWalkFrame();
                    break;
                }
                if (this.downHeld) {
                    this.heroDirection = 4;
                    this.moveHero();
                    this.advanceWalkFrame();
                    break;
                }
                if (this.leftHeld) {
                    this.heroDirection = 1;
                    this.moveHero();
                    this.advanceWalkFrame();
                    break;
                }
                if (this.rightHeld) {
                    this.heroDirection = 2;
                    this.moveHero();
                    this.advanceWalkFrame();
                    break;
                }
                // Standing still: show the first frame of the facing direction
                switch (this.heroDirection) {
                    case 1: {
                        this.animFrame = 0;
                        break;
                    }
                    case 2: {
                        this.animFrame = 3;
                        break;
                    }
                    case 3: {
                        this.animFrame = 6;
                        break;
                    }
                    case 4: {
                        this.animFrame = 9;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Layers 1 and 2 are flat arrays indexed by n alone, with n2 ignored. Layer 3 is read as
     * [n][n2]. An index past the last entry is pulled back to the last entry, and any other layer
     * number gives -1.
     */
    private int getTile(int n, int n2, int n3) {
        switch (n3) {
            case 1: {
                if (n > this.groundLayer.length - 1) {
                    n = this.groundLayer.length - 1;
                }
                return this.groundLayer[n];
            }
            case 2: {
                if (n > this.objectLayer.length - 1) {
                    n = this.objectLayer.length - 1;
                }
                return this.objectLayer[n];
            }
            case 3: {
                if (n > this.collisionLayer.length - 1) {
                    n = this.collisionLayer.length - 1;
                }
                if (n2 > this.collisionLayer[n].length - 1) {
                    n2 = this.collisionLayer[n].length - 1;
                }
                return this.collisionLayer[n][n2];
            }
        }
        return -1;
    }

    /**
     * animFrame advances every second call and then wraps inside the three frames of the current
     * direction. For example, with heroDirection 2, animFrame 5 and subFrame 1, the frame becomes
     * 6 and is reset to 3. A frame left over from another direction is pulled into range.
     */
    private void advanceWalkFrame() {
        ++this.subFrame;
        if (this.subFrame > 1) {
            ++this.animFrame;
            this.subFrame = 0;
        }
        switch (this.heroDirection) {
            case 1: {
                if (!this.leftHeld || this.animFrame <= 2) break;
                this.animFrame = 0;
                break;
            }
            case 2: {
                if (!this.rightHeld) break;
                if (this.animFrame > 5) {
                    this.animFrame = 3;
                }
                if (this.animFrame >= 3) break;
                this.animFrame = 3;
                break;
            }
            case 3: {
                if (!this.upHeld) break;
                if (this.animFrame > 8) {
                    this.animFrame = 6;
                }
                if (this.animFrame >= 6) break;
                this.animFrame = 6;
                break;
            }
            case 4: {
                if (!this.downHeld) break;
                if (this.animFrame > 11) {
                    this.animFrame = 9;
                }
                if (this.animFrame >= 9) break;
                this.animFrame = 9;
            }
        }
    }

    /**
     * Each direction tests the collision tile under one probe point near the hero's feet, then
     * moves 4 pixels horizontally and 2 vertically. For direction 4 at (35, 70), the probe is (50
     * >> 4, 110 >> 4) = (3, 6). A value of 0 moves the hero to (39, 72). A nonzero value leaves
     * the hero in place and passes that value to triggerEvent.
     */
    private void moveHero() {
        switch (this.heroDirection) {
            case 1: {
                this.tileX = this.heroX + 6 >> 4;
                this.tileY = this.heroY + 22 >> 4;
                if (this.getTile(this.tileX, this.tileY, 3) != 0) {
                    this.triggerEvent(this.getTile(this.tileX, this.tileY, 3));
                    break;
                }
                this.heroY -= 2;
                this.heroX += 4;
                break;
            }
            case 2: {
                this.tileX = this.heroX + 3 >> 4;
                this.tileY = this.heroY + 32 >> 4;
                if (this.getTile(this.tileX, this.tileY, 3) != 0) {
                    this.triggerEvent(this.getTile(this.tileX, this.tileY, 3));
                    break;
                }
                this.heroY += 2;
                this.heroX -= 4;
                break;
            }
            case 3: {
                this.tileX = this.heroX + 8 >> 4;
                this.tileY = this.heroY + 26 >> 4;
                if (this.getTile(this.tileX, this.tileY, 3) != 0) {
                    this.triggerEvent(this.getTile(this.tileX, this.tileY, 3));
                    break;
                }
                this.heroX -= 4;
                this.heroY -= 2;
                break;
            }
            case 4: {
                this.tileX = this.heroX + 15 >> 4;
                this.tileY = this.heroY + 40 >> 4;
                if (this.getTile(this.tileX, this.tileY, 3) != 0) {
                    this.triggerEvent(this.getTile(this.tileX, this.tileY, 3));
                    break;
                }
                this.heroX += 4;
                this.heroY += 2;
            }
        }
    }

    /**
     * Dispatches on the collision value. 1 is a wall, 15 to 28 are story dialogs and battles, 30
     * to 35 are map exits, and 60 to 63 are battles placed on the map. Values with no case, such
     * as 99, only record eventId, so those cells just block movement. eventId is stored first so
     * drawDialog can chain a battle when the dialog closes.
     */
    private void triggerEvent(int n) {
        this.eventId = n;
        switch (n) {
            case 1: {
                // When the probe hits a wall, a second probe point is tested for each direction.
                // If that tile is not 1, the hero still takes the step in the facing direction.
                if (this.heroDirection == 4 && this.getTile(this.heroX + 6 >> 4, this.heroY + 28 >> 4, 3) != 1) {
                    this.heroX += 4;
                    this.heroY += 2;
                }
                if (this.heroDirection == 3 && this.getTile(this.heroX + 2 >> 4, this.heroY + 28 >> 4, 3) != 1) {
                    this.heroX -= 4;
                    this.heroY -= 2;
                }
                if (this.heroDirection == 2 && this.getTile(this.heroX + 3 >> 4, this.heroY + 28 >> 4, 3) != 1) {
                    this.heroY += 2;
                    this.heroX -= 4;
                }
                if (this.heroDirection != 1 || this.getTile(this.heroX + 12 >> 4, this.heroY + 20 >> 4, 3) == 1) break;
                this.heroY -= 2;
                this.heroX += 4;
                break;
            }
            case 15: {
                // Dialog text is split into lines by '~'. Raising storyStep to 1 stops paint from
                // calling this event again.
                this.startDialog("~\u8bfa\u5170\u535a\u58eb\u88ab~\u6076\u9b54\u515a\u7ed1\u67b6~\u4ee5\u540e\uff0c\u79d8\u5bc6~\u7684\u6765\u5230\u4e86\u9999~\u6e2f\uff0c\u51c6\u5907\u8fdb~\u884c\u65b0\u7684\u751f\u5316~\u6b66\u5668\u5b9e\u9a8c\uff0c~\u8a79~\u59c6\u65af.\u90a6\u5fb7~\u63a5\u5230\u4e86\uff2d\u7684~\u901a\u77e5\uff0c\u7d27\u6025~\u8d76\u5230\u9999\u6e2f\u6c47~\u5408\u3002~");
                storyStep = 1;
                break;
            }
            // The first visit at step 1 plays the long dialog and moves the story to step 2. Later
            // visits repeat a short line.
            case 16: {
                if (storyStep == 1) {
                    this.startDialog("~1\u90a6\u5fb7\uff1a\u563f\uff0c~M\uff01~2M\uff1a\u563f\uff0c\u90a6~\u5fb7\uff01~1\u90a6\u5fb7\uff1a\u4ec0\u4e48~\u4e8b\u90a3\u4e48\u6025\u8ba9~1\u6211\u8dd1\u6765\u9999\u6e2f~\uff0c\u662f\u5c40\u91cc\u8981~1\u7ec4\u7ec7\u65c5\u6e38\u5417~\uff1f~2M\uff1a\u65c5\u6e38\uff0c~\u7b49\u4f60\u5b8c\u6210\u4e86~2\u8fd9\u4ef6\u4efb\u52a1\u6211~\u79c1\u4eba\u8bf7\u4f60\u53bb~2\u65c5\u6e38\u3002~~1\u90a6\u5fb7\uff1a\u4ec0\u4e48~\u4efb\u52a1\uff0c\u770b\u4f60~1\u7684\u6837\u5b50\u53c8\u4e0d~\u7b80\u5355\u5427\uff01~2M\uff1a\u786e\u5b9e\u4e0d~\u7b80\u5355\uff0c\u6076\u9b54~2\u515a\u5df2\u7ecf\u628a\u8bfa~\u5170\u535a\u58eb\u9001\u5230~2\u4e86\u9999\u6e2f\u4ece\u4e8b~\u4e00\u79cd\u65b0\u6b66\u5668~2\u7684\u7814\u7a76\uff0c\u4f60~\u7684\u4efb\u52a1\u5c31\u662f~2\u7834\u574f\u7814\u7a76\u5de5~\u4f5c\uff0c\u5e76\u5e26\u56de~2\u8bfa\u5170\u535a\u58eb\uff0c~\u6839\u636e\u60c5\u62a5\u663e~2\u793a\u4ed6\u4eec\u79d8\u5bc6~\u805a\u70b9\u7684\u5165\u53e3~2\u5c31\u662f\u90a3\u8fb9\u7684~\u6b66\u9986\uff0c\u4f60\u53bb~2\u8c03\u67e5\u4e0b\u5427\uff0c~\u4e3a\u4e86\u4efb\u52a1\u9700~2\u8981Q\u535a\u58eb\u7ed9~\u4f60\u51c6\u5907\u4e86\u70b9~2\u597d\u73a9\u7684\u4e1c\u897f~\uff0c\u5feb\u53bb\u770b\u770b~2\u5427\u3002~~1\u90a6\u5fb7\uff1a\u53c8\u662f~\u8bfa\u5170\uff0c\u4ed6\u600e~1\u4e48\u603b\u662f\u8981\u5f04~\u51fa\u70b9\u4e8b\u6765\uff0c~1\u8fd9\u4e2a\u8be5\u6b7b\u7684~\u8001\u5934\u8fd9\u6b21\u4e00~1\u5b9a\u6293\u4f4f\u4ed6\uff0c~\u597d\u4e86\u6211\u5148\u53bb~1Q\u535a\u58eb\u90a3\u4e86~\u3002~");
                    storyStep = 2;
                    break;
                }
                this.startDialog("~2M\uff1a\u73b0\u5728\u6b63~\u662f\u4e2d\u56fd\u7684\u4f20~2\u7edf\u8282\u65e5\u6625\u8282~\uff0c\u56db\u5904\u770b\u770b~2\u5427\u6216\u8bb8\u4f60\u80fd~\u627e\u5230\u4e9b\u7ebf\u7d22~2\u3002~");
                break;
            }
            // At step 2 this advances the story to 3. From level 5 onward it shows a one-time
            // dialog guarded by itemGiven. Otherwise, from step 2 on, it shows a short line and
            // sets endAfterDialog, so closing it opens state 8.
            case 18: {
                if (storyStep == 2) {
                    this.startDialog("~1\u90a6\u5fb7\uff1a\u55e8\uff0c~\uff31\u535a\u58eb\uff01~3\uff31\u535a\u58eb\uff1a\u4f60~\u597d\uff0c\u90a6\u5fb7\uff01~1\u90a6\u5fb7\uff1a\u8fd9\u6b21~\u7ed9\u6211\u51c6\u5907\u4e86~1\u4ec0\u4e48\uff0c\u6211\u6709~\u70b9\u7b49\u4e0d\u6025\u4e86~1\uff0c\u54c8\u54c8\uff01~~3\uff31\u535a\u58eb\uff1a\u8fd8~\u7b11\u7684\u51fa\u6765\uff0c~3\u6211\u542c\uff2d\u8bf4\u8fd9~\u6b21\u7684\u4efb\u52a1\u5f02~3\u5e38\u5371\u9669\uff0c\u6240~\u4ee5\u6211\u7279\u610f\u7ed9~3\u4f60\u53d1\u660e\u4e86\u4e00~\u4e2a\u6539\u826f\u578b\u6b66~3\u5668\uff0c\u5a01\u529b\u5f88~\u5927\u54e6\uff01~1\u90a6\u5fb7\uff1a\u5feb\u7ed9~\u6211\u770b\u770b\u3002~3\uff31\u535a\u58eb\uff1a\u73b0~\u5728\u8fd8\u4e0d\u884c\uff0c~3\u6700\u540e\u8fd8\u9700\u8981~\u505a\u51e0\u4e2a\u5b9e\u9a8c~3\uff0c\u4f60\u5148\u53bb\u6536~\u96c6\u4e9b\u60c5\u62a5\u56de~3\u6765\u5728\u95ee\u6211\u8981~\u5427\uff01\u8fd9\u662f\u4e9b~3\u836f\u54c1\uff0c\u5feb\u53bb~\u5427\uff01~1\u90a6\u5fb7\uff1a\u54e6~\u90a3\u6ca1\u529e\u6cd5\u4e86~1\uff0c\u7b49\u56de\u5934\u5728~\u627e\u4f60\u8981\u3002~");
                    storyStep = 3;
                    break;
                }
                if (!itemGiven && this.level >= 5) {
                    this.startDialog("~3\uff31\u535a\u58eb\uff1a\u90a6~\u5fb7\uff0c\u6539\u826f\u578b~3\u6b66\u5668\u7684\u5b9e\u9a8c~\u5df2\u7ecf\u7ed3\u675f\uff0c~3\u7ed9\u4f60\u5427\uff01~~1\u90a6\u5fb7\uff1a\u8fd9\u3002~\u3002\u8fd9\u662f\u4ec0\u4e48~1\uff1f\u8fd9\u4e0d\u662f\u7206~\u7af9\u5417\uff1f~3\uff31\u535a\u58eb\uff1a\u786e~\u5207\u7684\u8bf4\u662f\u7206~3\u7af9\u7684\u5916\u89c2\uff0c~\u91cc\u9762\u653e\u7684\u53ef~3\u662f\u5fae\u91cf\u7684\uff34~\uff2e\uff34\uff0c\u4fbf\u4e8e~3\u643a\u5e26\uff0c\u6613\u4e8e~\u9690\u85cf\uff0c\u4e0d\u9519~3\u5427\u3002~~1\u90a6\u5fb7\uff1a\u3002\u3002~\u3002\u3002~");
                    itemGiven = true;
                    break;
                }
                if (storyStep < 2) break;
                this.startDialog("~3\uff31\u535a\u58eb\uff1a\u770b~\u770b\u6211\u7ed9\u4f60\u51c6~3\u5907\u7684\u8865\u7ed9\u5427~!~");
                this.endAfterDialog = true;
                break;
            }
            // Plays only at step 3. When this dialog closes, drawDialog calls event 26, which
            // starts the battle and sets the story to step 4.
            case 19: {
                if (storyStep != 3) break;
                this.startDialog("~5\u9ed1\u8863\u4eba\uff1a\u4ec0~\u4e48\u4eba\uff1f~1\u90a6\u5fb7\uff1a\u6211\u662f~\u6765\u65c5\u6e38\u7684\uff0c~1\u60f3\u53c2\u89c2\u4e0b\u8fd9~\u91cc\u3002~5\u9ed1\u8863\u4eba\uff1a\u8fd9~\u91cc\u6ca1\u4ec0\u4e48\u597d~5\u53c2\u89c2\u7684\uff0c\u8bf7~\u51fa\u53bb\uff01~1\u90a6\u5fb7\uff1a\u60f3\u8bf7~\u6211\u51fa\u53bb\u5148\u6253~1\u8d62\u6211\u518d\u8bf4\u3002~");
                break;
            }
            // Step 4 moves to 5 once the dialog starts. From then on, only the repeat line plays.
            case 20: {
                if (storyStep == 4) {
                    this.startDialog("~1\u90a6\u5fb7\uff1a\u53c8\u662f~\u4f60\uff0c\u521a\u624d\u88ab~1\u4f60\u8dd1\u4e86\uff0c\u770b~\u6211\u73b0\u5728\u6536\u62fe~1\u4f60\u3002~~5\u9ed1\u8863\u4eba\uff1a\u7b49~\u7b49\u2026\u7b49\u7b49\uff01~5\u4f60\u662f\u90a6\u5fb7\u5427~\uff0c\u6211\u521a\u63a5\u5230~5\u7ec4\u7ec7\u901a\u77e5\uff0c~\u6211\u4ee3\u53f7\uff10\uff11~5\uff13\uff0c\u662f\u8d1f\u8d23~\u654c\u5bf9\u7ec4\u7ec7\u60c5~5\u62a5\u6536\u96c6\u7684\u3002~~1\u90a6\u5fb7\uff1a\u539f\u6765~\u4e5f\u662f\u5c40\u91cc\u4eba~1\uff0c\u521a\u624d\u62b1\u6b49~\u4e86\u3002~5\u9ed1\u8863\u4eba\uff1a\u54c8~\u54c8,\u6ca1\u4e8b\uff01~5\u521a\u624d\u6211\u4e5f\u4e0d~\u77e5\u9053\u662f\u4f60\u554a~5\uff0c\u4f60\u7684\u8eab\u624b~\u8fd8\u771f\u4e0d\u9519\u3002~1\u90a6\u5fb7\uff1a\u6709\u4ec0~\u4e48\u65b0\u60c5\u62a5\u5417~1\uff1f~~5\u9ed1\u8863\u4eba\uff1a\u771f~\u5bf9\u4e0d\u8d77\uff0c\u662f~5\u6211\u5de5\u4f5c\u7684\u5931~\u8bef\uff0c\u5230\u73b0\u5728~5\u4e3a\u6b62\u6211\u53ea\u77e5~\u9053\u6076\u9b54\u515a\u7ec4~5\u7ec7\u7684\u79d8\u5bc6\u805a~\u70b9\u8981\u4ece\u8fd9\uff15~5\u6761\u8def\u5176\u4e2d\u7684~\u4e00\u6761\u8d70\u624d\u80fd~5\u5230\u8fbe\uff0c\u4f46\u662f~\u5177\u4f53\u662f\u54ea\u6761~5\u6211\u4e5f\u4e0d\u786e\u5b9a~\uff0c\u8fd9\u91cc\u5c31\u662f~5\u4e00\u4e2a\u5927\u8ff7\u5bab~\uff0c\u9999\u6e2f\u7684\u5730~5\u4e0b\u6c34\u9053\u7cfb\u7edf~\u4e0d\u6bd4\u82f1\u56fd\u7684~5\u5dee\u3002~~1\u90a6\u5fb7\uff1a\u597d\u7684~\uff0c\u5269\u4e0b\u7684\u4efb~1\u52a1\u5c31\u4ea4\u7ed9\u6211~\u5427\uff01~5\u9ed1\u8863\u4eba\uff1a\u4f60~\u6253\u7b97\u600e\u4e48\u627e~5\u5230\u6b63\u786e\u7684\u8def~\uff1f~1\u90a6\u5fb7\uff1a\u8ba9\u6211~\u60f3\u60f3\uff0c\u5509\u53ea~1\u597d\u2026\u4e00\u6761\u4e00~\u6761\u8d70\u4e86\uff01~5\u9ed1\u8863\u4eba\uff1a\u3002~\u3002\u3002\u3002\u3002\uff01~");
                    ++storyStep;
                    break;
                }
                if (storyStep < 5) break;
                this.startDialog("~5\u9ed1\u8863\u4eba\uff1a\u90a6~\u5fb7\u5148\u751f\uff0c\u4f60~5\u600e\u4e48\u53c8\u56de\u6765~\u4e86? ~1\u90a6\u5fb7\uff1a\u8fd9\u6761~\u8ff7\u9053\u9519\u7efc\u590d~1\u6742\uff0c\u4e00\u4e0d\u5c0f~\u5fc3\u8d70\u9519\u5c31\u56de~1\u5230\u539f\u6765\u7684\u5730~\u65b9\u4e86\u3002~");
                break;
            }
            // Available from step 5. Closing the dialog leads to event 25.
            case 21: {
                if (storyStep < 5) break;
                this.startDialog("~7\u8c79\u5973\u90ce\uff1a\u53c8~\u9047\u89c1\u4f60\u4e86\uff0c~7\u4eb2\u7231\u7684\u90a6\u5fb7~\u5148\u751f\u3002~1\u90a6\u5fb7\uff1a\u600e\u4e48~\u8fde\u4f60\u4e5f\u88ab\u7ed1~1\u67b6\u4e86\u5417\uff1f~~7\u8c79\u5973\u90ce\uff1a\u7ed1~\u67b6\uff01\u54c8\u54c8\u54c8~7\u54c8.\u8bfa\u5170\u535a~\u58eb\u662f\u548c\u6076\u9b54~7\u515a\u5408\u4f5c\u7814\u7a76~\u65b0\u6b66\u5668\uff0c\u7ed1~7\u67b6\u53ea\u4e0d\u8fc7\u662f~\u4f20\u8a00\uff0c\u54c8\u54c8~7\u54c8\u54c8\uff01~~1\u90a6\u5fb7\uff1a\u539f\u6765~\u662f\u8fd9\u6837\uff01~7\u8c79\u5973\u90ce\uff1a\u90a3~\u4e48\u90a6\u5fb7\u5148\u751f~7\uff0c\u8ba9\u6211\u6765\u597d~\u597d\u62db\u547c\u4f60\u5427~7\uff01~");
                break;
            }
            case 22: {
                if (storyStep < 5) break;
                this.startDialog("~4\u795e\u79d8\u519b\u4eba\uff12~\uff1a\u7ad9\u4f4f\uff0c\u4f60~4\u662f\u8c01\uff1f\u600e\u4e48~\u4f1a\u5728\u8fd9\u91cc\uff1f~1\u90a6\u5fb7\uff1a\u4f60\u7684~\u95ee\u9898\u8fd8\u771f\u591a~1\u554a\uff01~");
                break;
            }
            // Plays only at step 6. Closing it leads to event 28, the last battle.
            case 23: {
                if (storyStep != 6) break;
                this.startDialog("~6\u8bfa\u5170\u535a\u58eb\uff1a~\u90a6\u5fb7\u5148\u751f\uff0c~6\u597d\u4e45\u4e0d\u89c1~~1\u90a6\u5fb7\uff1a\u8bfa\u5170~\u535a\u58eb\uff0c\u6211\u662f~1\u7279\u5730\u6765\u5e26\u4f60~\u56de\u53bb\u7684\uff0c\u8ddf~1\u6211\u8d70\u5427\uff01~~6\u8bfa\u5170\u535a\u58eb\uff1a~\u5e26\u6211\u56de\u53bb\uff0c~6\u6ca1\u90a3\u4e48\u7b80\u5355~\u5427\uff0c\u5148\u770b\u770b~6\u6211\u5b9e\u9a8c\u7684\u6210~\u679c\u5728\u8bf4\u5927\u8bdd~6\u5427\uff01\u54c8\u54c8\u54c8~\u54c8\uff01~");
                break;
            }
            // Reached when the event 22 dialog closes. storyStep goes from 5 to 6 before
            // rebuildTriggers runs, so rebuilding map 6 puts a kind-6 row with event 23 at (8, 8)
            // in place of the one just cleared.
            case 24: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(5, false);
                ++storyStep;
                this.clearTrigger(8, 8);
                this.rebuildTriggers();
                this.collisionLayer[8][8] = 23;
                this.collisionLayer[8][9] = 23;
                break;
            }
            // The dialog is queued while the battle runs, and dialogOpen makes it show once the
            // map is back. gateOpen becomes false, so later loads of map 5 also leave the trigger
            // at (14, 8) out.
            case 25: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(4, false);
                this.startDialog("~1\u90a6\u5fb7\uff1a\u8001\u5b9e~\u8bf4\u5427\uff0c\u535a\u58eb~1\u5728\u54ea\uff1f~~1\u6211\u8981\u628a\u4ed6\u5e26~\u56de\u5c40\u91cc\uff0c\u8ba9~1\u4ed6\u5728\u76d1\u72f1\u8fc7~\u5b8c\u540e\u534a\u8f88\u5b50~1\u3002~~7\u8c79\u5973\u90ce\uff1a\u535a~\u58eb..\u535a\u58eb\u5c31~7\u5728\u5e10\u7bf7\u91cc~");
                this.gateOpen = false;
                this.clearTrigger(14, 8);
                break;
            }
            // Sets storyStep to 4 directly rather than adding to it, and clears the map 2 trigger
            // that loadMap also leaves out from step 4 on.
            case 26: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(2, false);
                this.startDialog("~1\u90a6\u5fb7\uff1a\u597d\u72e1~\u733e\u7684\u654c\u4eba\uff0c~1\u7adf\u7136\u8ba9\u4ed6\u4ece~\u90a3\u8fb9\u7684\u95e8\u8dd1~1\u4e86\uff0c\u8d76\u5feb\u8ffd~\u4e0a\u53bb\u5427\uff01~");
                storyStep = 4;
                this.clearTrigger(14, 8);
                break;
            }
            // storyStep goes from 6 to 7, which paint turns into the victory screen on the next
            // map frame.
            case 28: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(6, false);
                ++storyStep;
                this.clearTrigger(8, 8);
                break;
            }
            // Map exits set the arrival pixel position before loading, so loadMap and the camera
            // see it. lastMapId is then set to mapId after the load, which is the id of the new
            // map.
            case 30: {
                this.heroX = 288;
                this.heroY = 128;
                try {
                    this.loadMap(1);
                    this.lastMapId = this.mapId;
                    break;
                }
                catch (Exception exception) {
                    System.out.println(exception);
                    break;
                }
            }
            // Going from map 1 to map 2 needs storyStep 3 or more. Coming from map 3 or map 4
            // always works, with a different arrival point for each.
            case 31: {
                if (this.mapId == 1 && storyStep >= 3) {
                    this.heroX = 48;
                    this.heroY = 272;
                    try {
                        this.loadMap(2);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception + "loadmap2");
                        break;
                    }
                }
                if (this.mapId == 3) {
                    this.heroX = 176;
                    this.heroY = 272;
                    try {
                        this.loadMap(2);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                        break;
                    }
                }
                if (this.mapId == 4) {
                    this.heroX = 176;
                    this.heroY = 96;
                    try {
                        this.loadMap(2);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                    }
                }
                break;
            }
            // Map 2 leads on to map 3 only from step 4.
            case 32: {
                if (this.mapId == 2 && storyStep >= 4) {
                    this.heroX = 32;
                    this.heroY = 176;
                    try {
                        this.loadMap(3);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                        break;
                    }
                }
                if (this.mapId == 4) {
                    this.heroX = 272;
                    this.heroY = 176;
                    try {
                        this.loadMap(3);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                    }
                }
                break;
            }
            // Map 4 is entered from map 3 or map 5, each with its own arrival point.
            case 33: {
                if (this.mapId == 3) {
                    this.heroX = 128;
                    this.heroY = 192;
                    try {
                        this.loadMap(4);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception + "loadmap4");
                        break;
                    }
                }
                if (this.mapId == 5) {
                    this.heroX = 128;
                    this.heroY = 80;
                    try {
                        this.loadMap(4);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                    }
                }
                break;
            }
            case 34: {
                if (this.mapId == 6) {
                    this.heroX = 176;
                    this.heroY = 256;
                    try {
                        this.loadMap(5);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                        break;
                    }
                }
                if (this.mapId == 4) {
                    this.heroX = 272;
                    this.heroY = 256;
                    try {
                        this.loadMap(5);
                        this.lastMapId = this.mapId;
                        break;
                    }
                    catch (Exception exception) {
                        System.out.println(exception);
                    }
                }
                break;
            }
            case 35: {
                this.heroX = 48;
                this.heroY = 272;
                try {
                    this.loadMap(6);
                    this.lastMapId = this.mapId;
                    break;
                }
                catch (Exception exception) {
                    System.out.println(exception);
                    break;
                }
            }
            // Battle tiles placed by loadMap call enterBattle with true, while story battles pass
            // false. The tile stays in collisionLayer after the battle.
            case 60: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(1, true);
                break;
            }
            case 61: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(2, true);
                break;
            }
            case 62: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(3, true);
                break;
            }
            case 63: {
                this.changeState(5);
                this.battleScreen.stepCounter = 0;
                this.battleScreen.enterBattle(5, true);
            }
        }
    }

    /**
     * Resets every stat to its starting value and loads map 1. lastMapId is set to 0 after
     * loading, and changeState(3) leaves the loading state.
     */
    private void startNewGame() {
        this.heroX = 35;
        this.heroY = 70;
        this.inventory = new int[9];
        int n = 0;
        while (n < this.inventory.length) {
            this.inventory[n] = 0;
            ++n;
        }
        storyStep = 0;
        this.experienceToNext = 5;
        this.experience = 0;
        this.heroDirection = 2;
        this.animFrame = 3;
        this.armourId = 0;
        this.level = 0;
        itemGiven = false;
        this.gateOpen = true;
        this.hp = 100;
        this.maxHp = 100;
        this.defense = 2;
        this.attack = 5;
        this.gold = 0;
        n = 0;
        // Clears the five weapon and armour slots and gives one of each of the two supplies.
        while (n < 5) {
            // Only the first two supply rows are set here, matching the two supply bytes in
            // the save.
            if (n < 2) {
                this.menuScreen.supplies[n][0] = 1;
            }
            this.weapons[n][0] = 0;
            this.menuScreen.armour[n][0] = 0;
            ++n;
        }
        try {
            this.loadMap(1);
        }
        catch (Exception exception) {
            System.out.println("load map is Error.");
        }
        this.lastMapId = 0;
        this.changeState(3);
        this.repaint();
    }

    /**
     * Starts a new game instead when loadSave reports that there is no record.
     */
    private void continueGame() {
        if (this.loadSave()) {
            this.loadSave();
        } else {
            this.startNewGame();
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Title choices: 0 new game, 1 load, 2 and 3 text pages, 4 exit. loading is set, and a repaint
     * is asked for before the state change, so the caption shows first.
     */
    private void confirmAction() {
        switch (this.buttonId) {
            case 0: {
                GameCanvas.loading = true;
                this.repaint();
                this.loadRequested = false;
                this.changeState(10);
                this.repaint();
                break;
            }
            case 1: {
                GameCanvas.loading = true;
                this.repaint();
                this.loadRequested = true;
                this.changeState(10);
                this.repaint();
                break;
            }
            case 2: 
            case 3: {
                this.helpScroll = 0;
                this.changeState(2);
                this.repaint();
                break;
            }
            case 4: {
                try {
                    this.midlet.destroyApp(true);
                    break;
                }
                catch (MIDletStateChangeException mIDletStateChangeException) {
                    mIDletStateChangeException.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns from a text page only while a soft key or select is held. From page 2 it goes back
     * to pause when returnToPause is set, otherwise to the title. Page 3 goes to the title below.
     */
    private void goBackAction() {
        switch (this.buttonId) {
            case 2: {
                if (!this.cancelHeld && !this.okHeld) {
                    return;
                }
                // The LEFT key calls this without setting okHeld or cancelHeld, so it has no
                // effect unless one of those is still held.
                this.helpScroll = 0;
                this.buttonId = 0;
                if (this.returnToPause) {
                    this.returnToPause = false;
                    this.changeState(4);
                    this.repaint();
                    return;
                }
                this.changeState(1);
                this.repaint();
                break;
            }
            case 3: {
                if (!this.cancelHeld && !this.okHeld) {
                    return;
                }
                break;
            }
            default: {
                return;
            }
        }
        this.buttonId = 0;
        this.changeState(1);
        this.repaint();
    }

    /**
     * Pause rows: 0 resume, 1 save and resume, 2 text page, 3 title, 4 exit. Resuming assigns
     * state directly without changeState, so the pause assets stay loaded.
     */
    private void pauseAction() {
        switch (this.buttonId) {
            case 0: {
                this.state = this.savedState;
                this.repaint();
                if (Midlet.running) {
                    this.playMusic();
                }
                this.savedState = 3;
                break;
            }
            case 1: {
                this.buttonId = 0;
                this.saveGame();
                Runtime.getRuntime().gc();
                this.state = this.savedState;
                this.repaint();
                if (Midlet.running) {
                    this.playMusic();
                }
                this.savedState = 3;
                break;
            }
            case 2: {
                // Marks the text page so that leaving it goes back to this panel instead of the
                // title.
                this.returnToPause = true;
                this.buttonId = 2;
                this.changeState(2);
                this.repaint();
                break;
            }
            case 3: {
                // Drops the map sheets before going to the title. Loading a game fetches them
                // again.
                this.npcSheet = null;
                this.heroSheet = null;
                this.objectSheet = null;
                this.crowdSheet = null;
                this.dialogFrame = null;
                this.npcPortraits = null;
                itemSheet = null;
                Runtime.getRuntime().gc();
                this.buttonId = 0;
                this.changeState(1);
                this.repaint();
                break;
            }
            case 4: {
                try {
                    this.midlet.destroyApp(true);
                    break;
                }
                catch (MIDletStateChangeException mIDletStateChangeException) {
                    mIDletStateChangeException.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs for the life of the application. repaint only queues a paint, so paint runs on the UI
     * thread while this loop sleeps.
     */
    public final void run() {
        while (true) {
            this.frameStartMillis = System.currentTimeMillis();
            this.updateLogic();
            this.repaint();
            this.frameStartMillis = System.currentTimeMillis() - this.frameStartMillis;
            // Cap the loop at one frame per 40 ms
            if (this.frameStartMillis >= 40) continue;
            GameCanvas.sleepMillis(40 - (byte)this.frameStartMillis);
        }
    }

    public static final void sleepMillis(int n) {
        try {
            Thread.sleep(n);
        }
        catch (Exception exception) {
            System.out.println("sleep Thread is Error.");
        }
    }

    public final void showNotify() {
    }

    /**
     * Music stops whenever the canvas is hidden. States 3, 6, 7, 8 and 11 also switch to the pause
     * panel.
     */
    public final void hideNotify() {
        if (Midlet.running) {
            this.stopMusic();
        }
        if (this.state == 3 || this.state == 6 || this.state == 7 || this.state == 8 || this.state == 11) {
            // state is set to 4 before changeState, so changeState unloads and reloads the pause
            // assets instead of running the previous state's leave steps.
            this.savedState = this.state;
            this.state = 4;
            this.buttonId = 0;
            this.changeState(4);
        }
    }

    /**
     * Ignores every key while loading. -6 and -7 are the FullCanvas left and right soft keys.
     * After those are handled, every key code also goes through getGameAction.
     */
    public final void keyPressed(int n) {
        if (!GameCanvas.loading) {
            this.anyKeyPressed = true;
            if (n == -6) {
                this.okHeld = true;
                switch (this.state) {
                    case 1: {
                        this.confirmAction();
                        break;
                    }
                    case 2: {
                        this.goBackAction();
                        break;
                    }
                    case 4: {
                        this.pauseAction();
                        break;
                    }
                    // On the map, the left soft key pauses and stops music, unless a dialog is
                    // open.
                    case 3: {
                        if (this.dialogOpen) break;
                        this.savedState = this.state;
                        this.changeState(4);
                        this.buttonId = 0;
                        if (Midlet.running) {
                            this.stopMusic();
                        }
                        this.repaint();
                    }
                }
            }
            if (n == -7) {
                this.cancelHeld = true;
                switch (this.state) {
                    case 2: {
                        this.goBackAction();
                        break;
                    }
                    // On the map, the right soft key opens the status screen. From status or
                    // pause, it returns to the map.
                    case 3: {
                        if (this.dialogOpen) break;
                        this.changeState(6);
                        this.repaint();
                        break;
                    }
                    case 4: {
                        this.buttonId = 0;
                        this.savedState = 3;
                        this.changeState(3);
                        if (Midlet.running) {
                            this.playMusic();
                        }
                        this.repaint();
                        break;
                    }
                    case 6: {
                        this.changeState(3);
                        this.repaint();
                        break;
                    }
                }
            }
            switch (this.getGameAction(n)) {
                case Canvas.UP: {
                    this.leftHeld = true;
                    switch (this.state) {
                        case 2: {
                            // Stops at 0. The conditional reassigns the value it just decremented.
                            this.helpScroll = this.helpScroll == 0 ? 0 : --this.helpScroll;
                            break;
                        }
                        case 4: {
                            // The pause cursor wraps from 0 to 4. The DOWN handler wraps 4 back to
                            // 0.
                            this.buttonId = this.buttonId < 1 ? 4 : --this.buttonId;
                        }
                    }
                    break;
                }
                case Canvas.LEFT: {
                    this.upHeld = true;
                    switch (this.state) {
                        case 1: {
                            // The title cursor wraps the same way, moved by LEFT and RIGHT.
                            this.buttonId = this.buttonId < 1 ? 4 : --this.buttonId;
                            break;
                        }
                        case 2: {
                            this.goBackAction();
                        }
                    }
                    break;
                }
                case Canvas.RIGHT: {
                    this.downHeld = true;
                    switch (this.state) {
                        case 1: {
                            this.buttonId = this.buttonId > 3 ? 0 : ++this.buttonId;
                        }
                    }
                    break;
                }
                case Canvas.DOWN: {
                    this.rightHeld = true;
                    switch (this.state) {
                        case 2: {
                            // Stops at 14, the same bound paint uses to hide the down marker.
                            this.helpScroll = this.helpScroll == 14 ? 14 : ++this.helpScroll;
                            break;
                        }
                        case 4: {
                            this.buttonId = this.buttonId > 3 ? 0 : ++this.buttonId;
                        }
                    }
                    break;
                }
                case Canvas.FIRE: {
                    this.okHeld = true;
                    switch (this.state) {
                        case 1: {
                            this.confirmAction();
                            break;
                        }
                        case 3: {
                            // The press that opens the equip menu is not also read inside it.
                            if (this.dialogOpen) break;
                            this.okHeld = false;
                            this.changeState(7);
                            this.repaint();
                            break;
                        }
                        case 4: {
                            this.pauseAction();
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs even while loading, so flags set before a load are still cleared when the key comes up.
     */
    public final void keyReleased(int n) {
        if (n == -6) {
            this.okHeld = false;
            return;
        }
        if (n == -7) {
            this.cancelHeld = false;
            return;
        }
        switch (this.getGameAction(n)) {
            case Canvas.UP: {
                this.leftHeld = false;
                break;
            }
            case Canvas.LEFT: {
                this.upHeld = false;
                break;
            }
            case Canvas.RIGHT: {
                this.downHeld = false;
                break;
            }
            case Canvas.DOWN: {
                this.rightHeld = false;
                break;
            }
            case Canvas.FIRE: {
                this.okHeld = false;
            }
        }
    }

    /**
     * Example: hero at (300, 200) on a 30 by 25 map gives camera (180, 40), inside the limits
     * (240, 80). Camera tile 11 and pixel offset 4 follow, and columns 11 to 26 are drawn. The
     * camera is clamped at 0 first and at the far edge second.
     */
    private void drawWorld(Graphics graphics) {
        this.cameraX = this.heroX - (screenWidth >> 1);
        this.cameraX = this.cameraX < 0 ? 0 : this.cameraX;
        this.cameraY = this.heroY - (screenHeight >> 1);
        this.cameraY = this.cameraY < 0 ? 0 : this.cameraY;
        if (this.cameraX > (this.mapWidth << 4) - screenWidth) {
            this.cameraX = (this.mapWidth << 4) - screenWidth;
        }
        if (this.cameraY > (this.mapHeight << 4) - screenHeight) {
            this.cameraY = (this.mapHeight << 4) - screenHeight;
        }
        this.cameraTileX = this.cameraX >> 4;
        this.cameraTileY = this.cameraY >> 4;
        // Draws at most 16 columns and 18 rows from the camera tile, cut back at the map edge.
        this.endTileX = this.cameraTileX + 11 + 5;
        this.endTileY = this.cameraTileY + 13 + 5;
        this.cameraTileX = this.cameraTileX < 0 ? 0 : this.cameraTileX;
        this.cameraTileY = this.cameraTileY < 0 ? 0 : this.cameraTileY;
        this.endTileX = this.endTileX > this.mapWidth ? this.mapWidth : this.endTileX;
        this.endTileY = this.endTileY > this.mapHeight ? this.mapHeight : this.endTileY;
        this.pixelOffsetX = this.cameraX - (this.cameraTileX << 4);
        this.pixelOffsetY = this.cameraY - (this.cameraTileY << 4);
        // Tiles are placed at whole-tile screen positions, and the translation shifts them by the
        // sub-tile offset for smooth scrolling.
        graphics.translate(- this.pixelOffsetX, - this.pixelOffsetY);
        int n = 0;
        int n2 = this.cameraTileX;
        while (n2 < this.endTileX) {
            int n3 = 0;
            int n4 = this.cameraTileY;
            while (n4 < this.endTileY) {
                // Tile id 0 is skipped. Any other id k draws tileImages[k - 1], clipped to one
                // 16-pixel cell.
                this.tileId = this.groundLayer[n2 + n4 * this.mapWidth];
                if (this.tileId != 0) {
                    graphics.setClip(n << 4, n3 << 4, 16, 16);
                    graphics.drawImage(this.tileImages[this.tileId - 1], n << 4, n3 << 4, 20);
                }
                ++n3;
                ++n4;
            }
            ++n;
            ++n2;
        }
        // Draw order is ground, trigger sprites, hero, bottom bar, then the object layer. Object
        // tiles therefore cover the hero and the bar.
        this.drawTriggers(graphics, this.pixelOffsetX, this.pixelOffsetY);
        // heroSheet has 12 frames in one row. The pixel offset is added back because the
        // translation above subtracts it.
        GameCanvas.drawSpriteFrame(graphics, this.heroSheet, 12, 1, this.animFrame, this.heroX - this.cameraX + this.pixelOffsetX, this.heroY - this.cameraY + this.pixelOffsetY + 4);
        graphics.drawImage(this.bottomBarImage, 0, screenHeight - this.bottomBarImage.getHeight(), 0);
        n = 0;
        n2 = this.cameraTileX;
        while (n2 < this.endTileX) {
            int n5 = 0;
            int n6 = this.cameraTileY;
            while (n6 < this.endTileY) {
                this.tileId = this.objectLayer[n2 + n6 * this.mapWidth];
                if (this.tileId != 0) {
                    graphics.setClip(n << 4, n5 << 4, 16, 16);
                    graphics.drawImage(this.tileImages[this.tileId - 1], n << 4, n5 << 4, 20);
                }
                ++n5;
                ++n6;
            }
            ++n;
            ++n2;
        }
        // Undoes the translation, because Graphics translations accumulate across later drawing.
        graphics.translate(this.pixelOffsetX, this.pixelOffsetY);
    }

    /**
     * Shows the loading caption and stops music, then picks the tileset (map 4 reuses tileset 3).
     * It reads the map file, adds battle tiles and triggers, removes triggers already used in the
     * story, and restarts music. A read failure throws out before loading is cleared.
     */
    private void loadMap(int n) throws IOException {
        loading = true;
        this.repaint();
        if (Midlet.running) {
            this.stopMusic();
        }
        switch (n) {
            case 1: {
                this.loadTileset(1);
                break;
            }
            case 2: {
                this.loadTileset(2);
                break;
            }
            case 3: {
                this.loadTileset(3);
                break;
            }
            case 4: {
                this.loadTileset(3);
                break;
            }
            case 5: {
                this.loadTileset(5);
                break;
            }
            case 6: {
                this.loadTileset(6);
            }
        }
        this.mapId = (byte)n;
        // Map file: width, height, then ground, object and collision layers of width * height bytes each
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/res/map" + n + ".map"));
        // Sizes are signed bytes, so one map side can be at most 127 tiles.
        this.mapWidth = dataInputStream.readByte();
        this.mapHeight = dataInputStream.readByte();
        if (this.groundLayer != null) {
            this.groundLayer = null;
        }
        if (this.objectLayer != null) {
            this.objectLayer = null;
        }
        if (this.collisionLayer != null) {
            this.collisionLayer = null;
        }
        this.groundLayer = new byte[this.mapWidth * this.mapHeight];
        this.objectLayer = new byte[this.mapWidth * this.mapHeight];
        // The collision layer is allocated as [width][height] so that triggers can be addressed as
        // [x][y].
        this.collisionLayer = new byte[this.mapWidth][this.mapHeight];
        byte[] byArray = new byte[this.mapWidth * this.mapHeight];
        dataInputStream.read(this.groundLayer, 0, this.groundLayer.length);
        dataInputStream.read(this.objectLayer, 0, this.objectLayer.length);
        dataInputStream.read(byArray, 0, byArray.length);
        int n2 = 0;
        while (n2 < this.mapWidth) {
            int n3 = 0;
            while (n3 < this.mapHeight) {
                // File order is row-major. On a 30-wide map, cell (3, 6) comes from file index 3 +
                // 6 * 30 = 183.
                this.collisionLayer[n2][n3] = byArray[n2 + n3 * this.mapWidth];
                ++n3;
            }
            ++n2;
        }
        dataInputStream.close();
        // Battle tiles are written over the file's collision values, so they exist whatever the
        // map file holds at those cells.
        switch (this.mapId) {
            case 1: {
                this.collisionLayer[2][4] = 60;
                this.collisionLayer[5][3] = 60;
                this.collisionLayer[10][8] = 60;
                this.collisionLayer[13][7] = 60;
                this.collisionLayer[18][12] = 60;
                this.collisionLayer[21][11] = 60;
                break;
            }
            case 2: {
                this.collisionLayer[7][17] = 61;
                this.collisionLayer[10][15] = 61;
                this.collisionLayer[18][18] = 61;
                this.collisionLayer[14][10] = 61;
                this.collisionLayer[4][11] = 61;
                break;
            }
            case 3: {
                this.collisionLayer[18][12] = 62;
                this.collisionLayer[3][12] = 62;
                break;
            }
            case 5: {
                this.collisionLayer[18][15] = 63;
                this.collisionLayer[8][8] = 63;
                this.collisionLayer[3][17] = 63;
            }
        }
        // Triggers are rebuilt after the battle tiles are placed. The removals that follow depend
        // on storyStep and gateOpen, so a trigger already used stays gone when the map is loaded
        // again.
        this.rebuildTriggers();
        if (storyStep >= 4 && this.mapId == 2) {
            this.clearTrigger(14, 8);
        }
        if (!this.gateOpen && this.mapId == 5) {
            this.clearTrigger(14, 8);
        }
        Runtime.getRuntime().gc();
        GameCanvas.loading = false;
        this.repaint();
        if (Midlet.running) {
            this.playMusic();
        }
    }

    /**
     * Each row places one sprite and usually marks the two collision cells (x, y) and (x, y + 1)
     * with its event id. Kinds 0 to 3, 5 and 6 are columns of npcSheet, 4 is crowdSheet and 8 is
     * objectSheet. Map 4 keeps no table, so triggerTable stays null there.
     */
    private void rebuildTriggers() {
        if (this.triggerTable != null) {
            this.triggerTable = null;
        }
        // Each trigger row: tile x, tile y, sprite kind, event id
        switch (this.mapId) {
            case 1: {
                this.triggerTable = new byte[7][4];
                this.triggerTable[0][0] = 3;
                this.triggerTable[0][1] = 14;
                this.triggerTable[0][2] = 0;
                this.triggerTable[0][3] = 16;
                this.collisionLayer[3][14] = 16;
                this.collisionLayer[3][15] = 16;
                this.triggerTable[1][0] = 7;
                this.triggerTable[1][1] = 15;
                this.triggerTable[1][2] = 1;
                this.triggerTable[1][3] = 18;
                this.collisionLayer[7][15] = 18;
                this.collisionLayer[7][16] = 18;
                this.triggerTable[2][0] = 3;
                this.triggerTable[2][1] = 4;
                this.triggerTable[2][2] = 8;
                // Rows with event 99 mark up to four nearby cells that only block movement,
                // because triggerEvent has no case for 99.
                this.triggerTable[2][3] = 99;
                this.collisionLayer[3][4] = 99;
                this.collisionLayer[3][3] = 99;
                this.collisionLayer[4][4] = 99;
                this.collisionLayer[5][4] = 99;
                this.triggerTable[3][0] = 11;
                this.triggerTable[3][1] = 8;
                this.triggerTable[3][2] = 8;
                this.triggerTable[3][3] = 99;
                this.collisionLayer[11][8] = 99;
                this.collisionLayer[11][7] = 99;
                this.collisionLayer[12][8] = 99;
                this.collisionLayer[13][8] = 99;
                this.triggerTable[4][0] = 19;
                this.triggerTable[4][1] = 12;
                this.triggerTable[4][2] = 8;
                this.triggerTable[4][3] = 99;
                this.collisionLayer[19][12] = 99;
                this.collisionLayer[19][11] = 99;
                this.collisionLayer[20][12] = 99;
                this.collisionLayer[21][12] = 99;
                this.triggerTable[5][0] = 7;
                this.triggerTable[5][1] = 7;
                this.triggerTable[5][2] = 4;
                this.triggerTable[5][3] = 99;
                this.triggerTable[6][0] = 18;
                this.triggerTable[6][1] = 12;
                this.triggerTable[6][2] = 4;
                this.triggerTable[6][3] = 99;
                break;
            }
            case 2: {
                this.triggerTable = new byte[1][4];
                this.triggerTable[0][0] = 14;
                this.triggerTable[0][1] = 8;
                this.triggerTable[0][2] = 2;
                this.triggerTable[0][3] = 19;
                this.collisionLayer[14][8] = 19;
                this.collisionLayer[14][9] = 19;
                break;
            }
            case 3: {
                this.triggerTable = new byte[1][4];
                this.triggerTable[0][0] = 9;
                this.triggerTable[0][1] = 9;
                this.triggerTable[0][2] = 2;
                // This row leaves its event id at 0. The collision cells carry 20, so touching
                // them still calls event 20.
                this.collisionLayer[9][9] = 20;
                this.collisionLayer[9][10] = 20;
                break;
            }
            case 5: {
                this.triggerTable = new byte[1][4];
                this.triggerTable[0][0] = 14;
                this.triggerTable[0][1] = 8;
                this.triggerTable[0][2] = 5;
                this.triggerTable[0][3] = 21;
                this.collisionLayer[14][8] = 21;
                this.collisionLayer[14][9] = 21;
                break;
            }
            case 6: {
                // Map 6 shows a kind-3 sprite with event 22 before step 6 and a kind-6 sprite with
                // event 23 from step 6 on.
                if (storyStep < 6) {
                    this.triggerTable = new byte[1][4];
                    this.triggerTable[0][0] = 8;
                    this.triggerTable[0][1] = 8;
                    this.triggerTable[0][2] = 3;
                    this.triggerTable[0][3] = 22;
                    this.collisionLayer[8][8] = 22;
                    this.collisionLayer[8][9] = 22;
                    break;
                }
                this.triggerTable = new byte[1][4];
                this.triggerTable[0][0] = 8;
                this.triggerTable[0][1] = 8;
                this.triggerTable[0][2] = 6;
                this.triggerTable[0][3] = 23;
                this.collisionLayer[8][8] = 23;
                this.collisionLayer[8][9] = 23;
                break;
            }
            case 4: {
                break;
            }
        }
    }

    /**
     * Clears the two collision cells below (n, n2). A one-row table becomes null, which
     * drawTriggers treats as no triggers. Otherwise it copies the rows whose x differs from n and
     * whose y differs from n2 into a table one row shorter.
     */
    private void clearTrigger(int n, int n2) {
        int n3;
        byte[][] byArray = new byte[this.triggerTable.length - 1][this.triggerTable[0].length];
        this.collisionLayer[n][n2] = 0;
        this.collisionLayer[n][n2 + 1] = 0;
        int n4 = 0;
        if (this.triggerTable.length == 1) {
            this.triggerTable = null;
            Runtime.getRuntime().gc();
        } else {
            n3 = 0;
            while (n3 < this.triggerTable.length) {
                if (this.triggerTable[n3][0] != n && this.triggerTable[n3][1] != n2) {
                    int n5 = 0;
                    while (n5 < this.triggerTable[0].length) {
                        byArray[n4][n5] = this.triggerTable[n3][n5];
                        ++n5;
                    }
                    ++n4;
                }
                ++n3;
            }
            this.triggerTable = new byte[byArray.length][byArray[0].length];
            n3 = 0;
            while (n3 < this.triggerTable.length) {
                int n6 = 0;
                while (n6 < this.triggerTable[0].length) {
                    this.triggerTable[n3][n6] = byArray[n3][n6];
                    ++n6;
                }
                ++n3;
            }
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Draws a full-screen framed panel with labels in white and values in red at 40 + 3
     * half-widths, or 4 half-widths for attack and defense.
     */
    private void drawStatus(Graphics graphics) {
        GameCanvas.drawFramedBox(graphics, 0, 0, screenWidth, screenHeight);
        graphics.setColor(-1);
        int n = 0;
        while (n < this.statLabels.length - 3) {
            graphics.drawString(this.statLabels[n], 40, 5 + 20 * n, 20);
            ++n;
        }
        // The "/" after hp moves right with hp's digit count. For example, hp 85 adds 16, and
        // maxHp is drawn 10 pixels past that point.
        graphics.drawString(this.statLabels[8], 45 + 3 * labelHalfWidth + GameCanvas.getDigitWidth(this.hp), 42, 20);
        graphics.drawString(this.statLabels[8], 45 + 3 * labelHalfWidth + GameCanvas.getDigitWidth(this.experience), 85, 20);
        n = 0;
        while (n < 2) {
            graphics.drawString(this.statLabels[n + this.statLabels.length - 2], 40, 155 + 24 * n, 20);
            ++n;
        }
        graphics.drawString(buttonLabels[1], screenWidth - 1, screenHeight - 1, 40);
        graphics.setColor(255, 0, 0);
        graphics.drawString("" + this.level, 40 + 3 * labelHalfWidth, 24, 20);
        graphics.drawString("" + this.hp, 40 + 3 * labelHalfWidth, 44, 20);
        graphics.drawString("" + this.maxHp, 40 + 3 * labelHalfWidth + GameCanvas.getDigitWidth(this.hp) + 10, 44, 20);
        graphics.drawLine(20, 65, screenWidth - 20, 65);
        graphics.drawString("" + this.experience, 40 + 3 * labelHalfWidth, 85, 20);
        graphics.drawString("" + this.experienceToNext, 40 + 3 * labelHalfWidth + GameCanvas.getDigitWidth(this.experience) + 15, 85, 20);
        graphics.drawString("" + this.gold, 40 + 3 * labelHalfWidth, 105, 20);
        graphics.drawString("" + this.attack, 40 + 4 * labelHalfWidth, 125, 20);
        graphics.drawString("" + this.defense, 40 + 4 * labelHalfWidth, 145, 20);
        // The armour icon is item frame armourId + 6.
        if (this.armourId != 0) {
            GameCanvas.drawItemIcon(graphics, this.armourId + 6, 40 + 3 * labelHalfWidth, 179);
        }
    }

    /**
     * Estimates 8 pixels per digit for up to three digits. For example, 7 gives 8, 42 gives 16,
     * and any value of 100 or more gives 24.
     */
    private static int getDigitWidth(short s) {
        if (s < 10) {
            return 8;
        }
        if (s < 100) {
            return 16;
        }
        return 24;
    }

    /**
     * Each '~' starts a line. Counting them here lets drawDialog know when the last page has
     * passed. The first page starts at marker 1.
     */
    private void startDialog(String string) {
        this.dialogText = string;
        this.dialogMarkerCount = 0;
        this.dialogPage = 1;
        int n = 0;
        while (n < this.dialogText.length()) {
            char c;
            if ((c = this.dialogText.charAt(n)) == '~') {
                ++this.dialogMarkerCount;
            }
            ++n;
        }
        this.dialogOpen = true;
    }

    /**
     * Each page shows two lines. For text ~A~B~C~ with 4 markers, page 1 shows A and B. The next
     * select press moves to page 3 and shows C, and the press after that makes 5, which is 4 or
     * more, so the dialog closes. okHeld is cleared here so one press turns one page.
     */
    private void drawDialog(Graphics graphics) {
        graphics.setColor(-1);
        StringBuffer stringBuffer = new StringBuffer();
        int n = 0;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (this.okHeld) {
            this.okHeld = false;
            this.dialogPage += 2;
            if (this.dialogPage >= this.dialogMarkerCount) {
                this.dialogOpen = false;
                this.dialogPage = 1;
                // Closing with endAfterDialog opens state 8 and skips the battle chaining below.
                if (this.endAfterDialog) {
                    this.endAfterDialog = false;
                    this.state = 8;
                    return;
                }
                // Dialogs from events 19, 21, 22 and 23 lead to the battles in events 26, 25, 24
                // and 28. The battle events set eventId to their own number, so their dialogs do
                // not chain further.
                if (this.eventId == 19) {
                    this.triggerEvent(26);
                }
                if (this.eventId == 21) {
                    this.triggerEvent(25);
                }
                if (this.eventId == 22) {
                    this.triggerEvent(24);
                }
                if (this.eventId == 23) {
                    this.triggerEvent(28);
                }
                return;
            }
        }
        graphics.setColor(-1);
        // Lines are separated by '~'; a leading digit 1-7 selects the speaker portrait
        int n2 = 0;
        // Counts markers until reaching the one that starts the current page. dialogPage stays
        // below dialogMarkerCount, so another '~' follows it and charAt(n2 + 1) stays in range.
        while (n2 < this.dialogText.length()) {
            char c;
            if ((c = this.dialogText.charAt(n2)) == '~') {
                ++n;
            }
            if (n == this.dialogPage) {
                n = 0;
                // A digit 1 to 7 right after the page's marker selects portrait frame c - '1' (for
                // example '3' gives frame 2) and draws the left 64 pixels of the frame. A digit is
                // read only at a page start, so only every other line can carry one.
                if ((c = this.dialogText.charAt(n2 + 1)) == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7') {
                    GameCanvas.drawSpriteFrame(graphics, this.npcPortraits, 7, 1, c - '1', 5, screenHeight - 55);
                    graphics.setClip(0, screenHeight - 64, 64, 63);
                    graphics.drawImage(this.dialogFrame, 0, screenHeight - 64, 20);
                    ++n2;
                } else if (c == '0') {
                    ++n2;
                }
                // The right part of the frame is drawn on every page, with or without a portrait.
                graphics.setClip(64, screenHeight - 64, 240, 64);
                graphics.drawImage(this.dialogFrame, 0, screenHeight - 64, 20);
                int n4 = n2 + 1;
                while (n4 < this.dialogText.length()) {
                    char c2;
                    if ((c2 = this.dialogText.charAt(n4)) == '~') {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        // Lines are drawn at y 270 and 290 on a 320-high screen. After the second
                        // line the outer loop is ended. Text after the page's last '~' is never
                        // drawn.
                        graphics.drawString(stringBuffer.toString(), 80, screenHeight - 50 + n * 20, 20);
                        ++n;
                        stringBuffer.delete(0, stringBuffer.length());
                        if (n >= 2) {
                            stringBuffer = null;
                            n2 = this.dialogText.length();
                            break;
                        }
                    } else {
                        stringBuffer.append(c2);
                    }
                    ++n4;
                }
            }
            ++n2;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Crowd sprites (kind 4) are drawn every time without a visibility test. Other kinds are drawn
     * only when their tile rectangle, plus 25 and 48 pixel margins, overlaps the camera view.
     */
    private void drawTriggers(Graphics graphics, int n, int n2) {
        if (this.triggerTable == null) {
            return;
        }
        int n5 = 0;
        while (n5 < this.triggerTable.length) {
            if (this.triggerTable[n5][2] == 4) {
                graphics.drawImage(this.crowdSheet, (this.triggerTable[n5][0] << 4) - this.cameraX + n, (this.triggerTable[n5][1] << 4) - 16 - this.cameraY + n2, 24);
            } else if ((this.triggerTable[n5][0] << 4) + 25 > this.cameraX && this.triggerTable[n5][0] << 4 < this.cameraX + screenWidth && (this.triggerTable[n5][1] << 4) + 48 > this.cameraY && this.triggerTable[n5][1] << 4 < this.cameraY + screenHeight) {
                if (this.triggerTable[n5][2] == 8) {
                    GameCanvas.drawSpriteFrame(graphics, this.objectSheet, 1, 2, (this.animTick >> 3) % 2, (this.triggerTable[n5][0] << 4) - this.cameraX + n, (this.triggerTable[n5][1] << 4) - 16 - this.cameraY + n2);
                } else {
                    // npcSheet has 7 columns and 2 rows. The sprite kind picks the column, and the
                    // animation phase adds 7 to pick the second row.
                    GameCanvas.drawSpriteFrame(graphics, this.npcSheet, 7, 2, this.triggerTable[n5][2] + (this.animTick >> 3) % 2 * 7, (this.triggerTable[n5][0] << 4) - this.cameraX + n, (this.triggerTable[n5][1] << 4) - 16 - this.cameraY + n2);
                }
            }
            ++n5;
        }
        // (animTick >> 3) % 2 is 0 for ticks 0 to 7, 1 for 8 to 15, and 0 again for 16 to 21. The
        // second phase therefore shows for 8 of every 22 calls.
        this.animTick = this.animTick == 21 ? 0 : this.animTick + 1;
    }

    /**
     * The tileset image is one row of 16-pixel tiles, cut into separate images before the strip is
     * released. A 160-pixel strip gives 10 tiles for ids 1 to 10.
     */
    private void loadTileset(int n) {
        int n2 = 0;
        while (n2 < this.tileImages.length) {
            this.tileImages[n2] = null;
            ++n2;
        }
        this.mapImage = GameCanvas.loadImage("map" + n);
        this.tileImages = new Image[this.mapImage.getWidth() >> 4];
        int n3 = 0;
        while (n3 < this.mapImage.getWidth() >> 4) {
            this.tileImages[n3] = Image.createImage(this.mapImage, n3 << 4, 0, 16, 16, 0);
            ++n3;
        }
        this.mapImage = null;
        Runtime.getRuntime().gc();
    }

    /**
     * frameBuffer is the box fill, drawn with alpha processing and scan length width. width
     * times height must not exceed the 240 × 320 buffer. Right and bottom edges sit one pixel in.
     */
    public static final void drawFramedBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawRGB(frameBuffer, 0, width, x, y, width, height, true);
        graphics.setColor(2236962);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(x + width - 1, y, x + width - 1, y + height);
        graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
    }

    /**
     * Frame 14 is drawn as a 24-pixel red outline instead of a sheet frame. Other frames come from
     * the 12-column, one-row itemSheet.
     */
    public static final void drawItemIcon(Graphics graphics, int frame, int x, int y) {
        if (frame == 14) {
            graphics.setClip(0, 0, 300, 300);
            graphics.setColor(255, 0, 0);
            graphics.drawRect(x, y, 24, 24);
        } else {
            GameCanvas.drawSpriteFrame(graphics, itemSheet, 12, 1, frame, x, y);
        }
    }

    /**
     * Record store "aa" holds one 30-byte record. Byte 0 is level; 1-2 hero tile x and y; 3
     * experience; 4 experienceToNext; 5 gold; 6 attack; 7 defense; 8 hp; 9 maxHp; 10 armourId; 11
     * mapId; 12 lastMapId. Bytes 13-17 hold weapons, 18-22 armour and 23-24 supplies. Byte 25
     * is storyStep, 26 state, and 27-29 soundOn, gateOpen and itemGiven. loadSave reads the same
     * offsets, so change both together.
     */
    private void saveGame() {
        byte[] byArray = new byte[30];
        try {
            RecordStore recordStore = RecordStore.openRecordStore("aa", true);
            byArray[0] = this.level;
            // Position is stored in whole tiles. For example, heroX 35 is saved as 2 and comes
            // back as 32.
            byArray[1] = (byte)(this.heroX / 16);
            byArray[2] = (byte)(this.heroY / 16);
            // Values above 127 are saved as 127 so that they fit a signed byte.
            byArray[3] = (byte)(this.experience > 127 ? 127 : this.experience);
            byArray[4] = (byte)(this.experienceToNext > 127 ? 127 : this.experienceToNext);
            byArray[5] = (byte)(this.gold > 127 ? 127 : this.gold);
            byArray[6] = this.attack;
            byArray[7] = this.defense;
            byArray[8] = (byte)(this.hp > 127 ? 127 : this.hp);
            byArray[9] = (byte)(this.maxHp > 127 ? 127 : this.maxHp);
            byArray[10] = this.armourId;
            byArray[11] = this.mapId;
            byArray[12] = this.lastMapId;
            int n = 0;
            while (n < 5) {
                if (n < 2) {
                    byArray[23 + n] = this.menuScreen.supplies[n][0];
                }
                byArray[18 + n] = this.menuScreen.armour[n][0];
                byArray[13 + n] = this.weapons[n][0];
                ++n;
            }
            byArray[25] = storyStep;
            // The state byte is always written as 3, so loading a save always resumes on the map.
            byArray[26] = 3;
            byArray[27] = this.soundOn ? (byte)1 : 0;
            byArray[28] = this.gateOpen ? (byte)1 : 0;
            byArray[29] = itemGiven ? (byte)1 : 0;
            // The store holds a single record. It is added on the first save and overwritten as
            // record 1 afterwards.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(byArray, 0, byArray.length);
            } else {
                recordStore.setRecord(1, byArray, 0, byArray.length);
            }
            recordStore.closeRecordStore();
            Runtime.getRuntime().gc();
        }
        catch (Exception exception) {
            System.out.println("write save is Error:");
            exception.printStackTrace();
        }
    }

    private boolean loadSave() {
        try {
            RecordStore recordStore;
            // Opening with create set to true makes an empty store. A store with no records
            // reports false so the caller starts a new game.
            if ((recordStore = RecordStore.openRecordStore("aa", true)).getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return false;
            }
            byte[] byArray = recordStore.getRecord(1);
            this.level = byArray[0];
            this.heroX = byArray[1] * 16;
            this.heroY = byArray[2] * 16;
            this.experience = byArray[3];
            this.experienceToNext = byArray[4];
            this.gold = byArray[5];
            this.attack = byArray[6];
            this.defense = byArray[7];
            this.hp = byArray[8];
            this.maxHp = byArray[9];
            this.armourId = byArray[10];
            this.mapId = byArray[11];
            this.lastMapId = byArray[12];
            int n = 0;
            while (n < 5) {
                if (n < 2) {
                    this.menuScreen.supplies[n][0] = byArray[23 + n];
                }
                this.menuScreen.armour[n][0] = byArray[18 + n];
                this.weapons[n][0] = byArray[13 + n];
                ++n;
            }
            storyStep = byArray[25];
            // Assigns the map state directly. The loading branch in paint that called this then
            // clears loading and the step counter.
            this.state = byArray[26];
            this.savedState = this.state;
            this.soundOn = byArray[27] == 1;
            this.gateOpen = byArray[28] == 1;
            itemGiven = byArray[29] == 1;
            Runtime.getRuntime().gc();
            try {
                // storyStep and gateOpen are restored before this call, because loadMap uses them
                // to decide which triggers to remove.
                this.loadMap(this.mapId);
            }
            catch (Exception exception) {
                System.out.println("load map" + this.mapId + " is Error.");
            }
            recordStore.closeRecordStore();
            Runtime.getRuntime().gc();
            return true;
        }
        catch (Exception exception) {
            System.out.println("load save is Error:");
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * The background track, /res/music.mid, loops on the host's player, made on the first call.
     * Where the host has no sound device its player fails; the error is printed and play goes on.
     */
    private void playMusic() {
        try {
            if (this.musicPlayer == null) {
                this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/music.mid"), "audio/midi");
                this.musicPlayer.setLoopCount(-1);
            }
            this.musicPlayer.start();
        }
        catch (Exception exception) {
            System.out.println("play music is Error.");
            System.out.println(exception);
        }
    }

    /**
     * Only stops the player and keeps it, so the next playMusic reuses the same player instead of
     * creating one.
     */
    private void stopMusic() {
        try {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
            }
        }
        catch (Exception exception) {
            System.out.println("stop music is Error.");
            System.out.println(exception);
        }
    }

    /**
     * Draws a frame of a sheet of columns by rows, counted row-major, at (x, y). It clips to one
     * cell and shifts the whole image. Example: frame 4 of a 192-pixel, 12-column sheet is
     * drawn 64 pixels left of x. The clip is left at the screen plus 50 pixels.
     */
    public static final void drawSpriteFrame(Graphics graphics, Image image, int columns, int rows, int frame, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        graphics.setClip(x, y, width / columns, height / rows);
        // The expression frame % columns * width / columns is evaluated left to right, giving the
        // column's pixel offset, and frame / columns gives the row.
        graphics.drawImage(image, x - frame % columns * width / columns, y - frame / columns * height / rows, 20);
        graphics.setClip(0, 0, screenWidth + 50, screenHeight + 50);
    }
}

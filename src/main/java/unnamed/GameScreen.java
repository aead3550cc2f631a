package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main gameplay screen: draws the tile map, the actors and the closing
 * text pages, and runs the game loop on its own {@link LoopThread}.
 *
 * <p>The loop ticks every 14 ms and advances the {@link Level} in slices of
 * at most 3 ticks, catching up at most 8 ticks per pass.</p>
 */
public final class GameScreen extends Component implements Runnable, LevelPoints {
    /** Width of the visible viewport in pixels. */
    private int viewWidth;
    /** Height of the visible viewport in pixels. */
    private int viewHeight;
    /** Horizontal dead-zone offset (91 px at default width); camera scrolls when player exits this band. */
    private int offsetX;
    /** Vertical dead-zone offset (78 px at default height). */
    private int offsetY;
    /** World-space X coordinate of the camera's top-left corner. */
    private int cameraX;
    /** World-space Y coordinate of the camera's top-left corner. */
    private int cameraY;
    /** Canvas width (208). */
    private int canvasWidth;
    /** Canvas height (208). */
    private int canvasHeight;
    /** Bitmask recording currently held input keys. */
    private int pressedKeys;
    /** Off-screen tile cache for the level map. */
    private TileCache tileMap;
    /** Game logic of the current level. */
    private Level world;
    /** Parent screen that receives the results. */
    private GameplayScreen listener;

    /** Shared lock protecting the world, the tile map, the camera and {@code pressedKeys}. */
    private final Object lock = new Object();
    /** The background game loop thread. */
    private LoopThread gameThread;
    /** When set, the camera follows the boss horizontally instead of the player. */
    private boolean followingBoss;
    /** Time at which the last level was completed; 0 until then. */
    private long gameWonTime;
    /** Current page of the closing text, or {@code -1} when no page is shown. */
    private int storyPage;
    /** Set when a key is pressed while a page is shown; advances to the next page. */
    private boolean nextPageRequested;

    /** Pages of text shown after the last level. */
    private static final String[][] storyPages = GameTexts.storyText;

    /** In-memory save data singleton. */
    private SaveData saveData;
    /** Demo badge shown in the top-right corner when {@code saveData.freeMode} is active. */
    private Image demoImage;

    /** Number of running game loops; {@link #run()} refuses to start a second one. */
    private static int threadCount = 0;

    /**
     * Constructs a new game screen at the default 208×208 viewport.
     *
     * @param gameApp the host MIDlet instance
     * @param listener the parent {@link GameplayScreen} to notify
     */
    public GameScreen(GameApp gameApp, GameplayScreen listener) {
        super(gameApp);
        this.canvasWidth = 208;
        this.canvasHeight = 208;
        this.storyPage = -1;
        this.saveData = (SaveData)this.app.getAttribute("DaveManager");
        this.viewWidth = this.canvasWidth;
        this.viewHeight = this.canvasHeight;
        // Dead zone at 208 px: (104 * 224) >> 8 = 91 horizontally and (104 * 192) >> 8 = 78
        // vertically.
        this.offsetX = ((this.canvasWidth >> 1) * 224 >> 8);
        this.offsetY = ((this.canvasHeight >> 1) * 192 >> 8);
        this.setAlignment(4);
        this.setSize(208, 208);
        this.listener = listener;
        this.world = new Level(gameApp, this);
        if (this.saveData.freeMode) {
            this.demoImage = gameApp.loadImage("/demo.png");
        }

    }

    /**
     * Constructs a game screen whose level state is read from the provided
     * {@link DataInputStream}.
     *
     * @param gameApp the host MIDlet instance
     * @param stream input stream carrying the serialized level state
     * @param listener the parent screen to notify
     */
    public GameScreen(GameApp gameApp, DataInputStream stream, GameplayScreen listener) {
        super(gameApp);
        this.canvasWidth = 208;
        this.canvasHeight = 208;
        this.storyPage = -1;
        this.saveData = (SaveData)this.app.getAttribute("DaveManager");
        this.viewWidth = this.canvasWidth;
        this.viewHeight = this.canvasHeight;
        this.offsetX = ((this.canvasWidth >> 1) * 224 >> 8);
        this.offsetY = ((this.canvasHeight >> 1) * 192 >> 8);
        this.setAlignment(4);
        this.setSize(208, 208);
        this.listener = listener;
        this.world = new Level(gameApp, this, stream);
        if (this.saveData.freeMode) {
            this.demoImage = gameApp.loadImage("/demo.png");
        }

    }

    /**
     * Forwards to {@link Level#playSound}.
     *
     * @param sound sound number
     */
    public final void playSound(int sound) {
        this.world.playSound(sound);
    }

    @Override
    public final void draw(Painter painter) {
        // The lock keeps the loop thread from moving the camera or changing the world mid-frame.
        // tileMap must already be built by loadWorld, because it is dereferenced here.
        synchronized (this.lock) {
            Graphics canvas = painter.graphics;
            canvas.setClip(0, 0, this.viewWidth, this.viewHeight);
            TileCache cache = this.tileMap;
            cache.originX = -this.cameraX;
            cache.originY = -this.cameraY;
            int clipWidth = canvas.getClipWidth();
            int clipHeight = canvas.getClipHeight();
            int clipX = canvas.getClipX();
            int clipY = canvas.getClipY();
            // Visible tile range, with the end found by ceiling division. Example: clipX 0,
            // originX -20, width 208, 16-px tiles give start 20/16 = 1 and end (20+208+15)/16 =
            // 15, so columns 1 to 14 are drawn.
            int startCol = (clipX - cache.originX) / cache.tileWidth;
            int endCol = (clipX - cache.originX + clipWidth + cache.tileWidth - 1) / cache.tileWidth;
            int startRow = (clipY - cache.originY) / cache.tileHeight;
            int endRow = (clipY - cache.originY + clipHeight + cache.tileHeight - 1) / cache.tileHeight;

            int col;
            for (col = startCol; col < endCol; ++col) {
                int row;
                for (row = startRow; row < endRow; ++row) {
                    int page = cache.getPage(col, row);
                    // only the top-left cell of each run of equal pages draws that page
                    if (col <= startCol || cache.getPage(col - 1, row) != page) {
                        if (row <= startRow || cache.getPage(col, row - 1) != page) {
                            int runCols;
                            // Extend the run right and down while cells share the page, staying
                            // inside the visible range.
                            for (runCols = 1; col + runCols < endCol && cache.getPage(col + runCols, row) == page; ++runCols) {
                            }

                            int runRows;
                            for (runRows = 1; row + runRows < endRow && cache.getPage(col, row + runRows) == page; ++runRows) {
                            }

                            int slotX = cache.getBlockColumn(col, row);
                            int slotY = cache.getBlockRow(col, row);

                            for (int dx = 0; dx < runCols; ++dx) {
                                for (int dy = 0; dy < runRows; ++dy) {
                                    int cellRow = row + dy;
                                    int cellCol = col + dx;
                                    // The tile state lives in bits 8 to 15 of the cell.
                                    int stateValue = cache.cells[cellCol][cellRow] >>> 8 & 255;
                                    // Each slot remembers the state last drawn into it. Only
                                    // changed slots are redrawn into the page image, so unchanged
                                    // tiles cost nothing here.
                                    if (cache.slots[page][slotX + dx][slotY + dy] != stateValue) {
                                        Graphics patch = cache.tileGraphics[page];
                                        patch.setClip((slotX + dx) * cache.tileWidth, (slotY + dy) * cache.tileHeight, cache.tileWidth, cache.tileHeight);
                                        // States are 1-based. With 8 tiles per row, state 10 is
                                        // index 9: sheet column 1, row 1, shifted so that tile
                                        // lands in the clipped slot.
                                        patch.drawImage(cache.sheet, (slotX + dx - (stateValue - 1) % cache.tilesPerRow) * cache.tileWidth, (slotY + dy - (stateValue - 1) / cache.tilesPerRow) * cache.tileHeight, 20);
                                        cache.slots[page][slotX + dx][slotY + dy] = stateValue;
                                    }
                                }
                            }

                            // Draws the whole page image, placed so each cell's block position
                            // lines up with the map. The canvas clip trims whatever falls outside.
                            canvas.drawImage(cache.tileImages[page], (col - cache.getBlockColumn(col, row)) * cache.tileWidth + cache.originX, (row - cache.getBlockRow(col, row)) * cache.tileHeight + cache.originY, 20);
                        }
                    }
                }
            }

            int entityCount = this.world.getObjectCount();
            Actor[] entityList = this.world.getObjects();

            for (int entityIdx = 0; entityIdx < entityCount; ++entityIdx) {
                Actor entity = entityList[entityIdx];
                Bounds sprite;
                // A frame of -1 draws nothing. Positions are in 1/16 px, so the sprite offset is
                // added before the shift right by 4.
                if (entity.frame != -1 && (sprite = this.world.getSprites()[entity.frame]) != null) {
                    canvas.drawImage(sprite.image, (entity.posX + sprite.offsetX >> 4) - this.cameraX, (entity.posY + sprite.offsetY >> 4) - this.cameraY, 20);
                }
            }

            // Widen the clip back to the full canvas for the overlays.
            canvas.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            // The ammo icon is view 18 + ammo, drawn at 208 >> 5 = 6 px from the top-left corner.
            canvas.drawImage(this.world.objectViews[18 + this.world.player.ammo].image, this.canvasWidth >> 5, this.canvasHeight >> 5, 20);
            if (this.saveData.freeMode) {
                int demoX = this.canvasWidth - this.demoImage.getWidth() - 3;
                canvas.drawImage(this.demoImage, demoX, 3, 20);
            }

            if (this.storyPage >= 0) {
                String[] pageLines = storyPages[this.storyPage];
                Graphics g = canvas;
                Font font;
                int lineHeight = (font = g.getFont()).getHeight() + 1;
                int totalHeight = pageLines.length * lineHeight;


                int maxWidth = 0;

                for(int line = 0; line < pageLines.length; ++line) {
                    int sw;
                    if ((sw = font.stringWidth(pageLines[line])) > maxWidth) {
                        maxWidth = sw;
                    }
                }

                // The panel is the widest line plus 6 px, centred, 2 px above centre. It uses the
                // same bevel colours and geometry as FramedButton.
                int panelWidth = maxWidth + 6;
                int panelHeight = totalHeight + 6;
                int startX = (this.viewWidth - panelWidth) / 2;
                int startY = (this.viewHeight - panelHeight) / 2 - 2;
                g.setColor(11250603);
                g.fillRect(startX, startY, panelWidth, panelHeight);
                g.setColor(14606302);
                g.fillRect(startX, startY, panelWidth - 1, 3);
                g.fillRect(startX, startY, 3, panelHeight - 1);
                g.setColor(5723735);
                g.drawLine(startX + 3, startY + panelHeight - 2, startX + panelWidth, startY + panelHeight - 2);
                g.drawLine(startX + 2, startY + panelHeight - 1, startX + panelWidth, startY + panelHeight - 1);
                g.drawLine(startX + panelWidth - 2, startY + 2, startX + panelWidth - 2, startY + panelHeight);
                g.drawLine(startX + panelWidth - 1, startY + 1, startX + panelWidth - 1, startY + panelHeight);
                g.setColor(0);
                g.drawLine(startX, startY + panelHeight, startX + panelWidth, startY + panelHeight);
                g.drawLine(startX + panelWidth, startY, startX + panelWidth, startY + panelHeight);

                for(int line = 0; line < pageLines.length; ++line) {
                    g.setColor(14606302);
                    // Each line is drawn twice, 1 px lower in the light colour and then in the
                    // text colour, which gives a drop shadow. Anchor 17 is HCENTER | TOP.
                    g.drawString(pageLines[line], this.viewWidth / 2, (this.viewHeight - totalHeight) / 2 + lineHeight * line + 1, 17);
                    g.setColor(8323072);
                    g.drawString(pageLines[line], this.viewWidth / 2, (this.viewHeight - totalHeight) / 2 + lineHeight * line, 17);
                }
            }

        }
    }

    public final void layout(Event event) {
    }

    /**
     * Called when the level is won or lost.
     *
     * <p>On level 7 with a positive result the time is recorded, which starts
     * the closing text pages shortly after. Otherwise the game thread is halted
     * and the result is forwarded to the parent screen.</p>
     *
     * @param result result code
     */
    public final void onLevelEnd(int result) {
        // Winning level 7 leaves the loop running. run() opens the closing pages 200 ms later and
        // reports the result after the last page.
        if (this.world.getLevelIndex() == 7 && result > 0) {
            this.gameWonTime = System.currentTimeMillis();
        } else {
            // Stop the loop before the parent is told, so the world is not advanced after the
            // result.
            this.gameThread.halt(false);
            this.listener.onLevelEnd(result);
        }
    }

    /**
     * Delegates tile-state changes to the {@link TileCache}.
     *
     * @param column tile column
     * @param row tile row
     * @param state new tile state value
     */
    public final void setTile(int column, int row, int state) {
        this.tileMap.setState(column, row, state);
    }

    /**
     * Returns the camera's left-edge position in world pixels.
     *
     * @return camera X coordinate
     */
    public final int getCameraX() {
        return this.cameraX;
    }

    /**
     * Returns the camera's right edge (left edge + 208) in world pixels.
     *
     * @return camera-right boundary in world pixels
     */
    public final int getCameraMaxX() {
        // Uses the constant 208, which matches the view only while the viewport stays 208 px.
        return this.cameraX + 208 ;
    }

    /**
     * Returns the camera's top-edge position in world pixels.
     *
     * @return camera Y coordinate
     */
    public final int getCameraY() {
        return this.cameraY;
    }

    /**
     * Returns the camera's bottom edge (top edge + 208) in world pixels.
     *
     * @return camera-bottom boundary in world pixels
     */
    public final int getCameraMaxY() {
        return this.cameraY + 208 ;
    }

    /**
     * Computes and clamps the camera position so the player remains within the
     * dead-zone band. While {@code followingBoss} is set the camera follows the boss
     * horizontally instead of the player.
     */
    private void updateCamera() {
        // In boss mode only X is set: the boss is centred, cameraY is left as it is, and no
        // clamping is done.
        if (this.followingBoss) {
            Bounds bossSprite = this.world.objectViews[this.world.boss.frame];
            this.cameraX = (this.world.boss.posX + bossSprite.offsetX >> 4) + (bossSprite.width >> 1) - this.viewWidth / 2;
        } else {
            Bounds playerSprite = this.world.objectViews[this.world.player.frame];
            int centerX = (this.world.player.posX + playerSprite.offsetX >> 4) + (playerSprite.width >> 1);
            int centerY = (this.world.player.posY + playerSprite.offsetY >> 4) + (playerSprite.height >> 1);
            // Keeps the player's centre between offsetX and viewWidth - offsetX - 1 from the left
            // edge, i.e. 91 to 116 at 208 px.
            if (centerX - this.cameraX < this.offsetX) {
                this.cameraX = centerX - this.offsetX;
            } else if (centerX - this.cameraX > this.viewWidth - this.offsetX - 1) {
                this.cameraX = centerX - (this.viewWidth - this.offsetX - 1);
            }

            if (this.cameraX + this.viewWidth >= this.world.pixelWidth) {
                this.cameraX = this.world.pixelWidth - this.viewWidth;
            }

            // The left clamp runs after the right one, so a map narrower than the view pins the
            // camera at 0.
            if (this.cameraX < 0) {
                this.cameraX = 0;
            }

            if (centerY - this.cameraY < this.offsetY) {
                this.cameraY = centerY - this.offsetY;
            } else if (centerY - this.cameraY > this.viewHeight - this.offsetY - 1) {
                this.cameraY = centerY - (this.viewHeight - this.offsetY - 1);
            }

            if (this.cameraY + this.viewHeight >= this.world.pixelHeight) {
                this.cameraY = this.world.pixelHeight - this.viewHeight;
            }

            if (this.cameraY < 0) {
                this.cameraY = 0;
            }

        }
    }

    /**
     * Creates and starts the background game loop thread.
     */
    public final void startGameThread() {
        this.gameThread = new LoopThread(this);
        // One below Thread.NORM_PRIORITY (5), so input and painting are less likely to be starved.
        this.gameThread.setPriority(4);
        this.gameThread.start();
    }

    /**
     * Requests the background game loop thread to stop (non-blocking).
     */
    public final void stopGameThread() {
        if (this.gameThread != null) {
            this.gameThread.halt(false);
        }

    }

    /**
     * Loads the level data and rebuilds the tile map under {@link #lock}.
     */
    public final void loadWorld() {
        synchronized(this.lock) {
            // Any exception ends loading silently, and callers get no signal.
            try {
                this.world.loadState();
                // The camera is placed before the tile map is built, so the first frame starts
                // around the player.
                this.updateCamera();
                StageData stage = this.world.getLevelData();
                this.tileMap = null;
                this.tileMap = new TileCache(this.world.getTilesWide(), this.world.getTilesHigh(), stage.image);

                for(int column = 0; column < this.world.getTilesWide(); ++column) {
                    for(int row = 0; row < this.world.getTilesHigh(); ++row) {
                        this.tileMap.setState(column, row, this.world.getTileValue(column, row));
                    }
                }

                this.world.update(0, 0);
                this.world.playSound(17);
            } catch (Exception e) {
        }

        }
    }

    /**
     * Returns the current level index.
     *
     * @return current level index
     */
    public final int getLevel() {
        return this.world.getLevelIndex();
    }


    public final void saveState(DataOutputStream dataOutputStream) throws IOException {
        this.world.save(dataOutputStream);
    }

    /**
     * Called when this screen becomes visible. Clears all pressed-key flags
     * to prevent stuck movement.
     */
    protected final void activate() {
        super.activate();
        synchronized(this.lock) {
            // Cleared so keys still held when the screen was hidden do not keep the player moving.
            this.pressedKeys = 0;
        }
    }

    /**
     * Translates a key code (either a raw numeric key or a mapped
     * game action) into its input bit.
     *
     * @param keyCode the raw key code
     * @return input bit, or 0
     */
    private int keyToFlag(int keyCode) {
        // Keypad codes: '#' is 35, '*' is 42, '1' to '8' are 49 to 56. Diagonal keys OR two bits:
        // '1' gives 33 = 32|1, '3' gives 34 = 32|2, '7' gives 20 = 16|4, '*' gives 24 = 16|8.
        switch(keyCode) {
        case 35:
            return 256;
        case 42:
            return 24;
        case 49:
            return 33;
        case 50:
            return 32;
        case 51:
            return 34;
        case 52:
            return 1;
        case 53:
            return 16;
        case 54:
            return 2;
        case 55:
            return 20;
        case 56:
            return 512;
        default:
            // Other keys go through app.mapKey. Anything unmatched yields 0 and sets no bit.
            switch(this.app.mapKey(keyCode)) {
            case 1:
                return 32;
            case 2:
                return 1;
            case 5:
                return 2;
            case 6:
                return 512;
            case 8:
                return 16;
            case 9:
                return 32;
            default:
                return 0;
            }
        }
    }

    /**
     * Marks a key as pressed. While a text page is shown, requests the
     * next page instead.
     *
     * @param keyCode the raw key code
     * @return {@code true} to consume the event
     */
    public final boolean keyPressed(int keyCode) {
        synchronized(this.lock) {
            // While a page is shown, key presses only advance the page and never reach
            // pressedKeys. Releases still clear bits.
            if (this.storyPage >= 0) {
                this.nextPageRequested = true;
            } else {
                this.pressedKeys |= this.keyToFlag(keyCode);
            }

            return true;
        }
    }

    /**
     * Marks a key as released so the corresponding input bit is cleared.
     *
     * @param keyCode the raw key code
     * @return {@code true} to consume the event
     */
    public final boolean keyReleased(int keyCode) {
        synchronized(this.lock) {
            // A release clears the key's whole bit set. Releasing '1' clears both 32 and 1, even
            // if '2' is still held.
            this.pressedKeys &= ~this.keyToFlag(keyCode);
            return true;
        }
    }

    /**
     * Called when this screen is hidden. The game thread is stopped
     * separately through {@link #stopGameThread}.
     */
    protected final void deactivate() {
        super.deactivate();
    }

    /**
     * Delegates to {@link Level#setLevelIndex}.
     *
     * @param level target level index
     */
    public final void setLevel(int level) {
        this.world.setLevelIndex(level);
    }

    /**
     * Main game loop. Refuses to run alongside another loop (see
     * {@link #threadCount}), then loops until the {@link LoopThread} is
     * halted. Each pass converts elapsed time into at most 8 ticks of 14 ms
     * and advances the {@link Level} in slices of at most 3 ticks, then
     * repaints after a 1-ms yield.
     */
    public final void run() {
        // The class lock guards the static counter. A second concurrent loop throws before it
        // touches any state.
        synchronized(this.getClass()) {
            if (threadCount != 0) {
                throw new RuntimeException("Thread count is not zero");
            }

            ++threadCount;
        }

        LoopThread thread = (LoopThread)Thread.currentThread();
        long lastTime = System.currentTimeMillis();

        while(thread.isRunning()) {
            long now;
            // The pages open once, 200 ms after gameWonTime is set, and only while no page is
            // showing.
            if ((now = System.currentTimeMillis()) - this.gameWonTime >= 200L && this.gameWonTime > 0L && this.storyPage == -1) {
                this.storyPage = 0;
            }

            if (this.nextPageRequested) {
                ++this.storyPage;
                // Stepping past the last page stops the loop and reports result 1.
                if (this.storyPage == storyPages.length) {
                    thread.halt(false);
                    this.listener.onLevelEnd(1);
                    this.storyPage = -1;
                }

                this.nextPageRequested = false;
            }

            int steps;
            // Elapsed ms become 14-ms ticks, capped at 8 so a long stall does not burst. Example:
            // 45 ms gives 3 ticks, and the 3 ms left over are dropped because lastTime becomes
            // now.
            if ((steps = Math.min((int)(now - lastTime) / 14, 8)) > 0) {
                while(steps > 0 && thread.isRunning()) {
                    // The lock is held per slice of at most 3 ticks, so input and drawing can
                    // interleave. Example: 8 ticks run as 3, 3, 2.
                    synchronized(this.lock) {
                        this.world.update(this.pressedKeys, Math.min(3, steps));
                        this.updateCamera();
                        steps -= 3;
                    }
                }

                if (thread.isRunning()) {
                    try {
                        // A 1-ms pause before painting gives other threads a turn.
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        break;
                    }

                    this.paint();
                }

                lastTime = now;
            } else {
                try {
                    Thread.sleep(14L);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        // Reached on a normal halt and on interruption, so a later loop may start.
        synchronized(this.getClass()) {
            --threadCount;
        }
    }

    /**
     * Returns the player's on-screen X coordinate.
     *
     * @return player screen X in pixels
     */
    public final int getScreenX() {
        // Player positions are in 1/16 px.
        return (this.world.player.posX >> 4) - this.cameraX;
    }

    /**
     * Returns the player's on-screen Y coordinate.
     *
     * @return player screen Y in pixels
     */
    public final int getScreenY() {
        return (this.world.player.posY >> 4) - this.cameraY;
    }

    /**
     * Whether a tile map has been loaded.
     *
     * @return {@code true} if {@link #loadWorld()} has built the tile map
     */
    public final boolean hasMap() {
        if (this.tileMap != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Call only once the loop has stopped. draw, run and the accessors dereference these fields.
     */
    public final void release() {
        this.tileMap = null;
        this.listener = null;
        this.world = null;
    }

    /**
     * Switches the camera to follow the boss horizontally.
     */
    public final void followBoss() {
        // A one-way switch: nothing here turns boss following off.
        if (!this.followingBoss) {
            this.followingBoss = true;
        }

    }
}

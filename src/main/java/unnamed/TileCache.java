/*
 * Maps each grid cell to a spot in one of several 64×64 off-screen pages, each holding a 4×4 block
 * of 16×16 tiles. Block column, block row, a state byte and the page index are packed into one int
 * per cell. The constructor sizes the tiles, derives tilesPerRow from the sheet width and builds
 * the pages; slots holds one 4×4 array per page, all set to -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileCache {
    public int originX = 0;
    public int originY = 0;
    private int columns;
    private int rows;
    public int tileWidth;
    public int tileHeight;
    // packed cell: bits 24-31 column in block, 16-23 row in block, 8-15 state, 0-7 page
    public int[][] cells;
    public Image sheet;
    public int tilesPerRow;
    private int sheetCount;
    public Image[] tileImages;
    public Graphics[] tileGraphics;
    public int[][][] slots;

    public TileCache(int width, int height, Image image) {
        this.columns = width;
        this.rows = height;
        this.cells = new int[width][height];
        this.tileWidth = 16;
        this.tileHeight = 16;
        this.sheet = image;
        this.tilesPerRow = this.sheet.getWidth() / this.tileWidth;
        // sheetCount is still 0 here, so this call does nothing; buildAtlas clears slots once they
        // exist.
        this.clearSlots();
        this.buildAtlas(208, 208);
    }

    public final void setState(int x, int y, int state) {
        // The mask keeps every bit except 8–15; state must fit 0..255 or it spills into the row
        // field.
        this.cells[x][y] = state << 8 | this.cells[x][y] & -65281;
    }

    public final int getBlockColumn(int x, int y) {
        // The unsigned shift keeps a column with bit 7 set from coming back negative.
        return this.cells[x][y] >>> 24;
    }

    public final int getBlockRow(int x, int y) {
        return this.cells[x][y] >>> 16 & 255;
    }

    public final int getPage(int x, int y) {
        return this.cells[x][y] & 255;
    }

    private void clearSlots() {
        for(int i = 0; i < this.sheetCount; ++i) {
            for(int j = 0; j < this.slots[i].length; ++j) {
                for(int k = 0; k < this.slots[i][j].length; ++k) {
                    this.slots[i][j][k] = -1;
                }
            }
        }

    }

    private void buildAtlas(int width, int height) {
        // The arguments are unused: 208 / 64 + 1 gives 4 pages each way, 16 in all. Cell (9, 5)
        // lies in block (2, 1), so it gets page 2·4 + 1 = 9, with column 1 and row 1 within the
        // block.
        int perRow = 208 / (4 * this.tileWidth) + 1;
        int perColumn = 208 / (4 * this.tileHeight) + 1;

        int x;
        int y;
        for(x = 0; x < this.columns; ++x) {
            for(y = 0; y < this.rows; ++y) {
                int value = x / 4 % perRow * perColumn + y / 4 % perColumn;
                int i = x;
                int j = y;
                this.cells[i][j] = value | this.cells[i][j] & -256;
                value = x % 4;
                int k = x;
                i = y;
                this.cells[k][i] = value << 24 | this.cells[k][i] & 16777215;
                value = y % 4;
                i = x;
                j = y;
                this.cells[i][j] = value << 16 | this.cells[i][j] & -16711681;
            }
        }

        this.sheetCount = perRow * perColumn;
        this.tileImages = new Image[this.sheetCount];
        this.tileGraphics = new Graphics[this.sheetCount];

        for(x = 0; x < this.sheetCount; ++x) {
            // Each page starts filled with one solid colour.
            this.tileImages[x] = Image.createImage(4 * this.tileWidth, 4 * this.tileHeight);
            this.tileGraphics[x] = this.tileImages[x].getGraphics();
            this.tileGraphics[x].setColor(16777215);
            this.tileGraphics[x].fillRect(0, 0, 4 * this.tileWidth, 4 * this.tileHeight);
        }

        this.slots = new int[this.sheetCount][4][4];
        this.clearSlots();
    }
}

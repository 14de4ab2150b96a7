package app.game;

import app.game2.GameBoard;
import app.game2.LevelProgress;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.sprite.Layer;
import game.sprite.StaticImage;

/**
 * Level
 * <p>
 * Handles the level grid, tile rendering, and level loading.
 * </p>
 */
public class Level extends Layer {
    // Tile grid for the level
    private byte[][] tiles;
    // Image and graphics for the rendered level
    private Image levelImage;
    private Graphics levelGraphics;
    private StaticImage[] tileSprites; // All possible tile sprites
    // Dimensions of the level grid
    private short rows, cols;
    private int startPos, goalPos, giftCount;
    private final GameBoard game;

    /**
     * Constructor
     * @param tileset Tileset image for rendering tiles
     * @param game Reference to the game board
     */
    public Level(Image tileset, GameBoard game) {
        super(0, 0);
        setVisible(true);
        this.game = game;
        loadSprites(tileset);
    }

    /**
     * Loads a level from the levels stream of the given progress.
     * <p>
     * @param progress Source of the level stream
     * @throws java.io.IOException If there is an I/O error during loading
     */
    public final void loadLevel(LevelProgress progress) throws java.io.IOException {
        // Reset door counter
        giftCount = 0;
        // Read level tiles from file
        tiles = readTiles(progress.openLevelsStream());
        // Build the level image and graphics
        buildLevelImage();
    }

    /**
     *  Release resources (images and graphics)
     */
    public final void release() {
        levelImage = null;
        levelGraphics = null;
        tiles = null;
    }

    /**
     * Returns true if the tile is a rock, an egg or a gift, which fall
     */
    public final boolean canFall(int x, int y) {
        // Tile IDs 0, 4 and 3 can fall.
        return getTile(x, y) == 0 || getTile(x, y) == 4 || getTile(x, y) == 3;
    }

    /**
     * Returns true if the tile is empty or a walker stands on it
     */
    public final boolean isEmpty(int x, int y) {
        // Tiles 5 and 126 both count as empty; 126 is written where a walker starts.
        return getTile(x, y) == 5 || getTile(x, y) == 126;
    }

    /**
     * Reads the level dimensions, timer and tile IDs from the stream
     * and surrounds the grid with border tiles.
     * <p>
     * @param stream The input stream containing the level data
     * @return A 2D byte array representing the level tiles
     * @throws java.io.IOException If there is an I/O error during reading
     */
    private byte[][] readTiles(InputStream stream) throws java.io.IOException {
        byte[][] grid = null;
        // x starts at 1 to skip the left border column. Each newline moves to the next row and
        // back to column 1.
        int x = 1;
        int y = 0;
        try {
            // Read level dimensions from file
            cols = (byte)stream.read();
            // Dimensions are single bytes, and each grows by 2 for the border.
            rows = (byte)stream.read();
            // Pad by 2 for borders
            cols += 2;
            rows += 2;
            grid = new byte[cols][rows];
            // The timer is a 16-bit big-endian value, e.g. bytes 1 and 44 give 256 + 44 = 300.
            game.timer = (stream.read() << 8) + stream.read();
            // Parse the level tile data until ':' or end of stream
            for(int ch = stream.read(); ch != 58 && ch != -1; ch = stream.read()) {
                byte tile;
                switch (ch) {
                    case 10: // Newline
                        tile = -1;
                        y += 1;
                        x = 1;
                        break;
                    case 33: // '!' start position
                        // Packs pixel y in the high 16 bits and pixel x in the low 16, e.g. tile
                        // (3, 2) gives (24 << 16) + 36 = 1572900.
                        startPos = (y * 12 << 16) + (x * 12);
                        tile = 127;
                        break;
                    case 35: // '#'
                        tile = 2;
                        break;
                    case 36: // '$'
                        tile = 0;
                        break;
                    case 37: // '%' counted as door
                        tile = 3;
                        giftCount += 1;
                        break;
                    case 43: // '+' walker
                        game.addWalker(new Walker(x, y, game));
                        tile = 126;
                        break;
                    case 46: // '.'
                        tile = 1;
                        break;
                    case 64: // '@'
                        tile = 4;
                        break;
                    case 94: // '^' goal position
                        goalPos = (y * 12 << 16) + (x * 12);
                        tile = 5;
                        break;
                    case 95: // '_'
                        tile = 5;
                        break;
                    default: // Unknown
                        tile = 5;
                        break;
                }
                // A newline yields no tile, so x advances only for real tiles.
                if (tile != -1) {
                    grid[x++][y] = tile;
                }
            }
            // Border: top row 6, bottom row 8, left column 10, right column 11. The corners are
            // written last so they override the edge loops.
            byte i;
            for (i = 0; i < cols; ++i) {
                grid[i][0] = 6;
                grid[i][rows - 1] = 8;
            }
            for (i = 0; i < rows; ++i) {
                grid[0][i] = 10;
                grid[cols - 1][i] = 11;
            }
            grid[0][0] = 12;
            grid[cols - 1][0] = 13;
            grid[0][rows - 1] = 7;
            grid[cols - 1][rows - 1] = 9;
        } finally {
            // The stream is closed even when parsing fails; close errors are ignored.
            try {
                stream.close();
            } catch (IOException e) {}
        }
        return grid;
    }

    /**
     *  Gets the tile ID at the specified grid position
     */
    public final byte getTile(int x, int y) {
        return tiles[x][y];
    }

    /**
     *  Sets the tile ID at the specified grid position
     */
    public final void setTile(byte tile, int x, int y) {
        tiles[x][y] = tile;
    }

    /**
     *  Resets the tile at the specified grid position to default
     */
    public final void resetTile(int x, int y) {
        // Writes the empty tile into both the grid and the level image, so levelGraphics must
        // already exist.
        tiles[x][y] = 5;
        drawTile((byte)5, x * 12, y * 12, levelGraphics);
    }

    /**
     * Draws the specified tile at the given position on the graphics context
     */
    public final void drawTile(byte tile, int x, int y, Graphics g) {
        // The tile must be below 14, the sprite count; x and y are pixels.
        tileSprites[tile].draw(g, x, y);
    }

    /**
     * Paints the level image onto the graphics context
     */
    public final void paint(Graphics g) {
        if (levelImage != null) {
            g.drawImage(levelImage, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Builds the level image by rendering all tiles
     */
    private void buildLevelImage() {
        // Calculate the width and height of the level image in pixels
        width = 12 * cols;
        height = 12 * rows;
        // The old image is dropped and the collector run before allocating the new one, so both
        // are not held at once.
        levelImage = null;
        levelGraphics = null;
        System.gc();
        // Create a mutable image for rendering the level
        levelImage = Image.createImage(width, height);
        // Get graphics for drawing onto the level image
        levelGraphics = levelImage.getGraphics();
        int drawX = 0;
        int drawRow = 0;
        int drawY = 0;

        for(int col = 0; col < cols; ++col) {
            drawY = 0;

            for(int row = 0; row < rows; ++row) {
                // IDs that have a sprite are drawn as they are. 126 and 127 stay in the grid but
                // are drawn as empty. Any other ID is replaced by empty.
                if (tiles[col][row] < tileSprites.length) {
                    drawTile(tiles[col][row], drawX, drawY, levelGraphics);
                } else if (tiles[col][row] != 127 && tiles[col][row] != 126) {
                    resetTile(col, row);
                } else {
                    drawTile((byte)5, col * 12, row * 12, levelGraphics);
                }
                drawY += 12;
            }
            drawX += 12;
        }

    }

    /**
     * Loads all tile sprites from the tileset image
     * Updates: tileSprites
     * <p>
     * @param img The tileset image
     */
    private final void loadSprites(Image img) {
        // The array index is the tile ID; IDs 14 and up have no sprite.
        tileSprites = new StaticImage[14];
        tileSprites[0] = new StaticImage(img, 8, 2, (byte)12, (byte)12, 0, 0);
        tileSprites[1] = new StaticImage(img, 1, 3, (byte)12, (byte)12, 0, 0);
        tileSprites[2] = new StaticImage(img, 2, 3, (byte)12, (byte)12, 0, 0);
        tileSprites[3] = new StaticImage(img, 5, 4, (byte)12, (byte)12, 0, 0);
        tileSprites[4] = new StaticImage(img, 7, 1, (byte)12, (byte)12, 0, 0);
        tileSprites[5] = new StaticImage(img, 0, 3, (byte)12, (byte)12, 0, 0);
        tileSprites[6] = new StaticImage(img, 4, 3, (byte)12, (byte)12, 0, 0); // Top Wall
        tileSprites[7] = new StaticImage(img, 6, 3, (byte)12, (byte)12, 0, 0); // Bottom-Left Wall
        tileSprites[8] = new StaticImage(img, 7, 3, (byte)12, (byte)12, 0, 0); // Bottom Wall
        tileSprites[9] = new StaticImage(img, 8, 3, (byte)12, (byte)12, 0, 0); // Bottom-Right Wall
        tileSprites[10] = new StaticImage(img, 9, 3, (byte)12, (byte)12, 0, 0); // Left Wall
        tileSprites[11] = new StaticImage(img, 10, 3, (byte)12, (byte)12, 0, 0); // Right Wall
        tileSprites[12] = new StaticImage(img, 3, 3, (byte)12, (byte)12, 0, 0); // Top-Left Wall
        tileSprites[13] = new StaticImage(img, 5, 3, (byte)12, (byte)12, 0, 0); // Top-Right Wall
    }

    public final short getRows() {
        return rows;
    }

    public final short getColumns() {
        return cols;
    }

    public final Graphics getLevelGraphics() {
        return levelGraphics;
    }

    public final int getStartPos() {
        return startPos;
    }

    public final int getGoalPos() {
        return goalPos;
    }

    public final int getGiftCount() {
        return giftCount;
    }
}

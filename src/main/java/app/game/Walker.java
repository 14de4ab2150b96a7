package app.game;

import app.game2.GameBoard;
import game.framework.Marker;
import game.sprite.Layer;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy that walks along the open cells of the board at 2 px per tick and marks the
 * cell it stands on in the board grid.
 */
public class Walker extends Layer implements Marker {
    /**
     * Direction codes match the player's: 1 up, 2 left, 5 right, 6 down, -1 none.
     */
    protected byte direction;
    protected final GameBoard world;
    public byte frameIndex;
    protected byte state;
    private int remainder;
    protected int col;
    protected int row;
    protected int prevCol;
    protected int prevRow;

    public Walker(int col, int row, GameBoard board) {
        super(12, 12);
        this.setVisible(true);
        this.setPosition(col * 12, row * 12);
        this.world = board;
        // Direction -1 makes the first update choose a direction.
        this.setState((byte) 0);
        this.direction = -1;
    }

    /**
     * Sets the movement/animation state.
     * State 0 = walking.
     * State 1 = dying (plays the death frames, then hides the walker).
     * State 2 = appearing (used by {@link Wanderer}).
     * Resets frameIndex to 0 on every call; other values throw IllegalArgumentException.
     */
    public final void setState(byte state) {
        if (state < 0 || state > 2) {
            throw new IllegalArgumentException();
        }
        this.state = state;
        this.frameIndex = 0;
    }

    /**
     * True while walking, if the player is moving and both bounding boxes overlap.
     */
    public final boolean collidesWithPlayer() {
        // Strict comparisons: boxes that only touch along an edge do not collide.
        return this.state == 0
                && this.world.getPlayer().isAlive()
             && this.getY() < this.world.getPlayer().getY() + this.world.getPlayer().getHeight()
             && this.getY() + this.getHeight() > this.world.getPlayer().getY()
             && this.getX() < this.world.getPlayer().getX() + this.world.getPlayer().getWidth()
             && this.getX() + this.getWidth() > this.world.getPlayer().getX();
    }

    /**
     * Returns whether the walker is walking and any effect block lies within one cell of it.
     */
    public final boolean isBlocked() {
        if (this.state == 0) {
            // A block counts only if its top-left is less than one cell away on both axes, so a
            // block exactly one cell away does not count. Every element of blocks must be a Block,
            // or the cast throws.
            int north = this.getY() - this.getHeight();
            int south = this.getY() + this.getHeight();
            int west  = this.getX() - this.getWidth();
            int east  = this.getX() + this.getWidth();

            // Iterate directly over the entity effect list
            for (int i = 0; i < this.world.blocks.size(); i++) {
                Layer layer = (Block) world.blocks.elementAt(i);
                if (north < layer.getY() && south > layer.getY()
                    && west < layer.getX() && east > layer.getX()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final byte getState() {
        return this.state;
    }

    public void paint(Graphics g) {
        if (this.isVisible()) {
            this.world.tileGrid[0][this.state][this.frameIndex].draw(g, this.getX() + this.world.getGrid().getX(),
                    this.getY() + this.world.getGrid().getY());
        }
    }

    /**
     * Called once per game tick. While walking, picks a new direction whenever the walker is
     * aligned to a cell and then steps; while dying, advances one frame every third tick and
     * hides the walker after the last frame.
     */
    public void update(int currentTick) {
        this.col = this.getX() / this.getWidth();
        this.row = this.getY() / this.getHeight();

        // pick a direction at cell boundaries
        if (this.getState() == 0) {
            // Turns are chosen only when the walker is aligned on its travel axis; mid-cell the
            // current direction is kept.
            switch (this.direction) {
                case -1:
                    // From a standstill the walker goes up if up is open and right is not.
                    // Otherwise it goes right if right is open and below or below-right is closed,
                    // then left if left is open and above or above-left is closed, then down, else
                    // it stays.
                    if (this.isOpenCell(this.col, this.row - 1) && !this.isOpenCell(this.col + 1, this.row)) {
                        this.direction = 1;
                    } else if (this.isOpenCell(this.col + 1, this.row)
                            && (!this.isOpenCell(this.col, this.row + 1) || !this.isOpenCell(this.col + 1, this.row + 1))) {
                        this.direction = 5;
                    } else if (this.isOpenCell(this.col - 1, this.row)
                            && (!this.isOpenCell(this.col, this.row - 1) || !this.isOpenCell(this.col - 1, this.row - 1))) {
                        this.direction = 2;
                    } else if (this.isOpenCell(this.col, this.row + 1)) {
                        this.direction = 6;
                    } else {
                        this.direction = -1;
                    }
                    break;
                case 1:
                    if (this.getY() % this.getHeight() == 0) {
                        // At each cell the walker keeps straight only while the cell on the right
                        // of its travel direction is closed. Otherwise it turns right, else left,
                        // else reverses, else stops. Each turn also needs one of two neighbouring
                        // cells to be closed. The same order holds in every case below.
                        if (this.isOpenCell(this.col, this.row - 1) && !this.isOpenCell(this.col + 1, this.row)) {
                            // keep
                        } else if (this.isOpenCell(this.col + 1, this.row)
                                && (!this.isOpenCell(this.col, this.row + 1) || !this.isOpenCell(this.col + 1, this.row + 1))) {
                            this.direction = 5;
                        } else if (this.isOpenCell(this.col - 1, this.row)
                                && (!this.isOpenCell(this.col, this.row - 1) || !this.isOpenCell(this.col - 1, this.row - 1))) {
                            this.direction = 2;
                        } else if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                        } else {
                            this.direction = -1;
                        }
                    }
                    break;
                case 2:
                    if (this.getX() % this.getWidth() == 0) {
                        if (this.isOpenCell(this.col - 1, this.row) && !this.isOpenCell(this.col, this.row - 1)) {
                            // keep
                        } else if (this.isOpenCell(this.col, this.row - 1)
                                && (!this.isOpenCell(this.col + 1, this.row) || !this.isOpenCell(this.col + 1, this.row - 1))) {
                            this.direction = 1;
                        } else if (this.isOpenCell(this.col, this.row + 1)
                                && (!this.isOpenCell(this.col - 1, this.row) || !this.isOpenCell(this.col - 1, this.row + 1))) {
                            this.direction = 6;
                        } else if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                        } else {
                            this.direction = -1;
                        }
                    }
                    break;
                case 5:
                    if (this.getX() % this.getWidth() == 0) {
                        if (this.isOpenCell(this.col + 1, this.row) && !this.isOpenCell(this.col, this.row + 1)) {
                            // keep
                        } else if (this.isOpenCell(this.col, this.row + 1)
                                && (!this.isOpenCell(this.col - 1, this.row) || !this.isOpenCell(this.col - 1, this.row + 1))) {
                            this.direction = 6;
                        } else if (this.isOpenCell(this.col, this.row - 1)
                                && (!this.isOpenCell(this.col + 1, this.row) || !this.isOpenCell(this.col + 1, this.row - 1))) {
                            this.direction = 1;
                        } else if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                        } else {
                            this.direction = -1;
                        }
                    }
                    break;
                case 6:
                    if (this.getY() % this.getHeight() == 0) {
                        if (this.isOpenCell(this.col, this.row + 1) && !this.isOpenCell(this.col - 1, this.row)) {
                            // keep
                        } else if (this.isOpenCell(this.col - 1, this.row)
                                && (!this.isOpenCell(this.col, this.row - 1) || !this.isOpenCell(this.col - 1, this.row - 1))) {
                            this.direction = 2;
                        } else if (this.isOpenCell(this.col + 1, this.row)
                                && (!this.isOpenCell(this.col, this.row + 1) || !this.isOpenCell(this.col + 1, this.row + 1))) {
                            this.direction = 5;
                        } else if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                        } else {
                            this.direction = -1;
                        }
                    }
                    break;
            }
            // With direction -1, step does not move and remainder stays -1, so the frame does not
            // advance.
            this.step(0);
        } else if (this.getState() == 1 && currentTick % 3 == 0) {
            if (this.frameIndex < this.world.tileGrid[0][1].length - 1) {
                ++this.frameIndex;
            } else {
                this.setVisible(false);
            }
        }
    }

    /**
     * When the walker has entered a new cell, sets the previous cell back to tile 5
     * and marks the current cell with tile 126. Called from step().
     */
    private void resetPreviousCell() {
        // Acts only once the cell has changed. A previous cell in row or column 0 is never
        // restored.
        if (this.prevCol != 0 && this.prevRow != 0 && (this.prevCol != this.col || this.prevRow != this.row)) {
            // The freed cell becomes open (5). The new cell becomes 126, which isOpenCell rejects,
            // so walkers do not enter an occupied cell.
            this.world.getGrid().setTile((byte) 5, this.prevCol, this.prevRow);
            this.world.getGrid().setTile((byte) 126, this.col, this.row);
        }
    }

    /**
     * Advances the walker one step per call (called from state 0 logic).
     * Speed = 2px/call. animSet selects row in tileGrid.
     */
    protected final void step(int animSet) {
        this.remainder = -1;
        switch (this.direction) {
            case 1:
                this.move(0, -2);
                this.remainder = this.getY() % this.getHeight();
                break;
            case 2:
                this.move(-2, 0);
                this.remainder = this.getX() % this.getWidth();
                break;
            case 5:
                this.move(2, 0);
                this.remainder = this.getX() % this.getWidth();
                break;
            case 6:
                this.move(0, 2);
                this.remainder = this.getY() % this.getHeight();
        }
        // At 2 px per call a 12 px cell takes 6 calls. Remainders 0, 4 and 8 advance the frame
        // three times per cell.
        if (this.remainder == 0 || this.remainder == 4 || this.remainder == 8) {
            this.frameIndex = (byte) ((this.frameIndex + 1) % this.world.tileGrid[animSet][0].length);
        }
        this.prevCol = this.col;
        this.prevRow = this.row;
        // Truncation: leaving x=24 to the left gives x=22, which is cell 1 at once. Leaving to the
        // right gives x=26, which stays cell 2 until x=36. So up and left moves mark the new cell
        // on the first step, while right and down moves mark it only on arrival.
        this.col = this.getX() / this.getWidth();
        this.row = this.getY() / this.getHeight();
        this.resetPreviousCell();
    }

    /**
     * Returns true if the cell lies inside the board border and holds tile 5 or 127.
     * Bounds: c > 0 && c < columns && r > 0 && r < rows.
     */
    protected final boolean isOpenCell(int c, int r) {
        // Tile 127 is what the player writes into cells it steps into.
        return c > 0 && c < this.world.getGrid().getColumns()
                && r > 0 && r < this.world.getGrid().getRows()
                && (this.world.getGrid().getTile(c, r) == 5
                || this.world.getGrid().getTile(c, r) == 127);
    }
}

/*
 * Defines a walker that plays an appearing animation before moving, then steers toward the player
 * at each cell boundary. The constructor switches the inherited state to 2 and marks its cell with
 * tile 126, and update advances the leftTiles frames every third tick before switching to state 0.
 * In state 0 it picks a direction from the player's pixel offset and the open neighbouring cells,
 * then calls the inherited step with animation set 1, which moves 2 px and rewrites cell tiles as
 * the walker crosses cells. State 1 plays the tileGrid[1][1] frames and then hides the sprite, and
 * paint chooses its frame source by the same state.
 */
package app.game;

import app.game2.GameBoard;

import javax.microedition.lcdui.Graphics;

/**
 * Inherits position, direction, frameIndex, col and row from Walker; only paint and update are
 * replaced.
 */
public class Wanderer extends Walker {

    /**
     * Walker's constructor has already set state 0, so setState(2) switches to appearing and
     * resets frameIndex. Tile 126 is not open for isOpenCell, so other walkers avoid this cell,
     * while the player's isFreeTile accepts it.
     */
    public Wanderer(int col, int row, GameBoard board) {
        super(col, row, board);
        this.setState((byte) 2);
        board.getGrid().setTile((byte) 126, col, row);
    }

    @Override
    public final void paint(Graphics g) {
        if (!this.isVisible()) {
            return;
        }
        // States 0 and 1 use set 1 of tileGrid, where a plain Walker uses set 0; state 2 draws
        // from its own frame list.
        if (this.state != 2) {
            this.world.tileGrid[1][this.state][this.frameIndex].draw(g,
                    this.getX() + this.world.getGrid().getX(),
                    this.getY() + this.world.getGrid().getY());
        } else {
            this.world.leftTiles[this.frameIndex].draw(g,
                    this.getX() + this.world.getGrid().getX(),
                    this.getY() + this.world.getGrid().getY());
        }
    }

    @Override
    public final void update(int currentTick) {
        // The literal 12 matches the size passed in the Walker super call.
        this.col = this.getX() / 12;
        this.row = this.getY() / 12;
        if (this.getState() == 0) {
            // Pixel offsets to the player, of which only the signs matter: dx steers vertical
            // movement and dy steers horizontal movement.
            int dx = this.world.getPlayer().getX() - this.getX();
            int dy = this.world.getPlayer().getY() - this.getY();
            switch (this.direction) {
                // Standing still, there is no alignment check: it takes the first open cell in the
                // order up, down, left, right, and stays -1 when none is open, retrying each tick.
                case -1:
                    if (this.isOpenCell(this.col, this.row - 1)) {
                        this.direction = 1;
                        break;
                    }
                    if (this.isOpenCell(this.col, this.row + 1)) {
                        this.direction = 6;
                        break;
                    }
                    if (this.isOpenCell(this.col - 1, this.row)) {
                        this.direction = 2;
                        break;
                    }
                    if (this.isOpenCell(this.col + 1, this.row)) {
                        this.direction = 5;
                        break;
                    }
                    this.direction = -1;
                    break;
                case 1:
                    // Turns are decided only when the walker is aligned to a row, with Y a
                    // multiple of 12; between rows the current direction is kept.
                    if (this.getY() % this.getHeight() != 0) break;
                    // Player to the right: turn right if open, else keep going up, else left, else
                    // reverse down, else stop. For example, at column 4 with dx = 30, an open cell
                    // at column 5 makes the next step go right.
                    if (dx > 0) {
                        if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row - 1)) break;
                        if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    // Player to the left: the mirror order is left, keep up, right, down.
                    if (dx < 0) {
                        if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row - 1)) break;
                        if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    // Same column as the player: keep up, then left, right, down; in every branch,
                    // reversing is the last choice before stopping.
                    if (this.isOpenCell(this.col, this.row - 1)) break;
                    if (this.isOpenCell(this.col - 1, this.row)) {
                        this.direction = 2;
                        break;
                    }
                    if (this.isOpenCell(this.col + 1, this.row)) {
                        this.direction = 5;
                        break;
                    }
                    if (this.isOpenCell(this.col, this.row + 1)) {
                        this.direction = 6;
                        break;
                    }
                    this.direction = -1;
                    break;
                case 2:
                    // Moving left, turns are decided on column boundaries and steered by dy.
                    if (this.getX() % this.getWidth() != 0) break;
                    // Player below: down, then keep left, then up, then reverse right.
                    if (dy > 0) {
                        if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                            break;
                        }
                        if (this.isOpenCell(this.col - 1, this.row)) break;
                        if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                            break;
                        }
                        if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    // Player above: up, then keep left, then down, then reverse right.
                    if (dy < 0) {
                        if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                            break;
                        }
                        if (this.isOpenCell(this.col - 1, this.row)) break;
                        if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                            break;
                        }
                        if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    // Same row as the player: keep left, then up, down, right.
                    if (this.isOpenCell(this.col - 1, this.row)) break;
                    if (this.isOpenCell(this.col, this.row - 1)) {
                        this.direction = 1;
                        break;
                    }
                    if (this.isOpenCell(this.col, this.row + 1)) {
                        this.direction = 6;
                        break;
                    }
                    if (this.isOpenCell(this.col + 1, this.row)) {
                        this.direction = 5;
                        break;
                    }
                    this.direction = -1;
                    break;
                case 5:
                    // Moving right follows the same dy priorities as moving left, with right as
                    // the kept direction and left as the reverse.
                    if (this.getX() % this.getWidth() != 0) break;
                    if (dy > 0) {
                        if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                            break;
                        }
                        if (this.isOpenCell(this.col + 1, this.row)) break;
                        if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                            break;
                        }
                        if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    if (dy < 0) {
                        if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                            break;
                        }
                        if (this.isOpenCell(this.col + 1, this.row)) break;
                        if (this.isOpenCell(this.col, this.row + 1)) {
                            this.direction = 6;
                            break;
                        }
                        if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    if (this.isOpenCell(this.col + 1, this.row)) break;
                    if (this.isOpenCell(this.col, this.row - 1)) {
                        this.direction = 1;
                        break;
                    }
                    if (this.isOpenCell(this.col, this.row + 1)) {
                        this.direction = 6;
                        break;
                    }
                    if (this.isOpenCell(this.col - 1, this.row)) {
                        this.direction = 2;
                        break;
                    }
                    this.direction = -1;
                    break;
                case 6:
                    // Moving down steers by dx like moving up, with down kept and up as the
                    // reverse.
                    if (this.getY() % this.getHeight() != 0) break;
                    if (dx > 0) {
                        if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row + 1)) break;
                        if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    if (dx < 0) {
                        if (this.isOpenCell(this.col - 1, this.row)) {
                            this.direction = 2;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row + 1)) break;
                        if (this.isOpenCell(this.col + 1, this.row)) {
                            this.direction = 5;
                            break;
                        }
                        if (this.isOpenCell(this.col, this.row - 1)) {
                            this.direction = 1;
                            break;
                        }
                        this.direction = -1;
                        break;
                    }
                    if (this.isOpenCell(this.col, this.row + 1)) break;
                    if (this.isOpenCell(this.col - 1, this.row)) {
                        this.direction = 2;
                        break;
                    }
                    if (this.isOpenCell(this.col + 1, this.row)) {
                        this.direction = 5;
                        break;
                    }
                    if (this.isOpenCell(this.col, this.row - 1)) {
                        this.direction = 1;
                        break;
                    }
                    this.direction = -1;
            }
            // Set 1 supplies the frame count of the walk cycle; with direction -1, step neither
            // moves nor advances the frame.
            this.step(1);
            // Returning here skips the frame logic for states 1 and 2 below.
            return;
        }
        // Appearing advances one frame every third tick, and after the last leftTiles frame
        // setState(0) starts walking from frameIndex 0. With four frames, walking begins on the
        // fourth qualifying tick.
        if (this.getState() == 2 && currentTick % 3 == 0) {
            if (this.frameIndex < this.world.leftTiles.length - 1) {
                ++this.frameIndex;
            } else {
                this.setState((byte) 0);
            }
        } else if (this.getState() == 1 && currentTick % 3 == 0) {
            if (this.frameIndex < this.world.tileGrid[1][1].length - 1) {
                ++this.frameIndex;
            } else {
                this.setVisible(false);
            }
        }
    }
}

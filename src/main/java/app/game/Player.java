/*
 * Drives the player sprite on a grid of 12 px cells. On each tick, update does one of four things:
 * it plays the death sequence, runs a pending grab on a neighbouring cell, continues a step
 * already under way, or starts a new step from the direction set by setMove. A step moves 3 px per
 * tick and scrolls the board by the same amount, so one cell takes four moves; once the sprite is
 * aligned again, continueStep reports the old and new cells through applyMove. Instead of
 * stepping, startStep can shove a block left or right with addBlock. The death sequence ends by
 * calling loseLife on the board.
 */
package app.game;

import app.game2.GameBoard;
import game.framework.Marker;
import game.sprite.Layer;
import game.sprite.StaticImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player character sprite for the main game.
 *
 * <p>{@code Player} moves one grid cell at a time, 3 px per tick, and can push blocks that lie
 * in its way. Frames 0–11 are the walk frames for the four directions; frames 13–17 play once
 * the player has stopped moving, after which the board is notified.
 */
public class Player extends Layer implements Marker {

    /**
     * Board that owns the tile grid and the scroll offset; every tile read and write, scroll,
     * block creation and life loss goes through it.
     */
    private final GameBoard gameplay;

    /**
     * Frames indexed by image_index: 0–2 up, 3–5 down, 6–8 left, 9–11 right, with the first of
     * each trio shown while standing; 13–17 are the death frames.
     */
    private StaticImage[] image;
    private byte image_index;
    /**
     * Requested direction: 1 up, 2 left, 5 right, 6 down, -1 none; read when a step starts and by
     * grab.
     */
    private int move_direction;
    /**
     * Direction of the step in progress, or -1 when a new step may start; update uses it to choose
     * continueStep over startStep.
     */
    private int stepDirection;
    private boolean alive;
    /**
     * Cell coordinates recomputed by integer division of the pixel position at the start of grab,
     * startStep and continueStep, then shifted to the neighbouring cell.
     */
    private int grid_x;
    private int grid_y;
    /**
     * Pixel remainder within the cell along the step's axis, reused by continueStep for vertical
     * and horizontal steps.
     */
    private int scratch_y;
    /**
     * Set by reset so that the first dead tick applies the one-time shift before the death frames;
     * cleared right after it.
     */
    private boolean dissolving;
    /**
     * Counts dead ticks spent rising; at 20 the death frames start even if the sprite is still on
     * screen.
     */
    private int idleTicks;
    private boolean pushing;

    /**
     * The sprite is one 12×12 cell and the frames are cut from img at once; alive stays false
     * until reset is called, so update runs the death branch before that.
     */
    public Player(Image img, GameBoard board) {
        super(12, 12);
        this.gameplay = board;
        this.loadAnimation(img);
    }

    /**
     * The value persists across ticks until clearMove or grab resets it, so the player keeps
     * stepping cell after cell.
     */
    public final void setMove(int dir) {
        this.move_direction = dir;
    }

    /**
     * Clearing a direction that setMove has already replaced leaves the newer request in place.
     */
    public final void clearMove(int dir) {
        if (this.move_direction == dir) {
            this.move_direction = -1;
        }
    }

    /**
     * Restores a live player standing with frame 3, with no step or request pending; the position
     * is not touched, and dissolving is re-armed for the next death.
     */
    public final void reset() {
        this.alive = true;
        this.stepDirection = -1;
        this.move_direction = -1;
        this.setVisible(true);
        this.image_index = 3;
        this.dissolving = true;
        this.pushing = false;
        this.idleTicks = 0;
    }

    /**
     * The push flag is tested before the step in progress, so a grab requested mid-step runs first
     * and the step resumes on a later tick.
     */
    public final void update(int currentTick) {
        if (!this.alive) {
            if (this.dissolving) {
                // The death frames are 24×24 while the sprite is 12×12, so shifting 6 px left and
                // up centres them on the cell.
                this.move(-6, -6);
                this.dissolving = false;
            } else if (this.getY() + this.gameplay.getGrid().getY() <= 0 || ++this.idleTicks >= 20) {
                if (currentTick % 2 == 0) {
                    // Advances on even ticks: 13→14→15→16→17, and from 17 the formula (17-12)%6+13
                    // gives 18, one past the last frame.
                    this.image_index = (byte) ((this.image_index - 12) % 6 + 13);
                }
            } else {
                this.move(0, -1);
            }
            // Reaching 18 parks the frame on 17 and asks the board to take a life.
            if (this.image_index == 18) {
                this.image_index = 17;
                this.gameplay.loseLife();
            }
        } else if (this.pushing) {
            this.grab();
        } else if (this.stepDirection != -1) {
            this.continueStep();
        } else {
            this.startStep();
        }
    }

    /**
     * Acts on the cell next to the player in the requested direction, clears the push flag
     * and then the requested direction.
     */
    private final void grab() {
        // Cell containing the sprite's top-left pixel; the neighbour in move_direction is the
        // target.
        this.grid_x = this.getX() / this.getWidth();
        this.grid_y = this.getY() / this.getHeight();
        switch (this.move_direction) {
            case 1: // UP
                this.grid_y--;
                // Border cells are never acted on: up and left need an index above 0, right and
                // down an index below the size minus 1.
                if (this.grid_y > 0) {
                    dig(this.grid_x, this.grid_y);
                }
                this.pushing = false;
                break;
            case 2: // LEFT
                this.grid_x--;
                if (this.grid_x > 0) {
                    dig(this.grid_x, this.grid_y);
                }
                this.pushing = false;
                break;
            case 5: // RIGHT
                this.grid_x++;
                if (this.grid_x < this.gameplay.getGrid().getColumns() - 1) {
                    dig(this.grid_x, this.grid_y);
                }
                this.pushing = false;
                break;
            case 6: // DOWN
                this.grid_y++;
                if (this.grid_y < this.gameplay.getGrid().getRows() - 1) {
                    dig(this.grid_x, this.grid_y);
                }
                this.pushing = false;
                break;
        }
        // The request is consumed, so setMove must be called again; with no valid direction,
        // pushing stays true and grab runs again on the next tick.
        this.move_direction = -1;
    }

    /**
     * Tile 1 is cleared in place, and any other tile is offered to tryCollect; either success ends
     * in spawnConnectors at that cell, and a false tryCollect spawns nothing.
     */
    private void dig(int col, int row) {
        if (this.gameplay.getGrid().getTile(col, row) == 1) {
            this.gameplay.getGrid().resetTile(col, row);
            this.gameplay.spawnConnectors(col, row);
        } else if (this.gameplay.tryCollect(col, row)) {
            this.gameplay.spawnConnectors(col, row);
        }
    }

    /**
     * Starts a step toward the requested direction when the next cell is free, or pushes the
     * block in front of the player when the cell behind it allows; otherwise shows the idle frame.
     */
    private final void startStep() {
        // stepDirection is -1 here, and continueStep ends a step only at remainder 0, so after a
        // step these divisions give the exact cell.
        this.grid_x = this.getX() / this.getWidth();
        this.grid_y = this.getY() / this.getHeight();
        switch (this.move_direction) {
            case 1: // UP
                --this.grid_y;
                // Row 0 can be entered here, whereas grab never acts on row 0.
                if (this.grid_y >= 0 && this.isFreeTile(this.grid_x, this.grid_y)) {
                    // The first 3 px of the step happen on this tick; continueStep adds three more
                    // 3 px moves to cover the 12 px cell.
                    this.move(0, -3);
                    // A target holding 5 or 121 becomes 127 when entered vertically; the
                    // horizontal cases test 5 or 120 instead.
                    if (this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 5 || this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 121) {
                        this.gameplay.getGrid().setTile((byte) 127, this.grid_x, this.grid_y);
                    }
                    // The board scrolls by the same 3 px so the view follows the player.
                    this.gameplay.scrollUp(3);
                    // Alternates the up walk frames: 0 or 2 gives 1, and 1 gives 2.
                    this.image_index = (byte) (this.image_index % 2 + 1);
                    this.stepDirection = 1;
                    break;
                }
                if (this.stepDirection != 1) {
                    // Blocked: the player stands facing up; there is no upward push.
                    this.image_index = 0;
                }
                break;
            case 2: // LEFT
                --this.grid_x;
                if (this.grid_x >= 0 && this.isFreeTile(this.grid_x, this.grid_y)) {
                    this.move(-3, 0);
                    if (this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 5 || this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 120) {
                        this.gameplay.getGrid().setTile((byte) 127, this.grid_x, this.grid_y);
                    }
                    this.gameplay.scrollLeft(3);
                    // Java's % keeps the sign, so a frame from another set can yield 6: frame 3
                    // gives (3-6)%2 = -1, plus 7 = 6; within the left set it cycles 6→7, 7→8, 8→7.
                    this.image_index = (byte) ((this.image_index - 6) % 2 + 7);
                    this.stepDirection = 2;
                    break;
                }
                // Push rule: the cell two to the left must exist and be empty, and the neighbour
                // must hold 0, or hold 4 with no hatching walker at its pixel position; addBlock
                // then gets the neighbour cell and direction 2.
                if (this.grid_x > 0
                        && this.gameplay.getGrid().isEmpty(this.grid_x - 1, this.grid_y)
                        && (this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 0
                        || this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 4 && !this.gameplay.hasHatchingWalkerAt(this.getX() - this.getWidth(), this.getY()))) {
                    this.gameplay.addBlock(this.grid_x, this.grid_y, 2);
                    // The player animates but does not move, and stepDirection stays -1, so
                    // startStep runs again on the next tick.
                    this.image_index = (byte) ((this.image_index - 6) % 2 + 7);
                    break;
                }
                if (this.stepDirection != 2) {
                    // Neither a step nor a push was possible, so the player stands facing left.
                    this.image_index = 6;
                }
                break;
            case 5: // RIGHT
                ++this.grid_x;
                if (this.grid_x < this.gameplay.getGrid().getColumns() && this.isFreeTile(this.grid_x, this.grid_y)) {
                    this.move(3, 0);
                    if (this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 5 || this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 120) {
                        this.gameplay.getGrid().setTile((byte) 127, this.grid_x, this.grid_y);
                    }
                    this.gameplay.scrollRight(3);
                    // Right walk frames cycle 10→11→10; frame 9 gives 10, and from frame 0,
                    // (0-9)%2 = -1 gives 9.
                    this.image_index = (byte) ((this.image_index - 9) % 2 + 10);
                    this.stepDirection = 5;
                    break;
                }
                // Mirror of the left push: the cell two to the right must lie within the grid and
                // be empty.
                if (this.grid_x < this.gameplay.getGrid().getColumns() - 1
                        && this.gameplay.getGrid().isEmpty(this.grid_x + 1, this.grid_y)
                        && (this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 0
                        || this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 4 && !this.gameplay.hasHatchingWalkerAt(this.getX() + this.getWidth(), this.getY()))) {
                    this.gameplay.addBlock(this.grid_x, this.grid_y, 5);
                    this.image_index = (byte) ((this.image_index - 9) % 2 + 10);
                    break;
                }
                if (this.stepDirection != 5) {
                    this.image_index = 9;
                }
                break;
            case 6: // DOWN
                ++this.grid_y;
                if (this.grid_y < this.gameplay.getGrid().getRows() && this.isFreeTile(this.grid_x, this.grid_y)) {
                    this.move(0, 3);
                    if (this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 5 || this.gameplay.getGrid().getTile(this.grid_x, this.grid_y) == 121) {
                        this.gameplay.getGrid().setTile((byte) 127, this.grid_x, this.grid_y);
                    }
                    this.gameplay.scrollDown(3);
                    // Down walk frames cycle 4→5→4; frame 3 gives 4, and from frame 0, (0-3)%2 =
                    // -1 gives 3.
                    this.image_index = (byte) ((this.image_index - 3) % 2 + 4);
                    this.stepDirection = 6;
                } else if (this.stepDirection != 6) {
                    this.image_index = 3;
                }
        }
    }

    /**
     * Walkable tiles are 5, 1, 3, 126 and 125. Walker writes 126 into the cell it occupies, so the
     * player may step into a walker's cell, while 0 and 4, which startStep can push, block a step.
     */
    private boolean isFreeTile(int col, int row) {
        byte tile = this.gameplay.getGrid().getTile(col, row);
        return tile == 5 || tile == 1 || tile == 3 || tile == 126 || tile == 125;
    }

    /**
     * Continues the current step by 3 px per tick; once the player is aligned to a cell, reports
     * the move to the board and ends the step.
     */
    private final void continueStep() {
        // During a step up or left the floor division already yields the destination cell, and
        // during a step down or right it yields the source cell until alignment; the applyMove
        // calls below rely on this.
        this.grid_x = this.getX() / this.getWidth();
        this.grid_y = this.getY() / this.getHeight();
        switch (this.stepDirection) {
            case 1: // UP
                // Trace up from Y=24: startStep left Y at 21, and here the remainders 9, 6 and 3
                // each move 3 px, the 6 toggling the frame; at Y=12 the remainder 0 ends the step.
                this.scratch_y = this.getY() % this.getHeight();
                if (this.scratch_y != 0) {
                    this.move(0, -3);
                    this.gameplay.scrollUp(3);
                    if (this.scratch_y == 6) {
                        this.image_index = (byte) (this.image_index % 2 + 1);
                    }
                } else {
                    // Reports the move from the cell below to the aligned cell, for example from
                    // row 2 to row 1 when Y=12.
                    this.gameplay.applyMove(this.grid_x, this.grid_y + 1, this.grid_x, this.grid_y);
                    this.stepDirection = -1;
                    // The standing frame is shown only when no direction is requested; otherwise
                    // the walk frame stays and startStep continues on the next tick.
                    if (this.move_direction == -1) {
                        this.image_index = 0;
                    }
                }
                break;
            case 2: // LEFT
                // scratch_y holds the horizontal remainder in this case.
                this.scratch_y = this.getX() % this.getWidth();
                if (this.scratch_y != 0) {
                    this.move(-3, 0);
                    this.gameplay.scrollLeft(3);
                    if (this.scratch_y == 6) {
                        this.image_index = (byte) ((this.image_index - 6) % 2 + 7);
                    }
                } else {
                    // From the cell to the right: at X=12 this reports column 2 to column 1.
                    this.gameplay.applyMove(this.grid_x + 1, this.grid_y, this.grid_x, this.grid_y);
                    this.stepDirection = -1;
                    if (this.move_direction == -1) {
                        this.image_index = 6;
                    }
                }
                break;
            case 5: { // RIGHT
                int remainder = this.getX() % this.getWidth();
                if (remainder != 0) {
                    this.move(3, 0);
                    this.gameplay.scrollRight(3);
                    if (remainder == 6) {
                        this.image_index = (byte) ((this.image_index - 9) % 2 + 10);
                    }
                } else {
                    // From the cell to the left: a step from X=24 to X=36 reports column 2 to
                    // column 3.
                    this.gameplay.applyMove(this.grid_x - 1, this.grid_y, this.grid_x, this.grid_y);
                    this.stepDirection = -1;
                    if (this.move_direction == -1) {
                        this.image_index = 9;
                    }
                }
                break;
            }
            case 6: // DOWN
                // Trace down from Y=24: startStep left Y at 27, and the remainders 3, 6 and 9 move
                // it to 30, 33 and 36.
                this.scratch_y = this.getY() % this.getHeight();
                if (this.scratch_y != 0) {
                    this.move(0, 3);
                    this.gameplay.scrollDown(3);
                    if (this.scratch_y == 6) {
                        this.image_index = (byte) ((this.image_index - 3) % 2 + 4);
                    }
                } else {
                    // At Y=36, grid_y is 3, so the report is row 2 to row 3.
                    this.gameplay.applyMove(this.grid_x, this.grid_y - 1, this.grid_x, this.grid_y);
                    this.stepDirection = -1;
                    if (this.move_direction == -1) {
                        this.image_index = 3;
                    }
                }
        }
    }

    public final boolean isAlive() {
        return this.alive;
    }

    /**
     * Killing sets frame 13 so the death branch starts at the first death frame; reviving leaves
     * the frame as it is.
     */
    public final void setAlive(boolean enabled) {
        if (!enabled) {
            this.image_index = 13;
        }
        this.alive = enabled;
    }

    public final boolean isPushing() {
        return this.pushing;
    }

    /**
     * Takes effect on the next alive tick; grab clears it once it handles a direction.
     */
    public final void setPushing(boolean pushing) {
        this.pushing = pushing;
    }

    /**
     * Sprite coordinates are relative to the board; adding the grid's X and Y converts them to a
     * screen position.
     */
    public final void paint(Graphics g) {
        if (this.isVisible()) {
            this.paintFrame(this.image_index, g, this.getX() + this.gameplay.getGrid().getX(), this.getY() + this.gameplay.getGrid().getY());
        }
    }

    /**
     * The index must name a loaded frame: slot 12 is null and indices outside 0–17 throw.
     */
    public final void paintFrame(int index, Graphics g, int x, int y) {
        this.image[index].draw(g, x, y);
    }

    /**
     * Frames 0–11 are cell-sized cuts numbered 0–11 with a last argument of 0; frames 13–17 reuse
     * numbers 0–4 at 24×24 with a last argument of 60.
     */
    private final void loadAnimation(Image img) {
        this.image = new StaticImage[18];
        this.image[0] = new StaticImage(img, 0, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[1] = new StaticImage(img, 1, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[2] = new StaticImage(img, 2, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[3] = new StaticImage(img, 3, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[4] = new StaticImage(img, 4, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[5] = new StaticImage(img, 5, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[6] = new StaticImage(img, 6, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[7] = new StaticImage(img, 7, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[8] = new StaticImage(img, 8, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[9] = new StaticImage(img, 9, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[10] = new StaticImage(img, 10, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        this.image[11] = new StaticImage(img, 11, 0, (byte) this.getWidth(), (byte) this.getHeight(), 0, 0);
        // Slot 12 stays empty; the death frames begin at 13.
        this.image[12] = null;
        this.image[13] = new StaticImage(img, 0, 0, (byte) 24, (byte) 24, 0, 60);
        this.image[14] = new StaticImage(img, 1, 0, (byte) 24, (byte) 24, 0, 60);
        this.image[15] = new StaticImage(img, 2, 0, (byte) 24, (byte) 24, 0, 60);
        this.image[16] = new StaticImage(img, 3, 0, (byte) 24, (byte) 24, 0, 60);
        this.image[17] = new StaticImage(img, 4, 0, (byte) 24, (byte) 24, 0, 60);
    }
}

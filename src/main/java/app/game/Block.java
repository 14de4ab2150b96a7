package app.game;

import app.game2.GameBoard;

import javax.microedition.lcdui.Graphics;

import game.framework.Marker;
import game.sprite.Layer;

/**
 * Block
 * <p>
 * Represents a moving block/tile in the game.
 * Handles movement, collision, and effects.
 * </p>
 */
public class Block extends Layer implements Marker {
    // Current movement direction: 2 = left, 5 = right, 6 = down
    public int moveDir;
    // Tile type carried by the block
    public byte tileType;
    // Reference to the game board
    protected final GameBoard game;
    // Whether the block just spawned (for initial movement)
    private boolean justSpawned;
    // Animation frame index
    private int frame;

    /**
     * Constructor for a moving block.
     * @param x   Initial X position (tile units)
     * @param y   Initial Y position (tile units)
     * @param dir Initial movement direction (2=left, 5=right, 6=down)
     * @param game Reference to the game board
     */
    public Block(int x, int y, int dir, GameBoard game) {
        // Positions are in pixels, 12 per tile, and the block moves 2 pixels per step, so one tile
        // takes 6 steps. The block takes over the tile at (x, y) and leaves that grid cell empty
        // (5). It then marks the cell it leaves (120 sideways, 121 down) and the cell it enters
        // (122).
        super(12, 12);
        moveDir = dir;
        this.game = game;
        setPosition(x * 12, y * 12);
        // The constructor already makes the first 2-pixel move, so update ignores its first call.
        justSpawned = true;
        setVisible(true);
        // Store the tile type and reset the tile at this position
        tileType = game.getGrid().getTile(x, y);
        game.getGrid().resetTile(x, y);
        // Set animation state and try to start sliding if conditions are met
        switch (dir) {
            case 6: // Down
                game.getGrid().setTile((byte) 121, x, y);
                game.getGrid().setTile((byte) 122, x, y + 1);
                // First the tile directly above is started falling. Only if that fails and the
                // cell above is empty, a tile on the upper left is started moving right into it,
                // or else one on the upper right moving left.
                if (y > 0 && !tryClimbUp(x, y) && game.getGrid().isEmpty(x, y - 1)) {
                    if (!trySlideLeft(x, y)) {
                        trySlideRight(x, y);
                    }
                }
                move(0, 2);
                break;
            case 5: // Right
                game.getGrid().setTile((byte) 120, x, y);
                game.getGrid().setTile((byte) 122, x + 1, y);
                if (y > 0) {
                    byte b1 = game.getGrid().getTile(x, y - 1);
                    // Moving right: the cell above counts as open when it is empty or being
                    // vacated sideways (120). A tile on the upper left may then move into it, and
                    // from there fall into the cell this block leaves.
                    if ((game.getGrid().isEmpty(x, y - 1) || b1 == 120) && x > 0) {
                        trySlideLeft(x, y);
                    }
                }
                move(2, 0);
                break;
            case 2: // Left
                game.getGrid().setTile((byte) 120, x, y);
                game.getGrid().setTile((byte) 122, x - 1, y);
                if (y > 0) {
                    byte b1 = game.getGrid().getTile(x, y - 1);
                    // Mirror of the right-moving case: a tile on the upper right may move left
                    // into the cell above.
                    if ((game.getGrid().isEmpty(x, y - 1) || b1 == 120) && x < game.getGrid().getColumns() - 1) {
                        trySlideRight(x, y);
                    }
                }
                move(-2, 0);
                break;
        }
    }

    /**
     * Checks if the block collides with the player.
     * @return true if collision is detected
     */
    public final boolean collidesWithPlayer() {
        // Strict comparisons, so boxes that only share an edge do not collide; a dead player never
        // collides.
        return game.getPlayer().isAlive() &&
                getY() < game.getPlayer().getY() + game.getPlayer().getHeight() &&
                getY() + getHeight() > game.getPlayer().getY() &&
                getX() < game.getPlayer().getX() + game.getPlayer().getWidth() &&
                getX() + getWidth() > game.getPlayer().getX();
    }

    /**
     * Paints the block on the game board.
     * @param graphics The graphics context to draw on
     */
    public final void paint(Graphics graphics) {
        // Tile type 0 is drawn animated
        if (tileType == 0) {
            // Frames advance once per paint call, not per tick. Moving left counts down and wraps,
            // e.g. with 4 frames 0 becomes 3. Moving right counts up modulo the length. Falling
            // keeps the current frame.
            if (moveDir == 2) {
                if (frame == 0) {
                    frame = game.rightTiles.length - 1;
                } else {
                    frame--;
                }
            } else if (moveDir == 5) {
                // Go up in frames
                frame = (frame + 1) % game.rightTiles.length;
            }
            // Draw the animated tile
            game.rightTiles[frame].draw(graphics,
                    getX() + game.getGrid().getX(),
                    getY() + game.getGrid().getY());
        } else {
            // Draw a static tile
            game.getGrid().drawTile(tileType, getX() + game.getGrid().getX(), getY() + game.getGrid().getY(), graphics);
        }
    }

    /**
     * Starts the tile at the upper right moving left (direction 2)
     * if it and the tile below it can fall.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if the effect was added
     */
    private boolean trySlideRight(int x, int y) {
        // The tile at (x+1, y) and the one above it must both be able to fall. The upper one then
        // moves left into the cell above this block.
        if (x < game.getGrid().getColumns() - 1 &&
                game.getGrid().canFall(x + 1, y) &&
                game.getGrid().canFall(x + 1, y - 1)) {
            game.addBlock(x + 1, y - 1, 2);
            return true;
        }
        return false;
    }

    /**
     * Starts the tile at the upper left moving right (direction 5)
     * if it and the tile below it can fall.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if the effect was added
     */
    private boolean trySlideLeft(int x, int y) {
        // Mirror of trySlideRight: the upper-left tile moves right into the cell above.
        if (x > 0 && game.getGrid().canFall(x - 1, y) &&
                game.getGrid().canFall(x - 1, y - 1)) {
            game.addBlock(x - 1, y - 1, 5);
            return true;
        }
        return false;
    }

    /**
     * Starts the tile above moving down (direction 6) if it can fall
     * and no animation is on it.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if the effect was added
     */
    private boolean tryClimbUp(int x, int y) {
        // getX()/getY() are pixels, so the walker check looks 12 pixels (one tile) above the
        // block. A hatching walker there keeps the tile above in place.
        if (y > 0 && game.getGrid().canFall(x, y - 1) && !game.hasHatchingWalkerAt(getX(), getY() - 12)) {
            game.addBlock(x, y - 1, 6);
            return true;
        }
        return false;
    }

    /**
     * Tries to make the block fall down.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if fall succeeded
     */
    private boolean tryFall(int x, int y) {
        // The bottom grid row is never left, so y + 1 stays inside the grid.
        if (y < game.getGrid().getRows() - 1) {
            byte b1 = game.getGrid().getTile(x, y + 1);
            if (settle(x, y)) {
                return true;
            }
            // If the tile below is type 4 and no animation is on it, spawn a wanderer there
            if (b1 == 4 && !game.hasHatchingWalkerAt(getX(), getY() + getHeight())) {
                game.addWalker(new Wanderer(x, y + 1, game));
                game.sounds.playLand();
                game.getGrid().resetTile(x, y + 1);
                return false;
            }
            // Try to move right or left if the tile below can fall
            if (tileType != 4) {
                if (game.getGrid().canFall(x, y + 1) || b1 == 122) {
                    if (tryMoveRight(x, y)) {
                        return true;
                    }
                    if (tryMoveLeft(x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Switches the block to moving down if the tile below lets it.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if the block now moves down
     */
    private boolean settle(int x, int y) {
        byte b1 = game.getGrid().getTile(x, y + 1);
        // Open below means empty, 127, or being vacated downwards (121), so a block can follow one
        // falling just beneath it.
        if (game.getGrid().isEmpty(x, y + 1) || b1 == 127 || b1 == 121) {
            game.getGrid().setTile((byte) 121, x, y);
            game.getGrid().setTile((byte) 122, x, y + 1);
            moveDir = 6;
            // Try to slide or climb if possible
            if (y > 0) {
                b1 = game.getGrid().getTile(x, y - 1);
                // After turning to fall, the tile above may follow. If it does not and the cell
                // above is empty or being vacated sideways, a diagonal tile may move in.
                if (!tryClimbUp(x, y) && (b1 == 5 || b1 == 120)) {
                    if (!trySlideLeft(x, y)) {
                        trySlideRight(x, y);
                    }
                }
            }
            move(0, 2);
            return true;
        }
        return false;
    }

    /**
     * Tries to move the block left.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if move succeeded
     */
    private boolean tryMoveLeft(int x, int y) {
        if (x > 0) {
            int b1 = game.getGrid().getTile(x - 1, y);
            int b2 = game.getGrid().getTile(x - 1, y + 1);
            // The target cell must be empty or being vacated sideways (120). The cell below the
            // target must be empty or being vacated (121 or 120), so the block only rolls toward a
            // gap.
            if ((game.getGrid().isEmpty(x - 1, y) || b1 == 120) &&
                (game.getGrid().isEmpty(x - 1, y + 1) || b2 == 121 || b2 == 120)) {
                game.getGrid().setTile((byte) 120, x, y);
                game.getGrid().setTile((byte) 122, x - 1, y);
                moveDir = 2;
                // Try to slide if possible
                if (y > 0) {
                    b1 = game.getGrid().getTile(x, y - 1);
                    // Only the upper-right tile is tried here, since the block moves away to the
                    // left.
                    if ((b1 == 5 || b1 == 120) && x < game.getGrid().getColumns() - 1) {
                        trySlideRight(x, y);
                    }
                }
                move(-2, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to move the block right.
     * @param x Current X tile
     * @param y Current Y tile
     * @return true if move succeeded
     */
    private boolean tryMoveRight(int x, int y) {
        if (x < game.getGrid().getColumns() - 1) {
            int b1 = game.getGrid().getTile(x + 1, y);
            int b2 = game.getGrid().getTile(x + 1, y + 1);
            // Mirror of tryMoveLeft with the right-hand cells.
            if ((game.getGrid().isEmpty(x + 1, y) || b1 == 120) &&
                (game.getGrid().isEmpty(x + 1, y + 1) || b2 == 121 || b2 == 120)) {
                game.getGrid().setTile((byte) 120, x, y);
                game.getGrid().setTile((byte) 122, x + 1, y);
                moveDir = 5;
                // Try to slide if possible
                if (y > 0) {
                    b1 = game.getGrid().getTile(x, y - 1);
                    // Only the upper-left tile is tried here, since the block moves away to the
                    // right.
                    if ((b1 == 5 || b1 == 120) && x > 0) {
                        trySlideLeft(x, y);
                    }
                }
                move(2, 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the block's position and state.
     * @param tick The current tick count
     */
    public final void update(int tick) {
        // Skip update if just spawned (for initial movement)
        if (justSpawned) {
            justSpawned = false;
        } else {
            // Update block position based on movement direction
            int x = getX() / 12;
            int y = getY() / 12;
            switch (moveDir) {
                case 6: // Down
                    if (getY() % 12 == 0) {
                        // On arrival, the cell left behind is cleared only if it still holds the
                        // 121 mark, so any newer value there is kept.
                        if (game.getGrid().getTile(x, y - 1) == 121) {
                            game.getGrid().resetTile(x, y - 1);
                        }
                        if (tryFall(x, y)) {
                            break;
                        }
                        // A landed tile 4 becomes a Wanderer in this cell. Any other tile is drawn
                        // into the level image (pixel coordinates without the grid offset) and
                        // written back into the grid.
                        if (tileType == 4) {
                            game.getGrid().resetTile(x, y);
                            game.addWalker(new Wanderer(x, y, game));
                            game.sounds.playLand();
                        } else {
                            game.getGrid().drawTile(tileType, getX(), getY(), game.getGrid().getLevelGraphics());
                            game.getGrid().setTile(tileType, x, y);
                        }
                        setVisible(false);
                    } else {
                        move(0, 2);
                    }
                    break;
                case 5: // Right
                    if (getX() % 12 == 0) {
                        // Resetting the vacated cell to empty (5) first lets the next check see it
                        // as empty. A fallable tile above it is then started falling.
                        if (game.getGrid().getTile(x - 1, y) == 120) {
                            game.getGrid().resetTile(x - 1, y);
                        }
                        if (game.getGrid().getTile(x - 1, y) == 5 && y > 0 && game.getGrid().canFall(x - 1, y - 1)) {
                            game.addBlock(x - 1, y - 1, 6);
                        }
                        if (tryFall(x, y)) {
                            break;
                        }
                        game.getGrid().drawTile(tileType, getX(), getY(), game.getGrid().getLevelGraphics());
                        game.getGrid().setTile(tileType, x, y);
                        setVisible(false);
                    } else {
                        move(2, 0);
                    }
                    break;
                case 2: // Left
                    if (getX() % 12 == 0) {
                        // Mirror of the right-moving case for the cell on the right.
                        if (game.getGrid().getTile(x + 1, y) == 120) {
                            game.getGrid().resetTile(x + 1, y);
                        }
                        if (game.getGrid().getTile(x + 1, y) == 5 && y > 0 && game.getGrid().canFall(x + 1, y - 1)) {
                            game.addBlock(x + 1, y - 1, 6);
                        }
                        if (tryFall(x, y)) {
                            break;
                        }
                        game.getGrid().drawTile(tileType, getX(), getY(), game.getGrid().getLevelGraphics());
                        game.getGrid().setTile(tileType, x, y);
                        setVisible(false);
                    } else {
                        move(-2, 0);
                    }
                    break;
            }
        }
    }
}

package app.game;

import app.game2.GameBoard;

import javax.microedition.lcdui.Graphics;

import game.framework.Marker;
import game.sprite.Layer;

/**
 * FrameSprite
 * <p>
 * Animated sprite that cycles through the game board's center tiles.
 * </p>
 */
public class FrameSprite extends Layer implements Marker {
    private int frameIndex; // Current animation frame index
    protected GameBoard game; // Reference to the game board

    /**
     * Constructor
     * @param game Reference to the game board
     */
    public FrameSprite(GameBoard game) {
        super(12, 12);
        this.game = game;
    }

    /**
     * Advances the animation every two ticks.
     * @param tick The current tick count
     */
    public final void update(int tick) {
        // Advances only on even ticks, so each frame shows for two ticks; a hidden sprite keeps
        // its frame.
        if (isVisible() && tick % 2 == 0) {
            frameIndex = (frameIndex + 1) % game.centerTiles.length;
        }
    }

    /**
     * Paints the animation frame on the game board.
     * @param graphics The graphics context to draw on
     */
    public final void paint(Graphics graphics) {
        if (isVisible()) {
            // Coordinates are relative to the level grid, so the grid offset is added.
            game.centerTiles[frameIndex].draw(graphics,
                getX() + game.getGrid().getX(),
                getY() + game.getGrid().getY());
        }
    }
}

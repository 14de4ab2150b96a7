/*
 * Animates one image that starts at cell (col, row), climbs at 3 px per tick, then descends until
 * hidden, drawing relative to the grid's scroll offset.
 */
package app.game;

import app.game2.GameBoard;
import game.framework.Marker;
import game.sprite.Layer;
import game.sprite.StaticImage;

import javax.microedition.lcdui.Graphics;

/**
 * A board effect that rises 12 px at 3 px per tick, then sinks back and hides itself.
 */
public class RisingEffect extends Layer implements Marker {

    private final StaticImage frame;
    private int offset;
    private final int speed = 3;
    /**
     * 1 while rising; any other value, here 6, means sinking.
     */
    private byte phase;
    protected final GameBoard world;

    public RisingEffect(StaticImage sprite, int col, int row, GameBoard board) {
        super(12, 12);
        this.frame = sprite;
        this.world = board;
        this.setVisible(true);
        this.setPosition(col * 12, row * 12);
        this.phase = 1;
    }

    public final void paint(Graphics g) {
        if (this.isVisible()) {
            this.frame.draw(g, this.getX() + this.world.getGrid().getX(),
                    this.getY() + this.world.getGrid().getY());
        }
    }

    public final void update(int currentTick) {
        if (this.phase == 1) {
            this.move(0, -this.speed);
            this.offset = this.offset + this.speed;
            // Four rising ticks reach 12; sinking then takes offset to 9, 6, 3, 0 and -3, hiding
            // on the fifth tick 3 px below the start.
            if (this.offset >= 12) {
                this.phase = 6;
            }
        } else {
            this.move(0, this.speed);
            this.offset = this.offset - this.speed;
            if (this.offset < 0) {
                this.setVisible(false);
            }
        }
    }
}

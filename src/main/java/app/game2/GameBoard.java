/*
 * Holds the play state for one level: the tile level, the player, the exit sprite, and vectors of
 * falling blocks, walkers and rising effects, along with score, lives, the collected count and the
 * countdown timer. loadTiles must run first, because it creates the level, player, exit sprite and
 * every tile image the other methods draw. newGame loads a level, places the exit and the player
 * from packed positions, centres the view and flags a full repaint. Each frame, render advances
 * and paints each object list, drops hidden objects, and checks collisions, level completion and
 * the timer. drawBackground repaints the whole screen and status bar only after markDirty.
 */
package app.game2;

import app.game.Block;
import app.game.FrameSprite;
import app.game.Level;
import app.game.Player;
import app.game.RisingEffect;
import app.game.Walker;
import app.sound.SoundBank;
import game.sprite.DigitImage;
import game.sprite.StaticImage;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBoard
{

    private final GameCanvas canvas;
    private Player player;
    private Level level;
    private FrameSprite exitSprite;
    public final SoundBank sounds;
    private int livesLeft;
    private int collectedCount;
    public int score;
    public int timer;
    /**
     * Number of ticks between timer decrements, 1000 / speedFactor; with a speedFactor of 50 the
     * timer drops on every tick that is a multiple of 20.
     */
    private final int tickInterval;
    /**
     * Jagged set of 12-pixel cells cut from sheet rows 1 and 2: index [0] uses row 1 and [1] uses
     * row 2, with 3, 4, 3 and 5 entries in the four sub-arrays.
     */
    public StaticImage tileGrid[][][];
    public StaticImage leftTiles[];
    public StaticImage centerTiles[];
    public StaticImage rightTiles[];
    private StaticImage effectImage;
    private StaticImage separators[];
    protected DigitImage digits;
    public int scrollX;
    public int scrollY;
    private final short halfWidth;
    private final short halfBoardHeight;
    /**
     * Screen height minus the 16-pixel status bar, which starts at barY, equal to this value.
     */
    private final short boardHeight;
    private final short barY;
    private final short width;
    private final short height;
    private final Vector walkers;
    public final Vector blocks;
    private final Vector risingEffects;
    /**
     * Set by tryCollect so that the next render redraws the collected/total counter; drawProgress
     * clears it.
     */
    private boolean showNumber;
    private boolean needsPaint;
    public boolean timed;
    /**
     * Frames left to show the on/off box; the star key sets it to 7 and render counts it down.
     */
    private byte messageTimer;
    private final String labelOn;
    private final String labelOff;
    /**
     * Box geometry is sized from labelOn only, and labelOff is drawn into the same box.
     */
    private final int messageX;
    private final int messageY;
    private final int messageWidth;
    private final int messageHeight;

    public GameBoard(GameCanvas canvas)
    {
        this.canvas = canvas;
        labelOn = ((TextBundle) canvas.midlet.getView()).getString(33);
        labelOff = ((TextBundle) canvas.midlet.getView()).getString(34);
        sounds = canvas.midlet.getSounds();
        width = (short) canvas.canvas.getWidth();
        height = (short) canvas.canvas.getHeight();
        // The bottom 16 pixels are kept for the status bar, so the board area is the rest of the
        // screen.
        boardHeight = (short) (height - 16);
        halfWidth = (short) (width / 2);
        halfBoardHeight = (short) (boardHeight / 2);
        barY = boardHeight;
        walkers = new Vector();
        blocks = new Vector();
        risingEffects = new Vector();
        // Integer division, so speedFactor must be nonzero; for example, 30 gives 33.
        tickInterval = 1000 / canvas.speedFactor;
        // 10 pixels of padding around the text, plus 4 vertically, then centred on the board area
        // rather than the whole screen.
        messageWidth = GameCanvas.font.stringWidth(labelOn) + 10;
        messageHeight = GameCanvas.font.getHeight() + 4;
        messageX = halfWidth - messageWidth / 2;
        messageY = halfBoardHeight - messageHeight / 2;
    }

    public final void keyPressed(int keyCode)
    {
        // Movement keys are checked first; pound and star fall outside the switch in keyToAction,
        // so they map to -1 and reach the branches below.
        int key = keyToAction(keyCode);
        if(key != -1)
        {
            player.setMove(key);
        }
        else if(keyCode == Canvas.KEY_POUND && player.isAlive())
        {
            fail();
        }
        else if(keyCode == Canvas.KEY_STAR)
        {
            // The box stays up for 7 frames, showing the new pushing state.
            messageTimer = 7;
            player.setPushing(!player.isPushing());
        }
    }

    public final void keyReleased(int keyCode)
    {
        int key = keyToAction(keyCode);
        if(key != -1)
        {
            player.clearMove(key);
        }
    }

    /**
     * Non-negative codes are matched only against the digit keys 6, 4, 8 and 2, and any other
     * non-negative code gives -1 even if the canvas would map it. Negative, device-specific codes
     * are resolved by getGameAction instead.
     */
    private final int keyToAction(int keyCode)
    {
        if(keyCode >= 0)
        {
            switch(keyCode)
            {
            case Canvas.KEY_NUM6:
                return Canvas.RIGHT;

            case Canvas.KEY_NUM4:
                return Canvas.LEFT;

            case Canvas.KEY_NUM8:
                return Canvas.DOWN;

            case Canvas.KEY_NUM2:
                return Canvas.UP;
            }
            return -1;
        }
        return canvas.canvas.getGameAction(keyCode);
    }

    public final void loadTiles()
    {
        // Every tile is a 12×12 cell, and StaticImage copies cell (column, row) from pixel
        // (column×12, row×12); for example, tileGrid[1][1][4] is column 7, row 2, at pixel (84,
        // 24).
        Image tileSheet = canvas.midlet.getView().takeImage("tiles", false);
        level = new Level(tileSheet, this);
        player = new Player(tileSheet, this);
        exitSprite = new FrameSprite(this);
        Image digitImage = canvas.midlet.getView().takeImage("numbers", false);
        // Digit cells are 7×10, so the numbers image must divide evenly into cells of that size or
        // DigitImage throws.
        digits = new DigitImage(digitImage, 7, 10);
        tileGrid = new StaticImage[2][2][];
        tileGrid[0][0] = new StaticImage[3];
        tileGrid[0][0][0] = new StaticImage(tileSheet, 0, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[0][0][1] = new StaticImage(tileSheet, 1, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[0][0][2] = new StaticImage(tileSheet, 2, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[0][1] = new StaticImage[4];
        tileGrid[0][1][0] = new StaticImage(tileSheet, 3, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[0][1][1] = new StaticImage(tileSheet, 4, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[0][1][2] = new StaticImage(tileSheet, 5, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[0][1][3] = new StaticImage(tileSheet, 6, 1, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][0] = new StaticImage[3];
        tileGrid[1][0][0] = new StaticImage(tileSheet, 0, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][0][1] = new StaticImage(tileSheet, 1, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][0][2] = new StaticImage(tileSheet, 2, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][1] = new StaticImage[5];
        tileGrid[1][1][0] = new StaticImage(tileSheet, 3, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][1][1] = new StaticImage(tileSheet, 4, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][1][2] = new StaticImage(tileSheet, 5, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][1][3] = new StaticImage(tileSheet, 6, 2, (byte) 12, (byte) 12, 0, 0);
        tileGrid[1][1][4] = new StaticImage(tileSheet, 7, 2, (byte) 12, (byte) 12, 0, 0);
        leftTiles = new StaticImage[4];
        leftTiles[0] = new StaticImage(tileSheet, 8, 1, (byte) 12, (byte) 12, 0, 0);
        leftTiles[1] = new StaticImage(tileSheet, 9, 1, (byte) 12, (byte) 12, 0, 0);
        leftTiles[2] = new StaticImage(tileSheet, 10, 1, (byte) 12, (byte) 12, 0, 0);
        leftTiles[3] = new StaticImage(tileSheet, 11, 1, (byte) 12, (byte) 12, 0, 0);
        centerTiles = new StaticImage[5];
        centerTiles[0] = new StaticImage(tileSheet, 0, 4, (byte) 12, (byte) 12, 0, 0);
        centerTiles[1] = new StaticImage(tileSheet, 1, 4, (byte) 12, (byte) 12, 0, 0);
        centerTiles[2] = new StaticImage(tileSheet, 2, 4, (byte) 12, (byte) 12, 0, 0);
        centerTiles[3] = new StaticImage(tileSheet, 3, 4, (byte) 12, (byte) 12, 0, 0);
        centerTiles[4] = new StaticImage(tileSheet, 4, 4, (byte) 12, (byte) 12, 0, 0);
        rightTiles = new StaticImage[4];
        rightTiles[0] = new StaticImage(tileSheet, 8, 2, (byte) 12, (byte) 12, 0, 0);
        rightTiles[1] = new StaticImage(tileSheet, 9, 2, (byte) 12, (byte) 12, 0, 0);
        rightTiles[2] = new StaticImage(tileSheet, 10, 2, (byte) 12, (byte) 12, 0, 0);
        rightTiles[3] = new StaticImage(tileSheet, 11, 2, (byte) 12, (byte) 12, 0, 0);
        effectImage = new StaticImage(tileSheet, 6, 4, (byte) 12, (byte) 12, 0, 0);
        Image sepz = canvas.midlet.getView().takeImage("separators", false);
        separators = new StaticImage[2];
        // Two 5×8 cells: [0] goes between the collected and total counts, and [1] goes next to the
        // lives count.
        separators[0] = new StaticImage(sepz, 0, 0, (byte) 5, (byte) 8, 0, 0);
        separators[1] = new StaticImage(sepz, 1, 0, (byte) 5, (byte) 8, 0, 0);
        System.gc();
    }

    public final void newGame(LevelProgress levels) throws IOException
    {
        System.gc();
        // Old blocks, walkers and effects must be gone before loadLevel, which may add new walkers
        // through addWalker.
        clearBoard();
        collectedCount = 0;
        level.loadLevel(levels);
        int exit = level.getGoalPos();
        // Positions are packed with x in the low 15 bits and y in bits 16 to 30; for example,
        // 0x00180030 gives x = 48 and y = 24.
        int exitX = exit & 0x7fff;
        int exitY = exit >> 16 & 0x7fff;
        exitSprite.setPosition(exitX, exitY);
        exitSprite.setVisible(false);
        int start = level.getStartPos();
        int startX = start & 0x7fff;
        int startY = start >> 16 & 0x7fff;
        player.setPosition(startX, startY);
        player.reset();
        // Adding 6, half a 12-pixel cell, centres the view on the middle of the start cell.
        centerView(startX + 6, startY + 6);
        markDirty();
        sounds.playWin();
        System.gc();
    }

    public final void markDirty()
    {
        needsPaint = true;
    }

    /**
     * Works out the level's screen offset on each axis. A level smaller than the view is centred.
     * Otherwise the offset is clamped so no edge shows past the level, and in between the scroll
     * point is placed in the middle. For example, with a width of 176 and a level of 480, scrollX
     * 300 gives 88 − 300 = −212, while scrollX 420 (≥ 392) gives 176 − 480 = −304.
     */
    private void centerView(int centerX, int centerY)
    {
        scrollX = centerX;
        scrollY = centerY;
        int offX;
        if(level.getWidth() <= width)
        {
            offX = (width - level.getWidth()) / 2;
        }
        else
        if(scrollX <= halfWidth)
        {
            offX = 0;
        }
        else
        if(scrollX >= level.getWidth() - halfWidth)
        {
            offX = width - level.getWidth();
        } else
        {
            offX = halfWidth - scrollX;
        }
        int offY;
        if(level.getHeight() <= boardHeight)
        {
            offY = (boardHeight - level.getHeight()) / 2;
        }
        else
        if(scrollY <= halfBoardHeight)
        {
            offY = 0;
        }
        else
        if(scrollY >= level.getHeight() - halfBoardHeight)
        {
            offY = boardHeight - level.getHeight();
        } else
        {
            offY = halfBoardHeight - scrollY;
        }
        level.setPosition(offX, offY);
    }

    public final void reset()
    {
        // newGame does not call this, so score and lives carry over from level to level until
        // reset is called again.
        livesLeft = 3;
        score = 0;
    }

    public final void loseLife()
    {
        // Pre-decrement: starting from 3, the lives go 2, 1, 0, and the fourth loss takes them to
        // −1 and ends the game.
        if(--livesLeft < 0)
        {
            canvas.showGameOver();
        }
        else
        {
            canvas.restartLevel();
        }
    }

    /**
     * Only marks the player dead and plays the crash sound; the life count is left unchanged here.
     */
    private final void fail()
    {
        player.setAlive(false);
        sounds.reset();
        sounds.playCrash();
    }

    public final void render(Graphics g, int ticks)
    {
        // The full screen and status bar are redrawn only after markDirty; ordinary frames repaint
        // just the board area.
        if(needsPaint)
        {
            drawBackground(g);
            needsPaint = false;
        }
        // Clipping to the board keeps the fill and sprites below from painting over the status
        // bar, even though the fill covers the full height.
        g.setClip(0, 0, width, boardHeight);
        g.setColor(0x1859bd);
        g.fillRect(0, 0, width, height);
        level.paint(g);
        byte i = 0;
        do
        {
            if(i >= blocks.size())
            {
                break;
            }
            Block b = (Block)blocks.elementAt(i);
            if(b.isVisible())
            {
                b.update(ticks);
                b.paint(g);
                if(b.collidesWithPlayer())
                {
                    fail();
                }
            }
            else
            {
                // Removing the element shifts the next one into slot i, so i is stepped back so
                // that it is not skipped.
                blocks.removeElement(b);
                i--;
            }
            i++;
        } while(true);
        // The player is updated after the blocks and before the walkers, but painted last so that
        // it appears above them all.
        player.update(ticks);
        i = 0;
        do
        {
            if(i >= walkers.size())
            {
                break;
            }
            Walker w = (Walker)walkers.elementAt(i);
            if(w.isVisible())
            {
                w.update(ticks);
                w.paint(g);
                if(w.collidesWithPlayer())
                {
                    fail();
                }
                if(w.isBlocked())
                {
                    // A blocked walker is moved to state 1 and scores 10, and the state change
                    // keeps it from scoring again on the next frame.
                    w.setState((byte) 1);
                    sounds.playScore();
                    score += 10;
                }
            }
            else
            {
                walkers.removeElement(w);
                i--;
            }
            i++;
        } while(true);
        if(exitSprite.isVisible())
        {
            exitSprite.update(ticks);
            exitSprite.paint(g);
        }
        i = 0;
        do
        {
            if(i >= risingEffects.size())
            {
                break;
            }
            RisingEffect ef = (RisingEffect)risingEffects.elementAt(i);
            if(ef.isVisible())
            {
                ef.update(ticks);
                ef.paint(g);
            }
            else
            {
                risingEffects.removeElement(ef);
                i--;
            }
            i++;
        } while(true);
        player.paint(g);
        if(messageTimer > 0)
        {
            g.setColor(0xffffff);
            g.fillRect(messageX, messageY, messageWidth, messageHeight);
            g.setColor(0);
            g.setFont(GameCanvas.font);
            g.drawString(player.isPushing() ? labelOn : labelOff, messageX + 6, messageY + 3, Graphics.TOP | Graphics.LEFT);
            g.drawRect(messageX, messageY, messageWidth, messageHeight);
            messageTimer--;
        }
        // The level is complete only when every gift is collected and the player's pixel position
        // equals the exit's; this adds 25 points.
        if(collectedCount >= level.getGiftCount() && player.getX() == exitSprite.getX() && player.getY() == exitSprite.getY())
        {
            score += 25;
            canvas.completeLevel();
        }
        if(showNumber)
        {
            drawProgress(g);
        }
        // The timer runs only when timed is set, and it drops only on ticks that are multiples of
        // tickInterval. Reaching 0 kills a live player once, since the next step takes it to −1,
        // after which it is no longer drawn.
        if(ticks % tickInterval == 0 && timed)
        {
            timer--;
            if(timer == 0 && player.isAlive())
            {
                fail();
            }
            if(timer >= 0)
            {
                drawTimer(g);
            }
        }
    }

    private void drawTimer(Graphics g)
    {
        g.setClip(0, barY, width, 16);
        // The erase box is sized for the previous value (timer + 1), so a shrinking number is
        // fully covered; going from 10 to 9, the box is 14 pixels wide and clears both old digits.
        digits.setValue(timer + 1);
        g.setColor(0x33d1ff);
        g.fillRect((width - digits.getWidth()) / 2, barY + 3, digits.getWidth(), 10);
        digits.setValue(timer);
        digits.setPosition((width - digits.getWidth()) / 2, barY + 3);
        digits.paint(g);
    }

    /**
     * Draws "collected / total" from x = 12 in the status bar. The cursor advances by each
     * number's width, with a 6-pixel separator gap that is erased before the separator is drawn.
     */
    private void drawProgress(Graphics g)
    {
        g.setClip(0, barY, width, 16);
        int cursor = 12;
        digits.setValue(collectedCount);
        digits.setPosition(cursor, barY + 3);
        digits.paint(g);
        cursor += digits.getWidth();
        g.setColor(0x33d1ff);
        g.fillRect(cursor, barY + 1, 6, 14);
        separators[0].draw(g, cursor, barY + 4);
        cursor += 6;
        digits.setValue(level.getGiftCount());
        digits.setPosition(cursor, barY + 3);
        digits.paint(g);
        showNumber = false;
    }

    /**
     * Paints the whole screen from scratch, then the status bar with the effect icon on the left,
     * the counters and the timer. Lives are laid out leftward from the right edge; with 2 lives
     * the digit takes 7 pixels, so it sits at width − 8, the separator at width − 14, and the
     * player icon before that.
     */
    public final void drawBackground(Graphics g)
    {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        level.paint(g);
        if(player.isAlive())
        {
            player.paint(g);
        }
        for(int i = 0; i < walkers.size(); i++)
        {
            ((Walker)walkers.elementAt(i)).paint(g);
        }
        g.setColor(0x33d1ff);
        g.fillRect(0, barY, width, 16);
        effectImage.draw(g, 0, barY + 2);
        drawProgress(g);
        drawTimer(g);
        digits.setValue(livesLeft);
        int cursor2 = digits.getWidth() + 1;
        digits.setPosition(width - cursor2, barY + 3);
        digits.paint(g);
        cursor2 += 6;
        separators[1].draw(g, width - cursor2, digits.getY() + digits.getHeight() - 8);
        cursor2 += player.getWidth() + 2;
        player.paintFrame(3, g, width - cursor2, barY + 2);
        g.setColor(0);
        g.drawLine(0, barY, width, barY);
    }

    public final void addWalker(Walker w)
    {
        walkers.addElement(w);
    }

    public final void addBlock(int col, int row, int dir)
    {
        // Only cells that canFall accepts may hold a block; spawnConnectors checks this before
        // each call, so it never reaches the exception.
        if(!level.canFall(col, row))
        {
            throw new IllegalArgumentException();
        } else
        {
            blocks.addElement(new Block(col, row, dir, this));
            return;
        }
    }

    /**
     * Takes pixel coordinates, not cell indexes, and matches only a walker in state 2 at exactly
     * that position.
     */
    public final boolean hasHatchingWalkerAt(int px, int py)
    {
        int t = 0;
        do
        {
            if(t >= walkers.size())
            {
                break;
            }
            Walker w = (Walker)walkers.elementAt(t);
            if(w.getState() == 2 && w.getX() == px && w.getY() == py)
            {
                return true;
            }
            t++;
        } while(true);
        return false;
    }

    public final void scrollLeft(int i)
    {
        // scrollX always follows the requested point, but the level moves only while its left edge
        // is off-screen and the point is more than half a screen from the level's right end. The
        // offset is then clamped at 0 so the edge never overshoots.
        scrollX -= i;
        if(level.getX() < 0 && level.getWidth() - scrollX > halfWidth)
        {
            level.move(i, 0);
            if(level.getX() > 0)
            {
                level.setPosition(0, level.getY());
            }
        }
    }

    public final void scrollRight(int i)
    {
        // Moves the level left only while its right edge is past the screen, then clamps it so the
        // right edge stops at the screen edge.
        scrollX += i;
        if(level.getX() + level.getWidth() > width && scrollX > halfWidth)
        {
            level.move(-i, 0);
            if(level.getX() < width - level.getWidth())
            {
                level.setPosition(width - level.getWidth(), level.getY());
            }
        }
    }

    public final void scrollUp(int i)
    {
        // Same rule as scrollLeft, applied vertically against the board height instead of the full
        // screen.
        scrollY -= i;
        if(level.getY() < 0 && level.getHeight() - scrollY > halfBoardHeight)
        {
            level.move(0, i);
            if(level.getY() > 0)
            {
                level.setPosition(level.getX(), 0);
            }
        }
    }

    public final void scrollDown(int i)
    {
        scrollY += i;
        // Clamps so the level's bottom edge stops at the board's bottom, above the status bar.
        if(level.getY() + level.getHeight() > boardHeight && scrollY > halfBoardHeight)
        {
            level.move(0, -i);
            if(level.getY() < boardHeight - level.getHeight())
            {
                level.setPosition(level.getX(), boardHeight - level.getHeight());
            }
        }
    }

    public final void applyMove(int src_col, int src_row, int dst_col, int dst_row)
    {
        // The destination tile has to be examined before setTile overwrites it with 127: a tile of
        // 1 is cleared, and otherwise tryCollect clears a gift tile and counts it.
        if(level.getTile(dst_col, dst_row) == 1)
            level.resetTile(dst_col, dst_row);
        else
        if(tryCollect(dst_col, dst_row))
            ;
        level.resetTile(src_col, src_row);
        level.setTile((byte) 127, dst_col, dst_row);
        // The vacated source cell is passed on so that a block may be spawned next to it.
        spawnConnectors(src_col, src_row);
    }

    public final boolean tryCollect(int col, int row)
    {
        // Tile 3 is a collectable. The last one reveals the exit and turns its cell, found by
        // dividing the pixel position by 12, into tile 125. Each one adds 15 points and flags the
        // counter for redraw.
        if(level.getTile(col, row) == 3)
        {
            level.resetTile(col, row);
            collectedCount++;
            risingEffects.addElement(new RisingEffect(effectImage, col, row, this));
            if(collectedCount == level.getGiftCount())
            {
                exitSprite.setVisible(true);
                col = exitSprite.getX() / 12;
                row = exitSprite.getY() / 12;
                level.resetTile(col, row);
                level.setTile((byte) 125, col, row);
                sounds.playJump();
            }
            else
            {
                sounds.playMenu();
            }
            score += 15;
            showNumber = true;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Adds at most one block per call, trying the candidates in a fixed order. First comes the
     * cell above, but only when row is at least 2, that cell canFall, and no state-2 walker is
     * there; it gets direction 6. Next comes the left side: if the left neighbour canFall and the
     * tile above or below is 5 with a fallable diagonal, a block goes up-left or left with
     * direction 5. The right side is tried last in the same way, with direction 2.
     */
    public final void spawnConnectors(int col, int row)
    {
        if(row - 1 > 0 && level.canFall(col, row - 1) && !hasHatchingWalkerAt(col * 12, (row - 1) * 12))
        {
            addBlock(col, row - 1, 6);
            return;
        }
        if(row - 1 >= 0 && col - 1 >= 0 && level.canFall(col - 1, row))
        {
            if(level.getTile(col, row - 1) == 5 && level.canFall(col - 1, row - 1))
            {
                addBlock(col - 1, row - 1, 5);
                return;
            }
            if(row < level.getRows() - 1 && level.getTile(col, row + 1) == 5 && level.canFall(col - 1, row + 1))
            {
                addBlock(col - 1, row, 5);
                return;
            }
        }
        if(row - 1 < 0 || col + 1 >= level.getColumns() || !level.canFall(col + 1, row))
            return;
        if(level.getTile(col, row - 1) == 5 && level.canFall(col + 1, row - 1))
            addBlock(col + 1, row - 1, 2);
        else
        if(row < level.getRows() - 1 && level.getTile(col, row + 1) == 5 && level.canFall(col + 1, row + 1))
            addBlock(col + 1, row, 2);
    }

    public final Level getGrid()
    {
        return level;
    }

    public final void clearBoard()
    {
        // Exceptions are swallowed, so calling this before loadTiles (with level still null) still
        // clears the three lists before failing silently on release.
        try {
            walkers.removeAllElements();
            risingEffects.removeAllElements();
            blocks.removeAllElements();
            level.release();
        } catch(Exception e) {}
    }

    public final Player getPlayer()
    {
        return player;
    }
}

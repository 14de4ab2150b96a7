/*
 * Game entry point: shows a LoadingCanvas first, then installs app.game2's GameMidlet as this
 * midlet's controller.
 */
package ng;

import app.ui.LoadingCanvas;

import game.framework.GameMidlet;

import javax.microedition.lcdui.Display;

public class SantaInArctic extends GameMidlet { /* Switch to Loading-Screen and use Game2 */
    public SantaInArctic(){
        Display.getDisplay(this).setCurrent(new LoadingCanvas());
        this.setController(new app.game2.GameMidlet(this));
    }
}

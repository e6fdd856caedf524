/*
 * Abstract base for game logic, whose subclasses supply input, rendering, update, pause and
 * resume; the constructor stores the MIDlet, wraps this object in a GameView, creates the
 * SoundManager whose instance later players use as listener, and shows the view.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* Logic interface for the game canvas */
public abstract class GameLogic
{    
       public abstract void onKeyPressed(int keyCode);
       public abstract void onKeyReleased(int keyCode);
       public abstract void render(Graphics g);
       public abstract void update();
       
       public abstract void resume();
       public abstract void pause();

       public static GameView canvas;
       public static MIDlet midlet;

       public GameLogic(MIDlet midlet)
       {
           GameLogic.midlet = midlet;
           canvas = new GameView(this);
           new SoundManager();
           Display.getDisplay(GameLogic.midlet).setCurrent(canvas); 
           
       }
       
}

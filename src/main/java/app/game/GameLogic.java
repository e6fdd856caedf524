package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/* Logic interface for the game canvas */
public abstract class GameLogic
{    
       public abstract void keyPressed(int keyCode);
       public abstract void keyReleased(int keyCode);
       public abstract void paint(Graphics g);
       public abstract void update();
       
       public abstract void onShow();
       public abstract void onHide();

       public static GameView canvas;
       public static MIDlet midlet;

       /**
        * Creating SoundManager sets the listener instance that loadSound registers, so it must
        * happen before any sound is loaded.
        */
       public GameLogic(MIDlet midlet)
       {
           GameLogic.midlet = midlet;
           canvas = new GameView(this);
           new SoundManager();
           Display.getDisplay(GameLogic.midlet).setCurrent(canvas); 
           
       }
       
}

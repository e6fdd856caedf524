package app.game;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/* Midlet – responsible for creating the canvas and handling the start, pause and exit process. */
public class App extends MIDlet
{
    public static App instance;
    public static GameScreen canvas;

    // <<<<-----------------------------------------------------------------------------------
    // ---------------------- App Process Begin ----------------------
    public App() {
        // Scene reaches the MIDlet through this static handle to call exitApp().
        instance = this;           
        canvas = new GameScreen();
    }

    /** Called to start the MIDlet. */
    public void startApp() throws MIDletStateChangeException
    {
        // The loop starts again on every resume after pauseApp. Input is cleared so a key held
        // across the pause is not replayed.
        GameScreen.startLoop();
        Scene.resetInput();
    }

    /** Called to pause the MIDlet. */
    public void pauseApp()
    {
        // The loop is stopped first. Scene.shutdown then clears input, releases the title screen
        // and stops the music.
        GameScreen.stopLoop();
        Scene.shutdown();
    }

    /** Called to destroy the MIDlet. */
    public void destroyApp(boolean bUnconditional) throws MIDletStateChangeException
    {
        GameHelper.saveGame();
    }
    
    /**
     * Saves through destroyApp and ignores any exception from it, so notifyDestroyed is always
     * reached.
     */
    public final void exitApp()
        	{
        		try
        		{
        			    destroyApp(true);
        		}
        		catch(Exception e)
        		{	
        		}
        		notifyDestroyed();
        	}
        	
        	
        	    // ---------------------- App Process End ----------------------   
            // <<<<-----------------------------------------------------------------------------------
     


}

/*
 * Owns the off-screen buffer and the current screen, and turns raw key events into GameHelper's
 * shared key fields. init loads the game, creates the buffer and opens the first screen. Each
 * update then advances the frame, applies key repeat, runs the screen, performs any requested
 * switch and repaints the buffer when TitleScreen.needsRedraw is set, while render copies the
 * finished buffer out. Setting GameHelper.state to 0 or more requests a switch; 6 exits the
 * application.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Game UI: back buffer, screen switching and input handling */
public final class Scene  {
 
    public static GameHelper screen;
    public static Image backBuffer;
    public static Graphics backGraphics;
    public static boolean bufferReady;
    public static int heldFrames = 0;
   
    public final void init() 
    {
 
    	GameScreen.canvas.setFullScreenMode(true);
    	GameHelper.initGame();
    	
        //init back buffer.
        GameHelper.state = 0;
        backBuffer = Image.createImage(GameHelper.width, GameHelper.height);
		backGraphics = backBuffer.getGraphics();
		
        drawFrame(backGraphics);

        GameHelper.state = 1;
        Scene.switchScreen();
      
    
    }
 
	private static void switchScreen(){
		GameHelper.currentKey = 0;
        GameHelper.pendingKey = 0;
        GameHelper.frameCount = 0;
        
        if(GameHelper.state==6){
        	App.instance.exitApp();
        	return;
        }
        
        if(screen!=null){
        	GameHelper.resetImageTimes();
        }
        GameHelper.previousState=GameHelper.state;
        // -1 marks the switch as handled; each request opens a new TitleScreen.
        GameHelper.state=-1;
       
        screen=new TitleScreen();
        
        screen.onStart();
	}
 
    public final void update()
	{
     
        GameHelper.frameCount++;
 
        if(GameHelper.currentKey != 0 )
            heldFrames++;     
        
       // A held key is delivered again as pendingKey once heldFrames passes 5, except for FIRE, -7
       // and 12345.
       if ((GameHelper.currentKey != 0) && (GameHelper.pendingKey == 0) && (GameHelper.currentKey != Canvas.FIRE) && (GameHelper.currentKey != -7) && (GameHelper.currentKey != 12345) && (heldFrames > 5) )
            GameHelper.pendingKey = GameHelper.currentKey;        
       
        // pendingKey is cleared after the screen's update, so each press or repeat reaches one
        // update; holding a direction key repeats it every frame from the sixth update after the
        // press, once heldFrames exceeds 5.
        screen.update();
        GameHelper.pendingKey = 0;
        
       
        if (GameHelper.state >= 0) {
        	switchScreen();
        }
 
            if ((backBuffer != null) && (TitleScreen.needsRedraw))
			{
				TitleScreen.needsRedraw = false;
                 
				// render skips while bufferReady is false, so a half-painted buffer is not shown.
				bufferReady = false;               
				
                drawFrame(backGraphics);
                bufferReady = true;
			}
		}
 
 
         /**
     * Renders the Backbuffer into the graphics
     */
    public static void render( Graphics g )
    {
        // Output is limited to a 128 by 128 area; a smaller game area is centred on a filled
        // background.
        g.setClip(
                    0, 0, 128, 128
                );
                
        try
        {
            if ((backBuffer == null) || (!bufferReady))
            {
                return;
            }

            if ((GameHelper.width < 128) || (GameHelper.height < 128))
            {
                g.setColor(0xab2923);
                g.fillRect(0, 0, 128, 128);
                g.drawImage(backBuffer, 128 / 2, 128 / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else
            {
                g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception ex)
        {
                    }

 
    }
    
    
    private static void drawFrame(Graphics g)
    {
		 
        try
        {
                g.setFont(GameHelper.font);
                g.setClip(0, 0, GameHelper.width, GameHelper.height);
                g.setColor(0x000000);
                if (screen != null)
                {
                    screen.paint(g);
                }

                g.setClip(0, 0, GameHelper.width, GameHelper.height);
                               
                if(!TitleScreen.hideSoftKeys)
                {
                    // Action 1 uses icon 191, 4 uses 192, 2, 3 and 15 use 193, and any other
                    // non-negative action 190.
                    int action1 =GameHelper.softKeyActions[0];
                    if(action1>=0){
                    int action1img=190;
                    if(action1==3
                    		||action1==2
                    		||action1==15)action1img=193;
                    if(action1==4)action1img=192;
                    if(action1==1)action1img=191;
                    
                    GameHelper.drawImage(g, action1img, 1, GameHelper.softKeyY, Graphics.LEFT|Graphics.TOP);
                    }
                
                    int action2 =GameHelper.softKeyActions[1];
                    if(action2>=0 ){
                    int action2img=190;
                    if(action2==3
                    		||action2==2
                    		||action2==15)action2img=193;
                    if(action2==4)action2img=192;
                    if(action2==1)action2img=191;
                        
                    GameHelper.drawImage(g, action2img, GameHelper.width-1, GameHelper.softKeyY, Graphics.RIGHT|Graphics.TOP);
                    }
        
            }
            
        }catch ( Exception ex ){}
         
    }
 
	public final void keyPressed(int key){
		// Presses are ignored while a screen switch is pending.
		if (GameHelper.state >= 0) {
        	return;
        }

		GameHelper.lastKey=key;
		GameHelper.currentKey=mapKey(key);
		// pendingKey hands this press to the next update, and resetting heldFrames restarts the
		// repeat delay.
		GameHelper.pendingKey=GameHelper.currentKey;
		
		 heldFrames = 0;
		
	}


	/**
	 * Digit, '#', '*' and the codes -7, 12345 and 6000 keep their raw value over any game action;
	 * then keys 2, 8, 4 and 6 become UP, DOWN, LEFT and RIGHT, and 5 or -6 becomes FIRE. A code
	 * with no game action and no rule here is returned unchanged.
	 */
	private static int mapKey(int keyCode){
		int newKeyCode = 0;
		
		try{
			 newKeyCode = GameScreen.canvas.getGameAction(keyCode);
		}
		catch(Exception ex){} 
		
		// number keys, '#', '*' and special codes are passed through unchanged
			if ((keyCode >=Canvas.KEY_NUM0 && keyCode<=Canvas.KEY_NUM9) || keyCode==Canvas.KEY_POUND || keyCode==Canvas.KEY_STAR|| keyCode==-7|| keyCode==12345|| keyCode==6000){
				
				newKeyCode = keyCode;
				
			}
		
			if(keyCode==Canvas.KEY_NUM2)newKeyCode=Canvas.UP;
			if(keyCode==Canvas.KEY_NUM8)newKeyCode=Canvas.DOWN;
			if(keyCode==Canvas.KEY_NUM4)newKeyCode=Canvas.LEFT;
			if(keyCode==Canvas.KEY_NUM6)newKeyCode=Canvas.RIGHT;
			if(keyCode==Canvas.KEY_NUM5||keyCode==-6)newKeyCode=Canvas.FIRE;
      
      if(newKeyCode ==0){
    	  return keyCode;
      }else {
    	  return newKeyCode;
      }
	}
	public static void clearKey(){
		GameHelper.currentKey=0;
	}
 
    /**
     * Resets the Input
     */
    public static void resetInput( )
    {
        // pendingKey is left unchanged here.
        GameHelper.currentKey = 0;
        GameHelper.lastKey = 0;
    }
 
    public static void shutdown()
    {
    	GameHelper.currentKey = 0;
        GameHelper.lastKey = 0;
        
        TitleScreen.release( );
       GameHelper.stopMusic();
    }
 
}

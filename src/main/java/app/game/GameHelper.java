/*
 * Static services shared by the game screens: screen metrics, a record-store save buffer with
 * fixed-offset int and string fields, string helpers, a bounded least-recently-used image cache, a
 * bitmap font renderer and music control. Screens subclass it and fill in the empty update, paint
 * and onStart hooks, which Scene drives. The key, state and frame fields are shared with Scene,
 * and frameCount both times blinking effects and stamps image use for cache eviction. initGame
 * must run before any save-field access, text drawing or music call, since it allocates saveData
 * and loads the fonts and the music player.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameHelper
{         
	
    public static final Font font = Font.getDefaultFont();
    /**
     * Screen width is the width of image 160, so this initializer already loads that image into
     * the cache; height is the same image's height capped at 128, the area Scene.render clips to.
     */
    public static int width = getImageWidth(160);
    public static int height = Math.min(128, getImageHeight(160));
    /**
     * Top edge of the soft-key icons: the bottom of the game area minus the height of icon image
     * 190.
     */
    public static int softKeyY =height - getImageHeight(190);
    
    public static final int[] crcTable;

    static {
        new Random();
        int[][] emptyTable = new int[1][];
        emptyTable[0] = new int[]{0};
        byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
        byte[] chunkIHDR = {73, 72, 68, 82};
        byte[] chunkPLTE = {80, 76, 84, 69};
        byte[] chunkIDAT = {73, 68, 65, 84};
        byte[] chunkIEND = {73, 69, 78, 68};
        byte[] chunkTRNS = {116, 82, 78, 83};

        // CRC-32 lookup table, polynomial built from its bit positions
        crcTable = new int[256];
        // Each listed bit position b sets bit 31-b, so the polynomial is stored mirrored; e.g.
        // position 0 becomes bit 31 and position 26 becomes bit 5, which suits the loop below that
        // shifts right and consumes the low bit first.
        byte[] polyBits = {0, 1, 2, 4, 5, 7, 8, 10, 11, 12, 16, 22, 23, 26};
        int poly = 0;
        for (int n = 0; n < 14; n++) {
            poly |= 1 << 31 - polyBits[n];
        }
        for (int n = 0; n < 256; n++) {
            int crc = n;
            for (int k = 0; k < 8; k++) {
                // Shift binds tighter than &, so this is crc >> 1 with the sign bit cleared, the
                // same as crc >>> 1.
                int shifted = crc >> 1 & 0x7fffffff;
                crc = (crc & 1) != 0 ? poly ^ shifted : shifted;
            }
            crcTable[n] = crc;
        }
    }

    /**
     * currentKey is the mapped key held down (0 when none), pendingKey a one-shot copy that Scene
     * clears after each screen update, and lastKey the raw key code.
     */
    public static int currentKey=0;
    public static int pendingKey=0;
    public static int lastKey=0;

    /**
     * Scene treats -1 as running and any value of 0 or more as a request to switch screens on its
     * next update.
     */
    public static int state=0;
    public static int previousState=0;
    public static int frameCount=0;

    /**
     * Left and right soft-key actions; a negative entry means Scene draws no icon for that key.
     */
    public static int[] softKeyActions={-1,-1};
    
    
    
    /**
     * Empty hook called by Scene on its current screen each frame; subclasses supply the behavior,
     * as with paint and onStart.
     */
    public void update(){
    }
    
    public void paint(Graphics g){
    }
    
    
    public void onStart(){
    }
    
    public static void setSoftKeys(int softKey1Action,int softKey2Action){
    	softKeyActions[0]=softKey1Action;
    	softKeyActions[1]=softKey2Action;
    }

    public static byte[] saveData;
	public static void saveGame(){
	  
		RecordStore r = null;
		try {
 
		    // The store is created if absent; when records exist, the one with id getNextRecordID
		    // minus one is overwritten, so repeated saves reuse it instead of adding records.
		    r = RecordStore.openRecordStore("Bags", true);
		    if(r.getNumRecords() > 0){
		    
		    	 r.setRecord(r.getNextRecordID() - 1, saveData, 0, saveData.length);
	    }else 
	    	 r.addRecord(saveData, 0, saveData.length);
		    r.closeRecordStore();
		}
		catch(Exception ex)	{
			// If opening failed r is still null, and the exception from this close is absorbed.
			try { r.closeRecordStore(); } catch(Exception e) {}
		}
	}
	
	public static void loadGame(){
	  		
	 RecordStore r = null;
	 try
	  {
		// Opening without create throws when no save exists, leaving saveData all zeros as
		// allocated by initGame.
		r = RecordStore.openRecordStore("Bags", false);
		byte b[] = r.getRecord(r.getNextRecordID() - 1);
			// A shorter stored record fills only the front of the buffer; a longer one is cut to
			// saveData's length.
			System.arraycopy(b, 0, saveData, 0, Math.min(saveData.length, b.length));
			r.closeRecordStore();	  
	  }catch(Exception ex){
		try { r.closeRecordStore(); } catch(Exception e) {}
	  }
	  
	}
	
	/**
	 * Stores v as four big-endian bytes at offset id; e.g. 258 at offset 10 writes 0, 0, 1, 2 into
	 * bytes 10 to 13.
	 */
	public static void writeInt(int v, int id) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream outPut = new DataOutputStream(bo);
			outPut.writeInt(v);
			byte[] b = bo.toByteArray();
			System.arraycopy(b, 0, saveData, id, Math.min(b.length, 4));
		} catch (Exception e) {
		}
	}
	
	/**
	 * If fewer than four bytes remain after id, the read fails and 0 is returned.
	 */
	public static int readInt(int id) {
		try {
			DataInputStream inPut = new DataInputStream(
					new ByteArrayInputStream(saveData, id, 4));
			return inPut.readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A string field is a 35-byte slot: writeUTF emits a two-byte length then the modified UTF-8
	 * bytes, so up to 33 encoded bytes fit whole.
	 */
	public static void writeString(String v, int id) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream outPut = new DataOutputStream(bo);
			outPut.writeUTF(v);
			byte[] b = bo.toByteArray();
			System.arraycopy(b, 0, saveData, id, Math.min(b.length, 35));
		} catch (Exception e) {
		}
	}

	public static String readString(int id) {
		try {
			DataInputStream inPut = new DataInputStream(
					new ByteArrayInputStream(saveData, id, 35));
			return inPut.readUTF();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * A null array counts as empty, giving a one-element array holding str.
	 */
	public static String[] appendString(String[] arr,String str){
		String[] _arr;
		if(arr==null){
			_arr=new String[1];
		}else{
			_arr=new String[arr.length+1];
			System.arraycopy(arr, 0, _arr, 0, arr.length);
		}
		_arr[_arr.length-1]=str;
		return _arr;
	}
	
	public static String getText(int index){
		return Resources.readString(index);
	}
	
	public static String replaceInt(String target,String s,int i){
		return replace(target,s,Integer.toString(i));
	}
	
	/**
	 * Replaces every occurrence by rescanning from the start after each replacement; e.g.
	 * replace("x%s%s", "%s", "1") gives "x1%s", then "x11". s must be non-empty and rs must not
	 * contain s, or the loop never ends.
	 */
	public static String replace(String target,String s,String rs){
		while(target.indexOf(s)>=0){
		 int ii=target.indexOf(s);
         String target2="";
         //lt.
         if(ii>0){
        	 target2+=target.substring(0, ii);
         }
             target2+=rs;
             //rt.
             if(ii+s.length()<target.length()){
                 target2+=target.substring(ii+s.length());
             }
             target=target2;
		}
		return target;
	}
	
    public static void drawImage(Graphics g,int index, int x, int y, int anchor)
    {
    	g.drawImage(getImage(index), x, y, anchor);
    }
    
    
    public static int getImageHeight(int index){
    	return getImage(index).getHeight();
    }
    
    public static int getImageWidth(int index){
    	return getImage(index).getWidth();
    }
    
    /**
     * Arrows show while frameCount/10 is even, so they blink ten frames on, ten off; e.g. first 0,
     * showed 4, total 6 draws only the down arrow at y+h.
     */
    public static void drawScrollArrows(Graphics g, int y, int h, int first, int showed, int total)
    {
        if (frameCount / 10 % 2 == 0)
        {
            if (first>0)drawImage(g, 194, GameHelper.width/2, y, Graphics.TOP|Graphics.HCENTER);
            
            if (first+showed<total)drawImage(g, 195, GameHelper.width/2, y+h, Graphics.BOTTOM|Graphics.HCENTER);
        }
    }

    public static byte [] loadBytes(int index){
    	return Resources.readBytes(index);
    }
    ///////////////---use cache
    private static Image[] imageCache;
    /**
     * Parallel to imageCache: the resource index held in each slot and the frameCount at its last
     * use, which drives eviction.
     */
    private static int[] imageIds;
    private static int[] imageLastUsed;
    private static int[] imageSlotData;
    
	/**
	 * A hit refreshes the slot's use time. On a miss the first empty slot is used, or else the
	 * slot with the smallest use time is evicted. The loop below then keeps dropping other images,
	 * oldest first, with gc and a retried load, until the image is present with at least 100000
	 * bytes free or nothing else can be dropped, in which case the result may be null.
	 */
	public static Image getImage(int index) {
		if (imageCache == null) {
			imageCache = new Image[150];
			imageIds = new int[150];
			imageLastUsed = new int[150];
			imageSlotData = new int[150];
		}
		int emptySlot = -1;
		for (int k = 0; k < 150; k++) {
			if (imageIds[k] == index && imageCache[k] != null) {
				imageLastUsed[k] = frameCount;
				return imageCache[k];
			}
			if (emptySlot < 0 && imageCache[k] == null) {
				emptySlot = k;
			}
		}

		if (emptySlot < 0) {
			for (int k = 0; k < 150; k++) {
				if ((emptySlot < 0) || (imageLastUsed[emptySlot] > imageLastUsed[k])) {
					emptySlot = k;
				}
			}
			imageCache[emptySlot] = null;
		}

		try {
			imageCache[emptySlot] = loadImage(index);
		} catch (Throwable e) {

		}

		// drop the least recently used images until the image is loaded and enough memory is free
		int i = 0;
		while ((i >= 0)
				&& (imageCache[emptySlot] == null || (Runtime.getRuntime()
						.freeMemory() < 100000))) {
			// i ends as the oldest other occupied slot, or -1 when none remain, which ends the
			// loop after this pass.
			i = -1;
			for (int k = 0; k < 150; k++)
				if (k != emptySlot && imageCache[k] != null)
					if (i < 0 || imageLastUsed[i] > imageLastUsed[k])
						i = k;
			if (i >= 0) {
				imageCache[i] = null;
			}

			System.gc();
			Thread.yield();
			if (imageCache[emptySlot] == null) {
				try {
					imageCache[emptySlot] = loadImage(index);
				} catch (Throwable e) {
				}
			}
		}

		imageIds[emptySlot] = index;
		imageLastUsed[emptySlot] = frameCount;
		return imageCache[emptySlot];
	}    

	public static Image loadImage(int index){
		return Resources.loadImage(index);
	}
	
	/**
	 * Stamps every cached image older than any use in the next screen, whose frameCount restarts
	 * at 0, so images it does not touch again are evicted first.
	 */
	public static void resetImageTimes(){
		if (imageLastUsed != null)
        {
            for (int i = 0; i < imageLastUsed.length; ++i)
            {
                imageLastUsed[i] = -1;
            }
        }
	}
    
	
	///////////////////font
	
	private static  int[][] charWidths;
	/**
	 * Per font, the glyph's top-left corner inside the font image, indexed by the value
	 * getCharIndex returns.
	 */
	private static  int[][] charX;
	private static  int[][] charY;
	private static  int[] fontFirstChar;

	private static  int[] fontLastChar;
	private static  int[] fontHeight;
	private static  int[] fontBaseline = {12,12};
	public static  int[] charSpacing = {1,1};
	
	private static  int[] extraChars = {0x0153, 0x2013, 0x2018, 0x2019};

	
    /**
     * Info resource 156+k gives the first character, last character and row height in bytes 0 to
     * 2, then one width per character. Glyphs run left to right across image 196+k, wrapping a row
     * when the next would pass the image width; e.g. width 20 and glyph widths 8, 8, 8 give x 0,
     * 8, then 0 on row two.
     */
    private static void initFonts()
    {
        byte [] info;

        charWidths =   new int[2][];
        charX =        new int[2][];
        charY =        new int[2][];
        fontFirstChar =         new int[2];
        fontLastChar =          new int[2];
        fontHeight =            new int[2];

        // parse the font info blocks
        for (int k = 0; k < 2; k++)
        {
           charWidths [k] =  new int[256];
           charX    [k] =   new int[256];
           charY    [k] =   new int[256];

            info = loadBytes(156 + k);
           
                int first = 0, last = 0;

            first           = (info[0] & 0xff);
            fontFirstChar [k] = first;

            last            = (info[1] & 0xff);
            fontLastChar  [k] = last;

            fontHeight    [k] = (info[2] & 0xff);
            int x = 0, y = 0;
            int width = 0, image_width = 0;
            image_width = getImageWidth(196 + k);

           
            for (int i = first; i <= last; ++i)
            {
                width = info[3 + i - first];
                charWidths [k][i] = width;
                
                if ((x + width) > image_width)
                {
                    x = 0;
                    y += fontHeight [k];
                }
                charX [k][i] = x;
                charY [k][i] = y;
               
                x += width;
                
            }
           
        }
    }
 
    //align hcenter, right, vcenter, bottom, baseline
    public static void drawText(Graphics g, String t, int x, int y, int alignment, int fontId)
    {
        if (fontId >= 2)
        {
            fontId = 0;
        }
        int color = g.getColor();

        //process horizontal align.
        if ((alignment & Graphics.HCENTER) != 0)
        {
            x = x - getTextWidth(t, fontId) / 2;
        }
        else if ((alignment & Graphics.RIGHT) != 0)
        {
            x = x - getTextWidth(t, fontId);
        }

        //process vertical align.
        if ((alignment & Graphics.VCENTER) != 0)
        {
            y = y - fontHeight[fontId] / 2;
        }
        else if ((alignment & Graphics.BOTTOM) != 0)
        {
            y = y - fontHeight[fontId];
        }
        else if ((alignment & Graphics.BASELINE) != 0)
        {
            y = y - fontBaseline[fontId];
        }
        // Each glyph is drawn by clipping to its cell, intersected with the caller's clip, and
        // drawing the whole font image shifted so that cell lands at x; the caller's clip is
        // restored afterwards.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight()
        ,w;
 
        Image img = getImage(196+fontId);

        for (int i = 0, c;
         i < t.length() && x < GameHelper.width; i++)
        {
            if ((c = getCharIndex(t.charAt(i),fontId)) < 0)
            {
                continue;
            }
            
            
                if ((w = charWidths[fontId][c]) == 0)
                {
                    continue;
                }
            
            g.setClip(x, y, w, fontHeight[fontId]);
            g.clipRect(cx, cy, cw, ch);
            g.drawImage(img, x - charX[fontId][c], y - charY[fontId][c], Graphics.TOP | Graphics.LEFT);

            x += w + charSpacing[fontId];
                
            
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Glyph widths plus one spacing gap between neighbours; e.g. "ab" with widths 5 and 6 and
     * spacing 1 measures 12.
     */
    public static int getTextWidth(String text, int fontId)
    {
        if (fontId >= 2)
        {
            fontId = 0;
        }
        int width = 0;

        for (int i = 0; i < text.length(); ++i)
        {
            width += getCharWidth(text.charAt(i),fontId);
        }

        width += charSpacing[fontId] * Math.max(0, text.length() - 1);
        return width;
    }

    public static int getCharWidth(char ch, int fontId)
    {
        if (fontId >= 2)
        {
            fontId = 0;
        }
        int c;

        if ((c = getCharIndex(ch,fontId)) < 0)
        {
            return 0;
        }

        return charWidths[fontId][c];
    }

    
    /**
     * Codes below the font's last character index themselves; otherwise the four extraChars map to
     * 128 to 131, e.g. U+2019 to 131, and anything else gives -1.
     */
    public static int getCharIndex(int ch, int fontId)
    {
        if (fontId >= 2)
        {
            fontId = 0;
        }
        if (ch < fontLastChar[fontId])
        {
            return ch;
        }
        else
        {
            for (int i = 0; i < extraChars.length; ++i)
            {
                if (ch == extraChars[i])
                {
                    return 128 + i;
                }
            }
        }

        return -1;
    }
    
    /**
     * Unlike the text methods, fontIndex is not clamped here, so it must be 0 or 1.
     */
    public static int getFontHeight(int fontIndex){
    	return fontHeight[fontIndex];
    }
    
    public static int getFontBaseline(int fontIndex){
    	return fontBaseline[fontIndex];
    }
    
	public static int musicId;
	public static void loadMusic(){
		musicId=SoundManager.loadMidi(158);
	}
	/**
	 * Plays only while saveData[1] is 0; initGame sets that byte to 1 after loading the save.
	 */
	public static void playMusic(boolean loop){
		if(GameHelper.saveData[1]==0)
			SoundManager.playSound(musicId, loop);
	}
	public static void stopMusic(){
		SoundManager.stopSound(musicId);
	}
	
	public static void loadLanguage(){
	    // The stored value is offset by one: 0 and 1 both select language 0, and 3 selects 2.
	    int value=(GameHelper.saveData[0]-1);
	    if(value<0){
	    	value=0;
	    }
	    Resources.setLanguage(value);
	}
	
	/**
	 * saveData must exist before loadGame copies into it, and the language is set only after the
	 * save supplies byte 0.
	 */
	public static void initGame()
    {	
		saveData= new byte[231];
		GameHelper.loadGame();
    	GameHelper.saveData[1]=1;
    	loadLanguage();
    	initFonts();
    	loadMusic();
    }
}

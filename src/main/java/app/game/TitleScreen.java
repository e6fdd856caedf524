package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The title screen: title picture, title text and a menu of sound on/off, language and exit.
 * Scene redraws the back buffer while needsRedraw is set, and release drops the texts when the
 * game is paused; the next update then starts the screen again.
 */
public final class TitleScreen extends GameHelper
{
    /**
     * Set after any change to the menu, the texts or the selection, so that Scene draws the next
     * frame.
     */
    public static boolean needsRedraw;
    public static boolean hideSoftKeys;

    // The title, then one text per menu item, in the current language. null once released.
    private static String[] texts;
    private int selected = 0;

    public void onStart()
    {
        // Left soft key selects (icon 190), right soft key exits (icon 191).
        setSoftKeys(0, 1);
        buildTexts();
        needsRedraw = true;
        playMusic(true);
    }

    private static void buildTexts()
    {
        // Order matters: paint draws texts[0] as the title and texts[i] as menu row i - 1, so the
        // rows are sound, language and exit (selected 0 to 2).
        String[] t = appendString(null, getText(150));
        // Text 151 shows while sound is on, 152 while it is off.
        t = appendString(t, getText(saveData[1] == 0 ? 151 : 152));
        t = appendString(t, getText(153));
        texts = appendString(t, getText(154));
    }

    public static void release()
    {
        texts = null;
    }

    public void update()
    {
        // After release the texts are null and paint would fail; onStart rebuilds them and
        // restarts the music.
        if (texts == null)
        {
            onStart();
        }
        // The selection stays within 0 to 2; Up on row 0 and Down on row 2 change nothing.
        if (pendingKey == Canvas.UP && selected > 0)
        {
            selected--;
            needsRedraw = true;
        }
        else if (pendingKey == Canvas.DOWN && selected < 2)
        {
            selected++;
            needsRedraw = true;
        }
        else if (pendingKey == -7 || (pendingKey == Canvas.FIRE && selected == 2))
        {
            state = 6;
        }
        else if (pendingKey == Canvas.FIRE && selected == 0)
        {
            // saveData[1] is 0 while sound is on.
            saveData[1] = (byte) (1 - saveData[1]);
            if (saveData[1] == 0)
                playMusic(true);
            else
                stopMusic();
            buildTexts();
            needsRedraw = true;
        }
        else if (pendingKey == Canvas.FIRE && selected == 1)
        {
            // saveData[0] holds the language plus 1. Past the last language the strings hold,
            // readString answers "Bad Language" and the first language is taken again.
            saveData[0] = (byte) (Math.max(saveData[0], 1) + 1);
            loadLanguage();
            if ("Bad Language".equals(getText(150)))
            {
                saveData[0] = 1;
                loadLanguage();
            }
            buildTexts();
            needsRedraw = true;
        }
    }

    public void paint(Graphics g)
    {
        drawImage(g, 160, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawText(g, texts[0], width / 2, 16, Graphics.TOP | Graphics.HCENTER, 1);
        for (int i = 1; i < texts.length; i++)
        {
            // Rows start at y 56, 72 and 88, and the highlight starts 2 pixels above each;
            // Emulator.selected samples inside it.
            int y = 40 + i * 16;
            if (i - 1 == selected)
            {
                g.setColor(0x4060a0);
                g.fillRect(8, y - 2, width - 16, getFontHeight(0) + 4);
            }
            drawText(g, texts[i], width / 2, y, Graphics.TOP | Graphics.HCENTER, 0);
        }
    }
}

package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startShowsTheTitleScreen()
    {
        Emulator.start();
        assertSame(GameLogic.canvas, Display.getDisplay(App.instance).getCurrent());
        assertTrue(Scene.screen instanceof TitleScreen);
        // title picture, title text in font 1's colour, menu text in font 0's, both soft key icons
        assertEquals(1280, Emulator.count(Scene.backBuffer, 0x203060, 0, 0, 128, 10));
        assertTrue(Emulator.count(Scene.backBuffer, 0xffd040, 0, 16, 128, 17) > 50);
        assertTrue(Emulator.count(Scene.backBuffer, 0xffffff, 0, 56, 128, 44) > 100);
        assertEquals(120, Emulator.count(Scene.backBuffer, 0x30c030, 1, 118, 12, 10));
        assertEquals(120, Emulator.count(Scene.backBuffer, 0xd03030, 115, 118, 12, 10));
    }
}

/*
 * Starts the app with its frame loop left running. It checks the first title frame by colour
 * counts, then the tick period, and then that the display shows the back buffer after a redraw.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class StartTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
    }

    @Test
    public void startShowsTheTitleScreen()
    {
        assertSame(GameLogic.canvas, Display.getDisplay(App.instance).getCurrent());
        assertTrue(Scene.screen instanceof TitleScreen);
        // title picture, title text in font 1's colour, menu text in font 0's, both soft key icons
        assertEquals(1280, Emulator.count(Scene.backBuffer, 0x203060, 0, 0, 128, 10));
        assertTrue(Emulator.count(Scene.backBuffer, 0xffd040, 0, 16, 128, 17) > 50);
        assertTrue(Emulator.count(Scene.backBuffer, 0xffffff, 0, 56, 128, 44) > 100);
        assertEquals(120, Emulator.count(Scene.backBuffer, 0x30c030, 1, 118, 12, 10));
        assertEquals(120, Emulator.count(Scene.backBuffer, 0xd03030, 115, 118, 12, 10));
    }

    @Test
    public void frameLoopTicksEvery100msAndBringsEachRedrawToTheDisplay()
    {
        long started = System.currentTimeMillis();
        Emulator.waitFrames(5);
        // Five frame changes span at least four full 100 ms gaps, 400 ms in all, and the bound is
        // set at 350.
        assertTrue(System.currentTimeMillis() - started >= 350);

        Image display = (Image) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        Emulator.press(-2);
        // One more frame lets the display hold the redraw made after the selection moved to item
        // 1.
        Emulator.waitFrames(1);
        assertEquals(1, Emulator.selected());
        assertArrayEquals(Emulator.pixels(Scene.backBuffer, 0, 0, 128, 128), Emulator.pixels(display, 0, 0, 128, 128));
    }
}

/*
 * Works the title menu through real key presses on a running loop, and reads the results from
 * saveData, the music player and the back buffer.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleMenuTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
    }

    @Before
    public void selectFirstItem()
    {
        // Two ups bring the selection from any of the three rows to 0, whatever the previous test
        // left.
        Emulator.press(-1);
        Emulator.press(-1);
    }

    @Test
    public void upAndDownMoveTheSelectionAndFireActivatesIt()
    {
        assertEquals(0, Emulator.selected());
        Emulator.press(-2);
        assertEquals(1, Emulator.selected());
        Emulator.press(-2);
        // Down stops at the last row, 2.
        Emulator.press(-2);
        assertEquals(2, Emulator.selected());
        Emulator.press(-1);
        assertEquals(1, Emulator.selected());

        // Fire on the language item sets saveData[0] to 2, and sound stays off at 1.
        Emulator.press(-5);
        assertEquals(2, GameHelper.saveData[0]);
        assertEquals(1, GameHelper.saveData[1]);
        // A second fire goes to 3, gets the marker text and falls back to 1, so later tests start
        // in the first language.
        Emulator.press(-5);
    }

    @Test
    public void soundItemStartsTheLoopingTuneAndStopsIt() throws Exception
    {
        Emulator.press(-5);
        assertEquals(0, GameHelper.saveData[1]);
        // longer than the one-second tune: it loops
        Emulator.waitFrames(15);
        assertEquals(Player.STARTED, Emulator.music().getState());
        assertTrue(Emulator.music().getMediaTime() > 0);

        Emulator.press(-5);
        assertEquals(1, GameHelper.saveData[1]);
        // Stopping leaves the player prefetched, not closed.
        assertEquals(Player.PREFETCHED, Emulator.music().getState());
    }

    @Test
    public void languageItemRedrawsEveryTextAndWrapsToTheFirst()
    {
        Emulator.press(-2);
        int[][] english = texts();
        Emulator.press(-5);
        assertEquals(2, GameHelper.saveData[0]);
        int[][] german = texts();
        // The title and all three items change with the language.
        for (int i = 0; i < 4; i++)
            assertFalse(Arrays.equals(english[i], german[i]));

        Emulator.press(-5);
        assertEquals(1, GameHelper.saveData[0]);
        assertArrayEquals(english, texts());
    }

    /** The title's and the three items' rows in the back buffer. */
    private static int[][] texts()
    {
        // Item i is drawn at y = 40 + 16 i, and its highlight starts 2 rows higher, so items 1 to
        // 3 start at 54, 70 and 86 and take 16 rows each. The title takes 17 rows from y 16.
        return new int[][] {Emulator.pixels(Scene.backBuffer, 0, 16, 128, 17),
                Emulator.pixels(Scene.backBuffer, 0, 54, 128, 16),
                Emulator.pixels(Scene.backBuffer, 0, 70, 128, 16),
                Emulator.pixels(Scene.backBuffer, 0, 86, 128, 16)};
    }
}

/*
 * Checks how canvas key codes become game actions, how a held key repeats, and that keys wait
 * while a screen switch is pending. The loop is stopped, each test drives ticks itself, and the
 * title screen is restored after each test.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeysTest
{
    private static GameHelper title;

    @BeforeClass
    public static void start()
    {
        Emulator.start();
        GameScreen.stopLoop();
        // Kept so that restore can put the title screen back after held swaps in its own screen.
        title = Scene.screen;
    }

    @After
    public void restore()
    {
        // Clears state, the pending key and Scene's held key, so no key or switch carries into the
        // next test.
        Scene.screen = title;
        GameHelper.state = -1;
        GameHelper.pendingKey = 0;
        Scene.clearKey();
    }

    @Test
    public void keyEightMovesTheSelectionDown()
    {
        GameLogic.canvas.keyPressed('8');
        GameLogic.canvas.keyReleased('8');
        // '8' maps to DOWN, so one tick moves the selection from 0 to 1.
        Emulator.tick();
        assertEquals(1, Emulator.selected());
    }

    @Test
    public void keysMapToGameActionsOrStayRaw()
    {
        int[] codes = {-1, -2, -5, -6, '2', '4', '6', '8', '5', '1', '#', '*', -7};
        int[] mapped = {Canvas.UP, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.UP, Canvas.LEFT,
                Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE, '1', '#', '*', -7};
        for (int i = 0; i < codes.length; i++)
        {
            GameLogic.canvas.keyPressed(codes[i]);
            // keyPressed sets currentKey at once. The arrows, -5, -6 and the digits 2, 4, 6, 8 and
            // 5 become actions, while 1, #, * and -7 stay raw.
            assertEquals("key " + codes[i], mapped[i], GameHelper.currentKey);
        }
    }

    @Test
    public void aHeldKeyRepeatsAfterFiveTicksButNotFireOrTheRightSoftKey()
    {
        // A held 1 is seen on the first tick, not on the next four, then on every tick from the
        // sixth. FIRE and -7 never repeat, and a released key does not repeat.
        assertArrayEquals(new int[] {'1', 0, 0, 0, 0, '1', '1'}, held('1', false));
        assertArrayEquals(new int[] {Canvas.FIRE, 0, 0, 0, 0, 0, 0}, held(-5, false));
        assertArrayEquals(new int[] {-7, 0, 0, 0, 0, 0, 0}, held(-7, false));
        assertArrayEquals(new int[] {'1', 0, 0, 0, 0, 0, 0}, held('1', true));
    }

    @Test
    public void keysWaitWhileASwitchIsPending()
    {
        // With state 1 a switch is pending, and the press is dropped.
        GameHelper.state = 1;
        GameLogic.canvas.keyPressed('1');
        assertEquals(0, GameHelper.currentKey);
        assertEquals(0, GameHelper.pendingKey);
    }

    /** The pendingKey that a screen sees in seven ticks after the key is pressed (and released). */
    private static int[] held(int keyCode, boolean released)
    {
        final int[] seen = new int[7];
        // Stands in for the screen, so each tick records the pendingKey it was handed.
        Scene.screen = new GameHelper()
        {
            int tick = 0;

            public void update()
            {
                seen[tick++] = pendingKey;
            }
        };
        GameLogic.canvas.keyPressed(keyCode);
        if (released)
            GameLogic.canvas.keyReleased(keyCode);
        for (int i = 0; i < 7; i++)
            Emulator.tick();
        return seen;
    }
}

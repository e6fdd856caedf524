/*
 * Checks each way the game is put aside: a host pause, the canvas being hidden, and a gap of over
 * three seconds between ticks. Each must drop the held key and stop the loop, texts and music, or
 * restart them. The loop, title texts and looping music must come back afterwards. Sound is turned
 * on once before all tests.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest
{
    @BeforeClass
    public static void startWithSoundOn()
    {
        Emulator.start();
        // Fire on the first menu item turns sound on, so music should play.
        Emulator.press(-5);
    }

    @Test
    public void hostPauseStopsLoopAndMusicAndStartAppBringsThemBack() throws Exception
    {
        MIDletAccess host = MIDletBridge.getMIDletAccess(App.instance);
        // A held key that must be gone after the pause.
        GameLogic.canvas.keyPressed('1');
        host.pauseApp();
        assertStopped();
        host.startApp();
        assertRunning();
    }

    @Test
    public void hideNotifySuspendsTheLoopAndShowNotifyResumesIt() throws Exception
    {
        GameLogic.canvas.keyPressed('1');
        GameLogic.canvas.hideNotify();
        assertStopped();
        GameLogic.canvas.showNotify();
        assertRunning();
    }

    @Test
    public void aTickGapOverThreeSecondsStartsTheScreenAgain() throws Exception
    {
        Emulator.waitFrames(3);
        GameScreen.stopLoop();
        Thread.sleep(100);
        GameLogic.canvas.keyPressed('1');
        long played = Emulator.music().getMediaTime();
        // Moves the last tick 3.1 s into the past instead of waiting.
        GameScreen.lastTickTime -= 3100;
        Emulator.tick();
        assertEquals(0, GameHelper.currentKey);
        assertEquals(Player.STARTED, Emulator.music().getState());
        // A lower media time shows the tune started again from its beginning.
        assertTrue(Emulator.music().getMediaTime() < played);
        // The other tests here need the running loop back.
        GameScreen.startLoop();
    }

    private static void assertStopped() throws Exception
    {
        assertEquals(0, GameHelper.currentKey);
        // release leaves texts null.
        assertNull(Emulator.field(TitleScreen.class, "texts"));
        assertNotEquals(Player.STARTED, Emulator.music().getState());
        int frame = GameHelper.frameCount;
        // Three loop periods of 100 ms pass with no new frame.
        Thread.sleep(300);
        assertEquals(frame, GameHelper.frameCount);
    }

    private static void assertRunning() throws Exception
    {
        Emulator.waitFrames(2);
        assertNotNull(Emulator.field(TitleScreen.class, "texts"));
        assertEquals(Player.STARTED, Emulator.music().getState());
    }
}

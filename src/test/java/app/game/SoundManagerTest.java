/*
 * Tests SoundManager's slot table, read through reflection. loadMidi returns a slot, and a failed
 * load still takes a new slot that later loads reuse. Play and stop report whether the slot plays.
 * An end-of-media event stops only a slot not set to loop.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundManagerTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
        GameScreen.stopLoop();
    }

    @Test
    public void slotsGrowOneAtATimeAndAFailedLoadLeavesItsSlotFree() throws Exception
    {
        int slots = Emulator.players().length;
        // A load with no free slot returns the next index and grows the table by one.
        assertEquals(slots, SoundManager.loadMidi(158));
        assertEquals(slots + 1, Emulator.players().length);
        // no entry 100000: nothing to play, the slot stays empty
        assertEquals(-2, SoundManager.loadMidi(100000));
        assertEquals(slots + 2, Emulator.players().length);
        assertEquals(0, SoundManager.playSound(slots + 1, false));
        assertEquals(0, SoundManager.stopSound(slots + 1));
        // The empty slot slots + 1 is reused, so the table stays at slots + 2.
        assertEquals(slots + 1, SoundManager.loadMidi(158));
        assertEquals(slots + 2, Emulator.players().length);
    }

    @Test
    public void playAndStopAnswerWhetherTheSlotPlays() throws Exception
    {
        int tune = SoundManager.loadMidi(158);
        assertEquals(1, SoundManager.playSound(tune, false));
        assertEquals(Player.STARTED, Emulator.players()[tune].getState());
        assertEquals(1, SoundManager.stopSound(tune));
        assertEquals(Player.PREFETCHED, Emulator.players()[tune].getState());
        // Stop rewinds: the player is back to PREFETCHED at media time 0.
        assertEquals(0, Emulator.players()[tune].getMediaTime());
        // a picture is no tune: its player cannot start
        assertEquals(-2, SoundManager.playSound(SoundManager.loadMidi(160), false));
    }

    @Test
    public void endOfMediaStopsAOneShotSlotButNotALoopingOne() throws Exception
    {
        int once = SoundManager.loadMidi(158);
        int looping = SoundManager.loadMidi(158);
        SoundManager.playSound(once, false);
        SoundManager.playSound(looping, true);
        // playerUpdate is called directly on a new listener instance instead of waiting for the
        // tune to end.
        SoundManager listener = new SoundManager();
        listener.playerUpdate(Emulator.players()[once], "endOfMedia", null);
        listener.playerUpdate(Emulator.players()[looping], "endOfMedia", null);
        int[] states = (int[]) Emulator.field(SoundManager.class, "states");
        assertEquals(0, states[once]);
        // After the event, states holds 0 for the one-shot slot and 1 for the looping one.
        assertEquals(1, states[looping]);
        SoundManager.stopSound(once);
        SoundManager.stopSound(looping);
    }
}

/*
 * Runs two steps in a fixed order against one emulator. The first step turns sound on, switches to
 * the second language and quits with the right soft key, then reads the save record back. The
 * second step starts the MIDlet again on the same in-memory record store and quits through the
 * exit item. Each quit is checked by the current MIDlet changing and by state becoming 6.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Exit saves and ends the MIDlet; the next start in the same emulator loads the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest
{
    /**
     * Name order puts this test first, and b needs the record this test leaves in the in-memory
     * store.
     */
    @Test
    public void a_rightSoftKeySavesAndEndsTheMidlet() throws Exception
    {
        Emulator.start();
        // Fire on the first item toggles sound. Down then moves to the language item, and fire
        // there raises saveData[0] to 2.
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        exitWith(-7);

        RecordStore store = RecordStore.openRecordStore("Bags", false);
        // Record ids grow by one from 1, so the next id less one is the record added last.
        byte[] saved = store.getRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        assertEquals(231, saved.length);
        assertEquals(2, saved[0]);
        assertEquals(0, saved[1]);
        assertArrayEquals(GameHelper.saveData, saved);
    }

    @Test
    public void b_nextStartLoadsTheLanguageWithSoundOffAndTheExitItemEnds() throws Exception
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emulator.waitFrames(2);
        assertEquals(2, GameHelper.saveData[0]);
        // The saved language comes back, while the sound byte is 1 again.
        assertEquals(1, GameHelper.saveData[1]);
        assertEquals("Willkommen", GameHelper.getText(150));

        Emulator.press(-2);
        Emulator.press(-2);
        exitWith(-5);
    }

    private static void exitWith(int keyCode) throws Exception
    {
        App app = App.instance;
        GameLogic.canvas.keyPressed(keyCode);
        // Only a press is sent, and the loop waits up to 100 times 20 ms for the host to replace
        // the MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == app; i++)
            Thread.sleep(20);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
        assertEquals(6, GameHelper.state);
    }
}

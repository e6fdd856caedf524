package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
        GameScreen.stopLoop();
    }

    @Test
    public void theJarAndTheCachedBankGiveTheSameEntries()
    {
        Resources.setMode(1);
        Object[] direct = entries();
        Resources.setMode(0);
        assertArrayEquals(direct, entries());
        assertEquals("MThd", new String(Resources.readBytes(158), 0, 4));
        assertEquals(128, Resources.loadImage(160).getWidth());
    }

    @Test
    public void stringsHoldOneVariantPerLanguage()
    {
        Resources.setLanguage(1);
        assertEquals("Willkommen", Resources.readString(150));
        Resources.setLanguage(2);
        assertEquals("Bad Language", Resources.readString(150));
        Resources.setLanguage(0);
        assertEquals("Welcome", Resources.readString(150));
    }

    /** Every entry of the bank: the strings as text, the others as bytes. */
    private static Object[] entries()
    {
        Object[] entries = new Object[198];
        for (int i = 0; i < entries.length; i++)
        {
            entries[i] = i >= 150 && i <= 154 ? (Object) Resources.readString(i)
                    : new String(Resources.readBytes(i));
        }
        return entries;
    }
}

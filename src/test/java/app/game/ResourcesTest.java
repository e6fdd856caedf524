/*
 * Compares the two ways Resources reads the bank, mode 1 straight from the jar and mode 0 from its
 * cached copy, entry by entry. It checks the language variants of the strings. It also loads a
 * second copy of Resources whose streams return at most 64 bytes per read, to show that reads loop
 * until each entry is whole.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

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
        // Strings 150 to 154 compare as text and every other entry as bytes made into a String, so
        // assertArrayEquals can compare them with equals.
        assertArrayEquals(direct, entries());
        // Entry 158 is a MIDI file, which starts with MThd.
        assertEquals("MThd", new String(Resources.readBytes(158), 0, 4));
        assertEquals(128, Resources.loadImage(160).getWidth());
    }

    @Test
    public void stringsHoldOneVariantPerLanguage()
    {
        // Language 1 holds the German text, and 2 is past the last variant and gives the marker
        // text. Language 0 is set back last for the other tests.
        Resources.setLanguage(1);
        assertEquals("Willkommen", Resources.readString(150));
        Resources.setLanguage(2);
        assertEquals("Bad Language", Resources.readString(150));
        Resources.setLanguage(0);
        assertEquals("Welcome", Resources.readString(150));
    }

    @Test
    public void aBankStreamThatReturnsFewBytesPerReadIsReadWhole() throws Exception
    {
        // A second Resources class whose bank streams, like a jar's, give at most 64 bytes a read.
        Class<?> chunked = new ClassLoader(Resources.class.getClassLoader())
        {
            // Only Resources is defined here, and every other class comes from the parent, so
            // Image is the same type the test casts to.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (!name.equals(Resources.class.getName()))
                {
                    return super.loadClass(name, resolve);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The class bytes are read through the parent, so this loader's capped stream is
                // not used.
                try (InputStream in = getParent().getResourceAsStream("app/game/Resources.class"))
                {
                    for (int b; (b = in.read()) != -1;)
                    {
                        bytes.write(b);
                    }
                }
                catch (IOException e)
                {
                    throw new ClassNotFoundException(name, e);
                }
                // A separate Class with its own static fields, so its mode does not touch the
                // tested Resources.
                return defineClass(name, bytes.toByteArray(), 0, bytes.size());
            }

            public InputStream getResourceAsStream(String name)
            {
                // The copy's resource lookups reach this loader, and each block read is cut to 64
                // bytes.
                return new FilterInputStream(super.getResourceAsStream(name))
                {
                    public int read(byte[] b, int off, int len) throws IOException
                    {
                        return super.read(b, off, Math.min(len, 64));
                    }
                };
            }
        }.loadClass(Resources.class.getName());
        // Reflection is needed because the copy is a different type from Resources.
        Method setMode = chunked.getMethod("setMode", int.class);
        Method readBytes = chunked.getMethod("readBytes", int.class);
        setMode.invoke(null, 1);
        assertEquals(128, ((Image) chunked.getMethod("loadImage", int.class).invoke(null, 160)).getWidth());
        assertArrayEquals(Resources.readBytes(158), (byte[]) readBytes.invoke(null, 158));
        setMode.invoke(null, 0);
        assertArrayEquals(Resources.readBytes(158), (byte[]) readBytes.invoke(null, 158));
    }

    /** Every entry of the bank: the strings as text, the others as bytes. */
    private static Object[] entries()
    {
        // 198 entries, 0 to 197.
        Object[] entries = new Object[198];
        for (int i = 0; i < entries.length; i++)
        {
            entries[i] = i >= 150 && i <= 154 ? (Object) Resources.readString(i)
                    : new String(Resources.readBytes(i));
        }
        return entries;
    }
}

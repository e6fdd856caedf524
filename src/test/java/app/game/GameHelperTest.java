/*
 * Drives GameHelper's drawing, image cache, save-field and text utilities directly. The frame loop
 * is stopped, so frameCount and each redraw change only when a test sets or ticks them. Font
 * checks compare widths with the glyph table and draw into small images at every anchor. Soft key
 * icons and scroll arrows are checked by counting pixels of one colour in a known area.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameHelperTest
{
    @BeforeClass
    public static void start()
    {
        Emulator.start();
        // Without the timer, frameCount stays where the tests set it, and ticks come only from
        // Emulator.tick.
        GameScreen.stopLoop();
    }

    @Test
    public void fontsMeasureAndDrawTheirGlyphs()
    {
        int a = GameHelper.getCharWidth('A', 1);
        // Font 1's width of 'A' is the byte at 3 + 'A' - 32 = 36 of entry 157.
        assertEquals(GameHelper.loadBytes(157)[3 + 'A' - 32], a);
        assertEquals(a, GameHelper.getTextWidth("A", 1));
        // Glyphs are set one pixel apart, so AB measures width(A) + 1 + width(B).
        assertEquals(a + 1 + GameHelper.getCharWidth('B', 1), GameHelper.getTextWidth("AB", 1));
        assertEquals(128, GameHelper.getCharIndex('\u0153', 0));
        assertEquals(131, GameHelper.getCharIndex('\u2019', 0));
        // é has no glyph in font 0, so it gets index -1 and width 0.
        assertEquals(-1, GameHelper.getCharIndex('\u00e9', 0));
        assertEquals(0, GameHelper.getTextWidth("\u00e9", 0));

        int w = GameHelper.getTextWidth("AB\u2019", 1), h = GameHelper.getFontHeight(1);
        int[] left = drawn("AB\u2019", 10, 10, Graphics.TOP | Graphics.LEFT);
        // More than 40 pixels in font 1's colour 0xffd040 fall inside the measured box.
        assertTrue(Emulator.count(text, 0xffd040, 10, 10, w, h) > 40);
        int quote = GameHelper.getCharWidth('\u2019', 1);
        // The curly quote lands in the last width(’) columns of the box, so a glyph past the ASCII
        // range is drawn too.
        assertTrue(Emulator.count(text, 0xffd040, 10 + w - quote, 10, quote, h) > 0);
        // Each anchor is given the point it names on the same box, for example HCENTER at 10 + w /
        // 2, and must yield exactly the top-left pixels.
        assertArrayEquals(left, drawn("AB\u2019", 10 + w / 2, 10, Graphics.TOP | Graphics.HCENTER));
        assertArrayEquals(left, drawn("AB\u2019", 10 + w, 10, Graphics.TOP | Graphics.RIGHT));
        assertArrayEquals(left, drawn("AB\u2019", 10, 10 + h / 2, Graphics.VCENTER | Graphics.LEFT));
        assertArrayEquals(left, drawn("AB\u2019", 10, 10 + h, Graphics.BOTTOM | Graphics.LEFT));
    }

    private static Image text;

    private static Image arrows(int frame, int first)
    {
        Image image = Image.createImage(128, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 60);
        GameHelper.frameCount = frame;
        GameHelper.drawScrollArrows(g, 10, 40, first, 4, 6);
        return image;
    }

    private static int[] drawn(String t, int x, int y, int alignment)
    {
        // Each call makes a fresh 80 by 40 image and keeps it in text for the colour counts.
        text = Image.createImage(80, 40);
        GameHelper.drawText(text.getGraphics(), t, x, y, alignment, 1);
        return Emulator.pixels(text, 0, 0, 80, 40);
    }

    @Test
    public void imageCacheKeepsOneImagePerIndexAndEvictsTheLeastRecentlyUsed()
    {
        // Clearing the use times makes the frame numbers set below the only order for eviction.
        GameHelper.resetImageTimes();
        Image[] loaded = new Image[150];
        for (int i = 0; i < 150; i++)
        {
            GameHelper.frameCount = i + 1;
            loaded[i] = GameHelper.getImage(i);
        }
        // Image 0 is used again at frame 200, so image 1, used at frame 2, is the oldest when 160
        // needs a place. The test counts on 150 images filling the cache.
        GameHelper.frameCount = 200;
        assertSame(loaded[0], GameHelper.getImage(0));
        GameHelper.getImage(160);
        assertSame(loaded[0], GameHelper.getImage(0));
        assertSame(loaded[2], GameHelper.getImage(2));
        assertNotSame(loaded[1], GameHelper.getImage(1));
    }

    @Test
    public void saveFieldsRoundTripAndLongTextIsCut()
    {
        GameHelper.writeInt(258, 10);
        // Big-endian: 258 is 0x0102, stored as 0, 0, 1, 2.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, java.util.Arrays.copyOfRange(GameHelper.saveData, 10, 14));
        assertEquals(258, GameHelper.readInt(10));
        assertEquals(0, GameHelper.readInt(229));

        GameHelper.writeString("ABC", 20);
        assertEquals("ABC", GameHelper.readString(20));
        GameHelper.saveData[95] = 7;
        // Forty characters are too long for the field, so it reads back empty, and byte 95, 35
        // past the start, keeps its 7.
        GameHelper.writeString("0123456789012345678901234567890123456789", 60);
        assertEquals("", GameHelper.readString(60));
        assertEquals(7, GameHelper.saveData[95]);
    }

    @Test
    public void textHelpers()
    {
        assertEquals("a1b1", GameHelper.replace("a%b%", "%", "1"));
        assertEquals("x=42", GameHelper.replaceInt("x=%", "%", 42));
        // A null array starts a new one.
        assertArrayEquals(new String[] {"a", "b"}, GameHelper.appendString(GameHelper.appendString(null, "a"), "b"));
    }

    @Test
    public void softKeyIconsFollowTheirActionsAndScrollArrowsBlink()
    {
        GameHelper.setSoftKeys(4, 15);
        // Scene only redraws the back buffer while this flag is set.
        TitleScreen.needsRedraw = true;
        Emulator.tick();
        // 12 by 10 = 120 pixels: the icon for action 4 fills the left corner at (1,118), and the
        // icon for 15 fills the right one at (115,118).
        assertEquals(120, Emulator.count(Scene.backBuffer, 0x3060e0, 1, 118, 12, 10));
        assertEquals(120, Emulator.count(Scene.backBuffer, 0xe09020, 115, 118, 12, 10));
        GameHelper.setSoftKeys(-1, 1);
        TitleScreen.needsRedraw = true;
        Emulator.tick();
        // With -1 the left corner shows 0x203060, the colour of the title picture's top rows.
        // Action 1 gives the red icon that StartTest finds at the title.
        assertEquals(120, Emulator.count(Scene.backBuffer, 0x203060, 1, 118, 12, 10));
        assertEquals(120, Emulator.count(Scene.backBuffer, 0xd03030, 115, 118, 12, 10));

        // first 2 of 6 with 4 shown: only the up arrow (16 pixels) at y 10; then both; then blinked off
        assertEquals(16, Emulator.count(arrows(0, 2), 0xffffff, 0, 10, 128, 4));
        // Counting the whole image shows there is no down arrow when nothing lies below.
        assertEquals(16, Emulator.count(arrows(0, 2), 0xffffff, 0, 0, 128, 60));
        assertEquals(16, Emulator.count(arrows(0, 1), 0xffffff, 0, 46, 128, 4));
        // At frame 10 the arrows are in their blinked-off phase.
        assertEquals(0, Emulator.count(arrows(10, 1), 0xffffff, 0, 0, 128, 60));
    }
}

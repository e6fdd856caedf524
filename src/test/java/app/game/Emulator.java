package app.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

/** Test helper: starts App in MicroEmulator's headless host, waits on or steps its frames. */
final class Emulator
{
    static void start()
    {
        // With "--rms memory", record stores live only as long as this emulator; ExitTest's second
        // test relies on that.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "app.game.App"});
        // Two frames, so the title screen has drawn before a test looks.
        waitFrames(2);
    }

    /** Waits until frameCount has changed n times, or 5 seconds. */
    static void waitFrames(int n)
    {
        long deadline = System.currentTimeMillis() + 5000;
        // On timeout this returns without failing; the caller's asserts report it.
        for (int last = GameHelper.frameCount; n > 0 && System.currentTimeMillis() < deadline; )
        {
            try { Thread.sleep(5); } catch (InterruptedException e) { }
            if (GameHelper.frameCount != last)
            {
                last = GameHelper.frameCount;
                n--;
            }
        }
    }

    /** A key pressed and released through the canvas, then two frames for the screen to see it. */
    static void press(int keyCode)
    {
        GameLogic.canvas.keyPressed(keyCode);
        GameLogic.canvas.keyReleased(keyCode);
        waitFrames(2);
    }

    /** One tick of the stopped loop, as the timer task runs it. */
    static void tick()
    {
        GameView.getLogic(GameLogic.canvas).update();
    }

    static int[] pixels(Image image, int x, int y, int w, int h)
    {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }

    /** Counts the pixels of colour rgb in the area. */
    static int count(Image image, int rgb, int x, int y, int w, int h)
    {
        int n = 0;
        for (int p : pixels(image, x, y, w, h))
        {
            if (p == rgb)
                n++;
        }
        return n;
    }

    /** The menu row that the title screen marks as selected, or -1. */
    static int selected()
    {
        for (int i = 0; i < 3; i++)
        {
            // The point x 9, y 55 + 16 * i is one pixel inside row i's highlight, which starts at
            // x 8, y 54 + 16 * i.
            if (pixels(Scene.backBuffer, 9, 55 + 16 * i, 1, 1)[0] == 0x4060a0)
                return i;
        }
        return -1;
    }

    static Object field(Class<?> owner, String name) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        // The fields read this way are private statics, so null stands for the owner.
        field.setAccessible(true);
        return field.get(null);
    }

    static Player[] players() throws Exception
    {
        return (Player[]) field(SoundManager.class, "players");
    }

    static Player music() throws Exception
    {
        // musicId indexes the players array.
        return players()[GameHelper.musicId];
    }
}

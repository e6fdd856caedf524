package app.game;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Test helper: starts App in MicroEmulator's headless host and waits on its frames. */
final class Emulator
{
    static void start()
    {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "app.game.App"});
        waitFrames(2);
    }

    /** Waits until n more frames have passed, or 5 seconds. */
    static void waitFrames(int n)
    {
        int end = GameHelper.frameCount + n;
        long deadline = System.currentTimeMillis() + 5000;
        while (GameHelper.frameCount < end && System.currentTimeMillis() < deadline)
        {
            Thread.yield();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
    }

    /** A key pressed and released through the canvas, then two frames for the screen to see it. */
    static void press(int keyCode)
    {
        GameLogic.canvas.keyPressed(keyCode);
        GameLogic.canvas.keyReleased(keyCode);
        waitFrames(2);
    }

    /** Counts the pixels of colour rgb in the area. */
    static int count(Image image, int rgb, int x, int y, int w, int h)
    {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < pixels.length; i++)
        {
            if ((pixels[i] & 0xffffff) == rgb)
                n++;
        }
        return n;
    }
}

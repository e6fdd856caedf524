/*
 * Drives the game from a java.util.Timer on a GameCanvas: each tick, while running is set, calls
 * the logic's update and SoundManager.tick, then repaints unless twoTimers is set, and paint
 * renders the logic directly or through a back buffer. Key presses and releases go straight to the
 * logic. Visibility changes toggle running and pause or resume the logic while the timer keeps
 * firing. startTimer must run before any tick happens, and stopTimer cancels the timer and clears
 * running.
 */
package app.game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas
{
    private GameLogic logic;
    /**
     * Written on the UI thread by hide and show notifications and read by the timer thread on each
     * tick; volatile makes the change visible to that thread.
     */
    private volatile boolean running = false;
    private boolean twoTimers;
    private Timer timer;
    private Timer backupTimer;
    private TimerTask tickTask;
    private TimerTask backupTask;
    private int scheduleMode;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean firstPaint = true;


    public GameView(final GameLogic logic)
    {
        // Passing false keeps key events reaching keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        
        // Without platform double buffering, frames are drawn into an off-screen image sized to
        // the canvas at construction and copied to the screen with one drawImage.
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            this.backGraphics = this.backBuffer.getGraphics();
        }
        this.logic = logic;
    }

    public final void paint(final Graphics graphics) {
        // The first paint request is skipped
        if (this.firstPaint) {
            this.firstPaint = false;
        }
        else {
            if (this.isDoubleBuffered()) {
                this.logic.render(graphics);
            }
            else {
                this.logic.render(this.backGraphics);
                graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
    }

    public final void keyPressed(int keyCode)
    {
        try {
            this.logic.onKeyPressed(keyCode);

            // getGameAction may throw for key codes that are not mapped to a game action.
            getGameAction(keyCode);
        } catch(Exception e) {
            return;
        }

    }

    /**
     * Left empty, so holding a key gives the logic one press and one release with no repeats.
     */
    public final void keyRepeated(int keyCode)
    {
    }

    public final void keyReleased(int keyCode)
    {
        try {
            this.logic.onKeyReleased(keyCode);
            getGameAction(keyCode);
        } catch(Exception e) {
            return;
        }
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    /**
     * Clearing the running flag before pausing the logic keeps later ticks from reaching a paused
     * scene. On show the flag is set before the logic resumes.
     */
    public final void hideNotify()
    {
        try {
            suspendLoop();
            this.logic.pause();
        } catch(Exception e) {
            return;
        }
    }

    /**
     * The timer is not cancelled on hide, so setting running again lets the next scheduled tick
     * call update without restarting anything.
     */
    public final void showNotify()
    {
        try {
            resumeLoop();
            this.logic.resume();
        } catch(Exception e) {
            return;
        }
    }

    public final void sizeChanged(int w, int h)
    {
    }

    public final void setFullScreenMode(boolean flag)
    {
        super.setFullScreenMode(flag);
    }

    // Mode 1 schedules with fixed delay, any other mode with fixed rate.
    public final void startTimer(final int period, final int scheduleMode)
    {
        // stopTimer leaves tickTask set, so after the first start every later call cancels the old
        // timer first and two timers never drive the same view.
        if (this.tickTask != null) {
            this.stopTimer();
        }
        this.scheduleMode = scheduleMode;
        this.running = true;
        this.twoTimers = false;
        this.tickTask = new TimerTask() {
            public final void run() {
                if (!GameView.isRunning(GameView.this)) {
                    return;
                }
                if (GameView.getScheduleMode(GameView.this) == 4) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    final long lateness = currentTimeMillis - this.scheduledExecutionTime();
                }

                GameView.getLogic(GameView.this).update();
                SoundManager.tick();
                if (!GameView.isTwoTimers(GameView.this)) {
                    // serviceRepaints blocks until the pending paint finishes, so each frame is
                    // drawn before this tick returns.
                    GameView.this.repaint();
                    GameView.this.serviceRepaints();
                }
            }
        };
        this.timer = new Timer();
        if (scheduleMode == 1) {
            // The first tick runs at once; fixed delay times each run from the previous run's
            // actual start, while fixed rate times runs from the first one and catches up after a
            // slow tick.
            this.timer.schedule(this.tickTask, 0L, period);
        }
        else {
            this.timer.scheduleAtFixedRate(this.tickTask, 0L, period);
        }
    }

    public final void stopTimer() {
        // Timer.cancel drops all scheduled runs, but a run already in progress may still complete
        // after this call returns.
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.tickTask != null) {
            this.tickTask.cancel();
        }
        if (this.twoTimers) {
            if (this.backupTimer != null) {
                this.backupTimer.cancel();
            }
            if (this.backupTask != null) {
                this.backupTask.cancel();
            }
        }
        this.backupTask = null;
        this.running = false;
        this.twoTimers = false;
        this.timer = null;
        this.backupTimer = null;
    }

    private void suspendLoop() {
        this.running = false;
    }

    private void resumeLoop() {
        this.running = true;
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public static boolean isRunning(final GameView gameView) {
        return gameView.running;
    }

    public static int getScheduleMode(final GameView gameView) {
        return gameView.scheduleMode;
    }

    public static GameLogic getLogic(final GameView gameView) {
        return gameView.logic;
    }

    public static boolean isTwoTimers(final GameView gameView) {
        return gameView.twoTimers;
    }
}

package app.game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameLogic {
    public static Scene scene;
    public static long lastTickTime;

    /**
     * Enables cached mode before the scene is built, so the scene's resource reads use in-memory
     * banks.
     */
    public GameScreen() {
        super(App.logic);
        Resources.setMode(0);
        GameScreen.scene = new Scene();
        GameScreen.scene.init();
    }

    public static void startLoop() {
        GameScreen.lastTickTime = System.currentTimeMillis();
        // A 100 ms period in schedule mode 1 means fixed-delay ticks.
        view.startTimer(100, 1);
    }

    public static void stopLoop() {
         view.stopTimer();
    }


    public final void render(Graphics g) {
        Scene.paint(g);
    }

    public final void update() {
        // A gap of over three seconds since the last tick is treated as an interruption, and the
        // scene is paused and resumed before ticking again.
        if ((GameScreen.lastTickTime + 3000L) < System.currentTimeMillis()) {
            // More than three seconds since the last tick: pause and resume the scene
            Scene.pause();
            Scene.resume();
        }
        GameScreen.lastTickTime = System.currentTimeMillis();
        scene.tick();
    }

    
    public final void onKeyPressed(int keyCode) {
        scene.keyPressed(keyCode);
    }

    public final void onKeyReleased(int keyCode) {
        Scene.keyReleased();
    }

    public final void pause() {
        Scene.pause();

    }

    public final void resume() {
        Scene.resume();

    }
}

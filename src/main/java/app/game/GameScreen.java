/*
 * Connects the scene to the game canvas: the constructor switches Resources to cached mode 0 and
 * builds and initialises the shared static scene. startLoop stamps the tick time and starts the
 * canvas timer, and each timer update, render and key event is then forwarded to Scene.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameLogic {
    public static Scene scene;
    public static long lastTickTime;

    public GameScreen() {
        super(App.instance);
        // Set before Scene.init so resource reads from then on come from the in-memory bank cache.
        Resources.setMode(0);
        GameScreen.scene = new Scene();
        GameScreen.scene.init();
    }

    public static void startLoop() {
        GameScreen.lastTickTime = System.currentTimeMillis();
        canvas.startTimer(100, 1);
    }

    public static void stopLoop() {
         canvas.stopTimer();
    }


    public final void render(Graphics g) {
        Scene.render(g);
    }

    public final void update() {
        if ((GameScreen.lastTickTime + 3000L) < System.currentTimeMillis()) {
            // More than three seconds since the last tick: pause and resume the scene
            Scene.shutdown();
            Scene.resetInput();
        }
        GameScreen.lastTickTime = System.currentTimeMillis();
        scene.update();
    }

    
    public final void onKeyPressed(int keyCode) {
        scene.keyPressed(keyCode);
    }

    public final void onKeyReleased(int keyCode) {
        Scene.clearKey();
    }

    public final void pause() {
        Scene.shutdown();

    }

    public final void resume() {
        Scene.resetInput();

    }
}

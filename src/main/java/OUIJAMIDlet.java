/*
 * Starts the game: the first startApp builds the canvas, shows it and runs its loop on a new
 * thread, and a later call, as after a pause, only shows it again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class OUIJAMIDlet extends MIDlet {
    public static OUIJAMIDlet myMIDlet;
    public static GameEngine myGame;

    protected void startApp() {
        if (myGame == null) {
            myMIDlet = this;
            try {
                myGame = new GameEngine();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            Display.getDisplay(this).setCurrent(myGame);
            new Thread(myGame).start();
        } else {
            Display.getDisplay(this).setCurrent(myGame);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the game loop.
     */
    protected void destroyApp(boolean unconditional) {
        // GameEngine.run checks this each tick and leaves its loop.
        GameEngine.currentScene = -1;
    }
}

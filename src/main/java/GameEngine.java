import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas and its loop. Each tick runs the current scene with the keys pressed
 * since the last tick; scene 13 is the board.
 */
public final class GameEngine extends GameCanvas implements Runnable {
    public static Image[] images = new Image[14];
    public static String[] texts;
    public static boolean dirty;
    public static int frame;
    public static int currentScene;
    public static boolean flashing;
    public static int characterIndex;
    public static int variant;

    /**
     * The keys of this tick, by bit: 0 to 9 the digit keys, 12 to 16 the game actions UP, DOWN,
     * LEFT, RIGHT and FIRE, 17 and 18 the left and right soft keys.
     */
    private static int keys;
    // pressed since the last tick
    private static int pressedKeys;

    // image files by index in images; the others stay null
    private static final String[] imageNames = { null, null, null, null, null, null, "header", "marker", null, "bubble", "board", "select", "menu", "ask" };
    private static final int tickMillis = 83;
    private static int backColor = 0x200818;
    private static int timerLength;
    private static long timerStart;
    private static final Random random = new Random();
    private static final int[] particleX = new int[12];
    private static final int[] particleY = new int[12];

    public GameEngine() throws IOException {
        super(false);
        setFullScreenMode(true);
        for (int i = 0; i < imageNames.length; i++) {
            if (imageNames[i] != null)
                images[i] = Image.createImage("/" + imageNames[i] + ".png");
        }
        MessageAnimator.sprite = new Sprite(Image.createImage("/planchette.png"), SpriteTables.clipRects, SpriteTables.clipFrames, SpriteTables.clipSequences);

        // one string a line
        final InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/texts.txt"), "UTF-8");
        final Vector lines = new Vector();
        final StringBuffer line = new StringBuffer();
        for (int c = reader.read(); c != -1; c = reader.read()) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        reader.close();
        lines.addElement(line.toString());
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    public void run() {
        changeScene(4);
        while (currentScene != -1) {
            final long start = System.currentTimeMillis();
            tick(getGraphics());
            try {
                Thread.sleep(Math.max(1, tickMillis - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One tick: takes the keys pressed since the last one and runs the current scene.
     */
    void tick(Graphics g) {
        synchronized (this) {
            keys = pressedKeys;
            pressedKeys = 0;
        }
        frame++;
        if (currentScene == 13)
            SpiritBoard.render(g);
    }

    /**
     * -1 ends the MIDlet. 4 starts the seance over: layout, board origin, no answer shown yet,
     * then the prompt.
     */
    public static void changeScene(int scene) {
        switch (scene) {
        case -1:
            currentScene = -1;
            OUIJAMIDlet.myMIDlet.notifyDestroyed();
            break;

        case 4:
            ScreenMetrics.computeLayout();
            SpiritBoard.originX = ScreenMetrics.centerX;
            // between the header and the answer bubble
            SpiritBoard.originY = (images[6].getHeight() + ScreenMetrics.screenHeight - images[9].getHeight()) >> 1;
            SpiritBoard.answerShown = false;
            SpiritBoard.cachedPair = null;
            SpiritBoard.cachedAnswer1 = null;
            SpiritBoard.cachedAnswer2 = null;
            SpiritBoard.cachedAnswer3 = null;
            SpiritBoard.cachedAnswer4 = null;
            currentScene = 13;
            SpiritBoard.changeState(0);
            break;
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            pressedKeys |= 1 << (keyCode - 48);
        } else if (keyCode == -6) {
            pressedKeys |= 1 << 17;
        } else if (keyCode == -7) {
            pressedKeys |= 1 << 18;
        } else {
            switch (getGameAction(keyCode)) {
            case UP: pressedKeys |= 1 << 12; break;
            case DOWN: pressedKeys |= 1 << 13; break;
            case LEFT: pressedKeys |= 1 << 14; break;
            case RIGHT: pressedKeys |= 1 << 15; break;
            case FIRE: pressedKeys |= 1 << 16; break;
            }
        }
    }

    /**
     * True when a key whose bit is in mask was pressed for this tick.
     */
    public static boolean isPressed(int mask) {
        return (keys & mask) != 0;
    }

    public static void setBackColor(int argb) {
        backColor = argb;
    }

    /**
     * The screen background: the back colour with the header image at the top.
     */
    public static void drawOverlay(Graphics g) {
        g.setColor(backColor);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.drawImage(images[6], ScreenMetrics.centerX, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the soft-key icons (-1 none, 0 select, 1 menu, 2 ask) and shows the frame, unless the
     * MIDlet has ended: the host services no repaints for an ended MIDlet.
     */
    public static void present(Graphics g, int left, int right) {
        if (left >= 0)
            g.drawImage(images[11 + left], 0, ScreenMetrics.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        if (right >= 0)
            g.drawImage(images[11 + right], ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        if (currentScene != -1)
            OUIJAMIDlet.myGame.flushGraphics();
    }

    public static void setTimer(int millis) {
        timerLength = millis;
    }

    public static void startTimer() {
        timerStart = System.currentTimeMillis();
    }

    public static boolean hasElapsed() {
        return remainingTime() <= 0;
    }

    public static int remainingTime() {
        return timerLength - (int) (System.currentTimeMillis() - timerStart);
    }

    /**
     * Moves each particle one step up, back to a random place once it leaves the top, and draws it.
     */
    public static void drawParticles(Graphics g) {
        g.setColor(0xB0B0FF);
        for (int i = 0; i < particleX.length; i++) {
            if (--particleY[i] < 0) {
                particleX[i] = random.nextInt(ScreenMetrics.screenWidth);
                particleY[i] = random.nextInt(ScreenMetrics.screenHeight);
            }
            g.fillRect(particleX[i], particleY[i], 2, 2);
        }
    }
}

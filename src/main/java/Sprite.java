import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The planchette. Rects are {x, y, w, h} on the image, frames are parts {rect, dx, dy, 0} drawn
 * around a point, and sequences are rows {frame, ticks, 0, 0, 0}.
 */
public final class Sprite {
    public boolean finished;
    private final Image image;
    private final short[][] rects;
    private final short[][][] frames;
    private final short[][][] sequences;
    private int sequence;
    private int row;
    private int ticks;
    private int times;

    public Sprite(Image image, short[][] rects, short[][][] frames, short[][][] sequences) {
        this.image = image;
        this.rects = rects;
        this.frames = frames;
        this.sequences = sequences;
    }

    /**
     * Plays the sequence from firstRow, times times over.
     */
    public void play(int sequence, int firstRow, int times) {
        this.sequence = sequence;
        row = firstRow;
        ticks = 0;
        this.times = times;
        finished = false;
    }

    /**
     * One tick of the playing sequence: each row stays for its ticks, and finished is set once the
     * last row has played.
     */
    public void update() {
        if (finished || ++ticks < sequences[sequence][row][1])
            return;
        ticks = 0;
        if (++row < sequences[sequence].length)
            return;
        if (--times > 0) {
            row = 0;
        } else {
            row--;
            finished = true;
        }
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int transform) {
        for (int i = 0; i < frames[frame].length; i++) {
            final short[] part = frames[frame][i];
            final short[] rect = rects[part[0]];
            g.drawRegion(image, rect[0], rect[1], rect[2], rect[3], transform, x + part[1], y + part[2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the frame of the playing row.
     */
    public void drawAt(Graphics g, int x, int y) {
        drawFrame(g, sequences[sequence][row][0], x, y, 0);
    }
}

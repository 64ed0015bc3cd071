import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in two fonts; font 1 marks the selection. Text is outlined in black, so it stays readable
 * on dark and light backgrounds alike.
 */
public final class Painter {
    private static final Font[] fonts = {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
    };
    private static final int[] colors = { 0xFFFFFF, 0xFFA020 };
    public static final int[] fontSizes = { fonts[0].getHeight(), fonts[1].getHeight() };
    public static int fontIndex;

    public static void setFont(int index) {
        fontIndex = index;
    }

    public static int stringWidth(String s) {
        return fonts[fontIndex].stringWidth(s);
    }

    /**
     * MIDP fonts refuse VCENTER, so a vertically centred string is placed by hand from the font
     * height.
     */
    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= fontSizes[fontIndex] >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        g.setFont(fonts[fontIndex]);
        g.setColor(0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(colors[fontIndex]);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Wraps the words of s to lines no wider than w and centres the lines in the box (x, y, w, h),
     * spacing pixels apart.
     */
    public static void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int spacing) {
        final Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0)
                end = s.length();
            final String word = s.substring(start, end);
            if (line.length() > 0 && stringWidth(line + " " + word) > w) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            start = end + 1;
        }
        lines.addElement(line);

        final int lineHeight = fontSizes[fontIndex] + spacing;
        int lineY = y + ((h - lines.size() * lineHeight + spacing) >> 1);
        for (int i = 0; i < lines.size(); i++, lineY += lineHeight)
            drawString(g, (String) lines.elementAt(i), x + (w >> 1), lineY, Graphics.TOP | Graphics.HCENTER);
    }
}

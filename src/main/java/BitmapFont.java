import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * A font drawn from a strip image: one cell per character, side by side,
 * each as wide as its entry in the width array (A-Z, 0-9, then punctuation)
 */
public final class BitmapFont {

    private static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789?$.,:;'!%&-+/()*#\"<>=@_[]~\u00a9";

    public int charWidth;
    public int charHeight;
    public int spacing = 0;
    private int[] charWidths;
    private int[] cellX;
    private Image strip;

    public BitmapFont(int charWidth, int charHeight, int[] charWidths, Image strip) {
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.charWidths = charWidths;
        this.strip = strip;
        cellX = new int[charWidths.length];
        for (int i = 1; i < charWidths.length; i++) {
            cellX[i] = cellX[i - 1] + charWidths[i - 1];
        }
    }

    // index of the character's cell, -1 when the strip has none (a space)
    private int cellOf(char c) {
        int i = letters.indexOf(Character.toUpperCase(c));
        return i < charWidths.length ? i : -1;
    }

    private int widthOf(char c) {
        int i = cellOf(c);
        return (i < 0 ? charWidth : charWidths[i]) + spacing;
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += widthOf(s.charAt(i));
        }
        return w;
    }

    public void drawString(Graphics g, String s, int x, int y) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            int cell = cellOf(s.charAt(i));
            if (cell >= 0) {
                g.setClip(x, y, charWidths[cell], charHeight);
                g.drawImage(strip, x - cellX[cell], y, Graphics.TOP | Graphics.LEFT);
            }
            x += widthOf(s.charAt(i));
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The global scorecard, fetched from the game server
 */
public final class MenuScreen extends Canvas implements Runnable
{

    public int state;

    // what the screen shows below its title
    String[] lines = {};

    // made by the MIDlet, which it needs nothing of
    public MenuScreen(VideoPoker game)
    {
    }

    /* Fetches the scorecard away from the UI thread */
    public final void start()
    {
        lines = new String[] {"LOADING..."};
        repaint();
        new Thread(this).start();
    }

    public final void run()
    {
        ScoreSubmitter sc = new ScoreSubmitter();
        String[][] scores = sc.loadScores();
        String[] text;
        if (sc.rc != 0)
            text = new String[] {"ERROR CONNECTING TO SERVER.", "PLEASE TRY AGAIN LATER."};
        else if (scores.length == 0)
            text = new String[] {"EMPTY"};
        else
        {
            // highest score first
            text = new String[scores.length];
            for (int i = 0; i < scores.length; i++)
                text[i] = (i + 1) + ". " + scores[scores.length - 1 - i][0] + "  " + scores[scores.length - 1 - i][1];
        }
        lines = text;
        repaint();
    }

    protected final void paint(Graphics g)
    {
        paintLines(this, g, "GLOBAL SCORECARD", lines);
    }

    /* Draws a title and lines of text, centred, on a black screen */
    static void paintLines(Canvas c, Graphics g, String title, String[] lines)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        g.setColor(0xffffff);
        g.drawString(title, c.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], c.getWidth() / 2, 40 + i * 20, Graphics.TOP | Graphics.HCENTER);
    }

    /* Any key returns to the main canvas */
    protected final void keyPressed(int keyCode)
    {
        VideoPoker.currentDisplay.setCurrent(VideoPoker.canvas);
    }
}

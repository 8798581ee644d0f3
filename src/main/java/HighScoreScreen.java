import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * Shows the score just submitted to the global scorecard
 */
public final class HighScoreScreen extends Canvas
{

    // the name and the score shown
    String[] lines = {};

    // made by the MIDlet, which it needs nothing of
    public HighScoreScreen(VideoPoker game)
    {
    }

    public final void showScore(int score, String name)
    {
        lines = new String[] {name, ServerSession.formatCredits(score, false)};
        repaint();
    }

    protected final void paint(Graphics g)
    {
        MenuScreen.paintLines(this, g, "SCORE SUBMITTED", lines);
    }

    /* Any key returns to the main menu */
    protected final void keyPressed(int keyCode)
    {
        VideoPoker.canvas.screen = 0;
        VideoPoker.currentDisplay.setCurrent(VideoPoker.canvas);
    }
}

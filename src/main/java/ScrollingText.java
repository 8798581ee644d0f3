import javax.microedition.lcdui.Graphics;

public final class ScrollingText
{

	private MainCanvas canvas;

	private BitmapFont font;

	private String[] lines; // strings of words

	private String currentLine; // the current string that we are building (to
																// add to lines)

	private String text; // the text we are wrapping

	private int textBottom;

	private int margin; // the margin

	private int scrollOffset; // offset from top line

	private int lineIndex; // the line number used in building the array
	// (starts at 0)

	private int textLength; // length of text

	private int lineHeight; // height of one line of text as rendered in the font

	private int totalLines; // total number of lines

	private int shownLines; // number of lines currently showing on the screen

	private int visibleLines; // total number of lines that can fit on the screen

	private int buttonY; // y-coordinate of the button

	/*
	 * Wraps text to lines and draws it, with scroll arrows if necessary.
	 */
	public ScrollingText(MainCanvas canvas, BitmapFont f, String text)
	{
		this.lineIndex = -1;
		this.canvas = canvas;
		this.font = f;
		this.text = text;

		lineHeight = font.charHeight;

		scrollOffset = 0;
		visibleLines = shownLines = totalLines = 0;

		visibleLines = (canvas.getHeight() - canvas.getHeight() / 3 - lineHeight * 2) / lineHeight - 1;

		margin = 4 * lineHeight;
		wrapText();
	}

	public final String[] getLines()
	{
		String[] ret = new String[shownLines];
		for (int i = 0; i < shownLines; i++)
			ret[i] = lines[i].trim();
		return ret;
	}

	private void wrapText()
	{
		int startx = 0;
		int x = -1;
		lines = new String[200];

		text = text + " ";
		textLength = text.length(); // length of the text. Used to know when we
		// reach the end of the text
		lineIndex = -1; // index in the string array
		currentLine = text;
		textLength = currentLine.length();

		currentLine = ""; // the current string that we are building before
		// appending to array
		++lineIndex;
		lines[lineIndex] = "";

		for (int nextIndex = 0; nextIndex < textLength; nextIndex++)
		{
			++x;
			/*
			 * We search for a space to keep words whole. OR we look for a '\n'
			 * OR ','
			 */
			if ((text.charAt(nextIndex) == ' ')
					|| (text.charAt(nextIndex) == ',')
					|| (text.charAt(nextIndex) == '.')
					|| (text.charAt(nextIndex) == '\n')
					|| (text.charAt(nextIndex) == '?'))
			{
				// do we have room to add this word from current pos? If not,
				// "words" wrap now
				if ((currentLine + text.substring(startx, x + 1)).length()
						* 7 > canvas.screenWidth - margin)
				{
					lines[lineIndex] = currentLine;
					currentLine = text.substring(startx, x + 1);
					++lineIndex;
				}
				else
				{
					if (text.charAt(nextIndex) == '\n')
					{
						// We've reached the end of the hard line. Add this text
						// to the currentLine.
						lines[lineIndex] = currentLine
								+ text.substring(startx, x + 1);
						currentLine = "";
						++lineIndex;
					}
					else
					{
						currentLine = currentLine
								+ text.substring(startx, x + 1);
					}
				}

				startx = x + 1;

			}
		}

		lines[lineIndex] = currentLine;
		// A trick to adjust for correctly calculating the scrolling.
		totalLines = lineIndex + 1;
		if (totalLines <= visibleLines)
			shownLines = totalLines;
		else
			shownLines = visibleLines;
	}

	private int getCenteredX(String s)
	{
		int len = font.charWidth * s.length();
		int offset = (canvas.getWidth() - len) / 2;
		return offset;
	}

	public final void paint(javax.microedition.lcdui.Graphics g)
	{
		int y = canvas.getHeight() / 3 + 20;
		buttonY = y - 5;
		for (int i = scrollOffset; i < shownLines; i++)
		{
			font.drawString(g, lines[i], getCenteredX(lines[i].trim()) + 2, y);
			y += font.charHeight;
		}
		textBottom = y - 10;
		if (totalLines > visibleLines)
		{ // i.e. scroll bar

			// this is bottom of the scroll bar
			if (shownLines == visibleLines)
			{
				MainCanvas.drawClipped(g, canvas.pointerImage, canvas.getWidth()
						- canvas.pointerImage.getWidth() - 8,
						textBottom, 7, 8, 0,0);
			}
			else if (shownLines == totalLines)
			{
				MainCanvas.drawClipped(g, canvas.pointerImage, canvas.getWidth()
						- canvas.pointerImage.getWidth() - 8,
						buttonY, 7, 8, 7 ,0);
			}
			else
			{
				MainCanvas.drawClipped(g, canvas.pointerImage, canvas.getWidth()
						- canvas.pointerImage.getWidth() - 8,
						buttonY, 7, 8, 7, 0);
				MainCanvas.drawClipped(g, canvas.pointerImage, canvas.getWidth()
						- canvas.pointerImage.getWidth() - 8,
						textBottom, 7, 8, 0, 0);
			}
		}

	}

	public final void scrollDown()
	{
		if (totalLines > visibleLines && shownLines != totalLines)
		{
			scrollOffset++;
			shownLines++;
			canvas.repaint();

		}
	}

	public final void scrollUp()
	{
		if (totalLines > visibleLines)
		{
			if (scrollOffset > 0)
			{
				scrollOffset--;
				shownLines--;
			}
			canvas.repaint();
		}
	}
}

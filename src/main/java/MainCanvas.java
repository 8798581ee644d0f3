/*
 * Runs a video poker MIDlet's whole screen flow on one full-screen canvas: the loading bar, logo,
 * splash, main menu, game, dialogs, score table and text panels. A single integer, screen, selects
 * what paint draws and how keyPressed, selectOption and goBack react. The thread that runs run()
 * loads images and fonts, then asks for a repaint about every 70 ms until gameThread no longer
 * points at it. The opening screens advance by one-shot timers from scheduleScreenChange, which
 * also re-enable key input. The in-game state is kept in inGame, inputLocked and pendingReload,
 * which decide whether the menu resumes a game, starts a new one or offers score submission.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

    /**
     * The frame loop in run keeps going only while this field refers to the thread running it, so
     * setting it to null or to another thread ends the loop after the current frame.
     */
    public static java.lang.Thread gameThread;
    /**
     * Recomputed on every paint as two sevenths of the height plus 11, so its start value matters
     * only before the first paint.
     */
    private static int titleY = 20;
    public Image menuBackground, pointerImage = null;
    private Image menuFontImageA, menuFontImageB;
    private Image textFontImage, splashTitleImage, gameOverImage;
    private Image panelImage;
    private Image splashImage;
    /**
     * Set in the constructor; paint and initScreen read sizes through it, and those sizes come
     * from the overridden getWidth and getHeight, not from the display.
     */
    public static MainCanvas instance = null;
    public VideoPoker midlet = null;
    public GameScreen game;
    /**
     * Filled from the midlet's practice bank, cast to int, when the player leaves a running game
     * through the Exit item or the quit-game screen.
     */
    public int score;
    public BitmapFont titleFont, menuFont, textFont, textFontAlt;
    private ScrollingText infoPanel;
    private Image arrowImage = null;
    /**
     * Shared animation counter for whichever screen is showing: the loading screens use it as
     * progress, the splash uses it for blinking, and the game-over delay counts frames with it.
     * Screens and timer tasks reset it when they hand over.
     */
    public int frameCounter = 0;
    /**
     * While true, menu navigation keys are ignored, and keys go straight to the game once its HUD
     * is drawn. It is set when entering the game or the loading screen and cleared on menus and
     * dialogs.
     */
    public boolean inputLocked = false;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set to 1 each time the text panel is painted, which picks the start-game text in that
     * screen's inner switch.
     */
    private int panelMode;
    private int titleCharWidth = 10;
    private int titleCharHeight = 15;
    private int textFontCharWidth = 7;
    private int textFontCharHeight = 12;
    /**
     * Either 1 or 2, flipped by the right soft key on the mode screen, and used as a 1-based index
     * into MenuText.menuAdvertise; resetState puts it back to 1.
     */
    private int mode = 1;
    /**
     * Per-glyph widths passed, with the 10 by 15 cell size, to both the title and menu BitmapFont
     * objects built in run.
     */
    private int[] titleCharWidths = new int[]{10, 10, 9, 10, 9, 9, 10, 10, 7, 9, 9, 8, 11, 10, 9, 9, 10, 9, 9, 10, 9, 9, 12, 10, 9, 9, 10, 7, 9, 9, 9, 9, 10, 9, 9, 10, 9, 9, 5, 6, 5, 5, 6, 11, 11, 11, 6, 7, 12, 8, 5, 6, 8, 10, 6, 10, 9, 15, 8, 8, 8, 8};
    /**
     * Per-glyph widths passed, with the 7 by 12 cell size, to the two text fonts built in run from
     * the same image.
     */
    private int[] textFontCharWidths = new int[]{7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 6, 8, 8, 7, 7, 7, 7, 7, 6, 7, 7, 9, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 4, 4, 9, 7, 9, 5, 5, 9, 6, 4, 4, 6, 7, 5, 7, 7, 12};
    private int margin = 20;
    private int rowHeight = 13;
    private int buttonTop = 130;
    private int buttonBottomY = 136;
    private int splashY = 192;
    private int halfHeight;
    private int halfWidth;

    /**
     * Constructor.
     *
     * @param videoPoker a <code>VideoPoker</code> instance.
     */
    public MainCanvas(VideoPoker videoPoker) {
        // holdFlags gets 13 slots, and the loop below sets each one to zero.
        holdFlags = new int[13];
        lineSpacing = 15;
        pageCount = MenuText.menuStartGame.length;
        minPages = 2;
        pageEnd = 2;
        pageStart = 0;
        // Full-screen mode is requested before anything is drawn, so the first paint already gets
        // the whole display.
        this.setFullScreenMode(true);
        this.midlet = videoPoker;
        // The canvas starts on the loading-bar screen; the start value of the screen field is
        // replaced here.
        screen = 111;
        instance = this;
        for (int i = 0; i < 13; i++) {
            holdFlags[i] = 0;
        }
    }

    /**
     * Initializes screen
     *
     */
    public final void initScreen() {
        try {
            // If the menu background fails to load, the exception is swallowed and menuBackground
            // stays null, so getWidth and getHeight fall back to the real canvas size.
            menuBackground = Image.createImage("/menu.png");
        } catch (Exception e) {
        }
        // These reads go through the overridden size getters, so once the background is loaded,
        // screenWidth and screenHeight equal the background image's size.
        screenHeight = instance.getHeight();
        screenWidth = instance.getWidth();
        // Halves by right shift; for example, a 240 by 320 background gives halfWidth 120 and
        // halfHeight 160, which the menu screens use to centre the background.
        halfHeight = screenHeight >> 1;
        halfWidth = screenWidth >> 1;
    }

    /**
     * Stops the game loop thread.
     *
     */
    private static void stopGameThread() {
        gameThread = null;
    }

    /**
     * Loading images and allocating values.
     *
     */
    public final void run() {
        try {
            // One repaint is requested before the slow image loading, so the loading screen can
            // show while the fonts are being built.
            repaint();
            textFontImage = Image.createImage("/textFont.png");
            menuFontImageA = Image.createImage("/menuFont2.png");
            menuFontImageB = Image.createImage("/menuFont1.png");
            splashTitleImage = Image.createImage("/splash_title.png");
            // titleFont and menuFont share cell size and width table but use different images, so
            // drawText type 1 (highlighted) and type 2 look different at identical widths.
            titleFont = new BitmapFont(titleCharWidth, titleCharHeight, titleCharWidths, menuFontImageA);
            menuFont = new BitmapFont(titleCharWidth, titleCharHeight, titleCharWidths, menuFontImageB);
            textFont = new BitmapFont(textFontCharWidth, textFontCharHeight, textFontCharWidths, textFontImage);
            textFontAlt = new BitmapFont(textFontCharWidth, textFontCharHeight, textFontCharWidths, textFontImage);
            // Extra spacing between glyphs for the two 10 by 15 fonts; the text fonts keep
            // whatever default BitmapFont gives them.
            titleFont.spacing = 2;
            menuFont.spacing = 2;
            pointerImage = Image.createImage("/pointer.png");
            Image.createImage("/splash.png");
            Image.createImage("/icon.png");
            arrowImage = Image.createImage("/arrow.png");
            gameOverImage = Image.createImage("/gameover.png");
            // From here on, lineSpacing follows the loaded text font's character height instead of
            // the 15 set in the constructor.
            lineSpacing = textFont.charHeight;
        } catch (IOException ex) {
            // Any image that failed to load, and every one after it in this block, stays null; the
            // frame loop below still starts.
            System.out.println("Unable to locate or read the png file" + ex);
        }
        long time;
        java.lang.Thread currentThread = java.lang.Thread.currentThread();
        try {
            // Each pass requests a repaint, waits until it is serviced, then sleeps for what is
            // left of a 70 ms frame.
            while (gameThread == currentThread) {
                time = java.lang.System.currentTimeMillis();
                if (gameThread != currentThread) {
                    return;
                }
                repaint();
                serviceRepaints();
                // The deadline is start time plus 70 minus now. For example, a frame starting at
                // 1000 ms and finished painting at 1030 ms waits 40 ms; if painting took 70 ms or
                // more, the result is not positive and the thread only yields.
                if ((time = (time += 70) - java.lang.System.currentTimeMillis()) > 0) {
                    // wait must be called while holding this object's monitor, so the timed pause
                    // is wrapped in a synchronized block on the canvas.
                    synchronized (this) {
                        wait(time);
                    }
                } else {
                    java.lang.Thread.yield();
                }
            }
        } catch (java.lang.Exception ignored) {
        }
    }

    /**
     * Handles paint events
     *
     */
    public final void paint(Graphics g) {
        // Sizes are refreshed on every paint, because the overridden getters switch to the
        // background image's dimensions once it has loaded.
        screenHeight = instance.getHeight();
        screenWidth = instance.getWidth();
        halfHeight = screenHeight >> 1;
        halfWidth = screenWidth >> 1;
        // For example, a height of 320 gives 640 / 7 = 91, plus 11, so titles sit at y = 102.
        titleY = (screenHeight * 2 / 7) + 11;
        int j = 0;
        // With height 320, lineSpacing 12 and margin 20: 320 - 24 - 10 = 286 for buttonBottomY,
        // and buttonTop is 4 above it at 282.
        buttonBottomY = screenHeight - lineSpacing * 2 - margin / 2;
        buttonTop = buttonBottomY - margin / 5;

        VideoPoker.graphics = g;
        // Undoes any translation left on the Graphics object and resets the clip, so every screen
        // below draws in absolute coordinates over the full size.
        VideoPoker.graphics.translate(-VideoPoker.graphics.getTranslateX(), -VideoPoker.graphics.getTranslateY());
        VideoPoker.graphics.setClip(0, 0, getWidth(), getHeight());

        switch (screen) {
            // Splash screen, entered from the logo timer with frameCounter at 0.
            case 99:
                // Only the first splash frame loads the image and schedules the timer that
                // re-enables input 2.5 s later, because frameCounter never returns to 0 while this
                // screen runs.
                if (frameCounter == 0) {
                    try {
                        splashImage = null;
                        splashImage = Image.createImage("/splash.png");
                    } catch (Exception ex) {
                    }
                }
                g.setClip(0, 0, screenWidth, splashImage.getHeight());
                g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The title blinks: frames 1 to 9 show only the splash, frames 10 to 15 add the
                // title, and at 15 the counter drops back to 1 before the increment below, giving
                // a cycle of 15 frames.
                if (frameCounter >= 10 && frameCounter <= 15) {
                    g.drawImage(this.splashTitleImage, (getWidth() - this.splashTitleImage.getWidth()) / 2, this.splashY, Graphics.TOP | Graphics.LEFT);
                    if (frameCounter == 15) {
                        frameCounter = 1;
                    }
                }
                if (frameCounter == 0) {
                    scheduleScreenChange(1, 3);
                }
                frameCounter = frameCounter + 1;
                try {
                    // Sleeping inside paint and then asking for another repaint makes this screen
                    // drive its own animation, on top of the frame loop in run.
                    java.lang.Thread.sleep(70);
                } catch (java.lang.Exception ignored) {
                }
                repaint();
                return;

            // Loading screen shown first after construction; its bar fills over 20 frames.
            case 111:
                try {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    splashImage = null;
                    splashImage = Image.createImage("/loading.png");
                    g.drawImage(splashImage, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
                } catch (Exception ex) {
                }
                // Only the first frame schedules the switch to the logo screen 2.5 s later; that
                // timer also resets frameCounter.
                if (frameCounter == 0) {
                    scheduleScreenChange(1, 1);
                }
                int width = screenWidth / 2;
                int height = (screenHeight - lineSpacing) * 2 / 3;
                int x = (screenWidth - width) / 2;
                int y = (((screenHeight - lineSpacing) * 2 / 3));
                g.setColor(0, 0, 0);
                g.drawRect(x + 3, y + height / 3, width - 6, 8);
                g.setColor(255, 0, 0);
                // The filled part is (width - 8) * frameCounter / 20. With screenWidth 240, width
                // is 120, so frame 10 fills 56 px and frame 20 fills the full 112 px; the counter
                // stops rising at 20.
                g.fillRect(x + 4, y + (height / 3) + 2, ((width - 8) * frameCounter / 20), 6);
                if (frameCounter < 20) {
                    frameCounter++;
                }
                repaint();
                return;

            // Logo screen; the timer task that set it also zeroed frameCounter, ready for the
            // splash.
            case 112:
                clearScreen(g);
                Image titleImage = null;
                try
                {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, super.getWidth(), super.getHeight());
                    g.setClip(0, 0, super.getWidth(), super.getHeight());
                    titleImage = Image.createImage("/logo.png");
                    g.drawImage(titleImage, instance.getWidth() >> 1, instance.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                } catch (Exception ex) {
                }
                // This call runs on every paint of the logo screen, and each call starts a new
                // Timer that will switch to the splash after 2.5 s.
                scheduleScreenChange(1, 2);
                return;

            // Values 0 to 6 are both the main-menu screen and the index of the highlighted item,
            // so moving the cursor means changing screen.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                int menuY = screenHeight / 3;
                for (int itemIndex = 0; itemIndex < MenuText.menuItems.length; itemIndex++) {
                    // Each item is placed charHeight + 10 px below the one before it, plus 8. If
                    // charHeight is 15, item 2 sits 2 * 25 + 8 = 58 px below menuY.
                    int yOffset = (titleFont.charHeight + 10) * itemIndex + 8;
                    int fontType;
                    if (itemIndex == screen) {
                        fontType = 1;		// highlighted
                    } else {
                        fontType = 2;
                    }
                    switch (itemIndex) {
                        case 0:
                            // While a game is paused into the menu, items 0, 1 and 5 take their
                            // labels from menuNewGame instead of menuItems.
                            if (inGame) {
                                drawText(fontType, g, MenuText.menuNewGame[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuNewGame[itemIndex])) / 2, menuY + yOffset);
                            } else {
                                drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            }
                            break;
                        case 1:
                            if (inGame) {
                                drawText(fontType, g, MenuText.menuNewGame[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuNewGame[itemIndex])) / 2, menuY + yOffset);
                            } else {
                                drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            }
                            break;
                        case 2:
                            // The music item takes its alternate label from menuNewGame when music
                            // is off.
                            if (!musicEnabled) {

                                drawText(fontType, g, MenuText.menuNewGame[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuNewGame[itemIndex])) / 2, menuY + yOffset);
                            } else {
                                drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            }
                            break;
                        case 3:
                            drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            break;
                        case 4:
                            drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            break;
                        case 5:
                            if (inGame) {
                                drawText(fontType, g, MenuText.menuNewGame[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuNewGame[itemIndex])) / 2, menuY + yOffset);
                            } else {
                                drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            }
                            break;

                        case 6:
                            drawText(fontType, g, MenuText.menuItems[itemIndex], (screenWidth - titleFont.stringWidth(MenuText.menuItems[itemIndex])) / 2, menuY + yOffset);
                            break;
                    }
                }
                return;

            // The game draws itself; this canvas only adds an arrow image in the bottom-right
            // corner in game state 20, or soft-key labels in state 21.
            case 10:  // game
                if (game != null) {
                    game.paint(g);
                    if (game.screenState == 20) {
                        g.setClip(screenWidth - arrowImage.getWidth(), instance.getHeight() - arrowImage.getHeight(), arrowImage.getWidth(), arrowImage.getHeight());
                        g.drawImage(arrowImage, screenWidth - arrowImage.getWidth(), instance.getHeight() - arrowImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    } else if (game.screenState == 21) {
                        drawText(4, g, "CONTINUE", menuMarginX / 2, screenHeight - textFont.charHeight); // left
                        drawText(4, g, "BACK", screenWidth - textFont.stringWidth("BACK") - menuMarginX / 2, screenHeight - textFont.charHeight); // right
                    }
                    // In a debug build, the next frame goes to the game-over delay screen.
                    if (GameScreen.isDebugBuild()) {
                        screen = 13;
                        return;
                    }
                }
                return;
            case 12: // quit confirmation
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                // Wraps the question through ScrollingText and centres each returned line,
                // stepping charHeight + 2 px per line from the vertical middle.
                wrappedLines = new ScrollingText(this, textFont, "DO YOU WANT TO QUIT THE GAME?").getLines();
                for (int lineIndex = 0; lineIndex < wrappedLines.length; lineIndex++) {
                    drawText(4, g, wrappedLines[lineIndex], (screenWidth - textFont.stringWidth(wrappedLines[lineIndex])) / 2, screenHeight / 2 + ((textFont.charHeight + 2) * lineIndex));
                }
                drawText(4, g, "YES", menuMarginX, screenHeight - textFont.charHeight); // left
                drawText(4, g, "NO", screenWidth - textFont.stringWidth("NO") - menuMarginX, screenHeight - textFont.charHeight); // right
                return;

            // Game-over delay: the game keeps being painted for 20 frames, then frameCounter is
            // reset and the game-over screen takes over.
            case 13:
                if (frameCounter >= 20) {
                    screen = 14;
                    frameCounter = 0;
                    repaint();
                    return;
                } else {
                    game.paint(g);
                    frameCounter++;
                    repaint();
                    return;
                }
            // Game-over screen; it also releases the input lock so that FIRE or the left soft key
            // can reach selectOption and return to the menu.
            case 14:
                clearScreen(g);
                frameCounter = 0;
                inputLocked = false;
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(gameOverImage, halfWidth, halfHeight + 20, Graphics.VCENTER | Graphics.HCENTER);
                return;

            case 15: // start-game text panel
                clearScreen(g);
                panelMode = 1;
                inputLocked = false;
                // panelX is indented an eighth of the panel width from the panel's left edge, and
                // the first text line starts roughly at the panel's vertical middle.
                int panelX = (screenWidth - panelImage.getWidth()) / 2 + panelImage.getWidth() / 8 + 1;
                int panelTextY = (screenHeight - panelImage.getHeight() / 2) / 2 + (panelImage.getHeight() - textFont.charHeight) / 2 - 5;
                int arrowTopY = panelTextY;

                g.drawImage(panelImage, (screenWidth - panelImage.getWidth()) / 2, (screenHeight - panelImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                switch (panelMode) {
                    case 1:
                        wrappedLines = MenuText.menuStartGame;
                        // Draws only the visible window of lines from pageStart up to pageEnd,
                        // moving down one text-font line each time; that is two lines, since
                        // scrolling moves both bounds together.
                        for (int lineStart = pageStart; lineStart < pageEnd; lineStart++) {
                            drawText(5, g, wrappedLines[lineStart], panelX + (panelImage.getWidth() - textFont.stringWidth(wrappedLines[lineStart])) / 2 + 2, panelTextY);
                            panelTextY = panelTextY + textFont.charHeight;
                        }
                        break;
                }
                arrowTopY = arrowTopY - 2;
                // the lower arrow sits below the last drawn line
                int arrowY = panelTextY - 2;
                // Arrows are drawn only when there are more lines than fit. For example, with four
                // lines the first window (0 to 2) shows only the down arrow, 1 to 3 shows both,
                // and 2 to 4 shows only the up arrow.
                if (pageCount > minPages) {
                    if (pageEnd == minPages) {
                        // drawArrowDown
                        drawClipped(g, pointerImage, getWidth() - ((screenWidth - panelImage.getWidth()) / 2) - 8, arrowY, 7, 4, 0, 4);
                    } else if (pageEnd == pageCount) {
                        // drawArrowUp
                        drawClipped(g, pointerImage, getWidth() - ((screenWidth - panelImage.getWidth()) / 2) - 8, arrowTopY, 7, 4, 7, 0);
                    } else {
                        //drawBoth
                        drawClipped(g, pointerImage, getWidth() - ((screenWidth - panelImage.getWidth()) / 2) - 8, arrowTopY, 7, 4, 7, 0);
                        drawClipped(g, pointerImage, getWidth() - ((screenWidth - panelImage.getWidth()) / 2) - 8, arrowY, 7, 4, 0, 4);
                    }
                }
                // The prompt is wrapped, and its lines are stacked so the last one ends 10 px
                // above the bottom.
                ScrollingText continueText = new ScrollingText(this, textFont, "PRESS 5/JOYSTICK TO CONTINUE");
                String[] continueLines = continueText.getLines();
                for (int lineIndex = 0; lineIndex < continueLines.length; lineIndex++) {
                    drawText(5, g, continueLines[lineIndex], (this.getWidth() - textFont.stringWidth(continueLines[lineIndex])) / 2, this.getHeight() - continueLines.length * textFont.charHeight - 10 + (textFont.charHeight * lineIndex));
                }
                return;

            // New-game confirmation drawn over the game, which is painted first underneath.
            case 16:
                game.paint(g);
                wrappedLines = new ScrollingText(this, textFont, "DO YOU WANT TO CREATE NEW GAME?").getLines();
                for (int lineIndex = 0; lineIndex < wrappedLines.length; lineIndex++) {
                    // Centering here assumes each character is charWidth wide, unlike the other
                    // dialogs, which measure with stringWidth.
                    drawText(4, g, wrappedLines[lineIndex], (screenWidth - (wrappedLines[lineIndex].length() * textFont.charWidth)) / 2, screenHeight * 2 / 3 + ((textFont.charHeight + 2) * lineIndex));
                }
                drawText(5, g, "YES", 1, screenHeight - textFontAlt.charHeight); // left
                drawText(5, g, "NO", screenWidth - textFontAlt.stringWidth("NO") - 1, screenHeight - textFontAlt.charHeight); // right
                return;

            // Second loading bar, shown before a game starts; it draws 11 frames (frameCounter 0
            // to 10) and then switches to the game.
            case 20:
                int loadingBarWidth = screenWidth / 2;
                // The box is one third of the height left after one text line and is centred in
                // that height. With height 320 and lineSpacing 12, it is 102 px tall and its top
                // is at 154 - 51 = 103.
                int loadingBarHeight = (screenHeight - lineSpacing) / 3;
                int loadingBarX = (screenWidth - loadingBarWidth) / 2;
                int loadingBarY = ((screenHeight - lineSpacing) / 2) - loadingBarHeight / 2;
                if (frameCounter < 11) {

                    g.setColor(0x000000);
                    g.fillRect(loadingBarX - 2, loadingBarY - 2, loadingBarWidth + 4, loadingBarHeight + 4);

                    g.setColor(0x44B477);
                    g.fillRect(loadingBarX, loadingBarY, loadingBarWidth, loadingBarHeight);

                    g.setColor(0xffffC8);
                    g.drawRect(loadingBarX + 3, loadingBarY + loadingBarHeight / 2, loadingBarWidth - 6, 8);

                    g.setColor(0xff0000);
                    // The red fill is (width - 8) * frameCounter / 10, so it reaches full width on
                    // frame 10.
                    g.fillRect(loadingBarX + 4, loadingBarY + loadingBarHeight / 2 + 2, (loadingBarWidth - 8) * frameCounter / 10, 6);
                    drawText(4, g, "LOADING...", loadingBarX + 5, loadingBarY + loadingBarHeight / 4);
                    frameCounter++;
                    repaint();
                    return;

                } else {
                    g.setColor(0xff0000);
                    g.fillRect(loadingBarX + 4, loadingBarY + loadingBarHeight / 2 + 2, (loadingBarWidth - 8), 6);

                    // A pending reload goes to the game without starting a new one; otherwise
                    // startNewGame builds a fresh game first. Either way the counter is reset and
                    // the game screen comes next.
                    if (pendingReload) {
                        pendingReload = false;
                    } else {
                        startNewGame();
                    }
                    screen = 10;
                    frameCounter = 0;
                    repaint();
                    return;
                }

            case 21: // pay table selection & Option screen

                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                drawText(2, g, "SELECT MODE", (screenWidth - titleFont.stringWidth("SELECT MODE")) / 2, titleY - 4);
                // Shows the advertise text for the current mode, either entry 0 or entry 1 of
                // menuAdvertise.
                drawText(4, g, MenuText.menuAdvertise[mode - 1], (screenWidth - textFont.stringWidth(MenuText.menuAdvertise[mode - 1])) / 2, screenHeight >> 1);
                //-----------Option screen-----------

                drawText(4, g, "CONTINUE", menuMarginX, screenHeight - textFont.charHeight); // left
                drawText(4, g, "CHANGE", screenWidth - textFont.stringWidth("CHANGE") - menuMarginX, screenHeight - textFont.charHeight); // right
                return;

            // Local score table: a title, then up to five rows, or EMPTY when ScoreSubmitter
            // returns null or no rows.
            case 22:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                drawText(2, g, "SCORE", (screenWidth - (titleFont.stringWidth("SCORE"))) / 2, titleY - 8);
                ScoreSubmitter sc = new ScoreSubmitter();
                String[][] scorecard1;
                // Each row holds a name at index 0 and a score at index 1.
                if ((scorecard1 = sc.getScores()) == null || scorecard1.length == 0) {
                    drawText(4, g, "EMPTY", (screenWidth - (textFont.stringWidth("EMPTY"))) / 2, screenHeight >> 1);
                    return;
                }else{
                int scoreRowHeight = textFont.charHeight;
                int tableTop =instance.getHeight()/3;
                drawText(4, g, "Name", (screenWidth - textFont.stringWidth("Name")) / 2, tableTop+ scoreRowHeight*1);
                drawText(4, g, "Score", screenWidth - (textFont.charWidth * 5) - textFont.stringWidth("Score"), tableTop+ scoreRowHeight*1);
                drawText(4, g, "NO", (textFont.charWidth * 5) - 5, tableTop+ scoreRowHeight *1);
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                g.fillRect(textFont.charWidth * 3, tableTop+ scoreRowHeight*2 + 2, screenWidth - (textFont.charWidth * 6), 2);
                // Rows are read from the end of the array backwards, so the last stored entry is
                // drawn first, numbered 1. With 7 stored rows, rows 6, 5, 4, 3 and 2 are shown.
                int maxRows = (scorecard1.length > 5 ? 5 : scorecard1.length);
                for (int rowIndex = 1; rowIndex <= maxRows; rowIndex++) {
                    // Row n's y is tableTop + 3 row heights + (rowHeight + 5) * (n - 1); the name
                    // is centred, and the score is right-aligned to five character widths from the
                    // right edge.
                    drawText(4, g, scorecard1[(scorecard1.length) - rowIndex][0], (screenWidth - (textFont.stringWidth(scorecard1[(scorecard1.length) - rowIndex][0]))) / 2, tableTop+ scoreRowHeight*3+ (scoreRowHeight + 5)*(rowIndex - 1));
                    drawText(4, g, scorecard1[(scorecard1.length) - rowIndex][1], (screenWidth - (textFont.charWidth * 5)) - textFont.stringWidth(scorecard1[(scorecard1.length) - rowIndex][1]), tableTop+ scoreRowHeight*3 + (scoreRowHeight + 5)*(rowIndex - 1));
                    drawText(4, g, " " + rowIndex, (textFont.charWidth * 5), tableTop+ scoreRowHeight*3 + (scoreRowHeight + 5)*(rowIndex - 1));
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(0xffffff);
                    // A thin separator goes under a row only if more stored rows follow, so a
                    // table of exactly three rows has lines under rows 1 and 2 only.
                    if (rowIndex < scorecard1.length) {
                        g.fillRect(textFont.charWidth * 3, tableTop+ scoreRowHeight*3 + (scoreRowHeight + 5)*rowIndex - 5, (screenWidth) - (textFont.charWidth * 6), 1);
                    }
                }
                return;
        }

            case 23:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                drawText(2, g, "INSTRUCTIONS", (screenWidth - (titleFont.stringWidth("INSTRUCTIONS"))) / 2, titleY - 4);
                // infoPanel must be set before this screen is shown; selectOption builds the
                // instructions text just before switching here.
                infoPanel.paint(g);
                return;

            case 24:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                drawText(2, g, "ABOUT", (screenWidth - (titleFont.stringWidth("ABOUT"))) / 2, titleY - 4);
                // Uses the infoPanel built from the about text in selectOption.
                infoPanel.paint(g);
                return;

            case 25:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                wrappedLines = new ScrollingText(this, textFont, "WANNA TO QUIT?").getLines();
                for (int lineIndex = 0; lineIndex < wrappedLines.length; lineIndex++) {
                    drawText(4, g, wrappedLines[lineIndex], (screenWidth - textFont.stringWidth(wrappedLines[lineIndex])) / 2, screenHeight / 2 + ((textFont.charHeight + 2) * lineIndex));
                }
                drawText(4, g, "YES", menuMarginX, screenHeight - textFont.charHeight); // left
                drawText(4, g, "NO", screenWidth - textFont.stringWidth("NO") - menuMarginX, screenHeight - textFont.charHeight); // right
                return;

            case 26:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight, Graphics.VCENTER | Graphics.HCENTER);
                drawText(2, g, "GLOBAL SCORECARD", (screenWidth - (titleFont.stringWidth("GLOBAL SCORECARD"))) / 2, titleY - 4);
                infoPanel.paint(g);
                drawText(4, g, "CONTINUE", menuMarginX, screenHeight - textFont.charHeight); // left
                drawText(4, g, "BACK", screenWidth - textFont.stringWidth("BACK") - menuMarginX, screenHeight - textFont.charHeight); // right
                return;

            case 27:
                clearScreen(g);
                g.drawImage(menuBackground, halfWidth, halfHeight,
                        Graphics.VCENTER | Graphics.HCENTER);
                // Shows the submit-score prompt that selectOption built; YES goes to the score
                // form, and NO saves locally and returns to the menu.
                infoPanel.paint(g);
                drawText(4, g, "YES", menuMarginX, screenHeight - textFont.charHeight); // left
                drawText(4, g, "NO", screenWidth - textFont.stringWidth("NO") - menuMarginX, screenHeight - textFont.charHeight); // right
                return;
        }
    }

    /**
     * Not used
     *
     */
    public final void keyRepeated(int i) {
    }
    /**
     * When true, the loading screen goes to the game without calling startNewGame, and backing out
     * of the quit-game dialog goes to the game-over screen; both paths clear it.
     */
    private boolean pendingReload = false;
    private int[] holdFlags;
    public boolean musicEnabled;
    private String[] wrappedLines = null;
    private int lineSpacing;
    /**
     * True while a game is paused into the main menu; it switches menu labels, makes New Game
     * resume, and makes About and Exit lead to the quit-game flow.
     */
    private boolean inGame = false;
    /**
     * pageCount is the number of lines in the start-game text, and minPages is how many lines the
     * panel shows at once.
     */
    private int pageCount;
    private int minPages;
    private int pageEnd;
    private int pageStart;
    private int menuMarginX = 15;
    /**
     * Records that the canvas was hidden during play, so showNotify can return to the menu with
     * the game kept resumable.
     */
    private boolean pausedInMenu = false;

    /**
     * Handles key events
     *
     */
    public final void keyPressed(int i) {
        // Every key is ignored until the splash timer or setInputDisabled clears this flag.
        if (inputDisabled) {
            return;
        }

        // Any key on the splash jumps to the main menu with the first item highlighted.
        if (screen == 99) {
            frameCounter = 0;
            screen = 0;
            repaint();
            return;
        } else {
            // During play, keys go to the game only after it reports its HUD is drawn; earlier
            // keys fall through to the menu handling below, where inputLocked blocks navigation.
            if (inputLocked && (game != null) && game.hudDrawn) {
                game.handleKey(i);
                return;
            }
            // Key 2 or UP goes to the final else branch; the branches in between test LEFT, RIGHT,
            // DOWN and FIRE in turn, so each key is handled by exactly one branch.
            if ((i != Canvas.KEY_NUM2 && getGameAction(i) != Canvas.UP)) {
                if ((i == Canvas.KEY_NUM4 || getGameAction(i) == Canvas.LEFT)) {
                    if (!inputLocked) {
                        // LEFT moves the menu cursor up one item and wraps from item 0 to item 6;
                        // unlike UP, it never scrolls the panel or text.
                        if (screen >= 0 && screen <= 6) {
                            if (screen == -1) {
                            } else {
                                screen = screen - 1;
                            }
                            if (screen == -1) {
                                screen = 6;
                            }
                        }
                    }
                    repaint();
                    return;
                }
                if ((i != Canvas.KEY_NUM6 && getGameAction(i) != Canvas.RIGHT)) {
                    if ((i == Canvas.KEY_NUM8 || getGameAction(i) == Canvas.DOWN)) {
                        if (!inputLocked) {
                            // && binds tighter than ||, so this is true except on screens 23, 24,
                            // 26 and 27, which scroll their text panel instead. On screen 25, for
                            // example, the menu branch is taken but nothing changes.
                            if (screen < 23 || screen > 24 && screen != 27 && screen != 26) {
                                if (screen >= 0 && screen <= 6) {
                                    if (screen == 7) {
                                    } else {
                                        // DOWN, and RIGHT below, move the cursor down one item and
                                        // wrap from 6 back to 0.
                                        screen = screen + 1;
                                    }
                                    if (screen == 7) {
                                        screen = 0;
                                    }
                                } else if (screen == 15) {
                                    scrollPageDown();
                                    repaint();
                                }
                            } else {
                                infoPanel.scrollDown();
                            }
                        }
                        repaint();
                        return;
                    }
                    if (i != Canvas.KEY_NUM5 && getGameAction(i) != Canvas.FIRE) {
                        // Raw key codes are used for the soft keys: -6 acts like FIRE and -7 calls
                        // goBack. Other keys are ignored.
                        if (i == -6) { // left soft key
                            selectOption();
                            return;
                        }
                        if (i == -7) { // right soft key
                            goBack();
                            return;
                        }
                    } else {
                        selectOption();
                        return;
                    }
                } else {
                    if (!inputLocked) {
                        if (screen >= 0 && screen <= 6) {
                            if (screen == 7) {
                            } else {
                                screen = screen + 1;
                            }
                            if (screen == 7) {
                                screen = 0;
                            }
                        }
                    }
                    repaint();
                    return;
                }
            } else {
                if (!inputLocked) {
                    // Same screen test as for DOWN: UP scrolls text on screens 23, 24, 26 and 27,
                    // moves the menu cursor with wrap on 0 to 6, and pages the start-game panel up
                    // on screen 15.
                    if (screen < 23 || screen > 24 && screen != 27 && screen != 26) {
                        if (screen >= 0 && screen <= 6) {
                            if (screen == -1) {
                            } else {
                                screen = screen - 1;
                            }
                            if (screen == -1) {
                                screen = 6;
                            }
                        } else if (screen == 15) {
                            scrollPageUp();
                            repaint();
                        }
                    } else {
                        infoPanel.scrollUp();
                        repaint();
                    }
                }
                repaint();
                return;
            }
        }
    }

    /**
     * Not used
     *
     */
    public final void keyReleased(int i) {
    }

    /**
     * Select the chosen option when key '5' is pressed
     *
     */
    private void selectOption() {
        // Acts on the highlighted menu item, or confirms the current dialog. Every branch first
        // checks the current screen, and only one branch runs per call.
        if (screen == 0) { // New game
            // With a paused game, New Game resumes it straight away. Otherwise it goes to the
            // loading bar, which will create a new game.
            if (inGame) {
                if (musicEnabled) {
                    VideoPoker.playBackgroundMusic();
                }
                inGame = false;
                inputLocked = true;
                screen = 10;
            } else {
                inputLocked = true;
                screen = 20;
                repaint();
            }
            repaint();
            return;
        } else if (screen == 1) { // Instructions
            screen = 23;
            // Each visit builds a fresh ScrollingText, so the instructions always open at the top.
            infoPanel = new ScrollingText(this, textFont, "VIDEO POKER IS PLAYED BY DEALING 5 CARDS FACE UP TO THE PLAYER. THE PLAYER THEN CHOOSES WHICH CARDS TO KEEP. THE PLAYER CAN CHOOSE TO KEEP FROM NONE TO ALL OF THE CARDS. THE DISCARDED CARDS ARE REPLACED AND THE FINAL HAND IS RANKED. IF THERE IS A WINNING HAND, OTHERWISE THE PLAYER LOOSES THEIR BET.\n-------------------\n-ARROW KEYS- \nMOVE POINTER \n \n-1,2,3,4,5- \nSELECT CARDS TO HOLD \n \n-7- \nDEAL OR DRAW \n \n-9- \nCHANGE BET");
            repaint();
            return;
        } else if (screen == 2) { // Music on/off
            // Only flips the flag; the music itself starts or stops later, when a game starts,
            // resumes, pauses or ends.
            if (musicEnabled) {
                musicEnabled = false;
            } else {
                musicEnabled = true;
            }
            repaint();
            return;
        } else if (screen == 3) { // Score board
            screen = 22;
            repaint();
            return;
        } else if (screen == 4) { // Global Score
            screen = 26;
            infoPanel = new ScrollingText(this, textFont, "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility.");
            repaint();
            return;
        } else if (screen == 26) {
            // The midlet's menu screen is given state 10, made the current Displayable and
            // started, so this canvas stops being shown.
            midlet.menuScreen.state = 10;
            VideoPoker.currentDisplay.setCurrent(midlet.menuScreen);
            midlet.menuScreen.start();
            repaint();
            return;
        } else if (screen == 27) {
            VideoPoker.currentDisplay.setCurrent(midlet.scoreForm);
            repaint();
            return;
        } else if (screen == 5) { // About
            // While a game is paused, the About slot opens the quit-game dialog instead of the
            // about text, matching the alternate label drawn on the menu.
            if (inGame) {
                screen = 12;
            } else {
                infoPanel = new ScrollingText(this, textFont, "DID YOU KNOW THAT FUGU IS A FATAL DELICACY? NOW EXPERIENCE THE SAME HEART POUNDING YET  DELICIOUSLY PREPARED MENU OF GAMES AT WWW.BLUEHARBOR.EXAMPLE. WHAT R U WAITING FOR? GET HOOKED! \n-------------------\n\nDEVELOPED BY NORTHWIND STUDIO, EXAMPLE CITY. ALL RIGHTS RESERVED. NOV, 2007.\nCREDITS:\nDEVELOPMENT HOUSE - NORTHWIND STUDIO\nPORTING HOUSE - NORTHWIND STUDIO\nDESIGNED & PUBLISHED BY - BLUEHARBOR LTD.\nVISIT WWW.NORTHWIND-STUDIO.EXAMPLE");
                screen = 24;
            }
            repaint();
            return;
        } else if (screen == 6) { // Exit
            // Exit during a paused game keeps the bank as score, clears game state and offers
            // score submission. Otherwise it ends the frame loop and destroys the MIDlet.
            if (inGame) {
                score = (int) midlet.practiceBank;
                resetState();
                infoPanel = new ScrollingText(this, textFont, "Before quitting submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)");
                screen = 27;
                inputLocked = false;
                repaint();
                return;
            } else {
                stopGameThread();
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
                return;
            }
        } else if (screen == 10) {
            return;
        } else if (screen == 25) { // quit confirmation
            stopGameThread();
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;
        } else if (screen == 21) { // pay ratio selection screen & Option screen

            // Leaving the mode screen always goes through the loading bar, which starts a new game
            // unless a reload is pending.
            inputLocked = true;
            screen = 20;
            repaint();
            return;
        } else if (screen == 12) { // game quit screen
            // Confirming the quit-game dialog takes the same path as Exit with a paused game: keep
            // the score, reset, then ask about submitting it.
            score = (int) midlet.practiceBank;
            resetState();
            infoPanel = new ScrollingText(this, textFont, "Before quitting submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)");
            screen = 27;
            inputLocked = false;
            repaint();
            return;
        } // high score screen
        else if (screen == 22) {
            screen = 3;
            repaint();
            return;
        }  // rules screen
        else if (screen == 23) {
            screen = 1;
            repaint();
            return;
        }  // about screen
        else if (screen == 24) {
            screen = 5;
            repaint();
            return;
        }  // new game creation screen
        else if (screen == 16) {
            inputLocked = true;
            screen = 20;
            repaint();
            return;
        }  // gameover screen
        else if (screen == 14) {
            // Leaving the game-over screen stops the music if it was on, clears game state and
            // returns to the first menu item.
            if (musicEnabled) {
                VideoPoker.stopBackgroundMusic();
            }
            resetState();
            screen = 0;
            inputLocked = false;
            repaint();
            return;
        } else if (screen == 15) {
            screen = 10;
            inputLocked = true;
            repaint();
            return;
        }
    }

    /**
     * Handles right soft key press
     *
     */
    private void goBack() {
        // Handles the right soft key. Every branch first checks the current screen, and on screens
        // without a branch the key does nothing.
        if (screen == 10) {
            pauseToMenu();
            return;
        } else if (screen == 12) { // game quit screen
            // Backing out of the quit dialog goes to the game-over screen if a reload was pending.
            // Otherwise it returns to the menu with inGame unchanged, so the game can still be
            // resumed.
            if (pendingReload) {
                pendingReload = false;
                screen = 14;
            } else {
                screen = 0;
            }
            repaint();
            return;
        }// pay ratio & Option screen
        else if (screen == 21) {
            // Toggles between the two modes, and the mode screen is redrawn with the other
            // advertise line.
            if (mode == 1) {
                mode = 2;
            } else {
                mode = 1;
            }
            repaint();
            return;
        }  // quit game screen
        else if (screen == 25) {
            screen = 0;
            repaint();
            return;
        } // global score screen
        else if (screen == 26) {
            screen = 4;
            repaint();
            return;
        }  // submit score screen
        else if (screen == 27) {
            // NO on the submit prompt still saves the score locally, then resets the midlet before
            // returning to the menu.
            saveScore();
            midlet.reset();
            screen = 0;
            repaint();
            return;
        }  // new game creation screen
        else if (screen == 16) {
            screen = 10;
            inputLocked = true;
            repaint();
            return;
        }
    }

    /**
     * Handles hide notify event
     *
     */
    public final void hideNotify() {
        // Music stops whenever the canvas is hidden; if that happens during play, it is remembered
        // so showNotify can put the player in the menu.
        if (musicEnabled) {
            VideoPoker.stopBackgroundMusic();
        }
        if (screen == 10) {
            pausedInMenu = true;
        }
    }

    /**
     * Handles show notify event
     *
     */
    public final void showNotify() {
        // Coming back after being hidden mid-game lands on the menu with inGame set, so New Game
        // resumes the game instead of starting a new one.
        if (pausedInMenu) {
            inGame = true;
            pausedInMenu = false;
            inputLocked = false;
            screen = 0;
        }
        repaint();
    }

    /**
     * Resetting values
     *
     */
    private void resetState() {
        // Only resets game-flow flags and the mode; the game object and scores are left as they
        // are.
        try {
            inGame = false;
            inputLocked = false;
            mode = 1;
        } catch (Exception en) {
        }
    }

    /**
     * Starting a new game of 5-Poker
     *
     */
    private void startNewGame() {
        // The midlet builds the game, and this canvas keeps a reference to it. State 1 is set and
        // one tick runs before the first game frame.
        midlet.reset();
        midlet.newGame();
        game = midlet.game;
        game.screenState = 1;
        repaint();
        game.tick();
        // Applies the music setting at game start: music plays only if enabled and is explicitly
        // stopped otherwise.
        if (!musicEnabled) {
            VideoPoker.stopBackgroundMusic();
        } else {
            VideoPoker.playBackgroundMusic();
        }
    }

    /**
     * Draw the given text string
     *
     */
    private void drawText(int fontType, Graphics g, String text, int x, int y) {
        // Font types: 1 is the highlighted title font, 2 the plain menu font, 4 the main text font
        // and 5 the second text font. Type 3 and any other value draw nothing.
        switch (fontType) {
            case 1:
                titleFont.drawString(g, text, x, y);

                break;
            case 2:
                menuFont.drawString(g, text, x, y);
                break;
            case 3:
                break;
            case 4:
                textFont.drawString(g, text, x, y);
                break;
            case 5:
                textFontAlt.drawString(g, text, x, y);
                break;
        }
    }

    /**
     * Schedule screen state change
     *
     */
    private void scheduleScreenChange(int count, int mode) {
        // The change happens 2.5 s from now; scheduleTimer takes an absolute time in milliseconds
        // despite its parameter name.
        scheduleTimer(System.currentTimeMillis() + 2500L, count, mode);
    }

    /**
     * Schedule screen state change
     *
     */
    private void scheduleTimer(long delay, int count, int mode) {
        // A Date for the absolute time is built, and a new Timer runs one task at that moment. The
        // task cancels its own Timer once its count reaches zero, so with a count of 1 it acts on
        // its only run.
        Calendar cal = Calendar.getInstance();
        Date next = cal.getTime();
        next.setTime(delay);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            private Timer scheduledTimer;
            private int taskMode;
            public int remaining;

            public void run() {
                // Task mode 1 switches from the loading screen to the logo and resets
                // frameCounter; mode 2 switches from the logo to the splash; mode 3 re-enables key
                // input.
                if (taskMode == 1) {
                    remaining--;
                    if (remaining == 0) {
                        repaint();
                        scheduledTimer.cancel();
                        screen = 112;
                        frameCounter = 0;
                    }
                } else if (taskMode == 2) {
                    remaining--;
                    if (remaining == 0) {
                        repaint();
                        scheduledTimer.cancel();
                        screen = 99;
                        return;
                    }
                } else if (taskMode == 3) {
                    remaining--;
                    if (remaining == 0) {
                        scheduledTimer.cancel();
                        inputDisabled = false;
                    }
                }
            }

            {
                // The instance initializer copies the Timer, the mode and the count into the task,
                // so the task can cancel its own Timer.
                this.scheduledTimer = timer;
                this.taskMode = mode;
                this.remaining = count;
            }
        }, next);
    }

    /**
     * Clear screen with a black background
     *
     */
    private void clearScreen(Graphics g) {
        // Uses the real display size from super, not the overridden getters, so the whole screen
        // is blacked out even when the background image is smaller.
        g.setClip(0, 0, super.getWidth(), super.getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, super.getWidth(), super.getHeight());
    }

    /**
     * Draws only a w by h window of the image, showing the part that starts at (opX, opY) in the
     * image at (x, y) on screen. The panel's arrows take 7 by 4 px from the pointer image: offset
     * (0, 4) for the down arrow and (7, 0) for the up arrow. The clip is left set afterwards.
     */
    public static void drawClipped(Graphics g, Image image, int x,
            int y, int w, int h,
            int opX, int opY) {

        g.setClip(x, y, w, h);
        g.drawImage(image, x - opX, y - opY, 0);
    }

    /**
     * Leaves the running game for the main menu, keeping it resumable
     *
     */
    public final void pauseToMenu() {
        // Music stops, and the menu opens at the first item with inGame set, so selecting New Game
        // resumes this game.
        if (musicEnabled) {
            VideoPoker.stopBackgroundMusic();
        }
        screen = 0;
        inputLocked = false;
        inGame = true;

        repaint();
    }

    /**
     * Once the menu background is loaded, layout uses its size instead of the display size, so the
     * screens are sized to that image.
     */
    public final int getWidth() {
        if (menuBackground != null) {
            return menuBackground.getWidth();
        }
        return super.getWidth();
    }

    public final int getHeight() {
        if (menuBackground != null) {
            return menuBackground.getHeight();
        }
        return super.getHeight();
    }

    /**
     * Screen codes: 0 to 6 menu items, 10 game, 12 quit-game dialog, 13 game-over delay, 14 game
     * over, 15 start-game panel, 16 new-game dialog, 20 loading bar, 21 mode select, 22 local
     * scores, 23 instructions, 24 about, 25 quit dialog, 26 global scores, 27 submit prompt, 99
     * splash, 111 loading and 112 logo.
     */
    public int screen = 10;

    /**
     * Slides the visible window down one line until its end reaches the last line. For example,
     * with four lines: 0 to 2, then 1 to 3, then 2 to 4, then it stays put.
     */
    private void scrollPageDown() {
        if (pageCount > minPages) {
            if (pageEnd != pageCount) {
                pageStart++;
                pageEnd++;
            }
        }
    }

    private void scrollPageUp() {
        if (pageCount > minPages) {
            if (pageStart > 0) {
                pageStart--;
                pageEnd--;
            }
        }
    }

    private void saveScore() {
        ScoreSubmitter sc = new ScoreSubmitter();
        String[][] scoreSheet = sc.getScores();
        try {

            // With fewer than five stored scores, the balance is added and null is passed as the
            // second argument. With five or more, it is added only if it beats the score in row 0,
            // and that score is passed along.
            if (scoreSheet == null || scoreSheet.length == 0) {
                new ScoreSubmitter().addScore(game.getBalance() + "", null, midlet.scoreForm.playerName);
            } else if (scoreSheet.length < 5) {
                new ScoreSubmitter().addScore(game.getBalance() + "", null, midlet.scoreForm.playerName);
            } else if (game.getBalance() > (Integer.parseInt(scoreSheet[0][1]))) {
                new ScoreSubmitter().addScore(game.getBalance() + "", scoreSheet[0][1], midlet.scoreForm.playerName);
            }
        } catch (Exception e) {
            // A score in row 0 that is not a number makes parseInt throw; the exception is printed
            // and nothing is saved.
            e.printStackTrace();
        }
    }

    /**
     * Starts true, so keys are ignored through the loading, logo and splash screens until the
     * splash timer clears it.
     */
    private boolean inputDisabled = true;

    /**
     * value != false is simply value. The method stores it on the given canvas and returns the
     * stored value.
     */
    public static boolean setInputDisabled(MainCanvas canvas, boolean value) {
        return canvas.inputDisabled = value != false;
    }
}

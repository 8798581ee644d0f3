/*
 * Drives the user interface of a five-card video poker game on a MIDP canvas. It lays out a board
 * of at most 352 by 416 pixels and loads image resources, then draws the menus, dialogs, status
 * popups and the playing table into an off-screen image that paint copies to the canvas. Input
 * arrives as command strings through handleCommand or as raw keys through handleKey, and the
 * branch taken depends on the integer screenState that the most recent show or render method
 * stored. Two timers run every tickPeriodMs: tick advances the card-reveal animation, the
 * winning-card blink and timed messages, and a watchdog replaces the tick timer when it stalls.
 * Drawing code claims the buffer with waitForFrame(true) and releases it by clearing frameBusy
 * before setting repaintPending. Money, settings, counters and server work live on the VideoPoker
 * object and its session, which this code reads and updates.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Fields are read and written both from the two timer threads and from command and key callbacks;
 * apart from the frameBusy handshake around drawing, nothing here orders those accesses.
 */
public final class GameScreen {
  /**
   * Its label feeds the left label bar in drawLabels, and the same object is added to the log-in
   * form so that pressing it there reaches handleCommand with the "OK" string.
   */
  private Command okCommand;

  private Command cancelCommand;

  /**
   * The four corner images are drawn over the ring borders by drawFrameBorders, and each one is
   * skipped while it is null.
   */
  private Image cornerTopLeft;

  private Image cornerTopRight;

  private Image cornerBottomLeft;

  private Image cornerBottomRight;

  /**
   * Eight strips of glyphs, each 16 cells wide; drawText picks a strip by character range and
   * shows one cell by clipping, so cellWidth is a strip's width divided by 16.
   */
  private Image[] glyphImages;

  /**
   * Four suit cells side by side; drawCard and drawCardRow clip to one cell and shift the strip
   * left by suit index times the cell width.
   */
  private Image suitsImage;

  private Image cursorImage;

  private Image cardBackImage;

  private Image iconImage;

  /**
   * Thirteen rank cells in a row; drawCard takes a rank from this strip or from blackSuitImage
   * depending on the session's colour test for the slot.
   */
  private Image redSuitImage;

  private Image blackSuitImage;

  /**
   * Bank-menu advert, loaded on first display of the money menu and dropped when the player leaves
   * that menu with the Menu command.
   */
  public Image adImage;

  public Image gameAdImage;

  /**
   * Five ring colours for drawFrameBorders, which draws one ring per entry (two per entry on
   * boards wider than 176 pixels), so the array must hold at least five values.
   */
  private static int[] menuPalette = { 7566195, 11645361, 15066597, 6381921,
      11645361 };

  /**
   * Colours for the bottom label bars; drawLabelBar fills with index 2 and draws its upper stripe
   * with index 1.
   */
  private static int[] popupPalette = { 7370886, 16773823, 16768874 };

  /**
   * Period of both timers in milliseconds; the watchdog treats more than 500 ms without a tick,
   * two periods at 250, as a stall.
   */
  public int tickPeriodMs;

  /**
   * Sized boardWidth by boardHeight and recreated by layoutBoard; all screens draw here and paint
   * only copies it.
   */
  public Image backBuffer;

  public Graphics backGraphics;

  private VideoPoker game;

  /**
   * Set to null and then replaced while restartStalledTimer runs; the scheduled tasks test it for
   * null so a tick does not run in that gap.
   */
  public Timer animTimer;

  public Timer watchdogTimer;

  public int screenWidth;

  public int screenHeight;

  /**
   * Left and top margins that centre the board on a canvas larger than the board; zero when the
   * canvas is smaller.
   */
  private int offsetX;

  private int offsetY;

  private int boardWidth;

  private int boardHeight;

  private long splashStart;

  /**
   * The show methods set this as their last step: 3 exit dialog, 4 about, 5 payouts, 6 help menu,
   * 7 help page, 8 settings, 9 bank menu, 15 log-in form, 16 balances, 17 withdraw, 18 deposit, 19
   * sound prompt, 20 table, 21 bet picker, 22 forfeit prompt, and showConnecting's argument for
   * the message screens; 1 means the splash is up.
   */
  public int screenState;

  /**
   * Set by each finished drawing pass; tick consumes it and pushes the buffer to the canvas, so
   * drawing done between ticks becomes visible at the next tick.
   */
  private boolean repaintPending;

  /**
   * True while one thread is drawing into backBuffer; waitForFrame polls it and the drawing method
   * clears it when done.
   */
  private boolean frameBusy;

  /**
   * Size of one glyph cell taken from the first glyph strip; most menu geometry is expressed in
   * multiples of these two values.
   */
  private int cellWidth;

  private int cellHeight;

  /**
   * Indexed UI strings filled by loadTexts; several screens use arithmetic on indexes, such as 29
   * plus hand rank for hand names and 49 plus choiceIndex for help titles, so the order of entries
   * matters.
   */
  public String[] texts;

  /**
   * Seven main-menu labels in the order onSelectMenu tests menuIndex: play, bank, options, help,
   * payouts, about, exit.
   */
  private String[] menuLabels;

  /**
   * Chooses the onSelectMenu branch; showHome calls onSelectMenu directly, so this value also
   * decides what the home action does.
   */
  private int menuIndex;

  /**
   * Settings row: 0 sound mode, 1 practice or compete mode, 2 whether to ask about the jackpot; it
   * also places the settings cursor.
   */
  private int settingIndex;

  /**
   * Bank menu row: 0 log in or log out, 1 balances, 2 withdraw, 3 deposit.
   */
  private int bankIndex;

  /**
   * Index into betOptions shown by the bet picker and confirmed by the Select command.
   */
  private int betIndex;

  /**
   * Read from the MIDlet-Version application property; a missing property gives null, which string
   * concatenation in the about text turns into "null".
   */
  private static String versionText;

  /**
   * Page handed to drawWrappedText by the about, payouts and help screens; the Next command
   * increments it and the menu actions reset it to 0.
   */
  private int pageIndex;

  /**
   * Holds drawWrappedText's result for the last page drawn: true when the final word of the text
   * landed on that page.
   */
  private boolean textOverflow;

  /**
   * Help submenu row: 0 gameplay, 1 controls, 2 game modes; showHelpPage uses texts[49 +
   * choiceIndex] as its title.
   */
  private int choiceIndex;

  /**
   * drawLabels draws the soft-key label bars only while this is true.
   */
  private boolean showLabels;

  /**
   * Adds a small key tag box to each label bar and shrinks the bank-menu advert area by one label
   * height.
   */
  private boolean showKeyTags;

  /**
   * Dots appended to the connecting title: one more per animated showConnecting call, up to seven,
   * then back to one.
   */
  public String dotsText;

  /**
   * Last non-null title passed to showConnecting, kept so that a call with a null title can redraw
   * with new dots.
   */
  public String titleText;

  /**
   * Set when a server request starts and reset to 0 on Cancel.
   */
  public long connectStart;

  /**
   * Trimmed log-in field text, kept so that the form can be refilled and the bank menu can retry a
   * log-in without asking again.
   */
  private String screenName;

  private String password;

  /**
   * Set once balances have been shown; while true, the withdraw item opens the amount form
   * directly instead of asking the server for balances first.
   */
  private boolean formOpen;

  /**
   * Amount shown on the withdraw and deposit forms as "$" plus this text plus an underscore caret;
   * handed to the session when OK is pressed.
   */
  private String amountText;

  /**
   * Geometry fields from headerHeight down to adY are outputs of layoutPlayfield; drawHud and
   * drawHoldBanner overwrite panelTop and footerY with fixed values.
   */
  private int headerHeight;

  private int panelTop;

  private int panelWidth;

  private int cardAreaHeight;

  private int panelLeft;

  private int cardY;

  /**
   * Text of the popup drawn by drawHud; showMessage sets it and tick replaces it when its time
   * runs out.
   */
  private String messageText;

  private int rowHeight;

  private int labelHeight;

  private int slotWidth;

  private int slotHeight;

  private int slotGap;

  private int slotStartX;

  private int buttonHeight;

  private int footerY;

  private int bottomMargin;

  private int adY;

  /**
   * Five hold flags for the current hand, sent to the session on the draw; after a win
   * updateHoldBlink reuses them to flash the winning cards.
   */
  private boolean[] heldCards;

  /**
   * Table cursor: 0 to 4 are card slots, 7 the deal or draw button and 9 the bet button; other
   * values select nothing.
   */
  private int cursorPos;

  /**
   * The three allowed bets; index 0 is the smallest, which also sets the minimum compete bank that
   * still allows play.
   */
  private final int[] betOptions = { 50, 100, 200 };

  /**
   * Set after Select starts a deal or draw; the next tick runs finishDrawPhase, which asks the
   * session for cards before any card is revealed.
   */
  private boolean resultPending;

  /**
   * True while the reveal animation belongs to a draw, so that its end calls resolvePayout instead
   * of prompting for holds.
   */
  private boolean drawPhase;

  /**
   * True while cards are being revealed; handleKey, the Select command and the left button drawing
   * all check it.
   */
  private boolean dealInProgress;

  /**
   * True between a deal and its draw, while the player chooses cards to hold.
   */
  private boolean holdPhase;

  /**
   * Set by startGame so that all five slots show card backs until the first deal clears it.
   */
  private boolean hideHands;

  /**
   * Slots still waiting to be revealed; updateDealing clears one per reveal step and drawCard
   * shows a card back for a pending slot.
   */
  private boolean[] cardPending;

  private boolean[] cardRevealed;

  /**
   * Time a timed message was shown, or 0 for a message that stays; it expires once this plus
   * messageDuration is in the past.
   */
  private long messageDeadline;

  private long messageDuration;

  /**
   * Popup style: 1 also draws the win marker and amount, 2 always draws the text, 0 draws the text
   * only while messageVisible is set.
   */
  private int messageKind;

  /**
   * Follow-up text shown when the current message expires; an empty value makes tick show the
   * jackpot prompt, the low-bank warning or the balance summary instead.
   */
  private String pendingMessage;

  /**
   * Counts ticks during a reveal; a card is revealed on even counts only, which finishDrawPhase
   * relies on when it resets the count to 0.
   */
  private long dealTicks;

  /**
   * Blink counter for winning cards: resolvePayout starts it at 1, tick advances it while it is
   * non-zero, and it returns to 0 on the ninth tick.
   */
  private long holdTicks;

  /**
   * Cell sizes cut from the suit strip (four cells) and the rank strips (thirteen cells) by
   * loadImages.
   */
  private int suitCellWidth;

  private int suitCellHeight;

  private int rankCellWidth;

  private int rankCellHeight;

  private boolean messageVisible;

  /**
   * Time of the last tick; the watchdog compares it with the clock, and resolvePayout pushes it
   * forward while it sleeps on the timer thread.
   */
  private long lastTick;

  /**
   * Makes only the first reveal step of a deal or draw start a sound.
   */
  private boolean playDealSounds;

  /**
   * Throttles hold sounds to one per 500 ms in toggleHold.
   */
  private long lastSelectTime;

  private boolean animateDots;

  /**
   * Set by answering Yes to the points-and-trophies prompt; Back from the help page then starts a
   * game instead of returning to the help menu.
   */
  private boolean jackpotCollect;

  /**
   * Once the watchdog has replaced the tick timer this stays true, and toggleHold stops starting
   * select and deselect sounds.
   */
  private boolean timerRestarted;

  /**
   * Set by a royal flush in compete mode; it changes the Yes and No handling on the table and the
   * message tick shows after the win popup.
   */
  private boolean jackpotWon;

  public MainCanvas canvas;

  private Image betBackground = null;

  private Image playBackground = null;

  private Image popupImage = null;

  private Image[] buttonImages = null;

  private Image winSelectImage = null;

  private Image[] actionButtons = null;

  private Image numberFont = null;

  /**
   * Bitmap digit renderer built from numberFont in the constructor; the HUD, bet picker and card
   * buttons draw numbers with it.
   */
  private BitmapFont fontRenderer;

  private Image cardBackground = null;

  private Image cardSideImage = null;

  private Image[] numberButtons = null;

  /**
   * Vertical step between payout rows used by positionWinMarker.
   */
  public int payoutScale = 13;

  /**
   * The bank box fields give a fixed rectangle in which drawHud centres the balance text.
   */
  public int bankBoxX = 5;

  public int bankBoxY = 14;

  public int bankBoxWidth = 84;

  public int bankBoxHeight = 18;

  /**
   * Fixed rectangle in which drawHud centres the current bet.
   */
  public int betBoxX = 101;

  public int betBoxY = 14;

  public int betBoxWidth = 55;

  public int betBoxHeight = 18;

  /**
   * Fixed rectangle in which drawHud centres the amount of a win message.
   */
  public int popupTextX = 181;

  public int popupTextY = 14;

  public int popupTextWidth = 56;

  public int popupTextHeight = 18;

  public int popupBottomY = 177; // box bottom Y

  public int popupRightMargin = 10; // box right X margin

  /**
   * False until drawHud has finished once; only later calls draw the balance, bet, win amount and
   * win marker.
   */
  public boolean hudDrawn = false;

  /**
   * Top-left of the win marker image, set by positionWinMarker from the winning hand's name.
   */
  public int popupX = 0;

  public int popupY = 0;

  /**
   * Bet picker rows: row i starts at betListY + i * (betRowHeight + betRowGap), so with these
   * values at y 96, 117 and 138, centred within betListWidth from betListX.
   */
  public int betListY = 96;

  public int creditY = 213;

  public int betListX = 111;

  public int betListWidth = 85;

  public int betRowHeight = 14;

  /**
   * Fixed rectangle in which the bet picker centres the current balance.
   */
  public int creditX = 77;

  public int creditWidth = 95;

  public int creditHeight = 18;

  public int betRowGap = 7;

  /**
   * Builds the screen in a required order: layoutBoard creates the back buffer before anything
   * draws, loadImages loads numberFont before the font renderer is built from it, loadTexts runs
   * after layout because several labels depend on boardWidth, and the timers start last.
   */
  public GameScreen(VideoPoker game, MainCanvas canvas) {
    int[] colors = { 2676479, 8581631, 4473924 };
    this.canvas = canvas;
    this.okCommand = new Command("OK", Command.OK, 1);
    this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    this.cornerTopLeft = null;
    this.cornerTopRight = null;
    this.cornerBottomLeft = null;
    this.cornerBottomRight = null;
    this.glyphImages = null;
    this.suitsImage = null;
    this.cursorImage = null;
    this.cardBackImage = null;
    this.iconImage = null;
    this.redSuitImage = null;
    this.blackSuitImage = null;
    this.adImage = null;
    this.gameAdImage = null;
    // Set before startAnimation and startWatchdog read it as the timer period.
    this.tickPeriodMs = 250;
    this.splashStart = 0;
    this.screenState = 0;
    this.repaintPending = false;
    this.frameBusy = false;
    this.cellWidth = 0;
    this.cellHeight = 0;
    this.menuIndex = 0;
    this.settingIndex = 0;
    this.bankIndex = 0;
    this.betIndex = 0;
    this.pageIndex = 0;
    this.textOverflow = false;
    this.choiceIndex = 0;
    this.showLabels = false;
    this.showKeyTags = false;
    this.dotsText = "";
    this.titleText = "";
    this.screenName = "";
    this.password = "";
    this.formOpen = false;
    this.amountText = "";
    this.messageText = "";
    // All per-card arrays hold exactly five entries, one per card slot; the loops elsewhere use
    // the literal 5.
    this.heldCards = new boolean[5];
    this.cardPending = new boolean[5];
    this.cardRevealed = new boolean[5];
    this.holdTicks = 0;
    this.messageVisible = false;
    this.lastTick = 0;
    this.lastSelectTime = 0;
    this.animateDots = false;
    this.jackpotCollect = false;
    this.timerRestarted = false;
    this.jackpotWon = false;

    this.game = game;
    layoutBoard();
    loadImages();
    // Per-character advance widths handed to BitmapFont together with the cell size and the glyph
    // image.
    int[] charWidths = { 7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 6, 8, 8, 7, 7, 7, 7,
        7, 6, 7, 7, 9, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 4, 4,
        4, 9, 7, 9, 5, 5, 9, 6, 4, 4, 6, 7, 5, 7, 7, 12 };
    this.fontRenderer = new BitmapFont(7, 12, charWidths, numberFont);
    loadTexts();
    // Started before the watchdog so that the watchdog's first check finds a non-null animTimer.
    startAnimation();
    startWatchdog();
  }

  /**
   * Narrows the practice bank with an int cast, so a value outside the int range wraps.
   */
  public final int getBalance() {
    return (int) game.practiceBank;
  }

  public static boolean isDebugBuild() {
    return false;
  }

  /**
   * Records lastTick before scheduling so that the first check, 1 ms later, compares against now
   * and does not restart the fresh tick timer.
   */
  private void startWatchdog() {
    watchdogTimer = new Timer();
    lastTick = System.currentTimeMillis();

    TimerTask watchdogTask = new TimerTask() {
      private final GameScreen screen;

      {
        screen = GameScreen.this;
      }

      public final void run() {
        if (screen.animTimer != null) {
          GameScreen.runWatchdog(screen);
        }
      }
    };
    watchdogTimer.schedule(watchdogTask, 1L, tickPeriodMs);
  }

  /**
   * Each tick runs on this timer's thread, so the reveal animation, the blink, timed messages and
   * the payout flow all run there rather than on the event thread.
   */
  private void startAnimation() {
    animTimer = new Timer();
    TimerTask animTask = new TimerTask() {
      private final GameScreen screen;

      {
        screen = GameScreen.this;
      }

      public final void run() {
        // restartStalledTimer nulls the field before the replacement exists; this test keeps a
        // late run from ticking in that gap.
        if (screen.animTimer != null) {
          screen.tick();
        }
      }
    };
    animTimer.schedule(animTask, 1L, tickPeriodMs);
  }

  // Restarts the animation timer when it has not ticked for half a second.
  private void restartStalledTimer() {
    // With lastTick at 1000 and the clock at 1600, 1500 is earlier than 1600 and the timer is
    // replaced; at a 250 ms period that means two missed ticks.
    if (lastTick + 500L < System.currentTimeMillis()) {
      timerRestarted = true;
      // Cancelling the stalled timer first keeps two tick loops from running at the same time once
      // the new one starts.
      animTimer.cancel();
      animTimer = null;
      startAnimation();
    }
  }

  /**
   * Clamps the board to 352 by 416 and centres it. A 240 by 320 canvas gives offsets max(0, -56) =
   * 0 and max(0, -48) = 0 with a 240 by 320 board; a 400 by 500 canvas gives offsets 24 and 42
   * with the full 352 by 416 board.
   */
  private void layoutBoard() {
    int boardWidth = 352;
    int boardHeight = 416;

    this.screenWidth = canvas.getWidth();
    this.screenHeight = canvas.getHeight();

    this.offsetX = Math.max(0, (screenWidth - boardWidth) / 2);
    this.offsetY = Math.max(0, (screenHeight - boardHeight) / 2);

    this.boardWidth = Math.min(screenWidth, boardWidth);
    this.boardHeight = Math.min(screenHeight, boardHeight);

    // A new image replaces the old buffer, so backGraphics must be fetched again as the next line
    // does; drawing after a resize then goes to the new image.
    this.backBuffer = Image.createImage(this.boardWidth, this.boardHeight);
    this.backGraphics = this.backBuffer.getGraphics();
  }

  /**
   * Dispatches a command by its string and the current screenState. Strings are compared with ==,
   * so a caller must pass the same literal instances used here, such as "Menu" or "Select", for a
   * branch to match.
   */
  public final void handleCommand(String command) {
    if (command == "Exit") {
      showExitDialog();
      return;
    }
    // Yes answers whichever prompt screenState names: 3 quits, 24 opens the game-modes help page,
    // 20 with a jackpot collects it, 25 asks the server for the jackpot, 19 turns sounds on, 22
    // forfeits the hand and 23 switches to compete mode.
    if (command == "Yes") {
      if (screenState == 3) {
        VideoPoker.quit();
      } else {
        if (screenState == 24) {
          jackpotCollect = true;
          choiceIndex = 2;
          openGameplay();
        } else {
          if (screenState == 20 && jackpotWon) {
            jackpotWon = false;
            // A zero duration clears the timed popup before the connecting screen replaces the
            // table.
            showMessage("", "", 0, 0, false, false);
            connectStart = System.currentTimeMillis();
            dotsText = "";
            // State 10 with animation on is the connecting screen that each server request in this
            // method shows while the session works.
            showConnecting(10, texts[65], true);
            game.session.sendState(true, true);
          } else {
            if (screenState == 25) {
              connectStart = System.currentTimeMillis();
              dotsText = "";
              showConnecting(10, texts[65], true);
              game.session.sendState(false, true);
            } else {
              if (screenState == 19) {
                // Sound choice is saved before the splash so it outlasts this run; state 1 then
                // lets tick wait out the splash before it lays out the board and shows home.
                game.soundMode = VideoPoker.soundsOn;
                game.saveState();
                drawSplash();
                game.startTimer("logo", 1, 3250L, true);
                screenState = 1;
              } else {
                if (screenState == 22) {
                  // Clearing holdPhase and setting state 20 first makes the re-entrant Menu call
                  // take its return-home branch, which discards the held hand.
                  holdPhase = false;
                  screenState = 20;
                  handleCommand("Menu");
                } else {
                  if (screenState == 23) {
                    // The player agreed to compete mode, so the bank menu opens with its bank
                    // functions enabled.
                    game.competeMode = true;
                    showMoneyMenu(true);
                  }
                }
              }
            }
          }
        }
      }
      return;
    }
    // No answers the same prompts the other way: exit cancelled goes home, sound prompt turns
    // sounds off, forfeit refused resumes the hand with the hold prompt, compete refused shows the
    // bank menu in practice mode, and the two pre-game prompts start play.
    if (command == "No") {
      if (screenState == 3) {
        showHome();
      } else {
        if (screenState == 19) {
          game.soundMode = VideoPoker.soundsOff;
          game.saveState();
          drawSplash();
          screenState = 1;
        } else {
          if (screenState == 22) {
            showMessage(texts[38], texts[39], 4000L, 0, true, false);
            renderGame();
          } else {
            if (screenState == 23) {
              showMoneyMenu(true);
            } else {
              if (screenState == 24 || screenState == 25) {
                startGame();
              } else {
                // Declining to collect a jackpot clears the flag and shows the balance summary
                // with duration 0, so it stays until another message replaces it.
                if (jackpotWon) {
                  jackpotWon = false;
                  showMessage(
                      texts[1]
                          + (boardWidth >= 144 ? ": " : ":")
                          + ServerSession.formatCredits(
                              game.competeMode ? game.competeBank : game.practiceBank,
                              boardWidth < 144)
                          + " \n "
                          + texts[9]
                          + (boardWidth >= 144 ? ": " : ":")
                          + ServerSession.formatCredits(game.bet, false),
                      "", 0, 0, false, false);
                  renderGame();
                }
              }
            }
          }
        }
      }
    } else {
      // Menu returns home from the information screens and from the table while no hand is held;
      // on the table during a hold it asks before forfeiting.
      if (command == "Menu") {
        if (screenState == 4 || screenState == 5 || screenState == 6
            || screenState == 7 || screenState == 8 || screenState == 9
            || (screenState == 20 && !holdPhase)) {
          // Stops the timed popup and the win blink, so tick does not redraw the table over the
          // menu.
          messageDeadline = 0L;
          holdTicks = 0;
          // Settings and bank changes are persisted when leaving those screens.
          if (screenState == 8 || screenState == 9) {
            game.saveState();
          }
          if (screenState == 9) {
            // Leaving the bank menu drops its advert and the log-in form, so the next visit builds
            // them again, and resets formOpen so a withdraw first fetches fresh balances.
            adImage = null;
            game.session.screenNameField = null;
            game.session.passwordField = null;
            game.session.form = null;
            formOpen = false;
            System.gc();
          } else if (screenState == 20) {
            // Leaving the table stops the current sound, frees the table advert and restarts the
            // theme when sounds are on.
            game.stopTimer();
            gameAdImage = null;
            System.gc();
            if (game.soundMode == VideoPoker.soundsOn) {
              game.startTimer("theme", -1, -1L, true);
            }
          }
          showHome();
        } else {
          if (screenState == 20) {
            messageDeadline = 0L;
            showForfeitPrompt();
          }
        }
      } else {
        // Next advances one page on the about, payouts or help screens and redraws them; the page
        // draw records in textOverflow whether it was the last page.
        if (command == "Next") {
          if (screenState == 4) {
            pageIndex++;
            showAboutPage();
          } else {
            if (screenState == 5) {
              pageIndex++;
              showPayoutsPage();
            } else {
              if (screenState == 7) {
                pageIndex++;
                showHelpPage();
              }
            }
          }
        } else if (command == "Back" && screenState == 7) {
          if (jackpotCollect) {
            startGame();
          } else {
            showHelpMenu();
          }
        } else if (command == "Back"
            && (screenState == 16 || screenState == 17 || screenState == 18)) {
          showMoneyMenu(true);
        } else if (command == "Back" && screenState == 21) {
          renderGame();
        } else if (command == "OK" && screenState == 14) {
          showMoneyMenu(true);
        } else if (command == "OK" && screenState == 27) {
          showBalances();
        } else if (command == "OK" && screenState == 28) {
          showWithdrawForm();
        } else if (command == "OK" && screenState == 26) {
          startGame();
        } else {
          if (command == "OK" && screenState == 15) {
            // Reads the form opened by onSelectMoney, which also set state 15, and starts the
            // log-in with the trimmed values.
            screenName = game.session.screenNameField.getString().trim();
            password = game.session.passwordField.getString().trim();
            connectStart = System.currentTimeMillis();
            dotsText = "";
            showConnecting(10, texts[65], true);
            game.session.startLogin(this.screenName, this.password);
          } else {
            if (command == "OK" && (screenState == 17 || screenState == 18)) {
              // Only state 18, the deposit form, sends a deposit; state 17 sends a withdraw of the
              // same typed amount.
              boolean deposit = screenState == 18;
              connectStart = System.currentTimeMillis();
              dotsText = "";
              showConnecting(10, texts[65], true);
              game.session.startTransfer(amountText, deposit);
            } else {
              // Cancel stops the running request and returns to the screen that fits the session
              // mode: a new game for 'p', the table for 'j', otherwise the bank menu.
              if (command == "Cancel") {
                game.session.running = false;
                connectStart = 0;
                if (game.session.mode == 'p') {
                  startGame();
                } else {
                  if (game.session.mode == 'j') {
                    renderGame();
                  } else {
                    showMoneyMenu(true);
                  }
                }
              } else {
                if (command == "Practice" && screenState == 20) {
                  // A 1 ms duration makes the popup expire on the next tick, which then shows the
                  // balance summary for the new mode.
                  showMessage("", "", 1L, 0, false, false);
                  game.competeMode = true;
                  renderGame();
                } else {
                  if (command == "Change" && screenState == 8) {
                    // The sound row cycles soundMode through 0, 1 and 2 with (mode + 1) % 3, so 2
                    // wraps to 0; the theme stops for any mode but the sounds-on one and restarts
                    // for it.
                    if (settingIndex == 0 && game.soundAvailable) {
                      game.soundMode = (game.soundMode + 1) % 3;
                      if (game.soundMode != VideoPoker.soundsOn) {
                        game.stopTimer();
                      } else {
                        if (game.soundMode == VideoPoker.soundsOn) {
                          game.startTimer("theme", -1, -1L, true);
                        }
                      }
                    } else {
                      // The mode row works only while logged in, and the jackpot-prompt row only
                      // in compete mode, matching the enabled colours showSettingsMenu draws.
                      if (settingIndex == 1 && game.playerName.length() > 0) {
                        game.competeMode = !game.competeMode;
                      } else if (settingIndex == 2 && game.competeMode) {
                        game.askJackpot = !game.askJackpot;
                      }
                    }

                    showSettingsMenu();
                  } else {
                    if (command == "Select" && screenState == 21) {
                      // In compete mode a bet above the bank is refused by redrawing the picker
                      // with the bet unchanged.
                      if (game.competeMode && game.competeBank < betOptions[betIndex]) {
                        showBetPicker();
                      } else {
                        // The chosen bet is confirmed with a 2.5-second popup and the table
                        // redrawn.
                        game.bet = betOptions[betIndex];
                        showMessage(
                            texts[59]
                                + ServerSession.formatCredits(game.bet,
                                    false), "", 2500L, 0, true, false);
                        renderGame();
                      }
                    } else {
                      if (command == "Select" && screenState == 2) {
                        onSelectMenu();
                      } else {
                        if (command == "Select" && screenState == 6) {
                          openGameplay();
                        } else {
                          if (command == "Select" && screenState == 9) {
                            onSelectMoney();
                          } else {
                            // Select is ignored while cards are being revealed.
                            if (command == "Select" && screenState == 20
                                && !dealInProgress) {
                              onDealOrDraw();
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Resets the per-hand state, puts the cursor on the deal button and greets the player; the
   * greeting adds the account e-mail only on boards at least 176 pixels wide.
   */
  private void startGame() {
    jackpotCollect = false;
    hideHands = true;
    holdPhase = false;
    resultPending = false;
    dealInProgress = false;
    cursorPos = 7;

    for (int i = 0; i < 5; i++) {
      heldCards[i] = false;
    }

    String welcome = texts[25];
    if (boardWidth >= 176 && game.playerEmail.length() > 0) {
      welcome = welcome + ", " + game.playerEmail;
    }
    // Kind 1 with a 3-second duration; when it expires tick shows the balance summary, because the
    // follow-up text is empty.
    showMessage(welcome + "!", "", 3000L, 1, true, false);
    renderGame();
    game.startTimer("start", 1, 2500L, true);
  }

  /**
   * Acts on menuIndex in the order of menuLabels.
   */
  private void onSelectMenu() {
    if (menuIndex == 0) {
      game.stopTimer();
      // A player who never logged in and has played more than four games is asked about points and
      // trophies about one time in five; nextInt() may be negative, but a remainder of 0 still
      // occurs for one value in five.
      if (!game.loggedInOnce && game.gamesPlayed > 4
          && VideoPoker.random.nextInt() % 5 == 0) {
        showConnecting(24, texts[78], false);
      } else if (game.askJackpot && game.competeMode) {
        showConnecting(25, texts[71], false);
      } else {
        startGame();
      }
    } else if (menuIndex == 1) {
      // Without an account name the bank item starts a log-in with the remembered name and
      // password; in practice mode it asks to switch to compete mode first.
      if (game.playerName.length() == 0) {
        connectStart = System.currentTimeMillis();
        dotsText = "";
        showConnecting(10, texts[65], true);
        game.session.startLogin(screenName, password);
      } else {
        if (game.playerName.length() > 0 && !game.competeMode) {
          showConnecting(23, texts[62], false);
        } else {
          showMoneyMenu(true);
        }
      }
    } else if (menuIndex == 2) {
      showSettingsMenu();
    } else if (menuIndex == 3) {
      showHelpMenu();
    } else if (menuIndex == 4) {
      pageIndex = 0;
      textOverflow = false;
      showPayoutsPage();
    } else if (menuIndex == 5) {
      pageIndex = 0;
      textOverflow = false;
      showAboutPage();
    } else if (menuIndex == 6) {
      handleCommand("Exit");
    }
  }

  /**
   * Opens the help page for the current choiceIndex at its first page.
   */
  private void openGameplay() {
    pageIndex = 0;
    textOverflow = false;
    showHelpPage();
  }

  /**
   * The sound is throttled to once per 500 ms and suppressed after a watchdog restart, but the
   * hold flag toggles on every call; two presses 300 ms apart play one sound and toggle twice.
   */
  private void toggleHold(int slot) {
    if (lastSelectTime + 500L < System.currentTimeMillis() && !timerRestarted) {
      if (heldCards[slot]) {
        game.startTimer("deselect", 1, 500L, true);
      } else {
        game.startTimer("select", 1, 500L, true);
      }
      lastSelectTime = System.currentTimeMillis();
    }
    heldCards[slot] = !heldCards[slot];
    renderGame();
  }

  /**
   * Select on the table means one of four things, chosen by holdPhase and cursorPos: toggle a
   * hold, deal, draw, or open the bet picker.
   */
  private void onDealOrDraw() {
    holdTicks = 0;
    if (holdPhase && cursorPos < 5 && cursorPos >= 0) {
      toggleHold(cursorPos);

    } else if (!holdPhase && cursorPos == 7
        && (game.competeBank >= game.bet || !game.competeMode)) {
      // deal a fresh hand
      game.stopTimer();
      dealInProgress = true;
      playDealSounds = true;

      // All five slots start pending, so the render below shows five card backs that updateDealing
      // then reveals one at a time.
      for (int i = 0; i < 5; i++) {
        cardPending[i] = true;
        cardRevealed[i] = true;
      }
      hideHands = false;
      renderGame();
      // Set after rendering; the next tick runs finishDrawPhase, which charges the bet and gets
      // cards before the first reveal.
      resultPending = true;

    } else {
      if (holdPhase && cursorPos == 7) {
        // draw replacements for the cards that are not held
        dealInProgress = true;
        playDealSounds = true;

        // Only slots without a hold are re-dealt; held slots keep their faces during the draw
        // animation.
        for (int i = 0; i < 5; i++) {
          if (!heldCards[i]) {
            cardPending[i] = true;
            cardRevealed[i] = true;
          }
        }
        renderGame();
        // Marks this animation as the draw so that its end calls resolvePayout.
        drawPhase = true;
        resultPending = true;

      } else {
        // The bet button works before a deal when the compete bank covers the smallest bet, or in
        // practice mode.
        if (!holdPhase && cursorPos == 9
            && (game.competeBank >= betOptions[0] || !game.competeMode)) {
          messageDeadline = 0L;
          // Points betIndex at the current bet so the picker opens on it; if the bet matches no
          // option, betIndex keeps its previous value.
          for (int i = 0; i < betOptions.length; i++) {
            if (betOptions[i] == game.bet) {
              betIndex = i;
            }
          }
          showBetPicker();
        } else {
          renderGame();
        }
      }
    }
  }

  /**
   * Handles the bank rows. Row 0 logs out or opens the log-in form; rows 1 to 3 only redraw the
   * menu in practice mode and otherwise start a balance request or open an amount form.
   */
  private void onSelectMoney() {
    if (bankIndex == 0 && game.playerName.length() > 0) {
      // Logging out with money still in the local compete bank shows a warning instead; with an
      // empty bank it clears the account, returns to practice mode, saves, and redraws without
      // counting an advert view.
      if (game.competeBank > 0) {
        showConnecting(14, texts[61], false);
      } else {
        game.competeMode = false;
        game.playerEmail = "";
        game.playerName = "";
        game.saveState();
        showMoneyMenu(false);
      }
    } else {
      if (bankIndex == 0 && game.playerName.length() == 0) {
        // The form is built once and reused; later visits only refill its fields with the
        // remembered strings.
        if (game.session.form == null) {
          game.session.screenNameField = new TextField(texts[57] + ":",
              this.screenName, 20, TextField.ANY);
          game.session.passwordField = new TextField(texts[58] + ":",
              this.password, 20, TextField.PASSWORD);
          game.session.form = new Form("ACME " + texts[6]);
          game.session.form.append(game.session.screenNameField);
          game.session.form.append(game.session.passwordField);
          game.session.form.addCommand(okCommand);
          game.session.form.addCommand(cancelCommand);
          game.session.form.setCommandListener(game.session);
        } else {
          game.session.screenNameField.setString(screenName);
          game.session.passwordField.setString(password);
        }
        // Switching the display to the form makes the session, set as the form's listener, receive
        // its commands; state 15 tells the OK branch to read the fields.
        VideoPoker.currentDisplay.setCurrent(game.session.form);
        screenState = 15;
      } else {
        if (bankIndex == 1) {
          if (!game.competeMode) {
            showMoneyMenu(false);
          } else {
            connectStart = System.currentTimeMillis();
            dotsText = "";
            showConnecting(10, texts[65], true);
            game.session.startBalanceRequest(false);
          }
        } else {
          if (bankIndex == 2) {
            if (!game.competeMode) {
              showMoneyMenu(false);
            } else {
              amountText = "";
              // After balances have been shown, withdraw opens the amount form directly; otherwise
              // it asks the server first with true, where the balances request uses false.
              if (formOpen) {
                showWithdrawForm();
              } else {
                connectStart = System.currentTimeMillis();
                dotsText = "";
                showConnecting(10, texts[65], true);
                game.session.startBalanceRequest(true);
              }
            }
          } else {
            if (bankIndex == 3) {
              if (!game.competeMode) {
                showMoneyMenu(false);
              } else {
                // Deposit opens its form at once, since the local compete bank it shows is already
                // known.
                amountText = "";
                showDepositForm();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Only the table, while no cards are being revealed, and the bet picker act on raw keys; key
   * code -7 pauses to the menu on the table and acts as Back in the picker.
   */
  public final void handleKey(int keyCode) {
    if (screenState == 20 && !dealInProgress) {
      if (keyCode == -7) {
        canvas.pauseToMenu();
      } else
        handleKeyAction(keyCode, canvas.getGameAction(keyCode));
    } else {
      if (screenState == 21) {
        if (keyCode == -7) {
          handleCommand("Back");
        } else
          handleBetKey(keyCode, canvas.getGameAction(keyCode));
      }
    }
  }

  /**
   * Moves one step with wrap-around: size 5, current 0, delta -1 gives 4, and current 4, delta 1
   * gives 0. An index past either end jumps to the opposite end rather than taking a remainder, so
   * a delta of 3 from 3 gives 0.
   */
  private static int wrapIndex(int size, int current, int delta) {
    int index = current + delta;
    if (index < 0) {
      index = size - 1;
    } else if (index >= size) {
      index = 0;
    }
    return index;
  }

  /**
   * Maps keys on the table to cursor moves or Select. During a hold, keys 1 to 5 pick card slots
   * and 7 the draw button; before a deal, 7 deals and 9 opens the bet picker.
   */
  private void handleKeyAction(int keyCode, int gameAction) {
    if (holdPhase
        && (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2
            || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4
            || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM7)) {
      int slot = 0;
      if (keyCode == Canvas.KEY_NUM1) {
        slot = 0;
      } else {
        if (keyCode == Canvas.KEY_NUM2) {
          slot = 1;
        } else {
          if (keyCode == Canvas.KEY_NUM3) {
            slot = 2;
          } else {
            if (keyCode == Canvas.KEY_NUM4) {
              slot = 3;
            } else {
              if (keyCode == Canvas.KEY_NUM5) {
                slot = 4;
              } else {
                if (keyCode == Canvas.KEY_NUM7) {
                  slot = 7;
                }
              }
            }
          }
        }
      }
      // With the cursor on the draw button, a digit toggles that card without moving the cursor;
      // otherwise the cursor moves to the slot and Select toggles the card there, or draws when
      // the key was 7.
      if (slot != 7 && cursorPos == 7) {
        toggleHold(slot);
      } else {
        cursorPos = slot;
        handleCommand("Select");
      }
    } else {
      if (!holdPhase
          && (keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9)) {
        if (keyCode == Canvas.KEY_NUM7) {
          cursorPos = 7;
        } else {
          if (keyCode == Canvas.KEY_NUM9) {
            cursorPos = 9;
          }
        }
        handleCommand("Select");
      } else {
        // The fire action and key code -6 both act as Select.
        if (gameAction == Canvas.FIRE || keyCode == -6) {
          handleCommand("Select");
        } else {
          // Before a deal the only targets are the two buttons, so up and down are turned into
          // left and right, which swap between positions 7 and 9.
          if (!holdPhase) {
            if (gameAction == Canvas.UP) {
              gameAction = Canvas.LEFT;
            } else if (gameAction == Canvas.DOWN) {
              gameAction = Canvas.RIGHT;
            }
          }
          // During a hold, up and down jump between the card row, landing on slot 0, and the draw
          // button.
          if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
            // jump between the card row and the deal button
            if (cursorPos != 7 && cursorPos != 9) {
              cursorPos = 7;
            } else {
              cursorPos = 0;
            }
          } else {
            // Left and right swap between the two buttons when one is selected and wrap around the
            // five cards otherwise.
            if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT
                || gameAction == Canvas.UP) {
              if (cursorPos == 7) {
                cursorPos = 9;
              } else {
                if (cursorPos == 9) {
                  cursorPos = 7;
                } else {
                  if (cursorPos < 5) {
                    cursorPos = wrapIndex(5, cursorPos, -1);
                  }
                }
              }
            } else {
              if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT
                  || gameAction == Canvas.DOWN) {
                if (cursorPos == 7) {
                  cursorPos = 9;
                } else {
                  if (cursorPos == 9) {
                    cursorPos = 7;
                  } else {
                    if (cursorPos < 5) {
                      cursorPos = wrapIndex(5, cursorPos, 1);
                    }
                  }
                }
              }
            }
          }
          // Redraws the table after a cursor move.
          renderGame();
        }
      }
    }
  }

  /**
   * Fire and key code -6 confirm the highlighted bet; keys 1 to 3 choose and confirm at once;
   * left, up, 4, right, down and 6 move with wrap-around and redraw the picker.
   */
  private void handleBetKey(int keyCode, int gameAction) {
    if (gameAction == Canvas.FIRE || keyCode == -6) {
      handleCommand("Select");
    } else {
      if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2
          || keyCode == Canvas.KEY_NUM3) {
        if (keyCode == Canvas.KEY_NUM1) {
          betIndex = 0;
        } else {
          if (keyCode == Canvas.KEY_NUM2) {
            betIndex = 1;
          } else {
            betIndex = 2;
          }
        }
        handleCommand("Select");
      } else {
        if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT
            || gameAction == Canvas.UP) {
          betIndex = wrapIndex(betOptions.length, betIndex, -1);
        } else {
          if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT
              || gameAction == Canvas.DOWN) {
            betIndex = wrapIndex(betOptions.length, betIndex, 1);
          }
        }
        showBetPicker();
      }
    }
  }

  /**
   * Runs every tick while cards are revealed and reveals one card on every second tick, about
   * every 500 ms at a 250 ms period. Each step reveals the first pending slot and counts how many
   * stay pending after it.
   */
  private void updateDealing() {
    int remaining = 0;
    int revealed = -1;
    dealTicks += 1;
    // reveal one card every second tick
    if (dealTicks % 2L == 0L) {
      // For a full deal the first step reveals slot 0 with 4 still pending, so the sound is
      // "deal5" with a 2500 ms duration; a draw of three cards starts "deal3" for 1500 ms.
      for (int i = 0; i < 5; i++) {
        if (cardPending[i]) {
          if (revealed > -1) {
            remaining++;
          } else {
            cardPending[i] = false;
            cardRevealed[i] = false;
            revealed = i;
          }
        }
      }
      // A step that finds nothing pending ends the animation: a draw goes to payout, and a deal
      // prompts for holds and saves the state.
      if (remaining == 0 && revealed == -1) {
        dealInProgress = false;
        if (drawPhase) {
          resolvePayout();
        } else {
          showMessage(texts[38], texts[39], 4000L, 0, true, false);
          renderGame();
          game.saveState();
        }
      } else {
        // Only the revealed slot is redrawn while the buffer is claimed, then released and queued
        // for the next repaint.
        waitForFrame(true);
        drawCard(revealed);
        frameBusy = false;
        repaintPending = true;
        if (playDealSounds) {
          game.startTimer("deal" + (remaining + 1), 1,
              (remaining + 1) * 500, true);
        }
        playDealSounds = false;
      }
    }
  }

  /**
   * Runs on the tick after a deal or draw starts. A deal shuffles, fills the hand, updates
   * counters, charges the bet and adds it to the jackpot; a draw replaces the cards without a
   * hold, using heldCards before they are cleared below.
   */
  private void finishDrawPhase() {
    resultPending = false;
    if (!drawPhase) {
      holdPhase = true;
      game.session.shuffle();
      game.session.replaceCards(true, heldCards);
      game.handsDealt += 1;
      if (game.competeMode) {
        // The compete bank has no floor here; deals check earlier that it covers the bet.
        game.competeBank = game.competeBank - game.bet;
      } else {
        // The practice bank never goes below -99999: at -99990 with a 50 bet, max(-100040, -99999)
        // gives -99999.
        game.practiceBank = Math.max(game.practiceBank - game.bet, -99999L);
      }
      game.handsPlayed += 1;
      game.jackpot += game.bet;
      game.newGameAdViews += 1;
      game.gameAdViews += 1;

      showMessage(texts[24]
          + ServerSession.formatCredits(game.bet, false), "", 3000L,
          0, true, true);
    } else {
      game.session.replaceCards(false, heldCards);
      holdPhase = false;
      showMessage(texts[40], "", 3000L, 0, true, true);
    }

    // Holds are cleared only after the session has read them, and dealTicks restarts at 0 so the
    // first reveal comes on the second tick.
    for (int i = 0; i < 5; i++) {
      heldCards[i] = false;
    }
    dealTicks = 0L;
  }

  /**
   * Flashes the winning cards on the card buttons: even counts copy the session's held flags into
   * heldCards, odd counts clear them, and the ninth count or finished clears them and stops.
   * Starting from 1, counts 2, 4, 6 and 8 show the cards, about four flashes over two seconds.
   */
  private void updateHoldBlink(boolean finished) {
    holdTicks += 1;
    if (holdTicks == 9 || finished) {
      holdTicks = 0;
      for (int i = 0; i < heldCards.length; i++) {
        heldCards[i] = false;
      }
    } else {
      if (holdTicks % 2L == 0L) {
        for (int i = 0; i < game.session.held.length; i++) {
          if (game.session.held[i]) {
            heldCards[i] = true;
          }
        }
      } else {
        for (int i = 0; i < heldCards.length; i++) {
          heldCards[i] = false;
        }
      }
    }
    // Only the five card buttons are redrawn, not the whole table.
    waitForFrame(true);
    for (int i = 0; i < 5; i++) {
      drawCardButton(i);
    }

    frameBusy = false;
    repaintPending = true;
  }

  /**
   * Scores the final hand: payout is the payout factor for the rank times the bet, so a factor of
   * 3 with a bet of 50 pays 150 into the active bank. Hand names come from texts[29 + rank], so
   * rank 0 is the first paying hand and 8 the royal flush.
   */
  private void resolvePayout() {
    holdPhase = false;
    drawPhase = false;

    int rank = game.session.evaluateHand();
    int payout = ServerSession.payoutFor(rank) * (int) game.bet;
    if (payout > 0) {
      holdTicks = 1;
      if (game.competeMode) {
        game.competeBank += payout;
      } else {
        game.practiceBank += payout;
      }
      game.totalWon += payout;
      game.handsWon += 1;
      showMessage(texts[29 + rank], texts[56]
          + ServerSession.formatCredits(payout, boardWidth < 144), 2000L, 1,
          true, false);
      if (canvas.musicEnabled) {
        VideoPoker.playSound("win.mid");
      }

    } else {
      // A non-paying rank of -10 is named with the one-pair text and any other with the high-card
      // text; both use kind 2 with the lost-bet text as follow-up.
      if (rank == -10) {
        showMessage(texts[21], texts[55], 2500L, 2, true, false);
        if (canvas.musicEnabled) {
          VideoPoker.playSound("lose.mid");
        }
      } else {
        showMessage(texts[28], texts[55], 2500L, 2, true, false);
        if (canvas.musicEnabled) {
          VideoPoker.playSound("lose.mid");
        }
      }
    }

    // A royal flush in compete mode sets jackpotWon, which changes the message after this one and
    // the Yes and No handling; in practice mode only the jackpot sound differs.
    if (rank == 8) {
      if (game.competeMode) {
        jackpotWon = true;
      }
      game.startTimer("jackpot", 1, 2000L, true);
    } else {
      if (payout > 0) {
        game.startTimer("win", 1, 1500L, true);
      } else {
        game.startTimer("lose", 1, 1000L, true);
      }
    }

    renderGame();
    game.saveState();
    // An empty practice bank blinks the table six times, 500 ms apart, on the timer thread, then
    // hands the canvas screen value 14, about 3.3 seconds in all.
    if (game.practiceBank <= 0L) {
      canvas.repaint();
      canvas.serviceRepaints();

      for (int i = 0; i < 6; i++) {
        renderGame();
        // the watchdog waits out this blink instead of starting a second timer
        lastTick = System.currentTimeMillis() + 500L;
        try {
          Thread.sleep(500L);
        } catch (Exception ex) {
        }
        canvas.repaint();
        canvas.serviceRepaints();
      }
      try {
        Thread.sleep(300L);
      } catch (Exception ex) {
      }
      canvas.screen = 14;
      canvas.repaint();
      canvas.serviceRepaints();
    }
  }

  /**
   * The order matters: lastTick is stamped first for the watchdog, then game.checkTimer runs, then
   * at most one animation step in priority order (pending deal or draw, reveal, blink), then
   * message expiry, then the splash check or the repaint.
   */
  public final void tick() {
    lastTick = System.currentTimeMillis();

    game.checkTimer();
    if (resultPending) {
      finishDrawPhase();
    } else {
      if (dealInProgress) {
        updateDealing();
      } else {
        if (holdTicks > 0L) {
          updateHoldBlink(false);
        }
      }
    }
    // A message shown at 10000 with a 3000 ms duration expires on the first tick after 13000.
    if (messageDeadline > 0L
        && messageDeadline + messageDuration < System.currentTimeMillis()) {
      // A follow-up text is shown with the same duration and kind and an empty follow-up of its
      // own, so a chain is at most two messages before the fallbacks below.
      if (pendingMessage.length() > 0) {
        showMessage(pendingMessage, "", messageDuration, messageKind, true,
            true);
      } else {
        if (jackpotWon) {
          showMessage(texts[73], texts[72], 2500L, 2, true, true);
        } else {
          // Between hands, a compete bank below the smallest bet gets a warning instead of the
          // balance summary.
          if (!holdPhase && game.competeMode && game.competeBank < betOptions[0]) {
            showMessage(texts[27], texts[63], 5000L, 2, true, true);
          } else {
            showMessage(
                texts[1]
                    + (boardWidth >= 144 ? ": " : ":")
                    + ServerSession.formatCredits(
                        game.competeMode ? game.competeBank : game.practiceBank,
                        boardWidth < 144)
                    + " \n "
                    + texts[9]
                    + (boardWidth >= 144 ? ": " : ":")
                    + ServerSession.formatCredits(game.bet, false), "",
                0, 0, false, true);
          }
        }
      }
    }
    switch (screenState) {
    // The splash stays at least 20 ms after drawSplash, then onResize lays out the table and shows
    // home; the return skips the repaint branch on that tick.
    case 1:
      long elapsed = System.currentTimeMillis() - splashStart;
      if (elapsed > 20L) {
        screenState = 0;
        onResize();
        return;
      }
      break;
    default:
      if (repaintPending) {
        repaintPending = false;
        canvas.repaint();
        canvas.serviceRepaints();
      }
      break;
    }
  }

  /**
   * Waits up to about 100 ms for a drawing pass to finish without claiming the buffer, then copies
   * the buffer into the board rectangle at the centring offset.
   */
  public final void paint(Graphics g) {
    waitForFrame(false);

    g.setClip(offsetX, offsetY, boardWidth, boardHeight);
    g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Fills the UI strings. Inside long texts, drawWrappedText treats a token starting with a
   * newline as a line break and one starting with a carriage return as a page break. Several
   * labels have short forms for boards under 144 or 176 pixels wide, so this must run after
   * layoutBoard.
   */
  private final void loadTexts() {
    versionText = game.getAppProperty("MIDlet-Version");
    texts = new String[80];

    texts[0] = "PLAY";
    texts[1] = "BANK";
    texts[2] = "HELP";
    texts[3] = "OPTIONS";
    texts[4] = "ABOUT";
    texts[5] = "EXIT";
    texts[6] = "LOG-IN";
    texts[7] = "DEAL";
    texts[8] = "DRAW";
    texts[9] = "BET";
    texts[10] = "ARE YOU SURE YOU WANT TO EXIT?";
    texts[11] = "HOLD";
    texts[52] = "VIDEO POKER IS PLAYED BY DEALING 5 CARDS FACE UP TO THE PLAYER. THE PLAYER THEN CHOOSES WHICH CARDS TO KEEP. THE PLAYER CAN CHOOSE TO KEEP FROM NONE TO ALL OF THE CARDS. THE DISCARDED CARDS ARE REPLACED AND THE FINAL HAND IS RANKED. IF THERE IS A WINNING HAND, A PAYOUT IS GIVEN (SEE PAYOUT TABLE). OTHERWISE THE PLAYER LOOSES THEIR BET.";

    texts[54] = "PRACTICE MODE ALLOWS YOU TO PLAY THE GAME WITHOUT HAVING TO CONNECT TO THE SERVER. YOU START WITH AN INITIAL LOCAL BANK OF $2000 AND YOU CAN PLAY EVEN IF YOUR BALANCE REACHES 0. YOU ARE NOT ELIGIBLE TO WIN THE JACKPOT, BUT YOU CAN STILL EARN POINTS AND TROPHIES IF YOU LATER LOGIN. "
        + "\r"
        + "COMPETE MODE MAKES USE OF YOUR ACME BANK, AND LETS YOU EARN POINTS AND TROPHIES. LOG-IN AT THE FUN BANK FROM THE MAIN MENU. IF YOU DO NOT HAVE A ACME SCREEN NAME, YOU CAN GET ONE FREE AT WAP.ACME.EXAMPLE. ONE LOGGED IN, WITHDRAW MONEY FROM THE BANK TO PLAY. YOU CAN ALSO WIN THE ACME JACKPOT IF YOU GET A ROYAL FLUSH. MAKE SURE TO DEPOSIT ANY WINNINGS BACK TO YOUR ACME BANK FROM TIME TO TIME.";

    texts[53] = "-ARROW KEYS- \n"
        + "MOVE POINTER \n" + " \n" + "-1,2,3,4,5- \n"
        + "SELECT CARDS TO HOLD \n" + " \n" + "-7- \n" + "DEAL OR DRAW \n"
        + " \n" + "-9- \n" + "CHANGE BET";
    texts[12] = "\nVIDEO POKER \nVERSION "
        + versionText
        + " \n\u00a92007 \nACME INC. \r"
        + "-PROGRAMMERS- \n \n"
        + "ALEX REYES \nBEN CRUZ \n"
        + "CARL DIAZ \n"
        + "DAN LOPEZ \r"
        + "-ARTIST- \n"
        + "ELLA SANTOS \n \n-QA/DESIGN- \n"
        + "FAY RAMOS \n"
        + "GIL TORRES \r"
        + "-SOUNDS- \n"
        + "HAL MORENO \n \n-PRODUCERS- \n"
        + "IVY NAVARRO \n"
        + "JON VEGA";

    texts[13] = "SOUNDS";
    texts[14] = "GAME MODE";
    texts[15] = "UPDATE JACKPOT";
    texts[16] = "ON";
    texts[17] = "OFF";
    texts[69] = "NO MUSIC";

    texts[18] = "PRACTICE";
    texts[19] = "COMPETE";

    texts[22] = boardWidth >= 176 ? "CURRENT BALANCE" : "BALANCE";

    texts[23] = "PAYOUT";
    texts[24] = "YOU BET ";
    texts[25] = "WELCOME TO VIDEO POKER";
    texts[26] = "IF YOU GO BACK TO THE MAIN MENU NOW, YOU WILL FORFEIT YOUR HAND! CONTINUE?";
    texts[27] = "BANK TOO LOW TO PLAY!";
    texts[63] = "PICK PRACTICE OR GOTO BANK";
    texts[28] = "HIGH CARD";
    texts[29] = "JACKS OR BETTER";
    texts[30] = "TWO PAIRS";
    texts[31] = "THREE OF A KIND";
    texts[32] = "STRAIGHT";
    texts[33] = "FLUSH";
    texts[34] = "FULL HOUSE";
    texts[35] = "FOUR OF A KIND";
    texts[36] = "STRAIGHT FLUSH";
    texts[37] = "ROYAL FLUSH";

    texts[38] = "CHOOSE THE CARDS TO KEEP";
    texts[39] = "THEN PRESS DRAW";
    texts[40] = "GOOD LUCK!";
    texts[42] = boardWidth >= 176 ? "CHECK BALANCES" : "BALANCES";
    texts[43] = boardWidth >= 176 ? "WITHDRAW MONEY" : "WITHDRAW";
    texts[44] = boardWidth >= 176 ? "DEPOSIT MONEY" : "DEPOSIT";
    texts[45] = boardWidth >= 144 ? "ONLINE BALANCE" : "ONLINE";
    texts[46] = boardWidth >= 144 ? "LOCAL BALANCE" : "LOCAL";

    texts[67] = boardWidth >= 144 ? "ONLINE BALANCE" : "BALANCE";
    texts[68] = boardWidth >= 144 ? "LOCAL BALANCE" : "BALANCE";

    texts[47] = "ENTER AMOUNT";
    texts[48] = "LEFT TO ERASE";
    texts[49] = "GAMEPLAY";
    texts[50] = "CONTROLS";
    texts[51] = "GAME MODES";
    texts[55] = "SORRY,YOU LOST THE BET!";
    texts[56] = "YOU WON ";
    texts[57] = "Screen Name";
    texts[58] = "Password";

    texts[21] = "ONE PAIR";
    texts[20] = "ENABLE SOUNDS?";
    texts[59] = "YOUR BET IS NOW ";
    texts[60] = "CHOOSE ";

    texts[41] = "LOG-OUT ";
    texts[61] = "YOU WILL LOSE YOUR LOCAL BANK IF YOU LOG OUT!  PLEASE DEPOSIT ALL OF YOUR MONEY FIRST.";
    texts[62] = "YOU ARE IN PRACTICE MODE. CHANGE TO COMPETE MODE TO ENABLE BANK FUNCTIONS?";

    texts[64] = "WINNING PAYOUTS";

    texts[65] = "CONNECTING TO ACME SERVER \n";

    texts[66] = "ERROR CONNECTING TO SERVER. PLEASE TRY AGAIN LATER.";

    texts[70] = "LOG-IN SUCCESSFUL! WELCOME TO VIDEO POKER, ";
    texts[71] = "WOULD YOU LIKE TO SEE THE CURRENT JACKPOT AMOUNT?";

    texts[73] = "YOU WON THE JACKPOT!";

    texts[72] = "COLLECT JACKPOT?";

    texts[74] = "THE CURRENT JACKPOT IS NOW \n";
    texts[75] = "YOUR ACME BANK WAS CREDITED THE JACKPOT AMOUNT \n";

    texts[77] = "NEVER";
    texts[76] = "ASK ME";

    texts[78] = "WOULD YOU LIKE TO LEARN ABOUT EARNING POINTS AND TROPHIES?";

    texts[79] = "ACME BANK GETTING TOO LOW? DON'T WORRY. WE'LL FILL IT BACK UP AS NEEDED.";

    // The order here is the order onSelectMenu tests menuIndex, so both must change together.
    menuLabels = new String[7];
    menuLabels[0] = texts[0];
    menuLabels[1] = texts[1];
    menuLabels[2] = texts[3];
    menuLabels[3] = texts[2];
    menuLabels[4] = texts[23];
    menuLabels[5] = texts[4];
    menuLabels[6] = texts[5];
  }

  /**
   * Polls at most five times, 20 ms apart, about 100 ms in all, then proceeds even if another pass
   * still holds the buffer; an interrupted sleep does not use up a retry. A caller that claims
   * must clear frameBusy when done.
   */
  private void waitForFrame(boolean claim) {
    int retries = 5;
    while (frameBusy && retries > 0) {
      try {
        Thread.sleep(20L);
        retries--;
      } catch (Exception ex) {
      }
    }
    if (claim) {
      frameBusy = true;
    }
  }

  /**
   * Paints the splash and pushes it to the screen at once; a logo that fails to load leaves a
   * white screen, and splashStart starts the wait that tick checks in state 1.
   */
  private void drawSplash() {
    backGraphics.setClip(0, 0, screenWidth, screenHeight);
    backGraphics.setColor(255, 255, 255);
    backGraphics.fillRect(0, 0, screenWidth, screenHeight);
    try {
      Image logo = Image.createImage("/logo.png");
      backGraphics.drawImage(logo, screenWidth / 2, screenHeight / 2,
          Graphics.HCENTER | Graphics.VCENTER);
    } catch (Exception ex) {
    }
    canvas.repaint();
    canvas.serviceRepaints();
    splashStart = System.currentTimeMillis();
  }

  /**
   * Rebuilds the buffer only when the canvas size changed, then recomputes the table layout, goes
   * home, and restarts the theme when sounds are on.
   */
  private void onResize() {
    if (screenWidth != canvas.getWidth() || screenHeight != canvas.getHeight()) {
      layoutBoard();
    }
    layoutAll();
    showHome();
    if (game.soundMode == VideoPoker.soundsOn) {
      game.startTimer("theme", -1, -1L, true);
    }
  }

  /**
   * Fills the board in 2-pixel bands from top to bottom, lowering each colour channel by one per
   * band until it reaches the target; channels only move down. From red 100 toward 90, the first
   * band is 100 and red holds at 90 from the eleventh band on; a 416-pixel board has 208 bands.
   */
  private final void drawGradient(int fromColor, int toColor) {
    int fromR = (fromColor & 0xFF0000) >> 16;
    int fromG = (fromColor & 0xFF00) >> 8;
    int fromB = fromColor & 0xFF;
    int toR = (toColor & 0xFF0000) >> 16;
    int toG = (toColor & 0xFF00) >> 8;
    int toB = toColor & 0xFF;

    for (int y = 0; y < boardHeight; y += 2) {
      backGraphics.setColor(fromR, fromG, fromB);
      backGraphics.fillRect(0, y, boardWidth, 2);
      if (fromR > toR) {
        fromR--;
      }
      if (fromG > toG) {
        fromG--;
      }
      if (fromB > toB) {
        fromB--;
      }
    }
  }

  /**
   * Each image loads only while its field is null, so repeated calls reuse what is loaded. One try
   * covers every load, so the first failing resource stops the rest and only prints the exception;
   * the cell sizes at the end are also skipped then.
   */
  private final void loadImages() {
    try {
      if (cardSideImage == null) {
        cardSideImage = Image.createImage("/cardSide.png");
      }

      if (cardBackground == null) {
        cardBackground = Image.createImage("/cardbg.png");
      }

      if (numberFont == null) {
        numberFont = Image.createImage("/textFontNum.png");
      }

      if (betBackground == null) {
        betBackground = Image.createImage("/choose_bet.png");
      }

      if (numberButtons == null) {
        this.numberButtons = new Image[3];
        numberButtons[0] = Image.createImage("/btn1.png");
        numberButtons[1] = Image.createImage("/btn2.png");
        numberButtons[2] = Image.createImage("/btn3.png");
      }

      if (buttonImages == null) {
        this.buttonImages = new Image[4];
        buttonImages[0] = Image.createImage("/btn_7.png");
        buttonImages[1] = Image.createImage("/btn_7b.png");
        buttonImages[2] = Image.createImage("/btn_9.png");
        buttonImages[3] = Image.createImage("/btn_9b.png");
      }

      if (actionButtons == null) {
        this.actionButtons = new Image[4];
        actionButtons[0] = Image.createImage("/btn_deal.png");
        actionButtons[1] = Image.createImage("/btn_draw.png");
        actionButtons[2] = Image.createImage("/btn_bet.png");
        actionButtons[3] = Image.createImage("/btn_hold.png");
      }

      if (winSelectImage == null) {
        winSelectImage = Image.createImage("/win_select.png");
      }

      if (popupImage == null) {
        popupImage = Image.createImage("/pop_up.png");
      }

      if (playBackground == null) {
        playBackground = Image.createImage("/playBg.png");
      }

      if (cornerTopLeft == null) {
        cornerTopLeft = Image.createImage("/f0.png");
      }
      if (cornerTopRight == null) {
        cornerTopRight = Image.createImage("/f1.png");
      }
      if (cornerBottomLeft == null) {
        cornerBottomLeft = Image.createImage("/f2.png");
      }
      if (cornerBottomRight == null) {
        cornerBottomRight = Image.createImage("/f3.png");
      }
      if (this.cursorImage == null) {
        this.cursorImage = Image.createImage("/cursor.png");
      }

      if (suitsImage == null) {
        suitsImage = Image.createImage("/suits.png");
      }
      if (glyphImages == null) {
        glyphImages = new Image[8];
      }
      for (int i = 0; i < glyphImages.length; i++) {
        if (glyphImages[i] == null) {
          glyphImages[i] = Image.createImage("/x" + i + ".png");
        }
      }
      // Glyph strips are 16 cells wide, the suit strip four cells and the rank strips thirteen
      // cells, so these divisions give one cell each.
      cellWidth = glyphImages[0].getWidth() / 16;
      cellHeight = glyphImages[0].getHeight();
      if (cardBackImage == null) {
        cardBackImage = Image.createImage("/cardBack.png");
      }
      if (iconImage == null) {
        iconImage = Image.createImage("/icon.png");
      }
      if (redSuitImage == null) {
        redSuitImage = Image.createImage("/red.png");
      }
      if (blackSuitImage == null) {
        blackSuitImage = Image.createImage("/black.png");
      }
      suitCellHeight = suitsImage.getHeight();
      suitCellWidth = suitsImage.getWidth() / 4;
      rankCellHeight = redSuitImage.getHeight();
      rankCellWidth = redSuitImage.getWidth() / 13;
    } catch (Exception ex) {
      System.out.println("Exception in create image--" + ex);
    }
  }

  /**
   * Fixed-width estimate, one glyph cell per character, without spacing: with 7-pixel cells "BET"
   * is 21 pixels.
   */
  private int textWidth(String s) {
    return (glyphImages[0].getWidth() / 16) * s.length();
  }

  /**
   * Draws text in the glyph font by clipping to one cell and shifting the strip left by glyphIndex
   * cells. Anchors move the start point: HCENTER shifts half the total advance, so "BET" with
   * 7-pixel cells and spacing 1 starts 12 pixels left of x.
   */
  private final void drawText(String text, int x, int y, int charSpacing,
      int anchor) {
    char[] chars = text.toCharArray();
    int i = 0;
    int w = 0;
    int charWidth = (glyphImages[0].getWidth() / 16);
    int charHeight = (glyphImages[0].getHeight());
    int imgIndex = 0;
    int glyphIndex = 0;
    if ((anchor & Graphics.BOTTOM) != 0) {
      y -= charHeight;
    }

    if ((anchor & Graphics.VCENTER) != 0) {
      y -= charHeight >> 1;
    }

    if ((anchor & Graphics.HCENTER) != 0) {
      x -= ((chars.length * (charWidth + charSpacing)) >> 1);
    } else {
      if ((anchor & Graphics.RIGHT) != 0) {
        x -= (chars.length * (charWidth + charSpacing));
      }
    }

    i = x;
    // each glyph strip image holds one character range
    for (int charIndex = 0; charIndex < chars.length; charIndex++) {
      char c;
      // Character ranges per strip: codes 32 to 47, digits, 58 to 64, A to M, N to Z, 91 to 96,
      // two special letters, then lowercase. 'Q' (81) falls in the N to Z strip at index 3. Any
      // other character reuses the previous strip and index, starting from the first cell.
      if ((c = chars[charIndex]) > 31 && c < 48) {
        imgIndex = 0;
        glyphIndex = c - 32;
      } else if (c > 47 && c < 58) {
        imgIndex = 1;
        glyphIndex = c - 48;
      } else if (c > 57 && c < 65) {
        imgIndex = 2;
        glyphIndex = c - 58;
      } else if (c > 64 && c < 78) {
        imgIndex = 3;
        glyphIndex = c - 65;
      } else if (c > 77 && c < 91) {
        imgIndex = 4;
        glyphIndex = c - 78;
      } else if (c > 90 && c < 97) {
        imgIndex = 5;
        glyphIndex = c - 91;
      } else if (c == '\u00d1') {
        imgIndex = 6;
        glyphIndex = 0;
      } else if (c == '\u00a9') {
        imgIndex = 6;
        glyphIndex = 1;
      } else if (c > 96 && c < 123) {
        imgIndex = 7;
        glyphIndex = c - 97;
      }
      w = charWidth;
      if (c == '\u00a9') {
        w++;
      }
      int yOffset = y;

      backGraphics.setClip(i, y, w, charHeight);
      backGraphics.drawImage(glyphImages[imgIndex], i - glyphIndex * charWidth,
          yOffset, Graphics.TOP | Graphics.LEFT);
      i += w + charSpacing;
    }
    // drawText changes the clip per glyph, so it restores the full board clip at the end.
    backGraphics.setClip(0, 0, boardWidth, boardHeight);

  }

  /**
   * Drops one trailing space, which the wrapping code leaves after each word, then aligns inside x
   * to x + width. "GOOD LUCK!" has 10 characters; with 7-pixel cells and spacing 1 it is 80 pixels
   * wide, so in a 100-pixel box it starts at x + 10 centred or x + 20 right-aligned.
   */
  private void drawTextLine(String s, int x, int width, int y,
      int charSpacing, int anchor, boolean centerJustify,
      boolean rightJustify) {
    String line = s;
    if (line.endsWith(" ")) {
      line = line.substring(0, line.length() - 1);
    }

    int pos = x;
    int textWidth = textWidth(line) + (line.length() * charSpacing);

    if (centerJustify) {
      pos = x + ((width - textWidth) / 2);
    } else if (rightJustify) {
      pos = x + width - textWidth;
    }

    drawText(line, pos, y, charSpacing, anchor);
  }

  // Draws one page of word-wrapped text; returns true when its last word is on this page.
  private boolean drawWrappedText(String text, int pageIndex, int x, int y,
      int width, int height, int charSpacing, int lineSpacing, int anchor) {
    int lineHeight = (glyphImages[0].getHeight());
    boolean finished = false;

    String[] tokens = ServerSession.splitTokens(text);

    int lineCount = 0;
    int visibleLines = height / (lineHeight + lineSpacing);
    // Centring and right alignment are recognised only for these exact anchor combinations; any
    // other anchor draws left-aligned.
    boolean centerJustify = (anchor == (Graphics.HCENTER | Graphics.TOP));
    boolean rightJustify = (anchor == (Graphics.RIGHT | Graphics.TOP));
    String accumulated = "";
    int lineWidth = 0;

    for (int i = 0; i < tokens.length; i++) {
      boolean newLine = false;
      boolean newPage = false;
      boolean isLast = (i == tokens.length - 1);
      String token = tokens[i];
      if (token.startsWith("\n")) {
        token = token.substring(1, token.length());
        newLine = true;
      }
      if (token.startsWith("\r")) {
        token = token.substring(1, token.length());
        newPage = true;
      }

      int firstLine = visibleLines * pageIndex;
      int tokenWidth = textWidth(token) + (token.length() * charSpacing);
      // The test uses >=, so a word that would exactly fill the width also starts a new line.
      boolean wouldOverflow = newLine || lineWidth + tokenWidth >= width;
      if (wouldOverflow && !newPage) {
        int yPos = y + ((lineHeight + lineSpacing) * (lineCount - firstLine));
        if (lineCount >= firstLine && lineCount < firstLine + visibleLines) {
          drawTextLine(accumulated, x, width, yPos, charSpacing, Graphics.TOP
              | Graphics.LEFT, centerJustify, rightJustify);
        }
        lineCount++;
        accumulated = token + " ";
        lineWidth = tokenWidth + textWidth(" ");
        if (lineCount >= firstLine && lineCount < firstLine + visibleLines) {
          // finished is set whenever a line on this page takes a word, so it ends true only when
          // the last word landed on this page.
          finished = isLast;
          if (isLast) {
            drawTextLine(accumulated, x, width, y
                + ((lineHeight + lineSpacing) * (lineCount - firstLine)),
                charSpacing, Graphics.TOP | Graphics.LEFT, centerJustify,
                rightJustify);
          }
        }
      } else if (newPage) {
        int yPos = y + ((lineHeight + lineSpacing) * (lineCount - firstLine));
        if (lineCount >= firstLine && lineCount < firstLine + visibleLines) {
          drawTextLine(accumulated, x, width, yPos, charSpacing, Graphics.TOP
              | Graphics.LEFT, centerJustify, rightJustify);
        }
        // skip to the start of the next page
        int remainder = (lineCount + 1) % visibleLines;
        // With 5 lines per page and lineCount 2, the remainder of 3 adds 2 and the increment gives
        // 5, the first line of page 1; at lineCount 4 the remainder is 0 and only the increment
        // applies.
        if (remainder != 0) {
          lineCount += visibleLines - remainder;
        }
        lineCount++;
        accumulated = token + " ";
        lineWidth = tokenWidth + textWidth(" ");
        if (lineCount >= firstLine && lineCount < firstLine + visibleLines) {
          finished = isLast;
          if (isLast) {
            drawTextLine(accumulated, x, width, y
                + ((lineHeight + lineSpacing) * (lineCount - firstLine)),
                charSpacing, Graphics.TOP | Graphics.LEFT, centerJustify,
                rightJustify);
          }
        }
      } else {
        accumulated = accumulated + token + " ";
        lineWidth += tokenWidth + textWidth(" ");
        if (lineCount >= firstLine && lineCount < firstLine + visibleLines) {
          finished = isLast;
          if (isLast) {
            drawTextLine(accumulated, x, width, y
                + ((lineHeight + lineSpacing) * (lineCount - firstLine)),
                charSpacing, Graphics.TOP | Graphics.LEFT, centerJustify,
                rightJustify);
          }
        }
      }
    }
    return finished;
  }

  /**
   * The title is centred on the canvas width, not the board, in the top pixel row. The body is
   * drawn for the current pageIndex, and whether that was its last page is stored in textOverflow.
   */
  private void drawMessageBox(String title, String body, int x, int y,
      int width, int height, int charSpacing, int lineSpacing, int anchor) {
    int pageTop = pageIndex;
    if (title != null) {
      drawText(title, canvas.getWidth() >> 1, 1, charSpacing,
          Graphics.TOP | Graphics.HCENTER);
    }
    if (anchor == Graphics.RIGHT) {
      textOverflow = drawWrappedText(body, pageTop, x, y, width, height,
          charSpacing, lineSpacing, Graphics.TOP | Graphics.RIGHT);
    } else if (anchor == Graphics.HCENTER) {
      textOverflow = drawWrappedText(body, pageTop, x, y, width, height,
          charSpacing, lineSpacing, Graphics.TOP | Graphics.HCENTER);
    } else {
      textOverflow = drawWrappedText(body, pageTop, x, y, width, height,
          charSpacing, lineSpacing, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Draws nested rectangles from the board edge inward, one per palette colour, or two per colour
   * on boards wider than 176 pixels; a 240-wide board gets ten rings, the innermost inset 9
   * pixels. Corner images are drawn over the rings.
   */
  private final void drawFrameBorders(int[] colors) {
    int x = 0;
    int y = 0;
    int w = this.boardWidth - 1;
    int h = this.boardHeight - 1;
    int depth = 100;
    if (boardWidth > 176) {
      depth = 200;
    }
    for (int i = 0; i < 5; i++) {
      for (int t = 0; t < depth / 100; t++) {
        backGraphics.setColor(colors[i]);
        backGraphics.drawRect(x, y, w, h);
        x++;
        y++;
        w -= 2;
        h -= 2;
      }
    }
    if (this.cornerTopLeft != null) {
      backGraphics.drawImage(cornerTopLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    if (this.cornerTopRight != null) {
      backGraphics.drawImage(cornerTopRight,
          this.boardWidth - this.cornerTopRight.getWidth(), 0,
          Graphics.TOP | Graphics.LEFT);
    }
    if (this.cornerBottomRight != null) {
      backGraphics.drawImage(cornerBottomRight, this.boardWidth
          - this.cornerTopRight.getWidth(), this.boardHeight
          - this.cornerTopRight.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    if (this.cornerBottomLeft != null) {
      backGraphics.drawImage(cornerBottomLeft, 0, this.boardHeight
          - this.cornerTopRight.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * (x, y) is the centre. The rectangle is widened by 3 pixels and moved 2 pixels left: centre 120
   * and width 100 give a left edge of 68 and a width of 103. The stroke style stays set on the
   * shared Graphics afterwards.
   */
  private final void drawBox(int x, int y, int width, int height,
      int borderColor, int fillColor, int strokeStyle) {
    backGraphics.setColor(fillColor);
    backGraphics.fillRect(x - (width >> 1) - 2, y - (height >> 1), width - 1
        + 4, height);
    backGraphics.setColor(borderColor);
    backGraphics.setStrokeStyle(strokeStyle);
    backGraphics.drawRect(x - (width >> 1) - 2, y - (height >> 1), width - 1
        + 4, height);
  }

  /**
   * Draws thin bands across 85 percent of the board, one per colour (two each on boards at least
   * 176 wide), then a plate sized to the title. A short wide rectangle over a tall narrow one
   * trims the plate's corners; a highlight line and the centred title finish it. "HELP" with
   * 7-pixel cells gives a 46-pixel plate.
   */
  private final void drawTitleBanner(String title) {
    int strLen = title.length();
    int w = (cellWidth + 1) * strLen + (cellWidth << 1);
    int h = cellHeight;
    int barWidth = boardWidth * 85 / 100;
    int[] colors = { 14283257, 10085627, 4227992 };
    int iterations = 1;
    int posY = boardHeight >= 176 ? 18 : 12;
    int startY = posY - 1;
    if (boardWidth >= 176) {
      iterations++;
    }

    for (int colorIndex = 0; colorIndex < 3; colorIndex++) {
      backGraphics.setColor(colors[colorIndex]);
      for (int i = 0; i < iterations; i++) {
        backGraphics.fillRect(boardWidth / 2 - (barWidth >> 1), startY++,
            barWidth, 1);
      }
    }

    backGraphics.setColor(colors[2]);
    backGraphics.fillRect(boardWidth / 2 - (w >> 1), posY - (h >> 1), w, h);
    w += 2;
    h -= 2;
    backGraphics.fillRect(boardWidth / 2 - (w >> 1), posY - (h >> 1), w, h);
    w -= 2;
    h += 2;
    backGraphics.setColor(colors[1]);
    backGraphics.fillRect(boardWidth / 2 - (w >> 1), posY - (h >> 1), w,
        h - 1);
    w += 2;
    h -= 2;
    backGraphics.fillRect(boardWidth / 2 - (w >> 1), posY - (h >> 1), w,
        h - 1);
    w -= 2;
    h += 2;
    int highlightWidth = w * 95 / 100;
    backGraphics.setColor(colors[0]);
    backGraphics.fillRect(boardWidth / 2 - (highlightWidth >> 1),
        posY - (h >> 1) + 1, highlightWidth, 1);
    drawText(title, boardWidth / 2, posY, 1, Graphics.VCENTER
        | Graphics.HCENTER);
  }

  // Each card code is a suit digit followed by the rank number.
  private final void drawCardRow(int startX, int y, String[] cards) {
    // The text after the first character is the rank: "0" prints as an ace, 11 to 13 as face
    // cards, and other values as their digits. "313" shows a king in suit cell 3; a two-character
    // rank such as "10" pushes the suit one more cell right.
    int pX = startX;
    int cw = suitsImage.getWidth() / 4;
    int ch = suitsImage.getHeight();

    for (int i = 0; i < cards.length; i++) {
      String ind = cards[i].substring(1);
      if (ind.equals("0")) {
        ind = "A";
      } else if (ind.equals("11")) {
        ind = "J";
      } else if (ind.equals("12")) {
        ind = "Q";
      } else if (ind.equals("13")) {
        ind = "K";
      }

      drawText(ind, pX, y - 2, 1, Graphics.TOP | Graphics.LEFT);
      int xP = pX + cellWidth;

      if (ind.length() == 2) {
        xP += cellWidth + 1;
      }
      backGraphics.setClip(xP, y, cw, ch);
      backGraphics.drawImage(suitsImage,
          xP - cw * Integer.parseInt(cards[i].substring(0, 1)), y, 0);
      // Each card advances past its suit cell plus one pixel, so cards sit side by side with a
      // 1-pixel gap.
      pX = xP + ((suitsImage.getWidth() / 4) + 1);
    }

    backGraphics.setClip(0, 0, boardWidth, boardHeight);
  }

  /**
   * Draws a small numbered box, 10 pixels wide, at the left edge of the region centred on (x, y);
   * the menus use it to show the number key for a row.
   */
  private final void drawChip(int value, int x, int y, int width, int height,
      int color) {
    backGraphics.setColor(color);
    backGraphics.fillRect(x - (width >> 1) + 1, y - (height >> 1) + 1, 9,
        height - 1);
    backGraphics.setColor(0x111111);
    backGraphics.drawRect(x - (width >> 1), y - (height >> 1), 10, height);
    drawText(Integer.toString(value), x - (width >> 1) + (3 + cellWidth / 2),
        y, 1, Graphics.VCENTER | Graphics.HCENTER);
  }

  /**
   * A row is a filled bar with the number box on its left edge and the text starting 10 pixels in.
   */
  private void drawRowLabel(int value, int x, int y, int width, String text,
      int[] colors) {
    backGraphics.setColor(colors[1]);
    backGraphics.fillRect(x, y, width, cellHeight);
    drawChip(value, x, y + (cellHeight / 2), cellWidth + 2, cellHeight,
        colors[0]);
    drawText(text, x + 10, y, 1, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Body in colours[1] with the top 40 percent in colours[0], a dark border, the label three cells
   * in from the left edge, and the number box over that edge.
   */
  private void drawButton(String text, int value, int x, int y, int width,
      int height, int[] colors, int color) {
    backGraphics.setColor(colors[1]);
    backGraphics.fillRect(x - (width >> 1) + 1, y - (height / 2) + 1,
        width - 1, (height - 1));

    backGraphics.setColor(colors[0]);
    backGraphics.fillRect(x - (width >> 1) + 1, y - (height / 2) + 2,
        width - 2, (height * 40 / 100));

    backGraphics.setColor(0x111111);
    backGraphics.drawRect(x - (width >> 1), y - (height / 2), (width),
        (height));
    drawText(text, (x + (3 * (cellWidth)) - (width >> 1)) - 2, y
        - (cellHeight / 2), 1, Graphics.TOP | Graphics.LEFT);

    drawChip(value, x, y, width, height, color);
  }

  /**
   * A label bar in a bottom corner, wide enough for the text plus two cells; with key tags on, a
   * tag box for the key symbol sits on its left inside the bar.
   */
  private final void drawLabelBar(String text, String tag, int[] colors,
      boolean leftAligned) {
    int strLen = text.length();
    int w = ((cellWidth + 2) * strLen) + (cellWidth << 1);
    int h = cellHeight - 3;
    int tagW = showKeyTags ? (cellWidth + 4) : 0;
    int x = 0;
    int y = 0;
    if (leftAligned) {
      x = 0;
    } else {
      x = boardWidth - w - 1;
    }

    y = boardHeight - h - 1;
    int tagX = x + (tagW >> 1) + 1;
    int labelX = (x + tagW) + ((w - tagW) >> 1);
    int centerY = y + (h >> 1);
    backGraphics.setColor(colors[2]);
    backGraphics.fillRect(x, y, w, h);
    backGraphics.setColor(colors[1]);
    backGraphics.fillRect(x, y + 2, w, h / 3);
    backGraphics.setColor(0x111111);
    backGraphics.drawRect(x, y, w, h);
    drawText(text, labelX + 1, centerY, 1, Graphics.VCENTER
        | Graphics.HCENTER);

    if (tagW > 0) {
      backGraphics.setColor(colors[2]);
      backGraphics.fillRect(x, y, tagW, h);
      backGraphics.setColor(0x111111);
      backGraphics.drawRect(x, y, tagW, h);
      drawText(tag, tagX, centerY, 1, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  private final void drawLabels(int[] colors) {
    if (showLabels) {
      if (okCommand != null) {
        drawLabelBar(okCommand.getLabel(), "*", colors, true);
      }

      if (cancelCommand != null) {
        drawLabelBar(cancelCommand.getLabel(), "#", colors, false);
      }
    }
  }

  private final void drawCursor(int x, int y) {
    backGraphics.drawImage(cursorImage, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * A positive duration starts the timer from now; zero or less keeps the message until another
   * replaces it. With repaint true the table is redrawn at once, and because renderGame sets state
   * 20, that also switches the screen to the table.
   */
  private void showMessage(String message, String next, long duration,
      int kind, boolean visible, boolean repaint) {
    if (duration > 0L) {
      messageDeadline = System.currentTimeMillis();
      messageDuration = duration;
    } else {
      messageDeadline = 0L;
    }
    messageText = message;
    pendingMessage = next;
    messageVisible = visible;
    messageKind = kind;
    if (repaint) {
      renderGame();
    }
  }

  /**
   * Home draws the label bars and then runs onSelectMenu with the current menuIndex, so with its
   * initial value of 0 it starts a game or one of the pre-game prompts.
   */
  private void showHome() {
    waitForFrame(true);
    drawLabels(popupPalette);
    frameBusy = false;
    onSelectMenu();
    repaintPending = true;
  }

  private void showExitDialog() {
    waitForFrame(true);
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2;
    int width = boardWidth * 80 / 100;
    int height = boardHeight * 45 / 100;
    int left = centerX - width / 2 + 1;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 483717, 10085627, 0);
    drawWrappedText(texts[10], 0, left, centerY - 16, width, height, 1, -2,
        Graphics.TOP | Graphics.HCENTER);
    drawLabels(popupPalette);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 3;
    repaintPending = true;
  }

  /**
   * State 19: Yes turns sounds on and starts the logo sound; No turns them off; both go on to the
   * splash.
   */
  public final void showSoundPrompt() {
    waitForFrame(true);
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2;
    int width = boardWidth >= 128 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int height = boardHeight * 60 / 100;
    int left = centerX - width / 2;
    int top = centerY - cellHeight / 2;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 2718877, 7256531, 0);
    drawMessageBox(null, texts[20], left, top, width, height, 1, 0,
        Graphics.HCENTER);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 19;
    repaintPending = true;
  }

  /**
   * Draws the current page of the about text in state 4; Next moves to the following page.
   */
  private void showAboutPage() {
    waitForFrame(true);
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2 + 7;
    int width = boardWidth >= 128 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int height = boardHeight * 76 / 100;
    int left = centerX - width / 2;
    int top = centerY - 3 * cellHeight;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 2718877, 7256531, 0);
    drawTitleBanner(texts[4]);
    drawMessageBox(null, texts[12], left, top, width, height, 1, 0,
        Graphics.HCENTER);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 4;
    repaintPending = true;
  }

  /**
   * Payout table in state 5: a header row, then rows that alternate between a hand's name with its
   * payout and a sample hand of that rank, from the lowest paying hand to the royal flush, in
   * drawCardRow's card code format.
   */
  private final void showPayoutsPage() {
    waitForFrame(true);
    String[][] hands = { { "211", "011", "013", "110", "05" },
        { "211", "311", "34", "04", "09" }, { "12", "02", "22", "013", "06" },
        { "312", "011", "010", "29", "28" }, { "312", "310", "37", "36", "34" },
        { "33", "03", "13", "36", "26" }, { "39", "09", "19", "29", "211" },
        { "012", "011", "010", "09", "08" }, { "00", "013", "012", "011", "010" } };
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    // odd number of rows that fit on the screen, at most 19
    int rows = (Math.min(boardHeight * 90 / 100 / cellHeight, 19) - 1) / 2 * 2 + 1;
    int tableHeight = rows * cellHeight + 2;
    int tableWidth = boardWidth >= 176 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int top = (boardHeight - tableHeight) / 2;
    int left = (boardWidth - tableWidth) / 2;
    backGraphics.setColor(8772842);
    backGraphics.fillRect(left, top, tableWidth, tableHeight);
    backGraphics.setColor(5474709);
    backGraphics.drawRect(left, top, tableWidth, tableHeight);
    backGraphics.setColor(5159875);
    backGraphics.fillRect(left + 1, top + 1, tableWidth - 1, cellHeight);
    drawTextLine(texts[64], left + 1, tableWidth, top + 1, 1,
        Graphics.TOP | Graphics.LEFT, true, false);
    String names = texts[29];
    String payouts = "\n" + ServerSession.payoutFor(0) + ":1";
    // Each page shows (rows - 1) / 2 sample hands: 9 for 19 rows, so page 0 shows all nine; with 9
    // rows page 1 starts at the fifth hand.
    int handIndex = pageIndex * (rows - 1) / 2;
    for (int i = 0; i < 8; i++) {
      // The double break leaves the card row between two names free of text, so names and payouts
      // stay on the text rows.
      names = names + " \n \n" + texts[i + 30];
      payouts = payouts + " \n \n" + ServerSession.payoutFor(i + 1) + ":1";
    }
    for (int i = 0; i < rows - 1; i++) {
      if (i % 2 == 0) {
        backGraphics.setColor(8513517);
      } else {
        backGraphics.setColor(11663612);
      }
      backGraphics.fillRect(left + 1, top + 1 + (1 + i) * cellHeight,
          tableWidth - 1, cellHeight);
      if (i % 2 == 1 && handIndex < hands.length) {
        drawCardRow(left + 2, top + 3 + (1 + i) * cellHeight,
            hands[handIndex++]);
      }
    }
    textOverflow = drawWrappedText(names, pageIndex, left + 2, top + 1
        + cellHeight, tableWidth, tableHeight - 2 - cellHeight, 1, 0,
        Graphics.TOP | Graphics.LEFT);
    // Payout ratios are drawn right-aligned over the same rows; textOverflow ends with this second
    // call's result.
    textOverflow = drawWrappedText(payouts, pageIndex, left + 2, top + 1
        + cellHeight, tableWidth - 2, tableHeight - 2 - cellHeight, 1, 0,
        Graphics.TOP | Graphics.RIGHT);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 5;
    repaintPending = true;
  }

  /**
   * Three numbered help buttons one and a half cells apart, centred on the middle one; the cursor
   * sits on row choiceIndex. With 12-pixel cells the step is 18 and a 240-wide board makes the
   * buttons 90 + 28 = 118 pixels wide.
   */
  private final void showHelpMenu() {
    waitForFrame(true);
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    int[] colors = { 63737, 56798 };
    int rowStep = cellHeight * 3 >> 1;
    int boxHeight = rowStep * 3 + cellHeight;
    int centerY = boardHeight >= 176 ? boardHeight / 2 : boardHeight / 2 + 5;
    int buttonWidth = 90 + Math.max(0, (boardWidth - 128) / 4);
    int cursorY = centerY + rowStep * (choiceIndex - 1);
    int cursorX = (boardWidth + buttonWidth) / 2 - this.cursorImage.getWidth()
        / 2;
    drawBox(boardWidth / 2, centerY, Math.min(boardWidth * 17 / 20,
        buttonWidth + 35), boxHeight, 2718877, 7256531, 0);
    drawTitleBanner(texts[2]);
    for (int i = 0; i < 3; i++) {
      drawButton(texts[49 + i], i + 1, boardWidth / 2, centerY + rowStep
          * (i - 1), buttonWidth, cellHeight, colors, 16773119);
    }
    drawCursor(cursorX, cursorY);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 6;
    repaintPending = true;
  }

  /**
   * Chooses the text by choiceIndex: 1 shows the centred controls list, 2 the game modes and
   * anything else the gameplay rules; the page is drawn in state 7.
   */
  private final void showHelpPage() {
    waitForFrame(true);
    int anchor = Graphics.LEFT;
    int textIndex;
    if (choiceIndex == 1) {
      textIndex = 53;
      anchor = Graphics.HCENTER;
    } else if (choiceIndex == 2) {
      textIndex = 54;
    } else {
      textIndex = 52;
    }
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2 + 7;
    int width = boardWidth >= 128 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int height = boardHeight * 76 / 100;
    int left = centerX - width / 2 + 2;
    int top = centerY - height / 2 + 2;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 2718877, 7256531, 0);
    drawTitleBanner(texts[49 + choiceIndex]);
    drawMessageBox(null, texts[textIndex], left, top, width - 6, height - 4,
        1, 0, anchor);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 7;
    repaintPending = true;
  }

  /**
   * Three setting rows whose colours show whether each can change now: sound needs sound support,
   * mode needs a logged-in player, the jackpot prompt needs compete mode. With 12-pixel cells on a
   * board taller than 128, rows are 28 pixels apart and the box is 96 tall.
   */
  private final void showSettingsMenu() {
    waitForFrame(true);
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    int[] enabledColors = { 16773119, 10085627 };
    int[] disabledColors = { 5464418, 13225421 };
    int rowStep = boardHeight > 128 ? 2 * cellHeight + 4 : 2 * cellHeight;
    int boxHeight = boardHeight > 128 ? 3 * rowStep + cellHeight
        : 3 * rowStep + 4;
    int rowWidth = 90 + Math.max(0, (boardWidth - 128) / 4);
    int boxWidth = Math.min(boardWidth * 17 / 20, rowWidth + 2 * cellWidth + 8);
    int centerY = boardHeight >= 176 ? boardHeight / 2 : boardHeight / 2 + 7;
    int labelX = (boardWidth - boxWidth) / 2 + 4;
    int rowX = labelX + cellWidth;
    int top = centerY - 3 * rowStep / 2;
    int cursorY = top + rowStep / 2 + rowStep * settingIndex + 2;
    int cursorX = rowX + rowWidth - this.cursorImage.getWidth() / 2 - 3;
    String soundLabel = texts[16];
    // Sound mode 2 is shown with the no-music label, matching the three-way cycle of the Change
    // command.
    if (game.soundMode == VideoPoker.soundsOff) {
      soundLabel = texts[17];
    } else {
      if (game.soundMode == 2) {
        soundLabel = texts[69];
      }
    }
    drawBox(boardWidth / 2, centerY, boxWidth, boxHeight, 2718877, 7256531, 0);
    drawTitleBanner(texts[3]);
    drawRowLabel(1, rowX, top + rowStep / 2, rowWidth, soundLabel,
        game.soundAvailable ? enabledColors : disabledColors);
    drawRowLabel(2, rowX, top + 3 * rowStep / 2, rowWidth,
        game.competeMode ? texts[19] : texts[18],
        game.playerName.length() <= 0 ? disabledColors : enabledColors);
    drawRowLabel(3, rowX, top + 5 * rowStep / 2, rowWidth,
        game.askJackpot ? texts[76] : texts[77],
        game.competeMode ? enabledColors : disabledColors);
    drawText(texts[13], labelX, top, 1, Graphics.TOP | Graphics.LEFT);
    drawText(texts[14], labelX, top + rowStep, 1, Graphics.TOP | Graphics.LEFT);
    drawText(texts[15], labelX, top + 2 * rowStep, 1,
        Graphics.TOP | Graphics.LEFT);
    drawCursor(cursorX, cursorY);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 8;
    repaintPending = true;
  }

  /**
   * Draws the bank menu in state 9. countVisit adds one to both advert view counters; redraws
   * after a log-out pass false. The first row offers log-in or log-out; the other three use
   * enabled colours only in compete mode.
   */
  private final void showMoneyMenu(boolean countVisit) {
    waitForFrame(true);
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    int[] enabledColors = { 63737, 56798 };
    int[] disabledColors = { 11713210, 11713210 };
    int rowStep = boardHeight >= 176 ? 3 * cellHeight / 2 : cellHeight + 2;
    int boxHeight = rowStep * 4 + (boardHeight >= 144 ? cellHeight : 4);
    int centerY = (boardHeight >= 176 ? 18 : 12) + boxHeight / 2 + cellHeight
        / 2 + 2 + Math.max(0, (boardHeight - 128) / 8);
    int buttonWidth = textWidth(texts[43]) + texts[43].length() + cellWidth * 3
        + Math.max(0, (boardWidth - 128) / 6) + 10;
    int firstY = centerY - boxHeight / 2 + rowStep / 2
        + (boardHeight >= 144 ? cellHeight : 4) / 2;
    int cursorY = firstY + rowStep * bankIndex - 2;
    int cursorX = (boardWidth + buttonWidth) / 2 - this.cursorImage.getWidth()
        / 2;
    // The advert slot below the box is measured each time and stored on the game when it changes;
    // a 240-wide board gives 95 * 220 / 100 = 209 pixels of width.
    int adWidth = 95 * (boardWidth - (boardWidth <= 176 ? 10 : 20)) / 100;
    int adTop = centerY + boxHeight / 2 + 2;
    int adHeight = 90 * (boardHeight - (boardWidth <= 176 ? 5 : 10)
        - (showKeyTags ? cellHeight - 3 : 0) - adTop) / 100;
    if (adWidth != game.bankAdWidth || adHeight != game.bankAdHeight) {
      game.bankAdWidth = adWidth;
      game.bankAdHeight = adHeight;
    }
    drawBox(boardWidth / 2, centerY, Math.min(boardWidth * 17 / 20,
        buttonWidth + 35), boxHeight, 2718877, 7256531, 0);
    drawTitleBanner(texts[1]);
    drawButton(game.playerName.length() <= 0 ? texts[6] : texts[41], 1,
        boardWidth / 2, firstY, buttonWidth, cellHeight, enabledColors,
        16773119);
    for (int i = 1; i < 4; i++) {
      drawButton(texts[41 + i], i + 1, boardWidth / 2, firstY + i * rowStep,
          buttonWidth, cellHeight, game.competeMode ? enabledColors
              : disabledColors, game.competeMode ? 16773119 : 5464418);
    }
    // A downloaded bank advert is loaded once by name; otherwise the bundled default image is
    // tried, and a missing one leaves the field null.
    if (game.hasBankAd) {
      if (adImage == null) {
        adImage = VideoPoker.loadImage("BankAd");
      }
    } else {
      if (adImage == null) {
        try {
          adImage = Image.createImage("/defaultAd.png");
        } catch (Exception ex) {
        }
      }
      int adX = 0;
      int minHeight = 75 * adHeight / 100;
      if (adImage != null) {
        Math.min(Math.max(minHeight, adImage.getHeight() + 5), adHeight);
      }
    }
    drawCursor(cursorX, cursorY);
    drawLabels(popupPalette);
    if (countVisit) {
      game.newBankAdViews += 1L;
      game.bankAdViews += 1L;
    }
    frameBusy = false;
    screenState = 9;
    repaintPending = true;
  }

  /**
   * Shared message screen for the connecting and question states (10, 14, 23, 24, 25, 26). With
   * animate, each call adds a dot, so after seven dots the next call starts again at one; a null
   * title keeps the previous title so repeated calls only move the dots.
   */
  public final void showConnecting(int state, String title, boolean animate) {
    waitForFrame(true);
    this.animateDots = animate;
    pageIndex = 0;
    textOverflow = false;
    if (!this.animateDots) {
      dotsText = "";
    } else if (dotsText.length() < 7) {
      dotsText = dotsText + ".";
    } else {
      dotsText = ".";
    }
    if (title != null) {
      this.titleText = title;
    }
    int boxHeight = Math.min(boardHeight * 80 / 100, 9 * cellHeight);
    int boxWidth = boardWidth * 85 / 100;
    int top = (boardHeight - boxHeight) / 2 + cellHeight;
    int textHeight = boxHeight - cellHeight;
    // On boards shorter than 176, the log-out warning and the compete-mode question use nearly the
    // whole box for text.
    if ((state == 14 || state == 23) && boardHeight < 176) {
      top = (boardHeight - boxHeight) / 2 + 2;
      textHeight = boxHeight - 4;
    }
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(boardWidth / 2, boardHeight / 2, boxWidth, boxHeight, 2718877,
        7256531, 0);
    drawMessageBox(null, this.titleText.toUpperCase() + dotsText,
        (boardWidth - boxWidth) / 2 + 2, top, boxWidth - 4, textHeight, 1, 0,
        Graphics.HCENTER);
    drawLabels(popupPalette);
    frameBusy = false;
    this.screenState = state;
    repaintPending = true;
  }

  /**
   * Shows the online and local balances in state 16. Field width estimates text width: 4
   * characters with 7-pixel cells give 4 + 5 * 7 = 39 pixels. Setting formOpen lets a later
   * withdraw open its form without another balance request.
   */
  public final void showBalances() {
    waitForFrame(true);
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2 + 7 + Math.max(0, (boardHeight - 128) / 33);
    int width = boardWidth >= 128 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int height = boardHeight * 75 / 100;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 2718877, 7256531, 0);
    drawTitleBanner(texts[42]);
    drawText(texts[45], centerX, centerY - 5 * cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText(texts[46], centerX, centerY + cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    String online = ServerSession.formatCredits(game.onlineBalance, false);
    String local = ServerSession.formatCredits(game.competeBank, false);
    int fieldWidth = Math.max(online.length() + (online.length() + 1)
        * cellWidth, local.length() + (local.length() + 1) * cellWidth);
    backGraphics.setColor(10085627);
    backGraphics.fillRect(centerX - fieldWidth / 2, centerY - 3 * cellHeight
        / 2, fieldWidth, cellHeight);
    backGraphics.fillRect(centerX - fieldWidth / 2, centerY + 3 * cellHeight
        / 2, fieldWidth, cellHeight);
    drawText(online, centerX, centerY - 3 * cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText(local, centerX, centerY + 3 * cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawLabels(popupPalette);
    formOpen = true;
    frameBusy = false;
    screenState = 16;
    repaintPending = true;
  }

  /**
   * Withdraw form in state 17: the typed amount sits in an entry box with an underscore caret, and
   * the online balance is shown below; OK sends the amount with the deposit flag false.
   */
  public final void showWithdrawForm() {
    waitForFrame(true);
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2 + 7 + Math.max(0, (boardHeight - 128) / 33);
    int width = boardWidth >= 128 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int height = boardHeight * 75 / 100;
    int gap = boardWidth >= 144 ? cellHeight : cellHeight / 2;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 2718877, 7256531, 0);
    drawBox(centerX, centerY - cellHeight - gap + 1, width * 90 / 100,
        cellHeight + 2, 1995154, 10085627, 0);
    drawTitleBanner(texts[43]);
    drawText(texts[47], centerX, centerY - 5 * cellHeight / 2 - gap, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText(texts[67], centerX, centerY - cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText(texts[48], centerX, centerY + 3 * cellHeight / 2 + gap, 1,
        Graphics.TOP | Graphics.HCENTER);
    String balance = ServerSession.formatCredits(game.onlineBalance, false);
    int fieldWidth = balance.length() + (balance.length() + 1) * cellWidth;
    backGraphics.setColor(10085627);
    backGraphics.fillRect(centerX - fieldWidth / 2, centerY + cellHeight / 2,
        fieldWidth, cellHeight);
    drawText(balance, centerX, centerY + cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText("$" + amountText + "_", centerX, centerY - 3 * cellHeight / 2
        - gap + 1, 1, Graphics.TOP | Graphics.HCENTER);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 17;
    repaintPending = true;
  }

  /**
   * Same layout as the withdraw form but shows the local compete bank and uses state 18, where OK
   * sends a deposit.
   */
  private final void showDepositForm() {
    waitForFrame(true);
    int centerX = boardWidth / 2;
    int centerY = boardHeight / 2 + 7 + Math.max(0, (boardHeight - 128) / 33);
    int width = boardWidth >= 128 ? boardWidth * 85 / 100
        : boardWidth * 90 / 100;
    int height = boardHeight * 75 / 100;
    int gap = boardWidth >= 144 ? cellHeight : cellHeight / 2;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(centerX, centerY, width, height, 2718877, 7256531, 0);
    drawBox(centerX, centerY - cellHeight - gap + 1, width * 90 / 100,
        cellHeight + 2, 1995154, 10085627, 0);
    drawTitleBanner(texts[44]);
    drawText(texts[47], centerX, centerY - 5 * cellHeight / 2 - gap, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText(texts[68], centerX, centerY - cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText(texts[48], centerX, centerY + 3 * cellHeight / 2 + gap, 1,
        Graphics.TOP | Graphics.HCENTER);
    String balance = ServerSession.formatCredits(game.competeBank, false);
    int fieldWidth = balance.length() + (balance.length() + 1) * cellWidth;
    backGraphics.setColor(10085627);
    backGraphics.fillRect(centerX - fieldWidth / 2, centerY + cellHeight / 2,
        fieldWidth, cellHeight);
    drawText(balance, centerX, centerY + cellHeight / 2, 1,
        Graphics.TOP | Graphics.HCENTER);
    drawText("$" + amountText + "_", centerX, centerY - 3 * cellHeight / 2
        - gap + 1, 1, Graphics.TOP | Graphics.HCENTER);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 18;
    repaintPending = true;
  }

  /**
   * Stacks the table vertically: header, optional advert, card area, labels, buttons and bottom
   * margin, with scale as a percentage of the card area height. Space left after the frame corners
   * and 12 pixels becomes the advert, dropped when 12 or less and capped at 1.5 card areas when
   * scale is above 100.
   */
  private final void layoutPlayfield(int scale) {
    adY = 0;
    panelWidth = boardWidth * 85 / 100;
    cardAreaHeight = (boardHeight >= 176 ? cardBackImage.getHeight() * 150 / 100
        : cardBackImage.getHeight() * 133 / 100) * scale / 100;
    panelLeft = (boardWidth - panelWidth) / 2;
    headerHeight = Math.max(iconImage.getHeight(), 9 + 2 * (cellHeight - 6));
    rowHeight = (headerHeight - 2 * (cellHeight - 6)) / 3;
    buttonHeight = boardHeight >= 176 ? cardAreaHeight * 90 / 100
        : cardAreaHeight * 60 / 100;
    labelHeight = boardWidth >= 144 ? cellHeight : cellHeight - 3;
    slotWidth = cardBackImage.getWidth() + 4;
    slotHeight = cardBackImage.getHeight() + 4;
    // Spreads five slots with six equal gaps: a 299-pixel panel and 44-pixel slots leave 79, so
    // gaps are 13. Below 4, the outer margins shrink to 4 pixels each and only the four inner gaps
    // share the rest.
    slotGap = (panelWidth - 5 * slotWidth) / 6;
    if (slotGap < 4) {
      slotGap = (panelWidth - 5 * slotWidth - 8) / 4;
    }
    slotStartX = panelLeft + 1 + (panelWidth - slotGap * 4 - slotWidth * 5) / 2;
    bottomMargin = boardHeight >= 144 ? cellHeight + 7 : cellHeight + 1;
    int totalHeight = headerHeight + 4 + cardAreaHeight
        + (boardHeight >= 144 ? 3 : 2) + labelHeight / 2 + buttonHeight + 5
        + bottomMargin;
    int adHeight = boardHeight - 2 * cornerTopLeft.getHeight() - 12
        - totalHeight;
    if (adHeight <= 12) {
      adHeight = 0;
    } else if (scale > 100 && adHeight > cardAreaHeight * 3 / 2) {
      adHeight = cardAreaHeight * 3 / 2;
    }
    // A changed advert size is stored on the game and saved.
    if (game.gameAdHeight != adHeight || game.gameAdWidth != panelWidth) {
      game.gameAdHeight = adHeight;
      game.gameAdWidth = panelWidth;
      game.saveState();
    }
    if (adHeight > 0) {
      totalHeight += adHeight + 8;
    }
    panelTop = (boardHeight - totalHeight) / 2;
    if (adHeight == 0) {
      cardY = panelTop + headerHeight + 4;
    } else {
      adY = panelTop + headerHeight + 4;
      cardY = adY + adHeight + 4;
    }
    footerY = cardY + cardAreaHeight + (boardHeight >= 144 ? 3 : 2)
        + labelHeight / 2;
  }

  /**
   * Lays out at normal scale first; if the advert area just stored is taller than 1.5 card areas,
   * it lays out again with the card area enlarged to 125 percent.
   */
  private final void layoutAll() {
    layoutPlayfield(100);
    if (game.gameAdHeight > cardAreaHeight * 3 / 2) {
      layoutPlayfield(125);
    }
  }

  // Places the highlight over the payout table row of the given hand name.
  private void positionWinMarker(String handName) {
    // Flush and higher hands sit in the left column at x 10, the lower four in the right at x 120,
    // with rows payoutScale apart from y 50: two pairs land at 50 + 3 * 13 = 89. A name matching
    // none of them leaves the marker where it was.
    if (texts[29].equals(handName)) {
      popupX = 120;
      popupY = 50 + payoutScale * 4;
      return;
    }
    if (texts[30].equals(handName)) {
      popupX = 120;
      popupY = 50 + payoutScale * 3;
      return;
    }
    if (texts[31].equals(handName)) {
      popupX = 120;
      popupY = 50 + payoutScale * 2;
      return;
    }
    if (texts[32].equals(handName)) {
      popupX = 120;
      popupY = 50 + payoutScale * 1;
      return;
    }
    if (texts[33].equals(handName)) {
      popupX = 10;
      popupY = 50 + payoutScale * 4;
      return;
    }
    if (texts[34].equals(handName)) {
      popupX = 10;
      popupY = 50 + payoutScale * 3;
      return;
    }
    if (texts[35].equals(handName)) {
      popupX = 10;
      popupY = 50 + payoutScale * 2;
      return;
    }
    if (texts[36].equals(handName)) {
      popupX = 10;
      popupY = 50 + payoutScale * 1;
      return;
    }
    if (texts[37].equals(handName)) {
      popupX = 10;
      popupY = 50;
    }
  }

  /**
   * Draws the status area: balance and bet centred in their fixed boxes from the second call on,
   * then the popup image near the canvas's right edge with its bottom at popupBottomY. A 240-wide
   * canvas with a 100-wide popup puts it at x 130.
   */
  private final void drawHud() {
    panelTop = 2;
    int iconX = boardWidth >= 176 ? panelLeft : panelLeft - 2;
    int textX = iconX + iconImage.getWidth() + (boardWidth >= 176 ? 2 : 1);
    String balance = ServerSession.formatCredits(
        game.competeMode ? game.competeBank : game.practiceBank, boardWidth < 144);
    String bet = ServerSession.formatCredits(game.bet, false);
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    if (hudDrawn) {
      backGraphics.setClip(bankBoxX
          + (bankBoxWidth - fontRenderer.stringWidth(balance)) / 2, bankBoxY
          + (bankBoxHeight - fontRenderer.charHeight) / 2,
          fontRenderer.stringWidth(balance), fontRenderer.charHeight);
      fontRenderer.drawString(backGraphics, balance, bankBoxX
          + (bankBoxWidth - fontRenderer.stringWidth(balance)) / 2, bankBoxY
          + (bankBoxHeight - fontRenderer.charHeight) / 2);
      fontRenderer.drawString(backGraphics, bet, betBoxX
          + (betBoxWidth - fontRenderer.stringWidth(bet)) / 2, betBoxY
          + (betBoxHeight - fontRenderer.charHeight) / 2);
    }
    int popupLeft = canvas.getWidth() - popupImage.getWidth()
        - popupRightMargin;
    // Win messages also show the amount, taken from the first '$' onward when it is not the first
    // character, and the marker over the payout row named by the message.
    if (messageKind == 1) {
      if (hudDrawn) {
        String amount = "";
        positionWinMarker(messageText);
        if (messageText.indexOf('$') > 0) {
          amount = messageText.substring(messageText.indexOf('$'),
              messageText.length()).trim();
        }
        fontRenderer.drawString(backGraphics, amount, popupTextX
            + (popupTextWidth - fontRenderer.stringWidth(amount)) / 2,
            popupTextY + (popupTextHeight - fontRenderer.charHeight) / 2);
        backGraphics.setClip(popupX, popupY, winSelectImage.getWidth(),
            popupImage.getHeight());
        backGraphics.drawImage(winSelectImage, popupX, popupY,
            Graphics.TOP | Graphics.LEFT);
      }
      backGraphics.setClip(popupLeft, popupBottomY - popupImage.getHeight(),
          popupImage.getWidth(), popupImage.getHeight());
      backGraphics.drawImage(popupImage, popupLeft, popupBottomY
          - popupImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      drawWrappedText(messageText, 0, textX + (boardWidth >= 176 ? 4 : 3) + 35,
          panelTop + rowHeight - 2 + 148, 150, headerHeight,
          boardWidth >= 176 ? 1 : 0, rowHeight - 7,
          Graphics.TOP | Graphics.LEFT);
    } else if (messageKind == 2) {
      backGraphics.setClip(popupLeft, popupBottomY - popupImage.getHeight(),
          popupImage.getWidth(), popupImage.getHeight());
      backGraphics.drawImage(popupImage, popupLeft, popupBottomY
          - popupImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      drawWrappedText(messageText, 0, textX + (boardWidth >= 176 ? 4 : 3) + 35,
          panelTop + rowHeight - 2 + 148, 150, headerHeight,
          boardWidth >= 176 ? 1 : 0, rowHeight - 7,
          Graphics.TOP | Graphics.LEFT);
    } else {
      backGraphics.setClip(popupLeft, popupBottomY - popupImage.getHeight(),
          popupImage.getWidth(), popupImage.getHeight());
      backGraphics.drawImage(popupImage, popupLeft, popupBottomY
          - popupImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      if (messageVisible) {
        drawWrappedText(messageText, 0, textX + (boardWidth >= 176 ? 4 : 3)
            + 35, panelTop + rowHeight - 2 + 148, 150, headerHeight,
            boardWidth >= 176 ? 1 : 0, rowHeight - 7,
            Graphics.TOP | Graphics.LEFT);
      }
    }
    hudDrawn = true;
  }

  /**
   * Slot x is slotStartX plus slot times (slotWidth + slotGap). A revealed card draws its face,
   * then one rank cell from the red or black strip and one suit cell, centred in the slot; a
   * pending slot, or any slot before the first deal, shows the card back.
   */
  private final void drawCard(int slot) {
    int x = slotStartX + slot * (slotWidth + slotGap);
    int rank = game.session.rankOf(slot);
    int suit = game.session.suitOf(slot);
    int rankY = 192 + (slotHeight - 4) / 4 - rankCellHeight / 2;
    int suitY = 192 + (slotHeight - 4) * 3 / 4 - suitCellHeight / 2;
    if (!cardPending[slot] && !hideHands) {
      backGraphics.drawImage(cardBackground, x + 1, 191,
          Graphics.TOP | Graphics.LEFT);
      backGraphics.setClip(x + (slotWidth - rankCellWidth) / 2, rankY,
          rankCellWidth, rankCellHeight);
      backGraphics.drawImage(game.session.isRed(slot) ? redSuitImage
          : blackSuitImage, x + (slotWidth - rankCellWidth) / 2 - rank
          * rankCellWidth, rankY, Graphics.TOP | Graphics.LEFT);
      backGraphics.setClip(x + (slotWidth - suitCellWidth) / 2, suitY,
          suitCellWidth, suitCellHeight);
      backGraphics.drawImage(suitsImage, x + (slotWidth - suitCellWidth) / 2
          - suit * suitCellWidth, suitY, Graphics.TOP | Graphics.LEFT);
      backGraphics.setClip(0, 0, screenWidth, screenHeight);
      return;
    }
    backGraphics.drawImage(cardBackImage, x + 2, 192,
        Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws the hold graphic centred on the canvas width, 18 pixels below a footerY fixed here at
   * 240.
   */
  private final void drawHoldBanner() {
    footerY = 240;
    backGraphics.setClip((canvas.getWidth() - actionButtons[3].getWidth()) / 2,
        footerY + 18, actionButtons[3].getWidth(), actionButtons[3].getHeight());
    backGraphics.drawImage(actionButtons[3],
        (canvas.getWidth() - actionButtons[3].getWidth()) / 2, footerY + 18,
        Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws a numbered button under a card. During a hold, or while the win blink runs, a held card
   * gets the held image and others the hold-choice image; otherwise the plain one. labelHeight is
   * taken from the button image, and the cursor is drawn when it points at this slot.
   */
  private final void drawCardButton(int slot) {
    int x = slotStartX + slot * (slotWidth + slotGap);
    int y = footerY - cellWidth / 2;
    labelHeight = numberButtons[1].getHeight() + 2;
    if (holdPhase && !dealInProgress || holdTicks != 0L) {
      if (heldCards[slot]) {
        backGraphics.setClip(x + (slotWidth - numberButtons[2].getWidth()) / 2,
            y, numberButtons[2].getWidth(), numberButtons[2].getHeight());
        backGraphics.drawImage(numberButtons[2],
            x + (slotWidth - numberButtons[2].getWidth()) / 2, y,
            Graphics.TOP | Graphics.LEFT);
        String label = Integer.toString(slot + 1);
        backGraphics.setClip(x + (slotWidth - numberButtons[0].getWidth()) / 2,
            y, numberButtons[0].getWidth(), numberButtons[0].getHeight());
        fontRenderer.drawString(backGraphics, label,
            x + (slotWidth - fontRenderer.stringWidth(label)) / 2,
            y + (labelHeight - fontRenderer.charHeight) / 2);
      } else {
        backGraphics.setClip(x + (slotWidth - numberButtons[0].getWidth()) / 2,
            y, numberButtons[0].getWidth(), numberButtons[0].getHeight());
        backGraphics.drawImage(numberButtons[1],
            x + (slotWidth - numberButtons[0].getWidth()) / 2, y,
            Graphics.TOP | Graphics.LEFT);
        String label = Integer.toString(slot + 1);
        backGraphics.setClip(x + (slotWidth - numberButtons[0].getWidth()) / 2,
            y, numberButtons[0].getWidth(), numberButtons[0].getHeight());
        fontRenderer.drawString(backGraphics, label,
            x + (slotWidth - fontRenderer.stringWidth(label)) / 2,
            y + (labelHeight - fontRenderer.charHeight) / 2);
      }
    } else {
      backGraphics.setClip(x + (slotWidth - numberButtons[1].getWidth()) / 2,
          y, numberButtons[1].getWidth(), numberButtons[1].getHeight());
      backGraphics.drawImage(numberButtons[0],
          x + (slotWidth - numberButtons[1].getWidth()) / 2, y,
          Graphics.TOP | Graphics.LEFT);
      String label = Integer.toString(slot + 1);
      backGraphics.setClip(x + (slotWidth - numberButtons[1].getWidth()) / 2,
          y, numberButtons[1].getWidth(), numberButtons[1].getHeight());
      fontRenderer.drawString(backGraphics, label,
          x + (slotWidth - fontRenderer.stringWidth(label)) / 2,
          y + (labelHeight - fontRenderer.charHeight) / 2);
    }
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    if (cursorPos == slot) {
      drawCursor(x + slotWidth * 3 / 4 - (boardHeight >= 176 ? 5 : 0) - 3, y
          + labelHeight / 2 - 3);
    }
  }

  /**
   * The left button shows the draw graphic during a hold, a dimmed deal button while dealing or
   * when the compete bank cannot cover the bet, and the normal deal button otherwise. The right
   * bet button is normal only when a bet change is allowed before a deal.
   */
  private final void drawActionButtons() {
    int canvasWidth = canvas.getWidth();
    int canvasHeight = canvas.getHeight();
    if (holdPhase && !dealInProgress) {
      backGraphics.setClip(0, canvasHeight - buttonImages[0].getHeight(),
          canvasWidth, buttonImages[0].getHeight());
      backGraphics.drawImage(buttonImages[0], 0,
          canvasHeight - buttonImages[0].getHeight(),
          Graphics.TOP | Graphics.LEFT);
      backGraphics.drawImage(actionButtons[1],
          (buttonImages[0].getWidth() - actionButtons[1].getWidth()) / 2,
          canvasHeight - buttonImages[0].getHeight()
              + (buttonImages[0].getHeight() - actionButtons[1].getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    } else if (game.competeBank < game.bet && game.competeMode
        || dealInProgress) {
      backGraphics.setClip(0, canvasHeight - buttonImages[0].getHeight(),
          canvasWidth, buttonImages[0].getHeight());
      backGraphics.drawImage(buttonImages[1], 0,
          canvasHeight - buttonImages[1].getHeight(),
          Graphics.TOP | Graphics.LEFT);
      backGraphics.drawImage(actionButtons[0],
          5 + (buttonImages[1].getWidth() - actionButtons[0].getWidth()) / 2,
          canvasHeight - buttonImages[1].getHeight()
              + (buttonImages[1].getHeight() - actionButtons[0].getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    } else {
      backGraphics.setClip(0, canvasHeight - buttonImages[0].getHeight(),
          canvasWidth, buttonImages[0].getHeight());
      backGraphics.drawImage(buttonImages[0], 0,
          canvasHeight - buttonImages[0].getHeight(),
          Graphics.TOP | Graphics.LEFT);
      backGraphics.drawImage(actionButtons[0],
          5 + (buttonImages[0].getWidth() - actionButtons[1].getWidth()) / 2,
          canvasHeight - buttonImages[0].getHeight()
              + (buttonImages[0].getHeight() - actionButtons[0].getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    }
    if (cursorPos == 7) {
      drawCursor(buttonImages[2].getWidth() - 20,
          canvasHeight - buttonImages[0].getHeight());
    }
    if (!holdPhase && !dealInProgress
        && (game.competeBank >= betOptions[0] || !game.competeMode)) {
      backGraphics.setClip(canvasWidth - buttonImages[3].getWidth(),
          canvasHeight - buttonImages[0].getHeight(), canvasWidth,
          buttonImages[0].getHeight());
      backGraphics.drawImage(buttonImages[2],
          canvasWidth - buttonImages[2].getWidth(),
          canvasHeight - buttonImages[2].getHeight(),
          Graphics.TOP | Graphics.LEFT);
      backGraphics.drawImage(actionButtons[2],
          5 + canvasWidth - buttonImages[2].getWidth()
              + (buttonImages[2].getWidth() - actionButtons[2].getWidth()) / 2,
          canvasHeight - buttonImages[2].getHeight()
              + (buttonImages[2].getHeight() - actionButtons[2].getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    } else {
      backGraphics.setClip(canvasWidth - buttonImages[3].getWidth(),
          canvasHeight - buttonImages[0].getHeight(), canvasWidth,
          buttonImages[0].getHeight());
      backGraphics.drawImage(buttonImages[3],
          canvasWidth - buttonImages[3].getWidth(),
          canvasHeight - buttonImages[3].getHeight(),
          Graphics.TOP | Graphics.LEFT);
      backGraphics.drawImage(actionButtons[2],
          5 + canvasWidth - buttonImages[2].getWidth()
              + (buttonImages[2].getWidth() - actionButtons[2].getWidth()) / 2,
          canvasHeight - buttonImages[2].getHeight()
              + (buttonImages[2].getHeight() - actionButtons[2].getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    }
    if (cursorPos == 9) {
      drawCursor(canvasWidth - 20, canvasHeight - buttonImages[0].getHeight());
    }
  }

  /**
   * Acts only when layoutPlayfield reserved an advert area, which leaves adY non-zero. A
   * downloaded table advert is loaded once by name, otherwise the bundled default is tried;
   * nothing is drawn here.
   */
  private final void loadGameAd() {
    if (adY != 0) {
      int adHeight = (int) game.gameAdHeight;
      if (game.hasGameAd) {
        if (gameAdImage == null) {
          gameAdImage = VideoPoker.loadImage("GameAd");
          return;
        }
      } else {
        if (gameAdImage == null) {
          try {
            gameAdImage = Image.createImage("/defaultAd.png");
          } catch (Exception ex) {
          }
        }
        int minHeight = 75 * adHeight / 100;
        if (gameAdImage != null) {
          Math.min(Math.max(minHeight, gameAdImage.getHeight() + 4), adHeight);
        }
      }
    }
  }

  /**
   * Redraws the whole table in a fixed order: background, hold banner, status area, buttons,
   * advert, then each card button with its card, then label bars. The clip is reset between steps
   * because each helper leaves its own clip; ending in state 20 makes this the table screen.
   */
  private final void renderGame() {
    waitForFrame(true);
    backGraphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    backGraphics.drawImage(playBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    drawHoldBanner();
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    drawHud();
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    drawActionButtons();
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    loadGameAd();
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    for (int i = 0; i < 5; i++) {
      drawCardButton(i);
      backGraphics.setClip(0, 0, boardWidth, boardHeight);
      drawCard(i);
    }
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 20;
    repaintPending = true;
  }

  /**
   * Bet picker in state 21: the background image, the current balance, and the three bets on rows
   * 21 pixels apart from y 96. The cursor sits 2 pixels below its row, at 98, 119 or 140 for
   * betIndex 0 to 2.
   */
  private final void showBetPicker() {
    waitForFrame(true);
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    backGraphics.drawImage(betBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    int[] activeColors = { 10351863, 63737, 1762815 };
    int[] inactiveColors = { 11648191, 13225421, 5464418 };
    int titleHeight = boardHeight >= 144 ? cellHeight : cellHeight - 3;
    int itemHeight = boardHeight >= 144 ? cellHeight : cellHeight - 3;
    int gap = boardHeight >= 144 ? cellHeight / 2 : 2;
    int listWidth = cellWidth * 9;
    int totalHeight = titleHeight
        + (betOptions.length * itemHeight + (betOptions.length + 1) * gap) + 5
        * itemHeight / 2 + 4;
    Math.max((boardHeight - totalHeight) / 2, 2
        + (boardHeight >= 176 ? 21 : 12) + cellHeight / 2);
    int cursorX = (boardWidth + listWidth) / 2 - this.cursorImage.getWidth()
        / 2;
    String balance = ServerSession.formatCredits(
        game.competeMode ? game.competeBank : game.practiceBank, false);
    backGraphics.setClip(creditX
        + (creditWidth - fontRenderer.stringWidth(balance)) / 2, creditY
        + (creditHeight - fontRenderer.charHeight) / 2,
        fontRenderer.stringWidth(balance), fontRenderer.charHeight);
    fontRenderer.drawString(backGraphics, balance, creditX
        + (creditWidth - fontRenderer.stringWidth(balance)) / 2, creditY
        + (creditHeight - fontRenderer.charHeight) / 2);
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    for (int i = 0; i < betOptions.length; i++) {
      String amount = ServerSession.formatCredits(betOptions[i], false);
      backGraphics.setClip(betListX
          + (betListWidth - fontRenderer.stringWidth(amount)) / 2, betListY
          + betRowHeight * i + (betRowHeight - fontRenderer.charHeight) / 2
          + betRowGap * i, fontRenderer.stringWidth(amount),
          fontRenderer.charHeight);
      fontRenderer.drawString(backGraphics, amount, betListX
          + (betListWidth - fontRenderer.stringWidth(amount)) / 2, betListY
          + betRowHeight * i + (betRowHeight - fontRenderer.charHeight) / 2
          + betRowGap * i);
    }
    backGraphics.setClip(0, 0, boardWidth, boardHeight);
    drawCursor(cursorX + 45, betListY + (betRowHeight + betRowGap) * betIndex
        + 2);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 21;
    repaintPending = true;
  }

  /**
   * Forfeit question in state 22: Yes discards the held hand and goes home; No returns to the hand
   * with the hold prompt.
   */
  private void showForfeitPrompt() {
    waitForFrame(true);
    int boxHeight = Math.min(boardHeight * 80 / 100, 8 * cellHeight);
    int boxWidth = boardWidth * 85 / 100;
    int top = (boardHeight - boxHeight) / 2 + cellHeight;
    int textHeight = boxHeight - cellHeight;
    drawGradient(6138311, 544620);
    drawFrameBorders(menuPalette);
    drawBox(boardWidth / 2, boardHeight / 2, boxWidth, boxHeight, 2718877,
        7256531, 0);
    drawMessageBox(null, texts[26], (boardWidth - boxWidth) / 2 + 2, top,
        boxWidth - 4, textHeight, 1, 0, Graphics.HCENTER);
    drawLabels(popupPalette);
    frameBusy = false;
    screenState = 22;
    repaintPending = true;
  }

  /**
   * A non-empty note is put on its own line after a period. The credited flag picks which of the
   * two jackpot texts leads, and the screen is state 26, where OK starts a game.
   */
  public final void showJackpot(boolean credited, String note) {
    if (note.length() > 0) {
      note = ". \n" + note;
    }
    if (credited) {
      showConnecting(26, texts[75]
          + ServerSession.formatCredits(game.jackpot, false) + note,
          false);
      return;
    }
    showConnecting(26, texts[74]
        + ServerSession.formatCredits(game.jackpot, false) + note, false);
  }

  /**
   * Static bridge that lets the watchdog task call the private stall check.
   */
  public static void runWatchdog(GameScreen screen) {
    screen.restartStalledTimer();
  }
}

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The game's jobs, in the order a player meets them, on one running MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
  static MainCanvas canvas;

  @BeforeClass
  public static void startToMenu() throws Exception {
    Phone.start();
    Phone.toMenu();
    canvas = VideoPoker.canvas;
  }

  static int card(int rank, int suit) {
    return suit * 13 + rank;
  }

  static GameScreen game() {
    return canvas.midlet.game;
  }

  static String message() throws Exception {
    return (String) Phone.get(game(), "messageText");
  }

  // 7 deals; the hand is then set to the given cards
  static void deal(int... cards) throws Exception {
    Phone.press(Canvas.KEY_NUM7);
    Phone.waitFor("the dealt hand", () -> {
      try {
        return message().equals(game().texts[38]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    System.arraycopy(cards, 0, canvas.midlet.session.hand, 0, 5);
  }

  // holds the given cards (1-5), then 7 draws; waits for the result
  static void draw(int... holds) throws Exception {
    for (int h : holds) {
      Phone.press(Canvas.KEY_NUM0 + h);
    }
    Phone.press(Canvas.KEY_NUM7);
    Phone.waitFor("the hand's name", () -> {
      try {
        String m = message();
        for (int i = 28; i <= 37; i++) {
          if (m.equals(game().texts[i])) return true;
        }
        return m.equals(game().texts[21]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  public void job04_newGameShowsTheBoardWithItsBankAndBet() throws Exception {
    Phone.press(Canvas.KEY_NUM5);
    Phone.waitFor("the board", () -> canvas.screen == 10 && game() != null && game().screenState == 20);
    assertEquals(2000, canvas.midlet.delayMs);
    assertEquals(50, canvas.midlet.frameDelay);
    Phone.waitFor("BANK: $2000 BET: $50", () -> {
      try {
        return message().equals("BANK: $2000 \n BET: $50");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Test
  public void job05_aHandIsDealtHeldDrawnRankedAndPaid() throws Exception {
    deal(card(4, 0), card(4, 1), card(8, 2), card(8, 3), card(2, 0));
    assertEquals(1950, canvas.midlet.delayMs);
    int[] deck = canvas.midlet.session.deck;
    deck[canvas.midlet.session.dealIndex] = card(12, 1);
    draw(1, 2, 3, 4);
    assertEquals(card(12, 1), canvas.midlet.session.hand[4]);
    assertEquals("TWO PAIRS", message());
    assertEquals(1950 + 4 * 50, canvas.midlet.delayMs);
  }

  @Test
  public void job06_nineOpensTheBetPickerAndTwoSetsAHundred() throws Exception {
    Phone.press(Canvas.KEY_NUM9);
    assertEquals(21, game().screenState);
    Phone.press(Canvas.KEY_NUM2);
    assertEquals(100, canvas.midlet.frameDelay);
    assertEquals("YOUR BET IS NOW $100", message());
    assertEquals(20, game().screenState);
    Phone.press(Canvas.KEY_NUM9);
    Phone.press(-7);
    assertEquals(20, game().screenState);
    assertEquals(100, canvas.midlet.frameDelay);
  }

  @Test
  public void job07_theRightSoftKeyPausesAndResumeReturnsToTheSameGame() throws Exception {
    GameScreen before = game();
    Phone.press(-7);
    assertEquals(0, canvas.screen);
    assertTrue((Boolean) Phone.get(canvas, "inGame"));
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(10, canvas.screen);
    assertSame(before, game());
    assertSame(before, canvas.game);
  }

  @Test
  public void job08_aBankAtZeroEndsTheGame() throws Exception {
    canvas.midlet.delayMs = 100;
    deal(card(1, 0), card(3, 1), card(5, 2), card(7, 3), card(10, 0));
    draw(1, 2, 3, 4, 5);
    assertEquals("HIGH CARD", message());
    Phone.waitFor("the game-over screen", () -> canvas.screen == 14);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(0, canvas.screen);
    assertFalse((Boolean) Phone.get(canvas, "inGame"));
  }

  @Test
  public void job10_musicPlaysInTheGameAndSoundsAfterAHand() throws Exception {
    Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM5);
    assertTrue(canvas.musicEnabled);
    Phone.press(Canvas.KEY_NUM2);
    Phone.press(Canvas.KEY_NUM2);
    Phone.press(Canvas.KEY_NUM5);
    Phone.waitFor("the board", () -> canvas.screen == 10 && game().screenState == 20);
    assertEquals(Player.STARTED, ((Player) Phone.get(VideoPoker.class, "bgMusicPlayer")).getState());

    deal(card(0, 0), card(0, 1), card(8, 2), card(8, 3), card(2, 0));
    draw(1, 2, 3, 4, 5);
    Phone.waitFor("win.mid", () -> {
      try {
        Player sfx = (Player) Phone.get(VideoPoker.class, "sfxPlayer");
        return "win.mid".equals(Phone.get(VideoPoker.class, "currentSong")) && sfx != null && sfx.getState() == Player.STARTED;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });

    Phone.press(-7);
    assertNull(Phone.get(VideoPoker.class, "bgMusicPlayer"));
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(Player.STARTED, ((Player) Phone.get(VideoPoker.class, "bgMusicPlayer")).getState());
  }
}

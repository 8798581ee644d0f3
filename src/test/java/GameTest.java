/*
 * Plays the video poker board through key presses on one MIDlet brought up to the main menu, with
 * tests run in name order so each starts where the last one left the game. Hands are fixed by
 * overwriting the dealt cards, and in job05 the next deck card, so ranks and payouts are known in
 * advance. Banks and bets carry over between tests, such as the $100 bet set in job06 that job08
 * stakes.
 */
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

  @Test
  public void job04_newGameShowsTheBoardWithItsBankAndBet() throws Exception {
    Phone.newGame();
    assertEquals(2000, canvas.midlet.practiceBank);
    assertEquals(50, canvas.midlet.bet);
    // The message puts bank and bet on separate lines, so the wait compares the exact text.
    Phone.waitFor("BANK: $2,000 BET: $50", () -> Phone.message().equals("BANK: $2,000 \n BET: $50"));
  }

  @Test
  public void job05_aHandIsDealtHeldDrawnRankedAndPaid() throws Exception {
    // A pair of rank 4, a pair of rank 8 and one odd card; the deal has taken the 50 bet from
    // 2000.
    Phone.deal(Phone.card(4, 0), Phone.card(4, 1), Phone.card(8, 2), Phone.card(8, 3), Phone.card(2, 0));
    assertEquals(1950, canvas.midlet.practiceBank);
    int[] deck = canvas.midlet.session.deck;
    // The card at dealIndex is the next one drawn, so replacing it fixes what the fifth, unheld
    // card becomes.
    deck[canvas.midlet.session.dealIndex] = Phone.card(12, 1);
    Phone.draw(1, 2, 3, 4);
    assertEquals(Phone.card(12, 1), canvas.midlet.session.hand[4]);
    assertEquals("TWO PAIRS", Phone.message());
    // Two pairs pay 4 times the bet: 1950 + 200 = 2150.
    assertEquals(1950 + 4 * 50, canvas.midlet.practiceBank);
  }

  @Test
  public void job06_nineOpensTheBetPickerAndTwoSetsAHundred() throws Exception {
    Phone.settle();
    Phone.press(Canvas.KEY_NUM9);
    assertEquals(21, Phone.game().screenState);
    Phone.press(Canvas.KEY_NUM2);
    assertEquals(100, canvas.midlet.bet);
    assertEquals("YOUR BET IS NOW $100", Phone.message());
    assertEquals(20, Phone.game().screenState);
    Phone.press(Canvas.KEY_NUM9);
    // The right soft key while picking a bet leaves the picker with the bet unchanged.
    Phone.press(-7);
    assertEquals(20, Phone.game().screenState);
    assertEquals(100, canvas.midlet.bet);
  }

  @Test
  public void job07_theRightSoftKeyPausesAndResumeReturnsToTheSameGame() throws Exception {
    GameScreen before = Phone.game();
    Phone.press(-7);
    assertEquals(0, canvas.screen);
    assertTrue((Boolean) Phone.get(canvas, "inGame"));
    // 5 on the first menu item, RESUME while paused, returns to the same GameScreen object and not
    // a new one.
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(10, canvas.screen);
    assertSame(before, Phone.game());
    assertSame(before, canvas.game);
  }

  @Test
  public void job08_aBankAtZeroEndsTheGame() throws Exception {
    // With the 100 bet from job06 the deal leaves the bank at exactly 0, and a high card pays
    // nothing back.
    canvas.midlet.practiceBank = 100;
    Phone.deal(Phone.card(1, 0), Phone.card(3, 1), Phone.card(5, 2), Phone.card(7, 3), Phone.card(10, 0));
    Phone.draw(1, 2, 3, 4, 5);
    assertEquals("HIGH CARD", Phone.message());
    Phone.waitFor("the game-over screen", () -> canvas.screen == 14);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(0, canvas.screen);
    assertFalse((Boolean) Phone.get(canvas, "inGame"));
  }

  @Test
  public void job10_musicPlaysInTheGameAndSoundsAfterAHand() throws Exception {
    // Two steps down reach item 2, where 5 turns the music on.
    Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM5);
    assertTrue(canvas.musicEnabled);
    Phone.newGame();
    assertEquals(Player.STARTED, ((Player) Phone.get(VideoPoker.class, "bgMusicPlayer")).getState());

    Phone.deal(Phone.card(0, 0), Phone.card(0, 1), Phone.card(8, 2), Phone.card(8, 3), Phone.card(2, 0));
    Phone.draw(1, 2, 3, 4, 5);
    Phone.waitFor("win.mid", () -> {
      Player sfx = (Player) Phone.get(VideoPoker.class, "sfxPlayer");
      return "win.mid".equals(Phone.get(VideoPoker.class, "currentSong")) && sfx != null && sfx.getState() == Player.STARTED;
    });
    // another sound closes the player of the last one
    Player win = (Player) Phone.get(VideoPoker.class, "sfxPlayer");
    // Waits out the win's messages so that 7 deals a new hand.
    Phone.settle();
    Phone.deal(Phone.card(1, 0), Phone.card(3, 1), Phone.card(5, 2), Phone.card(7, 3), Phone.card(10, 0));
    Phone.draw(1, 2, 3, 4, 5);
    Phone.waitFor("lose.mid", () -> "lose.mid".equals(Phone.get(VideoPoker.class, "currentSong")));
    assertEquals(Player.CLOSED, win.getState());

    Phone.press(-7);
    // Pausing drops the background player altogether; resuming makes a new one, already started.
    assertNull(Phone.get(VideoPoker.class, "bgMusicPlayer"));
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(Player.STARTED, ((Player) Phone.get(VideoPoker.class, "bgMusicPlayer")).getState());
  }
}

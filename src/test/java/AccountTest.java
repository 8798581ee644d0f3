/*
 * Drives the game's account jobs through its own screens and ServerSession, against an AcmeServer
 * on port 8642 that holds one account, ann. The class setup starts the MIDlet, opens a new game
 * and keeps the MIDlet, board and session in static fields that every test shares. Tests run in
 * name order and depend on one another: job1 logs ann in, job2 to job5 use that session, and job3
 * leaves 700 in competeBank for job4. job6 stops the server and starts a fresh one on the same
 * port, and the reply test runs last against it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The ACME account, reached as the game reaches it, with a game running and
// the stand-in server up.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
  static AcmeServer server;
  static VideoPoker midlet;
  static GameScreen game;
  static ServerSession session;

  @BeforeClass
  public static void startAGame() throws Exception {
    server = new AcmeServer(8642);
    AcmeServer.Account ann = new AcmeServer.Account();
    // The password holds & and =, so a successful log-in shows it reached the server as one value
    // and not as extra query fields.
    ann.password = "salt&pepper=2";
    server.accounts.put("ann", ann);
    Phone.start();
    Phone.toMenu();
    game = Phone.newGame();
    // Lets the board's opening messages run out, so later titles and key presses aren't overtaken
    // by them.
    Phone.settle();
    midlet = VideoPoker.canvas.midlet;
    session = midlet.session;
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /**
   * Both the state and the exact title must match, so a title left over from another state doesn't
   * pass.
   */
  static void waitForTitle(int state, String title) throws Exception {
    Phone.waitFor(title, () -> game.screenState == state && title.equals(game.titleText));
  }

  // the bank menu, then its first item: the log-in form, filled and OK
  static void logIn(String password) throws Exception {
    // State 14 with OK opens the bank menu, state 9; asserting each step makes a wrong turn fail
    // here and not as a timeout later.
    game.showConnecting(14, "", false);
    game.handleCommand("OK");
    assertEquals(9, game.screenState);
    game.handleCommand("Select");
    Phone.waitForScreen(session.form);
    assertEquals(15, game.screenState);
    session.screenNameField.setString("ann");
    session.passwordField.setString(password);
    // Fires the form's private okCommand as the device would, then waits for the canvas to be
    // current before the caller looks for the reply's title.
    session.commandAction((Command) Phone.get(game, "okCommand"), session.form);
    Phone.waitForScreen(VideoPoker.canvas);
  }

  @Test
  public void job1_logInWelcomesThePlayerOrShowsTheServersRefusal() throws Exception {
    logIn("nope");
    waitForTitle(14, "WRONG PASSWORD FOR ANN.");
    // A refused log-in leaves the player unnamed and out of compete mode; the good one below sets
    // both.
    assertEquals("", midlet.playerName);
    assertFalse(midlet.competeMode);

    logIn("salt&pepper=2");
    waitForTitle(14, game.texts[70] + "ann@acme.example.");
    assertEquals("ann", midlet.playerName);
    assertTrue(midlet.competeMode);
  }

  @Test
  public void job2_balancesShowTheOnlineBalanceOrTheLowBankNote() throws Exception {
    session.startBalanceRequest(false);
    Phone.waitFor("the balances", () -> game.screenState == 16);
    assertEquals(5000, midlet.onlineBalance);

    // With a balance of 1500 the request ends on state 27 with text 79 instead of the balances;
    // 5000 is put back afterwards so job3 starts from it.
    server.accounts.get("ann").balance = 1500;
    session.startBalanceRequest(false);
    waitForTitle(27, game.texts[79]);
    assertEquals(1500, midlet.onlineBalance);
    server.accounts.get("ann").balance = 5000;
  }

  @Test
  public void job3_withdrawAndDepositMoveMoneyIntoTheGameAndEndOnTheBalances() throws Exception {
    session.startBalanceRequest(true);
    Phone.waitFor("the withdraw form", () -> game.screenState == 17);
    AcmeServer.Account ann = server.accounts.get("ann");
    // as the form's OK does: the connecting screen, then the request
    game.showConnecting(10, game.texts[65], true);
    // Withdrawing 1200 from 5000 leaves 3800 online and moves 1200 into localBank and the game's
    // competeBank.
    session.startTransfer("1200", false);
    Phone.waitFor("the balances after the withdrawal", () -> game.screenState == 16);
    assertEquals(3800, ann.balance);
    assertEquals(1200, ann.localBank);
    assertEquals(3800, midlet.onlineBalance);
    assertEquals(1200, midlet.competeBank);

    game.showConnecting(10, game.texts[65], true);
    // Depositing 500 of the 1200 leaves 700 in the game and raises the online balance to 4300.
    session.startTransfer("500", true);
    Phone.waitFor("the balances after the deposit", () -> game.screenState == 16);
    assertEquals(700, midlet.competeBank);
    assertEquals(4300, midlet.onlineBalance);
    assertEquals(4300, ann.balance);
    assertEquals(700, ann.localBank);
    // A withdrawal above the 4300 left is refused, and the server's text becomes the title.
    session.startTransfer("99999", false);
    waitForTitle(14, "YOUR ACME BANK HOLDS ONLY $4300.");
  }

  @Test
  public void job4_theJackpotIsShownAndARoyalFlushCollectsIt() throws Exception {
    server.jackpot = 77777;
    session.sendState(false, true);
    waitForTitle(26, "THE CURRENT JACKPOT IS NOW \n$77,777");

    // compete mode bets from the money withdrawn in job3
    assertEquals(700, midlet.competeBank);
    game.handleCommand("OK");
    Phone.menuTo(0);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(20, game.screenState);
    // Ten, jack, queen, king and ace of suit 2 (ranks 9 to 12, then 0); holding all five keeps the
    // hand through the draw.
    Phone.deal(Phone.card(9, 2), Phone.card(10, 2), Phone.card(11, 2), Phone.card(12, 2), Phone.card(0, 2));
    Phone.draw(1, 2, 3, 4, 5);
    assertEquals("ROYAL FLUSH", Phone.message());
    // The deal takes the 50 bet, leaving 650, and a royal flush pays 250 times the bet: 650 +
    // 12500 = 13150.
    assertEquals(650 + 250 * 50, midlet.competeBank);
    long balance = server.accounts.get("ann").balance;
    // Yes collects the jackpot set above, so the balance read just before grows by 77777.
    game.handleCommand("Yes");
    waitForTitle(26, game.texts[75] + "$77,777. \nYOUR ONLINE BALANCE IS NOW $" + (balance + 77777));
    assertEquals(balance + 77777, server.accounts.get("ann").balance);
  }

  @Test
  public void job5_aNewAdIsStoredAndTheBankScreenReadsIt() throws Exception {
    // A new bankAdId makes the state reply name a new bank ad, which the MIDlet stores; the bank
    // menu then shows an image of the stored size.
    server.bankAdId = 2;
    session.sendState(false, true);
    waitForTitle(26, "THE CURRENT JACKPOT IS NOW \n$50,000");
    assertEquals(2, midlet.bankAdId);
    assertTrue(midlet.hasBankAd);
    game.showConnecting(14, "", false);
    game.handleCommand("OK");
    assertEquals(9, game.screenState);
    assertEquals(midlet.bankAdWidth, game.adImage.getWidth());
    assertEquals(midlet.bankAdHeight, game.adImage.getHeight());
  }

  @Test
  public void job6_anUnreachableServerEndsOnTheErrorScreen() throws Exception {
    server.stop();
    try {
      session.startBalanceRequest(false);
      waitForTitle(14, game.texts[66]);
      ServerResponse response = new ServerResponse();
      // execute clears message first and returns -1 when the fetch gets no answer, so nothing of
      // an earlier refusal is left.
      assertEquals(-1, response.execute("b", "ac=b&gm=vp&ut=ann&lb=0"));
      assertEquals("", response.message);
    } finally {
      // A new server on the same port keeps the reply test and stopServer working.
      server = new AcmeServer(8642);
    }
  }

  /**
   * Ints and strings queue apart, so each read takes the next of its own kind, whatever the order
   * of lines in the reply.
   */
  @Test
  public void replyValuesAreReadInOrderAndARefusalCarriesItsMessage() throws Exception {
    ServerResponse response = new ServerResponse();
    assertEquals(0, response.execute("st", "gm=vp&ut=bob&ad=0||0|0|0|0|0&x=10|10&y=10|10"));
    assertEquals(50000, response.readInt());
    assertEquals("b", response.readString());
    assertEquals(1, response.readInt());
    assertEquals("b1", response.readString());
    assertEquals("g", response.readString());
    assertTrue(response.hasInt());
    assertEquals(1, response.readInt());
    assertEquals("g1", response.readString());
    assertFalse(response.hasInt());
    assertFalse(response.hasString());

    // A refusal returns 1 with the text after ERR in message.
    assertEquals(1, response.execute("l", "gm=vp&sn=bob"));
    assertEquals("PLEASE ENTER YOUR SCREEN NAME AND PASSWORD.", response.message);
  }
}

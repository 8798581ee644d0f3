/*
 * Exercises the quit path and both score tables on one MIDlet, with an AcmeServer on port 8642 and
 * RMS kept in memory, so the local board starts empty. Tests run in name order and share both
 * tables: job1 leaves 2300 on the local board, and job3 leaves the one server row that job4 lists.
 * Each table-rule test adds rows and checks that only the five highest survive.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Quitting a game with the score kept on the local board or submitted to the
// global scorecard, and both tables' rules, on one running MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
  static AcmeServer server;
  static MainCanvas canvas;

  @BeforeClass
  public static void startToMenu() throws Exception {
    server = new AcmeServer(8642);
    Phone.start();
    Phone.toMenu();
    canvas = VideoPoker.canvas;
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  // a new game quit from the menu with the given bank, up to "submit your score?"
  static void quitWith(long bank) throws Exception {
    Phone.newGame();
    canvas.midlet.practiceBank = bank;
    // The right soft key pauses the game, and QUIT is menu item 5; the left soft key on screen 12
    // leads to screen 27.
    Phone.press(-7);
    Phone.menuTo(5);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(12, canvas.screen);
    Phone.press(-6);
    assertEquals(27, canvas.screen);
  }

  static String scores(String[][] rows) {
    String s = "";
    // Gives the rows as name:score separated by single spaces, in table order.
    for (String[] row : rows) s += row[0] + ":" + row[1] + " ";
    return s.trim();
  }

  static String serverScores() {
    return scores(server.scores.toArray(new String[0][]));
  }

  // YES, then the form filled and OK
  static void submit(long bank, String name) throws Exception {
    quitWith(bank);
    Phone.press(-6);
    Phone.waitForScreen(canvas.midlet.scoreForm);
    fillAndSubmit(name);
  }

  static void fillAndSubmit(String name) {
    ScoreForm form = canvas.midlet.scoreForm;
    form.playerNameField.setString(name);
    form.playerEmailField.setString(name + "@example.com");
    form.playerCountryField.setString("Nowhere");
    form.commandAction(form.okCommand, form);
  }

  @Test
  public void job1_quitThenNoKeepsTheFinalBankOnTheLocalBoard() throws Exception {
    assertEquals(0, new ScoreSubmitter().getScores().length);
    quitWith(2300);
    // The right soft key answers no, and the bank is kept on the local board under the name -.
    Phone.press(-7);
    assertEquals(0, canvas.screen);
    assertEquals("-:2300", scores(new ScoreSubmitter().getScores()));
  }

  @Test
  public void job2_theScoreBoardOpensWithFiveAndClosesWithFive() {
    Phone.menuTo(3);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(22, canvas.screen);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(3, canvas.screen);
  }

  @Test
  public void job3_yesSubmitsThroughTheFormAndShowsTheScore() throws Exception {
    quitWith(1800);
    Phone.press(-6);
    ScoreForm form = canvas.midlet.scoreForm;
    // OK on the empty form raises an alert and sends nothing to the server.
    form.commandAction(form.okCommand, form);
    Phone.waitFor("the alert", () -> VideoPoker.currentDisplay.getCurrent() instanceof Alert);
    assertEquals("Please fill the fields marked with '*'", ((Alert) VideoPoker.currentDisplay.getCurrent()).getString());
    assertEquals("", serverScores());
    // The & in the name must reach the server as part of the name, not split the query, for the
    // row to read Ann & Lee.
    fillAndSubmit("Ann & Lee");
    Phone.waitForScreen(canvas.midlet.highScoreScreen);
    assertArrayEquals(new String[] {"Ann & Lee", "$1,800"}, canvas.midlet.highScoreScreen.lines);
    assertEquals("Ann & Lee:1800", serverScores());
    canvas.midlet.highScoreScreen.keyPressed(Canvas.KEY_NUM5);
    Phone.waitForScreen(canvas);
    assertEquals(0, canvas.screen);

    quitWith(900);
    Phone.press(-6);
    // Cancel returns to the menu and leaves the server's one row as it was.
    form.commandAction(form.cancelCommand, form);
    Phone.waitForScreen(canvas);
    assertEquals(0, canvas.screen);
    assertEquals("Ann & Lee:1800", serverScores());
  }

  @Test
  public void job4_theGlobalScorecardListsTheServersRowsOrItsError() throws Exception {
    Phone.menuTo(4);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(26, canvas.screen);
    // The right soft key on screen 26 goes back to item 4; opening it again and pressing the left
    // soft key loads the scorecard.
    Phone.press(-7);
    assertEquals(4, canvas.screen);
    Phone.press(Canvas.KEY_NUM5);
    MenuScreen scorecard = canvas.midlet.menuScreen;
    Phone.press(-6);
    Phone.waitForScreen(scorecard);
    assertEquals(10, scorecard.state);
    Phone.waitFor("the rows", () -> scorecard.lines.length == 1 && !scorecard.lines[0].startsWith("LOADING"));
    // The row is numbered from 1 and shows the score as the bare number the server sent, with no $
    // or commas.
    assertEquals("1. Ann & Lee  1800", scorecard.lines[0]);
    scorecard.keyPressed(Canvas.KEY_NUM5);
    Phone.waitForScreen(canvas);

    server.stop();
    try {
      Phone.press(-6);
      // With the server down, the load's rc is not 0, so the screen shows the connection error
      // instead of rows.
      Phone.waitFor("the error", () -> scorecard.lines[0].startsWith("ERROR CONNECTING"));
    } finally {
      server = new AcmeServer(8642);
    }
    scorecard.keyPressed(Canvas.KEY_NUM5);
    Phone.press(-7);
    assertEquals(4, canvas.screen);
  }

  @Test
  public void tableRule_localBoardAddsBelowFiveRowsThenOnlyReplacesTheLowest() throws Exception {
    // With 2300 already kept, 1000, 3000, 1500 and 2500 fill the board to five rows, 500 is below
    // all five and is dropped, and 4000 replaces the lowest, 1000.
    for (long bank : new long[] {1000, 3000, 1500, 2500, 500, 4000}) {
      quitWith(bank);
      Phone.press(-7);
    }
    // named after the last name the form was given
    assertEquals("1500 2300 2500 3000 4000", scores(new ScoreSubmitter().getScores()).replaceAll("[^ ]*:", ""));
  }

  @Test
  public void tableRule_globalScorecardAddsBelowFiveRowsThenOnlyReplacesTheLowest() throws Exception {
    server.scores.clear();
    // Same rule on the server: 2000 makes five rows, 500 is dropped, and 4000 replaces P1000.
    for (long bank : new long[] {1000, 3000, 1500, 2500, 2000, 500, 4000}) {
      submit(bank, "P" + bank);
      // Any key on the score screen returns to the main menu, so the next quit starts from there.
      canvas.midlet.highScoreScreen.keyPressed(Canvas.KEY_NUM5);
    }
    assertEquals("P1500:1500 P2000:2000 P2500:2500 P3000:3000 P4000:4000", serverScores());
  }
}

/*
 * Starts one MIDlet once, in startToMenu, and then checks start-up, the main menu, its
 * instructions and about pages, text wrapping and the exit against the shared static canvas. The
 * tests share that canvas and the screens list, so each job leaves the menu on the entry the next
 * job starts from. NAME_ASCENDING fixes the run order, and the zz_ prefix puts the exit last
 * because it ends the MIDlet.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Start-up, the main menu and its pages, and the exit, on one running MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  /**
   * Holds each screen number seen during start-up, with no value repeated back to back.
   */
  static final List<Integer> screens = new ArrayList<>();
  static MainCanvas canvas;

  @BeforeClass
  public static void startToMenu() throws Exception {
    Phone.start();
    canvas = VideoPoker.canvas;
    Phone.waitFor("the splash", () -> {
      int s = canvas.screen;
      // A value is added only when it differs from the last one recorded, so reads of 111, 111,
      // 112, 99 give 111, 112, 99.
      if (screens.isEmpty() || screens.get(screens.size() - 1) != s) screens.add(s);
      return s == 99;
    });
    Phone.toMenu();
  }

  @Test
  public void job01_startShowsLoadingLogoAndSplashThenTheMenu() {
    assertEquals(List.of(111, 112, 99), screens);
    assertEquals(0, canvas.screen);
  }

  @Test
  public void job02_theMenuWrapsBothWaysAndFlipsTheMusic() {
    // From entry 0, NUM2 wraps up to 6 and NUM8 wraps back to 0. Two more NUM8 reach 2, where NUM5
    // toggles musicEnabled. Two NUM2 end on 0 for the next job.
    Phone.press(Canvas.KEY_NUM2);
    assertEquals(6, canvas.screen);
    Phone.press(Canvas.KEY_NUM8);
    assertEquals(0, canvas.screen);
    Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM8);
    assertEquals(2, canvas.screen);
    boolean music = canvas.musicEnabled;
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(!music, canvas.musicEnabled);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(music, canvas.musicEnabled);
    Phone.press(Canvas.KEY_NUM2);
    Phone.press(Canvas.KEY_NUM2);
    assertEquals(0, canvas.screen);
  }

  @Test
  public void job03_instructionsScrollAndAboutOpenAndCloseWithFive() throws Exception {
    // From entry 1, NUM5 opens screen 23, where NUM8 and NUM2 move the panel's scrollOffset by one
    // and NUM5 closes it back to 1.
    Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(23, canvas.screen);
    Object panel = Phone.get(canvas, "infoPanel");
    Phone.press(Canvas.KEY_NUM8);
    assertEquals(1, Phone.get(panel, "scrollOffset"));
    Phone.press(Canvas.KEY_NUM2);
    assertEquals(0, Phone.get(panel, "scrollOffset"));
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(1, canvas.screen);

    // Four NUM8 take entry 1 to 5, the page job09's menuTo(6) starts from.
    for (int i = 0; i < 4; i++) Phone.press(Canvas.KEY_NUM8);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(24, canvas.screen);
    Phone.press(Canvas.KEY_NUM5);
    assertEquals(5, canvas.screen);
  }

  @Test
  public void scrollingTextWrapsAtWordsAndHardBreaks() {
    assertArrayEquals(new String[] {"DO YOU WANT TO QUIT THE", "GAME?"},
        new ScrollingText(canvas, canvas.textFont, "DO YOU WANT TO QUIT THE GAME?").getLines());
    assertArrayEquals(new String[] {"-7-", "DEAL OR DRAW"},
        new ScrollingText(canvas, canvas.textFont, "-7- \nDEAL OR DRAW").getLines());
    // no more lines than the screen shows
    String text = "";
    // Forty hard-broken lines are cut to the 14 that fit.
    for (int i = 0; i < 40; i++) text += "LINE\n";
    assertEquals(14, new ScrollingText(canvas, canvas.textFont, text).getLines().length);
  }

  @Test
  public void zz_job09_exitWithNoGameEndsTheMidlet() {
    VideoPoker midlet = canvas.midlet;
    Phone.menuTo(6);
    Phone.press(Canvas.KEY_NUM5);
    assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
  }
}

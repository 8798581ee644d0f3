import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

// Runs the MIDlet in MicroEmulator's headless host, in this JVM, with the
// game's JAD, and presses its keys as a player would.
final class Phone {
  static final String JAD = "src/main/resources/VideoPoker.jad";

  static void start() throws Exception {
    // Memory RMS makes every run start with empty record stores, and the system class loader lets
    // the tests read the MIDlet's own statics.
    org.microemu.app.Headless.main(new String[] {
        "--appclassloader", "system", "--rms", "memory", "VideoPoker", "--propertiesjad", JAD});
    waitFor("the canvas", () -> VideoPoker.canvas != null);
  }

  // from the start to the main menu: a key after the splash
  static void toMenu() throws Exception {
    waitFor("the splash", () -> VideoPoker.canvas.screen == 99);
    waitFor("the main menu", () -> {
      // 5 is pressed again on each poll until the menu shows.
      press(Canvas.KEY_NUM5);
      return VideoPoker.canvas.screen == 0;
    });
  }

  // NEW GAME from the main menu, up to the board
  static GameScreen newGame() throws Exception {
    menuTo(0);
    press(Canvas.KEY_NUM5);
    waitFor("the board", () -> VideoPoker.canvas.screen == 10 && game() != null && game().screenState == 20);
    return game();
  }

  static GameScreen game() {
    return VideoPoker.canvas.midlet.game;
  }

  static int card(int rank, int suit) {
    // Rank runs 0 to 12 with the ace first, suit 0 to 3; card(12, 1) is 1 × 13 + 12 = 25.
    return suit * 13 + rank;
  }

  // the message on the board
  static String message() throws Exception {
    return (String) get(game(), "messageText");
  }

  // waits until the board's messages have run their course
  static void settle() throws Exception {
    waitFor("the last message", () -> (Long) get(game(), "messageDeadline") == 0);
  }

  // 7 deals; the hand is then set to the given cards
  static void deal(int... cards) throws Exception {
    press(Canvas.KEY_NUM7);
    // The hand is set only once the deal has finished, so it is not dealt over.
    waitFor("the dealt hand", () -> message().equals(game().texts[38]));
    System.arraycopy(cards, 0, VideoPoker.canvas.midlet.session.hand, 0, 5);
  }

  // holds the given cards (1-5), then 7 draws; waits for the hand's name
  static void draw(int... holds) throws Exception {
    for (int h : holds) {
      // The digit key codes follow KEY_NUM0 in order, so 1 to 5 give KEY_NUM1 to KEY_NUM5.
      press(Canvas.KEY_NUM0 + h);
    }
    press(Canvas.KEY_NUM7);
    waitFor("the hand's name", () -> {
      for (int i = 28; i <= 37; i++) {
        if (message().equals(game().texts[i])) return true;
      }
      return message().equals(game().texts[21]);
    });
  }

  // 8 (down) through the main menu to the given item
  static void menuTo(int item) {
    // At most seven presses, one lap of the seven-item wrapping menu; on the menu, the screen
    // number is the item.
    for (int i = 0; i < 7 && VideoPoker.canvas.screen != item; i++) press(Canvas.KEY_NUM8);
    if (VideoPoker.canvas.screen != item) throw new AssertionError("menu item " + item + " not reached from screen " + VideoPoker.canvas.screen);
  }

  // a field of an object, or a static one of a class, private ones too
  static Object get(Object of, String name) throws Exception {
    // A Class means a static field, read with a null target; only fields declared by that exact
    // class are found.
    Class<?> c = of instanceof Class ? (Class<?>) of : of.getClass();
    java.lang.reflect.Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(of instanceof Class ? null : of);
  }

  static void press(int key) {
    // Called straight on the test thread, so a key's direct effects are done when this returns.
    VideoPoker.canvas.keyPressed(key);
  }

  static void waitForScreen(Displayable shown) throws Exception {
    waitFor(shown + " made current", () -> VideoPoker.currentDisplay.getCurrent() == shown);
  }

  static void waitFor(String what, Callable<Boolean> done) throws Exception {
    // Polls every 50 ms for up to 20 seconds; a condition already true returns at once.
    long end = System.currentTimeMillis() + 20000;
    while (!done.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }
}

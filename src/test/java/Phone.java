import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

// Runs the MIDlet in MicroEmulator's headless host, in this JVM, with the
// game's JAD, and presses its keys as a player would.
final class Phone {
  static final String JAD = "src/main/resources/VideoPoker.jad";

  static void start() throws Exception {
    org.microemu.app.Headless.main(new String[] {
        "--appclassloader", "system", "--rms", "memory", "VideoPoker", "--propertiesjad", JAD});
    waitFor("the canvas", () -> VideoPoker.canvas != null);
  }

  // from the start to the main menu: a key after the splash
  static void toMenu() throws Exception {
    waitFor("the splash", () -> VideoPoker.canvas.screen == 99);
    waitFor("the main menu", () -> {
      press(Canvas.KEY_NUM5);
      return VideoPoker.canvas.screen == 0;
    });
  }

  // a field of an object, or a static one of a class, private ones too
  static Object get(Object of, String name) throws Exception {
    Class<?> c = of instanceof Class ? (Class<?>) of : of.getClass();
    java.lang.reflect.Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(of instanceof Class ? null : of);
  }

  // 8 (down) through the main menu to the given item
  static void menuTo(int item) {
    for (int i = 0; i < 7 && VideoPoker.canvas.screen != item; i++) press(Canvas.KEY_NUM8);
    if (VideoPoker.canvas.screen != item) throw new AssertionError("menu item " + item + " not reached from screen " + VideoPoker.canvas.screen);
  }

  static void press(int key) {
    VideoPoker.canvas.keyPressed(key);
  }

  static void waitForScreen(javax.microedition.lcdui.Displayable shown) throws Exception {
    waitFor(shown + " made current", () -> VideoPoker.currentDisplay.getCurrent() == shown);
  }

  static void waitFor(String what, BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }
}

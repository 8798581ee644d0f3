import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {
  @Test
  public void startsThroughLoadingLogoAndSplashToTheMenu() throws Exception {
    Phone.start();
    List<Integer> seen = new ArrayList<>();
    Phone.waitFor("the splash", () -> {
      int s = VideoPoker.canvas.screen;
      if (seen.isEmpty() || seen.get(seen.size() - 1) != s) seen.add(s);
      return s == 99;
    });
    assertEquals(List.of(111, 112, 99), seen);
    Phone.toMenu();
  }
}

// A stand-in for the ACME game server: it is not the real server, only a
// small one that lets the game's code run. It keeps its accounts, jackpot,
// ads and global scorecard in memory and answers on localhost, by default
// at the port of the game's JAD (ACME-Server-URL), under /vp/:
//   java stubs/AcmeServer.java [port]
// Replies are plain text, a line each: "OK" or "ERR <message>", then the
// values, "i <number>" or "s <text>" (see ServerResponse).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AcmeServer {
  static final long JACKPOT_SEED = 50000;
  static final long NEW_ACCOUNT_BALANCE = 5000;

  static class Account {
    String password;
    long balance = NEW_ACCOUNT_BALANCE; // the online balance
    long localBank;                     // the game's bank, as last noted
  }

  final Map<String, Account> accounts = new HashMap<>();
  final List<String[]> scores = new ArrayList<>(); // {name, score}, lowest first
  final Map<String, int[]> adSizes = new HashMap<>();  // "b" / "g": width, height
  int bankAdId = 1;
  int gameAdId = 1;
  long jackpot = JACKPOT_SEED;
  String message = "";
  private final HttpServer http;

  public AcmeServer(int port) throws Exception {
    http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    http.createContext("/vp/", this::handle);
    http.start();
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
    new AcmeServer(port);
    System.out.println("ACME stand-in server on http://localhost:" + port + "/vp/");
  }

  private synchronized void handle(HttpExchange ex) throws java.io.IOException {
    String action = ex.getRequestURI().getPath().substring("/vp/".length());
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    byte[] body;
    String type = "text/plain; charset=utf-8";
    if (action.equals("ad")) {
      body = blankPng(adSizes.getOrDefault(q.getOrDefault("k", "").startsWith("b") ? "b" : "g", new int[] {1, 1}));
      type = "image/png";
    } else {
      String reply = answer(action, q);
      if (reply == null) {
        ex.sendResponseHeaders(404, -1);
        ex.close();
        return;
      }
      body = reply.getBytes(StandardCharsets.UTF_8);
    }
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, body.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(body);
    }
  }

  String answer(String action, Map<String, String> q) {
    switch (action) {
      case "l": return login(q.get("sn"), q.get("pw"));
      case "b": return bank(q);
      case "st": return stats(q);
      case "sc": return scorecard();
      case "ss": return submitScore(q);
      default: return null;
    }
  }

  private String login(String name, String password) {
    if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
      return "ERR PLEASE ENTER YOUR SCREEN NAME AND PASSWORD.";
    }
    Account account = accounts.get(name);
    if (account == null) {
      account = new Account();
      account.password = password;
      accounts.put(name, account);
    } else if (!account.password.equals(password)) {
      return "ERR WRONG PASSWORD FOR " + name.toUpperCase() + ".";
    }
    return "OK\ns " + name.toLowerCase() + "@acme.example\ns " + name + "\n";
  }

  private String bank(Map<String, String> q) {
    Account account = accounts.get(q.getOrDefault("ut", ""));
    if (account == null) {
      return "ERR PLEASE LOG IN FIRST.";
    }
    String ac = q.getOrDefault("ac", "");
    if (ac.equals("b")) {
      account.localBank = number(q.get("lb"), account.localBank);
      return "OK\ni " + account.balance + "\ni " + jackpot + "\n";
    }
    if (!ac.equals("w") && !ac.equals("d")) {
      return "ERR UNKNOWN REQUEST.";
    }
    long amount = number(q.get("am"), 0);
    if (amount <= 0) {
      return "ERR PLEASE ENTER AN AMOUNT.";
    }
    if (ac.equals("w")) {
      if (amount > account.balance) {
        return "ERR YOUR ACME BANK HOLDS ONLY $" + account.balance + ".";
      }
      account.balance -= amount;
      account.localBank += amount;
    } else {
      if (amount > account.localBank) {
        return "ERR YOUR LOCAL BANK HOLDS ONLY $" + account.localBank + ".";
      }
      account.balance += amount;
      account.localBank -= amount;
    }
    return "OK\ni " + amount + "\ni " + account.balance + "\ni " + jackpot + "\ns " + ac + "\n";
  }

  private String stats(Map<String, String> q) {
    Account account = accounts.get(q.getOrDefault("ut", ""));
    long figure = jackpot;
    if (account != null && "y".equals(q.get("wp"))) {
      account.balance += jackpot;
      message = "YOUR ONLINE BALANCE IS NOW $" + account.balance;
      jackpot = JACKPOT_SEED;
    }
    adSizes.put("b", size(q.get("x")));
    adSizes.put("g", size(q.get("y")));
    // the ad ids the client holds: the first and the fifth field of ad
    String[] ads = q.getOrDefault("ad", "").split("\\|", -1);
    StringBuilder reply = new StringBuilder("OK\ni " + figure + "\n");
    if (!message.isEmpty()) {
      reply.append("s m\ns ").append(message).append("\n");
      message = "";
    }
    if (ads.length < 5 || number(ads[0], -1) != bankAdId) {
      reply.append("s b\ni ").append(bankAdId).append("\ns b").append(bankAdId).append("\n");
    }
    if (ads.length < 5 || number(ads[4], -1) != gameAdId) {
      reply.append("s g\ni ").append(gameAdId).append("\ns g").append(gameAdId).append("\n");
    }
    return reply.toString();
  }

  private String scorecard() {
    StringBuilder reply = new StringBuilder("OK\n");
    for (String[] row : scores) {
      reply.append("s ").append(row[0]).append("\ni ").append(row[1]).append("\n");
    }
    return reply.toString();
  }

  private String submitScore(Map<String, String> q) {
    String name = q.get("nm");
    String score = q.get("sc");
    if (name == null || name.isEmpty() || number(score, Long.MIN_VALUE) == Long.MIN_VALUE) {
      return "ERR PLEASE SEND A NAME AND A SCORE.";
    }
    String replaced = q.get("rs");
    if (replaced != null) {
      for (int i = 0; i < scores.size(); i++) {
        if (scores.get(i)[1].equals(replaced)) {
          scores.remove(i);
          break;
        }
      }
    }
    int at = 0;
    while (at < scores.size() && Long.parseLong(scores.get(at)[1]) <= Long.parseLong(score)) {
      at++;
    }
    scores.add(at, new String[] {name, score});
    return "OK\n";
  }

  // "width|height" as sent in x and y
  private static int[] size(String value) {
    String[] parts = (value == null ? "" : value).split("\\|");
    int w = parts.length > 1 ? (int) number(parts[0], 1) : 1;
    int h = parts.length > 1 ? (int) number(parts[1], 1) : 1;
    return new int[] {Math.max(w, 1), Math.max(h, 1)};
  }

  private static byte[] blankPng(int[] size) throws java.io.IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  private static long number(String value, long otherwise) {
    try {
      return Long.parseLong(value);
    } catch (Exception e) {
      return otherwise;
    }
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null) {
      return q;
    }
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }
}

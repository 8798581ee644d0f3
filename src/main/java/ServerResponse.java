import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// A request to the ACME game server and its reply.
// The server's base URL is the JAD property ACME-Server-URL; the action is
// the last part of the path and the request its query string. The reply is
// plain text, a line each: "OK" or "ERR <message>", then its values in
// order, "i <number>" for an int and "s <text>" for a string.
public final class ServerResponse
{
  public String message = "";
  private Vector ints = new Vector();
  private Vector strings = new Vector();
  private int intIndex = 0;
  private int stringIndex = 0;

  // Sends the request; 0 on success, 1 when the server refused it (its
  // text in message), -1 when the server could not be reached.
  public final int execute(String action, String request) {
    // Cleared first so a -1 after an earlier refusal carries no stale text.
    message = "";
    byte[] body = fetch(baseUrl(VideoPoker.canvas.midlet) + action + "?"
                        + encode(request, false));
    // No body covers both an unreachable server and any status other than 200.
    if (body == null) return -1;
    String reply;
    try {
      reply = new String(body, "UTF-8");
    }
    catch (Exception e) {
      return -1;
    }
    // Stays -1 when no line says OK or ERR; when several do, the last one wins.
    int rc = -1;
    while (reply.length() > 0) {
      int end = reply.indexOf('\n');
      // The last line may have no newline.
      if (end == -1) end = reply.length();
      // trim also drops a \r, so CRLF replies read the same.
      String line = reply.substring(0, end).trim();
      // Math.min keeps substring in range after the last line.
      reply = reply.substring(Math.min(end + 1, reply.length()));
      if (line.equals("OK")) rc = 0;
      else if (line.startsWith("ERR")) {
        rc = 1;
        message = line.substring(3).trim();
      }
      else if (line.startsWith("i ")) ints.addElement(new Integer(Integer.parseInt(line.substring(2))));
      else if (line.startsWith("s ")) strings.addElement(line.substring(2));
    }
    return rc;
  }

  public final boolean hasInt() {
    return intIndex < ints.size();
  }

  public final int readInt() {
    // Ints and strings each have their own cursor; check hasInt first, since reading past the end
    // throws.
    return ((Integer) ints.elementAt(intIndex++)).intValue();
  }

  public final boolean hasString() {
    return stringIndex < strings.size();
  }

  public final String readString() {
    return (String) strings.elementAt(stringIndex++);
  }

  // Fetches the ad image named by key and stores it where the screens read
  // it back (VideoPoker.loadImage); true once it is stored.
  public static boolean applyRecord(String key, VideoPoker game, boolean bank) {
    byte[] image = fetch(baseUrl(game) + "ad?k=" + encode(key, true));
    return image != null
      && VideoPoker.saveRecord(image, bank ? "BankAd" : "GameAd");
  }

  private static String baseUrl(VideoPoker game) {
    // Joined to the action as it stands, so any slash between them must end the property.
    return game.getAppProperty("ACME-Server-URL");
  }

  // The body of an HTTP GET, or null when there is no good answer
  private static byte[] fetch(String url) {
    HttpConnection c = null;
    InputStream is = null;
    try {
      c = (HttpConnection) Connector.open(url);
      if (c.getResponseCode() != HttpConnection.HTTP_OK) return null;
      is = c.openInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = is.read(buffer)) != -1) out.write(buffer, 0, n);
      return out.toByteArray();
    }
    catch (Exception e) {
      return null;
    }
    finally {
      // The stream closes first, then the connection; each close swallows its own failure so the
      // other still runs.
      try { if (is != null) is.close(); } catch (Exception e) {}
      try { if (c != null) c.close(); } catch (Exception e) {}
    }
  }

  // Escapes what may not stand as it is in a query; a whole query keeps its
  // & and = and the escapes of its values, a value (value true) keeps neither
  static String encode(String s, boolean value) {
    StringBuffer sb = new StringBuffer();
    byte[] bytes;
    try {
      bytes = s.getBytes("UTF-8");
    }
    catch (Exception e) {
      // Falls back to the platform default charset if UTF-8 is refused.
      bytes = s.getBytes();
    }
    for (int i = 0; i < bytes.length; i++) {
      // Unsigned, so the UTF-8 bytes of non-ASCII letters come out as 128-255 and are escaped.
      int b = bytes[i] & 0xFF;
      if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z')
          || (b >= '0' && b <= '9') || (value ? "-_.@*" : "&=%-_.@*").indexOf(b) >= 0) {
        sb.append((char) b);
      }
      else {
        // 0x100 | b always gives three hex digits, and dropping the first keeps a leading zero: 10
        // gives "10a", then "%0a".
        sb.append('%').append(Integer.toHexString(0x100 | b).substring(1));
      }
    }
    return sb.toString();
  }
}

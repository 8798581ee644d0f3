import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Game logic, deck management, and account session with the game server.
public final class ServerSession
  extends Thread
  implements CommandListener
{
  private VideoPoker game;
  private GameScreen screen;
  public boolean running = false;
  private Thread worker = null;
  private String request = "";
  private String action = "";
  public char mode = ' ';  // follow-up after the server reply: 'l', 'b', 'w', 'd', 'p' or 'j'
  public Form form;
  public TextField screenNameField;
  public TextField passwordField;
  
  // Deck configuration:
  // - Each card has a unique index in [0..51]
  // - Rank(C) = C % 13, where 0=Ace, 1=2, .. 9=10, 10=J, 11=Q, 12=K
  // - Suit(C) = C / 13
  public int deck[] = new int[52];
  public int hand[] = new int[5];
  public boolean held[] = new boolean[5];
  public int dealIndex;
  
  public ServerSession(VideoPoker game) {
    this.game = game;
  }
  
  /**
   * screen stays null until this runs, and both run and commandAction use it.
   */
  public final void bindScreen() {
    screen = game.game;
  }
  
  public final void commandAction(Command c, Displayable disp) {
    // The canvas is shown again before the label is handed on.
    VideoPoker.currentDisplay.setCurrent(VideoPoker.canvas);
    screen.handleCommand(c.getLabel());
  }
  
  // Splits a string into the pieces separated by single spaces
  // @param s a string possibly containing spaces
  public static String[] splitTokens(String s) {
    // count the pieces first
    String t = s;
    int scannedIndex;
    int tokenCount = 0;
    // n spaces give n+1 pieces. Neighbouring spaces give an empty piece, so "a  b" yields {"a",
    // "", "b"}, and "" yields {""}.
    while ((scannedIndex = t.indexOf(' ')) != -1) {
      t = t.substring(scannedIndex + 1, t.length());
      tokenCount++;
    }
    tokenCount++;
    String[] ret = new String[tokenCount];
    t = s;
    scannedIndex = 0;
    int tokenNumber = 0;
    while ((scannedIndex = t.indexOf(' ')) != -1) {
      ret[tokenNumber] = t.substring(0, scannedIndex);
      t = t.substring(scannedIndex + 1, t.length());
      tokenNumber++;
    }
    ret[tokenNumber] = t;
    return ret;
  }
  
  /* *** DEALER *** */
  
  // Shuffles the deck.
  //
  // Deck is initially empty (all -1's); each card value in turn is placed
  // into a randomly chosen empty slot.
  //
  public final void shuffle() {
    Random r = new Random(System.currentTimeMillis());
    // dealIndex is reset only here, so a shuffle must come before each new hand; dealing more than
    // 52 cards would run off the deck.
    dealIndex = 0;
    for (int c = 0; c < 52; c++) deck[c] = -1;
    for (int c = 0; c < 52; ) {
      // nr is in 1..52-c, the number of slots still empty, and card c goes into the nr-th empty
      // slot from the left. Example: with c = 50, two slots remain and nr is 1 or 2.
      int nr = Math.abs(r.nextInt()) % (52 - c); // pick one of the remaining empty slots
      nr++;
      int rCount = 0;
      for (int i = 0; i < 52; i++) {
        if (deck[i] == -1) rCount++;
        if (rCount == nr) {
          deck[i] = c;
          break;
        }
      }
      c++; // Loop using counter until all 52 have a position
    }
  }
  
  // Replaces cards in the [0..4] hand
  public final void replaceCards(boolean init, boolean preheld[]) {
    // A deal takes five cards and a draw up to five more, so one shuffled deck serves one hand
    // with at most 10 cards.
    if (init) {
      for (int i = 0; i < 5; i++) {
        // brand-new hand: every card is replaced
        hand[i] = deck[dealIndex++];
      }
    }
    else if (!init) {
      for (int i = 0; i < 5; i++) {
        // draw: only the cards not held are replaced
        if (preheld[i] == false) {
          hand[i] = deck[dealIndex++];
        }
      }
    }
  }
  
  public final int rankOf(int i) {
    return (hand[i] % 13); // "rank of card"
  }
  
  public final int suitOf(int i) {
    return (hand[i] / 13); // "suit of card"
  }
  
  public final boolean isRed(int i) {
    int s = suitOf(i);
    return (s >= 1) && (s <= 2); // suits 1 and 2
  }
  
  /* *** EVALUATOR *** */
  
  // Payout multipliers by hand type (see evaluateHand).
  public static int payoutFor(int ev) {
    // ev is a value from evaluateHand; -10 and -1 pay nothing.
    switch (ev) {
    case 0: return 2;
    case 1: return 4;
    case 2: return 6;
    case 3: return 8;
    case 4: return 12;
    case 5: return 15;
    case 6: return 25;
    case 7: return 50;
    case 8: return 250;
    default: return 0;
    }
  }
  
  // Evaluates a hand and returns its type: 8 royal flush, 7 straight flush,
  // 6 four of a kind, 5 full house, 4 flush, 3 straight, 2 three of a kind,
  // 1 two pair, 0 jacks or better, -10 a lower pair, -1 nothing.
  // The cards making up the hand are marked as held.
  public final int evaluateHand() {
    // check our winning hands from the toughest down
    if (isRoyalFlush()) return 8;
    if (isStraightFlush()) return 7;
    // This also clears every hold when it fails, which undoes the holds markStraight left for a
    // straight that was not a flush. The checks below rely on starting with no holds.
    if (markOfAKind(4)) return 6;
    if (markAllPaired()) return 5;
    if (markFlush()) return 4;
    if (markStraight()) return 3;
    if (markOfAKind(3)) return 2;
    // Four of a kind also gives four matched cards, so this counts as two pair only because
    // markOfAKind(4) ran first.
    if (markTwoPair()) return 1;
    if (markPairs(false)) return 0;
    // Low pairs are never marked, and markPairs(false) has just cleared all holds, so -10 comes
    // back with no card held.
    if (markPairs(true)) return -10;

    return -1;
  }

  // Looks for a pair of jacks or better (aces count high); with lowerPair
  // lower pairs count too, but only high pairs are marked as held.
  private boolean markPairs(boolean lowerPair) {
    int tally = 0;
    int tallyIndex;
    
    for (int h = 0; h < hand.length; h++) {
      tallyIndex = 0;
      while (tallyIndex < hand.length) {
        if (rankOf(h) == rankOf(tallyIndex)) {
          // Rank 0 is the ace and 10..12 are J, Q and K, so ranks 1..9 (twos to tens) are the low
          // cards.
          if (rankOf(h) != 0 && rankOf(h) < 10) {
            // low card: counted only when lower pairs are asked for
            if (lowerPair) tally++;
          }
          else {
            if (h != tallyIndex) held[h] = true;
            if (h != tallyIndex) held[tallyIndex] = true;
            // The card's match with itself is counted too, so a tally of 2 means one real pair.
            tally++;
          }
        }
        if (tally == 2) return true;
        tallyIndex++;
      }
      tally = 0;
    }
    // nothing found, discard all
    for (int h = 0; h < 5; h++) {
      held[h] = false;
    }
    return false;
  }
  
  // Checks and marks the cards for a two pair
  private boolean markTwoPair() {
    int tally = 0;
    int tallyIndex;
    int pT = 0;
    for (int h = 0; h < hand.length; h++) {
      tallyIndex = 0;
      while (tallyIndex < hand.length) {
        if (rankOf(h) == rankOf(tallyIndex)) {
          // mark the card when another card matches it
          if (h != tallyIndex) held[h] = true; 
          tally++;
        } 
        tallyIndex++;
      }
      // card belongs to a pair
      if (tally > 1) pT++;
      tally = 0;
    }
    // pT counts the cards that match at least one other card. Two pair gives 4, three of a kind 3
    // and a full house 5.
    if (pT == 4) {
      return true;
    }
    else {
      for (int h = 0; h < 5; h++) {
        held[h] = false;
      }
    }
    return false;
  }
  
  // Tells if there exist N of a kind, then marks appropriate hands.
  // @param searchKind N of a kind to look for
  private boolean markOfAKind(int searchKind) {
    int tally = 0;
    int tallyIndex;
    for (int h = 0; h < hand.length; h++) {
      tallyIndex = 0;
      {
        // Compare each instance of similar cards....
        while (tallyIndex < hand.length) {
          if (rankOf(h) == rankOf(tallyIndex)) {
            if (h != tallyIndex) held[h] = true;
            if (h != tallyIndex) held[tallyIndex] = true;
            // The card itself is counted as well, so searchKind 4 means the card plus three
            // matches.
            tally++;
          }
          if (tally == searchKind) return true;
          tallyIndex++;
        }
      }
      tally = 0;
    }
    // not found, clear all holds
    for (int h = 0; h < 5; h++) {
      held[h] = false;
    }
    return false;
  }
  
  // Checks for a straight combination
  private boolean markStraight() {
    int streak[] = new int[5];
    for (int st = 0; st < hand.length; st++) {
      streak[st] = rankOf(st);
      // Ranks become 1..13 with the ace on top, so 10-J-Q-K-A sorts to 9,10,11,12,13.
      if (streak[st] == 0) streak[st] = 13; // ace high fix
    }
    // sort the ranks ascending
    int n = streak.length;
    {
      for (int i = 1; i < n; i++) {
        for (int j = i; (j != 0); j--) {
          if (streak[j] < streak[j - 1]) {
            // swap the two neighbours
            int k = streak[j];
            streak[j] = streak[j-1];
            streak[j-1] = k;
          }
        }
      }
    }
    boolean isStraight = true;
    {// Compare each rank with the next one
      for (int i = 0; i < (n - 1); i++) {
        // A repeated rank breaks the run of steps of one, so a hand with a pair never passes.
        if (streak[i] != (streak[i + 1] - 1)) 
          isStraight = false;
      }
    }
    // ace high failed: try the ace low (A2345) straight
    if (!isStraight && (streak[n-1] == 13)) {
      // move each and every card up one slot, dropping the ace
      for (int i = (n-1); i > 0; i--) {
        // Example: A,2,3,4,5 sorts to 1,2,3,4,13; this shift and the zero below give 0,1,2,3,4.
        streak[i] = streak[i - 1];
      }
      // the ace now counts lowest
      streak[0] = 0;
      isStraight = true;
      // check [0..4] once again
      for (int i = 0; i < (n-1); i++) {
        if (streak[i] != (streak[i + 1] - 1)) 
          isStraight = false;
      }
    }
    // if exists, mark hand for straight
    if (isStraight) {
      // Holds are set only on success; on failure earlier holds are left as they were.
      for (int a = 0; a < 5; a++) 
        held[a] = true;
    }
    return isStraight;
  }
  
  // Checks for a flush combination
  private boolean markFlush() {
    boolean isFlush = true;
    for (int fI = 1; fI < hand.length; fI++) {
      if (suitOf(fI) != suitOf(0)) {
        isFlush = false;
        return isFlush; // <-- break out
      }
    }
    // if exists, mark hand for flush
    if (isFlush) {
      for (int a = 0; a < 5; a++) 
        held[a] = true;
    }
    return isFlush;
  }
  
  // Checks for all-five-paired (full house)
  private boolean markAllPaired() {
    int tally = 0;
    int tallyIndex;
    int aP = 0;
    for (int h = 0; h < hand.length; h++) {
      tallyIndex = 0;
      // Compare each instance of similar cards....
      while (tallyIndex < hand.length) {
        if (rankOf(h) == rankOf(tallyIndex)) {
          tally++;
        }
        tallyIndex++;
      }
      if (tally > 1) aP++;
      tally = 0;
    }
    // Every card has a match
    if (aP == 5) {
      for (int a = 0; a < 5; a++) 
        held[a] = true;
      return true;
    }
    else {
      return false;
    }
  }
  
  // Checks for a straight flush, check straight and flush
  private boolean isStraightFlush() {
    // && skips markFlush when there is no straight. A straight that is not a flush still leaves
    // all five cards held.
    if (markStraight() && markFlush()) {
      for (int a = 0; a < 5; a++) // mark the whole hand
        held[a] = true;
      return true;
    }
    else return false;
  }
  
  // Checks for a royal flush, check 10-A straight and flush
  private boolean isRoyalFlush() {
    // Sorted with the ace as 13, a lowest value of 9 (the ten) means 10-J-Q-K-A. A2345 sorts to
    // 1,2,3,4,13 and fails.
    int streak[] = new int[5];
    for (int st = 0; st < hand.length; st++) {
      streak[st] = rankOf(st);
      if (streak[st] == 0) streak[st] = 13; // ace high fix
    }
    // sort the ranks ascending
    {
      int n = streak.length;
      for (int i = 1; i < n; i++) {
        for (int j = i; (j != 0); j--) {
          if (streak[j] < streak[j - 1]) {
            int k = streak[j];
            streak[j] = streak[j-1];
            streak[j-1] = k; 
          }
        }
      }
    }
    // a straight flush whose lowest card is the ten
    if (isStraightFlush() && (streak[0] == 9)) {
      // mark all as to-be-hold
      for (int a = 0; a < 5; a++) held[a] = true;
      return true;
    }
    return false;
  }
  
  /* *** UTILITIES *** */
  
  // Formats a dollar amount; 8 digits and more are shortened to M or B
  // @param p the amount, can be negative
  // @param uS leave shorter amounts as plain digits
  public static String formatCredits(long p, boolean uS) {
    // The sign goes in front of the dollar sign, as in "-$1,234".
    String prefix = (p < 0) ? "-" : "";
    p = Math.abs(p);
    String s = Long.toString(p);
    int length = s.length();
    String b = "";
    String retVal;

    // Digits past the shown ones are cut, not rounded: 1234567890 gives "1.23B", 123456789 gives
    // "123.45M", 12345678 gives "12.34M".
    if (s.length() >= 10) {
      retVal = s.substring(0,1) + "." + s.substring(1,3) + "B"; 
    }
    else if(s.length() >= 9) {
      retVal = s.substring(0,3) + "." + s.substring(3,5) + "M"; 
    }
    else if(s.length() >= 8) {
      retVal = s.substring(0,2) + "." + s.substring(2,4) + "M"; 
    }
    else if(uS) {
      retVal = s;
    }
    else {
      // collect the groups of three digits from the right
      for (int i = 0; i < (length - 1)/3; i++) {
        b = "," + s.substring(length - (i + 1)*3, length - i*3) + b;
      }
      b = s.substring(0, (s.length()-((s.length()-1)/3*3)))+b;
      retVal = b;
    }
    return prefix+"$"+retVal;
  }
  
  // Stores the player email address and user name returned by the login
  private void handleLoginResponse(int rc, ServerResponse rs) {
    if (rc == 0) {
      // email returned
      if (rs.hasString()) {
        game.playerEmail = rs.readString();
      }
      // player user name used in session
      if (rs.hasString()) {
        game.playerName = rs.readString();
      }
      game.competeMode = true;
      game.loggedInOnce = true;
      // Save the new session state
      game.saveState();
      // mode stays 'l', so the stats reply that follows shows the login text with the email.
      sendState(false, false);
    }
    else {
      String s = rs.message;
      if (s.length() == 0) s = screen.texts[66];
      game.playerName = "";
      game.playerEmail = "";
      // Save the new session state
      game.saveState();
      screen.showConnecting(14, s, false);
    }
  }
  
  // Handles update of the balance and total bet amounts
  private void handleBalanceResponse(int rc, ServerResponse rs) {
    if (rc == 0) {
      if (rs.hasInt()) {
        // player balance updated
        game.onlineBalance = rs.readInt();
      }
      if (rs.hasInt()) {
        game.jackpot = rs.readInt();
      }
      game.saveState();
      // mode stays as startBalanceRequest set it: 'w' leads to the withdraw form, 'b' to the
      // balances.
      sendState(false, false);
    }
    else {
      String s = rs.message;
      if (s.length() == 0) s = screen.texts[66];
      screen.showConnecting(14, s, false);
    }
  }
  
  // Handles the server response to an 'ac=w' or 'ac=d' request
  private void handleWithdrawResponse(int rc, ServerResponse rs) {
    if (rc == 0) {
      int amount = 0;
      int balance = 0;
      if (rs.hasInt()) {
        balance = rs.readInt();
      }
      if (rs.hasInt()) {
        amount = rs.readInt();
      }
      if (balance > 0 && amount > 0) {
        return;
      }
      screen.showConnecting(14, screen.texts[66], false);
    }
    else {
      String s = rs.message;
      if (s.length() == 0) s = screen.texts[66];
      screen.showConnecting(14, s, false);
    }
  }
  
  // Handles the server response to an 'ac=w', 'ac=d' or 'ac=c' request
  private void handleTransferResponse(int rc, ServerResponse rs) {
    if (rc == 0) {
      long amount = 0, balance = 0;
      char result = ' ';
      if (rs.hasInt()) {
        // Number of credits moved: 'w' = withdrawn, 'd' = deposited
        amount = rs.readInt();
      }
      if (rs.hasInt()) {
        balance = rs.readInt();
      }
      if (rs.hasInt()) {
        game.jackpot = rs.readInt();
      }
      if (rs.hasString()) {
        result = rs.readString().toLowerCase().charAt(0);
      }
      // update player balance per server response
      if (amount > 0 && (result == 'w' || result == 'd')) {
        if (result == 'w') {
          game.onlineBalance = balance;
          // A withdrawal moves credits from the online balance into competeBank and a deposit
          // moves them back; either way the server sends the new online balance.
          game.competeBank += amount;
        }
        else if (result == 'd') {
          game.onlineBalance = balance;
          game.competeBank -= amount;
        }
        game.saveState();
        // sendState(false, false) keeps mode, so 'b' makes the following stats reply show the
        // balances.
        mode = 'b';
        sendState(false, false);
        return;
      }
      screen.showConnecting(14, screen.texts[66], false);
    }
    else {
      String s = rs.message;
      if (s.length() == 0) s = screen.texts[66];
      screen.showConnecting(14, s, false);
    }
  }
  
  /** Handles update of state, records. Resets the player records so
    * the server can restore them. */
  private void handleStatsResponse(int rc, ServerResponse rs) {
    String message = "";
    String token;
    int maxTokens = 20;
    int n;
    if (rc == 0) {
      // Clear all player records. This ensures the old records are not 
      // preserved should the player switch users.
      game.gamesPlayed = 0;
      game.handsDealt = 0;
      game.handsPlayed = 0;
      game.handsWon = 0;
      game.totalWon = 0;
      game.highScore = 0;
      game.newBankAdViews = 0;
      game.newGameAdViews = 0;

      if (rs.hasInt()) {
        game.jackpot = rs.readInt();
      }
      while (rs.hasString()) {
        // At most 20 tokens are read from one reply.
        if (maxTokens-- <= 0) {
          break;
        }
        token = rs.readString();
        // read message body
        if (token.charAt(0) == 'm' && rs.hasString()) {
          message = rs.readString();
          continue;
        }
        // Only 'b' and 'g' tokens carry an id and a key; all other tokens are skipped.
        if (token.charAt(0) != 'b') {
          if (token.charAt(0) != 'g' || 
              !rs.hasInt() || !rs.hasString()) {
            continue; // unsupported line
          }
        }
        n = rs.readInt();
        String key = rs.readString();
        if(ServerResponse.applyRecord(key, game, (token.charAt(0) == 'b'))) {
          // A 'b' record is the bank ad, otherwise the game ad. The cached image belongs to the
          // previous id, so it is dropped.
          if (token.charAt(0) == 'b') {
            game.bankAdId = n;
            game.hasBankAd = true;
            game.bankAdViews = 0;
            // Drop the image to free memory.
            screen.adImage = null;
            System.gc();
          }
          else {
            game.gameAdId = n;
            game.hasGameAd = true;
            game.gameAdViews = 0;
            // Drop the game ad image to free memory.
            screen.gameAdImage = null;
            System.gc();
          }
        }
      }
      // Save the new player state
      game.saveState();
    }
    
    // Continue the original program flow using the received data.
    if (!running) return; // cancelled action
    if (mode == 'w') {
      if (message.length() > 0) {
        screen.showConnecting(28, message, false);
      }
      else {
        // Below 2000 online credits the withdraw form is not offered and texts[79] is shown
        // instead.
        if (game.onlineBalance < 2000) {
          screen.showConnecting(28, 
                                screen.texts[79], 
                                false);
        }
        else {
          screen.showWithdrawForm();
        }
      }
    }
    else if (mode == 'l') {
      screen.showConnecting(14, 
                            screen.texts[70]+
                            game.playerEmail+"."+
                            (message.length() > 0 ? " \n"+
                              message : ""), 
                            false);
    }
    else if (mode == 'p') {
      screen.showJackpot(false, message);
    }
    else if (mode == 'j') {
      screen.showJackpot(true, message);
    }
    else if (message.length() > 0) {
      screen.showConnecting(27, message, false);
    }
    else {
      if (game.onlineBalance < 2000) {
        screen.showConnecting(27, 
                              screen.texts[79], 
                              false);
      }
      else {
        screen.showBalances();
      }
    }
  }
  
  /** Executes the pending server request in the background and dispatches
    * the reply by request type.
    */
  public final void run() {
    ServerResponse response = new ServerResponse();
    running = true;
    int rc = response.execute(action, request);
    // running may be cleared while execute blocks; the reply is then dropped without touching the
    // screen.
    if (!running) {
      // cancelled action, discard
      response = null;
      return;
    }
    if (rc == 0) {
      // rc 0 means success for any request and resets roundsPlayed.
      game.roundsPlayed = 0;
    }
    // Stop the connect animation.
    screen.connectStart = 0;
    // == compares identity. It matches because action is only ever assigned string literals in
    // this class, and literals are interned.
    if(action == "l") {
      handleLoginResponse(rc, response);
    }
    else if(action == "st") {
      handleStatsResponse(rc, response);
    }
    else if(action == "b") { 
      // request starts with "ac=" plus a letter. startTransfer builds it from mode, so 'w' and 'd'
      // requests land here.
      if(request.substring(0, 4).compareTo("ac=b") == 0) {
        handleBalanceResponse(rc, response);
      }
      else if(request.substring(0, 4).compareTo("ac=w") == 0 || 
              request.substring(0, 4).compareTo("ac=d") == 0) {
        handleTransferResponse(rc, response);
      }
      else if(request.substring(0, 4).compareTo("ac=c") == 0) {
        handleTransferResponse(rc, response);
      }
      else {
        screen.showConnecting(14, screen.texts[66], false);
      }
    }
    else {
      screen.showConnecting(14, screen.texts[66], false);
    }
    response = null;
  }
  
  // Starts the login request.
  // @param email player email address, may be empty
  // @param password player password
  public final void startLogin(String email, String password) {
    action = "l";
    request = "gm=vp";
    mode = 'l';
    // check if we have or have not user and password
    if (email.length() > 0) {
      request += "&sn="+ServerResponse.encode(email, true)+
        "&pw="+ServerResponse.encode(password, true);
    }
    // start the background thread to execute the operation
    running = true;
    // run reads action, request and mode on the new thread, so they are all set before start.
    worker = new Thread(this);
    worker.start();
  }
  
  // Sends an 'ac=b' balance request with the player's current amount.
  public final void startBalanceRequest(boolean withdraw) {
    action = "b";
    request = "ac=b&gm=vp&ut="+ServerResponse.encode(game.playerName, true)+
      "&lb="+game.competeBank;
    mode = withdraw ? 'w' : 'b';
    // start the background thread to execute the operation
    running = true;
    worker = new Thread(this);
    worker.start();
  }
  
  // Sends an 'ac=w' or, with deposit, an 'ac=d' request for the
  // given amount.
  public final void startTransfer(String amount, boolean deposit) {
    action = "b";
    mode = deposit ? 'd' : 'w';
    request = "ac="+mode+"&gm=vp&ut="+ServerResponse.encode(game.playerName, true)+
      "&am="+amount;
    // start the background thread to execute the operation
    running = true;
    worker = new Thread(this);
    worker.start();
  }
  
  // Uploads the player state and records to the server; optionally asks
  // for the jackpot list as well.
  public final void sendState(boolean jackpots, boolean configSet) {
    String a = "&ad="+game.bankAdId+"|"+
                      "|"+game.bankAdViews+"|"+
                      game.newBankAdViews+"|"+
                      game.gameAdId+"|"+
                      game.gameAdViews+"|"+
                      game.newGameAdViews;
    String b = "&st="+game.gamesPlayed+"|"+
                      game.handsPlayed+"|"+
                      game.handsWon+"|"+
                      game.totalWon+"|"+
                      game.highScore;
    String c = "&x="+game.bankAdWidth+"|"+
                      game.bankAdHeight;
    String d = "&y="+game.gameAdWidth+"|"+
                      game.gameAdHeight;
    String e = "&p="+game.handsDealt;
    if (jackpots) {
      // wp=y asks the server for the jackpot list as well.
      e += "&wp=y";
    }
    if (configSet) {
      // Without configSet, mode keeps the caller's value, which decides the screen once the reply
      // arrives.
      mode = jackpots ? 'j' : 'p';
    }
    action = "st";
    request = "gm=vp&ut="+ServerResponse.encode(game.playerName, true)+
                e+
                b+
                a+
                c+
                d;
    // start the background thread to execute the operation
    running = true;
    worker = new Thread(this);
    worker.start();
  }
}

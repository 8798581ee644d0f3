/*
 * Checks ServerSession's hand and text rules without a running MIDlet: hand ranks and which cards
 * are held, the payout table, credit formatting and token splitting. Cards are coded as suit * 13
 * + rank, the same coding Phone.card uses.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The rules the hands rest on: ranking, payouts' amounts, the text helpers.
public class RulesTest {
  static final int S = 0, H = 1, D = 2, C = 3; // suits
  static final int A = 0, J = 10, Q = 11, K = 12; // ranks; 1 is a two, 9 a ten

  /**
   * Takes five (rank, suit) pairs; for example 9, H gives 1 * 13 + 9 = 22.
   */
  static int rank(int... cards) {
    ServerSession session = new ServerSession(null);
    for (int i = 0; i < 5; i++) session.hand[i] = cards[2 * i + 1] * 13 + cards[2 * i];
    return session.evaluateHand();
  }

  @Test
  public void evaluateHandRanksEachHandType() {
    assertEquals(8, rank(9, H, J, H, Q, H, K, H, A, H));
    assertEquals(7, rank(8, H, 9, H, J, H, Q, H, K, H));
    // The ace-low straight flush here, and the ace-low straight below, rank the same as their
    // ace-high forms.
    assertEquals(7, rank(A, C, 1, C, 2, C, 3, C, 4, C));
    assertEquals(6, rank(5, S, 5, H, 5, D, 5, C, K, S));
    assertEquals(5, rank(5, S, 5, H, 5, D, K, C, K, S));
    assertEquals(4, rank(1, D, 5, D, 7, D, J, D, K, D));
    assertEquals(3, rank(9, S, J, H, Q, D, K, C, A, S));
    assertEquals(3, rank(3, S, A, H, 1, D, 4, C, 2, S));
    assertEquals(3, rank(4, S, 5, H, 6, D, 7, C, 8, S));
    assertEquals(2, rank(7, S, 7, H, 7, D, 2, C, K, S));
    assertEquals(1, rank(7, S, 7, H, 2, D, 2, C, K, S));
    assertEquals(0, rank(J, S, J, H, 2, D, 5, C, 8, S));
    assertEquals(0, rank(A, S, 3, H, A, D, 5, C, 8, S));
    // A pair below jacks, here tens, ranks -10, not 0.
    assertEquals(-10, rank(9, S, 9, H, 2, D, 5, C, K, S));
    assertEquals(-1, rank(1, S, 3, H, 5, D, 7, C, J, S));
    // King, ace, two, three, four doesn't wrap round into a straight.
    assertEquals(-1, rank(K, S, A, H, 1, D, 2, C, 3, S));
  }

  @Test
  public void aPairOfJacksOrBetterIsHeldAndNothingElse() {
    ServerSession session = new ServerSession(null);
    // Queens at places 0 and 2 (rank 11 in suits 1 and 2) make the only pair.
    int[] hand = {13 + Q, 5, 26 + Q, 40 + 7, 1};
    System.arraycopy(hand, 0, session.hand, 0, 5);
    assertEquals(0, session.evaluateHand());
    assertArrayEquals(new boolean[] {true, false, true, false, false}, session.held);
  }

  @Test
  public void payoutsRiseWithTheHandAndLosingHandsPayNothing() {
    int[] payouts = {2, 4, 6, 8, 12, 15, 25, 50, 250};
    for (int rank = 0; rank <= 8; rank++) assertEquals(payouts[rank], ServerSession.payoutFor(rank));
    assertEquals(0, ServerSession.payoutFor(-1));
    assertEquals(0, ServerSession.payoutFor(-10));
  }

  @Test
  public void formatCreditsShortensLargeAmounts() {
    assertEquals("$2,000", ServerSession.formatCredits(2000, false));
    assertEquals("$1,234,567", ServerSession.formatCredits(1234567, false));
    assertEquals("-$50", ServerSession.formatCredits(-50, true));
    // Past the comma range amounts are cut, not rounded: 12,345,678 shows as 12.34M and
    // 123,456,789 as 123.45M.
    assertEquals("$12.34M", ServerSession.formatCredits(12345678, false));
    assertEquals("$123.45M", ServerSession.formatCredits(123456789, false));
    assertEquals("$1.23B", ServerSession.formatCredits(1234567890, false));
  }

  @Test
  public void splitTokensKeepsEveryPieceBetweenSingleSpaces() {
    // A double space yields an empty token, and a newline stays inside its token.
    assertArrayEquals(new String[] {"YOU", "WON", "", "$50"}, ServerSession.splitTokens("YOU WON  $50"));
    assertArrayEquals(new String[] {"\nMENU"}, ServerSession.splitTokens("\nMENU"));
    assertArrayEquals(new String[] {""}, ServerSession.splitTokens(""));
  }
}

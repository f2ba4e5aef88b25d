/*
 * Unit tests that drive BragTable through its public steps: ranking three-card hands, blind and
 * seen betting, packing, shows, sideshows, starting a hand, and saving and loading. Helpers build
 * card codes from rank and suit, deal a fresh hand with chosen seats already packed, and total the
 * chips on the table. Several tests check that pot plus seat chips stays at 8000, so no step
 * creates or loses chips.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class BragTableTest {
    /** Card code for a rank 2-14 in suit 0-3. */
    static int card(int rank, int suit) {
        // Codes run from 0 to 51. For example, rank 2 of suit 0 is 0, and rank 14 of suit 3 is 39
        // + 14 - 2 = 51.
        return suit * 13 + rank - 2;
    }

    /**
     * Takes six values as rank and suit pairs and ranks the three resulting cards.
     */
    static int rank(int... rankSuit) {
        return BragTable.rankHand(new int[]{card(rankSuit[0], rankSuit[1]),
            card(rankSuit[2], rankSuit[3]), card(rankSuit[4], rankSuit[5])});
    }

    /** A dealt hand with the player to act and the given seats packed. */
    static BragTable dealt(int... packedSeats) {
        BragTable table = new BragTable();
        table.startHand();
        for (int seat : packedSeats) table.packed[seat] = true;
        return table;
    }

    static int total(BragTable table) {
        return table.pot + Arrays.stream(table.chips).sum();
    }

    @Test
    public void handRanksOrderCategoriesAndBreakTies() {
        int[] ordered = {
            rank(14, 0, 13, 1, 11, 2),  // high card
            rank(9, 0, 9, 1, 5, 2),     // pair of nines, five kicker
            rank(9, 0, 9, 1, 13, 2),    // pair of nines, king kicker
            rank(2, 0, 7, 0, 11, 0),    // colour
            rank(12, 0, 13, 1, 14, 2),  // A-K-Q sequence
            rank(2, 0, 3, 1, 14, 2),    // A-2-3, the highest sequence
            rank(12, 1, 13, 1, 14, 1),  // A-K-Q pure sequence
            rank(3, 1, 2, 1, 14, 1),    // A-2-3 pure sequence
            rank(2, 0, 2, 1, 2, 2),     // trail
        };
        // Each entry must rank strictly above the one before it, so the whole category order and
        // the kicker tiebreaks are checked in one pass.
        for (int i = 1; i < ordered.length; i++) assertTrue("rank " + i, ordered[i] > ordered[i - 1]);
        // The kicker counts at either end: 5-9-9 loses to 9-9-K and beats 4-9-9.
        assertTrue(rank(5, 0, 9, 1, 9, 2) > rank(4, 0, 9, 1, 9, 2));
        // The same ranks in different suits give equal values, so suit never breaks a tie outside
        // colour and pure sequence.
        assertEquals(rank(14, 0, 13, 1, 11, 2), rank(14, 3, 13, 2, 11, 1));
        // The inputs cover a null array, a wrong length, a code past 51, a negative code and a
        // repeated card.
        for (int[] bad : new int[][]{null, {1, 2}, {0, 1, 52}, {-1, 1, 2}, {5, 5, 6}}) {
            assertThrows(IllegalArgumentException.class, () -> BragTable.rankHand(bad));
        }
    }

    @Test
    public void blindAndSeenStakesAndTheRaiseCap() {
        BragTable table = dealt();
        // Seat 0 stays blind and bets without raising, paying the stake of 10.
        table.bet(false);
        assertEquals(1990 - 10, table.chips[0]);
        table.seeCards();
        // Seat 1 sees its cards and raises. The stake doubles to 20, and a seen player pays twice
        // that, 40.
        table.bet(true);
        assertEquals(1990 - 40, table.chips[1]);
        assertEquals(20, table.stake);
        // At a stake of 160 a raise is refused, but a bet at the current stake is still allowed.
        table.stake = 160;
        assertFalse(table.canBet(true));
        assertThrows(IllegalStateException.class, () -> table.bet(true));
        assertTrue(table.canBet(false));
        assertEquals(8000, total(table));
    }

    @Test
    public void packingLeavesTheLastSeatWithThePot() {
        BragTable table = dealt();
        table.pack();
        table.pack();
        assertFalse(table.handOver);
        table.pack();
        assertTrue(table.handOver);
        assertEquals(3, table.winner);
        // The pot holds four boots of 10, so the last seat ends with 1990 + 40 = 2030.
        assertEquals(2030, table.chips[3]);
        assertEquals(0, table.pot);
        assertEquals(8000, total(table));
    }

    @Test
    public void showComparesTwoSeatsAndTheAskerLosesTies() {
        // Only seats 0 and 1 remain. Their hands are both ace, king, jack without colour, so they
        // rank equal.
        BragTable table = dealt(2, 3);
        table.hands[0] = new int[]{card(14, 0), card(13, 0), card(11, 1)};
        table.hands[1] = new int[]{card(14, 1), card(13, 1), card(11, 0)};
        // Seat 0 asks for the show and loses the tie, so seat 1 wins.
        table.requestShow();
        assertEquals(1, table.winner);
        assertTrue(table.revealed[0] && table.revealed[1]);
        // A seen player may not ask a blind one.
        BragTable seen = dealt(2, 3);
        seen.seeCards();
        assertFalse(seen.canShow());
        assertThrows(IllegalStateException.class, seen::requestShow);
    }

    @Test
    public void sideshowRequesterWinsOnlyWithAHigherHand() {
        for (int requesterRank : new int[]{11, 12}) {
            BragTable table = dealt();
            // Every seat is marked seen, so the sideshow rules for seen players apply.
            Arrays.fill(table.seen, true);
            table.bet(false);
            table.hands[0] = new int[]{card(11, 0), card(9, 1), card(5, 2)};
            table.hands[1] = new int[]{card(requesterRank, 1), card(9, 0), card(5, 3)};
            assertTrue(table.canSideshow());
            table.requestSideshow();
            assertEquals(0, table.sideshowTarget);
            table.respondSideshow(true);
            // With a jack the requester only ties and packs. With a queen it wins, and seat 0
            // packs instead.
            int loser = requesterRank > 11 ? 0 : 1;
            assertTrue(table.packed[loser]);
            assertFalse(table.packed[1 - loser]);
            // After the reply, the requester is reset to -1, so no sideshow is left pending.
            assertEquals(-1, table.sideshowRequester);
        }
    }

    @Test
    public void newHandNeedsThePlayerToPayTheBoot() {
        BragTable table = new BragTable();
        // Nine chips is less than the boot of 10.
        table.chips[0] = 9;
        assertFalse(table.canStartHand());
        assertThrows(IllegalStateException.class, table::startHand);
    }

    @Test
    public void saveLoadsBackAndBadSavesAreRefused() throws Exception {
        BragTable table = dealt();
        table.seeCards();
        BragTable loaded = BragTable.load(table.save());
        assertTrue(Arrays.deepEquals(table.hands, loaded.hands));
        assertTrue(loaded.seen[0]);
        assertEquals(table.log, loaded.log);
        // A save one byte over 64 KiB is refused.
        assertThrows(IOException.class, () -> BragTable.load(new byte[64 * 1024 + 1]));
        ByteArrayOutputStream foreign = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(foreign)) {
            output.writeObject(new HashMap<String, String>());
        }
        // A serialized object of another class is refused by class check.
        assertThrows(InvalidClassException.class, () -> BragTable.load(foreign.toByteArray()));
        // One chip is added to seat 2, and a save made after that is refused on load.
        table.chips[2] += 1;
        assertThrows(IOException.class, () -> BragTable.load(table.save()));
    }
}

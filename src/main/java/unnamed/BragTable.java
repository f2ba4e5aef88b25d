/*
 * Runs a four-seat three-card brag game in which seat 0 is the human and playTurn moves the other
 * seats. startHand shuffles, deals, takes the boot and sets the first player. Each action is
 * guarded by require against the shared turn, stake and pot fields, most pass the turn through
 * advanceTurn, and every hand ends in awardPot. rankHand packs three cards into one integer so
 * that hands compare with plain integer order. save and load round-trip the table through Java
 * serialization, and load rejects saves with unexpected classes or inconsistent chips.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class BragTable implements Serializable {
    public static final String[] playerNames = {"You", "Maya", "Arjun", "Noor"};
    private static final List<String> SAVED_CLASSES = Arrays.asList(
        BragTable.class.getName(), "[I", "[[I", "[Z", "[Ljava.lang.String;",
        "java.lang.String", "java.util.ArrayList", "java.util.Random");

    /**
     * takeChips and awardPot move chips between the stacks and the pot without changing the 8000
     * total, and load rejects any save where that total differs.
     */
    public final int[] chips = {2000, 2000, 2000, 2000};
    public final int[][] hands = new int[4][3];
    public final boolean[] packed = new boolean[4], seen = new boolean[4], revealed = new boolean[4];
    public final String[] playerStatus = {"Ready", "Ready", "Ready", "Ready"};
    public final ArrayList<String> log = new ArrayList<>();
    public final Random rng;
    /**
     * dealer starts at 2, so the first startHand deals from seat 3; currentPlayer is -1 whenever
     * no hand is running.
     */
    public int dealer = 2, currentPlayer = -1, pot, stake = 10, actionCount;
    public int lastBettor = -1, sideshowRequester = -1, sideshowTarget = -1, winner = -1;
    public int handNumber, dealCount, humanWins, winnings;
    public boolean handOver = true;
    public String status = "Your table is ready";

    public BragTable() { rng = new Random(); }

    public static String cardName(int card) {
        int rank = 2 + card % 13;
        String[] suits = {"\u2660", "\u2665", "\u2663", "\u2666"}, faces = {"J", "Q", "K", "A"};
        return (rank <= 10 ? Integer.toString(rank) : faces[rank - 11]) + suits[card / 13];
    }

    /**
     * Checks categories from strongest down: trail 5, pure sequence 4, sequence 3, color 2, pair
     * 1, high card 0. A pair encodes the pair rank and then the odd card, so {5,5,9} gives pair 5
     * with 9, and {5,9,9} gives pair 9 with 5.
     */
    public static int rankHand(int[] cards) {
        if (cards == null || cards.length != 3) throw new IllegalArgumentException("Three cards required");
        for (int i = 0; i < 3; i++) {
            if (cards[i] < 0 || cards[i] >= 52) throw new IllegalArgumentException("Invalid card");
            for (int j = 0; j < i; j++) if (cards[i] == cards[j]) throw new IllegalArgumentException("Duplicate card");
        }
        int[] r = {2 + cards[0] % 13, 2 + cards[1] % 13, 2 + cards[2] % 13};
        Arrays.sort(r);
        // A-2-3 counts as the highest sequence.
        boolean color = cards[0] / 13 == cards[1] / 13 && cards[1] / 13 == cards[2] / 13;
        boolean sequence = r[0] + 1 == r[1] && r[1] + 1 == r[2];
        boolean wheel = r[0] == 2 && r[1] == 3 && r[2] == 14;
        int high = wheel ? 15 : sequence ? r[2] : 0;
        if (r[0] == r[2]) return encodeRank(5, r[0], 0, 0);
        if (high > 0) return encodeRank(color ? 4 : 3, high, 0, 0);
        if (color) return encodeRank(2, r[2], r[1], r[0]);
        int pair = r[0] == r[1] ? r[0] : r[1] == r[2] ? r[1] : 0;
        if (pair > 0) return encodeRank(1, pair, pair == r[0] ? r[2] : r[0], 0);
        return encodeRank(0, r[2], r[1], r[0]);
    }

    /** Packs the hand category and up to three tie-break ranks into one comparable value. */
    public static int encodeRank(int category, int a, int b, int c) {
        // Each field takes four bits, so the category is value / 4096; ranks reach at most 15, the
        // A-2-3 high. Example: a pair of 7s with a king gives ((1*16+7)*16+13)*16 = 6096, and 6096
        // / 4096 = 1.
        return ((category * 16 + a) * 16 + b) * 16 + c;
    }

    public final int countActive() { int n = 0; for (boolean p : packed) if (!p) n++; return n; }
    public final boolean canStartHand() {
        // A hand needs the human to afford the 10-chip boot and at least two seats in all that
        // can.
        if (!handOver || chips[0] < 10) return false;
        int ready = 0; for (int chip : chips) if (chip >= 10) ready++;
        return ready >= 2;
    }

    public final void startHand() {
        require(canStartHand(), "Start a new table to continue");
        ArrayList<Integer> deck = new ArrayList<>();
        for (int i = 0; i < 52; i++) deck.add(i);
        Collections.shuffle(deck, rng);
        // The button moves clockwise to the next seat holding at least 10 chips; canStartHand
        // guarantees such a seat, so the loop returns.
        int next = dealer;
        for (int i = 0; i < 4; i++) {
            next = (next + 1) % 4;
            if (chips[next] < 10) continue;
            dealer = next; handNumber++; dealCount++; stake = 10; pot = winnings = actionCount = 0; winner = sideshowTarget = sideshowRequester = lastBettor = -1;
            handOver = false; log.clear();
            // Seats that cannot pay the boot are marked packed, so they sit out and nextActive
            // skips them.
            for (int p = 0; p < 4; p++) { revealed[p] = seen[p] = false; packed[p] = chips[p] < 10; }
            status = "";
            // Cards are dealt round-robin, so seat p gets deck positions p, p+4 and p+8.
            for (int p = 0; p < 4; p++) { for (int c = 0; c < 3; c++) hands[p][c] = deck.get(c * 4 + p); playerStatus[p] = packed[p] ? "Sitting out" : "Blind \u00b7 boot 10"; if (!packed[p]) takeChips(p, 10); }
            currentPlayer = nextActive(dealer); addLog("Hand " + handNumber + " \u00b7 " + playerNames[dealer] + " deals. Boot 10.");
            return;
        }
        throw new IllegalStateException();
    }

    public final void playTurn() { require(!handOver, "Hand ended");
        if (sideshowRequester >= 0) { require(sideshowTarget != 0, "Human response required");
            // An AI target accepts with a pair or better (category = rank / 4096), or otherwise
            // 55% of the time.
            boolean strongEnough = rankHand(hands[sideshowTarget]) / 4096 >= 1;
            respondSideshow(strongEnough || rng.nextDouble() < .55); return; }
        require(currentPlayer != 0, "Human turn"); int p = currentPlayer;
        // category -1 means the seat is still blind; seats look once eight actions have passed, or
        // at random.
        if (!seen[p] && (actionCount >= 8 || rng.nextDouble() < .45)) seeCards(); int category = seen[p] ? rankHand(hands[p]) / 4096 : -1;
        if (canShow() && (actionCount >= 12 || rng.nextDouble() < .28)) { requestShow(); return; }
        if (!canBet(false)) { pack(); return; }
        // Folding happens only with a seen high-card hand, and its chance rises by .23 once stake
        // reaches 80. Raising is four times as likely with a color or better.
        double fold = p == 1 ? .25 : p == 2 ? .12 : .18, raise = p == 1 ? .12 : p == 2 ? .12 : .12;
        if (seen[p] && category == 0 && rng.nextDouble() < fold + (stake >= 80 ? .23 : 0)) pack();
        else if (canSideshow() && rng.nextDouble() < .16) requestSideshow();
        else bet(canBet(true) && rng.nextDouble() < (category >= 2 ? raise * 4 : raise));
    }

    public final boolean canSideshow() {
        // Needs three or more active players and a previous, still-active bettor other than the
        // current player, and the requester must afford the stake.
        if (handOver || sideshowRequester >= 0 || countActive() < 3
            || lastBettor < 0 || lastBettor == currentPlayer || packed[lastBettor] || !canBet(false)) return false;
        // Only offered once every active player has seen their cards.
        for (int p = 0; p < 4; p++) if (!packed[p] && !seen[p]) return false;
        return true;
    }

    /**
     * A raise costs twice the player's stake and doubles the table stake, so stake goes 10, 20,
     * 40, 80, 160 and stops there. Example: at stake 20 a seen player's raise costs 2*40 = 80.
     */
    public final boolean canBet(boolean raise) { return !handOver && sideshowRequester < 0 && (!raise || stake < 160) && chips[currentPlayer] >= stakeFor(currentPlayer) * (raise ? 2 : 1); }

    public final void bet(boolean raise) { require(canBet(raise), "Illegal bet"); int p = currentPlayer; int cost = stakeFor(p) * (raise ? 2 : 1); takeChips(p, cost); if (raise) stake *= 2; playerStatus[p] = (raise ? "Raised " : "Bet ") + cost; addLog(playerNames[p] + " " + playerStatus[p].toLowerCase(Locale.ROOT) + "."); lastBettor = p; advanceTurn(p); }
    public final void seeCards() { require(!handOver && sideshowRequester < 0 && !seen[currentPlayer], "Cannot see now"); seen[currentPlayer] = true; playerStatus[currentPlayer] = "Seen"; addLog(playerNames[currentPlayer] + " looked at their cards."); }
    public final void pack() { require(!handOver && sideshowRequester < 0, "Cannot pack now"); int p = currentPlayer; packed[p] = true; playerStatus[p] = "Packed"; addLog(playerNames[p] + " packed."); advanceTurn(p); }
    /**
     * Only heads-up; a blind player can always ask, and a seen player only when the opponent has
     * also seen.
     */
    public final boolean canShow() { return !handOver && sideshowRequester < 0 && countActive() == 2 && (!seen[currentPlayer] || seen[nextActive(currentPlayer)]) && chips[currentPlayer] >= stakeFor(currentPlayer); }
    /**
     * On equal ranks Integer.compare gives 0, so the pot goes to the opponent.
     */
    public final void requestShow() { require(canShow(), "Show is unavailable"); int a = currentPlayer, cost = stakeFor(a); takeChips(a, cost); revealed[a] = revealed[nextActive(a)] = true; int win = Integer.compare(rankHand(hands[a]), rankHand(hands[nextActive(a)])); addLog(playerNames[a] + " paid " + cost + " for a show." + (win == 0 ? " Equal hands: requester loses." : "")); awardPot(win > 0 ? a : nextActive(a), "show"); }
    /**
     * The turn stays put until respondSideshow resolves the offer; meanwhile bet, pack and
     * seeCards refuse.
     */
    public final void requestSideshow() { require(canSideshow(), "Sideshow is unavailable"); int a = currentPlayer; sideshowRequester = a; sideshowTarget = lastBettor; int cost = stakeFor(a); takeChips(a, cost); lastBettor = a; playerStatus[a] = "Sideshow \u00b7 " + cost; addLog(playerNames[a] + " paid " + cost + " and requested a sideshow with " + playerNames[sideshowTarget] + "."); }
    /**
     * On accept the lower hand packs, and the requester loses ties; cards are revealed only when
     * the human took part. Play resumes after the requester either way.
     */
    public final void respondSideshow(boolean accept) { require(sideshowRequester >= 0, "No sideshow pending"); int a = sideshowRequester, b = sideshowTarget; if (accept) { int loser = rankHand(hands[a]) > rankHand(hands[b]) ? b : a; packed[loser] = true; playerStatus[loser] = "Lost sideshow"; addLog(playerNames[b] + " accepted. " + playerNames[loser] + " packed."); if (a == 0 || b == 0) revealed[a] = revealed[b] = true; } else addLog(playerNames[b] + " declined the sideshow."); sideshowTarget = sideshowRequester = -1; advanceTurn(a); }

    /**
     * next is found before the count, so when one seat remains it is the survivor who gets the
     * pot.
     */
    public final void advanceTurn(int p) { actionCount++; int next = nextActive(p); if (countActive() == 1) awardPot(next, "everyone else packed"); else currentPlayer = next; }
    public final void awardPot(int p, String reason) { winner = p; winnings = pot; chips[p] += pot; pot = 0; handOver = true; currentPlayer = -1; if (p == 0) humanWins++; status = playerNames[p] + " won " + winnings + " chips"; playerStatus[p] = "Winner +" + winnings; addLog(status + " \u00b7 " + reason + "."); }
    public final byte[] save() throws IOException { ByteArrayOutputStream bytes = new ByteArrayOutputStream(); try (ObjectOutputStream output = new ObjectOutputStream(bytes)) { output.writeObject(this); } return bytes.toByteArray(); }
    /**
     * Caps input at 64 KiB, resolves only SAVED_CLASSES, then checks chip conservation, the stake
     * range and non-negative stacks and pot.
     */
    public static BragTable load(byte[] data) throws IOException, ClassNotFoundException { if (data.length > 64 * 1024) throw new IOException("Save is too large"); try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!SAVED_CLASSES.contains(desc.getName())) throw new InvalidClassException(desc.getName(), "Unexpected class in save");
                return super.resolveClass(desc);
            }
        }) { BragTable table = (BragTable) input.readObject(); int total = table.pot; for (int chip : table.chips) total += chip; if (total != 8000 || table.pot < 0 || table.stake < 10 || table.stake > 160) throw new IOException("Invalid table"); for (int chip : table.chips) if (chip < 0) throw new IOException("Negative stack"); return table; } }

    public static void require(boolean condition, String message) { if (!condition) throw new IllegalStateException(message); }
    public final int stakeFor(int p) { return stake * (seen[p] ? 2 : 1); }
    /**
     * Wraps around to p itself last and throws when every seat is packed.
     */
    public final int nextActive(int p) { for (int i = 1; i <= 4; i++) { int n = (p + i) % 4; if (!packed[n]) return n; } throw new IllegalStateException(); }
    public final void takeChips(int p, int amount) { require(amount >= 0 && chips[p] >= amount, "Insufficient chips"); chips[p] -= amount; pot += amount; }
    public final void addLog(String entry) { log.add(entry); if (log.size() > 80) log.remove(0); }
}

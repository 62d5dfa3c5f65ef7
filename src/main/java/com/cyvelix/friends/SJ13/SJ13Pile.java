package com.cyvelix.friends.SJ13;

import com.cyvelix.friends.Cards.CardPile;
import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Rank;
import com.cyvelix.friends.Cards.Suite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * A hand, play, waste or replace pile, and the rules of play. Every method works on Cards (an
 * ArrayList), never on the pile as a Collection.
 *
 * Trumps (trump suit, trump-rank cards and jokers) count as one suit, keyed by getActualSuite().
 * Cards are ordered by getValue(). A combination is width equal cards (1 single, 2 pair, 3 triple,
 * 4 quad) at each of len consecutive values (len 2 or more: a tractor); equal-valued cards that are
 * not equal (trump-rank cards of two plain suits) never pair.
 */
public class SJ13Pile extends CardPile<FrenchDeckCard> {
    public boolean isSorted;

    private static final int LOW = 0, HIGH = 1, POINTS = 2;

    public SJ13Pile() {
    }

    /**
     * Holds the same card objects as the list; the list itself is not kept.
     */
    public SJ13Pile(ArrayList<FrenchDeckCard> cards) {
        if (cards != null) {
            Cards.addAll(cards);
        }
    }

    @Override
    public FrenchDeckCard get(int index) {
        return Cards.get(index);
    }

    @Override
    public boolean canAdd(FrenchDeckCard item) {
        return true;
    }

    /**
     * Cards of that suit as dealt (suite); jokers count under Suite.Joker.
     */
    public int CountSuite(Suite suite) {
        int n = 0;
        for (FrenchDeckCard c : Cards) {
            if (c.suite == suite) {
                n++;
            }
        }
        return n;
    }

    /**
     * Cards equal to the given one (same rank and suit).
     */
    public int CountCard(FrenchDeckCard card) {
        int n = 0;
        for (FrenchDeckCard c : Cards) {
            if (card != null && card.equals(c)) {
                n++;
            }
        }
        return n;
    }

    /**
     * A new pile of the same card objects that are selected.
     */
    public SJ13Pile getSelectedCards() {
        SJ13Pile ret = new SJ13Pile();
        for (FrenchDeckCard c : Cards) {
            if (c.selected) {
                ret.Cards.add(c);
            }
        }
        return ret;
    }

    /**
     * Replaces the contents with the other pile's card objects.
     */
    public void copyFrom(SJ13Pile pile) {
        ArrayList<FrenchDeckCard> src = new ArrayList<FrenchDeckCard>(pile.Cards);
        Cards.clear();
        Cards.addAll(src);
    }

    public void addRange(SJ13Pile pile) {
        Cards.addAll(new ArrayList<FrenchDeckCard>(pile.Cards));
    }

    /**
     * A new pile of these cards less one equal card for each card of the other pile.
     */
    public SJ13Pile except(SJ13Pile pile) {
        SJ13Pile ret = new SJ13Pile(Cards);
        for (FrenchDeckCard c : pile.Cards) {
            ret.Cards.remove(c);
        }
        return ret;
    }

    /**
     * A new pile of these cards by getRankValue, lowest first; this pile keeps its order.
     */
    public SJ13Pile orderByRankValueAsc() {
        SJ13Pile ret = new SJ13Pile(Cards);
        ret.Cards.sort(new FrenchDeckCard.CardComparator());
        return ret;
    }

    /**
     * Removes up to n cards equal to the given one, the given object itself first.
     */
    public void removeCard(FrenchDeckCard card, int n) {
        for (int k = 0; k < n; k++) {
            int idx = -1;
            for (int i = 0; i < Cards.size() && idx < 0; i++) {
                if (Cards.get(i) == card) {
                    idx = i;
                }
            }
            for (int i = 0; i < Cards.size() && idx < 0; i++) {
                if (card.equals(Cards.get(i))) {
                    idx = i;
                }
            }
            if (idx < 0) {
                return;
            }
            Cards.remove(idx);
        }
    }

    /**
     * Swaps n randomly chosen cards between this pile and the other, one pair at a time.
     */
    public void exchangeCards(SJ13Pile other, int n) {
        for (int k = 0; k < n && size() > 0 && other.size() > 0; k++) {
            int i = SJ13Table.randInt(0, size() - 1);
            int j = SJ13Table.randInt(0, other.size() - 1);
            FrenchDeckCard mine = Cards.get(i);
            Cards.set(i, other.Cards.get(j));
            other.Cards.set(j, mine);
        }
    }

    /**
     * The hand's strongest bid: its largest group of equal cards of the current rank or, with the
     * flag, a group of 3 or more equal jokers. At equal count the higher suit ordinal, then the
     * higher rank, is stronger (jokers over real suits, red over black). Empty when there is none.
     */
    public SJ13Pile getBidCards(boolean withJokers) {
        Group best = null;
        for (Group g : groups(Cards)) {
            boolean rankGroup = g.card.suite != Suite.Joker && g.card.rank == SJ13Table.currentRank;
            boolean jokerGroup = withJokers && g.card.suite == Suite.Joker && g.count() >= 3;
            if ((rankGroup || jokerGroup) && (best == null || bidStrength(g) > bidStrength(best))) {
                best = g;
            }
        }
        return best == null ? new SJ13Pile() : new SJ13Pile(best.cards);
    }

    private static int bidStrength(Group g) {
        return g.count() * 1000 + g.card.suite.ordinal() * 100 + g.card.rank.ordinal();
    }

    /**
     * Whether this hand can bid now: it does not hold the last bid, and has a group that MainPlay
     * accepts against the last bid (see BidByUser): 2+ cards of the current rank, at least as many
     * in a higher suit or more in a lower suit; a single card only as the very first bid (not in
     * second-round bidding); 3+ equal jokers, at least as many (not in the first game's
     * pre-bidding).
     */
    public boolean checkBidCards() {
        int seat = seatOf(this);
        int nBids = SJ13Table.BidCards.size();
        SJ13Table.BidCard last = nBids > 0 ? SJ13Table.BidCards.get(nBids - 1) : null;
        if (last != null && last.Seat == seat) {
            return false;
        }
        boolean bidding = SJ13Table.tableState == SJ13TableState.Bidding;
        boolean jokers = !(SJ13Table.gameCount == 1 && SJ13Table.tableState == SJ13TableState.PreBidding);
        for (Group g : groups(Cards)) {
            int n = g.count();
            FrenchDeckCard c = g.card;
            if (c.suite == Suite.Joker) {
                if (jokers && n >= 3 && (last == null || n >= last.Cnt)) {
                    return true;
                }
            } else if (c.rank == SJ13Table.currentRank && !(bidding && n < 2)) {
                if (last == null) {
                    return true;
                }
                int s = c.suite.ordinal(), ls = last.Card.suite.ordinal();
                if (n >= 2 && ((n >= last.Cnt && s > ls) || (n > last.Cnt && s < ls))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The whole hand, best to bury first: plain cards before trumps; low, single cards of short
     * suits first; pairs, a suit's top cards and points kept back. With emptySuites the suit length
     * weighs more (to void short suits). A dealer keeps points out of the bury harder than another
     * replacer (a bury's points may go multiplied to the opponents).
     */
    public SJ13Pile getBestReplaceCards(boolean emptySuites, boolean isDealer) {
        final ArrayList<FrenchDeckCard> list = new ArrayList<FrenchDeckCard>(Cards);
        final int[] cost = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            FrenchDeckCard c = list.get(i);
            if (isTrump(c)) {
                cost[i] = 10000 + c.getValue();
                continue;
            }
            int suitLen = 0;
            for (FrenchDeckCard x : Cards) {
                if (!isTrump(x) && x.suite == c.suite) {
                    suitLen++;
                }
            }
            cost[i] = (CountCard(c) >= 2 ? 300 : 0)
                    + (orderInSuite(c) == 1 ? 200 : 0)
                    + (points(c) > 0 ? (isDealer ? 150 : 30) + points(c) : 0)
                    + suitLen * (emptySuites ? 8 : 2)
                    + low(c) * 3;
        }
        ArrayList<Integer> idx = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++) {
            idx.add(i);
        }
        idx.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return cost[a] - cost[b];
            }
        });
        SJ13Pile ret = new SJ13Pile();
        for (int i : idx) {
            ret.Cards.add(list.get(i));
        }
        return ret;
    }

    /**
     * One of each plain card (no joker, trump or current-rank card), best friend card first: the
     * top of its suit, then the dealer holding fewer copies (fewer the more with callSecond, when
     * it is called as the last copy), then the dealer's shorter suit. Cards the dealer holds 4 of
     * come last.
     */
    public SJ13Pile getBestFriendCards(final boolean callSecond) {
        ArrayList<FrenchDeckCard> list = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : oneOfEach()) {
            if (c.suite != Suite.Joker && !isTrump(c) && c.rank != FrenchDeckCard.currentRank) {
                list.add(c);
            }
        }
        list.sort(new Comparator<FrenchDeckCard>() {
            @Override
            public int compare(FrenchDeckCard a, FrenchDeckCard b) {
                return friendKey(a, callSecond) - friendKey(b, callSecond);
            }
        });
        return new SJ13Pile(list);
    }

    private int friendKey(FrenchDeckCard c, boolean callSecond) {
        int held = CountCard(c);
        return (held >= 4 ? 1000000 : 0) + (callSecond ? held * 100000 + orderInSuite(c) * 1000
                : orderInSuite(c) * 100000 + held * 1000) + CountSuite(c.suite) * 10 + c.suite.ordinal();
    }

    /**
     * This hand's follow to the lead: always of the lead's count and legal by checkPlayWithLead.
     * When checkAllies says the trick's current winner is on this seat's side and the trick looks
     * safe (trickSafe) it gives points; otherwise it wins the trick when it can (in suit, or
     * ruffing a plain lead it is void in when the trick holds points), else it plays low. Writes
     * the player's comment fields.
     */
    public SJ13Pile dispenseCards(SJ13Pile lead) {
        if (lead.size() == 0 || size() == 0) {
            return new SJ13Pile();
        }
        int seat = seatOf(this);
        if (seat < 0) {
            seat = SJ13Table.currentPlayer;
        }
        int n = Math.min(lead.size(), size());
        FrenchDeckCard leadCard = lead.Cards.get(0);
        ArrayList<Combo> leadCombos = decompose(lead.Cards);
        int winner = checkPlays(SJ13Table.PlayPiles, false);
        int best = winner == SJ13Table.leadPlayer ? leadCombos.get(0).top
                : strength(SJ13Table.PlayPiles.get(winner).Cards, leadCombos, leadCard);
        int trickPoints = 0;
        for (int seatPlayed : playedSeats(SJ13Table.PlayPiles)) {
            trickPoints += points(SJ13Table.PlayPiles.get(seatPlayed).Cards);
        }
        int suitCount = sameSuit(Cards, leadCard).size();
        FrenchDeckCard trump = null;
        int trumps = 0;
        for (FrenchDeckCard c : Cards) {
            if (isTrump(c)) {
                trump = c;
                trumps++;
            }
        }

        String follow = suitCount >= n ? "跟牌" : suitCount > 0 ? "跟牌不够,垫牌" : "断牌,垫牌";
        String action;
        String point;
        SJ13Pile play = null;
        if (winner != seat && SJ13Player.checkAllies(seat, winner) && trickSafe(seat, best, leadCombos.get(0), leadCard)) {
            play = buildFollow(leadCombos, n, leadCard, POINTS);
            action = "自己人牌大";
            point = points(play.Cards) > 0 ? "送分" : "无分可送";
        } else {
            FrenchDeckCard suitCard = null;
            if (suitCount >= n) {
                suitCard = leadCard;
            } else if (suitCount == 0 && !isTrump(leadCard) && trumps >= n && trickPoints > 0) {
                suitCard = trump;
            }
            if (suitCard != null) {
                play = n == 1 ? lowestBeating(suitCard, best) : buildFollow(leadCombos, n, suitCard, HIGH);
                if (play != null && strength(play.Cards, leadCombos, leadCard) <= best) {
                    play = null;
                }
            }
            if (play != null) {
                action = "争大";
                point = "";
                if (suitCard == trump) {
                    follow = "断牌,毙牌";
                }
            } else {
                play = buildFollow(leadCombos, n, leadCard, LOW);
                action = "出小牌";
                point = points(play.Cards) > 0 ? "被迫给分" : "不给分";
            }
        }
        if (play.size() != n || !checkPlayWithLead(play, lead)) {
            play = buildFollow(leadCombos, n, leadCard, LOW);
        }

        SJ13Player player = SJ13Table.Players.get(seat);
        player.FollowComment = follow;
        player.ActionComment = action;
        player.PointComment = point;
        return play;
    }

    /**
     * Whether a trick won with best (the value of its match for the lead's main combination) stays
     * won: no seat after this one that is not its ally, or none of the cards this seat cannot see
     * beats it in its suit, and (won in a plain suit) no seat after this one is known void in it.
     */
    private static boolean trickSafe(int seat, int best, Combo main, FrenchDeckCard leadCard) {
        ArrayList<Integer> later = new ArrayList<Integer>();
        int played = playedSeats(SJ13Table.PlayPiles).size();
        for (int k = played + 1; k < 6; k++) {
            int s = (SJ13Table.leadPlayer + k) % 6;
            if (s != seat && !SJ13Player.checkAllies(seat, s)) {
                later.add(s);
            }
        }
        if (later.isEmpty()) {
            return true;
        }
        boolean wonByTrump = best >= 100;
        Combo probe = new Combo();
        probe.width = main.width;
        probe.len = main.len;
        probe.top = best;
        probe.cards.add(wonByTrump ? new FrenchDeckCard(Rank.JokerRed, Suite.Joker) : leadCard);
        if (canBeat(outsideCards(seat), probe)) {
            return false;
        }
        for (int s : later) {
            if (!wonByTrump && !SJ13Table.checkPlayerHadSuite(s, leadCard.suite)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lowest single card of suitCard's suit (trumps when it is a trump) worth more than best.
     */
    private SJ13Pile lowestBeating(FrenchDeckCard suitCard, int best) {
        FrenchDeckCard pick = null;
        for (FrenchDeckCard c : sameSuit(Cards, suitCard)) {
            if (c.getValue() > best && (pick == null || c.getValue() < pick.getValue())) {
                pick = c;
            }
        }
        SJ13Pile ret = new SJ13Pile();
        if (pick != null) {
            ret.Cards.add(pick);
        }
        return pick == null ? null : ret;
    }

    /**
     * Whether this hand may follow the lead with play: it plays as many cards of the lead's suit
     * as it can (all of them when it has fewer than the play); with the lead's count it also keeps
     * the lead's tractors, then its pairs, triples and quads, as far as the hand's cards of that
     * suit allow. A play of another count is judged by the suit rule only (MainPlay refuses the
     * count with its own message). Sets SJ13Table.CheckPlayMessage ("" when legal).
     */
    public boolean checkPlayWithLead(SJ13Pile play, SJ13Pile lead) {
        SJ13Table.CheckPlayMessage = "";
        if (lead.size() == 0 || play.size() == 0) {
            return lead.size() == 0;
        }
        FrenchDeckCard leadCard = lead.Cards.get(0);
        ArrayList<FrenchDeckCard> handSuit = sameSuit(Cards, leadCard);
        ArrayList<FrenchDeckCard> playSuit = sameSuit(play.Cards, leadCard);
        if (playSuit.size() < Math.min(handSuit.size(), play.size())) {
            SJ13Table.CheckPlayMessage = "要先出" + (isTrump(leadCard) ? "主牌" : "同花色的牌");
            return false;
        }
        if (play.size() != lead.size()) {
            return true;
        }
        ArrayList<Combo> leadCombos = decompose(lead.Cards);
        ArrayList<FrenchDeckCard> modelSuit = sameSuit(buildFollow(leadCombos, lead.size(), leadCard, LOW).Cards, leadCard);
        int needTractors = Math.min(tractorScore(handSuit, leadCombos), tractorScore(modelSuit, leadCombos));
        if (tractorScore(playSuit, leadCombos) < needTractors) {
            SJ13Table.CheckPlayMessage = "有拖拉机要跟拖拉机";
            return false;
        }
        int needUnits = Math.min(unitScore(handSuit, leadCombos), unitScore(modelSuit, leadCombos));
        if (unitScore(playSuit, leadCombos) < needUnits) {
            SJ13Table.CheckPlayMessage = "有对子要跟对子";
            return false;
        }
        return true;
    }

    /**
     * Builds n cards from this hand against the lead's combinations: first the tractors (as long
     * as the cards of suitCard's suit allow, narrower when needed), then the groups left (quads,
     * triples, pairs; smaller when needed), then other cards of that suit, then any cards; each
     * choice by pref (LOW: low, no points; HIGH: high; POINTS: points first).
     */
    private SJ13Pile buildFollow(List<Combo> leadCombos, int n, FrenchDeckCard suitCard, int pref) {
        ArrayList<FrenchDeckCard> suit = sameSuit(Cards, suitCard);
        ArrayList<FrenchDeckCard> rest = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : Cards) {
            if (!c.checkSuite(suitCard)) {
                rest.add(c);
            }
        }
        ArrayList<FrenchDeckCard> picks = new ArrayList<FrenchDeckCard>();
        if (suit.size() <= n) {
            picks.addAll(suit);
        } else {
            ArrayList<Group> gs = groups(suit);
            ArrayList<Integer> demands = new ArrayList<Integer>();
            for (Combo lc : leadCombos) {
                int covered = 0;
                if (lc.len >= 2) {
                    for (int w = lc.width; w >= 2 && covered == 0; w--) {
                        List<Group> window = longestWindow(runs(gs, w), lc.len, pref);
                        if (window != null) {
                            picks.addAll(take(window, w).cards);
                            covered = window.size();
                        }
                    }
                }
                for (int u = covered; u < lc.len && lc.width >= 2; u++) {
                    demands.add(lc.width);
                }
            }
            demands.sort(Comparator.reverseOrder());
            for (int d : demands) {
                for (int w = d; w >= 2; w--) {
                    Group g = pickGroup(gs, w, pref);
                    if (g != null) {
                        for (int i = 0; i < w; i++) {
                            picks.add(g.cards.remove(g.cards.size() - 1));
                        }
                        break;
                    }
                }
            }
            ArrayList<FrenchDeckCard> left = new ArrayList<FrenchDeckCard>();
            for (Group g : gs) {
                left.addAll(g.cards);
            }
            left.sort(cardOrder(pref, left));
            for (int i = 0; picks.size() < n && i < left.size(); i++) {
                picks.add(left.get(i));
            }
        }
        rest.sort(cardOrder(pref == HIGH ? LOW : pref, rest));
        for (int i = 0; picks.size() < n && i < rest.size(); i++) {
            picks.add(rest.get(i));
        }
        return new SJ13Pile(picks);
    }

    // ---------------------------------------------------------------- static rules

    /**
     * A valid lead: not empty and all of one suit, trumps counting as one suit. Several
     * combinations of one suit (a throw) are valid; checkHands may cut them back.
     */
    public static boolean checkCombo(SJ13Pile pile) {
        if (pile == null || pile.size() == 0) {
            return false;
        }
        FrenchDeckCard first = pile.Cards.get(0);
        for (FrenchDeckCard c : pile.Cards) {
            if (!c.checkSuite(first)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The pile split into combinations, main one first (most cards, then widest, then highest):
     * P3 single, P33 pair, P333 triple, P3333 quad, P3344 / P333444 / P33334444 tractors of pairs
     * / triples / quads. Longest combinations are taken first. Empty for an empty pile.
     */
    public static List<SJ13CardPattern> getComboPattern(SJ13Pile pile) {
        List<SJ13CardPattern> ret = new ArrayList<SJ13CardPattern>();
        for (Combo c : decompose(pile.Cards)) {
            ret.add(new SJ13CardPattern(patternOf(c), c.cards.size()));
        }
        return ret;
    }

    private static SJ13ComboPattern patternOf(Combo c) {
        if (c.width == 1) {
            return SJ13ComboPattern.P3;
        } else if (c.len == 1) {
            return c.width == 2 ? SJ13ComboPattern.P33 : c.width == 3 ? SJ13ComboPattern.P333 : SJ13ComboPattern.P3333;
        }
        return c.width == 2 ? SJ13ComboPattern.P3344 : c.width == 3 ? SJ13ComboPattern.P333444 : SJ13ComboPattern.P33334444;
    }

    /**
     * For a lead of several combinations (a throw): the first seat after the leader whose hand
     * beats one of them in the lead's suit (same width and length, higher), with that combination
     * (the smallest, then lowest, beaten one) left in SJ13Table.stopPile. Otherwise leadPlayer,
     * with stopPile empty.
     */
    public static int checkHands(SJ13Pile lead, List<SJ13Pile> hands) {
        SJ13Table.stopPile.Cards.clear();
        int leader = SJ13Table.leadPlayer;
        ArrayList<Combo> combos = decompose(lead.Cards);
        if (combos.size() < 2) {
            return leader;
        }
        Combo stop = null;
        int stopSeat = leader;
        for (Combo c : combos) {
            for (int k = 1; k < hands.size(); k++) {
                int seat = (leader + k) % hands.size();
                if (canBeat(hands.get(seat).Cards, c)) {
                    if (stop == null || c.cards.size() < stop.cards.size()
                            || (c.cards.size() == stop.cards.size() && c.top < stop.top)) {
                        stop = c;
                        stopSeat = seat;
                    }
                    break;
                }
            }
        }
        if (stop != null) {
            SJ13Table.stopPile.Cards.addAll(stop.cards);
        }
        return stopSeat;
    }

    /**
     * The seat winning the current trick. The seats that have played are leadPlayer on, as many
     * as the last PlayHistory entry's Seq when that entry is this trick's (else every non-empty
     * pile). A follow wins only when it is all of the lead's suit or all trump, holds the lead's
     * combinations (same widths and lengths) and its match for the lead's main combination is
     * higher than the winner's so far. With turnOver it also records in NoSuitePlayers each seat
     * that followed with cards not of the lead's suit (void in it; a trump lead is keyed by the
     * trump suit), and in LikelyFriends a seat of unknown status that, before the friends are
     * known, threw points of another suit onto a trick the dealer was winning.
     */
    public static int checkPlays(List<SJ13Pile> playPiles, boolean turnOver) {
        int leader = SJ13Table.leadPlayer;
        SJ13Pile leadPile = playPiles.get(leader);
        if (leadPile.size() == 0) {
            return leader;
        }
        FrenchDeckCard leadCard = leadPile.Cards.get(0);
        ArrayList<Combo> leadCombos = decompose(leadPile.Cards);
        int winner = leader;
        int best = leadCombos.get(0).top;
        for (int seat : playedSeats(playPiles)) {
            SJ13Pile p = playPiles.get(seat);
            if (seat == leader || p.size() != leadPile.size()) {
                continue;
            }
            if (turnOver) {
                noteFollow(seat, p, leadCard, winner);
            }
            int s = strength(p.Cards, leadCombos, leadCard);
            if (s > best) {
                best = s;
                winner = seat;
            }
        }
        return winner;
    }

    private static void noteFollow(int seat, SJ13Pile play, FrenchDeckCard leadCard, int winnerBefore) {
        boolean off = false, offPoints = false;
        for (FrenchDeckCard c : play.Cards) {
            if (!c.checkSuite(leadCard)) {
                off = true;
                offPoints |= points(c) > 0;
            }
        }
        if (off) {
            Suite key = leadCard.getActualSuite();
            List<Integer> seats = SJ13Table.NoSuitePlayers.get(key);
            if (seats == null) {
                seats = new ArrayList<Integer>();
                SJ13Table.NoSuitePlayers.put(key, seats);
            }
            if (!seats.contains(seat)) {
                seats.add(seat);
            }
        }
        boolean friendsUnknown = false;
        for (SJ13Table.FriendCard fc : SJ13Table.FriendCards) {
            friendsUnknown |= fc.Seat < 0;
        }
        if (offPoints && friendsUnknown && winnerBefore == SJ13Table.dealerPlayer && seat != SJ13Table.dealerPlayer
                && SJ13Table.Players.get(seat).Status == SJ13PlayerStatus.Unknown && !SJ13Table.LikelyFriends.contains(seat)) {
            SJ13Table.LikelyFriends.add(seat);
        }
    }

    /**
     * Seats that have played in the current trick, leadPlayer first (see checkPlays).
     */
    private static ArrayList<Integer> playedSeats(List<SJ13Pile> playPiles) {
        int leader = SJ13Table.leadPlayer;
        int count = 6;
        int h = SJ13Table.PlayHistory.size();
        if (h > 0) {
            SJ13Table.PlayedCards last = SJ13Table.PlayHistory.get(h - 1);
            if (last.Round == SJ13Table.currentRound && last.Seq >= 1 && last.Seq <= 6
                    && (leader + last.Seq - 1) % 6 == last.Seat) {
                count = last.Seq;
            }
        }
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for (int k = 0; k < count && k < playPiles.size(); k++) {
            int seat = (leader + k) % playPiles.size();
            if (playPiles.get(seat).size() > 0) {
                ret.add(seat);
            }
        }
        return ret;
    }

    /**
     * Counts the played copies of each friend card into FriendCards.get(k).Cnt. The copy numbered
     * Seq makes seat that friend (Seat = seat); the seat turns Friend unless it is the dealer, with
     * roundChangeStatus the current round. Once both friends are settled every other seat that is
     * not Dealer or Friend turns Opponent. KnownFriends holds the friends settled. True when a
     * status changed.
     */
    public static boolean countFriendCards(SJ13Pile pile, int seat) {
        boolean changed = false;
        boolean settled = true;
        int known = 0;
        for (SJ13Table.FriendCard fc : SJ13Table.FriendCards) {
            if (fc.Card != null) {
                for (int i = pile.CountCard(fc.Card); i > 0; i--) {
                    fc.Cnt++;
                    if (fc.Cnt == fc.Seq && fc.Seat < 0 && seat >= 0) {
                        fc.Seat = seat;
                        SJ13Player p = SJ13Table.Players.get(seat);
                        if (p.Status != SJ13PlayerStatus.Dealer && p.Status != SJ13PlayerStatus.Friend) {
                            p.Status = SJ13PlayerStatus.Friend;
                            p.roundChangeStatus = SJ13Table.currentRound;
                            changed = true;
                        }
                    }
                }
            }
            settled &= fc.Seat >= 0;
            known += fc.Seat >= 0 ? 1 : 0;
        }
        SJ13Table.KnownFriends = known;
        if (settled) {
            for (SJ13Player p : SJ13Table.Players) {
                if (p.Status != SJ13PlayerStatus.Dealer && p.Status != SJ13PlayerStatus.Friend
                        && p.Status != SJ13PlayerStatus.Opponent) {
                    p.Status = SJ13PlayerStatus.Opponent;
                    p.roundChangeStatus = SJ13Table.currentRound;
                    SJ13Table.LikelyFriends.remove(Integer.valueOf(p.Seat));
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * The lead for SJ13Table.leadPlayer's hand, in this order: a seat that is not the dealer plays
     * the copies of a friend card that make it that friend; the sure winners of a plain suit no
     * other seat is known void in (several combinations thrown together when none can be beaten
     * by the cards still out); the dealer's side, friends unknown, plays low in a friend card's
     * suit; the dealer's side with 6+ trumps plays its sure trump winner; else a low card of its
     * shortest plain suit, or its lowest trump. Always passes checkCombo. Writes ActionComment.
     */
    public static SJ13Pile dispenseLeadCards() {
        int seat = SJ13Table.leadPlayer;
        SJ13Pile hand = SJ13Table.Piles.get(seat);
        SJ13Player me = SJ13Table.Players.get(seat);
        SJ13Pile ret = new SJ13Pile();
        if (hand.size() == 0) {
            return ret;
        }
        me.FollowComment = "";
        me.PointComment = "";

        for (SJ13Table.FriendCard fc : SJ13Table.FriendCards) {
            int need = fc.Seq - fc.Cnt;
            if (fc.Card != null && fc.Seat < 0 && me.Status != SJ13PlayerStatus.Dealer && !isTrump(fc.Card)
                    && need >= 1 && hand.CountCard(fc.Card) >= need) {
                for (FrenchDeckCard c : hand.Cards) {
                    if (c.equals(fc.Card) && ret.size() < need) {
                        ret.Cards.add(c);
                    }
                }
                me.ActionComment = "出朋友牌";
                return ret;
            }
        }

        // the dealer keeps the copies of a friend card not yet settled (playing one could make it
        // its own friend), unless it holds nothing else
        ArrayList<FrenchDeckCard> cards = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : hand.Cards) {
            boolean keep = false;
            for (SJ13Table.FriendCard fc : SJ13Table.FriendCards) {
                keep |= me.Status == SJ13PlayerStatus.Dealer && fc.Seat < 0 && c.equals(fc.Card);
            }
            if (!keep) {
                cards.add(c);
            }
        }
        if (cards.isEmpty()) {
            cards.addAll(hand.Cards);
        }

        ArrayList<FrenchDeckCard> outside = outsideCards(seat);
        ArrayList<FrenchDeckCard> bestThrow = null;
        for (Suite s : new Suite[]{Suite.Diamond, Suite.Club, Suite.Heart, Suite.Spade}) {
            ArrayList<FrenchDeckCard> suit = plainSuit(cards, s);
            boolean ruffRisk = false;
            for (int other = 0; other < 6; other++) {
                ruffRisk |= other != seat && !SJ13Table.checkPlayerHadSuite(other, s);
            }
            if (suit.isEmpty() || ruffRisk) {
                continue;
            }
            ArrayList<FrenchDeckCard> sure = sureWinners(suit, outside);
            if (sure.size() > 0 && (bestThrow == null || sure.size() > bestThrow.size())) {
                bestThrow = sure;
            }
        }
        if (bestThrow != null) {
            ret.Cards.addAll(bestThrow);
            me.ActionComment = decompose(bestThrow).size() > 1 ? "甩牌" : "出大牌";
            return ret;
        }

        boolean dealerSide = me.isDealerFriend();
        if (dealerSide) {
            for (SJ13Table.FriendCard fc : SJ13Table.FriendCards) {
                if (fc.Card != null && fc.Seat < 0 && !isTrump(fc.Card)) {
                    ArrayList<FrenchDeckCard> suit = plainSuit(cards, fc.Card.suite);
                    if (suit.size() > 0) {
                        suit.sort(cardOrder(LOW, suit));
                        ret.Cards.add(suit.get(0));
                        me.ActionComment = "找朋友";
                        return ret;
                    }
                }
            }
        }

        ArrayList<FrenchDeckCard> trumps = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : cards) {
            if (isTrump(c)) {
                trumps.add(c);
            }
        }
        if (dealerSide && trumps.size() >= 6) {
            for (Combo c : decompose(trumps)) {
                if (!canBeat(outside, c)) {
                    ret.Cards.addAll(c.cards);
                    me.ActionComment = "吊主";
                    return ret;
                }
            }
        }

        ArrayList<FrenchDeckCard> shortest = null;
        for (Suite s : new Suite[]{Suite.Diamond, Suite.Club, Suite.Heart, Suite.Spade}) {
            ArrayList<FrenchDeckCard> suit = plainSuit(cards, s);
            if (suit.size() > 0 && (shortest == null || suit.size() < shortest.size())) {
                shortest = suit;
            }
        }
        ArrayList<FrenchDeckCard> from = shortest != null ? shortest : trumps;
        from.sort(cardOrder(LOW, from));
        ret.Cards.add(from.get(0));
        me.ActionComment = shortest != null ? "出小牌" : "出小主";
        return ret;
    }

    /**
     * The combinations of these cards (one suit) that no combination of the outside cards beats,
     * thrown together when the throw as a whole still cannot be beaten, else the largest alone.
     */
    private static ArrayList<FrenchDeckCard> sureWinners(ArrayList<FrenchDeckCard> suit, ArrayList<FrenchDeckCard> outside) {
        ArrayList<FrenchDeckCard> all = new ArrayList<FrenchDeckCard>();
        Combo first = null;
        for (Combo c : decompose(suit)) {
            if (!canBeat(outside, c)) {
                all.addAll(c.cards);
                first = first == null ? c : first;
            }
        }
        for (Combo c : decompose(all)) {
            if (canBeat(outside, c)) {
                return new ArrayList<FrenchDeckCard>(first.cards);
            }
        }
        return all;
    }

    /**
     * The cards this seat cannot see: four of each card, less its hand, the cards played this game
     * and, when it buried last, the replace pile.
     */
    private static ArrayList<FrenchDeckCard> outsideCards(int seat) {
        ArrayList<FrenchDeckCard> seen = new ArrayList<FrenchDeckCard>(SJ13Table.Piles.get(seat).Cards);
        for (SJ13Table.PlayedCards pc : SJ13Table.PlayHistory) {
            seen.addAll(pc.Pile.Cards);
        }
        if (SJ13Table.getLastReplacer() == seat) {
            seen.addAll(SJ13Table.ReplacePile.Cards);
        }
        ArrayList<FrenchDeckCard> ret = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : oneOfEach()) {
            int n = 4;
            for (FrenchDeckCard x : seen) {
                n -= c.equals(x) ? 1 : 0;
            }
            for (int i = 0; i < n; i++) {
                ret.add(c);
            }
        }
        return ret;
    }

    /**
     * 1 for the highest card of its suit, 2 for the next and so on, counting the distinct values
     * above it among the cards of its suit (trumps as one suit; a plain suit without the trump
     * rank).
     */
    public static int orderInSuite(FrenchDeckCard card) {
        HashSet<Integer> higher = new HashSet<Integer>();
        for (FrenchDeckCard c : oneOfEach()) {
            if (c.checkSuite(card) && c.getValue() > card.getValue()) {
                higher.add(c.getValue());
            }
        }
        return 1 + higher.size();
    }

    /**
     * Points of all the piles: each 5 counts 5, each 10 and K 10.
     */
    public static int getPoints(List<SJ13Pile> piles) {
        int total = 0;
        for (SJ13Pile p : piles) {
            total += points(p.Cards);
        }
        return total;
    }

    /**
     * The replace pile's multiplier for the last trick's winning combination: 2 per card of it, so
     * 2 for a single, 4 for a pair, 6 for a triple, 8 for a tractor of two pairs.
     */
    public static int getXFactor(SJ13CardPattern pattern) {
        return 2 * Math.max(1, pattern.NumOfCards);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Equal cards of a pile with their value.
     */
    private static class Group {
        final FrenchDeckCard card;
        final int value;
        final ArrayList<FrenchDeckCard> cards = new ArrayList<FrenchDeckCard>();

        Group(FrenchDeckCard c) {
            card = c;
            value = c.getValue();
        }

        int count() {
            return cards.size();
        }
    }

    /**
     * width equal cards at each of len consecutive values; top is the highest value.
     */
    private static class Combo {
        int width, len, top;
        final ArrayList<FrenchDeckCard> cards = new ArrayList<FrenchDeckCard>();
    }

    /**
     * Groups of equal cards, lowest value first.
     */
    private static ArrayList<Group> groups(List<FrenchDeckCard> cards) {
        ArrayList<Group> gs = new ArrayList<Group>();
        for (FrenchDeckCard c : cards) {
            Group g = null;
            for (int i = 0; i < gs.size() && g == null; i++) {
                g = gs.get(i).card.equals(c) ? gs.get(i) : null;
            }
            if (g == null) {
                g = new Group(c);
                gs.add(g);
            }
            g.cards.add(c);
        }
        gs.sort(new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                return a.value - b.value;
            }
        });
        return gs;
    }

    /**
     * Maximal runs of consecutive values that each have a group of at least w cards (the smallest
     * such group of a value), lowest first.
     */
    private static ArrayList<ArrayList<Group>> runs(List<Group> gs, int w) {
        ArrayList<ArrayList<Group>> ret = new ArrayList<ArrayList<Group>>();
        ArrayList<Group> run = null;
        Group last = null;
        for (Group g : gs) {
            if (g.count() < w) {
                continue;
            }
            if (last != null && g.value == last.value) {
                if (g.count() < last.count()) {
                    run.set(run.size() - 1, g);
                    last = g;
                }
                continue;
            }
            if (last == null || g.value != last.value + 1) {
                run = new ArrayList<Group>();
                ret.add(run);
            }
            run.add(g);
            last = g;
        }
        return ret;
    }

    private static int top(List<Group> run) {
        return run.get(run.size() - 1).value;
    }

    /**
     * Takes w cards from each group of the window into a new combination.
     */
    private static Combo take(List<Group> window, int w) {
        Combo c = new Combo();
        c.width = w;
        c.len = window.size();
        c.top = top(window);
        for (Group g : window) {
            for (int i = 0; i < w; i++) {
                c.cards.add(g.cards.remove(g.cards.size() - 1));
            }
        }
        return c;
    }

    /**
     * Splits cards into combinations: repeatedly the run with most cards (then widest, then
     * highest) of pairs or wider, whole; the cards left are singles. Main one first.
     */
    private static ArrayList<Combo> decompose(List<FrenchDeckCard> cards) {
        ArrayList<Group> gs = groups(cards);
        ArrayList<Combo> ret = new ArrayList<Combo>();
        while (true) {
            ArrayList<Group> best = null;
            int bw = 0;
            for (int w = 4; w >= 2; w--) {
                for (ArrayList<Group> run : runs(gs, w)) {
                    int n = w * run.size(), bn = best == null ? 0 : bw * best.size();
                    if (best == null || n > bn || (n == bn && w == bw && top(run) > top(best))) {
                        best = run;
                        bw = w;
                    }
                }
            }
            if (best == null) {
                break;
            }
            ret.add(take(best, bw));
        }
        for (Group g : gs) {
            while (g.count() > 0) {
                ret.add(take(singleton(g), 1));
            }
        }
        ret.sort(new Comparator<Combo>() {
            @Override
            public int compare(Combo a, Combo b) {
                return a.cards.size() != b.cards.size() ? b.cards.size() - a.cards.size()
                        : a.width != b.width ? b.width - a.width : b.top - a.top;
            }
        });
        return ret;
    }

    private static List<Group> singleton(Group g) {
        ArrayList<Group> l = new ArrayList<Group>();
        l.add(g);
        return l;
    }

    /**
     * Whether these cards hold, in the combination's suit, a combination of its width and length
     * that is higher.
     */
    private static boolean canBeat(List<FrenchDeckCard> cards, Combo combo) {
        for (ArrayList<Group> run : runs(groups(sameSuit(cards, combo.cards.get(0))), combo.width)) {
            if (run.size() >= combo.len && top(run) > combo.top) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value of the play's match for the lead's main combination, or -1 when the play is not
     * all of the lead's suit or all trump, or does not hold every lead combination (matched main
     * first, highest first).
     */
    private static int strength(List<FrenchDeckCard> play, List<Combo> leadCombos, FrenchDeckCard leadCard) {
        boolean allLead = true, allTrump = true;
        for (FrenchDeckCard c : play) {
            allLead &= c.checkSuite(leadCard);
            allTrump &= isTrump(c);
        }
        if (play.isEmpty() || !(allLead || allTrump)) {
            return -1;
        }
        ArrayList<Group> gs = groups(play);
        int main = -1;
        for (Combo lc : leadCombos) {
            ArrayList<Group> found = null;
            for (ArrayList<Group> run : runs(gs, lc.width)) {
                if (run.size() >= lc.len && (found == null || top(run) > top(found))) {
                    found = run;
                }
            }
            if (found == null) {
                return -1;
            }
            Combo c = take(found.subList(found.size() - lc.len, found.size()), lc.width);
            main = main < 0 ? c.top : main;
        }
        return main;
    }

    /**
     * Cards of the lead's tractors the cards can show: for each lead tractor its longest run (up
     * to the tractor's length, at least 2, narrower when needed), counted width times length.
     */
    private static int tractorScore(List<FrenchDeckCard> cards, List<Combo> leadCombos) {
        ArrayList<Group> gs = groups(cards);
        int score = 0;
        for (Combo lc : leadCombos) {
            for (int w = lc.width; w >= 2 && lc.len >= 2; w--) {
                List<Group> window = longestWindow(runs(gs, w), lc.len, HIGH);
                if (window != null) {
                    score += w * window.size();
                    take(window, w);
                    break;
                }
            }
        }
        return score;
    }

    /**
     * Cards of the lead's pairs, triples and quads (a tractor counting as its groups) the cards
     * can show: each group of the lead matched by a group as wide, else narrower down to a pair.
     */
    private static int unitScore(List<FrenchDeckCard> cards, List<Combo> leadCombos) {
        ArrayList<Integer> demands = new ArrayList<Integer>();
        for (Combo lc : leadCombos) {
            for (int u = 0; u < lc.len && lc.width >= 2; u++) {
                demands.add(lc.width);
            }
        }
        demands.sort(Comparator.reverseOrder());
        ArrayList<Group> gs = groups(cards);
        int score = 0;
        for (int d : demands) {
            for (int w = d; w >= 2; w--) {
                Group g = pickGroup(gs, w, LOW);
                if (g != null) {
                    g.cards.subList(0, w).clear();
                    score += w;
                    break;
                }
            }
        }
        return score;
    }

    /**
     * The window of the longest length (up to len, at least 2) within the runs, chosen by pref;
     * null when no run has 2 values.
     */
    private static List<Group> longestWindow(ArrayList<ArrayList<Group>> runs, int len, int pref) {
        int l = 0;
        for (ArrayList<Group> run : runs) {
            l = Math.max(l, Math.min(run.size(), len));
        }
        if (l < 2) {
            return null;
        }
        List<Group> best = null;
        for (ArrayList<Group> run : runs) {
            for (int i = 0; i + l <= run.size(); i++) {
                List<Group> w = run.subList(i, i + l);
                if (best == null || (pref == HIGH ? top(w) > top(best)
                        : pref == POINTS ? groupPoints(w) > groupPoints(best) : groupPoints(w) < groupPoints(best)
                        || (groupPoints(w) == groupPoints(best) && top(w) < top(best)))) {
                    best = w;
                }
            }
        }
        return best;
    }

    private static int groupPoints(List<Group> gs) {
        int p = 0;
        for (Group g : gs) {
            p += points(g.card);
        }
        return p;
    }

    /**
     * A group of at least w cards chosen by pref: LOW the smallest group, then fewest points, then
     * lowest; HIGH the highest; POINTS the most points, then the smallest group, then lowest.
     */
    private static Group pickGroup(List<Group> gs, int w, int pref) {
        Group best = null;
        for (Group g : gs) {
            if (g.count() < w) {
                continue;
            }
            long k = pref == HIGH ? -g.value : pref == POINTS ? -points(g.card) * 10000L + g.count() * 1000 + g.value
                    : g.count() * 100000L + points(g.card) * 1000 + g.value;
            long bk = best == null ? Long.MAX_VALUE : pref == HIGH ? -best.value
                    : pref == POINTS ? -points(best.card) * 10000L + best.count() * 1000 + best.value
                    : best.count() * 100000L + points(best.card) * 1000 + best.value;
            if (k < bk) {
                best = g;
            }
        }
        return best;
    }

    /**
     * Card order for filling a play from pool: LOW plain before trump, no points before points,
     * single cards before those with an equal card in the pool, low first; POINTS plain before
     * trump, most points first, then low; HIGH highest first.
     */
    private static Comparator<FrenchDeckCard> cardOrder(final int pref, List<FrenchDeckCard> pool) {
        final ArrayList<FrenchDeckCard> cards = new ArrayList<FrenchDeckCard>(pool);
        return new Comparator<FrenchDeckCard>() {
            @Override
            public int compare(FrenchDeckCard a, FrenchDeckCard b) {
                return key(a) - key(b);
            }

            int key(FrenchDeckCard c) {
                int trump = isTrump(c) ? 1 : 0;
                int paired = 0;
                for (FrenchDeckCard x : cards) {
                    paired += x != c && x.equals(c) ? 500 : 0;
                }
                return pref == HIGH ? -c.getValue()
                        : pref == POINTS ? trump * 100000 - points(c) * 1000 + low(c)
                        : trump * 100000 + (points(c) > 0 ? 2000 + points(c) * 10 : 0) + Math.min(paired, 500) + low(c);
            }
        };
    }

    private static boolean isTrump(FrenchDeckCard c) {
        return c.getActualSuite() == FrenchDeckCard.currentCard.suite;
    }

    /**
     * A plain card's place in its suit (1..12), a trump's value.
     */
    private static int low(FrenchDeckCard c) {
        return isTrump(c) ? c.getValue() : c.getValue() % 20;
    }

    private static int points(FrenchDeckCard c) {
        return c.rank == Rank.Five ? 5 : c.rank == Rank.Ten || c.rank == Rank.King ? 10 : 0;
    }

    private static int points(List<FrenchDeckCard> cards) {
        int p = 0;
        for (FrenchDeckCard c : cards) {
            p += points(c);
        }
        return p;
    }

    /**
     * The cards of the same suit as the given card (trumps as one suit), in their order.
     */
    private static ArrayList<FrenchDeckCard> sameSuit(List<FrenchDeckCard> cards, FrenchDeckCard suitCard) {
        ArrayList<FrenchDeckCard> ret = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : cards) {
            if (c.checkSuite(suitCard)) {
                ret.add(c);
            }
        }
        return ret;
    }

    private static ArrayList<FrenchDeckCard> plainSuit(List<FrenchDeckCard> cards, Suite s) {
        ArrayList<FrenchDeckCard> ret = new ArrayList<FrenchDeckCard>();
        for (FrenchDeckCard c : cards) {
            if (!isTrump(c) && c.suite == s) {
                ret.add(c);
            }
        }
        return ret;
    }

    /**
     * One of each of the 54 cards, new objects.
     */
    private static ArrayList<FrenchDeckCard> oneOfEach() {
        ArrayList<FrenchDeckCard> ret = new ArrayList<FrenchDeckCard>();
        for (Suite s : new Suite[]{Suite.Diamond, Suite.Club, Suite.Heart, Suite.Spade}) {
            for (Rank r : Rank.values()) {
                if (r != Rank.JokerBlack && r != Rank.JokerRed) {
                    ret.add(new FrenchDeckCard(r, s));
                }
            }
        }
        ret.add(new FrenchDeckCard(Rank.JokerBlack, Suite.Joker));
        ret.add(new FrenchDeckCard(Rank.JokerRed, Suite.Joker));
        return ret;
    }

    private static int seatOf(SJ13Pile pile) {
        for (int i = 0; i < SJ13Table.Piles.size(); i++) {
            if (SJ13Table.Piles.get(i) == pile) {
                return i;
            }
        }
        return -1;
    }
}

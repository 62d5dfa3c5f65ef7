package com.cyvelix.friends.SJ13;

import com.cyvelix.friends.Cards.FrenchDeck;
import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Rank;
import com.cyvelix.friends.Cards.Suite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The table of a six-seat game. All game state is static: seats 0-4 are computer players, seat 5
 * is the user. The piles are made before the players, since a player counts its pile's suits.
 */
public class SJ13Table extends FrenchDeck {

    /**
     * A bid: the seat, how many equal cards it showed, the card, and whether the bidder took the
     * replace pile with it.
     */
    public static class BidCard {
        public int Seat;
        public int Cnt;
        public FrenchDeckCard Card;
        public boolean Replaced;

        public BidCard(int seat, int cnt, FrenchDeckCard card, boolean replaced) {
            Seat = seat;
            Cnt = cnt;
            Card = card;
            Replaced = replaced;
        }
    }

    /**
     * A seat's say in a bidding round. Bid is set on the calls the others must answer: the
     * dealer's opening call of the second round and the user's accepted bids.
     */
    public static class BidCall {
        public int Seat;
        public boolean Bid;
        public int Cnt;

        public BidCall(int seat, boolean bid, int cnt) {
            Seat = seat;
            Bid = bid;
            Cnt = cnt;
        }
    }

    /**
     * A play in a trick. Seq is the position in the trick, 1 for the lead. The pile is a copy,
     * since the play piles are reused in the next trick.
     */
    public static class PlayedCards {
        public int Round;
        public int Seq;
        public int Seat;
        public SJ13Pile Pile = new SJ13Pile();

        public PlayedCards(int round, int seq, int seat, SJ13Pile pile) {
            Round = round;
            Seq = seq;
            Seat = seat;
            Pile.copyFrom(pile);
        }
    }

    /**
     * A called friend card: the copy numbered Seq makes its player a friend. Cnt counts the copies
     * played so far; Seat is -1 while the friend is unknown.
     */
    public static class FriendCard {
        public FrenchDeckCard Card = new FrenchDeckCard(Rank.Two, Suite.Unknown);
        public int Seq;
        public int Cnt;
        public int Seat = -1;
    }

    private static final Random random = new Random();

    public static List<SJ13Pile> Piles = new ArrayList<SJ13Pile>();
    public static List<SJ13Pile> PlayPiles = new ArrayList<SJ13Pile>();
    public static List<SJ13Pile> WastePiles = new ArrayList<SJ13Pile>();
    public static List<SJ13Pile> FriendPiles = new ArrayList<SJ13Pile>();
    public static SJ13Pile ReplacePile = new SJ13Pile();
    public static SJ13Pile LeadBidPile = new SJ13Pile();
    public static SJ13Pile stopPile = new SJ13Pile();
    public static List<SJ13Player> Players = new ArrayList<SJ13Player>();
    public static List<BidCard> BidCards = new ArrayList<BidCard>();
    public static List<BidCall> BidCalls = new ArrayList<BidCall>();
    public static List<PlayedCards> PlayHistory = new ArrayList<PlayedCards>();
    public static List<FriendCard> FriendCards = new ArrayList<FriendCard>();
    public static Map<Integer, Integer> InvisibleFriends = new HashMap<Integer, Integer>();
    public static List<Integer> LikelyFriends = new ArrayList<Integer>();
    public static Map<Suite, List<Integer>> NoSuitePlayers = new HashMap<Suite, List<Integer>>();

    public static SJ13TableState tableState = SJ13TableState.Dealing;
    public static int gameCount = 1;
    public static int dealerPlayer = -1;
    public static int currentBidder;
    public static int currentPlayer;
    public static int leadPlayer;
    public static int currentRound;
    public static int currentWinner = -1;
    public static int prevWinner = -1;
    public static int opponentPoints;
    public static int levelAdvanced;
    public static int replacedBids;
    public static int KnownFriends;
    public static int WasteCardDisplayMode;
    public static Integer _opponentPoints = 0;
    public static boolean userHasControl;
    public static boolean gameCompleted;
    public static boolean PreGameTasksDone;
    public static boolean AutoBidding;
    public static boolean LeaderStoppedByOthers;
    public static boolean roundComplete;
    public static Rank currentRank = Rank.Two;
    public static String CheckPlayMessage = "";

    static {
        FrenchDeckCard.currentCard = new FrenchDeckCard(Rank.Two, Suite.Unknown);
        for (int i = 0; i < 6; i++) {
            Piles.add(new SJ13Pile());
            PlayPiles.add(new SJ13Pile());
            WastePiles.add(new SJ13Pile());
        }
        for (int i = 0; i < 2; i++) {
            FriendPiles.add(new SJ13Pile());
        }
        for (int i = 0; i < 6; i++) {
            Players.add(new SJ13Player("", 0, i, i < 5, i < 5));
        }
        resetTable();
        resetTableInfo();
    }

    /**
     * Deals n cards at random from the deck to the pile.
     */
    public void dealTo(SJ13Pile pile, int n) {
        for (int i = 0; i < n; i++) {
            pile.add(GrabRandomCard());
        }
    }

    /**
     * Inclusive at both ends.
     */
    public static int randInt(int min, int max) {
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * The ids the list views carry in their tags: 0-5 the waste piles, 6 the user's hand, 11 one
     * of each card for calling friends, 12 the replace pile.
     */
    public static SJ13Pile GetPileById(int id) {
        if (id < 6) {
            return WastePiles.get(id);
        } else if (id == 6) {
            return Piles.get(5);
        } else if (id == 11) {
            return new SJ13Pile(FrenchDeck.oneSet);
        }
        return ReplacePile;
    }

    /**
     * Bids, calls and the called friends back to the start of a game.
     */
    public static void resetTable() {
        BidCards.clear();
        BidCalls.clear();
        FriendCards.clear();
        FriendCards.add(new FriendCard());
        FriendCards.add(new FriendCard());
        for (SJ13Pile pile : FriendPiles) {
            pile.clear();
        }
        LeadBidPile.clear();
        stopPile.clear();
        replacedBids = 0;
    }

    /**
     * What the table knows of the players back to the start of a game: friends, voids, flags,
     * points and comments.
     */
    public static void resetTableInfo() {
        InvisibleFriends.clear();
        LikelyFriends.clear();
        NoSuitePlayers.clear();
        for (Suite suite : Suite.values()) {
            NoSuitePlayers.put(suite, new ArrayList<Integer>());
        }
        KnownFriends = 0;
        PreGameTasksDone = false;
        AutoBidding = false;
        LeaderStoppedByOthers = false;
        roundComplete = false;
        currentWinner = -1;
        prevWinner = -1;
        opponentPoints = 0;
        _opponentPoints = 0;
        levelAdvanced = 0;
        CheckPlayMessage = "";
        for (SJ13Player player : Players) {
            player.roundChangeStatus = 0;
            player.ActionComment = "";
            player.PointComment = "";
            player.AllyComment = "";
            player.FollowComment = "";
        }
    }

    /**
     * The dealer's level (2..14) gives the current rank, level 2 without a dealer; the trump card
     * takes that rank.
     */
    public static void setCurrentRank() {
        int level = dealerPlayer >= 0 ? Players.get(dealerPlayer).Level : 2;
        currentRank = Rank.values()[level - 2];
        FrenchDeckCard.currentRank = currentRank;
        FrenchDeckCard.currentCard = new FrenchDeckCard(currentRank, FrenchDeckCard.currentCard.suite);
    }

    /**
     * While no bid stands the game is no-trump: the trump card is of suit Joker.
     */
    public static void setNoTrumpCards() {
        if (BidCards.size() == 0) {
            FrenchDeckCard.currentCard = new FrenchDeckCard(currentRank, Suite.Joker);
        }
    }

    /**
     * Records the bid; its suit becomes trump at the current rank (jokers give no-trump).
     */
    public static void setBidCard(int seat, int cnt, FrenchDeckCard card, boolean replaced) {
        BidCards.add(new BidCard(seat, cnt, card, replaced));
        FrenchDeckCard.currentCard = new FrenchDeckCard(currentRank, card.suite);
    }

    /**
     * The seat becomes dealer, and leads and plays first; the old dealer goes back to Unknown.
     */
    public static void setDealer(int seat) {
        if (dealerPlayer >= 0) {
            Players.get(dealerPlayer).Status = SJ13PlayerStatus.Unknown;
        }
        dealerPlayer = seat;
        leadPlayer = seat;
        currentPlayer = seat;
        if (seat >= 0) {
            Players.get(seat).Status = SJ13PlayerStatus.Dealer;
        }
    }

    /**
     * The seat that buried the replace pile last: the newest replacing bidder, else the dealer.
     * -1 while dealing and pre-bidding, when every seat may bid.
     */
    public static int getLastReplacer() {
        if (tableState == SJ13TableState.Dealing || tableState == SJ13TableState.PreBidding) {
            return -1;
        }
        for (int i = BidCards.size() - 1; i >= 0; i--) {
            if (BidCards.get(i).Replaced) {
                return BidCards.get(i).Seat;
            }
        }
        return dealerPlayer;
    }

    public static int getReplacedBids() {
        int count = 0;
        for (BidCard bid : BidCards) {
            if (bid.Replaced) {
                count++;
            }
        }
        return count;
    }

    public static boolean checkPreBiddingComplete() {
        return checkBiddingComplete();
    }

    /**
     * Every seat has had its say since the newest call that others must answer: five calls after
     * it, or six calls when there is none.
     */
    public static boolean checkBiddingComplete() {
        int last = BidCalls.size() - 1;
        while (last >= 0 && !BidCalls.get(last).Bid) {
            last--;
        }
        return BidCalls.size() - 1 - last >= (last < 0 ? 6 : 5);
    }

    public static boolean checkPlayerHadSuite(int seat, Suite suite) {
        return Players.get(seat).hadSuite(suite);
    }

    public static void sortByDefault() {
        for (SJ13Pile pile : Piles) {
            Collections.sort(pile.Cards, new FrenchDeckCard.DefaultCardComparator());
        }
    }

    public static void sortBySuite() {
        for (SJ13Pile pile : Piles) {
            Collections.sort(pile.Cards, new FrenchDeckCard.SuiteCardComparator());
        }
    }

    /**
     * The finished trick's points go to its winner.
     */
    public static void getTurnPoints() {
        Players.get(currentWinner).Points += SJ13Pile.getPoints(PlayPiles);
    }

    /**
     * Points of the seats not on the dealer's side; each side's penalties (negative) count
     * against that side.
     */
    public static int getOpponentPoints() {
        int total = 0;
        for (SJ13Player player : Players) {
            if (player.isDealerFriend()) {
                total -= player.PenaltyPoints;
            } else {
                total += player.Points + player.PenaltyPoints;
            }
        }
        _opponentPoints = total;
        return total;
    }

    /**
     * Settles the game: under 160 the dealer's side goes up 3 levels at 0 or less, 2 under 80, else
     * 1; from 160 the opponents go up (total - 160) / 80. A level past A wraps to 2 and adds a
     * round. Returns the opponents' total.
     */
    public static int calculateScores() {
        int total = getOpponentPoints();
        boolean dealerWins = total < 160;
        levelAdvanced = dealerWins ? (total <= 0 ? 3 : total < 80 ? 2 : 1) : (total - 160) / 80;
        for (SJ13Player player : Players) {
            if (player.isDealerFriend() == dealerWins) {
                player.Level += levelAdvanced;
                if (player.Level > 14) {
                    player.Level -= 13;
                    player.Round++;
                }
            }
        }
        return total;
    }

    /**
     * Highest round first, then highest level.
     */
    public static List<SJ13Player> getPlayersByRanking() {
        List<SJ13Player> ranking = new ArrayList<SJ13Player>(Players);
        Collections.sort(ranking, (p1, p2) -> p1.Round != p2.Round ? p2.Round - p1.Round : p2.Level - p1.Level);
        return ranking;
    }

    /**
     * The seat's plan from its hand and the called friend cards.
     */
    public static void getPlayerStragey(int seat) {
        SJ13Player player = Players.get(seat);
        SJ13Pile hand = Piles.get(seat);
        player.PlayerStrategies.clear();
        int fc1 = hand.CountCard(FriendCards.get(0).Card);
        int fc2 = hand.CountCard(FriendCards.get(1).Card);
        if (fc1 > 0) {
            player.PlayerStrategies.add(fc1 >= FriendCards.get(0).Seq ? SJ13Strategy.ForceFC1 : SJ13Strategy.FC1);
        }
        if (fc2 > 0) {
            player.PlayerStrategies.add(fc2 >= FriendCards.get(1).Seq ? SJ13Strategy.ForceFC2 : SJ13Strategy.FC2);
        }
        if (fc1 + fc2 == 0) {
            player.PlayerStrategies.add(SJ13Strategy.NoFC);
        }
        int trumps = 0;
        for (FrenchDeckCard card : hand.Cards) {
            if (card.getActualSuite() == FrenchDeckCard.currentCard.getActualSuite()) {
                trumps++;
            }
        }
        if (trumps >= hand.size() / 2) {
            player.PlayerStrategies.add(SJ13Strategy.SweepTrump);
        }
        for (Suite suite : new Suite[]{Suite.Diamond, Suite.Club, Suite.Heart, Suite.Spade}) {
            if (suite != FrenchDeckCard.currentCard.suite && hand.CountSuite(suite) >= 12) {
                player.PlayerStrategies.add(SJ13Strategy.LongSuite);
                break;
            }
        }
    }

    /**
     * Shuffles the avatars of the computer seats 0-4.
     */
    public static void makeRandomSeats() {
        for (int i = 4; i > 0; i--) {
            int j = randInt(0, i);
            String avatar = Players.get(i).avatarSource;
            Players.get(i).avatarSource = Players.get(j).avatarSource;
            Players.get(j).avatarSource = avatar;
        }
    }
}

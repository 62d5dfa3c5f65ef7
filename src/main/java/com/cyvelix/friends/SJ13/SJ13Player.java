/*
 * Models the player at one seat, holding its level, scores, status and comment strings on top of
 * the base Player. Almost every method reads the shared static state of SJ13Table, such as the
 * piles indexed by seat, bid cards, friend cards, play history and the last replacer. That state
 * must be filled in before a player is constructed or queried. The core is checkAllies, which
 * decides whether two seats are on one side from their statuses and the friend cards. It may
 * record seats in SJ13Table.InvisibleFriends and stores its reasoning in the second player's
 * AllyComment; isPlayerFriend and getBanner both go through it.
 */
package com.cyvelix.friends.SJ13;

import com.cyvelix.friends.Cards.FrenchDeckCard;
import com.cyvelix.friends.Cards.Suite;
import com.cyvelix.friends.MainPlay;
import com.cyvelix.friends.Player;
import com.cyvelix.friends.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SJ13Player extends Player {
    /**
     * Starts at 1 and is shown as the round number by getBanner.
     */
    public int Round = 1;
    public String avatarSource;
    public boolean isReplaced = false;
    public SJ13PlayerSettings Settings;
    public int roundChangeStatus = 0;
    public int Scores;
    public int PrevScores;
    public int PenaltyPoints;
    public int Points;
    /**
     * Every player starts Unknown; checkAllies branches on this value for both seats.
     */
    public SJ13PlayerStatus Status = SJ13PlayerStatus.Unknown;

    public void setLevel(int level) {
        Level = level;
    }

    /**
     * Game level, 2 after construction; levelToString renders it for the banner.
     */
    public int Level;
    public boolean Auto;
    public int Seat;
    /**
     * Per-suite card counts of this seat's pile, refilled by resetPlayerSuiteCounts.
     */
    public HashMap<Suite, Integer> InitSuiteCounts;
    public HashMap<Suite, Integer> LongSuitePairs;
    public List<SJ13Strategy> PlayerStrategies;
    public boolean isFollowing = false;
    /**
     * The four comment strings are joined by getComment; AllyComment is written by checkAllies on
     * its second player when comments are kept.
     */
    public String ActionComment = "";
    public String PointComment = "";
    public String AllyComment = "";
    public String FollowComment = "";

    /**
     * Seat stays 0 here, so the suite count reset at the end reads seat 0's pile from
     * SJ13Table.Piles.
     */
    public SJ13Player() {
        super("", true);
        setLevel(2);
        setSettings(new SJ13PlayerSettings());
        setAuto(false);
        setScores(0);
        // The maps must exist before resetPlayerSuiteCounts runs, since it clears InitSuiteCounts
        // and would fail on a null map.
        setInitSuiteCounts(new HashMap<Suite, Integer>());
        setLongSuitePairs(new HashMap<Suite, Integer>());
        PlayerStrategies = new ArrayList<SJ13Strategy>();
        resetPlayerSuiteCounts();
    }

    public SJ13Player(String name, int scores, int seat, boolean isComputer, boolean isauto) {
        super(name, isComputer);
        setLevel(2);
        setSettings(new SJ13PlayerSettings());
        setAuto(isauto);
        // The seat is set before resetPlayerSuiteCounts so the counts come from this seat's own
        // pile.
        setSeat(seat);
        setScores(0);
        setInitSuiteCounts(new HashMap<Suite, Integer>());
        setLongSuitePairs(new HashMap<Suite, Integer>());
        PlayerStrategies = new ArrayList<SJ13Strategy>();
        resetPlayerSuiteCounts();
    }

    public void setRound(int value) {
        Round = value;
    }

    public void setPoints(int value) {
        Points = value;
    }

    public void setPenaltyPoints(int value) {
        PenaltyPoints = value;
    }

    public void setScores(int value) {
        Scores = value;
    }

    public void setPrevScores(int value) {
        PrevScores = value;
    }

    public void setAuto(boolean value) {
        Auto = value;
    }

    public void setSeat(int value) {
        Seat = value;
    }

    public void setInitSuiteCounts(HashMap<Suite, Integer> value) {
        InitSuiteCounts = value;
    }

    public void setLongSuitePairs(HashMap<Suite, Integer> value) {
        LongSuitePairs = value;
    }

    public static String levelToString(int _level) {
        // Face levels map to letters: 11 to J, 12 to Q, 13 to K, and both 14 and 1 to A; any other
        // level is printed as its number, so 10 gives "10".
        return _level == 11 ? "J" : _level == 12 ? "Q" : _level == 13 ? "K" : _level == 14 || _level == 1 ? "A" : String.valueOf(_level);
    }

    /**
     * Scans SJ13Table.BidCards for a bid made from the given seat, stopping at the first match;
     * the argument is checked, not this player's seat, and an empty bid list gives false.
     */
    public boolean hasPlayerCalled(int seat){
        boolean called = false;
        for(int i = 0; i<SJ13Table.BidCards.size(); i++){
            if(SJ13Table.BidCards.get(i).Seat == seat){
                called = true;
                break;
            }
        }
        return called;
    }

    public boolean isDealerFriend() {
        return (this.Status == SJ13PlayerStatus.Dealer) || (this.Status == SJ13PlayerStatus.Friend);
    }

    /**
     * Checks this seat as the first player against _seat with comments kept, so the other seat's
     * AllyComment is overwritten as a side effect.
     */
    public boolean isPlayerFriend(int _seat) {
        return checkAllies(Seat,_seat,true);
    }

    public SJ13PlayerSettings getSettings() {
        return Settings;
    }

    public void setSettings(SJ13PlayerSettings value) {
        Settings = value;
    }

    /**
     * Rebuilds the counts from this seat's current pile for all five suits, Joker included;
     * SJ13Table.Piles must hold a pile for Seat.
     */
    public void resetPlayerSuiteCounts() {
        InitSuiteCounts.clear();
        SJ13Pile pile = SJ13Table.Piles.get(Seat);
        InitSuiteCounts.put(Suite.Club, pile.CountSuite(Suite.Club));
        InitSuiteCounts.put(Suite.Diamond, pile.CountSuite(Suite.Diamond));
        InitSuiteCounts.put(Suite.Heart, pile.CountSuite(Suite.Heart));
        InitSuiteCounts.put(Suite.Spade, pile.CountSuite(Suite.Spade));
        InitSuiteCounts.put(Suite.Joker, pile.CountSuite(Suite.Joker));
    }

    /**
     * Marks cards of this seat's pile as selected until six are marked, walking the first six
     * cards of the pile suggested by getBestReplaceCards, whose second flag is true when this seat
     * is the dealer.
     */
    public void selectReplaceCards() {
        SJ13Pile _seatPile = SJ13Table.Piles.get(Seat);
        SJ13Pile _pile = _seatPile.getBestReplaceCards(true,Seat==SJ13Table.dealerPlayer);
        int count = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < _seatPile.size(); j++) {
                // Cards match on rank value alone, and every unselected card of that rank is
                // marked, so a suggested rank held three times marks three cards; already selected
                // cards are skipped. The suggested pile must hold at least six cards.
                if (_seatPile.get(j).getRankValue() == _pile.get(i).getRankValue() & !_seatPile.get(j).selected) {
                    _seatPile.get(j).selected = true;
                    count++;
                    // Stops once six cards are marked; the check after the inner loop ends the
                    // outer loop too.
                    if (count == 6) {
                        break;
                    }
                }
            }
            if (count == 6) {
                break;
            }
        }
    }

    /**
     * Formats the round and level, then appends "(+n)" only when levelAdvanced is nonzero and
     * either this seat is allied with the dealer while opponentPoints is under 160, or it is not
     * allied and opponentPoints is 160 or more. For example levelAdvanced 2, a dealer ally and 120
     * opponent points give "(+2)"; the same ally at 160 gets no suffix. The checkAllies call here
     * may also record seats in InvisibleFriends.
     */
    public String getBanner() {
        return String.format("第%1$d轮 打%2$s",Round,levelToString(Level)) + ((SJ13Table.levelAdvanced==0)?"":(checkAllies(Seat,SJ13Table.dealerPlayer)&SJ13Table.opponentPoints<160)?
                String.format("(+%1$d)",SJ13Table.levelAdvanced):(!checkAllies(Seat,SJ13Table.dealerPlayer) & SJ13Table.opponentPoints>=160)?
                String.format("(+%1$d)",SJ13Table.levelAdvanced):"");

    }

    public String getPlayerData(){
        return Name;
    }

    /**
     * Returns whether player1 and player2 count as one side. Equal seats give true at once with no
     * other effect. Otherwise an else-if chain picks a verdict from the two statuses, whether each
     * seat is recorded as having the friend cards' suits, whether player2 is the last replacer and
     * how many copies of each friend card player2 holds. Four later checks can then override it,
     * the last matching one winning. Both SJ13Table.FriendCards entries 0 and 1 must exist.
     */
    public static boolean checkAllies(SJ13Player player1, SJ13Player player2, boolean keepComments) {

        boolean _ally;
        String Comment = "";

        if (player1.Seat == player2.Seat) {
            _ally = true;
        } else {
            // A friend card counts as found once its Seat is non-negative.
            boolean _friend1found = SJ13Table.FriendCards.get(0).Seat >= 0;
            boolean _friend2found = SJ13Table.FriendCards.get(1).Seat >= 0;
            boolean _player1hasfriend1suite = SJ13Table.checkPlayerHadSuite(player1.Seat, SJ13Table.FriendCards.get(0).Card.suite);
            boolean _player1hasfriend2suite = SJ13Table.checkPlayerHadSuite(player1.Seat, SJ13Table.FriendCards.get(1).Card.suite);
            boolean _player2hasfriend1suite = SJ13Table.checkPlayerHadSuite(player2.Seat, SJ13Table.FriendCards.get(0).Card.suite);
            boolean _player2hasfriend2suite = SJ13Table.checkPlayerHadSuite(player2.Seat, SJ13Table.FriendCards.get(1).Card.suite);
            // Copies of each friend card still in player2's pile, used by the branches for an
            // Unknown player2.
            int _fc1Count = SJ13Table.Piles.get(player2.Seat).CountCard(SJ13Table.FriendCards.get(0).Card);
            int _fc2Count = SJ13Table.Piles.get(player2.Seat).CountCard(SJ13Table.FriendCards.get(1).Card);

           // Branch order matters: the Unknown-versus-Opponent branches that return true come
           // before the general Opponent-versus-other branches that return false. The & operators
           // evaluate every operand, so getLastReplacer is called even after a status test fails.
           if (player1.Status == SJ13PlayerStatus.Opponent & player2.Status == SJ13PlayerStatus.Opponent) {
               _ally = true;
               Comment = "自己人牌大";
           } else if ((player2.Status == SJ13PlayerStatus.Unknown & player1.Status == SJ13PlayerStatus.Opponent)
                    & !_player2hasfriend2suite & player2.Seat != SJ13Table.getLastReplacer() & _friend1found
                    ) {
                _ally = true;
                Comment = "自己人牌大，赢家在台下我断牌#2";
           } else if ((player2.Status == SJ13PlayerStatus.Unknown & player1.Status == SJ13PlayerStatus.Opponent)
                    & !_player2hasfriend1suite & player2.Seat != SJ13Table.getLastReplacer() & _friend2found
                    ) {
                _ally = true;
                Comment = "自己人牌大，赢家在台下我断牌#1";
           } else if ((player1.Status == SJ13PlayerStatus.Unknown & player2.Status == SJ13PlayerStatus.Opponent)
                    & !_player1hasfriend2suite & player1.Seat != SJ13Table.getLastReplacer() & _friend1found
                    ) {
                _ally = true;
                Comment = "自己人牌大，赢家断牌#2我在台下";
            } else if ((player1.Status == SJ13PlayerStatus.Unknown & player2.Status == SJ13PlayerStatus.Opponent)
                    & !_player1hasfriend1suite & player1.Seat != SJ13Table.getLastReplacer() & _friend2found
                    ) {
                _ally = true;
                Comment = "自己人牌大，赢家断牌#1我在台下";
            } else if (player1.Status == SJ13PlayerStatus.Opponent & player2.Status != SJ13PlayerStatus.Opponent) {
                _ally = false;
                Comment = "对方牌大，赢家在台下我在台上";
            } else if (player1.Status != SJ13PlayerStatus.Opponent & player2.Status == SJ13PlayerStatus.Opponent){
                _ally = false;
                Comment = "对方牌大，赢家在台上我在台下";
            } else if (player2.Status == SJ13PlayerStatus.Unknown & (
                    player2.Seat == SJ13Table.getLastReplacer() | _fc1Count > 0 | _fc2Count > 0)) {
                _ally = false;
                Comment = "待定";
            } else if (player2.Status == SJ13PlayerStatus.Unknown & (player2.Seat != SJ13Table.getLastReplacer())&
                    _fc1Count == 0 & _fc2Count == 0) {
                _ally = (player1.Status == SJ13PlayerStatus.Opponent);
                Comment = (_ally ? "自己人牌大" : "对方牌大") +",没有跟的牌";
                }
            else if (player1.Status == SJ13PlayerStatus.Unknown & player2.isDealerFriend()) {
                _ally = false;
                Comment = "对方待定我在台上";
            }
            else if (player1.Status == SJ13PlayerStatus.Unknown & !player2.isDealerFriend()) {
                _ally = false;
                Comment = "对方待定我在台下";
            } else if (player1.Status == SJ13PlayerStatus.Unknown) {
                _ally = false;
                Comment = "对方待定";
            } else     if (player1.isDealerFriend() & player2.isDealerFriend()) {
                _ally = true;
                Comment = "自己人牌大";
            }

            else {
                _ally = true;
                Comment = "其它情况";
            }

           // Override: if player1's seat is in LikelyFriends, the verdict becomes whether player2
           // is Dealer or Friend, discarding the chain's result.
           if(SJ13Table.LikelyFriends.contains(player1.Seat)) {
               _ally = player2.Status == SJ13PlayerStatus.Dealer || player2.Status == SJ13PlayerStatus.Friend;
               Comment = "赢家疑似" + (_ally ? "朋友" : "敌人");
           }

            // Override from the replace pile when player2 is the last replacer: with Seq 3 and Cnt
            // 1 for friend card 0, two or more copies in ReplacePile trigger it (2 >= 5-3, 1 < 3).
            // The verdict becomes whether player1 is Dealer or Friend, and player2's seat is
            // stored under key 1 in InvisibleFriends.
            if (player2.Seat == SJ13Table.getLastReplacer() &
                    SJ13Table.ReplacePile.CountCard(SJ13Table.FriendCards.get(0).Card)>=5-SJ13Table.FriendCards.get(0).Seq &
                    SJ13Table.FriendCards.get(0).Cnt < SJ13Table.FriendCards.get(0).Seq
                    ) {
                _ally = player1.Status == SJ13PlayerStatus.Dealer || player1.Status == SJ13PlayerStatus.Friend;
                Comment = "底牌被叫死#1，赢家是"+(_ally?"朋友":"敌人");
                SJ13Table.InvisibleFriends.put(1,player2.Seat);
            }

            if (player2.Seat == SJ13Table.getLastReplacer() &
                    SJ13Table.ReplacePile.CountCard(SJ13Table.FriendCards.get(1).Card) >= 5-SJ13Table.FriendCards.get(1).Seq &
                    SJ13Table.FriendCards.get(1).Cnt < SJ13Table.FriendCards.get(1).Seq)
            {
                _ally = player1.Status == SJ13PlayerStatus.Dealer || player1.Status == SJ13PlayerStatus.Friend;
                Comment = "底牌被叫死#2，赢家是"+(_ally?"朋友":"敌人");
                SJ13Table.InvisibleFriends.put(2,player2.Seat);
            }

            // Override from player2's own hand while player2 is Unknown: with Cnt 1 and Seq 2 for
            // friend card 0, holding three copies triggers it (3 >= 4-1, 1 < 4, 1 < 2). Running
            // after the replace pile checks, this and the next check take precedence and write the
            // same InvisibleFriends keys.
            if (player2.Status == SJ13PlayerStatus.Unknown &
                    (SJ13Table.Piles.get(player2.Seat).CountCard(SJ13Table.FriendCards.get(0).Card)) >= (4-SJ13Table.FriendCards.get(0).Cnt) &
                    SJ13Table.FriendCards.get(0).Cnt < 4 &
                    SJ13Table.FriendCards.get(0).Cnt < SJ13Table.FriendCards.get(0).Seq) {
                _ally = player1.Status == SJ13PlayerStatus.Dealer || player1.Status == SJ13PlayerStatus.Friend;
                Comment = "手里牌被叫死#1，赢家是"+(_ally?"朋友":"敌人");
                SJ13Table.InvisibleFriends.put(1,player2.Seat);
            }

            if (player2.Status == SJ13PlayerStatus.Unknown &
                    (SJ13Table.Piles.get(player2.Seat).CountCard(SJ13Table.FriendCards.get(1).Card)) >= (4-SJ13Table.FriendCards.get(1).Cnt ) &
                    SJ13Table.FriendCards.get(1).Cnt < 4 &
                    SJ13Table.FriendCards.get(1).Cnt < SJ13Table.FriendCards.get(1).Seq) {
                _ally = player1.Status == SJ13PlayerStatus.Dealer || player1.Status == SJ13PlayerStatus.Friend;
                Comment = "手里牌被叫死#2，赢家是"+(_ally?"朋友":"敌人");
                SJ13Table.InvisibleFriends.put(2,player2.Seat);
            }
            // Only the second player's comment is written, and only when keepComments is set.
            if (keepComments) {
                player2.AllyComment = Comment;
            }
        }
        return _ally;
    }

    /**
     * Seat-based form that never writes comments.
     */
    public static boolean checkAllies(int player1, int player2) {
        return checkAllies(player1,player2,false);
    }

    public static boolean checkAllies(int player1, int player2, boolean KeepComments) {
        // A negative seat on either side gives false without looking up players, for example a
        // dealer seat of -1.
        return player1 < 0 | player2 < 0 ? false : checkAllies(SJ13Table.Players.get(player1),SJ13Table.Players.get(player2),KeepComments);
    }

    public String getComment(){
        // Joins the four comments with single spaces; empty ones still leave their separators.
        return this.AllyComment + " " + this.FollowComment + " " + this.PointComment + " " + this.ActionComment;
    }

    public static void serializePlayerDataToXML(){

    }

    public static void deserializePlayerDataFromXML(){

    }

    /**
     * Walks BidCards from last to first; a bid whose card the list already contains, as contains
     * judges it, is skipped, otherwise Cnt fresh copies are added, so for a card bid twice only
     * the later bid's count is used. Bids from every seat count. Then, for each card this seat has
     * played, the first equal copy is removed. For example a last bid of two copies, one of which
     * this seat played, leaves one copy.
     */
    public SJ13Pile getKnownCards(){
        ArrayList<FrenchDeckCard> _pile = new ArrayList<FrenchDeckCard>();
        for(int i= SJ13Table.BidCards.size()-1;i>=0;i--){
           if(!_pile.contains(SJ13Table.BidCards.get(i).Card)){
               for(int j=0;j<SJ13Table.BidCards.get(i).Cnt;j++) {
                   _pile.add(new FrenchDeckCard(SJ13Table.BidCards.get(i).Card.rank, SJ13Table.BidCards.get(i).Card.suite));
               }
           }
        }
        for(int i=0;i<SJ13Table.PlayHistory.size();i++){
            if(SJ13Table.PlayHistory.get(i).Seat == this.Seat){
                for(FrenchDeckCard each: SJ13Table.PlayHistory.get(i).Pile.Cards){
                    if(_pile.contains(each)){
                        _pile.remove(each);
                    }
                }
            }
        }
        return new SJ13Pile(_pile);
    }

    /**
     * Returns true while no no-suit data is recorded; otherwise false only if this seat is listed
     * for the suit. A non-empty NoSuitePlayers must hold a list for every suit asked about.
     */
    public boolean hadSuite(Suite _suite){
        boolean ret = true;
        if(SJ13Table.NoSuitePlayers.size()>0) {
            if (!SJ13Table.NoSuitePlayers.get(_suite).contains(this.Seat)) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Being the last replacer takes precedence over isReplaced, and neither gives an empty string;
     * the text comes from the Android string resources of MainPlay.ROOT_ACTIVITY.
     */
    public String getBidStatusCode(){
        String value = "";
        if(this.Seat == SJ13Table.getLastReplacer()){
            value = MainPlay.ROOT_ACTIVITY.getResources().getString(R.string.lastreplaced);
        }
        else if(isReplaced){
            value = MainPlay.ROOT_ACTIVITY.getResources().getString(R.string.replaced);}
        return value;
    }
}

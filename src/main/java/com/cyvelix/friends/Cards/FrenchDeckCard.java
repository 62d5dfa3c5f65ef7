/*
 * Models one playing card whose ordering depends on trump, held in the static currentCard (trump
 * suite and trump rank) and, for the default sort, in currentRank. getValue, getRankValue and
 * getDefaultRankValue turn a card into an integer weight, and the comparators sort by the
 * difference of those weights. lessThan, checkSuite, getActualSuite and suiteToName treat a card
 * as trump when it is in the trump suite, has the trump rank, or is in the Joker suite. Several
 * methods build display text: a short code, a lower-case name, and suit symbols.
 */
package com.cyvelix.friends.Cards;

import com.cyvelix.friends.Card;

import java.util.Comparator;
import java.util.Objects;

public class FrenchDeckCard extends Card
{
    public Rank rank;
    public Suite suite = Suite.Unknown;

    /**
     * Must be set before getValue, getRankValue, lessThan, checkSuite, getActualSuite,
     * suiteToName or SuiteCardComparator run; a null here throws NullPointerException.
     */
    public static FrenchDeckCard currentCard;
    /**
     * Read only by getDefaultRankValue, which does not use currentCard.
     */
    public static Rank currentRank = Rank.Two;
    /**
     * Flipped by reverse(). Like selected, it is ignored by equals, hashCode and clone.
     */
    public boolean Reversed;
    public boolean selected;

    /**
     * Leaves rank null, so any method reading its ordinal or switching on it throws until
     * setRank is called.
     */
    public FrenchDeckCard()
    {
    }

    public FrenchDeckCard(Rank  rank, Suite suite)
    {
        setRank(rank);
        setSuite(suite);
    }

    public void setRank(Rank value) {
        rank = value;
    }

    public void setSuite(Suite value)
    {
        suite = value;
    }

    public int getRankNSuite()
    {
        // Different cards can give the same sum, e.g. ordinals (1,2) and (2,1).
        return suite.ordinal() + rank.ordinal();
    }

    public int getValue()
    {
        // When the trump suite is Joker, the red joker is 117, the black joker 116 and trump-rank
        // cards 115. Otherwise the red joker is 118, the black joker 117, a trump-rank card in the
        // trump suite 116 and other trump-rank cards 115.
        if (rank == Rank.JokerRed & currentCard.suite == Suite.Joker)
            return 117;

        if (rank == Rank.JokerBlack & currentCard.suite== Suite.Joker)
            return 116;

        if (rank == currentCard.rank & currentCard.suite == Suite.Joker)
            return 115;

        if (rank == Rank.JokerRed & currentCard.suite != Suite.Joker)
            return 118;

        if (rank == Rank.JokerBlack & currentCard.suite != Suite.Joker)
            return 117;

        if (rank == currentCard.rank & suite == currentCard.suite & currentCard.suite != Suite.Joker)
            return 116;

        if (rank == currentCard.rank & suite != currentCard.suite & currentCard.suite != Suite.Joker)
            return 115;
        else
        {
            // Ranks below the trump rank move up by one so the ranks close the gap the trump rank
            // leaves. With trump ordinal 5, ordinal 4 becomes 5 and ordinal 6 stays 6.
            int r = 0;
            if (rank.ordinal() < currentCard.rank.ordinal())
                r = rank.ordinal() + 1;
            else
                r = rank.ordinal();
            // The trump suite weighs 5*20 = 100, and other suites weigh ordinal*20. A card with
            // ordinal 4 in the trump suite, when the trump rank is higher, gives 5 + 100 = 105.
            return r + (suite == currentCard.suite ? 5 : suite.ordinal()) * 20 ;
        }
    }

    public int getRankValue() {
            // A trump-rank card takes 99 as its rank part, so it sorts above its suite's other
            // cards. The trump suite again adds 100.
            return (rank == currentCard.rank ? 99 : rank.ordinal() ) + (suite == currentCard.suite ? 5 : suite.ordinal()) * 20;
    }

  public int getDefaultRankValue(){
        // Joker-suite cards go above 10000. Cards of rank currentRank gain 200*20 = 4000 and so
        // sort after every other non-joker card.
        if (suite== Suite.Joker)
            return 10000 + (suite.ordinal() + rank.ordinal());
        else
            return  (rank == currentRank? suite.ordinal() + 200 :  suite.ordinal()) * 20 + rank.ordinal();
  }


    public boolean lessThan(FrenchDeckCard next)
    {
        // When either card is trump, the weights decide. When neither is, the result is true only
        // if both share a suite and this card weighs less, so different plain suites never compare
        // as less.
        return (suite == currentCard.suite | rank == currentCard.rank | suite == Suite.Joker) |
                (next.suite == currentCard.suite | next.rank == currentCard.rank | next.suite == Suite.Joker) ?
                getValue() < next.getValue() :
                suite == next.suite && getValue() < next.getValue();
    }

    public boolean checkSuite(FrenchDeckCard next) {
        // The result is true only when both cards are trump, or both are non-trump in the same
        // suite. In the middle branch this card is already known not to be trump, so that branch
        // returns false.
        if (suite == currentCard.suite | rank == currentCard.rank | suite == Suite.Joker)
            return next.suite == currentCard.suite | next.rank == currentCard.rank | next.suite == Suite.Joker;
        else if (next.suite == currentCard.suite | next.rank == currentCard.rank | next.suite == Suite.Joker)
            return suite == currentCard.suite | rank == currentCard.rank | suite == Suite.Joker;
        else
            return (suite == next.suite);
    }

    public Suite getActualSuite() {
        // Trump-rank and Joker-suite cards report the trump suite as their suite.
        return suite != Suite.Joker & rank != currentCard.rank ? suite : currentCard.suite;
    }

    public SuitColor getColor()
    {
        if( suite==Suite.Spade | suite==Suite.Club)
            return SuitColor.Black;
        else if( suite==Suite.Heart | suite==Suite.Diamond)
            return SuitColor.Red;
        else
            return SuitColor.Joker;
    }
    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        else if (other == this)
            return true;
        else if (other instanceof FrenchDeckCard)
            return rank == ((FrenchDeckCard)other).rank & suite == ((FrenchDeckCard)other).suite;
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rank, suite);
    }

    public void reverse() {
        Reversed = !Reversed;
    }

    @Override
    public FrenchDeckCard clone() {
        // The copy starts with Reversed and selected both false.
        return new FrenchDeckCard(rank, suite);
    }

    @Override
    public String toString()
    {
        String r = "";
        // A null rank throws NullPointerException here.
        switch(rank)
        {
            case Two:
                r ="2";
                break;
            case Three:
                r ="3";
                break;
            case Four:
                r ="4";
                break;
            case Five:
                r ="5";
                break;
            case Six:
                r ="6";
                break;
            case Seven:
                r ="7";
                break;
            case Eight:
                r ="8";
                break;
            case Nine:
                r ="9";
                break;
            case Ten:
                r ="10";
                break;
            case Jack:
                r ="J";
                break;
            case Queen:
                r ="Q";
                break;
            case King:
                r ="K";
                break;
            case Ace:
                r ="A";
                break;
            case JokerBlack:
                r="JokerBlack";
                break;
            case JokerRed:
                r="JokerRed";
                break;
        }
        String s = suite.name();
        if( suite == Suite.Joker)
            s="";
        else
            s=""+s.charAt(0);
        return r + s;
    }

    public String toName()
    {
        // Ten of Heart gives "c10h".
        return ("c" + toString()).toLowerCase();
    }

    public boolean isPoint()
    {
        return rank==Rank.Ten | rank==Rank.King | rank==Rank.Five;
    }

    public static String rankAbbr(int _rank) {
        // Any value up to 10 is printed as a number, including 0 or negatives. Values above 14
        // give "Joker".
        return _rank <= 10 ? String.valueOf(_rank) : _rank == 11 ? "J" : _rank == 12 ? "Q" : _rank == 13 ? "K" : _rank == 14 ? "A" : "Joker";
    }
    public String rankToName() {
        return rank == Rank.Two ? "2" :
                rank == Rank.Three ? "3" :
                rank == Rank.Four ? "4" :
                rank == Rank.Five ? "5" :
                rank == Rank.Six ? "6" :
                rank == Rank.Seven ? "7" :
                rank == Rank.Eight ? "8" :
                rank == Rank.Nine ? "9" :
                rank == Rank.Ten ? "10" :
                rank == Rank.Jack ? "J" :
                rank == Rank.Queen ? "Q" :
                rank == Rank.King ? "K" :
                rank == Rank.Ace ? "A" :
                rank == Rank.JokerBlack ? "Black Joker" :
                rank == Rank.JokerRed ? "Red Joker" :
                "";


    }

    public String suiteToName()
    {
        // currentCard.getActualSuite() always returns currentCard.suite, since its rank equals
        // itself. Cards in the trump suite, including Joker-suite cards when trump is Joker,
        // therefore read "Trump" before their own suite name.
        return suite == currentCard.getActualSuite() ? "Trump" :
                suite == Suite.Joker ? "Joker" :
                suite == Suite.Spade ? "Spade" :
                suite == Suite.Heart ? "Heart" :
                suite == Suite.Club ? "Club" :
                suite == Suite.Diamond ? "Diamond" :
                        "Unknown";
    }
    final static String uFH = "\u2665";
    final static String uHH = "\u2661";
    final static String uFD = "\u2666";
    final static String uHD = "\u2662";
    final static String uFC = "\u2663";
    final static String uHC = "\u2667";
    final static String uFS = "\u2660";
    final static String uHS = "\u2664";

    public String getUnicodeSuite(boolean Hollow)
    {
        // Hollow picks the second constant of each suit's pair. Joker and Unknown suites get no
        // symbol.
        return suite == Suite.Joker ? "" :
                suite == Suite.Spade ? Hollow?uHS:uFS :
                suite == Suite.Heart ? Hollow?uHH:uFH:
                suite == Suite.Club  ? Hollow?uHC:uFC:
                suite == Suite.Diamond  ? Hollow?uHD:uFD:
                "";


    }
    public String getUnicodeRank()
    {
        return rank == Rank.Two ? "2" :
        rank == Rank.Three ? "3" :
        rank == Rank.Four ? "4" :
        rank == Rank.Five ? "5" :
        rank == Rank.Six ? "6" :
        rank == Rank.Seven ? "7" :
        rank == Rank.Eight ? "8" :
        rank == Rank.Nine ? "9" :
        rank == Rank.Ten ? "10" :
        rank == Rank.Jack ? "J" :
        rank == Rank.Queen ? "Q" :
        rank == Rank.King ? "K" :
        rank == Rank.Ace ? "A" :
        rank == Rank.JokerBlack ? "Joker Black" :
        rank == Rank.JokerRed ? "Joker Red" :
        "";


    }
    public String getUnicode()
    {
        // Always uses the first constant of each suit's pair.
        String cs = suite == Suite.Joker ? "" :
                suite == Suite.Spade ? uFS :
                        suite == Suite.Heart ? uFH :
                                suite == Suite.Club  ? uFC :
                                        suite == Suite.Diamond  ? uFD :
                                                "";

        String rs = rank == Rank.Two ? "2" :
                rank == Rank.Three ? "3" :
                        rank == Rank.Four ? "4" :
                                rank == Rank.Five ? "5" :
                                        rank == Rank.Six ? "6" :
                                                rank == Rank.Seven ? "7" :
                                                        rank == Rank.Eight ? "8" :
                                                                rank == Rank.Nine ? "9" :
                                                                        rank == Rank.Ten ? "10" :
                                                                                rank == Rank.Jack ? "J" :
                                                                                        rank == Rank.Queen ? "Q" :
                                                                                                rank == Rank.King ? "K" :
                                                                                                        rank == Rank.Ace ? "A" :
                                                                                                                rank == Rank.JokerBlack ? "NT" :
                                                                                                                        rank == Rank.JokerRed ? "NT" :
                                                                                                                                "";


        return cs+rs;
    }
    public static class CardComparator implements Comparator<FrenchDeckCard> {

        @Override
        public int compare(FrenchDeckCard c1, FrenchDeckCard c2) {
            // Sorts by getRankValue.
            return c1.getRankValue() - c2.getRankValue();
        }
    }
    public static class SuiteCardComparator implements Comparator<FrenchDeckCard> {

        @Override
        public int compare(FrenchDeckCard c1, FrenchDeckCard c2) {
            // Each suit's rank is shifted around the circle of suits so trump comes last. With
            // trump ordinal 2, ordinal 3 maps to 0, ordinal 0 to 997 and ordinal 2 to 999. The
            // getRankValue difference is then added.
            return (c1.getActualSuite().ordinal() - currentCard.suite.ordinal() + 999) % 1000 - (c2.getActualSuite().ordinal() - currentCard.suite.ordinal() + 999) % 1000 + c1.getRankValue() - c2.getRankValue();
        }
    }

    public static class SuiteComparator implements Comparator<Suite> {

        @Override
        public int compare(Suite s1, Suite s2) {
            // Sorts by declaration order.
            return s1.ordinal() - s2.ordinal();
        }
    }

    public static class DefaultCardComparator implements Comparator<FrenchDeckCard> {

        @Override
        public int compare(FrenchDeckCard c1, FrenchDeckCard c2) {
            // Sorts by getDefaultRankValue, which needs currentRank rather than currentCard.
            return c1.getDefaultRankValue() - c2.getDefaultRankValue();
        }
    }

}

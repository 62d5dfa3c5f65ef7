package com.cyvelix.friends.Cards;

import com.cyvelix.friends.Card;

import java.util.Comparator;
import java.util.Objects;

/**
 * Card whose ordering depends on the static trump card (currentCard) and trump rank (currentRank),
 * so results change when those change.
 */
public class FrenchDeckCard extends Card
{
    public Rank Rank_2;
    public Suite Suite_2 = Suite.Unknown;

    /**
     * Must be set before getValue, getRankValue, lessThan, checkSuite, getActualSuite,
     * suiteToName or SuiteCardComparator run; a null here throws NullPointerException.
     */
    public static FrenchDeckCard currentCard;
    public static Rank currentRank = Rank.Two;
    public boolean Reversed;
    public boolean selected;

    /**
     * Leaves Rank_2 null, so any method reading its ordinal or switching on it throws until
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
        Rank_2 = value;
    }

    public void setSuite(Suite value)
    {
        Suite_2 = value;
    }

    /**
     * Plain sum of ordinals, so different cards can give the same number.
     */
    public int getRankNSuite()
    {
        return Suite_2.ordinal() + Rank_2.ordinal();
    }

    /**
     * Checks run in this order, so jokers and trump-rank cards get the top values before the
     * general formula applies.
     */
    public int getValue()
    {
        // When the trump suit is Joker: red joker 117, black joker 116, trump rank 115.
        if (Rank_2 == Rank.JokerRed & currentCard.Suite_2 == Suite.Joker)
            return 117;

        if (Rank_2 == Rank.JokerBlack & currentCard.Suite_2== Suite.Joker)
            return 116;

        if (Rank_2 == currentCard.Rank_2 & currentCard.Suite_2 == Suite.Joker)
            return 115;

        // With a real trump suit everything moves up one: red 118, black 117, trump rank in trump
        // suit 116, trump rank in other suits 115.
        if (Rank_2 == Rank.JokerRed & currentCard.Suite_2 != Suite.Joker)
            return 118;

        if (Rank_2 == Rank.JokerBlack & currentCard.Suite_2 != Suite.Joker)
            return 117;

        if (Rank_2 == currentCard.Rank_2 & Suite_2 == currentCard.Suite_2 & currentCard.Suite_2 != Suite.Joker)
            return 116;

        if (Rank_2 == currentCard.Rank_2 & Suite_2 != currentCard.Suite_2 & currentCard.Suite_2 != Suite.Joker)
            return 115;
        else
        {
            // Example with trump rank ordinal 8: rank ordinal 3 in the trump suit gives (3+1) +
            // 5*20 = 104.
            int r = 0;
            if (Rank_2.ordinal() < currentCard.Rank_2.ordinal())
                r = Rank_2.ordinal() + 1;
            else
                r = Rank_2.ordinal();
            return r + (Suite_2 == currentCard.Suite_2 ? 5 : Suite_2.ordinal()) * 20 ;
        }
    }

    /**
     * Any card of the trump rank scores 99 + suit term, whatever its suit; the trump suit's term
     * is 5*20.
     */
    public int getRankValue() {
            return (Rank_2 == currentCard.Rank_2 ? 99 : Rank_2.ordinal() ) + (Suite_2 == currentCard.Suite_2 ? 5 : Suite_2.ordinal()) * 20;
    }

  /**
   * Uses currentRank, not currentCard. Jokers get 10000+ so they sort after every other card.
   */
  public int getDefaultRankValue(){
        if (Suite_2== Suite.Joker)
            return 10000 + (Suite_2.ordinal() + Rank_2.ordinal());
        else
            return  (Rank_2 == currentRank? Suite_2.ordinal() + 200 :  Suite_2.ordinal()) * 20 + Rank_2.ordinal();
  }


    /**
     * If either card is a trump (trump suit, trump rank or joker), getValue decides; otherwise
     * only a lower card of the same suit counts as less.
     */
    public boolean lessThan(FrenchDeckCard next)
    {
        return (Suite_2 == currentCard.Suite_2 | Rank_2 == currentCard.Rank_2 | Suite_2 == Suite.Joker) |
                (next.Suite_2 == currentCard.Suite_2 | next.Rank_2 == currentCard.Rank_2 | next.Suite_2 == Suite.Joker) ?
                getValue() < next.getValue() :
                Suite_2 == next.Suite_2 && getValue() < next.getValue();
    }

    /**
     * True when both cards are trumps, or when neither is and they share a suit.
     */
    public boolean checkSuite(FrenchDeckCard next) {
        if (Suite_2 == currentCard.Suite_2 | Rank_2 == currentCard.Rank_2 | Suite_2 == Suite.Joker)
            return next.Suite_2 == currentCard.Suite_2 | next.Rank_2 == currentCard.Rank_2 | next.Suite_2 == Suite.Joker;
        else if (next.Suite_2 == currentCard.Suite_2 | next.Rank_2 == currentCard.Rank_2 | next.Suite_2 == Suite.Joker)
            return Suite_2 == currentCard.Suite_2 | Rank_2 == currentCard.Rank_2 | Suite_2 == Suite.Joker;
        else
            return (Suite_2 == next.Suite_2);
    }

    /**
     * Jokers and trump-rank cards report the trump suit.
     */
    public Suite getActualSuite() {
        return Suite_2 != Suite.Joker & Rank_2 != currentCard.Rank_2 ? Suite_2 : currentCard.Suite_2;
    }

    public SuitColor getColor()
    {
        if( Suite_2==Suite.Spade | Suite_2==Suite.Club)
            return SuitColor.Black;
        else if( Suite_2==Suite.Heart | Suite_2==Suite.Diamond)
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
            return Rank_2 == ((FrenchDeckCard)other).Rank_2 & Suite_2 == ((FrenchDeckCard)other).Suite_2 ? true : false;
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Rank_2, Suite_2);
    }

    public void reverse() {
        Reversed = !Reversed;
    }

    @Override
    public FrenchDeckCard clone() {
        try
        {
            return new FrenchDeckCard(Rank_2, Suite_2);
        }
        catch ( RuntimeException e)
        {
            throw e;
        }
        catch ( Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString()
    {
        String r = "";
        switch(Rank_2)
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
        // Adds the first letter of the suit name; jokers get no suit letter.
        String s = Suite_2.name();
        if( Suite_2 == Suite.Joker)
            s="";
        else
            s=""+s.charAt(0);
        return r + s;
    }

    /**
     * Example: Ten of Heart gives "c10h".
     */
    public String toName()
    {
        return ("c" + toString()).toLowerCase();
    }

    public boolean isPoint()
    {
        return Rank_2==Rank.Ten | Rank_2==Rank.King | Rank_2==Rank.Five ?  true:false ;
    }

    /**
     * Takes a face number, 11 to 14 for J to A; anything above 14 is "Joker", and anything up to
     * 10 is printed as the number.
     */
    public static String rankAbbr(int _rank) {
        return _rank <= 10 ? String.valueOf(_rank) : _rank == 11 ? "J" : _rank == 12 ? "Q" : _rank == 13 ? "K" : _rank == 14 ? "A" : "Joker";
    }
    public String rankToName() {
        return Rank_2 == Rank.Two ? "2" :
                Rank_2 == Rank.Three ? "3" :
                Rank_2 == Rank.Four ? "4" :
                Rank_2 == Rank.Five ? "5" :
                Rank_2 == Rank.Six ? "6" :
                Rank_2 == Rank.Seven ? "7" :
                Rank_2 == Rank.Eight ? "8" :
                Rank_2 == Rank.Nine ? "9" :
                Rank_2 == Rank.Ten ? "10" :
                Rank_2 == Rank.Jack ? "J" :
                Rank_2 == Rank.Queen ? "Q" :
                Rank_2 == Rank.King ? "K" :
                Rank_2 == Rank.Ace ? "A" :
                Rank_2 == Rank.JokerBlack ? "Black Joker" :
                Rank_2 == Rank.JokerRed ? "Red Joker" :
                "";


    }

    public String suiteToName()
    {
        // The trump check comes first, so trump-suit cards read "Trump" instead of their suit
        // name.
        return Suite_2 == currentCard.getActualSuite() ? "Trump" :
                Suite_2 == Suite.Joker ? "Joker" :
                Suite_2 == Suite.Spade ? "Spade" :
                Suite_2 == Suite.Heart ? "Heart" :
                Suite_2 == Suite.Club ? "Club" :
                Suite_2 == Suite.Diamond ? "Diamond" :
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

    /**
     * Hollow picks the outlined glyph, otherwise the filled one; jokers get no symbol.
     */
    public String getUnicodeSuite(boolean Hollow)
    {
        return Suite_2 == Suite.Joker ? "" :
                Suite_2 == Suite.Spade ? Hollow?uHS:uFS :
                Suite_2 == Suite.Heart ? Hollow?uHH:uFH:
                Suite_2 == Suite.Club  ? Hollow?uHC:uFC:
                Suite_2 == Suite.Diamond  ? Hollow?uHD:uFD:
                "";


    }
    public String getUnicodeRank()
    {
        return Rank_2 == Rank.Two ? "2" :
        Rank_2 == Rank.Three ? "3" :
        Rank_2 == Rank.Four ? "4" :
        Rank_2 == Rank.Five ? "5" :
        Rank_2 == Rank.Six ? "6" :
        Rank_2 == Rank.Seven ? "7" :
        Rank_2 == Rank.Eight ? "8" :
        Rank_2 == Rank.Nine ? "9" :
        Rank_2 == Rank.Ten ? "10" :
        Rank_2 == Rank.Jack ? "J" :
        Rank_2 == Rank.Queen ? "Q" :
        Rank_2 == Rank.King ? "K" :
        Rank_2 == Rank.Ace ? "A" :
        Rank_2 == Rank.JokerBlack ? "Joker Black" :
        Rank_2 == Rank.JokerRed ? "Joker Red" :
        "";


    }
    public String getUnicode()
    {
        String cs = Suite_2 == Suite.Joker ? "" :
                Suite_2 == Suite.Spade ? "\u2660" :
                        Suite_2 == Suite.Heart ? "\u2665" :
                                Suite_2 == Suite.Club  ? "\u2663":
                                        Suite_2 == Suite.Diamond  ? "\u2666":
                                                "";

        // Both jokers render as "NT" with no suit symbol.
        String rs = Rank_2 == Rank.Two ? "2" :
                Rank_2 == Rank.Three ? "3" :
                        Rank_2 == Rank.Four ? "4" :
                                Rank_2 == Rank.Five ? "5" :
                                        Rank_2 == Rank.Six ? "6" :
                                                Rank_2 == Rank.Seven ? "7" :
                                                        Rank_2 == Rank.Eight ? "8" :
                                                                Rank_2 == Rank.Nine ? "9" :
                                                                        Rank_2 == Rank.Ten ? "10" :
                                                                                Rank_2 == Rank.Jack ? "J" :
                                                                                        Rank_2 == Rank.Queen ? "Q" :
                                                                                                Rank_2 == Rank.King ? "K" :
                                                                                                        Rank_2 == Rank.Ace ? "A" :
                                                                                                                Rank_2 == Rank.JokerBlack ? "NT" :
                                                                                                                        Rank_2 == Rank.JokerRed ? "NT" :
                                                                                                                                "";


        return cs+rs;
    }
    public static class CardComparator implements Comparator<FrenchDeckCard> {

        @Override
        public int compare(FrenchDeckCard c1, FrenchDeckCard c2) {
            return c1.getRankValue() - c2.getRankValue();
        }
    }
    public static class SuiteCardComparator implements Comparator<FrenchDeckCard> {

        @Override
        public int compare(FrenchDeckCard c1, FrenchDeckCard c2) {
            // Gives a suit key of (d + 999) % 1000, where d is the suit ordinal minus the trump
            // ordinal. Trump ordinal 2: suit 3 gives 0, suit 1 gives 998, the trump suit gives
            // 999. The rank value difference is then added.
            int ret = (c1.getActualSuite().ordinal() - currentCard.Suite_2.ordinal() + 999) % 1000 - (c2.getActualSuite().ordinal() - currentCard.Suite_2.ordinal() + 999) % 1000 + c1.getRankValue() - c2.getRankValue();

            return ret;
        }
    }

    public static class SuiteComparator implements Comparator<Suite> {

        @Override
        public int compare(Suite s1, Suite s2) {
            int ret = s1.ordinal() - s2.ordinal();

            return ret;
        }
    }

    public static class DefaultCardComparator implements Comparator<FrenchDeckCard> {

        @Override
        public int compare(FrenchDeckCard c1, FrenchDeckCard c2) {
            return c1.getDefaultRankValue() - c2.getDefaultRankValue();
        }
    }

}

/*
 * Holds integer tuning values for a player, created fresh by each SJ13Player constructor. Most
 * default to 50, LikePreBidding to 10 and RandomSingleCard to 70; the fields are public and can be
 * changed directly.
 */
package com.cyvelix.friends.SJ13;

public class SJ13PlayerSettings {
    public int FollowDealer = 50;
    public int FollowDealerWithPair =  50;
    public int SkipFirstRound = 50;
    public int SplitBigJokerIfLessThan3Pairs =  50;
    public int KeepPointCardsInTractor = 50;
    public int GivePointCardsInTractor =  50;
    public int SavePointsToReplace =   50;
    public int KeepShortSuiteWithAce =  50;
    public int CleanTrumpIf5Pairs = 50;
    public int CallLastCardIf2Bidders =    50;
    public int SaveSpadeToReplace =    50;
    public int LikePreBidding = 10;
    public int RandomSingleCard = 70;

    public SJ13PlayerSettings() {};
}

package com.cyvelix.friends.Cards;

/**
 * Real suits stay below ordinal 5, the trump term of getValue; bids compare suits by ordinal.
 * Unknown is the no-card default and the trump suit before any bid.
 */
public enum Suite {
    Diamond, Club, Heart, Spade, Joker, Unknown
}

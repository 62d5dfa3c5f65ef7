package com.cyvelix.friends.Cards;

/**
 * Ordinals drive the card values and sorts: Two..Ace are levels 2..14, and the red joker ranks
 * over the black one.
 */
public enum Rank {
    Two, Three, Four, Five, Six, Seven, Eight, Nine, Ten, Jack, Queen, King, Ace,
    JokerBlack, JokerRed
}

/*
 * Lists eight table phases, from Dealing through GameFinished.
 */
package com.cyvelix.friends.SJ13;

public enum SJ13TableState {
    Dealing, PreBidding, Bidding, Burying, Calling, Playing,
    TurnFinished, GameFinished
}

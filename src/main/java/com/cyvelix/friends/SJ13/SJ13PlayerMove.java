/*
 * Declares six player move constants, from the pre-bidding steps to the replacing steps.
 */
package com.cyvelix.friends.SJ13;

public enum SJ13PlayerMove {
    Prebidding,
    Prebidding1stGame,
    PreBidding1stRound,
    PreBidding2stRound,
    ReplacingWithPoints,
    ReplacingAllSuite
}

/*
 * Player roles that checkAllies compares; every player starts as Unknown.
 */
package com.cyvelix.friends.SJ13;

public enum SJ13PlayerStatus {
    Unknown,
    Dealer,
    Friend,
    Opponent
}

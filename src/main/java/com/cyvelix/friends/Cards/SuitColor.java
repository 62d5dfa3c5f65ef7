/*
 * The values getColor returns, where Joker covers every non-black, non-red suite.
 */
package com.cyvelix.friends.Cards;

public enum SuitColor {
    Black,
    Red,
    Joker
}

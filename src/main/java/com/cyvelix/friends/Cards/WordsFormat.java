/*
 * Three letter-case styles for word text: capital first, lower, or upper.
 */
package com.cyvelix.friends.Cards;

public enum WordsFormat {
    CapitalOnFirst,
    LowCaseOnly,
    UpperCaseOnly
}

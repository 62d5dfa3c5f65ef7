/*
 * Lists the combo pattern kinds that SJ13CardPattern pairs with a count.
 */
package com.cyvelix.friends.SJ13;

public enum SJ13ComboPattern {
    P3,
    P33,
    P333,
    P3333,
    P3344,
    P333444,
    P33334444
}

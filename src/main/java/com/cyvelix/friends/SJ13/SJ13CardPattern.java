/*
 * Pairs a combo pattern with a card count, both set by the constructor.
 */
package com.cyvelix.friends.SJ13;

public class SJ13CardPattern {

    public SJ13CardPattern(SJ13ComboPattern p, int c) {

        Pattern = p;
        NumOfCards = c;
    }

    public SJ13ComboPattern Pattern = SJ13ComboPattern.P3;
    public int NumOfCards;
}

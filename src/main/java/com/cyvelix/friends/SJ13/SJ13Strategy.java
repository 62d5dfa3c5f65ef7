/*
 * Strategy tags that SJ13Player collects in its PlayerStrategies list.
 */
package com.cyvelix.friends.SJ13;

public enum SJ13Strategy {
    FC1, FC2, NoFC, LongTractor, SweepTrump,
    DigReplace, LongSuite, ForceFC1, ForceFC2, BaitInRepace, CallReplace
}

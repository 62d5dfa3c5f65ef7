/*
 * Declares four tendency constants, from Easy to overtaking with points.
 */
package com.cyvelix.friends.SJ13;

public enum SJ13Tendency {
    Easy, Overtake, OvertakeWithMax, OvertakeWithPoints
}

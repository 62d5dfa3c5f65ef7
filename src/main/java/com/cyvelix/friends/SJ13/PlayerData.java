/*
 * Holds a player's name and seat; the no-argument constructor gives an empty name and seat 0.
 */
package com.cyvelix.friends.SJ13;

public class PlayerData {
    public PlayerData() throws Exception {
        Name = "";
        Seat = 0;
    }

    public PlayerData(String _name, int _seat) throws Exception {
        Name = _name;
        Seat = _seat;
    }

    public String Name;
    public int Seat;
}

/*
 * Holds a player's name and whether the computer plays it, both set through the setters.
 */
package com.cyvelix.friends;

public class Player {
	public Player(String name, boolean isComputer) {
		setName(name);
		setIsComputer(isComputer);
	}

	public void setName(String value) {
		Name = value;
	}

	public void setIsComputer(boolean value) {
		IsComputer = value;
	}

	public String Name;

	private boolean IsComputer;

}

package app.model;

public class Position {
	/** X coordinate **/
	public int posX;
	/** Y coordinate **/
	public int posY;
}

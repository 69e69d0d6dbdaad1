/*
 * Adds HUD coordinates, flags, start time, lives and kind to Dimension.
 */
package app.model;

public class Entity extends Dimension {
	public int hudX;
	public int hudY;
	
	public int flags;
	
	public long startTime;
	public int lives;
	
	// TYPE
	public int kind;
}

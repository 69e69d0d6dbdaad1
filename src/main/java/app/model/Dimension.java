/*
 * Adds a width and height, set only as a pair through setSize, and a public anchor point to
 * Position.
 */
package app.model;

public class Dimension extends Position {
	private int width;
	private int height;
	
	public int anchorX;
	public int anchorY;
	
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}
}

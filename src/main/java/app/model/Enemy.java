/*
 * An Entity that also carries a public score value.
 */
package app.model;

final public class Enemy extends Entity {
	public int score;
}

package app.font;

/**
 * Base of the drawable pieces; ImageFont builds on it.
 */
public abstract class Sprite {
}

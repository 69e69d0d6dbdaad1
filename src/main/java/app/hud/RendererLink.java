/*
 * Holds no state: its constructor passes a renderer and a zero marker to a private constructor,
 * which stores neither.
 */
package app.hud;

final class RendererLink {
	private RendererLink(SceneRenderer link, byte marker) {}
	
	RendererLink(SceneRenderer link) {
		this (link, (byte)0);
	}
}

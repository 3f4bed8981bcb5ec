/*
 * Runnable posted to the wallpaper handler; each run draws one engine frame.
 */
package com.dratatia.smartclassiclwp;

final class FrameCallback implements Runnable {

	final LiveWallpaperEngine engine;

	FrameCallback(final LiveWallpaperEngine engine) {
		this.engine = engine;
	}

	@Override
	public final void run() {
		engine.drawFrame();
	}

}

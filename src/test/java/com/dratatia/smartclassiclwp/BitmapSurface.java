package com.dratatia.smartclassiclwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's screen, which Robolectric lacks: a Surface over a Bitmap that the
 * wallpaper engine's own holder hands out, so its frames draw real pixels.
 */
final class BitmapSurface extends Surface {

	final Bitmap bitmap;
	int frames;

	private BitmapSurface(final int width, final int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas(final Rect dirty) {
		return new Canvas(bitmap);
	}

	@Override
	public void unlockCanvasAndPost(final Canvas canvas) {
		frames++;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	/**
	 * Does the host's part for a wallpaper shown on a width x height screen: creates the engine's
	 * surface, changes its size and makes it visible.
	 */
	static BitmapSurface show(final LiveWallpaperEngine engine, final int width, final int height) {
		final BitmapSurface screen = new BitmapSurface(width, height);
		final SurfaceHolder holder = engine.getSurfaceHolder();
		ReflectionHelpers.setField(holder, "mSurface", screen);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return screen;
	}
}

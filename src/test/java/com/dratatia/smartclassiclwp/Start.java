/*
 * Runs the app for a person to inspect. It renders the live wallpaper onto a BitmapSurface of the
 * requested size, lets the main looper run for the requested seconds so frames post, and saves the
 * frame as a PNG. It then builds the settings activity, draws its window to a second PNG, and
 * prints each row's text and any notice that is showing.
 */
package com.dratatia.smartclassiclwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The program's start: Robolectric plays the host that shows the wallpaper and opens its settings
 * screen. mvn -q test -Dtest=Start [-Dsize=WIDTHxHEIGHT] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws IOException {
		// "1080x1920" splits on x into width and height; a value with no x or with non-numeric
		// parts throws and ends the run.
		final String[] size = System.getProperty("size", "1080x1920").split("x");
		final int width = Integer.parseInt(size[0]);
		final int height = Integer.parseInt(size[1]);
		final SmartClassicLiveWallpaper wallpaper = Robolectric.setupService(SmartClassicLiveWallpaper.class);
		final BitmapSurface screen = BitmapSurface.show((LiveWallpaperEngine) wallpaper.onCreateEngine(), width, height);
		// idleFor advances the paused looper clock, so redraws scheduled by the engine run, and
		// each post raises screen.frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(System.getProperty("seconds", "2"))));
		write(screen.bitmap, "target/wallpaper.png");
		System.out.println("Wallpaper " + width + "x" + height + ": target/wallpaper.png, " + screen.frames + " frames posted");

		final SmartSeriesSettings settings = Robolectric.buildActivity(SmartSeriesSettings.class).setup().get();
		final View window = settings.getWindow().getDecorView();
		// setup() has laid out the decor view, so its measured width and height give the window's
		// size.
		final Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		write(shot, "target/settings.png");
		System.out.println("Settings screen: target/settings.png");
		final PreferenceScreen rows = settings.getPreferenceScreen();
		for (int i = 0; i < rows.getPreferenceCount(); i++) {
			final Preference row = rows.getPreference(i);
			// Custom rows carry their text in a tv view; plain preference rows have none, so their
			// title is printed instead.
			final TextView text = row.getView(null, null).findViewById(R.id.tv);
			System.out.println("  " + (text != null ? text.getText() : row.getTitle()));
		}
		final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The result is null when no dialog was shown in this run, and isShowing skips a notice
		// that was already dismissed.
		if (notice != null && notice.isShowing()) {
			System.out.println("Notice: " + shadowOf(notice).getTitle() + ": " + shadowOf(notice).getMessage());
		}
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the file
	 * even when compress throws.
	 */
	private static void write(final Bitmap bitmap, final String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

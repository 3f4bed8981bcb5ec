/*
 * Checks the wallpaper engine under Robolectric with native graphics. Each test shows a fresh
 * engine on a BitmapSurface and then inspects pixels, frame counts, toasts or started intents.
 * Pixel checks compare screen colours with the colour of a placeholder drawable within a small RGB
 * distance, so each drawable must be one flat shape. Frame timing uses the paused main looper,
 * advanced by idle, while the tap window uses real elapsed time.
 */
package com.dratatia.smartclassiclwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own service and
	 * engine, with no state carried between tests.
	 */
	private final SmartClassicLiveWallpaper wallpaper = Robolectric.setupService(SmartClassicLiveWallpaper.class);
	private final LiveWallpaperEngine engine = (LiveWallpaperEngine) wallpaper.onCreateEngine();

	@Test
	public void drawsCentredDialEvery500msWhileVisible() {
		final BitmapSurface screen = BitmapSurface.show(engine, 1080, 1920);
		// The dial is 864 square, 0.8 of the 1080 width, and centred: left (1080 - 864) / 2 = 108,
		// top (1920 - 864) / 2 = 528.
		assertEquals(new Rect(108, 528, 972, 1392), wallpaper.clockRect);
		// 389 px above the screen centre lies inside the dial near its top edge, while the corner
		// at 1079, 1919 lies outside the dial and shows the background.
		assertColour(R.drawable.scdial11, screen.bitmap, 540, 960 - 389);
		assertColour(R.drawable.bg, screen.bitmap, 1079, 1919);
		final int frames = screen.frames;
		// While the engine is visible it posts one frame per 500 ms; while hidden, 2000 ms add
		// none.
		idle(500);
		assertEquals(frames + 1, screen.frames);
		engine.onVisibilityChanged(false);
		idle(2000);
		assertEquals(frames + 1, screen.frames);
		engine.onVisibilityChanged(true);
		// Becoming visible again draws one frame at once; after onDestroy the next 2000 ms add no
		// more, so the total is frames + 2.
		engine.onDestroy();
		idle(2000);
		assertEquals(frames + 2, screen.frames);
	}

	@Test
	public void followsThemeStyleAndSecondHandSettings() {
		final BitmapSurface screen = BitmapSurface.show(engine, 1080, 1920);
		assertTrue(count(screen.bitmap, R.drawable.scsec1) > 0);
		// key1 "2" and key2 "3" select the scdial34 dial, and key3 false hides the second hand, so
		// no scsec3 pixels may remain.
		wallpaper.getSharedPreferences("SmartClassicLWP", Context.MODE_PRIVATE).edit()
				.putString("key1", "2").putString("key2", "3").putBoolean("key3", false).commit();
		// Right after the change the dial bitmap is 540 wide; showing the engine again scales it
		// to 864.
		assertEquals(540, wallpaper.dialBitmap.getWidth());
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertColour(R.drawable.scdial34, screen.bitmap, 540, 960 - 389);
		assertEquals(864, wallpaper.dialBitmap.getWidth());
		assertEquals(0, count(screen.bitmap, R.drawable.scsec3));
	}

	@Test
	public void landscapeScalesByHeightAndTilesShowToday() {
		final BitmapSurface screen = BitmapSurface.show(engine, 1920, 1080);
		// Landscape scales by height: 0.8 × 1080 = 864, so left is (1920 - 864) / 2 = 528 and top
		// is 108.
		assertEquals(new Rect(528, 108, 1392, 972), wallpaper.clockRect);
		final Calendar today = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting one indexes weekdayDrawables from 0.
		final int weekday = wallpaper.weekdayDrawables[today.get(Calendar.DAY_OF_WEEK) - 1];
		final int day = wallpaper.getResources().getIdentifier("d" + today.get(Calendar.DAY_OF_MONTH), "drawable",
				wallpaper.getPackageName());
		// tiles of 60x40 at (137, 283) and (416, 283) of the dial, scaled by 1.6; hands may cross them
		assertTrue(count(screen.bitmap, new Rect(747, 561, 843, 625), weekday) > 600);
		// With scale 1.6 (864 / 540), 416,283 maps to 528 + 665.6 ≈ 1194 and 108 + 452.8 ≈ 561,
		// and 60x40 becomes 96x64 = 6144 pixels, so more than 600 matches still passes when hands
		// cover most of the tile.
		assertTrue(count(screen.bitmap, new Rect(1194, 561, 1290, 625), day) > 600);
	}

	@Test
	public void tripleTapStartsTheAlarmClockInANewTask() {
		final ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Main");
		// a later package with an alarm provider but no launch activity must not hide the clock
		for (final String name : new String[] { clock.getPackageName(), "com.example.widgets" }) {
			final PackageInfo alarm = new PackageInfo();
			alarm.packageName = name;
			alarm.applicationInfo = new ApplicationInfo();
			alarm.applicationInfo.packageName = name;
			final ProviderInfo provider = new ProviderInfo();
			provider.name = name + ".AlarmProvider";
			provider.packageName = name;
			alarm.providers = new ProviderInfo[] { provider };
			// Both packages get an alarm provider, but only the clock gets a launcher activity
			// below.
			shadowOf(wallpaper.getPackageManager()).installPackage(alarm);
		}
		final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(wallpaper.getPackageManager()).addActivityIfNotPresent(clock);
		shadowOf(wallpaper.getPackageManager()).addIntentFilterForActivity(clock, launcher);
		BitmapSurface.show(engine, 1080, 1920);

		// The first two taps must start nothing; the third, inside the tap window, starts the
		// clock.
		tap();
		tap();
		assertNull(shadowOf(wallpaper.getApplication()).getNextStartedActivity());
		tap();
		final Intent started = shadowOf(wallpaper.getApplication()).getNextStartedActivity();
		assertEquals(clock, started.getComponent());
		// The activity is started from a service context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void tapsOver500msApartStartNothingAndNoAlarmAppShowsError() throws InterruptedException {
		BitmapSurface.show(engine, 1080, 1920);
		tap();
		tap();
		// Real time passes beyond the 500 ms window, so the count restarts: taps 3 and 4 count as
		// two and show no toast, and tap 5 makes three.
		Thread.sleep(510);
		tap();
		tap();
		assertNull(ShadowToast.getLatestToast());
		tap();
		// No alarm package is installed here, so the completed triple tap shows the error toast.
		assertEquals("Error to call Alarm!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wallpaper.getApplication()).getNextStartedActivity());
	}

	private void tap() {
		// Every tap is the same down event at the screen centre, with zero down and event times.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
	}

	private static void idle(final long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The colour of a placeholder picture, read just above its centre, where its one shape lies. */
	private int colour(final int drawable) {
		final Bitmap picture = BitmapFactory.decodeResource(wallpaper.getResources(), drawable);
		// Reads one pixel above the centre.
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2 - 1);
	}

	private void assertColour(final int drawable, final Bitmap screen, final int x, final int y) {
		assertTrue(near(colour(drawable), screen.getPixel(x, y)));
	}

	private int count(final Bitmap screen, final int drawable) {
		return count(screen, new Rect(0, 0, screen.getWidth(), screen.getHeight()), drawable);
	}

	private int count(final Bitmap screen, final Rect area, final int drawable) {
		final int colour = colour(drawable);
		int found = 0;
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				// Checks every pixel in the area; the whole 1080x1920 screen means about two
				// million reads.
				found += near(colour, screen.getPixel(x, y)) ? 1 : 0;
			}
		}
		return found;
	}

	private static boolean near(final int a, final int b) {
		// Sums the per-channel differences and ignores alpha: differences of 5, 4 and 2 sum to 11,
		// which counts as near.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}
}

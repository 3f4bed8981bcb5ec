/*
 * Draws an analog clock wallpaper: a stretched background, a themed dial with weekday and
 * day-of-month images, and hour, minute and optional second hands turned about the screen centre.
 * All state sits in fields of the owning service, which the engine reads and writes directly.
 * loadBitmaps decodes raw bitmaps, and scaleBitmaps resizes them once whenever a setting or
 * surface change has set needsRescale. drawFrame reposts itself every 500 ms while visible, and
 * three quick taps launch an app that has an alarm provider.
 */
package com.dratatia.smartclassiclwp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

public final class LiveWallpaperEngine extends WallpaperService.Engine implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	final SmartClassicLiveWallpaper wallpaper;
	/**
	 * One reusable callback, so removeCallbacks always cancels the queued frame before another is
	 * posted.
	 */
	private final FrameCallback frameCallback = new FrameCallback(this);

	/**
	 * The qualified super call is needed because Engine is an inner class of WallpaperService.
	 * Stored key1 and key2 must parse to 0 to 4, or the drawable lookups throw; a non-numeric
	 * string throws NumberFormatException.
	 */
	public LiveWallpaperEngine(final SmartClassicLiveWallpaper wallpaper) {
		wallpaper.super();
		this.wallpaper = wallpaper;
		this.wallpaper.prefs = wallpaper.getSharedPreferences("SmartClassicLWP",
				Context.MODE_PRIVATE);
		this.wallpaper.prefs.registerOnSharedPreferenceChangeListener(this);
		this.wallpaper.themeIndex = Integer.parseInt(wallpaper.prefs.getString(
				"key1", "0"));
		this.wallpaper.styleIndex = Integer.parseInt(wallpaper.prefs.getString(
				"key2", "0"));
		this.wallpaper.showSecondHand = wallpaper.prefs.getBoolean("key3", true);
		this.wallpaper.paint.setAntiAlias(true);
		this.wallpaper.paint.setFilterBitmap(true);
		// Makes the first onVisibilityChanged(true) scale the bitmaps loaded next.
		this.wallpaper.needsRescale = true;
		loadBitmaps();
	}

	/**
	 * Decodes the background, dial and hands for the current theme and style at raw pixel size,
	 * replacing any scaled copies; the dial's width becomes baseWidth, the reference for scale.
	 */
	private void loadBitmaps() {
		// Load the unscaled bitmaps for the current settings
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// With density scaling off, pixel sizes match the dialPositions coordinates, which are
		// taken on the unscaled dial, on every screen density.
		ops.inScaled = false;
		
		wallpaper.background = BitmapFactory.decodeResource(wallpaper.getResources(),
				R.drawable.bg,ops);
		wallpaper.dialBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),
				wallpaper.dialDrawables[wallpaper.themeIndex][wallpaper.styleIndex],ops);
		wallpaper.baseWidth = wallpaper.dialBitmap.getWidth();
		wallpaper.hourHandBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),
				wallpaper.hourDrawables[wallpaper.themeIndex],ops);
		wallpaper.minuteHandBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),
				wallpaper.minuteDrawables[wallpaper.themeIndex],ops);
		// When the second hand is off, it is not decoded and any earlier bitmap is kept.
		if (wallpaper.showSecondHand) {
			wallpaper.secondHandBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),
					wallpaper.secondDrawables[wallpaper.themeIndex],ops);
		}
	}

	/**
	 * Acts only when needsRescale is set; callers reload with loadBitmaps first, because scaling
	 * bitmaps that are already scaled would apply the factor twice.
	 */
	private void scaleBitmaps() {

		if (wallpaper.needsRescale) {
			// create a matrix object
			Matrix matrix = new Matrix();
			// The background is stretched to fill the surface exactly and may change aspect; e.g.
			// 720x1280 onto 1080x1920 scales by 1.5 on both axes.
			matrix.setScale((float) wallpaper.surfaceWidth / wallpaper.background.getWidth(),
					(float) wallpaper.surfaceHeight / wallpaper.background.getHeight());
			wallpaper.background = Bitmap.createBitmap(wallpaper.background, 0, 0,
					wallpaper.background.getWidth(), wallpaper.background.getHeight(), matrix, true);
			matrix.reset();
			matrix.setScale(wallpaper.scale, wallpaper.scale);
			wallpaper.dialBitmap = Bitmap.createBitmap(wallpaper.dialBitmap, 0, 0,
					wallpaper.dialBitmap.getWidth(), wallpaper.dialBitmap.getHeight(), matrix, true);
			wallpaper.hourHandBitmap = Bitmap.createBitmap(wallpaper.hourHandBitmap, 0, 0,
					wallpaper.hourHandBitmap.getWidth(), wallpaper.hourHandBitmap.getHeight(), matrix,
					true);
			wallpaper.minuteHandBitmap = Bitmap.createBitmap(wallpaper.minuteHandBitmap, 0, 0,
					wallpaper.minuteHandBitmap.getWidth(), wallpaper.minuteHandBitmap.getHeight(), matrix,
					true);
			if (wallpaper.showSecondHand) {
				wallpaper.secondHandBitmap = Bitmap.createBitmap(wallpaper.secondHandBitmap, 0, 0,
						wallpaper.secondHandBitmap.getWidth(), wallpaper.secondHandBitmap.getHeight(), matrix,
						true);
			}
		}
	}

	/**
	 * Paints one frame and, while visible, schedules the next; it runs from the handler, on
	 * surface changes and on becoming visible.
	 */
	final void drawFrame() {
		final SurfaceHolder holder = getSurfaceHolder();
		Canvas c = null;
		try {
			// A null canvas skips the drawing, but the next frame is still scheduled below.
			c = holder.lockCanvas();
			if (c != null) {
				synchronized (holder) {
					c.save();
					c.drawColor(Color.BLACK);
					c.drawBitmap(wallpaper.background, 0, 0, wallpaper.paint);
					// bitmapWidth, bitmapHeight, drawX and drawY are scratch values reused for
					// each bitmap; here they centre the dial.
					wallpaper.bitmapWidth = wallpaper.dialBitmap.getWidth();
					wallpaper.bitmapHeight = wallpaper.dialBitmap.getHeight();
					wallpaper.drawX = (wallpaper.surfaceWidth - wallpaper.bitmapWidth) / 2f;
					wallpaper.drawY = (wallpaper.surfaceHeight - wallpaper.bitmapHeight) / 2f;
					c.drawBitmap(wallpaper.dialBitmap, wallpaper.drawX + wallpaper.offsetX, wallpaper.drawY,
							wallpaper.paint);
					// Remember the dial bounds for taps, then get the Date and Weekday
					wallpaper.clockRect.left = (int) (wallpaper.drawX + wallpaper.offsetX);
					wallpaper.clockRect.top = (int) (wallpaper.drawY);
					wallpaper.clockRect.right = (int) (wallpaper.drawX + wallpaper.offsetX + wallpaper.dialBitmap
							.getWidth());
					wallpaper.clockRect.bottom = (int) (wallpaper.drawY + wallpaper.dialBitmap.getHeight());
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					int Hour = calendar.get(Calendar.HOUR);
					int Minute = calendar.get(Calendar.MINUTE);
					int Second = calendar.get(Calendar.SECOND);
					int Day = calendar.get(Calendar.DAY_OF_MONTH);
					// DAY_OF_WEEK runs from 1 for Sunday to 7, giving an index of 0 to 6 with
					// Sunday first.
					int Weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					// Weekday and date images are decoded and scaled on every frame, so a new day
					// shows without any other trigger.
					BitmapFactory.Options ops = new BitmapFactory.Options();
					ops.inScaled = false;
					wallpaper.weekdayBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),
							wallpaper.weekdayDrawables[Weekday],ops);
					// The day image is looked up by name; e.g. day 15 needs drawable d15.
					wallpaper.dateBitmap = BitmapFactory.decodeResource(
							wallpaper.getResources(),
							wallpaper.getResources().getIdentifier("d" + Day, "drawable",
									wallpaper.getPackageName()),ops);
					Matrix matrix = new Matrix();
					matrix.setScale(wallpaper.scale, wallpaper.scale);
					wallpaper.weekdayBitmap = Bitmap.createBitmap(wallpaper.weekdayBitmap, 0, 0,
							wallpaper.weekdayBitmap.getWidth(), wallpaper.weekdayBitmap.getHeight(), matrix,
							true);
					wallpaper.dateBitmap = Bitmap.createBitmap(wallpaper.dateBitmap, 0, 0,
							wallpaper.dateBitmap.getWidth(), wallpaper.dateBitmap.getHeight(), matrix,
							true);
					// Offsets come from the theme's dialPositions row, scaled like the dial; e.g.
					// theme 0 at scale 1.44 puts the weekday 197.28 px right of and 407.52 px
					// below the dial's corner.
					c.drawBitmap(wallpaper.weekdayBitmap, wallpaper.drawX
							+ wallpaper.dialPositions[wallpaper.themeIndex][2] * wallpaper.scale + wallpaper.offsetX,
							wallpaper.drawY + wallpaper.dialPositions[wallpaper.themeIndex][3] * wallpaper.scale, wallpaper.paint);
					c.drawBitmap(wallpaper.dateBitmap, wallpaper.drawX
							+ wallpaper.dialPositions[wallpaper.themeIndex][4] * wallpaper.scale + wallpaper.offsetX,
							wallpaper.drawY + wallpaper.dialPositions[wallpaper.themeIndex][5] * wallpaper.scale, wallpaper.paint);

					// draw hour hand
					c.save();
					wallpaper.bitmapWidth = wallpaper.hourHandBitmap.getWidth();
					wallpaper.bitmapHeight = wallpaper.hourHandBitmap.getHeight();
					// Each hand is centred on the surface and rotated about the surface centre, so
					// its pivot must sit in the middle of the image.
					wallpaper.drawX = (wallpaper.surfaceWidth - wallpaper.bitmapWidth) / 2f;
					wallpaper.drawY = (wallpaper.surfaceHeight - wallpaper.bitmapHeight) / 2f;
					// Calendar.HOUR is 0 to 11 and 720 minutes make a full turn; e.g. 3:30 gives
					// (180 + 30) / 720 * 360 = 105 degrees.
					c.rotate(((float) Hour * 60 + Minute) / 720 * 360, wallpaper.surfaceWidth / 2f,
							wallpaper.surfaceHeight / 2f);
					c.drawBitmap(wallpaper.hourHandBitmap, wallpaper.drawX + wallpaper.offsetX, wallpaper.drawY,
							wallpaper.paint);
					c.restore();

					// draw minute hand
					c.save();
					wallpaper.bitmapWidth = wallpaper.minuteHandBitmap.getWidth();
					wallpaper.bitmapHeight = wallpaper.minuteHandBitmap.getHeight();
					wallpaper.drawX = (wallpaper.surfaceWidth - wallpaper.bitmapWidth) / 2f;
					wallpaper.drawY = (wallpaper.surfaceHeight - wallpaper.bitmapHeight) / 2f;
					c.rotate(Minute * 6, wallpaper.surfaceWidth / 2f, wallpaper.surfaceHeight / 2f);
					c.drawBitmap(wallpaper.minuteHandBitmap, wallpaper.drawX + wallpaper.offsetX, wallpaper.drawY,
							wallpaper.paint);
					c.restore();

					// draw second hand
					c.save();
					if (wallpaper.showSecondHand) {
						wallpaper.bitmapWidth = wallpaper.secondHandBitmap.getWidth();
						wallpaper.bitmapHeight = wallpaper.secondHandBitmap.getHeight();
						wallpaper.drawX = (wallpaper.surfaceWidth - wallpaper.bitmapWidth) / 2f;
						wallpaper.drawY = (wallpaper.surfaceHeight - wallpaper.bitmapHeight) / 2f;
						c.rotate(Second * 6, wallpaper.surfaceWidth / 2f, wallpaper.surfaceHeight / 2f);
						c.drawBitmap(wallpaper.secondHandBitmap, wallpaper.drawX + wallpaper.offsetX, wallpaper.drawY,
								wallpaper.paint);
					}
					// Balances the save taken before the second-hand check even when the hand is
					// hidden; the next restore undoes the first save.
					c.restore();
					c.restore();
				}
			}
		} finally {
			if (c != null){
				holder.unlockCanvasAndPost(c);
			}
		}

		// Clearing first keeps at most one frame queued, so the chain cannot multiply; a 500 ms
		// delay moves the second hand at least once a second.
		wallpaper.handler.removeCallbacks(frameCallback);
		if (wallpaper.visible) {
			wallpaper.handler.postDelayed(frameCallback, 500);
		}

	}

	@Override
	public final Bundle onCommand(final String action, final int x, final int y,
			final int z, final Bundle extras, final boolean resultRequested) {
		return super.onCommand(action, x, y, z, extras, resultRequested);
	}

	@Override
	public final void onCreate(final SurfaceHolder surfaceHolder) {
		System.out.println("onCreate - SurfaceHolder");
		// Tap times and clockRect are reset before any frame writes the dial bounds.
		wallpaper.lastTapTime = 0;
		wallpaper.currentTapTime = 0;
		wallpaper.clockRect = new Rect();
		setTouchEventsEnabled(true);
		super.onCreate(surfaceHolder);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
		// Stops the queued frame so no further frame runs after the engine is destroyed.
		wallpaper.handler.removeCallbacks(frameCallback);
		wallpaper.prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public final void onOffsetsChanged(final float xOffset,
			final float yOffset, final float xOffsetStep,
			final float yOffsetStep, final int xPixelOffset,
			final int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
				xPixelOffset, yPixelOffset);
	}

	/**
	 * Rereads all three settings whatever key changed and reloads raw bitmaps; needsRescale makes
	 * the next visibility or surface change scale them.
	 */
	@Override
	public final void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		wallpaper.themeIndex = Integer.parseInt(sharedPreferences.getString(
				"key1", "0"));
		wallpaper.styleIndex = Integer.parseInt(sharedPreferences.getString(
				"key2", "0"));
		wallpaper.showSecondHand = sharedPreferences
				.getBoolean("key3", true);
		System.out.println("onSharedPreferenceChanged");
		loadBitmaps();
		this.wallpaper.needsRescale = true;
	}

	@Override
	public final void onSurfaceChanged(final SurfaceHolder holder,
			final int format, final int width, final int height) {
		System.out.println("OnSurfaceChanged");
		this.wallpaper.surfaceWidth = width;
		this.wallpaper.surfaceHeight = height;
		
		// The dial gets 80% of the shorter side; e.g. 1080x1920 with a 600 px dial gives 0.8 *
		// 1080 / 600 = 1.44, an 864 px dial.
		if (wallpaper.surfaceWidth < wallpaper.surfaceHeight) {
			this.wallpaper.scale = 0.8f * this.wallpaper.surfaceWidth
					/ this.wallpaper.baseWidth;
		} else {
			this.wallpaper.scale = 0.8f * this.wallpaper.surfaceHeight
					/ this.wallpaper.baseWidth;
		}
		
		System.out.println("needRatio = " + this.wallpaper.scale);
		// Reloading before scaling applies the factor to raw bitmaps; needsRescale stays true, so
		// the next onVisibilityChanged(true) reloads and scales again.
		this.wallpaper.needsRescale = true;
		loadBitmaps();
		scaleBitmaps();
		drawFrame();
		super.onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public final void onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			wallpaper.currentTapTime = System.currentTimeMillis();

			// Compares with the tap two back, so three taps in 500 ms fire: after a pause, taps at
			// t, t+200 and t+400 take the else branch twice, then 400 < 501 opens the alarm app.
			if ((wallpaper.currentTapTime - wallpaper.previousTapTime) < 501) {
				// The lookup below runs wherever the tap lands; the dial bounds only decide
				// whether previousTapTime moves up.
				if (wallpaper.clockRect.contains((int) event.getX(), (int) event.getY())) {
					wallpaper.previousTapTime = this.wallpaper.lastTapTime;
				}
				wallpaper.lastTapTime = wallpaper.currentTapTime;

				Intent alarmIntent = null;
				// Searches installed packages for a provider class whose name contains Alarm or
				// alarm and takes that package's launch intent.
				PackageManager pm = wallpaper.getBaseContext().getPackageManager();
				List<PackageInfo> packages = pm
						.getInstalledPackages(PackageManager.GET_PROVIDERS);

				if (!packages.isEmpty()) {
					// The break leaves only the inner loop. A match in a later package that has a
					// launch activity therefore replaces alarmIntent.
					for (PackageInfo packageInfo : packages) {
						if (packageInfo.providers != null) {
							for (int i = 0; i < packageInfo.providers.length; i++) {
								if (packageInfo.providers[i].name.contains("Alarm")
										|| packageInfo.providers[i].name
												.contains("alarm")) {
									String packageName = packageInfo.providers[i].packageName;
									Intent launchIntent = pm
											.getLaunchIntentForPackage(packageName);
									if (launchIntent != null) {
										alarmIntent = launchIntent;
									}
									break;
								}
							}
						}
					}
				}

				if (alarmIntent != null) {
					// Only the component is copied; FLAG_ACTIVITY_NEW_TASK is required to start an
					// activity from the application context.
					Intent clockIntent = new Intent();
					clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					clockIntent.setComponent(new ComponentName(alarmIntent.getComponent()
							.getPackageName(), alarmIntent.getComponent()
							.getClassName()));

					wallpaper.getApplication().startActivity(clockIntent);
				} else {
					Toast.makeText(wallpaper.getApplicationContext(),
							"Error to call Alarm!", Toast.LENGTH_LONG).show();
				}
			} else {
				wallpaper.previousTapTime = wallpaper.lastTapTime;
				wallpaper.lastTapTime = wallpaper.currentTapTime;
			}
			super.onTouchEvent(event);
		}
	}

	@Override
	public final void onVisibilityChanged(final boolean visible) {
		System.out.println("This is onVisibility Changed outside!");
		System.out.println("visisble value is " + visible);
		// When visible, pending bitmaps are scaled once and the frame chain restarts; when hidden,
		// the queued frame is cancelled and drawFrame no longer reposts.
		wallpaper.visible = visible;
		if (visible) {
			if (wallpaper.needsRescale) {
				System.out.println("This is onVisibility Changed Inside");
				loadBitmaps();
				scaleBitmaps();
				wallpaper.needsRescale = false;
			}
			drawFrame();
		} else {
			System.out.println("Remove Thread at OnVisibility");
			wallpaper.handler.removeCallbacks(frameCallback);
		}
		super.onVisibilityChanged(visible);
	}
}

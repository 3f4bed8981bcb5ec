/*
 * Wallpaper service whose fields hold all state the engine shares: loaded bitmaps, surface size
 * and scale, theme and style indexes, settings and tap times. The engine reads and writes these
 * fields directly, and each onCreateEngine call builds a new engine on this service.
 */
package com.dratatia.smartclassiclwp;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

public class SmartClassicLiveWallpaper extends WallpaperService {

	/**
	 * Bound to the looper of the thread that builds the service, where the frame callbacks then
	 * run.
	 */
	final Handler handler = new Handler();

	Bitmap background, dialBitmap, hourHandBitmap, minuteHandBitmap,
			secondHandBitmap, dateBitmap, weekdayBitmap;
	Paint paint = new Paint();
	int surfaceWidth, surfaceHeight;
	/**
	 * Scratch values that drawFrame rewrites for each bitmap it places.
	 */
	int bitmapWidth, bitmapHeight;
	float drawX, drawY, offsetX, scale = 1;
	int themeIndex, styleIndex;
	SharedPreferences prefs;
	boolean visible, showSecondHand = true;
	/**
	 * Null until the engine's onCreate creates it.
	 */
	Rect clockRect;
	long lastTapTime, currentTapTime,previousTapTime;
	
	float baseWidth;
	/**
	 * Rows are themes (key1) and columns are styles (key2), both indexed 0 to 4.
	 */
	int[][] dialDrawables = new int[][]{
			new int[]{R.drawable.scdial11,R.drawable.scdial12,R.drawable.scdial13,R.drawable.scdial14,R.drawable.scdial15},
			new int[]{R.drawable.scdial21,R.drawable.scdial22,R.drawable.scdial23,R.drawable.scdial24,R.drawable.scdial25},
			new int[]{R.drawable.scdial31,R.drawable.scdial32,R.drawable.scdial33,R.drawable.scdial34,R.drawable.scdial35},
			new int[]{R.drawable.scdial41,R.drawable.scdial42,R.drawable.scdial43,R.drawable.scdial44,R.drawable.scdial45},
			new int[]{R.drawable.scdial51,R.drawable.scdial52,R.drawable.scdial53,R.drawable.scdial54,R.drawable.scdial55}
			};
	
	//One row per theme: two unused values, then weekday x/y and date x/y on the unscaled dial
	float[][] dialPositions = new float[][]{
			new float[]{0,0,137,283,416,283},
			new float[]{0,0,137,283,416,283},
			new float[]{0,0,137,283,416,283},
			new float[]{0,0,105,283,450,283},
			new float[]{0,0,104,343,457,343}
			};
	
	/**
	 * Indexed 0 to 6 starting with Sunday; the hand arrays below are indexed by theme only.
	 */
	int[] weekdayDrawables = new int[]{R.drawable.w0,R.drawable.w1,R.drawable.w2,R.drawable.w3,R.drawable.w4,R.drawable.w5,R.drawable.w6};
	int[] hourDrawables = new int[]{R.drawable.schour1,R.drawable.schour2,R.drawable.schour3,R.drawable.schour4,R.drawable.schour5};
	int[] minuteDrawables = new int[]{R.drawable.scmin1,R.drawable.scmin2,R.drawable.scmin3,R.drawable.scmin4,R.drawable.scmin5};
	int[] secondDrawables = new int[]{R.drawable.scsec1,R.drawable.scsec2,R.drawable.scsec3,R.drawable.scsec4,R.drawable.scsec5};
	
	Boolean needsRescale = false;
	int unusedCounter = 0;

	@Override
	public Engine onCreateEngine() {
		System.out.println("onCreateEngine");
		return new LiveWallpaperEngine(this);
	}
}

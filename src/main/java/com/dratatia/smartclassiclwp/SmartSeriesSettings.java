/*
 * Settings screen that edits the SmartClassicLWP preference file, which the wallpaper engine also
 * opens by that name. On the first open it writes the key4 flag and shows a one-time notice whose
 * buttons either open a store page or just close the dialog. Preference rows with certain keys
 * open store pages when clicked.
 */
package com.dratatia.smartclassiclwp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class SmartSeriesSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must set this before addPreferencesFromResource()
		getPreferenceManager().setSharedPreferencesName("SmartClassicLWP");
		addPreferencesFromResource(R.xml.settings);
		// Registered here and removed in onDestroy; onSharedPreferenceChanged has no body, so the
		// registration has no effect of its own.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		SharedPreferences prefs = getSharedPreferences("SmartClassicLWP", Context.MODE_PRIVATE);
		// key4 is read through the preference manager and written through getSharedPreferences,
		// both naming the same file; commit stores it before the dialog appears, so later opens
		// skip the notice however it is dismissed.
		boolean noticeShown = getPreferenceManager().getSharedPreferences()
				.getBoolean("key4", false);
		if (!noticeShown) {
			prefs.edit().putBoolean("key4", true).commit();
			new AlertDialog.Builder(this)
					.setTitle("New Notice")
					.setMessage(
							"Blue Harbor Studio sincerity presents a new IQ Game for you. Take all the coins has up to 255 Levels and lovely story. It contains Lite , Pro and HD versions to download. Please visit Google Play to have more informations. Thank you for supporting!")
					.setPositiveButton("Google Play",
							new GooglePlayDialogListener(
									SmartSeriesSettings.this))
					.setNegativeButton("Setting", new EmptyDialogListener(
							SmartSeriesSettings.this)).show();

		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the destroyed activity is no longer called
		// on preference changes.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// A matched key opens a store page through a market: URI with ACTION_VIEW; with no app
		// for it a toast tells so. The click is then still passed on to the default handling.
		String key= preference.getKey();
		try {
		// Each key is checked on its own; a key that matches none of them does nothing here.
		if("aboutus".equals(key)){
		Uri uri = Uri.parse("market://search?q=com.example.studio");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		}
		if("tatcs".equals(key)){
			Uri uri = Uri.parse("market://details?id=com.example.studio.takeallthecoins");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent); 
		} 
		if("scp".equals(key)){
			Uri uri = Uri.parse("market://details?id=com.example.studio.skullpro");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(intent);
		}
		if("fpcl".equals(key)){
			Uri uri = Uri
					.parse("market://details?id=com.example.studio.fruitpandaclock"); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Error to call Market!", Toast.LENGTH_LONG).show();
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Has no body; the engine registers its own listener on the same file name and applies the
	 * changes there.
	 */
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs,
			final String key) {

	}
}

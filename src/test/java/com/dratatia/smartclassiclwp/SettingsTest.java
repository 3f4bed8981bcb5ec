/*
 * Exercises the settings activity under Robolectric. Each test builds a fresh activity through
 * open(), drives its preference screen or the notice dialog it shows on start, and then checks the
 * stored preference, the started view intent or the toast. The notice must appear only once, and
 * the four store rows sit at positions 3 to 6, after the three preference rows.
 */
package com.dratatia.smartclassiclwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs the activity through its whole start lifecycle, so the preference screen and the notice
	 * dialog already exist when a test reads them.
	 */
	private static SmartSeriesSettings open() {
		return Robolectric.buildActivity(SmartSeriesSettings.class).setup().get();
	}

	@Test
	public void showsTheRowsAndStoresTheChosenTheme() {
		final SmartSeriesSettings settings = open();
		final PreferenceScreen screen = settings.getPreferenceScreen();
		assertTrue(screen.findPreference("key1") instanceof ListPreference);
		assertTrue(screen.findPreference("key2") instanceof ListPreference);
		assertTrue(screen.findPreference("key3") instanceof CheckBoxPreference);
		final int[] texts = { R.string.aboutus, R.string.tatcs, R.string.scp, R.string.fpcl };
		for (int i = 0; i < texts.length; i++) {
			// Index 3 + i pairs custom row i with texts[i]: for i = 0 it reads row 3 and expects
			// the aboutus string and an icon.
			final View row = screen.getPreference(3 + i).getView(null, null);
			assertNotNull(((ImageView) row.findViewById(R.id.iv)).getDrawable());
			assertEquals(settings.getString(texts[i]), ((TextView) row.findViewById(R.id.tv)).getText().toString());
		}

		// Position 0 is the key1 list preference; clicking it opens its choice dialog, and idling
		// the main looper lets that dialog show.
		screen.onItemClick(null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking entry 3 must store the string "3" under key1 in the "SmartClassicLWP"
		// preferences file.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", settings.getSharedPreferences("SmartClassicLWP", Context.MODE_PRIVATE).getString("key1", null));
	}

	@Test
	public void noticeShowsOnceAndItsGooglePlayButtonOpensTheGame() {
		final SmartSeriesSettings settings = open();
		// open() shows the notice on start, so the latest dialog is that notice.
		final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Notice", shadowOf(notice).getTitle());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.studio.takeallthecoins", store.getDataString());
		// With activity checking on, an intent that no installed activity can handle fails to
		// start, so the same button must now fall back to the error toast.
		shadowOf(settings.getApplication()).checkActivities(true);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error to call Market!", ShadowToast.getTextOfLatestToast());
		// A second launch must not show the notice again, so the shown dialogs still number one
		// across both activities.
		open();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void noticeSettingButtonOnlyCloses() {
		final SmartSeriesSettings settings = open();
		final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button must dismiss the notice and start no activity.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void storeRowsOpenTheirMarketPages() {
		final SmartSeriesSettings settings = open();
		final String[] pages = { "market://search?q=com.example.studio",
				"market://details?id=com.example.studio.takeallthecoins",
				"market://details?id=com.example.studio.skullpro",
				"market://details?id=com.example.studio.fruitpandaclock" };
		for (int i = 0; i < pages.length; i++) {
			// Rows 3 to 6 map in order to pages[0] to pages[3]; each click must start a view
			// intent for its page.
			settings.getPreferenceScreen().onItemClick(null, null, 3 + i, 0);
			final Intent page = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
		// with no store app on the device the row tells so and the screen stays
		shadowOf(settings.getApplication()).checkActivities(true);
		// Row 4 is the second store row; with no handler it must show the error toast instead of
		// starting anything.
		settings.getPreferenceScreen().onItemClick(null, null, 4, 0);
		assertEquals("Error to call Market!", ShadowToast.getTextOfLatestToast());
	}
}

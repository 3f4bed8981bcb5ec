/*
 * Dialog button listener that opens a store details page through a market: URI with ACTION_VIEW,
 * started from the settings activity.
 */
package com.dratatia.smartclassiclwp;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class GooglePlayDialogListener implements
		DialogInterface.OnClickListener {

	final SmartSeriesSettings settings;

	GooglePlayDialogListener(final SmartSeriesSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {

		Uri uri = Uri.parse("market://details?id=com.example.studio.takeallthecoins");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// When no app can handle that URI, a long toast reports the failure and the activity keeps
		// running.
		try {
			settings.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(settings, "Error to call Market!", Toast.LENGTH_LONG).show();
		}
	}

}

/*
 * Dialog button listener with no action, so the button only closes the dialog; onClick never uses
 * the held settings activity.
 */
package com.dratatia.smartclassiclwp;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {

	final SmartSeriesSettings settings;

	EmptyDialogListener(final SmartSeriesSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

	}

}

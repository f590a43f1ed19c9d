package com.bririmex.core;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The own rate dialog, used when the in-app review is not available.
 */
public class ASRateDialog {
	static final String TAG = "AS RateDialog";

	// Must run on the UI thread. Exceptions are passed on to ASSocialMedia.showRateDialog.
	static void showRateDialog() {
		final Activity context = ASCore.core.context();
		if (context.isFinishing()) {
			return;
		}
		ASCore.log(TAG, "show rate dialog");
		new AlertDialog.Builder(context)
		.setTitle("Rate " + ASSocialMedia.APP_TITLE)
		.setMessage("If you enjoy " + ASSocialMedia.APP_TITLE + ", please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", (dialogInterface, i) -> {
			ASSocialMedia.openRate();
			ASSocialMedia.dontShowRateAgain();
		})
		.setNeutralButton("Later", null)
		.setNegativeButton("Never", (dialogInterface, i) -> ASSocialMedia.dontShowRateAgain())
		.create()
		.show();
	}
}

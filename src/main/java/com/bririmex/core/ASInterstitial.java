package com.bririmex.core;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Last fallback when no ad can be shown: offers the upgrade when it can be bought.
 */
public class ASInterstitial {
	/**
	 * The engine is told that the interstitial finished when the dialog closes, or at once when
	 * there is no dialog to show or showing it fails.
	 */
	static void showInterstitial() {
		try {
			if (!ASCore.isPayable()) {
				ASCore.setInterstitialFinishedQueued();
				return;
			}
			final Activity context = ASCore.core.context();
			context.runOnUiThread(() -> {
				try {
					if (context.isFinishing()) {
						ASCore.setInterstitialFinishedQueued();
						return;
					}
					AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("Upgrade")
					.setMessage("Upgrade to play without ads?")
					.setPositiveButton("Upgrade", (dialogInterface, i) -> ASCore.payCheapest())
					.setNegativeButton("No thanks", null)
					.create();
					dialog.setOnDismissListener(dialogInterface -> ASCore.setInterstitialFinishedQueued());
					dialog.show();
					ASCore.setTrackEvent(ASCore.CATEGORY_APP, ASCore.ACTION_INTERSTITIAL_DLG, "", 0);
				} catch (Exception e) {
					ASCore.sendBug(e);
					ASCore.setInterstitialFinishedQueued();
				}
			});
		} catch (Exception e) {
			ASCore.sendBug(e);
			ASCore.setInterstitialFinishedQueued();
		}
	}
}

package com.bririmex.core;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Asks whether to upgrade to pro at the cheapest price; OK starts that purchase.
 */
public class ASGetProDialogAsk {
	static final String TAG = "GetProDialogAsk";

	/**
	 * Returns true when the question was asked, false when pro cannot be bought.
	 */
	public static boolean askForPremiumUpgrade() {
		if (!ASCore.isPayable()) {
			return false;
		}
		final Activity context = ASCore.core.context();
		if (context == null) {
			return false;
		}
		final String price = ASCore.getCheapestPrice();
		ASCore.setTrackEvent(ASCore.CATEGORY_PAYMENT, ASCore.ACTION_ASK, "", 0);
		context.runOnUiThread(() -> {
			try {
				if (context.isFinishing()) {
					return;
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("Premium");
				dialog.setMessage(price.length() > 0
						? "Upgrade to the premium version for " + price + "?"
						: "Upgrade to the premium version?");
				dialog.setPositiveButton(android.R.string.ok, (d, which) -> ASCore.payCheapest());
				dialog.setNegativeButton(android.R.string.cancel, null);
				dialog.create().show();
			} catch (Exception e) {
				ASCore.sendBug(e);
			}
		});
		return true;
	}
}

package com.bririmex.core;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.a_2;

import u2.b_2;

/**
 * The system (ANDROID, AMAZON, HUAWEI or SAMSUNG) chooses the store-specific path. Rating prompts are throttled by the
 * saved counter "social_media_start_counts".
 */
public class ASSocialMedia {
	static String APP_PNAME = "com.bririmex.core";
	static String APP_TITLE = "this app";
	static final String TAG = "AS SocialMedia";
	/**
	 * Any saved counter at or below this value stops all prompts. pollRate returns before
	 * incrementing, so the counter never climbs back.
	 */
	private static final int RATING_DISABLED = -10000;
	private static final int POLLS_UNTIL_RATE = 15;
	// after how many days we should start to use the in app dialog
	static int USE_INAPP_RATING_FOR_DAYS = 30;

	b_2 m_reviewManager = null;
	ReviewInfo m_reviewInfo = null;
	int m_reviewState = 0;

	static void dontShowRateAgain() {
		// just set it to negative pretty much so it this value never over 0 again
		ASCore.saveSetting("social_media_start_counts", RATING_DISABLED);
	}

	/**
	 * Only HUAWEI, AMAZON and SAMSUNG add a suffix. Every other system gets the bare link.
	 */
	public static String getShareText() {
		String systemSuffix = "";
		// Huawei
		if (ASCore.core.system() == ASCore.HUAWEI) {
			systemSuffix = "&sys=hu";
		}
		// Amazon
		if (ASCore.core.system() == ASCore.AMAZON) {
			systemSuffix = "&sys=amz";
		}
		// Samsung
		if (ASCore.core.system() == ASCore.SAMSUNG) {
			systemSuffix = "&sys=sa";
		}
		return "Try " + APP_TITLE + " from #ExampleStudio : https://studio.example/?id=" + APP_PNAME + systemSuffix;
	}

	static void openFacebook() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("https://www.facebook.com/ExampleStudio"));
			ASCore.core.context().startActivity(browserIntent);
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	static void openInstagram() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("https://www.instagram.com/examplestudio/"));
			ASCore.core.context().startActivity(browserIntent);
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	/**
	 * Any path that does not start an activity and return falls through to the web rate page,
	 * tagged with the system name. Code 4 has no native intent, so it always goes to the web page.
	 * An exception outside the inner tries returns without that fallback.
	 */
	static void openRate() {
		if(ASCore.core == null) {
			return;
		}

		try { ASCore.setTrackEvent("SocialMedia", "RateApp", "", 0);} catch (Exception e) {}
		String system = "android";// Default
		try {
			// Samsung
			if (ASCore.core.system() == ASCore.SAMSUNG) {
				system = "samsung";
				try {
					Intent rate_intent = new Intent();
					rate_intent.setData(Uri.parse("samsungapps://ProductDetail/" + APP_PNAME));
					rate_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					ASCore.core.context().startActivity(rate_intent);
					return;
				} catch (Exception e1) {
					try {
						// alternate version
						Intent rate_intent = new Intent();
						rate_intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + APP_PNAME));
						rate_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						ASCore.core.context().startActivity(rate_intent);
						return;
					} catch (Exception e2) {
						ASCore.logE(TAG, "rate games on samsung error");
					}
				}
			} else if(ASCore.core.system() == ASCore.HUAWEI) {
				// Huawei
				system = "huawei";
			} else if(ASCore.core.system() == ASCore.AMAZON) {
				// Amazon
				system = "amazon";
				try {
					ASCore.core.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + APP_PNAME)));
					return;
				} catch (Exception e1) {

				}
			} else if(ASCore.core.system() == ASCore.ANDROID) {
				try {
					// default google play
					ASCore.core.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
					return;
				} catch (Exception e1) {
					// error getting the current system default
					ASCore.sendBug(e1);
				}
			}
		} catch (Exception e) {
			ASCore.sendBug(e);
			ASCore.logE(TAG, "error while rating");
			return;
		}

		// fall back to the web page
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://studio.example/rate.php?id=" + APP_PNAME +"&sys=" + system));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			ASCore.core.context().startActivity(i);
			return;
		} catch (Exception e1) {
			// error during default
			ASCore.sendBug(e1);
		}
		ASCore.logE(TAG, "error while rating");
	}

	static void openTwitter() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("https://twitter.com/ExampleStudio"));
			ASCore.core.context().startActivity(browserIntent);
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}

	static void openYouTube() {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("https://www.youtube.com/c/ExampleStudio"));
			ASCore.core.context().startActivity(browserIntent);
		} catch (Exception e) {
			ASCore.sendBug(e);
		}
	}
	
	public void init() {
		// These are static fields, so this changes the package and title for every static link
		// builder. Until init() runs, the defaults are used.
		APP_PNAME = ASCore.core.context().getApplicationContext().getPackageName();
		
		final PackageManager pm = ASCore.core.context().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(APP_PNAME, 0);
			// If the package lookup throws, APP_TITLE keeps its previous value.
			APP_TITLE = (String) (ai != null ? pm.getApplicationLabel(ai) : "this game");
		} catch (final PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * Counts the polls and asks the user for a rating when it is due.
	 * 
	 * @return true if a rating flow or dialog was started
	 */
	public boolean pollRate() {
		if(ASCore.core == null) {
			return false;
		}
		// We already payed
		if (ASCore.isPayed()) {
			return false;
		}
		if(ASCore.isMonkey()) {
			return false;
		}
		
		// Clamped to at least 1. It applies only when no counter has been saved yet.
		int startPollInitValues = Math.max(ASCore.getRemoteConfigValue("POLLS_UNTIL_FIRST_RATE",10), 1);
		final int counts = ASCore.core.loadSetting("social_media_start_counts", startPollInitValues);
		// disabled
		if (counts <= RATING_DISABLED) {
			return false;
		}
		// Every poll that passes the checks counts, even on a day that was already asked. With the
		// defaults, the first poll gives 11 and the fifth reaches 15.
		final int pollCount = counts + 1;
		ASCore.saveSetting("social_media_start_counts", pollCount);
		ASCore.log(TAG, "Rate dialog counter: " + pollCount);

		int last_rate_day = ASCore.core.loadSetting("social_media_rate_day", -1);
		int now_today = ASCore.core.dayID();
		// At most one prompt per day ID.
		if (now_today == last_rate_day) {
			// Ok we already asked for rating today
			ASCore.log(TAG, "we already asked for rating today");
			return false;
		}

		// try to load the in app rating
		if (m_reviewManager == null) {
			try {
				// default
				if(ASCore.core.system() == ASCore.ANDROID) {
					int now = ASCore.core.dayID();
					// first day
					int start_date = ASCore.loadSetting("social_media_start_rate_day_id", now, true /*auto save*/);
					if(ASCore.core.days(start_date, now) > Math.max(ASCore.getRemoteConfigValue("USE_INAPP_RATING_FOR_DAYS", USE_INAPP_RATING_FOR_DAYS), 0)) {
						// after 30 days we start to use the in app rating
						m_reviewManager = a_2.a(ASCore.core.context());			
					}
				}
			}
			catch(Exception e) {
				// not available
				m_reviewManager = null;
				ASCore.sendBug(e);
			}
		}

		// Every POLLS_UNTIL_RATE times we ask for a rating
		if (pollCount >= Math.max(ASCore.getRemoteConfigValue("POLLS_UNTIL_RATE", POLLS_UNTIL_RATE),0)) {
			if (m_reviewManager != null) {
				// we use the in app
				try {
					// we do a two phases logic
					if(m_reviewState == 0) {
						// we request the review info
						m_reviewManager.b().a(task -> {
							if (task.g()) {
								m_reviewInfo = task.e();
							} else {
								m_reviewInfo = null;
								// it happens
								m_reviewManager = null;
							}
							m_reviewState = 2;
						});
						m_reviewState = 1;
					}
					else if(m_reviewState == 2){
						// Reset first, so each review info is used at most once. With no info, the
						// poll returns false and the next one starts a new request.
						m_reviewState = 0;						
						
						if(m_reviewInfo != null) {
							// Next time is when next time we start count the games
							ASCore.saveSetting("social_media_start_counts", -Math.max(ASCore.getRemoteConfigValue("POLLS_UNTIL_NEXT_PLAY_RATE", POLLS_UNTIL_RATE),0));
							// remember that we asked today
							ASCore.saveSetting("social_media_rate_day", now_today);

							// We launch the review flow
							// Our activity allows user to rate and review the app on Google Play if they wish.
							m_reviewManager.a(ASCore.core.context(), m_reviewInfo).a(task -> {
								// The flow has finished. The API doesn't indicate whether the user
								// reviewed or not, or even whether the review dialog was shown. Thus, no
								// matter the result, just continue your Game.			              
								
								int play_in_app_rate_count = ASCore.core.loadSetting("social_media_in_app_rating_count", 0) + 1;
								ASCore.saveSetting("social_media_in_app_rating_count", play_in_app_rate_count);
								// In app play dialog only 3 times then we stop asking
								if(play_in_app_rate_count >= Math.max(ASCore.getRemoteConfigValue("MAX_PLAY_RATE", 3),1)) {
									dontShowRateAgain();								
								}
								ASCore.setTrackEvent("SocialMedia", "RateApp", "InAppPlay", 0);
							}); 
							
							return true;
						}
					}
				}
				catch(Exception e) {
					ASCore.sendBug(e);
				}
				// Whenever a review manager exists, the own dialog is never shown.
				return false;
			}

			// The counter goes back to 0, not to the disabled value. The next prompt comes once
			// the threshold is reached again.
			ASCore.saveSetting("social_media_start_counts", 0);
			ASCore.saveSetting("social_media_rate_day", now_today);
			ASCore.log(TAG, "show rate dialog");
			if (!ASCore.isPayed()) {
				// The dialog has to be built on the UI thread.
				ASCore.core.context().runOnUiThread(this::showRateDialog);
				return true;
			}
		}
		return false;
	}

	/**
	 * The web share page is used only when starting the chooser throws.
	 */
	public void shareGame() {
		if(ASCore.core == null) {
			return;
		}
		
		try {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
			ASCore.core.context().startActivity(Intent.createChooser(shareIntent, "Share"));
			return;
		} catch (Exception e) {

		}
		// We do not report share errors
		ASCore.logE(TAG, "share error");
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://studio.example/share.php?id=" + APP_PNAME));
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			ASCore.core.context().startActivity(i);
		} catch (Exception ex) {
			ASCore.sendBug(ex);
			ASCore.logE(TAG, "share default android error");
		}
	}

	/**
	 * Let's see other result from this developer
	 */
	public void showMoreGames(boolean fromStore, boolean fromBanner) {
		if(ASCore.core == null) {
			return;
		}

		// Amazon
		if (ASCore.core.system() == ASCore.AMAZON) {
			try {
				Intent storeIntent = new Intent(Intent.ACTION_VIEW);
				storeIntent.setData(Uri.parse("amzn://apps/android?p=" + APP_PNAME + "&showAll=1"));
				storeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				ASCore.core.context().startActivity(storeIntent);
			} catch (Exception e) {
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse("https://studio.example/GetPage.php?page=amazon"));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					ASCore.core.context().startActivity(browserIntent);
				} catch (Exception ex) {
					// not reported
					ASCore.logE(TAG, "show more games on amazon error");
				}
			}

		// Huawei
		} else if (ASCore.core.system() == ASCore.HUAWEI) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://studio.example/GetPage.php?page=huawei"));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				ASCore.core.context().startActivity(browserIntent);
			} catch (Exception ex) {
				// not reported
				ASCore.logE(TAG, "show more games on huawei error");
			}
		// Samsung
		} else if (ASCore.core.system() == ASCore.SAMSUNG) {
			try {
				Intent sellerIntent = new Intent();
				sellerIntent.setData(Uri.parse("samsungapps://SellerDetail/YOUR_SELLER_ID"));
				sellerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				ASCore.core.context().startActivity(sellerIntent);				
			} catch (Exception e1) {
				try {
					Intent sellerIntent = new Intent();
					sellerIntent.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SELLER_ID"));
					sellerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					ASCore.core.context().startActivity(sellerIntent);								
				} catch (Exception e2) {
					// not reported
					ASCore.logE(TAG, "show more games on samsung error");
				}
			}	
 		} else {
			// show for default and google play
			String more_games_user_name = "android";
			String parameter_str = "";
			// Dots become underscores. The utm values are URL-encoded inside the referrer
			// parameter, and "%2520" encodes a space twice.
			String referrer = "&referrer=utm_source%3D" + APP_PNAME.replace('.', '_');
			// If both flags are set, the banner source wins.
			if(fromBanner) {
				parameter_str = referrer +"%26utm_medium%3DBanner";				
			}
			else if(fromStore) {
				parameter_str = referrer +"%26utm_medium%3DStore";
			}
			else {
				parameter_str = referrer +"%26utm_medium%3DMore%2520Games";							
			}
			try{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"+parameter_str) );
				ASCore.core.context().startActivity(i);
				return;
			} catch (Exception e) {
				try{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://studio.example/GetPage.php?page="+more_games_user_name + parameter_str));
					ASCore.core.context().startActivity(i);
					return;
				} catch (Exception e1) {
					ASCore.sendBug(e1);
					ASCore.logE(TAG, "show more games an android error");
				}
			}
		}
	}
	
	/**
	 * Exceptions from the dialog are logged and reported, not passed on.
	 */
	void showRateDialog() {
		if(ASCore.core == null) {
			return;
		}

		try {
			ASRateDialog.showRateDialog();
		} catch (final Exception e) {
			ASCore.logE(TAG, "error while showing the rate dialog");
			ASCore.sendBug(e);
		}
	}
}

/*
 * Wraps one rewarded-ad unit and reports its life cycle to the core through
 * ASCore.rewardedAdCallback, tagged with m_callbackID. load() checks the core, the ad manager, ad
 * initialisation and paid status, then waits one second and switches to the UI thread, where
 * loadInternal repeats the checks and starts RewardedAd.load. show(message) asks the user in a
 * dialog first and sends REWARD_STARTED, then REWARD_CANCELED or, after showing, REWARD_EARN and
 * REWARD_FINISHED. open() shows at once without the dialog. A dismissed ad, or one that failed to
 * show, is cleared so the next load() fetches a new one.
 */
package com.bririmex.core;

import android.app.AlertDialog;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class ASRewardedAd {
	static final String	TAG = "RewardedAd";
	/**
	 * A null value means nothing is ready, and isLoaded, load and both show paths key off it.
	 */
	private RewardedAd			rewardedAd	= null; 
	final int					m_callbackID; // id for callback
	String						m_adId;
	/**
	 * True from the start of RewardedAd.load until either load callback runs, so a second request
	 * is never started in between.
	 */
	boolean						m_loading = false;
	String						m_name;
	/**
	 * True from load() posting its delayed task until that task runs, so repeated load() calls
	 * within that second post only one task.
	 */
	boolean						m_loadingStarted = false;
	
	public ASRewardedAd(String name, String id, int callbackId) {
		m_name = name;
		m_callbackID = callbackId;
		m_adId = id;
	}
	
	/**
	 * Runs on the UI thread from the task load() posts and rechecks the same conditions, since
	 * state may change during the one-second delay. Its result arrives later through the callback
	 * and only touches rewardedAd and m_loading.
	 */
	private void loadInternal() {
		// already loading
		if(m_loading) return;
		
		// already loaded
		if(rewardedAd!=null) return;

		ASCore.log(TAG, "init loading rewarded ad [" + m_adId + "]");

		// core invalid
		if( ASCore.core==null ) return;

		// ad manager not yet created
		if( ASCore.core.m_adManager==null ) return;
		
		// ads not enabled or ready yet
		if( !ASAdManager.isInit() ) return;
		
		// player is payed
		if( ASCore.isPayed() ) return;
		
		ASCore.log(TAG, "start loading rewarded ad [" + m_adId + "]");

		// Set before the request so a load() arriving before either callback returns early.
		m_loading = true;
		
		RewardedAd.load(ASCore.core.context(), m_adId,
				ASCore.core.m_adManager.getRequest(), new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded( RewardedAd ad ) {
				rewardedAd = ad;
				m_loading = false;
				ASCore.log(TAG, "rewarded ad loaded successfully [" + m_adId + "]");
			}
	        
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// A failure leaves rewardedAd null and m_loading false, so a later load() may try
				// again; nothing here retries by itself.
				rewardedAd = null;				
				m_loading = false;
				// Reading and logging the error is wrapped so an exception here never leaves the
				// callback.
				try {
					String name;
			        String description;
		            // Only the four AdRequest codes get a name; any other code is logged as UNKNOW
		            // with NA.
		            switch( adError.getCode() ) {
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		            	name = "INTERNAL_ERROR";
		            	description = "Something happened internally; for instance, an invalid response was received from the ad server.";
		            	break;
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:
		            	name = "INVALID_REQUEST";
		            	description = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
		            	break;
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:
		            	name = "NETWORK_ERROR";
		            	description = "The ad request was unsuccessful due to network connectivity.";
		            	break;
		            case AdRequest.ERROR_CODE_NO_FILL:
		            	name = "NO_FILL";
		            	description = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
		            	break;
			        default:
			        	name = "UNKNOW";
			        	description = "NA";
			        	break;
		            }
		            
		            ASCore.log(TAG, "rewarded ad failed to load \nName: " + name
		            		                                    + "\nDomain: " + adError.getDomain()
			            		                                + "\nMessage: " + adError.getMessage()
			            		                                + "\nCode: " + adError.getCode()
			            		                                + "\nDescription: " + description);		            
				} catch( Exception e ) {
					ASCore.logE(TAG, "error while getting LoadAdError");
				}
			}
		});
	}	
	
	/**
	 * Silently does nothing without a loaded ad and a core context. The content callback is
	 * attached before show() so that dismissal and failure are both seen.
	 */
	private void showAd() {
		if(!isLoaded()) return;
		if(rewardedAd==null) return;
		if(ASCore.core==null) return;
		if(ASCore.core.m_context==null) return;

		rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
	        @Override
	        public void onAdDismissedFullScreenContent() {
				// An ad object is shown only once. Clearing it makes isLoaded false so load() can
				// fetch a new one. REWARD_FINISHED reaches the core 500 ms later.
				rewardedAd = null;
				ASCore.log(TAG, "onAdShowedFullScreenContent [" + m_adId + "]");
				ASActivity.postRunnableDelayedCore(() -> {
					try {
						ASCore.rewardedAdCallback(m_callbackID, ASCore.REWARD_FINISHED, "", 0);
					} catch( Exception e ) {
						ASCore.sendBug(e);
					}
				}, 500);					
	        }

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
	            String   name;
	            String   description;
	            // Show errors are matched as plain codes 0 to 3, unlike the AdRequest constants
	            // used for load errors.
	            switch( adError.getCode() ) {
	            case 0:
	            	name = "INTERNAL_ERROR";
	            	description = "Something happened internally.";
	            	break;
	            case 1:
	            	name = "AD_REUSED";
	            	description = "The rewarded ad has already been shown. RewardedAd objects are one-time use objects and can only be shown once. Instantiate and load a new RewardedAd to display a new ad.";
	            	break;
	            case 2:
	            	name = "NOT_READY";
	            	description = "The ad has not been successfully loaded.";
	            	break;
	            case 3:
	            	name = "APP_NOT_FOREGROUND";
	            	description = "The ad can not be shown when the app is not in foreground.";
	            	break;
		        default:
		        	name = "UNKNOW";
		        	description = "NA";
		        	break;
	            }
	            
	            ASCore.log(TAG, "rewarded ad failed to show \nName: " + name
	            		                                    + "\nCode: " + adError.getCode()
	            		                                    + "\nDescription: " + description);
	            // The failed ad is dropped and the core is told the ad is over, as on dismissal.
	            onAdDismissedFullScreenContent();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				// Only logs; the core hears nothing until the reward or the dismissal.
				ASCore.log(TAG, "onAdShowedFullScreenContent [" + m_adId + "]");
			}
	    });			
		// The reward arrives through this listener, apart from dismissal. REWARD_EARN carries the
		// reward type and amount.
		rewardedAd.show(ASCore.core.m_context, new OnUserEarnedRewardListener() {
			@Override
			public void onUserEarnedReward(RewardItem rewardItem) {
				try {
					ASCore.log(TAG, "onRewarded [" + m_adId + "] Type: " + rewardItem.getType() + " Amount: " + rewardItem.getAmount());
					ASCore.rewardedAdCallback(m_callbackID, ASCore.REWARD_EARN, rewardItem.getType(), rewardItem.getAmount());
				} catch( Exception e ) {
					ASCore.sendBug(e);
				}
			}
		});
	}
	
	/**
	 * Called from show() on the UI thread. OK goes to showAd, which later leads to REWARD_EARN and
	 * REWARD_FINISHED. Cancel sends REWARD_CANCELED.
	 */
	private void showDlg(String message) {
		if(!isLoaded()) return;
		if(ASCore.core==null) return;
		if(ASCore.core.m_context==null) return;
		
		// REWARD_STARTED is reported before the dialog, even when the activity is finishing and no dialog
		// appears.
		try { ASCore.rewardedAdCallback(m_callbackID, ASCore.REWARD_STARTED, "", 0); } catch( Exception e ) { ASCore.sendBug(e); }
		ASCore.log(TAG, "ask to show rewarded ad [" + m_adId + "]");

		if(!ASCore.core.context().isFinishing()) {
			new AlertDialog.Builder(ASCore.core.context())
			.setIcon(R.drawable.bonus_icon)
			.setTitle("Rewarded Ad")
			.setMessage(message)
			.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
				try {
					ASCore.log(TAG, "do not show rewarded ad [" + m_adId + "]");
					// REWARD_CANCELED means the user cancelled the dialog. The ad stays loaded for a later
					// show().
					ASCore.rewardedAdCallback(m_callbackID, ASCore.REWARD_CANCELED, "", 0);
				} catch( Exception e ) { }
			})
			.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				ASCore.log(TAG, "show rewarded ad [" + m_adId + "]");
				showAd();
			})
			.create()
			.show();
		}
	}
	
	/**
	 * True between a successful load and the dismissal of the ad or its failure to show.
	 */
	public boolean isLoaded() {
		return rewardedAd!=null;
	}
	
	/**
	 * Never loads directly. Example: two calls 200 ms apart post one task, because the first sets
	 * m_loadingStarted and the second returns early. About 1000 ms later, on the UI thread, the
	 * flag is cleared and loadInternal runs.
	 */
	public void load() {
		// already loading
		if(m_loading) return;
		
		// already loaded
		if(rewardedAd!=null) return;

		// core not found
		if( ASCore.core==null ) return;

		// ad manager not yet created
		if( ASCore.core.m_adManager==null ) return;
		
		// ads not enabled or ready yet
		if( !ASAdManager.isInit() ) return;
		
		// player is payed
		if( ASCore.isPayed() ) return;

		// load already waiting to start
		if(m_loadingStarted) return;
		
		// set flag for loading start so we don't end up in a loop
		m_loadingStarted = true;
		
		// wait, then load on UI thread
		try {
			ASCore.log(TAG, "post rewarded ad loading [" + m_adId + "]");
			ASActivity.postRunnableDelayedCore(() -> {
				try {
					ASCore.log(TAG, "forward rewarded ad to ui thread [" + m_adId + "]");
					ASCore.core.context().runOnUiThread(() -> {
						try {
							// Cleared before loadInternal so a later load() can post again, even
							// when loadInternal returns early on its own checks.
							m_loadingStarted = false;
							loadInternal();
						} catch( Exception e ) {
							ASCore.sendBug(e);
						}
					});
				} catch( Exception e ) {
					ASCore.sendBug(e);
				}
				}, 1000);
		} catch( Exception e ) {
			ASCore.sendBug(e);
		}
	}
	
	/**
	 * Shows without a confirmation dialog and without REWARD_STARTED. The check runs on the UI
	 * thread, so a call with nothing loaded does nothing. A null core throws inside the try and
	 * reaches sendBug.
	 */
	public void open() {
		try {
			ASCore.core.context().runOnUiThread(() -> {
				try {
					if(rewardedAd!=null) {
						showAd();
					}					
				} catch( Exception e ) {
					ASCore.sendBug(e);
				}
			});
		} catch( Exception e ) {
			ASCore.sendBug(e);
		}		
	}
	
	/**
	 * Like open(), but goes through showDlg so the user confirms first.
	 */
	public void show( String message ) {
		try {
			ASCore.core.context().runOnUiThread(() -> {
				try {
					if(rewardedAd!=null) {
						showDlg(message);
					}					
				} catch( Exception e ) {
					ASCore.sendBug(e);
				}
			});
		} catch( Exception e ) {
			ASCore.sendBug(e);
		}
	}
}

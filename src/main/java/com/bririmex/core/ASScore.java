/*
 * Keeps a local best score per board. When the player has opted in, it also forwards scores,
 * achievements and board views through clients built after sign-in. The opt-in m_useService is
 * saved as AS_SCORE_USE_SERVICE; onCreate reads it, builds the sign-in client only on ANDROID and,
 * if opted in, tries a silent sign-in, and onResume tries again. A successful sign-in, silent or
 * through the RC_SIGN_IN activity result, reaches onConnected. onConnected builds both clients,
 * saves the opt-in, flushes queued work and opens any view requested while signed out. A failed
 * sign-in and signOut end in onDisconnected, which drops both clients and saves the opt-in as
 * false.
 */
package com.bririmex.core;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.b_2;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import r1.a_2;
import r1.g_2;

public class ASScore
{
	private static final String					TAG = "Score";
	
	private b_2				m_googleSignInClient;
	  
	// Client used to interact with the Achievements API.
	private a_2	m_achievementsClient;

	// Client used to interact with the Leaderboard API.
	private g_2		m_leaderboardsClient;
	  
	// request codes we use when invoking an external activity
	private static final int							RC_UNUSED = 5001;
	private static final int							RC_SIGN_IN = 9001;

	/**
	 * Parallel to m_sendScoreIds: entry i of each list forms one queued score, and onConnected
	 * sends and clears both together.
	 */
	final ArrayList<Long> m_sendScores = new ArrayList<Long>();
	final ArrayList<String>  m_sendScoreIds = new ArrayList<String>();
	final ArrayList<String>  m_unlockAchievements = new ArrayList<String>();
	/**
	 * Parallel to m_incAchievementsVals in the same way.
	 */
	final ArrayList<String>  m_incAchievements = new ArrayList<String>();
	final ArrayList<Integer> m_incAchievementsVals = new ArrayList<Integer>();
	/**
	 * While false, setScore, incAchievements and unlockAchievement send nothing online, and
	 * signInSilently returns at once.
	 */
	boolean					 m_useService = false;
	/**
	 * m_showBoard and m_showAchievements remember a view requested while signed out; onConnected
	 * opens it after sign-in.
	 */
	boolean					 m_showBoard = false;
	boolean					 m_showAchievements = false;
	String					 m_currentBoardId = "";
	/**
	 * When true, showBoardInt calls m_leaderboardsClient.e() instead of g(board).
	 */
	boolean					 m_multiBoard = false;
	boolean					 m_allowLogOff = true;
	
	/**
	 * The error code comes from ApiException exceptions and is 0 for others. The dialog is skipped while
	 * the activity is finishing.
	 */
	private void handleException( Exception e, String details ) {
	    int errorCode = (e instanceof ApiException ? 
	      ((ApiException)e).getStatusCode() : 0);
	    final String message = ASCore.core.context().getString(R.string.status_exception_error,
	       details, errorCode, e);

	    try {
	    	ASCore.core.context().runOnUiThread(()->{
		    	if(!ASCore.core.context().isFinishing()) {
			    	new AlertDialog.Builder(ASCore.core.context())
				      .setMessage(message)
				      .setNeutralButton(android.R.string.ok, null)
				      .show();
		    	}
	    	});
	    } catch( Exception dlge ) {
	    	ASCore.sendBug(e);
	    }
	}
	
	private void incAchievementsInt(String achievement, int steps) {
		if(achievement==null) return;
		if(achievement.length()==0) return;
		if(m_achievementsClient==null) return;
		m_achievementsClient.a(achievement, steps);
	}
	
	/**
	 * Signed in means the static a_2.c call returns non-null; the clients can still be null, so
	 * callers check them too.
	 */
	private boolean isSignedIn() {
		return com.google.android.gms.auth.api.signin.a_2.c( ASCore.core.context() ) != null;
	}
	
	/**
	 * Example: with the service off and a best of 120, showScore("b1") queues ("b1", 120). After
	 * sign-in this loop sends it through setScoreInt and both lists are cleared. Because
	 * m_showBoard is true and the id is not empty, the board then opens.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
	    ASCore.logD(TAG, "onConnected(): connected to Google APIs");

	    m_achievementsClient = r1.b_2.a( ASCore.core.context(), googleSignInAccount);
	    m_leaderboardsClient = r1.b_2.b( ASCore.core.context(), googleSignInAccount);

	    // One successful sign-in opts the player in, so the next onCreate tries a silent sign-in.
	    m_useService = true;
	    ASCore.saveSetting("AS_SCORE_USE_SERVICE", m_useService ? 1 : 0);
	    
	    // send scores
	    for(int i=0;i<m_sendScores.size();++i) {
	    	setScoreInt(m_sendScoreIds.get( i ), m_sendScores.get( i ));
	    }
	    m_sendScoreIds.clear();
	    m_sendScores.clear();

	    // send achievements inc
	    for(int i=0;i<m_incAchievements.size();++i) {
	    	incAchievementsInt(m_incAchievements.get( i ), m_incAchievementsVals.get( i ));
	    }
	    m_incAchievements.clear();
	    m_incAchievementsVals.clear();
	    
	    // send achievements unlock
	    for(int i=0;i<m_unlockAchievements.size();++i) {
		    unlockAchievementInt(m_unlockAchievements.get( i ));
	    }
	    m_unlockAchievements.clear();
	    
	    // show board
	    if(m_showBoard) {
	    	if(m_currentBoardId.length()>0)
	    		showBoardInt(m_currentBoardId);
	    }
	    
	    // show achievements
	    if(m_showAchievements) {
	    	showAchievementsInt();
	    }
	}

	/**
	 * Queued lists and pending view flags are kept, so a later successful sign-in still flushes
	 * them.
	 */
	private void onDisconnected() {
	    ASCore.logD(TAG, "onDisconnected()");

	    m_achievementsClient = null;
	    m_leaderboardsClient = null;
	    m_useService = false;
	    ASCore.saveSetting("AS_SCORE_USE_SERVICE", m_useService ? 1 : 0);
	}

	/**
	 * The pending flag is cleared first, so a request is dropped rather than retried when the
	 * client is missing. On success the returned intent is started with RC_UNUSED; on failure a
	 * dialog is shown.
	 */
	private void showAchievementsInt() {
		m_showAchievements = false;
	    if( !canShowScore() ) return;
	    if( m_achievementsClient==null ) return;
	    m_showAchievements = false;
	    m_achievementsClient.c()
	        .addOnSuccessListener(
	            intent ->  ASCore.core.context().startActivityForResult(intent, RC_UNUSED))
	        .addOnFailureListener(
	            e -> handleException(e, ASCore.core.context().getString(R.string.achievements_exception)) );
	}
	
	/**
	 * Needs both the client and the opt-in. Success passes the task's result to onConnected.
	 * Failure goes to onDisconnected, which saves the opt-in as false, so later onResume calls
	 * stop trying.
	 */
	private void signInSilently() {
		if( m_googleSignInClient == null ) return;
		if( !m_useService ) return;
	    
		ASCore.logD(TAG, "signInSilently()");
		m_googleSignInClient.B()
	        .addOnCompleteListener(ASCore.core.context(),
	        		task -> {
	            if (task.isSuccessful()) {
	                ASCore.logD(TAG, "signInSilently(): success");
	                onConnected( task.getResult() );
	            } else {
	            	ASCore.logE(TAG, "signInSilently(): failure");
	            	onDisconnected();
	            }
	        });
	}
	
	private void signOut() {
		if( m_googleSignInClient == null ) return;
		ASCore.logD(TAG, "signOut()");
		if (!isSignedIn()) {
			ASCore.logW(TAG, "signOut() called, but was not signed in!");
			return;
		}
		// onDisconnected runs whether or not the task succeeded.
		m_googleSignInClient.A()
			.addOnCompleteListener(ASCore.core.context(),
					task -> {
						boolean successful = task.isSuccessful();
						ASCore.logD(TAG, "signOut(): " + (successful ? "success" : "failed"));

						onDisconnected();
					});
	}
	
	private void startSignInIntent() {
		if( m_googleSignInClient == null ) return;
	    // The outcome comes back through onActivityResult with RC_SIGN_IN.
	    ASCore.core.context().startActivityForResult(m_googleSignInClient.y(), RC_SIGN_IN);
	}
	
	private void unlockAchievementInt(String achievement) {
		if(achievement==null) return;
		if(achievement.length()==0) return;
		if(m_achievementsClient==null) return;
		m_achievementsClient.f(achievement);
	}
	
	public void allowLoggOff( boolean allow ) { m_allowLogOff = allow; }
	/**
	 * False off ANDROID or before onCreate; every public action checks it first.
	 */
	public boolean canShowScore() { return m_googleSignInClient != null; }
	
	// increase num of achievements
	public void incAchievements(String achievement, int steps) {
		if(!canShowScore()) return;
		
		if(m_useService) {
			incAchievementsInt(achievement, steps);
		}
	}
	
	/**
	 * Handles only RC_SIGN_IN and always returns false. A message that is null, empty or under 10
	 * characters becomes R.string.signin_other_error; if that is also under 10 characters, a fixed
	 * text is used. A 7-character message is one such case.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intentData) {	    
	    if (requestCode == RC_SIGN_IN) {
	    	final Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.d(intentData);
	      try {
	    	  final GoogleSignInAccount result = task.getResult(ApiException.class); 
	    	  onConnected(result);
	      } catch (ApiException ex) {
	    	  String message = "";
	    	  try {
	    		  message = ex.getMessage();
	    		  if(message==null || message.isEmpty()) {
	    			  message = ASCore.core.context().getString(R.string.signin_other_error);
	    		  }
	    		  
	    		  if(message.length()<10) {
	    			  message = ASCore.core.context().getString(R.string.signin_other_error);
	    		  }
	    	  } catch( Exception e ) {
	    		  ASCore.log(TAG,"error while getting error message");
	    	  }
	    	  
	    	  if(message.length()<10) {
	    		  message = "There was an issue with sign in.  Please try again later.";
	    	  }
	      	  
	    	  // A failed sign-in disconnects, which also saves the opt-in as false.
	    	  onDisconnected();
	    	  
	    	  try {
	    		  if( ASCore.core!=null && (ASCore.core.context()!=null) ) {
	    			  if(!ASCore.core.context().isFinishing()) {	    				 
	    				  new AlertDialog.Builder(ASCore.core.context())
	    				  .setMessage(message)
	    				  .setNeutralButton(android.R.string.ok, null)
	    				  .show();
	    			  }
	    		  }
	    	  } catch( Exception e2 ) {
	    		  
	    	  }
	      }
	    }
		return false;
	}
	
	public void onCreate()
	{
		// Read before the client is built, so signInSilently sees the saved opt-in.
		m_useService = ((ASCore.core.loadSetting("AS_SCORE_USE_SERVICE", 0))==1);
		if(m_useService) {
			ASCore.logD(TAG,"use service yes");
		} else {
			ASCore.logD(TAG,"use service no");			
		}
		// The sign-in client exists only on ANDROID. Otherwise canShowScore is false and
		// every public call returns early.
		if(ASCore.core.system()==ASCore.ANDROID)
		{
		    m_googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a( ASCore.core.context(),
					new GoogleSignInOptions.a_2(GoogleSignInOptions.n).a());
			if(m_useService) {
				// try to sign in silently
				signInSilently();									
			}
		}
	}
	
	void onResume() {
		// try to sign in silently
		signInSilently();									
	}
	
	// get score
	public long score(String board) {
		// Stored locally under AS_SCORE_BEST_ plus the board id; 0 when never set.
		return ASCore.core.loadSetting("AS_SCORE_BEST_" + board, 0);
	}

	// set score, return true if new score is set, else return false
	public boolean setScore(String board, long score) {
		// Example: with a best of 50, a score of 80 is saved and true is returned, while 30
		// returns false. When opted in, the score is sent online whether or not it beat the local
		// best.
		final long bestScore = score(board);
		
		boolean newScore = false;
		if(score>bestScore) {
			ASCore.saveSetting("AS_SCORE_BEST_" + board, (int) score);
			newScore = true;
		}
	
		if(canShowScore()) {
			if(m_useService) {
				setScoreInt(board, score);
			}
		}
		
		return newScore;
	}

	void setScoreInt(String board, long score)
	{
		// Does nothing until onConnected has built the leaderboards client.
		if(m_leaderboardsClient==null) return;		
		
		m_leaderboardsClient.b(board, score);
		
		ASCore.logD(TAG, "send score " + score);
	}
	
	// show achievements
	public void showAchievements() {
		// When signed out, the request is remembered and the sign-in activity started, and
		// onConnected finishes it.
		if(!canShowScore()) return;
		
		if(isSignedIn() && (m_achievementsClient!=null)) {
			showAchievementsInt();
		} else {
			m_showAchievements = true;
			startSignInIntent();
		}
	}

	void showBoardInt(String board)
	{
	    if( m_leaderboardsClient==null) return;
	    // Cleared here even though the view is requested asynchronously; failures go to
	    // handleException.
	    m_showBoard = false;
	    
	    if( m_multiBoard ) {
	    	m_leaderboardsClient.e().addOnSuccessListener(
	    	        intent -> ASCore.core.context().startActivityForResult(intent, RC_UNUSED))
	    	        .addOnFailureListener(
	    	            e -> handleException(e, ASCore.core.context().getString(R.string.leaderboards_exception)));
	    } else {
		    m_leaderboardsClient.g(board)
		        .addOnSuccessListener(
		            intent -> ASCore.core.context().startActivityForResult(intent, RC_UNUSED))
		        .addOnFailureListener(
		            e -> handleException(e, ASCore.core.context().getString(R.string.leaderboards_exception)));	    	
	    }

		ASCore.logD(TAG,"show board");	
	}
	
	// show leader board with given ID
	public void showScore(String idBoard, boolean multiBoard) {
		if(!canShowScore()) return;

		// Stored so onConnected can open the same board in the same mode after sign-in.
		m_currentBoardId = idBoard;
		m_multiBoard = multiBoard;
		
		if(isSignedIn() && m_leaderboardsClient!=null) {
			showBoardInt(m_currentBoardId);
		} else  {
			// The local best is queued only when the service is off and it beats the saved
			// AS_SCORE_BEST_ONLINE_ value, which is updated at once. Example: best 120 and online
			// 80 queues 120 and saves 120; a second call finds 120 < 120 false and queues nothing.
			m_showBoard = true;

			// send score that was made while the player was not logged in
			final long score = score(m_currentBoardId);
			final long onlineScore = ASCore.core.loadSetting("AS_SCORE_BEST_ONLINE_" + m_currentBoardId, 0);
			if((onlineScore < score)&&(score>0))
	    	{
	    		if(!m_useService) {
	    			ASCore.saveSetting("AS_SCORE_BEST_ONLINE_" + m_currentBoardId, (int) score);

	    			ASCore.log(TAG, "send new init score");

	    			// set score
	    			m_sendScores.add(score);
	    			m_sendScoreIds.add(m_currentBoardId);
	    		}
	    	}

			// start sign in action
			startSignInIntent();
		}
	}
	
	// unlock an achievement
	public void unlockAchievement(String achievement) {
		// While opted out, this method neither sends nor queues the unlock; incAchievements
		// behaves the same way.
		if(!canShowScore()) return;
		
		if(m_useService) {
			unlockAchievementInt(achievement);
		}
	}
}

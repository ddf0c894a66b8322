/*
 * Connects the game to Google Play Games on Android: signing in for a server auth code, reporting
 * the player id, changing achievements, counting events, and saving or loading one cloud snapshot.
 * Sign-in tries a cached account, then silent sign-in, then the interactive intent, whose result
 * comes back through onActivityResult with RC_SIGN_IN. Each successful path ends in onSignedIn,
 * which stores the account that the achievement, event and snapshot calls depend on. Results reach
 * native code only through the wrapper methods, which hold NativeGameLib's sync object and pass
 * string or integer codes. All state is static, and setActivity must be called before anything
 * else.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.IOException;

public class GGSProvider
{
	private static Activity s_activity;
	public static void setActivity( Activity activity )
	{
		s_activity = activity;
	}

    private static final String TAG = "GGSProvider";

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;
    private static GoogleSignInClient mGoogleSignInClient;        

    private static String mServerAuthCode;    
    /**
     * Null until onSignedIn runs; GetAchievementsClient returns null while it is null, and the
     * snapshot calls pass it to the Games clients.
     */
    public static GoogleSignInAccount m_signedInAccount;
    /**
     * The delayed retry and signOut build a client only when this is still null, while
     * signInSilently and startSignInForAuthCode replace it.
     */
    private static GoogleSignInClient mSignInClient;

    /**
     * Reads 0 while a sign-out is pending and 1 once it has finished, whether or not it succeeded.
     */
    private static int s_signOutResult;
    /**
     * Counts INTERNAL_ERROR results of interactive sign-in; the count decides whether another
     * retry is scheduled.
     */
    public static int s_numInternalErrors;
    /**
     * Set in onSignedIn; incrementEvent needs it.
     */
    private static EventsClient s_EventsClient;

	public static void onActivityResult( int requestCode, int resultCode, Intent intent)
	{
		// Only RC_SIGN_IN is handled; other request codes, such as REQUEST_CODE_ACHIEVEMENTS, pass
		// through without effect.
		switch (requestCode)
		{
			case RC_SIGN_IN:
			{
				Log.d(TAG,"onActivityResult RC_SIGN_IN, responseCode="+resultCode+", intent="+intent);
                try
                {									
                    Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);
                    GoogleSignInAccount account;
                    // getResult throws the ApiException carried by a failed sign-in, which sends
                    // control to the catch block instead of onSignedIn.
                    account = task.getResult(ApiException.class);

					onSignedIn(account);

                }
                catch (ApiException apiException)
                {                                       
                    Log.d(TAG, "onActivityResult exception");
                    showExceptionMessage(apiException);
	            	Log.d(TAG, "onActivityResult2 exception "+apiException.getStatusCode()+" "+s_numInternalErrors );
                    Log.d(TAG, "onActivityResult2 exception "+GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                    boolean showError = true;
					// Internal errors are retried with a fresh interactive sign-in one second
					// later on the main thread, without telling native code. The count is raised
					// before the check, so the first nine such errors each schedule a retry and
					// the tenth is reported to native code as "".
					if (apiException.getStatusCode()==GoogleSignInStatusCodes.INTERNAL_ERROR)
					{
                        s_numInternalErrors++;
                        if (s_numInternalErrors<10)
                        {
							// retry the interactive sign-in after a short delay
							showError = false;
                        	Handler handler = new Handler(Looper.getMainLooper());
                    		handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									// A client is built here only if none exists, with the same
									// options as silent sign-in: a server auth code for the web
									// client id and the Drive app folder scope.
									if ( mSignInClient == null )
									{
										Context context = s_activity.getApplicationContext();
										String server_client_id = context.getString(R.string.webclient_id);
		    							GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
											GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
											.requestServerAuthCode(server_client_id)
											.requestScopes(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER) 
		    								.build();
                        				mSignInClient = GoogleSignIn.getClient(context,gso);
									}
                                	Intent intent = mSignInClient.getSignInIntent();									
                                	s_activity.startActivityForResult(intent, RC_SIGN_IN);                                    
                                }
                        	}, 1000L);
						}
                    }
                    if ( showError )
                    {					
						// Native code gets "canceled" for a user cancel and "" for any other
						// failure; on success it gets the auth code from onSignedIn instead.
						if ( resultCode == Activity.RESULT_CANCELED && apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED )
						{
							// cancelled
							GotServerAuthCode("canceled");
						}
						else
						{                    
	                    	// Optionally, add messaging to let the user know that
	                    	// sign-in has failed.
							GotServerAuthCode("");
						}
                    }
                }
			}
			break;
		}
	}
	
	private static native void GotServerAuthCodeNative(String id);
	/**
	 * The id is the server auth code on success, "canceled" for a user cancel, or "" for any other
	 * failure.
	 */
	public static void GotServerAuthCode(String id)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			NativeGameLib.BeginCallNativeCode();
			GotServerAuthCodeNative(id);
			NativeGameLib.EndCallNativeCode();
		}
	}

	private static native void GotResponseNative();
	/**
	 * Tells native code that silent sign-in has produced an answer; it is sent before the outcome
	 * itself.
	 */
	public static void GotResponse()
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			NativeGameLib.BeginCallNativeCode();
			GotResponseNative();
			NativeGameLib.EndCallNativeCode();
		}
	}

	private static native void GotPlayerIdNative( String id );
	public static void GotPlayerId( String id )
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			NativeGameLib.BeginCallNativeCode();
			GotPlayerIdNative( id );
			NativeGameLib.EndCallNativeCode();
		}
	}

	public static void onSignedIn(final GoogleSignInAccount acct)
	{
		// Tasks.call runs this body on the main thread. The auth code goes to native code first,
		// and the player id follows later from an asynchronous lookup, or "" if that lookup fails.
		// Games popups are shown over the game's surface view.
		Tasks.call(() -> 
		{
			Games.getGamesClient(s_activity.getApplicationContext(),acct).setViewForPopups(MortarGameActivity.sActivity.GetSurfaceView());
			m_signedInAccount = acct;
			mServerAuthCode = acct.getServerAuthCode();
			Log.d(TAG, "onConnected() called. Sign in successful!");
			FirebaseCrashlytics.getInstance().log("onConnected() called. Sign in successful!");
			GotServerAuthCode(mServerAuthCode);
			Games.getPlayersClient(s_activity,acct).getCurrentPlayer().addOnSuccessListener
			(
				new OnSuccessListener<Player>()
				{
					@Override
					public void onSuccess(Player player)
					{
						String playerId = player.getPlayerId();
						Log.d(TAG,"chanka "+playerId);	
						GotPlayerId(playerId);						
					}
				}				
			).addOnFailureListener
			(
				new OnFailureListener()
				{
					@Override
					public void onFailure(Exception e)
					{
						FirebaseCrashlytics.getInstance().log("on failure getCurrentPlayer() "+e.getMessage());
						GotPlayerId("");
					}
				}
			);		  
			// Stored last, so incrementEvent works only after this body has run.
			s_EventsClient = Games.getEventsClient(s_activity,acct);
			return null;
		});		
	}

	public static void incrementEvent(String evtName)
	{
		// Increments the named event by one; requires a completed onSignedIn.
		s_EventsClient.increment(evtName,1);		
	}

	public static void restart()
	{
        Intent mStartActivity = new Intent(s_activity, MortarGameActivity.class);
		// Restarts the whole process and relaunches MortarGameActivity.
		ProcessPhoenix.triggerRebirth(s_activity, mStartActivity);
	}
	
	public static void showExceptionMessage(Exception e)
	{
		Log.e(TAG, "Exception: " + e.getMessage(), e);
		FirebaseCrashlytics.getInstance().log("Exception: "+e.getMessage());
        // Play services status codes are turned into readable text for the Crashlytics log.
        if (e instanceof ApiException) 
		{
        	ApiException apex = (ApiException) e;
            GoogleApiAvailability google_api_availability = GoogleApiAvailability.getInstance();
			String errorMessage = google_api_availability.getErrorString(apex.getStatusCode());
			FirebaseCrashlytics.getInstance().log("Exception2: "+errorMessage);
	   	}
	}
	
	// try to sign in without user interaction
	private static void signInSilently()
	{
		Context context = s_activity.getApplicationContext();
        Log.d(TAG, "silent sign-in started");
		FirebaseCrashlytics.getInstance().log("silent sign-in started");
		String server_client_id = context.getString(R.string.webclient_id);										
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)													   
										.requestServerAuthCode(server_client_id)												   
										.requestScopes(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER) 												   
										.build(); 		
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // A cached account is reused only if it still carries a server auth code and already
        // grants every requested scope; otherwise silent sign-in is attempted.
        if (account!=null && account.getServerAuthCode()!=null && GoogleSignIn.hasPermissions(account,gso.getScopeArray()))
		{			
            Log.d(TAG, "silent sign-in already signed in: ");
			FirebaseCrashlytics.getInstance().log("silent sign-in already signed in:");
			GotResponse();	
			onSignedIn(account);
		}
		else
		{
        	mSignInClient = GoogleSignIn.getClient(context, gso);        
			mSignInClient.silentSignIn().addOnCompleteListener
			(
				s_activity, new OnCompleteListener<GoogleSignInAccount>()				
				{
					@Override
					public void onComplete(Task<GoogleSignInAccount> task)
					{
						// Sent on every completion, before native code learns the outcome.
						GotResponse();
						if (task.isSuccessful()) 
						{						
							try
							{
								GoogleSignInAccount account = task.getResult(ApiException.class);
								onSignedIn(account);
								Log.d(TAG, "silent sign-in successful");
								FirebaseCrashlytics.getInstance().log("silent sign-in successful");
							}
							catch (Exception ex)
							{
								// A failure to extract the account is reported to native code as
								// an empty auth code.
								GotServerAuthCode("");
								FirebaseCrashlytics.getInstance().log("silent sign-in exception "+ex.getMessage());
								Log.d(TAG, "silent sign-in exception "+ex);
							}
						}
						else
						{						
							// Player will need to sign-in explicitly using via UI.
							FirebaseCrashlytics.getInstance().log("silent sign-in failed: ");
							Log.d(TAG,"silent sign-in failed: "+task.getException());
							Log.d(TAG,"silent sign-in using interactive mode");
							// The interactive result returns to onActivityResult under RC_SIGN_IN.
							Intent intent = mSignInClient.getSignInIntent();									
							s_activity.startActivityForResult(intent, RC_SIGN_IN);																			
						}
					}
				}
			);
		}
	}

	public static int GetSignOutResult()
	{
		return s_signOutResult;
	}
	public static int GetLastSignedIn()
	{
		// Returns 1 if Google Sign-In has any cached account and 0 otherwise, without checking its
		// scopes or auth code.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(s_activity.getApplicationContext());
		if ( account != null )
		{
			return 1;
		}
		return 0;
	}
		
	public static void signOut()  
	{
		Log.d(TAG,"signOut ");
        if (mSignInClient ==null)
		{
			Context context = s_activity.getApplicationContext();
			String server_client_id = context.getString(R.string.webclient_id);										
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)													   
										.requestServerAuthCode(server_client_id)												   
										.build(); 		
        	mSignInClient = GoogleSignIn.getClient(context, gso);        
		}			
		// Reset before starting, so GetSignOutResult reads 0 until the completion listener below
		// sets 1.
		s_signOutResult = 0;
        mSignInClient.signOut().addOnCompleteListener(
            s_activity,
			new OnCompleteListener<Void>()
			{
                @Override
                public void onComplete(Task<Void> task)
				{
                    if (task.isSuccessful()) 
					{
						Log.d(TAG,"signOut clompete");
					}
					else
					{
						Log.d(TAG,"signOut error: "+task.getException());						
                    }
                    s_signOutResult = 1;
                }
			});
	}
	
	private static void startSignInForAuthCode()  
	{
		Context context = s_activity.getApplicationContext();
		String server_client_id = context.getString(R.string.webclient_id);
		Log.d(TAG, "startSignInForAuthCode "+server_client_id);												
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)																									   
										.requestServerAuthCode(server_client_id)																									   
										.build(); 		
        // Replaces the shared client with one that asks only for a server auth code, without the
        // Drive app folder scope, before starting the interactive sign-in.
        mSignInClient = GoogleSignIn.getClient(context, gso);       	
        Intent intent = mSignInClient.getSignInIntent();									
        s_activity.startActivityForResult(intent, RC_SIGN_IN);																			
	}
	private static void WriteDataCloud( final byte data[])  
	{        
        // Reading and writing both use this one fixed save name, so there is a single cloud save
        // slot.
        String mCurrentSaveName="chanka";
        Log.i(TAG, "GameUserService Snapshot saving! "+data.length);
		SnapshotsClient client = Games.getSnapshotsClient(s_activity,m_signedInAccount);
		// With create set to true, the snapshot is made if it does not exist, and conflicts are
		// resolved in favour of the most recently modified version.
		client.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
        {
            @Override            
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
            {
				if (!task.isSuccessful())
				{
					Log.e(TAG, "GameUserService Open was not a success for filename "+mCurrentSaveName,task.getException());
					// Codes sent to native code: -1 when opening fails, -2 when the commit fails,
					// 1 on success.
					WriteDataResult(-1);	// error
					return;
				}
				SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
				Snapshot snapshot = result.getData();
				writeSnapshot(snapshot, data,mCurrentSaveName)
					.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()
					{
						@Override
						public void onComplete(Task<SnapshotMetadata> task)
						{
							if (task.isSuccessful())
							{
								Log.i(TAG, "GameUserService Snapshot saved!");
								WriteDataResult(1);
							}
							else
							{
								// error
								Log.e(TAG, "GameUserService write snapshot error  "+mCurrentSaveName,task.getException());
								WriteDataResult(-2);	// error
							}
						}
					});
            }
        });
    }
	private static Task<SnapshotMetadata> writeSnapshot( Snapshot snapshot, byte data[], String fileName)
	{
    	snapshot.getSnapshotContents().writeBytes(data);
    	// The save name doubles as the snapshot description; commitAndClose stores the written
    	// bytes and closes the snapshot.
    	SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().setDescription(fileName).build();
        return Games.getSnapshotsClient(s_activity,m_signedInAccount).commitAndClose(snapshot, metadataChange);
    }
	public static native void RcvDataNative( byte[] data,int result );
	/**
	 * The result is 1 with data, or -1 (open failed) or -2 (read failed) with null data.
	 */
	public static void RcvData(byte[] data, int result)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			RcvDataNative(data,result);
		}
	}

	public static native void WriteDataResultNative( int result );
	public static void WriteDataResult(int result)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			WriteDataResultNative(result);
		}
	}

	/**
	 * Returns null until a sign-in has completed, which makes the achievement calls below return
	 * without doing anything.
	 */
	private static AchievementsClient GetAchievementsClient()
	{
		if ( m_signedInAccount == null )
		{
			return null;
		}
		return Games.getAchievementsClient(s_activity,m_signedInAccount);
	}

	public static void UnlockAchievement( String achievementId )
	{
		AchievementsClient client = GetAchievementsClient();
		if ( client == null )
		{
			return;
		}
		client.unlock( achievementId );
	}

	public static void SetStepsAchievement( String achievementId, int steps )
	{
		AchievementsClient client = GetAchievementsClient();
		if ( client == null )
		{
			return;
		}
		// setSteps sets an absolute step count, while IncrementAchievement below adds num to the
		// current count.
		client.setSteps( achievementId,steps);
	}

    public static void IncrementAchievement( String achievementId, int num )
    {
        AchievementsClient client = GetAchievementsClient();
        if ( client == null )
        {
            return;
        }
        client.increment( achievementId, num );
    }

	public static final int REQUEST_CODE_ACHIEVEMENTS = 9002;
	public static void ShowAchievements()
	{
		AchievementsClient client = GetAchievementsClient();
		if ( client == null )
		{
			return;
		}
		// The achievements intent arrives asynchronously, and its activity result uses
		// REQUEST_CODE_ACHIEVEMENTS.
		client.getAchievementsIntent().addOnSuccessListener
		(				
			intent -> s_activity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENTS)
		);
	}

	private static void ReadCloudData()  
	{
        String mCurrentSaveName="chanka";
        Log.i(TAG, "GameUserService Snapshot reading!");
        SnapshotsClient snapshotClient = Games.getSnapshotsClient(s_activity,m_signedInAccount); 
        // Failure reporting is split: the failure listener sends -1 when opening fails, and the
        // continuation sends -2 when reading fails.
        snapshotClient.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
			.addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					Log.e(TAG, "GameUserService Error while opening Snapshot.", e);
					RcvData(null,-1);
				}
			})
			.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
			{
				@Override
				public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
				{
					// If opening failed, getResult throws here, so the chained task fails and the
					// success listener below never runs; the -1 has already been sent.
					Snapshot snapshot = task.getResult().getData();

					// Opening the snapshot was a success and any conflicts have been resolved.
					try
					{
						// read the game data from Snapshot
						Log.i(TAG, "GameUserService Snapshot readFully");
						return snapshot.getSnapshotContents().readFully();
					} 
					catch (IOException e)
					{
						Log.e(TAG, "GameUserService Error while reading Snapshot.", e);
						RcvData(null,-2);
					}
					finally
					{
						// The snapshot is discarded rather than committed, since reading changes
						// nothing, and it is closed even when reading throws.
						snapshotClient.discardAndClose(snapshot);
					}
					return null;
				}
			})
			.addOnCompleteListener( new OnCompleteListener<byte[]>()
			{
				@Override
				public void onComplete(Task<byte[]> task)
				{
					Log.i(TAG, "GameUserService Snapshot read onComplete");
				}
			})
			.addOnSuccessListener(new OnSuccessListener<byte[]>()
			{
				@Override
				public void onSuccess(byte[] data)
				{
					if (data == null)
					{
						// the read error has already been reported
						return;
					}
					Log.d(TAG, "GameUserService Snapshot read onSuccess "+data.length);
					RcvData(data,1);
				}
			});		
	}		
}

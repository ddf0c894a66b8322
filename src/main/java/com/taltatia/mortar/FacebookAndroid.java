/*
 * Bridges the Facebook Android SDK to native game code. Initialize sets up the SDK, a login
 * callback and a profile tracker, and results flow back to native code as access tokens and player
 * ids through calls made while holding NativeGameLib's sync object. All state is static, so
 * setActivity must be called before Initialize, Login or FeedPostImage. Initialize must run before
 * onActivityResult or FlushEvent, which use the callback manager and event logger it creates.
 * Sharing goes through one cached ShareDialog that is bound to the bricknet provider's activity
 * and callback manager rather than to this class's own.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.Arrays;

public class FacebookAndroid
{
	private static final String TAG = "ProviderFacebook";

	private static Activity s_activity;
	private static CallbackManager s_callbackManager;
	private static ShareDialog s_shareDialog;
	private static ProfileTracker s_profileTracker;
	private static AppEventsLogger s_logger;

	private final static String IMAGE_PATH = "engine/share_images";

	/**
	 * Set by Initialize; until it is true, LoginFinished forwards nothing to native code.
	 */
	private static boolean s_initialised = false;
	
	public static void setActivity( Activity activity )
	{
		s_activity = activity;
	}

	public static Activity GetActivity()
	{
		return s_activity;
	}

	public static CallbackManager GetCallbackManager()
	{
		return s_callbackManager;
	}

	/**
	 * Creates the share dialog once and then reuses it. It binds to the activity and callback
	 * manager of com.taltatia.bricknet.FacebookAndroid, not to this class's own. If either is
	 * still null, it returns false without caching anything, so a later call can try again.
	 */
	private static boolean InitialiseShareDialog()
	{
		if ( s_shareDialog != null )
		{
			return true;
		}
		// the share dialog is bound to the bricknet provider's activity and callback manager
		Activity activity = com.taltatia.bricknet.FacebookAndroid.GetActivity();

		if ( activity == null )
		{
			return false;
		}
		
		CallbackManager callbackManager = com.taltatia.bricknet.FacebookAndroid.GetCallbackManager();
		if ( callbackManager == null )
		{
			return false;
		}

		s_shareDialog = new ShareDialog(activity);
		s_shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result result)
			{ }

			@Override
			public void onCancel()
			{ }

			@Override
			public void onError(FacebookException error)
			{ }

		});

		return true;

	}

	private static native void GotPlayerIdNative( String id );
	/**
	 * Native code is entered while holding the shared sync object and between BeginCallNativeCode
	 * and EndCallNativeCode, so only one thread is inside it at a time. The login cancel and error
	 * paths send an empty id.
	 */
	public static void GotPlayerId( String id )
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			NativeGameLib.BeginCallNativeCode();
			GotPlayerIdNative( id );
			NativeGameLib.EndCallNativeCode();
		}
	}


	private static native void GotAccessTokenNative( String access_token );
	public static void GotAccessToken( String access_token )
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			NativeGameLib.BeginCallNativeCode();
			GotAccessTokenNative( access_token );
			NativeGameLib.EndCallNativeCode();
		}
	}

	/**
	 * Only a cached profile produces a player id; when there is none, nothing is sent, and the
	 * profile tracker set up in Initialize calls this again once a profile arrives.
	 */
	public static void ShowProfile()
	{
		Profile profile = Profile.getCurrentProfile();

		if ( profile != null )
		{
			Log.d(TAG,"profile " + profile.getId() );
			GotPlayerId( profile.getId() );
		}
		else
		{
			Log.d(TAG,"profile is null");
		}
	}


	/**
	 * Returns false when the share dialog cannot be built yet, the same answer the caller gets
	 * when photo sharing is unsupported.
	 */
	public static boolean CanFeedPostImage()
	{
		if ( InitialiseShareDialog() )
		{
			if ( ShareDialog.canShow(SharePhotoContent.class) )
			{
				return true;
			}
		}
		return false;
	}

    public static void FeedPostLink( final String contentUrl, final String imageUrl, final String contentTitle, final String contentDescription )
    {
		ShareDialog.Mode mode = ShareDialog.Mode.FEED;
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // Empty strings leave the url, image and title unset, while the description is set even
        // when it is empty.
        if ( contentUrl.length() > 0 )
        {
            builder.setContentUrl( Uri.parse( contentUrl ) );
        }
        if ( imageUrl.length() > 0 )
        {
            builder.setImageUrl( Uri.parse( imageUrl ) );
        }
        if ( contentTitle.length() > 0 )
        {
            builder.setContentTitle( contentTitle );
        }
        builder.setContentDescription( contentDescription );
        ShareLinkContent share_link_con = builder.build();

		if ( InitialiseShareDialog() )
		{
			// Tries the feed dialog first and falls back to automatic mode; if neither can show
			// this content, the post is dropped without any report.
			if ( s_shareDialog.canShow( share_link_con, mode ) == false )
			{
				mode = ShareDialog.Mode.AUTOMATIC;
				if ( s_shareDialog.canShow( share_link_con, mode ) == false )
				{
					return;
				}
			}
			s_shareDialog.show(share_link_con,mode);
		}
    }

	public static void FeedPostImage( final String filename )
    {
		// The image must already sit under the cache directory, so for filename "shot.png" the
		// path is <cache>/engine/share_images/shot.png; it is decoded as 32-bit ARGB and marked as
		// user generated.
		File imageDir = new File(s_activity.getCacheDir(),IMAGE_PATH);
		File imagePath = new File(imageDir,filename);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath(),options);

		SharePhoto photo = new SharePhoto.Builder()
								.setBitmap(imageBitmap)
								.setUserGenerated(true)
								.build();

		SharePhotoContent share_content = new SharePhotoContent.Builder()
									.addPhoto(photo)
									.build();

		if ( InitialiseShareDialog() )
		{
			if ( ShareDialog.canShow(SharePhotoContent.class) )
			{
				Log.i(TAG,"show share");
				s_shareDialog.show(share_content);
			}
			else
			{
				Log.i(TAG,"can't show share");
			}
		}
    }


	public static void Logout()
	{
		LoginManager.getInstance().logOut();
	}


    public static void Initialize()
    {
		Log.d(TAG,"Initialize");
		s_initialised = true;

		FacebookSdk.sdkInitialize(s_activity.getApplicationContext());

		// onActivityResult feeds this callback manager, and the login callback below registers
		// with it, so activity results can only be delivered after Initialize.
		s_callbackManager = CallbackManager.Factory.create();
		s_logger = AppEventsLogger.newLogger(s_activity);

		// see if we already have a token we can use
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A stored, unexpired token is sent to native code at once, without waiting for a new
		// login.
		if ((accessToken != null) && !(accessToken.isExpired()))
		{
			GotAccessToken( accessToken.getToken() );
		}
		ShowProfile();

		LoginManager.getInstance().registerCallback(s_callbackManager,
			new FacebookCallback<LoginResult>()
			{
				@Override
				public void onSuccess(LoginResult loginResult)
				{
					Log.d(TAG,"Login success");
					GotAccessToken( loginResult.getAccessToken().getToken() );
					ShowProfile();
				}

				@Override
				public void onCancel()
				{
					Log.d(TAG,"Login onCancel");
					// Cancel and error both report an empty player id, which is how native code
					// learns that the login ended without a user.
					GotPlayerId("");
				}

				@Override
				public void onError(FacebookException exception)
				{
					Log.d(TAG,"Login onError " + exception.getMessage() );
					GotPlayerId("");
				}
			});

		// Stopping any previous tracker keeps a second Initialize call from leaving two trackers
		// that both call ShowProfile.
		if (s_profileTracker != null)
		{
			s_profileTracker.stopTracking();
		}
		s_profileTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile)
			{
				ShowProfile();
			}
		};
    }

	public static boolean IsLoggedIn()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A missing token and an expired token both count as logged out.
		if ( (accessToken == null) || (accessToken.isExpired()) )
		{
			return false;
		}
		return true;
	}
	public static void Login()
    {
		// When already logged in, no login UI is shown and the current profile id is sent again.
		// Otherwise only the public_profile read permission is requested, and the result comes
		// back through onActivityResult to the login callback registered in Initialize.
		if ( IsLoggedIn() == false )
		{
			Log.d(TAG,"Do Login");
        	LoginManager.getInstance().logInWithReadPermissions(s_activity,Arrays.asList("public_profile"));
		}
		else
		{
			ShowProfile();
		}
    }

	/**
	 * The callback manager is cleared, so onActivityResult must not be called after this, and the
	 * profile tracker stops.
	 */
	public static void Destroy()
	{
		s_callbackManager = null;
		if (s_profileTracker != null)
		{
			s_profileTracker.stopTracking();
		}
	}

    public static void onActivityResult( int requestCode, int responseCode, Intent intent )
    {
		// The SDK finishes login and share flows from the result passed here.
		s_callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    public static void FlushEvent( Bundle obj, String name )
    {
        // Logs an app event with the bundle as its parameters; s_logger exists only after
        // Initialize.
        s_logger.logEvent( name, obj );
    }

	private static native void LoginFinishedNative(String result);
	public static void LoginFinished(String result)
	{
		if ( s_initialised == false )
		{
			// we are not using facebook
			return;
		}
		// The sync object serialises this call against every other entry into native code,
		// whatever thread it comes from.
		synchronized (NativeGameLib.GetSyncObj())
		{
			LoginFinishedNative(result);
		}
	}
}

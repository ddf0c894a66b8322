/*
 * Shows Facebook photo and link share dialogs, app invites and game requests for native code, and
 * reports outcomes through two native callbacks using the STATUS codes below. The share and
 * request dialogs are created lazily on first use and then cached. They are bound to the activity
 * and callback manager that FacebookAndroid owns, so FacebookAndroid.onCreate must run first. The
 * activity must also forward results through FacebookAndroid.onActivityResult for the callbacks to
 * fire. The share and request methods report STATUS_FAILED at once when a dialog cannot be created
 * or shown.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.taltatia.mortar.NativeGameLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Handles Facebook share, invite and game request dialogs requested by native code.
public class FacebookSocialService
{
    /**
     * Subdirectory of the activity's cache dir that FeedPostImage reads shared images from.
     */
    private static final String IMAGE_PATH = "engine/share_images";
	private static final String TAG = "com.taltatia.bricknet.FacebookSocialService";
	private static ShareDialog s_shareDialog;
	private static GameRequestDialog s_requestDialog;
    
	/**
	 * Status codes sent to the two native callbacks.
	 */
	static final int STATUS_UNKNOWN		 = 0;	// facebook status
	static final int STATUS_CANCELLED	 = 1;
	static final int STATUS_SUCCESS		 = 2;
	static final int STATUS_NOT_SIGNED_IN  = 3;
	static final int STATUS_FAILED = 4; 

	/**
	 * Returns true when the cached dialog exists or was just built. False leaves it null, so a
	 * later call retries once FacebookAndroid has an activity and a callback manager.
	 */
	private static boolean InitialiseShareDialog(){
		if(s_shareDialog != null){
			return true;
		}

		Activity activity = FacebookAndroid.GetActivity();
		if(activity == null){
			return false;
		}

		CallbackManager callbackManager = FacebookAndroid.GetCallbackManager();
		if(callbackManager == null){
			return false;
		}

		s_shareDialog = new ShareDialog(activity);

		// Every share outcome maps to exactly one ShareFinished call: success, cancel or failure.
		s_shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(
		) {
			public void onSuccess(Sharer.Result result) {
				FacebookSocialService.ShareFinished(STATUS_SUCCESS);
			}
			public void onCancel() {
				FacebookSocialService.ShareFinished(STATUS_CANCELLED);
			}
			public void onError(FacebookException e){
				FacebookSocialService.ShareFinished(STATUS_FAILED);
			}
		});
		return true;
	}

	/**
	 * Follows the same lazy, retry-on-failure pattern as InitialiseShareDialog, here for game
	 * requests.
	 */
	private static boolean InitialiseRequestDialog(){
		if(s_requestDialog != null){
			return true;
		}

		Activity activity = FacebookAndroid.GetActivity();
		if(activity == null){
			return false;
		}

		CallbackManager callbackManager = FacebookAndroid.GetCallbackManager();
		if(callbackManager == null){
			return false;
		}

		s_requestDialog = new GameRequestDialog(activity);

		s_requestDialog.registerCallback(callbackManager,
			new FacebookCallback<GameRequestDialog.Result>() {

				public void onSuccess(GameRequestDialog.Result result) {
					Log.i(TAG, "show share success");
					// A null result is reported as STATUS_UNKNOWN with no ids, not as a failure.
					if(result == null){
						SendRequestFinished(STATUS_UNKNOWN, null, 0);
						return;
					}

					List<String> request_ids = result.getRequestRecipients();
					// Recipient ids are copied into an array and sent with their count; two
					// recipients give an array of length 2 and numRequests 2.
					String[] post_ids = request_ids.toArray(new String[request_ids.size()]);

					SendRequestFinished(STATUS_SUCCESS,
						post_ids, post_ids.length);
				}
				public void onCancel() {
					Log.i(TAG, "show share oncancel");
					SendRequestFinished(STATUS_CANCELLED, null, 0);
				}
				public void onError(FacebookException e){
					Log.i(TAG, "show share onerror");
					SendRequestFinished(STATUS_FAILED, null, 0);
				}
		});
		return true;
	}

    public static boolean CanInviteFriends(){

    	return AppInviteDialog.canShow();
    }

    /**
     * Does nothing when the invite dialog cannot show. Its callback manager is created locally and
     * its callbacks are empty, so native code hears no outcome from invites.
     */
    public static void InviteFriends(final String appLinkUrl, final String previewImageUrl){
    	Activity activity = FacebookAndroid.GetActivity();
        if(AppInviteDialog.canShow()){
				AppInviteContent content = new AppInviteContent.Builder()
        			.setApplinkUrl(appLinkUrl)
        			.setPreviewImageUrl(previewImageUrl)
        			.build();

				AppInviteDialog appInviteDialog = new AppInviteDialog(activity);

				CallbackManager callbackManager = CallbackManager.Factory.create();

				appInviteDialog.registerCallback(callbackManager,
				    new FacebookCallback<AppInviteDialog.Result>() {
				        @Override
				        public void onSuccess(AppInviteDialog.Result result) {}

				        @Override
				        public void onCancel() {}

				        @Override
				        public void onError(FacebookException e) {}
				    }
				);

				appInviteDialog.show(content);
        }
    }

    /**
     * Asking also creates the share dialog, so a true answer means FeedPostImage will find the
     * dialog ready.
     */
    public static boolean CanFeedPostImage(){

    	// init share dialog if neccessary
		if(!InitialiseShareDialog()){
			return false;
		}

		if(ShareDialog.canShow(SharePhotoContent.class)){
			return true;
		}else{
			return false;
		}
    }

    public static void FeedPostImage(final String fileName) {
    	
        // Reads cacheDir/engine/share_images/fileName, so the image must be written there
        // beforehand.
        File cacheDir = new File(FacebookAndroid.GetActivity().getCacheDir(), IMAGE_PATH);
        final File imageFile = new File(cacheDir, fileName);
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes as 32-bit ARGB. The content is built before the dialog check, so the image is
        // decoded even when sharing then fails.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        SharePhoto photo = new SharePhoto.Builder()
        .setBitmap(image)
        .setUserGenerated(true)
        .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
        .addPhoto(photo)
        .build();
        
    	// init share dialog if neccessary
		if(!InitialiseShareDialog()){
			ShareFinished(STATUS_FAILED);
			return;
		}else{
			if(ShareDialog.canShow(SharePhotoContent.class)){
    			Log.i(TAG, "show share");
	    		// The outcome arrives later through the share callback registered in
	    		// InitialiseShareDialog.
	    		s_shareDialog.show(content);
	    	}else{
    			ShareFinished(STATUS_FAILED);
	    		Log.i(TAG, "can't show share");
	    		return;
	    	}
    	}
    }
    
    /**
     * An empty url, picture or title leaves that field unset; for example, pictureUrl "" skips
     * setImageUrl. The description is set even when it is empty.
     */
    public static void FeedPostLink(final String url, final String pictureUrl, final String title, final String description) {
        ShareDialog.Mode dlgMode = ShareDialog.Mode.FEED;
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                
                if(url.length() > 0){
                	builder.setContentUrl(Uri.parse(url));
                }
                
                if(pictureUrl.length() > 0){
                	builder.setImageUrl(Uri.parse(pictureUrl));
                }
                
                if(title.length() > 0){
                	builder.setContentTitle(title);
                }
                
            	builder.setContentDescription(description);
                
                ShareLinkContent content = builder.build();
                
                // init share dialog if neccessary
                if(!InitialiseShareDialog()){
                	ShareFinished(STATUS_FAILED);
                	return;
                }else{
                	// fall back to automatic mode when the feed dialog is unavailable
                	if(!s_shareDialog.canShow(content, ShareDialog.Mode.FEED)){
		            	dlgMode = ShareDialog.Mode.AUTOMATIC;
		            	if(!s_shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC)){
		            		ShareFinished(STATUS_FAILED);
		            		return;
		            	}
                	}
                }
                
            	// dlgMode is FEED unless the fallback above switched it to AUTOMATIC.
            	s_shareDialog.show(content, dlgMode);
    }


    /**
     * Sends a game request to one friend. The open graph action applies only when both the type
     * and the object id are non-null. A type other than send, askfor or turn reports STATUS_FAILED
     * and shows nothing.
     */
    public static void SendRequestToFriend(
    	String friendID, 
    	String title, 
    	String message, 
    	String data, 
    	String openGraphActionType, 
    	String openGraphObjectId)
    {
    	
    	GameRequestContent.Builder builder = 
    		new GameRequestContent.Builder()
    			.setTo(friendID)
    			.setTitle(title)
    			.setMessage(message)
    			.setData(data);
  			
    	if(openGraphActionType != null && openGraphObjectId != null){
    		GameRequestContent.ActionType action = GameRequestContent.ActionType.SEND;
    		// For example, "askfor" selects ASKFOR; matching is case-sensitive.
    		if(openGraphActionType.equals("send")){
	    		action = GameRequestContent.ActionType.SEND;
    		}else if(openGraphActionType.equals("askfor")){
	    		action = GameRequestContent.ActionType.ASKFOR;
    		}else if(openGraphActionType.equals("turn")){
	    		action = GameRequestContent.ActionType.TURN;
    		}else{
    			SendRequestFinished(STATUS_FAILED, null, 0);
	    		return;
    		}
	    	builder.setActionType(action);
	    	builder.setObjectId(openGraphObjectId);
		}
    			
    	GameRequestContent content = builder.build();
    	
		// init share dialog if neccessary
		if(!InitialiseRequestDialog() || !GameRequestDialog.canShow()){
			SendRequestFinished(STATUS_FAILED, null, 0);
			return;
		}else{	
			s_requestDialog.show(content);
		}
    }
    
   
   
    /**
     * Works like SendRequestToFriend, but offers a list of suggested recipients instead of one
     * target.
     */
    public static void SuggestRequestToFriends(
    	String friendIDs, 
    	String title, 
    	String message, 
    	String data, 
    	String openGraphActionType, 
    	String openGraphObjectId)
    {
    	
       	// Splits comma-separated ids, so "11,22" becomes ["11", "22"]; there is no trimming, so
       	// spaces stay inside the ids.
       	List<String> suggested_ids = new ArrayList<String>(Arrays.asList(friendIDs.split(",")));

    	GameRequestContent.Builder builder = 
    		new GameRequestContent.Builder()
    			.setSuggestions(suggested_ids)
    			.setTitle(title)
    			.setMessage(message)
    			.setData(data);
  			
    	if(openGraphActionType != null && openGraphObjectId != null){
    		GameRequestContent.ActionType action = GameRequestContent.ActionType.SEND;
    		if(openGraphActionType.equals("send")){
	    		action = GameRequestContent.ActionType.SEND;
    		}else if(openGraphActionType.equals("askfor")){
	    		action = GameRequestContent.ActionType.ASKFOR;
    		}else if(openGraphActionType.equals("turn")){
	    		action = GameRequestContent.ActionType.TURN;
    		}else{
    			SendRequestFinished(STATUS_FAILED, null, 0);
	    		return;
    		}
	    	builder.setActionType(action);
	    	builder.setObjectId(openGraphObjectId);
		}
    			
    	GameRequestContent content = builder.build();
    	
		// init share dialog if neccessary
		if(!InitialiseRequestDialog() || !GameRequestDialog.canShow()){
			SendRequestFinished(STATUS_FAILED, null, 0);
			return;
		}else{
			s_requestDialog.show(content);
		}
    }
    
	/**
	 * Both notifiers lock NativeGameLib's sync object around the native call, so they never run
	 * alongside other code holding it.
	 */
	private static void ShareFinished(int statusCode) {
		// Notify the native code from the GL Thread just in case
		synchronized (NativeGameLib.GetSyncObj()) {
			ShareFinishedNative(statusCode);
		}
	}
	private static void SendRequestFinished(int statusCode, String[] requestIDs, int numRequests) {
		// Notify the native code from the GL Thread just in case
		synchronized (NativeGameLib.GetSyncObj()) {
			SendRequestFinishedNative(statusCode, requestIDs, numRequests);
		}
	}
	private static native void ShareFinishedNative(final int iStatus);
	private static native void SendRequestFinishedNative(final int iStatus, final String[] requestIDs, final int numRequests);
}

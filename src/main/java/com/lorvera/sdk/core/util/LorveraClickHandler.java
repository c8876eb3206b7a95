/*
 * Classifies a URL string into a LorveraWebRequestActionType and launches the matching Android
 * action: an external browser, the video player activity, or a store, dial, SMS or email intent.
 * getLorveraWebRequestActionType runs a fixed, ordered chain of private prefix, suffix and
 * substring tests against the pattern arrays taken from LorveraConstant, and the first test that
 * matches decides the type. The dial, SMS, email and store openers share one flow. When the
 * LorveraModalMessage has non-blank content, confirm and cancel text, a confirmation dialog is
 * shown and the intent fires only on confirm. Otherwise the intent fires at once.
 */
package com.lorvera.sdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

import com.lorvera.sdk.core.modal.ad.LorveraModalMessage;
import com.lorvera.sdk.core.util.LorveraConstant.LorveraWebRequestActionType;
import com.lorvera.sdk.core.videoplayer.LorveraVideoPlayerActivity;

public class LorveraClickHandler {

	/**
	 * These fields hold the same array objects as LorveraConstant, not copies, so any change to an
	 * element there is seen here too.
	 */
	private static String[] directLoadPrefixes = LorveraConstant.DIRECT_LOAD_LIST;
	private static String[] newIntentSuffixes = LorveraConstant.NEW_INTENT_LOAD_LIST;
	private static String[] externalUrlPrefixes = LorveraConstant.EXTERNAL_URL_PREFIX_LIST;
	private static String[] internalUrlPrefixes = LorveraConstant.INTERNAL_URL_PREFIX_LIST;
	private static String[] externalUrlSuffixes = LorveraConstant.EXTERNAL_URL_SUFFIX_LIST;
	private static String[] inAppBrowserPrefixes = LorveraConstant.INAPP_BROWSER_PREFIX_LIST;
	private static String[] lorveraActionUrls = LorveraConstant.LORVERA_ACTION_API_URL;

	public static LorveraWebRequestActionType getLorveraWebRequestActionType(String urlString) {
		LorveraWebRequestActionType type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR;

		if (LorveraClickHandler.isInAppBrowserLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK;
		} else if (LorveraClickHandler.isMraidLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION;
		} else if (LorveraClickHandler.isLorveraLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION;
		} else if (LorveraClickHandler.containsLorveraActionUrl(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK;
		} else if (LorveraClickHandler.isInternalLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK;
		} else if (LorveraClickHandler.isExternalLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK;
		} else if (LorveraClickHandler.isVideoLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK;
		}else if(LorveraClickHandler.isTelLink(urlString)){
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK;
		}else if(LorveraClickHandler.isSmsLink(urlString)){
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK;
		}else if(LorveraClickHandler.isMarketLink(urlString)){
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK;
		}else if (LorveraClickHandler.isDirectLoadLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK;
		}else if (LorveraClickHandler.isEmailLink(urlString)) {
			type = LorveraWebRequestActionType.LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK;
		}
		return type;
	}

	/**
	 * Matches when any entry appears anywhere in the URL, not only at its start.
	 */
	private static boolean containsLorveraActionUrl(String url){
		for(int i = 0 ;i<lorveraActionUrls.length; i ++){
			if(url.contains(lorveraActionUrls[i])){
				return true;
			}
		}
		return false;
	}

	private static boolean isInternalLink(String url) {
		for (int i = 0; i < LorveraClickHandler.internalUrlPrefixes.length; i++) {
			if (url.startsWith(LorveraClickHandler.internalUrlPrefixes[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the URL starts with any external prefix or ends with any external suffix; either
	 * one alone is enough.
	 */
	private static boolean isExternalLink(String urlString) {
		int i = 0;
		for (; i < LorveraClickHandler.externalUrlPrefixes.length; i++) {
			if (urlString.startsWith(LorveraClickHandler.externalUrlPrefixes[i])) {
				return true;
			}
		}
		for (i = 0; i < LorveraClickHandler.externalUrlSuffixes.length; i++) {
			if (urlString.endsWith(LorveraClickHandler.externalUrlSuffixes[i])) {
				return true;
			}
		}
		return false;
	}

	private static boolean isVideoLink(String url) {
		url = url.split("\\?")[0];
		String[] urlAfterHash = url.split("#");

		for (int i = 0; i < LorveraClickHandler.newIntentSuffixes.length; i++) {
			String newIntentSuffic = LorveraClickHandler.newIntentSuffixes[i];
			if (urlAfterHash[0].endsWith(newIntentSuffic)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isTelLink(String url){
		return url.startsWith("tel:");
	}
	
	private static boolean isSmsLink(String url){
		return url.startsWith("sms:");
	}
	
	private static boolean isMarketLink(String url){
		return url.startsWith("market:");
	}
	
	/**
	 * The scheme tested is "email:", not "mailto:"; openEmailRequest rewrites it to mailto before
	 * use.
	 */
	private static boolean isEmailLink(String url){
		return url.startsWith("email:");
	}
	
	private static boolean isInAppBrowserLink(String url){
			for(int i = 0 ; i <inAppBrowserPrefixes.length; i ++){
				if(url.startsWith(inAppBrowserPrefixes[i]))
					return true;
			}
		return false;
	}

	/**
	 * Every http and https URL matches here, so this test sits near the end of the chain, after
	 * the more specific http-based patterns.
	 */
	private static boolean isDirectLoadLink(String url) {
		for (int i = 0; i < LorveraClickHandler.directLoadPrefixes.length; i++) {
			if (url.startsWith(LorveraClickHandler.directLoadPrefixes[i])) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isMraidLink(String url){
		return url.startsWith("mraid:");
	}
	
	private static boolean isLorveraLink(String url){
		return url.startsWith("lorvera:");
	}
	
	public static void openExternalBrowser(String url, Context context)
	{
		if (url == null)
		{
			LorveraLog.error("LorveraClickHandler openExternalBrowser  url == null");
		}
		else
		{
			String[] suffixes = LorveraClickHandler.externalUrlSuffixes;
			int j = suffixes.length;
			int i = 0;
			String resultUrl = url;
			while (i < j)
			{
				String suffix = suffixes[i];
				if (url.endsWith(suffix))
				{
					// Only the first matching suffix is removed; the break stops any further
					// checks.
					resultUrl = url.substring(0, url.length() - suffix.length());
					LorveraLog.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
					break;
				}
				i += 1;
			}
			// the prefix is matched and stripped on the suffix-stripped url
			String[] prefixes = LorveraClickHandler.externalUrlPrefixes;
			int k = prefixes.length;
			i = 0;
			while (i < k)
			{
				String prefix = prefixes[i];
				if (resultUrl.startsWith(prefix))
				{
					resultUrl = resultUrl.substring(prefix.length());
					 LorveraLog.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
					break;
				}
				i += 1;
			}
			Uri uri = Uri.parse(resultUrl);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			// Unlike the other openers, this startActivity call has no try around it, so
			// ActivityNotFoundException reaches the caller.
			context.startActivity(intent);
		}
	}
	
	/**
	 * Starts LorveraVideoPlayerActivity with the unchanged URL under the extra key "videoURL".
	 */
	public static void openVideoPlayer(String url, Context context){
		Intent i = new Intent(context, LorveraVideoPlayerActivity.class);
		i.putExtra("videoURL", url);
		context.startActivity(i);
	}
	
	/**
	 * Shows a confirm dialog only when the message's content, confirm and cancel strings are all
	 * non-blank; otherwise it opens the URL at once. The cancel button has no listener, so it only
	 * closes the dialog. Any exception, including one from a null message, is caught and logged,
	 * and then nothing opens.
	 */
	public static void openGooglePlay(final String url, final Activity activity, LorveraModalMessage message){
		if(url == null) {
			LorveraLog.error("[LorveraClickHandler] openGooglePlay url = null");
		}else{
			try{
		    	String content = null;
		    	String confirm = null;
		    	String cancel = null;
		    	// Text that is null or only whitespace counts as missing, and one missing string
		    	// is enough to skip the dialog.
		    	if(message.getContent() != null && message.getContent().trim().length() > 0)
		    		content = message.getContent();
		    	if(message.getConfirm() != null && message.getConfirm().trim().length() > 0)
		    		confirm = message.getConfirm();
		    	if(message.getCancel() != null && message.getCancel().trim().length() > 0)
		    		cancel = message.getCancel();
		    	
		    	if ((content != null) && (confirm != null) && (cancel != null))
		    	{
		    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    		builder.setMessage(content);
		    		builder.setPositiveButton(confirm, new OnClickListener()
		    		{
		    			public void onClick(DialogInterface dialog, int which)
		    			{
		    				// Runs later, on the button click, outside this method's try block, so
		    				// openGooglePlayAction relies on its own catch.
		    				LorveraClickHandler.openGooglePlayAction(url, activity);
		    			}
		    		});
		    		builder.setNegativeButton(cancel, null);
		    		builder.create().show();
		    	}else{
		    		LorveraClickHandler.openGooglePlayAction(url, activity);
		    	}
		    }catch (Exception e) { 
		    	LorveraLog.error("[LorveraClickHandler] openGooglePlay() Error:", e);
		    }
		}
	} 
	
    /**
     * Opens the URL with ACTION_VIEW exactly as given, without rewriting it, and logs any
     * exception.
     */
    private static void openGooglePlayAction(String url, Context context){
    	try{
        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	        		intent.setData(Uri.parse(url));
	        		context.startActivity(intent);
        }catch (Exception e)
	    {
	    	LorveraLog.error("[LorveraClickHandler] openGooglePlayAction() Error:", e);
	    }
     }
    
    public static void openDialRequest(String url, final Activity activity, LorveraModalMessage message)
    {
    	if(url == null) {
    		LorveraLog.error("[LorveraClickHandler] openDialRequest url == null");
    		return;
    	}
    	try
    	{
    		final String dialUrl = url.replace("//","");
	    	String content = null;
	    	String confirm = null;
	    	String cancel = null;
	    	if(message.getContent() != null && message.getContent().trim().length() > 0)
	    		content = message.getContent();
	    	if(message.getConfirm() != null && message.getConfirm().trim().length() > 0)
	    		confirm = message.getConfirm();
	    	if(message.getCancel() != null && message.getCancel().trim().length() > 0)
	    		cancel = message.getCancel();
	    	
	    	if ((content != null) && (confirm != null) && (cancel != null))
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    		builder.setMessage(content);
	    		builder.setPositiveButton(confirm, new OnClickListener()
	    		{
	    			public void onClick(DialogInterface dialog, int which)
	    			{
	    				LorveraClickHandler.openDialAction(dialUrl, activity);
	    			}
	    		});
	    		builder.setNegativeButton(cancel, null);
	    		builder.create().show();
	    	}else{
	    		LorveraClickHandler.openDialAction(dialUrl, activity);
	    	}
    	}catch (Exception e) { 
	    	LorveraLog.error("[LorveraClickHandler] openDialRequest() Error:", e);
	    }
    }
    

    
     /**
      * Catches only ActivityNotFoundException; on the direct path, other exceptions reach the
      * catch in openDialRequest.
      */
     private static void openDialAction(String uri, Context context){
    	 try{
 			Uri dialuri = Uri.parse(uri); 
 		    Intent intent = new Intent("android.intent.action.VIEW", dialuri); 
 		    context.startActivity(intent);
 		}catch (ActivityNotFoundException e){
 			LorveraLog.error("[LorveraClickHandler] openDialAction() Error:", e);
 		}
     }
    
    public static void openSMSRequest(String url, final Activity activity, LorveraModalMessage message)
    {
    	if(url == null) {
    		LorveraLog.error("[LorveraClickHandler] openSMSRequest url == null");
    		return;
    	}
    	try
    	{
    		final String smsUrl = url.replace("//","");
	    	String content = null;
	    	String confirm = null;
	    	String cancel = null;
	    	if(message.getContent() != null && message.getContent().trim().length() > 0)
	    		content = message.getContent();
	    	if(message.getConfirm() != null && message.getConfirm().trim().length() > 0)
	    		confirm = message.getConfirm();
	    	if(message.getCancel() != null && message.getCancel().trim().length() > 0)
	    		cancel = message.getCancel();
	    	
	    	if ((content != null) && (confirm != null) && (cancel != null))
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    		builder.setMessage(content);
	    		builder.setPositiveButton(confirm, new OnClickListener()
	    		{
	    			public void onClick(DialogInterface dialog, int which)
	    			{
	    				LorveraClickHandler.openSmsAction(smsUrl, activity);
	    			}
	    		});
	    		builder.setNegativeButton(cancel, null);
	    		builder.create().show();
	    	}else{
	    		LorveraClickHandler.openSmsAction(smsUrl, activity);
	    	}
    	}catch (Exception e) { 
	    	LorveraLog.error("[LorveraClickHandler] openSMSRequest() Error:", e);
	    }
    }
	
	  private static void openSmsAction(String uri, Context context){
	    	 try{
	    		 Uri smsUri = Uri.parse(uri);
	    		Intent intent = new Intent("android.intent.action.VIEW", smsUri); 
	  		    context.startActivity(intent);
	 		}catch (ActivityNotFoundException e){
	 			LorveraLog.error("[LorveraClickHandler] openSMSAction() Error:", e);
	 		}
	     }
    
	  /**
	   * Follows the same confirm-dialog flow as openDialRequest, applied to email addresses.
	   */
	  public static void openEmailRequest(String url, final Activity activity, LorveraModalMessage message)
	    {
	    	if(url == null) {
	    		LorveraLog.error("[LorveraClickHandler] openEmailRequest url == null");
	    		return;
	    	}
	    	try
	    	{
	    		 String emailString = url.replace("//","");
	        	 final String emailUrl = emailString.replace("email:", "mailto:");
	        	String content = null;
	        	String confirm = null;
	        	String cancel = null;
	        	if(message.getContent() != null && message.getContent().trim().length() > 0)
	        		content = message.getContent();
	        	if(message.getConfirm() != null && message.getConfirm().trim().length() > 0)
	        		confirm = message.getConfirm();
	        	if(message.getCancel() != null && message.getCancel().trim().length() > 0)
	        		cancel = message.getCancel();
	        	
	        	if ((content != null) && (confirm != null) && (cancel != null))
	        	{
	        		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        		builder.setMessage(content);
	        		builder.setPositiveButton(confirm, new OnClickListener()
	        		{
	        			public void onClick(DialogInterface dialog, int which)
	        			{
	        				LorveraClickHandler.openEmailAction(emailUrl, activity);
	        			}
	        		});
	        		builder.setNegativeButton(cancel, null);
	        		builder.create().show();
	        	}else{
	        		LorveraClickHandler.openEmailAction(emailUrl, activity);
	        	}
	    	}catch (Exception e) { 
		    	LorveraLog.error("[LorveraClickHandler] openEmailRequest() Error:", e);
		    }
	    }
	    
	    
	     private static void openEmailAction(String uri, Context context){
	    	 try{
	    		Uri emailUri = Uri.parse(uri); 
	    		// ACTION_SENDTO with a mailto URI asks for an app that can compose a message to
	    		// that address.
	    		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, emailUri); 
	  		    context.startActivity(intent);
	 		}catch (ActivityNotFoundException e){
	 			LorveraLog.error("[LorveraClickHandler] openEmailAction() Error:", e);
	 		}
	     }
	     
	public static String cropInternalPrefix(String url){
		for(int i = 0 ; i < internalUrlPrefixes.length; i++){
			String internalPrefix = internalUrlPrefixes[i];
			if(url.startsWith(internalPrefix))
				return url.substring(internalPrefix.length());
		}
		return "";
	}
}

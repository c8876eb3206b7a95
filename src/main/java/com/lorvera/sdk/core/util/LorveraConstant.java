/*
 * Holds the shared enums, the MRAID feature flags and the URL pattern arrays. LorveraClickHandler
 * reads the pattern arrays to classify and rewrite URLs, and its classifier returns
 * LorveraWebRequestActionType values.
 */
package com.lorvera.sdk.core.util;

public class LorveraConstant {

	public static enum LorveraBannerStatus{
		LORVERA_STATUS_INIT, LORVERA_STATUS_LOADING, LORVERA_STATUS_LOADED,LORVERA_STATUS_SHOWING,LORVERA_STATUS_HIDDEN,LORVERA_STATUS_DESTROY,LORVERA_STATUS_NOAD
	}
	
	public static enum LorveraBannerType{
		LORVERA_BANNER_TYPE_BANNER, 
		LORVERA_BANNER_TYPE_POPUP,
		LORVERA_BANNER_TYPE_SURVEY
	}
	
	public static enum LorveraBannerCampaignType{
		LORVERA_CAMPAIGN_TYPE_IMAGE, 
		LORVERA_CAMPAIGN_TYPE_HTML, 
		LORVERA_CAMPAIGN_TYPE_VIDEO,
		LORVERA_CAMPAIGN_TYPE_MRAID,
		LORVERA_CAMPAIGN_TYPE_UNKNOWN
	}
	
	public static enum LorveraBannerAPIType{
		LORVERA_BANNER_API_AD_SERVE,
		LORVERA_BANNER_API_SETTINGS,
		LORVERA_BANNER_API_UNKNOWN
	}
	
	/**
	 * getLorveraWebRequestActionType returns ERROR when nothing matches and never returns
	 * YOUTUBE_LINK. Each of the other constants comes from one of its tests.
	 */
	public static enum LorveraWebRequestActionType
	  {
	    LORVERA_WEB_REQUEST_ACTION_TYPE_ERROR,LORVERA_WEB_REQUEST_ACTION_TYPE_EXTERNAL_LINK,
	    LORVERA_WEB_REQUEST_ACTION_TYPE_MARKET_LINK,LORVERA_WEB_REQUEST_ACTION_TYPE_TELL_LINK,
	    LORVERA_WEB_REQUEST_ACTION_TYPE_SMS_LINK,LORVERA_WEB_REQUEST_ACTION_TYPE_INTERNAL_LINK,
	    LORVERA_WEB_REQUEST_ACTION_TYPE_VIDEO_LINK,LORVERA_WEB_REQUEST_ACTION_TYPE_YOUTUBE_LINK,
	    LORVERA_WEB_REQUEST_ACTION_TYPE_BANNER_ACTION_LINK,LORVERA_WEB_REQUEST_ACTION_TYPE_NORMAL_HTTP_LINK,
	    LORVERA_WEB_REQUEST_ACTION_TYPE_MRAID_ACCTION,LORVERA_WEB_REQUEST_ACTION_TYPE_LORVERA_ACTION,
	    LORVERA_WEB_REQUEST_ACTION_TYPE_EMAIL_LINK,LORVERA_WEB_REQUEST_ACTION_TYPE_INAPP_BROWSER_LINK;
	  }
	
	
	/*
	 * The MRAID API specification supplies a standard set of methods used to
	 * communicate between content and the host SDK. In the case of methods
	 * related to getting information about or interacting with the
	 * characteristics and features of the host device or environment the SDK
	 * needs to be queried.
	 */
	  
	public static boolean MRAID_SUPPORTED_FEATURES_SMS = true;
	/**
	 * These flags are public static but not final, so other code can change them at run time.
	 */
	public static boolean MRAID_SUPPORTED_FEATURES_TEL = true;
	public static boolean MRAID_SUPPORTED_FEATURES_CALENDAR = true;
	public static boolean MRAID_SUPPORTED_FEATURES_STOREPICTURE = false;
	public static boolean MRAID_SUPPORTED_FEATURES_INLINEVIDEO = true;

	/**
	 * The array references are final, but their elements can still be reassigned;
	 * LorveraClickHandler holds these same array objects.
	 */
	public static final String[] DIRECT_LOAD_LIST = new String[]{"http://","https://"};
		public static final String[] NEW_INTENT_LOAD_LIST = new String[]{".mp4",".3gp"};
		public static final String[] ANDROID_HANDLE_LIST = new String[]{"tel:","sms:","market:"};
	
		public static final String[] EXTERNAL_URL_PREFIX_LIST = new String[]{"http://external://","http://external//"};
		/**
		 * Matched with endsWith against the whole URL, before any fragment is removed.
		 */
		public static final String[] EXTERNAL_URL_SUFFIX_LIST = new String[]{"#.mp4"};
		public static final String[] INTERNAL_URL_PREFIX_LIST = new String[]{"http://internal://","http://internal//"};
		public static final String[] INAPP_BROWSER_PREFIX_LIST = new String[]{"http://iab://","http://iab//"};
		/**
		 * Matched with contains, so an entry may appear anywhere in the URL.
		 */
		public static final String[] LORVERA_ACTION_API_URL = new String[]{"trk.adserver.example/api/v1/rd", "/hmapi/api/"};

}

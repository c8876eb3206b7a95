/*
 * Turns one XML response string into a typed object: the string is fixed in the constructor, and
 * each getter builds a Simple XML Persister, reads the whole string into its own response class
 * and returns it, or prints the exception and returns null. Getters share no state but the string
 * and the last Persister, so any number can be called on one instance, each parsing from scratch.
 * Static helpers sit beside them: a login check that asks AjaxApi, substring tests on a string,
 * and a lookup from a content-type name to its language-specific drawable id.
 */
package com.dravara.hls.wish.ApiUtil;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dravara.hls.wish.ApiUtil.ApiXml.CheckPlay;
import com.dravara.hls.wish.ApiUtil.ApiXml.CheckVersion;
import com.dravara.hls.wish.ApiUtil.ApiXml.CreateRecurringPaymentsProfile;
import com.dravara.hls.wish.ApiUtil.ApiXml.GenraList;
import com.dravara.hls.wish.ApiUtil.ApiXml.IsMyFavorite;
import com.dravara.hls.wish.ApiUtil.ApiXml.Login;
import com.dravara.hls.wish.ApiUtil.ApiXml.MessageList;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieRating;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieWrap;
import com.dravara.hls.wish.ApiUtil.ApiXml.ObtainCustomerDetails;
import com.dravara.hls.wish.ApiUtil.ApiXml.Playback;
import com.dravara.hls.wish.ApiUtil.ApiXml.PurchasedList;
import com.dravara.hls.wish.ApiUtil.ApiXml.QueryFavorite;
import com.dravara.hls.wish.ApiUtil.ApiXml.RedeemPromotionCode;
import com.dravara.hls.wish.ApiUtil.ApiXml.Register2;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonWrap;
import com.dravara.hls.wish.ApiUtil.ApiXml.SetupPaymentAuthorization;
import com.dravara.hls.wish.ApiUtil.ApiXml.SubscribableMonthlyPlan;
import com.dravara.hls.wish.ApiUtil.ApiXml.SubscribableMonthlyPlanList;
import com.dravara.hls.wish.ApiUtil.ApiXml.SubscribableMonthlyPlanTitleList;
import com.dravara.hls.wish.ApiUtil.ApiXml.SuggestList;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserInfo;
import com.dravara.hls.wish.ApiUtil.ApiXml.UserProfile;
import com.dravara.hls.wish.ApiUtil.ApiXml.VideoBookmark;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlHelper {
    /**
     * Set once by the constructor and read by every getter; a null string makes each getter's read
     * fail inside its try, so each returns null.
     */
    private String xmlString;
    /**
     * Replaced by a new Persister in each getter, so no parser settings carry over between calls.
     */
    private Serializer serializer;

    public static boolean isLogin(){
        // Delegates to the AjaxApi singleton; it does not look at xmlString.
        return AjaxApi.getInstance().isLogin();
    }

    public XmlHelper(String XSting) {
        this.xmlString = XSting;
    }

    public static boolean isSeasonDetail(@NonNull String param) {
        // Case-sensitive substring test, so any text containing "seasonDetail" passes wherever it
        // appears; the @NonNull annotation doesn't stop a null argument at runtime, where contains
        // would throw.
        return param.contains("seasonDetail");
    }

    public static boolean isSeasonList(@NonNull String param) {
        // Same substring rule as isSeasonDetail, applied to "seasonList".
        return param.contains("seasonList");
    }

    public static Integer getVodTypeRes(String type) {
        if (type == null) {
            return null;
        }

        // Lowercased before matching because every VodType key is lowercase: "Credit" becomes
        // "credit" and returns CREDIT's drawable for the current language.
        type = type.toLowerCase();

        if (VodType.FREE_TO_WATCH.getType().equals(type)) {
            return VodType.FREE_TO_WATCH.getResId();
        } else if (VodType.CREDIT.getType().equals(type)) {
            return VodType.CREDIT.getResId();
        } else if (VodType.PAY_PER_RENT.getType().equals(type)) {
            return VodType.PAY_PER_RENT.getResId();
        } else if (VodType.HMV_FUN.getType().equals(type)) {
            return VodType.HMV_FUN.getResId();
        } else if (VodType.MOVIE_VOUCHER.getType().equals(type)) {
            return VodType.MOVIE_VOUCHER.getResId();
        } else if (VodType.VIP.getType().equals(type)) {
            return VodType.VIP.getResId();
        } else if (VodType.VIP_UNLIMITED_WATCH.getType().equals(type)) {
            return VodType.VIP_UNLIMITED_WATCH.getResId();
        } else {
            // Unknown names, including an empty string, give null, so callers must null-check the
            // Integer before using it as a resource id.
            return null;
        }
    }

    /**
     * A null return covers both XML that doesn't fit Result and a null xmlString; only the printed
     * stack trace tells them apart.
     */
    public Result getResult() {
        Result result = null;
        try {
            serializer = new Persister();
            result = serializer.read(Result.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Parsing is not cached: calling this twice reads the string twice and returns two separate
     * Login objects.
     */
    public Login getLogin() {
        Login login = null;
        try {
            serializer = new Persister();
            login = serializer.read(Login.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return login;
    }
    public CheckVersion getCheckVersion() {
        CheckVersion checkVersion = null;
        try {
            // Replaces whatever Persister an earlier getter left in serializer.
            serializer = new Persister();
            checkVersion = serializer.read(CheckVersion.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkVersion;
    }
    /**
     * Persister.read with a String source reads in strict mode, so an element or attribute the
     * UserInfo class doesn't map makes the read throw and this method return null.
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = null;
        try {
            serializer = new Persister();
            userInfo = serializer.read(UserInfo.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public GenraList getGenraList() {
        GenraList genraList = null;
        try {
            serializer = new Persister();
            genraList = serializer.read(GenraList.class, xmlString);
        } catch (Exception e) {
            // Errors go to standard error through printStackTrace, not to Log, and are never
            // rethrown.
            e.printStackTrace();
        }
        return genraList;
    }

    public MovieWrap getMovieWrap() {
        MovieWrap movieWrap = null;
        try {
            serializer = new Persister();
            movieWrap = serializer.read(MovieWrap.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return movieWrap;
    }

    /**
     * Any XML string can be offered here; this method doesn't check isSeasonList first, so
     * choosing between this and getMovieWrap is up to the caller.
     */
    public SeasonWrap getSeasonWrap() {
        SeasonWrap seasonWrap = null;
        try {
            serializer = new Persister();
            seasonWrap = serializer.read(SeasonWrap.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seasonWrap;
    }

    /**
     * The whole xmlString is parsed, not a fragment, so the document's root must map to
     * SeasonDetail.
     */
    public SeasonDetail getSeasonDetail() {
        SeasonDetail seasonDetail = null;
        try {
            serializer = new Persister();
            seasonDetail = serializer.read(SeasonDetail.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seasonDetail;
    }

    /**
     * Logs the raw XML under an empty tag before parsing. Then, only if parsing produced an
     * object, it logs each order-list entry with its index: two entries give "orderUri 0 = ..."
     * and "orderUri 1 = ...".
     */
    public MovieDetail getMovieDetail() {
        MovieDetail movieDetail = null;
        try {
            Log.d("", ">>>>>>>getMovieDetail xmlString = " + xmlString);
            serializer = new Persister();
            movieDetail = serializer.read(MovieDetail.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (movieDetail != null) {
            // This loop sits outside the try, so an exception thrown here is not caught by this
            // method; getOrderList is called again on every pass.
            for (int i = 0; i < movieDetail.getOrderList().size(); i++) {
                Log.d("", ">>>>>>>getMovieDetail orderUri " + i + " = " + movieDetail.getOrderList().get(i));
            }
        }

        return movieDetail;
    }

    /**
     * Nothing is thrown to the caller; catching Exception covers every error Persister raises
     * while reading.
     */
    public MovieRating getMovieRating() {
        MovieRating movieRating = null;
        try {
            serializer = new Persister();
            movieRating = serializer.read(MovieRating.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return movieRating;
    }

    public UserProfile getUserProfile() {
        UserProfile userProfile = null;
        try {
            serializer = new Persister();
            userProfile = serializer.read(UserProfile.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userProfile;
    }

    /**
     * Besides getMovieDetail, the only getter that logs the raw XML before parsing.
     */
    public CheckPlay getCheckPlay() {
        CheckPlay checkPlay = null;
        try {
            Log.d("", ">>>>>>>getCheckPlay xmlString = " + xmlString);
            serializer = new Persister();
            checkPlay = serializer.read(CheckPlay.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkPlay;
    }

    /**
     * The returned Playback is a fresh object on each call; changes to it don't affect later calls
     * on this helper.
     */
    public Playback getPlayback() {
        Playback playback = null;
        try {
            serializer = new Persister();
            playback = serializer.read(Playback.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playback;
    }

    public SuggestList getSuggestList() {
        SuggestList suggestList = null;
        try {
            serializer = new Persister();
            suggestList = serializer.read(SuggestList.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestList;
    }

    /**
     * Null signals a failed read, not an empty result; a valid document with no entries still
     * produces an object if the QueryFavorite mapping accepts it.
     */
    public QueryFavorite getQueryFavorite() {
        QueryFavorite queryFavorite = null;
        try {
            serializer = new Persister();
            queryFavorite = serializer.read(QueryFavorite.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryFavorite;
    }

    public PurchasedList getPurchasedList() {
        PurchasedList purchasedList = null;
        try {
            serializer = new Persister();
            purchasedList = serializer.read(PurchasedList.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchasedList;
    }

    public RedeemPromotionCode getRedeemPromotionCode() {
        RedeemPromotionCode redeemPromotionCode = null;
        try {
            serializer = new Persister();
            redeemPromotionCode = serializer.read(RedeemPromotionCode.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return redeemPromotionCode;
    }

    /**
     * Reads MessageList under the same strict rule, so an element the class doesn't map makes this
     * return null.
     */
    public MessageList getMessageList() {
        MessageList messageList = null;
        try {
            serializer = new Persister();
            messageList = serializer.read(MessageList.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }


    public IsMyFavorite getIsMyFavorite() {
        IsMyFavorite isMyFavorite = null;
        try {
            serializer = new Persister();
            isMyFavorite = serializer.read(IsMyFavorite.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMyFavorite;
    }

    public VideoBookmark getVideoBookmark() {
        VideoBookmark videoBookmark = null;
        try {
            serializer = new Persister();
            videoBookmark = serializer.read(VideoBookmark.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoBookmark;
    }

    /**
     * A null here reflects a parse failure; any outcome the server reports is only visible in a
     * successfully parsed object.
     */
    public SetupPaymentAuthorization getSetupPaymentAuthorization() {
        SetupPaymentAuthorization setupPaymentAuthorization = null;
        try {
            serializer = new Persister();
            setupPaymentAuthorization = serializer.read(SetupPaymentAuthorization.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setupPaymentAuthorization;
    }

    public ObtainCustomerDetails getObtainCustomerDetails() {
        ObtainCustomerDetails obtainCustomerDetails = null;
        try {
            serializer = new Persister();
            obtainCustomerDetails = serializer.read(ObtainCustomerDetails.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obtainCustomerDetails;
    }

    public CreateRecurringPaymentsProfile getCreateRecurringPaymentsProfile() {
        CreateRecurringPaymentsProfile createRecurringPaymentsProfile = null;
        try {
            serializer = new Persister();
            createRecurringPaymentsProfile = serializer.read(CreateRecurringPaymentsProfile.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createRecurringPaymentsProfile;
    }

    public SubscribableMonthlyPlan getSubscribableMonthlyPlan() {
        SubscribableMonthlyPlan subscribableMonthlyPlan = null;
        try {
            serializer = new Persister();
            subscribableMonthlyPlan = serializer.read(SubscribableMonthlyPlan.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscribableMonthlyPlan;
    }

    /**
     * The plan, plan-list and title-list responses each have their own class; reading one document
     * with a different getter succeeds only if that class's mapping fits the document.
     */
    public SubscribableMonthlyPlanList getSubscribableMonthlyPlanList() {
        SubscribableMonthlyPlanList subscribableMonthlyPlanList = null;
        try {
            serializer = new Persister();
            subscribableMonthlyPlanList = serializer.read(SubscribableMonthlyPlanList.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscribableMonthlyPlanList;
    }

    public SubscribableMonthlyPlanTitleList getSubscribableMonthlyPlanTitleList() {
        SubscribableMonthlyPlanTitleList subscribableMonthlyPlanTitleList = null;
        try {
            serializer = new Persister();
            subscribableMonthlyPlanTitleList = serializer.read(SubscribableMonthlyPlanTitleList.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscribableMonthlyPlanTitleList;
    }

    /**
     * Like every getter, it constructs its own Persister, so helpers built on different strings
     * share no parser.
     */
    public Register2 getRegister2() {
        Register2 register2 = null;
        try {
            serializer = new Persister();
            register2 = serializer.read(Register2.class, xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return register2;
    }
}

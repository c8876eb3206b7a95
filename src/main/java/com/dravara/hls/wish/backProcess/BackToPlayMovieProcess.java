/*
 * Pays for a movie and then opens its playback screen when a back action runs. back calls
 * MovieDaemon.payForMovie. On success it reads the check-play block, takes its ad tag, requests
 * the redirect URL, and passes the playback URL from that reply to play. play resolves a VAST URL
 * through LorveRaHelper and only then starts PlayMovieActivity. Title, director and image URL are
 * copied from the MovieDetail once, at construction.
 */
package com.dravara.hls.wish.backProcess;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.ApiUtil.ApiXml.CheckPlay;
import com.dravara.hls.wish.ApiUtil.ApiXml.Lorvera;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.Result;
import com.dravara.hls.wish.ApiUtil.XmlHelper;
import com.dravara.hls.wish.IBackProcessor;
import com.dravara.hls.wish.PlayMovieActivity;
import com.dravara.hls.wish.ProgressAppCompatActivity;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.daemon.MovieDaemon;
import com.dravara.hls.wish.lorvera.AdTag;
import com.dravara.hls.wish.lorvera.LorveRaHelper;

public class BackToPlayMovieProcess implements IBackProcessor {
    private final String programGuid;
    private final String payment;//非试看时，收看该影片需要支付的费用
    private final boolean isTrailer;//是否为试看
    private final String startPosition;//从第几秒鐘開始播放
    private final String endPosition;//播放到第几秒鐘


    private final String title;
    private final String director;
    private final String imageUrl;

    /**
     * movieDetail must be non-null because its getters are called here. Only the three strings are
     * kept, so later changes to that object do not reach this processor.
     */
    public BackToPlayMovieProcess(MovieDetail movieDetail, String programGuid, String payment, boolean isTrailer, String startPosition, String endPosition) {
        this.programGuid = programGuid;
        this.payment = payment;
        this.isTrailer = isTrailer;
        this.startPosition = startPosition;
        this.endPosition = endPosition;

        title = movieDetail.getTitle();
        director = movieDetail.getDirector();
        imageUrl = movieDetail.getgCastImageURL();
    }

    @Override
    public void back(final Context context) {
        // Payment failures and network errors are handled inside payForMovie, which hides the
        // loading indicator and shows a toast, so this lambda runs only on success.
        MovieDaemon.getsInstance().payForMovie(context, programGuid, payment,
                (Result result, XmlHelper xmlHelper) -> {
            CheckPlay checkPlay = xmlHelper.getCheckPlay();
            // The ad tag is read before the redirect request is sent. It may be null when the
            // check-play result has no Lorvera block.
            final AdTag lorveraAdTag = getAdTag(checkPlay);
            AjaxApi.getInstance().getString(Uri.parse(checkPlay.getRedirectURL()), "DETAIL", new AjaxApi.ResponseListener() {
                @Override
                public void onStart() {
                    // When the context is a ProgressAppCompatActivity, the loading indicator is
                    // shown again for this second request. onResponse hides it normally, and the
                    // failure paths hide it at once.
                    if(context instanceof ProgressAppCompatActivity){
                        ((ProgressAppCompatActivity)context).showLoading();
                    }
                }

                @Override
                public void onResponse(String response) {
                    if(context instanceof ProgressAppCompatActivity){
                        ((ProgressAppCompatActivity)context).hideLoading();
                    }
                }

                @Override
                public void onSuccess(Result result, XmlHelper xmlHelper) {
                    //播放
                    play(context, xmlHelper.getPlayback().getUrl(), programGuid, isTrailer, lorveraAdTag);
                }

                @Override
                public void onFailed(String s, String s1, XmlHelper xmlHelper) {
                    if(context instanceof ProgressAppCompatActivity){
                        ((ProgressAppCompatActivity)context).hideLoadingImmediately();
                    }
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(VolleyError volleyError) {
                    if(context instanceof ProgressAppCompatActivity){
                        ((ProgressAppCompatActivity)context).hideLoadingImmediately();
                    }
                    Toast.makeText(context, context.getString(R.string.app_network_fail), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * Returns null when the check-play result has no Lorvera section.
     */
    private AdTag getAdTag(CheckPlay checkPlay){
        Lorvera lorvera = checkPlay.getLorvera();
        return lorvera != null ? lorvera.toAdTag() : null;
    }

    /**
     * The programGuid and isTrailer parameters carry the same values as the fields. Title,
     * director, imageUrl, startPosition and endPosition come from the fields. The activity starts
     * inside the LorveRaHelper callback, so nothing plays until that callback supplies a VAST URL.
     * adTag may be null here when the check-play result had no Lorvera section.
     */
    private void play(Context context, String url, String programGuid, boolean isTrailer, AdTag adTag) {
        LorveRaHelper.getVastUrl(context, adTag, (vastUrl) -> {
            context.startActivity(PlayMovieActivity.CreateIntent.of(context, url, programGuid, title, director, imageUrl, isTrailer, vastUrl, startPosition, endPosition));
        });
    }
}

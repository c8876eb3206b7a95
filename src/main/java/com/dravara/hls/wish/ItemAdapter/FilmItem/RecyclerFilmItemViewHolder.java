/*
 * Holds the views of one film row and fills them from the fields the list adapter passes in.
 * newInstance looks up the cover, text and icon views once and gives the cover a placeholder for
 * its default and error states. Each setItemRes call then writes every field, blanks the ones
 * whose value is null and installs or removes the row's click handler. A click opens the detail
 * screen through SeasonDetailActivity.getDetailIntent, carrying title, programGuid and, in the
 * longer overload, categoryName.
 */
package com.dravara.hls.wish.ItemAdapter.FilmItem;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.SeasonDetailActivity;

class RecyclerFilmItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Root row view, used to find the duration container on each bind and to receive the click
     * listener for the whole row.
     */
    private View holder;
    private NetworkImageView mItemImageView;
    private TextView mTitle;
    private TextView mClassName;
    private TextView mYear;
    private TextView mDirector;
    private TextView mActor;
    private TextView mDuration;
    private ImageView mVodTypeImage;
    /**
     * Origin tag from the adapter, passed on to every detail intent this row starts.
     */
    private final String from;

    private RecyclerFilmItemViewHolder(View holder, NetworkImageView itemImageView, TextView title, TextView className, TextView director, TextView actor, TextView duration, TextView year, ImageView vodTypeImage, String from) {
        super(holder);
        this.holder = holder;
        this.mItemImageView = itemImageView;
        this.mTitle = title;
        this.mClassName = className;
        this.mYear = year;
        this.mDirector = director;
        this.mActor = actor;
        this.mDuration = duration;
        this.mVodTypeImage = vodTypeImage;
        this.from = from;
    }

    public static RecyclerFilmItemViewHolder newInstance(View itemView, String from) {
        NetworkImageView itemImageView = (NetworkImageView) itemView.findViewById(R.id.film_cover);
        itemImageView.setDefaultImageResId(R.drawable.preload_image_hmvod);
        itemImageView.setErrorImageResId(R.drawable.preload_image_hmvod);
        TextView mTitle = itemView.findViewById(R.id.filmlist_item_title);
        TextView mClassName = itemView.findViewById(R.id.filmlist_item_class);
        TextView mYear = itemView.findViewById(R.id.filmlist_item_year);
        TextView mDirector = itemView.findViewById(R.id.filmlist_item_director);
        TextView mActor = itemView.findViewById(R.id.filmlist_item_actor);
        TextView mDurator = itemView.findViewById(R.id.filmlist_item_duration);
        ImageView vodTypeImage = itemView.findViewById(R.id.vodTypeImage);
        // The constructor takes duration before year, so this argument order must follow its
        // parameter list rather than the order in which the views were found.
        return new RecyclerFilmItemViewHolder(itemView, itemImageView, mTitle, mClassName, mDirector, mActor, mDurator, mYear, vodTypeImage, from);
    }

    /**
     * Holders are recycled, so each branch below either writes a value or blanks the view, and no
     * text from a previously bound item remains; the cover is only updated when url is non-null.
     */
    void setItemRes(final String detailUrl, final String url, final String programGuid, final String title, final String className, String director, String actor, final String duration, String year, Integer vodType) {

        if (url != null) {
            mItemImageView.setImageUrl(url, AjaxApi.getInstance().getImageLoader());
        }

        mTitle.setText(title);

        mClassName.setText(className);

        if (year != null) {
            mYear.setText(year);
        } else {
            mYear.setText("");
        }

        if (director != null) {
            mDirector.setText(director);
        } else {
            mDirector.setText("");
        }

        if (actor != null) {
            mActor.setText(actor);
        } else {
            mActor.setText("");
        }

        // With no duration the whole container is hidden, not just the text; the container is
        // looked up on every bind because no reference to it is kept.
        if (null != duration) {
            holder.findViewById(R.id.filmlist_container_duration).setVisibility(View.VISIBLE);
            mDuration.setText(duration);
        } else {
            holder.findViewById(R.id.filmlist_container_duration).setVisibility(View.GONE);
            mDuration.setText("");
        }

        // vodType is used directly as a drawable resource id. A null value clears the icon.
        if (vodType != null) {
            mVodTypeImage.setImageResource(vodType);
        } else {
            mVodTypeImage.setImageDrawable(null);
        }

        // Rows without a programGuid get no click handler, and clearing it here stops a recycled
        // row from opening the detail of the item it showed before.
        if (programGuid != null) {
            holder.setOnClickListener(v -> {

                // The lambda captures this call's arguments, and each bind replaces the listener,
                // so a click always uses the values from the latest bind.
                Intent mIntent = SeasonDetailActivity.getDetailIntent(itemView.getContext(), detailUrl, from);
                mIntent.putExtra("title", title);
                mIntent.putExtra("programGuid", programGuid);
                itemView.getContext().startActivity(mIntent);
            });
        } else {
            holder.setOnClickListener(null);
        }
    }

    /**
     * Same binding as the ten-argument overload; the only difference is that categoryName is added
     * to the detail intent.
     */
    void setItemRes(final String detailUrl, final String url, final String programGuid, final String title, final String className, String director, String actor, final String duration, String year, Integer vodType, String categoryName) {

        if (url != null) {
            mItemImageView.setImageUrl(url, AjaxApi.getInstance().getImageLoader());
        }

        mTitle.setText(title);

        mClassName.setText(className);

        if (year != null) {
            mYear.setText(year);
        } else {
            mYear.setText("");
        }

        if (director != null) {
            mDirector.setText(director);
        } else {
            mDirector.setText("");
        }

        if (actor != null) {
            mActor.setText(actor);
        } else {
            mActor.setText("");
        }

        if (null != duration) {
            holder.findViewById(R.id.filmlist_container_duration).setVisibility(View.VISIBLE);
            mDuration.setText(duration);
        } else {
            holder.findViewById(R.id.filmlist_container_duration).setVisibility(View.GONE);
            mDuration.setText("");
        }

        if (vodType != null) {
            mVodTypeImage.setImageResource(vodType);
        } else {
            mVodTypeImage.setImageDrawable(null);
        }

        if (programGuid != null) {
            holder.setOnClickListener(v -> {

                Intent mIntent = SeasonDetailActivity.getDetailIntent(itemView.getContext(), detailUrl, from);
                mIntent.putExtra("title", title);
                mIntent.putExtra("programGuid", programGuid);
                mIntent.putExtra("categoryName", categoryName);
                itemView.getContext().startActivity(mIntent);


            });
        } else {
            holder.setOnClickListener(null);
        }
    }

}

/*
 * Holds the cover, title and icon views of one grid cell and fills them on each bind. newInstance
 * finds the views once and gives the cover a placeholder for its default and error states.
 * setItemRes then sets the image URL, title and icon and attaches a click handler that opens the
 * detail screen via SeasonDetailActivity.getDetailIntent.
 */
package com.dravara.hls.wish.ItemAdapter.GridFilmItem;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dravara.hls.wish.ApiUtil.AjaxApi;
import com.dravara.hls.wish.R;
import com.dravara.hls.wish.SeasonDetailActivity;

class RecyclerFilmItemGridViewHolder extends RecyclerView.ViewHolder {

    private NetworkImageView itemImageView;
    private TextView titleTextView;
    private ImageView vodTypeImageView;
    /**
     * Origin tag from the adapter, passed to every detail intent started from this cell.
     */
    private final String from;

    private RecyclerFilmItemGridViewHolder(View view, NetworkImageView itemImageView, TextView textView, ImageView vodTypeImageView, String from) {
        super(view);
        this.itemImageView = itemImageView;
        this.titleTextView = textView;
        this.vodTypeImageView = vodTypeImageView;
        this.from = from;
    }

    public static RecyclerFilmItemGridViewHolder newInstance(View itemView, String from) {
        NetworkImageView itemImageView = (NetworkImageView) itemView.findViewById(R.id.film_cover);
        itemImageView.setDefaultImageResId(R.drawable.preload_image_hmvod);
        itemImageView.setErrorImageResId(R.drawable.preload_image_hmvod);
        TextView titleTextView = itemView.findViewById(R.id.filmlist_item_title);
        ImageView vodTypeImageView = itemView.findViewById(R.id.vodTypeImage);
        return new RecyclerFilmItemGridViewHolder(itemView, itemImageView, titleTextView, vodTypeImageView, from);
    }

    /**
     * Unlike the list row, url is passed to the image view even when null, and the click target is
     * the cover image rather than the whole cell.
     */
    void setItemRes(final String detailUrl, String url, final String programGuid, final String title, Integer vodType) {
        itemImageView.setImageUrl(url, AjaxApi.getInstance().getImageLoader());
        titleTextView.setText(title);

        // vodType is used as a drawable resource id. A null value clears the icon.
        if (vodType != null) {
            vodTypeImageView.setImageResource(vodType);
        } else {
            vodTypeImageView.setImageDrawable(null);
        }

        // Without a programGuid the listener is removed, so a recycled cell cannot open the item
        // it showed before. With one, the click builds the intent from the clicked view's context
        // and the values captured from this call.
        if (programGuid != null) {
            itemImageView.setOnClickListener(v -> {
                Intent mIntent = SeasonDetailActivity.getDetailIntent(v.getContext(), detailUrl, from);
                mIntent.putExtra("title", title);
                mIntent.putExtra("programGuid", programGuid);
                v.getContext().startActivity(mIntent);


            });
        } else {
            itemImageView.setOnClickListener(null);
        }
    }

    /**
     * Identical to the five-argument overload except that categoryName is also put on the detail
     * intent.
     */
    void setItemRes(final String detailUrl, String url, final String programGuid, final String title, Integer vodType, String categoryName) {
        itemImageView.setImageUrl(url, AjaxApi.getInstance().getImageLoader());
        titleTextView.setText(title);

        if (vodType != null) {
            vodTypeImageView.setImageResource(vodType);
        } else {
            vodTypeImageView.setImageDrawable(null);
        }

        if (programGuid != null) {
            itemImageView.setOnClickListener(v -> {
                Intent mIntent = SeasonDetailActivity.getDetailIntent(v.getContext(), detailUrl, from);
                mIntent.putExtra("title", title);
                mIntent.putExtra("programGuid", programGuid);
                mIntent.putExtra("categoryName", categoryName);
                v.getContext().startActivity(mIntent);
            });
        } else {
            itemImageView.setOnClickListener(null);
        }

    }
}

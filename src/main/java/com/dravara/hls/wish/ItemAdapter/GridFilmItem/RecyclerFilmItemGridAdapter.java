/*
 * Grid counterpart of the film list adapter. It inflates recycler_grid_film_item, wraps it in
 * RecyclerFilmItemGridViewHolder and binds the cover URL, title, programGuid, detail URL, icon
 * type and optional categoryName from each map.
 */
package com.dravara.hls.wish.ItemAdapter.GridFilmItem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dravara.hls.wish.R;

import java.util.List;
import java.util.Map;

public class RecyclerFilmItemGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String mFrom;
    private final List<Map<String, String>> mItemList;

    public RecyclerFilmItemGridAdapter(List<Map<String, String>> mItemList, String from) {
        this.mItemList = mItemList;
        this.mFrom = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecyclerFilmItemGridViewHolder.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_grid_film_item, parent, false), mFrom);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerFilmItemGridViewHolder viewHolder = ((RecyclerFilmItemGridViewHolder) holder);
        // Each field fetches the entry at position again, and there is no null check, so every
        // entry has to be a non-null map.
        String url = mItemList.get(position).get("url");
        String programGuid = mItemList.get(position).get("programGuid");
        String title = mItemList.get(position).get("title");
        String detailUrl = mItemList.get(position).get("detailUrl");

        Integer vodType = null;
        try {
            // Integer.parseInt throws NumberFormatException both for a missing key (null) and for
            // non-numeric text such as "abc", so either case leaves vodType null and the icon is
            // cleared.
            vodType = Integer.parseInt(mItemList.get(position).get("vodTypeRes"));
        } catch (NumberFormatException e) {
            //ignore
        }

        // A non-null categoryName selects the overload that also passes it to the detail intent.
        if (mItemList.get(position).get("categoryName") != null) {
            viewHolder.setItemRes(detailUrl, url, programGuid, title, vodType, mItemList.get(position).get("categoryName"));
        } else {
            viewHolder.setItemRes(detailUrl, url, programGuid, title, vodType);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }
}

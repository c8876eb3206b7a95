/*
 * Binds a list of string maps to film rows in a RecyclerView. Each row is inflated from
 * recycler_film_item and wrapped by RecyclerFilmItemViewHolder together with the origin tag given
 * at construction. Binding reads fixed keys from the map, turns the vodTypeRes text into an
 * Integer and picks the setItemRes overload by whether categoryName is present.
 */
package com.dravara.hls.wish.ItemAdapter.FilmItem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dravara.hls.wish.R;
import com.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecyclerFilmItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String mFrom;
    private List<Map<String, String>> mItemList = new ArrayList<>();

    /**
     * The list is kept by reference rather than copied, and from is handed to every holder this
     * adapter creates.
     */
    public RecyclerFilmItemAdapter(List<Map<String, String>> mItemList, String from) {
        this.mItemList = mItemList;
        this.mFrom = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecyclerFilmItemViewHolder.newInstance(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_film_item, parent, false), mFrom);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerFilmItemViewHolder viewHolder = ((RecyclerFilmItemViewHolder) holder);

        Map<String, String> item = mItemList.get(position);

        // A null entry skips binding entirely; any exception thrown while reading or binding is
        // printed and swallowed, so it never leaves onBindViewHolder.
        if (item != null) {
            try {
                String url = item.get("url");
                String programGuid = item.get("programGuid");
                String title = item.get("title");
                String className = item.get("className");
                String year = item.get("year");
                String director = item.get("director");
                String actor = item.get("actor");
                String duration = item.get("duration");
                String detailUrl = item.get("detailUrl");
                String vodTypeRes = item.get("vodTypeRes");

                Integer vodType = null;
                // Only text that CommonUtils.isNumber accepts is parsed; anything else, or a
                // missing key, leaves vodType null and the holder clears the icon.
                if (vodTypeRes != null && CommonUtils.isNumber(vodTypeRes)) {
                    vodType = Integer.parseInt(vodTypeRes);
                }

                // A present categoryName selects the longer overload, which also puts the category
                // on the detail intent.
                if (item.get("categoryName") != null) {
                    viewHolder.setItemRes(detailUrl, url, programGuid, title, className, director, actor, duration, year, vodType, item.get("categoryName"));
                } else {
                    viewHolder.setItemRes(detailUrl, url, programGuid, title, className, director, actor, duration, year, vodType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItemList == null ? 0 : mItemList.size();
    }
}

/*
 * Lays out a season's episodes as numbered square cells, sized at construction so that six fit
 * across the screen, and reports a tap on any cell to the callback as a play request. Each cell is
 * labelled with its position plus one and shows a VIP marker unless the episode's type is free to
 * watch.
 */
package com.dravara.hls.wish.ItemAdapter.SeasonItem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.ApiXml.SeasonDetail;
import com.dravara.hls.wish.ApiUtil.VodType;
import com.dravara.hls.wish.R;
import com.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class SeasonEpisodeNumberGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = SeasonEpisodeNumberGridAdapter.class.getCanonicalName();
    private Context context;
    private List<SeasonDetail.Program> programList = new ArrayList<>();
    private SeasonEpisodeNumCallback callback;

    //动态调整每个item的宽高
    private int perWidth = 60;
    /**
     * The 60-pixel defaults are always replaced in the constructor by the computed cell size.
     */
    private int perHeight = 60;
    /**
     * One LayoutParams instance is built once and set on every cell's root.
     */
    private RelativeLayout.LayoutParams params;

    public SeasonEpisodeNumberGridAdapter(Context context, List<SeasonDetail.Program> data) {
        this.context = context;
        if (null != data) {
            programList = data;
        }

        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float density = dm.density;     // 屏幕密度
        int screenWidth = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        // Six equal cells across, after 34 dp of margins, using integer division. For example, on
        // a 1080 px wide screen where 34 dp converts to 102 px, each cell is (1080 - 102) / 6 =
        // 163 px, and the height is the same.
        perWidth = (screenWidth - SizeUtils.dp2px(context, 34.0F)) / 6;
        perHeight = perWidth;

        Log.e(TAG, "------>perWidth =" + perWidth);
        params = new RelativeLayout.LayoutParams(
                perWidth,                    // 宽
                perHeight                   // 高
        );
    }


    /**
     * Only swaps the list reference and does not notify, so the caller must refresh the grid.
     */
    public void setData(List<SeasonDetail.Program> data) {
        this.programList = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_season_detail_episode_number, parent, false);

        return new EpisodeNumberItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder helper, int position) {
        EpisodeNumberItemViewHolder holder = (EpisodeNumberItemViewHolder) helper;
        final SeasonDetail.Program program = programList.get(position);

        holder.root.setLayoutParams(params);
        holder.root.setOnClickListener(v -> {
            if (null != callback) {
                callback.onPlayButtonClicked(program, position);
            }
        });

        // The label comes from the position, not the program data, so position 0 shows "1".
        holder.tv_episode.setText("" + (position + 1));
        // The type is lowercased before comparing it with VodType.FREE_TO_WATCH. Visibility is set
        // in both branches because holders are recycled.
        if (program.getVodType().toLowerCase().equals(VodType.FREE_TO_WATCH.getType())) {
            holder.tv_vip.setVisibility(View.GONE);
        } else {
            holder.tv_vip.setVisibility(View.VISIBLE);
        }


    }


    @Override
    public int getItemCount() {
        return null == programList ? 0 : programList.size();
    }

    public void setSeasonEpisodeNumCallback(SeasonEpisodeNumCallback seasonEpisodeNumCallback) {
        this.callback = seasonEpisodeNumCallback;
    }

    public interface SeasonEpisodeNumCallback {
        void onPlayButtonClicked(SeasonDetail.Program p, int position);
    }

    public class EpisodeNumberItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private TextView tv_episode;
        private TextView tv_vip;


        EpisodeNumberItemViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            tv_episode = itemView.findViewById(R.id.tv_episode);
            tv_vip = itemView.findViewById(R.id.tv_vip);

        }

    }


}

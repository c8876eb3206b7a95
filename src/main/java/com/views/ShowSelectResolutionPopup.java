/*
 * Shows a full-width popup listing a movie's non-trailer orders as resolution labels, and passes
 * the tapped Order to a listener. The constructor copies the incoming orders into mOrderList,
 * leaving out trailers. The adapter and the click handler both index that filtered list, so a row
 * position always refers to the filtered order, not the original one. Labels come from
 * getVideoType, the current order is highlighted by reference identity, and showing or dismissing
 * the popup fades the host window between full and half alpha.
 */
package com.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail;
import com.dravara.hls.wish.ApiUtil.ApiXml.MovieDetail.Order;
import com.dravara.hls.wish.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.helper.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShowSelectResolutionPopup extends PopupWindow implements View.OnClickListener{
    private Context mContext;
    private View view;
    private RecyclerView rv_resolution;
    private OnResolutionItemSelectListener onResolutionItemSelectListener;
    /**
     * Filtered copy, owned by this popup, that backs the adapter; the caller's list is never
     * changed.
     */
    private List<Order> mOrderList = new ArrayList<>();

    private ResolutionAdapter resolutionAdapter;
    /**
     * Compared by reference in convert, so only the same Order object passed in gets the
     * highlight.
     */
    private MovieDetail.Order curOrder;

    public ShowSelectResolutionPopup(Context context, List<MovieDetail.Order> orderList, MovieDetail.Order order) {
        super(context);
        this.mContext = context;
        this.curOrder = order;
        // Filtering example: orders of type [trailer, sd, hd] become [sd, hd], so tapping position
        // 0 reports the sd order.
        for (int i=0;i<orderList.size();i++){
            Order _order = orderList.get(i);
            if (!isTrailer(_order))//过滤掉预告片
                mOrderList.add(_order);
        }
        initPopup();
        setPopupWindow();
    }

    private void initPopup() {
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_select_resolution, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rv_resolution = (RecyclerView)view.findViewById(R.id.rv_resolution);
        rv_resolution.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        resolutionAdapter = new ResolutionAdapter(R.layout.item_select_resolution,mOrderList);
        rv_resolution.setAdapter(resolutionAdapter);
        // The listener is read at tap time and is optional; dismiss runs either way, so every row
        // tap closes the popup.
        resolutionAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (onResolutionItemSelectListener != null){
                // The position indexes the filtered list, which the adapter also uses, so the row
                // shown and the Order reported always match.
                onResolutionItemSelectListener.onItemSelect(mOrderList.get(position));
            }
            dismiss();
        });
    }

    /**
     * Case-insensitive with Locale.ROOT, so "Trailer" and "TRAILER" both match, but there is no
     * trim, so " trailer" is kept.
     */
    private boolean isTrailer(MovieDetail.Order order) {
        return order.getDisplayType().toLowerCase(Locale.ROOT).equals("trailer");
    }

    private String getVideoType(MovieDetail.Order order) {
        // Trims and lowercases before matching, so "HD " becomes "hd" and gets the 1080 label. A
        // type that matches none of the branches, for example "uhd", keeps the default 720 label.
        String display = order.getDisplayType().trim().toLowerCase();
        String playText_number = mContext.getString(R.string.movie_type_hd_720);
        if (display.equals("sd"))
            playText_number = mContext.getString(R.string.movie_type_sd_480);
        else if (display.equals("hd"))
            playText_number = mContext.getString(R.string.movie_type_hd_1080);
        else if (display.equals("720"))
            playText_number = mContext.getString(R.string.movie_type_hd_720);
        else if(display.equals("4k"))
            playText_number = mContext.getString(R.string.movie_type_hd_4k);

        return playText_number;
    }

    private void setPopupWindow() {
        this.setContentView(view);
        this.setBackgroundDrawable(new ColorDrawable(0)); //设置背景透明
        this.setFocusable(true);//点击外部popuWindow是否消失，只要不是popuWindow内容部分和设置了背景的部分，点击都可以消失
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.popWindow_anim_style);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_cancel){
            dismiss();
        }
    }

    public void setOnResolutionItemSelectListener(OnResolutionItemSelectListener onResolutionItemSelectListener) {
        this.onResolutionItemSelectListener = onResolutionItemSelectListener;
    }

    /**
     * Rows come from the item_select_resolution layout, which must contain tv_resolution and
     * view_line.
     */
    private class ResolutionAdapter extends BaseQuickAdapter<Order,BaseViewHolder> {

        public ResolutionAdapter(int layoutResId, @Nullable List<Order> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Order item) {
            TextView tv_resolution = helper.getView(R.id.tv_resolution);
            View view_line = helper.getView(R.id.view_line);
            tv_resolution.setText(getVideoType(item));
            // Hides the divider only under the last row of the filtered list; with [sd, hd], row 1
            // has no line.
            if (helper.getPosition() == mOrderList.size()-1){
                view_line.setVisibility(View.GONE);
            }
            else{
                view_line.setVisibility(View.VISIBLE);
            }

            // Reference equality, not equals: a different Order object with the same content is
            // not highlighted.
            if (curOrder !=null && curOrder ==item)
                tv_resolution.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
    }

    public interface OnResolutionItemSelectListener{
        void onItemSelect(Order order);

    }

    /**
     * Same dimming as in the area popup: animates the host Activity window's alpha from start to
     * end over 550 ms, rewriting the window attributes on each frame.
     */
    private void changeBackground(float start,float end) {
        final Window localWindow = ((Activity) mContext).getWindow();
        ValueAnimator localValueAnimator = ValueAnimator.ofFloat(start, end);
        localValueAnimator.setDuration(550L);
        localValueAnimator.addUpdateListener(animation -> {
            WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
            localLayoutParams.alpha = (float) animation.getAnimatedValue();
            localWindow.setAttributes(localLayoutParams);
        });
        localValueAnimator.start();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims the host window from 1.0 to 0.5 once the popup is shown.
        changeBackground(1.0F, 0.5F);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancel and row taps both call this override, so the window's alpha goes back from 0.5 to
        // 1.0 on either path.
        changeBackground(0.5F, 1.0F);
    }
}

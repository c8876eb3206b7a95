/*
 * Shows a full-width popup listing two area names and reports the tapped one to a listener as the
 * code string "852" or "853". The constructor turns the incoming code into a display name used to
 * highlight the current row, fills the list, then calls initPopup before setPopupWindow, because
 * the latter installs the view the former inflates. Showing the popup dims the host window to half
 * alpha, and dismissing it fades the window back to full.
 */
package com.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.dravara.hls.wish.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.helper.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectAreaPopup extends PopupWindow implements View.OnClickListener{
    private Context mContext;
    private View view;
    private RecyclerView rv_area;
    private OnAreaItemSelectListener onAreaItemSelectListener;
    private List<String> areas = new ArrayList<>();
    private AreaAdapter areaAdapter;
    /**
     * Holds a display name rather than a code, because convert compares it with each row's text to
     * pick the highlighted row.
     */
    private String curArea;

    public ShowSelectAreaPopup(Context context,String cur) {
        super(context);
        this.mContext = context;
        // Any code other than "853" falls back to the first area's name, so "852" and "" both
        // highlight row 0; cur must not be null since equals is called on it.
        if (cur.equals("852")){
            curArea= mContext.getString(R.string.area_hk);
        }
        else if (cur.equals("853")){
            curArea= mContext.getString(R.string.area_macau);
        }
        else {
            curArea= mContext.getString(R.string.area_hk);
        }
        // The order here is a contract with the click handler below, which maps position 0 to
        // "852" and every other position to "853".
        areas.add(context.getString(R.string.area_hk));
        areas.add(context.getString(R.string.area_macau));
        initPopup();
        setPopupWindow();
    }

    private void initPopup() {
        // Inflated with no parent, so the popup's size comes from setWidth and setHeight in
        // setPopupWindow.
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_select_area, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rv_area = (RecyclerView)view.findViewById(R.id.rv_area);
        rv_area.setLayoutManager(new WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        areaAdapter =new AreaAdapter(R.layout.item_select_area,areas);
        rv_area.setAdapter(areaAdapter);
        // The listener is optional and read at tap time, so it may be set after construction;
        // dismiss runs either way, so any row tap closes the popup. Tapping position 1 reports
        // "853".
        areaAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (onAreaItemSelectListener != null){
                if (position ==0){
                    onAreaItemSelectListener.onItemSelect("852");
                }
                else{
                    onAreaItemSelectListener.onItemSelect("853");
                }
            }
            dismiss();
        });
    }

    private void setPopupWindow() {
        this.setContentView(view);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置背景透明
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

    /**
     * Pass null to stop reporting selections; taps then only close the popup.
     */
    public void setOnAreaItemSelectListener(OnAreaItemSelectListener onAreaItemSelectListener) {
        this.onAreaItemSelectListener = onAreaItemSelectListener;
    }

    private class AreaAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

        public AreaAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Both child views come from the row layout item_select_area, so it must contain
            // tv_area and view_line.
            TextView tv_area = helper.getView(R.id.tv_area);
            View view_line = helper.getView(R.id.view_line);
            tv_area.setText(item);
            // Hides the divider on the last row only; with two areas, row 1 has no line and row 0
            // keeps it.
            if (helper.getPosition() == areas.size()-1){
                view_line.setVisibility(View.GONE);
            }
            else{
                view_line.setVisibility(View.VISIBLE);
            }

            // Only the row whose text matches curArea gets the accent color.
            if (curArea !=null && curArea.equals(item))
                tv_area.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }
    }

    public interface OnAreaItemSelectListener{
        void onItemSelect(String curArea);

    }

    /**
     * Fades the host window's alpha from start to end over 550 ms, so mContext must be an
     * Activity. Each frame rereads the window attributes and writes them back with the new alpha.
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
        // Runs after the popup is on screen, taking the host window from 1.0 to 0.5 alpha.
        changeBackground(1.0F, 0.5F);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancel and row taps both end here, so the window returns from 0.5 to 1.0 however the
        // popup closes.
        changeBackground(0.5F, 1.0F);
    }
}

/*
 * Draws divider lines between RecyclerView items, below each item, to its right, or both, using a
 * theme or custom drawable, a solid painted color, or both. getItemOffsets reserves a band of
 * mDividerHeight pixels on the matching sides, and onDraw paints into those bands beneath the item
 * views. The constructors fix the orientation and the divider source once; mDivider and mPaint are
 * each drawn whenever they are non-null.
 */
package com.dravara.hls.wish.ItemAdapter.SeasonItem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Looked up in the context's theme to get the platform list divider drawable used by default.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;
    private int mDividerHeight = 2;//分割线高度，默认为2px
    private Paint mPaint ;//分割线画笔
    private int mOrientation ;//列表的方向：RecyclerView.VERTICAL或RecyclerView.HORIZONTAL，-1表示两个方向都绘制

    /**
     * 默认分割线，两个方向都绘制
     */
    public DividerGridItemDecoration(Context context) {
        // -1 selects both directions; only this constructor can set it, since the two-argument one
        // rejects anything but VERTICAL or HORIZONTAL.
        mOrientation = -1 ;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 默认分割线：高度为2px
     * @param orientation 列表方向
     */
    public DividerGridItemDecoration(Context context, int orientation) {
        if(orientation!=RecyclerView.VERTICAL&&orientation!=RecyclerView.HORIZONTAL)
            throw new IllegalArgumentException("请输入正确的参数！") ;
        mOrientation = orientation ;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 自定义分割线
     * @param orientation 列表方向
     * @param drawableId  分割线图片
     */
    public DividerGridItemDecoration(Context context, int orientation, int drawableId) {
        this(context,orientation) ;
        // Replaces the theme drawable chosen by the delegated constructor.
        mDivider = ContextCompat.getDrawable(context, drawableId) ;
        // Thickness follows the drawable's intrinsic height; a drawable with no intrinsic size
        // reports -1 and keeps the default thickness.
        int intrinsicHeight = mDivider.getIntrinsicHeight() ;
        if(intrinsicHeight > 0)
            mDividerHeight = intrinsicHeight ;
    }

    /**
     * 自定义分割线
     * @param orientation 列表方向
     * @param dividerHeight 分割线高度
     * @param dividerColor  分割线颜色
     */
    public DividerGridItemDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        // The delegated constructor still loads the theme drawable, so both it and the colored
        // rectangle are drawn, the rectangle last and on top.
        this(context, orientation) ;
        mDividerHeight = dividerHeight ;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * 在每个Item底部或右侧留出分割线的空间
     * @param outRect   需要设置偏移的Item Rect
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call clears outRect; the assignments below then set the only nonzero sides.
        // Example: height 2 with both directions gives a right and bottom inset of 2 pixels each.
        super.getItemOffsets(outRect, view, parent, state);
        // Space is reserved below each item for horizontal lines and to the right of each item
        // for vertical lines.
        if(mOrientation==RecyclerView.HORIZONTAL)
            outRect.set(0,0,mDividerHeight,0);
        else if(mOrientation==-1)
            outRect.set(0,0,mDividerHeight,mDividerHeight);
        else
            outRect.set(0,0,0,mDividerHeight);//需要通过这行代码设置分割线尺寸
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A VERTICAL list stacks items, so it needs horizontal lines between them; a HORIZONTAL
        // list needs vertical ones.
        if(mOrientation==-1) {
            drawVertical(c, parent);
            drawHorizontal(c, parent) ;
        }
        else if(mOrientation==RecyclerView.VERTICAL){
            drawHorizontal(c,parent) ;
        }else {
            drawVertical(c,parent);
        }

    }

    /**
     * 绘制水平Item间分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Only the children currently attached to the RecyclerView are visited, so off-screen
        // items get no divider, and the last visible item gets one below it too.
        int childCount = parent.getChildCount() ;
        final int left = parent.getPaddingLeft() ;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight() ;
        for(int i=0 ; i<childCount ; i++){
            View child = parent.getChildAt(i) ;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams() ;
            // Example: a child whose bottom is 300 with a 4-pixel bottom margin and height 2 gets
            // a line from y 304 to 306, across the padded width.
            int top = child.getBottom() + params.bottomMargin ;
            int bottom = top + mDividerHeight ;

            if(mDivider!=null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            if(mPaint!=null)
                c.drawRect(left,top,right,bottom,mPaint);
        }
    }

    /**
     * 绘制垂直Item间分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount() ;
        final int top = parent.getPaddingTop() ;
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom() ;
        for(int i=0 ; i<childCount ; i++){
            View child = parent.getChildAt(i) ;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams() ;
            // Mirrors drawHorizontal: the line starts right after the child's right margin, is
            // mDividerHeight wide and spans the padded height.
            int left = child.getRight() + params.rightMargin ;
            int right = left + mDividerHeight ;
            if(mDivider!=null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            if(mPaint!=null)
                c.drawRect(left,top,right,bottom,mPaint);
        }
    }

}

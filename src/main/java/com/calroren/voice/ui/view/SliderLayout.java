/*
 * A LinearLayout that draws a single drawable as a sliding indicator under a linked XTabLayout. It
 * sizes the drawable from the current tab's width and scrolls itself so the indicator follows the
 * ViewPager. SliderOnPageChangeListener links the two views and passes each page scroll to
 * setScrollPosition. setScrollPosition stores the tab index and a width change, redraws, and
 * scrolls. onDraw reads the tab strip, the XTabLayout's first child, for the tab count and widths.
 */
package com.calroren.voice.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.dalritor.voice.R;

import java.lang.ref.SoftReference;

/**
 * 在关联的 XTabLayout 下方绘制随页面滚动的指示器:slider
 */
public class SliderLayout extends LinearLayout {
    /**
     * Refreshed only in onDraw. Until the first draw it stays 0, so setScrollPosition returns
     * early.
     */
    private int totalNum = 0;
    private int tabIndex = 0;
    /**
     * How much the drawn width differs from the current tab's width while a scroll is in progress.
     * It is 0 when scrolling is at rest.
     */
    private float dWidth = 0;
    private Drawable mSliderImage;
    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //ViewGroup 默认不执行 onDraw，需调用 setWillNotDraw(false) 才会绘制
        setWillNotDraw(false);
        // The sliderImage attribute picks the drawable. The bundled slider_pic is used when the
        // attribute is not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SliderLayout);
        mSliderImage = typedArray.getDrawable(R.styleable.SliderLayout_sliderImage);
        if (mSliderImage == null) {
            mSliderImage = context.getResources().getDrawable(com.jugao.voice.R.drawable.slider_pic);
        }
        //使用完成后回收
        typedArray.recycle();
    }

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Casts the XTabLayout's first child to LinearLayout. That child holds one view per tab.
     */
    private LinearLayout getTabStrip() {
        if (mXTabLayout == null) {
            return null;
        }
        return (LinearLayout) mXTabLayout.getChildAt(0);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LinearLayout tabStrip = getTabStrip();
        if (tabStrip == null) {
            return;
        }
        totalNum = tabStrip.getChildCount();
        // An index past the current tab count draws nothing.
        if (totalNum <= tabIndex) {
            return;
        }
        // 获取当前tab的宽度（减去滚动中的宽度变化）
        int width = (int) (tabStrip.getChildAt(tabIndex).getMeasuredWidth() - dWidth);
        // Worked example: height 60 and width 200 give left 10, top 20, right 180 and bottom 50.
        // The horizontal inset comes from the height, and the vertical inset from the width.
        int left = getHeight() / 6;
        int top = width / 10;
        /**
         * 左
         * 上
         * 右
         * 下
         */
        int bottom  = getHeight() - left ;
        int right = width - top;
        mSliderImage.setBounds(left, top, right, bottom);
        mSliderImage.draw(canvas);

    }
    /**
     * 关联XTabLayout
     */
    private XTabLayout mXTabLayout;
    /**
     * Without this link getTabStrip returns null, and neither drawing nor scrolling happens.
     */
    public void setupWithXTabLayout(XTabLayout tabLayout) {
        this.mXTabLayout = tabLayout;
    }
    /**
     * 关联ViewPager + XTabLayout
     */
    public static class SliderOnPageChangeListener extends XTabLayout.TabLayoutOnPageChangeListener {
        /**
         * A soft reference, so the listener does not hold the layout strongly.
         */
        private final SoftReference<SliderLayout> mSliderLayoutRef;

        public SliderOnPageChangeListener(XTabLayout tabLayout,SliderLayout sliderLayout) {
            super(tabLayout);
            mSliderLayoutRef = new SoftReference<>(sliderLayout);
            // Building the listener also links the slider to the tab layout, so no separate setup
            // call is needed.
            sliderLayout.setupWithXTabLayout(tabLayout);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
        /**
         * 滚动位置：当前item所处的位置 + 滚动的偏移量
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            SliderLayout sliderLayout =  mSliderLayoutRef.get();
            if (sliderLayout != null) {
                sliderLayout.setScrollPosition(position, positionOffset);
            }
        }
    }
    private void setScrollPosition(int position, float positionOffset) {
        // The page being scrolled toward. For example, position 1 with offset 0.3 rounds up to 2.
        final int roundedPosition = (int) Math.ceil(position + positionOffset);
        // Bounded by totalNum from the last draw, so a page beyond the drawn tab count is ignored.
        if (roundedPosition < 0 || roundedPosition >= totalNum) {
            return;
        }
        LinearLayout tabStrip = getTabStrip();
        int selectedTitleWidth = tabStrip.getChildAt(position).getMeasuredWidth();
        if (tabStrip == null){
            return;
        }
        this.tabIndex = position;
        // Worked example: tab 1 is 100 px, tab 2 is 140 px, and the offset is 0.3. That gives
        // dWidth = 40 × -0.3 = -12, so onDraw uses 100 - (-12) = 112 px.
        dWidth = (tabStrip.getChildAt(roundedPosition).getMeasuredWidth() - selectedTitleWidth) * -positionOffset;
        invalidate();
        int scrollXForTab = calculateScrollXForTab(position, positionOffset);
        // Moving this layout's content is what moves the indicator. A negative scrollX shifts the
        // drawing to the right.
        scrollTo(scrollXForTab, 0);
    }
    /**
     * Worked example: selected left 200, widths 100 and 140, offset 0.5. That gives 200 + 240 ×
     * 0.5 × 0.5 = 260, returned as -260. In scrollable mode an XTabLayout scrolled by 50 turns
     * this into -210.
     */
    private int calculateScrollXForTab(int position, float positionOffset) {
        if (mXTabLayout == null) {
            return 0;
        }
        LinearLayout tabStrip = getTabStrip();
        if (tabStrip == null) {
            return 0;
        }
        View selectedChild = tabStrip.getChildAt(position);
        View nextChild = (position + 1) < tabStrip.getChildCount() ? tabStrip.getChildAt(position + 1) : null;
        // 当前item 的长度和偏移量
        int selectedWidth = selectedChild != null ? selectedChild.getWidth() : 0;
        int nextWidth = nextChild != null ? nextChild.getWidth(): 0;
        int scrollBase = (selectedChild != null ? selectedChild.getLeft() : 0) +
                (int) ((selectedWidth + nextWidth) * positionOffset * 0.5f);
        int scrollX = -scrollBase;
        // 可滚动模式，需加上 XTabLayout 自身的滚动距离
        if (mXTabLayout.getTabMode() == XTabLayout.MODE_SCROLLABLE) {
            scrollX += mXTabLayout.getScrollX();
        }
        return scrollX;
    }
    /**
     * Replaces the indicator and redraws right away with the current bounds.
     */
    public void setSliderImage(Drawable sliderImage) {
        mSliderImage = sliderImage;
        invalidate();
    }

}

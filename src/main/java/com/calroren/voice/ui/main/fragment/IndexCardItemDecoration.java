/*
 * Gives every item the same offsets: spacing px on both left and right, none above and bottom px
 * below. Two neighbouring cards therefore end up 2 × spacing apart.
 */
package com.calroren.voice.ui.main.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing left and right of each card, and a margin under it.
 */
public class IndexCardItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int bottom;

    public IndexCardItemDecoration(int spacing, int bottom) {
        this.spacing = spacing;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, 0, spacing, bottom);
    }
}

/*
 * Turns single taps on a RecyclerView into item-click callbacks. A touch listener feeds every
 * intercepted event to a GestureDetector. Its single-tap handler finds the child under the finger,
 * maps it to an adapter position and calls the listener given to setOnItemClickListener. Scrolling
 * and other touches still reach the list, because the touch listener never claims an event.
 */
package com.calroren.voice.base;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item taps of a RecyclerView, found through a GestureDetector.
 */
public class RecyclerViewUtil {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Null until it is set; taps before then are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public RecyclerViewUtil(Activity activity, RecyclerView recyclerView) {
        GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // NO_POSITION comes both from empty space with no child under the finger and from
                // a child whose adapter position is not known, for example while it is being
                // removed.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, child);
                }
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // Returning false leaves the event with the RecyclerView so it can still scroll;
                // the detector only watches.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

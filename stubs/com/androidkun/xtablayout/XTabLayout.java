// Replacement for the XTabLayout library (not served): hands on to material's TabLayout.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class TabLayoutOnPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
        public TabLayoutOnPageChangeListener(XTabLayout tabLayout) {
            super(tabLayout);
        }
    }
}

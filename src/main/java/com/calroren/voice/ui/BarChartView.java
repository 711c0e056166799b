/*
 * Draws 24 bars whose heights are fractions of the view height. start() posts a runnable that
 * gives each bar a random height in [0.1, 1) and reposts itself every 100 ms. stop() removes the
 * runnable and flattens every bar to 0.1.
 */
package com.calroren.voice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

/**
 * Bars that jump every 100 ms while started, and lie low when stopped.
 */
public class BarChartView extends View {
    /**
     * Floor height fraction, so a bar never disappears, even when stopped.
     */
    private static final float LOW = 0.1f;
    private final float[] heights = new float[24];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < heights.length; i++) {
                heights[i] = LOW + random.nextFloat() * (1 - LOW);
            }
            invalidate();
            // Reposting keeps the loop alive until removeCallbacks runs in start or stop.
            postDelayed(this, 100);
        }
    };

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
        Arrays.fill(heights, LOW);
    }

    public void start() {
        // Removing first means a second start() cannot run two loops at once, which would double
        // the update rate.
        removeCallbacks(tick);
        post(tick);
    }

    public void stop() {
        removeCallbacks(tick);
        Arrays.fill(heights, LOW);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (float) heights.length;
        for (int i = 0; i < heights.length; i++) {
            // Each bar loses a quarter of its slot on each side, so it is half the slot wide. For
            // example, width 480 gives 20 px slots with the bar from 5 to 15 px inside each. The
            // top is measured down from the view's top: height 0.25 on a 200 px view starts at
            // 150.
            canvas.drawRect(i * barWidth + barWidth / 4, getHeight() * (1 - heights[i]),
                    (i + 1) * barWidth - barWidth / 4, getHeight(), paint);
        }
    }
}

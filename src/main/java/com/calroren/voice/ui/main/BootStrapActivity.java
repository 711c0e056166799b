/*
 * Shows the bootstrap_steps string in a padded TextView inside a ScrollView, so instructions
 * longer than the screen can be scrolled.
 */
package com.calroren.voice.ui.main;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jugao.voice.R;

/**
 * How to use the app, step by step.
 */
public class BootStrapActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        textView.setText(R.string.bootstrap_steps);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}

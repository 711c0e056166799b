/*
 * Lists delay choices from the delay_names string array. A tap stores the matching number of
 * seconds through DataManager and closes the screen. MainActivity reads that value when it
 * schedules a clicked package's playback.
 */
package com.calroren.voice;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.calroren.voice.data.DataManager;
import com.jugao.voice.R;

/**
 * Picks how long a clicked package waits before it plays.
 */
public class DelayActivity extends AppCompatActivity {
    /**
     * Seconds for each list row, matched by index to R.array.delay_names: row 3 stores 3 and row 4
     * stores 5. The string array must have no more entries than this table.
     */
    private static final int[] DELAY_SECONDS = {0, 1, 2, 3, 5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.delay_names)));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // apply() finishes the write in the background, so finish() returns at once to the
            // previous screen.
            DataManager.getInstance().saveConfigDelaySecond(DELAY_SECONDS[position]);
            finish();
        });
        setContentView(listView);
    }
}

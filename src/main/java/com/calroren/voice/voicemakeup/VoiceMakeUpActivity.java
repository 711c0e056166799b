/*
 * Lists voice effects from voice_effect_names. A tap plays the file from the "filePath" extra at
 * the pitch stored as text at the same index of voice_effect_pitches. Each tap replaces the
 * previous player, and onDestroy releases the last one.
 */
package com.calroren.voice.voicemakeup;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jugao.voice.R;

import java.io.IOException;

/**
 * Plays the recording of extra "filePath" with the voice effect tapped: each effect is a pitch.
 */
public class VoiceMakeUpActivity extends AppCompatActivity {
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String filePath = getIntent().getStringExtra("filePath");
        // Each entry is parsed with Float.parseFloat on tap, so it must be a number. 1.0 keeps the
        // recorded pitch and higher values raise it. This array needs at least as many entries as
        // voice_effect_names.
        String[] pitches = getResources().getStringArray(R.array.voice_effect_pitches);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.voice_effect_names)));
        // filePath is read once in onCreate and captured by the listener, so every tap plays the
        // same file.
        listView.setOnItemClickListener((parent, view, position, id) -> play(filePath, Float.parseFloat(pitches[position])));
        setContentView(listView);
    }

    private void play(String filePath, float pitch) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous and blocks the main thread until the file is ready.
            mediaPlayer.prepare();
            // Only the pitch is set on these params.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setPitch(pitch));
            mediaPlayer.start();
        } catch (IOException e) {
            Toast.makeText(this, "播放失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}

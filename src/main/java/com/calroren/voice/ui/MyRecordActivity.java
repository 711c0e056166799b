/*
 * Lists the plain files in RbFileHepler's record folder, sorted by name in descending order. A tap
 * opens VoiceMakeUpActivity with the tapped file's absolute path as extra "filePath". When the
 * folder has no files or cannot be listed, a hint shows instead of the list.
 */
package com.calroren.voice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calroren.voice.util.RbFileHepler;
import com.calroren.voice.voicemakeup.VoiceMakeUpActivity;

import java.io.File;
import java.util.Arrays;

/**
 * The recordings in the record folder, newest first; a tap opens the voice effects for it.
 */
public class MyRecordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles returns null when the path is not a readable directory, and the filter drops
        // subfolders.
        File[] files = new File(RbFileHepler.getNewRecordFileStorageFolder()).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            TextView empty = new TextView(this);
            empty.setPadding(48, 48, 48, 48);
            empty.setText("还没有录音，去“录音”页录一段吧");
            setContentView(empty);
            return;
        }
        // Reverse name order, so "b.m4a" comes before "a.m4a". It is newest first when file names
        // begin with their time.
        Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // files keeps the same order as names, so the list position indexes both.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, VoiceMakeUpActivity.class);
            intent.putExtra("filePath", files[position].getAbsolutePath());
            startActivity(intent);
        });
        setContentView(listView);
    }
}

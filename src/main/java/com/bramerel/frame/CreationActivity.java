/*
 * Lists the save folder's files, orders them by last-modified time, turns them into absolute paths
 * and feeds that one list both to the grid adapter and to the click handler, so a tapped position
 * always maps to the path shown in that cell.
 */
package com.bramerel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mountain.photoframes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.frames.BitmapSaver;

/**
 * The user's creations: a grid of the pictures saved in BitmapSaver's folder, newest first. A tap
 * opens the picture in PreviewActivity.
 */
public class CreationActivity extends PhotoBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);

        File[] files = BitmapSaver.getBackgroundDir(this).listFiles();
        // listFiles returns null when the folder cannot be read; an empty array then yields an
        // empty grid.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts newest first, e.g. times 200 and 100 put the 200 file
                // at position 0.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        final List<String> images = new ArrayList<>();
        for (File file : files) {
            images.add(file.getAbsolutePath());
        }
        GridView grid = (GridView) findViewById(R.id.creationGrid);
        // Cells are a third of the screen width high, e.g. 360 px on a 1080 px wide screen.
        grid.setAdapter(new ImageGridAdapter(this, images,
                getResources().getDisplayMetrics().widthPixels / 3, ImageView.ScaleType.CENTER_CROP));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CreationActivity.this, PreviewActivity.class);
                intent.putExtra("imageextrapath", images.get(position));
                startActivity(intent);
            }
        });
    }
}

package com.bramerel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mountain.photoframes.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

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
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        final File[] images = files;
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        GridView grid = (GridView) findViewById(R.id.creationGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Object getItem(int position) {
                return images[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(CreationActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                com.bumptech.glide.c_2.a(CreationActivity.this)
                        .a(images[position].getAbsolutePath())
                        .a(new com.bumptech.glide.f.e_2().a(cellSize, cellSize))
                        .a(imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CreationActivity.this, PreviewActivity.class);
                intent.putExtra("imageextrapath", images[position].getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}

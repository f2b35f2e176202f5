package com.bramerel.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mountain.photoframes.R;

import java.util.List;

import app.frames.AppHelper;

/**
 * Grid adapter of the promoted apps: each cell shows the app's icon, loaded from its URL, over
 * its name. Positions index the list as given.
 */
public class TemplateAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppHelper.AppEntry> apps;

    public TemplateAdapter(Context context, List<AppHelper.AppEntry> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // The list is held as given and not copied, so changes to it show after a data-set change.
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an app when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new cell is inflated only when there is no recycled one. attachToRoot is false
            // because the grid adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.template_item, parent, false);
        }
        AppHelper.AppEntry app = apps.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.imageview);
        // A recycled cell keeps its old icon until the new one arrives, so it is cleared first.
        icon.setImageDrawable(null);
        AppHelper.loadImageInto(app.iconUrl, icon);
        ((TextView) convertView.findViewById(R.id.textview)).setText(app.name);
        return convertView;
    }
}

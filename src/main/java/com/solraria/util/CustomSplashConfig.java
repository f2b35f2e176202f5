/*
 * Builds the splash screen view. For the user-defined theme it inflates the configured custom
 * layout and plays an animated GIF drawable in its splimg ImageView through Glide. Every other
 * theme is passed to i.a.
 */
package com.solraria.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mountain.photoframes.R;
import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.ads.splash.i;

public class CustomSplashConfig extends SplashConfig {

    @Override
    protected View getLayout(Context context) {
        View customSplashHtml = null;
        switch (getTheme()) {
            case USER_DEFINED:
                try {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A null parent means the layout's root comes back unattached, with no parent
                    // layout params applied.
                    customSplashHtml = inflater.inflate(getCustomScreen(), null);
                    ImageView imageView = (ImageView) customSplashHtml.findViewById(R.id.splimg);
                    Glide.with(context).asGif().load(R.drawable.lodeer).into(imageView);
                } catch (Resources.NotFoundException e) {
                    // Missing resources and bad layouts are rethrown with messages naming the
                    // custom mode; the original exceptions are not chained.
                    throw new Resources.NotFoundException("StartApp: Can't find Custom layout resource");
                } catch (InflateException e) {
                    throw new InflateException("StartApp: Can't inflate layout in Custom mode, Are you sure layout resource is valid?");
                } catch (Exception e) {
                    // any other failure returns the view built so far
                }
                // If inflation succeeded but the image step failed, the bare layout is returned;
                // any other failure during inflation leaves this null.
                return customSplashHtml;
            default:
                return i.a(context, this);
        }
    }
}

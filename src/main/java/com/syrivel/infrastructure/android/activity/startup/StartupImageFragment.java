/*
 * Builds its view in code as a single ImageView, cropped to fill its bounds. It passes that view
 * to the subclass's setImageDrawable before returning it, so a subclass supplies only the image.
 */
package com.syrivel.infrastructure.android.activity.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A full screen image of the startup; subclasses say where it comes from.
 */
public abstract class StartupImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageDrawable(imageView);
        return imageView;
    }

    protected abstract void setImageDrawable(ImageView imageView);
}

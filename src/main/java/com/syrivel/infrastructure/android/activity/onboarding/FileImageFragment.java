package com.syrivel.infrastructure.android.activity.onboarding;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syrivel.android.R;
import com.syrivel.android.core.utils.DensityUtils;
import com.syrivel.android.core.utils.file.SherpaFileUtils;
import com.syrivel.infrastructure.android.activity.startup.StartupImageFragment;

import java.io.File;

/**
 * Image Fragment for onboarding views
 */

public class FileImageFragment extends StartupImageFragment {

    /**
     * The app icon is the thumbnail while the file loads, and the whole image when no arguments
     * are set.
     */
    @Override
    protected void setImageDrawable(ImageView imageView) {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            String imageResId = arguments.getString("imageRes");
            String decodedImageUri = getDecodedImageUri(getContext(), imageResId);

            Glide.with(this)
                    .load(decodedImageUri)
                    .thumbnail(Glide.with(this).load(R.drawable.icon))
                    .into(imageView);
        } else {
            Glide.with(this).load(R.drawable.icon).into(imageView);
        }
    }

    /**
     * The file name is the resolution, "_", then the image name, e.g. "hdpi" and "splash.png" give
     * "hdpi_splash.png".
     */
    private String getDecodedImageUri(final Context context, String imageName) {
        String resolvedResolution = DensityUtils.resolveResolution(context);
        File uri = new File(SherpaFileUtils.splashScreenReleaseFilePath(context, resolvedResolution + "_" + imageName));
        String encoded = Uri.fromFile(uri).toString();

        // A missing file only shows a toast; the URI is still returned and handed to Glide.
        if (!uri.exists())
            Toast.makeText(context, "Image not found:\n" + encoded, Toast.LENGTH_LONG).show();
        return encoded;
    }
}

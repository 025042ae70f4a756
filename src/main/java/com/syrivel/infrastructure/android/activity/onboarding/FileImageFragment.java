/*
 * Loads an onboarding image from a local file through Glide, using a density-specific file name,
 * with the app icon as a thumbnail while it loads and as the image when the fragment has no
 * arguments.
 */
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

    @Override
    protected void setImageDrawable(ImageView imageView) {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            // The "imageRes" argument holds a file name that is resolved on disk, not a resource
            // id.
            String imageName = arguments.getString("imageRes");
            String imageUri = getImageUri(getContext(), imageName);

            // Glide shows the icon as a thumbnail until the file loads.
            Glide.with(this)
                    .load(imageUri)
                    .thumbnail(Glide.with(this).load(R.drawable.icon))
                    .into(imageView);
        } else {
            Glide.with(this).load(R.drawable.icon).into(imageView);
        }
    }

    private String getImageUri(final Context context, String imageName) {
        String resolvedResolution = DensityUtils.resolveResolution(context);
        // The file name is the density resolution, an underscore, then the image name: a
        // resolution value r and image name n give "r_n".
        File imageFile = new File(SherpaFileUtils.splashScreenReleaseFilePath(context, resolvedResolution + "_" + imageName));
        String imageUri = Uri.fromFile(imageFile).toString();

        // A missing file only shows a toast; the URI is still returned, and Glide is still asked
        // to load it.
        if (!imageFile.exists())
            Toast.makeText(context, "Image not found:\n" + imageUri, Toast.LENGTH_LONG).show();
        return imageUri;
    }
}

/*
 * Starts the edition selection screen against the sample editions in stubs/sample-editions, prints
 * its visible texts and saves a picture of it. Once the current list has an adapter, the window's
 * decor view is measured and laid out at the display size. print then walks it for texts, and it
 * is drawn into a bitmap saved as PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.syrivel;

import static com.syrivel.TestSupport.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrivel.android.R;
import com.syrivel.infrastructure.android.activity.EditionSelectionActivity;
import com.syrivel.stubs.ContainerServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric, its host here: the container service stand-in serves
 * stubs/sample-editions, the launcher activity starts, what its screen shows is printed and a
 * screenshot is written to target/screenshot.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.resetProgram();
        try (ContainerServiceStandIn service = TestSupport.startService(Paths.get("stubs/sample-editions"))) {
            Activity activity = Robolectric.setupActivity(EditionSelectionActivity.class);
            RecyclerView current = activity.findViewById(R.id.editionRecyclerViewCurrent);
            // The list fills asynchronously. Printing before it has an adapter would miss the
            // editions.
            waitFor(() -> current.getAdapter() != null);

            View screen = activity.getWindow().getDecorView();
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Measuring with EXACTLY at the display size and laying out from 0,0 gives the view
            // tree its bounds, so the text walk and the drawing both cover the full screen.
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
            System.out.println("== " + activity.getTitle() + " ==");
            print(screen);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // FileOutputStream throws if the target directory does not exist.
            try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        }
    }

    /**
     * Depth-first walk in child order. It skips any view that is not VISIBLE, along with its whole
     * subtree, and prints the text of each TextView that has some, one per line. Buttons are
     * TextViews, so their labels print too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

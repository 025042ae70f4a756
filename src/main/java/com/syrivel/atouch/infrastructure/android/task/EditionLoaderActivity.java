/*
 * Builds its layout in code: a fragment container with a progress bar over it, placed a percentage
 * of the screen height above the bottom. The splash entries are walked with one iterator. Each
 * step shows a screen and posts the next step after that screen's delay, so the chain runs on the
 * main thread until the entries run out. onDestroy cancels any step still pending.
 */
package com.syrivel.atouch.infrastructure.android.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syrivel.infrastructure.android.activity.HomeActivity;
import com.syrivel.infrastructure.android.activity.onboarding.ConfigFileParser;
import com.syrivel.infrastructure.android.activity.onboarding.FileImageFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Loads the current edition: shows its splash screens, in the order and for the time (in
 * milliseconds) its config file gives, then one of its random screens, picked at random, when
 * it has any, then opens the home page.
 */
public class EditionLoaderActivity extends AppCompatActivity {

    /**
     * Bound to the looper of the thread that creates the activity, which is the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Shared across the delayed steps, and advanced by one entry on each step.
     */
    private Iterator<Map.Entry<String, Integer>> splashScreens;
    /**
     * A generated id, because the container is built in code rather than from a layout resource.
     */
    private int screenContainerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigFileParser configFileParser = new ConfigFileParser(this);

        FrameLayout layout = new FrameLayout(this);
        FrameLayout screenContainer = new FrameLayout(this);
        screenContainerId = View.generateViewId();
        screenContainer.setId(screenContainerId);
        layout.addView(screenContainer);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Multiplies before dividing, so integer division loses less: a 1920 px screen at 5
        // percent gives 96 px.
        progressParams.bottomMargin = getResources().getDisplayMetrics().heightPixels
                * configFileParser.getProgressIndicatorBottomMarginInPercent() / 100;
        layout.addView(new ProgressBar(this), progressParams);
        setContentView(layout);

        // Copied in the map's own iteration order, which sets the display order.
        List<Map.Entry<String, Integer>> screens = new ArrayList<>(configFileParser.getImageNamesAndIntervals().entrySet());
        List<Map.Entry<String, Integer>> randomScreens = new ArrayList<>(configFileParser.getImageNamesAndIntervalsRandom().entrySet());
        if (!randomScreens.isEmpty()) {
            // The random screen, when there is one, is always shown last.
            screens.add(randomScreens.get(new Random().nextInt(randomScreens.size())));
        }
        splashScreens = screens.iterator();
        showNextSplashScreen();
    }

    private void showNextSplashScreen() {
        // When the entries run out, the loader finishes, so going back from home doesn't return to
        // it.
        if (!splashScreens.hasNext()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        Map.Entry<String, Integer> splashScreen = splashScreens.next();
        FileImageFragment fragment = new FileImageFragment();
        Bundle arguments = new Bundle();
        // The fragment receives the screen's key under "imageRes".
        arguments.putString("imageRes", splashScreen.getKey());
        fragment.setArguments(arguments);
        // commitAllowingStateLoss, because delayed steps can run after the activity has saved its
        // state, where a plain commit throws IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(screenContainerId, fragment)
                .commitAllowingStateLoss();
        // Each entry's value is its display time in milliseconds before the next step runs.
        handler.postDelayed(this::showNextSplashScreen, splashScreen.getValue());
    }

    @Override
    protected void onDestroy() {
        // Removes every pending step, so nothing replaces fragments or opens home after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

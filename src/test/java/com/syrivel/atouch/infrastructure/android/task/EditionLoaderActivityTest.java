package com.syrivel.atouch.infrastructure.android.task;

import static com.syrivel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
import com.syrivel.android.core.utils.file.SherpaFileUtils;
import com.syrivel.infrastructure.android.activity.EditionDetailActivity;
import com.syrivel.infrastructure.android.activity.HomeActivity;
import com.syrivel.infrastructure.android.activity.onboarding.FileImageFragment;
import com.syrivel.stubs.ContainerServiceStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditionLoaderActivityTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private String shownImage(EditionLoaderActivity loader) {
        for (Fragment fragment : loader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileImageFragment) {
                return fragment.getArguments().getString("imageRes");
            }
        }
        return null;
    }

    @Test
    public void openShowsTheSplashScreensOfTheDownloadedEditionThenItsHomePage() throws Exception {
        TestSupport.resetProgram();
        Path folder = temporaryFolder.getRoot().toPath();
        String config = "<splashscreens progressIndicatorBottomMarginInPercent=\"15%\">"
                + "<splashscreen remoteFileName=\"first.png\" displayTime=\"1000\"/>"
                + "<splashscreen remoteFileName=\"second.png\" displayTime=\"2000\"/>"
                + "<randomscreens><splashscreen remoteFileName=\"random.png\" displayTime=\"500\"/></randomscreens>"
                + "</splashscreens>";
        TestSupport.writePackage(folder.resolve("files/spring.zip"), Map.of(
                "config.xml", config.getBytes(StandardCharsets.UTF_8),
                "mdpi_first.png", new byte[]{1},
                "mdpi_second.png", new byte[]{2},
                "showdata.sqlite", TestSupport.showData(folder,
                        "CREATE TABLE page (id TEXT PRIMARY KEY, title TEXT, content TEXT)",
                        "INSERT INTO page VALUES ('home', 'Welcome', 'Home of spring')")));
        TestSupport.writeEdition(folder, "spring", false, "spring.zip");

        try (ContainerServiceStandIn service = TestSupport.startService(folder)) {
            Intent detailIntent = new Intent(context, EditionDetailActivity.class).putExtra(EditionDetailActivity.EDITION,
                    TestSupport.manifestEdition(context));
            EditionDetailActivity detail = Robolectric.buildActivity(EditionDetailActivity.class, detailIntent).setup().get();
            detail.findViewById(R.id.btn_download).performClick();
            waitFor(() -> detail.findViewById(R.id.btn_open_edition).isShown());
            detail.findViewById(R.id.btn_open_edition).performClick();
            waitFor(detail::isFinishing);
        }
        Intent loaderIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditionLoaderActivity.class.getName(), loaderIntent.getComponent().getClassName());

        EditionLoaderActivity loader = Robolectric.buildActivity(EditionLoaderActivity.class, loaderIntent).setup().get();
        assertEquals("first.png", shownImage(loader));
        ViewGroup screen = (ViewGroup) ((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("progress margin of 15%", loader.getResources().getDisplayMetrics().heightPixels * 15 / 100,
                ((ViewGroup.MarginLayoutParams) screen.getChildAt(1).getLayoutParams()).bottomMargin);
        assertTrue(new File(SherpaFileUtils.splashScreenReleaseFilePath(context, "mdpi_first.png")).isFile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("second.png", shownImage(loader));
        assertNull("no image is missing", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(loader.isFinishing());

        Intent homeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).create().get();
        assertEquals("Welcome\nHome of spring", TestSupport.screenText(home.findViewById(android.R.id.content)));
    }
}

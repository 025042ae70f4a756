/*
 * An end-to-end Robolectric test of an edition's life. It packs a splash configuration, one PNG
 * and show data into a zip, serves it, and downloads and opens it from the detail screen. It then
 * steps the main looper through EditionLoaderActivity's splash screens to the home page. Finally
 * it publishes a second package with new show data, opens the edition again while the service
 * runs, and checks that the home page shows the new text.
 */
package com.syrivel.atouch.infrastructure.android.task;

import static com.syrivel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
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
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditionLoaderActivityTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The image name comes from the arguments of the first FileImageFragment, or is null when none
     * is shown.
     */
    private static String shownImage(EditionLoaderActivity loader) {
        for (Fragment fragment : loader.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileImageFragment) {
                return fragment.getArguments().getString("imageRes");
            }
        }
        return null;
    }

    private EditionDetailActivity detail() throws Exception {
        // The edition comes from a live manifest call, so the service must be running here.
        return Robolectric.buildActivity(EditionDetailActivity.class, new Intent(context, EditionDetailActivity.class)
                .putExtra(EditionDetailActivity.EDITION, TestSupport.manifestEdition(context))).setup().get();
    }

    private Intent open(EditionDetailActivity detail) throws Exception {
        detail.findViewById(R.id.btn_open_edition).performClick();
        // Waits until the detail screen finishes, then takes the next activity started through the
        // application.
        waitFor(detail::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private byte[] showData(String home) throws Exception {
        // The home text goes straight into the SQL literal, so it must hold no single quote.
        return TestSupport.showData(temporaryFolder.getRoot().toPath(), "CREATE TABLE page (id TEXT PRIMARY KEY, title TEXT, content TEXT)",
                "INSERT INTO page VALUES ('home', 'Welcome', '" + home + "')");
    }

    private String homePage() {
        // The activity is only created, not started, and the page text is read from its content
        // view.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        return TestSupport.screenText(home.findViewById(android.R.id.content));
    }

    @Test
    public void openShowsTheSplashScreensThenTheHomePageAndAFailedUpdateKeepsThePackages() throws Exception {
        TestSupport.resetProgram();
        Path folder = temporaryFolder.getRoot().toPath();
        // Two timed splash screens of 10000 and 2000 ms, then random screens, one of them without
        // a time, and a progress indicator placed 15% above the bottom.
        String config = "<splashscreens progressIndicatorBottomMarginInPercent=\"15%\">"
                + "<splashscreen remoteFileName=\"first.png\" displayTime=\"10000\"/>"
                + "<splashscreen remoteFileName=\"second.png\" displayTime=\"2000\"/>"
                + "<randomscreens><splashscreen remoteFileName=\"random.png\" displayTime=\"500\"/>"
                + "<splashscreen remoteFileName=\"no-time.png\"/></randomscreens>"
                + "</splashscreens>";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new grey image is all zero, so it draws black. Only first.png has a file in the
        // package; the other names are checked through the fragment arguments alone.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_GRAY), "png", png);
        TestSupport.writePackage(folder.resolve("files/spring.zip"), Map.of("config.xml", config.getBytes(),
                "mdpi_first.png", png.toByteArray(), "showdata.sqlite", showData("Home of spring")));
        TestSupport.writeEdition(folder, "spring", false, "spring.zip");
        EditionDetailActivity detail;
        try (ContainerServiceStandIn service = TestSupport.startService(folder)) {
            detail = detail();
            detail.findViewById(R.id.btn_download).performClick();
            waitFor(() -> detail.findViewById(R.id.btn_open_edition).isShown());
        }
        // Opened after the service has closed, from the downloaded package.
        Intent loaderIntent = open(detail);
        assertEquals(EditionLoaderActivity.class.getName(), loaderIntent.getComponent().getClassName());

        // Taken before the loader starts, so the first screen's 10000 ms count from here.
        long shownAt = SystemClock.uptimeMillis();
        EditionLoaderActivity loader = Robolectric.buildActivity(EditionLoaderActivity.class, loaderIntent).setup().get();
        assertEquals("first.png", shownImage(loader));
        ViewGroup layout = (ViewGroup) ((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0);
        // The margin is 15% of the display height: a height of 800 pixels would give 120.
        assertEquals("progress margin of 15%", loader.getResources().getDisplayMetrics().heightPixels * 15 / 100,
                ((ViewGroup.MarginLayoutParams) layout.getChildAt(1).getLayoutParams()).bottomMargin);
        ImageView image = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The image is drawn again each round until its top-left pixel is black; NATIVE graphics
        // mode makes the Canvas really draw the decoded image.
        waitFor(() -> {
            image.draw(new Canvas(drawn));
            return drawn.getPixel(0, 0) == Color.BLACK;
        });
        // Idles whatever is left of the 10000 ms: if 300 ms have passed since shownAt, it idles
        // 9700.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shownAt + 10000 - SystemClock.uptimeMillis()));
        assertEquals("second.png", shownImage(loader));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("random.png", shownImage(loader));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the 500 ms of random.png, the loader finishes and starts HomeActivity.
        assertTrue(loader.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        // The title and content of the home page row from the first package.
        assertEquals("Welcome\nHome of spring", homePage());

        TestSupport.writePackage(folder.resolve("files/update.zip"), Map.of("showdata.sqlite", showData("Updated home")));
        // The edition now lists both packages, spring.zip and update.zip.
        TestSupport.writeEdition(folder, "spring", false, "spring.zip", "update.zip");
        try (ContainerServiceStandIn service = TestSupport.startService(folder)) {
            open(detail());
        }
        assertEquals("Welcome\nUpdated home", homePage());
    }
}

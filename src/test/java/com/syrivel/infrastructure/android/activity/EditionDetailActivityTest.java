/*
 * Drives the edition detail screen under Robolectric against a local container service that serves
 * a temporary folder. setUp resets the program, writes a package archive named spring.zip under
 * files/ and starts the service on that folder, and tearDown closes it. Each test writes an
 * edition pointing at a chosen package URL and opens the screen through detailOf. Downloads run
 * off the main thread, so their outcome is awaited with waitFor polling. After each download or
 * delete, the test checks the device-side packages folder and the tracking count from ContainerAPI
 * together.
 */
package com.syrivel.infrastructure.android.activity;

import static com.syrivel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.infrastructure.android.service.container.ContainerAPI;
import com.syrivel.stubs.ContainerServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditionDetailActivityTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private Path folder;
    private ContainerServiceStandIn service;
    private ActivityController<EditionDetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProgram();
        folder = temporaryFolder.getRoot().toPath();
        // The archive holds one config.xml entry. Only the failing-download test asks for a
        // package name that is not written here.
        TestSupport.writePackage(folder.resolve("files/spring.zip"), Map.of("config.xml", new byte[]{'<', '/', '>'}));
        service = TestSupport.startService(folder);
    }

    @After
    public void tearDown() {
        service.close();
    }

    /**
     * The edition is written to the served folder first and then read back through the manifest,
     * so the Edition passed as the EDITION extra matches what the service reports. setup() runs
     * the whole create-start-resume cycle. The controller is kept in a field so a test can pause
     * the activity later.
     */
    private EditionDetailActivity detailOf(String packageUrl) throws Exception {
        TestSupport.writeEdition(folder, "spring", false, packageUrl);
        Edition edition = TestSupport.manifestEdition(context);
        controller = Robolectric.buildActivity(EditionDetailActivity.class,
                new Intent(context, EditionDetailActivity.class).putExtra(EditionDetailActivity.EDITION, edition)).setup();
        return controller.get();
    }

    private static boolean shown(EditionDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Device-side folder where the tests expect edition spring on branch master to land. Whether
     * it exists is the download state they check.
     */
    private File packages() {
        return new File(context.getFilesDir(), "packages/spring/master");
    }

    @Test
    public void showsTheEdition() throws Exception {
        EditionDetailActivity activity = detailOf("spring.zip");
        // The expected text has title, subtitle, date range, place and description one per line,
        // so a change in their order fails here too.
        assertEquals("Title spring\nSub spring\nMarch 10, 2026 - March 12, 2026\nLyon, France\nAbout spring",
                TestSupport.screenText(activity.findViewById(android.R.id.content)));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.editionRecyclerViewImage)).getAdapter().getItemCount());
        assertFalse("branch picker outside the develop config", shown(activity, R.id.develop_spinner));
    }

    @Test
    public void downloadFetchesAndRecordsThePackageThenDeleteRemovesIt() throws Exception {
        EditionDetailActivity activity = detailOf("spring.zip");
        activity.findViewById(R.id.btn_download).performClick();
        // The download finishes off the main thread, so the test polls for the open button before
        // it checks the files and the other buttons.
        waitFor(() -> shown(activity, R.id.btn_open_edition));
        assertTrue(shown(activity, R.id.btn_del_edition));
        assertFalse(shown(activity, R.id.btn_download));
        assertTrue(new File(packages(), "spring.zip").isFile());
        // The file on disk and the tracking table must agree: one package recorded for spring on
        // master.
        assertEquals(1, ContainerAPI.noOfExistingPackages(context, "spring", "master"));

        activity.findViewById(R.id.btn_del_edition).performClick();
        // Delete asks for confirmation first. The positive button of the latest dialog is pressed,
        // and the dialog's message is checked after the click.
        AlertDialog dialog = TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.container_alert_dialog_prompt), shadowOf(dialog).getMessage());
        assertFalse(packages().exists());
        assertEquals(0, ContainerAPI.noOfExistingPackages(context, "spring", "master"));
        assertTrue(shown(activity, R.id.btn_download));
        assertFalse(shown(activity, R.id.btn_open_edition));
    }

    @Test
    public void failedDownloadRemovesThePartialFolderAndShowsTheError() throws Exception {
        // missing.zip is not written to the served folder, so the download has nothing to fetch
        // and fails.
        EditionDetailActivity activity = detailOf("missing.zip");
        activity.findViewById(R.id.btn_download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.force_update_general_error), ShadowToast.getTextOfLatestToast());
        // A failed download must leave no partial packages folder and no tracking row, and the
        // download button stays shown so the user can try again.
        assertFalse(packages().exists());
        assertTrue(shown(activity, R.id.btn_download));
        assertEquals(0, ContainerAPI.noOfExistingPackages(context, "spring", "master"));
        // A branch name containing a slash is requested directly. The call returns false, and no
        // folder named with the slash turned into a dash is left behind.
        assertFalse(ContainerAPI.download(context, "spring", "feature/night-map"));
        assertFalse(new File(context.getFilesDir(), "packages/spring/feature-night-map").exists());
    }

    @Test
    public void backWhileDownloadingAsksFirstAndLeavingCancels() throws Exception {
        // A loopback socket that never accepts or answers keeps the download hanging, so the test
        // can act while it is still running. Port 0 lets the system pick a free port, and the
        // backlog is 1.
        try (ServerSocket silentServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            EditionDetailActivity activity = detailOf("http://127.0.0.1:" + silentServer.getLocalPort() + "/spring.zip");
            activity.findViewById(R.id.btn_download).performClick();
            // The packages folder appears once the download has started; back is pressed at that
            // point.
            waitFor(() -> packages().exists());
            activity.onBackPressed();
            // Back during a download does not finish the screen at once; it asks first.
            assertFalse(activity.isFinishing());
            AlertDialog dialog = TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(context.getString(R.string.container_stop_download), shadowOf(dialog).getMessage());
            assertTrue(activity.isFinishing());
            // The activity is paused while the silent socket is still open. After the socket
            // closes, the test waits for the partial packages folder to be removed.
            controller.pause();
        }
        waitFor(() -> !packages().exists());
    }

    @Test
    public void updateImagesChangesTheImagesOfTheEditionRows() throws Exception {
        TestSupport.writeEdition(folder, "spring", false, "spring.zip");
        Edition edition = TestSupport.manifestEdition(context);
        // Records the first package of the first branch under branch master, which gives the
        // tracking table a spring row whose images column the next call rewrites.
        EditionTrackingProvider.insertEntryToEditionTrackingTable(context, edition, "master", edition.getBranches().get(0).getPackages().get(0));
        EditionTrackingProvider.updateImagesEdtTbl(context, "spring", "a.png;b.png");
        // The images value is stored as one semicolon-separated string and read back unchanged.
        Cursor cursor = EditionTrackingProvider.getInstance(context).rawQuery("SELECT images FROM edition_tracking WHERE edition_code = 'spring'");
        assertTrue(cursor.moveToFirst());
        assertEquals("a.png;b.png", cursor.getString(0));
    }
}

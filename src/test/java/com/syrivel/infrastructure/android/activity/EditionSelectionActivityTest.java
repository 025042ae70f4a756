/*
 * Checks the edition list screen. It fills a current list and a past list from the container
 * service manifest, and it also lists editions already recorded in the tracking table when the
 * manifest cannot be fetched. The lists load asynchronously, so each check first polls until the
 * current list has an adapter. Tapping a row starts the detail screen with the chosen Edition as a
 * serializable extra.
 */
package com.syrivel.infrastructure.android.activity;

import static com.syrivel.TestSupport.cardTitle;
import static com.syrivel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.stubs.ContainerServiceStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class EditionSelectionActivityTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProgram();
    }

    @Test
    public void listsCurrentAndExpiredEditionsOfTheManifestInTheirRows() throws Exception {
        Path folder = temporaryFolder.getRoot().toPath();
        TestSupport.writeEdition(folder, "spring", false, "spring.zip");
        // With the third argument true, autumn is expected in the past list; spring, written with
        // false, belongs in the current one.
        TestSupport.writeEdition(folder, "autumn", true, "autumn.zip");
        try (ContainerServiceStandIn service = TestSupport.startService(folder)) {
            EditionSelectionActivity activity = Robolectric.setupActivity(EditionSelectionActivity.class);
            RecyclerView current = activity.findViewById(R.id.editionRecyclerViewCurrent);
            RecyclerView past = activity.findViewById(R.id.editionRecyclerViewPast);
            waitFor(() -> current.getAdapter() != null);
            assertEquals(1, current.getAdapter().getItemCount());
            assertEquals("Title spring", cardTitle(current, 0));
            assertEquals(1, past.getAdapter().getItemCount());
            assertEquals("Title autumn", cardTitle(past, 0));

            current.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The started intent is read from the application's record of started activities. Its
            // component and its EDITION extra identify the opened screen and the tapped edition.
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(EditionDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("spring", ((Edition) detail.getSerializableExtra(EditionDetailActivity.EDITION)).getCode());
        }
    }

    /**
     * Used by both phases of the error test. It expects spring alone in the current list and an
     * empty past list, which in both phases has to come from the tracking row written before.
     */
    private static void assertListsTheRecordedEdition() throws Exception {
        EditionSelectionActivity activity = Robolectric.setupActivity(EditionSelectionActivity.class);
        RecyclerView current = activity.findViewById(R.id.editionRecyclerViewCurrent);
        waitFor(() -> current.getAdapter() != null);
        assertEquals(1, current.getAdapter().getItemCount());
        assertEquals("Title spring", cardTitle(current, 0));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.editionRecyclerViewPast)).getAdapter().getItemCount());
    }

    @Test
    public void listsTheRecordedEditionsWhenTheServiceAnswersAnErrorOrIsUnreachable() throws Exception {
        Path folder = temporaryFolder.getRoot().toPath();
        TestSupport.writeEdition(folder, "spring", false, "spring.zip");
        Context context = RuntimeEnvironment.getApplication();
        try (ContainerServiceStandIn service = TestSupport.startService(folder)) {
            Edition edition = TestSupport.manifestEdition(context);
            // Records spring as downloaded on master, so the screen has something to list without
            // the manifest.
            EditionTrackingProvider.insertEntryToEditionTrackingTable(context, edition, "master", edition.getBranches().get(0).getPackages().get(0));
            // Points the base URL at a path under the running service, so the manifest request
            // gets an error answer instead of the manifest.
            System.setProperty("container.baseUrl", service.getBaseUrl() + "missing/");
            assertListsTheRecordedEdition();
        }
        // Runs again after the try block has closed the service, so this time no server answers at
        // all.
        assertListsTheRecordedEdition();
    }
}

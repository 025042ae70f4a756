/*
 * Exercises the way-finding screen, which picks an origin booth and a destination booth from a
 * filterable booth list and returns both as the activity result. The edition holds three booths:
 * B1 Alpha, B2 Beta and B3 Gamma. start builds the activity and finds the two fields and the list,
 * and tap clicks list entries by name. result first requires RESULT_OK, so calling it before both
 * booths are chosen fails there.
 */
package com.syrivel.infrastructure.android.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
import com.syrivel.infrastructure.android.view.ClearableEditText;
import com.syrivel.infrastructure.android.view.LocationListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WayFindingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private WayFindingActivity activity;
    private ClearableEditText origin;
    private ClearableEditText destination;
    private ListView booths;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProgram();
        TestSupport.openEdition(context,
                "INSERT INTO booth VALUES ('B1', 'Alpha', 'alpha.png', 'http://alpha')",
                "INSERT INTO booth VALUES ('B2', 'Beta', 'beta.png', 'http://beta')",
                "INSERT INTO booth VALUES ('B3', 'Gamma', 'gamma.png', 'http://gamma')");
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(WayFindingActivity.class, intent).setup().get();
        origin = activity.findViewById(R.id.booth_origin_location);
        destination = activity.findViewById(R.id.booth_destination_location);
        ViewGroup container = activity.findViewById(R.id.location_search_view_container);
        // The booth list is taken as the last child of the search view container.
        booths = (LocationListView) container.getChildAt(container.getChildCount() - 1);
    }

    /**
     * Clicks each entry whose item equals the name, so nothing happens when none matches.
     * performItemClick gets a null view, and both the position and the id are the index.
     */
    private void tap(String boothName) {
        for (int i = 0; i < booths.getCount(); i++) {
            if (booths.getItemAtPosition(i).equals(boothName)) {
                booths.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Each call checks the result code before returning the intent, so every extra asserted
     * through it also checks RESULT_OK again.
     */
    private Intent result() {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void tappedBoothsFillTheFocusedFieldsAndComeBackAsTheResult() {
        start(new Intent(context, WayFindingActivity.class));
        origin.requestFocus();
        // Typing into the focused field filters the list. Of Alpha, Beta and Gamma, only Beta
        // contains et, so one entry remains.
        origin.setText("et");
        assertEquals(1, booths.getCount());
        assertEquals("Beta", booths.getItemAtPosition(0));
        origin.setText("");
        // Emptying the text brings back all three entries. Tapping then fills the focused origin
        // and moves focus to the destination.
        tap("Alpha");
        assertEquals("Alpha", origin.getText());
        assertTrue("focus goes on to the destination", destination.findFocus() != null);
        assertEquals(3, booths.getCount());
        tap("Gamma");
        assertEquals("Gamma", destination.getText());
        // With both fields set, the result carries the name and foreign id of each booth: B1 for
        // Alpha and B3 for Gamma.
        assertEquals("Alpha", result().getStringExtra("ORIGIN_NAME"));
        assertEquals("B1", result().getStringExtra("ORIGIN_FOREIGN_ID"));
        assertEquals("B3", result().getStringExtra("DESTINATION_FOREIGN_ID"));

        // The switch button swaps both texts and the ids in the result.
        activity.findViewById(R.id.switch_destination_button).performClick();
        assertEquals("Gamma", origin.getText());
        assertEquals("Alpha", destination.getText());
        assertEquals("B3", result().getStringExtra("ORIGIN_FOREIGN_ID"));

        assertNull(ShadowToast.getTextOfLatestToast());
        // Gam narrows the list to Gamma, which is already the origin after the swap, so tapping it
        // is refused with the identical-booths toast. The assertNull above shows the toast is new.
        destination.setText("Gam");
        tap("Gamma");
        assertEquals(context.getString(R.string.map_wayfinding_error_message_identical_booths), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingAFieldDropsItsBooth() {
        start(new Intent(context, WayFindingActivity.class));
        origin.requestFocus();
        tap("Alpha");
        ((ViewGroup) origin).getChildAt(1).performClick();
        assertEquals("", origin.getText());
        // Focus moved to the destination after Alpha was tapped, so Beta lands there and focus
        // goes back to the emptied origin.
        tap("Beta");
        assertEquals("Beta", destination.getText());
        assertTrue("the emptied origin takes the focus", origin.findFocus() != null);
        // With no origin chosen, the result stays cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void launchingExtrasPrefillBothFieldsAndBackReturnsThem() {
        // Extras prefill both fields. Back then finishes with RESULT_OK and passes the extras on,
        // including the destination's shared profile URL.
        start(new Intent(context, WayFindingActivity.class)
                .putExtra("ORIGIN_NAME", "Alpha").putExtra("ORIGIN_FOREIGN_ID", "B1")
                .putExtra("DESTINATION_NAME", "Beta").putExtra("DESTINATION_FOREIGN_ID", "B2")
                .putExtra("DESTINATION_SHARED_PROFILE_URL", "http://beta"));
        assertEquals("Alpha", origin.getText());
        assertEquals("Beta", destination.getText());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("B1", result().getStringExtra("ORIGIN_FOREIGN_ID"));
        assertEquals("http://beta", result().getStringExtra("DESTINATION_SHARED_PROFILE_URL"));
    }
}

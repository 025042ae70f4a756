/*
 * Lists editions in two horizontal carousels, current and past. onCreate sizes headers and cards
 * from the screen width, resets ContainerCore, shows a progress dialog and requests the manifest
 * through Retrofit. Each edition in the reply goes to the past list when isExpired is true and to
 * the current list otherwise. If the call fails or returns no body, loadFromDB rebuilds the
 * editions from the local download tracking table instead. Both paths fill the same two lists,
 * which loadEditionData recreates, and both end in loadRecyclerAdapter, which binds them.
 */
package com.syrivel.infrastructure.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.utils.StringUtils;
import com.syrivel.android.uicomponents.entitylistview.fastscroll.Utils;
import com.syrivel.android.uicomponents.entitylistview.items.EditionAdapter;
import com.syrivel.infrastructure.android.container.retrofit.Branch;
import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.infrastructure.android.container.retrofit.Manifest;
import com.syrivel.infrastructure.android.service.container.ContainerAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class EditionSelectionActivity extends AppCompatActivity {

    /**
     * Screen width in dp, and a side margin of 5% of it; for example, 360 dp gives an 18 dp
     * margin, used for the header margins and passed to both adapters.
     */
    private float dpWidth;
    private float margin;
    private RecyclerView recyclerViewCurrent;
    private RecyclerView recyclerViewPast;
    private List<Edition> editionListCurrent;
    private List<Edition> editionListPast;
    private ProgressDialog progressDialog;

    /**
     * Results from any started activity are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edition_selection);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        margin = (float) (dpWidth * 0.05);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCurrent = findViewById(R.id.editionRecyclerViewCurrent);
        recyclerViewCurrent.setHasFixedSize(true);
        recyclerViewCurrent.setLayoutManager(layoutManager);

        // Snapping is attached only to the current-editions carousel; the past carousel scrolls
        // freely.
        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewCurrent);

        LinearLayoutManager otherEventsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPast = findViewById(R.id.editionRecyclerViewPast);
        recyclerViewPast.setHasFixedSize(true);
        recyclerViewPast.setLayoutManager(otherEventsLayoutManager);

        TextView happeningNowText = findViewById(R.id.edition_selection_happening_now);
        LinearLayout.LayoutParams happeningNowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin follows the screen-width margin and top and bottom are 12 dp, each
        // converted to pixels. The right value of 6 goes to setMargins unconverted, so it is raw
        // pixels.
        happeningNowParams.setMargins(Utils.DpToPx(getResources(), margin), Utils.DpToPx(getResources(), 12), 6, Utils.DpToPx(getResources(), 12));
        happeningNowText.setLayoutParams(happeningNowParams);


        TextView otherEventsText = findViewById(R.id.edition_selection_other_events);
        LinearLayout.LayoutParams otherEventsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        otherEventsLayoutParams.setMargins(Utils.DpToPx(getResources(), margin), Utils.DpToPx(getResources(), 12), 6, Utils.DpToPx(getResources(), 10));
        otherEventsText.setLayoutParams(otherEventsLayoutParams);

        TextView editionSelectionTitle = findViewById(R.id.edition_selection_title);
        LinearLayout.LayoutParams editionSelectionTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editionSelectionTitleParams.setMargins(Utils.DpToPx(getResources(), margin), Utils.DpToPx(getResources(), 12), 12, Utils.DpToPx(getResources(), 12));
        editionSelectionTitle.setLayoutParams(editionSelectionTitleParams);

        ContainerCore.reset(this);
        loadDataTaskAsync();
    }

    /**
     * The dialog is dismissed on a successful body, after the fallback in onFailure, and again in
     * onDestroy.
     */
    private void loadDataTaskAsync() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Data...");
        progressDialog.show();
        loadEditionData();
    }

    private void loadEditionData() {
        editionListCurrent = new ArrayList<>();
        editionListPast = new ArrayList<>();

        // enqueue returns at once, and Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views directly.
        ContainerAPI.getManifestAPICall(this).enqueue(new retrofit2.Callback<Manifest>() {
            @Override
            public void onResponse(Call<Manifest> call, Response<Manifest> response) {
                // A reply can arrive after the user has left; a destroyed screen drops it.
                if (isDestroyed()) {
                    return;
                }
                // Retrofit gives a null body for a non-success HTTP status, so that case takes the
                // same database fallback as a network failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                progressDialog.dismiss();

                // Each edition goes to exactly one list, decided only by its expired flag.
                final List<Edition> editions = response.body().getEditions();
                for (final Edition edition : editions) {
                    if (edition.isExpired()) {
                        editionListPast.add(edition);
                    } else {
                        editionListCurrent.add(edition);
                    }
                }

                loadRecyclerAdapter();
            }

            @Override
            public void onFailure(Call<Manifest> call, Throwable t) {
                // Reached when the call itself fails, such as with no network, and from onResponse
                // when the service answers an HTTP error. A destroyed screen ignores a late answer.
                if (isDestroyed()) {
                    return;
                }
                loadFromDB();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Tracking rows hold one row per edition and branch. A LinkedHashMap keyed by edition_code
     * keeps the first-seen order: the first row of an edition fills all its fields, and later rows
     * only add a Branch. For example, rows (A,dev), (A,main), (B,main) give edition A with two
     * branches and B with one.
     */
    private void loadFromDB() {
        String selectQuery = getString(R.string.sql_req_all_downloaded_edition_tracking);
        EditionTrackingProvider editionTrackingProvider = EditionTrackingProvider.getInstance(this);
        Cursor cursor = editionTrackingProvider.rawQuery(selectQuery);
        LinkedHashMap<String, Edition> editions = new LinkedHashMap<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Edition edition = new Edition();
                String editionCode = cursor.getString(cursor.getColumnIndex("edition_code"));
                // Only pkg_type and githubBranch come from the row; the other Branch arguments are
                // fixed as 0, an empty string and null.
                Branch branch = new Branch(0, cursor.getString(cursor.getColumnIndex("pkg_type")), "",
                        cursor.getString(cursor.getColumnIndex("githubBranch")), null);
                if (editions.containsKey(editionCode)) {
                    editions.get(editionCode).getBranches().add(branch);
                } else {
                    edition.setCode(editionCode);
                    edition.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    edition.setType(cursor.getString(cursor.getColumnIndex("edition_type")));
                    edition.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    // Images are stored in one column and split into an array by
                    // StringUtils.singleStrToArrayStr.
                    edition.setImages(StringUtils.singleStrToArrayStr(cursor.getString(cursor.getColumnIndex("images"))));
                    edition.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                    edition.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
                    edition.setVenueName(cursor.getString(cursor.getColumnIndex("venueName")));
                    edition.setVenueCity(cursor.getString(cursor.getColumnIndex("venueCity")));
                    edition.setVenueState(cursor.getString(cursor.getColumnIndex("venueState")));
                    edition.setVenueCountry(cursor.getString(cursor.getColumnIndex("venueCountry")));
                    edition.setEstimatedDownloadSize(cursor.getString(cursor.getColumnIndex("estimatedDownloadSize")));
                    // Every rebuilt edition starts with its expired flag set to false.
                    edition.setExpired(false);
                    edition.setExpirationAlert(cursor.getString(cursor.getColumnIndex("expirationAlert")));
                    edition.setSupportedActivtouchVersions(cursor.getString(cursor.getColumnIndex("supportedActivtouchVersions")));
                    edition.setMaximumBuildType(cursor.getString(cursor.getColumnIndex("maximumBuildType")));
                    List<Branch> branches = new ArrayList<>();
                    branches.add(branch);
                    edition.setBranches(branches);
                    editions.put(editionCode, edition);
                }
                // Advances after each row; the loop stops once the cursor is past the last row.
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Rebuilt editions are split by isExpired, the same way as on the network path.
        for (Edition edition : editions.values()) {
            if (edition.isExpired()) {
                editionListPast.add(edition);
            } else {
                editionListCurrent.add(edition);
            }
        }
        loadRecyclerAdapter();
    }

    /**
     * Current cards are 90% of the width and past cards 55%; for example, 360 dp gives 324 dp and
     * 198 dp, each with its own item layout.
     */
    private void loadRecyclerAdapter() {
        float cardWidth = (float) (dpWidth * 0.9);
        EditionAdapter adapter = new EditionAdapter(getApplicationContext(), R.layout.edition_selection_item_now, editionListCurrent, cardWidth, margin);
        recyclerViewCurrent.setAdapter(adapter);

        cardWidth = (float) (dpWidth * 0.55);
        adapter = new EditionAdapter(getApplicationContext(), R.layout.edition_selection_item_others, editionListPast, cardWidth, margin);
        recyclerViewPast.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity's window if the user leaves
        // before the load ends.
        progressDialog.dismiss();
        super.onDestroy();
    }
}

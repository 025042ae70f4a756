/*
 * Shows one edition passed in the intent and lets the user download, open or delete its package
 * for one branch. onCreate fills the text views and picks gitHubBranch, either from the spinner or
 * from the config. It then wires the three buttons and calls showButtonsForDownloadState, which
 * reads the tracking table to decide which buttons appear. editionCode and gitHubBranch are shared
 * state, read by the tracking query, the download task, opening and deletion. asyncDownload holds
 * a running download: onPause cancels it, back press asks for confirmation while it is set, and
 * onDownloadComplete clears it.
 */
package com.syrivel.infrastructure.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.container.ContainerEdition;
import com.syrivel.android.uicomponents.entitylistview.items.EditionImageAdapter;
import com.syrivel.atouch.infrastructure.android.DialogBuilderFactory;
import com.syrivel.atouch.infrastructure.android.service.IForceUpdate;
import com.syrivel.atouch.infrastructure.android.task.EditionLoaderActivity;
import com.syrivel.atouch.infrastructure.runtime.PluginFactory;
import com.syrivel.infrastructure.android.container.retrofit.Branch;
import com.syrivel.infrastructure.android.container.retrofit.Edition;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.infrastructure.android.service.container.ContainerAPI;
import com.syrivel.infrastructure.android.service.container.ContainerConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditionDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key. onCreate casts its value to Edition, so a caller must put a Serializable
     * Edition under this key.
     */
    public static final String EDITION = "edition";

    /**
     * Set by spinnerDropDownBranchesMenu, either to the selected spinner entry or to the config
     * default, and changed again on each spinner selection.
     */
    private String gitHubBranch;
    private Spinner selectBranchSpinner;
    private RelativeLayout branchDropDown;
    private TextView deleteButton;

    /**
     * Screen width in density-independent pixels; for example, 1080 px at density 3 gives 360.
     */
    private float dpWidth;
    private RecyclerView recyclerViewImage;

    private String editionCode;
    private Edition selectedEdition;

    private ProgressBar mProgressBar;
    private ImageView downloadEdition;
    private Button openButton;

    /**
     * Set when the download button starts a task and reset to null by onDownloadComplete; onPause
     * and onBackPressed test it to know whether a download is running.
     */
    ContainerAPI.AsyncDownload asyncDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edition_detail_layout);

        // The edition code and branch list are read straight from the extra, with no check for a
        // missing value.
        selectedEdition = (Edition) getIntent().getSerializableExtra(EDITION);
        this.editionCode = selectedEdition.getCode();
        final List<Branch> branches = selectedEdition.getBranches();

        downloadEdition = findViewById(R.id.btn_download);
        TextView title = findViewById(R.id.edition_title);
        TextView catchPhrase = findViewById(R.id.catchphrase);
        TextView showDate = findViewById(R.id.edition_show_date);
        TextView description = findViewById(R.id.edition_description);
        TextView city = findViewById(R.id.edition_city);

        description.setText(selectedEdition.getDescription());
        title.setText(selectedEdition.getTitle());
        catchPhrase.setText(selectedEdition.getSubTitle());

        // Dates arrive as year-month-day and are shown as full month name, two-digit day and year.
        // If either fails to parse, showDate keeps its layout text.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy");

        Date startDate = null;
        Date endDate = null;
        try {
            startDate = inputFormat.parse(selectedEdition.getStartDate());
            endDate = inputFormat.parse(selectedEdition.getEndDate());

            showDate.setText(outputFormat.format(startDate) + " - " + outputFormat.format(endDate));

        } catch (ParseException e) {

        }

        // Shown as "City, Country", joined by a comma and a space.
        city.setText(selectedEdition.getVenueCity() + ", " + selectedEdition.getVenueCountry());

        // This must run before showButtonsForDownloadState at the end of onCreate. It assigns
        // gitHubBranch, which the tracking query uses as its second argument.
        spinnerDropDownBranchesMenu(branches);

        // Looked up before downloadButton wires its listener, because that click handler and
        // onDownloadComplete both toggle this bar.
        mProgressBar = findViewById(R.id.edition_progress_bar);

        downloadButton(selectedEdition);

        openButton();

        deleteButton();

        // The branch row is visible only when the config type is "develop", the same test
        // spinnerDropDownBranchesMenu uses to fill the spinner.
        branchDropDown = findViewById(R.id.develop_spinner);
        if (!ContainerConfig.containerConfig(this).type.equals("develop")) {
            branchDropDown.setVisibility(View.GONE);
        } else {
            branchDropDown.setVisibility(View.VISIBLE);
        }

        loadImageRecyclerAdapter();

        showButtonsForDownloadState();
    }

    /**
     * Builds a horizontal image carousel whose cards are 90% of the screen width in dp; for
     * example, 360 dp gives 324 dp cards.
     */
    private void loadImageRecyclerAdapter() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float cardWidth = (float) (dpWidth * 0.9);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewImage = findViewById(R.id.editionRecyclerViewImage);
        recyclerViewImage.setHasFixedSize(true);
        recyclerViewImage.setLayoutManager(layoutManager);
        recyclerViewImage.setFocusable(false);

        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        // Snaps the carousel to the nearest image when a scroll ends.
        snapHelper.attachToRecyclerView(recyclerViewImage);

        EditionImageAdapter adapter = new EditionImageAdapter(getApplicationContext(), editionCode, selectedEdition.getImages(), cardWidth, R.layout.edition_selection_image_caroussel);

        recyclerViewImage.setAdapter(adapter);
    }

    /**
     * Looks both buttons up again and stores them back in the fields, so Open and Delete always
     * share one visibility.
     */
    private void setOpenDeleteButtonsVisible(boolean isVisible) {
        openButton = findViewById(R.id.btn_open_edition);
        deleteButton = findViewById(R.id.btn_del_edition);

        if (isVisible) {
            openButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            openButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }

    }

    /**
     * The spinner is filled only in a develop config with at least one branch, listing each
     * branch's GitHub branch name in order; any other case takes the branch from the config.
     */
    private void spinnerDropDownBranchesMenu(final List<Branch> branches) {
        /** Drop Down Menu for Branches **/
        selectBranchSpinner = findViewById(R.id.select_branch);

        ContainerConfig config = ContainerConfig.containerConfig(this);

        if (config.type.equals("develop") && !branches.isEmpty()) {

            final List<String> branchNames = new ArrayList<>();
            for (final Branch branch : branches) {
                branchNames.add(branch.getGithubBranch());
            }

            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, branchNames);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectBranchSpinner.setAdapter(spinnerArrayAdapter);

            // Assigned directly, so the tracking query at the end of onCreate has a branch even
            // before the listener is ever called.
            gitHubBranch = branchNames.get(0);
            selectBranchSpinner.setSelection(0);

            selectBranchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Changing branch re-runs the tracking query, so the buttons show the
                            // download state of the newly chosen branch.
                            gitHubBranch = branchNames.get(position);
                            showButtonsForDownloadState();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            gitHubBranch = config.githubBranch;
        }
    }

    /**
     * Buttons follow the tracking row for (editionCode, gitHubBranch). Only pkg_type "full" shows
     * Open/Delete. With no row, pkgType stays "" and the download button is shown, disabled and
     * greyed when the edition has no branches.
     */
    private void showButtonsForDownloadState() {
        String selectQuery = getResources().getString(R.string.sql_req_download_edition_tracking);
        EditionTrackingProvider editionTrackingProvider = EditionTrackingProvider.getInstance(this);
        // Arguments are bound in order as edition code, then branch; only the first row returned
        // is read.
        Cursor cursor = editionTrackingProvider.rawQuery(selectQuery, new String[]{editionCode, gitHubBranch});
        String pkgType = "";
        if (cursor.moveToFirst()) {
            pkgType = cursor.getString(cursor.getColumnIndex("pkg_type"));
        }
        // The cursor is closed before any view changes, whichever path follows.
        cursor.close();

        if (pkgType.equals(ContainerAPI.PKG_FULL)) {
            downloadEdition.setVisibility(View.GONE);
            setOpenDeleteButtonsVisible(true);
        } else {

            if (selectedEdition.getBranches().isEmpty()) {
                downloadEdition.setVisibility(View.VISIBLE);
                downloadEdition.setEnabled(false);
                ImageViewCompat.setImageTintList(downloadEdition, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.container_btn_color_disabled)));
                setOpenDeleteButtonsVisible(false);
            } else {
                downloadEdition.setVisibility(View.VISIBLE);
                downloadEdition.setEnabled(true);
                ImageViewCompat.setImageTintList(downloadEdition, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.container_btn_color)));
                setOpenDeleteButtonsVisible(false);
            }
        }
    }

    /**
     * On click, disables and hides the download button, shows progress, then starts an
     * AsyncDownload for the current editionCode and gitHubBranch. The result goes to
     * onDownloadComplete; the package count is only logged.
     */
    private void downloadButton(final Edition edition) {
        downloadEdition.setOnClickListener(v -> {
            downloadEdition.setEnabled(false);
            editionCode = edition.getCode();
            mProgressBar.setVisibility(View.VISIBLE);
            downloadEdition.setVisibility(View.GONE);

            asyncDownload = new ContainerAPI.AsyncDownload(this, editionCode, gitHubBranch, this::onDownloadComplete, packageCount -> Log.d(EditionDetailActivity.class.getSimpleName(), "Package count: " + packageCount));

            // Runs asynchronously, so the click handler returns at once while the progress bar
            // stays up.
            asyncDownload.execute();
        });
    }

    /**
     * The local button shadows the field of the same name. A click hides it and calls
     * ContainerCore.initEdition for this edition and branch. That callback hands a runnable to the
     * IForceUpdate plugin; the runnable starts EditionLoaderActivity and finishes this screen.
     */
    private void openButton() {
        Button openButton = findViewById(R.id.btn_open_edition);

        openButton.setOnClickListener(v -> {
            mProgressBar.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);

            ContainerCore.initEdition(this, new ContainerEdition(selectedEdition.getCode(), this.gitHubBranch), () -> {

                Runnable callback = () -> {

                    Intent intent = new Intent(this, EditionLoaderActivity.class);
                    // Needed because the loader is started with a new-task flag, which starts it
                    // in a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    mProgressBar.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                    finish();
                };

                IForceUpdate forceUpdateService = PluginFactory.implementationsOf(IForceUpdate.class).each();
                forceUpdateService.executeDownload(this, callback, false, true);

                // The callback must return a value for initEdition's callback type, so it returns
                // null.
                return null;
            });
        });
    }

    /**
     * Clears asyncDownload first, so a back press no longer prompts and onPause no longer cancels.
     * On success, the completion image shows for 1000 ms before Open and Delete appear.
     */
    private void onDownloadComplete(boolean success, boolean cancelled) {

        asyncDownload = null;
        mProgressBar.setVisibility(View.GONE);

        if (success) {
            downloadEdition.setVisibility(View.GONE);
            ImageView downloadComplete = findViewById(R.id.download_complete);
            downloadComplete.setVisibility(View.VISIBLE);

            // Handler() binds to the calling thread's looper, so the delayed view changes run on
            // that same thread.
            new Handler().postDelayed(() -> {
                downloadComplete.setVisibility(View.GONE);
                setOpenDeleteButtonsVisible(true);
            }, 1000);
        } else {
            // On failure, the buttons are restored from the tracking table so the download button
            // returns. The toast appears only when the download was not cancelled.
            showButtonsForDownloadState();
            if (!cancelled) {
                Toast.makeText(EditionDetailActivity.this, R.string.force_update_general_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void deleteButton() {
        deleteButton = findViewById(R.id.btn_del_edition);
        deleteButton.setOnClickListener(v -> showDialog(EditionDetailActivity.this));
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside. Delete removes the package for
     * the current editionCode and gitHubBranch, then re-reads the tracking table so the download
     * button returns.
     */
    private void showDialog(Context context) {

        DialogBuilderFactory.newAlertDialogBuilder(context)
                .setMessage(getString(R.string.container_alert_dialog_prompt))
                .setCancelable(false)
                .setPositiveButton("Delete", (dialog, id) -> {
                    ContainerCore.deleteEdition(EditionDetailActivity.this, editionCode, gitHubBranch);

                    showButtonsForDownloadState();

                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss()).create().show();
    }

    /**
     * Cancels a running download with interruption whenever the screen leaves the foreground,
     * including when the user leaves it.
     */
    @Override
    protected void onPause() {
        if (asyncDownload != null)
            asyncDownload.cancel(true);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While a download runs, asks first. The stop_download_cancel button goes back, which
        // pauses the screen and so cancels the download; the other button keeps downloading.
        if (asyncDownload != null) {
            DialogBuilderFactory.newAlertDialogBuilder(this)
                    .setMessage(getString(R.string.container_stop_download))
                    .setPositiveButton(getString(R.string.container_stop_download_cancel), (dialog, which) -> {
                        dialog.dismiss();
                        super.onBackPressed();
                    })
                    .setNegativeButton(getString(R.string.container_stop_download_continue), (dialog, id) -> dialog.dismiss())
                    .setCancelable(false)
                    .create().show();
        } else {
            super.onBackPressed();
        }
    }
}

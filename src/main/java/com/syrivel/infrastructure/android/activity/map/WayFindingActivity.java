/*
 * Lets the user choose an origin and a destination from one location list that filters as they
 * type, and hands the chosen pair back to the caller as the activity result. The activity
 * implements WayFindingUI, so a BoothSelectionDialogPresenter drives its two text fields, their
 * focus, the list filter and the error toast. onCreate builds the view, then the list view, then
 * the presenter, which is seeded from the launching intent's extras. Focus changes and list clicks
 * go to the presenter. When it reports a pair, the listener stores it as a RESULT_OK intent under
 * the same extra keys that are read at start.
 */
package com.syrivel.infrastructure.android.activity.map;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerResources;
import com.syrivel.atouch.domain.geolocalization.GeolocationPosition;
import com.syrivel.atouch.infrastructure.android.application.ApplicationBus;
import com.syrivel.atouch.infrastructure.android.application.event.OnLocationChanged;
import com.syrivel.domain.map.coordinate.MapPosition;
import com.syrivel.domain.map.coordinate.MapPositionPersistentStorage;
import com.syrivel.domain.wayfinding.ui.BoothSelectionDialogPresenter;
import com.syrivel.domain.wayfinding.ui.WayFindingUI;
import com.syrivel.infrastructure.android.view.ClearableEditText;
import com.syrivel.infrastructure.android.view.LocationListView;
import com.syrivel.infrastructure.android.view.map.utils.BoothSelection;
import com.squareup.otto.Subscribe;

public class WayFindingActivity extends AppCompatActivity implements WayFindingUI {

    /**
     * Origin field; its getText() result is returned as a String through getStartBoothBoxText().
     */
    private ClearableEditText originLocation;
    private ClearableEditText destinationLocation;
    private LinearLayout myCurrentPositionButton;
    private LocationListView locationListView;
    /**
     * Assigned at the end of buildView; the listeners set up earlier read this field only when
     * they fire, not when they are registered.
     */
    private BoothSelectionDialogPresenter presenter;
    private ObjectAnimator rotationAnimation;

    /**
     * Shared by both fields: only onTextChanged acts, passing the field's whole current text to
     * the list filter. The list therefore shows matches for whichever field was edited last.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            locationListView.filter(s);
        }
    };

    /**
     * Null until the first OnLocationChanged event arrives while the activity is registered on the
     * bus; saveLastUserLocation persists it only once it is set.
     */
    private GeolocationPosition lastUserPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ContainerResources.getLocalizedString(this, "search_title"));
        setContentView(R.layout.activity_location_search);
        // Runs after the localized title above, so this string resource is the title that ends up
        // shown.
        setTitle(R.string.map_wayfinding_dialog_title);
        // The support action bar can be absent depending on the theme; the guard avoids a
        // NullPointerException.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must follow setContentView, because buildView looks up views in the inflated layout.
        buildView();
    }

    /**
     * Adds the wayfinding bar to the container before the list view, so the bar comes first in the
     * container.
     */
    private void buildView() {
        LinearLayout locationSearchContainer = findViewById(R.id.location_search_view_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent, so the layout's own root layout params are not applied; the
        // params passed to addView size it instead.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.wayfinding_bar_layout, null);
        locationSearchContainer.addView(layout, params);

        ImageView switchDestinationButton = findViewById(R.id.switch_destination_button);
        // With a single value the rotation animates to 180 degrees from the angle read at its first
        // start, so each switch turns the button from 0; it is started from switchLocation().
        rotationAnimation = ObjectAnimator.ofFloat(switchDestinationButton, View.ROTATION, 180);
        rotationAnimation.setRepeatMode(ObjectAnimator.RESTART);
        // A click only notifies the presenter; the button's rotation runs when the presenter calls
        // switchLocation() on this activity.
        switchDestinationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchLocation();
            }
        });

        originLocation = findViewById(R.id.booth_origin_location);
        originLocation.setHint(ContainerResources.getLocalizedString(this, "map_a_star_dialog_from"));
        originLocation.setEllipsize(TextUtils.TruncateAt.END);
        originLocation.setHintTextColor(getResources().getColor(R.color.transparent_white));
        originLocation.setTextColor(getResources().getColor(R.color.white));
        originLocation.addTextChangedListener(filterTextWatcher);
        // Clearing through the field's clear action resets the presenter's start data, separately
        // from ordinary text edits.
        originLocation.addTextClearedListener(text -> presenter.resetStartData());

        destinationLocation = findViewById(R.id.booth_destination_location);
        destinationLocation.setHint(ContainerResources.getLocalizedString(this, "map_a_star_dialog_to"));
        destinationLocation.setEllipsize(TextUtils.TruncateAt.END);
        destinationLocation.setHintTextColor(getResources().getColor(R.color.transparent_white));
        destinationLocation.setTextColor(getResources().getColor(R.color.white));
        destinationLocation.addTextChangedListener(filterTextWatcher);
        // Same as for the origin, but clearing resets the destination data.
        destinationLocation.addTextClearedListener(text -> presenter.resetDestinationData());

        // The list must exist before initPresenter, because the presenter's constructor receives
        // locationListView; reversing these calls would pass null.
        inflateLocationListView(locationSearchContainer);
        initPresenter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes directly without calling presenter.applyDataChange(), unlike
        // onBackPressed.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initPresenter() {
        // The presenter receives this activity as its WayFindingUI, the list it controls, and the
        // callback that turns a completed selection into the result.
        presenter = new BoothSelectionDialogPresenter(this, this.locationListView, new WayFindingViewListener() {
            @Override
            public void onWayFindingSelected(BoothSelection origin, BoothSelection destination) {
                // The extra keys match the ones updatePresenterFromIntent reads, so a result
                // intent can be fed back in to restore the same pair.
                Intent intent = new Intent();
                intent.putExtra("ORIGIN_NAME", origin.getName());
                intent.putExtra("ORIGIN_FOREIGN_ID", origin.getForeignId());
                intent.putExtra("DESTINATION_NAME", destination.getName());
                intent.putExtra("DESTINATION_FOREIGN_ID", destination.getForeignId());

                // Share profile picture
                intent.putExtra("ORIGIN_SHARED_LOCATION_PHOTO", origin.getLocationPhoto());
                intent.putExtra("ORIGIN_SHARED_PROFILE_URL", origin.getLocationProfileURL());
                intent.putExtra("DESTINATION_SHARED_LOCATION_PHOTO", destination.getLocationPhoto());
                intent.putExtra("DESTINATION_SHARED_PROFILE_URL", destination.getLocationProfileURL());

                // setResult does not finish the activity; the stored result reaches the caller
                // when the activity later finishes, through back, close() or the up arrow.
                setResult(RESULT_OK, intent);
            }
        });
        // Seeding needs the presenter to exist, so it runs right after construction.
        updatePresenterFromIntent();
    }

    private void updatePresenterFromIntent() {
        // With no extras the presenter keeps its initial data; a missing key gives null for that
        // value, and the null is passed on as it is.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String originName = extras.getString("ORIGIN_NAME");
            String originForeignId = extras.getString("ORIGIN_FOREIGN_ID");
            String originPhoto = extras.getString("ORIGIN_SHARED_LOCATION_PHOTO");
            String originProfileUrl = extras.getString("ORIGIN_SHARED_PROFILE_URL");
            presenter.setStartData(originName, originForeignId, originPhoto, originProfileUrl);

            String destinationName = extras.getString("DESTINATION_NAME");
            String destinationForeignId = extras.getString("DESTINATION_FOREIGN_ID");
            String destinationPhoto = extras.getString("DESTINATION_SHARED_LOCATION_PHOTO");
            String destinationProfileUrl = extras.getString("DESTINATION_SHARED_PROFILE_URL");
            presenter.setDestinationData(destinationName, destinationForeignId, destinationPhoto, destinationProfileUrl);
        }
    }

    private void inflateLocationListView(LinearLayout locationSearchContainer) {
        // Both click listeners forward the same four values to onBoothListItemClick and drop
        // zoneInfo.
        locationListView = new LocationListView(
                this,
                new LocationListView.onItemClickListener() {
                    @Override
                    public void onClick(LocationListView.onItemClickListener.ZoneInfo zoneInfo, String name, String id, String inputboxID, String photoUrl
                    ) {
                        WayFindingActivity.this.presenter.onBoothListItemClick(name, id, inputboxID, photoUrl);
                    }
                },
                new LocationListView.onItemClickListener() {
                    @Override
                    public void onClick(LocationListView.onItemClickListener.ZoneInfo zoneInfo, String name, String id, String inputboxID, String photoUrl
                    ) {
                        WayFindingActivity.this.presenter.onBoothListItemClick(name, id, inputboxID, photoUrl);
                    }
                },
                false,
                false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        locationSearchContainer.addView(locationListView, params);
        // The my-position view may be absent from the layout; the null check makes attaching its
        // listener optional.
        myCurrentPositionButton = findViewById(R.id.my_position);
        if (myCurrentPositionButton != null) {
            setMyCurrentPositionListener();
        }
        // Adds the focus listeners that tell the presenter which field became active.
        setFieldListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration starts delivery of bus events to the @Subscribe method below; it is paired
        // with unregister in onPause, so events arrive only while the activity is resumed.
        ApplicationBus.get().register(this);
    }

    @Override
    protected void onPause() {
        ApplicationBus.get().unregister(this);
        super.onPause();
    }

    private void setMyCurrentPositionListener() {
        myCurrentPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void selectEndBoothBox() {
        // If the field was not already focused, requestFocus fires the focus listener set in
        // setFieldListener, which calls presenter.onEndBoothBoxClick().
        destinationLocation.requestFocus();
    }

    @Override
    public void selectStartBoothBox() {
        originLocation.requestFocus();
    }

    private void setFieldListener() {
        originLocation.addTextChangedListener(filterTextWatcher);
        // Only gaining focus is reported to the presenter; losing focus is ignored.
        originLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus)
                    presenter.onStartBoothBoxClick();


            }
        });

        destinationLocation.addTextChangedListener(filterTextWatcher);
        destinationLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    presenter.onEndBoothBoxClick();

            }
        });
    }

    @Subscribe
    public void onLocationChanged(OnLocationChanged locationChanged) {
        // The bus calls this for each posted OnLocationChanged while the activity is registered;
        // only the latest position is kept.
        this.lastUserPosition = locationChanged.getPosition();
        Log.d(WayFindingActivity.class.getSimpleName(), "Location changed");
    }

    @Override
    public void setStartBoothBoxText(String text, String photoUrl) {
        originLocation.setText(text);
        if (text != null) {
            // Moves the cursor to the end of the new text; the null check avoids calling length()
            // on null.
            originLocation.setSelection(text.length());
        }
    }

    @Override
    public void setEndBoothBoxText(String text, String photoUrl) {
        destinationLocation.setText(text);
        if (text != null) {
            destinationLocation.setSelection(text.length());
        }
    }

    @Override
    public String getEndBoothBoxText() {
        return destinationLocation.getText();
    }

    @Override
    public String getStartBoothBoxText() {
        return originLocation.getText();
    }

    @Override
    public MapPosition getLastUserPosition() {
        return null;
    }

    @Override
    public boolean userPositionAvailable() {
        return false;
    }

    @Override
    public void close() {
        // Finishing delivers whatever result setResult stored earlier, or none if no pair was
        // selected.
        finish();
    }

    @Override
    public void displayIdenticalBoothErrorMessage() {
        Toast.makeText(this, R.string.map_wayfinding_error_message_identical_booths, Toast.LENGTH_LONG).show();

    }

    @Override
    public void filterList(String text) {
        locationListView.filter(text);
    }

    @Override
    public void switchLocation() {
        rotationAnimation.start();
    }

    @Override
    public String getMyPositionExpression() {
        return getString(R.string.map_wayfinding_my_position_button);
    }

    @Override
    public void saveLastUserLocation() {
        // Writes nothing if no location event has arrived yet.
        if (lastUserPosition != null) {
            MapPositionPersistentStorage.saveIAmHere(this, lastUserPosition);
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity, so that any result set during
        // applyDataChange is in place before finishing.
        presenter.applyDataChange();
        super.onBackPressed();
    }

    /**
     * Callback through which the presenter reports the final origin and destination pair.
     */
    public interface WayFindingViewListener {
        void onWayFindingSelected(BoothSelection origin, BoothSelection destination);
    }

}

/*
 * Presenter between the booth list, the way-finding screen and the listener. Each tap, swap or set
 * changes the start and destination fields and mirrors them into the two boxes. applyDataChange
 * then forwards the pair only when both are set and differ by foreign id. Which box a list tap
 * fills depends on the input box id held by the list view, which the box clicks and the
 * constructor set.
 */
package com.syrivel.domain.wayfinding.ui;

import com.syrivel.infrastructure.android.activity.map.WayFindingActivity.WayFindingViewListener;
import com.syrivel.infrastructure.android.view.LocationListView;
import com.syrivel.infrastructure.android.view.map.utils.BoothSelection;

/**
 * Holds the origin and destination booths: a booth tapped in the list goes to the active box, and
 * each valid pair goes to the listener.
 */
public class BoothSelectionDialogPresenter {

    public static final String START_BOX = "START_BOX";
    public static final String END_BOX = "END_BOX";

    private final WayFindingUI ui;
    private final LocationListView locationListView;
    private final WayFindingViewListener listener;

    private BoothSelection start;
    private BoothSelection destination;

    public BoothSelectionDialogPresenter(WayFindingUI ui, LocationListView locationListView, WayFindingViewListener listener) {
        this.ui = ui;
        this.locationListView = locationListView;
        this.listener = listener;
        // Starts on the start box, so the first booth picked before any box click fills the
        // origin.
        locationListView.setInputBoxID(START_BOX);
    }

    public void onStartBoothBoxClick() {
        locationListView.setInputBoxID(START_BOX);
        ui.filterList(ui.getStartBoothBoxText());
    }

    public void onEndBoothBoxClick() {
        locationListView.setInputBoxID(END_BOX);
        ui.filterList(ui.getEndBoothBoxText());
    }

    /**
     * The booth fills the box it is for; the focus then goes to the other box if it is empty.
     */
    public void onBoothListItemClick(String name, String id, String inputboxID, String photoUrl) {
        BoothSelection booth = new BoothSelection(name, id, photoUrl, null);
        // Any id other than END_BOX, including null, fills the start. Example: with both empty,
        // picking B for the end box sets the destination and moves focus to start; picking A next
        // sets start, leaves focus, and hands (A, B) on.
        if (END_BOX.equals(inputboxID)) {
            destination = booth;
            ui.setEndBoothBoxText(name, photoUrl);
            if (start == null) {
                ui.selectStartBoothBox();
            }
        } else {
            start = booth;
            ui.setStartBoothBoxText(name, photoUrl);
            if (destination == null) {
                ui.selectEndBoothBox();
            }
        }
        applyDataChange();
    }

    public void switchLocation() {
        BoothSelection previousStart = start;
        // The private setters also rewrite the box text, and a null side clears its box, so
        // swapping with one side empty moves the emptiness across.
        setStartData(destination);
        setDestinationData(previousStart);
        ui.switchLocation();
        applyDataChange();
    }

    public void resetStartData() {
        start = null;
    }

    public void resetDestinationData() {
        destination = null;
    }

    /**
     * A null name makes a null selection, which clears the box. The change is not handed on until
     * applyDataChange is called.
     */
    public void setStartData(String name, String foreignId, String photo, String profileUrl) {
        setStartData(name == null ? null : new BoothSelection(name, foreignId, photo, profileUrl));
    }

    public void setDestinationData(String name, String foreignId, String photo, String profileUrl) {
        setDestinationData(name == null ? null : new BoothSelection(name, foreignId, photo, profileUrl));
    }

    /**
     * Hands on the pair of booths once both are chosen, unless they are the same booth.
     */
    public void applyDataChange() {
        if (start == null || destination == null) {
            return;
        }
        // Same foreign id means the same booth even if names differ; the error replaces the
        // listener call.
        if (start.getForeignId().equals(destination.getForeignId())) {
            ui.displayIdenticalBoothErrorMessage();
        } else {
            listener.onWayFindingSelected(start, destination);
        }
    }

    private void setStartData(BoothSelection booth) {
        start = booth;
        ui.setStartBoothBoxText(booth == null ? null : booth.getName(), booth == null ? null : booth.getLocationPhoto());
    }

    private void setDestinationData(BoothSelection booth) {
        destination = booth;
        ui.setEndBoothBoxText(booth == null ? null : booth.getName(), booth == null ? null : booth.getLocationPhoto());
    }
}

/*
 * Screen side of booth picking, driven by BoothSelectionDialogPresenter, which calls the box
 * focus, box text, filterList, switchLocation and identical-booth error methods. The position,
 * close and my-position methods are not called by the presenter.
 */
package com.syrivel.domain.wayfinding.ui;

import com.syrivel.domain.map.coordinate.MapPosition;

/**
 * The screen on which the user picks an origin and a destination booth.
 */
public interface WayFindingUI {

    void selectEndBoothBox();

    void selectStartBoothBox();

    void setStartBoothBoxText(String text, String photoUrl);

    void setEndBoothBoxText(String text, String photoUrl);

    String getEndBoothBoxText();

    String getStartBoothBoxText();

    MapPosition getLastUserPosition();

    boolean userPositionAvailable();

    void close();

    void displayIdenticalBoothErrorMessage();

    void filterList(String text);

    void switchLocation();

    String getMyPositionExpression();

    void saveLastUserLocation();
}

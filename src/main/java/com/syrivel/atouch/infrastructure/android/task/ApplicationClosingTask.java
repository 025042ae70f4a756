package com.syrivel.atouch.infrastructure.android.task;

import android.app.Activity;

/**
 * Runs when the user quits the application.
 */
public interface ApplicationClosingTask {

    void closeApplication(Activity activity);
}

package com.syrivel.atouch.infrastructure.android.task;

import android.app.Activity;

import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

/**
 * Closes the connection to the current edition's data.
 */
public class EditionClosingTask implements ApplicationClosingTask {

    @Override
    public void closeApplication(Activity activity) {
        SQLiteQueryFactory.close();
    }
}

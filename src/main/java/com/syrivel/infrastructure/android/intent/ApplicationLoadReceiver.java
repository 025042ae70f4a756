/*
 * Answers its broadcast by opening EditionLoaderActivity, which loads the current edition.
 */
package com.syrivel.infrastructure.android.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrivel.atouch.infrastructure.android.task.EditionLoaderActivity;

/**
 * Starts the application load of the current edition.
 */
public class ApplicationLoadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // one from it.
        context.startActivity(new Intent(context, EditionLoaderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

package com.syrivel.infrastructure.android.intent;

import android.content.Context;
import android.content.Intent;

public final class NavigationIntentFactory {

    private NavigationIntentFactory() {
    }

    /**
     * A broadcast that starts the application load again (ApplicationLoadReceiver).
     */
    public static Intent buildApplicationLoadIntent(Context context) {
        return new Intent(context, ApplicationLoadReceiver.class);
    }
}

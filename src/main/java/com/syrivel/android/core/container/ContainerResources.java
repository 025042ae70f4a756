package com.syrivel.android.core.container;

import android.content.Context;

public final class ContainerResources {

    private ContainerResources() {
    }

    /**
     * The string resource of that name, in the language of the device.
     */
    public static String getLocalizedString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}

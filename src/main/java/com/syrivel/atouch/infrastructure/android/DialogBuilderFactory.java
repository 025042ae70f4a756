/*
 * Creates a new platform AlertDialog builder for the given context on each call.
 */
package com.syrivel.atouch.infrastructure.android;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogBuilderFactory {

    private DialogBuilderFactory() {
    }

    public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}

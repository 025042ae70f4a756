package com.syrivel.atouch.infrastructure.android.service;

import android.content.Context;

/**
 * Brings the current edition up to date before it opens.
 */
public interface IForceUpdate {

    /**
     * Runs the callback on the main thread once the update has ended, whether it succeeded or not.
     */
    void executeDownload(Context context, Runnable callback, boolean forceDownload, boolean inBackground);
}

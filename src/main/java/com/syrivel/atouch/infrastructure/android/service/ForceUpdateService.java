package com.syrivel.atouch.infrastructure.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.container.ContainerEdition;
import com.syrivel.atouch.infrastructure.android.application.ApplicationBus;
import com.syrivel.atouch.infrastructure.android.application.event.OnSyncFinishedEvent;
import com.syrivel.infrastructure.android.service.container.ContainerAPI;

import kotlin.Unit;

/**
 * Downloads, in the background, the packages of the current edition branch released since the
 * last download, and unpacks them when there were any.
 */
public class ForceUpdateService implements IForceUpdate {

    @Override
    public void executeDownload(Context context, Runnable callback, boolean forceDownload, boolean inBackground) {
        Context applicationContext = context.getApplicationContext();
        ContainerEdition edition = ContainerCore.getCurrentEdition(applicationContext);
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int packagesBefore = ContainerAPI.noOfExistingPackages(applicationContext, edition.getCode(), edition.getBranch());
            boolean synced = ContainerAPI.download(applicationContext, edition.getCode(), edition.getBranch());
            boolean updated = synced
                    && ContainerAPI.noOfExistingPackages(applicationContext, edition.getCode(), edition.getBranch()) > packagesBefore;
            mainThread.post(() -> {
                if (updated) {
                    ContainerCore.initEdition(applicationContext, edition, () -> Unit.INSTANCE);
                }
                if (synced) {
                    ApplicationBus.get().post(new OnSyncFinishedEvent());
                }
                callback.run();
            });
        }).start();
    }
}

package com.syrivel.atouch.infrastructure.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.container.ContainerEdition;
import com.syrivel.atouch.infrastructure.android.application.ApplicationBus;
import com.syrivel.atouch.infrastructure.android.application.event.OnSyncFinishedEvent;
import com.syrivel.infrastructure.android.service.container.ContainerAPI;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;

/**
 * Downloads, in the background, the packages of the current edition branch released since the
 * last download, and unpacks them when there were any. A failed download leaves the packages that
 * were there, and what they unpacked, in place.
 */
public class ForceUpdateService implements IForceUpdate {

    @Override
    public void executeDownload(Context context, Runnable callback, boolean forceDownload, boolean inBackground) {
        Context applicationContext = context.getApplicationContext();
        ContainerEdition edition = ContainerCore.getCurrentEdition(applicationContext);
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int packagesBefore = ContainerAPI.noOfExistingPackages(applicationContext, edition.getCode(), edition.getBranch());
            boolean synced = download(applicationContext, edition);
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

    /**
     * Downloads the new packages; on a failure, puts back the packages folder as it was before.
     */
    private static boolean download(Context context, ContainerEdition edition) {
        File packages = new File(ContainerCore.getEditionPath(context, "packages", edition));
        File kept = new File(packages.getPath() + ".kept");
        try {
            FileUtils.copyDirectory(packages, kept);
            if (ContainerAPI.download(context, edition.getCode(), edition.getBranch())) {
                return true;
            }
            FileUtils.deleteQuietly(packages);
            FileUtils.moveDirectory(kept, packages);
        } catch (IOException e) {
            Log.e(ForceUpdateService.class.getSimpleName(), e.getMessage(), e);
        } finally {
            FileUtils.deleteQuietly(kept);
        }
        return false;
    }
}

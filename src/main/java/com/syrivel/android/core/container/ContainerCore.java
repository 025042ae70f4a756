/*
 * Stores which edition code and branch is current in a private preferences file, and maps an
 * edition to its folders under the app's files directory. initEdition records an edition and
 * unpacks its zip packages into the release folder, and reset forgets it. deleteEdition removes an
 * edition's files and tracking rows. All three first close SQLiteQueryFactory's connection, so
 * nothing stays open on an edition's data while the current edition or its files change.
 */
package com.syrivel.android.core.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.syrivel.android.R;
import com.syrivel.android.core.logger.Logger;
import com.syrivel.android.core.utils.file.SherpaFileUtils;
import com.syrivel.atouch.infrastructure.android.application.ApplicationBus;
import com.syrivel.atouch.infrastructure.android.application.event.OnEditionResetEvent;
import com.syrivel.infrastructure.android.container.retrofit.EditionTrackingProvider;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Keeps which edition branch is the current one, and its files: the downloaded packages
 * (files root/packages/code/branch) and the release folder they unpack into (files root/release/code/branch).
 */
public final class ContainerCore {

    /**
     * Name of the preferences file; it holds only the two keys below, so reset clears the whole
     * file.
     */
    private static final String PREFERENCES = "container_core";
    private static final String EDITION_CODE = "edition_code";
    private static final String EDITION_BRANCH = "edition_branch";

    private ContainerCore() {
    }

    public static ContainerEdition getCurrentEdition(Context context) {
        SharedPreferences preferences = preferences(context);
        // Both fields are null until initEdition has stored an edition, and again after reset.
        return new ContainerEdition(preferences.getString(EDITION_CODE, null), preferences.getString(EDITION_BRANCH, null));
    }

    /**
     * A "/" in the code or branch becomes "-", as in the folder that ContainerAPI downloads into.
     */
    public static String getEditionPath(Context context, String folder, ContainerEdition edition) {
        // Code and branch must be non-null. For example, folder "packages", code "a/b" and branch
        // "main" give root/packages/a-b/main. replaceAll takes a regex, but "/" has no special
        // meaning in one.
        return ContainerPackageManager.concatFileName(SherpaFileUtils.getFileRootPath(context), folder,
                edition.getCode().replaceAll("/", "-"), edition.getBranch().replaceAll("/", "-"));
    }

    /**
     * No edition is current any more; pages of the previous one close.
     */
    public static void reset(Context context) {
        SQLiteQueryFactory.close();
        // commit writes synchronously, so subscribers to the event posted next already read
        // cleared preferences.
        preferences(context).edit().clear().commit();
        // Otto delivers the event on the calling thread before post returns.
        ApplicationBus.get().post(new OnEditionResetEvent());
    }

    /**
     * Makes the edition branch current, unpacks its recorded packages, oldest first, into its release
     * folder, then calls the callback.
     */
    public static void initEdition(Context context, ContainerEdition edition, Function0<Unit> callback) {
        SQLiteQueryFactory.close();
        // Stored synchronously, so getCurrentEdition during the callback returns this edition.
        preferences(context).edit()
                .putString(EDITION_CODE, edition.getCode())
                .putString(EDITION_BRANCH, edition.getBranch())
                .commit();
        File packages = new File(getEditionPath(context, "packages", edition));
        File release = new File(getEditionPath(context, "release", edition));
        // The first column of each row is taken as a package file name inside the packages folder.
        // Rows are unpacked in the query's order, so a later package overwrites files of the same
        // name from an earlier one.
        Cursor cursor = EditionTrackingProvider.getInstance(context).rawQuery(
                context.getString(R.string.sql_req_count_edition_branch),
                new String[]{edition.getCode(), edition.getBranch()});
        try {
            while (cursor.moveToNext()) {
                unpack(new File(packages, cursor.getString(0)), release);
            }
        } catch (IOException e) {
            Logger.getLogger().w(ContainerCore.class, "Unable to unpack the packages of " + edition.getCode(), e);
        } finally {
            cursor.close();
        }
        callback.invoke();
    }

    /**
     * Removes the edition branch's packages, its release folder and its tracking rows.
     */
    public static void deleteEdition(Context context, String editionCode, String branch) {
        SQLiteQueryFactory.close();
        ContainerEdition edition = new ContainerEdition(editionCode, branch);
        FileUtils.deleteQuietly(new File(getEditionPath(context, "packages", edition)));
        FileUtils.deleteQuietly(new File(getEditionPath(context, "release", edition)));
        // The tracking rows are matched on the raw code and branch, not the dash-replaced folder
        // names.
        EditionTrackingProvider.getInstance(context).execSQL(context,
                context.getString(R.string.sql_req_delete_edition_tracking), new Object[]{editionCode, branch});
    }

    /**
     * Each entry name is resolved under the folder, and missing parent folders are created first.
     * IOUtils.copy stops at the end of the current entry, because ZipInputStream reports end of
     * stream at each entry's end. Existing files are overwritten.
     */
    private static void unpack(File zipFile, File folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        IOUtils.copy(zip, out);
                    }
                }
            }
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

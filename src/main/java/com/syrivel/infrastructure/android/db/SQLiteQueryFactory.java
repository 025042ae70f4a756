/*
 * Keeps one process-wide connection for the current edition and hands out SQLiteQuery objects over
 * it. Each getDatabase call recomputes the showdata path and reopens when it differs from the open
 * connection. Every open attaches userdata and runs the bundled schema script. getDatabase and
 * close lock on the class, so a reopen cannot interleave with a close.
 */
package com.syrivel.infrastructure.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syrivel.android.core.container.ContainerCore;
import com.syrivel.android.core.utils.file.SherpaFileUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Queries on the current edition's data: its show data (showdata.sqlite of the release folder) with
 * its user data (userdata.sqlite, kept apart from the release) attached as "userdata".
 */
public final class SQLiteQueryFactory {

    private static final String SCHEMA = "edition_schema.sql";

    /**
     * Shared by every query built here; closing it affects all of them.
     */
    private static SQLiteDatabase database;

    private SQLiteQueryFactory() {
    }

    public static SQLiteQuery buildShowDataQuery(Context context, int sqlId) {
        return new SQLiteQuery(getDatabase(context), context.getString(sqlId));
    }

    /**
     * Both variants build exactly the same query as buildShowDataQuery.
     */
    public static SQLiteQuery buildShowDataQueryWithNoParameter(Context context, int sqlId) {
        return buildShowDataQuery(context, sqlId);
    }

    public static SQLiteQuery buildGenericQuery(Context context, int sqlId) {
        return buildShowDataQuery(context, sqlId);
    }

    /**
     * The connection to the current edition's data, opened again when the current edition changes.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        File showData = new File(SherpaFileUtils.getReleasePath(context), "showdata.sqlite");
        // A change of current edition changes the release path. The old connection is then closed
        // and a new one opened, so queries built earlier keep the closed one.
        if (database == null || !database.getPath().equals(showData.getPath())) {
            close();
            File userData = new File(ContainerCore.getEditionPath(context, "userdata",
                    ContainerCore.getCurrentEdition(context)), "userdata.sqlite");
            // Creates missing folders so a fresh edition can open or create both files.
            showData.getParentFile().mkdirs();
            userData.getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(showData, null);
            // Runs on every open, so "userdata." names such as the appointment table resolve on
            // this connection.
            database.execSQL("ATTACH DATABASE ? AS userdata", new Object[]{userData.getPath()});
            try (InputStream schema = context.getAssets().open(SCHEMA)) {
                // Splits on every semicolon and runs the script on each open, so no statement may
                // contain one inside it, and each must succeed when its objects already exist.
                for (String statement : IOUtils.toString(schema, StandardCharsets.UTF_8).split(";")) {
                    database.execSQL(statement);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Unable to read " + SCHEMA, e);
            }
        }
        return database;
    }

    public static synchronized void close() {
        if (database != null) {
            database.close();
            // Clearing the field makes the next getDatabase open a new connection.
            database = null;
        }
    }
}

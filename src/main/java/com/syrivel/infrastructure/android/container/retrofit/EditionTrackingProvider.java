/*
 * Keeps one lazily built DataProvider for the edition_tracking.sqlite database, whose table
 * records downloaded edition packages. getInstance builds it once with database version 1. The
 * constructor opens the database file and loads the create-table SQL that onCreate runs. The
 * static insert and update methods read their SQL from string resources, build an ordered array of
 * bind values, and pass both to execSQL on the shared instance.
 */
package com.syrivel.infrastructure.android.container.retrofit;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.syrivel.android.R;
import com.syrivel.android.core.db.dataprovider.DataProvider;
import com.syrivel.android.core.utils.StringUtils;

import java.io.File;

public class EditionTrackingProvider extends DataProvider {

    public static final String EDITION_TRACKING_DB = "edition_tracking.sqlite";

    /**
     * The one shared instance, created on the first getInstance call and reused afterwards.
     */
    private static EditionTrackingProvider editionTrackingProvider;

    private String createTrackingTable;

    private EditionTrackingProvider(Context context, String path, int databaseVersion) {
        super(context, EDITION_TRACKING_DB, path, databaseVersion);
        createEditionTrackingDatabase(context);
        // onCreate executes createTrackingTable, which is assigned only here at the end of the
        // constructor, so the table SQL is available to onCreate only once construction has
        // finished.
        createTrackingTable = context.getString(R.string.sql_req_create_table_edition_tracking);
    }

    public static EditionTrackingProvider getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (editionTrackingProvider == null) {
            String path = context.getDatabasePath(EDITION_TRACKING_DB).getAbsolutePath();
            editionTrackingProvider = new EditionTrackingProvider(context, path, 1);
        }
        return editionTrackingProvider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTrackingTable);
    }

    /**
     * Looks for a file named after the full database path plus "." and the database name. When
     * that file is absent, it opens the database through the context with mode 0, creating it if
     * needed, and closes it again straight away.
     */
    private void createEditionTrackingDatabase(Context context) {
        String path = context.getDatabasePath(EDITION_TRACKING_DB).getAbsolutePath();
        File f = new File(path + "." + EDITION_TRACKING_DB);
        if (!f.exists()) {
            SQLiteDatabase db = context.openOrCreateDatabase(EDITION_TRACKING_DB, 0, null);
            if (db != null) {
                db.close();
            }
        }
    }

    public static void insertEntryToEditionTrackingTable(Context context, Edition edition,
                                                         String githubBranch, Package saveInfo ) {

        // A null or empty image array is stored as null, not as an empty joined string.
        String images =
                (edition.getImages() == null || edition.getImages().length <= 0 ) ?
                        null : StringUtils.arrayStrToSingleStr(edition.getImages());

        // These values must match the placeholders in sql_req_insert_edition_tracking one for one,
        // and the trailing false fills the last column. The package file name is the text after
        // the last '/', so ".../p/pack.zip" gives "pack.zip". A URL with no slash is kept whole,
        // because lastIndexOf returns -1.
        Object[] insertValues = new Object[]{

                // Package fields
                edition.getCode(),
                githubBranch,
                saveInfo.getType(),
                saveInfo.getUrl(),
                saveInfo.getByteSize(),
                saveInfo.getSha1(),
                saveInfo.getReleaseDateTime(),
                saveInfo.getUrl().substring(saveInfo.getUrl().lastIndexOf('/')+1),

                // Edition fields
                edition.getType(),
                edition.getTitle(),
                edition.getSubTitle(),
                edition.getDescription(),
                images,
                edition.getStartDate(),
                edition.getEndDate(),
                edition.getVenueName(),
                edition.getVenueCity(),
                edition.getVenueState(),
                edition.getVenueCountry(),
                edition.getEstimatedDownloadSize(),
                edition.isExpired(),
                edition.getExpirationAlert(),
                edition.getSupportedActivtouchVersions(),
                edition.getMaximumBuildType(),
                false

        };

        Resources resources = context.getResources();
        String sqlReq = resources.getString(R.string.sql_req_insert_edition_tracking);
        getInstance(context).execSQL(context, sqlReq, insertValues);
    }

    public static void updateImagesEdtTbl(Context context, String editionCode,
                                          String arrayImages) {
        String template = context.getResources()
                .getString(R.string.sql_req_update_edition_images);
        // The bind values must follow the order in which the two names appear in the template. For
        // "... images = ':arrayImages' WHERE code = ':editonCode'", arrayImages is bound first. A
        // name missing from the template has index -1 and so sorts first.
        Object[] bindValues = template.indexOf(":arrayImages") < template.indexOf(":editonCode")
                ? new Object[]{arrayImages, editionCode}
                : new Object[]{editionCode, arrayImages};
        // After both passes the named parameters are plain markers, so the example above becomes
        // "... images = ? WHERE code = ?".
        String sqlReq = toPlaceholder(toPlaceholder(template, ":arrayImages"), ":editonCode");
        getInstance(context).execSQL(context, sqlReq, bindValues);
    }

    /**
     * Quoted forms are replaced first so their surrounding quotes disappear along with the name. A
     * bare replacement alone would leave '?' inside quotes, which SQLite reads as a literal
     * instead of a parameter.
     */
    private static String toPlaceholder(String sql, String name) {
        return sql.replace("'" + name + "'", "?")
                .replace("\"" + name + "\"", "?")
                .replace(name, "?");
    }
}

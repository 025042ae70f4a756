/*
 * Runs SQL with named parameters on a database shared by all queries. addParam collects values by
 * name. applyTemplate then rewrites each known :name, with any quotes around it, into ? in order
 * of appearance, and passes the values as string arguments before handing the first row to a
 * template. Every failure ends in the default value after a warning is logged, so callers cannot
 * tell a failure from an empty result.
 */
package com.syrivel.infrastructure.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrivel.android.core.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query with named parameters (":name"), bound as SQL arguments when it runs.
 */
public class SQLiteQuery {

    /**
     * Reads the result, the cursor being on its first row.
     */
    public interface SqliteTemplate<T> {
        T execute(Cursor cursor) throws Exception;
    }

    /**
     * A parameter name, quoted or not.
     */
    private static final Pattern PARAMETER = Pattern.compile("['\"]?(:[A-Za-z_]\\w*)['\"]?");

    private final SQLiteDatabase database;
    private final String sql;
    /**
     * A later addParam with the same name replaces the earlier value.
     */
    private final Map<String, Object> parameters = new HashMap<>();

    SQLiteQuery(SQLiteDatabase database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public SQLiteQuery addParam(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public SQLiteQuery addDateParam(String name, Date date) {
        return addParam(name, SQLiteQueryUtils.formatDate(date));
    }

    /**
     * The template's result, or the default value when there is no row or the query fails.
     */
    public <T> T applyTemplate(SqliteTemplate<T> template, T defaultValue) {
        List<String> arguments = new ArrayList<>();
        StringBuffer boundSql = new StringBuffer();
        Matcher matcher = PARAMETER.matcher(sql);
        // Example: "id = ':page_id' AND x = :other" with only :page_id added becomes "id = ? AND x
        // = :other" with one argument; unknown names stay as text. A name used twice adds its
        // value twice, keeping the arguments aligned with the placeholders.
        while (matcher.find()) {
            if (parameters.containsKey(matcher.group(1))) {
                // Each value is bound as text; a null value becomes "null".
                arguments.add(String.valueOf(parameters.get(matcher.group(1))));
                matcher.appendReplacement(boundSql, "?");
            }
        }
        matcher.appendTail(boundSql);
        // Try-with-resources closes the cursor even when the template throws.
        try (Cursor cursor = database.rawQuery(boundSql.toString(), arguments.toArray(new String[0]))) {
            return cursor.moveToFirst() ? template.execute(cursor) : defaultValue;
        } catch (Exception e) {
            Logger.getLogger().w(SQLiteQuery.class, "Query failed: " + sql, e);
            return defaultValue;
        }
    }

    public boolean execForBoolean() {
        // No row or a failure reads as false.
        return applyTemplate(cursor -> cursor.getInt(0) != 0, false);
    }

    public String execForString(String defaultValue) {
        return applyTemplate(cursor -> cursor.getString(0), defaultValue);
    }
}

/*
 * Maps appointment rows of the attached userdata table to Appointment objects and back. Reading
 * goes column by column by name from a cursor the caller has positioned on a row. Writing builds
 * one set of values shared by insert and update, which differ only in whether the id comes back
 * from the database or selects the row.
 */
package com.syrivel.infrastructure.android.dataprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrivel.domain.entity.userdata.Appointment;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.db.SQLiteQueryUtils;

import java.text.ParseException;

/**
 * The appointments of the current edition's user data.
 */
public final class UserDataProvider {

    private static final String APPOINTMENT_TABLE = "userdata.appointment";

    private UserDataProvider() {
    }

    /**
     * Fills the given appointment from the cursor's current row. A missing column throws
     * IllegalArgumentException, an unknown type name throws from valueOf, and a bad start_date
     * throws ParseException.
     */
    public static void parseResultLineToEntity(Cursor cursor, Appointment appointment) throws ParseException {
        appointment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        appointment.setType(Appointment.AgendaAppointmentType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))));
        appointment.setSubject(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
        appointment.setStartDate(SQLiteQueryUtils.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start_date"))));
        appointment.setRequestStatus(cursor.getInt(cursor.getColumnIndexOrThrow("request_status")));
        int targetId = cursor.getColumnIndexOrThrow("target_id");
        // The index is looked up once because it is needed twice, for the NULL test and for the
        // read.
        appointment.setTargetID(cursor.isNull(targetId) ? null : cursor.getLong(targetId));
        appointment.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0);
    }

    public static void insert(Context context, Appointment appointment) {
        // toValues has no id, so the row id the database returns becomes the appointment's id.
        // insertOrThrow throws on failure, so no id is set for an unstored row.
        appointment.setId(SQLiteQueryFactory.getDatabase(context).insertOrThrow(APPOINTMENT_TABLE, null, toValues(appointment)));
    }

    public static void update(Context context, Appointment appointment) {
        // Matches the row by id, so the appointment must already have one from insert or from
        // parsing.
        SQLiteQueryFactory.getDatabase(context).update(APPOINTMENT_TABLE, toValues(appointment),
                "id = ?", new String[]{String.valueOf(appointment.getId())});
    }

    private static ContentValues toValues(Appointment appointment) {
        ContentValues values = new ContentValues();
        // Type and start date must be set, since name() and formatDate are called on them.
        values.put("type", appointment.getType().name());
        values.put("subject", appointment.getSubject());
        values.put("start_date", SQLiteQueryUtils.formatDate(appointment.getStartDate()));
        values.put("request_status", appointment.getRequestStatus());
        values.put("target_id", appointment.getTargetID());
        values.put("deleted", appointment.isDeleted());
        return values;
    }
}

/*
 * Keeps one alarm per appointment in step with the user data. Each call reads every appointment
 * and builds the same broadcast PendingIntent for it, then sets that alarm for a future
 * appointment that is not deleted, or cancels it otherwise. The extra names are shared with
 * AgendaReminderReceiver, which reads them when the alarm fires.
 */
package com.syrivel.infrastructure.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.syrivel.android.R;
import com.syrivel.domain.entity.userdata.Appointment;
import com.syrivel.infrastructure.android.dataprovider.UserDataProvider;
import com.syrivel.infrastructure.android.db.SQLiteQuery;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AgendaService {

    private static final String ACTION_AGENDA_REMINDER = "com.syrivel.android.AGENDA_REMINDER";
    static final String EXTRA_APPOINTMENT_ID = "APPOINTMENT_ID";
    static final String EXTRA_SUBJECT = "SUBJECT";
    static final String EXTRA_START_DATE = "START_DATE";

    private AgendaService() {
    }

    /**
     * Sets an alarm at the start of each coming appointment, which AgendaReminderReceiver shows, and
     * cancels the one of each past or deleted appointment.
     */
    public static void updateAgendaReminders(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The do-while reads the row the cursor stands on before it moves, so execute takes the
        // first row as it receives it.
        List<Appointment> appointments = SQLiteQueryFactory.buildShowDataQuery(context, R.string.sql_req_get_all_appointments)
                .applyTemplate(new SQLiteQuery.SqliteTemplate<List<Appointment>>() {
                    @Override
                    public List<Appointment> execute(Cursor cursor) throws Exception {
                        List<Appointment> items = new ArrayList<>();
                        do {
                            Appointment appointment = new Appointment();
                            UserDataProvider.parseResultLineToEntity(cursor, appointment);
                            items.add(appointment);
                        } while (cursor.moveToNext());
                        return items;
                    }
                }, new ArrayList<Appointment>());
        Date now = new Date();
        for (Appointment appointment : appointments) {
            // setPackage keeps the broadcast inside this app.
            Intent intent = new Intent(ACTION_AGENDA_REMINDER)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_APPOINTMENT_ID, appointment.getId())
                    .putExtra(EXTRA_SUBJECT, appointment.getSubject())
                    .putExtra(EXTRA_START_DATE, appointment.getStartDate().getTime());
            // The request code is the appointment id, and extras do not count when Android matches
            // PendingIntents, so every call gets back the same one for an appointment.
            // FLAG_UPDATE_CURRENT puts the new subject and time into it, and cancel below finds
            // the alarm set earlier.
            PendingIntent reminder = PendingIntent.getBroadcast(context, appointment.getId().intValue(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // For example, an appointment an hour from now that is not deleted gets an alarm,
            // while one that started yesterday, or any deleted one, has its alarm cancelled.
            if (!appointment.isDeleted() && appointment.getStartDate().after(now)) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, appointment.getStartDate().getTime(), reminder);
            } else {
                alarmManager.cancel(reminder);
            }
        }
    }
}

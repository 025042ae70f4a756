/*
 * Builds the list of agenda days shown to the user, and reads, adds and updates appointments for
 * those days. Days come either from a query over the show data or from the show start and end
 * dates. Both paths caption the real show days with numbers from 1 through the localized
 * day_caption_format. They then pad the list with uncaptioned days before and after, counted by
 * integer resources. Appointment reads go through SQLiteQueryFactory templates, and each insert or
 * update is followed by a reminder refresh.
 */
package com.syrivel.infrastructure.android.dataprovider;

import android.content.Context;
import android.database.Cursor;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerResources;
import com.syrivel.atouch.infrastructure.android.statistic.StatisticSender;
import com.syrivel.domain.entity.AgendaDay;
import com.syrivel.domain.entity.userdata.Appointment;
import com.syrivel.infrastructure.android.activity.permission.PermissionManager;
import com.syrivel.infrastructure.android.db.SQLiteQuery;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.db.SQLiteQueryUtils;
import com.syrivel.infrastructure.android.service.AgendaService;
import com.syrivel.infrastructure.android.service.data.EventStatType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AgendaDataProvider {

    private static final String DAY_COLUMN = "day";

    public static List<AgendaDay> getDaysUsingConferenceDay(final Context context) {
        List<AgendaDay> days = SQLiteQueryFactory.buildShowDataQueryWithNoParameter(context, R.string.sql_req_get_days)
                .applyTemplate(new SQLiteQuery.SqliteTemplate<List<AgendaDay>>() {
                    @Override
                    public List<AgendaDay> execute(Cursor cursor) throws Exception {
                        // Caption numbers start at 1 and increase by one per row, in query order.
                        int index = 1;
                        List<AgendaDay> items = new ArrayList<>();
                        // The do/while handles the current row before moving on, so it relies on
                        // the cursor already sitting on the first row when execute is called.
                        do {
                            final Date time = SQLiteQueryUtils.parseEditionConfigDate(cursor.getString(cursor.getColumnIndex(DAY_COLUMN)));
                            items.add(new AgendaDay(time,
                                    String.format(ContainerResources.getLocalizedString(context, "day_caption_format"), index++),
                                    true));
                        } while (cursor.moveToNext());

                        return items;
                    }
                }, new ArrayList<>());
        int daysBefore = context.getResources().getInteger(R.integer.agenda_days_before_show);
        int daysAfter = context.getResources().getInteger(R.integer.agenda_days_after_show);

        // Update with days before
        Calendar calendar = Calendar.getInstance();

        // With no rows, the padding is anchored on today instead of the first show day. Each pass
        // steps back one day and inserts at index 0, so for first day D and daysBefore 2 the list
        // begins D-2, D-1, D.
        calendar.setTime(days.size() == 0 ? new Date() : days.get(0).getDayTime());
        // The loop ends only when i equals the configured count, so that resource must be zero or
        // more.
        for (int i = 0; i != daysBefore; i++) {
            calendar.add(Calendar.DATE, -1);
            days.add(0, new AgendaDay(calendar.getTime()));
        }

        // Update with days after
        calendar.setTime(days.size() == 0? new Date() : days.get(days.size()-1).getDayTime());
        // The anchor is the last entry: the last show day, or the last padding day when the query
        // returned nothing. Each pass steps forward a day before appending.
        for (int i = 0; i != daysAfter; i++) {

            calendar.add(Calendar.DATE, 1);
            days.add(new AgendaDay(calendar.getTime()));
        }

        return days;
    }


    public static List<AgendaDay> getDays(Context context){

        Calendar calendar = Calendar.getInstance();
        List<AgendaDay> items = new ArrayList<>();

        Date[] showDates = PermissionManager.getShowDates(context);

        // The end date is moved one day later so it becomes an exclusive bound, and the new value
        // is written back into the array returned by PermissionManager. For show dates D to D+2,
        // the bound becomes D+3.
        calendar.setTime(showDates[1]);
        calendar.add(Calendar.DATE, 1);
        showDates[1] = calendar.getTime();

        int index = 1;
        calendar.setTime(showDates[0]);

        // The check comes after adding, so the start day is always listed, even when it is not
        // before the bound. For D to D+2, this adds D, D+1 and D+2, captioned 1 to 3.
        while (true) {
            Date day = calendar.getTime();
            items.add(new AgendaDay(
                    day, String.format(ContainerResources.getLocalizedString(context, "day_caption_format"), index++), true));
            calendar.add(Calendar.DATE, 1);

            if (!calendar.getTime().before(showDates[1])) {
                break;
            }
        }

        // Update with days before
        int daysBefore = context.getResources().getInteger(R.integer.agenda_days_before_show);
        calendar.setTime(showDates[0]);

        for (int i = 0; i != daysBefore; i++) {
            calendar.add(Calendar.DATE, -1);
            items.add(0, new AgendaDay(calendar.getTime()));
        }

        // Update with days after
        int daysAfter = context.getResources().getInteger(R.integer.agenda_days_after_show);
        // Starts at the exclusive bound, which is already the first day after the show, so here
        // the day is appended before the calendar advances.
        calendar.setTime(showDates[1]);
        for (int i = 0; i != daysAfter; i++) {
            items.add(new AgendaDay(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        return items;

    }

    public static List<Appointment> getAppointmentsForDay(Context context, Date date, boolean onlyUndeleted) {

        // onlyUndeleted chooses between two SQL resources, and the day is bound as :date.
        return SQLiteQueryFactory.buildShowDataQuery(context, (onlyUndeleted ? R.string.sql_req_get_appointments_for_day
                : R.string.sql_req_get_appointments_for_day_deleted))
                .addDateParam(":date", date)
                .applyTemplate(new SQLiteQuery.SqliteTemplate<List<Appointment>>() {
                    @Override
                    public List<Appointment> execute(Cursor cursor) throws Exception {
                        List<Appointment> items = new ArrayList<>();
                        do {
                            Appointment appointment = new Appointment();
                            UserDataProvider.parseResultLineToEntity(cursor, appointment);
                            // Only meetings get a prefix: request status 4 adds "Confirm: " and
                            // status 3 adds "Pending: ". Any other status leaves the subject
                            // unchanged.
                            if (appointment.getType().equals(Appointment.AgendaAppointmentType.MEETING)) {
                                if (appointment.getRequestStatus() == 4) {
                                    appointment.setSubject("Confirm: " + appointment.getSubject());
                                } else if (appointment.getRequestStatus() == 3) {
                                    appointment.setSubject("Pending: " + appointment.getSubject());
                                }
                            }

                            items.add(appointment);
                        } while (cursor.moveToNext());
                        return items;
                    }
                }, new ArrayList<>());
    }

    public static List<Appointment> getAppointmentsForConferenceDays(Context context, boolean exceptDeleted) {
        List<Appointment> items = new ArrayList<>();

        // getDays includes the padding days, so appointments on those days are returned as well,
        // grouped in day order.
        for (AgendaDay day : getDays(context)) {
            items.addAll(getAppointmentsForDay(context, day.getDayTime(), exceptDeleted));
        }
        return items;
    }

    /**
     * After inserting, sends one statistic chosen by request status: 2 as an appointment request,
     * 1 as a callback request, and anything else as an added appointment with its type caption.
     * The first two branches call toString on the target ID without a null check, so those
     * statuses expect a target ID.
     */
    public static void addAppointement(Context context, Appointment appointment) {
        UserDataProvider.insert(context, appointment);

        //Statistics
        if(appointment.getRequestStatus() == 2){
            StatisticSender.sendFromCurrentPage(context, EventStatType.REQUEST_APPOINTMENT,
                    appointment.getTargetID().toString());
        }else if (appointment.getRequestStatus() == 1){
            StatisticSender.sendFromCurrentPage(context, EventStatType.REQUEST_CALLBACK,
                    appointment.getTargetID().toString());
        }else {
            StatisticSender.sendFromCurrentPage(context, EventStatType.ADD_APPOINTMENT,
                    appointment.getType().getCaption(),
                    appointment.getTargetID() == null ? null : appointment.getTargetID().toString());

        }

        // Runs after the insert so that the reminder update sees the new appointment.
        AgendaService.updateAgendaReminders(context);
    }

    public static void updateAppointement(Context context, Appointment appointment) {
        UserDataProvider.update(context, appointment);
        AgendaService.updateAgendaReminders(context);
    }

    /**
     * Binds the session id to :session_id and returns the single boolean the query yields.
     */
    public static boolean isSessionNeedWarning(Context context, int sessionId) {
        return SQLiteQueryFactory.buildGenericQuery(context, R.string.sql_req_session_requires_warning)
                .addParam(":session_id", sessionId)
                .execForBoolean();
    }
}

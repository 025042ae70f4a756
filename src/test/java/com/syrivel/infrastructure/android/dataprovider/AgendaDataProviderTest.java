/*
 * Tests the agenda data provider on an opened edition. It covers the agenda day list built from
 * the show dates and the conference days, appointments kept in the userdata database with their
 * statistic rows, reminder alarms and updates, and the per-session warning flag. Each test opens
 * its own edition after resetProgram, using the shared SHOW and CONFERENCE_DAYS statements as
 * needed. Days are compared as MM-dd strings with their caption, and appointments are compared by
 * subject.
 */
package com.syrivel.infrastructure.android.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.syrivel.TestSupport;
import com.syrivel.domain.entity.AgendaDay;
import com.syrivel.domain.entity.userdata.Appointment;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.db.SQLiteQueryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AgendaDataProviderTest {

    private static final String SHOW = "INSERT INTO edition_setting VALUES ('show_start_date', '2026-03-10'), ('show_end_date', '2026-03-12')";
    /**
     * Inserted out of order, March 11 before March 10 and 12, so the sorted expected list shows
     * that the provider orders them.
     */
    private static final String CONFERENCE_DAYS = "INSERT INTO conference_day VALUES ('2026-03-11'), ('2026-03-10'), ('2026-03-12')";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProgram();
    }

    /**
     * Renders each day as US-format MM-dd, plus a space and the caption when there is one; for
     * example 03-10 Day 1, or just 03-09.
     */
    private static List<String> days(List<AgendaDay> days) {
        List<String> shown = new ArrayList<>();
        for (AgendaDay day : days) {
            shown.add(new SimpleDateFormat("MM-dd", Locale.US).format(day.getDayTime()) + (day.getCaption() == null ? "" : " " + day.getCaption()));
        }
        return shown;
    }

    /**
     * Builds a meeting aimed at target 7 and adds it through the provider right away. The returned
     * object is later updated by id, which relies on the id it carries after adding.
     */
    private Appointment appointment(String subject, String start, int requestStatus, boolean deleted) throws Exception {
        Appointment appointment = new Appointment();
        appointment.setType(Appointment.AgendaAppointmentType.MEETING);
        appointment.setSubject(subject);
        appointment.setStartDate(SQLiteQueryUtils.parseDate(start));
        appointment.setRequestStatus(requestStatus);
        appointment.setTargetID(7L);
        appointment.setDeleted(deleted);
        AgendaDataProvider.addAppointement(context, appointment);
        return appointment;
    }

    private static List<String> subjects(List<Appointment> appointments) {
        List<String> subjects = new ArrayList<>();
        for (Appointment appointment : appointments) {
            subjects.add(appointment.getSubject());
        }
        return subjects;
    }

    @Test
    public void conferenceDaysComeWithTheConfiguredDaysAround() {
        TestSupport.openEdition(context, SHOW, CONFERENCE_DAYS);
        // The three conference days, March 10 to 12, get Day 1 to Day 3, with one uncaptioned day
        // on each side, March 9 and March 13. getDays gives the same list for this edition.
        List<String> expected = List.of("03-09", "03-10 Day 1", "03-11 Day 2", "03-12 Day 3", "03-13");
        assertEquals(expected, days(AgendaDataProvider.getDaysUsingConferenceDay(context)));
        assertEquals(expected, days(AgendaDataProvider.getDays(context)));
    }

    @Test
    public void withoutConferenceDaysTheListStartsFromToday() {
        TestSupport.openEdition(context, SHOW);
        // Without conference days, two entries come back and the second is today's date.
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
        List<String> days = days(AgendaDataProvider.getDaysUsingConferenceDay(context));
        assertEquals(2, days.size());
        assertEquals(today, days.get(1));
    }

    @Test
    public void appointmentsAreStoredRecordedRemindedAndUpdated() throws Exception {
        TestSupport.openEdition(context, SHOW);
        // The subjects expected below show that request status 3 gets a Pending prefix, 4 a
        // Confirm prefix, and 0 none.
        appointment("Lunch", "2026-03-10 12:00:00", 3, false);
        appointment("Visit", "2026-03-10 09:00:00", 4, false);
        appointment("Dropped", "2026-03-10 15:00:00", 0, true);
        appointment("Other day", "2026-03-11 09:00:00", 0, false);
        Date march10 = SQLiteQueryUtils.parseEditionConfigDate("2026-03-10");

        // Entries come in start-time order, Visit at 09:00 before Lunch at 12:00. With true, the
        // deleted Dropped is left out; with false, it is kept. The March 11 appointment is not on
        // March 10.
        assertEquals(List.of("Confirm: Visit", "Pending: Lunch"), subjects(AgendaDataProvider.getAppointmentsForDay(context, march10, true)));
        assertEquals(List.of("Confirm: Visit", "Pending: Lunch", "Dropped"), subjects(AgendaDataProvider.getAppointmentsForDay(context, march10, false)));
        // Over the conference days, the March 11 appointment appears as well and the deleted one
        // stays out.
        assertEquals(List.of("Confirm: Visit", "Pending: Lunch", "Other day"), subjects(AgendaDataProvider.getAppointmentsForConferenceDays(context, true)));

        Cursor statistics = SQLiteQueryFactory.getDatabase(context).rawQuery("SELECT type, statistic_values FROM userdata.statistic", null);
        // Each of the four added appointments left one statistic row. The first reads
        // ADD_APPOINTMENT, with the type and target id joined by a semicolon: Meeting;7.
        assertEquals(4, statistics.getCount());
        assertTrue(statistics.moveToFirst());
        assertEquals("ADD_APPOINTMENT", statistics.getString(0));
        assertEquals("Meeting;7", statistics.getString(1));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The four March 2026 appointments are expected to get no alarm. One starting 86,400,000
        // ms, which is one day, from now gets exactly one.
        assertTrue("past appointments get no reminder", shadowOf(alarms).getScheduledAlarms().isEmpty());
        Appointment coming = appointment("Coming", SQLiteQueryUtils.formatDate(new Date(System.currentTimeMillis() + 86_400_000L)), 0, false);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Firing the alarm's PendingIntent and idling the main looper lets the reminder run. The
        // notification's title is the appointment's subject.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Coming", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Updating with deleted set cancels the pending reminder and rewrites the stored row, read
        // back by id: subject Cancelled and deleted 1.
        coming.setSubject("Cancelled");
        coming.setDeleted(true);
        AgendaDataProvider.updateAppointement(context, coming);
        assertTrue("a deleted appointment's reminder is cancelled", shadowOf(alarms).getScheduledAlarms().isEmpty());
        Cursor stored = SQLiteQueryFactory.getDatabase(context).rawQuery("SELECT subject, deleted FROM userdata.appointment WHERE id = ?",
                new String[]{String.valueOf(coming.getId())});
        assertTrue(stored.moveToFirst());
        assertEquals("Cancelled", stored.getString(0));
        assertEquals(1, stored.getInt(1));
    }

    @Test
    public void sessionWarningFollowsTheSessionsRule() {
        // Sessions 1 and 2 differ in the third column, 1 and 0, and only session 1 is expected to
        // need a warning.
        TestSupport.openEdition(context, "INSERT INTO session VALUES (1, 'Lab', 1), (2, 'Talk', 0)");
        assertTrue(AgendaDataProvider.isSessionNeedWarning(context, 1));
        assertFalse(AgendaDataProvider.isSessionNeedWarning(context, 2));
    }
}

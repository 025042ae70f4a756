/*
 * Turns AgendaService's alarm broadcast into a notification whose title is the appointment's
 * subject and whose text is its start time in the user's time format.
 */
package com.syrivel.infrastructure.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.syrivel.android.R;

/**
 * Shows the reminder of an appointment, its subject and time, when the alarm that AgendaService
 * set at its start goes off.
 */
public class AgendaReminderReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "agenda_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering the channel on each alarm is harmless, because creating a channel that
        // already exists with the same values does nothing.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.agenda_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        // A missing start date reads as 0, the epoch.
        long startDate = intent.getLongExtra(AgendaService.EXTRA_START_DATE, 0);
        Notification reminder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra(AgendaService.EXTRA_SUBJECT))
                .setContentText(DateFormat.getTimeFormat(context).format(startDate))
                .setWhen(startDate)
                .build();
        // The appointment id, cut to its low 32 bits, is the notification id, so a later reminder
        // for the same appointment replaces the earlier one.
        notificationManager.notify((int) intent.getLongExtra(AgendaService.EXTRA_APPOINTMENT_ID, 0), reminder);
    }
}

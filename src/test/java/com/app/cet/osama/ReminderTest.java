/*
 * Covers the notifications list and its details screen, the reminder list and editor, the alarm a
 * saved reminder schedules with the IntentService that alarm fires, and the push message service.
 * Robolectric shadows record scheduled alarms, posted notifications and the latest dialog, and the
 * tests read them back and run the fired intents by hand. Results of started activities are not
 * delivered between separately built activities, so the reminder test hands each result to the
 * list itself. None of these tests wait on the server.
 */
package com.app.cet.osama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cet.osama.activities.NotificationDetails;
import com.app.cet.osama.activities.Notifications;
import com.app.cet.osama.alarm.ReminderEditActivity;
import com.app.cet.osama.alarm.ReminderListActivity;
import com.app.cet.osama.alarm.ReminderService;
import com.app.cet.osama.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The notifications list, reminders and their alarm, push messages. */
public class ReminderTest extends AppTest {

    @Test
    public void notificationsListNewestFirstAndOpenTheirDetails() {
        // Notice 2 is the later one, so it heads the list.
        db.addNotification(1, "موعد الامتحان", "امتحان الرياضيات يوم الأحد", "2026-12-10 09:00:00");
        db.addNotification(2, "تأجيل المحاضرة", "تؤجل محاضرة الأحد", "2026-12-12 08:00:00");
        ListView list = Robolectric.buildActivity(Notifications.class).setup().get().findViewById(R.id.list);
        // The adapter's items are the notice titles.
        assertEquals("تأجيل المحاضرة", list.getAdapter().getItem(0));
        // Position 1 is the older notice, whose body and time the details screen shows.
        shadowOf(list).performItemClick(1);
        Intent open = nextActivity();
        assertEquals(NotificationDetails.class.getName(), open.getComponent().getClassName());

        // Builds the details screen from the intent the list started, as the system would.
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class, open).setup().get();
        assertEquals("امتحان الرياضيات يوم الأحد", ((TextView) details.findViewById(R.id.bodytv)).getText().toString());
        assertEquals("2026-12-10 09:00:00", ((TextView) details.findViewById(R.id.timetv)).getText().toString());
        details.findViewById(R.id.fab).performClick();
        assertEquals(ReminderEditActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * Fills title and body, confirms, and returns the editor so callers can check that it finished
     * and its result.
     */
    private static ReminderEditActivity save(Intent edit, String title) {
        ReminderEditActivity editor = Robolectric.buildActivity(ReminderEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.title)).setText(title);
        ((EditText) editor.findViewById(R.id.body)).setText("مراجعة الفصل الثالث");
        editor.findViewById(R.id.confirm).performClick();
        return editor;
    }

    /**
     * A tap on a reminder opens a choice dialog; as the test shows, choice 0 opens the editor and
     * choice 1 deletes it.
     */
    private static void pick(ListView list, int position, int choice) {
        shadowOf(list).performItemClick(position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
    }

    @Test
    public void remindersAreCreatedEditedAndDeletedFromTheirList() {
        ReminderListActivity reminders = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        ListView list = reminders.findViewById(R.id.list_alarm);
        reminders.findViewById(R.id.fab).performClick();
        // Kept so the same request can be handed back to the list with its result.
        Intent create = nextActivity();
        ReminderEditActivity editor = save(create, "مذاكرة الرياضيات");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The list reloads on RESULT_OK and now shows 1 reminder.
        shadowOf(reminders).receiveResult(create, Activity.RESULT_OK, null);
        assertEquals(1, list.getCount());

        pick(list, 0, 0);
        Intent edit = nextActivity();
        editor = Robolectric.buildActivity(ReminderEditActivity.class, edit).setup().get();
        assertEquals("مذاكرة الرياضيات", ((EditText) editor.findViewById(R.id.title)).getText().toString());
        // Saving through the edit intent updates the same reminder: the count stays 1 and the row
        // shows the new title.
        save(edit, "مذاكرة الفيزياء");
        shadowOf(reminders).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(1, list.getCount());
        assertEquals("مذاكرة الفيزياء", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Choice 1 deletes the only reminder, leaving the list empty.
        pick(list, 0, 1);
        assertEquals(0, list.getCount());
    }

    @Test
    public void savingAReminderSetsAnAlarmThatPostsItsNotification() {
        ReminderEditActivity editor = Robolectric.buildActivity(ReminderEditActivity.class).setup().get();
        // Picks 21:30 in the time dialog before saving.
        editor.findViewById(R.id.reminder_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.findViewById(R.id.confirm).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The trigger time, formatted in the default time zone, is 21:30.
        assertEquals("21:30", new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderService.class.getName(), fired.getComponent().getClassName());
        // The first saved reminder gets row id 1, passed in the "_id" extra.
        assertEquals(1L, fired.getLongExtra("_id", 0));

        // Runs the service with the alarm's saved intent, as firing the alarm would.
        Robolectric.buildIntentService(ReminderService.class, fired).create().handleIntent();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("تذكير", shadowOf(posted).getContentTitle().toString());
        assertEquals(ReminderListActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // The wake lock taken for the reminder is released once the notification is posted.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushMessagesNotifyAndSyncWhileNotificationsAreOn() {
        // Built directly, so onMessageReceived can be called without a push connection.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "تأجيل المحاضرة");
        data.putString("body", "تؤجل محاضرة الأحد");
        push.onMessageReceived(new RemoteMessage(data));
        // A push message while the "notify" preference is unset starts a sync and posts the
        // message as notification 0.
        assertEquals(Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("تأجيل المحاضرة", shadowOf(posted).getContentTitle().toString());
        assertEquals(Notifications.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clears the first notification so the size check below only counts what the second
        // message posts.
        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify", false).commit();
        push.onMessageReceived(new RemoteMessage(data));
        // With "notify" false, the message posts nothing and starts no service.
        assertEquals(0, shadowOf(manager).size());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}

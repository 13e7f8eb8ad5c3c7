/*
 * Edits a reminder's title, body and fire time, keeping the time in a single Calendar, then stores
 * it through RemindersDbAdapter and schedules a wakeup alarm. onCreate opens the database, loads
 * the stored row when an "_id" extra is given and shows the calendar on the date and time buttons.
 * Each picker changes its own part of that calendar and refreshes both buttons. Confirm saves the
 * row and sets the alarm, then returns RESULT_OK and finishes.
 */
package com.app.cet.osama.alarm;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.app.cet.osama.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Creates a reminder, or edits the one whose id is in the "_id" extra, and sets an alarm that
 * starts ReminderService with that id at the chosen date and time.
 */
public class ReminderEditActivity extends AppCompatActivity {

    /**
     * Format of the stored date-time. The parse in onCreate and the format in save both use it, so
     * what is written can be read back.
     */
    private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    EditText title, body;
    Button date, time, confirm;
    /**
     * Null for a new reminder until save inserts it. It is boxed so that null can mark that state.
     */
    Long rowId;
    /**
     * Starts at the current time. For an existing reminder it is overwritten by the stored
     * date-time.
     */
    Calendar calendar = Calendar.getInstance();
    private RemindersDbAdapter mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_edit);
        // Opened here and closed in onDestroy. Every database call happens in between.
        mDbHelper = new RemindersDbAdapter(this).open();

        title = (EditText) findViewById(R.id.title);
        body = (EditText) findViewById(R.id.body);
        date = (Button) findViewById(R.id.reminder_date);
        time = (Button) findViewById(R.id.reminder_time);
        confirm = (Button) findViewById(R.id.confirm);

        if (getIntent().hasExtra("_id")) {
            rowId = getIntent().getLongExtra("_id", 0);
            Alarm alarm = mDbHelper.fetchReminder(rowId);
            title.setText(alarm.title);
            body.setText(alarm.body);
            // If the stored text does not parse, the calendar keeps the current time and the error
            // is only printed.
            try {
                calendar.setTime(DATE_TIME.parse(alarm.time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        showDateTime();

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReminderEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Only the year, month and day change, so the chosen hour and minute stay.
                        // The month is zero-based, as in Calendar.
                        calendar.set(year, month, day);
                        showDateTime();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(ReminderEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed so the alarm falls at the start of the chosen minute.
                        calendar.set(Calendar.SECOND, 0);
                        showDateTime();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    private void showDateTime() {
        date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        time.setText(new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime()));
    }

    private void save() {
        // Example: 14:30 on the chosen day is stored as "yyyy-MM-dd 14:30:00" with that day's date
        // filled in.
        String dateTime = DATE_TIME.format(calendar.getTime());
        // After the insert, rowId holds the new row id, which the alarm intent and request code
        // below need.
        if (rowId == null)
            rowId = mDbHelper.createReminder(title.getText().toString(), body.getText().toString(), dateTime);
        else
            mDbHelper.updateReminder(rowId, title.getText().toString(), body.getText().toString(), dateTime);

        Intent i = new Intent(this, ReminderService.class).putExtra("_id", rowId.longValue());
        // The row id doubles as the request code, so each reminder gets its own PendingIntent.
        // Saving the same reminder again updates its extras and replaces its alarm instead of
        // adding a second one.
        PendingIntent pi = PendingIntent.getService(this, rowId.intValue(), i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. A time that has already passed
        // fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }
}

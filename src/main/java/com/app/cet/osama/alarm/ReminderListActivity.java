/*
 * Screen that lists saved reminders from RemindersDbAdapter by title. The floating button starts
 * ReminderEditActivity to create a reminder, and tapping a row offers edit or delete. The database
 * helper is opened in onCreate before the first fillData query and closed in onDestroy. Whenever
 * any started activity returns, fillData rebuilds the list adapter from a fresh query.
 */
package com.app.cet.osama.alarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.app.cet.osama.R;

public class ReminderListActivity extends AppCompatActivity {
    /**
     * Request codes tell creation apart from editing, though onActivityResult reloads the list
     * whatever code comes back.
     */
    private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;

    ListView lv;
    private RemindersDbAdapter mDbHelper;
    FloatingActionButton fab;
    View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_reminders);
            fab = (FloatingActionButton) findViewById(R.id.fab);
        lv = (ListView) findViewById(R.id.list_alarm);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("تنبيهات");
        setSupportActionBar(toolbar);
        toolbar.setSubtitleTextAppearance(this, R.style.AppTheme_AppBarOverlay);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createReminder();
            }
        });
        mDbHelper=new RemindersDbAdapter(this);
        // The database must be open before fillData runs, because fillData queries it immediately.
        mDbHelper.open();
        fillData();
        registerForContextMenu(lv);
        v =  findViewById(R.id.empty);
        lv.setDividerHeight(0);
        // While the adapter has no rows, the list is hidden and the empty view is shown instead.
        lv.setEmptyView(v);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReminderListActivity.this);
                builder.setTitle("الرجاء الاختيار");
                String[] items={"تعديل","مسح"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 edits the reminder and 1 deletes it.
                        switch (which) {
                            case 0:
                                Intent i = new Intent(ReminderListActivity.this, ReminderEditActivity.class);
                                // The edit screen receives the row id under "_id" so it can load
                                // that reminder.
                                i.putExtra("_id", id);
                                startActivityForResult(i, ACTIVITY_EDIT);
                                break;
                            case 1:
                                mDbHelper.deleteReminder(id);
                                // Requeries after the delete so the removed row disappears from
                                // the list.
                                fillData();
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    private void fillData()
    {
        Cursor remindersCursor=mDbHelper.fetchAllReminders();
        // Each call creates a new cursor, and startManagingCursor ties its lifecycle to this
        // activity.
        startManagingCursor(remindersCursor);

        // The title column is mapped to text1 in each reminder_row.
        String[] from=new String[]{"title"};
        int[] to=new int[]{R.id.text1};

        SimpleCursorAdapter reminders = new SimpleCursorAdapter(this, R.layout.reminder_row, remindersCursor,from,to);
        lv.setAdapter(reminders);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }

    private void createReminder()
    {
        Intent i=new Intent(this,ReminderEditActivity.class);
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads even when the edit was cancelled, because neither requestCode nor resultCode is
        // checked.
        fillData();
    }
}

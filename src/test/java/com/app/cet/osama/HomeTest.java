/*
 * Drives the student and teacher homes under Robolectric against the seeded server that AppTest
 * resets before each test. The helpers store a logged-in user, build a home, open a drawer item
 * and return the fragment in the container, and lay out a RecyclerView so its view holders exist
 * for reading their texts. Tests that fire Volley requests first record the count of network
 * dispatcher threads, then leave the screen at the end and wait until the count falls back, which
 * checks that leaving stops the request queues. The sync test runs Service directly and counts
 * rows in the local SQLite tables.
 */
package com.app.cet.osama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.cet.osama.activities.ChangePass;
import com.app.cet.osama.activities.ChooseSubjects;
import com.app.cet.osama.activities.MainLogin;
import com.app.cet.osama.activities.Notifications;
import com.app.cet.osama.activities.StudentsActivity;
import com.app.cet.osama.activities.TeachersActivity;
import com.app.cet.osama.fragments.Books;
import com.app.cet.osama.fragments.ChatRooms;
import com.app.cet.osama.fragments.Info;
import com.app.cet.osama.fragments.News;
import com.app.cet.osama.fragments.SendNotify;
import com.app.cet.osama.fragments.Tables;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The two homes, data sync, news, timetable, books, chat rooms, profile, sending. */
public class HomeTest extends AppTest {

    /**
     * Stores user id 1 as type 0 in semester 1 and department 1 with the logged-in flag set, then
     * takes StudentsActivity through create, start and resume.
     */
    private StudentsActivity student() {
        loggedIn(1, "150001", "أحمد علي", 0, 1, 1);
        return Robolectric.buildActivity(StudentsActivity.class).setup().get();
    }

    /**
     * Stores user id 2 as type 1 with semester and department 0, then builds TeachersActivity the
     * same way.
     */
    private TeachersActivity teacher() {
        loggedIn(2, "900", "د. سالم محمد", 1, 0, 0);
        return Robolectric.buildActivity(TeachersActivity.class).setup().get();
    }

    /** Opens a drawer item of the home and returns the fragment it shows. */
    private static Fragment open(AppCompatActivity home, int item) {
        // Calls the home's own drawer listener with the menu item, so the drawer never has to be
        // opened or swiped.
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) home).onNavigationItemSelected(nav.getMenu().findItem(item));
        // The fragment transaction is committed on the main looper; without this idle,
        // findFragmentById would still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Measures at an exact width of 480 and unbounded height, then lays out at the measured
     * height; an unlaid-out RecyclerView has no view holders, so findViewHolderForAdapterPosition
     * would return null.
     */
    private static RecyclerView list(Fragment fragment, int id) {
        RecyclerView list = fragment.getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /**
     * Throws a NullPointerException when the position has no bound holder, so callers pass a list
     * that list() has just laid out.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceReplacesEachTableWithTheUsersRows() throws Exception {
        // Start id 1 below is the service start id, not the user id.
        loggedIn(1, "150001", "أحمد علي", 0, 1, 1);
        // A local book added before the sync, so the book count afterwards shows whether the table
        // was replaced rather than added to.
        db.addBook(9, "كتاب قديم", 1, 1, "", "");
        ServiceController<Service> sync = Robolectric.buildService(Service.class).create().startCommand(0, 1);
        // waitFor idles the main looper, where the Volley replies arrive; the wait ends once the
        // service has stopped itself.
        waitFor(() -> shadowOf(sync.get()).isStoppedBySelf());
        // For user 1 the server seed yields 5 subjects, 1 notice and 3 books.
        assertEquals(5, db.count("subjects"));
        assertEquals(1, db.count("notifications"));
        assertEquals(3, db.count("books"));

        // Swapping the stored user to the teacher, id 2, makes the next sync fetch that user's
        // subjects, which number 6.
        db.delete("user");
        db.addUser(2, "900", "د. سالم محمد", 1, 0, 0);
        ServiceController<Service> teacher = Robolectric.buildService(Service.class).create().startCommand(0, 2);
        waitFor(() -> shadowOf(teacher.get()).isStoppedBySelf());
        assertEquals(6, db.count("subjects"));

        // Upgrading from version 1 to 2 leaves all three synced tables empty, so the sum of their
        // counts is 0.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.count("subjects") + db.count("notifications") + db.count("books"));
    }

    @Test
    public void studentHomeSyncsAndOpensItsScreens() {
        StudentsActivity home = student();
        // Setting up the home alone starts Service, so opening it syncs the data.
        assertEquals(Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The student's drawer has no notify item, so findItem returns null; the teacher test
        // opens it.
        assertNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.notify));
        // Each open replaces the container fragment, and the type check ties each drawer item to
        // its fragment.
        assertTrue(open(home, R.id.tables) instanceof Tables);
        assertTrue(open(home, R.id.chat) instanceof ChatRooms);
        assertTrue(open(home, R.id.books) instanceof Books);
        assertTrue(open(home, R.id.info) instanceof Info);
        assertTrue(open(home, R.id.news) instanceof News);

        home.findViewById(R.id.fab).performClick();
        assertEquals(Notifications.class.getName(), nextActivity().getComponent().getClassName());
        // The menu item R.id.refesh starts Service again and shows a snackbar while the update
        // runs.
        shadowOf(home).clickMenuItem(R.id.refesh);
        assertEquals(Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("جاري تحديث البيانات ...", snackbar(home));

        // The first back press does not finish the home; only the second does.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void teacherHomeAlsoSendsNotifications() throws Exception {
        // Counted before the home exists, so any queue the home or its fragments start must be
        // stopped for the count to fall back to this.
        long before = dispatchers();
        TeachersActivity home = teacher();
        // One local subject gives the subject spinner an entry to pick at index 1.
        db.addSubject(101, "رياضيات 1", "د. سالم محمد", "08:00", "10:00", 5, 1, 1, 1, 0);
        Fragment send = open(home, R.id.notify);
        assertTrue(send instanceof SendNotify);
        View screen = send.getView();
        EditText title = screen.findViewById(R.id.title), body = screen.findViewById(R.id.body);
        title.setText("بدون مادة");
        body.setText("نص");
        // With no subject chosen the send is refused with a snackbar and, as the id check below
        // shows, nothing reaches the server.
        screen.findViewById(R.id.send).performClick();
        assertEquals("الرجاء الاختيار ", snackbar(home));

        // choose() turns spinner index 1 into the matching row of its drop-down.
        choose((MaterialSpinner) screen.findViewById(R.id.sub_select), 1);
        title.setText("بدون نص");
        body.setText("");
        // An empty body is refused with the fill-in snackbar, again without a request.
        screen.findViewById(R.id.send).performClick();
        assertEquals("الرجاء تعبئة الحقول الفارغة !", snackbar(home));

        title.setText("تأجيل المحاضرة");
        body.setText("تؤجل محاضرة الأحد");
        screen.findViewById(R.id.send).performClick();
        waitFor(() -> "تم الارسال بنجاح !".equals(ShadowToast.getTextOfLatestToast()));
        // The seed holds notice 1, so id 2 means that neither try above added one.
        waitFor(() -> server("notifications.php?id=1").contains("{\"id\":2,\"title\":\"تأجيل المحاضرة\""));
        // Leaving before the reply still sends, stops the request queues, and drops the reply.
        screen.findViewById(R.id.send).performClick();
        // Opening the info screen replaces SendNotify while its request is still running; the
        // server still stores notice 3 and the dispatcher count returns to where it started.
        open(home, R.id.info);
        waitFor(() -> server("notifications.php?id=1").contains("{\"id\":3,"));
        waitFor(() -> dispatchers() <= before);
        // Runs what is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsListsTheServerNewsNewestFirst() throws Exception {
        // Dispatcher count before the home starts, for the check after leaving.
        long before = dispatchers();
        StudentsActivity home = student();
        Fragment news = open(home, R.id.news);
        // list() is called on every poll, so each try lays out the latest adapter contents; the
        // seed holds 3 news items.
        waitFor(() -> list(news, R.id.listnews).getAdapter().getItemCount() == 3);
        RecyclerView list = list(news, R.id.listnews);
        // Position 0 holds the newest item.
        assertEquals("جدول الامتحانات", text(list, 0, R.id.title));
        assertEquals("إدارة الكلية", text(list, 0, R.id.name));
        // An item without an image hides its image view entirely.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility());
        open(home, R.id.info);
        waitFor(() -> dispatchers() <= before);
    }

    @Test
    public void newsLogsOutAUserTheServerDoesNotKnow() throws Exception {
        // User id 99 is absent from the server seed, so the server's reply to the home's news
        // request treats the user as unknown.
        loggedIn(99, "777777", "مجهول", 0, 1, 1);
        Robolectric.buildActivity(StudentsActivity.class).setup();
        // The reply arrives on a network thread, so a single idle is not enough; the wait ends as
        // soon as an activity is queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainLogin.class.getName(), nextActivity().getComponent().getClassName());
        // Defaulting to true makes a missing flag fail as surely as a flag still set.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logedin", true));
        assertEquals(0, db.count("user"));
    }

    @Test
    public void tablesShowTheChosenGroupsSlotsByDay() {
        StudentsActivity home = student();
        // As the assertions show, the seventh argument is the group and the last is the day: day 0
        // lands in the Saturday list and day 2 in Monday's, and group 1 is shown first.
        db.addSubject(101, "رياضيات 1", "د. سالم محمد", "08:00", "10:00", 5, 1, 1, 1, 0);
        db.addSubject(101, "رياضيات 1", "د. سالم محمد", "10:00", "12:00", 6, 2, 1, 1, 0);
        db.addSubject(102, "فيزياء 1", "د. سالم محمد", "12:00", "14:00", 7, 1, 1, 1, 2);
        Fragment tables = open(home, R.id.tables);
        // The time reads end first: a slot from 08:00 to 10:00 shows "10:00 - 08:00".
        assertEquals("10:00 - 08:00", text(list(tables, R.id.list_sat), 0, R.id.time));
        assertEquals(1, list(tables, R.id.list_mon).getAdapter().getItemCount());

        tables.getView().findViewById(R.id.group_fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Dialog row 1 stores group 2, row index plus one, and the lists change without reopening
        // the fragment: Saturday now shows the 10:00 slot and Monday, which only had a group 1
        // slot, is empty.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("group", 1));
        assertEquals("12:00 - 10:00", text(list(tables, R.id.list_sat), 0, R.id.time));
        assertEquals("المجموعة الثانية", text(list(tables, R.id.list_sat), 0, R.id.group));
        assertEquals(0, list(tables, R.id.list_mon).getAdapter().getItemCount());
    }

    @Test
    public void tablesOfLaterSemestersOfferTheFirstGroupOnlyAndStoreIt() {
        // A semester 5 student, with one semester 5 subject in group 1 on day 0.
        loggedIn(1, "150001", "أحمد علي", 0, 5, 1);
        db.addSubject(301, "شبكات 1", "د. منى خالد", "08:00", "10:00", 3, 1, 5, 1, 0);
        // A stored group 2 before the home starts means the group 1 subject is hidden, so Saturday
        // is empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("group", 2).commit();
        StudentsActivity home = Robolectric.buildActivity(StudentsActivity.class).setup().get();
        Fragment tables = open(home, R.id.tables);
        assertEquals(0, list(tables, R.id.list_sat).getAdapter().getItemCount());

        tables.getView().findViewById(R.id.group_fab).performClick();
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        // For this semester the group dialog offers a single row.
        assertEquals(1, groups.getListView().getCount());
        // Row 0 stores group 1, so the subject appears on Saturday.
        groups.getListView().performItemClick(null, 0, 0);
        assertEquals("شبكات 1", text(list(tables, R.id.list_sat), 0, R.id.subname));
        // Leaving and reopening Tables shows the subject again, so the choice was kept in
        // preferences rather than only in the fragment.
        open(home, R.id.info);
        assertEquals("شبكات 1", text(list(open(home, R.id.tables), R.id.list_sat), 0, R.id.subname));
    }

    @Test
    public void booksBySemesterOpenTheirLink() {
        StudentsActivity home = student();
        // The third argument places the book in a semester list: 1 in list_one, 2 in list_two,
        // none in list_three.
        db.addBook(1, "كتاب الرياضيات", 1, 1, "د. سالم محمد", "http://app.example/books/math1.pdf");
        db.addBook(2, "مقدمة في البرمجة", 2, 1, "د. سالم محمد", "http://app.example/books/prog1.pdf");
        Fragment books = open(home, R.id.books);
        View section = books.getView().findViewById(R.id.exp_layout_one);
        // The first semester's section starts collapsed; its button toggles it open.
        assertEquals(View.GONE, section.getVisibility());
        books.getView().findViewById(R.id.exp_btn_one).performClick();
        assertEquals(View.VISIBLE, section.getVisibility());

        RecyclerView one = list(books, R.id.list_one);
        assertEquals(1, one.getAdapter().getItemCount());
        assertEquals("الفصل الأول", text(one, 0, R.id.sem));
        assertEquals(1, list(books, R.id.list_two).getAdapter().getItemCount());
        assertEquals(0, list(books, R.id.list_three).getAdapter().getItemCount());
        // Tapping a book starts an ACTION_VIEW intent carrying the book's link as its data.
        one.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example/books/math1.pdf", view.getDataString());
    }

    @Test
    public void chatRoomsListTheRoomsOfTheUsersSubjects() throws Exception {
        // Dispatcher count before the home starts, for the check after leaving.
        long before = dispatchers();
        StudentsActivity home = student();
        Fragment rooms = open(home, R.id.chat);
        // The server seed gives user 1 two rooms; the row view itself is the TextView that holds
        // the room name.
        waitFor(() -> list(rooms, R.id.list).getAdapter().getItemCount() == 2);
        assertEquals("فيزياء 1", ((TextView) list(rooms, R.id.list).findViewHolderForAdapterPosition(1).itemView).getText().toString());
        open(home, R.id.info);
        waitFor(() -> dispatchers() <= before);
    }

    @Test
    public void infoShowsTheUserAndLogsOut() {
        StudentsActivity home = student();
        db.addBook(1, "كتاب الرياضيات", 1, 1, "د. سالم محمد", "http://app.example/books/math1.pdf");
        View info = open(home, R.id.info).getView();
        assertEquals("أحمد علي", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // Type 0 is shown as the student label and semester 1 as the first semester.
        assertEquals("طالب", ((TextView) info.findViewById(R.id.type)).getText().toString());
        assertEquals("الأول", ((TextView) info.findViewById(R.id.sem)).getText().toString());
        info.findViewById(R.id.changepass).performClick();
        Intent change = nextActivity();
        assertEquals(ChangePass.class.getName(), change.getComponent().getClassName());
        // ChangePass gets the stored user id in the "id" extra.
        assertEquals(1, change.getIntExtra("id", 0));

        info.findViewById(R.id.choose_sub).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent choose = nextActivity();
        assertEquals(ChooseSubjects.class.getName(), choose.getComponent().getClassName());
        assertEquals(1, choose.getIntExtra("sem", 0));

        info.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainLogin.class.getName(), nextActivity().getComponent().getClassName());
        // Logging out empties the user and books tables and clears the logged-in flag.
        assertEquals(0, db.count("user") + db.count("books"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logedin", true));
    }
}

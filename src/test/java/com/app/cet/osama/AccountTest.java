/*
 * Drives the account screens through Robolectric against the test server, checking which activity
 * each step starts, which message it shows and what ends up stored. Each test builds activities,
 * types into their fields and clicks. Checks made before any request are asserted at once; results
 * that depend on the server are polled with waitFor. The login and regist helpers fill and submit
 * their forms so several tests can reuse them. SchoolServer.down and the ConnectivityManager
 * shadow are switched to exercise the failure paths.
 */
package com.app.cet.osama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.cet.osama.activities.About;
import com.app.cet.osama.activities.AppIntroActivity;
import com.app.cet.osama.activities.ChangePass;
import com.app.cet.osama.activities.ChooseSubjects;
import com.app.cet.osama.activities.Guest;
import com.app.cet.osama.activities.InsertInfo;
import com.app.cet.osama.activities.Login;
import com.app.cet.osama.activities.MainLogin;
import com.app.cet.osama.activities.Regist;
import com.app.cet.osama.activities.StudentsActivity;
import com.app.cet.osama.activities.TeachersActivity;
import com.app.cet.osama.firebase.MyFirebaseMessagingService;
import com.app.cet.osama.server.SchoolServer;
import com.jaredrummler.materialspinner.MaterialSpinner;


import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, intro, about, guest, login, register, first-login setup, password. */
public class AccountTest extends AppTest {

    @Test
    public void startShowsIntroOnceAndButtonsOpenTheirScreens() {
        // On the first start MainLogin opens the intro. Each button click then queues its own
        // started activity, and these are checked one by one.
        MainLogin main = Robolectric.buildActivity(MainLogin.class).setup().get();
        assertEquals(AppIntroActivity.class.getName(), nextActivity().getComponent().getClassName());
        main.findViewById(R.id.student_btn).performClick();
        assertEquals(Login.class.getName(), nextActivity().getComponent().getClassName());
        main.findViewById(R.id.info).performClick();
        assertEquals(About.class.getName(), nextActivity().getComponent().getClassName());
        main.findViewById(R.id.guest).performClick();
        assertEquals(Guest.class.getName(), nextActivity().getComponent().getClassName());

        // A second start queues nothing, so the intro appears only on the first start.
        Robolectric.buildActivity(MainLogin.class).setup();
        assertNull(nextActivity());
    }

    @Test
    public void startGoesStraightToTheHomeOfTheStoredUserType() {
        // The fourth value differs between the users: 0 here for the student and 1 for the teacher
        // below. The two users lead to the student home and the teacher home respectively.
        loggedIn(1, "150001", "أحمد علي", 0, 1, 1);
        Robolectric.buildActivity(MainLogin.class).setup();
        assertEquals(StudentsActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Clearing the user table first leaves the teacher as the only stored user for the second
        // start.
        db.delete("user");
        db.addUser(2, "900", "د. سالم محمد", 1, 0, 0);
        Robolectric.buildActivity(MainLogin.class).setup();
        assertEquals(TeachersActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * Fills in and submits the login form. Any result that needs the server must be awaited by the
     * caller.
     */
    private Login login(String username, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginOpensTheStudentHome() throws Exception {
        login("150001", "1234");
        // Login answers only after a round trip to the server, so the test polls until an activity
        // has been queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StudentsActivity.class.getName(), nextActivity().getComponent().getClassName());
        // A student login marks the session as logged in and stores the user's details locally.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logedin", false));
        assertEquals("أحمد علي", db.getUserDetails().name);
    }

    @Test
    public void firstLoginOfATeacherChangesThePassword() throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-901");
        login("901", "1111");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextActivity();
        assertEquals(ChangePass.class.getName(), next.getComponent().getClassName());
        // A teacher's first login leads to ChangePass without marking the session as logged in.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logedin", false));

        // ChangePass is built from the very intent Login started, so it receives that user's id
        // extra.
        ChangePass change = Robolectric.buildActivity(ChangePass.class, next).setup().get();
        // The fields are tried empty, then mismatched, then matching. The first two fail before
        // any request is sent.
        change.findViewById(R.id.insert).performClick();
        assertEquals("الرجاء تعبئة الحقول الفارغة !", snackbar(change));
        ((EditText) change.findViewById(R.id.pass1)).setText("5555");
        ((EditText) change.findViewById(R.id.pass2)).setText("5556");
        change.findViewById(R.id.insert).performClick();
        assertEquals("كلمات المرور غير متطابقة !", snackbar(change));
        ((EditText) change.findViewById(R.id.pass2)).setText("5555");
        change.findViewById(R.id.insert).performClick();
        // The screen finishes only on a "1" reply, so waiting for it shows the server accepted the
        // change.
        waitFor(change::isFinishing);
        assertEquals("تم تغيير كلمة المرور", ShadowToast.getTextOfLatestToast());

        // The new password now takes the teacher to the teacher home instead of ChangePass.
        login("901", "5555");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(TeachersActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void loginSaysWhatIsWrong() throws Exception {
        // The empty-field check needs no network, so its message is read at once, while the next
        // two are awaited.
        assertEquals("الرجاء تعبئة الحقول الفارغة !", snackbar(login("", "")));

        Login unknown = login("777777", "1234");
        waitFor(() -> "بيانات غير موجودة !".equals(snackbar(unknown)));

        Login wrong = login("150001", "0000");
        waitFor(() -> "كلمة السر خاطئة !".equals(snackbar(wrong)));

        // With no active network the connectivity check fails before any request, so the message
        // is there without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Login offline = login("150001", "1234");
        assertEquals("لايوجد اتصال انترنت !", snackbar(offline));
    }

    /**
     * Fills every register field and picks item 1 in both spinners, so only the number and the two
     * passwords vary between calls.
     */
    private Regist regist(String number, String pass, String pass2) {
        Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
        ((EditText) regist.findViewById(R.id.name)).setText("سارة عمر");
        ((EditText) regist.findViewById(R.id.username)).setText(number);
        ((EditText) regist.findViewById(R.id.pass1)).setText(pass);
        ((EditText) regist.findViewById(R.id.pass2)).setText(pass2);
        choose((MaterialSpinner) regist.findViewById(R.id.sem_select), 1);
        choose((MaterialSpinner) regist.findViewById(R.id.dep_select), 1);
        regist.findViewById(R.id.insert).performClick();
        return regist;
    }

    @Test
    public void registeredStudentLogsInToTheFirstLoginSetup() throws Exception {
        Regist regist = regist("150002", "2222", "2222");
        waitFor(regist::isFinishing);
        login("150002", "2222");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent setup = nextActivity();
        assertEquals(InsertInfo.class.getName(), setup.getComponent().getClassName());
        assertEquals("سارة عمر", setup.getStringExtra("name"));
        // The new account arrives at the setup screen with id 4 and the registered name as extras.
        assertEquals(4, setup.getIntExtra("id", 0));
    }

    @Test
    public void registerChecksItsFields() throws Exception {
        assertEquals("الرجاء تعبئة الحقول الفارغة !", snackbar(regist("", "2222", "2222")));
        // A number that is too short and one that is too long get the same message, before any
        // request.
        assertEquals("الرجاء ادخال رقم قيد صحيح", snackbar(regist("80000", "2222", "2222")));
        assertEquals("الرجاء ادخال رقم قيد صحيح", snackbar(regist("15000100000", "2222", "2222")));
        assertEquals("كلمة سر غير مطابقة", snackbar(regist("150002", "2222", "2223")));
        Regist taken = regist("150001", "2222", "2222");
        // An already registered number is refused only after the server answers.
        waitFor(() -> "رقم القيد مسجل مسبقا ! قم بتسجيل الدخول".equals(snackbar(taken)));
    }

    @Test
    public void firstLoginSetupSavesInfoAndChosenSubjects() throws Exception {
        waitFor(regist("150002", "2222", "2222")::isFinishing);
        // Builds InsertInfo's intent by hand with semester, department, name and id extras, so
        // setup runs without a login.
        Intent fromLogin = new Intent(app, InsertInfo.class).putExtra("sem", 1).putExtra("dep", 1)
                .putExtra("name", "سارة عمر").putExtra("id", 4);
        InsertInfo info = Robolectric.buildActivity(InsertInfo.class, fromLogin).setup().get();
        choose((MaterialSpinner) info.findViewById(R.id.sem_select), 1);
        choose((MaterialSpinner) info.findViewById(R.id.dep_select), 1);
        ((EditText) info.findViewById(R.id.pass1)).setText("3333");
        ((EditText) info.findViewById(R.id.pass2)).setText("3333");
        info.findViewById(R.id.insert).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextActivity();
        assertEquals(ChooseSubjects.class.getName(), next.getComponent().getClassName());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // While offline, pressing submit shows a dialog at once instead of sending. The earlier
        // network info is kept so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ChooseSubjects.class, next).setup().get().findViewById(R.id.submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(network).setActiveNetworkInfo(online);

        ChooseSubjects choose = Robolectric.buildActivity(ChooseSubjects.class, next).setup().get();
        ListView list = choose.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Three subjects are offered, and the first and third are checked.
        assertEquals(3, list.getCount());
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // With the server down the submission fails, shows the internet error and starts nothing.
        SchoolServer.down = true;
        choose.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "مشكلة في الانترنت !".equals(snackbar(choose)));
        assertNull(nextActivity());

        // Once the server is back, the same submission succeeds and returns to Login.
        SchoolServer.down = false;
        choose.findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), nextActivity().getComponent().getClassName());
        // The local user row is removed, so the student must log in again with the password chosen
        // during setup.
        assertEquals(0, db.count("user"));
        // The server's timetable for id 4 now holds subjects 101 and 103 but not 102, matching two
        // of the three rows being checked.
        assertTrue(server("table.php?id=4").contains("\"sub_id\":103"));
        assertTrue(server("table.php?id=4").contains("\"sub_id\":101"));
        assertFalse(server("table.php?id=4").contains("\"sub_id\":102"));
        login("150002", "3333");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StudentsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void introClosesAboutShowsAndGuestsReadTheNews() throws Exception {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        intro.findViewById(R.id.start).performClick();
        assertTrue(intro.isFinishing());
        ViewGroup about = Robolectric.buildActivity(About.class).setup().get().findViewById(android.R.id.content);
        // The first child of the about layout is a text view whose text begins with the expected
        // phrase.
        assertTrue(((TextView) about.getChildAt(0)).getText().toString().startsWith("تطبيق الكلية"));

        RecyclerView news = Robolectric.buildActivity(Guest.class).setup().get().findViewById(R.id.listnews);
        // Guests see three news items, and the same three are stored locally.
        waitFor(() -> news.getAdapter().getItemCount() == 3);
        assertEquals(3, db.getNews().size());
    }

    @Test
    public void setupOffersLaterStudentsTheirNextSemesterInTheirDepartmentOnly() throws Exception {
        Intent fromLogin = new Intent(app, InsertInfo.class).putExtra("sem", 4).putExtra("dep", 2)
                .putExtra("name", "أحمد علي").putExtra("id", 1);
        InsertInfo info = Robolectric.buildActivity(InsertInfo.class, fromLogin).setup().get();
        MaterialSpinner sem = info.findViewById(R.id.sem_select);
        MaterialSpinner dep = info.findViewById(R.id.dep_select);
        // For a semester-4 student, the semester spinner offers the fourth and fifth semesters and
        // the department spinner a single department, each list after a prompt entry.
        assertEquals(Arrays.asList("اختر الفصل", "الفصل الرابع", "الفصل الخامس"), sem.getItems());
        assertEquals(Arrays.asList("اختر القسم", "قسم الحاسب الألي - شعبة الشبكات"), dep.getItems());
        // Submitting with nothing chosen fails the empty-field check.
        info.findViewById(R.id.insert).performClick();
        assertEquals("الرجاء تعبئة الحقول الفارغة !", snackbar(info));

        // Index 2 is the second real entry after the prompt, the fifth semester; index 1 is the
        // only department.
        choose(sem, 2);
        choose(dep, 1);
        ((EditText) info.findViewById(R.id.pass1)).setText("1234");
        ((EditText) info.findViewById(R.id.pass2)).setText("1234");
        info.findViewById(R.id.insert).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent choose = nextActivity();
        // The choices reach ChooseSubjects as numbers: semester 5, and department 2, the same
        // value as the dep extra passed in.
        assertEquals(5, choose.getIntExtra("sem", 0));
        assertEquals(2, choose.getIntExtra("dep", 0));
    }
}

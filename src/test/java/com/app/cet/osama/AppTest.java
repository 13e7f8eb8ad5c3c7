package com.app.cet.osama;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.app.cet.osama.server.SchoolServer;
import com.app.cet.osama.server.ServerRunner;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the school server stand-in, back at its seed before each test, and
 * ways to wait for its replies and read what the screens show.
 */
@RunWith(ServerRunner.class)
public abstract class AppTest {

    Application app;
    SQLiteDB db;

    @Before
    public void resetServer() {
        SchoolServer.reset();
        app = RuntimeEnvironment.getApplication();
        db = new SQLiteDB(app);
    }

    /** Runs the main looper, where Volley delivers replies, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text of the newest Snackbar on the screen, or null. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return lastSnackbar(activity.getWindow().getDecorView());
    }

    private static String lastSnackbar(View view) {
        String text = null;
        if (view.getId() == android.support.design.R.id.snackbar_text)
            text = ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = lastSnackbar(((ViewGroup) view).getChildAt(i));
                if (child != null)
                    text = child;
            }
        return text;
    }

    /** Picks item index of the spinner as a tap in its drop-down does. */
    static void choose(MaterialSpinner spinner, int index) {
        spinner.getListView().performItemClick(null, index > spinner.getSelectedIndex() ? index - 1 : index, 0);
    }

    /** Volley's live network threads: four for each request queue that is started and not stopped. */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** A reply of the server stand-in to a GET of Config.url + path. */
    static String server(String path) throws Exception {
        try (InputStream in = new URL(Config.url + path).openStream()) {
            Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        }
    }

    /** The local state Login leaves behind for a user with these details. */
    void loggedIn(int id, String username, String name, int type, int sem, int dep) {
        db.addUser(id, username, name, type, sem, dep);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("logedin", true).commit();
    }

    Intent nextActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}

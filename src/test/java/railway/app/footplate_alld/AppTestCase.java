package railway.app.footplate_alld;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.manager.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String ID = "CLI1001";
    ApiServer server;

    @Before
    public void startStandIn() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RequestManager.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
        System.clearProperty(RequestManager.BASE_URL_PROPERTY);
    }

    /** Launches SplashActivity and lets its 2 s pass; returns the intent of the screen it opens. */
    Intent startApp() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** From the start, through the login screen when nobody is logged in, to the home screen. */
    HomeActivity home() {
        Intent next = startApp();
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity login = launch(next);
            ((TextView) login.findViewById(R.id.edit_userid)).setText(ID);
            click(login, "Login");
            next = shadowOf(login).getNextStartedActivity();
        }
        return launch(next);
    }

    /** Taps the home entry with this tag and opens the screen it starts. */
    <T extends Activity> T open(int tag) {
        HomeActivity home = home();
        home.findViewById(android.R.id.content).findViewWithTag(String.valueOf(tag)).performClick();
        return launch(shadowOf(home).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run until the condition holds (the stand-in answers on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view of the activity that shows this text. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the alert on screen, or null when none shows. */
    static String alert() {
        Dialog dialog = dialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the alert with this message, then taps its OK. */
    static void confirm(String message) throws Exception {
        waitFor(() -> message.equals(alert()));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the row with this text in the list dialog on screen. */
    static void pick(String text) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                pickRow(list, i);
                return;
            }
        }
        fail("no row " + text);
    }

    /** Types a filter into the DialogSearch on screen and picks the first row it leaves. */
    static void search(String filter) {
        DialogSearch search = (DialogSearch) dialog();
        search.editText.setText(filter);
        pickRow(search.listView, 0);
    }

    /** Sets the TimePickerDialog on screen to this date (y, m 1-12, d) or time (h, min) and taps Set. */
    static void picker(int... values) {
        AlertDialog dialog = (AlertDialog) dialog();
        View root = dialog.getWindow().getDecorView();
        if (values.length == 3) {
            find(root, DatePicker.class).updateDate(values[0], values[1] - 1, values[2]);
        } else {
            TimePicker time = find(root, TimePicker.class);
            time.setHour(values[0]);
            time.setMinute(values[1]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request straight to the stand-in, as another client would send it. */
    JSONObject api(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    JSONArray rows(String pathAndQuery) throws Exception {
        JSONObject reply = api(pathAndQuery, null);
        assertTrue(reply.toString(), reply.getBoolean("status"));
        return reply.getJSONArray("data");
    }

    /** A trip saved through the stand-in: departed, and when arrived is true, arrived; returns its Serial. */
    String trip(boolean arrived) throws Exception {
        api("savedep.php", "CLI_CMS_ID=" + ID + "&Departure=2026/12/01&Departure_Time=08:30&section=PRYJ-CNB"
                + "&from_station=Prayagraj+Jn&movement_purpose=Ambush+Check&movement_authority=By+Self&trainno=12311&typeofservice=Goods");
        JSONArray open = rows("refarrival.php?CLI_CMS_ID=" + ID);
        String serial = open.getJSONObject(open.length() - 1).getString("Serial");
        if (arrived) {
            api("savearri.php", "CLI_CMS_ID=" + ID + "&ref=" + serial
                    + "&Arrival_Date=2026/12/01&Arrival_Time=11:00&Arrival_Station=Kanpur+Central");
        }
        return serial;
    }

    /** A non-run departure saved through the stand-in (serial 1 in a fresh stand-in). */
    void nonRun() throws Exception {
        api("snrd.php", "CLI_CMS_ID=" + ID + "&CLI_Name=R+K+Sharma&Departure=2026/12/02&Departure_Time=09:15"
                + "&Duty_Type=Class&Station=Chunar&M_Authority=By+Self");
    }

    /** The multi feeding screen with its lists loaded and its fields filled; no entry yet. */
    MultiAbnormalityFeedingActivity multiFeeding() throws Exception {
        MultiAbnormalityFeedingActivity m = open(9);
        waitFor(() -> m.LP_CMS_IDs.size() == 3 && m.SECTIONS_LIST.size() == 3 && m.STATION_LIST.size() == 5
                && m.DEPARTMENT_LIST.size() == 5 && m.TYPE_LIST.size() == 4);
        tap(m, R.id.edit_lpcms_number);
        search("LP2001");
        tap(m, R.id.edit_section_name);
        search("cnb-");
        m.edit_loco_number.setText("27110");
        m.edit_train_number.setText("12311");
        return m;
    }
}

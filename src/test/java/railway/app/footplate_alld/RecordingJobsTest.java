/*
 * Drives each recording screen the way a user would, starting from the home menu: open(tag) goes
 * through splash and login, waitFor lets lists load from the ApiServer, and pick, search and
 * picker fill the fields. After Submit, confirm taps OK on the success alert, and rows() reads the
 * saved record back from the server to check each stored column. The server starts fresh for every
 * test, so serials begin at 1. Tests that need an earlier record first create it through trip,
 * nonRun or a direct api call. grade, tick and addEntry are shared with RecordingRulesTest.
 */
package railway.app.footplate_alld;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each recording screen, from the home screen to its saved record in the stand-in. */
public class RecordingJobsTest extends AppTestCase {

    /**
     * Converts the CharSequence to a String so assertEquals compares text rather than object
     * identity.
     */
    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void departureIsSavedAndOfferedToTheArrivalScreen() throws Exception {
        // Tag 0 in HomeActivity.SCREENS is the departure screen.
        RecordDepartureActivity dep = open(0);
        // The ID that home() typed at login is expected to be prefilled here.
        assertEquals(ID, text(dep.edit_userid));
        // The section and station lists arrive from the server on other threads, so picking
        // earlier would find no rows. The sizes are the counts the server returns.
        waitFor(() -> dep.sectionData.size() == 3 && dep.stationData.size() == 5);
        tap(dep, R.id.edit_date);
        // picker takes the month as 1 to 12 and subtracts one for DatePicker.
        picker(2026, 12, 1);
        tap(dep, R.id.edit_time);
        picker(8, 30);
        // Confirms the formats the screen writes: year/month/day with slashes, and a 24-hour HH:mm
        // time.
        assertEquals("2026/12/01 08:30", text(dep.edit_date) + " " + text(dep.edit_time));
        tap(dep, R.id.edit_section);
        pick("PRYJ-CNB");
        tap(dep, R.id.edit_boarding_station);
        // search picks the first row left by a lowercase filter, so this relies on
        // case-insensitive filtering. It picks Fatehpur, which is asserted below as from_station.
        search("fateh");
        tap(dep, R.id.edit_movement_auth);
        pick("By Self");
        tap(dep, R.id.edit_purpose_footplate);
        pick("Ambush Check");
        dep.edit_train_no.setText("12311");
        tap(dep, R.id.edit_type_of_service);
        pick("Goods");
        click(dep, "Submit");
        // On a fresh server the first departure gets reference 1, and the success message reports
        // it.
        confirm("Departure Details Successfully Saved. Reference No. 1");
        assertTrue(dep.isFinishing());

        // Reads the trip back by reference 1 and its departure date.
        JSONObject trip = rows("rep1_2.php?CLI_CMS_ID=" + ID + "&ref=1&departure_date=2026/12/01").getJSONObject(0);
        assertEquals("Fatehpur", trip.getString("from_station"));
        assertEquals("Ambush Check", trip.getString("movement_purpose"));
        RecordArrivalActivity arrival = open(1);
        // A departure with no arrival yet shows up as an open reference on the arrival screen.
        waitFor(() -> arrival.refData.contains("1"));
    }

    @Test
    public void arrivalIsSavedAndOffersTheTripForBasicDetails() throws Exception {
        // Creates the departure through the API only, so the arrival screen has exactly one open
        // reference.
        String serial = trip(false);
        RecordArrivalActivity arr = open(1);
        waitFor(() -> arr.refData.size() == 1 && arr.stationData.size() == 5);
        tap(arr, R.id.edit_reference_number);
        pick(serial);
        tap(arr, R.id.edit_date);
        picker(2026, 12, 1);
        tap(arr, R.id.edit_time);
        picker(11, 0);
        tap(arr, R.id.edit_arrival_station);
        // The uppercase filter selects Kanpur Central, which is checked below as to_station.
        search("KANPUR");
        click(arr, "Submit");
        confirm("Arrival Details Successfully Saved.");
        assertTrue(arr.isFinishing());
        // Once the trip has arrived, it moves onto the reference list offered to basic details.
        assertEquals(serial, rows("refbasic.php?CLI_CMS_ID=" + ID).getJSONObject(0).getString("Serial"));
        JSONObject row = rows("footplaterow1.php?CLI_CMS_ID=" + ID + "&ref=" + serial).getJSONObject(0);
        assertEquals("Kanpur Central", row.getString("to_station"));
        assertEquals("2026/12/01", row.getString("Arrival_Date"));
    }

    @Test
    public void basicDetailsShowWhatIsPickedAndAreSaved() throws Exception {
        // The basic details screen lists only arrived trips, so trip(true) is needed here.
        String serial = trip(true);
        RecordBasicDetailActivity b = open(2);
        waitFor(() -> b.refData.size() == 1 && b.LP_CMS_IDs.size() == 3 && b.Loco_Numbers.size() == 3);
        tap(b, R.id.edit_reference_number);
        pick(serial);
        // Picking a reference makes the screen fetch and display that trip. waitFor covers the
        // asynchronous reply.
        waitFor(() -> text(b.edit_reference_data).contains("Arrival Station: Kanpur Central"));
        tap(b, R.id.edit_lpcms_number);
        search("lp2001");
        waitFor(() -> text(b.edit_lpcms_data).contains("LP Name: Suresh Kumar"));
        tap(b, R.id.edit_colp_alp_id);
        search("ALP");
        waitFor(() -> text(b.edit_colp_alp_data).contains("LP Name: Vikas Gupta"));
        tap(b, R.id.edit_lead_loco_no);
        search("31001");
        waitFor(() -> text(b.edit_lead_loco_data).contains("Type of Loco: WAG9"));
        tap(b, R.id.edit_Trail_Loco_no);
        search("30245");
        // Waits until the trail loco type field is visible, then checks the type filled in for the
        // picked loco.
        waitFor(() -> b.edit_Trail_Loco_type.getVisibility() == View.VISIBLE);
        assertEquals("WAP7", text(b.edit_Trail_Loco_type));

        // Each picker id pairs by index with the value in values, and after pick the field must
        // show exactly that row's text.
        int[] pickers = {R.id.edit_working_cab, R.id.edit_type_of_train, R.id.edit_bpc_percentage, R.id.edit_bpc_valid_invalid,
                R.id.edit_load, R.id.edit_number_of_wagon, R.id.edit_type_of_wagon, R.id.edit_commodity,
                R.id.edit_speedometer, R.id.edit_vcd, R.id.edit_horns, R.id.edit_sander};
        String[] values = {"Two", "Freight", "95", "Valid", "120", "58", "BOXN", "Coal", "Working", "Non-Working", "Working", "Working"};
        for (int i = 0; i < pickers.length; i++) {
            tap(b, pickers[i]);
            pick(values[i]);
            assertEquals(values[i], text((TextView) b.findViewById(pickers[i])));
        }
        b.edit_train_number.setText("12311");
        b.check_gate.setChecked(true);
        // The week-area text field starts hidden and appears only when its box is ticked.
        assertEquals(View.GONE, b.edit_week_area.getVisibility());
        b.check_week_area.setChecked(true);
        assertEquals(View.VISIBLE, b.edit_week_area.getVisibility());
        b.edit_week_area.setText("Braking on down gradient");
        click(b, "Submit");
        confirm("Basic Details Successfully Filled and Saved.");
        assertTrue(b.isFinishing());

        // Ticked boxes are stored as "1" and unticked ones as "0": the gate box was ticked, the
        // CUG box never was.
        JSONObject row = rows("rep2_2.php?CLI_CMS_ID=" + ID + "&ref=" + serial + "&departure_date=2026/12/01").getJSONObject(0);
        assertEquals("Suresh Kumar", row.getString("lp_name"));
        assertEquals("Vikas Gupta", row.getString("colp_alp_name"));
        assertEquals("WAG9", row.getString("type_lead_loco"));
        assertEquals("WAP7", row.getString("last_lead_loco_type"));
        assertEquals("Freight", row.getString("type_train"));
        assertEquals("Non-Working", row.getString("vcd"));
        assertEquals("1", row.getString("gate"));
        assertEquals("0", row.getString("cug"));
        assertEquals("Braking on down gradient", row.getString("weakareagiventext"));
        // Saving basic details moves the trip from the basic details list onto the LP grading
        // list.
        assertEquals(serial, rows("reflpgrade.php?CLI_CMS_ID=" + ID).getJSONObject(0).getString("Serial"));
        assertEquals(0, rows("refbasic.php?CLI_CMS_ID=" + ID).length());
    }

    /** Rates every row of the grading screen with these ratings, the reference first, then submits. */
    static void grade(RecrdSkillDdetailActivity g, String ref, String... ratings) {
        // The adapter's last row holds the Submit button, so only the first rows - 1 rows take a
        // choice, and row 0 takes the reference.
        ListView list = g.listView;
        int rows = list.getAdapter().getCount();
        for (int i = 0; i < rows - 1; i++) {
            // getView builds a fresh row view, and clicking its dropdown opens the list dialog
            // that pick reads.
            View row = list.getAdapter().getView(i, null, list);
            row.findViewById(R.id.edit_drop).performClick();
            // Row i > 0 takes ratings[i - 1], and once the ratings run out the last one repeats.
            // With 30 rows and three ratings, rows 1 and 2 take the first two ratings and rows 3
            // to 28 all take the third.
            pick(i == 0 ? ref : ratings[Math.min(i - 1, ratings.length - 1)]);
        }
        list.getAdapter().getView(rows - 1, null, list).findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void lpGradeIsSavedWithItsScores() throws Exception {
        String serial = trip(true);
        // Saving basic details with an LP ID through the API puts the trip on the LP grading list
        // that tag 3 shows.
        api("savebasicdetails.php", "CLI_CMS_ID=" + ID + "&ref=" + serial + "&lp_cms_id=LP2001");
        RecrdSkillDdetailActivity g = open(3);
        waitFor(() -> g.refData.size() == 1);
        // 30 rows: the reference row, 28 attributes and the Submit row.
        assertEquals(30, g.listView.getAdapter().getCount());
        // The trailing spaces are part of the rating items, because pick matches with equals. The
        // expected scores are Not Applicable 0, Very Poor 4 and Excellent 9, so p1, p2 and p3
        // through p28 read 0, 4 and 9.
        grade(g, serial, "Not Applicable", "Very Poor ", "Excellent ");
        confirm("Grade Details Successfully Filled and Saved.");
        assertTrue(g.isFinishing());
        JSONObject row = rows("rep4_2.php?CLI_CMS_ID=" + ID + "&ref=" + serial + "&departure_date=2026/12/01").getJSONObject(0);
        assertEquals("0", row.getString("p1"));
        assertEquals("4", row.getString("p2"));
        assertEquals("9", row.getString("p3"));
        assertEquals("9", row.getString("p28"));
        // A graded trip leaves the LP grading list.
        assertEquals(0, rows("reflpgrade.php?CLI_CMS_ID=" + ID).length());
    }

    @Test
    public void nonRunDepartureIsSavedAndOfferedForArrival() throws Exception {
        RecordNonRunDepartureActivity n = open(5);
        // The CLI name comes back from the server and the station list loads; the form is filled
        // only after both arrive.
        waitFor(() -> "R K Sharma".equals(text(n.edit_cli)) && n.stationData.size() == 5);
        tap(n, R.id.edit_date);
        picker(2026, 12, 2);
        tap(n, R.id.edit_time);
        picker(9, 15);
        tap(n, R.id.edit_duty);
        pick("Class");
        tap(n, R.id.edit_boarding_station);
        search("chun");
        tap(n, R.id.edit_movement_auth);
        pick("As Per TLC");
        click(n, "Submit");
        confirm("Non-Run Departure Successfully Saved. Reference No. 1");
        assertTrue(n.isFinishing());
        // Reads the non-run back by reference 1 and its departure date.
        JSONObject row = rows("rep10_2.php?ref=1&CLI_CMS_ID=" + ID + "&dep_date=2026/12/02").getJSONObject(0);
        assertEquals("R K Sharma", row.getString("CLI_Name"));
        assertEquals("Chunar", row.getString("Station"));
        assertEquals("09:15", row.getString("Departure_Time"));
        // The saved non-run is offered to the non-run arrival screen under the lowercase key
        // serial.
        assertEquals("1", rows("nrarrivalref.php?CLI_CMS_ID=" + ID).getJSONObject(0).getString("serial"));
    }

    /** Ticks these rows of the DialogCheck on screen and taps Done. */
    static void tick(int... rows) {
        // Rows are reached with ListView.getChildAt, which counts only the rows currently laid
        // out, so the indexes must be rows that are shown.
        DialogCheck check = (DialogCheck) dialog();
        for (int row : rows) {
            ((CheckBox) check.listView.getChildAt(row)).setChecked(true);
        }
        check.btn_done.performClick();
    }

    @Test
    public void nonRunArrivalIsSavedWithItsTicks() throws Exception {
        // nonRun creates serial 1 on the fresh server.
        nonRun();
        RecordNonRunArrivalActivity a = open(6);
        waitFor(() -> a.refData.size() == 1);
        tap(a, R.id.edit_ref);
        pick("1");
        tap(a, R.id.edit_time);
        // Midnight checks that a zero hour and zero minute are stored as "00:00".
        picker(0, 0);
        a.check_class.setChecked(true);
        // Ticks row 1 in the check dialog that ticking the class box brings up. Below, spl_class
        // is expected as 1 and one_day_class as 0.
        tick(1);
        a.check_enquiry.setChecked(true);
        click(a, "Submit");
        confirm("Non-Run Arrival Successfully Saved.");
        assertTrue(a.isFinishing());
        JSONObject row = rows("rep10_2.php?ref=1&CLI_CMS_ID=" + ID + "&dep_date=2026/12/02").getJSONObject(0);
        assertEquals("00:00", row.getString("arrival_time"));
        assertEquals("1", row.getString("class"));
        assertEquals("1", row.getString("spl_class"));
        assertEquals("0", row.getString("one_day_class"));
        assertEquals("1", row.getString("enquiry"));
        // An arrived non-run leaves the list of references waiting for arrival.
        assertEquals(0, rows("nrarrivalref.php?CLI_CMS_ID=" + ID).length());
    }

    @Test
    public void otherDutyIsFilledAndClosed() throws Exception {
        RecordOtherDetailActivity o = open(7);
        // The date defaults to today in yyyy/MM/dd, and the start time to HH:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date()), text(o.edit_date));
        assertTrue(text(o.edit_start_time).matches("\\d\\d:\\d\\d:\\d\\d"));
        tap(o, R.id.edit_type);
        pick("YARD DUTY");
        tap(o, R.id.edit_start_time);
        picker(9, 0);
        tap(o, R.id.edit_end_time);
        picker(17, 30);
        // Picked times on this screen gain ":00" seconds, unlike the HH:mm of the departure
        // screen.
        assertEquals("YARD DUTY 09:00:00 17:30:00", text(o.edit_type) + " " + text(o.edit_start_time) + " " + text(o.edit_end_time));
        click(o, "Submit");
        // No success alert is confirmed and no record is read back: the screen is only expected to
        // finish after Submit.
        assertTrue(o.isFinishing());
    }

    @Test
    public void abnormalityIsSaved() throws Exception {
        AbnormalityFeedingActivity ab = open(8);
        // Every list must be loaded before the searches run, or search would pick from an empty
        // list.
        waitFor(() -> ab.LP_CMS_IDs.size() == 3 && ab.SECTIONS_LIST.size() == 3 && ab.STATION_LIST.size() == 5
                && ab.DEPARTMENT_LIST.size() == 5 && ab.TYPE_LIST.size() == 4);
        tap(ab, R.id.edit_date);
        picker(2026, 12, 3);
        tap(ab, R.id.edit_lpcms_number);
        search("2002");
        tap(ab, R.id.edit_section_name);
        search("mzp");
        tap(ab, R.id.edit_station_name);
        search("mirz");
        tap(ab, R.id.edit_department_name);
        // The "&" is typed into the dialog as plain text, not sent in a URL.
        search("s&t");
        tap(ab, R.id.edit_type_name);
        search("ohe");
        ab.edit_loco_number.setText("31001");
        ab.edit_train_number.setText("12311");
        ab.edit_remark.setText("OHE sag near km 712");
        click(ab, "Submit");
        confirm("Abnormality Feeding Successfully Filled and Saved.");
        assertTrue(ab.isFinishing());
        // ID 1 is the only abnormality saved on the fresh server, and ref carries its date.
        JSONObject row = rows("rep15_2.php?ID=1&ref=2026/12/03").getJSONObject(0);
        assertEquals("LP2002 PRYJ-MZP Mirzapur S&T OHE Sag OHE sag near km 712", row.getString("lpid") + " " + row.getString("section")
                + " " + row.getString("station") + " " + row.getString("dept") + " " + row.getString("atype") + " " + row.getString("rem"));
    }

    /** Opens the add screen from the multi feeding screen's button or row, fills it, and hands its result back. */
    static void addEntry(MultiAbnormalityFeedingActivity m, View button, String from, String remark) {
        // The click starts the add screen for a result. The same intent is reused below to deliver
        // that result back.
        button.performClick();
        Intent intent = shadowOf(m).getNextStartedActivityForResult().intent;
        AddAbnormalityFeedingActivity add = launch(intent);
        // A null from skips the pickers, for editing an entry whose stations and types are already
        // filled.
        if (from != null) {
            tap(add, R.id.edit_from_station_name);
            search(from);
            tap(add, R.id.edit_to_station_name);
            search("kanpur");
            tap(add, R.id.edit_department_name);
            search("elec");
            tap(add, R.id.edit_type_name);
            search("signal");
        }
        add.edit_remark.setText(remark);
        add.btn_add.performClick();
        // The add screen finishes only when its fields pass. Its result intent is then handed to
        // the multi screen as RESULT_OK, as Android would do on return.
        assertTrue(add.isFinishing());
        shadowOf(m).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    @Test
    public void severalAbnormalitiesAreSavedAsOneList() throws Exception {
        MultiAbnormalityFeedingActivity m = multiFeeding();
        addEntry(m, find(m.getWindow().getDecorView(), "Add Abnormality"), "prayag", "Signal at danger");
        addEntry(m, find(m.getWindow().getDecorView(), "Add Abnormality"), "fateh", "Late caution");
        // Each row joins the from and to stations with a hyphen, then the department, type and
        // remark with commas.
        assertEquals("Prayagraj Jn-Kanpur Central, Electrical, Signal Defective, Signal at danger",
                text((TextView) m.container.getChildAt(0).findViewById(R.id.text_desp)));
        click(m, "Submit");
        confirm("Abnormality Feeding Successfully Filled and Saved.");
        assertTrue(m.isFinishing());
        JSONArray saved = rows("rep15_1.php?CLI_CMS_ID=" + ID);
        // One Submit stores each entry as its own record, so two entries give two rows.
        assertEquals(2, saved.length());
        // The second record is read by ID 2 with the date the list reports. The section and loco
        // come from the multi screen's own fields, shared by every entry.
        JSONObject second = rows("rep15_2.php?ID=2&ref=" + saved.getJSONObject(1).getString("edate")).getJSONObject(0);
        assertEquals("Fatehpur Kanpur Central Late caution CNB-ETW 27110", second.getString("from_station") + " "
                + second.getString("to_station") + " " + second.getString("rem") + " " + second.getString("section")
                + " " + second.getString("locono"));
    }

    @Test
    public void safetyDriveIsSaved() throws Exception {
        SafetyDriveActivity s = open(10);
        // The login ID is expected prefilled.
        assertEquals(ID, text(s.edit_clicmsid));
        // Only the drive number list loads from the server here. Its three rows must be in before
        // SD-02 can be picked.
        waitFor(() -> s.driveNumbers.size() == 3);
        tap(s, R.id.edit_date);
        picker(2026, 12, 4);
        s.edit_footplate_ref.setText("7");
        tap(s, R.id.edit_type_footplate);
        pick("Non Run");
        tap(s, R.id.edit_safety_drive);
        pick("SD-02");
        s.edit_Assigned_LP_counseled.setText("2");
        s.edit_Assigned_ALP_counseled.setText("3");
        s.edit_Assigned_LPS_counseled.setText("4");
        s.edit_Total_LP_counseled.setText("5");
        s.edit_Total_ALP_counseled.setText("6");
        s.edit_Total_LPS_counseled.setText("7");
        click(s, "Submit");
        confirm("Safety Drive Details Successfully Filled and Saved.");
        assertTrue(s.isFinishing());
        JSONObject row = rows("rep11_2.php?ID=1&CLI_CMS_ID=" + ID + "&edate=2026/12/04").getJSONObject(0);
        // Each counselled count is stored in its own column, in the order the fields were typed.
        assertEquals("SD-02 Non Run 2 3 4 5 6 7", row.getString("safetydriveno") + " " + row.getString("reftype") + " "
                + row.getString("noofassignedlp") + " " + row.getString("noofassignedalp") + " " + row.getString("noofassignedlps")
                + " " + row.getString("totallp") + " " + row.getString("totalalp") + " " + row.getString("totallps"));
    }
}

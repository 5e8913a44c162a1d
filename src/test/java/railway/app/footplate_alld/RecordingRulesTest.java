/*
 * Covers what the recording screens refuse and confirms that nothing is saved when they do: future
 * dates, empty fields, a missing rating, an empty reference list, and a reference the server no
 * longer accepts. Other tests check search filtering, how ALP ratings become scores, how unticking
 * clears non-run ticks, and editing and removing entries on the multi feeding screen. Each test
 * runs against the fresh server from AppTestCase. Where a screen needs a reference, the test
 * creates one first with trip, nonRun or api.
 */
package railway.app.footplate_alld;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the recording screens check before they post. */
public class RecordingRulesTest extends AppTestCase {

    /**
     * Most screens share these messages, but the abnormality and safety drive screens word theirs
     * differently, as emptyFieldsAreRefused checks.
     */
    static final String FILL_ALL = "Please select/fill all fields!";
    static final String NO_RECORD = "No record found. Please try again later.";

    /** Picks tomorrow in the date picker of this screen, submits, and expects the refusal. */
    static void refuseTomorrow(android.app.Activity screen, int dateField) {
        // Built from the device clock, so the date is after today whatever day the test runs.
        // Calendar.add rolls over month and year ends.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tap(screen, dateField);
        // Calendar months run 0 to 11 while picker takes 1 to 12, hence the + 1.
        picker(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
        click(screen, "Submit");
        // Only the date is set and the other fields may be empty, so each screen must check the
        // date before it checks for empty fields.
        assertEquals("You are not allowed to select future date and time.", alert());
    }

    @Test
    public void futureDateAndTimeAreRefused() throws Exception {
        refuseTomorrow(open(0), R.id.edit_date);
        refuseTomorrow(open(1), R.id.edit_date);
        refuseTomorrow(open(5), R.id.edit_date);
        nonRunArrivalRefusesTomorrow();
        // None of the refused departures was saved.
        assertEquals(0, rows("rep1_1.php?CLI_CMS_ID=" + ID).length());
        // The only non-run on record is the one nonRun created. The refused non-run departure
        // added nothing.
        assertEquals("only the non-run seeded for the arrival", 1, rows("rep10_1.php?CLI_CMS_ID=" + ID).length());
    }

    private void nonRunArrivalRefusesTomorrow() throws Exception {
        nonRun();
        RecordNonRunArrivalActivity a = open(6);
        waitFor(() -> a.refData.size() == 1);
        tap(a, R.id.edit_ref);
        pick("1");
        refuseTomorrow(a, R.id.edit_date);
        // The refused arrival leaves its reference still open.
        assertEquals(1, rows("nrarrivalref.php?CLI_CMS_ID=" + ID).length());
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        RecordDepartureActivity dep = open(0);
        // Waits for the station list so that Submit meets the empty-field check and not a screen
        // still loading.
        waitFor(() -> dep.stationData.size() == 5);
        click(dep, "Submit");
        assertEquals(FILL_ALL, alert());
        click(open(1), "Submit");
        assertEquals(FILL_ALL, alert());
        click(open(5), "Submit");
        assertEquals(FILL_ALL, alert());
        click(open(6), "Submit");
        assertEquals(FILL_ALL, alert());
        click(open(8), "Submit");
        assertEquals("Please select/fill in all fields.", alert());
        click(open(10), "Submit");
        assertEquals("Please select enter in all fields", alert());

        MultiAbnormalityFeedingActivity multi = multiFeeding();
        click(multi, "Submit");
        // With no entries added, the multi screen refuses even though its own fields are filled.
        assertEquals("Please select/fill in all fields.", alert());

        click(multi, "Add Abnormality");
        AddAbnormalityFeedingActivity add = launch(shadowOf(multi).getNextStartedActivityForResult().intent);
        add.edit_remark.setText("Signal at danger");
        add.btn_add.performClick();
        // With only a remark, the add screen refuses and stays open.
        assertEquals("Please fill in all fields.", alert());
        assertFalse(add.isFinishing());

        // Nothing was saved by any of the refusals.
        assertEquals(0, rows("rep15_1.php?CLI_CMS_ID=" + ID).length());
        assertEquals(0, rows("rep11_1.php?CLI_CMS_ID=" + ID).length());
    }

    @Test
    public void aRefusedArrivalShowsTheServersMessageAndStays() throws Exception {
        String serial = trip(false);
        RecordArrivalActivity arr = open(1);
        waitFor(() -> arr.refData.size() == 1 && arr.stationData.size() == 5);
        tap(arr, R.id.edit_reference_number);
        pick(serial);
        tap(arr, R.id.edit_arrival_station);
        search("KANPUR");
        // The trip is arrived through the API after the screen has loaded it, so Submit posts a
        // reference the server no longer accepts. The server's message is shown as the alert.
        api("savearri.php", "CLI_CMS_ID=" + ID + "&ref=" + serial + "&Arrival_Date=2026/12/01&Arrival_Time=11:00&Arrival_Station=Chunar");
        click(arr, "Submit");
        waitFor(() -> "Unknown ref".equals(alert()));
        assertFalse(arr.isFinishing());
    }

    @Test
    public void gradingRefusesAMissingRating() throws Exception {
        String serial = trip(true);
        // Without lp_cms_id the trip still appears on the ALP grading list, which tag 4 opens.
        api("savebasicdetails.php", "CLI_CMS_ID=" + ID + "&ref=" + serial);
        RecrdSkillDdetailActivity g = open(4);
        waitFor(() -> g.refData.size() == 1);
        android.widget.ListView list = g.listView;
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit_drop).performClick();
        pick(serial);
        // Submits with the reference chosen but no rating.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select all reference and rating", alert());
        // The refusal leaves the trip on the ALP grading list.
        assertEquals(1, rows("refalpgrade.php?CLI_CMS_ID=" + ID).length());
    }

    @Test
    public void emptyListsAreAnswered() throws Exception {
        RecordArrivalActivity arr = open(1);
        waitFor(() -> arr.stationData.size() == 5);
        tap(arr, R.id.edit_reference_number);
        // No trip exists, so tapping the reference field shows an alert instead of a picker.
        assertEquals(NO_RECORD, alert());

        RecordBasicDetailActivity basic = open(2);
        waitFor(() -> basic.Loco_Numbers.size() == 3);
        tap(basic, R.id.edit_reference_number);
        assertEquals(NO_RECORD, alert());

        RecrdSkillDdetailActivity grade = open(3);
        waitFor(() -> grade.pd == null);
        grade.listView.getAdapter().getView(0, null, grade.listView).findViewById(R.id.edit_drop).performClick();
        assertEquals(NO_RECORD, alert());

        RecordNonRunArrivalActivity nonRun = open(6);
        waitFor(() -> nonRun.pd == null);
        tap(nonRun, R.id.edit_ref);
        assertEquals(NO_RECORD, alert());
    }

    @Test
    public void alpRatingsScoreFromFourAndNotApplicableScoresZero() throws Exception {
        String serial = trip(true);
        api("savebasicdetails.php", "CLI_CMS_ID=" + ID + "&ref=" + serial);
        RecrdSkillDdetailActivity g = open(4);
        // Tag 4, with flag false, gives the ALP title.
        assertEquals("Grade the ALP On Basis of These Attributes", ((TextView) g.findViewById(R.id.title)).getText().toString());
        waitFor(() -> g.refData.size() == 1);
        // 19 rows: the reference row, 17 attributes and the Submit row.
        assertEquals(19, g.listView.getAdapter().getCount());
        // The eight ratings fill rows 1 to 8, and rows 9 to 17 repeat the last one, Not
        // Applicable.
        RecordingJobsTest.grade(g, serial, "Very Poor ", "Poor ", "Needs Improvement ", "Good ", "Very Good ", "Excellent ",
                "Outstanding ", "Not Applicable");
        confirm("Grade Details Successfully Filled and Saved.");
        JSONObject row = rows("rep7_2.php?CLI_CMS_ID=" + ID + "&ref=" + serial + "&departure_date=2026/12/01").getJSONObject(0);
        for (int p = 1; p <= 7; p++) {
            // Very Poor scores 4 and each step up adds one, so Outstanding in p7 scores 10.
            assertEquals("p" + p, String.valueOf(p + 3), row.getString("p" + p));
        }
        assertEquals("0", row.getString("p8"));
        assertEquals("0", row.getString("p17"));
        assertEquals(0, rows("refalpgrade.php?CLI_CMS_ID=" + ID).length());
    }

    @Test
    public void searchFiltersAsTheUserTypesAndPicksFromTheFilteredRows() throws Exception {
        RecordDepartureActivity dep = open(0);
        waitFor(() -> dep.stationData.size() == 5);
        tap(dep, R.id.edit_boarding_station);
        DialogSearch search = (DialogSearch) dialog();
        search.editText.setText("PUR");
        // Filtering ignores case and keeps list order. temp_data holds the rows that are left.
        assertEquals("[Fatehpur, Kanpur Central, Mirzapur]", search.temp_data.toString());
        search.editText.setText("");
        // Clearing the filter brings back all five rows.
        assertEquals(5, search.listView.getAdapter().getCount());
        search.editText.setText("pur");
        // Row 1 is counted in the filtered list [Fatehpur, Kanpur Central, Mirzapur], so it picks
        // Kanpur Central.
        pickRow(search.listView, 1);
        assertEquals("Kanpur Central", dep.edit_boarding_station.getText().toString());
        assertFalse(search.isShowing());
    }

    @Test
    public void nonRunTicksArePostedAndClearedByUnticking() throws Exception {
        nonRun();
        RecordNonRunArrivalActivity a = open(6);
        waitFor(() -> a.refData.size() == 1);
        tap(a, R.id.edit_ref);
        pick("1");
        a.check_ambush.setChecked(true);
        // Ticks two rows under ambush. Below, ambush_check and two of its sub-columns are expected
        // to be 1, with gate 0.
        RecordingJobsTest.tick(0, 10);
        a.check_inspection.setChecked(true);
        RecordingJobsTest.tick(4);
        a.check_lobby_duty.setChecked(true);
        RecordingJobsTest.tick(2);
        // Unticking lobby duty shows no alert, and its earlier dialog tick is dropped: lobby_duty
        // and rtc_counsiling are saved as 0.
        a.check_lobby_duty.setChecked(false);
        assertNull(alert());
        click(a, "Submit");
        confirm("Non-Run Arrival Successfully Saved.");
        JSONObject row = rows("rep10_2.php?ref=1&CLI_CMS_ID=" + ID + "&dep_date=2026/12/02").getJSONObject(0);
        assertEquals("1 1 0 1", row.getString("ambush_check") + " " + row.getString("ba") + " " + row.getString("gate")
                + " " + row.getString("shuntingp"));
        assertEquals("1 1 0", row.getString("inspection") + " " + row.getString("etc") + " " + row.getString("lobby"));
        assertEquals("0 0", row.getString("lobby_duty") + " " + row.getString("rtc_counsiling"));
    }

    @Test
    public void multiFeedingAddsEditsAndRemovesEntries() throws Exception {
        MultiAbnormalityFeedingActivity m = multiFeeding();
        View add = find(m.getWindow().getDecorView(), "Add Abnormality");
        RecordingJobsTest.addEntry(m, add, "prayag", "first");
        RecordingJobsTest.addEntry(m, add, "fateh", "second");
        RecordingJobsTest.addEntry(m, add, "chunar", "third");

        // Row 1's edit button opens the add screen prefilled with that entry, with the button
        // labelled Save.
        View edit = m.container.getChildAt(1).findViewById(R.id.btn_edit);
        edit.performClick();
        // Uses peek so the intent stays queued. addEntry clicks edit again and takes the earliest
        // queued intent, which is this one.
        AddAbnormalityFeedingActivity editing = launch(shadowOf(m).peekNextStartedActivityForResult().intent);
        assertEquals("Save", editing.btn_add.getText().toString());
        assertEquals("Fatehpur", editing.edit_from_station_name.getText().toString());
        assertEquals("second", editing.edit_remark.getText().toString());
        RecordingJobsTest.addEntry(m, edit, null, "second, edited");

        // Removing row 0 shrinks dataList and the container together, and the edited entry moves
        // up to row 0.
        m.container.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        assertEquals(2, m.dataList.size());
        assertEquals(2, m.container.getChildCount());
        assertEquals("Fatehpur-Kanpur Central, Electrical, Signal Defective, second, edited",
                ((TextView) m.container.getChildAt(0).findViewById(R.id.text_desp)).getText().toString());

        click(m, "Submit");
        confirm("Abnormality Feeding Successfully Filled and Saved.");
        // Entries are saved in list order, so the edited entry becomes ID 1 and the third entry
        // becomes ID 2.
        assertEquals("second, edited", rows("rep15_2.php?ID=1&ref=" + rows("rep15_1.php?CLI_CMS_ID=" + ID)
                .getJSONObject(0).getString("edate")).getJSONObject(0).getString("rem"));
        assertEquals("Chunar", rows("rep15_2.php?ID=2&ref=" + rows("rep15_1.php?CLI_CMS_ID=" + ID)
                .getJSONObject(1).getString("edate")).getJSONObject(0).getString("from_station"));
        assertTrue(m.isFinishing());
    }
}

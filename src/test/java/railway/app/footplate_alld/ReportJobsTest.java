/*
 * Robolectric tests of the report and download screens. saveRecords posts one trip's records
 * through api(), reports() opens the report menu, and tapReport, listOf and table walk from a menu
 * button to a list, a row and the HTML detail page. The screens fill in after their replies
 * arrive, so each check first polls with waitFor. Every test that expects rows calls saveRecords
 * before opening the menu. The empty-report test depends on nothing having been saved.
 */
package railway.app.footplate_alld;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import railway.app.footplate_alld.report.ReportNonRunListActivity;
import railway.app.footplate_alld.report.ReportWeakAreaListActivity;
import railway.app.footplate_alld.report.SafetyDriveListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports of what was saved, and downloads. */
public class ReportJobsTest extends AppTestCase {

    /**
     * Fixed once, when the class loads, in the yyyy/MM/dd form the report tables print (for
     * example 2026/12/01); the fixed locale keeps the output independent of the machine's default
     * locale.
     */
    static final String TODAY = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());

    /** A trip with basic details, LP and ALP grades, an abnormality, a non-run record and a safety drive. */
    void saveRecords() throws Exception {
        // The trip's serial is sent as ref with the basic details and both grades below, so they
        // all attach to that one trip.
        String serial = trip(true);
        // The weak-area text is URL-encoded ("Brakes+%3Clate%3E+%26+hard"), so its '&' reaches the
        // server as text instead of splitting the form body; the weak-area test later expects it
        // back HTML-escaped.
        api("savebasicdetails.php", "CLI_CMS_ID=" + ID + "&ref=" + serial + "&lp_cms_id=LP2001&lp_name=Suresh+Kumar"
                + "&lead_loco_number=31001&type_lead_loco=WAG9&type_train=High+Speed+Coaching&type_wagon=BOXN&no_wagon=58"
                + "&weakareagiven=1&weakareagiventext=" + java.net.URLEncoder.encode("Brakes <late> & hard", "UTF-8"));
        api("savegradedetails.php.php", "CLI_CMS_ID=" + ID + "&ref=" + serial + "&p1=9&p2=4");
        api("savealpgrade.php", "CLI_CMS_ID=" + ID + "&ref=" + serial + "&p1=7");
        // Dated 2026/12/03, which the Abnormality Report row shows as its label.
        api("saveabnormality.php", "CLI_CMS_ID=" + ID + "&edate=2026/12/03&lpid=LP2002&section=PRYJ-MZP&station=Mirzapur"
                + "&dept=Electrical&atype=OHE+Sag&rem=Sag+at+km+712&locono=31001&tno=12311");
        // The non-run record comes from the base class; the Non-Run list later shows its date,
        // 2026/12/02.
        nonRun();
        // Dated 2026/12/04, which the Safety Drive list shows on its row button and passes on as
        // edate in the detail URL.
        api("savesafetydrive.php", "CLI_CMS_ID=" + ID + "&edate=2026/12/04&ref=7&reftype=Footplate&safetydriveno=SD-02"
                + "&noofassignedlp=2&noofassignedalp=3&noofassignedlps=4&totallp=5&totalalp=6&totallps=7");
    }

    static ReportActivity reports(AppTestCase test) {
        // Home entry 11 is the report menu, as the home-entry test maps it.
        return test.open(11);
    }

    /** Taps the report button with this tag or text and opens the screen it starts. */
    static <T extends Activity> T tapReport(ReportActivity reports, String tagOrText) {
        // The tag is tried first; only when no view carries it is the string matched as button
        // text by find.
        View root = reports.findViewById(android.R.id.content);
        View button = root.findViewWithTag(tagOrText);
        (button != null ? button : find(root, tagOrText)).performClick();
        // The button starts its screen by intent; launch builds that activity and returns it as
        // whatever screen type the caller assigns it to.
        return launch(shadowOf(reports).getNextStartedActivity());
    }

    static ListView listOf(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    /** The HTML page the detail screen shows, once its reply is in, read as a WebView reads a data URL. */
    static String table(ReportDetailActivity detail) throws Exception {
        // The page is loaded only after the server reply, so this polls until the WebView has been
        // handed data.
        waitFor(() -> shadowOf(detail.web_view).getLastLoadData() != null);
        ShadowWebView.LoadData load = shadowOf(detail.web_view).getLastLoadData();
        // unless base64, the first '#' starts the URL's fragment and ends the page
        String page = "base64".equals(load.encoding)
                ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8) : load.data.split("#", 2)[0];
        // Every detail page ends with these closing tags, so a page cut short, for example at a
        // '#' in unencoded data, fails here with the page as its message.
        assertTrue(page, page.endsWith("</table>\n\n</body>\n</html>"));
        return page;
    }

    @Test
    public void eachListedReportShowsItsRowsAndOpensTheRecord() throws Exception {
        saveRecords();
        ReportActivity reports = reports(this);
        String[] titles = {"Footplate Report", "Basic Details Report", "Loco Wise Report", "LP Grade Report",
                "Train Type Wise Report", "Wagon Type Wise Report", "ALP Grade Report", "Abnormality Report"};
        String[] labels = {"Departure date: 2026/12/01", "Departure date: 2026/12/01", "Loco number: 31001",
                "Departure date: 2026/12/01", "Train type: High Speed Coaching", "Wagon type: BOXN",
                "Departure date: 2026/12/01", "Date: 2026/12/03"};
        String[] cells = {"<th>from station</th>", "<td>Suresh Kumar</td>", "<td>WAG9</td>", "<th>p2</th><th>p3</th>",
                "<td>High Speed Coaching</td>", "<td>58</td>", "<td>7</td>", "<td>Sag at km 712</td>"};
        // Menu buttons tagged 0 to 6 open these seven list reports; tag 7 belongs to the monthly
        // detail report, so the Abnormality Report is reached by its title text instead.
        for (int i = 0; i < titles.length; i++) {
            ReportListActivity list = tapReport(reports, i < 7 ? String.valueOf(i) : titles[i]);
            assertEquals(titles[i], list.titleText.getText().toString());
            // Exactly one row is expected, since saveRecords made a single trip and a single
            // abnormality.
            waitFor(() -> list.value1.size() == 1);
            // getView builds the first row outside any layout pass, so its labels can be read and
            // the row clicked.
            View row = list.listView.getAdapter().getView(0, null, list.listView);
            assertEquals("Ref No: 1", ((TextView) row.findViewById(R.id.item_bill_no)).getText().toString());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.item_bill_date)).getText().toString());
            // Clicking the row starts its detail screen, whose table must hold the cell listed for
            // that report; for example, the loco-wise table must show WAG9.
            list.listView.performItemClick(row, 0, 0);
            String html = table(launch(shadowOf(list).getNextStartedActivity()));
            assertTrue(titles[i] + ": " + html, html.contains(cells[i]));
        }
    }

    @Test
    public void directReportsOpenTheirTable() throws Exception {
        saveRecords();
        // A departure dated today is saved so the Last Three Months report has a row that falls
        // inside its window, whatever day the test runs.
        api("savedep.php", "CLI_CMS_ID=" + ID + "&Departure=" + TODAY + "&Departure_Time=06:00&from_station=Chunar");
        ReportActivity reports = reports(this);
        // Tags 7 and 8 open detail screens directly, with no list in between.
        String monthly = table(tapReport(reports, "7"));
        // The first month row is 2026/12, the month of the trip saved by saveRecords.
        assertTrue(monthly, monthly.contains("<tr><th>Month</th><th>footplates</th></tr><tr><td>2026/12</td>"));
        String lpWise = table(tapReport(reports, "8"));
        // LP2001 counts one footplate, from the basic details saved with the trip.
        assertTrue(lpWise, lpWise.contains("<tr><td>LP2001</td><td>Suresh Kumar</td><td>1</td></tr>"));
        String recent = table(tapReport(reports, "Last Three Months"));
        assertTrue(recent, recent.contains("<td>" + TODAY + "</td><td>Chunar</td>"));
    }

    @Test
    public void nonRunWeakAreaAndSafetyDriveListsOpenTheirRecords() throws Exception {
        saveRecords();
        ReportActivity reports = reports(this);

        ReportNonRunListActivity nonRun = tapReport(reports, "Non-Run Report");
        // A non-run row's button carries the record's date rather than a ref number.
        waitFor(() -> listOf(nonRun).getAdapter().getCount() == 1);
        Button nonRunRow = listOf(nonRun).getAdapter().getView(0, null, listOf(nonRun)).findViewById(R.id.btn_download);
        assertEquals("2026/12/02", nonRunRow.getText().toString());
        nonRunRow.performClick();
        Intent nonRunDetail = shadowOf(nonRun).getNextStartedActivity();
        // The detail URL goes out as the url2 extra, with the date percent-encoded: 2026/12/02
        // becomes 2026%2F12%2F02.
        assertEquals("https://reports.example/api/rep10_2.php?ref=1&CLI_CMS_ID=" + ID + "&dep_date=2026%2F12%2F02",
                nonRunDetail.getStringExtra("url2"));
        assertTrue(table(launch(nonRunDetail)).contains("<td>Chunar</td>"));

        ReportWeakAreaListActivity weak = tapReport(reports, "Weak Area Report");
        assertEquals("Weak Area Report", ((TextView) weak.findViewById(R.id.text_title)).getText().toString());
        // Waits for three rows; the first button is labelled LP2001, the pilot named in the basic
        // details.
        waitFor(() -> listOf(weak).getAdapter().getCount() == 3);
        Button weakRow = listOf(weak).getAdapter().getView(0, null, listOf(weak)).findViewById(R.id.btn_download);
        assertEquals("LP2001", weakRow.getText().toString());
        weakRow.performClick();
        String weakTable = table(launch(shadowOf(weak).getNextStartedActivity()));
        assertTrue(weakTable, weakTable.contains("<th>weak area</th>"));
        // The text saved as Brakes <late> & hard must come back HTML-escaped, so it shows as text
        // inside the table.
        assertTrue(weakTable, weakTable.contains("<td>Brakes &lt;late&gt; &amp; hard</td>"));

        SafetyDriveListActivity drives = tapReport(reports, "Safety Drive Report");
        waitFor(() -> listOf(drives).getAdapter().getCount() == 1);
        Button driveRow = listOf(drives).getAdapter().getView(0, null, listOf(drives)).findViewById(R.id.btn_download);
        assertEquals("2026/12/04", driveRow.getText().toString());
        driveRow.performClick();
        Intent driveDetail = shadowOf(drives).getNextStartedActivity();
        // As with the non-run row, the date is percent-encoded, and the record is addressed by ID
        // rather than ref.
        assertEquals("https://reports.example/api/rep11_2.php?ID=1&CLI_CMS_ID=" + ID + "&edate=2026%2F12%2F04",
                driveDetail.getStringExtra("url2"));
        assertTrue(table(launch(driveDetail)).contains("<td>SD-02</td>"));
    }

    @Test
    public void emptyReportsAnswerRecordNotFound() throws Exception {
        // No records are saved here, so both the list and the detail report get an empty reply.
        ReportActivity reports = reports(this);
        ReportListActivity list = tapReport(reports, "0");
        waitFor(() -> "Record not found!".equals(alert()));
        // The empty reply raises the alert and leaves the list with no rows.
        assertEquals(0, list.listView.getAdapter().getCount());
        ReportDetailActivity detail = tapReport(reports, "7");
        waitFor(() -> "Record not found!".equals(alert()));
        // On an empty reply the detail screen alerts and never loads its WebView, so there is no
        // load data.
        assertNull(shadowOf(detail.web_view).getLastLoadData());
    }

    @Test
    public void downloadsListTheirLinksAndOpenThem() throws Exception {
        // Home entry 12 is the downloads screen; its two items come from the server reply, so the
        // test waits for dataList to fill.
        DownloadDetailActivity downloads = open(12);
        waitFor(() -> downloads.dataList.size() == 2);
        ListView list = downloads.list;
        Button first = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_download);
        assertEquals("View Safety Circular 12/2026", first.getText().toString());
        // Tapping a download hands its link to the system as an ACTION_VIEW intent, so whichever
        // app handles the URL opens the document.
        first.performClick();
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://portal.example/docs/circular-12-2026.pdf", view.getDataString());
    }
}

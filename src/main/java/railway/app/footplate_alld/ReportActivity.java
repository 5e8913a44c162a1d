/*
 * Presents a menu of report screens and launches the one the user picks, passing the addresses and
 * field names that screen needs. onItem reads the clicked button's tag. Tags "0" to "6" open
 * ReportListActivity with a list endpoint, two key names and a format template for the detail
 * request. Tags "7" and "8" open ReportDetailActivity directly with a single endpoint. The other
 * handlers each start one fixed screen. The ID read in onCreate is appended to every list
 * endpoint.
 */
package railway.app.footplate_alld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import railway.app.footplate_alld.report.ReportNonRunListActivity;
import railway.app.footplate_alld.report.ReportWeakAreaListActivity;
import railway.app.footplate_alld.report.SafetyDriveListActivity;

public class ReportActivity extends AppCompatActivity {

    /**
     * User ID from Util.getID, appended as CLI_CMS_ID (or as CMS_ID for the three-month report) to
     * the report addresses.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        id = Util.getID(this);
    }



    /**
     * Handler for the report buttons. The tag is compared as a string, so the views need tags "0"
     * to "8", and each view must be a Button because its text becomes the screen title. A tag
     * outside that range starts nothing.
     */
    public void onItem(View view) {
        String tag = view.getTag().toString();
        Button btn = (Button) view;
        if (tag.equals("0")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 0);
            // k2 carries the same name as the second query parameter of url2 below.
            intent.putExtra("url1", "https://portal.example/api/rep1_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            intent.putExtra("k2", "departure_date");
            intent.putExtra("k_value", "Departure date");
            // url2 is a format template with two %s slots, ref first and then departure_date. The
            // ID is concatenated in before any formatting.
            intent.putExtra("url2", "https://portal.example/api/rep1_2.php?CLI_CMS_ID=" + id + "&ref=%s&departure_date=%s");
            startActivity(intent);
        } else if (tag.equals("1")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 1);
            intent.putExtra("url1", "https://portal.example/api/rep2_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            intent.putExtra("k2", "departure_date");
            intent.putExtra("k_value", "Departure date");
            intent.putExtra("url2", "https://portal.example/api/rep2_2.php?CLI_CMS_ID=" + id + "&ref=%s&departure_date=%s");
            startActivity(intent);
        } else if (tag.equals("2")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 2);
            intent.putExtra("url1", "https://portal.example/api/rep3_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            // This report keys its second parameter on lead_loco_number instead of a date, in both
            // k2 and url2.
            intent.putExtra("k2", "lead_loco_number");
            intent.putExtra("k_value", "Loco number");
            intent.putExtra("url2", "https://portal.example/api/rep3_2.php?CLI_CMS_ID=" + id + "&ref=%s&lead_loco_number=%s");
            startActivity(intent);
        } else if (tag.equals("3")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 3);
            intent.putExtra("url1", "https://portal.example/api/rep4_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            intent.putExtra("k2", "departure_date");
            intent.putExtra("k_value", "Departure date");
            intent.putExtra("url2", "https://portal.example/api/rep4_2.php?CLI_CMS_ID=" + id + "&ref=%s&departure_date=%s");
            startActivity(intent);
        } else if (tag.equals("4")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 4);
            intent.putExtra("url1", "https://portal.example/api/rep5_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            // The train and wagon reports key on type_train and type_wagon in the same way,
            // instead of a date.
            intent.putExtra("k2", "type_train");
            intent.putExtra("k_value", "Train type");
            intent.putExtra("url2", "https://portal.example/api/rep5_2.php?CLI_CMS_ID=" + id + "&ref=%s&type_train=%s");
            startActivity(intent);
        } else if (tag.equals("5")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 5);
            intent.putExtra("url1", "https://portal.example/api/rep6_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            intent.putExtra("k2", "type_wagon");
            intent.putExtra("k_value", "Wagon type");
            intent.putExtra("url2", "https://portal.example/api/rep6_2.php?CLI_CMS_ID=" + id + "&ref=%s&type_wagon=%s");
            startActivity(intent);
        } else if (tag.equals("6")) {
            Intent intent = new Intent(this, ReportListActivity.class);
            intent.putExtra("title", btn.getText().toString());
            intent.putExtra("tag", 0);
            intent.putExtra("url1", "https://portal.example/api/rep7_1.php?CLI_CMS_ID=" + id);
            intent.putExtra("k1", "Serial");
            intent.putExtra("k2", "departure_date");
            intent.putExtra("k_value", "Departure date");
            intent.putExtra("url2", "https://portal.example/api/rep7_2.php?CLI_CMS_ID=" + id + "&ref=%s&departure_date=%s");
            startActivity(intent);
        } else if (tag.equals("7")) {
            // Tags 7 and 8 skip the list step. ReportDetailActivity gets a finished address in
            // url2, with no %s slots, and an empty title.
            Intent intent = new Intent(this, ReportDetailActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url2", "https://portal.example/api/rep8.php?CLI_CMS_ID=" + id);
            startActivity(intent);
        } else if (tag.equals("8")) {
            Intent intent = new Intent(this, ReportDetailActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url2", "https://portal.example/api/rep9.php?CLI_CMS_ID=" + id);
            startActivity(intent);
        }
    }

    /**
     * The non-run, weak-area and safety-drive reports open their own list screens without any
     * extras.
     */
    public void onNonRunReport(View view) {
        startActivity(new Intent(this, ReportNonRunListActivity.class));
    }

    public void onWeekArea(View view) {
        startActivity(new Intent(this, ReportWeakAreaListActivity.class));
    }

    public void on3Month(View view) {
        Intent intent = new Intent(this, ReportDetailActivity.class);
        intent.putExtra("title", "");
        // This endpoint names the ID parameter CMS_ID, not CLI_CMS_ID.
        intent.putExtra("url2", "https://portal.example/api/displastthreem.php?CMS_ID=" + id);
        startActivity(intent);
    }

    public void onSafetyDrive(View view) {
        startActivity(new Intent(this, SafetyDriveListActivity.class));
    }

    /**
     * Follows the same pattern as onItem but keys on ID and edate. Its url2 template holds no user
     * ID and takes the %s values as ID first, then ref.
     */
    public void onAbnormalityReport(View view) {
        Button btn = (Button) view;
        Intent intent = new Intent(this, ReportListActivity.class);
        intent.putExtra("title", btn.getText().toString());
        intent.putExtra("tag", 7);
        intent.putExtra("url1", "https://portal.example/api/rep15_1.php?CLI_CMS_ID=" + id);
        intent.putExtra("k1", "ID");
        intent.putExtra("k2", "edate");
        intent.putExtra("k_value", "Date");
        intent.putExtra("url2", "https://portal.example/api/rep15_2.php?ID=%s&ref=%s");
        startActivity(intent);
    }
}

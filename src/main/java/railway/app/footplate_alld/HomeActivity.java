/*
 * Shows the home menu and, when an entry is tapped, opens the screen whose index in SCREENS equals
 * the tapped view's tag, adding an extra for the two grading entries and for the download entry.
 */
package railway.app.footplate_alld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class HomeActivity extends AppCompatActivity {

    // One screen per menu button, in the order of the buttons' tags
    static final Class<?>[] SCREENS = {RecordDepartureActivity.class, RecordArrivalActivity.class,
            RecordBasicDetailActivity.class, RecrdSkillDdetailActivity.class, RecrdSkillDdetailActivity.class,
            RecordNonRunDepartureActivity.class, RecordNonRunArrivalActivity.class, RecordOtherDetailActivity.class,
            AbnormalityFeedingActivity.class, MultiAbnormalityFeedingActivity.class, SafetyDriveActivity.class,
            ReportActivity.class, DownloadDetailActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    /**
     * The tag is read as text and parsed as an int, so it must be 0 to 12: a non-numeric tag
     * throws NumberFormatException, and any other number is outside SCREENS.
     */
    public void onItem(View view) {
        int tag = Integer.parseInt(view.getTag().toString());
        Intent intent = new Intent(this, SCREENS[tag]);
        // Tags 3 and 4 open the same screen class, and the boolean "flag" extra tells them apart:
        // true for 3, false for 4.
        if (tag == 3 || tag == 4) {
            intent.putExtra("flag", tag == 3);
        } else if (tag == 12) {
            // Passes the stored login ID, which is an empty string when no login has been saved.
            intent.putExtra("id", Util.getID(this));
        }
        startActivity(intent);
    }
}

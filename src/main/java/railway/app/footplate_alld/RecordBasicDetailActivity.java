/*
 * Collects a record's basic details on one screen and posts them to a server. On creation it asks
 * for three lists keyed by the signed-in CMS ID: reference numbers, LP CMS IDs and loco numbers.
 * The click handlers offer those lists or fixed choices, and picking a reference, crew ID or loco
 * starts a lookup whose JSON reply fills a summary view and the string fields sent later. All
 * requests report to the same three listener methods, which tell replies apart by an integer
 * request code and share one pending count that controls a single progress dialog. onSubmit reads
 * every view and field into one form map and posts it with code 100; on success a message is shown
 * and the screen is left.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.android.volley.manager.RequestMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordBasicDetailActivity extends AppCompatActivity implements RequestManager.RequestListener {
    /**
     * Read-only views filled by pickers or lookup replies; onSubmit reads their text, so a value
     * appears in the request only once a choice has been made.
     */
    TextView edit_reference_number;
    TextView edit_reference_data;
    TextView edit_lpcms_number;
    TextView edit_lpcms_data;
    TextView edit_colp_alp_id;
    TextView edit_colp_alp_data;
    TextView edit_lead_loco_no;
    TextView edit_lead_loco_data;
    TextView edit_working_cab;
    TextView edit_type_of_train;
    TextView edit_bpc_percentage;
    TextView edit_bpc_valid_invalid;
    TextView edit_load;
    TextView edit_number_of_wagon;
    TextView edit_type_of_wagon;
    TextView edit_commodity;
    /**
     * Free-text inputs typed by the user; onSubmit sends their text exactly as entered, with no
     * trimming or checks.
     */
    EditText edit_train_number;
    EditText edit_bpc_number;
    EditText edit_issue_station;
    EditText edit_guard_name;
    EditText edit_energy_meter_start;
    EditText edit_energy_meter_final;
    EditText edit_rg_value_start;
    EditText edit_rg_value_final;
    /**
     * These two inputs are hidden in onCreate but still read by onSubmit, so their text (normally
     * empty) is always sent.
     */
    EditText edit_total_hrs;
    EditText edit_total_energy;
    /**
     * The trail loco number is set by onTrailLoco; the type view is made visible only once the
     * request code 51 lookup returns a row.
     */
    TextView edit_Trail_Loco_no;
    TextView edit_Trail_Loco_type;
    /**
     * Each checkbox is sent as "1" when ticked and "0" otherwise under its own form key in
     * onSubmit.
     */
    CheckBox check_gate;
    CheckBox check_breath_analyzer;
    CheckBox check_running_room;
    CheckBox check_automatic;
    CheckBox check_cug;
    CheckBox check_speed_gun;
    CheckBox check_booking_lobby;
    CheckBox check_nrt;
    CheckBox check_continuity;
    CheckBox check_yard;
    CheckBox check_shunting;
    CheckBox check_week_area;
    /**
     * Free text tied to check_week_area; the checkbox listener shows it and clears it when ticked
     * and hides it when unticked.
     */
    EditText edit_week_area;
    /**
     * Single progress dialog shared by all requests; it is non-null only while at least one
     * request is outstanding.
     */
    ProgressDialog pd;
    /**
     * Count of outstanding requests: onRequest adds one and onSuccess and onError each take one
     * away, so the dialog closes only when the count drops back to zero.
     */
    int pendingRequests;
    /**
     * CMS ID of the current user from Util.getID; it is added to the list requests, the reference
     * lookup and the submitted form.
     */
    String id;
    /**
     * Reference numbers from the request code 1 reply; onRef refuses to open while this list is
     * still empty.
     */
    ArrayList<String> refData = new ArrayList<>();
    /**
     * LP CMS IDs from the request code 2 reply; both the LP picker and the CoLP/ALP picker search
     * this same list.
     */
    ArrayList<String> LP_CMS_IDs = new ArrayList<>();
    /**
     * Loco numbers from the request code 4 reply, shared by the lead-loco and trail-loco pickers.
     */
    ArrayList<String> Loco_Numbers = new ArrayList<>();
    /**
     * LP details stored by the request code 21 reply; they stay empty strings until a lookup
     * returns a row and are then sent with the form.
     */
    String lp_name = "";
    String lp_hq = "";
    String lp_designation = "";
    String lp_nli_name = "";
    String lp_grade = "";
    /**
     * CoLP/ALP details filled by the request code 31 reply from the same keys as the LP lookup,
     * kept apart so both crew members can be sent.
     */
    String colp_alp_name = "";
    String colp_alp_hq = "";
    String colp_alp_designation = "";
    String colp_alp_nli_name = "";
    String colp_alp_grade = "";
    /**
     * Lead loco details from the request code 41 reply; trail_loco_number is also set there, from
     * the reply's "loco_number" key.
     */
    String type_lead_loco = "";
    String base_shed = "";
    String railway = "";
    String trail_loco_number = "";
    String type_trail_loco = "";
    /**
     * Equipment states picked in the four Working/Non-Working dialogs; each stays an empty string
     * until chosen and is sent under its own key.
     */
    String speedometer = "";
    String vcd = "";
    String horns = "";
    String sander = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_record_basic_detail);
        edit_reference_number = findViewById(R.id.edit_reference_number);
        edit_reference_data = findViewById(R.id.edit_reference_data);
        edit_lpcms_number = findViewById(R.id.edit_lpcms_number);
        edit_lpcms_data = findViewById(R.id.edit_lpcms_data);
        edit_colp_alp_id = findViewById(R.id.edit_colp_alp_id);
        edit_colp_alp_data = findViewById(R.id.edit_colp_alp_data);
        edit_lead_loco_no = findViewById(R.id.edit_lead_loco_no);
        edit_lead_loco_data = findViewById(R.id.edit_lead_loco_data);
        edit_working_cab = findViewById(R.id.edit_working_cab);
        edit_type_of_train = findViewById(R.id.edit_type_of_train);
        edit_bpc_percentage = findViewById(R.id.edit_bpc_percentage);
        edit_bpc_valid_invalid = findViewById(R.id.edit_bpc_valid_invalid);
        edit_load = findViewById(R.id.edit_load);
        edit_number_of_wagon = findViewById(R.id.edit_number_of_wagon);
        edit_type_of_wagon = findViewById(R.id.edit_type_of_wagon);
        edit_commodity = findViewById(R.id.edit_commodity);
        edit_train_number = findViewById(R.id.edit_train_number);
        edit_bpc_number = findViewById(R.id.edit_bpc_number);
        edit_issue_station = findViewById(R.id.edit_issue_station);
        edit_guard_name = findViewById(R.id.edit_guard_name);
        edit_energy_meter_start = findViewById(R.id.edit_energy_meter_start);
        edit_energy_meter_final = findViewById(R.id.edit_energy_meter_final);
        edit_rg_value_start = findViewById(R.id.edit_rg_value_start);
        edit_rg_value_final = findViewById(R.id.edit_rg_value_final);
        edit_total_hrs = findViewById(R.id.edit_total_hrs);
        edit_total_energy = findViewById(R.id.edit_total_energy);
        // Hiding these inputs keeps them from being edited while onSubmit can still read them.
        edit_total_hrs.setVisibility(View.GONE);
        edit_total_energy.setVisibility(View.GONE);
        edit_Trail_Loco_no = findViewById(R.id.edit_Trail_Loco_no);
        edit_Trail_Loco_type = findViewById(R.id.edit_Trail_Loco_type);
        check_gate = findViewById(R.id.check_gate);
        check_breath_analyzer = findViewById(R.id.check_breath_analyzer);
        check_running_room = findViewById(R.id.check_running_room);
        check_automatic = findViewById(R.id.check_automatic);
        check_cug = findViewById(R.id.check_cug);
        check_speed_gun = findViewById(R.id.check_speed_gun);
        check_booking_lobby = findViewById(R.id.check_booking_lobby);
        check_nrt = findViewById(R.id.check_nrt);
        check_continuity = findViewById(R.id.check_continuity);
        check_yard = findViewById(R.id.check_yard);
        check_shunting = findViewById(R.id.check_shunting);
        check_week_area = findViewById(R.id.check_week_area);
        edit_week_area = findViewById(R.id.edit_week_area);
        // Ticking clears the field so no earlier text carries over; unticking hides it but keeps
        // its text, which onSubmit still sends.
        check_week_area.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edit_week_area.setVisibility(View.VISIBLE);
                    edit_week_area.setText("");
                } else {
                    edit_week_area.setVisibility(View.GONE);
                }
            }
        });


        // The ID is read once here and reused by every later request and the submission.
        id = Util.getID(this);
        String url = "https://footplate.example/api/refbasic.php?CLI_CMS_ID=" + id;
        // Request code 1 loads the reference list; the reply is routed by this code in onSuccess
        // and adds to refData.
        RequestManager.getInstance().get(url, this, 1);

        url = "https://footplate.example/api/readlpid.php?CLI_CMS_ID=" + id;
        // Request code 2 loads the LP CMS ID list used by both crew pickers.
        RequestManager.getInstance().get(url, this, 2);

        url = "https://footplate.example/api/readlocono.php?CLI_CMS_ID=" + id;
        // Request code 4 loads the loco number list. The three list requests run together, so the
        // shared counter can reach 3 and the dialog stays until the last reply or error.
        RequestManager.getInstance().get(url, this, 4);


    }


    /**
     * Shows the loaded references in a single-choice dialog; picking one puts it in the reference
     * view and asks for that reference's trip data with request code 11.
     */
    public void onRef(View v) {
        // Empty when the reply has not come yet, failed, or had no rows, so the dialog is not
        // opened.
        if (refData.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select the Reference No.: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, refData);
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String ref = arrayAdapter.getItem(which);
                edit_reference_number.setText(ref);
                // The chosen reference goes into the query as it is, together with the user's CMS
                // ID.
                String url = "https://footplate.example/api/footplaterow1.php?ref=" + ref + "&CLI_CMS_ID=" + id;
                RequestManager.getInstance().get(url, RecordBasicDetailActivity.this, 11);
            }
        });
        builderSingle.show();
    }

    /**
     * Opens a searchable list of LP CMS IDs; the chosen ID is shown and its crew details are asked
     * for with request code 21, whose reply fills the lp_* fields.
     */
    public void onLPCMS(View v) {
        if (LP_CMS_IDs.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, LP_CMS_IDs);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String lpCMSID) {
                edit_lpcms_number.setText(lpCMSID);
                String url = "https://footplate.example/api/footplaterow2.php?cms_lp_id=" + lpCMSID;
                RequestManager.getInstance().get(url, RecordBasicDetailActivity.this, 21);
            }
        });
        dialogSearch.show();
    }

    /**
     * Uses the same ID list and lookup as onLPCMS, but request code 31 sends the reply into the
     * colp_alp_* fields and their summary view, so the two crew records stay separate.
     */
    public void onALPCMS(View v) {
        if (LP_CMS_IDs.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, LP_CMS_IDs);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String lpCMSID) {
                edit_colp_alp_id.setText(lpCMSID);
                String url = "https://footplate.example/api/footplaterow2.php?cms_lp_id=" + lpCMSID;
                RequestManager.getInstance().get(url, RecordBasicDetailActivity.this, 31);
            }
        });
        dialogSearch.show();
    }


    /**
     * Offers the loaded loco numbers; the chosen number is shown and its details are asked for
     * with request code 41.
     */
    public void onLeadLoco(View v) {
        if (Loco_Numbers.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, Loco_Numbers);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String locoNumber) {
                edit_lead_loco_no.setText(locoNumber);
                String url = "https://footplate.example/api/footplaterow3.php?Loco_Number=" + locoNumber;
                RequestManager.getInstance().get(url, RecordBasicDetailActivity.this, 41);
            }
        });
        dialogSearch.show();
    }

    /**
     * Offers the same loco list for the trail loco, then asks for its type with request code 51;
     * unlike the other list pickers it has no check for an empty list.
     */
    public void onTrailLoco(View v) {
        DialogSearch dialogSearch = new DialogSearch(this, Loco_Numbers);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String locoNumber) {
                edit_Trail_Loco_no.setText(locoNumber);
                String url = "https://footplate.example/api/traillocotype.php?Loco_Number=" + locoNumber;
                RequestManager.getInstance().get(url, RecordBasicDetailActivity.this, 51);
            }
        });
        dialogSearch.show();
    }

    /**
     * Fixed two-choice picker; the chosen label is copied into the working-cab view and sent as
     * typed text, not as a number.
     */
    public void onWorkingCab(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select the Working cab: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("One");
        arrayAdapter.add("Two");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_working_cab.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The chosen train type is sent as its label text, so the server receives the exact strings
     * listed here.
     */
    public void onTypeTrain(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select Type of Train: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Material Train");
        arrayAdapter.add("VIP Special");
        arrayAdapter.add("MEMU");
        arrayAdapter.add("High Speed Coaching");
        arrayAdapter.add("Coaching");
        arrayAdapter.add("Military Special");
        arrayAdapter.add("Delegate Special");
        arrayAdapter.add("GM Spl");
        arrayAdapter.add("DRM Spl");
        arrayAdapter.add("Freight");
        arrayAdapter.add("Shunting");
        arrayAdapter.add("Light Engine");
        arrayAdapter.add("Mixed");


        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_type_of_train.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The loop adds 50 to 100 inclusive, 51 entries, so position which maps to the percentage 50 +
     * which; for example position 0 gives "50" and position 50 gives "100".
     */
    public void onBpcPercentage(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select BPC Percentage: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        for (int i = 50; i <= 100; i++) {
            arrayAdapter.add(i + "");
        }
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_bpc_percentage.setText(strName);
            }
        });
        builderSingle.show();
    }

    public void onBpcValidInvalid(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select BPC Valid/InValid: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Valid");
        arrayAdapter.add("Invalid");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_bpc_valid_invalid.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The loop adds 100 to 150, 51 entries, so position which gives the load 100 + which; for
     * example position 5 gives "105".
     */
    public void onLoad(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select Load: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        for (int i = 100; i < 151; i++) {
            arrayAdapter.add(i + "");
        }
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_load.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The loop adds 1 to 120, so position which gives which + 1 wagons; for example position 0
     * gives "1" and position 119 gives "120".
     */
    public void onNumWagon(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select Number of Wagon: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        for (int i = 1; i < 121; i++) {
            arrayAdapter.add(i + "");
        }
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_number_of_wagon.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The clicked view must be a TextView, since the cast throws otherwise. The choice goes both
     * into that view and into the speedometer field that onSubmit sends.
     */
    public void onSpeedometer(View v)
    {
        final TextView tv = (TextView)v;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Speedometer: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Working");
        arrayAdapter.add("Non-Working");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 // The field is set before the view so that the value sent matches what is shown.
                 speedometer = arrayAdapter.getItem(which);
                tv.setText(speedometer);
            }
        });
        builderSingle.show();
    }

    /**
     * Same pattern as onSpeedometer: the clicked TextView shows the choice and the sander field
     * keeps it for submission.
     */
    public void onSander(View v)
    {
        final TextView tv = (TextView)v;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Sander: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Working");
        arrayAdapter.add("Non-Working");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sander = arrayAdapter.getItem(which);
                tv.setText(sander);
            }
        });
        builderSingle.show();
    }
    /**
     * Same pattern for horns; the stored value is later sent under the key "hrns".
     */
    public void onHorns(View v)
    {
        final TextView tv = (TextView)v;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Horns: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Working");
        arrayAdapter.add("Non-Working");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                horns = arrayAdapter.getItem(which);
                tv.setText(horns);
            }
        });
        builderSingle.show();
    }
    /**
     * Same pattern for VCD; the clicked view must be a TextView and the vcd field keeps the
     * choice.
     */
    public void onVCD(View v)
    {
        final TextView tv = (TextView)v;
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("VCD: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Working");
        arrayAdapter.add("Non-Working");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                vcd = arrayAdapter.getItem(which);
                tv.setText(vcd);
            }
        });
        builderSingle.show();
    }

    /**
     * The chosen wagon type is copied as its label; these labels are the values the server
     * receives.
     */
    public void onTypeWagon(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select Type of Wagon: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("BOXN");
        arrayAdapter.add("BOXN-HS");
        arrayAdapter.add("BOXN-HA");
        arrayAdapter.add("BOXN-HL");
        arrayAdapter.add("BOY");
        arrayAdapter.add("BOY-EL");
        arrayAdapter.add("BRPN");
        arrayAdapter.add("BOBY-N");
        arrayAdapter.add("BOST");
        arrayAdapter.add("BCN");
        arrayAdapter.add("BCNA");
        arrayAdapter.add("BCNA-HS");
        arrayAdapter.add("BCN-HL");
        arrayAdapter.add("BCNHSM1");
        arrayAdapter.add("BRN");
        arrayAdapter.add("BRNA");
        arrayAdapter.add("BRNAHS");
        arrayAdapter.add("BreakVan/SLR");
        arrayAdapter.add("ICF Coaches");
        arrayAdapter.add("LHB Coaches");
        arrayAdapter.add("BOBRN");
        arrayAdapter.add("BLC");
        arrayAdapter.add("BTPN");
        arrayAdapter.add("Others");


        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_type_of_wagon.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The chosen commodity label, as spelled in this list, is what the server receives.
     */
    public void onCommodity(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordBasicDetailActivity.this);
        builderSingle.setTitle("Select Commodity:");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordBasicDetailActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Passengers");
        arrayAdapter.add("Coal");
        arrayAdapter.add("Petrolium");
        arrayAdapter.add("Sleeper");
        arrayAdapter.add("Steel");
        arrayAdapter.add("Metal");
        arrayAdapter.add("Ballast");
        arrayAdapter.add("Rail");
        arrayAdapter.add("Ash");
        arrayAdapter.add("Container");
        arrayAdapter.add("Vegetables");
        arrayAdapter.add("Clinkar");
        arrayAdapter.add("Others");
        arrayAdapter.add("Not Known");
        arrayAdapter.add("Empty");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_commodity.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * Builds the whole form from current view text and the stored lookup fields and posts it once;
     * nothing is checked first, so any blank field is sent as an empty string.
     */
    public void onSubmit(View v) {
        String ref = edit_reference_number.getText().toString();
        // The CMS ID comes from the field set in onCreate, not from any view.
        String CLI_CMS_ID = id;
        String lp_cms_ids = edit_lpcms_number.getText().toString();
        String colp_alp_cms_ids = edit_colp_alp_id.getText().toString();
        String lead_loco_number = edit_lead_loco_no.getText().toString();
        String working_cab = edit_working_cab.getText().toString();
        String train_number = edit_train_number.getText().toString();
        String type_train = edit_type_of_train.getText().toString();
        String bpc_number = edit_bpc_number.getText().toString();
        String bpc_percentage = edit_bpc_percentage.getText().toString();
        String issuing_station = edit_issue_station.getText().toString();
        String valid_invalid = edit_bpc_valid_invalid.getText().toString();
        String ld = edit_load.getText().toString();
        String no_wagon = edit_number_of_wagon.getText().toString();
        String type_wagon = edit_type_of_wagon.getText().toString();
        String commodity = edit_commodity.getText().toString();
        String guard_name = edit_guard_name.getText().toString();
        String e_reading_start = edit_energy_meter_start.getText().toString();
        String e_reading_finish = edit_energy_meter_final.getText().toString();
        String rg_reading_start = edit_rg_value_start.getText().toString();
        String rg_reading_finish = edit_rg_value_final.getText().toString();
        String total_hrs = edit_total_hrs.getText().toString();
        String total_eng = edit_total_energy.getText().toString();
        // Each put pairs a form key with one value; keys are the names the server reads, so
        // renaming one here changes what the server gets.
        RequestMap map = new RequestMap();
        map.put("ref", ref);
        map.put("CLI_CMS_ID", CLI_CMS_ID);
        map.put("lp_cms_id", lp_cms_ids);
        // These crew and loco fields come from lookup replies, not from views, so they hold
        // whatever the last successful lookup stored, or empty strings.
        map.put("lp_name", lp_name);
        map.put("lp_hq", lp_hq);
        map.put("lp_designation", lp_designation);
        map.put("lp_nli_name", lp_nli_name);
        map.put("lp_grade", lp_grade);
        map.put("colp_alp_cms_id", colp_alp_cms_ids);
        map.put("colp_alp_name", colp_alp_name);
        map.put("colp_alp_hq", colp_alp_hq);
        map.put("colp_alp_designation", colp_alp_designation);
        map.put("colp_alp_nli_name", colp_alp_nli_name);
        map.put("colp_alp_grade", colp_alp_grade);
        map.put("lead_loco_number", lead_loco_number);
        map.put("type_lead_loco", type_lead_loco);
        map.put("base_shed", base_shed);
        map.put("railway", railway);
        map.put("trail_loco_number", trail_loco_number);
        map.put("type_trail_loco", type_trail_loco);
        map.put("working_cab", working_cab);
        map.put("train_number", train_number);
        map.put("type_train", type_train);
        map.put("bpc_number", bpc_number);
        map.put("bpc_percentage", bpc_percentage);
        map.put("issuing_station", issuing_station);
        map.put("valid_invalid", valid_invalid);
        map.put("ld", ld);
        map.put("no_wagon", no_wagon);
        map.put("type_wagon", type_wagon);
        map.put("commodity", commodity);
        map.put("guard_name", guard_name);
        map.put("e_reading_start", e_reading_start);
        map.put("e_reading_finish", e_reading_finish);
        map.put("rg_reading_start", rg_reading_start);
        map.put("rg_reading_finish", rg_reading_finish);
        map.put("", total_hrs);
        map.put("night_duty", total_eng);

        // The trail loco picks are sent under the "last_lead_loco" keys, read straight from their
        // views.
        map.put("last_lead_loco_no",edit_Trail_Loco_no.getText().toString());
        map.put("last_lead_loco_type",edit_Trail_Loco_type.getText().toString());

        // Each ternary turns a checkbox state into "1" or "0", so the server always gets one of
        // those two strings.
        map.put("ba", check_breath_analyzer.isChecked() ? "1" : "0");
        map.put("gate", check_gate.isChecked() ? "1" : "0");
        map.put("rroom", check_running_room.isChecked() ? "1" : "0");
        map.put("automatic", check_automatic.isChecked() ? "1" : "0");
        map.put("cug", check_cug.isChecked() ? "1" : "0");
        map.put("speedgun", check_speed_gun.isChecked() ? "1" : "0");
        map.put("blobby", check_booking_lobby.isChecked() ? "1" : "0");
        map.put("nrt", check_nrt.isChecked() ? "1" : "0");
        map.put("continuity", check_continuity.isChecked() ? "1" : "0");

        // Values from the equipment dialogs, empty strings when no choice was made.
        map.put("speedometer",speedometer);
        map.put("vcd",vcd);
        map.put("hrns",horns);
        map.put("sander",sander);

        map.put("yardp", check_yard.isChecked() ? "1" : "0");
        map.put("shuntingp", check_shunting.isChecked() ? "1" : "0");
        map.put("weakareagiven", check_week_area.isChecked() ? "1" : "0");


        // Sent whether the weak-area box is ticked or not; when it was unticked after typing, the
        // earlier text is still sent.
        map.put("weakareagiventext", edit_week_area.getText().toString());


        // The final argument 100 is the request code that onSuccess and onError receive back for
        // this post; onSuccess only shows its messages for this code.
        RequestManager.getInstance().post("https://footplate.example/api/savebasicdetails.php", map,
                RecordBasicDetailActivity.this, false, 30000, 0, 100);


    }


    /**
     * Called as each request starts. The first call creates and shows the dialog, and later calls
     * while it exists only raise the count, so overlapping requests share one dialog.
     */
    @Override
    public void onRequest() {
        pendingRequests++;
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    /**
     * Routes each reply by request code. The counter goes down first so the dialog closes even
     * when parsing later fails.
     */
    @Override
    public void onSuccess(String json, Map<String, String> headers, String url, int requestCode) {
        // Pre-decrement: with three startup requests pending, the first two replies take the count
        // to 2 and 1 and only the third closes the dialog and clears pd so the next onRequest
        // makes a new one.
        if (--pendingRequests == 0 && pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Replies without a true "status" are ignored for every code except the submission,
            // which shows an error.
            if (jsonObject.optBoolean("status")) {
                if (requestCode == 1) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // The null check in the loop condition lets a reply without a "data" array add
                    // nothing. Entries are appended, so repeated replies would add duplicates.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String ref = object.optString("Serial");
                        refData.add(ref);
                    }

                } else if (requestCode == 11) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Only the first row is used; an empty or missing array shows "Record not
                    // found!".
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String from_station = object.optString("from_station");
                        String to_station = object.optString("to_station");
                        String section = object.optString("section");
                        String Departure_date = object.optString("Departure_date");
                        String Arrival_Date = object.optString("Arrival_Date");
                        // The trip fields are built into a small HTML block with labels and bold
                        // values and rendered through Html.fromHtml; a missing key becomes an
                        // empty string via optString.
                        String data = "<small>Boarding Station: </small><b><font color = '#424242'>" + from_station + "</font></b>"
                                + "<br><small>Arrival Station: </small><b><font color = '#424242'>" + to_station + "</font></b>"
                                + "<br><small>Section: </small><b><font color = '#424242'>" + section + "</font></b>"
                                + "<br><small>Dep. Date: </small><b><font color = '#424242'>" + Departure_date + "</font></b>"
                                + "<br><small>Arr. Date: </small><b><font color = '#424242'>" + Arrival_Date + "</font></b>";

                        edit_reference_data.setText(Html.fromHtml(data));
                    } else {
                        Util.showAlert(this, "Record not found!");
                    }
                }else if (requestCode == 2) {

                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Each "LP_CMS_ID" value is appended in reply order, which is the order the
                    // search dialogs get.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String LP_CMS_ID = object.optString("LP_CMS_ID");
                         LP_CMS_IDs.add(LP_CMS_ID);
                    }
                }else if (requestCode == 21) {
                    // Reply to the LP lookup; the values go into the lp_* fields so onSubmit can
                    // send them, then are shown as formatted text.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        lp_name = object.optString("lp_name");
                        lp_hq = object.optString("lp_hq");
                        lp_designation = object.optString("lp_designation");
                        // The last two keys are upper-case ("LP_NLI_NAME", "LP_Grade") while the
                        // first three are lower-case; they must match the reply exactly or
                        // optString yields "".
                        lp_nli_name = object.optString("LP_NLI_NAME");
                        lp_grade = object.optString("LP_Grade");
                        String data = "<small>LP Name: </small><b><font color = '#424242'>" + lp_name + "</font></b>"
                                + "<br><small>HQ: </small><b><font color = '#424242'>" + lp_hq + "</font></b>"
                                + "<br><small>Designation: </small><b><font color = '#424242'>" + lp_designation + "</font></b>"
                                + "<br><small>NLI Name: </small><b><font color = '#424242'>" + lp_nli_name + "</font></b>"
                                + "<br><small>Grade: </small><b><font color = '#424242'>" + lp_grade + "</font></b>";
                        edit_lpcms_data.setText(Html.fromHtml(data));
                    } else {
                        Util.showAlert(this, "Record not found!");
                    }

                }else if (requestCode == 31) {

                    // Reads the same keys as the code 21 branch but writes the colp_alp_* fields
                    // and the CoLP/ALP summary view.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        colp_alp_name = object.optString("lp_name");
                        colp_alp_hq = object.optString("lp_hq");
                        colp_alp_designation = object.optString("lp_designation");
                        colp_alp_nli_name = object.optString("LP_NLI_NAME");
                        colp_alp_grade = object.optString("LP_Grade");
                        String data = "<small>LP Name: </small><b><font color = '#424242'>" + colp_alp_name + "</font></b>"
                                + "<br><small>HQ: </small><b><font color = '#424242'>" + colp_alp_hq + "</font></b>"
                                + "<br><small>Designation: </small><b><font color = '#424242'>" + colp_alp_designation + "</font></b>"
                                + "<br><small>NLI Name: </small><b><font color = '#424242'>" + colp_alp_nli_name + "</font></b>"
                                + "<br><small>Grade: </small><b><font color = '#424242'>" + colp_alp_grade + "</font></b>";
                        edit_colp_alp_data.setText(Html.fromHtml(data));
                    } else {
                        Util.showAlert(this, "Record not found!");
                    }
                }else if (requestCode == 4) {

                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Each "Loco_Number" is appended; the same list feeds both loco pickers.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String locoNumber = object.optString("Loco_Number");
                        Loco_Numbers.add(locoNumber);
                    }
                }else if (requestCode == 41) {

                    // Reply to the lead loco lookup; the four stored fields are sent by onSubmit,
                    // and "Type_Loco" here fills type_lead_loco.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        base_shed = object.optString("Base_Shed");
                        railway = object.optString("Railway");
                        type_lead_loco = object.optString("Type_Loco");
                        trail_loco_number = object.optString("loco_number");
                        String data = "<small>Base Shed: </small><b><font color = '#424242'>" + base_shed + "</font></b>"
                                + "<br><small>Railway: </small><b><font color = '#424242'>" + railway + "</font></b>"
                                + "<br><small>Type of Loco: </small><b><font color = '#424242'>" + type_lead_loco + "</font></b>"
                                + "<br><small>Loco Number: </small><b><font color = '#424242'>" + trail_loco_number + "</font></b>"
                                + "<br>";
                        edit_lead_loco_data.setText(Html.fromHtml(data));
                    } else {
                        Util.showAlert(this, "Record not found!");
                    }

                }else if (requestCode == 51) {
                    // Only the trail loco type view is updated here; no field is stored, so
                    // onSubmit reads the type from this view.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        String data = object.optString("Type_Loco");

                        edit_Trail_Loco_type.setText(data);
                        // The view is made visible only after a row arrives, so before that its
                        // text stays out of sight.
                        edit_Trail_Loco_type.setVisibility(View.VISIBLE);
                    } else {
                        Util.showAlert(this, "Record not found!");
                    }
                }else
                if (requestCode == 100) {
                    Util.showAlert(this, "Basic Details Successfully Filled and Saved.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RecordBasicDetailActivity.this.onBackPressed();
                        }
                    });
                }
            } else {
                // A false status on a list or lookup reply shows nothing; only the form post tells
                // the user about the failure.
                if (requestCode == 100) {
                    Util.showAlert(this, "Opps, Something went wrong");
                }
            }
        } catch (Exception e) {
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    /**
     * Network or server failure for any request: the count goes down as in onSuccess so the dialog
     * still closes, then a generic alert is shown. The list stays empty, so its picker later
     * reports no record.
     */
    @Override
    public void onError(String error, String url, int requestCode) {
        if (--pendingRequests == 0 && pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }
}

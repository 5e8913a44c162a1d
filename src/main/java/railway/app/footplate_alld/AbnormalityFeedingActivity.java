/*
 * Builds and submits an abnormality report. onCreate sends five GET lookups, each tagged with a
 * request code from 1 to 5, and onSuccess routes each JSON "data" array into the matching pick
 * list. Each picker handler opens a DialogSearch over its list and writes the chosen value into
 * its TextView, but refuses while that list is still empty. onSubmit requires every field to be
 * filled and posts them with request code 100. A successful save shows an alert whose button
 * leaves the screen. onRequest and both response callbacks share the single ProgressDialog field
 * pd.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.android.volley.manager.RequestMap;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbnormalityFeedingActivity extends AppCompatActivity implements RequestManager.RequestListener {

    /**
     * Produces a four-digit year, then two-digit month and day, separated by slashes. The same
     * text is shown in edit_date and sent unchanged as "edate".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    /**
     * Only used to pre-fill today's date in onCreate; later dates come from the picker's
     * millisecond value.
     */
    Calendar calendar;
    TextView edit_date;
    TextView edit_lpcms_number;
    TextView edit_section_name;
    TextView edit_station_name;
    TextView edit_department_name;
    TextView edit_type_name;
    EditText edit_loco_number;
    EditText edit_train_number;
    EditText edit_remark;

    ProgressDialog pd;
    /**
     * Read once from Util.getID and sent as CLI_CMS_ID, both in every lookup URL and in the save
     * body.
     */
    String id;
    /**
     * The five lists start empty and only grow, by appending in onSuccess. The picker handlers
     * read them, so a picker cannot open until its lookup has answered with at least one row.
     */
    ArrayList<String> LP_CMS_IDs = new ArrayList<>();
    ArrayList<String> SECTIONS_LIST = new ArrayList<>();
    ArrayList<String> STATION_LIST = new ArrayList<>();
    ArrayList<String> DEPARTMENT_LIST = new ArrayList<>();
    ArrayList<String> TYPE_LIST = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormality_feeding);

        edit_date = findViewById(R.id.edit_date);
        edit_lpcms_number = findViewById(R.id.edit_lpcms_number);
        edit_section_name = findViewById(R.id.edit_section_name);
        edit_station_name = findViewById(R.id.edit_station_name);
        edit_department_name = findViewById(R.id.edit_department_name);
        edit_type_name = findViewById(R.id.edit_type_name);
        edit_loco_number = findViewById(R.id.edit_loco_number);
        edit_train_number = findViewById(R.id.edit_train_number);
        edit_remark = findViewById(R.id.edit_remark);

        id = Util.getID(this);

        calendar = Calendar.getInstance();
        // Seeds the date with today, so the date field passes the empty check in onSubmit even if
        // the picker is never used.
        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));

        // Codes: 2 is LP CMS IDs, 1 sections, 3 stations, 4 departments, 5 types. The order of
        // sending does not matter, because onSuccess routes each response by its code, not by
        // arrival order.
        String url = "https://server.example/api/readlpid.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(url, this, 2);

        url = "https://server.example/api/readsection.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(url, this, 1);

        url = "https://server.example/api/readstation.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(url, this, 3);

        url = "https://server.example/api/readdept.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(url, this, 4);

        url = "https://server.example/api/readatype.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(url, this, 5);
    }

    /**
     * Shows a year/month/day picker. The callback gets the chosen moment in milliseconds and
     * formats it with dateFormat, replacing the pre-filled date.
     */
    public void onDate(View view) {
        TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
                .setType(Type.YEAR_MONTH_DAY)
                .setYearText(" Year")
                .setMonthText(" Month")
                .setDayText(" day")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Date")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        edit_date.setText(dateFormat.format(millseconds));
                    }
                }).build();
        mDialogYearMonthDay.show(getSupportFragmentManager(), "YEAR_MONTH_DAY");
    }

    /**
     * An empty list means the lookup has not answered yet, failed, came back with status false or
     * had no rows; the user is told to retry instead of seeing an empty dialog.
     */
    public void onLPCMS(View view) {
        if (LP_CMS_IDs.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, LP_CMS_IDs);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_lpcms_number.setText(value);
            }
        });
        dialogSearch.show();
    }

    /**
     * Same guard-then-pick pattern as onLPCMS, for the section list filled by request code 1.
     */
    public void onSection(View view) {
        if (SECTIONS_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, SECTIONS_LIST);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_section_name.setText(value);
            }
        });
        dialogSearch.show();
    }

    /**
     * Same guard-then-pick pattern, for the station list filled by request code 3.
     */
    public void onStation(View view) {
        if (STATION_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, STATION_LIST);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_station_name.setText(value);
            }
        });
        dialogSearch.show();
    }

    /**
     * Same guard-then-pick pattern, for the department list filled by request code 4.
     */
    public void onDepartment(View view) {
        if (DEPARTMENT_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, DEPARTMENT_LIST);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_department_name.setText(value);
            }
        });
        dialogSearch.show();
    }

    /**
     * Same guard-then-pick pattern, for the type list filled by request code 5.
     */
    public void onType(View view) {
        if (TYPE_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, TYPE_LIST);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_type_name.setText(value);
            }
        });
        dialogSearch.show();
    }

    public void onSubmit(View view) {
        final String date = edit_date.getText().toString();
        final String lp_cms = edit_lpcms_number.getText().toString();
        final String section = edit_section_name.getText().toString();
        final String station = edit_station_name.getText().toString();
        final String department = edit_department_name.getText().toString();
        final String type = edit_type_name.getText().toString();
        final String loco_number = edit_loco_number.getText().toString();
        final String train_number = edit_train_number.getText().toString();
        final String remark = edit_remark.getText().toString();

        // The five picker-backed fields stay empty until a value is picked. The typed loco number,
        // train number and remark are checked as raw text, so a remark of only spaces passes.
        if (date.isEmpty() || lp_cms.isEmpty() || section.isEmpty() || station.isEmpty() || department.isEmpty() ||
                type.isEmpty() || loco_number.isEmpty() || train_number.isEmpty() || remark.isEmpty()) {
            Util.showAlert(this, "Please select/fill in all fields.");
            return;
        }

        // The LP CMS pick travels as "lpid" and the remark as "rem". The keys differ from the
        // field names, so any rename must match the save endpoint.
        RequestMap map = new RequestMap();
        map.put("CLI_CMS_ID", id);
        map.put("edate", date);
        map.put("lpid", lp_cms);
        map.put("section", section);
        map.put("station", station);
        map.put("dept", department);
        map.put("atype", type);
        map.put("rem", remark);
        map.put("locono", loco_number);
        map.put("tno", train_number);

        // The final argument, 100, is the request code. onSuccess tests for it to tell the save
        // apart from the five lookups.
        RequestManager.getInstance().post("https://server.example/api/saveabnormality.php", map, this, false, 30000, 0, 100);
    }

    @Override
    public void onRequest() {
        // The null check stops overlapping requests, such as the five lookups sent together, from
        // stacking several dialogs. Only one is created until a response clears pd.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
        // The first response to arrive dismisses the dialog, even if other lookups are still
        // pending.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject object = new JSONObject(response);
            // When status is false, lookups are silently ignored and their lists stay empty; only
            // a failed save (code 100) alerts the user.
            if (object.optBoolean("status")) {
                if (requestCode == 1) {
                    JSONArray data = object.optJSONArray("data");
                    // The null check covers a missing "data" array. optString yields an empty
                    // string for a missing key, so such a row adds a blank entry to the list.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        SECTIONS_LIST.add(json.optString("Section_Name"));
                    }
                } else if (requestCode == 2) {
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        LP_CMS_IDs.add(json.optString("LP_CMS_ID"));
                    }
                } else if (requestCode == 3) {
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        STATION_LIST.add(json.optString("Station_Name"));
                    }
                } else if (requestCode == 4) {
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        DEPARTMENT_LIST.add(json.optString("dname"));
                    }
                } else if (requestCode == 5) {
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        TYPE_LIST.add(json.optString("aname"));
                    }
                }
                // This is a separate if rather than part of the chain, but 100 never matches codes
                // 1 to 5, so the save and lookup branches are still mutually exclusive.
                if (requestCode == 100) {
                    Util.showAlert(this, "Abnormality Feeding Successfully Filled and Saved.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            } else {
                if (requestCode == 100) {
                    Util.showAlert(this, "Opps, Something went wrong");
                }
            }
        } catch (Exception e) {
            // A malformed response to any request, lookup or save, lands here and shows the same
            // generic alert.
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String error, String url, int requestCode) {
        // Any failed request, whether one of the lookups or the save, shows the same retry
        // message.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }
}

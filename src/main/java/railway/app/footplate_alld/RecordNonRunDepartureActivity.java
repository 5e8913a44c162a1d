/*
 * Builds and sends a non-run departure record from a single form. onCreate fills in the user ID,
 * the current date and the current time, then starts two GET requests tagged 1 (CLI name) and 2
 * (station list). The picker and list dialogs write their choices into the read-only text fields,
 * and onSubmit checks those fields and POSTs them with tag 3. onSuccess and onError route every
 * reply by that tag, and they share the pd progress dialog with onRequest.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.android.volley.manager.RequestMap;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordNonRunDepartureActivity extends AppCompatActivity implements RequestManager.RequestListener {

    TextView edit_userid, edit_cli, edit_date, edit_time, edit_duty, edit_boarding_station, edit_movement_auth;
    /**
     * These two patterns must stay in step with the combined "yyyy/MM/dd HH:mm" pattern in
     * onSubmit, because that method parses the joined text of edit_date and edit_time with it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_non_run_departure);

        edit_userid = findViewById(R.id.edit_userid);
        edit_cli = findViewById(R.id.edit_cli);
        edit_date = findViewById(R.id.edit_date);
        edit_time = findViewById(R.id.edit_time);
        edit_duty = findViewById(R.id.edit_duty);
        edit_boarding_station = findViewById(R.id.edit_boarding_station);
        edit_movement_auth = findViewById(R.id.edit_movement_auth);

        calendar = Calendar.getInstance();

        String uid = Util.getID(this);
        edit_userid.setText(uid);
        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));
        edit_time.setText(timeFormat.format(calendar.getTimeInMillis()));

        // Must be created before the station request below, because the tag 2 reply appends into
        // this list and onStation reads its size.
        stationData = new ArrayList<>();

        String url1 = "https://lobby-api.example/api/readcliname.php?CLI_CMS_ID=" + uid;
        String url2 = "https://lobby-api.example/api/readstation.php?CLI_CMS_ID=" + uid;
        // The last argument is the tag that onSuccess and onError use to tell replies apart: 1
        // fills edit_cli, 2 fills stationData.
        RequestManager.getInstance().get(url1, this, 1);
        RequestManager.getInstance().get(url2, this, 2);

    }

    /**
     * Shows a year/month/day picker and writes the picked instant to edit_date in the same
     * yyyy/MM/dd form that onSubmit parses.
     */
    public void onDate(View view) {
        new TimePickerDialog.Builder()
                .setType(Type.YEAR_MONTH_DAY)
                .setYearText(" Year")
                .setMonthText(" Month")
                .setDayText(" Day")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Date")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        edit_date.setText(dateFormat.format(millseconds));
                    }
                }).build().show(getSupportFragmentManager(), "hour_minute");
    }

    /**
     * Shows an hour/minute picker; only the HH:mm text of the result is kept, so the date part of
     * the returned milliseconds is dropped.
     */
    public void onTime(View view) {
        new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setHourText(" Hour")
                .setMinuteText(" Minute")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Time")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        edit_time.setText(timeFormat.format(millseconds));
                    }
                }).build().show(getSupportFragmentManager(), "hour_minute");
    }

    /**
     * The chosen label is stored exactly as listed and later sent as Duty_Type, so changing the
     * wording here changes what the server receives.
     */
    public void onSection(View view) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select the Type of Duty: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Lobby Duty");
        arrayAdapter.add("Ambush Check");
        arrayAdapter.add("Class");
        arrayAdapter.add("Counselling");
        arrayAdapter.add("Yard Duty");
        arrayAdapter.add("Joint  Duty");
        arrayAdapter.add("Enquiry");
        arrayAdapter.add("Safety Seminar");
        arrayAdapter.add("Inspection");
        arrayAdapter.add("Interview With Officer");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_duty.setText(strName);
            }
        });
        builderSingle.show();
    }

    ArrayList<String> stationData;

    /**
     * Opens a searchable list of stations; the empty check stands in for a loading flag, so it
     * also blocks the dialog if the station request failed or returned no rows.
     */
    public void onStation(View view) {
        if (stationData.size() == 0) {
            Util.showAlert(this, "Please wait station data is still loading!");
            return;
        }
        DialogSearch mSearch = new DialogSearch(this, stationData);
        mSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String item) {
                edit_boarding_station.setText(item);
            }
        });
        mSearch.show();
    }

    public void onMovement(View view) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select the Movement Authority: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("As Per TLC");
        arrayAdapter.add("By Self");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_movement_auth.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * Reads every field, rejects a moment in the future, then rejects empty fields, and only then
     * POSTs with tag 3. CLI_Name is sent but not checked, so it goes out empty if the tag 1 reply
     * never filled it.
     */
    public void onSubmit(View view) throws Exception {
        String userId = edit_userid.getText().toString();
        String date = edit_date.getText().toString();
        String time = edit_time.getText().toString();
        String dutyType = edit_duty.getText().toString();
        String boardStation = edit_boarding_station.getText().toString();
        String movementAuth = edit_movement_auth.getText().toString();

        String dateTime = date + " " + time;
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        // parse throws if the joined text does not match the pattern, and onSubmit declares that
        // exception instead of catching it.
        Date d = df.parse(dateTime);
        // The check compares to the minute with the device clock. For example, picking 10:30 on
        // today's date at 10:15 gives a later time and is refused.
        if (d.getTime() > System.currentTimeMillis()) {
            Util.showAlert(this, "You are not allowed to select future date and time.");
            return;
        }

        if (userId.isEmpty() ||
                date.isEmpty() ||
                time.isEmpty() ||
                boardStation.isEmpty() ||
                dutyType.isEmpty() ||
                movementAuth.isEmpty()) {
            Util.showAlert(this, "Please select/fill all fields!");
        } else {
            String url = "https://lobby-api.example/api/snrd.php";
            RequestMap reqMap = new RequestMap();
            reqMap.put("CLI_CMS_ID", userId);
            reqMap.put("CLI_Name", edit_cli.getText().toString());
            reqMap.put("Departure", date);
            reqMap.put("Departure_Time", time);
            reqMap.put("Duty_Type", dutyType);
            reqMap.put("Station", boardStation);
            reqMap.put("M_Authority", movementAuth);
            // 30000 is the timeout in milliseconds, and 3 tags the reply as the submission for
            // onSuccess.
            RequestManager.getInstance().post(url, reqMap, this, false, 30000, 0, 3);
        }

    }

    ProgressDialog pd;

    /**
     * The null check keeps at most one progress dialog at a time; onSuccess and onError dismiss it
     * and set it back to null.
     */
    @Override
    public void onRequest() {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    // requestFlag: 1 = CLI name, 2 = station list, 3 = submit
    @Override
    public void onSuccess(String data, Map<String, String> headers, String requestURL, int requestFlag) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject respObj = new JSONObject(data);
            if (respObj.optBoolean("status")) {
                if (requestFlag == 1) {
                    // Only the first element is read. A missing array causes a
                    // NullPointerException and an empty one causes a JSONException; both land in
                    // the catch below.
                    JSONArray arr = respObj.optJSONArray("data");
                    JSONObject obj = arr.getJSONObject(0);
                    String name = obj.optString("CLI_Name");
                    edit_cli.setText(name);
                } else if (requestFlag == 2) {
                    JSONArray arr = respObj.optJSONArray("data");
                    int i = 0;
                    while (arr != null && i < arr.length()) {
                        JSONObject obj = arr.getJSONObject(i);

                        // optString gives an empty string when Station_Name is absent, so such
                        // rows still add an entry to the list.
                        stationData.add(obj.optString("Station_Name"));
                        i++;
                    }
                } else if (requestFlag == 3) {
                    // The server's message is shown, and tapping its button goes back, leaving the
                    // form.
                    Util.showAlert(this, respObj.optString("message"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            } else {
                if (requestFlag == 3) {
                    Util.showAlert(this, data);
                }
            }

        } catch (Exception e) {
            // Any parse or lookup failure, for any tag, ends here with one generic alert.
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String error, String requestURL, int requestFlag) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        // The same alert appears for every tag, including the two background loads started in
        // onCreate.
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }
}

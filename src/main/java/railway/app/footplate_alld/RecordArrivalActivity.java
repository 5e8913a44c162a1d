/*
 * Records an arrival with its reference number, date, time and station, then posts it. onCreate
 * prefills the user id, date and time and sends two lookups, tag 1 for reference numbers and tag 2
 * for stations, which onSuccess appends to refData and stationData for the pickers to read.
 * onSubmit first rejects a date and time later than now, then requires every field and posts with
 * tag 3. The server's message from that reply is shown either way, and on success dismissing it
 * closes the screen.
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

public class RecordArrivalActivity extends AppCompatActivity implements RequestManager.RequestListener {

    /**
     * edit_userid shows the id from Util.getID, and its text is what gets sent as CLI_CMS_ID.
     */
    TextView edit_userid, edit_date, edit_time, edit_arrival_station, edit_reference_number;
    Calendar calendar;

    /**
     * onSubmit joins these two outputs with a space and parses the result with "yyyy/MM/dd HH:mm",
     * so the two patterns must stay in step with that one.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    ProgressDialog pd;
    /**
     * Both lists are created in onCreate before the lookups are sent, and they are filled only by
     * onSuccess.
     */
    ArrayList<String> stationData;
    ArrayList<String> refData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_arrival);
        edit_reference_number = findViewById(R.id.edit_reference_number);
        edit_userid = findViewById(R.id.edit_userid);
        edit_date = findViewById(R.id.edit_date);
        edit_time = findViewById(R.id.edit_time);
        edit_arrival_station = findViewById(R.id.edit_arrival_station);

        calendar = Calendar.getInstance();

        // The id is both shown in the field and appended to the two lookup URLs.
        String id = Util.getID(this);
        edit_userid.setText(id);
        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));
        edit_time.setText(timeFormat.format(calendar.getTimeInMillis()));

        refData = new ArrayList<>();
        stationData = new ArrayList<>();
        String ref_url = "https://records.example/api/refarrival.php?CLI_CMS_ID=" + id;
        String station_url = "https://records.example/api/readstation.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(ref_url, this, 1);
        RequestManager.getInstance().get(station_url, this, 2);
    }

    /**
     * Offers the reference numbers in a single-choice dialog, or shows an alert while none have
     * loaded.
     */
    public void onRef(View view) {

        if (refData.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
        } else {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setTitle("Select the Reference No.: ");

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.select_dialog_singlechoice,
                    refData);
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The adapter is backed by refData, so which is a direct index into that list.
                    String strName = arrayAdapter.getItem(which);
                    edit_reference_number.setText(strName);

                }
            });
            builderSingle.show();
        }
    }

    public void onDate(View view) {

        TimePickerDialog dialog = new TimePickerDialog.Builder()
                .setType(Type.YEAR_MONTH_DAY)
                .setYearText(" Year")
                .setMonthText(" Month")
                .setDayText(" day")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Date")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
                        edit_date.setText(dateFormat.format(millseconds));
                    }
                }).build();
        dialog.show(getSupportFragmentManager(), "YEAR_MONTH_DAY");
    }


    /**
     * The picker only supplies hours and minutes here; the day comes from the separate date field
     * when onSubmit combines them.
     */
    public void onTime(View view) {
        TimePickerDialog dialog = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setHourText(" Hour")
                .setMinuteText(" Minute")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Time")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
                        edit_time.setText(timeFormat.format(millseconds));
                    }
                }).build();
        dialog.show(getSupportFragmentManager(), "hour_minute");
    }

    public void onStation(View view) {
        // Unlike the reference picker, an empty list here is reported as still loading.
        if (stationData.size() == 0) {
            Util.showAlert(this, "Please wait station data is still loading!");
        } else {
            DialogSearch search = new DialogSearch(this, stationData);
            search.setListener(new DialogSearch.OnItemSelectedListener() {
                @Override
                public void onItemSelect(String item) {
                    edit_arrival_station.setText(item);
                }
            });
            search.show();
        }
    }

    /**
     * parse throws if the joined text does not match the pattern; since both fields are written
     * only through the formats above, it normally matches.
     */
    public void onSubmit(View view) throws Exception {
        String ref = edit_reference_number.getText().toString();
        String user_id = edit_userid.getText().toString();
        String date = edit_date.getText().toString();
        String time = edit_time.getText().toString();
        String stn = edit_arrival_station.getText().toString();
        // For example, a date field in yyyy/MM/dd form and a time of 09:30 join into the date
        // followed by " 09:30", which matches the pattern below.
        String date_time = date + " " + time;

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Date date_obj = format.parse(date_time);
        // The future check runs before the empty-field check, and both the parsed value and the
        // pickers use the device's default time zone.
        if (date_obj.getTime() > System.currentTimeMillis()) {
            Util.showAlert(this, "You are not allowed to select future date and time.");
        } else {
            if (user_id.isEmpty() || date.isEmpty() || time.isEmpty() || stn.isEmpty() || ref.isEmpty()) {
                Util.showAlert(this, "Please select/fill all fields!");
            } else {
                RequestMap map = new RequestMap();
                map.put("CLI_CMS_ID", user_id);
                map.put("Arrival_Date", date);
                map.put("Arrival_Time", time);
                map.put("ref", ref);
                map.put("Arrival_Station", stn);
                // Tag 3 marks the save reply for onSuccess.
                RequestManager.getInstance().post("https://records.example/api/savearri.php", map, this, false, 30000, 0, 3);
            }
        }
    }


    @Override
    public void onRequest() {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int tag) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

        try {
            JSONObject object = new JSONObject(response);
            // When status is false, lookup replies add nothing, and only the save reply shows the
            // server's message.
            if (object.optBoolean("status")) {
                if (tag == 1) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        refData.add(jsonObject.optString("Serial"));
                    }
                } else if (tag == 2) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        stationData.add(jsonObject.optString("Station_Name"));
                    }
                } else if (tag == 3) {
                    // The server's own message is shown, and pressing the alert's button closes
                    // the screen.
                    Util.showAlert(this, object.optString("message"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            } else if (tag == 3) {
                Util.showAlert(this, object.optString("message"));
            }
        } catch (Exception je) {
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String error, String url, int tag) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }
}

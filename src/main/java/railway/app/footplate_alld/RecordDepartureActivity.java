/*
 * Builds a form that records a footplate departure and posts it to a remote API. On creation it
 * fills in the user id and the current date and time, then starts two GET requests for the section
 * and station lists. Each field except the train number is filled by a picker or choice dialog.
 * onSubmit checks the entries and posts them. Every response comes back through onSuccess or
 * onError, and the request code (1 section, 2 station, 3 submit) picks the branch. The
 * ProgressDialog field is shared: onRequest creates it, and either completion callback dismisses
 * it and clears it.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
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
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordDepartureActivity extends AppCompatActivity implements RequestManager.RequestListener {

    /**
     * Both patterns must stay in step with the combined "yyyy/MM/dd HH:mm" pattern that onSubmit
     * uses to parse the joined text back. Locale.ENGLISH keeps the formatted digits and separators
     * in that fixed form whatever the device locale is.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * These are read-only TextViews that only the dialog callbacks below fill in. Only the train
     * number is typed as free text.
     */
    TextView edit_userid, edit_date, edit_time, edit_section, edit_boarding_station, edit_movement_auth,
            edit_purpose_footplate, edit_type_of_service;
    EditText edit_train_no;
    /**
     * Read once in onCreate just to prefill the date and time; nothing updates it afterwards.
     */
    Calendar calendar;

    ProgressDialog pd;

    /**
     * Both lists start empty and grow only in onSuccess. The pickers treat an empty list as "not
     * loaded yet".
     */
    ArrayList<String> sectionData, stationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_departure);

        edit_userid = findViewById(R.id.edit_userid);
        edit_date = findViewById(R.id.edit_date);
        edit_time = findViewById(R.id.edit_time);
        edit_section = findViewById(R.id.edit_section);
        edit_boarding_station = findViewById(R.id.edit_boarding_station);
        edit_movement_auth = findViewById(R.id.edit_movement_auth);
        edit_purpose_footplate = findViewById(R.id.edit_purpose_footplate);
        edit_train_no = findViewById(R.id.edit_train_no);
        edit_type_of_service = findViewById(R.id.edit_type_of_service);


        // The current moment is formatted twice with the two patterns, so the date and time fields
        // start at now, to the minute.
        calendar = Calendar.getInstance();

        String user_id = Util.getID(this);
        edit_userid.setText(user_id);
        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));
        edit_time.setText(timeFormat.format(calendar.getTimeInMillis()));

        sectionData = new ArrayList<>();
        stationData = new ArrayList<>();

        // Load section and station lists
        String section_url = "https://footplate-api.example/api/readsection.php?CLI_CMS_ID=" + user_id;
        String station_url = "https://footplate-api.example/api/readstation.php?CLI_CMS_ID=" + user_id;

        // The trailing 1 and 2 are the request codes onSuccess uses to send each list to the right
        // collection.
        RequestManager.getInstance().get(section_url, this, 1);
        RequestManager.getInstance().get(station_url, this, 2);
    }

    /**
     * The picker hands back milliseconds; only the year/month/day part is formatted, so the time
     * field is left as it was.
     */
    public void onDate(View v) {
        TimePickerDialog time = new TimePickerDialog.Builder().setType(Type.YEAR_MONTH_DAY)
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
                }).build();

        // The fragment tag is the same string onTime uses.
        time.show(getSupportFragmentManager(), "hour_minute");
    }

    public void onTime(View v) {
        TimePickerDialog time = new TimePickerDialog.Builder().setType(Type.HOURS_MINS)
                .setHourText(" Hour")
                .setMinuteText(" Minute")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Time")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // Only hours and minutes are kept from the returned milliseconds; the date
                        // comes from edit_date at submit time.
                        edit_time.setText(timeFormat.format(millseconds));

                    }
                }).build();

        time.show(getSupportFragmentManager(), "hour_minute");
    }


    public void onSection(View v) {

        // Covers the time before the section request has answered, or an answer without status
        // true. The user gets an alert instead of an empty choice dialog.
        if (sectionData.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select the Section: ");

        // The adapter is built over sectionData itself, so the choices are whatever the section
        // response added.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, sectionData);

        builderSingle.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = adapter.getItem(which);
                        edit_section.setText(strName);
                    }
                });
        builderSingle.show();
    }

    public void onStation(View v) {
        // The same empty-list guard as onSection, for the station list.
        if (stationData.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, stationData);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String item) {
                // Only this callback touches the activity; the chosen station string is copied
                // into the field as it is.
                edit_boarding_station.setText(item);
            }
        });
        dialogSearch.show();
    }

    public void onMovement(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select the Movement Authority: ");

        // These fixed labels are the exact text later sent as movement_authority, so renaming one
        // changes the value the server receives.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("As Per TLC");
        arrayAdapter.add("By Self");

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        edit_movement_auth.setText(strName);
                    }
                });
        builderSingle.show();
    }

    public void onPurpose(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Please Select the Purpose of Footplate: ");

        // The label chosen here is sent as movement_purpose, word for word.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Footplate with Allotted Staff");
        arrayAdapter.add("Accompany with Officers");
        arrayAdapter.add("Ambush Check");
        arrayAdapter.add("Footplate with Non-Allotted Staff");
        arrayAdapter.add("Spare Movement");

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        edit_purpose_footplate.setText(strName);
                    }
                });
        builderSingle.show();
    }

    public void onService(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Please Select Type of Service: ");

        // The chosen label is posted as typeofservice.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Coaching");
        arrayAdapter.add("Goods");

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        edit_type_of_service.setText(strName);
                    }
                });
        builderSingle.show();
    }


    public void onSubmit(View v) throws Exception {
        String user_id = edit_userid.getText().toString();
        String date = edit_date.getText().toString();
        String time = edit_time.getText().toString();

        String section = edit_section.getText().toString();
        String boarding_station = edit_boarding_station.getText().toString();
        String movement_auth = edit_movement_auth.getText().toString();
        String purpose = edit_purpose_footplate.getText().toString();
        String train_no = edit_train_no.getText().toString();
        String type_of_service = edit_type_of_service.getText().toString();

        // Joins the two displayed strings with one space so they match the combined pattern below.
        String date_time = date + " " + time;

        // This local formatter hides the field of the same name and only serves the future-time
        // check.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Date startDate = dateFormat.parse(date_time);

        // The parsed value starts at the top of the chosen minute, so picking the current minute
        // passes. Picking one minute ahead is rejected, because it is later than
        // System.currentTimeMillis().
        if (startDate.getTime() > System.currentTimeMillis()) {
            Util.showAlert(this, "You are not allowed to select future date and time.");
            return;
        }

        // Runs after the future check. Any blank field stops the submit before a request is built.
        if (user_id.isEmpty() || date.isEmpty() || time.isEmpty() || boarding_station.isEmpty() || section.isEmpty()
                || movement_auth.isEmpty() || purpose.isEmpty() || train_no.isEmpty() || type_of_service.isEmpty()) {
            Util.showAlert(this, "Please select/fill all fields!");
            return;
        }

        // The server receives the date and time as two separate display strings, not the combined
        // value parsed above.
        RequestMap requestMap = new RequestMap();
        requestMap.put("CLI_CMS_ID", user_id);
        requestMap.put("Departure", date);
        requestMap.put("Departure_Time", time);
        requestMap.put("section", section);
        requestMap.put("from_station", boarding_station);
        requestMap.put("movement_purpose", purpose);
        requestMap.put("movement_authority", movement_auth);
        requestMap.put("trainno", train_no);
        requestMap.put("typeofservice", type_of_service);

        // The last argument, 3, is the request code that onSuccess checks to handle the save
        // result.
        RequestManager.getInstance().post("https://footplate-api.example/api/savedep.php", requestMap, this, false, 30000, 0, 3);
    }


    @Override
    public void onRequest() {
        // The null check lets requests that overlap share one dialog. The section and station GETs
        // both start in onCreate.
        if(pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
        // Clearing the field after dismissing lets the next onRequest build a new dialog.
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

        int count = 0;
        JSONArray jArray;

        try {
            JSONObject jObj = new JSONObject(response);
            // A false status for codes 1 or 2 is ignored without a message, and that list stays
            // empty. For code 3 the else branch shows the server's message.
            if(jObj.optBoolean("status")) {
                if(requestCode == 1) {

                    jArray = jObj.optJSONArray("data");
                    // The null check handles a response with no "data" array. count starts at zero
                    // for whichever branch runs.
                    while (jArray != null && count < jArray.length()) {
                        JSONObject jsonObject = jArray.getJSONObject(count);
                        // optString returns an empty string when the key is missing, so a blank
                        // entry can appear in the list.
                        sectionData.add(jsonObject.optString("Section_Name"));
                        count++;
                    }

                }
                else if(requestCode == 2) {

                    jArray = jObj.optJSONArray("data");
                    while (jArray != null && count < jArray.length()) {
                        JSONObject jsonObject = jArray.getJSONObject(count);
                        stationData.add(jsonObject.optString("Station_Name"));
                        count++;
                    }
                }
                else if(requestCode == 3) {
                    // Only the successful save closes the screen, through the alert's button
                    // calling onBackPressed.
                    Util.showAlert(this, jObj.optString("message"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            }
            else if(requestCode == 3) {
                Util.showAlert(this, jObj.optString("message"));
            }
        }
        catch (Exception ex) {
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String response, String url, int requestCode) {
        // Same dismiss-and-clear as onSuccess, so the next request can show a new dialog.
        if(pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }
}

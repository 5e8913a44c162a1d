/*
 * Records an arrival against a reference number, with a date, a time and a set of activity
 * checkboxes, and posts it to a server. onCreate fills the date and time with the current moment
 * and requests the reference list with request code 1. Four of the checkboxes open a secondary
 * multi-choice dialog whose answers are held in boolean fields and cleared again when the box is
 * unchecked. onSubmit validates the form and posts every value with request code 3. The
 * RequestListener callbacks show and dismiss one shared progress dialog and use the request code
 * to route each response.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * The activity is its own network listener and checkbox listener, so every response and every
 * toggle arrives here; request code 1 (reference list) and 3 (save) tell the responses apart.
 */
public class RecordNonRunArrivalActivity extends AppCompatActivity implements RequestManager.RequestListener, CompoundButton.OnCheckedChangeListener {
    TextView edit_ref, edit_date, edit_time;
    /**
     * Only ambush, lobby duty, class and inspection have sub-choices; the other six boxes are read
     * only when submitting.
     */
    CheckBox check_ambush, check_counsiling, check_lobby_duty, check_joint_marketing, check_enquiry, check_class, check_safety_seminar, check_inspection, check_interview_with_officer, check_training;

    Calendar calendar;
    /**
     * onSubmit joins these two outputs with a space and parses them with "yyyy/MM/dd HH:mm", so
     * these patterns must stay in step with that combined pattern or parsing fails.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * Created lazily in onRequest and set back to null on success or error, so the next request
     * builds a fresh dialog.
     */
    ProgressDialog pd;

    /**
     * Sub-choice flags start false, are set by the DialogCheck callbacks, are reset when the
     * parent box is unchecked, and are each sent as "1" or "0".
     */
    boolean ba, gate, running_room, automatic, cug, speed_gun, booking_loby, nrt_stable_gdr, continuity, yard, shunting;
    boolean protocol, punctuality_drive, round_clock_counsiling, tools_checking;
    boolean one_day_class, spl_class, mass_class;
    boolean lobby, r_room, outpit, loco_shed, etc, LR_certificatin;

    /**
     * Filled only by the code 1 response; until that arrives, or if it fails, the list stays empty
     * and onRef shows an alert instead of a picker.
     */
    ArrayList<String> refData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_non_run_arrival);

        edit_ref = findViewById(R.id.edit_ref);
        edit_date = findViewById(R.id.edit_date);
        edit_time = findViewById(R.id.edit_time);

        check_ambush = findViewById(R.id.check_ambush);
        check_counsiling = findViewById(R.id.check_counsiling);
        check_lobby_duty = findViewById(R.id.check_lobby_duty);
        check_joint_marketing = findViewById(R.id.check_joint_marketing);
        check_enquiry = findViewById(R.id.check_enquiry);
        check_class = findViewById(R.id.check_class);
        check_safety_seminar = findViewById(R.id.check_safety_seminar);
        check_inspection = findViewById(R.id.check_inspection);
        check_interview_with_officer = findViewById(R.id.check_interview_with_officer);
        check_training = findViewById(R.id.check_training);


        // Only these four boxes get the listener because only they have sub-choice dialogs.
        check_ambush.setOnCheckedChangeListener(this);
        check_lobby_duty.setOnCheckedChangeListener(this);
        check_class.setOnCheckedChangeListener(this);
        check_inspection.setOnCheckedChangeListener(this);

        calendar = Calendar.getInstance();

        String id = Util.getID(this);
        // Prefilling with "now" means an immediate submit passes the future-time check and the
        // non-empty checks for date and time.
        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));
        edit_time.setText(timeFormat.format(calendar.getTimeInMillis()));


        refData = new ArrayList<>();
        String url = "https://railapp.example/api/nrarrivalref.php?CLI_CMS_ID=" + id;
        // The final argument is the request code that onSuccess uses to send this response into
        // refData.
        RequestManager.getInstance().get(url, this, 1);
    }


    public void onRef(View v) {
        if (refData.size() == 0) {
            Util.showAlert(RecordNonRunArrivalActivity.this, "No record found. Please try again later.");
            return;
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(RecordNonRunArrivalActivity.this);
        builderSingle.setTitle("Select the Reference No.: ");
        // The adapter is built on refData itself, and a chosen row's text is copied into edit_ref,
        // which is the only way the reference field is filled here.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(RecordNonRunArrivalActivity.this, android.R.layout.select_dialog_singlechoice, refData);
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_ref.setText(strName);
            }
        });
        builderSingle.show();
    }

    public void onDate(View v) {
        TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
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
                        // Only the calendar date survives formatting; the time part of millseconds
                        // is dropped and the separate time field is used instead.
                        edit_date.setText(dateFormat.format(millseconds));
                    }
                }).build();
        // Both pickers share the fragment tag "hour_minute".
        mDialogYearMonthDay.show(getSupportFragmentManager(), "hour_minute");
    }

    public void onTime(View v) {
        TimePickerDialog mDialogHourMinute = new TimePickerDialog.Builder()
                .setType(Type.HOURS_MINS)
                .setHourText(" Hour")
                .setMinuteText(" Minute")
                .setCancelStringId("Cancel")
                .setSureStringId("Set")
                .setTitleStringId("Select Time")
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // Only hours and minutes are kept, matching the "HH:mm" part of the submit
                        // pattern.
                        edit_time.setText(timeFormat.format(millseconds));
                    }
                }).build();
        mDialogHourMinute.show(getSupportFragmentManager(), "hour_minute");
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A check opens the matching sub-choice dialog; an uncheck clears that group's flags so
        // stale sub-choices are not submitted under a parent box reported as "0".
        if (b) {
            if (compoundButton.equals(check_ambush)) {
                showAmbushCheck();
            } else if (compoundButton.equals(check_lobby_duty)) {
                showLobbyDutyCheck();
            } else if (compoundButton.equals(check_class)) {
                showClassCheck();
            } else if (compoundButton.equals(check_inspection)) {
                showInspectionCheck();
            }
        } else {
            if (compoundButton.equals(check_ambush)) {
                // Chained assignment sets all eleven ambush flags to false.
                ba = gate = running_room = automatic = cug = speed_gun = booking_loby = nrt_stable_gdr = continuity = yard = shunting = false;
            } else if (compoundButton.equals(check_lobby_duty)) {
                protocol = punctuality_drive = round_clock_counsiling = tools_checking = false;
            } else if (compoundButton.equals(check_class)) {
                one_day_class = spl_class = mass_class = false;
            } else if (compoundButton.equals(check_inspection)) {
                lobby = r_room = outpit = loco_shed = etc = LR_certificatin = false;
            }
        }


    }

    private void showAmbushCheck(){
        // The order of these labels defines the indexes read in the callback: index 0 is BA and
        // index 10 is Shunting, so inserting or reordering a label needs the matching change
        // below.
        ArrayList<String> data = new ArrayList<>();
        data.add("BA");
        data.add("Gate");
        data.add("Running Room");
        data.add("Automatic");
        data.add("CUG");
        data.add("Speed Gun");
        data.add("Booking Lobby");
        data.add("NRT/Stable Load/GDR");
        data.add("Continuity");
        data.add("Yard");
        data.add("Shunting");

        DialogCheck dialogCheck = new DialogCheck(this, data);
        dialogCheck.setListener(new DialogCheck.OnItemSelectedListener() {
            @Override
            public void onItemSelect(ArrayList<Boolean> selectedIndexes) {
                // Reads fixed positions; a list shorter than eleven entries makes ArrayList.get
                // throw IndexOutOfBoundsException, and a null entry throws NullPointerException on
                // unboxing.
                ba = selectedIndexes.get(0);
                gate = selectedIndexes.get(1);
                running_room = selectedIndexes.get(2);
                automatic = selectedIndexes.get(3);
                cug = selectedIndexes.get(4);
                speed_gun = selectedIndexes.get(5);
                booking_loby = selectedIndexes.get(6);
                nrt_stable_gdr = selectedIndexes.get(7);
                continuity = selectedIndexes.get(8);
                yard = selectedIndexes.get(9);
                shunting = selectedIndexes.get(10);
            }
        });
        dialogCheck.show();
    }
    private void showLobbyDutyCheck(){
        // Four labels, read back as indexes 0 to 3 in the callback.
        ArrayList<String> data = new ArrayList<>();
        data.add("Protocol");
        data.add("Punctuality Drive");
        data.add("Round Clock Counsiling");
        data.add("Tools Checking");

        DialogCheck dialogCheck = new DialogCheck(this, data);
        dialogCheck.setListener(new DialogCheck.OnItemSelectedListener() {
            @Override
            public void onItemSelect(ArrayList<Boolean> selectedIndexes) {
                protocol = selectedIndexes.get(0);
                punctuality_drive = selectedIndexes.get(1);
                round_clock_counsiling = selectedIndexes.get(2);
                tools_checking = selectedIndexes.get(3);
            }
        });
        dialogCheck.show();
    }

    private void showClassCheck(){
        // Three labels, read back as indexes 0 to 2.
        ArrayList<String> data = new ArrayList<>();
        data.add("One Day Class");
        data.add("Spl Class");
        data.add("MASS Class");

        DialogCheck dialogCheck = new DialogCheck(this, data);
        dialogCheck.setListener(new DialogCheck.OnItemSelectedListener() {
            @Override
            public void onItemSelect(ArrayList<Boolean> selectedIndexes) {
                one_day_class = selectedIndexes.get(0);
                spl_class = selectedIndexes.get(1);
                mass_class = selectedIndexes.get(2);
            }
        });
        dialogCheck.show();
    }

    private void showInspectionCheck(){
        // Six labels, read back as indexes 0 to 5; the label text is shown as it stands.
        ArrayList<String> data = new ArrayList<>();
        data.add("Lobby");
        data.add("R/Room");
        data.add("Outpit");
        data.add("Loco Shed");
        data.add("ETC");
        data.add("LR Certificatin");

        DialogCheck dialogCheck = new DialogCheck(this, data);
        dialogCheck.setListener(new DialogCheck.OnItemSelectedListener() {
            @Override
            public void onItemSelect(ArrayList<Boolean> selectedIndexes) {
                lobby = selectedIndexes.get(0);
                r_room = selectedIndexes.get(1);
                outpit = selectedIndexes.get(2);
                loco_shed = selectedIndexes.get(3);
                etc = selectedIndexes.get(4);
                LR_certificatin = selectedIndexes.get(5);
            }
        });
        dialogCheck.show();
    }

    /**
     * The declared Exception covers the ParseException from parse when the date or time text does
     * not match the combined pattern.
     */
    public void onSubmit(View v) throws Exception {
        String ref = edit_ref.getText().toString();
        String date = edit_date.getText().toString();
        String time = edit_time.getText().toString();
        String dateTime = date + " " + time;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        // The parse has minute precision, so a time in the current minute becomes the start of
        // that minute and is not treated as future.
        Date d = simpleDateFormat.parse(dateTime);
        // This check runs before the empty-field check, so a future time is reported even when the
        // reference is missing.
        if(d.getTime() > System.currentTimeMillis()){
            Util.showAlert(RecordNonRunArrivalActivity.this, "You are not allowed to select future date and time.");
            return;
        }


        int flag = 0;

        // Date and time are prefilled and only replaced by picker output, so in practice the
        // reference field is what triggers this.
        if (ref.isEmpty() || date.isEmpty() || time.isEmpty()) {
            flag = 1;
        }
        if (flag == 0) {
            RequestMap map = new RequestMap();
            map.put("ref", ref);
            map.put("arrival_date", date);
            map.put("arrival_time", time);

            map.put("CLI_CMS_ID", Util.getID(RecordNonRunArrivalActivity.this));
            map.put("status", "1");

            // Each main box is sent as "1" or "0"; some keys differ from the field names, such as
            // "joint_making" for the joint marketing box and "interview" for the officer interview
            // box.
            map.put("ambush_check", (check_ambush.isChecked() ? "1" : "0"));
            map.put("counsilling", (check_counsiling.isChecked() ? "1" : "0"));
            map.put("lobby_duty", (check_lobby_duty.isChecked() ? "1" : "0"));
            map.put("joint_making", (check_joint_marketing.isChecked() ? "1" : "0"));
            map.put("enquiry", (check_enquiry.isChecked() ? "1" : "0"));
            map.put("class", (check_class.isChecked() ? "1" : "0"));
            map.put("safety_seminar", (check_safety_seminar.isChecked() ? "1" : "0"));
            map.put("inspection", (check_inspection.isChecked() ? "1" : "0"));
            map.put("interview", (check_interview_with_officer.isChecked() ? "1" : "0"));
            map.put("training", (check_training.isChecked() ? "1" : "0"));


            // Sub-choice flags are sent for every group, even when the parent box is unchecked, in
            // which case they are all "0" because unchecking reset them.
            map.put("ba", (ba ? "1" : "0"));
            map.put("gate", (gate ? "1" : "0"));
            map.put("running_room", (running_room ? "1" : "0"));
            map.put("automatic", (automatic ? "1" : "0"));
            map.put("cug", (cug ? "1" : "0"));
            map.put("speed_gun", (speed_gun ? "1" : "0"));
            map.put("booking_lobby", (booking_loby ? "1" : "0"));
            map.put("nrt", (nrt_stable_gdr ? "1" : "0"));
            map.put("continuity", (continuity ? "1" : "0"));
            // The keys "yardp" and "shuntingp" differ from their field names; renaming a key
            // changes what the server receives.
            map.put("yardp", (yard ? "1" : "0"));
            map.put("shuntingp", (shunting ? "1" : "0"));

            map.put("protocol", (protocol ? "1" : "0"));
            map.put("punc_drive", (punctuality_drive ? "1" : "0"));
            map.put("rtc_counsiling", (round_clock_counsiling ? "1" : "0"));
            map.put("tools_checking", (tools_checking ? "1" : "0"));

            map.put("one_day_class", (one_day_class ? "1" : "0"));
            map.put("spl_class", (spl_class ? "1" : "0"));
            map.put("mass_class", (mass_class ? "1" : "0"));

            map.put("lobby", (lobby ? "1" : "0"));
            map.put("r_room", (r_room ? "1" : "0"));
            map.put("outpit", (outpit ? "1" : "0"));
            map.put("loco_shed", (loco_shed ? "1" : "0"));
            map.put("etc", (etc ? "1" : "0"));
            map.put("lr_certification", (LR_certificatin ? "1" : "0"));


            // Request code 3 makes onSuccess show the save result; the other arguments are passed
            // to RequestManager unchanged.
            RequestManager.getInstance().post("https://railapp.example/api/saverunrunarrival.php", map, this, false, 30000, 0, 3);
        } else {
            Util.showAlert(RecordNonRunArrivalActivity.this, "Please select/fill all fields!");
        }
    }

    @Override
    public void onRequest() {
        // The null guard stops a second dialog from stacking on top when a request starts while
        // one is already showing.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
        // Dismissing first means the dialog closes even if the response body then fails to parse.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject object = new JSONObject(response);
            // When status is false, a code 1 response is ignored and refData stays empty, while a
            // code 3 response shows the raw response text.
            if (object.optBoolean("status")) {
                if (requestCode == 1) {
                    JSONArray data = object.optJSONArray("data");
                    // The null check covers a missing "data" key; each element's "serial" is
                    // appended, and optString gives an empty string when that key is absent.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        String ref = obj.optString("serial");
                        refData.add(ref);
                    }
                }else if (requestCode == 3) {
                    // A successful save shows the server message and, once the alert is clicked,
                    // leaves the screen through onBackPressed.
                    Util.showAlert(RecordNonRunArrivalActivity.this, object.optString("message"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            } else {
                if (requestCode == 3) {
                    Util.showAlert(RecordNonRunArrivalActivity.this, response);
                }
            }


        } catch (Exception e) {
            // Reached on malformed JSON or when a "data" element is not an object; any references
            // added before the failure stay in refData.
            Util.showAlert(RecordNonRunArrivalActivity.this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String error, String url, int requestCode) {
        // Handles failures of both requests; after a code 1 failure refData stays empty, so onRef
        // keeps showing its alert.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        Util.showAlert(RecordNonRunArrivalActivity.this, "Opps, Something went wrong, Please try again later.");
    }
}

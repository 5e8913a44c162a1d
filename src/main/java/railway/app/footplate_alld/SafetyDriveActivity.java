/*
 * Collects a safety drive record and posts it to the server. onCreate fills in the user ID from
 * Util.getID and today's date, then requests the drive numbers for that ID (request code 1). The
 * date, footplate type and drive number are chosen through pickers that write into text fields,
 * and onSubmit requires all eleven fields to be non-empty before posting them (request code 2).
 * Both requests share onRequest, onSuccess and onError, which tell them apart by requestCode and
 * share one progress dialog.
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafetyDriveActivity extends AppCompatActivity implements RequestManager.RequestListener {

    /**
     * Locale.ENGLISH keeps the digits ASCII on any device locale. This one formatter is used both
     * for the initial date and for the picker callback, so the "edate" value is always yyyy/MM/dd.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

    TextView edit_clicmsid;
    TextView edit_date;
    EditText edit_footplate_ref;
    TextView edit_type_footplate, edit_safety_drive;
    ProgressDialog pd;
    EditText edit_Assigned_LP_counseled, edit_Assigned_ALP_counseled, edit_Assigned_LPS_counseled;
    EditText edit_Total_LP_counseled, edit_Total_ALP_counseled, edit_Total_LPS_counseled;

    /**
     * Stays empty until the code-1 response arrives; while empty, onSafetyDrive refuses to open
     * its picker.
     */
    ArrayList<String> driveNumbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_drive);

        // This ID is shown in the form and sent as CLI_CMS_ID in both the lookup and the submit.
        String clic = Util.getID(this);

        edit_clicmsid = findViewById(R.id.edit_clicmsid);
        edit_date = findViewById(R.id.edit_date);
        edit_footplate_ref = findViewById(R.id.edit_footplate);
        edit_type_footplate = findViewById(R.id.edit_type_footplate);
        edit_safety_drive = findViewById(R.id.edit_safety_drive);
        edit_Assigned_LP_counseled = findViewById(R.id.edit_Assigned_LP_counseled);
        edit_Assigned_ALP_counseled = findViewById(R.id.edit_Assigned_ALP_counseled);
        edit_Assigned_LPS_counseled = findViewById(R.id.edit_Assigned_LPS_counseled);
        edit_Total_LP_counseled = findViewById(R.id.edit_Total_LP_counseled);
        edit_Total_ALP_counseled = findViewById(R.id.edit_Total_ALP_counseled);
        edit_Total_LPS_counseled = findViewById(R.id.edit_Total_LPS_counseled);

        edit_clicmsid.setText(clic);
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the current
        // time is formatted directly.
        edit_date.setText(dateFormat.format(System.currentTimeMillis()));

        String url = "https://footplate-api.example/api/refsafetydriveno.php?CLI_CMS_ID=" + clic;
        RequestManager.getInstance().get(url, this, 1);

    }

    public void onDate(View view) {

        new TimePickerDialog.Builder()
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
                        // The picker returns epoch milliseconds, which are formatted with the same
                        // pattern as the default date.
                        edit_date.setText(dateFormat.format(millseconds));
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "YEAR_MONTH_DAY");
    }

    /**
     * The two fixed choices write their text into the field that onSubmit posts as "reftype".
     */
    public void onTypeOfFootplate(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Type of Footplate: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Footplate");
        arrayAdapter.add("Non Run");
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = arrayAdapter.getItem(which);
                edit_type_footplate.setText(value);
            }
        });
        builder.show();
    }

    public void onSafetyDrive(View view) {

        if (driveNumbers.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Safety Drive No ");
        // The dialog lists the drive numbers loaded by request 1, and the chosen one is posted as
        // "safetydriveno".
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, driveNumbers);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = arrayAdapter.getItem(which);
                edit_safety_drive.setText(value);
            }
        });
        builder.show();
    }

    public void onSubmit(View view) {
        String ID = edit_clicmsid.getText().toString();
        String date = edit_date.getText().toString();
        String type = edit_type_footplate.getText().toString();
        String drive = edit_safety_drive.getText().toString();
        String ref = edit_footplate_ref.getText().toString();
        String assignALP = edit_Assigned_ALP_counseled.getText().toString();
        String assignLP = edit_Assigned_LP_counseled.getText().toString();
        String assignLPS = edit_Assigned_LPS_counseled.getText().toString();
        String totalALP = edit_Total_ALP_counseled.getText().toString();
        String totalLP = edit_Total_LP_counseled.getText().toString();
        String totalLPS = edit_Total_LPS_counseled.getText().toString();

        // Only emptiness is checked; the count fields are sent exactly as typed.
        if (ID.isEmpty() || date.isEmpty() || type.isEmpty() || drive.isEmpty() || ref.isEmpty()
                || assignLP.isEmpty() || assignALP.isEmpty() || assignLPS.isEmpty()
                || totalLP.isEmpty() || totalALP.isEmpty() || totalLPS.isEmpty()) {
            Util.showAlert(this, "Please select enter in all fields");
            return;
        }

        RequestMap requestMap = new RequestMap();
        requestMap.put("CLI_CMS_ID", ID);
        requestMap.put("edate", date);
        requestMap.put("ref", ref);
        requestMap.put("reftype", type);
        requestMap.put("safetydriveno", drive);
        requestMap.put("noofassignedlp", assignLP);
        requestMap.put("noofassignedalp", assignALP);
        requestMap.put("noofassignedlps", assignLPS);
        requestMap.put("totallp", totalLP);
        requestMap.put("totalalp", totalALP);
        requestMap.put("totallps", totalLPS);

        // Request code 2 makes onSuccess treat the reply as a save result rather than a
        // drive-number list.
        RequestManager.getInstance().post("https://footplate-api.example/api/savesafetydrive.php", requestMap, this, false, 30 * 1000, 0, 2);
    }

    @Override
    public void onRequest() {
        // A dialog is created only when none exists. onSuccess and onError reset pd to null, so
        // the submit request gets a new dialog after the lookup's has closed.
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optBoolean gives false when "status" is missing, which is handled the same as a
            // failed status.
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                if (requestCode == 1) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // optJSONArray returns null for a missing or non-array "data", and the null
                    // check in the loop condition then leaves driveNumbers unchanged.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject temp = data.getJSONObject(i);
                        driveNumbers.add(temp.optString("safetydriveno"));
                    }
                }
                if (requestCode == 2) {
                    // Tapping OK on this success alert leaves the screen through onBackPressed.
                    Util.showAlert(this,
                            "Safety Drive Details Successfully Filled and Saved.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                }
            } else if (requestCode == 2) {
                Util.showAlert(this, "Opps, Something went wrong");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String response, String url, int requestCode) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }
}

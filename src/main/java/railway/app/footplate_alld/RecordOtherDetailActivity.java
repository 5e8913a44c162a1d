/*
 * Shows a form with the current date and start time (HH:mm:ss) filled in, and lets the user pick a
 * duty type and start and end times from dialogs. Submit only closes the screen; none of the
 * fields are read or sent.
 */
package railway.app.footplate_alld;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RecordOtherDetailActivity extends AppCompatActivity {

    TextView edit_date, edit_type, edit_start_time, edit_end_time;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    /**
     * Unlike the other form, this one keeps seconds, so the start time first shows the current
     * seconds, and after a pick it shows whatever seconds the picker's milliseconds carry.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    Calendar calendar;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_other_detail);

        edit_date = findViewById(R.id.edit_date);
        edit_type = findViewById(R.id.edit_type);
        edit_start_time = findViewById(R.id.edit_start_time);
        edit_end_time = findViewById(R.id.edit_end_time);

        calendar = Calendar.getInstance();

        id = Util.getID(this);

        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));
        edit_start_time.setText(timeFormat.format(calendar.getTimeInMillis()));
    }

    /**
     * The tapped label is copied into edit_type unchanged. These upper-case labels are a separate
     * and shorter list than the duty types on the departure form.
     */
    public void onType(View view) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Type of Duty: ");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("LOBBY DUTY");
        arrayAdapter.add("YARD DUTY");
        arrayAdapter.add("AMBUSH CHECK");
        arrayAdapter.add("CLASS");
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                edit_type.setText(strName);
            }
        });
        builderSingle.show();
    }

    /**
     * The start and end pickers differ only in the field they write to, and both format with the
     * HH:mm:ss pattern.
     */
    public void onStartTime(View view) {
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
                        edit_start_time.setText(timeFormat.format(millseconds));
                    }
                }).build().show(getSupportFragmentManager(), "hour_minute");
    }

    public void onEndTime(View view) {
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
                        edit_end_time.setText(timeFormat.format(millseconds));
                    }
                }).build().show(getSupportFragmentManager(), "hour_minute");
    }

    /**
     * The activity is finished without reading the type, date or times, so whatever was picked is
     * dropped.
     */
    public void onSubmit(View view) {
        finish();
    }
}

/*
 * Edits one abnormality entry and hands it back to the activity that started it for a result. The
 * intent supplies the station, department and type pick lists, any existing field values and an
 * optional "pos". Pickers fill the from, to, department and type fields through DialogSearch,
 * while the remark is typed. onSubmit requires all five fields and returns them, plus the
 * unchanged pos, with RESULT_OK.
 */
package railway.app.footplate_alld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class AddAbnormalityFeedingActivity extends AppCompatActivity {

    TextView edit_from_station_name;
    TextView edit_to_station_name;
    TextView edit_department_name;
    TextView edit_type_name;
    EditText edit_remark;
    Button btn_add;

    /**
     * These empty initial lists are replaced in onCreate by the intent's lists, so the caller must
     * supply all three for the pickers to work.
     */
    ArrayList<String> STATION_LIST = new ArrayList<>();
    ArrayList<String> DEPARTMENT_LIST = new ArrayList<>();
    ArrayList<String> TYPE_LIST = new ArrayList<>();

    /**
     * -1 marks a new entry; any non-negative value marks an existing entry and is echoed back
     * unchanged in the result.
     */
    int pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_abnormality_feeding);

        edit_from_station_name = findViewById(R.id.edit_from_station_name);
        edit_to_station_name = findViewById(R.id.edit_to_station_name);
        edit_department_name = findViewById(R.id.edit_department_name);
        edit_type_name = findViewById(R.id.edit_type_name);
        edit_remark = findViewById(R.id.edit_remark);
        btn_add = findViewById(R.id.btn_add);

        // A missing "pos" extra defaults to -1, so the button keeps its add label. Only pos >= 0
        // relabels it to "Save".
        pos = getIntent().getIntExtra("pos", -1);
        if (pos >= 0) {
            btn_add.setText("Save");
        }

        STATION_LIST = getIntent().getStringArrayListExtra("STATION_LIST");
        DEPARTMENT_LIST = getIntent().getStringArrayListExtra("DEPARTMENT_LIST");
        TYPE_LIST = getIntent().getStringArrayListExtra("TYPE_LIST");

        // For a new entry these extras are absent; getStringExtra then returns null, which shows
        // as empty text, so the empty checks in onSubmit still apply.
        edit_from_station_name.setText(getIntent().getStringExtra("from"));
        edit_to_station_name.setText(getIntent().getStringExtra("to"));
        edit_department_name.setText(getIntent().getStringExtra("department"));
        edit_type_name.setText(getIntent().getStringExtra("type"));
        edit_remark.setText(getIntent().getStringExtra("remark"));
    }

    /**
     * Both station pickers draw from the same STATION_LIST, so the from and to fields may hold the
     * same station.
     */
    public void onFromStation(View view) {
        if (STATION_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, STATION_LIST);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_from_station_name.setText(value);
            }
        });
        dialogSearch.show();
    }

    public void onToStation(View view) {
        if (STATION_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
            return;
        }
        DialogSearch dialogSearch = new DialogSearch(this, STATION_LIST);
        dialogSearch.setListener(new DialogSearch.OnItemSelectedListener() {
            @Override
            public void onItemSelect(String value) {
                edit_to_station_name.setText(value);
            }
        });
        dialogSearch.show();
    }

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
        final String from_station_name = edit_from_station_name.getText().toString();
        final String to_station_name = edit_to_station_name.getText().toString();
        final String department_name = edit_department_name.getText().toString();
        final String type_name = edit_type_name.getText().toString();
        final String remark = edit_remark.getText().toString();

        // All five values are required. The remark is typed, so only a zero-length remark is
        // rejected; spaces pass.
        if (from_station_name.isEmpty() || to_station_name.isEmpty() || department_name.isEmpty()
                || type_name.isEmpty() || remark.isEmpty()) {
            Util.showAlert(this, "Please fill in all fields.");
            return;
        }

        // The result uses the same extra keys that onCreate reads, so a returned result can be
        // passed straight back in to edit that entry again.
        Intent intent = new Intent();
        intent.putExtra("from", from_station_name);
        intent.putExtra("to", to_station_name);
        intent.putExtra("department", department_name);
        intent.putExtra("type", type_name);
        intent.putExtra("remark", remark);
        intent.putExtra("pos", pos);
        // The result must be set before onBackPressed finishes the activity, or the caller
        // receives no data.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }
}

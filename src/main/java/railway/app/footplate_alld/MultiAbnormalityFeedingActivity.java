/*
 * Collects several abnormality entries for one trip and saves them all in a single request.
 * onCreate sends five lookup GETs, and each reply's tag (1 to 5) tells onSuccess which list to
 * fill; the picker handlers then offer those lists. Entries are created or edited in
 * AddAbnormalityFeedingActivity, and onActivityResult keeps dataList and the rows of container at
 * matching indices, which onClick relies on to map a tapped edit or remove button to its entry.
 * onSubmit checks the header fields and that at least one entry exists, then posts everything with
 * tag 100, whose successful reply closes the screen.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Acts as the listener for every network reply and for the edit and remove buttons inside each
 * inflated entry row.
 */
public class MultiAbnormalityFeedingActivity extends AppCompatActivity implements RequestManager.RequestListener, View.OnClickListener {

    /**
     * The date, LP CMS and section fields are filled only by pickers, while loco and train numbers
     * are typed into the EditTexts.
     */
    TextView edit_date, edit_lpcms_number, edit_section_name;
    EditText edit_loco_number, edit_train_number;
    LinearLayout container;

    /**
     * Formats both today's date in onCreate and the picker result, so the text sent as edate
     * always has a four-digit year, two-digit month and two-digit day separated by slashes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    Calendar calendar;
    /**
     * Read once in onCreate, appended to every lookup URL and sent as CLI_CMS_ID on save.
     */
    String id;
    /**
     * The lookup lists start empty and grow only in onSuccess, so until a lookup has succeeded its
     * picker shows an alert instead of a dialog.
     */
    ArrayList<String> LP_CMS_IDs = new ArrayList<>();
    ArrayList<String> SECTIONS_LIST = new ArrayList<>();
    ArrayList<String> STATION_LIST = new ArrayList<>();
    ArrayList<String> DEPARTMENT_LIST = new ArrayList<>();
    ArrayList<String> TYPE_LIST = new ArrayList<>();
    /**
     * Entry i here is always shown by child i of container; every add, replace and remove changes
     * both at the same index.
     */
    ArrayList<MultiData> dataList = new ArrayList<>();

    /**
     * One dialog is shared by all requests: onRequest creates it only when none exists, and the
     * first reply to arrive dismisses it and clears the field.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_abnormality_feeding);

        edit_date = findViewById(R.id.edit_date);
        edit_lpcms_number = findViewById(R.id.edit_lpcms_number);
        edit_section_name = findViewById(R.id.edit_section_name);
        edit_loco_number = findViewById(R.id.edit_loco_number);
        edit_train_number = findViewById(R.id.edit_train_number);
        container = findViewById(R.id.container);

        // The id must be read before the lookup URLs below are built from it.
        id = Util.getID(this);
        calendar = Calendar.getInstance();
        // Prefilling today's date means the date check in onSubmit only fails if the field is
        // cleared some other way.
        edit_date.setText(dateFormat.format(calendar.getTimeInMillis()));

        String lpcms_url = "https://records.example/api/readlpid.php?CLI_CMS_ID=" + id;
        // The last argument is the tag that onSuccess switches on, so the order these requests are
        // sent or answered in does not matter: tag 2 fills LP_CMS_IDs, 1 sections, 3 stations, 4
        // departments and 5 types.
        RequestManager.getInstance().get(lpcms_url, this, 2);

        String section_url = "https://records.example/api/readsection.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(section_url, this, 1);

        String station_url = "https://records.example/api/readstation.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(station_url, this, 3);


        String department_url = "https://records.example/api/readdept.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(department_url, this, 4);


        String type_url = "https://records.example/api/readatype.php?CLI_CMS_ID=" + id;
        RequestManager.getInstance().get(type_url, this, 5);
    }

    public void onDate(View view) {
        // The picker returns the chosen day as milliseconds, which dateFormat turns into the same
        // text shape used on load.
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

    public void onLPCMS(View view) {
        // The list is empty if its lookup has not replied yet, failed, or returned no rows.
        if (LP_CMS_IDs.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
        } else {
            DialogSearch search = new DialogSearch(this, LP_CMS_IDs);
            search.setListener(new DialogSearch.OnItemSelectedListener() {
                @Override
                public void onItemSelect(String item) {
                    edit_lpcms_number.setText(item);
                }
            });
            search.show();
        }
    }

    public void onSection(View view) {
        if (SECTIONS_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
        } else {
            DialogSearch search = new DialogSearch(this, SECTIONS_LIST);
            search.setListener(new DialogSearch.OnItemSelectedListener() {
                @Override
                public void onItemSelect(String item) {
                    edit_section_name.setText(item);
                }
            });
            search.show();
        }
    }

    /**
     * Follows the same empty check as the other pickers, using the station list.
     */
    public void onStation(View view) {
        if (STATION_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
        } else {
            DialogSearch search = new DialogSearch(this, STATION_LIST);
            search.setListener(new DialogSearch.OnItemSelectedListener() {
                @Override
                public void onItemSelect(String item) {
                }
            });
            search.show();
        }
    }

    public void onDepartment(View view) {
        if (DEPARTMENT_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
        } else {
            DialogSearch search = new DialogSearch(this, DEPARTMENT_LIST);
            search.setListener(new DialogSearch.OnItemSelectedListener() {
                @Override
                public void onItemSelect(String item) {
                }
            });
            search.show();
        }
    }


    public void onType(View view) {
        if (TYPE_LIST.size() == 0) {
            Util.showAlert(this, "No record found. Please try again later.");
        } else {
            DialogSearch search = new DialogSearch(this, TYPE_LIST);
            search.setListener(new DialogSearch.OnItemSelectedListener() {
                @Override
                public void onItemSelect(String item) {
                }
            });
            search.show();
        }
    }

    public void onSubmit(View view) {
        String date = edit_date.getText().toString();
        String LPCMS_Number = edit_lpcms_number.getText().toString();
        String section_name = edit_section_name.getText().toString();
        String loco_number = edit_loco_number.getText().toString();
        String train_number = edit_train_number.getText().toString();

        // dataList.isEmpty() makes at least one added entry a requirement, alongside the five
        // header fields.
        if (date.isEmpty() || LPCMS_Number.isEmpty() || section_name.isEmpty() || loco_number.isEmpty() || train_number.isEmpty() || dataList.isEmpty()) {
            Util.showAlert(this, "Please select/fill in all fields.");
        } else {
            // The keys below are the form fields sent to the save endpoint, with id sent again as
            // CLI_CMS_ID.
            RequestMap map = new RequestMap();
            map.put("CLI_CMS_ID", id);
            map.put("edate", date);
            map.put("lpid", LPCMS_Number);
            map.put("section", section_name);
            map.put("locono", loco_number);
            map.put("tno", train_number);
            try {
                // Each entry becomes one object; for example an entry from A to B, department D,
                // type T, remark R becomes
                // {"from_station":"A","to_station":"B","type":"T","remark":"R","department":"D"},
                // and the whole array is sent as one string under multi_data.
                JSONArray array = new JSONArray();
                for (int i = 0; i < dataList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("from_station", dataList.get(i).f_station);
                    jsonObject.put("to_station", dataList.get(i).t_station);
                    jsonObject.put("type", dataList.get(i).type);
                    jsonObject.put("remark", dataList.get(i).remark);
                    jsonObject.put("department", dataList.get(i).department);
                    array.put(jsonObject);
                }
                map.put("multi_data", array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The final argument 100 is the tag that onSuccess matches to handle the save reply.
            RequestManager.getInstance().post("https://records.example/api/save_multi_abnormality.php", map, this, false, 30000, 0, 100);
        }
    }

    /**
     * Blank values and pos -1 tell the edit screen to start a new entry; the three lookup lists
     * are passed so that it can offer the same choices.
     */
    public void onAdd(View view) {
        Intent intent = new Intent(this, AddAbnormalityFeedingActivity.class);
        intent.putStringArrayListExtra("STATION_LIST", STATION_LIST);
        intent.putStringArrayListExtra("DEPARTMENT_LIST", DEPARTMENT_LIST);
        intent.putStringArrayListExtra("TYPE_LIST", TYPE_LIST);
        intent.putExtra("from", "");
        intent.putExtra("to", "");
        intent.putExtra("department", "");
        intent.putExtra("type", "");
        intent.putExtra("remark", "");
        intent.putExtra("pos", -1);
        // Request code 1 is the one onActivityResult checks, for both new and edited entries.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit screen, or any other request code, leaves dataList and the rows
        // unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                MultiData multiData = new MultiData();
                multiData.f_station = data.getStringExtra("from");
                multiData.t_station = data.getStringExtra("to");
                multiData.department = data.getStringExtra("department");
                multiData.type = data.getStringExtra("type");
                multiData.remark = data.getStringExtra("remark");
                // -1 means a new entry, otherwise the index of the edited one
                int index = data.getIntExtra("pos", -1);
                View viewItem;
                // A new entry is appended to dataList and a new row is appended to container, so
                // both grow at the same index.
                if (index == -1) {
                    dataList.add(multiData);
                    viewItem = getLayoutInflater().inflate(R.layout.item_abnormlity, null);
                    container.addView(viewItem);
                } else {
                    // An edited entry replaces the old one at the same position, and the existing
                    // row at that index is reused instead of inflating a new one.
                    dataList.remove(index);
                    dataList.add(index, multiData);

                    viewItem = container.getChildAt(index);
                }

                // Each row's buttons share this activity as their listener, and onClick tells rows
                // apart by comparing the view with each row's button.
                viewItem.findViewById(R.id.btn_edit).setOnClickListener(this);
                viewItem.findViewById(R.id.btn_remove).setOnClickListener(this);
                TextView title = viewItem.findViewById(R.id.text_desp);
                // Row text joins the fields; for example from A, to B, department D, type T and
                // remark R shows "A-B, D, T, R".
                title.setText(multiData.f_station + "-" + multiData.t_station + ", " + multiData.department + ", " + multiData.type + ", " + multiData.remark);

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped button is found by scanning the rows in container, and the matching row index
        // i is also the entry's index in dataList.
        if (v.getId() == R.id.btn_edit) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (v.equals(container.getChildAt(i).findViewById(R.id.btn_edit))) {
                    Intent intent = new Intent(this, AddAbnormalityFeedingActivity.class);
                    intent.putStringArrayListExtra("STATION_LIST", STATION_LIST);
                    intent.putStringArrayListExtra("DEPARTMENT_LIST", DEPARTMENT_LIST);
                    intent.putStringArrayListExtra("TYPE_LIST", TYPE_LIST);
                    intent.putExtra("from", dataList.get(i).f_station);
                    intent.putExtra("to", dataList.get(i).t_station);
                    intent.putExtra("department", dataList.get(i).department);
                    intent.putExtra("type", dataList.get(i).type);
                    intent.putExtra("remark", dataList.get(i).remark);
                    // Passing i back as pos makes onActivityResult replace entry i instead of
                    // appending a new one.
                    intent.putExtra("pos", i);
                    startActivityForResult(intent, 1);
                }
            }
        } else if (v.getId() == R.id.btn_remove) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (v.equals(container.getChildAt(i).findViewById(R.id.btn_remove))) {
                    // The entry and its row are removed at the same index, and the return stops
                    // the scan because the later rows have now shifted down by one.
                    dataList.remove(i);
                    container.removeViewAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Shows a single progress dialog at the start of a request; if one is already showing, no
     * second one is created.
     */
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
        // Any reply, success or not, closes the shared progress dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

        try {
            JSONObject object = new JSONObject(response);
            // When status is false, lookup replies are ignored silently and only the save reply
            // (tag 100) shows an alert.
            if (object.optBoolean("status")) {
                if (tag == 1) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    // A missing "data" array gives null, so the loop adds nothing instead of
                    // throwing.
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // optString returns an empty string when the key is absent, so such rows
                        // still add an entry.
                        SECTIONS_LIST.add(jsonObject.optString("Section_Name"));
                    }
                } else if (tag == 2) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LP_CMS_IDs.add(jsonObject.optString("LP_CMS_ID"));
                    }
                } else if (tag == 3) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        STATION_LIST.add(jsonObject.optString("Station_Name"));
                    }
                }else if (tag == 4) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        DEPARTMENT_LIST.add(jsonObject.optString("dname"));
                    }
                }else if (tag == 5) {
                    JSONArray jsonArray = object.optJSONArray("data");
                    for (int i = 0; (jsonArray != null) && (i < jsonArray.length()); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TYPE_LIST.add(jsonObject.optString("aname"));
                    }
                } else if (tag == 100) {
                    // Once the user presses the alert's button, onBackPressed closes the screen
                    // after a successful save.
                    Util.showAlert(this, "Abnormality Feeding Successfully Filled and Saved.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            }else if (tag == 100) {
                Util.showAlert(this, "Opps, Something went wrong");
            }
        } catch (Exception e) {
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

    /**
     * Holds one abnormality entry as returned by the edit screen; each field may be null if that
     * extra is missing from the result.
     */
    class MultiData {
        String f_station, t_station, remark, department, type;
    }
}

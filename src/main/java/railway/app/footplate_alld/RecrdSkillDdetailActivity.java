/*
 * Shows a grading form for either the LP or the ALP attribute set, chosen by the boolean "flag"
 * extra, and posts the chosen ratings to a save endpoint. onCreate fills dataList with one
 * ListData per row plus a final Submit row, picks the save url and fetches reference numbers
 * (request id 1), which onSuccess collects into refData. The Adapter draws each row and tags its
 * views with the row position. onRef reads that tag to open a reference or rating picker and
 * writes the choice back into dataList. onSubmit then posts the form (request id 100).
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;
import com.android.volley.manager.RequestMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecrdSkillDdetailActivity extends AppCompatActivity implements RequestManager.RequestListener {

    ListView listView;
    String id;
    /**
     * Rows in display order: index 0 is the reference number, the last index is the Submit row,
     * and every index in between is one rating attribute. The adapter, onRef and onSubmit all
     * address rows by this index.
     */
    ArrayList<ListData> dataList;
    Adapter adapter;
    /**
     * Progress dialog for network calls; it is null whenever no dialog is showing, which lets
     * onRequest create at most one at a time.
     */
    ProgressDialog pd;
    /**
     * Reference numbers (the "Serial" values) added by onSuccess for request id 1. The list stays
     * empty until that reply arrives, and onRef refuses to open the reference picker while it is
     * empty.
     */
    ArrayList<String> refData = new ArrayList<>();
    /**
     * Save endpoint set by initForLP or initForALP; onSubmit posts the form to it.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recrd_skill_ddetail);
        // This ID is sent as CLI_CMS_ID both in the reference query and in the submitted form.
        id = Util.getID(this);

        listView = findViewById(R.id.list);

        dataList = new ArrayList<>();
        // When the extra is absent, the default false selects the ALP form and also retitles the
        // screen.
        if (getIntent().getBooleanExtra("flag", false)) {
            initForLP();
            String refUrl = "https://portal.example/api/reflpgrade.php?CLI_CMS_ID=" + id;
            // Request id 1 tells onSuccess to treat the reply as the reference list.
            RequestManager.getInstance().get(refUrl, this, 1);
        } else {
            TextView title = findViewById(R.id.title);
            title.setText("Grade the ALP On Basis of These Attributes");
            initForALP();
            String refUrl = "https://portal.example/api/refalpgrade.php?CLI_CMS_ID=" + id;
            RequestManager.getInstance().get(refUrl, this, 1);
        }

        // The adapter reads dataList directly, so the rows are built above before it is attached.
        // The reference fetch only fills refData, which the list never displays, so its reply
        // needs no list refresh.
        adapter = new Adapter();
        listView.setAdapter(adapter);
    }

    /**
     * Builds the LP form with 30 rows: the reference row, 28 rating attributes and the Submit row.
     * Each row starts with score 0 and option "", which onSubmit reads as not yet chosen.
     */
    private void initForLP() {
        url = "https://portal.example/api/savegradedetails.php.php";
        dataList.add(new ListData().setTitle("Reference number").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Continuity Test").setKey("CT").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Brake Feel Test").setKey("BFT").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Brake Power Test").setKey("BPT").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Noting Location SIV,VCD,IP").setKey("LSVI").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Calling out Signal: Loud & Clear").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("With Stn. Name & Sig. Number").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Physical Action(Hand Raising)").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("With Speed at Y & YY").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Busy Setting Bags While Start").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Busy Setting Bags While Stop").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Stop Train At Red Signal").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Alertness During Journey").setKey("ADJ").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("SR Observation & Tfc Authorities").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Negotiation with Gradient").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Notching UP Technique").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Braking Technique").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("SPAD Prevention and Safety Rules").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("VCD Acknowledgment").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Identification Operated VCD").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Resetting VCD").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Driving Knowledge During Fog").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("RG in Three Phase Loco").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Trouble-Shooting Conventional Loco").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Trouble-Shooting 3Ph Loco").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowl. Ab. Condition: Derailment").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowledge S/L Wkg in D/L").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowledge OHE BreakDown").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowl. Releasing Brake-Binding").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Submit").setKey("ref").setOptinNumber(0).setOption(""));


    }

    /**
     * Builds the ALP form the same way with 19 rows: the reference row, 17 rating attributes and
     * Submit.
     */
    private void initForALP() {
        url = "https://portal.example/api/savealpgrade.php";
        dataList.add(new ListData().setTitle("Reference number").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Check Safety Items at CTO").setKey("CSI").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Noting of BPT and BFT Reading").setKey("NBP").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Busy Setting Bags While Start").setKey("BPT").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Busy Setting Bags While Stop").setKey("LSVI").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Calling out Signal: Loud & Clear").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("With Stn. Name & Sig. Number").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Physical Action(Hand Raising)").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("With Speed at Y & YY").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Alertness During Journey").setKey("ADCJ").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Watchfull Corridor Inspection").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Safety Items Check at Halt").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowledge Trouble-Shooting").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowledge COCs,Relay,Switches").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Confidence of RS Operation").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("SPAD Prevention and Safety Rules").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Working Knowledge During FOG").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Knowledge Abnormal Conditions").setKey("ref").setOptinNumber(0).setOption(""));
        dataList.add(new ListData().setTitle("Submit").setKey("ref").setOptinNumber(0).setOption(""));

    }


    /**
     * Click handler for a row's picker field. The view's tag is the row position set in
     * Adapter.getView, and the chosen text is written straight into that view, so the row shows
     * the choice without a list refresh.
     */
    public void onRef(View view) {
        final int pos = (int) view.getTag();

        final TextView tv = (TextView) view;
        // Row 0 picks a reference number from refData. The choice is stored only as option text,
        // and its score stays 0.
        if (pos == 0) {
            if (refData.size() == 0) {
                Util.showAlert(this, "No record found. Please try again later.");
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select the Reference No.: ");
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, refData);

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    tv.setText(strName);
                    dataList.get(pos).setOption(strName);
                }
            });
            builder.show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select Rating: ");
            // Rating picker with eight entries. Their order matters because the score is derived
            // from the clicked index.
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
            arrayAdapter.add("Very Poor ");
            arrayAdapter.add("Poor ");
            arrayAdapter.add("Needs Improvement ");
            arrayAdapter.add("Good ");
            arrayAdapter.add("Very Good ");
            arrayAdapter.add("Excellent ");
            arrayAdapter.add("Outstanding ");
            arrayAdapter.add("Not Applicable");

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = arrayAdapter.getItem(which);
                    tv.setText(strName);
                    // onSubmit checks this option text for completeness, so "Not Applicable" still
                    // counts as answered.
                    dataList.get(pos).setOption(strName);
                    // Ratings score from 4 upward; "Not Applicable" scores 0
                    dataList.get(pos).setOptinNumber(which + 4);
                    // For example, "Very Poor" (index 0) scores 4, "Good" (3) scores 7 and
                    // "Outstanding" (6) scores 10. "Not Applicable" (7) would get 11 from the line
                    // above, so it is reset to 0 here.
                    if (which == 7) {
                        dataList.get(pos).setOptinNumber(0);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Builds the request from dataList, skipping the final Submit row, and stops at the first row
     * whose option is still empty.
     */
    public void onSubmit(View view) {

        RequestMap map = new RequestMap();
        boolean b = false;
        // For the LP form this sends ref, CLI_CMS_ID and p1 to p28; for ALP it sends p1 to p17.
        // Each pN carries the numeric score, not the label.
        for (int i = 0; i < dataList.size() - 1; i++) {

            if (i == 0) {
                map.put("ref", dataList.get(i).getOption());
                b = dataList.get(i).getOption().isEmpty();
                map.put("CLI_CMS_ID", id);
                // Breaking here leaves b true, so a single unanswered row blocks the whole post.
                if (b) break;
            } else {
                map.put("p" + i, "" + dataList.get(i).getOptinNumber());
                b = dataList.get(i).getOption().isEmpty();
                if (b) break;
            }

        }
        if (b) {
            Util.showAlert(this, "Please select all reference and rating");
        } else {
            // The final argument 100 is the request id that onSuccess checks before showing the
            // saved message.
            RequestManager.getInstance().post(url, map, this, false, 30 * 1000, 0, 100);
        }
    }

    /**
     * Runs when a request starts. The null check keeps a second call from stacking another dialog
     * over the first.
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
    public void onSuccess(String response, Map<String, String> headers, String requestURL, int requestId) {
        // Dismisses the dialog and clears pd, so the next request can create a fresh one.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-boolean "status" reads as false.
            boolean status = jsonObject.optBoolean("status");
            if (status) {
                if (requestId == 1) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // A missing "data" array gives null and adds nothing. Items are appended to
                    // refData, not put in place of earlier entries.
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject jsonObject1 = data.getJSONObject(i);
                        refData.add(jsonObject1.optString("Serial"));
                    }
                } else if (requestId == 100) {
                    Util.showAlert(this, "Grade Details Successfully Filled and Saved.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves the screen only after the user acknowledges the save.
                            onBackPressed();
                        }
                    });
                }
            } else {
                // A false status on the reference fetch shows nothing. refData then stays empty,
                // and onRef reports "no record" when row 0 is tapped.
                if (requestId == 100) {
                    Util.showAlert(this, "Opps, Something went wrong");
                }
            }
        } catch (Exception e) {
            // Unparseable JSON from either request ends here and shows the generic alert.
            e.printStackTrace();
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String response, String requestURL, int requestId) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }

        // The same alert is shown whether the reference fetch or the save failed.
        Util.showAlert(this, "Opps, Something went wrong, Please try again later.");
    }

    /**
     * One form row: option is the displayed choice ("" while unset) and optinNumber is the score
     * sent as pN. Each setter returns this, so a row can be built in one chained expression.
     */
    class ListData {

        String title;
        String option;
        int optinNumber;

        String key;

        public String getTitle() {
            return title;
        }

        public ListData setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getOption() {
            return option;
        }

        public ListData setOption(String option) {
            this.option = option;
            return this;
        }

        public int getOptinNumber() {
            return optinNumber;
        }

        public ListData setOptinNumber(int optinNumber) {
            this.optinNumber = optinNumber;
            return this;
        }

        public String getKey() {
            return key;
        }

        public ListData setKey(String key) {
            this.key = key;
            return this;
        }
    }

    /**
     * Draws every dataList entry, including the Submit row, as an item_grades view.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A recycled row keeps its previous visibility and text, so both branches below set
            // all three views explicitly.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grades, parent, false);

            }
            TextView title = convertView.findViewById(R.id.edit_heading);
            TextView edit_drop = convertView.findViewById(R.id.edit_drop);
            Button btn = convertView.findViewById(R.id.btn_submit);
            // The position tags let the click handlers map a clicked view back to its dataList
            // index.
            btn.setTag(i);

            // The last row only shows the submit button
            if (i == (dataList.size() - 1)) {
                title.setVisibility(View.GONE);
                edit_drop.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.VISIBLE);
                edit_drop.setVisibility(View.VISIBLE);
                title.setText(dataList.get(i).getTitle());
                edit_drop.setTag(i);
                if (i == 0) edit_drop.setHint("Select Reference");
                else edit_drop.setHint("Select Rating");
                // Restores the stored choice when a row is rebound, so a row scrolled out and back
                // still shows what was picked.
                edit_drop.setText(dataList.get(i).getOption());
                btn.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}

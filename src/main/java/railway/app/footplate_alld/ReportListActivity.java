/*
 * Lists report entries fetched from the "url1" extra and opens the detail screen for the one
 * tapped. For each object under "data", onSuccess stores the values of the fields named by the
 * "k1" and "k2" extras at the same index of value1 and value2. The inner Adapter renders these as
 * rows labelled "Ref No" and the "k_value" text. onItemClick fills the "url2" template with that
 * row's two values and passes it to ReportDetailActivity.
 */
package railway.app.footplate_alld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListActivity extends AppCompatActivity implements RequestManager.RequestListener, AdapterView.OnItemClickListener {

    TextView titleText;
    ListView listView;
    ProgressDialog progressDialog;
    /**
     * url2 is a format template that onItemClick fills with two values. key1 and key2 are JSON
     * field names, and keyValue is the label for the second value.
     */
    String url1, url2, key1, key2, keyValue, title;
    int tag;

    /**
     * value1 and value2 are parallel lists that are always appended together, so they stay the
     * same size. getView and onItemClick rely on this when they index both lists with one
     * position.
     */
    ArrayList<String> value1;
    ArrayList<String> value2;

    Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);

        titleText = findViewById(R.id.title);
        listView = findViewById(R.id.list);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        tag = intent.getIntExtra("tag", 0);
        url1 = intent.getStringExtra("url1");
        url2 = intent.getStringExtra("url2");
        key1 = intent.getStringExtra("k1");
        key2 = intent.getStringExtra("k2");
        keyValue = intent.getStringExtra("k_value");

        titleText.setText(title );

        value1 = new ArrayList<>();
        value2 = new ArrayList<>();

        adapter = new Adapter();
        // The adapter is attached while the lists are empty, so the list shows nothing until
        // onSuccess fills them.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        RequestManager.getInstance().get(url1, this, 1);
    }

    @Override
    public void onRequest() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
        progressDialog.dismiss();
        try {
            JSONArray data = new JSONObject(response).getJSONArray("data");
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    // optString yields an empty string for a missing field, so a row is still
                    // added and both lists keep the same length.
                    value1.add(jsonObject.optString(key1));
                    value2.add(jsonObject.optString(key2));
                }
                // This tells the ListView to re-read getCount and draw the newly added rows.
                adapter.notifyDataSetChanged();
            } else {
                showAlert("Record not found!");
            }
        } catch (Exception e) {
            showAlert("Something went wrong");
        }
    }

    @Override
    public void onError(String response, String url, int requestCode) {
        progressDialog.dismiss();
        showAlert("Something went wrong");
    }

    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Reads the outer activity's lists directly, and getCount uses value1's size. getItem returns
     * null, so row data is taken by position from the lists instead.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return value1.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when one is given; only when it is null is the layout
            // inflated again.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_report, parent, false);
            TextView item_bill_no = convertView.findViewById(R.id.item_bill_no);
            TextView item_bill_date = convertView.findViewById(R.id.item_bill_date);

            item_bill_no.setText("Ref No: " + value1.get(position));
            item_bill_date.setText(keyValue + ": " + value2.get(position));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ReportDetailActivity.class);
        intent.putExtra("title", title);
        // The row's two values fill the template in order. For example, "…?a=%s&b=%s" with "42"
        // and "B7" becomes "…?a=42&b=B7".
        intent.putExtra("url2", String.format(url2, value1.get(position), value2.get(position)));
        startActivity(intent);
    }
}

/*
 * Shows the signed-in user's records from the rep10_1 endpoint as a list of buttons, and opens a
 * detail screen for the one tapped. onCreate wires the adapter to dataList and sends request 1.
 * The RequestManager callbacks then drive the flow: onRequest shows a single progress dialog, and
 * onSuccess or onError closes it. On a good reply, onSuccess appends a row for each element of the
 * JSON "data" array. Each button shows the row's dep_date and carries its serial as its tag.
 * onClick builds a rep10_2 URL from both values plus the user's id and hands it to
 * ReportDetailActivity as "url2".
 */
package railway.app.footplate_alld.report;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.manager.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import railway.app.footplate_alld.R;
import railway.app.footplate_alld.ReportDetailActivity;
import railway.app.footplate_alld.Util;
import railway.app.footplate_alld.data.DownloadData;

public class ReportNonRunListActivity extends AppCompatActivity implements RequestManager.RequestListener,View.OnClickListener {

    ListView list;
    ProgressDialog pd;
    DownloadAdapter adapter;
    /**
     * Shared store that the adapter reads directly. It is only ever appended to, so a second
     * successful request 1 would add rows after the existing ones.
     */
    ArrayList<DownloadData> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_non_run_list);
        list = findViewById(R.id.list);
        adapter = new DownloadAdapter();
        list.setAdapter(adapter);
        // The id is URL-encoded so spaces or '&' cannot break the query. The requestId 1 tag is
        // what makes onSuccess parse the reply into rows.
        String url = "https://reports.example/api/rep10_1.php?CLI_CMS_ID=" + encodeParam(Util.getID(this));
        RequestManager.getInstance().get(url, this, 1);
    }

    /**
     * String.valueOf turns a null id into the text "null", which is then sent instead of throwing.
     * UTF-8 is a charset every Java runtime must support, so the checked exception is rethrown
     * unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads dataList live, so the ListView only sees new rows after notifyDataSetChanged is
     * called.
     */
    class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public DownloadData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a layout is inflated only when the ListView has
            // none to offer.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_download, parent, false);
            }
            Button button = convertView.findViewById(R.id.btn_download);
            button.setText(dataList.get(position).getTheader());
            // The serial rides on the button so onClick can read it from the view, without mapping
            // a position back to dataList.
            button.setTag(dataList.get(position).getId());
            button.setOnClickListener(ReportNonRunListActivity.this);
            return convertView;
        }
    }

    @Override
    public void onRequest() {
        // The null check stops a second dialog from stacking. Because pd is set back to null on
        // dismissal, the next request can show a fresh one.
        if (pd == null) {
            pd = new ProgressDialog(ReportNonRunListActivity.this);
            pd.setMessage("Please wait...");
            pd.show();
        }
    }

    @Override
    public void onSuccess(String response, Map<String, String> headers, String url, int requestId) {
        // The dialog is closed before parsing, so it disappears even when the reply is malformed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject json = new JSONObject(response);
            // optBoolean gives false when "status" is missing or not a boolean, so such replies
            // change nothing on screen.
            if (json.optBoolean("status")) {
                if (requestId == 1) {
                    JSONArray array = json.optJSONArray("data");
                    // A missing or non-array "data" leaves array null, and the loop condition then
                    // skips every row. Missing keys become "" through optString.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        DownloadData data = new DownloadData();
                        data.setId(obj.optString("serial"));
                        data.setTheader(obj.optString("dep_date"));
                        dataList.add(data);
                    }
                    adapter.notifyDataSetChanged();
                }
                if (requestId == 2) {
                    Util.showAlert(ReportNonRunListActivity.this, "Safety Drive Details Successfully Filled and Saved.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onBackPressed();
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showAlert(ReportNonRunListActivity.this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String response, String url, int requestId) {
        // A failed request only closes the dialog; the list keeps its current rows and no message
        // is shown.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onClick(View v) {
        String cmsId = Util.getID(this);
        Button button = (Button) v;
        String buttonText = button.getText().toString();
        // Each value is encoded on its own. For example, tag "12" and text "A B" give
        // ref=12&CLI_CMS_ID=<id>&dep_date=A+B, since URLEncoder writes a space as '+'.
        String link2 = String.format("https://reports.example/api/rep10_2.php?ref=%s&CLI_CMS_ID=%s&dep_date=%s", encodeParam(v.getTag().toString()), encodeParam(cmsId), encodeParam(buttonText));
        Intent intent = new Intent(ReportNonRunListActivity.this, ReportDetailActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url2", link2);
        startActivity(intent);

    }
}

/*
 * Lists the report links for the id passed in the intent and opens them on tap. onCreate fetches
 * the links with request code 1. onSuccess turns each "data" element into a DownloadData and
 * refreshes the adapter. Each row's button carries its link in its tag, and onClick opens that
 * link with an ACTION_VIEW intent. onRequest and the response callbacks share the ProgressDialog
 * field pd.
 */
package railway.app.footplate_alld;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.manager.RequestManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import railway.app.footplate_alld.data.DownloadData;

public class DownloadDetailActivity extends AppCompatActivity implements RequestManager.RequestListener, View.OnClickListener {

    ListView list;
    DownloadAdapter adapter;
    /**
     * This list is shared with DownloadAdapter, which reads it directly; after any change,
     * adapter.notifyDataSetChanged must be called.
     */
    ArrayList<DownloadData> dataList = new ArrayList<>();
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_detail);

        list = findViewById(R.id.list);
        adapter = new DownloadAdapter();
        list.setAdapter(adapter);

        // The "id" extra is appended as is; if the extra is missing, string concatenation sends
        // the text "null".
        String url = "https://server.example/api/download1_page2.php?ID=" + getIntent().getStringExtra("id");
        RequestManager.getInstance().get(url, this, 1);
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
    public void onSuccess(String response, Map<String, String> headers, String url, int requestCode) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            JSONObject object = new JSONObject(response);
            if (object.optBoolean("status")) {
                if (requestCode == 1) {
                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        DownloadData d = new DownloadData();
                        // The "Report of" value becomes the button caption (after "View "), and
                        // the "Press to Open" value becomes the URL opened when the button is
                        // tapped.
                        d.setId(json.optString("Report of"));
                        d.setTheader(json.optString("Press to Open"));
                        dataList.add(d);
                    }
                    // Rows are appended on each successful response, never cleared; one refresh
                    // after the loop redraws them all.
                    adapter.notifyDataSetChanged();
                }
                if (requestCode == 2) {
                    Util.showAlert(this, "Safety Drive Details Successfully Filled and Saved.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.showAlert(this, "Opps, Something went wrong");
        }
    }

    @Override
    public void onError(String error, String url, int requestCode) {
        // Unlike onSuccess, errors only close the dialog; the user sees no message and the list
        // stays empty.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag holds the URL set in getView. A bad or empty link, or no app able to open
            // it, throws; the catch only logs it, so the tap does nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
            // Rows are recycled, so the button's tag, caption and listener are set on every call;
            // otherwise a reused row would keep an older row's link.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_download, parent, false);
            }
            Button btn = convertView.findViewById(R.id.btn_download);
            btn.setTag(dataList.get(position).getTheader());
            btn.setText("View " + dataList.get(position).getId());
            // Every button shares the activity as its click handler, which tells rows apart only
            // by the tag set just above.
            btn.setOnClickListener(DownloadDetailActivity.this);
            return convertView;
        }
    }
}

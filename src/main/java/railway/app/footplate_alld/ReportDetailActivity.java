/*
 * Fetches a JSON report from the URL passed as the "url2" extra and shows the objects under its
 * "data" array as an HTML table in a WebView. onCreate starts a GET with this activity as
 * listener, and RequestManager then calls onRequest, which shows a progress dialog, followed by
 * onSuccess or onError, which dismiss it. Table columns come from the first object's keys, and
 * every later row is read by those same keys. An empty array gets a "Record not found!" alert, and
 * a missing or malformed array gets the generic error alert.
 */
package railway.app.footplate_alld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.manager.RequestManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDetailActivity extends AppCompatActivity implements RequestManager.RequestListener {

    TextView titleText;
    ProgressDialog progressDialog;
    String title, url2;
    int tag;

    WebView web_view;
    /**
     * Opens the document, sets bordered, collapsed cells with padding, and opens the table.
     * onSuccess puts the rows between this and htmlFooter, which closes the table.
     */
    final String htmlHeader = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<style>\n" +
            "table, th, td {\n" +
            "    border: 1px solid black;\n" +
            "    border-collapse: collapse;\n" +
            "    border-color: #056074;\n" +
            "    padding-left:20px;\n" +
            "    padding-right:20px;\n" +
            "    padding-top:5px;\n" +
            "    padding-bottom:5px;\n" +
            "}\n" +
            "</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "\n" +
            "<table style=\"width:100%\">";
    final String htmlFooter = "</table>\n" +
            "\n" +
            "</body>\n" +
            "</html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);

        titleText = findViewById(R.id.title);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url2 = intent.getStringExtra("url2");

        titleText.setText("Report");

        web_view = findViewById(R.id.web_view);

        // Request code 1 is passed back to each callback, but this activity does not branch on it.
        RequestManager.getInstance().get(url2, this, 1);
    }

    @Override
    public void onRequest() {
        // The null check means only one dialog is ever created for this activity; later calls do
        // nothing.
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
            // getJSONArray throws when "data" is absent or not an array, and the catch below turns
            // that into the generic alert.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            if (data.length() > 0) {

                ArrayList<String> keyList = new ArrayList<>();
                String html = "";

                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);

                    // header row built once from the first object's keys
                    if (html.isEmpty()) {
                        // keyList stores the first object's raw keys in order, so each row emits
                        // its cells in the header's column order. For example, a first object
                        // {"bill_no":"7","amt":"12"} gives headers "bill no" and "amt" and the row
                        // 7 | 12.
                        Iterator<String> keys = jsonObject.keys();
                        html += "<tr>";
                        while (keys.hasNext()) {
                            String key = keys.next();
                            keyList.add(key);
                            // Underscores become spaces only in the displayed header; keyList
                            // keeps the raw key so the cell lookups below still match.
                            html += "<th>" + escapeHtml(key.replaceAll("_", " ")) + "</th>";
                        }
                        html += "</tr>";
                    }

                    html += "<tr>";
                    for (int j = 0; j < keyList.size(); j++) {
                        // optString returns an empty string for a key this object lacks, so every
                        // row still has one cell per header column. Keys that appear only in later
                        // objects are not shown.
                        html += "<td>" + escapeHtml(jsonObject.optString(keyList.get(j))) + "</td>";
                    }
                    html += "</tr>";

                }
                html = htmlHeader + html + htmlFooter;
                // The page is sent as base64 of its UTF-8 bytes with a declared charset, so
                // non-ASCII text and characters such as '#' or '%' reach the WebView unaltered
                // instead of being read as URL syntax.
                web_view.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                        "text/html; charset=UTF-8", "base64");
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

    /**
     * '&' is replaced first so the entities made by later replacements are not escaped again. "<"
     * becomes "&lt;", whereas doing '&' last would turn that into "&amp;lt;".
     */
    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * The OK button has a null listener, so tapping it just dismisses the dialog.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}

/*
 * Stand-in for com.android.volley.manager.RequestManager, whose library no registry serves.
 * It hands every request on to Volley (a RequestQueue it builds itself, without a Context) and
 * delivers onRequest, the reply's body and headers, or the error on the main thread.
 * When the system property "footplate.api.base" names a base URL (such as the API stand-in's,
 * http://127.0.0.1:PORT), each request goes there with its path and query kept.
 */
package com.android.volley.manager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class RequestManager {

    public static final String BASE_URL_PROPERTY = "footplate.api.base";

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, Map<String, String> headers, String url, int requestCode);

        void onError(String error, String url, int requestCode);
    }

    private static RequestManager instance;
    private final RequestQueue queue;

    private RequestManager() {
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void get(String url, RequestListener listener, int requestCode) {
        send(Request.Method.GET, url, null, listener, true, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, requestCode);
    }

    public void post(String url, RequestMap map, RequestListener listener, boolean shouldCache, int timeoutMs,
                     int retries, int requestCode) {
        send(Request.Method.POST, url, map, listener, shouldCache, timeoutMs, retries, requestCode);
    }

    private void send(int method, final String url, final RequestMap map, final RequestListener listener,
                      boolean shouldCache, int timeoutMs, int retries, final int requestCode) {
        listener.onRequest();
        Request<String> request = new Request<String>(method, target(url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(String.valueOf(error.getMessage()), url, requestCode);
            }
        }) {
            Map<String, String> headers = Collections.emptyMap();

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map == null ? null : map.params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                headers = response.headers;
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                return Response.success(new String(response.data, Charset.forName(charset)),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                listener.onSuccess(response, headers, url, requestCode);
            }
        };
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /** The URL to send: moved onto the base URL when one is set, with characters a URL can't hold encoded. */
    static String target(String url) {
        String encoded = encode(url);
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return encoded;
        }
        URI uri = URI.create(encoded);
        return base.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    private static String encode(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }
}

/*
 * Sends JSON POST requests through one lazily created Volley RequestQueue that the whole process
 * shares. requestPost builds a StringRequest whose headers, content type and body come from the
 * caller's map and JSONObject, and adds it to the queue. Volley then does the network work off the
 * calling thread and passes the answer or the error to the caller's ResponsePostListener.
 */
package rastreamento.softsite.com.br.ssrastreamento.business;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends requests to the company's server through one Volley queue for the app.
 */
public class SyncServer {

    private static RequestQueue requestQueue;

    /**
     * Synchronized so that two first callers cannot build two queues. The application context
     * keeps the queue from holding on to an activity or a service.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * POSTs the JSON with the given headers. The listener hears of the answer on the main thread.
     */
    public static void requestPost(Context context, String url, final Map<String, String> headers,
                                   final JSONObject json, final ResponsePostListener listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The caller's map is returned as it is on each call, with no copy made here.
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // Serialized only when Volley asks for the body, and encoded as UTF-8 to match the
                // charset declared in getBodyContentType.
                return json.toString().getBytes(StandardCharsets.UTF_8);
            }
        };

        // Adding the request is the only step taken on the caller's thread.
        getRequestQueue(context).add(request);
    }
}

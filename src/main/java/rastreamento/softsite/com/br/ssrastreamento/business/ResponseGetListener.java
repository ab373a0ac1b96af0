/*
 * Callbacks for a request: a parsed JSON object on success, a Volley error on failure.
 */
package rastreamento.softsite.com.br.ssrastreamento.business;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface ResponseGetListener {
    void onResponse(JSONObject response);
    void onErrorResponse(VolleyError error);
}

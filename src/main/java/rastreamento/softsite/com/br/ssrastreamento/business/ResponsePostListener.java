/*
 * Callbacks for a post: the response body as text, or a Volley error.
 */
package rastreamento.softsite.com.br.ssrastreamento.business;

import com.android.volley.VolleyError;

public interface ResponsePostListener {
    void onResponse(String response);
    void onErrorResponse(VolleyError error);
}

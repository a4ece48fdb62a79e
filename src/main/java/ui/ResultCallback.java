/*
 * Single-method callback that receives a JSON result.
 */
package ui;

import org.json.JSONObject;

public interface ResultCallback {
    void handleResult(JSONObject result);
}

// Stand-in for quickloader's PostDataParserObjectRequest (not served by any registry): POSTs the
// body map as JSON ({} when null) with the given header map or the token in header JWTTOKEN, and
// hands the JSON answer to the listener on the main thread (an empty JSONObject on failure).
package superloader.sandiplayek.com.quickloader.parser;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class PostDataParserObjectRequest {

    public interface OnPostObjectResponseListner {
        void onPostObjectResponse(JSONObject response);
    }

    public PostDataParserObjectRequest(Context context, String url, String token, Map<String, String> body,
                                       boolean showProgress, OnPostObjectResponseListner listener) {
        this(context, url, JsonPostCall.tokenHeader(token), body, showProgress, listener);
    }

    public PostDataParserObjectRequest(Context context, String url, Map<String, String> headers, Map<String, String> body,
                                       boolean showProgress, final OnPostObjectResponseListner listener) {
        JsonPostCall.start(context, url, body == null ? new JSONObject() : new JSONObject(body), headers,
                showProgress, new JsonPostCall.Result() {
                    @Override
                    public void onResult(JSONObject response) {
                        listener.onPostObjectResponse(response);
                    }
                });
    }
}

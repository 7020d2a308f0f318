// Stand-in for quickloader's RawDataParserObjectRequest (not served by any registry): POSTs the body
// map as JSON, with the token in header JWTTOKEN, and hands the JSON answer to the listener on the
// main thread (an empty JSONObject on failure).
package superloader.sandiplayek.com.quickloader.parser;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class RawDataParserObjectRequest {

    public interface OnGetObjectResponseListner {
        void onGetObjectResponse(JSONObject response);
    }

    /** Without a token (the access-token call). */
    public RawDataParserObjectRequest(Context context, String url, Map<String, String> body, boolean showProgress,
                                      OnGetObjectResponseListner listener) {
        this(context, url, body, null, showProgress, listener);
    }

    public RawDataParserObjectRequest(Context context, String url, Map<String, String> body, String token,
                                      boolean showProgress, final OnGetObjectResponseListner listener) {
        JsonPostCall.start(context, url, body == null ? new JSONObject() : new JSONObject(body),
                JsonPostCall.tokenHeader(token), showProgress, new JsonPostCall.Result() {
                    @Override
                    public void onResult(JSONObject response) {
                        listener.onGetObjectResponse(response);
                    }
                });
    }
}

// Stand-in for quickloader's RawDataParserObjectRequestUnCastHM (not served by any registry): as
// RawDataParserObjectRequest, but the body map holds any values (nested maps become JSON objects,
// lists and JSONArrays JSON arrays) and the headers may be given as a map.
package superloader.sandiplayek.com.quickloader.parser;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class RawDataParserObjectRequestUnCastHM {

    public interface OnGetObjectResponseListner {
        void onGetObjectResponse(JSONObject response);
    }

    public RawDataParserObjectRequestUnCastHM(Context context, String url, Map<String, Object> body, String token,
                                              boolean showProgress, OnGetObjectResponseListner listener) {
        this(context, url, body, JsonPostCall.tokenHeader(token), showProgress, listener);
    }

    public RawDataParserObjectRequestUnCastHM(Context context, String url, Map<String, Object> body,
                                              Map<String, String> headers, boolean showProgress,
                                              final OnGetObjectResponseListner listener) {
        JsonPostCall.start(context, url, body == null ? new JSONObject() : new JSONObject(body), headers,
                showProgress, new JsonPostCall.Result() {
                    @Override
                    public void onResult(JSONObject response) {
                        listener.onGetObjectResponse(response);
                    }
                });
    }
}

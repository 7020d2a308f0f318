// Stand-in for the app's backend server: one request as an endpoint sees it.
package com.app.paythrough.backend;

import java.util.Map;

import org.json.JSONObject;

public final class Call {
    public final Backend backend;
    /** The JSON body; for multipart/form-data, the text fields as strings. */
    public final JSONObject body;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    /** Multipart file parts by field name (empty for JSON). */
    public final Map<String, byte[]> files;
    /** Multipart file names by field name. */
    public final Map<String, String> fileNames;
    /** Agent of the session token in header JWTTOKEN; null when none/unknown. */
    public final Agent agent;

    Call(Backend backend, JSONObject body, Map<String, String> headers, Map<String, byte[]> files,
         Map<String, String> fileNames, Agent agent) {
        this.backend = backend;
        this.body = body;
        this.headers = headers;
        this.files = files;
        this.fileNames = fileNames;
        this.agent = agent;
    }

    /** body.optString(name, "") */
    public String param(String name) {
        return body.optString(name, "");
    }
}

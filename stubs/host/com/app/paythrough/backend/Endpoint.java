// Stand-in for one endpoint of the app's backend server (one POST /<name> of UrlPaythroughApp).
package com.app.paythrough.backend;

import org.json.JSONObject;

/** One POST endpoint; the answer is sent as HTTP 200 with this JSON body. */
public interface Endpoint {
    JSONObject handle(Call call) throws Exception;
}

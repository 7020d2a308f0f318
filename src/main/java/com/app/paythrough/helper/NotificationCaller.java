/*
 * Fetches the current notification message from the server with the caller's JWT and shows it in a
 * scrolling text view. The request's listener handles the reply. A 200 code turns the view white,
 * starts it scrolling and sets the message text. Any other code, or a response that
 * Util.getValidJsonData rejects, is handed to ResponseHelper for a toast or dialog.
 */
package com.app.paythrough.helper;

import android.content.Context;
import android.graphics.Color;

import com.app.paythrough.url_list.UrlPaythroughApp;

import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.util.Util;

public class NotificationCaller {

    public void getNotificationMessage(Context context, String jwtToken, CustomMarqueeScrollTextView notificationTextView) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The token travels as the JWTTOKEN header, and the request body is passed as null.
        headers.put("JWTTOKEN", jwtToken);

        new PostDataParserObjectRequest(context, UrlPaythroughApp.notification, headers, null, true,
                new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                    @Override
                    public void onPostObjectResponse(JSONObject response) {
                        try {
                            if (Util.getValidJsonData(response)) {
                                String responseCode = response.getString("responseCode");
                                String responseMessage = response.getString("responseMessage");

                                if (responseCode.equals("200")) {

                                    // Colour and scrolling are applied before the nested
                                    // notification.message is read, so if that key is missing the
                                    // JSONException skips setText and the view keeps its old text
                                    // while already scrolling.
                                    notificationTextView.setTextColor(Color.WHITE);
                                    notificationTextView.startScroll();

                                    JSONObject jsonObject = response.getJSONObject("notification");
                                    String notification = jsonObject.getString("message");
                                    notificationTextView.setText(notification);
                                } else {
                                    ResponseHelper.callResponseHelper(context, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            // A parsing failure is only printed here, with no toast or dialog,
                            // unlike the invalid-reply branch above.
                            e.printStackTrace();
                        }
                    }
                });
    }
}

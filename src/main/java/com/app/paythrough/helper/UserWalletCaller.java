/*
 * Requests the user's wallet balance with the caller's JWT and writes it into the given TextView.
 * A 200 reply sets walletBalance as the view's text. Other codes go to ResponseHelper, and a reply
 * that Util.getValidJsonData rejects is reported as "304" with "API ERROR", which shows as a
 * Cancel-only dialog.
 */
package com.app.paythrough.helper;

import android.content.Context;
import android.widget.TextView;

import com.app.paythrough.url_list.UrlPaythroughApp;

import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.util.Util;

public class UserWalletCaller {

    public void setUserWallet(Context context, String jwtToken, TextView balanceAmountTextView) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("JWTTOKEN", jwtToken);

        new PostDataParserObjectRequest(context, UrlPaythroughApp.userWallet, headers, null, true,
                new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                    @Override
                    public void onPostObjectResponse(JSONObject response) {
                        try {
                            if (Util.getValidJsonData(response)) {
                                String responseCode = response.getString("responseCode");
                                String responseMessage = response.getString("responseMessage");

                                if (responseCode.equals("200")) {
                                    // walletBalance is shown exactly as the server sends it, with
                                    // no formatting or currency added.
                                    String balTxt = response.getString("walletBalance");
                                    balanceAmountTextView.setText(balTxt);
                                } else {
                                    ResponseHelper.callResponseHelper(context, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike NotificationCaller, a parsing failure here still reaches the
                            // user, through the same "304" path used for invalid replies.
                            ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                        }
                    }
                });
    }
}

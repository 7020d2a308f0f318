/*
 * Lets the user enter a sender's mobile number, checks it locally, then posts it as "mobileNumber"
 * to the search-sender endpoint with the JWT token read in onCreate. A "200" reply opens
 * DMTSenderDetails, and a "204" with the exact message "Mobile Number not Register" opens
 * DMTCreateSender. Both pass the number under "SenderMobileNumber" and finish this screen. The
 * refund and re-query buttons also replace this screen, while back and the back key go to
 * Dashboard.
 */
package com.app.paythrough.activity.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class DMTSearchSender extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_search_sender);
        findIds();
        // Back from the receipt passes the sender's number, which refills the field.
        et_sender_mobile.setText(getIntent().getStringExtra("SenderMobileNumber"));

        try {
            // If reading the preference throws, token keeps its "" initial value and later
            // searches are still sent with it.
            token = SharedHelper.fetchPreference(DMTSearchSender.this, AppData.sharedPrefName, "JWTTOKEN");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    EditText et_sender_mobile;
    TextView tv_search, tv_re_query, tv_refund;
    LinearLayout ll_back_key;

    private void findIds() {
        et_sender_mobile = findViewById(R.id.et_sender_mobile);
        tv_search = findViewById(R.id.tv_search);
        tv_re_query = findViewById(R.id.tv_re_query);
        tv_refund = findViewById(R.id.tv_refund);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_search.setOnClickListener(this);
        tv_re_query.setOnClickListener(this);
        tv_refund.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty field, then phone format, then connectivity, and each failure
        // shows a toast and stops before any request.
        if (v == tv_search) {
            Util.closeKeyBoard(DMTSearchSender.this);
            // The trimmed text is stored in the field and passed to the request, so surrounding
            // spaces never reach the server.
            senderNumber = et_sender_mobile.getText().toString().trim();
            if (Util.viewNullValueChecker(et_sender_mobile)) {
                CustomToast.getErrorToast(DMTSearchSender.this, "Enter Sender Id");
                return;
            }

            if (!Util.isValidPhoneNumber(senderNumber)) {
                CustomToast.getErrorToast(DMTSearchSender.this, "Enter Valid Phone Number");
                return;
            }

            if (Util.isConnected(DMTSearchSender.this)) {
                searchSenderAPICall(senderNumber);
            } else {
                CustomToast.getErrorToast(DMTSearchSender.this, "Check internet connectivity");
            }
        } else if (v == tv_refund) {
            startActivity(new Intent(DMTSearchSender.this, DMTRefund.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // Finishing here removes the search screen from the back stack, so returning depends
            // on the next screen's own navigation.
            finish();
        } else if (v == tv_re_query) {
            startActivity(new Intent(DMTSearchSender.this, DMTReQuery.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else if (v == ll_back_key) {
            BackKeyCaller.call(DMTSearchSender.this, Dashboard.class);
        }
    }

    /**
     * senderNumber holds the last submitted value, and the method parameter below shadows it.
     */
    String token = "", senderNumber = "";

    /**
     * The parameter is final because the anonymous response listener captures it to forward to the
     * next screen.
     */
    private void searchSenderAPICall(final String senderNumber) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber", senderNumber);

        new RawDataParserObjectRequest(DMTSearchSender.this, UrlPaythroughApp.serachSender, hashMap, token,
                true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (!Util.getValidJsonData(response)) {
                        ResponseHelper.callResponseHelper(DMTSearchSender.this, "304", "API ERROR");
                        return;
                    }

                    String responseCode = Util.checkKeyPart(response, "responseCode");
                    String responseMessage = Util.checkKeyPart(response, "responseMessage");

                    // Codes are compared as strings, so a numeric or differently formatted code
                    // falls through to the generic handler.
                    if (responseCode.equals("200")) {
                        startActivity(new Intent(DMTSearchSender.this, DMTSenderDetails.class)
                                .putExtra("SenderMobileNumber", senderNumber));

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    } else if (responseCode.equals("204") && responseMessage.equals("Mobile Number not Register")) {
                        startActivity(new Intent(DMTSearchSender.this, DMTCreateSender.class)
                                .putExtra("SenderMobileNumber", senderNumber));

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    } else {
                        ResponseHelper.callResponseHelper(DMTSearchSender.this, responseCode, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(DMTSearchSender.this, Dashboard.class);
    }
}

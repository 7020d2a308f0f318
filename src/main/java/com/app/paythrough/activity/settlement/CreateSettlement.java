/*
 * Shows how much of the wallet balance can be settled and lets the user submit a settlement for
 * that full amount. onCreate reads the stored JWT and, when online, loadSettlementData fetches the
 * balances into two text views and keeps settlementAllowed in a field. A submit click later reads
 * that same field in makeSettlement, so the request carries the amount from the latest load rather
 * than anything the user types. The on-screen back key and system back both return to Dashboard
 * through BackKeyCaller.
 */
package com.app.paythrough.activity.settlement;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * Views are bound in findIds and filled by the load callback; settlementAllowed is the only state
 * passed from loading to submitting.
 */
public class CreateSettlement extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key;
    /**
     * btn_settlement_submit is a TextView used as a button; loadSettlementData hides it when there
     * is nothing to settle or the load fails.
     */
    TextView tv_wallet_balance_field, tv_settlement_balance_field, btn_settlement_submit;

    //dataField
    String token = "", settlementAllowed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.settlement);
        findIds();
        try {
            // The token is read once here and reused by both requests in this class.
            token = SharedHelper.fetchPreference(CreateSettlement.this, AppData.sharedPrefName, "JWTTOKEN");
            if (Util.isConnected(CreateSettlement.this)) {
                loadSettlementData();
            } else {
                // When offline nothing is loaded, and nothing in this class loads later, so
                // settlementAllowed keeps its empty initial value while the screen stays open.
                CustomToast.getErrorToast(CreateSettlement.this, "Check internet connectivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_wallet_balance_field = findViewById(R.id.tv_wallet_balance_field);
        tv_settlement_balance_field = findViewById(R.id.tv_settlement_balance_field);
        btn_settlement_submit = findViewById(R.id.btn_settlement_submit);
        btn_settlement_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click re-checks connectivity but does not reload the balances; it submits the
        // stored settlementAllowed.
        if (v == btn_settlement_submit) {
            Util.closeKeyBoard(CreateSettlement.this);
            if (Util.isConnected(CreateSettlement.this)) {
                makeSettlement();
            } else {
                CustomToast.getErrorToast(CreateSettlement.this, "Check internet connectivity");
            }
        } else if (v == ll_back_key) {
            BackKeyCaller.call(CreateSettlement.this, Dashboard.class);
        }
    }

    //load settlement data
    private void loadSettlementData() {
        new PostDataParserObjectRequest(CreateSettlement.this, UrlPaythroughApp.getSettlementData, token,
                null, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
            @Override
            public void onPostObjectResponse(JSONObject obj) {
                try {
                    if (Util.getValidJsonData(obj)) {
                        String responseCode = Util.checkKeyPart(obj, "responseCode");
                        String responseMessage = Util.checkKeyPart(obj, "responseMessage");

                        try {
                            // settlementAllowed is read before branching on responseCode so the
                            // 400 branch below can test it even when the call did not succeed.
                            settlementAllowed = Util.checkKeyPart(obj, "settlementAllowed");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (responseCode.equals("200")) {
                            String walletBalance = Util.checkKeyPart(obj, "walletBalance");
                            settlementAllowed = Util.checkKeyPart(obj, "settlementAllowed");

                            tv_wallet_balance_field.setText(walletBalance);
                            tv_settlement_balance_field.setText(settlementAllowed);

                            // Only the exact string "0" hides the button; any other text, such as
                            // "0.00", leaves it enabled.
                            if (!settlementAllowed.equals("0")) {
                                btn_settlement_submit.setEnabled(true);
                            } else {
                                btn_settlement_submit.setVisibility(View.GONE);

                            }


                        } else if (responseCode.equals("400") && settlementAllowed.equals("0")) {
                            // A 400 paired with a zero allowance is shown as a plain error dialog
                            // instead of going through callResponseHelper.
                            btn_settlement_submit.setVisibility(View.GONE);
                            ResponseHelper.errorDialogPopUp(CreateSettlement.this,responseMessage, "0");
                        } else {
                            btn_settlement_submit.setVisibility(View.GONE);

                            ResponseHelper.callResponseHelper(CreateSettlement.this, responseCode, responseMessage);
                        }

                    } else {
                        // A response that Util.getValidJsonData rejects is reported as code "304"
                        // with a generic message.
                        ResponseHelper.callResponseHelper(CreateSettlement.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //make Settlement
    private void makeSettlement() {
        // The user never enters an amount: it is the full allowance from the last successful load,
        // so every settlement requests everything currently allowed.
        String amount = settlementAllowed;

        if (Util.nullChecker(amount)) {
            CustomToast.getErrorToast(CreateSettlement.this, "Something wrong to create settlement");
            return;
        }

        // serviceId is a fixed value sent with every settlement request.
        String serviceId = "610000";

        HashMap<String, String> hm = new HashMap<>();
        hm.put("amount", amount);
        hm.put("serviceId", serviceId);

        // Unlike the load, this request sends the map as its body; on code 200 the success dialog
        // is given Dashboard.class as its target.
        new RawDataParserObjectRequest(CreateSettlement.this, UrlPaythroughApp.crateSettlement, hm, token, true,
                new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                    @Override
                    public void onGetObjectResponse(JSONObject obj) {
                        try {
                            if (Util.getValidJsonData(obj)) {
                                String responseCode = Util.checkKeyPart(obj, "responseCode");
                                String responseMessage = Util.checkKeyPart(obj, "responseMessage");
                                if (responseCode.equalsIgnoreCase("200")) {
                                    ResponseHelper.successDialogPopUp(CreateSettlement.this, Dashboard.class, responseMessage);
                                } else {
                                    ResponseHelper.callResponseHelper(CreateSettlement.this, responseCode, responseMessage);
                                }
                            } else {
                                ResponseHelper.callResponseHelper(CreateSettlement.this, "304", "API ERROR");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // System back goes to Dashboard, the same as the on-screen back key.
        BackKeyCaller.call(CreateSettlement.this, Dashboard.class);
    }
}

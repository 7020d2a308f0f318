/*
 * Runs a two-step refund for a transfer: the user requests an OTP for a transaction id, then
 * submits the id with that OTP. onCreate fills in the id from the APITRANSID extra that DMTReceipt
 * sends. Both steps post to a server endpoint with the stored JWT token and read responseCode and
 * responseMessage from the reply. A 200 on the first step shows the OTP section and swaps the
 * get-OTP button for submit, and a 200 on the second shows a success popup that leads to
 * Dashboard.
 */
package com.app.paythrough.activity.dmt;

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

public class DMTRefund extends AppCompatActivity implements View.OnClickListener {
    EditText et_transaction_id, et_otp;
    LinearLayout ll_otp_section;
    TextView tv_get_otp;
    TextView tv_submit;
    LinearLayout ll_back_key;
    /**
     * transactionId and otp are filled from the inputs on each click, just before a request, and
     * the request methods read them from these fields.
     */
    String transactionId = "", otp = "", token = "";
    String dataApiTransId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_refund);
        findIds();
        try {
            token = SharedHelper.fetchPreference(DMTRefund.this, AppData.sharedPrefName, "JWTTOKEN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bundle data = getIntent().getExtras();
            // The id stays editable. If this screen is opened without extras, the exception is
            // caught and the field is left blank for manual entry.
            dataApiTransId=data.getString("APITRANSID");
            et_transaction_id.setText(dataApiTransId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        et_transaction_id = findViewById(R.id.et_transaction_id);
        et_otp = findViewById(R.id.et_otp);
        ll_otp_section = findViewById(R.id.ll_otp_section);
        tv_get_otp = findViewById(R.id.tv_get_otp);
        tv_submit = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_get_otp.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Get-OTP checks only that an id was entered. The trimmed id is stored before validation,
        // so the request sends the trimmed text.
        if (v == tv_get_otp) {
            Util.closeKeyBoard(DMTRefund.this);
            transactionId = et_transaction_id.getText().toString().trim();
            if (Util.viewNullValueChecker(et_transaction_id)) {
                CustomToast.getErrorToast(DMTRefund.this, "Transaction Id Can not be null");
            } else {
                try {
                    if (Util.isConnected(DMTRefund.this)) {
                        Util.closeKeyBoard(DMTRefund.this);

                        getOTP();
                    } else {
                        CustomToast.getErrorToast(DMTRefund.this, "Check internet connectivity");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        else if (v == tv_submit) {
            Util.closeKeyBoard(DMTRefund.this);
            // Both values are read again at submit time, so an id edited after requesting the OTP
            // is the one sent with it.
            transactionId = et_transaction_id.getText().toString().trim();
            otp = et_otp.getText().toString().trim();
            // The id is checked before the OTP, so only the first problem is reported in a toast.
            if (Util.viewNullValueChecker(et_transaction_id)) {
                CustomToast.getErrorToast(DMTRefund.this, "Transaction Id Can not be null");
            } else if (Util.viewNullValueChecker(et_otp)) {
                CustomToast.getErrorToast(DMTRefund.this, "OTP Can not be null");
            } else {
                try {
                    if (Util.isConnected(DMTRefund.this)) {
                        Util.closeKeyBoard(DMTRefund.this);

                        getRefund();

                    } else {
                        CustomToast.getErrorToast(DMTRefund.this, "Check internet connectivity");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        else if (v == ll_back_key) {
            // Back leads to DMTSearchSender without a mobile number, unlike the receipt screen's
            // back action.
            BackKeyCaller.call(DMTRefund.this, DMTSearchSender.class);
        }
    }

    /*
     * get OTP for refund
     * */
    private void getOTP() {
        HashMap<String, String> params = new HashMap<>();
        // The only parameter is the id; the server is expected to send the OTP that the submit
        // step then returns.
        params.put("apiTransId", transactionId);

        new RawDataParserObjectRequest(DMTRefund.this, UrlPaythroughApp.initiateRefund, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    // A reply that fails the JSON check is reported through ResponseHelper with
                    // code 304 and the text API ERROR; non-200 codes are passed to it unchanged.
                    if (Util.getValidJsonData(jsonObject)) {
                        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                        if (responseCode.equals("200")) {
                            // The UI moves to the second step only on code 200, so submit stays
                            // hidden until an OTP request succeeds.
                            ll_otp_section.setVisibility(View.VISIBLE);
                            tv_get_otp.setVisibility(View.GONE);
                            tv_submit.setVisibility(View.VISIBLE);
                            CustomToast.getSuccessToast(DMTRefund.this, responseMessage);
                        } else {
                            ResponseHelper.callResponseHelper(DMTRefund.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(DMTRefund.this, "304", "API ERROR");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }


    /*
     * submit the refund for the transaction with the OTP
     * */
    private void getRefund() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the OTP together with the id it was requested for. No local state ties the two
        // together.
        params.put("otp", otp);
        params.put("apiTransId", transactionId);

        new RawDataParserObjectRequest(DMTRefund.this, UrlPaythroughApp.createRefund, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    if (Util.getValidJsonData(jsonObject)) {
                        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                        if (responseCode.equals("200")) {

                            // On success a popup leads to Dashboard rather than back to the sender
                            // search.
                            ResponseHelper.successDialogPopUp(DMTRefund.this, Dashboard.class, responseMessage);
                        } else {
                            ResponseHelper.callResponseHelper(DMTRefund.this, responseCode, responseMessage);
                        }
                    } else {
                        ResponseHelper.callResponseHelper(DMTRefund.this, "304", "API ERROR");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Matches the on-screen back control and opens DMTSearchSender.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(DMTRefund.this, DMTSearchSender.class);
    }
}

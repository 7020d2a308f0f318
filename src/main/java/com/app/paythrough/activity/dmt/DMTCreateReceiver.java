/*
 * Collects a receiver's name, account number, IFSC code and bank name and posts them with the
 * sender's id to the createReceiver endpoint. onCreate reads the JWT from shared preferences and
 * the sender's mobile number and id from the intent, shows the number, and leaves the screen when
 * either value is empty. A submit click trims the four inputs, stops at the first empty one, and
 * otherwise calls createReceiverServiceCall, whose listener branches first on responseCode and
 * then on responseData.status. senderNumber is the value every exit hands to DMTSenderDetails, so
 * it has to be read before any back action can work.
 */
package com.app.paythrough.activity.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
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

/**
 * Screen that adds a receiver (name, account number, IFSC, bank) to the sender handed over by the
 * previous screen. On success it returns to DMTSenderDetails for that sender, which lists the new
 * receiver.
 */
public class DMTCreateReceiver extends AppCompatActivity implements View.OnClickListener {
    EditText et_receiver_name, et_account_number, et_ifsc_code, et_bank_name;
    TextView tv_sender_mobile;
    TextView tv_submit;
    LinearLayout ll_back_key;
    /**
     * JWT sent with the request; stays empty if reading the preference throws.
     */
    String token = "";
    String senderNumber = "";
    String senderId = "";
    /**
     * Overwritten from the trimmed inputs on each online submit click and copied into the request
     * body.
     */
    String receiverName = "", accountNumber = "", ifsc = "", bankName = "";
    /**
     * Two slots each, because setFilters replaces all of a field's filters with exactly the array
     * given: a length cap and upper-casing.
     */
    InputFilter[] inputFiltersReceiverName = new InputFilter[2];
    InputFilter[] inputFiltersIfsc = new InputFilter[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_create_receiver);
        findIds();
        try {
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            // A missing extras bundle, or a missing key whose null then reaches equals below,
            // throws into the catch, which leaves the screen open with no redirect.
            senderNumber = getIntent().getExtras().getString("SenderMobileNumber");
            senderId = getIntent().getExtras().getString("SenderId");
            tv_sender_mobile.setText(senderNumber);
            // An empty number sends the user back to search; an empty sender id back to the
            // sender, which reloads it.
            if (senderNumber.equals("")) {
                startActivity(new Intent(this, DMTSearchSender.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else if (senderId.equals("")) {
                CustomToast.getErrorToast(this, "Something wrong to create receiver");
                // Sending senderNumber along returns to the same sender rather than to the search
                // screen.
                BackKeyCaller.callWithValue(this, DMTSenderDetails.class, senderNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        et_receiver_name = findViewById(R.id.et_receiver_name);
        et_account_number = findViewById(R.id.et_account_number);
        et_ifsc_code = findViewById(R.id.et_ifsc_code);
        et_bank_name = findViewById(R.id.et_bank_name);
        tv_sender_mobile = findViewById(R.id.tv_sender_mobile);
        tv_submit = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);
        // Same filters as the sender name: 30 characters, upper case. IFSC codes are 11
        // characters, upper case.
        inputFiltersReceiverName[0] = new InputFilter.LengthFilter(30);
        inputFiltersReceiverName[1] = new InputFilter.AllCaps();
        et_receiver_name.setFilters(inputFiltersReceiverName);
        inputFiltersIfsc[0] = new InputFilter.LengthFilter(11);
        inputFiltersIfsc[1] = new InputFilter.AllCaps();
        et_ifsc_code.setFilters(inputFiltersIfsc);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_submit) {
            Util.closeKeyBoard(this);
            if (Util.isConnected(this)) {
                // Inputs are read only when a connection is present, so an offline click keeps the
                // values of the previous attempt.
                receiverName = et_receiver_name.getText().toString().trim();
                accountNumber = et_account_number.getText().toString().trim();
                ifsc = et_ifsc_code.getText().toString().trim();
                bankName = et_bank_name.getText().toString().trim();
                // Checks run in form order and stop at the first empty field, so only one toast
                // shows; with both name and IFSC blank, only the name message appears. The account
                // number and bank name get no format check here.
                if (Util.nullChecker(receiverName)) {
                    CustomToast.getErrorToast(this, "Receiver Name Cannot be empty");
                } else if (Util.nullChecker(accountNumber)) {
                    CustomToast.getErrorToast(this, "Account Number Cannot be empty");
                } else if (Util.nullChecker(ifsc)) {
                    CustomToast.getErrorToast(this, "IFSC Code Cannot be empty");
                } else if (Util.nullChecker(bankName)) {
                    CustomToast.getErrorToast(this, "Bank Name Cannot be empty");
                } else {
                    createReceiverServiceCall();
                }
            } else {
                CustomToast.getErrorToast(this, "Check internet connectivity");
            }
        } else if (view == ll_back_key) {
            BackKeyCaller.callWithValue(this, DMTSenderDetails.class, senderNumber);
        }
    }

    private void createReceiverServiceCall() {
        HashMap<String, String> data = new HashMap<>();
        data.put("senderId", senderId);
        data.put("name", receiverName);
        data.put("accountNumber", accountNumber);
        data.put("ifsc", ifsc);
        data.put("bankName", bankName);
        String url = UrlPaythroughApp.createReceiver;
        // The token goes with the request, and the response arrives in the listener below.
        new RawDataParserObjectRequest(this, url, data, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject data) {
                try {
                    Log.d("Receiver Add:", data.toString());
                    // A response that Util.getValidJsonData rejects goes to ResponseHelper as code
                    // 304 with API ERROR, and no key is read from it.
                    if (!Util.getValidJsonData(data)) {
                        ResponseHelper.callResponseHelper(DMTCreateReceiver.this, "304", "API ERROR");
                        return;
                    }

                    String responseCode = Util.checkKeyPart(data, "responseCode");
                    String responseMessage = Util.checkKeyPart(data, "responseMessage");

                    // As for the sender: 200 means handled, responseData.status "1" means added;
                    // any other status shows its description as a toast.
                    if (responseCode.equalsIgnoreCase("200")) {
                        // A 200 reply without a responseData object throws here; the catch only
                        // logs it, so the user sees nothing.
                        JSONObject responseData = data.getJSONObject("responseData");
                        String status = Util.checkKeyPart(responseData, "status");
                        if (status.equalsIgnoreCase("1")) {
                            // Passing senderNumber lets DMTSenderDetails reload the same sender
                            // after the dialog.
                            ResponseHelper.successDialogPopUpWithValue(DMTCreateReceiver.this, DMTSenderDetails.class, responseMessage, senderNumber);
                        } else {
                            String description = Util.checkKeyPart(responseData, "description");
                            Toast.makeText(DMTCreateReceiver.this, "" + description, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other code is handed unchanged to ResponseHelper, which decides what
                        // the user sees.
                        ResponseHelper.callResponseHelper(DMTCreateReceiver.this, responseCode, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same target and value as the on-screen back key.
        BackKeyCaller.callWithValue(this, DMTSenderDetails.class, senderNumber);
    }
}

/*
 * Looks up the status of a money-transfer transaction from the id the user types, and shows the
 * result on screen. onCreate loads the stored JWT, and findIds wires the submit and back controls.
 * onClick checks the id, then connectivity, before doReQuery posts the id with that token. A "200"
 * response is formatted into the status text view. Invalid responses and other codes go to
 * ResponseHelper. Back navigation goes to DMTSearchSender.
 */
package com.app.paythrough.activity.dmt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class DMTReQuery extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_back_key;
    EditText et_transaction_id;
    TextView tv_submit;
    TextView tv_re_query_status;
    String token = "";
    /**
     * Set from the input field on each submit, and read by doReQuery when it builds the request
     * body.
     */
    String transaction_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_requery);
        findIds();
        try {
            // If reading the preference throws, the exception is only logged and token keeps its
            // initial value.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        et_transaction_id = findViewById(R.id.et_transaction_id);
        tv_submit = findViewById(R.id.tv_submit);
        tv_re_query_status = findViewById(R.id.tv_re_query_status);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_submit) {
            Util.closeKeyBoard(this);
            transaction_id = et_transaction_id.getText().toString().trim();

            // The id is checked before connectivity, so an empty id gets its error even when the
            // device is offline.
            if (Util.viewNullValueChecker(et_transaction_id)) {
                CustomToast.getErrorToast(this, "Transaction Id can not be null");
            } else {
                try {
                    if (Util.isConnected(this)) {
                        Util.closeKeyBoard(this);
                        doReQuery();
                    } else {
                        CustomToast.getErrorToast(this, "Check internet connectivity");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (view == ll_back_key) {
            BackKeyCaller.call(this, DMTSearchSender.class);
        }
    }

    private void doReQuery() {
        HashMap<String, String> data = new HashMap<>();
        data.put("transId", transaction_id);
        String url = UrlPaythroughApp.createRequery;
        new RawDataParserObjectRequest(this, url, data, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject data) {
                try {
                    // A response that fails the validity check goes to ResponseHelper as code
                    // "304" with "API ERROR".
                    if (!Util.getValidJsonData(data)) {
                        ResponseHelper.callResponseHelper(DMTReQuery.this, "304", "API ERROR");
                        return;
                    }
                    String responseCode = Util.checkKeyPart(data, "responseCode");
                    String responseMessage = Util.checkKeyPart(data, "responseMessage");
                    // On "200", the three result fields are read from the top level of the
                    // response, not from a nested object.
                    if (responseCode.equals("200")) {
                        String apiTransId = Util.checkKeyPart(data, "apiTransId");
                        String status = Util.checkKeyPart(data, "paymentRemarks");
                        String description = Util.checkKeyPart(data, "bankRemarks");
                        // For example, apiTransId "T1", paymentRemarks "OK" and bankRemarks "Done"
                        // give three lines: "Trans Id: T1", "Remarks: OK" and "bankRemarks: Done".
                        String statusDescription = "Trans Id: " + apiTransId + "\nRemarks: " + status + "\nbankRemarks: " + description;
                        // Each successful query replaces the text of the one before.
                        tv_re_query_status.setText(statusDescription);
                    } else {
                        ResponseHelper.callResponseHelper(DMTReQuery.this, responseCode, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The system back key goes to DMTSearchSender, the same as the on-screen back control.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(this, DMTSearchSender.class);
    }
}

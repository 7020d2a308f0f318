/*
 * Collects a name for a remittance sender whose mobile number comes from the previous screen, and
 * registers that sender with the server. onCreate reads the stored JWT and the number, and findIds
 * wires the views. onClick checks connectivity and the name before createSenderServiceCall posts
 * the request, sending the token and number that onCreate set. On success with a remitter id, the
 * app moves on to DMTCreateReceiver with the number and id. Both back paths return to
 * DMTSearchSender.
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

public class DMTCreateSender extends AppCompatActivity implements View.OnClickListener {
    EditText et_sender_name;
    TextView tv_sender_mobile;
    TextView tv_submit;
    LinearLayout ll_back_key;
    String token = "";
    String senderNumber = "";
    String senderName = "";
    /**
     * Sized for the two filters findIds fills: the length limit at index 0, then upper-casing at
     * index 1.
     */
    InputFilter[] inputFiltersSenderName = new InputFilter[2];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_create_sender);
        findIds();
        try {
            // The token is read before the extras, so it is already set even if the number lookup
            // below throws.
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            // getExtras returns null when the intent carries no extras; the exception that follows
            // is only logged by the catch, leaving the screen open with senderNumber still empty.
            senderNumber = getIntent().getExtras().getString("SenderMobileNumber");
            tv_sender_mobile.setText(senderNumber);
            // An empty number sends the user back to the search screen, and finish drops this
            // screen from the back stack.
            if (senderNumber.equals("")) {
                startActivity(new Intent(this, DMTSearchSender.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findIds() {
        et_sender_name = findViewById(R.id.et_sender_name);
        tv_sender_mobile = findViewById(R.id.tv_sender_mobile);
        tv_submit = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);
        // Names are capped at 30 characters and upper-cased as typed, so typing "abc" leaves "ABC"
        // in the field.
        InputFilter.LengthFilter lengthFilterName = new InputFilter.LengthFilter(30);
        InputFilter.AllCaps allCapsName = new InputFilter.AllCaps();
        inputFiltersSenderName[0] = lengthFilterName;
        inputFiltersSenderName[1] = allCapsName;
        et_sender_name.setFilters(inputFiltersSenderName);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_submit) {
            Util.closeKeyBoard(this);
            if (Util.isConnected(this)) {
                // The trimmed name is stored before the empty check because
                // createSenderServiceCall reads this field, not the view.
                senderName = et_sender_name.getText().toString().trim();
                // When the helper reports the field empty, an error toast is shown and no request
                // is made.
                if (Util.viewNullValueChecker(et_sender_name)) {
                    CustomToast.getErrorToast(this, "Sender Name Cannot be empty");
                } else {
                    createSenderServiceCall();
                }
            } else {
                CustomToast.getErrorToast(this, "Check internet connectivity");
            }
        } else if (view == ll_back_key) {
            BackKeyCaller.call(this, DMTSearchSender.class);
        }
    }

    private void createSenderServiceCall() {
        // Besides the name and number, the body carries fixed address, pincode, city and state
        // values that this screen never asks the user for.
        HashMap<String, String> data = new HashMap<>();
        data.put("name", senderName);
        data.put("mobileNumber", senderNumber);
        data.put("address", "PATNA BIHAR");
        data.put("pincode", "800001");
        data.put("city", "PATNA");
        data.put("state", "BIHAR");
        String url = UrlPaythroughApp.createSender;
        new RawDataParserObjectRequest(this,url, data, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject data) {
                try {
                    Log.d("Sender Add:", data.toString());
                    // A response that fails the validity check goes to ResponseHelper with code
                    // "304" and "API ERROR", and nothing else is read from it.
                    if (!Util.getValidJsonData(data)) {
                        ResponseHelper.callResponseHelper(DMTCreateSender.this, "304", "API ERROR");
                        return;
                    }

                    String responseCode = Util.checkKeyPart(data, "responseCode");
                    String responseMessage = Util.checkKeyPart(data, "responseMessage");

                    // Only code "200" opens the nested responseData object. Any other code is
                    // passed to ResponseHelper together with the server's message.
                    if (responseCode.equalsIgnoreCase("200")) {
                        JSONObject responseData = data.getJSONObject("responseData");
                        String status = Util.checkKeyPart(responseData, "status");
                        // Status "1" means the sender was created. Any other status shows the
                        // server's description in a short toast, and the screen stays open for
                        // another try.
                        if (status.equalsIgnoreCase("1")) {
                            String senderId = Util.checkKeyPart(responseData, "remitterid");
                            // An empty remitter id ends the handling here, with no dialog or
                            // toast.
                            if (!senderId.equalsIgnoreCase("")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("SenderMobileNumber", senderNumber);
                                bundle.putString("SenderId", senderId);
                                // The number is put under the same "SenderMobileNumber" key that
                                // this activity reads, and the new id is put under "SenderId".
                                ResponseHelper.successDialogPopUpWithBundle(DMTCreateSender.this, DMTCreateReceiver.class, responseMessage, bundle);
                            }
                        } else {
                            String description = Util.checkKeyPart(responseData, "description");
                            Toast.makeText(DMTCreateSender.this, "" + description, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ResponseHelper.callResponseHelper(DMTCreateSender.this, responseCode, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The system back key takes the same BackKeyCaller route to DMTSearchSender as the on-screen
     * back control.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(this, DMTSearchSender.class);
    }
}

/*
 * Takes the sender number passed in "SenderMobileNumber" and repeats the search-sender request
 * used by DMTSearchSender. On "200" it fills the header texts from "SenderDetails" and builds
 * receiver models from "ReceiverDetails". The receiver count then drives three outcomes: whether
 * the receiver section is shown, whether the add or the maximum button is shown, and whether a "No
 * Receiver Found" toast appears. The senderId taken from that reply is the only thing that enables
 * the add-receiver path, which forwards the number and id to DMTCreateReceiver. An unregistered
 * number goes to DMTCreateSender, and back returns to DMTSearchSender.
 */
package com.app.paythrough.activity.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.adapter.DMTReceiverListAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.ReceiverListModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class DMTSenderDetails extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_sender_details);
        findIds();

        try {
            token = SharedHelper.fetchPreference(DMTSenderDetails.this, AppData.sharedPrefName, "JWTTOKEN");

            // When offline only a toast is shown. No request is made, so senderId stays "" and
            // pressing add receiver later hits the empty-id check.
            if (Util.isConnected(DMTSenderDetails.this)) {
                senderNumber = getIntent().getExtras().getString("SenderMobileNumber");

                // An empty number sends the user back to the search screen instead of querying the
                // server with it.
                if (senderNumber.equals("")) {
                    startActivity(new Intent(DMTSenderDetails.this, DMTSearchSender.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    searchSenderAPICall(senderNumber);
                }
            } else {
                CustomToast.getErrorToast(DMTSenderDetails.this, "Check internet connectivity");
            }
        } catch (Exception e) {
            // Any failure in this block, such as a missing extras bundle, is only printed, and the
            // screen stays with empty views.
            e.printStackTrace();
        }
    }

    RecyclerView rv_receivers;
    TextView tv_sender_name, tv_sender_mobile_number, tv_consuming_limit, tv_remaining_limit, tv_kyc_status;
    LinearLayout ll_add_receiver, ll_back_key, ll_max_receiver, ll_receiver_section;
    ReceiverListModel receiverListModel;

    private void findIds() {
        rv_receivers = findViewById(R.id.rv_receivers);
        tv_sender_name = findViewById(R.id.tv_sender_name);
        tv_sender_mobile_number = findViewById(R.id.tv_sender_mobile_number);
        tv_consuming_limit = findViewById(R.id.tv_consuming_limit);
        tv_remaining_limit = findViewById(R.id.tv_remaining_limit);
        tv_kyc_status = findViewById(R.id.tv_kyc_status);
        ll_add_receiver = findViewById(R.id.ll_add_receiver);
        ll_max_receiver = findViewById(R.id.ll_max_receiver);
        ll_receiver_section = findViewById(R.id.ll_receiver_section);
        ll_back_key = findViewById(R.id.ll_back_key);
        ll_add_receiver.setOnClickListener(this);
        ll_max_receiver.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        // The list is laid out vertically, and its adapter is attached only after a reply with at
        // least one receiver.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(DMTSenderDetails.this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_receivers.setLayoutManager(mLinearLayoutManager);
    }

    String token = "", senderNumber = "";

    @Override
    public void onClick(View v) {
        if (v == ll_add_receiver) {
            // senderId is "" until a "200" reply sets it, so this guards against adding a receiver
            // before the sender loaded or after a failed load.
            if (senderId.equals("")) {
                CustomToast.getErrorToast(DMTSenderDetails.this, "Something wrong to create receiver");
                return;
            }

            if (Util.isConnected(DMTSenderDetails.this)) {
                Intent intent = new Intent(DMTSenderDetails.this, DMTCreateReceiver.class);
                Bundle bundle = new Bundle();
                bundle.putString("SenderMobileNumber", senderNumber);
                bundle.putString("SenderId", senderId);
                intent.putExtras(bundle);
                startActivity(intent);
                // Unlike the other transitions here, this one slides in from the left, and this
                // screen finishes, so the new screen replaces it.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            } else {
                // The offline case reuses the same message as the missing-id case.
                CustomToast.getErrorToast(DMTSenderDetails.this, "Something wrong to create receiver");
            }
        } else if (v == ll_max_receiver) {
            CustomToast.getErrorToast(DMTSenderDetails.this, "You have reached maximum receiver");
        } else if (v == ll_back_key) {
            BackKeyCaller.call(this, DMTSearchSender.class);
        }
    }

    /**
     * Starts as an empty list but is replaced on every reply and may be set to null, so each
     * reader below checks for null first.
     */
    ArrayList<ReceiverListModel> arrListReceiver = new ArrayList<ReceiverListModel>();
    String senderName = "", senderMobileNumber = "", consumingLimit = "", remainingLimit = "", kycStatus = "";
    String senderId = "", csrId = "", senderStatus = "";

    private void searchSenderAPICall(final String senderNumber) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber", senderNumber);

        new RawDataParserObjectRequest(DMTSenderDetails.this, UrlPaythroughApp.serachSender, hashMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (!Util.getValidJsonData(response)) {
                        ResponseHelper.callResponseHelper(DMTSenderDetails.this, "304", "API ERROR");
                        return;
                    }

                    String responseCode = Util.checkKeyPart(response, "responseCode");
                    String responseMessage = Util.checkKeyPart(response, "responseMessage");

                    if (responseCode.equals("200")) {
                        // getJSONObject throws if "SenderDetails" is missing. The catch below then
                        // swallows it before any view is updated.
                        JSONObject jsonObjectSenderDetails = response.getJSONObject("SenderDetails");
                        senderName = Util.checkKeyPart(jsonObjectSenderDetails, "name");
                        csrId = Util.checkKeyPart(jsonObjectSenderDetails, "csrId");
                        senderId = Util.checkKeyPart(jsonObjectSenderDetails, "senderId");
                        senderMobileNumber = Util.checkKeyPart(jsonObjectSenderDetails, "mobileNumber");
                        // The labels are prefixed here, so the stored limit and KYC fields hold
                        // display strings, not raw values.
                        consumingLimit = "Consuming: " + Util.checkKeyPart(jsonObjectSenderDetails, "consumedLimit");
                        remainingLimit = "Remaining: " + Util.checkKeyPart(jsonObjectSenderDetails, "remainingLimit");
                        kycStatus = "Kyc: " + Util.checkKeyPart(jsonObjectSenderDetails, "kycStatus");
                        senderStatus = Util.checkKeyPart(jsonObjectSenderDetails, "status");

                        tv_sender_name.setText(senderName);
                        tv_sender_mobile_number.setText(senderMobileNumber);
                        tv_consuming_limit.setText(consumingLimit);
                        tv_remaining_limit.setText(remainingLimit);
                        tv_kyc_status.setText(kycStatus);

                        // A fresh list per reply keeps a repeated call from appending to receivers
                        // from an earlier reply.
                        arrListReceiver = new ArrayList<ReceiverListModel>();
                        JSONArray jsonArrayReceiverDetails;

                        // get throws if "ReceiverDetails" is absent. In that case the header texts
                        // are already set, but section and button visibility stay as they were.
                        Object receiverObject = response.get("ReceiverDetails");

                        // The reply may carry receivers as an object, array, string or other
                        // value. Only an array produces entries, and every other form becomes
                        // null, which the checks below treat like an empty list.
                        if (receiverObject instanceof JSONObject) {
                            arrListReceiver = null;
                        } else if (receiverObject instanceof JSONArray) {
                            jsonArrayReceiverDetails = response.getJSONArray("ReceiverDetails");

                            for (int i = 0; i < jsonArrayReceiverDetails.length(); i++) {
                                JSONObject jsonObject = jsonArrayReceiverDetails.getJSONObject(i);

                                // The shared field receives a new instance on each pass, so every
                                // list entry is a distinct object.
                                receiverListModel = new ReceiverListModel();
                                receiverListModel.setName(Util.checkKeyPart(jsonObject, "name"));
                                receiverListModel.setReceiverId(Util.checkKeyPart(jsonObject, "receiverId"));
                                receiverListModel.setAccountNumber(Util.checkKeyPart(jsonObject, "accountNumber"));
                                receiverListModel.setIfsc(Util.checkKeyPart(jsonObject, "ifsc"));
                                receiverListModel.setApproved_status(Util.checkKeyPart(jsonObject, "status"));
                                arrListReceiver.add(receiverListModel);
                            }
                        } else if (receiverObject instanceof String) {
                            // Both branches set null, so any string value, "[]" or not, ends with
                            // no receivers.
                            if (Util.checkKeyPart(response, "ReceiverDetails").equals("[]")) {
                                arrListReceiver = null;
                            } else {
                                arrListReceiver = null;
                            }
                        } else {
                            arrListReceiver = null;
                        }

                        // Null and empty are handled alike: for example, zero receivers hides the
                        // section.
                        if (arrListReceiver == null || arrListReceiver.size() < 1) {
                            ll_receiver_section.setVisibility(View.GONE);
                        } else {
                            ll_receiver_section.setVisibility(View.VISIBLE);
                        }

                        // The cutoff is 10 receivers. For example, 9 receivers or null shows the
                        // add button, while 10 or more hides it and shows the maximum button,
                        // whose tap only shows a toast.
                        if (arrListReceiver == null || arrListReceiver.size() < 10) {
                            ll_add_receiver.setVisibility(View.VISIBLE);
                            ll_max_receiver.setVisibility(View.GONE);
                        } else {
                            ll_add_receiver.setVisibility(View.GONE);
                            ll_max_receiver.setVisibility(View.VISIBLE);
                        }

                        if (arrListReceiver == null || arrListReceiver.size() < 1) {
                            CustomToast.getErrorToast(DMTSenderDetails.this, "No Receiver Found");
                        } else {
                            try {
                                // The adapter is given the sender number, sender id and token
                                // along with the list, so rows have the same context this screen
                                // used.
                                rv_receivers.setAdapter(new DMTReceiverListAdapter(DMTSenderDetails.this, arrListReceiver, senderMobileNumber, senderId, token));
                                // Turning off nested scrolling lets the list move with its
                                // enclosing scrolling layout rather than scroll on its own.
                                rv_receivers.setNestedScrollingEnabled(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (responseCode.equals("204") && responseMessage.equals("Mobile Number not Register")) {
                        startActivity(new Intent(DMTSenderDetails.this, DMTCreateSender.class)
                                .putExtra("SenderMobileNumber", senderNumber));

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    } else {
                        ResponseHelper.callResponseHelper(DMTSenderDetails.this, responseCode, responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back button goes to the same screen as the on-screen back key.
        BackKeyCaller.call(this, DMTSearchSender.class);
    }
}

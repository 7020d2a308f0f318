/*
 * Confirms and sends a money transfer from a sender to a chosen receiver. onCreate reads the
 * sender, receiver and transfer details from the launching intent, along with a saved JWT token,
 * and shows them as labels, so the user types only the amount. A tap on ll_transfer checks
 * connectivity and the amount, then opens a confirm dialog whose OK button passes senderId,
 * receiverId and amount with the token to the pay URL. On a "200" reply the reply fields are
 * copied into extras for DMTReceipt and this screen finishes. Both back paths return to
 * DMTSenderDetails with the sender number.
 */
package com.app.paythrough.activity.dmt;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

public class DMTTransferMoney extends AppCompatActivity
        implements View.OnClickListener {

    TextView tv_sender_number,tv_receiver_name,tv_transfer_type,tv_account_number,
            tv_ifsc_code;

    LinearLayout ll_transfer,ll_back_key;

    EditText et_amount;

    /**
     * Filled from intent extras in onCreate, except amount, which onClick reads from et_amount
     * just before the dialog opens; the OK handler sends whatever these hold at the moment it
     * runs.
     */
    String senderNumber = "",senderId = "",receiverName = "",receiverId = "",
            receiverAccount = "",receiverIFSC = "",transferType = "",amount = "";

    /**
     * Allows digits only, with no sign, point or spaces: "500" passes, while "50.5" and "-5" fail.
     * The * also matches an empty string, so this pattern alone does not reject a blank amount.
     */
    String checkNumberFormat = "^[0-9]*$";

    /**
     * Kept as a field so transferDialogConfirm can check whether the previous dialog is still
     * showing.
     */
    Dialog dialog;

    /**
     * Sent with the pay request; it stays empty if reading the preference throws.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_transfer_money);

        findIds();

        try{
            // Read once per onCreate under the key "JWTTOKEN", so a token stored later is not seen
            // until this screen is created again.
            token =  SharedHelper.fetchPreference(
                     this, AppData.sharedPrefName,"JWTTOKEN");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // A missing bundle, or a missing SenderId or ReceiverId extra, throws here or at the
            // id check below. The catch only prints the trace, so in that case no label is filled.
            Bundle bundle = getIntent().getExtras();

            senderNumber = bundle.getString("SenderMobileNumber");
            senderId = bundle.getString("SenderId");
            receiverId = bundle.getString("ReceiverId");
            receiverName = bundle.getString("ReceiverName");
            receiverAccount = bundle.getString("ReceiverAccount");
            receiverIFSC = bundle.getString("ReceiverIFSC");
            transferType = bundle.getString("TransferType");

            // With an empty id there is no one to send to, so the user is sent back to
            // DMTSenderDetails with the sender number. finish() does not end this method, so the
            // labels below are still set.
            if (senderId.equals("") || receiverId.equals("")){
                CustomToast.getErrorToast(DMTTransferMoney.this,"Something wrong to transfer money");
                Intent intent = new Intent(DMTTransferMoney.this,DMTSenderDetails.class);
                intent.putExtra("SenderMobileNumber",senderNumber);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }

            tv_sender_number.setText(senderNumber);
            tv_receiver_name.setText(receiverName);
            tv_account_number.setText(receiverAccount);
            tv_ifsc_code.setText(receiverIFSC);
            tv_transfer_type.setText(transferType);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    private void findIds() {
        tv_sender_number = findViewById(R.id.tv_sender_number);
        tv_receiver_name = findViewById(R.id.tv_receiver_name);
        tv_transfer_type = findViewById(R.id.tv_transfer_type);
        tv_account_number = findViewById(R.id.tv_account_number);
        tv_ifsc_code = findViewById(R.id.tv_ifsc_code);
        ll_transfer = findViewById(R.id.ll_transfer);
        et_amount = findViewById(R.id.et_amount);
        ll_back_key = findViewById(R.id.ll_back_key);

        // Both clickable rows go to the activity's onClick, which tells them apart by comparing
        // view references.
        ll_transfer.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_transfer){
            Util.closeKeyBoard(DMTTransferMoney.this);

            // Connectivity is checked before the amount, so an offline user sees only the
            // connectivity toast.
            if (Util.isConnected(DMTTransferMoney.this)){
                amount = et_amount.getText().toString().trim();
                // Each failed check shows a toast and returns before the dialog opens, so no
                // request is built.
                if (Util.nullChecker(amount)){
                    CustomToast.getErrorToast(DMTTransferMoney.this, "Amount cannot be null");
                    return;
                }
                if (!amount.matches(checkNumberFormat)){
                    CustomToast.getErrorToast(DMTTransferMoney.this,"Amount should be number only");
                    return;
                }

                // Money goes out only from the dialog's OK button; this call just shows the
                // prompt.
                transferDialogConfirm();

            }else {
                CustomToast.getErrorToast(DMTTransferMoney.this,"Check Internet Connectivity");
            }
        }else if (v == ll_back_key){
            BackKeyCaller.callWithValue(DMTTransferMoney.this, DMTSenderDetails.class,senderNumber);
        }
    }

    private void transferDialogConfirm() {
        // A second tap while the dialog is open opens no second one, so OK and cancel always
        // dismiss the dialog they belong to.
        if (dialog != null && dialog.isShowing()){
            return;
        }
        dialog = new Dialog(DMTTransferMoney.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        // Cancelable, so the back key closes the dialog as btn_cancel does, and nothing is sent.
        dialog.setCancelable(true);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);

        tv_message.setText("Do You Want To Continue This Transaction ?");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; the three values are then handed to payMoney as the
                // request's key-value map under these field names.
                dialog.dismiss();
                HashMap<String, String> map = new HashMap<>();
                map.put("senderId",senderId);
                map.put("receiverId",receiverId);
                map.put("amount",amount);

                payMoney(token,map);

            }
        });

        dialog.show();

    }

    /**
     * Sends map with jwt to UrlPaythroughApp.pay, and the listener handles the reply in one of
     * three ways: invalid JSON, a non-200 code, or success, which opens DMTReceipt.
     */
    private void payMoney(String jwt, HashMap<String,String> map) {
        new RawDataParserObjectRequest(DMTTransferMoney.this, UrlPaythroughApp.pay, map,
                jwt, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                Log.d("TRANSFER",jsonObject.toString());
                try{
                    // When Util.getValidJsonData rejects the reply, there is no server code to
                    // show, so the fixed pair "304" and "API ERROR" goes to ResponseHelper.
                    if (!Util.getValidJsonData(jsonObject)){
                        ResponseHelper.callResponseHelper(DMTTransferMoney.this,
                                "304","API ERROR");
                        return;
                    }
                    String responseCode = Util.checkKeyPart(jsonObject,"responseCode");
                    String responseMessage = Util.checkKeyPart(jsonObject,"responseMessage");
                    // Any code other than "200", compared ignoring case, is passed with the
                    // server's message to ResponseHelper, and no receipt opens. For example, a
                    // "500" stops here.
                    if (!responseCode.equalsIgnoreCase("200")){
                        ResponseHelper.callResponseHelper(DMTTransferMoney.this,
                                responseCode,responseMessage);
                        return;
                    }
                    // The transfer is done once the code is "200", so an absent object only leaves
                    // its receipt fields empty (optJSONObject gives null, read as "") and the
                    // receipt still opens.
                    JSONObject response_data = jsonObject.optJSONObject("responseData");
                    JSONObject requery_data = jsonObject.optJSONObject("requeryResponse");
                    JSONObject apiresponse_data = jsonObject.optJSONObject("apiResponse");

                    // Each extra pairs a receipt key, on the left, with a JSON key, on the right.
                    // Util.checkKeyPart reads that key from the top-level reply or from one of the
                    // three nested objects.
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceType",
                            Util.checkKeyPart(jsonObject,"transactionType"));
                    bundle.putString("paymentStatus",
                            Util.checkKeyPart(jsonObject,"paymentStatus"));
                    bundle.putString("paymentRemarks",
                            Util.checkKeyPart(jsonObject,"paymentRemarks"));
                    bundle.putString("imps_csr_id",
                            Util.checkKeyPart(requery_data,"bcagent"));
                    bundle.putString("imps_agent_name",
                            Util.checkKeyPart(requery_data,"bcagentname"));
                    bundle.putString("imps_sender_name",
                            Util.checkKeyPart(requery_data,"remittername"));
                    bundle.putString("imps_sender_mobile_number",
                            Util.checkKeyPart(requery_data,"remittermblno"));
                    bundle.putString("imps_receiver_name",
                            Util.checkKeyPart(requery_data,"beneficiaryname"));
                    bundle.putString("imps_bank_name",
                            Util.checkKeyPart(requery_data,"bank"));
                    bundle.putString("imps_ifsc_code",
                            Util.checkKeyPart(requery_data,"ifsccode"));
                    bundle.putString("imps_account_number",
                            Util.checkKeyPart(requery_data,"accountnumber"));
                    bundle.putString("imps_branch",
                            Util.checkKeyPart(requery_data,"branch"));
                    bundle.putString("trans_date",
                            Util.checkKeyPart(requery_data,"transactondt"));
                    bundle.putString("requery_sender_name",
                            Util.checkKeyPart(apiresponse_data,"requerySenderName"));
                    bundle.putString("requery_mobile_number",
                            Util.checkKeyPart(apiresponse_data,"requeryMobileNumber"));
                    bundle.putString("requery_receiver_name",
                            Util.checkKeyPart(apiresponse_data,"requeryReceiverName"));
                    bundle.putString("requery_bank_name",
                            Util.checkKeyPart(apiresponse_data,"requeryBankName"));
                    bundle.putString("requery_account_number",
                            Util.checkKeyPart(apiresponse_data,"requeryAccountNumber"));
                    bundle.putString("requery_Ifsc_code",
                            Util.checkKeyPart(apiresponse_data,"requeryIfscCode"));
                    bundle.putString("channelpartnerrefno",
                            Util.checkKeyPart(response_data,"channelpartnerrefno"));
                    bundle.putString("RBLtransactionid",
                            Util.checkKeyPart(response_data,"RBLtransactionid"));
                    bundle.putString("status",
                            Util.checkKeyPart(response_data,"status"));
                    bundle.putString("amount",
                            Util.checkKeyPart(response_data,"amount"));
                    bundle.putString("servicecharge",
                            Util.checkKeyPart(response_data,"servicecharge"));
                    bundle.putString("grossamount",
                            Util.checkKeyPart(response_data,"grossamount"));
                    bundle.putString("remarks",
                            Util.checkKeyPart(response_data,"remarks"));
                    bundle.putString("bankrefno",
                            Util.checkKeyPart(response_data,"bankrefno"));
                    bundle.putString("dynamic_content_value",
                            Util.checkKeyPart(response_data,"NPCIResponsecode"));
                    // A fixed label paired with the NPCIResponsecode value above, so the receipt
                    // extras carry both a name and a value for this field.
                    bundle.putString("dynamic_content_Name","NPCIResponseCode");
                    String KYCStatusNumber = Util.checkKeyPart(response_data,"kycstatus");
                    // Only the exact string "1" gives YES; any other value, such as "0" or "2",
                    // gives NO.
                    if (KYCStatusNumber.equals("1")){
                        bundle.putString("KYCStatus","YES");
                    }else {
                        bundle.putString("KYCStatus","NO");
                    }

                    Intent intent = new Intent(DMTTransferMoney.this,DMTReceipt.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing removes this form from the back stack, so leaving the receipt does
                    // not land on it again.
                    finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as ll_back_key and carries senderNumber to
        // DMTSenderDetails.
        BackKeyCaller.callWithValue(DMTTransferMoney.this, DMTSenderDetails.class,senderNumber);
    }
}

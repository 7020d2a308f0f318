/*
 * Shows a sender's saved receivers in a RecyclerView and drives three actions per row: opening the
 * transfer screen for an approved receiver, and an OTP round trip to verify or delete a receiver.
 * Verify and delete both first ask the server to send an OTP to the sender's phone. On success
 * they open one shared dialog whose submit button posts the typed OTP to the endpoint chosen by an
 * action flag. Every request goes through RawDataParserObjectRequest with the token given at
 * construction. The dialog field is shared state: openOTPDialog sets it and the OTP-submit
 * response handler later dismisses it.
 */
package com.app.paythrough.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.dmt.DMTSenderDetails;
import com.app.paythrough.activity.dmt.DMTTransferMoney;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.model.ReceiverListModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class DMTReceiverListAdapter extends RecyclerView.Adapter<DMTReceiverListAdapter.ViewHolder> {
    Context context;
    /**
     * Backing list for every row; binding and getItemCount read it without a null check, so the
     * five-argument constructor has to be used before the adapter is attached.
     */
    ArrayList<ReceiverListModel> arrlist_reciver;

    /**
     * The sender id goes into the params of every request. The phone number is used only in
     * messages and in the bundle passed to the transfer screen and the success popup.
     */
    String senderId = "", senderPhoneNumber = "";
    /**
     * Passed unchanged to every request; the JWTTOKEN saved from responses goes to shared
     * preferences only and never replaces this field.
     */
    String token = "";
    /**
     * dialog holds the most recently opened OTP dialog so that response handlers can close it.
     */
    Dialog dialog, delete_dialog;

    /**
     * Caches the row views; the verify and transfer sections are alternatives, and binding shows
     * exactly one of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_verify_section, ll_transfer_money, ll_delete;
        TextView tv_receiver_name, tv_account_number, tv_ifsc_code;

        public ViewHolder(View view) {
            super(view);
            ll_verify_section = view.findViewById(R.id.ll_verify_section);
            ll_transfer_money = view.findViewById(R.id.ll_transfer_money);
            ll_delete = view.findViewById(R.id.ll_delete);

            tv_receiver_name = view.findViewById(R.id.tv_receiver_name);
            tv_account_number = view.findViewById(R.id.tv_account_number);
            tv_ifsc_code = view.findViewById(R.id.tv_ifsc_code);
        }
    }

    /**
     * Leaves the receiver list null, so getItemCount would throw if this adapter were attached as
     * is.
     */
    public DMTReceiverListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Note the argument order: phone number before sender id, which is the reverse of the field
     * declaration.
     */
    public DMTReceiverListAdapter(Context context, ArrayList<ReceiverListModel> arrlist_reciver,
                                  String senderPhoneNumber, String senderId, String token) {
        this.context = context;
        this.arrlist_reciver = arrlist_reciver;
        this.senderId = senderId;
        this.senderPhoneNumber = senderPhoneNumber;
        this.token = token;
    }

    @Override
    public DMTReceiverListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dmt_receiver_view_items, parent, false);

        return new DMTReceiverListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DMTReceiverListAdapter.ViewHolder holder, final int position) {
        holder.tv_receiver_name.setText(arrlist_reciver.get(position).getName());
        holder.tv_account_number.setText(arrlist_reciver.get(position).getAccountNumber());
        holder.tv_ifsc_code.setText(arrlist_reciver.get(position).getIfsc());

        // An approved status of "0" shows the verify section and hides transfer; any other value
        // shows transfer instead. The status must not be null, since equals is called on it.
        if (arrlist_reciver.get(position).getApproved_status().equals("0")) {
            holder.ll_verify_section.setVisibility(View.VISIBLE);
            holder.ll_transfer_money.setVisibility(View.GONE);
        } else {
            holder.ll_verify_section.setVisibility(View.GONE);
            holder.ll_transfer_money.setVisibility(View.VISIBLE);
        }

        // The listeners capture the position as it was at bind time, so they rely on rows being
        // rebound whenever items shift.
        holder.ll_transfer_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transfer screen opens only while connected; otherwise only an error toast
                // appears.
                if (Util.isConnected(context)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SenderMobileNumber", senderPhoneNumber);
                    bundle.putString("SenderId", senderId);
                    bundle.putString("ReceiverId", arrlist_reciver.get(position).getReceiverId());
                    bundle.putString("ReceiverName", arrlist_reciver.get(position).getName());
                    bundle.putString("ReceiverAccount", arrlist_reciver.get(position).getAccountNumber());
                    bundle.putString("ReceiverIFSC", arrlist_reciver.get(position).getIfsc());
                    // The transfer type is always sent as IMPS from this screen.
                    bundle.putString("TransferType", "IMPS");

                    // The context is cast to Activity to start the transfer screen with a slide
                    // animation and then finish the current screen, so the list is not left on the
                    // back stack.
                    Intent intent = new Intent(context, DMTTransferMoney.class);
                    intent.putExtras(bundle);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    ((Activity) context).finish();
                } else {
                    CustomToast.getErrorToast(context, "Check Internet Connectivity");
                }
            }
        });

        // callingFlag is true here, so a successful OTP request opens the OTP dialog in
        // "VerifyReceiver" mode.
        holder.ll_verify_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("senderId", senderId);
                params.put("receiverId", arrlist_reciver.get(position).getReceiverId());
                userVerifyServiceCall(params, position, true);
            }
        });

        // Same flow as verify but against the delete endpoint, opening the dialog in
        // "DeleteReceiver" mode.
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("senderId", senderId);
                params.put("receiverId", arrlist_reciver.get(position).getReceiverId());
                callDeleteReceiverService(params, position, true);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrlist_reciver.size();
    }


    /**
     * Asks the resendOtp endpoint to send an OTP for this sender and receiver. From a row click,
     * callingFlag is true and success opens the dialog. From the dialog's send button it is false,
     * so a resend does not stack a second dialog. Success needs responseCode "200" and
     * responseData.status "1"; otherwise the server's description or message is toasted.
     */
    private void userVerifyServiceCall(HashMap<String, String> params, final int position, final boolean callingFlag) {
        new RawDataParserObjectRequest(context, UrlPaythroughApp.resendOtp, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    // A response that fails the JSON validity check is reported through
                    // ResponseHelper with code "304" and processing stops.
                    if (!Util.getValidJsonData(jsonObject)) {
                        ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                        return;
                    }
                    String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                    String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                    String jwt_token = Util.checkKeyPart(jsonObject, "JWTTOKEN");
                    // JWTTOKEN is stored even when responseCode is not "200".
                    SharedHelper.savePreference(context, AppData.sharedPrefName, "JWTTOKEN", jwt_token);   // Saving auth token
                    if (responseCode.equalsIgnoreCase("200")) {
                        JSONObject objResponseData = jsonObject.getJSONObject("responseData");
                        String status = objResponseData.getString("status");
                        if (status.equalsIgnoreCase("1")) {
                            CustomToast.getSuccessToast(context, "OTP has been sent to : " + senderPhoneNumber);
                            if (callingFlag) {
                                openOTPDialog(position, "VerifyReceiver");
                            }
                        } else {
                            String description = objResponseData.getString("description");
                            Toast.makeText(context, "" + description, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "" + responseMessage, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests a delete OTP. Unlike verify, only responseCode "200" is checked, with no
     * responseData status, before showing the OTP-sent toast and, when callingFlag is true,
     * opening the dialog.
     */
    private void callDeleteReceiverService(HashMap<String, String> params, final int position, final boolean callingFlag) {
        new RawDataParserObjectRequest(context, UrlPaythroughApp.deleteReceiver, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    if (!Util.getValidJsonData(jsonObject)) {
                        ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                        return;
                    }
                    String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                    String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                    String jwt_token = Util.checkKeyPart(jsonObject, "JWTTOKEN");
                    SharedHelper.savePreference(context, AppData.sharedPrefName, "JWTTOKEN", jwt_token);
                    if (responseCode.equalsIgnoreCase("200")) {
                        CustomToast.getSuccessToast(context, "OTP has been sent to : " + senderPhoneNumber);
                        if (callingFlag) {
                            openOTPDialog(position, "DeleteReceiver");
                        }
                    } else {
                        Toast.makeText(context, "" + responseMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on every call and stores it in the dialog field. actionFlag decides
     * three things: the header text, which endpoint the send button re-requests, and which
     * endpoint submit posts to. An unknown flag leaves the header as laid out and makes both
     * buttons do nothing beyond the blank check and dismiss.
     */
    private void openOTPDialog(final int position, String actionFlag) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.receiver_varification_otp_screen);

        // Cancelable, so back or an outside tap can close it without submitting.
        dialog.setCancelable(true);

        TextView tv_receiver_name = dialog.findViewById(R.id.tv_receiver_name);
        final TextView btn_send_otp = dialog.findViewById(R.id.btn_send_otp);
        final TextView btn_submit_otp = dialog.findViewById(R.id.btn_submit_otp);
        TextView tv_popup_header = dialog.findViewById(R.id.tv_popup_header);

        final EditText et_otp = dialog.findViewById(R.id.et_otp);

        if (actionFlag.equalsIgnoreCase("VerifyReceiver")) {
            tv_popup_header.setText("Validate Receiver");
        } else if (actionFlag.equalsIgnoreCase("DeleteReceiver")) {
            tv_popup_header.setText("Delete Receiver");
        }
        tv_receiver_name.setText("Send OTP To : " + senderPhoneNumber);

        // The submit button is forced visible regardless of the layout's default, so the user can
        // enter an OTP already sent.
        btn_submit_otp.setVisibility(View.VISIBLE);
        // Resends the OTP through the same endpoint that opened the dialog, passing false so the
        // current dialog stays the only one.
        btn_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("senderId", senderId);
                params.put("receiverId", arrlist_reciver.get(position).getReceiverId());

                if (actionFlag.equalsIgnoreCase("VerifyReceiver")) {
                    userVerifyServiceCall(params, position, false);
                } else if (actionFlag.equalsIgnoreCase("DeleteReceiver")) {
                    callDeleteReceiverService(params, position, false);
                }
            }
        });

        btn_submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String et_otp_text = et_otp.getText().toString().trim();
                // Input is trimmed first, so an OTP of only spaces is rejected locally without a
                // request.
                if (et_otp_text.equals("")) {
                    CustomToast.getErrorToast(context, "OTP can not be blank");
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("senderId", senderId);
                    params.put("receiverId", arrlist_reciver.get(position).getReceiverId());
                    params.put("otp", et_otp_text);
                    // requestUrl is used only on the verify path; the delete path posts to its own
                    // OTP endpoint.
                    String requestUrl = UrlPaythroughApp.validateOtp;
                    if (actionFlag.equalsIgnoreCase("VerifyReceiver")) {
                        submitOtpSection(params, requestUrl);
                    } else if (actionFlag.equalsIgnoreCase("DeleteReceiver")) {
                        deleteReceiverOTPSection(params, position);
                    }
                    // The dialog closes as soon as the request is issued, before any response
                    // arrives.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Posts the OTP to the given validation URL. On responseCode "200" with status "1" it hands
     * DMTSenderDetails, the server message and the sender phone to ResponseHelper's success popup.
     * Any other outcome toasts the description or message. Unlike the OTP-request calls, this
     * handler does not store JWTTOKEN.
     */
    private void submitOtpSection(HashMap<String, String> params, String validateOtpUrl) {
        new RawDataParserObjectRequest(context, validateOtpUrl, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    if (!Util.getValidJsonData(jsonObject)) {
                        ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                        return;
                    }
                    String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                    String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                    if (responseCode.equalsIgnoreCase("200")) {
                        JSONObject objResponseData = jsonObject.getJSONObject("responseData");
                        String status = objResponseData.getString("status");
                        if (status.equalsIgnoreCase("1")) {
                            dialog.dismiss();
                            ResponseHelper.successDialogPopUpWithValue(context, DMTSenderDetails.class, responseMessage, senderPhoneNumber);
                        } else {
                            dialog.dismiss();
                            String description = objResponseData.getString("description");
                            Toast.makeText(context, "" + description, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(context, "" + responseMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirms a delete with the OTP; only on responseCode "200" is the row removed locally, so
     * the list matches the server only after success.
     */
    private void deleteReceiverOTPSection(HashMap<String, String> params, final int position) {
        new RawDataParserObjectRequest(context, UrlPaythroughApp.deleteReceiverOTP, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject jsonObject) {
                try {
                    if (!Util.getValidJsonData(jsonObject)) {
                        ResponseHelper.callResponseHelper(context, "304", "API ERROR");
                        return;
                    }
                    String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
                    String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
                    if (responseCode.equalsIgnoreCase("200")) {
                        // Removing the item, then notifying the removal and the following range,
                        // makes later rows rebind with their new positions. For example, deleting
                        // position 1 of 5 leaves 4 items, and the rows at 2–4 move to 1–3. Their
                        // click listeners must capture the new indices, or they would act on the
                        // wrong receiver.
                        arrlist_reciver.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, arrlist_reciver.size());
                        CustomToast.getSuccessToast(context, "Receiver deleted successfully");

                    } else {
                        Toast.makeText(context, "" + responseMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}

/*
 * Runs a mobile recharge form in three steps (number, circle, then plan amount), ending in a
 * confirmed payment request. Typing a tenth digit fetches the circle list into a popup. Any text
 * placed in tv_circle fires a second watcher that fetches plans into another popup, which is given
 * tv_amount. Submit checks that all three fields are filled and shows a confirmation dialog; only
 * its OK button sends the payment call, whose success opens RechargeReceipt with the response plus
 * stored user details. The token and vendor names read in onCreate are shared by every request,
 * and all three requests post to the same recharge URL, told apart by the apiMethod parameter.
 */
package com.app.paythrough.activity.recharge.vodafone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.recharge.RechargeReceipt;
import com.app.paythrough.activity.recharge.VendorList;
import com.app.paythrough.adapter.RechargeCircleListAdapter;
import com.app.paythrough.adapter.RechargeFetchPlanAdapter;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.model.RechargeCircleListModal;
import com.app.paythrough.model.RechargeFetchPlanModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class Recharge extends AppCompatActivity implements View.OnClickListener {
    EditText et_mobile_number;
    RechargeCircleListModal rechargeCircleListModal;
    RechargeFetchPlanModel rechargeFetchPlanModel;
    ImageView iv_back_plan,iv_back_circle;
    TextView tv_circle,tv_amount,tv_submit;
    LinearLayout ll_back_key;
    /**
     * Filled from shared preferences in onCreate and left as empty strings if that read throws;
     * token goes with every request, while payId and companyName are only copied into the payment
     * receipt JSON.
     */
    String token="";
    String payId="";
    String companyName="";
    /**
     * Each fetch replaces these with new lists before sending, so a second fetch never appends to
     * the results of the first; the list object is then handed to the popup adapter.
     */
    ArrayList<RechargeCircleListModal> arrayListCircle = new ArrayList<>();
    ArrayList<RechargeFetchPlanModel> arrayListPlans = new ArrayList<>();
    //vodafone
    String vendorNameSmall = "";
    /**
     * Both are set in onCreate: the lowercase form is sent as the payment vendor, the caps form is
     * shown in the confirmation and passed to the receipt.
     */
    String vendorNameCaps = "";
    /**
     * apiMethod values for the two lookup requests; the payment request uses its own literal
     * method name instead.
     */
    String fetchCircleMethod = "fetchVodafoneCircle";
    String fetchPlanMethod = "fetchVodafonePlan";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.recharge_vodafone);
        // Views must be bound before the watchers below are attached to et_mobile_number and
        // tv_circle, or those calls would hit null fields.
        findIds();

        try{
            token = SharedHelper.fetchPreference(Recharge.this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(Recharge.this, AppData.sharedPrefName, "CSRID");
            companyName = SharedHelper.fetchPreference(Recharge.this, AppData.sharedPrefName, "COMPANY");
            vendorNameSmall = AppData.rechargeVendorName;
            // With no vendor chosen earlier the screen falls back to vodafone/VODAFONE; otherwise
            // the caps form is derived, e.g. "abc" gives "ABC".
            if(Util.nullChecker(vendorNameSmall)){
                vendorNameSmall = "vodafone";
                vendorNameCaps = "VODAFONE";
            }else{
                vendorNameCaps = vendorNameSmall.toUpperCase();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        //stage 1 of mobile number field validation
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, but only text exactly 10 characters long is validated, so
                // typing digits one to nine does nothing and the tenth digit triggers one circle
                // fetch.
                String mobile = et_mobile_number.getText().toString();
                //prevent repeated api call..only call api when enter 10 digit number
                if(mobile.length() == 10){
                    //check if valid or not
                    if(Util.isValidPhoneNumber(mobile)){
                        loadCircleData();
                    }else{
                        // Ten characters that fail Util.isValidPhoneNumber only produce a toast;
                        // no request is sent.
                        CustomToast.getErrorToast(Recharge.this,"Enter valid mobile number");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                //if editext change after 10 digit number..that means another number will b enter
                //then unset circle and plan text
                if(et_mobile_number.getText().toString().length() != 10) {
                    // Any length other than 10 wipes circle and amount, so a number edited after a
                    // fetch cannot be submitted with stale selections. Clearing tv_circle fires
                    // its watcher too, but with the number no longer 10 long that watcher skips
                    // the plan fetch.
                    tv_circle.setText("");
                    tv_amount.setText("");
                }
            }
        });

        //stage 2 of mobile number field validation
        tv_circle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //an empty circle is rejected inside loadPlans
                String circle = charSequence.toString();
                // Every text change on tv_circle lands here, whatever sets it; with a valid
                // 10-digit number the new circle is used to request plans at once, so picking a
                // circle leads straight to the plans popup.
                String mobile = et_mobile_number.getText().toString().trim();
                if(mobile.length() == 10){
                    if(Util.isValidPhoneNumber(mobile)){
                        loadPlans(mobile,circle);
                    }else{
                        CustomToast.getErrorToast(Recharge.this,"Enter valid mobile number");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Requests the circle list and, on a 200 response with a non-empty circleDetails array, shows
     * it in a popup; other outcomes go to ResponseHelper with a code and message.
     */
    private void loadCircleData() {
        if(Util.nullChecker(fetchCircleMethod)){
            CustomToast.getErrorToast(Recharge.this,"Select circle");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("apiMethod", fetchCircleMethod);
        Map<String, String> headers = new HashMap<>();
        headers.put("JWTTOKEN", token);

        // Replaced before the request is sent; the callback appends into whatever list this field
        // holds when it runs.
        arrayListCircle = new ArrayList<>();
        // The callback runs when the response arrives; parsing exceptions, such as a missing
        // circleDetails key, are only printed, so the user sees neither a popup nor a message.
        new RawDataParserObjectRequest(Recharge.this, UrlPaythroughApp.recharge, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (Util.getValidJsonData(response)) {
                            String rCode = Util.checkKeyPart(response, "responseCode");
                            String rMessage = Util.checkKeyPart(response, "responseMessage");
                            // Only the exact string "200" counts as success; any other code is
                            // passed along with the server message.
                            if (rCode.equals("200")) {
                                JSONArray mainResponseArray = response.getJSONArray("circleDetails");
                                if(mainResponseArray.length()>0){
                                    for (int i = 0; i < mainResponseArray.length(); i++) {
                                        JSONObject internalResponse = mainResponseArray.getJSONObject(i);
                                        // Only circleName is read from each entry, so three
                                        // entries give three single-field models in server order.
                                        String circleName = Util.checkKeyPart(internalResponse, "circleName");
                                        rechargeCircleListModal = new RechargeCircleListModal();
                                        rechargeCircleListModal.setCircleName(circleName);
                                        arrayListCircle.add(rechargeCircleListModal);
                                    }
                                    if(arrayListCircle.size()>0){
                                        showCircleListView(arrayListCircle);
                                    }else{
                                        ResponseHelper.callResponseHelper(Recharge.this,"204","Circle list not found");
                                    }
                                }else{
                                    ResponseHelper.callResponseHelper(Recharge.this,"204","Circle list not found");
                                }
                            } else {
                                ResponseHelper.callResponseHelper(Recharge.this, rCode, rMessage);
                            }
                    } else {
                        // Reached when Util.getValidJsonData rejects the response; reported as
                        // code 304 with a generic message.
                        ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new full-width popup on every call and lists the circles in a vertical
     * RecyclerView. The adapter is given tv_circle and this dialog along with the list.
     */
    private void showCircleListView(ArrayList<RechargeCircleListModal> arrayListCircle) {
        final Dialog dialogPopup = new Dialog(Recharge.this);
        dialogPopup.setContentView(R.layout.circle_list);
        dialogPopup.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        // This fresh LayoutParams takes effect only at setAttributes below, after the content view
        // is set and before show: MATCH_PARENT width, WRAP_CONTENT height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = android.R.style.Animation_Translucent;

        //get recycler view id
        RecyclerView rcCircle = dialogPopup.findViewById(R.id.rv_circle_list);
        // The back arrow is looked up in the dialog's layout, not the activity's, and stored in a
        // field that is overwritten each time a circle popup opens.
        iv_back_circle = dialogPopup.findViewById(R.id.iv_back);

        LinearLayoutManager layoutManager = new LinearLayoutManager(Recharge.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcCircle.setLayoutManager(layoutManager);
        RechargeCircleListAdapter rechargeCircleListAdapter = new RechargeCircleListAdapter(Recharge.this,arrayListCircle, tv_circle,dialogPopup);
        rcCircle.setAdapter(rechargeCircleListAdapter);
        rcCircle.setNestedScrollingEnabled(false);

        dialogPopup.getWindow().setAttributes(lp);
        dialogPopup.show();

        // The back arrow only dismisses; tv_circle keeps whatever text it already had.
        iv_back_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopup.dismiss();
            }
        });
    }

    /**
     * Same construction as the circle popup, but the adapter gets tv_amount. This class attaches
     * no watcher to tv_amount, so filling it triggers nothing further and payment waits for
     * submit.
     */
    private void showPlansListView(ArrayList<RechargeFetchPlanModel> arrayListPlans) {
        final Dialog dialogPopupPlans = new Dialog(Recharge.this);
        dialogPopupPlans.setContentView(R.layout.plan_list);
        dialogPopupPlans.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = android.R.style.Animation_Translucent;

        //get recycler view id
        RecyclerView rcPlan = dialogPopupPlans.findViewById(R.id.rv_plan_list);
        iv_back_plan = dialogPopupPlans.findViewById(R.id.iv_back_plan);

        LinearLayoutManager layoutManager = new LinearLayoutManager(Recharge.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcPlan.setLayoutManager(layoutManager);
        RechargeFetchPlanAdapter rechargeFetchPlanAdapter = new RechargeFetchPlanAdapter(Recharge.this,arrayListPlans,  tv_amount,dialogPopupPlans);
        rcPlan.setAdapter(rechargeFetchPlanAdapter);
        rcPlan.setNestedScrollingEnabled(false);

        dialogPopupPlans.getWindow().setAttributes(lp);
        dialogPopupPlans.show();

        iv_back_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupPlans.dismiss();
            }
        });
    }

    /**
     * Checks inputs in order and stops at the first failure with a toast, then posts mobileNumber,
     * circleName and the plan method. On a 200 response each planDetails entry becomes a
     * RechargeFetchPlanModel shown in the plans popup.
     */
    private void loadPlans(String mobile, String circle) {
          if(Util.nullChecker(mobile)){
            CustomToast.getErrorToast(Recharge.this,"Enter mobile Number");
            return;
         }

         if(Util.nullChecker(circle)){
            CustomToast.getErrorToast(Recharge.this,"Select circle");
            return;
         }

         if(Util.nullChecker(fetchPlanMethod)){
            CustomToast.getErrorToast(Recharge.this,"Select plan");
            return;
         }

        // Validity is checked again even though both callers already checked it, so any direct
        // call with a bad number stops before the network.
        if(!Util.isValidPhoneNumber(mobile)){
            CustomToast.getErrorToast(Recharge.this,"Enter valid mobile Number");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("mobileNumber", mobile);
        params.put("circleName", circle);
        params.put("apiMethod", fetchPlanMethod);
        Map<String, String> headers = new HashMap<>();
        headers.put("JWTTOKEN", token);

        arrayListPlans = new ArrayList<>();
        new RawDataParserObjectRequest(Recharge.this, UrlPaythroughApp.recharge, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (Util.getValidJsonData(response)) {
                            String rCode = Util.checkKeyPart(response, "responseCode");
                            String rMessage = Util.checkKeyPart(response, "responseMessage");
                            if (rCode.equals("200")) {
                                JSONArray mainResponseArray = response.getJSONArray("planDetails");
                                if(mainResponseArray.length()>0){
                                    for (int i = 0; i < mainResponseArray.length(); i++) {
                                        JSONObject internalResponse = mainResponseArray.getJSONObject(i);
                                        // All six fields are read as strings with no numeric
                                        // parsing, so price and validity pass through in whatever
                                        // format the server sends.
                                        String id = Util.checkKeyPart(internalResponse, "id");
                                        String circleName = Util.checkKeyPart(internalResponse, "circleName");
                                        String price = Util.checkKeyPart(internalResponse, "price");
                                        String talkTime = Util.checkKeyPart(internalResponse, "talkTime");
                                        String validity = Util.checkKeyPart(internalResponse, "validity");
                                        String planType = Util.checkKeyPart(internalResponse, "planType");
                                        rechargeFetchPlanModel = new RechargeFetchPlanModel();
                                        rechargeFetchPlanModel.setId(id);
                                        rechargeFetchPlanModel.setCircleName(circleName);
                                        rechargeFetchPlanModel.setPrice(price);
                                        rechargeFetchPlanModel.setTalkTime(talkTime);
                                        rechargeFetchPlanModel.setValidity(validity);
                                        rechargeFetchPlanModel.setPlanType(planType);
                                        arrayListPlans.add(rechargeFetchPlanModel);
                                    }
                                    if(arrayListPlans.size()>0){
                                       showPlansListView(arrayListPlans);
                                    }else{
                                        ResponseHelper.callResponseHelper(Recharge.this,"204","Plan details not found");
                                    }
                                }else{
                                    ResponseHelper.callResponseHelper(Recharge.this,"204","Plan details not found");
                                }
                            } else {
                                ResponseHelper.callResponseHelper(Recharge.this, rCode, rMessage);
                            }

                    } else {
                        // Invalid JSON is reported the same way as in the circle fetch, as code
                        // 304.
                        ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Binds the form views and sends clicks on circle, amount, submit and the back area to
     * onClick; it must run after setContentView.
     */
    private void findIds() {
        et_mobile_number = findViewById(R.id.et_mobile_number);
        tv_circle = findViewById(R.id.tv_circle);
        tv_amount = findViewById(R.id.tv_amount);
        tv_submit = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_circle.setOnClickListener(this);
        tv_amount.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the circle field fetches the list again, so the user can reopen it after closing
        // the popup. Unlike the typing path, this one checks connectivity first; a length other
        // than 10 makes the tap do nothing.
        if (v == tv_circle) {
            String mobile = et_mobile_number.getText().toString();
            if (mobile.length() == 10) {
                if (Util.isValidPhoneNumber(mobile)) {
                    if(Util.isConnected(Recharge.this)){
                        loadCircleData();
                    }else{
                        CustomToast.getErrorToast(Recharge.this, "Network connectivity error");
                    }
                } else {
                    CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                }
            }
        }

        // This check is separate from the circle check above. A plans tap needs a valid
        // 10-character number and a non-empty circle; each failed condition shows its own toast,
        // except a wrong length, which is silently ignored.
        if (v == tv_amount) {
            String mobile = et_mobile_number.getText().toString().trim();
            String circle = tv_circle.getText().toString().trim();

            if (mobile.length() == 10) {
                if (Util.isValidPhoneNumber(mobile)) {
                    if (!Util.nullChecker(circle)) {
                        if(Util.isConnected(Recharge.this)){
                            loadPlans(mobile, circle);
                        }else{
                            CustomToast.getErrorToast(Recharge.this, "Network connectivity error");
                        }
                    } else {
                        CustomToast.getErrorToast(Recharge.this, "Choose circle.");
                    }
                } else {
                    CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                }
            }
        } else if (v == tv_submit) {
            String mobile = et_mobile_number.getText().toString().trim();
            String circle = tv_circle.getText().toString().trim();
            String amount = tv_amount.getText().toString().trim();
            // Submit only checks that the trimmed fields are non-empty, in the order number,
            // circle, amount; number validity is checked again in rechargeAPICall. With all three
            // set it opens the confirmation rather than paying directly.
            if (mobile.equals("")) {
                CustomToast.getErrorToast(Recharge.this, "Enter mobile number");
            } else if (circle.equals("")) {
                CustomToast.getErrorToast(Recharge.this, "Choose Your Circle");
            } else if (amount.equals("")) {
                CustomToast.getErrorToast(Recharge.this, "Choose Your Plan");
            } else {
                confirmationPopup(mobile, circle, amount);
            }
        }
        else if(v == ll_back_key){
            // Both this back area and the system back key leave through BackKeyCaller toward
            // VendorList.
            BackKeyCaller.call(this,VendorList.class);
        }
    }

    /**
     * Shows a non-cancelable confirmation, so it closes only through its two buttons. The message
     * lists provider, number, circle and amount on four lines, e.g. "Provider: VODAFONE" first. OK
     * dismisses the dialog before starting the payment request.
     */
    private void confirmationPopup(String mobile, String circle, String amount) {
        final Dialog dialog = new Dialog(Recharge.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        dialog.setCancelable(false);
        TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
        TextView btnOk = dialog.findViewById(R.id.btn_ok);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        String message = "Provider: "+vendorNameCaps+"\n"+
                    "Mobile: "+mobile+"\n"+
                    "Circle: "+circle+"\n"+
                    "Amount: "+amount;
        tvMessage.setText(""+message);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //call api for payment
                rechargeAPICall(mobile, circle, amount);
            }
        });
        dialog.show();
    }
    /**
     * Last check before payment: mobile, amount and vendor must be present and the number valid,
     * or a toast shows and no request is sent. Circle is accepted but not sent; the params are
     * number, amount, lowercase vendor and the method payment.
     */
    private void rechargeAPICall(String mobile, String circle, String amount) {
            if(Util.nullChecker(mobile)){
                CustomToast.getErrorToast(Recharge.this,"Enter mobile Number");
                return;
            }

            if(Util.nullChecker(amount)){
                CustomToast.getErrorToast(Recharge.this,"Enter Amount");
                return;
            }

            if(Util.nullChecker(vendorNameSmall)){
                CustomToast.getErrorToast(Recharge.this,"Enter Vendor name");
                return;
            }

            if(!Util.isValidPhoneNumber(mobile)){
                CustomToast.getErrorToast(Recharge.this,"Enter valid mobile Number");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("mobileNumber", mobile);
            params.put("amount", amount);
            params.put("vendor", vendorNameSmall);
            params.put("apiMethod", "payment");
            // Same endpoint and token as the lookups; the apiMethod value selects the payment
            // action.
            new RawDataParserObjectRequest(Recharge.this, UrlPaythroughApp.recharge, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject receiptResponse) {
                    try {
                        if (Util.getValidJsonData(receiptResponse)) {
                            // The payment response is read with upper-case keys, unlike the circle
                            // and plan responses.
                            String rCode = Util.checkKeyPart(receiptResponse, "RESPONSECODE");
                            String rMessage = Util.checkKeyPart(receiptResponse, "RESPONSEMESSAGE");
                            try{
                                // Session and form details are added to the response before the
                                // code check, so the receipt screen gets everything in one JSON
                                // string; a failure here is printed and the flow continues.
                                receiptResponse.put("CSRID",payId);
                                receiptResponse.put("COMPANY",companyName);
                                receiptResponse.put("PROVIDER",vendorNameCaps);
                                receiptResponse.put("MOBILE",mobile);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // On success the augmented JSON and the caps vendor go to
                            // RechargeReceipt, and finish() removes this form, so back from the
                            // receipt does not reopen the already-submitted order.
                            if (rCode.equals("200")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("jsonObjectData",receiptResponse.toString());
                                bundle.putString("vendor",vendorNameCaps);
                                Intent intent = new Intent(Recharge.this,RechargeReceipt.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                finish();
                            }
                            else {
                                // Any non-200 code goes to ResponseHelper with the server message,
                                // and the form keeps its values.
                                ResponseHelper.callResponseHelper(Recharge.this, rCode, rMessage);
                            }

                        } else {
                            ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    /**
     * System back leaves the same way as the on-screen back area, without calling the superclass
     * method.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(this,VendorList.class);
    }
}

/*
 * Runs a mobile prepaid recharge screen in three steps: a ten-digit number in et_mobile_number
 * starts a circle lookup, a change to the circle text starts a plan lookup, and the submit button
 * confirms and then posts the payment before opening RechargeReceipt. All three server calls go to
 * UrlPaythroughApp.recharge through RawDataParserObjectRequest with the stored JWT token, and
 * differ by the apiMethod parameter and the fields sent with it. The views themselves hold the
 * state between steps: watchers on the number field and on tv_circle start the next lookup, and
 * tv_submit reads the number, circle and amount back out of the views. onCreate loads the session
 * values and vendor name once, and every later call reuses them.
 */
package com.app.paythrough.activity.recharge.idea;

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

import org.json.JSONArray;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * Acts as its own click listener, so one onClick method tells the circle, amount, submit and back
 * views apart by comparing references.
 */
public class Recharge extends AppCompatActivity implements View.OnClickListener{

    ImageView iv_back_circle, iv_back_plan;
    EditText et_mobile_number;
    TextView  tv_circle, tv_amount, tv_submit;
    LinearLayout ll_back_key;

    //stored session data
    String token = "";
    /**
     * Read from the CSRID preference in onCreate and later written into the payment response so
     * the receipt screen gets it.
     */
    String payId = "";
    String companyName = "";

    RechargeCircleListModal rechargeCircleListModal;
    ArrayList<RechargeCircleListModal> arrayListCircle = new ArrayList<>();

    RechargeFetchPlanModel rechargeFetchPlanModel;
    ArrayList<RechargeFetchPlanModel> arrayListPlans = new ArrayList<>();

    /**
     * vendorNameSmall is sent as the vendor parameter of the payment call, while vendorNameCaps is
     * shown to the user and passed to the receipt.
     */
    String vendorNameSmall = "";
    String vendorNameCaps = "";
    /**
     * Sent as the apiMethod parameter, which decides which lookup the shared recharge endpoint
     * runs.
     */
    String fetchCircleMethod = "fetchIdeaCircle";
    String fetchPlanMethod = "fetchIdeaPlan";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.recharge_idea);

        // Must run before the watchers below are attached, because the view fields stay null until
        // findIds assigns them.
        findIds();

        //fetch stored session data
        try{
            // Each value is read under the shared preference name, so these keys must match the
            // ones written at login.
            token  = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            payId  = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");
            companyName   = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "COMPANY");
            vendorNameSmall = AppData.rechargeVendorName;

            // If the vendor chosen on the previous screen is missing, the screen falls back to
            // "idea"/"IDEA"; otherwise a name such as "vodafone" becomes "VODAFONE" for display.
            if (Util.nullChecker(vendorNameSmall)){
                vendorNameSmall = "idea";
                vendorNameCaps  = "IDEA";
            } else {
                vendorNameCaps = vendorNameSmall.toUpperCase();
            }
        } catch (Exception exception){
            exception.printStackTrace();
        }

        // Typing the tenth digit loads the circles automatically, so the user does not have to tap
        // tv_circle first.
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobileNumber = et_mobile_number.getText().toString();
                // Only an exact length of 10 triggers validation; 9 or 11 characters do nothing
                // here, and the error toast appears only for a ten-character string that fails
                // Util.isValidPhoneNumber.
                if (mobileNumber.length() == 10){
                    boolean isValid = Util.isValidPhoneNumber(mobileNumber);
                    if (isValid){
                        loadCircleData();
                    } else CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length other than 10 clears the circle and amount, so a previously chosen
                // circle or plan can't stay on screen for a different number. Clearing tv_circle
                // also fires its watcher, but that watcher does nothing while the length isn't 10.
                if (et_mobile_number.getText().toString().length() != 10){
                    tv_circle.setText("");
                    tv_amount.setText("");
                }
            }
        });

        // Every change to the circle text, whatever its source, starts a plan fetch for the
        // current number and circle.
        tv_circle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The new text is used rather than reading tv_circle again, because it is the
                // value that just changed.
                String circleName = s.toString();
                String mobileNumber = et_mobile_number.getText().toString().trim();
                if (mobileNumber.length() == 10){
                    boolean isValid = Util.isValidPhoneNumber(mobileNumber);
                    if (isValid){
                        loadPlans (mobileNumber, circleName);
                    } else CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    // fetch circle list and show in popup
    private void loadCircleData() {
        if (Util.nullChecker(fetchPlanMethod)){
            CustomToast.getErrorToast(this, "Select plan");
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("apiMethod", fetchCircleMethod);

        HashMap<String,String> header = new HashMap<>();
        header.put("JWTTOKEN", token);

        // A fresh list on each call keeps circles from an earlier fetch from being repeated when
        // the dialog opens again.
        arrayListCircle = new ArrayList<>();

        // The response arrives later in the callback, so the dialog is built there and not after
        // this call returns.
        new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, params,
                token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    boolean validity = Util.getValidJsonData(response);
                    if (validity){
                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");
                        // The lookup calls read the lowercase keys responseCode and
                        // responseMessage; the payment call below reads uppercase keys.
                        if (responseCode.equals("200")){
                            JSONArray circleDetailsArray = response.getJSONArray("circleDetails");
                            // Both an empty array and a list that ends up empty are reported as
                            // code 204, so the user sees "Circle list not found" either way.
                            if (circleDetailsArray.length() > 0){
                                for(int i=0; i < circleDetailsArray.length(); i++){
                                    JSONObject tempObject = circleDetailsArray.getJSONObject(i);
                                    String circleName = Util.checkKeyPart(tempObject, "circleName");
                                    rechargeCircleListModal = new RechargeCircleListModal();
                                    rechargeCircleListModal.setCircleName(circleName);
                                    arrayListCircle.add(rechargeCircleListModal);
                                }
                                if (arrayListCircle.size() > 0){
                                    showCircleListView(arrayListCircle);
                                } else ResponseHelper.callResponseHelper(Recharge.this, "204", "Circle list not found");
                            } else ResponseHelper.callResponseHelper(Recharge.this, "204", "Circle list not found");
                        } else ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                    } else ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                }catch (Exception ex){
                    // Parse failures such as a missing circleDetails array are only logged, so the
                    // user gets no dialog and no message.
                    ex.printStackTrace();
                }
            }
        });
    }

    //show circle list
    private void showCircleListView(ArrayList<RechargeCircleListModal> arrayListCircle) {
        final Dialog dialogPopup = new Dialog(this);
        dialogPopup.setContentView(R.layout.circle_list);

        // The window animation is first set on the dialog's own attributes, and then a new
        // LayoutParams with Animation_Translucent replaces them at setAttributes, so the later
        // values are the ones in effect.
        dialogPopup.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // MATCH_PARENT width with WRAP_CONTENT height makes the popup span the screen width and
        // grow only as tall as its rows.
        lp.windowAnimations = android.R.style.Animation_Translucent;

        RecyclerView rv_circle_list = dialogPopup.findViewById(R.id.rv_circle_list);
        iv_back_circle          = dialogPopup.findViewById(R.id.iv_back);

        //to connect list
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_circle_list.setLayoutManager(linearLayoutManager);

        // The adapter is handed tv_circle and the dialog along with the list; any text change on
        // tv_circle then goes to the circle watcher, which loads plans.
        RechargeCircleListAdapter circleListAdapter = new RechargeCircleListAdapter(this, arrayListCircle, tv_circle, dialogPopup);
        rv_circle_list.setAdapter(circleListAdapter);
        rv_circle_list.setNestedScrollingEnabled(false);

        // The attributes are applied before show, so the dialog opens at full width.
        dialogPopup.getWindow().setAttributes(lp);
        dialogPopup.show();

        //Functionality of back and cross arrow
        iv_back_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopup.dismiss();
            }
        });
    }


    // show plans
    private void showPlansListView(ArrayList<RechargeFetchPlanModel> arrayListPlans) {
        // Built the same way as the circle popup, but with the plan layout, and tv_amount is
        // passed to the adapter instead of tv_circle.
        final Dialog dialogPopupPlans = new Dialog(this);
        dialogPopupPlans.setContentView(R.layout.plan_list);

        dialogPopupPlans.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = android.R.style.Animation_Translucent;

        RecyclerView rv_plan_list = dialogPopupPlans.findViewById(R.id.rv_plan_list);
        iv_back_plan = dialogPopupPlans.findViewById(R.id.iv_back_plan);

        //to connect list
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_plan_list.setLayoutManager(linearLayoutManager);

        // The adapter gets tv_amount and the dialog, so the amount that submit reads later comes
        // from this popup's view.
        RechargeFetchPlanAdapter planListAdapter = new RechargeFetchPlanAdapter(this, arrayListPlans, tv_amount, dialogPopupPlans);
        rv_plan_list.setAdapter(planListAdapter);
        rv_plan_list.setNestedScrollingEnabled(false);

        dialogPopupPlans.getWindow().setAttributes(lp);
        dialogPopupPlans.show();

        //Functionality of back and cross arrow
        iv_back_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopupPlans.dismiss();
            }
        });
    }



    // fetch plans
    private void loadPlans(String mobileNumber, String circle) {

        //checking
        if (Util.nullChecker(mobileNumber)){
            // The checks run in order and the first failure shows its toast and returns, so the
            // request is sent only when all of them pass.
            CustomToast.getErrorToast(this, "Enter mobile Number");
            return;
        }
        if (Util.nullChecker(circle)){
            CustomToast.getErrorToast(this, "Select circle");
            return;
        }
        // fetchPlanMethod is a field set at declaration, so this check depends on that initial
        // value and not on anything the user enters.
        if (Util.nullChecker(fetchPlanMethod)){
            CustomToast.getErrorToast(this, "Select plan");
            return;
        }

        // The watchers and onClick have already checked the number, but checking again here means
        // any caller gets the same rule.
        boolean isValid = Util.isValidPhoneNumber(mobileNumber);
        if (!isValid){
            CustomToast.getErrorToast(this, "Enter valid mobile Number");
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("mobileNumber", mobileNumber);
        params.put("circleName", circle);
        params.put("apiMethod", fetchPlanMethod);

        HashMap<String,String> header = new HashMap<>();
        header.put("JWTTOKEN", token);

        // Replaced on each fetch so plans from an earlier circle or number are not mixed into the
        // new popup.
        arrayListPlans = new ArrayList<>();

        new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, params,
                token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    boolean validity = Util.getValidJsonData(response);
                    if (validity){
                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");
                        if (responseCode.equals("200")){
                            JSONArray planDetailsArray = response.getJSONArray("planDetails");
                            if (planDetailsArray.length() > 0){
                                for(int i=0; i < planDetailsArray.length(); i++){
                                    JSONObject tempObject = planDetailsArray.getJSONObject(i);

                                    // Util.checkKeyPart reads each field of a plan entry, and each
                                    // field is copied into a RechargeFetchPlanModel in the same
                                    // order.
                                    String id          = Util.checkKeyPart(tempObject, "id");
                                    String circleName  = Util.checkKeyPart(tempObject, "circleName");
                                    String price       = Util.checkKeyPart(tempObject, "price");
                                    String talkTime    = Util.checkKeyPart(tempObject, "talkTime");
                                    String planValidity = Util.checkKeyPart(tempObject, "validity");
                                    String planType    = Util.checkKeyPart(tempObject, "planType");

                                    rechargeFetchPlanModel = new RechargeFetchPlanModel();

                                    rechargeFetchPlanModel.setId(id);
                                    rechargeFetchPlanModel.setCircleName(circleName);
                                    rechargeFetchPlanModel.setPrice(price);
                                    rechargeFetchPlanModel.setTalkTime(talkTime);
                                    rechargeFetchPlanModel.setValidity(planValidity);
                                    rechargeFetchPlanModel.setPlanType(planType);

                                    arrayListPlans.add(rechargeFetchPlanModel);
                                }
                                // As with circles, no rows at all ends in the 204 "Plan details
                                // not found" message instead of an empty popup.
                                if (arrayListPlans.size() > 0){
                                    showPlansListView(arrayListPlans);
                                } else ResponseHelper.callResponseHelper(Recharge.this, "204", "Plan details not found");
                            } else ResponseHelper.callResponseHelper(Recharge.this, "204", "Plan details not found");
                        } else ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                    } else ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                }catch (Exception ex){
                    // A JSON failure part way through the loop is only logged, and the plans
                    // parsed before it are never shown.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the screen's views and registers this activity as their click listener; onCreate calls
     * it before anything else uses the views.
     */
    private void findIds(){
        et_mobile_number  = findViewById(R.id.et_mobile_number);
        tv_circle  = findViewById(R.id.tv_circle);
        tv_amount  = findViewById(R.id.tv_amount);
        tv_submit   = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_circle.setOnClickListener(this);
        tv_amount.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_circle){
            String mobileNumber = et_mobile_number.getText().toString();
            // Tapping the circle field with fewer or more than 10 characters does nothing and
            // shows no toast, which matches the watcher's length rule.
            if (mobileNumber.length() == 10){
                boolean isValid = Util.isValidPhoneNumber(mobileNumber);
                if (isValid){
                    // The connectivity check runs only on taps; the watcher-driven lookups call
                    // loadCircleData and loadPlans without it.
                    boolean isConnected = Util.isConnected(this);
                    if (isConnected){
                        loadCircleData();
                    } else CustomToast.getErrorToast(this, "Network connectivity error");
                } else CustomToast.getErrorToast(this, "Enter valid mobile number");
            }
        }
        // A tap on the amount field reloads plans for the current number and circle, so the user
        // can choose a plan again without changing the circle.
        if (view == tv_amount){
            String mobileNumber = et_mobile_number.getText().toString().trim();
            String circle = tv_circle.getText().toString().trim();
            if (mobileNumber.length() == 10){
                boolean isValid = Util.isValidPhoneNumber(mobileNumber);
                if (isValid){
                    // An empty circle text blocks the plan request with "Choose circle." before
                    // any network check.
                    if (!Util.nullChecker(circle)){
                        boolean isConnected = Util.isConnected(this);
                        if (isConnected){
                            loadPlans (mobileNumber, circle);
                        } else CustomToast.getErrorToast(this, "Network connectivity error");
                    } else CustomToast.getErrorToast(this, "Choose circle.");
                } else CustomToast.getErrorToast(this, "Enter valid mobile number");
            }
        }
        else if (view == tv_submit){
            String mobileNumber = et_mobile_number.getText().toString().trim();
            String circle = tv_circle.getText().toString().trim();
            String amount = tv_amount.getText().toString().trim();

            // Submit checks only that each field is non-empty, in the order number, circle,
            // amount; number format and length are checked again in rechargeAPICall.
            if (mobileNumber.equals("")){
                CustomToast.getErrorToast(this, "Enter mobile number");
            } else if (circle.equals("")){
                CustomToast.getErrorToast(this, "Choose Your Circle");
            } else if (amount.equals("")){
                CustomToast.getErrorToast(this, "Choose Your Plan");
            } else {
                confirmationPopup(mobileNumber, circle, amount);
            }
        }else if(view == ll_back_key){
            // Both the on-screen back control and the hardware back key go through BackKeyCaller
            // with VendorList as the target.
            BackKeyCaller.call(this, VendorList.class);
        }
    }

    //confirmation of recharge
    private void confirmationPopup(String mobileNumber, String circle, String amount) {

        final Dialog dialogPopup = new Dialog(this);
        // FEATURE_NO_TITLE has to be requested before setContentView, which is why it comes first
        // here.
        dialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialogPopup.setContentView(R.layout.confirm_dialog_helper);
        // Not cancelable, so back presses and outside taps don't dismiss it, and the user has to
        // choose cancel or OK.
        dialogPopup.setCancelable(false);

        TextView btn_cancel  = dialogPopup.findViewById(R.id.btn_cancel);
        TextView btn_ok      = dialogPopup.findViewById(R.id.btn_ok);
        TextView tv_message  = dialogPopup.findViewById(R.id.tv_message);

        // For example, with number N, circle "Delhi" and amount "199" the dialog shows four lines:
        // Provider: IDEA, Mobile: N, Circle: Delhi, Amount: 199.
        String message = "Provider: "+vendorNameCaps+"\nMobile: "+mobileNumber+"\nCircle: "+circle+"\nAmount: "+amount;

        tv_message.setText(message+"");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPopup.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the payment call starts, so the confirmation can't be
                // tapped again while the request runs.
                dialogPopup.dismiss();
                rechargeAPICall(mobileNumber, circle, amount);
            }
        });
        dialogPopup.show();
    }

    //recharge api call
    private void rechargeAPICall(String mobileNumber, String circle, String amount) {
        //checking
        if (Util.nullChecker(mobileNumber)){
            // These checks repeat the submit checks and also make sure a vendor is set, since the
            // payment request needs all three values.
            CustomToast.getErrorToast(this, "Enter mobile Number");
            return;
        }
        if (Util.nullChecker(amount)){
            CustomToast.getErrorToast(this, "Enter Amount");
            return;
        }
        if (Util.nullChecker(vendorNameSmall)){
            CustomToast.getErrorToast(this, "Enter Vendor name");
            return;
        }

        boolean isValid = Util.isValidPhoneNumber(mobileNumber);
        if (!isValid){
            CustomToast.getErrorToast(this, "Enter valid mobile Number");
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("mobileNumber", mobileNumber);
        params.put("amount", amount);
        params.put("vendor", vendorNameSmall);
        // Unlike the lookups, the payment sends the vendor and amount and no circle, under the
        // fixed apiMethod "payment".
        params.put("apiMethod", "payment");

        new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, params,
                token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    boolean validity = Util.getValidJsonData(response);
                    if (validity){
                        // The payment response uses uppercase keys, unlike the circle and plan
                        // lookups, which read lowercase keys.
                        String responseCode = Util.checkKeyPart(response, "RESPONSECODE");
                        String responseMessage = Util.checkKeyPart(response, "RESPONSEMESSAGE");

                        try{
                            // Session and request details are added to the response so the receipt
                            // screen gets everything in one JSON string; if adding them fails,
                            // that is only logged and the response is still checked.
                            response.put("CSRID", payId);
                            response.put("COMPANY", companyName);
                            response.put("PROVIDER", vendorNameCaps);
                            response.put("MOBILE", mobileNumber);
                        } catch (Exception exception){
                            exception.printStackTrace();
                        }

                        // Only code "200" opens the receipt; any other code and its message go to
                        // ResponseHelper, and the user stays on this screen.
                        if (responseCode.equals("200")){

                            Bundle bundle = new Bundle();
                            bundle.putString("jsonObjectData", response.toString());
                            bundle.putString("vendor", vendorNameCaps);

                            Intent i = new Intent(Recharge.this, RechargeReceipt.class);
                            i.putExtras(bundle);
                            startActivity(i);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            // finish removes this screen after the receipt opens, so going back
                            // from the receipt doesn't return to a completed recharge.
                            finish();

                        } else ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                    } else ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key to VendorList through BackKeyCaller, the same as
        // ll_back_key.
        BackKeyCaller.call(this, VendorList.class);
    }
}

/*
 * Runs a mobile recharge for one vendor, in three steps that depend on each other. When the mobile
 * number reaches 10 characters, the recharge endpoint is asked for circles, which are shown in a
 * dialog. Any change to the circle text then triggers a plan fetch, whose dialog adapter is handed
 * the amount view. Submitting checks the three texts, shows a confirmation dialog, and only its OK
 * button posts the payment; a 200 reply opens the receipt screen. The token and vendor names read
 * in onCreate are shared by every request, and each fetch rebuilds its list field before parsing.
 */
package com.app.paythrough.activity.recharge.airtel;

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
 * The activity is the single click listener for the circle, amount, submit and back views, and
 * onClick tells them apart by reference.
 */
public class Recharge extends AppCompatActivity implements View.OnClickListener {
    EditText et_mobile_number;
    TextView tv_circle,tv_amount,tv_submit;
    ImageView iv_back_circle, iv_back_plan;
    LinearLayout ll_back_key;
    /**
     * Read from preferences under "JWTTOKEN" in onCreate and passed to every request, so it stays
     * an empty string if that read throws.
     */
    String token = "";
    /**
     * The CSRID and COMPANY preference values are not sent with any request; they are only copied
     * into the payment response so the receipt screen can show them.
     */
    String payId = "";
    String companyName = "";
    /**
     * Scratch object, reassigned once per JSON row while parsing circles; the list keeps each
     * instance.
     */
    RechargeCircleListModal rechargeCircleListModal;
    /**
     * Replaced with a fresh list at the start of every circle fetch, so circles from an earlier
     * number do not pile up in the dialog.
     */
    ArrayList<RechargeCircleListModal> arrayListCircle = new ArrayList<>();

    RechargeFetchPlanModel rechargeFetchPlanModel;
    ArrayList<RechargeFetchPlanModel> arrayListPlans = new ArrayList<>();

    /**
     * The lowercase form is sent as the "vendor" payment parameter, and the caps form is what the
     * confirmation text and the receipt show.
     */
    String vendorNameSmall = "";
    String vendorNameCaps = "";
    /**
     * These literals are sent as "apiMethod" and are what the guards in loadCircleData and
     * loadPlans test.
     */
    String fetchCircleMethod = "fetchAirtelCircle";
    String fetchPlanMethod = "fetchAirtelPlan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so its setup is in place for the rest of creation.
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.recharge_airtel);
        // Must come before the watchers below, which dereference et_mobile_number and tv_circle.
        findIds();

        try {
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");
            companyName = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "COMPANY");
            vendorNameSmall = AppData.rechargeVendorName;
            // When Util.nullChecker flags the shared vendor name, both forms fall back to the
            // airtel literals. Otherwise the caps form is the upper-cased name, for example "abc"
            // becomes "ABC".
            if (Util.nullChecker(vendorNameSmall)) {
                vendorNameSmall = "airtel";
                vendorNameCaps = "AIRTEL";
             } else {
                vendorNameCaps = vendorNameSmall.toUpperCase();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



        // Every edit that leaves exactly 10 characters starts a new circle request, so retyping
        // the last digit fetches again. Shorter or longer input triggers nothing here.
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field untrimmed, unlike the circle watcher and onClick, so spaces
                // count toward the 10 characters.
                String mobileNumber = et_mobile_number.getText().toString();
                if (mobileNumber.length() == 10) {
                    if (Util.isValidPhoneNumber(mobileNumber)) {

                        loadCircleData();
                    } else {
                        CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the chosen circle and plan whenever the length is not 10, so a selection
                // made for an earlier number cannot reach submit. Clearing tv_circle fires its
                // watcher, but that watcher's own 10-character check stops a plan fetch.
                if (et_mobile_number.getText().toString().length()!=10){
                    tv_circle.setText("");
                    tv_amount.setText("");
                }
            }
        });

        // Reacts to any text change in tv_circle, including one made from the circle dialog's
        // adapter, and fetches plans for the new circle when the number is valid.
        tv_circle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the new text exactly as given, without trimming, while the tap path in
                // onClick trims it first.
                String circleName = s.toString();
                String mobileNumber = et_mobile_number.getText().toString().trim();
                if (mobileNumber.length() == 10) {
                    if (Util.isValidPhoneNumber(mobileNumber)) {

                        loadPlans(mobileNumber, circleName);
                    } else {
                        CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Fetches the circle list for the current vendor method and opens the picker dialog on
     * success. Errors go through ResponseHelper or are only printed.
     */
    private void loadCircleData() {
        if (Util.nullChecker(fetchCircleMethod)) {
            CustomToast.getErrorToast(this, "Select circle");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("apiMethod", fetchCircleMethod);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("JWTTOKEN", token);

            // Assigned before the request, so the callback adds rows into this new list.
            arrayListCircle = new ArrayList<>();
            // The response arrives in onGetObjectResponse; the params map with the apiMethod and
            // the token are what reach the request.
            new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {
                        // A response that fails the Util validity check is reported as code "304"
                        // with "API ERROR", and parsing stops.
                        if (!Util.getValidJsonData(response)) {
                            ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                            return;
                        }

                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");

                        // Only the exact string "200" counts as success; any other code is passed
                        // to ResponseHelper with the server's message.
                        if (responseCode.equals("200")) {

                            // getJSONArray throws if "circleDetails" is missing. That exception is
                            // caught below and only printed, so the user sees no message.
                            JSONArray jsonArray = response.getJSONArray("circleDetails");

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Only the circle name is kept from each row; the model
                                    // carries nothing else.
                                    String circleName = Util.checkKeyPart(jsonObject, "circleName");


                                    rechargeCircleListModal = new RechargeCircleListModal();
                                    rechargeCircleListModal.setCircleName(circleName);

                                    arrayListCircle.add(rechargeCircleListModal);
                                }

                                if (arrayListCircle.size() > 0) {
                                    showCircleListView(arrayListCircle);
                                } else {
                                    ResponseHelper.callResponseHelper(Recharge.this, "204", "Circle list not found");
                                }
                            } else {
                                ResponseHelper.callResponseHelper(Recharge.this, "204", "Circle list not found");
                            }
                        } else {
                            ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a dialog with a vertical RecyclerView of circles and gives the adapter both tv_circle
     * and the dialog. Its back arrow only dismisses the dialog.
     */
    private void showCircleListView(ArrayList<RechargeCircleListModal> arrayListData) {
        final Dialog dialogPopup = new Dialog(this);
        dialogPopup.setContentView(R.layout.circle_list);
        dialogPopup.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;
        RecyclerView rv_circle_list = dialogPopup.findViewById(R.id.rv_circle_list);
        // The field is overwritten each time a circle dialog opens, so it always refers to the
        // most recent dialog's back arrow.
        iv_back_circle = dialogPopup.findViewById(R.id.iv_back);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_circle_list.setLayoutManager(linearLayoutManager);
        rv_circle_list.setAdapter(new RechargeCircleListAdapter(this, arrayListData, tv_circle, dialogPopup));
        rv_circle_list.setNestedScrollingEnabled(false);
        // Applies the full-width, wrap-height parameters after setContentView, once the dialog's
        // window exists.
        dialogPopup.getWindow().setAttributes(layoutParams);
        dialogPopup.show();

        iv_back_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopup.dismiss();
            }
        });
    }


    /**
     * Same dialog setup as the circle picker, but the adapter is handed tv_amount instead of
     * tv_circle.
     */
    private void showPlansListView(ArrayList<RechargeFetchPlanModel> arrayListData) {
        final Dialog dialogPopupPlans = new Dialog(this);
        dialogPopupPlans.setContentView(R.layout.plan_list);
        dialogPopupPlans.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;
        RecyclerView rv_plan_list = dialogPopupPlans.findViewById(R.id.rv_plan_list);
        iv_back_plan = dialogPopupPlans.findViewById(R.id.iv_back_plan);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_plan_list.setLayoutManager(linearLayoutManager);
        rv_plan_list.setAdapter(new RechargeFetchPlanAdapter(this, arrayListData, tv_amount, dialogPopupPlans));
        rv_plan_list.setNestedScrollingEnabled(false);
        dialogPopupPlans.getWindow().setAttributes(layoutParams);
        dialogPopupPlans.show();

        iv_back_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupPlans.dismiss();
            }
        });
    }




    /**
     * The guards run in order and only the first failing one shows a toast. The request goes out
     * only when the number, circle and method are present and the number passes Util's phone
     * check.
     */
    private void loadPlans(String mobileNumber, String circleName) {

        if (Util.nullChecker(mobileNumber)) {
            CustomToast.getErrorToast(this, "Enter mobile Number");
        } else if (Util.nullChecker(circleName)) {
            CustomToast.getErrorToast(this, "Select circle");
        } else if (Util.nullChecker(fetchPlanMethod)) {
            CustomToast.getErrorToast(this, "Select plan");
        }else if (!Util.isValidPhoneNumber(mobileNumber)) {
            CustomToast.getErrorToast(this, "Enter valid mobile Number");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobileNumber", mobileNumber);
            params.put("circleName", circleName);
            params.put("apiMethod", fetchPlanMethod);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("JWTTOKEN", token);

            // Fresh list per plan request, for the same reason as the circle list.
            arrayListPlans = new ArrayList<>();

            new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {
                        if (!Util.getValidJsonData(response)) {
                            ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                            return;
                        }

                        String responseCode = Util.checkKeyPart(response, "responseCode");
                        String responseMessage = Util.checkKeyPart(response, "responseMessage");

                        if (responseCode.equals("200")) {

                            // A missing "planDetails" key throws into the catch below and is only
                            // logged.
                            JSONArray jsonArray = response.getJSONArray("planDetails");

                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Every plan field is kept as the string Util.checkKeyPart
                                    // returns, including price, and no numeric parsing is done
                                    // here.
                                    String id = Util.checkKeyPart(jsonObject, "id");
                                    String circleName = Util.checkKeyPart(jsonObject, "circleName");
                                    String price = Util.checkKeyPart(jsonObject, "price");
                                    String talkTime = Util.checkKeyPart(jsonObject, "talkTime");
                                    String validity = Util.checkKeyPart(jsonObject, "validity");
                                    String planType = Util.checkKeyPart(jsonObject, "planType");

                                    rechargeFetchPlanModel = new RechargeFetchPlanModel();
                                    rechargeFetchPlanModel.setId(id);
                                    rechargeFetchPlanModel.setCircleName(circleName);
                                    rechargeFetchPlanModel.setPrice(price);
                                    rechargeFetchPlanModel.setTalkTime(talkTime);
                                    rechargeFetchPlanModel.setValidity(validity);
                                    rechargeFetchPlanModel.setPlanType(planType);

                                    arrayListPlans.add(rechargeFetchPlanModel);
                                }

                                if (arrayListPlans.size() > 0) {
                                    showPlansListView(arrayListPlans);
                                } else {
                                    ResponseHelper.callResponseHelper(Recharge.this, "204", "Plan details not found");
                                }
                            } else {
                                ResponseHelper.callResponseHelper(Recharge.this, "204", "Plan details not found");
                            }
                        } else {
                            ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Binds the views and registers this activity as their click listener. It must run before any
     * code that touches these fields.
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
        // A tap on the circle field refetches circles only for a valid 10-character number with a
        // connection. Any other length is ignored without a toast.
        if (v == tv_circle) {
            String mobileNumber = et_mobile_number.getText().toString();
            if (mobileNumber.length() == 10) {
                if (Util.isValidPhoneNumber(mobileNumber)) {
                    if (Util.isConnected(this)) {
                        loadCircleData();
                    } else {
                        CustomToast.getErrorToast(this, "Network connectivity error");
                    }
                } else {
                    CustomToast.getErrorToast(this, "Enter valid mobile number");
                }
            }
        }

        // This starts a new if chain after the tv_circle check, but a tap on tv_circle matches
        // none of its branches, so each tap runs exactly one handler.
        if (v == tv_amount) {
            String mobileNumber = et_mobile_number.getText().toString().trim();
            String circleName = tv_circle.getText().toString().trim();
            if (mobileNumber.length() == 10) {
                if (Util.isValidPhoneNumber(mobileNumber)) {
                    // Plans are only requested once a circle text is present; otherwise the user
                    // is asked to choose one.
                    if (!Util.nullChecker(circleName)) {
                        if (Util.isConnected(this)) {
                            loadPlans(mobileNumber, circleName);
                        } else {
                            CustomToast.getErrorToast(this, "Network connectivity error");
                        }
                    } else {
                        CustomToast.getErrorToast(this, "Choose circle.");
                    }
                } else {
                    CustomToast.getErrorToast(this, "Enter valid mobile number");
                }
            }
        } else if (v == tv_submit) {
            String mobileNumber = et_mobile_number.getText().toString().trim();
            String circleName = tv_circle.getText().toString().trim();
            String amount = tv_amount.getText().toString().trim();

            if (mobileNumber.equals("")) {
                CustomToast.getErrorToast(this, "Enter mobile number");
            }else if (circleName.equals("")) {
                CustomToast.getErrorToast(this, "Choose Your Circle");
            }else if (amount.equals("")) {
                CustomToast.getErrorToast(this, "Choose Your Plan");
            } else {
                confirmationPopup(mobileNumber, circleName, amount);
            }
        }else if (v == ll_back_key) {
            // The on-screen back control and the system back button both go through BackKeyCaller
            // to VendorList.
            BackKeyCaller.call(this, VendorList.class);
        }
    }


    /**
     * Shows a non-cancelable confirmation, so a back press or an outside touch cannot dismiss it;
     * only Cancel or OK close it.
     */
    private void confirmationPopup(final String mobileNumber, final String circleName, final String amount) {
        final Dialog dialog = new Dialog(Recharge.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        dialog.setCancelable(false);

        TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);

        // Four labelled lines, for example "Provider: AIRTEL" followed by the mobile, circle and
        // amount lines, using the trimmed values from submit.
        String message = "Provider: "+vendorNameCaps+"\nMobile: "+mobileNumber+"\nCircle: "+circleName+"\nAmount: "+amount;

        tv_message.setText(""+message);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so a repeated OK tap on the
                // same dialog cannot send a second payment.
                dialog.dismiss();
                rechargeAPICall(mobileNumber, circleName, amount);
            }
        });
        dialog.show();
    }


    /**
     * Sends the payment with the number, amount, lowercase vendor and apiMethod "payment" after
     * its own guards. On a 200 reply it hands the response to the receipt screen.
     */
    private void rechargeAPICall(final String mobileNumber, String circleName, String amount) {
        if(Util.nullChecker(mobileNumber)) {
            CustomToast.getErrorToast(this, "Enter mobile Number");
        }else if(Util.nullChecker(amount)) {
            CustomToast.getErrorToast(this, "Enter Amount");
        }else if(Util.nullChecker(vendorNameSmall)) {
            CustomToast.getErrorToast(this, "Enter Vendor name");
        }else if(!Util.isValidPhoneNumber(mobileNumber)) {
            CustomToast.getErrorToast(this, "Enter valid mobile Number");
        }else {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobileNumber", mobileNumber);
            params.put("amount", amount);
            params.put("vendor", vendorNameSmall);
            params.put("apiMethod", "payment");

            new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, params, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    try {
                        if (!Util.getValidJsonData(response)) {
                            ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                            return;
                        }

                        // The payment reply is read with uppercase keys, unlike the lowercase
                        // responseCode and responseMessage keys of the fetch replies.
                        String responseCode = Util.checkKeyPart(response, "RESPONSECODE");
                        String responseMessage = Util.checkKeyPart(response, "RESPONSEMESSAGE");

                        // Extra details shown on the receipt screen
                        try {
                            // Adds the CSRID, COMPANY, PROVIDER and MOBILE fields before the code
                            // check, so they reach the receipt on success. The inner catch keeps a
                            // failed put from skipping the response handling.
                            response.put("CSRID", payId);
                            response.put("COMPANY", companyName);
                            response.put("PROVIDER", vendorNameCaps);
                            response.put("MOBILE", mobileNumber);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (responseCode.equals("200")) {

                            Bundle bundle = new Bundle();
                            // The whole augmented response is passed as one JSON string under
                            // "jsonObjectData", and the receipt screen reads its fields from
                            // there.
                            bundle.putString("jsonObjectData", response.toString());
                            bundle.putString("vendor", vendorNameCaps);
                            Intent intent = new Intent(Recharge.this, RechargeReceipt.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            // Finishing removes this form from the back stack, so going back from
                            // the receipt cannot reopen the filled-in form and resubmit it.
                            finish();

                        } else {
                            ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Routes the system back button the same way as the on-screen back control.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(this, VendorList.class);
    }
}

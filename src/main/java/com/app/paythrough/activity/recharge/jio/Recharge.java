/*
 * Runs a prepaid recharge screen: a typed mobile number leads to a plan lookup, the chosen plan
 * fills the amount field, and a confirmed submit sends a payment request. On create it reads the
 * token, CSRID and company from shared preferences and takes the vendor from
 * AppData.rechargeVendorName, falling back to "jio". loadPlans posts a fetchPlan request to
 * UrlPaythroughApp.jioRecharge, turns each planOffering entry into a RechargeFetchPlanModel and
 * shows the list in a dialog whose adapter also receives tv_amount. Submit passes through
 * confirmationPopup to rechargeAPICall, which also needs AppData.planId to be non-empty; on a 200
 * reply it opens RechargeReceipt with the enriched response.
 */
package com.app.paythrough.activity.recharge.jio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
 * Activity for one vendor's recharge flow; it is its own click listener, and onClick tells the
 * three clickable views apart by reference.
 */
public class Recharge extends AppCompatActivity implements View.OnClickListener {
    //==============================================================================================
    //BINDING VIEWS
    EditText et_mobile_number;
    TextView tv_amount, tv_submit;
    ImageView iv_back_plan;
    LinearLayout ll_back_key;
    //==============================================================================================
    //BINDING MODAL
    RechargeCircleListModal rechargeCircleListModal;
    RechargeFetchPlanModel rechargeFetchPlanModel;
    /**
     * Filled once in onCreate. token goes with every request, while payId and companyName are only
     * copied into the payment response for the receipt.
     */
    String token = "", payId = "", companyName = "";
    //==============================================================================================
    //BINDING ARRAY LIST
    ArrayList<RechargeCircleListModal> arrayListCircle = new ArrayList<>();
    /**
     * Replaced with a fresh list on every loadPlans call, so the plans from one lookup never mix
     * with an earlier one.
     */
    ArrayList<RechargeFetchPlanModel> arrayListPlans = new ArrayList<>();
    //==============================================================================================
    //BINDING VARIABLES
    String vendorNameSmall = "", vendorNameCaps = "";
    String fetchCircleMethod = "fetchIdeaCircle";
    /**
     * Sent as apiMethod with the plan lookup; loadPlans stops with a toast if this is ever empty.
     */
    String fetchPlanMethod = "fetchPlan";
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed before setContentView, so failures while inflating or
        // binding the layout are also caught by it.
        super.onCreate(savedInstanceState);
        //CRASH HANDLER===================================================================================================
        UncaughtAndANRCaller.call(this);
        //================================================================================================================
        setContentView(R.layout.recharge_jio);
        //======BIND=====================================================================================================
        findIds();
        //======GET STORED TOKEN=========================================================================================
        try {
            // An exception from any of these reads is printed, and the fields keep their empty
            // defaults, so later requests would carry an empty token.
            token = SharedHelper.fetchPreference(Recharge.this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(Recharge.this, AppData.sharedPrefName, "CSRID");
            companyName = SharedHelper.fetchPreference(Recharge.this, AppData.sharedPrefName, "COMPANY");
            vendorNameSmall = AppData.rechargeVendorName;
            // With no vendor in AppData, both spellings are set to jio. Otherwise the caps form is
            // derived, e.g. "airtel" becomes "AIRTEL" for the popup and receipt.
            if (Util.nullChecker(vendorNameSmall)) {
                vendorNameSmall = "jio";
                vendorNameCaps = "JIO";
            } else {
                vendorNameCaps = vendorNameSmall.toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //===============================================================================================================
        et_mobile_number.addTextChangedListener(new TextWatcher() {
            // Starts a plan lookup as soon as the field holds exactly 10 characters. Editing from
            // 11 back down to 10 fires another lookup, and each lookup opens its own dialog.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobileNumber = "";
                mobileNumber = et_mobile_number.getText().toString();
                if (mobileNumber.length() == 10) {
                    //============================================================================
                    if (Util.isValidPhoneNumber(mobileNumber)) {
                        loadPlans(mobileNumber);
                    } else {
                        CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
                    }
                    //============================================================================
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Clears the chosen amount whenever the number is not 10 characters long, so an amount
            // picked for one number is not submitted with a different one.
            @Override
            public void afterTextChanged(Editable s) {
                String mobileNumber = "";
                mobileNumber = et_mobile_number.getText().toString();
                if (mobileNumber.length() != 10) {
                    tv_amount.setText("");
                }
            }
        });
    }

    /**
     * Builds a new plan dialog on each call. Closing is left to the back icon, and the adapter is
     * given both tv_amount and the dialog.
     */
    private void showPlansListView(ArrayList<RechargeFetchPlanModel> arrayListData) {
        //=======POPUP VIEW==============================================================================================
        final Dialog dialogPopupPlans = new Dialog(this);
        dialogPopupPlans.setContentView(R.layout.plan_list);
        dialogPopupPlans.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialog;
        // lp starts as fresh default LayoutParams and replaces the window attributes at
        // setAttributes below, so Animation_Translucent overrides the FullScreenDialog animation
        // set just above.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = android.R.style.Animation_Translucent;
        //===============================================================================================================
        RecyclerView rv_plan_list = dialogPopupPlans.findViewById(R.id.rv_plan_list);
        // The field points at the back icon of the most recently opened dialog.
        iv_back_plan = dialogPopupPlans.findViewById(R.id.iv_back_plan);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_plan_list.setLayoutManager(layoutManager);
        rv_plan_list.setAdapter(new RechargeFetchPlanAdapter(this, arrayListData, tv_amount, dialogPopupPlans));
        rv_plan_list.setNestedScrollingEnabled(false);
        // Applied after the content is set, so the window uses full width and content height.
        dialogPopupPlans.getWindow().setAttributes(lp);
        //============================================================================================================
        dialogPopupPlans.show();
        //============================================================================================================
        iv_back_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPopupPlans.dismiss();
            }
        });
    }

    /**
     * Validates, then posts the lookup. Each guard shows its own toast and returns before any
     * network call, checked in this order: empty number, empty method, empty vendor, invalid
     * number.
     */
    private void loadPlans(String mobileNumber) {
        if (Util.nullChecker(mobileNumber)) {
            CustomToast.getErrorToast(Recharge.this, "Enter mobile Number");
            return;
        }
        if (Util.nullChecker(fetchPlanMethod)) {
            CustomToast.getErrorToast(Recharge.this, "Select plan");
            return;
        }
        if (Util.nullChecker(vendorNameSmall)) {
            CustomToast.getErrorToast(Recharge.this, "Enter Vendor name");
            return;
        }
        if (!Util.isValidPhoneNumber(mobileNumber)) {
            CustomToast.getErrorToast(Recharge.this, "Enter valid mobile Number");
            return;
        }
        // The request body carries mobileNumber, apiMethod and vendor; the token is passed to the
        // request separately.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber", mobileNumber);
        hashMap.put("apiMethod", fetchPlanMethod);
        hashMap.put("vendor", vendorNameSmall);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("JWTTOKEN", token);
        arrayListPlans = new ArrayList<>();
        new RawDataParserObjectRequest(this, UrlPaythroughApp.jioRecharge, hashMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    Log.d("JIO-PLAN-FETCH", response.toString());
                    // A response that Util does not accept as valid JSON data is reported through
                    // ResponseHelper as code 304, "API ERROR".
                    if (Util.getValidJsonData(response)) {
                        String responseCode = Util.checkKeyPart(response, "RESPONSECODE");
                        String responseMessage = Util.checkKeyPart(response, "RESPONSEMESSAGE");
                        String error = Util.checkKeyPart(response, "ERROR");
                        String result = Util.checkKeyPart(response, "RESULT");
                        switch (responseCode) {
                            case "200":
                                // A 200 reply counts as success only if ERROR and RESULT are both
                                // "0". Any other value shows the server's ERRORMESSAGE as a toast.
                                if (error.equalsIgnoreCase("0") && result.equalsIgnoreCase("0")) {
                                    // Missing ADDINFO or planOffering makes
                                    // getJSONObject/getJSONArray throw. The outer catch only
                                    // prints the exception, so the user sees no message.
                                    JSONObject addInfo = response.getJSONObject("ADDINFO");
                                    JSONArray planOffering = addInfo.getJSONArray("planOffering");

                                    if (planOffering.length() > 0) {
                                        for (int x = 0; x < planOffering.length(); x++) {
                                            JSONObject plan = planOffering.getJSONObject(x);
                                            String id = Util.checkKeyPart(plan, "id");
                                            String circle = Util.checkKeyPart(plan, "circle");
                                            String price = Util.checkKeyPart(plan, "price");
                                            String description = Util.checkKeyPart(plan, "description");
                                            String name = Util.checkKeyPart(plan, "name");
                                            // Used whenever the description yields no validity
                                            // span.
                                            String validity = "Base Plans Validity";
                                            try {
                                                int start = description.indexOf("Validity:");
                                                // The start skips the nine characters of "Validity:"
                                                // plus one more, and the end keeps the word "days"
                                                // itself. For example, "Data 2GB Validity: 28 days"
                                                // gives "28 days". Without "Validity:", or if "days"
                                                // is absent (the end index is then 3, which lies
                                                // before the start, so substring throws), validity
                                                // keeps its default text.
                                                if (start >= 0) validity = description.substring(start + 10, description.indexOf("days") + 4);
                                            } catch (Exception e) {
                                                // A failed validity extraction affects only this
                                                // plan; the loop goes on, using the default text.
                                                e.printStackTrace();
                                            }
                                            //-----
                                            rechargeFetchPlanModel = new RechargeFetchPlanModel();
                                            rechargeFetchPlanModel.setId(id);
                                            rechargeFetchPlanModel.setCircleName(circle);
                                            rechargeFetchPlanModel.setPrice(price);
                                            // The model's talk-time slot holds the whole
                                            // description, and planType holds the plan name.
                                            rechargeFetchPlanModel.setTalkTime(description);
                                            rechargeFetchPlanModel.setValidity(validity);
                                            rechargeFetchPlanModel.setPlanType(name);
                                            //-----
                                            arrayListPlans.add(rechargeFetchPlanModel);
                                        }
                                        //==============
                                        if (arrayListPlans.size() > 0) {
                                            //==============SUCCESS=====================================================
                                            showPlansListView(arrayListPlans);
                                            //==========================================================================

                                        } else {
                                            // An empty list here leads to the same message as an
                                            // empty planOffering array below.
                                            CustomToast.getErrorToast(Recharge.this, "Plan details not found");
                                        }
                                    } else {
                                        CustomToast.getErrorToast(Recharge.this, "Plan details not found");
                                    }

                                } else {
                                    String errorMessage = Util.checkKeyPart(response, "ERRORMESSAGE");
                                    CustomToast.getErrorToast(Recharge.this, errorMessage);
                                }
                                break;
                            default:
                                // Non-200 codes and their messages are passed to ResponseHelper,
                                // which decides how to react.
                                ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                                break;
                        }
                        //===================================END SWITCH=================================================
                    } else {
                        ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //==================================================================================================================
    }

    //==================================================================================================================

    private void findIds() {
        //=======BIND==================================================================================================
        et_mobile_number = findViewById(R.id.et_mobile_number);
        // Resolved from the activity layout. The plan dialog's views are looked up separately in
        // showPlansListView.
        tv_amount = findViewById(R.id.tv_amount);
        tv_submit = findViewById(R.id.tv_submit);
        ll_back_key = findViewById(R.id.ll_back_key);
        //=======VIEW
        tv_amount.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tapping the amount field runs the plan lookup again. Unlike the text watcher, it trims
        // the input first and checks connectivity. Lengths other than 10 are ignored without a
        // message.
        if (view == tv_amount) {
            String mobileNumber = et_mobile_number.getText().toString().trim();
            if (mobileNumber.length() == 10) {
                //============================================================================
                if (Util.isValidPhoneNumber(mobileNumber)) {
                    if (Util.isConnected(this)) {
                        //=================================================================
                        loadPlans(mobileNumber);
                        //=================================================================
                    } else {
                        CustomToast.getErrorToast(Recharge.this, "Network connectivity error");
                    }
                } else {
                    CustomToast.getErrorToast(this, "Enter valid mobile number");
                }
                //============================================================================
            }
        } else if (view == tv_submit) {
            // Only emptiness is checked here. Number validity, plan id and vendor are checked
            // later in rechargeAPICall.
            String mobileNumber = et_mobile_number.getText().toString().trim();
            String amount = tv_amount.getText().toString().trim();
            if (mobileNumber.equals("")) {
                CustomToast.getErrorToast(this, "Enter mobile number");
            } else if (amount.equals("")) {
                CustomToast.getErrorToast(this, "Choose Your Plan");
            } else {
                confirmationPopup(mobileNumber, amount);
            }
        } else if (view == ll_back_key) {
            // Goes back to VendorList through BackKeyCaller, the same path as the system back key.
            BackKeyCaller.call(this, VendorList.class);
        }
    }

    //==================================================================================================================
    private void confirmationPopup(final String mobileNumber, final String amount) {
        // Non-cancelable, so the dialog closes only through its two buttons, never through back or
        // an outside touch.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        dialog.setCancelable(false);
//===========================VIEW=================================================================================
        TextView btn_close = dialog.findViewById(R.id.btn_cancel);
        TextView btn_ok = dialog.findViewById(R.id.btn_ok);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
//===========================HANDLE===============================================================================
        String message = "Provider: " + vendorNameCaps + "\n"
                + "Mobile: " + mobileNumber + "\n"
                + "Amount: "
                + amount;
        // Shows provider, number and amount on three lines, e.g. "Provider: JIO", "Mobile:
        // 9876543210", "Amount: 199".
        tv_message.setText("" + message);
//================================================================================================================
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
//=======================CALL PAYMENT API=========================================================================
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so a second tap on OK can't
                // send a second payment from the same popup.
                dialog.dismiss();
                //=====
                rechargeAPICall(mobileNumber, amount);
            }
        });
//==============================================================================================================
        dialog.show();
//================================================================================================================
    }

    /**
     * Guards run in order: number, amount, AppData.planId, vendor, then number validity. Each
     * failure shows a toast and returns before the payment request.
     */
    private void rechargeAPICall(final String mobileNumber, String amount) {
        if (Util.nullChecker(mobileNumber)) {
            CustomToast.getErrorToast(Recharge.this, "Enter mobile Number");
            return;
        }
        if (Util.nullChecker(amount)) {
            CustomToast.getErrorToast(Recharge.this, "Enter Amount");
            return;
        }
        // The plan id comes from shared AppData, not from this activity's state, so whatever value
        // is stored there when OK is tapped is the one sent.
        if (Util.nullChecker(AppData.planId)) {
            CustomToast.getErrorToast(Recharge.this, "Enter plan id");
            return;
        }
        if (Util.nullChecker(vendorNameSmall)) {
            CustomToast.getErrorToast(Recharge.this, "Enter Vendor name");
            return;
        }
        if (!Util.isValidPhoneNumber(mobileNumber)) {
            CustomToast.getErrorToast(Recharge.this, "Enter valid mobile Number");
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber", mobileNumber);
        hashMap.put("amount", amount);
        hashMap.put("planId", AppData.planId);
        hashMap.put("vendor", vendorNameSmall);
        // Same endpoint as the plan lookup; the server tells the two calls apart by apiMethod.
        hashMap.put("apiMethod", "payment");
        new RawDataParserObjectRequest(this, UrlPaythroughApp.jioRecharge, hashMap, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    if (Util.getValidJsonData(response)) {
                        String responseCode = Util.checkKeyPart(response, "RESPONSECODE");
                        String responseMessage = Util.checkKeyPart(response, "RESPONSEMESSAGE");

                        try {
                            // CSRID, COMPANY, PROVIDER and MOBILE are added to the response so the
                            // receipt can show them. A failed put is only printed, and the
                            // response code is still handled.
                            response.put("CSRID", payId);
                            response.put("COMPANY", companyName);
                            response.put("PROVIDER", vendorNameCaps);
                            response.put("MOBILE", mobileNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        switch (responseCode) {
                            case "200":
                                Bundle bundle = new Bundle();
                                // The whole enriched response goes to the receipt as a JSON
                                // string, together with the uppercase vendor.
                                bundle.putString("jsonObjectData", response.toString());
                                bundle.putString("vendor", vendorNameCaps);
                                Intent intent = new Intent(Recharge.this, RechargeReceipt.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                // Finishing removes this form from the back stack, so returning
                                // from the receipt does not reopen a completed recharge.
                                finish();
                                break;
                            default:
                                // Failed payment codes get no local toast; ResponseHelper handles
                                // them with the server's message.
                                ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                                break;
                        }
                        //===================================END SWITCH=================================================
                    } else {
                        ResponseHelper.callResponseHelper(Recharge.this, "304", "API ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour so that leaving always returns to VendorList
        // through BackKeyCaller.
        BackKeyCaller.call(this, VendorList.class);
    }
}

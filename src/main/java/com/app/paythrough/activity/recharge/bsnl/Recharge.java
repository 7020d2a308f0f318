/*
 * Collects a mobile number and amount for a prepaid recharge, confirms them in a dialog, and posts
 * them to the recharge endpoint with the stored JWT. onCreate reads the token, CSR id and company
 * from shared preferences and takes the vendor from AppData, falling back to bsnl. onClick
 * validates the inputs and opens confirmationDialog, whose OK button calls rechargeAPICall. On
 * response code "200" the response, extended with CSR id, company, provider and mobile, is handed
 * to RechargeReceipt and this screen finishes. Other codes go to ResponseHelper. The back key and
 * the system back button both lead to VendorList.
 */
package com.app.paythrough.activity.recharge.bsnl;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.recharge.RechargeReceipt;
import com.app.paythrough.activity.recharge.VendorList;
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

public class Recharge extends AppCompatActivity implements View.OnClickListener {
    /**
     * These fields are shared state: onCreate fills the preference values and onClick stores the
     * trimmed inputs. The dialog and the response callback read them later.
     */
    String token="",payId="",companyName="",mobileNumber="",amount="";
    /**
     * The lower-case name is sent as the vendor parameter, while the upper-case form is shown in
     * the dialog and passed to the receipt.
     */
    String vendorNameSmall="",vendorNameCaps="";
    EditText et_mobile_number,et_amount;
    LinearLayout ll_back_key;
    TextView tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.recharge_bsnl);
        findIds();
        try{
            // If any read here throws, the later assignments are skipped and those fields stay
            // empty. An empty vendorNameSmall then makes rechargeAPICall stop with the vendor
            // toast.
            token=SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");
            payId=SharedHelper.fetchPreference(this,AppData.sharedPrefName,"CSRID");
            companyName=SharedHelper.fetchPreference(this,AppData.sharedPrefName,"COMPANY");
            vendorNameSmall= AppData.rechargeVendorName;
            // For example, a rechargeVendorName of "airtel" gives "airtel"/"AIRTEL". An empty name
            // gives "bsnl"/"BSNL".
            if (Util.nullChecker(vendorNameSmall)){
                vendorNameSmall="bsnl";
                vendorNameCaps="BSNL";
            }else {
                vendorNameCaps=vendorNameSmall.toUpperCase();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void findIds(){
        ll_back_key=findViewById(R.id.ll_back_key);
        tv_submit=findViewById(R.id.tv_submit);
        et_mobile_number=findViewById(R.id.et_mobile_number);
        et_amount=findViewById(R.id.et_amount);
        // Both views share this activity as listener, and onClick tells them apart by reference.
        ll_back_key.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v==ll_back_key){
            BackKeyCaller.call(this, VendorList.class);
        }
        else if (v==tv_submit){
            mobileNumber=et_mobile_number.getText().toString().trim();
            amount=et_amount.getText().toString().trim();
            // Checks run in order and only the first failure is toasted. The length check is exact
            // after trimming, so "98765 43210" (11 characters) is rejected. Digits are not checked
            // here, since rechargeAPICall adds Util.isValidPhoneNumber.
            if (Util.nullChecker(mobileNumber)){
                CustomToast.getErrorToast(Recharge.this, "Enter mobile number");
            }else if (Util.nullChecker(amount)){
                CustomToast.getErrorToast(Recharge.this, "Enter Amount");
            }
            else if (mobileNumber.length()!=10){
                CustomToast.getErrorToast(Recharge.this, "Enter valid mobile number");
            }
            else {
                confirmationDialog();
            }
        }
    }

    private void confirmationDialog() {
        final Dialog dialog=new Dialog(Recharge.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations=R.style.DialogTheme;
        dialog.setContentView(R.layout.confirm_dialog_helper);
        // With cancel disabled, only the two buttons can close the dialog, so a request starts
        // only from OK.
        dialog.setCancelable(false);
        TextView btnCancel=dialog.findViewById(R.id.btn_cancel);
        TextView btnOk=dialog.findViewById(R.id.btn_ok);
        TextView tvMessage=dialog.findViewById(R.id.tv_message);

        String message="Provider: "+vendorNameCaps+"\nMobile: "+ mobileNumber +"\nAmount: "+amount;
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
                // Uses the values captured at submit time, not the current text fields.
                rechargeAPICall(mobileNumber,amount);
            }
        });
        dialog.show();
    }

    private void rechargeAPICall(String mobileNumber,String amountValue) {
        // The checks are repeated because this method takes its own arguments. The vendor check
        // also covers an onCreate that failed before setting the vendor.
        if (Util.nullChecker(mobileNumber)) {
            CustomToast.getErrorToast(Recharge.this, "Enter mobile Number");
            return;
        } else if (Util.nullChecker(amountValue)) {
            CustomToast.getErrorToast(Recharge.this, "Enter Amount");
            return;
        }
        else if (Util.nullChecker(vendorNameSmall)) {
            CustomToast.getErrorToast(Recharge.this, "Enter Vendor name");
            return;
        }
        else if (!Util.isValidPhoneNumber(mobileNumber)) {
            CustomToast.getErrorToast(Recharge.this, "Enter valid mobile Number");
            return;
        }
        // The request body carries the number, amount, vendor and a fixed apiMethod of "payment".
        HashMap<String,String> map=new HashMap<>();
        map.put("mobileNumber",mobileNumber);
        map.put("amount",amountValue);
        map.put("apiMethod","payment");
        map.put("vendor",vendorNameSmall);
        // The JWT read in onCreate is passed with the request. If the preference read failed, it
        // is still empty.
        new RawDataParserObjectRequest(this, UrlPaythroughApp.recharge, map, token, true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
            @Override
            public void onGetObjectResponse(JSONObject response) {
                try {
                    boolean isValidJson = Util.getValidJsonData(response);
                    if (isValidJson) {
                        String responseCode = Util.checkKeyPart(response, "RESPONSECODE");
                        String responseMessage = Util.checkKeyPart(response, "RESPONSEMESSAGE");
                        try {
                            // These fields are written into the response object itself so the
                            // receipt gets them in its JSON. A failure here is only printed and
                            // does not block the code check.
                            response.put("CSRID", payId);
                            response.put("COMPANY", companyName);
                            response.put("PROVIDER",vendorNameCaps);
                            response.put("MOBILE",mobileNumber);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (responseCode.equals("200")) {
                            Bundle bundle=new Bundle();

                            bundle.putString("jsonObjectData",response.toString());
                            bundle.putString("vendor",vendorNameCaps);

                            Intent intent=new Intent(Recharge.this, RechargeReceipt.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                            // Finishing removes this form from the back stack once the receipt
                            // opens.
                            finish();

                        } else {
                            ResponseHelper.callResponseHelper(Recharge.this, responseCode, responseMessage);
                        }
                    } else {
                        // A response that fails Util.getValidJsonData is reported as code "304"
                        // with "API ERROR".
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
        // super is not called, so back always goes through BackKeyCaller to VendorList, as with
        // ll_back_key.
        BackKeyCaller.call(Recharge.this, VendorList.class);
    }
}

/*
 * Collects the account details an electricity provider needs, asks the server for the bill amount,
 * confirms it with the user and then pays it, opening ElectricityReceipt with the result. onCreate
 * reads the session values and the ElectricityProviderModel passed as "ProviderData", and loadData
 * shows the input rows that provider requires. Pressing the pay button runs fetchBill, whose
 * successful reply opens loadConfirmDialog, whose OK button runs billPaymentAPI. fetchBill stores
 * the entered values in fields that billPaymentAPI reads again, so billPaymentAPI must not run
 * before fetchBill. Both requests post to the same electricityBill URL with the stored token and
 * differ by their apiMethod value.
 */
package com.app.paythrough.activity.electricity;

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
import com.app.paythrough.model.ElectricityProviderModel;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.RawDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class PayElectricityBill extends AppCompatActivity
            implements View.OnClickListener{

    private TextView tv_provider_name,tv_bill_generation,tv_place,tv_bill_acceptance,tv_message,tv_pay_bill;
    private EditText et_param_first,et_param_second,et_param_third,et_mobile_number;
    private LinearLayout ll_param_first,ll_param_second,ll_param_third,ll_param_fourth,ll_back_key;
    private TextView tv_param_first_header,tv_param_first_length,tv_param_second_header,tv_param_second_length;
    private TextView tv_param_third_header,tv_param_third_length;


  /**
   * Session values read from shared preferences in onCreate; token goes with both requests, while
   * payId and companyName are only copied into the payment response for the receipt.
   */
  String token= "",payId = "",companyName="";
  /**
   * Copies of the provider model's fields; a parameter the provider does not use holds the literal
   * text "null", which loadData and the validation checks test for.
   */
  String providerPosition = "",providerName = "",providerLogo = "",providerIsblock = "",
         providerPlace="",providerBillGeneration = "",providerBillAcceptance = "",
            providerParameterRequired = "", providerParameterLength = "",providerSecondParameterRequired = "",
            providerSecondParameterLength = "",providerThirdParameterRequired = "",providerThirdParameterLength = "",
            providerParameterMessage = "",providerBillerStatus = "";

  /**
   * Filled by fetchBill from the input rows and read later by loadConfirmDialog and
   * billPaymentAPI.
   */
  String firstParamsFetchBill = "",secondParamsFetchBill = "", thirdParamsFetchBill = "";
  /**
   * billAmount starts at "0.00" and is replaced by billFetchPrice from the fetch reply;
   * extraParamsPayBill holds the mobile number sent with the payment.
   */
  String firstParamsPayBill = "",secondParamsPayBill = "",thirdParamsPayBill = "",
            extraParamsPayBill = "",mobileNumberPayBill = "" ,billAmount = "0.00";

  /**
   * Replaced in onCreate by the intent extra.
   */
  ElectricityProviderModel electricityProviderModel = new ElectricityProviderModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(PayElectricityBill.this);

        setContentView(R.layout.electricity_bill_payment);

        findIds();

        try{
            token = SharedHelper.fetchPreference(PayElectricityBill.this,
                    AppData.sharedPrefName,
                    "JWTTOKEN");
            payId = SharedHelper.fetchPreference(PayElectricityBill.this,
                    AppData.sharedPrefName,
                    "CSRID");
            companyName = SharedHelper.fetchPreference(PayElectricityBill.this,
                    AppData.sharedPrefName,
                    "COMPANY");
        } catch (Exception e) {
            e.printStackTrace();
        }



        try{
            // With no "ProviderData" extra this cast yields null and getName() throws
            // NullPointerException; the catch then skips loadData, leaving every parameter row as
            // the layout defines it.
            electricityProviderModel = (ElectricityProviderModel) getIntent().getSerializableExtra("ProviderData");

            // BackKeyCaller is called for a provider with an empty name, but execution continues
            // into loadData.
            if(electricityProviderModel.getName().equals("")){
                BackKeyCaller.call(PayElectricityBill.this,
                        SearchProvider.class);
            }
            loadData();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void loadData() {

        providerPosition = electricityProviderModel.getProviderPosition();
        providerName = electricityProviderModel.getName();
        providerLogo = electricityProviderModel.getLogo();
        providerIsblock = electricityProviderModel.getIsblock();
        providerPlace = electricityProviderModel.getPlace();
        providerBillGeneration = electricityProviderModel.getBillGeneration();
        providerBillAcceptance = electricityProviderModel.getBillAcceptance();
        providerParameterRequired = electricityProviderModel.getParameterRequired();
        providerParameterLength = electricityProviderModel.getParameterLength();
        providerSecondParameterRequired = electricityProviderModel.getSecondParameterRequired();
        providerSecondParameterLength = electricityProviderModel.getSecondParameterLength();
        providerThirdParameterRequired = electricityProviderModel.getThirdParameterRequired();
        providerThirdParameterLength = electricityProviderModel.getThirdParameterLength();
        providerParameterMessage = electricityProviderModel.getParameterMessage();
        providerBillerStatus = electricityProviderModel.getBillerStatus();


        tv_provider_name.setText(providerName);
        tv_bill_generation.setText(providerBillGeneration);
        tv_place.setText(providerPlace);
        tv_bill_acceptance.setText(providerBillAcceptance);
        tv_message.setText(providerParameterMessage);
        // Each required parameter shows its row and the pay button; the length label gets a " * "
        // prefix, so a length of "10" reads " * 10".
        if(!providerParameterRequired.equals("null")) {
            ll_param_first.setVisibility(View.VISIBLE);
            tv_pay_bill.setVisibility(View.VISIBLE);
            tv_param_first_header.setText(providerParameterRequired);
            tv_param_first_length.setText(" * " + providerParameterLength);
        }


        if(!providerSecondParameterRequired.equals("null")) {
            ll_param_second.setVisibility(View.VISIBLE);
            tv_pay_bill.setVisibility(View.VISIBLE);
            // When a second parameter exists, the first header and length are set again without
            // the prefix, so the same length "10" then reads "10".
            tv_param_first_header.setText(providerParameterRequired);
            tv_param_first_length.setText(providerParameterLength);
            tv_param_second_header.setText(providerSecondParameterRequired);
            tv_param_second_length.setText(" * " + providerSecondParameterLength);


           // the separate mobile number field is hidden when the second parameter already is the mobile number
           if( providerSecondParameterRequired.equals("Mobile Number")) {
               ll_param_fourth.setVisibility(View.GONE);
           }else{
               ll_param_fourth.setVisibility(View.VISIBLE);
           }
        }else{
            ll_param_fourth.setVisibility(View.VISIBLE);
        }
        if(!providerThirdParameterRequired.equals("null")) {
            ll_param_third.setVisibility(View.VISIBLE);
            tv_pay_bill.setVisibility(View.VISIBLE);
            tv_param_third_header.setText(providerThirdParameterRequired);
            tv_param_third_length.setText(" * " + providerThirdParameterLength);
        }

    }

    private void findIds() {
        tv_provider_name = findViewById(R.id.tv_provider_name);
        tv_bill_generation = findViewById(R.id.tv_bill_generation);
        tv_place = findViewById(R.id.tv_place);
        tv_bill_acceptance = findViewById(R.id.tv_bill_acceptance);
        tv_message = findViewById(R.id.tv_message);
        tv_param_first_header = findViewById(R.id.tv_param_first_header);
        tv_param_second_header = findViewById(R.id.tv_param_second_header);
        tv_param_third_header = findViewById(R.id.tv_param_third_header);
        tv_param_first_length = findViewById(R.id.tv_param_first_length);
        tv_param_second_length = findViewById(R.id.tv_param_second_length);
        tv_param_third_length = findViewById(R.id.tv_param_third_length);
        tv_pay_bill = findViewById(R.id.tv_pay_bill);

        et_param_first = findViewById(R.id.et_param_first);
        et_param_second = findViewById(R.id.et_param_second);
        et_param_third = findViewById(R.id.et_param_third);
        et_mobile_number = findViewById(R.id.et_mobile_number);

        ll_param_first = findViewById(R.id.ll_param_first);
        ll_param_second = findViewById(R.id.ll_param_second);
        ll_param_third = findViewById(R.id.ll_param_third);
        ll_param_fourth = findViewById(R.id.ll_param_fourth);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_pay_bill.setOnClickListener(PayElectricityBill.this);
        ll_back_key.setOnClickListener(PayElectricityBill.this);

    }

    @Override
    public void onClick(View view) {
        if(view == tv_pay_bill){
            fetchBill();
        }else if(view == ll_back_key){
            // The on-screen back key and system back both lead to SearchProvider.
            BackKeyCaller.call(PayElectricityBill.this,SearchProvider.class);
        }
    }

    private void fetchBill() {
        // The headers are read back from the labels loadData set, so each error toast names the
        // field the way the provider does.
        String headerOne = tv_param_first_header.getText().toString().trim();
        String headerSecond = tv_param_second_header.getText().toString().trim();
        String headerThird = tv_param_third_header.getText().toString().trim();

        firstParamsFetchBill = et_param_first.getText().toString().trim();
        firstParamsPayBill = et_param_first.getText().toString().trim();


        secondParamsFetchBill = et_param_second.getText().toString().trim();
        secondParamsPayBill = et_param_second.getText().toString().trim();


        if(providerSecondParameterRequired.equals("Mobile Number"))     {
            // When the second parameter is itself the mobile number, its value doubles as the
            // payment's mobile number, matching loadData hiding the separate mobile row in that
            // case.
            extraParamsPayBill = et_param_second.getText().toString().trim();
        }else{
            extraParamsPayBill = et_mobile_number.getText().toString().trim();
        }

        thirdParamsPayBill = et_param_third.getText().toString().trim();

        // Checked in this order, only the first failing check is reported. The second field is
        // required only when the provider asks for a second parameter.
        if(Util.nullChecker(firstParamsFetchBill)){
            CustomToast.getErrorToast(PayElectricityBill.this,
                    headerOne+" missing");
        }else if(!providerSecondParameterRequired.equals("null") && Util.nullChecker(secondParamsFetchBill)){
                CustomToast.getErrorToast(PayElectricityBill.this,
                        headerSecond+" missing");
        }else if(Util.nullChecker(providerName)){
            CustomToast.getErrorToast(PayElectricityBill.this,
                    "Choose provider");
        }else {
            HashMap<String, String> urlPayload = new HashMap<>();
            urlPayload.put("requestNumber", firstParamsFetchBill);
            urlPayload.put("vendor", providerName);
            urlPayload.put("apiMethod", "fetchBill");
            // extraParam carries the second parameter's text as typed.
            urlPayload.put("extraParam", secondParamsFetchBill);

            // The reply arrives asynchronously in the listener below, so fetchBill returns before
            // any dialog appears.
            new RawDataParserObjectRequest(PayElectricityBill.this,
                    UrlPaythroughApp.electricityBill,
                    urlPayload, token,
                    true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                @Override
                public void onGetObjectResponse(JSONObject response) {
                    Log.d("FetchBillDetails",response.toString());
                    try {
                        // A reply that Util.getValidJsonData rejects is reported as code "304"
                        // with "API ERROR" through the same ResponseHelper path as server error
                        // codes.
                        if(Util.getValidJsonData(response)) {
                            String responseCode =Util.checkKeyPart(response,"RESPONSECODE");
                            String responseMessage =Util.checkKeyPart(response,"RESPONSEMESSAGE");
                            if (responseCode.equals("200")) {
                                billAmount =Util.checkKeyPart(response,"billFetchPrice");
                                 // A 200 reply can still carry no bill: billFetchPrice "N/A" means
                                 // the server's billFetchErrMsg is shown instead of the confirm
                                 // dialog.
                                 if(billAmount.equalsIgnoreCase("N/A")){
                               String message = Util.checkKeyPart(response,"billFetchErrMsg");
                               CustomToast.getErrorToast(PayElectricityBill.this,message);
                                 }else{
                                     loadConfirmDialog(billAmount);
                                 }
                            }else{
                                ResponseHelper.callResponseHelper(PayElectricityBill.this,
                                        responseCode,responseMessage);
                            }
                        }else{
                            ResponseHelper.callResponseHelper(PayElectricityBill.this,
                                    "304","API ERROR");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    /**
     * Shows the fetched amount for confirmation; only Cancel, which sends nothing, or OK, which
     * pays, close the dialog, because it is not cancelable.
     */
    private void loadConfirmDialog(String billAmount) {
        String headerOne = tv_param_first_header.getText().toString().trim();

        // Re-read from the field for the message, so the number shown is the one currently typed.
        firstParamsFetchBill = et_param_first.getText().toString().trim();

        final Dialog dialogHelperNew = new Dialog(this);

        dialogHelperNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogHelperNew.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialogHelperNew.setContentView(R.layout.confirm_dialog_helper);
        dialogHelperNew.setCancelable(false);

        TextView btn_cancel = dialogHelperNew.findViewById(R.id.btn_cancel);
        TextView btn_ok = dialogHelperNew.findViewById(R.id.btn_ok);
        TextView tv_message = dialogHelperNew.findViewById(R.id.tv_message);

        // For example provider "XYZ", header "Consumer Number", value "12345" and amount "850.00"
        // give the lines "Provider: XYZ", "Consumer Number: 12345" and "Amount: 850.00".
        String message = "Provider: "+providerName+"\n"+
                         headerOne+": "+firstParamsFetchBill+"\n"+
                        "Amount: "+billAmount;

        tv_message.setText(""+message);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelperNew.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the request starts, so the OK button cannot be pressed a second
                // time.
                dialogHelperNew.dismiss();

                billPaymentAPI(billAmount);
            }
        });

        dialogHelperNew.show();

    }

    /**
     * Validates again before paying, because the values come from fetchBill; the mobile number in
     * extraParamsPayBill is checked only here, so a blank mobile number passes the fetch but stops
     * the payment.
     */
    private void billPaymentAPI(String billAmount) {
        String headerOne = tv_param_first_header.getText().toString().trim();
        String headerSecond = tv_param_second_header.getText().toString().trim();


        if(Util.nullChecker(firstParamsFetchBill)){
            CustomToast.getErrorToast(PayElectricityBill.this,
                    "Enter "+headerOne);
        }else if(Util.nullChecker(providerName)){
            CustomToast.getErrorToast(PayElectricityBill.this,
                    "Select the provider");
        }else if(Util.nullChecker(billAmount)){
            CustomToast.getErrorToast(PayElectricityBill.this,
                    "select the billing amount");

           }else if(!providerSecondParameterRequired.equals("null") && Util.nullChecker(secondParamsFetchBill)){
            CustomToast.getErrorToast(PayElectricityBill.this,
                    "Enter "+headerSecond);
        }else if(Util.nullChecker(extraParamsPayBill)){
              CustomToast.getErrorToast(PayElectricityBill.this,
                      "FillUp the proper fields");

                }else{
                  // Sends the same requestNumber, vendor and extraParam as the fetch, plus the
                  // confirmed amount and the mobile number, with apiMethod "payment".
                  HashMap<String, String> urlPayload = new HashMap<>();
                  urlPayload.put("requestNumber", firstParamsFetchBill);
                  urlPayload.put("vendor", providerName);
                  urlPayload.put("amount", billAmount);
                  urlPayload.put("apiMethod", "payment");
                  urlPayload.put("extraParam", secondParamsFetchBill);
                  urlPayload.put("mobileNumber", extraParamsPayBill);



                  new RawDataParserObjectRequest( PayElectricityBill.this,
                          UrlPaythroughApp.electricityBill,
                          urlPayload, token,
                          true, new RawDataParserObjectRequest.OnGetObjectResponseListner() {
                      @Override
                      public void onGetObjectResponse(JSONObject response) {
                          try {
                              if (Util.getValidJsonData(response)) {
                                  String responseCode = Util.checkKeyPart(response, "RESPONSECODE");
                                  String responseMessage = Util.checkKeyPart(response, "RESPONSEMESSAGE");
                                  // convenience fee depends on the bill amount
                                  String ccf = "0.00";
                                  try {
                                      // Worked cases: "850.00" gives 10.00, exactly "1000" still
                                      // gives 10.00, "1200.50" gives 15.00, and "0.00", a negative
                                      // value or text that does not parse leaves 0.00, the parse
                                      // failure being caught.
                                      double bill = Double.parseDouble(billAmount);
                                      if(bill > 0 && bill <= 1000){
                                          ccf = "10.00";
                                      }else if(bill > 1000){
                                          ccf = "15.00";
                                      }
                                  }catch (Exception e){
                                      e.printStackTrace();
                                  }
                                  try{
                                      // These keys are added before the response code is checked;
                                      // ElectricityReceipt needs PROVIDER and MOBILE, and it lists
                                      // every key it does not remove, so all six appear on the
                                      // receipt.
                                      response.put("CSRID",payId);
                                      response.put("COMPANY",companyName);
                                      response.put("PROVIDER",providerName);
                                      response.put("MOBILE",extraParamsPayBill);
                                      response.put("BILL_AMOUNT",billAmount);
                                      response.put("CCF",ccf);
                                  }catch (Exception e){
                                      e.printStackTrace();
                                  }

                                  if (responseCode.equals("200")) {

                                      Bundle jsonBundle = new Bundle();
                                      // The whole enriched response travels as a string under
                                      // "jsonObjectData", the key ElectricityReceipt parses.
                                      jsonBundle.putString("jsonObjectData",
                                              response.toString());
                                      jsonBundle.putString("vendor",
                                              providerName);

                                      Intent in = new Intent(PayElectricityBill.this,
                                              ElectricityReceipt.class);

                                      in.putExtras(jsonBundle);
                                      startActivity(in);
                                      PayElectricityBill.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                      // Finishing removes this form, so it is not left behind the
                                      // receipt.
                                      PayElectricityBill.this.finish();
                                  } else {
                                      // Any code other than "200" goes to ResponseHelper with the
                                      // server's message, and no receipt opens.
                                      ResponseHelper.callResponseHelper(PayElectricityBill.this,
                                              responseCode, responseMessage);
                                  }
                              } else {
                                  ResponseHelper.callResponseHelper(PayElectricityBill.this,
                                          "304", "API ERROR");
                              }
                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                      }
                  });
        }
    }

    @Override
    public void onBackPressed() {
        BackKeyCaller.call(PayElectricityBill.this,SearchProvider.class);
    }
}

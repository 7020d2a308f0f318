/*
 * Shows the result of a mobile recharge from a JSON string passed in the launching intent, and
 * lets the user save it as a PDF or send it to a print preview. onCreate reads the stored session
 * values, parses the intent JSON and hands it to setTextValue. setTextValue picks the success or
 * error header and builds setResponse, one "key:    value" line per remaining field. print_data
 * and print_pdf_data both wrap setResponse with headers, so they depend on onCreate having filled
 * it; if parsing failed they still run but produce only headers and rules.
 */
package com.app.paythrough.activity.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.activity.recharge.bsnl.Recharge;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;

import in.sandiplayek.easypdfcreate.CreatePdfNormally;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class RechargeReceipt extends AppCompatActivity implements View.OnClickListener {

    ImageView iv_success_icon,iv_error_icon;
    LinearLayout ll_pdf_print,ll_print_preview,ll_back_key;
    TextView tv_csr_id,tv_success_header,tv_error_header,tv_transaction_result;

    /**
     * setResponse starts empty and is only appended to, never reset, so it holds the body built by
     * the single setTextValue call made from onCreate.
     */
    String token = "",payId = "",companyName = "",provider = "",setResponse = "",error = "",result = "",trnxStatus = "";
    JSONObject jsonObject = null;

    String mobileNumber = "", vendor = "";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(RechargeReceipt.this);
        setContentView(R.layout.recharge_receipt);

        findIds();

        //fetching token, csrid and company from SharedPreference
        try {
            token = SharedHelper.fetchPreference(RechargeReceipt.this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(RechargeReceipt.this, AppData.sharedPrefName, "CSRID");
            // companyName is used only in the printed headers built by print_data and
            // print_pdf_data.
            companyName = SharedHelper.fetchPreference(RechargeReceipt.this, AppData.sharedPrefName, "COMPANY");

            tv_csr_id.setText(payId);
        }catch (Exception er){
            er.printStackTrace();
        }

        //get data from intent
        try {
            // Missing extras, a string that is not JSON, or a missing PROVIDER or MOBILE key all
            // throw here and land in the catch, so setTextValue never runs and the result view is
            // never filled.
            String responseData = getIntent().getExtras().getString("jsonObjectData");
            jsonObject = new JSONObject(responseData);

            // provider and mobileNumber are read before setTextValue strips any keys, and they are
            // not among the removed keys, so they also appear in the listed body.
            provider = jsonObject.getString("PROVIDER");
            mobileNumber = jsonObject.getString("MOBILE");

            setTextValue(jsonObject);
        }catch (Exception er){
            er.printStackTrace();
        }
    }

    private void findIds()
    {
        ll_pdf_print = findViewById(R.id.ll_pdf_print);
        ll_print_preview = findViewById(R.id.ll_bt_print);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_csr_id = findViewById(R.id.tv_csr_id);
        tv_success_header = findViewById(R.id.tv_success_header);
        tv_error_header = findViewById(R.id.tv_error_header);
        tv_transaction_result = findViewById(R.id.tv_transaction_result);
        iv_success_icon = findViewById(R.id.iv_success_icon);
        iv_error_icon = findViewById(R.id.iv_error_icon);

        ll_pdf_print.setOnClickListener(this);
        ll_print_preview.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    //Calling onClick
    @Override
    public void onClick(View v) {
        if (v == ll_pdf_print){
            //call pdf print
            String printData = print_pdf_data();
            // For provider "ABC" and mobile "12345" the PDF is named "ABC_Recharge_12345".
            String fileName = provider+"_Recharge_"+mobileNumber;
            CreatePdfNormally createPdf = new CreatePdfNormally(RechargeReceipt.this);
            createPdf.create(printData,fileName);

        }else if (v == ll_print_preview){

            String printData = print_data();

            //view print PrintPreview and give all data to display
            Intent i = new Intent(RechargeReceipt.this, PrintPreview.class);
            Bundle mBundle = new Bundle();
            // The preview gets the plain-text receipt from print_data, not the PDF layout, under
            // "BILL", with "SERVICE" labelling it.
            mBundle.putString("BILL",printData);
            mBundle.putString("SERVICE","MOBILE RECHARGE");
            i.putExtras(mBundle);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // Closes the receipt once the preview starts, so this screen is not left beneath it.
            finish();

        }else if (v == ll_back_key){
            // Same routing as the system back key in onBackPressed, with Recharge as the target.
            BackKeyCaller.call(RechargeReceipt.this, Recharge.class);
        }
    }

    /**
     * Status keys are read, then removed so they never appear in the listed body.
     * Removing a key that isn't there does nothing. Unless ERROR and RESULT are "0" and TRNXSTATUS
     * is SUCCESS, the error icon and header replace the success ones.
     */
    private void setTextValue(JSONObject jsonObject){
        try {

            error = jsonObject.optString("ERROR");
            result = jsonObject.optString("RESULT");
            trnxStatus = jsonObject.optString("TRNXSTATUS");
            // Example: ERROR "0", RESULT "0" and TRNXSTATUS "success" keep the success views,
            // because the status comparison ignores case. A missing ERROR makes optString return
            // an empty string, which fails the check and shows the error views.
            if (!(error.equals("0") && result.equals("0") && trnxStatus.equalsIgnoreCase("SUCCESS"))) {
                iv_success_icon.setVisibility(View.GONE);
                iv_error_icon.setVisibility(View.VISIBLE);
                tv_success_header.setVisibility(View.GONE);
                tv_error_header.setVisibility(View.VISIBLE);
            }
            jsonObject.remove("ERROR");
            jsonObject.remove("RESULT");
            jsonObject.remove("TRNXSTATUS");

        }catch (Exception er){
            er.printStackTrace();
        }

        // Whatever keys remain after the removals are written in iterator order. For example,
        // PROVIDER "ABC" becomes the line "PROVIDER:    ABC".
        Iterator<String> keysIterator = jsonObject.keys();
        while (keysIterator.hasNext())
        {
            String keyStr = keysIterator.next();
            try {

                // A failing get drops only that one key, and the loop goes on with the rest.
                Object valueObject = jsonObject.get(keyStr);
                setResponse += keyStr+":    "+valueObject.toString()+"\n";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //set values in tv_transaction_result
        tv_transaction_result.setText(setResponse);
    }

    //print data
    public String print_data() {

        // Each step appends to the previous string. The result reads top to bottom as a blank
        // line, the company name, "<provider> RECHARGE RECEIPT", a dashed rule, the setResponse
        // body, a starred rule and a thank-you line.
        String billHeader = "\n"+companyName+"\n";
        String billHeading = billHeader+provider+" RECHARGE RECEIPT\n";
        String line = billHeading+"----------------------\n";
        String billData = line+setResponse+"\n";
        String over = billData+"******************************\n";
        String thankyou = over+"THANK YOU FOR THIS RECHARGE\n";

        return thankyou;
    }

    //print data in pdf
    public String print_pdf_data() {

        // Uses the same body as print_data, but with a space-padded heading, longer dashed rules
        // and no thank-you line.
        String billHeader = "\n"+companyName+"\n";
        String billHeading = billHeader+"                           "+provider+" RECEIPT\n";
        String line = billHeading+"------------------------------------------------------------------------------------------------------\n";
        String billData = line+setResponse+"\n";
        String over = billData+"-----------------------------------------------------------------\n";
        return over;
    }

    //back button
    @Override
    public void onBackPressed() {
        // Overrides the default back behaviour without calling super, routing through
        // BackKeyCaller to Recharge instead.
        BackKeyCaller.call(RechargeReceipt.this, Recharge.class);
    }
}

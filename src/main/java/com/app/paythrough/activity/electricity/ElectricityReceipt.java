/*
 * Shows the outcome of an electricity bill payment from the JSON string passed in the intent under
 * "jsonObjectData", and lets the user save it as a PDF or open a print preview. onCreate reads the
 * session values from shared preferences, then parses the JSON and hands it to setTextValue.
 * setTextValue picks the success or error look and builds setResponse, the "key: value" listing.
 * print_data and print_pdf_data both wrap setResponse, so they depend on setTextValue having run
 * first, which onCreate does before any button can be pressed.
 */
package com.app.paythrough.activity.electricity;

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

public class ElectricityReceipt extends AppCompatActivity
                implements View.OnClickListener{

    LinearLayout ll_pdf_print,ll_print_preview,ll_back_key;
    TextView tv_csr_id,tv_success_header,tv_error_header,tv_transaction_result;
    ImageView iv_success_icon,iv_error_icon;

    /**
     * setResponse is filled by setTextValue and read by both print builders; error, result and
     * trnxStatus keep the status values after those keys are removed from the JSON.
     */
    String token= "",payId = "",companyName="",provider = "",setResponse="",error = "", result="",trnxStatus = "";
    JSONObject jsonObject = null;

    String mobileNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(ElectricityReceipt.this);

        setContentView(R.layout.electricity_receipt);

        findIds();
        try {
            token = SharedHelper.fetchPreference(ElectricityReceipt.this,
                    AppData.sharedPrefName,
                    "JWTTOKEN");
            payId = SharedHelper.fetchPreference(ElectricityReceipt.this,
                    AppData.sharedPrefName,
                    "CSRID");
            companyName = SharedHelper.fetchPreference(ElectricityReceipt.this,
                    AppData.sharedPrefName,
                    "COMPANY");
            tv_csr_id.setText(payId);
        }catch(Exception e){
            e.printStackTrace();
        }

        try{
            // getExtras() returns null when the activity starts without extras, and a missing or
            // malformed string makes the JSONObject constructor throw; either way the catch leaves
            // provider, mobileNumber and the result text empty.
            String jsonObjectData = getIntent().getExtras().getString("jsonObjectData");

            jsonObject = new JSONObject(jsonObjectData);

            // getString throws when PROVIDER or MOBILE is absent, which skips setTextValue, so the
            // receipt shows no transaction details; PayElectricityBill adds both keys before it
            // starts this screen.
            provider = jsonObject.getString("PROVIDER");
            mobileNumber = jsonObject.getString("MOBILE");
            setTextValue(jsonObject);


        }catch( Exception e){
            e.printStackTrace();
        }



    }

    private void findIds() {
        ll_pdf_print = findViewById(R.id.ll_pdf_print);
         ll_print_preview = findViewById(R.id.ll_bt_print);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_csr_id = findViewById(R.id.tv_csr_id);
        tv_success_header = findViewById(R.id.tv_success_header);
        tv_error_header = findViewById(R.id.tv_error_header);
        tv_transaction_result = findViewById(R.id.tv_transaction_result);
        iv_success_icon = findViewById(R.id.iv_success_icon);
        iv_error_icon =findViewById(R.id.iv_error_icon);

        ll_pdf_print.setOnClickListener(ElectricityReceipt.this);
        ll_print_preview.setOnClickListener(ElectricityReceipt.this);
        ll_back_key.setOnClickListener(ElectricityReceipt.this);
    }

    @Override
    public void onClick(View view) {
        if (view == ll_pdf_print) {
            String prep = print_pdf_data();
            // For example provider "XYZ" and mobile "9876543210" give the file name
            // "XYZ_Electricity_9876543210"; when the intent data failed to parse, both parts are
            // empty and the name is "_Electricity_".
            String fileName = provider + "_Electricity_"+ mobileNumber;
            new CreatePdfNormally(ElectricityReceipt.this).create(prep,fileName);
        }else if(view == ll_print_preview){
            String data = print_data();
            Intent in =  new Intent(ElectricityReceipt.this, PrintPreview.class);
            Bundle bundle = new Bundle();
            bundle.putString("BILL",data);
            bundle.putString("SERVICE","ELECTRIC BILL PAYMENT");
            in.putExtras(bundle);
            startActivity(in);
            ElectricityReceipt.this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            // Finishing here means backing out of the preview does not return to this receipt.
            ElectricityReceipt.this.finish();
        }else if(view == ll_back_key){
            BackKeyCaller.call(ElectricityReceipt.this,
                    SearchProvider.class);
        }
    }

    private void setTextValue(JSONObject response) {
        try {
            // Unless ERROR and RESULT are "0" and TRNXSTATUS is SUCCESS, the error icon and header
            // replace the success ones.
            error = response.optString("ERROR");
            result = response.optString("RESULT");
            trnxStatus = response.optString("TRNXSTATUS");
            // optString returns "" for an absent key, so a missing ERROR or RESULT counts as
            // failure; TRNXSTATUS "success" still passes because that comparison ignores case.
            if (!(error.equals("0") && result.equals("0") && trnxStatus.equalsIgnoreCase("SUCCESS"))) {
                iv_success_icon.setVisibility(View.GONE);
                iv_error_icon.setVisibility(View.VISIBLE);
                tv_success_header.setVisibility(View.GONE);
                tv_error_header.setVisibility(View.VISIBLE);
            }
            // The status keys are dropped so they do not appear in the listing built below; every
            // other key is shown, including CSRID, COMPANY, PROVIDER, MOBILE, BILL_AMOUNT and CCF
            // added by the payment screen.
            response.remove("ERROR");
            response.remove("RESULT");
            response.remove("TRNXSTATUS");

        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Iterator iterator = response.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            try {
                Object value = response.get(key);
                // Each key becomes one line, such as "CCF:    10.00", in the order response.keys()
                // yields them.
                setResponse +=  key +":    "+value.toString()+"\n";

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tv_transaction_result.setText(""+setResponse);
    }



    /**
     * Builds the plain text passed to PrintPreview under the "BILL" extra.
     */
    public String print_data(){
        String data ="";

        data += "\n"+companyName+"\n";
        data += provider+"ELECTRIC BILL RECEIPT\n";
        data += "----------------------\n";
        data += setResponse+"\n";
        data += "******************************\n";
        data += "THANK YOU FOR THIS RECHARGE\n";


        return data;
    }
    /**
     * Builds the text given to CreatePdfNormally, padded with spaces and dash rules for the PDF
     * page.
     */
    public String print_pdf_data(){
        String data ="";

        data += "\n"+companyName+"\n";
        data += "                           "+provider+" RECEIPT\n";
        data += "------------------------------------------------------------------------------------------------------\n";

        data += setResponse+"\n";

        data += "-----------------------------------------------------------------\n";

        return data;
    }

    @Override
    public void onBackPressed() {
        // System back goes to Recharge, whereas the on-screen back key goes to SearchProvider.
        BackKeyCaller.call(ElectricityReceipt.this, Recharge.class);

    }
}

/*
 * Shows the outcome of an mPOS withdrawal and lets it be printed or saved as a PDF. onCreate reads
 * the payment type and CSR id, then, when a transaction response was passed as "vo", asks the
 * payment SDK for the transaction details by its reference number. The SDK answers through
 * handler: a 1018 message carries the detail objects, which are turned into JSON, parsed into the
 * receipt fields by pasreData and listed on screen by setData with a success or error header. The
 * print and PDF buttons format those same fields, so their values stay empty strings until a 1018
 * message has arrived.
 */
package com.app.paythrough.activity.mpos.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.Dashboard;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.payment.PaymentInitialization;
import com.pnsol.sdk.vo.response.ICCTransactionResponse;
import com.sandiplayek.customtoastlib.CustomToast;

import in.sandiplayek.easypdfcreate.CreatePdfNormally;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

public class MPosWithdrawReceipt extends AppCompatActivity implements PaymentTransactionConstants,
        View.OnClickListener {
    private TextView transactionresponse,tv_csr_id,tv_success_header
            ,tv_error_header;
    private LinearLayout ll_back_key,ll_bt_print,
            ll_pdf_print;

    private ICCTransactionResponse iccTransactionResponse;
    private ImageView iv_success_icon,iv_error_icon;
    /**
     * All receipt fields start as "" and only pasreData fills them, so output produced before the
     * details arrive shows the labels with blank values.
     */
    private String paymentMode="",payId=""
    ,respMsg="",amount="",refNo="",rrnNo="",status="",cardBrand="",cardHolderName=""
    ,cardNumber="",cardType="" ,currBalance="",ledgerBalance="" ,merchantId="",mercahnatRefNo=""
    ,paymentMethod="" ,terminalSLno="" , transactionTDate="";
    /**
     * The JWTTOKEN preference is read only when a connection is reported; otherwise it stays ""
     * and an error toast is shown.
     */
    String token="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_withdraw_receipt);
        findIds();
        try {
            if (Util.isConnected(this)){

                token= SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");


            }else{
                CustomToast.getErrorToast(this, "Check internet connectivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the intent has no extras, getExtras() yields null and the exception is caught
            // here, so paymentMode stays "" and the CSR id label is never set.
            paymentMode=getIntent().getExtras().getString("paymentType");
            payId= SharedHelper.fetchPreference(this, AppData.sharedPrefName,"CSRID");
            setTextValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no "vo" extra is present, no details are requested, and the screen keeps its
        // initial layout with no success or error state applied.
        iccTransactionResponse=(ICCTransactionResponse) getIntent().getSerializableExtra("vo");
        if(iccTransactionResponse!=null){
            try {
                PaymentInitialization paymentInitialization=new PaymentInitialization(this);
                // Only the reference number and the payment type are supplied; the reply is posted
                // to handler, which is bound to the thread that created this activity.
                paymentInitialization.initiateTransactionDetails(
                        handler,
                        iccTransactionResponse.getReferenceNumber(),
                        null,
                        paymentMode,
                        null,
                        null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    private void findIds() {
        transactionresponse=findViewById(R.id.transactionresponse);
        tv_csr_id=findViewById(R.id.tv_csr_id);
        tv_success_header=findViewById(R.id.tv_success_header);
        tv_error_header=findViewById(R.id.tv_error_header);
        iv_success_icon=findViewById(R.id.iv_success_icon);
        iv_error_icon=findViewById(R.id.iv_error_icon);
        ll_bt_print=findViewById(R.id.ll_bt_print);
        ll_bt_print.setOnClickListener(this);
         ll_pdf_print=findViewById(R.id.ll_pdf_print);
        ll_pdf_print.setOnClickListener(this);
        ll_back_key =findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);
    }

    private void setTextValue() {
        tv_csr_id.setText(payId);
    }

    @Override
    public void onClick(View view) {
        if (view==ll_back_key){
            BackKeyCaller.call(MPosWithdrawReceipt.this,Dashboard.class);
        }
        else if (view==ll_pdf_print){
            String pdfData=print_pdf_data();
            // The current time in milliseconds is appended so each saved PDF gets a distinct name.
            String pdfTittle="MposWithdraw_" +System.currentTimeMillis();
            CreatePdfNormally createPdfNormally = new CreatePdfNormally(this);
            createPdfNormally.create(pdfData,pdfTittle);
        }else if (view==ll_bt_print){
            String billData=print_data();
            // The narrow receipt text goes to PrintPreview as BILL with SERVICE "MPOS_WITHDRAW",
            // and this screen is finished, so returning from PrintPreview does not land here.
            Intent intent=new Intent(MPosWithdrawReceipt.this, PrintPreview.class);
            Bundle basket = new Bundle();
            basket.putString("BILL",billData);
            basket.putString("SERVICE","MPOS_WITHDRAW");
            intent.putExtras(basket);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }


    private final Handler handler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The 1018 payload is a List that Jackson pretty-prints into a JSON array text, so
            // setData can read it with org.json; a serialization failure is only logged, and
            // nothing is shown.
            if(msg.what==1018)
            {
                List jsonMappedObjects=(List)msg.obj;
                try {

                    ObjectMapper mapper = new ObjectMapper();
                    String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(jsonMappedObjects);

                    setData(json);

                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Messages 1019 and -1 carry a String that is shown as a long toast; a 1018 message
            // reaches the else branch here but matches neither case.
            if (msg.what == 1019) {
                Toast.makeText(MPosWithdrawReceipt.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }else{
                if (msg.what == -1) {
                    Toast.makeText(MPosWithdrawReceipt.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private void setData(String json) {

        try {

            JSONArray jsonArray= new JSONArray(json);

            // Only the first element is used; an empty array throws JSONException, which is
            // caught, leaving the screen unchanged.
            JSONObject jsonObject=jsonArray.getJSONObject(0);



            pasreData(jsonObject);

            String rs="";
            // Builds one "key: value" line for every key of the object, in the order keys()
            // returns them; a key whose get fails is skipped.
            for(Iterator iterator = jsonObject.keys(); iterator.hasNext();) {

                String key = (String) iterator.next();
                try {


                    rs=rs+key+": " +
                            jsonObject.get(key).toString()+"\n";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            String responseCode=Util.checkKeyPart(jsonObject, "responseCode");
            String transactionStatus=Util.checkKeyPart(jsonObject, "transactionStatus");

            // Both checks must pass, ignoring case: code "00" with status "approved" shows the
            // success header, while "00" with "DECLINED", or any other code, shows the error
            // header.
            if (responseCode.equalsIgnoreCase("00")&&transactionStatus.equalsIgnoreCase("APPROVED")){
                iv_success_icon.setVisibility(View.VISIBLE);
                iv_error_icon.setVisibility(View.GONE);

                tv_success_header.setVisibility(View.VISIBLE);
                tv_error_header.setVisibility(View.GONE);
            }else{
                iv_success_icon.setVisibility(View.GONE);
                iv_error_icon.setVisibility(View.VISIBLE);
                tv_success_header.setVisibility(View.GONE);
                tv_error_header.setVisibility(View.VISIBLE);

            }


            transactionresponse.setText(rs);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void pasreData(JSONObject jsonObject) {

        try {
            // Each receipt field is read by its JSON key name through Util.checkKeyPart, and these
            // values are what both printouts use.
            respMsg= Util.checkKeyPart(jsonObject, "responseMessage");
            amount= Util.checkKeyPart(jsonObject, "amount");
            refNo= Util.checkKeyPart(jsonObject, "referenceNumber");
            rrnNo= Util.checkKeyPart(jsonObject, "rrn");
            status= Util.checkKeyPart(jsonObject, "transactionStatus");
            cardBrand= Util.checkKeyPart(jsonObject, "cardBrand");
            cardHolderName= Util.checkKeyPart(jsonObject, "cardHolderName");
            cardNumber= Util.checkKeyPart(jsonObject, "cardNumber");
            cardType= Util.checkKeyPart(jsonObject, "cardType");
            currBalance= Util.checkKeyPart(jsonObject, "currentBalance");
            ledgerBalance= Util.checkKeyPart(jsonObject, "ledgerBalance");
            merchantId= Util.checkKeyPart(jsonObject, "merchantId");
            mercahnatRefNo= Util.checkKeyPart(jsonObject, "merchantRefNo");
            paymentMethod= Util.checkKeyPart(jsonObject, "paymentMethod");
            terminalSLno= Util.checkKeyPart(jsonObject, "terminalSerialNo");
            transactionTDate= Util.checkKeyPart(jsonObject, "transactionDateNTime");


            // This only re-sets the CSR id label; the parsed values appear on screen through the
            // text setData builds and in the two printouts.
            setTextValue();




        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String print_pdf_data() {

        String  data="",header="",lineSeperator="";

        // The PDF layout uses a centred title and long separators, and it boxes the balance
        // between two shorter rules.
        header=header+"\n"+"                             WITHDRAW REPORT"
                +"\n";

        lineSeperator="------------------------------------------------------------------------------------------------------"+"\n";
        data=header+lineSeperator;

        data=data+"Response Message:    "+respMsg+"\n";
        data=data+"Amount:    "+amount+"\n";
        data=data+"Reference No:     "+refNo+"\n";
        data=data+"RRN No: "+rrnNo+"\n";
        data=data+"Status:      "+status+"\n";
        data=data+"Card Brand:      "+cardBrand+"\n";
        data=data+"Card Holder Name:       "+cardHolderName+"\n";
        data=data+"Card Number:   "+cardNumber+"\n";
        data=data+"Card Type:       "+cardType+"\n";
        data=data+"Payment Method:    "+paymentMethod+"\n";
        data=data+"Transaction Date & Time:   "+transactionTDate+"\n";
        data=data+"-----------------------------------------------------------------"+"\n";
        data=data+"Balance:   "+currBalance+"\n";
        data=data+"-----------------------------------------------------------------"+"\n";



        return data;
    }

    private String print_data() {

        String  data="",header="",lineSeperator="";

        // The Bluetooth printer layout is narrower: it has the same fields in the same order, with
        // no rule above the balance, and ends with a thank-you line.
        header=header+"\n"+"WITHDRAW RECEIPT"
                +"\n";

        lineSeperator="-------------------------------"+"\n";
        data=header+lineSeperator;

        data=data+"Response Message:    "+respMsg+"\n";
        data=data+"Amount:    "+amount+"\n";
        data=data+"Reference No:     "+refNo+"\n";
        data=data+"RRN No: "+rrnNo+"\n";
        data=data+"Status:      "+status+"\n";
        data=data+"Card Brand:      "+cardBrand+"\n";
        data=data+"Card Holder Name:       "+cardHolderName+"\n";
        data=data+"Card Number:   "+cardNumber+"\n";
        data=data+"Card Type:       "+cardType+"\n";
        data=data+"Payment Method:    "+paymentMethod+"\n";
        data=data+"Transaction Date & Time:   "+transactionTDate+"\n";
        data=data+"Balance:   "+currBalance+"\n";
        data=data+"********************************"+"\n";
        data=data+"THANK YOU FOR THIS TRANSACTION"+"\n";



        return data;
    }
    @Override
    public void onBackPressed() {
        // The hardware back key goes to Dashboard, the same target as the on-screen back tile.
        BackKeyCaller.call(MPosWithdrawReceipt.this,Dashboard.class);
    }
}

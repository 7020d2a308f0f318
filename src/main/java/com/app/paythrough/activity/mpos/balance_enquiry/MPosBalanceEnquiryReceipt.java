/*
 * Shows the result of an mPOS balance enquiry and lets the user print it or save it as a PDF.
 * onCreate reads the payment type and CSR id. When the intent carries an ICCTransactionResponse,
 * it asks the payment SDK for that transaction's details and passes the handler as the callback.
 * The handler turns the returned list into JSON and hands it to setData, which fills the raw
 * response view, picks the success or error header, and through pasreData copies selected keys
 * into the string fields. The print and PDF actions later format those fields, so they hold data
 * only after the details message has arrived.
 */
package com.app.paythrough.activity.mpos.balance_enquiry;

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
import java.util.HashMap;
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

public class MPosBalanceEnquiryReceipt extends AppCompatActivity implements PaymentTransactionConstants, View.OnClickListener {

    private TextView transactionresponse, tv_csr_id, tv_success_header, tv_error_header;
    private LinearLayout ll_bt_print, ll_pdf_print, ll_back_key;
    private ImageView iv_success_icon, iv_error_icon;

    /**
     * All start as "" rather than null, so a receipt built before the SDK answers shows blank
     * values instead of the text "null".
     */
    private String paymentMode = "", payId = "", respMsg = "", amount = "", refNo = "", rrnNo = "", status = "",
            cardBrand = "", cardHolderName = "", cardNumber = "", cardType = "", currBalance = "", ledgerBalance = "", merchantId = "",
            mercahnatRefNo = "", paymentMethod = "", terminalSLno = "", transactionTDate = "";

    /* TOKEN AUTHORIZATION */
    String token = "";

    private ICCTransactionResponse iccTransactionResponse;
    /**
     * Built with the no-argument constructor while the activity is being constructed on the main
     * thread, so messages run on the main looper and may update views directly.
     */
    private final Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            // 1018: transaction detail data from the SDK
            if (msg.what == 1018) {
                // The payload must be a list of maps; the catch blocks below cover only Jackson
                // errors, not a failed cast.
                List<HashMap<String, Object>> responseList = (List<HashMap<String, Object>>) msg.obj;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Serialising with Jackson and reparsing with org.json in setData turns the
                    // SDK's map list into a JSONObject whose keys can be iterated and read through
                    // Util.checkKeyPart.
                    String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(responseList);
                    setData(json);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This is not chained to the 1018 check with else, but the codes differ, so at most
            // one branch runs per message; 1019 and -1 both carry a String shown as a long toast.
            if (msg.what == 1019) {
                Toast.makeText(MPosBalanceEnquiryReceipt.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            } else if (msg.what == -1) {
                Toast.makeText(MPosBalanceEnquiryReceipt.this, (String) msg.obj, Toast.LENGTH_LONG).show();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpos_balance_enquiry_receipt);
        findIds();
        try {
            // The JWT token is loaded only when Util.isConnected reports a connection; offline it
            // stays "" and an error toast appears, but loading still continues.
            if (Util.isConnected(this)) {
                token = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "JWTTOKEN");
            } else {
                CustomToast.getErrorToast(this, "Check internet connectivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the intent has no extras this throws, the catch swallows it and setTextValue is
            // skipped, so paymentMode stays "" and the CSR id view is left unset.
            paymentMode = getIntent().getExtras().getString("paymentType");
            payId = SharedHelper.fetchPreference(this, AppData.sharedPrefName, "CSRID");
            setTextValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a "vo" extra no detail request is made, so the screen shows only the CSR id and
        // both print actions output blank fields.
        iccTransactionResponse = (ICCTransactionResponse) getIntent().getSerializableExtra("vo");

        if (iccTransactionResponse != null) {
            try {
                PaymentInitialization init = new PaymentInitialization(this);
                // The reference number from the passed response identifies the transaction; the
                // results come back later as messages to the handler above.
                init.initiateTransactionDetails(handler, iccTransactionResponse.getReferenceNumber(), null, paymentMode, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void findIds() {
        transactionresponse = findViewById(R.id.transactionresponse);
        tv_csr_id = findViewById(R.id.tv_csr_id);
        tv_success_header = findViewById(R.id.tv_success_header);
        tv_error_header = findViewById(R.id.tv_error_header);
        iv_success_icon = findViewById(R.id.iv_success_icon);
        iv_error_icon = findViewById(R.id.iv_error_icon);
        ll_bt_print = findViewById(R.id.ll_bt_print);
        // The activity is the listener for all three buttons, and onClick tells them apart by
        // reference.
        ll_bt_print.setOnClickListener(this);
        ll_pdf_print = findViewById(R.id.ll_pdf_print);
        ll_pdf_print.setOnClickListener(this);
        ll_back_key = findViewById(R.id.ll_back_key);
        ll_back_key.setOnClickListener(this);
    }

    private void setTextValue() {
        tv_csr_id.setText(payId);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back_key) {
            BackKeyCaller.call(MPosBalanceEnquiryReceipt.this, Dashboard.class);
        } else if (v == ll_pdf_print) {
            String print_pdf_data = print_pdf_data();
            // The millisecond suffix keeps each saved PDF name distinct; for example, 12345 gives
            // "MposBalanceEnquiry_12345".
            String fileName = "MposBalanceEnquiry_" + System.currentTimeMillis();
            new CreatePdfNormally(this).create(print_pdf_data, fileName);
        } else if (v == ll_bt_print) {
            String print_data = print_data();

            Intent intent = new Intent(MPosBalanceEnquiryReceipt.this, PrintPreview.class);
            Bundle bundle = new Bundle();
            bundle.putString("BILL", print_data);
            bundle.putString("SERVICE", "MPOS_BALANCE_ENQUIRY");
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // finish removes the receipt from the back stack, so leaving PrintPreview does not
            // return here.
            finish();
        }
    }

    /**
     * Expects JSON array text and uses only its first element; an empty array makes
     * getJSONObject(0) throw, which is caught below, leaving the headers and response text
     * unchanged.
     */
    private void setData(String data) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            pasreData(jsonObject);
            Iterator<String> iter = jsonObject.keys();
            String str = "";
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    Object value = jsonObject.get(key);
                    // Builds one "key: value" line per entry; for example,
                    // {"rrn":"42","cardType":"DEBIT"} yields "rrn: 42" and "cardType: DEBIT" on
                    // separate lines. A key whose read fails is left out.
                    str += key + ": " + value.toString() + "\n";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
            String transactionStatus = Util.checkKeyPart(jsonObject, "transactionStatus");

            // Success needs both responseCode "00" and transactionStatus "APPROVED", compared
            // case-insensitively, so "00" with "DECLINED" shows the error icon and header. Each
            // branch shows one icon and header pair and hides the other.
            if (responseCode.equalsIgnoreCase("00") && transactionStatus.equalsIgnoreCase("APPROVED")) {
                iv_success_icon.setVisibility(View.VISIBLE);
                iv_error_icon.setVisibility(View.GONE);
                tv_success_header.setVisibility(View.VISIBLE);
                tv_error_header.setVisibility(View.GONE);
            } else {
                iv_success_icon.setVisibility(View.GONE);
                iv_error_icon.setVisibility(View.VISIBLE);
                tv_success_header.setVisibility(View.GONE);
                tv_error_header.setVisibility(View.VISIBLE);
            }

            transactionresponse.setText(str);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field takes whatever Util.checkKeyPart returns for its key; if an exception occurs, the
     * fields after the failing one keep their previous values.
     */
    private void pasreData(JSONObject jsonObject) {
        try {
            respMsg = Util.checkKeyPart(jsonObject, "responseMessage");
            amount = Util.checkKeyPart(jsonObject, "amountAuthorized");
            refNo = Util.checkKeyPart(jsonObject, "referenceNumber");
            rrnNo = Util.checkKeyPart(jsonObject, "rrn");
            status = Util.checkKeyPart(jsonObject, "transactionStatus");
            cardBrand = Util.checkKeyPart(jsonObject, "cardBrand");
            cardHolderName = Util.checkKeyPart(jsonObject, "cardHolderName");
            cardNumber = Util.checkKeyPart(jsonObject, "cardNumber");
            cardType = Util.checkKeyPart(jsonObject, "cardType");
            currBalance = Util.checkKeyPart(jsonObject, "currentBalance");
            ledgerBalance = Util.checkKeyPart(jsonObject, "ledgerBalance");
            merchantId = Util.checkKeyPart(jsonObject, "merchantId");
            mercahnatRefNo = Util.checkKeyPart(jsonObject, "merchantRefNo");
            paymentMethod = Util.checkKeyPart(jsonObject, "paymentMethod");
            terminalSLno = Util.checkKeyPart(jsonObject, "terminalSerialNo");
            transactionTDate = Util.checkKeyPart(jsonObject, "transactionDateNTime");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wide layout for the PDF, with the balance set off between separator lines; it reads the
     * fields filled by pasreData.
     */
    private String print_pdf_data() {
        String data = "\n";
        data += "                             BALANCE ENQUIRY REPORT\n";
        data += "------------------------------------------------------------------------------------------------------\n";
        data += "Response Message:    " + respMsg + "\n";
        data += "Amount:    " + amount + "\n";
        data += "Reference No:     " + refNo + "\n";
        data += "RRN No: " + rrnNo + "\n";
        data += "Status:      " + status + "\n";
        data += "Card Brand:      " + cardBrand + "\n";
        data += "Card Holder Name:       " + cardHolderName + "\n";
        data += "Card Number:   " + cardNumber + "\n";
        data += "Card Type:       " + cardType + "\n";
        data += "Payment Method:    " + paymentMethod + "\n";
        data += "Transaction Date & Time:   " + transactionTDate + "\n";
        data += "-----------------------------------------------------------------\n";
        data += "Balance:   " + currBalance + "\n";
        data += "-----------------------------------------------------------------\n";
        return data;
    }

    /**
     * Narrower layout sent to PrintPreview under "BILL", with the same fields as the PDF plus a
     * closing thank-you line.
     */
    private String print_data() {
        String data = "\n";
        data += "BALANCE ENQUIRY RECEIPT\n";
        data += "-------------------------------\n";
        data += "Response Message:    " + respMsg + "\n";
        data += "Amount:    " + amount + "\n";
        data += "Reference No:     " + refNo + "\n";
        data += "RRN No: " + rrnNo + "\n";
        data += "Status:      " + status + "\n";
        data += "Card Brand:      " + cardBrand + "\n";
        data += "Card Holder Name:       " + cardHolderName + "\n";
        data += "Card Number:   " + cardNumber + "\n";
        data += "Card Type:       " + cardType + "\n";
        data += "Payment Method:    " + paymentMethod + "\n";
        data += "Transaction Date & Time:   " + transactionTDate + "\n";
        data += "Balance:   " + currBalance + "\n";
        data += "********************************\n";
        data += "THANK YOU FOR THIS TRANSACTION\n";
        return data;
    }

    /**
     * Replaces the default back behaviour so it leads to Dashboard exactly like the on-screen back
     * button.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.call(MPosBalanceEnquiryReceipt.this, Dashboard.class);
    }

}

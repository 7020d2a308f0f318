/*
 * Shows the result of an AEPS mini statement request and lets the user print or export it.
 * onCreate binds the views, reads session values (token, pay ID, company name) from shared
 * preferences, reads the transaction fields from the launching intent's extras and then calls
 * setTextValue to fill the screen. print_data and print_pdf_data rebuild the receipt as text from
 * the displayed views, so they reflect whatever setTextValue managed to set. onClick sends the
 * text to PrintPreview or to a PDF file, and both back paths return to AEPSMiniStatement.
 */
package com.app.paythrough.activity.aeps.mini_statement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.activity.general_section.PrintPreview;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.UncaughtAndANRCaller;

import in.sandiplayek.easypdfcreate.CreatePdfNormally;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

/**
 * Receipt screen that also acts as the click listener for its own print, PDF and back buttons.
 */
public class AEPSMiniStatementReceipt extends AppCompatActivity implements View.OnClickListener{
    //Display Block Started
    TextView tv_csr_id,tv_success_header,tv_error_header,tv_status,tv_remarks,tv_date_time,tv_date,
            tv_time,tv_pan,tv_service,tv_amount,tv_rrn,tv_aadhaar_number,tv_bank,tv_balance,
            tv_transaction;
    LinearLayout ll_bt_print,ll_pdf_print,ll_back_key;
    ImageView iv_success_icon,iv_error_icon;
    //Display Block Ended

    //Print Block Started
    String token="",payId="";
    //Print Block Ended

    //Result Value block Started
    String status="",remarks="",dateTime="",date="",time="",pan="",service="",amount="",rrn="",
        transactionList="",aadhaarNumber="",bank="",balance="";
    /**
     * Used as the first line of both the print text and the PDF text, so an empty value leaves a
     * blank heading line.
     */
    String companyName = "";
    //Result Value block Ended

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.aeps_mini_statement_receipt);
        // Views must be bound before setTextValue runs; otherwise setTextValue's first call throws
        // and the catch below swallows it, leaving the layout defaults on screen.
        findIds();
        // Reads share one try, so a failure on one key skips the later ones; those keep their ""
        // defaults.
        try{
            token = SharedHelper.fetchPreference(this, AppData.sharedPrefName,"JWTTOKEN");
            payId = SharedHelper.fetchPreference(this, AppData.sharedPrefName,"CSRID");
            companyName = SharedHelper.fetchPreference(this, AppData.sharedPrefName,"COMPANY");
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // getExtras returns null when the activity is started without extras; the
            // NullPointerException is caught, every field stays "" and setTextValue is never
            // called.
            Bundle receivedBundle = getIntent().getExtras();
            // getString returns null for a missing key, so a missing fResponse makes status.equals
            // fail inside setTextValue and stops the views after it from being filled.
            status  = receivedBundle.getString("fResponse");
            remarks = receivedBundle.getString("fDescription");
            dateTime = receivedBundle.getString("fDateTime");
            date = receivedBundle.getString("fDate");
            time = receivedBundle.getString("fTime");
            pan = receivedBundle.getString("fPan");
            // The service label is fixed here rather than taken from the extras.
            service = "MINI STATEMENT";
            amount = receivedBundle.getString("fAmount");
            rrn = receivedBundle.getString("fTrace");
            aadhaarNumber = receivedBundle.getString("fAadhaar");
            // The masked value replaces the raw one, so the screen, both printouts and the PDF
            // file name all use the masked form.
            aadhaarNumber = AppData.maskAadhaar(aadhaarNumber);
            bank = receivedBundle.getString("fBank");
            balance = receivedBundle.getString("fBalance");
            transactionList = receivedBundle.getString("fTransactionList");
            // Only reached if every extra read above succeeded.
            setTextValue();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //Manual Functions Started
    private void setTextValue(){
        tv_csr_id.setText(payId);
        // Only the code "00" counts as success; any other code, for example "91" or an empty
        // string, shows the error icon and header instead.
        if(status.equals("00")){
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
        // The raw status code is shown whichever header is visible.
        tv_status.setText(status);
        tv_remarks.setText(remarks);
        tv_date_time.setText(dateTime);
        tv_date.setText(date);
        tv_time.setText(time);
        tv_pan.setText(pan);
        tv_service.setText(service);
        tv_amount.setText(amount);
        tv_rrn.setText(rrn);
        tv_aadhaar_number.setText(aadhaarNumber);
        tv_bank.setText(bank);
        tv_balance.setText(balance);
        tv_transaction.setText(transactionList);
    }
    /**
     * Binds every view and registers this activity as the listener for the three button layouts;
     * onClick tells them apart by reference.
     */
    private void findIds(){
        tv_csr_id = findViewById(R.id.tv_csr_id);
        ll_back_key = findViewById(R.id.ll_back_key);
        tv_success_header = findViewById(R.id.tv_success_header);
        tv_error_header = findViewById(R.id.tv_error_header);
        tv_status = findViewById(R.id.tv_status);
        tv_remarks = findViewById(R.id.tv_remarks);
        tv_date_time = findViewById(R.id.tv_date_time);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_pan = findViewById(R.id.tv_pan);
        tv_service = findViewById(R.id.tv_service);
        tv_amount = findViewById(R.id.tv_amount);
        tv_rrn= findViewById(R.id.tv_rrn);
        tv_aadhaar_number = findViewById(R.id.tv_aadhaar_number);
        tv_bank = findViewById(R.id.tv_bank);
        tv_balance = findViewById(R.id.tv_balance);
        tv_transaction = findViewById(R.id.tv_transaction);
        iv_success_icon = findViewById(R.id.iv_success_icon);
        iv_error_icon = findViewById(R.id.iv_error_icon);

        ll_pdf_print = findViewById(R.id.ll_pdf_print);
        ll_bt_print = findViewById(R.id.ll_bt_print);

        ll_bt_print.setOnClickListener(this);
        ll_pdf_print.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }
    /**
     * Builds the receipt text for PrintPreview from the views' current text rather than the
     * fields, except payId and transactionList, which come straight from the fields.
     */
    public String print_data() {
        String print_data = "\n" + companyName +"\n";
        print_data = print_data + "MINI STATEMENT ENQUIRY RECEIPT\n";
        print_data = print_data + "-------------------------------\n";
        print_data = print_data + "Status:    "+ tv_status.getText().toString() + "\n";
        print_data = print_data + "Remark:    "+ tv_remarks.getText().toString()+ "\n";
        print_data = print_data + "PAYID:     "+ payId + "\n";
        print_data = print_data + "Date Time: "+tv_date_time.getText().toString()+"\n";
        print_data = print_data + "Date:      "+ tv_date.getText().toString()+ "\n";
        print_data = print_data + "Time:      "+ tv_time.getText().toString()+"\n";
        print_data = print_data + "Pan:       "+ tv_pan.getText().toString() +"\n";
        print_data = print_data + "Service:   "+ tv_service.getText().toString()+"\n";
        print_data = print_data + "RRN:       "+ tv_rrn.getText().toString()+"\n";
        print_data = print_data + "Amount:    "+ tv_amount.getText().toString()+"\n";
        print_data = print_data + "Bank:      "+ tv_bank.getText().toString()+"\n";
        print_data = print_data + "Aadhaar:   "+ tv_aadhaar_number.getText().toString()+"\n";
        // The balance string is appended with no label, so whatever text the extra carried is
        // printed as is.
        print_data = print_data + tv_balance.getText().toString()+"\n";
        print_data = print_data + transactionList+ "\n";
        print_data = print_data + "********************************\n";
        print_data = print_data + "THANK YOU FOR THIS TRANSACTION\n";
        return print_data;
    }
    /**
     * Same fields as print_data, but laid out for a PDF: a wider, indented heading and rule, the
     * transaction list framed by separator lines, and no thank-you footer.
     */
    public String print_pdf_data() {
        String print_data = "\n" + companyName +"\n";
        print_data = print_data + "                             MINI STATEMENT REPORT\n";
        print_data = print_data + "------------------------------------------------------------------------------------------------------\n";
        print_data = print_data + "Status:    "+ tv_status.getText().toString() + "\n";
        print_data = print_data + "Remark:    "+ tv_remarks.getText().toString()+ "\n";
        print_data = print_data + "PAYID:     "+ payId + "\n";
        print_data = print_data + "Date Time: "+tv_date_time.getText().toString()+"\n";
        print_data = print_data + "Date:      "+ tv_date.getText().toString()+ "\n";
        print_data = print_data + "Time:      "+ tv_time.getText().toString()+"\n";
        print_data = print_data + "Pan:       "+ tv_pan.getText().toString() +"\n";
        print_data = print_data + "Service:   "+ tv_service.getText().toString()+"\n";
        print_data = print_data + "RRN:       "+ tv_rrn.getText().toString()+"\n";
        print_data = print_data + "Amount:    "+ tv_amount.getText().toString()+"\n";
        print_data = print_data + "Bank:      "+ tv_bank.getText().toString()+"\n";
        print_data = print_data + "Aadhaar:   "+ tv_aadhaar_number.getText().toString()+"\n";
        print_data = print_data + tv_balance.getText().toString()+"\n";
        print_data = print_data + "-----------------------------------------------------------------\n";
        print_data = print_data + transactionList+ "\n";
        print_data = print_data + "-----------------------------------------------------------------\n";
        return print_data;
    }
    //Manual Functions Ended

    //Overridden Functions Started
    @Override
    public void onClick(View view) {
        // Compares view identity against the layouts registered in findIds.
        if(view == ll_bt_print){
            String print_data = print_data();
            Intent printIntent = new Intent(AEPSMiniStatementReceipt.this,PrintPreview.class);
            Bundle printBundle = new Bundle();
            // The receipt text travels under the BILL key, and SERVICE tags it as a mini
            // statement.
            printBundle.putString("BILL",print_data);
            printBundle.putString("SERVICE","MINI_STATEMENT");
            printIntent.putExtras(printBundle);
            startActivity(printIntent);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            // Finishing removes this receipt from the back stack, so leaving the preview does not
            // return to it.
            finish();
        }
        else if(view == ll_pdf_print){
            String print_data = print_pdf_data();
            // Built from the masked Aadhaar number, for example "mini_statement_" followed by the
            // masked string, so repeated exports for the same card get the same name.
            String fileName = "mini_statement_"+aadhaarNumber;
            new CreatePdfNormally(AEPSMiniStatementReceipt.this).create(print_data,fileName);
        }

        else if(view == ll_back_key){
            // The on-screen back button takes the same path as the hardware back key below.
            BackKeyCaller.call(AEPSMiniStatementReceipt.this, AEPSMiniStatement.class);
        }
    }
    @Override
    public void onBackPressed() {
        // Hardware back goes through BackKeyCaller to AEPSMiniStatement instead of the default
        // back behaviour.
        BackKeyCaller.call(AEPSMiniStatementReceipt.this, AEPSMiniStatement.class);

    }
    //Overridden Functions Ended

}

/*
 * Shows the outcome of an AEPS withdrawal and lets the user print it or save it as a PDF. onCreate
 * inflates the layout and binds the views. It then reads the session values (CSR id, company name)
 * from shared preferences and the transaction values from the Intent extras, and fills the views
 * through setTextValue. The two text builders read back what the TextViews show, so a printout or
 * PDF matches the screen. The print path hands its text to PrintPreview and closes this screen,
 * while both back paths lead to AEPSWithdraw through BackKeyCaller.
 */
package com.app.paythrough.activity.aeps.withdraw;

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
 * Receipt screen shown after a withdrawal. Every transaction value arrives as an Intent extra and is
 * only displayed, printed or written to a PDF here.
 */
public class AEPSWithdrawReceipt extends AppCompatActivity implements View.OnClickListener {

    //ids*************************************
    TextView tv_csr_id,tv_success_header,tv_error_header,tv_status,tv_remarks,tv_date_time,tv_date,tv_time,tv_pan,tv_service,tv_rrn,tv_aadhaar_number,tv_bank,tv_amount,tv_balance;
    LinearLayout ll_back_key,ll_bt_print,ll_pdf_print;
    ImageView iv_success_icon,iv_error_icon;


    //variables************************************
    String token="",payId="",status="",remarks="",dateTime="",date="",time="",pan="",service="",
            amount="",rrn="",aadhaarNumber="",bank="",balance="",companyName="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UncaughtAndANRCaller.call(this);

        setContentView(R.layout.aeps_withdraw_receipt);
        // Must run after setContentView, because findViewById searches the inflated layout, and
        // before setTextValue, which writes to these views.
        findIds();

        //fetching session values from sharedPreference
        try {
            // A throw here skips the remaining reads of this block, so those fields keep their ""
            // values; the error is only printed.
            token=SharedHelper.fetchPreference(this,AppData.sharedPrefName,"JWTTOKEN");
            payId=SharedHelper.fetchPreference(this,AppData.sharedPrefName,"CSRID");
            companyName=SharedHelper.fetchPreference(this,AppData.sharedPrefName,"COMPANY");
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }

        //getting data obj
        try {
            Intent intent=getIntent();
            // getExtras is null when the Intent carries no extras; the next line then throws, the
            // catch below only prints it, and every view keeps its layout text.
            Bundle bundle=intent.getExtras();
            // A missing fResponse leaves status null, so status.equals in setTextValue throws; by
            // then only tv_csr_id has been filled, and the catch below takes over.
            status=bundle.getString("fResponse");
            remarks=bundle.getString("fDescription");
            dateTime=bundle.getString("fDateTime");
            date=bundle.getString("fDate");
            time=bundle.getString("fTime");
            pan=bundle.getString("fPan");
            // Fixed label for this screen, not taken from the extras, so the receipt always says
            // Withdraw.
            service="Withdraw";
            amount=bundle.getString("fAmount");
            rrn=bundle.getString("fTrace");
            // Only the masked value is kept, so the screen, the printout and the PDF name show
            // just the last four characters, e.g. "XXXXXXXX9012".
            aadhaarNumber=AppData.maskAadhaar(bundle.getString("fAadhaar"));
            bank=bundle.getString("fBank");
            balance=bundle.getString("fBalance");
            setTextValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any status other than exactly "00", such as "91", shows the error icon and header instead of
     * the success ones; the status code itself is shown in both cases.
     */
    private void setTextValue() {
        tv_csr_id.setText(payId);
        if (status.equals("00")){
            iv_success_icon.setVisibility(View.VISIBLE);
            iv_error_icon.setVisibility(View.GONE);
            tv_success_header.setVisibility(View.VISIBLE);
            tv_error_header.setVisibility(View.GONE);
        }else {
            iv_success_icon.setVisibility(View.GONE);
            iv_error_icon.setVisibility(View.VISIBLE);
            tv_success_header.setVisibility(View.GONE);
            tv_error_header.setVisibility(View.VISIBLE);
        }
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
    }

    private void findIds() {
        tv_csr_id=findViewById(R.id.tv_csr_id);
        ll_back_key=findViewById(R.id.ll_back_key);

        tv_success_header=findViewById(R.id.tv_success_header);
        tv_error_header=findViewById(R.id.tv_error_header);

        tv_status=findViewById(R.id.tv_status);
        tv_remarks=findViewById(R.id.tv_remarks);
        tv_date_time=findViewById(R.id.tv_date_time);
        tv_date=findViewById(R.id.tv_date);
        tv_time=findViewById(R.id.tv_time);
        tv_pan=findViewById(R.id.tv_pan);
        tv_service=findViewById(R.id.tv_service);
        tv_amount=findViewById(R.id.tv_amount);
        tv_rrn=findViewById(R.id.tv_rrn);
        tv_aadhaar_number=findViewById(R.id.tv_aadhaar_number);
        tv_bank=findViewById(R.id.tv_bank);
        tv_balance=findViewById(R.id.tv_balance);

        iv_success_icon=findViewById(R.id.iv_success_icon);
        iv_error_icon=findViewById(R.id.iv_error_icon);

        ll_pdf_print=findViewById(R.id.ll_pdf_print);
        ll_bt_print=findViewById(R.id.ll_bt_print);
        // All three clickable rows share this activity's onClick, which tells them apart by
        // reference.
        ll_bt_print.setOnClickListener(this);
        ll_pdf_print.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Same target as the on-screen back row, so the hardware key and that row behave alike.
        BackKeyCaller.call(this, AEPSWithdraw.class);
    }

    @Override
    public void onClick(View view) {
        if (view==ll_bt_print){
            // Built from the TextViews at tap time, not from the fields.
            String data=print_data();
            Intent intent=new Intent(this,PrintPreview.class);
            Bundle bundle=new Bundle();
            // PrintPreview reads the receipt under "BILL" and the service name under "SERVICE".
            bundle.putString("BILL",data);
            bundle.putString("SERVICE","WITHDRAW");
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            // PrintPreview maps "WITHDRAW" back to AEPSWithdraw. Finishing removes this receipt
            // from the back stack, so backing out of the print preview skips it.
            finish();
        }else if (view==ll_pdf_print){
            // The PDF gets the wider layout of print_pdf_data, not the printer text.
            String data=print_pdf_data();
            // The name is "Withdraw_" plus the masked number, so the same number always yields the
            // same name.
            String fileName="Withdraw_"+aadhaarNumber;
            CreatePdfNormally pdf=new CreatePdfNormally(this);
            pdf.create(data,fileName);
        }else if (view==ll_back_key){
            BackKeyCaller.call(this, AEPSWithdraw.class);
        }
    }


    /**
     * Layout for PrintPreview: short rules and a closing thank-you line. Each label is padded to
     * eleven characters, e.g. "Status:    " and "Date Time: ", so the values line up in one
     * column.
     */
    public String print_data(){
        String output="";
        output+="\n"+companyName+"\n";
        output+="WITHDRAW RECEIPT"+"\n";
        output+="-------------------------------"+"\n";
        output+="Status:    "+tv_status.getText().toString()+"\n";
        output+="Remark:    "+tv_remarks.getText().toString()+"\n";
        // PAYID comes from the field rather than a view, though tv_csr_id was set to the same
        // value.
        output+="PAYID:     "+payId+"\n";
        output+="Date Time: "+tv_date_time.getText().toString()+"\n";
        output+="Date:      "+tv_date.getText().toString()+"\n";
        output+="Time:      "+tv_time.getText().toString()+"\n";
        output+="Pan:       "+tv_pan.getText().toString()+"\n";
        output+="Service:   "+tv_service.getText().toString()+"\n";
        output+="RRN:       "+tv_rrn.getText().toString()+"\n";
        output+="Amount:    "+tv_amount.getText().toString()+"\n";
        output+="Bank:      "+tv_bank.getText().toString()+"\n";
        // Carries the masked value shown in tv_aadhaar_number, never the raw extra.
        output+="Aadhaar:   "+tv_aadhaar_number.getText().toString()+"\n";
        output+="Balance:   "+tv_balance.getText().toString()+"\n";
        output+="********************************"+"\n";
        output+="THANK YOU FOR THIS TRANSACTION"+"\n";

        return output;
    }

    /**
     * Wider variant for the PDF: the title is indented with spaces, the first rule is longer,
     * there is no thank-you line, and Balance sits between two shorter rules.
     */
    public String print_pdf_data(){
        String output="";
        output+="\n"+companyName+"\n";
        output+="                             WITHDRAW RECEIPT"+"\n";
        output+="------------------------------------------------------------------------------------------------------"+"\n";
        output+="Status:    "+tv_status.getText().toString()+"\n";
        output+="Remark:    "+tv_remarks.getText().toString()+"\n";
        output+="PAYID:     "+payId+"\n";
        output+="Date Time: "+tv_date_time.getText().toString()+"\n";
        output+="Date:      "+tv_date.getText().toString()+"\n";
        output+="Time:      "+tv_time.getText().toString()+"\n";
        output+="Pan:       "+tv_pan.getText().toString()+"\n";
        output+="Service:   "+tv_service.getText().toString()+"\n";
        output+="RRN:       "+tv_rrn.getText().toString()+"\n";
        output+="Amount:    "+tv_amount.getText().toString()+"\n";
        output+="Bank:      "+tv_bank.getText().toString()+"\n";
        output+="Aadhaar:   "+tv_aadhaar_number.getText().toString()+"\n";
        output+="-----------------------------------------------------------------"+"\n";
        output+="Balance:   "+tv_balance.getText().toString()+"\n";
        output+="-----------------------------------------------------------------"+"\n";

        return output;
    }
}

/*
 * Shows the outcome of a money transfer, built from intent extras and stored preferences, and
 * offers refund, PDF, print-preview and back actions. onCreate reads the session values, copies
 * the extras into fields, recomputes the service charge and gross amount from the amount, and then
 * calls setTextValue to fill the views. The two receipt builders read most values back from those
 * views rather than from the fields, so they depend on setTextValue having run first. The refund
 * action sends the displayed API transaction id to DMTRefund, and both back paths pass the requery
 * mobile number to DMTSearchSender.
 */
package com.app.paythrough.activity.dmt;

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
import com.sandiplayek.customtoastlib.CustomToast;

import in.sandiplayek.easypdfcreate.CreatePdfNormally;

import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;

public class DMTReceipt extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_pdf_print;
    LinearLayout ll_print_preview;
    LinearLayout ll_back_key;
    TextView tv_csr_id, tv_trans_date;
    TextView tv_sender_name;
    TextView tv_sender_mobile;
    TextView tv_receiver_name;
    TextView tv_account;
    TextView tv_ifsc;
    TextView tv_bank_name;
    TextView tv_kyc_status;
    TextView tv_trans_id,tv_service_charge,tv_gross_amount;
    TextView tv_transaction_type;
    TextView tv_npci_response;
    TextView tv_refund;
    TextView tv_api_trans_id;
    TextView tv_service;
    TextView tv_rrn;
    TextView tv_amount;
    TextView tv_success_header;
    TextView tv_error_header;
    TextView tv_transaction_remarks;
    TextView tv_payment_remarks;
    ImageView iv_success_icon;
    ImageView iv_error_icon;
    /**
     * Session values loaded from shared preferences in onCreate. payId is shown as the CSR id and
     * printed as PAYID, and companyName heads both receipt texts; the token is read here but not
     * used anywhere else in this class.
     */
    String token = "", payId = "", companyName = "";
    String serviceType = "";
    String paymentStatus = "";
    String paymentRemarks = "";
    String impsCsrId = "";
    String impsAgentName = "";
    String impsSenderName = "";
    String impsSenderMobileNumber = "";
    String impsReceiverName = "";
    String impsBankName = "";
    String impsIfscCode = "";
    String impsAccountNumber = "";
    String impsBranch = "";
    String channelPartnerRefNo = "";
    String rblTransId = "";
    String impsStatus = "";
    String amount = "";
    String serviceCharge = "";
    String grossAmount = "";
    String impsRemarks = "";
    String bankRefNo = "";
    String dynamicContentName = "";
    String dynamicContentValue = "";
    String kycStatus = "";
    /**
     * Unlike the other string fields this has no empty default, so it stays null until the
     * trans_date extra is read.
     */
    String transDate;
    /**
     * Sender, receiver and bank details shown on the receipt come from these requery extras, not
     * from the imps_* extras. The mobile number is also used in the PDF file name and passed back
     * to DMTSearchSender.
     */
    String requery_sender_name="",requery_mobile_number="",requery_receiver_name="";
    String requery_bank_name="",requery_account_number="",requery_Ifsc_code="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so it is in place for everything that follows in
        // onCreate.
        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.dmt_receipt);
        findIds();
        try {
            // Each preference read sits in one try block, so if an earlier read throws, the later
            // ones are skipped and keep their empty defaults.
            token = SharedHelper.fetchPreference(DMTReceipt.this, AppData.sharedPrefName, "JWTTOKEN");
            payId = SharedHelper.fetchPreference(DMTReceipt.this, AppData.sharedPrefName, "CSRID");
            companyName = SharedHelper.fetchPreference(DMTReceipt.this, AppData.sharedPrefName, "COMPANY");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // One try block covers every extra read. If the extras bundle is missing, the first
            // getString throws and every field keeps its default, while setTextValue still runs
            // afterwards.
            Bundle data = getIntent().getExtras();
            serviceType = data.getString("serviceType");
            paymentStatus = data.getString("paymentStatus");
            paymentRemarks = data.getString("paymentRemarks");
            impsCsrId = data.getString("imps_csr_id");
            impsAgentName = data.getString("imps_agent_name");
            impsSenderName = data.getString("imps_sender_name");
            impsSenderMobileNumber = data.getString("imps_sender_mobile_number");
            impsReceiverName = data.getString("imps_receiver_name");
            impsBankName = data.getString("imps_bank_name");
            impsIfscCode = data.getString("imps_ifsc_code");
            impsAccountNumber = data.getString("imps_account_number");
            impsBranch = data.getString("imps_branch");
            channelPartnerRefNo = data.getString("channelpartnerrefno");
            rblTransId = data.getString("RBLtransactionid");
            impsStatus = data.getString("status");
            amount = data.getString("amount");
            serviceCharge = data.getString("servicecharge");
            grossAmount = data.getString("grossamount");
            impsRemarks = data.getString("remarks");
            bankRefNo = data.getString("bankrefno");
            dynamicContentName = data.getString("dynamic_content_Name");
            dynamicContentValue = data.getString("dynamic_content_value");
            kycStatus = data.getString("KYCStatus");
            transDate = data.getString("trans_date");
            try {
                // service charge is 1% of the amount, kept between 10 and 50
                int amt = Integer.parseInt(amount);
                // Worked values: amount 500 gives 5.0, which truncates to 5 and is raised to 10,
                // so gross is 510. Amount 1999 gives 19.99, which truncates to 19, so gross is
                // 2018. Amount 10000 gives 100, which is capped at 50, so gross is 10050. A
                // non-integer amount throws here, so the charge and gross values from the extras
                // are kept.
                double charge = amt * 0.01;
                // The cast drops the fraction rather than rounding, so 19.99 becomes 19.
                int truncatedCharge = (int) charge;
                if (truncatedCharge < 10) {
                    serviceCharge = "" + 10;
                } else if (truncatedCharge > 50) {
                    serviceCharge = "" + 50;
                } else {
                    serviceCharge = "" + truncatedCharge;
                }
                // Overwrites the bundle's servicecharge and grossamount entries with the
                // recomputed values. Nothing later in this class reads them back from the bundle.
                data.putString("servicecharge", serviceCharge);
                int grosAmt = Integer.parseInt(amount) + Integer.parseInt(serviceCharge);
                grossAmount = "" + grosAmt;
                data.putString("grossamount", grossAmount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Read after the charge block inside the outer try, so a failure in that block's own
            // try does not stop these reads.
            requery_sender_name = data.getString("requery_sender_name");
            requery_mobile_number = data.getString("requery_mobile_number");
            requery_receiver_name=data.getString("requery_receiver_name");
            requery_bank_name=data.getString("requery_bank_name");
            requery_account_number=data.getString("requery_account_number");
            requery_Ifsc_code=data.getString("requery_Ifsc_code");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Must run after the fields are filled, because it copies them into the views that the
        // print builders later read.
        setTextValue();

    }

    /**
     * Binds the views and registers this activity as the single click handler for the PDF,
     * print-preview, back and refund controls. onClick tells them apart by reference.
     */
    private void findIds() {
        ll_pdf_print = findViewById(R.id.ll_pdf_print);
        ll_print_preview = findViewById(R.id.ll_bt_print);
        ll_back_key = findViewById(R.id.ll_back_key);

        tv_csr_id = findViewById(R.id.tv_csr_id);
        tv_success_header = findViewById(R.id.tv_success_header);
        tv_error_header = findViewById(R.id.tv_error_header);
        tv_transaction_remarks = findViewById(R.id.tv_transaction_remarks);
        tv_payment_remarks = findViewById(R.id.tv_payment_remarks);
        tv_trans_id = findViewById(R.id.tv_trans_id);
        tv_api_trans_id = findViewById(R.id.tv_api_trans_id);
        tv_kyc_status = findViewById(R.id.tv_kyc_status);
        tv_service = findViewById(R.id.tv_service);
        tv_rrn = findViewById(R.id.tv_rrn);
        tv_amount = findViewById(R.id.tv_amount);
        tv_service_charge = findViewById(R.id.tv_service_charge);
        tv_gross_amount = findViewById(R.id.tv_gross_amount);
        tv_transaction_type = findViewById(R.id.tv_transaction_type);
        tv_npci_response = findViewById(R.id.tv_npci_response);
        tv_trans_date = findViewById(R.id.tv_trans_date);
        tv_sender_name = findViewById(R.id.tv_sender_name);
        tv_sender_mobile = findViewById(R.id.tv_sender_mobile);
        tv_receiver_name = findViewById(R.id.tv_receiver_name);
        tv_account = findViewById(R.id.tv_account);
        tv_ifsc = findViewById(R.id.tv_ifsc);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        tv_refund = findViewById(R.id.tv_refund);
        iv_success_icon = findViewById(R.id.iv_success_icon);
        iv_error_icon = findViewById(R.id.iv_error_icon);

        ll_pdf_print.setOnClickListener(this);
        ll_print_preview.setOnClickListener(this);
        ll_back_key.setOnClickListener(this);
        tv_refund.setOnClickListener(this);
    }

    /**
     * Each control is matched by object identity against the views bound in findIds.
     */
    @Override
    public void onClick(View v) {
        if (v == tv_refund) {
            // Reads the id from the view that setTextValue filled with rblTransId. An empty id
            // shows an error toast and stays on this screen.
            String transId = tv_api_trans_id.getText().toString();
            if (!transId.equalsIgnoreCase("")) {
                Intent intent = new Intent(DMTReceipt.this, DMTRefund.class);
                Bundle bundle = new Bundle();
                bundle.putString("APITRANSID", transId);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // Finishing this screen means returning from the refund screen does not come back
                // to this receipt.
                finish();
            } else {
                CustomToast.getErrorToast(DMTReceipt.this,"API Trans Id Not Found");
            }
        }
        else if (v == ll_pdf_print) {
            // Uses the wide PDF layout. The file name is built from the requery mobile number, so
            // two receipts for the same sender get the same name.
            String billData = print_pdf_data();
            String file_Name="Money_Transfer_"+requery_mobile_number;
            CreatePdfNormally createPdfNormally=new CreatePdfNormally(DMTReceipt.this);
            createPdfNormally.create(billData,file_Name);
        }
        else if (v == ll_print_preview) {
            // Sends the narrow print text to PrintPreview with the MONEY_TRANSFER service tag, and
            // then finishes this screen.
            String billData = print_data();
            Intent intent = new Intent(DMTReceipt.this, PrintPreview.class);
            Bundle bundle = new Bundle();
            bundle.putString("BILL", billData);
            bundle.putString("SERVICE", "MONEY_TRANSFER");
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
        else if (v == ll_back_key) {
            // Same target and value as onBackPressed, so the on-screen back control and the
            // hardware back key behave alike.
            BackKeyCaller.callWithValue(DMTReceipt.this,DMTSearchSender.class,requery_mobile_number);
        }
    }

    /**
     * Pushes the fields into the views and decides visibility. The success and error icons and
     * headers are always toggled as a pair, so exactly one pair shows.
     */
    private void setTextValue() {
        tv_csr_id.setText(payId);
        // Only a value of exactly "00" selects the success pair; any other value, including an
        // empty one, shows the error pair.
        if (dynamicContentValue.equals("00")) {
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
        // The refund link appears only when the payment status is exactly "3", and that link is
        // the only way onClick reaches DMTRefund.
        if (paymentStatus.equals("3")){
            tv_refund.setVisibility(View.VISIBLE);
        }else {
            tv_refund.setVisibility(View.GONE);
        }

        tv_transaction_remarks.setText(impsRemarks);
        tv_payment_remarks.setText(paymentRemarks);
        // The channel partner reference is shown as TransId, and the RBL transaction id as the API
        // TransId that the refund flow uses.
        tv_trans_id.setText(channelPartnerRefNo);
        tv_api_trans_id.setText(rblTransId);
        tv_kyc_status.setText(kycStatus);
        tv_service.setText(serviceType);
        tv_rrn.setText(bankRefNo);
        tv_amount.setText(amount);
        tv_service_charge.setText(serviceCharge);
        tv_gross_amount.setText(grossAmount);
        // Both the SERVICE and TYPE rows show the same serviceType value.
        tv_transaction_type.setText(serviceType);
        // The same value that chose the success or error pair is shown as the NPCI response.
        tv_npci_response.setText(dynamicContentValue);
        tv_trans_date.setText(transDate);
        tv_sender_name.setText(requery_sender_name);
        tv_sender_mobile.setText(requery_mobile_number);
        tv_receiver_name.setText(requery_receiver_name);
        tv_account.setText(requery_account_number);
        tv_bank_name.setText(requery_bank_name);
        tv_ifsc.setText(requery_Ifsc_code);



    }

    /**
     * Builds the plain-text receipt for PrintPreview with short label padding and a short rule.
     * Status and PAYID come from fields and the rest from the views, so text the views do not hold
     * shows up empty.
     */
    public String print_data() {
        String print_data = "";
        print_data = "\n" + companyName + "\n";
        print_data = print_data + "MONEY TRANSFER RECEIPT\n";
        print_data = print_data + "----------------------" + "\n";
        print_data = print_data + "Status:     " + dynamicContentValue + "\n";
        // The remark row uses the transaction remarks; the payment remarks shown on screen are not
        // included in either receipt text.
        print_data = print_data + "Remark:     " + tv_transaction_remarks.getText().toString() + "\n";
        print_data = print_data + "PAYID:      " + payId + "\n";
        print_data = print_data + "Sender:     " + tv_sender_name.getText().toString() + "\n";
        print_data = print_data + "Mobile:     " + tv_sender_mobile.getText().toString() + "\n";
        print_data = print_data + "Receiver:   " + tv_receiver_name.getText().toString() + "\n";
        print_data = print_data + "Account:    " + tv_account.getText().toString() + "\n";
        print_data = print_data + "Bank:       " + tv_bank_name.getText().toString() + "\n";
        print_data = print_data + "IFSC:       " + tv_ifsc.getText().toString() + "\n";
        print_data = print_data + "TransId:    " + tv_trans_id.getText().toString() + "\n";
        print_data = print_data + "APITransId: " + tv_api_trans_id.getText().toString() + "\n";
        print_data = print_data + "KYC:        " + tv_kyc_status.getText().toString() + "\n";
        print_data = print_data + "SERVICE:    " + tv_service.getText().toString() + "\n";
        print_data = print_data + "RRN:        " + tv_rrn.getText().toString() + "\n";
        print_data = print_data + "TYPE:       " + tv_transaction_type.getText().toString() + "\n";
        print_data = print_data + "NPCI RES:   " + tv_npci_response.getText().toString() + "\n";
        print_data = print_data + "TRANS DATE: " + tv_trans_date.getText().toString() + "\n";
        print_data = print_data + "Amount:     " + tv_amount.getText().toString() + "\n";
        print_data = print_data + "CHARGES:    " + tv_service_charge.getText().toString() + "\n";
        print_data = print_data + "GROSS:      " + tv_gross_amount.getText().toString() + "\n";
        print_data = print_data + "******************************" + "\n";
        // Only this print text ends with the thank-you footer; the PDF text ends with a rule
        // instead.
        print_data = print_data + "THANK YOU FOR THIS TRANSACTION\n";

        return print_data;

    }
    /**
     * Holds the same rows as print_data, but with a centred title, a wider rule and the amounts
     * set between two rules, laid out for the PDF page.
     */
    public String print_pdf_data() {
        String print_data = "";
        print_data = "\n" + companyName + "\n";
        print_data = print_data + "                            MONEY TRANSFER RECEIPT\n";
        print_data = print_data + "------------------------------------------------------------------------------------------------------" + "\n";
        print_data = print_data + "Status:     " + dynamicContentValue + "\n";
        print_data = print_data + "Remark:     " + tv_transaction_remarks.getText().toString() + "\n";
        print_data = print_data + "PAYID:      " + payId + "\n";
        print_data = print_data + "Sender:     " + tv_sender_name.getText().toString() + "\n";
        print_data = print_data + "Mobile:     " + tv_sender_mobile.getText().toString() + "\n";
        print_data = print_data + "Receiver:   " + tv_receiver_name.getText().toString() + "\n";
        print_data = print_data + "Account:    " + tv_account.getText().toString() + "\n";
        print_data = print_data + "Bank:       " + tv_bank_name.getText().toString() + "\n";
        print_data = print_data + "IFSC:       " + tv_ifsc.getText().toString() + "\n";
        print_data = print_data + "TransId:    " + tv_trans_id.getText().toString() + "\n";
        print_data = print_data + "APITransId: " + tv_api_trans_id.getText().toString() + "\n";
        print_data = print_data + "KYC:        " + tv_kyc_status.getText().toString() + "\n";
        print_data = print_data + "SERVICE:    " + tv_service.getText().toString() + "\n";
        print_data = print_data + "RRN:        " + tv_rrn.getText().toString() + "\n";
        print_data = print_data + "TYPE:       " + tv_transaction_type.getText().toString() + "\n";
        print_data = print_data + "NPCI RES:   " + tv_npci_response.getText().toString() + "\n";
        print_data = print_data + "TRANS DATE: " + tv_trans_date.getText().toString() + "\n";
        print_data = print_data + "-----------------------------------------------------------------" + "\n";
        print_data = print_data + "Amount:     " + tv_amount.getText().toString() + "\n";
        print_data = print_data + "CHARGES:    " + tv_service_charge.getText().toString() + "\n";
        print_data = print_data + "GROSS:      " + tv_gross_amount.getText().toString() + "\n";
        print_data = print_data + "-----------------------------------------------------------------" + "\n";

        return print_data;
    }
    /**
     * Overridden so the hardware back key opens DMTSearchSender with the sender's mobile number
     * instead of simply closing this screen.
     */
    @Override
    public void onBackPressed() {
        BackKeyCaller.callWithValue(DMTReceipt.this,DMTSearchSender.class,requery_mobile_number);
    }
}

/*
 * Collects an optional transaction id, date, remarks and attachment for an existing ticket and
 * posts them as a reply. onCreate reads the JWT from shared preferences and the ticket's server id
 * and four flags from the extras, then setUpUI hides the rows not asked for. Two callbacks keep
 * state for submit: the date picker sets transactionDate and onActivityResult sets
 * selectedFilePath. A submit click checks the ticket id and, when shown, the remarks, then
 * replyTicket picks a form post or a multipart upload by whether a file path is set; both send to
 * support_manual_reply_ticket and end in replyResponse.
 */
package com.app.paythrough.activity.support_manual;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.paythrough.R;
import com.app.paythrough.appdata.AppData;
import com.app.paythrough.helper.BackKeyCaller;
import com.app.paythrough.helper.ResponseHelper;
import com.app.paythrough.helper.UncaughtAndANRCaller;
import com.app.paythrough.url_list.UrlPaythroughApp;
import com.sandiplayek.customtoastlib.CustomToast;
import com.sandiplayek.mupload.MultiPartUploadData;
import com.sandiplayek.mupload.through.GetRealPath;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import superloader.sandiplayek.com.quickloader.parser.PostDataParserObjectRequest;
import superloader.sandiplayek.com.quickloader.sharedhelper.SharedHelper;
import superloader.sandiplayek.com.quickloader.util.Util;

/**
 * Reply form for a ticket under processing. It shows only the inputs whose flag, passed on by
 * SupportFetchTicketManual, is "1", and sends them with the ticket's server id. Back, and OK after
 * a successful reply, lead to SupportFetchTicketManual.
 */
public class SupportTicketReplyManual extends AppCompatActivity implements View.OnClickListener {

    LinearLayout ll_back_key, ll_transaction_id, ll_transaction_date, ll_transaction_remarks;
    EditText et_transaction_id, et_remarks;
    TextView tv_transaction_date, tv_attachment, tv_submit;

    /**
     * JWT passed with both request kinds; stays empty if reading the preference throws.
     */
    String token = "";
    String ticketIdPK = "";
    /**
     * Raw flag strings from the extras. getString with a default of "" returns that default for an
     * absent or null value, so the equals calls in setUpUI never meet null.
     */
    String isTransactionId = "", isTransactionDate = "", isRemarks = "", isAttachment = "";
    /**
     * transactionDate holds the picked day as yyyy-MM-dd, the form the app sends for dates; the
     * label shows dd-MM-yyyy.
     */
    String date1, transactionDate = "", transactionId = "", remarks = "";
    /**
     * Empty means no file is attached; replyTicket reads it to choose between a form post and a
     * multipart upload.
     */
    private String selectedFilePath = "";
    /**
     * Tags the chooser request so onActivityResult handles only its own result.
     */
    private static final int REQUEST_CODE_GALLERY = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UncaughtAndANRCaller.call(this);
        setContentView(R.layout.support_ticket_reply_manual);
        findIds();

        try {
            token = SharedHelper.fetchPreference(SupportTicketReplyManual.this, AppData.sharedPrefName, "JWTTOKEN");
            Bundle bundle = getIntent().getExtras();
            ticketIdPK = bundle.getString("TICKET_ID_PK", "");
            isTransactionId = bundle.getString("IS_TRANSACTION_ID", "");
            isTransactionDate = bundle.getString("IS_TRANSACTION_DATE", "");
            isRemarks = bundle.getString("IS_TRANSACTION_REMARKS", "");
            isAttachment = bundle.getString("IS_TRANSACTION_ATTACHMENT", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so it still runs when the extras are missing; every flag then
        // stays "" and all four inputs are hidden.
        setUpUI(isTransactionId, isTransactionDate, isRemarks, isAttachment);
    }

    private void findIds() {
        ll_back_key = findViewById(R.id.ll_back_key);
        ll_transaction_id = findViewById(R.id.ll_transaction_id);
        ll_transaction_date = findViewById(R.id.ll_transaction_date);
        ll_transaction_remarks = findViewById(R.id.ll_transaction_remarks);
        et_transaction_id = findViewById(R.id.et_transaction_id);
        et_remarks = findViewById(R.id.et_remarks);
        tv_transaction_date = findViewById(R.id.tv_transaction_date);
        tv_attachment = findViewById(R.id.tv_attachment);
        tv_submit = findViewById(R.id.tv_submit);

        ll_back_key.setOnClickListener(this);
        tv_transaction_date.setOnClickListener(this);
        tv_attachment.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        // Starting label; onActivityResult replaces it after a pick.
        tv_attachment.setText("Attach Your File Here......");
    }

    /**
     * As in SupportCreateTicketManual: only an exact "1" shows a row.
     */
    private void setUpUI(String isTransactionId, String isTransactionDate, String isRemarks, String isAttachment) {
        // The first three hide whole rows, while the attachment hides only its text view, which is
        // also its tap target.
        ll_transaction_id.setVisibility(isTransactionId.equals("1") ? View.VISIBLE : View.GONE);
        ll_transaction_date.setVisibility(isTransactionDate.equals("1") ? View.VISIBLE : View.GONE);
        ll_transaction_remarks.setVisibility(isRemarks.equals("1") ? View.VISIBLE : View.GONE);
        tv_attachment.setVisibility(isAttachment.equals("1") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_transaction_date) {
            finding_transactionDate();
        } else if (view == tv_attachment) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("*/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "Choose a file"), REQUEST_CODE_GALLERY);
        } else if (view == tv_submit) {
            // Read even when their rows are hidden. The transaction id and date are sent
            // unchecked, so they are optional even when shown.
            transactionId = et_transaction_id.getText().toString().trim();
            remarks = et_remarks.getText().toString().trim();
            // An empty ticket id, as when the extras were missing, stops here before any request.
            if (Util.nullChecker(ticketIdPK)) {
                CustomToast.getErrorToast(SupportTicketReplyManual.this, "Invalid request");
                return;
            }
            // Remarks are required only when their row is shown.
            if (isRemarks.equals("1") && Util.nullChecker(remarks)) {
                CustomToast.getWarningToast(SupportTicketReplyManual.this, "Please Enter Remarks");
                return;
            }
            // Connectivity is checked after validation, so the input warnings also show offline.
            if (Util.isConnected(SupportTicketReplyManual.this)) {
                replyTicket();
            } else {
                CustomToast.getErrorToast(SupportTicketReplyManual.this, "Check internet connectivity");
            }
        } else if (view == ll_back_key) {
            BackKeyCaller.call(SupportTicketReplyManual.this, SupportFetchTicketManual.class);
        }
    }

    /**
     * Same keys as a new ticket, plus ticketId. Without a file the fields go as a form post,
     * otherwise as a multipart upload with the file under "myFile".
     */
    private void replyTicket() {
        // No pick, or a pick that gave no path, leaves the path empty and takes this form-post
        // branch.
        if (Util.nullChecker(selectedFilePath)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ticketId", ticketIdPK);
            params.put("transactionId", transactionId);
            // Empty unless a date was picked in finding_transactionDate.
            params.put("transactionDate", transactionDate);
            params.put("userRemarks", remarks);
            new PostDataParserObjectRequest(SupportTicketReplyManual.this, UrlPaythroughApp.support_manual_reply_ticket, token, params, true, new PostDataParserObjectRequest.OnPostObjectResponseListner() {
                @Override
                public void onPostObjectResponse(JSONObject jsonObject) {
                    // Rejected responses go to ResponseHelper as code 304 with API ERROR instead
                    // of to replyResponse.
                    if (!Util.getValidJsonData(jsonObject)) {
                        ResponseHelper.callResponseHelper(SupportTicketReplyManual.this, "304", "API ERROR");
                        return;
                    }
                    replyResponse(jsonObject);
                }
            });
        } else {
            // Text fields and the file go in two separate objects; the file object maps the part
            // name to the local path picked in onActivityResult.
            JSONObject jsonObject = new JSONObject();
            JSONObject fileObject = new JSONObject();
            try {
                jsonObject.put("ticketId", ticketIdPK);
                jsonObject.put("transactionId", transactionId);
                jsonObject.put("transactionDate", transactionDate);
                jsonObject.put("userRemarks", remarks);
                fileObject.put("myFile", selectedFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new MultiPartUploadData(SupportTicketReplyManual.this, jsonObject, fileObject, token).uploadFile(UrlPaythroughApp.support_manual_reply_ticket, new MultiPartUploadData.OnMultiPartResponseListener() {
                @Override
                public void onPostResponse(String response) {
                    try {
                        // An empty response shows a generic toast; text that is not JSON throws in
                        // the constructor and is only logged.
                        if (!Util.nullChecker(response)) {
                            replyResponse(new JSONObject(response));
                        } else {
                            CustomToast.getErrorToast(SupportTicketReplyManual.this, "Something went wrong...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void replyResponse(JSONObject jsonObject) {
        String responseCode = Util.checkKeyPart(jsonObject, "responseCode");
        String responseMessage = Util.checkKeyPart(jsonObject, "responseMessage");
        // Compared with equals, so only an exact "200" opens the success dialog; any other code
        // shows responseMessage as an error toast.
        if (responseCode.equals("200")) {
            ResponseHelper.successDialogPopUp(SupportTicketReplyManual.this, SupportFetchTicketManual.class, responseMessage);
        } else {
            CustomToast.getErrorToast(SupportTicketReplyManual.this, responseMessage);
        }
    }

    private void finding_transactionDate() {
        // The picker opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(SupportTicketReplyManual.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, hence the +1, and no part is padded. Parsing
                // and reformatting with yyyy-MM-dd pads them, so month index 2 and day 5 become
                // "3" and "5" here and "03" and "05" in transactionDate.
                date1 = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = dateFormat.parse(date1);
                    transactionDate = dateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                // The label reverses the order, so a transactionDate ending -03-05 shows as 05-03-
                // followed by the year.
                tv_transaction_date.setText("" + displayFormat.format(date));
            }
        }, year, month, day);
        datePickerDialog.show();
        // The limit is the current time, so days after today cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous file and label unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GALLERY) {
            try {
                // The chosen content URI is turned into a file path by GetRealPath; an empty path
                // keeps submit on the form-post branch.
                selectedFilePath = GetRealPath.getPathFromUri(this, data.getData());
                if (selectedFilePath.equals("")) {
                    tv_attachment.setText("No File is selected......");
                } else {
                    tv_attachment.setText("1 File is Attached......");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same target as the on-screen back key.
        BackKeyCaller.call(SupportTicketReplyManual.this, SupportFetchTicketManual.class);
    }
}
